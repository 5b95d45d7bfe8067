/*
 * Loads a school's tasks from a server and shows them in a one-column RecyclerView, filtered by
 * status through a spinner. onCreateView takes the school id from the host activity and the
 * database name from the session preferences, then sets up the list and the spinner. Each spinner
 * selection stores its position in slctdfltrid and starts a new gettasks. gettasks posts the
 * database name and school id off the UI thread and parses the reply into ContentValues. Back on
 * the UI thread it keeps only the rows matching the filter, installs a new adapter, or shows the
 * error text when nothing is left.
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

import pk.brivolia.aldermin.Activities.EmpCollabTabActivity;
import pk.brivolia.aldermin.Adapters.EmpTaskAdapter;
import pk.brivolia.aldermin.R;
import pk.brivolia.aldermin.Utilities.ConnectivityCheck;
import pk.brivolia.aldermin.Utilities.JsonHandler;

public class EmpTaskFragment extends Fragment {
    Activity act;
    /**
     * "404" is the default kept until onCreateView overwrites it; _dbname also falls back to "404"
     * when the preference key is absent.
     */
    String _schoolid = "404";
    String _dbname = "404";
    String TAG = "TaskFrag";

    TextView txtvw_error;
    SharedPreferences spref_sess;
    SharedPreferences.Editor edtr_sess;
    ConnectivityCheck connchk;

    ImageView imgvw_loader;
    Animation anim_rotate;

    RecyclerView rclrvw_task;
    EmpTaskAdapter adap;
    JsonHandler jhndlr=new JsonHandler();

    String sdate="404";

    /**
     * Holds the last fetched, unfiltered task list; each completed fetch replaces it.
     */
    ArrayList<ContentValues> arrlst_tasks;

    Spinner spnnr_fltr;
    /**
     * Holds the spinner position as a string: "0" for All, "1" for Assigned, "2" for Completed.
     * onPostExecute compares against these exact strings, so they must follow the order of the
     * list built in onCreateView.
     */
    String slctdfltrid="404";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView( LayoutInflater inflater,  ViewGroup container,  Bundle savedInstanceState) {

        act=getActivity();
        // The host must be an EmpCollabTabActivity; any other activity makes this cast throw a
        // ClassCastException.
        _schoolid = ((EmpCollabTabActivity)act)._schoolid;
        //Acquire SharedPreferences and SharedPreferences editor objects
        spref_sess = act.getApplicationContext().getSharedPreferences(getResources().getString(R.string.spref_sess), act.MODE_PRIVATE);
        edtr_sess = spref_sess.edit();
        try {
            // A missing key yields "404", and that value is still posted to the server by
            // gettasks.
            _dbname = spref_sess.getString(getResources().getString(R.string.TAG_DBNAME),"404");
        } catch (Exception e) {
            Log.e("SubjFrag", "onCreate: spref error::" + e.toString());
        }
        //Inflate the layout for this fragment
        View rltvlt=inflater.inflate(R.layout.fragment_emp_task, container, false);
        //Rotation animation
        anim_rotate= AnimationUtils.loadAnimation(act,R.anim.rotate);

        imgvw_loader=(ImageView)rltvlt.findViewById(R.id.imgvw_loader);
        rclrvw_task =(RecyclerView)rltvlt.findViewById(R.id.rclrvw_task);
        txtvw_error=(TextView)rltvlt.findViewById(R.id.txtvw_error);

        spnnr_fltr=(Spinner)rltvlt.findViewById(R.id.spnnr_fltr);
        //Recyclerview gridlayout acquisition
        GridLayoutManager gridlmngr = new GridLayoutManager(act, 1);
        rclrvw_task.setLayoutManager(gridlmngr); // set LayoutManager to RecyclerView
        // 10dp is converted to pixels so the gap looks the same on every screen density.
        rclrvw_task.addItemDecoration(new GridSpacingItemDecoration(1, dpToPx(10), true));
        rclrvw_task.setItemAnimator(new DefaultItemAnimator());

        spnnr_fltr.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                slctdfltrid=""+position;
                // An AsyncTask instance can run only once, so each selection builds a new one.
                // Nothing else in this file starts a fetch, so tasks load only through a spinner
                // selection, and every change of filter fetches again instead of re-filtering
                // arrlst_tasks.
                new gettasks().execute();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // The order of these labels decides the position each one reports, and so the filter id
        // that onPostExecute checks.
        List<String> list = new ArrayList<String>();
        list.add("All");
        list.add("Assigned");
        list.add("Completed");

        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(act,
                android.R.layout.simple_spinner_item, list);
        spnnr_fltr.setAdapter(dataAdapter);

        return rltvlt;

    }//onCreateView

    /**
     * Converts density-independent pixels to whole pixels, rounding to the nearest one; for
     * example, 10dp at a display density of 2.0 gives 20px.
     */
    private int dpToPx(int dp) {
        Resources r = getResources();
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics()));
    }

    /**
     * Sets per-item offsets so the gaps between columns add up to the same width as the outer
     * edges.
     */
    public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {
        /*Custom class describing the properties of items given to recyclerview*/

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
                // Worked example with spanCount 3 and spacing 30: column 0 gets left 30 and right
                // 10, column 1 gets 20 and 20, and column 2 gets 10 and 30. Each inner gap is then
                // 10+20 = 30, matching the edges. With spanCount 1, as used here, every item gets
                // the full spacing on both sides.
                outRect.left = spacing - column * spacing / spanCount; // spacing - column * ((1f / spanCount) * spacing)
                outRect.right = (column + 1) * spacing / spanCount; // (column + 1) * ((1f / spanCount) * spacing)

                // Only the first row gets top spacing; later rows are separated by the bottom
                // spacing of the row above.
                if (position < spanCount) { // top edge
                    outRect.top = spacing;
                }
                outRect.bottom = spacing; // item bottom
            } else {
                // Without edges, spanCount 3 and spacing 30 give column 0 left 0 and right 20,
                // column 1 10 and 10, and column 2 20 and 0. The outer sides get no gap, but inner
                // gaps still total 30.
                outRect.left = column * spacing / spanCount; // column * ((1f / spanCount) * spacing)
                outRect.right = spacing - (column + 1) * spacing / spanCount; // spacing - (column + 1) * ((1f /    spanCount) * spacing)
                // The first row gets no top offset, so the list starts flush with the top of the
                // RecyclerView.
                if (position >= spanCount) {
                    outRect.top = spacing; // item top
                }
            }
        }
    }//GridSpacingDecoration class

    /**
     * Fetches tasks in the background; the params are unused. It returns its results through
     * arrlst_fetched and bool_net, which onPostExecute reads.
     */
    public class gettasks extends AsyncTask<String,String,String> {
        Boolean bool_net=false;
        ArrayList<ContentValues> arrlst_fetched=new ArrayList<>();

        @Override
        protected void onPreExecute() {
            // The rotating loader stays visible from here until onPostExecute hides it.
            imgvw_loader.startAnimation(anim_rotate);
            imgvw_loader.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... params) {
            // Starts from an empty list, so a failed or non-successful fetch ends with no rows.
            arrlst_fetched=new ArrayList<>();
            //namepair list to post to the server
            List<NameValuePair> post_params;
            connchk=new ConnectivityCheck(act);
            // With no connection the request is skipped and bool_net stays false, which makes
            // onPostExecute show the no-internet toast.
            if (connchk.isConnected()) {
                bool_net=true;
                //Post params list
                post_params = new ArrayList<NameValuePair>();
                post_params.add(new BasicNameValuePair(act.getResources().getString(R.string.TAG_DBNAME), _dbname));
                post_params.add(new BasicNameValuePair(act.getResources().getString(R.string.TAG_SI_TASKS_SCHLID), _schoolid));
                try{
                    // Any exception from the request or from parsing is caught below.
                    // arrlst_fetched then keeps whatever rows were added before the failure.
                    JSONObject resp = jhndlr.makeHttpRequest(getResources().getString(R.string.url_slct_tasks), "POST", post_params);
                    Log.e(TAG, "doInBackground: response::" + resp.toString());
                    JSONArray json_jarr;
                    // Rows are parsed only when the success field equals 1; any other value leaves
                    // the list empty, which ends in the error text.
                    if (resp.getInt(getResources().getString(R.string.TAG_SUCCESS)) == 1) {
                        json_jarr = resp.getJSONArray(getResources().getString(R.string.TAG_SI_TASKS));
                        for (int i = 0; i < json_jarr.length(); i++) {
                            JSONObject json_obj = json_jarr.getJSONObject(i);
                            // getString throws when a field is absent, which ends the loop at that
                            // object and keeps only the earlier rows.
                            String id = json_obj.getString(getResources().getString(R.string.TAG_SI_TASKS_ID));
                            String title = json_obj.getString(getResources().getString(R.string.TAG_SI_TASKS_TITLE));
                            String desc = json_obj.getString(getResources().getString(R.string.TAG_SI_TASKS_DESC));
                            String sdate = json_obj.getString(getResources().getString(R.string.TAG_SI_TASKS_SDATE));
                            String edate = json_obj.getString(getResources().getString(R.string.TAG_SI_TASKS_EDATE));
                            String schlid = json_obj.getString(getResources().getString(R.string.TAG_SI_TASKS_SCHLID));
                            String stat = json_obj.getString(getResources().getString(R.string.TAG_SI_TASKS_STAT));

                            // Rows are stored under the same resource keys as the JSON fields, and
                            // onPostExecute reads the status back by that same key.
                            ContentValues cv = new ContentValues();
                            cv.put(getResources().getString(R.string.TAG_SI_TASKS_ID), id);
                            cv.put(getResources().getString(R.string.TAG_SI_TASKS_TITLE), title);
                            cv.put(getResources().getString(R.string.TAG_SI_TASKS_DESC), desc);
                            cv.put(getResources().getString(R.string.TAG_SI_TASKS_SDATE), sdate);
                            cv.put(getResources().getString(R.string.TAG_SI_TASKS_EDATE), edate);
                            cv.put(getResources().getString(R.string.TAG_SI_TASKS_SCHLID), schlid);
                            cv.put(getResources().getString(R.string.TAG_SI_TASKS_STAT), stat);
                            arrlst_fetched.add(cv);
                        }
                    }
                }catch (Exception e){
                    Log.e(TAG, "doInBackground: taskfetch error::" + e.toString());
                }

            }else{
                bool_net=false;

            }

            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            // The shared list is replaced here on the UI thread, not in doInBackground.
            arrlst_tasks=arrlst_fetched;
            imgvw_loader.setVisibility(View.GONE);
            imgvw_loader.clearAnimation();

            // After the toast, processing carries on with the empty list, so the error text is
            // shown as well.
            if (!bool_net){
                // nointernet message Toast

                Toast.makeText(act,act.getResources().getString(R.string.err_internet),Toast.LENGTH_LONG).show();
            }

            try{
                ArrayList<ContentValues> arrlst_tmp=new ArrayList<>();
                if (arrlst_tasks.size()>0){
                    for (int i = 0; i < arrlst_tasks.size(); i++) {
                        ContentValues cv_tmp=arrlst_tasks.get(i);
                        String taskstat=cv_tmp.getAsString(getResources().getString(R.string.TAG_SI_TASKS_STAT));
                        // Filter example: with slctdfltrid "1", a row whose status is "ASSIGNED"
                        // is kept because the comparison ignores case, while "completed" rows are
                        // skipped.
                        if (slctdfltrid.equals("0")){
                            arrlst_tmp.add(cv_tmp);
                        }else if (slctdfltrid.equals("1")){
                            if (taskstat.equalsIgnoreCase("assigned")){
                                arrlst_tmp.add(cv_tmp);
                            }
                        }else if (slctdfltrid.equals("2")){
                            if (taskstat.equalsIgnoreCase("completed")){
                                arrlst_tmp.add(cv_tmp);
                            }
                        }
                    }

                    if (arrlst_tmp.size()>0){
                        // A new adapter is built on every fetch and replaces the old one, so the
                        // list shows only the current filtered rows.
                        adap=new EmpTaskAdapter(act,arrlst_tmp);
                        rclrvw_task.setAdapter(adap);
                        rclrvw_task.setVisibility(View.VISIBLE);
                        txtvw_error.setVisibility(View.GONE);
                    }else{
                        rclrvw_task.setVisibility(View.GONE);
                        txtvw_error.setVisibility(View.VISIBLE);
                    }
                }else{
                    rclrvw_task.setVisibility(View.GONE);
                    txtvw_error.setVisibility(View.VISIBLE);
                }
            }catch (Exception e){
                Log.e(TAG, "onPostExecute: taskfetcherror::" + e.toString());
                rclrvw_task.setVisibility(View.GONE);
                txtvw_error.setVisibility(View.VISIBLE);
            }
        }
    }
}
