/*
 * Shows one school's general settings in a form. On view creation it takes the school id and
 * session preferences from whichever of two host activities holds it, binds the widgets and starts
 * a background task. The task fetches a country list over HTTP and reads the school's row from the
 * local database into fragment fields. When it finishes, its UI-thread callback fills the text
 * fields, the finance-year date buttons and the disabled spinners. Date pickers write to shared
 * day, month and year fields, which the save button then logs.
 */
package pk.brivolia.aldermin.Fragments;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import pk.brivolia.aldermin.Activities.SchoolOrgTabActivity;
import pk.brivolia.aldermin.Activities.StdAcademicsTabActivity;
import pk.brivolia.aldermin.R;
import pk.brivolia.aldermin.Utilities.ConnectivityCheck;
import pk.brivolia.aldermin.Utilities.DbHandler;
import pk.brivolia.aldermin.Utilities.JsonHandler;

public class AdminGenSettFragment extends Fragment {
    /**
     * "404" is the fallback kept when the preference has no database name or reading it throws.
     */
    String _dbname="404";
    /**
     * Replaced in onCreateView by the host activity's id, then spliced into the database filter in
     * doInBackground.
     */
    String _schoolid="404";
    String TAG=getClass().getSimpleName();

    Activity act;
    Animation anim_rotate;
    DbHandler dbhndlr;
    SharedPreferences spref_sess;
    SharedPreferences.Editor edtr_sess;
    ConnectivityCheck connchk;

    EditText edtxt_schlname,edtxt_schladdr,edtxt_phone1,edtxt_phone2,edtxt_mobile,edtxt_email,
            edtxt_bankname,edtxt_bankbranch,edtxt_bankac,edtxt_city;
    Spinner spnnr_country,spnnr_insttype,spnnr_stdattndtype,spnnr_startday;
    Button btn_sdate,btn_edate,btn_save;
    ImageView imgvw_logo,imgvw_loader;
    ImageButton imgbtn_editlogo;

    /**
     * Written by doInBackground and read by onPostExecute only when the fetch flag is true.
     */
    ArrayList<ContentValues> arrlst_cv_countries;
    /**
     * Both are reset to "0" before matching and stay "0" if no fetched country id equals the
     * school's country id.
     */
    String slctdcntryid="",slctdcntryname="";
    ArrayList<ContentValues> arrlst_schooldet;
    /**
     * Finance year start (dd, mm, yy) and end (dd2, mm2, yy2), with mm and mm2 held as 1-based
     * months; they are converted to 0-based wherever a picker or the month array is used.
     */
    int dd=0,mm=0,yy=0,dd2=0,mm2=0,yy2=0;

    public AdminGenSettFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        act=getActivity();
        anim_rotate=AnimationUtils.loadAnimation(act,R.anim.rotate);
        dbhndlr=new DbHandler(act);
        // A failed cast to SchoolOrgTabActivity falls back to StdAcademicsTabActivity; if the host
        // is neither, the second cast throws out of onCreateView.
        try{
            SchoolOrgTabActivity act1=(SchoolOrgTabActivity)act;
            _schoolid=act1._schoolid;
        }catch(Exception ex){
            StdAcademicsTabActivity act1=(StdAcademicsTabActivity)act;
            _schoolid=act1._schoolid;
        }
        // Same two-host fallback, opening the session preferences privately through the
        // application context.
        try{
            SchoolOrgTabActivity act1=(SchoolOrgTabActivity)act;
            spref_sess=act1.getApplicationContext().getSharedPreferences(getResources().getString(R.string.spref_sess), Context.MODE_PRIVATE);
        }catch (Exception ex){
            StdAcademicsTabActivity act1=(StdAcademicsTabActivity)act;
            spref_sess=act1.getApplicationContext().getSharedPreferences(getResources().getString(R.string.spref_sess), Context.MODE_PRIVATE);
        }
        edtr_sess=spref_sess.edit();
        // getString throws if the stored value is not a string; the catch then leaves _dbname at
        // "404".
        try{
            _dbname=spref_sess.getString(getResources().getString(R.string.TAG_DBNAME),"404");
        }catch (Exception e){
            Log.e("SubjFrag", "onCreate: spref error::"+e.toString() );
        }
        View rootview=inflater.inflate(R.layout.fragment_admin_gen_sett, container, false);
        edtxt_schlname=(EditText)rootview.findViewById(R.id.edtxt_schlname);
        edtxt_schladdr=(EditText)rootview.findViewById(R.id.edtxt_schladdr);
        edtxt_phone1=(EditText)rootview.findViewById(R.id.edtxt_phone1);
        edtxt_phone2=(EditText)rootview.findViewById(R.id.edtxt_phone2);
        edtxt_mobile=(EditText)rootview.findViewById(R.id.edtxt_mobile);
        edtxt_email=(EditText)rootview.findViewById(R.id.edtxt_email);
        edtxt_bankname=(EditText)rootview.findViewById(R.id.edtxt_bankname);
        edtxt_bankbranch=(EditText)rootview.findViewById(R.id.edtxt_bankbranch);
        edtxt_bankac=(EditText)rootview.findViewById(R.id.edtxt_bankaccntnum);
        edtxt_city=(EditText)rootview.findViewById(R.id.edtxt_city);
        spnnr_country=(Spinner)rootview.findViewById(R.id.spnnr_country);
        spnnr_insttype=(Spinner)rootview.findViewById(R.id.spnnr_insttype);
        spnnr_stdattndtype=(Spinner)rootview.findViewById(R.id.spnnr_attndtype);
        spnnr_startday=(Spinner)rootview.findViewById(R.id.spnnr_startday);
        btn_sdate=(Button)rootview.findViewById(R.id.btn_sdate);
        btn_edate=(Button)rootview.findViewById(R.id.btn_edate);
        btn_save=(Button)rootview.findViewById(R.id.btn_savechanges);
        imgvw_logo=(ImageView)rootview.findViewById(R.id.imgvw_schllogo);
        imgvw_loader=(ImageView)rootview.findViewById(R.id.imgvw_loader);
        imgbtn_editlogo=(ImageButton)rootview.findViewById(R.id.imgbtn_edit);

        // The spinners are read-only here; their adapters and selections are only set in
        // onPostExecute.
        spnnr_country.setEnabled(false);
        spnnr_startday.setEnabled(false);
        spnnr_insttype.setEnabled(false);
        spnnr_stdattndtype.setEnabled(false);

        // Logs the start and end dates as year-month-day with 1-based months, reflecting any
        // changes made through the pickers.
        btn_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e(TAG, "onClick: sdate:: "+yy+"-"+mm+"-"+dd );
                Log.e(TAG, "onClick: edate:: "+yy2+"-"+mm2+"-"+dd2 );
            }
        });
        // Started after every widget is bound, because onPreExecute and onPostExecute touch these
        // views.
        new getSchoolData().execute();
        return rootview;
    }
    /**
     * Params and result are not used; the task passes its data back through fragment fields.
     */
    public class getSchoolData extends AsyncTask<String, String, String> {

        /**
         * True only when the response parsed and success equals 1; any exception or other value
         * leaves it false, so the country spinner gets no adapter.
         */
        Boolean bool_cntry=false;
        @Override
        protected void onPreExecute() {
            // The loader spins from here until onPostExecute clears it.
            imgvw_loader.startAnimation(anim_rotate); imgvw_loader.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... params) {
            // A fresh list on each run means a failed fetch leaves it empty rather than holding
            // stale countries.
            arrlst_cv_countries=new ArrayList<>();
            try{
                // The GET request is sent with an empty parameter list.
                List llist=new ArrayList<>();
                Log.e(TAG, "doInBackground: cntry posting llist::"+llist.toString() );
                JSONObject jsnobj=new JsonHandler().makeHttpRequest(getResources().getString(R.string.url_slct_countries),"GET",llist);
                Log.e(TAG, "doInBackground: cntry json response::"+jsnobj.toString() );
                // getInt throws if the key is missing; the catch below treats that the same as a
                // failed fetch.
                int success=jsnobj.getInt(getResources().getString(R.string.TAG_SUCCESS));
                if(success==1){
                    JSONArray jsnarr=jsnobj.getJSONArray(getResources().getString(R.string.TAG_SI_COUNTRIES));
                    for(int x=0; x<jsnarr.length(); x++){
                        JSONObject jsnobj1=jsnarr.getJSONObject(x);
                        // Each country is stored under the same resource keys used as the JSON
                        // field names, so onPostExecute reads it back with those keys.
                        ContentValues cv=new ContentValues();
                        cv.put(getResources().getString(R.string.TAG_SI_COUNTRIES_ID),jsnobj1.getString(getResources().getString(R.string.TAG_SI_COUNTRIES_ID)));
                        cv.put(getResources().getString(R.string.TAG_SI_COUNTRIES_CODE),jsnobj1.getString(getResources().getString(R.string.TAG_SI_COUNTRIES_CODE)));
                        cv.put(getResources().getString(R.string.TAG_SI_COUNTRIES_NAME),jsnobj1.getString(getResources().getString(R.string.TAG_SI_COUNTRIES_NAME)));
                        arrlst_cv_countries.add(cv);
                    }
                    bool_cntry=true;
                }else{bool_cntry=false; }
            }catch (Exception e){
                Log.e(TAG, "doInBackground: error in fetching countries::"+e.toString() );
                bool_cntry=false;
            }
            // Reset first so that a failed select leaves an empty list and onPostExecute skips all
            // population.
            arrlst_schooldet=new ArrayList<>();
            try{
                Log.e(TAG, "doInBackground: schoolid::"+_schoolid );
                // The filter is the id column name followed by the school id in single quotes; for
                // an id of 12 it ends in ='12'. Only the first returned row is used later.
                arrlst_schooldet=dbhndlr.select(act.getResources().getString(R.string.TAG_SI_SCHOOLS),
                        act.getResources().getString(R.string.TAG_SI_SCHOOLS_ID)+"='"+_schoolid+"'");
                Log.e(TAG, "doInBackground: school details::"+arrlst_schooldet.toString() );
            }catch (Exception e){
                Log.e(TAG, "doInBackground: scholl detail fetch error::"+e.toString() );
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            // The loader stops whatever the outcome of the background work.
            imgvw_loader.clearAnimation(); imgvw_loader.setVisibility(View.GONE);
            // One catch covers every step, so a null column or malformed date stops the remaining
            // widgets from being filled.
            try {
                //populating school details
                if(arrlst_schooldet.size()>0){
                    ContentValues cv=arrlst_schooldet.get(0);
                    String schoolname=cv.getAsString(getResources().getString(R.string.TAG_SI_SCHOOLS_NAME));
                    String schooladdr=cv.getAsString(getResources().getString(R.string.TAG_SI_SCHOOLS_ADDRESS));
                    String phone1=cv.getAsString(getResources().getString(R.string.TAG_SI_SCHOOLS_PHONE1));
                    String phone2=cv.getAsString(getResources().getString(R.string.TAG_SI_SCHOOLS_PHONE2));
                    String mobile=cv.getAsString(getResources().getString(R.string.TAG_SI_SCHOOLS_MOBILE));
                    String email=cv.getAsString(getResources().getString(R.string.TAG_SI_SCHOOLS_EMAIL));
                    String cntryid=cv.getAsString(getResources().getString(R.string.TAG_SI_SCHOOLS_COUNTRYID));
                    String cityname=cv.getAsString(getResources().getString(R.string.TAG_SI_SCHOOLS_CITYNAME));
                    String insttype=cv.getAsString(getResources().getString(R.string.TAG_SI_SCHOOLS_INSTTYPE));
                    String stdattbdtype=cv.getAsString(getResources().getString(R.string.TAG_SI_SCHOOLS_STDATTENDTYPE));
                    String startday=cv.getAsString(getResources().getString(R.string.TAG_SI_SCHOOLS_STARTDAY));
                    String fin_ystart=cv.getAsString(getResources().getString(R.string.TAG_SI_SCHOOLS_FINANCEYEARSTART));
                    String fin_yend=cv.getAsString(getResources().getString(R.string.TAG_SI_SCHOOLS_FINANCEYEAREND));
                    String bank_name=cv.getAsString(getResources().getString(R.string.TAG_SI_SCHOOLS_BANKNAME));
                    String bank_branch=cv.getAsString(getResources().getString(R.string.TAG_SI_SCHOOLS_BANKBRANCH));
                    String bank_ac=cv.getAsString(getResources().getString(R.string.TAG_SI_SCHOOLS_BANKACCNT));
                    String logo=cv.getAsString(getResources().getString(R.string.TAG_SI_SCHOOLS_LOGO));
                    edtxt_schlname.setText(schoolname);
                    edtxt_schladdr.setText(schooladdr);
                    edtxt_phone1.setText(phone1);
                    edtxt_phone2.setText(phone2);
                    edtxt_mobile.setText(mobile);
                    edtxt_email.setText(email);
                    edtxt_bankname.setText(bank_name);
                    edtxt_bankbranch.setText(bank_branch);
                    edtxt_bankac.setText(bank_ac);
                    edtxt_city.setText(cityname);
                    // The stored dates must split on hyphens into year, month and day at indexes
                    // 0, 1 and 2; fewer parts throw an index error, and non-numeric parts throw in
                    // Integer.valueOf.
                    String[] fin_ystart_arr=fin_ystart.split("\\-");
                    String[] fin_yend_arr=fin_yend.split("\\-");
                    dd=Integer.valueOf(fin_ystart_arr[2]);
                    mm=Integer.valueOf(fin_ystart_arr[1]);
                    yy=Integer.valueOf(fin_ystart_arr[0]);
                    dd2=Integer.valueOf(fin_yend_arr[2]);
                    mm2=Integer.valueOf(fin_yend_arr[1]);
                    yy2=Integer.valueOf(fin_yend_arr[0]);
                    // The month array is 0-indexed, so month 7 uses index 6; a stored month of 0
                    // gives index -1 and throws. The label reads day, month name, comma, year.
                    btn_sdate.setText(dd+" "+getResources().getStringArray(R.array.arr_months)[mm-1]+", "+yy);
                    btn_sdate.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // DatePickerDialog takes and returns a 0-based month, so the stored
                            // month is reduced by one here and increased by one again when saved.
                            // The returned month indexes the month array directly.
                            DatePickerDialog dpd=new DatePickerDialog(act, new DatePickerDialog.OnDateSetListener() {
                                @Override
                                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                                    btn_sdate.setText(dayOfMonth+" "+getResources().getStringArray(R.array.arr_months)[monthOfYear]+", "+year);
                                    yy=year; mm=monthOfYear+1; dd=dayOfMonth;
                                }
                            },yy,mm-1,dd);
                            dpd.show();
                        }
                    });
                    // The end date follows the same conversion and picker handling as the start
                    // date.
                    btn_edate.setText(dd2+" "+getResources().getStringArray(R.array.arr_months)[mm2-1]+", "+yy2);
                    btn_edate.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            DatePickerDialog dpd=new DatePickerDialog(act, new DatePickerDialog.OnDateSetListener() {
                                @Override
                                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                                    btn_edate.setText(dayOfMonth+" "+getResources().getStringArray(R.array.arr_months)[monthOfYear]+", "+year);
                                    yy2=year; mm2=monthOfYear+1; dd2=dayOfMonth;
                                }
                            },yy2,mm2-1,dd2);
                            dpd.show();
                        }
                    });
                    // The three option arrays come from resources; each stored value is matched by
                    // text against its entries.
                    String[] arr_insttype=getResources().getStringArray(R.array.arr_insttypes);
                    String[] arr_stdattndtype=getResources().getStringArray(R.array.arr_stdattndtype);
                    String[] arr_startday=getResources().getStringArray(R.array.arr_days);
                    //1. filling and selecting insttype
                    ArrayAdapter adptr_insttype=new ArrayAdapter(act, android.R.layout.simple_spinner_item,arr_insttype);
                    spnnr_insttype.setAdapter(adptr_insttype);
                    // The first case-insensitive match is selected; with no match the spinner
                    // keeps position 0. A null stored value throws inside equalsIgnoreCase, which
                    // skips the later spinners and the country list.
                    for (int x=0;x<arr_insttype.length;x++){
                        Log.e(TAG, "onPostExecute: insttype::"+insttype+"|"+arr_insttype[x] );
                        if(insttype.equalsIgnoreCase(arr_insttype[x])){spnnr_insttype.setSelection(x);break;}
                    }
                    //2. filling and selecting stdattndtype
                    ArrayAdapter adptr_stdattndtype=new ArrayAdapter(act, android.R.layout.simple_spinner_item,arr_stdattndtype);
                    spnnr_stdattndtype.setAdapter(adptr_stdattndtype);
                    // Attendance type is matched the same way, and a null value here also skips
                    // everything after it.
                    for (int x=0;x<arr_stdattndtype.length;x++){
                        Log.e(TAG, "onPostExecute: stdattbdtype::"+stdattbdtype+"|"+arr_stdattndtype[x] );
                        if(stdattbdtype.equalsIgnoreCase(arr_stdattndtype[x])){spnnr_stdattndtype.setSelection(x);break;}
                    }
                    //3. filling and selecting startday
                    ArrayAdapter adptr_startday=new ArrayAdapter(act, android.R.layout.simple_spinner_item,arr_startday);
                    spnnr_startday.setAdapter(adptr_startday);
                    // The start day is matched the same way against the days array.
                    for (int x=0;x<arr_startday.length;x++){
                        Log.e(TAG, "onPostExecute: startday::"+startday+"|"+arr_startday[x] );
                        if(startday.equalsIgnoreCase(arr_startday[x])){spnnr_startday.setSelection(x);break;}
                    }
                    // Countries are shown only when the fetch succeeded; otherwise the country
                    // spinner stays without an adapter.
                    if(bool_cntry){
                        List<String> lst_cntries=new ArrayList<>();
                        slctdcntryid="0";slctdcntryname="0";
                        // Stays 0 when no id matches, so the first country is selected by default.
                        int countrid=0;
                        for(int x=0; x<arrlst_cv_countries.size(); x++){
                            String cntryname=arrlst_cv_countries.get(x).getAsString(getResources().getString(R.string.TAG_SI_COUNTRIES_NAME));
                            String cid=arrlst_cv_countries.get(x).getAsString(getResources().getString(R.string.TAG_SI_COUNTRIES_ID));
                            lst_cntries.add(cntryname);
                            // Ids are compared as strings, and since the loop never breaks, the
                            // last matching entry wins if ids repeat.
                            if(cid.equals(cntryid)){slctdcntryid=cid;slctdcntryname=cntryname; countrid=x;}
                        }
                        ArrayAdapter aadptr=new ArrayAdapter<>(act, android.R.layout.simple_spinner_item, lst_cntries);
                        spnnr_country.setAdapter(aadptr);
                        // The index is valid because lst_cntries is built in the same order as
                        // arrlst_cv_countries.
                        spnnr_country.setSelection(countrid);
                    }

                }
            }catch (Exception e){
                Log.e(TAG, "onPostExecute: det populating error::"+e.toString() );
            }
        }
    }
}
