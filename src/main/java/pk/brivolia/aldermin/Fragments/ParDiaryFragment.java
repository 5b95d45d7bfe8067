/*
 * Shows a parent the class diary and the individual diary entries for one of their children on a
 * chosen date. onCreate reads the database name and family id from session preferences.
 * onCreateView wires the views, seeds today's date and starts getstds, which fetches the family's
 * students and fills the spinner. Each spinner selection, and each closing of the date dialog,
 * starts getDiary, which posts the selected student id, date and database name and fills two
 * RecyclerViews from the reply. The shared fields slctdstdid and sdate carry the current choice
 * from the listeners to the tasks.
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
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

import pk.brivolia.aldermin.Activities.ParAcademicsTabActivity;
import pk.brivolia.aldermin.Adapters.DiaryIndParAdapter;
import pk.brivolia.aldermin.Adapters.DiaryParAdapter;
import pk.brivolia.aldermin.R;
import pk.brivolia.aldermin.Utilities.ConnectivityCheck;
import pk.brivolia.aldermin.Utilities.JsonHandler;

/**
 * A simple {@link android.support.v4.app.Fragment} subclass.
 */
public class ParDiaryFragment extends Fragment {
    /**
     * Host activity, cached in onCreate and used as the Context for adapters, the date dialog and
     * resource lookups inside the background tasks.
     */
    Activity act;
    /**
     * Request helper reused by getstds; getDiary creates its own JsonHandler on each run.
     */
    JsonHandler jhndlr = new JsonHandler();
    SharedPreferences spref_sess;
    ConnectivityCheck connchk;
    SharedPreferences.Editor edtr_sess;
    /**
     * _schoolid is copied from the host activity, and _dbname is read from preferences and sent
     * with every request; both fall back to "404" when no value is supplied.
     */
    String _schoolid = "404",_dbname="404",TAG="EmpEventFrag";
    /**
     * sdate holds the chosen day as year, zero-padded month and zero-padded day joined by dashes,
     * and is rebuilt on every date change. slctdstdid is the student id posted by getDiary and
     * stays null until getstds or a spinner selection sets it.
     */
    String sdate = "0",slctdstdid;
    RecyclerView rclrvw_diary, rclrvw_diary_ind;
    /**
     * arrlst_stds is filled by getstds in the same order as the spinner labels, so spinner
     * position i maps to entry i. The two diary lists are replaced only by a getDiary run whose
     * parsing started.
     */
    ArrayList<ContentValues> arrlst_diary, arrlst_diary_ind,arrlst_stds;
    LinearLayout lnlt_diary, lnlt_diary_ind;
    Button btn_diary, btn_diaryind, btn_sdate;
    TextView txtvw_error, txtvw_error_ind;
    Animation anim_rotate;
    ImageView imgvw_loader;
    String _familyid = "404";
    /**
     * Calendar-style date parts; mm is zero-based, which is why one is added before formatting and
     * why it can index arr_months directly.
     */
    int mm = 0, yy = 0, dd = 0;
    Spinner spnnr_std;

    public ParDiaryFragment() {
        // Required empty public constructor
    }

    /**
     * Runs before onCreateView, so _dbname and _familyid are ready when getstds posts them. The
     * cast requires the host to be ParAcademicsTabActivity; any other host throws
     * ClassCastException here.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        act = getActivity();
        _schoolid = ((ParAcademicsTabActivity) act)._schoolid;
        // Fetch Shared Preferences data
        spref_sess = act.getApplicationContext().getSharedPreferences(getResources().getString(R.string.spref_sess), act.MODE_PRIVATE);
        edtr_sess = spref_sess.edit();
        // A failure while reading preferences is only logged and leaves the "404" defaults in
        // place.
        try {
            _dbname = spref_sess.getString(getResources().getString(R.string.TAG_DBNAME), "404");
            _familyid = spref_sess.getString(getResources().getString(R.string.TAG_SI_FAMILY_ID), "404");
            // Writes every preference entry to the log through spref_to_arrlst.
            Log.e(TAG, "onCreate: spref::" + spref_to_arrlst(spref_sess));
        } catch (Exception e) {
            Log.e("SubjFrag", "onCreate: spref error::" + e.toString());
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_par_diary, container, false);
        // Today's date seeds both the button label and sdate, so the first getDiary run queries
        // the current day.
        final Calendar c = Calendar.getInstance();
        dd = c.get(Calendar.DAY_OF_MONTH);
        mm = c.get(Calendar.MONTH);
        yy = c.get(Calendar.YEAR);
        //Initialize Animation on Activity Loading
        anim_rotate = AnimationUtils.loadAnimation(act, R.anim.rotate);
        //Initialize Buttons for Date
        btn_sdate = (Button) v.findViewById(R.id.btn_sdate);
        btn_diary = (Button) v.findViewById(R.id.btn_schldiary);
        btn_diaryind = (Button) v.findViewById(R.id.btn_individualdiary);

        imgvw_loader = (ImageView) v.findViewById(R.id.imgvw_loader);
        spnnr_std = (Spinner) v.findViewById(R.id.spnnr_std);
        txtvw_error = (TextView) v.findViewById(R.id.txtvw_error);
        txtvw_error_ind = (TextView) v.findViewById(R.id.txtvw_error_ind);
        lnlt_diary = (LinearLayout) v.findViewById(R.id.lnlt_diary);
        lnlt_diary_ind = (LinearLayout) v.findViewById(R.id.lnlt_diary_ind);
        rclrvw_diary = (RecyclerView) v.findViewById(R.id.rclrvw_diary);
        rclrvw_diary_ind = (RecyclerView) v.findViewById(R.id.rclrvw_diary_ind);
        // A one-column grid makes each list behave as a vertical list; the decoration is given
        // zero pixels of spacing, so it adds no offsets.
        GridLayoutManager glm = new GridLayoutManager(act, 1);
        rclrvw_diary.setLayoutManager(glm);
        rclrvw_diary.addItemDecoration(new GridSpacingItemDecoration(1, dpToPx(0), true));
        rclrvw_diary.setItemAnimator(new DefaultItemAnimator());

        GridLayoutManager glm_i = new GridLayoutManager(act, 1);
        rclrvw_diary_ind.setLayoutManager(glm_i);
        rclrvw_diary_ind.addItemDecoration(new GridSpacingItemDecoration(1, dpToPx(0), true));
        rclrvw_diary_ind.setItemAnimator(new DefaultItemAnimator());

        // Runs on each selection the spinner reports, including the initial one after getstds
        // installs an adapter, so picking a student reloads that student's diary at once.
        spnnr_std.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // When arrlst_stds has no entry at position i, as with the "No Student Found"
                // placeholder over an empty list, get throws and the id falls back to "0", which
                // getDiary then posts.
                try {
                    slctdstdid = arrlst_stds.get(i).getAsString(getResources().getString(R.string.TAG_SI_STUDENTS_ID));
                } catch (Exception e) {
                    slctdstdid = "0";
                }
                new getDiary().execute();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        // For day 5 and month index 2 the label reads "5", the third name in arr_months and the
        // year, while sdate for the same choice ends in "-03-05".
        btn_sdate.setText(dd + " " + getResources().getStringArray(R.array.arr_months)[mm] + ", " + yy);
        sdate = yy + "-" + String.format("%02d", (mm + 1)) + "-" + String.format("%02d", (dd));
        btn_sdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog opens on the last chosen date; onDateSet only updates the fields and
                // the label and leaves fetching to the dismiss listener.
                DatePickerDialog tpd = new DatePickerDialog(act, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int i, int i1, int i2) {
                        yy = i;
                        mm = i1;
                        dd = i2;
                        btn_sdate.setText(i2 + " " + getResources().getStringArray(R.array.arr_months)[i1] + ", " + i);
                        sdate = yy + "-" + String.format("%02d", (mm + 1)) + "-" + String.format("%02d", (dd));
                    }
                }, yy, mm, dd);
                // when dialog box is closed, below method will be called.
                tpd.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    public void onDismiss(DialogInterface dialog) {
                        new getDiary().execute();
                    }
                });
                tpd.show();
            }
        });
        // Started after the spinner listener is registered, so the selection reported once the
        // adapter is set reaches that listener.
        new getstds().execute();
        // The two buttons act as tabs: the pressed one gets the dark background and its panel is
        // shown while the other panel is removed from layout. Each getDiary run fills both panels
        // whichever is visible.
        btn_diary.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                btn_diary.setBackgroundResource(R.drawable.slctr_btn_green_dark_sharp);
                btn_diaryind.setBackgroundResource(R.drawable.slctr_btn_green_sharp);
                lnlt_diary.setVisibility(View.VISIBLE);
                lnlt_diary_ind.setVisibility(View.GONE);
            }
        });
        btn_diaryind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                btn_diary.setBackgroundResource(R.drawable.slctr_btn_green_sharp);
                btn_diaryind.setBackgroundResource(R.drawable.slctr_btn_green_dark_sharp);
                lnlt_diary.setVisibility(View.GONE);
                lnlt_diary_ind.setVisibility(View.VISIBLE);
            }
        });
        return v;
    }


    /**
     * Copies every preference entry into a name/value list, converting each value with toString
     * and logging each pair and the final count; here it only feeds the log line in onCreate.
     */
    public ArrayList<NameValuePair> spref_to_arrlst(SharedPreferences spref) {
        ArrayList<NameValuePair> arrlst_spref = new ArrayList<NameValuePair>();
        Map<String, ?> allEntries = spref.getAll();
        for (Map.Entry<String, ?> entry : allEntries.entrySet()) {
            Log.d("map values", entry.getKey() + ": " + entry.getValue().toString());
            arrlst_spref.add(new BasicNameValuePair(entry.getKey(), entry.getValue().toString()));
        }
        Log.e("SyncOnExit", "spref_to_arrlst: item count::" + arrlst_spref.size());
        return arrlst_spref;
    }

    /**
     * Converts dp to pixels using the display density and rounds the result; at density 2.0, 8 dp
     * gives 16 px, and 0 dp gives 0 at any density.
     */
    private int dpToPx(int dp) {
        Resources r = getResources();
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics()));
    }

    /**
     * Item decoration that spaces grid cells so every gap between columns equals spacing;
     * includeEdge decides whether the outer edges also get spacing or get none.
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
            int position = parent.getChildAdapterPosition(view); // item position
            int column = position % spanCount; // item column

            if (includeEdge) {
                // Example with spanCount 3 and spacing 12: column 0 gets left 12 and right 4,
                // column 1 gets 8 and 8, column 2 gets 4 and 12, so both outer edges are 12 and
                // each inner gap is 4 plus 8. Integer division drops remainders.
                outRect.left = spacing - column * spacing / spanCount; // spacing - column * ((1f / spanCount) * spacing)
                outRect.right = (column + 1) * spacing / spanCount; // (column + 1) * ((1f / spanCount) * spacing)

                // Only the first row gets top spacing, while every row gets bottom spacing, so
                // rows end up one spacing apart with spacing above and below the grid.
                if (position < spanCount) { // top edge
                    outRect.top = spacing;
                }
                outRect.bottom = spacing; // item bottom
            } else {
                // Same example without edges: column 0 gets left 0 and right 8, column 1 gets 4
                // and 4, column 2 gets 8 and 0, so outer edges are zero and each inner gap is
                // still 12.
                outRect.left = column * spacing / spanCount; // column * ((1f / spanCount) * spacing)
                outRect.right = spacing - (column + 1) * spacing / spanCount; // spacing - (column + 1) * ((1f /    spanCount) * spacing)
                // Every row except the first gets top spacing, so spacing appears only between
                // rows.
                if (position >= spanCount) {
                    outRect.top = spacing; // item top
                }
            }
        }
    }

    /**
     * Fetches and shows both diaries for slctdstdid on sdate. bool_diary records whether the reply
     * was parsed in full; the fetched lists belong to this run and are copied to the fragment
     * fields only on the UI thread in onPostExecute.
     */
    public class getDiary extends AsyncTask<String, String, String> {
        Boolean bool_diary = false;
        ArrayList<ContentValues> arrlst_diary_fetched, arrlst_diary_ind_fetched;

        @Override
        protected void onPreExecute() {
            // Loads a fresh rotate animation on each run instead of reusing anim_rotate.
            imgvw_loader.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.rotate));
            imgvw_loader.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... p) {
            // The request carries only the student id, the date string and the database name; the
            // reply is expected to hold both diary arrays for that pair.
            List<NameValuePair> postlist = new ArrayList<NameValuePair>();
            postlist.add(new BasicNameValuePair(act.getResources().getString(R.string.TAG_SI_STUDENTS_ID), slctdstdid));
            postlist.add(new BasicNameValuePair(act.getResources().getString(R.string.TAG_SI_SCHOOLDIARY_DATE), sdate));
            postlist.add(new BasicNameValuePair(act.getResources().getString(R.string.TAG_DBNAME), _dbname));
            try {

                Log.e(TAG, "doInBackground: par diary fetch posting list::" + postlist.toString());
                JSONObject json = new JsonHandler().makeHttpRequest(getResources().getString(R.string.url_slct_diary_bystdid), "POST", postlist);
                Log.e(TAG, "doInBackground: par diary fetch json response::" + json.toString());
                // Parsing starts only when the success field equals 1; any other value leaves the
                // fetched lists null and bool_diary false.
                if (json.getInt(getResources().getString(R.string.TAG_SUCCESS)) == 1) {
                    JSONArray obj_jsn_diarys = json.getJSONArray(getResources().getString(R.string.TAG_SI_SCHOOLDIARY));
                    JSONArray obj_jsn_diary_ind = json.getJSONArray(getResources().getString(R.string.TAG_SI_SCHOOLDIARYIND));
                    // The lists are created before the loops, so a JSONException from a missing
                    // key in any entry jumps to the catch with the lists partly filled and
                    // non-null.
                    arrlst_diary_fetched = new ArrayList<ContentValues>();
                    arrlst_diary_ind_fetched = new ArrayList<ContentValues>();
                    // Each class diary entry is copied field by field under the same keys as in
                    // the JSON, together with the subject name.
                    for (int i = 0; i < obj_jsn_diarys.length(); i++) {
                        JSONObject obj_jsn_diary = obj_jsn_diarys.getJSONObject(i);
                        ContentValues cv_diary = new ContentValues();
                        cv_diary.put(getResources().getString(R.string.TAG_SI_SCHOOLDIARY_ID), obj_jsn_diary.getString(getResources().getString(R.string.TAG_SI_SCHOOLDIARY_ID)));
                        cv_diary.put(getResources().getString(R.string.TAG_SI_SCHOOLDIARY_BATCHID), obj_jsn_diary.getString(getResources().getString(R.string.TAG_SI_SCHOOLDIARY_BATCHID)));
                        cv_diary.put(getResources().getString(R.string.TAG_SI_SCHOOLDIARY_CLASSID), obj_jsn_diary.getString(getResources().getString(R.string.TAG_SI_SCHOOLDIARY_CLASSID)));
                        cv_diary.put(getResources().getString(R.string.TAG_SI_SCHOOLDIARY_SUBJECID), obj_jsn_diary.getString(getResources().getString(R.string.TAG_SI_SCHOOLDIARY_SUBJECID)));
                        cv_diary.put(getResources().getString(R.string.TAG_SI_SCHOOLDIARY_TIMETABLEID), obj_jsn_diary.getString(getResources().getString(R.string.TAG_SI_SCHOOLDIARY_TIMETABLEID)));
                        cv_diary.put(getResources().getString(R.string.TAG_SI_SCHOOLDIARY_DATE), obj_jsn_diary.getString(getResources().getString(R.string.TAG_SI_SCHOOLDIARY_DATE)));
                        cv_diary.put(getResources().getString(R.string.TAG_SI_SCHOOLDIARY_TITLE), obj_jsn_diary.getString(getResources().getString(R.string.TAG_SI_SCHOOLDIARY_TITLE)));
                        cv_diary.put(getResources().getString(R.string.TAG_SI_SCHOOLDIARY_DESC), obj_jsn_diary.getString(getResources().getString(R.string.TAG_SI_SCHOOLDIARY_DESC)));
                        cv_diary.put(getResources().getString(R.string.TAG_SI_SCHOOLDIARY_CREATEDBYUSERID), obj_jsn_diary.getString(getResources().getString(R.string.TAG_SI_SCHOOLDIARY_CREATEDBYUSERID)));
                        cv_diary.put(getResources().getString(R.string.TAG_SI_SCHOOLDIARY_SCHLID), obj_jsn_diary.getString(getResources().getString(R.string.TAG_SI_SCHOOLDIARY_SCHLID)));
                        cv_diary.put(getResources().getString(R.string.TAG_SI_SUBJECTS_NAME), obj_jsn_diary.getString(getResources().getString(R.string.TAG_SI_SUBJECTS_NAME)));

                        arrlst_diary_fetched.add(cv_diary);
                    }
                    // Individual entries carry their own ids and text plus the student's first
                    // name, last name and official id.
                    for (int i = 0; i < obj_jsn_diary_ind.length(); i++) {
                        JSONObject obj_jsn_diary_i = obj_jsn_diary_ind.getJSONObject(i);
                        ContentValues cv_diary_i = new ContentValues();
                        cv_diary_i.put(getResources().getString(R.string.TAG_SI_SCHOOLDIARYIND_INDDIARYCONTID), obj_jsn_diary_i.getString(getResources().getString(R.string.TAG_SI_SCHOOLDIARYIND_INDDIARYCONTID)));
                        cv_diary_i.put(getResources().getString(R.string.TAG_SI_SCHOOLDIARYIND_STDID), obj_jsn_diary_i.getString(getResources().getString(R.string.TAG_SI_SCHOOLDIARYIND_STDID)));
                        cv_diary_i.put(getResources().getString(R.string.TAG_SI_SCHOOLDIARYIND_BATCHID), obj_jsn_diary_i.getString(getResources().getString(R.string.TAG_SI_SCHOOLDIARYIND_BATCHID)));
                        cv_diary_i.put(getResources().getString(R.string.TAG_SI_SCHOOLDIARYIND_CLASSID), obj_jsn_diary_i.getString(getResources().getString(R.string.TAG_SI_SCHOOLDIARYIND_CLASSID)));
                        cv_diary_i.put(getResources().getString(R.string.TAG_SI_SCHOOLDIARYIND_TIMETABLEID), obj_jsn_diary_i.getString(getResources().getString(R.string.TAG_SI_SCHOOLDIARYIND_TIMETABLEID)));
                        cv_diary_i.put(getResources().getString(R.string.TAG_SI_SCHOOLDIARYIND_DATE), obj_jsn_diary_i.getString(getResources().getString(R.string.TAG_SI_SCHOOLDIARYIND_DATE)));
                        cv_diary_i.put(getResources().getString(R.string.TAG_SI_SCHOOLDIARYIND_TITLE), obj_jsn_diary_i.getString(getResources().getString(R.string.TAG_SI_SCHOOLDIARYIND_TITLE)));
                        cv_diary_i.put(getResources().getString(R.string.TAG_SI_SCHOOLDIARYIND_DESC), obj_jsn_diary_i.getString(getResources().getString(R.string.TAG_SI_SCHOOLDIARYIND_DESC)));
                        cv_diary_i.put(getResources().getString(R.string.TAG_SI_SCHOOLDIARYIND_CREATEDBYUSERID), obj_jsn_diary_i.getString(getResources().getString(R.string.TAG_SI_SCHOOLDIARYIND_CREATEDBYUSERID)));
                        cv_diary_i.put(getResources().getString(R.string.TAG_SI_SCHOOLDIARYIND_SCHLID), obj_jsn_diary_i.getString(getResources().getString(R.string.TAG_SI_SCHOOLDIARYIND_SCHLID)));
                        cv_diary_i.put(getResources().getString(R.string.TAG_SI_STUDENTS_FNAME), obj_jsn_diary_i.getString(getResources().getString(R.string.TAG_SI_STUDENTS_FNAME)));
                        cv_diary_i.put(getResources().getString(R.string.TAG_SI_STUDENTS_LNAME), obj_jsn_diary_i.getString(getResources().getString(R.string.TAG_SI_STUDENTS_LNAME)));
                        cv_diary_i.put(getResources().getString(R.string.TAG_SI_STUDENTS_OFFICIALID), obj_jsn_diary_i.getString(getResources().getString(R.string.TAG_SI_STUDENTS_OFFICIALID)));

                        arrlst_diary_ind_fetched.add(cv_diary_i);
                    }

                    bool_diary = true;
                } else {
                    bool_diary = false;
                }
            } catch (Exception e) {
                bool_diary = false;
                Log.e(TAG, "doInBackground: par diary fetch error::" + e.toString());
            }
            // The outcome is handed to onPostExecute through bool_diary and the fetched lists, not
            // through the return value.
            return null;
        }

        @Override
        protected void onPostExecute(String response) {
            // The fetched lists are non-null whenever parsing started, even when it failed
            // partway, and then replace the fields; otherwise the lists of the previous run stay.
            if (arrlst_diary_fetched != null) {
                arrlst_diary = arrlst_diary_fetched;
                arrlst_diary_ind = arrlst_diary_ind_fetched;
            }
            imgvw_loader.clearAnimation();
            imgvw_loader.setVisibility(View.GONE);

            // When bool_diary is true both lists come from this run and are non-null, so both size
            // calls have lists to read.
            if (bool_diary) {
                Log.e(TAG, "onPostExecute: booldiary :: true");
                // Each panel is decided on its own: an empty class diary shows its error text
                // while individual entries can still be listed, and the reverse.
                if (arrlst_diary.size() > 0) {
                    DiaryParAdapter sadptr = new DiaryParAdapter(act, arrlst_diary);
                    rclrvw_diary.setAdapter(sadptr);
                    rclrvw_diary.setVisibility(View.VISIBLE);
                    txtvw_error.setVisibility(View.GONE);
                } else {
                    rclrvw_diary.setVisibility(View.GONE);
                    txtvw_error.setVisibility(View.VISIBLE);
                }
                if (arrlst_diary_ind.size() > 0) {
                    DiaryIndParAdapter sadptr = new DiaryIndParAdapter(act, arrlst_diary_ind);
                    rclrvw_diary_ind.setAdapter(sadptr);
                    rclrvw_diary_ind.setVisibility(View.VISIBLE);
                    txtvw_error_ind.setVisibility(View.GONE);
                } else {
                    rclrvw_diary_ind.setVisibility(View.GONE);
                    txtvw_error_ind.setVisibility(View.VISIBLE);
                }

            } else {
                // Any failed or rejected fetch hides both lists and shows both error texts; the
                // adapters set by earlier runs stay attached to the hidden lists.
                Log.e(TAG, "onPostExecute: booldiary :: false");
                rclrvw_diary.setVisibility(View.GONE);
                rclrvw_diary_ind.setVisibility(View.GONE);
                txtvw_error.setVisibility(View.VISIBLE);
                txtvw_error_ind.setVisibility(View.VISIBLE);
            }

        }
    }

    /**
     * Loads the family's students, fills the spinner with their names and preselects the first
     * student.
     */
    public class getstds extends AsyncTask<String, String, String> {

        protected void onPreExecute() {
            // Reuses the rotate animation loaded in onCreateView.
            imgvw_loader.startAnimation(anim_rotate);
            imgvw_loader.setVisibility(View.VISIBLE);
        }


        protected String doInBackground(String... args) {
            // The list is replaced at the start of every run, so spinner positions always refer to
            // the latest fetch; on any failure it stays empty.
            arrlst_stds = new ArrayList<ContentValues>();
            List<NameValuePair> params_stds = new ArrayList<NameValuePair>();
            params_stds.add(new BasicNameValuePair(act.getResources().getString(R.string.TAG_DBNAME), _dbname));
            params_stds.add(new BasicNameValuePair(act.getResources().getString(R.string.TAG_SI_FAMILY_ID), _familyid));

            try {

                Log.e(TAG, "doInBackground: diary posting list::" + params_stds.toString());
                JSONObject json_stds = jhndlr.makeHttpRequest(getResources().getString(R.string.url_slct_std_byfamilyid), "POST", params_stds);  // getting JSON Object Students by Family ID
                Log.e(TAG, "doInBackground: diary json response::" + json_stds.toString());
                // Only a success value of 1 adds students; any other value leaves the list empty,
                // and onPostExecute then shows the placeholder.
                if (json_stds.getInt(getResources().getString(R.string.TAG_SUCCESS)) == 1) {
                    JSONArray obj_jsn_stds = json_stds.getJSONArray(getResources().getString(R.string.TAG_SI_STUDENTS));
                    // Each student keeps id, names, roll number and school, class and batch ids;
                    // in this file only the id and the two names are read back.
                    for (int i = 0; i < obj_jsn_stds.length(); i++) {
                        JSONObject obj_jsn_std = obj_jsn_stds.getJSONObject(i);
                        String stdid = obj_jsn_std.getString(getResources().getString(R.string.TAG_SI_STUDENTS_ID));
                        String stdfname = obj_jsn_std.getString(getResources().getString(R.string.TAG_SI_STUDENTS_FNAME));
                        String stdlname = obj_jsn_std.getString(getResources().getString(R.string.TAG_SI_STUDENTS_LNAME));
                        String stdroll = obj_jsn_std.getString(getResources().getString(R.string.TAG_SI_STUDENTS_ROLLNO));
                        String stdschlid = obj_jsn_std.getString(getResources().getString(R.string.TAG_SI_STUDENTS_SCHLID));
                        String stdclassid = obj_jsn_std.getString(getResources().getString(R.string.TAG_SI_STUDENTS_CLASSID));
                        String stdbatchid = obj_jsn_std.getString(getResources().getString(R.string.TAG_SI_STUDENTS_BATCHID));
                        ContentValues cv_std = new ContentValues();
                        cv_std.put(getResources().getString(R.string.TAG_SI_STUDENTS_ID), stdid);
                        cv_std.put(getResources().getString(R.string.TAG_SI_STUDENTS_FNAME), stdfname);
                        cv_std.put(getResources().getString(R.string.TAG_SI_STUDENTS_LNAME), stdlname);
                        cv_std.put(getResources().getString(R.string.TAG_SI_STUDENTS_ROLLNO), stdroll);
                        cv_std.put(getResources().getString(R.string.TAG_SI_STUDENTS_SCHLID), stdschlid);
                        cv_std.put(getResources().getString(R.string.TAG_SI_STUDENTS_CLASSID), stdclassid);
                        cv_std.put(getResources().getString(R.string.TAG_SI_STUDENTS_BATCHID), stdbatchid);
                        arrlst_stds.add(cv_std);
                    }
                }

            } catch (Exception e) {
                Log.e(TAG, "doInBackground: Diary StdfetchError::" + e.toString());

            }

            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // The loader becomes INVISIBLE here, keeping its layout space, whereas getDiary sets
            // it to GONE.
            imgvw_loader.setVisibility(View.INVISIBLE);
            imgvw_loader.clearAnimation();
            try {
                if (arrlst_stds.size() > 0) {
                    if (arrlst_stds.size() > 0) {
                        // Labels are built as first name, space, last name in the same order as
                        // arrlst_stds, which keeps spinner positions aligned with list indexes.
                        List<String> lst_std = new ArrayList<String>();
                        for (int i = 0; i < arrlst_stds.size(); i++) {
                            lst_std.add(arrlst_stds.get(i).getAsString(getResources().getString(R.string.TAG_SI_STUDENTS_FNAME)) + " " + arrlst_stds.get(i).getAsString(getResources().getString(R.string.TAG_SI_STUDENTS_LNAME)));
                        }
                        ArrayAdapter<String> adp_std = new ArrayAdapter<String>(act, android.R.layout.simple_spinner_item, lst_std);
                        spnnr_std.setAdapter(adp_std);
                        // Preselects the first student's id; the spinner's initial selection of
                        // position 0 sets the same id again in its listener and starts getDiary.
                        slctdstdid = arrlst_stds.get(0).getAsString(getResources().getString(R.string.TAG_SI_STUDENTS_ID));

                    } else {
                        List<String> lst_std = new ArrayList<String>();
                        lst_std.add("No Student Found");
                        ArrayAdapter<String> adp_std = new ArrayAdapter<String>(act, android.R.layout.simple_spinner_item, lst_std);
                        spnnr_std.setAdapter(adp_std);
                    }
                    txtvw_error.setVisibility(View.GONE);
                } else {
                    // With no students the spinner shows a single placeholder label; selecting it
                    // makes the listener fall back to id "0".
                    List<String> lst_std = new ArrayList<String>();
                    lst_std.add("No Student Found");
                    ArrayAdapter<String> adp_std = new ArrayAdapter<String>(act, android.R.layout.simple_spinner_item, lst_std);
                    spnnr_std.setAdapter(adp_std);
                    txtvw_error.setVisibility(View.VISIBLE);

                }

            } catch (Exception e) {
                // A failure while building the labels or adapter also ends with the placeholder
                // and the error text shown.
                txtvw_error.setVisibility(View.VISIBLE);
                Log.e(TAG, "onPostExecute: stdfetch error::" + e.toString());
                List<String> lst_std = new ArrayList<String>();
                lst_std.add("No Student Found");
                ArrayAdapter<String> adp_std = new ArrayAdapter<String>(act, android.R.layout.simple_spinner_item, lst_std);
                spnnr_std.setAdapter(adp_std);
            }

        }
    }
}
