/*
 * Shows an attendance summary for one school batch over a start and end date the user picks. On
 * create it reads the school id from the intent and the database name from session preferences,
 * then starts getbatch, which posts to the batches URL, fills arrlst_batch and loads the spinner.
 * Choosing a spinner item or closing either date dialog starts getattend, which posts the batch,
 * class and both dates, then builds one table row per student with reported, present and absent
 * days and a rounded percentage. The string "404" marks any value that is not set yet. getattend
 * skips its request while the start date, end date or batch id is still "404". The listeners write
 * the selection fields on the UI thread, and the tasks' doInBackground reads them later.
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
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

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

public class AttndReportActivity extends AppCompatActivity {

    /**
     * Holds the activity itself, for dialogs, toasts, spinner adapters and row inflation.
     */
    Context context=this;
    Spinner spnnr_batch;
    Button btn_sdate, btn_edate, btn_rprt;

    ConnectivityCheck connchk;
    //------session preferences
    SharedPreferences spref_sess;
    SharedPreferences.Editor edtr_sess;
    /**
     * dd/mm/yy seed the start-date dialog and keep the last start pick, and dd2/mm2/yy2 do the
     * same for the end date; months are zero-based as Calendar gives them, so March is 2.
     */
    int mm = 0, yy = 0, dd = 0, mm2 = 0, yy2 = 0, dd2 = 0;
    /**
     * "404" means not set; _schoolid is also handed back to the dashboard from the home menu
     * action.
     */
    String _schoolid = "404", _dbname = "404", TAG = "AttndRprtAct";
    /**
     * Set from the spinner selection, or from the first batch after loading; getattend checks only
     * the batch id against "404", not the class id.
     */
    String slctdbatchid = "404", slctdclassid = "404";
    /**
     * Stays "404" until a start date is actually picked, so no report is fetched on the dates the
     * dialogs open with.
     */
    String sdate = "404";
    /**
     * Built as year-month-day with no zero padding: day 5 of month index 2 in year Y gives
     * "Y-3-5".
     */
    String edate = "404";
    JsonHandler jhndlr = new JsonHandler();
    /**
     * arrlst_batch is rebuilt inside getbatch's background work; arrlst_attend is replaced only in
     * getattend's onPostExecute, on the UI thread.
     */
    ArrayList<ContentValues> arrlst_batch, arrlst_attend;
    TableLayout tbllt_container;
    /**
     * The header row from the layout, kept so it can be re-added after the table is cleared.
     */
    TableRow tblrow_head;
    TextView txtvw_error;
    ImageView imgvw_loader;
    Animation anim_rotate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attnd_report);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Falls back to "404" if reading the extra throws.
        try{
            _schoolid = getIntent().getStringExtra(getResources().getString(R.string.TAG_SI_SCHOOLS_ID));
        }catch (Exception ex){
            Log.e(TAG, "onCreate: intent fetch error::"+ex.toString());
            _schoolid = "404";
        }

        // The database name is sent with every request; it is "404" when the session has no value
        // stored.
        spref_sess = getApplicationContext().getSharedPreferences(getResources().getString(R.string.spref_sess), Context.MODE_PRIVATE);
        edtr_sess = spref_sess.edit();
        _dbname = spref_sess.getString(getResources().getString(R.string.TAG_DBNAME), "404");

        // One rotation animation is shared by the loader of both tasks.
        anim_rotate = AnimationUtils.loadAnimation(context, R.anim.rotate);
        imgvw_loader = (ImageView)findViewById(R.id.imgvw_loader);

        spnnr_batch = (Spinner) findViewById(R.id.spnnr_batch);
        btn_sdate = (Button) findViewById(R.id.btn_sdate);
        btn_edate = (Button) findViewById(R.id.btn_edate);
        btn_rprt = (Button) findViewById(R.id.btn_rprpt);
        tbllt_container = (TableLayout) findViewById(R.id.tbllt_container);
        tblrow_head = (TableRow) findViewById(R.id.tblrow_head);
        txtvw_error = (TextView) findViewById(R.id.txtvw_error);
        //------check connectivity
        connchk = new ConnectivityCheck(context);
        // Only shows a snackbar when offline; the batch load at the end of onCreate still runs.
        connchk.isConnected_snackbar(getWindow().getDecorView());
        //------- set initial date values
        Calendar cal = Calendar.getInstance();

        // Both the start and end dialogs first open on today's date.
        dd = cal.get(Calendar.DAY_OF_MONTH);
        mm = cal.get(Calendar.MONTH);
        yy = cal.get(Calendar.YEAR);

        dd2 = cal.get(Calendar.DAY_OF_MONTH);
        mm2 = cal.get(Calendar.MONTH);
        yy2 = cal.get(Calendar.YEAR);
        btn_sdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens on the last picked start date, or today if none has been picked.
                DatePickerDialog dateddialg = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        // The label uses the month name from arr_months, indexed by the zero-based
                        // month.
                        btn_sdate.setText(dayOfMonth + " " + getResources().getStringArray(R.array.arr_months)[month] + ", " + year);
                        // month+1 turns the zero-based month into a calendar month for the server.
                        sdate = year+"-"+(month+1)+"-"+dayOfMonth;
                        yy = year;
                        mm = month;
                        dd = dayOfMonth;
                    }
                }, yy, mm, dd);
                // The dismiss listener runs on both OK and cancel. On OK the platform dialog calls
                // onDateSet before dismissing, so the fetch sees the new date; a cancel refetches
                // with the old values.
                dateddialg.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        new getattend().execute();
                    }
                });
                dateddialg.show();
            }
        });
        btn_edate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The end-date dialog does the same as the start one, using the dd2/mm2/yy2
                // fields.
                DatePickerDialog dateddialg = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        btn_edate.setText(dayOfMonth + " " + getResources().getStringArray(R.array.arr_months)[month] + ", " + year);
                        // The same unpadded year-month-day form as sdate.
                        edate = year+"-"+(month+1)+"-"+dayOfMonth;
                        yy2 = year;
                        mm2 = month;
                        dd2 = dayOfMonth;
                    }
                }, yy2, mm2, dd2);
                dateddialg.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        new getattend().execute();
                    }
                });
                dateddialg.show();
            }
        });
        // Setting the adapter in getbatch sets a selection, so this listener normally sends the
        // first attendance fetch for the preselected batch.
        spnnr_batch.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // When no batch was loaded, the only item is the "No Batch Found" placeholder, so
                // the ids go back to "404" and getattend skips its request.
                if(arrlst_batch.size()>0){
                    slctdbatchid = arrlst_batch.get(position).getAsString(getResources().getString(R.string.TAG_SI_BATCHES_ID));
                    slctdclassid = arrlst_batch.get(position).getAsString(getResources().getString(R.string.TAG_SI_BATCHES_CLASSID));
                }else{
                    slctdbatchid = "404";
                    slctdclassid = "404";
                }
                // Each selection starts a new fetch; the dates picked so far stay in use.
                new getattend().execute();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        btn_rprt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The report button only shows a toast.
                Toast.makeText(context, "work in progress!", Toast.LENGTH_LONG).show();
            }
        });

        // The batch load starts last, once every listener is attached.
        new getbatch().execute();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_school_org_tab, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home opens the dashboard with the same school id and closes this screen; other items go
        // to the default handler.
        if(item.getItemId() == R.id.action_home){
            Intent intnt =  new Intent(context, AdminDashActivity.class);
            intnt.putExtra(getResources().getString(R.string.TAG_SI_SCHOOLS_ID), _schoolid);
            startActivity(intnt);
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Loads the batches of the school and fills the spinner with them.
     */
    public class getbatch extends AsyncTask<String, String, String>{
        @Override
        protected void onPreExecute() {
            // The loader spins while the request runs.
            imgvw_loader.setVisibility(View.VISIBLE);
            imgvw_loader.startAnimation(anim_rotate);
        }

        @Override
        protected String doInBackground(String... args){
            // A new list replaces the old one at the start of each load, so a failed load leaves
            // it empty.
            arrlst_batch = new ArrayList<>();
            List<NameValuePair> params = new ArrayList<>();
            // The batches request carries only the school id and the database name.
            params.add(new BasicNameValuePair(getResources().getString(R.string.TAG_SI_BATCHES_SCHLID), _schoolid));
            params.add(new BasicNameValuePair(getResources().getString(R.string.TAG_DBNAME), _dbname));
            try{
                JSONObject jobjslctadm = jhndlr.makeHttpRequest(getResources().getString(R.string.url_slct_batches), "POST", params);
                // Only a success value of 1 reads the batches; any other value logs and leaves the
                // list empty.
                if(jobjslctadm.getInt(getResources().getString(R.string.TAG_SUCCESS)) == 1){
                    JSONArray jarrslct = jobjslctadm.getJSONArray(getResources().getString(R.string.TAG_SI_BATCHES));
                    // Each batch becomes a ContentValues keyed by the same resource tag strings. A
                    // missing key throws JSONException, which is caught below, so only the batches
                    // before it are kept.
                    for(int i = 0; i<jarrslct.length(); i++){
                        JSONObject jobj = jarrslct.getJSONObject(i);
                        String _id = jobj.getString(getResources().getString(R.string.TAG_SI_BATCHES_ID));
                        String btchname = jobj.getString(getResources().getString(R.string.TAG_SI_BATCHES_NAME));
                        String btchcode = jobj.getString(getResources().getString(R.string.TAG_SI_BATCHES_CODE));
                        String classid = jobj.getString(getResources().getString(R.string.TAG_SI_BATCHES_CLASSID));
                        String schlid = jobj.getString(getResources().getString(R.string.TAG_SI_BATCHES_SCHLID));
                        String stdate = jobj.getString(getResources().getString(R.string.TAG_SI_BATCHES_SDATE));
                        String enddate = jobj.getString(getResources().getString(R.string.TAG_SI_BATCHES_EDATE));
                        String stat = jobj.getString(getResources().getString(R.string.TAG_SI_BATCHES_STAT));
                        String actv = jobj.getString(getResources().getString(R.string.TAG_SI_BATCHES_ACTIVE));
                        String classname = jobj.getString(getResources().getString(R.string.TAG_SI_CLASSES_NAME));
                        String classcode = jobj.getString(getResources().getString(R.string.TAG_SI_CLASSES_CODE));
                        String clssec = jobj.getString(getResources().getString(R.string.TAG_SI_CLASSES_SECTIONAME));

                        ContentValues cv = new ContentValues();
                        cv.put(getResources().getString(R.string.TAG_SI_BATCHES_ID), (_id));
                        cv.put(getResources().getString(R.string.TAG_SI_BATCHES_NAME), (btchname));
                        cv.put(getResources().getString(R.string.TAG_SI_BATCHES_CODE), (btchcode));
                        cv.put(getResources().getString(R.string.TAG_SI_BATCHES_CLASSID), (classid));
                        cv.put(getResources().getString(R.string.TAG_SI_BATCHES_SCHLID), (schlid));
                        cv.put(getResources().getString(R.string.TAG_SI_BATCHES_SDATE), (stdate));
                        cv.put(getResources().getString(R.string.TAG_SI_BATCHES_EDATE), (enddate));
                        cv.put(getResources().getString(R.string.TAG_SI_BATCHES_STAT), (stat));
                        cv.put(getResources().getString(R.string.TAG_SI_BATCHES_ACTIVE), (actv));
                        //-----class
                        cv.put(getResources().getString(R.string.TAG_SI_CLASSES_NAME), (classname));
                        cv.put(getResources().getString(R.string.TAG_SI_CLASSES_CODE), (classcode));
                        cv.put(getResources().getString(R.string.TAG_SI_CLASSES_SECTIONAME), (clssec));

                        arrlst_batch.add(cv);}
                }else{
                    Log.e(TAG, "doInBackground: AttndRprt Fetch Error");
                }
            }catch (Exception e){
                Log.e(TAG, "doInBackground: AttndRprt Fetch Error::"+e.toString());
            }
            // The result goes out through arrlst_batch, not the return value.
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            // The loader is stopped before the spinner is filled.
            imgvw_loader.clearAnimation();
            imgvw_loader.setVisibility(View.GONE);
            try{
                // An exception here, such as a missing field, falls to the catch and shows the
                // placeholder item.
                if(arrlst_batch.size()>0){
                    List<String> lst_batch_name = new ArrayList<>();
                    for(int i = 0; i<arrlst_batch.size(); i++){
                        // Labels read "(code section) - batch name", so class code "7", section
                        // "A" and batch "Morning" give "(7 A) - Morning". Positions match
                        // arrlst_batch one to one, which the spinner listener relies on.
                        String name = arrlst_batch.get(i).getAsString(getResources().getString(R.string.TAG_SI_CLASSES_CODE)) + " "
                                + arrlst_batch.get(i).getAsString(getResources().getString(R.string.TAG_SI_CLASSES_SECTIONAME));
                        String bname = arrlst_batch.get(i).getAsString(getResources().getString(R.string.TAG_SI_BATCHES_NAME));
                        lst_batch_name.add("("+ name +") - "+ bname);}
                    // Creating adapter for spinner
                    ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, lst_batch_name);
                    spnnr_batch.setAdapter(dataAdapter);
                    // The first batch is preselected so the ids are set even before the spinner
                    // callback runs.
                    slctdbatchid = arrlst_batch.get(0).getAsString(getResources().getString(R.string.TAG_SI_BATCHES_ID));
                    slctdclassid = arrlst_batch.get(0).getAsString(getResources().getString(R.string.TAG_SI_BATCHES_CLASSID));
                }else{
                    // A single placeholder item stands in for an empty list; its ids stay "404".
                    List<String> lst_batch_name = new ArrayList<>();
                    lst_batch_name.add("No Batch Found");
                    // Creating adapter for spinner
                    ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, lst_batch_name);
                    spnnr_batch.setAdapter(dataAdapter);
                }
            }catch(Exception e){
                // Any failure while filling the spinner shows the same placeholder item.
                Log.e(TAG, "onPostExecute: batchfetch error::"+e.toString());
                List<String> lst_batch_name = new ArrayList<>();
                lst_batch_name.add("No Batch Found");
                // Creating adapter for spinner
                ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, lst_batch_name);
                spnnr_batch.setAdapter(dataAdapter);
            }
        }
    }

    /**
     * Fetches per-student attendance totals for the selected batch and dates, then redraws the
     * table.
     */
    public class getattend extends AsyncTask<String, String, String>{
        /**
         * Stays null when the request is skipped, and onPostExecute uses that to tell a skipped
         * request from one that ran.
         */
        ArrayList<ContentValues> arrlst_fetched;

        @Override
        protected void onPreExecute() {
            imgvw_loader.startAnimation(anim_rotate);
            imgvw_loader.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... args) {
            // The class id is not checked, so a batch with an unset class id still sends its
            // request.
            if(sdate.equals("404") || edate.equals("404") || slctdbatchid.equals("404")){
                Log.e(TAG, "doInBackground: AttndFetch no values found");
            }else{
                // A fresh list is made per request and handed to arrlst_attend in onPostExecute,
                // so the previous result stays in place until then.
                arrlst_fetched = new ArrayList<>();
                List<NameValuePair> params = new ArrayList<>();
                params.add(new BasicNameValuePair(getResources().getString(R.string.TAG_DBNAME), _dbname));
                params.add(new BasicNameValuePair(getResources().getString(R.string.TAG_SI_ATTEND_DAILY_BATCHID), slctdbatchid));
                params.add(new BasicNameValuePair(getResources().getString(R.string.TAG_SI_ATTEND_DAILY_CLASSID), slctdclassid));
                params.add(new BasicNameValuePair(getResources().getString(R.string.TAG_SDATE), sdate));
                params.add(new BasicNameValuePair(getResources().getString(R.string.TAG_EDATE), edate));
                try{
                    Log.e(TAG, "doInBackground: attnd rprt posting list:: "+ params.toString() );

                    JSONObject jobj = jhndlr.makeHttpRequest(getResources().getString(R.string.url_slct_stdattnddaily), "POST", params);
                    Log.e(TAG, "doInBackground: attndfetch response::"+jobj.toString());
                    // On a success value other than 1 the list stays empty. It still replaces
                    // arrlst_attend, so the table gives way to the error text.
                    if(jobj.getInt(getResources().getString(R.string.TAG_SUCCESS)) == 1){
                        JSONArray jarrstdlst = jobj.getJSONArray(getResources().getString(R.string.TAG_SI_STUDENTS));
                        for(int i = 0; i < jarrstdlst.length(); i++){
                            JSONObject jobjstd = jarrstdlst.getJSONObject(i);
                            String stdid = jobjstd.getString(getResources().getString(R.string.TAG_SI_STUDENTS_ID));
                            String stdfname = jobjstd.getString(getResources().getString(R.string.TAG_SI_STUDENTS_FNAME));
                            String stdlname = jobjstd.getString(getResources().getString(R.string.TAG_SI_STUDENTS_LNAME));
                            String stdfathername = jobjstd.getString(getResources().getString(R.string.TAG_SI_STUDENTS_FATHERNAME));
                            String stdaddmno = jobjstd.getString(getResources().getString(R.string.TAG_SI_STUDENTS_ADDMISSIONNO));
                            String stdrollno = jobjstd.getString(getResources().getString(R.string.TAG_SI_STUDENTS_ROLLNO));
                            String stdactive = jobjstd.getString(getResources().getString(R.string.TAG_SI_STUDENTS_ACTIVE));

                            // The day counts are kept as strings and parsed only when the rows are
                            // drawn.
                            String r_days = jobjstd.getString(getResources().getString(R.string.TAG_RDAYS));
                            String p_days = jobjstd.getString(getResources().getString(R.string.TAG_PDAYS));
                            String a_days = jobjstd.getString(getResources().getString(R.string.TAG_ADAYS));

                            ContentValues cv = new ContentValues();
                            cv.put(getResources().getString(R.string.TAG_SI_STUDENTS_ID), (stdid));
                            cv.put(getResources().getString(R.string.TAG_SI_STUDENTS_FNAME), (stdfname));
                            cv.put(getResources().getString(R.string.TAG_SI_STUDENTS_LNAME), (stdlname));
                            cv.put(getResources().getString(R.string.TAG_SI_STUDENTS_FATHERNAME), (stdfathername));
                            cv.put(getResources().getString(R.string.TAG_SI_STUDENTS_ADDMISSIONNO), (stdaddmno));
                            cv.put(getResources().getString(R.string.TAG_SI_STUDENTS_ROLLNO), (stdrollno));
                            cv.put(getResources().getString(R.string.TAG_SI_STUDENTS_ACTIVE), (stdactive));
                            cv.put(getResources().getString(R.string.TAG_RDAYS), (r_days));
                            cv.put(getResources().getString(R.string.TAG_PDAYS), (p_days));
                            cv.put(getResources().getString(R.string.TAG_ADAYS), (a_days));
                            // If a later student throws, the students added so far are kept and
                            // shown.
                            arrlst_fetched.add(cv);
                        }
                    }
                }catch(Exception ex){
                    Log.e(TAG, "doInBackground: AttndFetchError::" +ex.toString());
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            // A skipped request leaves the previous result, which is drawn again.
            if(arrlst_fetched != null) arrlst_attend = arrlst_fetched;
            imgvw_loader.clearAnimation();
            imgvw_loader.setVisibility(View.GONE);
            try{
                // arrlst_attend is only set from a fetch that ran, which needs all three values
                // set. If the first fetch is skipped, it is still null here, the
                // NullPointerException is caught, and the error text is shown.
                if(arrlst_attend.size()>0){
                    // Clearing and re-adding the header keeps repeated fetches from stacking rows.
                    tbllt_container.removeAllViews();
                    tbllt_container.addView(tblrow_head);

                    for(int i = 0; i<arrlst_attend.size(); i++){
                        ContentValues cv = arrlst_attend.get(i);
                        Log.e(TAG, "onPostExecute: arrlst_attend("+i+") => " + cv.toString());

                        // Each student gets a freshly inflated row6 row.
                        TableRow tblrow = (TableRow) View.inflate(context, R.layout.row6, null);
                        ((TextView)tblrow.findViewById(R.id.txtvw_sno)).setText((i+1) + "");
                        // First and last name are joined with one space.
                        String stdname = cv.getAsString(getResources().getString(R.string.TAG_SI_STUDENTS_FNAME)) + " " + cv.getAsString(getResources().getString(R.string.TAG_SI_STUDENTS_LNAME));
                        ((TextView)tblrow.findViewById(R.id.txtvw_stdname)).setText(stdname);

                        String rdays = cv.getAsString(getResources().getString(R.string.TAG_RDAYS));
                        String pdays = cv.getAsString(getResources().getString(R.string.TAG_PDAYS));
                        String adays = cv.getAsString(getResources().getString(R.string.TAG_ADAYS));

                        // share of present days among reported days
                        float perc = Float.valueOf(pdays)/Float.valueOf(rdays);
                        Log.e(TAG, "onPostExecute: float value::"+perc );
                        // With 18 present of 20 reported days, perc is 0.9 and rounds to 90, shown
                        // as "90%"; 2 of 3 gives 66.67 and rounds to 67. With both counts at 0,
                        // 0/0 is NaN and Math.round gives 0. A count that is not numeric throws
                        // NumberFormatException, which hides the whole table.
                        long longval = Math.round(perc*100);
                        String percText = String.valueOf(longval);
                        ((TextView)tblrow.findViewById(R.id.txtvw_readdays)).setText(rdays);
                        ((TextView)tblrow.findViewById(R.id.txtvw_presdays)).setText(pdays);
                        ((TextView)tblrow.findViewById(R.id.txtvw_absdays)).setText(adays);
                        ((TextView)tblrow.findViewById(R.id.txtvw_perc)).setText(percText + "%");

                        // Even indices, which are serial numbers 1, 3, 5 and so on, get the light
                        // grey background.
                        if(i%2 == 0){
                            tblrow.setBackgroundColor(getResources().getColor(R.color.base_grey_lt));
                        }
                        tbllt_container.addView(tblrow);
                    }
                    // The table is shown and the error text hidden only after every row was added.
                    tbllt_container.setVisibility(View.VISIBLE);
                    txtvw_error.setVisibility(View.GONE);
                }else{
                    // An empty result hides the table and shows the error text.
                    tbllt_container.setVisibility(View.GONE);
                    txtvw_error.setVisibility(View.VISIBLE);
                }
            }catch(Exception e){
                // A failure partway keeps the rows added so far inside the hidden table until the
                // next successful fetch clears them.
                Log.e(TAG, "onPostExecute: attndfetch error::"+e.toString());
                tbllt_container.setVisibility(View.GONE);
                txtvw_error.setVisibility(View.VISIBLE);
            }
        }
    }
}
