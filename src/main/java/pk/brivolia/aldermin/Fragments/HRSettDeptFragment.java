/*
 * Lists a school's departments in a single-column RecyclerView. When the view is built it takes
 * the school id from the host HrSettingsTabActivity and the database name from session
 * preferences, then starts getDepts. That task spins a loader image, posts both values on a
 * background thread and copies each returned department into a ContentValues. Back on the main
 * thread it either hands the list to HRSettDeptAdapter or shows the error text.
 * GridSpacingItemDecoration puts a 10 dp gap around the items.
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

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

import pk.brivolia.aldermin.Activities.HrSettingsTabActivity;
import pk.brivolia.aldermin.Adapters.HRSettDeptAdapter;
import pk.brivolia.aldermin.R;
import pk.brivolia.aldermin.Utilities.ConnectivityCheck;
import pk.brivolia.aldermin.Utilities.JsonHandler;

public class HRSettDeptFragment extends Fragment {

    /**
     * Overwritten in onCreateView from the host activity.
     */
    String _schoolid="404";
    String TAG=this.getClass().getSimpleName();

    Activity act;
    SharedPreferences spref_sess;
    SharedPreferences.Editor edtr_sess;
    /**
     * Stays null if reading the preference throws; holds "404" when the key is absent.
     */
    String _dbname;

    ImageView imgvw_loader;
    TextView txtvw_error;
    RecyclerView rclrvw_depts;

    ConnectivityCheck connchk;
    /**
     * Rebuilt on the background thread by each getDepts run and handed to a new adapter in
     * onPostExecute.
     */
    ArrayList<ContentValues> arrlst_cv_depts;
    HRSettDeptAdapter adap;


    public HRSettDeptFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        act=getActivity();
        // The host must be an HrSettingsTabActivity or this cast throws a ClassCastException.
        _schoolid=((HrSettingsTabActivity)act)._schoolid;
        spref_sess = act.getApplicationContext().getSharedPreferences(getResources().getString(R.string.spref_sess), act.MODE_PRIVATE);
        edtr_sess = spref_sess.edit();
        // getString throws ClassCastException when the stored value is not a String; the catch
        // then leaves _dbname null and the fetch still runs.
        try {

            _dbname=spref_sess.getString(getResources().getString(R.string.TAG_DBNAME),"404");
        }catch (Exception e){

            Log.e("SubjFrag", "onCreate: spref error::"+e.toString() );
        }

        View v= inflater.inflate(R.layout.fragment_hrsett_dept, container, false);
        imgvw_loader=(ImageView)v.findViewById(R.id.imgvw_loader);
        txtvw_error=(TextView)v.findViewById(R.id.txtvw_error);
        rclrvw_depts=(RecyclerView)v.findViewById(R.id.rclrvw_depts);

        // A span count of 1 makes the grid a vertical list; it must match the decoration's
        // spanCount of 1.
        GridLayoutManager manager=new GridLayoutManager(act,1);
        rclrvw_depts.setLayoutManager(manager);
        rclrvw_depts.addItemDecoration(new GridSpacingItemDecoration(1, dpToPx(10), true));
        rclrvw_depts.setItemAnimator(new DefaultItemAnimator());


        // The fetch starts on every view creation and must come after the findViewById calls,
        // since onPreExecute already uses imgvw_loader.
        new getDepts().execute();
        return v;
    }


    /**
     * Spreads a fixed gap evenly across grid columns using integer maths. With spanCount 3,
     * spacing 30 and includeEdge, column 0 gets left 30 and right 10, column 1 gets 20 and 20, and
     * column 2 gets 10 and 30, so every gap between neighbours totals 30. With the single column
     * used here, each item gets the full spacing on its left, right and bottom, plus on top only
     * for the first row.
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
                // Integer division truncates: with spacing 10 and spanCount 3, column 1 gets left
                // = 10 - 10/3 = 7.
                outRect.left = spacing - column * spacing / spanCount; // spacing - column * ((1f / spanCount) * spacing)
                outRect.right = (column + 1) * spacing / spanCount; // (column + 1) * ((1f / spanCount) * spacing)

                if (position < spanCount) { // top edge
                    outRect.top = spacing;
                }
                outRect.bottom = spacing; // item bottom
            } else {
                outRect.left = column * spacing / spanCount; // column * ((1f / spanCount) * spacing)
                outRect.right = spacing - (column + 1) * spacing / spanCount; // spacing - (column + 1) * ((1f /    spanCount) * spacing)
                // Without edges, top space only separates rows, so the first row gets none.
                if (position >= spanCount) {
                    outRect.top = spacing; // item top
                }
            }
        }
    }

    /**
     * Converts density-independent pixels to rounded pixels; for example 10 dp on a 2.0-density
     * screen gives 20 px.
     */
    private int dpToPx(int dp) {
        Resources r = getResources();
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics()));
    }

    public class getDepts extends AsyncTask<String, String, String>{

        /**
         * Set to true only after every record parses; onPostExecute reads it to choose between the
         * list and the error text.
         */
        Boolean bool_dept=false;

        @Override
        protected void onPreExecute() {

            // The rotation started here keeps running until onPostExecute clears it.
            Animation anim_rotate= AnimationUtils.loadAnimation(act,R.anim.rotate);
            imgvw_loader.startAnimation(anim_rotate);
            imgvw_loader.setVisibility(View.VISIBLE);

        }

        @Override
        protected String doInBackground(String... strings) {

            // A new list is made for each run; if parsing fails partway, the partly filled list is
            // never shown because bool_dept stays false.
            arrlst_cv_depts=new ArrayList<>();


            List<NameValuePair> nvpairs=new ArrayList<NameValuePair>();
            nvpairs.add(new BasicNameValuePair(act.getResources().getString(R.string.TAG_SI_DEPTS_SCHLID),_schoolid));
            nvpairs.add(new BasicNameValuePair(act.getResources().getString(R.string.TAG_DBNAME),_dbname));

            try {

                Log.e(TAG, "doInBackground: posting list::"+nvpairs.toString() );
                JSONObject json_get_objs=new JsonHandler().makeHttpRequest(getResources().getString(R.string.url_slct_depts_foradmin),"POST",nvpairs);
                Log.e(TAG, "doInBackground: json response::"+json_get_objs.toString() );
                //check all is ok
                int success_int=json_get_objs.getInt(getResources().getString(R.string.TAG_SUCCESS));

                // Any success value other than 1 shows the error text. A success with an empty
                // array still shows the list, which has no rows.
                if(success_int == 1){

                    JSONArray jsonArray=json_get_objs.getJSONArray(getResources().getString(R.string.TAG_SI_DEPTS));
                    for (int i=0;i<jsonArray.length();i++){

                        JSONObject jsobj=jsonArray.getJSONObject(i);
                        // Each getString throws if its key is missing, so one malformed record
                        // fails the whole fetch.
                        String dept_id=jsobj.getString(getResources().getString(R.string.TAG_SI_DEPTS_ID));
                        String dept_deptment=jsobj.getString(getResources().getString(R.string.TAG_SI_DEPTS_DEPARTMENT));
                        String dept_code=jsobj.getString(getResources().getString(R.string.TAG_SI_DEPTS_CODE));
                        String dept_hod=jsobj.getString(getResources().getString(R.string.TAG_SI_DEPTS_HOD));
                        String dept_typeid=jsobj.getString(getResources().getString(R.string.TAG_SI_DEPTS_TYPEID));
                        String dept_contact=jsobj.getString(getResources().getString(R.string.TAG_SI_DEPTS_CONTACT));
                        String dept_extno=jsobj.getString(getResources().getString(R.string.TAG_SI_DEPTS_EXTNO));
                        String dept_loctn=jsobj.getString(getResources().getString(R.string.TAG_SI_DEPTS_LOCATION));
                        String dept_schlid=jsobj.getString(getResources().getString(R.string.TAG_SI_DEPTS_SCHLID));
                        String dept_active=jsobj.getString(getResources().getString(R.string.TAG_SI_DEPTS_ACTIVE));


                        // The keys reuse the JSON tag resources, so the adapter reads each field
                        // with the same resource strings.
                        ContentValues cv_dept=new ContentValues();
                        cv_dept.put(getResources().getString(R.string.TAG_SI_DEPTS_ID),dept_id);
                        cv_dept.put(getResources().getString(R.string.TAG_SI_DEPTS_DEPARTMENT),dept_deptment);
                        cv_dept.put(getResources().getString(R.string.TAG_SI_DEPTS_CODE),dept_code);
                        cv_dept.put(getResources().getString(R.string.TAG_SI_DEPTS_HOD),dept_hod);
                        cv_dept.put(getResources().getString(R.string.TAG_SI_DEPTS_TYPEID),dept_typeid);
                        cv_dept.put(getResources().getString(R.string.TAG_SI_DEPTS_CONTACT),dept_contact);
                        cv_dept.put(getResources().getString(R.string.TAG_SI_DEPTS_EXTNO),dept_extno);
                        cv_dept.put(getResources().getString(R.string.TAG_SI_DEPTS_LOCATION),dept_loctn);
                        cv_dept.put(getResources().getString(R.string.TAG_SI_DEPTS_SCHLID),dept_schlid);
                        cv_dept.put(getResources().getString(R.string.TAG_SI_DEPTS_ACTIVE),dept_active);

                        arrlst_cv_depts.add(cv_dept);



                    }
                    bool_dept=true;

                }else {

                    bool_dept=false;
                }



            }catch (Exception e){
                bool_dept=false;
                Log.e(TAG, "doInBackground: dept fetch error::"+e.toString() );

            }



            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            // The animation is cleared before hiding the loader, so the view is left idle.
            imgvw_loader.clearAnimation();
            imgvw_loader.setVisibility(View.GONE);

            if(bool_dept){

                // A fresh adapter is attached on each successful run rather than updating an
                // existing one.
                adap=new HRSettDeptAdapter(act,arrlst_cv_depts);
                rclrvw_depts.setAdapter(adap);
                rclrvw_depts.setVisibility(View.VISIBLE);
                txtvw_error.setVisibility(View.GONE);

            }else {

                // Reached when the server reports no success or the request or parsing threw.
                rclrvw_depts.setVisibility(View.GONE);
                txtvw_error.setVisibility(View.VISIBLE);
            }


        }
    }
}
