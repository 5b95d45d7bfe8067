/*
 * Shows a single-column list of a school's news items. onCreateView takes the school id from the
 * host ParCollabTabActivity and the database name from session preferences, sets up the
 * RecyclerView and then starts getnews. getnews posts both values to the news URL through
 * JsonHandler and turns each returned JSON object into a ContentValues row in arrlst_cv_news. Back
 * on the UI thread it either hands the rows to EmpNewsAdapter or shows the error text. The task
 * reads act, the ids and the views without checks, so onCreateView must set them before it starts
 * the task.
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

import pk.brivolia.aldermin.Activities.ParCollabTabActivity;
import pk.brivolia.aldermin.Adapters.EmpNewsAdapter;
import pk.brivolia.aldermin.R;
import pk.brivolia.aldermin.Utilities.ConnectivityCheck;
import pk.brivolia.aldermin.Utilities.JsonHandler;

public class ParNewsFragment extends Fragment {
    Activity act;
    JsonHandler jhndlr = new JsonHandler();
    ImageView imgvw_loader;
    /**
     * Both start as "404". _dbname keeps that value when the preference key is missing or the read
     * throws, and that value is still posted to the server.
     */
    String _schoolid="404",_dbname="404";
    EmpNewsAdapter adap;
    SharedPreferences spref_sess;
    SharedPreferences.Editor edtr_sess;
    String TAG="EmpEventFrag";
    /**
     * Filled off the UI thread by getnews.doInBackground and read in onPostExecute. Each run of
     * the task replaces it with a new list.
     */
    ArrayList<ContentValues> arrlst_cv_news;
    Animation anim_rotate;
    RecyclerView rclrvw_news;
    ConnectivityCheck connchk;
    TextView txtvw_error;
    /**
     * Android needs a public no-argument constructor so it can recreate the fragment after a
     * configuration change or process restart.
     */
    public ParNewsFragment() {
        // Required empty public constructor
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        act=getActivity();
        // The cast means this fragment only works inside ParCollabTabActivity. Any other host
        // activity throws ClassCastException here.
        _schoolid=((ParCollabTabActivity)act)._schoolid;
        spref_sess=act.getApplicationContext().getSharedPreferences(getResources().getString(R.string.spref_sess),Context.MODE_PRIVATE);
        edtr_sess=spref_sess.edit();

        // A failed preference read is only logged, so the request below still goes out with "404"
        // as the database name.
        try{
            _dbname= spref_sess.getString(getResources().getString(R.string.TAG_DBNAME),"404");
        }catch (Exception e){
            Log.e("SubjFrag", "onCreate: spref error::"+e.toString());
        }

        anim_rotate = AnimationUtils.loadAnimation(act, R.anim.rotate);
        View root_view =inflater.inflate(R.layout.fragment_par_news, container, false);

        imgvw_loader=(ImageView)root_view.findViewById(R.id.imgvw_loader);
        txtvw_error=(TextView)root_view.findViewById(R.id.txtvw_error);
        rclrvw_news=(RecyclerView)root_view.findViewById(R.id.rclrvw_task);
        GridLayoutManager mLayoutManager;
        mLayoutManager = new GridLayoutManager(act, 1);
        rclrvw_news.setLayoutManager(mLayoutManager);

        // With one column and includeEdge on, every item gets the full spacing on its left, right
        // and bottom. Only the first item also gets it on top.
        int spanCount = 1; // single column
        int spacing = 10; // in dp
        boolean includeEdge = true;
        rclrvw_news.addItemDecoration(new GridSpacingItemDecoration(spanCount, dpToPx(spacing), includeEdge));
        rclrvw_news.setItemAnimator(new DefaultItemAnimator());

        // Started only after the views are bound, because onPreExecute and onPostExecute use
        // imgvw_loader, rclrvw_news and txtvw_error.
        new getnews().execute();


        return root_view;
    }
    /**
     * applyDimension multiplies by the display density, so 10 dp at density 2.0 gives 20 px.
     * Math.round takes it to the nearest whole pixel.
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

        /**
         * Splits spacing across columns so every gap has the same total width. For example, with
         * spanCount 3, spacing 12 and edges on: column 0 gets left 12 and right 4, column 1 gets 8
         * and 8, and column 2 gets 4 and 12. Each inner gap is then 4+8=12. Integer division can
         * leave uneven splits one pixel short.
         */
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int position = parent.getChildAdapterPosition(view); // item position
            int column = position % spanCount; // item column

            if (includeEdge) {
                outRect.left = spacing - column * spacing / spanCount; // spacing - column * ((1f / spanCount) * spacing)
                outRect.right = (column + 1) * spacing / spanCount; // (column + 1) * ((1f / spanCount) * spacing)

                // Only the first row, the positions below spanCount, gets top spacing. Later rows
                // rely on the bottom spacing of the row above, so gaps do not double.
                if (position < spanCount) { // top edge
                    outRect.top = spacing;
                }
                outRect.bottom = spacing; // item bottom
            } else {
                outRect.left = column * spacing / spanCount; // column * ((1f / spanCount) * spacing)
                outRect.right = spacing - (column + 1) * spacing / spanCount; // spacing - (column + 1) * ((1f /    spanCount) * spacing)
                // Without edges, the top is the only vertical offset, and only rows after the
                // first get it. The outer edges of the grid then stay flush.
                if (position >= spanCount) {
                    outRect.top = spacing; // item top
                }
            }
        }
    }
    /**
     * The String parameters are not read and doInBackground always returns null. All results pass
     * through the fields.
     */
    public class getnews extends AsyncTask<String,String,String>{
        /**
         * bool_net records whether the connectivity check passed. onPostExecute uses it to decide
         * whether to show the offline toast.
         */
        Boolean bool_net=false,bool_newspres=false;
        @Override
        protected void onPreExecute() {
            imgvw_loader.startAnimation(anim_rotate);
            imgvw_loader.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... po) {
            arrlst_cv_news=new ArrayList<>();
            connchk=new ConnectivityCheck(act);
            // When offline, no request is made and the list stays empty. onPostExecute then shows
            // both the toast and the error text.
            if(connchk.isConnected()){
                bool_net=true;
                JSONObject jsonchk;
                List<NameValuePair> postinglist=new ArrayList<>();
                postinglist.add(new BasicNameValuePair(act.getResources().getString(R.string.TAG_SI_NEWS_SCHOOLID),_schoolid));
                postinglist.add(new BasicNameValuePair(act.getResources().getString(R.string.TAG_DBNAME),_dbname));
                Log.e(TAG, "doInBackground: postinglist news::"+postinglist.toString());
                // Any exception while reading the response, including a missing key, is caught
                // below. The only effect is a log line and bool_newspres set to false.
                jsonchk=jhndlr.makeHttpRequest(act.getResources().getString(R.string.url_slct_news),"POST",postinglist);
                try{
                    Log.e(TAG, "doInBackground: json response news::"+jsonchk.toString());
                    // Parsing happens only when the success field equals 1. Any other value leaves
                    // the list empty.
                    if(jsonchk.getInt(getResources().getString(R.string.TAG_SUCCESS))==1){
                        bool_newspres=true;
                        JSONArray all_count_array=jsonchk.getJSONArray(getResources().getString(R.string.TAG_SI_NEWS));
                        if(all_count_array.length()>0){
                            for(int i=0;i<all_count_array.length();i++){
                                JSONObject cur_json=all_count_array.getJSONObject(i);
                                // getString throws if a key is absent, which ends the loop at that
                                // item through the catch below. Rows added before it stay in the
                                // list and are still displayed.
                                String news_id=cur_json.getString(getResources().getString(R.string.TAG_SI_NEWS_ID))
                                        ,news_title=cur_json.getString(getResources().getString(R.string.TAG_SI_NEWS_TITLE))
                                        ,news_content=cur_json.getString(getResources().getString(R.string.TAG_SI_NEWS_NEW_CONTENT))
                                        ,news_date=cur_json.getString(getResources().getString(R.string.TAG_SI_NEWS_DATE))
                                        ,si_id=cur_json.getString(getResources().getString(R.string.TAG_SI_NEWS_SCHOOLID))
                                        ,news_active=cur_json.getString(getResources().getString(R.string.TAG_SI_NEWS_ACTIVE));

                                // Each row uses the same resource strings as the JSON keys, so
                                // EmpNewsAdapter can read values back by those names.
                                ContentValues curval=new ContentValues();
                                curval.put(getResources().getString(R.string.TAG_SI_NEWS_ID),news_id);
                                curval.put(getResources().getString(R.string.TAG_SI_NEWS_TITLE),news_title);
                                curval.put(getResources().getString(R.string.TAG_SI_NEWS_NEW_CONTENT),news_content);
                                curval.put(getResources().getString(R.string.TAG_SI_NEWS_DATE),news_date);
                                curval.put(getResources().getString(R.string.TAG_SI_NEWS_SCHOOLID),si_id);
                                curval.put(getResources().getString(R.string.TAG_SI_NEWS_ACTIVE),news_active);
                                arrlst_cv_news.add(curval);

                            }
                        }else{
                            bool_newspres=false;
                            Log.e("TecherDashAct", "doInBackground: no news found");
                        }
                    }else{
                        bool_newspres=false;
                        Log.e("TecherDashAct", "doInBackground: error in news fetching");
                    }

                }catch (Exception e){
                    bool_newspres=false;
                    Log.e("TecherDashAct", "doInBackground: news fetching error::"+e.toString() );
                }
            }else{
                bool_net=false;
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {

            // The loader stops in every outcome: offline, server failure, empty result or success.
            imgvw_loader.clearAnimation();
            imgvw_loader.setVisibility(View.INVISIBLE);
            // The toast appears only when there was no connection. Server errors and empty
            // responses show only the error text.
            if(!bool_net) {
                Toast.makeText(act, act.getResources().getString(R.string.err_internet), Toast.LENGTH_LONG).show();
            }
            // The choice depends only on the list size. A partly parsed response with at least one
            // row is shown as a normal list.
            if(arrlst_cv_news.size()>0){
                adap=new EmpNewsAdapter(act,arrlst_cv_news);
                rclrvw_news.setAdapter(adap);
                rclrvw_news.setVisibility(View.VISIBLE);
                txtvw_error.setVisibility(View.GONE);
            }else{
                rclrvw_news.setVisibility(View.GONE);
                txtvw_error.setVisibility(View.VISIBLE);
            }

        }
    }

}
