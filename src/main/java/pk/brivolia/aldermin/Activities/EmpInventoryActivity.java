/*
 * Lists a user's inventory requests for one school and offers a button to start a new request.
 * onCreate reads the school id from the Intent and the database name and user id from session
 * preferences. It sets up a single-column RecyclerView with spacing, then starts the getinvreqs
 * task. That task POSTs these three values, parses the response's request and detail arrays into
 * the two shared ContentValues lists, and on the UI thread either gives both lists to
 * EmpInvReqAdapter or shows the error text. The two lists are written only in the background step
 * and read only after it ends.
 */
package pk.brivolia.aldermin.Activities;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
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

import pk.brivolia.aldermin.Adapters.EmpInvReqAdapter;
import pk.brivolia.aldermin.R;
import pk.brivolia.aldermin.Utilities.ConnectivityCheck;
import pk.brivolia.aldermin.Utilities.JsonHandler;

public class EmpInventoryActivity extends AppCompatActivity {
    Context _context = EmpInventoryActivity.this;
    /**
     * Comes from the launching Intent and is passed on to both the server request and the
     * new-request screen.
     */
    public String _schoolid = "";
    Button btn_newreq;
    /**
     * _context is this activity, so the tag is the activity's simple class name.
     */
    String TAG = _context.getClass().getSimpleName();

    /**
     * Rebuilt on every task run. The first list holds request headers and the second holds item
     * lines for all of those requests; both go to the adapter together.
     */
    ArrayList<ContentValues> arrlst_cv_invreq, arrlst_cv_invreqdet;
    ImageView imgvw_loader;
    Animation anim_rotate;
    TextView txtvw_error;
    RecyclerView rclrvw_requests;

    String _dbname = "", _userid = "";

    ConnectivityCheck connchk;

    SharedPreferences spref_sess;
    SharedPreferences.Editor edtr_sess;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_emp_inventory);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        _schoolid = getIntent().getStringExtra(getResources().getString(R.string.TAG_SI_SCHOOLS_ID));


        spref_sess = _context.getSharedPreferences(getResources().getString(R.string.spref_sess), MODE_PRIVATE);
        edtr_sess = spref_sess.edit();
        // "404" is stored as the value when a session key is missing, and is then posted to the
        // server as is.
        _dbname = spref_sess.getString(getResources().getString(R.string.TAG_DBNAME), "404");
        _userid = spref_sess.getString(getResources().getString(R.string.TAG_SI_APPUSERS_USERID), "404");

        btn_newreq = (Button) findViewById(R.id.btn_newreq);
        imgvw_loader = (ImageView) findViewById(R.id.imgvw_loader);
        txtvw_error = (TextView) findViewById(R.id.txtvw_error);
        rclrvw_requests = (RecyclerView) findViewById(R.id.rclrvw_reqeusts);
        anim_rotate = AnimationUtils.loadAnimation(_context, R.anim.rotate);

        connchk = new ConnectivityCheck(EmpInventoryActivity.this);
        // Only shows a snackbar when offline; the fetch below still starts and will show the error
        // state itself.
        connchk.isConnected_snackbar(getWindow().getDecorView().getRootView());

        GridLayoutManager mLayoutManager = new GridLayoutManager(_context, 1);
        rclrvw_requests.setLayoutManager(mLayoutManager);
        // One column with includeEdge true gives every card the same 5dp gap on all sides; see the
        // decoration for the arithmetic.
        rclrvw_requests.addItemDecoration(new GridSpacingItemDecoration(1, dpToPx(5), true));
        rclrvw_requests.setItemAnimator(new DefaultItemAnimator());

        btn_newreq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Connectivity is checked on every tap, not only at startup.
                if(connchk.isConnected()) {
                    Intent intent = new Intent(_context, EmpNewInvReqActivity.class);
                    intent.putExtra(getResources().getString(R.string.TAG_SI_SCHOOLS_ID), _schoolid);
                    startActivity(intent);
                    // Closing this screen after launching the new-request screen removes it from
                    // the back stack.
                    finish();
                }else{
                    connchk.isConnected_snackbar(getWindow().getDecorView().getRootView());
                }
            }
        });

        new getinvreqs().execute();

    }

    private int dpToPx(int dp) {
        // applyDimension multiplies dp by the display density, for example 5dp at density 2.0
        // gives 10.0, which rounds to 10px.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics()));
    }

    /**
     * Splits a fixed spacing among the columns so that every gap between items is the same width.
     * With includeEdge the outer edges also get the full spacing.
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

            // Column is the position modulo the span count, so with 3 columns position 4 falls in
            // column 1.
            int column = position % spanCount; // item column

            if (includeEdge) {
                // Multiplication comes before the integer division. For example, spanCount 3 and
                // spacing 12 give left/right of 12/4, 8/8 and 4/12 for columns 0, 1 and 2. Each
                // inner gap is then 4+8=12, matching the outer edges. With the single column used
                // here, both sides equal spacing.
                outRect.left = spacing - column * spacing / spanCount; // spacing - column * ((1f / spanCount) * spacing)
                outRect.right = (column + 1) * spacing / spanCount; // (column + 1) * ((1f / spanCount) * spacing)

                // Only the first row gets top spacing; every item gets bottom spacing, so rows are
                // separated by exactly one spacing.
                if (position < spanCount) { // top edge
                    outRect.top = spacing;
                }
                outRect.bottom = spacing; // item bottom
            } else {
                // Without edges, spanCount 3 and spacing 12 give left/right of 0/8, 4/4 and 8/0.
                // Inner gaps stay 12 while the outer edges stay 0.
                outRect.left = column * spacing / spanCount; // column * ((1f / spanCount) * spacing)
                outRect.right = spacing - (column + 1) * spacing / spanCount; // spacing - (column + 1) * ((1f / spanCount) * spacing)
                // Top spacing from the second row on, so the first row touches the top edge.
                if (position >= spanCount) {
                    outRect.top = spacing; // item top
                }
            }
        }
    }

    /**
     * Fetches the requests off the UI thread while a rotating loader shows. onPostExecute then
     * hides the loader and picks between the list and the error text.
     */
    public class getinvreqs extends AsyncTask<String, String, String> {
        /**
         * True only when the server reports success and returns at least one request;
         * onPostExecute shows the list only in that case.
         */
        Boolean 	bool_invreq 			= 	false;

        @Override
        protected void onPreExecute() {
            imgvw_loader.setVisibility(View.VISIBLE);
            imgvw_loader.startAnimation(anim_rotate);
        }
        @Override
        protected String doInBackground(String... strings) {
            // Fresh lists on each run, so a repeated fetch never adds to old data.
            arrlst_cv_invreq = new ArrayList<>();
            arrlst_cv_invreqdet = new ArrayList<>();
            // Offline at this point means no request is sent and the flag stays false.
            if(connchk.isConnected())
            {
                List<NameValuePair> nvp = new ArrayList<>();
                nvp.add(new BasicNameValuePair(getResources().getString(R.string.TAG_DBNAME), _dbname));
                nvp.add(new BasicNameValuePair(getResources().getString(R.string.TAG_SI_SCHOOLS_ID), _schoolid));
                nvp.add(new BasicNameValuePair(getResources().getString(R.string.TAG_SI_APPUSERS_USERID), _userid));

                try
                {
                    Log.e(TAG, "doInBackground: invreq posting list::" + nvp.toString());
                    // The three values above form the POST body. The string response is logged
                    // before any field is read.
                    JSONObject json = new JsonHandler().makeHttpRequest(getResources().getString(R.string.url_slct_invreq_foremp), "POST", nvp);
                    Log.e(TAG, "doInBackground: invreq json response::" + json.toString());

                    // Any success value other than 1 counts as no data.
                    if(json.getInt(getResources().getString(R.string.TAG_SUCCESS))==1)
                    {
                        JSONArray jarr_invreq = json.getJSONArray((getResources().getString(R.string.TAG_SI_INV_REQ)));
                        // Both arrays are read before the length check. A response without the
                        // detail array throws here, is logged by the catch, and leaves the flag
                        // false.
                        JSONArray jarr_invreqdet = json.getJSONArray((getResources().getString(R.string.TAG_SI_INV_REQ_DET)));
                        if(jarr_invreq.length()>0)
                        {
                            bool_invreq = true;
                            for (int i =0; i<jarr_invreq.length();i++)
                            {
                                JSONObject obj = jarr_invreq.getJSONObject(i);
                                ContentValues cv = new ContentValues();
                                // Every field is read with getString, so a key missing from any
                                // one object throws and ends parsing for the rest.
                                cv.put(getResources().getString(R.string.TAG_SI_INV_REQ_ITEMREQID),obj.getString(getResources().getString(R.string.TAG_SI_INV_REQ_ITEMREQID)));
                                cv.put(getResources().getString(R.string.TAG_SI_INV_REQ_INDENT),obj.getString(getResources().getString(R.string.TAG_SI_INV_REQ_INDENT)));
                                cv.put(getResources().getString(R.string.TAG_SI_INV_REQ_REQDATE),obj.getString(getResources().getString(R.string.TAG_SI_INV_REQ_REQDATE)));
                                cv.put(getResources().getString(R.string.TAG_SI_INV_REQ_STOREID),obj.getString(getResources().getString(R.string.TAG_SI_INV_REQ_STOREID)));
                                cv.put(getResources().getString(R.string.TAG_SI_INV_REQ_EXPECTDATE),obj.getString(getResources().getString(R.string.TAG_SI_INV_REQ_EXPECTDATE)));
                                cv.put(getResources().getString(R.string.TAG_SI_INV_REQ_USERID),obj.getString(getResources().getString(R.string.TAG_SI_INV_REQ_USERID)));
                                cv.put(getResources().getString(R.string.TAG_SI_INV_REQ_DESC),obj.getString(getResources().getString(R.string.TAG_SI_INV_REQ_DESC)));
                                cv.put(getResources().getString(R.string.TAG_SI_INV_REQ_SCHOOLID),obj.getString(getResources().getString(R.string.TAG_SI_INV_REQ_SCHOOLID)));
                                cv.put(getResources().getString(R.string.TAG_SI_INV_REQ_REQSTAT),obj.getString(getResources().getString(R.string.TAG_SI_INV_REQ_REQSTAT)));
                                cv.put(getResources().getString(R.string.TAG_SI_INV_REQ_REJECTNOTE),obj.getString(getResources().getString(R.string.TAG_SI_INV_REQ_REJECTNOTE)));
                                cv.put(getResources().getString(R.string.TAG_SI_INV_STORES_NAME),obj.getString(getResources().getString(R.string.TAG_SI_INV_STORES_NAME)));
                                cv.put(getResources().getString(R.string.TAG_SI_APPUSERS_FIRSTNAME),obj.getString(getResources().getString(R.string.TAG_SI_APPUSERS_FIRSTNAME)));
                                cv.put(getResources().getString(R.string.TAG_SI_APPUSERS_LASTNAME),obj.getString(getResources().getString(R.string.TAG_SI_APPUSERS_LASTNAME)));
                                arrlst_cv_invreq.add(cv);
                            }

                            // Detail items are parsed only when there is at least one request.
                            // They are kept flat, not grouped per request.
                            for (int i =0; i<jarr_invreqdet.length(); i++)
                            {
                                JSONObject obj = jarr_invreqdet.getJSONObject(i);
                                ContentValues cv = new ContentValues();
                                cv.put(getResources().getString(R.string.TAG_SI_INV_REQ_DET_ITEMREQID),obj.getString(getResources().getString(R.string.TAG_SI_INV_REQ_DET_ITEMREQID)));
                                cv.put(getResources().getString(R.string.TAG_SI_INV_REQ_DET_ITEMID),obj.getString(getResources().getString(R.string.TAG_SI_INV_REQ_DET_ITEMID)));
                                cv.put(getResources().getString(R.string.TAG_SI_INV_REQ_DET_ITEMREQUIRED),obj.getString(getResources().getString(R.string.TAG_SI_INV_REQ_DET_ITEMREQUIRED)));
                                cv.put(getResources().getString(R.string.TAG_SI_INV_REQ_DET_ITEMAVAIL),obj.getString(getResources().getString(R.string.TAG_SI_INV_REQ_DET_ITEMAVAIL)));
                                cv.put(getResources().getString(R.string.TAG_SI_INV_REQ_DET_UNITPRICE),obj.getString(getResources().getString(R.string.TAG_SI_INV_REQ_DET_UNITPRICE)));
                                cv.put(getResources().getString(R.string.TAG_SI_INV_REQ_DET_BATCHNO),obj.getString(getResources().getString(R.string.TAG_SI_INV_REQ_DET_BATCHNO)));
                                cv.put(getResources().getString(R.string.TAG_SI_INV_REQ_DET_ITEMISSUED),obj.getString(getResources().getString(R.string.TAG_SI_INV_REQ_DET_ITEMISSUED)));
                                cv.put(getResources().getString(R.string.TAG_SI_INV_REQ_DET_REMAINQUANT),obj.getString(getResources().getString(R.string.TAG_SI_INV_REQ_DET_REMAINQUANT)));
                                cv.put(getResources().getString(R.string.TAG_SI_INV_STORE_ITEM_ITEMNAME),obj.getString(getResources().getString(R.string.TAG_SI_INV_STORE_ITEM_ITEMNAME)));
                                cv.put(getResources().getString(R.string.TAG_SI_INV_ITEM_CAT_NAME),obj.getString(getResources().getString(R.string.TAG_SI_INV_ITEM_CAT_NAME)));
                                arrlst_cv_invreqdet.add(cv);
                            }
                        } else
                        {
                            bool_invreq = false;
                        }
                    }else
                    {
                        bool_invreq = false;
                    }
                } catch (Exception e)
                {
                    // Any network or JSON failure is only logged. The UI outcome then depends only
                    // on bool_invreq.
                    Log.e(TAG, "doInBackground: inv req fetch error::" + e.toString());
                }
            }
            // The result is not used; onPostExecute gets its data from the shared fields instead.
            return null;
        }

        @Override
        protected void onPostExecute(String file_url)
        {
            imgvw_loader.clearAnimation();
            imgvw_loader.setVisibility(View.GONE);
            // Connectivity is checked again after the fetch, so losing the connection during the
            // request shows the error and the snackbar even if data was parsed.
            if(connchk.isConnected()!=false) {
                if (bool_invreq) {
                    // The adapter is created only here, so the list stays empty until a successful
                    // fetch finishes.
                    EmpInvReqAdapter rclrvw_adapter = new EmpInvReqAdapter(_context, arrlst_cv_invreq, arrlst_cv_invreqdet);
                    rclrvw_requests.setAdapter(rclrvw_adapter);
                    rclrvw_requests.setVisibility(View.VISIBLE);
                    txtvw_error.setVisibility(View.GONE);
                } else {
                    rclrvw_requests.setVisibility(View.GONE);
                    txtvw_error.setVisibility(View.VISIBLE);
                }
            }else
            {
                rclrvw_requests.setVisibility(View.GONE);
                txtvw_error.setVisibility(View.VISIBLE);
                connchk.isConnected_snackbar(getWindow().getDecorView().getRootView());
            }
        }
    }
}
