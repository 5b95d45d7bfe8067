/*
 * Shows the signed-in user's profile from values kept in a private SharedPreferences session, lets
 * the user edit it, and posts profile and password changes to server endpoints. onCreate reads the
 * session values into String fields and fills read-only views. It also loads the country list from
 * the local database into a spinner and wires the listeners. The edit button swaps the text boxes
 * for editable controls, the cross button restores the cached values, and the tick button builds a
 * name/value list and starts updateprofile. updateprofile and updatepass run their HTTP POST in
 * the background and, on success, write the new values back into the session and the fields. The
 * listeners and the two tasks share state through fields such as lst_final, cv_final, newpass,
 * sdate and the dialog b, so each task depends on the listener that filled them running first.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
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
 * Holds the profile screen state. Every String field below starts at "404", and every session read
 * falls back to "404", so the rest of the code checks for the literal "404" to detect an absent
 * value.
 */
public class ProfileActivity extends AppCompatActivity {
    ConnectivityCheck connchk;
    Animation anim_rotate;
    ImageButton imgbtn_back,imgbtn_tick,imgbtn_edit,imgbtn_cross,imgbtn_updpic;
    ImageView imgvw_avatar,imgvw_loader,imgvw_loader2;
    TextView txtvw_name,txtvw_chngpass,txtvw_contact;
    View  vw_parent;
    EditText edtxt_fname,edtxt_lname,edtxt_cnic,edtxt_phone,edtxt_mobile,edtxt_addr,edtxt_email,edtxt_gender,edtxt_dob,edtxt_nation,edtxt_city,edtxt_country;
    RadioButton radbtn_male,radbtn_female;
    RadioGroup radgrp_1;
    Spinner spnnr_country;
    LinearLayout lnlt_phone,lnlt_mobile,lnlt_nation,lnlt_country,lnlt_city;
    Button btn_dob;
    /**
     * Day, zero-based month and year of the date of birth, shared by the parsed session value and
     * the date picker. They keep the int default 0 when no date could be parsed.
     */
    int yy, mm,dd;
    /**
     * Replaced with a new instance each time the country table is read.
     */
    DbHandler dbhndlr;
    /**
     * The password dialog. It is created in the change-password listener and dismissed by its
     * close button or by updatepass after a successful update.
     */
    AlertDialog b;
    /**
     * Cached copy of the session values. The change check in the tick listener compares the form
     * against these, and updateprofile refreshes them after a successful post.
     */
    String _projname,_dbname="404", TAG = "ProfileAct", _id = "404", _adminid="404",_gender="404",_dob="404",_cnic="404",_nation="404",_countryid="404",_cityname="404",_address="404",_phone="404",_mobile="404",_userpic="404",_email="404",_fname="404",_lname="404",_pass="404",_active="404",_belongto="404",_countryname="404",_countrycode="404";
    /**
     * crntpass, newpass and cnfrmpass hold the dialog's password entries, which become encrypted
     * once checked. sdate holds the date chosen in the picker as year-month-day, or "404" when
     * nothing has been picked since the last reset.
     */
    String crntpass="404",newpass="404",cnfrmpass="404",sdate="404",_userrole="404",_sysid ="";
    SharedPreferences spref_sess; SharedPreferences.Editor edtr_sess;
    /**
     * One JsonHandler is shared by both tasks for their POST requests.
     */
    Context _context = this;JsonHandler jhndlr = new JsonHandler();
    /**
     * The name/value pairs built by the tick listener and posted by updateprofile. updateprofile
     * appends the database name before posting and later writes every pair into the session.
     */
    List<NameValuePair> lst_final;
    /**
     * The same pairs as lst_final, keyed by name. It is built before the database name is
     * appended, so updateprofile can read single posted values back by key.
     */
    ContentValues cv_final;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        // The session is an app-private preference file whose name comes from a string resource.
        // The editor is kept in a field so both tasks can write back into it.
        spref_sess = getApplicationContext().getSharedPreferences(getResources().getString(R.string.spref_sess),Context.MODE_PRIVATE);
        edtr_sess = spref_sess.edit();


        //===============getting values from session
        Log.e(TAG, "onCreate: session item count::"+spref_to_arrlst(spref_sess).size() );
        // Each value is read with "404" as the default, so a key missing from the session shows up
        // as the literal "404" in the fields and views below.
        _dbname = spref_sess.getString(getResources().getString(R.string.TAG_DBNAME), "404");
        _projname = spref_sess.getString(getResources().getString(R.string.TAG_PROJNAME), "404");
        _id = spref_sess.getString(getResources().getString(R.string.TAG_SI_APPUSERS_USERID), "404");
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
        _countryname = spref_sess.getString(getResources().getString(R.string.TAG_SI_COUNTRIES_NAME), "404");
        _countrycode = spref_sess.getString(getResources().getString(R.string.TAG_SI_COUNTRIES_CODE), "404");


        // These are the contact and address values. For nation, country, city, phone and mobile, a
        // "404" is later shown as "not found!" in the text boxes.
        _dob=spref_sess.getString(getResources().getString(R.string.TAG_DOB),"404");
        _cnic=spref_sess.getString(getResources().getString(R.string.TAG_CNIC),"404");
        _nation=spref_sess.getString(getResources().getString(R.string.TAG_NATIONAL),"404");
        _countryid=spref_sess.getString(getResources().getString(R.string.TAG_COUNTRY),"404");
        _cityname=spref_sess.getString(getResources().getString(R.string.TAG_CITY),"404");
        _address=spref_sess.getString(getResources().getString(R.string.TAG_ADDR),"404");
        _phone=spref_sess.getString(getResources().getString(R.string.TAG_PHONE),"404");
        _mobile=spref_sess.getString(getResources().getString(R.string.TAG_MOBILE),"404");
        _email=spref_sess.getString(getResources().getString(R.string.TAG_EMAIL),"404");

        // The same rotate animation is reused by both tasks to spin their loader image while a
        // request runs.
        anim_rotate = AnimationUtils.loadAnimation(_context, R.anim.rotate);
        //===========syncs with views
        imgbtn_back=(ImageButton)findViewById(R.id.imgbtn_back);
        imgbtn_updpic=(ImageButton)findViewById(R.id.imgbtn_updpic);
        imgbtn_edit=(ImageButton)findViewById(R.id.imgbtn_edit);
        imgbtn_tick=(ImageButton)findViewById(R.id.imgbtn_tick);
        imgbtn_cross=(ImageButton)findViewById(R.id.imgbtn_cncl);

        imgvw_avatar=(ImageView)findViewById(R.id.imgvw_avatar);
        // imgvw_loader is the page loader used by updateprofile. The dialog has its own loader,
        // imgvw_loader2, which is found only when the dialog is inflated.
        imgvw_loader=(ImageView)findViewById(R.id.imgvw_loader);
        txtvw_name=(TextView)findViewById(R.id.txtvw_name);
        txtvw_chngpass=(TextView)findViewById(R.id.txtvw_pass);

        edtxt_fname=(EditText)findViewById(R.id.edtxt_fname);
        edtxt_lname=(EditText)findViewById(R.id.edtxt_lname);
        edtxt_gender=(EditText)findViewById(R.id.edtxt_gender);
        edtxt_dob=(EditText)findViewById(R.id.edtxt_dob);
        edtxt_cnic=(EditText)findViewById(R.id.edtxt_cnic);
        edtxt_nation=(EditText)findViewById(R.id.edtxt_national);
        edtxt_country=(EditText)findViewById(R.id.edtxt_country);
        edtxt_city=(EditText)findViewById(R.id.edtxt_city);
        edtxt_addr=(EditText)findViewById(R.id.edtxt_addr);
        edtxt_phone=(EditText)findViewById(R.id.edtxt_phone);
        edtxt_mobile=(EditText)findViewById(R.id.edtxt_mobile);
        edtxt_email=(EditText)findViewById(R.id.edtxt_email);

        radgrp_1=(RadioGroup)findViewById(R.id.radgrp_1);
        radbtn_male=(RadioButton)findViewById(R.id.radbtn_male);
        radbtn_female=(RadioButton)findViewById(R.id.radbtn_female);

        btn_dob=(Button)findViewById(R.id.btn_dob);

        spnnr_country=(Spinner)findViewById(R.id.spnnr_country);

        //=================Connectivity Check
        connchk = new ConnectivityCheck(_context);
        // Checks connectivity on open and passes the root view for the check's snackbar. The
        // return value is ignored, so the rest of onCreate runs whatever the result.
        connchk.isConnected_snackbar(getWindow().getDecorView().getRootView());
        //==================================== LISTENERS
        imgbtn_updpic.setOnClickListener(new View.OnClickListener() {@Override public void onClick(View v) {
            Toast.makeText(_context,getResources().getString(R.string.msg_wrkinprgrs),Toast.LENGTH_SHORT).show();
        }});

        // The avatar URL joins the root URL, the project name, a slash, the pictures path and the
        // stored file name. An empty, "404" or "null" file name falls back to the bundled avatar
        // drawable.
        if(!_userpic.equals("") && !_userpic.equals(null) && !_userpic.equals("404") && !_userpic.isEmpty() && !_userpic.equalsIgnoreCase("null"))
            Glide.with(_context).load(getResources().getString(R.string.url_root)+ _projname+"/"+ getResources().getString(R.string.url_pics_appusers) +_userpic).into(imgvw_avatar);
        else
            imgvw_avatar.setImageResource(R.drawable.ic_avatar);


        // The stored date is split on hyphens as year-month-day. For "1990-07-15" this gives
        // dd=15, mm=6 and yy=1990; the month is zero-based so it can index the month names array
        // and match DatePickerDialog. The button then reads "15 ", the seventh month name, and ",
        // 1990". A value with fewer than three parts or a non-number part lands in the catch and
        // shows the fallback text.
        if (!_dob.equals("") && !_dob.isEmpty() && !_dob.equalsIgnoreCase("null") && !_dob.equals(null) && !_dob.equals("404"))
        { try{dd=Integer.valueOf(_dob.split("-")[2]); mm=Integer.valueOf(_dob.split("-")[1])-1; yy=Integer.valueOf(_dob.split("-")[0]);
            btn_dob.setText(String.valueOf(dd) + " " + getResources().getStringArray(R.array.arr_months)[mm] + ", " + yy);
          }catch (Exception e){Log.e(TAG, "onCreate: date set error::"+e.toString()); btn_dob.setText("No Date Found!");} }
        else
            btn_dob.setText("No Date Found!");


        // Opens the picker at the current yy/mm/dd, so it starts from the stored or the last
        // chosen date.
        btn_dob.setOnClickListener(new View.OnClickListener() {@Override public void onClick(View v) {
            new DatePickerDialog(_context, new DatePickerDialog.OnDateSetListener() {@Override public void onDateSet(DatePicker datePicker, int i, int i1, int i2) {
                    btn_dob.setText( i2+" "+getResources().getStringArray(R.array.arr_months)[i1]  +", "+i);
                    // The picker's month is zero-based, so it is shifted by one for the posted
                    // value. Choosing 5 August 1990 gives i=1990, i1=7, i2=5 and sdate
                    // "1990-08-05". yy/mm/dd keep the zero-based month, so the picker reopens on
                    // the same day.
                    sdate= String.format(Locale.US, "%d-%02d-%02d", i, i1 + 1, i2); yy=i;mm=i1;dd=i2;
                }},yy,mm,dd).show();
        }});

        //=========reading countries spnnr values
        dbhndlr =new DbHandler(_context);
        // Countries come from the local database table named by a resource string. Each row is a
        // ContentValues with name, id and code columns.
        ArrayList<ContentValues> arrlst_countries=dbhndlr.select(getResources().getString(R.string.TAG_SI_COUNTRIES));

        // Builds the spinner labels in row order, so a spinner position is also an index into
        // arrlst_countries. The tick listener relies on this to look up the chosen country's id,
        // name and code. pstn_cntry ends at the last row whose id equals the session country id,
        // or stays 0 when none matches.
        List<String> lst_names = new ArrayList<>(); int pstn_cntry=0;
        for(int i=0;i<arrlst_countries.size();i++){
            lst_names.add(arrlst_countries.get(i).getAsString(getResources().getString(R.string.TAG_SI_COUNTRIES_NAME)));
            if (arrlst_countries.get(i).getAsString(getResources().getString(R.string.TAG_SI_COUNTRIES_ID)).equals(_countryid)) {pstn_cntry=i;}
        }
        ArrayAdapter<String> adp_names=new ArrayAdapter<String>(_context,R.layout.row_spnnritem,R.id.txtvw_spnnritem,lst_names);
        spnnr_country.setAdapter(adp_names);spnnr_country.setSelection(pstn_cntry);


        // Back closes the screen without saving, so any unsaved edits are dropped.
        imgbtn_back.setOnClickListener(new View.OnClickListener() {@Override public void onClick(View v) {
            finish();
        }});

        //===========setting values to views
        txtvw_name.setText(_fname+" "+_lname);
        // In read-only mode gender, date of birth and country appear as plain text boxes. Edit
        // mode swaps them for the radio group, the date button and the spinner.
        edtxt_fname.setText(_fname); edtxt_lname.setText(_lname);edtxt_gender.setText(_gender); edtxt_dob.setText(_dob);edtxt_cnic.setText(_cnic);
        // The country box reads as "(code) name". Adding the char '(' to a String produces a
        // String, so the result is plain text.
        edtxt_nation.setText(_nation);edtxt_country.setText('('+_countrycode+") "+_countryname); edtxt_city.setText(_cityname); edtxt_addr.setText(_address);
        edtxt_phone.setText(_phone); edtxt_mobile.setText(_mobile); edtxt_email.setText(_email);
        // Absent values show "not found!". fieldval later maps that text back to the cached value,
        // so an untouched placeholder is not posted as data.
        if(_nation.equals("404")) edtxt_nation.setText("not found!");
        if(_countrycode.equals("404")) edtxt_country.setText("not found!");
        if(_cityname.equals("404")) edtxt_city.setText("not found!");
        if(_phone.equals("404")) edtxt_phone.setText("not found!");
        if(_mobile.equals("404")) edtxt_mobile.setText("not found!");

        // Any gender other than "female" (ignoring case), including "404", checks the male button.
        if(_gender.equalsIgnoreCase("female")){radbtn_female.setChecked(true);} else radbtn_male.setChecked(true);

        //=======txtbox edit listeners
        imgbtn_edit.setOnClickListener(new View.OnClickListener() {@Override public void onClick(View v) {
            // Enters edit mode by showing tick and cross instead of edit and enabling the text
            // boxes. It also swaps the gender, country and date text boxes for their picker
            // controls. The email box is left disabled.
            imgbtn_edit.setVisibility(View.GONE);imgbtn_tick.setVisibility(View.VISIBLE);imgbtn_cross.setVisibility(View.VISIBLE);
            edtxt_fname.setEnabled(true);edtxt_lname.setEnabled(true);edtxt_cnic.setEnabled(true);edtxt_nation.setEnabled(true);
            edtxt_city.setEnabled(true);edtxt_addr.setEnabled(true);edtxt_phone.setEnabled(true);edtxt_mobile.setEnabled(true);
            edtxt_gender.setVisibility(View.GONE);radgrp_1.setVisibility(View.VISIBLE);
            edtxt_country.setVisibility(View.GONE);spnnr_country.setVisibility(View.VISIBLE);
            edtxt_dob.setVisibility(View.GONE);btn_dob.setVisibility(View.VISIBLE);
        }});

        imgbtn_cross.setOnClickListener(new View.OnClickListener() {@Override public void onClick(View v) {
            // Cancel leaves edit mode by undoing every visibility and enabled change made by the
            // edit button.
            imgbtn_edit.setVisibility(View.VISIBLE);imgbtn_tick.setVisibility(View.GONE);imgbtn_cross.setVisibility(View.GONE);
            edtxt_fname.setEnabled(false);edtxt_lname.setEnabled(false);edtxt_cnic.setEnabled(false);edtxt_nation.setEnabled(false);
            edtxt_city.setEnabled(false);edtxt_addr.setEnabled(false);edtxt_phone.setEnabled(false);edtxt_mobile.setEnabled(false);
            edtxt_gender.setVisibility(View.VISIBLE);radgrp_1.setVisibility(View.GONE);
            edtxt_country.setVisibility(View.VISIBLE);spnnr_country.setVisibility(View.GONE);
            edtxt_dob.setVisibility(View.VISIBLE);btn_dob.setVisibility(View.GONE);
            //=================
            dbhndlr =new DbHandler(_context);
            ArrayList<ContentValues> arrlst_countries=dbhndlr.select(getResources().getString(R.string.TAG_SI_COUNTRIES));
            List<String> lst_names = new ArrayList<>(); int pstn_cntry=0;
            for(int i=0;i<arrlst_countries.size();i++){lst_names.add(arrlst_countries.get(i).getAsString(getResources().getString(R.string.TAG_SI_COUNTRIES_NAME)));
                if (arrlst_countries.get(i).getAsString(getResources().getString(R.string.TAG_SI_COUNTRIES_ID)).equals(_countryid)) {pstn_cntry=i;}}
            ArrayAdapter<String> adp_names=new ArrayAdapter<String>(_context,R.layout.row_spnnritem,R.id.txtvw_spnnritem,lst_names); spnnr_country.setAdapter(adp_names);spnnr_country.setSelection(pstn_cntry);
            //================================
            txtvw_name.setText(_fname+" "+_lname); edtxt_fname.setText(_fname); edtxt_lname.setText(_lname);edtxt_gender.setText(_gender); edtxt_dob.setText(_dob);
            // Refills the text boxes from the cached fields, which drops unsaved edits. The "not
            // found!" placeholders are reapplied the same way as in onCreate.
            edtxt_cnic.setText(_cnic); edtxt_nation.setText(_nation);edtxt_country.setText('('+_countrycode+") "+_countryname); edtxt_city.setText(_cityname);
            edtxt_addr.setText(_address);edtxt_phone.setText(_phone); edtxt_mobile.setText(_mobile);edtxt_email.setText(_email);
            if(_nation.equals("404")) edtxt_nation.setText("not found!");
            if(_countrycode.equals("404")) edtxt_country.setText("not found!");
            if(_cityname.equals("404")) edtxt_city.setText("not found!");
            if(_phone.equals("404")) edtxt_phone.setText("not found!");
            if(_mobile.equals("404")) edtxt_mobile.setText("not found!");

            if(_gender.equalsIgnoreCase("female")){radbtn_female.setChecked(true);} else radbtn_male.setChecked(true);

            // Clearing sdate makes the tick listener fall back to the cached date. The date button
            // is then reset by reparsing the cached date as in onCreate.
            sdate="404";
            try{dd=Integer.valueOf(_dob.split("-")[2]); mm=Integer.valueOf(_dob.split("-")[1])-1; yy=Integer.valueOf(_dob.split("-")[0]);
                btn_dob.setText(String.valueOf(dd) + " " + getResources().getStringArray(R.array.arr_months)[mm] + ", " + yy);
            }catch (Exception e){Log.e(TAG, "onClick: date set error::"+e.toString()); btn_dob.setText("No Date Found!");}
        }});

        imgbtn_tick.setOnClickListener(new View.OnClickListener() {@Override public void onClick(View v) {
            // Gathers the form values. dob uses the picked date if there is one, otherwise the
            // cached one. Nation, city, phone and mobile pass through fieldval, so a "not found!"
            // placeholder turns back into the cached value. The country id, name and code are
            // looked up in onCreate's country list at the spinner's selected position.
            String id=_id;String adminid=_adminid;String dob=sdate.equals("404")?_dob:sdate;String cnic=edtxt_cnic.getText().toString();String nation=fieldval(edtxt_nation,_nation);String cid=arrlst_countries.get(spnnr_country.getSelectedItemPosition()).getAsString(getResources().getString(R.string.TAG_SI_COUNTRIES_ID));
            String cityname=fieldval(edtxt_city,_cityname);String addr=edtxt_addr.getText().toString();String phone=fieldval(edtxt_phone,_phone);String mob=fieldval(edtxt_mobile,_mobile);
            String userpic=_userpic;String email=edtxt_email.getText().toString();String fname=edtxt_fname.getText().toString();String lname=edtxt_lname.getText().toString();
            // Password, active flag, owner and picture are sent unchanged from the cached session
            // values, because the form cannot edit them.
            String pass=_pass;String act=_active; String belong=_belongto;String cntryname=arrlst_countries.get(spnnr_country.getSelectedItemPosition()).getAsString(getResources().getString(R.string.TAG_SI_COUNTRIES_NAME));String cntrycode=arrlst_countries.get(spnnr_country.getSelectedItemPosition()).getAsString(getResources().getString(R.string.TAG_SI_COUNTRIES_CODE));
            String gender="";
            // Gender is posted as "Female" or "Male" depending on the radio group.
            if(radbtn_female.isChecked()) gender="Female";else gender="Male";

            // A new list is built on every tick, so repeated attempts do not pile up pairs. Each
            // key is a resource string and is posted as the parameter name.
            lst_final=new ArrayList<>();
            lst_final.add(new BasicNameValuePair(getResources().getString(R.string.TAG_SI_APPUSERS_USERID),id));lst_final.add(new BasicNameValuePair(getResources().getString(R.string.TAG_SI_APPUSERS_SYSID),_sysid));lst_final.add(new BasicNameValuePair(getResources().getString(R.string.TAG_SI_APPUSERS_ADMINID),adminid));
            lst_final.add(new BasicNameValuePair(getResources().getString(R.string.TAG_SI_APPUSERS_GENDER),gender));lst_final.add(new BasicNameValuePair(getResources().getString(R.string.TAG_SI_APPUSERS_USERPIC),userpic));
            lst_final.add(new BasicNameValuePair(getResources().getString(R.string.TAG_SI_APPUSERS_FIRSTNAME),fname));lst_final.add(new BasicNameValuePair(getResources().getString(R.string.TAG_SI_APPUSERS_LASTNAME),lname));
            lst_final.add(new BasicNameValuePair(getResources().getString(R.string.TAG_SI_APPUSERS_PASSWORD),pass));lst_final.add(new BasicNameValuePair(getResources().getString(R.string.TAG_SI_APPUSERS_ACTIVE),act));
            lst_final.add(new BasicNameValuePair(getResources().getString(R.string.TAG_SI_APPUSERS_BELONGTO),belong)); lst_final.add(new BasicNameValuePair(getResources().getString(R.string.TAG_SI_APPUSERS_USERROLE),_userrole));
            lst_final.add(new BasicNameValuePair(getResources().getString(R.string.TAG_SI_COUNTRIES_NAME),cntryname));lst_final.add(new BasicNameValuePair(getResources().getString(R.string.TAG_SI_COUNTRIES_CODE),cntrycode));
            lst_final.add(new BasicNameValuePair(getResources().getString(R.string.TAG_SI_COUNTRIES_ID),cid));lst_final.add(new BasicNameValuePair(getResources().getString(R.string.TAG_SI_ADMINACCNTS_CITYNAME),cityname));
            lst_final.add(new BasicNameValuePair(getResources().getString(R.string.TAG_DOB),dob));lst_final.add(new BasicNameValuePair(getResources().getString(R.string.TAG_SI_EMPS_CNIC),cnic));
            lst_final.add(new BasicNameValuePair(getResources().getString(R.string.TAG_ADDR),addr));lst_final.add(new BasicNameValuePair(getResources().getString(R.string.TAG_PHONE),phone));
            lst_final.add(new BasicNameValuePair(getResources().getString(R.string.TAG_MOBILE),mob));lst_final.add(new BasicNameValuePair(getResources().getString(R.string.TAG_EMAIL),email));
            lst_final.add(new BasicNameValuePair(getResources().getString(R.string.TAG_NATIONAL),nation));

            // Copies the pairs into a map so updateprofile can fetch values by key. If a name
            // appeared twice, the later pair would overwrite the earlier one.
            cv_final = new ContentValues();
            for(int i=0;i<lst_final.size();i++){cv_final.put(lst_final.get(i).getName(),lst_final.get(i).getValue());}

            // Skips the request when every compared value equals its cached copy. Country is
            // compared by id, and email is included even though its box is never enabled.
            if( fname.equals(_fname) && lname.equals(_lname) && gender.equals(_gender) && dob.equals(_dob) && cnic.equals(_cnic) && nation.equals(_nation) && cid.equals(_countryid) && cityname.equals(_cityname) && addr.equals(_address) && phone.equals(_phone) && mob.equals(_mobile) && email.equals(_email))
            { Snackbar.make(findViewById(R.id.activity_profile), "No Changes are made", Snackbar.LENGTH_SHORT).show();
            }else{
                // Creates a new task instance each time, because an AsyncTask can execute only
                // once.
                new updateprofile().execute();
            }
        }});

        txtvw_chngpass.setOnClickListener(new View.OnClickListener() {@Override public void onClick(View v) {
            // Builds the password dialog only when connected; otherwise it shows the connectivity
            // snackbar instead.
            if (connchk.isConnected())
            { AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(_context); LayoutInflater inflater = getLayoutInflater();
                View dialogView = inflater.inflate(R.layout.dial_chngpass, null); dialogBuilder.setView(dialogView); dialogBuilder.setTitle("Update Password");
                // Stores the dialog's loader in a field so updatepass can animate it. updatepass
                // therefore depends on this dialog having been built.
                imgvw_loader2 = (ImageView) dialogView.findViewById(R.id.imgvw_loader);

                final TextInputLayout txtinplt_crntpass = (TextInputLayout) dialogView.findViewById(R.id.input_layout_crntpass);
                final TextInputLayout txtinplt_newpass = (TextInputLayout) dialogView.findViewById(R.id.input_layout_newpass);
                final TextInputLayout txtinplt_cnfrmpass = (TextInputLayout) dialogView.findViewById(R.id.input_layout_cnfrmpass);

                final EditText edtxt_crntpass = (EditText) dialogView.findViewById(R.id.input_crntpass);
                final EditText edtxt_newpass = (EditText) dialogView.findViewById(R.id.input_newpass);
                final EditText edtxt_cnfrmpass = (EditText) dialogView.findViewById(R.id.input_cnfrmpass);

                // Typing in a box clears that box's error, so stale messages disappear as soon as
                // the user edits.
                edtxt_crntpass.addTextChangedListener(new TextWatcher() {@Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
                    @Override public void onTextChanged(CharSequence s, int start, int before, int count) {txtinplt_crntpass.setErrorEnabled(false);txtinplt_crntpass.setError(null);}
                    @Override public void afterTextChanged(Editable s) {}});
                edtxt_newpass.addTextChangedListener(new TextWatcher() {@Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
                    @Override public void onTextChanged(CharSequence s, int start, int before, int count) {txtinplt_newpass.setErrorEnabled(false);txtinplt_newpass.setError(null);}
                    @Override public void afterTextChanged(Editable s) {}});
                edtxt_cnfrmpass.addTextChangedListener(new TextWatcher() {@Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
                    @Override public void onTextChanged(CharSequence s, int start, int before, int count) {txtinplt_cnfrmpass.setErrorEnabled(false);txtinplt_cnfrmpass.setError(null);}
                    @Override public void afterTextChanged(Editable s) {}});

                Button btn_update = (Button) dialogView.findViewById(R.id.btn_update);
                btn_update.setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View v) {
                        if (connchk.isConnected())
                        {
                            // Reads the three entries on each click. They hold plain text until
                            // they are encrypted below.
                            crntpass=edtxt_crntpass.getText().toString(); newpass=edtxt_newpass.getText().toString(); cnfrmpass=edtxt_cnfrmpass.getText().toString();
                            // An empty current password is rejected before any encryption.
                            if (!crntpass.equals("") && !crntpass.equals("404"))
                            {
                                CryptionHandler cryptohndlr = new CryptionHandler(_context);
                                // The entered current password is encrypted and compared with the
                                // cached session password, so the session value must be in the
                                // same encrypted form. No server call is made for this check.
                                crntpass = cryptohndlr.encrypt(crntpass);
                                if( crntpass.equals(_pass))
                                {
                                    // flag counts validation errors. Each failed check sets its
                                    // error text and adds one, and only flag==0 proceeds. For
                                    // example, a 5-character new password with an empty
                                    // confirmation gives flag=2 and shows both errors at once.
                                    int flag=0;
                                    if( !newpass.equals("") && !newpass.equals("404") ){
                                        // The new password must differ from the current one,
                                        // compared in encrypted form, and must be at least 7
                                        // characters long in plain form.
                                        if( cryptohndlr.encrypt(newpass).equals(crntpass)) {txtinplt_newpass.setErrorEnabled(true);txtinplt_newpass.setError("new password should be different");flag++;}else{
                                            if(newpass.length()>=7){}else{flag++;txtinplt_newpass.setErrorEnabled(true);txtinplt_newpass.setError("passwords too short");}
                                        } }else{txtinplt_newpass.setErrorEnabled(true);txtinplt_newpass.setError("*value cannot be null");flag++;}
                                    if( cnfrmpass.equals("") || cnfrmpass.equals("404")) {txtinplt_cnfrmpass.setErrorEnabled(true);txtinplt_cnfrmpass.setError("*value cannot be null"); flag++;}
                                    if(flag==0){
                                        // Both entries are encrypted before they are compared.
                                        // newpass then holds the encrypted value that updatepass
                                        // posts and later stores in the session.
                                        newpass=cryptohndlr.encrypt(newpass);cnfrmpass=cryptohndlr.encrypt(cnfrmpass);
                                        if(cnfrmpass.equals(newpass)){
                                            // Starts the request only after every check passes. A
                                            // mismatch leaves the dialog open with an error on the
                                            // confirmation box.
                                            new updatepass().execute();
                                        }else{txtinplt_cnfrmpass.setErrorEnabled(true);txtinplt_cnfrmpass.setError("passwords didn't match");} }
                                } else{txtinplt_crntpass.setErrorEnabled(true);txtinplt_crntpass.setError("incorrect Password");}
                            }else{txtinplt_crntpass.setErrorEnabled(true);txtinplt_crntpass.setError("*value cannot be null");}
                        }else{connchk.isConnected_snackbar(getWindow().getDecorView().getRootView());}
                    }
                }); Button btn_close=(Button)dialogView.findViewById(R.id.btn_close); btn_close.setOnClickListener(new View.OnClickListener() {@Override public void onClick(View v) {
                    b.dismiss();
                }});
                // The dialog is created after all its views are wired, and it is kept in b so
                // updatepass can close it.
                b = dialogBuilder.create();
                b.show();
            }
            else{connchk.isConnected_snackbar(getWindow().getDecorView().getRootView());}
        }});



    }

    /**
     * Posts the profile list to the update endpoint in the background. bool_profupdated carries
     * the result from doInBackground to onPostExecute on the main thread.
     */
    public class updateprofile extends AsyncTask<String, String, String> {
        boolean  bool_profupdated=false;
        /**
         * Starts spinning the page loader before the request runs.
         */
        @Override protected void onPreExecute() {imgvw_loader.startAnimation(anim_rotate);imgvw_loader.setVisibility(View.VISIBLE);}

        @Override protected String doInBackground(String... args) {
            // Appends the database name to the shared list. This runs after cv_final was built, so
            // cv_final lacks it while lst_final, and later the session, include it.
            lst_final.add(new BasicNameValuePair(getResources().getString(R.string.TAG_DBNAME),_dbname));
            try{
                Log.e(TAG, "doInBackground: posting list item count::"+lst_final.size() );
                // The request helper returns a JSON object. A null response, a missing success key
                // or any other exception is caught and counts as not updated.
                JSONObject json = jhndlr.makeHttpRequest(getResources().getString(R.string.url_upd_userprofile), "POST", lst_final);
                Log.e(TAG, "doInBackground: response::"+json.toString() );

                int success = json.getInt(getResources().getString(R.string.TAG_SUCCESS));
                // Only a success value of 1 counts as updated; any other value is a failure.
                if (success == 1) {bool_profupdated=true;}else{bool_profupdated=false;}

            }catch (Exception e){Log.e(TAG, "doInBackground: updprofile error::"+ e.toString()); bool_profupdated=false;}
            // The String result is unused; the outcome travels through the field instead.
            return null;
        }

        /**
         * Hides the loader, then either applies the saved values or shows an error snackbar and
         * leaves edit mode as it was.
         */
        @Override protected void onPostExecute(String fileUrl) {
            imgvw_loader.setVisibility(View.GONE);imgvw_loader.clearAnimation();
            if (bool_profupdated) {

                Snackbar.make(findViewById(R.id.activity_profile), "Profile Updated Successfully", Snackbar.LENGTH_SHORT).show();
                //==================================update views and session
                String fname = cv_final.getAsString(getResources().getString(R.string.TAG_SI_APPUSERS_FIRSTNAME)) ;
                // Display values are read from cv_final, which holds the posted values, rather
                // than from the form.
                String lname = cv_final.getAsString(getResources().getString(R.string.TAG_SI_APPUSERS_LASTNAME)) ;
                String gender = cv_final.getAsString(getResources().getString(R.string.TAG_SI_APPUSERS_GENDER)) ;
                String cntrycode = cv_final.getAsString(getResources().getString(R.string.TAG_SI_COUNTRIES_CODE)) ;
                String cntryname = cv_final.getAsString(getResources().getString(R.string.TAG_SI_COUNTRIES_NAME)) ;
                //============updating views
                imgbtn_edit.setVisibility(View.VISIBLE);imgbtn_tick.setVisibility(View.GONE);imgbtn_cross.setVisibility(View.GONE);
                edtxt_fname.setEnabled(false);edtxt_lname.setEnabled(false);edtxt_cnic.setEnabled(false);edtxt_nation.setEnabled(false);
                edtxt_city.setEnabled(false);edtxt_addr.setEnabled(false);edtxt_phone.setEnabled(false);edtxt_mobile.setEnabled(false);
                edtxt_gender.setVisibility(View.VISIBLE);radgrp_1.setVisibility(View.GONE);
                edtxt_country.setVisibility(View.VISIBLE);spnnr_country.setVisibility(View.GONE);
                edtxt_dob.setVisibility(View.VISIBLE);btn_dob.setVisibility(View.GONE);
                //================
                dbhndlr =new DbHandler(_context);
                // Rebuilds the spinner and selects the country id that was just posted.
                ArrayList<ContentValues> arrlst_countries=dbhndlr.select(getResources().getString(R.string.TAG_SI_COUNTRIES));
                List<String> lst_names = new ArrayList<>(); int pstn_cntry=0;
                for(int i=0;i<arrlst_countries.size();i++){lst_names.add(arrlst_countries.get(i).getAsString(getResources().getString(R.string.TAG_SI_COUNTRIES_NAME)));
                    if (arrlst_countries.get(i).getAsString(getResources().getString(R.string.TAG_SI_COUNTRIES_ID)).equals(cv_final.getAsString(getResources().getString(R.string.TAG_SI_COUNTRIES_ID)))) {pstn_cntry=i;}}
                ArrayAdapter<String> adp_names=new ArrayAdapter<String>(_context,R.layout.row_spnnritem,R.id.txtvw_spnnritem,lst_names); spnnr_country.setAdapter(adp_names);spnnr_country.setSelection(pstn_cntry);
                //================
                txtvw_name.setText(fname+" "+lname); edtxt_fname.setText(fname); edtxt_lname.setText(lname);edtxt_gender.setText(gender); edtxt_country.setText('('+cntrycode+") "+cntryname);
                //=============updating session
                for(int i=0;i<lst_final.size();i++){edtr_sess.putString(lst_final.get(i).getName(),lst_final.get(i).getValue());}edtr_sess.commit();
                //=============updating variables
                _id = spref_sess.getString(getResources().getString(R.string.TAG_SI_APPUSERS_USERID), "404");
                // The identity and account fields are re-read from the session that was just
                // committed, so they match what was written.
                _adminid = spref_sess.getString(getResources().getString(R.string.TAG_SI_APPUSERS_ADMINID), "404");
                _gender = spref_sess.getString(getResources().getString(R.string.TAG_SI_APPUSERS_GENDER), "404");
                _userpic = spref_sess.getString(getResources().getString(R.string.TAG_SI_APPUSERS_USERPIC), "404");
                _fname = spref_sess.getString(getResources().getString(R.string.TAG_SI_APPUSERS_FIRSTNAME), "404");
                _lname = spref_sess.getString(getResources().getString(R.string.TAG_SI_APPUSERS_LASTNAME), "404");
                _pass = spref_sess.getString(getResources().getString(R.string.TAG_SI_APPUSERS_PASSWORD), "404");
                _active = spref_sess.getString(getResources().getString(R.string.TAG_SI_APPUSERS_ACTIVE), "404");
                _belongto = spref_sess.getString(getResources().getString(R.string.TAG_SI_APPUSERS_BELONGTO), "404");
                _countryname = spref_sess.getString(getResources().getString(R.string.TAG_SI_COUNTRIES_NAME), "404");
                _countrycode = spref_sess.getString(getResources().getString(R.string.TAG_SI_COUNTRIES_CODE), "404");
                // The remaining fields are taken straight from cv_final. These become the values
                // the change check compares against on the next tick.
                _dob = cv_final.getAsString(getResources().getString(R.string.TAG_DOB));
                _cnic = cv_final.getAsString(getResources().getString(R.string.TAG_SI_EMPS_CNIC));
                _nation = cv_final.getAsString(getResources().getString(R.string.TAG_NATIONAL));
                _countryid = cv_final.getAsString(getResources().getString(R.string.TAG_SI_COUNTRIES_ID));
                _cityname = cv_final.getAsString(getResources().getString(R.string.TAG_SI_ADMINACCNTS_CITYNAME));
                _address = cv_final.getAsString(getResources().getString(R.string.TAG_ADDR));
                _phone = cv_final.getAsString(getResources().getString(R.string.TAG_PHONE));
                _mobile = cv_final.getAsString(getResources().getString(R.string.TAG_MOBILE));
                _email = cv_final.getAsString(getResources().getString(R.string.TAG_EMAIL));
                // Only the date box needs refreshing here, because the other text boxes already
                // show what was typed and posted.
                edtxt_dob.setText(_dob);
                // Clears the picked date, so a later tick without a new pick uses the now-saved
                // _dob.
                sdate="404";
            } else {Snackbar.make(findViewById(R.id.activity_profile), "Error in Updating Profile", Snackbar.LENGTH_SHORT).show();}
        }
    }

    /**
     * Posts the user id, the encrypted new password and the database name. On success it stores
     * the new password in the session and closes the dialog.
     */
    public class updatepass extends AsyncTask<String, String, String> {
        /**
         * Stays false if the request throws, so a failed request counts as not updated.
         */
        Boolean  bool_updpass=false;
        /**
         * Uses the dialog's loader, imgvw_loader2, which was set when the dialog was built.
         */
        @Override protected void onPreExecute() {imgvw_loader2.startAnimation(anim_rotate);imgvw_loader2.setVisibility(View.VISIBLE);}

        @Override protected String doInBackground(String... args) {
            try{
                List<NameValuePair> lst_values = new ArrayList<>();
                lst_values.add(new BasicNameValuePair(getResources().getString(R.string.TAG_SI_APPUSERS_USERID), _id));
                lst_values.add(new BasicNameValuePair(getResources().getString(R.string.TAG_SI_APPUSERS_PASSWORD), newpass));
                lst_values.add(new BasicNameValuePair(getResources().getString(R.string.TAG_DBNAME), _dbname));

                Log.e(TAG, "doInBackground: posting list item count::"+lst_values.size() );
                JSONObject json = jhndlr.makeHttpRequest(getResources().getString(R.string.url_upd_userpass), "POST", lst_values);
                Log.e(TAG, "doInBackground: response::"+json.toString() );
                int success = json.getInt(getResources().getString(R.string.TAG_SUCCESS));
                // As with the profile update, only a success value of 1 counts.
                if (success == 1) {bool_updpass = true;} else{bool_updpass = false;}
            }catch (Exception e){Log.e(TAG, "doInBackground: chgnepass error::"+ e.toString()); }
            return null;
        }

        @Override protected void onPostExecute(String fileUrl) {
            // INVISIBLE keeps the loader's space in the dialog layout, whereas the page loader
            // uses GONE.
            imgvw_loader2.setVisibility(View.INVISIBLE);imgvw_loader2.clearAnimation();
            if (bool_updpass) {
                //=======updating session
                edtr_sess.putString(getResources().getString(R.string.TAG_SI_APPUSERS_PASSWORD), newpass); edtr_sess.commit();
                // Refreshes _pass from the session, so the next current-password check in the
                // dialog compares against the new value.
                _pass=spref_sess.getString(getResources().getString(R.string.TAG_SI_APPUSERS_PASSWORD), "404");
                // On failure the dialog stays open and a toast is shown, so the user can retry.
                b.dismiss();
            } else {Toast.makeText(_context,"Error in updating pass",Toast.LENGTH_SHORT).show();}
        }
    }

        /**
         * Copies every session entry into a name/value pair, using the value's toString. onCreate
         * uses it only to log how many items the session holds. An empty preference file gives an
         * empty list.
         */
        public ArrayList<NameValuePair> spref_to_arrlst(SharedPreferences sprf){
        //======output arraylist
        ArrayList<NameValuePair> arrlst = new ArrayList<>();

        for(Map.Entry<String,?> entry : sprf.getAll().entrySet()) {
        Log.d("map values",entry.getKey()); arrlst.add(new BasicNameValuePair(entry.getKey(),entry.getValue().toString())); }
        Log.e("SyncOnExit", "spref_to_arrlst: item count::"+arrlst.size() );

        return arrlst;
    }

    /**
     * Returns the cached original when the box still shows the "not found!" placeholder, otherwise
     * the box's text. For example, a phone box left at "not found!" with _phone "404" yields
     * "404", so the unchanged check still matches.
     */
    private String fieldval(EditText et, String orig){
        String s=et.getText().toString();
        return s.equals("not found!")?orig:s;
    }
}
