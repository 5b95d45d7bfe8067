/*
 * Fetches the signed-in student's tasks from a server and shows them in a one-column list,
 * filtered by status through a spinner. onCreateView reads the database name and student id from
 * the session preferences, sets up the list and the spinner, and hooks the spinner so that each
 * selection stores its position as the filter and starts a new gettasks background task. That task
 * posts the database name and student id, turns each returned task into a ContentValues in
 * doInBackground, and then in onPostExecute keeps the tasks that match the filter and shows either
 * the list or the error text. Nothing is cached between selections, so every filter change repeats
 * the network fetch.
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

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

import pk.brivolia.aldermin.Activities.StdCollabTabActivity;
import pk.brivolia.aldermin.Adapters.TaskAdapter;
import pk.brivolia.aldermin.R;
import pk.brivolia.aldermin.Utilities.ConnectivityCheck;
import pk.brivolia.aldermin.Utilities.JsonHandler;

public class StdTaskFragment extends Fragment
{
    Activity act;
    /**
     * "404" stays in place when the preferences lack a key, and it is then sent to the server as
     * is.
     */
    String _schoolid="404",_dbname="404";
    SharedPreferences spref_sess;
    SharedPreferences.Editor edtr_sess;
    ConnectivityCheck connchk;
    Animation anim_rotate;
    /**
     * slctdfltrid holds the spinner position as a string: "0" all, "1" assigned, "2" completed.
     * onPostExecute reads it when results arrive, so the filter applied is the selection at that
     * moment.
     */
    String TAG = getClass().getSimpleName(),slctdfltrid="",_stdid="";
    ImageView imgvw_loader;
    RecyclerView rclrvw_task;
    TaskAdapter adap;
    /**
     * Replaced wholesale by the list each finished fetch produces.
     */
    ArrayList<ContentValues> arrlst_tasks;
    JsonHandler jhndlr = new JsonHandler();
    Spinner spnnr_fltr;
    TextView txtvw_error;
    public StdTaskFragment()
    {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {

        // Inflate the layout for this fragment
        act = getActivity();
        // The cast requires the host to be StdCollabTabActivity, otherwise a ClassCastException is
        // thrown here.
        _schoolid=((StdCollabTabActivity)act)._schoolid;
        spref_sess = act.getApplicationContext().getSharedPreferences(getResources().getString(R.string.spref_sess), Context.MODE_PRIVATE);
        edtr_sess = spref_sess.edit();

        // If either lookup throws, the "404" defaults from the field declarations remain.
        try
        {
            _dbname=spref_sess.getString(getResources().getString(R.string.TAG_DBNAME),"404");
            _stdid=spref_sess.getString(getResources().getString(R.string.TAG_SI_APPUSERS_SYSID),"404");
        }
        catch (Exception e)
        {
            Log.e("SubjFrag", "onCreate: spref error::"+e.toString() );
        }
        View view= inflater.inflate(R.layout.fragment_std_task, container, false);
        anim_rotate = AnimationUtils.loadAnimation(act, R.anim.rotate);
        imgvw_loader = (ImageView) view.findViewById(R.id.imgvw_loader);
        rclrvw_task = (RecyclerView) view.findViewById(R.id.rclrvw_task);
        txtvw_error = (TextView) view.findViewById(R.id.txtvw_error);
        spnnr_fltr = (Spinner) view.findViewById(R.id.spnnr_fltr);
        connchk = new ConnectivityCheck(act);
        // Only reports connectivity on the activity's root view; the fetch still runs when
        // offline.
        connchk.isConnected_snackbar(act.getWindow().getDecorView().getRootView());
        GridLayoutManager glm = new GridLayoutManager(act, 1);
        rclrvw_task.setLayoutManager(glm);
        // Spacing is given in dp and converted to pixels before the decoration is built.
        int spanCount = 1;
        int spacing = 10;
        boolean includeEdge = true;
        rclrvw_task.addItemDecoration(new GridSpacingItemDecoration(spanCount, dpToPx(spacing), includeEdge));
        rclrvw_task.setItemAnimator(new DefaultItemAnimator());

        spnnr_fltr.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l)
            {
                // Stored as the position string that the filter branches in onPostExecute compare
                // against.
                slctdfltrid=i+"";
                // A fresh instance is needed each time because an AsyncTask can be executed only
                // once.
                new gettasks().execute();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        // The order of these entries fixes the positions 0, 1 and 2 used by the status filter.
        List<String> catgr = new ArrayList<>();
        catgr.add("All");
        catgr.add("Assigned");
        catgr.add("Completed");
        ArrayAdapter arad = new ArrayAdapter(act,android.R.layout.simple_spinner_item,catgr);
        spnnr_fltr.setAdapter(arad);


        return view;
    }


    /**
     * Converting dp to pixel
     */
    private int dpToPx(int dp) {
        Resources r = getResources();
        // Scales by screen density and rounds, e.g. 10 dp at density 2.0 gives 20 px.
        int px = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics()));
        return px;
    }
    /**
     * Gives each grid cell margins so that columns share the spacing evenly; here it is used with
     * one column.
     */
    public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration
    {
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
            // Example with includeEdge, spanCount 2 and spacing 20: column 0 gets left 20, right
            // 10; column 1 gets left 10, right 20. With spanCount 1 the column is always 0, so
            // left and right both equal spacing.
            int column = position % spanCount; // item column

            if (includeEdge) {
                outRect.left = spacing - column * spacing / spanCount; // spacing - column * ((1f / spanCount) * spacing)
                outRect.right = (column + 1) * spacing / spanCount; // (column + 1) * ((1f / spanCount) * spacing)

                // Only the first row gets top space; every row gets bottom space, so each gap
                // between rows is one spacing wide.
                if (position < spanCount) { // top edge
                    outRect.top = spacing;
                }
                outRect.bottom = spacing; // item bottom
            } else {
                // Without edges the outer sides get no space, and top space goes only to rows
                // after the first.
                outRect.left = column * spacing / spanCount; // column * ((1f / spanCount) * spacing)
                outRect.right = spacing - (column + 1) * spacing / spanCount; // spacing - (column + 1) * ((1f / spanCount) * spacing)
                if (position >= spanCount) {
                    outRect.top = spacing; // item top
                }
            }
        }
    }

    public class gettasks extends AsyncTask<String, String, String>
    {
        /**
         * Filled in the background and handed to the fragment in onPostExecute; the String result
         * is not used.
         */
        ArrayList<ContentValues> arrlst_fetched = new ArrayList<>();
        @Override
        protected void onPreExecute()
        {
            imgvw_loader.startAnimation(anim_rotate);
            imgvw_loader.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... params)
        {
            // Reset so that a failed request yields an empty list.
            arrlst_fetched = new ArrayList<>();
            List<NameValuePair> lst_nvp = new ArrayList<>();
            lst_nvp.add(new BasicNameValuePair(act.getResources().getString(R.string.TAG_DBNAME),_dbname));
            lst_nvp.add(new BasicNameValuePair(act.getResources().getString(R.string.TAG_SI_STUDENTS_ID),_stdid));
            try
            {
                // Runs off the UI thread; response fields are looked up by keys held in string
                // resources.
                JSONObject jobj = jhndlr.makeHttpRequest(getResources().getString(R.string.url_slct_tasks_bystdid), "POST", lst_nvp);
                Log.e(TAG, "doInBackground: response::"+jobj.toString() );
                // A missing success key throws and any value other than 1 skips parsing; either
                // way the list stays empty and the error text is shown.
                int success = jobj.getInt(getResources().getString(R.string.TAG_SUCCESS));
                if (success == 1)
                {
                    JSONArray jarrtsk = jobj.getJSONArray(getResources().getString(R.string.TAG_SI_TASKS));
                    for (int i=0;i<jarrtsk.length();i++)
                    {
                        JSONObject jobjtsk = jarrtsk.getJSONObject(i);
                        // getString throws if a field is missing, which ends the loop in the catch
                        // below; tasks already added are still shown.
                        String tskid=jobjtsk.getString(getResources().getString(R.string.TAG_SI_TASKS_ID));
                        String tsktitle=jobjtsk.getString(getResources().getString(R.string.TAG_SI_TASKS_TITLE));
                        String tskdesc=jobjtsk.getString(getResources().getString(R.string.TAG_SI_TASKS_DESC));
                        String tsksdate=jobjtsk.getString(getResources().getString(R.string.TAG_SI_TASKS_SDATE));
                        String tskedate=jobjtsk.getString(getResources().getString(R.string.TAG_SI_TASKS_EDATE));
                        String tsksid=jobjtsk.getString(getResources().getString(R.string.TAG_SI_TASKS_SCHLID));
                        String tskstat=jobjtsk.getString(getResources().getString(R.string.TAG_SI_TASKS_STAT));
                        // Keys mirror the response keys, so the adapter and the filter read fields
                        // by the same resource strings.
                        ContentValues cv = new ContentValues();
                        cv.put(getResources().getString(R.string.TAG_SI_TASKS_ID),tskid);
                        cv.put(getResources().getString(R.string.TAG_SI_TASKS_TITLE),tsktitle);
                        cv.put(getResources().getString(R.string.TAG_SI_TASKS_DESC),tskdesc);
                        cv.put(getResources().getString(R.string.TAG_SI_TASKS_SDATE),tsksdate);
                        cv.put(getResources().getString(R.string.TAG_SI_TASKS_EDATE),tskedate);
                        cv.put(getResources().getString(R.string.TAG_SI_TASKS_SCHLID),tsksid);
                        cv.put(getResources().getString(R.string.TAG_SI_TASKS_STAT),tskstat);
                        arrlst_fetched.add(cv);
                     }
                }

            }
            catch (Exception e)
            {
                Log.e(TAG, "doInBackground: taskfetch error::"+ e.toString());
            }
            return null;
        }

        @Override
        protected void onPostExecute(String file_url)
        {
            // Runs on the UI thread, so the views can be touched from here on.
            arrlst_tasks = arrlst_fetched;
            imgvw_loader.setVisibility(View.GONE);
            imgvw_loader.clearAnimation();
            try
            {
                ArrayList<ContentValues> arrlstformftasks = new ArrayList<>();
                if (arrlst_tasks.size() > 0)
                {
                    for (int i=0;i<arrlst_tasks.size();i++)
                    {
                        ContentValues cv = arrlst_tasks.get(i);
                        // Every stored entry has a status key, so stat is not null here. Matching
                        // is case-insensitive, and a filter value other than "0", "1" or "2" adds
                        // nothing.
                        String stat=cv.getAsString(getResources().getString(R.string.TAG_SI_TASKS_STAT));
                        if(slctdfltrid.equals("0"))
                            arrlstformftasks.add(cv);
                        else if(slctdfltrid.equals("1"))
                        {
                            if(stat.equalsIgnoreCase("assigned"))
                                arrlstformftasks.add(cv);
                        }
                        else if(slctdfltrid.equals("2"))
                        {
                            if(stat.equalsIgnoreCase("completed"))
                                arrlstformftasks.add(cv);
                        }
                    }
                    // A filter that leaves no tasks shows the error text, just as an empty fetch
                    // does.
                    if (arrlstformftasks.size() > 0)
                    {
                        // A new adapter replaces the old one on every fetch rather than updating
                        // it.
                        adap = new TaskAdapter(act, arrlstformftasks);
                        rclrvw_task.setAdapter(adap);
                        rclrvw_task.setVisibility(View.VISIBLE);
                        txtvw_error.setVisibility(View.GONE);
                    }
                    else
                    {
                        rclrvw_task.setVisibility(View.GONE);
                        txtvw_error.setVisibility(View.VISIBLE);
                    }

                }
                else
                {
                    rclrvw_task.setVisibility(View.GONE);
                    txtvw_error.setVisibility(View.VISIBLE);

                }

            }
            catch (Exception e)
            {
                Log.e(TAG, "onPostExecute: taskfetcherror::"+ e.toString());
                rclrvw_task.setVisibility(View.GONE);
                txtvw_error.setVisibility(View.VISIBLE);
            }
        }
    }
}
