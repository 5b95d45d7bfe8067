/*
 * Robolectric tests of a teacher's (EMP001) academics pages, run against the fake server held in
 * app.server. Each test drives views through the app helpers, then checks table rows, toasts, the
 * screen on top, and the rows stored or calls recorded by the server. The refusal cases remove or
 * add a server row between opening a page and submitting it. They then check that the page stays
 * open and that nothing after the refused write is sent. rows and checkBox read view trees and are
 * shared by several tests.
 */
package pk.brivolia.aldermin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.support.design.widget.TextInputLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TextView;
import android.view.inputmethod.EditorInfo;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.List;

import pk.brivolia.aldermin.Activities.AdminQTActivity;
import pk.brivolia.aldermin.Activities.EmpAcademicsTabActivity;
import pk.brivolia.aldermin.Activities.EmpDashActivity;
import pk.brivolia.aldermin.Activities.EmpInvDetActivity;
import pk.brivolia.aldermin.Activities.EmpNewInvReqActivity;

/** The timetable, attendance, remarks, library, inventory requests and Quran tracker of a teacher. */
public class EmpAcademicsTest extends AppTest {

    /** Logs the teacher in and opens a tile of the academics screen (drawer, then EmpAcademicsDrawerActivity). */
    void academics(int tile) {
        // Logs in and opens the academics section from the drawer. The tile click must then bring
        // the tab host to the top.
        loginAs("EMP001", "teach123");
        app.drawer(R.id.nav_academics);
        app.click(tile);
        assertScreen(EmpAcademicsTabActivity.class, app.top());
    }

    /** The texts of a table's rows, one list per row. */
    static List<List<String>> rows(TableLayout table) {
        // Each table child becomes a list of the texts AcademicsTest.texts collects from it. Index
        // 0 is the header, so a table with 3 children holds two data rows.
        List<List<String>> out = new ArrayList<>();
        for (int i = 0; i < table.getChildCount(); i++) {
            List<String> row = new ArrayList<>();
            AcademicsTest.texts(table.getChildAt(i), row);
            out.add(row);
        }
        return out;
    }

    static CheckBox checkBox(View root, String text) {
        // Searches depth first for the first CheckBox whose label matches exactly, and returns
        // null if none is found. The inventory test relies on that null to show an item is not
        // offered.
        if (root instanceof CheckBox && ((CheckBox) root).getText().toString().equals(text)) return (CheckBox) root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                CheckBox c = checkBox(((ViewGroup) root).getChildAt(i), text);
                if (c != null) return c;
            }
        }
        return null;
    }

    @Test
    public void timetableShowsTheTeachersPeriodsOfTheDay() {
        academics(R.id.imgbtn_timetable);
        app.click(R.id.btn_sdate);
        // TemporalAdjusters.next never returns today, so this is always a future Monday, whichever
        // day the test runs.
        app.pickDate(LocalDate.now().with(TemporalAdjusters.next(DayOfWeek.MONDAY)));
        TableLayout table = app.view(R.id.tbllt_container);
        assertEquals(List.of(List.of("Subject", "Class", "Time", "Room"),
                List.of("Mathematics", "Grade 6 A", "07:30\nto\n08:10", "Main Block - Room 101"),
                List.of("Physics", "Grade 8 B", "08:10\nto\n08:50", "Science Block - Physics Lab")), rows(table));

        app.click(R.id.btn_sdate);
        app.pickDate(LocalDate.now().with(TemporalAdjusters.next(DayOfWeek.TUESDAY)));
        assertEquals(List.of("Science", "Grade 6 A", "07:30\nto\n08:10", "Science Block - Physics Lab"), rows(table).get(1));
        assertEquals(List.of("Physics", "Grade 8 B", "09:10\nto\n09:50", "Science Block - Physics Lab"), rows(table).get(2));
        // A header plus two periods. Tuesday keeps the same row count as Monday, with different
        // subjects and times.
        assertEquals(3, table.getChildCount());

        app.click(R.id.btn_sdate);
        // The next Sunday has no periods, so the message is shown and the table is hidden rather
        // than emptied.
        app.pickDate(LocalDate.now().with(TemporalAdjusters.next(DayOfWeek.SUNDAY)));
        assertTrue(app.shows("No classes on this day"));
        assertEquals(View.GONE, table.getVisibility());
    }

    @Test
    public void attendanceOfAClassIsTakenForToday() {
        loginAs("EMP001", "teach123");
        // The dashboard's attendance button opens the tab host directly at page index 2.
        app.click(R.id.btn_attnd);
        assertEquals(2, ((ViewPager) app.view(R.id.container)).getCurrentItem());
        TableLayout table = app.view(R.id.tbllt_container);
        assertEquals(List.of("2", "Ahmed Khan"), rows(table).get(2));
        // A header plus the three students of the first batch.
        assertEquals(4, table.getChildCount());

        // Choosing the second batch, which the server queries below identify as batch 3.
        app.pick(R.id.spnnr_batch, 1);
        assertEquals(List.of("1", "Ayesha Iqbal"), rows(table).get(1));
        View hamza = table.getChildAt(2);
        // Hamza's row (index 2) is switched to absent and given a reason. Ayesha, in row 1, is
        // left as she is.
        hamza.findViewById(R.id.imgbtn_switch).performClick();
        ((EditText) hamza.findViewById(R.id.edtxt_reason)).setText("Fever");
        app.click(R.id.imgbtn_submit);
        assertEquals("Attendance submitted Successfully!", ShadowToast.getTextOfLatestToast());
        assertScreen(EmpDashActivity.class, app.top());

        String today = LocalDate.now().toString();
        List<JSONObject> marks = app.server.where("si_attend_daily", "si_attend_daily_date", today, "si_attend_daily_batchid", "3");
        // One mark per student of batch 3 for today's date, so 2 in all.
        assertEquals(2, marks.size());
        // the day's mark of a student is replaced: Ayesha was marked absent before
        assertEquals("P", app.server.where("si_attend_daily", "si_attend_daily_date", today, "si_attend_daily_stdid", "6").get(0).optString("si_attend_daily_stat"));
        JSONObject absent = app.server.where("si_attend_daily", "si_attend_daily_date", today, "si_attend_daily_stdid", "7").get(0);
        assertEquals("A", absent.optString("si_attend_daily_stat"));
        assertEquals("Fever", absent.optString("si_attend_daily_reason"));
        // The absent mark also stores timetable id "1", and the reason typed into the row.
        assertEquals("1", absent.optString("si_attend_daily_timetableid"));
    }

    @Test
    public void attendanceRefusedByTheServerKeepsThePage() {
        loginAs("EMP001", "teach123");
        app.click(R.id.btn_attnd);
        // a student leaves the school while the list is open
        app.server.delete("si_students", "si_students_id", "1");
        app.click(R.id.imgbtn_submit);
        assertEquals("Error in submitting Attendance!", ShadowToast.getTextOfLatestToast());
        assertScreen(EmpAcademicsTabActivity.class, app.top());
        // the first student's mark is refused and the others are not sent
        assertEquals(1, java.util.Collections.frequency(app.server.calls, "ins_attnddaily"));
        // Student 4's existing mark for today stays "A", so nothing from this submission was
        // written over it.
        assertEquals("A", app.server.where("si_attend_daily", "si_attend_daily_date", LocalDate.now().toString(), "si_attend_daily_stdid", "4").get(0).optString("si_attend_daily_stat"));
    }

    @Test
    public void remarksAreTypedForTheStudentsOfABatch() {
        academics(R.id.imgbtn_rmrks);
        RecyclerView rv = app.view(R.id.rclrvw_stds);
        assertTrue(AcademicsTest.items(rv).containsAll(List.of("ALI", "AHMED", "FATIMA")));
        app.click(R.id.imgbtn_submit);
        // A missing subject is reported on the TextInputLayout, before anything is sent.
        assertEquals("*Value cannot be null", ((TextInputLayout) app.view(R.id.input_layout_rmrksub)).getError().toString());

        app.type(R.id.input_rmrksub, "Term test");
        app.click(R.id.imgbtn_submit);
        // With a subject typed but no remark in any row, the page shows "No Remarks Added" instead
        // of submitting.
        assertTrue(app.shows("No Remarks Added"));

        app.pick(R.id.spnnr_batch, 1);
        List<String> grade8 = AcademicsTest.items(app.view(R.id.rclrvw_stds));
        // The second batch lists Grade 8 students only. Ali, from the first batch, is gone.
        assertTrue(grade8.contains("AYESHA") && grade8.contains("HAMZA") && !grade8.contains("ALI"));
        rv = app.view(R.id.rclrvw_stds);
        ((EditText) rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.edtxt_rmrks)).setText("Must revise fractions");
        ((EditText) rv.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.edtxt_rmrks)).setText("Neat handwriting");
        app.click(R.id.imgbtn_submit);
        assertEquals("Data Inserted Successfully", ShadowToast.getTextOfLatestToast());
        // Both remarks carry the subject, batch 3, class 3 and school 1.
        List<JSONObject> saved = app.server.where("si_stdrmrk", "si_stdrmrk_sub", "Term test", "si_stdrmrk_batchid", "3", "si_stdrmrk_clsid", "3", "si_stdrmrk_schlid", "1");
        assertEquals(2, saved.size());
        // Position 0 of the Grade 8 list is student 6 and position 1 is student 7, matching the
        // order the remarks were typed.
        assertEquals("Must revise fractions", app.server.where("si_stdrmrk", "si_stdrmrk_sub", "Term test", "si_stdrmrk_stdid", "6").get(0).optString("si_stdrmrk_rmrk"));
        assertEquals("Neat handwriting", app.server.where("si_stdrmrk", "si_stdrmrk_sub", "Term test", "si_stdrmrk_stdid", "7").get(0).optString("si_stdrmrk_rmrk"));
    }

    @Test
    public void remarksRefusedForOneStudentKeepThePage() {
        academics(R.id.imgbtn_rmrks);
        app.type(R.id.input_rmrksub, "Term test");
        RecyclerView rv = app.view(R.id.rclrvw_stds);
        AcademicsTest.items(rv);
        ((EditText) rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.edtxt_rmrks)).setText("Must revise fractions");
        ((EditText) rv.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.edtxt_rmrks)).setText("Neat handwriting");
        // the first student leaves the school before the remarks are sent
        app.server.delete("si_students", "si_students_id", "1");
        app.click(R.id.imgbtn_submit);
        assertEquals("Error in inserting data", ShadowToast.getTextOfLatestToast());
        assertScreen(EmpAcademicsTabActivity.class, app.top());
        // Only the remark for student 4 is stored, even though two were typed.
        assertEquals(1, app.server.where("si_stdrmrk", "si_stdrmrk_sub", "Term test", "si_stdrmrk_stdid", "4").size());
    }

    @Test
    public void remarkTypedInAReusedRowIsSavedForTheStudentShown() {
        academics(R.id.imgbtn_rmrks);
        app.type(R.id.input_rmrksub, "Term test");
        // a row that showed the first student is reused for the second, as when the list scrolls
        ((EditText) app.reusedRow(R.id.rclrvw_stds, 0, 1).findViewById(R.id.edtxt_rmrks)).setText("Neat handwriting");
        app.click(R.id.imgbtn_submit);
        assertEquals("Data Inserted Successfully", ShadowToast.getTextOfLatestToast());
        // The remark is saved under student 3, the one the reused row shows, and none is saved
        // under student 1, the one it showed first.
        assertEquals("Neat handwriting", app.server.where("si_stdrmrk", "si_stdrmrk_sub", "Term test", "si_stdrmrk_stdid", "3").get(0).optString("si_stdrmrk_rmrk"));
        assertTrue(app.server.where("si_stdrmrk", "si_stdrmrk_sub", "Term test", "si_stdrmrk_stdid", "1").isEmpty());
    }

    @Test
    public void inventoryRequestsAreListedAndOneIsViewed() {
        loginAs("EMP001", "teach123");
        app.click(R.id.btn_inventory);
        // The dashboard's inventory button opens page index 5 of the tab host.
        assertEquals(5, ((ViewPager) app.view(R.id.container)).getCurrentItem());
        RecyclerView rv = app.view(R.id.rclrvw_reqeusts);
        List<String> shown = AcademicsTest.items(rv);
        assertTrue(shown.containsAll(List.of("Stationery Store", "issued", "Science Store", "pending", "Bilal Ahmed")));
        // The fake server holds two requests for this teacher, so the adapter shows exactly two.
        assertEquals(2, rv.getAdapter().getItemCount());

        // The click goes to the row's lnlt_parent view, and it opens the detail screen for request
        // 2.
        rv.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.lnlt_parent).performClick();
        app.settle();
        assertScreen(EmpInvDetActivity.class, app.top());
        assertTrue(app.shows("Inventory request 2"));
        assertTrue(app.shows("Glassware for the Grade 8 physics practicals"));
        List<List<String>> items = rows(app.view(R.id.tbllt_items));
        assertEquals(List.of("1", "Test tube", "Lab equipment", "24"), items.get(1));
        assertEquals(List.of("2", "Beaker 250 ml", "Lab equipment", "6"), items.get(2));
        // The items table holds a header plus two lines.
        assertEquals(3, items.size());
    }

    @Test
    public void newInventoryRequestWithItemsOfOneStore() {
        loginAs("EMP001", "teach123");
        app.click(R.id.btn_inventory);
        app.click(R.id.btn_newreq);
        assertScreen(EmpNewInvReqActivity.class, app.top());
        // "4" is the indent number offered for the new request. The saved request is later looked
        // up by indent "4".
        assertTrue(app.shows("4"));
        app.click(R.id.btn_submit);
        // Submitting with no items is refused on the device. The server records no ins_newinvreq
        // call.
        assertEquals("No Item selected", ShadowToast.getTextOfLatestToast());
        assertFalse(app.server.calls.contains("ins_newinvreq"));

        app.click(R.id.btn_additem);
        Dialog pick = ShadowDialog.getLatestDialog();
        View root = pick.getWindow().getDecorView();
        // every item of both stores is offered, the fourth of the stationery store too
        for (String item : List.of("Whiteboard marker", "A4 paper ream", "Chalk box", "Stapler", "Test tube", "Beaker 250 ml", "Litmus paper pack")) {
            assertTrue(item, checkBox(root, item).isShown());
        }
        // "Drawing sheet" is not offered, so checkBox finds nothing and returns null.
        assertTrue(checkBox(root, "Drawing sheet") == null);
        checkBox(root, "A4 paper ream").setChecked(true);
        checkBox(root, "Chalk box").setChecked(true);
        checkBox(root, "Stapler").setChecked(true);
        // The same submit id, clicked while the picker is open, closes the picker. The three
        // checked items then appear as rows.
        app.click(R.id.btn_submit);
        assertFalse(pick.isShowing());
        RecyclerView rv = app.view(R.id.rclrvw_items);
        // Each row reads: number, name, "-", quantity (starting at 1), "+".
        assertEquals(List.of("1", "A4 paper ream", "-", "1", "+", "2", "Chalk box", "-", "1", "+", "3", "Stapler", "-", "1", "+"), AcademicsTest.items(rv));
        // two rows are raised to 4 and 3, then the row before them is deleted and they are bound again
        for (int i = 0; i < 3; i++) rv.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.btn_add).performClick();
        for (int i = 0; i < 2; i++) rv.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.btn_add).performClick();
        rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.imgbtn_dlt).performClick();
        app.settle();
        assertEquals(List.of("1", "Chalk box", "-", "4", "+", "2", "Stapler", "-", "3", "+"), AcademicsTest.items(rv));
        app.click(R.id.btn_sdate);
        // The expected date is five days ahead. It must come back unchanged as
        // si_inv_req_expectdate.
        LocalDate expected = LocalDate.now().plusDays(5);
        app.pickDate(expected);

        app.click(R.id.btn_submit);
        assertEquals("Request submitted successfully!", ShadowToast.getTextOfLatestToast());
        assertScreen(EmpAcademicsTabActivity.class, app.top());
        JSONObject req = app.server.where("si_inv_req", "si_inv_req_indent", "4").get(0);
        assertEquals("1", req.optString("si_inv_req_storeid"));
        // User id "2" is the logged-in teacher, and school id "1" is the teacher's school.
        assertEquals("2", req.optString("si_inv_req_userid"));
        assertEquals("1", req.optString("si_inv_req_schoolid"));
        assertEquals(expected.toString(), req.optString("si_inv_req_expectdate"));
        assertEquals(LocalDate.now().toString(), req.optString("si_inv_req_reqdate"));
        List<JSONObject> det = app.server.where("si_inv_req_det", "si_inv_req_det_itemreqid", req.optString("si_inv_req_itemreqid"));
        assertEquals(2, det.size());
        // Item 3 (Chalk box) is stored with quantity 4, and item 4 (Stapler) with quantity 3.
        assertEquals("4", app.server.where("si_inv_req_det", "si_inv_req_det_itemreqid", req.optString("si_inv_req_itemreqid"), "si_inv_req_det_itemid", "3").get(0).optString("si_inv_req_det_itemrequired"));
        assertEquals("3", app.server.where("si_inv_req_det", "si_inv_req_det_itemreqid", req.optString("si_inv_req_itemreqid"), "si_inv_req_det_itemid", "4").get(0).optString("si_inv_req_det_itemrequired"));

        // the page lists the new request once it is shown again
        ViewPager pager = app.view(R.id.container);
        // Moving to page 2 and back to page 5 shows the inventory page again. It then lists three
        // requests, including indent 4.
        pager.setCurrentItem(2, false);
        app.settle();
        pager.setCurrentItem(5, false);
        app.settle();
        RecyclerView list = app.view(R.id.rclrvw_reqeusts);
        assertEquals(3, list.getAdapter().getItemCount());
        assertTrue(AcademicsTest.items(list).contains("4"));
    }

    @Test
    public void inventoryRequestWithATakenIndentIsRefused() throws Exception {
        loginAs("EMP001", "teach123");
        app.click(R.id.btn_inventory);
        app.click(R.id.btn_newreq);
        app.click(R.id.btn_additem);
        checkBox(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Test tube").setChecked(true);
        app.click(R.id.btn_submit);
        // a colleague's request takes indent 4 first
        app.server.table("si_inv_req").add(new JSONObject(app.server.first("si_inv_req", "si_inv_req_itemreqid", "3").toString())
                .put("si_inv_req_itemreqid", "5").put("si_inv_req_indent", "4"));
        app.click(R.id.btn_submit);
        assertEquals("error in requesting!", ShadowToast.getTextOfLatestToast());
        assertScreen(EmpNewInvReqActivity.class, app.top());
        // Only the colleague's row has indent 4, and no detail rows are sent for the refused
        // request.
        assertEquals(1, app.server.where("si_inv_req", "si_inv_req_indent", "4").size());
        assertFalse(app.server.calls.contains("ins_newinvreqdet"));
    }

    @Test
    public void newInventoryRequestWhenAStoreWithoutItemsIsListedFirst() throws Exception {
        // a store with nothing in it yet heads the school's list
        app.server.table("si_inv_stores").add(0, new JSONObject().put("si_inv_stores_id", "9").put("si_inv_stores_name", "Sports Store")
                .put("si_inv_stores_code", "SPT").put("si_inv_stores_schlid", "1"));
        loginAs("EMP001", "teach123");
        app.click(R.id.btn_inventory);
        app.click(R.id.btn_newreq);
        app.click(R.id.btn_additem);
        checkBox(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Test tube").setChecked(true);
        app.click(R.id.btn_submit);
        // Test tube is still listed, as a single row with quantity 1, even though an empty store
        // heads the list.
        assertEquals(List.of("1", "Test tube", "-", "1", "+"), AcademicsTest.items(app.view(R.id.rclrvw_items)));
    }

    @Test
    public void inventoryRequestWithARefusedItemKeepsTheScreen() {
        loginAs("EMP001", "teach123");
        app.click(R.id.btn_inventory);
        app.click(R.id.btn_newreq);
        app.click(R.id.btn_additem);
        View root = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        checkBox(root, "Chalk box").setChecked(true);
        checkBox(root, "Stapler").setChecked(true);
        app.click(R.id.btn_submit);
        // the stapler is taken off the store's list meanwhile
        app.server.delete("si_inv_store_item", "si_inv_store_item_itemid", "4");
        app.click(R.id.btn_submit);
        assertEquals("error in requesting!", ShadowToast.getTextOfLatestToast());
        assertScreen(EmpNewInvReqActivity.class, app.top());
    }

    @Test
    public void libraryCatalogueIsSearchedAndABookShown() {
        academics(R.id.imgbtn_lib);
        TextView counter = app.view(R.id.txtvw_counter);
        // The counter shows the catalogue size, 10 books, before any search.
        assertEquals("10 book(s)", counter.getText().toString());

        EditText search = app.view(R.id.edtxt_search);
        // Sending the search action on an empty field only sets an error on the field.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("This field can't be empty", search.getError().toString());
        app.type(R.id.edtxt_search, "novel");
        // Typing "novel" narrows the list to 5 books.
        assertEquals("5 book(s)", counter.getText().toString());
        RecyclerView rv = app.view(R.id.rclrvw_libbooks);
        AcademicsTest.items(rv);
        // Clicking the first result opens a dialog with the book's number, title, author, status
        // and first tag.
        rv.findViewHolderForAdapterPosition(0).itemView.performClick();
        app.settle();
        assertEquals(List.of("#LB-002", "The Old Man and the Sea", "Ernest Hemingway", "AVAILABLE", "NOVEL"),
                List.of(text(R.id.txtvw_booknum), text(R.id.txtvw_bookname), text(R.id.txtvw_author), text(R.id.txtvw_stat),
                        ((TextView) ((ViewGroup) app.view(R.id.lnlt_tags)).getChildAt(0).findViewById(R.id.txtvw_tagname)).getText().toString()));
        AppDriver.dialog().dismiss();

        // Clearing the search brings the count back to all 10 books.
        app.click(R.id.imgbtn_clearsearch);
        assertEquals("10 book(s)", counter.getText().toString());
    }

    /**
     * Reads the text of a view found through app.view.
     */
    String text(int id) {
        return ((TextView) app.view(id)).getText().toString();
    }

    @Test
    public void quranTrackerOfTheTeachersStudents() {
        academics(R.id.imgbtn_qt);
        // The Quran tracker tile opens page index 6 of the tab host.
        assertEquals(6, ((ViewPager) app.view(R.id.container)).getCurrentItem());
        // One choice per class the teacher teaches, each labelled with its session.
        assertEquals(List.of("(G6 A) - 2025-2026", "(G8 B) - 2025-2026"), EmpAcademicsDiaryTest.choices(app.view(R.id.spnnr_class)));
        RecyclerView rv = app.view(R.id.rclrvw_students);
        assertTrue(AcademicsTest.items(rv).containsAll(List.of("Ali Raza", "STD001", "31.0%", "Ahmed Khan", "Fatima Noor")));
        // The second class lists its own students. The list is then switched back to the first
        // class before a student is opened.
        app.pick(R.id.spnnr_class, 1);
        assertTrue(AcademicsTest.items(app.view(R.id.rclrvw_students)).containsAll(List.of("Ayesha Iqbal", "Hamza Ali", "0.0%")));
        app.pick(R.id.spnnr_class, 0);

        rv = app.view(R.id.rclrvw_students);
        AcademicsTest.items(rv);
        // Clicking the first student of the first class opens AdminQTActivity for that student.
        rv.findViewHolderForAdapterPosition(0).itemView.performClick();
        app.settle();
        assertScreen(AdminQTActivity.class, app.top());
        ((ViewPager) app.top().findViewById(R.id.container)).setCurrentItem(1);
        app.settle();
        // The hifz page is obtained as fragment 1 of AdminQTActivity, after the pager is moved to
        // page 1.
        View hifz = ((AdminQTActivity) app.top()).getFragmentFromList(1).getView();
        hifz.findViewById(R.id.imgbtn_addsurah).performClick();
        app.settle();
        ViewGroup table = AppDriver.dialog().findViewById(R.id.tbllt_container);
        ((CheckBox) ((ViewGroup) table.getChildAt(0)).getChildAt(1)).setChecked(true);
        ((android.app.AlertDialog) AppDriver.dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        app.settle();
        assertEquals("all surahs inserted", ShadowToast.getTextOfLatestToast());
        // Exactly one hifz row is stored, for student 1, surah 103 and school 1.
        List<JSONObject> added = app.server.where("qt_hifztracker", "qt_hifztracker_stdid", "1", "qt_hifztracker_suraid", "103");
        assertEquals(1, added.size());
        assertEquals("1", added.get(0).optString("qt_hifztracker_schlid"));
    }
}
