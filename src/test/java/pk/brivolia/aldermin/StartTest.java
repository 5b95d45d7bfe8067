/*
 * Drives the app from the splash screen through install verification, login and session resume.
 * Each test checks which screen ends on top, what the shared preferences hold, and which calls
 * reached the server's call log. Tests start either from launching the splash screen or from
 * loginAs, which they share with app, CODE and assertScreen from AppTest. The prefs helper opens
 * the same preference files the app writes to, so stored values can be asserted directly.
 */
package pk.brivolia.aldermin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.design.widget.TextInputLayout;
import android.widget.EditText;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import pk.brivolia.aldermin.Activities.AdminDashActivity;
import pk.brivolia.aldermin.Activities.EmpDashActivity;
import pk.brivolia.aldermin.Activities.LoginActivity;
import pk.brivolia.aldermin.Activities.ParentDashActivity;
import pk.brivolia.aldermin.Activities.SplashActivity;
import pk.brivolia.aldermin.Activities.StdDashActivity;
import pk.brivolia.aldermin.Activities.VerificationActivity;

/** Verifying the install, logging in and resuming a session. */
public class StartTest extends AppTest {

    /**
     * Looks the file name up from a string resource id, so the test reads the very file the app
     * writes; mode 0 is Context.MODE_PRIVATE.
     */
    SharedPreferences prefs(int name) {
        Context c = RuntimeEnvironment.getApplication();
        return c.getSharedPreferences(c.getString(name), 0);
    }

    @Test
    public void institutionCodeVerifiesTheInstall() {
        app.launch(SplashActivity.class);
        // The splash screen moves on only after the driver advances. With no stored verification,
        // it lands on the code screen.
        app.advance(7);
        assertScreen(VerificationActivity.class, app.top());
        app.type(R.id.edtxt_code, CODE);
        app.click(R.id.imgbtn_go);
        assertScreen(LoginActivity.class, app.top());
        // The verified database name is stored under dbname. The empty default makes a missing key
        // fail the check instead of throwing.
        assertEquals("aldermin_main", prefs(R.string.spref_verification).getString("dbname", ""));
    }

    @Test
    public void shortOrUnknownCodeStaysOnVerification() {
        app.launch(SplashActivity.class);
        app.advance(7);
        // A two-letter code is rejected on the device with a field error, before any lookup.
        app.type(R.id.edtxt_code, "AL");
        app.click(R.id.imgbtn_go);
        assertTrue(((EditText) app.view(R.id.edtxt_code)).getError().toString().contains("minimum"));
        // The entities-by-code lookup must be absent from the server's call log, which shows the
        // short code never left the form.
        assertFalse(app.server.calls.contains("slct_entities_bycode"));

        // A code long enough to pass the form check reaches the server and is refused with a
        // toast, while the code screen stays on top.
        app.type(R.id.edtxt_code, "NOPE");
        app.click(R.id.imgbtn_go);
        assertEquals("incorrect code!", ShadowToast.getTextOfLatestToast());
        assertScreen(VerificationActivity.class, app.top());
    }

    @Test
    public void eachRoleLogsInToItsDashboard() {
        String[][] users = {{"adm001", "admin123", "admin@aldermin.edu"}, {"EMP001", "teach123", "bilal@aldermin.edu"},
                {"STD001", "learn123", "ali.raza@students.aldermin.edu"}, {"PAR001", "family123", "kamran.raza@mail.com"}};
        Class<?>[] dashboards = {AdminDashActivity.class, EmpDashActivity.class, StdDashActivity.class, ParentDashActivity.class};
        for (int i = 0; i < users.length; i++) {
            // Both files are cleared before each user, so every loginAs starts unverified and no
            // earlier session affects which dashboard opens. The rows of users and dashboards are
            // paired by index.
            prefs(R.string.spref_sess).edit().clear().commit();
            prefs(R.string.spref_verification).edit().clear().commit();
            assertEquals(dashboards[i].getSimpleName(), loginAs(users[i][0], users[i][1]).getClass().getSimpleName());
            // The session's email belongs to the account just logged in, so the session file is
            // rewritten on every login.
            assertEquals(users[i][2], prefs(R.string.spref_sess).getString("email", ""));
        }
    }

    @Test
    public void emptyOrWrongPasswordStaysOnLogin() {
        verify();
        // Only the id is typed, so the empty password is caught by the form and the login check is
        // never sent.
        app.type(R.id.autoCompleteTextView1, "ADM001");
        app.click(R.id.btn_login);
        assertEquals("*Value cannot be empty", ((TextInputLayout) app.view(R.id.input_layout_pass)).getError().toString());
        assertFalse(app.server.calls.contains("slct_logincheck"));

        // The id typed earlier is kept. A wrong password does reach the server, and the failure is
        // shown as text while login stays on top.
        app.type(R.id.input_pass, "wrong");
        app.click(R.id.btn_login);
        assertScreen(LoginActivity.class, app.top());
        assertTrue(app.shows("Incorrect Email or Password"));
    }

    @Test
    public void sessionWithAnUnknownTokenGoesBackToLogin() throws Exception {
        loginAs("EMP001", "teach123");
        // Changing the server's push token for the account makes it differ from the one saved in
        // the session, so resuming treats the session as unknown.
        app.server.first("si_appusers", "si_appusers_officialid", "EMP001").put("si_appusers_tokenpushnott", "expired");
        app.launch(SplashActivity.class);
        app.advance(7);
        assertScreen(LoginActivity.class, app.top());
        // The user id is cleared from the session file when the stored token does not match.
        assertEquals("", prefs(R.string.spref_sess).getString("si_appusers_userid", ""));
    }

    @Test
    public void knownTokenOpensTheDashboard() throws Exception {
        loginAs("STD001", "learn123");
        String token = prefs(R.string.spref_sess).getString("si_appusers_tokenpushnott", "");
        app.launch(SplashActivity.class);
        app.advance(7);
        // The driver is advanced twice here before the dashboard is checked, unlike the runs that
        // end on the verification or login screen.
        app.advance(7);
        assertScreen(StdDashActivity.class, app.top());
        JSONObject user = app.server.first("si_appusers", "si_appusers_officialid", "STD001");
        // The server's token for the account still equals the one saved in the session after the
        // resume.
        assertEquals(token, user.getString("si_appusers_tokenpushnott"));
    }
}
