/*
 * Shows the signed-in employee's payslips in a table and loads the school's salary periods into a
 * spinner. onCreate reads the school id from the launching intent and the database name and user
 * id from session preferences, then starts two background tasks. getpayslipsAll posts those ids to
 * the payslip endpoint, turns each returned record into a ContentValues and builds one table row
 * per payslip, each with a button that opens EmpPayslipDetActivity. getperiods checks
 * connectivity, posts the database name and school id to the salary-period endpoint and fills the
 * spinner, whose listener keeps the chosen period's id and name in slctdperiod and
 * slctdperiodname. Both tasks share one rotating loader image.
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
import android.widget.ImageButton;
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

public class MyPayslipActivity extends AppCompatActivity {
    Context _context = this;
    /**
     * Request parameters and spinner state; "404" is the default kept when the session preference
     * is absent, and the period fields fall back to it when no periods are loaded.
     */
    String
            _schoolid = "404",
    TAG = "EmpPayAct", _dbname = "404",
            _id = "",
            slctdperiod = "",slctdperiodname=""
            ;
    ConnectivityCheck connchk;
    JsonHandler jhndlr = new JsonHandler();
    /**
     * Each list is replaced with a fresh ArrayList at the start of its task's doInBackground and
     * filled there, then read on the UI thread in onPostExecute and in the spinner listener.
     */
    ArrayList<ContentValues>
            arrlst_cv_payslips, arrlst_cv_salperiods
            ;
    Animation anim_rotate;
    View vw_parent;
    SharedPreferences spref_sess;
    SharedPreferences.Editor edtr_sess;
    Spinner spnnr_periods;
    TableLayout tbllt_container;
    TextView
            txtvw_error;
    TableRow tblrow_head;
    ScrollView scrlvw_payslip;
/**
 * Rotating loader shared by both tasks: each shows it before it starts and hides it when it
 * finishes, so whichever task ends first hides it.
 */
ImageView
        imgvw_loader;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_payslip);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });



        // Database name and user id come from the session preferences, read through keys held in
        // string resources.
        spref_sess = getApplicationContext().getSharedPreferences(getResources().getString(R.string.spref_sess), 0); // 0 - for private mode
        edtr_sess = spref_sess.edit();
        try {
            Intent i = getIntent();
            // getStringExtra returns null when the extra is absent, so the "404" default is
            // replaced in that case rather than kept.
            _schoolid = i.getStringExtra(getResources().getString(R.string.TAG_SI_SCHOOLS_ID));
            _dbname = spref_sess.getString(getResources().getString(R.string.TAG_DBNAME), "404");
            _id = spref_sess.getString(getResources().getString(R.string.TAG_SI_APPUSERS_SYSID), "404");
        } catch (Exception e) {
            Log.e(TAG, "onCreate: intentfetch error::" + e.toString());
        }
        connchk = new ConnectivityCheck(_context);
        vw_parent = (View) findViewById(R.id.lnlt_parent);
        anim_rotate = AnimationUtils.loadAnimation(_context, R.anim.rotate);
        imgvw_loader = (ImageView) findViewById(R.id.imgvw_loader);
        spnnr_periods=(Spinner)findViewById(R.id.spnnr_periods);
        tbllt_container=(TableLayout)findViewById(R.id.tbllt_container);
        tblrow_head=(TableRow)findViewById(R.id.tblrow_thead1);
        txtvw_error = (TextView) findViewById(R.id.txtvw_error);
        scrlvw_payslip = (ScrollView) findViewById(R.id.scrlvw_payslip);
        // Shows the connectivity snackbar on the root layout up front; the payslip task runs even
        // when offline and just finds no rows.
        connchk.isConnected_snackbar(vw_parent);
        spnnr_periods.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // When no periods were loaded, the spinner holds only a placeholder entry, so
                // picking it stores "404" instead of indexing an empty list.
                if(arrlst_cv_salperiods.size()>0){
                    // Spinner positions map one-to-one onto arrlst_cv_salperiods, because
                    // getperiods builds the adapter from that list in the same order.
                    slctdperiod=arrlst_cv_salperiods.get(position).getAsString(getResources().getString(R.string.TAG_SI_EMPSALPERIODS_ID));
                    slctdperiodname=arrlst_cv_salperiods.get(position).getAsString(getResources().getString(R.string.TAG_SI_EMPSALPERIODS_NAME));
                }else{
                    slctdperiodname="404";
                    slctdperiod="404";
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // The payslip list and the salary periods of the spinner are requested at start.
        new getpayslipsAll().execute();
        // The two tasks have no ordering between them; each writes only its own list and its own
        // views, apart from the shared loader.
        new getperiods().execute();
    }
    @Override
    public void onBackPressed() {
        finish();
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_school_org_tab, menu);
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id=item.getItemId();
        if(id==R.id.action_home) {
            // Goes to the employee dashboard, passing the school id on, and finishes this screen
            // so it is not left on the back stack.
            Intent i=new Intent(_context,EmpDashActivity.class);
            i.putExtra(getResources().getString(R.string.TAG_SI_SCHOOLS_ID),_schoolid);
            startActivity(i);
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Fetches every payslip of the current employee for the current school and renders them as
     * table rows, or shows the error text when none come back.
     */
    private class getpayslipsAll extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            imgvw_loader.setVisibility(View.VISIBLE);
            imgvw_loader.startAnimation(anim_rotate);
            // The scroll view stays hidden while loading and is shown again in onPostExecute
            // whether or not any rows were found.
            scrlvw_payslip.setVisibility(View.GONE);
        }

        @Override
        protected String doInBackground(String... args) {
            // A new list on each run means an earlier result never mixes with this one; if the
            // request fails the list stays empty and the error text is shown.
            arrlst_cv_payslips = new ArrayList<ContentValues>();
            List<NameValuePair> postlist = new ArrayList<NameValuePair>();
            postlist.add(new BasicNameValuePair(getResources().getString(R.string.TAG_DBNAME), _dbname));
            // The employee id sent is the logged-in user's system id from the session.
            postlist.add(new BasicNameValuePair(getResources().getString(R.string.TAG_SI_EMPPAYSLIP_EMPID), _id));
            postlist.add(new BasicNameValuePair(getResources().getString(R.string.TAG_SI_EMPPAYSLIP_SCHLID), _schoolid));
                try {
                    Log.e(TAG, "doInBackground: posting list::" + postlist.toString());
                    // Any failure here, including a null response making toString throw, is caught
                    // below and logged, leaving whatever rows were parsed so far.
                    JSONObject json = jhndlr.makeHttpRequest(getResources().getString(R.string.url_slct_emppayslip), "POST", postlist);
                    Log.e("EmpDetAct", "doInBackground: getpayslip json response::" + json.toString());
                    int s = json.getInt(getResources().getString(R.string.TAG_SUCCESS));
                    // Only a success value of exactly 1 is parsed; any other value leaves the list
                    // empty.
                    if (s == 1) {
                        JSONArray ja = json.getJSONArray(getResources().getString(R.string.TAG_SI_EMPPAYSLIP));
                        for (int i = 0; i < ja.length(); i++) {
                            JSONObject j = ja.getJSONObject(i);
                            // getString throws when a key is missing, so a record without one of
                            // these fields ends the loop and keeps only the records before it.
                            String
                                    id = j.getString(getResources().getString(R.string.TAG_SI_EMPPAYSLIP_ID)),
                                    salperid = j.getString(getResources().getString(R.string.TAG_SI_EMPPAYSLIP_SALPERID)),
                                    salperidname= j.getString(getResources().getString(R.string.TAG_SI_EMPSALPERIODS_NAME)),
                                    modat = j.getString(getResources().getString(R.string.TAG_SI_EMPPAYSLIP_MODAT)),
                                    netsal = j.getString(getResources().getString(R.string.TAG_SI_EMPPAYSLIP_NETSAL)),
                                    empid = j.getString(getResources().getString(R.string.TAG_SI_EMPPAYSLIP_EMPID)),
                                    depid = j.getString(getResources().getString(R.string.TAG_SI_EMPPAYSLIP_DEPID)),
                                    schlid = j.getString(getResources().getString(R.string.TAG_SI_EMPPAYSLIP_SCHLID)),
                                    stat = j.getString(getResources().getString(R.string.TAG_SI_EMPPAYSLIP_STAT)),
                                    note = j.getString(getResources().getString(R.string.TAG_SI_EMPPAYSLIP_NOTE)),
                                    paymentstat = j.getString(getResources().getString(R.string.TAG_SI_EMPPAYSLIP_PAYMENTSTAT));
                            ContentValues cv = new ContentValues();
                            cv.put(getResources().getString(R.string.TAG_SI_EMPPAYSLIP_ID), id);
                            cv.put(getResources().getString(R.string.TAG_SI_EMPPAYSLIP_SALPERID), salperid);
                            cv.put(getResources().getString(R.string.TAG_SI_EMPSALPERIODS_NAME), salperidname);
                            cv.put(getResources().getString(R.string.TAG_SI_EMPPAYSLIP_MODAT), modat);
                            cv.put(getResources().getString(R.string.TAG_SI_EMPPAYSLIP_NETSAL), netsal);
                            cv.put(getResources().getString(R.string.TAG_SI_EMPPAYSLIP_EMPID), empid);
                            cv.put(getResources().getString(R.string.TAG_SI_EMPPAYSLIP_DEPID), depid);
                            cv.put(getResources().getString(R.string.TAG_SI_EMPPAYSLIP_SCHLID), schlid);
                            cv.put(getResources().getString(R.string.TAG_SI_EMPPAYSLIP_STAT), stat);
                            cv.put(getResources().getString(R.string.TAG_SI_EMPPAYSLIP_NOTE), note);
                            cv.put(getResources().getString(R.string.TAG_SI_EMPPAYSLIP_PAYMENTSTAT), paymentstat);
                            // Each payslip is kept whole in one ContentValues so the row's click
                            // handler can hand all its fields to the detail screen.
                            arrlst_cv_payslips.add(cv);
                        }
                    }
                } catch (Exception e) {
                    Log.e("EmpDetAct", "doInBackground: getpayslip error::" + e.toString());
                }
            return null;
        }

        @Override
        protected void onPostExecute(String file_url) {
            imgvw_loader.setVisibility(View.GONE);
            imgvw_loader.clearAnimation();
            try {
                if (arrlst_cv_payslips.size() > 0) {
                    // removeAllViews also detaches the header row taken from the layout, so it is
                    // added back first to stay above the data rows.
                    tbllt_container.removeAllViews();
                    tbllt_container.addView(tblrow_head);
                    for (int i = 0; i < arrlst_cv_payslips.size(); i++) {
                        final ContentValues cv=arrlst_cv_payslips.get(i);
                        // Declared final so the click listener below can capture this row's own
                        // values rather than the loop's later ones.
                        final  String
                                netsal=cv.getAsString(getResources().getString(R.string.TAG_SI_EMPPAYSLIP_NETSAL)),
                        stat=cv.getAsString(getResources().getString(R.string.TAG_SI_EMPPAYSLIP_STAT)),
                        salperiodname = cv.getAsString(getResources().getString(R.string.TAG_SI_EMPSALPERIODS_NAME));
                        // Each row is inflated from its own layout without a parent, then filled
                        // and added to the table at the end of the loop.
                        final TableRow tblrow=(TableRow)View.inflate(_context,R.layout.row5_payslip,null);
                        ((TextView)tblrow.findViewById(R.id.txtvw_sno)).setText(""+(i+1));
                        ((TextView)tblrow.findViewById(R.id.txtvw_date)).setText(salperiodname);
                        ((TextView)tblrow.findViewById(R.id.txtvw_date)).setTypeface(((TextView)tblrow.findViewById(R.id.txtvw_date)).getTypeface(),1);
                        ((TextView)tblrow.findViewById(R.id.txtvw_stat)).setText("Rs."+netsal+"/-");
                        ((TextView)tblrow.findViewById(R.id.txtvw_leave)).setText(stat);
                        ((ImageButton)tblrow.findViewById(R.id.imgbtn_view)).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent i = new Intent(_context,EmpPayslipDetActivity.class);
                                // ContentValues is Parcelable, so the whole payslip travels under
                                // "vals", while status and period name are also sent as separate
                                // extras.
                                i.putExtra("vals", cv);
                                i.putExtra(getResources().getString(R.string.TAG_SI_EMPPAYSLIP_STAT), stat);
                                i.putExtra(getResources().getString(R.string.TAG_SI_EMPSALPERIODS_NAME), salperiodname);
                                startActivity(i);
                            }
                        });
                        // Even indices get the light grey background, so rows numbered 1, 3, 5 are
                        // shaded and the rest keep the default, giving striped rows.
                        if(i%2==0){
                            tblrow.setBackgroundColor(getResources().getColor(R.color.base_grey_lt));
                        }
                        tbllt_container.addView(tblrow);
                    }
                    tbllt_container.setVisibility(View.VISIBLE);
                    txtvw_error.setVisibility(View.GONE);
                } else {
                    tbllt_container.setVisibility(View.GONE);
                    txtvw_error.setVisibility(View.VISIBLE);
                }
                // Shown in both branches so either the table or the error text becomes visible
                // once loading ends.
                scrlvw_payslip.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                Log.e(TAG, "onpost: empleaveledge fetch error::" + e.toString());
            }
        }

    }
    /**
     * Loads the salary periods for the school into the spinner and records which period is
     * currently chosen.
     */
    public class getperiods extends AsyncTask<String, String, String> {
        /**
         * Records whether a connection was found, so onPostExecute knows to show the offline
         * snackbar on the UI thread.
         */
        Boolean bool_net=false;
        @Override
        protected void onPreExecute() {
            imgvw_loader.startAnimation(anim_rotate);
            imgvw_loader.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... args) {
            arrlst_cv_salperiods=new ArrayList<ContentValues>();
            // When offline no request is made and the list stays empty, so the spinner gets only
            // the placeholder entry.
            if(connchk.isConnected()){
                bool_net=true;
                List<NameValuePair> postlist = new ArrayList<NameValuePair>();
                postlist.add(new BasicNameValuePair(getResources().getString(R.string.TAG_DBNAME), _dbname));
                // The school id is sent under the department school-id key, not a salary-period
                // key.
                postlist.add(new BasicNameValuePair(getResources().getString(R.string.TAG_SI_DEPTS_SCHLID), _schoolid));
                JSONObject json;
                String
                        id,name,date
                        ,active,schlid;
                try {
                    json = jhndlr.makeHttpRequest(getResources().getString(R.string.url_slct_empsalperiods), "POST", postlist);
                    Log.e("EmpDetAct", "doInBackground: depttype json response::" + json.toString());
                    int s = json.getInt(getResources().getString(R.string.TAG_SUCCESS));
                    // As in the payslip task, only success value 1 is parsed, and a missing key
                    // stops the loop, keeping the periods before it.
                    if (s == 1) {
                        JSONArray ja = json.getJSONArray(getResources().getString(R.string.TAG_SI_EMPSALPERIODS));
                        for (int i = 0; i < ja.length(); i++) {
                            JSONObject j = ja.getJSONObject(i);
                            id = j.getString(getResources().getString(R.string.TAG_SI_EMPSALPERIODS_ID));
                            name = j.getString(getResources().getString(R.string.TAG_SI_EMPSALPERIODS_NAME));
                            date = j.getString(getResources().getString(R.string.TAG_SI_EMPSALPERIODS_DATE));
                            active = j.getString(getResources().getString(R.string.TAG_SI_EMPSALPERIODS_ACTIVE));
                            schlid = j.getString(getResources().getString(R.string.TAG_SI_EMPSALPERIODS_SCHLID));
                            ContentValues cv=new ContentValues();
                            cv.put(getResources().getString(R.string.TAG_SI_EMPSALPERIODS_ID),id);
                            cv.put(getResources().getString(R.string.TAG_SI_EMPSALPERIODS_NAME),name);
                            cv.put(getResources().getString(R.string.TAG_SI_EMPSALPERIODS_DATE),date);
                            cv.put(getResources().getString(R.string.TAG_SI_EMPSALPERIODS_ACTIVE),active);
                            cv.put(getResources().getString(R.string.TAG_SI_EMPSALPERIODS_SCHLID), schlid);
                            // Kept in server order, which becomes the spinner order and so the
                            // position mapping the listener relies on.
                            arrlst_cv_salperiods.add(cv);
                        }
                    }
                } catch (Exception e) {
                    Log.e("EmpDetAct", "doInBackground: period error::" + e.toString());
                }
            }else{
                bool_net=false;
            }

            return null;
        }

        @Override
        protected void onPostExecute(String file_url) {
            imgvw_loader.setVisibility(View.GONE);
            imgvw_loader.clearAnimation();
            // The snackbar is shown only when the connectivity check failed, not when the request
            // itself failed.
            if(!bool_net){
                connchk.isConnected_snackbar(vw_parent);
            }

            try {
                if (arrlst_cv_salperiods.size() > 0) {
                    List<String>
                            vals=new ArrayList<String>();
                    // The spinner shows only the period names; ids stay in arrlst_cv_salperiods at
                    // the same index.
                    for (int i = 0; i < arrlst_cv_salperiods.size(); i++) {
                        vals.add( arrlst_cv_salperiods.get(i).getAsString(
                                getResources().getString(R.string.TAG_SI_EMPSALPERIODS_NAME)));
                    }
                    ArrayAdapter<String> adp =
                            new ArrayAdapter<String>(_context, android.R.layout.simple_spinner_item,
                                    vals);
                    spnnr_periods.setAdapter(adp);
                    // Sets the first period's id directly so slctdperiod holds a real id as soon
                    // as the adapter is in place; slctdperiodname is left to the listener.
                    slctdperiod=arrlst_cv_salperiods.get(0).getAsString(getResources().getString(R.string.TAG_SI_EMPSALPERIODS_ID));

                } else {
                    List<String>
                            vals=new ArrayList<String>();
                        // A single placeholder item keeps the spinner from being empty; selecting
                        // it lands in the listener's empty-list branch.
                        vals.add("No Policy Type Found");
                    ArrayAdapter<String> adp =
                            new ArrayAdapter<String>(_context, android.R.layout.simple_spinner_item,
                                    vals);
                    spnnr_periods.setAdapter(adp);

                }
            } catch (Exception e) {
                Log.e("EmpDetAct", "doInBackground: depttype error::" + e.toString());
            }

        }

    }

}
