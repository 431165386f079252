/*
 * Drives the app's ticket screens end to end and checks what they show. The tests cover the sales
 * list with its paging, pull-to-refresh and search, and buying a package through the buy dialog's
 * date checks. They also cover stopping sales with refunds, the buy dialog with nothing on sale,
 * and the end-date picker's default. The last test parses a hand-built sales reply and checks that
 * each sale's status and icon follow the date the login returned.
 */
package com.seltador;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.seltador.apiResponse.ApiGetUserSales;
import com.seltador.apiResponse.additinalClass.packageData;
import com.seltador.tab2tickets.BuyTicketDlg;
import com.seltador.tab2tickets.ItemListFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.Calendar;

public class TicketsTest extends AppDriver {

    @Test
    public void theListPagesOnScrollRefreshesWhenPulledAndTheSearchBarFinds() throws Exception {
        TabMainForm main = login("dealer", "dealer1");
        ListView list = list(main, 1, R.id.fragment2holder, 10);
        assertTrue(rowText(list, 0).startsWith("#12; Расширенный\n"));
        assertTrue(rowText(list, 0).contains("300.0 руб."));

        String session = sessionOf("dealer", "dealer1");
        // The sale is added through a direct call rather than through the app, so the list only
        // shows it after the pull below refreshes it.
        call("apiAction", "apiAddSale", "sessionId", session, "packageId", "1",
                "dateFrom", LocalDate.now().format(DATE), "dateEnd", LocalDate.now().plusDays(10).format(DATE));
        list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // The finger moves down by TabMainForm.THRESHOLD + 1, just one pixel past the threshold
        // that the pull is measured against.
        list.onTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, 10, 10 + TabMainForm.THRESHOLD + 1, 0));
        waitFor(() -> rows(list) == 10 && rowText(list, 0).startsWith("#17; Базовый\n"));

        // Selecting the last row of the first page of 10 is expected to load more, reaching 13
        // rows in all, with #1 last.
        list.setSelection(9);
        waitForRows(list, 13);
        assertTrue(rowText(list, 12).startsWith("#1; Базовый\n"));

        searchBar(main, 1, "*расш*");
        waitForRows(list, 4);
        // The tab switch and the second search run inside whileTheServerWaits. The single #11 row
        // expected after it shows that the later search's result is the one the list keeps.
        whileTheServerWaits(() -> {
            menu(main, R.id.tab22);
            searchBar(main, 0, "11");
        });
        waitForRows(list, 1);
        assertTrue(rowText(list, 0).startsWith("#11;"));
    }

    @Test
    public void buyingAfterARefusedCheckTakesThePriceOffTheBalance() {
        TabMainForm main = login("dealer", "dealer1");
        ListView list = list(main, 1, R.id.fragment2holder, 10);
        menu(main, R.id.tab21);
        BuyTicketDlg dlg = (BuyTicketDlg) ItemListFragment.buyTicketDlg;
        View v = dlg.getView();
        LocalDate today = LocalDate.now();
        assertEquals(today.format(DATE), ((TextView) v.findViewById(R.id.dateFrom)).getText().toString());
        // The buy button is only waited for, not assumed, because it turns on after the dialog's
        // first check of the default dates completes.
        waitFor(() -> v.findViewById(R.id.addTicket).isEnabled());

        // onComplete is called directly, as a date picker would call it. Yesterday as the start
        // date gives the past-date refusal and turns buying off.
        main.onComplete(today.minusDays(1).format(DATE), "dateFrom");
        waitFor(() -> ((TextView) v.findViewById(R.id.msgBox)).getText().toString().equals("Дата начала не может быть в прошлом"));
        assertFalse(v.findViewById(R.id.addTicket).isEnabled());
        main.onComplete(today.format(DATE), "dateFrom");
        // Three days is under the minimum of 7 named in the expected message.
        main.onComplete(today.plusDays(3).format(DATE), "dateTill");
        waitFor(() -> ((TextView) v.findViewById(R.id.msgBox)).getText().toString().equals("Минимальная длительность пакета 7 дн."));

        main.onComplete(today.plusMonths(1).format(DATE), "dateTill");
        waitFor(() -> v.findViewById(R.id.addTicket).isEnabled());
        long days = ChronoUnit.DAYS.between(today, LocalDate.parse(((TextView) v.findViewById(R.id.dateTill)).getText().toString(), DATE));
        // The expected price is 150 per 30 days, rounded to cents: a 31-day month gives 150 × 31 /
        // 30 = 155.00, and a 28-day one gives 140.00. The message is then matched with the same
        // two-decimal formatting.
        double price = Math.round(150.0 * days / 30 * 100) / 100.0;
        assertTrue(((TextView) v.findViewById(R.id.msgBox)).getText().toString().contains(String.format("%.2f", price)));

        v.findViewById(R.id.addTicket).performClick();
        waitFor(() -> ((TextView) v.findViewById(R.id.msgBox)).getText().toString().equals("Пакет #17 куплен!"));
        // The title shows the balance after purchase. From 1000 with a 155.0 price it must read
        // "dealer | 845.0 руб.".
        waitFor(() -> main.getTitle().toString().equals("dealer | " + (1000 - price) + " руб."));
        waitFor(() -> list.getAdapter().getCount() > 0 && rowText(list, 0).startsWith("#17; Базовый\n"));
    }

    @Test
    public void stoppingARunningSaleRefundsItsUnusedDaysButAnEndedOneCantBeStopped() throws Exception {
        TabMainForm main = login("dealer", "dealer1");
        ListView list = list(main, 1, R.id.fragment2holder, 10);

        // Row 2 is expected to be sale #10, whose stop button must be disabled.
        list.performItemClick(list.getChildAt(2), 2, 2);
        settle();
        View ended = ((ShadowDialog.getLatestDialog())).findViewById(R.id.canclePacketBtn);
        assertEquals("#10;", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.ticketNum)).getText().toString());
        assertFalse(ended.isEnabled());
        closeLastDialog();

        // A null view is passed. The item click still opens the detail for row 1, which is the
        // sale whose refund is checked below.
        list.performItemClick(null, 1, 1);
        settle();
        // The root view is kept so that the status line can still be read after the confirmation
        // dialog has come and gone.
        View detail = ShadowDialog.getLatestDialog().findViewById(R.id.canclePacketBtn).getRootView();
        detail.findViewById(R.id.canclePacketBtn).performClick();
        clickPositive();
        waitFor(() -> ((TextView) detail.findViewById(R.id.saleStatus)).getText().toString().equals("Пакет остановлен!"));
        // Sale #11 ran 10 of its 30 days: 20 days of 150 come back.
        waitFor(() -> main.getTitle().toString().equals("dealer | 1100.0 руб."));
        waitFor(() -> list.getAdapter().getCount() > 1 && rowText(list, 1).contains("Отменён"));

        // Another client stops #12 first; the refusal still shows after its detail is closed.
        String session = sessionOf("dealer", "dealer1");
        // Sale #12 is stopped behind the app's back, so the app's own stop of the same sale must
        // get the server's refusal.
        call("apiAction", "apiStopCancelSale", "sessionId", session, "saleId", "12");
        list.performItemClick(null, 0, 0);
        settle();
        ShadowDialog.getLatestDialog().findViewById(R.id.canclePacketBtn).performClick();
        whileTheServerWaits(() -> {
            clickPositive();
            closeNow(main, (DialogFragment) main.getSupportFragmentManager().findFragmentByTag(main.getString(R.string.chancelTicketDlgId)));
        });
        waitFor(() -> "Пакет уже отменён".equals(lastDialogText()));
    }

    @Test
    public void withNoPackageForSaleTheBuyDialogOpensWithBuyingOff() {
        TabMainForm main = login("dealer", "dealer1");
        list(main, 1, R.id.fragment2holder, 10);
        // Every package is marked not for sale before the buy dialog opens, so its spinner has
        // nothing to offer.
        for (packageData p : TabMainForm.apiStaticData.packagesList.packageData) p.packageSell = 0;
        menu(main, R.id.tab21);
        View v = ItemListFragment.buyTicketDlg.getView();
        assertEquals(0, ((Spinner) v.findViewById(R.id.TicketsList)).getCount());
        assertFalse(v.findViewById(R.id.addTicket).isEnabled());
    }

    @Test
    public void theEndDatePickerWithNoDatesOpensAMonthAfterToday() {
        TabMainForm main = login("dealer", "dealer1");
        DatePickerFragment picker = new DatePickerFragment();
        Bundle args = new Bundle();
        args.putString("elementName", "dateTill");
        picker.setArguments(args);
        picker.show(main.getSupportFragmentManager(), "datePicker");
        settle();
        DatePicker shown = ((DatePickerDialog) picker.getDialog()).getDatePicker();
        Calendar expected = Calendar.getInstance();
        // Calendar is lenient by default, so in December month 11 + 1 = 12 rolls over to January
        // of the next year. That is why the year is compared as well as the month.
        expected.set(expected.get(Calendar.YEAR), expected.get(Calendar.MONTH) + 1, expected.get(Calendar.DAY_OF_MONTH));
        assertEquals(expected.get(Calendar.MONTH), shown.getMonth());
        assertEquals(expected.get(Calendar.YEAR), shown.getYear());
    }

    @Test
    public void statusFollowsTodaysDate() {
        login("dealer", "dealer1");
        // The reference day comes from the login reply's dateTime, not from the device clock, so
        // the statuses are judged against that date.
        LocalDate today = LocalDate.parse(TabMainForm.apiLogin.dateTime, DATE);
        // Sale 1 starts tomorrow and sale 2 starts today. Sale 3 ends today, which still counts as
        // running. Sale 4 ended yesterday. Sale 5 would be in the future but is canceled, and
        // canceled takes priority over that.
        String xml = "<response><responseCode>1</responseCode><count>5</count>"
                + sale(1, today.plusDays(1), today.plusDays(30), 0)
                + sale(2, today, today.plusDays(30), 0)
                + sale(3, today.minusDays(30), today, 0)
                + sale(4, today.minusDays(30), today.minusDays(1), 0)
                + sale(5, today.plusDays(1), today.plusDays(30), 1) + "</response>";
        ApiGetUserSales sales = new ApiGetUserSales(xml);
        String[] expected = {"Будущий", "Работает", "Работает", "Закончился", "Отменён"};
        int[] images = {R.drawable.ps_future, R.drawable.ps_running, R.drawable.ps_running, R.drawable.ps_ended, R.drawable.ps_canceled};
        for (int i = 0; i < 5; i++) {
            assertEquals(expected[i], sales.saleData.get(i).saleStatus);
            assertEquals(images[i], sales.saleData.get(i).imgId);
        }
    }

    /**
     * Builds one saleData element with fixed price 150, package 1, buyer 2 and length 30, using
     * the start date as the sale time. Only the dates and the canceled flag vary between sales.
     */
    private static String sale(int id, LocalDate from, LocalDate end, int canceled) {
        return "<saleData><saleId>" + id + "</saleId><salePrice>150</salePrice><saleDateTime>" + from.format(DATE)
                + "</saleDateTime><packageId>1</packageId><dateFrom>" + from.format(DATE) + "</dateFrom><dateEnd>" + end.format(DATE)
                + "</dateEnd><buyerId>2</buyerId><saleIsCanceled>" + canceled + "</saleIsCanceled><saleLen>30</saleLen></saleData>";
    }
}
