/*
 * Shows one employee's leave summary and leave entries for a chosen leave period, picked through
 * cascading spinners for department, employee and period. onCreate reads the school id from the
 * launching intent and the database name from session preferences, then starts background tasks
 * that POST to the server and fill the department and period spinners. Picking a department
 * reloads the employee spinner, and picking an employee or a period runs getleaveledger, which
 * fills a summary table and a detail table or shows an error text in place of each. The chosen ids
 * live in activity fields where "404" means nothing chosen, and every task reads them on its
 * background thread.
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

/**
 * Activity holding the selection state and lists shared by its four AsyncTask inner classes.
 * getdepts and getperiods assign and fill their activity list from the background thread, while
 * getemps and getleaveledger build private lists and swap them into the activity fields only in
 * onPostExecute on the UI thread.
 */
@SuppressWarnings("deprecation")
public class EmpLeaveDetActivity extends AppCompatActivity {

    /**
     * "404" is the marker for an unknown or unset value throughout this class; both ids keep it
     * when the intent extra or the preference is missing, and it is still sent to the server as
     * is.
     */
    String _schoolid="404",TAG="EmpLeavDetAct",_dbname="404";
    SharedPreferences spref_sess;
    SharedPreferences.Editor edtr_sess;
    /**
     * Each entry is one server record copied into ContentValues under the same resource-string
     * keys used to read the JSON, so a lookup must use the identical key string.
     */
    ArrayList<ContentValues> arrlst_depts,arrlst_emps,arrlst_periods,arrlst_ledger,arrlst_summary;
    Spinner spnnr_depts,spnnr_emps,spnnr_periods;
    ImageView imgvw_loader;
    ConnectivityCheck connchk;
    Context context=this;

    Animation anim_rotate;
    JsonHandler jhndlr=new JsonHandler();

    /**
     * Ids of the current spinner choices, with "404" meaning no real choice; getleaveledger sends
     * its request only when the department, employee and period ids are all set.
     */
    String slctdperiodid="404",slctddeptid="404",slctdempdid="404",deptname="404",empname="404";
    TableLayout tbllt_summ,tbllt_det;
    TableRow tblrow_thead1,tblrow_thead2;
    TextView txtvw_error,txtvw_error2;
    /**
     * Record whether the last getleaveledger run drew any summary rows or ledger rows; at the end
     * of onPostExecute they decide whether each table or its error text is visible.
     */
    Boolean bool_ledgerfetch=false,bool_summfetch=false;

    /**
     * Reads the school and database ids, binds the views, wires the three spinner listeners and
     * starts the first two loads; everything after that is driven by spinner selections.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_emp_leave_det);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        toolbar.setNavigationIcon(R.drawable.ic_back);
        // The back arrow only finishes this activity, so the user returns to the activity below it
        // on the back stack.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EmpLeaveDetActivity.this.finish();
            }
        });
        try {
            // If the extra lookup throws, the school id falls back to "404" rather than leaving
            // the activity without a value.
            _schoolid = getIntent().getStringExtra(getResources().getString(R.string.TAG_SI_SCHOOLS_ID));
        }catch (Exception e){
            Log.e(TAG, "onCreate: intent fetch error::"+e.toString() );
            _schoolid="404";
        }
        // Mode 0 opens the session preferences privately; the database name stored there is sent
        // with every server request this screen makes.
        spref_sess= getApplicationContext().getSharedPreferences(getResources().getString(R.string.spref_sess), 0);
        edtr_sess=spref_sess.edit();
        _dbname=spref_sess.getString(getResources().getString(R.string.TAG_DBNAME),"404");

        anim_rotate = AnimationUtils.loadAnimation(this, R.anim.rotate);

        spnnr_depts= (Spinner) findViewById(R.id.spnnr_depts);
        spnnr_emps= (Spinner) findViewById(R.id.spnnr_emps);
        spnnr_periods= (Spinner) findViewById(R.id.spnnr_periods);

        tbllt_summ= (TableLayout) findViewById(R.id.tbllt_summ);
        tbllt_det= (TableLayout) findViewById(R.id.tbllt_det);
        tblrow_thead1 = (TableRow) findViewById(R.id.tblrow_thead1);
        tblrow_thead2 = (TableRow) findViewById(R.id.tblrow_thead2);
        txtvw_error = (TextView) findViewById(R.id.txtvw_error);
        txtvw_error2 = (TextView) findViewById(R.id.txtvw_error2);

        imgvw_loader = (ImageView) findViewById(R.id.imgvw_loader);

        connchk=new ConnectivityCheck(context);
        // Hands the window's root view to the connectivity check; loading continues whether or not
        // it reports a connection.
        connchk.isConnected_snackbar(getWindow().getDecorView().getRootView());

        spnnr_depts.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // When the department list is empty the spinner only holds the "No Department
                // Found" placeholder, so position 0 has no record and the id is reset to "404";
                // getemps then skips its request and shows its own placeholder.
                if (arrlst_depts.size() > 0) {
                    slctddeptid = arrlst_depts.get(position).getAsString(getResources().getString(R.string.TAG_SI_DEPTS_ID));
                    deptname = arrlst_depts.get(position).getAsString(getResources().getString(R.string.TAG_SI_DEPTS_DEPARTMENT));
                } else {
                    slctddeptid = "404";
                }
                // The employee list always reloads on a department change. getemps replaces
                // arrlst_emps when it shows its result.
                new getemps().execute();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        spnnr_emps.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Same placeholder handling as for departments: an empty employee list maps any
                // position to "404", which stops getleaveledger from querying and makes it show
                // both error texts.
                if (arrlst_emps.size() > 0) {
                    slctdempdid = arrlst_emps.get(position).getAsString(getResources().getString(R.string.TAG_SI_EMPS_ID));
                    empname = arrlst_emps.get(position).getAsString(getResources().getString(R.string.TAG_SI_EMPS_FNAME));
                } else {
                    slctdempdid = "404";
                }
                // Changing the employee always redraws the leave tables, even when the period was
                // already chosen.
                new getleaveledger().execute();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        spnnr_periods.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Period ids come from the records loaded by getperiods; the position lines up
                // with arrlst_periods because the spinner labels were built from that list in the
                // same order.
                if (arrlst_periods.size() > 0) {
                    slctdperiodid = arrlst_periods.get(position).getAsString(getResources().getString(R.string.TAG_SI_EMPLEAVEPERIODS_ID));
                } else {
                    slctdperiodid = "404";
                }
                // A period change triggers the same ledger reload as an employee change, so at
                // start-up both spinners can each start one request; each task keeps its results
                // in its own lists, so the last task to finish decides what the tables show.
                new getleaveledger().execute();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Only departments and periods are loaded here; employees and the ledger follow through
        // the listeners once those spinners receive adapters and report their first selection.
        new getdepts().execute();
        new getperiods().execute();

    }

    /**
     * Inflates the shared menu whose home item is handled in onOptionsItemSelected.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_school_org_tab, menu);
        return true;
    }

    /**
     * Loads the school's leave periods into arrlst_periods and the period spinner, labelled by
     * period name; it shows no loader and does not disable any spinner.
     */
    public class getperiods extends  AsyncTask<String,String,String>{
        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(String... strings) {
            // The activity list is replaced before the request, so a failed fetch leaves it empty
            // rather than holding the previous periods.
            arrlst_periods=new ArrayList<>();
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair(getResources().getString(R.string.TAG_DBNAME),_dbname));
            nameValuePairs.add(new BasicNameValuePair(getResources().getString(R.string.TAG_SI_EMPLEAVEPERIODS_SCHLID),_schoolid));
            try {
                JSONObject jsnobj =jhndlr.makeHttpRequest(getResources().getString(R.string.url_slct_empleaveperiods),"POST",nameValuePairs);
                // Only a success value of exactly 1 leads to parsing; any other value leaves the
                // list empty, which later shows "No Periods Found".
                int int_sccs=jsnobj.getInt(getResources().getString(R.string.TAG_SUCCESS));
                if (int_sccs==1){
                    JSONArray jarr_depts=jsnobj.getJSONArray(getResources().getString(R.string.TAG_SI_EMPLEAVEPERIODS));
                    // JSONObject.getString throws when a field is missing, so one incomplete
                    // record ends the loop and the catch below keeps only the records parsed
                    // before it.
                    for (int j = 0; j < jarr_depts.length() ; j++) {
                        JSONObject jsnobj_curr = jarr_depts.getJSONObject(j);
                        String periodId=jsnobj_curr.getString(getResources().getString(R.string.TAG_SI_EMPLEAVEPERIODS_ID)),
                                periodName=jsnobj_curr.getString(getResources().getString(R.string.TAG_SI_EMPLEAVEPERIODS_NAME)),
                                fDate=jsnobj_curr.getString(getResources().getString(R.string.TAG_SI_EMPLEAVEPERIODS_FDATE)),
                                tDate=jsnobj_curr.getString(getResources().getString(R.string.TAG_SI_EMPLEAVEPERIODS_TDATE)),
                                active=jsnobj_curr.getString(getResources().getString(R.string.TAG_SI_EMPLEAVEPERIODS_ACTIVE)),
                                schlId=jsnobj_curr.getString(getResources().getString(R.string.TAG_SI_EMPLEAVEPERIODS_SCHLID));
                        ContentValues cv=new ContentValues();
                        cv.put(getResources().getString(R.string.TAG_SI_EMPLEAVEPERIODS_ID),periodId);
                        cv.put(getResources().getString(R.string.TAG_SI_EMPLEAVEPERIODS_NAME),periodName);
                        cv.put(getResources().getString(R.string.TAG_SI_EMPLEAVEPERIODS_FDATE),fDate);
                        cv.put(getResources().getString(R.string.TAG_SI_EMPLEAVEPERIODS_TDATE),tDate);
                        cv.put(getResources().getString(R.string.TAG_SI_EMPLEAVEPERIODS_ACTIVE),active);
                        cv.put(getResources().getString(R.string.TAG_SI_EMPLEAVEPERIODS_SCHLID),schlId);

                        arrlst_periods.add(cv);
                    }
                }
            }catch (Exception e){
                Log.e(TAG, "doInBackground: periodfetch error::"+e.toString() );
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            try {
                // Spinner labels are built in list order, so spinner position n always matches
                // arrlst_periods entry n.
                if (arrlst_periods.size()>0){
                    List<String> lstnew=new ArrayList<String>();
                    for(int idx=0;idx<arrlst_periods.size();idx++){
                        lstnew.add(arrlst_periods.get(idx).getAsString(getResources().getString(R.string.TAG_SI_EMPLEAVEPERIODS_NAME)));
                    }
                    ArrayAdapter<String> adapter = new ArrayAdapter<String>(EmpLeaveDetActivity.this, android.R.layout.simple_spinner_item,lstnew);
                    spnnr_periods.setAdapter(adapter);
                    // Sets the first period as the current one straight away, so a ledger request
                    // can use it even before the spinner's listener reports position 0.
                    slctdperiodid=arrlst_periods.get(0).getAsString(getResources().getString(R.string.TAG_SI_EMPLEAVEPERIODS_ID));

                }else {
                    // The placeholder item is not backed by a record, which is why the period
                    // listener turns any selection into "404" while the list is empty.
                    List<String> lstnew=new ArrayList<String>();
                    lstnew.add("No Periods Found");
                    ArrayAdapter<String> adapter = new ArrayAdapter<String>(EmpLeaveDetActivity.this, android.R.layout.simple_spinner_item, lstnew);
                    spnnr_periods.setAdapter(adapter);
                }
            }catch (Exception e){
                Log.e(TAG, "doInBackground: deptfetcherror::"+e.toString() );
                List<String> lstnew=new ArrayList<String>();
                lstnew.add("No Periods Found");
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(EmpLeaveDetActivity.this, android.R.layout.simple_spinner_item, lstnew);
                spnnr_periods.setAdapter(adapter);
            }
        }
    }

    /**
     * Fetches the leave summary per leave type and the leave entries for the selected employee and
     * period, then redraws both tables. Results are gathered in the task's own lists and only
     * replace the activity lists in onPostExecute on the UI thread.
     */
    public class getleaveledger extends AsyncTask<String, String, String> {
        ArrayList<ContentValues> arrlst_fetchedsumm = new ArrayList<ContentValues>(), arrlst_fetchedledger = new ArrayList<ContentValues>();

        @Override
        protected void onPreExecute() {
            // The rotating loader shows while the request runs and is hidden again at the start of
            // onPostExecute.
            imgvw_loader.startAnimation(anim_rotate);
            imgvw_loader.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... strings) {

            // Fresh lists per run make sure an early return or failure hands empty results, not
            // stale ones, to onPostExecute.
            arrlst_fetchedsumm=new ArrayList<>();
            arrlst_fetchedledger=new ArrayList<>();

            // All three ids must be real; with any "404" no request is made and both lists stay
            // empty, so onPostExecute shows both error texts.
            if (!slctddeptid.equals("404") && !slctdperiodid.equals("404") && !slctdempdid.equals("404")) {

                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                nameValuePairs.add(new BasicNameValuePair(getResources().getString(R.string.TAG_DBNAME), _dbname));
                // The request carries the database, school, period and employee ids; the
                // department id only gates the request and is not sent.
                nameValuePairs.add(new BasicNameValuePair(getResources().getString(R.string.TAG_SI_SCHOOLS_ID), _schoolid));
                nameValuePairs.add(new BasicNameValuePair(getResources().getString(R.string.TAG_SI_EMPLEAVELEDGER_LEAVEPERIOD), slctdperiodid));
                nameValuePairs.add(new BasicNameValuePair(getResources().getString(R.string.TAG_SI_EMPLEAVELEDGER_EMPID), slctdempdid));


                try {
                    JSONObject jsnobj = jhndlr.makeHttpRequest(getResources().getString(R.string.url_slct_empleaveledger_foradmin), "POST", nameValuePairs);
                    Log.e(TAG, "doInBackground: leveledger response::" + jsnobj.toString());
                    int int_sccs = jsnobj.getInt(getResources().getString(R.string.TAG_SUCCESS));
                    // With a success value other than 1 both lists stay empty and both tables are
                    // hidden in onPostExecute.
                    if (int_sccs == 1) {

                        // The summary array gives one entry per leave type with its granted and
                        // taken counts, kept as strings exactly as the server sent them.
                        JSONArray jarr_summ = jsnobj.getJSONArray(getResources().getString(R.string.TAG_SI_EMPLEAVETYPE));
                        for (int j = 0; j < jarr_summ.length(); j++) {
                            JSONObject jsnobj_curr = jarr_summ.getJSONObject(j);
                            String typeName = jsnobj_curr.getString(getResources().getString(R.string.TAG_SI_EMPLEAVETYPE_NAME)),
                                    grantedCnt = jsnobj_curr.getString(getResources().getString(R.string.TAG_SI_EMPLEAVELEDGER_GRNTEDCNT)),
                                    takenCnt = jsnobj_curr.getString(getResources().getString(R.string.TAG_SI_EMPLEAVELEDGER_LEAVETKNCNT));

                            ContentValues cv_summ = new ContentValues();
                            cv_summ.put(getResources().getString(R.string.TAG_SI_EMPLEAVETYPE_NAME), typeName);
                            cv_summ.put(getResources().getString(R.string.TAG_SI_EMPLEAVELEDGER_GRNTEDCNT), grantedCnt);
                            cv_summ.put(getResources().getString(R.string.TAG_SI_EMPLEAVELEDGER_LEAVETKNCNT), takenCnt);
                            arrlst_fetchedsumm.add(cv_summ);

                        }

                        // The ledger array is parsed after the summary, so if it is missing or a
                        // record lacks a field the summary entries already parsed are still shown
                        // while the ledger parsed so far is kept.
                        JSONArray jarr_ledger = jsnobj.getJSONArray(getResources().getString(R.string.TAG_SI_EMPLEAVELEDGER));
                        for (int j = 0; j < jarr_ledger.length(); j++) {
                            JSONObject jsnobj_curr = jarr_ledger.getJSONObject(j);
                            String ledgerId = jsnobj_curr.getString(getResources().getString(R.string.TAG_SI_EMPLEAVELEDGER_ID)),
                                    date = jsnobj_curr.getString(getResources().getString(R.string.TAG_SI_EMPLEAVELEDGER_DATE)),
                                    type = jsnobj_curr.getString(getResources().getString(R.string.TAG_SI_EMPLEAVELEDGER_TYPE)),
                                    depId = jsnobj_curr.getString(getResources().getString(R.string.TAG_SI_EMPLEAVELEDGER_DEPID)),
                                    empId = jsnobj_curr.getString(getResources().getString(R.string.TAG_SI_EMPLEAVELEDGER_EMPID)),
                                    leavePeriod = jsnobj_curr.getString(getResources().getString(R.string.TAG_SI_EMPLEAVELEDGER_LEAVEPERIOD)),
                                    leaveType = jsnobj_curr.getString(getResources().getString(R.string.TAG_SI_EMPLEAVELEDGER_LEAVETYPE)),
                                    grantedCnt = jsnobj_curr.getString(getResources().getString(R.string.TAG_SI_EMPLEAVELEDGER_GRNTEDCNT)),
                                    takenCnt = jsnobj_curr.getString(getResources().getString(R.string.TAG_SI_EMPLEAVELEDGER_LEAVETKNCNT)),
                                    schlId = jsnobj_curr.getString(getResources().getString(R.string.TAG_SI_EMPLEAVELEDGER_SCHLID)),
                                    typeCode = jsnobj_curr.getString(getResources().getString(R.string.TAG_SI_EMPLEAVETYPE_CODE)),
                                    typeName = jsnobj_curr.getString(getResources().getString(R.string.TAG_SI_EMPLEAVETYPE_NAME));

                            ContentValues cv = new ContentValues();
                            cv.put(getResources().getString(R.string.TAG_SI_EMPLEAVELEDGER_ID), ledgerId);
                            cv.put(getResources().getString(R.string.TAG_SI_EMPLEAVELEDGER_DATE), date);
                            cv.put(getResources().getString(R.string.TAG_SI_EMPLEAVELEDGER_TYPE), type);
                            cv.put(getResources().getString(R.string.TAG_SI_EMPLEAVELEDGER_DEPID), depId);
                            cv.put(getResources().getString(R.string.TAG_SI_EMPLEAVELEDGER_EMPID), empId);
                            cv.put(getResources().getString(R.string.TAG_SI_EMPLEAVELEDGER_LEAVEPERIOD), leavePeriod);
                            cv.put(getResources().getString(R.string.TAG_SI_EMPLEAVELEDGER_LEAVETYPE), leaveType);
                            cv.put(getResources().getString(R.string.TAG_SI_EMPLEAVELEDGER_GRNTEDCNT), grantedCnt);
                            cv.put(getResources().getString(R.string.TAG_SI_EMPLEAVELEDGER_LEAVETKNCNT), takenCnt);
                            cv.put(getResources().getString(R.string.TAG_SI_EMPLEAVELEDGER_SCHLID), schlId);
                            cv.put(getResources().getString(R.string.TAG_SI_EMPLEAVETYPE_NAME), typeName);
                            cv.put(getResources().getString(R.string.TAG_SI_EMPLEAVETYPE_CODE), typeCode);
                            arrlst_fetchedledger.add(cv);

                        }

                    } else {
                        bool_ledgerfetch = false;
                    }
                } catch (Exception e) {
                    Log.e(TAG, "doInBackground: empleaveledge fetch error1::" + e.toString());
                    bool_ledgerfetch = false;
                }
            } else {
                // Reached when some selection is still "404", for example while the employee
                // spinner shows its placeholder.
                Log.e(TAG, "doInBackground: empleaveledge null values::" );
                bool_ledgerfetch = false;
            }
            return null;
        }


        @Override
        protected void onPostExecute(String s) {
            // Swapping the whole lists on the UI thread keeps the activity fields in step with
            // what is drawn.
            arrlst_summary=arrlst_fetchedsumm;
            arrlst_ledger=arrlst_fetchedledger;
            imgvw_loader.setVisibility(View.GONE);
            imgvw_loader.clearAnimation();
            try {
                if (arrlst_summary.size()>0){

                    // Both tables are emptied and the header rows re-added before drawing;
                    // removeAllViews detaches the headers first, which lets addView attach them
                    // again without an existing-parent error.
                    tbllt_summ.removeAllViews();
                    tbllt_det.removeAllViews();

                    tbllt_summ.addView(tblrow_thead1);
                    tbllt_det.addView(tblrow_thead2);

                    for(int k=0;k<arrlst_summary.size();k++){

                        ContentValues cv=arrlst_summary.get(k);
                        String typeName=cv.getAsString(getResources().getString(R.string.TAG_SI_EMPLEAVETYPE_NAME)),
                                grantedCnt=cv.getAsString(getResources().getString(R.string.TAG_SI_EMPLEAVELEDGER_GRNTEDCNT)),
                                takenCnt=cv.getAsString(getResources().getString(R.string.TAG_SI_EMPLEAVELEDGER_LEAVETKNCNT));

                        // Summary and detail rows share the row4 layout; inflating with a null
                        // parent makes the row a free view that is added to the table afterwards.
                        TableRow tblrow_summ = (TableRow) View.inflate(context,R.layout.row4,null);

                        TextView txtvw_sno=(TextView)tblrow_summ.findViewById(R.id.txtvw_sno);
                        // The serial number counts from 1, so entry k appears as k+1.
                        txtvw_sno.setText((k+1)+"");

                        TextView txtvw_a=(TextView)tblrow_summ.findViewById(R.id.txtvw_type);
                        txtvw_a.setText(typeName);

                        TextView txtvw_b=(TextView)tblrow_summ.findViewById(R.id.txtvw_count);
                        // The count column gets the granted count and the balance column gets the
                        // taken count, as the code assigns them.
                        txtvw_b.setText(grantedCnt);

                        TextView txtvw_c=(TextView)tblrow_summ.findViewById(R.id.txtvw_balance);
                        txtvw_c.setText(takenCnt);

                        // Stripes alternate rows: k of 0, 2 and 4 colours the first, third and
                        // fifth rows grey while the others keep the default background.
                        if (k%2==0) {
                            tblrow_summ.setBackgroundColor(getResources().getColor(R.color.base_grey_lt));
                        }
                        tbllt_summ.addView(tblrow_summ);
                    }
                    // Set only after every summary row was added, so an exception part-way through
                    // leaves the flag false via the catch below.
                    bool_summfetch = true;

                }else {
                    bool_summfetch = false;
                }

                // Ledger rows are appended after the header row that the summary branch re-added,
                // each with its own numbering starting at 1.
                if (arrlst_ledger.size()>0) {

                    for (int k = 0; k < arrlst_ledger.size(); k++) {

                        ContentValues cv = arrlst_ledger.get(k);
                        // The label joins type name and code, so a name "Casual" with code "CL"
                        // reads "Casual (CL)".
                        String date = cv.getAsString(getResources().getString(R.string.TAG_SI_EMPLEAVELEDGER_DATE)),
                                leaveType = cv.getAsString(getResources().getString(R.string.TAG_SI_EMPLEAVELEDGER_LEAVETYPE)),
                                typeLabel = cv.getAsString(getResources().getString(R.string.TAG_SI_EMPLEAVETYPE_NAME)) + " (" +
                                        cv.getAsString(getResources().getString(R.string.TAG_SI_EMPLEAVETYPE_CODE)) + ")",
                                entryType = cv.getAsString(getResources().getString(R.string.TAG_SI_EMPLEAVELEDGER_TYPE));

                        // yyyy-mm-dd shown as dd-mm-yyyy
                        String displayDate=date.split("-")[2]+"-"+date.split("-")[1]+"-"+date.split("-")[0];

                        // The date is split on "-" three times; a value with fewer than three
                        // parts throws, and the outer catch then sets both flags false, hiding
                        // both tables even if summary rows were drawn.
                        TableRow tblrow_det = (TableRow) View.inflate(context, R.layout.row4, null);

                        TextView txtvw_sno = (TextView) tblrow_det.findViewById(R.id.txtvw_sno);
                        txtvw_sno.setText((k + 1) + "");

                        TextView txtvw_a = (TextView) tblrow_det.findViewById(R.id.txtvw_type);
                        txtvw_a.setText(displayDate);

                        TextView txtvw_b = (TextView) tblrow_det.findViewById(R.id.txtvw_count);
                        txtvw_b.setText(typeLabel);

                        TextView txtvw_c = (TextView) tblrow_det.findViewById(R.id.txtvw_balance);
                        try {
                            // An entry type of "0", the text "null" in any case, or an empty
                            // string shows as "~"; any other value is shown unchanged, and a
                            // failure here also falls back to "~" without affecting the rest of
                            // the row.
                            if (entryType.equals("0") || entryType.equalsIgnoreCase("null") || entryType.isEmpty()) {
                                txtvw_c.setText("~");
                            } else {
                                txtvw_c.setText(entryType);
                            }
                        } catch (Exception e) {
                            txtvw_c.setText("~");
                        }

                        if (k % 2 == 0) {
                            tblrow_det.setBackgroundColor(getResources().getColor(R.color.base_grey_lt));
                        }
                        tbllt_det.addView(tblrow_det);
                    }
                    // True only when every ledger row was drawn without an exception.
                    bool_ledgerfetch = true;
                } else {
                    bool_ledgerfetch = false;
                }

            } catch (Exception e) {
                // Any failure while drawing clears both flags, so the visibility step below shows
                // both error texts instead of half-built tables.
                Log.e(TAG, "onpost: empleaveledge fetch error2::" + e.toString());
                bool_ledgerfetch = false;
                bool_summfetch = false;
            }

            // Each table and its error text are switched together, so exactly one of the pair is
            // visible after every run.
            if (bool_summfetch) {
                tbllt_summ.setVisibility(View.VISIBLE);
                txtvw_error.setVisibility(View.GONE);
            } else {
                tbllt_summ.setVisibility(View.GONE);
                txtvw_error.setVisibility(View.VISIBLE);
            }
            if (bool_ledgerfetch) {
                tbllt_det.setVisibility(View.VISIBLE);
                txtvw_error2.setVisibility(View.GONE);
            } else {
                tbllt_det.setVisibility(View.GONE);
                txtvw_error2.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Loads the employees of the selected department, fills the employee spinner with "first last"
     * names and selects the first one, which then leads to a ledger reload through the spinner
     * listener.
     */
    public class getemps extends AsyncTask<String,String,String>{
        /**
         * Employees gather here and replace arrlst_emps only in onPostExecute, so the employee
         * listener never sees a half-filled list.
         */
        ArrayList<ContentValues> arrlst_fetched = new ArrayList<ContentValues>();

        @Override
        protected void onPreExecute() {
            imgvw_loader.startAnimation(anim_rotate);
            imgvw_loader.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... strings) {

            arrlst_fetched=new ArrayList<>();
            // With no real department the request is skipped, the list stays empty and the spinner
            // gets the "No Employee Found" placeholder.
            if (!slctddeptid.equals("404")) {
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                nameValuePairs.add(new BasicNameValuePair(getResources().getString(R.string.TAG_DBNAME), _dbname));
                // Employees are looked up by department id alone; the school id is not sent with
                // this request.
                nameValuePairs.add(new BasicNameValuePair(getResources().getString(R.string.TAG_SI_DEPTS_ID), slctddeptid));
                try {
                    JSONObject jsnobj = jhndlr.makeHttpRequest(getResources().getString(R.string.url_slct_emps_bydept), "POST", nameValuePairs);
                    int int_sccs = jsnobj.getInt(getResources().getString(R.string.TAG_SUCCESS));
                    // A success value other than 1 yields an empty list and the placeholder.
                    if (int_sccs == 1) {
                        JSONArray jarr_depts = jsnobj.getJSONArray(getResources().getString(R.string.TAG_SI_EMPS));
                        for (int j = 0; j < jarr_depts.length(); j++) {
                            JSONObject jsnobj_curr = jarr_depts.getJSONObject(j);
                            // Every listed field is required; a record missing any of them makes
                            // getString throw, ending the loop with the employees parsed so far.
                            String empId = jsnobj_curr.getString(getResources().getString(R.string.TAG_SI_EMPS_ID)),
                                    offId = jsnobj_curr.getString(getResources().getString(R.string.TAG_SI_EMPS_OFFID)),
                                    fname = jsnobj_curr.getString(getResources().getString(R.string.TAG_SI_EMPS_FNAME)),
                                    lname = jsnobj_curr.getString(getResources().getString(R.string.TAG_SI_EMPS_LNAME)),
                                    fatherName = jsnobj_curr.getString(getResources().getString(R.string.TAG_SI_EMPS_FATHERNAME)),
                                    gender = jsnobj_curr.getString(getResources().getString(R.string.TAG_SI_EMPS_GENDER)),
                                    dob = jsnobj_curr.getString(getResources().getString(R.string.TAG_SI_EMPS_DOB)),
                                    qualification = jsnobj_curr.getString(getResources().getString(R.string.TAG_SI_EMPS_QUALIFICATION)),
                                    tAddr = jsnobj_curr.getString(getResources().getString(R.string.TAG_SI_EMPS_TADDR)),
                                    pAddr = jsnobj_curr.getString(getResources().getString(R.string.TAG_SI_EMPS_PADDR)),
                                    cnic = jsnobj_curr.getString(getResources().getString(R.string.TAG_SI_EMPS_CNIC)),
                                    mobile = jsnobj_curr.getString(getResources().getString(R.string.TAG_SI_EMPS_MOBILE)),
                                    email = jsnobj_curr.getString(getResources().getString(R.string.TAG_SI_EMPS_EMAIL)),
                                    expDet = jsnobj_curr.getString(getResources().getString(R.string.TAG_SI_EMPS_EXPDET)),
                                    deptType = jsnobj_curr.getString(getResources().getString(R.string.TAG_SI_EMPS_DEPTTYPE)),
                                    dept = jsnobj_curr.getString(getResources().getString(R.string.TAG_SI_EMPS_DEPT)),
                                    category = jsnobj_curr.getString(getResources().getString(R.string.TAG_SI_EMPS_CATEGORY)),
                                    position = jsnobj_curr.getString(getResources().getString(R.string.TAG_SI_EMPS_POSITION)),
                                    grade = jsnobj_curr.getString(getResources().getString(R.string.TAG_SI_EMPS_GRADE)),
                                    basicSalary = jsnobj_curr.getString(getResources().getString(R.string.TAG_SI_EMPS_BASICSALARY)),
                                    pic = jsnobj_curr.getString(getResources().getString(R.string.TAG_SI_EMPS_PIC)),
                                    hireDate = jsnobj_curr.getString(getResources().getString(R.string.TAG_SI_EMPS_HIREDATE)),
                                    resignDate = jsnobj_curr.getString(getResources().getString(R.string.TAG_SI_EMPS_RESIGNDATE)),
                                    schlId = jsnobj_curr.getString(getResources().getString(R.string.TAG_SI_EMPS_SCHLID)),
                                    active = jsnobj_curr.getString(getResources().getString(R.string.TAG_SI_EMPS_ACTIVE));

                            ContentValues cv = new ContentValues();
                            cv.put(getResources().getString(R.string.TAG_SI_EMPS_ID), empId);
                            cv.put(getResources().getString(R.string.TAG_SI_EMPS_OFFID), offId);
                            cv.put(getResources().getString(R.string.TAG_SI_EMPS_FNAME), fname);
                            cv.put(getResources().getString(R.string.TAG_SI_EMPS_LNAME), lname);
                            cv.put(getResources().getString(R.string.TAG_SI_EMPS_FATHERNAME), fatherName);
                            cv.put(getResources().getString(R.string.TAG_SI_EMPS_GENDER), gender);
                            cv.put(getResources().getString(R.string.TAG_SI_EMPS_DOB), dob);
                            cv.put(getResources().getString(R.string.TAG_SI_EMPS_QUALIFICATION), qualification);
                            cv.put(getResources().getString(R.string.TAG_SI_EMPS_TADDR), tAddr);
                            cv.put(getResources().getString(R.string.TAG_SI_EMPS_PADDR), pAddr);
                            cv.put(getResources().getString(R.string.TAG_SI_EMPS_CNIC), cnic);
                            cv.put(getResources().getString(R.string.TAG_SI_EMPS_MOBILE), mobile);
                            cv.put(getResources().getString(R.string.TAG_SI_EMPS_EMAIL), email);
                            cv.put(getResources().getString(R.string.TAG_SI_EMPS_EXPDET), expDet);
                            cv.put(getResources().getString(R.string.TAG_SI_EMPS_DEPTTYPE), deptType);
                            cv.put(getResources().getString(R.string.TAG_SI_EMPS_DEPT), dept);
                            cv.put(getResources().getString(R.string.TAG_SI_EMPS_CATEGORY), category);
                            cv.put(getResources().getString(R.string.TAG_SI_EMPS_POSITION), position);
                            cv.put(getResources().getString(R.string.TAG_SI_EMPS_GRADE), grade);
                            cv.put(getResources().getString(R.string.TAG_SI_EMPS_BASICSALARY), basicSalary);
                            cv.put(getResources().getString(R.string.TAG_SI_EMPS_PIC), pic);
                            cv.put(getResources().getString(R.string.TAG_SI_EMPS_HIREDATE), hireDate);
                            cv.put(getResources().getString(R.string.TAG_SI_EMPS_RESIGNDATE), resignDate);
                            cv.put(getResources().getString(R.string.TAG_SI_EMPS_SCHLID), schlId);
                            cv.put(getResources().getString(R.string.TAG_SI_EMPS_ACTIVE), active);

                            arrlst_fetched.add(cv);
                        }
                    }
                } catch (Exception e) {
                    // On failure the employees collected before the error are still shown.
                    Log.e(TAG, "doInBackground: DeptFetch error::" + e.toString());
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            arrlst_emps=arrlst_fetched;
            imgvw_loader.setVisibility(View.GONE);
            imgvw_loader.clearAnimation();
            try {
                // Labels combine first and last name with one space, so positions line up with
                // arrlst_emps for the listener's lookup.
                if (arrlst_emps.size()>0){
                    List<String> lstnew=new ArrayList<String>();
                    for(int idx=0;idx<arrlst_emps.size();idx++){
                        lstnew.add(arrlst_emps.get(idx).getAsString(getResources().getString(R.string.TAG_SI_EMPS_FNAME))+
                        " "+arrlst_emps.get(idx).getAsString(getResources().getString(R.string.TAG_SI_EMPS_LNAME)));
                    }
                    ArrayAdapter<String> adapter = new ArrayAdapter<String>(EmpLeaveDetActivity.this, android.R.layout.simple_spinner_item,lstnew);
                    spnnr_emps.setAdapter(adapter);
                    // Selecting the first employee here lets a ledger request use a real id before
                    // the spinner reports its first position.
                    slctdempdid=arrlst_emps.get(0).getAsString(getResources().getString(R.string.TAG_SI_EMPS_ID));

                }else {
                    // The placeholder leaves arrlst_emps empty, which makes the employee listener
                    // set "404" and the ledger show its error texts.
                    List<String> lstnew=new ArrayList<String>();
                    lstnew.add("No Employee Found");
                    ArrayAdapter<String> adapter = new ArrayAdapter<String>(EmpLeaveDetActivity.this, android.R.layout.simple_spinner_item, lstnew);
                    spnnr_emps.setAdapter(adapter);
                }
            }catch (Exception e){
                Log.e(TAG, "doInBackground: empsfetcherror::"+e.toString() );
                List<String> lstnew=new ArrayList<String>();
                lstnew.add("No Employee Found");
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(EmpLeaveDetActivity.this, android.R.layout.simple_spinner_item, lstnew);
                spnnr_emps.setAdapter(adapter);
            }
        }
    }

    /**
     * Loads the school's departments and fills the department spinner; it is the start of the
     * chain that loads employees and then the ledger.
     */
    public class getdepts extends AsyncTask<String,String,String>{

        @Override
        protected void onPreExecute() {
            imgvw_loader.startAnimation(anim_rotate);
            imgvw_loader.setVisibility(View.VISIBLE);
            // All three spinners stay disabled until departments arrive, so no selection can start
            // a dependent load while the list is being fetched.
            spnnr_depts.setEnabled(false);
            spnnr_emps.setEnabled(false);
            spnnr_periods.setEnabled(false);
        }

        @Override
        protected String doInBackground(String... strings) {
            // The activity list is replaced before the request, so a failure leaves it empty and
            // the placeholder is shown.
            arrlst_depts=new ArrayList<>();
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            // Departments are requested by school id, so the "404" fallback from onCreate is sent
            // when the intent gave no id.
            nameValuePairs.add(new BasicNameValuePair(getResources().getString(R.string.TAG_SI_DEPTS_SCHLID),_schoolid));
            nameValuePairs.add(new BasicNameValuePair(getResources().getString(R.string.TAG_DBNAME),_dbname));

            try {
                JSONObject jsnobj =jhndlr.makeHttpRequest(getResources().getString(R.string.url_slct_depts),"POST",nameValuePairs);
                int int_sccs=jsnobj.getInt(getResources().getString(R.string.TAG_SUCCESS));
                // Only a success value of 1 leads to parsing; anything else leaves an empty list.
                if (int_sccs==1){
                    JSONArray jarr_depts=jsnobj.getJSONArray(getResources().getString(R.string.TAG_SI_DEPTS));
                    for (int j = 0; j < jarr_depts.length() ; j++) {
                        JSONObject jsnobj_curr = jarr_depts.getJSONObject(j);
                        // A record missing any listed field throws from getString and ends the
                        // loop, keeping the departments parsed before it.
                        String deptId=jsnobj_curr.getString(getResources().getString(R.string.TAG_SI_DEPTS_ID)),
                                department=jsnobj_curr.getString(getResources().getString(R.string.TAG_SI_DEPTS_DEPARTMENT)),
                                code=jsnobj_curr.getString(getResources().getString(R.string.TAG_SI_DEPTS_CODE)),
                                hod=jsnobj_curr.getString(getResources().getString(R.string.TAG_SI_DEPTS_HOD)),
                                typeId=jsnobj_curr.getString(getResources().getString(R.string.TAG_SI_DEPTS_TYPEID)),
                                contact=jsnobj_curr.getString(getResources().getString(R.string.TAG_SI_DEPTS_CONTACT)),
                                extNo=jsnobj_curr.getString(getResources().getString(R.string.TAG_SI_DEPTS_EXTNO)),
                                location=jsnobj_curr.getString(getResources().getString(R.string.TAG_SI_DEPTS_LOCATION)),
                                schlId=jsnobj_curr.getString(getResources().getString(R.string.TAG_SI_DEPTS_SCHLID)),
                                active=jsnobj_curr.getString(getResources().getString(R.string.TAG_SI_DEPTS_ACTIVE));

                        ContentValues cv=new ContentValues();
                        cv.put(getResources().getString(R.string.TAG_SI_DEPTS_ID),deptId);
                        cv.put(getResources().getString(R.string.TAG_SI_DEPTS_DEPARTMENT),department);
                        cv.put(getResources().getString(R.string.TAG_SI_DEPTS_CODE),code);
                        cv.put(getResources().getString(R.string.TAG_SI_DEPTS_HOD),hod);
                        cv.put(getResources().getString(R.string.TAG_SI_DEPTS_TYPEID),typeId);
                        cv.put(getResources().getString(R.string.TAG_SI_DEPTS_CONTACT),contact);
                        cv.put(getResources().getString(R.string.TAG_SI_DEPTS_EXTNO),extNo);
                        cv.put(getResources().getString(R.string.TAG_SI_DEPTS_LOCATION),location);
                        cv.put(getResources().getString(R.string.TAG_SI_DEPTS_SCHLID),schlId);
                        cv.put(getResources().getString(R.string.TAG_SI_DEPTS_ACTIVE),active);

                        arrlst_depts.add(cv);
                    }
                }
            }catch (Exception e){
                Log.e(TAG, "doInBackground: deptfetcherror::"+e.toString() );
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            // Spinners are re-enabled before the result is checked, so they are usable even when
            // only a placeholder is shown.
            imgvw_loader.setVisibility(View.GONE);
            imgvw_loader.clearAnimation();
            spnnr_depts.setEnabled(true);
            spnnr_emps.setEnabled(true);
            spnnr_periods.setEnabled(true);
            try {
                if (arrlst_depts.size()>0){
                    List<String> lstnew=new ArrayList<String>();
                    for(int idx=0;idx<arrlst_depts.size();idx++){
                        lstnew.add(arrlst_depts.get(idx).getAsString(getResources().getString(R.string.TAG_SI_DEPTS_DEPARTMENT)));
                    }
                    ArrayAdapter<String> adapter = new ArrayAdapter<String>(EmpLeaveDetActivity.this, android.R.layout.simple_spinner_item,lstnew);
                    // Once the adapter is set the spinner reports position 0 through its listener,
                    // and that callback is what starts getemps for the first department.
                    spnnr_depts.setAdapter(adapter);
                    // The first department becomes the current one straight away, matching what
                    // the listener will pick for position 0.
                    slctddeptid=arrlst_depts.get(0).getAsString(getResources().getString(R.string.TAG_SI_DEPTS_ID));
                }else {
                    // Without departments the placeholder leads the listener to set "404", so
                    // getemps makes no request and the employee spinner shows its own placeholder.
                    List<String> lstnew=new ArrayList<String>();
                    lstnew.add("No Department Found");
                    ArrayAdapter<String> adapter = new ArrayAdapter<String>(EmpLeaveDetActivity.this, android.R.layout.simple_spinner_item, lstnew);
                    spnnr_depts.setAdapter(adapter);
                }
            }catch (Exception e){
                Log.e(TAG, "doInBackground: deptfetcherror::"+e.toString() );
                List<String> lstnew=new ArrayList<String>();
                lstnew.add("No Department Found");
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(EmpLeaveDetActivity.this, android.R.layout.simple_spinner_item, lstnew);
                spnnr_depts.setAdapter(adapter);
            }
        }
    }

    /**
     * Handles the toolbar menu; the home item opens the admin dashboard and closes this screen,
     * while other items go to the default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {

            case R.id.action_home:
                Intent i=new Intent(this,AdminDashActivity.class);
                // The school id is passed on so the dashboard opens for the same school, including
                // the "404" fallback when none was given.
                i.putExtra(getResources().getString(R.string.TAG_SI_SCHOOLS_ID),_schoolid);
                startActivity(i);
                // Finishing after starting the dashboard removes this screen from the back stack,
                // so back from the dashboard does not return here.
                EmpLeaveDetActivity.this.finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
