/*
 * Exercises the admin's diary page: a day's class diary entries, per-student individual entries,
 * their create, edit and delete dialogs, and the printed diary reports. Tests reach the page
 * through diary(), read lists with AcademicsTest.items and report pages with
 * AcademicsTest.lastPage. They then compare screen text and toasts with rows in the si_schooldiary
 * and si_schooldiaryind tables of app.server. The helpers shared with the teacher's tests, choices
 * and createWhileAnotherBatchLoads, live in EmpAcademicsDiaryTest. Duplicate entries, a missing
 * timetable, a vanished row and a batch switch during create are each set up by editing server
 * rows mid-test.
 */
package pk.brivolia.aldermin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.Spinner;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.util.List;

import static pk.brivolia.aldermin.AcademicsTest.lastPage;

import pk.brivolia.aldermin.Activities.AcademicsTabActivity;

/** The class diary and the individual diary (write, edit, delete) and the diary reports. */
public class DiaryTest extends AppTest {

    /**
     * ISO date (yyyy-MM-dd) of the test's day, compared with the date columns and the report URLs.
     */
    final String today = LocalDate.now().toString();

    /** Logs the admin in and opens the diary page by the dashboard's diary button. */
    void diary() {
        loginAs("ADM001", "admin123");
        app.click(R.id.btn_diary);
        assertScreen(AcademicsTabActivity.class, app.top());
    }

    /** Presses a button of a list item. */
    void itemButton(int rvId, int position, int buttonId) {
        RecyclerView rv = app.view(rvId);
        // items is called only for its layout, so that the holder at position exists.
        AcademicsTest.items(rv);
        rv.findViewHolderForAdapterPosition(position).itemView.findViewById(buttonId).performClick();
        app.settle();
    }

    /**
     * Presses the positive button of the newest dialog. The delete buttons open it as an
     * AlertDialog, and the cast fails if the newest dialog is of another kind.
     */
    void confirmDelete() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        app.settle();
    }

    @Test
    public void classDiaryOfADayTakesANewEntryOncePerSubject() {
        diary();
        assertTrue(AcademicsTest.items(app.view(R.id.rclrvw_diary)).containsAll(List.of("Mathematics", "Fractions", "English", "Essay")));
        app.click(R.id.btn_date);
        app.pickDate(LocalDate.now().minusDays(1));
        // Yesterday's list is exactly one entry, including its Edit and Delete labels, because
        // items collects every non-empty TextView.
        assertEquals(List.of("Science", "Plants", "Learn the parts of a flower for a short quiz.", "Edit", "Delete"), AcademicsTest.items(app.view(R.id.rclrvw_diary)));

        app.click(R.id.fab_newdiary);
        app.click(R.id.btn_create);
        // Neither field has been filled in, so both get the error and no insert call is made.
        assertEquals("This field can't be empty", ((EditText) app.view(R.id.edtxt_title)).getError().toString());
        assertEquals("This field can't be empty", ((EditText) app.view(R.id.edtxt_desc)).getError().toString());
        assertFalse(app.server.calls.contains("ins_schldiary"));

        app.type(R.id.edtxt_title, "Decimals");
        app.type(R.id.edtxt_desc, "Read chapter 5, \"Decimals\".");
        // The create dialog is kept now, since a progress dialog becomes the latest one during the
        // request.
        Dialog create = ShadowDialog.getLatestDialog();
        app.click(R.id.btn_create);
        // The subject selected by default already has an entry for today.
        assertEquals("The diary of this subject already exists for this date", ShadowToast.getTextOfLatestToast());
        // the dialog stays for another try (a progress dialog was shown over it meanwhile)
        assertTrue(create.isShowing());
        ((Spinner) create.findViewById(R.id.spnnr_subject)).setSelection(2);
        // Index 2 selects the subject whose id is 3, as the saved row shows.
        app.settle();
        create.findViewById(R.id.btn_create).performClick();
        app.settle();
        assertEquals("Diary created successfully", ShadowToast.getTextOfLatestToast());
        JSONObject row = app.server.where("si_schooldiary", "si_schooldiary_title", "Decimals").get(0);
        assertEquals("3", row.optString("si_schooldiary_subjecid"));
        assertEquals("1", row.optString("si_schooldiary_timetableid"));
        assertEquals(today, row.optString("si_schooldiary_date"));
        // User id 1 is the admin logged in here, while the teacher's entries carry 2.
        assertEquals("1", row.optString("si_schooldiary_createdbyuserid"));
        // the list still shows the day picked on the page; the new entry is today's
        app.click(R.id.btn_date);
        app.pickDate(LocalDate.now());
        assertTrue(AcademicsTest.items(app.view(R.id.rclrvw_diary)).containsAll(List.of("Science", "Decimals", "Read chapter 5, \"Decimals\".", "Fractions")));
    }

    @Test
    public void diaryDialogsOfADayWithoutATimetableOrStudents() {
        diary();
        // the school has no timetable running today, and the first batch has no students left
        for (JSONObject t : app.server.where("si_timetable", "si_timetable_schlid", "1")) app.server.table("si_timetable").remove(t);
        // Deleting every student of batch 1 leaves the individual dialog's student spinner empty.
        app.server.delete("si_students", "si_students_batchid", "1");
        app.click(R.id.fab_newdiary);
        // Each emptied spinner holds a single placeholder choice.
        assertEquals(List.of("No timetable Found"), EmpAcademicsDiaryTest.choices(app.view(R.id.spnnr_timetable)));
        // The class diary dialog is closed before switching to the individual tab.
        AppDriver.dialog().dismiss();
        app.click(R.id.btn_individualdiary);
        app.click(R.id.fab_newdiary_ind);
        assertEquals(List.of("No timetable Found"), EmpAcademicsDiaryTest.choices(app.view(R.id.spnnr_timetable)));
        assertEquals(List.of("No student Found"), EmpAcademicsDiaryTest.choices(app.view(R.id.spnnr_std)));
    }

    @Test
    public void classDiaryEntryIsEditedAndDeleted() throws Exception {
        diary();
        itemButton(R.id.rclrvw_diary, 0, R.id.imgbtn_edit);
        assertEquals("Fractions", ((EditText) app.view(R.id.edtxt_title_dial)).getText().toString());
        app.type(R.id.edtxt_title_dial, "Fractions and decimals");
        app.click(R.id.btn_update);
        assertEquals("Diary Updated successfully", ShadowToast.getTextOfLatestToast());
        // The edit updates row 1 in place rather than adding a row.
        assertEquals("Fractions and decimals", app.server.first("si_schooldiary", "si_schooldiary_id", "1").getString("si_schooldiary_title"));
        assertTrue(AcademicsTest.items(app.view(R.id.rclrvw_diary)).contains("Fractions and decimals"));

        // Position 1 is the Essay entry, with id 2.
        itemButton(R.id.rclrvw_diary, 1, R.id.imgbtn_dlt);
        confirmDelete();
        assertEquals("Diary deleted successfully", ShadowToast.getTextOfLatestToast());
        assertNull(app.server.first("si_schooldiary", "si_schooldiary_id", "2"));
        assertFalse(AcademicsTest.items(app.view(R.id.rclrvw_diary)).contains("Essay"));

        // an entry someone else removed meanwhile: the server refuses the edit, the dialog stays
        itemButton(R.id.rclrvw_diary, 0, R.id.imgbtn_edit);
        Dialog edit = ShadowDialog.getLatestDialog();
        // The row is deleted after the dialog has opened, so the update reaches a server with no
        // row 1.
        app.server.delete("si_schooldiary", "si_schooldiary_id", "1");
        app.click(R.id.btn_update);
        assertEquals("Something went wrong", ShadowToast.getTextOfLatestToast());
        assertTrue(edit.isShowing());
    }

    @Test
    public void individualDiaryIsWrittenOncePerStudentEditedAndDeleted() {
        diary();
        app.click(R.id.btn_individualdiary);
        List<String> shown = AcademicsTest.items(app.view(R.id.rclrvw_diary_ind));
        assertTrue(shown.containsAll(List.of("Ali Raza (STD001)", "Library book", "Ahmed Khan (STD003)", "Homework")));

        app.click(R.id.fab_newdiary_ind);
        app.type(R.id.edtxt_title, "Science project");
        app.type(R.id.edtxt_desc, "Bring the model on Monday.");
        Dialog create = ShadowDialog.getLatestDialog();
        // The default student already has an entry for today.
        app.click(R.id.btn_create);
        assertEquals("The diary of this student already exists for this date", ShadowToast.getTextOfLatestToast());
        ((Spinner) create.findViewById(R.id.spnnr_std)).setSelection(2);
        // Index 2 is student id 4, Fatima Noor.
        app.settle();
        create.findViewById(R.id.btn_create).performClick();
        app.settle();
        assertEquals("Individual Diary created successfully", ShadowToast.getTextOfLatestToast());
        JSONObject row = app.server.where("si_schooldiaryind", "si_schooldiary_title", "Science project").get(0);
        assertEquals("4", row.optString("si_schooldiaryind_stdid"));
        assertEquals(today, row.optString("si_schooldiaryind_date"));
        assertTrue(AcademicsTest.items(app.view(R.id.rclrvw_diary_ind)).containsAll(List.of("Fatima Noor (STD004)", "Science project")));

        // Position 1 is the Homework entry, with content id 2.
        itemButton(R.id.rclrvw_diary_ind, 1, R.id.imgbtn_edit);
        assertEquals("Homework", ((EditText) app.view(R.id.edtxt_title_dial)).getText().toString());
        app.type(R.id.edtxt_desc_dial, "Homework is complete now.");
        app.click(R.id.btn_update);
        assertEquals("Diary Updated successfully", ShadowToast.getTextOfLatestToast());
        // The description column of si_schooldiaryind keeps the si_schooldiary_desc name.
        assertEquals("Homework is complete now.", app.server.first("si_schooldiaryind", "si_schooldiaryind_inddiarycontid", "2").optString("si_schooldiary_desc"));
        assertTrue(AcademicsTest.items(app.view(R.id.rclrvw_diary_ind)).contains("Homework is complete now."));

        // Position 0 is the Library book entry, with content id 1.
        itemButton(R.id.rclrvw_diary_ind, 0, R.id.imgbtn_dlt);
        confirmDelete();
        assertEquals("Diary deleted successfully", ShadowToast.getTextOfLatestToast());
        assertNull(app.server.first("si_schooldiaryind", "si_schooldiaryind_inddiarycontid", "1"));
        assertFalse(AcademicsTest.items(app.view(R.id.rclrvw_diary_ind)).contains("Library book"));
    }

    @Test
    public void individualDiaryCreatedWhileAnotherBatchLoadsIsNotSavedUnderIt() {
        diary();
        // The helper writes an entry for the third student, then fires the batch listener for
        // index 1 and presses create before settling, so no row with this title may result.
        EmpAcademicsDiaryTest.createWhileAnotherBatchLoads(app, "Science project");
        assertTrue(app.server.where("si_schooldiaryind", "si_schooldiary_title", "Science project").isEmpty());
    }

    @Test
    public void diaryReportsOfADayAndOfARange() throws Exception {
        diary();
        app.click(R.id.fab_print);
        // The class report URL carries batch, class, school and today's date.
        assertTrue(app.external.get(0).getDataString().endsWith("/aldermin/rprt_diary?batch=1&class=1&school=1&date=" + today));
        String day = lastPage(app);
        assertTrue(day.contains("Aldermin Grammar School") && day.contains("Fractions") && day.contains("Essay"));
        // Plants is yesterday's entry, so the day report leaves it out.
        assertFalse(day.contains("Plants"));

        app.click(R.id.btn_individualdiary);
        // This becomes the second recorded external intent.
        app.click(R.id.fab_print_ind);
        String ind = lastPage(app);
        assertTrue(ind.contains("Library book") && ind.contains("Ahmed Khan"));

        app.click(R.id.btn_diaryrprt);
        // Index 1 of the report spinner gives class 2 and batch 2.
        app.pick(R.id.spnnr_batchCls_rprt, 1);
        app.click(R.id.btn_genrprt);
        // get(2) is the third intent: the class report, then the individual report, then this
        // range report.
        assertTrue(app.external.get(2).getDataString().contains("rprt_diary_byrange?class=2&batch=2&school=1&from="));
        String range = lastPage(app);
        assertTrue(range.contains("Algebra") && range.contains("Sports kit"));
        assertFalse(range.contains("Fractions"));

        // Back at index 0, with the from date three days back, yesterday's Plants and today's
        // Fractions both fall inside the range.
        app.pick(R.id.spnnr_batchCls_rprt, 0);
        app.click(R.id.btn_date_from);
        app.pickDate(LocalDate.now().minusDays(3));
        app.click(R.id.btn_genrprt);
        String longer = lastPage(app);
        assertTrue(longer.contains("Plants") && longer.contains("Fractions") && longer.contains("Well done"));
    }
}
