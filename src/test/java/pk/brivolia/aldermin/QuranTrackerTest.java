/*
 * Drives the administrator's Quran tracker. After an admin login, the academics section lists the
 * chosen class's students with their progress. Clicking a student opens a screen whose pager holds
 * summary, hifz and revision pages. Tests change aaya statuses and assign or remove surahs through
 * alert dialogs, then check the latest toast, the driver's server rows and the refreshed pages.
 * Some tests change server rows while a dialog is open, so the confirmed write is refused. The
 * helpers lay out recycler views at a fixed size so that view holders exist for the positions
 * asked for.
 */
package pk.brivolia.aldermin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import pk.brivolia.aldermin.Activities.AcademicsTabActivity;
import pk.brivolia.aldermin.Activities.AdminQTActivity;

/**
 * Choosing a student for the Quran tracker; progress at a glance, hifz tracking and
 * revision tracking.
 */
public class QuranTrackerTest extends AppTest {

    /**
     * Pager positions of the tracker screen's three pages.
     */
    static final int SUMMARY = 0, HIFZ = 1, REVISION = 2;

    void openTracker() {
        loginAs("ADM001", "admin123");
        app.drawer(R.id.nav_academics);
        app.click(R.id.imgbtn_qt);
        // The tracker list sits on the admin's academics tab screen.
        assertScreen(AcademicsTabActivity.class, app.top());
    }

    View item(View root, int rvId, int position) {
        RecyclerView rv = root.findViewById(rvId);
        // Measuring and laying out at 1080 by 6000 pixels gives every row of these short lists a
        // view holder. findViewHolderForAdapterPosition returns null for a row that was not laid
        // out, and the itemView access below would then throw.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 6000);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    String text(View item, int id) {
        return ((TextView) item.findViewById(id)).getText().toString();
    }

    /** Opens the tracker of the nth student of the chosen batch and shows one of its pages. */
    View openStudent(int position, int page) {
        // The students list is searched across the whole top window, not inside one fragment.
        item(app.top().getWindow().getDecorView(), R.id.rclrvw_students, position).performClick();
        app.settle();
        assertScreen(AdminQTActivity.class, app.top());
        return page(page);
    }

    View page(int page) {
        ((ViewPager) app.top().findViewById(R.id.container)).setCurrentItem(page);
        app.settle();
        return ((AdminQTActivity) app.top()).getFragmentFromList(page).getView();
    }

    AlertDialog dialog() {
        // Reads the dialog Robolectric recorded as latest, which must be an AlertDialog.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    void confirm() {
        // Confirms with the positive button, then settles so that the write and its toast finish.
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        app.settle();
    }

    /** The checkboxes of a surah dialog, in the order of their surahs. */
    CheckBox surahBox(int n) {
        ViewGroup table = dialog().findViewById(R.id.tbllt_container);
        // The column count is taken from the first row, and every row is assumed to be that wide.
        int cols = ((ViewGroup) table.getChildAt(0)).getChildCount();
        // The index is split row-major. With, say, 3 columns, n = 4 gives row 4 / 3 = 1 and column
        // 4 % 3 = 1.
        return (CheckBox) ((ViewGroup) table.getChildAt(n / cols)).getChildAt(n % cols);
    }

    String stat(String det, String trackerid, String aayaid) {
        // A table name containing "hifz" keys on _hifztrackerid, and any other name on
        // _revtrackerid. The first matching row is read, and no match throws from get(0).
        return app.server.where(det, det + (det.contains("hifz") ? "_hifztrackerid" : "_revtrackerid"), trackerid, det + "_aayaid", aayaid)
                .get(0).optString(det + "_stat");
    }

    @Test
    public void choosesAStudentAndSeesTheProgressAtAGlance() {
        openTracker();
        View tab = app.top().getWindow().getDecorView();
        View ali = item(tab, R.id.rclrvw_students, 0);
        assertEquals("Ali Raza", text(ali, R.id.txtvw_name));
        assertEquals("31.0%", text(ali, R.id.txtvw_progress));
        assertEquals("2", text(ali, R.id.txtvw_numsurah));
        assertEquals("Ahmed Khan", text(item(tab, R.id.rclrvw_students, 1), R.id.txtvw_name));
        // Class 1 lists a different first student; class 0 is picked again before opening a
        // student.
        app.pick(R.id.spnnr_class, 1);
        assertEquals("Zara Raza", text(item(tab, R.id.rclrvw_students, 0), R.id.txtvw_name));
        app.pick(R.id.spnnr_class, 0);

        View summary = openStudent(0, SUMMARY);
        assertEquals("78.8%", ((TextView) summary.findViewById(R.id.txtvw_ongoingprogress)).getText().toString());
        assertEquals("1", ((TextView) summary.findViewById(R.id.txtvw_numayaanotmem)).getText().toString());
        assertEquals("5", ((TextView) summary.findViewById(R.id.txtvw_numrevised)).getText().toString());
        RecyclerView glance = summary.findViewById(R.id.rclrvw_qtprogglance);
        // The glance lists six surahs for the first student.
        assertEquals(6, glance.getAdapter().getItemCount());
        assertEquals("67%", text(item(summary, R.id.rclrvw_qtprogglance, 0), R.id.txtvw_surahperc));
        assertEquals("100%", text(item(summary, R.id.rclrvw_qtprogglance, 3), R.id.txtvw_surahperc));
        assertEquals("0%", text(item(summary, R.id.rclrvw_qtprogglance, 5), R.id.txtvw_surahperc));
    }

    @Test
    public void hifzStatusOfOneAayaAndOfSeveral() throws Exception {
        openTracker();
        View hifz = openStudent(0, HIFZ);
        assertEquals("Al-Fatihah", ((Spinner) hifz.findViewById(R.id.spnnr_surah)).getSelectedItem());
        // The first surah is selected by default and lists all 7 of its aayas.
        assertEquals(7, ((RecyclerView) hifz.findViewById(R.id.rclrvw_aayats)).getAdapter().getItemCount());

        item(hifz, R.id.rclrvw_aayats, 6).performClick();
        app.settle();
        assertTrue(dialog().isShowing());
        // The hifz test stores 3 for radio button 4, and the revision test stores 2 for radio
        // button 3.
        dialog().findViewById(R.id.radbtn_4).performClick();
        confirm();
        assertEquals("status updated", ShadowToast.getTextOfLatestToast());
        assertEquals("3", stat("qt_hifztrackerdet", "1", "1007"));

        // Long clicks select aayas 5 and 6 for a single multi-aaya change, which shows the
        // floating action button.
        item(hifz, R.id.rclrvw_aayats, 4).performLongClick();
        item(hifz, R.id.rclrvw_aayats, 5).performLongClick();
        app.settle();
        View fab = hifz.findViewById(R.id.fab_multiaction);
        assertEquals(View.VISIBLE, fab.getVisibility());
        fab.performClick();
        app.settle();
        confirm();
        // The toast counts the aayas that were updated; both rows now read 3.
        assertEquals("All (2) AAYAS updated", ShadowToast.getTextOfLatestToast());
        assertEquals("3", stat("qt_hifztrackerdet", "1", "1005"));
        assertEquals("3", stat("qt_hifztrackerdet", "1", "1006"));

        // The glance is computed again: Al-Fatihah's aayas now hold 20 of 21 points.
        assertEquals("95%", text(item(page(SUMMARY), R.id.rclrvw_qtprogglance, 0), R.id.txtvw_surahperc));

        // Back on the tab, the student's card shows the new overall progress.
        app.top().onBackPressed();
        app.settle();
        assertScreen(AcademicsTabActivity.class, app.top());
        // The student card's overall progress rises from 31.0% to 38.1% after these changes.
        assertEquals("38.1%", text(item(app.top().getWindow().getDecorView(), R.id.rclrvw_students, 0), R.id.txtvw_progress));
    }

    @Test
    public void hifzAssignsAndRemovesSurahs() {
        openTracker();
        View hifz = openStudent(0, HIFZ);
        hifz.findViewById(R.id.imgbtn_addsurah).performClick();
        app.settle();
        // A surah the student already has is shown checked and disabled, so it cannot be added
        // again.
        assertTrue(surahBox(0).isChecked() && !surahBox(0).isEnabled());
        surahBox(1).setChecked(true);
        confirm();

        assertEquals("all surahs inserted", ShadowToast.getTextOfLatestToast());
        List<JSONObject> added = app.server.where("qt_hifztracker", "qt_hifztracker_stdid", "1", "qt_hifztracker_suraid", "103");
        assertEquals(1, added.size());
        String trackerid = added.get(0).optString("qt_hifztracker_hifztrackerid");
        // Adding a surah creates one tracker row and one detail row per aaya, here 3, each
        // starting at status 0.
        assertEquals(3, app.server.where("qt_hifztrackerdet", "qt_hifztrackerdet_hifztrackerid", trackerid, "qt_hifztrackerdet_stat", "0").size());
        // After the insert, the spinner selects the new surah and lists its aayas.
        assertEquals("Al-Asr", ((Spinner) hifz.findViewById(R.id.spnnr_surah)).getSelectedItem());
        assertEquals(3, ((RecyclerView) hifz.findViewById(R.id.rclrvw_aayats)).getAdapter().getItemCount());

        hifz.findViewById(R.id.imgbtn_removesurah).performClick();
        app.settle();
        surahBox(2).setChecked(true);
        confirm();
        assertEquals("all surahs removed", ShadowToast.getTextOfLatestToast());
        // Removing a surah deletes its tracker row along with all its detail rows.
        assertTrue(app.server.where("qt_hifztracker", "qt_hifztracker_suraid", "103").isEmpty());
        assertTrue(app.server.where("qt_hifztrackerdet", "qt_hifztrackerdet_hifztrackerid", trackerid).isEmpty());
        // The spinner is back to the student's two surahs.
        assertEquals(2, ((Spinner) hifz.findViewById(R.id.spnnr_surah)).getCount());
    }

    @Test
    public void hifzSurahAssignedMeanwhileEndsTheAdding() throws Exception {
        openTracker();
        View hifz = openStudent(0, HIFZ);
        hifz.findViewById(R.id.imgbtn_addsurah).performClick();
        app.settle();
        surahBox(1).setChecked(true);
        surahBox(2).setChecked(true);
        // Al-Kawthar is given to the student meanwhile, so its insert is refused.
        app.server.insert("qt_hifztracker", "qt_hifztracker_hifztrackerid", new JSONObject().put("qt_hifztracker_stdid", "1").put("qt_hifztracker_suraid", "108"));
        confirm();
        // The progress dialog must not remain the latest dialog once the adding ends.
        assertFalse(AppDriver.dialog() instanceof ProgressDialog);
        assertEquals("some surahs could not be added", ShadowToast.getTextOfLatestToast());
        // The spinner is reloaded after the partial failure, now holding 4 surahs.
        assertEquals(4, ((Spinner) hifz.findViewById(R.id.spnnr_surah)).getCount());
    }

    @Test
    public void hifzSurahRemovedMeanwhileEndsTheRemoving() {
        openTracker();
        View hifz = openStudent(0, HIFZ);
        hifz.findViewById(R.id.imgbtn_removesurah).performClick();
        app.settle();
        surahBox(0).setChecked(true);
        surahBox(1).setChecked(true);
        // Al-Ikhlas is taken off the student's tracker meanwhile.
        app.server.delete("qt_hifztracker", "qt_hifztracker_hifztrackerid", "2");
        confirm();
        assertFalse(AppDriver.dialog() instanceof ProgressDialog);
        // showedToast searches every toast, not only the latest.
        assertTrue(ShadowToast.showedToast("some surahs could not be removed"));
        // The spinner reloads with nothing left, so it shows the placeholder entry.
        assertEquals("No Surah Found", ((Spinner) hifz.findViewById(R.id.spnnr_surah)).getSelectedItem());
    }

    @Test
    public void revisionTracksItsOwnSurahs() {
        openTracker();
        View rev = openStudent(0, REVISION);
        // The revision page keeps its own surah list, so its first selection differs from the hifz
        // page.
        assertEquals("An-Nas", ((Spinner) rev.findViewById(R.id.spnnr_surah)).getSelectedItem());
        item(rev, R.id.rclrvw_aayats, 3).performClick();
        app.settle();
        dialog().findViewById(R.id.radbtn_3).performClick();
        confirm();
        assertEquals("status updated", ShadowToast.getTextOfLatestToast());
        // The fourth aaya of the selected surah has id 114004.
        assertEquals("2", stat("qt_revisiontrackerdet", "1", "114004"));

        rev.findViewById(R.id.imgbtn_addsurah).performClick();
        app.settle();
        surahBox(4).setChecked(true);
        confirm();
        assertEquals("all surahs inserted", ShadowToast.getTextOfLatestToast());
        // The fifth box adds surah 113 to the revision tracker only.
        assertEquals(1, app.server.where("qt_revisiontracker", "qt_revisiontracker_stdid", "1", "qt_revisiontracker_surahid", "113").size());
        assertEquals("Al-Falaq", ((Spinner) rev.findViewById(R.id.spnnr_surah)).getSelectedItem());
        // After the insert, the spinner selects the new surah and lists its 5 aayas.
        assertEquals(5, ((RecyclerView) rev.findViewById(R.id.rclrvw_aayats)).getAdapter().getItemCount());
        // The hifz tracker is not changed.
        assertTrue(app.server.where("qt_hifztracker", "qt_hifztracker_suraid", "113").isEmpty());
    }

    @Test
    public void revisionSurahAssignedMeanwhileIsNotReportedAsInserted() throws Exception {
        openTracker();
        View rev = openStudent(0, REVISION);
        rev.findViewById(R.id.imgbtn_addsurah).performClick();
        app.settle();
        surahBox(1).setChecked(true);
        surahBox(4).setChecked(true);
        // Al-Asr is given to the student meanwhile, so the first insert is refused.
        app.server.insert("qt_revisiontracker", "qt_revisiontracker_revtrackerid", new JSONObject().put("qt_revisiontracker_stdid", "1").put("qt_revisiontracker_surahid", "103"));
        confirm();
        assertEquals("some surahs could not be added", ShadowToast.getTextOfLatestToast());
        // The insert for the other checked surah is still stored, so one refusal does not stop the
        // rest.
        assertEquals(1, app.server.where("qt_revisiontracker", "qt_revisiontracker_stdid", "1", "qt_revisiontracker_surahid", "113").size());
    }

    @Test
    public void unchangedOrVanishedAayaStatusIsNotSaved() {
        openTracker();
        View hifz = openStudent(0, HIFZ);
        item(hifz, R.id.rclrvw_aayats, 0).performClick();
        app.settle();
        // Confirming without changing the radio choice sends nothing and reports no change.
        confirm();
        assertEquals("no changes made", ShadowToast.getTextOfLatestToast());
        // No upd_QT_aayastat call reaches the server.
        assertFalse(app.server.calls.contains("upd_QT_aayastat"));

        // Meanwhile the surah was taken off the student's tracker.
        app.server.delete("qt_hifztrackerdet", "qt_hifztrackerdet_hifztrackerid", "1");
        // The page still lists the aaya, but its detail row is gone, so the update is refused.
        item(hifz, R.id.rclrvw_aayats, 6).performClick();
        app.settle();
        dialog().findViewById(R.id.radbtn_2).performClick();
        confirm();
        assertEquals("unable to change status", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void studentWithoutSurahsHasNothingToTrack() {
        openTracker();
        // The student at position 2 has no hifz surahs.
        View hifz = openStudent(2, HIFZ);
        assertEquals("No Surah Found", ((Spinner) hifz.findViewById(R.id.spnnr_surah)).getSelectedItem());
        // With no surahs the aaya list is GONE.
        assertEquals(View.GONE, hifz.findViewById(R.id.rclrvw_aayats).getVisibility());

        hifz.findViewById(R.id.imgbtn_addsurah).performClick();
        app.settle();
        // Confirming with no box checked sends no insert.
        confirm();
        assertEquals("no new surah selected", ShadowToast.getTextOfLatestToast());
        assertFalse(app.server.calls.contains("ins_QT_hifztracker"));
    }
}
