/*
 * Shows a form for entering a school branch's details and checks them when the create button is
 * pressed. onCreate reads the school id from the launching intent and the database name from
 * session preferences, binds the views, and attaches the country-selection and validation
 * listeners. It then starts getSchoolData, which fetches a country list with an HTTP GET in the
 * background. Back on the UI thread, that task sets the start and end date buttons to today and
 * the same day a year later, fills three spinners from string-array resources, and fills the
 * country spinner from the response. The country list, selected country and chosen dates are
 * fields shared by the listeners and the task.
 */
package pk.brivolia.aldermin.Activities;

import android.app.DatePickerDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import pk.brivolia.aldermin.R;
import pk.brivolia.aldermin.Utilities.DbHandler;
import pk.brivolia.aldermin.Utilities.JsonHandler;

/**
 * Form state lives in the fields below, and the anonymous listeners and the inner AsyncTask read
 * and write these fields directly.
 */
public class NewBranchActivity extends AppCompatActivity {

    //------------------------------------------------
    //------------------------------------------------

    Context _context = this;            //current context variable
    /**
     * Both start as "404"; _dbname keeps it when the preference key is absent, while _schoolid is
     * replaced by getStringExtra, which returns null when the intent has no such extra.
     */
    String _dbname="404",_schoolid="404";

    /**
     * Log tag taken from the runtime class name, so it reads "NewBranchActivity" for this class.
     */
    String TAG=this.getClass().getSimpleName();

    //------------------------------------------------

    SharedPreferences spref_sess;                   //shared pref object for retrieval of current logged in user
    SharedPreferences.Editor edtr_sess;

    DbHandler dbhndlr;                              //database handler

    //------------------------------------------------

    EditText edtxt_schlname,edtxt_schladdr,
            edtxt_phone1,edtxt_phone2,edtxt_mobile,edtxt_email,
            edtxt_bankname,edtxt_bankbranch,edtxt_bankac,edtxt_city;
    Spinner spnnr_country,spnnr_insttype,spnnr_stdattndtype,spnnr_startday;
    ArrayList<ContentValues> arrls_cv_final;
    Button btn_sdate,btn_edate,btn_create,btn_save;
    ImageView imgvw_loader,imgvw_loader2,imgvw_logo;
    ImageButton imgbtn_editlogo;


    //------------------------------------------------

    ArrayList<ContentValues> arrlst_cv_countries;
    ArrayList<ContentValues> arrlst_schooldet;

    /**
     * Set to the first country once the list loads and updated on each spinner selection; the id
     * becomes "404" when a selection arrives with an empty list.
     */
    String slctdcntryid="",slctdcntryname="";

    /**
     * Start date (dd, mm, yy) and end date (dd2, mm2, yy2) chosen on the two date buttons; months
     * are kept 1-based and the values are first set in onPostExecute.
     */
    int dd=0,mm=0,yy=0,dd2=0,mm2=0,yy2=0;


    //------------------------------------------------
    //------------------------------------------------


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_branch);

        //------------------------

        Toolbar toolbar= (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        //------------------------

        spref_sess=getApplicationContext().getSharedPreferences(getResources().getString(R.string.spref_sess),MODE_PRIVATE);//initializing shared pref
        edtr_sess=spref_sess.edit();                    //initializing editor to make changes to shared pref

        //------------------------

        try{
            // Any exception here is only logged, so whatever defaults were not yet overwritten
            // stay in place.
            _schoolid =getIntent().getStringExtra(getResources().getString(R.string.TAG_SI_SCHOOLS_ID));        //fetching the selected schoolid from calling activity
            Log.e("PoliciesAct", "onCreate: schoolid::"+_schoolid);
            _dbname=spref_sess.getString(getResources().getString(R.string.TAG_DBNAME), "404");                 //get current database name from shared pref
        }
        catch(Exception ex){
            Log.e("PoliciesAct", "onCreate: intentfetch error::"+ex.toString());
        }

        //------------------------

        edtxt_schlname=findViewById(R.id.edtxt_schlname);
        edtxt_schladdr=findViewById(R.id.edtxt_schladdr);
        edtxt_phone1=findViewById(R.id.edtxt_phone1);
        edtxt_phone2=findViewById(R.id.edtxt_phone2);
        edtxt_mobile=findViewById(R.id.edtxt_mobile);
        edtxt_email=findViewById(R.id.edtxt_email);
        edtxt_bankname=findViewById(R.id.edtxt_bankname);
        edtxt_bankbranch=findViewById(R.id.edtxt_bankbranch);
        edtxt_bankac=findViewById(R.id.edtxt_bankaccntnum);
        edtxt_city=findViewById(R.id.edtxt_city);
        spnnr_country=findViewById(R.id.spnnr_country);
        spnnr_insttype=findViewById(R.id.spnnr_insttype);
        spnnr_stdattndtype=findViewById(R.id.spnnr_attndtype);
        spnnr_startday=findViewById(R.id.spnnr_startday);
        btn_sdate=findViewById(R.id.btn_sdate);
        btn_edate=findViewById(R.id.btn_edate);
        btn_create=findViewById(R.id.btn_create);
        imgvw_loader=findViewById(R.id.imgvw_loader);
        imgvw_loader2=findViewById(R.id.imgvw_loader2);

        //------------------------

        // when a country is selected from spinner, the thjis listener retrns its position which is used
        // in arrlst_cv_countries to fetch ID of selected country
        spnnr_country.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Position i indexes arrlst_cv_countries directly, because the spinner adapter is
                // built from that list in the same order.
                if(arrlst_cv_countries.size() > 0){                                     //only if there are any records in countries
                    slctdcntryid=arrlst_cv_countries.get(i)
                            .getAsString(getResources().getString(R.string.TAG_SI_COUNTRIES_ID));
                    slctdcntryname=arrlst_cv_countries.get(i)
                            .getAsString(getResources().getString(R.string.TAG_SI_COUNTRIES_NAME));
                }
                else{
                    slctdcntryid="404";
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        //------------------------

        // button for validating the entered school details
        btn_create.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                String str_schoolname=edtxt_schlname.getText().toString();
                String str_schooladdr=edtxt_schladdr.getText().toString();
                String str_phone1=edtxt_phone1.getText().toString();
                String str_phone2=edtxt_phone2.getText().toString();
                String str_phone3=edtxt_mobile.getText().toString();
                String str_email=edtxt_email.getText().toString();
                String str_city=edtxt_city.getText().toString();
                String str_bname=edtxt_bankname.getText().toString();
                String str_bbranch=edtxt_bankbranch.getText().toString();
                String str_baccntnum=edtxt_bankac.getText().toString();

                //-----------------------------

                int iserror=0;
                // Name is required and needs at least 5 characters; for example, "Abc" has length
                // 3, gets err_minval5, and raises iserror to 1.
                if(str_schoolname.equals("")){
                    edtxt_schlname.setError(getResources().getString(R.string.err_empty));
                    iserror++;
                }
                else if(str_schoolname.length()<5){
                    edtxt_schlname.setError(getResources().getString(R.string.err_minval5));
                    iserror++;
                }
                //-------
                if(str_schooladdr.equals("")){
                    edtxt_schladdr.setError(getResources().getString(R.string.err_empty));
                    iserror++;
                }
                else if(str_schooladdr.length()<10){
                    edtxt_schladdr.setError(getResources().getString(R.string.err_tooshort));
                    iserror++;
                }
                //-------
                if(!str_phone1.equals("")){
                    if(!android.util.Patterns.PHONE.matcher(str_phone1).matches()){
                        iserror++;
                        edtxt_phone1.setError(getResources().getString(R.string.err_incorrectval));
                    }
                }
                //-------
                if(!str_phone2.equals("")){
                    if(!android.util.Patterns.PHONE.matcher(str_phone2).matches()){
                        iserror++;
                        edtxt_phone2.setError(getResources().getString(R.string.err_incorrectval));
                    }
                }
                //-------
                if(!str_phone3.equals("")){
                    if(!android.util.Patterns.PHONE.matcher(str_phone3).matches()){
                        iserror++;
                        edtxt_mobile.setError(getResources().getString(R.string.err_incorrectval));
                    }
                }
                //-------
                if(!str_email.equals("")){
                    if(!Patterns.EMAIL_ADDRESS.matcher(str_email).matches()){
                        iserror++;
                        edtxt_email.setError(getResources().getString(R.string.err_incorrectval));
                    }
                }
                //-------
                if(str_city.equals("")){
                    edtxt_city.setError(getResources().getString(R.string.err_empty));
                    iserror++;
                }
                else if(str_city.length()<3){
                    edtxt_city.setError(getResources().getString(R.string.err_tooshort));
                    iserror++;
                }
                //-------

                // if no validation error is encountered
                if(iserror==0){
                    Toast.makeText(_context, "okok", Toast.LENGTH_SHORT).show();
                }


                // Any exception while printing the list is logged so the click handler does not
                // crash.
                try{
                    Log.e(TAG, "onClick: arrlst_final::"+arrls_cv_final.toString());
                }
                catch (Exception ex){
                    Log.e(TAG, "onClick: arrlst empty::"+ex.toString());
                }
            }
        });

        //------------------------

        new getSchoolData().execute();
    }



    /**
     * Loads the country list in doInBackground and then sets up the dates and spinners in
     * onPostExecute; bool_cntry carries the fetch outcome from the background thread to
     * onPostExecute.
     */
    public class getSchoolData extends AsyncTask<String, String, String> {

        Boolean bool_cntry=false;

        @Override
        protected void onPreExecute() {
            // Spins the loader image for as long as the request runs.
            imgvw_loader.startAnimation(new AnimationUtils().loadAnimation(_context, R.anim.rotate));
            imgvw_loader.setVisibility(View.VISIBLE);
        }
        @Override
        protected String doInBackground(String... strings){

            // Recreated on each run, so a repeated fetch does not append to an earlier list.
            arrlst_cv_countries=new ArrayList<>();

            try{
                //----------------COUNTRIES--------------------
                ArrayList params=new ArrayList<>();
                Log.e(TAG, "doInBackground: cntry posting llist::"+params.toString());
                JsonHandler jsonhndlr=new JsonHandler();
                JSONObject jsonres=jsonhndlr.makeHttpRequest(
                        getResources().getString(R.string.url_slct_countries),"GET",params);
                // If no response object comes back, this call throws, and the catch below marks
                // the fetch as failed.
                Log.e(TAG, "doInBackground: cntry json response::"+jsonres.toString());

                // Only a success value of 1 counts; any other value leaves the list empty with
                // bool_cntry false, and a missing key throws into the catch.
                int succ_cntryret=jsonres.getInt(getResources().getString(R.string.TAG_SUCCESS));
                if(succ_cntryret==1){
                    JSONArray jarr_countryset=jsonres.getJSONArray(getResources().getString(R.string.TAG_SI_COUNTRIES));

                    // Each array element is copied into a ContentValues with id, code and name; a
                    // missing key throws partway, so entries already added stay in the list while
                    // bool_cntry ends false.
                    for(int i=0;i<jarr_countryset.length();i++){
                        JSONObject jobj_individual=jarr_countryset.getJSONObject(i);

                        ContentValues cv_item=new ContentValues();

                        cv_item.put(getResources().getString(R.string.TAG_SI_COUNTRIES_ID),
                                jobj_individual.getString(getResources().getString(R.string.TAG_SI_COUNTRIES_ID)));
                        cv_item.put(getResources().getString(R.string.TAG_SI_COUNTRIES_CODE),
                                jobj_individual.getString(getResources().getString(R.string.TAG_SI_COUNTRIES_CODE)));
                        cv_item.put(getResources().getString(R.string.TAG_SI_COUNTRIES_NAME),
                                jobj_individual.getString(getResources().getString(R.string.TAG_SI_COUNTRIES_NAME)));

                        arrlst_cv_countries.add(cv_item);
                    }
                    bool_cntry=true;
                }
                else{
                    bool_cntry=false;
                }
            }
            catch(Exception ex){
                Log.e(TAG, "doInBackground: error in fetching countries::"+ex.toString());
                bool_cntry=false;
            }
            // The result is not used; onPostExecute reads fields instead.
            return null;
        }

        @Override
        protected void onPostExecute(String f_url) {
            // The loader is stopped and hidden before the try block, so it disappears even if the
            // setup below fails.
            imgvw_loader.clearAnimation();
            imgvw_loader.setVisibility(View.GONE);

            //------------------------------

            try{

                // months are kept 1-based (January = 1)
                Calendar calendar=Calendar.getInstance();
                dd=calendar.get(Calendar.DAY_OF_MONTH);
                mm=calendar.get(Calendar.MONTH)+1;
                yy=calendar.get(Calendar.YEAR);

                dd2=calendar.get(Calendar.DAY_OF_MONTH);
                mm2=calendar.get(Calendar.MONTH)+1;
                yy2=calendar.get(Calendar.YEAR)+1;

                //------------

                btn_sdate.setText(dd+" "+getResources().getStringArray(R.array.arr_months)[mm-1]+", "+yy);

                btn_sdate.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        DatePickerDialog dp = new DatePickerDialog(_context, new DatePickerDialog.OnDateSetListener() {
                            public void onDateSet(DatePicker datePicker, int i, int j, int k) {
                                // The picker passes month j 0-based, so the label uses j directly
                                // and mm stores j+1; the dialog is opened with mm-1 to convert
                                // back.
                                btn_sdate.setText(k+" "+getResources().getStringArray(R.array.arr_months)[j]+", "+i);

                                yy=i;
                                mm=j+1;
                                dd=k;
                            }
                        }, yy, mm-1, dd);
                        dp.show();
                    }
                });

                //------------

                btn_edate.setText(dd2+" "+getResources().getStringArray(R.array.arr_months)[mm2-1]+", "+yy2);

                btn_edate.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        DatePickerDialog dp = new DatePickerDialog(_context, new DatePickerDialog.OnDateSetListener() {
                            public void onDateSet(DatePicker datePicker, int i, int j, int k) {
                                btn_edate.setText(k+" "+getResources().getStringArray(R.array.arr_months)[j]+", "+i);

                                yy2=i;
                                mm2=j+1;
                                dd2=k;
                            }
                        }, yy2, mm2-1, dd2);
                        dp.show();
                    }
                });

                //--------------------------------------------------------------------------

                String[] arr_insttypes=getResources().getStringArray(R.array.arr_insttypes);
                String[] arr_attndtypes=getResources().getStringArray(R.array.arr_stdattndtype);
                String[] arr_days=getResources().getStringArray(R.array.arr_days);

                ArrayAdapter<String> spnnt_adptr_inst=new ArrayAdapter<String>(_context,
                        android.R.layout.simple_spinner_item,arr_insttypes);
                spnnr_insttype.setAdapter(spnnt_adptr_inst);

                ArrayAdapter<String> spnnt_adptr_attndtype=new ArrayAdapter<String>(_context,
                        android.R.layout.simple_spinner_item,arr_attndtypes);
                spnnr_stdattndtype.setAdapter(spnnt_adptr_attndtype);

                ArrayAdapter<String> spnnt_adptr_stday=new ArrayAdapter<String>(_context,
                        android.R.layout.simple_spinner_item,arr_days);
                spnnr_startday.setAdapter(spnnt_adptr_stday);

                //--------------------------------------------------------------------------

                if(bool_cntry){
                    slctdcntryid="0";
                    slctdcntryname="0";

                    List<String> list_spnnr_cntry=new ArrayList<>();
                    for(int i=0;i<arrlst_cv_countries.size();i++){
                        list_spnnr_cntry.add(arrlst_cv_countries.get(i)
                                .getAsString(getResources().getString(R.string.TAG_SI_COUNTRIES_NAME)));
                    }

                    // Preselects the first country to match the spinner's initial position; if the
                    // list is empty, get(0) throws, the catch below logs it, and the country
                    // spinner gets no adapter, while the date buttons and other spinners are
                    // already set.
                    slctdcntryid=arrlst_cv_countries.get(0)
                            .getAsString(getResources().getString(R.string.TAG_SI_COUNTRIES_ID));
                    slctdcntryname=arrlst_cv_countries.get(0)
                            .getAsString(getResources().getString(R.string.TAG_SI_COUNTRIES_NAME));

                    ArrayAdapter<String> adptr_spnnr_state=new ArrayAdapter<String>
                            (_context, android.R.layout.simple_spinner_item,
                                    list_spnnr_cntry);
                    spnnr_country.setAdapter(adptr_spnnr_state);
                }
            }
            catch(Exception ex){
                // A failure here is only logged, and every step after the failing one is skipped.
                Log.e(TAG, "onPostExecute: det populating error::"+ex.toString());
            }
        }
    }
}
