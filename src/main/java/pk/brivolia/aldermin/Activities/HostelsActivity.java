/*
 * Shows a school's hostels as an expandable list in which each hostel is a group and its rooms are
 * the children. onCreate reads the school id from the intent and the database name from the
 * session preferences, finds the views, then starts getHostelsAndRooms. That task requests the
 * hostel data on a background thread, fills lst_parent and hsmp_hostelandroom with the same
 * ContentValues objects, and records the outcome in bool_hostelroom. onPostExecute then either
 * binds both collections to the list through HostelAndRoomAdapter or shows the error text. Once
 * the list is bound, at most one group is left expanded at a time, and clicking a room collapses
 * the groups.
 */
package pk.brivolia.aldermin.Activities;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

import pk.brivolia.aldermin.Adapters.HostelAndRoomAdapter;
import pk.brivolia.aldermin.R;
import pk.brivolia.aldermin.Utilities.JsonHandler;

public class HostelsActivity extends AppCompatActivity {
    Context _context   = this ;
    String  TAG        = getClass().getSimpleName();
    String _schoolid,_dbname ;
    JsonHandler jhndlr = new JsonHandler() ;
    SharedPreferences spref_sess;
    SharedPreferences.Editor edtr_sess;
    ExpandableListView expndbl_hostels  ;
    List<ContentValues> lst_parent    ;
    HashMap<ContentValues , List<ContentValues> > hsmp_hostelandroom ;
    HostelAndRoomAdapter adap_hostelroom ;
    ImageView imgvw_loader ;
    TextView txtvw_error ;
    /**
     * Remembers the last expanded group; because it starts at 0, expanding group 3 first calls
     * collapseGroup(0), which has no effect while group 0 is closed.
     */
    int lastExpandedPosition = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hostels);
        //setting toolbar as action bar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        //setting back button of toolbar
        toolbar.setNavigationIcon(R.drawable.ic_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        //fetching details from intent
        try{
            _schoolid = getIntent().getStringExtra(getResources().getString(R.string.TAG_SI_SCHOOLS_ID));
        }catch (Exception e){
            Log.e(TAG, "onCreate: intent fetch error::"+e.toString());
            // The fallback is used only when the lookup throws; an absent extra makes
            // getStringExtra return null instead.
            _schoolid = "404";
        }

        //getting sharedpref values
        spref_sess =  getApplicationContext().getSharedPreferences(getResources().getString(R.string.spref_sess),0);
        edtr_sess  = spref_sess.edit();
        try{
            // "404" is the default when no database name has been stored in the session
            // preferences.
            _dbname = spref_sess.getString(getResources().getString(R.string.TAG_DBNAME), "404");
        }catch (Exception e){
            Log.e("SubjFrag", "onCreate: spref error::"+e.toString());
        }

        imgvw_loader = (ImageView)findViewById(R.id.imgvw_loader) ;
        txtvw_error = (TextView)findViewById(R.id.txtvw_error) ;
        expndbl_hostels = (ExpandableListView)findViewById(R.id.expndbllst_hostels) ;
        // The task starts only after the views are found, because onPreExecute and onPostExecute
        // use imgvw_loader, txtvw_error and expndbl_hostels.
        new getHostelsAndRooms().execute() ;

    }

    /**** Async Task to get all the hostels and their rooms from database ****/

    public class getHostelsAndRooms extends AsyncTask<String, String, String> {

        /**
         * Written in doInBackground and read in onPostExecute to choose between showing the list
         * and showing the error text.
         */
        Boolean bool_hostelroom = false ;
        @Override
        protected void onPreExecute() {
            imgvw_loader.startAnimation(AnimationUtils.loadAnimation(_context,R.anim.rotate));
            imgvw_loader.setVisibility(View.VISIBLE);
        }
        @Override
        protected String doInBackground(String... args) {
            // Both collections are created fresh on each run, so a later run replaces earlier
            // results instead of adding to them.
            hsmp_hostelandroom = new HashMap<ContentValues, List<ContentValues>>() ; //to initialize hostel to rooms map
            lst_parent = new ArrayList<ContentValues>() ; //to initialize hostel parent list
            int success = 0;
            try {
                // Building Parameters
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                params.add(new BasicNameValuePair(getResources().getString(R.string.TAG_DBNAME), _dbname));
                params.add(new BasicNameValuePair(getResources().getString(R.string.TAG_SI_HOSTELS_SCHLID), _schoolid));
                Log.e(TAG, "doInBackground: hostel posting list::"+params.toString());
                // Sends the database name and school id as GET parameters; any exception here or
                // below, including a null response failing at json.toString(), is caught and ends
                // with the error view.
                JSONObject json = new JsonHandler().makeHttpRequest(getResources().getString(R.string.url_slct_hostelandroom_foradmin), "GET", params);
                Log.e(TAG, "doInBackground: hostel json response::"+json.toString());
                // success
                success = json.getInt(getResources().getString(R.string.TAG_SUCCESS));
                // Only a success value of exactly 1 leads to parsing; 0 or any other value shows
                // the error text.
                if (success == 1) {
                    //hostels
                    JSONArray responseobjs = json.getJSONArray(getResources().getString(R.string.TAG_SI_HOSTELS));
                    for (int i = 0; i < responseobjs.length(); i++) {
                        JSONObject oneobj = responseobjs.getJSONObject(i) ;
                        // getString throws when a key is missing, so one hostel without any of
                        // these fields aborts the whole parse and nothing is shown, even the
                        // hostels read before it.
                        String id = oneobj.getString(getResources().getString(R.string.TAG_SI_HOSTELS_ID));
                        String name = oneobj.getString(getResources().getString(R.string.TAG_SI_HOSTELS_NAME));
                        String type = oneobj.getString(getResources().getString(R.string.TAG_SI_HOSTELS_TYPE));
                        String otherinfo = oneobj.getString(getResources().getString(R.string.TAG_SI_HOSTELS_OTHERINFO));
                        String schlid  = oneobj.getString(getResources().getString(R.string.TAG_SI_HOSTELS_SCHLID));

                        ContentValues containerHM = new ContentValues() ;
                        containerHM.put(getResources().getString(R.string.TAG_SI_HOSTELS_ID),id);
                        containerHM.put(getResources().getString(R.string.TAG_SI_HOSTELS_NAME),name);
                        containerHM.put(getResources().getString(R.string.TAG_SI_HOSTELS_TYPE),type);
                        containerHM.put(getResources().getString(R.string.TAG_SI_HOSTELS_OTHERINFO),otherinfo);
                        containerHM.put(getResources().getString(R.string.TAG_SI_HOSTELS_SCHLID),schlid);

                        //creating child
                        //hostel rooms

                        JSONArray child_responseobjs = oneobj.getJSONArray(getResources().getString(R.string.TAG_SI_HOSTEL_ROOMS));
                        List<ContentValues> childlst = new ArrayList<ContentValues>() ; //to initialize hostel rooms list
                        for(int a = 0; a < child_responseobjs.length(); a++){
                            JSONObject child_oneobj = child_responseobjs.getJSONObject(a) ;
                            ContentValues childHM = new ContentValues();
                            childHM.put(getResources().getString(R.string.TAG_SI_HOSTEL_ROOMS_ID),child_oneobj.getString(getResources().getString(R.string.TAG_SI_HOSTEL_ROOMS_ID)));
                            childHM.put(getResources().getString(R.string.TAG_SI_HOSTEL_ROOMS_NUMB),child_oneobj.getString(getResources().getString(R.string.TAG_SI_HOSTEL_ROOMS_NUMB)));
                            childHM.put(getResources().getString(R.string.TAG_SI_HOSTEL_ROOMS_STDPERROOM),child_oneobj.getString(getResources().getString(R.string.TAG_SI_HOSTEL_ROOMS_STDPERROOM)));
                            childHM.put(getResources().getString(R.string.TAG_SI_HOSTEL_ROOMS_AVAIL),child_oneobj.getString(getResources().getString(R.string.TAG_SI_HOSTEL_ROOMS_AVAIL)));
                            childHM.put(getResources().getString(R.string.TAG_SI_HOSTEL_ROOMS_RANT),child_oneobj.getString(getResources().getString(R.string.TAG_SI_HOSTEL_ROOMS_RANT)));
                            childHM.put(getResources().getString(R.string.TAG_SI_HOSTEL_ROOMS_HOSTELID),child_oneobj.getString(getResources().getString(R.string.TAG_SI_HOSTEL_ROOMS_HOSTELID)));
                            childHM.put(getResources().getString(R.string.TAG_SI_HOSTEL_ROOMS_SCHLID),child_oneobj.getString(getResources().getString(R.string.TAG_SI_HOSTEL_ROOMS_SCHLID)));
                            //inserting room into list
                            childlst.add(childHM) ;
                        }

                        // Groups keep the order of the response, so group position i is the i-th
                        // hostel in the JSON array.
                        lst_parent.add(containerHM) ;
                        // ContentValues compares by content, so two hostels with identical fields
                        // share one map key and the later room list replaces the earlier one.
                        hsmp_hostelandroom.put(containerHM,childlst) ; //adding rooms list into hostel to rooms map

                    }
                    // Set even when the hostels array is empty, so an empty response with success
                    // 1 shows an empty list rather than the error text.
                    bool_hostelroom = true ;
                }
                else {
                    bool_hostelroom = false;
                    Log.e(TAG, "doInBackground: no Hostel found");
                }
            } catch (Exception e) {
                bool_hostelroom = false ;
                Log.e(TAG, "doInBackground: hostel fetch error::" + e.toString());
            }
            return null;
        }

        @Override
        protected void onPostExecute(String file_url) {
            imgvw_loader.clearAnimation();
            imgvw_loader.setVisibility(View.GONE);
            if(bool_hostelroom){
                // The adapter receives the parent list for group order and the map to look up each
                // group's rooms.
                adap_hostelroom = new HostelAndRoomAdapter(_context, lst_parent, hsmp_hostelandroom);
                expndbl_hostels.setAdapter(adap_hostelroom);
                expndbl_hostels.setDivider(null);
                //Listening when a group expands
                expndbl_hostels.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
                    @Override
                    public void onGroupExpand(int groupPosition) {
                        //Only one group is kept expanded at a time:
                        //collapse the previously expanded one
                        if (lastExpandedPosition != -1
                                && groupPosition != lastExpandedPosition) {

                            // For example, with group 2 open, expanding group 4 collapses 2 first,
                            // and then 4 is recorded as the last expanded group.
                            expndbl_hostels.collapseGroup(lastExpandedPosition);
                        }

                        lastExpandedPosition = groupPosition;

                    }
                });
                //Listening when a child item clicks
                expndbl_hostels.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
                    @Override
                    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {

                        //Collapsing all groups when clicking a child
                        for (int i = 0; i < expndbl_hostels.getAdapter().getCount(); i++) {

                            expndbl_hostels.collapseGroup(i);

                        }

                        // Returning false leaves the click unconsumed, so the list's default
                        // child-click handling still runs.
                        return false;
                    }
                });

                expndbl_hostels.setVisibility(View.VISIBLE);
                txtvw_error.setVisibility(View.GONE);
            }else {
                // Reached on a non-1 success value or on any exception in doInBackground.
                expndbl_hostels.setVisibility(View.GONE);
                txtvw_error.setVisibility(View.VISIBLE);
            }
        }
    }
}
