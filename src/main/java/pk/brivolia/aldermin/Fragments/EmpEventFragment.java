/*
 * Fetches a school's events from a web endpoint and lists them in a single-column RecyclerView.
 * onCreateView takes the school id from the host activity, which may be either of two
 * collaboration tab activities, and reads the database name from the session preferences. It then
 * sets up the list and starts the getevents task. That task shows a rotating loader, checks
 * connectivity, posts the request and parses each event into a ContentValues in the shared
 * arrlst_events list. onPostExecute shows a toast when offline, then shows the list if it holds
 * any event and the error text otherwise.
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

import pk.brivolia.aldermin.Activities.EmpCollabTabActivity;
import pk.brivolia.aldermin.Activities.StdCollabTabActivity;
import pk.brivolia.aldermin.Adapters.EmpEventsAdapter;
import pk.brivolia.aldermin.R;
import pk.brivolia.aldermin.Utilities.ConnectivityCheck;
import pk.brivolia.aldermin.Utilities.JsonHandler;

public class EmpEventFragment extends Fragment {

    Activity act;
    /**
     * Both start as the string "404" and are replaced in onCreateView. The database name keeps
     * "404" when the preference is missing.
     */
    String _schoolid="404",_dbname="404";
    String TAG="EmpEventFrag";
    ImageView imgvw_loader;
    RecyclerView rclrvw_events;
    /**
     * Replaced with a fresh list at the start of each background run and read by onPostExecute
     * after that run ends.
     */
    ArrayList<ContentValues> arrlst_events;
    /**
     * Loaded once in onCreateView and reused by every run of getevents.
     */
    Animation anim_rotate;
    TextView txtvw_error;
    JsonHandler jhndlr=new JsonHandler();
    ConnectivityCheck connchk;
    SharedPreferences spref_sess;
    SharedPreferences.Editor edtr_sess;

    EmpEventsAdapter adap;

    public EmpEventFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View rootview=inflater.inflate(R.layout.fragment_emp_event, container, false);

        act=getActivity();

        try {
            // The host is tried as an EmpCollabTabActivity first. If that cast fails, the
            // ClassCastException falls through to StdCollabTabActivity, and any other host makes
            // that second cast throw out of onCreateView.
            _schoolid = ((EmpCollabTabActivity) act)._schoolid;
        }
        catch(Exception ex)
        {
            _schoolid=((StdCollabTabActivity)act)._schoolid;
        }


        spref_sess=act.getApplicationContext().getSharedPreferences(getResources().getString(R.string.spref_sess),act.MODE_PRIVATE);
        edtr_sess=spref_sess.edit();

        try
        {
            _dbname=spref_sess.getString(getResources().getString(R.string.TAG_DBNAME), "404");
        }
        catch(Exception ex)
        {
            Log.e("SubjFrag", "onCreate: spref error::" + ex.toString());
        }

        // This must be loaded before the task is executed, because onPreExecute runs right away on
        // execute and starts this animation.
        anim_rotate= AnimationUtils.loadAnimation(act,R.anim.rotate);
        imgvw_loader=(ImageView)rootview.findViewById(R.id.imgvw_loader);
        txtvw_error=(TextView)rootview.findViewById(R.id.txtvw_error);
        // The event list uses the view with id rclrvw_task in this layout.
        rclrvw_events=(RecyclerView)rootview.findViewById(R.id.rclrvw_task);

        GridLayoutManager gmngr=new GridLayoutManager(act,1);
        rclrvw_events.setLayoutManager(gmngr);
        // One column with 10dp spacing and edges: each row gets the full gap on both sides and
        // below, and only the first row gets one above.
        rclrvw_events.addItemDecoration(new GridSpacingItemDecoration(1,dpToPx(10),true));
        rclrvw_events.setItemAnimator(new DefaultItemAnimator());

        // A new fetch starts each time the view is created.
        new getevents().execute();
        return rootview;
    }

    /**
     * 10dp at a density of 3.0 becomes 30px after rounding.
     */
    private int dpToPx(int dp) {
        Resources r = getResources();
        int px = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics()));
        return px;
    }

    /**
     * Spreads one fixed spacing over the grid columns. With includeEdge, the outer edges also get
     * the full spacing.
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
                // With spacing 40 and spanCount 2, column 0 gets left 40 and right 20, and column
                // 1 gets left 20 and right 40. The inner gap is therefore also 40.
                outRect.left = spacing - column * spacing / spanCount; // spacing - column * ((1f / spanCount) * spacing)
                outRect.right = (column + 1) * spacing / spanCount; // (column + 1) * ((1f / spanCount) * spacing)

                if (position < spanCount) { // top edge
                    outRect.top = spacing;
                }
                outRect.bottom = spacing; // item bottom
            } else {
                // Without edges, spacing 40 and spanCount 2 give column 0 left 0 and right 20, and
                // column 1 left 20 and right 0.
                outRect.left = column * spacing / spanCount; // column * ((1f / spanCount) * spacing)
                outRect.right = spacing - (column + 1) * spacing / spanCount; // spacing - (column + 1) * ((1f /    spanCount) * spacing)
                // Every row after the first gets the spacing above it, so the first row sits flush
                // with the top.
                if (position >= spanCount) {
                    outRect.top = spacing; // item top
                }
            }
        }
    }

    /**
     * Checks connectivity and runs the event request on a background thread. It updates the
     * loader, list and error views on the main thread before and after that work.
     */
    public class getevents extends AsyncTask<String,String,String>{
        /**
         * Records only whether the connectivity check passed. It stays true even if the request or
         * parsing fails later, so it decides the toast but not which view is shown.
         */
        Boolean bool_net=false;

        @Override
        protected void onPreExecute() {
            imgvw_loader.startAnimation(anim_rotate);
            imgvw_loader.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... params) {
            JSONObject jobj;
            JSONArray jarr;
            String url;
            ContentValues cv_event;
            arrlst_events=new ArrayList<>();

            // The check runs in the background step. When it reports no connection, the request is
            // skipped and the list stays empty.
            connchk=new ConnectivityCheck(act);
            if(connchk.isConnected())
            {
                bool_net=true;

                List<NameValuePair> postingList=new ArrayList<NameValuePair>();
                postingList.add(new BasicNameValuePair(act.getResources().getString(R.string.TAG_DBNAME),_dbname));
                // The request sends the database name and the school id under keys taken from
                // string resources.
                postingList.add(new BasicNameValuePair(act.getResources().getString(R.string.TAG_SI_EVENTS_SCHLID),_schoolid));


                try
                {
                    Log.e(TAG, "doInBackground: posting list"+postingList.toString());
                    url=getResources().getString(R.string.url_slct_events);
                    // Sent as a POST carrying the two parameters above.
                    jobj=jhndlr.makeHttpRequest(url,"POST",postingList);
                    Log.e(TAG,"doInBackground: json response::"+jobj.toString());

                    // When success is not 1, nothing is added, and the empty list leads to the
                    // error text.
                    if(jobj.getInt(getResources().getString(R.string.TAG_SUCCESS))==1)
                    {
                        jarr=jobj.getJSONArray(getResources().getString(R.string.TAG_SI_EVENTS));
                        for(int i=0;i<jarr.length();i++)
                        {
                            jobj=jarr.getJSONObject(i);
                            // These locals shadow the fragment's fields inside the loop. Reading
                            // each event's school id therefore leaves the _schoolid used for the
                            // request unchanged.
                            String _id,_sdate,_edate,_title,_desc,_isholiday,_iscommon,_schoolid;

                            _id=jobj.getString(getResources().getString(R.string.TAG_SI_EVENTS_ID));
                            _sdate=jobj.getString(getResources().getString(R.string.TAG_SI_EVENTS_SDATE));
                            _edate=jobj.getString(getResources().getString(R.string.TAG_SI_EVENTS_EDATE));
                            _title=jobj.getString(getResources().getString(R.string.TAG_SI_EVENTS_TITLE));
                            _desc=jobj.getString(getResources().getString(R.string.TAG_SI_EVENTS_DESC));
                            _isholiday=jobj.getString(getResources().getString(R.string.TAG_SI_EVENTS_ISHOLIDAY));
                            _iscommon=jobj.getString(getResources().getString(R.string.TAG_SI_EVENTS_ISCOMMON));
                            _schoolid=jobj.getString(getResources().getString(R.string.TAG_SI_EVENTS_SCHLID));

                            cv_event=new ContentValues();
                            // An extra "type" key set to "event" is stored alongside the eight
                            // fields read from the server.
                            cv_event.put("type","event");
                            cv_event.put(getResources().getString(R.string.TAG_SI_EVENTS_ID),_id);
                            cv_event.put(getResources().getString(R.string.TAG_SI_EVENTS_SDATE),_sdate);
                            cv_event.put(getResources().getString(R.string.TAG_SI_EVENTS_EDATE),_edate);
                            cv_event.put(getResources().getString(R.string.TAG_SI_EVENTS_TITLE),_title);
                            cv_event.put(getResources().getString(R.string.TAG_SI_EVENTS_DESC),_desc);
                            cv_event.put(getResources().getString(R.string.TAG_SI_EVENTS_ISHOLIDAY),_isholiday);
                            cv_event.put(getResources().getString(R.string.TAG_SI_EVENTS_ISCOMMON),_iscommon);
                            cv_event.put(getResources().getString(R.string.TAG_SI_EVENTS_SCHLID),_schoolid);

                            // Entries are added one at a time, so an exception on a later event
                            // leaves the earlier ones in the list.
                            arrlst_events.add(cv_event);
                        }
                    }
                }
                catch(Exception ex)
                {
                    // The failure is logged without the exception text and is otherwise silent.
                    // Any entries added before it are still shown.
                    Log.e(TAG, "doInBackground: event fetch error::");
                }

            }
            else
                bool_net=false;

            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            imgvw_loader.setVisibility(View.GONE);
            imgvw_loader.clearAnimation();

            // The toast reports only the failed connectivity check; the view updates below still
            // run.
            if(!bool_net)
            {
                Toast.makeText(act,act.getString(R.string.err_internet),Toast.LENGTH_LONG).show();
            }

            // The choice depends only on the list size. One or more parsed events show the list.
            // None, whether from no network, a non-success response or a failure before the first
            // event, shows the error text.
            if(arrlst_events.size()>0)
            {
                adap=new EmpEventsAdapter(act,arrlst_events);
                rclrvw_events.setAdapter(adap);
                rclrvw_events.setVisibility(View.VISIBLE);
                txtvw_error.setVisibility(View.GONE);
            }
            else
            {
                rclrvw_events.setVisibility(View.GONE);
                txtvw_error.setVisibility(View.VISIBLE);
            }
        }
    }
}
