package com.seltador;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;


public class ProfileTest extends AppDriver {

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void savingAChangeStoresItAndANewLoginShowsIt() {
        TabMainForm main = login("dealer", "dealer1");
        View form = profile(main).getView();
        ((EditText) form.findViewById(R.id.emailEdit)).setText("new@seltador.test");
        ((EditText) form.findViewById(R.id.editIpRestriction)).setText("192.0.2.7");
        ((Spinner) form.findViewById(R.id.ResiverList)).setSelection(0);
        form.findViewById(R.id.btnSaveProfile).performClick();
        waitFor(() -> "Сохранение прошло успешно!".equals(lastDialogText()));

        View again = profile(login("dealer", "dealer1")).getView();
        assertEquals("new@seltador.test", text(again, R.id.emailEdit));
        assertEquals("192.0.2.7", text(again, R.id.editIpRestriction));
        assertEquals("Однотюнерный", ((Spinner) again.findViewById(R.id.ResiverList)).getSelectedItem().toString());
    }

    @Test
    public void savingNothingSaysSoAndAnEmptyPasswordIsRefused() {
        TabMainForm main = login("dealer", "dealer1");
        View form = profile(main).getView();
        form.findViewById(R.id.btnSaveProfile).performClick();
        assertEquals("Вы не изменили ни одного параметра", lastDialogText());

        ((EditText) form.findViewById(R.id.passEdit)).setText("");
        form.findViewById(R.id.btnSaveProfile).performClick();
        waitFor(() -> "Пароль не может быть пустым".equals(lastDialogText()));
        assertEquals("dealer1", TabMainForm.apiLogin.userData.userPasswd);
    }

    @Test
    public void theBalanceRefreshShowsMoneyThatArrivedOnTheServer() throws Exception {
        TabMainForm main = login("dealer", "dealer1");
        menu(main, R.id.tab11);
        assertEquals(main.getString(R.string.infoProfile), lastDialogText());
        String session = sessionOf("carol", "carol1");
        call("apiAction", "apiMakeInTransferToAnyUser", "sessionId", session, "toUserLogin", "dealer",
                "toIntransferAmount", "50", "toIntransferComments", "долг");

        menu(main, R.id.tab13);
        waitFor(() -> main.getTitle().toString().equals("dealer | 1050.0 руб."));
        assertEquals("1050.0 руб.", text(profile(main).getView(), R.id.balanceEdit));
    }

    @Test
    public void withoutARunningSaleTheGroupSpinnerOffersOnlyTheUsersGroup() {
        TabMainForm main = login("dave", "dave1");
        menu(main, R.id.tab13);
        Spinner groups = (Spinner) profile(main).getView().findViewById(R.id.GroupList);
        waitFor(() -> groups.getAdapter().getCount() == 1);
        assertEquals("Резервная", groups.getSelectedItem().toString());
    }
}
