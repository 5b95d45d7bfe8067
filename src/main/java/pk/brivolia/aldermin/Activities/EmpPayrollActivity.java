/*
 * Lets a user drill down from a school's departments to one employee and see that employee's
 * payroll as two tables, earnings and deductions, with a net total underneath. Three AsyncTasks
 * chain through two spinners: getdepts fills the department spinner, the department listener runs
 * getemps to fill the employee spinner, and the employee listener runs getpayroll to rebuild the
 * tables. Each task posts the session's database name plus one id through JsonHandler to a URL
 * from string resources. It then copies the returned JSON array into ContentValues rows keyed by
 * those same resource strings. The tasks and listeners share the activity's list fields and the
 * selected ids, where the string "404" stands for "nothing selected" and makes the later fetches
 * skip their requests. One rotating loader image is shown in each task's onPreExecute and hidden
 * in its onPostExecute.
 */
package pk.brivolia.aldermin.Activities;

import android.content.ContentValues;
import android.content.Context;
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
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

import pk.brivolia.aldermin.R;
import pk.brivolia.aldermin.Utilities.ConnectivityCheck;
import pk.brivolia.aldermin.Utilities.JsonHandler;

public class EmpPayrollActivity extends AppCompatActivity {
    /**
     * Hidden while a payroll fetch runs and shown again once the tables and total have been
     * rebuilt.
     */
    ScrollView scrlvw_payroll;
    /**
     * Shows the net of earnings minus deductions, rounded to a whole number.
     */
    TextView txtvw_total;
    SharedPreferences spref_sess;
    SharedPreferences.Editor edtr_sess;
    Spinner spnnr_dept, spnnr_emps;
    /**
     * Rows whose category type is "earning" go to tbllt_earn; rows of every other category type go
     * to tbllt_deduct.
     */
    TableLayout tbllt_earn, tbllt_deduct;
    /**
     * Header row of the earnings table, looked up once so it can be put back each time that table
     * is cleared.
     */
    TableRow tblrow_thead1;
    Animation anim_rotate;
    /**
     * Shared by all three tasks, so whichever task finishes first hides it, even if another is
     * still running.
     */
    ImageView imgvw_loader;
    /**
     * Each list holds one ContentValues per JSON record, keyed by the resource strings used to
     * read the JSON; arrlst_dept and arrlst_payroll are replaced in their tasks' doInBackground,
     * arrlst_emps in getemps.onPostExecute.
     */
    ArrayList<ContentValues> arrlst_dept, arrlst_emps, arrlst_payroll;
    Context context = this;
    /**
     * "404" marks an unset value: the employee and payroll tasks compare the selected ids against
     * it and skip their requests on a match, and it is also the fallback database name.
     */
    String _schoolid = "404", TAG = "EmpPayAct", _dbname="404", slctddeptid = "404", deptname = "404", slctdempdid = "404", empname="404";;
    /**
     * One handler instance serves the POST requests of all three tasks.
     */
    JsonHandler jhndlr = new JsonHandler();
    ConnectivityCheck connchk;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_emp_payroll);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // The toolbar's back arrow only closes this activity; it does not start the dashboard the
        // way the home menu item does.
        toolbar.setNavigationIcon(R.drawable.ic_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //session initialization
        spref_sess = getApplicationContext().getSharedPreferences(getResources().getString(R.string.spref_sess), MODE_PRIVATE);
        edtr_sess = spref_sess.edit();
        //intent values fetcher here
        try {
            // getStringExtra yields null when the extra is absent; this id is sent with the
            // department request and passed back to the dashboard from the menu.
            _schoolid = getIntent().getStringExtra(getResources().getString(R.string.TAG_SI_SCHOOLS_ID));
            // The database name comes from the session preferences, falling back to "404" when the
            // key is missing, and it is sent with every request in this activity.
            _dbname = spref_sess.getString(getResources().getString(R.string.TAG_DBNAME), "404");
        } catch (Exception e) {
            Log.e(TAG, "onCreate: intentfetch error::" + e.toString());
        }
        // The same rotate animation is started on the loader by each task and cleared when that
        // task finishes.
        anim_rotate = AnimationUtils.loadAnimation(context, R.anim.rotate);
        imgvw_loader = (ImageView) findViewById(R.id.imgvw_loader);
        spnnr_dept = (Spinner) findViewById(R.id.spnnr_dept);
        spnnr_emps = (Spinner) findViewById(R.id.spnnr_emps);
        tbllt_earn = (TableLayout) findViewById(R.id.tbllt_earn);
        tbllt_deduct = (TableLayout) findViewById(R.id.tbllt_deduct);
        tblrow_thead1 = (TableRow) findViewById(R.id.tblrow_1);
        txtvw_total = (TextView) findViewById(R.id.txtvw_total);
        scrlvw_payroll = (ScrollView) findViewById(R.id.scrlvw_payroll);

        connchk = new ConnectivityCheck(context);
        // Run once at creation with the root view for its message; nothing below waits on its
        // result, so the department fetch starts regardless.
        connchk.isConnected_snackbar(getWindow().getDecorView().getRootView());

        // A spinner reports a selection after it gets a new adapter, so this listener also fires
        // once getdepts fills the spinner; each call refreshes the employee list.
        spnnr_dept.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // An empty list means the spinner holds only the "No Department Found"
                // placeholder, so its position cannot index the list.
                if (arrlst_dept.size() > 0) {
                    // The position maps straight to a list index because getdepts builds the
                    // spinner labels from arrlst_dept in the same order.
                    slctddeptid = arrlst_dept.get(position).getAsString(getResources().getString(R.string.TAG_SI_DEPTS_ID));
                    deptname = arrlst_dept.get(position).getAsString(getResources().getString(R.string.TAG_SI_DEPTS_DEPARTMENT));
                } else {
                    // With the sentinel set, getemps sends no request and shows "No Employees
                    // Found", which in turn leads the payroll task to show empty tables.
                    slctddeptid = "404";
                }
                // A new task instance is needed for every run, since an AsyncTask can be executed
                // only once.
                new getemps().execute();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        spnnr_emps.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // This mirrors the department listener. With the "No Employees Found" placeholder,
                // the id goes back to "404", and the payroll fetch then skips its request.
                if (arrlst_emps.size() >0){
                    // The position matches an index in arrlst_emps because getemps assigns that
                    // list before it builds the spinner labels from it in order.
                    slctdempdid = arrlst_emps.get(position).getAsString(getResources().getString(R.string.TAG_SI_EMPS_ID));
                    empname = arrlst_emps.get(position).getAsString(getResources().getString(R.string.TAG_SI_EMPS_FNAME));
                }else{
                    slctdempdid = "404";
                }
                new getpayroll().execute();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        //fetch depts
        new getdepts().execute();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates a menu resource shared with other screens; only its action_home item gets
        // handling here.
        getMenuInflater().inflate(R.menu.menu_school_org_tab, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home returns to the employee dashboard, passes the school id on and closes this screen;
        // every item, home included, still reaches the default handler.
        if (item.getItemId() == R.id.action_home) {
            Intent intent = new Intent(context, EmpDashActivity.class);
            intent.putExtra(getResources().getString(R.string.TAG_SI_SCHOOLS_ID), _schoolid);
            startActivity(intent);
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Loads the school's departments and fills the department spinner; it is started only from
     * onCreate.
     */
    public class getdepts extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            imgvw_loader.startAnimation(anim_rotate);
            imgvw_loader.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... arg0) {
            // The list is replaced before the request, so a failed or unsuccessful response leaves
            // it empty and onPostExecute shows the placeholder.
            arrlst_dept = new ArrayList<>();
            List<NameValuePair> nvp = new ArrayList<>();

            // The request body is the session database name and the school id, posted as form
            // pairs.
            nvp.add(new BasicNameValuePair(getResources().getString(R.string.TAG_DBNAME), _dbname));
            nvp.add(new BasicNameValuePair(getResources().getString(R.string.TAG_SI_DEPTS_SCHLID), _schoolid));

            try {
                String url = getResources().getString(R.string.url_slct_depts);
                Log.e(TAG, "doInBackground: posting list::" + nvp.toString());
                // Any exception from here on, such as a null response object, a missing key or a
                // non-numeric success field, is caught below; departments parsed before the
                // failure stay in the list.
                JSONObject jsnobj = jhndlr.makeHttpRequest(url, "POST", nvp);
                int success = jsnobj.getInt(getResources().getString(R.string.TAG_SUCCESS));
                // Only a success value of 1 is parsed; any other value leaves the list empty.
                if (success == 1) {
                    JSONArray jsnarry = jsnobj.getJSONArray(getResources().getString(R.string.TAG_SI_DEPTS));
                    // getString throws on a missing key, so a record lacking any one of these
                    // fields ends the loop at that record.
                    for (int i = 0; i < jsnarry.length(); i++) {
                        JSONObject jobj = jsnarry.getJSONObject(i);
                        String deptid = jobj.getString(getResources().getString(R.string.TAG_SI_DEPTS_ID));
                        String deptdept = jobj.getString(getResources().getString(R.string.TAG_SI_DEPTS_DEPARTMENT));
                        String deptcode = jobj.getString(getResources().getString(R.string.TAG_SI_DEPTS_CODE));
                        String depthod = jobj.getString(getResources().getString(R.string.TAG_SI_DEPTS_HOD));
                        String depttypeid = jobj.getString(getResources().getString(R.string.TAG_SI_DEPTS_TYPEID));
                        String deptcontact = jobj.getString(getResources().getString(R.string.TAG_SI_DEPTS_CONTACT));
                        String deptextno = jobj.getString(getResources().getString(R.string.TAG_SI_DEPTS_EXTNO));
                        String deptloc = jobj.getString(getResources().getString(R.string.TAG_SI_DEPTS_LOCATION));
                        String deptschlid = jobj.getString(getResources().getString(R.string.TAG_SI_DEPTS_SCHLID));
                        String deptactive = jobj.getString(getResources().getString(R.string.TAG_SI_DEPTS_ACTIVE));
                        ContentValues cv = new ContentValues();
                        cv.put(getResources().getString(R.string.TAG_SI_DEPTS_ID), deptid);
                        cv.put(getResources().getString(R.string.TAG_SI_DEPTS_DEPARTMENT), deptdept);
                        cv.put(getResources().getString(R.string.TAG_SI_DEPTS_CODE), deptcode);
                        cv.put(getResources().getString(R.string.TAG_SI_DEPTS_HOD), depthod);
                        cv.put(getResources().getString(R.string.TAG_SI_DEPTS_TYPEID), depttypeid);
                        cv.put(getResources().getString(R.string.TAG_SI_DEPTS_CONTACT), deptcontact);
                        cv.put(getResources().getString(R.string.TAG_SI_DEPTS_EXTNO), deptextno);
                        cv.put(getResources().getString(R.string.TAG_SI_DEPTS_LOCATION), deptloc);
                        cv.put(getResources().getString(R.string.TAG_SI_DEPTS_SCHLID), deptschlid);
                        cv.put(getResources().getString(R.string.TAG_SI_DEPTS_ACTIVE), deptactive);
                        arrlst_dept.add(cv);
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "doInBackground: dept fetch error1::" + e.toString());
            }
            // The return value goes unused; onPostExecute works from arrlst_dept.
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            imgvw_loader.setVisibility(View.GONE);
            imgvw_loader.clearAnimation();
            try {
                // Spinner labels are the department names, kept in the same order as arrlst_dept
                // so that spinner positions match list indices.
                if (arrlst_dept.size() > 0) {
                    List<String> list = new ArrayList<>();
                    for (int i = 0; i < arrlst_dept.size(); i++) {
                        list.add(arrlst_dept.get(i).getAsString(getResources().getString(R.string.TAG_SI_DEPTS_DEPARTMENT)));
                    }
                    ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, list);
                    spnnr_dept.setAdapter(adapter);
                    // Pre-sets the selected id to the first department; the selection listener
                    // then overwrites it from whichever position the spinner reports.
                    slctddeptid = arrlst_dept.get(0).getAsString(getResources().getString(R.string.TAG_SI_DEPTS_ID));
                } else {
                    // The placeholder keeps the spinner non-empty; when the listener fires on it,
                    // it finds the list empty and sets the sentinel id.
                    List<String> list = new ArrayList<>();
                    list.add("No Department Found");
                    ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, list);
                    spnnr_dept.setAdapter(adapter);
                }
            } catch (Exception e) {
                Log.e(TAG, "doInBackground: dept fetch error2::" + e.toString());
            }

        }
    }

    /**
     * Fetches the employees of the selected department and fills the employee spinner, whose
     * selection then starts the payroll fetch.
     */
    public class getemps extends AsyncTask<String, String, String> {
        /**
         * Per-task buffer filled on the background thread; only onPostExecute publishes it to
         * arrlst_emps.
         */
        private ArrayList<ContentValues> fetchedemps = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            imgvw_loader.startAnimation(anim_rotate);
            imgvw_loader.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... arg0) {
            // A fresh list is built for each fetch and swapped in on the UI thread, so a failed
            // request leaves an empty list rather than the previous department's employees.
            fetchedemps = new ArrayList<>();
            // The sentinel means no department is selected, so no request is sent and the empty
            // buffer produces the placeholder.
            if (!slctddeptid.equals("404")) {
                List<NameValuePair> nvp = new ArrayList<>();

                nvp.add(new BasicNameValuePair(getResources().getString(R.string.TAG_DBNAME), _dbname));
                // The selected department id is sent under the departments' id key.
                nvp.add(new BasicNameValuePair(getResources().getString(R.string.TAG_SI_DEPTS_ID), slctddeptid));

                try {
                    String url = getResources().getString(R.string.url_slct_emps_bydept);
                    Log.e(TAG, "doInBackground: empFetch posting list::" + nvp.toString());
                    JSONObject jsnobj = jhndlr.makeHttpRequest(url, "POST", nvp);
                    Log.e(TAG, "doInBackground: empFetch response::" + jsnobj.toString());
                    int success = jsnobj.getInt(getResources().getString(R.string.TAG_SUCCESS));
                    // Any success value other than 1 leaves the buffer empty, which shows as "No
                    // Employees Found".
                    if (success == 1) {
                        JSONArray jsnarry = jsnobj.getJSONArray(getResources().getString(R.string.TAG_SI_EMPS));
                        // One ContentValues per employee; a missing field makes getString throw,
                        // which ends the loop and keeps the employees already read.
                        for (int i = 0; i < jsnarry.length(); i++) {
                            JSONObject jobj = jsnarry.getJSONObject(i);
                            String empid = jobj.getString(getResources().getString(R.string.TAG_SI_EMPS_ID));
                            String empoffid = jobj.getString(getResources().getString(R.string.TAG_SI_EMPS_OFFID));
                            String empfname = jobj.getString(getResources().getString(R.string.TAG_SI_EMPS_FNAME));
                            String emplname = jobj.getString(getResources().getString(R.string.TAG_SI_EMPS_LNAME));
                            String empfthrname = jobj.getString(getResources().getString(R.string.TAG_SI_EMPS_FATHERNAME));
                            String empgender = jobj.getString(getResources().getString(R.string.TAG_SI_EMPS_GENDER));
                            String empdob = jobj.getString(getResources().getString(R.string.TAG_SI_EMPS_DOB));
                            String empqualif = jobj.getString(getResources().getString(R.string.TAG_SI_EMPS_QUALIFICATION));
                            String emptaddr = jobj.getString(getResources().getString(R.string.TAG_SI_EMPS_TADDR));
                            String emppaddr = jobj.getString(getResources().getString(R.string.TAG_SI_EMPS_PADDR));
                            String empcnic = jobj.getString(getResources().getString(R.string.TAG_SI_EMPS_CNIC));
                            String empmobile = jobj.getString(getResources().getString(R.string.TAG_SI_EMPS_MOBILE));
                            String empemail = jobj.getString(getResources().getString(R.string.TAG_SI_EMPS_EMAIL));
                            String empexpdet = jobj.getString(getResources().getString(R.string.TAG_SI_EMPS_EXPDET));
                            String emptype = jobj.getString(getResources().getString(R.string.TAG_SI_EMPS_DEPTTYPE));
                            String empdept = jobj.getString(getResources().getString(R.string.TAG_SI_EMPS_DEPT));
                            String empcateg = jobj.getString(getResources().getString(R.string.TAG_SI_EMPS_CATEGORY));
                            String empposn = jobj.getString(getResources().getString(R.string.TAG_SI_EMPS_POSITION));
                            String empgrade = jobj.getString(getResources().getString(R.string.TAG_SI_EMPS_GRADE));
                            String empbasicslry = jobj.getString(getResources().getString(R.string.TAG_SI_EMPS_BASICSALARY));
                            String emppic = jobj.getString(getResources().getString(R.string.TAG_SI_EMPS_PIC));
                            String emphiredate = jobj.getString(getResources().getString(R.string.TAG_SI_EMPS_HIREDATE));
                            String empresigndate = jobj.getString(getResources().getString(R.string.TAG_SI_EMPS_RESIGNDATE));
                            String empschlid = jobj.getString(getResources().getString(R.string.TAG_SI_EMPS_SCHLID));
                            String empactive = jobj.getString(getResources().getString(R.string.TAG_SI_EMPS_ACTIVE));
                            ContentValues cv = new ContentValues();
                            cv.put(getResources().getString(R.string.TAG_SI_EMPS_ID), empid);
                            cv.put(getResources().getString(R.string.TAG_SI_EMPS_OFFID), empoffid);
                            cv.put(getResources().getString(R.string.TAG_SI_EMPS_FNAME), empfname);
                            cv.put(getResources().getString(R.string.TAG_SI_EMPS_LNAME), emplname);
                            cv.put(getResources().getString(R.string.TAG_SI_EMPS_FATHERNAME), empfthrname);
                            cv.put(getResources().getString(R.string.TAG_SI_EMPS_GENDER), empgender);
                            cv.put(getResources().getString(R.string.TAG_SI_EMPS_DOB), empdob);
                            cv.put(getResources().getString(R.string.TAG_SI_EMPS_QUALIFICATION), empqualif);
                            cv.put(getResources().getString(R.string.TAG_SI_EMPS_TADDR), emptaddr);
                            cv.put(getResources().getString(R.string.TAG_SI_EMPS_PADDR), emppaddr);
                            cv.put(getResources().getString(R.string.TAG_SI_EMPS_CNIC), empcnic);
                            cv.put(getResources().getString(R.string.TAG_SI_EMPS_MOBILE), empmobile);
                            cv.put(getResources().getString(R.string.TAG_SI_EMPS_EMAIL), empemail);
                            cv.put(getResources().getString(R.string.TAG_SI_EMPS_EXPDET), empexpdet);
                            cv.put(getResources().getString(R.string.TAG_SI_EMPS_DEPTTYPE), emptype);
                            cv.put(getResources().getString(R.string.TAG_SI_EMPS_DEPT), empdept);
                            cv.put(getResources().getString(R.string.TAG_SI_EMPS_CATEGORY), empcateg);
                            cv.put(getResources().getString(R.string.TAG_SI_EMPS_POSITION), empposn);
                            cv.put(getResources().getString(R.string.TAG_SI_EMPS_GRADE), empgrade);
                            cv.put(getResources().getString(R.string.TAG_SI_EMPS_BASICSALARY), empbasicslry);
                            cv.put(getResources().getString(R.string.TAG_SI_EMPS_PIC), emppic);
                            cv.put(getResources().getString(R.string.TAG_SI_EMPS_HIREDATE), emphiredate);
                            cv.put(getResources().getString(R.string.TAG_SI_EMPS_RESIGNDATE), empresigndate);
                            cv.put(getResources().getString(R.string.TAG_SI_EMPS_SCHLID), empschlid);
                            cv.put(getResources().getString(R.string.TAG_SI_EMPS_ACTIVE), empactive);
                            fetchedemps.add(cv);
                        }
                    }
                } catch (Exception e) {
                    Log.e(TAG, "doInBackground: DeptFetch error::" + e.toString());
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            imgvw_loader.setVisibility(View.GONE);
            imgvw_loader.clearAnimation();
            try {
                // Assigning before the adapter is set means that, when the spinner reports its
                // selection, the listener indexes the new list and not the previous department's.
                arrlst_emps = fetchedemps;
                if (arrlst_emps.size() > 0) {
                    List<String> list = new ArrayList<>();
                    for (int i = 0; i < arrlst_emps.size(); i++) {
                        // Each label is the first and last name joined by one space, so fields "A"
                        // and "B" show as "A B".
                        list.add(arrlst_emps.get(i).getAsString(getResources().getString(R.string.TAG_SI_EMPS_FNAME)) + " " + arrlst_emps.get(i).getAsString(getResources().getString(R.string.TAG_SI_EMPS_LNAME)));
                    }
                    ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, list);
                    spnnr_emps.setAdapter(adapter);
                    // Pre-sets the selected employee id to the first entry; the selection listener
                    // overwrites it from the reported position.
                    slctdempdid = arrlst_emps.get(0).getAsString(getResources().getString(R.string.TAG_SI_EMPS_ID));

                } else {
                    // The placeholder leaves one item in the spinner; its listener then finds the
                    // list empty, sets the sentinel id and the payroll task skips its request.
                    List<String> list = new ArrayList<>();
                    list.add("No Employees Found");
                    ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, list);
                    spnnr_emps.setAdapter(adapter);
                }
            }catch (Exception e){
                // A failure while building the labels still leaves the spinner showing the
                // placeholder.
                Log.e(TAG, "doInBackground: empsfetcherror::"+e.toString());
                List<String> list = new ArrayList<>();
                list.add("No Employees Found");
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, list);
                spnnr_emps.setAdapter(adapter);
            }
        }
    }

    /**
     * Loads the selected employee's payroll entries, then rebuilds the earnings and deductions
     * tables and the net total.
     */
    public class getpayroll extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            imgvw_loader.startAnimation(anim_rotate);
            imgvw_loader.setVisibility(View.VISIBLE);
            // The old tables stay hidden until onPostExecute finishes; if that method throws
            // before its end, they remain hidden.
            scrlvw_payroll.setVisibility(View.GONE);
        }

        @Override
        protected String doInBackground(String... arg0) {
            // Reset before the sentinel check, so a "404" employee gives an empty list and
            // onPostExecute shows empty tables with a total of 0.
            arrlst_payroll = new ArrayList<>();
            if (slctdempdid.equals("404")) return null;
            List<NameValuePair> nvp = new ArrayList<>();

            nvp.add(new BasicNameValuePair(getResources().getString(R.string.TAG_DBNAME), _dbname));
            // The request body is the database name and the selected employee id.
            nvp.add(new BasicNameValuePair(getResources().getString(R.string.TAG_SI_EMPPAYROLL_EMPID), slctdempdid));

            try {
                String url = getResources().getString(R.string.url_slct_emppayroll);
                JSONObject jsnobj = jhndlr.makeHttpRequest(url, "POST", nvp);
                Log.e(TAG, "doInBackground: payroll fetch response::"+jsnobj.toString());
                int success = jsnobj.getInt(getResources().getString(R.string.TAG_SUCCESS));
                // Only a success value of 1 is parsed; otherwise the payroll list stays empty.
                if (success == 1) {
                    JSONArray jsnarry = jsnobj.getJSONArray(getResources().getString(R.string.TAG_SI_EMPPAYROLL));
                    for (int i = 0; i < jsnarry.length(); i++) {
                        JSONObject jobj = jsnarry.getJSONObject(i);
                        String empprlid = jobj.getString(getResources().getString(R.string.TAG_SI_EMPPAYROLL_ID));
                        String emppprlempid = jobj.getString(getResources().getString(R.string.TAG_SI_EMPPAYROLL_EMPID));
                        String emppprldepid = jobj.getString(getResources().getString(R.string.TAG_SI_EMPPAYROLL_DEPID));
                        String emppprlcatid = jobj.getString(getResources().getString(R.string.TAG_SI_EMPPAYROLL_CATEGORYID));
                        String emppprlcatval = jobj.getString(getResources().getString(R.string.TAG_SI_EMPPAYROLL_CATVAL));
                        String emppprlvaltype = jobj.getString(getResources().getString(R.string.TAG_SI_EMPPAYROLL_VALUETYPE));
                        String emppprlperofpayrollcatid = jobj.getString(getResources().getString(R.string.TAG_SI_EMPPAYROLL_PEROFPAYROLLCATID));
                        String emppprlschlid = jobj.getString(getResources().getString(R.string.TAG_SI_EMPPAYROLL_SCHLID));
                        String emppprlcreatedat = jobj.getString(getResources().getString(R.string.TAG_SI_EMPPAYROLL_CREATEDAT));
                        String emppprlmodifiedat = jobj.getString(getResources().getString(R.string.TAG_SI_EMPPAYROLL_MODIFIEDAT));
                        // Besides the payroll fields, each record carries its category's name and
                        // type, used below for the row label and for sorting into earnings or
                        // deductions.
                        String emppprlcatnname = jobj.getString(getResources().getString(R.string.TAG_SI_EMPPAYROLLCAT_NAME));
                        String emppprlcattype = jobj.getString(getResources().getString(R.string.TAG_SI_EMPPAYROLLCAT_TYPE));

                        ContentValues cv = new ContentValues();
                        cv.put(getResources().getString(R.string.TAG_SI_EMPPAYROLL_ID), empprlid);
                        cv.put(getResources().getString(R.string.TAG_SI_EMPPAYROLL_EMPID), emppprlempid);
                        cv.put(getResources().getString(R.string.TAG_SI_EMPPAYROLL_DEPID), emppprldepid);
                        cv.put(getResources().getString(R.string.TAG_SI_EMPPAYROLL_CATEGORYID), emppprlcatid);
                        cv.put(getResources().getString(R.string.TAG_SI_EMPPAYROLL_CATVAL), emppprlcatval);
                        cv.put(getResources().getString(R.string.TAG_SI_EMPPAYROLL_VALUETYPE), emppprlvaltype);
                        cv.put(getResources().getString(R.string.TAG_SI_EMPPAYROLL_PEROFPAYROLLCATID), emppprlperofpayrollcatid);
                        cv.put(getResources().getString(R.string.TAG_SI_EMPPAYROLL_SCHLID), emppprlschlid);
                        cv.put(getResources().getString(R.string.TAG_SI_EMPPAYROLL_CREATEDAT), emppprlcreatedat);
                        cv.put(getResources().getString(R.string.TAG_SI_EMPPAYROLL_MODIFIEDAT), emppprlmodifiedat);
                        cv.put(getResources().getString(R.string.TAG_SI_EMPPAYROLLCAT_NAME), emppprlcatnname);
                        cv.put(getResources().getString(R.string.TAG_SI_EMPPAYROLLCAT_TYPE), emppprlcattype);
                        arrlst_payroll.add(cv);
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "doInBackground: payroll fetch error::" + e.toString());
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            imgvw_loader.setVisibility(View.GONE);
            imgvw_loader.clearAnimation();
            try {
                // Running net in row order: earnings are added and rows of every other category
                // type are subtracted.
                float finaltotal = 0;
                // Rows are collected first and added after the loop so that each table can be
                // striped by its own row index.
                List<TableRow> earnrows = new ArrayList<>();
                List<TableRow> deductrows = new ArrayList<>();
                // The previous employee's rows are cleared, and the earnings header is put back.
                tbllt_earn.removeAllViews();
                // The header row can be added again only because removeAllViews has just detached
                // it, since a view can have only one parent; the deductions table gets no header
                // back.
                tbllt_earn.addView(tblrow_thead1);
                tbllt_deduct.removeAllViews();
                // With no payroll rows, the tables stay empty, the total shows 0, and the scroll
                // view is still made visible below.
                if (arrlst_payroll.size() > 0) {
                    for (int i = 0; i < arrlst_payroll.size(); i++) {
                        ContentValues cv = arrlst_payroll.get(i);
                        String catid = cv.getAsString(getResources().getString(R.string.TAG_SI_EMPPAYROLL_CATEGORYID));
                        String catval = cv.getAsString(getResources().getString(R.string.TAG_SI_EMPPAYROLL_CATVAL));
                        String valtype = cv.getAsString(getResources().getString(R.string.TAG_SI_EMPPAYROLL_VALUETYPE));
                        String catname = cv.getAsString(getResources().getString(R.string.TAG_SI_EMPPAYROLLCAT_NAME));
                        String cattype = cv.getAsString(getResources().getString(R.string.TAG_SI_EMPPAYROLLCAT_TYPE));
                        // Category id of the row this row's percentage is taken from; it is read
                        // only when the value type is a percentage.
                        String baseid = cv.getAsString(getResources().getString(R.string.TAG_SI_EMPPAYROLL_PEROFPAYROLLCATID));
                        // Each row is a fresh inflation of row2, filled with the category name and
                        // the amount.
                        TableRow tblrow = (TableRow) View.inflate(context, R.layout.row2, null);
                        TextView txtvw_cat = (TextView) tblrow.findViewById(R.id.txtvw_cat);
                        txtvw_cat.setText(catname);
                        // A percentage row stores a rate in catval, which is turned into an amount
                        // using a base row; any other value type is shown and summed as stored.
                        if (valtype.equalsIgnoreCase("percentage")) {
                            float perval = 0;
                            float currval = Float.valueOf(catval);
                            // Linear search for the first payroll row whose category id equals
                            // baseid; with no match the base stays 0, so the amount comes out 0.
                            for (int k = 0; k < arrlst_payroll.size(); k++) {
                                ContentValues cvable = arrlst_payroll.get(k);
                                String tblecatid = cvable.getAsString(getResources().getString(R.string.TAG_SI_EMPPAYROLL_CATEGORYID));
                                if (baseid.equals(tblecatid)) {
                                    // The base row's stored value is taken as is, so a base row
                                    // that is itself a percentage supplies its rate and not a
                                    // computed amount.
                                    perval = Float.valueOf(cvable.getAsString(getResources().getString(R.string.TAG_SI_EMPPAYROLL_CATVAL)));
                                    break;
                                }
                            }
                            // Example: a rate of 10 with a base row valued 25000 gives
                            // 10*25000/100 = 2500; Math.round rounds halves up, so 12.5 would show
                            // as 13.
                            float calcdval = currval*perval/100;
                            // The rounded amount replaces catval, so the table cell and the total
                            // both use the whole number.
                            catval = String.valueOf(Math.round(calcdval));
                        }
                        TextView txtvw_catval = (TextView) tblrow.findViewById(R.id.txtvw_amount);
                        txtvw_catval.setText(catval);
                        // Only the type "earning" in any letter case counts as an earning; every
                        // other type, including an empty one, is a deduction.
                        if (cattype.equalsIgnoreCase("earning")) {
                            earnrows.add(tblrow);
                            // A non-numeric value makes Float.valueOf throw here or above, which
                            // jumps to the catch before any row is added, so the cleared tables
                            // and hidden scroll view remain.
                            finaltotal = finaltotal + Float.valueOf(catval);
                        } else {
                            deductrows.add(tblrow);
                            // Example: earnings of 30000 and 2500 with one deduction of 1500 give
                            // a net of 30000 + 2500 - 1500 = 31000.
                            finaltotal = finaltotal - Float.valueOf(catval);
                        }
                    }
                    for (int i = 0; i < earnrows.size(); i++) {
                        TableRow tblrow = earnrows.get(i);
                        // Rows 0, 2, 4 and so on of each table get the light grey background; odd
                        // rows are left unchanged.
                        if (i % 2 == 0) {
                            tblrow.setBackgroundColor(getResources().getColor(R.color.base_grey_lt));
                        }
                        tbllt_earn.addView(tblrow);
                    }
                    // Deduction rows are striped by their own index, independently of how many
                    // earnings rows there are.
                    for (int i = 0; i < deductrows.size(); i++) {
                        TableRow tblrow = deductrows.get(i);
                        if (i % 2 == 0) {
                            tblrow.setBackgroundColor(getResources().getColor(R.color.base_grey_lt));
                        }
                        tbllt_deduct.addView(tblrow);
                    }
                }
                // Math.round drops the fraction, so a net of 31000.4 shows as 31000; with no
                // payroll rows the total shows 0.
                txtvw_total.setText(String.valueOf(Math.round(finaltotal)));
                scrlvw_payroll.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                Log.e(TAG, "onPreExecute: payrollfetcherror::" + e.toString());
            }
        }
    }
}
