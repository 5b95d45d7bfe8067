/*
 * Robolectric tests that log in as each of four roles and check where navigation leads: the drawer
 * items of every dashboard and section screen, and the buttons on each section screen. Navigation
 * is checked through the intent each activity requests, so the requested screens are never opened.
 * sweep and buttons reopen the screen under test from the dashboard before every choice, and
 * home() finishes everything above the dashboard afterwards, so no step depends on the one before
 * it. The only state shared across steps is the session preferences file. A logout empties it, and
 * sweep writes the values back so the next step is still logged in. pictureIsNotAnImage edits the
 * fake server's user row before logging in, then checks the drawer header picture on each screen.
 */
package pk.brivolia.aldermin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.design.widget.NavigationView;
import android.view.MenuItem;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import pk.brivolia.aldermin.Activities.*;

/**
 * The drawers of the dashboards and of their section screens, and the section screens' buttons:
 * each item and button asks for its screen, or its tab host on the right
 * page, for the school shown. The pages themselves belong to other areas and are not opened here.
 */
public class DrawerTest extends AppTest {

    /**
     * The school name every ordinary drawer target must receive, alongside the school id "1".
     */
    static final String SCHOOL = "Aldermin Grammar School";

    /**
     * Resolves a string resource against the Robolectric application, so the preference file name
     * and the extra keys match the ones the app itself reads.
     */
    static String str(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** Chooses an item of the top screen's drawer; returns the screen it asks for, not opened. */
    Intent choose(int item) {
        Activity top = app.top();
        // The item is looked up in the top screen's own drawer menu. assertNotNull fails here,
        // with a clear message, if that drawer lacks the item.
        MenuItem mi = ((NavigationView) top.findViewById(R.id.nav_view)).getMenu().findItem(item);
        assertNotNull(mi);
        ((NavigationView.OnNavigationItemSelectedListener) top).onNavigationItemSelected(mi);
        // next is null when choosing the item started no activity. sweep expects that only for the
        // screen's own item.
        ShadowActivity.IntentForResult next = shadowOf(top).getNextStartedActivityForResult();
        app.settle();
        return next == null ? null : next.intent;
    }

    /** Back to the dashboard, which stays at the bottom of the stack. */
    void home() {
        // The dashboard is the single entry left at the bottom. Each pass finishes the current top
        // and settles, until the stack size reaches 1.
        while (app.stack.size() > 1) {
            app.top().finish();
            app.settle();
        }
    }

    /**
     * For the dashboard and each section screen of a role (screens[0] is the dashboard, screens[i]
     * is opened by items[i - 1] of the dashboard's drawer), every drawer item asks for its target,
     * passing the school; the screen's own item opens nothing; logout clears the session.
     */
    void sweep(Class<?>[] screens, int[] items, Class<?>[] targets) {
        // The session preferences file, named by the spref_sess resource. Mode 0 is
        // Context.MODE_PRIVATE. A logout is expected to leave it empty.
        SharedPreferences sess = RuntimeEnvironment.getApplication().getSharedPreferences(str(R.string.spref_sess), 0);
        // Screens are walked from last to first, so the dashboard (s == 0) comes last. Its logout
        // returns from the whole sweep at the line below, so any screen still left would never be
        // checked. For the admin call, s runs from 4 down to 0 with 7 items each.
        for (int s = screens.length - 1; s >= 0; s--) {
            for (int k = 0; k < items.length; k++) {
                // Every step ends with home(), so each section screen is reopened from the
                // dashboard's drawer. For example, admin s = 2 uses items[1], nav_administration,
                // which leads to AdministrationActivity.
                if (s > 0) app.drawer(items[s - 1]);
                Activity screen = app.top();
                assertScreen((Class<? extends Activity>) screens[s], screen);
                // The session is copied before the choice, because logout clears it and the copy
                // is written back afterwards.
                Map<String, ?> saved = sess.getAll();
                Intent intent = choose(items[k]);
                String where = screens[s].getSimpleName() + " item " + k;
                // The screen's own item, where target equals screen: for example
                // StdMyStuffActivity at s = 1, k = 0. Nothing may be started and the same instance
                // must stay on top.
                if (targets[k] == screens[s]) {
                    assertNull(where, intent);
                    assertTrue(where, app.top() == screen);
                    home();
                    continue;
                }
                assertNotNull(where, intent);
                // Targets are compared by the class name in the intent's component. Extras are
                // checked separately, per target kind.
                assertEquals(where, targets[k].getName(), intent.getComponent().getClassName());
                // Logout must both empty the session and finish the screen it was chosen on.
                if (targets[k] == LoginActivity.class) {
                    assertTrue(where, sess.getAll().isEmpty());
                    assertTrue(where, screen.isDestroyed());
                    SharedPreferences.Editor e = sess.edit();
                    // Every saved value is written back with putString, using its toString form,
                    // so later steps see the same session values.
                    for (Map.Entry<String, ?> v : saved.entrySet()) e.putString(v.getKey(), v.getValue().toString());
                    e.commit();
                    // At the dashboard, logout is the last item checked, and returning skips
                    // home() because there is nothing left to go back to.
                    if (s == 0) return;
                } else if (targets[k] == StdProfileActivity.class) {
                    // The student profile receives the school id plus a ContentValues extra,
                    // "stddetails", that holds the student's official id.
                    assertEquals(where, "1", intent.getStringExtra(str(R.string.TAG_SI_SCHOOLS_ID)));
                    ContentValues details = intent.getParcelableExtra("stddetails");
                    assertEquals(where, "STD001", details.getAsString(str(R.string.TAG_SI_APPUSERS_OFFICIALID)));
                } else if (screens[s] == StdMyStuffActivity.class && targets[k] != AboutActivity.class) {
                    // this screen's academics and collaboration items pass no school: the next
                    // screen takes the user's first school
                    assertNull(where, intent.getStringExtra(str(R.string.TAG_SI_SCHOOLS_ID)));
                } else {
                    // Section screens, the other profiles and About all carry the school id "1"
                    // and the school name. About reaches this branch even from StdMyStuffActivity.
                    assertEquals(where, "1", intent.getStringExtra(str(R.string.TAG_SI_SCHOOLS_ID)));
                    assertEquals(where, SCHOOL, intent.getStringExtra(str(R.string.TAG_SI_SCHOOLS_NAME)));
                }
                home();
            }
        }
    }

    /**
     * Each button of a section screen, opened from the dashboard's drawer item, asks for the tab
     * host on its page (pages[i]), or only says that it is work in progress (pages[i] null).
     */
    void buttons(int item, Class<?> host, int[] buttons, String[] pages) {
        // Each button gets a fresh section screen opened from the dashboard's drawer, and home()
        // closes whatever it led to.
        for (int b = 0; b < buttons.length; b++) {
            app.drawer(item);
            Activity screen = app.top();
            // Toasts are cleared first, so a work-in-progress message read later can only come
            // from this button.
            ShadowToast.reset();
            Intent intent = DashboardTest.opened(app, app.view(buttons[b]));
            if (pages[b] == null) {
                assertNull(intent);
                assertTrue(ShadowToast.getTextOfLatestToast().toLowerCase().startsWith("work in progress"));
            } else {
                // When a page does open, its intent must name the tab host, the page index string
                // and school id "1", and the section screen must be finished.
                DashboardTest.assertOpens(host, pages[b], "1", intent);
                assertTrue(screen.isDestroyed());
            }
            home();
        }
    }

    /**
     * With the user's picture a file that is not an image (the server sends it as text), the
     * dashboard (screens[0]) and each section screen (screens[i], opened by items[i - 1] of the
     * dashboard's drawer) open and show the default avatar in the drawer.
     */
    void pictureIsNotAnImage(String officialId, String password, Class<?>[] screens, int[] items) throws Exception {
        // The user's stored picture name is replaced on the fake server before login, so every
        // screen opened afterwards loads that text file as the picture.
        app.server.first("si_appusers", "si_appusers_officialid", officialId).put("si_appusers_userpic", "document.txt");
        loginAs(officialId, password);
        for (int s = 0; s < screens.length; s++) {
            if (s > 0) app.drawer(items[s - 1]);
            assertScreen((Class<? extends Activity>) screens[s], app.top());
            // The picture sits in the first header view of the screen's NavigationView.
            ImageView pic = ((NavigationView) app.top().findViewById(R.id.nav_view)).getHeaderView(0).findViewById(R.id.imgvw_pic);
            // Robolectric records the resource a drawable was built from. Matching ic_avatar_small
            // shows the fallback avatar was used rather than the downloaded file.
            assertEquals(screens[s].getSimpleName(), R.drawable.ic_avatar_small, shadowOf(pic.getDrawable()).getCreatedFromResId());
            home();
        }
    }

    /**
     * Admin sweep: 5 screens by 7 items. targets[k] is the screen items[k] leads to, and
     * nav_logout is last, leading to LoginActivity.
     */
    @Test
    public void adminDrawers() {
        loginAs("ADM001", "admin123");
        sweep(new Class<?>[]{AdminDashActivity.class, SchoolOrganizationActivity.class, AdministrationActivity.class, AcademicsActivity.class, CollabActivity.class},
                new int[]{R.id.nav_organize, R.id.nav_administration, R.id.nav_academics, R.id.nav_collab, R.id.nav_profile, R.id.nav_about, R.id.nav_logout},
                new Class<?>[]{SchoolOrganizationActivity.class, AdministrationActivity.class, AcademicsActivity.class, CollabActivity.class, ProfileActivity.class, AboutActivity.class, LoginActivity.class});
    }

    /**
     * Runs with Robolectric's native graphics mode, which decodes images with real code instead of
     * shadow stubs.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void adminScreensWithAPictureThatIsNotAnImage() throws Exception {
        pictureIsNotAnImage("ADM001", "admin123",
                new Class<?>[]{AdminDashActivity.class, AdministrationActivity.class, AcademicsActivity.class, CollabActivity.class},
                new int[]{R.id.nav_administration, R.id.nav_academics, R.id.nav_collab});
    }

    /**
     * Employee sweep: 4 screens by 6 items. The employee profile target is ProfileEmpActivity.
     */
    @Test
    public void employeeDrawers() {
        loginAs("EMP001", "teach123");
        sweep(new Class<?>[]{EmpDashActivity.class, MystuffActivity.class, EmpAcademicsDrawerActivity.class, EmpCollabActivity.class},
                new int[]{R.id.nav_stuff, R.id.nav_academics, R.id.nav_collab, R.id.nav_profile, R.id.nav_about, R.id.nav_logout},
                new Class<?>[]{MystuffActivity.class, EmpAcademicsDrawerActivity.class, EmpCollabActivity.class, ProfileEmpActivity.class, AboutActivity.class, LoginActivity.class});
    }

    /**
     * The same native-graphics check for the employee dashboard and its three drawer sections.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void employeeScreensWithAPictureThatIsNotAnImage() throws Exception {
        pictureIsNotAnImage("EMP001", "teach123",
                new Class<?>[]{EmpDashActivity.class, MystuffActivity.class, EmpAcademicsDrawerActivity.class, EmpCollabActivity.class},
                new int[]{R.id.nav_stuff, R.id.nav_academics, R.id.nav_collab});
    }

    /**
     * Student sweep. The profile item targets StdProfileActivity, whose extras sweep checks
     * separately.
     */
    @Test
    public void studentDrawers() {
        loginAs("STD001", "learn123");
        sweep(new Class<?>[]{StdDashActivity.class, StdMyStuffActivity.class, StdAcademicsActivity.class, StdCollabActivity.class},
                new int[]{R.id.nav_stuff, R.id.nav_academics, R.id.nav_collab, R.id.nav_profile, R.id.nav_about, R.id.nav_logout},
                new Class<?>[]{StdMyStuffActivity.class, StdAcademicsActivity.class, StdCollabActivity.class, StdProfileActivity.class, AboutActivity.class, LoginActivity.class});
    }

    /**
     * Student screens checked: the dashboard plus the academics and collaboration sections.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void studentScreensWithAPictureThatIsNotAnImage() throws Exception {
        pictureIsNotAnImage("STD001", "learn123",
                new Class<?>[]{StdDashActivity.class, StdAcademicsActivity.class, StdCollabActivity.class},
                new int[]{R.id.nav_academics, R.id.nav_collab});
    }

    /**
     * Parent sweep: 3 screens by 5 items. The parent profile item also targets ProfileEmpActivity.
     */
    @Test
    public void parentDrawers() {
        loginAs("PAR001", "family123");
        sweep(new Class<?>[]{ParentDashActivity.class, ParAcademicsDrawerActivity.class, ParCollabDrawerActivity.class},
                new int[]{R.id.nav_academics, R.id.nav_collab, R.id.nav_profile, R.id.nav_about, R.id.nav_logout},
                new Class<?>[]{ParAcademicsDrawerActivity.class, ParCollabDrawerActivity.class, ProfileEmpActivity.class, AboutActivity.class, LoginActivity.class});
    }

    /**
     * Only the parent dashboard and its academics section are checked here.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void parentScreensWithAPictureThatIsNotAnImage() throws Exception {
        pictureIsNotAnImage("PAR001", "family123",
                new Class<?>[]{ParentDashActivity.class, ParAcademicsDrawerActivity.class},
                new int[]{R.id.nav_academics});
    }

    @Test
    public void adminSectionButtons() {
        loginAs("ADM001", "admin123");
        // Page strings run from "0" in button order, so the ninth button, rooms, expects page "8".
        // Every organization button opens a page.
        buttons(R.id.nav_organize, SchoolOrgTabActivity.class,
                new int[]{R.id.imgbtn_gensett, R.id.imgbtn_branch, R.id.imgbtn_dept, R.id.imgbtn_policy, R.id.imgbtn_announce,
                        R.id.imgbtn_class, R.id.imgbtn_sub, R.id.imgbtn_batch, R.id.imgbtn_rooms},
                new String[]{"0", "1", "2", "3", "4", "5", "6", "7", "8"});
        // Only hostel and HR have pages. The four later buttons are expected to show the
        // work-in-progress toast.
        buttons(R.id.nav_administration, AdminTabActivity.class,
                new int[]{R.id.imgbtn_hostel, R.id.imgbtn_hr, R.id.imgbtn_finance, R.id.imgbtn_inv, R.id.imgbtn_transport, R.id.imgbtn_umanage},
                new String[]{"0", "1", null, null, null, null});
        // The first eight academics buttons open pages 0 to 7. Exam and the later buttons have
        // none.
        buttons(R.id.nav_academics, AcademicsTabActivity.class,
                new int[]{R.id.imgbtn_std, R.id.imgbtn_diary, R.id.imgbtn_timetable, R.id.imgbtn_attnd, R.id.imgbtn_rmrks, R.id.imgbtn_lib,
                        R.id.imgbtn_cal, R.id.imgbtn_qt, R.id.imgbtn_exam, R.id.imgbtn_dscpln, R.id.imgbtn_appreg, R.id.imgbtn_batchsumm, R.id.imgbtn_place},
                new String[]{"0", "1", "2", "3", "4", "5", "6", "7", null, null, null, null, null});
        buttons(R.id.nav_collab, CollabTabActivity.class,
                new int[]{R.id.imgbtn_gallery, R.id.imgbtn_task, R.id.imgbtn_event, R.id.imgbtn_news, R.id.imgbtn_alumni, R.id.imgbtn_docs,
                        R.id.imgbtn_blog, R.id.imgbtn_email, R.id.imgbtn_discuss, R.id.imgbtn_forums, R.id.imgbtn_polls},
                new String[]{"0", "1", "2", "3", null, null, null, null, null, null, null});
    }

    @Test
    public void employeeSectionButtons() {
        loginAs("EMP001", "teach123");
        // Each of the four personal buttons opens the page of the same index in
        // MystuffTabActivity.
        buttons(R.id.nav_stuff, MystuffTabActivity.class,
                new int[]{R.id.imgbtn_myattnd, R.id.imgbtn_myleaves, R.id.imgbtn_mypayroll, R.id.imgbtn_myprofile},
                new String[]{"0", "1", "2", "3"});
        // Diary through Quran tracker open pages 0 to 6. Exam and transport do not.
        buttons(R.id.nav_academics, EmpAcademicsTabActivity.class,
                new int[]{R.id.imgbtn_diary, R.id.imgbtn_timetable, R.id.imgbtn_attnd, R.id.imgbtn_rmrks, R.id.imgbtn_lib, R.id.imgbtn_invent,
                        R.id.imgbtn_qt, R.id.imgbtn_exam, R.id.imgbtn_transport},
                new String[]{"0", "1", "2", "3", "4", "5", "6", null, null});
        buttons(R.id.nav_collab, EmpCollabTabActivity.class,
                new int[]{R.id.imgbtn_docs, R.id.imgbtn_gallery, R.id.imgbtn_task, R.id.imgbtn_blog, R.id.imgbtn_email, R.id.imgbtn_event,
                        R.id.imgbtn_news, R.id.imgbtn_discuss},
                new String[]{"0", "1", "2", "3", "4", "5", "6", null});
    }

    @Test
    public void studentSectionButtons() {
        loginAs("STD001", "learn123");
        // Every button of the student's own section has a page.
        buttons(R.id.nav_stuff, StdMyStuffTabActivity.class,
                new int[]{R.id.imgbtn_feesumm, R.id.imgbtn_schlprofile, R.id.imgbtn_classdiary, R.id.imgbtn_tmtble, R.id.imgbtn_attndsumm},
                new String[]{"0", "1", "2", "3", "4"});
        buttons(R.id.nav_academics, StdAcademicsTabActivity.class,
                new int[]{R.id.imgbtn_schlprofile, R.id.imgbtn_diary, R.id.imgbtn_attndsumm, R.id.imgbtn_tmtbl, R.id.imgbtn_library,
                        R.id.imgbtn_schlpolicy, R.id.imgbtn_ann, R.id.imgbtn_qt, R.id.imgbtn_schlrmrk, R.id.imgbtn_transport, R.id.imgbtn_hostel},
                new String[]{"0", "1", "2", "3", "4", "5", "6", "7", null, null, null});
        // discussions (7) and forms (8) have no page in the tab host
        buttons(R.id.nav_collab, StdCollabTabActivity.class,
                new int[]{R.id.imgbtn_docs, R.id.imgbtn_gall, R.id.imgbtn_task, R.id.imgbtn_blog, R.id.imgbtn_email, R.id.imgbtn_event,
                        R.id.imgbtn_news, R.id.imgbtn_discuss, R.id.imgbtn_forms},
                new String[]{"0", "1", "2", "3", "4", "5", "6", "7", "8"});
    }

    @Test
    public void parentSectionButtons() {
        loginAs("PAR001", "family123");
        // The last parent academics button, exam, has no page. All collaboration buttons below do.
        buttons(R.id.nav_academics, ParAcademicsTabActivity.class,
                new int[]{R.id.imgbtn_diary, R.id.imgbtn_timetable, R.id.imgbtn_attnd, R.id.imgbtn_profile, R.id.imgbtn_qurantracker, R.id.imgbtn_exam},
                new String[]{"0", "1", "2", "3", "4", null});
        buttons(R.id.nav_collab, ParCollabTabActivity.class,
                new int[]{R.id.imgbtn_ptm, R.id.imgbtn_email, R.id.imgbtn_event, R.id.imgbtn_news, R.id.imgbtn_gall},
                new String[]{"0", "1", "2", "3", "4"});
    }
}
