/*
 * Robolectric tests drive an employee's tabbed collaboration screen end to end: each test logs in
 * as EMP001 and reaches the screen through the drawer and a collaboration button, or straight from
 * a dashboard button. Lists and dialogs are then read and compared with rows held by app.server,
 * the stub server. Helpers read views of the page the ViewPager shows, bind every RecyclerView row
 * by hand to collect its texts, and format dates as the lists do, so expected values can be built
 * from LocalDate.now() offsets. Some tests change server rows before opening a screen to reach
 * empty, missing or refused cases, then check recorded server calls and stored rows.
 */
package pk.brivolia.aldermin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.MultiAutoCompleteTextView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import pk.brivolia.aldermin.Activities.EmailDetActivity;
import pk.brivolia.aldermin.Activities.EmpBlogpostDetActivity;
import pk.brivolia.aldermin.Activities.EmpCollabTabActivity;
import pk.brivolia.aldermin.Activities.GalleryViewerActivity;
import pk.brivolia.aldermin.Activities.TaskDetailActivity;

/**
 * An employee's documents, gallery, tasks, blog, email, events and news, reached from
 * the collaboration screen and the dashboard's buttons.
 */
public class EmpCollabTest extends AppTest {

    /** Logs in as the teacher and opens a button of the collaboration screen. */
    void openCollab(int button) {
        // Login comes first; the drawer entry then opens the collaboration screen, whose button
        // must bring the tabbed activity to the top, as the last assertion checks.
        loginAs("EMP001", "teach123");
        app.drawer(R.id.nav_collab);
        app.click(button);
        assertScreen(EmpCollabTabActivity.class, app.top());
    }

    /** Logs in as the teacher and opens a button of the dashboard. */
    void openFromDashboard(int button) {
        // Same login, but the dashboard button is clicked without the drawer; callers check which
        // tab it landed on with page().
        loginAs("EMP001", "teach123");
        app.click(button);
        assertScreen(EmpCollabTabActivity.class, app.top());
    }

    /**
     * The tests expect these indexes: documents 0, gallery 1, tasks 2, blog 3, mail 4, events 5,
     * news 6.
     */
    int page() {
        return ((ViewPager) app.view(R.id.container)).getCurrentItem();
    }

    /** A view of the page shown (neighbouring pages reuse some ids). */
    @SuppressWarnings("unchecked")
    <V extends View> V inPage(int id) {
        ViewPager pager = app.view(R.id.container);
        // The cast assumes the pager's adapter is a FragmentPagerAdapter; any other adapter throws
        // ClassCastException here.
        Fragment f = ((FragmentPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem());
        // The unchecked cast is checked only at the caller's assignment, so a wrong expected type
        // fails there; a fragment without a view gives a NullPointerException.
        return (V) f.getView().findViewById(id);
    }

    static List<String> sorted(List<String> l) {
        // Sorting both sides lets tests compare lists whose order is not under test; duplicates
        // are kept, so counts still matter, and the result is unmodifiable.
        return l.stream().sorted().toList();
    }

    /** The texts of a list's rows (the given view of each). */
    static List<String> rows(RecyclerView rv, int id) {
        List<String> out = new ArrayList<>();
        // Rows are bound straight from the adapter rather than read from laid-out children, so
        // rows that would be off screen are included: 20 items give 20 texts.
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            // A new holder per position, made for that position's view type, so lists mixing row
            // layouts bind each row with its own layout.
            RecyclerView.ViewHolder h = rv.getAdapter().createViewHolder(rv, rv.getAdapter().getItemViewType(i));
            rv.getAdapter().bindViewHolder(h, i);
            // Every row's layout must hold a TextView with this id, or this throws; the text is
            // read after the adapter has bound it, so it is formatted as shown.
            out.add(((TextView) h.itemView.findViewById(id)).getText().toString());
        }
        return out;
    }

    /** The row of a list whose given view shows the text, laid out. */
    static View row(RecyclerView rv, int id, String text) {
        // With duplicate texts the first matching position wins.
        int i = rows(rv, id).indexOf(text);
        // The message lists every row text, so a failure shows what the list held.
        if (i < 0) throw new AssertionError("no row " + text + " in " + rows(rv, id));
        // Measuring and laying out in a fixed 1080 by 8000 area gives holders to rows far down the
        // list; findViewHolderForAdapterPosition returns null for positions that have none.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 8000);
        // Unlike the detached holders made in rows, this itemView belongs to the list, so clicks
        // on its children reach the adapter's listeners.
        return rv.findViewHolderForAdapterPosition(i).itemView;
    }

    static String text(View parent, int id) {
        // Throws if the view is absent or not a TextView.
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** A date as the lists show it: "07 March, 2026". */
    String shown(LocalDate d) {
        // Day is zero-padded and the month name is read from the app's arr_months resource at
        // month minus one: a March date has getMonthValue 3, so index 2 is used.
        return String.format("%02d", d.getDayOfMonth()) + " "
                + app.top().getResources().getStringArray(R.array.arr_months)[d.getMonthValue() - 1] + ", " + d.getYear();
    }

    /** The intents that hand a file to a viewer app (the permission questions leave the app too). */
    List<Intent> viewers() {
        // Filtering on ACTION_VIEW lets a test assert exactly one viewer launch, or none, whatever
        // else app.external recorded.
        return app.external.stream().filter(i -> Intent.ACTION_VIEW.equals(i.getAction())).toList();
    }

    /** The user answers the storage permission the app asked for last. */
    void answerPermission(int result) {
        // Taking the request the activity last made gives the app's own request code and
        // permission array.
        ShadowActivity.PermissionsRequest req = shadowOf(app.top()).getLastRequestedPermission();
        // Calls the activity's callback as the system would after the user answers; the single
        // result fits only requests for one permission.
        app.top().onRequestPermissionsResult(req.requestCode, req.requestedPermissions, new int[]{result});
        // Work started by the answer, such as the next request or the download, runs before the
        // caller asserts.
        app.settle();
    }

    @Test
    public void documentsShowOwnSharedAndRecentFoldersAndAFileIsDownloadedAndOpened() throws Exception {
        // The documents button of the dashboard lands on page 0.
        openFromDashboard(R.id.btn_doc);
        assertEquals(0, page());
        assertEquals(sorted(List.of("Lesson plans", "Exam papers")), sorted(rows(app.view(R.id.rclrvw_mydoc), R.id.txtvw_foldername)));
        assertEquals(sorted(List.of("Staff circulars", "Science department")), sorted(rows(app.view(R.id.rclrvw_shareddoc), R.id.txtvw_foldername)));
        // recent: folders made in the last seven days
        assertEquals(sorted(List.of("Lesson plans", "Science department")), sorted(rows(app.view(R.id.rclrvw_recentdoc), R.id.txtvw_foldername)));
        // Section buttons swap which layout is visible: after the recent button, the recent
        // section shows and the own section is hidden.
        app.click(R.id.btn_recent);
        assertTrue(app.view(R.id.lnlt_recent).isShown());
        assertFalse(app.view(R.id.lnlt_mydoc).isShown());
        app.click(R.id.btn_mydoc);
        // Lesson plans is expected to show an update date two days before today and the access
        // type personal.
        View folder = row(app.view(R.id.rclrvw_mydoc), R.id.txtvw_foldername, "Lesson plans");
        assertEquals(shown(LocalDate.now().minusDays(2)), text(folder, R.id.txtvw_dtupd));
        assertEquals("personal", text(folder, R.id.txtvw_accstype));

        // Clicking the row's parent layout opens the folder's file list.
        folder.findViewById(R.id.lnlt_prnt).performClick();
        app.settle();
        assertEquals("total 2 files in this folder.", ((TextView) app.view(R.id.txtvw_count)).getText().toString());
        RecyclerView files = app.view(R.id.rclrvw_files);
        assertEquals(List.of("Week 1 plan", "Week 2 plan"), rows(files, R.id.txtvw_foldername));

        // Although both permissions are granted here, the app still asks for them one at a time,
        // write first and then read, each answered through answerPermission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        row(files, R.id.txtvw_foldername, "Week 1 plan").findViewById(R.id.imgvw_dwnld).performClick();
        app.settle();
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, shadowOf(app.top()).getLastRequestedPermission().requestedPermissions);
        answerPermission(PackageManager.PERMISSION_GRANTED);
        // The read request appears only after the write request is answered.
        assertArrayEquals(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, shadowOf(app.top()).getLastRequestedPermission().requestedPermissions);
        answerPermission(PackageManager.PERMISSION_GRANTED);

        // saved under the user's file name, and handed to a viewer through the file provider
        File saved = new File(Environment.getExternalStorageDirectory(), "Aldermin/UserDocuments/Week 1 plan.txt");
        // The saved file must match the served document.txt byte for byte while carrying the row's
        // title as its name.
        assertArrayEquals(Files.readAllBytes(new File("stubs/server/files/document.txt").toPath()), Files.readAllBytes(saved.toPath()));
        assertEquals(1, viewers().size());
        Intent view = viewers().get(0);
        assertEquals("text/plain", view.getType());
        // A content URI under the app's own authority, not a file path, is what reaches the
        // viewer.
        assertEquals("content", view.getData().getScheme());
        assertEquals("pk.brivolia.aldermin", view.getData().getAuthority());
        assertTrue(view.getData().getPath().endsWith("Week 1 plan.txt"));
        // Without FLAG_GRANT_READ_URI_PERMISSION the receiving app could not read that content
        // URI.
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void documentsRefusedPermissionMissingFileAndEmptyFolder() throws Exception {
        // Changed before the screen opens so the lists load from the altered rows: deleting folder
        // 2's files empties Exam papers, and document 4 points at an absent path.
        app.server.delete("si_user_doc", "si_user_doc_folderid", "2");
        app.server.first("si_user_doc", "si_user_doc_id", "4").put("si_user_doc_filepath", "uploads/userdocs/lost.pdf");
        openCollab(R.id.imgbtn_docs);

        row(app.view(R.id.rclrvw_mydoc), R.id.txtvw_foldername, "Exam papers").findViewById(R.id.lnlt_prnt).performClick();
        app.settle();
        // An empty folder shows the error text and hides the count; a dialog also opens and is
        // dismissed so later clicks reach the activity.
        assertTrue(app.view(R.id.txtvw_error).isShown());
        assertFalse(app.view(R.id.txtvw_count).isShown());
        AppDriver.dialog().dismiss();

        app.click(R.id.btn_shared);
        row(app.view(R.id.rclrvw_shareddoc), R.id.txtvw_foldername, "Staff circulars").findViewById(R.id.lnlt_prnt).performClick();
        app.settle();
        RecyclerView files = app.view(R.id.rclrvw_files);
        // the user refuses: nothing is downloaded
        row(files, R.id.txtvw_foldername, "Winter break circular").findViewById(R.id.lnlt_prnt).performClick();
        app.settle();
        // Only the write request is answered; after a denial no read request is answered and
        // nothing is saved at the expected path.
        answerPermission(PackageManager.PERMISSION_DENIED);
        assertTrue(viewers().isEmpty());
        assertFalse(new File(Environment.getExternalStorageDirectory(), "Aldermin/UserDocuments/Winter break circular.pdf").exists());

        // the file is not on the server
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // Same row after granting: both requests are answered, and the server's missing file ends
        // in a toast with no viewer launched.
        row(files, R.id.txtvw_foldername, "Winter break circular").findViewById(R.id.lnlt_prnt).performClick();
        app.settle();
        answerPermission(PackageManager.PERMISSION_GRANTED);
        answerPermission(PackageManager.PERMISSION_GRANTED);
        assertEquals("File not found!", ShadowToast.getTextOfLatestToast());
        assertTrue(viewers().isEmpty());
    }

    @Test
    public void galleryShowsOwnAndSharedAlbums() {
        // The gallery button lands on page 1.
        openFromDashboard(R.id.btn_gall);
        assertEquals(1, page());
        // own albums are the teacher's (user 2); shared ones are others' shared albums of school 1
        assertEquals(sorted(List.of("Grade 6 art class", "Lab equipment")), sorted(rows(app.view(R.id.rclrvw_mygall), R.id.txtvw_gallname)));
        assertEquals(sorted(List.of("Science fair", "Library week", "Prize day")), sorted(rows(app.view(R.id.rclrvw_sharedgall), R.id.txtvw_gallname)));
        app.click(R.id.btn_sharedgall);
        assertTrue(app.view(R.id.lnlt_shared).isShown());
        View album = row(app.view(R.id.rclrvw_sharedgall), R.id.txtvw_gallname, "Science fair");
        // Science fair's count of 2 matches the viewer's counter below.
        assertEquals("2", text(album, R.id.txtvw_piccount));
        // The card view is the clickable part of an album row.
        album.findViewById(R.id.card_view).performClick();
        app.settle();
        assertScreen(GalleryViewerActivity.class, app.top());
        assertEquals("Science fair", ((TextView) app.view(R.id.txtvw_title_album)).getText().toString());
        assertEquals("Solar water pump", ((TextView) app.view(R.id.txtvw_title_pic)).getText().toString());
        // Counter reads position then total: the first of two pictures.
        assertEquals("1 | 2", ((TextView) app.view(R.id.txtvw_counter)).getText().toString());
    }

    @Test
    public void tasksOfTheSchoolFilteredByStatusOpenTheirUpdates() {
        // The tasks button lands on page 2.
        openFromDashboard(R.id.btn_task);
        assertEquals(2, page());
        List<String> all = new ArrayList<>(), completed = new ArrayList<>();
        // Expected titles are school 1's task rows in the server's order, so the list must keep
        // that order; the completed status matches in any case.
        for (JSONObject t : app.server.where("si_tasks", "si_tasks_schlid", "1")) {
            all.add(t.optString("si_tasks_title"));
            if (t.optString("si_tasks_stat").equalsIgnoreCase("completed")) completed.add(t.optString("si_tasks_title"));
        }
        assertEquals(all, rows(inPage(R.id.rclrvw_task), R.id.txtvw_title));
        // Filter position 2 must show only completed tasks.
        app.pick(R.id.spnnr_fltr, 2);
        assertEquals(completed, rows(inPage(R.id.rclrvw_task), R.id.txtvw_title));
        // Position 0 brings back every task before the row lookup.
        app.pick(R.id.spnnr_fltr, 0);

        View task = row(inPage(R.id.rclrvw_task), R.id.txtvw_title, "Prepare the science fair stalls");
        // The due date is expected three days after today.
        assertEquals(shown(LocalDate.now().plusDays(3)), text(task, R.id.txtvw_duedate2));
        task.findViewById(R.id.imgbtn_view).performClick();
        app.settle();
        assertScreen(TaskDetailActivity.class, app.top());
        // The detail screen shows the task's updates.
        assertTrue(app.shows("Tables and posters are ready for Grades 6 and 7."));
        assertTrue(app.shows("Our class poster on solar energy is done."));
    }

    @Test
    public void blogPostsOpenWithTheirCommentsAndTakeANewComment() throws Exception {
        openFromDashboard(R.id.btn_blog);
        // The blog button lands on page 3.
        assertEquals(3, page());
        // my posts are the teacher's; all posts are the school's, newest first
        assertEquals(List.of("How our solar pump works", "Growing crystals at home"), rows(app.view(R.id.rclrvw_mypost), R.id.txtvw_title));
        assertEquals(List.of("Books we loved this term", "How our solar pump works", "Sports week is coming", "Growing crystals at home"),
                rows(app.view(R.id.rclrvw_allpost), R.id.txtvw_title));
        app.click(R.id.btn_allpost);
        View post = row(app.view(R.id.rclrvw_allpost), R.id.txtvw_title, "How our solar pump works");
        // The row also names its blog and the full name of the author, and a post date three days
        // back.
        assertEquals("Science corner", text(post, R.id.txtvw_blog));
        assertEquals("Bilal Ahmed", text(post, R.id.txtvw_postedby));
        assertEquals(shown(LocalDate.now().minusDays(3)), text(post, R.id.txtvw_postdate));

        post.findViewById(R.id.lnlt_prnt).performClick();
        app.settle();
        assertScreen(EmpBlogpostDetActivity.class, app.top());
        assertEquals("How our solar pump works", ((TextView) app.view(R.id.txtvw_title)).getText().toString());
        assertEquals("Grade 8 built a solar water pump for the science fair.", ((TextView) app.view(R.id.txtvw_desc)).getText().toString().trim());
        RecyclerView comments = app.view(R.id.rclrvw_cmmnts);
        // Comments keep the server's order; commenters are shown by first name only.
        assertEquals(List.of("Well done, Grade 8!", "Can we build one for the garden?"), rows(comments, R.id.txtvw_cmmnt));
        assertEquals(List.of("Sara", "Ali"), rows(comments, R.id.txtvw_cmmntby));
        // Comment times show as hours and minutes in 24-hour form.
        assertEquals("15:05", rows(comments, R.id.txtvw_time).get(1));

        app.click(R.id.btn_post);
        // An empty comment sets this error on the field, and the send is never recorded.
        assertEquals("*value cannot be null", ((EditText) app.view(R.id.edtxt_cmmnt)).getError().toString());
        assertFalse(app.server.calls.contains("ins_blogcomment"));

        app.type(R.id.edtxt_cmmnt, "We will show it at the open day.");
        app.click(R.id.btn_post);
        // The stored comment must carry post 1, blog 1, commenter user 2 and school 1.
        JSONObject added = app.server.first("si_blog_post_comment", "si_blog_post_comment_cmmnt", "We will show it at the open day.");
        assertEquals("1", added.getString("si_blog_post_comment_postid"));
        assertEquals("1", added.getString("si_blog_post_comment_blogid"));
        assertEquals("2", added.getString("si_blog_post_comment_cmmntbyuserid"));
        assertEquals("1", added.getString("si_blog_post_comment_schlid"));
        // Looked up again after posting so the assertions read the list as it is now.
        comments = app.view(R.id.rclrvw_cmmnts);
        assertEquals(List.of("Well done, Grade 8!", "Can we build one for the garden?", "We will show it at the open day."), rows(comments, R.id.txtvw_cmmnt));
        assertEquals("Bilal", rows(comments, R.id.txtvw_cmmntby).get(2));
        assertEquals(shown(LocalDate.now()), rows(comments, R.id.txtvw_date).get(2));
        // A successful post clears the field.
        assertEquals("", ((EditText) app.view(R.id.edtxt_cmmnt)).getText().toString());

        // Back leaves the post and returns to the tabbed screen.
        app.click(R.id.imgbtn_back);
        assertScreen(EmpCollabTabActivity.class, app.top());
    }

    @Test
    public void postWithoutCommentsAndARefusedComment() {
        openCollab(R.id.imgbtn_blog);
        row(app.view(R.id.rclrvw_mypost), R.id.txtvw_title, "Growing crystals at home").findViewById(R.id.lnlt_prnt).performClick();
        app.settle();
        // A post without comments shows the error text instead of the list.
        assertTrue(app.view(R.id.txtvw_error_cmmnt).isShown());
        assertFalse(app.view(R.id.rclrvw_cmmnts).isShown());
        // the post is gone by the time the comment is sent
        app.server.delete("si_blog_post", "si_blog_post_id", "2");
        app.type(R.id.edtxt_cmmnt, "Nice one");
        app.click(R.id.btn_post);
        // When the comment is refused, the typed text stays in the field and no row is stored.
        assertEquals("Nice one", ((EditText) app.view(R.id.edtxt_cmmnt)).getText().toString());
        assertNull(app.server.first("si_blog_post_comment", "si_blog_post_comment_cmmnt", "Nice one"));
    }

    /** The mail rows shown in a mailbox section: sender or receiver, then subject. */
    List<String> mails(int section) {
        List<String> out = new ArrayList<>();
        ViewGroup list = app.view(section);
        // Mail sections are plain ViewGroups, not RecyclerViews, so their direct children are
        // walked.
        for (int i = 0; i < list.getChildCount(); i++) {
            View r = list.getChildAt(i);
            // Children lacking a subject view are skipped; each kept row becomes "name: subject".
            if (r.findViewById(R.id.txtvw_subject) != null) out.add(text(r, R.id.txtvw_name) + ": " + text(r, R.id.txtvw_subject));
        }
        return out;
    }

    /** Opens the mail of a mailbox section with the subject. */
    void openMail(int section, String subject) {
        ViewGroup list = app.view(section);
        for (int i = 0; i < list.getChildCount(); i++) {
            View r = list.getChildAt(i);
            // Only children with a subject view are compared, and the first exact match is opened.
            if (r.findViewById(R.id.txtvw_subject) != null && text(r, R.id.txtvw_subject).equals(subject)) {
                r.findViewById(R.id.lnlt_container).performClick();
                app.settle();
                return;
            }
        }
        // Reached when no row has that subject.
        throw new AssertionError("no mail " + subject);
    }

    @Test
    public void mailboxShowsInboxAndSentAndOpeningAnUnreadMailMarksItRead() throws Exception {
        openCollab(R.id.imgbtn_email);
        // The mail button lands on page 4, with the inbox section showing.
        assertEquals(4, page());
        assertTrue(app.view(R.id.scrlvw_inbox).isShown());
        assertEquals(List.of("Kamran Raza: Ali's homework", "Sara Malik: Staff meeting on Friday", "Hina Javed: Science fair judges"), mails(R.id.lnlt_inbox));

        openMail(R.id.lnlt_inbox, "Staff meeting on Friday");
        assertScreen(EmailDetActivity.class, app.top());
        // The label "From: " marks an inbox mail; a sent mail shows "To: " in the same view.
        assertEquals("From: ", ((TextView) app.view(R.id.txtvw_from)).getText().toString());
        assertEquals("Sara Malik", ((TextView) app.view(R.id.txtvw_from2)).getText().toString());
        // Date and time are joined by " at ", with seconds kept in the time.
        assertEquals(shown(LocalDate.now().minusDays(1)) + " at 09:30:00", ((TextView) app.view(R.id.txtvw_dttm2)).getText().toString());
        assertEquals("Please bring the term plans to the staff room at 2 pm.", ((TextView) app.view(R.id.txtvw_msg2)).getText().toString());
        // Opening an unread mail sets its server status to read.
        assertEquals("read", app.server.first("si_email_inbox", "si_email_inbox_id", "1").getString("si_email_inbox_stat"));
        // Finishing the detail returns to the tabbed screen so the next mail can be opened from
        // the list.
        app.top().finish();
        app.settle();

        // a mail already read is not marked again
        openMail(R.id.lnlt_inbox, "Science fair judges");
        // upd_emailstat is recorded once across both openings.
        assertEquals(1, app.server.calls.stream().filter("upd_emailstat"::equals).count());
        app.top().finish();
        app.settle();

        app.click(R.id.btn_sent);
        assertTrue(app.view(R.id.scrlvw_sent).isShown());
        assertFalse(app.view(R.id.scrlvw_inbox).isShown());
        // The sent section shows receivers rather than senders.
        assertEquals(List.of("Ali Raza: Project feedback", "Hina Javed: Lab timetable"), mails(R.id.lnlt_sent));
        openMail(R.id.lnlt_sent, "Lab timetable");
        assertEquals("To: ", ((TextView) app.view(R.id.txtvw_from)).getText().toString());
        assertEquals("Hina Javed", ((TextView) app.view(R.id.txtvw_from2)).getText().toString());
        assertEquals("The lab is free on Tuesdays after the break.", ((TextView) app.view(R.id.txtvw_msg2)).getText().toString());
    }

    /** The names a recipients field offers. */
    static List<String> offered(int id, AppDriver app) {
        // Each item's toString gives the offered name, in the adapter's order.
        ListAdapter a = ((MultiAutoCompleteTextView) app.view(id)).getAdapter();
        List<String> out = new ArrayList<>();
        for (int i = 0; i < a.getCount(); i++) out.add(a.getItem(i).toString());
        return out;
    }

    @Test
    public void composedMailReachesTheChosenRecipientsAndShowsInSent() throws Exception {
        openFromDashboard(R.id.btn_email);
        app.click(R.id.btn_compose);
        assertTrue(app.view(R.id.scrlvw_compose).isShown());
        assertTrue(app.view(R.id.lnlt_individual).isShown());
        // The two recipient fields offer different names.
        assertEquals(List.of("Bilal Ahmed", "Hina Javed"), offered(R.id.multiAutoCompleteTextView1, app));
        assertEquals(List.of("Ali Raza", "Zara Raza"), offered(R.id.multiAutoCompleteTextView2, app));

        // picked names end with the field's comma
        app.type(R.id.multiAutoCompleteTextView1, "Hina Javed, ");
        app.type(R.id.multiAutoCompleteTextView2, "Zara Raza, ");
        app.type(R.id.edtxt_subject, "Science club");
        app.click(R.id.imgbtn_send);
        // Missing content stops the send with an error on the content field, and no ins_email call
        // is recorded.
        assertEquals("*value cannot be null", ((EditText) app.view(R.id.edtxt_content)).getError().toString());
        assertFalse(app.server.calls.contains("ins_email"));

        app.type(R.id.edtxt_content, "The science club meets on Thursday.");
        app.click(R.id.imgbtn_send);
        assertTrue(app.shows("Email Send Successfully"));
        // Users 5 and 6 are the receivers the test expects for the two chosen names; each gets one
        // unread inbox row from user 2 with the typed message.
        for (String receiver : List.of("5", "6")) {
            List<JSONObject> got = app.server.where("si_email_inbox", "si_email_inbox_rcvruserid", receiver, "si_email_inbox_subject", "Science club");
            assertEquals(1, got.size());
            assertEquals("2", got.get(0).getString("si_email_inbox_sendruserid"));
            assertEquals("unread", got.get(0).getString("si_email_inbox_stat"));
            assertEquals("The science club meets on Thursday.", got.get(0).getString("si_email_inbox_message"));
        }
        // One sent-item row per receiver, two in all.
        assertEquals(2, app.server.where("si_email_sent_item", "si_email_sent_item_sendruserid", "2", "si_email_inbox_subject", "Science club").size());

        // bulk: every parent of the school
        app.view(R.id.radbtn_bulk).performClick();
        app.settle();
        assertTrue(app.view(R.id.lnlt_bulk).isShown());
        assertFalse(app.view(R.id.lnlt_individual).isShown());
        app.click(R.id.imgbtn_send);
        // In bulk mode with no group ticked, a toast asks for recipients and nothing is sent.
        assertEquals("Please Select Reciepents", ShadowToast.getTextOfLatestToast());
        ((CheckBox) app.view(R.id.chkbx_prnt)).setChecked(true);
        app.type(R.id.edtxt_subject, "Parents evening");
        app.click(R.id.imgbtn_send);
        // With the parent box ticked, user 4's inbox gets one row with the new subject.
        assertEquals(1, app.server.where("si_email_inbox", "si_email_inbox_rcvruserid", "4", "si_email_inbox_subject", "Parents evening").size());

        // the mailbox shows the new mails when it is opened again
        app.top().finish();
        app.settle();
        app.click(R.id.btn_email);
        app.click(R.id.btn_sent);
        List<String> sent = mails(R.id.lnlt_sent);
        // containsAll is used because earlier sent mails stay in the list; the failure message
        // shows what the section held.
        assertTrue(sent.toString(), sent.containsAll(List.of("Kamran Raza: Parents evening", "Hina Javed: Science club", "Zara Raza: Science club")));
    }

    @Test
    public void mailToANameThatIsNoRecipientIsReported() {
        openCollab(R.id.imgbtn_email);
        app.click(R.id.btn_compose);
        // A name the field never offered, ended with the field's comma.
        app.type(R.id.multiAutoCompleteTextView1, "Somebody Else, ");
        app.type(R.id.edtxt_content, "Hello");
        app.click(R.id.imgbtn_send);
        // The app reports the failure, and no inbox row gets the message.
        assertTrue(app.shows("Error in sending Email to some users"));
        assertTrue(app.server.where("si_email_inbox", "si_email_inbox_message", "Hello").isEmpty());
    }

    @Test
    public void eventsOfTheSchoolShowTheirDetails() throws Exception {
        openCollab(R.id.imgbtn_event);
        // The events button lands on page 5.
        assertEquals(5, page());
        List<String> events = new ArrayList<>();
        // Expected titles are school 1's event rows in the server's order.
        for (JSONObject e : app.server.where("si_events", "si_events_schlid", "1")) events.add(e.getString("si_events_title"));
        // Guards against passing with an empty expected list.
        assertTrue(events.containsAll(List.of("Annual prize day", "Winter break", "Debate competition")));
        // The events page reuses the rclrvw_task id, so the lookup must stay within the shown
        // page.
        RecyclerView list = inPage(R.id.rclrvw_task);
        assertEquals(events, rows(list, R.id.txtvw_title));
        View breakRow = row(list, R.id.txtvw_title, "Winter break");
        // Winter break is expected to start ten days and end twelve days from today.
        assertEquals(shown(LocalDate.now().plusDays(10)), text(breakRow, R.id.txtvw_sdate2));
        assertEquals(shown(LocalDate.now().plusDays(12)), text(breakRow, R.id.txtvw_edate2));

        breakRow.findViewById(R.id.imgbtn_view).performClick();
        app.settle();
        // The details open in an AlertDialog; its negative button closes it.
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        assertEquals("School closed for the winter break", ((TextView) app.view(R.id.txtvw_content)).getText().toString());
        assertEquals(shown(LocalDate.now().plusDays(10)), ((TextView) app.view(R.id.txtvw_sdate)).getText().toString());
        d.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        app.settle();
        assertFalse(d.isShowing());
    }

    @Test
    public void dashboardNewsButtonOpensTheSchoolsNews() throws Exception {
        openFromDashboard(R.id.imgbtn_goto_news);
        // The news button of the dashboard lands on page 6.
        assertEquals(6, page());
        List<JSONObject> rows = app.server.where("si_news", "si_news_schoolid", "1", "si_news_active", "1");
        // Active news of school 1, ordered by the date text compared as strings, largest first.
        rows.sort((x, y) -> y.optString("si_news_date").compareTo(x.optString("si_news_date")));
        List<String> news = new ArrayList<>();
        for (JSONObject n : rows) news.add(n.getString("si_news_title"));
        assertTrue(news.containsAll(List.of("Science fair winners", "New library wing")));
        RecyclerView list = inPage(R.id.rclrvw_task);
        assertEquals(news, rows(list, R.id.txtvw_title));
        View item = row(list, R.id.txtvw_title, "New library wing");
        // New library wing is expected dated five days before today, in the row and in the dialog.
        assertEquals(shown(LocalDate.now().minusDays(5)), text(item, R.id.txtvw_date2));

        item.findViewById(R.id.imgbtn_view).performClick();
        app.settle();
        assertTrue(AppDriver.dialog().isShowing());
        assertEquals("The new library wing opens with 400 new books.", ((TextView) app.view(R.id.txtvw_content)).getText().toString());
        assertEquals(shown(LocalDate.now().minusDays(5)), ((TextView) app.view(R.id.txtvw_date)).getText().toString());
    }

    @Test
    public void schoolWithoutEventsShowsNoEvents() {
        // With every event of school 1 removed before opening, the page shows its error text in
        // place of the list.
        app.server.delete("si_events", "si_events_schlid", "1");
        openCollab(R.id.imgbtn_event);
        assertTrue(inPage(R.id.txtvw_error).isShown());
        assertFalse(inPage(R.id.rclrvw_task).isShown());
    }
}
