/*
 * Shows the signed-in employee's profile from values saved in the session preferences and lets the
 * user edit and submit it or change the password. onCreate reads each session key into a string
 * field, with "404" marking a missing value, fills the read-only views, and wires buttons that
 * switch between view mode and edit mode. The tick button packs the edited values into lst_final
 * and cv_final and, only when something differs from the loaded fields, starts updateprofile,
 * which posts them and on success writes them back to the session and the fields. The password
 * dialog checks its inputs, encrypts them with CryptionHandler and starts updatepass, which posts
 * the new encrypted password and stores it in the session.
 */
package pk.brivolia.aldermin.Activities;

import android.app.DatePickerDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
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

public class ProfileEmpActivity extends AppCompatActivity {

    /**
     * Keeps the activity as a Context for dialogs, toasts, Glide and the helper objects created
     * below.
     */
    Context _context = this;
    ImageButton imgbtn_back, imgbtn_edit, imgbtn_tick, imgbtn_cross, imgbtn_updpic;
    ImageView imgvw_avatar, imgvw_loader, imgvw_loader2;
    TextView txtvw_name, txtvw_offid, txtvw_chngpass;
    EditText edtxt_fname, edtxt_lname, edtxt_gender, edtxt_dob, edtxt_cnic, edtxt_addrper, edtxt_addr, edtxt_mobile, edtxt_email;
    Animation anim_rotate;
    View vw_parent;
    RadioGroup radgrp_1;
    RadioButton radbtn_male, radbtn_female;

    /**
     * One handler shared by both background tasks to post their name/value lists and get a JSON
     * reply.
     */
    JsonHandler jhndlr = new JsonHandler();

    /**
     * "404" marks a value not found in the session; _dbname is sent with every post and _projname
     * is used to build the picture URL.
     */
    String _dbname = "404"
            , _projname
            , TAG = "ProfileAct";

    /**
     * Mirrors of the session entries. They feed the views, supply the fields the user cannot edit
     * when posting, and are the baseline the tick button compares against. The last four are set
     * only by this screen: the three password strings by the dialog, and sdate by the date picker,
     * where "404" means no new date was picked.
     */
    String
            //from session
            _id = "404"
            , _adminid = "404"
            , _gender = "404"
            , _dob = "404"
            , _cnic = "404"
            , _nation = "404"
            , _address = "404"
            , _addrper = "404"
            , _mobile = "404"
            , _userpic = "404"
            , _email = "404"
            , _fname = "404"
            , _lname = "404"
            , _pass = "404"
            , _active = "404"
            , _belongto = "404"
    //not from session
            , crntpass = "404"
            , newpass = "404"
            , cnfrmpass = "404"
            , sdate = "404";

    /**
     * All three are overwritten in onCreate; _offid shows under the name and _sysid and _userrole
     * are posted with the profile.
     */
    String _userrole = "404"
            , _sysid = ""
            , _offid = "";

    SharedPreferences spref_sess;
    SharedPreferences.Editor edtr_sess;

    /**
     * Both are built fresh on each tick click. lst_final is posted and later written into the
     * session; cv_final holds the same pairs keyed by name so onPostExecute can read single values
     * back.
     */
    List<NameValuePair> lst_final;
    ContentValues cv_final;

    ConnectivityCheck connchk;

    /**
     * The password dialog, kept as a field so the cancel button and updatepass can dismiss it.
     */
    AlertDialog b;

    Button btn_dob;

    DbHandler dbhndlr;

    /**
     * Date of birth parts in the form the date picker uses: mm is zero-based, so March is 2.
     */
    int yy, mm, dd;  //dates

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_emp);

        // All profile data comes from this private preferences file; the editor is kept for
        // writing updated values back after a successful post.
        spref_sess = getApplicationContext().getSharedPreferences(getResources().getString(R.string.spref_sess), MODE_PRIVATE);
        edtr_sess = spref_sess.edit();

        // Only logs how many entries the session holds.
        Log.e(TAG, "onCreate: session::" + spref_to_arrlst(spref_sess).size());

        // Each getString falls back to "404" when the key is absent, which later checks treat as
        // no value.
        _dbname = spref_sess.getString(getResources().getString(R.string.TAG_DBNAME), "404");
        _projname = spref_sess.getString(getResources().getString(R.string.TAG_PROJNAME), "404");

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

        // Shows a connectivity snackbar at start; the edit, tick and password actions check the
        // connection again before acting.
        connchk = new ConnectivityCheck(_context);
        connchk.isConnected_snackbar(getWindow().getDecorView().getRootView());

        // One rotation animation is shared by the profile loader and the dialog's loader.
        anim_rotate = AnimationUtils.loadAnimation(_context, R.anim.rotate);

        imgbtn_back = (ImageButton) findViewById(R.id.imgbtn_back);
        imgbtn_updpic = (ImageButton) findViewById(R.id.imgbtn_updpic);
        imgbtn_edit = (ImageButton) findViewById(R.id.imgbtn_edit);
        imgbtn_tick = (ImageButton) findViewById(R.id.imgbtn_tick);
        imgbtn_cross = (ImageButton) findViewById(R.id.imgbtn_cncl);
        imgvw_avatar = (ImageView) findViewById(R.id.imgvw_avatar);
        imgvw_loader = (ImageView) findViewById(R.id.imgvw_loader);
        txtvw_name = (TextView) findViewById(R.id.txtvw_name);
        txtvw_offid = (TextView) findViewById(R.id.txtvw_offid);
        txtvw_chngpass = (TextView) findViewById(R.id.txtvw_pass);
        edtxt_fname = (EditText) findViewById(R.id.edtxt_fname);
        edtxt_lname = (EditText) findViewById(R.id.edtxt_lname);
        edtxt_gender = (EditText) findViewById(R.id.edtxt_gender);
        edtxt_dob = (EditText) findViewById(R.id.edtxt_dob);
        edtxt_cnic = (EditText) findViewById(R.id.edtxt_cnic);
        edtxt_addr = (EditText) findViewById(R.id.edtxt_addr);
        edtxt_addrper = (EditText) findViewById(R.id.edtxt_addrper);
        edtxt_mobile = (EditText) findViewById(R.id.edtxt_mobile);
        edtxt_email = (EditText) findViewById(R.id.edtxt_email);

        radgrp_1 = (RadioGroup) findViewById(R.id.radgrp_1);
        radbtn_male = (RadioButton) findViewById(R.id.radbtn_male);
        radbtn_female = (RadioButton) findViewById(R.id.radbtn_female);

        btn_dob = (Button) findViewById(R.id.btn_dob);

        //have to implement (change profile pic)
        imgbtn_updpic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Toast.makeText(_context, getResources().getString(R.string.msg_wrkinprgrs), Toast.LENGTH_SHORT).show();
            }
        });

        // Falls back to the bundled avatar for an empty, "404" or "null" picture name. Otherwise
        // the URL is url_root, the project name, a slash, the pictures path and the file name,
        // loaded into the avatar by Glide.
        if(_userpic.equals("") || _userpic.equals(null) || _userpic.equals("404") || _userpic.isEmpty() || _userpic.equalsIgnoreCase("null")){
            Log.e(TAG, "onCreate: img url is null");
            imgvw_avatar.setImageResource(R.drawable.ic_avatar);
        } else {
            String imgUrl = getResources().getString(R.string.url_root) + _projname + "/" + getResources().getString(R.string.url_pics_appusers) + _userpic;
            Log.e(TAG, "onCreate: img url::" + imgUrl.toString());
            Glide.with(_context).load(imgUrl).into(imgvw_avatar);
        }

        // Same empty, "null" and "404" tests as for the picture; only a real value is parsed.
        if(_dob.equals("") || _dob.isEmpty() || _dob.equalsIgnoreCase("null") || _dob.equals(null) || _dob.equals("404")){
            btn_dob.setText("No Date Found!");
        } else {
            //stored as yyyy-mm-dd
            try {
                // For "1990-03-15", splitting on "-" gives ["1990","03","15"], so dd=15, mm=2 and
                // yy=1990, and the button shows 15, entry 2 of arr_months, then ", 1990". A value
                // with fewer than three parts or a non-number throws, the catch shows "No Date
                // Found!", and any of the fields assigned before the failure keep those values.
                dd = Integer.valueOf(_dob.split("-")[2]);
                mm = Integer.valueOf(_dob.split("-")[1]) - 1;
                yy = Integer.valueOf(_dob.split("-")[0]);
                btn_dob.setText(String.valueOf(dd) + " " + getResources().getStringArray(R.array.arr_months)[mm] + ", " + yy);
            } catch (Exception ex){
                Log.e(TAG, "onCreate: date set error::" + ex.toString());
                btn_dob.setText("No Date Found!");
            }
        }

        btn_dob.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picker opens on yy, mm and dd, so it starts at the stored birth date when
                // that date parsed.
                DatePickerDialog dp = new DatePickerDialog(_context, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                        //show picked date and keep yy, mm, dd and sdate
                        btn_dob.setText(day + " " + getResources().getStringArray(R.array.arr_months)[month] + ", " + year);
                        // The picker's month is zero-based, so one is added and %02d pads it: year
                        // 1990, month 2, day 5 gives "1990-03-05". Locale.US keeps the digits
                        // ASCII whatever the device locale.
                        sdate = String.format(Locale.US, "%d-%02d-%02d", year, month + 1, day);   //yyyy-mm-dd
                        // The tick button reads sdate, not this hidden field; the field is reset
                        // from _dob on cancel.
                        edtxt_dob.setText(sdate);
                        yy = year;
                        mm = month;
                        dd = day;
                    }
                }, yy, mm, dd);
                dp.show();
            }
        });

        // Closes the screen without posting; edits in progress are dropped.
        imgbtn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // The header and every field start from the session values; the edit fields stay disabled
        // until the edit button enables them.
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

        // A missing mobile shows placeholder text; the tick button maps that text back to _mobile
        // so the placeholder itself is never posted.
        if(_mobile.equals("404")){
            edtxt_mobile.setText("not found!");
        }

        // Any gender other than "female", ignoring case, including "404", selects the male button.
        if(_gender.equalsIgnoreCase("female")){
            radbtn_female.setChecked(true);
        } else {
            radbtn_male.setChecked(true);
        }

        // Edit mode is entered only when online. It enables the text fields and swaps the gender
        // and date text fields for the radio group and the date button. This listener does not
        // enable the e-mail field.
        imgbtn_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(connchk.isConnected()){
                    imgbtn_edit.setVisibility(View.GONE);
                    imgbtn_tick.setVisibility(View.VISIBLE);
                    imgbtn_cross.setVisibility(View.VISIBLE);
                    edtxt_fname.setEnabled(true);
                    edtxt_lname.setEnabled(true);
                    edtxt_cnic.setEnabled(true);
                    edtxt_addrper.setEnabled(true);
                    edtxt_addr.setEnabled(true);
                    edtxt_mobile.setEnabled(true);
                    edtxt_gender.setVisibility(View.GONE);
                    radgrp_1.setVisibility(View.VISIBLE);
                    edtxt_dob.setVisibility(View.GONE);
                    btn_dob.setVisibility(View.VISIBLE);
                } else {
                    connchk.isConnected_snackbar(getWindow().getDecorView().getRootView());
                }
            }
        });

        // Leaves edit mode without posting: the views go back to view mode and every field, radio
        // button and the date button are reset from the stored fields, discarding any edits.
        imgbtn_cross.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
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

                //set values again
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

                if(_mobile.equals("404")){
                    edtxt_mobile.setText("not found!");
                }

                if(_gender.equalsIgnoreCase("female")){
                    radbtn_female.setChecked(true);
                } else {
                    radbtn_male.setChecked(true);
                }


                //date
                sdate = "404";
                try {
                    dd = Integer.valueOf(_dob.split("-")[2]);
                    mm = Integer.valueOf(_dob.split("-")[1]) - 1;
                    yy = Integer.valueOf(_dob.split("-")[0]);
                    btn_dob.setText(String.valueOf(dd) + " " + getResources().getStringArray(R.array.arr_months)[mm] + ", " + yy);
                } catch (Exception ex){
                    Log.e(TAG, "onClick: date set error::" + ex.toString());
                    btn_dob.setText("No Date Found!");
                }

            }
        });

        imgbtn_tick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Submitting also needs a connection; when offline, only the snackbar shows and
                // nothing is built.
                if(connchk.isConnected()){
                    // Identity, picture, password, active and belong-to values come from the
                    // session fields rather than from the views, so only the names, gender, date,
                    // CNIC, both addresses, mobile and e-mail can change. f_dob keeps the stored
                    // date unless the picker set sdate.
                    String f_id = _id
                            , f_adminid = _adminid
                            , f_dob = sdate.equals("404") ? _dob : sdate   //yyyy-mm-dd
                            , f_cnic = edtxt_cnic.getText().toString()
                            , f_addr = edtxt_addr.getText().toString()
                            , f_addrper = edtxt_addrper.getText().toString()
                            , f_mobile = edtxt_mobile.getText().toString().equals("not found!") ? _mobile : edtxt_mobile.getText().toString()
                            , f_userpic = _userpic
                            , f_email = edtxt_email.getText().toString()
                            , f_fname = edtxt_fname.getText().toString()
                            , f_lname = edtxt_lname.getText().toString()
                            , f_pass = _pass
                            , f_active = _active
                            , f_belongto = _belongto;

                    // Gender is taken from the radio buttons: "Female" when that button is
                    // checked, otherwise "Male".
                    String f_gender = "Male";
                    if(radbtn_female.isChecked()){
                        f_gender = "Female";
                    }

                    // The keys are the same string resources used for the session, so after a
                    // successful post these pairs can be written straight back into the
                    // preferences under the same names.
                    lst_final = new ArrayList<>();
                    lst_final.add(new BasicNameValuePair(getResources().getString(R.string.TAG_SI_APPUSERS_USERID), f_id));
                    lst_final.add(new BasicNameValuePair(getResources().getString(R.string.TAG_SI_APPUSERS_SYSID), _sysid));
                    lst_final.add(new BasicNameValuePair(getResources().getString(R.string.TAG_SI_APPUSERS_ADMINID), f_adminid));
                    lst_final.add(new BasicNameValuePair(getResources().getString(R.string.TAG_SI_APPUSERS_GENDER), f_gender));
                    lst_final.add(new BasicNameValuePair(getResources().getString(R.string.TAG_SI_APPUSERS_USERPIC), f_userpic));
                    lst_final.add(new BasicNameValuePair(getResources().getString(R.string.TAG_SI_APPUSERS_FIRSTNAME), f_fname));
                    lst_final.add(new BasicNameValuePair(getResources().getString(R.string.TAG_SI_APPUSERS_LASTNAME), f_lname));
                    lst_final.add(new BasicNameValuePair(getResources().getString(R.string.TAG_SI_APPUSERS_PASSWORD), f_pass));
                    lst_final.add(new BasicNameValuePair(getResources().getString(R.string.TAG_SI_APPUSERS_ACTIVE), f_active));
                    lst_final.add(new BasicNameValuePair(getResources().getString(R.string.TAG_SI_APPUSERS_BELONGTO), f_belongto));
                    lst_final.add(new BasicNameValuePair(getResources().getString(R.string.TAG_SI_APPUSERS_USERROLE), _userrole));
                    lst_final.add(new BasicNameValuePair(getResources().getString(R.string.TAG_DOB), f_dob));
                    lst_final.add(new BasicNameValuePair(getResources().getString(R.string.TAG_SI_EMPS_CNIC), f_cnic));
                    lst_final.add(new BasicNameValuePair(getResources().getString(R.string.TAG_ADDR), f_addr));
                    lst_final.add(new BasicNameValuePair(getResources().getString(R.string.TAG_EMPLOYEE_PERADDR), f_addrper));
                    lst_final.add(new BasicNameValuePair(getResources().getString(R.string.TAG_MOBILE), f_mobile));
                    lst_final.add(new BasicNameValuePair(getResources().getString(R.string.TAG_EMAIL), f_email));

                    // Copies the list into a map keyed by name; a later pair with the same name
                    // would overwrite an earlier one. cv_final must be filled before updateprofile
                    // runs, since its onPostExecute reads values from it.
                    cv_final = new ContentValues();
                    for(int i=0; i<lst_final.size(); i++){
                        cv_final.put(lst_final.get(i).getName(), lst_final.get(i).getValue());
                    }

                    // Posts only when at least one editable value differs from the loaded
                    // baseline. equals is exact and case-sensitive, so changing "abc" to "Abc"
                    // counts as a change while retyping the same text does not.
                    if(!f_fname.equals(_fname)
                            || !f_lname.equals(_lname)
                            || !f_gender.equals(_gender)
                            || !f_dob.equals(_dob)
                            || !f_cnic.equals(_cnic)
                            || !f_addrper.equals(_addrper)
                            || !f_addr.equals(_address)
                            || !f_mobile.equals(_mobile)
                            || !f_email.equals(_email)){
                        //have some changes in value
                        new updateprofile().execute();
                    } else {
                        Snackbar.make(findViewById(R.id.activity_profile), "No Changes are made", Snackbar.LENGTH_SHORT).show();
                    }
                } else {
                    connchk.isConnected_snackbar(getWindow().getDecorView().getRootView());
                }
            }
        });

        // Opens the change-password dialog only when online; its views are looked up in the
        // inflated dialog layout, not in the activity layout.
        txtvw_chngpass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(connchk.isConnected()){
                    AlertDialog.Builder builder = new AlertDialog.Builder(_context);
                    View dialogView = getLayoutInflater().inflate(R.layout.dial_chngpass, null);
                    builder.setView(dialogView);
                    builder.setTitle("Update Password");

                    //alertdialog components
                    imgvw_loader2 = (ImageView) dialogView.findViewById(R.id.imgvw_loader);
                    final TextInputLayout txtinplt_crntpass = (TextInputLayout) dialogView.findViewById(R.id.input_layout_crntpass);
                    final TextInputLayout txtinplt_newpass = (TextInputLayout) dialogView.findViewById(R.id.input_layout_newpass);
                    final TextInputLayout txtinplt_cnfrmpass = (TextInputLayout) dialogView.findViewById(R.id.input_layout_cnfrmpass);
                    final EditText edtxt_crntpass = (EditText) dialogView.findViewById(R.id.input_crntpass);
                    final EditText edtxt_newpass = (EditText) dialogView.findViewById(R.id.input_newpass);
                    final EditText edtxt_cnfrmpass = (EditText) dialogView.findViewById(R.id.input_cnfrmpass);
                    // Each of the three watchers clears its field's error as soon as the text
                    // changes, so a stale message does not stay after the user corrects the value.
                    edtxt_crntpass.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                        }

                        @Override
                        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                            txtinplt_crntpass.setErrorEnabled(false);
                            txtinplt_crntpass.setError(null);
                        }

                        @Override
                        public void afterTextChanged(Editable editable) {
                        }
                    });

                    edtxt_newpass.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                        }

                        @Override
                        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                            txtinplt_newpass.setErrorEnabled(false);
                            txtinplt_newpass.setError(null);
                        }

                        @Override
                        public void afterTextChanged(Editable editable) {
                        }
                    });


                    edtxt_cnfrmpass.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                        }

                        @Override
                        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                            txtinplt_cnfrmpass.setErrorEnabled(false);
                            txtinplt_cnfrmpass.setError(null);
                        }

                        @Override
                        public void afterTextChanged(Editable editable) {
                        }
                    });



                    //update button of alert dialog
                    Button btn_update = (Button) dialogView.findViewById(R.id.btn_update);
                    btn_update.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if(connchk.isConnected()){
                                // Reads all three inputs on each click; these fields are shared
                                // with updatepass, which posts newpass.
                                crntpass = edtxt_crntpass.getText().toString();
                                newpass = edtxt_newpass.getText().toString();
                                cnfrmpass = edtxt_cnfrmpass.getText().toString();

                                //updation value check
                                int valchk = 0;
                                // An empty current password stops here and none of the other
                                // checks run.
                                if(crntpass.equals("") || crntpass.equals("404")){
                                    txtinplt_crntpass.setErrorEnabled(true);
                                    txtinplt_crntpass.setError("*value cannot be null");
                                } else {
                                    //continue
                                    CryptionHandler cryptori = new CryptionHandler(_context);
                                    // The session holds the password in encrypted form, so the
                                    // typed current password is encrypted before comparing it with
                                    // _pass. A mismatch shows "incorrect Password" and skips the
                                    // other checks.
                                    crntpass = cryptori.encrypt(crntpass);

                                    if(crntpass.equals(_pass)){
                                        //go ahead to saving
                                        if(newpass.equals("") || newpass.equals("404")){
                                            valchk++;
                                            txtinplt_newpass.setErrorEnabled(true);
                                            txtinplt_newpass.setError("*value cannot be null");
                                        } else {
                                            //continue
                                            if(cryptori.encrypt(newpass).equals(crntpass)){
                                                valchk++;
                                                txtinplt_newpass.setErrorEnabled(true);
                                                txtinplt_newpass.setError("new password should be different");
                                            } else {
                                                //continue
                                                if(newpass.length()<7){
                                                    valchk++;
                                                    txtinplt_newpass.setErrorEnabled(true);
                                                    txtinplt_newpass.setError("passwords too short");
                                                }
                                            }
                                        }

                                        // The confirm field is checked for emptiness even when the
                                        // new password already failed, so both errors can show at
                                        // once.
                                        if(cnfrmpass.equals("") || cnfrmpass.equals("404")){
                                            valchk++;
                                            txtinplt_cnfrmpass.setErrorEnabled(true);
                                            txtinplt_cnfrmpass.setError("*value cannot be null");
                                        }

                                        //now if all values are correct
                                        if(valchk==0){
                                            //all formats are right, compare the encrypted values
                                            newpass = cryptori.encrypt(newpass);
                                            cnfrmpass = cryptori.encrypt(cnfrmpass);

                                            if(cnfrmpass.equals(newpass)){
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
                                }
                            } else {
                                connchk.isConnected_snackbar(getWindow().getDecorView().getRootView());
                            }
                        }
                    });

                    //cancel button of Alert dialog
                    Button btn_cancel = (Button) dialogView.findViewById(R.id.btn_close);
                    btn_cancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Closes the dialog without posting; a later click on the password
                            // link builds a new dialog.
                            b.dismiss();
                        }
                    });

                    // Created after the listeners are attached; the cancel listener reads b only
                    // when clicked, by which time it is set.
                    b = builder.create();
                    b.show();
                } else {
                    connchk.isConnected_snackbar(getWindow().getDecorView().getRootView());
                }
            }
        });

    }  //on create ends..

    /**
     * Copies every preferences entry into a name/value list using each value's toString, whatever
     * its stored type, and logs each key. Only the list's size is used, for the log in onCreate.
     */
    public ArrayList<NameValuePair> spref_to_arrlst(SharedPreferences spref){
        ArrayList<NameValuePair> lst_names = new ArrayList<>();
        Map<String, ?> allEntries = spref.getAll();
        for (Map.Entry<String, ?> entry : allEntries.entrySet()) {
            Log.d("map values", entry.getKey());
            lst_names.add(new BasicNameValuePair(entry.getKey(), entry.getValue().toString()));
        }
        Log.e("SyncOnExit", "spref_to_arrlst: item count::" + lst_names.size());
        return lst_names;
    }

    /**
     * Posts the edited profile in the background and, on success, updates the views, the session
     * and the fields from lst_final and cv_final; the tick button fills both before calling
     * execute.
     */
    public class updateprofile extends AsyncTask<String, String, String> {

        /**
         * Set in doInBackground and read in onPostExecute; an exception or a success value other
         * than 1 leaves it false.
         */
        boolean bool_profupdated = false;

        @Override
        protected void onPreExecute() {
            //add loader
            imgvw_loader.startAnimation(anim_rotate);
            imgvw_loader.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... strings) {

            // Adds the database name only to the posted list, after cv_final was built, so
            // cv_final never holds it while the session write below does.
            lst_final.add(new BasicNameValuePair(getResources().getString(R.string.TAG_DBNAME), _dbname));

            try{
                Log.e(TAG, "doInBackground: posting list::" + lst_final.size());
                // Any exception from the request or from reading the reply lands in the catch and
                // counts as failure.
                JSONObject obj_response = jhndlr.makeHttpRequest(getResources().getString(R.string.url_upd_profileemp), "POST", lst_final);
                Log.e(TAG, "doInBackground: response::" + obj_response.toString());

                // Success means the reply's success field equals 1; any other number counts as
                // failure.
                if(obj_response.getInt(getResources().getString(R.string.TAG_SUCCESS))==1){
                    bool_profupdated = true;
                } else {
                    bool_profupdated = false;
                }
            } catch (Exception ex){
                Log.e(TAG, "doInBackground: updprofile error::" + ex.toString());
                bool_profupdated = false;
            }

            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            // Runs on the main thread, so the views can be changed here.
            imgvw_loader.setVisibility(View.GONE);
            imgvw_loader.clearAnimation();

            if(bool_profupdated){
                Snackbar.make(findViewById(R.id.activity_profile), "Profile Updated Successfully", Snackbar.LENGTH_SHORT).show();

                //set values again
                String tempstxt_fname = cv_final.getAsString(getResources().getString(R.string.TAG_SI_APPUSERS_FIRSTNAME));
                String tempstxt_lname = cv_final.getAsString(getResources().getString(R.string.TAG_SI_APPUSERS_LASTNAME));
                String tempstxt_gender = cv_final.getAsString(getResources().getString(R.string.TAG_SI_APPUSERS_GENDER));
                //for nationality
                String f_code = cv_final.getAsString(getResources().getString(R.string.TAG_SI_COUNTRIES_CODE));
                String f_name = cv_final.getAsString(getResources().getString(R.string.TAG_SI_COUNTRIES_NAME));

                //buttons back to initial Profile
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

                //set values again
                txtvw_name.setText(tempstxt_fname + " " + tempstxt_lname);
                edtxt_fname.setText(tempstxt_fname);
                edtxt_lname.setText(tempstxt_lname);
                edtxt_gender.setText(tempstxt_gender);

                //write session
                for(int i=0; i<lst_final.size(); i++){
                    edtr_sess.putString(lst_final.get(i).getName(), lst_final.get(i).getValue());
                }
                edtr_sess.commit();

                //set variables again
                _id = spref_sess.getString(getResources().getString(R.string.TAG_SI_APPUSERS_USERID), "404");
                _adminid = spref_sess.getString(getResources().getString(R.string.TAG_SI_APPUSERS_ADMINID), "404");
                _gender = spref_sess.getString(getResources().getString(R.string.TAG_SI_APPUSERS_GENDER), "404");
                _userpic = spref_sess.getString(getResources().getString(R.string.TAG_SI_APPUSERS_USERPIC), "404");
                _fname = spref_sess.getString(getResources().getString(R.string.TAG_SI_APPUSERS_FIRSTNAME), "404");
                _lname = spref_sess.getString(getResources().getString(R.string.TAG_SI_APPUSERS_LASTNAME), "404");
                _pass = spref_sess.getString(getResources().getString(R.string.TAG_SI_APPUSERS_PASSWORD), "404");
                _active = spref_sess.getString(getResources().getString(R.string.TAG_SI_APPUSERS_ACTIVE), "404");
                _belongto = spref_sess.getString(getResources().getString(R.string.TAG_SI_APPUSERS_BELONGTO), "404");
                _dob = cv_final.getAsString(getResources().getString(R.string.TAG_DOB));
                _cnic = cv_final.getAsString(getResources().getString(R.string.TAG_SI_EMPS_CNIC));
                _address = cv_final.getAsString(getResources().getString(R.string.TAG_ADDR));
                _addrper = cv_final.getAsString(getResources().getString(R.string.TAG_EMPLOYEE_PERADDR));
                _mobile = cv_final.getAsString(getResources().getString(R.string.TAG_MOBILE));
                _email = cv_final.getAsString(getResources().getString(R.string.TAG_EMAIL));
                // Resets sdate so the next tick uses the saved date unless a new one is picked.
                sdate = "404";

            } else {
                // On failure the screen stays in edit mode with the user's values, so they can try
                // again.
                Snackbar.make(findViewById(R.id.activity_profile), "Error in Updating Profile", Snackbar.LENGTH_SHORT).show();

            }
        }
    }

    /**
     * Posts the user id, the encrypted new password and the database name; on success it saves the
     * new password to the session and closes the dialog.
     */
    public class updatepass extends AsyncTask<String, String, String> {

        /**
         * Read in onPostExecute; set to true only when the reply's success field is 1.
         */
        Boolean bool_updpass = false;

        @Override
        protected void onPreExecute() {
            imgvw_loader2.startAnimation(anim_rotate);
            imgvw_loader2.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... strings) {
            List<NameValuePair> llst_nvp = new ArrayList<>();
            llst_nvp.add(new BasicNameValuePair(getResources().getString(R.string.TAG_SI_APPUSERS_USERID), _id));
            // newpass was encrypted in the dialog, so the encrypted form is what gets posted.
            llst_nvp.add(new BasicNameValuePair(getResources().getString(R.string.TAG_SI_APPUSERS_PASSWORD), newpass));
            llst_nvp.add(new BasicNameValuePair(getResources().getString(R.string.TAG_DBNAME), _dbname));

            try{
                Log.e(TAG, "doInBackground: posting list::" + llst_nvp.size());
                // Same request pattern as the profile update, sent to the password URL.
                JSONObject obj_resp = jhndlr.makeHttpRequest(getResources().getString(R.string.url_upd_userpass), "POST", llst_nvp);
                Log.e(TAG, "doInBackground: response::" + obj_resp.toString());

                if(obj_resp.getInt(getResources().getString(R.string.TAG_SUCCESS))==1){
                    bool_updpass = true;
                } else {
                    bool_updpass = false;
                }
            } catch (Exception ex){
                Log.e(TAG, "doInBackground: chgnepass error::" + ex.toString());
            }

            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            // INVISIBLE keeps the loader's space in the dialog layout, unlike the GONE used for
            // the profile loader.
            imgvw_loader2.setVisibility(View.INVISIBLE);
            imgvw_loader2.clearAnimation();

            if(bool_updpass){
                //put password in session
                edtr_sess.putString(getResources().getString(R.string.TAG_SI_APPUSERS_PASSWORD), newpass);
                edtr_sess.commit();
                _pass = spref_sess.getString(getResources().getString(R.string.TAG_SI_APPUSERS_PASSWORD), "404");
                b.dismiss();
            } else {
                // On failure the dialog stays open so the user can try again.
                Toast.makeText(_context, "Error in updating pass", Toast.LENGTH_SHORT).show();
            }
        }
    }

}  //class ends..
