/*
 * Shows a student's fee breakdown for one collection schedule picked from a spinner. onCreateView
 * reads the database name and user id from session preferences, binds the views and starts
 * getSchedules, which posts to the schedule endpoint, keeps each schedule in
 * arrlst_cv_feecollschdl and fills the spinner with their labels. Each spinner selection stores
 * that schedule's id in slctdschdlid and runs getSummary, which posts the id with the user id,
 * sums fee, discount, fine and unpaid amounts into the fragment's int fields, and then rebuilds
 * the particular, discount and fine tables and the total labels on the UI thread. Both tasks share
 * the one loader image, showing it before their request and hiding it afterwards.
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

import pk.brivolia.aldermin.Activities.StdMyStuffTabActivity;
import pk.brivolia.aldermin.R;
import pk.brivolia.aldermin.Utilities.ConnectivityCheck;
import pk.brivolia.aldermin.Utilities.JsonHandler;

public class StdFeeSummFragment extends Fragment {
    Activity act;
    /**
     * Overwritten in onCreateView with the value held by the host activity.
     */
    String _schoolid = "404";
    ConnectivityCheck connchk;
    Spinner spnnr_schdl;
    TableLayout tbllt_summ,tbllt_particular,tbllt_discount,tbllt_fine;
    TableRow tblrow_head_summ,tblrow_head_parts,tblrow_head_disc,tblrow_head_fine;
    ImageView imgvw_loader;
    /**
     * arrlst_cv_feecollschdl holds one ContentValues per schedule in the same order as the spinner
     * labels, so spinner position i maps to get(i); it stays null until getSchedules' background
     * step assigns it. arrlst_feesumm holds the detail records of the latest summary request.
     */
    ArrayList<ContentValues> arrlst_cv_feecollschdl,arrlst_feesumm;


    /**
     * "404" is the fallback for a missing preference and the schedule id sent when no schedule
     * exists; slctdschdlid stays empty until a schedule is loaded or selected.
     */
    String _dbname="404",TAG=getClass().getSimpleName(),_familyid="",slctdschdlid="",_userid="";
    SharedPreferences spref_sess;
    SharedPreferences.Editor edtr_sess;
    TextView txtvw_totalfee,txtvw_totaldisc,txtvw_totalfine,txtvw_totaldue,txtvw_stat2;
    /**
     * Written by getSummary's background thread and read by its onPostExecute; they are reset at
     * the start of each run, so switching schedules does not add onto the previous schedule's
     * sums. Only whole numbers fit, since amounts are parsed with Integer.valueOf.
     */
    int totalfee=0,totaldisc=0,totalfine=0,netdueamount=0;

    //json parser object
    JsonHandler jhndlr = new JsonHandler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        act = getActivity();

        // The cast requires the fragment to be hosted by StdMyStuffTabActivity; any other host
        // throws ClassCastException here.
        _schoolid = ((StdMyStuffTabActivity)act)._schoolid;
        Log.e(TAG, "onCreateView: _schoolid::"+_schoolid );
        //shared preferences
        SharedPreferences spref = act.getApplicationContext().getSharedPreferences(getResources().getString(R.string.spref_sess), act.MODE_PRIVATE);
        spref_sess = spref;
        edtr_sess = spref_sess.edit();
        // Each read falls back to "404" when its key is absent; if a read throws, the catch only
        // logs it and the later fields keep their initial values, for example _userid stays "".
        try {
            //reading from shared preferences
            _dbname = spref_sess.getString(getResources().getString(R.string.TAG_DBNAME), "404");
            _familyid = spref_sess.getString(getResources().getString(R.string.TAG_SI_FAMILY_ID), "404");
            _userid = spref_sess.getString(getResources().getString(R.string.TAG_SI_APPUSERS_SYSID), "404");

        } catch (Exception spe) {
            Log.e("SubjFrag", "onCreate: spref error::" + spe.toString());
        }

        // Inflate the layout for this fragment
        View rootview = inflater.inflate(R.layout.fragment_std_fee_summ, container, false);

        // All views are bound before the listener is set and the first task starts, because both
        // tasks' UI callbacks use these fields.
        imgvw_loader = (ImageView)rootview.findViewById(R.id.imgvw_loader);
        spnnr_schdl = (Spinner)rootview.findViewById(R.id.spnnr_schedule);
        tbllt_summ = (TableLayout)rootview.findViewById(R.id.tbllt_summ);
        tbllt_particular = (TableLayout)rootview.findViewById(R.id.tbllt_particular);
        tbllt_discount = (TableLayout)rootview.findViewById(R.id.tbllt_discount);
        tbllt_fine = (TableLayout)rootview.findViewById(R.id.tbllt_fine);
        // The header rows are looked up once here so getSummary can add them back to their tables
        // after clearing them on every rebuild.
        tblrow_head_summ = (TableRow)rootview.findViewById(R.id.tblrow_head_summ);
        tblrow_head_parts = (TableRow)rootview.findViewById(R.id.tblrow_head_parts);
        tblrow_head_disc = (TableRow)rootview.findViewById(R.id.tblrow_head_disc);
        tblrow_head_fine = (TableRow)rootview.findViewById(R.id.tblrow_head_fine);

        txtvw_totalfee = (TextView)rootview.findViewById(R.id.txtvw_totalfees);
        txtvw_totaldisc = (TextView)rootview.findViewById(R.id.txtvw_totaldiscount);
        txtvw_totalfine = (TextView)rootview.findViewById(R.id.txtvw_totalfine);
        txtvw_totaldue = (TextView)rootview.findViewById(R.id.txtvw_totaldue);
        txtvw_stat2 = (TextView)rootview.findViewById(R.id.txtvw_stat2);

        spnnr_schdl.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Position i indexes the schedule list directly because the spinner labels were
                // built from it in the same order; with an empty list the request goes out with
                // "404" as the schedule id.
                if (arrlst_cv_feecollschdl.size()>0){
                slctdschdlid = arrlst_cv_feecollschdl.get(i).getAsString(getResources().getString(R.string.TAG_SI_FEECOLLSCHDL_ID));
                Log.e(TAG, "onItemSelected: selected schedule:: ("+i+") => "+arrlst_cv_feecollschdl.get(i) );
                }else {
                    slctdschdlid = "404";
                }
                // A new task object is needed per selection, since an AsyncTask instance can be
                // executed only once.
                new getSummary().execute();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // Schedules are fetched once per view creation; the summary is only requested from the
        // spinner's selection listener.
        new getSchedules().execute();

        return rootview;
    }

    /**
     * Loads the detail records of the selected schedule for the current user and renders them; the
     * background step fills the shared total fields and arrlst_fetched, and onPostExecute turns
     * both into labels and table rows.
     */
    public class getSummary extends AsyncTask<String,String,String>{
        /**
         * Becomes true only when the server reports success 1 and every record parses without an
         * exception.
         */
        Boolean bool_summ = false;
        ArrayList<ContentValues> arrlst_fetched = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            //animation
            imgvw_loader.startAnimation(AnimationUtils.loadAnimation(act, R.anim.rotate));
            imgvw_loader.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... p) {

            totalfee = 0;
            totaldisc = 0;
            totalfine = 0;
            netdueamount = 0;
            // Replaced at the start of the run so onPostExecute hands only this run's records to
            // arrlst_feesumm.
            arrlst_fetched = new ArrayList<>();

            try{

                // The request carries the database name, the selected schedule id and the user id,
                // the last sent under the student id key.
                List<NameValuePair> nvp_list = new ArrayList<>();
                nvp_list.add(new BasicNameValuePair(getResources().getString(R.string.TAG_DBNAME), _dbname));
                nvp_list.add(new BasicNameValuePair(getResources().getString(R.string.TAG_SI_FEECOLLSCHDLDET_SCHDLID), slctdschdlid));
                nvp_list.add(new BasicNameValuePair(getResources().getString(R.string.TAG_SI_FEECOLLSCHDLDET_STDID), _userid));

                Log.e(TAG, "doInBackground: posting list::"+nvp_list.toString() );
                JSONObject jobj = jhndlr.makeHttpRequest(getResources().getString(R.string.url_slct_feesumm_forstd),"POST",nvp_list);
                Log.e(TAG, "doInBackground: json response::"+jobj.toString() );
                // Any success value other than 1 takes the else branch; a missing key or malformed
                // JSON throws and lands in the catch instead.
                if (jobj.getInt(getResources().getString(R.string.TAG_SUCCESS))==1) {

                    JSONArray jarr_summfee = jobj.getJSONArray(getResources().getString(R.string.TAG_SI_FEECOLLSCHDLDET));

                    for (int i = 0; i < jarr_summfee.length(); i++) {
                        // Every field is read with getString, which throws JSONException when a
                        // key is missing, so one incomplete record fails the whole summary.
                        JSONObject jobbyj = jarr_summfee.getJSONObject(i);

                        String detid = jobbyj.getString(getResources().getString(R.string.TAG_SI_FEECOLLSCHDLDET_DETID));
                        String transtype = jobbyj.getString(getResources().getString(R.string.TAG_SI_FEECOLLSCHDLDET_TRANSTYPE));
                        String stdid = jobbyj.getString(getResources().getString(R.string.TAG_SI_FEECOLLSCHDLDET_STDID));
                        String batchid = jobbyj.getString(getResources().getString(R.string.TAG_SI_FEECOLLSCHDLDET_BATCHID));
                        String classid = jobbyj.getString(getResources().getString(R.string.TAG_SI_FEECOLLSCHDLDET_CLASSID));
                        String schlid = jobbyj.getString(getResources().getString(R.string.TAG_SI_FEECOLLSCHDLDET_SCHLID));
                        String feeheadid = jobbyj.getString(getResources().getString(R.string.TAG_SI_FEECOLLSCHDLDET_FEEHEADID));
                        String partid = jobbyj.getString(getResources().getString(R.string.TAG_SI_FEECOLLSCHDLDET_PARTID));
                        String amt = jobbyj.getString(getResources().getString(R.string.TAG_SI_FEECOLLSCHDLDET_AMOUNT));
                        String discname = jobbyj.getString(getResources().getString(R.string.TAG_SI_FEECOLLSCHDLDET_DISCOUNTNAME));
                        String discperc = jobbyj.getString(getResources().getString(R.string.TAG_SI_FEECOLLSCHDLDET_DISCOUNTPERC));
                        String disc = jobbyj.getString(getResources().getString(R.string.TAG_SI_FEECOLLSCHDLDET_DISCOUNT));
                        String finename = jobbyj.getString(getResources().getString(R.string.TAG_SI_FEECOLLSCHDLDET_FINENAME));
                        String fineamt = jobbyj.getString(getResources().getString(R.string.TAG_SI_FEECOLLSCHDLDET_FINEAMOUNT));
                        String netamt = jobbyj.getString(getResources().getString(R.string.TAG_SI_FEECOLLSCHDLDET_NETAMOUNT));
                        String schdlid = jobbyj.getString(getResources().getString(R.string.TAG_SI_FEECOLLSCHDLDET_SCHDLID));
                        String stat = jobbyj.getString(getResources().getString(R.string.TAG_SI_FEECOLLSCHDLDET_STAT));
                        String feehead = jobbyj.getString(getResources().getString(R.string.TAG_SI_FEEHEADS_FEEHEAD));
                        String partname = jobbyj.getString(getResources().getString(R.string.TAG_SI_FEE_PARTICULAR_NAME));


                        // The record is stored under the same resource keys used to read it, which
                        // is how onPostExecute reads the values back.
                        ContentValues cv = new ContentValues();
                        cv.put(getResources().getString(R.string.TAG_SI_FEECOLLSCHDLDET_DETID), detid);
                        cv.put(getResources().getString(R.string.TAG_SI_FEECOLLSCHDLDET_TRANSTYPE), transtype);
                        cv.put(getResources().getString(R.string.TAG_SI_FEECOLLSCHDLDET_STDID), stdid);
                        cv.put(getResources().getString(R.string.TAG_SI_FEECOLLSCHDLDET_BATCHID), batchid);
                        cv.put(getResources().getString(R.string.TAG_SI_FEECOLLSCHDLDET_CLASSID), classid);
                        cv.put(getResources().getString(R.string.TAG_SI_FEECOLLSCHDLDET_SCHLID), schlid);
                        cv.put(getResources().getString(R.string.TAG_SI_FEECOLLSCHDLDET_FEEHEADID), feeheadid);
                        cv.put(getResources().getString(R.string.TAG_SI_FEECOLLSCHDLDET_PARTID), partid);
                        cv.put(getResources().getString(R.string.TAG_SI_FEECOLLSCHDLDET_AMOUNT), amt);
                        cv.put(getResources().getString(R.string.TAG_SI_FEECOLLSCHDLDET_DISCOUNTNAME), discname);
                        cv.put(getResources().getString(R.string.TAG_SI_FEECOLLSCHDLDET_DISCOUNTPERC), discperc);
                        cv.put(getResources().getString(R.string.TAG_SI_FEECOLLSCHDLDET_DISCOUNT), disc);
                        cv.put(getResources().getString(R.string.TAG_SI_FEECOLLSCHDLDET_FINENAME), finename);
                        cv.put(getResources().getString(R.string.TAG_SI_FEECOLLSCHDLDET_FINEAMOUNT), fineamt);
                        cv.put(getResources().getString(R.string.TAG_SI_FEECOLLSCHDLDET_NETAMOUNT), netamt);
                        cv.put(getResources().getString(R.string.TAG_SI_FEECOLLSCHDLDET_SCHDLID), schdlid);
                        cv.put(getResources().getString(R.string.TAG_SI_FEECOLLSCHDLDET_STAT), stat);
                        cv.put(getResources().getString(R.string.TAG_SI_FEEHEADS_FEEHEAD), feehead);
                        cv.put(getResources().getString(R.string.TAG_SI_FEE_PARTICULAR_NAME), partname);

                        //checking and adding the corresponding amount
                        if (transtype.equalsIgnoreCase("fee")){
                            totalfee = totalfee + Integer.valueOf(amt);
                        }else if(transtype.equalsIgnoreCase("discount")){
                            totaldisc = totaldisc + Integer.valueOf(disc);
                        }else if(transtype.equalsIgnoreCase("fine")){
                            totalfine = totalfine + Integer.valueOf(fineamt);
                        }

                        //adding to net due amount
                        if (stat.equalsIgnoreCase("unpaid")){
                            netdueamount  = netdueamount + Integer.valueOf(amt);
                        }

                        arrlst_fetched.add(cv);

                    }//END OF FOR LOOP

                    // Reached only after every record in the array has been parsed and added.
                    bool_summ = true;

                }else {
                    bool_summ = false;
                }

            }catch (Exception e){
                // The totals may already hold partial sums here, but the failure branch of
                // onPostExecute shows zeros rather than reading them.
                bool_summ = false;
                Log.e(TAG, "doInBackground: fee summ fetch error::"+e.toString() );
            }

            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // Assigned even when the run failed, so the field can hold a partial list that is not
            // rendered.
            arrlst_feesumm = arrlst_fetched;

            //clearing animation
            imgvw_loader.clearAnimation();
            imgvw_loader.setVisibility(View.GONE);

            if (bool_summ){

                // removeAllViews also detaches the header rows, which is what allows them to be
                // added back below; adding a view that still had a parent would throw
                // IllegalStateException. The summary table is not cleared here.
                tbllt_discount.removeAllViews();
                tbllt_particular.removeAllViews();
                tbllt_fine.removeAllViews();
                tbllt_particular.addView(tblrow_head_parts);
                tbllt_discount.addView(tblrow_head_disc);
                tbllt_fine.addView(tblrow_head_fine);

                // Each total is shown with the "/-" suffix.
                txtvw_totalfee.setText(totalfee+"/-");;
                txtvw_totaldisc.setText(totaldisc+"/-");
                txtvw_totalfine.setText(totalfine+"/-");
                txtvw_totaldue.setText(netdueamount+"/-");

                //Setting the top right status
                if (netdueamount>0){
                    txtvw_stat2.setText("Unpaid");
                }else {
                    txtvw_stat2.setText("Paid");
                }

                Log.e(TAG, "onPostExecute: errchk 1 " );

                //counters
                int count_fee=0,count_disc=0,count_fine=0;

                for (int i=0;i<arrlst_feesumm.size();i++){

                    ContentValues cv = arrlst_feesumm.get(i);

                    String transtype = cv.getAsString(act.getResources().getString(R.string.TAG_SI_FEECOLLSCHDLDET_TRANSTYPE));
                    String feehd = cv.getAsString(act.getResources().getString(R.string.TAG_SI_FEEHEADS_FEEHEAD));
                    String particular = cv.getAsString(act.getResources().getString(R.string.TAG_SI_FEE_PARTICULAR_NAME));
                    String amt = cv.getAsString(act.getResources().getString(R.string.TAG_SI_FEECOLLSCHDLDET_AMOUNT));
                    String discountname = cv.getAsString(act.getResources().getString(R.string.TAG_SI_FEECOLLSCHDLDET_DISCOUNTNAME));
                    String finename = cv.getAsString(act.getResources().getString(R.string.TAG_SI_FEECOLLSCHDLDET_FINENAME));
                    // Discount and fine rows show the same fields that their totals add up.
                    String discount = cv.getAsString(act.getResources().getString(R.string.TAG_SI_FEECOLLSCHDLDET_DISCOUNT));
                    String fineamount = cv.getAsString(act.getResources().getString(R.string.TAG_SI_FEECOLLSCHDLDET_FINEAMOUNT));

                    Log.e(TAG, "onPostExecute: trans type::"+transtype );

                    // Same case-insensitive branches as the background step, so each row lands in
                    // the table whose total its amount was added to.
                    if (transtype.equalsIgnoreCase("fee")){
                        count_fee=count_fee+1;

                        // Fee rows use the four-column layout: number, fee head, particular and
                        // amount.
                        TableRow trow4 = (TableRow)View.inflate(act,R.layout.row4_feesumm,null);
                        TextView txtvw1 = (TextView)trow4.findViewById(R.id.txtvw_1);
                        TextView txtvw2 = (TextView)trow4.findViewById(R.id.txtvw_2);
                        TextView txtvw3 = (TextView)trow4.findViewById(R.id.txtvw_3);
                        TextView txtvw4 = (TextView)trow4.findViewById(R.id.txtvw_4);

                        // The number is the record's position in the whole list, not within this
                        // table; for records fee, discount, fee the fee rows show 1 and 3 and the
                        // discount row shows 2.
                        txtvw1.setText(""+(i+1));
                        txtvw2.setText(feehd);
                        txtvw3.setText(particular);
                        txtvw4.setText(""+amt+"/-");

                        //adding background color
                        if (count_fee%2!=0){
                            trow4.setBackgroundColor(act.getResources().getColor(R.color.base_grey));
                        }

                        tbllt_particular.addView(trow4);

                    }else if(transtype.equalsIgnoreCase("discount")){
                        count_disc=count_disc+1;

                        // Discount and fine rows use the three-column layout: number, name and
                        // amount.
                        TableRow trow3 = (TableRow)View.inflate(act,R.layout.row3_feesumm,null);
                        TextView txtvw1 = (TextView)trow3.findViewById(R.id.txtvw_1);
                        TextView txtvw2 = (TextView)trow3.findViewById(R.id.txtvw_2);
                        TextView txtvw3 = (TextView)trow3.findViewById(R.id.txtvw_3);

                        txtvw1.setText(""+(i+1));
                        txtvw2.setText(discountname);
                        txtvw3.setText(""+discount+"/-");

                        //adding background color
                        if (count_disc%2!=0){
                            trow3.setBackgroundColor(act.getResources().getColor(R.color.base_grey));
                        }

                        tbllt_discount.addView(trow3);

                    }else if(transtype.equalsIgnoreCase("fine")){
                        count_fine = count_fine+1;

                        TableRow trow3 = (TableRow)View.inflate(act,R.layout.row3_feesumm,null);
                        TextView txtvw1 = (TextView)trow3.findViewById(R.id.txtvw_1);
                        TextView txtvw2 = (TextView)trow3.findViewById(R.id.txtvw_2);
                        TextView txtvw3 = (TextView)trow3.findViewById(R.id.txtvw_3);

                        txtvw1.setText(""+(i+1));
                        txtvw2.setText(finename);
                        txtvw3.setText(""+fineamount+"/-");

                        //adding background color
                        if (count_fine%2!=0){
                            trow3.setBackgroundColor(act.getResources().getColor(R.color.base_grey));
                        }

                        tbllt_fine.addView(trow3);
                    }


                }//end of for loop

            }else {
                txtvw_totalfee.setText("0");
                txtvw_totaldisc.setText("0");
                txtvw_totalfine.setText("0");
                txtvw_totaldue.setText("0");
            }

        }
    }//end of get summary class

    //getting schedules
    public class getSchedules extends AsyncTask<String,String,String>{
        Boolean bool_schdl=false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            //animation
            imgvw_loader.startAnimation(AnimationUtils.loadAnimation(act, R.anim.rotate));
            imgvw_loader.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... f) {

            try{

                //making array list
                arrlst_cv_feecollschdl = new ArrayList<>();

                List<NameValuePair> nvp_list = new ArrayList<>();
                nvp_list.add(new BasicNameValuePair(getResources().getString(R.string.TAG_DBNAME), _dbname));
                // Only the database name and the user id are sent; the server chooses which
                // schedules to return.
                nvp_list.add(new BasicNameValuePair(getResources().getString(R.string.TAG_SI_FEECOLLSCHDLDET_STDID), _userid));

                Log.e(TAG, "doInBackground: posting list::"+nvp_list.toString() );

                JSONObject jobj = jhndlr.makeHttpRequest(getResources().getString(R.string.url_slct_feecollschdl_forstd),"POST",nvp_list);
                Log.e(TAG, "doInBackground: response::"+jobj.toString() );

                // Any value other than 1 leaves bool_schdl false, and the spinner is then left
                // untouched.
                if (jobj.getInt(getResources().getString(R.string.TAG_SUCCESS))==1){

                    JSONArray jarr_set = jobj.getJSONArray(getResources().getString(R.string.TAG_SI_FEECOLLSCHDL));

                    //iterating through the json array and extracting values to contenvalues
                    for (int i=0;i<jarr_set.length();i++){
                        // As in getSummary, a missing key in any record throws and fails the whole
                        // list.
                        JSONObject jobbyj = jarr_set.getJSONObject(i);

                        String schdlid = jobbyj.getString(getResources().getString(R.string.TAG_SI_FEECOLLSCHDL_ID));
                        String name = jobbyj.getString(getResources().getString(R.string.TAG_SI_FEECOLLSCHDL_NAME));
                        String sdate = jobbyj.getString(getResources().getString(R.string.TAG_SI_FEECOLLSCHDL_SDATE));
                        String edate = jobbyj.getString(getResources().getString(R.string.TAG_SI_FEECOLLSCHDL_EDATE));
                        String ddate = jobbyj.getString(getResources().getString(R.string.TAG_SI_FEECOLLSCHDL_DDATE));
                        String ins = jobbyj.getString(getResources().getString(R.string.TAG_SI_FEECOLLSCHDL_INS));
                        String schoolid = jobbyj.getString(getResources().getString(R.string.TAG_SI_FEECOLLSCHDL_SCHLID));
                        String schlname = jobbyj.getString(getResources().getString(R.string.TAG_SI_SCHOOLS_NAME));
                        String active = jobbyj.getString(getResources().getString(R.string.TAG_SI_FEECOLLSCHDL_ACTIVE));

                        //making content values
                        ContentValues cv = new ContentValues();
                        cv.put(getResources().getString(R.string.TAG_SI_FEECOLLSCHDL_ID),schdlid);
                        cv.put(getResources().getString(R.string.TAG_SI_FEECOLLSCHDL_NAME),name);
                        cv.put(getResources().getString(R.string.TAG_SI_FEECOLLSCHDL_SDATE),sdate);
                        cv.put(getResources().getString(R.string.TAG_SI_FEECOLLSCHDL_EDATE),edate);
                        cv.put(getResources().getString(R.string.TAG_SI_FEECOLLSCHDL_DDATE),ddate);
                        cv.put(getResources().getString(R.string.TAG_SI_FEECOLLSCHDL_INS),ins);
                        cv.put(getResources().getString(R.string.TAG_SI_FEECOLLSCHDL_SCHLID),schoolid);
                        cv.put(getResources().getString(R.string.TAG_SI_SCHOOLS_NAME),schlname);
                        cv.put(getResources().getString(R.string.TAG_SI_FEECOLLSCHDL_ACTIVE),active);

                        // Records are appended in server order, which fixes the spinner position
                        // each one gets.
                        arrlst_cv_feecollschdl.add(cv);

                    }//ending for loop

                    bool_schdl = true;

                }else{
                    bool_schdl=false;
                }


            }catch (Exception e){
                Log.e(TAG, "doInBackground: schedule fetch error::"+e.toString() );
                bool_schdl=false;
            }

            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            //clearing animation
            imgvw_loader.clearAnimation();
            imgvw_loader.setVisibility(View.GONE);

            // When the fetch failed, no adapter is set and no summary is requested.
            if (bool_schdl){
                //populating schedule spnnr

                List<String> lst_schdlnames = new ArrayList<>();

                for (int i=0;i<arrlst_cv_feecollschdl.size();i++){
                    // Each label is the schedule name followed by the school name in brackets,
                    // e.g. a schedule "Term 1" at school "Main" shows "Term 1 (Main)".
                    lst_schdlnames.add(arrlst_cv_feecollschdl.get(i).getAsString(act.getResources().getString(R.string.TAG_SI_FEECOLLSCHDL_NAME))+" ("+arrlst_cv_feecollschdl.get(i).getAsString(act.getResources().getString(R.string.TAG_SI_SCHOOLS_NAME))+")");
                }

                // The new adapter replaces any previous one, so the spinner lists exactly the
                // freshly fetched schedules.
                spnnr_schdl.setAdapter(new ArrayAdapter<String>(act,android.R.layout.simple_spinner_item,lst_schdlnames));

                //setting the default sched id
                if (arrlst_cv_feecollschdl.size()>0) {
                    slctdschdlid = arrlst_cv_feecollschdl.get(0).getAsString(act.getResources().getString(R.string.TAG_SI_FEECOLLSCHDL_ID));
                }

            }
        }
    }//end of getschedules class

}
