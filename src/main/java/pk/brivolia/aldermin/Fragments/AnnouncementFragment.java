/*
 * Shows a school's announcements for a pair of dates the user picks. The fragment takes the school
 * id from its host activity and the database name from the session preferences. Closing either
 * date picker calls executethread, which starts a getannouncement task only once both dates are
 * set. The task posts the dates, database name and school id to the server and turns each returned
 * record into a ContentValues in the shared list arrlst_cv_anns. When it finishes, the list goes
 * to an AnnAdapter, or the error text is shown instead. GridSpacingItemDecoration spaces the
 * single-column list.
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
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

import pk.brivolia.aldermin.Activities.SchoolOrgTabActivity;
import pk.brivolia.aldermin.Activities.StdAcademicsTabActivity;
import pk.brivolia.aldermin.Adapters.AnnAdapter;
import pk.brivolia.aldermin.R;
import pk.brivolia.aldermin.Utilities.ConnectivityCheck;
import pk.brivolia.aldermin.Utilities.JsonHandler;

public class AnnouncementFragment extends Fragment {
    Activity act;
    Button btn_sdate, btn_edate;
    /**
     * "404" marks a date not yet chosen; executethread will not start a task while either date
     * still holds it.
     */
    String sdate = "404", edate = "404";
    TextView txtvw_error;
    RecyclerView rclrvw_ann;
    AnnAdapter adap;
    JsonHandler jhndlr = new JsonHandler();
    ImageView imgvw_loader;
    Animation anim_rotate;
    ConnectivityCheck connchk;
    TextView txtvw_sdate, txtvw_edate;
    /**
     * Start positions for the two pickers. Months are zero-based, as Calendar and DatePicker use
     * them. They begin at today and then hold the last picked dates, so a picker reopens where it
     * was left.
     */
    int mm = 0, yy = 0, dd = 0,
            mm2 = 0, yy2 = 0, dd2 = 0;

    SharedPreferences spref_sess;
    SharedPreferences.Editor edtr_sess;
    /**
     * Stays "404" if the preferences hold no database name; the value is still sent with the
     * request.
     */
    String _dbname = "404", _schoolid = "404";

    /**
     * Written by doInBackground on the worker thread and read by onPostExecute on the UI thread
     * after it.
     */
    ArrayList<ContentValues> arrlst_cv_anns;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        act = getActivity();
        anim_rotate = AnimationUtils.loadAnimation(act, R.anim.rotate);
        // The host may be either of two activity types. The cast to SchoolOrgTabActivity throws
        // for the other type, and the catch retries with StdAcademicsTabActivity. Any other host
        // would make the catch block throw too.
        try {
            _schoolid = ((SchoolOrgTabActivity) act)._schoolid;
        } catch (Exception eeee) {
            _schoolid = ((StdAcademicsTabActivity) act)._schoolid;
        }
        try {
            // MODE_PRIVATE is a static constant inherited from Context, so the cast only picks the
            // type to reach it through; it uses the same fallback as above.
            spref_sess = act.getApplicationContext().getSharedPreferences(getResources().getString(R.string.spref_sess), ((SchoolOrgTabActivity) act).MODE_PRIVATE);
        } catch (Exception eee) {
            spref_sess = act.getApplicationContext().getSharedPreferences(getResources().getString(R.string.spref_sess), ((StdAcademicsTabActivity) act).MODE_PRIVATE);
        }
        edtr_sess = spref_sess.edit();
        try {
            _dbname = spref_sess.getString(getResources().getString(R.string.TAG_DBNAME), "404");
        } catch (Exception ee) {
            Log.e("SubjFrag", "onCreate: spref error::" + ee.toString());
        }
        // Both pickers first open at today's date.
        Calendar c = Calendar.getInstance();
        dd = c.get(Calendar.DAY_OF_MONTH);
        mm = c.get(Calendar.MONTH);
        yy = c.get(Calendar.YEAR);
        dd2 = c.get(Calendar.DAY_OF_MONTH);
        mm2 = c.get(Calendar.MONTH);
        yy2 = c.get(Calendar.YEAR);
        View v = inflater.inflate(R.layout.fragment_announcement, container, false);
        txtvw_error = (TextView) v.findViewById(R.id.txtvw_error);
        btn_sdate = (Button) v.findViewById(R.id.btn_sdate);
        btn_edate = (Button) v.findViewById(R.id.btn_edate);
        imgvw_loader = (ImageView) v.findViewById(R.id.imgvw_loader);
        rclrvw_ann = (RecyclerView) v.findViewById(R.id.rclrvw_ann);
        GridLayoutManager lLayout = new GridLayoutManager(act, 1);
        rclrvw_ann.setLayoutManager(lLayout);
        // With one span and includeEdge set, each item gets 10dp on its left, right and bottom,
        // and the first item also gets 10dp on top.
        rclrvw_ann.addItemDecoration(new GridSpacingItemDecoration(1, dpToPx(10), true));
        rclrvw_ann.setItemAnimator(new DefaultItemAnimator());
        btn_sdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DatePickerDialog dpd = new DatePickerDialog(act, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int yy, int mm, int dd) {
                        // The picker's month is zero-based, so it indexes arr_months directly,
                        // while the request string adds one. Month index 2 shows arr_months[2] on
                        // the button and gives "-3-" in sdate. Day and month are not zero padded.
                        btn_sdate.setText(dd + " " + getResources().getStringArray(R.array.arr_months)[mm] + ", " + yy);
                        sdate = yy + "-" + (mm + 1) + "-" + dd;
                        // The parameters shadow the fields of the same names, so the outer-class
                        // qualifier is needed to keep the picked values for the next opening.
                        AnnouncementFragment.this.yy = yy;
                        AnnouncementFragment.this.mm = mm;
                        AnnouncementFragment.this.dd = dd;

                    }
                }, yy, mm, dd);
                // Dismissal also happens on cancel, so a fetch may run with the dates unchanged.
                dpd.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        executethread(sdate, edate);
                    }
                });
                dpd.show();
            }
        });
        btn_edate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DatePickerDialog dpd = new DatePickerDialog(act, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int yy2, int mm2, int dd2) {
                        btn_edate.setText(dd2 + " " + getResources().getStringArray(R.array.arr_months)[mm2] + ", " + yy2);
                        edate = yy2 + "-" + (mm2 + 1) + "-" + dd2;
                        AnnouncementFragment.this.yy2 = yy2;
                        AnnouncementFragment.this.mm2 = mm2;
                        AnnouncementFragment.this.dd2 = dd2;

                    }
                }, yy2, mm2, dd2);
                dpd.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        executethread(sdate, edate);
                    }
                });
                dpd.show();
            }
        });
        return v;
    }

    /**
     * The task reads the sdate and edate fields itself; p1 and p2 are used only for the check.
     * Each call starts a new task, and running ones are not cancelled.
     */
    public void executethread(String p1, String p2) {
        if (!p1.equals("404") && !p2.equals("404")) {
            getannouncement task = new getannouncement();
            task.execute();
        } else {
            Log.e("AnnFrag", "executethread: date not found");
        }
    }

    /**
     * The type parameters go unused: doInBackground returns null and onPostExecute ignores its
     * argument.
     */
    public class getannouncement extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            imgvw_loader.setVisibility(View.VISIBLE);
            imgvw_loader.startAnimation(anim_rotate);
        }

        @Override
        protected String doInBackground(String... params) {
            // A new list on each run drops earlier results. If the request fails, the list stays
            // empty and onPostExecute shows the error text.
            arrlst_cv_anns = new ArrayList<>();
            List<NameValuePair> params_ann = new ArrayList<>();
            params_ann.add(new BasicNameValuePair(act.getResources().getString(R.string.TAG_DBNAME), _dbname));
            params_ann.add(new BasicNameValuePair(act.getResources().getString(R.string.TAG_SI_ANNOUNCEMENTS_STARTDATE), sdate));
            params_ann.add(new BasicNameValuePair(act.getResources().getString(R.string.TAG_SI_ANNOUNCEMENTS_ENDDATE), edate));
            params_ann.add(new BasicNameValuePair(act.getResources().getString(R.string.TAG_SI_ANNOUNCEMENTS_SCHLID), _schoolid));
            try {
                Log.e("AnnFrag", "doInBackground: posting json::" + params_ann.toString());
                JSONObject json_ann = jhndlr.makeHttpRequest(getResources().getString(R.string.url_slct_ann_bydates), "POST", params_ann);
                Log.e("AnnFrag", "doInBackground: json response::" + json_ann.toString());
                // Records are read only when the success field equals 1; otherwise the list stays
                // empty. A missing key throws JSONException, which the catch below logs.
                if (json_ann.getInt(getResources().getString(R.string.TAG_SUCCESS)) == 1) {
                    JSONArray arrjson_ann = json_ann.getJSONArray(getResources().getString(R.string.TAG_SI_ANNOUNCEMENTS));
                    for (int i = 0; i < arrjson_ann.length(); i++) {
                        JSONObject objjson_sub = arrjson_ann.getJSONObject(i);
                        String _id = objjson_sub.getString(getResources().getString(R.string.TAG_SI_ANNOUNCEMENTS_ID));
                        String title = objjson_sub.getString(getResources().getString(R.string.TAG_SI_ANNOUNCEMENTS_TITLE));
                        // These locals shadow the fragment's sdate and edate inside the loop; they
                        // are the record's own dates, read under the same keys the request used.
                        String sdate = objjson_sub.getString(getResources().getString(R.string.TAG_SI_ANNOUNCEMENTS_STARTDATE));
                        String edate = objjson_sub.getString(getResources().getString(R.string.TAG_SI_ANNOUNCEMENTS_ENDDATE));
                        String msg = objjson_sub.getString(getResources().getString(R.string.TAG_SI_ANNOUNCEMENTS_MSG));
                        String additional = objjson_sub.getString(getResources().getString(R.string.TAG_SI_ANNOUNCEMENTS_ADDITIONAL));
                        String schoolid = objjson_sub.getString(getResources().getString(R.string.TAG_SI_ANNOUNCEMENTS_SCHLID));
                        String active = objjson_sub.getString(getResources().getString(R.string.TAG_SI_ANNOUNCEMENTS_ACTIVE));
                        // Each record is stored under the same resource-string keys it was read
                        // with.
                        ContentValues cv_ann = new ContentValues();
                        cv_ann.put(getResources().getString(R.string.TAG_SI_ANNOUNCEMENTS_ID), _id);
                        cv_ann.put(getResources().getString(R.string.TAG_SI_ANNOUNCEMENTS_TITLE), title);
                        cv_ann.put(getResources().getString(R.string.TAG_SI_ANNOUNCEMENTS_STARTDATE), sdate);
                        cv_ann.put(getResources().getString(R.string.TAG_SI_ANNOUNCEMENTS_ENDDATE), edate);
                        cv_ann.put(getResources().getString(R.string.TAG_SI_ANNOUNCEMENTS_MSG), msg);
                        cv_ann.put(getResources().getString(R.string.TAG_SI_ANNOUNCEMENTS_ADDITIONAL), additional);
                        cv_ann.put(getResources().getString(R.string.TAG_SI_ANNOUNCEMENTS_SCHLID), schoolid);
                        cv_ann.put(getResources().getString(R.string.TAG_SI_ANNOUNCEMENTS_ACTIVE), active);
                        arrlst_cv_anns.add(cv_ann);
                    }
                }
            } catch (Exception e) {
                // A failure partway through the loop keeps the records already added.
                Log.e("AnnFrag", "doInBackground: ann fetch error::" + e.toString());
            }

            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            imgvw_loader.setVisibility(View.GONE);
            imgvw_loader.clearAnimation();
            // Connectivity is checked only after the fetch. When offline, the list is hidden
            // whatever was fetched.
            connchk = new ConnectivityCheck(act);
            if (connchk.isConnected()) {
                try {
                    // An empty list covers three cases: a success value other than 1, zero
                    // records, or a failed request.
                    if (arrlst_cv_anns.size() > 0) {
                        adap = new AnnAdapter(act, arrlst_cv_anns);
                        rclrvw_ann.setAdapter(adap);
                        rclrvw_ann.setVisibility(View.VISIBLE);
                        txtvw_error.setVisibility(View.GONE);
                    } else {
                        rclrvw_ann.setVisibility(View.GONE);
                        txtvw_error.setVisibility(View.VISIBLE);
                    }
                } catch (Exception ee) {
                    Log.e("AnnFrag", "onPostExecute: error::" + ee.toString());
                    rclrvw_ann.setVisibility(View.GONE);
                    txtvw_error.setVisibility(View.VISIBLE);
                }
            } else {
                rclrvw_ann.setVisibility(View.GONE);
                txtvw_error.setVisibility(View.VISIBLE);
                Toast.makeText(act, "No Internet Connection", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Converts using screen density: 10dp on a screen of density 2.0 gives 20px after rounding.
     */
    private int dpToPx(int dp) {
        Resources r = getResources();
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics()));
    }

    /**
     * Sets each item's offsets from its column so that gaps between columns stay even.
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
            // The position is the adapter index, so column is its remainder by spanCount and the
            // row is position / spanCount.
            int position = parent.getChildAdapterPosition(view); // item position
            int column = position % spanCount; // item column

            if (includeEdge) {
                // Example with spanCount 2 and spacing 20: column 0 gets left 20 and right 10, and
                // column 1 gets left 10 and right 20. That gives 20 at both edges and 10+10
                // between columns.
                outRect.left = spacing - column * spacing / spanCount;
                outRect.right = (column + 1) * spacing / spanCount;

                // Only the first row gets top spacing, while every item gets bottom spacing, so
                // rows end up spacing apart.
                if (position < spanCount) { // top edge
                    outRect.top = spacing;
                }
                outRect.bottom = spacing; // item bottom
            } else {
                // Without edges, spanCount 2 and spacing 20 give column 0 left 0 and right 10, and
                // column 1 left 10 and right 0.
                outRect.left = column * spacing / spanCount; // column * ((1f / spanCount) * spacing)
                outRect.right = spacing - (column + 1) * spacing / spanCount; // spacing - (column + 1) * ((1f /    spanCount) * spacing)
                // Top spacing starts from the second row, so the first row touches the top edge.
                if (position >= spanCount) {
                    outRect.top = spacing; // item top
                }
            }
        }
    }
}
