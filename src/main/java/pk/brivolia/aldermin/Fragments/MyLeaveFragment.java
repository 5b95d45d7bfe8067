/*
 * Shows the signed-in employee's leave for one chosen leave period in two tables: a per-type
 * summary and a dated ledger. onCreate reads the database name and user id from the session
 * preferences and the school id from the host activity. onCreateView binds the views, wires the
 * period spinner and starts getperiods, which posts to the leave-periods URL, fills arrlst_periods
 * and loads the period names into the spinner. Choosing a spinner item sets slctdperiodid and
 * starts getleaveledger, which parses leave types and ledger entries off the UI thread, then
 * rebuilds both tables and shows each one or its error text. The string "404" marks a missing id
 * throughout.
 */
package pk.brivolia.aldermin.Fragments;

import android.app.Activity;
import android.content.ContentValues;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

import pk.brivolia.aldermin.Activities.MystuffTabActivity;
import pk.brivolia.aldermin.R;
import pk.brivolia.aldermin.Utilities.ConnectivityCheck;
import pk.brivolia.aldermin.Utilities.JsonHandler;

/**
 * Works only inside MystuffTabActivity, because onCreate casts the host activity to it to read
 * _schoolid; any other host makes that cast throw ClassCastException.
 */
public class MyLeaveFragment extends Fragment {


    /**
     * Cached in onCreate and used by both tasks as their context, resource source and toast owner.
     */
    Activity act;

    /**
     * Recreated at the start of each task's doInBackground, so every fetch checks connectivity
     * afresh.
     */
    ConnectivityCheck connchk;
    /**
     * Shared by both tasks on the same loader image: each onPreExecute starts it and each
     * onPostExecute clears it and hides the image.
     */
    Animation anim_rotate;
    SharedPreferences spref_sess;
    SharedPreferences.Editor edtr_sess;

    /**
     * _dbname and _id come from the session preferences, falling back to "404" when a key is
     * absent; _id is sent as the employee id of the ledger request.
     */
    String TAG="myleavefrag",_dbname,_schoolid,_id="";
    String slctdid="404";
    TextView txtvw_error,txtvw_error2;

    TableRow tblrow_thead1,tblrow_thead2;
    TableLayout tbllt_summ,tbllt_det;
    ImageView imgvw_loader;
    Spinner spnnr_periods;
    JsonHandler jhndlr =new JsonHandler();

    /**
     * Both flags are set in getleaveledger's doInBackground and set again in its onPostExecute
     * from the list sizes; the onPostExecute values decide which tables are shown.
     */
    Boolean bool_summfetch=false,bool_ledgerfetch=false;
    /**
     * arrlst_periods is replaced by each getperiods run; arrlst_summary and arrlst_ledger are
     * replaced only when a ledger request was actually prepared.
     */
    ArrayList<ContentValues> arrlst_periods,arrlst_summary,arrlst_ledger;
    /**
     * Holds "404" until a real period is chosen; getleaveledger sends no request while it holds
     * "404".
     */
    String slctdperiodid="404";
    public MyLeaveFragment() {
        // Required empty public constructor
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set here rather than in onCreateView so that it exists before either task can run.
        act = getActivity();

        _schoolid = ((MystuffTabActivity) act)._schoolid;

        anim_rotate = AnimationUtils.loadAnimation(act, R.anim.rotate);

        // The preferences file name comes from a string resource and is opened in MODE_PRIVATE on
        // the application context.
        spref_sess=this.act.getApplicationContext().getSharedPreferences(getResources().getString(R.string.spref_sess),act.MODE_PRIVATE);
        edtr_sess=spref_sess.edit();

        // A failure here is only logged, which leaves _dbname at null and _id at its initial empty
        // string, and both values are still posted later.
        try {

            _dbname =spref_sess.getString(getResources().getString(R.string.TAG_DBNAME), "404");
            _id =spref_sess.getString(getResources().getString(R.string.TAG_SI_APPUSERS_SYSID), "404");
        }catch (Exception e)
        {
            Log.e("SubjFrag", "onCreate: spref error::"+e.toString() );
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated with attachToRoot false; the returned view is attached by the fragment
        // framework.
        View view =  inflater.inflate(R.layout.fragment_my_leave, container, false);
        // Inflate the layout for this fragment

        tbllt_summ=(TableLayout)view.findViewById(R.id.tbllt_summ);
        tbllt_det=(TableLayout)view.findViewById(R.id.tbllt_det);

        // The header rows are looked up once and kept in fields because getleaveledger removes
        // every view from both tables and re-adds these same row objects as the first child on
        // each rebuild.
        tblrow_thead1=(TableRow)view.findViewById(R.id.tblrow_thead1);
        tblrow_thead2=(TableRow)view.findViewById(R.id.tblrow_thead2);

        imgvw_loader=(ImageView)view.findViewById(R.id.imgvw_loader);

        spnnr_periods=(Spinner)view.findViewById(R.id.spnnr_periods);

        txtvw_error=(TextView)view.findViewById(R.id.txtvw_error);
        txtvw_error2=(TextView)view.findViewById(R.id.txtvw_error2);
        // Every selection, including the first one, is what drives the ledger fetch; nothing else
        // in this class starts getleaveledger.
        spnnr_periods.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // When the period list is empty the spinner holds only the "No Periods Found"
                // placeholder, so position i maps to no period and the id falls back to "404".
                // With three periods, position 1 gives the id of the second one.
                if(arrlst_periods.size()>0)
                {
                    slctdperiodid=arrlst_periods.get(i).getAsString(getResources().getString(R.string.TAG_SI_EMPLEAVEPERIODS_ID));
                }else
                {
                    slctdperiodid="404";
                }
                // Runs even when the id is "404"; the task then sends nothing and only redraws the
                // tables from the lists already held.
                new getleaveledger().execute();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // Only the period list is fetched here; the ledger waits for a spinner selection.
        new getperiods().execute();
        return view;
    }

    public class getperiods extends AsyncTask<String, String,String> {
        /**
         * Per-task flag read by onPostExecute to decide whether to show the no-internet toast.
         */
        Boolean bool_conn=false;
        @Override
        protected void onPreExecute()
        {
            imgvw_loader.startAnimation(anim_rotate);
            imgvw_loader.setVisibility(View.VISIBLE);
        }
        protected String doInBackground(String... jsons) {
            // The list is replaced before the connectivity check, so with no connection or a
            // failed request it is empty and onPostExecute shows the placeholder entry.
            arrlst_periods=new ArrayList<ContentValues>();
            connchk=new ConnectivityCheck(act);
            if(connchk.isConnected()) {
                bool_conn=true;
                List<NameValuePair> postlist = new ArrayList<NameValuePair>();
                // The POST carries the database name and school id, with key names taken from
                // string resources.
                postlist.add(new BasicNameValuePair(act.getResources().getString(R.string.TAG_DBNAME), _dbname));
                postlist.add(new BasicNameValuePair(act.getResources().getString(R.string.TAG_SI_EMPLEAVEPERIODS_SCHLID), _schoolid));
                try {
                    JSONObject jO = jhndlr.makeHttpRequest(getResources().getString(R.string.url_slct_empleaveperiods), "POST", postlist);
                    // Only a success value of 1 is parsed; any other value leaves the list empty.
                    int success = jO.getInt(getResources().getString(R.string.TAG_SUCCESS));
                    if (success == 1) {
                        JSONArray jarr_periods = jO.getJSONArray(getResources().getString(R.string.TAG_SI_EMPLEAVEPERIODS));

                        // Each period is copied into ContentValues under the same resource keys
                        // used in the JSON, and later lookups use those keys. A missing key makes
                        // getString throw JSONException, caught below, and the periods parsed
                        // before it are kept.
                        for (int i = 0; i < jarr_periods.length(); i++) {
                            JSONObject jobj = jarr_periods.getJSONObject(i);

                            String id = jobj.getString(getResources().getString(R.string.TAG_SI_EMPLEAVEPERIODS_ID));
                            String name = jobj.getString(getResources().getString(R.string.TAG_SI_EMPLEAVEPERIODS_NAME));
                            String fdate = jobj.getString(getResources().getString(R.string.TAG_SI_EMPLEAVEPERIODS_FDATE));
                            String tdate = jobj.getString(getResources().getString(R.string.TAG_SI_EMPLEAVEPERIODS_TDATE));
                            String active = jobj.getString(getResources().getString(R.string.TAG_SI_EMPLEAVEPERIODS_ACTIVE));
                            String schlid = jobj.getString(getResources().getString(R.string.TAG_SI_EMPLEAVEPERIODS_SCHLID));



                            ContentValues values = new ContentValues();

                            values.put(getResources().getString(R.string.TAG_SI_EMPLEAVEPERIODS_ID), id);
                            values.put(getResources().getString(R.string.TAG_SI_EMPLEAVEPERIODS_NAME), name);
                            values.put(getResources().getString(R.string.TAG_SI_EMPLEAVEPERIODS_FDATE), fdate);
                            values.put(getResources().getString(R.string.TAG_SI_EMPLEAVEPERIODS_TDATE), tdate);
                            values.put(getResources().getString(R.string.TAG_SI_EMPLEAVEPERIODS_ACTIVE), active);
                            values.put(getResources().getString(R.string.TAG_SI_EMPLEAVEPERIODS_SCHLID), schlid);

                            arrlst_periods.add(values);


                        }

                    }
                } catch (Exception e) {

                    // Failures are only logged; the spinner then shows whatever was parsed before
                    // the error.
                    Log.e(TAG, "doInBackground: periodfetch error::" + e.toString());

                }
            }else
            {
                bool_conn=false;
            }
            // The result is unused; all data reaches onPostExecute through the fields.
            return null;
        }

        @Override
        protected void onPostExecute(String jsn_obj) {
            imgvw_loader.setVisibility(View.GONE);
            imgvw_loader.clearAnimation();
            if(!bool_conn)
            {
                // The toast covers only a missing connection; a failed request with a connection
                // shows just the placeholder entry.
                Toast.makeText(act, act.getResources().getString(R.string.err_internet), Toast.LENGTH_LONG).show();
            }

            try {

                // The spinner shows period names in list order, so spinner position i lines up
                // with arrlst_periods index i for the selection listener.
                if(arrlst_periods.size()>0)
                {
                    List<String> spinnerArray =  new ArrayList<String>();
                    for(int i=0;i<arrlst_periods.size();i++)
                    {
                        spinnerArray.add(arrlst_periods.get(i).getAsString(getResources().getString(R.string.TAG_SI_EMPLEAVEPERIODS_NAME)));
                    }
                    ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(act, android.R.layout.simple_spinner_item, spinnerArray);
                    spnnr_periods.setAdapter(spinnerArrayAdapter);
                    // Preselects the first period's id, matching the spinner's default position 0.
                    slctdperiodid = arrlst_periods.get(0).getAsString(getResources().getString(R.string.TAG_SI_EMPLEAVEPERIODS_ID));
                }else
                {
                    List<String> spinnerArray =  new ArrayList<String>();
                    // The placeholder is the only entry, and the selection listener maps it to
                    // "404".
                    spinnerArray.add("No Periods Found");
                    ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(act, android.R.layout.simple_spinner_item, spinnerArray);
                    spnnr_periods.setAdapter(spinnerArrayAdapter);
                }
            }catch (Exception e)
            {
                Log.e(TAG, "doInBackground: deptfetcherror::"+e.toString() );
            }
        }
    }

    public class getleaveledger extends AsyncTask<String, String,String> {
        Boolean bool_conn=false;
        /**
         * Both lists stay null unless a request is prepared; onPostExecute copies them into the
         * shared fields only when non-null, so a skipped fetch redraws the previous result.
         */
        ArrayList<ContentValues> arrlst_summ_fetched,arrlst_ledger_fetched;
        @Override
        protected void onPreExecute()
        {
            imgvw_loader.startAnimation(anim_rotate);
            imgvw_loader.setVisibility(View.VISIBLE);
        }
        protected String doInBackground(String... jsons) {
            connchk=new ConnectivityCheck(act);
            if(connchk.isConnected()) {
                Log.e(TAG,"doInBackground: connection found");
                bool_conn=true;
                // "404" here means no period is chosen, for example when the period list came back
                // empty, and no request is sent.
                if(!slctdperiodid.equals("404")) {
                    // This task's lists are made only when a request is about to go out. When no
                    // request is made, the shown lists keep their previous contents, or stay null
                    // if no fetch has run yet.
                    arrlst_summ_fetched=new ArrayList<ContentValues>();
                    arrlst_ledger_fetched=new ArrayList<ContentValues>();

                    List<NameValuePair> postlist = new ArrayList<NameValuePair>();
                    postlist.add(new BasicNameValuePair(act.getResources().getString(R.string.TAG_DBNAME), _dbname));
                    postlist.add(new BasicNameValuePair(act.getResources().getString(R.string.TAG_SI_SCHOOLS_ID), _schoolid));
                    postlist.add(new BasicNameValuePair(act.getResources().getString(R.string.TAG_SI_EMPLEAVELEDGER_EMPID), _id));
                    // The request is scoped by database, school, employee id and the selected
                    // period id.
                    postlist.add(new BasicNameValuePair(act.getResources().getString(R.string.TAG_SI_EMPLEAVELEDGER_LEAVEPERIOD), slctdperiodid));

                    try {
                        Log.e(TAG, "doInBackground: leveledger new  postinglist::" + postlist.toString());
                        Log.e(TAG, "doInBackground: err chk 1" );
                        JSONObject jO = jhndlr.makeHttpRequest(getResources().getString(R.string.url_slct_empleaveledger_foremp), "POST", postlist);
                        Log.e(TAG, "doInBackground: err chk 2" );
                        Log.e(TAG, "doInBackground: leveledger response::" + jO.toString());
                        // Any value other than 1 leaves both fetched lists empty, which
                        // onPostExecute shows as both error texts.
                        int success = jO.getInt(getResources().getString(R.string.TAG_SUCCESS));
                        Log.e(TAG, "doInBackground: err chk 3" );
                        if (success == 1) {
                            Log.e(TAG, "doInBackground: err chk 4" );
                            // The first array holds per-type totals and feeds the summary table.
                            JSONArray jarr_types = jO.getJSONArray(getResources().getString(R.string.TAG_SI_EMPLEAVETYPE));

                            for (int i = 0; i < jarr_types.length(); i++) {
                                JSONObject jobj = jarr_types.getJSONObject(i);

                                String ltypename = jobj.getString(getResources().getString(R.string.TAG_SI_EMPLEAVETYPE_NAME));
                                String grntdcnt = jobj.getString(getResources().getString(R.string.TAG_SI_EMPLEAVELEDGER_GRNTEDCNT));
                                String tkncnt = jobj.getString(getResources().getString(R.string.TAG_SI_EMPLEAVELEDGER_LEAVETKNCNT));


                                ContentValues values = new ContentValues();
                                values.put(getResources().getString(R.string.TAG_SI_EMPLEAVETYPE_NAME), ltypename);
                                values.put(getResources().getString(R.string.TAG_SI_EMPLEAVELEDGER_GRNTEDCNT), grntdcnt);
                                values.put(getResources().getString(R.string.TAG_SI_EMPLEAVELEDGER_LEAVETKNCNT), tkncnt);
                                arrlst_summ_fetched.add(values);
                            }

                            Log.e(TAG, "doInBackground: err chk 5" );
                            // The second array holds the dated entries and feeds the detail table;
                            // a JSONException here leaves the summary list filled and the ledger
                            // list partial.
                            JSONArray jarr_ledger = jO.getJSONArray(getResources().getString(R.string.TAG_SI_EMPLEAVELEDGER));

                            for (int i = 0; i < jarr_ledger.length(); i++) {
                                JSONObject jobj = jarr_ledger.getJSONObject(i);

                                String id = jobj.getString(getResources().getString(R.string.TAG_SI_EMPLEAVELEDGER_ID));
                                String date = jobj.getString(getResources().getString(R.string.TAG_SI_EMPLEAVELEDGER_DATE));
                                String type = jobj.getString(getResources().getString(R.string.TAG_SI_EMPLEAVELEDGER_TYPE));
                                String depid = jobj.getString(getResources().getString(R.string.TAG_SI_EMPLEAVELEDGER_DEPID));
                                String empid = jobj.getString(getResources().getString(R.string.TAG_SI_EMPLEAVELEDGER_EMPID));
                                String lperiod = jobj.getString(getResources().getString(R.string.TAG_SI_EMPLEAVELEDGER_LEAVEPERIOD));
                                String ltype = jobj.getString(getResources().getString(R.string.TAG_SI_EMPLEAVELEDGER_LEAVETYPE));
                                String grantcnt = jobj.getString(getResources().getString(R.string.TAG_SI_EMPLEAVELEDGER_GRNTEDCNT));
                                String takencnt = jobj.getString(getResources().getString(R.string.TAG_SI_EMPLEAVELEDGER_LEAVETKNCNT));
                                String schlid = jobj.getString(getResources().getString(R.string.TAG_SI_EMPLEAVELEDGER_SCHLID));

                                // The type's code and name are stored with each entry so the
                                // detail row can show them together.
                                String ltypecode = jobj.getString(getResources().getString(R.string.TAG_SI_EMPLEAVETYPE_CODE));
                                String ltypename = jobj.getString(getResources().getString(R.string.TAG_SI_EMPLEAVETYPE_NAME));


                                ContentValues values = new ContentValues();
                                values.put(getResources().getString(R.string.TAG_SI_EMPLEAVELEDGER_ID), id);
                                values.put(getResources().getString(R.string.TAG_SI_EMPLEAVELEDGER_DATE), date);
                                values.put(getResources().getString(R.string.TAG_SI_EMPLEAVELEDGER_TYPE), type);
                                values.put(getResources().getString(R.string.TAG_SI_EMPLEAVELEDGER_DEPID), depid);
                                values.put(getResources().getString(R.string.TAG_SI_EMPLEAVELEDGER_EMPID), empid);
                                values.put(getResources().getString(R.string.TAG_SI_EMPLEAVELEDGER_LEAVEPERIOD), lperiod);
                                values.put(getResources().getString(R.string.TAG_SI_EMPLEAVELEDGER_LEAVETYPE), ltype);
                                values.put(getResources().getString(R.string.TAG_SI_EMPLEAVELEDGER_GRNTEDCNT), grantcnt);
                                values.put(getResources().getString(R.string.TAG_SI_EMPLEAVELEDGER_LEAVETKNCNT), takencnt);
                                values.put(getResources().getString(R.string.TAG_SI_EMPLEAVELEDGER_SCHLID), schlid);

                                values.put(getResources().getString(R.string.TAG_SI_EMPLEAVETYPE_NAME), ltypename);
                                values.put(getResources().getString(R.string.TAG_SI_EMPLEAVETYPE_CODE), ltypecode);
                                arrlst_ledger_fetched.add(values);
                            }
                            Log.e(TAG, "doInBackground: err chk 6" );
                            // These values are overwritten in onPostExecute, where the list sizes
                            // decide them.
                            bool_ledgerfetch = true;
                        } else {
                            bool_ledgerfetch = false;
                        }

                        Log.e(TAG, "doInBackground: err chk 7" );
                    } catch (Exception e) {
                        Log.e(TAG, "doInBackground: err chk 8" );
                        Log.e(TAG, "doInBackground: empleaveledge fetch error::" + e.toString());
                        // A parse or network failure keeps whatever entries were added to the
                        // fetched lists before it.
                        bool_ledgerfetch = false;

                    }
                }else
                {
                    Log.e(TAG, "doInBackground: err chk 9" );
                    Log.e(TAG, "doInBackground: empleaveledge null values::");
                    bool_ledgerfetch = false;

                }
            }else
            {
                bool_conn=false;
                Log.e(TAG, "doInBackground: err chk 10" );
            }
            Log.e(TAG, "doInBackground: err chk 11" );
            return null;
        }

        @Override
        protected void onPostExecute(String jsn_obj) {
            // The two fetched lists are always created together, so checking one covers both.
            if(arrlst_summ_fetched!=null)
            {
                arrlst_summary=arrlst_summ_fetched;
                arrlst_ledger=arrlst_ledger_fetched;
            }
            imgvw_loader.setVisibility(View.GONE);
            imgvw_loader.clearAnimation();
            // Same rule as in getperiods: only a missing connection raises the toast.
            if(!bool_conn)
            {
                Toast.makeText(act, act.getResources().getString(R.string.err_internet), Toast.LENGTH_LONG).show();
            }
            try
            {
                Log.e(TAG, "doInBackground: err chk 12" );
                // If no ledger request has ever been prepared, arrlst_summary is still null and
                // size() throws; the catch below then marks both tables failed and shows both
                // error texts.
                if(arrlst_summary.size()>0)
                {

                    Log.e(TAG, "doInBackground: err chk 13" );
                    // Both tables are cleared only in this branch, and the header rows are
                    // re-added first so they stay on top.
                    tbllt_summ.removeAllViews();
                    tbllt_det.removeAllViews();


                    tbllt_summ.addView(tblrow_thead1);
                    tbllt_det.addView(tblrow_thead2);
                    Log.e(TAG, "doInBackground: err chk 14" );

                    // Serial numbers count from 1, so index 0 shows "1".
                    for (int i = 0; i < arrlst_summary.size(); i++) {

                        ContentValues vls=arrlst_summary.get(i);

                        String ltype=vls.getAsString(getResources().getString(R.string.TAG_SI_EMPLEAVETYPE_NAME));
                        // The third column shows the granted count and the fourth shows the taken
                        // count field.
                        String tcount=vls.getAsString(getResources().getString(R.string.TAG_SI_EMPLEAVELEDGER_GRNTEDCNT));
                        String tbal=vls.getAsString(getResources().getString(R.string.TAG_SI_EMPLEAVELEDGER_LEAVETKNCNT));
                        TableRow row = (TableRow) View.inflate(act, R.layout.row4, null); //inflate the template
                        ((TextView)  row.findViewById(R.id.txtvw_sno)).setText(""+(i+1)); //set the value
                        ((TextView)  row.findViewById(R.id.txtvw_type)).setText(ltype); //set the value
                        ((TextView)  row.findViewById(R.id.txtvw_count)).setText(tcount); //set the value
                        ((TextView) row.findViewById(R.id.txtvw_balance)).setText(tbal); //set the value
                        // Even indexes are shaded, so rows numbered 1, 3, 5 get the light grey
                        // background.
                        if (i % 2 == 0)
                            row.setBackgroundColor(getResources().getColor(R.color.base_grey_lt));
                        tbllt_summ.addView(row);



                    }
                    Log.e(TAG, "doInBackground: err chk 15" );

                    bool_summfetch=true;
                }else
                {
                    bool_summfetch=false;
                    Log.e(TAG, "doInBackground: err chk 16" );
                }
                Log.e(TAG, "doInBackground: err chk 17" );

                // Read even when the summary was empty; when arrlst_summary is empty the tables
                // were not cleared above, so these rows are added after any rows already in
                // tbllt_det.
                if(arrlst_ledger.size()>0)
                {

                    Log.e(TAG, "doInBackground: err chk 18" );
                    for (int i = 0; i < arrlst_ledger.size(); i++) {

                        Log.e(TAG, "doInBackground: err chk a" );
                        ContentValues vls=arrlst_ledger.get(i);

                        // The date must have three dash-separated parts, which the split below
                        // reverses; a value with fewer parts throws ArrayIndexOutOfBoundsException
                        // into the outer catch, which hides both tables even though the summary
                        // was already built.
                        String date=vls.getAsString(getResources().getString(R.string.TAG_SI_EMPLEAVELEDGER_DATE));
                        String ltype_id=vls.getAsString(getResources().getString(R.string.TAG_SI_EMPLEAVELEDGER_LEAVETYPE));
                        // Joins name and code, for example name "Casual" and code "CL" give
                        // "Casual (CL)"; a null code is written as the text "null" by string
                        // concatenation.
                        String ltypename=vls.getAsString(getResources().getString(R.string.TAG_SI_EMPLEAVETYPE_NAME))+" ("+vls.getAsString(getResources().getString(R.string.TAG_SI_EMPLEAVETYPE_CODE))+")";
                        // The entry's type field fills the fourth column.
                        String gtkn=vls.getAsString(getResources().getString(R.string.TAG_SI_EMPLEAVELEDGER_TYPE));

                        // yyyy-mm-dd shown as dd-mm-yyyy
                        String ddmmyy=date.split("-")[2]+"-"+date.split("-")[1]+"-"+date.split("-")[0];
                        Log.e(TAG, "doInBackground: err chk b" );
                        TableRow row = (TableRow) View.inflate(act, R.layout.row4, null); //inflate the template
                        ((TextView)  row.findViewById(R.id.txtvw_sno)).setText(""+(i+1)); //set the value
                        ((TextView)  row.findViewById(R.id.txtvw_type)).setText(ddmmyy); //set the value
                        ((TextView)  row.findViewById(R.id.txtvw_count)).setText(ltypename); //set the value
                        Log.e(TAG, "doInBackground: err chk c" );
                        try {
                            // "0", the literal text "null" or an empty value all show "~"; "2"
                            // shows "2". Any exception here, such as a null value, also shows "~"
                            // without stopping the loop.
                            if (gtkn.equals("0") || gtkn.equalsIgnoreCase("null") || gtkn.isEmpty())
                                ((TextView) row.findViewById(R.id.txtvw_balance)).setText("~"); //set the value
                            else
                                ((TextView) row.findViewById(R.id.txtvw_balance)).setText(gtkn); //set the value
                        }catch (Exception e)
                        {
                            ((TextView) row.findViewById(R.id.txtvw_balance)).setText("~"); //set the value
                        }
                        Log.e(TAG, "doInBackground: err chk d" );
                        // Same striping as the summary: even indexes are shaded.
                        if (i % 2 == 0)
                            row.setBackgroundColor(getResources().getColor(R.color.base_grey_lt));
                        Log.e(TAG, "doInBackground: err chk e" );
                        tbllt_det.addView(row);



                    }
                    Log.e(TAG, "doInBackground: err chk 19" );

                    // The detail table is shown only when at least one ledger row was built.
                    bool_ledgerfetch=true;
                }else
                {
                    bool_ledgerfetch=false;
                    Log.e(TAG, "doInBackground: err chk 20" );
                }
            }catch (Exception e)
            {
                // Any exception while building either table hides both tables and shows both error
                // texts.
                Log.e(TAG, "doInBackground: err chk 21" );
                Log.e(TAG, "onpost: empleaveledge fetch error::"+e.toString() );
                bool_ledgerfetch = false;
                bool_summfetch = false;
            }

            // Each table is shown only when its flag is true; otherwise its error text takes its
            // place.
            if (bool_summfetch) {

                tbllt_summ.setVisibility(View.VISIBLE);
                txtvw_error.setVisibility(View.GONE);
            } else {
                tbllt_summ.setVisibility(View.GONE);
                txtvw_error.setVisibility(View.VISIBLE);
            }

            Log.e(TAG, "doInBackground: err chk 22" );

            // Decided independently of the summary, so one table can show while the other shows
            // its error text.
            if (bool_ledgerfetch) {
                tbllt_det.setVisibility(View.VISIBLE);
                txtvw_error2.setVisibility(View.GONE);
            } else {
                tbllt_det.setVisibility(View.GONE);
                txtvw_error2.setVisibility(View.VISIBLE);
            }
            Log.e(TAG, "doInBackground: err chk 23" );

        }
    }







}
