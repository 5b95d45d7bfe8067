/*
 * Shows an employee's photo galleries as two switchable lists, "my gallery" and "shared gallery",
 * each grouped by category. When its view is created, the fragment reads the database name and
 * user id from session preferences, sets up both RecyclerViews and the toggle buttons, then starts
 * the getgalleries task. That task posts the user id and database name to a gallery endpoint and
 * parses the JSON on a background thread into two category-to-photos maps held in fields. On the
 * UI thread it then hands each map to an EmpGalleryAdapter, or shows that section's error text
 * when parsing did not complete.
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

import pk.brivolia.aldermin.Activities.EmpCollabTabActivity;
import pk.brivolia.aldermin.Activities.StdCollabTabActivity;
import pk.brivolia.aldermin.Adapters.EmpGalleryAdapter;
import pk.brivolia.aldermin.R;
import pk.brivolia.aldermin.Utilities.JsonHandler;

/**
 * Fragment whose views and fields are filled in onCreateView and then read by the getgalleries
 * task, so the task must only run after onCreateView has set them.
 */
public class EmpGalleryFragment extends Fragment {

    Button btn_mygall, btn_sharedgall;
    SharedPreferences spref_sess;
    Activity act;
    SharedPreferences.Editor edtr_sess;
    /**
     * "404" is the fallback for the school id and database name when no value is found; _userid
     * starts empty but receives the preference default "404" when the key is missing.
     */
    String _schoolid = "404", _dbname = "404", TAG = "TaskFrag", _userid = "";
    ImageView imgvw_loader;
    RecyclerView rclrvw_mygall, rclrvw_sharedgall;
    EmpGalleryAdapter adap, adap2;
    /**
     * Each map key is one category's fields and its value is the list of photos whose category id
     * matches; the getgalleries task replaces both maps on each run.
     */
    ArrayMap<ContentValues, ArrayList<ContentValues>> arrmp_mygall, arrmp_sharedgall;
    Animation anim_rotate;
    TextView txtvw_error_mygall, txtvw_error_sharedgall;
    LinearLayout lnlt_sharedgall, lnlt_mygall;

    public EmpGalleryFragment() {
        // Required empty public constructor
    }

    /**
     * Replaced with a fresh JsonHandler at the start of every getgalleries run, so this initial
     * instance only covers the time before the first task.
     */
    JsonHandler jhndlr = new JsonHandler();

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The activity reference is kept because the background task later uses it for resources
        // and to build the adapters.
        act = getActivity();
        // school id comes from whichever tab activity hosts this fragment
        try {
            // Any exception from this cast, including ClassCastException when the host is the
            // student activity, sends control to the student-activity cast below.
            _schoolid = ((EmpCollabTabActivity)act)._schoolid;
        } catch (Exception e) {
            _schoolid = ((StdCollabTabActivity)act)._schoolid;
        }


        // Session values are read through the application context, so the same preference file is
        // shared with other screens that use this name.
        spref_sess = act.getApplicationContext().getSharedPreferences(getResources().getString(R.string.spref_sess), Context.MODE_PRIVATE);
        edtr_sess = spref_sess.edit();

        try {
            // Both reads sit in one try, so if the first read throws, the second is skipped and
            // _userid keeps its initial empty string.
            _dbname = spref_sess.getString(getResources().getString(R.string.TAG_DBNAME), "404");
            _userid = spref_sess.getString(getResources().getString(R.string.TAG_SI_EMPS_USERID), "404");
        } catch (Exception e) {
            Log.e("SubjFrag", "onCreate: spref error::" + e.toString());
        }

        // The rotate animation is loaded once here and reused as the loading spinner by the task's
        // onPreExecute.
        anim_rotate = AnimationUtils.loadAnimation(act, R.anim.rotate);

        View view = inflater.inflate(R.layout.fragment_emp_gallery, container, false);

        btn_mygall = (Button) view.findViewById(R.id.btn_mygall);
        btn_sharedgall = (Button) view.findViewById(R.id.btn_sharedgall);

        imgvw_loader = (ImageView) view.findViewById(R.id.imgvw_loader);
        txtvw_error_mygall = (TextView) view.findViewById(R.id.txtvw_error_mygall);
        txtvw_error_sharedgall = (TextView) view.findViewById(R.id.txtvw_error_sharedgall);
        lnlt_sharedgall = (LinearLayout) view.findViewById(R.id.lnlt_shared);
        lnlt_mygall = (LinearLayout) view.findViewById(R.id.lnlt_mygall);

        rclrvw_mygall = (RecyclerView) view.findViewById(R.id.rclrvw_mygall);
        rclrvw_sharedgall = (RecyclerView) view.findViewById(R.id.rclrvw_sharedgall);

        //recycler view
        RecyclerView.LayoutManager mLayoutManager = null;
        // With one column and zero spacing, the decoration below adds no offsets; it only matters
        // if spanCount or spacing change.
        int spanCount = 1; // single column
        int spacing = dpToPx(0);
        boolean includeEdge = true;
        // Each RecyclerView gets its own layout manager instance, because a layout manager cannot
        // be attached to two RecyclerViews at once.
        mLayoutManager = new GridLayoutManager(act, spanCount);
        rclrvw_mygall.setLayoutManager(mLayoutManager);
        rclrvw_mygall.addItemDecoration(new GridSpacingItemDecoration(spanCount, spacing, includeEdge));
        rclrvw_mygall.setItemAnimator(new DefaultItemAnimator());

        RecyclerView.LayoutManager mLayoutManager2 = null;
        mLayoutManager2 = new GridLayoutManager(act, spanCount);
        rclrvw_sharedgall.setLayoutManager(mLayoutManager2);
        rclrvw_sharedgall.addItemDecoration(new GridSpacingItemDecoration(spanCount, spacing, includeEdge));
        rclrvw_sharedgall.setItemAnimator(new DefaultItemAnimator());

        // Selecting "my gallery" gives its button the dark background and hides the shared panel;
        // the two listeners are mirror images, so exactly one panel is visible after any click.
        btn_mygall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                btn_mygall.setBackgroundResource(R.drawable.slctr_btn_green_dark_sharp);
                btn_sharedgall.setBackgroundResource(R.drawable.slctr_btn_green_sharp);
                lnlt_mygall.setVisibility(View.VISIBLE);
                lnlt_sharedgall.setVisibility(View.GONE);
            }
        });

        btn_sharedgall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                btn_mygall.setBackgroundResource(R.drawable.slctr_btn_green_sharp);
                btn_sharedgall.setBackgroundResource(R.drawable.slctr_btn_green_dark_sharp);
                lnlt_mygall.setVisibility(View.GONE);
                lnlt_sharedgall.setVisibility(View.VISIBLE);
            }
        });

        // The fetch starts on every view creation, so recreating the view refetches both galleries
        // and rebuilds the adapters.
        new getgalleries().execute();

        return view;
    }

    //utils
    private int dpToPx(int dp) {
        // Converts density-independent pixels to whole pixels for the current screen, e.g. 8dp at
        // density 2.0 gives 16px; Math.round rounds fractional results to the nearest pixel.
        Resources r = getResources();
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics()));
    }

    /**
     * Splits a fixed spacing across grid columns so every item gets equal gaps. With includeEdge
     * true, the outer edges get a full gap; otherwise gaps appear only between items.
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
            // The adapter position drives the column calculation, so position % spanCount is the
            // item's column when items fill rows left to right.
            int position = parent.getChildAdapterPosition(view); // item position
            int column = position % spanCount; // item column

            if (includeEdge) {
                // Example with spanCount 3 and spacing 12: column 0 gets left 12 and right 4,
                // column 1 gets left 8 and right 8, and column 2 gets left 4 and right 12.
                // Adjacent items therefore always sum to 12, and the outer edges also get 12.
                outRect.left = spacing - column * spacing / spanCount; // spacing - column * ((1f / spanCount) * spacing)
                outRect.right = (column + 1) * spacing / spanCount; // (column + 1) * ((1f / spanCount) * spacing)

                // Only items in the first row get top spacing; every row gets bottom spacing, so
                // each vertical gap equals one spacing.
                if (position < spanCount) { // top edge
                    outRect.top = spacing;
                }
                outRect.bottom = spacing; // item bottom
            } else {
                // Example with spanCount 3 and spacing 12: column 0 gets left 0 and right 8,
                // column 1 gets 4 and 4, and column 2 gets 8 and 0, so the outer edges get nothing
                // and inner gaps still total 12.
                outRect.left = column * spacing / spanCount; // column * ((1f / spanCount) * spacing)
                outRect.right = spacing - (column + 1) * spacing / spanCount; // spacing - (column + 1) * ((1f /    spanCount) * spacing)
                // Only rows after the first get top spacing, so there is no gap above the first
                // row.
                if (position >= spanCount) {
                    outRect.top = spacing; // item top
                }
            }
        }
    }


    /**
     * Fetches and parses both galleries off the UI thread and then binds them. The two flags start
     * false and are set true only after a section's whole category loop finishes, so any exception
     * leaves that section showing its error text.
     */
    public class getgalleries extends AsyncTask<String, String, String> {

        Boolean bool_mygall = false, bool_sharedgall = false;

        /**
         * Runs on the UI thread before doInBackground, showing and spinning the loader that
         * onPostExecute later stops.
         */
        protected void onPreExecute() {
            imgvw_loader.setVisibility(View.VISIBLE);
            imgvw_loader.startAnimation(anim_rotate);
        }

        ;

        @Override
        protected String doInBackground(String... strings) {
            // The maps are recreated on each run, so data from an earlier run never mixes with new
            // results.
            arrmp_mygall = new ArrayMap<>();
            arrmp_sharedgall = new ArrayMap<>();

            jhndlr = new JsonHandler();
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair(act.getResources().getString(R.string.TAG_SI_USER_DOC_USERID), _userid));
            params.add(new BasicNameValuePair(act.getResources().getString(R.string.TAG_DBNAME), _dbname));

            try {
                Log.e(TAG, "doInBackground: gallery posting list::" + params.toString());
                // The request sends the user id and database name as POST form pairs. If the
                // response is null or lacks either gallery object, the outer catch logs the error
                // and both flags stay false.
                JSONObject gall_resp = jhndlr.makeHttpRequest(getResources().getString(R.string.url_slct_gallery_foremp), "POST", params);
                Log.e(TAG, "doInBackground: gallery json response::" + gall_resp.toString());
                JSONObject mygallery = gall_resp.getJSONObject("my_gallery");
                JSONObject sharedgallery = gall_resp.getJSONObject("shared_gallery");

                try {
                    // A category array and a flat photos array are read together; photos are
                    // linked to categories only by matching category-id strings.
                    JSONArray json_photos_array = mygallery.getJSONArray(getResources().getString(R.string.TAG_SI_GALLERY));
                    JSONArray add_photos_json_photos_array = mygallery.getJSONArray(getResources().getString(R.string.TAG_SI_GALLERY_ADD_PHOTOS));
                    // An empty category array sets the flag false, so the error text is shown
                    // rather than an empty list.
                    if (json_photos_array.length() > 0) {
                        for (int x = 0; x < json_photos_array.length(); x++) {
                            JSONObject curent_photos_object = json_photos_array.getJSONObject(x);
                            ContentValues cv_photos = new ContentValues();
                            cv_photos.put(getResources().getString(R.string.TAG_SI_GALLERY_CATID), curent_photos_object.getString(getResources().getString(R.string.TAG_SI_GALLERY_CATID)));
                            cv_photos.put(getResources().getString(R.string.TAG_SI_GALLERY_CATNAME), curent_photos_object.getString(getResources().getString(R.string.TAG_SI_GALLERY_CATNAME)));
                            cv_photos.put(getResources().getString(R.string.TAG_SI_GALLERY_USERID), curent_photos_object.getString(getResources().getString(R.string.TAG_SI_GALLERY_USERID)));
                            cv_photos.put(getResources().getString(R.string.TAG_SI_GALLERY_SCHLID), curent_photos_object.getString(getResources().getString(R.string.TAG_SI_GALLERY_SCHLID)));
                            cv_photos.put(getResources().getString(R.string.TAG_SI_GALLERY_DTCRT), curent_photos_object.getString(getResources().getString(R.string.TAG_SI_GALLERY_DTCRT)));

                            ArrayList<ContentValues> add_photo_array_list = new ArrayList<>();
                            // For each category the whole photos array is scanned, so the work
                            // grows as categories times photos. A category with no matching photos
                            // still gets an entry with an empty list.
                            for (int y = 0; y < add_photos_json_photos_array.length(); y++) {
                                JSONObject add_photos_current_object = add_photos_json_photos_array.getJSONObject(y);
                                // The match compares the photo's category id to the category's id
                                // as strings, so "5" and "05" would not match.
                                if (add_photos_current_object.getString(getResources().getString(R.string.TAG_SI_GALLERY_ADD_PHOTOS_CATID)).equals(curent_photos_object.getString(getResources().getString(R.string.TAG_SI_GALLERY_CATID)))) {
                                    ContentValues cv_add_photo = new ContentValues();
                                    cv_add_photo.put(getResources().getString(R.string.TAG_SI_GALLERY_ADD_PHOTOS_ID), add_photos_current_object.getString(getResources().getString(R.string.TAG_SI_GALLERY_ADD_PHOTOS_ID)));
                                    cv_add_photo.put(getResources().getString(R.string.TAG_SI_GALLERY_ADD_PHOTOS_IMGNAME), add_photos_current_object.getString(getResources().getString(R.string.TAG_SI_GALLERY_ADD_PHOTOS_IMGNAME)));
                                    cv_add_photo.put(getResources().getString(R.string.TAG_SI_GALLERY_ADD_PHOTOS_CATID), add_photos_current_object.getString(getResources().getString(R.string.TAG_SI_GALLERY_ADD_PHOTOS_CATID)));
                                    cv_add_photo.put(getResources().getString(R.string.TAG_SI_GALLERY_ADD_PHOTOS_USERID), add_photos_current_object.getString(getResources().getString(R.string.TAG_SI_GALLERY_ADD_PHOTOS_USERID)));
                                    cv_add_photo.put(getResources().getString(R.string.TAG_SI_GALLERY_ADD_PHOTOS_SCHLID), add_photos_current_object.getString(getResources().getString(R.string.TAG_SI_GALLERY_ADD_PHOTOS_SCHLID)));
                                    cv_add_photo.put(getResources().getString(R.string.TAG_SI_GALLERY_ADD_PHOTOS_USERFILENAME), add_photos_current_object.getString(getResources().getString(R.string.TAG_SI_GALLERY_ADD_PHOTOS_USERFILENAME)));
                                    cv_add_photo.put(getResources().getString(R.string.TAG_SI_GALLERY_ADD_PHOTOS_UPLOADFILENAME), add_photos_current_object.getString(getResources().getString(R.string.TAG_SI_GALLERY_ADD_PHOTOS_UPLOADFILENAME)));
                                    cv_add_photo.put(getResources().getString(R.string.TAG_SI_GALLERY_ADD_PHOTOS_FILEPATH), add_photos_current_object.getString(getResources().getString(R.string.TAG_SI_GALLERY_ADD_PHOTOS_FILEPATH)));
                                    cv_add_photo.put(getResources().getString(R.string.TAG_SI_GALLERY_ADD_PHOTOS_UPLOADDATE), add_photos_current_object.getString(getResources().getString(R.string.TAG_SI_GALLERY_ADD_PHOTOS_UPLOADDATE)));
                                    add_photo_array_list.add(cv_add_photo);
                                }

                            }
                            // ContentValues compares by its contents, so two categories with
                            // identical fields would share one map entry, and the later photo list
                            // would replace the earlier one.
                            arrmp_mygall.put(cv_photos, add_photo_array_list);
                        }
                        bool_mygall = true;
                    } else {
                        bool_mygall = false;
                    }
                } catch (Exception e) {
                    // A missing key in any category or photo throws here. Categories already added
                    // stay in the map, but the flag stays false, so the partial map is not shown.
                    Log.e(TAG, "doInBackground: mygall error::" + e.toString());
                }

                //shared GALL
                try {
                    // The shared gallery is parsed the same way as "my gallery", but in its own
                    // try block, so a failure in one section does not stop the other from loading.
                    JSONArray json_photos_array = sharedgallery.getJSONArray(getResources().getString(R.string.TAG_SI_GALLERY));
                    JSONArray add_photos_json_photos_array = sharedgallery.getJSONArray(getResources().getString(R.string.TAG_SI_GALLERY_ADD_PHOTOS));
                    // As with "my gallery", an empty category array leaves the shared section
                    // showing its error text.
                    if (json_photos_array.length() > 0) {
                        for (int x = 0; x < json_photos_array.length(); x++) {
                            JSONObject curent_photos_object = json_photos_array.getJSONObject(x);
                            ContentValues cv_photos = new ContentValues();
                            cv_photos.put(getResources().getString(R.string.TAG_SI_GALLERY_CATID), curent_photos_object.getString(getResources().getString(R.string.TAG_SI_GALLERY_CATID)));
                            cv_photos.put(getResources().getString(R.string.TAG_SI_GALLERY_CATNAME), curent_photos_object.getString(getResources().getString(R.string.TAG_SI_GALLERY_CATNAME)));
                            cv_photos.put(getResources().getString(R.string.TAG_SI_GALLERY_USERID), curent_photos_object.getString(getResources().getString(R.string.TAG_SI_GALLERY_USERID)));
                            cv_photos.put(getResources().getString(R.string.TAG_SI_GALLERY_SCHLID), curent_photos_object.getString(getResources().getString(R.string.TAG_SI_GALLERY_SCHLID)));
                            cv_photos.put(getResources().getString(R.string.TAG_SI_GALLERY_DTCRT), curent_photos_object.getString(getResources().getString(R.string.TAG_SI_GALLERY_DTCRT)));

                            ArrayList<ContentValues> add_photo_array_list = new ArrayList<>();
                            for (int y = 0; y < add_photos_json_photos_array.length(); y++) {
                                JSONObject add_photos_current_object = add_photos_json_photos_array.getJSONObject(y);
                                if (add_photos_current_object.getString(getResources().getString(R.string.TAG_SI_GALLERY_ADD_PHOTOS_CATID)).equals(curent_photos_object.getString(getResources().getString(R.string.TAG_SI_GALLERY_CATID)))) {
                                    ContentValues cv_add_photo = new ContentValues();
                                    cv_add_photo.put(getResources().getString(R.string.TAG_SI_GALLERY_ADD_PHOTOS_ID), add_photos_current_object.getString(getResources().getString(R.string.TAG_SI_GALLERY_ADD_PHOTOS_ID)));
                                    cv_add_photo.put(getResources().getString(R.string.TAG_SI_GALLERY_ADD_PHOTOS_IMGNAME), add_photos_current_object.getString(getResources().getString(R.string.TAG_SI_GALLERY_ADD_PHOTOS_IMGNAME)));
                                    cv_add_photo.put(getResources().getString(R.string.TAG_SI_GALLERY_ADD_PHOTOS_CATID), add_photos_current_object.getString(getResources().getString(R.string.TAG_SI_GALLERY_ADD_PHOTOS_CATID)));
                                    cv_add_photo.put(getResources().getString(R.string.TAG_SI_GALLERY_ADD_PHOTOS_USERID), add_photos_current_object.getString(getResources().getString(R.string.TAG_SI_GALLERY_ADD_PHOTOS_USERID)));
                                    cv_add_photo.put(getResources().getString(R.string.TAG_SI_GALLERY_ADD_PHOTOS_SCHLID), add_photos_current_object.getString(getResources().getString(R.string.TAG_SI_GALLERY_ADD_PHOTOS_SCHLID)));
                                    cv_add_photo.put(getResources().getString(R.string.TAG_SI_GALLERY_ADD_PHOTOS_USERFILENAME), add_photos_current_object.getString(getResources().getString(R.string.TAG_SI_GALLERY_ADD_PHOTOS_USERFILENAME)));
                                    cv_add_photo.put(getResources().getString(R.string.TAG_SI_GALLERY_ADD_PHOTOS_UPLOADFILENAME), add_photos_current_object.getString(getResources().getString(R.string.TAG_SI_GALLERY_ADD_PHOTOS_UPLOADFILENAME)));
                                    cv_add_photo.put(getResources().getString(R.string.TAG_SI_GALLERY_ADD_PHOTOS_UPLOADDATE), add_photos_current_object.getString(getResources().getString(R.string.TAG_SI_GALLERY_ADD_PHOTOS_UPLOADDATE)));
                                    cv_add_photo.put(getResources().getString(R.string.TAG_SI_GALLERY_ADD_PHOTOS_FILEPATH), add_photos_current_object.getString(getResources().getString(R.string.TAG_SI_GALLERY_ADD_PHOTOS_FILEPATH)));
                                    add_photo_array_list.add(cv_add_photo);
                                }

                            }
                            // The shared map is filled here on the background thread;
                            // onPostExecute reads it on the UI thread only after this method
                            // returns.
                            arrmp_sharedgall.put(cv_photos, add_photo_array_list);
                        }
                        bool_sharedgall = true;
                    } else {
                        bool_sharedgall = false;
                    }
                } catch (Exception e) {
                    Log.e(TAG, "doInBackground: sharedgall error::" + e.toString());
                }

            } catch (Exception e) {
                Log.e(TAG, "doInBackground: gallery fetch error::" + e.toString());
            }


            // The result string is not used; onPostExecute relies only on the flags and the maps
            // held in fields.
            return null;
        }

        ;

        /**
         * Runs on the UI thread. It stops the spinner before hiding it, then for each section
         * either attaches a new adapter and shows the list or hides the list and shows the error
         * text.
         */
        protected void onPostExecute(String s) {
            imgvw_loader.clearAnimation();
            imgvw_loader.setVisibility(View.GONE);
            // A section's flag is true only when its category array was non-empty and fully
            // parsed, which is the condition for showing its list.
            if (bool_mygall) {
                adap = new EmpGalleryAdapter(act, arrmp_mygall);
                rclrvw_mygall.setAdapter(adap);
                rclrvw_mygall.setVisibility(View.VISIBLE);
                txtvw_error_mygall.setVisibility(View.GONE);
            } else {
                rclrvw_mygall.setVisibility(View.GONE);
                txtvw_error_mygall.setVisibility(View.VISIBLE);
            }
            if (bool_sharedgall) {
                // A separate adapter instance is used for the shared list, so each RecyclerView
                // holds its own data.
                adap2 = new EmpGalleryAdapter(act, arrmp_sharedgall);
                rclrvw_sharedgall.setAdapter(adap2);
                rclrvw_sharedgall.setVisibility(View.VISIBLE);
                txtvw_error_sharedgall.setVisibility(View.GONE);
            } else {
                rclrvw_sharedgall.setVisibility(View.GONE);
                txtvw_error_sharedgall.setVisibility(View.VISIBLE);
            }
        }

        ;
    }


}
