/*
 * Fetches one employee's payroll entries from a server in a background task and shows them as
 * earning and deduction tables with a net total. onCreate reads the database name and the user id
 * from session preferences and the school id from the launching intent. It then binds the views
 * and starts getpayroll. doInBackground fills arrlst_payroll with one ContentValues per JSON
 * entry; onPostExecute, on the UI thread, turns percentage entries into amounts, sums earnings
 * minus deductions and switches the tables, placeholder texts and total row on or off. That list
 * is the only data handed from the background phase to the UI phase.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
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

public class MyPayrollViewActivity extends AppCompatActivity {
    ///CONTEXT
    Context _context = this;  // declaring and instantiating 'this' activity
    ///
    ///HANDLERS
    //declaring json parser object
    JsonHandler jhndlr = new JsonHandler();
    ///SHARED PREFERENCES
    SharedPreferences spref_sess;//SharedPreferences declaration
    SharedPreferences.Editor edtr_sess;//SharedPreferences editor declaration
    ///
    String _schoolid = "404";
    String TAG = "EmpPayAct";
    String _dbname = "404";
    Animation anim_rotate;
    ImageView imgvw_loader;
    Spinner spnnr_dept, spnnr_emps;
    TableLayout tbllt_earn, tbllt_deduct;
    TableRow tblrow_thead1;
    ConnectivityCheck connchk;
    ScrollView scrlvw_payroll;
    TextView txtvw_error,txtvw_error2,txtvw_total;
    /**
     * arrlst_payroll is replaced at the start of every doInBackground run, so onPostExecute always
     * finds a list, which is empty after an offline check, a non-success reply or an early parse
     * error.
     */
    ArrayList<ContentValues> arrlst_dept, arrlst_emps,arrlst_payroll;
    /**
     * _id holds the session user id read in onCreate, and getpayroll sends it to the server as the
     * payroll employee id.
     */
    String slctddeptid = "404", deptname = "404", _id = "404", empname = "404";
    View vw_parent;
    LinearLayout lnlt_total;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_payroll_view);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The session preference file is named by a string resource, so every screen that reads
        // the same resource shares these values.
        spref_sess = getApplicationContext().getSharedPreferences(getResources().getString(R.string.spref_sess), MODE_PRIVATE);
        edtr_sess = spref_sess.edit();

        try {///FETCHING DATA FROM INTENT OR SHARED PREFERNCE
            // getStringExtra returns null when the extra is missing, so _schoolid can be null here
            // and is passed on unchanged to the home intent.
            _schoolid = getIntent().getStringExtra(getResources().getString(R.string.TAG_SI_SCHOOLS_ID));
            // Both preference reads fall back to "404", which is then sent to the server as is.
            _dbname = spref_sess.getString(getResources().getString(R.string.TAG_DBNAME), "404");
            _id = spref_sess.getString(getResources().getString(R.string.TAG_SI_APPUSERS_SYSID), "404");
        } catch (Exception e) {
            Log.e(TAG, "onCreate: intentfetch error::" + e.toString());
        }
        ///
        anim_rotate = AnimationUtils.loadAnimation(_context, R.anim.rotate); // instantiating rotate animation
        imgvw_loader = (ImageView) findViewById(R.id.imgvw_loader); //instantiating imageview for loader
        spnnr_dept = (Spinner) findViewById(R.id.spnnr_dept);
        spnnr_emps = (Spinner) findViewById(R.id.spnnr_emps);
        tbllt_earn = (TableLayout) findViewById(R.id.tbllt_earn);
        tbllt_deduct = (TableLayout) findViewById(R.id.tbllt_deduct);
        tblrow_thead1 = (TableRow) findViewById(R.id.tblrow_1);

        txtvw_total = (TextView) findViewById(R.id.txtvw_total);
        scrlvw_payroll = (ScrollView) findViewById(R.id.scrlvw_payroll);


        txtvw_error = (TextView) findViewById(R.id.txtvw_error);
        txtvw_error2 = (TextView) findViewById(R.id.txtvw_error2);

        lnlt_total = (LinearLayout) findViewById(R.id.lnlt_total);
        vw_parent = findViewById(R.id.lnlt_parent);


        connchk = new ConnectivityCheck(_context); //instantiating 'ConnectivityCheck' class
        // The snackbar only warns; the fetch below starts anyway, and doInBackground checks
        // connectivity again before any request.
        connchk.isConnected_snackbar(vw_parent);
        // The task runs once per onCreate, so each new instance of this activity fetches the
        // payroll again.
        new getpayroll().execute();

    }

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
        // The home action opens the dashboard with the same school id and finishes this screen, so
        // back navigation does not return to it.
        if (id == R.id.action_home) {
            Intent intent = new Intent(_context, EmpDashActivity.class);
            intent.putExtra(getResources().getString(R.string.TAG_SI_SCHOOLS_ID), _schoolid);
            startActivity(intent);
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows a spinning loader, loads payroll rows off the UI thread into arrlst_payroll, and then
     * builds the two tables from that list.
     */
    public class  getpayroll extends AsyncTask<String, String, String> {
        /**
         * Set in doInBackground and read in onPostExecute to show the offline snackbar again once
         * the loader stops.
         */
        Boolean bool_net = false;
        @Override
        protected void onPreExecute() {
            imgvw_loader.startAnimation(anim_rotate);
            imgvw_loader.setVisibility(View.VISIBLE);
            // The payroll area stays hidden until rows are built; if onPostExecute fails before
            // making it visible, it stays hidden.
            scrlvw_payroll.setVisibility(View.GONE);

        }

        @Override
        protected String doInBackground(String... params) {
            arrlst_payroll=new ArrayList<ContentValues>();
            if (connchk.isConnected()) {
                bool_net = true;
                List<NameValuePair> param = new ArrayList<NameValuePair>();
                param.add(new BasicNameValuePair(getResources().getString(R.string.TAG_DBNAME), _dbname));
                param.add(new BasicNameValuePair(getResources().getString(R.string.TAG_SI_EMPPAYROLL_EMPID), _id));
                try {
                    // POSTs the database name and employee id; the reply must carry a success flag
                    // and, on success, the payroll array.
                    JSONObject jobj_resp_arrlst_emps = jhndlr.makeHttpRequest(getResources().getString(R.string.url_slct_emppayroll), "POST", param);
                    Log.e(TAG, "doInBackground: payroll fetch response::" + jobj_resp_arrlst_emps.toString());
                    // Any success value other than 1 leaves the list empty; a missing key makes
                    // getInt throw, which the catch below logs.
                    int success = jobj_resp_arrlst_emps.getInt(getResources().getString(R.string.TAG_SUCCESS));
                    if (success == 1) {//found
                        JSONArray jAry_arrlst_emps = jobj_resp_arrlst_emps.getJSONArray(getResources().getString(R.string.TAG_SI_EMPPAYROLL));
                        // Every field uses getString, which throws when a key is missing, so one
                        // bad entry stops the loop while the entries already added stay in the
                        // list.
                        for (int i = 0; i < jAry_arrlst_emps.length(); i++) {
                            JSONObject objTemp = jAry_arrlst_emps.getJSONObject(i);
                            String id= objTemp.getString(getResources().getString(R.string.TAG_SI_EMPPAYROLL_ID));
                            String empid= objTemp.getString(getResources().getString(R.string.TAG_SI_EMPPAYROLL_EMPID));
                            String deptid= objTemp.getString(getResources().getString(R.string.TAG_SI_EMPPAYROLL_DEPID));
                            String catid= objTemp.getString(getResources().getString(R.string.TAG_SI_EMPPAYROLL_CATEGORYID));
                            String catval= objTemp.getString(getResources().getString(R.string.TAG_SI_EMPPAYROLL_CATVAL));
                            String valuetype= objTemp.getString(getResources().getString(R.string.TAG_SI_EMPPAYROLL_VALUETYPE));
                            String pervalcatid= objTemp.getString(getResources().getString(R.string.TAG_SI_EMPPAYROLL_PEROFPAYROLLCATID));
                            String schlid= objTemp.getString(getResources().getString(R.string.TAG_SI_EMPPAYROLL_SCHLID));
                            String createdat= objTemp.getString(getResources().getString(R.string.TAG_SI_EMPPAYROLL_CREATEDAT));
                            String modifiedat= objTemp.getString(getResources().getString(R.string.TAG_SI_EMPPAYROLL_MODIFIEDAT));
                            String catname= objTemp.getString(getResources().getString(R.string.TAG_SI_EMPPAYROLLCAT_NAME));
                            String cattype= objTemp.getString(getResources().getString(R.string.TAG_SI_EMPPAYROLLCAT_TYPE));
                            // The JSON field names are reused as ContentValues keys, so
                            // onPostExecute reads each value back with the same resource strings.
                            ContentValues cv_tempdata = new ContentValues();
                            cv_tempdata.put(getResources().getString(R.string.TAG_SI_EMPPAYROLL_ID), id);
                            cv_tempdata.put(getResources().getString(R.string.TAG_SI_EMPPAYROLL_EMPID), empid);
                            cv_tempdata.put(getResources().getString(R.string.TAG_SI_EMPPAYROLL_DEPID), deptid);
                            cv_tempdata.put(getResources().getString(R.string.TAG_SI_EMPPAYROLL_CATEGORYID), catid);
                            cv_tempdata.put(getResources().getString(R.string.TAG_SI_EMPPAYROLL_CATVAL), catval);
                            cv_tempdata.put(getResources().getString(R.string.TAG_SI_EMPPAYROLL_VALUETYPE), valuetype);
                            cv_tempdata.put(getResources().getString(R.string.TAG_SI_EMPPAYROLL_PEROFPAYROLLCATID), pervalcatid);
                            cv_tempdata.put(getResources().getString(R.string.TAG_SI_EMPPAYROLL_SCHLID), schlid);
                            cv_tempdata.put(getResources().getString(R.string.TAG_SI_EMPPAYROLL_CREATEDAT), createdat);
                            cv_tempdata.put(getResources().getString(R.string.TAG_SI_EMPPAYROLL_MODIFIEDAT), modifiedat);
                            cv_tempdata.put(getResources().getString(R.string.TAG_SI_EMPPAYROLLCAT_NAME), catname);
                            cv_tempdata.put(getResources().getString(R.string.TAG_SI_EMPPAYROLLCAT_TYPE), cattype);
                            arrlst_payroll.add(cv_tempdata);
                        }
                    }

                } catch (Exception e) {
                    // Failures are only logged; the screen then falls back to its empty-state
                    // texts.
                    Log.e(TAG, "doInBackground: payroll fetch error::" + e.toString());
                }

            } else {
                bool_net = false;

            }
            // The result is unused; data reaches onPostExecute only through arrlst_payroll.
            return null;
        }

        @Override
        protected void onPostExecute(String s) {

            imgvw_loader.setVisibility(View.GONE);
            imgvw_loader.clearAnimation();
            // bool_net is false only when the connectivity check failed, not when the request
            // itself failed.
            if (!bool_net) {
                connchk.isConnected_snackbar(vw_parent);
            }

            // blnOne records that at least one earning row exists and blnOne2 at least one
            // deduction row; they decide table versus placeholder at the end.
            Boolean blnOne=false, blnOne2=false;
            float flt_total=0;
            try {
                ArrayList <TableRow> arry_earn_trows=new ArrayList<>();
                ArrayList <TableRow> arry_deduct_trows=new ArrayList<>();
                if (arrlst_payroll.size()>0) {
                    for (int i = 0; i < arrlst_payroll.size(); i++) {
                        ContentValues cv_temp = arrlst_payroll.get(i);
                        String catid = cv_temp.getAsString(getResources().getString(R.string.TAG_SI_EMPPAYROLL_CATEGORYID));
                        String catval = cv_temp.getAsString(getResources().getString(R.string.TAG_SI_EMPPAYROLL_CATVAL));
                        String valuetyp = cv_temp.getAsString(getResources().getString(R.string.TAG_SI_EMPPAYROLL_VALUETYPE));
                        String catname = cv_temp.getAsString(getResources().getString(R.string.TAG_SI_EMPPAYROLLCAT_NAME));
                        String cattyp = cv_temp.getAsString(getResources().getString(R.string.TAG_SI_EMPPAYROLLCAT_TYPE));
                        String pervalcatid = cv_temp.getAsString(getResources().getString(R.string.TAG_SI_EMPPAYROLL_PEROFPAYROLLCATID));
                        // Each entry gets its own row inflated from row2, and rows are collected
                        // first and attached to the tables only after the whole list is read.
                        TableRow trow_temp = (TableRow) View.inflate(_context, R.layout.row2, null);
                        TextView txtvw_cat = (TextView) trow_temp.findViewById(R.id.txtvw_cat);
                        txtvw_cat.setText(catname);
                        // For a percentage entry, catval is the percent and pervalcatid names the
                        // category whose stored catval is the base, e.g. a 10 percent entry on a
                        // base of 20000 gives 20000 * 10 / 100 = 2000. The base is read from the
                        // list as stored, not from any amount computed for it.
                        if (valuetyp.equalsIgnoreCase("percentage")) {
                            float percentof, percent, x = 0;
                            percentof = Float.valueOf(catval);
                            for (int j = 0; j < arrlst_payroll.size(); j++) {
                                ContentValues cv_temp2 = arrlst_payroll.get(j);
                                if (pervalcatid.equals(cv_temp2.getAsString(getResources().getString(R.string.TAG_SI_EMPPAYROLL_CATEGORYID)))) {
                                    percent = Float.valueOf(cv_temp2.getAsString(getResources().getString(R.string.TAG_SI_EMPPAYROLL_CATVAL)));
                                    // The first entry with the matching category id is used; the
                                    // break stops the search there.
                                    x = (percent * percentof)/100;
                                    break;
                                }///searching for percent of category
                            }//for
                            // a missing base category leaves the amount at 0
                            catval=String.valueOf(Math.round(x));
                        }//precentage
                        TextView txtvw_erning = (TextView) trow_temp.findViewById(R.id.txtvw_amount);
                        txtvw_erning.setText(catval);
                        // Entries whose type is neither earning nor deduction still build a row,
                        // but it is added to neither table and does not change the total.
                        if (cattyp.equalsIgnoreCase("earning")) {
                            blnOne=true;
                            arry_earn_trows.add(trow_temp);
                                // Example: earnings 30000 and 2000 with a deduction of 1500 give a
                                // total of 30500, shown as "Rs.30500/=".
                                flt_total = flt_total+Float.valueOf(catval);
                        } else if(cattyp.equalsIgnoreCase("deduction")){
                            blnOne2=true;
                            arry_deduct_trows.add(trow_temp);
                           flt_total = flt_total-Float.valueOf(catval);
                        }
                    }//for
                    /// ADDING ROWS TO 'EARNING' TABLELAYOUT, SHADING EVEN ROWS
                    for (int i=0;i<arry_earn_trows.size();i++){
                        TableRow trow_temp=arry_earn_trows.get(i);
                        // Indexes 0, 2, 4 and so on get the light grey background, so shading
                        // starts with the first row of each table.
                        if (i%2==0) {
                            trow_temp.setBackgroundColor(getResources().getColor(R.color.base_grey_lt));
                        }
                        tbllt_earn.addView(trow_temp);
                    }//for
                    /// ADDING ROWS TO 'DEDUCTION' TABLELAYOUT, SHADING EVEN ROWS
                    for (int i=0;i<arry_deduct_trows.size();i++){
                        TableRow trow_temp=arry_deduct_trows.get(i);
                        if (i%2==0) {
                            trow_temp.setBackgroundColor(getResources().getColor(R.color.base_grey_lt));
                        }
                        tbllt_deduct.addView(trow_temp);
                    }//for
                    // The total text is set only when the list has entries; otherwise the total
                    // row is hidden below because the total stays 0.
                    txtvw_total.setText("Rs."+String.valueOf(Math.round(flt_total))+"/=");
                }
                // The scroll view is shown even for an empty list, so the placeholder texts
                // switched on below are visible.
                scrlvw_payroll.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                // A non-numeric amount makes Float.valueOf throw inside the row loop, before any
                // row is attached, so both flags are cleared and both tables give way to their
                // placeholders.
                Log.e(TAG, "onPreExecute: payrollfetcherror::"+e.toString() );
                 blnOne=false;
                 blnOne2=false;
            }
            // Each table is shown only if it received at least one row; otherwise its placeholder
            // text takes its place.
            if(blnOne){tbllt_earn.setVisibility(View.VISIBLE);txtvw_error.setVisibility(View.GONE);}else  {tbllt_earn.setVisibility(View.GONE);txtvw_error.setVisibility(View.VISIBLE);}
            if(blnOne2){tbllt_deduct.setVisibility(View.VISIBLE);txtvw_error2.setVisibility(View.GONE);}else  {tbllt_deduct.setVisibility(View.GONE);txtvw_error2.setVisibility(View.VISIBLE);}
            // A net of exactly zero hides the total row, which also happens when earnings equal
            // deductions.
            if(flt_total==0){lnlt_total.setVisibility(View.GONE);}else{lnlt_total.setVisibility(View.VISIBLE);}
        }//onpostexecute
    }//getpayroll class


}
