/*
 * Shows a student's attendance totals (total days, present, absent and percentage) for a date
 * range the user picks. onCreateView takes the school id from the hosting activity, reads the
 * student id, name and database name from the session preferences, wires the two date buttons to
 * date pickers, and starts a getattend task. Each picker writes its date into the start or end
 * fields and, when it closes, starts a new getattend task. That task sends the range to the server
 * in the background and copies the four results into the text views, but only once both dates have
 * been picked.
 */
package pk.brivolia.aldermin.Fragments;

import android.app.Activity;
import android.app.DatePickerDialog;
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
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import pk.brivolia.aldermin.Activities.StdAcademicsTabActivity;
import pk.brivolia.aldermin.Activities.StdMyStuffTabActivity;
import pk.brivolia.aldermin.R;
import pk.brivolia.aldermin.Utilities.ConnectivityCheck;
import pk.brivolia.aldermin.Utilities.JsonHandler;

public class StdAttendanceSummFragment extends Fragment {

    //initiate values
    int mm = 0;
    int yy = 0;
    int dd = 0;
    /**
     * End-date picker state; like the start-date fields, these hold the Calendar month index
     * (0-11), not the month number, and onCreateView resets them to today.
     */
    int mm2 = 0;
    int yy2 = 0;
    int dd2 = 0;
    /**
     * "404" marks a value not yet known; doInBackground skips the request while sdate, edate or
     * _stdid still hold it.
     */
    String _schoolid = "404";
    String _dbname = "404";
    String _stdid = "404";
    String _stdname = "";
    String TAG = "AttndRprtAct";
    /**
     * Filled as year-month-day with a 1-based month and no zero padding, so month index 2 and day
     * 5 give "<year>-3-5"; this is the form sent to the server.
     */
    String sdate = "404";
    String edate = "404";
    JsonHandler jhndlr = new JsonHandler();

     /*Widgets
     --------------------------------------------------------*/

    Button btn_sdate;
    Button btn_edate;
    TextView txtvw_error;
    TextView txtvw_stdname;
    TextView txtvw_total;
    TextView txtvw_pres;
    TextView txtvw_abs;
    TextView txtvw_perc;
    ImageView imgvw_loader;
    Animation anim_rotate;
    ConnectivityCheck connchk;

      /*Shared Preferences
      --------------------------------------------------------*/

    SharedPreferences spref_sess;
    SharedPreferences.Editor edtr_sess;
    Activity act;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        act = getActivity();

        // If the host is not a StdMyStuffTabActivity, the cast throws and the catch casts to
        // StdAcademicsTabActivity instead; any other host makes that second cast throw out of
        // onCreateView.
        try {
            _schoolid = ((StdMyStuffTabActivity) act)._schoolid;
        } catch (Exception e) {
            _schoolid = ((StdAcademicsTabActivity) act)._schoolid;
        }
        spref_sess = act.getApplicationContext().getSharedPreferences(getResources().getString(R.string.spref_sess), act.MODE_PRIVATE);
        edtr_sess = spref_sess.edit();
        //retrieve user info from session
        _stdid = spref_sess.getString(getResources().getString(R.string.TAG_SI_APPUSERS_SYSID), "404");
        // First and last name are joined with a space; a part missing from the session shows as
        // "404".
        _stdname = spref_sess.getString(getResources().getString(R.string.TAG_SI_APPUSERS_FIRSTNAME), "404") + " " + spref_sess.getString(getResources().getString(R.string.TAG_SI_APPUSERS_LASTNAME), "404");
        _dbname = spref_sess.getString(getResources().getString(R.string.TAG_DBNAME), "404");

        View v = inflater.inflate(R.layout.fragment_std_attendance_summ, container, false);

        anim_rotate = AnimationUtils.loadAnimation(act, R.anim.rotate);
        imgvw_loader = (ImageView) v.findViewById(R.id.imgvw_loader);

        btn_sdate = (Button) v.findViewById(R.id.btn_sdate);
        btn_edate = (Button) v.findViewById(R.id.btn_edate);
        txtvw_error = (TextView) v.findViewById(R.id.txtvw_error);
        txtvw_stdname = (TextView) v.findViewById(R.id.txtvw_stdname);
        txtvw_total = (TextView) v.findViewById(R.id.txtvw_total);
        txtvw_pres = (TextView) v.findViewById(R.id.txtvw_pres);
        txtvw_abs = (TextView) v.findViewById(R.id.txtvw_abs);
        txtvw_perc = (TextView) v.findViewById(R.id.txtvw_perc);
        connchk = new ConnectivityCheck(act);
        //set values
        txtvw_stdname.setText(_stdname);

        // Both pickers open on today's date until the user picks one; only the pickers read these
        // fields, while the request uses sdate and edate.
        Calendar cal = Calendar.getInstance();
        //from date
        dd = cal.get(Calendar.DAY_OF_MONTH);
        mm = cal.get(Calendar.MONTH);
        yy = cal.get(Calendar.YEAR);

        //to date
        dd2 = cal.get(Calendar.DAY_OF_MONTH);
        mm2 = cal.get(Calendar.MONTH);
        yy2 = cal.get(Calendar.YEAR);

        btn_sdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DatePickerDialog datepickdialog = new DatePickerDialog(act, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                        // The month index picks its name from arr_months, so that array must hold
                        // twelve names in Calendar order.
                        btn_sdate.setText(day + " " + getResources().getStringArray(R.array.arr_months)[month] + ", " + year);
                        sdate = year + "-" + (month + 1) + "-" + day;
                        yy = year;
                        mm = month;
                        dd = day;
                    }
                }, yy, mm, dd);
                // Runs whenever the dialog closes, whether a date was set or the dialog was
                // cancelled, so every close triggers a fetch; while the other date is still unset,
                // the task only logs and shows zeros.
                datepickdialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        new getattend().execute();
                    }
                });
                datepickdialog.show();
            }
        });

        btn_edate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DatePickerDialog datepickdialog = new DatePickerDialog(act, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                        btn_edate.setText(day + " " + getResources().getStringArray(R.array.arr_months)[month] + ", " + year);
                        edate = year + "-" + (month + 1) + "-" + day;
                        yy2 = year;
                        mm2 = month;
                        dd2 = day;
                    }
                }, yy2, mm2, dd2);
                datepickdialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        // Same as the start picker: a fresh task per close, since an AsyncTask
                        // instance can be executed only once.
                        new getattend().execute();
                    }
                });
                datepickdialog.show();
            }
        });

      // First fetch on creation; both dates still hold "404", so it skips the request and fills
      // the views with "0" and "0%".
      new getattend().execute();

        return v;
    }


    /*TASK TO DIPLAY ATTENDANCE
      --------------------------------------------------------*/

    public class getattend extends AsyncTask<String, String, String> {
        String total = "0";
        String pres = "0";
        String abs = "0";
        String perc = "0";
        @Override
        protected void onPreExecute() {
            // The spinning loader stays visible until onPostExecute clears it.
            imgvw_loader.startAnimation(anim_rotate);
            imgvw_loader.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... f_url) {

            // The request needs both dates, a known student id and a network connection; otherwise
            // the results stay at "0".
            if (
                !sdate.equals("404") &&
                !edate.equals("404") &&
                !_stdid.equals("404") && connchk.isConnected()) {

                // Building Parameters
                List<NameValuePair> params = new ArrayList<NameValuePair>();

                params.add(new BasicNameValuePair(act.getResources().getString(R.string.TAG_DBNAME), _dbname));
                params.add(new BasicNameValuePair(act.getResources().getString(R.string.TAG_SI_STUDENTS_ID), _stdid));
                params.add(new BasicNameValuePair(act.getResources().getString(R.string.TAG_SI_EVENTS_SDATE), sdate));
                params.add(new BasicNameValuePair(act.getResources().getString(R.string.TAG_SI_EVENTS_EDATE), edate));

                try {
                    Log.e(TAG, "doInBackground: posting list::" + params.toString());
                    // Sends database name, student id and both dates as GET parameters; the
                    // reply's success field decides whether the counts are read.
                    JSONObject applogs = jhndlr.makeHttpRequest(getResources().getString(R.string.url_slct_stdattnd_summ), "GET", params);
                    Log.e(TAG, "doInBackground: attndfetch response::" + applogs.toString());
                    // check for success tag
                    int success = applogs.getInt(getResources().getString(R.string.TAG_SUCCESS));

                    // Any success value other than 1 resets every count to "0".
                    if (success == 1) {
                        total = applogs.getString("total");
                        pres = applogs.getString("present");
                        abs = applogs.getString("absent");
                        perc = applogs.getString("percentage");
                    } else {
                        total = "0";
                        pres = "0";
                        abs = "0";
                        perc = "0";
                    }
                } catch (Exception e) {
                        Log.e(TAG, "doInBackground: AttndFetchError::" + e.toString());
                        total = "0";
                        pres = "0";
                        abs = "0";
                        perc = "0";
                    }
                } else {
                        Log.e(TAG, "doInBackground: AttndFetch no values found");

                    }

                return null;
            }


        @Override
        protected void onPostExecute(String file_url) {
            imgvw_loader.clearAnimation();
            // The loader is hidden before the text is set, so it disappears even if formatting the
            // percentage fails.
            imgvw_loader.setVisibility(View.GONE);

            try {
                txtvw_total.setText(total);
                txtvw_pres.setText(pres);
                txtvw_abs.setText(abs);
                // The percentage is rounded to a whole number, so "87.6" shows as "88%"; a value
                // that Float.valueOf cannot parse throws, and the catch shows "0" with no percent
                // sign.
                txtvw_perc.setText(String.format("%.0f", Float.valueOf(perc)) + "%");
            } catch (Exception e) {
                txtvw_perc.setText("0");
            }
        }
    }
}
