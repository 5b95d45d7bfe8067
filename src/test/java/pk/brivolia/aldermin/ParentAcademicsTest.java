/*
 * Drives the parent's academics screens through the app driver inherited from AppTest and checks
 * what they show against the driver's seeded server rows. Each test logs in as the parent and
 * reaches a tab screen, either straight from a dashboard button or through the academics drawer
 * section, then reads views off whichever fragment page is showing. The helpers find a view inside
 * a named fragment of the top activity. They click or pick and then let the driver settle, so
 * loads started by the action finish before anything is asserted. They also flatten spinners and
 * tables into lists of strings. Some tests change server rows before logging in, to reach empty or
 * unusual cases.
 */
package pk.brivolia.aldermin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static pk.brivolia.aldermin.AcademicsTest.items;
import static pk.brivolia.aldermin.AcademicsTest.lastPage;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.List;

import pk.brivolia.aldermin.Activities.ParAcademicsDrawerActivity;
import pk.brivolia.aldermin.Activities.ParAcademicsTabActivity;
import pk.brivolia.aldermin.Activities.StdLedgerActivity;
import pk.brivolia.aldermin.Activities.StdProfileActivity;
import pk.brivolia.aldermin.Fragments.ParAttndFragment;
import pk.brivolia.aldermin.Fragments.ParDiaryFragment;
import pk.brivolia.aldermin.Fragments.ParQTFragment;
import pk.brivolia.aldermin.Fragments.ParStdProfileFragment;
import pk.brivolia.aldermin.Fragments.ParTimetableFragment;

/** A parent's view of a child's diary, timetable, attendance, profile, Quran progress and fee ledger. */
public class ParentAcademicsTest extends AppTest {

    <V extends View> V on(Class<? extends Fragment> page, int id) {
        // Binds the static lookup below to this test's own driver; ParentCollabTest calls the
        // static form with its driver.
        return on(app, page, id);
    }

    /** A view of one page of the tab host on top. */
    @SuppressWarnings("unchecked")
    static <V extends View> V on(AppDriver app, Class<? extends Fragment> page, int id) {
        // Walks every fragment of the top activity's support fragment manager and stops at the
        // first instance of the page class. The top screen must be a FragmentActivity, or the cast
        // throws ClassCastException.
        for (Fragment f : ((FragmentActivity) app.top()).getSupportFragmentManager().getFragments()) {
            // The unchecked cast to V only fails at the caller's assignment. An id that is absent
            // from the page gives null, because findViewById returns null for it.
            if (page.isInstance(f)) return (V) f.getView().findViewById(id);
        }
        // Naming both the page and the top screen shows which screen was actually open when the
        // lookup failed.
        throw new AssertionError("no page " + page.getSimpleName() + " on " + app.top().getClass().getSimpleName());
    }

    void click(View v) {
        // performClick returns true only when a click listener ran, so the assertion catches a
        // view with no handler. The settle afterwards lets the work started by the click finish.
        assertTrue(v.performClick());
        app.settle();
    }

    void pick(Spinner s, int position) {
        // Settling after setSelection lets the selection listener and any reload it starts run
        // before the caller asserts.
        s.setSelection(position);
        app.settle();
    }

    static List<String> choices(Spinner s) {
        List<String> out = new ArrayList<>();
        // Reads the adapter item by item through toString, so placeholder entries such as "No
        // Student Found" appear exactly as the spinner offers them.
        for (int i = 0; i < s.getAdapter().getCount(); i++) out.add(s.getAdapter().getItem(i).toString());
        return out;
    }

    /** The texts of the rows of a table. */
    static List<String> rows(TableLayout t) {
        List<String> out = new ArrayList<>();
        // Delegates to AcademicsTest.texts. The tests read the result as alternating header and
        // value texts, or as table cells.
        AcademicsTest.texts(t, out);
        return out;
    }

    /** Logs the parent in and opens a button of the academics section screen. */
    void academics(int button) {
        // Logs in with the parent test account, which has two children in the seeded data.
        loginAs("PAR001", "family123");
        // Reaches the tab screen through the academics drawer section rather than the dashboard,
        // so the drawer screen is asserted first.
        app.drawer(R.id.nav_academics);
        assertScreen(ParAcademicsDrawerActivity.class, app.top());
        app.click(button);
        assertScreen(ParAcademicsTabActivity.class, app.top());
    }

    @Test
    public void diaryOfAChildOnADay() {
        loginAs("PAR001", "family123");
        // The diary test opens the tab screen straight from the dashboard button, without going
        // through the drawer.
        app.click(R.id.btn_diary);
        assertScreen(ParAcademicsTabActivity.class, app.top());
        Spinner children = on(ParDiaryFragment.class, R.id.spnnr_std);
        // Spinner index 1 is the second child; the later pick(children, 1) relies on this order.
        assertEquals(List.of("Ali Raza", "Zara Raza"), choices(children));
        // Today's school diary for the first child lists two entries, three texts each.
        assertEquals(List.of("Mathematics", "Fractions", "Solve exercise 4.2, questions 1 to 10.", "English", "Essay", "Write a page on my favourite season."),
                items(on(ParDiaryFragment.class, R.id.rclrvw_diary)));
        click(on(ParDiaryFragment.class, R.id.btn_individualdiary));
        // Switching to the individual diary hides the school diary's layout.
        assertEquals(View.GONE, on(ParDiaryFragment.class, R.id.lnlt_diary).getVisibility());
        assertEquals(List.of("Ali Raza (STD001)", "Library book", "Please return the library book by Friday."),
                items(on(ParDiaryFragment.class, R.id.rclrvw_diary_ind)));

        // Picking the second child reloads the individual diary with that child's entry.
        pick(children, 1);
        assertEquals(List.of("Zara Raza (STD002)", "Sports kit", "Bring the sports kit tomorrow."), items(on(ParDiaryFragment.class, R.id.rclrvw_diary_ind)));
        click(on(ParDiaryFragment.class, R.id.btn_schldiary));
        // Back on the school diary, the entries differ from the first child's, so the school diary
        // follows the selected child as well.
        assertEquals(List.of("Mathematics", "Algebra", "Revise linear equations, exercise 2.1.", "English", "Grammar", "Learn the list of irregular verbs."),
                items(on(ParDiaryFragment.class, R.id.rclrvw_diary)));

        // a day without a diary
        click(on(ParDiaryFragment.class, R.id.btn_sdate));
        // Tomorrow has no diary rows, so the school list is hidden and both error texts are shown.
        app.pickDate(LocalDate.now().plusDays(1));
        assertEquals(View.GONE, on(ParDiaryFragment.class, R.id.rclrvw_diary).getVisibility());
        assertEquals(View.VISIBLE, on(ParDiaryFragment.class, R.id.txtvw_error).getVisibility());
        assertEquals(View.VISIBLE, on(ParDiaryFragment.class, R.id.txtvw_error_ind).getVisibility());
    }

    @Test
    public void attendanceSummaryOfAChildBetweenTwoDates() {
        loginAs("PAR001", "family123");
        app.click(R.id.btn_attnd);
        assertScreen(ParAcademicsTabActivity.class, app.top());
        // no figures before both dates are picked
        assertEquals(View.VISIBLE, on(ParAttndFragment.class, R.id.txtvw_error).getVisibility());
        // Before dates are chosen the table is INVISIBLE, not GONE, and the error text is shown
        // instead.
        assertEquals(View.INVISIBLE, on(ParAttndFragment.class, R.id.tbllt_container).getVisibility());

        click(on(ParAttndFragment.class, R.id.btn_sdate));
        // The range from four days ago to today, both ends counted, is five days, matching "Total
        // days 5" for the first child.
        app.pickDate(LocalDate.now().minusDays(4));
        click(on(ParAttndFragment.class, R.id.btn_edate));
        app.pickDate(LocalDate.now());
        assertEquals(View.VISIBLE, on(ParAttndFragment.class, R.id.tbllt_container).getVisibility());
        assertEquals(List.of("Total days", "5", "Present", "5", "Absent", "0", "Attendance", "100%"), rows(on(ParAttndFragment.class, R.id.tbllt_container)));

        // With the same dates, the second child's 4 present days of 5 give 4 / 5 = 80%.
        pick(on(ParAttndFragment.class, R.id.spnnr_std), 1);
        assertEquals(List.of("Total days", "5", "Present", "4", "Absent", "1", "Attendance", "80%"), rows(on(ParAttndFragment.class, R.id.tbllt_container)));
        // The error text is gone once figures are shown.
        assertEquals(View.GONE, on(ParAttndFragment.class, R.id.txtvw_error).getVisibility());
    }

    @Test
    public void timetableOfAChildOnADay() {
        loginAs("PAR001", "family123");
        app.click(R.id.btn_timetable);
        assertScreen(ParAcademicsTabActivity.class, app.top());
        Spinner children = on(ParTimetableFragment.class, R.id.spnnr_std);
        assertEquals(List.of("Ali Raza", "Zara Raza"), choices(children));
        // nothing to show before a date is picked
        assertEquals(View.VISIBLE, on(ParTimetableFragment.class, R.id.txtvw_error).getVisibility());

        // TemporalAdjusters.next always moves 1 to 7 days ahead and never returns today. If today
        // is a Thursday, the date picked is a week later.
        LocalDate thursday = LocalDate.now().with(TemporalAdjusters.next(DayOfWeek.THURSDAY));
        click(on(ParTimetableFragment.class, R.id.btn_sdate));
        app.pickDate(thursday);
        TableLayout table = on(ParTimetableFragment.class, R.id.tbllt_container);
        assertEquals(View.VISIBLE, table.getVisibility());
        List<String> ali = rows(table);
        // The first four texts are the header row; the periods follow as rows of four.
        assertEquals(List.of("Subject", "Class", "Time", "Room"), ali.subList(0, 4));
        // Only some cells are checked with containsAll, so the order of this child's periods is
        // not fixed by the test; "~" fills the subject cell of a break.
        assertTrue(ali.containsAll(List.of("Science", "Grade 6 A", "08:10\nto\n08:50", "Science Block - Physics Lab",
                "~", "08:50\nto\n09:10", "Main Block - Room 101")));
        // Periods of the other child's class must not leak into this child's table.
        assertFalse(ali.contains("Grade 7 A"));
        // The date button's label begins with the day of the month followed by a space.
        assertTrue(((TextView) on(ParTimetableFragment.class, R.id.btn_sdate)).getText().toString().startsWith(thursday.getDayOfMonth() + " "));

        // Picking the second child reloads the table for the same date, and here the full row
        // order is checked.
        pick(children, 1);
        assertEquals(List.of("Subject", "Class", "Time", "Room",
                "Mathematics", "Grade 7 A", "07:30\nto\n08:10", "Main Block - Room 102",
                "~", "Grade 7 A", "08:50\nto\n09:10", "Main Block - Room 102",
                "English", "Grade 7 A", "09:10\nto\n09:50", "Main Block - Room 102"), rows(table));

        // a Sunday has no periods
        click(on(ParTimetableFragment.class, R.id.btn_sdate));
        // Three days after a Thursday is a Sunday.
        app.pickDate(thursday.plusDays(3));
        // A day with no periods hides the table as GONE, unlike the INVISIBLE state shown before
        // any date is picked on the attendance page.
        assertEquals(View.GONE, table.getVisibility());
        assertEquals(View.VISIBLE, on(ParTimetableFragment.class, R.id.txtvw_error).getVisibility());
    }

    @Test
    public void profileOfAChildWithItsRemarksReportAndLedger() throws Exception {
        // The profile page is reached through the drawer section.
        academics(R.id.imgbtn_profile);
        Spinner children = on(ParStdProfileFragment.class, R.id.spnnr_std);
        assertEquals(List.of("Ali Raza", "Zara Raza"), choices(children));
        pick(children, 1);
        // The view button opens the profile screen for whichever child is selected in the spinner.
        click(on(ParStdProfileFragment.class, R.id.btn_view));
        assertScreen(StdProfileActivity.class, app.top());
        assertTrue(app.shows("Zara Raza"));
        assertTrue(app.shows("Grade 7"));
        assertTrue(app.shows("zara.raza@students.aldermin.edu"));

        app.click(R.id.btn_rmrks);
        // app.external records outside intents in launch order, so index 0 is the remarks link.
        // Its query names the second child and the school.
        assertTrue(app.external.get(0).getDataString().contains("student=2&school=1"));
        // lastPage is AcademicsTest's reader of the page behind the last link.
        assertTrue(lastPage(app).contains("Remarks of Zara Raza"));

        // The ledger screen is opened from the profile, keeping the chosen child.
        app.click(R.id.btn_ledger);
        assertScreen(StdLedgerActivity.class, app.top());
        assertTrue(app.shows("Zara Raza"));
        app.click(R.id.btn_view);
        // The second outside launch, at index 1, is the ledger link, again for the second child.
        assertTrue(app.external.get(1).getDataString().contains("student=2&"));
        assertTrue(lastPage(app).contains("Fee ledger of Zara Raza"));
    }

    @Test
    public void dashboardChildCardOpensTheProfileWithTheChildsRemarks() throws Exception {
        loginAs("PAR001", "family123");
        // The dashboard shows one card per child; the card at index 0 is the first child.
        LinearLayout kids = app.view(R.id.lnlt_stds);
        click(kids.getChildAt(0));
        assertScreen(StdProfileActivity.class, app.top());
        assertTrue(app.shows("Ali Raza"));
        app.click(R.id.btn_rmrks);
        // The remarks link opened from the card carries the first child's id, 1.
        assertTrue(app.external.get(0).getDataString().contains("student=1&school=1"));
        assertTrue(lastPage(app).contains("Remarks of Ali Raza"));
    }

    @Test
    public void quranProgressOfEachChild() {
        // Every label read through text() below comes from the Quran tracker page.
        academics(R.id.imgbtn_qurantracker);
        Spinner children = on(ParQTFragment.class, R.id.spnnr_std);
        assertEquals(List.of("Ali Raza", "Zara Raza"), choices(children));
        assertEquals("Ali Raza", text(R.id.txtvw_name));
        assertEquals("STD001", text(R.id.txtvw_officialid));
        assertEquals("Grade 6 (2025-2026)", text(R.id.txtvw_classbatch));
        assertEquals("31.0%", text(R.id.txtvw_progress));
        assertEquals("78.8%", text(R.id.txtvw_ongoingprogress));
        assertEquals("2", text(R.id.txtvw_numsurah));
        assertEquals("1", text(R.id.txtvw_numayaanotmem));
        assertEquals("1", text(R.id.txtvw_numaayaweak));
        assertEquals("2", text(R.id.txtvw_numsurah_rev));
        assertEquals("5", text(R.id.txtvw_numrevised));
        assertEquals("5", text(R.id.txtvw_notrevised));
        List<String> glance = items(on(ParQTFragment.class, R.id.rclrvw_qtprogglance));
        // The glance list flattens to 12 texts, two per surah for six surahs, with each percentage
        // at an odd index.
        assertEquals(12, glance.size());
        assertEquals(List.of("67%", "0%", "0%", "100%", "0%", "0%"),
                List.of(glance.get(1), glance.get(3), glance.get(5), glance.get(7), glance.get(9), glance.get(11)));

        // Picking the second child refills every label; only some of them are checked again.
        pick(children, 1);
        assertEquals("Zara Raza", text(R.id.txtvw_name));
        assertEquals("Grade 7 (2025-2026)", text(R.id.txtvw_classbatch));
        assertEquals("5.9%", text(R.id.txtvw_progress));
        assertEquals("55.6%", text(R.id.txtvw_ongoingprogress));
        assertEquals("1", text(R.id.txtvw_numsurah));
        assertEquals("0", text(R.id.txtvw_numaayaweak));
        assertEquals("7", text(R.id.txtvw_notrevised));
        glance = items(on(ParQTFragment.class, R.id.rclrvw_qtprogglance));
        // Index 5 holds the third surah's percentage, and index 7 the fourth's.
        assertEquals("56%", glance.get(5));
        assertEquals("0%", glance.get(7));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void quranProgressOfAChildWhosePictureIsNotAnImage() throws Exception {
        // Gives the first student a picture file that is not an image. NATIVE graphics mode makes
        // Robolectric decode bitmaps for real, and the page must still fill its labels.
        app.server.first("si_students", "si_students_id", "1").put("si_students_stdpic", "document.txt");
        academics(R.id.imgbtn_qurantracker);
        assertEquals("Ali Raza", text(R.id.txtvw_name));
        assertEquals("31.0%", text(R.id.txtvw_progress));
    }

    @Test
    public void familyWithoutChildrenHasNoProfileToView() {
        // Deleting every student of family 1 leaves the parent with no children before login.
        app.server.delete("si_students", "si_students_familyid", "1");
        academics(R.id.imgbtn_profile);
        // With no children the spinner holds only the placeholder entry.
        assertEquals(List.of("No Student Found"), choices(on(ParStdProfileFragment.class, R.id.spnnr_std)));
        // The view button is disabled, so no profile can be opened for the placeholder.
        assertFalse(on(ParStdProfileFragment.class, R.id.btn_view).isEnabled());
    }

    @Test
    public void feeLedgerFromTheDashboardForAChildPicked() throws Exception {
        loginAs("PAR001", "family123");
        app.click(R.id.btn_fee);
        assertScreen(StdLedgerActivity.class, app.top());
        // On the ledger screen opened from the dashboard, the child spinner is shown. Its entries
        // are first names only, unlike the full names on the tab pages.
        Spinner children = app.view(R.id.spnnr_std);
        assertEquals(View.VISIBLE, children.getVisibility());
        assertEquals(List.of("Ali", "Zara"), choices(children));
        // app.pick is the driver's own picker, used because this spinner sits on an activity, not
        // on a tab page.
        app.pick(R.id.spnnr_std, 1);
        app.click(R.id.btn_view);
        assertTrue(app.external.get(0).getDataString().contains("student=2&"));
        assertTrue(lastPage(app).contains("Fee ledger of Zara Raza"));
    }

    @Test
    public void feeLedgerFromTheDashboardCarriesThePickedChildsClassAndSchool() throws Exception {
        loginAs("PAR001", "family123");
        app.click(R.id.btn_fee);
        app.pick(R.id.spnnr_std, 1);
        app.click(R.id.btn_view);
        // Zara Raza: batch 2, class 2, school 1
        String url = app.external.get(0).getDataString();
        // The query gives student, batch and class in this order; the school id comes last in the
        // URL.
        assertTrue(url, url.contains("student=2&batch=2&class=2&"));
        assertTrue(url, url.endsWith("school=1"));
    }

    String text(int id) {
        // Reads only from the Quran tracker page, so it suits the Quran progress tests alone.
        return ((TextView) on(ParQTFragment.class, id)).getText().toString();
    }
}
