package pk.brivolia.aldermin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;

import java.time.LocalDate;
import java.time.Month;
import java.time.YearMonth;

import pk.brivolia.aldermin.Activities.AcademicsTabActivity;
import pk.brivolia.aldermin.CustomTools.CstmCalendar;

/** The school calendar marks the school's events; a marked day tells its event. */
public class CalendarTest extends AppTest {

    ViewGroup calendar() {
        return app.view(R.id.cstmcal1);
    }

    /** The month the calendar shows, as "FEBRUARY 2025". */
    String month() {
        // Child 2 of the calendar's head is the month label.
        return ((TextView) ((ViewGroup) calendar().getChildAt(0)).getChildAt(2)).getText().toString();
    }

    /** Turns the calendar to the month of the date, then gives the button of its day. */
    ImageButton day(LocalDate date) {
        while (true) {
            ViewGroup head = (ViewGroup) calendar().getChildAt(0);
            // The label reads as "MONTH YEAR". Month.valueOf needs the English month name in
            // capitals, as in "FEBRUARY 2025".
            String[] shown = ((TextView) head.getChildAt(2)).getText().toString().split(" ");
            YearMonth at = YearMonth.of(Integer.parseInt(shown[1]), Month.valueOf(shown[0]));
            if (at.equals(YearMonth.from(date))) break;
            // Head child 3 steps to the next month and child 1 to the month before.
            head.getChildAt(at.isBefore(YearMonth.from(date)) ? 3 : 1).performClick();
            app.settle();
        }
        TableLayout grid = (TableLayout) calendar().getChildAt(2);
        // Row 0 of the grid is not searched for days.
        for (int r = 1; r < grid.getChildCount(); r++) {
            TableRow row = (TableRow) grid.getChildAt(r);
            for (int c = 0; c < row.getChildCount(); c++) {
                ViewGroup cell = (ViewGroup) row.getChildAt(c);
                // Only shown cells count, so a day number in a hidden cell never matches.
                if (cell.isShown() && ((TextView) cell.getChildAt(1)).getText().toString().equals(String.valueOf(date.getDayOfMonth()))) {
                    return (ImageButton) cell.getChildAt(0);
                }
            }
        }
        throw new AssertionError("no day " + date);
    }

    @Test
    public void calendarMarksTheSchoolsEvents() throws Exception {
        // A one-digit day and month come zero-padded from the server, as "2025-03-05".
        LocalDate sportsDay = LocalDate.now().plusMonths(1).withDayOfMonth(5);
        app.server.insert("si_events", "si_events_id", new JSONObject().put("si_events_sdate", sportsDay.toString())
                .put("si_events_edate", sportsDay.toString()).put("si_events_title", "Sports day").put("si_events_desc", "Races and games")
                .put("si_events_isholiday", "0").put("si_events_iscommon", "1").put("si_events_schlid", "1"));
        loginAs("ADM001", "admin123");
        app.drawer(R.id.nav_academics);
        app.click(R.id.imgbtn_cal);
        assertScreen(AcademicsTabActivity.class, app.top());
        assertTrue(app.server.calls.contains("slct_events"));

        // The other campus's open day (in five days) is not marked on this school's calendar.
        ImageButton openDay = day(LocalDate.now().plusDays(5));
        // An unmarked day has no tag and shows no event when clicked.
        assertNull(openDay.getTag());
        openDay.performClick();
        app.settle();
        assertFalse(app.shows("Campus open day"));

        ImageButton prizeDay = day(LocalDate.now().plusDays(3));
        assertNotNull(prizeDay.getTag());
        prizeDay.performClick();
        app.settle();
        // A marked day shows its event's title and description on two lines.
        assertTrue(app.shows("Annual prize day\nPrizes for the best results of the year"));

        day(sportsDay).performClick();
        app.settle();
        assertTrue(app.shows("Sports day\nRaces and games"));
    }

    @Test
    public void monthsStepFromTheLastDayOfALongMonth() {
        loginAs("ADM001", "admin123");
        app.drawer(R.id.nav_academics);
        app.click(R.id.imgbtn_cal);
        // as on the 31st of January, the next month is February
        ((CstmCalendar) calendar()).setDate(31, 1, 2025);
        ((ViewGroup) calendar().getChildAt(0)).getChildAt(3).performClick();
        app.settle();
        // February 2025 has 28 days, so the step must not carry the 31st into March.
        assertEquals("FEBRUARY 2025", month());
        // and as on the 31st of March, the month before is February
        ((CstmCalendar) calendar()).setDate(31, 3, 2025);
        ((ViewGroup) calendar().getChildAt(0)).getChildAt(1).performClick();
        app.settle();
        assertEquals("FEBRUARY 2025", month());
    }
}
