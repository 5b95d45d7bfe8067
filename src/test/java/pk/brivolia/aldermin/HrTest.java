/*
 * Walks the HR page of the admin tabs: the settings lists, employee details and profile,
 * attendance, leave ledger and payroll. Each test finds views through app and compares what they
 * show with app.server's rows or with known seed values. It also checks which server calls were
 * made, through app.server.calls. The helpers item and text force a RecyclerView to lay out so
 * that a bound row can be read. The settings tests depend on ViewPager page indexes matching the
 * order of the three parallel arrays. The payroll tests depend on each spinner pick reloading the
 * tables and the total.
 */
package pk.brivolia.aldermin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;

import pk.brivolia.aldermin.Activities.AdminTabActivity;
import pk.brivolia.aldermin.Activities.EmpAttndDetActivity;
import pk.brivolia.aldermin.Activities.EmpDetailsActivity;
import pk.brivolia.aldermin.Activities.EmpLeaveDetActivity;
import pk.brivolia.aldermin.Activities.EmpPayrollActivity;
import pk.brivolia.aldermin.Activities.EmpProfileActivity;
import pk.brivolia.aldermin.Activities.HrSettingsTabActivity;

/**
 * The HR settings lists, the employee directory and profile, the attendance records,
 * the leave ledger and the payroll behind its permission check, reached from the HR page.
 */
public class HrTest extends AppTest {

    /** Logs in as the admin and opens the HR page of the administration tabs. */
    void openHr() {
        loginAs("ADM001", "admin123");
        app.drawer(R.id.nav_administration);
        app.click(R.id.imgbtn_hr);
        assertScreen(AdminTabActivity.class, app.top());
    }

    /**
     * Measures and lays out the list at a fixed 1080 by 8000 pixels so that its rows get view
     * holders. findViewHolderForAdapterPosition returns null for rows that were never laid out,
     * and itemView would then throw a NullPointerException. The 8000 height leaves room for later
     * positions, such as position 2 of the grades.
     */
    static View item(int recyclerId, AppDriver app, int position) {
        RecyclerView rv = app.view(recyclerId);
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 8000);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Throws ClassCastException if id names a view that is not a TextView, and
     * NullPointerException if parent has no view with that id.
     */
    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }


    @Test
    public void settingsShowTheNineListsOfTheSchool() {
        openHr();
        app.click(R.id.imgbtn_sett);
        app.click(R.id.imgbtn_holidaysett);
        assertScreen(HrSettingsTabActivity.class, app.top());
        ViewPager pager = app.view(R.id.container);
        // The holiday settings button opens the pager on page 7, the same index that lists,
        // firstTexts and tables use for holidays.
        assertEquals(7, pager.getCurrentItem());

        // lists, firstTexts and tables are parallel by tab index: each tables entry holds the
        // table name, its school column and its name column. Changing the tab order means changing
        // all three arrays.
        int[] lists = {R.id.rclrvw_empcat, R.id.rclrvw_emppos, R.id.rclrvw_empgrade, R.id.rclrvw_depttypes, R.id.rclrvw_depts,
                R.id.rclrvw_payrollcat, R.id.rclrvw_leavetype, R.id.rclrvw_holiday, R.id.rclrvw_wrkdaysgrp};
        int[] firstTexts = {R.id.txtvw_empcatname, R.id.txtvw_empposname, R.id.txtvw_empgradename, R.id.txtvw_title, R.id.txtvw_dept,
                R.id.txtvw_catname, R.id.txtvw_name, R.id.txtvw_name, R.id.txtvw_name};
        String[][] tables = {{"si_empcat", "si_empcat_schlid", "si_empcat_name"}, {"si_emppos", "si_emppos_schlid", "si_emppos_name"},
                {"si_empgrade", "si_empgrade_schlid", "si_empgrade_name"}, {"si_depttype", "si_depttype_schlid", "si_depttype_type"},
                {"si_depts", "si_depts_schlid", "si_depts_department"}, {"si_emppayrollcat", "si_emppayrollcat_schlid", "si_emppayrollcat_name"},
                {"si_empleavetype", "si_empleavetype_schlid", "si_empleavetype_name"}, {"si_holidays", "si_holidays_schlid", "si_holidays_name"},
                {"si_empwrkngdaysgrp", "si_empwrkngdaysgrp_schlid", "si_empwrkngdaysgrp_name"}};
        for (int tab = 0; tab < 9; tab++) {
            pager.setCurrentItem(tab);
            app.settle();
            RecyclerView rv = app.view(lists[tab]);
            // The table name is the assertion message, so a failing count says which tab failed.
            // The school id "1" matches the admin's school.
            assertEquals(tables[tab][0], app.server.where(tables[tab][0], tables[tab][1], "1").size(), rv.getAdapter().getItemCount());
            // get(0) throws if school 1 has no rows in that table. The check also assumes the
            // adapter keeps the server's row order.
            String first = app.server.where(tables[tab][0], tables[tab][1], "1").get(0).optString(tables[tab][2]);
            assertEquals(first, text(item(lists[tab], app, 0), firstTexts[tab]));
        }
        // Joined names: the position's category, the grade's work day group.
        pager.setCurrentItem(1);
        app.settle();
        // The position row shows its category's name and the grade row shows its work day group's
        // name, not raw ids.
        assertEquals("Teaching Staff", text(item(R.id.rclrvw_emppos, app, 0), R.id.txtvw_empcat));
        assertEquals("Monday to Saturday", text(item(R.id.rclrvw_empgrade, app, 2), R.id.txtvw_empwrkdaygrp));
    }

    @Test
    public void departmentTypeAndDepartmentEditsAreCheckedInsideTheSettingsTabs() {
        openHr();
        app.click(R.id.imgbtn_sett);
        app.click(R.id.imgbtn_depttype);
        // The department type button opens the same settings tabs, on page 3.
        assertEquals(3, ((ViewPager) app.view(R.id.container)).getCurrentItem());

        item(R.id.rclrvw_depttypes, app, 0).findViewById(R.id.imgbtn_edit).performClick();
        app.settle();
        EditText type = app.view(R.id.edtxt_depttype);
        assertEquals("Academic", type.getText().toString());
        // The checks run in this order. Submitting the unchanged "Academic" gives the "No Changes
        // made" toast. An empty value gives the empty-field error. "Art", with three characters,
        // is below the four-character minimum.
        app.click(R.id.btn_create);
        assertEquals("No Changes made", ShadowToast.getTextOfLatestToast());
        app.type(R.id.edtxt_depttype, "");
        app.click(R.id.btn_create);
        assertEquals("This field can't be empty", type.getError().toString());
        app.type(R.id.edtxt_depttype, "Art");
        app.click(R.id.btn_create);
        assertEquals("Enter at least 4 characters", type.getError().toString());
        app.click(R.id.btn_close);

        item(R.id.rclrvw_depttypes, app, 1).findViewById(R.id.imgbtn_dlt).performClick();
        app.settle();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        // The negative button cancels the delete, so both types remain and the count stays at 2.
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        app.settle();
        assertEquals(2, ((RecyclerView) app.view(R.id.rclrvw_depttypes)).getAdapter().getItemCount());

        // The department's edit dialog loads the types of the tab host's school.
        ((ViewPager) app.view(R.id.container)).setCurrentItem(4);
        app.settle();
        View science = item(R.id.rclrvw_depts, app, 0);
        assertEquals(View.VISIBLE, science.findViewById(R.id.imgbtn_edit).getVisibility());
        science.findViewById(R.id.imgbtn_edit).performClick();
        app.settle();
        assertEquals("Science", ((EditText) app.view(R.id.edtxt_deptname)).getText().toString());
        Spinner types = app.view(R.id.spnnr_depttype);
        // The spinner holds the same 2 department types as the tab, with the department's own type
        // already selected.
        assertEquals(2, types.getCount());
        assertEquals("Academic", types.getSelectedItem());
        // "Ali" has three characters, below the HOD field's five-character minimum. The form is
        // rejected before any upd_department call reaches the server.
        app.type(R.id.edtxt_hod, "Ali");
        app.click(R.id.btn_create);
        assertEquals("Enter at least 5 characters", ((EditText) app.view(R.id.edtxt_hod)).getError().toString());
        assertFalse(app.server.calls.contains("upd_department"));
    }

    @Test
    public void employeeDirectoryByDepartmentTypeOpensTheProfile() {
        openHr();
        app.click(R.id.imgbtn_empmanage);
        app.click(R.id.imgbtn_empdet);
        assertScreen(EmpDetailsActivity.class, app.top());
        // The directory opens on the Academic department type with 3 employees. Index 1 narrows
        // the list to 2 employees, with Umar Farooq first.
        assertEquals("Academic", ((Spinner) app.view(R.id.spnnr_departs)).getSelectedItem());
        assertEquals(3, ((RecyclerView) app.view(R.id.rclrvw_emps)).getAdapter().getItemCount());

        app.pick(R.id.spnnr_departs, 1);
        assertEquals(2, ((RecyclerView) app.view(R.id.rclrvw_emps)).getAdapter().getItemCount());
        View umar = item(R.id.rclrvw_emps, app, 0);
        assertEquals("Umar Farooq", text(umar, R.id.txtvw_title));
        assertEquals("Accountant", text(umar, R.id.txtvw_type));
        assertEquals("Accounts", text(umar, R.id.txtvw_depart));

        // The view button of the row opens EmpProfileActivity for that employee. Its fields are
        // read from the whole window.
        umar.findViewById(R.id.imgbtn_view).performClick();
        app.settle();
        assertScreen(EmpProfileActivity.class, app.top());
        assertEquals("Umar Farooq", text(app.top().getWindow().getDecorView(), R.id.txtvw_name));
        assertTrue(app.shows("Accounts Department"));
        assertTrue(app.shows("Administrative"));
        assertTrue(app.shows("Administrative Staff"));
        assertTrue(app.shows("umar@aldermin.edu"));
        assertTrue(app.shows("Active"));
    }

    @Test
    public void attendanceRecordsOfAnEmployeeBetweenTwoDates() {
        openHr();
        app.click(R.id.imgbtn_empattend);
        app.click(R.id.imgbtn_empattnddet);
        assertScreen(EmpAttndDetActivity.class, app.top());
        assertEquals("Bilal Ahmed", ((Spinner) app.view(R.id.spnnr_emps)).getSelectedItem());

        // Only a start date: the records are not asked for.
        app.pickDate(R.id.btn_sdate, LocalDate.now().minusDays(3));
        assertFalse(app.server.calls.contains("slct_empattend"));
        assertEquals(View.GONE, app.view(R.id.tbllt_container).getVisibility());

        // The range runs from 3 days ago to yesterday. Rows dated 3 days ago are shown, while
        // today and 4 days ago fall outside. The dates are computed from now, so the test does not
        // go stale.
        app.pickDate(R.id.btn_edate, LocalDate.now().minusDays(1));
        assertEquals(View.VISIBLE, app.view(R.id.tbllt_container).getVisibility());
        assertTrue(app.shows(LocalDate.now().minusDays(3).toString()));
        assertTrue(app.shows("Sick Leave"));
        assertTrue(app.shows("Not informed"));
        assertFalse(app.shows(LocalDate.now().toString()));
        assertFalse(app.shows(LocalDate.now().minusDays(4).toString()));

        // Changing the employee refetches with the same two dates: Sana's row from yesterday
        // appears and Bilal's sick leave goes away.
        app.pick(R.id.spnnr_emps, 1);
        assertEquals("Sana Iqbal", ((Spinner) app.view(R.id.spnnr_emps)).getSelectedItem());
        assertTrue(app.shows(LocalDate.now().minusDays(1).toString()));
        assertFalse(app.shows("Sick Leave"));
    }

    @Test
    public void leaveLedgerOfAnEmployeeForAPeriod() {
        openHr();
        app.click(R.id.imgbtn_empleave);
        app.click(R.id.imgbtn_empleavedet);
        assertScreen(EmpLeaveDetActivity.class, app.top());
        assertEquals("Current year", ((Spinner) app.view(R.id.spnnr_periods)).getSelectedItem());
        // Summary: Casual Leave granted 10, taken 2; the ledger has the four rows of the period.
        assertTrue(app.texts().toString().contains("Casual Leave, 10, 2"));
        // 1 + 4 counts the header row plus the four ledger rows. The period at index 1 leaves the
        // header plus 2 rows, and taken rises to 4.
        assertEquals(1 + 4, ((android.widget.TableLayout) app.view(R.id.tbllt_det)).getChildCount());
        assertTrue(app.shows("Sick Leave (SL)"));

        app.pick(R.id.spnnr_periods, 1);
        assertTrue(app.texts().toString().contains("Casual Leave, 10, 4"));
        assertEquals(1 + 2, ((android.widget.TableLayout) app.view(R.id.tbllt_det)).getChildCount());

        // Umar of Accounts has no ledger rows: the ledger table gives way to its error text.
        app.pick(R.id.spnnr_depts, 2);
        assertEquals("Umar Farooq", ((Spinner) app.view(R.id.spnnr_emps)).getSelectedItem());
        assertEquals(View.GONE, app.view(R.id.tbllt_det).getVisibility());
        assertTrue(app.shows("No leave ledger entries found"));
    }

    @Test
    public void payrollOpensAfterThePermissionCheck() {
        openHr();
        app.click(R.id.imgbtn_payrollview);
        assertScreen(EmpPayrollActivity.class, app.top());
        // The payroll screen opens only after the slct_access_permission call, which is expected
        // in app.server.calls.
        assertTrue(app.server.calls.contains("slct_access_permission"));
        // 65000 + 45% house rent + 3000, less 5% tax and 2000.
        assertEquals("29250", text(((android.widget.TableLayout) app.view(R.id.tbllt_earn)).getChildAt(2), R.id.txtvw_amount));
        assertEquals("92000", ((TextView) app.view(R.id.txtvw_total)).getText().toString());

        app.pick(R.id.spnnr_emps, 1);
        assertEquals("Sana Iqbal", ((Spinner) app.view(R.id.spnnr_emps)).getSelectedItem());
        // Sana has two earning rows, no house rent, and a deductions table holding a single child,
        // so her total of 53000 comes from the earnings alone.
        assertEquals(1 + 2, ((android.widget.TableLayout) app.view(R.id.tbllt_earn)).getChildCount());
        assertEquals(1, ((android.widget.TableLayout) app.view(R.id.tbllt_deduct)).getChildCount());
        assertEquals("53000", ((TextView) app.view(R.id.txtvw_total)).getText().toString());
        assertFalse(app.shows("House Rent"));
    }

    @Test
    public void payrollOfAnEmployeeWithoutPayrollRowsAfterOneWithRows() {
        openHr();
        app.click(R.id.imgbtn_payrollview);
        // Accounts: Umar Farooq has payroll rows, Asad Mehmood has none
        app.pick(R.id.spnnr_dept, 2);
        assertEquals("Umar Farooq", ((Spinner) app.view(R.id.spnnr_emps)).getSelectedItem());
        assertEquals("66500", ((TextView) app.view(R.id.txtvw_total)).getText().toString());

        app.pick(R.id.spnnr_emps, 1);
        assertEquals("Asad Mehmood", ((Spinner) app.view(R.id.spnnr_emps)).getSelectedItem());
        // An employee with no payroll rows is expected to leave only one child in the earnings
        // table and none in the deductions table, with the total reset to "0". This checks that
        // the first employee's figures are not left behind.
        assertEquals(1, ((android.widget.TableLayout) app.view(R.id.tbllt_earn)).getChildCount());
        assertEquals(0, ((android.widget.TableLayout) app.view(R.id.tbllt_deduct)).getChildCount());
        assertEquals("0", ((TextView) app.view(R.id.txtvw_total)).getText().toString());
    }

    @Test
    public void payrollIsRefusedWithoutTheReadRight() {
        loginAs("ADM001", "admin123");
        // app.menu(2) is chosen before navigating. After it, the payroll button is expected to
        // keep AdminTabActivity on top and show the refusal toast instead of opening the payroll.
        app.menu(2);
        app.drawer(R.id.nav_administration);
        app.click(R.id.imgbtn_hr);
        app.click(R.id.imgbtn_payrollview);
        assertScreen(AdminTabActivity.class, app.top());
        assertEquals("you are not permitted to access this data.", ShadowToast.getTextOfLatestToast());
    }
}
