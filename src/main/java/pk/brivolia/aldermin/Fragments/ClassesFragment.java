/*
 * Fetches a school's classes from a server and shows them as a one-column list, with a spinning
 * loader while the request runs and an error text when nothing comes back. onCreateView reads the
 * school id from the hosting activity and the database name from the session preferences, sets up
 * the RecyclerView, then starts the getClasses task. That task posts both values, parses each
 * class into a ContentValues in a shared list on a worker thread, and its onPostExecute hands that
 * list to ClassesAdapter. GridSpacingItemDecoration pads the rows and dpToPx turns its dp spacing
 * into pixels.
 */
package pk.brivolia.aldermin.Fragments;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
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
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

import pk.brivolia.aldermin.Activities.SchoolOrgTabActivity;
import pk.brivolia.aldermin.Adapters.ClassesAdapter;
import pk.brivolia.aldermin.R;
import pk.brivolia.aldermin.Utilities.JsonHandler;

public class ClassesFragment extends Fragment {

    Activity act;
    RecyclerView rclrvw_class;
    TextView txtvw_error;
    String TAG = this.getClass().getSimpleName();
    JsonHandler jhndlr = new JsonHandler();
    /**
     * Written only by getClasses.doInBackground on a worker thread and read in onPostExecute on
     * the UI thread; AsyncTask runs onPostExecute after doInBackground returns, so the list is
     * complete by then.
     */
    ArrayList<ContentValues> arrlst_cv_classes;
    ClassesAdapter adap;
    ImageView imgvw_loader;
    Animation anim_rotate;

    SharedPreferences spref_sess;
    SharedPreferences.Editor edtr_sess;

    /**
     * Database name posted with the request; it stays null until onCreateView reads it from the
     * session preferences.
     */
    String _dbname;
    String _schoolid;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        act = getActivity();
        // The host is cast without a check, so this fragment must be shown inside
        // SchoolOrgTabActivity or onCreateView ends with a ClassCastException.
        _schoolid = ((SchoolOrgTabActivity) act)._schoolid;

        Context spref_context = act.getApplicationContext();
        String sess_prefs_name = getResources().getString(R.string.spref_sess);
        int sess_prefs_id = ((SchoolOrgTabActivity)(act)).MODE_PRIVATE;
        spref_sess = spref_context.getSharedPreferences(sess_prefs_name, sess_prefs_id);
        edtr_sess = spref_sess.edit();
        try{
            // When no database name was saved, the string "404" is used and is still posted to the
            // server as is.
            _dbname = spref_sess.getString(getResources().getString(R.string.TAG_DBNAME), "404");
        }catch (Exception e){
            Log.e("SubjFrag", "onCreate: spref error::"+e.toString());
        }

        // false because the fragment manager adds the returned view to container itself.
        View view = inflater.inflate(R.layout.fragment_classes, container, false);
        imgvw_loader = (ImageView) view.findViewById(R.id.imgvw_loader);

        rclrvw_class = (RecyclerView) view.findViewById(R.id.rclrw_class);
        txtvw_error = (TextView) view.findViewById(R.id.txtvw_error);

        anim_rotate = AnimationUtils.loadAnimation(act, R.anim.rotate);

        // One span makes a plain vertical list; the decoration is given the same span count so
        // every item falls in column 0.
        GridLayoutManager layoutManager = new GridLayoutManager(act, 1);
        rclrvw_class.setLayoutManager(layoutManager);
        rclrvw_class.addItemDecoration(new GridSpacingItemDecoration(1, dpToPx(10), true));
        rclrvw_class.setItemAnimator(new DefaultItemAnimator());

        //new fetch from cloud
        new getClasses().execute();

        return view;
    }

    public class getClasses extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            imgvw_loader.startAnimation(anim_rotate);
            imgvw_loader.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... strings) {
            // A fresh list on every run keeps rows from an earlier fetch out; it stays empty if
            // the request fails before the loop.
            arrlst_cv_classes = new ArrayList<>();
            List<NameValuePair> nmvp_slctclass = new ArrayList<>();
            nmvp_slctclass.add(new BasicNameValuePair(act.getResources().getString(R.string.TAG_SI_CLASSES_SCHLID)
                    , _schoolid));
            nmvp_slctclass.add(new BasicNameValuePair(act.getResources().getString(R.string.TAG_DBNAME)
                    , _dbname));
            Log.e(TAG, "doInBackground: json pos list::"+nmvp_slctclass.toString());
            try {
                JSONObject jobj_slctclass = jhndlr.makeHttpRequest(getResources().getString(R.string.url_slct_classes_foradmin),
                        "POST", nmvp_slctclass);
                Log.e(TAG, "doInBackground: class json response::" + jobj_slctclass.toString());
                // Only a success value of 1 is parsed; a missing success key throws here and lands
                // in the catch below, leaving the list empty.
                int val_success = jobj_slctclass.getInt(getResources().getString(R.string.TAG_SUCCESS));
                if (val_success == 1) {
                    JSONArray jary_cls = jobj_slctclass.getJSONArray(getResources().getString(R.string.TAG_SI_CLASSES));
                    // Each class object must carry all eight keys; the same resource strings serve
                    // as JSON keys and ContentValues keys, so ClassesAdapter reads fields under
                    // the server's names. A missing key makes getString throw and stops the loop,
                    // keeping the classes already added.
                    for (int i = 0; i < jary_cls.length(); i++) {
                        JSONObject jobj_cls = jary_cls.getJSONObject(i);
                        String tag_si_classes_id = jobj_cls.getString(getResources().getString(R.string.TAG_SI_CLASSES_ID));
                        String tag_si_classes_name = jobj_cls.getString(getResources().getString(R.string.TAG_SI_CLASSES_NAME));
                        String tag_si_classes_code = jobj_cls.getString(getResources().getString(R.string.TAG_SI_CLASSES_CODE));
                        String tag_si_classes_sectionname = jobj_cls.getString(getResources().getString(R.string.TAG_SI_CLASSES_SECTIONAME));
                        String tag_si_classes_gradsysid = jobj_cls.getString(getResources().getString(R.string.TAG_SI_CLASSES_GRADSYSID));
                        String tag_si_gradsys_grsys = jobj_cls.getString(getResources().getString(R.string.TAG_SI_GRADSYS_SYS));
                        String tag_si_classes_schlid = jobj_cls.getString(getResources().getString(R.string.TAG_SI_CLASSES_SCHLID));
                        String tag_si_classes_active = jobj_cls.getString(getResources().getString(R.string.TAG_SI_CLASSES_ACTIVE));
                        ContentValues cv_classes = new ContentValues();
                        cv_classes.put(getResources().getString(R.string.TAG_SI_CLASSES_ID), tag_si_classes_id);
                        cv_classes.put(getResources().getString(R.string.TAG_SI_CLASSES_NAME), tag_si_classes_name);
                        cv_classes.put(getResources().getString(R.string.TAG_SI_CLASSES_CODE), tag_si_classes_code);
                        cv_classes.put(getResources().getString(R.string.TAG_SI_CLASSES_SECTIONAME), tag_si_classes_sectionname);
                        cv_classes.put(getResources().getString(R.string.TAG_SI_CLASSES_GRADSYSID), tag_si_classes_gradsysid);
                        cv_classes.put(getResources().getString(R.string.TAG_SI_GRADSYS_SYS), tag_si_gradsys_grsys);
                        cv_classes.put(getResources().getString(R.string.TAG_SI_CLASSES_SCHLID), tag_si_classes_schlid);
                        cv_classes.put(getResources().getString(R.string.TAG_SI_CLASSES_ACTIVE), tag_si_classes_active);
                        arrlst_cv_classes.add(cv_classes);
                    }
                }else{
                    Log.e(TAG, "doInBackground: error in fetching classes" );
                }
            } catch (Exception e) {
                // Network, JSON and resource errors are only logged; what the screen shows is
                // decided later by the list's size.
                Log.e(TAG, "doInBackground: get classes error::"+e.toString());
            }
            // The result is unused; data reaches onPostExecute through arrlst_cv_classes.
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            // The loader is stopped first, whatever the outcome.
            imgvw_loader.clearAnimation();
            imgvw_loader.setVisibility(View.GONE);
            try {
                // Any non-empty list is shown, even one cut short by an exception mid-loop; an
                // empty list, from a failed call, a success value other than 1 or an empty array,
                // shows txtvw_error instead.
                if(arrlst_cv_classes.size()>0){
                    adap = new ClassesAdapter(act, arrlst_cv_classes);
                    rclrvw_class.setAdapter(adap);
                    rclrvw_class.setVisibility(View.VISIBLE);
                    txtvw_error.setVisibility(View.GONE);
                }else{
                    rclrvw_class.setVisibility(View.GONE);
                    txtvw_error.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                Log.e(TAG, "onPostExecute: class adap error::"+e.toString() );
                rclrvw_class.setVisibility(View.GONE);
                txtvw_error.setVisibility(View.VISIBLE);
            }
        }
    }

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
                // Outer edges get the full spacing and inner gaps are shared. With 3 columns and
                // spacing 30, column 1 gets left 30 - 30/3 = 20 and right 2*30/3 = 20; with the
                // single column used here, left and right are both the full spacing. Integer
                // division can drop a pixel when spacing is not a multiple of spanCount.
                outRect.left = spacing - column * spacing / spanCount; // spacing - column * ((1f / spanCount) * spacing)
                outRect.right = (column + 1) * spacing / spanCount; // (column + 1) * ((1f / spanCount) * spacing)

                // Only the first row gets a top gap while every row gets a bottom gap, so rows sit
                // one spacing apart rather than two.
                if (position < spanCount) { // top edge
                    outRect.top = spacing;
                }
                outRect.bottom = spacing; // item bottom
            } else {
                // Without edges the outer sides get no gap and only rows after the first get a top
                // gap; with 3 columns and spacing 30, column 0 gets left 0 and right 30 - 30/3 =
                // 20, and column 2 gets left 20 and right 0.
                outRect.left = column * spacing / spanCount; // column * ((1f / spanCount) * spacing)
                outRect.right = spacing - (column + 1) * spacing / spanCount; // spacing - (column + 1) * ((1f /    spanCount) * spacing)
                if (position >= spanCount) {
                    outRect.top = spacing; // item top
                }
            }
        }
    }

    // Converting dp to pixel
    private int dpToPx(int dp) {
        Resources r = getResources();
        // applyDimension scales dp by the screen density and Math.round snaps to whole pixels; 10
        // dp at density 1.5 gives 15 px, and at 2.75 gives 27.5, rounded to 28.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics()));
    }
}
