/*
 * Shows one school's tasks in a single-column list that a spinner filters by status. onCreate
 * reads the school id from the launching intent and the database name from session preferences,
 * then sets up the list, its spacing and the spinner. Each spinner selection runs a gettasks task.
 * The task posts both values to the tasks URL and turns each returned JSON task into a
 * ContentValues row off the UI thread. On the UI thread it then keeps the rows matching the
 * selected position and shows either the list or the error text.
 */
package pk.brivolia.aldermin.Activities;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

import pk.brivolia.aldermin.Adapters.TaskAdapter;
import pk.brivolia.aldermin.R;
import pk.brivolia.aldermin.Utilities.ConnectivityCheck;
import pk.brivolia.aldermin.Utilities.JsonHandler;

public class TaskViewActivity extends AppCompatActivity {

    ImageView imgvw_loader;
    RecyclerView rclrvw_task;
    TaskAdapter adap;
    TextView txtvw_error;
    Spinner spnnr_fltr;

    SharedPreferences spref_sess;
    SharedPreferences.Editor edtr_sess;
    ArrayList<ContentValues> arrlst_tasks;
    Animation anim_rotate;
    /**
     * Each fetch sends both of these as POST parameters, and the Home action passes _schoolid on
     * to the dashboard.
     */
    String _dbname="404", _schoolid="404";
    ConnectivityCheck connchk;
    /**
     * slctdfltrid holds the spinner position as a string ("0", "1" or "2"), and onPostExecute
     * compares against it to choose the filter.
     */
    String TAG="TaskViewAct", sdate="404", slctdfltrid="404";
    Context context = TaskViewActivity.this;
    JsonHandler jhndlr = new JsonHandler();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_view);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        try {
            // The catch below resets the id to "404" only when reading the extra throws; an absent
            // extra is not caught here.
            _schoolid = getIntent().getStringExtra(getResources().getString(R.string.TAG_SI_SCHOOLS_ID));
        }
        catch (Exception e) {
            Log.e(TAG, "onCreate: intent fetch error::"+e.toString());
            _schoolid="404";
        }
        // Mode 0 is Context.MODE_PRIVATE, so the database name comes from this app's private
        // session file.
        spref_sess = getApplicationContext().getSharedPreferences(getResources().getString(R.string.spref_sess), 0);
        edtr_sess = spref_sess.edit();
        _dbname = spref_sess.getString(getResources().getString(R.string.TAG_DBNAME), "404");
        anim_rotate = AnimationUtils.loadAnimation(context, R.anim.rotate);
        imgvw_loader = (ImageView) findViewById(R.id.imgvw_loader);
        rclrvw_task = (RecyclerView) findViewById(R.id.rclrvw_task);
        txtvw_error = (TextView) findViewById(R.id.txtvw_error);
        spnnr_fltr = (Spinner) findViewById(R.id.spnnr_fltr);
        connchk = new ConnectivityCheck(context);
        connchk.isConnected_snackbar(getWindow().getDecorView().getRootView());
        // A span count of 1 makes the grid a plain vertical list.
        GridLayoutManager grdlmngr = new GridLayoutManager(context, 1);
        rclrvw_task.setLayoutManager(grdlmngr);
        // With one span every item is in column 0, so 10dp becomes left and right padding and
        // bottom spacing on every item, plus top spacing on the first item.
        rclrvw_task.addItemDecoration(new GridSpacingItemDecoration(1, dpToPx(10), true));
        rclrvw_task.setItemAnimator(new DefaultItemAnimator());
        spnnr_fltr.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The position is stored as text so onPostExecute can match it against "0", "1"
                // and "2".
                slctdfltrid = ""+position;
                // Each selection starts a new task; each task fills its own list and hands it to
                // arrlst_tasks on the UI thread when it finishes.
                new gettasks().execute();
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // The order of these labels must stay All, Assigned, Completed, because positions 0, 1 and
        // 2 are the filter ids checked in onPostExecute.
        List<String> list_categories=new ArrayList<>();
        list_categories.add("All");
        list_categories.add("Assigned");
        list_categories.add("Completed");
        ArrayAdapter<String> adapter_categories = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, list_categories);
        // Once laid out, the spinner reports its initial selection (All), which triggers the first
        // fetch.
        spnnr_fltr.setAdapter(adapter_categories);
    }

    /**
     * Multiplies by the display density and rounds; for example, 10dp on a density-2.0 screen
     * gives 20px.
     */
    private int dpToPx(int dp) {
        Resources r = getResources();
        int px = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics()));
        return px;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_school_org_tab, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home action returns to the admin dashboard for the current school
        int id = item.getItemId();
        // finish() keeps this screen off the back stack, and the call still falls through to
        // super, which supplies the return value.
        if(id==R.id.action_home){
            Intent itnt = new Intent(context, AdminDashActivity.class);
            itnt.putExtra(getResources().getString(R.string.TAG_SI_SCHOOLS_ID), _schoolid);
            startActivity(itnt);
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Splits spacing among the columns so adjacent items are always separated by a full spacing
     * gap. includeEdge adds that spacing on the outer sides and top, and integer division
     * truncates each share.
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
                // For example, with spanCount 3 and spacing 30, columns 0, 1 and 2 get left/right
                // of 30/10, 20/20 and 10/30. Every gap between neighbours is then 10+20=30, and
                // each outer edge is 30.
                outRect.left = spacing - column * spacing / spanCount; // spacing - column * ((1f / spanCount) * spacing)
                outRect.right = (column + 1) * spacing / spanCount; // (column + 1) * ((1f / spanCount) * spacing)
                if (position < spanCount) { // top edge
                    outRect.top = spacing;
                }
                outRect.bottom = spacing; // item bottom
            } else {
                // With the same numbers, columns get 0/20, 10/10 and 20/0, so the outer edges are
                // 0 and inner gaps stay 30.
                outRect.left = column * spacing / spanCount; // column * ((1f / spanCount) * spacing)
                outRect.right = spacing - (column + 1) * spacing / spanCount; // spacing - (column + 1) * ((1f /    spanCount) * spacing)
                // Only rows after the first get top spacing, so the first row sits flush with the
                // top edge.
                if (position >= spanCount) {
                    outRect.top = spacing; // item top
                }
            }
        }
    }

    /**
     * Each execution is one network fetch. onPreExecute and onPostExecute run on the UI thread
     * around the background request, and doInBackground only builds arrlst_fetched.
     */
    public class gettasks extends AsyncTask<String,String,String>{
        ArrayList<ContentValues> arrlst_fetched = new ArrayList<ContentValues>();

        @Override
        protected void onPreExecute() {
            // The rotating loader stays visible until onPostExecute hides it and clears the
            // animation.
            imgvw_loader.startAnimation(anim_rotate);
            imgvw_loader.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... params) {
            // Starting from an empty list means a failed request or a non-success response leaves
            // nothing, which onPostExecute shows as the error text.
            arrlst_fetched=new ArrayList<>();
            List<NameValuePair> param_tasks = new ArrayList<NameValuePair>();
            param_tasks.add(new BasicNameValuePair(getResources().getString(R.string.TAG_DBNAME), _dbname));
            param_tasks.add(new BasicNameValuePair(getResources().getString(R.string.TAG_SI_TASKS_SCHLID), _schoolid));
            try {
                JSONObject json_tasks =jhndlr.makeHttpRequest(getResources().getString(R.string.url_slct_tasks), "POST", param_tasks);
                Log.e(TAG, "doInBackground: response::"+json_tasks.toString());
                // Rows are parsed only when the success field equals 1; any other value skips
                // parsing and leaves the list empty.
                if (json_tasks.getInt(getResources().getString(R.string.TAG_SUCCESS)) == 1) {
                    JSONArray jarr=json_tasks.getJSONArray(getResources().getString(R.string.TAG_SI_TASKS));
                    // A missing key makes getString throw, which leaves the loop. Rows added
                    // before that point stay in the list.
                    for(int l=0; l<jarr.length(); l++){
                        JSONObject jobj= jarr.getJSONObject(l);
                        String id = jobj.getString(getResources().getString(R.string.TAG_SI_TASKS_ID));
                        String titl = jobj.getString(getResources().getString(R.string.TAG_SI_TASKS_TITLE));
                        String desc = jobj.getString(getResources().getString(R.string.TAG_SI_TASKS_DESC));
                        String sdate = jobj.getString(getResources().getString(R.string.TAG_SI_TASKS_SDATE));
                        String edate = jobj.getString(getResources().getString(R.string.TAG_SI_TASKS_EDATE));
                        String schlid = jobj.getString(getResources().getString(R.string.TAG_SI_TASKS_SCHLID));
                        String stat = jobj.getString(getResources().getString(R.string.TAG_SI_TASKS_STAT));
                        ContentValues cv = new ContentValues();
                        cv.put(getResources().getString(R.string.TAG_SI_TASKS_ID), id);
                        cv.put(getResources().getString(R.string.TAG_SI_TASKS_TITLE), titl);
                        cv.put(getResources().getString(R.string.TAG_SI_TASKS_DESC), desc);
                        cv.put(getResources().getString(R.string.TAG_SI_TASKS_SDATE), sdate);
                        cv.put(getResources().getString(R.string.TAG_SI_TASKS_EDATE), edate);
                        cv.put(getResources().getString(R.string.TAG_SI_TASKS_SCHLID), schlid);
                        cv.put(getResources().getString(R.string.TAG_SI_TASKS_STAT), stat);
                        arrlst_fetched.add(cv);
                    }
                }
            }
            catch (Exception e){
                Log.e(TAG, "doInBackground: taskfetch error::" + e.toString());
            }
            // The result is unused; onPostExecute reads arrlst_fetched instead of its argument.
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            // Filtering happens here, not in the background, so it reads slctdfltrid as it stands
            // when the fetch finishes.
            arrlst_tasks=arrlst_fetched;
            imgvw_loader.setVisibility(View.GONE);
            imgvw_loader.clearAnimation();

            try {
                ArrayList<ContentValues> filter_arrlst_tasks = new ArrayList<ContentValues>();
                // An empty fetch goes straight to the error text.
                if(arrlst_tasks.size()>0){
                    for(int m=0; m<arrlst_tasks.size(); m++){
                        ContentValues cv = arrlst_tasks.get(m);
                        String stat = cv.getAsString(getResources().getString(R.string.TAG_SI_TASKS_STAT));
                        // Status matching ignores case, so "ASSIGNED" counts under position 1. A
                        // status other than assigned or completed is shown only under All.
                        if(slctdfltrid.equals("0")){
                            filter_arrlst_tasks.add(cv);
                        }
                        else if(slctdfltrid.equals("1")){
                            if(stat.equalsIgnoreCase("assigned")){
                                filter_arrlst_tasks.add(cv);
                            }
                        }
                        else if(slctdfltrid.equals("2")){
                            if(stat.equalsIgnoreCase("completed")){
                                filter_arrlst_tasks.add(cv);
                            }
                        }
                    }
                    // A new adapter replaces the old one on every fetch, and a filter that matches
                    // nothing shows the error text even when tasks were fetched.
                    if(filter_arrlst_tasks.size()>0) {
                        adap = new TaskAdapter(context, filter_arrlst_tasks);
                        rclrvw_task.setAdapter(adap);
                        rclrvw_task.setVisibility(View.VISIBLE);
                        txtvw_error.setVisibility(View.GONE);
                    }
                    else {
                        rclrvw_task.setVisibility(View.GONE);
                        txtvw_error.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    rclrvw_task.setVisibility(View.GONE);
                    txtvw_error.setVisibility(View.VISIBLE);
                }
            }
            catch (Exception e){
                // Any failure while filtering or binding hides the list and shows the error text.
                Log.e(TAG, "onPostExecute: taskfetcherror::"+e.toString());
                rclrvw_task.setVisibility(View.GONE);
                txtvw_error.setVisibility(View.VISIBLE);
            }
        }
    }
}
