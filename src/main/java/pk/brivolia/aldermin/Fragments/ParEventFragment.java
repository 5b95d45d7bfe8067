/*
 * Shows a school's events in a single-column list on the parent side of the app. onCreateView
 * takes the school id from the hosting ParCollabTabActivity and the database name from the session
 * preferences, then sets up the RecyclerView with GridSpacingItemDecoration and starts the
 * getevents task. That task spins the loader and posts both ids off the main thread. It turns each
 * returned event into a ContentValues row in arrlst_events, and on completion hands the rows to
 * EmpEventsAdapter or shows the error text when none arrived. The views and ids must be bound
 * before the task starts, because all three task stages read these fields.
 */
package pk.brivolia.aldermin.Fragments;

import android.app.Activity;
import android.content.ContentValues;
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
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

import pk.brivolia.aldermin.Activities.ParCollabTabActivity;
import pk.brivolia.aldermin.Adapters.EmpEventsAdapter;
import pk.brivolia.aldermin.R;
import pk.brivolia.aldermin.Utilities.ConnectivityCheck;
import pk.brivolia.aldermin.Utilities.JsonHandler;

public class ParEventFragment extends Fragment {

    Activity act;
    RecyclerView rclrvw_events;
    EmpEventsAdapter adap;
    JsonHandler jhndlr = new JsonHandler();
    /**
     * The value "404" stays unless onCreateView overwrites it; the same literal is the default
     * when the preference key is missing.
     */
    String _schoolid = "404";
    String _dbname = "404";
    String TAG = "ParEventFrag";
    /**
     * Filled by getevents on the background thread and read in onPostExecute on the main thread
     * after that; each run replaces it with a new list.
     */
    ArrayList<ContentValues> arrlst_events;
    ConnectivityCheck connchk;
    Animation anim_rotate;
    ImageView imgvw_loader;
    TextView txtvw_error;
    SharedPreferences spref_sess;
    SharedPreferences.Editor edtr_sess;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        act = getActivity();
        // The cast requires the host to be ParCollabTabActivity; any other host activity throws
        // ClassCastException here.
        _schoolid = ((ParCollabTabActivity)act)._schoolid;
        spref_sess = act.getApplicationContext().getSharedPreferences(getResources().getString(R.string.spref_sess),act.MODE_PRIVATE);
        edtr_sess = spref_sess.edit();
        try {
            // A missing key yields "404", which is then posted to the server as the database name.
            _dbname = spref_sess.getString(getResources().getString(R.string.TAG_DBNAME), "404");
        }catch(Exception e){Log.e("SubjFrag","onCreate: spref error::"+e.toString());}
        anim_rotate = AnimationUtils.loadAnimation(act, R.anim.rotate);
        View view = inflater.inflate(R.layout.fragment_par_event,container,false);
        imgvw_loader = (ImageView) view.findViewById(R.id.imgvw_loader);
        txtvw_error = (TextView) view.findViewById(R.id.txtvw_error);
        rclrvw_events = (RecyclerView) view.findViewById(R.id.rclrvw_event);
        // A span count of 1 makes a plain vertical list; the decoration below is given the same
        // span count for its column math.
        GridLayoutManager grdlyt_rcl = new GridLayoutManager(act, 1);
        rclrvw_events.setLayoutManager(grdlyt_rcl);
        // dpToPx(10) turns 10 dp into pixels, e.g. 20 px at density 2.0, so each row gets that gap
        // on the left, right and bottom, plus a top gap on the first row.
        rclrvw_events.addItemDecoration(new GridSpacingItemDecoration(1, dpToPx(10), true));
        rclrvw_events.setItemAnimator(new DefaultItemAnimator());
        // Started last so the loader and RecyclerView fields are bound before onPreExecute and
        // onPostExecute touch them.
        new getevents().execute();
        return view;
    }

    /**
     * Converting dp to pixel
     */
    private int dpToPx(int dp) {
        // applyDimension multiplies dp by the display density and Math.round takes the nearest
        // whole pixel, e.g. 10 dp at density 1.5 gives 15 px.
        Resources r = getResources();
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics()));
    }

    /**
     * RecyclerView item decoration - give equal margin around grid item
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

        /**
         * Splits the spacing so every gap between columns equals spacing. With includeEdge,
         * spanCount 3 and spacing 30, column 0 gets left 30 and right 10, column 1 gets 20 and 20,
         * and column 2 gets 10 and 30, so each inner gap is 10+20 = 30 and the outer edges are 30.
         */
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int position = parent.getChildAdapterPosition(view); // item position
            int column = position % spanCount; // item column

            if (includeEdge) {
                // The multiplication runs before the integer division, so 1*30/3 is exactly 10;
                // with uneven values the remainder is dropped.
                outRect.left = spacing - column * spacing / spanCount; // spacing - column * ((1f / spanCount) * spacing)
                outRect.right = (column + 1) * spacing / spanCount; // (column + 1) * ((1f / spanCount) * spacing)

                if (position < spanCount) { // top edge
                    outRect.top = spacing;
                }
                outRect.bottom = spacing; // item bottom
            } else {
                outRect.left = column * spacing / spanCount; // column * ((1f / spanCount) * spacing)
                outRect.right = spacing - (column + 1) * spacing / spanCount; // spacing - (column + 1) * ((1f /    spanCount) * spacing)
                if (position >= spanCount) {
                    outRect.top = spacing; // item top
                }
            }
        }
    }

    /**
     * doInBackground returns null, so the outcome reaches onPostExecute through bool_net and the
     * shared arrlst_events.
     */
    public class getevents extends AsyncTask<String, String, String>{
        /**
         * Set to true only when the connectivity check passes; onPostExecute reads false as the
         * cue for the no-internet toast.
         */
        Boolean bool_net = false;

        @Override
        protected void onPreExecute() {
            imgvw_loader.startAnimation(anim_rotate);
            imgvw_loader.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... strings) {
            // Reset before the check so that an offline or failed run ends with an empty list
            // rather than the previous rows.
            arrlst_events  = new ArrayList<>();
            connchk = new ConnectivityCheck(act);
            if(connchk.isConnected()) {
                bool_net = true;
                List<NameValuePair> lst_nvp = new ArrayList<>();
                lst_nvp.add(new BasicNameValuePair(act.getResources().getString(R.string.TAG_DBNAME),_dbname));
                lst_nvp.add(new BasicNameValuePair(act.getResources().getString(R.string.TAG_SI_EVENTS_SCHLID),_schoolid));
                try {
                    Log.e(TAG, "doInBackground: posting list" + lst_nvp.toString());
                    JSONObject json_res = jhndlr.makeHttpRequest(getResources().getString(R.string.url_slct_events), "POST", lst_nvp);
                    Log.e(TAG, "doInBackground: json response::" + json_res.toString());
                    int success = json_res.getInt(getResources().getString(R.string.TAG_SUCCESS));
                    // Any other success value leaves the list empty, which onPostExecute turns
                    // into the error text.
                    if(success == 1){
                        JSONArray jsn_arr_task = json_res.getJSONArray(getResources().getString(R.string.TAG_SI_EVENTS));
                        for(int i=0;i<jsn_arr_task.length();i++){
                            JSONObject jsn_evnt = jsn_arr_task.getJSONObject(i);
                            String id = jsn_evnt.getString(getResources().getString(R.string.TAG_SI_EVENTS_ID));
                            String sdate = jsn_evnt.getString(getResources().getString(R.string.TAG_SI_EVENTS_SDATE));
                            String edate = jsn_evnt.getString(getResources().getString(R.string.TAG_SI_EVENTS_EDATE));
                            String title = jsn_evnt.getString(getResources().getString(R.string.TAG_SI_EVENTS_TITLE));
                            String desc = jsn_evnt.getString(getResources().getString(R.string.TAG_SI_EVENTS_DESC));
                            String isholiday = jsn_evnt.getString(getResources().getString(R.string.TAG_SI_EVENTS_ISHOLIDAY));
                            String iscommon = jsn_evnt.getString(getResources().getString(R.string.TAG_SI_EVENTS_ISCOMMON));
                            String schlid = jsn_evnt.getString(getResources().getString(R.string.TAG_SI_EVENTS_SCHLID));
                            ContentValues cs = new ContentValues();
                            // Each row is tagged "type" = "event" alongside the server fields.
                            cs.put("type","event");
                            cs.put(getResources().getString(R.string.TAG_SI_EVENTS_ID),id);
                            cs.put(getResources().getString(R.string.TAG_SI_EVENTS_SDATE),sdate);
                            cs.put(getResources().getString(R.string.TAG_SI_EVENTS_EDATE),edate);
                            cs.put(getResources().getString(R.string.TAG_SI_EVENTS_TITLE),title);
                            cs.put(getResources().getString(R.string.TAG_SI_EVENTS_DESC),desc);
                            cs.put(getResources().getString(R.string.TAG_SI_EVENTS_ISHOLIDAY),isholiday);
                            cs.put(getResources().getString(R.string.TAG_SI_EVENTS_ISCOMMON),iscommon);
                            cs.put(getResources().getString(R.string.TAG_SI_EVENTS_SCHLID),schlid);
                            // If a later event lacks a field, getString throws and the loop stops,
                            // but the rows already added are still shown.
                            arrlst_events.add(cs);
                        }
                    }
                }catch(Exception e){
                    // Request and parse failures both end here, and the list keeps whatever rows
                    // were added before the failure.
                    Log.e(TAG, "doInBackground: event fetch error::");
                }
            }else{
                bool_net = false;
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            imgvw_loader.setVisibility(View.GONE);
            imgvw_loader.clearAnimation();
            // An offline run gets the toast and, because the list is empty, also the error text
            // below.
            if(!bool_net){
                Toast.makeText(act,act.getResources().getString(R.string.err_internet),Toast.LENGTH_LONG).show();
            }
            // A new adapter is built on every run rather than updating an existing one.
            if(arrlst_events.size()>0){
                adap = new EmpEventsAdapter(act,arrlst_events);
                rclrvw_events.setAdapter(adap);
                rclrvw_events.setVisibility(View.VISIBLE);
                txtvw_error.setVisibility(View.GONE);
            }else{
                rclrvw_events.setVisibility(View.GONE);
                txtvw_error.setVisibility(View.VISIBLE);
            }
        }
    }

}
