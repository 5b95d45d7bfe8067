/*
 * Lets a user choose a department, then an employee in it, then a start and end date, and shows
 * that employee's attendance records in a table. onCreate reads the school id from the intent and
 * the database name from session preferences, wires the spinners and date buttons, and starts
 * getdepts. Setting a spinner's adapter lets Android report its first item as selected, so loading
 * departments triggers getemps, and loading employees calls executethread, which starts getattend
 * once both dates are set. Each task posts form fields through JsonHandler and turns the JSON
 * array into ContentValues lists kept in fields the UI thread reads. "404" marks an id, name or
 * date that is not yet set.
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

public class EmpAttndDetActivity extends AppCompatActivity {
    TableRow tblrow_samp;
    TableLayout tbllt_container;

    /**
     * Spinner positions index these lists directly, so each list must keep the same order as the
     * adapter built from it. arrlst_dept is replaced on the background thread in getdepts;
     * arrlst_emps and arrlst_attend are replaced on the UI thread when their tasks finish.
     */
    ArrayList<ContentValues> arrlst_dept, arrlst_emps, arrlst_attend;
    Button btn_sdate, btn_edate;
    /**
     * Selection state shared by the listeners and tasks. sdate and edate become yyyy-MM-dd strings
     * only after the user confirms a date, so they stay "404" until then and block the attendance
     * fetch.
     */
    String slctddeptid = "404", deptname = "404", slctdempdid = "404", empname = "404", sdate = "404", edate = "404";

    /**
     * _schoolid limits the department query and _dbname is sent with every request; both fall back
     * to "404" when they cannot be read.
     */
    String TAG = "EmpAttndDetAct", _schoolid = "404", _dbname = "404";
    ConnectivityCheck connchk;
    /**
     * One JsonHandler serves all three tasks.
     */
    JsonHandler jhndlr = new JsonHandler();

    /**
     * Months here are zero-based, as Calendar and DatePicker use them. They are seeded to today in
     * onCreate and updated on each date set, so a picker reopens on the last chosen date.
     */
    int mm = 0, yy = 0, dd = 0,//startdate date holders
            mm2 = 0, yy2 = 0, dd2 = 0;//endingdate date holders

    ImageView imgvw_loader;
    Animation anim_rotate;
    Spinner spnnr_dept, spnnr_emps;
    SharedPreferences spref_sess;
    SharedPreferences.Editor edtr_sess;

    /**
     * Kept so the ConnectivityCheck can be built from the activity itself.
     */
    Context _context =this;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_emp_attnd_det);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EmpAttndDetActivity.this.finish();
            }
        });

        try {
            // If reading the extra throws, the school id falls back to the "404" marker and the
            // department query is still sent with it.
            _schoolid = getIntent().getStringExtra(getResources().getString(R.string.TAG_SI_SCHOOLS_ID));
        } catch (Exception e) {
            Log.e(TAG, "onCreate: intent fetch error::" + e.toString());
            _schoolid = "404";
        }
        spref_sess = getApplicationContext().getSharedPreferences(getResources().getString(R.string.spref_sess), MODE_PRIVATE);
        edtr_sess = spref_sess.edit();

        // The database name stored for the session, or "404" when none was saved.
        _dbname = spref_sess.getString(getResources().getString(R.string.TAG_DBNAME), "404");


        // One rotation animation is shared by every task's loader icon; each task starts it in
        // onPreExecute and clears it in onPostExecute.
        anim_rotate = AnimationUtils.loadAnimation(this, R.anim.rotate);

        imgvw_loader = (ImageView) findViewById(R.id.imgvw_loader);
        tbllt_container = (TableLayout) findViewById(R.id.tbllt_container);
        spnnr_dept = (Spinner) findViewById(R.id.spnnr_dept);
        spnnr_emps = (Spinner) findViewById(R.id.spnnr_emps);

        connchk = new ConnectivityCheck(_context);
        connchk.isConnected_snackbar(getWindow().getDecorView().getRootView());

        spnnr_dept.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The adapter was built from arrlst_dept in the same order, so position picks the
                // matching record. With the "No Department Found" placeholder the list is empty,
                // the id resets to "404", and getemps then skips its request and fills the
                // employee spinner with its own placeholder.
                if (arrlst_dept.size() > 0) {
                    slctddeptid = arrlst_dept.get(position).getAsString(getResources().getString(R.string.TAG_SI_DEPTS_ID));
                    deptname = arrlst_dept.get(position).getAsString(getResources().getString(R.string.TAG_SI_DEPTS_DEPARTMENT));
                } else {
                    slctddeptid = "404";
                }
                // A new task is created on every change because an AsyncTask instance can be
                // executed only once.
                new getemps().execute();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        spnnr_emps.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // When only the "No Employees Found" placeholder is listed, the employee id falls
                // back to "404" and the attendance fetch skips its request.
                if (arrlst_emps.size() > 0) {
                    // Position indexes arrlst_emps, which was built in the same order as the
                    // adapter's "first last" labels.
                    slctdempdid = arrlst_emps.get(position).getAsString(getResources().getString(R.string.TAG_SI_EMPS_ID));
                    empname = arrlst_emps.get(position).getAsString(getResources().getString(R.string.TAG_SI_EMPS_FNAME));
                } else {
                    slctdempdid = "404";
                }
                // Passes the current date fields; nothing is fetched until both dates have been
                // picked.
                executethread(sdate, edate);

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // Both pickers open on today's date, but sdate and edate stay "404", so these defaults
        // alone never start an attendance fetch.
        Calendar c = Calendar.getInstance();
        dd = c.get(Calendar.DAY_OF_MONTH);
        mm = c.get(Calendar.MONTH);
        yy = c.get(Calendar.YEAR);
        dd2 = c.get(Calendar.DAY_OF_MONTH);
        mm2 = c.get(Calendar.MONTH);
        yy2 = c.get(Calendar.YEAR);
        btn_sdate = (Button) findViewById(R.id.btn_sdate);//dateButton_from
        btn_edate = (Button) findViewById(R.id.btn_edate);//dateButton_to


        btn_sdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The listener builds sdate as year, two-digit month and two-digit day; for
                // example year Y, month index 2 and day 5 give "Y-03-05".
                DatePickerDialog dpd = new DatePickerDialog(EmpAttndDetActivity.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int day) {
                        // The label uses the month while it is still zero-based, as an index into
                        // arr_months, before the increment below.
                        btn_sdate.setText(day + " " + getResources().getStringArray(R.array.arr_months)[month] + ", " + year);
                        sdate = year + "-";
                        // DatePicker months are zero-based, so one is added for the request
                        // string, then padded to two digits.
                        month = month + 1;
                        if (month < 10) {
                            sdate += "0" + month + "-";
                        } else {
                            sdate += "" + month + "-";
                        }
                        if (day < 10) {
                            sdate += "0" + day;
                        } else {
                            sdate += "" + day;
                        }

                        yy = year;
                        // Undoes the increment above so mm stays zero-based for the next picker.
                        mm = month - 1;
                        dd = day;

                    }
                }, yy, mm, dd);
                // The dismiss listener runs when the dialog closes whether a date was set or the
                // dialog was cancelled; after a cancel the fetch repeats with the previous dates.
                dpd.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        executethread(sdate, edate);
                    }
                });
                dpd.show();
            }
        });

        btn_edate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Mirrors the start-date picker but writes edate and the second set of date
                // holders.
                DatePickerDialog dpd = new DatePickerDialog(EmpAttndDetActivity.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int day) {
                        // Zero-based month indexes the month names before it is incremented below.
                        btn_edate.setText(day + " " + getResources().getStringArray(R.array.arr_months)[month] + ", " + year);
                        edate = year + "-";
                        month = month + 1;
                        if (month < 10) {
                            edate += "0" + month + "-";
                        } else {
                            edate += "" + month + "-";
                        }
                        if (day < 10) {
                            edate += "0" + day;
                        } else {
                            edate += "" + day;
                        }
                        yy2 = year;
                        // Back to zero-based so the next end-date picker opens on this date.
                        mm2 = month - 1;
                        dd2 = day;

                    }
                }, yy2, mm2, dd2);
                // Reruns the fetch after the end-date dialog closes, using whatever dates are
                // stored at that moment.
                dpd.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        executethread(sdate, edate);
                    }
                });
                dpd.show();
            }
        });


        new getdepts().execute();

    }


    /**
     * The parameters are checked here, but getattend reads the fields sdate, edate and slctdempdid
     * directly, so callers pass the current fields. The fetch waits until both dates differ from
     * "404".
     */
    public void executethread(String sdate, String edate) {
        if (!sdate.equals("404") && !edate.equals("404")) {
            new getattend().execute();
        } else {
            Log.e("AnnFrag", "executethread: date not found");
        }
    }


    /**
     * Loads the school's departments and fills the department spinner, which in turn starts the
     * employee load through its listener.
     */
    public class getdepts extends AsyncTask<String, String, String> {
        //OnPreExec...
        @Override
        protected void onPreExecute() {
            // Shows the spinning loader while the request runs.
            imgvw_loader.startAnimation(anim_rotate);
            imgvw_loader.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... strings) {
            // A fresh list is set before the request, so a failed request leaves it empty and
            // onPostExecute shows the placeholder.
            arrlst_dept = new ArrayList<ContentValues>();

            List<NameValuePair> posting = new ArrayList<NameValuePair>();
            posting.add(new BasicNameValuePair(getResources().getString(R.string.TAG_DBNAME), _dbname));
            posting.add(new BasicNameValuePair(getResources().getString(R.string.TAG_SI_DEPTS_SCHLID), _schoolid));
            try {
                Log.e(TAG, "doInBackground: posting list::" + posting.toString());
                // Posts the database name and school id as form fields to the URL held in
                // resources. Any exception here or in the loop is caught below, and records added
                // before the failure stay in the list.
                JSONObject jsonObject = jhndlr.makeHttpRequest(getResources().getString(R.string.url_slct_depts), "POST", posting);
                int request_result = jsonObject.getInt(getResources().getString(R.string.TAG_SUCCESS));
                // Any success value other than 1 leaves the list empty.
                if (request_result == 1) {
                    JSONArray data = jsonObject.getJSONArray(getResources().getString(R.string.TAG_SI_DEPTS));
                    for (int i = 0; i < data.length(); i++) {
                        JSONObject c = data.getJSONObject(i);
                        // getString throws when a key is missing, which ends the loop for the
                        // remaining records.
                        String id = c.getString(getResources().getString(R.string.TAG_SI_DEPTS_ID));
                        String department = c.getString(getResources().getString(R.string.TAG_SI_DEPTS_DEPARTMENT));
                        String code = c.getString(getResources().getString(R.string.TAG_SI_DEPTS_CODE));
                        String hod = c.getString(getResources().getString(R.string.TAG_SI_DEPTS_HOD));
                        String typeid = c.getString(getResources().getString(R.string.TAG_SI_DEPTS_TYPEID));
                        String contact = c.getString(getResources().getString(R.string.TAG_SI_DEPTS_CONTACT));
                        String extno = c.getString(getResources().getString(R.string.TAG_SI_DEPTS_EXTNO));
                        String location = c.getString(getResources().getString(R.string.TAG_SI_DEPTS_LOCATION));
                        String schlid = c.getString(getResources().getString(R.string.TAG_SI_DEPTS_SCHLID));
                        String active = c.getString(getResources().getString(R.string.TAG_SI_DEPTS_ACTIVE));

                        // Records are stored under the same resource keys used to read the JSON,
                        // so later lookups use the same strings.
                        ContentValues contentValues = new ContentValues();
                        contentValues.put(getResources().getString(R.string.TAG_SI_DEPTS_ID), id);
                        contentValues.put(getResources().getString(R.string.TAG_SI_DEPTS_DEPARTMENT), department);
                        contentValues.put(getResources().getString(R.string.TAG_SI_DEPTS_CODE), code);
                        contentValues.put(getResources().getString(R.string.TAG_SI_DEPTS_HOD), hod);
                        contentValues.put(getResources().getString(R.string.TAG_SI_DEPTS_TYPEID), typeid);
                        contentValues.put(getResources().getString(R.string.TAG_SI_DEPTS_CONTACT), contact);
                        contentValues.put(getResources().getString(R.string.TAG_SI_DEPTS_EXTNO), extno);
                        contentValues.put(getResources().getString(R.string.TAG_SI_DEPTS_LOCATION), location);
                        contentValues.put(getResources().getString(R.string.TAG_SI_DEPTS_SCHLID), schlid);
                        contentValues.put(getResources().getString(R.string.TAG_SI_DEPTS_ACTIVE), active);
                        arrlst_dept.add(contentValues);
                    }
                }

            } catch (Exception e) {
                Log.e(TAG, "doInBackground: dept fetch error1::" + e.toString());
            }
            return null;
        }

        //OnPostExec
        @Override
        protected void onPostExecute(String s) {
            // The loader is hidden first so it disappears even if building the adapter throws.
            imgvw_loader.setVisibility(View.GONE);
            imgvw_loader.clearAnimation();
            try {
                if (arrlst_dept.size() > 0) {
                    List<String> lst_adptr = new ArrayList<>();

                    for (int i = 0; i < arrlst_dept.size(); i++) {
                        lst_adptr.add(arrlst_dept.get(i).getAsString(getResources().getString(R.string.TAG_SI_DEPTS_DEPARTMENT)));
                    }
                    // Labels are added in list order so spinner position i matches arrlst_dept
                    // entry i.
                    ArrayAdapter<String> adapter_dpts = new ArrayAdapter<>(EmpAttndDetActivity.this, android.R.layout.simple_spinner_item, lst_adptr);
                    spnnr_dept.setAdapter(adapter_dpts);
                    // Matches the spinner's default position 0, so the first department is
                    // selected before any user choice.
                    slctddeptid = arrlst_dept.get(0).getAsString(getResources().getString(R.string.TAG_SI_DEPTS_ID));
                } else {
                    // An empty result shows one placeholder item; the selection listener then sees
                    // the empty list and sets the department id to "404".
                    List<String> lst_adptr = new ArrayList<>();
                    lst_adptr.add("No Department Found");
                    ArrayAdapter<String> adapter_dpts = new ArrayAdapter<>(EmpAttndDetActivity.this, android.R.layout.simple_spinner_item, lst_adptr);
                    spnnr_dept.setAdapter(adapter_dpts);
                }
            } catch (Exception e) {
                Log.e(TAG, "doInBackground: dept fetch error2::" + e.toString());
            }

        }
    }


    /**
     * Loads employees of the selected department and fills the employee spinner.
     */
    public class getemps extends AsyncTask<String, String, String> {
        /**
         * Each task fills its own list and hands it to arrlst_emps only in onPostExecute, so the
         * employee listener never reads a half-filled list.
         */
        ArrayList<ContentValues> arrlst_fetched = new ArrayList<ContentValues>();

        //OnPreExec...
        @Override
        protected void onPreExecute() {
            imgvw_loader.startAnimation(anim_rotate);
            imgvw_loader.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... strings) {
            arrlst_fetched = new ArrayList<ContentValues>();
            // With no department selected the request is skipped and the empty list leads to the
            // "No Employees Found" placeholder.
            if (!slctddeptid.equals("404")) {
                List<NameValuePair> posting = new ArrayList<NameValuePair>();
                posting.add(new BasicNameValuePair(getResources().getString(R.string.TAG_DBNAME), _dbname));
                posting.add(new BasicNameValuePair(getResources().getString(R.string.TAG_SI_DEPTS_ID), slctddeptid));
                try {
                    Log.e(TAG, "doInBackground: empFetch posting list::" + posting.toString());
                    // Posts the database name and department id. getInt on the response throws
                    // when the success key is absent, which is caught below.
                    JSONObject jsonObject = jhndlr.makeHttpRequest(getResources().getString(R.string.url_slct_emps_bydept), "POST", posting);
                    Log.e(TAG, "doInBackground: empFetch response::" + jsonObject.toString());
                    int request_result = jsonObject.getInt(getResources().getString(R.string.TAG_SUCCESS));
                    if (request_result == 1) {
                        JSONArray data = jsonObject.getJSONArray(getResources().getString(R.string.TAG_SI_EMPS));
                        for (int i = 0; i < data.length(); i++) {
                            JSONObject c = data.getJSONObject(i);
                            // Every listed field is required; a missing key throws and stops the
                            // loop, keeping only the records read before it.
                            String id = c.getString(getResources().getString(R.string.TAG_SI_EMPS_ID));
                            String offid = c.getString(getResources().getString(R.string.TAG_SI_EMPS_OFFID));
                            String fname = c.getString(getResources().getString(R.string.TAG_SI_EMPS_FNAME));
                            String lname = c.getString(getResources().getString(R.string.TAG_SI_EMPS_LNAME));
                            String fathername = c.getString(getResources().getString(R.string.TAG_SI_EMPS_FATHERNAME));
                            String gender = c.getString(getResources().getString(R.string.TAG_SI_EMPS_GENDER));
                            String dob = c.getString(getResources().getString(R.string.TAG_SI_EMPS_DOB));
                            String qualification = c.getString(getResources().getString(R.string.TAG_SI_EMPS_QUALIFICATION));
                            String taddr = c.getString(getResources().getString(R.string.TAG_SI_EMPS_TADDR));
                            String paddr = c.getString(getResources().getString(R.string.TAG_SI_EMPS_PADDR));
                            String cnic = c.getString(getResources().getString(R.string.TAG_SI_EMPS_CNIC));
                            String mobile = c.getString(getResources().getString(R.string.TAG_SI_EMPS_MOBILE));
                            String email = c.getString(getResources().getString(R.string.TAG_SI_EMPS_EMAIL));
                            String expdet = c.getString(getResources().getString(R.string.TAG_SI_EMPS_EXPDET));
                            String depttype = c.getString(getResources().getString(R.string.TAG_SI_EMPS_DEPTTYPE));
                            String dept = c.getString(getResources().getString(R.string.TAG_SI_EMPS_DEPT));
                            String category = c.getString(getResources().getString(R.string.TAG_SI_EMPS_CATEGORY));
                            String position = c.getString(getResources().getString(R.string.TAG_SI_EMPS_POSITION));
                            String grade = c.getString(getResources().getString(R.string.TAG_SI_EMPS_GRADE));
                            String basicsalary = c.getString(getResources().getString(R.string.TAG_SI_EMPS_BASICSALARY));
                            String pic = c.getString(getResources().getString(R.string.TAG_SI_EMPS_PIC));
                            String hiredate = c.getString(getResources().getString(R.string.TAG_SI_EMPS_HIREDATE));
                            String resigndate = c.getString(getResources().getString(R.string.TAG_SI_EMPS_RESIGNDATE));
                            String schlid = c.getString(getResources().getString(R.string.TAG_SI_EMPS_SCHLID));
                            String active = c.getString(getResources().getString(R.string.TAG_SI_EMPS_ACTIVE));

                            // Stored under the same keys read from JSON, which the spinner labels
                            // and listener look up later.
                            ContentValues contentValues = new ContentValues();
                            contentValues.put(getResources().getString(R.string.TAG_SI_EMPS_ID), id);
                            contentValues.put(getResources().getString(R.string.TAG_SI_EMPS_OFFID), offid);
                            contentValues.put(getResources().getString(R.string.TAG_SI_EMPS_FNAME), fname);
                            contentValues.put(getResources().getString(R.string.TAG_SI_EMPS_LNAME), lname);
                            contentValues.put(getResources().getString(R.string.TAG_SI_EMPS_FATHERNAME), fathername);
                            contentValues.put(getResources().getString(R.string.TAG_SI_EMPS_GENDER), gender);
                            contentValues.put(getResources().getString(R.string.TAG_SI_EMPS_DOB), dob);
                            contentValues.put(getResources().getString(R.string.TAG_SI_EMPS_QUALIFICATION), qualification);
                            contentValues.put(getResources().getString(R.string.TAG_SI_EMPS_TADDR), taddr);
                            contentValues.put(getResources().getString(R.string.TAG_SI_EMPS_PADDR), paddr);
                            contentValues.put(getResources().getString(R.string.TAG_SI_EMPS_CNIC), cnic);
                            contentValues.put(getResources().getString(R.string.TAG_SI_EMPS_MOBILE), mobile);
                            contentValues.put(getResources().getString(R.string.TAG_SI_EMPS_EMAIL), email);
                            contentValues.put(getResources().getString(R.string.TAG_SI_EMPS_EXPDET), expdet);
                            contentValues.put(getResources().getString(R.string.TAG_SI_EMPS_DEPTTYPE), depttype);
                            contentValues.put(getResources().getString(R.string.TAG_SI_EMPS_DEPT), dept);
                            contentValues.put(getResources().getString(R.string.TAG_SI_EMPS_CATEGORY), category);
                            contentValues.put(getResources().getString(R.string.TAG_SI_EMPS_POSITION), position);
                            contentValues.put(getResources().getString(R.string.TAG_SI_EMPS_GRADE), grade);
                            contentValues.put(getResources().getString(R.string.TAG_SI_EMPS_BASICSALARY), basicsalary);
                            contentValues.put(getResources().getString(R.string.TAG_SI_EMPS_PIC), pic);
                            contentValues.put(getResources().getString(R.string.TAG_SI_EMPS_HIREDATE), hiredate);
                            contentValues.put(getResources().getString(R.string.TAG_SI_EMPS_RESIGNDATE), resigndate);
                            contentValues.put(getResources().getString(R.string.TAG_SI_EMPS_SCHLID), schlid);
                            contentValues.put(getResources().getString(R.string.TAG_SI_EMPS_ACTIVE), active);
                            arrlst_fetched.add(contentValues);
                        }
                    }
                } catch (Exception e) {
                    Log.e(TAG, "doInBackground: DeptFetch error::" + e.toString());
                }
            }
            return null;
        }

        //OnPostExec
        @Override
        protected void onPostExecute(String s) {
            // The fetched list is published on the UI thread before the spinner is rebuilt.
            arrlst_emps = arrlst_fetched;
            imgvw_loader.setVisibility(View.GONE);
            imgvw_loader.clearAnimation();
            try {
                if (arrlst_emps.size() > 0) {
                    List<String> lst_adptr = new ArrayList<>();

                    for (int i = 0; i < arrlst_emps.size(); i++) {
                        // Each label is "first last", built in list order so positions match
                        // arrlst_emps.
                        lst_adptr.add(arrlst_emps.get(i).getAsString(getResources().getString(R.string.TAG_SI_EMPS_FNAME)) + " "
                                + arrlst_emps.get(i).getAsString(getResources().getString(R.string.TAG_SI_EMPS_LNAME)));
                    }
                    ArrayAdapter<String> adapter_dpts = new ArrayAdapter<>(EmpAttndDetActivity.this, android.R.layout.simple_spinner_item, lst_adptr);
                    spnnr_emps.setAdapter(adapter_dpts);
                    // Matches the spinner's default position 0, so the first employee is
                    // preselected.
                    slctdempdid = arrlst_emps.get(0).getAsString(getResources().getString(R.string.TAG_SI_EMPS_ID));
                } else {
                    //where no emps found
                    List<String> lst_adptr = new ArrayList<>();
                    // The employee id is not changed here; when the listener reports the
                    // placeholder it sees the empty list and sets the id to "404".
                    lst_adptr.add("No Employees Found");
                    ArrayAdapter<String> adapter_dpts = new ArrayAdapter<>(EmpAttndDetActivity.this, android.R.layout.simple_spinner_item, lst_adptr);
                    spnnr_emps.setAdapter(adapter_dpts);
                }

            } catch (Exception e) {
                // Any failure while building labels also ends with the placeholder, so the spinner
                // never keeps the previous department's employees.
                Log.e(TAG, "doInBackground: empsfetcherror::" + e.toString());
                //where no emps found
                List<String> lst_adptr = new ArrayList<>();
                lst_adptr.add("No Employees Found");
                ArrayAdapter<String> adapter_dpts = new ArrayAdapter<>(EmpAttndDetActivity.this, android.R.layout.simple_spinner_item, lst_adptr);
                spnnr_emps.setAdapter(adapter_dpts);
            }
        }

    }

    /**
     * Fetches attendance for the selected employee between sdate and edate and rebuilds the table
     * rows.
     */
    public class getattend extends AsyncTask<String, String, String> {
        /**
         * Handed to arrlst_attend only in onPostExecute, on the UI thread.
         */
        ArrayList<ContentValues> arrlst_fetched = new ArrayList<ContentValues>();

        //OnPreExec...
        @Override
        protected void onPreExecute() {
            imgvw_loader.startAnimation(anim_rotate);
            imgvw_loader.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... strings) {
            arrlst_fetched = new ArrayList<ContentValues>();
            // Without an employee the list stays empty and onPostExecute hides the table.
            if (slctdempdid.equals("404")) return null;

            // Sends the database name, employee id and the two yyyy-MM-dd dates as POST fields.
            List<NameValuePair> posting = new ArrayList<NameValuePair>();
            posting.add(new BasicNameValuePair(getResources().getString(R.string.TAG_DBNAME), _dbname));
            posting.add(new BasicNameValuePair(getResources().getString(R.string.TAG_SI_EMPATTEND_EMPID), slctdempdid));
            posting.add(new BasicNameValuePair(getResources().getString(R.string.TAG_SDATE), sdate));
            posting.add(new BasicNameValuePair(getResources().getString(R.string.TAG_EDATE), edate));
            try {
                Log.e(TAG, "doInBackground: attendfetch posting list::" + posting.toString());
                JSONObject jsonObject = jhndlr.makeHttpRequest(getResources().getString(R.string.url_slct_empattend), "POST", posting);
                Log.e(TAG, "doInBackground: attendfetch response::" + jsonObject.toString());
                int request_result = jsonObject.getInt(getResources().getString(R.string.TAG_SUCCESS));
                if (request_result == 1) {
                    JSONArray data = jsonObject.getJSONArray(getResources().getString(R.string.TAG_SI_EMPATTEND));
                    for (int i = 0; i < data.length(); i++) {
                        JSONObject c = data.getJSONObject(i);
                        String id = c.getString(getResources().getString(R.string.TAG_SI_EMPATTEND_ID));
                        String empid = c.getString(getResources().getString(R.string.TAG_SI_EMPATTEND_EMPID));
                        String deptid = c.getString(getResources().getString(R.string.TAG_SI_EMPATTEND_DEPTID));
                        String date = c.getString(getResources().getString(R.string.TAG_SI_EMPATTEND_DATE));
                        String stat = c.getString(getResources().getString(R.string.TAG_SI_EMPATTEND_STAT));
                        String leavetype = c.getString(getResources().getString(R.string.TAG_SI_EMPATTEND_LEAVETYPE));
                        // Reason is optional: a missing key leaves "0", which the table later
                        // shows as "~".
                        String reason = "0";
                        try {
                            reason = c.getString(getResources().getString(R.string.TAG_SI_EMPATTEND_REASON));
                        } catch (Exception ee) {

                        }
                        String schlid = c.getString(getResources().getString(R.string.TAG_SI_EMPATTEND_SCHLID));
                        // Unlike the reason, the leave type name is required; a missing key throws
                        // and stops the loop.
                        String empleavetypename = c.getString(getResources().getString(R.string.TAG_SI_EMPLEAVETYPE_NAME));

                        ContentValues contentValues = new ContentValues();
                        contentValues.put(getResources().getString(R.string.TAG_SI_EMPATTEND_ID), id);
                        contentValues.put(getResources().getString(R.string.TAG_SI_EMPATTEND_EMPID), empid);
                        contentValues.put(getResources().getString(R.string.TAG_SI_EMPATTEND_DEPTID), deptid);
                        contentValues.put(getResources().getString(R.string.TAG_SI_EMPATTEND_DATE), date);
                        contentValues.put(getResources().getString(R.string.TAG_SI_EMPATTEND_STAT), stat);
                        contentValues.put(getResources().getString(R.string.TAG_SI_EMPATTEND_LEAVETYPE), leavetype);
                        contentValues.put(getResources().getString(R.string.TAG_SI_EMPATTEND_REASON), reason);
                        contentValues.put(getResources().getString(R.string.TAG_SI_EMPATTEND_SCHLID), schlid);
                        contentValues.put(getResources().getString(R.string.TAG_SI_EMPLEAVETYPE_NAME), empleavetypename);
                        arrlst_fetched.add(contentValues);
                    }
                }

            } catch (Exception e) {
                Log.e(TAG, "doInBackground: attednFetch error::" + e.toString());
            }
            return null;
        }

        //OnPostExec
        @Override
        protected void onPostExecute(String s) {
            // The fetched list replaces the previous result on the UI thread before the table is
            // redrawn.
            arrlst_attend = arrlst_fetched;
            imgvw_loader.setVisibility(View.GONE);
            imgvw_loader.clearAnimation();
            try {
                // The header row is looked up before removeAllViews, because once detached it
                // could no longer be found; it is then re-added so old data rows go and the header
                // stays first.
                final TableRow tableRow = (TableRow) findViewById(R.id.tblrow_head);
                tbllt_container.removeAllViews();
                tbllt_container.addView(tableRow);


                // An empty result hides the whole table, header included.
                if (arrlst_attend.size() > 0) {
                    tbllt_container.setVisibility(View.VISIBLE);
                    for (int i = 0; i < arrlst_attend.size(); i++) {
                        ContentValues values = arrlst_attend.get(i);
                        String date = values.getAsString(getResources().getString(R.string.TAG_SI_EMPATTEND_DATE));
                        String stat = values.getAsString(getResources().getString(R.string.TAG_SI_EMPATTEND_STAT));
                        String leavetype = values.getAsString(getResources().getString(R.string.TAG_SI_EMPATTEND_LEAVETYPE));
                        String reason = values.getAsString(getResources().getString(R.string.TAG_SI_EMPATTEND_REASON));
                        String empleavetypename = values.getAsString(getResources().getString(R.string.TAG_SI_EMPLEAVETYPE_NAME));

                        // Both an empty string and "0" mean no value, shown as "~".
                        if (empleavetypename.equals("") || empleavetypename.equals("0")) {
                            empleavetypename = "~";
                        }
                        if (reason.equals("") || reason.equals("0")) {
                            reason = "~";
                        }
                        // One row5 layout is inflated per record; the serial number is i + 1, so
                        // the first record shows 1.
                        TableRow table_row5 = (TableRow) View.inflate(EmpAttndDetActivity.this, R.layout.row5, null);
                        ((TextView) table_row5.findViewById(R.id.txtvw_sno)).setText("" + (i + 1));
                        ((TextView) table_row5.findViewById(R.id.txtvw_date)).setText(date);
                        ((TextView) table_row5.findViewById(R.id.txtvw_stat)).setText(stat);
                        ((TextView) table_row5.findViewById(R.id.txtvw_leave)).setText(empleavetypename);
                        ((TextView) table_row5.findViewById(R.id.txtvw_reason)).setText(reason);
                        // Even indexes are shaded: i = 0 gives row 1 grey, i = 1 leaves row 2
                        // plain, i = 2 shades row 3.
                        if (i % 2 == 0) {
                            table_row5.setBackgroundColor(getResources().getColor(R.color.base_grey_lt));
                        }
                        tbllt_container.addView(table_row5);
                    }
                } else {
                    tbllt_container.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                Log.e(TAG, "onPostExecute: tableHadler error::" + e.toString());
            }
        }

    }


    /**
     * Adds the options menu whose home item is handled below.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_school_org_tab, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The home item opens AdminDashActivity with the same school id and finishes this screen
        // so it is not left in the back stack.
        if (item.getItemId() == R.id.action_home) {
            Intent i = new Intent(this, AdminDashActivity.class);
            i.putExtra(getResources().getString(R.string.TAG_SI_SCHOOLS_ID), _schoolid);
            startActivity(i);
            finish();
        }
        // Other items go to the default handling.
        return super.onOptionsItemSelected(item);
    }
}
