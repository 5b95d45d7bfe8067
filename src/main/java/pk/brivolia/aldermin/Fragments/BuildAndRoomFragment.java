/*
 * Loads the host school's buildings, each with its rooms, from a web service and shows them in an
 * expandable list, with buildings as groups and rooms as their children. onCreateView reads the
 * school id from the SchoolOrgTabActivity host and the database name from the session preferences,
 * then starts getBuildingRooms. That task's background step refills the shared fields lst_parent
 * and hsmp_buildandrooms and records success in a flag. Its UI-thread step hides the spinner and,
 * only on success, builds the adapter from those two fields and adds listeners that collapse the
 * previously expanded group.
 */
package pk.brivolia.aldermin.Fragments;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

import pk.brivolia.aldermin.Activities.SchoolOrgTabActivity;
import pk.brivolia.aldermin.Adapters.BuildAndRoomAdapter;
import pk.brivolia.aldermin.R;
import pk.brivolia.aldermin.Utilities.JsonHandler;

public class BuildAndRoomFragment extends Fragment {

    String slctdid="404";
    /**
     * _dbname is set in onCreateView and sent with every request; _schoolid comes from the host
     * activity.
     */
    String TAG=getClass().getSimpleName(),_schoolid,_dbname;
    SharedPreferences spref_sess;
    SharedPreferences.Editor edtr_sess;
    JsonHandler jhndlr=new JsonHandler();
    Activity act;
    TextView txtvw_error;
    ImageView imgvw_loader;

    // expandable things
    BuildAndRoomAdapter adap_buildroom;
    ExpandableListView expndbl_buildrooms;
    /**
     * Maps each building's ContentValues to its list of room ContentValues; lst_parent holds the
     * same parent objects and fixes the group order the adapter shows.
     */
    HashMap<ContentValues,List<ContentValues>> hsmp_buildandrooms;
    List<ContentValues> lst_parent;
    /**
     * Index of the most recently expanded group. It starts at 0, so the first expansion of any
     * other group, say 3, collapses group 0 before 3 is stored.
     */
    int lastExpandedPosition = 0;
    public BuildAndRoomFragment() {

    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle Data) {

        act=getActivity();
        // The host must be a SchoolOrgTabActivity, or this cast throws ClassCastException.
        _schoolid=((SchoolOrgTabActivity)act)._schoolid;
        spref_sess=act.getApplicationContext().getSharedPreferences(getResources().getString(R.string.spref_sess), Context.MODE_PRIVATE);
        edtr_sess=spref_sess.edit();
        try{
            // Falls back to "404" when the session has no stored database name.
            _dbname=spref_sess.getString(getResources().getString(R.string.TAG_DBNAME),"404");
        }catch (Exception e){
            Log.e("SubjFrag", "onCreate: spref error::"+e.toString());
        }

        View rootview=inflater.inflate(R.layout.fragment_build_and_room, container, false);

        imgvw_loader=(ImageView)rootview.findViewById(R.id.imgvw_loader);
        txtvw_error=(TextView)rootview.findViewById(R.id.txtvw_error);
        expndbl_buildrooms=(ExpandableListView)rootview.findViewById(R.id.expndbllst_buildingrooms);

        // The request runs on every view creation, so a recreated view fetches the list again.
        new getBuildingRooms().execute();
        return rootview;
    }

    public class getBuildingRooms extends AsyncTask<String, String, String>{
        /**
         * Written by doInBackground and read by onPostExecute; it stays false on a non-success
         * reply or any exception, and then no adapter is set.
         */
        Boolean bool_buildrooms=false;
        @Override
        protected void onPreExecute() {
            imgvw_loader.startAnimation(AnimationUtils.loadAnimation(act, R.anim.rotate));
            imgvw_loader.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... params) {
            // New collections on each run, so a repeated fetch never appends to old buildings;
            // they are filled before onPostExecute reads them.
            hsmp_buildandrooms=new HashMap<ContentValues, List<ContentValues>>();
            lst_parent=new ArrayList<ContentValues>();
            try {
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                nameValuePairs.add(new BasicNameValuePair(getResources().getString(R.string.TAG_DBNAME), _dbname));
                nameValuePairs.add(new BasicNameValuePair(getResources().getString(R.string.TAG_SI_BUILDINGS_SCHLID), _schoolid));

                Log.e(TAG, "doInBackground: buildroom posting list::"+nameValuePairs.toString());
                // Sends the database name and school id as GET parameters; the reply must carry a
                // success field and a buildings array.
                JSONObject jobj=new JsonHandler().makeHttpRequest(getResources().getString(R.string.url_slct_buildandroom_foradmin),"GET",nameValuePairs);
                Log.e(TAG, "doInBackground: buildroom json response::"+jobj.toString());
                // Only a success value of 1 is parsed; any other value leaves the flag false and
                // the list empty.
                if (jobj.getInt(getResources().getString(R.string.TAG_SUCCESS))==1){
                    JSONArray jarr_buildandroom=jobj.getJSONArray(getResources().getString(R.string.TAG_SI_BUILDINGS));
                    for (int x=0;x<jarr_buildandroom.length();x++){
                        JSONObject jobj_buildrooms=jarr_buildandroom.getJSONObject(x);
                        String buildingid=jobj_buildrooms.getString(getResources().getString(R.string.TAG_SI_BUILDINGS_ID));
                        String building_name=jobj_buildrooms.getString(getResources().getString(R.string.TAG_SI_BUILDINGS_NAME));
                        String build_schlid=jobj_buildrooms.getString(getResources().getString(R.string.TAG_SI_BUILDINGS_SCHLID));

                        ContentValues cv_parent=new ContentValues();
                        cv_parent.put(getResources().getString(R.string.TAG_SI_BUILDINGS_ID),buildingid);
                        cv_parent.put(getResources().getString(R.string.TAG_SI_BUILDINGS_NAME),building_name);
                        cv_parent.put(getResources().getString(R.string.TAG_SI_BUILDINGS_SCHLID),build_schlid);

                        // Each building must carry a rooms array. A missing key throws and aborts
                        // the whole parse, while an empty array still yields a building group with
                        // no children.
                        JSONArray jarr_rooms=jobj_buildrooms.getJSONArray(getResources().getString(R.string.TAG_SI_BUILDING_ROOMS));
                        List<ContentValues> lstcv_rooms=new ArrayList<>();
                        for (int y=0;y<jarr_rooms.length();y++){
                            JSONObject jobj_room=jarr_rooms.getJSONObject(y);
                            ContentValues cv_rooms=new ContentValues();

                            cv_rooms.put(getResources().getString(R.string.TAG_SI_BUILDING_ROOMS_ID),jobj_room.getString(getResources().getString(R.string.TAG_SI_BUILDING_ROOMS_ID)));
                            cv_rooms.put(getResources().getString(R.string.TAG_SI_BUILDING_ROOMS_NAME),jobj_room.getString(getResources().getString(R.string.TAG_SI_BUILDING_ROOMS_NAME)));
                            cv_rooms.put(getResources().getString(R.string.TAG_SI_BUILDING_ROOMS_FLOOR),jobj_room.getString(getResources().getString(R.string.TAG_SI_BUILDING_ROOMS_FLOOR)));
                            cv_rooms.put(getResources().getString(R.string.TAG_SI_BUILDING_ROOMS_CAPACITY),jobj_room.getString(getResources().getString(R.string.TAG_SI_BUILDING_ROOMS_CAPACITY)));
                            cv_rooms.put(getResources().getString(R.string.TAG_SI_BUILDING_ROOMS_BUILDINGID),jobj_room.getString(getResources().getString(R.string.TAG_SI_BUILDING_ROOMS_BUILDINGID)));
                            cv_rooms.put(getResources().getString(R.string.TAG_SI_BUILDING_ROOMS_SCHLID),jobj_room.getString(getResources().getString(R.string.TAG_SI_BUILDING_ROOMS_SCHLID)));

                            lstcv_rooms.add(cv_rooms);
                        }
                        // The parent goes into both the list and the map in the same pass, so
                        // every group index has a room list to look up.
                        lst_parent.add(cv_parent);
                        hsmp_buildandrooms.put(cv_parent,lstcv_rooms);
                    }
                    bool_buildrooms=true;
                }else{
                    bool_buildrooms=false;
                    Log.e(TAG, "doInBackground: no building found");
                }
            }catch (Exception e){
                bool_buildrooms=false;
                Log.e(TAG, "doInBackground: build&Room error::"+e.toString());
            }
            // The return value is unused; the result reaches the UI step through the fields and
            // the flag.
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            imgvw_loader.clearAnimation();
            imgvw_loader.setVisibility(View.GONE);
            // On failure, only the spinner is hidden and the list keeps whatever adapter it
            // already had.
            if (bool_buildrooms){
                adap_buildroom=new BuildAndRoomAdapter(act,lst_parent,hsmp_buildandrooms);
                expndbl_buildrooms.setAdapter(adap_buildroom);
                expndbl_buildrooms.setDivider(null);
                expndbl_buildrooms.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
                    @Override
                    public void onGroupExpand(int groupPosition) {
                        // Example: with group 1 open, expanding group 4 collapses 1 and stores 4;
                        // expanding group 4 again collapses nothing.
                        if (lastExpandedPosition != -1
                                && groupPosition != lastExpandedPosition) {
                            expndbl_buildrooms.collapseGroup(lastExpandedPosition);
                        }
                        lastExpandedPosition = groupPosition;
                    }
                }
                );
                expndbl_buildrooms.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
                    @Override
                    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                        // close all openned group
                        for(int i=0; i < expndbl_buildrooms.getAdapter().getCount(); i++)
                            expndbl_buildrooms.collapseGroup(i);

                        // Returning false leaves the child click unhandled, so the list's default
                        // click handling still runs after the groups are collapsed.
                        return false;
                    }
                });
            }

        }
    }
}
