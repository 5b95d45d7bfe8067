/*
 * Checks the teacher's own records, which are reached from the my-stuff menu. Each button there
 * opens the same tab activity on a different page, and the tests confirm which page through the
 * ViewPager's current item: 0 for attendance, 1 for leaves, 2 for payroll. table() turns a
 * TableLayout into lists of cell texts, so a whole row can be compared in one assertion. Expected
 * dates are built relative to today, so that they match the seeded records. Some tests delete
 * server rows before logging in, which drives the screens into their empty states.
 */
package pk.brivolia.aldermin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import pk.brivolia.aldermin.Activities.EmpPayslipDetActivity;
import pk.brivolia.aldermin.Activities.MyPayrollViewActivity;
import pk.brivolia.aldermin.Activities.MyPayslipActivity;
import pk.brivolia.aldermin.Activities.MystuffActivity;
import pk.brivolia.aldermin.Activities.MystuffTabActivity;

/** The teacher's own attendance, leave ledger, payroll and payslips. */
public class MyStuffTest extends AppTest {

    /** Logs in as the teacher and opens a button of the "my stuff" screen. */
    void openMyStuff(int button) {
        // Both screen assertions stop the test at the step that went wrong: first the menu, then
        // the tab screen after the click.
        loginAs("EMP001", "teach123");
        app.drawer(R.id.nav_stuff);
        assertScreen(MystuffActivity.class, app.top());
        app.click(button);
        assertScreen(MystuffTabActivity.class, app.top());
    }

    /** The texts of the cells of each row of a table, the header row first. */
    List<List<String>> table(int id) {
        // Reads every row, the header included, and keeps only TextView children. Image buttons in
        // a row, such as imgbtn_view in the payslip table, drop out, so each list holds just the
        // row's texts.
        TableLayout t = app.view(id);
        List<List<String>> out = new ArrayList<>();
        for (int r = 0; r < t.getChildCount(); r++) {
            List<String> cells = new ArrayList<>();
            ViewGroup row = (ViewGroup) t.getChildAt(r);
            for (int c = 0; c < row.getChildCount(); c++) {
                if (row.getChildAt(c) instanceof TextView) cells.add(((TextView) row.getChildAt(c)).getText().toString());
            }
            out.add(cells);
        }
        return out;
    }

    String text(int id) {
        return ((TextView) app.view(id)).getText().toString();
    }

    /**
     * Rebuilds the attendance table's date text: a two-digit day, the month name from arr_months,
     * a comma, then the year. The array index is month minus one because getMonthValue counts from
     * 1, so May reads index 4 and the 3rd of May 2025 gives "03 " plus that name plus ", 2025".
     */
    String shown(LocalDate d) {
        return String.format("%02d", d.getDayOfMonth()) + " "
                + app.top().getResources().getStringArray(R.array.arr_months)[d.getMonthValue() - 1] + ", " + d.getYear();
    }


    @Test
    public void myAttendanceBetweenTwoDates() {
        openMyStuff(R.id.imgbtn_myattnd);
        assertEquals(0, ((ViewPager) app.view(R.id.container)).getCurrentItem());
        // With only a start date picked, the app toasts a request for the other date and sends no
        // slct_empattend query. The query waits until both ends are set.
        app.pickDate(R.id.btn_sdate, LocalDate.now().minusDays(4));
        assertEquals("Please select date", ShadowToast.getTextOfLatestToast());
        assertFalse(app.server.calls.contains("slct_empattend"));

        // Once the end date is set, the table shows one row per day from four days ago to
        // yesterday, numbered from 1 after the header. The Leave column reads "~" on days without
        // leave.
        app.pickDate(R.id.btn_edate, LocalDate.now().minusDays(1));
        assertTrue(app.view(R.id.tbllt_container).isShown());
        List<List<String>> rows = table(R.id.tbllt_container);
        assertEquals(List.of("#", "Date", "Status", "Leave"), rows.get(0));
        assertEquals(List.of("1", shown(LocalDate.now().minusDays(4)), "Present", "~"), rows.get(1));
        assertEquals(List.of("2", shown(LocalDate.now().minusDays(3)), "Leave", "Sick Leave"), rows.get(2));
        assertEquals(List.of("4", shown(LocalDate.now().minusDays(1)), "Absent", "~"), rows.get(4));
        assertEquals(5, rows.size());

        // a range without records
        app.pickDate(R.id.btn_sdate, LocalDate.now().minusDays(30));
        app.pickDate(R.id.btn_edate, LocalDate.now().minusDays(20));
        // With no records in the range, the error text shows and the table is hidden.
        assertTrue(app.view(R.id.txtvw_error).isShown());
        assertFalse(app.view(R.id.tbllt_container).isShown());
    }

    @Test
    public void myLeaveLedgerOfAPeriod() {
        openMyStuff(R.id.imgbtn_myleaves);
        assertEquals(1, ((ViewPager) app.view(R.id.container)).getCurrentItem());
        Spinner periods = app.view(R.id.spnnr_periods);
        // There are two periods, and the current year is selected. The summary lists each leave
        // type with granted and taken counts, including a type with zero of both.
        assertEquals(2, periods.getCount());
        assertEquals("Current year", periods.getSelectedItem());
        List<List<String>> summary = table(R.id.tbllt_summ);
        assertEquals(List.of("#", "Leave Type", "Granted", "Taken"), summary.get(0));
        assertEquals(List.of("1", "Casual Leave", "10", "2"), summary.get(1));
        assertEquals(List.of("2", "Sick Leave", "8", "1"), summary.get(2));
        assertEquals(List.of("3", "Annual Leave", "0", "0"), summary.get(3));
        List<List<String>> ledger = table(R.id.tbllt_det);
        assertEquals(5, ledger.size());
        LocalDate d = LocalDate.now().minusDays(3);
        // The ledger writes dates as dd-MM-yyyy, unlike the attendance table. Its row 4 is the
        // sick leave from three days ago that the attendance table marks as Leave.
        assertEquals(List.of("4", String.format("%02d-%02d-%d", d.getDayOfMonth(), d.getMonthValue(), d.getYear()), "Sick Leave (SL)", "taken"), ledger.get(4));

        // In the other period, casual leave taken is 4, and the ledger holds two entries after its
        // header.
        app.pick(R.id.spnnr_periods, 1);
        summary = table(R.id.tbllt_summ);
        assertEquals(List.of("1", "Casual Leave", "10", "4"), summary.get(1));
        ledger = table(R.id.tbllt_det);
        assertEquals(3, ledger.size());
        assertEquals("Casual Leave (CL)", ledger.get(2).get(2));
        assertEquals("taken", ledger.get(2).get(3));
    }

    @Test
    public void myLeaveSummaryWithoutLedgerRows() {
        // With employee 1's ledger rows deleted, the summary still shows, but granted drops to 0
        // too. The ledger table is hidden, and txtvw_error2 appears in its place.
        app.server.delete("si_empleaveledger", "si_empleaveledger_empid", "1");
        openMyStuff(R.id.imgbtn_myleaves);
        assertTrue(app.view(R.id.tbllt_summ).isShown());
        assertFalse(app.view(R.id.txtvw_error).isShown());
        assertEquals(List.of("1", "Casual Leave", "0", "0"), table(R.id.tbllt_summ).get(1));
        assertFalse(app.view(R.id.tbllt_det).isShown());
        assertTrue(app.view(R.id.txtvw_error2).isShown());
    }

    @Test
    public void myPayrollAndPayslips() {
        openMyStuff(R.id.imgbtn_mypayroll);
        assertEquals(2, ((ViewPager) app.view(R.id.container)).getCurrentItem());
        // The ledger button only shows a work-in-progress toast and opens nothing.
        app.click(R.id.imgbtn_ledger);
        assertEquals("Work in Progress", ShadowToast.getTextOfLatestToast());

        app.click(R.id.imgbtn_payroll);
        assertScreen(MyPayrollViewActivity.class, app.top());
        // percentages are of the basic salary: house rent 45%, income tax 5%
        assertEquals(List.of(List.of("Earnings", "Amount"), List.of("Basic Salary", "65000"), List.of("House Rent", "29250"),
                List.of("Medical Allowance", "3000")), table(R.id.tbllt_earn));
        assertEquals(List.of(List.of("Deductions", "Amount"), List.of("Income Tax", "3250"), List.of("Provident Fund", "2000")),
                table(R.id.tbllt_deduct));
        // The total is net pay: earnings of 65000 + 29250 + 3000 = 97250, less deductions of 3250
        // + 2000 = 5250, gives 92000.
        assertEquals("Rs.92000/=", text(R.id.txtvw_total));
        assertTrue(app.view(R.id.lnlt_total).isShown());
        // Finishing the payroll screen returns to the tab screen, so its payslips button can be
        // clicked next.
        app.top().finish();
        app.settle();

        app.click(R.id.imgbtn_payslips);
        assertScreen(MyPayslipActivity.class, app.top());
        Spinner periods = app.view(R.id.spnnr_periods);
        assertEquals(2, periods.getCount());
        // There are two periods, listed oldest first. The list table holds a header and one row
        // per payslip.
        assertEquals("August 2025", periods.getItemAtPosition(0));
        List<List<String>> slips = table(R.id.tbllt_container);
        assertEquals(List.of("#", "Period", "Net Salary", "Status"), slips.get(0));
        // the net salary is the payslip's earnings less its deductions
        assertEquals(List.of("1", "August 2025", "Rs.92000/-", "Approved"), slips.get(1));
        // September adds 4500 of overtime to the same pay: 97250 + 4500 - 5250 = 96500. The list
        // writes amounts with "/-", while the total text uses "/=".
        assertEquals(List.of("2", "September 2025", "Rs.96500/-", "Pending"), slips.get(2));
        assertEquals(3, slips.size());

        ((ViewGroup) ((TableLayout) app.view(R.id.tbllt_container)).getChildAt(2)).findViewById(R.id.imgbtn_view).performClick();
        // The button clicked is in row 2, the September payslip, so the detail screen opens on
        // that period.
        app.settle();
        assertScreen(EmpPayslipDetActivity.class, app.top());
        assertEquals("Period of September 2025", text(R.id.txtvw_period));
        assertEquals("Payslip Status: Pending", text(R.id.txtvw_payslipstat));
        List<List<String>> earn = table(R.id.tbllt_earn);
        // Five rows are the header, the three payroll items and the overtime row. Detail amounts
        // carry a "/-" suffix.
        assertEquals(5, earn.size());
        assertEquals(List.of("Overtime", "4500/-"), earn.get(4));
        assertEquals(List.of("Provident Fund", "2000/-"), table(R.id.tbllt_deduct).get(2));
        assertEquals("Rs.96500/=", text(R.id.txtvw_total));
    }

    @Test
    public void noPayrollAndNoPayslips() {
        // With no payroll or payslip rows, the payroll screen shows both error texts and hides the
        // earnings table and the total. The payslip screen shows its error and hides its table.
        app.server.delete("si_emppayroll", "si_emppayroll_empid", "1");
        app.server.delete("si_emppayslip", "si_emppayslip_empid", "1");
        openMyStuff(R.id.imgbtn_mypayroll);
        app.click(R.id.imgbtn_payroll);
        assertTrue(app.view(R.id.txtvw_error).isShown());
        assertTrue(app.view(R.id.txtvw_error2).isShown());
        assertFalse(app.view(R.id.tbllt_earn).isShown());
        assertFalse(app.view(R.id.lnlt_total).isShown());
        app.top().finish();
        app.settle();

        app.click(R.id.imgbtn_payslips);
        assertTrue(app.view(R.id.txtvw_error).isShown());
        assertFalse(app.view(R.id.tbllt_container).isShown());
    }
}
