package com.seltador;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class StartScreenTest extends AppDriver {

    @Test
    public void withNoServerTheButtonShowsAnErrorAndTheScreenStays() {
        server.stop();
        LoginForm form = startScreen();
        assertNotNull(form.findViewById(R.id.loginEdit));
        assertNotNull(form.findViewById(R.id.passEdit));
        assertEquals(View.VISIBLE, form.findViewById(R.id.loginBtn).getVisibility());

        tapLogin(form, "dealer", "dealer1");

        Dialog error = ShadowDialog.getLatestDialog();
        assertNotNull(error);
        assertEquals(form.getString(R.string.ConnectError1), lastDialogText());
        assertNull(shadowOf(form).getNextStartedActivity());
        assertEquals("dealer", ((EditText) form.findViewById(R.id.loginEdit)).getText().toString());
    }
}
