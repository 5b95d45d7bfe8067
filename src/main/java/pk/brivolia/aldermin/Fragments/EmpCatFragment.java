/*
 * Loads the employee categories for one school from a web endpoint and shows them as a
 * single-column list. onCreateView reads the school id from the host activity and the database
 * name from the session preferences. It then sets up the RecyclerView with spacing and starts the
 * getEmpCategory task. That task spins a loader and parses the JSON off the main thread into the
 * shared arrlst_cv_empcat list. When it finishes, it either hands the list to an EmpCatAdapter or
 * shows the error text.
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
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

import pk.brivolia.aldermin.Activities.HrSettingsTabActivity;
import pk.brivolia.aldermin.Adapters.EmpCatAdapter;
import pk.brivolia.aldermin.R;
import pk.brivolia.aldermin.Utilities.ConnectivityCheck;
import pk.brivolia.aldermin.Utilities.JsonHandler;

public class EmpCatFragment extends Fragment {

    Activity act;
    String _schoolid="404";
    String _dbname;
    ImageView imgvw_loader;
    TextView txtvw_error;
    RecyclerView rclrvw_empcat;
    /**
     * Rebuilt by getEmpCategory.doInBackground on each run. Its onPostExecute reads it, and
     * AsyncTask runs that step only after the background step has finished.
     */
    ArrayList<ContentValues> arrlst_cv_empcat;
    SharedPreferences spref_sess;
    SharedPreferences.Editor edtr_sess;
    EmpCatAdapter adap;
    ConnectivityCheck connchk;
    String TAG=getClass().getSimpleName();

    public EmpCatFragment(){}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        act=getActivity();
        // The host must be an HrSettingsTabActivity; any other activity makes this cast throw
        // ClassCastException.
        _schoolid=((HrSettingsTabActivity)act)._schoolid;
        spref_sess=act.getApplicationContext().getSharedPreferences(getResources().getString(R.string.spref_sess),act.MODE_PRIVATE);
        edtr_sess=spref_sess.edit();

        try
        {
            // Falls back to the string "404" when the session preferences hold no database name.
            _dbname=spref_sess.getString(getResources().getString(R.string.TAG_DBNAME), "404");
        }
        catch(Exception ex)
        {
            Log.e("SubjFrag", "onCreate: spref error::" + ex.toString());
        }

        View rootview=inflater.inflate(R.layout.fragment_emp_cat, container, false);
        imgvw_loader=(ImageView)rootview.findViewById(R.id.imgvw_loader);
        txtvw_error=(TextView)rootview.findViewById(R.id.txtvw_error);
        rclrvw_empcat=(RecyclerView)rootview.findViewById(R.id.rclrvw_empcat);
        GridLayoutManager gmngr=new GridLayoutManager(act, 1);

        rclrvw_empcat.setLayoutManager(gmngr);
        // One span with 10dp spacing and includeEdge true gives every row the full gap on the
        // left, right and bottom. Only the first row also gets a top gap.
        rclrvw_empcat.addItemDecoration(new GridSpacingItemDecoration(1, dpToPx(10), true));
        rclrvw_empcat.setItemAnimator(new DefaultItemAnimator());

        // A new fetch starts each time the view is created, not only on the fragment's first
        // creation.
        new getEmpCategory().execute();
        return rootview;
    }

    /**
     * TypedValue multiplies dp by the screen density and the result is rounded, so 10dp at a
     * density of 2.0 gives 20px.
     */
    private int dpToPx(int dp) {
        Resources r = getResources();
        int px = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics()));
        return px;
    }

    /**
     * Divides one fixed spacing across the columns of a grid so that the gaps between items come
     * out equal; this fragment uses it with a single column.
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
            // With spanCount 3, positions 0, 1, 2 and 3 fall in columns 0, 1, 2 and 0.
            int column = position % spanCount; // item column

            if (includeEdge) {
                // This uses integer arithmetic. With spacing 30 and spanCount 3, column 0 gets
                // left 30 and right 10, and column 1 gets left 20 and right 20. The 10 plus 20
                // between them again makes 30, and column 2 ends with right 30 on the outer edge.
                outRect.left = spacing - column * spacing / spanCount; // spacing - column * ((1f / spanCount) * spacing)
                outRect.right = (column + 1) * spacing / spanCount; // (column + 1) * ((1f / spanCount) * spacing)

                if (position < spanCount) { // top edge
                    outRect.top = spacing;
                }
                outRect.bottom = spacing; // item bottom
            } else {
                // Without edges the outer sides get no space. With spacing 30 and spanCount 3,
                // column 0 gets left 0 and right 20, column 1 gets 10 and 10, and column 2 gets 20
                // and 0.
                outRect.left = column * spacing / spanCount; // column * ((1f / spanCount) * spacing)
                outRect.right = spacing - (column + 1) * spacing / spanCount; // spacing - (column + 1) * ((1f /    spanCount) * spacing)
                if (position >= spanCount) {
                    outRect.top = spacing; // item top
                }
            }
        }
    }

    /**
     * Runs the category request on a background thread and updates the loader, list and error
     * views on the main thread before and after it.
     */
    public class getEmpCategory extends AsyncTask<String,String,String>{
        /**
         * Set only in doInBackground, and it decides which view onPostExecute shows. It is true
         * only when the server reports success and every entry parses.
         */
        Boolean bool_empcat=false;

        @Override
        protected void onPreExecute() {
            imgvw_loader.startAnimation(AnimationUtils.loadAnimation(act,R.anim.rotate));
            imgvw_loader.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... params) {
            JSONObject jobj;
            JSONArray jarr;
            JsonHandler jhand=new JsonHandler();
            String url;
            arrlst_cv_empcat=new ArrayList<>();
            ContentValues cv_empcat;

            try
            {
                List<NameValuePair> postingList=new ArrayList<NameValuePair>();
                postingList.add(new BasicNameValuePair(getResources().getString(R.string.TAG_DBNAME),_dbname));
                postingList.add(new BasicNameValuePair(getResources().getString(R.string.TAG_SI_EMPCAT_SCHLID), _schoolid));
                Log.e(TAG,"doInBackground: posting list::"+postingList.toString());

                url=getResources().getString(R.string.url_slct_empcat_foradmin);
                jobj=jhand.makeHttpRequest(url,"GET",postingList);

                Log.e(TAG,"doInBackground: json response::"+jobj.toString());

                // A success value other than 1 leaves the flag false. A missing key makes getInt
                // throw JSONException, which the catch below handles.
                if(jobj.getInt(getResources().getString(R.string.TAG_SUCCESS))==1)
                {
                    jarr=jobj.getJSONArray(getResources().getString(R.string.TAG_SI_EMPCAT));
                    // Each entry becomes a ContentValues keyed by the same resource strings used
                    // to read the JSON. It carries the id, name, school id and active values as
                    // strings.
                    for(int i=0;i<jarr.length();i++)
                    {
                        jobj=jarr.getJSONObject(i);
                        cv_empcat=new ContentValues();
                        cv_empcat.put(getResources().getString(R.string.TAG_SI_EMPCAT_ID),jobj.getString(getResources().getString(R.string.TAG_SI_EMPCAT_ID)));
                        cv_empcat.put(getResources().getString(R.string.TAG_SI_EMPCAT_NAME),jobj.getString(getResources().getString(R.string.TAG_SI_EMPCAT_NAME)));
                        cv_empcat.put(getResources().getString(R.string.TAG_SI_EMPCAT_SCHLID), jobj.getString(getResources().getString(R.string.TAG_SI_EMPCAT_SCHLID)));
                        cv_empcat.put(getResources().getString(R.string.TAG_SI_EMPCAT_ACTIVE),jobj.getString(getResources().getString(R.string.TAG_SI_EMPCAT_ACTIVE)));
                        arrlst_cv_empcat.add(cv_empcat);
                    }
                    // A success response with an empty array still sets the flag. The list is then
                    // shown with no rows and the error text stays hidden.
                    bool_empcat=true;
                }
                else
                {
                    bool_empcat=false;
                }
            }
            catch(Exception ex)
            {
                Log.e(TAG,"doInBackground: cat fetch error::"+ex.toString());
                // Any exception during the request or parsing, including one bad entry, leads to
                // the error view even if earlier entries were parsed.
                bool_empcat=false;
            }
            // The return value is unused; the outcome travels through bool_empcat and the shared
            // list instead.
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            imgvw_loader.clearAnimation();
            imgvw_loader.setVisibility(View.GONE);
            if(bool_empcat)
            {
                adap=new EmpCatAdapter(act,arrlst_cv_empcat);
                rclrvw_empcat.setAdapter(adap);
                rclrvw_empcat.setVisibility(View.VISIBLE);
                txtvw_error.setVisibility(View.GONE);
            }
            else
            {
                rclrvw_empcat.setVisibility(View.GONE);
                txtvw_error.setVisibility(View.VISIBLE);
            }
        }
    }
}
