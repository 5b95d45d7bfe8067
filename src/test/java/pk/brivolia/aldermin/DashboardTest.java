package pk.brivolia.aldermin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.ViewAnimator;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.Map;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import pk.brivolia.aldermin.Activities.*;
import pk.brivolia.aldermin.Utilities.ForceUpdateChecker;

/** The four dashboards: their cards, their buttons, the school switcher, logout and the forced update. */
public class DashboardTest extends AppTest {

    /**
     * Resolves a string resource through the application; the tests use it for intent extra keys
     * and preference file names, so they follow the resource values rather than copied literals.
     */
    static String str(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** Clicks a view that opens another screen and returns the screen it asks for, without opening it. */
    static Intent opened(AppDriver app, View v) {
        // Taken before the click: the started intent is queued on the activity that was on top
        // when the click happened.
        Activity from = app.top();
        // performClick returns true only when the view has a click listener, so a button with no
        // listener fails here rather than later as a null intent.
        assertTrue(v.performClick());
        // Reading the next started intent removes it from that activity's queue, so the settle
        // below finds nothing to start and the screen never opens; null means the click started
        // nothing.
        ShadowActivity.IntentForResult next = shadowOf(from).getNextStartedActivityForResult();
        // Still runs whatever else the click posted to the main looper.
        app.settle();
        return next == null ? null : next.intent;
    }

    /** Asserts that the intent opens the tab host on the page, for the school. */
    static void assertOpens(Class<?> host, String page, String school, Intent intent) {
        assertNotNull("nothing opened for " + host.getSimpleName() + " page " + page, intent);
        assertEquals(host.getName(), intent.getComponent().getClassName());
        // Extras are compared as strings, so the page must be passed as "3", not 3; the host's
        // name is the failure message, which tells which button was wrong.
        assertEquals(host.getSimpleName(), page, intent.getStringExtra(str(R.string.TAG_TABPOSITION)));
        assertEquals(school, intent.getStringExtra(str(R.string.TAG_SI_SCHOOLS_ID)));
    }

    /** Logs in again on the login screen that a logout leaves. */
    static Activity relogin(AppDriver app, String officialId, String password) {
        // After a drawer logout the login screen is the only activity left
        // (logoutClearsTheSessionAndReturnsToLogin checks the stack size is 1).
        assertScreen(LoginActivity.class, app.top());
        app.type(R.id.autoCompleteTextView1, officialId);
        app.type(R.id.input_pass, password);
        app.click(R.id.btn_login);
        return app.top();
    }

    /** The titles of the cards a news or announcement animator rotates through. */
    java.util.List<String> cards(int animator) {
        java.util.List<String> out = new java.util.ArrayList<>();
        android.view.ViewGroup g = app.view(animator);
        for (int i = 0; i < g.getChildCount(); i++) {
            // Each child of the animator is one card; a card whose title view is not visible is
            // named by its content text instead, so one list covers both kinds of card.
            TextView t = g.getChildAt(i).findViewById(R.id.txtvw_title);
            out.add(t.getVisibility() == View.VISIBLE ? t.getText().toString() : ((TextView) g.getChildAt(i).findViewById(R.id.txtvw_content)).getText().toString());
        }
        return out;
    }

    String header() {
        // The school name in the navigation drawer's header of the top activity; switching the
        // school from the options menu changes it.
        return ((TextView) app.top().findViewById(R.id.nav_view).findViewById(R.id.txtvw_schlname)).getText().toString();
    }

    @Test
    public void adminCardsShowTheSchoolsNewsAttendanceStaffAndPoll() {
        assertScreen(AdminDashActivity.class, loginAs("ADM001", "admin123"));
        assertEquals("Aldermin Grammar School", header());
        assertTrue(app.shows("Which trip should Grade 7 take this term?"));
        assertTrue(app.shows("Science museum (50%)"));
        assertTrue(app.shows("Zoo (25%)"));
        // Worked check on the seed: 4 boys plus 3 girls gives the 7 students, which is also the
        // total after the slash in "4/7".
        assertEquals("4/7", ((TextView) app.view(R.id.txtvw_attend)).getText().toString());
        assertEquals("7", ((TextView) app.view(R.id.txtvw_std)).getText().toString());
        // the school's active employees
        assertEquals(String.valueOf(app.server.where("si_emps", "si_emps_schlid", "1", "si_emps_active", "1").size()),
                ((TextView) app.view(R.id.txtvw_emps)).getText().toString());
        assertEquals("4 boys\n&\n3 girls", ((TextView) app.view(R.id.txtvw_girlboys)).getText().toString());
        TableLayout classes = app.view(R.id.tbllt_clswisestds);
        assertEquals(3, classes.getChildCount());
        assertEquals("Grade 6 A", ((TextView) classes.getChildAt(0).findViewById(R.id.txtvw_1)).getText().toString());
        assertEquals("3", ((TextView) classes.getChildAt(0).findViewById(R.id.txtvw_2)).getText().toString());

        // the news and announcement cards rotate through the school's rows, newest news first
        assertEquals(java.util.Arrays.asList("Science fair winners", "New library wing", "Sports week"), cards(R.id.vwanim_news));
        assertEquals(java.util.Arrays.asList("Parent-teacher meeting", "Winter uniform", "Fee due date"), cards(R.id.vwanim_announce));
        // A snapshot of all shown texts; five seconds on the clock must change at least one of
        // them, proving the card animators are running.
        String shown = app.texts().toString();
        app.advance(5);
        assertFalse(shown.equals(app.texts().toString()));
    }

    @Test
    public void optionsMenuSwitchesTheSchoolAndReloadsTheCards() {
        loginAs("ADM001", "admin123");
        // Cleared so that containsAll below sees only the requests made after the switch.
        app.server.calls.clear();
        // The options menu item with id 2 is the one that, as the assertions below show, switches
        // the dashboard to the girls campus.
        app.menu(2);
        assertEquals("Aldermin Girls Campus", header());
        assertTrue(app.server.calls.containsAll(java.util.Arrays.asList("slct_news", "slct_announcement",
                "slct_attend_dailycount", "slct_empscount", "slct_polls_foradmin")));
        assertEquals(java.util.Arrays.asList("Debate team in the finals", "Art exhibition", "New art studio"), cards(R.id.vwanim_news));
        assertEquals(java.util.Arrays.asList("Campus closed", "Library books due"), cards(R.id.vwanim_announce));
        assertEquals("1/1", ((TextView) app.view(R.id.txtvw_attend)).getText().toString());
        assertEquals("1", ((TextView) app.view(R.id.txtvw_emps)).getText().toString());
        assertTrue(app.shows("Do you want a second sports day?"));
        assertTrue(app.shows("Yes (100%)"));
        TableLayout classes = app.view(R.id.tbllt_clswisestds);
        assertEquals(1, classes.getChildCount());
        assertEquals("Grade 6 Rose", ((TextView) classes.getChildAt(0).findViewById(R.id.txtvw_1)).getText().toString());

        // the school chosen goes with the drawer to the section screens
        app.drawer(R.id.nav_academics);
        // The switched school's id and name travel as string extras in the intent of the screen
        // the drawer opens.
        assertEquals("2", app.top().getIntent().getStringExtra(str(R.string.TAG_SI_SCHOOLS_ID)));
        assertEquals("Aldermin Girls Campus", app.top().getIntent().getStringExtra(str(R.string.TAG_SI_SCHOOLS_NAME)));
    }

    @Test
    public void newsCardsTurnOneAtATimeAfterTheSchoolIsSwitched() {
        loginAs("ADM001", "admin123");
        app.menu(2);
        ViewAnimator news = app.view(R.id.vwanim_news);
        int shown = news.getDisplayedChild();
        app.advance(5);
        // Worked case: with three news cards, if card 2 shows now, five seconds later card (2 + 1)
        // % 3 = 0 shows, exactly one step on, wrapping from the last card to the first.
        assertEquals((shown + 1) % 3, news.getDisplayedChild());
    }

    @Test
    public void aSchoolWithoutNewsAnnouncementsOrPollsSaysSo() {
        // School 2's news, announcements and polls are removed before login, so the school
        // switched to has none of them.
        app.server.delete("si_news", "si_news_schoolid", "2");
        app.server.delete("si_announcements", "si_announcements_schlid", "2");
        app.server.delete("si_poll", "si_poll_schlid", "2");
        loginAs("ADM001", "admin123");
        // School 1 still shows its poll, so the deletes above reached only school 2.
        assertTrue(app.shows("Which trip should Grade 7 take this term?"));
        app.menu(2);
        assertEquals(java.util.Arrays.asList("No News Found"), cards(R.id.vwanim_news));
        assertEquals(java.util.Arrays.asList("No Announcement Found"), cards(R.id.vwanim_announce));
        // With no poll the poll view is removed from the layout, not left empty.
        assertEquals(View.GONE, app.view(R.id.cstmpoll1).getVisibility());
        // Attendance still loads for the school with nothing else.
        assertEquals("1/1", ((TextView) app.view(R.id.txtvw_attend)).getText().toString());
    }

    @Test
    public void employeeAndStudentDashboardsShowTheSchoolsNewsAndAnnouncements() {
        assertScreen(EmpDashActivity.class, loginAs("EMP001", "teach123"));
        assertEquals("Aldermin Grammar School", header());
        assertEquals(java.util.Arrays.asList("Science fair winners", "New library wing", "Sports week"), cards(R.id.vwanim_news));
        assertEquals(java.util.Arrays.asList("Parent-teacher meeting", "Winter uniform", "Fee due date"), cards(R.id.vwanim_announce));

        // The student logs in on the same app run after the employee logs out, and must see the
        // same school's cards.
        app.drawer(R.id.nav_logout);
        assertScreen(StdDashActivity.class, relogin(app, "STD001", "learn123"));
        assertEquals("Aldermin Grammar School", header());
        assertEquals(java.util.Arrays.asList("Science fair winners", "New library wing", "Sports week"), cards(R.id.vwanim_news));
        assertEquals(java.util.Arrays.asList("Parent-teacher meeting", "Winter uniform", "Fee due date"), cards(R.id.vwanim_announce));
        // Checks that the dashboard's texts include the "posted on ~ " label.
        assertTrue(app.shows("posted on ~ "));
    }

    @Test
    public void parentDashboardListsTheChildrenAndOpensTheirProfiles() {
        assertScreen(ParentDashActivity.class, loginAs("PAR001", "family123"));
        assertEquals(java.util.Arrays.asList("Science fair winners", "New library wing", "Sports week"), cards(R.id.vwanim_news));
        assertEquals(java.util.Arrays.asList("Parent-teacher meeting", "Winter uniform", "Fee due date"), cards(R.id.vwanim_announce));
        LinearLayout kids = app.view(R.id.lnlt_stds);
        assertEquals(View.VISIBLE, kids.getVisibility());
        assertEquals(2, kids.getChildCount());
        assertEquals("Ali Raza", ((TextView) kids.getChildAt(0).findViewById(R.id.txtvw_name)).getText().toString());
        assertEquals("Zara Raza", ((TextView) kids.getChildAt(1).findViewById(R.id.txtvw_name)).getText().toString());

        // The second child's row opens the profile; the intent carries the school id as a string
        // and the child's row as ContentValues under "stddetails".
        Intent profile = opened(app, kids.getChildAt(1));
        assertEquals(StdProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals("1", profile.getStringExtra(str(R.string.TAG_SI_SCHOOLS_ID)));
        ContentValues child = profile.getParcelableExtra("stddetails");
        assertEquals("2", child.getAsString("si_students_id"));
        assertEquals("Zara", child.getAsString("si_students_fname"));
        assertEquals("Grade 7", child.getAsString("si_classes_name"));
    }

    @Test
    public void parentWithoutChildrenSeesTheError() {
        // All students of family 1 are deleted before login, so the parent has no children to
        // list.
        app.server.delete("si_students", "si_students_familyid", "1");
        loginAs("PAR001", "family123");
        assertEquals(View.GONE, app.view(R.id.lnlt_stds).getVisibility());
        assertTrue(app.shows("No children found"));
    }

    /**
     * The tab position a button asks for differs per dashboard even for buttons with the same id
     * (btn_diary opens page 1 for the admin, 0 for employees and parents), so each role is checked
     * on its own after a logout and relogin.
     */
    @Test
    public void dashboardButtonsOpenTheirPages() {
        loginAs("ADM001", "admin123");
        assertOpens(CollabTabActivity.class, "3", "1", opened(app, app.view(R.id.imgbtn_goto_news)));
        assertOpens(SchoolOrgTabActivity.class, "4", "1", opened(app, app.view(R.id.imgbtn_goto_ann)));
        assertOpens(SchoolOrgTabActivity.class, "4", "1", opened(app, app.view(R.id.btn_ann)));
        assertOpens(AcademicsTabActivity.class, "1", "1", opened(app, app.view(R.id.btn_diary)));
        assertOpens(AcademicsTabActivity.class, "2", "1", opened(app, app.view(R.id.btn_timetable)));
        assertOpens(AcademicsTabActivity.class, "3", "1", opened(app, app.view(R.id.btn_attnd)));
        app.drawer(R.id.nav_logout);

        relogin(app, "EMP001", "teach123");
        assertOpens(EmpCollabTabActivity.class, "6", "1", opened(app, app.view(R.id.imgbtn_goto_news)));
        assertOpens(EmpAcademicsTabActivity.class, "0", "1", opened(app, app.view(R.id.btn_diary)));
        assertOpens(EmpAcademicsTabActivity.class, "2", "1", opened(app, app.view(R.id.btn_attnd)));
        assertOpens(EmpAcademicsTabActivity.class, "5", "1", opened(app, app.view(R.id.btn_inventory)));
        assertOpens(EmpCollabTabActivity.class, "0", "1", opened(app, app.view(R.id.btn_doc)));
        assertOpens(EmpCollabTabActivity.class, "1", "1", opened(app, app.view(R.id.btn_gall)));
        assertOpens(EmpCollabTabActivity.class, "2", "1", opened(app, app.view(R.id.btn_task)));
        assertOpens(EmpCollabTabActivity.class, "3", "1", opened(app, app.view(R.id.btn_blog)));
        assertOpens(EmpCollabTabActivity.class, "4", "1", opened(app, app.view(R.id.btn_email)));
        app.drawer(R.id.nav_logout);

        relogin(app, "STD001", "learn123");
        assertOpens(StdCollabTabActivity.class, "6", "1", opened(app, app.view(R.id.imgbtn_goto_news)));
        assertOpens(StdAcademicsTabActivity.class, "0", "1", opened(app, app.view(R.id.btn_profile)));
        assertOpens(StdAcademicsTabActivity.class, "1", "1", opened(app, app.view(R.id.btn_diary)));
        assertOpens(StdAcademicsTabActivity.class, "2", "1", opened(app, app.view(R.id.btn_attnd)));
        assertOpens(StdAcademicsTabActivity.class, "3", "1", opened(app, app.view(R.id.btn_timetable)));
        assertOpens(StdAcademicsTabActivity.class, "6", "1", opened(app, app.view(R.id.btn_ann)));
        assertOpens(StdMyStuffTabActivity.class, "0", "1", opened(app, app.view(R.id.btn_fee)));
        app.drawer(R.id.nav_logout);

        relogin(app, "PAR001", "family123");
        assertOpens(ParCollabTabActivity.class, "3", "1", opened(app, app.view(R.id.imgbtn_goto_news)));
        assertOpens(ParCollabTabActivity.class, "2", "1", opened(app, app.view(R.id.btn_ann)));
        assertOpens(ParCollabTabActivity.class, "0", "1", opened(app, app.view(R.id.btn_ptm)));
        assertOpens(ParAcademicsTabActivity.class, "0", "1", opened(app, app.view(R.id.btn_diary)));
        assertOpens(ParAcademicsTabActivity.class, "1", "1", opened(app, app.view(R.id.btn_timetable)));
        assertOpens(ParAcademicsTabActivity.class, "2", "1", opened(app, app.view(R.id.btn_attnd)));
        // The parent's fee button opens the ledger screen directly, not a tab host, so only its
        // class is checked.
        assertEquals(StdLedgerActivity.class.getName(), opened(app, app.view(R.id.btn_fee)).getComponent().getClassName());
    }

    @Test
    public void logoutClearsTheSessionAndReturnsToLogin() {
        String[][] users = {{"EMP001", "teach123"}, {"STD001", "learn123"}, {"PAR001", "family123"}};
        android.content.SharedPreferences sess = RuntimeEnvironment.getApplication().getSharedPreferences(str(R.string.spref_sess), 0);
        Activity dash = loginAs("ADM001", "admin123");
        // Runs users.length + 1 = 4 rounds: round 0 logs the admin out and the employee in, and so
        // on, until round 3 logs the parent out and, with i no longer below 3, logs nobody in.
        for (int i = 0; i <= users.length; i++) {
            // Each round starts logged in, so the session preferences hold something, and after
            // the logout they must be empty.
            assertFalse(sess.getAll().isEmpty());
            app.drawer(R.id.nav_logout);
            assertScreen(LoginActivity.class, app.top());
            // The dashboard left behind must be destroyed, not just covered by the login screen.
            assertTrue(dash.isDestroyed());
            assertEquals(1, app.stack.size());
            assertTrue(sess.getAll().isEmpty());
            if (i < users.length) dash = relogin(app, users[i][0], users[i][1]);
        }
    }

    /**
     * Clears the session and the code verification, so the next loginAs, whose verify step types
     * the institution code, meets the app as after a fresh install.
     */
    void freshInstall() {
        Context c = RuntimeEnvironment.getApplication();
        c.getSharedPreferences(str(R.string.spref_sess), 0).edit().clear().commit();
        c.getSharedPreferences(str(R.string.spref_verification), 0).edit().clear().commit();
    }

    @Test
    public void forcedUpdateAsksForTheNewerVersion() {
        Map<String, Object> config = new HashMap<>();
        // Remote config defaults take the place of fetched values here; "2.0" is above the
        // installed version ("1.0", per the check near the end), so the update dialog must appear.
        config.put(ForceUpdateChecker.KEY_REQUIRED_VERSION, "2.0");
        config.put(ForceUpdateChecker.KEY_UPDATE_URL, "https://store.example/aldermin");
        FirebaseRemoteConfig.getInstance().setDefaults(config);
        try {
            Activity dash = loginAs("EMP001", "teach123");
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            assertTrue(app.shows("New version available"));
            // The positive button asks to leave the app; its intent lands in app.external, and its
            // data is the update URL set above.
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            app.settle();
            assertEquals("https://store.example/aldermin", app.external.get(app.external.size() - 1).getDataString());
            // Either state is accepted, since settle may already have destroyed the finished
            // activity.
            assertTrue(dash.isFinishing() || dash.isDestroyed());

            freshInstall();
            // A fresh install again, this time as admin, to check the negative button also closes
            // the dashboard.
            Activity admin = loginAs("ADM001", "admin123");
            assertScreen(AdminDashActivity.class, admin);
            dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            app.settle();
            assertTrue(admin.isFinishing() || admin.isDestroyed());

            // the installed version is the one asked for: no dialog
            config.put(ForceUpdateChecker.KEY_REQUIRED_VERSION, "1.0");
            FirebaseRemoteConfig.getInstance().setDefaults(config);
            freshInstall();
            Activity std = loginAs("STD001", "learn123");
            assertScreen(StdDashActivity.class, std);
            // Passes when no dialog was ever shown or the last one is no longer showing.
            assertFalse(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        } finally {
            // Resets the defaults so the required version set here is not left behind for other
            // code reading remote config.
            FirebaseRemoteConfig.getInstance().setDefaults(new HashMap<String, Object>());
        }
    }
}
