/*
 * Shows a school's news as a single-column card list loaded from a server. onCreateView reads the
 * school id from the hosting CollabTabActivity and a database name from session preferences, sets
 * up the RecyclerView and the add button, then starts getnews. getnews posts both values to the
 * news URL on a background thread and turns each returned JSON item into a ContentValues in
 * arrlst_cv_news. Its onPostExecute then, on the UI thread, either attaches a NewsAdapter over
 * that list or shows the error text.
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

import pk.brivolia.aldermin.Activities.CollabTabActivity;
import pk.brivolia.aldermin.Adapters.NewsAdapter;
import pk.brivolia.aldermin.R;
import pk.brivolia.aldermin.Utilities.JsonHandler;

public class NewsFragment extends Fragment {

    SharedPreferences spref_sess;
    SharedPreferences.Editor edtr_sess;
    /**
     * Both fields start as "404" and keep it when no value is found, so the request is still sent
     * with that value.
     */
    String _schoolid = "404",_dbname="404";
    JsonHandler jhndlr = new JsonHandler();
    /**
     * Written by getnews on its background thread and read in onPostExecute; AsyncTask runs those
     * steps in that order, so no locking is used.
     */
    ArrayList<ContentValues> arrlst_cv_news;
    Activity act;
    NewsAdapter adap;

    Animation anim_rotate;
    RecyclerView rclrvw_news;
    ImageView imgvw_loader;
    Button btn_add;
    TextView txtvw_error;
    String TAG = "NewsFrag";
    public NewsFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        act = getActivity();

        // The cast throws ClassCastException if the fragment is hosted by any other activity type.
        _schoolid = ((CollabTabActivity)act)._schoolid;
        Context cntxt = act.getApplicationContext();
        String spref_nm = getResources().getString(R.string.spref_sess);
        spref_sess = cntxt.getSharedPreferences(spref_nm,0);
        edtr_sess = spref_sess.edit();
        try {
            // A missing key yields the "404" default; any exception is logged and leaves the field
            // at its previous value.
            _dbname = spref_sess.getString(getResources().getString(R.string.TAG_DBNAME), "404");
        }catch (Exception sprfex){
            Log.e("SubjFrag", "onCreate: spref error::" + sprfex.toString());
        }
        anim_rotate = AnimationUtils.loadAnimation(act,
                R.anim.rotate);

        // Inflate the layout for this fragment
        View vw = inflater.inflate(R.layout.fragment_news, container, false);
        imgvw_loader = (ImageView) vw.findViewById(R.id.imgvw_loader);
        txtvw_error = (TextView)vw.findViewById(R.id.txtvw_error);
        btn_add = (Button) vw.findViewById(R.id.btn_add);
        rclrvw_news = (RecyclerView) vw.findViewById(R.id.rclrvw_news);
        // One span, so each news item fills a full row.
        GridLayoutManager lmgr_stdtstd = new GridLayoutManager(act,1);
        rclrvw_news.setLayoutManager(lmgr_stdtstd);
        // With one span and includeEdge true, every item gets spacing on left, right and bottom,
        // and only the first item gets it on top; on a 2.0-density screen dpToPx(10) gives 20 px.
        rclrvw_news.addItemDecoration(new GridSpacingItemDecoration(1,dpToPx(10), true));
        rclrvw_news.setItemAnimator(new DefaultItemAnimator());
        btn_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(act, getResources().getString(R.string.msg_wrkinprgrs), Toast.LENGTH_SHORT).show();
            }
        });


        // Started last because onPreExecute and onPostExecute touch the views bound above.
        new getnews().execute();
        return vw;
    }

    /**
     * Rounds the dp-to-pixel conversion for the current screen density, e.g. 10 dp at density 1.5
     * gives 15 px.
     */
    private int dpToPx(int i) {
        Resources r = getResources();
        return Math.round(TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, i, r.getDisplayMetrics()));
    }
    /**
     * Splits a fixed spacing among the columns of a grid so every column ends up the same width.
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
            // Column of the item within its row, counted from 0.
            int column = position % spanCount; // item column

            if (includeEdge) {
                // Left and right insets are shared between neighbours: with 3 spans and spacing
                // 30, column 1 gets left 20 and right 20, and column 0's right of 10 plus column
                // 1's left of 20 makes a 30 px gap.
                outRect.left = spacing - column * spacing / spanCount; // spacing - column * ((1f / spanCount) * spacing)
                outRect.right = (column + 1) * spacing / spanCount; // (column + 1) * ((1f / spanCount) * spacing)

                if (position < spanCount) { // top edge
                    outRect.top = spacing;
                }
                outRect.bottom = spacing; // item bottom
            } else {
                // Without outer edges, the left and right of each item add up to less than
                // spacing: with 3 spans and spacing 30, column 1 gets left 10 and right 10.
                outRect.left = column * spacing / spanCount; // column * ((1f / spanCount) * spacing)
                outRect.right = spacing - (column + 1) * spacing / spanCount; // spacing - (column + 1) * ((1f /    spanCount) * spacing)
                // Only rows after the first get a top gap, so the first row sits flush with the
                // top.
                if (position >= spanCount) {
                    outRect.top = spacing; // item top
                }
            }
        }
    }

    /**
     * Loads the news list off the UI thread and updates the loader, list and error views around
     * it.
     */
    public class getnews extends AsyncTask<String, String, String> {

        Boolean bool_newspres = false;
        @Override
        protected void onPreExecute() {
            imgvw_loader.startAnimation(anim_rotate);
            imgvw_loader.setVisibility(View.VISIBLE);
        }
        @Override
        protected String doInBackground(String... params) {
            // A fresh list each run, so running the task again does not append to earlier results.
            arrlst_cv_news = new ArrayList<>();

            List<NameValuePair> nvlp_params = new ArrayList<>();
            nvlp_params.add(new BasicNameValuePair(
                    act.getResources().getString(R.string.TAG_SI_NEWS_SCHOOLID),
                    _schoolid));
            nvlp_params.add(new BasicNameValuePair(
                    act.getResources().getString(R.string.TAG_DBNAME),
                    _dbname));
            JSONObject json = jhndlr.makeHttpRequest(
                    act.getResources().getString(R.string.url_slct_news_all),
                    "POST", nvlp_params);

            // Any failure while reading the response, such as a missing key, jumps to the catch;
            // items added before the failure stay in the list.
            try {
                int success = json.getInt(getResources().getString(R.string.TAG_SUCCESS));
                if (success == 1) {
                    bool_newspres = true;
                    JSONArray jarr_news = json.getJSONArray(getResources().getString(R.string.TAG_SI_NEWS));

                    // An empty array leaves the list empty, so onPostExecute shows the error text.
                    if (jarr_news.length() > 0) {

                        for (int i = 0; i < jarr_news.length(); i++) {
                            JSONObject jsonobj = jarr_news.getJSONObject(i);

                            // getString throws if the key is absent, which stops the loop and
                            // skips this and every later item.
                            String str_news_id = jsonobj.getString(getResources().getString(R.string.TAG_SI_NEWS_ID));
                            String str_news_title = jsonobj.getString(getResources().getString(R.string.TAG_SI_NEWS_TITLE));
                            String str_news_content = jsonobj.getString(getResources().getString(R.string.TAG_SI_NEWS_NEW_CONTENT));
                            String str_news_date = jsonobj.getString(getResources().getString(R.string.TAG_SI_NEWS_DATE));
                            String str_news_schoolid = jsonobj.getString(getResources().getString(R.string.TAG_SI_NEWS_SCHOOLID));
                            String str_news_isactive = jsonobj.getString(getResources().getString(R.string.TAG_SI_NEWS_ACTIVE));

                            // Each item is stored under the same resource-string key names used to
                            // read it from the JSON.
                            ContentValues cv = new ContentValues();
                            cv.put(getResources().getString(R.string.TAG_SI_NEWS_ID), str_news_id);
                            cv.put(getResources().getString(R.string.TAG_SI_NEWS_TITLE), str_news_title);
                            cv.put(getResources().getString(R.string.TAG_SI_NEWS_NEW_CONTENT), str_news_content);
                            cv.put(getResources().getString(R.string.TAG_SI_NEWS_DATE), str_news_date);
                            cv.put(getResources().getString(R.string.TAG_SI_NEWS_SCHOOLID), str_news_schoolid);
                            cv.put(getResources().getString(R.string.TAG_SI_NEWS_ACTIVE), str_news_isactive);
                            arrlst_cv_news.add(cv);
                        }
                    } else {
                        Log.e("TecherDashAct", "doInBackground: no news found");
                        bool_newspres = false;
                    }
                } else {
                    bool_newspres = false;
                    Log.e("TecherDashAct", "doInBackground: error in news fetching");
                }
            } catch (Exception jex) {
                bool_newspres = false;
                Log.e("TecherDashAct", "doInBackground: news fetching error::" + jex.toString());
            }
            // The result is not used; onPostExecute reads arrlst_cv_news instead.
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            imgvw_loader.clearAnimation();
            // INVISIBLE rather than GONE, so the loader keeps its layout space.
            imgvw_loader.setVisibility(ImageView.INVISIBLE);
            // The choice rests on the list size alone, so a list that was filled only partly
            // before an error is still shown.
            if (arrlst_cv_news.size() > 0) {
                adap = new NewsAdapter(act, arrlst_cv_news);
                rclrvw_news.setAdapter(adap);
                rclrvw_news.setVisibility(View.VISIBLE);
                txtvw_error.setVisibility(TextView.GONE);
            }else {
                rclrvw_news.setVisibility(View.GONE);
                txtvw_error.setVisibility(TextView.VISIBLE);
            }
        }
    }


}
