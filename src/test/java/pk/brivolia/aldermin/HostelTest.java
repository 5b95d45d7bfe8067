/*
 * Drives the admin's hostel screens through app and checks what each one shows against the rows
 * held by app.server. Every test calls openHostels to log in and land on the hostel page of the
 * admin tabs. Two tests change server rows first, one before login and one after, so the screen
 * opened next reads the changed data. The allocation tests depend on a spinner chain: picking a
 * hostel refills the room spinner, and picking a room refills the allocation list.
 */
package pk.brivolia.aldermin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.Spinner;

import org.junit.Test;

import pk.brivolia.aldermin.Activities.AdminTabActivity;
import pk.brivolia.aldermin.Activities.HostelAllocationActivity;
import pk.brivolia.aldermin.Activities.HostelFeeActivity;
import pk.brivolia.aldermin.Activities.HostelsActivity;

/** The admin's hostels with their rooms, the room allocations and the hostel fee schedules. */
public class HostelTest extends AppTest {

    /** Logs in as the admin and opens the hostel page of the administration tabs. */
    void openHostels() {
        loginAs("ADM001", "admin123");
        app.drawer(R.id.nav_administration);
        app.click(R.id.imgbtn_hostel);
        // Clicking imgbtn_hostel from the drawer only switches the admin tabs, so AdminTabActivity
        // is expected to stay on top.
        assertScreen(AdminTabActivity.class, app.top());
    }

    @Test
    public void hostelsListTheirRooms() {
        openHostels();
        // The same id is clicked again, now on the hostel page, and this time it is expected to
        // open HostelsActivity.
        app.click(R.id.imgbtn_hostel);
        assertScreen(HostelsActivity.class, app.top());
        assertTrue(app.shows("Iqbal House"));
        assertTrue(app.shows("Fatima House"));
        assertFalse(app.shows("Rose House"));

        ((ExpandableListView) app.view(R.id.expndbllst_hostels)).expandGroup(1);
        app.settle();
        assertTrue(app.shows("201"));
        assertTrue(app.shows("Rs.8000/-"));
        assertFalse(app.shows("Rs.5000/-"));
    }

    @Test
    public void allocationsFollowTheChosenHostelAndRoom() {
        openHostels();
        app.click(R.id.imgbtn_allocation);
        assertScreen(HostelAllocationActivity.class, app.top());
        assertEquals("Iqbal House - Boys", ((Spinner) app.view(R.id.spnnr_hostel)).getSelectedItem());
        assertEquals("Room # 101", ((Spinner) app.view(R.id.spnnr_room)).getSelectedItem());
        assertTrue(app.shows("STD001"));
        assertTrue(app.shows("Ahmed"));

        // Picking hostel 1 and then its room 1 has to refill both the room spinner and the
        // allocation list. An adapter count of 1 shows that Room # 101's rows were replaced rather
        // than appended to.
        app.pick(R.id.spnnr_hostel, 1);
        app.pick(R.id.spnnr_room, 1);
        assertEquals("Room # 202", ((Spinner) app.view(R.id.spnnr_room)).getSelectedItem());
        RecyclerView rv = app.view(R.id.rclrvw_alloc);
        assertEquals(1, rv.getAdapter().getItemCount());
        assertTrue(app.shows("Zara"));
        assertTrue(app.shows("Grade 7 (2025-2026)"));
        assertFalse(app.shows("STD001"));
    }

    @Test
    public void hostelWithoutRoomsShowsNoAllocations() {
        // Runs before login, so every later fetch of hostel 2's rooms returns nothing.
        app.server.delete("si_hostel_rooms", "si_hostel_rooms_hostelid", "2");
        openHostels();
        app.click(R.id.imgbtn_allocation);
        assertTrue(app.shows("STD001"));

        // Fatima House has no rooms: the rooms spinner says so, and Room # 101's allocations are gone
        app.pick(R.id.spnnr_hostel, 1);
        assertEquals("No Rooms Found", ((Spinner) app.view(R.id.spnnr_room)).getSelectedItem());
        assertFalse(app.shows("STD001"));
        assertTrue(app.shows("No allocations found"));
    }

    @Test
    public void feeSchedulesOfTheSchool() {
        openHostels();
        app.click(R.id.imgbtn_fee);
        assertScreen(HostelFeeActivity.class, app.top());
        RecyclerView rv = app.view(R.id.rclrvw_feeschdl);
        // The expected count is read from app.server's rows for school 1, so adding fee rows to
        // the data keeps the assertion true.
        assertEquals(app.server.where("si_hostel_fee_schdl", "si_hostel_fee_schdl_schlid", "1").size(), rv.getAdapter().getItemCount());
        assertTrue(app.shows("Autumn term boarding"));
        assertTrue(app.shows("2025-08-10"));
        assertFalse(app.shows("Annual boarding"));
        assertEquals(View.GONE, app.view(R.id.txtvw_error).getVisibility());
    }

    @Test
    public void aFailedHostelFetchShowsTheErrorText() throws Exception {
        openHostels();
        // A hostel row without its id makes the stand-in answer with a failure.
        app.server.first("si_hostels", "si_hostels_id", "2").remove("si_hostels_id");
        // The row is changed after openHostels, so login and navigation see the full data and only
        // this fetch meets the altered row.
        app.click(R.id.imgbtn_hostel);
        assertEquals(View.VISIBLE, app.view(R.id.txtvw_error).getVisibility());
        assertEquals(View.GONE, app.view(R.id.expndbllst_hostels).getVisibility());
        assertTrue(app.shows("No Hostels Found"));
    }
}
