/*
 * Drives the admin's collaboration screens under Robolectric with native graphics and checks each
 * screen against the rows of app.server's tables instead of fixed lists. Each test logs in as the
 * admin, reaches a screen through the drawer or the dashboard, and reads lists by binding every
 * adapter position into a fresh view holder, so rows off screen count too. Pictures are checked by
 * the colour at their centre once Glide has delivered them. Some tests edit the server tables
 * first to reach the empty and no-event cases.
 */
package pk.brivolia.aldermin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import pk.brivolia.aldermin.Activities.CollabTabActivity;
import pk.brivolia.aldermin.Activities.GalleryViewerActivity;
import pk.brivolia.aldermin.Activities.TaskDetailActivity;
import pk.brivolia.aldermin.Activities.TaskViewActivity;
import pk.brivolia.aldermin.CustomTools.CstmCalendar;

/** The gallery, tasks, events calendar and news: the admin's collaboration pages. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AdminCollabTest extends AppTest {

    /** Logs in as the admin and opens a button of the collaboration screen. */
    void openCollab(int button) {
        // The tests read the admin's own data as user 1 and school 1 of app.server's tables.
        loginAs("ADM001", "admin123");
        // Every button of the collaboration screen is expected to land on CollabTabActivity,
        // whichever tab it selects.
        app.drawer(R.id.nav_collab);
        app.click(button);
        assertScreen(CollabTabActivity.class, app.top());
    }

    /** The texts of a list's rows (the given view of each). */
    static List<String> rows(RecyclerView rv, int id) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            // Binding each position into a new holder, instead of reading the RecyclerView's
            // children, also covers rows never laid out: a list of 20 rows gives 20 texts even
            // when only 6 are on screen.
            RecyclerView.ViewHolder h = rv.getAdapter().createViewHolder(rv, rv.getAdapter().getItemViewType(i));
            rv.getAdapter().bindViewHolder(h, i);
            out.add(((TextView) h.itemView.findViewById(id)).getText().toString());
        }
        return out;
    }

    /** The row of a list whose given view shows the text, scrolled into sight. */
    View row(RecyclerView rv, int id, String text) {
        List<String> texts = rows(rv, id);
        // indexOf takes the first row with the text, so with duplicate texts the earliest one is
        // returned.
        int i = texts.indexOf(text);
        if (i < 0) throw new AssertionError("no row " + text + " in " + texts);
        // scrollToPosition only requests a layout; settle lets it run, so
        // findViewHolderForAdapterPosition returns a laid-out holder instead of null.
        rv.scrollToPosition(i);
        app.settle();
        return rv.findViewHolderForAdapterPosition(i).itemView;
    }

    /** A column of the stand-in's rows whose other column has the value, in their order. */
    List<String> column(String table, String col, String val, String out) throws Exception {
        List<String> vals = new ArrayList<>();
        // where returns the matching rows in table order, so the list keeps the order the screen
        // is expected to show.
        for (JSONObject r : app.server.where(table, col, val)) vals.add(r.getString(out));
        return vals;
    }

    String wip() {
        return app.top().getString(R.string.msg_wrkinprgrs);
    }

    /** Lets the picture loader's threads deliver, until the view shows a picture or time is up. */
    static Drawable picture(ImageView v) throws Exception {
        // At most 200 rounds of 25 ms, about 5 seconds. The sleep gives Glide's background threads
        // time, and idling the main looper runs the callback that sets the drawable. On timeout
        // the view's current drawable is returned and the colour assertion fails on it.
        for (int i = 0; i < 200 && !(v.getDrawable() instanceof GlideDrawable); i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
        }
        return v.getDrawable();
    }

    /** The colour at the centre of a picture. */
    static int centre(Drawable d) {
        // Drawing every picture into the same 64 by 64 bitmap makes pictures of any size
        // comparable; pixel (32, 32) is its middle.
        Bitmap bm = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        d.setBounds(0, 0, 64, 64);
        d.draw(new Canvas(bm));
        return bm.getPixel(32, 32);
    }

    @Test
    public void galleryShowsOwnAndSharedAlbumsAndAnAlbumsPictures() throws Exception {
        openCollab(R.id.imgbtn_gallery);
        RecyclerView mine = app.view(R.id.rclrvw_mygall);
        RecyclerView shared = app.view(R.id.rclrvw_sharedgall);
        // own albums are the admin's (user 1); shared ones are others' shared albums of schools 1 and 2
        List<String> own = column("si_gallery", "si_gallery_userid", "1", "si_gallery_catname");
        List<String> others = new ArrayList<>();
        for (JSONObject a : app.server.where("si_gallery", "si_gallery_accesstype", "shared")) {
            if (!a.getString("si_gallery_userid").equals("1")) others.add(a.getString("si_gallery_catname"));
        }
        // Exactly three own albums are expected. The lists are compared sorted, so only the set of
        // names is checked, not their order.
        assertEquals(3, own.size());
        assertTrue(others.containsAll(List.of("Grade 6 art class", "Library week", "Prize day")));
        assertEquals(own.stream().sorted().toList(), rows(mine, R.id.txtvw_gallname).stream().sorted().toList());
        assertEquals(others.stream().sorted().toList(), rows(shared, R.id.txtvw_gallname).stream().sorted().toList());
        // The own-albums panel shows first with the shared panel hidden; the shared button swaps
        // the two.
        assertTrue(app.view(R.id.lnlt_mygall).isShown());
        assertFalse(app.view(R.id.lnlt_shared).isShown());

        app.click(R.id.btn_sharedgall);
        assertTrue(app.view(R.id.lnlt_shared).isShown());
        assertFalse(app.view(R.id.lnlt_mygall).isShown());
        View album = row(shared, R.id.txtvw_gallname, "Grade 6 art class");
        // The viewer is expected to show this album's date as the ISO date eight days before
        // today, e.g. 2026-03-02 when run on 2026-03-10.
        String created = LocalDate.now().minusDays(8).toString();
        // The card's count is the number of pictures in the album, two for this one.
        assertEquals("2", ((TextView) album.findViewById(R.id.txtvw_piccount)).getText().toString());
        // the cover is the album's first picture, fetched from the stand-in's gallery folder
        assertEquals(Color.rgb(30, 110, 200), centre(picture((ImageView) album.findViewById(R.id.imgvw_gall))));

        album.findViewById(R.id.card_view).performClick();
        app.settle();
        assertScreen(GalleryViewerActivity.class, app.top());
        assertEquals("Grade 6 art class", ((TextView) app.view(R.id.txtvw_title_album)).getText().toString());
        assertEquals(created, ((TextView) app.view(R.id.txtvw_date_album)).getText().toString());
        assertEquals("Watercolours", ((TextView) app.view(R.id.txtvw_title_pic)).getText().toString());
        // The counter reads "position | total" with the position counted from 1.
        assertEquals("1 | 2", ((TextView) app.view(R.id.txtvw_counter)).getText().toString());
        ViewPager pager = app.view(R.id.vwpgr_gall);
        // Jumping without animation lets a single settle finish the page change before the title
        // and counter are read.
        pager.setCurrentItem(1, false);
        app.settle();
        assertEquals("Clay pots", ((TextView) app.view(R.id.txtvw_title_pic)).getText().toString());
        assertEquals("2 | 2", ((TextView) app.view(R.id.txtvw_counter)).getText().toString());
        ImageView second = null;
        // ViewPager keeps neighbouring pages as children too; the page on screen is the child
        // whose left edge equals the pager's scroll offset.
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                second = pager.getChildAt(i).findViewById(R.id.imgvw_1);
            }
        }
        assertEquals(Color.rgb(56, 142, 60), centre(picture(second)));

        app.click(R.id.imgbtn_close);
        assertScreen(CollabTabActivity.class, app.top());
    }

    @Test
    public void emptyAlbumAndNoAlbumsShowTheirMessages() throws Exception {
        // Removing every album of user 1 leaves the own list empty, which must show its error text
        // in place of the list.
        app.server.delete("si_gallery", "si_gallery_userid", "1");
        openCollab(R.id.imgbtn_gallery);
        assertTrue(app.view(R.id.txtvw_error_mygall).isShown());
        assertFalse(app.view(R.id.rclrvw_mygall).isShown());

        app.click(R.id.btn_sharedgall);
        View album = row(app.view(R.id.rclrvw_sharedgall), R.id.txtvw_gallname, "Prize day");
        // An album with zero pictures shows "0" and the empty message on its card, and the viewer
        // shows the same message with no pager.
        assertEquals("0", ((TextView) album.findViewById(R.id.txtvw_piccount)).getText().toString());
        assertTrue(album.findViewById(R.id.txtvw_err_empty).isShown());
        album.findViewById(R.id.card_view).performClick();
        app.settle();
        assertScreen(GalleryViewerActivity.class, app.top());
        assertTrue(app.view(R.id.txtvw_err_empty).isShown());
        assertFalse(app.view(R.id.vwpgr_gall).isShown());
        assertEquals("Prize day", ((TextView) app.view(R.id.txtvw_title_album)).getText().toString());
    }

    @Test
    public void tasksListFiltersByStatusAndOpensATasksUpdates() throws Exception {
        openCollab(R.id.imgbtn_task);
        app.click(R.id.imgbtn_taskvw);
        assertScreen(TaskViewActivity.class, app.top());
        RecyclerView list = app.view(R.id.rclrvw_task);
        // With no filter chosen, the list shows every task of school 1 in table order.
        List<String> tasks = column("si_tasks", "si_tasks_schlid", "1", "si_tasks_title");
        assertTrue(tasks.containsAll(List.of("Prepare the science fair stalls", "Mark the mid-term papers")));
        assertEquals(tasks, rows(list, R.id.txtvw_title));

        // A completed task is added so the completed filter has at least one row to show.
        app.server.insert("si_tasks", "si_tasks_id", new JSONObject().put("si_tasks_title", "Clean the labs")
                .put("si_tasks_desc", "Tidy both science labs.").put("si_tasks_sdate", "2026-01-05")
                .put("si_tasks_edate", "2026-01-09").put("si_tasks_schlid", "1").put("si_tasks_stat", "completed"));
        List<String> assigned = new ArrayList<>();
        List<String> completed = new ArrayList<>();
        // Any status other than "completed", compared ignoring case, counts as assigned.
        for (JSONObject t : app.server.where("si_tasks", "si_tasks_schlid", "1")) {
            (t.getString("si_tasks_stat").equalsIgnoreCase("completed") ? completed : assigned).add(t.getString("si_tasks_title"));
        }
        assertTrue(completed.contains("Clean the labs"));
        // Spinner position 2 filters completed tasks and position 1 assigned ones; the list view
        // is fetched again after each pick so the assertion reads whatever list the screen now
        // holds.
        app.pick(R.id.spnnr_fltr, 2);
        list = app.view(R.id.rclrvw_task);
        assertEquals(completed, rows(list, R.id.txtvw_title));
        app.pick(R.id.spnnr_fltr, 1);
        list = app.view(R.id.rclrvw_task);
        assertEquals(assigned, rows(list, R.id.txtvw_title));

        row(list, R.id.txtvw_title, "Prepare the science fair stalls").findViewById(R.id.imgbtn_view).performClick();
        app.settle();
        assertScreen(TaskDetailActivity.class, app.top());
        assertEquals("Assigned", ((TextView) app.view(R.id.txtvw_stat)).getText().toString());
        // The detail screen shows the end date as an ISO date, three days after today for this
        // task.
        assertEquals(LocalDate.now().plusDays(3).toString(), ((TextView) app.view(R.id.txtvw_edate)).getText().toString());
        TableLayout table = app.view(R.id.tbllt_container);
        // One header row, plus one row for each employee update and each student update of task 1;
        // the science fair task is taken to be task 1.
        assertEquals(1 + app.server.where("si_taskupdbyemp", "si_taskupdbyemp_taskid", "1").size()
                + app.server.where("si_taskupdbystd", "si_taskupdbystd_taskid", "1").size(), table.getChildCount());
        assertTrue(app.shows("Tables and posters are ready for Grades 6 and 7."));
        assertTrue(app.shows("Bilal Ahmed"));
        assertTrue(app.shows("Power points checked in the main hall."));
        assertTrue(app.shows("Our class poster on solar energy is done."));
        assertTrue(app.shows("Ali Raza"));
    }

    @Test
    public void taskWithoutUpdatesAndItsUnfinishedActions() throws Exception {
        openCollab(R.id.imgbtn_task);
        // Creating a task is not built yet and only shows the work-in-progress toast.
        app.click(R.id.imgbtn_createtsk);
        assertEquals(wip(), ShadowToast.getTextOfLatestToast());
        app.click(R.id.imgbtn_taskvw);
        RecyclerView list = app.view(R.id.rclrvw_task);
        row(list, R.id.txtvw_title, "Sports week schedule").findViewById(R.id.imgbtn_view).performClick();
        app.settle();
        // A task with no updates shows the error text instead of the updates table.
        assertTrue(app.view(R.id.txtvw_error).isShown());
        assertFalse(app.view(R.id.tbllt_container).isShown());

        app.click(R.id.btn_post);
        // Posting with an empty box sets this error on the field; posting with text still only
        // shows the work-in-progress toast.
        assertEquals("*value cannot be null", ((EditText) app.view(R.id.edtxt_upd)).getError().toString());
        app.type(R.id.edtxt_upd, "Fixtures printed");
        app.click(R.id.btn_post);
        assertEquals(wip(), ShadowToast.getTextOfLatestToast());

        app.click(R.id.btn_stat);
        // The status dialog preselects "Completed"; changing shows the work-in-progress toast and
        // close dismisses the dialog.
        assertEquals("Completed", ((android.widget.Spinner) app.view(R.id.spnnr_stat)).getSelectedItem());
        app.click(R.id.btn_change);
        assertEquals(wip(), ShadowToast.getTextOfLatestToast());
        app.click(R.id.btn_close);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /** The calendar's cell of a day of the shown month. */
    static ImageButton day(ViewGroup v, int d) {
        for (int i = 0; i < v.getChildCount(); i++) {
            View c = v.getChildAt(i);
            // A day cell is a shown view group with exactly two children, an ImageButton then a
            // TextView holding the day number; the isShown check skips hidden cells that carry the
            // same number.
            if (c instanceof ViewGroup && ((ViewGroup) c).getChildCount() == 2 && ((ViewGroup) c).getChildAt(0) instanceof ImageButton
                    && ((ViewGroup) c).getChildAt(1) instanceof TextView && c.isShown()
                    && ((TextView) ((ViewGroup) c).getChildAt(1)).getText().toString().equals("" + d)) {
                return (ImageButton) ((ViewGroup) c).getChildAt(0);
            }
            if (c instanceof ViewGroup) {
                // Searches depth first and returns null when no cell matches, so a caller clicking
                // the result then fails with NullPointerException.
                ImageButton b = day((ViewGroup) c, d);
                if (b != null) return b;
            }
        }
        return null;
    }

    boolean hasEvent(String school, LocalDate d) throws Exception {
        for (JSONObject e : app.server.where("si_events", "si_events_schlid", school)) {
            // Split by hand because the dates are not zero padded: "2026-1-5" gives 2026-01-05,
            // which LocalDate.parse would reject.
            String[] ymd = e.getString("si_events_sdate").split("-");
            if (LocalDate.of(Integer.parseInt(ymd[0]), Integer.parseInt(ymd[1]), Integer.parseInt(ymd[2])).equals(d)) return true;
        }
        return false;
    }

    @Test
    public void eventsCalendarShowsTheSchoolsEvents() throws Exception {
        // The calendar matches an event by its start date written year-month-day without zero
        // padding, and shows the first event of a day.
        LocalDate today = LocalDate.now();
        // On 5 January 2026 this gives "2026-1-5", the unpadded form the calendar matches.
        String date = today.getYear() + "-" + today.getMonthValue() + "-" + today.getDayOfMonth();
        // Inserted at index 0 so it is the first event of today, the one the calendar shows.
        app.server.table("si_events").add(0, new JSONObject().put("si_events_id", "1090").put("si_events_sdate", date)
                .put("si_events_edate", date).put("si_events_title", "Staff meeting").put("si_events_desc", "In the staff room")
                .put("si_events_isholiday", "0").put("si_events_iscommon", "0").put("si_events_schlid", "1"));
        // another day of the month, with no event of school 1, gets an event of school 2
        int other = 1;
        while (other == today.getDayOfMonth() || hasEvent("1", today.withDayOfMonth(other))) other++;
        // Day numbers are not padded here either. If every other day of the month had a school-1
        // event, the loop would run past the month and withDayOfMonth would throw.
        String otherdate = today.getYear() + "-" + today.getMonthValue() + "-" + other;
        app.server.table("si_events").add(0, new JSONObject().put("si_events_id", "1091").put("si_events_sdate", otherdate)
                .put("si_events_edate", otherdate).put("si_events_title", "Girls campus sports").put("si_events_desc", "")
                .put("si_events_isholiday", "0").put("si_events_iscommon", "0").put("si_events_schlid", "2"));
        openCollab(R.id.imgbtn_event);
        // app.server records the endpoints called, so this proves the screen requested the events.
        assertTrue(app.server.calls.contains("slct_events"));
        CstmCalendar cal = app.view(R.id.cstmcal1);
        assertTrue(cal.isShown());
        // The footer is the calendar's last child: its child 1 is the action button and child 2
        // the selected day's event text.
        ViewGroup footer = (ViewGroup) cal.getChildAt(cal.getChildCount() - 1);

        // Before any date is picked, the action button only asks for a date.
        footer.getChildAt(1).performClick();
        assertEquals("Please select a date!", ShadowToast.getTextOfLatestToast());
        day(cal, today.getDayOfMonth()).performClick();
        assertEquals("Staff meeting", ((TextView) footer.getChildAt(2)).getText().toString());
        day(cal, other).performClick();
        // The other school's event is not shown for school 1, so this day reads NO EVENT.
        assertEquals("NO EVENT", ((TextView) footer.getChildAt(2)).getText().toString());
        // Once a date is picked, the action button shows the work-in-progress toast instead.
        footer.getChildAt(1).performClick();
        assertEquals("Work is in progress!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void dashboardNewsButtonOpensTheSchoolsNews() throws Exception {
        loginAs("ADM001", "admin123");
        app.click(R.id.imgbtn_goto_news);
        assertScreen(CollabTabActivity.class, app.top());
        // The dashboard news button opens the collaboration screen at page 3, the news tab.
        assertEquals(3, ((ViewPager) app.view(R.id.container)).getCurrentItem());
        RecyclerView list = app.view(R.id.rclrvw_news);
        List<String> news = column("si_news", "si_news_schoolid", "1", "si_news_title");
        assertTrue(news.contains("Science fair winners"));
        assertEquals(news, rows(list, R.id.txtvw_title));
        LocalDate d = LocalDate.parse(app.server.first("si_news", "si_news_title", "Science fair winners").getString("si_news_date"));
        // Shown as a two-digit day, the month's name from arr_months at index month minus 1, a
        // comma and the year: 2026-03-07 gives "07 " plus the third name, then ", 2026".
        String shown = String.format("%02d", d.getDayOfMonth()) + " "
                + app.top().getResources().getStringArray(R.array.arr_months)[d.getMonthValue() - 1] + ", " + d.getYear();
        assertEquals(shown, rows(list, R.id.txtvw_date2).get(news.indexOf("Science fair winners")));

        // The view button opens a dialog with the full content and the same formatted date.
        row(list, R.id.txtvw_title, "Science fair winners").findViewById(R.id.imgbtn_view).performClick();
        app.settle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Grade 8 won the city science fair with their solar water pump.",
                ((TextView) app.view(R.id.txtvw_content)).getText().toString());
        assertEquals(shown, ((TextView) app.view(R.id.txtvw_date)).getText().toString());
        ShadowDialog.getLatestDialog().dismiss();

        // Adding news is not built yet and only shows the work-in-progress toast.
        app.click(R.id.btn_add);
        assertEquals(wip(), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void schoolWithoutNewsShowsNoNews() throws Exception {
        // With no news for school 1, the screen shows its error text in place of the list.
        app.server.delete("si_news", "si_news_schoolid", "1");
        openCollab(R.id.imgbtn_news);
        assertTrue(app.view(R.id.txtvw_error).isShown());
        assertFalse(app.view(R.id.rclrvw_news).isShown());
    }
}
