/*
 * Shows the subjects of one class in the host activity's school. A background task posts the
 * school id and the session database name to the classes URL and fills the spinner with one entry
 * per class. Each spinner selection then starts a second task that posts the chosen class id to
 * the subjects URL and shows the result either in a one-column RecyclerView or as an error text.
 * The selected class id lives in slctdid, which the listener and both tasks share, and "404" there
 * means no class. A subjects task copies that id when it starts and drops its result if the
 * selection has moved on, so only the latest class reaches the list.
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

import pk.brivolia.aldermin.Activities.SchoolOrgTabActivity;
import pk.brivolia.aldermin.Adapters.SubjectsAdapter;
import pk.brivolia.aldermin.R;
import pk.brivolia.aldermin.Utilities.JsonHandler;

public class SubjectsFragment extends Fragment
{

    /**
     * Spinner positions match indexes in arrlst_cv_classes whenever that list is non-empty,
     * because getclasses builds the labels in list order; the selection listener relies on this.
     */
    Spinner spnnr_classes;
    Activity act;
    RecyclerView rclrvw_subjects;
    /**
     * arrlst_cv_classes is replaced on each getclasses run and read by position in the spinner
     * listener. arrlst_cv_subj holds the last subject list applied by a task that was still
     * current, and it stays null until such a task returns a list.
     */
    ArrayList<ContentValues> arrlst_cv_classes, arrlst_cv_subj;
    TextView txtvw_error;
    SubjectsAdapter adap;
    /**
     * One JsonHandler serves the POST requests of both background tasks.
     */
    JsonHandler jhndlr=new JsonHandler();
    /**
     * _dbname falls back to "404" when the preference is missing. slctdid starts at the "404"
     * sentinel, which makes getsubjects skip its request, and it is changed only on the UI thread,
     * by the listener and by getclasses.onPostExecute.
     */
    String _dbname,_schoolid, slctdid="404";
    ImageView imgvw_loader;
    Animation anim_rotate;
    SharedPreferences spref_sess;
    SharedPreferences.Editor edtr_sess;

    public SubjectsFragment()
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

        act=getActivity();

        // The host must be a SchoolOrgTabActivity or this cast throws; the school id is read once
        // here and sent with the classes request.
        _schoolid=((SchoolOrgTabActivity)act)._schoolid;

        spref_sess=act.getApplicationContext().getSharedPreferences(getResources().getString(R.string.spref_sess),Context.MODE_PRIVATE);
        edtr_sess=spref_sess.edit();

        try
        {
            // If the key is absent, the "404" default is what both tasks post as the database
            // name.
            _dbname=spref_sess.getString(getResources().getString(R.string.TAG_DBNAME),"404");
        }
        catch (Exception ex)
        {
            Log.e("SubjFrag", "onCreate: spref error::"+ex.toString() );
        }

        View vw=inflater.inflate(R.layout.fragment_subjects,container,false);

        imgvw_loader=(ImageView)vw.findViewById(R.id.imgvw_loader);
        spnnr_classes=(Spinner)vw.findViewById(R.id.spnnr_class);
        rclrvw_subjects=(RecyclerView)vw.findViewById(R.id.rclrw_sub);
        txtvw_error=(TextView)vw.findViewById(R.id.txtvw_error);

        anim_rotate=AnimationUtils.loadAnimation(act,R.anim.rotate);

        // One span gives a single column; the decoration below is also built with span count 1, so
        // its column arithmetic matches this layout.
        GridLayoutManager glm=new GridLayoutManager(act,1);
        rclrvw_subjects.setLayoutManager(glm);
        rclrvw_subjects.addItemDecoration(new GridSpacingItemDecoration(1,dpToPx(10),true));
        rclrvw_subjects.setItemAnimator(new DefaultItemAnimator());

        spnnr_classes.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                Log.e("SubjFrag", "doInBackground: chk 1" );

                // The class list is empty only when getclasses found no classes and showed its
                // placeholder label. Selecting that label sets the sentinel, so the task started
                // below makes no request.
                if(arrlst_cv_classes.size()>0)
                {
                    Log.e("SubjFrag", "doInBackground: chk 2" );

                    // Reads the id of the class at the selected index. This works because labels
                    // and list entries share the same order.
                    slctdid=arrlst_cv_classes.get(position).getAsString(getResources().getString(R.string.TAG_SI_CLASSES_ID));

                }
                else
                {
                    Log.e("SubjFrag", "doInBackground: chk 3" );
                    slctdid="404";
                }

                Log.e("SubjFrag", "doInBackground: chk 4" );
                // A new task starts on every selection, including the one the spinner fires after
                // its adapter is set. Each task fills its own list; only the one for the class
                // still selected is shown.
                new getsubjects().execute();

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent)
            {
                Log.e("SubjFrag", "doInBackground: chk 5" );
            }
        });

        // Classes load first. Subject loading starts only from the selection event the spinner
        // fires after getclasses gives it an adapter.
        new getclasses().execute();

        return vw;
    }

    /**
     * Multiplies dp by the display density and rounds to whole pixels; for example, 10 dp at
     * density 1.5 gives 15.0, which becomes 15 px.
     */
    private int dpToPx(int dp)
    {
        Resources r = getResources();
        int px = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics()));
        return px;
    }

    /**
     * Loads the school's classes off the UI thread and turns them into spinner labels; it runs
     * once for each onCreateView.
     */
    public class getclasses extends AsyncTask<String,String,String>
    {

        @Override
        protected void onPreExecute()
        {
            // Runs on the UI thread before doInBackground; onPostExecute hides the loader again.
            imgvw_loader.startAnimation(anim_rotate);
            imgvw_loader.setVisibility(View.VISIBLE);

        }

        @Override
        protected String doInBackground(String... params)
        {
            // A fresh list on each run means a failed request leaves it empty, or partly filled if
            // parsing stops mid-array, rather than holding older classes.
            arrlst_cv_classes=new ArrayList<ContentValues>();

            List<NameValuePair> prms=new ArrayList<NameValuePair>();

            prms.add(new BasicNameValuePair(act.getResources().getString(R.string.TAG_SI_CLASSES_SCHLID),_schoolid));
            prms.add(new BasicNameValuePair(act.getResources().getString(R.string.TAG_DBNAME),_dbname));

            Log.e("SubjFrag", "doInBackground: json pos list::"+prms.toString() );

            try
            {
                // Any exception here, including a missing JSON key, is caught below and only
                // logged, so onPostExecute still runs with whatever entries were already added.
                JSONObject jobj = jhndlr.makeHttpRequest(getResources().getString(R.string.url_slct_classes), "POST", prms);

                Log.e("SubjFrag", "doInBackground: class json response::"+jobj.toString() );

                int sucsflg = jobj.getInt(getResources().getString(R.string.TAG_SUCCESS));

                // Only a success value of 1 is treated as data. Any other value leaves the list
                // empty, which leads to the placeholder label.
                if (sucsflg == 1)
                {
                    JSONArray jarr = jobj.getJSONArray(getResources().getString(R.string.TAG_SI_CLASSES));

                    for (int i = 0; i < jarr.length(); i++)
                    {
                        JSONObject innrobj = jarr.getJSONObject(i);

                        String id = innrobj.getString(getResources().getString(R.string.TAG_SI_CLASSES_ID));
                        String name = innrobj.getString(getResources().getString(R.string.TAG_SI_CLASSES_NAME));
                        String code = innrobj.getString(getResources().getString(R.string.TAG_SI_CLASSES_CODE));
                        String sectonam = innrobj.getString(getResources().getString(R.string.TAG_SI_CLASSES_SECTIONAME));
                        String gradsysid = innrobj.getString(getResources().getString(R.string.TAG_SI_CLASSES_GRADSYSID));
                        String scl_id = innrobj.getString(getResources().getString(R.string.TAG_SI_CLASSES_SCHLID));
                        String actve = innrobj.getString(getResources().getString(R.string.TAG_SI_CLASSES_ACTIVE));

                        // Each class becomes one ContentValues keyed by the same resource strings
                        // the spinner code and listener later read back.
                        ContentValues cv = new ContentValues();

                        cv.put(getResources().getString(R.string.TAG_SI_CLASSES_ID), id);
                        cv.put(getResources().getString(R.string.TAG_SI_CLASSES_NAME), name);
                        cv.put(getResources().getString(R.string.TAG_SI_CLASSES_CODE), code);
                        cv.put(getResources().getString(R.string.TAG_SI_CLASSES_SECTIONAME), sectonam);
                        cv.put(getResources().getString(R.string.TAG_SI_CLASSES_GRADSYSID), gradsysid);
                        cv.put(getResources().getString(R.string.TAG_SI_CLASSES_SCHLID), scl_id);
                        cv.put(getResources().getString(R.string.TAG_SI_CLASSES_ACTIVE), actve);

                        arrlst_cv_classes.add(cv);
                    }

                }
                else
                {
                    Log.e("SubjFrag", "doInBackground: error in fetching classes" );
                }
            }
            catch (Exception ex)
            {
                Log.e("SubjFrag", "doInBackground: get classes error::"+ex.toString() );
            }

            return null;
        }

        @Override
        protected void onPostExecute(String s)
        {
            imgvw_loader.setVisibility(View.GONE);
            imgvw_loader.clearAnimation();

            if(arrlst_cv_classes.size()>0)
            {

                List<String> list_spnnr_strings = new ArrayList<String>();

                for (int i = 0; i < arrlst_cv_classes.size(); i++)
                {
                    // Each label is the name, then the code in parentheses, then the section; a
                    // class named Five with code 5A and section Blue shows as "Five (5A) Blue".
                    list_spnnr_strings.add(arrlst_cv_classes.get(i).getAsString(act.getResources().getString(R.string.TAG_SI_CLASSES_NAME))+" ("+arrlst_cv_classes.get(i).getAsString(act.getResources().getString(R.string.TAG_SI_CLASSES_CODE))+") "+arrlst_cv_classes.get(i).getAsString(act.getResources().getString(R.string.TAG_SI_CLASSES_SECTIONAME)));
                }

                ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(act, android.R.layout.simple_spinner_item, list_spnnr_strings);

                // Setting an adapter makes the spinner report position 0 as selected, which runs
                // the listener and starts the first subjects task.
                spnnr_classes.setAdapter(spinnerArrayAdapter);

                // Sets slctdid to the first class straight away; the listener stores the same id
                // when it reports position 0.
                slctdid=arrlst_cv_classes.get(0).getAsString(act.getResources().getString(R.string.TAG_SI_CLASSES_ID));


            }
            else
            {
                // With no classes the spinner still gets one label, so a selection fires and takes
                // the empty-list branch of the listener.
                List<String> list_spnnr_strings = new ArrayList<String>();
                list_spnnr_strings.add("No Policy Type Found");

                ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(act, android.R.layout.simple_spinner_item, list_spnnr_strings);

                spnnr_classes.setAdapter(spinnerArrayAdapter);
            }
        }
    }

    /**
     * Loads the subjects of one class. A new instance runs for each spinner selection, and several
     * instances may be in flight at once.
     */
    public class getsubjects extends AsyncTask<String,String,String>
    {
        /**
         * classid is this task's own copy of the selection. lst is this task's own result and
         * stays null when the request is skipped.
         */
        String classid;
        ArrayList<ContentValues> lst;

        @Override
        protected void onPreExecute()
        {
            // Copied on the UI thread before the background work starts, so later selections
            // cannot change which class this task requests or how onPostExecute judges its result.
            classid=slctdid;
            imgvw_loader.startAnimation(anim_rotate);
            imgvw_loader.setVisibility(View.VISIBLE);

        }

        @Override
        protected String doInBackground(String... params)
        {
            // The sentinel means no real class is selected, so no request is made and lst stays
            // null.
            if(!classid.equals("404"))
            {

                // Created only when a request is made, so in onPostExecute a null lst means
                // nothing was asked. An empty lst means the request failed, returned no rows, or
                // returned a success value other than 1.
                lst=new ArrayList<ContentValues>();
                List<NameValuePair> prms=new ArrayList<NameValuePair>();

                prms.add(new BasicNameValuePair(act.getResources().getString(R.string.TAG_SI_SUBJECTS_CLASSID),classid));
                prms.add(new BasicNameValuePair(act.getResources().getString(R.string.TAG_DBNAME),_dbname));

                Log.e("SubjFrag", "doInBackground: json pos list::"+prms.toString() );

                try
                {
                    JSONObject jobj=jhndlr.makeHttpRequest(getResources().getString(R.string.url_slct_subjects),"POST",prms);

                    Log.e("SubjFrag", "doInBackground: subject json response::"+jobj.toString() );

                    Log.e("SubjFrag", "doInBackground: chk a" );
                    int succflag = jobj.getInt(getResources().getString(R.string.TAG_SUCCESS));
                    Log.e("SubjFrag", "doInBackground: chk b" );

                    if (succflag == 1)
                    {

                        JSONArray jarr = jobj.getJSONArray(getResources().getString(R.string.TAG_SI_SUBJECTS));

                        Log.e("SubjFrag", "doInBackground: chk c" );

                        for(int i=0;i<jarr.length();i++)
                        {
                            JSONObject innrobj=jarr.getJSONObject(i);

                            Log.e("SubjFrag", "doInBackground: chk d" );

                            String subj_id=innrobj.getString(getResources().getString(R.string.TAG_SI_SUBJECTS_ID));
                            String subj_name=innrobj.getString(getResources().getString(R.string.TAG_SI_SUBJECTS_NAME));
                            String subj_code=innrobj.getString(getResources().getString(R.string.TAG_SI_SUBJECTS_CODE));
                            String subj_type=innrobj.getString(getResources().getString(R.string.TAG_SI_SUBJECTS_TYPE));
                            String subj_classid=innrobj.getString(getResources().getString(R.string.TAG_SI_SUBJECTS_CLASSID));
                            String subj_schlid=innrobj.getString(getResources().getString(R.string.TAG_SI_SUBJECTS_SCHLID));
                            String subj_active=innrobj.getString(getResources().getString(R.string.TAG_SI_SUBJECTS_ACTIVE));

                            ContentValues cv=new ContentValues();

                            cv.put(getResources().getString(R.string.TAG_SI_SUBJECTS_ID),subj_id);
                            cv.put(getResources().getString(R.string.TAG_SI_SUBJECTS_NAME),subj_name);
                            cv.put(getResources().getString(R.string.TAG_SI_SUBJECTS_CODE),subj_code);
                            cv.put(getResources().getString(R.string.TAG_SI_SUBJECTS_TYPE),subj_type);
                            cv.put(getResources().getString(R.string.TAG_SI_SUBJECTS_CLASSID),subj_classid);
                            cv.put(getResources().getString(R.string.TAG_SI_SUBJECTS_SCHLID),subj_schlid);
                            cv.put(getResources().getString(R.string.TAG_SI_SUBJECTS_ACTIVE), subj_active);

                            lst.add(cv);
                        }

                        Log.e("SubjFrag", "doInBackground: chk e" );
                    }

                    Log.e("SubjFrag", "doInBackground: chk f" );
                }
                catch (Exception ex)
                {
                    Log.e("SubjFrag", "doInBackground: getsubj error::"+ex.toString() );

                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(String s)
        {
            // A task whose class is no longer selected discards its result and leaves the loader
            // visible, because the newer task started it again and will hide it.
            if(!classid.equals(slctdid))
            {
                return;
            }
            // A null lst keeps the earlier subject list. If none was ever stored, arrlst_cv_subj
            // is still null, the size call below throws, and the catch shows the error text.
            if(lst!=null)
            {
                arrlst_cv_subj=lst;
            }

            imgvw_loader.setVisibility(View.GONE);
            imgvw_loader.clearAnimation();

            try {

                if (arrlst_cv_subj.size() > 0)
                {
                    // A new adapter for each result replaces the previous one, so the list shows
                    // only the current class's subjects.
                    adap = new SubjectsAdapter(act, arrlst_cv_subj);
                    rclrvw_subjects.setAdapter(adap);
                    rclrvw_subjects.setVisibility(View.VISIBLE);
                    txtvw_error.setVisibility(View.GONE);
                } else
                {
                    rclrvw_subjects.setVisibility(View.GONE);
                    txtvw_error.setVisibility(View.VISIBLE);
                }
            }
            catch (Exception ex)
            {
                Log.e("SubjFrag", "onPostExecute: subject adap error::"+ex.toString() );
                rclrvw_subjects.setVisibility(View.GONE);
                txtvw_error.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * RecyclerView item decoration - give equal margin around grid item
     */
    public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

        /**
         * spanCount must equal the layout manager's span count and must be non-zero, since it is
         * both a modulus and a divisor below.
         */
        private int spanCount;
        private int spacing;
        private boolean includeEdge;

        public GridSpacingItemDecoration(int spanCount, int spacing, boolean includeEdge) {
            this.spanCount = spanCount;
            this.spacing = spacing;
            this.includeEdge = includeEdge;
        }

        /**
         * Spreads the spacing so every gap between neighbours equals one spacing. Here spanCount
         * is 1, so column is always 0: each item gets spacing on its left, right and bottom, and
         * only the first item gets it on top. For example, 10 dp at density 2 gives 20 px gaps,
         * not 40.
         */
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int position = parent.getChildAdapterPosition(view); // item position
            int column = position % spanCount; // item column

            if (includeEdge) {
                // Left and right parts always sum to one spacing across a gap. With 3 spans and 30
                // px, the three columns get left/right values of 30/10, 20/20 and 10/30, so every
                // inner gap is 10 + 20 = 30 and the outer edges are 30.
                outRect.left = spacing - column * spacing / spanCount;
                outRect.right = (column + 1) * spacing / spanCount;

                // Only the first row gets top spacing; every other row is separated by the bottom
                // spacing of the row above.
                if (position < spanCount) { // top edge
                    outRect.top = spacing;
                }
                outRect.bottom = spacing; // item bottom
            } else {
                // Without edges, 3 spans and 30 px give left/right values of 0/20, 10/10 and 20/0:
                // the outer edges are 0 and each inner gap is 20 + 10 = 30.
                outRect.left = column * spacing / spanCount;
                outRect.right = spacing - (column + 1) * spacing / spanCount;
                // Rows after the first get top spacing, so the first row is flush with the top.
                if (position >= spanCount) {
                    outRect.top = spacing; // item top
                }
            }
        }
    }
}
