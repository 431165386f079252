/*
 * Drives the app's money-transfer screens and checks the balance and lists they update. The tests
 * cover sending money, with the form and balance checks done before any money moves. They also
 * check a transfer row without a comment, and withdrawing from a sub-user, with the work log
 * recording the result. Each test fills the transfer dialog through fill and then waits for the
 * message or list change that follows.
 */
package com.seltador;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.seltador.tab4inTransfers.ItemListFragment;

import org.junit.Test;

import java.time.LocalDate;

public class TransfersTest extends AppDriver {

    /**
     * The login goes into editUserPass, the comment into editComents and the amount into
     * editEmail. The click then submits the form, so every call sends one request unless the form
     * refuses first.
     */
    private static void fill(View dlg, String login, String comment, String amount) {
        ((EditText) dlg.findViewById(R.id.editUserPass)).setText(login);
        ((EditText) dlg.findViewById(R.id.editComents)).setText(comment);
        ((EditText) dlg.findViewById(R.id.editEmail)).setText(amount);
        dlg.findViewById(R.id.btnDoAdd).performClick();
    }

    @Test
    public void sendingChecksTheFormAndTheBalanceThenMovesTheMoney() {
        TabMainForm main = login("dealer", "dealer1");
        ListView list = list(main, 3, R.id.fragment4holder, 3);
        assertTrue(rowText(list, 0).startsWith("#3; \n"));
        assertTrue(rowText(list, 0).contains("carol -> dealer\nЗа настройку\n50.0 руб."));

        menu(main, R.id.tab41);
        View dlg = ItemListFragment.makeInTransferDlg.getView();
        // The empty-login message is asserted at once, without waitFor, because the form refuses
        // before anything is sent.
        fill(dlg, "", "подарок", "10");
        assertEquals("Вы не указали логин которому собрались отправить деньги", lastDialogText());
        // An amount of 2000 is more than dealer's balance of 1000, so the refusal names the
        // sender.
        fill(dlg, "carol", "подарок", "2000");
        waitFor(() -> "Недостаточно средств у dealer".equals(lastDialogText()));
        fill(dlg, "carol", "подарок", "25,5");
        waitFor(() -> "Перевод прошёл успешно!".equals(lastDialogText()));
        waitFor(() -> main.getTitle().toString().equals("dealer | 974.5 руб."));
        // The list grows from 3 to 4 rows, and the new transfer is expected first, shown as 25.5.
        waitFor(() -> rows(list) == 4 && rowText(list, 0).contains("dealer -> carol\nподарок\n25.5 руб."));

        // Closed while its transfer is on the way, the dialog still tells how it went.
        closeLastDialog();
        // The dialog is closed while the second transfer is pending. Its success message must
        // still appear, and the list must reach 5 rows.
        whileTheServerWaits(() -> {
            fill(dlg, "carol", "ещё", "1");
            closeNow(main, ItemListFragment.makeInTransferDlg);
        });
        waitFor(() -> "Перевод прошёл успешно!".equals(lastDialogText()));
        waitFor(() -> rows(list) == 5);

        whileTheServerWaits(() -> {
            menu(main, R.id.tab42);
            searchBar(main, 1, "carol");
        });
        waitFor(() -> rows(list) == 1 && rowText(list, 0).startsWith("#3; "));
    }

    @Test
    public void aTransferWithoutACommentKeepsTheRestOfItsRow() {
        TabMainForm main = login("carol", "carol1");
        ListView list = list(main, 3, R.id.fragment4holder, 2);
        String yesterday = LocalDate.now().minusDays(1).format(DATE);
        // With no comment, the row keeps an empty comment line between the logins and the amount
        // ("\n\n"). The date line reads yesterday.
        assertTrue(rowText(list, 0).startsWith("#4; \n" + yesterday + "; \ndave -> carol\n\n10.0 руб."));
        assertTrue(rowText(list, 1).contains("carol -> dealer\nЗа настройку\n50.0 руб."));
    }

    @Test
    public void withdrawingTakesOnlyFromOnesSubUserAndTheLogShowsIt() {
        TabMainForm main = login("dealer", "dealer1");
        list(main, 3, R.id.fragment4holder, 3);
        menu(main, R.id.tab41);
        View dlg = ItemListFragment.makeInTransferDlg.getView();
        ((Spinner) dlg.findViewById(R.id.inTransferType)).setSelection(1);
        settle();
        assertEquals(main.getString(R.string.fromwho), ((TextView) dlg.findViewById(R.id.txtWhomInTransfer)).getText().toString());
        assertEquals(main.getString(R.string.withdraw), ((TextView) dlg.findViewById(R.id.btnDoAdd)).getText().toString());

        // carol is not dealer's sub-user, so she is refused. alice is, and withdrawing 50 from her
        // takes dealer to 1000 + 50 = 1050.
        fill(dlg, "carol", "долг", "50");
        waitFor(() -> "Это не ваш подпользователь".equals(lastDialogText()));
        fill(dlg, "alice", "долг", "50");
        waitFor(() -> "Снятие прошло успешно!".equals(lastDialogText()));
        waitFor(() -> main.getTitle().toString().equals("dealer | 1050.0 руб."));
        closeLastDialog();
        // The dialog is dismissed before moving to the log page, so its messages cannot be
        // confused with the log's.
        ItemListFragment.makeInTransferDlg.dismiss();

        com.seltador.tab5logs.ItemListFragment logPage = page(main, 4, R.id.fragment5holder);
        ListView log = logPage.getListView();
        menu(main, R.id.tab51);
        waitFor(() -> rows(log) > 0 && rowText(log, 0).endsWith("Получен перевод 50.0 руб. от alice\n"));
        whileTheServerWaits(() -> {
            menu(main, R.id.tab51);
            // The pattern uses * wildcards. Only the login entry is expected to match.
            searchBar(main, 0, "*вход*");
        });
        waitFor(() -> rows(log) == 1 && rowText(log, 0).endsWith("Вход в систему\n"));
    }
}
