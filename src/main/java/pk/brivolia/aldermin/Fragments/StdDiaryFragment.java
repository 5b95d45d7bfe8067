/*
 * Shows a student's diary entries for one chosen date, split into a school-wide list and an
 * individual list. onCreateView takes the school id from the hosting activity and the database
 * name, family id and student id from session preferences. It then builds the date button, the two
 * recycler views and the toggle buttons, and starts a getDiary fetch for today. getDiary posts the
 * date, student id and database name, and turns the two JSON arrays it gets back into
 * ContentValues lists off the main thread. onPostExecute moves those lists into the fragment's
 * fields and shows each list or its error text. Picking a new date rewrites the shared yy/mm/dd
 * and sdate fields, and dismissing the picker starts another fetch.
 */
package pk.brivolia.aldermin.Fragments;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

import pk.brivolia.aldermin.Activities.StdAcademicsTabActivity;
import pk.brivolia.aldermin.Activities.StdMyStuffTabActivity;
import pk.brivolia.aldermin.Adapters.DiaryIndStdAdapter;
import pk.brivolia.aldermin.Adapters.DiaryStdAdapter;
import pk.brivolia.aldermin.R;
import pk.brivolia.aldermin.Utilities.ConnectivityCheck;
import pk.brivolia.aldermin.Utilities.JsonHandler;

public class StdDiaryFragment extends Fragment {
    Activity act;
    JsonHandler jhndlr=new JsonHandler();
    SharedPreferences spref_sess;
    SharedPreferences.Editor edtr_sess;
    ConnectivityCheck connchk;
    /**
     * The first three default to "0" until onCreateView overwrites them; TAG is only the log tag
     * used by getDiary.
     */
    String _schoolid = "0", _dbname = "0", TAG = "EmpEventFrag";
    Button btn_diary, btn_diaryind, btn_sdate;
    RecyclerView rclrvw_diary, rclrvw_diary_ind;
    ImageView imgvw_loader;
    Animation anim_rotate;
    /**
     * sdate is the yyyy-MM-dd string sent as the diary date; getDiary reads it when its background
     * work runs, not when the task is created.
     */
    String sdate = "0",_familyid = "0", _stdid = "0";
    TextView txtvw_error, txtvw_error_ind;
    /**
     * mm holds a zero-based Calendar month, so it indexes arr_months directly and needs +1 when it
     * is written into sdate.
     */
    int mm = 0, yy = 0, dd = 0;
    /**
     * Only onPostExecute assigns these; they stay null until the first fetch builds its lists.
     */
    ArrayList<ContentValues> arrlst_diary, arrlst_diary_ind;
    LinearLayout lnlt_diary, lnlt_diary_ind;

    public StdDiaryFragment() {
        // Required empty public constructor
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        act = getActivity();

        try {
            // If the host is not StdMyStuffTabActivity, the cast throws and the catch retries as
            // StdAcademicsTabActivity; a host of any other type makes that second cast throw out
            // of onCreateView.
            _schoolid = ((StdMyStuffTabActivity)act)._schoolid;
        }catch (Exception e){
            _schoolid = ((StdAcademicsTabActivity)act)._schoolid;
        }
        // Shared Preference for Login Info
        spref_sess = act.getApplicationContext().getSharedPreferences(getResources().getString(R.string.spref_sess), act.MODE_PRIVATE);
        edtr_sess = spref_sess.edit();

        try {
            // Fetching data from sharedpreferences
            _dbname = spref_sess.getString(getResources().getString(R.string.TAG_DBNAME), "404");
            _familyid = spref_sess.getString(getResources().getString(R.string.TAG_SI_FAMILY_ID), "404");
            _stdid = spref_sess.getString(getResources().getString(R.string.TAG_SI_APPUSERS_SYSID), "404");

        } catch (Exception e) {
            Log.e("SubjFrag", "onCreate: spref error::"+e.toString());


        }

        final View vw = inflater.inflate(R.layout.fragment_std_diary, container, false);
        final Calendar date = Calendar.getInstance();

        // Starts on the device's current date, so the first fetch and the button label both refer
        // to today.
        dd = date.get(Calendar.DAY_OF_MONTH);
        mm = date.get(Calendar.MONTH);
        yy = date.get(Calendar.YEAR);

        // Animation for imgvw_loader
        anim_rotate = AnimationUtils.loadAnimation(act, R.anim.rotate);

        btn_sdate = (Button)vw.findViewById(R.id.btn_sdate);
        btn_diary = (Button)vw.findViewById(R.id.btn_schldiary);
        btn_diaryind = (Button)vw.findViewById(R.id.btn_individualdiary);

        // Loader
        imgvw_loader = (ImageView) vw.findViewById(R.id.imgvw_loader);

        lnlt_diary = (LinearLayout)vw.findViewById(R.id.lnlt_diary);
        lnlt_diary_ind = (LinearLayout)vw.findViewById(R.id.lnlt_diary_ind);

        // Listing error notifications
        txtvw_error = (TextView)vw.findViewById(R.id.txtvw_error);
        txtvw_error_ind = (TextView)vw.findViewById(R.id.txtvw_error_ind);

        //recycler view
        rclrvw_diary = (RecyclerView) vw.findViewById(R.id.rclrvw_diary);
        rclrvw_diary_ind = (RecyclerView) vw.findViewById(R.id.rclrvw_diary_ind);

        //grid layout manager for recycler view
        GridLayoutManager layoutManager = new GridLayoutManager(act, 1);

        rclrvw_diary.setLayoutManager(layoutManager);
        rclrvw_diary.addItemDecoration(new GridSpacingItemDecoration(1, dpToPx(0), true));
        rclrvw_diary.setItemAnimator(new DefaultItemAnimator());

        GridLayoutManager layoutManager1 = new GridLayoutManager(act, 1);

        rclrvw_diary_ind.setLayoutManager(layoutManager1);
        rclrvw_diary_ind.addItemDecoration(new GridSpacingItemDecoration(1, dpToPx(0), true));
        rclrvw_diary_ind.setItemAnimator(new DefaultItemAnimator());

        // Example: with dd=5 and mm=2 the label reads "5 " followed by arr_months[2] and the year,
        // and sdate below becomes year + "-03-05".
        btn_sdate.setText(dd+" "+getResources().getStringArray(R.array.arr_months)[mm]+", "+yy);

        // String.format pads the month and day to two digits, so day 5 becomes "05" and the result
        // always has the form yyyy-MM-dd.
        sdate = yy + "-" + String.format("%02d", mm+1) + "-" + String.format("%02d", dd);

        btn_sdate.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // The dialog opens on the current yy/mm/dd, so after the first pick it reopens on
                // the last chosen date instead of on today.
                DatePickerDialog dp_fulldate =new DatePickerDialog(act,new DatePickerDialog.OnDateSetListener() {

                    // Writes the chosen date back into the fields that getDiary and the next
                    // dialog both read; monthOfYr is zero-based, like Calendar.MONTH.
                    public void onDateSet(DatePicker datePicker, int year,int monthOfYr, int dayOfMonth) {

                        yy = year;
                        mm = monthOfYr;
                        dd = dayOfMonth;
                        btn_sdate.setText(dd + " "+getResources().getStringArray(R.array.arr_months)[monthOfYr] + ", " + yy);

                        sdate = yy + "-" + String.format("%02d", mm+1) + "-" + String.format("%02d", dd);

                    }
                },yy, mm, dd);

                // Dismiss fires after a date is set and also after a cancel, so cancelling still
                // refetches, using the unchanged date.
                dp_fulldate.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        new getDiary().execute();
                    }
                });
                dp_fulldate.show();
            }
        });

        // The two buttons only swap which container is visible and which button looks pressed;
        // every fetch fills both lists whichever tab is showing.
        btn_diary.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                btn_diary.setBackgroundResource(R.drawable.slctr_btn_green_dark_sharp);
                btn_diaryind.setBackgroundResource(R.drawable.slctr_btn_green_sharp);

                lnlt_diary.setVisibility(View.VISIBLE);
                lnlt_diary_ind.setVisibility(View.GONE);

            }
        });

        btn_diaryind.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                btn_diary.setBackgroundResource(R.drawable.slctr_btn_green_sharp);
                btn_diaryind.setBackgroundResource(R.drawable.slctr_btn_green_dark_sharp);

                lnlt_diary.setVisibility(View.GONE);
                lnlt_diary_ind.setVisibility(View.VISIBLE);

            }
        });

        // Initial fetch for today's sdate; both containers keep their layout-defined visibility
        // until the user taps a toggle.
        new getDiary().execute();

        return vw;
    }

    /**
     * Converting dp to pixel
     */
    private int dpToPx(int dp) {
        Resources r = getResources();
        // applyDimension scales dp by the screen density and Math.round turns the result into
        // whole pixels; the callers here pass 0, which yields 0 pixels.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics()));
    }

    /**
     * Fetches the school and individual diary entries for the selected date
     */
    public class getDiary extends AsyncTask<String, String, String> {
        /**
         * Set to true only when the server reports success 1 and both arrays have been parsed
         * without an exception.
         */
        Boolean bool_diary = false;
        /**
         * Kept apart from the fragment fields so that a failed or partial fetch does not overwrite
         * what is stored until onPostExecute decides.
         */
        ArrayList<ContentValues> arrlst_diary_fetched, arrlst_diary_ind_fetched;

        @Override
        protected void onPreExecute() {
            imgvw_loader.startAnimation(AnimationUtils.loadAnimation(act, R.anim.rotate));
            imgvw_loader.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... file_url) {

            // Three parameters: the selected date, the student id and the database name, all read
            // from fragment fields at the moment this runs.
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair(act.getResources().getString(R.string.TAG_SI_SCHOOLDIARY_DATE), sdate));
            params.add(new BasicNameValuePair(act.getResources().getString(R.string.TAG_SI_STUDENTS_ID), _stdid));
            params.add(new BasicNameValuePair(act.getResources().getString(R.string.TAG_DBNAME), _dbname));

            try {
                Log.e(TAG, "doInBackground: diary posting list::" + params.toString());
                JSONObject jObj = new JsonHandler().makeHttpRequest(act.getResources().getString(R.string.url_slct_diary_bystdid), "POST", params);
                Log.e(TAG, "doInBackground: diary json response::"+jObj.toString());

                // jObj.getInt throws when the success key is absent, and a null jObj throws on the
                // log line above; either way the catch below handles it.
                int success = jObj.getInt(getResources().getString(R.string.TAG_SUCCESS));

                if (success == 1) {

                    // Getting arrays of school and individual diary entries
                    JSONArray jarr_diary = jObj.getJSONArray(getResources().getString(R.string.TAG_SI_SCHOOLDIARY));
                    JSONArray jarr_diary_ind = jObj.getJSONArray(getResources().getString(R.string.TAG_SI_SCHOOLDIARYIND));

                    // Initilizing Array Lists of diary entries
                    arrlst_diary_fetched = new ArrayList<ContentValues>();
                    arrlst_diary_ind_fetched = new ArrayList<ContentValues>();


                    // Each school entry is copied key by key into a ContentValues; getString
                    // throws if any listed key is missing, which stops the loop and skips
                    // bool_diary = true.
                    for (int i = 0; i < jarr_diary.length(); i++) {
                        JSONObject jobj = jarr_diary.getJSONObject(i);
                        ContentValues cvvals = new ContentValues();

                        //Add datas in content values
                        cvvals.put(getResources().getString(R.string.TAG_SI_SCHOOLDIARY_ID), jobj.getString(getResources().getString(R.string.TAG_SI_SCHOOLDIARY_ID)));
                        cvvals.put(getResources().getString(R.string.TAG_SI_SCHOOLDIARY_BATCHID), jobj.getString(getResources().getString(R.string.TAG_SI_SCHOOLDIARY_BATCHID)));
                        cvvals.put(getResources().getString(R.string.TAG_SI_SCHOOLDIARY_CLASSID), jobj.getString(getResources().getString(R.string.TAG_SI_SCHOOLDIARY_CLASSID)));
                        cvvals.put(getResources().getString(R.string.TAG_SI_SCHOOLDIARY_SUBJECID), jobj.getString(getResources().getString(R.string.TAG_SI_SCHOOLDIARY_SUBJECID)));
                        cvvals.put(getResources().getString(R.string.TAG_SI_SCHOOLDIARY_TIMETABLEID), jobj.getString(getResources().getString(R.string.TAG_SI_SCHOOLDIARY_TIMETABLEID)));
                        cvvals.put(getResources().getString(R.string.TAG_SI_SCHOOLDIARY_DATE), jobj.getString(getResources().getString(R.string.TAG_SI_SCHOOLDIARY_DATE)));
                        cvvals.put(getResources().getString(R.string.TAG_SI_SCHOOLDIARY_TITLE), jobj.getString(getResources().getString(R.string.TAG_SI_SCHOOLDIARY_TITLE)));
                        cvvals.put(getResources().getString(R.string.TAG_SI_SCHOOLDIARY_DESC), jobj.getString(getResources().getString(R.string.TAG_SI_SCHOOLDIARY_DESC)));
                        cvvals.put(getResources().getString(R.string.TAG_SI_SCHOOLDIARY_CREATEDBYUSERID), jobj.getString(getResources().getString(R.string.TAG_SI_SCHOOLDIARY_CREATEDBYUSERID)));
                        cvvals.put(getResources().getString(R.string.TAG_SI_SCHOOLDIARY_SCHLID), jobj.getString(getResources().getString(R.string.TAG_SI_SCHOOLDIARY_SCHLID)));
                        cvvals.put(getResources().getString(R.string.TAG_SI_SUBJECTS_NAME), jobj.getString(getResources().getString(R.string.TAG_SI_SUBJECTS_NAME)));

                        arrlst_diary_fetched.add(cvvals);

                    }

                    // Individual entries are copied the same way, with the student's first name,
                    // last name and official id added to the diary fields.
                    for (int i = 0; i < jarr_diary_ind.length(); i++) {
                        JSONObject jobj = jarr_diary_ind.getJSONObject(i);
                        ContentValues cvvals = new ContentValues();

                        //Add datas in content values
                        cvvals.put(getResources().getString(R.string.TAG_SI_SCHOOLDIARYIND_INDDIARYCONTID), jobj.getString(getResources().getString(R.string.TAG_SI_SCHOOLDIARYIND_INDDIARYCONTID)));
                        cvvals.put(getResources().getString(R.string.TAG_SI_SCHOOLDIARYIND_STDID), jobj.getString(getResources().getString(R.string.TAG_SI_SCHOOLDIARYIND_STDID)));
                        cvvals.put(getResources().getString(R.string.TAG_SI_SCHOOLDIARYIND_BATCHID), jobj.getString(getResources().getString(R.string.TAG_SI_SCHOOLDIARYIND_BATCHID)));
                        cvvals.put(getResources().getString(R.string.TAG_SI_SCHOOLDIARYIND_CLASSID), jobj.getString(getResources().getString(R.string.TAG_SI_SCHOOLDIARYIND_CLASSID)));
                        cvvals.put(getResources().getString(R.string.TAG_SI_SCHOOLDIARYIND_TIMETABLEID), jobj.getString(getResources().getString(R.string.TAG_SI_SCHOOLDIARYIND_TIMETABLEID)));
                        cvvals.put(getResources().getString(R.string.TAG_SI_SCHOOLDIARYIND_DATE), jobj.getString(getResources().getString(R.string.TAG_SI_SCHOOLDIARYIND_DATE)));
                        cvvals.put(getResources().getString(R.string.TAG_SI_SCHOOLDIARYIND_TITLE), jobj.getString(getResources().getString(R.string.TAG_SI_SCHOOLDIARYIND_TITLE)));
                        cvvals.put(getResources().getString(R.string.TAG_SI_SCHOOLDIARYIND_DESC), jobj.getString(getResources().getString(R.string.TAG_SI_SCHOOLDIARYIND_DESC)));
                        cvvals.put(getResources().getString(R.string.TAG_SI_SCHOOLDIARYIND_CREATEDBYUSERID), jobj.getString(getResources().getString(R.string.TAG_SI_SCHOOLDIARYIND_CREATEDBYUSERID)));
                        cvvals.put(getResources().getString(R.string.TAG_SI_SCHOOLDIARYIND_SCHLID), jobj.getString(getResources().getString(R.string.TAG_SI_SCHOOLDIARYIND_SCHLID)));
                        cvvals.put(getResources().getString(R.string.TAG_SI_STUDENTS_FNAME), jobj.getString(getResources().getString(R.string.TAG_SI_STUDENTS_FNAME)));
                        cvvals.put(getResources().getString(R.string.TAG_SI_STUDENTS_LNAME), jobj.getString(getResources().getString(R.string.TAG_SI_STUDENTS_LNAME)));
                        cvvals.put(getResources().getString(R.string.TAG_SI_STUDENTS_OFFICIALID), jobj.getString(getResources().getString(R.string.TAG_SI_STUDENTS_OFFICIALID)));

                        arrlst_diary_ind_fetched.add(cvvals);

                    }


                    bool_diary = true;

                } else {

                    bool_diary = false;

                }

            } catch (Exception e) {
                // Any network, parsing or missing-key failure ends up here; bool_diary keeps its
                // last value, false, so onPostExecute shows both error texts.
                Log.e(TAG, "doInBackground: diary fetch error::"+e.toString());
            }
            // The result string is unused; results reach the UI only through the task's own
            // fields.
            return null;
        }

        @Override
        protected void onPostExecute(String file_url) {
            // When the lists were never created, because of a non-success response or an early
            // failure, the fields keep the previous fetch's data; lists created but left partial
            // after a parse error are still copied in.
            if (arrlst_diary_fetched != null) {
                arrlst_diary = arrlst_diary_fetched;
                arrlst_diary_ind = arrlst_diary_ind_fetched;
            }
            imgvw_loader.setVisibility(View.GONE);
            imgvw_loader.clearAnimation();

            // bool_diary true implies both lists were built in full, so the size checks below
            // cannot meet a null list from this run.
            if (bool_diary) {
                Log.e(TAG, "onPostExecute: booldiary :: true");

                // Each successful fetch attaches a new adapter, replacing the one from the
                // previous date instead of updating it.
                if (arrlst_diary.size() > 0) {

                    // Creating an adapter for the recycler View
                    DiaryStdAdapter adapter = new DiaryStdAdapter(act, arrlst_diary);

                    // Setting the adapter to recycler view
                    rclrvw_diary.setAdapter(adapter);

                    rclrvw_diary.setVisibility(View.VISIBLE);
                    txtvw_error.setVisibility(View.GONE);

                } else {
                    rclrvw_diary.setVisibility(View.GONE);
                    txtvw_error.setVisibility(View.VISIBLE);

                }

                // The individual list is decided on its own, so one list can be shown while the
                // other shows its empty-state text.
                if (arrlst_diary_ind.size() > 0) {

                    // Creating an adapter for the recycler View
                    DiaryIndStdAdapter adapter = new DiaryIndStdAdapter(act, arrlst_diary_ind);

                    // Setting the adapter to recycler view
                    rclrvw_diary_ind.setAdapter(adapter);

                    rclrvw_diary_ind.setVisibility(View.VISIBLE);
                    txtvw_error_ind.setVisibility(View.GONE);

                } else {
                    rclrvw_diary_ind.setVisibility(View.GONE);
                    txtvw_error_ind.setVisibility(View.VISIBLE);

                }

            } else {
                // Failure hides both lists and shows both error texts, whatever data the fields
                // still hold.
                Log.e(TAG, "onPostExecute: booldiary :: false");
                rclrvw_diary.setVisibility(View.GONE);
                txtvw_error.setVisibility(View.VISIBLE);

                rclrvw_diary_ind.setVisibility(View.GONE);
                txtvw_error_ind.setVisibility(View.VISIBLE);
            }

        }

    }


    /**
     * Class to set spacing for gridview
     */
    public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

        private int spanCount;
        private int spacing;
        private boolean includeEdge;

        public GridSpacingItemDecoration(int spanCount, int spacing, boolean includeEdge) {
            this.spanCount = spanCount;
            this.spacing = spacing;
            this.includeEdge = includeEdge;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // A 0-based adapter position; position % spanCount gives the column, so with spanCount
            // 1 every item is in column 0.
            int position = parent.getChildAdapterPosition(view); // item position
            int column = position % spanCount; // item column

            if (includeEdge) {
                // With the edge included, outer edges get the full spacing and inner gaps are
                // split between neighbours. Example: spanCount 2 and spacing 10 give column 0 left
                // 10 and right 5, and column 1 left 5 and right 10. Integer division truncates any
                // remainder.
                outRect.left = spacing - column * spacing / spanCount; // spacing - column * ((1f / spanCount) * spacing)
                outRect.right = (column + 1) * spacing / spanCount; // (column + 1) * ((1f / spanCount) * spacing)

                // Only the first row gets a top inset; every item gets a bottom inset, so the gap
                // between rows equals spacing.
                if (position < spanCount) { // top edge
                    outRect.top = spacing;
                }
                outRect.bottom = spacing; // item bottom
            } else {
                // Without the edge the outer sides get 0. Example: spanCount 2 and spacing 10 give
                // column 0 left 0 and right 5, and column 1 left 5 and right 0.
                outRect.left = column * spacing / spanCount; // column * ((1f / spanCount) * spacing)
                outRect.right = spacing - (column + 1) * spacing / spanCount; // spacing - (column + 1) * ((1f /    spanCount) * spacing)
                // Every row except the first gets a top inset, which puts spacing between rows but
                // none above the first or below the last.
                if (position >= spanCount) {
                    outRect.top = spacing; // item top
                }
            }
        }
    }
}
