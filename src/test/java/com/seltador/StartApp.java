package com.seltador;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app in its host, Robolectric, from the start screen, and saves what the window shows
 * as target/start-screen.png. With -Dlogin=... -Dpassword=... it types them, taps the login button
 * and saves the screen it reaches as target/main-form.png. The server it talks to is the one
 * serverURL names (start the stand-in first, see README). Not a test: run by name only.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        LoginForm form = Robolectric.buildActivity(LoginForm.class).setup().get();
        AppDriver.settle();
        String login = System.getProperty("login");
        if (login == null) {
            save(form, "start-screen.png");
            return;
        }
        form.findViewById(R.id.loginEdit).requestFocus();
        ((android.widget.EditText) form.findViewById(R.id.loginEdit)).setText(login);
        ((android.widget.EditText) form.findViewById(R.id.passEdit)).setText(System.getProperty("password", ""));
        form.findViewById(R.id.loginBtn).performClick();
        for (int i = 0; i < 100 && shadowOf(form).peekNextStartedActivity() == null && ShadowDialog.getLatestDialog() == null; i++) {
            AppDriver.settle();
        }
        Intent next = shadowOf(form).getNextStartedActivity();
        if (next == null) {
            save(form, "start-screen.png");
            return;
        }
        Activity main = Robolectric.buildActivity(TabMainForm.class, next).setup().get();
        for (int i = 0; i < 5; i++) AppDriver.settle();
        save(main, "main-form.png");
    }

    /** Draws the window, and the dialog over it if one shows, into target/NAME. */
    private static void save(Activity activity, String name) throws Exception {
        View window = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        window.draw(canvas);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            View d = dialog.getWindow().getDecorView();
            canvas.translate((window.getWidth() - d.getWidth()) / 2f, (window.getHeight() - d.getHeight()) / 2f);
            d.draw(canvas);
        }
        File file = new File("target", name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved " + file.getAbsolutePath());
    }
}
