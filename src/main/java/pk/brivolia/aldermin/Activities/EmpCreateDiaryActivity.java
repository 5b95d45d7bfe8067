/*
 * Lets an employee choose a batch and a start date and then shows that batch's subjects and
 * students, with each student as a checkbox. onCreate reads the school id from the launching
 * intent and the database name, employee id and department from session preferences, then starts
 * getBatches. getBatches fills the batch list and the batch spinner. Each selection on that
 * spinner sets the selected batch and class ids and starts getsubjects and getstds. Those two
 * tasks rebuild the subject spinner and the student checkbox table. The tasks do their network
 * work on a worker thread through JsonHandler POST requests and share state through the activity's
 * fields, with the string "404" marking a value that is not set.
 */
package pk.brivolia.aldermin.Activities;

import android.app.DatePickerDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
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

/**
 * Activity fields are written by the UI thread and by the tasks' onPostExecute, and doInBackground
 * reads them from a worker thread. The field values are whatever the fields hold when a task
 * starts.
 */
public class EmpCreateDiaryActivity extends AppCompatActivity {
    /**
     * "404" is the not-set marker: getBatches skips its request while _dbname equals it, and
     * getsubjects skips while slctdbatchdid equals it.
     */
    String _schoolid = "404";
    String TAG = "CrtDiaryAct";
    String _dbname = "404";
    EditText edtxt_title, edtxt_det;
    TextView txtvw_error;
    ArrayList<ContentValues> arrlst_subjects, arrlst_stds, arrlst_slctdstd, arrlst_batches;
    String _id,_dept;

    /**
     * Holds the start date as year-month-day without zero padding, built in the date picker
     * callback; it stays "404" until a date is chosen.
     */
    String sdate = "404";
    String edate = "404";
    /**
     * Selected batch, class and subject ids, filled from the first fetched row and then from
     * spinner selections, and sent with the student request.
     */
    String slctdbatchdid = "404";
    String slctdclassid = "404";
    String slctdsubjid = "404";
    String slctddeptid = "404";
    String slctdtchrid = "404";

    /**
     * Checkboxes of the students currently shown, rebuilt on each student load so the all and none
     * buttons act only on the current list.
     */
    ArrayList<CheckBox> arrlst_chkboxs;

    ConnectivityCheck connchk;

    Context _context = EmpCreateDiaryActivity.this;
    ImageButton imgbtn_submit;
    ImageView imgvw_loader, imgvw_loader2;
    TextInputLayout txtinpt_title, txtinpt_det;
    Spinner spnnr_batches, spnnr_sub;
    Button btn_sdate, btn_edate;

    /**
     * Last chosen start date, seeded with today in onCreate and used to open the picker on that
     * date; mm is zero-based as in Calendar.MONTH.
     */
    int mm = 0;
    int yy = 0;
    int dd = 0;

    /**
     * Second date triple, seeded with today in onCreate.
     */
    int mm2 = 0;
    int yy2 = 0;
    int dd2 = 0;

    TableLayout tbllt_stdlist;
    TableRow tblrow_head, tblrow_btns;
    List<NameValuePair> lst_final;
    JsonHandler jhndlr = new JsonHandler();
    SharedPreferences spref_sess;
    SharedPreferences.Editor edtr_sess;
    Animation anim_rotate;

    /**
     * Wires the views and listeners first and starts the batch fetch last, so the fetch result has
     * a spinner and listener to feed.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_emp_create_diary);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The school id comes from the intent; on any exception it falls back to the "404" marker
        // instead of leaving the screen unopened.
        try {
            _schoolid = getIntent().getStringExtra(getResources().getString(R.string.TAG_SI_SCHOOLS_ID));
        } catch (Exception e) {
            Log.e(TAG, "onCreate: intent fetch error::" + e.toString());
            _schoolid = "404";
        }

        // Mode 0 opens the session preferences privately; missing keys default to "404", which
        // getBatches checks for the database name.
        spref_sess = getApplicationContext().getSharedPreferences(getResources().getString(R.string.spref_sess), 0);
        edtr_sess = spref_sess.edit();

        _dbname = spref_sess.getString(getResources().getString(R.string.TAG_DBNAME), "404");
        _id=spref_sess.getString(getResources().getString(R.string.TAG_SI_APPUSERS_SYSID),"404");
        _dept=spref_sess.getString(getResources().getString(R.string.TAG_SI_EMPS_DEPT),"404");

        // Both date triples start at today's day, zero-based month and year from one Calendar
        // read.
        Calendar cal2 = Calendar.getInstance();
        dd = cal2.get(Calendar.DAY_OF_MONTH);
        mm = cal2.get(Calendar.MONTH);
        yy = cal2.get(Calendar.YEAR);

        dd2 = cal2.get(Calendar.DAY_OF_MONTH);
        mm2 = cal2.get(Calendar.MONTH);
        yy2 = cal2.get(Calendar.YEAR);
        connchk = new ConnectivityCheck(_context);
        anim_rotate = AnimationUtils.loadAnimation(_context, R.anim.rotate);

        btn_sdate = (Button) findViewById(R.id.btn_sdate);
        imgvw_loader = (ImageView) findViewById(R.id.imgvw_loader);
        imgvw_loader2 = (ImageView) findViewById(R.id.imgvw_loader2);

        spnnr_batches = (Spinner) findViewById(R.id.spnnr_batch);
        spnnr_sub = (Spinner) findViewById(R.id.spnnr_sub);

        tbllt_stdlist = (TableLayout) findViewById(R.id.tbllt_stdlist);
        tblrow_head = (TableRow) findViewById(R.id.tblrow_head);
        tblrow_btns = (TableRow) findViewById(R.id.tblrow_btn);

        txtvw_error = (TextView) findViewById(R.id.txtvw_error);
        imgbtn_submit =(ImageButton)findViewById(R.id.imgbtn_submit) ;

        txtinpt_title = (TextInputLayout) findViewById(R.id.input_layout_title);
        txtinpt_det = (TextInputLayout) findViewById(R.id.input_layout_desc);

        edtxt_title = (EditText) findViewById(R.id.input_title);
        edtxt_det = (EditText) findViewById(R.id.input_desc);

        // Hands the root view of the window to the connectivity helper once at start-up.
        connchk.isConnected_snackbar(getWindow().getDecorView().getRootView());

        // Typing in the title clears any error shown on its input layout; the detail field below
        // gets the same watcher.
        edtxt_title.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence text, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence text, int start, int before, int count) {
                txtinpt_title.setErrorEnabled(false);
                txtinpt_title.setError(null);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        edtxt_det.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence text, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence text, int start, int before, int count) {
                txtinpt_det.setErrorEnabled(false);
                txtinpt_det.setError(null);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // Opens a date picker on the last chosen date and stores the choice in the button label,
        // in sdate and in the yy, mm and dd fields.
        btn_sdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DatePickerDialog dialog = new DatePickerDialog(_context, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int yy, int mm, int dd) {
                        // The callback's parameters shadow the fields, so the fields are set
                        // through EmpCreateDiaryActivity.this. mm is zero-based: with mm=2, dd=5
                        // and year Y, the label uses arr_months[2] and sdate becomes "Y-3-5".
                        btn_sdate.setText(dd + " " + getResources().getStringArray(R.array.arr_months)[mm] + ", " + yy);
                        sdate = yy + "-" + (mm + 1) + "-" + dd;
                        EmpCreateDiaryActivity.this.yy = yy;
                        EmpCreateDiaryActivity.this.mm = mm;
                        EmpCreateDiaryActivity.this.dd = dd;
                    }
                }, yy, mm, dd);
                dialog.show();
            }
        });

        // Each batch selection restarts both dependent fetches, so the subject spinner and student
        // table always follow the chosen batch.
        spnnr_batches.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // An empty batch list means the spinner shows only its "No Batch Found" entry. The
                // ids then go back to "404", so getsubjects skips its request, while getstds still
                // posts those values.
                if(arrlst_batches.size()>0){
                    slctdbatchdid = arrlst_batches.get(i).getAsString(getResources().getString(R.string.TAG_SI_BATCHES_ID));
                    slctdclassid = arrlst_batches.get(i).getAsString(getResources().getString(R.string.TAG_SI_BATCHES_CLASSID));
                }else {
                    slctdbatchdid="404";
                    slctdclassid="404";
                }

                // Each AsyncTask instance can run only once, so every selection creates new ones.
                // Both tasks share imgvw_loader2, and whichever finishes first hides it.
                new getsubjects().execute();
                new getstds().execute();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // Loads the batches taught by this employee; the spinner listener above handles what
        // follows.
        new getBatches().execute();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_school_org_tab, menu);
        return true;
    }

    /**
     * The home action opens the employee dashboard with the current school id and closes this
     * screen; every item still goes on to the superclass handler.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();
        if (id == R.id.action_home) {
            Intent i = new Intent(_context, EmpDashActivity.class);
            i.putExtra(getResources().getString(R.string.TAG_SI_SCHOOLS_ID), _schoolid);
            startActivity(i);
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    //AsynchTask Sections

    //Batch Fetch Task
    public class getBatches extends AsyncTask<String, String, String> {

        /**
         * Runs on the UI thread before the request: starts the rotating loader.
         */
        @Override
        protected void onPreExecute() {
            imgvw_loader2.startAnimation(anim_rotate);
            imgvw_loader2.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... strings) {
            // With no database name in the session, no request is made and arrlst_batches keeps
            // its earlier value, which may be null.
            if (!_dbname.equals("404")) {
                // A fresh list replaces the old one, so a failed request leaves an empty list
                // rather than stale batches.
                arrlst_batches = new ArrayList<ContentValues>();
                List<NameValuePair> lst_nvp = new ArrayList<NameValuePair>();
                lst_nvp.add(new BasicNameValuePair(getResources().getString(R.string.TAG_DBNAME), _dbname));
                lst_nvp.add(new BasicNameValuePair(getResources().getString(R.string.TAG_SI_BATCHES_SCHLID), _schoolid));
                lst_nvp.add(new BasicNameValuePair(getResources().getString(R.string.TAG_SI_EMPS_ID), _id));

                try {
                    Log.e(TAG, "doInBackground: creatediary batch fetch posting list::" + lst_nvp);
                    // The request posts the database name, school id and employee id. A success
                    // value of 1 is the only case in which the batches array is read.
                    JSONObject jobj = jhndlr.makeHttpRequest(getResources().getString(R.string.url_slct_batches_byempid), "POST", lst_nvp);
                    Log.e(TAG, "doInBackground: batch fetch response::" + jobj.toString());
                    int res = jobj.getInt(getResources().getString(R.string.TAG_SUCCESS));
                    if (res == 1) {
                        JSONArray jarr = jobj.getJSONArray(getResources().getString(R.string.TAG_SI_BATCHES));
                        for (int i = 0; i < jarr.length(); i++) {
                            JSONObject jobj1 = jarr.getJSONObject(i);
                            String id = jobj1.getString(getResources().getString(R.string.TAG_SI_BATCHES_ID));
                            String name = jobj1.getString(getResources().getString(R.string.TAG_SI_BATCHES_NAME));
                            String code = jobj1.getString(getResources().getString(R.string.TAG_SI_BATCHES_CODE));
                            String clsid = jobj1.getString(getResources().getString(R.string.TAG_SI_BATCHES_CLASSID));
                            String schlid = jobj1.getString(getResources().getString(R.string.TAG_SI_BATCHES_SCHLID));
                            // These locals shadow the activity's sdate and edate, so batch dates
                            // never change the chosen diary dates.
                            String sdate = jobj1.getString(getResources().getString(R.string.TAG_SI_BATCHES_SDATE));
                            String edate = jobj1.getString(getResources().getString(R.string.TAG_SI_BATCHES_EDATE));
                            String stat = jobj1.getString(getResources().getString(R.string.TAG_SI_BATCHES_STAT));
                            String actv = jobj1.getString(getResources().getString(R.string.TAG_SI_BATCHES_ACTIVE));
                            String classname = jobj1.getString(getResources().getString(R.string.TAG_SI_CLASSES_NAME));
                            String clscode = jobj1.getString(getResources().getString(R.string.TAG_SI_CLASSES_CODE));
                            String clssecname = jobj1.getString(getResources().getString(R.string.TAG_SI_CLASSES_SECTIONAME));

                            ContentValues cv_batche = new ContentValues();
                            cv_batche.put(getResources().getString(R.string.TAG_SI_BATCHES_ID), id);
                            cv_batche.put(getResources().getString(R.string.TAG_SI_BATCHES_NAME), name);
                            cv_batche.put(getResources().getString(R.string.TAG_SI_BATCHES_CODE), code);
                            cv_batche.put(getResources().getString(R.string.TAG_SI_BATCHES_CLASSID), clsid);
                            cv_batche.put(getResources().getString(R.string.TAG_SI_BATCHES_SCHLID), schlid);
                            cv_batche.put(getResources().getString(R.string.TAG_SI_BATCHES_SDATE), sdate);
                            cv_batche.put(getResources().getString(R.string.TAG_SI_BATCHES_EDATE), edate);
                            cv_batche.put(getResources().getString(R.string.TAG_SI_BATCHES_STAT), stat);
                            cv_batche.put(getResources().getString(R.string.TAG_SI_BATCHES_ACTIVE), actv);
                            cv_batche.put(getResources().getString(R.string.TAG_SI_CLASSES_NAME), classname);
                            cv_batche.put(getResources().getString(R.string.TAG_SI_CLASSES_CODE), clscode);
                            cv_batche.put(getResources().getString(R.string.TAG_SI_CLASSES_SECTIONAME), clssecname);

                            // Each row keeps batch fields together with its class name, code and
                            // section, which onPostExecute needs for the spinner label.
                            arrlst_batches.add(cv_batche);
                        }
                    }
                } catch (Exception e) {
                    Log.e(TAG, "doInBackground: BatchFetch error::" + e.toString());
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            imgvw_loader2.setVisibility(View.INVISIBLE);
            imgvw_loader2.clearAnimation();
            try{
                // A null list, from a skipped request, throws here and is logged, leaving the
                // spinner without an adapter.
                if (arrlst_batches.size() > 0) {
                    List<String> lst_ab = new ArrayList<>();
                    for (int i = 0; i < arrlst_batches.size(); i++) {
                        // Each label reads "(class section) batch", in the same order as
                        // arrlst_batches, so spinner position i maps to arrlst_batches.get(i).
                        lst_ab.add("(" + arrlst_batches.get(i).getAsString(getResources().getString(R.string.TAG_SI_CLASSES_NAME)) + " " + arrlst_batches.get(i).getAsString(getResources().getString(R.string.TAG_SI_CLASSES_SECTIONAME)) + ") " + arrlst_batches.get(i).getAsString(getResources().getString(R.string.TAG_SI_BATCHES_NAME)));
                    }
                    spnnr_batches.setAdapter(new ArrayAdapter<String>(_context, android.R.layout.simple_spinner_item, lst_ab));
                    // Seeds the selection with the first batch so the ids are set even before the
                    // spinner reports a selection.
                    slctdbatchdid = arrlst_batches.get(0).getAsString(getResources().getString(R.string.TAG_SI_BATCHES_ID));
                    slctdclassid = arrlst_batches.get(0).getAsString(getResources().getString(R.string.TAG_SI_BATCHES_CLASSID));
                } else {
                    // A single placeholder entry keeps the spinner selectable; its selection is
                    // handled by the empty-list branch of the listener.
                    List<String> lst_ab = new ArrayList<>();
                    lst_ab.add("No Batch Found");
                    spnnr_batches.setAdapter(new ArrayAdapter<String>(_context, android.R.layout.simple_spinner_item, lst_ab));
                }
            }catch (Exception e){
                Log.e(TAG, "onPostExecute: BatchFetch Error::"+e.toString());
            }
        }
    }

    //Subject Fetch Task
    public class getsubjects extends AsyncTask<String, String, String> {
        /**
         * Left null when no batch is selected, which onPostExecute reads as "keep the previous
         * subjects".
         */
        ArrayList<ContentValues> arrlst_fetched;

        @Override
        protected void onPreExecute() {
            imgvw_loader2.startAnimation(anim_rotate);
            imgvw_loader2.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... strings) {
            // The request posts the database name, employee id and school id; the batch id only
            // gates whether it is sent.
            if (!slctdbatchdid.equals("404")) {
                arrlst_fetched = new ArrayList<ContentValues>();
                List<NameValuePair> lst_nvp = new ArrayList<NameValuePair>();
                lst_nvp.add(new BasicNameValuePair(getResources().getString(R.string.TAG_DBNAME), _dbname));
                lst_nvp.add(new BasicNameValuePair(getResources().getString(R.string.TAG_SI_EMPS_ID), _id));
                lst_nvp.add(new BasicNameValuePair(getResources().getString(R.string.TAG_SI_SCHOOLS_ID), _schoolid));

                try {
                    Log.e(TAG, "doInBackground: subj posting list::" + lst_nvp.toString());
                    JSONObject jobj = jhndlr.makeHttpRequest(getResources().getString(R.string.url_slct_subjects_foremp), "POST", lst_nvp);
                    Log.e(TAG, "doInBackground: subj json response::" + jobj.toString());
                    int res = jobj.getInt(getResources().getString(R.string.TAG_SUCCESS));
                    if (res == 1) {
                        JSONArray jarr = jobj.getJSONArray(getResources().getString(R.string.TAG_SI_SUBJECTS));
                        for (int i = 0; i < jarr.length(); i++) {
                            JSONObject jobj1 = jarr.getJSONObject(i);
                            String id=jobj1.getString(getResources().getString(R.string.TAG_SI_SUBJECTS_ID));
                            String name=jobj1.getString(getResources().getString(R.string.TAG_SI_SUBJECTS_NAME));
                            String code=jobj1.getString(getResources().getString(R.string.TAG_SI_SUBJECTS_CODE));
                            String type=jobj1.getString(getResources().getString(R.string.TAG_SI_SUBJECTS_TYPE));
                            String clsid=jobj1.getString(getResources().getString(R.string.TAG_SI_SUBJECTS_CLASSID));
                            String schlid=jobj1.getString(getResources().getString(R.string.TAG_SI_SUBJECTS_SCHLID));
                            String actv=jobj1.getString(getResources().getString(R.string.TAG_SI_SUBJECTS_ACTIVE));

                            ContentValues cv_subj=new ContentValues();
                            cv_subj.put(getResources().getString(R.string.TAG_SI_SUBJECTS_ID),id);
                            cv_subj.put(getResources().getString(R.string.TAG_SI_SUBJECTS_NAME),name);
                            cv_subj.put(getResources().getString(R.string.TAG_SI_SUBJECTS_CODE),code);
                            cv_subj.put(getResources().getString(R.string.TAG_SI_SUBJECTS_TYPE),type);
                            cv_subj.put(getResources().getString(R.string.TAG_SI_SUBJECTS_CLASSID),clsid);
                            cv_subj.put(getResources().getString(R.string.TAG_SI_SUBJECTS_SCHLID),schlid);
                            cv_subj.put(getResources().getString(R.string.TAG_SI_SUBJECTS_ACTIVE),actv);

                            arrlst_fetched.add(cv_subj);
                        }
                    }
                } catch (Exception e) {
                    Log.e(TAG, "doInBackground: subFetchError::" + e.toString());
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            // Only a task that actually queried replaces arrlst_subjects; otherwise the earlier
            // list, possibly null, is shown again.
            if (arrlst_fetched != null) arrlst_subjects = arrlst_fetched;
            imgvw_loader2.setVisibility(View.INVISIBLE);
            imgvw_loader2.clearAnimation();
            try{
                // A null subject list throws and lands in the catch below, which shows the same
                // placeholder as an empty list.
                if (arrlst_subjects.size() > 0) {
                    List<String> lst_ab = new ArrayList<>();
                    for (int i = 0; i < arrlst_subjects.size(); i++) {
                        // Each label reads "name ~ type", indexed like arrlst_subjects.
                        lst_ab.add(arrlst_subjects.get(i).getAsString(getResources().getString(R.string.TAG_SI_SUBJECTS_NAME))+" ~ "+arrlst_subjects.get(i).getAsString(getResources().getString(R.string.TAG_SI_SUBJECTS_TYPE)));
                    }
                    spnnr_sub.setAdapter(new ArrayAdapter<String>(_context, android.R.layout.simple_spinner_item,lst_ab));
                    // The selected subject id is taken from the first subject.
                    slctdsubjid = arrlst_subjects.get(0).getAsString(getResources().getString(R.string.TAG_SI_SUBJECTS_ID));
                }else {
                    List<String> lst_ab = new ArrayList<>();
                    lst_ab.add("No Subject Found");
                    spnnr_sub.setAdapter(new ArrayAdapter<String>(_context, android.R.layout.simple_spinner_item, lst_ab));
                }
            }catch (Exception e){
                // Falls back to the "No Subject Found" placeholder so the spinner never keeps a
                // list from a different batch after an error.
                Log.e(TAG, "onPostExecute: subFetchError::"+e.toString());
                List<String> lst_ab = new ArrayList<>();
                lst_ab.add("No Subject Found");
                spnnr_sub.setAdapter(new ArrayAdapter<String>(_context, android.R.layout.simple_spinner_item, lst_ab));
            }
        }
    }

    //Student Fetch Task
    public class getstds extends AsyncTask<String, String, String> {
        /**
         * Starts non-null and is recreated in doInBackground, so onPostExecute always gets a list,
         * empty when the request fails.
         */
        ArrayList<ContentValues> arrlst_fetched = new ArrayList<ContentValues>();

        @Override
        protected void onPreExecute() {
            imgvw_loader2.startAnimation(anim_rotate);
            imgvw_loader2.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... strings) {
            // Unlike getsubjects, this task always posts, even when the batch and class ids are
            // still "404".
            arrlst_fetched = new ArrayList<ContentValues>();
            List<NameValuePair> lst_nvp = new ArrayList<NameValuePair>();
            lst_nvp.add(new BasicNameValuePair(getResources().getString(R.string.TAG_DBNAME), _dbname));
            lst_nvp.add(new BasicNameValuePair(getResources().getString(R.string.TAG_SI_STUDENTS_BATCHID), slctdbatchdid));
            lst_nvp.add(new BasicNameValuePair(getResources().getString(R.string.TAG_SI_STUDENTS_CLASSID), slctdclassid));
            try {
                JSONObject jobj = jhndlr.makeHttpRequest(getResources().getString(R.string.url_slct_std_bybatchandclass), "POST", lst_nvp);
                // Only a success value of 1 fills the list; any other value or an exception leaves
                // it empty, and the error text is shown instead.
                int res = jobj.getInt(getResources().getString(R.string.TAG_SUCCESS));
                if (res == 1) {
                    JSONArray jarr = jobj.getJSONArray(getResources().getString(R.string.TAG_SI_STUDENTS));
                    for (int i = 0; i < jarr.length(); i++) {
                        JSONObject jobj_std = jarr.getJSONObject(i);
                        String id = jobj_std.getString(getResources().getString(R.string.TAG_SI_STUDENTS_ID));
                        String fname = jobj_std.getString(getResources().getString(R.string.TAG_SI_STUDENTS_FNAME));
                        String lname = jobj_std.getString(getResources().getString(R.string.TAG_SI_STUDENTS_LNAME));
                        String rollno = jobj_std.getString(getResources().getString(R.string.TAG_SI_STUDENTS_ROLLNO));
                        String schoolid = jobj_std.getString(getResources().getString(R.string.TAG_SI_STUDENTS_SCHLID));
                        String clsid = jobj_std.getString(getResources().getString(R.string.TAG_SI_STUDENTS_CLASSID));
                        String batchid = jobj_std.getString(getResources().getString(R.string.TAG_SI_STUDENTS_BATCHID));

                        ContentValues cv_student = new ContentValues();
                        cv_student.put(getResources().getString(R.string.TAG_SI_STUDENTS_ID), id);
                        cv_student.put(getResources().getString(R.string.TAG_SI_STUDENTS_FNAME), fname);
                        cv_student.put(getResources().getString(R.string.TAG_SI_STUDENTS_LNAME), lname);
                        cv_student.put(getResources().getString(R.string.TAG_SI_STUDENTS_ROLLNO), rollno);
                        cv_student.put(getResources().getString(R.string.TAG_SI_STUDENTS_SCHLID), schoolid);
                        cv_student.put(getResources().getString(R.string.TAG_SI_STUDENTS_CLASSID), clsid);
                        cv_student.put(getResources().getString(R.string.TAG_SI_STUDENTS_BATCHID), batchid);

                        arrlst_fetched.add(cv_student);
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "doInBackground: StdfetchError::" + e.toString());
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            // Replaces the student list on every run, so a failed load empties it.
            arrlst_stds = arrlst_fetched;
            imgvw_loader2.setVisibility(View.INVISIBLE);
            imgvw_loader2.clearAnimation();

            try {
                if (arrlst_stds.size() > 0) {
                    Boolean addedrow=false;
                    // Resets the checkbox list before rebuilding, so entries from an earlier batch
                    // never stay selectable.
                    arrlst_chkboxs = new ArrayList<>();
                    // Clears the table and re-adds the header row and the button row, so they
                    // always stay above the student rows.
                    tbllt_stdlist.removeAllViews();
                    tbllt_stdlist.addView(tblrow_head);

                    // The all and none buttons walk arrlst_chkboxs when clicked, so they act on
                    // whichever list is current at that moment.
                    Button btn_all = (Button) tblrow_btns.findViewById(R.id.btn_all);
                    btn_all.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            for (int i = 0; i < arrlst_chkboxs.size(); i++) {
                                arrlst_chkboxs.get(i).setChecked(true);
                            }
                        }
                    });
                    Button btn_none = (Button) tblrow_btns.findViewById(R.id.btn_none);
                    btn_none.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            for (int i = 0; i < arrlst_chkboxs.size(); i++) {
                                arrlst_chkboxs.get(i).setChecked(false);
                            }
                        }
                    });
                    tbllt_stdlist.addView(tblrow_btns);

                    // Students go into inflated rows that each hold three checkboxes; a row is
                    // added to the table once its third box is filled.
                    TableRow trw_chk = (TableRow) View.inflate(_context, R.layout.row3_chkbox, null);
                    CheckBox chkbox1 = (CheckBox) trw_chk.findViewById(R.id.chkbox1);
                    CheckBox chkbox2 = (CheckBox) trw_chk.findViewById(R.id.chkbox2);
                    CheckBox chkbox3 = (CheckBox) trw_chk.findViewById(R.id.chkbox3);

                    Log.e(TAG, "onPostExecute: stdlist size::" + arrlst_stds.size());

                    // z is the next free slot (0, 1 or 2) in the current row. addedrow records
                    // whether that row is already in the table.
                    int z = 0;
                    for (int o = 0; o < arrlst_stds.size(); o++) {
                        ContentValues cv = arrlst_stds.get(o);
                        String fullname = cv.getAsString(getResources().getString(R.string.TAG_SI_STUDENTS_FNAME)) + " " + cv.getAsString(getResources().getString(R.string.TAG_SI_STUDENTS_LNAME));
                        if (z == 0) {
                            chkbox1.setText(fullname);
                            chkbox1.setVisibility(View.VISIBLE);
                            arrlst_chkboxs.add(chkbox1);
                            z = z + 1;
                            addedrow=false;
                        } else if (z == 1) {
                            chkbox2.setText(fullname);
                            chkbox2.setVisibility(View.VISIBLE);
                            arrlst_chkboxs.add(chkbox2);
                            z = z + 1;
                            addedrow=false;
                        } else if (z == 2) {
                            // The third slot completes the row, so it is added now and a fresh row
                            // is inflated for the next student. z returns to 0.
                            chkbox3.setText(fullname);
                            chkbox3.setVisibility(View.VISIBLE);
                            arrlst_chkboxs.add(chkbox3);
                            tbllt_stdlist.addView(trw_chk);
                            addedrow=true;
                            trw_chk = (TableRow) View.inflate(_context, R.layout.row3_chkbox, null);
                            chkbox1 = (CheckBox) trw_chk.findViewById(R.id.chkbox1);
                            chkbox2 = (CheckBox) trw_chk.findViewById(R.id.chkbox2);
                            chkbox3 = (CheckBox) trw_chk.findViewById(R.id.chkbox3);
                            z = 0;
                        }

                        // On the last student a partly filled row must still be added. With 5
                        // students, the first row is added at o=2 and the second row, holding
                        // students 4 and 5, is added here at o=4. With 3 students, addedrow is
                        // true and the empty fresh row is left out.
                        if (o == arrlst_stds.size() - 1) {
                            if(addedrow==false){
                                tbllt_stdlist.addView(trw_chk);
                            }
                        }
                    }
                    //finally all student list is added
                    tbllt_stdlist.setVisibility(View.VISIBLE);
                    txtvw_error.setVisibility(View.GONE);
                } else {
                    // No students: the table is hidden and the error text is shown in its place.
                    tbllt_stdlist.setVisibility(View.GONE);
                    txtvw_error.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                Log.e(TAG, "onPostExecute: stdfetch error::" + e.toString());
            }
        }
    }
}
