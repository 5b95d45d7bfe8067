/*
 * Starts screens directly by intent, one test at a time, and checks their spinners, lists, check
 * boxes and toasts. Most tests first log in as the admin or as employee EMP001, because the screen
 * reads that session. The open helper adds the school id "1" extra. The helpers items, list, item
 * and checkboxes turn spinner adapters, laid-out lists and check box tables into plain lists of
 * strings, so a single assertEquals covers both content and order. Some tests change app.server's
 * rows or check app.server.calls to see when a screen fetches.
 */
package pk.brivolia.aldermin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.VideoView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.util.ArrayList;
import java.util.List;

import pk.brivolia.aldermin.Activities.AcademicsTabActivity;
import pk.brivolia.aldermin.Activities.CreateDiaryActivity;
import pk.brivolia.aldermin.Activities.EmpCreateDiaryActivity;
import pk.brivolia.aldermin.Activities.EmpInvDetActivity;
import pk.brivolia.aldermin.Activities.EmpInventoryActivity;
import pk.brivolia.aldermin.Activities.IntroActivity;
import pk.brivolia.aldermin.Activities.MngBooksActivity;
import pk.brivolia.aldermin.Activities.QTAddSurahActivity;
import pk.brivolia.aldermin.Activities.SearchBookActivity;
import pk.brivolia.aldermin.Activities.StdRmrkRprtActivity;
import pk.brivolia.aldermin.Activities.TestActivity;
import pk.brivolia.aldermin.Activities.ViewBookActivity;
import pk.brivolia.aldermin.Activities.ViewDiaryActivity;
import pk.brivolia.aldermin.Fragments.LibraryFragment;

/**
 * The screens that nothing in the app opens, each started by its intent with the extras its code
 * reads, after the login of the role whose session it reads.
 */
public class OrphanScreensTest extends AppTest {

    /** Starts a screen of school 1 as its code expects to be started. */
    <T extends Activity> T open(Class<T> cls) {
        // The extra key is read from the string resource TAG_SI_SCHOOLS_ID, so it follows whatever
        // key the screens read with the same resource.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), cls);
        i.putExtra(RuntimeEnvironment.getApplication().getString(R.string.TAG_SI_SCHOOLS_ID), "1");
        return app.launch(cls, i);
    }

    List<String> items(int spinnerId) {
        Spinner s = app.view(spinnerId);
        List<String> out = new ArrayList<>();
        // Reads every adapter entry, not just the selected one, and uses toString. The list
        // therefore mirrors the spinner's whole content in adapter order.
        for (int i = 0; i < s.getAdapter().getCount(); i++) out.add(s.getAdapter().getItem(i).toString());
        return out;
    }

    RecyclerView list(int id) {
        RecyclerView rv = app.view(id);
        // Lays the list out at 1080 by 4000 so that view holders exist. Without this step, item's
        // findViewHolderForAdapterPosition would return null.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 4000);
        return rv;
    }

    View item(int listId, int position) {
        return list(listId).findViewHolderForAdapterPosition(position).itemView;
    }

    /** The names on the check boxes shown in a table of students. */
    List<String> checkboxes(TableLayout table) {
        List<String> out = new ArrayList<>();
        for (int r = 0; r < table.getChildCount(); r++) {
            // Each table row can hold up to three check boxes. Missing or hidden ones are skipped,
            // and checked ones get " [x]". For example, a row with two visible boxes, the first
            // checked, adds "Ali Raza [x]" and "Ahmed Khan".
            for (int id : new int[]{R.id.chkbox1, R.id.chkbox2, R.id.chkbox3}) {
                CheckBox c = table.getChildAt(r).findViewById(id);
                if (c != null && c.getVisibility() == View.VISIBLE) out.add(c.getText() + (c.isChecked() ? " [x]" : ""));
            }
        }
        return out;
    }

    @Test
    public void introPlaysTheLogoBehindACurtain() {
        IntroActivity intro = app.launch(IntroActivity.class);
        ShadowVideoView video = shadowOf((VideoView) intro.findViewById(R.id.videoView1));
        // The video is expected to point at the raw logo resource, with the curtain covering it
        // until playback is prepared.
        assertEquals("android.resource://pk.brivolia.aldermin/raw/logo", video.getVideoURIString());
        assertEquals(View.VISIBLE, app.view(R.id.lnlt_curtain).getVisibility());

        // The prepared callback is fired by hand. advance(1) then runs the posted step that hides
        // the curtain.
        video.getOnPreparedListener().onPrepared(null);
        app.advance(1);
        assertEquals(View.GONE, app.view(R.id.lnlt_curtain).getVisibility());
        video.getOnCompletionListener().onCompletion(null);
        // The toast text is compared exactly as the screen shows it on completion.
        assertEquals("competed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void testScreenToastsOnItsButton() {
        app.launch(TestActivity.class);
        app.click(R.id.button1);
        assertEquals("dial ok", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void remarksReportShowsItsLayout() {
        loginAs("ADM001", "admin123");
        open(StdRmrkRprtActivity.class);
        assertScreen(StdRmrkRprtActivity.class, app.top());
        assertTrue(app.shows("Remarks Report"));
    }

    @Test
    public void createDiaryOffersBatchesSubjectsTeachersAndStudents() {
        loginAs("ADM001", "admin123");
        open(CreateDiaryActivity.class);
        // Department index 1 narrows the teachers to one. Batch index 2 changes both the subjects
        // and the checked student table. Batch index 3 hides the table and shows the empty text.
        assertEquals(List.of("(Grade 6 A) 2025-2026", "(Grade 7 A) 2025-2026", "(Grade 8 B) 2025-2026", "(Grade 6 A) 2024-2025"),
                items(R.id.spnnr_batch));
        assertEquals(List.of("Mathematics ~ Core", "English ~ Core", "Science ~ Core"), items(R.id.spnnr_sub));
        assertEquals(List.of("Science", "Humanities", "Accounts"), items(R.id.spnnr_depart));
        assertEquals(List.of("Bilal Ahmed", "Sana Iqbal"), items(R.id.spnnr_tchrs));
        TableLayout students = app.view(R.id.tbllt_stdlist);
        assertEquals(List.of("Ali Raza", "Ahmed Khan", "Fatima Noor"), checkboxes(students));
        // btn_all ticks every visible box and btn_none clears them again. The names stay the same,
        // so only the " [x]" marks change.
        app.click(R.id.btn_all);
        assertEquals(List.of("Ali Raza [x]", "Ahmed Khan [x]", "Fatima Noor [x]"), checkboxes(students));
        app.click(R.id.btn_none);
        assertEquals(List.of("Ali Raza", "Ahmed Khan", "Fatima Noor"), checkboxes(students));

        app.pick(R.id.spnnr_depart, 1);
        assertEquals(List.of("Hina Javed"), items(R.id.spnnr_tchrs));
        app.pick(R.id.spnnr_batch, 2);
        assertEquals(List.of("Physics ~ Core", "Chemistry ~ Core"), items(R.id.spnnr_sub));
        assertEquals(List.of("Ayesha Iqbal", "Hamza Ali"), checkboxes(students));
        // last year's batch has no students left
        app.pick(R.id.spnnr_batch, 3);
        assertEquals(View.GONE, students.getVisibility());
        assertTrue(app.shows("No Student Found"));
    }

    @Test
    public void addSurahListsEverySurahWithTheChosenOnesLocked() {
        loginAs("ADM001", "admin123");
        Intent i = new Intent(RuntimeEnvironment.getApplication(), QTAddSurahActivity.class);
        i.putExtra(RuntimeEnvironment.getApplication().getString(R.string.TAG_SI_SCHOOLS_ID), "1");
        ContentValues chosen = new ContentValues();
        chosen.put(RuntimeEnvironment.getApplication().getString(R.string.TAG_QURANSURAH_ID), "112");
        // selectedSura carries one ContentValues entry holding a surah id. The screen lists all 6
        // surahs, and the one passed in is shown checked and disabled so that it can't be
        // unticked.
        i.putParcelableArrayListExtra("selectedSura", new ArrayList<>(List.of(chosen)));
        app.launch(QTAddSurahActivity.class, i);

        assertEquals(6, list(R.id.rclrvw_surahs).getAdapter().getItemCount());
        CheckBox first = item(R.id.rclrvw_surahs, 0).findViewById(R.id.chkbox_surah);
        CheckBox ikhlas = item(R.id.rclrvw_surahs, 3).findViewById(R.id.chkbox_surah);
        assertEquals("الفاتحة", first.getText().toString());
        assertTrue(first.isEnabled());
        assertFalse(first.isChecked());
        assertEquals("الإخلاص", ikhlas.getText().toString());
        assertTrue(ikhlas.isChecked());
        assertFalse(ikhlas.isEnabled());
    }

    @Test
    public void libraryMenuLeadsToTheBookScreens() {
        loginAs("ADM001", "admin123");
        app.drawer(R.id.nav_academics);
        app.click(R.id.imgbtn_lib);
        // Nothing hosts the fragment; its own code reads the school from the admin's academics tabs.
        FragmentActivity host = (FragmentActivity) app.top();
        assertScreen(AcademicsTabActivity.class, host);
        // commitNow attaches the fragment synchronously, so its buttons exist before the clicks
        // below.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new LibraryFragment()).commitNow();

        app.click(R.id.imgbtn_fines);
        assertEquals("Work in progress", ShadowToast.getTextOfLatestToast());
        app.click(R.id.imgbtn_mngbook);
        assertScreen(MngBooksActivity.class, app.top());
        app.click(R.id.imgbtn_addbook);
        assertEquals("Work in progress", ShadowToast.getTextOfLatestToast());
        app.click(R.id.imgbtn_vwbook);
        assertScreen(ViewBookActivity.class, app.top());
        assertEquals("1", app.top().getIntent().getStringExtra("si_schools_id"));

        // The two finishes close ViewBookActivity and then MngBooksActivity. This brings back the
        // academics host, where the fragment's search button lives.
        app.top().finish();
        app.settle();
        app.top().finish();
        app.settle();
        app.click(R.id.imgbtn_srchbook);
        assertScreen(SearchBookActivity.class, app.top());
        assertEquals("1", app.top().getIntent().getStringExtra("si_schools_id"));
    }

    @Test
    public void viewBooksFiltersByState() throws Exception {
        loginAs("ADM001", "admin123");
        open(ViewBookActivity.class);
        assertEquals(List.of("Available", "Borrowed", "Coming Soon", "Lost", "Binding"), items(R.id.spnnr_fltr));
        assertEquals(4, list(R.id.rclrvw_books).getAdapter().getItemCount());

        app.pick(R.id.spnnr_fltr, 1);
        // Filter index 1 gives 3 books. Tapping the first opens a dialog, and AppDriver.dialog()
        // is dismissed so that later clicks reach the screen.
        assertEquals(3, list(R.id.rclrvw_books).getAdapter().getItemCount());
        item(R.id.rclrvw_books, 0).performClick();
        app.settle();
        assertTrue(app.texts().containsAll(List.of("#LB-003", "Gulliver's Travels", "BORROWED")));
        AppDriver.dialog().dismiss();

        // a book comes back: the list of its state follows the stand-in's rows
        app.server.first("si_libbook", "si_libbook_num", "LB-003").put("si_libbook_stat", "1");
        app.pick(R.id.spnnr_fltr, 0);
        assertEquals(5, list(R.id.rclrvw_books).getAdapter().getItemCount());
    }

    @Test
    public void searchBookByEachField() {
        loginAs("ADM001", "admin123");
        open(SearchBookActivity.class);
        app.click(R.id.imgbtn_srch);
        // An empty query sets the layout's error and makes no slct_libbooks call.
        assertEquals("*value cannot be null", ((android.support.design.widget.TextInputLayout) app.view(R.id.input_layout_srch)).getError());
        assertFalse(app.server.calls.contains("slct_libbooks"));

        // Each pick sets the field that the typed text is matched against. The three searches
        // expect 1 book, then 2, then none. With none, the list is hidden and "No Book Found" is
        // shown.
        app.pick(R.id.spnnr_fltr, 3);
        app.type(R.id.input_srch, "sagan");
        app.click(R.id.imgbtn_srch);
        assertEquals(1, list(R.id.rclrvw_books).getAdapter().getItemCount());
        item(R.id.rclrvw_books, 0).performClick();
        app.settle();
        assertTrue(app.texts().containsAll(List.of("#LB-005", "Cosmos", "COMING SOON")));
        AppDriver.dialog().dismiss();

        app.pick(R.id.spnnr_fltr, 2);
        app.type(R.id.input_srch, "classic");
        app.click(R.id.imgbtn_srch);
        assertEquals(2, list(R.id.rclrvw_books).getAdapter().getItemCount());

        app.pick(R.id.spnnr_fltr, 0);
        app.type(R.id.input_srch, "XX-9");
        app.click(R.id.imgbtn_srch);
        assertEquals(View.GONE, app.view(R.id.rclrvw_books).getVisibility());
        assertTrue(app.shows("No Book Found"));
    }

    @Test
    public void viewDiaryChoosesAmongTheTeachersBatchesAndStudents() {
        loginAs("EMP001", "teach123");
        open(ViewDiaryActivity.class);
        // For teacher EMP001 only two batches are offered, and the student spinner lists first
        // names only. Picking batch 1 replaces Ali, Ahmed and Fatima with Ayesha and Hamza.
        assertEquals(List.of("(Grade 6 A) 2025-2026", "(Grade 8 B) 2025-2026"), items(R.id.spnnr_batch));
        assertEquals(List.of("Ali", "Ahmed", "Fatima"), items(R.id.spnnr_std));
        app.pick(R.id.spnnr_batch, 1);
        assertEquals(List.of("Ayesha", "Hamza"), items(R.id.spnnr_std));
        assertFalse(app.shows("No Student Found"));
    }

    @Test
    public void employeeCreateDiaryOffersTheTeachersSubjectsAndStudents() {
        loginAs("EMP001", "teach123");
        open(EmpCreateDiaryActivity.class);
        assertEquals(List.of("(Grade 6 A) 2025-2026", "(Grade 8 B) 2025-2026"), items(R.id.spnnr_batch));
        // The employee version offers the teacher's subjects across their batches. Its student
        // table reacts to btn_all and to a batch pick the same way as CreateDiaryActivity.
        assertEquals(List.of("Mathematics ~ Core", "Science ~ Core", "Physics ~ Core"), items(R.id.spnnr_sub));
        TableLayout students = app.view(R.id.tbllt_stdlist);
        assertEquals(List.of("Ali Raza", "Ahmed Khan", "Fatima Noor"), checkboxes(students));
        app.click(R.id.btn_all);
        assertEquals(List.of("Ali Raza [x]", "Ahmed Khan [x]", "Fatima Noor [x]"), checkboxes(students));
        app.pick(R.id.spnnr_batch, 1);
        assertEquals(List.of("Ayesha Iqbal", "Hamza Ali"), checkboxes(students));
    }

    @Test
    public void inventoryListsTheEmployeesRequests() {
        loginAs("EMP001", "teach123");
        open(EmpInventoryActivity.class);
        RecyclerView requests = list(R.id.rclrvw_reqeusts);
        assertEquals(2, requests.getAdapter().getItemCount());
        View first = item(R.id.rclrvw_reqeusts, 0);
        assertEquals("Stationery Store", ((TextView) first.findViewById(R.id.txtvw_store)).getText().toString());
        assertEquals("issued", ((TextView) first.findViewById(R.id.txtvw_stat)).getText().toString());
        assertEquals("Science Store", ((TextView) item(R.id.rclrvw_reqeusts, 1).findViewById(R.id.txtvw_store)).getText().toString());

        // Tapping a request row is expected to open EmpInvDetActivity with the school id "1"
        // passed on in its intent.
        first.findViewById(R.id.lnlt_parent).performClick();
        app.settle();
        assertScreen(EmpInvDetActivity.class, app.top());
        assertEquals("1", app.top().getIntent().getStringExtra("si_schools_id"));
    }
}
