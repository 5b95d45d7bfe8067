package pk.brivolia.aldermin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static pk.brivolia.aldermin.AcademicsTest.items;
import static pk.brivolia.aldermin.StudentAcademicsTest.on;
import static pk.brivolia.aldermin.StudentAcademicsTest.shownPage;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import pk.brivolia.aldermin.Activities.GalleryViewerActivity;
import pk.brivolia.aldermin.Activities.StdCollabTabActivity;
import pk.brivolia.aldermin.Activities.TaskDetailActivity;

/** S10 tasks and S11 gallery: the student's collaboration pages. */
public class StudentCollabTest extends AppTest {

    /** Logs the student in and opens a tile of the collaboration screen (drawer, then StdCollabActivity). */
    void collab(int tile) {
        loginAs("STD001", "learn123");
        app.drawer(R.id.nav_collab);
        app.click(tile);
        assertScreen(StdCollabTabActivity.class, app.top());
    }

    /** The titles of the listed tasks. */
    List<String> titles() {
        RecyclerView list = on(app, R.id.rclrvw_task);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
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
        items(list);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.imgbtn_view).performClick();
        app.settle();
        assertScreen(TaskDetailActivity.class, app.top());
        assertTrue(app.shows("Our class poster on solar energy is done."));
        assertTrue(app.shows("Tables and posters are ready for Grades 6 and 7."));
    }

    @Test
    public void aClassWithoutTasksSaysSo() {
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
        for (JSONObject a : app.server.where("si_gallery", "si_gallery_accesstype", "shared", "si_gallery_schlid", "1")) shared.add(a.getString("si_gallery_catname"));
        RecyclerView albums = on(app, R.id.rclrvw_sharedgall);
        List<String> shown = items(albums);
        assertEquals(shared.size(), albums.getAdapter().getItemCount());
        assertTrue(shown.containsAll(shared));
        // a private album is not shown; an album without pictures says it is empty
        assertTrue(!shown.contains("Annual sports day") && !shown.contains("Lab equipment"));
        assertEquals("0", shown.get(shown.indexOf("Prize day") + 2));
        assertEquals("Empty", shown.get(shown.indexOf("Prize day") - 1));

        int art = -1;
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
        assertEquals("1 | 2", ((TextView) app.view(R.id.txtvw_counter)).getText().toString());
    }
}
