/*
 * Logs in as a student and works the collaboration tab host: tasks filtered by status, shared
 * gallery albums, the mailbox and sending mail, shared documents, blog comments, events and news.
 * Pages are reached through the drawer and a tile, then read with the pager helpers of
 * StudentAcademicsTest and the row readers of EmpCollabTest. Several tests first delete rows from
 * the server's stubbed tables to produce empty pages or failed sends. Afterwards they read the
 * server's tables and call log to check what the app wrote. The FileProvider cache is cleared
 * around every test, because each test gets its own storage folder.
 */
package pk.brivolia.aldermin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pk.brivolia.aldermin.AcademicsTest.items;
import static pk.brivolia.aldermin.EmpCollabTest.row;
import static pk.brivolia.aldermin.EmpCollabTest.rows;
import static pk.brivolia.aldermin.StudentAcademicsTest.on;
import static pk.brivolia.aldermin.StudentAcademicsTest.shownPage;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import pk.brivolia.aldermin.Activities.EmailDetActivity;
import pk.brivolia.aldermin.Activities.EmpBlogpostDetActivity;
import pk.brivolia.aldermin.Activities.GalleryViewerActivity;
import pk.brivolia.aldermin.Activities.StdCollabTabActivity;
import pk.brivolia.aldermin.Activities.TaskDetailActivity;

/**
 * Tasks, gallery, email to the class teachers and the head, documents, blog, events
 * and news: the student's collaboration pages.
 */
public class StudentCollabTest extends AppTest {

    /** Logs the student in and opens a tile of the collaboration screen (drawer, then StdCollabActivity). */
    void collab(int tile) {
        loginAs("STD001", "learn123");
        // The drawer entry opens the tile screen, and the tile click brings up the collaboration
        // tab host checked below.
        app.drawer(R.id.nav_collab);
        app.click(tile);
        assertScreen(StdCollabTabActivity.class, app.top());
    }

    /** The titles of the listed tasks. */
    List<String> titles() {
        RecyclerView list = on(app, R.id.rclrvw_task);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Each row is created and bound afresh through the adapter rather than read from
            // laid-out children, so rows outside the visible area are included too.
            RecyclerView.ViewHolder h = list.getAdapter().createViewHolder(list, 0);
            list.getAdapter().bindViewHolder(h, i);
            out.add(((TextView) h.itemView.findViewById(R.id.txtvw_title)).getText().toString());
        }
        return out;
    }

    @Test
    public void tasksOfTheStudentsClassByStatus() {
        collab(R.id.imgbtn_task);
        assertEquals(2, shownPage(app));
        // With the filter on its first entry, all three tasks show. The second and third entries
        // split them by status, two and one.
        assertEquals(List.of("Prepare the science fair stalls", "Library book drive", "Sports week schedule"), titles());
        Spinner filter = on(app, R.id.spnnr_fltr);
        filter.setSelection(1);
        app.settle();
        assertEquals(List.of("Prepare the science fair stalls", "Library book drive"), titles());
        filter.setSelection(2);
        app.settle();
        assertEquals(List.of("Sports week schedule"), titles());

        filter.setSelection(0);
        app.settle();
        RecyclerView list = on(app, R.id.rclrvw_task);
        // The result is discarded. The call comes before findViewHolderForAdapterPosition, which
        // returns null for a position with no laid-out holder.
        items(list);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.imgbtn_view).performClick();
        app.settle();
        assertScreen(TaskDetailActivity.class, app.top());
        assertTrue(app.shows("Our class poster on solar energy is done."));
        assertTrue(app.shows("Tables and posters are ready for Grades 6 and 7."));
    }

    @Test
    public void aClassWithoutTasksSaysSo() {
        // Every task assigned to class 1 is removed, so the page hides the list and shows its
        // error text.
        for (JSONObject a : app.server.where("si_taskassign", "si_taskassign_batchid", "1")) app.server.table("si_taskassign").remove(a);
        collab(R.id.imgbtn_task);
        assertEquals(View.GONE, on(app, R.id.rclrvw_task).getVisibility());
        assertEquals(View.VISIBLE, on(app, R.id.txtvw_error).getVisibility());
    }

    @Test
    public void galleryShowsTheAlbumsSharedInTheSchool() throws Exception {
        collab(R.id.imgbtn_gall);
        assertEquals(1, shownPage(app));
        List<String> shared = new ArrayList<>();
        // The expected albums are those marked shared for school 1, found by matching two fields
        // at once in where.
        for (JSONObject a : app.server.where("si_gallery", "si_gallery_accesstype", "shared", "si_gallery_schlid", "1")) shared.add(a.getString("si_gallery_catname"));
        RecyclerView albums = on(app, R.id.rclrvw_sharedgall);
        List<String> shown = items(albums);
        assertEquals(shared.size(), albums.getAdapter().getItemCount());
        assertTrue(shown.containsAll(shared));
        // a private album is not shown; an album without pictures says it is empty
        assertTrue(!shown.contains("Annual sports day") && !shown.contains("Lab equipment"));
        // In an album's row texts, the picture count sits two entries after the name and the Empty
        // label one entry before it.
        assertEquals("0", shown.get(shown.indexOf("Prize day") + 2));
        assertEquals("Empty", shown.get(shown.indexOf("Prize day") - 1));

        int art = -1;
        // The art album is found by name among the bound cards. If it is absent, art stays -1 and
        // the lookups below fail.
        for (int i = 0; i < albums.getAdapter().getItemCount(); i++) {
            View card = albums.findViewHolderForAdapterPosition(i).itemView;
            if (((TextView) card.findViewById(R.id.txtvw_gallname)).getText().toString().equals("Grade 6 art class")) art = i;
        }
        assertEquals("2", ((TextView) albums.findViewHolderForAdapterPosition(art).itemView.findViewById(R.id.txtvw_piccount)).getText().toString());
        albums.findViewHolderForAdapterPosition(art).itemView.findViewById(R.id.card_view).performClick();
        app.settle();
        assertScreen(GalleryViewerActivity.class, app.top());
        assertEquals("Grade 6 art class", ((TextView) app.view(R.id.txtvw_title_album)).getText().toString());
        assertEquals("Watercolours", ((TextView) app.view(R.id.txtvw_title_pic)).getText().toString());
        // The viewer opens on the first of the album's two pictures, shown as 1 | 2.
        assertEquals("1 | 2", ((TextView) app.view(R.id.txtvw_counter)).getText().toString());
    }

    /**
     * FileProvider keeps the storage roots it found in a static cache, while each test has its own
     * external storage folder: the roots are forgotten before and after each test of this class.
     */
    @Before
    @After
    public void forgetFileRoots() throws Exception {
        // The field is private and static, so it is read by reflection, and get(null) needs no
        // instance.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    /** The mails of a mailbox section, as "name: subject". */
    List<String> mails(int section) {
        List<String> out = new ArrayList<>();
        ViewGroup list = on(app, section);
        for (int i = 0; i < list.getChildCount(); i++) {
            View r = list.getChildAt(i);
            // Children without a subject view are skipped, so only mail rows are returned.
            if (r.findViewById(R.id.txtvw_subject) != null) {
                out.add(((TextView) r.findViewById(R.id.txtvw_name)).getText() + ": " + ((TextView) r.findViewById(R.id.txtvw_subject)).getText());
            }
        }
        return out;
    }

    /** The class teachers offered as recipients, by their checkboxes' words. */
    List<CheckBox> teachers() {
        TableLayout t = on(app, R.id.tbllt_clstchrs);
        List<CheckBox> out = new ArrayList<>();
        for (int i = 0; i < t.getChildCount(); i++) {
            TableRow r = (TableRow) t.getChildAt(i);
            // Each table row holds several checkboxes, and hidden boxes are left out, so only
            // visible ones count as teachers.
            for (int c = 0; c < r.getChildCount(); c++) if (r.getChildAt(c).getVisibility() == View.VISIBLE) out.add((CheckBox) r.getChildAt(c));
        }
        return out;
    }

    /** The checkbox of the class teacher with the first name. */
    CheckBox teacher(String name) {
        // Labels start with the first name followed by " - ". Matching name plus separator avoids
        // a longer name that begins the same way.
        for (CheckBox c : teachers()) if (c.getText().toString().startsWith(name + " - ")) return c;
        throw new AssertionError("no teacher " + name);
    }

    @Test
    public void mailboxAndAMailToAClassTeacherAndTheHead() throws Exception {
        collab(R.id.imgbtn_email);
        assertEquals(4, shownPage(app));
        // The mailbox opens on its inbox section.
        assertTrue(on(app, R.id.scrlvw_inbox).isShown());
        assertEquals(List.of("Bilal Ahmed: Project feedback", "Sara Malik: Sports kit"), mails(R.id.lnlt_inbox));
        ViewGroup inbox = on(app, R.id.lnlt_inbox);
        // Each inbox child is searched for the wanted subject, and the container of every matching
        // row is clicked.
        for (int i = 0; i < inbox.getChildCount(); i++) {
            View r = inbox.getChildAt(i);
            if (r.findViewById(R.id.txtvw_subject) != null && ((TextView) r.findViewById(R.id.txtvw_subject)).getText().toString().equals("Project feedback")) {
                r.findViewById(R.id.lnlt_container).performClick();
            }
        }
        app.settle();
        assertScreen(EmailDetActivity.class, app.top());
        assertEquals("Bilal Ahmed", ((TextView) app.view(R.id.txtvw_from2)).getText().toString());
        assertEquals("Good work on the solar pump poster.", ((TextView) app.view(R.id.txtvw_msg2)).getText().toString());
        // Opening the mail marks inbox row 5 as read on the server.
        assertEquals("read", app.server.first("si_email_inbox", "si_email_inbox_id", "5").getString("si_email_inbox_stat"));
        // Finishing the detail screen returns to the mailbox page so the sent section can be
        // opened.
        app.top().finish();
        app.settle();
        StudentAcademicsTest.tap(app, R.id.btn_sent);
        assertEquals(List.of("Sara Malik: Library card"), mails(R.id.lnlt_sent));

        // the recipients: the teachers of the student's class, and the school's head
        StudentAcademicsTest.tap(app, R.id.btn_compose);
        assertTrue(on(app, R.id.scrlvw_compose).isShown());
        List<CheckBox> teachers = teachers();
        assertEquals(2, teachers.size());
        // The order of the two teacher boxes is not fixed. One teacher is chosen by label, and the
        // other is checked to be in either spot.
        CheckBox hina = teachers.get(0).getText().toString().startsWith("Hina - ") ? teachers.get(0) : teachers.get(1);
        assertTrue(teachers.get(0).getText().toString().startsWith("Bilal - ") || teachers.get(1).getText().toString().startsWith("Bilal - "));
        CheckBox head = on(app, R.id.chkbx_camphead);
        assertEquals("Head Administrator- (Sara Malik)", head.getText().toString());

        // nothing chosen or written: nothing is sent
        StudentAcademicsTest.tap(app, R.id.imgbtn_send);
        // An empty send reports all three problems at once: the missing recipient by toast, and
        // each empty field by its own error.
        assertEquals("Please select a reciepent", ShadowToast.getTextOfLatestToast());
        assertEquals("*value cannot be null", ((EditText) on(app, R.id.edtxt_subject)).getError().toString());
        assertEquals("*value cannot be null", ((EditText) on(app, R.id.edtxt_content)).getError().toString());
        // No insert reaches the server.
        assertFalse(app.server.calls.contains("ins_email"));

        hina.setChecked(true);
        head.setChecked(true);
        ((EditText) on(app, R.id.edtxt_subject)).setText("Essay");
        ((EditText) on(app, R.id.edtxt_content)).setText("May I hand in my essay on Monday?");
        StudentAcademicsTest.tap(app, R.id.imgbtn_send);
        // One mail goes to each receiver: user 5 for the chosen teacher and user 1 for the head.
        // Each is sent by user 3 in school 1.
        for (String receiver : new String[]{"5", "1"}) {
            List<JSONObject> got = app.server.where("si_email_inbox", "si_email_inbox_rcvruserid", receiver, "si_email_inbox_subject", "Essay");
            assertEquals(1, got.size());
            assertEquals("3", got.get(0).getString("si_email_inbox_sendruserid"));
            assertEquals("May I hand in my essay on Monday?", got.get(0).getString("si_email_inbox_message"));
            assertEquals("1", got.get(0).getString("si_email_inbox_schlid"));
        }
        // The sent table gets one row per receiver, two here.
        assertEquals(2, app.server.where("si_email_sent_item", "si_email_sent_item_sendruserid", "3", "si_email_inbox_subject", "Essay").size());
        // After a good send, the page returns to the inbox and the compose form is cleared.
        assertTrue(on(app, R.id.scrlvw_inbox).isShown());
        assertEquals("", ((EditText) on(app, R.id.edtxt_subject)).getText().toString());
        assertTrue(mails(R.id.lnlt_sent).containsAll(List.of("Hina Javed: Essay", "Sara Malik: Essay")));
    }

    @Test
    public void mailTheServerRefusesIsReported() {
        collab(R.id.imgbtn_email);
        StudentAcademicsTest.tap(app, R.id.btn_compose);
        CheckBox head = on(app, R.id.chkbx_camphead);
        head.setChecked(true);
        // the head's account is gone meanwhile
        app.server.table("si_appusers").remove(app.server.first("si_appusers", "si_appusers_userid", "1"));
        ((EditText) on(app, R.id.edtxt_subject)).setText("Essay");
        ((EditText) on(app, R.id.edtxt_content)).setText("May I hand in my essay on Monday?");
        StudentAcademicsTest.tap(app, R.id.imgbtn_send);
        // The insert is tried and fails. The form keeps its text for another try, and no inbox row
        // is written.
        assertTrue(app.server.calls.contains("ins_email"));
        assertTrue(app.shows("Error in sending Email"));
        assertEquals("Essay", ((EditText) on(app, R.id.edtxt_subject)).getText().toString());
        assertTrue(app.server.where("si_email_inbox", "si_email_inbox_subject", "Essay").isEmpty());
    }

    @Test
    public void mailOneReceiverRefusesIsReported() {
        collab(R.id.imgbtn_email);
        StudentAcademicsTest.tap(app, R.id.btn_compose);
        teacher("Hina").setChecked(true);
        ((CheckBox) on(app, R.id.chkbx_camphead)).setChecked(true);
        // the teacher's account is gone meanwhile; the head still gets the mail
        app.server.delete("si_appusers", "si_appusers_userid", "5");
        ((EditText) on(app, R.id.edtxt_subject)).setText("Essay");
        ((EditText) on(app, R.id.edtxt_content)).setText("May I hand in my essay on Monday?");
        StudentAcademicsTest.tap(app, R.id.imgbtn_send);
        // Sending goes on per receiver: the head's mail is stored though the teacher's failed. The
        // error is still shown, and the form is kept.
        assertEquals(1, app.server.where("si_email_inbox", "si_email_inbox_rcvruserid", "1", "si_email_inbox_subject", "Essay").size());
        assertTrue(app.shows("Error in sending Email"));
        assertEquals("Essay", ((EditText) on(app, R.id.edtxt_subject)).getText().toString());
    }

    @Test
    public void mailSentAsThePageIsLeftIsDelivered() {
        collab(R.id.imgbtn_email);
        StudentAcademicsTest.tap(app, R.id.btn_compose);
        teacher("Hina").setChecked(true);
        ((EditText) on(app, R.id.edtxt_subject)).setText("Essay");
        ((EditText) on(app, R.id.edtxt_content)).setText("May I hand in my essay on Monday?");
        // The click is made without settling, so the reply is still pending when the pager moves
        // away.
        assertTrue(on(app, R.id.imgbtn_send).performClick());
        // the student goes to the documents page before the reply comes
        ((ViewPager) app.view(R.id.container)).setCurrentItem(0, false);
        app.settle();
        assertEquals(0, shownPage(app));
        // The mail still reaches the teacher's inbox after the page has changed.
        assertEquals(1, app.server.where("si_email_inbox", "si_email_inbox_rcvruserid", "5", "si_email_inbox_subject", "Essay").size());
    }

    @Test
    public void sharedDocumentsOfTheSchoolAreDownloadedAndOpened() throws Exception {
        collab(R.id.imgbtn_docs);
        assertEquals(0, shownPage(app));
        // the student has no folders of their own
        assertTrue(on(app, R.id.txtvw_error_mydoc).isShown());
        List<String> shared = rows(on(app, R.id.rclrvw_shareddoc), R.id.txtvw_foldername);
        // The names are sorted before comparing, so any folder order passes.
        assertEquals(List.of("Science department", "Staff circulars"), shared.stream().sorted().toList());

        StudentAcademicsTest.tap(app, R.id.btn_shared);
        row(on(app, R.id.rclrvw_shareddoc), R.id.txtvw_foldername, "Science department").findViewById(R.id.lnlt_prnt).performClick();
        app.settle();
        RecyclerView files = app.view(R.id.rclrvw_files);
        assertEquals(List.of("Lab safety rules"), rows(files, R.id.txtvw_foldername));
        // Storage permissions are granted in the shadow up front. The app still requests each one,
        // and those requests are answered below.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        row(files, R.id.txtvw_foldername, "Lab safety rules").findViewById(R.id.imgvw_dwnld).performClick();
        app.settle();
        // The app asks for write, then read, one permission per request. Each request is answered
        // as granted, in that order, before the next is checked.
        for (String permission : new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}) {
            ShadowActivity.PermissionsRequest req = shadowOf(app.top()).getLastRequestedPermission();
            assertArrayEquals(new String[]{permission}, req.requestedPermissions);
            app.top().onRequestPermissionsResult(req.requestCode, req.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
            app.settle();
        }
        // The file is saved under the external storage folder by its title with a .txt extension.
        // It must match the server's stub document byte for byte.
        File saved = new File(Environment.getExternalStorageDirectory(), "Aldermin/UserDocuments/Lab safety rules.txt");
        assertArrayEquals(Files.readAllBytes(new File("stubs/server/files/document.txt").toPath()), Files.readAllBytes(saved.toPath()));
        // The last external intent opens the saved file as plain text through a content URI whose
        // authority is the app's package name.
        Intent view = app.external.get(app.external.size() - 1);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("text/plain", view.getType());
        assertEquals("pk.brivolia.aldermin", view.getData().getAuthority());
        assertTrue(view.getData().getPath().endsWith("Lab safety rules.txt"));
    }

    @Test
    public void blogEventsAndNewsOfTheSchool() throws Exception {
        collab(R.id.imgbtn_blog);
        assertEquals(3, shownPage(app));
        List<String> posts = new ArrayList<>();
        for (JSONObject p : app.server.where("si_blog_post", "si_blog_post_schlid", "1")) posts.add(p.getString("si_blog_post_title"));
        // Both lists are sorted, so only the set of titles must match.
        assertEquals(posts.stream().sorted().toList(), rows(on(app, R.id.rclrvw_allpost), R.id.txtvw_title).stream().sorted().toList());
        StudentAcademicsTest.tap(app, R.id.btn_allpost);
        row(on(app, R.id.rclrvw_allpost), R.id.txtvw_title, "How our solar pump works").findViewById(R.id.lnlt_prnt).performClick();
        app.settle();
        assertScreen(EmpBlogpostDetActivity.class, app.top());
        app.type(R.id.edtxt_cmmnt, "Our class wants one too.");
        app.click(R.id.btn_post);
        JSONObject added = app.server.first("si_blog_post_comment", "si_blog_post_comment_cmmnt", "Our class wants one too.");
        // The comment is stored under user 3, the logged-in student, as the mail sender was above.
        assertEquals("3", added.getString("si_blog_post_comment_cmmntbyuserid"));
        assertTrue(rows(app.view(R.id.rclrvw_cmmnts), R.id.txtvw_cmmnt).contains("Our class wants one too."));
        // Two screens are closed, the post and the blog page, before the drawer is used for the
        // next tile.
        app.top().finish();
        app.settle();
        app.top().finish();
        app.settle();

        app.drawer(R.id.nav_collab);
        app.click(R.id.imgbtn_event);
        assertEquals(5, shownPage(app));
        List<String> events = new ArrayList<>();
        for (JSONObject e : app.server.where("si_events", "si_events_schlid", "1")) events.add(e.getString("si_events_title"));
        // Events are listed in the same order as the server's rows for school 1, on a page that
        // reuses the task list's id.
        assertEquals(events, rows(on(app, R.id.rclrvw_task), R.id.txtvw_title));
        app.top().finish();
        app.settle();

        app.drawer(R.id.nav_collab);
        app.click(R.id.imgbtn_news);
        assertEquals(6, shownPage(app));
        // The news page reuses the same list id; only the two known headlines are checked.
        List<String> news = rows(on(app, R.id.rclrvw_task), R.id.txtvw_title);
        assertTrue(news.containsAll(List.of("Science fair winners", "New library wing")));
    }
}
