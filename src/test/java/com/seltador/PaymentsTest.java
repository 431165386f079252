package com.seltador;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.seltador.tab3payments.ItemListFragment;

import org.junit.Test;

public class PaymentsTest extends AppDriver {

    @Test
    public void fundingRefusesABadAmountThenOpensThePaymentPageWithTheAmount() {
        TabMainForm main = login("dealer", "dealer1");
        list(main, 2, R.id.fragment3holder, 4);
        menu(main, R.id.tab31);
        View dlg = ItemListFragment.fundBalanceDlg.getView();
        Spinner systems = (Spinner) dlg.findViewById(R.id.payemntSystemListSpinner);
        assertEquals(3, systems.getAdapter().getCount());
        assertEquals("WebMoney\n", texts(systems.getAdapter().getView(0, null, systems)));

        ((EditText) dlg.findViewById(R.id.editTextFundBalanceAmount)).setText("0");
        dlg.findViewById(R.id.btnFundBalance).performClick();
        assertEquals("Укажите правельную сумму", lastDialogText());
        assertNull(shadowOf(main).peekNextStartedActivity());

        systems.setSelection(2);
        ((EditText) dlg.findViewById(R.id.editTextFundBalanceAmount)).setText("150,5");
        dlg.findViewById(R.id.btnFundBalance).performClick();
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent web = shadowOf(main).getNextStartedActivity();
        assertEquals(WebviewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://localhost:8089/pay/4", web.getStringExtra("url"));
        assertEquals("account=dealer&system=4&amount=150.5&", web.getStringExtra("postData"));
    }

    @Test
    public void findingAPaymentByItsNumberInThePaymentSystem() {
        TabMainForm main = login("dealer", "dealer1");
        ListView list = list(main, 2, R.id.fragment3holder, 4);
        menu(main, R.id.tab32);
        View dlg = ItemListFragment.fundBalanceDlg.getView();
        assertEquals(View.GONE, dlg.findViewById(R.id.payemntSystemListSpinner).getVisibility());
        ((EditText) dlg.findViewById(R.id.editTextFundBalanceAmount)).setText("41001234567");
        whileTheServerWaits(() -> {
            menu(main, R.id.tab33);
            dlg.findViewById(R.id.btnFundBalance).performClick();
        });
        waitForRows(list, 1);
        assertTrue(rowText(list, 0).startsWith("#2;\nЯндекс.Деньги (#41001234567)\n300.0 руб.\n"));
    }

    @Test
    public void aSortItemFlipsTheOrder() {
        TabMainForm main = login("dealer", "dealer1");
        ListView list = list(main, 2, R.id.fragment3holder, 4);
        assertTrue(rowText(list, 0).startsWith("#4;"));
        assertTrue(rowText(list, 0).contains("Нет"));
        menu(main, R.id.tab341);
        waitFor(() -> rows(list) == 4 && rowText(list, 0).startsWith("#1;"));
        assertTrue(rowText(list, 0).contains("Да"));
    }
}
