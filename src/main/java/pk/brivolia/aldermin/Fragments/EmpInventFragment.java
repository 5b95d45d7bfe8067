/*
 * Shows a school's inventory requests for the signed-in employee as a single-column list, and
 * opens a screen for filing a new request. onCreateView reads the school id from the hosting
 * EmpAcademicsTabActivity, reads the database name and user id from session preferences, sets up
 * the list and starts the getinvreqs task. That task POSTs these three values to a server endpoint
 * and copies the request and request-detail JSON objects into two ContentValues lists held as
 * fragment fields. On the UI thread it then hands both lists to EmpInvReqAdapter, or shows the
 * error text instead.
 */
package pk.brivolia.aldermin.Fragments;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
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

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

import pk.brivolia.aldermin.Activities.EmpAcademicsTabActivity;
import pk.brivolia.aldermin.Activities.EmpNewInvReqActivity;
import pk.brivolia.aldermin.Adapters.EmpInvReqAdapter;
import pk.brivolia.aldermin.R;
import pk.brivolia.aldermin.Utilities.ConnectivityCheck;
import pk.brivolia.aldermin.Utilities.JsonHandler;

public class EmpInventFragment extends Fragment {

    /**
     * Copied from the host activity in onCreateView, then posted to the server and passed to
     * EmpNewInvReqActivity as an intent extra.
     */
    public String _schoolid = "";
    Activity act;
    Button btn_newreq;
    ImageView imgvw_loader;
    TextView txtvw_error;
    RecyclerView rclrvw_requests;
    Animation anim_rotate;
    /**
     * Both lists are replaced with new empty lists at the start of every doInBackground run and
     * read in onPostExecute; the adapter receives these same list objects.
     */
    ArrayList<ContentValues> arrlst_cv_invreq, arrlst_cv_invreqdet;

    // Session.
    SharedPreferences spref_sess;
    String TAG = this.getClass().getSimpleName();
    /**
     * Stays "" only if reading preferences throws; a missing key yields "404" instead, and either
     * value is posted to the server unchanged.
     */
    String _dbname = "";
    String _userid = "";
    SharedPreferences.Editor edtr_sess;

    // Connectivity Meta
    ConnectivityCheck connchk;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The cast makes this fragment usable only inside EmpAcademicsTabActivity; any other host
        // throws ClassCastException here.
        act = getActivity();
        _schoolid = ((EmpAcademicsTabActivity)act)._schoolid;
        spref_sess = act.getSharedPreferences(getResources().getString(R.string.spref_sess), Context.MODE_PRIVATE);
        edtr_sess = spref_sess.edit();
        try {
            _dbname = spref_sess.getString(getResources().getString(R.string.TAG_DBNAME), "404");
            _userid = spref_sess.getString(getResources().getString(R.string.TAG_SI_APPUSERS_USERID), "404");
        }catch (Exception e){
            Log.e("SubjFrag", "onCreate: spref error::" + e.toString() );
        }
        View rootView = inflater.inflate(R.layout.fragment_emp_invent, container, false);

        btn_newreq = (Button) rootView.findViewById(R.id.btn_newreq);
        imgvw_loader = (ImageView) rootView.findViewById(R.id.imgvw_loader);
        txtvw_error = (TextView) rootView.findViewById(R.id.txtvw_error);
        rclrvw_requests = (RecyclerView) rootView.findViewById(R.id.rclrvw_reqeusts);

        anim_rotate = AnimationUtils.loadAnimation(act, R.anim.rotate);

        connchk = new ConnectivityCheck(act);

        // Runs once at creation with the window's root view; the button listener and onPostExecute
        // repeat the call when a check fails.
        connchk.isConnected_snackbar(act.getWindow().getDecorView().getRootView() );

        // A span count of 1 makes the grid a plain vertical list; the decoration below is built
        // with the same span count so its column math matches.
        GridLayoutManager lLayout = new GridLayoutManager(act, 1);
        rclrvw_requests.setLayoutManager(lLayout);
        // Example: at a display density of 2.0, dpToPx(5) is 10 px; with spanCount 1, column is
        // always 0, so every item gets 10 px left, 10 px right and 10 px bottom, and only position
        // 0 also gets 10 px on top.
        rclrvw_requests.addItemDecoration(new GridSpacingItemDecoration(1, dpToPx(5), true));
        rclrvw_requests.setItemAnimator(new DefaultItemAnimator());

        btn_newreq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Connectivity is checked again at click time, so the new-request screen opens
                // only while the device is online.
                if (connchk.isConnected()) {
                    Intent intent = new Intent(act, EmpNewInvReqActivity.class);
                    intent.putExtra(getResources().getString(R.string.TAG_SI_SCHOOLS_ID), _schoolid);
                    startActivity(intent);
                } else{
                    connchk.isConnected_snackbar(act.getWindow().getDecorView().getRootView());
                }
            }
        });

        // The task starts on every onCreateView, so recreating the view fetches the list again.
        new getinvreqs().execute();

        return rootView;
    }

    // Calculate pixel value.
    private int dpToPx(int dp) {
        Resources r = getResources();
        // applyDimension multiplies dp by the display density, and Math.round gives whole pixels,
        // e.g. 5 dp at density 1.5 is 7.5, rounded to 8 px.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics()));
    }

    // Get appropriate grid spacing based on grid position.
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
        public void getItemOffsets(Rect outRect, View view,
                                   RecyclerView parent, RecyclerView.State state) {
            // position % spanCount gives the column index, counting from 0 on the left.
            int position = parent.getChildAdapterPosition(view); // item position
            int column = position % spanCount; // item column

            if (includeEdge) {
                // Integer math gives every column the same total horizontal inset; e.g. spanCount
                // 3, spacing 12: column 0 gets left 12 and right 4, column 1 gets 8 and 8, column
                // 2 gets 4 and 12, each adding up to 16.
                outRect.left = spacing - column * spacing / spanCount; // spacing - column * ((1f / spanCount) * spacing)
                outRect.right = (column + 1) * spacing / spanCount; // (column + 1) * ((1f / spanCount) * spacing)

                // Only first-row items get a top gap; later rows are separated by the bottom gap
                // of the row above.
                if (position < spanCount) { // top edge
                    outRect.top = spacing;
                }
                outRect.bottom = spacing; // item bottom
            } else {
                // Without edges the outer sides get nothing; e.g. spanCount 3, spacing 12: column
                // 0 gets left 0 and right 8, column 1 gets 4 and 4, column 2 gets 8 and 0, each
                // adding up to 8.
                outRect.left = column * spacing / spanCount; // column * ((1f / spanCount) * spacing)
                outRect.right = spacing - (column + 1) * spacing / spanCount; // spacing - (column + 1) * ((1f /    spanCount) * spacing)
                // Items get no bottom inset in this mode, so a top gap on every row after the
                // first keeps rows apart.
                if (position >= spanCount) {
                    outRect.top = spacing; // item top
                }
            }
        }
    }


    public class getinvreqs extends AsyncTask<String, String, String> {
        /**
         * Becomes true only when the server returns a non-empty request array; details alone never
         * set it, and onPostExecute uses it to choose between the list and the error text.
         */
        Boolean bool_invreq = false;

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before the background work, so the spinning loader is visible
            // while the request is in flight.
            imgvw_loader.setVisibility(View.VISIBLE);
            imgvw_loader.startAnimation(anim_rotate);
        }

        @Override
        protected String doInBackground(String... strings) {
            // The lists are reset before the connectivity check, so when offline they stay empty
            // and bool_invreq stays false.
            arrlst_cv_invreq = new ArrayList<>();
            arrlst_cv_invreqdet = new ArrayList<>();
            if (connchk.isConnected()) {

                List<NameValuePair> qparams = new ArrayList<>();
                qparams.add(new BasicNameValuePair(act.getResources().getString(R.string.TAG_DBNAME), _dbname) );
                qparams.add(new BasicNameValuePair(act.getResources().getString(R.string.TAG_SI_SCHOOLS_ID), _schoolid) );
                qparams.add(new BasicNameValuePair(act.getResources().getString(R.string.TAG_SI_APPUSERS_USERID), _userid) );
                try {
                    Log.e(TAG, "doInBackground: invreq posting list::" + qparams.toString());
                    // Any exception thrown by the request or by the parsing below is caught at the
                    // end of this try block and only logged.
                    JSONObject jobj_sets = new JsonHandler().makeHttpRequest(
                                    getResources().getString(R.string.url_slct_invreq_foremp), "POST"
                                    , qparams
                    );
                    Log.e(TAG, "doInBackground: invreq json response::" + jobj_sets.toString() );
                    // Any success value other than 1 skips parsing entirely, leaving both lists
                    // empty and the error text to be shown.
                    if (jobj_sets.getInt(getResources().getString(R.string.TAG_SUCCESS) ) == 1){
                        JSONArray jarry_invreqs =
                                jobj_sets.getJSONArray(getResources().getString(R.string.TAG_SI_INV_REQ));
                        // Both arrays are read before either is checked, so a response missing
                        // either key throws JSONException and nothing is parsed.
                        JSONArray jarry_invreqdetails =
                                jobj_sets.getJSONArray(getResources().getString(R.string.TAG_SI_INV_REQ_DET));
                        // Details are parsed only when at least one request exists; if details
                        // come back with no requests, they are dropped.
                        if (jarry_invreqs.length() > 0){
                            bool_invreq = true;
                            for (int i = 0; i < jarry_invreqs.length() ; i++){
                                // getString throws when a key is absent, which stops the loop;
                                // requests already added stay in the list, and bool_invreq is
                                // already true, so a partial list can be shown.
                                JSONObject jobj = jarry_invreqs.getJSONObject(i);
                                ContentValues cv_invreq = new ContentValues();
                                // The same string resource is used as both the JSON key and the
                                // ContentValues key, so the adapter can read each field by the key
                                // the server uses.
                                cv_invreq.put(getResources().getString(R.string.TAG_SI_INV_REQ_ITEMREQID),
                                        jobj.getString(getResources().getString(R.string.TAG_SI_INV_REQ_ITEMREQID))
                                );
                                cv_invreq.put(getResources().getString(R.string.TAG_SI_INV_REQ_INDENT),
                                        jobj.getString(getResources().getString(R.string.TAG_SI_INV_REQ_INDENT))
                                );
                                cv_invreq.put(getResources().getString(R.string.TAG_SI_INV_REQ_REQDATE),
                                        jobj.getString(getResources().getString(R.string.TAG_SI_INV_REQ_REQDATE))
                                );
                                cv_invreq.put(getResources().getString(R.string.TAG_SI_INV_REQ_STOREID),
                                        jobj.getString(getResources().getString(R.string.TAG_SI_INV_REQ_STOREID))
                                );
                                cv_invreq.put(getResources().getString(R.string.TAG_SI_INV_REQ_EXPECTDATE),
                                        jobj.getString(getResources().getString(R.string.TAG_SI_INV_REQ_EXPECTDATE))
                                );
                                cv_invreq.put(getResources().getString(R.string.TAG_SI_INV_REQ_USERID),
                                        jobj.getString(getResources().getString(R.string.TAG_SI_INV_REQ_USERID))
                                );
                                cv_invreq.put(getResources().getString(R.string.TAG_SI_INV_REQ_DESC),
                                        jobj.getString(getResources().getString(R.string.TAG_SI_INV_REQ_DESC))
                                );
                                cv_invreq.put(getResources().getString(R.string.TAG_SI_INV_REQ_SCHOOLID),
                                        jobj.getString(getResources().getString(R.string.TAG_SI_INV_REQ_SCHOOLID))
                                );
                                cv_invreq.put(getResources().getString(R.string.TAG_SI_INV_REQ_REQSTAT),
                                        jobj.getString(getResources().getString(R.string.TAG_SI_INV_REQ_REQSTAT))
                                );
                                cv_invreq.put(getResources().getString(R.string.TAG_SI_INV_REQ_REJECTNOTE),
                                        jobj.getString(getResources().getString(R.string.TAG_SI_INV_REQ_REJECTNOTE))
                                );
                                cv_invreq.put(getResources().getString(R.string.TAG_SI_INV_STORES_NAME),
                                        jobj.getString(getResources().getString(R.string.TAG_SI_INV_STORES_NAME))
                                );
                                cv_invreq.put(getResources().getString(R.string.TAG_SI_APPUSERS_FIRSTNAME),
                                        jobj.getString(getResources().getString(R.string.TAG_SI_APPUSERS_FIRSTNAME))
                                );
                                cv_invreq.put(getResources().getString(R.string.TAG_SI_APPUSERS_LASTNAME),
                                        jobj.getString(getResources().getString(R.string.TAG_SI_APPUSERS_LASTNAME))
                                );
                                arrlst_cv_invreq.add(cv_invreq);
                            }
                            // Details form one flat list for all requests, and this loop does not
                            // group them by request.
                            for (int i = 0; i < jarry_invreqdetails.length(); i++){
                                JSONObject jobj = jarry_invreqdetails.getJSONObject(i);
                                ContentValues cv_invreqdet = new ContentValues();
                                // Each detail row keeps its item request id, which is the field
                                // that can match it to a row in arrlst_cv_invreq.
                                cv_invreqdet.put(getResources().getString(R.string.TAG_SI_INV_REQ_DET_ITEMREQID),
                                        jobj.getString(getResources().getString(R.string.TAG_SI_INV_REQ_DET_ITEMREQID))
                                );
                                cv_invreqdet.put(getResources().getString(R.string.TAG_SI_INV_REQ_DET_ITEMID),
                                        jobj.getString(getResources().getString(R.string.TAG_SI_INV_REQ_DET_ITEMID))
                                );
                                cv_invreqdet.put(getResources().getString(R.string.TAG_SI_INV_REQ_DET_ITEMREQUIRED),
                                        jobj.getString(getResources().getString(R.string.TAG_SI_INV_REQ_DET_ITEMREQUIRED))
                                );
                                cv_invreqdet.put(getResources().getString(R.string.TAG_SI_INV_REQ_DET_ITEMAVAIL),
                                        jobj.getString(getResources().getString(R.string.TAG_SI_INV_REQ_DET_ITEMAVAIL))
                                );
                                cv_invreqdet.put(getResources().getString(R.string.TAG_SI_INV_REQ_DET_UNITPRICE),
                                        jobj.getString(getResources().getString(R.string.TAG_SI_INV_REQ_DET_UNITPRICE))
                                );
                                cv_invreqdet.put(getResources().getString(R.string.TAG_SI_INV_REQ_DET_BATCHNO),
                                        jobj.getString(getResources().getString(R.string.TAG_SI_INV_REQ_DET_BATCHNO))
                                );
                                cv_invreqdet.put(getResources().getString(R.string.TAG_SI_INV_REQ_DET_ITEMISSUED),
                                        jobj.getString(getResources().getString(R.string.TAG_SI_INV_REQ_DET_ITEMISSUED))
                                );
                                cv_invreqdet.put(getResources().getString(R.string.TAG_SI_INV_REQ_DET_REMAINQUANT),
                                        jobj.getString(getResources().getString(R.string.TAG_SI_INV_REQ_DET_REMAINQUANT))
                                );
                                cv_invreqdet.put(getResources().getString(R.string.TAG_SI_INV_STORE_ITEM_ITEMNAME),
                                        jobj.getString(getResources().getString(R.string.TAG_SI_INV_STORE_ITEM_ITEMNAME))
                                );
                                cv_invreqdet.put(getResources().getString(R.string.TAG_SI_INV_ITEM_CAT_NAME),
                                        jobj.getString(getResources().getString(R.string.TAG_SI_INV_ITEM_CAT_NAME))
                                );
                                arrlst_cv_invreqdet.add(cv_invreqdet);
                            }
                        }
                    }
                } catch (Exception e){
                    Log.e(TAG, "doInBackground: inv req fetch error::" + e.toString() );
                }
            }
            // The return value is not used; onPostExecute takes its results from bool_invreq and
            // the two list fields.
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            // Runs on the UI thread, so the animation can be stopped and views changed here
            // whatever the fetch outcome.
            imgvw_loader.clearAnimation();
            imgvw_loader.setVisibility(View.GONE);
            // Connectivity is checked again after the fetch; if the connection dropped meanwhile,
            // the error text is shown even when data arrived.
            if (connchk.isConnected()) {
                if (bool_invreq) {
                    // A new adapter is built on each run, replacing any earlier one with the
                    // freshly fetched lists.
                    EmpInvReqAdapter _adpter = new EmpInvReqAdapter(act, arrlst_cv_invreq, arrlst_cv_invreqdet);
                    rclrvw_requests.setAdapter(_adpter);

                    rclrvw_requests.setVisibility(View.VISIBLE);
                    txtvw_error.setVisibility(View.GONE);
                } else{
                    rclrvw_requests.setVisibility(View.GONE);
                    txtvw_error.setVisibility(View.VISIBLE);
                }
            } else{
                rclrvw_requests.setVisibility(View.GONE);
                txtvw_error.setVisibility(View.VISIBLE);
                connchk.isConnected_snackbar(act.getWindow().getDecorView().getRootView());
            }
        }
    }
}
