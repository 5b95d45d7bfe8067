/*
 * Tests the profile and password screens for three kinds of user. The admin gets ProfileActivity,
 * while employees and parents get ProfileEmpActivity, and the employee's profile also appears as
 * tab 3 of the my-stuff screen. Each test logs in, edits fields, saves with the tick button, and
 * then checks the message, the screen and the server rows. session() reads back what the app
 * stored in shared preferences. changePassword takes the password dialog through each of its
 * validation errors before making a valid change. encrypted() uses the app's own CryptionHandler,
 * so the expected stored password can be compared for equality. Deleting a row before saving makes
 * the update fail, which drives the error paths.
 */
package pk.brivolia.aldermin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import pk.brivolia.aldermin.Activities.*;
import pk.brivolia.aldermin.Utilities.CryptionHandler;

/** Own profile and password: the admin's, the employee's and the parent's. */
public class ProfileTest extends AppTest {

    String text(int id) {
        return ((TextView) app.view(id)).getText().toString();
    }

    String session(int key) {
        // The session is the shared preferences file named by spref_sess, opened with mode 0
        // (private). Keys come from string resources, and a missing key reads as "".
        SharedPreferences sess = RuntimeEnvironment.getApplication().getSharedPreferences(DashboardTest.str(R.string.spref_sess), 0);
        return sess.getString(DashboardTest.str(key), "");
    }

    String encrypted(String password) {
        // The equality assertions on stored passwords rely on encrypt giving the same output each
        // time it gets the same input.
        return new CryptionHandler(RuntimeEnvironment.getApplication()).encrypt(password);
    }

    /** Picks a date in the date of birth dialog. */
    void pickDob(int year, int month, int day) {
        app.click(R.id.btn_dob);
        // The latest dialog must be the date picker that btn_dob opened. updateDate takes a
        // zero-based month, so pickDob(1981, 4, 20) shows "20 May, 1981" and is saved as
        // 1981-05-20.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        app.settle();
    }

    String error(int layout) {
        CharSequence e = ((TextInputLayout) app.view(layout)).getError();
        // A null error means none is shown. It maps to "" so that the assertions compare plain
        // strings.
        return e == null ? "" : e.toString();
    }

    /** Changes the password in the dialog of the profile screen on top; the checks the dialog makes first. */
    void changePassword(String current, String next) throws Exception {
        app.click(R.id.txtvw_pass);
        assertTrue(app.shows("Update Password"));
        // The dialog checks in this order: empty current password, wrong current password, new
        // password too short, new password the same as the current one, confirmation mismatch.
        app.click(R.id.btn_update);
        assertEquals("*value cannot be null", error(R.id.input_layout_crntpass));
        app.type(R.id.input_crntpass, "wrong-one");
        app.click(R.id.btn_update);
        assertEquals("incorrect Password", error(R.id.input_layout_crntpass));
        app.type(R.id.input_crntpass, current);
        app.type(R.id.input_newpass, "short");
        app.type(R.id.input_cnfrmpass, "short");
        app.click(R.id.btn_update);
        assertEquals("passwords too short", error(R.id.input_layout_newpass));
        // The confirm field still holds "short", yet the error reported is about sameness. So the
        // different-password check runs before the match check.
        app.type(R.id.input_newpass, current);
        app.click(R.id.btn_update);
        assertEquals("new password should be different", error(R.id.input_layout_newpass));
        app.type(R.id.input_newpass, next);
        app.type(R.id.input_cnfrmpass, next + "x");
        app.click(R.id.btn_update);
        assertEquals("passwords didn't match", error(R.id.input_layout_cnfrmpass));
        // None of the failed attempts sent an upd_userpass call.
        assertFalse(app.server.calls.contains("upd_userpass"));

        app.type(R.id.input_cnfrmpass, next);
        app.click(R.id.btn_update);
        // A valid change closes the dialog and puts the new encrypted password into the session.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(encrypted(next), session(R.string.TAG_SI_APPUSERS_PASSWORD));
    }

    @Test
    public void adminEditsTheProfile() throws Exception {
        loginAs("ADM001", "admin123");
        app.drawer(R.id.nav_profile);
        assertScreen(ProfileActivity.class, app.top());
        assertEquals("Sara Malik", text(R.id.txtvw_name));
        assertEquals("12 April, 1980", text(R.id.btn_dob));
        assertEquals("Lahore", text(R.id.edtxt_city));
        // Fields start disabled. The edit button enables them and shows the tick and a country
        // spinner with four countries, with Pakistan selected.
        assertFalse(app.view(R.id.edtxt_fname).isEnabled());

        app.click(R.id.imgbtn_edit);
        assertEquals(View.VISIBLE, app.view(R.id.imgbtn_tick).getVisibility());
        Spinner countries = app.view(R.id.spnnr_country);
        assertEquals(View.VISIBLE, countries.getVisibility());
        assertEquals(4, countries.getCount());
        assertEquals("Pakistan", countries.getSelectedItem());
        app.type(R.id.edtxt_fname, "Sarah");
        app.type(R.id.edtxt_city, "Dubai");
        app.type(R.id.edtxt_mobile, "0300-1234567");
        app.pick(R.id.spnnr_country, 1);
        pickDob(1981, 4, 20);
        assertEquals("20 May, 1981", text(R.id.btn_dob));
        app.click(R.id.imgbtn_tick);

        assertTrue(app.shows("Profile Updated Successfully"));
        assertEquals("Sarah Malik", text(R.id.txtvw_name));
        // After saving, the country shows as "(code) name". Spinner item 1 is saved as country id
        // "2".
        assertEquals("(AE) United Arab Emirates", text(R.id.edtxt_country));
        assertEquals(View.VISIBLE, app.view(R.id.imgbtn_edit).getVisibility());
        assertFalse(app.view(R.id.edtxt_fname).isEnabled());
        // The first name goes to si_appusers, while city, mobile, country and birth date go to
        // si_adminaccnts.
        assertEquals("Sarah", app.server.first("si_appusers", "si_appusers_userid", "1").getString("si_appusers_firstname"));
        JSONObject account = app.server.first("si_adminaccnts", "si_adminaccnts_id", "1");
        assertEquals("Dubai", account.getString("si_adminaccnts_cityname"));
        assertEquals("0300-1234567", account.getString("si_adminaccnts_mobile"));
        assertEquals("2", account.getString("si_adminaccnts_countryid"));
        assertEquals("1981-05-20", account.getString("si_adminaccnts_dob"));

        // opened again, the screen shows what was saved; saving it unchanged sends nothing
        app.advance(3);
        app.top().finish();
        app.settle();
        app.drawer(R.id.nav_profile);
        assertEquals("Sarah Malik", text(R.id.txtvw_name));
        assertEquals("Dubai", text(R.id.edtxt_city));
        assertEquals("0300-1234567", text(R.id.edtxt_mobile));
        assertEquals("20 May, 1981", text(R.id.btn_dob));
        app.click(R.id.imgbtn_edit);
        assertEquals("United Arab Emirates", ((Spinner) app.view(R.id.spnnr_country)).getSelectedItem());
        // Clearing the call log means the check after the tick sees only calls made by this save.
        app.server.calls.clear();
        app.click(R.id.imgbtn_tick);
        assertTrue(app.shows("No Changes are made"));
        assertFalse(app.server.calls.contains("upd_userprofile"));

        // the stand-in refuses the update (the last message has gone first)
        app.advance(3);
        // With the account row deleted, a real change fails: the error message shows, and the tick
        // stays visible, so the screen is still in edit mode.
        app.server.delete("si_adminaccnts", "si_adminaccnts_id", "1");
        app.type(R.id.edtxt_addr, "9 Canal View");
        app.click(R.id.imgbtn_tick);
        app.advance(1);
        assertTrue(app.shows("Error in Updating Profile"));
        assertEquals(View.VISIBLE, app.view(R.id.imgbtn_tick).getVisibility());
    }

    @Test
    public void adminSavesUnchanged() throws Exception {
        loginAs("ADM001", "admin123");
        app.drawer(R.id.nav_profile);
        app.click(R.id.imgbtn_edit);
        app.click(R.id.imgbtn_tick);
        assertTrue(app.shows("No Changes are made"));
        // An edit with no changes is caught before any upd_userprofile call is made.
        assertFalse(app.server.calls.contains("upd_userprofile"));
    }

    @Test
    public void adminWithoutANationalityDoesNotSaveThePlaceholder() throws Exception {
        loginAs("ADM001", "admin123");
        app.drawer(R.id.nav_profile);
        // A missing nationality displays as "not found!". Saving must not write that text into the
        // row; optString gives "" when the field is absent, so that case also passes.
        assertEquals("not found!", text(R.id.edtxt_national));
        app.click(R.id.imgbtn_edit);
        app.type(R.id.edtxt_city, "Dubai");
        app.click(R.id.imgbtn_tick);
        assertTrue(app.shows("Profile Updated Successfully"));
        assertNotEquals("not found!", app.server.first("si_adminaccnts", "si_adminaccnts_id", "1").optString("si_adminaccnts_national"));
    }

    @Test
    public void adminSavesAgainInTheSavedCountry() throws Exception {
        loginAs("ADM001", "admin123");
        app.drawer(R.id.nav_profile);
        app.click(R.id.imgbtn_edit);
        app.pick(R.id.spnnr_country, 1);
        app.click(R.id.imgbtn_tick);
        // After saving country 2, a fresh edit preselects that country, and a second save keeps id
        // "2" instead of falling back to the first item.
        app.advance(3);
        app.click(R.id.imgbtn_edit);
        assertEquals("United Arab Emirates", ((Spinner) app.view(R.id.spnnr_country)).getSelectedItem());
        app.type(R.id.edtxt_addr, "7 Marina Walk");
        app.click(R.id.imgbtn_tick);
        assertEquals("2", app.server.first("si_adminaccnts", "si_adminaccnts_id", "1").getString("si_adminaccnts_countryid"));
    }

    @Test
    public void adminCancelsAnEditAfterASave() throws Exception {
        loginAs("ADM001", "admin123");
        app.drawer(R.id.nav_profile);
        app.click(R.id.imgbtn_edit);
        app.type(R.id.edtxt_city, "Dubai");
        app.click(R.id.imgbtn_tick);
        // the cancelled edit goes back to what was saved, not to what the screen opened with
        app.advance(3);
        app.click(R.id.imgbtn_edit);
        app.type(R.id.edtxt_city, "Sharjah");
        app.click(R.id.imgbtn_cncl);
        // Cancel restores "Dubai", the value saved before this edit began.
        assertEquals("Dubai", text(R.id.edtxt_city));
    }

    @Test
    public void adminChangesThePassword() throws Exception {
        loginAs("ADM001", "admin123");
        app.drawer(R.id.nav_profile);
        changePassword("admin123", "admin2468");
        // The stored password is the encrypted new one, and logging in again with it reaches the
        // admin dashboard.
        assertEquals(encrypted("admin2468"), app.server.first("si_appusers", "si_appusers_userid", "1").getString("si_appusers_password"));
        logoutAndLogin("ADM001", "admin2468");
        assertScreen(AdminDashActivity.class, app.top());

        // the stand-in refuses the change
        app.drawer(R.id.nav_profile);
        // With the user row deleted, the change fails with a toast. The dialog stays open, and the
        // session keeps the previous password.
        app.server.delete("si_appusers", "si_appusers_userid", "1");
        app.click(R.id.txtvw_pass);
        app.type(R.id.input_crntpass, "admin2468");
        app.type(R.id.input_newpass, "admin1357");
        app.type(R.id.input_cnfrmpass, "admin1357");
        app.click(R.id.btn_update);
        assertEquals("Error in updating pass", ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(encrypted("admin2468"), session(R.string.TAG_SI_APPUSERS_PASSWORD));
    }

    @Test
    public void employeeEditsTheProfileFromTheDrawerAndFromMyStuff() throws Exception {
        loginAs("EMP001", "teach123");
        app.drawer(R.id.nav_profile);
        assertScreen(ProfileEmpActivity.class, app.top());
        assertEquals("Bilal Ahmed", text(R.id.txtvw_name));
        assertEquals("EMP001", text(R.id.txtvw_offid));
        assertEquals("10 February, 1988", text(R.id.btn_dob));
        app.click(R.id.imgbtn_edit);
        app.type(R.id.edtxt_cnic, "35202-1111111-1");
        app.type(R.id.edtxt_addr, "22 Garden Road");
        app.type(R.id.edtxt_mobile, "0301-7654321");
        app.click(R.id.imgbtn_tick);
        assertTrue(app.shows("Profile Updated Successfully"));
        JSONObject emp = app.server.first("si_emps", "si_emps_id", "1");
        assertEquals("35202-1111111-1", emp.getString("si_emps_cnic"));
        assertEquals("22 Garden Road", emp.getString("si_emps_taddr"));
        // Only the temporary address was typed, so the permanent address keeps its seeded value
        // and the untouched birth date is saved unchanged.
        assertEquals("14 Model Town", emp.getString("si_emps_paddr"));
        assertEquals("0301-7654321", emp.getString("si_emps_mobile"));
        assertEquals("1988-02-10", emp.getString("si_emps_dob"));

        // My Stuff, My Profile: the same profile on tab 3, with the saved values
        app.advance(3);
        app.top().finish();
        app.settle();
        app.drawer(R.id.nav_stuff);
        app.click(R.id.imgbtn_myprofile);
        assertScreen(MystuffTabActivity.class, app.top());
        // Tab 3 shows the same profile with the values just saved.
        assertEquals(3, ((android.support.v4.view.ViewPager) app.view(R.id.container)).getCurrentItem());
        assertEquals("35202-1111111-1", text(R.id.edtxt_cnic));
        assertEquals("0301-7654321", text(R.id.edtxt_mobile));
        app.click(R.id.imgbtn_edit);
        app.type(R.id.edtxt_lname, "Ahmad");
        app.type(R.id.edtxt_addrper, "5 Lake Road");
        // pickDob(1988, 11, 3) saves as 1988-12-03 because the month is zero-based. The new last
        // name is also copied to si_appusers and shown in the name header.
        pickDob(1988, 11, 3);
        app.click(R.id.imgbtn_tick);
        assertTrue(app.shows("Profile Updated Successfully"));
        assertEquals("Bilal Ahmad", text(R.id.txtvw_name));
        emp = app.server.first("si_emps", "si_emps_id", "1");
        assertEquals("Ahmad", emp.getString("si_emps_lname"));
        assertEquals("5 Lake Road", emp.getString("si_emps_paddr"));
        assertEquals("1988-12-03", emp.getString("si_emps_dob"));
        assertEquals("Ahmad", app.server.first("si_appusers", "si_appusers_userid", "2").getString("si_appusers_lastname"));

        // The password change works from the tab page too, and the new password is checked by
        // logging in again.
        changePassword("teach123", "teach2468");
        assertEquals(encrypted("teach2468"), app.server.first("si_appusers", "si_appusers_userid", "2").getString("si_appusers_password"));
        logoutAndLogin("EMP001", "teach2468");
        assertScreen(EmpDashActivity.class, app.top());
    }

    @Test
    public void employeeSavedPermanentAddressShowsWhenTheProfileIsOpenedAgain() throws Exception {
        loginAs("EMP001", "teach123");
        app.drawer(R.id.nav_profile);
        app.click(R.id.imgbtn_edit);
        app.type(R.id.edtxt_addrper, "5 Lake Road");
        app.click(R.id.imgbtn_tick);
        assertTrue(app.shows("Profile Updated Successfully"));
        app.advance(3);
        app.click(R.id.imgbtn_edit);
        app.type(R.id.edtxt_addrper, "typed, then cancelled");
        app.click(R.id.imgbtn_cncl);
        // Cancel goes back to the saved permanent address, not to the typed text.
        assertEquals("5 Lake Road", text(R.id.edtxt_addrper));
        app.top().finish();
        app.settle();
        app.drawer(R.id.nav_profile);
        // The saved address survives reopening the screen, an unchanged save, and the tab page.
        assertEquals("5 Lake Road", text(R.id.edtxt_addrper));
        app.click(R.id.imgbtn_edit);
        app.click(R.id.imgbtn_tick);
        assertTrue(app.shows("No Changes are made"));
        app.top().finish();
        app.settle();
        app.drawer(R.id.nav_stuff);
        app.click(R.id.imgbtn_myprofile);
        assertEquals("5 Lake Road", text(R.id.edtxt_addrper));
        assertEquals("5 Lake Road", app.server.first("si_emps", "si_emps_id", "1").getString("si_emps_paddr"));
    }

    @Test
    public void employeeWithABirthDateAndTimeOpensTheProfile() throws Exception {
        // a birth date stored with a time part, as a DATETIME column gives it
        app.server.first("si_emps", "si_emps_id", "1").put("si_emps_dob", "1988-02-10 00:00:00");
        loginAs("EMP001", "teach123");
        app.drawer(R.id.nav_profile);
        assertScreen(ProfileEmpActivity.class, app.top());
        // The screen opens and shows the name even when the birth date carries a time part.
        assertEquals("Bilal Ahmed", text(R.id.txtvw_name));
    }

    @Test
    public void employeeSavesUnchanged() throws Exception {
        loginAs("EMP001", "teach123");
        app.drawer(R.id.nav_profile);
        app.click(R.id.imgbtn_edit);
        app.click(R.id.imgbtn_tick);
        assertTrue(app.shows("No Changes are made"));
        // upd_profileemp is the update call for employee profiles, and an unchanged save must not
        // send it.
        assertFalse(app.server.calls.contains("upd_profileemp"));
    }

    /** Logs the employee in and opens My Stuff, My Profile (tab 3). */
    void openMyProfile() {
        loginAs("EMP001", "teach123");
        app.drawer(R.id.nav_stuff);
        app.click(R.id.imgbtn_myprofile);
        assertEquals(3, ((android.support.v4.view.ViewPager) app.view(R.id.container)).getCurrentItem());
    }

    @Test
    public void myProfileSavedWhileTheEmployeeTurnsToAnotherPage() throws Exception {
        openMyProfile();
        app.click(R.id.imgbtn_edit);
        app.type(R.id.edtxt_lname, "Ahmad");
        // the save is sent, and the page is left before its answer arrives
        assertTrue(app.view(R.id.imgbtn_tick).performClick());
        ((android.support.v4.view.ViewPager) app.view(R.id.container)).setCurrentItem(0, false);
        // Settling after the page change lets the save's answer arrive. Both the user row and the
        // session must still get the new last name.
        app.settle();
        assertEquals("Ahmad", app.server.first("si_appusers", "si_appusers_userid", "2").getString("si_appusers_lastname"));
        assertEquals("Ahmad", session(R.string.TAG_SI_APPUSERS_LASTNAME));
    }

    @Test
    public void myProfileWithoutABirthDateSavesNoPlaceholders() throws Exception {
        // without a birth date the login keeps none of the employee's details
        app.server.first("si_emps", "si_emps_id", "1").remove("si_emps_dob");
        openMyProfile();
        // Missing values show placeholder texts. The save that follows must write neither of them
        // into the row or the session.
        assertEquals("not found!", text(R.id.edtxt_mobile));
        assertEquals("No Date Found!", text(R.id.btn_dob));
        app.click(R.id.imgbtn_edit);
        app.type(R.id.edtxt_lname, "Ahmad");
        app.click(R.id.imgbtn_tick);
        assertTrue(app.shows("Profile Updated Successfully"));
        assertNotEquals("not found!", app.server.first("si_emps", "si_emps_id", "1").getString("si_emps_mobile"));
        assertNotEquals("not found!", session(R.string.TAG_MOBILE));
        assertNotEquals("0-1-0", session(R.string.TAG_DOB));
    }

    @Test
    public void myProfileCancelAfterASaveShowsTheSavedValues() throws Exception {
        openMyProfile();
        // The address is captured before editing, so that the cancelled value can be compared with
        // the saved one.
        String address = text(R.id.edtxt_addrper);
        app.click(R.id.imgbtn_edit);
        app.type(R.id.edtxt_mobile, "0301-1112223");
        app.click(R.id.imgbtn_tick);
        app.advance(3);
        app.click(R.id.imgbtn_edit);
        app.type(R.id.edtxt_addrper, "typed, then cancelled");
        app.click(R.id.imgbtn_cncl);
        // Cancel keeps the mobile number saved earlier and drops the typed address.
        assertEquals("0301-1112223", text(R.id.edtxt_mobile));
        assertEquals(address, text(R.id.edtxt_addrper));
    }

    @Test
    public void parentEditsTheProfileAndChangesThePassword() throws Exception {
        loginAs("PAR001", "family123");
        app.drawer(R.id.nav_profile);
        // A parent also gets ProfileEmpActivity, and the login id appears as the office id.
        assertScreen(ProfileEmpActivity.class, app.top());
        assertEquals("Kamran Raza", text(R.id.txtvw_name));
        assertEquals("PAR001", text(R.id.txtvw_offid));
        app.click(R.id.imgbtn_edit);
        app.type(R.id.edtxt_mobile, "0300-2223334");
        app.type(R.id.edtxt_addr, "21 Faisal Town");
        app.click(R.id.imgbtn_tick);
        assertTrue(app.shows("Profile Updated Successfully"));
        JSONObject family = app.server.first("si_family", "si_family_id", "1");
        assertEquals("0300-2223334", family.getString("si_family_mobile"));
        // The parent's fields are written to si_family, not to si_emps.
        assertEquals("21 Faisal Town", family.getString("si_family_addr"));

        // the stand-in refuses the update (the last message has gone first)
        app.advance(3);
        // With the family row deleted, the save fails and the error message shows.
        app.server.delete("si_family", "si_family_id", "1");
        app.click(R.id.imgbtn_edit);
        app.type(R.id.edtxt_mobile, "0300-5556667");
        app.click(R.id.imgbtn_tick);
        app.advance(1);
        assertTrue(app.shows("Error in Updating Profile"));

        changePassword("family123", "family2468");
        // A parent's password lives in si_appusers user 4, and logging in again with it reaches
        // the parent dashboard.
        assertEquals(encrypted("family2468"), app.server.first("si_appusers", "si_appusers_userid", "4").getString("si_appusers_password"));
        logoutAndLogin("PAR001", "family2468");
        assertScreen(ParentDashActivity.class, app.top());
    }
}
