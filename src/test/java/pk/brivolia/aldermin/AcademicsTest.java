/*
 * Drives the admin's academics screens end to end through the app driver and checks both what the
 * screens show and what rows app.server ends up holding. The static helpers items, texts and
 * lastPage read list text and the page behind the last external view intent, and the two diary
 * test classes reuse them. Each test logs in as ADM001, walks to a screen through the drawer or a
 * dashboard button, then asserts on spinner picks, list items, toasts and server rows. Several
 * tests change server rows mid-flow, or fire a batch selection just before submit, to check that a
 * failed or racing submit leaves the screen and the tables unchanged.
 */
package pk.brivolia.aldermin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.design.widget.TextInputLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import pk.brivolia.aldermin.Activities.AcademicsTabActivity;
import pk.brivolia.aldermin.Activities.AttndReportActivity;
import pk.brivolia.aldermin.Activities.ClsTimingActivity;
import pk.brivolia.aldermin.Activities.RmrkClassActivity;
import pk.brivolia.aldermin.Activities.RmrksStdActivity;
import pk.brivolia.aldermin.Activities.StdDetActivity;
import pk.brivolia.aldermin.Activities.StdProfileActivity;
import pk.brivolia.aldermin.Activities.TakeAttndActivity;

/** The students, class timings, attendance and remarks of the admin's academics. */
public class AcademicsTest extends AppTest {

    /** Logs the admin in and opens a tile of the academics screen (drawer, then AcademicsActivity). */
    void academics(int tile) {
        // The final assert fails unless the tile leads to AcademicsTabActivity, so this helper
        // suits only the tiles of the academics entry.
        loginAs("ADM001", "admin123");
        app.drawer(R.id.nav_academics);
        app.click(tile);
        assertScreen(AcademicsTabActivity.class, app.top());
    }

    /** The texts of all items of a list, laid out at full length. */
    static List<String> items(RecyclerView rv) {
        // Exact specs of 1000 by 20000 pixels let the RecyclerView lay out as many rows as fit in
        // 20000 pixels, not just a screenful. Only laid-out children are read, and
        // findViewHolderForAdapterPosition in the tests returns a holder only for rows this layout
        // created.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1000, 20000);
        List<String> out = new ArrayList<>();
        // Texts are collected depth first in child order, so each row's fields keep their
        // on-screen order, which the exact sublist check for Zara's row relies on.
        for (int i = 0; i < rv.getChildCount(); i++) texts(rv.getChildAt(i), out);
        return out;
    }

    /**
     * Invisible or gone views are skipped together with their whole subtree, and a TextView with
     * empty text adds nothing. Buttons and EditTexts are TextViews too, so their non-empty labels
     * and typed text are included, as with the Edit and Delete labels of a diary row.
     */
    static void texts(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
    }


    /** The page the browser would open for the last external intent. */
    static String lastPage(AppDriver app) throws Exception {
        // Only the most recent recorded intent is read, and an empty app.external makes get(-1)
        // throw.
        Intent i = app.external.get(app.external.size() - 1);
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        // The \A delimiter matches only at the start of input, so next() returns the whole stream
        // as one token, and an empty page makes next() throw NoSuchElementException.
        // Try-with-resources closes both the scanner and the stream.
        try (InputStream in = new URL(i.getDataString()).openStream(); Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            return s.next();
        }
    }

    @Test
    public void studentDirectoryOpensAProfileWithItsRemarksReport() throws Exception {
        academics(R.id.imgbtn_std);
        app.click(R.id.imgbtn_stddet);
        assertScreen(StdDetActivity.class, app.top());
        // Before any pick the first batch is shown, and Zara appears only in the batch at spinner
        // index 1.
        List<String> grade6 = items(app.view(R.id.rclrvw_stds));
        assertTrue(grade6.contains("Ali") && grade6.contains("Ahmed") && grade6.contains("Fatima"));
        assertFalse(grade6.contains("Zara"));

        app.pick(R.id.spnnr_batch, 1);
        RecyclerView rv = app.view(R.id.rclrvw_stds);
        List<String> grade7 = items(rv);
        // The first eight strings are Zara's row: serial number, name, then label and value pairs
        // for father's name, roll number and admission number.
        assertEquals(List.of("#1", "Zara", "Father's Name: ", "Kamran Raza", "Roll no: ", "1", "Admission no: ", "ADM-1002"), grade7.subList(0, 8));
        assertTrue(grade7.contains("Usman") && !grade7.contains("Ali"));
        // Position 0 is Zara's row, and its holder exists only because items above laid the list
        // out.
        rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.imgbtn_view).performClick();
        app.settle();
        assertScreen(StdProfileActivity.class, app.top());
        assertTrue(app.shows("Zara Raza"));
        assertTrue(app.shows("Grade 7 A"));
        assertTrue(app.shows("zara.raza@students.aldermin.edu"));

        app.click(R.id.btn_rmrks);
        // get(0) is the test's first external intent, and student=2 is Zara's id, carried in the
        // report URL together with the school.
        assertTrue(app.external.get(0).getDataString().contains("student=2&school=1"));
        assertTrue(lastPage(app).contains("Asks good questions in the lab."));
    }

    @Test
    public void classTimingsOfEachTimingSet() {
        loginAs("ADM001", "admin123");
        // Here the tab screen is reached through the dashboard's timetable button, not the drawer,
        // so the academics helper is not used.
        app.click(R.id.btn_timetable);
        assertScreen(AcademicsTabActivity.class, app.top());
        app.click(R.id.imgbtn_clstimng);
        assertScreen(ClsTimingActivity.class, app.top());
        List<String> summer = items(app.view(R.id.rclrvw_timings));
        assertTrue(summer.containsAll(List.of("Period 1", "07:30", "08:10", "Break", "Period 3")));

        // Index 1 is the second timing set, whose first period starts at 08:30. The missing 07:30
        // shows the list was rebuilt rather than appended to.
        app.pick(R.id.spnnr_fltr, 1);
        List<String> winter = items(app.view(R.id.rclrvw_timings));
        assertTrue(winter.containsAll(List.of("Period 1", "08:30", "09:15")));
        assertFalse(winter.contains("07:30"));
    }

    @Test
    public void takingAttendanceSavesEachStudentAndTheReportCountsIt() throws Exception {
        loginAs("ADM001", "admin123");
        app.click(R.id.btn_attnd);
        app.click(R.id.imgbtn_takeattnd);
        assertScreen(TakeAttndActivity.class, app.top());
        TableLayout table = app.view(R.id.tbllt_container);
        assertEquals(4, table.getChildCount());
        assertTrue(app.shows("Ahmed Khan"));

        // Submitting before a date is picked must show the message and send nothing, which is
        // checked by the absence of the ins_attnddaily call name in app.server.calls.
        app.click(R.id.imgbtn_submit);
        assertTrue(app.shows("No Date Selected !"));
        assertFalse(app.server.calls.contains("ins_attnddaily"));

        LocalDate today = LocalDate.now();
        app.click(R.id.btn_sdate);
        app.pickDate(today);
        // Child 2 of the table is Ahmed's row. Pressing its switch marks him absent, as the status
        // A row for student id 3 below confirms.
        View ahmed = table.getChildAt(2);
        ahmed.findViewById(R.id.imgbtn_switch).performClick();
        ((EditText) ahmed.findViewById(R.id.edtxt_reason)).setText("Fever");
        app.click(R.id.imgbtn_submit);
        assertEquals("Data Inserted Successfully!", ShadowToast.getTextOfLatestToast());
        // where filters rows by column and value pairs. Batch 1 gets three rows for today, and
        // only one of them has status A.
        List<JSONObject> marks = app.server.where("si_attend_daily", "si_attend_daily_date", today.toString(), "si_attend_daily_batchid", "1");
        assertEquals(3, marks.size());
        JSONObject absent = app.server.where("si_attend_daily", "si_attend_daily_date", today.toString(), "si_attend_daily_batchid", "1", "si_attend_daily_stat", "A").get(0);
        assertEquals("3", absent.getString("si_attend_daily_stdid"));
        assertEquals("Fever", absent.getString("si_attend_daily_reason"));

        // back on the attendance page: the daily report of the last five days
        app.click(R.id.imgbtn_attndrprt);
        assertScreen(AttndReportActivity.class, app.top());
        app.click(R.id.btn_sdate);
        // The range runs from four days ago to today, five days in all.
        app.pickDate(today.minusDays(4));
        app.click(R.id.btn_edate);
        app.pickDate(today);
        TableLayout report = app.view(R.id.tbllt_container);
        List<String> ahmedRow = new ArrayList<>();
        // With the four seeded marks plus today's absence, Ahmed's numbers trace as 5 marks, 3
        // present, 2 absent, and 3 of 5 = 60%.
        texts(report.getChildAt(2), ahmedRow);
        // seeded P A P P, then today's absence
        assertEquals(List.of("2", "Ahmed Khan", "5", "3", "2", "60%"), ahmedRow);
    }

    @Test
    public void attendanceRefusedByTheServerKeepsTheScreen() {
        loginAs("ADM001", "admin123");
        app.click(R.id.btn_attnd);
        app.click(R.id.imgbtn_takeattnd);
        app.click(R.id.btn_sdate);
        app.pickDate(LocalDate.now());
        // the first student leaves the school while the list is open
        app.server.delete("si_students", "si_students_id", "1");
        // The row count is taken before the submit, and an equal count afterwards shows the
        // refused submit left no partial rows behind.
        int rows = app.server.table("si_attend_daily").size();
        app.click(R.id.imgbtn_submit);
        assertEquals("Error in Data Insertion!", ShadowToast.getTextOfLatestToast());
        // After the error toast the screen stays on TakeAttndActivity, so the marks can be sent
        // again.
        assertScreen(TakeAttndActivity.class, app.top());
        assertEquals(rows, app.server.table("si_attend_daily").size());
    }

    @Test
    public void attendanceSubmittedWhileAnotherBatchLoadsIsNotSavedUnderIt() {
        loginAs("ADM001", "admin123");
        app.click(R.id.btn_attnd);
        app.click(R.id.imgbtn_takeattnd);
        app.click(R.id.btn_sdate);
        app.pickDate(LocalDate.now());
        // the next batch is picked and submit is pressed before its students are shown
        Spinner batch = app.view(R.id.spnnr_batch);
        // The listener is called directly with position 1, and submit is pressed by performClick
        // with no settle in between. The submit therefore runs before anything queued by the batch
        // switch has been settled.
        batch.getOnItemSelectedListener().onItemSelected(batch, null, 1, 1);
        app.view(R.id.imgbtn_submit).performClick();
        app.settle();
        // Neither the insert call nor a row pairing batch 2 with student 1, who was listed in the
        // first batch, may appear.
        assertFalse(app.server.calls.contains("ins_attnddaily"));
        assertTrue(app.server.where("si_attend_daily", "si_attend_daily_batchid", "2", "si_attend_daily_stdid", "1").isEmpty());
    }

    @Test
    public void remarksForAWholeClass() {
        academics(R.id.imgbtn_rmrks);
        app.click(R.id.imgbtn_clsrmrk);
        assertScreen(RmrkClassActivity.class, app.top());
        app.click(R.id.imgbtn_submit);
        // Both required fields are flagged at once when submit is pressed with everything empty.
        assertEquals("*Value cannot be null", ((TextInputLayout) app.view(R.id.input_layout_rmrksub)).getError().toString());
        assertEquals("*Value cannot be null", ((TextInputLayout) app.view(R.id.input_layout_rmrksby)).getError().toString());

        app.type(R.id.input_rmrksub, "Term test");
        app.type(R.id.input_rmrksby, "Sara Malik");
        app.click(R.id.imgbtn_submit);
        // With subject and author filled in but every remark field empty, the empty-remarks
        // message appears instead of a save.
        assertTrue(app.shows("No Remarks Added"));

        RecyclerView rv = app.view(R.id.rclrvw_stds);
        // Student names are listed in upper case.
        assertTrue(items(rv).containsAll(List.of("ALI", "AHMED", "FATIMA")));
        ((EditText) rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.edtxt_rmrks)).setText("Excellent result");
        ((EditText) rv.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.edtxt_rmrks)).setText("Must revise chapter 3");
        // Only rows 0 and 2 carry text, and they map to student ids 1 and 4. The count of two rows
        // by Sara Malik shows that the empty row between them was not saved.
        app.click(R.id.imgbtn_submit);
        assertEquals("Data Inserted Successfully", ShadowToast.getTextOfLatestToast());
        // A successful save returns to the tab screen.
        assertScreen(AcademicsTabActivity.class, app.top());
        assertEquals("Excellent result", app.server.where("si_stdrmrk", "si_stdrmrk_stdid", "1", "si_stdrmrk_sub", "Term test").get(0).optString("si_stdrmrk_rmrk"));
        assertEquals("Must revise chapter 3", app.server.where("si_stdrmrk", "si_stdrmrk_stdid", "4").get(0).optString("si_stdrmrk_rmrk"));
        assertEquals(2, app.server.where("si_stdrmrk", "si_stdrmrk_rmrkby", "Sara Malik").size());
    }

    @Test
    public void remarksRefusedForOneStudentAreSentAgainWithoutTheOthers() {
        academics(R.id.imgbtn_rmrks);
        app.click(R.id.imgbtn_clsrmrk);
        app.type(R.id.input_rmrksub, "Term test");
        app.type(R.id.input_rmrksby, "Sara Malik");
        RecyclerView rv = app.view(R.id.rclrvw_stds);
        // Called only for its layout, so that the holders at positions 0 and 2 exist.
        items(rv);
        ((EditText) rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.edtxt_rmrks)).setText("Excellent result");
        ((EditText) rv.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.edtxt_rmrks)).setText("Must revise chapter 3");
        // the first student leaves the school before the remarks are sent, then is taken back
        JSONObject ali = app.server.first("si_students", "si_students_id", "1");
        // ali holds the row taken before the deletion, so the same object can be put back after
        // the refused submit.
        app.server.delete("si_students", "si_students_id", "1");
        app.click(R.id.imgbtn_submit);
        assertEquals("Error in inserting data", ShadowToast.getTextOfLatestToast());
        // The refused submit keeps RmrkClassActivity open with the typed remarks, so submit can be
        // pressed again.
        assertScreen(RmrkClassActivity.class, app.top());
        app.server.table("si_students").add(ali);
        app.click(R.id.imgbtn_submit);
        assertEquals("Data Inserted Successfully", ShadowToast.getTextOfLatestToast());
        // Each student has exactly one row after the retry, so student 4's remark, typed before
        // the refused attempt, is not stored twice.
        assertEquals(1, app.server.where("si_stdrmrk", "si_stdrmrk_sub", "Term test", "si_stdrmrk_stdid", "1").size());
        assertEquals(1, app.server.where("si_stdrmrk", "si_stdrmrk_sub", "Term test", "si_stdrmrk_stdid", "4").size());
    }

    @Test
    public void remarkTypedInAReusedRowIsSavedForTheStudentShown() {
        academics(R.id.imgbtn_rmrks);
        app.click(R.id.imgbtn_clsrmrk);
        app.type(R.id.input_rmrksub, "Term test");
        app.type(R.id.input_rmrksby, "Sara Malik");
        // a row that showed the first student is reused for the second, as when the list scrolls
        ((EditText) app.reusedRow(R.id.rclrvw_stds, 0, 1).findViewById(R.id.edtxt_rmrks)).setText("Needs practice");
        app.click(R.id.imgbtn_submit);
        assertEquals("Data Inserted Successfully", ShadowToast.getTextOfLatestToast());
        // Student id 3 is the second student. The remark is stored under the student the reused
        // row now shows, and the row's earlier student 1 gets nothing.
        assertEquals("Needs practice", app.server.where("si_stdrmrk", "si_stdrmrk_sub", "Term test", "si_stdrmrk_stdid", "3").get(0).optString("si_stdrmrk_rmrk"));
        assertTrue(app.server.where("si_stdrmrk", "si_stdrmrk_sub", "Term test", "si_stdrmrk_stdid", "1").isEmpty());
    }

    @Test
    public void remarkSubmittedWhileAnotherBatchLoadsIsNotSavedUnderIt() {
        academics(R.id.imgbtn_rmrks);
        app.click(R.id.imgbtn_stdrmrk);
        app.type(R.id.input_rmrksub, "Sports");
        app.type(R.id.input_rmrkby, "Sara Malik");
        app.type(R.id.input_rmrk, "Won the race");
        // the next batch is picked and submit is pressed before its students are shown
        Spinner batch = app.view(R.id.spnnr_batch);
        // This is the same race as in attendance: the listener fires for position 1 and submit is
        // pressed with no settle in between.
        batch.getOnItemSelectedListener().onItemSelected(batch, null, 1, 1);
        app.view(R.id.imgbtn_submit).performClick();
        app.settle();
        assertFalse(app.server.calls.contains("ins_stdrmrk"));
        assertTrue(app.server.where("si_stdrmrk", "si_stdrmrk_sub", "Sports").isEmpty());
    }

    @Test
    public void remarkForOneStudentShowsInTheReport() throws Exception {
        academics(R.id.imgbtn_rmrks);
        app.click(R.id.imgbtn_stdrmrk);
        assertScreen(RmrksStdActivity.class, app.top());
        app.pick(R.id.spnnr_batch, 1);
        app.pick(R.id.spnnr_std, 1);
        app.type(R.id.input_rmrksub, "Sports");
        app.type(R.id.input_rmrkby, "Sara Malik");
        app.click(R.id.imgbtn_submit);
        // The remark field's message starts with a lower-case "value", unlike the other
        // required-field errors in this file.
        assertEquals("*value cannot be null", ((TextInputLayout) app.view(R.id.input_layout_rmrk)).getError().toString());
        assertFalse(app.server.calls.contains("ins_stdrmrk"));

        app.type(R.id.input_rmrk, "Won the 100 metres race");
        app.click(R.id.imgbtn_submit);
        assertEquals("Data Inserted Successfully", ShadowToast.getTextOfLatestToast());
        JSONObject row = app.server.where("si_stdrmrk", "si_stdrmrk_sub", "Sports").get(0);
        // Index 1 picks in both spinners give student id 5 in batch 2, and modat is stored as
        // today's ISO date.
        assertEquals("5", row.optString("si_stdrmrk_stdid"));
        assertEquals("2", row.optString("si_stdrmrk_batchid"));
        assertEquals(LocalDate.now().toString(), row.optString("si_stdrmrk_modat"));

        // the student's profile links to the remarks report, which now lists it
        ((ViewPager) app.view(R.id.container)).setCurrentItem(0);
        // Page 0 of the tab pager carries the student details tile that is clicked next.
        app.settle();
        app.click(R.id.imgbtn_stddet);
        app.pick(R.id.spnnr_batch, 1);
        RecyclerView rv = app.view(R.id.rclrvw_stds);
        items(rv);
        // Position 1 of the second batch's list is the student remarked on above, whose report
        // must now include the new text.
        rv.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.imgbtn_view).performClick();
        app.settle();
        app.click(R.id.btn_rmrks);
        assertTrue(lastPage(app).contains("Won the 100 metres race"));
    }
}
