/*
 * Logs in as a student and checks each page of the academics tab host, reached through drawer
 * tiles or dashboard buttons. The static helpers page, on, text, tap and lastPage are shared with
 * other test classes, and the instance versions simply pass this test's driver. Expected values
 * are either fixed fixture text or recomputed from the server's stubbed rows with where, so the
 * assertions follow whatever data the server holds. Report links sent outside the app are fetched
 * and their contents checked. Some tests delete server rows first to produce empty or missing-data
 * pages.
 */
package pk.brivolia.aldermin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static pk.brivolia.aldermin.AcademicsTest.items;

import android.content.Intent;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.format.TextStyle;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Scanner;
import java.util.TreeSet;

import pk.brivolia.aldermin.Activities.StdAcademicsTabActivity;
import pk.brivolia.aldermin.Activities.StdLedgerActivity;
import pk.brivolia.aldermin.Activities.StdProfileActivity;

/**
 * The school profile, remarks report and ledger; the diary; the attendance summary; the timetable;
 * the library; policies and announcements; Quran progress: the student's academics pages.
 */
public class StudentAcademicsTest extends AppTest {

    /** Logs the student in and opens a tile of the academics screen (drawer, then StdAcademicsActivity). */
    void academics(int tile) {
        loginAs("STD001", "learn123");
        // The drawer entry opens a screen of tiles, and the tile's click brings up the tab host
        // checked below.
        app.drawer(R.id.nav_academics);
        app.click(tile);
        assertScreen(StdAcademicsTabActivity.class, app.top());
    }

    /** Logs the student in and presses a button of the dashboard. */
    void dashboard(int button) {
        loginAs("STD001", "learn123");
        // The button is pressed on the dashboard that loginAs leaves on top, without going through
        // the drawer.
        app.click(button);
        assertScreen(StdAcademicsTabActivity.class, app.top());
    }

    /** The view of the tab host's shown page. */
    static View page(AppDriver app) {
        ViewPager pager = app.view(R.id.container);
        // The fragment is taken from the adapter at the pager's current position, and only its
        // view is searched. This matters because ids such as btn_sdate recur on several pages.
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem()).getView();
    }

    static int shownPage(AppDriver app) {
        return ((ViewPager) app.view(R.id.container)).getCurrentItem();
    }

    /** A view of the shown page. */
    @SuppressWarnings("unchecked")
    static <V extends View> V on(AppDriver app, int id) {
        View v = page(app).findViewById(id);
        // A missing id fails here, rather than as a NullPointerException at the caller's cast.
        assertNotNull(v);
        return (V) v;
    }

    static String text(AppDriver app, int id) {
        return ((TextView) on(app, id)).getText().toString();
    }

    static void tap(AppDriver app, int id) {
        // performClick returns true only when a click listener ran, so a button with no handler
        // fails the test. settle follows so the caller's checks see the page after the click.
        assertTrue(on(app, id).performClick());
        app.settle();
    }

    int shownPage() {
        return shownPage(app);
    }

    <V extends View> V on(int id) {
        return on(app, id);
    }

    String text(int id) {
        return text(app, id);
    }

    void tap(int id) {
        tap(app, id);
    }

    /** The page the browser would open for the last external intent (the browser encodes spaces). */
    static String lastPage(AppDriver app) throws Exception {
        // Only the latest captured external intent is read. It must be a view action whose data is
        // the report address.
        Intent i = app.external.get(app.external.size() - 1);
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        // Spaces are replaced with %20 before the URL is opened. The \A delimiter makes Scanner
        // return the whole stream as a single token.
        try (InputStream in = new URL(i.getDataString().replace(" ", "%20")).openStream(); Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            return s.next();
        }
    }

    String lastPage() throws Exception {
        return lastPage(app);
    }

    @Test
    public void schoolProfileShowsTheStudentsRecordAndOpensTheRemarksAndTheLedger() throws Exception {
        dashboard(R.id.btn_profile);
        // The profile button opens the tab host on its first page, index 0.
        assertEquals(0, shownPage());
        assertEquals("Ali Raza", text(R.id.txtvw_name));
        assertEquals("Grade 6", text(R.id.txtvw_class));
        assertEquals("2025-2026", text(R.id.txtvw_batch));
        assertEquals("Kamran Raza", text(R.id.txtvw_fathernm));
        assertEquals("Pakistan", text(R.id.txtvw_country));
        assertEquals("01 August 2023", text(R.id.txtvw_admissdate));
        // A student without an address shows this placeholder instead of an empty field.
        assertEquals("*no address defined", text(R.id.txtvw_addr2));
        assertEquals("Active", text(R.id.txtvw_stat));

        tap(R.id.btn_rmrks);
        // The remarks link carries the student and school ids as query parameters.
        assertTrue(app.external.get(0).getDataString().endsWith("/aldermin/rprt_stdrmrks?student=1&school=1"));
        String remarks = lastPage();
        assertTrue(remarks.contains("Remarks of Ali Raza") && remarks.contains("Polite and helpful in class."));
        // Text that is not this student's remark must be absent, so the report is filtered by
        // student.
        assertFalse(remarks.contains("Reads well"));

        tap(R.id.btn_ledger);
        assertScreen(StdLedgerActivity.class, app.top());
        assertTrue(app.shows("Ali Raza"));
        app.click(R.id.btn_view);
        assertTrue(app.external.get(1).getDataString().contains("/aldermin/rprt_studentledger?student=1&"));
        String ledger = lastPage();
        assertTrue(ledger.contains("Fee ledger of Ali Raza") && ledger.contains("Term examinations") && ledger.contains("Late payment"));
        // The three totals agree with one another: 30500 charged less 15500 paid leaves 15000 due.
        assertTrue(ledger.contains("Charged: 30500") && ledger.contains("Paid: 15500") && ledger.contains("Due: 15000"));

        // the second term only: its due date is after the start date picked
        app.click(R.id.btn_sdate);
        app.pickDate(LocalDate.now().minusDays(60));
        app.click(R.id.btn_view);
        // The start date appears in ISO form, as LocalDate.toString gives it. The to parameter
        // stays empty because no end date was picked.
        assertTrue(app.external.get(2).getDataString().endsWith("&from=" + LocalDate.now().minusDays(60) + "&to=&school=1"));
        String term = lastPage();
        assertFalse(term.contains("Term examinations"));
        assertTrue(term.contains("Science laboratory") && term.contains("Due: 15000"));
    }

    /** The texts of the shown screen's views, by id. */
    List<String> shown(int... ids) {
        List<String> out = new ArrayList<>();
        // Reads from the whole screen through app.view rather than from a pager page, so it suits
        // plain activities such as the profile screen.
        for (int id : ids) out.add(((TextView) app.view(id)).getText().toString());
        return out;
    }

    @Test
    public void profileFromTheDrawerShowsTheStudentsOwnRecordWithItsRemarksAndLedger() throws Exception {
        loginAs("STD001", "learn123");
        app.drawer(R.id.nav_profile);
        assertScreen(StdProfileActivity.class, app.top());
        int[] fields = {R.id.txtvw_name, R.id.txtvw_class, R.id.txtvw_batch, R.id.txtvw_fathernm, R.id.txtvw_mothernm,
                R.id.txtvw_mobile, R.id.txtvw_stdemail, R.id.txtvw_fathermobile, R.id.txtvw_motheremail};
        assertEquals(List.of("Ali Raza", "Grade 6", "2025-2026", "Kamran Raza", "Saima Raza",
                "0305-0000001", "ali.raza@students.aldermin.edu", "0300-7770001", "mother1@mail.com"), shown(fields));
        app.click(R.id.btn_rmrks);
        assertTrue(app.external.get(0).getDataString().endsWith("rprt_stdrmrks?student=1&school=1"));

        // the ledger names the student and shows its own fees
        app.click(R.id.btn_ledger);
        assertScreen(StdLedgerActivity.class, app.top());
        // When a student opens the ledger, the student picker is hidden and the name is shown as
        // text instead.
        assertEquals(View.GONE, app.view(R.id.spnnr_std).getVisibility());
        assertTrue(app.shows("Ali Raza"));
        app.click(R.id.btn_view);
        assertTrue(app.external.get(1).getDataString().contains("rprt_studentledger?student=1&"));
        assertTrue(lastPage().contains("Fee ledger of Ali Raza"));

        // after a logout, the other student's profile shows that student's own record
        logoutAndLogin("STD002", "learn456");
        app.drawer(R.id.nav_profile);
        // Every field changes with the new login, so the profile is loaded for each session and
        // not carried over from the first student.
        assertEquals(List.of("Zara Raza", "Grade 7", "2025-2026", "Kamran Raza", "Saima Raza",
                "0305-0000002", "zara.raza@students.aldermin.edu", "0300-7770002", "mother2@mail.com"), shown(fields));
    }

    @Test
    public void profileOfAUserWithoutAStudentRecordSaysSo() {
        // Removing student row 1 leaves the logged-in account with no student record. The page
        // then toasts and leaves the name empty.
        app.server.table("si_students").remove(app.server.first("si_students", "si_students_id", "1"));
        dashboard(R.id.btn_profile);
        assertEquals("No data found", ShadowToast.getTextOfLatestToast());
        assertEquals("", text(R.id.txtvw_name));
    }

    @Test
    public void diaryOfADayShowsTheClassDiaryAndTheStudentsOwnEntries() {
        academics(R.id.imgbtn_diary);
        // The diary tile opens the tab host on page 1, so each tile chooses its own starting page.
        assertEquals(1, shownPage());
        // items gives each row's texts in order, so the expected list runs subject, topic and
        // homework for each entry in turn.
        List<String> school = items(on(R.id.rclrvw_diary));
        assertEquals(List.of("Mathematics", "Fractions", "Solve exercise 4.2, questions 1 to 10.",
                "English", "Essay", "Write a page on my favourite season."), school);
        assertEquals(View.VISIBLE, on(R.id.lnlt_diary).getVisibility());
        // The class section shows first, and the individual section stays hidden until its button
        // is pressed.
        assertEquals(View.GONE, on(R.id.lnlt_diary_ind).getVisibility());

        tap(R.id.btn_individualdiary);
        assertEquals(View.VISIBLE, on(R.id.lnlt_diary_ind).getVisibility());
        assertEquals(View.GONE, on(R.id.lnlt_diary).getVisibility());
        // another student's entry of the day is not shown
        assertEquals(List.of("Ali Raza (STD001)", "Library book", "Please return the library book by Friday."), items(on(R.id.rclrvw_diary_ind)));

        tap(R.id.btn_sdate);
        // Picking a date reloads the diary for that day: yesterday's individual list holds the
        // signed test note.
        app.pickDate(LocalDate.now().minusDays(1));
        assertTrue(items(on(R.id.rclrvw_diary_ind)).containsAll(List.of("Test signed", "Please sign the mathematics test and send it back.")));
        tap(R.id.btn_schldiary);
        assertEquals(List.of("Science", "Plants", "Learn the parts of a flower for a short quiz."), items(on(R.id.rclrvw_diary)));

        // a day without entries
        tap(R.id.btn_sdate);
        // Five days back has no entries, so the list is hidden and both sections show their error
        // text.
        app.pickDate(LocalDate.now().minusDays(5));
        assertEquals(View.GONE, on(R.id.rclrvw_diary).getVisibility());
        assertEquals(View.VISIBLE, on(R.id.txtvw_error).getVisibility());
        assertEquals(View.VISIBLE, on(R.id.txtvw_error_ind).getVisibility());
    }

    @Test
    public void attendanceSummaryOfTheDatesPicked() {
        dashboard(R.id.btn_attnd);
        assertEquals(2, shownPage());
        assertEquals("Ali Raza", text(R.id.txtvw_stdname));
        // nothing is asked before both dates are picked
        tap(R.id.btn_sdate);
        app.pickDate(LocalDate.now().minusDays(10));
        // With only the start date picked, no summary call is logged and the total still reads 0.
        assertFalse(app.server.calls.contains("slct_stdattnd_summ"));
        assertEquals("0", text(R.id.txtvw_total));

        tap(R.id.btn_edate);
        app.pickDate(LocalDate.now());
        int total = 0, present = 0;
        // The expected counts are recomputed from student 1's daily rows, skipping rows dated
        // before the start. ISO date strings compare in date order, so compareTo works as a date
        // test.
        for (JSONObject a : app.server.where("si_attend_daily", "si_attend_daily_stdid", "1")) {
            if (a.optString("si_attend_daily_date").compareTo(LocalDate.now().minusDays(10).toString()) < 0) continue;
            total++;
            if (a.optString("si_attend_daily_stat").equals("P")) present++;
        }
        // At least seven days must fall inside the range, so the checks below cannot pass on an
        // empty set.
        assertTrue(total >= 7);
        assertEquals(String.valueOf(total), text(R.id.txtvw_total));
        assertEquals(String.valueOf(present), text(R.id.txtvw_pres));
        assertEquals(String.valueOf(total - present), text(R.id.txtvw_abs));
        // The percentage is rounded to a whole number: for example, 7 present of 9 gives 77.8,
        // which shows as 78%.
        assertEquals(Math.round(present * 100f / total) + "%", text(R.id.txtvw_perc));

        // a range before the first day taken
        tap(R.id.btn_edate);
        // The end date is moved first, then the start, so the whole range lies before the first
        // recorded day. The page then shows 0 and 0% rather than failing on a zero total.
        app.pickDate(LocalDate.now().minusDays(20));
        tap(R.id.btn_sdate);
        app.pickDate(LocalDate.now().minusDays(30));
        assertEquals("0", text(R.id.txtvw_total));
        assertEquals("0%", text(R.id.txtvw_perc));
    }

    @Test
    public void timetableShowsThePeriodsOfEachWeekday() {
        dashboard(R.id.btn_timetable);
        assertEquals(3, shownPage());
        Spinner timetables = on(R.id.spnnr_tmtbl);
        assertEquals(3, timetables.getCount());
        // Three timetables are offered. The first is labelled with its name plus its start and end
        // dates in ISO form.
        assertEquals("Autumn Term (" + LocalDate.now().minusDays(60) + " - " + LocalDate.now().plusDays(30) + ")", timetables.getItemAtPosition(0));

        // one group a weekday of the timetable's periods, Monday first
        ExpandableListView week = on(R.id.expndbllst_tmtbl);
        // The expected groups are the distinct weekday ids of timetable 1's slots. A TreeSet sorts
        // them, and DayOfWeek.of maps 1 to Monday, so the list runs from Monday.
        TreeSet<Integer> weekdays = new TreeSet<>();
        for (JSONObject slot : app.server.where("si_timetable_slots", "si_timetable_slots_tmtblid", "1")) {
            weekdays.add(Integer.parseInt(slot.optString("si_timetable_slots_weekdayid")));
        }
        List<String> expected = new ArrayList<>();
        for (int d : weekdays) expected.add(DayOfWeek.of(d).getDisplayName(TextStyle.FULL, Locale.ENGLISH) + "'s slot");
        List<String> days = new ArrayList<>();
        for (int g = 0; g < week.getExpandableListAdapter().getGroupCount(); g++) {
            // Each group header is built through the adapter with no recycled view, and its title
            // is read from the header's text view.
            days.add(((TextView) week.getExpandableListAdapter().getGroupView(g, false, null, week).findViewById(R.id.textView54)).getText().toString());
        }
        assertEquals(expected, days);
        assertTrue(days.containsAll(List.of("Tuesday's slot", "Wednesday's slot", "Thursday's slot", "Friday's slot")));
        // a day's periods in the order of their times
        int wednesday = days.indexOf("Wednesday's slot");
        List<String> times = new ArrayList<>();
        List<String> science = null;
        for (int c = 0; c < week.getExpandableListAdapter().getChildrenCount(wednesday); c++) {
            View period = week.getExpandableListAdapter().getChildView(wednesday, c, false, null, week);
            times.add(((TextView) period.findViewById(R.id.txtvw_time)).getText().toString());
            if (((TextView) period.findViewById(R.id.txtvw_subject)).getText().toString().equals("Science")) {
                science = new ArrayList<>();
                // texts collects the period row's texts in layout order into the list.
                AcademicsTest.texts(period, science);
            }
        }
        // Zero-padded times such as 08:10 sort correctly as strings, so a sorted copy must equal
        // the shown order.
        assertEquals(times.stream().sorted().toList(), times);
        // The science period's texts follow the layout: period, time, subject, the two teachers,
        // then building and room.
        assertEquals(List.of("Period 2", "08:10 - 08:50", "Science", "Bilal Ahmed", "Hina Javed", "Science Block", "Physics Lab, Ground Floor"), science);

        // Selecting the third timetable reloads the list with three weekday groups.
        timetables.setSelection(2);
        app.settle();
        week = on(R.id.expndbllst_tmtbl);
        assertEquals(3, week.getExpandableListAdapter().getGroupCount());
        // getGroup returns the plain day name, not the header text with its suffix.
        assertEquals("Monday", week.getExpandableListAdapter().getGroup(0));
        View maths = week.getExpandableListAdapter().getChildView(0, 0, false, null, week);
        assertEquals("Mathematics", ((TextView) maths.findViewById(R.id.txtvw_subject)).getText().toString());
        assertEquals("Room 101, Ground Floor", ((TextView) maths.findViewById(R.id.txtvw_room)).getText().toString());
    }

    @Test
    public void aSchoolWithoutTimetablesSaysSo() {
        // Every timetable of school 1 is removed before login, so the spinner holds only the
        // placeholder entry.
        for (JSONObject tt : app.server.where("si_timetable", "si_timetable_schlid", "1")) app.server.table("si_timetable").remove(tt);
        dashboard(R.id.btn_timetable);
        Spinner timetables = on(R.id.spnnr_tmtbl);
        assertEquals(1, timetables.getCount());
        assertEquals("No Timetable Found", timetables.getItemAtPosition(0));
    }

    @Test
    public void libraryListsAndSearchesTheBooks() {
        academics(R.id.imgbtn_library);
        assertEquals(4, shownPage());
        assertEquals("10 book(s)", text(R.id.txtvw_counter));
        // The counter text and the adapter's item count must agree on ten books.
        assertEquals(10, ((RecyclerView) on(R.id.rclrvw_libbooks)).getAdapter().getItemCount());

        // Typing alone filters the list, with no search button pressed; five of the ten books
        // match.
        app.type(R.id.edtxt_search, "novel");
        assertEquals("5 book(s)", text(R.id.txtvw_counter));
        // The clear button is visible while there is search text. Pressing it restores all ten
        // books.
        assertEquals(View.VISIBLE, on(R.id.imgbtn_clearsearch).getVisibility());
        tap(R.id.imgbtn_clearsearch);
        assertEquals("10 book(s)", text(R.id.txtvw_counter));
    }

    @Test
    public void policiesOfEachTypeWithoutEditing() {
        academics(R.id.imgbtn_schlpolicy);
        assertEquals(5, shownPage());
        Spinner types = on(R.id.spinner);
        // the inactive type is not offered
        assertEquals(2, types.getCount());
        assertEquals("Academic Policies", types.getItemAtPosition(0));
        RecyclerView policies = on(R.id.rclrvw_policy);
        List<String> academic = items(policies);
        assertTrue(academic.containsAll(List.of("Homework Policy", "Examination Policy", "Late Submission")));
        // A student sees policies without the edit and delete buttons; only the first row is
        // checked.
        View first = policies.findViewHolderForAdapterPosition(0).itemView;
        assertEquals(View.GONE, first.findViewById(R.id.imgbtn_edit).getVisibility());
        assertEquals(View.GONE, first.findViewById(R.id.imgbtn_dlt).getVisibility());

        // The second type lists conduct policies only, with no academic policy mixed in.
        types.setSelection(1);
        app.settle();
        List<String> conduct = items(on(R.id.rclrvw_policy));
        assertTrue(conduct.containsAll(List.of("Uniform Policy", "Mobile Phones")));
        assertFalse(conduct.contains("Homework Policy"));
    }

    @Test
    public void announcementsBetweenTheDatesPicked() {
        dashboard(R.id.btn_ann);
        assertEquals(6, shownPage());
        tap(R.id.btn_sdate);
        app.pickDate(LocalDate.now().minusDays(30));
        // As on the attendance page, nothing is fetched until both dates are picked.
        assertFalse(app.server.calls.contains("slct_ann_bydates"));
        tap(R.id.btn_edate);
        app.pickDate(LocalDate.now().plusDays(30));
        List<String> shown = items(on(R.id.rclrvw_ann));
        List<String> expected = new ArrayList<>();
        // Every announcement of school 1 is expected within the sixty-day window around today.
        // getString throws a checked JSONException inside the loop, so it is rethrown as an
        // AssertionError.
        for (JSONObject a : app.server.where("si_announcements", "si_announcements_schlid", "1")) {
            try {
                expected.add(a.getString("si_announcements_title"));
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }
        assertFalse(expected.isEmpty());
        assertTrue(shown.containsAll(expected));
        // Rows are numbered, and the first carries #1.
        assertTrue(shown.contains("#1"));
    }

    @Test
    public void quranProgressOfTheStudent() {
        academics(R.id.imgbtn_qt);
        assertEquals(7, shownPage());
        // hifz: Al-Fatihah 14 of 21 points, Al-Ikhlas 12 of 12; one aaya not memorized, one weak
        assertEquals("78.8%", text(R.id.txtvw_ongoingprogress));
        assertEquals("2", text(R.id.txtvw_numsurah));
        assertEquals("1", text(R.id.txtvw_numayaanotmem));
        assertEquals("1", text(R.id.txtvw_numaayaweak));
        // revision: An-Nas and Al-Ikhlas, five aayas revised and five not
        assertEquals("2", text(R.id.txtvw_numsurah_rev));
        assertEquals("5", text(R.id.txtvw_numrevised));
        assertEquals("5", text(R.id.txtvw_notrevised));
        RecyclerView glance = on(R.id.rclrvw_qtprogglance);
        // The glance list has one row per surah in the server's table, including surahs with no
        // progress at all.
        assertEquals(app.server.table("quransurah").size(), glance.getAdapter().getItemCount());
        List<String> surahs = items(glance);
        // In the row texts each surah name is followed by its percentage, so the entry after the
        // name is read. Al-Fatihah's 14 of 21 points rounds to 67%.
        assertEquals("67%", surahs.get(surahs.indexOf("الفاتحة") + 1));
        assertEquals("100%", surahs.get(surahs.indexOf("الإخلاص") + 1));
        assertEquals("0%", surahs.get(surahs.indexOf("الناس") + 1));
    }
}
