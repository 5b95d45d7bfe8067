/*
 * Shows the signed-in user's profile from the session SharedPreferences, lets the user edit it and
 * change the password, and sends both changes to a server. onCreateView copies each session value
 * into the underscore fields, fills the views from them and wires the click handlers. The edit
 * button turns on edit mode, and the tick or cross button leaves it. Tick packs the edited values
 * into lst_final and cv_final and starts updateprofile, whose success writes lst_final back to the
 * session and re-reads the cache. The password dialog checks its input, encrypts it with
 * CryptionHandler and starts updatepass; both tasks run their request off the main thread and
 * touch views only in onPreExecute and onPostExecute.
 */
package pk.brivolia.aldermin.Fragments;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.ContentValues;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import pk.brivolia.aldermin.R;
import pk.brivolia.aldermin.Utilities.ConnectivityCheck;
import pk.brivolia.aldermin.Utilities.CryptionHandler;
import pk.brivolia.aldermin.Utilities.DbHandler;
import pk.brivolia.aldermin.Utilities.JsonHandler;

/**
 * Fragment state lives in fields: the underscore strings cache the session, and the inner tasks
 * read and write them directly, so a task's result changes what the next click compares against.
 */
public class MyProfileFragment extends Fragment {

    ImageView imgvw_avatar;

    TextView txtvw_name, txtvw_offid, txtvw_chngpass;

    ImageButton imgbtn_edit, imgbtn_tick, imgbtn_cross, imgbtn_updpic;

    /**
     * Password dialog inputs, the picked date of birth and the role and ids read in onCreateView.
     * "404" is the same placeholder the session getString calls fall back to, and sdate keeps it
     * until a date is picked in the current edit.
     */
    String crntpass = "404", newpass = "404", cnfrmpass = "404", sdate = "404", _userrole = "404",
            _sysid = "", _offid = "";

    RadioGroup radgrp_1;

    RadioButton radbtn_male, radbtn_female;

    Button btn_dob;

    EditText edtxt_addr, edtxt_addrper, edtxt_cnic, edtxt_dob, edtxt_email, edtxt_fname, edtxt_gender, edtxt_lname, edtxt_mobile;

    View vw_parent;

    /**
     * Posts the user id, the already encrypted new password and the database name. On success it
     * stores the new password in the session and closes the dialog. It uses imgvw_loader2 and
     * passDialog, which are only assigned while the password dialog is built, so it must be
     * started from that dialog.
     */
    public class updatepass extends AsyncTask<String, String, String> {

        /**
         * Stays false unless the server answers with a success value of 1; an exception during the
         * request leaves it false as well.
         */
        Boolean bool_updpass = false;

        @Override
        protected void onPreExecute() {
            imgvw_loader2.startAnimation(anim_rotate);
            imgvw_loader2.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... arg0) {

            List<NameValuePair> lst_pass = new ArrayList<NameValuePair>();
            // newpass is already in encrypted form here, because the update button replaces the
            // typed text before starting this task.
            lst_pass.add(new BasicNameValuePair(act.getResources().getString(R.string.TAG_SI_APPUSERS_USERID), _id));
            lst_pass.add(new BasicNameValuePair(act.getResources().getString(R.string.TAG_SI_APPUSERS_PASSWORD), newpass));
            lst_pass.add(new BasicNameValuePair(act.getResources().getString(R.string.TAG_DBNAME), _dbname));

            try {
                Log.e(TAG, "doInBackground: posting list, item count::" + lst_pass.size());
                // Runs on the background thread, where the blocking request and the JSON parse
                // happen; any exception from them, including a missing success key, lands in the
                // catch.
                JSONObject job_resp = jhndlr.makeHttpRequest(getResources().getString(R.string.url_upd_userpass), "POST", lst_pass);
                Log.e(TAG, "doInBackground: response::" + job_resp.toString());
                // The response must carry an integer success key; 1 means updated and any other
                // value means not updated.
                if (job_resp.getInt(getResources().getString(R.string.TAG_SUCCESS)) == 1) {
                    bool_updpass = true;
                } else {
                    bool_updpass = false;
                }
            } catch (Exception e) {
                Log.e(TAG, "doInBackground: chgnepass error::" + e.toString());
            }

            return null;
        }

        @Override
        protected void onPostExecute(String str_response) {
            imgvw_loader2.setVisibility(View.INVISIBLE);
            imgvw_loader2.clearAnimation();
            // On success the session password and the cached _pass both move to the new value, so
            // a later password change in this fragment checks the current password against the new
            // one.
            if (bool_updpass) {
                edtr_sess.putString(act.getResources().getString(R.string.TAG_SI_APPUSERS_PASSWORD), newpass);
                edtr_sess.commit();
                _pass = spref_sess.getString(act.getResources().getString(R.string.TAG_SI_APPUSERS_PASSWORD), "404");
                passDialog.dismiss();
            } else {
                // On failure the dialog stays open with its fields filled, so the user can press
                // update again.
                Toast.makeText(act, "Error in updating pass", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Copy of lst_final made just before updateprofile starts; onPostExecute reads the saved names
     * and gender from it.
     */
    ContentValues cv_final;

    /**
     * The fields sent by updateprofile, built fresh on each tick click. doInBackground appends the
     * database name, and onPostExecute writes every entry into the session.
     */
    List<NameValuePair> lst_final;

    /**
     * Posts lst_final to the profile endpoint. On success it leaves edit mode, shows the saved
     * values and reloads the cached fields from the session. On failure it only shows a Snackbar
     * and stays in edit mode.
     */
    public class updateprofile extends AsyncTask<String, String, String> {

        boolean bool_profupdated = false;

        @Override
        protected void onPreExecute() {
            imgvw_loader.startAnimation(anim_rotate);
            imgvw_loader.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... arg0) {

            // Added here rather than in the tick handler, so cv_final never holds it but the
            // session write in onPostExecute does; a list built with 17 entries is posted with 18.
            lst_final.add(new BasicNameValuePair(act.getResources().getString(R.string.TAG_DBNAME), _dbname));

            try {
                Log.e(TAG, "doInBackground: posting list, item count::" + lst_final.size());
                // Same pattern as updatepass: the JSON success key decides the result, and any
                // exception, including a failed parse, counts as failure.
                JSONObject job_final = jhndlr.makeHttpRequest(getResources().getString(R.string.url_upd_profileemp), "POST", lst_final);
                Log.e(TAG, "doInBackground: response::" + job_final.toString());
                if (job_final.getInt(getResources().getString(R.string.TAG_SUCCESS)) == 1) {
                    bool_profupdated = true;
                } else {
                    bool_profupdated = false;
                }
            } catch (Exception e) {
                Log.e(TAG, "doInBackground: updprofile error::" + e.toString());
                bool_profupdated = false;
            }

            return null;
        }

        @Override
        protected void onPostExecute(String str_response) {

            imgvw_loader.setVisibility(View.GONE);
            imgvw_loader.clearAnimation();

            if (bool_profupdated) {

                // The Snackbar is skipped when the fragment has no view any more, for example when
                // the user has left the screen while the request ran.
                if (getView() != null) {
                    Snackbar.make(act.findViewById(R.id.activity_profile), "Profile Updated Successfully", Snackbar.LENGTH_SHORT).show();
                }

                String resp_fname = cv_final.getAsString(act.getResources().getString(R.string.TAG_SI_APPUSERS_FIRSTNAME));
                String resp_lname = cv_final.getAsString(act.getResources().getString(R.string.TAG_SI_APPUSERS_LASTNAME));
                String resp_gender = cv_final.getAsString(act.getResources().getString(R.string.TAG_SI_APPUSERS_GENDER));
                String resp_contcode = cv_final.getAsString(act.getResources().getString(R.string.TAG_SI_COUNTRIES_CODE));
                String resp_contname = cv_final.getAsString(act.getResources().getString(R.string.TAG_SI_COUNTRIES_NAME));

                // Gives the same view state as the cross button: the edit button is back, the
                // fields are disabled, and gender and date show as text again.
                imgbtn_edit.setVisibility(View.VISIBLE);
                imgbtn_tick.setVisibility(View.GONE);
                imgbtn_cross.setVisibility(View.GONE);

                edtxt_fname.setEnabled(false);
                edtxt_lname.setEnabled(false);
                edtxt_cnic.setEnabled(false);
                edtxt_addr.setEnabled(false);
                edtxt_addrper.setEnabled(false);
                edtxt_mobile.setEnabled(false);


                edtxt_gender.setVisibility(View.VISIBLE);
                radgrp_1.setVisibility(View.GONE);
                edtxt_dob.setVisibility(View.VISIBLE);
                btn_dob.setVisibility(View.GONE);

                txtvw_name.setText(resp_fname + " " + resp_lname);
                edtxt_fname.setText(resp_fname);
                edtxt_lname.setText(resp_lname);
                edtxt_gender.setText(resp_gender);
                // Every posted pair, including the database name and the password, overwrites the
                // session key of the same name, so the session now holds exactly what was just
                // sent.
                for (int i = 0; i < lst_final.size(); i++) {
                    edtr_sess.putString(lst_final.get(i).getName(), lst_final.get(i).getValue());
                }
                edtr_sess.commit();
                // Reloads the cache from the session so the next tick compares edits against the
                // saved values; _sysid, _offid, _userrole and _nation are not re-read here and
                // keep their values from onCreateView.
                _id = spref_sess.getString(act.getResources().getString(R.string.TAG_SI_APPUSERS_USERID), "404");
                _adminid = spref_sess.getString(act.getResources().getString(R.string.TAG_SI_APPUSERS_ADMINID), "404");
                _gender = spref_sess.getString(act.getResources().getString(R.string.TAG_SI_APPUSERS_GENDER), "404");
                _userpic = spref_sess.getString(act.getResources().getString(R.string.TAG_SI_APPUSERS_USERPIC), "404");
                _fname = spref_sess.getString(act.getResources().getString(R.string.TAG_SI_APPUSERS_FIRSTNAME), "404");
                _lname = spref_sess.getString(act.getResources().getString(R.string.TAG_SI_APPUSERS_LASTNAME), "404");
                _pass = spref_sess.getString(act.getResources().getString(R.string.TAG_SI_APPUSERS_PASSWORD), "404");
                _active = spref_sess.getString(act.getResources().getString(R.string.TAG_SI_APPUSERS_ACTIVE), "404");
                _belongto = spref_sess.getString(act.getResources().getString(R.string.TAG_SI_APPUSERS_BELONGTO), "404");
                _dob = spref_sess.getString(act.getResources().getString(R.string.TAG_DOB), "404");
                _cnic = spref_sess.getString(act.getResources().getString(R.string.TAG_SI_EMPS_CNIC), "404");
                _address = spref_sess.getString(act.getResources().getString(R.string.TAG_ADDR), "404");
                _addrper = spref_sess.getString(act.getResources().getString(R.string.TAG_EMPLOYEE_PERADDR), _address);
                _mobile = spref_sess.getString(act.getResources().getString(R.string.TAG_MOBILE), "404");
                _email = spref_sess.getString(act.getResources().getString(R.string.TAG_EMAIL), "404");
                // Clears the picked date so the next edit starts again from the saved _dob.
                sdate = "404";

            } else {
                if (getView() != null) {
                    Snackbar.make(act.findViewById(R.id.activity_profile), "Error in Updating Profile", Snackbar.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * imgvw_loader belongs to the profile layout; imgvw_loader2 is assigned from the password
     * dialog layout each time that dialog is built.
     */
    ImageView imgvw_loader, imgvw_loader2;

    Animation anim_rotate;

    DbHandler dbhndlr;
    /**
     * Day, zero-based month and year for the date picker. They stay 0 when no stored date could be
     * parsed, and onDateSet moves them to the last picked date.
     */
    int dd, mm, yy;

    Activity act;

    /**
     * Session store named by R.string.spref_sess. edtr_sess is one editor reused by both tasks,
     * and each task ends its writes with commit.
     */
    SharedPreferences spref_sess;
    SharedPreferences.Editor edtr_sess;
    /**
     * Assigned when the password dialog is shown; the close button and a successful updatepass
     * dismiss it.
     */
    AlertDialog passDialog;
    /**
     * Cached session values. Each read falls back to "404" when a key is absent, except _addrper,
     * which falls back to _address, and _projname, which stays null until onCreateView sets it.
     */
    String _dbname = "404", _id = "404", _adminid = "404", _nation = "404",
            _gender = "404", _dob = "404", _cnic = "404", _address = "404", _addrper = "404", _mobile = "404", _userpic = "404", _fname = "404", _lname = "404",
            _pass = "404", _active = "404", _belongto = "404", _email = "404", TAG = "ProfileAct", _projname;

    /**
     * One JsonHandler shared by both tasks.
     */
    JsonHandler jhndlr = new JsonHandler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stored once here; onCreateView, the click handlers and both tasks use act for resources,
        // dialogs and the session store.
        act = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The session is read again on every view creation, so a recreated view shows the values
        // most recently committed to the session.
        spref_sess = act.getSharedPreferences((act.getResources().getString(R.string.spref_sess)), Activity.MODE_PRIVATE);
        edtr_sess = spref_sess.edit();

        // spref_to_arrlst is called here only for this log line.
        Log.e(TAG, "onCreate: session item count::" + spref_to_arrlst(spref_sess).size());

        // _dbname goes into both requests and _projname into the avatar URL.
        _dbname = spref_sess.getString(act.getResources().getString(R.string.TAG_DBNAME), "404");
        _projname = spref_sess.getString(act.getResources().getString(R.string.TAG_PROJNAME), "404");

        // A key that was never written leaves its field at "404"; _offid and _sysid are only shown
        // or resent, never edited.
        _id = spref_sess.getString(getResources().getString(R.string.TAG_SI_APPUSERS_USERID), "404");
        _offid = spref_sess.getString(getResources().getString(R.string.TAG_SI_APPUSERS_OFFICIALID), "404");
        _sysid = spref_sess.getString(getResources().getString(R.string.TAG_SI_APPUSERS_SYSID), "404");
        _adminid = spref_sess.getString(getResources().getString(R.string.TAG_SI_APPUSERS_ADMINID), "404");
        _gender = spref_sess.getString(getResources().getString(R.string.TAG_SI_APPUSERS_GENDER), "404");
        _userpic = spref_sess.getString(getResources().getString(R.string.TAG_SI_APPUSERS_USERPIC), "404");
        _fname = spref_sess.getString(getResources().getString(R.string.TAG_SI_APPUSERS_FIRSTNAME), "404");
        _lname = spref_sess.getString(getResources().getString(R.string.TAG_SI_APPUSERS_LASTNAME), "404");
        _pass = spref_sess.getString(getResources().getString(R.string.TAG_SI_APPUSERS_PASSWORD), "404");
        _active = spref_sess.getString(getResources().getString(R.string.TAG_SI_APPUSERS_ACTIVE), "404");
        _belongto = spref_sess.getString(getResources().getString(R.string.TAG_SI_APPUSERS_BELONGTO), "404");
        _userrole = spref_sess.getString(getResources().getString(R.string.TAG_SI_APPUSERS_USERROLE), "404");
        _dob = spref_sess.getString(getResources().getString(R.string.TAG_DOB), "404");
        _cnic = spref_sess.getString(getResources().getString(R.string.TAG_CNIC), "404");
        _nation = spref_sess.getString(getResources().getString(R.string.TAG_NATIONAL), "404");
        _address = spref_sess.getString(getResources().getString(R.string.TAG_ADDR), "404");
        // A saved permanent address is kept under its own key; until then it is the login's address.
        _addrper = spref_sess.getString(getResources().getString(R.string.TAG_EMPLOYEE_PERADDR), _address);
        _mobile = spref_sess.getString(getResources().getString(R.string.TAG_MOBILE), "404");
        _email = spref_sess.getString(getResources().getString(R.string.TAG_EMAIL), "404");

        // Inflated without attaching, because the fragment manager adds the returned view to
        // container.
        View inflatedView = inflater.inflate(R.layout.fragment_my_profile, container, false);


        // One rotation animation shared by both loader images.
        anim_rotate = AnimationUtils.loadAnimation(act, R.anim.rotate);

        imgbtn_updpic = (ImageButton) inflatedView.findViewById(R.id.imgbtn_updpic);
        imgbtn_edit = (ImageButton) inflatedView.findViewById(R.id.imgbtn_edit);
        imgbtn_tick = (ImageButton) inflatedView.findViewById(R.id.imgbtn_tick);
        imgbtn_cross = (ImageButton) inflatedView.findViewById(R.id.imgbtn_cncl);
        imgvw_avatar = (ImageView) inflatedView.findViewById(R.id.imgvw_avatar);
        imgvw_loader = (ImageView) inflatedView.findViewById(R.id.imgvw_loader);
        txtvw_name = (TextView) inflatedView.findViewById(R.id.txtvw_name);
        txtvw_offid = (TextView) inflatedView.findViewById(R.id.txtvw_offid);
        txtvw_chngpass = (TextView) inflatedView.findViewById(R.id.txtvw_pass);
        edtxt_fname = (EditText) inflatedView.findViewById(R.id.edtxt_fname);
        edtxt_lname = (EditText) inflatedView.findViewById(R.id.edtxt_lname);
        edtxt_gender = (EditText) inflatedView.findViewById(R.id.edtxt_gender);
        edtxt_dob = (EditText) inflatedView.findViewById(R.id.edtxt_dob);
        edtxt_cnic = (EditText) inflatedView.findViewById(R.id.edtxt_cnic);
        edtxt_addr = (EditText) inflatedView.findViewById(R.id.edtxt_addr);
        edtxt_addrper = (EditText) inflatedView.findViewById(R.id.edtxt_addrper);
        edtxt_mobile = (EditText) inflatedView.findViewById(R.id.edtxt_mobile);
        edtxt_email = (EditText) inflatedView.findViewById(R.id.edtxt_email);

        radgrp_1 = (RadioGroup) inflatedView.findViewById(R.id.radgrp_1);
        radbtn_male = (RadioButton) inflatedView.findViewById(R.id.radbtn_male);
        radbtn_female = (RadioButton) inflatedView.findViewById(R.id.radbtn_female);
        btn_dob = (Button) inflatedView.findViewById(R.id.btn_dob);

        // Picture upload is not offered; the button only shows the work-in-progress message.
        imgbtn_updpic.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Toast.makeText(act, getResources().getString(R.string.msg_wrkinprgrs), Toast.LENGTH_SHORT).show();
            }
        });

        // The avatar is fetched with Glide only when a real file name is stored; empty, "null" and
        // the "404" placeholder fall back to the bundled avatar. The URL is url_root, then
        // _projname, a slash, url_pics_appusers and the file name.
        if (!_userpic.equals("") && !_userpic.equals(null) && !_userpic.equals("404") && !_userpic.isEmpty() && !_userpic.equalsIgnoreCase("null")) {
            String piclink = getResources().getString(R.string.url_root) + _projname + "/" + getResources().getString(R.string.url_pics_appusers) + _userpic;
            Glide.with(act).load(piclink).into(imgvw_avatar);
        } else {
            imgvw_avatar.setImageResource(R.drawable.ic_avatar);
        }


        // A stored date is expected as year-month-day; any other shape, such as a missing part or
        // a non-number, ends in the catch and the fallback text.
        if (!_dob.equals("") && !_dob.isEmpty() && !_dob.equalsIgnoreCase("null") && !_dob.equals(null) && !_dob.equals("404")) {
            try {
                // Example: "1990-07-15" splits into "1990", "07" and "15", giving dd 15, mm 7
                // minus 1 = 6 and yy 1990, so the button reads 15, the seventh entry of
                // arr_months, then 1990.
                dd = Integer.valueOf(_dob.split("-")[2]);
                mm = Integer.valueOf(_dob.split("-")[1]) - 1;
                yy = Integer.valueOf(_dob.split("-")[0]);

                btn_dob.setText(String.valueOf(dd) + " " + getResources().getStringArray(R.array.arr_months)[mm] + ", " + String.valueOf(yy));
            } catch (Exception e) {
                Log.e(TAG, "onCreateView: date set error::" + e.toString());
                btn_dob.setText("No Date Found!");
            }
        } else {
            btn_dob.setText("No Date Found!");
        }


        // The picker opens at dd, mm and yy, so it starts at the stored date or at the last pick,
        // and with all zeros when neither exists.
        btn_dob.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                DatePickerDialog datePickerDialog = new DatePickerDialog(act, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {

                        btn_dob.setText(dayOfMonth + " " + getResources().getStringArray(R.array.arr_months)[month] + ", " + year);

                        // DatePicker months are zero-based, so the stored string adds 1: year
                        // 1990, month 6 and day 5 give "1990-07-05", the same shape onCreateView
                        // parses.
                        sdate = String.format(Locale.US, "%d-%02d-%02d", year, month + 1, dayOfMonth);
                        edtxt_dob.setText(sdate);

                        // Kept so the picker reopens at this date; mm stays zero-based, like the
                        // picker's own value.
                        yy = year;
                        mm = month;
                        dd = dayOfMonth;
                    }
                }, yy, mm, dd);
                datePickerDialog.show();

            }
        });

        // The cross button repeats these same assignments to throw away unsaved edits.
        txtvw_name.setText(_fname + " " + _lname);

        txtvw_offid.setText(_offid);
        edtxt_fname.setText(_fname);
        edtxt_lname.setText(_lname);
        edtxt_gender.setText(_gender);
        edtxt_dob.setText(_dob);
        edtxt_cnic.setText(_cnic);
        edtxt_addr.setText(_address);
        edtxt_addrper.setText(_addrper);
        edtxt_mobile.setText(_mobile);
        edtxt_email.setText(_email);

        // With no stored mobile the field shows "not found!"; the tick handler maps that text back
        // to "404", so an untouched field is not counted as a change.
        if (_mobile.equals("404")) {
            edtxt_mobile.setText("not found!");
        }

        // Only a stored "female", in any letter case, selects the female radio; anything else,
        // including the placeholder, selects male.
        if (_gender.equalsIgnoreCase("female")) {
            radbtn_female.setChecked(true);
        } else {
            radbtn_male.setChecked(true);
        }

        // Entering edit mode needs a connection, checked here and again on tick. Edit enables six
        // fields, while email, the official id and the name header stay read-only.
        imgbtn_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ConnectivityCheck connchk = new ConnectivityCheck(getContext());
                if (connchk.isConnected()) {
                    imgbtn_edit.setVisibility(View.GONE);
                    imgbtn_tick.setVisibility(View.VISIBLE);
                    imgbtn_cross.setVisibility(View.VISIBLE);

                    edtxt_fname.setEnabled(true);
                    edtxt_lname.setEnabled(true);
                    edtxt_cnic.setEnabled(true);
                    edtxt_addrper.setEnabled(true);
                    edtxt_addr.setEnabled(true);
                    edtxt_mobile.setEnabled(true);

                    // Gender and date are edited through the radio group and the date button, so
                    // their text fields are hidden while editing.
                    edtxt_gender.setVisibility(View.GONE);
                    radgrp_1.setVisibility(View.VISIBLE);
                    edtxt_dob.setVisibility(View.GONE);
                    btn_dob.setVisibility(View.VISIBLE);

                } else {
                    Toast.makeText(getContext(), getContext().getResources().getString(R.string.err_internet), Toast.LENGTH_LONG).show();
                }
            }
        });

        // Leaves edit mode without sending anything and restores every view from the cached
        // fields, dropping typed text, the radio choice and any picked date.
        imgbtn_cross.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imgbtn_edit.setVisibility(View.VISIBLE);
                imgbtn_tick.setVisibility(View.GONE);
                imgbtn_cross.setVisibility(View.GONE);

                edtxt_fname.setEnabled(false);
                edtxt_lname.setEnabled(false);
                edtxt_cnic.setEnabled(false);
                edtxt_addr.setEnabled(false);
                edtxt_addrper.setEnabled(false);
                edtxt_mobile.setEnabled(false);

                edtxt_gender.setVisibility(View.VISIBLE);
                radgrp_1.setVisibility(View.GONE);
                edtxt_dob.setVisibility(View.VISIBLE);
                btn_dob.setVisibility(View.GONE);

                txtvw_name.setText(_fname + " " + _lname);
                edtxt_fname.setText(_fname);
                edtxt_lname.setText(_lname);
                edtxt_gender.setText(_gender);
                edtxt_dob.setText(_dob);
                edtxt_cnic.setText(_cnic);
                edtxt_addr.setText(_address);
                edtxt_addrper.setText(_addrper);
                edtxt_mobile.setText(_mobile);
                edtxt_email.setText(_email);

                if (_mobile.equals("404")) {
                    edtxt_mobile.setText("not found!");
                }

                if (_gender.equalsIgnoreCase("female")) {
                    radbtn_female.setChecked(true);
                } else {
                    radbtn_male.setChecked(true);
                }

                // Resets the picked date so a later tick falls back to _dob, then re-parses _dob
                // to restore the picker state. With "404" the split has one part, index 2 throws,
                // and the button shows "No Date Found!".
                sdate = "404";
                try {
                    dd = Integer.valueOf(_dob.split("-")[2]);
                    mm = Integer.valueOf(_dob.split("-")[1]) - 1;
                    yy = Integer.valueOf(_dob.split("-")[0]);

                    btn_dob.setText(String.valueOf(dd) + " " + getResources().getStringArray(R.array.arr_months)[mm] + ", " + String.valueOf(yy));
                } catch (Exception e) {
                    Log.e(TAG, "onClick: date set error::" + e.toString());
                    btn_dob.setText("No Date Found!");
                }
            }
        });

        // Builds the update from the edit fields and the cached values, then either reports that
        // nothing changed or starts updateprofile.
        imgbtn_tick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ConnectivityCheck connchk = new ConnectivityCheck(getContext());
                if (connchk.isConnected()) {

                    String finid = _id;
                    String finadminid = _adminid;
                    // sdate still at the placeholder means no date was picked in this edit, so the
                    // saved date is sent unchanged.
                    String findob = sdate.equals("404") ? _dob : sdate;
                    String fincnic = edtxt_cnic.getText().toString();
                    String finaddr = edtxt_addr.getText().toString();
                    String finadrper = edtxt_addrper.getText().toString();
                    String finmob = edtxt_mobile.getText().toString();
                    // Example: the stored mobile is absent and the field still shows "not found!",
                    // so finmob becomes "404" and matches _mobile in the change check below.
                    if (_mobile.equals("404") && finmob.equals("not found!")) {
                        finmob = _mobile;
                    }
                    String finpic = _userpic;
                    String finemail = edtxt_email.getText().toString();
                    String finfname = edtxt_fname.getText().toString();
                    String finlname = edtxt_lname.getText().toString();
                    String finpass = _pass;
                    String finactive = _active;
                    String finbelong = _belongto;
                    // The radio state becomes "Male" or "Female"; this capitalised form is what
                    // gets sent and then stored.
                    String fingender = "Male";
                    if (radbtn_female.isChecked()) {
                        fingender = "Female";
                    }

                    // Values that cannot be edited here, namely the ids, picture name, password,
                    // active flag, owner and role, are resent from the cache alongside the edited
                    // ones.
                    lst_final = new ArrayList<NameValuePair>();

                    lst_final.add(new BasicNameValuePair(getResources().getString(R.string.TAG_SI_APPUSERS_USERID), finid));
                    lst_final.add(new BasicNameValuePair(getResources().getString(R.string.TAG_SI_APPUSERS_SYSID), _sysid));
                    lst_final.add(new BasicNameValuePair(getResources().getString(R.string.TAG_SI_APPUSERS_ADMINID), finadminid));
                    lst_final.add(new BasicNameValuePair(getResources().getString(R.string.TAG_SI_APPUSERS_GENDER), fingender));
                    lst_final.add(new BasicNameValuePair(getResources().getString(R.string.TAG_SI_APPUSERS_USERPIC), finpic));
                    lst_final.add(new BasicNameValuePair(getResources().getString(R.string.TAG_SI_APPUSERS_FIRSTNAME), finfname));
                    lst_final.add(new BasicNameValuePair(getResources().getString(R.string.TAG_SI_APPUSERS_LASTNAME), finlname));
                    lst_final.add(new BasicNameValuePair(getResources().getString(R.string.TAG_SI_APPUSERS_PASSWORD), finpass));
                    lst_final.add(new BasicNameValuePair(getResources().getString(R.string.TAG_SI_APPUSERS_ACTIVE), finactive));
                    lst_final.add(new BasicNameValuePair(getResources().getString(R.string.TAG_SI_APPUSERS_BELONGTO), finbelong));
                    lst_final.add(new BasicNameValuePair(getResources().getString(R.string.TAG_SI_APPUSERS_USERROLE), _userrole));

                    lst_final.add(new BasicNameValuePair(getResources().getString(R.string.TAG_DOB), findob));
                    lst_final.add(new BasicNameValuePair(getResources().getString(R.string.TAG_SI_EMPS_CNIC), fincnic));
                    lst_final.add(new BasicNameValuePair(getResources().getString(R.string.TAG_ADDR), finaddr));
                    lst_final.add(new BasicNameValuePair(getResources().getString(R.string.TAG_EMPLOYEE_PERADDR), finadrper));
                    lst_final.add(new BasicNameValuePair(getResources().getString(R.string.TAG_MOBILE), finmob));
                    lst_final.add(new BasicNameValuePair(getResources().getString(R.string.TAG_EMAIL), finemail));

                    // cv_final copies the pairs by name before the database name is appended; a
                    // repeated name would keep only the last value.
                    cv_final = new ContentValues();
                    for (int i = 0; i < lst_final.size(); i++) {
                        cv_final.put(lst_final.get(i).getName(), lst_final.get(i).getValue());
                    }

                    // Nine values are compared with the cache, and a request goes out only when at
                    // least one differs. Example: changing only the address makes finaddr differ
                    // from _address and starts updateprofile.
                    if (finfname.equals(_fname) && finlname.equals(_lname) && fingender.equals(_gender) &&
                            findob.equals(_dob) && fincnic.equals(_cnic) && finadrper.equals(_addrper) &&
                            finaddr.equals(_address) && finmob.equals(_mobile) && finemail.equals(_email)) {
                        Snackbar.make(act.findViewById(R.id.activity_profile), "No Changes are made", Snackbar.LENGTH_SHORT).show();
                    } else {
                        // The task reads lst_final and cv_final from the fields rather than taking
                        // arguments, so they must stay as built here until it finishes.
                        new updateprofile().execute();
                    }

                } else {
                    Toast.makeText(getContext(), getContext().getResources().getString(R.string.err_internet), Toast.LENGTH_LONG).show();
                }
            }
        });

        // Builds a fresh dialog on each click, with its own loader, fields and listeners;
        // connectivity is checked when it opens and again on each update press.
        txtvw_chngpass.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                final ConnectivityCheck connchk = new ConnectivityCheck(getContext());
                if (connchk.isConnected()) {

                    AlertDialog.Builder adb_updpass = new AlertDialog.Builder(act);
                    LayoutInflater infl = act.getLayoutInflater();

                    final View passLayout = infl.inflate(R.layout.dial_chngpass, null);
                    adb_updpass.setView(passLayout);
                    adb_updpass.setTitle("Update Password");

                    // updatepass animates this image, so it is bound to the newest dialog before
                    // any task can start.
                    imgvw_loader2 = (ImageView) passLayout.findViewById(R.id.imgvw_loader);

                    final TextInputLayout txtinplt_crntpass = (TextInputLayout) passLayout.findViewById(R.id.input_layout_crntpass);
                    final TextInputLayout txtinplt_newpass = (TextInputLayout) passLayout.findViewById(R.id.input_layout_newpass);
                    final TextInputLayout txtinplt_cnfrmpass = (TextInputLayout) passLayout.findViewById(R.id.input_layout_cnfrmpass);

                    final EditText edtxt_crntpass = (EditText) passLayout.findViewById(R.id.input_crntpass);
                    final EditText edtxt_newpass = (EditText) passLayout.findViewById(R.id.input_newpass);
                    final EditText edtxt_cnfrmpass = (EditText) passLayout.findViewById(R.id.input_cnfrmpass);

                    // clear a field's error as soon as it is edited
                    edtxt_crntpass.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                            txtinplt_crntpass.setErrorEnabled(false);
                            txtinplt_crntpass.setError(null);
                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                        }

                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        }
                    });

                    edtxt_newpass.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                            txtinplt_newpass.setErrorEnabled(false);
                            txtinplt_newpass.setError(null);
                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                        }

                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        }
                    });

                    edtxt_cnfrmpass.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                            txtinplt_cnfrmpass.setErrorEnabled(false);
                            txtinplt_cnfrmpass.setError(null);
                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                        }

                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        }
                    });

                    Button btn_updpass = (Button) passLayout.findViewById(R.id.btn_update);
                    Button btn_clse = (Button) passLayout.findViewById(R.id.btn_close);

                    // The current password must be non-empty and match the session after
                    // encryption before the new and confirm fields are checked at all. Errors are
                    // counted in err_found and shown on the matching field.
                    btn_updpass.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            if (connchk.isConnected()) {
                                crntpass = edtxt_crntpass.getText().toString();
                                newpass = edtxt_newpass.getText().toString();
                                cnfrmpass = edtxt_cnfrmpass.getText().toString();
                                int err_found;

                                // Empty input and the literal "404" are both treated as missing.
                                if (!crntpass.equals("") && !crntpass.equals("404")) {
                                    CryptionHandler crpthndlr = new CryptionHandler(act);
                                    // The comparison is between encrypted forms: the typed
                                    // password is encrypted, and _pass is used as stored.
                                    crntpass = crpthndlr.encrypt(crntpass);
                                    if (crntpass.equals(_pass)) {
                                        err_found = 0;
                                        // Only one new-password error is shown, because the check
                                        // for a password equal to the current one runs before the
                                        // length check. Example: a six-character new password that
                                        // differs from the current one fails with "passwords too
                                        // short", while seven characters pass.
                                        if (!newpass.equals("") && !newpass.equals("404")) {
                                            if (crpthndlr.encrypt(newpass).equals(crntpass)) {
                                                txtinplt_newpass.setErrorEnabled(true);
                                                txtinplt_newpass.setError("new password should be different");
                                                err_found++;
                                            } else if (newpass.length() < 7) {
                                                txtinplt_newpass.setErrorEnabled(true);
                                                txtinplt_newpass.setError("passwords too short");
                                                err_found++;
                                            }
                                        } else {
                                            txtinplt_newpass.setErrorEnabled(true);
                                            txtinplt_newpass.setError("*value cannot be null");
                                            err_found = 1;
                                        }
                                        // Checked even when the new password has already failed,
                                        // so both errors can show at once.
                                        if (cnfrmpass.equals("") || cnfrmpass.equals("404")) {
                                            txtinplt_cnfrmpass.setErrorEnabled(true);
                                            txtinplt_cnfrmpass.setError("*value cannot be null");
                                            err_found++;
                                        }

                                        // The confirm match is tested only with zero errors, on
                                        // the encrypted forms of both fields; a mismatch marks the
                                        // confirm field and does not change err_found.
                                        if (err_found == 0) {
                                            // newpass is left encrypted in the field because
                                            // updatepass sends and stores it as it is.
                                            newpass = crpthndlr.encrypt(newpass);
                                            cnfrmpass = crpthndlr.encrypt(cnfrmpass);
                                            if (cnfrmpass.equals(newpass)) {
                                                new updatepass().execute();
                                            } else {
                                                txtinplt_cnfrmpass.setErrorEnabled(true);
                                                txtinplt_cnfrmpass.setError("passwords didn't match");
                                            }
                                        }

                                    } else {
                                        txtinplt_crntpass.setErrorEnabled(true);
                                        txtinplt_crntpass.setError("incorrect Password");
                                    }

                                } else {
                                    txtinplt_crntpass.setErrorEnabled(true);
                                    txtinplt_crntpass.setError("*value cannot be null");
                                }

                            } else {
                                Toast.makeText(getContext(), getContext().getResources().getString(R.string.err_internet), Toast.LENGTH_LONG).show();
                            }

                        }
                    });

                    // Closing discards the typed values; the next open builds new, empty fields.
                    btn_clse.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            passDialog.dismiss();
                        }
                    });

                    // passDialog is created after all listeners are set, and the close and update
                    // handlers read it only on click, when it is already assigned.
                    passDialog = adb_updpass.create();
                    passDialog.show();

                } else {
                    Toast.makeText(getContext(), getContext().getResources().getString(R.string.err_internet), Toast.LENGTH_LONG).show();
                }

            }
        });

        return inflatedView;
    }

    /**
     * Copies every session entry into a name/value list, turning each value into text with
     * toString; the order follows the map returned by getAll.
     */
    public ArrayList<NameValuePair> spref_to_arrlst(SharedPreferences argpref) {
        ArrayList<NameValuePair> fin_lst = new ArrayList<>();
        Map<String, ?> map_keyvals = argpref.getAll();
        for(Map.Entry<String, ?> data: map_keyvals.entrySet()){
            Log.d("map values", data.getKey());
            // A non-string value such as a boolean or a number becomes its text form, so true
            // becomes "true".
            fin_lst.add(new BasicNameValuePair(data.getKey(), data.getValue().toString()));
        }
        Log.e("SyncOnExit", "spref_to_arrlst: item count::" + fin_lst.size());
        return fin_lst;
    }
}
