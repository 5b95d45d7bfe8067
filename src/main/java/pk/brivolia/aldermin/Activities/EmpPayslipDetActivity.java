/*
 * Displays one employee payslip, split into an earnings table and a deductions table, with a net
 * total. onCreate reads the selected payslip's ContentValues, period name and status from the
 * intent, and the database name and user id from the session preferences. It then binds the views
 * and starts getpayslipdet. That task shows a rotating loader and, on a background thread, posts
 * the database name and payslip id to the payslip-details URL, filling the shared
 * arrlst_payslipdet list. onPostExecute then turns each entry into a table row, totals earnings
 * minus deductions, and chooses which tables, error texts and total to show. The views and connchk
 * must be assigned before the task starts, since both task phases use them directly.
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

public class EmpPayslipDetActivity extends AppCompatActivity {

    /**
     * Session preferences opened in onCreate, which supply the database name and the user id.
     */
    SharedPreferences spref_sess;
    SharedPreferences.Editor edtr_sess;

    JsonHandler jhndlr = new JsonHandler();
    /**
     * Written by getpayslipdet in doInBackground and read in onPostExecute, which AsyncTask runs
     * only after doInBackground returns, so the two never use it at the same time.
     */
    ArrayList<ContentValues> arrlst_payslipdet;

    View vw_parent;
    /**
     * Parcelable extra under the key "vals"; only its payslip id entry is used, as a POST
     * parameter.
     */
    ContentValues cv_vals;

    Context _context = this;
    String TAG = "EmpPayslipDetAct";
    String _schoolid = "404";
    String _dbname = "404";
    String _id = "404";
    String _slctdperiodname = "404";
    String _stat = "";

    TextView txtvw_paystat;
    TextView txtvw_period;

    TableLayout tbllt_earn;
    TableLayout tbllt_deduct;
    TableRow tblrow_thead1;

    TextView txtvw_error;
    TextView txtvw_error2;
    TextView txtvw_total;
    ImageView imgvw_loader;
    Animation anim_rotate;
    ScrollView scrlvw_payroll;

    LinearLayout lnlt_total;

    ConnectivityCheck connchk;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_emp_payslip_det);

        //set actionbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        //fetch intents
        try {


            // If any read in this block throws, the later ones are skipped and their fields keep
            // their "404" or empty defaults.
            cv_vals = getIntent().getParcelableExtra("vals");
            _slctdperiodname = getIntent().getStringExtra(getResources().getString(R.string.TAG_SI_EMPSALPERIODS_NAME));
            _stat = getIntent().getStringExtra(getResources().getString(R.string.TAG_SI_EMPPAYSLIP_STAT));
        }
        catch (Exception e)
        {
            Log.e(TAG, "onCreate: intent fetch error::"+e.toString() );
        }


        //setup shared prefernces
        spref_sess = getApplicationContext().getSharedPreferences(getResources().getString(R.string.spref_sess), 0);
        edtr_sess =  spref_sess.edit();

        //fetch school id
        try {
            //get passed schoolid
            _schoolid = getIntent().getStringExtra(getResources().getString(R.string.TAG_SI_SCHOOLS_ID));
            // Unlike the school id above, which comes from the intent and is only passed on by the
            // home action, these two come from the session preferences and fall back to "404" when
            // their keys are absent.
            _dbname = spref_sess.getString(getResources().getString(R.string.TAG_DBNAME),"404");
            _id = spref_sess.getString(getResources().getString(R.string.TAG_SI_APPUSERS_SYSID),"404");
        }
        catch (Exception e)
        {
            Log.e(TAG, "onCreate: intentfetch error::"+e.toString() );
        }

        //animation
        anim_rotate = AnimationUtils.loadAnimation(_context, R.anim.rotate);


        //setup view
        imgvw_loader = (ImageView)findViewById(R.id.imgvw_loader);
        tbllt_earn = (TableLayout)findViewById(R.id.tbllt_earn);
        tbllt_deduct = (TableLayout)findViewById(R.id.tbllt_deduct);
        tblrow_thead1 = (TableRow)findViewById(R.id.tblrow_1);
        txtvw_paystat = (TextView)findViewById(R.id.txtvw_payslipstat);
        txtvw_period = (TextView)findViewById(R.id.txtvw_period);
        txtvw_total = (TextView)findViewById(R.id.txtvw_total);
        scrlvw_payroll = (ScrollView)findViewById(R.id.scrlvw_payroll);
        txtvw_error = (TextView)findViewById(R.id.txtvw_error);
        txtvw_error2 = (TextView)findViewById(R.id.txtvw_error2);
        lnlt_total = (LinearLayout)findViewById(R.id.lnlt_total);
        vw_parent = (View)findViewById(R.id.lnlt_parent);

        // Created before the first snackbar check and before the task starts, because both phases
        // of getpayslipdet call it.
        connchk = new ConnectivityCheck(_context);

        //setup view
        txtvw_period.setText("Period of "+_slctdperiodname);
        // Period and status are shown exactly as passed in, so a missing extra appears as the text
        // null through string concatenation.
        txtvw_paystat.setText("Payslip Status: "+_stat);

        //snackbar checker
        connchk.isConnected_snackbar(vw_parent);



        //for fetching payslip details
        new getpayslipdet().execute();

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_school_org_tab, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        if (id == R.id.action_home) {

            //go home
            Intent in = new Intent(_context,EmpDashActivity.class);
            // Unlike the other screens, home goes to EmpDashActivity, still carrying the school
            // id, and this screen is finished.
            in.putExtra(getResources().getString(R.string.TAG_SI_SCHOOLS_ID),_schoolid);
            startActivity(in);
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Loads the payslip lines off the UI thread, then builds both tables back on the UI thread in
     * onPostExecute.
     */
    public class getpayslipdet extends AsyncTask<String,String,String>
    {

        /**
         * Set in doInBackground and read in onPostExecute to decide whether the connectivity
         * snackbar check runs a second time.
         */
        Boolean bool_net =false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            //show loader
            imgvw_loader.startAnimation(anim_rotate);
            imgvw_loader.setVisibility(View.VISIBLE);
            // The scroll view stays hidden until onPostExecute makes it visible after rendering.
            scrlvw_payroll.setVisibility(View.GONE);

        }

        /**
         * The list is recreated on every run, so onPostExecute sees an empty list when offline,
         * when the response does not report success, or when an error happens before any element
         * is parsed.
         */
        @Override
        protected String doInBackground(String... args) {

            //init arraylist
            arrlst_payslipdet = new ArrayList<>();

            //check net
            if (connchk.isConnected()==true)
            {
                bool_net = true;

                jhndlr = new JsonHandler();

                //init
                List<NameValuePair> nvp_params = new ArrayList<NameValuePair>();
                //post params
                nvp_params.add(new BasicNameValuePair(getResources().getString((R.string.TAG_DBNAME)),_dbname));

                // The payslip id is read from cv_vals with the same resource key that is used as
                // the POST field name.
                nvp_params.add(new BasicNameValuePair(getResources().getString((R.string.TAG_SI_EMPPAYSLIP_ID)),cv_vals.getAsString(getResources().getString((R.string.TAG_SI_EMPPAYSLIP_ID)))));

                try {

                    Log.e(TAG, "doInBackground: payslipdet fetch posting list::"+nvp_params.toString() );

                    //url
                    String url = getResources().getString(R.string.url_slct_emppayslipdet_bypayslipid);

                    //make http request
                    JSONObject json_obj = jhndlr.makeHttpRequest(url,"POST",nvp_params);

                    Log.e(TAG, "doInBackground: payslidet fetch response::"+json_obj.toString() );

                    //check success
                    if (json_obj.getInt(getResources().getString(R.string.TAG_SUCCESS))==1)
                    {

                        // Reached only when the success value is 1; any other value leaves the
                        // list empty, and both tables then show their error texts.
                        JSONArray json_array = json_obj.getJSONArray(getResources().getString(R.string.TAG_SI_EMPPAYSLIPDET));

                        // Each array element becomes one ContentValues holding seven string
                        // fields, keyed by the same resource names as the JSON, so onPostExecute
                        // can read them back with those keys.
                        for (int i=0 ; i<json_array.length() ; i++)
                        {
                            //get particular object
                            JSONObject _obj = json_array.getJSONObject(i);


                            //getparameters
                            String  string_detid = _obj.getString(getResources().getString(R.string.TAG_SI_EMPPAYSLIPDET_DETID));
                            // getString throws if a key is missing, which jumps to the catch: this
                            // element and all later ones are dropped, while earlier ones stay in
                            // the list.
                            String  string_payslipid = _obj.getString(getResources().getString(R.string.TAG_SI_EMPPAYSLIPDET_EMPPAYSLIPID));
                            String string_pcatid = _obj.getString(getResources().getString(R.string.TAG_SI_EMPPAYSLIPDET_PAYROLLCATID));
                            String string_catname = _obj.getString(getResources().getString(R.string.TAG_SI_EMPPAYSLIPDET_CATNAME));
                            String string_cattype = _obj.getString(getResources().getString(R.string.TAG_SI_EMPPAYSLIPDET_CATTYPE));
                            String string_amnt = _obj.getString(getResources().getString(R.string.TAG_SI_EMPPAYSLIPDET_AMOUNT));
                            String string_isind = _obj.getString(getResources().getString(R.string.TAG_SI_EMPPAYSLIPDET_ISINDCAT));



                            //make contentvalues
                            ContentValues cv_temp = new ContentValues();
                            cv_temp.put(getResources().getString(R.string.TAG_SI_EMPPAYSLIPDET_DETID),string_detid);
                            cv_temp.put(getResources().getString(R.string.TAG_SI_EMPPAYSLIPDET_EMPPAYSLIPID),string_payslipid);
                            cv_temp.put(getResources().getString(R.string.TAG_SI_EMPPAYSLIPDET_PAYROLLCATID),string_pcatid);
                            cv_temp.put(getResources().getString(R.string.TAG_SI_EMPPAYSLIPDET_CATNAME),string_catname);
                            cv_temp.put(getResources().getString(R.string.TAG_SI_EMPPAYSLIPDET_CATTYPE),string_cattype);
                            cv_temp.put(getResources().getString(R.string.TAG_SI_EMPPAYSLIPDET_AMOUNT),string_amnt);
                            cv_temp.put(getResources().getString(R.string.TAG_SI_EMPPAYSLIPDET_ISINDCAT),string_isind);


                            //add to content values arrlst
                            arrlst_payslipdet.add(cv_temp);

                        }

                    }

                }
                catch (Exception e)
                {
                    // Any failure, including a malformed response, is only logged; whatever was
                    // added before it is still rendered.
                    Log.e(TAG, "doInBackground: payroll fetch error::"+e.toString() );
                }

            }
            else
            {
                bool_net = false;
            }


            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            //hide loader
            imgvw_loader.setVisibility(View.GONE);
            imgvw_loader.clearAnimation();
            //snackbar checker
            if (bool_net==false)
            {
                // Repeats the check only when doInBackground found no connection; it already ran
                // once in onCreate.
                connchk.isConnected_snackbar(vw_parent);
            }

            //to get total
            float f_total = 0;

            //to allow different layouts
            Boolean b_showearn = false;
            Boolean b_showdeduct = false;


            //arraylist to seprate rows
            ArrayList<TableRow>arrlst_earnrows = new ArrayList<>();
            // Rows are collected per type first, so each table's shading can restart from its own
            // index 0.
            ArrayList<TableRow>arrlist_deductrows = new ArrayList<>();

            // With an empty list the loops are skipped and no total text is set, but the scroll
            // view is still shown, with both error texts visible and the total hidden.
            try {

                //check payslip details size
                if (arrlst_payslipdet.size()>0)
                {
                    // A fresh row2 view is inflated for every entry, including entries whose type
                    // matches neither branch below.
                    for (int i=0 ; i<arrlst_payslipdet.size() ; i++)
                    {

                        //init row
                        TableRow tblrow_temp = (TableRow) View.inflate(_context, R.layout.row2, null);

                        //init cv
                        ContentValues cv_temp = arrlst_payslipdet.get(i);

                        //pcatid
                        String p_pcatid = cv_temp.getAsString(getResources().getString(R.string.TAG_SI_EMPPAYSLIPDET_PAYROLLCATID));
                        String p_amount = cv_temp.getAsString(getResources().getString(R.string.TAG_SI_EMPPAYSLIPDET_AMOUNT));
                        String p_catname = cv_temp.getAsString(getResources().getString(R.string.TAG_SI_EMPPAYSLIPDET_CATNAME));
                        String p_cattype = cv_temp.getAsString(getResources().getString(R.string.TAG_SI_EMPPAYSLIPDET_CATTYPE));


                        //init textviews
                        TextView txtvw_cat = (TextView)tblrow_temp.findViewById(R.id.txtvw_cat);
                        TextView txtvw_amount = (TextView)tblrow_temp.findViewById(R.id.txtvw_amount);

                        //set cat text
                        txtvw_cat.setText(p_catname);
                        txtvw_amount.setText(p_amount+"/-");


                        //check for ernings
                        if (p_cattype.equalsIgnoreCase("earning"))
                        {
                            // Reached only when the type equals earning, ignoring case; a type
                            // that is neither earning nor deduction leaves its row unattached and
                            // out of the total.
                            b_showearn = true;
                            // Float.valueOf throws NumberFormatException on a non-numeric amount,
                            // which ends rendering in the catch below before any row reaches a
                            // table.
                            arrlst_earnrows.add(tblrow_temp);


                            //calc earnings
                            f_total =f_total + Float.valueOf(p_amount);

                        }
                        else if (p_cattype.equalsIgnoreCase("deduction"))
                        {

                            b_showdeduct = true;
                            arrlist_deductrows.add(tblrow_temp);

                            //calc deductions
                            f_total =f_total - Float.valueOf(p_amount);

                        }


                    }

                    for (int i = 0 ; i<arrlst_earnrows.size(); i++)
                    {
                        TableRow tblrow_temp = arrlst_earnrows.get(i);
                        // Even indexes are shaded, so in each table the 1st, 3rd and 5th rows get
                        // the light grey background.
                        if (i%2==0)
                        {
                            //change color
                            tblrow_temp.setBackgroundColor(getResources().getColor(R.color.base_grey_lt));
                        }
                        //add to table layout
                        tbllt_earn.addView(tblrow_temp);
                    }

                    for (int i = 0 ; i<arrlist_deductrows.size(); i++)
                    {
                        TableRow tblrow_temp = arrlist_deductrows.get(i);
                        if (i%2==0)
                        {
                            //change color
                            tblrow_temp.setBackgroundColor(getResources().getColor(R.color.base_grey_lt));
                        }
                        //add to table layout
                        tbllt_deduct.addView(tblrow_temp);
                    }

                    // The net is earnings minus deductions: for example, earnings of 1000.5 and
                    // 200 with a deduction of 150.25 give 1050.25. Math.round turns this into
                    // 1050, shown as Rs.1050/=, while 1050.5 would round up to 1051.
                    String s_total = String.valueOf(Math.round(f_total));
                    txtvw_total.setText("Rs."+s_total+"/=");


                }

                //show scroll view
                scrlvw_payroll.setVisibility(View.VISIBLE);

            }
            catch (Exception e)
            {
                Log.e(TAG, "onPreExecute: payrollfetcherror::"+e.toString() );
                // After an error both flags are cleared, so both tables are hidden and both error
                // texts are shown. The scroll view also stays hidden, because the line that makes
                // it visible was skipped.
                b_showearn = false;
                b_showdeduct = false;
            }


            //for diffrent layouts
            if (b_showearn==true)
            {
                // Shown only when at least one earning row was built; the deduction table below
                // follows the same rule with txtvw_error2.
                tbllt_earn.setVisibility(View.VISIBLE);
                //hide error
                txtvw_error.setVisibility(View.GONE);

            }
            else
            {
                tbllt_earn.setVisibility(View.GONE);
                //show txterror
                txtvw_error.setVisibility(View.VISIBLE);
            }

            if (b_showdeduct==true)
            {
                tbllt_deduct.setVisibility(View.VISIBLE);
                //hide error
                txtvw_error2.setVisibility(View.GONE);
            }
            else
            {
                //hide layout
                tbllt_deduct.setVisibility(View.GONE);
                //show error
                txtvw_error2.setVisibility(View.VISIBLE);
            }




            // A net of exactly zero hides the total. This happens for an empty list and also when
            // earnings equal deductions, for example 500 and 500.
            if (f_total==0)
            {
                //hide total
                lnlt_total.setVisibility(View.GONE);
            }
            else {
                //show total
                lnlt_total.setVisibility(View.VISIBLE);
            }





        }
    }
}
