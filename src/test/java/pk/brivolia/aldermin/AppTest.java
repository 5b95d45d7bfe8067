package pk.brivolia.aldermin;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pk.brivolia.aldermin.Activities.SplashActivity;

/**
 * Base of the app's tests: each test runs the app from its start against a backend stand-in
 * loaded afresh from the seed data.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    public static final String CODE = "ALDR";

    protected AppDriver app;

    @Before
    public void startApp() throws Exception {
        app = new AppDriver();
    }

    @After
    public void stopApp() {
        app.close();
    }

    /** Opens the app on a fresh install and enters the institution code. */
    protected void verify() {
        app.launch(SplashActivity.class);
        // Seven seconds take the app past the splash screen to the code entry.
        app.advance(7);
        app.type(R.id.edtxt_code, CODE);
        app.click(R.id.imgbtn_go);
    }

    /** Opens the app on a fresh install and logs in; returns the screen that follows. */
    protected Activity loginAs(String officialId, String password) {
        verify();
        app.type(R.id.autoCompleteTextView1, officialId);
        app.type(R.id.input_pass, password);
        app.click(R.id.btn_login);
        return app.top();
    }

    /** Logs out from the dashboard under the screen on top and logs in again. */
    protected void logoutAndLogin(String officialId, String password) {
        // Screens are finished down to the dashboard, the only activity left, whose drawer has the
        // logout item.
        while (app.stack.size() > 1) {
            app.top().finish();
            app.settle();
        }
        app.drawer(R.id.nav_logout);
        DashboardTest.relogin(app, officialId, password);
    }

    protected static void assertScreen(Class<? extends Activity> expected, Activity actual) {
        // Screens are compared by simple class name.
        assertEquals(expected.getSimpleName(), actual.getClass().getSimpleName());
    }
}
