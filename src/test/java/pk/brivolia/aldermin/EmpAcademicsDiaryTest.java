/*
 * Runs the diary flows of DiaryTest as teacher EMP001 on EmpAcademicsTabActivity. It also checks
 * the exact batches and subjects offered to the teacher and that created rows carry user id 2. Two
 * static helpers shared with DiaryTest live here: choices lists every item of a spinner's adapter
 * as a string, and createWhileAnotherBatchLoads stages a create during a batch switch. Lists are
 * read through AcademicsTest.items and reports through AcademicsTest.lastPage, while server rows
 * are checked and altered through app.server.
 */
package pk.brivolia.aldermin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.Spinner;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.util.List;

import pk.brivolia.aldermin.Activities.EmpAcademicsTabActivity;

/** A teacher's class diary and individual diary (write, edit, delete) and the diary reports. */
public class EmpAcademicsDiaryTest extends AppTest {

    final String today = LocalDate.now().toString();

    /** Logs the teacher in and opens the diary page by the dashboard's diary button. */
    void diary() {
        loginAs("EMP001", "teach123");
        app.click(R.id.btn_diary);
        assertScreen(EmpAcademicsTabActivity.class, app.top());
        // The diary page must open on the first pager page.
        assertEquals(0, ((ViewPager) app.view(R.id.container)).getCurrentItem());
    }

    /** Presses a button of a list item. */
    void itemButton(int rvId, int position, int buttonId) {
        RecyclerView rv = app.view(rvId);
        // items lays the list out so the holder at position exists.
        AcademicsTest.items(rv);
        rv.findViewHolderForAdapterPosition(position).itemView.findViewById(buttonId).performClick();
        app.settle();
    }

    static List<String> choices(Spinner s) {
        List<String> out = new java.util.ArrayList<>();
        // Every adapter item is read through toString, not only the selected one, so placeholder
        // choices show up as well.
        for (int i = 0; i < s.getAdapter().getCount(); i++) out.add(s.getAdapter().getItem(i).toString());
        return out;
    }

    /**
     * Writes an individual diary for the third student of the first batch, then picks the next
     * batch and presses create before that batch's students are shown.
     */
    static void createWhileAnotherBatchLoads(AppDriver app, String title) {
        app.click(R.id.btn_individualdiary);
        app.click(R.id.fab_newdiary_ind);
        app.type(R.id.edtxt_title, title);
        app.type(R.id.edtxt_desc, "Written while the next batch loads.");
        Dialog create = ShadowDialog.getLatestDialog();
        ((Spinner) create.findViewById(R.id.spnnr_std)).setSelection(2);
        // Index 2 picks the third student of the batch shown when the dialog opened.
        app.settle();
        Spinner batch = create.findViewById(R.id.spnnr_batch);
        // Invoking the listener directly with position 1 starts the switch to the next batch.
        // Create is then clicked with no settle in between.
        batch.getOnItemSelectedListener().onItemSelected(batch, null, 1, 1);
        create.findViewById(R.id.btn_create).performClick();
        app.settle();
    }

    @Test
    public void classDiaryIsWrittenForTheTeachersOwnBatchesAndSubjects() {
        diary();
        // Exactly two batches are offered, each labelled with its session in parentheses.
        assertEquals(List.of("(2025-2026) - Grade 6 A", "(2025-2026) - Grade 8 B"), choices(app.view(R.id.spnnr_batchCls)));
        assertTrue(AcademicsTest.items(app.view(R.id.rclrvw_diary)).containsAll(List.of("Mathematics", "Fractions", "English", "Essay")));

        app.click(R.id.fab_newdiary);
        Dialog create = ShadowDialog.getLatestDialog();
        // Only the teacher's two subjects of the first batch are offered.
        assertEquals(List.of("Mathematics - Core", "Science - Core"), choices((Spinner) create.findViewById(R.id.spnnr_subject)));
        app.click(R.id.btn_create);
        assertEquals("This field can't be empty", ((EditText) app.view(R.id.edtxt_title)).getError().toString());
        assertFalse(app.server.calls.contains("ins_schldiary_byemp"));

        app.type(R.id.edtxt_title, "Germination");
        app.type(R.id.edtxt_desc, "Grow a bean in a jar and note what you see.");
        // The first subject already has an entry for today, so the dialog refuses and stays open.
        app.click(R.id.btn_create);
        assertEquals("The diary of this subject already exists for this date", ShadowToast.getTextOfLatestToast());
        assertTrue(create.isShowing());
        ((Spinner) create.findViewById(R.id.spnnr_subject)).setSelection(1);
        // Index 1 is Science - Core, whose subject id is 3 in the saved row.
        app.settle();
        create.findViewById(R.id.btn_create).performClick();
        app.settle();
        assertEquals("Diary created successfully", ShadowToast.getTextOfLatestToast());
        JSONObject row = app.server.where("si_schooldiary", "si_schooldiary_title", "Germination").get(0);
        assertEquals("3", row.optString("si_schooldiary_subjecid"));
        assertEquals("1", row.optString("si_schooldiary_batchid"));
        assertEquals("1", row.optString("si_schooldiary_timetableid"));
        assertEquals(today, row.optString("si_schooldiary_date"));
        // User id 2 is the teacher, while the admin's entries carry 1.
        assertEquals("2", row.optString("si_schooldiary_createdbyuserid"));
        assertTrue(AcademicsTest.items(app.view(R.id.rclrvw_diary)).containsAll(List.of("Science", "Germination", "Fractions")));

        // the other batch has its own subjects and an empty diary today
        app.pick(R.id.spnnr_batchCls, 1);
        assertTrue(app.shows("No diary found for this date"));
        app.click(R.id.fab_newdiary);
        Spinner batch = app.view(R.id.spnnr_batch);
        // Inside the dialog the batch spinner is set to index 1. After settling, the subject
        // spinner lists only that batch's one subject.
        batch.setSelection(1);
        app.settle();
        assertEquals(List.of("Physics - Core"), choices(app.view(R.id.spnnr_subject)));
    }

    @Test
    public void diaryDialogsOfADayWithoutATimetableOrStudents() {
        diary();
        // the school has no timetable running today, and the first batch has no students left
        for (JSONObject t : app.server.where("si_timetable", "si_timetable_schlid", "1")) app.server.table("si_timetable").remove(t);
        app.server.delete("si_students", "si_students_batchid", "1");
        app.click(R.id.fab_newdiary);
        assertEquals(List.of("No timetable Found"), choices(app.view(R.id.spnnr_timetable)));
        // The class diary dialog is closed before switching to the individual tab.
        AppDriver.dialog().dismiss();
        app.click(R.id.btn_individualdiary);
        app.click(R.id.fab_newdiary_ind);
        assertEquals(List.of("No timetable Found"), choices(app.view(R.id.spnnr_timetable)));
        assertEquals(List.of("No student Found"), choices(app.view(R.id.spnnr_std)));
    }

    @Test
    public void classDiaryEntryIsEditedAndDeleted() {
        diary();
        itemButton(R.id.rclrvw_diary, 0, R.id.imgbtn_edit);
        assertEquals("Fractions", ((EditText) app.view(R.id.edtxt_title_dial)).getText().toString());
        app.type(R.id.edtxt_desc_dial, "Solve exercise 4.2 and 4.3.");
        app.click(R.id.btn_update);
        // the adapter's own words for a saved edit
        assertEquals("Diary created successfully", ShadowToast.getTextOfLatestToast());
        // The edit changed only the description of row 1.
        assertEquals("Solve exercise 4.2 and 4.3.", app.server.first("si_schooldiary", "si_schooldiary_id", "1").optString("si_schooldiary_desc"));
        assertTrue(AcademicsTest.items(app.view(R.id.rclrvw_diary)).contains("Solve exercise 4.2 and 4.3."));

        // Position 1 is the Essay entry, with id 2.
        itemButton(R.id.rclrvw_diary, 1, R.id.imgbtn_dlt);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        app.settle();
        assertEquals("Diary deleted successfully", ShadowToast.getTextOfLatestToast());
        assertNull(app.server.first("si_schooldiary", "si_schooldiary_id", "2"));
        assertFalse(AcademicsTest.items(app.view(R.id.rclrvw_diary)).contains("Essay"));

        // an entry removed meanwhile: the server refuses the edit and the dialog stays
        itemButton(R.id.rclrvw_diary, 0, R.id.imgbtn_edit);
        Dialog edit = ShadowDialog.getLatestDialog();
        // The row vanishes after the dialog has opened, so the server refuses the update.
        app.server.delete("si_schooldiary", "si_schooldiary_id", "1");
        app.click(R.id.btn_update);
        assertEquals("Something went wrong", ShadowToast.getTextOfLatestToast());
        assertTrue(edit.isShowing());
    }

    @Test
    public void individualDiaryIsWrittenOncePerStudentEditedAndDeleted() {
        diary();
        app.click(R.id.btn_individualdiary);
        assertTrue(AcademicsTest.items(app.view(R.id.rclrvw_diary_ind)).containsAll(List.of("Ali Raza (STD001)", "Library book", "Ahmed Khan (STD003)")));

        app.click(R.id.fab_newdiary_ind);
        Dialog create = ShadowDialog.getLatestDialog();
        // Student choices join first and last name with " - ".
        assertEquals(List.of("Ali - Raza", "Ahmed - Khan", "Fatima - Noor"), choices((Spinner) create.findViewById(R.id.spnnr_std)));
        app.type(R.id.edtxt_title, "Science fair");
        app.type(R.id.edtxt_desc, "Well prepared for the fair.");
        app.click(R.id.btn_create);
        assertEquals("The diary of this student already exists for this date", ShadowToast.getTextOfLatestToast());
        ((Spinner) create.findViewById(R.id.spnnr_std)).setSelection(2);
        // Index 2 is student id 4, who has no entry yet today.
        app.settle();
        create.findViewById(R.id.btn_create).performClick();
        app.settle();
        assertEquals("Individual Diary created successfully", ShadowToast.getTextOfLatestToast());
        JSONObject row = app.server.where("si_schooldiaryind", "si_schooldiary_title", "Science fair").get(0);
        assertEquals("4", row.optString("si_schooldiaryind_stdid"));
        // The creator column holds the teacher's user id 2.
        assertEquals("2", row.optString("si_schooldiaryind_createdbyuserid"));
        assertEquals(today, row.optString("si_schooldiaryind_date"));
        assertTrue(AcademicsTest.items(app.view(R.id.rclrvw_diary_ind)).containsAll(List.of("Fatima Noor (STD004)", "Science fair")));

        // Position 1 is the Homework entry, with content id 2.
        itemButton(R.id.rclrvw_diary_ind, 1, R.id.imgbtn_edit);
        app.type(R.id.edtxt_title_dial, "Homework checked");
        app.click(R.id.btn_update);
        assertEquals("Homework checked", app.server.first("si_schooldiaryind", "si_schooldiaryind_inddiarycontid", "2").optString("si_schooldiary_title"));
        assertTrue(AcademicsTest.items(app.view(R.id.rclrvw_diary_ind)).contains("Homework checked"));

        // Position 0 is the Library book entry, with content id 1.
        itemButton(R.id.rclrvw_diary_ind, 0, R.id.imgbtn_dlt);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        app.settle();
        assertEquals("Diary deleted successfully", ShadowToast.getTextOfLatestToast());
        assertNull(app.server.first("si_schooldiaryind", "si_schooldiaryind_inddiarycontid", "1"));
        assertFalse(AcademicsTest.items(app.view(R.id.rclrvw_diary_ind)).contains("Library book"));
    }

    @Test
    public void individualDiaryCreatedWhileAnotherBatchLoadsIsNotSavedUnderIt() {
        diary();
        // Same helper as in the admin's test, run with the teacher logged in.
        createWhileAnotherBatchLoads(app, "Science fair");
        assertTrue(app.server.where("si_schooldiaryind", "si_schooldiary_title", "Science fair").isEmpty());
    }

    @Test
    public void diaryReportsOfTheTeachersBatches() throws Exception {
        diary();
        app.click(R.id.fab_print);
        assertTrue(app.external.get(0).getDataString().endsWith("/aldermin/rprt_diary?batch=1&class=1&school=1&date=" + today));
        String day = AcademicsTest.lastPage(app);
        assertTrue(day.contains("Fractions") && day.contains("Essay"));

        app.click(R.id.btn_individualdiary);
        app.click(R.id.fab_print_ind);
        // This report comes from the second recorded intent.
        assertTrue(AcademicsTest.lastPage(app).contains("Library book"));

        app.click(R.id.btn_diaryrprt);
        // There is no batch pick, so the report spinner's default gives class 1 and batch 1.
        app.click(R.id.btn_date_from);
        app.pickDate(LocalDate.now().minusDays(3));
        app.click(R.id.btn_genrprt);
        // get(2) is the third intent, and its from parameter is the date picked three days back.
        assertTrue(app.external.get(2).getDataString().contains("rprt_diary_byrange?class=1&batch=1&school=1&from=" + LocalDate.now().minusDays(3)));
        String range = AcademicsTest.lastPage(app);
        assertTrue(range.contains("Plants") && range.contains("Fractions") && range.contains("Well done"));
        // Algebra, which DiaryTest finds in batch 2's range report, must not appear in batch 1's.
        assertFalse(range.contains("Algebra"));
    }
}
