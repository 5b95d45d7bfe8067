/*
 * Builds a screen where the user picks a batch, then a student of that batch, and a date. onCreate
 * reads the school id from the launching intent and the database name and user id from session
 * preferences, attaches the listeners, and then starts getBatches. getBatches posts those values
 * to a server and fills the batch spinner. Each batch selection starts a getstds task, which posts
 * the chosen batch and class ids and fills the student spinner; the student listener then records
 * the chosen student id. The date button only stores the picked day in yy, mm, dd and as a padded
 * year-month-day string in sdate.
 */
package pk.brivolia.aldermin.Activities;

import android.app.DatePickerDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

import pk.brivolia.aldermin.R;
import pk.brivolia.aldermin.Utilities.ConnectivityCheck;
import pk.brivolia.aldermin.Utilities.JsonHandler;

public class ViewDiaryActivity extends AppCompatActivity {
    Context context=this;
    ConnectivityCheck connchk;
    JsonHandler jhndlr;

    /**
     * Every id and the query date start as "404", which the listeners and tasks treat as "no
     * value"; getBatches sends its request only when _dbname is not "404".
     */
    String _schoolid="404",_id="404",TAG="ViewDiaryAct",sdate="404";

    Animation anim_rotate;
    Spinner spnnr_batch,spnnr_std;
    Button btn_sdate;
    ImageView imgvw_loader;
    TextView txtvw_error;
    LinearLayout lnlt_container;

    /**
     * arrlst_batches and arrlst_stds are indexed by spinner position, so each spinner's labels
     * must be built in the same order as its list.
     */
    ArrayList<ContentValues> arrlst_batches,arrlst_stds,arrlst_diary;

    SharedPreferences spref_sess;
    SharedPreferences.Editor edtr_sess;

    /**
     * The spinner listeners and the tasks' onPostExecute methods write these selections; getstds
     * sends slctdbatchdid and slctdclassid as its request parameters.
     */
    String _dbname="404",slctdbatchdid="404",slctdclassid="404",slctdstdid="404";

    /**
     * mm and mm2 are zero-based months, as Calendar.MONTH and DatePickerDialog both use.
     */
    int mm=0,yy=0,dd=0,mm2=0,yy2=0,dd2=0;


    /**
     * The constructor runs before onCreate, so the JSON handler exists before either task can
     * start.
     */
    public ViewDiaryActivity() {
        jhndlr = new JsonHandler();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_diary);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
//setting home button of toolbar
        toolbar.setNavigationIcon(R.drawable.ic_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        try {
            // If reading the extra throws, the school id falls back to "404".
            _schoolid=getIntent().getStringExtra(getResources().getString(R.string.TAG_SI_SCHOOLS_ID));
        }catch (Exception e){

            Log.e(TAG, "onCreate: intent fetch error::"+e.toString());
            _schoolid="404";
        }

        // Mode 0 is private mode. A missing stored database name leaves _dbname at "404", and
        // getBatches then sends no request.
        spref_sess=getApplicationContext().getSharedPreferences(getResources().getString(R.string.spref_sess), 0);
        edtr_sess=spref_sess.edit();
        _dbname=spref_sess.getString(getResources().getString(R.string.TAG_DBNAME),"404");
        _id=spref_sess.getString(getResources().getString(R.string.TAG_SI_APPUSERS_SYSID),"404");


        //<editor-fold desc="setting date according to current date...dd,mm,yy">
        Calendar cal=Calendar.getInstance();
        // yy, mm and dd start at today and become the dialog's opening date; the dialog overwrites
        // them with each pick.
        dd = cal.get(Calendar.DAY_OF_MONTH);
        mm = cal.get(Calendar.MONTH);
        yy = cal.get(Calendar.YEAR);
        dd2 = cal.get(Calendar.DAY_OF_MONTH);
        mm2 = cal.get(Calendar.MONTH);
        yy2 = cal.get(Calendar.YEAR);
        //</editor-fold>

        connchk = new ConnectivityCheck(ViewDiaryActivity.this);
        anim_rotate= AnimationUtils.loadAnimation(context, R.anim.rotate);


        btn_sdate=(Button) findViewById(R.id.btn_sdate);
        imgvw_loader=(ImageView) findViewById(R.id.imgvw_loader);
        spnnr_batch=(Spinner) findViewById(R.id.spnnr_batch);
        spnnr_std=(Spinner) findViewById(R.id.spnnr_std);
        txtvw_error=(TextView) findViewById(R.id.txtvw_error);
        lnlt_container=(LinearLayout) findViewById(R.id.lnlt_container);

        //to check connectivity
        connchk.isConnected_snackbar(getWindow().getDecorView().getRootView());

        // The listener is attached before getBatches starts. Setting the batch adapter later makes
        // the spinner report its initial selection here, and that report starts the first student
        // fetch.
        spnnr_batch.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // the batch list stays unset when no database name is stored
                if(arrlst_batches!=null && arrlst_batches.size()>0){
                    // position indexes arrlst_batches directly because the spinner labels were
                    // built from this list in its own order.
                    slctdbatchdid=arrlst_batches.get(position).getAsString(getResources().getString(R.string.TAG_SI_BATCHES_ID));
                    slctdclassid=arrlst_batches.get(position).getAsString(getResources().getString(R.string.TAG_SI_BATCHES_CLASSID));
                }else {
                    // This covers the "No Batch Found" placeholder. A getstds task still starts
                    // below, and it posts "404" for both ids.
                    slctdbatchdid="404";
                    slctdclassid="404";
                }
                // Each selection starts a new task. Each task builds its own list and hands it
                // to arrlst_stds on the UI thread when it finishes.
                new getstds().execute();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        spnnr_std.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // getstds assigns arrlst_stds before it sets this spinner's adapter, so the list
                // size matches the adapter. With the "No Student Found" placeholder the list is
                // empty and the id goes back to "404".
                if(arrlst_stds.size()>0){
                    slctdstdid=arrlst_stds.get(position).getAsString(getResources().getString(R.string.TAG_SI_STUDENTS_ID));
                }else {
                    slctdstdid="404";
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        btn_sdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The dialog opens on yy/mm/dd, which hold today at first and the last picked day
                // after a pick.
                DatePickerDialog dialog=new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        yy=year;
                        mm=monthOfYear;
                        dd=dayOfMonth;

                        // arr_months is indexed by the zero-based month the picker reports, so it
                        // needs entries for indices 0 through 11.
                        btn_sdate.setText(dayOfMonth+" "+getResources().getStringArray(R.array.arr_months)[monthOfYear]+", "+year);
                        //setting the query date and parsing the query date string
                        if((mm+1)<10){

                            sdate=year+"-0"+(monthOfYear+1)+"-";
                        }else {

                            sdate=year+"-"+(monthOfYear+1)+"-";
                        }
                        if(dd<10){

                            sdate+="0"+dayOfMonth;
                        }else {
                            sdate+=dayOfMonth;
                        }
                    }
                },yy,mm,dd);

                // The dismiss listener does nothing, so closing the dialog without picking keeps
                // the earlier yy/mm/dd and sdate.
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {

                    }
                });
                dialog.show();
            }
        });

        // Started last, after all listeners are attached and all views are looked up, because
        // onPostExecute uses the spinner and the loader image.
        new getBatches().execute();

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu has only one entry this activity handles, action_home; other items go to the
        // superclass.
        getMenuInflater().inflate(R.menu.menu_school_org_tab, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Returns to the dashboard with the same school id and finishes this screen. The method
        // still returns the superclass result for the handled item.
        if(item.getItemId()==R.id.action_home){
            Intent i=new Intent(context,AdminDashActivity.class);
            i.putExtra(getResources().getString(R.string.TAG_SI_SCHOOLS_ID),_schoolid);
            startActivity(i);
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    public class getBatches extends AsyncTask<String, String, String>{

        @Override
        protected void onPreExecute() {
            // Each task starts the loader and hides it in onPostExecute. With tasks overlapping,
            // the first one to finish hides it.
            imgvw_loader.startAnimation(anim_rotate);
            imgvw_loader.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... params) {

            // arrlst_batches is created only inside this branch, so a stored "404" database name
            // leaves it null for onPostExecute.
            if(!_dbname.equals("404")) {

                arrlst_batches = new ArrayList<>();

                List<NameValuePair> params2 = new ArrayList<NameValuePair>();
                //The parameters
                params2.add(new BasicNameValuePair(getResources().getString(R.string.TAG_DBNAME), _dbname));
                params2.add(new BasicNameValuePair(getResources().getString(R.string.TAG_SI_BATCHES_SCHLID), _schoolid));
                params2.add(new BasicNameValuePair(getResources().getString(R.string.TAG_SI_EMPS_ID), _id));

                //getting all batch response
                try {
                    // Posts the database name, school id and user id. Any exception, from the
                    // request or from a missing JSON key, is logged, and the entries parsed before
                    // it stay in the list.
                    JSONObject json2 = jhndlr.makeHttpRequest(
                            getResources().getString(R.string.url_slct_batches_byempid), "POST", params2);

                    //check for success tag
                    int success = json2.getInt(getResources().getString(R.string.TAG_SUCCESS));

                    // A success value other than 1 leaves the list empty, so onPostExecute shows
                    // "No Batch Found".
                    if (success == 1) {
                        // getting Batches
                        JSONArray obj = json2.getJSONArray(getResources().getString(R.string.TAG_SI_BATCHES));

                        for (int i = 0; i < obj.length(); i++) {

                            JSONObject c = obj.getJSONObject(i);

                            // Each getString throws if its key is absent, which ends the loop for
                            // this and every later entry.
                            String id=c.getString(getResources().getString(R.string.TAG_SI_BATCHES_ID));
                            String name=c.getString(getResources().getString(R.string.TAG_SI_BATCHES_NAME));
                            String code=c.getString(getResources().getString(R.string.TAG_SI_BATCHES_CODE));
                            String classid=c.getString(getResources().getString(R.string.TAG_SI_BATCHES_CLASSID));
                            String sclid=c.getString(getResources().getString(R.string.TAG_SI_BATCHES_SCHLID));
                            // This local sdate hides the activity's sdate field, so parsing
                            // batches never touches the picked query date.
                            String sdate=c.getString(getResources().getString(R.string.TAG_SI_BATCHES_SDATE));
                            String edate=c.getString(getResources().getString(R.string.TAG_SI_BATCHES_EDATE));
                            String stat=c.getString(getResources().getString(R.string.TAG_SI_BATCHES_STAT));
                            String active=c.getString(getResources().getString(R.string.TAG_SI_BATCHES_ACTIVE));
                            String nameClass=c.getString(getResources().getString(R.string.TAG_SI_CLASSES_NAME));
                            String codeClass=c.getString(getResources().getString(R.string.TAG_SI_CLASSES_CODE));
                            String sectionaClass=c.getString(getResources().getString(R.string.TAG_SI_CLASSES_SECTIONAME));

                            //TAG_SI_BATCHES
                            ContentValues cv = new ContentValues();
                            cv.put(getResources().getString(R.string.TAG_SI_BATCHES_ID),id);
                            cv.put(getResources().getString(R.string.TAG_SI_BATCHES_NAME),name);
                            cv.put(getResources().getString(R.string.TAG_SI_BATCHES_CODE),code);
                            cv.put(getResources().getString(R.string.TAG_SI_BATCHES_CLASSID),classid);
                            cv.put(getResources().getString(R.string.TAG_SI_BATCHES_SCHLID),sclid);
                            cv.put(getResources().getString(R.string.TAG_SI_BATCHES_SDATE),sdate);
                            cv.put(getResources().getString(R.string.TAG_SI_BATCHES_EDATE),edate);
                            cv.put(getResources().getString(R.string.TAG_SI_BATCHES_STAT),stat);
                            cv.put(getResources().getString(R.string.TAG_SI_BATCHES_ACTIVE),active);
                            cv.put(getResources().getString(R.string.TAG_SI_CLASSES_NAME),nameClass);
                            cv.put(getResources().getString(R.string.TAG_SI_CLASSES_CODE),codeClass);
                            cv.put(getResources().getString(R.string.TAG_SI_CLASSES_SECTIONAME),sectionaClass);

                            arrlst_batches.add(cv);

                        }
                    }
                }catch ( Exception e){

                    Log.e(TAG,"doInBackground: BatchFetch error::"+e.toString());
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            imgvw_loader.setVisibility(View.INVISIBLE);
            imgvw_loader.clearAnimation();

            try {
                // When the request was skipped, arrlst_batches is null. size() then throws, and
                // the catch below shows the same placeholder as an empty result.
                if (arrlst_batches.size() > 0) {

                    List<String> strlst_spnnr = new ArrayList<String>();

                    for (int i = 0; i < arrlst_batches.size(); i++) {

                        // The label is "(class section) batch". For class "5", section "A" and
                        // batch "Morning", it reads "(5 A) Morning".
                        strlst_spnnr.add("(" + arrlst_batches.get(i).getAsString(getResources().getString(R.string.TAG_SI_CLASSES_NAME))
                                + " " +
                                arrlst_batches.get(i).getAsString(getResources().getString(R.string.TAG_SI_CLASSES_SECTIONAME)) + ") " +
                                arrlst_batches.get(i).getAsString(getResources().getString(R.string.TAG_SI_BATCHES_NAME)));
                    }

                    spnnr_batch.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, strlst_spnnr));

                    // The ids are set from the first batch here, matching what the listener sets
                    // when it reports position 0.
                    slctdbatchdid = arrlst_batches.get(0).getAsString(getResources().getString(R.string.TAG_SI_BATCHES_ID));
                    slctdclassid = arrlst_batches.get(0).getAsString(getResources().getString(R.string.TAG_SI_BATCHES_CLASSID));
                }else {

                    List<String> strlst_spnnr=new ArrayList<>();
                    strlst_spnnr.add("No Batch Found");
                    spnnr_batch.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, strlst_spnnr));
                }
            }catch (Exception e){

                Log.e(TAG,"onPostExecute: BatchFetch Error::"+e.toString());
                List<String> strlst_spnnr=new ArrayList<>();
                strlst_spnnr.add("No Batch Found");
                spnnr_batch.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, strlst_spnnr));
            }
        }
    }


    public class getstds extends AsyncTask<String ,String ,String>{

        ArrayList<ContentValues> lst_fetched;

        @Override
        protected void onPreExecute() {
            imgvw_loader.startAnimation(anim_rotate);
            imgvw_loader.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... params) {

            // Each task fills its own list, so a task still running cannot change the list another
            // task already handed to arrlst_stds.
            lst_fetched=new ArrayList<>();

            Log.e(TAG, "doInBackground: std fetch err chk 1");
            List<NameValuePair> params2 = new ArrayList<NameValuePair>();
            //The parameters
            params2.add(new BasicNameValuePair(getResources().getString(R.string.TAG_DBNAME), _dbname));
            // The selected ids are read when this background step runs, not when the task was
            // created.
            params2.add(new BasicNameValuePair(getResources().getString(R.string.TAG_SI_STUDENTS_BATCHID), slctdbatchdid));
            params2.add(new BasicNameValuePair(getResources().getString(R.string.TAG_SI_STUDENTS_CLASSID), slctdclassid));

            Log.e(TAG, "doInBackground: std fetch err chk 2");
            try{
                JSONObject json2 = jhndlr.makeHttpRequest(
                        getResources().getString(R.string.url_slct_std_bybatchandclass), "POST", params2);

                //check for success tag
                int success = json2.getInt(getResources().getString(R.string.TAG_SUCCESS));

                // A success value other than 1 leaves lst_fetched empty, which leads to "No
                // Student Found" and the error text.
                if (success == 1) {
                    // getting students
                    JSONArray obj = json2.getJSONArray(getResources().getString(R.string.TAG_SI_STUDENTS));

                    for (int i = 0; i < obj.length(); i++) {

                        JSONObject c = obj.getJSONObject(i);

                        String sysid=c.getString(getResources().getString(R.string.TAG_SI_STUDENTS_ID));
                        String nameFirst=c.getString(getResources().getString(R.string.TAG_SI_STUDENTS_FNAME));
                        String nameLast=c.getString(getResources().getString(R.string.TAG_SI_STUDENTS_LNAME));
                        String roll=c.getString(getResources().getString(R.string.TAG_SI_STUDENTS_ROLLNO));
                        String sclid=c.getString(getResources().getString(R.string.TAG_SI_STUDENTS_SCHLID));
                        String classid=c.getString(getResources().getString(R.string.TAG_SI_STUDENTS_CLASSID));
                        String batch=c.getString(getResources().getString(R.string.TAG_SI_STUDENTS_BATCHID));

                        //TAG_SI_STUDENTS
                        ContentValues cv = new ContentValues();
                        cv.put(getResources().getString(R.string.TAG_SI_STUDENTS_ID),sysid);
                        cv.put(getResources().getString(R.string.TAG_SI_STUDENTS_FNAME),nameFirst);
                        cv.put(getResources().getString(R.string.TAG_SI_STUDENTS_LNAME),nameLast);
                        cv.put(getResources().getString(R.string.TAG_SI_STUDENTS_ROLLNO),roll);
                        cv.put(getResources().getString(R.string.TAG_SI_STUDENTS_SCHLID),sclid);
                        cv.put(getResources().getString(R.string.TAG_SI_STUDENTS_CLASSID),classid);
                        cv.put(getResources().getString(R.string.TAG_SI_STUDENTS_BATCHID),batch);

                        lst_fetched.add(cv);

                    }
                }

            }catch (Exception e){

                Log.e(TAG, "doInBackground: std fetch err chk 3");
                Log.e(TAG,"doInBackground: StdfetchError::"+e.toString());
            }

            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            imgvw_loader.setVisibility(View.INVISIBLE);
            imgvw_loader.clearAnimation();

            // Whichever getstds task finishes last sets both arrlst_stds and the student spinner.
            arrlst_stds=lst_fetched;
            try {
                if (arrlst_stds.size() > 0) {

                    List<String> strlst_spnnr = new ArrayList<String>();

                    for (int i = 0; i < arrlst_stds.size(); i++) {

                        // Only first names are shown. Students with the same first name are told
                        // apart only by their position in the list.
                        strlst_spnnr.add(arrlst_stds.get(i).getAsString(getResources().getString(R.string.TAG_SI_STUDENTS_FNAME)));
                    }

                    spnnr_std.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, strlst_spnnr));

                    slctdstdid = arrlst_stds.get(0).getAsString(getResources().getString(R.string.TAG_SI_STUDENTS_ID));
                    // The error text is hidden when students exist and shown when none do. The
                    // catch branch leaves its visibility unchanged.
                    txtvw_error.setVisibility(View.GONE);
                }else {

                    List<String> strlst_spnnr=new ArrayList<>();
                    strlst_spnnr.add("No Student Found");
                    spnnr_std.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, strlst_spnnr));

                    txtvw_error.setVisibility(View.VISIBLE);
                }
            }catch (Exception e){

                Log.e(TAG,"onPostExecute: stdfetch error::"+e.toString());
                List<String> strlst_spnnr=new ArrayList<>();
                strlst_spnnr.add("No Student Found");
                spnnr_std.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, strlst_spnnr));
            }

        }
    }
}
