/*
 * Lists the batches of one class for the school shown by the host SchoolOrgTabActivity, with a
 * spinner for choosing the class. onCreateView reads the school id from the activity and the
 * database name from session preferences, sets up the views, then starts getclasses. That task
 * POSTs both values, fills arrlst_cv_classes and gives the spinner its adapter. Each spinner
 * selection stores the chosen class id in slctdid and starts getBatches, which POSTs that id with
 * the database name and shows the parsed batches through BatchAdapter, or an error text. The
 * string "404" marks a missing database name or an unselected class throughout.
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
import pk.brivolia.aldermin.Adapters.BatchAdapter;
import pk.brivolia.aldermin.R;
import pk.brivolia.aldermin.Utilities.JsonHandler;

public class BatchesFragment extends Fragment
{
    /**
     * Host activity, set in onCreateView and used as the Context for the animation, adapters and
     * resource lookups inside the tasks.
     */
    Activity act;

    SharedPreferences spref_sess;
    SharedPreferences.Editor edtr_sess;

    String TAG=getClass().getSimpleName();

    ImageView imgvw_loader;

    /**
     * School id copied from SchoolOrgTabActivity and sent only with the classes request.
     */
    String _schoolid;
    /**
     * Database name from session preferences, sent with both requests; it is "404" when the key is
     * absent from the preferences.
     */
    String _dbname;
    /**
     * Id of the class chosen in the spinner, or "404" when there is none; getBatches reads it at
     * start to pick its request and again at finish to drop stale results.
     */
    String slctdid="404";
    Animation anim_rotate;
    TextView txtvw_error;
    Spinner spnnr_classes;

    RecyclerView rclrvw_batches;
    /**
     * Built anew in getBatches.onPostExecute each time a non-empty batch list is shown.
     */
    BatchAdapter adap;

    JsonHandler jhndlr=new JsonHandler();

    /**
     * Batches currently displayed; it stays null until a getBatches run for a real class finishes,
     * and a run for "404" leaves the previous list in place.
     */
    ArrayList<ContentValues> arrlst_cv_batches;
    /**
     * Classes parsed by getclasses in spinner order, so a spinner position indexes straight into
     * this list.
     */
    ArrayList<ContentValues> arrlst_cv_classes;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        act=getActivity();

        // The cast requires the fragment to be hosted by SchoolOrgTabActivity; any other host
        // throws ClassCastException here.
        _schoolid =  ( (SchoolOrgTabActivity) act)._schoolid;

        Context con=act.getApplicationContext();

        spref_sess=con.getSharedPreferences(getResources().getString(R.string.spref_sess),
                ( (SchoolOrgTabActivity) act).MODE_PRIVATE);
        edtr_sess=spref_sess.edit();

        try
        {
            // If the stored value cannot be read as a string, the exception is only logged and
            // _dbname stays null.
            _dbname=spref_sess.getString(getResources().getString(R.string.TAG_DBNAME),"404");
        }
        catch (Exception e)
        {
            Log.e("SubjFrag","onCreate: spref error::"+e.toString());
        }

        View frg_view= inflater.inflate(R.layout.fragment_batches, container, false);

        /////////////////////////////////////// Widget Binding /////////////////////////////////////////
        imgvw_loader=(ImageView) frg_view.findViewById(R.id.imgvw_loader);
        spnnr_classes=(Spinner) frg_view.findViewById(R.id.spnnr_class);
        rclrvw_batches=(RecyclerView) frg_view.findViewById(R.id.rclrw_batch);
        txtvw_error=(TextView) frg_view.findViewById(R.id.txtvw_error);

        ////////////////////////////////////////// Animation ///////////////////////////////////////////
        anim_rotate = AnimationUtils.loadAnimation(act, R.anim.rotate);


        ////////////////////////////////////////// RecycleView ////////////////////////////////////////
        GridLayoutManager lLayout = new GridLayoutManager(act, 1);

        rclrvw_batches.setLayoutManager(lLayout);
        // With one span and includeEdge, every card gets the 10dp gap on its left, right and
        // bottom, and only the first card also gets it on top.
        rclrvw_batches.addItemDecoration(new GridSpacingItemDecoration(1,
                dpToPx(10), true));//int spanCount, int spacing, boolean includeEdge
        rclrvw_batches.setItemAnimator(new DefaultItemAnimator());



        ////////////////////////////////////////// Listeners or Controls ////////////////////////////////////
        spnnr_classes.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l)
            {
                Log.e(TAG,"doInBackground: chk 1");

                // Spinner positions match arrlst_cv_classes indices; when that list is empty the
                // spinner holds only the placeholder entry, so the selection maps to "404".
                if (arrlst_cv_classes.size()>0)
                {
                    Log.e(TAG,"doInBackground: chk 2");

                    slctdid = arrlst_cv_classes.get(i).getAsString(getResources().getString(R.string.TAG_SI_CLASSES_ID));
                }
                else
                {
                    Log.e(TAG,"doInBackground: chk 3");
                    slctdid="404";
                }

                Log.e(TAG,"doInBackground: chk 4");

                // A new fetch starts on every selection, including the one the spinner reports
                // after its adapter is set. Each fetch fills its own list; only the one for the
                // class still selected is shown.
                new getBatches().execute();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView)
            {
                Log.e(TAG,"doInBackground: chk 5");

            }
        });




        /////////////////////////////// Function or Task Calling /////////////////////////////////////
        new getclasses().execute();



        return frg_view;
    }

    ////////////////////////////////////////// Functions ////////////////////////////////////////
    private int dpToPx(int dp)
    {
        Resources r = getResources();
        // Scales by the display density and rounds to whole pixels; for example, 10 dp on a screen
        // with density 2.0 gives 20 px.
        int px = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics()));
        return px;
    }

    /////////////////////////////////////////////////////////////////////////////////////////////
    public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration
    {

        private int spanCount;
        private int spacing;
        private boolean includeEdge;

        public GridSpacingItemDecoration(int spanCount, int spacing, boolean includeEdge)
        {
            this.spanCount = spanCount;
            this.spacing = spacing;
            this.includeEdge = includeEdge;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state)
        {
            // Neighbouring columns split one gap between them. With includeEdge, each column step
            // moves spacing/spanCount from the left inset to the right. With spanCount 3 and
            // spacing 30, column 0 gets left 30 and right 10, column 1 gets 20 and 20, and column
            // 2 gets 10 and 30. Every inner gap is then 10+20=30, and both outer edges are 30.
            // Integer division can lose a pixel when spacing is not a multiple of spanCount.
            int position = parent.getChildAdapterPosition(view); // item position
            int column = position % spanCount; // item column

            if (includeEdge)
            {
                outRect.left = spacing - column * spacing / spanCount; // spacing - column * ((1f / spanCount) * spacing)
                outRect.right = (column + 1) * spacing / spanCount; // (column + 1) * ((1f / spanCount) * spacing)

                // Only the first row gets a top inset, while every item gets a bottom inset, so
                // rows are separated by exactly one spacing.
                if (position < spanCount)
                { // top edge
                    outRect.top = spacing;
                }
                outRect.bottom = spacing; // item bottom
            }
            else
            {
                // Without edges the outer sides get zero. With spanCount 3 and spacing 30, column
                // 0 gets left 0 and right 20, column 1 gets 10 and 10, and column 2 gets 20 and 0,
                // so inner gaps are still 30.
                outRect.left = column * spacing / spanCount; // column * ((1f / spanCount) * spacing)
                outRect.right = spacing - (column + 1) * spacing / spanCount; // spacing - (column + 1) * ((1f /
                // spanCount) * spacing)
                if (position >= spanCount)
                {
                    // The top inset starts from the second row, so rows are spaced apart with no
                    // gap above the first row.
                    outRect.top = spacing; // item top
                }
            }
        }
    }
    /////////////////////////////////////////////////////////////////////////////////////////////

    //////////////////////////////////// Get Batches ////////////////////////////////////////////
    public class getBatches extends AsyncTask<String, String, String>
    {
        /**
         * Captured on the UI thread in onPreExecute, so the request and the staleness check both
         * use the class that was selected when this task started.
         */
        String classid;
        /**
         * Stays null when classid is "404". Otherwise it is a fresh list, which may end up empty
         * or partly filled if the request or parsing fails.
         */
        ArrayList<ContentValues> lst;

        @Override
        protected void onPreExecute()
        {
            classid=slctdid;
            imgvw_loader.startAnimation(anim_rotate);
            imgvw_loader.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... strings)
        {
            // The "404" marker skips the network call entirely, so onPostExecute sees a null lst.
            if ( !classid.equals("404") )
            {
                lst = new ArrayList<>();

                List<NameValuePair> lst_nvp=new ArrayList<>();
                lst_nvp.add(new BasicNameValuePair(act.getResources().getString(R.string.TAG_SI_BATCHES_CLASSID),classid));
                lst_nvp.add(new BasicNameValuePair(act.getResources().getString(R.string.TAG_DBNAME),_dbname));

                Log.e(TAG,"doInBackground: batch json pos list::"+lst_nvp.toString());

                try
                {
                    // The request runs on the AsyncTask's background thread. An exception from the
                    // call or from reading the response ends in the catch below, with lst empty or
                    // partly filled.
                    JSONObject jobj=   jhndlr.makeHttpRequest(  getResources().getString(R.string.url_slct_batches_foradmin), "POST", lst_nvp );

                    Log.e(TAG,"doInBackground: batch json response::"+jobj.toString());

                    // Only a success value of 1 is parsed; any other value leaves lst empty, which
                    // onPostExecute shows as the error text.
                    if (  jobj.getInt( getResources().getString(R.string.TAG_SUCCESS) ) == 1 )
                    {
                        JSONArray jObjArray= jobj.getJSONArray( getResources().getString(R.string.TAG_SI_BATCHES)  );

                        // Each element must carry every key read below. A missing key throws
                        // JSONException, which ends the loop but keeps the batches already added.
                        for ( int i=0 ; i < jObjArray.length() ; i++)
                        {
                            JSONObject curr_jobjt=      jObjArray.getJSONObject( i );

                            String _id= curr_jobjt.getString( getResources().getString(R.string.TAG_SI_BATCHES_ID) );
                            String _name= curr_jobjt.getString( getResources().getString(R.string.TAG_SI_BATCHES_NAME) );
                            String _code= curr_jobjt.getString( getResources().getString(R.string.TAG_SI_BATCHES_CODE) );
                            String _class_id= curr_jobjt.getString( getResources().getString(R.string.TAG_SI_BATCHES_CLASSID) );
                            String _school_id= curr_jobjt.getString( getResources().getString(R.string.TAG_SI_BATCHES_SCHLID) );
                            String _start_date= curr_jobjt.getString( getResources().getString(R.string.TAG_SI_BATCHES_SDATE) );
                            String _end_date= curr_jobjt.getString( getResources().getString(R.string.TAG_SI_BATCHES_EDATE) );
                            String _status= curr_jobjt.getString( getResources().getString(R.string.TAG_SI_BATCHES_STAT) );
                            // The active flag comes under the subjects key, TAG_SI_SUBJECTS_ACTIVE,
                            // and is stored under TAG_SI_BATCHES_ACTIVE, which BatchAdapter reads.
                            String _active= curr_jobjt.getString( getResources().getString(R.string.TAG_SI_SUBJECTS_ACTIVE) );

                            ContentValues cv=new ContentValues();

                            cv.put(getResources().getString(R.string.TAG_SI_BATCHES_ID),_id);
                            cv.put(getResources().getString(R.string.TAG_SI_BATCHES_NAME),_name);
                            cv.put(getResources().getString(R.string.TAG_SI_BATCHES_CODE),_code);
                            cv.put(getResources().getString(R.string.TAG_SI_BATCHES_CLASSID),_class_id);
                            cv.put(getResources().getString(R.string.TAG_SI_BATCHES_SCHLID),_school_id);
                            cv.put(getResources().getString(R.string.TAG_SI_BATCHES_SDATE),_start_date);
                            cv.put(getResources().getString(R.string.TAG_SI_BATCHES_EDATE),_end_date);
                            cv.put(getResources().getString(R.string.TAG_SI_BATCHES_STAT),_status);
                            cv.put(getResources().getString(R.string.TAG_SI_BATCHES_ACTIVE),_active);

                            lst.add(cv);
                        }
                    }

                }
                catch (Exception e)
                {
                    Log.e(TAG,"doInBackground: getsubj error::"+e.toString());
                }
            }


            return null;
        }

        @Override
        protected void onPostExecute(String s)
        {
            // A newer selection has changed slctdid since this task started, so these results are
            // dropped. The task returns before hiding the loader and leaves that to the run for
            // the class still selected.
            if(!classid.equals(slctdid))
            {
                return;
            }
            // A null lst, from a "404" run, keeps the previous batch list rather than clearing it.
            if(lst!=null)
            {
                arrlst_cv_batches=lst;
            }

            // The loader is hidden only after the staleness check, so it keeps spinning while a
            // newer request is pending.
            imgvw_loader.setVisibility(View.GONE);
            imgvw_loader.clearAnimation();

            try
            {
                // If no list has been assigned yet, size() throws and the catch below shows the
                // error text, the same as for an empty list.
                if ( arrlst_cv_batches.size()>0)
                {
                    adap=new BatchAdapter(act,arrlst_cv_batches);
                    rclrvw_batches.setAdapter(adap);
                    rclrvw_batches.setVisibility(View.VISIBLE);
                    txtvw_error.setVisibility(View.GONE);
                }
                else
                {
                    rclrvw_batches.setVisibility(View.GONE);
                    txtvw_error.setVisibility(View.VISIBLE);
                }

            }
            catch (Exception e)
            {
                Log.e(TAG,"onPostExecute: Batch adap error::"+e.toString());
                rclrvw_batches.setVisibility(View.GONE);
                txtvw_error.setVisibility(View.VISIBLE);
            }

        }
    }


    //////////////////////////////////////// Classes Get ////////////////////////////////////////
    public class getclasses extends AsyncTask<String, String, String>
    {
        @Override
        protected void onPreExecute()
        {
            imgvw_loader.startAnimation(anim_rotate);
            imgvw_loader.setVisibility(View.VISIBLE);

        }

        @Override
        protected String doInBackground(String... strings)
        {
            // Replaced on the background thread before the request. A failed request leaves it
            // empty, and a parse error leaves only the entries read so far.
            arrlst_cv_classes = new ArrayList<>();

            List<NameValuePair> lst_nvp = new ArrayList<>();
            lst_nvp.add(new BasicNameValuePair(act.getResources().getString(R.string.TAG_SI_CLASSES_SCHLID),
                    _schoolid));
            lst_nvp.add(new BasicNameValuePair(act.getResources().getString(R.string.TAG_DBNAME),
                    _dbname));


            Log.e("SubjFrag", "doInBackground: json pos list::" + lst_nvp.toString());

            try
            {
                JSONObject jobj =
                        jhndlr.makeHttpRequest(getResources().getString(R.string.url_slct_classes),
                                "POST", lst_nvp);

                Log.e("SubjFrag", "doInBackground: class json response::" + jobj.toString());

                // Only a success value of 1 is parsed; otherwise the list stays empty and
                // onPostExecute gives the spinner its placeholder entry.
                if (jobj.getInt(getResources().getString(R.string.TAG_SUCCESS)) == 1)
                {
                    JSONArray jObjArray =
                            jobj.getJSONArray(getResources().getString(R.string.TAG_SI_CLASSES));

                    for (int i = 0; i < jObjArray.length(); i++)
                    {
                        JSONObject curr_jobj = jObjArray.getJSONObject(i);

                        String _id =
                                curr_jobj.getString(getResources().getString(R.string.TAG_SI_CLASSES_ID));
                        String _name =
                                curr_jobj.getString(getResources().getString(R.string.TAG_SI_CLASSES_NAME));
                        String _code =
                                curr_jobj.getString(getResources().getString(R.string.TAG_SI_CLASSES_CODE));

                        String SECTIONAME = curr_jobj.getString(getResources().getString(R.string.TAG_SI_CLASSES_SECTIONAME));
                        String GRADSYSID = curr_jobj.getString( getResources().getString(R.string.TAG_SI_CLASSES_GRADSYSID));
                        String SCHLID = curr_jobj.getString(getResources().getString(R.string.TAG_SI_CLASSES_SCHLID));
                        String ACTIVE = curr_jobj.getString(getResources().getString(R.string.TAG_SI_CLASSES_ACTIVE));


                        ContentValues cv = new ContentValues();

                        cv.put(getResources().getString(R.string.TAG_SI_CLASSES_ID), _id);
                        cv.put(getResources().getString(R.string.TAG_SI_CLASSES_NAME), _name);
                        cv.put(getResources().getString(R.string.TAG_SI_CLASSES_CODE), _code);

                        cv.put(getResources().getString(R.string.TAG_SI_CLASSES_SECTIONAME), SECTIONAME);
                        cv.put(getResources().getString(R.string.TAG_SI_CLASSES_GRADSYSID),  GRADSYSID);
                        cv.put(getResources().getString(R.string.TAG_SI_CLASSES_SCHLID), SCHLID);
                        cv.put(getResources().getString(R.string.TAG_SI_CLASSES_ACTIVE), ACTIVE);

                        arrlst_cv_classes.add(cv);
                    }
                } else
                {
                    Log.e("SubjFrag", "doInBackground: error in fetching classes");

                }
            } catch (Exception e)
            {
                Log.e("SubjFrag", "doInBackground: get classes error::" + e.toString());

            }


            return null;
        }

        @Override
        protected void onPostExecute(String s)
        {
            // The loader is hidden here before the selection-driven getBatches run starts it
            // again.
            imgvw_loader.setVisibility(View.GONE);
            imgvw_loader.clearAnimation();

            if ( arrlst_cv_classes.size() > 0)
            {
                List<String> lst_classes=new ArrayList<>();


                for (int i=0; i< arrlst_cv_classes.size() ;i++)
                {
                    // Each label is the name, the code in parentheses, then the section; for
                    // example, name "Grade 5", code "G5" and section "A" give "Grade 5 (G5) A".
                    lst_classes.add(arrlst_cv_classes.get(i).getAsString(act.getResources().getString(R.string.TAG_SI_CLASSES_NAME))
                            +" ("
                            +arrlst_cv_classes.get(i).getAsString(act.getResources().getString(R.string.TAG_SI_CLASSES_CODE))
                            +") "
                            +arrlst_cv_classes.get(i).getAsString(act.getResources().getString(R.string.TAG_SI_CLASSES_SECTIONAME))
                    );
                }

                ArrayAdapter adap = new ArrayAdapter(act, android.R.layout.simple_spinner_item, lst_classes);
                spnnr_classes.setAdapter(adap);

                // Matches the spinner's initial position 0, so slctdid holds a real id even before
                // the selection callback arrives.
                slctdid= arrlst_cv_classes.get(0).getAsString(act.getResources().getString(R.string.TAG_SI_CLASSES_ID));

            }
            else
            {
                List<String> lst_classes=new ArrayList<>();

                // Single placeholder entry; selecting it maps to "404" because arrlst_cv_classes
                // is empty, so getBatches makes no request.
                lst_classes.add("No Policy Type Found");

                ArrayAdapter adap = new ArrayAdapter(act, android.R.layout.simple_spinner_item, lst_classes);
                spnnr_classes.setAdapter(adap);

            }

        }
    }
}
