/*
 * Shows a school's blog posts in two switchable panes: posts by the signed-in user and all posts.
 * onCreateView takes the school id from the host activity and the database name and user id from
 * session preferences. It then sets up two single-column RecyclerViews and the pane toggle
 * buttons, and starts getblogs. getblogs posts the database name and school id to the blog URL off
 * the UI thread and parses blogs, posts and comments into ContentValues lists. Its onPostExecute
 * binds those lists to EmpBlogAdapter instances, or shows each pane's error text when there is
 * nothing to show or the fetch failed.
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
import pk.brivolia.aldermin.Adapters.EmpBlogAdapter;
import pk.brivolia.aldermin.R;
import pk.brivolia.aldermin.Utilities.JsonHandler;

public class EmpBlogFragment extends Fragment {

    /**
     * Set in onCreateView before getblogs starts; the background task reads resources and builds
     * adapters through it.
     */
    Activity act;


    SharedPreferences spref_sess;
    SharedPreferences.Editor edtr_sess;
    /**
     * "404" is the fallback when a lookup fails, and that fallback value is what gets sent in the
     * request.
     */
    String _schoolid = "404", _dbname = "404", TAG = "TaskFrag", sdate = "404", slctdfltrid = "404";
    JsonHandler jhndlr = new JsonHandler();

    EmpBlogAdapter adap,adap2;
    RecyclerView rclrvw_allpost;
    RecyclerView rclrvw_mypost;
    ImageView imgvw_loader;
    Animation anim_rotate;
    /**
     * Filled only by getblogs.doInBackground and read in onPostExecute. The my-post list holds the
     * same ContentValues instances as the all-post list, not copies.
     */
    ArrayList<ContentValues> arrlst_cv_blog,arrlst_cv_blog_post,arrlst_cv_blog_mypost, arrlst_cv_comment;
    LinearLayout lnlt_allpost, lnlt_mypost;
    TextView txtvw_error_allpost, txtvw_error_mypost;
    Button btn_allpost, btn_mypost;

    /**
     * Compared by exact string equality with each post's user id to pick the user's own posts;
     * stays "404" if the preference is missing.
     */
    String _userid="404";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        act = getActivity();
        // Casting to EmpCollabTabActivity throws ClassCastException under any other host, so the
        // catch retries as StdCollabTabActivity. A host of neither type makes the second cast
        // throw out of onCreateView.
        try {
            _schoolid = ((EmpCollabTabActivity) act)._schoolid;
        } catch (Exception e) {
            _schoolid = ((StdCollabTabActivity) act)._schoolid;
        }


        // Private session preferences file whose name comes from a string resource; edtr_sess is
        // obtained here alongside it.
        spref_sess = act.getApplicationContext().getSharedPreferences(getResources().getString(R.string.spref_sess), Activity.MODE_PRIVATE);
        edtr_sess = spref_sess.edit();

        // Missing keys yield "404" rather than throwing; the catch only logs, leaving the defaults
        // in place.
        try {
            _dbname = spref_sess.getString(getResources().getString(R.string.TAG_DBNAME), "404");
            _userid = spref_sess.getString(getResources().getString(R.string.TAG_SI_EMPS_USERID), "404");
        } catch (Exception e) {
            Log.e("SubjFrag", "onCreate: spref error::" + e.toString());
        }

        View v = inflater.inflate(R.layout.fragment_emp_blog, container, false);
        btn_mypost= (Button) v.findViewById(R.id.btn_mypost);
        btn_allpost= (Button) v.findViewById(R.id.btn_allpost);
        imgvw_loader = (ImageView) v.findViewById(R.id.imgvw_loader);
        txtvw_error_mypost = (TextView) v.findViewById(R.id.txtvw_error_mypost);
        txtvw_error_allpost = (TextView) v.findViewById(R.id.txtvw_error_allpost);
        anim_rotate = AnimationUtils.loadAnimation(act, R.anim.rotate);
        lnlt_mypost= (LinearLayout) v.findViewById(R.id.lnlt_mypost);
        lnlt_allpost= (LinearLayout) v.findViewById(R.id.lnlt_allpost);
        rclrvw_mypost= (RecyclerView) v.findViewById(R.id.rclrvw_mypost);
        rclrvw_allpost= (RecyclerView) v.findViewById(R.id.rclrvw_allpost);
        // A GridLayoutManager with span count 1 lays items out as a plain vertical list.
        GridLayoutManager grdlmngr = new GridLayoutManager(act, 1);
        rclrvw_mypost.setLayoutManager(grdlmngr);
        // dpToPx(0) is 0, so this decoration adds no offsets on any side; raising the dp value
        // here is how spacing would be introduced.
        int spacingInPixels_mypost = dpToPx(0);
        rclrvw_mypost.addItemDecoration(new GridSpacingItemDecoration(1, spacingInPixels_mypost, true));
        rclrvw_mypost.setItemAnimator(new DefaultItemAnimator());
        GridLayoutManager grdlmngr2 = new GridLayoutManager(act, 1);
        rclrvw_allpost.setLayoutManager(grdlmngr2);
        int spacingInPixels_post = dpToPx(0);
        rclrvw_allpost.addItemDecoration(new GridSpacingItemDecoration(1, spacingInPixels_post, true));
        rclrvw_allpost.setItemAnimator(new DefaultItemAnimator());
        // Selecting "my posts" darkens its button, lightens the other, shows the my-post container
        // and hides the all-post one.
        btn_mypost.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                btn_mypost.setBackgroundResource(R.drawable.slctr_btn_green_dark_sharp);
                btn_allpost.setBackgroundResource(R.drawable.slctr_btn_green_sharp);
                lnlt_mypost.setVisibility(View.VISIBLE);
                lnlt_allpost.setVisibility(View.GONE);
            }
        });
        // Mirror of the handler above; the two containers are never visible together after a
        // click.
        btn_allpost.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                btn_mypost.setBackgroundResource(R.drawable.slctr_btn_green);
                btn_allpost.setBackgroundResource(R.drawable.slctr_btn_green_dark_sharp);
                lnlt_mypost.setVisibility(View.GONE);
                lnlt_allpost.setVisibility(View.VISIBLE);
            }
        });
        // Started on every view creation; the returned view shows the spinning loader until
        // onPostExecute fills or hides the lists.
        new getblogs().execute();
        return v;
    }


    /**
     * Scales by the screen density and rounds, e.g. 8 dp at density 2.0 gives 16 px, and 0 dp
     * always gives 0.
     */
    private int dpToPx(int dp) {
        Resources r = getResources();
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics()));
    }

    /**
     * Splits a fixed spacing among columns so every column ends up the same width. Integer
     * division is used throughout, so remainders are dropped.
     */
    public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {
        private int spanCount = 1;
        private int spacing = 0;
        private boolean includeEdge = false;

        public GridSpacingItemDecoration(int spanCount, int spacing, boolean includeEdge) {
            this.spanCount = spanCount;
            this.spacing = spacing;
            this.includeEdge = includeEdge;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int position = parent.getChildAdapterPosition(view);
            int column = position % spanCount;
            if (includeEdge) {
                outRect.left = spacing - column * spacing / spanCount;
                outRect.right = (column + 1) * spacing / spanCount;
                if (position < spanCount) { // top edge
                    outRect.top = spacing;
                }
                outRect.bottom = spacing;
            } else {
                outRect.left = column * spacing / spanCount;
                outRect.right = spacing - (column + 1) * spacing / spanCount;
                if (position >= spanCount) {
                    outRect.top = spacing;
                }
            }
        }
    }

    /**
     * bool_blog is written in doInBackground and read in onPostExecute. The parsed lists travel
     * through the fragment's fields, not the String result.
     */
    public class getblogs extends AsyncTask<String, String, String> {
        Boolean bool_blog =false;
        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before the request, so the loader spins while the fetch is in
            // progress.
            imgvw_loader.setVisibility(View.VISIBLE);
            imgvw_loader.startAnimation(anim_rotate);
        }

        @Override
        protected String doInBackground(String... strings) {
            // Request body has two pairs, the database name and the school id, each keyed by a
            // string resource.
            List<NameValuePair> lst_nmvlpr_slctbog = new ArrayList<NameValuePair>();
            lst_nmvlpr_slctbog.add(new BasicNameValuePair(act.getResources().getString(R.string.TAG_DBNAME), _dbname));
            lst_nmvlpr_slctbog.add(new BasicNameValuePair(act.getResources().getString(R.string.TAG_SI_BLOG_SCHLID), _schoolid));
            try {
                Log.e(TAG, "doInBackground: blog posting list::" + lst_nmvlpr_slctbog.toString());
                // If the handler returns null, the following jo.toString() throws
                // NullPointerException, which the catch turns into bool_blog = false.
                JSONObject jo = jhndlr.makeHttpRequest(getResources().getString(R.string.url_slct_blog_foremp), "POST", lst_nmvlpr_slctbog);
                Log.e(TAG, "doInBackground: blog json response::" + jo.toString());

                // Only a success value of exactly 1 proceeds; any other value, or a missing key,
                // ends with bool_blog false.
                if (jo.getInt(getResources().getString(R.string.TAG_SUCCESS)) == 1) {
                    // Set before parsing, but any exception in the three loops resets it to false
                    // in the catch. So onPostExecute sees true only when all three lists were
                    // fully assigned.
                    bool_blog=true;
                    JSONArray jarr = jo.getJSONArray(getResources().getString(R.string.TAG_SI_BLOG));
                    Log.e(TAG, "doInBackground: jarr::" + jarr.toString());
                    arrlst_cv_blog = new ArrayList<ContentValues>();
                    // Every blog object must have all five keys; getString throws JSONException on
                    // a missing one, which aborts the whole fetch.
                    for (int x = 0; x < jarr.length(); x++) {
                        JSONObject jotmp = jarr.getJSONObject(x);
                        ContentValues cvtmp = new ContentValues();

                        cvtmp.put(getResources().getString(R.string.TAG_SI_BLOG_ID), jotmp.getString(getResources().getString(R.string.TAG_SI_BLOG_ID)));
                        cvtmp.put(getResources().getString(R.string.TAG_SI_BLOG_DTCRT), jotmp.getString(getResources().getString(R.string.TAG_SI_BLOG_DTCRT)));
                        cvtmp.put(getResources().getString(R.string.TAG_SI_BLOG_USERID), jotmp.getString(getResources().getString(R.string.TAG_SI_BLOG_USERID)));
                        cvtmp.put(getResources().getString(R.string.TAG_SI_BLOG_SCHLID), jotmp.getString(getResources().getString(R.string.TAG_SI_BLOG_SCHLID)));
                        cvtmp.put(getResources().getString(R.string.TAG_SI_BLOG_NAME), jotmp.getString(getResources().getString(R.string.TAG_SI_BLOG_NAME)));
                        arrlst_cv_blog.add(cvtmp);
                    }


                    JSONArray jarr_post = jo.getJSONArray(getResources().getString(R.string.TAG_SI_BLOG_POST));
                    arrlst_cv_blog_post = new ArrayList<ContentValues>();
                    arrlst_cv_blog_mypost = new ArrayList<ContentValues>();
                    Log.e(TAG, "doInBackground: jarr_post::" + jarr_post.toString());
                    // Each post goes into the all-post list. A post whose user id string equals
                    // _userid (e.g. both "17") is also added to the my-post list as the same
                    // object.
                    for (int x = 0; x < jarr_post.length(); x++) {
                        JSONObject jotmp = jarr_post.getJSONObject(x);
                        ContentValues cvtmp = new ContentValues();

                        cvtmp.put(getResources().getString(R.string.TAG_SI_BLOG_POST_ID), jotmp.getString(getResources().getString(R.string.TAG_SI_BLOG_POST_ID)));
                        cvtmp.put(getResources().getString(R.string.TAG_SI_BLOG_POST_TITLE), jotmp.getString(getResources().getString(R.string.TAG_SI_BLOG_POST_TITLE)));
                        cvtmp.put(getResources().getString(R.string.TAG_SI_BLOG_POST_CONTENT), jotmp.getString(getResources().getString(R.string.TAG_SI_BLOG_POST_CONTENT)));
                        cvtmp.put(getResources().getString(R.string.TAG_SI_BLOG_POST_BLOGID), jotmp.getString(getResources().getString(R.string.TAG_SI_BLOG_POST_BLOGID)));
                        cvtmp.put(getResources().getString(R.string.TAG_SI_BLOG_POST_USERID), jotmp.getString(getResources().getString(R.string.TAG_SI_BLOG_POST_USERID)));
                        cvtmp.put(getResources().getString(R.string.TAG_SI_BLOG_POST_SCHLID), jotmp.getString(getResources().getString(R.string.TAG_SI_BLOG_POST_SCHLID)));
                        cvtmp.put(getResources().getString(R.string.TAG_SI_BLOG_POST_POSTDATE), jotmp.getString(getResources().getString(R.string.TAG_SI_BLOG_POST_POSTDATE)));
                        cvtmp.put(getResources().getString(R.string.TAG_SI_BLOG_POST_USERFILENAME), jotmp.getString(getResources().getString(R.string.TAG_SI_BLOG_POST_USERFILENAME)));
                        cvtmp.put(getResources().getString(R.string.TAG_SI_BLOG_POST_UPLOADFILENAME), jotmp.getString(getResources().getString(R.string.TAG_SI_BLOG_POST_UPLOADFILENAME)));
                        cvtmp.put(getResources().getString(R.string.TAG_SI_BLOG_POST_FILEPATH), jotmp.getString(getResources().getString(R.string.TAG_SI_BLOG_POST_FILEPATH)));
                        cvtmp.put(getResources().getString(R.string.TAG_SI_BLOG_POST_ACTIVITYDATE), jotmp.getString(getResources().getString(R.string.TAG_SI_BLOG_POST_ACTIVITYDATE)));
                        cvtmp.put(getResources().getString(R.string.TAG_SI_BLOG_POST_ACTBYUSERID), jotmp.getString(getResources().getString(R.string.TAG_SI_BLOG_POST_ACTBYUSERID)));
                        cvtmp.put(getResources().getString(R.string.TAG_SI_APPUSERS_FIRSTNAME), jotmp.getString(getResources().getString(R.string.TAG_SI_APPUSERS_FIRSTNAME)));
                        cvtmp.put(getResources().getString(R.string.TAG_SI_APPUSERS_LASTNAME), jotmp.getString(getResources().getString(R.string.TAG_SI_APPUSERS_LASTNAME)));
                        cvtmp.put(getResources().getString(R.string.TAG_SI_BLOG_NAME), jotmp.getString(getResources().getString(R.string.TAG_SI_BLOG_NAME)));
                        arrlst_cv_blog_post.add(cvtmp);

                        if(jotmp.getString(getResources().getString(R.string.TAG_SI_BLOG_POST_USERID)).equals(_userid)){
                            arrlst_cv_blog_mypost.add(cvtmp);
                        }
                    }


                    // Comments are not grouped by post here; the full list is handed to both
                    // adapters, each receiving the same list instance.
                    JSONArray jarr_cmmnt = jo.getJSONArray(getResources().getString(R.string.TAG_SI_BLOG_POST_COMMENT));
                    arrlst_cv_comment = new ArrayList<ContentValues>();
                    Log.e(TAG, "doInBackground: jarr_cmmnt::" + jarr_cmmnt.toString());
                    for (int x = 0; x < jarr_cmmnt.length(); x++) {
                        JSONObject jotmp = jarr_cmmnt.getJSONObject(x);
                        ContentValues cvtmp = new ContentValues();

                        cvtmp.put(getResources().getString(R.string.TAG_SI_BLOG_POST_COMMENT_ID), jotmp.getString(getResources().getString(R.string.TAG_SI_BLOG_POST_COMMENT_ID)));
                        cvtmp.put(getResources().getString(R.string.TAG_SI_BLOG_POST_COMMENT_CMMNT), jotmp.getString(getResources().getString(R.string.TAG_SI_BLOG_POST_COMMENT_CMMNT)));
                        cvtmp.put(getResources().getString(R.string.TAG_SI_BLOG_POST_COMMENT_CMMNTDATE), jotmp.getString(getResources().getString(R.string.TAG_SI_BLOG_POST_COMMENT_CMMNTDATE)));
                        cvtmp.put(getResources().getString(R.string.TAG_SI_BLOG_POST_COMMENT_BLOGID), jotmp.getString(getResources().getString(R.string.TAG_SI_BLOG_POST_COMMENT_BLOGID)));
                        cvtmp.put(getResources().getString(R.string.TAG_SI_BLOG_POST_COMMENT_POSTID), jotmp.getString(getResources().getString(R.string.TAG_SI_BLOG_POST_COMMENT_POSTID)));
                        cvtmp.put(getResources().getString(R.string.TAG_SI_BLOG_POST_COMMENT_CMMNTBYUSERID), jotmp.getString(getResources().getString(R.string.TAG_SI_BLOG_POST_COMMENT_CMMNTBYUSERID)));
                        cvtmp.put(getResources().getString(R.string.TAG_SI_BLOG_POST_COMMENT_SCHLID), jotmp.getString(getResources().getString(R.string.TAG_SI_BLOG_POST_COMMENT_SCHLID)));
                        cvtmp.put(getResources().getString(R.string.TAG_SI_APPUSERS_FIRSTNAME), jotmp.getString(getResources().getString(R.string.TAG_SI_APPUSERS_FIRSTNAME)));
                        cvtmp.put(getResources().getString(R.string.TAG_SI_APPUSERS_LASTNAME), jotmp.getString(getResources().getString(R.string.TAG_SI_APPUSERS_LASTNAME)));
                        cvtmp.put(getResources().getString(R.string.TAG_SI_APPUSERS_USERPIC), jotmp.getString(getResources().getString(R.string.TAG_SI_APPUSERS_USERPIC)));
                        arrlst_cv_comment.add(cvtmp);
                    }

                }else{
                    bool_blog=false;
                }
            } catch (Exception e) {
                bool_blog=false;
                Log.e(TAG, "doInBackground: blog fetch error::" + e.toString());
            }
            // Result is unused; onPostExecute relies on bool_blog and the fields instead.
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            // The loader is stopped and hidden on success and on failure alike.
            imgvw_loader.clearAnimation();
            imgvw_loader.setVisibility(View.GONE);
            // On success each pane is decided separately: a non-empty list gets a new adapter and
            // is shown, an empty one is hidden behind its error text. An empty all-post list also
            // means an empty my-post list.
            if (bool_blog == true) {
                // arrlst_cv_comment is non-null here because bool_blog stays true only when
                // parsing reached the end without an exception.
                Log.e(TAG, "onPostExecute: cmmnts" + arrlst_cv_comment.toString());
                // Posts matching _userid, possibly none if the user id defaulted to "404".
                if (arrlst_cv_blog_mypost.size()>0) {
                    adap = new EmpBlogAdapter(act, arrlst_cv_blog_mypost,arrlst_cv_comment);
                    rclrvw_mypost.setAdapter(adap);
                    rclrvw_mypost.setVisibility(View.VISIBLE);
                    txtvw_error_mypost.setVisibility(View.GONE);
                }else{
                    rclrvw_mypost.setVisibility(View.GONE);
                    txtvw_error_mypost.setVisibility(View.VISIBLE);
                }
                if (arrlst_cv_blog_post.size()>0) {
                    adap2 = new EmpBlogAdapter(act, arrlst_cv_blog_post,arrlst_cv_comment);
                    rclrvw_allpost.setAdapter(adap2);
                    rclrvw_allpost.setVisibility(View.VISIBLE);
                    txtvw_error_allpost.setVisibility(View.GONE);
                }else{
                    rclrvw_allpost.setVisibility(View.GONE);
                    txtvw_error_allpost.setVisibility(View.VISIBLE);
                }
            } else {
                rclrvw_mypost.setVisibility(View.GONE);
                txtvw_error_mypost.setVisibility(View.VISIBLE);
                rclrvw_allpost.setVisibility(View.GONE);
                txtvw_error_allpost.setVisibility(View.VISIBLE);
            }
        }
    }
}
