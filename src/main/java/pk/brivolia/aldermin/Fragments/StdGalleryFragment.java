/*
 * Fetches a student's shared gallery and shows it as a one-column list of categories with their
 * photos. onCreateView reads the school id from the hosting tab activity, and the database name,
 * family id and user id from the session preferences. It then sets up the RecyclerView and starts
 * the getgalleries task. That task shows a spinning loader and posts the user id and database name
 * to the gallery URL. It groups the returned photos under their categories in arrmp_sharedgall, a
 * fragment field it shares with onPostExecute. When the task finishes it hides the loader and,
 * depending on bool_sharedgall, either gives the map to StdGalleryAdapter or shows the error text.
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
import android.support.v4.util.ArrayMap;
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
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

import pk.brivolia.aldermin.Activities.StdCollabTabActivity;
import pk.brivolia.aldermin.Adapters.StdGalleryAdapter;
import pk.brivolia.aldermin.R;
import pk.brivolia.aldermin.Utilities.JsonHandler;

public class StdGalleryFragment extends Fragment {
    Activity act;
    String _schoolid = "404"; //--- taken from the hosting StdCollabTabActivity
    String _dbname = "404"; //--- dbname from session

    ImageView imgvw_loader;
    TextView txtvw_error_sharedgall;
    LinearLayout lnlt_sharedgall;
    JsonHandler jhndlr;
    RecyclerView rclrvw_sharedgall;
    Animation anim_rotate;

    SharedPreferences spref_sess;
    SharedPreferences.Editor edtr_sess;

    StdGalleryAdapter adap2;

    String TAG = "TaskFrag";
    String _userid = ""; //--- emp doc ID

    /**
     * Each key is one category's fields and each value is the list of photos in that category. A
     * fresh map is built on the background thread on every run and read in onPostExecute.
     * ContentValues compares by content, so two categories with identical fields collapse into one
     * key, and the later photo list wins. ArrayMap keeps keys in hash order, so the order the
     * adapter sees need not match the server's order.
     */
    ArrayMap<ContentValues, ArrayList<ContentValues>> arrmp_sharedgall;

    String _familyid = "";

    /**
     * This handler is replaced at the start of every doInBackground run, so the one built here is
     * never used for a request.
     */
    public StdGalleryFragment() {
        jhndlr = new JsonHandler();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        act = getActivity();
        // The host must be a StdCollabTabActivity; any other host throws ClassCastException before
        // the layout is inflated.
        _schoolid = ((StdCollabTabActivity)act)._schoolid;

        //--- setup session ---//
        spref_sess = act.getApplicationContext().getSharedPreferences(getResources().getString(R.string.spref_sess),Context.MODE_PRIVATE);
        edtr_sess = spref_sess.edit();

        // Missing keys give "404". If a read throws, the remaining fields keep their declared
        // values ("404" for _dbname, empty for the ids) and the request is still sent with them.
        try{
            _dbname = spref_sess.getString(getResources().getString(R.string.TAG_DBNAME),"404");
            _familyid = spref_sess.getString(getResources().getString(R.string.TAG_SI_FAMILY_ID),"404");
            _userid = spref_sess.getString(getResources().getString(R.string.TAG_SI_EMPS_USERID),"404");
        }
        catch(Exception ex){
            Log.e("SubjFrag", "onCreate: spref error::"+ex.toString() );
        }
        //-------------------------//

        View v = inflater.inflate(R.layout.fragment_std_gallery, container, false);

        imgvw_loader = (ImageView) v.findViewById(R.id.imgvw_loader);
        txtvw_error_sharedgall = (TextView) v.findViewById(R.id.txtvw_error_sharedgall);

        lnlt_sharedgall = (LinearLayout) v.findViewById(R.id.lnlt_shared);
        rclrvw_sharedgall = (RecyclerView) v.findViewById(R.id.rclrvw_sharedgall);

        anim_rotate = AnimationUtils.loadAnimation(act, R.anim.rotate);

        // A span count of 1 makes the grid a single column. The decoration below uses the same
        // count with 0 spacing, so every offset it computes is zero.
        GridLayoutManager manager2 = new GridLayoutManager(act, 1);
        rclrvw_sharedgall.setLayoutManager(manager2);

        rclrvw_sharedgall.addItemDecoration(new StdGalleryFragment.GridSpacingItemDecoration(1, dpToPx(0), true));
        rclrvw_sharedgall.setItemAnimator(new DefaultItemAnimator());

        // The fetch is started on every onCreateView, so recreating the view downloads the gallery
        // again.
        new getgalleries().execute();

        return v;
    }

    /**
     * RecyclerView item decoration - give equal margin around grid item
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

            // Example with spanCount 3 and spacing 30: column 0 gets left 30 and right 10, column
            // 1 gets 20 and 20, column 2 gets 10 and 30. Neighbouring items therefore sit 30
            // apart, the same as the outer edges. The integer division truncates when spacing is
            // not a multiple of spanCount.
            if (includeEdge) {
                outRect.left = spacing - column * spacing / spanCount; // spacing - column * ((1f / spanCount) * spacing)
                outRect.right = (column + 1) * spacing / spanCount; // (column + 1) * ((1f / spanCount) * spacing)

                if (position < spanCount) { // top edge
                    outRect.top = spacing;
                }
                outRect.bottom = spacing; // item bottom
            } else {
                // Example with spanCount 3 and spacing 30: column 0 gets left 0 and right 20,
                // column 1 gets 10 and 10, column 2 gets 20 and 0. Gaps between items are 30 and
                // the outer edges get nothing.
                outRect.left = column * spacing / spanCount; // column * ((1f / spanCount) * spacing)
                outRect.right = spacing - (column + 1) * spacing / spanCount; // spacing - (column + 1) * ((1f /    spanCount) * spacing)
                // Only rows after the first get a top gap, so the first row touches the list's top
                // edge.
                if (position >= spanCount) {
                    outRect.top = spacing; // item top
                }
            }
        }
    }

    /**
     * Converting dp to pixel
     */
    private int dpToPx(int dp) {
        Resources r = getResources();
        // applyDimension multiplies dp by the screen density, and the result is rounded to whole
        // pixels; dp 0 always gives 0.
        int px = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics()));
        return px;
    }

    /**
     * doInBackground always returns null, so the outcome travels through bool_sharedgall and
     * arrmp_sharedgall instead. onPreExecute and onPostExecute run on the UI thread and are the
     * only methods here that touch views.
     */
    public class getgalleries extends AsyncTask<String, String, String>{

        /**
         * bool_sharedgall starts false and becomes true only after every category has been parsed
         * without an exception.
         */
        Boolean bool_mygall = false, bool_sharedgall = false;

        @Override
        protected void onPreExecute() {
            imgvw_loader.setVisibility(View.VISIBLE);
            imgvw_loader.startAnimation(anim_rotate);
        }

        @Override
        protected String doInBackground(String... params) {
            // A new map per run keeps results from an earlier run out of this one.
            arrmp_sharedgall = new ArrayMap<>();
            jhndlr = new JsonHandler();

            List<NameValuePair> param_task = new ArrayList<NameValuePair>();
            param_task.add(new BasicNameValuePair(act.getResources().getString(R.string.TAG_SI_USER_DOC_USERID),_userid));
            param_task.add(new BasicNameValuePair(act.getResources().getString(R.string.TAG_DBNAME),_dbname));

            try {
                Log.e(TAG, "doInBackground: gallery posting list::"+param_task.toString() );
                JSONObject jobj_gallery = jhndlr.makeHttpRequest(getResources().getString(R.string.url_slct_gallery_forstd),"POST",param_task);

                Log.e(TAG, "doInBackground: gallery json response::"+jobj_gallery.toString() );

                // If the response has no shared_gallery object, getJSONObject throws. The outer
                // catch logs it, and the error text is shown.
                JSONObject jobj_shared_gall = jobj_gallery.getJSONObject("shared_gallery");

                try{
                    JSONArray jarr_gallery = jobj_shared_gall.getJSONArray(getResources().getString(R.string.TAG_SI_GALLERY));
                    JSONArray jarr_eachcats = jobj_shared_gall.getJSONArray(getResources().getString(R.string.TAG_SI_GALLERY_ADD_PHOTOS));

                    // An empty categories array leaves the flag false, so the error text is shown
                    // instead of an empty list.
                    if(jarr_gallery.length()>0){
                        for(int i = 0; i<jarr_gallery.length(); i++){
                            JSONObject jobj_trav = jarr_gallery.getJSONObject(i);

                            ContentValues cv_cat = new ContentValues();
                            cv_cat.put(getResources().getString(R.string.TAG_SI_GALLERY_CATID),jobj_trav.getString(getResources().getString(R.string.TAG_SI_GALLERY_CATID)));
                            cv_cat.put(getResources().getString(R.string.TAG_SI_GALLERY_CATNAME),jobj_trav.getString(getResources().getString(R.string.TAG_SI_GALLERY_CATNAME)));
                            cv_cat.put(getResources().getString(R.string.TAG_SI_GALLERY_USERID),jobj_trav.getString(getResources().getString(R.string.TAG_SI_GALLERY_USERID)));
                            cv_cat.put(getResources().getString(R.string.TAG_SI_GALLERY_SCHLID),jobj_trav.getString(getResources().getString(R.string.TAG_SI_GALLERY_SCHLID)));
                            cv_cat.put(getResources().getString(R.string.TAG_SI_GALLERY_DTCRT),jobj_trav.getString(getResources().getString(R.string.TAG_SI_GALLERY_DTCRT)));

                            ArrayList<ContentValues> arrlst_eachcat = new ArrayList<>();

                            // Every category scans the whole photo array. Example: for categories
                            // "1" and "2" and photos with category ids "1", "1", "3", category 1
                            // gets two photos, category 2 gets an empty list, and the photo for
                            // "3" is dropped.
                            for(int j = 0; j<jarr_eachcats.length(); j++){
                                JSONObject jobj_trav2 = jarr_eachcats.getJSONObject(j);
                                // Category ids are matched as strings, so values like "01" and "1"
                                // do not match.
                                if(jobj_trav2.getString(getResources().getString(R.string.TAG_SI_GALLERY_ADD_PHOTOS_CATID)).equals(jobj_trav.getString(getResources().getString(R.string.TAG_SI_GALLERY_CATID)))){
                                    ContentValues cv_each = new ContentValues();

                                    cv_each.put(getResources().getString(R.string.TAG_SI_GALLERY_ADD_PHOTOS_ID),jobj_trav2.getString(getResources().getString(R.string.TAG_SI_GALLERY_ADD_PHOTOS_ID)));
                                    cv_each.put(getResources().getString(R.string.TAG_SI_GALLERY_ADD_PHOTOS_IMGNAME),jobj_trav2.getString(getResources().getString(R.string.TAG_SI_GALLERY_ADD_PHOTOS_IMGNAME)));
                                    cv_each.put(getResources().getString(R.string.TAG_SI_GALLERY_ADD_PHOTOS_CATID),jobj_trav2.getString(getResources().getString(R.string.TAG_SI_GALLERY_ADD_PHOTOS_CATID)));
                                    cv_each.put(getResources().getString(R.string.TAG_SI_GALLERY_ADD_PHOTOS_USERID),jobj_trav2.getString(getResources().getString(R.string.TAG_SI_GALLERY_ADD_PHOTOS_USERID)));
                                    cv_each.put(getResources().getString(R.string.TAG_SI_GALLERY_ADD_PHOTOS_SCHLID),jobj_trav2.getString(getResources().getString(R.string.TAG_SI_GALLERY_ADD_PHOTOS_SCHLID)));
                                    cv_each.put(getResources().getString(R.string.TAG_SI_GALLERY_ADD_PHOTOS_USERFILENAME),jobj_trav2.getString(getResources().getString(R.string.TAG_SI_GALLERY_ADD_PHOTOS_USERFILENAME)));
                                    cv_each.put(getResources().getString(R.string.TAG_SI_GALLERY_ADD_PHOTOS_UPLOADFILENAME),jobj_trav2.getString(getResources().getString(R.string.TAG_SI_GALLERY_ADD_PHOTOS_UPLOADFILENAME)));
                                    cv_each.put(getResources().getString(R.string.TAG_SI_GALLERY_ADD_PHOTOS_UPLOADDATE),jobj_trav2.getString(getResources().getString(R.string.TAG_SI_GALLERY_ADD_PHOTOS_UPLOADDATE)));
                                    cv_each.put(getResources().getString(R.string.TAG_SI_GALLERY_ADD_PHOTOS_FILEPATH),jobj_trav2.getString(getResources().getString(R.string.TAG_SI_GALLERY_ADD_PHOTOS_FILEPATH)));

                                    arrlst_eachcat.add(cv_each);
                                }
                            }

                            // A category is stored even when no photo matched it; its value is
                            // then an empty list.
                            arrmp_sharedgall.put(cv_cat,arrlst_eachcat);
                        }

                        // Reached only when the loop completes. An exception part-way skips this
                        // line, so a partly filled map is never shown.
                        bool_sharedgall = true;
                    }
                    else{
                        bool_sharedgall = false;
                    }
                }
                catch(Exception ex){
                    Log.e(TAG, "doInBackground: sharedgall error::"+ex.toString() );
                }
            }
            catch(Exception ex){
                // This also catches a failed request or a response that is not JSON, and the flag
                // stays false.
                Log.e(TAG, "doInBackground: gallery fetch error::"+ex.toString() );
            }

            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            imgvw_loader.clearAnimation();
            imgvw_loader.setVisibility(View.GONE);

            // This runs on the UI thread after doInBackground, so the map is fully built before
            // the adapter receives it.
            if(bool_sharedgall){
                adap2 = new StdGalleryAdapter(act, arrmp_sharedgall);
                rclrvw_sharedgall.setAdapter(adap2);

                rclrvw_sharedgall.setVisibility(View.VISIBLE);
                txtvw_error_sharedgall.setVisibility(View.GONE);
            }
            else{
                rclrvw_sharedgall.setVisibility(View.GONE);
                txtvw_error_sharedgall.setVisibility(View.VISIBLE);
            }
        }
    }
}
