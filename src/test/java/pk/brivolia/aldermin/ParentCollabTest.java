/*
 * Drives the parent's collaboration tab screen, whose view pager holds meeting requests, email,
 * events, news and gallery at positions 0 to 4. Each test reaches a page either from a dashboard
 * button or from the collaboration drawer section, and checks the pager's current item. Forms are
 * submitted through the app driver, and the results are checked both on screen and in the driver's
 * server rows. On screen that means snackbar text, dialog state and refreshed lists; on the server
 * it also means the driver's record of call names. Several tests delete server rows between
 * building a form and submitting it, to see how a refused write is reported. The mail helpers walk
 * the view tree to read the inbox and sent lists and the compose form's teacher checkboxes.
 */
package pk.brivolia.aldermin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static pk.brivolia.aldermin.AcademicsTest.items;

import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import pk.brivolia.aldermin.Activities.EmailDetActivity;
import pk.brivolia.aldermin.Activities.GalleryViewerActivity;
import pk.brivolia.aldermin.Activities.ParCollabDrawerActivity;
import pk.brivolia.aldermin.Activities.ParCollabTabActivity;
import pk.brivolia.aldermin.Fragments.ParEmailFragment;
import pk.brivolia.aldermin.Fragments.ParEventFragment;
import pk.brivolia.aldermin.Fragments.ParGalleryFragment;
import pk.brivolia.aldermin.Fragments.ParNewsFragment;
import pk.brivolia.aldermin.Fragments.ParPtmFragment;

/** A parent's meeting requests, email to the teachers and the head, events and news, and the gallery. */
public class ParentCollabTest extends AppTest {

    <V extends View> V on(Class<? extends Fragment> page, int id) {
        // Reuses ParentAcademicsTest's fragment lookup with this test's driver.
        return ParentAcademicsTest.on(app, page, id);
    }

    void click(View v) {
        // The assertion fails for a view with no click listener, and settling lets the started
        // work finish.
        assertTrue(v.performClick());
        app.settle();
    }

    /** Logs the parent in and presses a button of the dashboard that opens the collaboration pages. */
    void dashboard(int button, int page) {
        loginAs("PAR001", "family123");
        // The dashboard button alone must choose the right pager page, which the last check
        // confirms.
        app.click(button);
        assertScreen(ParCollabTabActivity.class, app.top());
        assertEquals(page, ((ViewPager) app.view(R.id.container)).getCurrentItem());
    }

    /** Logs the parent in and opens a button of the collaboration section screen. */
    void collab(int button, int page) {
        loginAs("PAR001", "family123");
        // Same arrival check as dashboard, but reaching the tab screen through the drawer section
        // screen first.
        app.drawer(R.id.nav_collab);
        assertScreen(ParCollabDrawerActivity.class, app.top());
        app.click(button);
        assertScreen(ParCollabTabActivity.class, app.top());
        assertEquals(page, ((ViewPager) app.view(R.id.container)).getCurrentItem());
    }

    /** Whether the screen under any dialog shows a text (a snackbar's, say). */
    boolean screenShows(String text) {
        List<String> out = new ArrayList<>();
        // Walks the top activity's decor view rather than a dialog's window, so a snackbar on the
        // activity is found even while a dialog is open.
        AcademicsTest.texts(app.top().getWindow().getDecorView(), out);
        // Matches substrings, so part of a longer message is enough.
        for (String t : out) if (t.contains(text)) return true;
        return false;
    }

    @Test
    public void meetingRequestsAreListedAndANewOneIsSent() {
        dashboard(R.id.btn_ptm, 0);
        RecyclerView list = on(ParPtmFragment.class, R.id.rclrvw_ptm);
        List<String> shown = items(list);
        // Position 2 of the flattened first request is left out of the comparison.
        assertEquals(List.of("1", "Ali's mathematics results", "Aldermin Grammar School", "I would like to talk about the last mathematics test."),
                List.of(shown.get(0), shown.get(1), shown.get(3), shown.get(4)));
        // The second request has no description, so a placeholder text is shown in its place.
        assertTrue(shown.containsAll(List.of("2", "Zara's reading in English", "no description to show", "3", "School van from Faisal Town")));
        // The tick image is hidden on the first request and shown on the second, following each
        // request's data.
        assertEquals(View.GONE, list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.imgvw_tick).getVisibility());
        assertEquals(View.VISIBLE, list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.imgvw_tick).getVisibility());

        click(on(ParPtmFragment.class, R.id.btn_newreq));
        // Keeps the dialog now open, so that isShowing below checks this same dialog after the
        // submits.
        Dialog dialog = AppDriver.dialog();
        app.click(R.id.btn_submit);
        // An empty title is rejected with this error before anything is sent.
        assertEquals("*value cannot be null", ((EditText) app.view(R.id.edtxt_title)).getError().toString());
        app.type(R.id.edtxt_title, "Meet");
        app.click(R.id.btn_submit);
        // A four-letter title is still rejected as too short, while "Science fair project" later
        // passes. The exact minimum is not pinned down here.
        assertEquals("*value too short", ((EditText) app.view(R.id.edtxt_title)).getError().toString());
        // server.calls records call names, so the insert is shown never to have been sent while
        // validation failed.
        assertFalse(app.server.calls.contains("ins_ptmreq"));

        app.type(R.id.edtxt_title, "Science fair project");
        app.type(R.id.edtxt_desc, "Can we talk about Ali's project on Friday?");
        app.click(R.id.btn_submit);
        // A successful submit closes the dialog and shows the snackbar on the screen below.
        assertFalse(dialog.isShowing());
        assertTrue(screenShows("Request Submitted"));
        JSONObject row = app.server.where("si_ptm_requests", "si_ptm_requests_title", "Science fair project").get(0);
        // The stored row carries the parent's user id 4 and school 1, and starts with status
        // "open".
        assertEquals("4", row.optString("si_ptm_requests_userid"));
        assertEquals("1", row.optString("si_ptm_requests_schlid"));
        assertEquals("open", row.optString("si_ptm_requests_stat"));
        assertEquals("Can we talk about Ali's project on Friday?", row.optString("si_ptm_requests_desc"));
        shown = items(on(ParPtmFragment.class, R.id.rclrvw_ptm));
        // After the reload the new request is listed first and numbered 1. The older ones shift
        // down, so a fourth number appears.
        assertEquals(List.of("1", "Science fair project"), shown.subList(0, 2));
        assertTrue(shown.contains("4"));
    }

    @Test
    public void aRefusedMeetingRequestKeepsTheDialog() {
        dashboard(R.id.btn_ptm, 0);
        // Deleting the parent's own user row after the page has loaded makes the server refuse the
        // insert.
        app.server.delete("si_appusers", "si_appusers_userid", "4");
        click(on(ParPtmFragment.class, R.id.btn_newreq));
        app.type(R.id.edtxt_title, "Science fair project");
        app.click(R.id.btn_submit);
        // On a refusal the dialog stays open with the typed title, the error snackbar is shown,
        // and no row is stored.
        assertTrue(AppDriver.dialog() != null);
        assertTrue(screenShows("Error in submitting request"));
        assertTrue(app.server.where("si_ptm_requests", "si_ptm_requests_title", "Science fair project").isEmpty());
    }

    /** The mail rows of a mailbox list: sender or receiver, then subject. */
    List<String> mails(int section) {
        List<String> out = new ArrayList<>();
        // The mailbox is a plain ViewGroup of rows, not a recycler, so its children are read
        // directly.
        ViewGroup list = on(ParEmailFragment.class, section);
        for (int i = 0; i < list.getChildCount(); i++) {
            View r = list.getChildAt(i);
            // Only children that have a subject view count as mails; any other child is skipped.
            if (r.findViewById(R.id.txtvw_subject) != null) {
                // Each mail is rendered as "name: subject", where the name is the sender in the
                // inbox and the receiver in the sent list.
                out.add(((TextView) r.findViewById(R.id.txtvw_name)).getText() + ": " + ((TextView) r.findViewById(R.id.txtvw_subject)).getText());
            }
        }
        return out;
    }

    /** Opens the mail of a mailbox list with the subject. */
    void openMail(int section, String subject) {
        ViewGroup list = on(ParEmailFragment.class, section);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView t = list.getChildAt(i).findViewById(R.id.txtvw_subject);
            if (t != null && t.getText().toString().equals(subject)) {
                // The click goes to the row's container view, which holds the listener, rather
                // than to the row itself.
                click(list.getChildAt(i).findViewById(R.id.lnlt_container));
                return;
            }
        }
        // Reaching here means no row had exactly this subject.
        throw new AssertionError("no mail " + subject);
    }

    /** The class teachers' checkboxes of the compose form, by their texts. */
    List<CheckBox> teachers() {
        List<CheckBox> out = new ArrayList<>();
        // The teachers sit in a table of rows of checkboxes, read row by row, left to right.
        ViewGroup table = on(ParEmailFragment.class, R.id.tbllt_clstchrs);
        for (int r = 0; r < table.getChildCount(); r++) {
            ViewGroup row = (ViewGroup) table.getChildAt(r);
            for (int c = 0; c < row.getChildCount(); c++) {
                // Cells that are not VISIBLE are skipped, so unused cells of a row do not count as
                // teachers.
                if (row.getChildAt(c).getVisibility() == View.VISIBLE) out.add((CheckBox) row.getChildAt(c));
            }
        }
        return out;
    }

    @Test
    public void mailboxAndMailToAClassTeacher() {
        // Email is page 1 of the pager, and its inbox scroll view is the one shown first.
        collab(R.id.imgbtn_email, 1);
        assertTrue(on(ParEmailFragment.class, R.id.scrlvw_inbox).isShown());
        assertEquals(List.of("Sara Malik: Fee concession", "Hina Javed: Zara's reading list"), mails(R.id.lnlt_inbox));
        // The sent list shows the receiver's name, not the parent's.
        assertEquals(List.of("Bilal Ahmed: Ali's homework"), mails(R.id.lnlt_sent));

        // reading an unread mail marks it read
        openMail(R.id.lnlt_inbox, "Fee concession");
        assertScreen(EmailDetActivity.class, app.top());
        assertTrue(app.shows("The fee concession for Zara has been approved for this term."));
        // Opening an unread mail sets its inbox row 1401 to "read" on the server.
        assertEquals("read", app.server.first("si_email_inbox", "si_email_inbox_id", "1401").optString("si_email_inbox_stat"));
        // Finishing the detail screen and settling brings the tab screen back on top.
        app.top().finish();
        app.settle();

        click(on(ParEmailFragment.class, R.id.btn_compose));
        assertTrue(on(ParEmailFragment.class, R.id.scrlvw_compose).isShown());
        List<String> names = new ArrayList<>();
        // Keeps the text before " - ", which is the teacher's first name.
        for (CheckBox c : teachers()) names.add(c.getText().toString().split(" - ")[0]);
        assertEquals(List.of("Bilal", "Hina"), names);

        // Sending an empty form raises a toast for the missing receiver and errors on both fields,
        // and no ins_email call is made.
        click(on(ParEmailFragment.class, R.id.imgbtn_send));
        assertEquals("Please select a reciepent", ShadowToast.getTextOfLatestToast());
        assertEquals("*value cannot be null", ((EditText) on(ParEmailFragment.class, R.id.edtxt_subject)).getError().toString());
        assertEquals("*value cannot be null", ((EditText) on(ParEmailFragment.class, R.id.edtxt_content)).getError().toString());
        assertFalse(app.server.calls.contains("ins_email"));

        // The second teacher checkbox belongs to user 5, the receiver checked below.
        teachers().get(1).setChecked(true);
        send("Parents evening", "Can we meet at the parents evening?");
        assertTrue(screenShows("email sent"));
        assertMailed("5", "Parents evening", "Can we meet at the parents evening?");
        // After a successful send the page switches back to the inbox, and the sent list is
        // refreshed with the new mail.
        assertTrue(on(ParEmailFragment.class, R.id.scrlvw_inbox).isShown());
        assertTrue(mails(R.id.lnlt_sent).contains("Hina Javed: Parents evening"));
    }

    void send(String subject, String message) {
        ((EditText) on(ParEmailFragment.class, R.id.edtxt_subject)).setText(subject);
        ((EditText) on(ParEmailFragment.class, R.id.edtxt_content)).setText(message);
        click(on(ParEmailFragment.class, R.id.imgbtn_send));
    }

    /** Asserts that the parent's mail reached the receiver, unread. */
    void assertMailed(String receiver, String subject, String message) {
        // Exactly one inbox row must match both the receiver and the subject, so a duplicate send
        // would fail.
        List<JSONObject> got = app.server.where("si_email_inbox", "si_email_inbox_rcvruserid", receiver, "si_email_inbox_subject", subject);
        assertEquals(1, got.size());
        // The sender is the parent's user id 4, with school 1, and the mail starts unread.
        assertEquals("4", got.get(0).optString("si_email_inbox_sendruserid"));
        assertEquals("1", got.get(0).optString("si_email_inbox_schlid"));
        assertEquals("unread", got.get(0).optString("si_email_inbox_stat"));
        assertEquals(message, got.get(0).optString("si_email_inbox_message"));
    }

    @Test
    public void mailToTheHeadOfTheSchool() {
        collab(R.id.imgbtn_email, 1);
        click(on(ParEmailFragment.class, R.id.btn_compose));
        CheckBox head = on(ParEmailFragment.class, R.id.chkbx_camphead);
        // The head's checkbox label carries the head's name from the seeded data.
        assertEquals("Head Administrator- (Sara Malik)", head.getText().toString());
        head.setChecked(true);
        send("Fee concession", "Thank you for the concession.");
        // The head receives as user 1.
        assertMailed("1", "Fee concession", "Thank you for the concession.");
        assertTrue(mails(R.id.lnlt_sent).contains("Sara Malik: Fee concession"));
    }

    @Test
    public void mailToAHeadWithoutAnAccountIsNotSent() {
        // the head's account is gone
        app.server.delete("si_appusers", "si_appusers_userid", "1");
        collab(R.id.imgbtn_email, 1);
        click(on(ParEmailFragment.class, R.id.btn_compose));
        CheckBox head = on(ParEmailFragment.class, R.id.chkbx_camphead);
        assertEquals("no head", head.getText().toString());
        head.setChecked(true);
        send("Fee concession", "Thank you for the concession.");
        // Even when checked, the missing head counts as no receiver, and no ins_email call is
        // made.
        assertEquals("Please select a reciepent", ShadowToast.getTextOfLatestToast());
        assertFalse(app.server.calls.contains("ins_email"));
    }

    @Test
    public void mailOneReceiverRefusesIsReported() {
        collab(R.id.imgbtn_email, 1);
        click(on(ParEmailFragment.class, R.id.btn_compose));
        teachers().get(1).setChecked(true);
        ((CheckBox) on(ParEmailFragment.class, R.id.chkbx_camphead)).setChecked(true);
        // Hina's account is gone meanwhile; the head still gets the mail
        app.server.delete("si_appusers", "si_appusers_userid", "5");
        send("Fee concession", "Thank you for the concession.");
        // A partial failure is reported, yet the head's copy is still stored.
        assertTrue(screenShows("Error in sending Email"));
        assertMailed("1", "Fee concession", "Thank you for the concession.");
        // After the failure the subject stays in the form, so it can be sent again.
        assertEquals("Fee concession", ((EditText) on(ParEmailFragment.class, R.id.edtxt_subject)).getText().toString());
    }

    @Test
    public void mailSentAsThePageIsLeftIsDelivered() {
        collab(R.id.imgbtn_email, 1);
        click(on(ParEmailFragment.class, R.id.btn_compose));
        teachers().get(1).setChecked(true);
        ((EditText) on(ParEmailFragment.class, R.id.edtxt_subject)).setText("Parents evening");
        ((EditText) on(ParEmailFragment.class, R.id.edtxt_content)).setText("Can we meet at the parents evening?");
        // Clicks without settling, so the reply is still pending when the pager moves to the
        // gallery, page 4.
        assertTrue(on(ParEmailFragment.class, R.id.imgbtn_send).performClick());
        // the parent goes to the gallery before the reply comes
        ((ViewPager) app.view(R.id.container)).setCurrentItem(4, false);
        app.settle();
        // The mail is stored even though its page was left before the reply came.
        assertMailed("5", "Parents evening", "Can we meet at the parents evening?");
    }

    @Test
    public void eventsAndNewsOfTheSchool() {
        // The dashboard's announcements button opens the events page, at pager position 2.
        dashboard(R.id.btn_ann, 2);
        RecyclerView events = on(ParEventFragment.class, R.id.rclrvw_event);
        List<String> shown = items(events);
        assertTrue(shown.containsAll(List.of("Annual prize day", "Winter break", "Debate competition", "School closed for the winter break")));
        // An event from the seeded data is absent from the list, so the page filters the rows it
        // shows.
        assertFalse(shown.contains("Campus open day"));
        // The view button of the second event opens its details.
        events.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.imgbtn_view).performClick();
        app.settle();
        assertTrue(app.shows("Events Details"));
        assertTrue(app.shows("Winter break"));
        // Dismissing the details dialog and finishing the top screen leaves a screen with a button
        // to go to the news.
        AppDriver.dialog().dismiss();
        app.top().finish();
        app.settle();

        app.click(R.id.imgbtn_goto_news);
        assertScreen(ParCollabTabActivity.class, app.top());
        // The news button lands on pager position 3 of a collaboration tab screen.
        assertEquals(3, ((ViewPager) app.view(R.id.container)).getCurrentItem());
        shown = items(on(ParNewsFragment.class, R.id.rclrvw_task));
        assertTrue(shown.containsAll(List.of("Science fair winners", "New library wing", "Sports week")));
        // A seeded news item is absent here too, so news is filtered as well.
        assertFalse(shown.contains("Art exhibition"));
    }

    @Test
    public void galleryShowsTheAlbumsSharedInTheChildrensSchool() {
        // The gallery is pager position 4.
        collab(R.id.imgbtn_gall, 4);
        RecyclerView albums = on(ParGalleryFragment.class, R.id.rclrvw_sharedgall);
        List<String> shown = items(albums);
        assertTrue(shown.containsAll(List.of("Science fair", "Grade 6 art class", "Library week", "Prize day", "Empty")));
        // Albums that are not shared in the children's school are left out.
        assertFalse(shown.contains("Annual sports day"));
        assertFalse(shown.contains("Campus open day"));
        // The adapter holds exactly four albums.
        assertEquals(4, albums.getAdapter().getItemCount());

        // Only laid-out children are searched, and the card whose name matches is clicked.
        for (int i = 0; i < albums.getChildCount(); i++) {
            View card = albums.getChildAt(i);
            if (((TextView) card.findViewById(R.id.txtvw_gallname)).getText().toString().equals("Grade 6 art class")) click(card);
        }
        assertScreen(GalleryViewerActivity.class, app.top());
        // The viewer opens on the album's title and the title of its first picture.
        assertEquals("Grade 6 art class", ((TextView) app.view(R.id.txtvw_title_album)).getText().toString());
        assertEquals("Watercolours", ((TextView) app.view(R.id.txtvw_title_pic)).getText().toString());
    }

    @Test
    public void noSharedAlbumSaysSo() throws Exception {
        // Making every shared album private before login leaves the gallery with nothing to list.
        for (JSONObject album : app.server.where("si_gallery", "si_gallery_accesstype", "shared")) album.put("si_gallery_accesstype", "private");
        collab(R.id.imgbtn_gall, 4);
        // With no albums the list is GONE and the error text is shown.
        assertEquals(View.GONE, on(ParGalleryFragment.class, R.id.rclrvw_sharedgall).getVisibility());
        assertEquals(View.VISIBLE, on(ParGalleryFragment.class, R.id.txtvw_error_sharedgall).getVisibility());
    }
}
