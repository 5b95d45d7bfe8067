package pk.brivolia.aldermin;

import android.app.Activity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import pk.brivolia.aldermin.Activities.SplashActivity;

/**
 * Starts the app (the README's start command): the backend stand-in, then SplashActivity, its
 * timers, and every screen that follows. With -Dcode it verifies the install with that
 * institution code; with -Dlogin and -Dpassword it logs in and goes on to that user's dashboard.
 * Each screen's name and shown texts are printed, and a picture of it is written under
 * target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    AppDriver app;
    Activity shown;
    int count;

    @Test
    public void start() throws Exception {
        app = new AppDriver();
        app.launch(SplashActivity.class);
        show();
        // The splash screen's timers have run out after seven seconds.
        app.advance(7);
        show();
        // An unset property means the step is skipped.
        String code = System.getProperty("code", "");
        if (!code.isEmpty()) {
            app.type(R.id.edtxt_code, code);
            app.click(R.id.imgbtn_go);
            show();
        }
        String login = System.getProperty("login", "");
        if (!login.isEmpty()) {
            app.type(R.id.autoCompleteTextView1, login);
            app.type(R.id.input_pass, System.getProperty("password", ""));
            app.click(R.id.btn_login);
            show();
        }
    }

    void show() throws Exception {
        Activity top = app.top();
        // Only a screen different from the last one printed is shown again.
        if (top == shown) return;
        shown = top;
        String name = top.getClass().getSimpleName();
        System.out.println("== " + name);
        for (String t : app.texts()) System.out.println("   " + t);
        // Pictures are numbered in order with two digits, as 01_SplashActivity.png.
        app.screenshot(new File(String.format("target/screens/%02d_%s.png", ++count, name)));
    }

    @After
    public void close() {
        if (app != null) app.close();
    }
}
