/*
 * Drives the library screens as the admin, end to end. openLibrary reaches the catalogue, and
 * openBook taps one of its rows to open that book's dialog. From there the issue or return screen
 * is worked through the app helpers, and each test checks the latest toast, the screen on top and
 * the rows held by app.server. The book and openIssues lookups read those rows directly, so the
 * assertions see what the app wrote, not only what it shows. openBook finds the catalogue list on
 * the current screen, so it only works once openLibrary or a finished issue or return has left the
 * catalogue on top.
 */
package pk.brivolia.aldermin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import pk.brivolia.aldermin.Activities.AcademicsTabActivity;
import pk.brivolia.aldermin.Activities.LibraryIssueBookActivity;
import pk.brivolia.aldermin.Activities.LibraryReturnBookActivity;

/** The library catalogue, issuing a book and returning a book. */
public class LibraryTest extends AppTest {

    /**
     * Logs in as the admin and goes drawer, academics, library button. The assertion stops the
     * test at once if the catalogue screen did not come up, so later failures are not misread.
     */
    void openLibrary() {
        loginAs("ADM001", "admin123");
        app.drawer(R.id.nav_academics);
        app.click(R.id.imgbtn_lib);
        assertScreen(AcademicsTabActivity.class, app.top());
    }

    /** Taps a book of the catalogue; its dialog tells the book's state. */
    void openBook(int position) {
        RecyclerView rv = app.view(R.id.rclrvw_libbooks);
        // The list is measured and laid out by hand so that its view holders get bound.
        // findViewHolderForAdapterPosition returns null for a position that is not laid out, so
        // tapping a row outside this 1080 by 4000 area would fail with a NullPointerException.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 4000);
        rv.findViewHolderForAdapterPosition(position).itemView.performClick();
        // The dialog's texts are read by the caller only after this settle returns.
        app.settle();
    }

    /** A view of the top screen (the catalogue's book dialog stays open behind the issue screen). */
    <V extends View> V onScreen(int id) {
        // The cast is unchecked. A wrong id or view type fails with a ClassCastException at the
        // caller's assignment, not inside this method.
        return (V) app.top().findViewById(id);
    }

    /**
     * Settles after the click, so the views that the radio choice shows or reloads are current
     * before the next read.
     */
    void check(int radioId) {
        onScreen(radioId).performClick();
        app.settle();
    }

    String text(int id) {
        return ((TextView) onScreen(id)).getText().toString();
    }

    JSONObject book(String num) {
        // Looks up the book row by its catalogue number, such as "LB-001", not by its id.
        return app.server.first("si_libbook", "si_libbook_num", num);
    }

    /**
     * An issue with an empty return date is still out. An empty list therefore means the book with
     * this id has no open issue; for example, id "1" is the book the first test issues as LB-001.
     */
    List<JSONObject> openIssues(String bookid) {
        return app.server.where("si_libbookissue", "si_libbookissue_bookid", bookid, "si_libbookissue_returndate", "");
    }

    @Test
    public void catalogueIssuesABookToAStudent() throws Exception {
        openLibrary();
        // All ten books are counted before any search narrows the list.
        assertEquals("10 book(s)", ((TextView) app.view(R.id.txtvw_counter)).getText().toString());
        openBook(0);
        // containsAll ignores the order of the dialog's texts, and "AVAILABLE" must be among them
        // before the book can be issued.
        assertTrue(app.texts().containsAll(List.of("AVAILABLE", "#LB-001", "A Brief History of Time", "Stephen Hawking", "SCIENCE", "PHYSICS")));
        app.click(R.id.fab_issue);

        assertScreen(LibraryIssueBookActivity.class, app.top());
        assertEquals("A Brief History of Time", text(R.id.txtvw_bookname));
        // The first student of the first batch holds two books.
        assertEquals("Ali Raza", text(R.id.txtvw_name));
        assertEquals("2", text(R.id.txtvw_bookstaken));
        TableLayout history = onScreen(R.id.tbllt_borrowdet);
        // Three rows are one header row plus the two books held. Row 1 is the first book held,
        // LB-003.
        assertEquals(3, history.getChildCount());
        assertEquals("LB-003", ((TextView) history.getChildAt(1).findViewById(R.id.txtvw_stdname)).getText().toString());

        // Picking the second student reloads the name, the book count and the history. A count of
        // "0" shows that Ahmed Khan holds no books.
        app.pick(R.id.spnnr_std, 1);
        assertEquals("Ahmed Khan", text(R.id.txtvw_name));
        assertEquals("0", text(R.id.txtvw_bookstaken));
        app.click(R.id.btn_issue);

        assertEquals("Book issued successfully", ShadowToast.getTextOfLatestToast());
        assertScreen(AcademicsTabActivity.class, app.top());
        // The new issue records the borrower kind "std", Ahmed Khan's student id 3, and batch and
        // school 1.
        JSONObject issue = openIssues("1").get(0);
        assertEquals("std", issue.getString("si_libbookissue_booktakenperson"));
        assertEquals("3", issue.getString("si_libbookissue_stdid"));
        assertEquals("1", issue.getString("si_libbookissue_batchid"));
        assertEquals("1", issue.getString("si_libbookissue_schlid"));
        // The book's status moves to "2", and opening its dialog again then reads BORROWED.
        assertEquals("2", book("LB-001").getString("si_libbook_stat"));
        openBook(0);
        assertTrue(app.shows("BORROWED"));
    }

    @Test
    public void bookIssuedWhileAnotherBatchLoadsIsNotRecordedUnderIt() throws Exception {
        openLibrary();
        openBook(0);
        app.click(R.id.fab_issue);
        // the next batch is picked and issue is pressed before its students are shown
        Spinner batch = onScreen(R.id.spnnr_clsbatch);
        // Calling the listener directly with position 1 starts loading the next batch. The issue
        // click on the following line happens while that load is still pending.
        batch.getOnItemSelectedListener().onItemSelected(batch, null, 1, 1);
        onScreen(R.id.btn_issue).performClick();
        app.settle();
        // No open issue for book 1 may exist, not even one under the first batch.
        assertTrue(openIssues("1").isEmpty());
    }

    @Test
    public void issuesABookToAnEmployee() throws Exception {
        openLibrary();
        openBook(1);
        app.click(R.id.fab_issue);
        // Choosing the employee radio shows the employee panel, with the Science department and
        // its first employee selected by default.
        check(R.id.radbtn_issuetoemp);
        assertEquals(View.VISIBLE, onScreen(R.id.lnlt_toemp).getVisibility());
        assertEquals("Science", ((Spinner) onScreen(R.id.spnnr_dept)).getSelectedItem());
        assertEquals("Bilal Ahmed", text(R.id.txtvw_name));
        assertEquals("1", text(R.id.txtvw_bookstaken));
        app.click(R.id.btn_issue);

        assertEquals("Book issued successfully", ShadowToast.getTextOfLatestToast());
        // Book id "2" is the book at position 1. An issue to an employee records the employee and
        // department ids and sets the student id to "0".
        JSONObject issue = openIssues("2").get(0);
        assertEquals("emp", issue.getString("si_libbookissue_booktakenperson"));
        assertEquals("1", issue.getString("si_libbookissue_empid"));
        assertEquals("1", issue.getString("si_libbookissue_depid"));
        assertEquals("0", issue.getString("si_libbookissue_stdid"));
        openBook(1);
        assertTrue(app.shows("BORROWED"));
    }

    @Test
    public void studentAndEmployeeWithTheSameIdShowTheirOwnBooks() throws Exception {
        openLibrary();
        openBook(1);
        app.click(R.id.fab_issue);
        // Ali Raza, the first student, and Bilal Ahmed, the first employee, both have the id 1
        check(R.id.radbtn_issuetoemp);
        TableLayout history = onScreen(R.id.tbllt_borrowdet);
        // The employee's history has a header and one row, LB-004. Switching back fills the same
        // TableLayout with the student's three rows, so an id of 1 is looked up separately for
        // each kind of borrower.
        assertEquals(2, history.getChildCount());
        assertEquals("LB-004", ((TextView) history.getChildAt(1).findViewById(R.id.txtvw_stdname)).getText().toString());

        check(R.id.radbtn_issuetostd);
        assertEquals("Ali Raza", text(R.id.txtvw_name));
        assertEquals(3, history.getChildCount());
        assertEquals("LB-003", ((TextView) history.getChildAt(1).findViewById(R.id.txtvw_stdname)).getText().toString());
    }

    @Test
    public void bookTakenMeanwhileIsNotIssued() throws Exception {
        openLibrary();
        openBook(0);
        app.click(R.id.fab_issue);
        // The status is changed only after the issue screen has loaded, so the book the screen
        // shows as available is already taken when issue is pressed.
        book("LB-001").put("si_libbook_stat", "2");
        app.click(R.id.btn_issue);

        // The app refuses with its error toast, stays on the issue screen and writes no issue.
        assertEquals("problem in issuing book.", ShadowToast.getTextOfLatestToast());
        assertScreen(LibraryIssueBookActivity.class, app.top());
        assertTrue(openIssues("1").isEmpty());
    }

    @Test
    public void searchFiltersTheCatalogue() {
        openLibrary();
        // "novel" narrows the catalogue to five books. The clear button then brings the count back
        // to ten.
        app.type(R.id.edtxt_search, "novel");
        assertEquals("5 book(s)", ((TextView) app.view(R.id.txtvw_counter)).getText().toString());
        app.click(R.id.imgbtn_clearsearch);
        assertEquals("10 book(s)", ((TextView) app.view(R.id.txtvw_counter)).getText().toString());

        EditText search = app.view(R.id.edtxt_search);
        // The search action fires with the field that the clear button emptied. It sets the
        // field's error to the err_empty string instead of searching.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals(app.top().getString(R.string.err_empty), search.getError().toString());
    }

    @Test
    public void returnsABook() throws Exception {
        openLibrary();
        // Position 7 holds LB-008, and it must show BORROWED before it is returned. fab_more opens
        // the menu that holds fab_return.
        openBook(7);
        assertTrue(app.shows("BORROWED"));
        app.click(R.id.fab_more);
        app.click(R.id.fab_return);

        assertScreen(LibraryReturnBookActivity.class, app.top());
        assertEquals("Ali Raza", ((Spinner) app.view(R.id.spnnr_std)).getSelectedItem());
        // The return screen opens with Ali Raza selected, and item 1 of his book spinner is
        // LB-008.
        app.pick(R.id.spnnr_book, 1);
        assertTrue(((Spinner) app.view(R.id.spnnr_book)).getSelectedItem().toString().startsWith("LB-008 - Robinson Crusoe"));
        app.click(R.id.btn_return);

        assertEquals("Book returned", ShadowToast.getTextOfLatestToast());
        assertScreen(AcademicsTabActivity.class, app.top());
        // Issue 3 gets a return date, and the book's status goes back to "1", so its dialog shows
        // AVAILABLE again.
        assertFalse(app.server.first("si_libbookissue", "si_libbookissue_bookissueid", "3").getString("si_libbookissue_returndate").isEmpty());
        assertEquals("1", book("LB-008").getString("si_libbook_stat"));
        // Book id 3 keeps its one open issue, so the return closed only the chosen issue.
        assertEquals(1, openIssues("3").size());
        openBook(7);
        assertTrue(app.shows("AVAILABLE"));
    }

    @Test
    public void borrowerWithoutBooksHasNothingToReturn() {
        openLibrary();
        app.click(R.id.fab_more);
        app.click(R.id.fab_return);
        // The second student holds no books, so the spinner shows its placeholder. Return is
        // refused with a toast, and upd_returnlibbook is never called.
        app.pick(R.id.spnnr_std, 1);
        assertTrue(app.shows("No borrowed books"));
        app.click(R.id.btn_return);

        assertEquals("No borrowed book selected", ShadowToast.getTextOfLatestToast());
        assertScreen(LibraryReturnBookActivity.class, app.top());
        assertFalse(app.server.calls.contains("upd_returnlibbook"));
    }
}
