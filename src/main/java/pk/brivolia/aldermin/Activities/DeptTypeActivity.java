/*
 * Lists a school's department types in a single-column RecyclerView and lets the user add new ones
 * through a dialog. onCreate takes the school id from the launching intent and the database name
 * from session preferences, sets up the toolbar, list and add button, then starts getDeptTypes.
 * That task posts the school id and database name to the list endpoint, parses each returned row
 * into a ContentValues inside arrlst_cv_depttypes, and then either attaches a DeptTypeAdapter or
 * shows the error text. A successful add inserts a row with the same four keys at the front of
 * that shared list and creates the adapter if the first load left none.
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
import android.view.animation.Animation;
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

import pk.brivolia.aldermin.Adapters.DeptTypeAdapter;
import pk.brivolia.aldermin.R;
import pk.brivolia.aldermin.Utilities.ConnectivityCheck;
import pk.brivolia.aldermin.Utilities.JsonHandler;

public class DeptTypeActivity extends AppCompatActivity{

    /**
     * The activity itself, used as the Context for dialogs, animations, connectivity checks and
     * the adapter, including from inside the anonymous listeners and tasks.
     */
    Context _context = this;
    String TAG = getClass().getSimpleName();

    public RecyclerView rclrvw_depttypes;
    public ArrayList<ContentValues> arrlst_cv_depttypes;
    DeptTypeAdapter adap;

    /**
     * The "0" defaults stay only if reading the intent or preferences throws; the two preference
     * values instead fall back to "404" when their keys are absent.
     */
    String _schoolid = "0",_dbname = "0", _id = "0";
    Button btn_newtype;
    ImageView imgvw_loader1;
    TextView txtvw_err_1;

    SharedPreferences spref_sess;
    SharedPreferences.Editor edtr_sess;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dept_type);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Navigation icon toolbar
        toolbar.setNavigationIcon(R.drawable.ic_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Mode 0 is MODE_PRIVATE; this is the same session file that EmailDetActivity reads the
        // database name from.
        spref_sess =  getApplicationContext().getSharedPreferences(getResources().getString(R.string.spref_sess),
                0);
        edtr_sess = spref_sess.edit();

        try{
            _schoolid = getIntent().getStringExtra(getResources().getString(R.string.TAG_SI_SCHOOLS_ID));
            Log.e("PoliciesAct", "onCreate: schoolid::"+_schoolid);

            _dbname = spref_sess.getString(getResources().getString(R.string.TAG_DBNAME), "404");
            _id = spref_sess.getString(getResources().getString(R.string.TAG_SI_APPUSERS_SYSID), "404");
        }catch (Exception e){
            Log.e(TAG, "onCreate: intentfetch error::"+e.toString() );
        }


        // Initialize Views
        btn_newtype = (Button) findViewById(R.id.btn_newtype);
        imgvw_loader1 = (ImageView) findViewById(R.id.imgvw_loader);
        txtvw_err_1 = (TextView) findViewById(R.id.txtvw_error);

        rclrvw_depttypes = (RecyclerView) findViewById(R.id.rclrvw_depttypes);

        // Checking internet connectivity
        ConnectivityCheck cc = new ConnectivityCheck(_context);
        // Connectivity here only produces a notice; the initial load at the end of onCreate runs
        // whatever the result.
        cc.isConnected_snackbar(getWindow().getDecorView().getRootView());

        // Recycler view
        GridLayoutManager grdmngr = new GridLayoutManager(_context, 1);
        rclrvw_depttypes.setLayoutManager(grdmngr);
        rclrvw_depttypes.addItemDecoration(new GridSpacingItemDecoration(1, dpToPx(10), true));
        rclrvw_depttypes.setItemAnimator(new DefaultItemAnimator());

        btn_newtype.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // building dialog
                AlertDialog.Builder al_dial = new AlertDialog.Builder(_context);
                al_dial.setTitle("Add New Department Type");
                View vw = View.inflate(_context, R.layout.dial_new_depttype, null);
                final EditText edtxt_depttype = (EditText) vw.findViewById(R.id.edtxt_depttype);
                final CheckBox chkbx_active = (CheckBox) vw.findViewById(R.id.chkbx_active);
                final ImageView imgvw_loader = (ImageView) vw.findViewById(R.id.imgvw_loader2);
                Button btn_close = (Button) vw.findViewById(R.id.btn_close);
                Button btn_create = (Button) vw.findViewById(R.id.btn_create);

                al_dial.setView(vw);

                final AlertDialog dial = al_dial.create();
                dial.show();

                btn_create.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Connectivity is checked again on each tap; when offline only a toast
                        // appears and the dialog stays open.
                        if(new ConnectivityCheck(_context).isConnected()){
                            // Checking if active checkbox is selected
                            final Boolean bool = chkbx_active.isChecked();
                            final String active;
                            if (bool){
                                active = "1";
                            }else {
                                active = "0";
                            }
                            final String depttype = edtxt_depttype.getText().toString();
                            // Empty text shows err_empty, and 1 to 3 characters show err_minval4,
                            // so at least 4 characters are needed. Nothing is trimmed: "Art" is
                            // rejected, but "Art " with a trailing space passes.
                            if(!depttype.equalsIgnoreCase("")&&!depttype.equalsIgnoreCase(null)&&
                                    !depttype.isEmpty()){
                                if(depttype.length()<4){
                                    edtxt_depttype.setError(getResources().getString(R.string.err_minval4));
                                }else{
                                    // A new task is created on each valid tap; newid and
                                    // bool_newdepttype carry the outcome from doInBackground to
                                    // onPostExecute.
                                    new AsyncTask<String,String,String>(){

                                        String newid = "0";
                                        Boolean bool_newdepttype = false;

                                        @Override
                                        protected void onPreExecute() {
                                            // Show loader/animation
                                            imgvw_loader.setVisibility(View.VISIBLE);
                                            Animation anim_loader = AnimationUtils.loadAnimation(_context,R.anim.rotate);
                                            imgvw_loader.startAnimation(anim_loader);
                                        }

                                        @Override
                                        protected String doInBackground(String... strings) {
                                            // The insert request carries the database name, the
                                            // typed text, the school id and the active flag as
                                            // form pairs.
                                            List<NameValuePair> nvprs = new ArrayList<>();
                                            nvprs.add(new BasicNameValuePair(getResources().getString(R.string.TAG_DBNAME),_dbname));
                                            nvprs.add(new BasicNameValuePair(getResources().getString(R.string.TAG_SI_DEPTTYPE_TYPE),depttype));
                                            nvprs.add(new BasicNameValuePair(getResources().getString(R.string.TAG_SI_DEPTTYPE_SCHLID),_schoolid));
                                            if(bool){
                                                nvprs.add(new BasicNameValuePair(getResources().getString(R.string.TAG_SI_DEPTTYPE_ACTIVE),"1"));
                                            }else{
                                                nvprs.add(new BasicNameValuePair(getResources().getString(R.string.TAG_SI_DEPTTYPE_ACTIVE),"0"));
                                            }

                                            try{
                                                Log.e(TAG, "doInBackground: new depttype posting list::"+nvprs.toString() );
                                                JsonHandler handler = new JsonHandler();
                                                // Any exception here (network failure, a null or
                                                // unparsable response, a missing "newid" key) is
                                                // caught below and treated the same as a non-1
                                                // success code.
                                                JSONObject jobj = handler.makeHttpRequest(getResources().getString(R.string.url_ins_depttype),
                                                        "POST",nvprs);
                                                Log.e(TAG, "doInBackground: posting list :: "+jobj.toString() );

                                                int succ = jobj.getInt(getResources().getString(R.string.TAG_SUCCESS));
                                                if (succ == 1){
                                                    newid = jobj.getString("newid");
                                                    bool_newdepttype = true;
                                                }else{
                                                    newid = "0";
                                                    bool_newdepttype = false;
                                                }
                                            }catch (Exception e){
                                                Log.e(TAG, "doInBackground: new dept error::"+e.toString() );
                                                newid = "0";
                                                bool_newdepttype = false;
                                            }
                                            // The return value is unused; the results travel back
                                            // in the task's fields.
                                            return null;
                                        }

                                        @Override
                                        protected void onPostExecute(String s) {
                                            // Hiding loader
                                            imgvw_loader.clearAnimation();
                                            imgvw_loader.setVisibility(View.INVISIBLE);

                                            // Only the success path changes the list and closes
                                            // the dialog; on failure the dialog stays open with
                                            // its input, so the user can retry.
                                            if(bool_newdepttype){
                                                // Creating department type node in local arraylist
                                                ContentValues cv_depttype = new ContentValues();
                                                cv_depttype.put(getResources().getString(R.string.TAG_SI_DEPTTYPE_ID),newid);
                                                cv_depttype.put(getResources().getString(R.string.TAG_SI_DEPTTYPE_TYPE),depttype);
                                                cv_depttype.put(getResources().getString(R.string.TAG_SI_DEPTTYPE_SCHLID),_schoolid);
                                                cv_depttype.put(getResources().getString(R.string.TAG_SI_DEPTTYPE_ACTIVE),active);
                                                // Inserted at index 0 so the newest type is first,
                                                // which is why the list is then scrolled to position
                                                // 0.
                                                arrlst_cv_depttypes.add(0,cv_depttype);

                                                // Dismissing dialog & appending on recyclerview at top
                                                dial.dismiss();

                                                // Adapter is missing when the list was empty before
                                                if(adap == null){
                                                    adap = new DeptTypeAdapter(_context,arrlst_cv_depttypes);
                                                    rclrvw_depttypes.setAdapter(adap);
                                                    rclrvw_depttypes.setVisibility(View.VISIBLE);
                                                    txtvw_err_1.setVisibility(View.GONE);
                                                }

                                                // Refreshing recyclerview
                                                adap.notifyDataSetChanged();

                                                // Scrolling recyclerview to top if recently added
                                                rclrvw_depttypes.smoothScrollToPosition(0);
                                            }else{
                                                // Server-side rejections and exceptions both end
                                                // here with one generic message.
                                                Snackbar sb = Snackbar.make(getWindow().getDecorView().getRootView(),
                                                        "something's wrong!!",Snackbar.LENGTH_SHORT);
                                                sb.show();
                                            }

                                        }
                                    }.execute();
                                }
                            }else{
                                edtxt_depttype.setError(getResources().getString(R.string.err_empty));
                            }
                        }else{
                            Toast.makeText(_context, getResources().getString(R.string.err_internet),
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                });

                btn_close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dial.dismiss();
                    }
                });
            }
        });

        // Entry point
        getDeptTypes dept = new getDeptTypes();
        // The initial load of the list; the add dialog relies on it having created
        // arrlst_cv_depttypes.
        dept.execute();
    }

    /**
     * Converting dp to pixel.
     */
    private int dpToPx(int dp) {
        // applyDimension multiplies dp by the display density and Math.round rounds to the nearest
        // pixel: 10 dp at density 1.5 gives 15 px, and at 2.625 gives 26.25, rounded to 26 px.
        Resources r = getResources();
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                r.getDisplayMetrics()));
    }

    /**
     * RecyclerView item decoration - give equal margin around grid item
     */
    public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

        /**
         * Number of columns the offsets are divided across, the gap in pixels, and whether the
         * outer edges also get the gap.
         */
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
            // Spacing is split by integer division so each column gets an equal total width. With
            // spanCount 3 and spacing 30 and edges included, columns 0, 1 and 2 get left/right of
            // 30/10, 20/20 and 10/30. Without edges they get 0/20, 10/10 and 20/0.
            int position = parent.getChildAdapterPosition(view); // item position
            int column = position % spanCount; // item column

            if (includeEdge) {
                outRect.left = spacing - column * spacing / spanCount; // spacing - column * ((1f / spanCount) * spacing)
                outRect.right = (column + 1) * spacing / spanCount; // (column + 1) * ((1f / spanCount) * spacing)

                // With edges included, only the first row gets a top gap and every item gets a
                // bottom gap, so rows are separated by exactly one spacing.
                if (position < spanCount) { // top edge
                    outRect.top = spacing;
                }
                outRect.bottom = spacing; // item bottom
            } else {
                outRect.left = column * spacing / spanCount; // column * ((1f / spanCount) * spacing)
                outRect.right = spacing - (column + 1) * spacing / spanCount; // spacing - (column + 1) * ((1f /    spanCount) * spacing)
                // Without edges, every row except the first gets a top gap and no item gets a
                // bottom gap, so there is no gap above the first row or below the last.
                if (position >= spanCount) {
                    outRect.top = spacing; // item top
                }
            }
        }
    }

    // Department types async
    public class getDeptTypes extends AsyncTask<String,String,String>{

        /**
         * Set in doInBackground and read in onPostExecute; it stays true when the server reports
         * success with an empty array.
         */
        Boolean bool_depttype = false;

        @Override
        protected void onPreExecute() {
            Animation anim_loader = AnimationUtils.loadAnimation(_context,R.anim.rotate);
            imgvw_loader1.startAnimation(anim_loader);
            imgvw_loader1.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... strings) {

            // A fresh list is built on each run, filled in server order. The add path later
            // inserts into this same object.
            arrlst_cv_depttypes = new ArrayList<>();
            List<NameValuePair> nvp = new ArrayList<>();
            nvp.add(new BasicNameValuePair(getResources().getString(R.string.TAG_SI_DEPTTYPE_SCHLID),_schoolid));
            nvp.add(new BasicNameValuePair(getResources().getString(R.string.TAG_DBNAME),_dbname));

            try{
                JsonHandler hndlr = new JsonHandler();
                JSONObject jobj = hndlr.makeHttpRequest(getResources().getString(R.string.url_slct_depttype_foradmin),
                        "POST",nvp);

                // Only a success code of 1 is accepted. A missing key in any row throws, and the
                // whole load is reported as failed, though rows parsed before that stay in the
                // list.
                int succ = jobj.getInt(getResources().getString(R.string.TAG_SUCCESS));
                if(succ == 1){
                    JSONArray jarr = jobj.getJSONArray(getResources().getString(R.string.TAG_SI_DEPTTYPE));
                    for(int i = 0;i<jarr.length();i++){
                        JSONObject jobjj = jarr.getJSONObject(i);
                        ContentValues cv = new ContentValues();
                        cv.put(getResources().getString(R.string.TAG_SI_DEPTTYPE_ID),
                                jobjj.getString(getResources().getString(R.string.TAG_SI_DEPTTYPE_ID)));
                        cv.put(getResources().getString(R.string.TAG_SI_DEPTTYPE_TYPE),
                                jobjj.getString(getResources().getString(R.string.TAG_SI_DEPTTYPE_TYPE)));
                        cv.put(getResources().getString(R.string.TAG_SI_DEPTTYPE_SCHLID),
                                jobjj.getString(getResources().getString(R.string.TAG_SI_DEPTTYPE_SCHLID)));
                        cv.put(getResources().getString(R.string.TAG_SI_DEPTTYPE_ACTIVE),
                                jobjj.getString(getResources().getString(R.string.TAG_SI_DEPTTYPE_ACTIVE)));

                        arrlst_cv_depttypes.add(cv);
                    }
                    bool_depttype = true;
                }else{
                    bool_depttype = false;
                }
            }catch (Exception e){
                Log.e(TAG, "doInBackground: depttype fetch error::"+e.toString() );
                bool_depttype = false;
            }

            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            // Hiding loader
            imgvw_loader1.clearAnimation();
            imgvw_loader1.setVisibility(View.INVISIBLE);

            if(bool_depttype){
                // An empty but successful result is shown the same way as a failure, and adap
                // stays null until the first add.
                if(arrlst_cv_depttypes.size()>0){
                    // Dept types found
                    adap = new DeptTypeAdapter(_context,arrlst_cv_depttypes);
                    rclrvw_depttypes.setAdapter(adap);
                    rclrvw_depttypes.setVisibility(View.VISIBLE);
                    txtvw_err_1.setVisibility(View.GONE);
                }else{
                    // Dept types not found
                    rclrvw_depttypes.setVisibility(View.GONE);
                    txtvw_err_1.setVisibility(View.VISIBLE);
                }
            }else{
                // Dept types not found
                rclrvw_depttypes.setVisibility(View.GONE);
                txtvw_err_1.setVisibility(View.VISIBLE);
            }

        }
    }

}
