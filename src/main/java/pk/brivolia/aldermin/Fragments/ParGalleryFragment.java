/*
 * Shows the photo albums shared with a parent's family as a single-column list. onCreateView reads
 * the school id from the hosting ParCollabTabActivity and the database, family and user ids from
 * the session preferences. It then sets up the RecyclerView with zero spacing and starts
 * getgalleries. That task posts the family id and database name, groups the returned photos under
 * their categories by matching category ids, and stores the result in arrmp_sharedgall, keyed by
 * each category's ContentValues. onPostExecute hands that map to ParGalleryAdapter, or shows the
 * error text when no categories were parsed; no connectivity check runs before the request.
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

import pk.brivolia.aldermin.Activities.ParCollabTabActivity;
import pk.brivolia.aldermin.Adapters.ParGalleryAdapter;
import pk.brivolia.aldermin.R;
import pk.brivolia.aldermin.Utilities.JsonHandler;

public class ParGalleryFragment extends Fragment {

    Activity act;
    RecyclerView rclrvw_sharedgall;
    JsonHandler jhndlr = new JsonHandler();
    String _schoolid = "404";
    String _dbname = "404";
    String TAG = "TaskFrag";
    /**
     * Both fields start as "" but onCreateView replaces them with the stored preference value or
     * "404".
     */
    String _userid = "";
    String _familyid = "";
    Animation anim_rotate;
    ImageView imgvw_loader;
    SharedPreferences spref_sess;
    SharedPreferences.Editor edtr_sess;
    /**
     * ContentValues compares by content, so two categories with identical fields would share one
     * key, and the later photo list would replace the earlier one.
     */
    ArrayMap<ContentValues,ArrayList<ContentValues>> arrmp_sharedgall;
    ParGalleryAdapter adap2;
    TextView txtvw_error_sharedgall;
    LinearLayout lnlt_sharedgall;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        act = getActivity();
        // The cast requires the host to be ParCollabTabActivity; any other host activity throws
        // ClassCastException here.
        _schoolid = ((ParCollabTabActivity)act)._schoolid;
        spref_sess = act.getApplicationContext().getSharedPreferences(getResources().getString(R.string.spref_sess),act.MODE_PRIVATE);
        edtr_sess = spref_sess.edit();
        try {
            _dbname = spref_sess.getString(getResources().getString(R.string.TAG_DBNAME), "404");
            // A missing family id becomes "404" and is still posted as the family filter.
            _familyid = spref_sess.getString(getResources().getString(R.string.TAG_SI_FAMILY_ID),"404");
            _userid = spref_sess.getString(getResources().getString(R.string.TAG_SI_EMPS_USERID),"404");
        }catch(Exception e){Log.e("SubjFrag","onCreate: spref error::"+e.toString());}
        anim_rotate = AnimationUtils.loadAnimation(act, R.anim.rotate);
        View view = inflater.inflate(R.layout.fragment_par_gallery,container,false);
        imgvw_loader = (ImageView) view.findViewById(R.id.imgvw_loader);
        txtvw_error_sharedgall = (TextView) view.findViewById(R.id.txtvw_error_sharedgall);
        lnlt_sharedgall = (LinearLayout) view.findViewById(R.id.lnlt_shared);
        rclrvw_sharedgall = (RecyclerView) view.findViewById(R.id.rclrvw_sharedgall);
        GridLayoutManager grdlyt_rcl = new GridLayoutManager(act, 1);
        rclrvw_sharedgall.setLayoutManager(grdlyt_rcl);
        // dpToPx(0) is 0, so every offset the decoration computes is 0 and the rows sit edge to
        // edge.
        rclrvw_sharedgall.addItemDecoration(new GridSpacingItemDecoration(1, dpToPx(0), true));
        rclrvw_sharedgall.setItemAnimator(new DefaultItemAnimator());
        // Started last so the loader, list and error views are bound before the task's main-thread
        // stages use them.
        new getgalleries().execute();
        return view;
    }

    /**
     * Converting dp to pixel
     */
    private int dpToPx(int dp) {
        Resources r = getResources();
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics()));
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
            // For spanCount 1 the column is always 0. With includeEdge this gives left, right and
            // bottom equal to spacing and a top only on the first row; without it, left and right
            // are 0 and every row but the first gets a top.
            int position = parent.getChildAdapterPosition(view); // item position
            int column = position % spanCount; // item column

            if (includeEdge) {
                outRect.left = spacing - column * spacing / spanCount; // spacing - column * ((1f / spanCount) * spacing)
                outRect.right = (column + 1) * spacing / spanCount; // (column + 1) * ((1f / spanCount) * spacing)

                if (position < spanCount) { // top edge
                    outRect.top = spacing;
                }
                outRect.bottom = spacing; // item bottom
            } else {
                outRect.left = column * spacing / spanCount; // column * ((1f / spanCount) * spacing)
                // For example, with spanCount 3 and spacing 30, the columns get left/right values
                // of 0/20, 10/10 and 20/0, so each inner gap is 30 and the outer edges are 0.
                outRect.right = spacing - (column + 1) * spacing / spanCount; // spacing - (column + 1) * ((1f /    spanCount) * spacing)
                if (position >= spanCount) {
                    outRect.top = spacing; // item top
                }
            }
        }
    }

    public class getgalleries extends AsyncTask<String, String, String> {
        Boolean bool_mygall = false;
        /**
         * Set to true only after every category has been parsed without error; onPostExecute uses
         * this flag, not the map size, to choose between the list and the error text.
         */
        Boolean bool_sharedgall = false;

        @Override
        protected void onPreExecute() {
            imgvw_loader.setVisibility(View.VISIBLE);
            imgvw_loader.startAnimation(anim_rotate);
        }

        @Override
        protected String doInBackground(String... strings) {
            // A fresh map and handler are created on each run, so a rerun does not build on the
            // previous result.
            arrmp_sharedgall = new ArrayMap<>();
            jhndlr = new JsonHandler();
            List<NameValuePair> lst_nvp = new ArrayList<>();
            lst_nvp.add(new BasicNameValuePair(act.getResources().getString(R.string.TAG_SI_STUDENTS_FAMILYID), _familyid));
            lst_nvp.add(new BasicNameValuePair(act.getResources().getString(R.string.TAG_DBNAME), _dbname));
            try{
                Log.e(TAG, "doInBackground: gallery posting list::" + lst_nvp.toString());
                JSONObject json_res = jhndlr.makeHttpRequest(getResources().getString(R.string.url_slct_gallery_forpar), "POST", lst_nvp);
                Log.e(TAG, "doInBackground: gallery json response::" + json_res.toString());
                // A failed request or a missing "shared_gallery" object throws into the outer
                // catch, leaving bool_sharedgall false.
                JSONObject json_shared = json_res.getJSONObject("shared_gallery");
                try{
                    JSONArray jsonarr_cat;
                    jsonarr_cat = json_shared.getJSONArray(getResources().getString(R.string.TAG_SI_GALLERY));
                    // Photos arrive as one flat array covering all categories and are matched to
                    // categories in the loop below.
                    JSONArray jsonarr_photos = json_shared.getJSONArray(getResources().getString(R.string.TAG_SI_GALLERY_ADD_PHOTOS));
                    // An empty category array counts as no gallery, even if photos came back.
                    if(jsonarr_cat.length()>0){
                        JSONObject json_cat;
                        for (int c=0;c<jsonarr_cat.length();c++){
                            json_cat = jsonarr_cat.getJSONObject(c);
                            ContentValues cs_cat = new ContentValues();
                            cs_cat.put(getResources().getString(R.string.TAG_SI_GALLERY_CATID), json_cat.getString(getResources().getString(R.string.TAG_SI_GALLERY_CATID)));
                            cs_cat.put(getResources().getString(R.string.TAG_SI_GALLERY_CATNAME), json_cat.getString(getResources().getString(R.string.TAG_SI_GALLERY_CATNAME)));
                            cs_cat.put(getResources().getString(R.string.TAG_SI_GALLERY_USERID), json_cat.getString(getResources().getString(R.string.TAG_SI_GALLERY_USERID)));
                            cs_cat.put(getResources().getString(R.string.TAG_SI_GALLERY_SCHLID), json_cat.getString(getResources().getString(R.string.TAG_SI_GALLERY_SCHLID)));
                            cs_cat.put(getResources().getString(R.string.TAG_SI_GALLERY_DTCRT), json_cat.getString(getResources().getString(R.string.TAG_SI_GALLERY_DTCRT)));
                            JSONObject json_photos;
                            ArrayList<ContentValues> arrcs_photos = new ArrayList<>();
                            // Each category scans the whole photo array, so the work grows as
                            // categories times photos; e.g. 4 categories and 50 photos take 200
                            // comparisons.
                            for (int p=0;p<jsonarr_photos.length();p++){
                                json_photos = jsonarr_photos.getJSONObject(p);
                                // Ids are compared as strings, so "7" and "07" do not match, and a
                                // photo whose category id matches no category is never stored.
                                if(json_photos.getString(getResources().getString(R.string.TAG_SI_GALLERY_ADD_PHOTOS_CATID)).equals(json_cat.getString(getResources().getString(R.string.TAG_SI_GALLERY_CATID)))){
                                    ContentValues cs_photo = new ContentValues();
                                    cs_photo.put(getResources().getString(R.string.TAG_SI_GALLERY_ADD_PHOTOS_ID),json_photos.getString(getResources().getString(R.string.TAG_SI_GALLERY_ADD_PHOTOS_ID)));
                                    cs_photo.put(getResources().getString(R.string.TAG_SI_GALLERY_ADD_PHOTOS_IMGNAME),json_photos.getString(getResources().getString(R.string.TAG_SI_GALLERY_ADD_PHOTOS_IMGNAME)));
                                    cs_photo.put(getResources().getString(R.string.TAG_SI_GALLERY_ADD_PHOTOS_CATID),json_photos.getString(getResources().getString(R.string.TAG_SI_GALLERY_ADD_PHOTOS_CATID)));
                                    cs_photo.put(getResources().getString(R.string.TAG_SI_GALLERY_ADD_PHOTOS_USERID),json_photos.getString(getResources().getString(R.string.TAG_SI_GALLERY_ADD_PHOTOS_USERID)));
                                    cs_photo.put(getResources().getString(R.string.TAG_SI_GALLERY_ADD_PHOTOS_SCHLID),json_photos.getString(getResources().getString(R.string.TAG_SI_GALLERY_ADD_PHOTOS_SCHLID)));
                                    cs_photo.put(getResources().getString(R.string.TAG_SI_GALLERY_ADD_PHOTOS_USERFILENAME),json_photos.getString(getResources().getString(R.string.TAG_SI_GALLERY_ADD_PHOTOS_USERFILENAME)));
                                    cs_photo.put(getResources().getString(R.string.TAG_SI_GALLERY_ADD_PHOTOS_UPLOADFILENAME),json_photos.getString(getResources().getString(R.string.TAG_SI_GALLERY_ADD_PHOTOS_UPLOADFILENAME)));
                                    cs_photo.put(getResources().getString(R.string.TAG_SI_GALLERY_ADD_PHOTOS_UPLOADDATE),json_photos.getString(getResources().getString(R.string.TAG_SI_GALLERY_ADD_PHOTOS_UPLOADDATE)));
                                    cs_photo.put(getResources().getString(R.string.TAG_SI_GALLERY_ADD_PHOTOS_FILEPATH),json_photos.getString(getResources().getString(R.string.TAG_SI_GALLERY_ADD_PHOTOS_FILEPATH)));
                                    arrcs_photos.add(cs_photo);
                                }
                            }
                            // A category with no matching photos still gets an entry with an empty
                            // list.
                            arrmp_sharedgall.put(cs_cat,arrcs_photos);
                        }
                        // Reached only when the loop finishes; an exception part-way leaves the
                        // flag false, so a partly filled map is not shown.
                        bool_sharedgall = true;
                    }else{
                        bool_sharedgall = false;
                    }
                }catch (Exception e){
                    // This inner catch covers the category and photo parsing, while the outer
                    // catch covers the request and the shared_gallery lookup; both only log.
                    Log.e(TAG, "doInBackground: sharedgall error::"+e.toString());
                }
            }catch(Exception e){
                Log.e(TAG, "doInBackground: gallery fetch error::"+e.toString());
            }

            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            imgvw_loader.clearAnimation();
            imgvw_loader.setVisibility(View.GONE);

            // A new ParGalleryAdapter is built from the category-to-photos map on each successful
            // run, replacing any earlier adapter.
            if(bool_sharedgall){
                adap2 = new ParGalleryAdapter(act,arrmp_sharedgall);
                rclrvw_sharedgall.setAdapter(adap2);
                rclrvw_sharedgall.setVisibility(View.VISIBLE);
                txtvw_error_sharedgall.setVisibility(View.GONE);
            }else{
                rclrvw_sharedgall.setVisibility(View.GONE);
                txtvw_error_sharedgall.setVisibility(View.VISIBLE);
            }
        }
    }
}
