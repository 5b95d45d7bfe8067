/*
 * Shows an employee's timetable for a chosen date as rows in a TableLayout. onCreateView sets the
 * picker's starting date to today, and reads the school id from the host activity and the database
 * name and user id from the session preferences. Picking a date in the dialog sets the button
 * label, builds a zero-padded yyyy-MM-dd string in sdate and starts gettimetable. gettimetable
 * posts the database name, date and employee id, parses each slot into ContentValues, then
 * rebuilds the table with the header row followed by one row per slot, or shows the error text
 * when there are none.
 */
package pk.brivolia.aldermin.Fragments;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.ContentValues;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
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

import pk.brivolia.aldermin.Activities.EmpAcademicsTabActivity;
import pk.brivolia.aldermin.R;
import pk.brivolia.aldermin.Utilities.ConnectivityCheck;
import pk.brivolia.aldermin.Utilities.JsonHandler;

public class EmpTimetableFragment extends Fragment {
    TextView txtvw_error;
    Button btn_sdate;
    Activity act;
    String _schoolid = "404";
    String _dbname;
    String _id;
    String TAG="TimeTbleFrag";
    /**
     * Empty until a date is picked; afterwards it holds the zero-padded date string that is posted
     * to the server.
     */
    String sdate="";

    SharedPreferences spref_sess;
    SharedPreferences.Editor edtr_sess;

    Animation anim_rotate;
    JsonHandler jhndlr=new JsonHandler();
    ImageView imgvw_loader;
    ConnectivityCheck connchk=new ConnectivityCheck(getContext());

    TableLayout tbllt_container;
    TableRow tblrow_head;

    ArrayList<ContentValues> arrlst_timetables;

    /**
     * yy, mm and dd hold the date the picker opens on, with mm zero-based as in Calendar.MONTH.
     * They are updated on each pick, so the dialog reopens on the last chosen date.
     */
    int yy;
    int mm;
    int dd;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Calendar c = Calendar.getInstance();
        dd = c.get(Calendar.DATE);
        mm = c.get(Calendar.MONTH);
        yy = c.get(Calendar.YEAR);

        act=getActivity();
        // The host must be an EmpAcademicsTabActivity, or this cast throws.
        _schoolid = ((EmpAcademicsTabActivity)act)._schoolid;
        //Acquire SharedPreferences and SharedPreferences editor objects
        spref_sess = act.getApplicationContext().getSharedPreferences(getResources().getString(R.string.spref_sess), act.MODE_PRIVATE);
        edtr_sess = spref_sess.edit();
        try {
            _dbname = spref_sess.getString(getResources().getString(R.string.TAG_DBNAME),"404");
            // The stored user id is sent as the employee id of the timetable request, falling back
            // to "404" when the key is absent.
            _id=spref_sess.getString(getResources().getString(R.string.TAG_SI_APPUSERS_SYSID),"404");
        } catch (Exception e) {
            Log.e("SubjFrag", "onCreate: spref error::" + e.toString());
        }
        //Animation
        anim_rotate= AnimationUtils.loadAnimation(act,R.anim.rotate);
        //inflating layout
        View rltvlt=inflater.inflate(R.layout.fragment_emp_timetable, container, false);
        btn_sdate=(Button)rltvlt.findViewById(R.id.btn_sdate);
        imgvw_loader=(ImageView)rltvlt.findViewById(R.id.imgvw_loader);
        txtvw_error=(TextView)rltvlt.findViewById(R.id.txtvw_error);

        tbllt_container=(TableLayout)rltvlt.findViewById(R.id.tbllt_container);
        tblrow_head=(TableRow)rltvlt.findViewById(R.id.tblrow_head);

        btn_sdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener below runs only when the user confirms a date, so cancelling the
                // dialog starts no fetch.
                DatePickerDialog dpd=new DatePickerDialog(act, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                        // The array is indexed by the zero-based month, so it needs at least
                        // twelve entries.
                        String[] arr_months=getResources().getStringArray(R.array.arr_months);
                        btn_sdate.setText(day+" "+arr_months[month]+", "+year);
                        sdate=year+"-"+(month+1)+"-"+day;
                        yy= year;
                        mm= month;
                        dd= day;

                        // The month is zero-based, so 1 is added and the result padded to two
                        // digits; for example, month index 8 becomes "-09-".
                        if ((mm+1)<10){
                            sdate=year+"-0"+(month+1)+"-";
                        }else{
                            sdate=year+"-"+(month+1)+"-";
                        }
                        // The day is padded the same way, so day 7 becomes "07" and the full
                        // string is the year followed by "-09-07".
                        if (dd<10){
                            sdate=sdate+"0"+dd;
                        }else{
                            sdate=sdate+dd;
                        }
                        if (sdate.equals("")){
                            Snackbar.make(v,"*Please Select Date.",Snackbar.LENGTH_SHORT).show();
                        }else{
                            // Each confirmed date starts a new task instance, since an AsyncTask
                            // runs only once.
                            new gettimetable().execute();
                        }
                    }
                }, yy, mm, dd);
                dpd.show();
            }
        });

        return rltvlt;
    }//onCreateView

    /**
     * Fetches the timetable for sdate in the background and hands the rows and the connection
     * result to onPostExecute through arrlst_fetched and bool_net.
     */
    public class gettimetable extends AsyncTask<String,String,String> {
        Boolean bool_net=false;
        ArrayList<ContentValues> arrlst_fetched=new ArrayList<>();
        @Override
        protected void onPreExecute() {
            imgvw_loader.startAnimation(anim_rotate);
            imgvw_loader.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... params) {
            arrlst_fetched=new ArrayList<>();
            //namepair list to post to the server
            List<NameValuePair> post_params;
            // The checker is rebuilt from the activity on each fetch; with no connection the
            // request is skipped and the toast is shown later.
            connchk=new ConnectivityCheck(act);
            if (connchk.isConnected()) {
                bool_net=true;
                //Post params list
                post_params = new ArrayList<NameValuePair>();
                post_params.add(new BasicNameValuePair(act.getResources().getString(R.string.TAG_DBNAME), _dbname));
                post_params.add(new BasicNameValuePair(act.getResources().getString(R.string.TAG_SI_TIMETABLE_SDATE), sdate));
                post_params.add(new BasicNameValuePair(act.getResources().getString(R.string.TAG_SI_TIMETABLE_SLOTS_EMPID), _id));
                try{
                    Log.e(TAG, "doInBackground: tmtbl postinglist::" + post_params.toString());
                    // A fresh handler is made for each request instead of reusing the field's
                    // initial one.
                    jhndlr=new JsonHandler();
                    JSONObject resp = jhndlr.makeHttpRequest(getResources().getString(R.string.url_slct_timetable_foremps), "POST", post_params);
                    Log.e(TAG, "doInBackground: tmtbl json response::" + resp.toString());
                    JSONArray json_jarr;
                    // Only a success value of 1 fills the list; otherwise it stays empty and the
                    // error text is shown.
                    if (resp.getInt(getResources().getString(R.string.TAG_SUCCESS)) == 1) {
                        json_jarr = resp.getJSONArray(getResources().getString(R.string.TAG_SI_TIMETABLE));
                        for (int i = 0; i < json_jarr.length(); i++) {
                            JSONObject json_obj = json_jarr.getJSONObject(i);

                            String subjnme=json_obj.getString(getResources().getString(R.string.TAG_SI_SUBJECTS_NAME));
                            String clsnme=json_obj.getString(getResources().getString(R.string.TAG_SI_CLASSES_NAME));
                            // These four keys are literal strings rather than resources. The same
                            // literals are used to store and to read back the values in
                            // onPostExecute, so all three places must change together.
                            String stime=json_obj.getString("start_time");
                            String etime=json_obj.getString("end_time");
                            String bldname=json_obj.getString("building_name");
                            String roomname=json_obj.getString("room_name");

                            ContentValues cv=new ContentValues();

                            cv.put(getResources().getString(R.string.TAG_SI_SUBJECTS_NAME),subjnme);
                            cv.put(getResources().getString(R.string.TAG_SI_CLASSES_NAME),clsnme);
                            cv.put("start_time",stime);
                            cv.put("end_time",etime);
                            cv.put("building_name",bldname);
                            cv.put("room_name",roomname);

                            arrlst_fetched.add(cv);
                        }
                    }

                    Log.e(TAG, "doInBackground: tmtbl arrlst::" + arrlst_fetched.toString());
                }catch (Exception e){
                    Log.e(TAG, "doInBackground: timetablefetch error::" + e.toString());
                }

            }else{
                bool_net=false;
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            // The shared list is replaced on the UI thread before the table is rebuilt.
            arrlst_timetables=arrlst_fetched;
            imgvw_loader.setVisibility(View.GONE);
            imgvw_loader.clearAnimation();

            if (!bool_net){
                // nointernet message Toast
                Toast.makeText(act,act.getResources().getString(R.string.err_internet),Toast.LENGTH_LONG).show();
            }

            if (arrlst_timetables.size()>0){
                txtvw_error.setVisibility(View.GONE);
                tbllt_container.setVisibility(View.VISIBLE);
                // Clearing the table drops the rows of the previous date; the header row is added
                // back first so it sits above the new rows.
                tbllt_container.removeAllViews();
                //add table row heading
                tbllt_container.addView(tblrow_head);
                for (int i = 0; i <arrlst_timetables.size() ; i++) {
                    ContentValues cv_tmp=arrlst_timetables.get(i);
                    // Each slot gets its own freshly inflated row, inflated with no parent and
                    // then added to the table.
                    TableRow rw = (TableRow) View.inflate(act, R.layout.row4_tmtbl, null);

                    // These four columns hold the subject, the class, the time range and the
                    // building-room location.
                    TextView txtvw_sno = (TextView) rw.findViewById(R.id.txtvw_sno);
                    TextView txtvw_type = (TextView) rw.findViewById(R.id.txtvw_type);
                    TextView txtvw_count = (TextView) rw.findViewById(R.id.txtvw_count);
                    TextView txtvw_balance = (TextView) rw.findViewById(R.id.txtvw_balance);

                    txtvw_sno.setText(cv_tmp.getAsString(act.getResources().getString(R.string.TAG_SI_SUBJECTS_NAME)));
                    txtvw_type.setText(cv_tmp.getAsString(act.getResources().getString(R.string.TAG_SI_CLASSES_NAME)));
                    // The start and end times go on separate lines with "to" between them.
                    txtvw_count.setText(cv_tmp.getAsString("start_time")+"\nto\n"+cv_tmp.getAsString("end_time"));
                    txtvw_balance.setText(cv_tmp.getAsString("building_name")+" - "+cv_tmp.getAsString("room_name"));
                    tbllt_container.addView(rw);
                }

            }else{
                //display no data text message
                txtvw_error.setVisibility(View.VISIBLE);
                tbllt_container.setVisibility(View.GONE);
            }

        }
    }

}
