/*
 * Shows a school's policy types in a one-column list and lets the user add a new type through a
 * dialog. onCreate reads the school id from the launching intent and the database name from the
 * session preferences, then starts getPolicyTypes. That task fetches rows on a background thread
 * and, back on the UI thread, either sets a PolicyTypeAdapter over arrlst_cv_policytype or shows
 * the error text. The add dialog posts the name and active flag in its own AsyncTask; on success
 * it inserts the returned row into that same list and adapter, creating them if the fetch never
 * did. Both requests send the same database name and school id.
 */
package pk.brivolia.aldermin.Activities;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

import pk.brivolia.aldermin.Adapters.PolicyTypeAdapter;
import pk.brivolia.aldermin.R;
import pk.brivolia.aldermin.Utilities.ConnectivityCheck;
import pk.brivolia.aldermin.Utilities.JsonHandler;

public class PolicyTypesActivity extends AppCompatActivity {

    public RecyclerView rclrvw_policytype;
    PolicyTypeAdapter adap;
    Context _context=this;
    /**
     * Rows behind the adapter, each a ContentValues keyed by the TAG_SI_POLICY_TYPES_* strings.
     * getPolicyTypes replaces it with a new list, and a successful add inserts into it.
     */
    public ArrayList<ContentValues> arrlst_cv_policytype;
    SharedPreferences spref_sess;
    /**
     * _schoolid comes from the intent extra and _dbname from the session preferences; TAG is the
     * simple class name, used as the log tag.
     */
    String _schoolid,_dbname,TAG=getClass().getSimpleName();
    SharedPreferences.Editor edtr_sess;
    Button btn_newtype;
    ImageView imgvw_loader;
    TextView txtvw_error;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_policy_types);
        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        /*Session*/
        spref_sess = getApplicationContext().getSharedPreferences(getResources().getString(R.string.spref_sess), 0);
        edtr_sess = spref_sess.edit();


        // Any exception here is only logged, and the fields keep whatever they held before it,
        // possibly null, which is then sent in both requests.
        try {
            _schoolid=getIntent().getStringExtra(getResources().getString(R.string.TAG_SI_SCHOOLS_ID));
            Log.e("PoliciesAct", "onCreate: schoolid::"+_schoolid );
            // With no stored database name, the literal "404" is what gets sent as TAG_DBNAME.
            _dbname=spref_sess.getString(getResources().getString(R.string.TAG_DBNAME),"404");
        }catch (Exception e)
        {
            Log.e("PoliciesAct", "onCreate: intentfetch error::"+e.toString() );
        }

        btn_newtype=findViewById(R.id.btn_newtype);
        imgvw_loader=findViewById(R.id.imgvw_loader);
        txtvw_error=findViewById(R.id.txtvw_error);
        rclrvw_policytype =  findViewById(R.id.rclrvw_policytypes);
        // A GridLayoutManager with a span of 1 lays items out as a single vertical column.
        RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(getApplicationContext(), 1);
        rclrvw_policytype.setLayoutManager(mLayoutManager);
        // With span 1 and includeEdge, column is always 0, so left = right = bottom = 10dp and
        // only position 0 gets a 10dp top. That gives 10dp between rows and around the list edges.
        rclrvw_policytype.addItemDecoration(new GridSpacingItemDecoration(1, dpToPx(10), true));
        rclrvw_policytype.setItemAnimator(new DefaultItemAnimator());

        /*check internet connection*/
        new ConnectivityCheck(_context).isConnected_snackbar(getWindow().getDecorView().getRootView());

        btn_newtype.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog uses the custom dial_new_policytype layout with its own create and
                // close buttons, so no builder buttons are set and the dialog stays open until a
                // handler dismisses it.
                AlertDialog.Builder alertdialog = new AlertDialog.Builder(_context);
                alertdialog.setTitle("Add New Policy Type");
                final View alertdial = View.inflate(_context, R.layout.dial_new_policytype, null);
                final EditText edtxt_policytype=alertdial.findViewById(R.id.edtxt_policytype);
                final CheckBox chkbx_active=alertdial.findViewById(R.id.chkbx_active);
                final ImageView imgvw_loader2=alertdial.findViewById(R.id.imgvw_loader2);
                Button btn_close=alertdial.findViewById(R.id.btn_close);
                Button btn_create=alertdial.findViewById(R.id.btn_create);


                alertdialog.setView(alertdial);
                final AlertDialog alert=alertdialog.create();
                alert.show();

                btn_create.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Connectivity is checked at each tap; when offline, a toast is shown and
                        // the dialog and its input are kept.
                        boolean isConnected=new ConnectivityCheck(_context).isConnected();
                        if(isConnected)
                        {
                            // active is the "1"/"0" string stored in the local row after success;
                            // the background task derives the same value again from bool_active.
                            final Boolean bool_active=chkbx_active.isChecked();
                            String active="0";
                            if(bool_active){
                                active="1";
                            }else{
                                active="0";
                            }
                            final String policytypename = edtxt_policytype.getText().toString();
                            // Validation order: an empty name shows err_empty, then a name shorter
                            // than 4 characters shows err_minval4. For example "Art" (3) is
                            // rejected and "Arts" is sent.
                            if (policytypename.equalsIgnoreCase("") || policytypename.equalsIgnoreCase(null) || policytypename.isEmpty()) {
                                edtxt_policytype.setError(getResources().getString(R.string.err_empty));
                            }

                            else if(policytypename.length() < 4){
                                edtxt_policytype.setError(getResources().getString(R.string.err_minval4));
                            }
                            else {
                                 // The anonymous task can only capture effectively final locals,
                                 // and active is reassigned above, so it is copied here.
                                 final String finalActive = active;
                                // A new task runs per valid tap. Its fields carry the outcome from
                                // doInBackground to onPostExecute, and the return value is not
                                // used.
                                new AsyncTask<String, String, String>() {
                                    Boolean bool_newpolicytype=false;
                                    String newid="0";
                                    @Override
                                    protected void onPreExecute() {
                                        imgvw_loader2.setVisibility(View.VISIBLE);
                                        imgvw_loader2.startAnimation(AnimationUtils.loadAnimation(_context,R.anim.rotate));
                                    }
                                    @Override
                                    protected String doInBackground(String... strings) {
                                        // The POST body holds the database name, the typed name,
                                        // the school id and the active flag as "1" or "0".
                                        List<NameValuePair> pairs = new ArrayList<>();
                                        pairs.add(new BasicNameValuePair(getResources().getString(R.string.TAG_DBNAME),_dbname));
                                        pairs.add(new BasicNameValuePair(getResources().getString(R.string.TAG_SI_POLICY_TYPES_TYPE),policytypename));
                                        pairs.add(new BasicNameValuePair(getResources().getString(R.string.TAG_SI_POLICY_TYPES_SCHLID),_schoolid));
                                        if(bool_active){
                                            pairs.add(new BasicNameValuePair(getResources().getString(R.string.TAG_SI_POLICY_TYPES_ACTIVE),"1"));
                                        }else{
                                            pairs.add(new BasicNameValuePair(getResources().getString(R.string.TAG_SI_POLICY_TYPES_ACTIVE),"0"));
                                        }

                                        try {
                                            Log.e(TAG, "doInBackground: new policytype posting list::"+pairs.toString() );
                                            JsonHandler jsonHandler = new JsonHandler();
                                            JSONObject jsonObject = jsonHandler
                                                    .makeHttpRequest(getResources().getString(R.string.url_ins_policytype), "POST", pairs);
                                            Log.e(TAG, "doInBackground: policytype json response:: " + jsonObject.toString());
                                            // Only success == 1 counts. Any other value, a missing
                                            // "newid", a null response (its toString throws) or a
                                            // network error all leave bool_newpolicytype false and
                                            // newid "0".
                                            int success = jsonObject.getInt(getResources().getString(R.string.TAG_SUCCESS));
                                            if (success == 1) {
                                                newid=jsonObject.getString("newid");
                                                bool_newpolicytype=true;
                                            } else {
                                                newid = "0";
                                                bool_newpolicytype = false;
                                            }
                                        } catch (Exception e) {
                                            Log.e(TAG, "doInBackground: new dept error::" + e.toString());
                                            newid = "0";
                                            bool_newpolicytype = false;
                                        }

                                        return null;
                                    }

                                    @Override
                                    protected void onPostExecute(String s) {
                                        // The loader is stopped before branching so it stops on
                                        // failure as well as success.
                                        imgvw_loader2.clearAnimation();
                                        imgvw_loader2.setVisibility(View.INVISIBLE);

                                        if(bool_newpolicytype){
                                            // The new row uses the same four keys as fetched rows,
                                            // with the server's newid as its id, so the adapter
                                            // renders it like the others.
                                            ContentValues _cv=new ContentValues();
                                            _cv.put(getResources().getString(R.string.TAG_SI_POLICY_TYPES_ID),newid);
                                            _cv.put(getResources().getString(R.string.TAG_SI_POLICY_TYPES_TYPE),policytypename);
                                            _cv.put(getResources().getString(R.string.TAG_SI_POLICY_TYPES_SCHLID),_schoolid);
                                            _cv.put(getResources().getString(R.string.TAG_SI_POLICY_TYPES_ACTIVE),finalActive);
                                            // The row is inserted at index 0 so that the new type
                                            // shows first. If the initial fetch did not succeed,
                                            // the list and adapter are created here instead.
                                            if(arrlst_cv_policytype==null){
                                                arrlst_cv_policytype=new ArrayList<>();
                                            }
                                            arrlst_cv_policytype.add(0,_cv);
                                            // The dialog is dismissed only on success; on failure
                                            // it stays open with the typed name so the user can
                                            // retry.
                                            alert.dismiss();
                                            if(adap==null){
                                                adap=new PolicyTypeAdapter(_context, arrlst_cv_policytype);
                                                rclrvw_policytype.setAdapter(adap);
                                                rclrvw_policytype.setVisibility(View.VISIBLE);
                                                txtvw_error.setVisibility(View.GONE);
                                            }
                                            // The whole data set is refreshed, then the list
                                            // scrolls to position 0, where the new row was
                                            // inserted.
                                            adap.notifyDataSetChanged();
                                            rclrvw_policytype.smoothScrollToPosition(0);
                                        }else{
                                            // The failure notice attaches to the activity's root
                                            // view and leaves the dialog as it is.
                                            Snackbar.make(getWindow().getDecorView().getRootView(),"something's wrong!!",Snackbar.LENGTH_SHORT).show();
                                        }
                                    }
                                }.execute();
                            }
                        }
                        else
                        {
                            Toast.makeText(_context, getResources().getString(R.string.err_internet), Toast.LENGTH_SHORT).show();
                        }

                    }
                });


                // Closing sends no request and discards the typed input.
                btn_close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alert.dismiss();
                    }
                });
            }
        });

        // The initial fetch starts after the button listener is set, once per onCreate.
        new getPolicyTypes().execute();
    }

    /**
     * Loads every policy type for _schoolid. bool_policytype becomes true only after the whole
     * array is parsed, and onPostExecute uses it to choose between the list and the error text.
     */
    public class getPolicyTypes extends AsyncTask<String, String, String> {

        Boolean bool_policytype=false;

        @Override
        protected void onPreExecute() {
            imgvw_loader.startAnimation(AnimationUtils.loadAnimation(_context,R.anim.rotate));
            imgvw_loader.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... strings) {

            // Connectivity is checked on the background thread; when offline, the list is not
            // replaced and the error text is shown.
            boolean isConnected=new ConnectivityCheck(_context).isConnected();
            if(isConnected) {
                // The list is replaced before the request. If parsing fails partway, the rows read
                // so far stay in it; no adapter is set, but a later successful add builds its
                // adapter over this list.
                arrlst_cv_policytype = new ArrayList<>();
                List<NameValuePair> pairs = new ArrayList<>();
                pairs.add(new BasicNameValuePair(getResources().getString(R.string.TAG_DBNAME), _dbname));
                pairs.add(new BasicNameValuePair(getResources().getString(R.string.TAG_SI_POLICY_TYPES_SCHLID), _schoolid));
                try {
                    Log.e(TAG, "doInBackground: policy type posting list::" + pairs.toString());
                    JsonHandler jsonHandler = new JsonHandler();
                    JSONObject jsonObject = jsonHandler
                            .makeHttpRequest(getResources().getString(R.string.url_slct_policytypes_foradmin), "GET", pairs);
                    Log.e(TAG, "doInBackground: policy type json response::" + jsonObject.toString());
                    int success = jsonObject.getInt(getResources().getString(R.string.TAG_SUCCESS));
                    if(success==1){
                        // Each element must carry id, type, school id and active keys; a missing
                        // key throws a JSONException, caught below, and the flag stays false.
                        JSONArray jsonArray = jsonObject.getJSONArray(getResources().getString(R.string.TAG_SI_POLICY_TYPES));
                        for (int index = 0; index <jsonArray.length(); index++) {
                            JSONObject jsonObject1=jsonArray.getJSONObject(index);
                            ContentValues cv = new ContentValues();
                            cv.put(getResources().getString(R.string.TAG_SI_POLICY_TYPES_ID),jsonObject1.getString(getResources().getString(R.string.TAG_SI_POLICY_TYPES_ID)));
                            cv.put(getResources().getString(R.string.TAG_SI_POLICY_TYPES_TYPE),jsonObject1.getString(getResources().getString(R.string.TAG_SI_POLICY_TYPES_TYPE)));
                            cv.put(getResources().getString(R.string.TAG_SI_POLICY_TYPES_SCHLID),jsonObject1.getString(getResources().getString(R.string.TAG_SI_POLICY_TYPES_SCHLID)));
                            cv.put(getResources().getString(R.string.TAG_SI_POLICY_TYPES_ACTIVE),jsonObject1.getString(getResources().getString(R.string.TAG_SI_POLICY_TYPES_ACTIVE)));
                            arrlst_cv_policytype.add(cv);
                        }

                        // Reached only after every element is parsed, so an empty array still
                        // counts as success and shows an empty list.
                        bool_policytype=true;
                    }

                } catch (Exception e) {
                    Log.e(TAG, "doInBackground: policy type fetch error::" + e.toString());
                }
            }

            return null;
        }


        @Override
        protected void onPostExecute(String s) {
            imgvw_loader.clearAnimation();
            imgvw_loader.setVisibility(View.INVISIBLE);
            if(bool_policytype){
                adap=new PolicyTypeAdapter(_context, arrlst_cv_policytype);
                rclrvw_policytype.setAdapter(adap);
                rclrvw_policytype.setVisibility(View.VISIBLE);
                txtvw_error.setVisibility(View.GONE);
            }else{
                rclrvw_policytype.setVisibility(View.GONE);
                txtvw_error.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Converts dp to pixels using the display density and rounds. For example, 10dp at density 2.0
     * gives 20px, and 0dp gives 0.
     */
    private int dpToPx(int dp) {
        Resources r = getResources();
        int px = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics()));
        return px;
    }
    /**
     * Spreads spacing pixels between grid columns so every gap between neighbouring items is the
     * same width. The left and right offsets use integer division of column*spacing by spanCount,
     * so they round down.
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

            // With edges, for spanCount 3 and spacing 30: column 0 gets left 30 and right 10,
            // column 1 gets 20/20, column 2 gets 10/30. Each inner gap is 10+20 = 30, and the
            // outer edges are 30.
            if (includeEdge) {
                outRect.left = spacing - column * spacing / spanCount; // spacing - column * ((1f / spanCount) * spacing)
                outRect.right = (column + 1) * spacing / spanCount; // (column + 1) * ((1f / spanCount) * spacing)

                // Only the first row gets a top offset, but every item gets a bottom one, so rows
                // are separated by exactly spacing.
                if (position < spanCount) { // top edge
                    outRect.top = spacing;
                }
                outRect.bottom = spacing; // item bottom
            } else {
                // Without edges, for spanCount 3 and spacing 30: columns get 0/20, 10/10 and 20/0.
                // Inner gaps are still 30, with nothing at the outer edges.
                outRect.left = column * spacing / spanCount; // column * ((1f / spanCount) * spacing)
                outRect.right = spacing - (column + 1) * spacing / spanCount; // spacing - (column + 1) * ((1f /    spanCount) * spacing)
                // Every row except the first gets a top offset and no item gets a bottom one, so
                // spacing appears only between rows.
                if (position >= spanCount) {
                    outRect.top = spacing; // item top
                }
            }
        }
    }
}
