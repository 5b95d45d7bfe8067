/*
 * Loads a school's news items from a web service and shows them in a single-column RecyclerView,
 * with a spinning loader while the request runs and an error text when nothing can be listed.
 * onCreateView reads the school id from the host activity and the database name from session
 * preferences, sets up the list, then starts the getnews task. The task's background step posts
 * both values and turns each JSON news object into a ContentValues row in arrlst_cv_news. Its
 * UI-thread step then hands that list to EmpNewsAdapter, or shows txtvw_error instead. Both ids
 * must be set before the task starts, because the background step reads the fields directly.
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
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

import pk.brivolia.aldermin.Activities.EmpCollabTabActivity;
import pk.brivolia.aldermin.Activities.StdCollabTabActivity;
import pk.brivolia.aldermin.Adapters.EmpNewsAdapter;
import pk.brivolia.aldermin.R;
import pk.brivolia.aldermin.Utilities.ConnectivityCheck;
import pk.brivolia.aldermin.Utilities.JsonHandler;

public class EmpNewsFragment extends Fragment {

    Animation anim_rotate;
    TextView txtvw_error;
    RecyclerView rclrvw_news;

    Activity act;

    /**
     * Replaced by each getnews run on the background thread and read afterwards by onPostExecute;
     * each entry holds one news item, keyed by the same resource strings that name the JSON
     * fields.
     */
    ArrayList<ContentValues> arrlst_cv_news;
    EmpNewsAdapter adap;

    ConnectivityCheck connchk;

    ImageView imgvw_loader;

    SharedPreferences spref_sess;
    SharedPreferences.Editor edtr_sess;

    JsonHandler jhndlr = new JsonHandler();

    /**
     * _dbname keeps "404" if reading preferences throws, and the preference lookup itself also
     * returns "404" when the key is absent.
     */
    String _schoolid = "404", _dbname = "404", TAG = "EmpEventFrag";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        act = getActivity();

        // The host activity supplies the school id: if the cast to EmpCollabTabActivity fails with
        // ClassCastException, the code falls through to StdCollabTabActivity, and a host of
        // neither type makes the second cast throw out of onCreateView.
        try {
            _schoolid = ((EmpCollabTabActivity) act)._schoolid;
        } catch (Exception e) {
            _schoolid = ((StdCollabTabActivity) act)._schoolid;
        }

        // Session preferences are opened through the application context under the name held in
        // R.string.spref_sess, the same store the database name is read from below.
        spref_sess = act.getApplicationContext().getSharedPreferences
                (getResources().getString(R.string.spref_sess), Context.MODE_PRIVATE);
        edtr_sess = spref_sess.edit();

        try {
            _dbname = spref_sess.getString(getResources().getString(R.string.TAG_DBNAME), "404");
        } catch (Exception e) {
            Log.e("SubjFrag", "onCreate: spref error::" + e.toString());
        }

        anim_rotate = AnimationUtils.loadAnimation(act, R.anim.rotate);

        View view = inflater.inflate(R.layout.fragment_emp_news, container, false);

        imgvw_loader = view.findViewById(R.id.imgvw_loader);
        txtvw_error = view.findViewById(R.id.txtvw_error);
        // In this layout the list view has the id rclrvw_task.
        rclrvw_news = view.findViewById(R.id.rclrvw_task);
        // A span count of 1 gives a vertical single-column list; the decoration is given the same
        // span count, so its column arithmetic always sees column 0.
        GridLayoutManager glm = new GridLayoutManager(act, 1);
        rclrvw_news.setLayoutManager(glm);
        rclrvw_news.addItemDecoration(new GridSpacingItemDecoration(1, dpToPx(10), true));
        rclrvw_news.setItemAnimator(new DefaultItemAnimator());

        // The task starts on every view creation, so each new view issues a fresh request and
        // rebuilds arrlst_cv_news.
        new getnews().execute();

        return view;
    }

    /**
     * applyDimension multiplies by the screen density, so 10 dp on a density-2.0 screen becomes 20
     * px, and Math.round turns fractional results into whole pixels.
     */
    private int dpToPx(int dp) {
        Resources r = getResources();
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics()));
    }

    /**
     * Adds equal gaps around list items: spacing is split across the columns so that neighbouring
     * items share one gap instead of two.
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
            // With spanCount 1, column is 0 for every position.
            int column = position % spanCount; // item column

            if (includeEdge) {
                // Integer math; for example, spanCount 3, spacing 30 and column 1 give left = 30 -
                // 10 = 20 and right = 60 / 3 = 20. With spanCount 1 both sides equal spacing.
                outRect.left = spacing - column * spacing / spanCount; // spacing - column * ((1f / spanCount) * spacing)
                outRect.right = (column + 1) * spacing / spanCount; // (column + 1) * ((1f / spanCount) * spacing)

                // Only the first row gets a top gap; every row gets a bottom gap, so rows end up
                // exactly spacing apart.
                if (position < spanCount) { // top edge
                    outRect.top = spacing;
                }
                outRect.bottom = spacing; // item bottom
            } else {
                // Without edges, outer sides get no gap and the top gap goes only on rows after
                // the first.
                outRect.left = column * spacing / spanCount; // column * ((1f / spanCount) * spacing)
                outRect.right = spacing - (column + 1) * spacing / spanCount; // spacing - (column + 1) * ((1f /    spanCount) * spacing)
                if (position >= spanCount) {
                    outRect.top = spacing; // item top
                }
            }
        }
    }

    public class getnews extends AsyncTask<String, String, String> {

        /**
         * Only bool_net is read later in onPostExecute; it stays false unless a connection was
         * found.
         */
        Boolean bool_newspres = false, bool_net = false;

        @Override
        protected void onPreExecute() {
            imgvw_loader.startAnimation(anim_rotate);
            imgvw_loader.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... strings) {

            // A new list on each run means that a run with no connection or a failed parse ends
            // with an empty list, not stale rows.
            arrlst_cv_news = new ArrayList<>();

            connchk = new ConnectivityCheck(act);

            // With no connection the request is skipped entirely, leaving the list empty and
            // bool_net false.
            if (connchk.isConnected()) {

                bool_net = true;

                List<NameValuePair> param_posting_list = new ArrayList<>();

                param_posting_list.add(
                        new BasicNameValuePair(act.getResources().getString(R.string.TAG_SI_NEWS_SCHOOLID),
                                _schoolid));
                param_posting_list.add(
                        new BasicNameValuePair(act.getResources().getString(R.string.TAG_DBNAME),
                                _dbname));

                Log.e(TAG, "doInBackground: postinglist news::" + param_posting_list.toString());

                // Sends the school id and database name as a POST to the URL in
                // R.string.url_slct_news.
                JSONObject jobj_response = jhndlr.makeHttpRequest(act.getResources().getString(R.string.url_slct_news),
                        "POST", param_posting_list);

                // Any failure here, including a missing JSON key or a null response, is caught and
                // logged, and the task still reaches onPostExecute.
                try {
                    Log.e(TAG, "doInBackground: json response news::" + jobj_response.toString());
                    // Only a success value of 1 leads to parsing; any other value leaves the list
                    // empty.
                    if (jobj_response.getInt(getResources().getString(R.string.TAG_SUCCESS)) == 1) {

                        bool_newspres = true;

                        JSONArray jarr_news = jobj_response.getJSONArray(getResources().getString(R.string.TAG_SI_NEWS));

                        if (jarr_news.length() > 0) {

                            for (int i = 0; i < jarr_news.length(); i++) {

                                JSONObject jobj_news = jarr_news.getJSONObject(i);

                                // getString throws when a key is missing, which ends the loop
                                // early; rows added before that stay in the list.
                                String newsid = jobj_news.getString(getResources().getString(R.string.TAG_SI_NEWS_ID));
                                String title = jobj_news.getString(getResources().getString(R.string.TAG_SI_NEWS_TITLE));
                                String shortdes = jobj_news.getString(getResources().getString(R.string.TAG_SI_NEWS_NEW_CONTENT));
                                String startdate = jobj_news.getString(getResources().getString(R.string.TAG_SI_NEWS_DATE));
                                String schoolid = jobj_news.getString(getResources().getString(R.string.TAG_SI_NEWS_SCHOOLID));
                                String active = jobj_news.getString(getResources().getString(R.string.TAG_SI_NEWS_ACTIVE));

                                ContentValues cv_news = new ContentValues();
                                cv_news.put(getResources().getString(R.string.TAG_SI_NEWS_ID), newsid);
                                cv_news.put(getResources().getString(R.string.TAG_SI_NEWS_TITLE), title);
                                cv_news.put(getResources().getString(R.string.TAG_SI_NEWS_NEW_CONTENT), shortdes);
                                cv_news.put(getResources().getString(R.string.TAG_SI_NEWS_DATE), startdate);
                                cv_news.put(getResources().getString(R.string.TAG_SI_NEWS_SCHOOLID), schoolid);
                                cv_news.put(getResources().getString(R.string.TAG_SI_NEWS_ACTIVE), active);

                                arrlst_cv_news.add(cv_news);

                            }

                        } else {
                            bool_newspres = false;
                            Log.e("TecherDashAct", "doInBackground: no news found");
                        }

                    } else {
                        bool_newspres = false;
                        Log.e("TecherDashAct", "doInBackground: error in news fetching");
                    }
                } catch (Exception e) {
                    bool_newspres = false;
                    Log.e("TecherDashAct", "doInBackground: news fetching error::" + e.toString());
                }


            } else {
                bool_net = false; //no internet
            }

            return null;
        }

        @Override
        protected void onPostExecute(String s) {

            imgvw_loader.clearAnimation();
            imgvw_loader.setVisibility(View.GONE);

            // The toast appears only when no connection was found; a server or parse failure shows
            // just the error text.
            if (!bool_net) {
                Toast.makeText(act, act.getResources().getString(R.string.err_internet),
                        Toast.LENGTH_LONG).show();
            }

            // The choice rests on list size, not on bool_newspres, so rows parsed before a failure
            // are still shown, while an empty array or a failed request shows txtvw_error.
            if (arrlst_cv_news.size() > 0) {
                adap = new EmpNewsAdapter(act, arrlst_cv_news);
                rclrvw_news.setAdapter(adap);
                rclrvw_news.setVisibility(View.VISIBLE);
                txtvw_error.setVisibility(View.GONE);
            } else {
                rclrvw_news.setVisibility(View.GONE);
                txtvw_error.setVisibility(View.VISIBLE);
            }

        }
    }

}
