/*
 * Shows the signed-in user's attendance records between two dates the user picks. Each date button
 * opens a DatePickerDialog and stores its result as a yyyy-mm-dd string in sdate or edate. Once
 * both are set, every further pick starts a getattend task. That task posts the database name and
 * user id from the session SharedPreferences, plus the two dates, and copies each returned record
 * into a ContentValues. It then rebuilds the table from those rows on the UI thread. The school id
 * comes from the host MystuffTabActivity, so the fragment must be attached to one.
 */
package pk.brivolia.aldermin.Fragments;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.ContentValues;
import android.content.Context;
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
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

import pk.brivolia.aldermin.Activities.MystuffTabActivity;
import pk.brivolia.aldermin.R;
import pk.brivolia.aldermin.Utilities.ConnectivityCheck;
import pk.brivolia.aldermin.Utilities.JsonHandler;

public class MyAttendanceFragment extends Fragment {
    /**
     * Rotation played on imgvw_loader while a fetch is running.
     */
    Animation anim_rotate;
    TableLayout tbllt_container;
    /**
     * Header row from the layout, kept so it can be re-added after each table rebuild clears the
     * container.
     */
    TableRow tblrow_head;
    Activity act;
    Button btn_sdate, btn_edate;
    ImageView imgvw_loader;
    TextView txtvw_error;

    String _schoolid;
    String slctdid="404";
    /**
     * Database name and user id from the session preferences, both sent with every fetch. Each
     * falls back to "404" if its key is absent.
     */
    String _id, _dbname;
    String TAG = "myattndfrag";

    JsonHandler jhndlr=new JsonHandler();

    /**
     * Rows of the latest finished fetch. onPostExecute replaces the whole list and never appends
     * to it.
     */
    ArrayList<ContentValues> arrlst_attend;

    SharedPreferences spref_sess;
    SharedPreferences.Editor edtr_sess;

    /**
     * Stays empty until a date is picked. The fetch starts only when both are non-empty, so
     * picking just one date shows the select-date toast.
     */
    String sdate="";
    String edate="";

    /**
     * Day, zero-based month and year that seed the start picker. They are updated on each pick so
     * the dialog reopens at the last chosen date, and dd2/mm2/yy2 do the same for the end picker.
     */
    int dd, mm, yy;
    int dd2, mm2, yy2;

    public MyAttendanceFragment() {

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        act = getActivity();
        // Throws ClassCastException unless the host is a MystuffTabActivity.
        _schoolid = ((MystuffTabActivity)act)._schoolid;

        anim_rotate = AnimationUtils.loadAnimation(act, R.anim.rotate);


        //GET SHARED PREFRNCES
        spref_sess = act.getApplicationContext().getSharedPreferences(getResources().getString(R.string.spref_sess),Context.MODE_PRIVATE);
        edtr_sess = spref_sess.edit();

        //GET SHARED PREF VALUES
        try {
            _dbname = spref_sess.getString(getResources().getString(R.string.TAG_DBNAME), "404");
            _id = spref_sess.getString(getResources().getString(R.string.TAG_SI_APPUSERS_SYSID), "404");
        } catch (Exception e) {
            Log.e("SubjFrag", "onCreate: spref error::"+e.toString() );
        }



        // Both pickers open on today's date until the user chooses one.
        Calendar c= Calendar.getInstance();
        dd=c.get(Calendar.DAY_OF_MONTH);
        mm=c.get(Calendar.MONTH);
        yy=c.get(Calendar.YEAR);

        dd2=c.get(Calendar.DAY_OF_MONTH);
        mm2=c.get(Calendar.MONTH);
        yy2=c.get(Calendar.YEAR);

        // Inflate the layout for this fragment
        View rootview = inflater.inflate(R.layout.fragment_my_attendance, container, false);
        tblrow_head = (TableRow) rootview.findViewById(R.id.tblrow_head);
        tbllt_container = (TableLayout) rootview.findViewById(R.id.tbllt_container);
        btn_sdate = (Button) rootview.findViewById(R.id.btn_sdate);
        btn_edate = (Button) rootview.findViewById(R.id.btn_edate);
        imgvw_loader = (ImageView) rootview.findViewById(R.id.imgvw_loader);
        txtvw_error = (TextView) rootview.findViewById(R.id.txtvw_error);

        btn_sdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new DatePickerDialog(act, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int yyyy, int mmm, int ddd) {
                        // The picker's month is zero-based, so mmm indexes arr_months directly but
                        // needs +1 in the stored string.
                        btn_sdate.setText("" + ddd + " " + getResources().getStringArray(R.array.arr_months)[mmm] + ", " + yyyy);
                        // Month and day are zero-padded so the stored value is always yyyy-mm-dd.
                        // For example, 2020 with mmm 2 and ddd 7 gives "2020-03-07", while mmm 10
                        // and ddd 15 gives "2020-11-15".
                        if(mmm+1 < 10) {
                            sdate = yyyy + "-0" + (mmm + 1) + "-";
                        } else {
                            sdate =yyyy + "-" + (mmm + 1) + "-";
                        }
                        if (ddd < 10) {
                            sdate+= "0" + ddd ;
                        } else {
                            sdate+=ddd;
                        }
                        yy=yyyy;
                        mm=mmm;
                        dd=ddd;

                        // From now on each pick starts a fresh fetch with the current pair of
                        // dates.
                        if(!sdate.equals("") && !edate.equals("")) {
                            new getattend().execute();
                        } else {
                            Toast.makeText(getContext(),"Please select date",Toast.LENGTH_LONG).show();
                        }
                    }
                },yy,mm,dd).show();
            }
        });

        btn_edate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new DatePickerDialog(act, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int yyyy, int mmm, int ddd) {
                        btn_edate.setText("" + ddd + " " + getResources().getStringArray(R.array.arr_months)[mmm] + ", " + yyyy);

                        // Uses the same padding as the start date, stored in edate and the second
                        // set of seed fields.
                        if(mmm+1 < 10) {
                            edate = yyyy + "-0" + (mmm + 1) + "-";
                        } else {
                            edate =yyyy + "-" + (mmm + 1) + "-";
                        }
                        if (ddd < 10) {
                            edate+= "0" + ddd ;
                        } else {
                            edate+=ddd;
                        }
                        yy2=yyyy;
                        mm2=mmm;
                        dd2=ddd;

                        if(!sdate.equals("") && !edate.equals("")) {
                            new getattend().execute();
                        } else {
                            Toast.makeText(getContext(),"Please select date",Toast.LENGTH_LONG).show();
                        }
                    }
                },yy2,mm2,dd2).show();
            }
        });

        return rootview;
    }

    //ATTENDANCE FETCHING CLASS
    public class getattend extends AsyncTask<String,String,String> {
        /**
         * Passed to onPostExecute so it can tell a missing connection apart from an empty result.
         * Both leave the table empty.
         */
        Boolean bool_internet = false;
        ArrayList<ContentValues> arrlst_fetched = new ArrayList<ContentValues>();

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before doInBackground, so the spinner shows for the whole
            // request.
            imgvw_loader.startAnimation(anim_rotate);
            imgvw_loader.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... strings) {
            // A fresh list on each run keeps rows from an earlier fetch out of this one.
            arrlst_fetched = new ArrayList<ContentValues>();

            ConnectivityCheck connectionStatus = new ConnectivityCheck(act);
            if(connectionStatus.isConnected()) {
                bool_internet = true;
                //FETCH ATTENDANCE FROM SERVER
                List<NameValuePair> params2 = new ArrayList<NameValuePair>();
                // The request body holds the database name, the user's id under the employee-id
                // key, and both dates as yyyy-mm-dd.
                params2.add(new BasicNameValuePair(act.getResources().getString(R.string.TAG_DBNAME),_dbname));
                params2.add(new BasicNameValuePair(act.getResources().getString(R.string.TAG_SI_EMPATTEND_EMPID),_id));
                params2.add(new BasicNameValuePair(act.getResources().getString(R.string.TAG_SDATE),sdate));
                params2.add(new BasicNameValuePair(act.getResources().getString(R.string.TAG_EDATE),edate));
                try {
                    Log.e(TAG, "doInBackground: attendfetch posting list::"+params2.toString() );
                    // Blocking POST through JsonHandler, done here off the UI thread. A null or
                    // malformed response throws and is caught below, leaving the list empty or
                    // partly filled.
                    JSONObject jobj = jhndlr.makeHttpRequest(getResources().getString(R.string.url_slct_empattend),"POST",params2);
                    Log.e(TAG, "doInBackground: attendfetch response::"+jobj.toString() );

                    int success = jobj.getInt(getResources().getString(R.string.TAG_SUCCESS));
                    // Any success value other than 1 leaves the list empty, which the table
                    // handler shows as the error text.
                    if(success == 1) {
                        JSONArray jaary_attnd = jobj.getJSONArray(getResources().getString(R.string.TAG_SI_EMPATTEND));

                        for(int i=0;i<jaary_attnd.length();i++) {
                            JSONObject obj_atnd = jaary_attnd.getJSONObject(i);

                            // This local _id shadows the field only inside the loop. The request
                            // above has already used the field's value.
                            String _id = obj_atnd.getString(getResources().getString(R.string.TAG_SI_EMPATTEND_ID));
                            String _empid = obj_atnd.getString(getResources().getString(R.string.TAG_SI_EMPATTEND_EMPID));
                            String _didid = obj_atnd.getString(getResources().getString(R.string.TAG_SI_EMPATTEND_DEPTID));
                            String _date = obj_atnd.getString(getResources().getString(R.string.TAG_SI_EMPATTEND_DATE));
                            String _stat = obj_atnd.getString(getResources().getString(R.string.TAG_SI_EMPATTEND_STAT));
                            String _leavetype = obj_atnd.getString(getResources().getString(R.string.TAG_SI_EMPATTEND_LEAVETYPE));
                            String _schlid = obj_atnd.getString(getResources().getString(R.string.TAG_SI_EMPATTEND_SCHLID));
                            String _ltypename = obj_atnd.getString(getResources().getString(R.string.TAG_SI_EMPLEAVETYPE_NAME));

                            // Each record is copied under the same resource keys it arrived with,
                            // so onPostExecute reads it back with those keys.
                            ContentValues cval = new ContentValues();
                            cval.put(getResources().getString(R.string.TAG_SI_EMPATTEND_ID),_id);
                            cval.put(getResources().getString(R.string.TAG_SI_EMPATTEND_EMPID),_empid);
                            cval.put(getResources().getString(R.string.TAG_SI_EMPATTEND_DEPTID),_didid);
                            cval.put(getResources().getString(R.string.TAG_SI_EMPATTEND_DATE),_date);
                            cval.put(getResources().getString(R.string.TAG_SI_EMPATTEND_STAT),_stat);
                            cval.put(getResources().getString(R.string.TAG_SI_EMPATTEND_LEAVETYPE),_leavetype);
                            cval.put(getResources().getString(R.string.TAG_SI_EMPATTEND_SCHLID),_schlid);
                            cval.put(getResources().getString(R.string.TAG_SI_EMPLEAVETYPE_NAME),_ltypename);

                            arrlst_fetched.add(cval);
                        }

                    }
                } catch (Exception e) {
                    // If an exception stops the loop midway through the array, the records already
                    // added are kept and still shown.
                    Log.e(TAG, "doInBackground: attednFetch error::"+e.toString() );
                }
            } else {
                bool_internet = false;
            }

            // The result string is unused. Output goes out through arrlst_fetched and
            // bool_internet instead.
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            // Runs on the UI thread, so the shared field and the views are changed only here.
            arrlst_attend = arrlst_fetched;
            imgvw_loader.setVisibility(View.GONE);
            imgvw_loader.clearAnimation();
            if(!bool_internet) {
                Toast.makeText(act,"Internet Connection Error!",Toast.LENGTH_LONG).show();

            }
////////////////////TABLE HANDLER VVV
            try {
                // Clearing the container also removes the header row, so it is re-added first to
                // stay at the top.
                tbllt_container.removeAllViews();
                tbllt_container.addView(tblrow_head);
                // An empty list covers no connection, a failed request, a success value other than
                // 1, or an empty array. Each of these shows txtvw_error instead of the table.
                if (arrlst_attend.size() > 0) {
                    tbllt_container.setVisibility(View.VISIBLE);
                    txtvw_error.setVisibility(View.GONE);
                    for (int i = 0; i < arrlst_attend.size(); i++) {
                        ContentValues cval = arrlst_attend.get(i);

                        String tdate = cval.getAsString(getResources().getString(R.string.TAG_SI_EMPATTEND_DATE));
                        String tstat = cval.getAsString(getResources().getString(R.string.TAG_SI_EMPATTEND_STAT));
                        String _ltype = cval.getAsString(getResources().getString(R.string.TAG_SI_EMPATTEND_LEAVETYPE));
                        String tleavetype = cval.getAsString(getResources().getString(R.string.TAG_SI_EMPLEAVETYPE_NAME));

                        // A leave-type name that is empty or "0" is shown as "~".
                        if (tleavetype.equals(""))
                            tleavetype = "~";
                        else if (tleavetype.equals("0"))
                            tleavetype = "~";

                        // Each row is inflated without a parent and added to the table once
                        // filled.
                        TableRow trow = (TableRow) View.inflate(act, R.layout.row4_attnd_vw, null);

                        ((TextView) trow.findViewById(R.id.txtvw_sno)).setText("" + (i + 1));
                        // Server date is expected as yyyy-mm-dd; e.g. "2020-03-07" becomes "07 " +
                        // month name at index 2 + ", 2020". A malformed date throws here and the
                        // outer catch stops filling the remaining rows.
                        String ddmmyy = tdate.split("\\-")[2] + " " + getResources().getStringArray(R.array.arr_months)[Integer.valueOf(tdate.split("\\-")[1]) - 1] + ", " + tdate.split("\\-")[0];
                        ((TextView) trow.findViewById(R.id.txtvw_date)).setText(ddmmyy);
                        ((TextView) trow.findViewById(R.id.txtvw_stat)).setText(tstat);
                        ((TextView) trow.findViewById(R.id.txtvw_leave)).setText(tleavetype);

                        // Shades even indexes, that is the 1st, 3rd, 5th… displayed rows, to
                        // stripe the table.
                        if (i % 2 == 0) {
                            trow.setBackgroundColor(getResources().getColor(R.color.base_grey_lt));
                        }
                        tbllt_container.addView(trow);
                    }
                } else {
                    tbllt_container.setVisibility(View.GONE);
                    txtvw_error.setVisibility(View.VISIBLE);
                }

            } catch (Exception e) {
                // A failure while building a row stops the loop, and rows added before it stay
                // visible.
                Log.e(TAG, "onPostExecute: tableHandler error::"+e.toString() );
            }
////////////////////TABLE HANDLER ^^^
        }
    }

}
