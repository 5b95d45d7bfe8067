/*
 * Shows an administrator's own galleries and the galleries shared with them as two toggled,
 * single-column lists. onCreateView reads the school id from the hosting activity and the database
 * name and user id from session preferences, wires the views and the two toggle buttons, then
 * starts the getgalleries task. That task shows a spinning loader, POSTs the user id and database
 * name, and groups each gallery's photos under it in arrmp_mygall and arrmp_sharedgall. On the UI
 * thread it then hands each map to an AdminGalleryAdapter, or shows that section's error text. The
 * views must be bound before the task starts, because onPreExecute uses imgvw_loader straight
 * away.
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

import pk.brivolia.aldermin.Activities.CollabTabActivity;
import pk.brivolia.aldermin.Adapters.AdminGalleryAdapter;
import pk.brivolia.aldermin.R;
import pk.brivolia.aldermin.Utilities.JsonHandler;

public class AdminGalleryFragment extends Fragment {

    /**
     * Keeps "404" when the hosting activity is not a CollabTabActivity and the cast in
     * onCreateView fails.
     */
    String _schoolid = "404";
    /**
     * Replaced by the session value in onCreateView, which also falls back to "404" when the key
     * is absent.
     */
    String _dbname = "404";
    Animation anim_rotate;

    RecyclerView rclrvw_mygall;
    RecyclerView rclrvw_sharedgall;
    /**
     * Each key is a ContentValues holding one gallery's five fields, and its value is that
     * gallery's photo list. ContentValues compares by content, so two galleries with identical
     * fields collapse into one entry, and the later put wins.
     */
    ArrayMap<ContentValues, ArrayList<ContentValues>> arrmp_mygall;
    ArrayMap<ContentValues, ArrayList<ContentValues>> arrmp_sharedgall;
    ImageView imgvw_loader;
    TextView txtvw_error_mygall;
    TextView txtvw_error_sharedgall;
    /**
     * Holds the own-gallery adapter, while adap2 holds the shared one. onPostExecute builds a new
     * adapter on each run rather than updating the old one.
     */
    AdminGalleryAdapter adap;
    AdminGalleryAdapter adap2;
    Button btn_mygall;
    Button btn_sharedgall;
    LinearLayout lnlt_mygall;
    LinearLayout lnlt_sharedgall;



    Activity act;
    String TAG = "TaskFrag";
    String _userid = "";
    SharedPreferences spref_sess;
    SharedPreferences.Editor edtr_sess;

    /**
     * Replaced with a fresh handler at the start of every doInBackground run.
     */
    JsonHandler jhndlr = new JsonHandler();

    public AdminGalleryFragment() {
        // Required empty public constructor
    }


    /**
     * Each call inflates a new view tree and starts a new fetch, so recreating the view also
     * reloads both galleries from the server.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        act = getActivity();

        // A ClassCastException from a different host activity is swallowed here, so _schoolid
        // keeps its "404" default.
        try {
            _schoolid = ((CollabTabActivity) act)._schoolid;
        } catch (Exception e) {

        }

        // The preference file name comes from a string resource, so it matches wherever else the
        // session is stored under that name.
        spref_sess = act.getApplicationContext().getSharedPreferences(getResources().getString(R.string.spref_sess), Context.MODE_PRIVATE);
        edtr_sess = spref_sess.edit();

        try {
            // Both values default to "404" when missing, and that text is then sent to the server
            // unchanged as the user id or database name.
            _dbname = spref_sess.getString(getResources().getString(R.string.TAG_DBNAME), "404");
            _userid = spref_sess.getString(getResources().getString(R.string.TAG_SI_EMPS_USERID), "404");
        } catch (Exception e) {
            Log.e("SubjFrag", "onCreate: spref error::" + e.toString());
        }

        // Inflate the layout for this fragment
        View vw = inflater.inflate(R.layout.fragment_admin_gallery, container, false);

        AnimationUtils aniutil = new AnimationUtils();
        // Assigned here, before the task starts, because onPreExecute starts this animation on the
        // loader image.
        anim_rotate = aniutil.loadAnimation(act, R.anim.rotate);

        btn_mygall = (Button) vw.findViewById(R.id.btn_mygall);
        btn_sharedgall = (Button) vw.findViewById(R.id.btn_sharedgall);
        imgvw_loader = (ImageView) vw.findViewById(R.id.imgvw_loader);
        txtvw_error_mygall = (TextView) vw.findViewById(R.id.txtvw_error_mygall);
        txtvw_error_sharedgall = (TextView) vw.findViewById(R.id.txtvw_error_sharedgall);
        lnlt_sharedgall = (LinearLayout) vw.findViewById(R.id.lnlt_shared);
        lnlt_mygall = (LinearLayout) vw.findViewById(R.id.lnlt_mygall);

        rclrvw_mygall = (RecyclerView) vw.findViewById(R.id.rclrvw_mygall);
        rclrvw_sharedgall = (RecyclerView) vw.findViewById(R.id.rclrvw_sharedgall);
        // A span count of 1 makes the grid a plain vertical list. With spacing dpToPx(0) = 0,
        // every offset the decoration computes is 0.
        GridLayoutManager layoutManager = new GridLayoutManager(act, 1);
        rclrvw_mygall.setLayoutManager(layoutManager);
        rclrvw_mygall.addItemDecoration(new GridSpacingItemDecoration(1, dpToPx(0), true));
        rclrvw_mygall.setItemAnimator(new DefaultItemAnimator());


        // Each RecyclerView needs its own GridLayoutManager, since one manager cannot be attached
        // to two RecyclerViews at once.
        GridLayoutManager layoutManager2 = new GridLayoutManager(act, 1);
        rclrvw_sharedgall.setLayoutManager(layoutManager2);
        rclrvw_sharedgall.addItemDecoration(new GridSpacingItemDecoration(1, dpToPx(0), true));
        rclrvw_sharedgall.setItemAnimator(new DefaultItemAnimator());

        // Acts as a tab. The dark selector marks the chosen button, and exactly one of the two
        // section layouts is left visible.
        btn_mygall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                btn_mygall.setBackgroundResource(R.drawable.slctr_btn_green_dark_sharp);
                btn_sharedgall.setBackgroundResource(R.drawable.slctr_btn_green_sharp);
                lnlt_mygall.setVisibility(View.VISIBLE);
                lnlt_sharedgall.setVisibility(View.GONE);
            }
        });

        // Mirror of the own-gallery toggle: it swaps the backgrounds and shows only the shared
        // section.
        btn_sharedgall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                btn_mygall.setBackgroundResource(R.drawable.slctr_btn_green_sharp);
                btn_sharedgall.setBackgroundResource(R.drawable.slctr_btn_green_dark_sharp);
                lnlt_mygall.setVisibility(View.GONE);
                lnlt_sharedgall.setVisibility(View.VISIBLE);
            }
        });

        /**
         * Starting getgalleries asyncTask to retrieve own and shared galleries
         * @see getgalleries
         */
        new getgalleries().execute();

        return vw;
    }

    /**
     * Converting dp to pixel
     */
    private int dpToPx(int dp) {
        Resources r = getResources();
        // applyDimension multiplies dp by the screen density, and Math.round takes the nearest
        // pixel. For example, 3 dp at density 1.5 gives 4.5, which rounds to 5 px, and 8 dp at
        // density 2.0 gives 16 px.
        int px = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics()));
        return px;
    }

    /**
     * Splits a fixed spacing among grid columns so that every item gets the same total horizontal
     * offset, and the gaps between neighbours equal the spacing.
     */
    public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

        /**
         * Must be at least 1, because getItemOffsets divides by it and takes the position modulo
         * it.
         */
        private int spanCount;
        private int spacing;
        /**
         * When true, the outer left, right and top edges also get the full spacing. When false,
         * only the gaps between items do.
         */
        private boolean includeEdge;

        public GridSpacingItemDecoration(int spanCount, int spacing, boolean includeEdge) {
            this.spanCount = spanCount;
            this.spacing = spacing;
            this.includeEdge = includeEdge;
        }

        /**
         * Setting offsets for each grid item
         */
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // The column is the adapter position modulo spanCount. With spanCount 1, every item,
            // even one reported at position -1, lands in column 0.
            int position = parent.getChildAdapterPosition(view); // item position
            int column = position % spanCount; // item column

            if (includeEdge) {
                // Integer arithmetic evaluated left to right. With spanCount 3 and spacing 30, the
                // left offsets for columns 0, 1 and 2 are 30, 20 and 10, and the right offsets are
                // 10, 20 and 30. Each inner gap is then 10 + 20 = 30, and both outer edges are 30.
                outRect.left = spacing - column * spacing / spanCount; // spacing - column * ((1f / spanCount) * spacing)
                outRect.right = (column + 1) * spacing / spanCount; // (column + 1) * ((1f / spanCount) * spacing)

                // Only the first row gets top spacing here. Later rows get their vertical gap from
                // the previous row's bottom offset.
                if (position < spanCount) { // top edge
                    outRect.top = spacing;
                }
                outRect.bottom = spacing; // item bottom
            } else {
                // With spanCount 3 and spacing 30, the left offsets are 0, 10 and 20, and the
                // right offsets are 20, 10 and 0. The inner gaps add up to 30 and the outer edges
                // stay at 0.
                outRect.left = column * spacing / spanCount; // column * ((1f / spanCount) * spacing)
                outRect.right = spacing - (column + 1) * spacing / spanCount; // spacing - (column + 1) * ((1f /    spanCount) * spacing)
                // Rows after the first get spacing above them, so there is no space above the
                // first row or below the last.
                if (position >= spanCount) {
                    outRect.top = spacing; // item top
                }
            }
        }
    }

    /**
     * Async Class to fetch own and shared galleries with their photos (AsyncTask)
     */
    public class getgalleries extends AsyncTask<String, String, String> {


        /**
         * Written on the background thread and read in onPostExecute. A flag becomes true only
         * when its section had at least one gallery and every gallery parsed without an exception.
         */
        Boolean bool_mygall = false;
        Boolean bool_sharedgall = false;


        /**
         * Runs on the UI thread before doInBackground, so the loader spins during the whole
         * network call.
         */
        @Override
        protected void onPreExecute() {

            imgvw_loader.setVisibility(View.VISIBLE);
            imgvw_loader.startAnimation(anim_rotate);
        }

        /**
         * Sending POST request with
         * logged in user id and database name
         * to retrieve the user's own and shared galleries,
         * grouping each gallery's photos by category id
         *
         * @param f_url unused
         * @return null
         */
        @Override
        protected String doInBackground(String... f_url) {

            // Replaced at the start of each run, so a repeated fetch never mixes old galleries
            // with new ones.
            arrmp_mygall = new ArrayMap<>();
            arrmp_sharedgall = new ArrayMap<>();
            // Building Parameters

            jhndlr = new JsonHandler();
            // Sends two form fields whose names come from string resources: the user id and the
            // database name.
            List<NameValuePair> params = new ArrayList<>();

            params.add(new BasicNameValuePair(act.getResources().getString(R.string.TAG_SI_APPUSERS_USERID), _userid));
            params.add(new BasicNameValuePair(act.getResources().getString(R.string.TAG_DBNAME), _dbname));


            // getting JSON string from URL

            try {

                Log.e(TAG, "doInBackground: gallery posting list::" + params.toString());
                // If this returns null, the toString call below throws and the outer catch runs,
                // leaving both flags false so both error texts are shown.
                JSONObject json = jhndlr.makeHttpRequest(getResources().getString(R.string.url_slct_gallery_foradmin),
                        "POST", params);

                Log.e(TAG, "doInBackground: gallery json response::" + json.toString());

                // getJSONObject throws when either key is missing. That jumps to the outer catch,
                // so a missing "my_gallery" also leaves the shared section unparsed and shows both
                // error texts.
                JSONObject json_mygall = json.getJSONObject("my_gallery");
                JSONObject json_sharedgall = json.getJSONObject("shared_gallery");

                // A separate try keeps a failure in the own-gallery data from stopping the
                // shared-gallery parsing below.
                try {
                    JSONArray gallery_arr = json_mygall.getJSONArray(getResources().getString(R.string.TAG_SI_GALLERY));
                    JSONArray gallery_photos_arr = json_mygall.getJSONArray(getResources().getString(R.string.TAG_SI_GALLERY_ADD_PHOTOS));

                    // An empty gallery array leaves the flag false, and onPostExecute shows the
                    // own-gallery error text instead of the list.
                    if(gallery_arr.length()>0){
                        for (int i = 0; i < gallery_arr.length(); i++) {

                            JSONObject c = gallery_arr.getJSONObject(i);
                            ContentValues conval_gallery = new ContentValues();


                            // getString throws when a field is absent. That abandons the rest of
                            // this section, leaving any galleries already added in the map, but
                            // they are not shown because the flag ends up false.
                            conval_gallery.put(getResources().getString(R.string.TAG_SI_GALLERY_CATID), c.getString(
                                    getResources().getString(R.string.TAG_SI_GALLERY_CATID)));
                            conval_gallery.put(getResources().getString(R.string.TAG_SI_GALLERY_CATNAME), c.getString(
                                    getResources().getString(R.string.TAG_SI_GALLERY_CATNAME)));
                            conval_gallery.put(getResources().getString(R.string.TAG_SI_GALLERY_USERID), c.getString(
                                    getResources().getString(R.string.TAG_SI_GALLERY_USERID)));
                            conval_gallery.put(getResources().getString(R.string.TAG_SI_GALLERY_SCHLID), c.getString(
                                    getResources().getString(R.string.TAG_SI_GALLERY_SCHLID)));
                            conval_gallery.put(getResources().getString(R.string.TAG_SI_GALLERY_DTCRT), c.getString(
                                    getResources().getString(R.string.TAG_SI_GALLERY_DTCRT)));



                            ArrayList<ContentValues> conval_photos_lst = new ArrayList<>();


                            // Every photo in the response is scanned once per gallery, so the work
                            // grows as galleries times photos. A gallery with no matching photos
                            // still gets an entry with an empty list.
                            for (int j = 0; j < gallery_photos_arr.length(); j++) {
                                JSONObject p = gallery_photos_arr.getJSONObject(j);

                                // Matching compares category ids as strings. For example, gallery
                                // id "7" against photos with ids "7", "3" and "7" yields a list of
                                // two, while "07" would not match "7".
                                if (p.getString(getResources().getString(R.string.TAG_SI_GALLERY_ADD_PHOTOS_CATID)).equals(c.getString(getResources().getString(R.string.TAG_SI_GALLERY_CATID)))){

                                    ContentValues conval_photos = new ContentValues();

                                    conval_photos.put(getResources().getString(R.string.TAG_SI_GALLERY_ADD_PHOTOS_ID), p.getString(
                                            getResources().getString(R.string.TAG_SI_GALLERY_ADD_PHOTOS_ID)));
                                    conval_photos.put(getResources().getString(R.string.TAG_SI_GALLERY_ADD_PHOTOS_IMGNAME), p.getString(
                                            getResources().getString(R.string.TAG_SI_GALLERY_ADD_PHOTOS_IMGNAME)));
                                    conval_photos.put(getResources().getString(R.string.TAG_SI_GALLERY_ADD_PHOTOS_CATID), p.getString(
                                            getResources().getString(R.string.TAG_SI_GALLERY_ADD_PHOTOS_CATID)));
                                    conval_photos.put(getResources().getString(R.string.TAG_SI_GALLERY_ADD_PHOTOS_USERID), p.getString(
                                            getResources().getString(R.string.TAG_SI_GALLERY_ADD_PHOTOS_USERID)));
                                    conval_photos.put(getResources().getString(R.string.TAG_SI_GALLERY_ADD_PHOTOS_SCHLID), p.getString(
                                            getResources().getString(R.string.TAG_SI_GALLERY_ADD_PHOTOS_SCHLID)));
                                    conval_photos.put(getResources().getString(R.string.TAG_SI_GALLERY_ADD_PHOTOS_USERFILENAME), p.getString(
                                            getResources().getString(R.string.TAG_SI_GALLERY_ADD_PHOTOS_USERFILENAME)));
                                    conval_photos.put(getResources().getString(R.string.TAG_SI_GALLERY_ADD_PHOTOS_UPLOADFILENAME), p.getString(
                                            getResources().getString(R.string.TAG_SI_GALLERY_ADD_PHOTOS_UPLOADFILENAME)));
                                    conval_photos.put(getResources().getString(R.string.TAG_SI_GALLERY_ADD_PHOTOS_FILEPATH), p.getString(
                                            getResources().getString(R.string.TAG_SI_GALLERY_ADD_PHOTOS_FILEPATH)));
                                    conval_photos.put(getResources().getString(R.string.TAG_SI_GALLERY_ADD_PHOTOS_UPLOADDATE), p.getString(
                                            getResources().getString(R.string.TAG_SI_GALLERY_ADD_PHOTOS_UPLOADDATE)));

                                    conval_photos_lst.add(conval_photos);
                                }

                            }

                            // Holds the gallery's complete photo list, built before the put, so
                            // the adapter sees each gallery with all its photos.
                            arrmp_mygall.put(conval_gallery, conval_photos_lst);
                        }

                        // Set only after the loop finishes, so an exception on any gallery or
                        // photo turns the whole own section into the error state.
                        bool_mygall = true;

                    }
                    else {
                        bool_mygall = false;
                    }


                } catch (Exception e) {
                    // Any parse or key failure in the own-gallery data lands here, and
                    // onPostExecute then shows the own-gallery error text.
                    bool_mygall = false;
                    Log.e(TAG, "doInBackground: mygall error::" + e.toString());


                }
                // Same grouping as the own section, applied to the shared response. The order of
                // the puts differs, which has no effect because ContentValues is looked up by key.
                try {
                    JSONArray sharedgall_arr = json_sharedgall.getJSONArray(getResources().getString(R.string.TAG_SI_GALLERY));
                    JSONArray sharedgall_photos_arr = json_sharedgall.getJSONArray(getResources().getString(R.string.TAG_SI_GALLERY_ADD_PHOTOS));

                    if(sharedgall_arr.length()>0){
                        for (int i = 0; i < sharedgall_arr.length(); i++) {

                            JSONObject c = sharedgall_arr.getJSONObject(i);
                            ContentValues conval_gallery = new ContentValues();


                            conval_gallery.put(getResources().getString(R.string.TAG_SI_GALLERY_CATID), c.getString(
                                    getResources().getString(R.string.TAG_SI_GALLERY_CATID)));
                            conval_gallery.put(getResources().getString(R.string.TAG_SI_GALLERY_CATNAME), c.getString(
                                    getResources().getString(R.string.TAG_SI_GALLERY_CATNAME)));
                            conval_gallery.put(getResources().getString(R.string.TAG_SI_GALLERY_USERID), c.getString(
                                    getResources().getString(R.string.TAG_SI_GALLERY_USERID)));
                            conval_gallery.put(getResources().getString(R.string.TAG_SI_GALLERY_SCHLID), c.getString(
                                    getResources().getString(R.string.TAG_SI_GALLERY_SCHLID)));
                            conval_gallery.put(getResources().getString(R.string.TAG_SI_GALLERY_DTCRT), c.getString(
                                    getResources().getString(R.string.TAG_SI_GALLERY_DTCRT)));



                            ArrayList<ContentValues> conval_photos_lst = new ArrayList<>();


                            // Scans every shared photo for each shared gallery and keeps those
                            // whose category id string equals the gallery's.
                            for (int j = 0; j < sharedgall_photos_arr.length(); j++) {
                                JSONObject p = sharedgall_photos_arr.getJSONObject(j);

                                if (p.getString(getResources().getString(R.string.TAG_SI_GALLERY_ADD_PHOTOS_CATID)).equals(c.getString(getResources().getString(R.string.TAG_SI_GALLERY_CATID)))){

                                    ContentValues conval_photos = new ContentValues();

                                    conval_photos.put(getResources().getString(R.string.TAG_SI_GALLERY_ADD_PHOTOS_ID), p.getString(
                                            getResources().getString(R.string.TAG_SI_GALLERY_ADD_PHOTOS_ID)));
                                    conval_photos.put(getResources().getString(R.string.TAG_SI_GALLERY_ADD_PHOTOS_IMGNAME), p.getString(
                                            getResources().getString(R.string.TAG_SI_GALLERY_ADD_PHOTOS_IMGNAME)));
                                    conval_photos.put(getResources().getString(R.string.TAG_SI_GALLERY_ADD_PHOTOS_CATID), p.getString(
                                            getResources().getString(R.string.TAG_SI_GALLERY_ADD_PHOTOS_CATID)));
                                    conval_photos.put(getResources().getString(R.string.TAG_SI_GALLERY_ADD_PHOTOS_USERID), p.getString(
                                            getResources().getString(R.string.TAG_SI_GALLERY_ADD_PHOTOS_USERID)));
                                    conval_photos.put(getResources().getString(R.string.TAG_SI_GALLERY_ADD_PHOTOS_SCHLID), p.getString(
                                            getResources().getString(R.string.TAG_SI_GALLERY_ADD_PHOTOS_SCHLID)));
                                    conval_photos.put(getResources().getString(R.string.TAG_SI_GALLERY_ADD_PHOTOS_USERFILENAME), p.getString(
                                            getResources().getString(R.string.TAG_SI_GALLERY_ADD_PHOTOS_USERFILENAME)));
                                    conval_photos.put(getResources().getString(R.string.TAG_SI_GALLERY_ADD_PHOTOS_UPLOADFILENAME), p.getString(
                                            getResources().getString(R.string.TAG_SI_GALLERY_ADD_PHOTOS_UPLOADFILENAME)));
                                    conval_photos.put(getResources().getString(R.string.TAG_SI_GALLERY_ADD_PHOTOS_UPLOADDATE), p.getString(
                                            getResources().getString(R.string.TAG_SI_GALLERY_ADD_PHOTOS_UPLOADDATE)));
                                    conval_photos.put(getResources().getString(R.string.TAG_SI_GALLERY_ADD_PHOTOS_FILEPATH), p.getString(
                                            getResources().getString(R.string.TAG_SI_GALLERY_ADD_PHOTOS_FILEPATH)));

                                    conval_photos_lst.add(conval_photos);
                                }

                            }

                            // Galleries whose fields are identical replace each other here, just
                            // as in the own-gallery map.
                            arrmp_sharedgall.put(conval_gallery, conval_photos_lst);
                        }
                        // Reached only when the shared array was non-empty and all of its entries
                        // parsed.
                        bool_sharedgall = true;
                    }
                    else {
                        bool_sharedgall = false;
                    }



                } catch (Exception e) {
                    // A failure in the shared data affects only this section; the own-gallery
                    // result is kept.
                    bool_sharedgall = false;
                    Log.e(TAG, "doInBackground: sharedgall error::" + e.toString());
                }


            } catch (Exception e) {
                // Catches request failures and a missing top-level object. Neither flag has been
                // set true at this point, so both sections show their error text.
                Log.e(TAG, "doInBackground: gallery fetch error::" + e.toString());
            }
            // The result is ignored; onPostExecute reads the fields and flags instead.
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            // Runs on the UI thread after doInBackground. The animation is cleared before hiding
            // the loader so it does not keep running on a hidden view.
            imgvw_loader.clearAnimation();
            imgvw_loader.setVisibility(View.GONE);


            // Each section is decided on its own, so one list can show while the other shows its
            // error text.
            if(bool_mygall) {

                Log.e(TAG, "onPostExecute: my Gallery::" + arrmp_mygall.toString());
                // The adapter receives the map that doInBackground filled, keyed by gallery with
                // its photo list.
                adap = new AdminGalleryAdapter(act, arrmp_mygall);
                rclrvw_mygall.setAdapter(adap);
                rclrvw_mygall.setVisibility(View.VISIBLE);
                txtvw_error_mygall.setVisibility(View.GONE);


            }else{
                // A false flag, whether from an empty array or from an error, always gives the
                // same error view.
                rclrvw_mygall.setVisibility(View.GONE);
                txtvw_error_mygall.setVisibility(View.VISIBLE);
            }
            if(bool_sharedgall) {

                Log.e(TAG, "onPostExecute: Shared Documents::" + arrmp_sharedgall.toString());

                // Built from arrmp_sharedgall, using the same adapter class as the own-gallery
                // list.
                adap2 = new AdminGalleryAdapter(act, arrmp_sharedgall);
                rclrvw_sharedgall.setAdapter(adap2);
                rclrvw_sharedgall.setVisibility(View.VISIBLE);
                txtvw_error_sharedgall.setVisibility(View.GONE);


            }else{
                // Hides the shared list and shows its error text when no shared gallery could be
                // parsed.
                rclrvw_sharedgall.setVisibility(View.GONE);
                txtvw_error_sharedgall.setVisibility(View.VISIBLE);
            }



        }

    }


}
