package com.seltador;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.widget.TextView;

import org.junit.Test;

public class LoginTest extends AppDriver {

    @Test
    public void wrongPasswordShowsTheServersMessageAndTheScreenStays() {
        LoginForm form = startScreen();
        tapLogin(form, "dealer", "wrong");
        assertEquals("Неверный логин или пароль", lastDialogText());
        assertNull(shadowOf(form).getNextStartedActivity());
    }

    @Test
    public void rightPasswordOpensTheProfileWithNinePagesForTheDealer() {
        TabMainForm main = login("dealer", "dealer1");
        assertEquals("dealer | 1000.0 руб.", main.getTitle().toString());
        assertEquals(9, ((ViewPager) main.findViewById(R.id.pager)).getAdapter().getCount());
        assertEquals("dealer", ((TextView) profile(main).getView().findViewById(R.id.loginField)).getText().toString());
        assertEquals("dealer@seltador.test", ((TextView) profile(main).getView().findViewById(R.id.emailEdit)).getText().toString());
    }

    @Test
    public void aUserWithoutAnyUserRightsGetsEightPages() {
        TabMainForm main = login("carol", "carol1");
        assertEquals(8, ((ViewPager) main.findViewById(R.id.pager)).getAdapter().getCount());
    }
}
