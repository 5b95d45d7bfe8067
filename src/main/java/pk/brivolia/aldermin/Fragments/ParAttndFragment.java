/*
 * Lets a user pick one student of a family and a date range, then fetches and shows that student's
 * attendance summary. onCreateView takes the school id from the host activity and the database
 * name and family id from session preferences. It seeds both date pickers with today, wires the
 * listeners and starts getstds. getstds fills arrlst_stds and the spinner. Choosing a spinner
 * item, or closing either date dialog, runs getattnd, which reads slctdstdid, sdate, edate and
 * _dbname from fields set on the UI thread. It then fills the summary table or shows the error
 * text.
 */
package pk.brivolia.aldermin.Fragments;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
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
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

import pk.brivolia.aldermin.Activities.ParAcademicsTabActivity;
import pk.brivolia.aldermin.R;
import pk.brivolia.aldermin.Utilities.ConnectivityCheck;
import pk.brivolia.aldermin.Utilities.JsonHandler;

public class ParAttndFragment extends Fragment {

    Button btn_sdate,btn_edate;
    ImageView imgvw_loader;
    Animation anim_rotate;

    Activity act;
    ConnectivityCheck connchk;

    /**
     * One handler instance is shared by the student lookup and every attendance lookup this
     * fragment starts.
     */
    JsonHandler jhndlr = new JsonHandler();

    /**
     * "404" is the placeholder used throughout this class for a value not yet known; the same text
     * is what gets sent to the server if nothing replaces it.
     */
    String _schoolid = "404";
    String _familyid;
    String _dbname = "404";
    String TAG = "TaskFrag";

    SharedPreferences spref_sess;
    SharedPreferences.Editor edtr_sess;

    /**
     * Dates are built as zero-padded year-month-day text and stay "404" until the user confirms a
     * date in the matching dialog, so early lookups send "404" for the range.
     */
    String sdate= "404",edate = "404";
    /**
     * Holds the id of the spinner's current student, or "404" when only the placeholder entry is
     * shown.
     */
    String slctdstdid = "404";

    Spinner spnnr_std;
    /**
     * One ContentValues per student, in the same order as the spinner entries, so a spinner
     * position indexes straight into this list.
     */
    ArrayList<ContentValues> arrlst_stds;

    /**
     * Month fields are zero-based as in Calendar and DatePicker; the first set backs the start
     * date and the second the end date.
     */
    int mm=0,yy=0,dd=0;
    int mm2=0,yy2=0,dd2=0;

    TableLayout tbllt_container;
    TextView txtvw_error;
    TextView txtvw_total,txtvw_pres,txtvw_abs,txtvw_per;
    public ParAttndFragment() {
        // Required empty public constructor
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        act = getActivity();
        // The cast means this fragment only works inside ParAcademicsTabActivity; any other host
        // throws ClassCastException here.
        _schoolid = ((ParAcademicsTabActivity)act)._schoolid;
        spref_sess = act.getApplicationContext().getSharedPreferences(getResources().getString(R.string.spref_sess), Context.MODE_PRIVATE);
        edtr_sess = spref_sess.edit();
        // If reading preferences throws, _dbname keeps "404" and _familyid stays null, and both
        // are later posted as they are.
        try {
            _dbname = spref_sess.getString(getResources().getString(R.string.TAG_DBNAME), "404");
            _familyid = spref_sess.getString(getResources().getString(R.string.TAG_SI_FAMILY_ID),"404");
        }
        catch (Exception e){
            Log.e("SubjFrag", "onCreate: spref error::"+e.toString() );
        }
        // Both pickers open on today's date, but sdate and edate are not filled from these values,
        // so no range is sent until a date is picked.
        Calendar cal = Calendar.getInstance();
        dd = cal.get(Calendar.DAY_OF_MONTH);
        mm = cal.get(Calendar.MONTH);
        yy = cal.get(Calendar.YEAR);
        dd2 = cal.get(Calendar.DAY_OF_MONTH);
        mm2 = cal.get(Calendar.MONTH);
        yy2 = cal.get(Calendar.YEAR);
        // The same rotate animation is started and cleared by both background tasks on the shared
        // loader image.
        anim_rotate = AnimationUtils.loadAnimation(act,R.anim.rotate);
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_par_attnd, container, false);

        btn_sdate = (Button)view.findViewById(R.id.btn_sdate);
        btn_edate = (Button)view.findViewById(R.id.btn_edate);
        imgvw_loader = (ImageView)view.findViewById(R.id.imgvw_loader);
        spnnr_std = (Spinner) view.findViewById(R.id.spnnr_std);
        tbllt_container = (TableLayout)view.findViewById(R.id.tbllt_container);
        txtvw_error = (TextView)view.findViewById(R.id.txtvw_error);
        txtvw_total     = (TextView)view.findViewById(R.id.txtvw_total2);
        txtvw_pres      = (TextView)view.findViewById(R.id.txtvw_pres2);
        txtvw_abs       = (TextView)view.findViewById(R.id.txtvw_abs2);
        txtvw_per       = (TextView)view.findViewById(R.id.txtvw_perc2);

        btn_sdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //datepicker dialog
                DatePickerDialog dtpk_dlg = new DatePickerDialog(act, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
                        yy = year;
                        mm = monthOfYear;
                        dd = dayOfMonth;
                        // The month name comes from arr_months indexed by the zero-based month, so
                        // that array needs twelve entries in calendar order.
                        btn_sdate.setText(dayOfMonth + " " + getResources().getStringArray(R.array.arr_months)[monthOfYear] + ", " + year);
                        //make sdate
                        if (mm + 1 < 10) {
                            sdate = yy+"-0"+(mm+1)+"-";
                        }
                        else {
                            sdate = yy+"-"+(mm+1)+"-";
                        }
                        if (dd < 10){
                            sdate += "0"+dd;
                        }
                        else {
                            sdate += dd;
                        }
                    }
                },yy,mm,dd);
                // The dismiss listener fires whether the user set a date or cancelled, so a fresh
                // attendance lookup runs either way, with the old range if cancelled.
                dtpk_dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        new getattnd().execute();
                    }
                });
                dtpk_dlg.show();

            }
        });
        btn_edate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //datepicker dialog
                DatePickerDialog dtpk_dlg = new DatePickerDialog(act, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
                        yy2 = year;
                        mm2 = monthOfYear;
                        dd2 = dayOfMonth;
                        btn_edate.setText(dayOfMonth + " " + getResources().getStringArray(R.array.arr_months)[monthOfYear] + ", " + year);
                        //make edate
                        if (mm2 + 1 < 10) {
                            edate = yy2+"-0"+(mm2+1)+"-";
                        }
                        else {
                            edate = yy2+"-"+(mm2+1)+"-";
                        }
                        if (dd2 < 10){
                            edate += "0"+dd2;
                        }
                        else {
                            edate += dd2;
                        }
                    }
                },yy2,mm2,dd2);
                // As with the start date, closing this dialog always triggers a new lookup.
                dtpk_dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        new getattnd().execute();
                    }
                });
                dtpk_dlg.show();

            }
        });

        spnnr_std.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                // When the list is empty the spinner holds only the "No Student Found" entry, so
                // the id falls back to "404" instead of indexing an empty list.
                if (arrlst_stds.size() > 0) {
                    slctdstdid = arrlst_stds.get(i).getAsString(getResources().getString(R.string.TAG_SI_STUDENTS_ID));
                }
                else {
                    slctdstdid = "404";
                }
                // Each selection starts a new task; overlapping tasks each write their result when
                // they finish.
                new getattnd().execute();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });


        // The student list is reloaded each time the view is created, for example when the
        // fragment's view is rebuilt.
        new getstds().execute();
        return view;
    }

    /**
     * Loads the family's students on a background thread and then fills the spinner with their
     * names on the UI thread.
     */
    public class getstds extends AsyncTask<String,String,String>{

        @Override
        protected void onPreExecute() {
            imgvw_loader.startAnimation(anim_rotate);
            imgvw_loader.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... strings) {

            // The list is replaced at the start of each run, so any failure below leaves it empty
            // rather than holding stale entries.
            arrlst_stds = new ArrayList<>();

            // The request sends the database name and family id under the keys named by the shared
            // string resources.
            List<NameValuePair> params = new ArrayList<>();
            params.add(new BasicNameValuePair(act.getResources().getString(R.string.TAG_DBNAME),_dbname));
            params.add(new BasicNameValuePair(act.getResources().getString(R.string.TAG_SI_FAMILY_ID),_familyid));
            try {
                JSONObject jobj = jhndlr.makeHttpRequest(getResources().getString(R.string.url_slct_std_byfamilyid),"POST",params);
                // Only a success value of 1 fills the list; any other value, missing key or
                // network error leaves it empty and is only logged.
                if (jobj.getInt(getResources().getString(R.string.TAG_SUCCESS)) == 1){
                    JSONArray jarr = jobj.getJSONArray(getResources().getString(R.string.TAG_SI_STUDENTS));
                    for (int i = 0; i < jarr.length(); i++) {
                        JSONObject stdobj = jarr.getJSONObject(i);


                        String studentsid;
                        String fname;
                        String lname;
                        String rollno;
                        String schoolid;
                        String classid;
                        String batchid;

                        // Every field is read with getString, so a student object lacking any of
                        // these keys throws and stops the loop, keeping the students already
                        // added.
                        studentsid  = stdobj.getString(getResources().getString(R.string.TAG_SI_STUDENTS_ID));
                        fname       = stdobj.getString(getResources().getString(R.string.TAG_SI_STUDENTS_FNAME));
                        lname       = stdobj.getString(getResources().getString(R.string.TAG_SI_STUDENTS_LNAME));
                        rollno       = stdobj.getString(getResources().getString(R.string.TAG_SI_STUDENTS_ROLLNO));
                        schoolid    = stdobj.getString(getResources().getString(R.string.TAG_SI_STUDENTS_SCHLID));
                        classid     = stdobj.getString(getResources().getString(R.string.TAG_SI_STUDENTS_CLASSID));
                        batchid     = stdobj.getString(getResources().getString(R.string.TAG_SI_STUDENTS_BATCHID));

                        // Values are stored under the same resource key names used to read them,
                        // and later lookups use those keys.
                        ContentValues cval = new ContentValues();


                        cval.put(getResources().getString(R.string.TAG_SI_STUDENTS_ID),studentsid);
                        cval.put(getResources().getString(R.string.TAG_SI_STUDENTS_FNAME),fname);
                        cval.put(getResources().getString(R.string.TAG_SI_STUDENTS_LNAME),lname);
                        cval.put(getResources().getString(R.string.TAG_SI_STUDENTS_ROLLNO),rollno);
                        cval.put(getResources().getString(R.string.TAG_SI_STUDENTS_SCHLID),schoolid);
                        cval.put(getResources().getString(R.string.TAG_SI_STUDENTS_CLASSID),classid);
                        cval.put(getResources().getString(R.string.TAG_SI_STUDENTS_BATCHID),batchid);

                        arrlst_stds.add(cval);
                    }
                }
            }
            catch (Exception e){
                Log.e(TAG, "doInBackground: StdfetchError::"+e.toString() );
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            imgvw_loader.setVisibility(View.INVISIBLE);
            imgvw_loader.clearAnimation();
            try {
                // Spinner labels are first and last name joined by a space, one per entry in
                // arrlst_stds at the same index.
                if (arrlst_stds.size() > 0){
                    if (arrlst_stds.size() > 0) {
                        List<String> arrstds = new ArrayList<>();
                        for (int i = 0; i < arrlst_stds.size(); i++) {
                            arrstds.add(arrlst_stds.get(i).getAsString(getResources().getString(R.string.TAG_SI_STUDENTS_FNAME)) + " " + arrlst_stds.get(i).getAsString(getResources().getString(R.string.TAG_SI_STUDENTS_LNAME)));
                        }
                        ArrayAdapter<String> arradapter_std = new ArrayAdapter<String>(act, android.R.layout.simple_spinner_item, arrstds);
                        spnnr_std.setAdapter(arradapter_std);
                    }
                    else {
                        List<String> arrstds = new ArrayList<>();
                        arrstds.add("No Student Found");
                        ArrayAdapter<String> arradapter_std = new ArrayAdapter<String>(act, android.R.layout.simple_spinner_item, arrstds);
                        spnnr_std.setAdapter(arradapter_std);
                    }
                }
                else {

                    // An empty result still gets a one-item adapter so the spinner shows a
                    // message; selecting it sets slctdstdid to "404".
                    List<String> arrstds = new ArrayList<>();
                    arrstds.add("No Student Found");
                    ArrayAdapter<String> arradapter_std = new ArrayAdapter<String>(act, android.R.layout.simple_spinner_item, arrstds);
                    spnnr_std.setAdapter(arradapter_std);
                }

            }
            catch (Exception e){
                // Any error while building the adapter falls back to the same placeholder entry
                // before logging.
                List<String> arrstds = new ArrayList<>();
                arrstds.add("No Student Found");
                ArrayAdapter<String> arradapter_std = new ArrayAdapter<String>(act, android.R.layout.simple_spinner_item, arrstds);
                spnnr_std.setAdapter(arradapter_std);


                Log.e(TAG, "onPostExecute: stdfetch error::"+e.toString() );
            }

        }
    }


    /**
     * Fetches the attendance summary for the selected student and range, then shows it or the
     * error text.
     */
    public class getattnd extends  AsyncTask<String,String,String>{

        /**
         * Per-run results default to "0"; each execute uses a fresh instance, so values never
         * carry over between lookups.
         */
        String total = "0";
        String present = "0";
        String absent = "0";
        String percentage = "0";

        /**
         * bool_net records whether a request was attempted; bool_attnd records whether it returned
         * success, and stays false when offline.
         */
        Boolean bool_net = false;
        Boolean bool_attnd = false;
        @Override
        protected void onPreExecute() {
            imgvw_loader.startAnimation(anim_rotate);
            imgvw_loader.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... strings) {
            // Connectivity is checked first, and no request is made without a connection.
            if (new ConnectivityCheck(act).isConnected()){
                bool_net = true;
                List<NameValuePair> params = new ArrayList<>();
                params.add(new BasicNameValuePair(act.getResources().getString(R.string.TAG_SI_ATTEND_DAILY_STDID),slctdstdid));
                // Date keys are literal names while the student and database keys come from string
                // resources.
                params.add(new BasicNameValuePair("start_date",sdate));
                params.add(new BasicNameValuePair("end_date",edate));
                params.add(new BasicNameValuePair(act.getResources().getString(R.string.TAG_DBNAME),_dbname));
                try {
                    Log.e("TestActivity", "doInBackground: posting list attnd::"+params.toString() );
                    // This lookup uses GET, unlike the POST used for the student list.
                    JSONObject jobj = jhndlr.makeHttpRequest(getResources().getString(R.string.url_slct_stdattnd_summ),"GET",params);
                    // On success all four summary values must be present; a missing key throws,
                    // and the catch marks the fetch as failed.
                    if (jobj.getInt(getResources().getString(R.string.TAG_SUCCESS)) == 1){
                        bool_attnd = true;
                        total = jobj.getString("total");
                        present = jobj.getString("present");
                        absent = jobj.getString("absent");
                        percentage = jobj.getString("percentage");
                    }
                    else {
                        bool_attnd = false;
                    }
                }
                catch (Exception e){
                    Log.e(TAG, "doInBackground: attnd fetch error::"+e.toString() );
                    bool_attnd = false;
                }
            }
            else {
                bool_net = false;
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            imgvw_loader.setVisibility(View.INVISIBLE);
            imgvw_loader.clearAnimation();
            // When offline a toast is shown, and because bool_attnd is still false the error text
            // below is shown as well.
            if (!bool_net){
                Toast.makeText(act, act.getString(R.string.err_internet), Toast.LENGTH_LONG).show();
            }
            if (bool_attnd){

                // The error text and the table are toggled together, so exactly one of them is
                // visible after each lookup.
                txtvw_error.setVisibility(View.GONE);
                tbllt_container.setVisibility(View.VISIBLE);

                txtvw_total.setText(total);
                txtvw_pres.setText(present);
                txtvw_abs.setText(absent);
                // The percentage text is parsed and rounded to a whole number: "87.5" becomes 88
                // and is shown as "88%".
                txtvw_per.setText(Math.round(Float.valueOf(percentage))+"%");
            }
            else {
                // INVISIBLE keeps the table's layout space while hidden, unlike the GONE used for
                // the error text.
                tbllt_container.setVisibility(View.INVISIBLE);
                txtvw_error.setVisibility(View.VISIBLE);
            }
        }
    }
}
