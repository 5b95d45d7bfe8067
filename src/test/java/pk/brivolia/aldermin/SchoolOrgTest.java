/*
 * Drives the admin's school-organisation screens under Robolectric and checks both what the views
 * show and the rows that app.server holds afterwards. Each test logs in and reaches a screen
 * through the drawer and the section buttons (or the dashboard), then fills forms, taps list cards
 * and answers dialogs. The helpers below turn views into values: row forces a RecyclerView layout
 * so cards can be read, text, image and count read them, error reads an EditText's error, and
 * confirm presses a dialog's positive button. Actions that start work are followed by app.settle,
 * so later assertions see replies and refreshed lists. Some tests fetch a server row before an
 * edit and read it again afterwards, so they expect app.server.first to return the stored row
 * itself.
 */
package pk.brivolia.aldermin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;

import pk.brivolia.aldermin.Activities.DepartmentsActivity;
import pk.brivolia.aldermin.Activities.DeptTypeActivity;
import pk.brivolia.aldermin.Activities.NewBranchActivity;
import pk.brivolia.aldermin.Activities.PoliciesActivity;
import pk.brivolia.aldermin.Activities.PolicyTypesActivity;
import pk.brivolia.aldermin.Activities.SchoolOrgTabActivity;
import pk.brivolia.aldermin.Activities.ViewBranchActivity;
import pk.brivolia.aldermin.Fragments.BatchesFragment;
import pk.brivolia.aldermin.Fragments.BuildAndRoomFragment;
import pk.brivolia.aldermin.Fragments.SubjectsFragment;

/** The admin's school organisation, from the section screen's buttons and the dashboard. */
public class SchoolOrgTest extends AppTest {

    /** Logs in as the admin and opens the school organisation page behind one of the section screen's buttons. */
    void open(int button) {
        // Every test that uses open starts as the seeded admin, whose school has id "1" in the
        // server rows checked below.
        loginAs("ADM001", "admin123");
        // The organise entry leads to the section screen whose buttons (general settings, branch,
        // department, policy, class) are passed in as button.
        app.drawer(R.id.nav_organize);
        app.click(button);
        // Each of those buttons lands on the same tab host activity, and only the page it opens
        // differs.
        assertScreen(SchoolOrgTabActivity.class, app.top());
    }

    /** The view of the tab host's page of the given class. */
    View page(Class<? extends Fragment> cls) {
        // Only the top activity's support fragment manager is searched, and the first fragment of
        // the class wins. Tests select the page's tab with tab before calling this, and getView
        // returns null for a fragment that has no view.
        for (Fragment f : ((FragmentActivity) app.top()).getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(f)) return f.getView();
        }
        // Reaching here means no fragment of that class belongs to the top activity, so the test
        // fails with the page's class name.
        throw new AssertionError("no page " + cls.getSimpleName());
    }

    /** Chooses a tab of the tab host, as the user taps it. */
    void tab(int position) {
        ((TabLayout) app.view(R.id.tabs)).getTabAt(position).select();
        // Settling after select lets the tab switch and any loading it starts finish before the
        // page is looked up.
        app.settle();
    }

    /** The card of a list row. */
    static View row(RecyclerView rv, int position) {
        // A RecyclerView binds no view holders until it is measured and laid out, which no window
        // does here, so a fixed 1080 by 4000 pixel box is imposed on every call. Calling it again
        // after a change to the data also applies the adapter's pending updates, so the cards
        // match the current list.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 4000);
        // findViewHolderForAdapterPosition returns null for a row that was not laid out, such as
        // one below the 4000 pixel height, and .itemView then throws NullPointerException.
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * The list is looked up again by id on each call, so it is always the one on the current top
     * screen, even after a dialog has closed or a screen has been reopened.
     */
    View row(int rv, int position) {
        return row((RecyclerView) app.view(rv), position);
    }

    static int count(View rv) {
        // The adapter's item count includes rows that row could not bind because they lie outside
        // the fixed layout box. A view that is not a RecyclerView throws ClassCastException.
        return ((RecyclerView) rv).getAdapter().getItemCount();
    }

    /** The drawable resource an ImageView of a card shows. */
    static int image(View parent, int id) {
        // Robolectric's drawable shadow records the resource id the drawable was inflated from, so
        // a card's icon can be compared with R.drawable constants such as ic_inactive.
        return shadowOf(((ImageView) parent.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    static String text(View parent, int id) {
        // Buttons are TextViews too, which is how the date buttons' labels are read with the same
        // cast.
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    void clickIn(View parent, int id) {
        // performClick returns true only when a click listener ran, so a card control with no
        // listener fails here instead of silently doing nothing.
        assertTrue(parent.findViewById(id).performClick());
        app.settle();
    }

    /** Presses the positive button of the shown alert dialog (a delete confirmation, a date picker). */
    void confirm() {
        // Only the most recently shown dialog is considered. It must be a framework
        // android.app.AlertDialog, because a dialog of any other class fails the cast.
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        ((android.app.AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Settling after the press lets the delete request and its reply run before the test
        // checks toasts and lists.
        app.settle();
    }

    String error(int id) {
        // A field with no error gives null, which is what the tests mean when they expect a field
        // to have passed its check.
        CharSequence e = ((EditText) app.view(id)).getError();
        return e == null ? null : e.toString();
    }

    String res(int id) {
        // Expected error texts come from the app's own string resources, so a change to their
        // wording keeps the tests valid.
        return RuntimeEnvironment.getApplication().getString(id);
    }

    JSONObject serverRow(String table, String col, String val) {
        // Returns the first row of the table whose column holds val, or null when there is none.
        // Tests call assertNull on it to check a delete and compare every column as a string.
        return app.server.first(table, col, val);
    }

    @Test
    public void generalSettingsShowTheSchool() {
        // General settings load the school record for the logged-in admin into the form.
        open(R.id.imgbtn_gensett);
        assertEquals("Aldermin Grammar School", ((EditText) app.view(R.id.edtxt_schlname)).getText().toString());
        assertEquals("Lahore", ((EditText) app.view(R.id.edtxt_city)).getText().toString());
        assertEquals("0012-3345-01", ((EditText) app.view(R.id.edtxt_bankaccntnum)).getText().toString());
        assertEquals("Pakistan", ((Spinner) app.view(R.id.spnnr_country)).getSelectedItem());
        assertEquals("Monday", ((Spinner) app.view(R.id.spnnr_startday)).getSelectedItem());
        assertEquals("1 July, 2025", ((TextView) app.view(R.id.btn_sdate)).getText().toString());
        assertEquals("30 June, 2026", ((TextView) app.view(R.id.btn_edate)).getText().toString());
        // app.server.calls records request names, which shows that opening the form fetched the
        // country list used by the country spinner.
        assertTrue(app.server.calls.contains("slct_countries"));
    }

    @Test
    public void branchesListTheAdminsActiveAndInactiveSchools() {
        // The branch screen lists the admin's schools split by their active flag: two active and
        // one inactive in the seeded data.
        open(R.id.imgbtn_branch);
        app.click(R.id.imgbtn_vwbranch);
        assertScreen(ViewBranchActivity.class, app.top());
        RecyclerView active = app.view(R.id.rclrvw_activebrnch);
        assertEquals(2, count(active));
        assertEquals("Aldermin Grammar School", text(row(active, 0), R.id.txtvw_name));
        // The school shown first is the default one. Its set-default button is disabled and its
        // star is shown, while other rows are not checked.
        assertFalse(row(active, 0).findViewById(R.id.btn_default).isEnabled());
        assertEquals(View.VISIBLE, row(active, 0).findViewById(R.id.imgvw_defstar).getVisibility());
        assertEquals("Aldermin Girls Campus", text(row(active, 1), R.id.txtvw_name));
        RecyclerView inactive = app.view(R.id.rclrvw_inactivebrnch);
        assertEquals(1, count(inactive));
        assertEquals("Aldermin Junior Campus", text(row(inactive, 0), R.id.txtvw_name));
        // The second error text stays hidden because the inactive list has a row.
        assertEquals(View.GONE, app.view(R.id.txtvw_error2).getVisibility());
    }

    @Test
    public void newBranchFormChecksItsFields() {
        open(R.id.imgbtn_branch);
        app.click(R.id.imgbtn_newbranch);
        assertScreen(NewBranchActivity.class, app.top());
        // The country spinner holds four entries, taken from the server's country list.
        assertEquals(4, ((Spinner) app.view(R.id.spnnr_country)).getCount());

        // Submitting an empty form flags name, address and city as empty in one pass, so all the
        // required fields are checked before anything is sent.
        app.click(R.id.btn_create);
        assertEquals(res(R.string.err_empty), error(R.id.edtxt_schlname));
        assertEquals(res(R.string.err_empty), error(R.id.edtxt_schladdr));
        assertEquals(res(R.string.err_empty), error(R.id.edtxt_city));

        app.type(R.id.edtxt_schlname, "Aldermin Model School");
        app.type(R.id.edtxt_schladdr, "15 Ferozepur Road");
        app.type(R.id.edtxt_city, "Lahore");
        // An email without an at sign and domain fails the format check once the required fields
        // are filled.
        app.type(R.id.edtxt_email, "model school");
        app.click(R.id.btn_create);
        assertEquals(res(R.string.err_incorrectval), error(R.id.edtxt_email));
        // No toast appears on a failed check, because only a submitted form produces one.
        assertNull(ShadowToast.getTextOfLatestToast());

        app.type(R.id.edtxt_email, "model@aldermin.edu");
        app.click(R.id.btn_create);
        // With a valid email the form is sent, and the toast shows the server's reply text exactly
        // as it came back.
        assertEquals("okok", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void departmentTypesAreAddedEditedAndDeleted() throws Exception {
        open(R.id.imgbtn_dept);
        app.click(R.id.imgbtn_depttype);
        assertScreen(DeptTypeActivity.class, app.top());
        // The seeded school has two department types.
        assertEquals(2, count(app.view(R.id.rclrvw_depttypes)));
        assertEquals("Academic", text(row(R.id.rclrvw_depttypes, 0), R.id.txtvw_title));

        app.click(R.id.btn_newtype);
        app.type(R.id.edtxt_depttype, "Sports");
        app.click(R.id.btn_create);
        // The new type row is read back from the server. It is tied to the admin's school "1" and
        // starts active ("1").
        JSONObject added = serverRow("si_depttype", "si_depttype_type", "Sports");
        assertEquals("1", added.getString("si_depttype_schlid"));
        assertEquals("1", added.getString("si_depttype_active"));
        assertEquals(3, count(app.view(R.id.rclrvw_depttypes)));
        // New types appear at the top of the list, so the card at position 0 is now "Sports" and
        // "Academic" moves down to position 1.
        assertEquals("Sports", text(row(R.id.rclrvw_depttypes, 0), R.id.txtvw_title));

        clickIn(row(R.id.rclrvw_depttypes, 0), R.id.imgbtn_edit);
        // The edit dialog opens with the card's current name already in the field.
        assertEquals("Sports", ((EditText) app.view(R.id.edtxt_depttype)).getText().toString());
        app.type(R.id.edtxt_depttype, "Sports Wing");
        ((CheckBox) app.view(R.id.chkbx_active)).setChecked(false);
        app.click(R.id.btn_create);
        assertEquals("Department Type Updated", ShadowToast.getTextOfLatestToast());
        // The row fetched before the edit is read again and must show the new name and flag.
        assertEquals("Sports Wing", added.getString("si_depttype_type"));
        assertEquals("0", added.getString("si_depttype_active"));
        assertEquals("Sports Wing", text(row(R.id.rclrvw_depttypes, 0), R.id.txtvw_title));

        // Deleting the type "Academic" takes its departments (Science, Humanities) with it.
        clickIn(row(R.id.rclrvw_depttypes, 1), R.id.imgbtn_dlt);
        confirm();
        assertEquals("Department Type Deleted", ShadowToast.getTextOfLatestToast());
        // Type id 1 is "Academic", so both its row and all of its departments (typeid 1) must be
        // gone from the server.
        assertNull(serverRow("si_depttype", "si_depttype_id", "1"));
        assertTrue(app.server.where("si_depts", "si_depts_typeid", "1").isEmpty());
        assertEquals(2, count(app.view(R.id.rclrvw_depttypes)));
        // With "Academic" removed, the list holds "Sports Wing" and then "Administrative".
        assertEquals("Administrative", text(row(R.id.rclrvw_depttypes, 1), R.id.txtvw_title));
    }

    @Test
    public void departmentTypeErrorsKeepTheList() {
        open(R.id.imgbtn_dept);
        app.click(R.id.imgbtn_depttype);
        app.click(R.id.btn_newtype);
        // The type field is checked before any request is made: empty gives the empty error.
        app.click(R.id.btn_create);
        assertEquals(res(R.string.err_empty), error(R.id.edtxt_depttype));
        // "HR" (two characters) is not empty but fails the err_minval4 check that "Sports" passed.
        app.type(R.id.edtxt_depttype, "HR");
        app.click(R.id.btn_create);
        assertEquals(res(R.string.err_minval4), error(R.id.edtxt_depttype));
        // No insert request was sent for either failed attempt.
        assertFalse(app.server.calls.contains("ins_depttype"));
        app.click(R.id.btn_close);

        // Saving an edit with nothing changed is caught in the app: it shows a toast and sends no
        // update request.
        clickIn(row(R.id.rclrvw_depttypes, 0), R.id.imgbtn_edit);
        app.click(R.id.btn_create);
        assertEquals("No Changes made", ShadowToast.getTextOfLatestToast());
        assertFalse(app.server.calls.contains("upd_depttype"));
        app.click(R.id.btn_close);

        // A type that another admin has deleted meanwhile: the server refuses and the row stays.
        app.server.delete("si_depttype", "si_depttype_id", "2");
        // Card 1 is type id 2, whose row was deleted on the server just before, so the delete
        // request gets a failure reply.
        clickIn(row(R.id.rclrvw_depttypes, 1), R.id.imgbtn_dlt);
        confirm();
        assertEquals("Something's wrong", ShadowToast.getTextOfLatestToast());
        // On that failure the list keeps both cards rather than dropping the one the user tried to
        // delete.
        assertEquals(2, count(app.view(R.id.rclrvw_depttypes)));
    }

    @Test
    public void departmentsAreAddedEditedAndDeleted() throws Exception {
        open(R.id.imgbtn_dept);
        app.click(R.id.imgbtn_dept);
        assertScreen(DepartmentsActivity.class, app.top());
        // Three departments are seeded, with "Science" first.
        assertEquals(3, count(app.view(R.id.rclrvw_depts)));
        assertEquals("Science", text(row(R.id.rclrvw_depts, 0), R.id.txtvw_dept));

        app.click(R.id.btn_newdept);
        // The type spinner lists the school's types, with "Administrative" at position 1.
        assertEquals("Administrative", ((Spinner) app.view(R.id.spnnr_depttype)).getItemAtPosition(1));
        app.pick(R.id.spnnr_depttype, 1);
        app.type(R.id.edtxt_deptname, "Sports");
        app.type(R.id.edtxt_deptcode, "SPT");
        app.type(R.id.edtxt_hod, "Kashif Ali");
        app.type(R.id.edtxt_contact, "042-111-2250");
        app.type(R.id.edtxt_extnum, "250");
        app.type(R.id.edtxt_loc, "Sports Complex");
        app.click(R.id.btn_create);
        assertEquals("Department created successfully", ShadowToast.getTextOfLatestToast());
        JSONObject added = serverRow("si_depts", "si_depts_department", "Sports");
        // Spinner position 1 is saved as type id "2", because the seeded types have ids one above
        // their positions.
        assertEquals("2", added.getString("si_depts_typeid"));
        assertEquals("1", added.getString("si_depts_schlid"));
        assertEquals(4, count(app.view(R.id.rclrvw_depts)));
        // As with types, the new department goes to the top of the list.
        assertEquals("Sports", text(row(R.id.rclrvw_depts, 0), R.id.txtvw_dept));

        clickIn(row(R.id.rclrvw_depts, 0), R.id.imgbtn_edit);
        // The edit form selects the department's own type in the spinner rather than the first
        // entry.
        assertEquals("Administrative", ((Spinner) app.view(R.id.spnnr_depttype)).getSelectedItem());
        app.type(R.id.edtxt_hod, "Kashif Mehmood");
        ((CheckBox) app.view(R.id.chkbx_active)).setChecked(false);
        app.click(R.id.btn_create);
        assertEquals("Kashif Mehmood", added.getString("si_depts_hod"));
        assertEquals("0", added.getString("si_depts_active"));
        assertEquals("Kashif Mehmood", text(row(R.id.rclrvw_depts, 0), R.id.txtvw_hod1));
        // Saving the department as inactive switches its card icon to ic_inactive.
        assertEquals(R.drawable.ic_inactive, image(row(R.id.rclrvw_depts, 0), R.id.imgvw_active));

        // After the insert, card 3 is the last of the four: "Accounts", which the server check
        // below expects to be gone.
        clickIn(row(R.id.rclrvw_depts, 3), R.id.imgbtn_dlt);
        confirm();
        assertEquals("Department Deleted", ShadowToast.getTextOfLatestToast());
        assertNull(serverRow("si_depts", "si_depts_department", "Accounts"));
        assertEquals(3, count(app.view(R.id.rclrvw_depts)));
    }

    @Test
    public void departmentFormNeedsItsFields() {
        open(R.id.imgbtn_dept);
        app.click(R.id.imgbtn_dept);
        app.click(R.id.btn_newdept);
        app.type(R.id.edtxt_hod, "Ali");
        app.click(R.id.btn_create);
        // Each field has its own rule: name and the head's name below the minimum give err_minval4
        // or err_minval5, code and contact give err_empty when blank, and location gives
        // err_minval5. The extension field is left blank and gets no error.
        assertEquals(res(R.string.err_minval4), error(R.id.edtxt_deptname));
        assertEquals(res(R.string.err_empty), error(R.id.edtxt_deptcode));
        // "Ali" has three characters, which is enough to clear the empty check but not
        // err_minval5.
        assertEquals(res(R.string.err_minval5), error(R.id.edtxt_hod));
        assertEquals(res(R.string.err_empty), error(R.id.edtxt_contact));
        assertEquals(res(R.string.err_minval5), error(R.id.edtxt_loc));
        assertFalse(app.server.calls.contains("ins_department"));
        // Nothing was inserted and the list still shows the three seeded departments.
        assertEquals(3, count(app.view(R.id.rclrvw_depts)));
    }

    @Test
    public void aSchoolWithoutDepartmentTypesCannotGiveADepartmentAType() {
        // Removing every type of school 1 leaves the form's type spinner with only its placeholder
        // entry.
        app.server.delete("si_depttype", "si_depttype_schlid", "1");
        open(R.id.imgbtn_dept);
        app.click(R.id.imgbtn_dept);
        app.click(R.id.btn_newdept);
        assertEquals("no department type found.....", ((Spinner) app.view(R.id.spnnr_depttype)).getSelectedItem());
        app.type(R.id.edtxt_deptname, "Sports");
        app.type(R.id.edtxt_deptcode, "SPT");
        app.type(R.id.edtxt_hod, "Kashif Ali");
        app.type(R.id.edtxt_contact, "042-111-2250");
        app.type(R.id.edtxt_loc, "Sports Complex");
        app.click(R.id.btn_create);
        // With only the placeholder selected, create stops with a toast even though every text
        // field is valid.
        assertEquals("No Type selected", ShadowToast.getTextOfLatestToast());
        assertFalse(app.server.calls.contains("ins_department"));
        app.click(R.id.btn_close);

        clickIn(row(R.id.rclrvw_depts, 0), R.id.imgbtn_edit);
        // Editing an existing department whose type no longer exists also falls back to the
        // placeholder.
        assertEquals("no department type found.....", ((Spinner) app.view(R.id.spnnr_depttype)).getSelectedItem());
    }

    @Test
    public void policyTypesAreAddedEditedAndDeleted() throws Exception {
        open(R.id.imgbtn_policy);
        app.click(R.id.imgbtn_types);
        assertScreen(PolicyTypesActivity.class, app.top());
        // Three policy types are seeded, and "Transport Rules" is at position 2.
        assertEquals(3, count(app.view(R.id.rclrvw_policytypes)));
        assertEquals("Transport Rules", text(row(R.id.rclrvw_policytypes, 2), R.id.txtvw_title));

        app.click(R.id.btn_newtype);
        app.click(R.id.btn_create);
        assertEquals(res(R.string.err_empty), error(R.id.edtxt_policytype));
        app.type(R.id.edtxt_policytype, "Library Rules");
        app.click(R.id.btn_create);
        JSONObject added = serverRow("si_policy_types", "si_policy_types_type", "Library Rules");
        assertEquals("1", added.getString("si_policy_types_schlid"));
        // The new type is tied to school "1" and is shown at the top of the list.
        assertEquals("Library Rules", text(row(R.id.rclrvw_policytypes, 0), R.id.txtvw_title));

        clickIn(row(R.id.rclrvw_policytypes, 0), R.id.imgbtn_edit);
        app.type(R.id.edtxt_policytype, "Library and Lab Rules");
        app.click(R.id.btn_create);
        assertEquals("Policy Type Updated", ShadowToast.getTextOfLatestToast());
        assertEquals("Library and Lab Rules", added.getString("si_policy_types_type"));
        assertEquals("Library and Lab Rules", text(row(R.id.rclrvw_policytypes, 0), R.id.txtvw_title));

        // Deleting "Conduct Policies" takes its policies with it.
        clickIn(row(R.id.rclrvw_policytypes, 2), R.id.imgbtn_dlt);
        // After "Library and Lab Rules" was added at the top, card 2 is "Conduct Policies", type
        // id 2.
        confirm();
        assertEquals("Policy Type Deleted", ShadowToast.getTextOfLatestToast());
        assertNull(serverRow("si_policy_types", "si_policy_types_id", "2"));
        assertTrue(app.server.where("si_policies", "si_policies_typeid", "2").isEmpty());
        // Four cards minus the deleted one leaves three.
        assertEquals(3, count(app.view(R.id.rclrvw_policytypes)));
    }

    @Test
    public void aPolicyTypeIsAddedAfterTheTypesFailedToLoad() throws Exception {
        // A row without its active flag: the list cannot be read and the error shows instead.
        app.server.table("si_policy_types").add(0, new JSONObject().put("si_policy_types_id", "9")
                .put("si_policy_types_type", "Sports Rules").put("si_policy_types_schlid", "1"));
        open(R.id.imgbtn_policy);
        app.click(R.id.imgbtn_types);
        // Loading fails and the list's error text is shown.
        assertEquals(View.VISIBLE, app.view(R.id.txtvw_error).getVisibility());
        app.click(R.id.btn_newtype);
        app.type(R.id.edtxt_policytype, "Library Rules");
        app.click(R.id.btn_create);
        // Creating a type keeps the user on the types screen instead of leaving it.
        assertScreen(PolicyTypesActivity.class, app.top());
        // A successful create hides the error and shows the new type first, while the unreadable
        // row stays in the server table.
        assertEquals(View.GONE, app.view(R.id.txtvw_error).getVisibility());
        assertEquals("Library Rules", text(row(R.id.rclrvw_policytypes, 0), R.id.txtvw_title));
    }

    @Test
    public void twoPolicyTypesDeletedBeforeTheFirstReply() {
        open(R.id.imgbtn_policy);
        app.click(R.id.imgbtn_types);
        // Both deletes are confirmed before the app hears back about the first.
        for (int position = 1; position <= 2; position++) {
            // The delete is clicked and confirmed without settling, so the first request's reply
            // is still pending when the second delete starts. Positions 1 and 2 therefore both
            // refer to the original list, which holds type ids 2 and 3.
            assertTrue(row(R.id.rclrvw_policytypes, position).findViewById(R.id.imgbtn_dlt).performClick());
            ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        // One settle then runs both requests and their replies.
        app.settle();
        assertNull(serverRow("si_policy_types", "si_policy_types_id", "2"));
        assertNull(serverRow("si_policy_types", "si_policy_types_id", "3"));
        // Only the type at position 0 survives, so both deletes went through and neither reply put
        // a card back.
        assertEquals(1, count(app.view(R.id.rclrvw_policytypes)));
        assertEquals("Academic Policies", text(row(R.id.rclrvw_policytypes, 0), R.id.txtvw_title));
    }

    @Test
    public void policiesOfATypeAreListedAddedEditedAndDeleted() throws Exception {
        open(R.id.imgbtn_policy);
        app.click(R.id.imgbtn_policy);
        assertScreen(PoliciesActivity.class, app.top());
        Spinner types = app.view(R.id.spinner);
        // The filter spinner holds the two policy types that have policies, and the list starts
        // with the first type's three policies.
        assertEquals(2, types.getCount());
        assertEquals(3, count(app.view(R.id.rclrvw_policy)));
        View first = row(R.id.rclrvw_policy, 0);
        assertEquals("Homework Policy", text(first, R.id.txtvw_title));
        assertEquals("Academic Policies", text(first, R.id.txtvw_type));
        assertEquals("Science", text(first, R.id.txtvw_depart));
        // The extra-details block on card 1 is hidden.
        assertEquals(View.GONE, row(R.id.rclrvw_policy, 1).findViewById(R.id.lnlt_additional).getVisibility());

        app.click(R.id.btn_add);
        app.type(R.id.edtxt_policytype, "Library Policy");
        app.type(R.id.edtxt_policyyear, "2025");
        app.type(R.id.edtxt_desc, "Books go back within two weeks.");
        // The counter shows the description's length padded to four digits: "Books go back within
        // two weeks." has 31 characters, so it reads "0031".
        assertEquals("0031", ((TextView) app.view(R.id.txtvw_desccount)).getText().toString());
        app.click(R.id.btn_create);
        assertEquals("New Policy Created", ShadowToast.getTextOfLatestToast());
        JSONObject added = serverRow("si_policies", "si_policies_title", "Library Policy");
        // With both spinners left at position 0, the policy is saved with type "1" and department
        // "1", along with the admin's school "1".
        assertEquals("1", added.getString("si_policies_typeid"));
        assertEquals("1", added.getString("si_policies_deptid"));
        assertEquals("1", added.getString("si_policies_schlid"));
        // The new policy belongs to the type being shown, so the list grows to four cards.
        assertEquals(4, count(app.view(R.id.rclrvw_policy)));

        clickIn(row(R.id.rclrvw_policy, 0), R.id.imgbtn_edit);
        assertEquals("Homework Policy", ((EditText) app.view(R.id.edtxt_policytype)).getText().toString());
        app.type(R.id.edtxt_policytype, "Homework Rules");
        app.click(R.id.btn_create);
        assertEquals("Policy Updated Successfully", ShadowToast.getTextOfLatestToast());
        // Card 0 is policy id 1, "Homework Policy", and its server row now holds the new title.
        assertEquals("Homework Rules", serverRow("si_policies", "si_policies_id", "1").getString("si_policies_title"));
        assertEquals("Homework Rules", text(row(R.id.rclrvw_policy, 0), R.id.txtvw_title));

        clickIn(row(R.id.rclrvw_policy, 1), R.id.imgbtn_dlt);
        confirm();
        assertEquals("Policy Deleted", ShadowToast.getTextOfLatestToast());
        // Card 1 after the edit is policy id 2, which the delete removes on the server.
        assertNull(serverRow("si_policies", "si_policies_id", "2"));
        assertEquals(3, count(app.view(R.id.rclrvw_policy)));

        // Choosing the second type reloads the list with that type's two policies.
        app.pick(R.id.spinner, 1);
        assertEquals(2, count(app.view(R.id.rclrvw_policy)));
        assertEquals("Uniform Policy", text(row(R.id.rclrvw_policy, 0), R.id.txtvw_title));
        assertEquals("Conduct Policies", text(row(R.id.rclrvw_policy, 0), R.id.txtvw_type));
    }

    @Test
    public void policyFormNeedsItsFields() {
        open(R.id.imgbtn_policy);
        app.click(R.id.imgbtn_policy);
        app.click(R.id.btn_add);
        // "25" has two characters and fails the year's err_minval4 check, just as the empty title
        // does.
        app.type(R.id.edtxt_policyyear, "25");
        app.click(R.id.btn_create);
        assertEquals(res(R.string.err_minval4), error(R.id.edtxt_policytype));
        assertEquals(res(R.string.err_minval4), error(R.id.edtxt_policyyear));
        // The empty description gets its own empty error, and no insert request is sent.
        assertEquals(res(R.string.err_empty), error(R.id.edtxt_desc));
        assertFalse(app.server.calls.contains("ins_policy"));
    }

    @Test
    public void policyTypeAndDepartmentPickedInTheFormsAreSaved() throws Exception {
        open(R.id.imgbtn_policy);
        app.click(R.id.imgbtn_policy);
        app.click(R.id.btn_add);
        // Position 1 of the policy type spinner and position 2 of the department spinner must be
        // saved as ids "2" and "3". Each id is its position plus one in the seeded lists.
        app.pick(R.id.spnnr_policytype, 1);
        app.pick(R.id.spnnr_depts, 2);
        app.type(R.id.edtxt_policytype, "Library Policy");
        app.type(R.id.edtxt_policyyear, "2025");
        app.type(R.id.edtxt_desc, "Books go back within two weeks.");
        app.click(R.id.btn_create);
        JSONObject added = serverRow("si_policies", "si_policies_title", "Library Policy");
        assertEquals("2", added.getString("si_policies_typeid"));
        assertEquals("3", added.getString("si_policies_deptid"));

        // Homework Policy moves from Science to Humanities.
        clickIn(row(R.id.rclrvw_policy, 0), R.id.imgbtn_edit);
        // Department position 1 is saved as id "2", so the edit form sends the department from its
        // spinner and not the one the policy had before.
        app.pick(R.id.spnnr_depts, 1);
        app.click(R.id.btn_create);
        assertEquals("Policy Updated Successfully", ShadowToast.getTextOfLatestToast());
        assertEquals("2", serverRow("si_policies", "si_policies_id", "1").getString("si_policies_deptid"));
    }


    @Test
    public void announcementsBetweenTwoDatesFromTheDashboard() {
        // The dashboard's announcements button goes straight to the tab host, without going
        // through the section screen.
        loginAs("ADM001", "admin123");
        app.click(R.id.btn_ann);
        assertScreen(SchoolOrgTabActivity.class, app.top());
        // Dates are chosen relative to the day the test runs.
        LocalDate today = LocalDate.now();

        app.pickDate(R.id.btn_sdate, today.plusDays(7));
        // Setting only the start date does not send the date-range request.
        assertFalse(app.server.calls.contains("slct_ann_bydates"));
        app.pickDate(R.id.btn_edate, today.plusDays(30));
        // The range from 7 to 30 days ahead holds one announcement.
        assertEquals(1, count(app.view(R.id.rclrvw_ann)));
        View ann = row(R.id.rclrvw_ann, 0);
        assertEquals("Winter uniform", text(ann, R.id.txtvw_title));
        assertEquals("Blazers and ties", text(ann, R.id.txtvw_info));

        app.pickDate(R.id.btn_sdate, today);
        // Moving the start back to today widens the range to three announcements, with
        // "Parent-teacher meeting" first.
        assertEquals(3, count(app.view(R.id.rclrvw_ann)));
        assertEquals("Parent-teacher meeting", text(row(R.id.rclrvw_ann, 0), R.id.txtvw_title));

        app.pickDate(R.id.btn_sdate, today.plusDays(40));
        app.pickDate(R.id.btn_edate, today.plusDays(50));
        // A range from 40 to 50 days ahead finds nothing, so the list is hidden and the error text
        // is shown in its place.
        assertEquals(View.GONE, app.view(R.id.rclrvw_ann).getVisibility());
        assertEquals(View.VISIBLE, app.view(R.id.txtvw_error).getVisibility());
    }

    @Test
    public void classesSubjectsBatchesAndRoomsOfTheSchool() {
        // The class button opens the tab host on its classes page, which lists three classes.
        open(R.id.imgbtn_class);
        RecyclerView classes = app.view(R.id.rclrw_class);
        assertEquals(3, count(classes));
        assertEquals("Grade 8 - B", text(row(classes, 2), R.id.txtvw_clsname));
        // The class at position 2 is "Grade 8 - B", and its card shows how it is graded.
        assertEquals("Percentage", text(row(classes, 2), R.id.txtvw_grading));

        // Tab 6 is the subjects page, which lists three subjects before any class is chosen.
        tab(6);
        View subjects = page(SubjectsFragment.class);
        RecyclerView subjectList = subjects.findViewById(R.id.rclrw_sub);
        assertEquals(3, count(subjectList));
        ((Spinner) subjects.findViewById(R.id.spnnr_class)).setSelection(2);
        app.settle();
        assertEquals(2, count(subjectList));
        assertEquals("Physics", text(row(subjectList, 0), R.id.txtvw_subject));

        // Tab 7 is the batches page, with two batches.
        tab(7);
        View batches = page(BatchesFragment.class);
        RecyclerView batchList = batches.findViewById(R.id.rclrw_batch);
        assertEquals(2, count(batchList));
        assertEquals("completed", text(row(batchList, 1), R.id.txtvw_status1));
        // A batch whose status is "completed" is shown with the inactive icon.
        assertEquals(R.drawable.ic_inactive, image(row(batchList, 1), R.id.imgvw_active));
        ((Spinner) batches.findViewById(R.id.spnnr_class)).setSelection(1);
        app.settle();
        assertEquals(1, count(batchList));
        // Selecting class position 1 leaves one batch, and its card shows the batch's start and
        // end dates as one line.
        assertEquals("From: 01 Aug, 2025 To: 30 Jun, 2026", text(row(batchList, 0), R.id.txtvw_date));

        // Tab 8 lists buildings as groups, each holding its rooms as children.
        tab(8);
        ExpandableListView rooms = page(BuildAndRoomFragment.class).findViewById(R.id.expndbllst_buildingrooms);
        assertEquals(2, rooms.getExpandableListAdapter().getGroupCount());
        // Group 1 is expanded so that its two rooms can be counted.
        rooms.expandGroup(1);
        app.settle();
        assertEquals(2, rooms.getExpandableListAdapter().getChildrenCount(1));
        // Passing a null convertView makes the adapter build a new room row, which can be read
        // without laying out the list.
        View lab = rooms.getExpandableListAdapter().getChildView(1, 0, false, null, rooms);
        assertEquals("Physics Lab - Ground Floor", text(lab, R.id.txtvw_name));
        // The room card shows the room's name with its floor, and its maximum capacity.
        assertEquals("max capacity 30", text(lab, R.id.txtvw_capacity));
    }
}
