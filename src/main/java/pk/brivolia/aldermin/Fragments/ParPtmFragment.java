/*
 * Shows the user's PTM requests fetched from a server and lets them post a new one through a
 * dialog. onCreateView reads the database name and user id from session preferences and the school
 * id from the host activity, sets up a one-column RecyclerView, wires the new-request button and
 * starts getrequest. getrequest posts the database name and user id, turns each returned JSON
 * object into a ContentValues row, then shows the rows through ParPTMAdapter or shows the error
 * text. The submit handler builds the shared lst_final field, and submitrqst posts it; on success
 * it closes the dialog and runs getrequest again, so the list refreshes.
 */
package pk.brivolia.aldermin.Fragments;

import android.app.Activity;
import android.content.ContentValues;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

import pk.brivolia.aldermin.Activities.ParCollabTabActivity;
import pk.brivolia.aldermin.Adapters.ParPTMAdapter;
import pk.brivolia.aldermin.R;
import pk.brivolia.aldermin.Utilities.ConnectivityCheck;
import pk.brivolia.aldermin.Utilities.JsonHandler;

public class ParPtmFragment extends Fragment {
    /*VARIABLES*/
    View vw;
    /**
     * Kept so the background tasks and dialog code can reach resources and the layout inflater
     * after onCreateView returns.
     */
    Activity act;
    RecyclerView rclrvw_ptm;
    /**
     * Replaced on every fetch in getrequest.doInBackground and read in its onPostExecute, so the
     * adapter always gets the latest result.
     */
    ArrayList<ContentValues> arrlst_cv_ptms;
    ParPTMAdapter adap;
    JsonHandler jhndlr = new JsonHandler();
    /**
     * The "404" defaults stay in place when the preference key or host value is absent, and are
     * then posted to the server as they are.
     */
    String _schoolid = "404";
    Animation anim_rotate;
    SharedPreferences spref_sess;
    SharedPreferences.Editor edtr_sess;
    String _dbname = "404";
    TextView txtvw_error;
    ImageView imgvw_loader,imgvw_loader_dial;
    String TAG = "EmpEventFrag",_userid="";
    /**
     * Filled by the submit click handler and read by submitrqst.doInBackground; a second submit
     * before the first finishes replaces the list the task reads.
     */
    List<NameValuePair> lst_final;
    Button btn_newreq;
    ConnectivityCheck connchk ;
    /**
     * Held as a field so both the cancel button and a successful submitrqst can dismiss the same
     * dialog.
     */
    AlertDialog dialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    /*ON CREATE*/
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        act = getActivity();
        // The cast throws ClassCastException if this fragment is attached to any other activity
        // type.
        _schoolid =((ParCollabTabActivity)act)._schoolid;

        /*calling shared preferences*/
        spref_sess = act.getApplicationContext()
                .getSharedPreferences(getResources().getString(R.string.spref_sess), act.MODE_PRIVATE);
        edtr_sess = spref_sess.edit();
        try {
            // Key names come from string resources, so they must match the names the login code
            // used when it wrote the session.
            _dbname = spref_sess.getString(getResources().getString(R.string.TAG_DBNAME), "404");
            _userid = spref_sess.getString(getResources().getString(R.string.TAG_SI_EMPS_USERID), "404");
        } catch (Exception e) {
            Log.e("SubjFrag", "onCreate: spref error::" + e.toString());
        }

        /*animations*/
        anim_rotate = AnimationUtils.loadAnimation(act, R.anim.rotate);

        vw = inflater.inflate(R.layout.fragment_par_ptm, container, false);

        imgvw_loader = (ImageView) vw.findViewById(R.id.imgvw_loader);
        txtvw_error = (TextView) vw.findViewById(R.id.txtvw_error);
        btn_newreq = (Button) vw.findViewById(R.id.btn_newreq);

        rclrvw_ptm = (RecyclerView) vw.findViewById(R.id.rclrvw_ptm);

        /*get current date*/
        Calendar c = Calendar.getInstance();
        int day = c.get(Calendar.DAY_OF_MONTH);
        int month = c.get(Calendar.MONTH);
        int year = c.get(Calendar.YEAR);
        int hour = c.get(Calendar.HOUR);
        int min = c.get(Calendar.MINUTE);

        //for recycler view
        GridLayoutManager gmrgr = new GridLayoutManager(act, 1);
        rclrvw_ptm.setLayoutManager(gmrgr);
        // Span count 1 with includeEdge true gives each row 10dp on both sides and at the bottom,
        // and gives the first row 10dp on top.
        rclrvw_ptm.addItemDecoration(new GridSpacingItemDecoration(1, dpToPx(10), true));
        rclrvw_ptm.setItemAnimator(new DefaultItemAnimator());

        btn_newreq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Connectivity is checked before opening the dialog, and again on submit because
                // the network can drop while the dialog is open.
                connchk = new ConnectivityCheck(getContext());
                if(connchk.isConnected()){

                    AlertDialog.Builder adb = new AlertDialog.Builder(act);
                    LayoutInflater inflater = act.getLayoutInflater();
                    final View dialog_layout = inflater.inflate(R.layout.dial_ptm, null);
                    adb.setView(dialog_layout);
                    adb.setTitle("New PTM Request");

                    final EditText edtxt_title = (EditText)dialog_layout.findViewById(R.id.edtxt_title);
                    final EditText edtxt_desc = (EditText)dialog_layout.findViewById(R.id.edtxt_desc);

                    Button btn_cncl = (Button)dialog_layout.findViewById(R.id.btn_cncl);
                    Button btn_submit = (Button)dialog_layout.findViewById(R.id.btn_submit);
                    // The dialog's own loader is stored in a field so submitrqst can spin and hide
                    // it.
                    imgvw_loader_dial = (ImageView)dialog_layout.findViewById(R.id.imgvw_loader);
                    btn_submit.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            if(connchk.isConnected()){
                                String rep_title = edtxt_title.getText().toString();
                                String rep_desc = edtxt_desc.getText().toString();

                                // Only the title is validated: an empty title or one under five
                                // characters, such as "Meet" (4), shows a field error and sends
                                // nothing; the description may be empty.
                                if (rep_title.equals("")) {
                                    edtxt_title.setError("*value cannot be null");
                                } else if (rep_title.length() < 5) {
                                    edtxt_title.setError("*value too short");
                                }
                                else {
                                    /*SUBMITTING REQUEST*/
                                    lst_final = new ArrayList<NameValuePair>();
                                    // Field names come from string resources and must match what
                                    // the insert endpoint expects.
                                    lst_final.add(new BasicNameValuePair(getResources().getString(R.string.TAG_DBNAME), _dbname));
                                    lst_final.add(new BasicNameValuePair(getResources().getString(R.string.TAG_SI_PTM_REQUESTS_TITLE), rep_title));
                                    lst_final.add(new BasicNameValuePair(getResources().getString(R.string.TAG_SI_PTM_REQUESTS_DESC), rep_desc));
                                    lst_final.add(new BasicNameValuePair(getResources().getString(R.string.TAG_SI_PTM_REQUESTS_USERID), _userid));
                                    lst_final.add(new BasicNameValuePair(getResources().getString(R.string.TAG_SI_PTM_REQUESTS_SCHLID), _schoolid));


                                    // Runs only after validation passes; the dialog stays open
                                    // until submitrqst reports success.
                                    new submitrqst().execute();
                                }
                            }else {
                                Toast.makeText(getContext(), getContext().getResources().getString(R.string.err_internet), Toast.LENGTH_LONG).show();
                            }
                        }
                    });
                    btn_cncl.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });

                    dialog = adb.create();
                    dialog.show();
                } else {
                    Toast.makeText(getContext(), getContext().getResources().getString(R.string.err_internet), Toast.LENGTH_LONG).show();
                }
            }
        });

        // Initial load on every view creation, for example after returning to this tab.
        new getrequest().execute();

        return vw;
    }


    /**
     * Converts density-independent pixels to whole pixels with rounding; at density 2.0, 10dp
     * becomes 20px, and at 1.5 it becomes 15px.
     */
    private int dpToPx(int dp) {
        Resources r = getResources();
        int px = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics()));
        return px;
    }

    /**
     * Splits the spacing between neighbouring columns so that every column ends up the same width
     * and every gap is the same size.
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

            if (includeEdge) {
                // Edge case with spanCount 3 and spacing 30: column 0 gets left 30 and right 10,
                // column 1 gets 20 and 20, and column 2 gets 10 and 30, so every gap, outer edges
                // included, totals 30.
                outRect.left = spacing - column * spacing / spanCount; // spacing - column * ((1f / spanCount) * spacing)
                outRect.right = (column + 1) * spacing / spanCount; // (column + 1) * ((1f / spanCount) * spacing)

                // Only the first row gets a top offset; every item gets a bottom offset, so there
                // is exactly one spacing between rows.
                if (position < spanCount) { // top edge
                    outRect.top = spacing;
                }
                outRect.bottom = spacing; // item bottom
            } else {
                // No-edge case with spanCount 3 and spacing 30: the columns get left/right of
                // 0/20, 10/10 and 20/0, so inner gaps total 30 and the outer edges get none.
                outRect.left = column * spacing / spanCount; // column * ((1f / spanCount) * spacing)
                outRect.right = spacing - (column + 1) * spacing / spanCount; // spacing - (column + 1) * ((1f /    spanCount) * spacing)
                // Rows after the first get a top offset, which gives the space between rows
                // without any space above the first row or below the last.
                if (position >= spanCount) {
                    outRect.top = spacing; // item top
                }
            }
        }
    }

    /* SUBMIT REQUEST IN BACKGROUND*/
    public class submitrqst extends AsyncTask<String, String, String> {
        /**
         * Set on the background thread and read in onPostExecute, which runs after doInBackground
         * returns.
         */
        Boolean bool_reqdone = false;

        @Override
        protected void onPreExecute() {
            try{
                imgvw_loader_dial.startAnimation(anim_rotate);
                imgvw_loader_dial.setVisibility(View.VISIBLE);
            }catch (Exception e){}
        }


        @Override
        protected String doInBackground(String... params) {
            Log.e(TAG, "doInBackground: final posting list::" + lst_final.toString());
            try {
                // Any success value other than 1, a null response or a missing key leads to the
                // catch or else branch, so the request counts as failed.
                JSONObject json = jhndlr.makeHttpRequest(getResources().getString(R.string.url_ins_ptmreq), "POST", lst_final);
                int success = json.getInt(getResources().getString(R.string.TAG_SUCCESS));

                if (success == 1) {
                    bool_reqdone = true;
                } else {
                    bool_reqdone = false;
                }

            } catch (Exception e) {
                bool_reqdone = false;
                Log.e(TAG, "doInBackground: ptm req error::" + e.toString());
            }
            return null;
        }


        @Override
        protected void onPostExecute(String aVoid) {

            try{
                imgvw_loader_dial.setVisibility(View.GONE);
                imgvw_loader_dial.clearAnimation();
            }catch (Exception e){}

            // On success the dialog closes and the list is fetched again so the new request
            // appears; on failure the dialog stays open with its text so the user can retry.
            if (bool_reqdone) {
                Snackbar.make(vw, "Request Submitted", Snackbar.LENGTH_LONG).show();
                dialog.dismiss();
                new getrequest().execute();
            } else {
                Snackbar.make(vw, "Error in submitting request", Snackbar.LENGTH_LONG).show();
            }
        }
    }

    public class getrequest extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            imgvw_loader.startAnimation(anim_rotate);
            imgvw_loader.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... params) {
            // A fresh list per fetch means rows from an earlier fetch are never duplicated when
            // the list is refreshed after a submit.
            jhndlr = new JsonHandler();
            arrlst_cv_ptms = new ArrayList<ContentValues>();

            /*FILLING GET LIST*/
            List<NameValuePair> lst = new ArrayList<NameValuePair>();
            lst.add(new BasicNameValuePair(act.getResources().getString(R.string.TAG_DBNAME), _dbname));
            lst.add(new BasicNameValuePair(act.getResources().getString(R.string.TAG_SI_PTM_REQUESTS_USERID), _userid));

            try {
                Log.e(TAG, "doInBackground: ptm fetch posting list::" + lst.toString());
                JSONObject json = jhndlr.makeHttpRequest(getResources().getString(R.string.url_slct_ptmreq_byuserid), "POST", lst);
                Log.e(TAG, "doInBackground: ptm fetch json response::" + json.toString());
                int success = json.getInt(getResources().getString(R.string.TAG_SUCCESS));

                // When success is not 1 the list stays empty, and onPostExecute then shows the
                // error text instead of the list.
                if (success == 1) {
                    JSONArray json_arr = json.getJSONArray(getResources().getString(R.string.TAG_SI_PTM_REQUESTS));

                    for (int i = 0; i < json_arr.length(); i++) {
                        JSONObject json_obj = json_arr.getJSONObject(i);
                        ContentValues cv_tmp = new ContentValues();

                        // Each row is stored under the same key names the JSON uses; if any of the
                        // nine fields is missing, a JSONException ends the loop, but the rows
                        // already added stay in the list.
                        cv_tmp.put(getResources().getString(R.string.TAG_SI_PTM_REQUESTS_ID), json_obj.getString(getResources().getString(R.string.TAG_SI_PTM_REQUESTS_ID)));
                        cv_tmp.put(getResources().getString(R.string.TAG_SI_PTM_REQUESTS_TITLE), json_obj.getString(getResources().getString(R.string.TAG_SI_PTM_REQUESTS_TITLE)));
                        cv_tmp.put(getResources().getString(R.string.TAG_SI_PTM_REQUESTS_DESC), json_obj.getString(getResources().getString(R.string.TAG_SI_PTM_REQUESTS_DESC)));
                        cv_tmp.put(getResources().getString(R.string.TAG_SI_PTM_REQUESTS_USERID), json_obj.getString(getResources().getString(R.string.TAG_SI_PTM_REQUESTS_USERID)));
                        cv_tmp.put(getResources().getString(R.string.TAG_SI_PTM_REQUESTS_SCHLID), json_obj.getString(getResources().getString(R.string.TAG_SI_PTM_REQUESTS_SCHLID)));
                        cv_tmp.put(getResources().getString(R.string.TAG_SI_PTM_REQUESTS_STAT), json_obj.getString(getResources().getString(R.string.TAG_SI_PTM_REQUESTS_STAT)));
                        cv_tmp.put(getResources().getString(R.string.TAG_SI_PTM_REQUESTS_ISREAD), json_obj.getString(getResources().getString(R.string.TAG_SI_PTM_REQUESTS_ISREAD)));
                        cv_tmp.put(getResources().getString(R.string.TAG_SI_PTM_REQUESTS_REQDATE), json_obj.getString(getResources().getString(R.string.TAG_SI_PTM_REQUESTS_REQDATE)));
                        cv_tmp.put(getResources().getString(R.string.TAG_SI_SCHOOLS_NAME),json_obj.getString(getResources().getString(R.string.TAG_SI_SCHOOLS_NAME)));

                        arrlst_cv_ptms.add(cv_tmp);
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "doInBackground: ptm fetch error::" + e.toString());
            }


            return null;
        }

        @Override
        protected void onPostExecute(String aVoid) {
            imgvw_loader.setVisibility(View.GONE);
            imgvw_loader.clearAnimation();
            // A new adapter is built on every fetch rather than updating the old one, so the
            // RecyclerView is re-bound to the latest list.
            if (arrlst_cv_ptms.size()>0){
                adap = new ParPTMAdapter(act, arrlst_cv_ptms);
                rclrvw_ptm.setAdapter(adap);
                rclrvw_ptm.setVisibility(View.VISIBLE);
                txtvw_error.setVisibility(View.GONE);
            }else{
                rclrvw_ptm.setVisibility(View.GONE);
                txtvw_error.setVisibility(View.VISIBLE);
            }
        }
    }
}
