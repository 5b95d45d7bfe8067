/*
 * Loads the school branches tied to the signed-in admin from a server and shows them in two
 * single-column lists, one for active branches and one for inactive ones. onCreate reads the
 * school id from the launching Intent and the database name and user id from the session
 * preferences, sets up both RecyclerViews with spacing, and then starts getBranches. getBranches
 * sends the request on a background thread and fills the two list fields. Its onPostExecute then
 * reads those fields and the bool_branch flag to attach adapters or show the matching error text.
 * The loader image spins from onPreExecute until onPostExecute.
 */
package pk.brivolia.aldermin.Activities;

import android.content.ContentValues;
import android.content.Context;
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
import android.view.View;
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

import pk.brivolia.aldermin.Adapters.BranchAdapter;
import pk.brivolia.aldermin.R;
import pk.brivolia.aldermin.Utilities.ConnectivityCheck;
import pk.brivolia.aldermin.Utilities.JsonHandler;

public class ViewBranchActivity extends AppCompatActivity
{
    /**
     * Set to the activity itself in the constructor, so it is usable only as a Context once the
     * activity has been attached, which is the case by onCreate.
     */
    Context _context;
    String TAG;
    SharedPreferences spref_sess;
    SharedPreferences.Editor edtr_sess;

    ImageView imgvw_loader1;
    TextView txtvw_err_1,txtvw_err_2;

    RecyclerView rclrvw_active,rclrvw_inactive;
    BranchAdapter adap1,adap2;
    ArrayList<ContentValues> arrlst_cv_branches_act,arrlst_cv_branches_inact;

    /**
     * Start as "0" from the constructor and are overwritten in onCreate; _dbname and _id are later
     * sent as request parameters.
     */
    String _schoolid,_dbname,_id;
    public ViewBranchActivity ()
    {
        _context=this;
        TAG=this.getClass().getSimpleName();
        _schoolid="0";
        _id="0";
        _dbname="0";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_branch);

        //fetching toolbar object and setting it as actionbar for activity
        Toolbar toolbar= (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        //setting up back button feature on toolbar
        toolbar.setNavigationIcon(R.drawable.ic_back);

        //setting navigation click listener to finish the activity
        toolbar.setNavigationOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });

        //initializing shared preferences and its editor instances
        spref_sess=getApplicationContext().getSharedPreferences(getResources().getString(R.string.spref_sess),MODE_PRIVATE);
        edtr_sess=spref_sess.edit();

        //getting string extra from previous activity through Intent
        try
        {
            // getStringExtra returns null when the extra is absent, so _schoolid can end up null
            // here rather than keeping "0".
            _schoolid=getIntent().getStringExtra(getResources().getString(R.string.TAG_SI_SCHOOLS_ID));
            Log.e("PoliciesAct","onCreate: schoolid::"+_schoolid);

            // If either preference is missing, the string "404" is stored instead and is then sent
            // as-is in the branch request.
            _dbname=spref_sess.getString(getResources().getString(R.string.TAG_DBNAME),"404");
            _id=spref_sess.getString(getResources().getString(R.string.TAG_SI_APPUSERS_SYSID),"404");
        }catch (Exception e)
        {
            Log.e("PoliciesAct","onCreate: intentfetch error::"+e.toString());
        }

        //initializing objects of activity
        imgvw_loader1=(ImageView)findViewById(R.id.imgvw_loader);
        txtvw_err_1=(TextView)findViewById(R.id.txtvw_error);
        txtvw_err_2=(TextView)findViewById(R.id.txtvw_error2);
        rclrvw_active=(RecyclerView)findViewById(R.id.rclrvw_activebrnch);
        rclrvw_inactive=(RecyclerView)findViewById(R.id.rclrvw_inactivebrnch);

        //checking internet connection from connectivitycheck class object to display snackbar
        ConnectivityCheck cc=new ConnectivityCheck(_context);
        // Only shows a snackbar when offline; loading still starts below, and getBranches checks
        // connectivity again before doing any network work.
        cc.isConnected_snackbar(getWindow().getDecorView().getRootView());

        //initializing RecyclerView of Active Branches
        GridLayoutManager lm=new GridLayoutManager(_context,1);
        rclrvw_active.setLayoutManager(lm);
        // 10 dp is turned into pixels for the current screen; includeEdge true puts spacing on the
        // outer edges as well as between items.
        rclrvw_active.addItemDecoration(new GridSpacingItemDecoration(1, dpToPx(10), true));
        rclrvw_active.setItemAnimator(new DefaultItemAnimator());

        //initializing RecyclerView of InActive Branches
        GridLayoutManager lm2=new GridLayoutManager(_context,1);
        rclrvw_inactive.setLayoutManager(lm2);
        rclrvw_inactive.addItemDecoration(new GridSpacingItemDecoration(1, dpToPx(10), true));
        rclrvw_inactive.setItemAnimator(new DefaultItemAnimator());

        // Started last because onPreExecute uses imgvw_loader1, and onPostExecute uses the
        // RecyclerViews and error views, which must already be bound.
        new getBranches().execute();
    }
    //class for getting active and inactive branches for application
    public class getBranches extends AsyncTask <String,String,String>
    {
        /**
         * Written in doInBackground and read in onPostExecute; AsyncTask makes fields set in the
         * background visible to onPostExecute. It stays false on every failure path.
         */
        Boolean bool_branch=false;
        @Override
        protected void onPreExecute()
        {
            // Runs on the UI thread before doInBackground, so the spinner is visible for the whole
            // request.
            imgvw_loader1.setVisibility(View.VISIBLE);
            //initializing animation objects
            Animation anim= AnimationUtils.loadAnimation(_context,R.anim.rotate);
            imgvw_loader1.startAnimation(anim);
        }
        @Override
        protected String doInBackground(String... params)
        {
            ConnectivityCheck cc=new ConnectivityCheck(_context);
            if (cc.isConnected())
            {
                try
                {
                    // New lists on each run, so a repeated fetch replaces earlier results instead
                    // of appending. They are created only when a connection exists, so they may
                    // still be null when bool_branch is false, and onPostExecute reads them only
                    // when it is true.
                    arrlst_cv_branches_act=new ArrayList<>();
                    arrlst_cv_branches_inact=new ArrayList<>();

                    //adding parameter List for the request
                    List<NameValuePair> params1 = new ArrayList<>();
                    // The parameter names come from the same string resources as the response
                    // keys, so the request and parsing stay in step with the resource file.
                    params1.add(new BasicNameValuePair(getResources().getString(R.string.TAG_DBNAME),_dbname));
                    params1.add(new BasicNameValuePair(getResources().getString(R.string.TAG_SI_SCHOOLS_ADMINID),_id));
                    Log.e(TAG, "doInBackground: posting list::"+params1.toString());

                    //Requesting for branch list via makeHttpRequest from JsonHandler class
                    JsonHandler jhandler = new JsonHandler();
                    // If this returned null, json1.toString() on the next line would throw, and
                    // the catch below would set bool_branch to false.
                    JSONObject json1 = jhandler.makeHttpRequest(getResources().getString(R.string.url_slct_schls_byadminid), "GET", params1);
                    Log.e(TAG, "doInBackground: json response::" + json1.toString());

                    //checking get request for success tag, success==1 means resultset is found
                    if (json1.getInt(getResources().getString(R.string.TAG_SUCCESS)) == 1)
                    {
                        //Fetching Array from json return from jsonHandler class
                        JSONArray json_branch = json1.getJSONArray(getResources().getString(R.string.TAG_SI_SCHOOLS));

                        //looping on JSONArray fetched from JsonObject
                        for (int i = 0; i < json_branch.length(); i++)
                        {
                            // Every listed key must be present in each entry. One missing key
                            // throws and ends the whole loop, and the lists stay only partly
                            // filled, but bool_branch stays false, so none of them are shown.
                            JSONObject jp=json_branch.getJSONObject(i);
                            String active=jp.getString(getResources().getString(R.string.TAG_SI_SCHOOLS_ACTIVE));

                            //Creating Content value object and its dynamic keys for binding data with those keys
                            ContentValues cv1 = new ContentValues();
                            cv1.put(getResources().getString(R.string.TAG_SI_SCHOOLS_ID),jp.getString(getResources().getString(R.string.TAG_SI_SCHOOLS_ID)));
                            cv1.put(getResources().getString(R.string.TAG_SI_SCHOOLS_NAME),jp.getString(getResources().getString(R.string.TAG_SI_SCHOOLS_NAME)));
                            cv1.put(getResources().getString(R.string.TAG_SI_SCHOOLS_ADDRESS),jp.getString(getResources().getString(R.string.TAG_SI_SCHOOLS_ADDRESS)));
                            cv1.put(getResources().getString(R.string.TAG_SI_SCHOOLS_PHONE1),jp.getString(getResources().getString(R.string.TAG_SI_SCHOOLS_PHONE1)));
                            cv1.put(getResources().getString(R.string.TAG_SI_SCHOOLS_PHONE2),jp.getString(getResources().getString(R.string.TAG_SI_SCHOOLS_PHONE2)));
                            cv1.put(getResources().getString(R.string.TAG_SI_SCHOOLS_MOBILE),jp.getString(getResources().getString(R.string.TAG_SI_SCHOOLS_MOBILE)));
                            cv1.put(getResources().getString(R.string.TAG_SI_SCHOOLS_EMAIL),jp.getString(getResources().getString(R.string.TAG_SI_SCHOOLS_EMAIL)));
                            cv1.put(getResources().getString(R.string.TAG_SI_SCHOOLS_COUNTRYID),jp.getString(getResources().getString(R.string.TAG_SI_SCHOOLS_COUNTRYID)));
                            cv1.put(getResources().getString(R.string.TAG_SI_SCHOOLS_CITYNAME),jp.getString(getResources().getString(R.string.TAG_SI_SCHOOLS_CITYNAME)));
                            cv1.put(getResources().getString(R.string.TAG_SI_SCHOOLS_INSTTYPE),jp.getString(getResources().getString(R.string.TAG_SI_SCHOOLS_INSTTYPE)));
                            cv1.put(getResources().getString(R.string.TAG_SI_SCHOOLS_STDATTENDTYPE),jp.getString(getResources().getString(R.string.TAG_SI_SCHOOLS_STDATTENDTYPE)));
                            cv1.put(getResources().getString(R.string.TAG_SI_SCHOOLS_STARTDAY),jp.getString(getResources().getString(R.string.TAG_SI_SCHOOLS_STARTDAY)));
                            cv1.put(getResources().getString(R.string.TAG_SI_SCHOOLS_FINANCEYEARSTART),jp.getString(getResources().getString(R.string.TAG_SI_SCHOOLS_FINANCEYEARSTART)));
                            cv1.put(getResources().getString(R.string.TAG_SI_SCHOOLS_FINANCEYEAREND),jp.getString(getResources().getString(R.string.TAG_SI_SCHOOLS_FINANCEYEAREND)));
                            cv1.put(getResources().getString(R.string.TAG_SI_SCHOOLS_BANKNAME),jp.getString(getResources().getString(R.string.TAG_SI_SCHOOLS_BANKNAME)));
                            cv1.put(getResources().getString(R.string.TAG_SI_SCHOOLS_BANKBRANCH),jp.getString(getResources().getString(R.string.TAG_SI_SCHOOLS_BANKBRANCH)));
                            cv1.put(getResources().getString(R.string.TAG_SI_SCHOOLS_BANKACCNT),jp.getString(getResources().getString(R.string.TAG_SI_SCHOOLS_BANKACCNT)));
                            cv1.put(getResources().getString(R.string.TAG_SI_SCHOOLS_GRADINGSYS),jp.getString(getResources().getString(R.string.TAG_SI_SCHOOLS_GRADINGSYS)));
                            cv1.put(getResources().getString(R.string.TAG_SI_SCHOOLS_LOGO),jp.getString(getResources().getString(R.string.TAG_SI_SCHOOLS_LOGO)));
                            cv1.put(getResources().getString(R.string.TAG_SI_SCHOOLS_ADMINID),jp.getString(getResources().getString(R.string.TAG_SI_SCHOOLS_ADMINID)));
                            cv1.put(getResources().getString(R.string.TAG_SI_SCHOOLS_ISDEFAULT),jp.getString(getResources().getString(R.string.TAG_SI_SCHOOLS_ISDEFAULT)));
                            cv1.put(getResources().getString(R.string.TAG_SI_SCHOOLS_ACTIVE),active);

                            // Only the exact string "1" counts as active; "0", "", "true" or any
                            // other value sends the branch to the inactive list.
                            if(active.equals("1"))
                            {
                                arrlst_cv_branches_act.add(cv1);
                            }else
                            {
                                arrlst_cv_branches_inact.add(cv1);
                            }
                        }
                        // Set even when the array is empty; both lists are then empty and
                        // onPostExecute shows both error texts.
                        bool_branch=true;
                    } else
                    {
                        bool_branch=false;
                    }
                } catch (Exception e)
                {
                    // Covers request, JSON and resource errors alike; the screen then keeps its
                    // layout's initial visibility, since onPostExecute changes nothing else when
                    // the flag is false.
                    Log.e(TAG, "doInBackground: branch fetch error::" + e.toString());
                    bool_branch=false;
                }
            } else
            {
                    bool_branch=false;
                    Log.e(TAG, "doInBackground: no internet connection");
            }
            return null;
        }
        @Override
        protected void onPostExecute(String s)
        {
            // The rotation is cleared before hiding the loader so the animation does not keep
            // running on a hidden view.
            imgvw_loader1.clearAnimation();
            imgvw_loader1.setVisibility(View.GONE);

            if (bool_branch)
            {
                Log.e(TAG, "onPostExecute: active branches::"+arrlst_cv_branches_act.toString());
                Log.e(TAG, "onPostExecute: inactive branches::"+arrlst_cv_branches_inact.toString());

                // For example, with 3 active and 0 inactive branches, the active list gets an
                // adapter and txtvw_err_1 is hidden, while the inactive list is hidden and
                // txtvw_err_2 is shown.
                if(arrlst_cv_branches_act.size()>0)
                {
                    adap1 = new BranchAdapter(_context, arrlst_cv_branches_act);
                    rclrvw_active.setAdapter(adap1);
                    rclrvw_active.setVisibility(View.VISIBLE);
                    txtvw_err_1.setVisibility(View.GONE);

                }else
                {
                    rclrvw_active.setVisibility(View.GONE);
                    txtvw_err_1.setVisibility(View.VISIBLE);
                }

                if(arrlst_cv_branches_inact.size()>0)
                {
                    adap2 = new BranchAdapter(_context, arrlst_cv_branches_inact);
                    rclrvw_inactive.setAdapter(adap2);
                    rclrvw_inactive.setVisibility(View.VISIBLE);
                    txtvw_err_2.setVisibility(View.GONE);
                }else
                {
                    rclrvw_inactive.setVisibility(View.GONE);
                    txtvw_err_2.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Converting dp to pixel
     */
    private int dpToPx(int dp) {
        Resources r = getResources();
        // applyDimension multiplies dp by the display density and the result is rounded to the
        // nearest pixel; for example, 10 dp at density 2.0 gives 20 px, and at 1.5 it gives 15 px.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics()));
    }


    /**
     * RecyclerView item decoration - give equal margin around grid item
     */
    public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration
    {
        /**
         * Number of columns, used to find an item's column from its adapter position; it must be
         * at least 1 or the modulo below divides by zero.
         */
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
            int position = parent.getChildAdapterPosition(view); // item position
            int column = position % spanCount; // item column

            if (includeEdge)
            {
                // Splits the spacing so the gap between columns equals the edge gaps. With
                // spanCount 3 and spacing 30, columns 0, 1 and 2 get left 30, 20, 10 and right 10,
                // 20, 30, so each inner gap is 10+20 or 20+10, which is 30. With spanCount 1 both
                // sides are the full spacing. Integer division can leave a pixel short when
                // spacing isn't divisible by spanCount.
                outRect.left = spacing - column * spacing / spanCount;
                outRect.right = (column + 1) * spacing / spanCount;

                // Only the first row gets a top offset; every item already gets a bottom offset,
                // so giving later rows a top one too would double the gap between rows.
                if (position < spanCount) { // top edge
                    outRect.top = spacing;
                }
                outRect.bottom = spacing; // item bottom
            } else {
                // Without edges, the same spanCount 3 and spacing 30 give left 0, 10, 20 and right
                // 20, 10, 0, so the outer edges get no space and each inner gap is still 30.
                outRect.left = column * spacing / spanCount;
                outRect.right = spacing - (column + 1) * spacing / spanCount;
                // Here spacing goes above each row except the first, and there is no bottom
                // offset, so only inner row gaps appear.
                if (position >= spanCount) {
                    outRect.top = spacing; // item top
                }
            }
        }
    }

}
