/*
 * Shows a student's school timetable inside a host tab activity as an expandable list, with one
 * group per weekday and that day's class slots as its children. onCreateView reads the school id
 * from the host activity and the database name from session preferences, then starts
 * gettimetable_forspinner, which posts to the timetable-list endpoint and fills the spinner with
 * one label per timetable. Each spinner selection stores the chosen timetable id in slctdtmtblid
 * and starts gettimetable, which fetches that timetable's slots, collects the distinct weekdays
 * and hands the grouped rows to CstmExpandListAdapter. Both tasks share the rotating loader image
 * and write their results into fragment fields, which their onPostExecute then reads on the UI
 * thread.
 */
package pk.brivolia.aldermin.Fragments;

import android.app.Activity;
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

import pk.brivolia.aldermin.Activities.StdAcademicsTabActivity;
import pk.brivolia.aldermin.Activities.StdMyStuffTabActivity;
import pk.brivolia.aldermin.Adapters.CstmExpandListAdapter;
import pk.brivolia.aldermin.R;
import pk.brivolia.aldermin.Utilities.ConnectivityCheck;
import pk.brivolia.aldermin.Utilities.JsonHandler;

public class StdTimetableFragment extends Fragment {
    ConnectivityCheck connchk;
    Activity act;
    ExpandableListView expndbllst_tmtbl;
    SharedPreferences spref_sess;
    SharedPreferences.Editor edtr_sess;
    /**
     * The "404" defaults stay in place whenever the host activity or the session preferences
     * supply no value, and they are then posted to the server unchanged.
     */
    String _schoolid = "404", _dbname = "404", TAG = "TaskFrag",sdate="404",_familyid;
    ImageView imgvw_loader;
    Animation anim_rotate;
    ArrayList<NameValuePair> arrlst_nmpair_weekdays;
    Spinner spnnr_tmtbl;
    /**
     * Holds the timetable id that gettimetable sends. It is written both by the spinner listener
     * and by gettimetable_forspinner.onPostExecute, and gettimetable reads it when the task runs
     * rather than when the task is created.
     */
    String slctdtmtblid = "";


    /**
     * Each ContentValues row is keyed by the same resource-string tags that name the JSON fields
     * it was copied from. arrlst_timetable_forspnnr keeps the same order as the spinner entries,
     * so a spinner position doubles as an index into it.
     */
    ArrayList<ContentValues> arrlst_stds,arrlst_timetables,arrlst_timetable_forspnnr;

    JsonHandler jhndlr = new JsonHandler();
    CstmExpandListAdapter adap_expndblst;
    /**
     * lastExpandedPosition starts at group 0 and is updated by the group-expand listener. dd, mm
     * and yy take today's date in onCreateView, where mm is Calendar's zero-based month.
     */
    int lastExpandedPosition = 0,mm = 0, yy = 0, dd = 0;
    TextView txtvw_error;

    Button btn_sdate;
    /**
     * Fragments need a public no-argument constructor so the framework can recreate them. All
     * setup therefore happens in onCreateView.
     */
    public StdTimetableFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        act = getActivity();


        // Takes the school id from whichever tab activity hosts this fragment. If the host is not
        // a StdMyStuffTabActivity, the cast throws and the catch tries StdAcademicsTabActivity
        // instead. Any other host makes that second cast throw out of onCreateView.
        try {
            _schoolid = ((StdMyStuffTabActivity) act)._schoolid;
        } catch (Exception e) {

            _schoolid = ((StdAcademicsTabActivity) act)._schoolid;
        }


        // Session values are read from application-scoped preferences, so every screen that uses
        // the same preference file name sees the same database name and family id.
        spref_sess = act.getApplicationContext().getSharedPreferences(getResources().getString(R.string.spref_sess), Context.MODE_PRIVATE);
        edtr_sess = spref_sess.edit();

        try {

            _dbname = spref_sess.getString(getResources().getString(R.string.TAG_DBNAME), "404");
            _familyid = spref_sess.getString(getResources().getString(R.string.TAG_SI_FAMILY_ID), "404");
        } catch (Exception e) {
            Log.e("SubjFrag", "onCreate: spref error::" + e.toString());

        }


        Calendar today = Calendar.getInstance();

        dd = today.get(Calendar.DAY_OF_MONTH);
        mm = today.get(Calendar.MONTH);
        yy = today.get(Calendar.YEAR);
        anim_rotate = AnimationUtils.loadAnimation(act,R.anim.rotate);

        View vw = inflater.inflate(R.layout.fragment_std_timetable, container, false);
        imgvw_loader = (ImageView) vw.findViewById(R.id.imgvw_loader);
        spnnr_tmtbl = (Spinner) vw.findViewById(R.id.spnnr_tmtbl);
        txtvw_error =(TextView) vw.findViewById(R.id.txtvw_error);
        expndbllst_tmtbl = (ExpandableListView) vw.findViewById(R.id.expndbllst_tmtbl);
        // Spinner selections, including the first one reported after an adapter is set, start a
        // fresh gettimetable task for the chosen entry.
        spnnr_tmtbl.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // When no timetables were loaded, the spinner holds only the "No Timetable Found"
                // placeholder. Selecting it sets the id to "404" and still runs gettimetable with
                // that id.
                if(arrlst_timetable_forspnnr.size() >0) {
                    slctdtmtblid = arrlst_timetable_forspnnr.get(position).getAsString(getResources().getString(R.string.TAG_SI_TIMETABLE_ID));
                }else{
                    slctdtmtblid = "404";
                }
                gettimetable tmtbl = new gettimetable();
                tmtbl.execute();

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // The timetable list must load before any slots can be fetched, because the spinner, and
        // so the selected timetable id, is built from this task's result.
        gettimetable_forspinner tmtbl = new gettimetable_forspinner();
        tmtbl.execute();
        return vw;
    }


    /**
     * Loads the school's timetables for the spinner. The network work runs in doInBackground, and
     * the spinner adapter is built in onPostExecute on the UI thread.
     */
    public class gettimetable_forspinner extends AsyncTask<String, String, String> {
        /**
         * Stays false when the device reports no connection; onPostExecute then shows the internet
         * error toast.
         */
        Boolean bool_net = false;

        /**
         * Starts the shared loader animation, which onPostExecute in this task or in gettimetable
         * later hides.
         */
        @Override
        protected void onPreExecute() {
            imgvw_loader.startAnimation(anim_rotate);
            imgvw_loader.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... params) {
            // A fresh list replaces the previous one before the connectivity check runs. Offline,
            // or after a failed request, the list is empty and the spinner falls back to the
            // placeholder.
            arrlst_timetable_forspnnr = new ArrayList<>();

            connchk = new ConnectivityCheck(act);
            boolean isConnected = connchk.isConnected();
            if (isConnected) {
                bool_net = true;

                List<NameValuePair> posting = new ArrayList<>();
                // The request carries two form fields: the database name from preferences and the
                // school id from the host activity.
                posting.add(new BasicNameValuePair(act.getResources().getString(R.string.TAG_DBNAME), _dbname));

                posting.add(new BasicNameValuePair(act.getResources().getString(R.string.TAG_SI_TIMETABLE_SCHLID), _schoolid));

                try {
                    Log.e(TAG, "doInBackground: tmtbl postinglist::" + posting.toString());
                    JSONObject jsn_obj_tmtbl = jhndlr.makeHttpRequest(getResources().getString(R.string.url_slct_timetable), "POST", posting);
                    Log.e(TAG, "doInBackground: tmtbl json response::" + jsn_obj_tmtbl.toString());
                    // Rows are parsed only when the response's success field equals 1. Any other
                    // value leaves the list empty, but no error toast is shown because bool_net is
                    // already true.
                    if (jsn_obj_tmtbl.getInt(getResources().getString(R.string.TAG_SUCCESS)) == 1) {
                        JSONArray jsn_arr_tmtbl = jsn_obj_tmtbl.getJSONArray(getResources().getString(R.string.TAG_SI_TIMETABLE));
                        // Each timetable entry must carry all six fields. A missing field throws a
                        // JSONException into the catch below, which keeps the entries parsed so
                        // far. For example, if entry 3 of 5 fails, the spinner shows the first
                        // two.
                        for (int i = 0; i < jsn_arr_tmtbl.length(); i++) {
                            JSONObject jsn_obj_one_tmtbl = jsn_arr_tmtbl.getJSONObject(i);

                            ContentValues cv_one_std = new ContentValues();
                            cv_one_std.put(getResources().getString(R.string.TAG_SI_TIMETABLE_ID), jsn_obj_one_tmtbl.getString(getResources().getString(R.string.TAG_SI_TIMETABLE_ID)));
                            cv_one_std.put(getResources().getString(R.string.TAG_SI_TIMETABLE_LABEL), jsn_obj_one_tmtbl.getString(getResources().getString(R.string.TAG_SI_TIMETABLE_LABEL)));
                            cv_one_std.put(getResources().getString(R.string.TAG_SI_TIMETABLE_SDATE), jsn_obj_one_tmtbl.getString(getResources().getString(R.string.TAG_SI_TIMETABLE_SDATE)));
                            cv_one_std.put(getResources().getString(R.string.TAG_SI_TIMETABLE_EDATE), jsn_obj_one_tmtbl.getString(getResources().getString(R.string.TAG_SI_TIMETABLE_EDATE)));
                            cv_one_std.put(getResources().getString(R.string.TAG_SI_TIMETABLE_SCHLID), jsn_obj_one_tmtbl.getString(getResources().getString(R.string.TAG_SI_TIMETABLE_SCHLID)));
                            cv_one_std.put(getResources().getString(R.string.TAG_SI_TIMETABLE_ACTIVE), jsn_obj_one_tmtbl.getString(getResources().getString(R.string.TAG_SI_TIMETABLE_ACTIVE)));

                            arrlst_timetable_forspnnr.add(cv_one_std);

                        }
                    }
                    Log.e(TAG, "doInBackground: tmtbl arrlst::" + arrlst_timetable_forspnnr.toString());

                } catch (Exception e) {
                    Log.e(TAG, "doInBackground: timetablefetch error::" + e.toString());

                }
            } else {
                bool_net = false;
            }
            // The result travels through the arrlst_timetable_forspnnr field, not through the
            // return value.
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            imgvw_loader.setVisibility(View.GONE);
            imgvw_loader.clearAnimation();
            // The offline toast is shown first, and the code below still runs, so the spinner also
            // gets its placeholder.
            if (!bool_net) {
                Toast.makeText(act,
                        act.getResources().getString(R.string.err_internet),
                        Toast.LENGTH_LONG).show();
            }
            try {
                if (arrlst_timetable_forspnnr.size() >0)
                {
                    // Each spinner entry is built as label + " (" + start date + " - " + end date
                    // + ")". A timetable labelled "Term 1" running from "01-01" to "30-06"
                    // therefore appears as "Term 1 (01-01 - 30-06)".
                    List<String> Tmtbllst = new ArrayList<>();
                    for (int i = 0; i < arrlst_timetable_forspnnr.size(); i++) {
                        Tmtbllst.add(arrlst_timetable_forspnnr.get(i).getAsString(getResources().getString(R.string.TAG_SI_TIMETABLE_LABEL)) + " (" +
                                arrlst_timetable_forspnnr.get(i).getAsString(getResources().getString(R.string.TAG_SI_TIMETABLE_SDATE)) + " - " +
                                arrlst_timetable_forspnnr.get(i).getAsString(getResources().getString(R.string.TAG_SI_TIMETABLE_EDATE)) + ")");
                    }
                    // Setting a new adapter leads the spinner to report its first entry as
                    // selected, and that report starts gettimetable through the listener set in
                    // onCreateView.
                    spnnr_tmtbl.setAdapter(new ArrayAdapter(act, android.R.layout.simple_spinner_item, Tmtbllst));
                    // Pre-selects the first timetable's id so it matches the spinner's default
                    // position 0.
                    slctdtmtblid = arrlst_timetable_forspnnr.get(0).getAsString(getResources().getString(R.string.TAG_SI_TIMETABLE_ID));
                }else{
                    // With no timetables, one placeholder entry keeps the spinner from being
                    // empty. The listener then maps it to the "404" id.
                    List<String> Tmtbllst = new ArrayList<>();
                    Tmtbllst.add("No Timetable Found");
                    spnnr_tmtbl.setAdapter(new ArrayAdapter(act, android.R.layout.simple_spinner_item, Tmtbllst));
                }
                // Runs only when building the adapter succeeded. On an exception the catch shows
                // the placeholder and the error text view keeps its current visibility.
                txtvw_error.setVisibility(View.GONE);
            }catch (Exception e){
                List<String> Tmtbllst = new ArrayList<>();
                Tmtbllst.add("No Timetable Found");
                spnnr_tmtbl.setAdapter(new ArrayAdapter(act, android.R.layout.simple_spinner_item, Tmtbllst));
                Log.e(TAG, "onPostExecute: Tmtbl fetch error::"+e.toString() );
            }
        }
    }


    /**
     * Fetches the slots of the timetable in slctdtmtblid and shows them grouped by weekday. A new
     * instance is created for each spinner selection, because an AsyncTask runs only once.
     */
    public class gettimetable extends AsyncTask<String, String, String> {
        /**
         * Becomes true only after the whole response has been parsed without an exception.
         * onPostExecute rebuilds the list only in that case, so a failed fetch leaves the list
         * showing the previously loaded timetable.
         */
        Boolean bool_tmtble = false;

        @Override
        protected void onPreExecute() {
            imgvw_loader.startAnimation(anim_rotate);
            imgvw_loader.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... params) {
            // Both result lists are replaced before the request. A failed fetch therefore also
            // clears the rows and weekdays that the earlier adapter was built from.
            arrlst_timetables = new ArrayList<>();
            arrlst_nmpair_weekdays = new ArrayList<>();
            try {
                List<NameValuePair> posting = new ArrayList<>();
                posting.add(new BasicNameValuePair(getResources().getString(R.string.TAG_DBNAME), _dbname));
                posting.add(new BasicNameValuePair(getResources().getString(R.string.TAG_SI_TIMETABLE_ID),slctdtmtblid));

                Log.e(TAG, "doInBackground: posting list::" + posting.toString());
                // Unlike the spinner task, this request is sent as GET and runs without a
                // connectivity check. Offline, makeHttpRequest either fails or returns something
                // the success check rejects, and the catch turns either case into bool_tmtble
                // false.
                JSONObject jsn_obj_tbl = jhndlr.makeHttpRequest(getResources().getString(R.string.url_slct_tmtbl_forstd_bytmtblid), "GET", posting);
                Log.e(TAG, "doInBackground: tmtbl json response::" + jsn_obj_tbl.toString());
                if (jsn_obj_tbl.getInt(getResources().getString(R.string.TAG_SUCCESS)) == 1) {


                    // Each slot row must contain every key copied below. One missing key aborts
                    // the whole parse, because the catch marks the entire fetch as failed.
                    JSONArray jsn_arr_std_classes = jsn_obj_tbl.getJSONArray(getResources().getString(R.string.TAG_SI_TIMETABLE_SLOTS));
                    for (int i = 0; i < jsn_arr_std_classes.length(); i++) {
                        JSONObject jsn_obj_one_row = jsn_arr_std_classes.getJSONObject(i);

                        ContentValues cv_one_row = new ContentValues();
                        cv_one_row.put(getResources().getString(R.string.TAG_SI_TIMETABLE_SLOTS_ID), jsn_obj_one_row.getString(getResources().getString(R.string.TAG_SI_TIMETABLE_SLOTS_ID)));
                        cv_one_row.put(getResources().getString(R.string.TAG_SI_TIMETABLE_SLOTS_CLSTMNGSETID), jsn_obj_one_row.getString(getResources().getString(R.string.TAG_SI_TIMETABLE_SLOTS_CLSTMNGSETID)));
                        cv_one_row.put(getResources().getString(R.string.TAG_SI_TIMETABLE_SLOTS_CLSTMNGID), jsn_obj_one_row.getString(getResources().getString(R.string.TAG_SI_TIMETABLE_SLOTS_CLSTMNGID)));
                        cv_one_row.put(getResources().getString(R.string.TAG_SI_TIMETABLE_SLOTS_WEEKDAYID), jsn_obj_one_row.getString(getResources().getString(R.string.TAG_SI_TIMETABLE_SLOTS_WEEKDAYID)));
                        cv_one_row.put(getResources().getString(R.string.TAG_SI_TIMETABLE_SLOTS_TMTBLID), jsn_obj_one_row.getString(getResources().getString(R.string.TAG_SI_TIMETABLE_SLOTS_TMTBLID)));
                        cv_one_row.put(getResources().getString(R.string.TAG_SI_TIMETABLE_SLOTS_SUBJID), jsn_obj_one_row.getString(getResources().getString(R.string.TAG_SI_TIMETABLE_SLOTS_SUBJID)));
                        cv_one_row.put(getResources().getString(R.string.TAG_SI_TIMETABLE_SLOTS_TOPICID), jsn_obj_one_row.getString(getResources().getString(R.string.TAG_SI_TIMETABLE_SLOTS_TOPICID)));
                        cv_one_row.put(getResources().getString(R.string.TAG_SI_TIMETABLE_SLOTS_DEPID), jsn_obj_one_row.getString(getResources().getString(R.string.TAG_SI_TIMETABLE_SLOTS_DEPID)));
                        cv_one_row.put(getResources().getString(R.string.TAG_SI_TIMETABLE_SLOTS_EMPID), jsn_obj_one_row.getString(getResources().getString(R.string.TAG_SI_TIMETABLE_SLOTS_EMPID)));
                        cv_one_row.put(getResources().getString(R.string.TAG_SI_TIMETABLE_SLOTS_DEPID2), jsn_obj_one_row.getString(getResources().getString(R.string.TAG_SI_TIMETABLE_SLOTS_DEPID2)));
                        cv_one_row.put(getResources().getString(R.string.TAG_SI_TIMETABLE_SLOTS_EMPID2), jsn_obj_one_row.getString(getResources().getString(R.string.TAG_SI_TIMETABLE_SLOTS_EMPID2)));
                        cv_one_row.put(getResources().getString(R.string.TAG_SI_TIMETABLE_SLOTS_BUILDINGID), jsn_obj_one_row.getString(getResources().getString(R.string.TAG_SI_TIMETABLE_SLOTS_BUILDINGID)));
                        cv_one_row.put(getResources().getString(R.string.TAG_SI_TIMETABLE_SLOTS_ROOMID), jsn_obj_one_row.getString(getResources().getString(R.string.TAG_SI_TIMETABLE_SLOTS_ROOMID)));
                        cv_one_row.put(getResources().getString(R.string.TAG_SI_TIMETABLE_SLOTS_BATCHID), jsn_obj_one_row.getString(getResources().getString(R.string.TAG_SI_TIMETABLE_SLOTS_BATCHID)));
                        cv_one_row.put(getResources().getString(R.string.TAG_SI_TIMETABLE_SLOTS_CLASSID), jsn_obj_one_row.getString(getResources().getString(R.string.TAG_SI_TIMETABLE_SLOTS_CLASSID)));
                        cv_one_row.put(getResources().getString(R.string.TAG_SI_TIMETABLE_SLOTS_SCHLID), jsn_obj_one_row.getString(getResources().getString(R.string.TAG_SI_TIMETABLE_SLOTS_SCHLID)));

                        cv_one_row.put(getResources().getString(R.string.TAG_SI_CLSTMNGSET_NAME), jsn_obj_one_row.getString(getResources().getString(R.string.TAG_SI_CLSTMNGSET_NAME)));
                        cv_one_row.put(getResources().getString(R.string.TAG_SI_CLASS_TIMINGS_NAME), jsn_obj_one_row.getString(getResources().getString(R.string.TAG_SI_CLASS_TIMINGS_NAME)));
                        cv_one_row.put(getResources().getString(R.string.TAG_SI_CLASS_TIMINGS_STIME), jsn_obj_one_row.getString(getResources().getString(R.string.TAG_SI_CLASS_TIMINGS_STIME)));
                        cv_one_row.put(getResources().getString(R.string.TAG_SI_CLASS_TIMINGS_ETIME), jsn_obj_one_row.getString(getResources().getString(R.string.TAG_SI_CLASS_TIMINGS_ETIME)));
                        cv_one_row.put(getResources().getString(R.string.TAG_SI_WEEKDAYS_NAME), jsn_obj_one_row.getString(getResources().getString(R.string.TAG_SI_WEEKDAYS_NAME)));
                        cv_one_row.put(getResources().getString(R.string.TAG_SI_WEEKDAYS_SHORTNAME), jsn_obj_one_row.getString(getResources().getString(R.string.TAG_SI_WEEKDAYS_SHORTNAME)));
                        cv_one_row.put(getResources().getString(R.string.TAG_SI_SUBJECTS_NAME), jsn_obj_one_row.getString(getResources().getString(R.string.TAG_SI_SUBJECTS_NAME)));
                        cv_one_row.put(getResources().getString(R.string.TAG_SI_SUBJECTS_CODE), jsn_obj_one_row.getString(getResources().getString(R.string.TAG_SI_SUBJECTS_CODE)));
                        cv_one_row.put(getResources().getString(R.string.TAG_SI_SUBJECTS_TYPE), jsn_obj_one_row.getString(getResources().getString(R.string.TAG_SI_SUBJECTS_TYPE)));
                        cv_one_row.put(getResources().getString(R.string.TAG_SI_EMPS_FNAME), jsn_obj_one_row.getString(getResources().getString(R.string.TAG_SI_EMPS_FNAME)));
                        cv_one_row.put(getResources().getString(R.string.TAG_SI_EMPS_LNAME), jsn_obj_one_row.getString(getResources().getString(R.string.TAG_SI_EMPS_LNAME)));
                        // The second teacher's names are read with literal keys, not resource
                        // tags, so these keys must match the server's field names exactly.
                        cv_one_row.put("emp2_first_name", jsn_obj_one_row.getString("emp2_first_name"));
                        cv_one_row.put("emp2_last_name", jsn_obj_one_row.getString("emp2_last_name"));
                        cv_one_row.put(getResources().getString(R.string.TAG_SI_BUILDINGS_NAME), jsn_obj_one_row.getString(getResources().getString(R.string.TAG_SI_BUILDINGS_NAME)));
                        cv_one_row.put(getResources().getString(R.string.TAG_SI_BUILDING_ROOMS_NAME), jsn_obj_one_row.getString(getResources().getString(R.string.TAG_SI_BUILDING_ROOMS_NAME)));
                        cv_one_row.put(getResources().getString(R.string.TAG_SI_BUILDING_ROOMS_FLOOR), jsn_obj_one_row.getString(getResources().getString(R.string.TAG_SI_BUILDING_ROOMS_FLOOR)));

                        arrlst_timetables.add(cv_one_row);

                        // The weekday id and name are read again from the JSON so that they can be
                        // collected separately from the full row.
                        String weekdayid = jsn_obj_one_row.getString(getResources().getString(R.string.TAG_SI_TIMETABLE_SLOTS_WEEKDAYID));
                        String weekdayname = jsn_obj_one_row.getString(getResources().getString(R.string.TAG_SI_WEEKDAYS_NAME));

                        // collect each weekday only once
                        if(arrlst_nmpair_weekdays.size() != 0){
                            // Weekdays are kept in order of first appearance, and ids are compared
                            // without regard to case. For example, rows with weekday ids 2, 2, 5,
                            // 2 produce the list [(2, name), (5, name)], which later becomes the
                            // group order of the list.
                            Boolean found = false;
                            for(int y =0;y<arrlst_nmpair_weekdays.size();y++){
                                String wdayid1 = arrlst_nmpair_weekdays.get(y).getName();
                                String wdayname1 = arrlst_nmpair_weekdays.get(y).getValue();

                                if(wdayid1.equalsIgnoreCase(weekdayid)){
                                    found = true;break;
                                }
                            }
                            if(!found){
                                arrlst_nmpair_weekdays.add(new BasicNameValuePair(weekdayid,weekdayname));
                            }
                        }else{
                            arrlst_nmpair_weekdays.add(new BasicNameValuePair(weekdayid,weekdayname));
                        }

                    }// for loop end
                    // The pair name holds the weekday id and the pair value holds the weekday
                    // name, which is the order onPostExecute relies on when it reads them back.
                    Log.e(TAG, "doInBackground: weekdays nmpair::" + arrlst_nmpair_weekdays.toString());


                    Log.e(TAG, "doInBackground: arrlst_tmtbls::" + arrlst_timetables.toString());
                    // Set only after the loop finishes, so the success flag is never true for a
                    // partly parsed response.
                    bool_tmtble = true;
                } else {
                    bool_tmtble = false;

                }
            } catch (Exception e) {
                // Both a JSONException and a failed or null response end up here and leave the
                // displayed list unchanged.
                Log.e(TAG, "doInBackground: timetable fetch error::" + e.toString());
                bool_tmtble = false;
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            imgvw_loader.clearAnimation();
            imgvw_loader.setVisibility(View.GONE);
            // When the fetch fails, the list keeps its previous adapter and no message is shown.
            // Only the loader is hidden.
            if (bool_tmtble) {
// populate expandable listview here


                HashMap<String, List<ContentValues>> tmtbldtllst = new HashMap<>();
                // header_hari holds the group titles in the order of arrlst_nmpair_weekdays, and
                // tmtbldtllst maps each title to its slot rows. The adapter receives both.
                List<String> header_hari = new ArrayList<>();
                for (int i = 0; i < arrlst_nmpair_weekdays.size(); i++) {
                    NameValuePair one_wdy = arrlst_nmpair_weekdays.get(i);
                    String wdayid = one_wdy.getName();
                    String wdayname = one_wdy.getValue();
                    List<ContentValues> timetablelst = new ArrayList<>();

                    // Scans every slot for each weekday, which takes weekdays × slots steps. The
                    // rows keep their server order within each day.
                    for (int j = 0; j < arrlst_timetables.size(); j++) {

                        ContentValues one_tmtble = arrlst_timetables.get(j);
                        if (one_tmtble.getAsString(act.getResources().getString(R.string.TAG_SI_TIMETABLE_SLOTS_WEEKDAYID)).equalsIgnoreCase(wdayid)) {
                            timetablelst.add(one_tmtble);
                        }

                    }
                    // Children are keyed by weekday name, while the grouping above matches on
                    // weekday id.
                    tmtbldtllst.put(wdayname, timetablelst);
                    header_hari.add(wdayname);

                }

                // A new adapter is built on every successful fetch, so switching timetables
                // replaces the whole list.
                adap_expndblst = new CstmExpandListAdapter(act, header_hari, tmtbldtllst);
                expndbllst_tmtbl.setAdapter(adap_expndblst);
                // Passing null removes the divider lines between the list rows.
                expndbllst_tmtbl.setDivider(null);

                // Keeps at most one group open at a time. For example, if group 0 is open and
                // group 2 is expanded, group 0 collapses and lastExpandedPosition becomes 2.
                expndbllst_tmtbl.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
                    @Override
                    public void onGroupExpand(int groupPosition) {
                        if (lastExpandedPosition != -1
                                && groupPosition != lastExpandedPosition) {
                            expndbllst_tmtbl.collapseGroup(lastExpandedPosition);
                        }
                        lastExpandedPosition = groupPosition;
                    }
                });
                expndbllst_tmtbl.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
                    @Override
                    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {

                        // A child tap collapses the groups by looping over the adapter's item
                        // count and calling collapseGroup for each index.
                        for (int i = 0; i < expndbllst_tmtbl.getAdapter().getCount(); i++) {
                            expndbllst_tmtbl.collapseGroup(i);

                        }
                        // Returning false leaves the click unconsumed, so the list's default
                        // child-click handling still runs.
                        return false;
                    }
                });

            }
        }
    }
    ;
}
