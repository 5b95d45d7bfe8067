/*
 * Shows a parent the class timetable of one of their students for a chosen date. When the view is
 * created, it reads the database name and family id from session preferences. It then fetches the
 * family's students in a background task and fills a spinner with their names. Choosing a student
 * copies that student's school, batch and class ids into fields, and each selection or date-dialog
 * dismissal starts a second task that posts those ids with the date and rebuilds the table from
 * the JSON reply. Both tasks share the loader image and read fields written on the UI thread, and
 * the ids stay "404" until a student is selected.
 */
package pk.brivolia.aldermin.Fragments;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.ContentValues;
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

import pk.brivolia.aldermin.Activities.ParAcademicsTabActivity;
import pk.brivolia.aldermin.R;
import pk.brivolia.aldermin.Utilities.ConnectivityCheck;
import pk.brivolia.aldermin.Utilities.JsonHandler;

public class ParTimetableFragment extends Fragment {

    //Variables
    SharedPreferences spref_sess;
    SharedPreferences.Editor edtr_sess;
    JsonHandler jhndlr = new JsonHandler();
    /**
     * _schoolid is overwritten from the host activity in onCreateView, and _dbname and _familyid
     * come from session preferences, each falling back to "404" when the key is missing.
     */
    String _schoolid = "404", _dbname = "404", _familyid;
    String TAG = "TaskFrag";

    /**
     * Date picker state: mm is zero-based, as Calendar and DatePickerDialog use it, so 0 is
     * January and 11 is December.
     */
    int mm = 0, yy = 0, dd = 0;
    /**
     * Parameters for the timetable request, where "404" marks a value not yet chosen; sdate keeps
     * its default until the user sets a date in the picker, even though dd, mm and yy start at
     * today.
     */
    String sdate = "404", slctdstdid = "404", slctdbatchid = "404", slctdclassid = "404", slctdSchoolId = "0";

    //ArrayLists
    ArrayList<ContentValues> arrlst_timetables;
    /**
     * Replaced by getstds and indexed by spinner position in onItemSelected, so its order must
     * match the names handed to the spinner adapter.
     */
    ArrayList<ContentValues> arrlst_stds;

    //Objects
    Activity act;
    ConnectivityCheck connchk;

    //Animation
    Animation anim_rotate;

    //Views
    Button btn_sdate;
    Spinner spnnr_std;
    TableLayout tbllt_contaier;
    TableRow tblrow_head;
    TextView txtvw_error;
    ImageView imgvw_loader;

    //Overrided Methods
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        act = getActivity();
        // The cast requires the host to be ParAcademicsTabActivity; any other host activity throws
        // ClassCastException here.
        _schoolid = ((ParAcademicsTabActivity) act)._schoolid;

        spref_sess = act.getApplicationContext()
                .getSharedPreferences(getResources().getString(R.string.spref_sess), act.MODE_PRIVATE);
        edtr_sess = spref_sess.edit();

        // A failure reading either key is only logged, leaving the "404" defaults to be posted to
        // the server.
        try {
            _dbname = spref_sess.getString(getResources().getString(R.string.TAG_DBNAME), "404");
            _familyid = spref_sess.getString(getResources().getString(R.string.TAG_SI_FAMILY_ID), "404");
        } catch (Exception e) {
            Log.e("SubjFrag", "onCreate: spref error::" + e.toString());
        }

        // Today's date seeds dd, mm and yy so the picker opens on it.
        Calendar c = Calendar.getInstance();
        dd = c.get(Calendar.DAY_OF_MONTH);
        mm = c.get(Calendar.MONTH);
        yy = c.get(Calendar.YEAR);


        anim_rotate = AnimationUtils.loadAnimation(act, R.anim.rotate);

        View v = inflater.inflate(R.layout.fragment_par_timetable, container, false);
        btn_sdate = (Button) v.findViewById(R.id.btn_sdate);
        imgvw_loader = (ImageView) v.findViewById(R.id.imgvw_loader);
        spnnr_std = (Spinner) v.findViewById(R.id.spnnr_std);
        tbllt_contaier = (TableLayout) v.findViewById(R.id.tbllt_container);
        tblrow_head = (TableRow) v.findViewById(R.id.tblrow_head);
        txtvw_error = (TextView) v.findViewById(R.id.txtvw_error);

        btn_sdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DatePickerDialog dpd = new DatePickerDialog(act, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        yy = year;
                        mm = month;
                        dd = dayOfMonth;
                        // The label indexes arr_months with the zero-based month, so month 2 shows
                        // the third name in that array.
                        btn_sdate.setText(dayOfMonth + " " + getResources().getStringArray(R.array.arr_months)[month] + ", " + year);

                        // Builds sdate as year-month-day with two-digit month and day; picking 5
                        // March 2021 gives month 2, so (mm + 1) is 3 and sdate becomes 2021-03-05.
                        if ((mm + 1) < 10) {
                            sdate = yy + "-" + "0" + (mm + 1) + "-";
                        } else {
                            sdate = yy + "-" + (mm + 1) + "-";
                        }

                        if (dd < 10) {
                            sdate = sdate + "0" + dd;
                        } else {
                            sdate = sdate + dd;
                        }
                    }
                }, yy, mm, dd);

                // The fetch runs on dismiss rather than in onDateSet, so it also runs when the
                // dialog is cancelled, and sdate then keeps its previous value.
                dpd.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        new gettimetable().execute();
                    }
                });

                dpd.show();
            }
        });

        spnnr_std.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // When the spinner holds only the "No Student Found" placeholder, the list is
                // empty and get(position) would throw, so all ids revert to "404" instead.
                if (arrlst_stds.size() > 0) {
                    slctdstdid = arrlst_stds.get(position).getAsString(getResources().getString(R.string.TAG_SI_STUDENTS_ID));
                    slctdbatchid = arrlst_stds.get(position).getAsString(getResources().getString(R.string.TAG_SI_STUDENTS_BATCHID));
                    slctdclassid = arrlst_stds.get(position).getAsString(getResources().getString(R.string.TAG_SI_STUDENTS_CLASSID));
                    slctdSchoolId = arrlst_stds.get(position).getAsString(getResources().getString(R.string.TAG_SI_STUDENTS_SCHLID));
                } else {
                    slctdstdid = "404";
                    slctdbatchid = "404";
                    slctdclassid = "404";
                    slctdSchoolId = "404";
                }

                // Every selection refetches the timetable for the current sdate with the newly
                // chosen ids.
                new gettimetable().execute();

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        // Students load first, because the timetable request takes its school, batch and class ids
        // from the spinner this task fills.
        new getstds().execute();

        return v;
    }


    //Classes
    public class gettimetable extends AsyncTask<String, String, String> {

        /**
         * Lets onPostExecute warn the user when no connection was found; in that case no request
         * is made and the fetched list stays empty.
         */
        Boolean bool_net = false;
        /**
         * Rows are gathered off the UI thread and only handed to arrlst_timetables in
         * onPostExecute, so the table is never read while being filled.
         */
        ArrayList<ContentValues> arrlst_fetched = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            imgvw_loader.startAnimation(anim_rotate);
            imgvw_loader.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... strings) {
            arrlst_fetched = new ArrayList<>();

            connchk = new ConnectivityCheck(act);

            if (connchk.isConnected()) {
                bool_net = true;

                // The timetable is looked up by school, batch and class together with the date;
                // the student id itself is not part of the request.
                List<NameValuePair> postinglist = new ArrayList<>();
                postinglist.add(new BasicNameValuePair(act.getResources().getString(R.string.TAG_DBNAME), _dbname));
                postinglist.add(new BasicNameValuePair(act.getResources().getString(R.string.TAG_SI_TIMETABLE_SDATE), sdate));
                postinglist.add(new BasicNameValuePair(act.getResources().getString(R.string.TAG_SI_TIMETABLE_SCHLID), slctdSchoolId));
                postinglist.add(new BasicNameValuePair(act.getResources().getString(R.string.TAG_SI_STUDENTS_BATCHID), slctdbatchid));
                postinglist.add(new BasicNameValuePair(act.getResources().getString(R.string.TAG_SI_STUDENTS_CLASSID), slctdclassid));

                try {
                    Log.e(TAG, "doInBackground: tmtbl postinglist::" + postinglist.toString());
                    // Any failure, including a null reply whose toString throws, lands in the
                    // catch below and keeps only the rows parsed before it.
                    JSONObject json = jhndlr.makeHttpRequest(getResources().getString(R.string.url_slct_timetable_forprnts), "POST", postinglist);

                    Log.e(TAG, "doInBackground: tmtbl json response::" + json.toString());

                    // Only a success value of 1 yields rows; any other value leaves the list
                    // empty, which shows the error text instead of the table.
                    if (json.getInt(getResources().getString(R.string.TAG_SUCCESS)) == 1) {
                        JSONArray jArr_timetables = json.getJSONArray(getResources().getString(R.string.TAG_SI_TIMETABLE));

                        for (int i = 0; i < jArr_timetables.length(); i++) {
                            JSONObject jsonobj = jArr_timetables.getJSONObject(i);

                            // Each timetable entry is copied into its own ContentValues, keyed the
                            // same way onPostExecute reads it back.
                            ContentValues cv = new ContentValues();
                            cv.put(getResources().getString(R.string.TAG_SI_SUBJECTS_NAME), jsonobj.getString(getResources().getString(R.string.TAG_SI_SUBJECTS_NAME)));
                            cv.put(getResources().getString(R.string.TAG_SI_CLASSES_NAME), jsonobj.getString(getResources().getString(R.string.TAG_SI_CLASSES_NAME)));
                            cv.put("start_time", jsonobj.getString("start_time"));
                            cv.put("end_time", jsonobj.getString("end_time"));
                            cv.put("building_name", jsonobj.getString("building_name"));
                            cv.put("room_name", jsonobj.getString("room_name"));

                            arrlst_fetched.add(cv);

                        }
                    }

                    Log.e(TAG, "doInBackground: tmtbl arrlst::" + arrlst_fetched.toString());
                } catch (Exception e) {
                    Log.e(TAG, "doInBackground: timetablefetch error::" + e.toString());
                }
            } else {
                bool_net = false;
            }


            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            // Published on the UI thread so the shared list changes only here.
            arrlst_timetables = arrlst_fetched;
            imgvw_loader.setVisibility(View.GONE);
            imgvw_loader.clearAnimation();

            if (!bool_net) {
                Toast.makeText(act, act.getResources().getString(R.string.err_internet), Toast.LENGTH_LONG).show();
            }

            // An empty result, whether from no network, a failed request or no classes that day,
            // hides the table and shows the error text.
            if (arrlst_timetables.size() > 0) {
                txtvw_error.setVisibility(View.GONE);
                tbllt_contaier.setVisibility(View.VISIBLE);

                // Clearing all rows and re-adding the header keeps the header first and drops rows
                // left from the previous fetch.
                tbllt_contaier.removeAllViews();
                tbllt_contaier.addView(tblrow_head);

                for (int i = 0; i < arrlst_timetables.size(); i++) {
                    ContentValues cv = arrlst_timetables.get(i);

                    // Each entry gets a freshly inflated row: subject, class, time span and
                    // building with room.
                    TableRow r = (TableRow) View.inflate(act, R.layout.row4_tmtbl, null);
                    TextView txtvw_sno, txtvw_type, txtvw_count, txtvw_balance;
                    txtvw_sno = (TextView) r.findViewById(R.id.txtvw_sno);
                    txtvw_type = (TextView) r.findViewById(R.id.txtvw_type);
                    txtvw_count = (TextView) r.findViewById(R.id.txtvw_count);
                    txtvw_balance = (TextView) r.findViewById(R.id.txtvw_balance);

                    // A subject name equal to "0" is displayed as "~" instead of the raw value.
                    if (cv.getAsString(act.getResources().getString(R.string.TAG_SI_SUBJECTS_NAME)).equals("0")) {
                        txtvw_sno.setText("~");
                    } else {
                        txtvw_sno.setText(cv.getAsString(act.getResources().getString(R.string.TAG_SI_SUBJECTS_NAME)));
                    }
                    txtvw_type.setText(cv.getAsString(act.getResources().getString(R.string.TAG_SI_CLASSES_NAME)));

                    // The time cell stacks start time, "to" and end time on three lines, e.g.
                    // 08:00, to, 08:45.
                    txtvw_count.setText(cv.getAsString("start_time") + "\n" +
                            "to\n" +
                            cv.getAsString("end_time"));

                    txtvw_balance.setText(cv.getAsString("building_name") + " - " +
                            cv.getAsString("room_name"));

                    tbllt_contaier.addView(r);
                }

            } else {
                txtvw_error.setVisibility(View.VISIBLE);
                tbllt_contaier.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Loads the family's students once, from onCreateView, and fills the spinner with "first last"
     * names in server order.
     */
    public class getstds extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            imgvw_loader.startAnimation(anim_rotate);
            imgvw_loader.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... strings) {

            // The list is replaced before the request, so a failed request leaves it empty and
            // onPostExecute falls back to the placeholder entry.
            arrlst_stds = new ArrayList<>();

            List<NameValuePair> postinglist = new ArrayList<>();

            postinglist.add(new BasicNameValuePair(act.getResources().getString(R.string.TAG_DBNAME), _dbname));
            postinglist.add(new BasicNameValuePair(act.getResources().getString(R.string.TAG_SI_FAMILY_ID), _familyid));


            try {
                JSONObject json = jhndlr.makeHttpRequest(getResources().getString(R.string.url_slct_std_byfamilyid), "POST", postinglist);
                // Only a success value of 1 adds students; each keeps its ids so a later spinner
                // selection can supply them to the timetable request.
                if (json.getInt(getResources().getString(R.string.TAG_SUCCESS)) == 1) {
                    JSONArray jarr_stds = json.getJSONArray(getResources().getString(R.string.TAG_SI_STUDENTS));

                    for (int i = 0; i < jarr_stds.length(); i++) {
                        JSONObject jobj_std = jarr_stds.getJSONObject(i);

                        String std_id = jobj_std.getString(getResources().getString(R.string.TAG_SI_STUDENTS_ID));
                        String std_fname = jobj_std.getString(getResources().getString(R.string.TAG_SI_STUDENTS_FNAME));
                        String std_lname = jobj_std.getString(getResources().getString(R.string.TAG_SI_STUDENTS_LNAME));
                        String std_rollno = jobj_std.getString(getResources().getString(R.string.TAG_SI_STUDENTS_ROLLNO));
                        String std_schlid = jobj_std.getString(getResources().getString(R.string.TAG_SI_STUDENTS_SCHLID));
                        String std_classid = jobj_std.getString(getResources().getString(R.string.TAG_SI_STUDENTS_CLASSID));
                        String std_batchid = jobj_std.getString(getResources().getString(R.string.TAG_SI_STUDENTS_BATCHID));

                        ContentValues cv = new ContentValues();
                        cv.put(getResources().getString(R.string.TAG_SI_STUDENTS_ID), std_id);
                        cv.put(getResources().getString(R.string.TAG_SI_STUDENTS_FNAME), std_fname);
                        cv.put(getResources().getString(R.string.TAG_SI_STUDENTS_LNAME), std_lname);
                        cv.put(getResources().getString(R.string.TAG_SI_STUDENTS_ROLLNO), std_rollno);
                        cv.put(getResources().getString(R.string.TAG_SI_STUDENTS_SCHLID), std_schlid);
                        cv.put(getResources().getString(R.string.TAG_SI_STUDENTS_CLASSID), std_classid);
                        cv.put(getResources().getString(R.string.TAG_SI_STUDENTS_BATCHID), std_batchid);

                        arrlst_stds.add(cv);
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "doInBackground: StdfetchError::" + e.toString());
            }

            return null;
        }

        @Override
        protected void onPostExecute(String s) {

            imgvw_loader.setVisibility(View.GONE);
            imgvw_loader.clearAnimation();

            try {
                if (arrlst_stds.size() > 0) {

                    if (arrlst_stds.size() > 0) {
                        List<String> arrlstStds = new ArrayList<>();
                        for (int i = 0; i < arrlst_stds.size(); i++) {
                            arrlstStds.add(arrlst_stds.get(i).getAsString(getResources().getString(R.string.TAG_SI_STUDENTS_FNAME)) + " " +
                                    arrlst_stds.get(i).getAsString(getResources().getString(R.string.TAG_SI_STUDENTS_LNAME)));
                        }

                        // Spinner positions map one-to-one onto arrlst_stds indexes, which
                        // onItemSelected depends on when it reads ids by position.
                        spnnr_std.setAdapter(new ArrayAdapter(act, android.R.layout.simple_spinner_item, arrlstStds));

                        // Only the student id is preset here; batch, class and school ids are set
                        // when onItemSelected runs for a position.
                        slctdstdid = arrlst_stds.get(0).getAsString(getResources().getString(R.string.TAG_SI_STUDENTS_ID));
                    } else {
                        List<String> arrlstStds = new ArrayList<>();
                        arrlstStds.add("No Student Found");
                        spnnr_std.setAdapter(new ArrayAdapter(act, android.R.layout.simple_spinner_item, arrlstStds));
                    }

                    txtvw_error.setVisibility(View.GONE);
                } else {
                    // No students: a single placeholder entry plus the error text, and a selection
                    // of it resets the ids to "404" because the list is empty.
                    List<String> arrlstStds = new ArrayList<>();
                    arrlstStds.add("No Student Found");
                    spnnr_std.setAdapter(new ArrayAdapter(act, android.R.layout.simple_spinner_item, arrlstStds));
                    txtvw_error.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                // Any exception while filling the spinner also falls back to the placeholder
                // entry, but the error text visibility is left unchanged.
                List<String> arrlstStds = new ArrayList<>();
                arrlstStds.add("No Student Found");
                spnnr_std.setAdapter(new ArrayAdapter(act, android.R.layout.simple_spinner_item, arrlstStds));
                Log.e(TAG, "onPostExecute: stdfetch error::" + e.toString());
            }

        }
    }

}
