/*
 * Builds a form for a diary entry by loading a school's batches, departments, subjects, teachers
 * and students from a web service and showing them as spinners and a checkbox grid. The school id
 * comes from the launching intent and the database name from session preferences. getBatches runs
 * first and fills the batch and department spinners. Picking a batch starts getsubjects and
 * getstds, and picking a department starts getteachers. All of them share the selected-id fields,
 * where the string "404" marks a value that is not set yet.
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
 * Every background task is an inner class, so each reads and writes the activity's fields
 * directly; a selection made in one listener is what the next task posts.
 */
public class CreateDiaryActivity extends AppCompatActivity {
    /**
     * Set to this activity in onCreate and used by the tasks to build adapters and inflate rows,
     * so no task may run before onCreate assigns it.
     */
    Context context;
    JsonHandler jhndlr = new JsonHandler();
    /**
     * Each list holds one ContentValues per server record, keyed by the same resource strings that
     * name the JSON fields; spinner positions match list indexes one to one.
     */
    ArrayList<ContentValues> arrlst_batches, arrlst_subjects, arrlst_depart;
    /**
     * arrlst_stds is replaced by each getstds run and arrlst_emps by each getteachers run that
     * actually made a request, so both always hold the latest fetch, never a merge.
     */
    ArrayList<ContentValues> arrlst_stds, arrlst_slctdstd, arrlst_emps;
    List<NameValuePair> lst_final;
    Spinner spnnr_tchr, spnnr_batches, spnnr_depart, spnnr_sub;
    ImageView imgvw_loader, imgvw_loader2;
    Animation anim_rotate;
    Button btn_sdate, btn_edate;
    ImageButton imgbtn_submit;
    EditText edtxt_title, edtxt_det;
    TableLayout tbllt_stdlist;
    TableRow tblrow_head, tblrow_btns;
    TextView txtvw_error;
    TextInputLayout txtinpt_title, txtinpt_det;
    /**
     * The checkboxes currently shown in the student grid, in list order; the All and None buttons
     * walk this list at click time, so it must be rebuilt whenever the grid is rebuilt.
     */
    ArrayList<CheckBox> arrlst_chkboxs;
    SharedPreferences spref_sess;
    SharedPreferences.Editor edtr_sess;

    /**
     * Every id starts as "404", and the tasks compare against that exact string to decide whether
     * a request can be made, so a real id equal to "404" would be treated as unset.
     */
    String _schoolid = "404", TAG = "CrtDiaryAct", _dbname = "404",sdate="404",
            edate="404",slctdbatchdid="404",slctdclassid="404"
            ,slctdsubjid="404",slctddeptid="404",slctdtchrid="404";

    ConnectivityCheck connchk;
    /**
     * dd, mm and yy seed the start-date picker and are overwritten after each pick, so the dialog
     * reopens on the last chosen day; mm, like Calendar.MONTH, is zero-based.
     */
    int mm = 0, yy = 0, dd = 0, mm2 = 0, yy2 = 0, dd2 = 0;


    /**
     * Wires views and listeners before starting getBatches at the end, because the spinner
     * listeners and tasks use the fields and views assigned here.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_diary);

        //TOOLBAR
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // getStringExtra returns null for a missing extra rather than throwing, so the catch only
        // restores the "404" marker when the lookup itself fails; a missing extra leaves _schoolid
        // null.
        try {
            _schoolid = getIntent().getStringExtra(getResources().getString(R.string.TAG_SI_SCHOOLS_ID));

        } catch (Exception e) {
            Log.e(TAG, "onCreate: intent fetch error::" + e.toString());
            _schoolid = "404";
        }

        // The database name stored in the session preferences is sent with every request; if it
        // was never stored, the "404" default makes getBatches skip both of its requests.
        spref_sess = getApplicationContext().getSharedPreferences(getResources().getString(R.string.spref_sess), MODE_PRIVATE);
        edtr_sess = spref_sess.edit();

        _dbname = spref_sess.getString(getResources().getString(R.string.TAG_DBNAME), "404");

        // Both date triples start at today's date so the first picker opens on today.
        Calendar c = Calendar.getInstance();
        dd = c.get(Calendar.DATE);
        mm = c.get(Calendar.MONTH);
        yy = c.get(Calendar.YEAR);

        dd2 = c.get(Calendar.DATE);
        mm2 = c.get(Calendar.MONTH);
        yy2 = c.get(Calendar.YEAR);

        context = this;
        anim_rotate = AnimationUtils.loadAnimation(context, R.anim.rotate);

        btn_sdate = (Button) findViewById(R.id.btn_sdate);
        imgvw_loader = (ImageView) findViewById(R.id.imgvw_loader);
        imgvw_loader2 = (ImageView) findViewById(R.id.imgvw_loader2);
        spnnr_batches = (Spinner) findViewById(R.id.spnnr_batch);
        spnnr_sub = (Spinner) findViewById(R.id.spnnr_sub);
        spnnr_depart = (Spinner) findViewById(R.id.spnnr_depart);
        spnnr_tchr = (Spinner) findViewById(R.id.spnnr_tchrs);
        tbllt_stdlist = (TableLayout) findViewById(R.id.tbllt_stdlist);
        tblrow_head = (TableRow) findViewById(R.id.tblrow_head);
        tblrow_btns = (TableRow) findViewById(R.id.tblrow_btn);
        txtvw_error = (TextView) findViewById(R.id.txtvw_error);
        imgbtn_submit= (ImageButton)findViewById(R.id.imgbtn_submit);
        txtinpt_title=(TextInputLayout)findViewById(R.id.input_layout_title);
        txtinpt_det=(TextInputLayout)findViewById(R.id.input_layout_desc);
        edtxt_title=(EditText)findViewById(R.id.input_title);
        edtxt_det=(EditText)findViewById(R.id.input_desc);

        connchk = new ConnectivityCheck(context);
        // Its return value is ignored, so loading starts whether or not a connection is reported.
        connchk.isConnected_snackbar(getWindow().getDecorView().getRootView());

        // Typing in the title clears any error shown on its TextInputLayout, so a stale message
        // does not stay after the user starts correcting the field.
        edtxt_title.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                txtinpt_title.setErrorEnabled(false);
                txtinpt_title.setError(null);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Same clearing as for the title, applied to the description field.
        edtxt_det.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                txtinpt_det.setErrorEnabled(false);
                txtinpt_det.setError(null);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        imgbtn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        btn_sdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker opens on yy/mm/dd, so it shows today the first time and the previous
                // choice after that.
                new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        // monthOfYear is zero-based, matching the index into the arr_months array;
                        // month index 2 with day 5 labels the button "5 " plus the third month
                        // name, then the year.
                        btn_sdate.setText(dayOfMonth + " "
                                + getResources().getStringArray(R.array.arr_months)[monthOfYear] + ", "
                                + year);

                        // Adds 1 to turn the zero-based month into a calendar month, with no zero
                        // padding: day 5, month index 2 gives a string ending "-3-5".
                        sdate=year+"-"+(monthOfYear+1)+"-"+dayOfMonth;

                        // Stored so the next dialog opens on the date just chosen.
                        yy = year;
                        mm = monthOfYear;
                        dd = dayOfMonth;
                    }
                }, yy, mm, dd).show();
            }
        });

        // Runs each time the spinner reports a selection, including the first one after getBatches
        // sets the adapter, so subjects and students load without the user touching the spinner.
        spnnr_batches.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // When the list is empty the spinner only shows the "No Batch Found" placeholder
                // at position 0, so the ids fall back to the marker instead of indexing an empty
                // list.
                if (arrlst_batches.size() > 0) {
                    slctdbatchdid=arrlst_batches.get(position).getAsString(getResources().getString(R.string.TAG_SI_BATCHES_ID));
                    slctdclassid=arrlst_batches.get(position).getAsString(getResources().getString(R.string.TAG_SI_BATCHES_CLASSID));
                } else {
                    slctdbatchdid = "404";
                    slctdclassid="404";
                }

                // Both tasks read slctdbatchdid and slctdclassid, so the ids must be set above
                // before they are started; getsubjects skips its request on the marker, while
                // getstds posts whatever ids are set.
                new getsubjects().execute();
                new getstds().execute();

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {


            }
        });

        // Runs when a department is selected, including the first selection after its adapter is
        // set, and chains to the teacher fetch for that department.
        spnnr_depart.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // An empty department list means the spinner shows only a placeholder, so the
                // marker is stored and getteachers will make no request.
                if (arrlst_depart.size() > 0) {
                    slctddeptid=arrlst_depart.get(position).getAsString(getResources().getString(R.string.TAG_SI_DEPTS_ID));

                } else {
                    slctddeptid = "404";

                }

                // getteachers reads slctddeptid when it runs, so it picks up the id set just
                // above.
                new getteachers().execute();

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {


            }
        });

        // Starts the load chain: this task fills the batch and department spinners, and their
        // selection listeners then start the remaining fetches.
        new getBatches().execute();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_school_org_tab, menu);
        return true;
    }

    /**
     * Only the home action is handled here; every item, home included, still passes on to the
     * superclass call below.
     */
    @Override  //TOOLBAR ON CLICK ACTIONS
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_home) {
            // The school id is passed back so the dashboard opens for the same school; finish
            // removes this form from the back stack.
            Intent i = new Intent(context, AdminDashActivity.class);
            i.putExtra(getResources().getString(R.string.TAG_SI_SCHOOLS_ID), _schoolid);
            startActivity(i);
            finish();
        }


        return super.onOptionsItemSelected(item);
    }

    /**
     * Loads batches and then departments for the current school in one background run, and on the
     * UI thread turns them into the labels for the two spinners.
     */
    public class getBatches extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            // Starts the shared loader animation; each task hides it again in its own
            // onPostExecute.
            imgvw_loader2.startAnimation(anim_rotate);
            imgvw_loader2.setVisibility(View.VISIBLE);

        }

        @Override
        protected String doInBackground(String... args) {


            // With no stored database name neither request is made and both lists stay as they
            // were (null on the first run), so onPostExecute's size checks throw and only log.
            if (!_dbname.equals("404")) {

                // A fresh list per run means stale batches from an earlier run never mix with new
                // ones.
                arrlst_batches = new ArrayList<>();
                List<NameValuePair> lst_bithces = new ArrayList<>();

                lst_bithces.add(new BasicNameValuePair(getResources().getString(R.string.TAG_DBNAME)
                        , _dbname));
                lst_bithces.add(new BasicNameValuePair(getResources().getString(R.string.TAG_SI_BATCHES_SCHLID)
                        , _schoolid));

                // org.json getString throws on a missing key, so one incomplete record stops the
                // loop; records already added stay in the list and the error is only logged.
                try {
                    JSONObject obj_batches = jhndlr.makeHttpRequest(getResources().
                                    getString(R.string.url_slct_batches),
                            "POST",
                            lst_bithces);

                    // Records are read only when the success field equals 1; any other value
                    // leaves the list empty, and the spinner then shows the placeholder.
                    if (obj_batches.getInt(getResources().getString(R.string.TAG_SUCCESS)) == 1) {
                        JSONArray jarry = obj_batches.getJSONArray(getResources().
                                getString(R.string.TAG_SI_BATCHES));
                        for (int k = 0; k < jarry.length(); k++) {

                            JSONObject jBatch = jarry.getJSONObject(k);
                            String id = jBatch.getString(getResources().getString(R.string.TAG_SI_BATCHES_ID));
                            String name = jBatch.getString(getResources().getString(R.string.TAG_SI_BATCHES_NAME));
                            String cod = jBatch.getString(getResources().getString(R.string.TAG_SI_BATCHES_CODE));
                            String classid = jBatch.getString(getResources().getString(R.string.TAG_SI_BATCHES_CLASSID));
                            String schoolid = jBatch.getString(getResources().getString(R.string.TAG_SI_BATCHES_SCHLID));
                            String sdate = jBatch.getString(getResources().getString(R.string.TAG_SI_BATCHES_SDATE));
                            String edate = jBatch.getString(getResources().getString(R.string.TAG_SI_BATCHES_EDATE));
                            String stat = jBatch.getString(getResources().getString(R.string.TAG_SI_BATCHES_STAT));
                            String acti = jBatch.getString(getResources().getString(R.string.TAG_SI_BATCHES_ACTIVE));
                            String name_class = jBatch.getString(getResources().getString(R.string.TAG_SI_CLASSES_NAME));
                            String code_class = jBatch.getString(getResources().getString(R.string.TAG_SI_CLASSES_CODE));
                            String sectname_class = jBatch.getString(getResources().getString(R.string.TAG_SI_CLASSES_SECTIONAME));

                            // All twelve fields are copied, keyed by the same resource strings,
                            // though only the class name, section name, batch name, batch id and
                            // class id are read later in this class.
                            ContentValues cval = new ContentValues();

                            cval.put(getResources().getString(R.string.TAG_SI_BATCHES_ID), id);
                            cval.put(getResources().getString(R.string.TAG_SI_BATCHES_NAME), name);
                            cval.put(getResources().getString(R.string.TAG_SI_BATCHES_CODE), cod);
                            cval.put(getResources().getString(R.string.TAG_SI_BATCHES_CLASSID), classid);
                            cval.put(getResources().getString(R.string.TAG_SI_BATCHES_SCHLID), schoolid);
                            cval.put(getResources().getString(R.string.TAG_SI_BATCHES_SDATE), sdate);
                            cval.put(getResources().getString(R.string.TAG_SI_BATCHES_EDATE), edate);
                            cval.put(getResources().getString(R.string.TAG_SI_BATCHES_STAT), stat);
                            cval.put(getResources().getString(R.string.TAG_SI_BATCHES_ACTIVE), acti);
                            cval.put(getResources().getString(R.string.TAG_SI_CLASSES_NAME), name_class);
                            cval.put(getResources().getString(R.string.TAG_SI_CLASSES_CODE), code_class);
                            cval.put(getResources().getString(R.string.TAG_SI_CLASSES_SECTIONAME), sectname_class);

                            arrlst_batches.add(cval);
                        }

                    }
                } catch (Exception batchfetchE) {
                    Log.e(TAG, "doInBackground: BatchFetch error::" + batchfetchE.toString());
                }

                //FETCH ALL DEPT
                arrlst_depart = new ArrayList<>();
                // The department request sits in its own try block, so a failed batch fetch does
                // not stop the departments from loading.
                List<NameValuePair> lst_depart = new ArrayList<>();

                lst_depart.add(new BasicNameValuePair(getResources().getString(R.string.TAG_DBNAME),
                        _dbname));
                lst_depart.add(new BasicNameValuePair(getResources().getString(R.string.TAG_SI_DEPTS_SCHLID),
                        _schoolid));

                try {
                    JSONObject obj_depart = jhndlr.makeHttpRequest(getResources().
                            getString(R.string.url_slct_depts),
                            "POST", lst_depart);
                    // Same success rule as for batches: only a success value of 1 fills the list.
                    if (obj_depart.getInt(getResources().getString(R.string.TAG_SUCCESS)) == 1) {

                        JSONArray arrayDept = obj_depart.getJSONArray(getResources().
                                getString(R.string.TAG_SI_DEPTS));

                        for (int i = 0; i < arrayDept.length(); i++) {
                            JSONObject jobj=arrayDept.getJSONObject(i);

                            String id= jobj.getString(getResources().
                                    getString(R.string.TAG_SI_DEPTS_ID));
                            String depart= jobj.getString(getResources().
                                    getString(R.string.TAG_SI_DEPTS_DEPARTMENT));
                            String code= jobj.getString(getResources().
                                    getString(R.string.TAG_SI_DEPTS_CODE));
                            String hod= jobj.getString(getResources().
                                    getString(R.string.TAG_SI_DEPTS_HOD));
                            String typeid= jobj.getString(getResources().
                                    getString(R.string.TAG_SI_DEPTS_TYPEID));
                            String contact= jobj.getString(getResources().
                                    getString(R.string.TAG_SI_DEPTS_CONTACT));
                            String extno= jobj.getString(getResources().
                                    getString(R.string.TAG_SI_DEPTS_EXTNO));
                            String location = jobj.getString(getResources().
                                    getString(R.string.TAG_SI_DEPTS_LOCATION));
                            String schoolid = jobj.getString(getResources().
                                    getString(R.string.TAG_SI_DEPTS_SCHLID));
                            String active= jobj.getString(getResources().
                                    getString(R.string.TAG_SI_DEPTS_ACTIVE));

                            ContentValues cval = new ContentValues();
                            cval.put(getResources().getString(R.string.TAG_SI_DEPTS_ID), id);
                            cval.put(getResources().getString(R.string.TAG_SI_DEPTS_DEPARTMENT), depart);
                            cval.put(getResources().getString(R.string.TAG_SI_DEPTS_CODE), code);
                            cval.put(getResources().getString(R.string.TAG_SI_DEPTS_HOD),hod );
                            cval.put(getResources().getString(R.string.TAG_SI_DEPTS_TYPEID), typeid);
                            cval.put(getResources().getString(R.string.TAG_SI_DEPTS_CONTACT), contact);
                            cval.put(getResources().getString(R.string.TAG_SI_DEPTS_EXTNO), extno);
                            cval.put(getResources().getString(R.string.TAG_SI_DEPTS_LOCATION), location);
                            cval.put(getResources().getString(R.string.TAG_SI_DEPTS_SCHLID), schoolid);
                            cval.put(getResources().getString(R.string.TAG_SI_DEPTS_ACTIVE), active);

                            arrlst_depart.add(cval);
                        }


                    }
                } catch (Exception deptfetchE) {
                    Log.e(TAG, "doInBackground: deptFetch error::" + deptfetchE.toString());
                }
            }


            return null;
        }

        /**
         * Runs on the UI thread, so it is the only place here that may touch the spinners; each
         * list is handled in its own try block so a failure in one does not leave the other
         * spinner unset.
         */
        @Override
        protected void onPostExecute(String file_url) {
            imgvw_loader2.setVisibility(View.INVISIBLE);
            imgvw_loader2.clearAnimation();

            try {
                // An empty or null list falls through to the placeholder or the catch; a
                // placeholder entry keeps the spinner from being blank.
                if (arrlst_batches.size() > 0) {
                    List<String> sub = new ArrayList<String>();
                    String temp = "";

                    for (int i = 0; i < arrlst_batches.size(); i++) {
                        // Builds "(class section) batch": class "Grade 5", section "A" and batch
                        // "Morning" give "(Grade 5 A) Morning", and the label index matches the
                        // arrlst_batches index.
                        temp = "(" + arrlst_batches.get(i).getAsString(getResources().
                                getString(R.string.TAG_SI_CLASSES_NAME)) +
                                " " +
                                arrlst_batches.get(i).getAsString(getResources().
                                        getString(R.string.TAG_SI_CLASSES_SECTIONAME))
                                +
                                ") " + arrlst_batches.get(i).getAsString(getResources().
                                getString(R.string.TAG_SI_BATCHES_NAME));
                        sub.add(temp);
                    }

                    ArrayAdapter<String> adapter =
                            new ArrayAdapter<String>(context,
                                    android.R.layout.simple_spinner_item, sub);
                    spnnr_batches.setAdapter(adapter);
                    // Pre-sets the ids from the first batch, which is also the spinner's initial
                    // selection; the selection listener sets the same values again when it fires.
                    slctdbatchdid=arrlst_batches.get(0).getAsString(getResources().
                            getString(R.string.TAG_SI_BATCHES_ID));
                    slctdclassid=arrlst_batches.get(0).getAsString(getResources().
                            getString(R.string.TAG_SI_BATCHES_CLASSID));
                } else {

                    // The placeholder is not backed by a list entry, which is why the selection
                    // listener checks the list size before indexing it.
                    List<String> sub = new ArrayList<String>();
                    sub.add("No Batch Found");
                    ArrayAdapter<String> adapter =
                            new ArrayAdapter<String>(context,
                                    android.R.layout.simple_spinner_item, sub);
                    spnnr_batches.setAdapter(adapter);


                }

            } catch (Exception e) {
                Log.e(TAG, "onPostExecute: BatchFetch Error::" + e.toString());
            }
            try {
                // Same pattern as for batches: labels built from department names, or a single
                // placeholder entry.
                if (arrlst_depart.size() > 0) {
                    List<String> sub = new ArrayList<String>();
                    String temp = "";

                    for (int i = 0; i < arrlst_depart.size(); i++) {
                        temp = arrlst_depart.get(i).getAsString(getResources().getString(R.string.TAG_SI_DEPTS_DEPARTMENT));
                        sub.add(temp);
                    }

                    ArrayAdapter<String> adapter =
                            new ArrayAdapter<String>(context,
                                    android.R.layout.simple_spinner_item, sub);
                    spnnr_depart.setAdapter(adapter);
                    // Matches the spinner's initial position 0 so the teacher fetch has a
                    // department id before any user pick.
                    slctddeptid= arrlst_depart.get(0).getAsString(getResources().getString(R.string.TAG_SI_DEPTS_ID));

                } else {

                    List<String> sub = new ArrayList<String>();
                    sub.add("No Department Found");
                    ArrayAdapter<String> adapter =
                            new ArrayAdapter<String>(context,
                                    android.R.layout.simple_spinner_item, sub);
                    spnnr_depart.setAdapter(adapter);


                }

            } catch (Exception e) {
                Log.e(TAG, "onPostExecute: DeptFetch Error::" + e.toString());
            }
        }


    }


    /**
     * Fetches the subjects for the selected batch's class and fills the subject spinner; it is
     * started from the batch selection listener.
     */
    public class getsubjects extends AsyncTask<String, String, String> {
        /**
         * Stays null when no request is made, which tells onPostExecute to keep the previous
         * subject list.
         */
        ArrayList<ContentValues> arrlst_fetched;

        @Override
        protected void onPreExecute() {
            imgvw_loader2.startAnimation(anim_rotate);
            imgvw_loader2.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... args) {

            // With the batch id still at the marker no request is made and arrlst_fetched stays
            // null.
            if (!slctdbatchdid.equals("404")) {

                arrlst_fetched = new ArrayList<>();
                List<NameValuePair> params = new ArrayList<>();

                params.add(new BasicNameValuePair(getResources().getString(R.string.TAG_DBNAME)
                        , _dbname));
                // The subjects are looked up by class id, not batch id; both come from the same
                // selected batch record.
                params.add(new BasicNameValuePair(getResources().getString(R.string.TAG_SI_SUBJECTS_CLASSID)
                        , slctdclassid));

                try {
                    JSONObject obj = jhndlr.makeHttpRequest(getResources().
                                    getString(R.string.url_slct_subjects),
                            "POST", params);

                    // Only a success value of 1 fills the list; otherwise an empty list replaces
                    // the previous subjects in onPostExecute.
                    if (obj.getInt(getResources().getString(R.string.TAG_SUCCESS)) == 1) {
                        JSONArray array_sub = obj.getJSONArray(getResources().
                                getString(R.string.TAG_SI_SUBJECTS));

                        for (int i = 0; i < array_sub.length(); i++) {

                            JSONObject jsub = array_sub.getJSONObject(i);
                            String id = jsub.getString(getResources().
                                    getString(R.string.TAG_SI_SUBJECTS_ID));
                            String name = jsub.getString(getResources().
                                    getString(R.string.TAG_SI_SUBJECTS_NAME));
                            String code = jsub.getString(getResources().
                                    getString(R.string.TAG_SI_SUBJECTS_CODE));
                            String type = jsub.getString(getResources().
                                    getString(R.string.TAG_SI_SUBJECTS_TYPE));
                            String classid = jsub.getString(getResources().
                                    getString(R.string.TAG_SI_SUBJECTS_CLASSID));
                            String schoolid = jsub.getString(getResources().
                                    getString(R.string.TAG_SI_SUBJECTS_SCHLID));
                            String active = jsub.getString(getResources().
                                    getString(R.string.TAG_SI_SUBJECTS_ACTIVE));

                            ContentValues cv = new ContentValues();
                            cv.put(getResources().
                                    getString(R.string.TAG_SI_SUBJECTS_ID), id);
                            cv.put(getResources().
                                    getString(R.string.TAG_SI_SUBJECTS_NAME), name);
                            cv.put(getResources().
                                    getString(R.string.TAG_SI_SUBJECTS_CODE), code);
                            cv.put(getResources().
                                    getString(R.string.TAG_SI_SUBJECTS_TYPE), type);
                            cv.put(getResources().
                                    getString(R.string.TAG_SI_SUBJECTS_CLASSID), classid);
                            cv.put(getResources().
                                    getString(R.string.TAG_SI_SUBJECTS_SCHLID), schoolid);
                            cv.put(getResources().
                                    getString(R.string.TAG_SI_SUBJECTS_ACTIVE), active);

                            arrlst_fetched.add(cv);
                        }

                    }
                } catch (Exception subfetcE) {
                    Log.e(TAG, "doInBackground: subFetchError::" + subfetcE.toString());
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(String file_url) {
            // Replaces arrlst_subjects only when a request was made: after a skipped fetch the old
            // subjects remain shown, and on the very first skip the list is still null, so the
            // size check throws and the catch shows the placeholder.
            if (arrlst_fetched != null) arrlst_subjects = arrlst_fetched;
            imgvw_loader2.setVisibility(View.INVISIBLE);
            imgvw_loader2.clearAnimation();

            try {
                if (arrlst_subjects.size() > 0) {
                    List<String> sub = new ArrayList<String>();
                    String temp = "";

                    for (int i = 0; i < arrlst_subjects.size(); i++) {
                        // The label is "name ~ type": subject "Physics" with type "Theory" shows
                        // "Physics ~ Theory".
                        temp = arrlst_subjects.get(i).getAsString(getResources().
                                getString(R.string.TAG_SI_SUBJECTS_NAME)) +
                                " ~ " +
                                arrlst_subjects.get(i).getAsString(getResources().
                                        getString(R.string.TAG_SI_SUBJECTS_TYPE));
                        sub.add(temp);
                    }

                    ArrayAdapter<String> adapter =
                            new ArrayAdapter<String>(context,
                                    android.R.layout.simple_spinner_item, sub);
                    spnnr_sub.setAdapter(adapter);
                    // Stores the first subject's id to match the spinner's initial position 0.
                    slctdsubjid=arrlst_subjects.get(0).getAsString(getResources().
                            getString(R.string.TAG_SI_SUBJECTS_ID));

                } else {

                    List<String> sub = new ArrayList<String>();
                    sub.add("No Subject Found");
                    ArrayAdapter<String> adapter =
                            new ArrayAdapter<String>(context,
                                    android.R.layout.simple_spinner_item, sub);
                    spnnr_sub.setAdapter(adapter);


                }

            } catch (Exception e) {
                // Covers a null list or a record missing a key, and still gives the spinner a
                // placeholder so it never stays empty.
                Log.e(TAG, "onPostExecute: subFetchError::" + e.toString());
                List<String> sub = new ArrayList<String>();
                sub.add("No Subject Found");
                ArrayAdapter<String> adapter =
                        new ArrayAdapter<String>(context,
                                android.R.layout.simple_spinner_item, sub);
                spnnr_sub.setAdapter(adapter);

            }
        }


    }

    /**
     * Fetches the employees of the selected department and fills the teacher spinner; it is
     * started from the department selection listener.
     */
    public class getteachers extends AsyncTask<String, String, String> {
        /**
         * Null means no request was made in this run, which onPostExecute uses to keep the
         * previous list.
         */
        ArrayList<ContentValues> arrlst_fetched;

        @Override
        protected void onPreExecute() {
            imgvw_loader2.startAnimation(anim_rotate);
            imgvw_loader2.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... args) {

            // With no department selected no request is made and arrlst_fetched stays null.
            if (!slctddeptid.equals("404")) {

                arrlst_fetched = new ArrayList<>();
                List<NameValuePair> params = new ArrayList<>();

                params.add(new BasicNameValuePair(getResources().getString(R.string.TAG_DBNAME)
                        , _dbname));
                // The department id is sent under the employee department key, so the server
                // filters employees by that field.
                params.add(new BasicNameValuePair(getResources().getString(R.string.TAG_SI_EMPS_DEPT)
                        , slctddeptid));

                try {
                    // Logs the posted pairs, including the database name, at error level on every
                    // run.
                    Log.e(TAG, "doInBackground: tchrfetch posting list"+params.toString());
                    JSONObject obj = jhndlr.makeHttpRequest(getResources().
                                    getString(R.string.url_slct_emps_bydept),
                            "POST", params);

                    // Only a success value of 1 fills the list; a single record missing any of the
                    // 24 keys stops the loop at that record.
                    if (obj.getInt(getResources().getString(R.string.TAG_SUCCESS)) == 1) {
                        JSONArray array_sub = obj.getJSONArray(getResources().
                                getString(R.string.TAG_SI_EMPS));

                        for (int i = 0; i < array_sub.length(); i++) {

                            JSONObject obj_emp = array_sub.getJSONObject(i);
                            String id = obj_emp.getString(getResources().
                                    getString(R.string.TAG_SI_EMPS_ID));
                            String offid = obj_emp.getString(getResources().
                                    getString(R.string.TAG_SI_EMPS_OFFID));
                            String fname = obj_emp.getString(getResources().
                                    getString(R.string.TAG_SI_EMPS_FNAME));
                            String lname = obj_emp.getString(getResources().
                                    getString(R.string.TAG_SI_EMPS_LNAME));
                            String fathname = obj_emp.getString(getResources().
                                    getString(R.string.TAG_SI_EMPS_FATHERNAME));
                            String gender = obj_emp.getString(getResources().
                                    getString(R.string.TAG_SI_EMPS_GENDER));
                            String dob = obj_emp.getString(getResources().
                                    getString(R.string.TAG_SI_EMPS_DOB));
                            String qulfication = obj_emp.getString(getResources().
                                    getString(R.string.TAG_SI_EMPS_QUALIFICATION));
                            String taddr = obj_emp.getString(getResources().
                                    getString(R.string.TAG_SI_EMPS_TADDR));
                            String paddr = obj_emp.getString(getResources().
                                    getString(R.string.TAG_SI_EMPS_PADDR));
                            String cnic = obj_emp.getString(getResources().
                                    getString(R.string.TAG_SI_EMPS_CNIC));
                            String mobile = obj_emp.getString(getResources().
                                    getString(R.string.TAG_SI_EMPS_MOBILE));
                            String email = obj_emp.getString(getResources().
                                    getString(R.string.TAG_SI_EMPS_EMAIL));

                            String expdet = obj_emp.getString(getResources().
                                    getString(R.string.TAG_SI_EMPS_EXPDET));
                            String depttype = obj_emp.getString(getResources().
                                    getString(R.string.TAG_SI_EMPS_DEPTTYPE));
                            String dept = obj_emp.getString(getResources().
                                    getString(R.string.TAG_SI_EMPS_DEPT));
                            String cat = obj_emp.getString(getResources().
                                    getString(R.string.TAG_SI_EMPS_CATEGORY));
                            String pos = obj_emp.getString(getResources().
                                    getString(R.string.TAG_SI_EMPS_POSITION));
                            String grade = obj_emp.getString(getResources().
                                    getString(R.string.TAG_SI_EMPS_GRADE));
                            String basicSal = obj_emp.getString(getResources().
                                    getString(R.string.TAG_SI_EMPS_BASICSALARY));
                            String pic = obj_emp.getString(getResources().
                                    getString(R.string.TAG_SI_EMPS_PIC));
                            String hireDate = obj_emp.getString(getResources().
                                    getString(R.string.TAG_SI_EMPS_HIREDATE));
                            String resigndate = obj_emp.getString(getResources().
                                    getString(R.string.TAG_SI_EMPS_RESIGNDATE));
                            String schoolid = obj_emp.getString(getResources().
                                    getString(R.string.TAG_SI_EMPS_SCHLID));
                            String active = obj_emp.getString(getResources().
                                    getString(R.string.TAG_SI_EMPS_ACTIVE));

                            ContentValues vals_emp = new ContentValues();
                            vals_emp.put(getResources().
                                    getString(R.string.TAG_SI_EMPS_ID), id);
                            vals_emp.put(getResources().
                                    getString(R.string.TAG_SI_EMPS_OFFID), offid);
                            vals_emp.put(getResources().
                                    getString(R.string.TAG_SI_EMPS_FNAME), fname);
                            vals_emp.put(getResources().
                                    getString(R.string.TAG_SI_EMPS_LNAME), lname);
                            vals_emp.put(getResources().
                                    getString(R.string.TAG_SI_EMPS_FATHERNAME), fathname);
                            vals_emp.put(getResources().
                                    getString(R.string.TAG_SI_EMPS_GENDER), gender);
                            vals_emp.put(getResources().
                                    getString(R.string.TAG_SI_EMPS_DOB), dob);
                            vals_emp.put(getResources().
                                    getString(R.string.TAG_SI_EMPS_QUALIFICATION), qulfication);
                            vals_emp.put(getResources().
                                    getString(R.string.TAG_SI_EMPS_TADDR), taddr);
                            vals_emp.put(getResources().
                                    getString(R.string.TAG_SI_EMPS_PADDR), paddr);
                            vals_emp.put(getResources().
                                    getString(R.string.TAG_SI_EMPS_CNIC), cnic);
                            vals_emp.put(getResources().
                                    getString(R.string.TAG_SI_EMPS_MOBILE), mobile);
                            vals_emp.put(getResources().
                                    getString(R.string.TAG_SI_EMPS_EMAIL), email);
                            vals_emp.put(getResources().
                                    getString(R.string.TAG_SI_EMPS_EXPDET), expdet);
                            vals_emp.put(getResources().
                                    getString(R.string.TAG_SI_EMPS_DEPTTYPE), depttype);
                            vals_emp.put(getResources().
                                    getString(R.string.TAG_SI_EMPS_DEPT), dept);
                            vals_emp.put(getResources().
                                    getString(R.string.TAG_SI_EMPS_CATEGORY), cat);
                            vals_emp.put(getResources().
                                    getString(R.string.TAG_SI_EMPS_POSITION), pos);
                            vals_emp.put(getResources().
                                    getString(R.string.TAG_SI_EMPS_GRADE), grade);
                            vals_emp.put(getResources().
                                    getString(R.string.TAG_SI_EMPS_BASICSALARY), basicSal);
                            vals_emp.put(getResources().
                                    getString(R.string.TAG_SI_EMPS_PIC), pic);
                            vals_emp.put(getResources().
                                    getString(R.string.TAG_SI_EMPS_HIREDATE), hireDate);
                            vals_emp.put(getResources().
                                    getString(R.string.TAG_SI_EMPS_RESIGNDATE), resigndate);
                            vals_emp.put(getResources().
                                    getString(R.string.TAG_SI_EMPS_SCHLID), schoolid);
                            vals_emp.put(getResources().
                                    getString(R.string.TAG_SI_EMPS_ACTIVE), active);

                            arrlst_fetched.add(vals_emp);
                        }

                    }
                } catch (Exception empfetcE) {
                    Log.e(TAG, "doInBackground: empFetch error::" + empfetcE.toString());
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(String file_url) {
            // Keeps the earlier teacher list when this run made no request, and replaces it
            // (possibly with an empty list) when it did.
            if (arrlst_fetched != null) arrlst_emps = arrlst_fetched;
            imgvw_loader2.setVisibility(View.INVISIBLE);
            imgvw_loader2.clearAnimation();

            try {
                if (arrlst_emps.size() > 0) {
                    List<String> sub = new ArrayList<String>();
                    String temp = "";

                    for (int i = 0; i < arrlst_emps.size(); i++) {
                        // Each label is "first last", and its index matches arrlst_emps so a
                        // position maps straight back to a record.
                        temp = arrlst_emps.get(i).getAsString(getResources().getString(R.string.TAG_SI_EMPS_FNAME))
                                + " " + arrlst_emps.get(i).getAsString(getResources().getString(R.string.TAG_SI_EMPS_LNAME));

                        sub.add(temp);
                    }

                    ArrayAdapter<String> adapter =
                            new ArrayAdapter<String>(context,
                                    android.R.layout.simple_spinner_item, sub);
                    spnnr_tchr.setAdapter(adapter);
                    // The first employee's id is stored to match the spinner's initial position 0.
                    slctdtchrid=arrlst_emps.get(0).getAsString(getResources().getString(R.string.TAG_SI_EMPS_ID));


                } else {

                    List<String> sub = new ArrayList<String>();
                    sub.add("No Teacher Found");
                    ArrayAdapter<String> adapter =
                            new ArrayAdapter<String>(context,
                                    android.R.layout.simple_spinner_item, sub);
                    spnnr_tchr.setAdapter(adapter);
                }

            } catch (Exception e) {
                // A null list on the first skipped run lands here and still shows the "No Teacher
                // Found" placeholder.
                Log.e(TAG, "doInBackground: empsfetcherror::" + e.toString());
                List<String> sub = new ArrayList<String>();
                sub.add("No Teacher Found");
                ArrayAdapter<String> adapter =
                        new ArrayAdapter<String>(context,
                                android.R.layout.simple_spinner_item, sub);
                spnnr_tchr.setAdapter(adapter);


            }
        }


    }

    /**
     * Fetches the students of the selected batch and class and lays them out as rows of three
     * checkboxes, with All and None buttons above them.
     */
    public class getstds extends AsyncTask<String, String, String> {
        /**
         * Initialised here and again in doInBackground, so onPostExecute always gets a non-null
         * list, empty when the request fails.
         */
        ArrayList<ContentValues> arrlst_fetched = new ArrayList<ContentValues>();

        @Override
        protected void onPreExecute() {
            imgvw_loader2.startAnimation(anim_rotate);
            imgvw_loader2.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... args) {


            // Unlike the other tasks there is no marker check, so the request is always sent, even
            // when the ids are still "404".
            arrlst_fetched = new ArrayList<>();
            List<NameValuePair> params = new ArrayList<>();
            params.add(new BasicNameValuePair(getResources().getString(R.string.TAG_DBNAME)
                    , _dbname));
            // Students are filtered by both batch id and class id, taken from the same selected
            // batch record.
            params.add(new BasicNameValuePair(getResources().getString(R.string.TAG_SI_STUDENTS_BATCHID)
                    , slctdbatchdid));
            params.add(new BasicNameValuePair(getResources().getString(R.string.TAG_SI_STUDENTS_CLASSID)
                    , slctdclassid));
            try {
                JSONObject obj = jhndlr.makeHttpRequest(getResources().
                                getString(R.string.url_slct_std_bybatchandclass),
                        "POST", params);

                // Only a success value of 1 adds students; any other result leaves the list empty,
                // which shows the error text instead of the grid.
                if (obj.getInt(getResources().getString(R.string.TAG_SUCCESS)) == 1) {

                    JSONArray array_std = obj.getJSONArray(getResources().
                            getString(R.string.TAG_SI_STUDENTS));
                    for (int k = 0; k < array_std.length(); k++) {

                        JSONObject jstd = array_std.getJSONObject(k);
                        String id = jstd.getString(getResources().
                                getString(R.string.TAG_SI_STUDENTS_ID));
                        String fname = jstd.getString(getResources().
                                getString(R.string.TAG_SI_STUDENTS_FNAME));
                        String lname = jstd.getString(getResources().
                                getString(R.string.TAG_SI_STUDENTS_LNAME));
                        String rollno = jstd.getString(getResources().
                                getString(R.string.TAG_SI_STUDENTS_ROLLNO));
                        String schoolid_nest = jstd.getString(getResources().
                                getString(R.string.TAG_SI_STUDENTS_SCHLID));
                        String classid = jstd.getString(getResources().
                                getString(R.string.TAG_SI_STUDENTS_CLASSID));
                        String batchid = jstd.getString(getResources().
                                getString(R.string.TAG_SI_STUDENTS_BATCHID));

                        ContentValues cval = new ContentValues();
                        cval.put(getResources().
                                getString(R.string.TAG_SI_STUDENTS_ID), id);
                        cval.put(getResources().
                                getString(R.string.TAG_SI_STUDENTS_FNAME), fname);
                        cval.put(getResources().
                                getString(R.string.TAG_SI_STUDENTS_LNAME), lname);
                        cval.put(getResources().
                                getString(R.string.TAG_SI_STUDENTS_ROLLNO), rollno);
                        cval.put(getResources().
                                getString(R.string.TAG_SI_STUDENTS_SCHLID),
                                schoolid_nest);
                        cval.put(getResources().
                                getString(R.string.TAG_SI_STUDENTS_CLASSID), classid);
                        cval.put(getResources().
                                getString(R.string.TAG_SI_STUDENTS_BATCHID), batchid);

                        arrlst_fetched.add(cval);
                    }

                }
            } catch (Exception stdfetchE) {
                Log.e(TAG, "doInBackground: StdfetchError::" + stdfetchE.toString());
            }

            return null;
        }

        @Override
        protected void onPostExecute(String file_url) {
            // Always replaces the student list, so the grid reflects only the latest fetch.
            arrlst_stds = arrlst_fetched;
            imgvw_loader2.setVisibility(View.INVISIBLE);
            imgvw_loader2.clearAnimation();

            try {
                if (arrlst_stds.size() > 0) {
                    Boolean rowFilled = false;
                    // A fresh checkbox list drops the boxes of the previous grid, so All and None
                    // act only on the rows built below.
                    arrlst_chkboxs = new ArrayList<>();
                    // Clearing first detaches the header and button rows as well; adding a view
                    // that still has a parent throws IllegalStateException, so they must be
                    // removed before they are added back at the top.
                    tbllt_stdlist.removeAllViews();
                    tbllt_stdlist.addView(tblrow_head);

                    // The listeners are set again on each rebuild, but they read arrlst_chkboxs
                    // when clicked, so they always act on the current grid.
                    Button btn_all = (Button) tblrow_btns.findViewById(R.id.btn_all);
                    btn_all.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            for (int i = 0; i < arrlst_chkboxs.size(); i++) {
                                arrlst_chkboxs.get(i).setChecked(true);
                            }
                        }
                    });
                    Button btn_none = (Button) tblrow_btns.findViewById(R.id.btn_none);
                    btn_none.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            for (int i = 0; i < arrlst_chkboxs.size(); i++) {
                                arrlst_chkboxs.get(i).setChecked(false);
                            }
                        }
                    });

                    // The header and button rows come before any student rows because rows are
                    // appended in the order added.
                    tbllt_stdlist.addView(tblrow_btns);

                    // cntr is the next free slot (0 to 2) in the current three-checkbox row;
                    // rowFilled records whether that row has already been added to the table.
                    int cntr = 0;
                    TableRow trow = (TableRow) View.inflate(context,
                            R.layout.row3_chkbox, null);
                    CheckBox chkbox1 = (CheckBox) trow.findViewById(R.id.chkbox1);
                    CheckBox chkbox2 = (CheckBox) trow.findViewById(R.id.chkbox2);
                    CheckBox chkbox3 = (CheckBox) trow.findViewById(R.id.chkbox3);

                    Log.e(TAG, "onPostExecute: stdlist size::" + arrlst_stds.size());

                    for (int i = 0; i < arrlst_stds.size(); i++) {

                        ContentValues cval = arrlst_stds.get(i);
                        String stdname = cval.getAsString(getResources().
                                getString(R.string.TAG_SI_STUDENTS_FNAME)) + " " +
                                cval.getAsString(getResources().
                                        getString(R.string.TAG_SI_STUDENTS_LNAME));
                        // Each student fills the next slot and its box joins arrlst_chkboxs in
                        // list order; slots that get no student are left as the inflated layout
                        // defines them.
                        if (cntr == 0) {
                            chkbox1.setText(stdname);
                            chkbox1.setVisibility(View.VISIBLE);
                            arrlst_chkboxs.add(chkbox1);
                            cntr++;
                            rowFilled = false;
                        } else if (cntr == 1) {

                            chkbox2.setText(stdname);
                            chkbox2.setVisibility(View.VISIBLE);
                            arrlst_chkboxs.add(chkbox2);
                            cntr++;
                            rowFilled = false;

                        } else if (cntr == 2) {

                            chkbox3.setText(stdname);
                            chkbox3.setVisibility(View.VISIBLE);
                            arrlst_chkboxs.add(chkbox3);
                            // A full row is added at once, and a new row is inflated for the next
                            // three students; cntr returns to 0.
                            tbllt_stdlist.addView(trow);
                            rowFilled = true;
                            trow = (TableRow) View.inflate(context,
                                    R.layout.row3_chkbox, null);
                            chkbox1 = (CheckBox) trow.findViewById(R.id.chkbox1);
                            chkbox2 = (CheckBox) trow.findViewById(R.id.chkbox2);
                            chkbox3 = (CheckBox) trow.findViewById(R.id.chkbox3);

                            cntr = 0;

                        }

                        // Adds the last, partly filled row: with 5 students, indexes 0 to 2 fill
                        // and add row one, 3 and 4 go into row two, and at index 4 rowFilled is
                        // false so row two is added; with 3 students the last row was already
                        // added, rowFilled is true and nothing is added twice.
                        if (i == arrlst_stds.size() - 1 && rowFilled == false) {
                            tbllt_stdlist.addView(trow);
                        }

                    }


                    // The grid is shown only when at least one student was laid out, and the error
                    // text is hidden.
                    tbllt_stdlist.setVisibility(View.VISIBLE);
                    txtvw_error.setVisibility(View.GONE);
                } else {
                    // With no students the table is hidden rather than cleared, so its old rows
                    // stay attached but out of sight, and the error text is shown instead.
                    tbllt_stdlist.setVisibility(View.GONE);
                    txtvw_error.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                Log.e(TAG, "onPostExecute: stdfetch error::" + e.toString());
            }


        }


    }
}
