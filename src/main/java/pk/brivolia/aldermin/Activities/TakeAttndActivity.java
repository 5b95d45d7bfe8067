/*
 * Records one day's attendance for a school: it loads the school's timetables and batches from the
 * server into two spinners. Choosing a batch loads that batch's students into a table with one row
 * per student and a present/absent toggle. Submit turns each row into its own parameter list and
 * posts them one after another. The three fetch tasks and the submit task share state through the
 * activity's fields: the selected ids, the student list and the table rows. The submit loop
 * depends on table row i+1 matching student i, so both must come from the same student fetch.
 */
package pk.brivolia.aldermin.Activities;

import android.app.DatePickerDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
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
import android.widget.EditText;
import android.widget.ImageButton;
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

public class TakeAttndActivity extends AppCompatActivity {

    /**
     * The string "404" marks a value that was never set or failed to load, and the same marker is
     * used for every id and for the date below. Here the database name comes from shared
     * preferences and the school id from the launching intent.
     */
    String _dbname = "404";
    String _schoolid = "404";
    String TAG="TakeAttndAct";

    SharedPreferences spref_sess;
    SharedPreferences.Editor edtr_sess;

    Context context = this;

    /**
     * A single handler object sends every HTTP request made by the four background tasks.
     */
    JsonHandler jhndlr = new JsonHandler();

    /**
     * The first loader spins during the timetable, batch and student fetches; the second spins
     * only while attendance is being submitted.
     */
    ImageView imgvw_loader,imgvw_loader2;
    Animation anim_rotate;

    Spinner spnnr_tmtbl,spnnr_batch;

    ImageButton imgbtn_submit;

    TableLayout tbllt_container;
    TableRow tblrow_head;
    TextView txtvw_error;

    /**
     * Only the student list gets a list at construction. The timetable and batch lists are first
     * assigned at the start of their tasks' doInBackground, and each run replaces the old list
     * instead of clearing it.
     */
    ArrayList<ContentValues> arrlst_tmtbls,arrlst_batch,arrlst_stds = new ArrayList<>();
    /**
     * Holds one parameter list per student row, built fresh on each submit click and consumed by
     * submitattnd.
     */
    ArrayList<List<NameValuePair>> arrlst_finalattnd;

    /**
     * The timetable id is read at submit time, and the batch and class ids are posted by the
     * student fetch. The date stays "404" until the user picks one, and submit refuses to run
     * while it does.
     */
    String slctdtimeid = "404",slctdbatchid = "404",sdate="404",slctdclassid="404";
    Button btn_sdate;
    /**
     * Seeded with today's date in onCreate and updated on every pick, so reopening the picker
     * starts from the last chosen day.
     */
    int mm = 0,yy = 0,dd = 0;

    int mm2 = 0,yy2 = 0,dd2 = 0;

int l = 0;
    ConnectivityCheck connchk;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_take_attnd);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Change the Navigation Icon
        toolbar.setNavigationIcon(R.drawable.ic_back);
        // Set On Click Listener for the Navigation Icon.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Get Schoolid passed by parent activity
        try {
            // getStringExtra gives the value stored under the key the parent activity used; the
            // catch only covers thrown errors and resets the id to the "404" marker.
            Intent i = getIntent();
            _schoolid = i.getStringExtra(getResources().getString(R.string.TAG_SI_SCHOOLS_ID));
        } catch (Exception e) {
            Log.e(TAG, "onCreate: intent fetch error::" + e.toString());
            _schoolid = "404";
        }

        // Initialise Spref
        spref_sess = getApplicationContext().getSharedPreferences(getResources().getString(R.string.spref_sess), 0);
        edtr_sess = spref_sess.edit();

        // The database name is sent with every request so the server knows which school database
        // to use.
        _dbname = spref_sess.getString(getResources().getString(R.string.TAG_DBNAME), "404");

        btn_sdate = (Button) findViewById(R.id.btn_sdate);

        // Calendar.MONTH is zero-based, so these fields hold the month in the form that
        // DatePickerDialog expects.
        Calendar cal = Calendar.getInstance();
        dd = cal.get(Calendar.DATE);
        mm = cal.get(Calendar.MONTH);
        yy = cal.get(Calendar.YEAR);

        dd2 = cal.get(Calendar.DATE);
        mm2 = cal.get(Calendar.MONTH);
        yy2 = cal.get(Calendar.YEAR);

        btn_sdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //show dialog
                DatePickerDialog dpd = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        // The label looks up the month name by the picker's zero-based index,
                        // while the stored date adds one and uses no zero padding: year Y, month
                        // index 2, day 5 gives "Y-3-5".
                        btn_sdate.setText(dayOfMonth + " " + getResources().getStringArray(R.array.arr_months)[month] + ", " + year);
                        sdate = year + "-" + ((month + 1) + "") + "-" + dayOfMonth;
                        yy = year;
                        mm = month;
                        dd = dayOfMonth;
                    }
                }, yy, mm, dd);
                dpd.show();
            }
        });

        // Load animation
        anim_rotate = AnimationUtils.loadAnimation(context, R.anim.rotate);

        imgvw_loader = (ImageView) findViewById(R.id.imgvw_loader);
        imgvw_loader2 = (ImageView) findViewById(R.id.imgvw_loader2);
        imgbtn_submit = (ImageButton) findViewById(R.id.imgbtn_submit);
        tbllt_container = (TableLayout) findViewById(R.id.tbllt_container);
        tblrow_head = (TableRow) findViewById(R.id.tblrow_head);
        txtvw_error = (TextView) findViewById(R.id.txtvw_error);
        spnnr_tmtbl = (Spinner) findViewById(R.id.spnnr_tmtbl);
        spnnr_batch = (Spinner) findViewById(R.id.spnnr_batch);

        // Shows a snackbar on the root view when there is no connection, but loading continues
        // either way.
        connchk = new ConnectivityCheck(context);
        connchk.isConnected_snackbar(getWindow().getDecorView().getRootView());

        //spinner listener
        spnnr_tmtbl.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
 // Check tmtbl arrlst is not empty.
                if(arrlst_tmtbls.size()>0){
// setting the timetable id
                    slctdtimeid = arrlst_tmtbls.get(position).getAsString(getResources().getString(R.string.TAG_SI_TIMETABLE_ID));
                }
                else{
                    slctdtimeid = "404";
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        //spinner listener
        spnnr_batch.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // Batch id and class id are taken together from the same entry, because the
                // student fetch needs both to find a batch's students.
                if(arrlst_batch.size()>0) {
                    slctdbatchid = arrlst_batch.get(position).getAsString(getResources().getString(R.string.TAG_SI_BATCHES_ID));
                    slctdclassid = arrlst_batch.get(position).getAsString(getResources().getString(R.string.TAG_SI_BATCHES_CLASSID));
                }
                else
                {
                    slctdbatchid = "404";
                    slctdclassid = "404";
                }
                // A student fetch starts on every batch selection, even when the ids are "404", so
                // the table always follows the spinner.
                new getstd().execute();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Set onClick Listener for the Submit Button
        imgbtn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks run in a fixed order (timetable, batch, date, students), and the
                // first one that fails shows its own snackbar and sends nothing.
                if(arrlst_tmtbls.size()>0) {

                    if(arrlst_batch.size()>0){

                        if(sdate.equals("404")) {
                            Snackbar.make(v, "No Date Selected !", Snackbar.LENGTH_SHORT).show();
                        }
                        else {
                            // The student list is empty while a student fetch is running, because
                            // getstd empties it in onPreExecute, so a click during a fetch ends
                            // here.
                            if(arrlst_stds.size()>0){
                                arrlst_finalattnd = new ArrayList<>();

                                // Starts at 1 because child 0 is the header row that getstd puts
                                // back first. With three students the table has four children, and
                                // rows 1 to 3 map to students 0 to 2. After the loop, submitattnd
                                // is started.
                                for(int i=1;i<tbllt_container.getChildCount();i++){
//get list to add
                                    String std_id = arrlst_stds.get(i-1).getAsString(getResources().getString(R.string.TAG_SI_STUDENTS_ID));

                                    // The selected ids and the date are copied once per row, so
                                    // every student in one submit is recorded under the same
                                    // timetable, batch, class, school and date.
                                    String timetable_id = slctdtimeid;
                                    String batch_id = slctdbatchid;
                                    String class_id = slctdclassid;
                                    String schl_id = _schoolid;
                                    String date = sdate;
                                    TableRow row = (TableRow) tbllt_container.getChildAt(i);
                                    String reason;
                                    String stat;
                                    // The toggle's tag, not its image, holds its state: the absent
                                    // drawable id means absent, and anything else, including the
                                    // initial present tag, counts as present.
                                    boolean status = ((ImageButton)row.findViewById(R.id.imgbtn_switch)).getTag().equals(R.drawable.switch_a);
                                    if(status){
                                        reason = ((EditText)row.findViewById(R.id.edtxt_reason)).getText().toString();
                                        // An absent student with an empty reason field is sent as
                                        // "no reason" rather than an empty string.
                                        if(reason.equals(""))
                                            reason = "no reason";
                                        stat = "A";
                                    }
                                    else
                                    {
                                        // A present student is sent with reason "0". The "~" that
                                        // the field shows after toggling back to present is never
                                        // sent.
                                        reason = "0";
                                        stat = "P";
                                    }

                                    // The keys are added in a fixed order: timetable, student,
                                    // batch, class, school, date, status, reason. The database
                                    // name is added later by submitattnd.
                                    List<NameValuePair> param = new ArrayList<>();
                                    param.add(new BasicNameValuePair(getResources().getString(R.string.TAG_SI_ATTEND_DAILY_TIMETABLEID),timetable_id));
                                    param.add(new BasicNameValuePair(getResources().getString(R.string.TAG_SI_ATTEND_DAILY_STDID),std_id));
                                    param.add(new BasicNameValuePair(getResources().getString(R.string.TAG_SI_ATTEND_DAILY_BATCHID),batch_id));
                                    param.add(new BasicNameValuePair(getResources().getString(R.string.TAG_SI_ATTEND_DAILY_CLASSID),class_id));
                                    param.add(new BasicNameValuePair(getResources().getString(R.string.TAG_SI_ATTEND_DAILY_SCHLID),schl_id));
                                    param.add(new BasicNameValuePair(getResources().getString(R.string.TAG_SI_ATTEND_DAILY_DATE),date));
                                    param.add(new BasicNameValuePair(getResources().getString(R.string.TAG_SI_ATTEND_DAILY_STAT),stat));
                                    param.add(new BasicNameValuePair(getResources().getString(R.string.TAG_SI_ATTEND_DAILY_REASON),reason));

                                    arrlst_finalattnd.add(param);
                                }
// Submit Attendance
new submitattnd().execute();
                            }
                            else
                            {
                                Snackbar.make(v, "No Students Found", Snackbar.LENGTH_SHORT).show();
                            }
                            // Logs the built list; the list keeps its contents from the last
                            // successful build when this click built nothing.
                            Log.e(TAG, "onClick:finalattnd arrlst::" + arrlst_finalattnd);


                        }
                    }
                    else{
                        Snackbar.make(v, "No Batch Found", Snackbar.LENGTH_SHORT).show();
                    }
                }
                else{
                    Snackbar.make(v, "No TimeTable Found", Snackbar.LENGTH_SHORT).show();
                }
            }
        });

// Fetch Timetables from the server.
        new gettimetable().execute();

        // Fetch Batches from the server.
        new getbatch().execute();
    }

    /**
     * Inflates the action bar menu that holds the home item handled below.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_school_org_tab, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        // Home opens the admin dashboard with the same school id and closes this screen, so back
        // does not return here.
        if (id == R.id.action_home) {
            Intent i = new Intent(context, AdminDashActivity.class);
            i.putExtra(getResources().getString(R.string.TAG_SI_SCHOOLS_ID), _schoolid);
            startActivity(i);
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Loads the school's timetables into the timetable spinner and selects the first one.
     */
    public class gettimetable extends AsyncTask<String,String,String>{
        @Override
        protected void onPreExecute() {
            imgvw_loader.startAnimation(anim_rotate);
            imgvw_loader.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... params) {
            // The list is replaced, not cleared. If parsing fails midway, the entries read before
            // the failure stay in the list and are shown.
            arrlst_tmtbls = new ArrayList<>();
            List<NameValuePair> param = new ArrayList<>();
            param.add(new BasicNameValuePair(getResources().getString(R.string.TAG_SI_TIMETABLE_SCHLID), _schoolid));
            param.add(new BasicNameValuePair(getResources().getString(R.string.TAG_DBNAME),_dbname));
            try
            {
                // Only the school id and the database name are posted. Each entry's active flag is
                // stored but never used to filter the list.
                JSONObject jobj = jhndlr.makeHttpRequest(getResources().getString(R.string.url_slct_timetable), "POST", param);
                Log.e(TAG, "doInBackground: timetable response::" + jobj.toString());

                // Any success value other than 1 leaves the list empty, and the spinner then shows
                // the "No Time Table Found" entry.
                int sucess = jobj.getInt(getResources().getString(R.string.TAG_SUCCESS));

                if (sucess == 1) {

                    JSONArray jarr = jobj.getJSONArray(getResources().getString(R.string.TAG_SI_TIMETABLE));
                    for (int i = 0; i < jarr.length(); i++) {
                        JSONObject jobbj = jarr.getJSONObject(i);
                        // getString throws when a key is missing, and that ends the loop through
                        // the catch below.
                        String id = jobbj.getString(getResources().getString(R.string.TAG_SI_TIMETABLE_ID));
                        String label = jobbj.getString(getResources().getString(R.string.TAG_SI_TIMETABLE_LABEL));
                        String sdate = jobbj.getString(getResources().getString(R.string.TAG_SI_TIMETABLE_SDATE));
                        String edate = jobbj.getString(getResources().getString(R.string.TAG_SI_TIMETABLE_EDATE));
                        String schlid = jobbj.getString(getResources().getString(R.string.TAG_SI_TIMETABLE_SCHLID));
                        String active = jobbj.getString(getResources().getString(R.string.TAG_SI_TIMETABLE_ACTIVE));
                        ContentValues con = new ContentValues();
                        con.put(getResources().getString(R.string.TAG_SI_TIMETABLE_ID), id);
                        con.put(getResources().getString(R.string.TAG_SI_TIMETABLE_LABEL), label);
                        con.put(getResources().getString(R.string.TAG_SI_TIMETABLE_SDATE), sdate);
                        con.put(getResources().getString(R.string.TAG_SI_TIMETABLE_EDATE), edate);
                        con.put(getResources().getString(R.string.TAG_SI_TIMETABLE_SCHLID), schlid);
                        con.put(getResources().getString(R.string.TAG_SI_TIMETABLE_ACTIVE), active);

                        arrlst_tmtbls.add(con);
                    }
                }

            }
            catch (Exception e){
                // Network and parse errors are only logged here. onPostExecute then decides what
                // to show from whatever the list holds.
                Log.e(TAG,"doInBackground: timetable fetch error::"+e.toString());
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            // Hides the shared loader even if another fetch that uses it is still running.
            imgvw_loader.setVisibility(View.INVISIBLE);
            imgvw_loader.clearAnimation();

            try
            {
                // Labels are added in list order so that spinner position i matches list entry i
                // in the selection listener.
                if(arrlst_tmtbls.size()>0){
                    List<String> cat = new ArrayList<>();
                    for(int i=0;i<arrlst_tmtbls.size();i++){
                        cat.add(arrlst_tmtbls.get(i).getAsString(getResources().getString(R.string.TAG_SI_TIMETABLE_LABEL)));
                    }
                    // Passing the list as the spinner's adapter makes the labels its items.
                    ArrayAdapter<String> adptr_cat = new ArrayAdapter<>(context,android.R.layout.simple_spinner_item,cat);
                    spnnr_tmtbl.setAdapter(adptr_cat);

// Set selected Timetable id
                    slctdtimeid = arrlst_tmtbls.get(0).getAsString(getResources().getString(R.string.TAG_SI_TIMETABLE_ID));
                }
                else
                {
                    // A single placeholder item stands in for an empty list. The timetable list
                    // itself stays empty, so submit still refuses.
                    List<String> cat = new ArrayList<>();
                    cat.add("No Time Table Found");
                    ArrayAdapter<String> adptr_cat = new ArrayAdapter<>(context,android.R.layout.simple_spinner_item,cat);
                    spnnr_tmtbl.setAdapter(adptr_cat);
                }
            }
            catch (Exception e)
            {
                Log.e(TAG,"onPostExecute: timetable fetch error::"+e.toString());
                List<String> cat = new ArrayList<>();
                cat.add("No Time Table Found");
                ArrayAdapter<String> adptr_cat = new ArrayAdapter<>(context,android.R.layout.simple_spinner_item,cat);
                spnnr_tmtbl.setAdapter(adptr_cat);
            }
        }
    }

    /**
     * Loads the school's batches, each carrying its class's code, section and name, into the batch
     * spinner and selects the first one.
     */
    public class getbatch extends AsyncTask<String,String,String>{
        @Override
        protected void onPreExecute() {
            imgvw_loader.startAnimation(anim_rotate);
            imgvw_loader.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... params) {
            // As with timetables, a failure midway keeps the batches parsed before it.
            arrlst_batch = new ArrayList<>();
            List<NameValuePair> param = new ArrayList<>();
            param.add(new BasicNameValuePair(getResources().getString(R.string.TAG_SI_BATCHES_SCHLID), _schoolid));
            param.add(new BasicNameValuePair(getResources().getString(R.string.TAG_DBNAME),_dbname));
            try
            {
                JSONObject jobj = jhndlr.makeHttpRequest(getResources().getString(R.string.url_slct_batches), "POST", param);

                Log.e(TAG, "doInBackground: batchfetch response::" + jobj.toString());

                int sucess = jobj.getInt(getResources().getString(R.string.TAG_SUCCESS));

                if (sucess == 1) {

                    // Each batch entry also carries the class code and section, which the spinner
                    // label needs.
                    JSONArray jarr = jobj.getJSONArray(getResources().getString(R.string.TAG_SI_BATCHES));
                    for (int i = 0; i < jarr.length(); i++) {
                        JSONObject jobbj = jarr.getJSONObject(i);
                        String id = jobbj.getString(getResources().getString(R.string.TAG_SI_BATCHES_ID));
                        String name = jobbj.getString(getResources().getString(R.string.TAG_SI_BATCHES_NAME));
                        String code = jobbj.getString(getResources().getString(R.string.TAG_SI_BATCHES_CODE));
                        String classid = jobbj.getString(getResources().getString(R.string.TAG_SI_BATCHES_CLASSID));
                        String schlid = jobbj.getString(getResources().getString(R.string.TAG_SI_BATCHES_SCHLID));
                        String sdate = jobbj.getString(getResources().getString(R.string.TAG_SI_BATCHES_SDATE));
                        String edate = jobbj.getString(getResources().getString(R.string.TAG_SI_BATCHES_EDATE));
                        String stat = jobbj.getString(getResources().getString(R.string.TAG_SI_BATCHES_STAT));
                        String active = jobbj.getString(getResources().getString(R.string.TAG_SI_BATCHES_ACTIVE));

                        // The class name is stored but not used in the label below.
                        String class_name = jobbj.getString(getResources().getString(R.string.TAG_SI_CLASSES_NAME));
                        String class_code = jobbj.getString(getResources().getString(R.string.TAG_SI_CLASSES_CODE));
                        String class_section = jobbj.getString(getResources().getString(R.string.TAG_SI_CLASSES_SECTIONAME));
                        ContentValues con = new ContentValues();
                        con.put(getResources().getString(R.string.TAG_SI_BATCHES_ID), id);
                        con.put(getResources().getString(R.string.TAG_SI_BATCHES_NAME), name);
                        con.put(getResources().getString(R.string.TAG_SI_BATCHES_CODE), code);
                        con.put(getResources().getString(R.string.TAG_SI_BATCHES_CLASSID), classid);
                        con.put(getResources().getString(R.string.TAG_SI_BATCHES_SCHLID), schlid);
                        con.put(getResources().getString(R.string.TAG_SI_BATCHES_SDATE), sdate);
                        con.put(getResources().getString(R.string.TAG_SI_BATCHES_EDATE), edate);
                        con.put(getResources().getString(R.string.TAG_SI_BATCHES_STAT), stat);
                        con.put(getResources().getString(R.string.TAG_SI_BATCHES_ACTIVE), active);
                        con.put(getResources().getString(R.string.TAG_SI_CLASSES_NAME), class_name);
                        con.put(getResources().getString(R.string.TAG_SI_CLASSES_CODE), class_code);
                        con.put(getResources().getString(R.string.TAG_SI_CLASSES_SECTIONAME), class_section);

                        arrlst_batch.add(con);
                    }
                }
            }
            catch (Exception e){
                Log.e(TAG,"doInBackground: batchfetch error::"+e.toString());
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            imgvw_loader.setVisibility(View.INVISIBLE);
            imgvw_loader.clearAnimation();

            try
            {
                // Labels keep list order, so a spinner position indexes the same entry in the
                // batch selection listener.
                if(arrlst_batch.size()>0){
                    List<String> cat = new ArrayList<>();
                    for(int i=0;i<arrlst_batch.size();i++){
                        // Label format is "(class code section) - batch name", for example "(C S)
                        // - B" for class code C, section S and batch name B.
                        cat.add("(" + arrlst_batch.get(i).getAsString(getResources().getString(R.string.TAG_SI_CLASSES_CODE)) + " " + arrlst_batch.get(i).getAsString(getResources().getString(R.string.TAG_SI_CLASSES_SECTIONAME)) + ") - " + arrlst_batch.get(i).getAsString(getResources().getString(R.string.TAG_SI_BATCHES_NAME)));
                    }
                    ArrayAdapter<String> adptr_cat = new ArrayAdapter<>(context,android.R.layout.simple_spinner_item,cat);
                    spnnr_batch.setAdapter(adptr_cat);

// Set selected Batch id
                    slctdbatchid = arrlst_batch.get(0).getAsString(getResources().getString(R.string.TAG_SI_BATCHES_ID));
                    // The class id is taken from the same first entry as the batch id, matching
                    // the pair the selection listener would set for position 0.
                    slctdclassid = arrlst_batch.get(0).getAsString(getResources().getString(R.string.TAG_SI_BATCHES_CLASSID));
                }
                else
                {
                    // The placeholder shows "No Batch Found". The batch list stays empty, so the
                    // listener posts "404" ids and submit refuses.
                    List<String> cat = new ArrayList<>();
                    cat.add("No Batch Found");
                    ArrayAdapter<String> adptr_cat = new ArrayAdapter<>(context,android.R.layout.simple_spinner_item,cat);
                    spnnr_batch.setAdapter(adptr_cat);
                }
            }
            catch (Exception e)
            {
                Log.e(TAG,"onPostExecute: batchfetch error::"+e.toString());
                List<String> cat = new ArrayList<>();
                cat.add("No Batch Found");
                ArrayAdapter<String> adptr_cat = new ArrayAdapter<>(context,android.R.layout.simple_spinner_item,cat);
                spnnr_batch.setAdapter(adptr_cat);
            }
        }
    }

    /**
     * Loads the students of the selected batch and class and rebuilds the attendance table, one
     * row per student after the header.
     */
    public class getstd extends AsyncTask<String,String,String>{
        /**
         * Filled on the background thread and published to the activity's list only in
         * onPostExecute, on the UI thread.
         */
        ArrayList<ContentValues> fetched_stds;

        @Override
        protected void onPreExecute() {
            // No students are listed while the fetch runs, so a submit meanwhile is refused instead
            // of sending the previous batch's rows under the new batch id.
            arrlst_stds = new ArrayList<>();
            imgvw_loader.startAnimation(anim_rotate);
            imgvw_loader.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... params) {
            // A fresh list is built on each run and published in onPostExecute together with the
            // table rows. The submit loop indexes this list by table row, so the two must come
            // from the same fetch.
            fetched_stds = new ArrayList<>();
            // Batch and class ids are read when the task runs, so the values set by the spinner
            // listener just before execute() are the ones posted.
            List<NameValuePair> param = new ArrayList<>();
            // The query posts only the selected batch and class ids plus the database name; the
            // school id is not sent.
            param.add(new BasicNameValuePair(getResources().getString(R.string.TAG_SI_STUDENTS_BATCHID), slctdbatchid));
            param.add(new BasicNameValuePair(getResources().getString(R.string.TAG_SI_STUDENTS_CLASSID), slctdclassid));
            param.add(new BasicNameValuePair(getResources().getString(R.string.TAG_DBNAME),_dbname));
            try {
                Log.e(TAG,"doInBackground: posting list::"+param.toString());
                JSONObject jobj = jhndlr.makeHttpRequest(getResources().getString(R.string.url_slct_std_bybatchandclass), "POST", param);
                Log.e(TAG,"doInBackground: response::"+jobj.toString());
                int sucess = jobj.getInt(getResources().getString(R.string.TAG_SUCCESS));

                // A success value other than 1 leaves the fetched list empty, and onPostExecute
                // then hides the table and shows the error text.
                if (sucess == 1) {
                    JSONArray jarr = jobj.getJSONArray(getResources().getString(R.string.TAG_SI_STUDENTS));

                    for (int i = 0; i < jarr.length(); i++) {
                        JSONObject jobbj = jarr.getJSONObject(i);
                        String id = jobbj.getString(getResources().getString(R.string.TAG_SI_STUDENTS_ID));
                        String fname = jobbj.getString(getResources().getString(R.string.TAG_SI_STUDENTS_FNAME));
                        String lname = jobbj.getString(getResources().getString(R.string.TAG_SI_STUDENTS_LNAME));
                        String fname_father = jobbj.getString(getResources().getString(R.string.TAG_SI_STUDENTS_FATHERNAME));
                        String adminno = jobbj.getString(getResources().getString(R.string.TAG_SI_STUDENTS_ADDMISSIONNO));
                        String rollno = jobbj.getString(getResources().getString(R.string.TAG_SI_STUDENTS_ROLLNO));
                        String active = jobbj.getString(getResources().getString(R.string.TAG_SI_STUDENTS_ACTIVE));


                        ContentValues con = new ContentValues();
                        con.put(getResources().getString(R.string.TAG_SI_STUDENTS_ID), id);
                        con.put(getResources().getString(R.string.TAG_SI_STUDENTS_FNAME), fname);
                        con.put(getResources().getString(R.string.TAG_SI_STUDENTS_LNAME), lname);
                        con.put(getResources().getString(R.string.TAG_SI_STUDENTS_FATHERNAME), fname_father);
                        con.put(getResources().getString(R.string.TAG_SI_STUDENTS_ADDMISSIONNO), adminno);
                        con.put(getResources().getString(R.string.TAG_SI_STUDENTS_ROLLNO), rollno);
                        con.put(getResources().getString(R.string.TAG_SI_STUDENTS_ACTIVE), active);
                        fetched_stds.add(con);
                    }
                }
            }
            catch (Exception e){
                Log.e(TAG,"doInBackground: StdFetch Error::"+e.toString());
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            imgvw_loader.clearAnimation();
            imgvw_loader.setVisibility(View.INVISIBLE);
            // The student list is published before the table is built, so a table row and its
            // student entry always come from this one fetch.
            arrlst_stds = fetched_stds;

            try
            {
                // An empty result hides the table without clearing its old rows. Submit still
                // refuses, because the student list is empty.
                if(arrlst_stds.size()>0)
                {
                    List<String> cat = new ArrayList<>();
                    // Clears all rows, then puts the header back as child 0, which keeps the
                    // submit loop's offset of one.
                    tbllt_container.removeAllViews();
                    tbllt_container.addView(tblrow_head);

                    for(int i=0;i<arrlst_stds.size();i++){
                        ContentValues con = arrlst_stds.get(i);

                        //inflate the row layout
                        TableRow row = (TableRow) View.inflate(context,R.layout.row4_attnd,null);
                        ((TextView)row.findViewById(R.id.txtvw_sno)).setText((i+1) + "");
                        ((TextView)row.findViewById(R.id.txtvw_name)).setText(con.getAsString(getResources().getString(R.string.TAG_SI_STUDENTS_FNAME)) + " " + con.getAsString(getResources().getString(R.string.TAG_SI_STUDENTS_LNAME)));

                        // Show inactive students in the error color
                        if(con.getAsString(getResources().getString(R.string.TAG_SI_STUDENTS_ACTIVE)).equalsIgnoreCase("0"))
                        {
                            ((TextView)row.findViewById(R.id.txtvw_name)).setTextColor(getResources().getColor(R.color.color_error));
                        }

                        // The reason field and the toggle are made final so the row's own click
                        // listener changes only this row.
                        final EditText edtxt_reason = (EditText)row.findViewById(R.id.edtxt_reason);
                        final ImageButton imgbtn_switch = ((ImageButton)row.findViewById(R.id.imgbtn_switch));
                        // Every new row starts as present. The tag, not the image, is what the
                        // submit loop and the toggle read.
                        imgbtn_switch.setTag(R.drawable.switch_p);
                        imgbtn_switch.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Switching to absent enables the reason field and clears it, so
                                // an earlier "~" is never read as a reason.
                                if(imgbtn_switch.getTag().equals(R.drawable.switch_p)) {
                                    imgbtn_switch.setImageResource(R.drawable.switch_a);
                                    imgbtn_switch.setTag(R.drawable.switch_a);
                                    edtxt_reason.setEnabled(true);
                                    edtxt_reason.setText("");
                                }
                                else if(imgbtn_switch.getTag().equals(R.drawable.switch_a)) {
                                    // Switching back to present disables the field and shows "~".
                                    // The submit loop ignores this text for present students.
                                    imgbtn_switch.setImageResource(R.drawable.switch_p);
                                    imgbtn_switch.setTag(R.drawable.switch_p);
                                    edtxt_reason.setEnabled(false);
                                    edtxt_reason.setText("~");
                                }
                            }
                        });

                        // Shades every other row, starting with the first student (index 0,
                        // numbered 1).
                        if(i%2==0){
                            row.setBackgroundColor(getResources().getColor(R.color.base_grey_lt));
                        }
                        tbllt_container.addView(row);
                    }
                    // The table and the error text are shown in turn, so exactly one of them is
                    // visible after a fetch.
                    tbllt_container.setVisibility(View.VISIBLE);
                    txtvw_error.setVisibility(View.GONE);
                }
                else
                {
                    // The same hide-and-show runs for an empty result and for an exception while
                    // building rows.
                    tbllt_container.setVisibility(View.GONE);
                    txtvw_error.setVisibility(View.VISIBLE);
                }
            }
            catch (Exception e)
            {
                // A failure while building rows leaves the student list published but the table
                // hidden.
                Log.e(TAG,"onPostExecute: stdfetch error::"+e.toString());
                tbllt_container.setVisibility(View.GONE);
                txtvw_error.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Posts each built student row as its own insert request, one at a time. On complete success
     * it closes the screen; otherwise it shows an error and stays open.
     */
    public class submitattnd extends AsyncTask<String,String,String>{
        /**
         * Ends true only if every request so far returned success 1. It starts false, so an empty
         * list counts as failure.
         */
        Boolean bool_data = false;

        @Override
        protected void onPreExecute() {
            imgvw_loader2.startAnimation(anim_rotate);
            imgvw_loader2.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... params) {
            // Requests run in row order and stop at the first failure. Rows already sent stay
            // sent, and none are undone here.
            if(arrlst_finalattnd.size()>0){
                for(int i=0;i<arrlst_finalattnd.size();i++)
                {
                    List<NameValuePair> param = arrlst_finalattnd.get(i);
                    // Adds the database name to the stored row list itself, so that list now holds
                    // nine pairs instead of eight.
                    param.add(new BasicNameValuePair(getResources().getString(R.string.TAG_DBNAME),_dbname));
                    // The request is made outside the try, which only covers reading the success
                    // field from the response.
                    JSONObject jobj = jhndlr.makeHttpRequest(getResources().getString(R.string.url_ins_attnddaily), "POST", param);

                    Log.e(TAG, "doInBackground: submit response::" + jobj.toString());
                    try
                    {
                        int sucess = jobj.getInt(getResources().getString(R.string.TAG_SUCCESS));

                        // Each success sets the flag again, so after a later failure the flag is
                        // false and the loop has already stopped.
                        if(sucess == 1){
                            bool_data = true;
                        }
                        else{
                            // A non-success answer stops the loop, so the students after this one
                            // are not sent.
                            bool_data = false;
                            break;
                        }
                    }
                    catch (Exception e)
                    {
                        Log.e(TAG,"doInBackground: attndsubmit error::"+e.toString());
                        bool_data = false;
                        break;
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            imgvw_loader2.clearAnimation();
            imgvw_loader2.setVisibility(View.INVISIBLE);

            // The activity closes only after a fully successful submit; the failure path below
            // stays on screen with all rows and toggles unchanged.
            if(bool_data){
                Toast.makeText(context,"Data Inserted Successfully!",Toast.LENGTH_SHORT).show();
                finish();
            }
            else
            {
                // Shown both when a request fails and when there was nothing to send.
                Toast.makeText(context,"Error in Data Insertion!",Toast.LENGTH_SHORT).show();
            }
        }
    }

}
