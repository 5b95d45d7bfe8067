/*
 * Tests the student's fee summary and the My Stuff tiles, each starting from a student login
 * through the shared `app` driver. The fee test reads totals and tables, switches schedules, then
 * deletes detail rows on the fake server and reloads. The tiles test reopens the drawer for each
 * tile, checks the tab page it lands on, and presses back before the next tile.
 */
package pk.brivolia.aldermin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static pk.brivolia.aldermin.AcademicsTest.items;
import static pk.brivolia.aldermin.StudentAcademicsTest.on;
import static pk.brivolia.aldermin.StudentAcademicsTest.shownPage;
import static pk.brivolia.aldermin.StudentAcademicsTest.text;

import android.view.View;
import android.widget.ExpandableListView;
import android.widget.Spinner;
import android.widget.TableLayout;

import org.json.JSONObject;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import pk.brivolia.aldermin.Activities.StdMyStuffTabActivity;

/** The fee summary, and the student's own pages under StdMyStuffTabActivity. */
public class StudentMyStuffTest extends AppTest {

    /** The texts of a table's rows after its heading. */
    List<String> rows(int table) {
        // Looks the table up on whatever screen `app` currently shows, so the caller must already
        // be on the fee page.
        TableLayout t = on(app, table);
        List<String> out = new ArrayList<>();
        // Starts at child 1 so the heading row is skipped. The cell texts of all rows go into one
        // flat list, so two four-cell rows give eight strings.
        for (int i = 1; i < t.getChildCount(); i++) AcademicsTest.texts(t.getChildAt(i), out);
        return out;
    }

    @Test
    public void feeSummaryOfEachSchedule() {
        loginAs("STD001", "learn123");
        // The fee button opens the tab activity on its first page, index 0.
        app.click(R.id.btn_fee);
        assertScreen(StdMyStuffTabActivity.class, app.top());
        assertEquals(0, shownPage(app));
        Spinner schedules = on(app, R.id.spnnr_schedule);
        assertEquals(2, schedules.getCount());
        assertEquals("First Term (Aldermin Grammar School)", schedules.getItemAtPosition(0));
        assertEquals("Second Term (Aldermin Grammar School)", schedules.getItemAtPosition(1));
        // The expected totals agree with the rows below: fees 15000 + 2000 = 17000, and nothing is
        // due because the term is paid.
        assertEquals("17000/-", text(app, R.id.txtvw_totalfees));
        assertEquals("1500/-", text(app, R.id.txtvw_totaldiscount));
        assertEquals("0/-", text(app, R.id.txtvw_totalfine));
        assertEquals("0/-", text(app, R.id.txtvw_totaldue));
        assertEquals("Paid", text(app, R.id.txtvw_stat2));
        assertEquals(List.of("1", "Tuition Fee", "Term tuition", "15000/-", "2", "Examination Fee", "Term examinations", "2000/-"), rows(R.id.tbllt_particular));
        // a discount row shows the discount, as its total does
        assertEquals(List.of("3", "Sibling discount", "1500/-"), rows(R.id.tbllt_discount));
        assertEquals(List.of(), rows(R.id.tbllt_fine));

        // the second term is not paid yet and has a fine
        schedules.setSelection(1);
        // Settles after changing the selection so the reload finishes before the texts are read.
        app.settle();
        // Fees are 15000 + 1000 = 16000, and due is 16000 - 1500 + 500 = 15000.
        assertEquals("16000/-", text(app, R.id.txtvw_totalfees));
        assertEquals("1500/-", text(app, R.id.txtvw_totaldiscount));
        assertEquals("500/-", text(app, R.id.txtvw_totalfine));
        assertEquals("15000/-", text(app, R.id.txtvw_totaldue));
        assertEquals("Unpaid", text(app, R.id.txtvw_stat2));
        assertEquals(List.of("1", "Tuition Fee", "Term tuition", "15000/-", "2", "Laboratory Charges", "Science laboratory", "1000/-"), rows(R.id.tbllt_particular));
        assertEquals(List.of("4", "Late payment", "500/-"), rows(R.id.tbllt_fine));

        // a schedule whose rows are gone meanwhile
        for (JSONObject d : app.server.where("si_feecollschdldet", "si_feecollschdldet_schdlid", "1")) app.server.table("si_feecollschdldet").remove(d);
        // Selecting schedule 0 again makes the page reload it from the emptied server.
        schedules.setSelection(0);
        app.settle();
        // With no rows the totals read "0" without the "/-" suffix, so the empty case is shown
        // apart from a zero amount.
        assertEquals("0", text(app, R.id.txtvw_totalfees));
        assertEquals("0", text(app, R.id.txtvw_totaldue));
    }

    @Test
    public void eachButtonOfMyStuffOpensItsPage() {
        loginAs("STD001", "learn123");
        int[] tiles = {R.id.imgbtn_feesumm, R.id.imgbtn_schlprofile, R.id.imgbtn_classdiary, R.id.imgbtn_tmtble, R.id.imgbtn_attndsumm};
        // The loop index is also the expected page index, so the tile order must match the tab
        // order.
        for (int i = 0; i < tiles.length; i++) {
            // Reopens the drawer on each pass, because the back press at the end leaves the
            // previous screen.
            app.drawer(R.id.nav_stuff);
            app.click(tiles[i]);
            assertScreen(StdMyStuffTabActivity.class, app.top());
            assertEquals(i, shownPage(app));
            if (tiles[i] == R.id.imgbtn_feesumm) {
                assertEquals(2, ((Spinner) on(app, R.id.spnnr_schedule)).getCount());
            } else if (tiles[i] == R.id.imgbtn_schlprofile) {
                assertEquals("Ali Raza", text(app, R.id.txtvw_name));
                assertEquals("Grade 6", text(app, R.id.txtvw_class));
            } else if (tiles[i] == R.id.imgbtn_classdiary) {
                assertTrue(items(on(app, R.id.rclrvw_diary)).containsAll(List.of("Fractions", "Essay")));
            } else if (tiles[i] == R.id.imgbtn_tmtble) {
                ExpandableListView week = on(app, R.id.expndbllst_tmtbl);
                assertTrue(week.getExpandableListAdapter().getGroupCount() > 1);
            } else {
                assertEquals("Ali Raza", text(app, R.id.txtvw_stdname));
                assertEquals(View.VISIBLE, on(app, R.id.btn_sdate).getVisibility());
            }
            // Returns to the previous screen and settles, so the next pass starts there.
            app.top().onBackPressed();
            app.settle();
        }
    }
}
