/*
 * Shows a school's policies grouped by type. When the view is created, it posts the school id and
 * a database name from session preferences to fetch policy types, then fills a spinner with their
 * names. Each spinner selection posts that type's id and loads the matching policies into a
 * single-column RecyclerView. Two AsyncTask subclasses do the network work off the UI thread and
 * pass results back through shared fields: the type list, the selected id and name, and the policy
 * list. The type fetch must finish before any selection can read the type list. A rotating loader
 * image shows while either task runs, and an error text replaces the list when no policies come
 * back.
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
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

import pk.brivolia.aldermin.Activities.StdAcademicsTabActivity;
import pk.brivolia.aldermin.Adapters.PoliciesAdapter;
import pk.brivolia.aldermin.R;
import pk.brivolia.aldermin.Utilities.ConnectivityCheck;
import pk.brivolia.aldermin.Utilities.JsonHandler;

public class StdPoliciesFragment extends Fragment {

    Activity act;
    RecyclerView rclrvw_1;
    ImageView imgvw_loader;
    TextView txtvw_error;
    Animation anim_rotate;
    SharedPreferences spref_sess;
    SharedPreferences.Editor edtr_sess;

    /**
     * "404" marks a value not yet known. The school id is replaced from the host activity, and the
     * database name is read from preferences, where a missing key also yields "404".
     */
    String _schoolid = "404", _dbname = "404";

    Spinner spnnr1;
    /**
     * Both lists start null. getpolicytypes creates arrlst_poltype before its request, and
     * arrlst_policies is replaced only when a getpolicies run finishes.
     */
    ArrayList<ContentValues> arrlst_poltype, arrlst_policies;
    JsonHandler jhndlr = new JsonHandler();
    /**
     * Id and name of the policy type picked in the spinner. An id of "404" tells getpolicies to
     * skip its request.
     */
    String slctdid = "404", policytypename = "404";
    PoliciesAdapter adap;

    ConnectivityCheck connchk;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        act = getActivity();
        // The cast requires the host to be a StdAcademicsTabActivity; any other host throws
        // ClassCastException here.
        _schoolid = ((StdAcademicsTabActivity)act)._schoolid;

        Context mContext = act.getApplicationContext();
        spref_sess = mContext.getSharedPreferences(getResources().getString(R.string.spref_sess), act.MODE_PRIVATE);
        edtr_sess = spref_sess.edit();

        // A missing key returns "404". The catch only logs, so _dbname keeps its "404" default on
        // failure.
        try {
            _dbname = spref_sess.getString(getResources().getString(R.string.TAG_DBNAME), "404");
        } catch (Exception e) {
            Log.e("PoliciesAct", "onCreate: intentfetch error::" + e.toString());
        }

        View view = inflater.inflate(R.layout.fragment_std_policies, container, false);

        rclrvw_1 = (RecyclerView) view.findViewById(R.id.rclrvw_policy);
        imgvw_loader = (ImageView) view.findViewById(R.id.imgvw_loader);
        txtvw_error = (TextView) view.findViewById(R.id.txtvw_error);
        anim_rotate = AnimationUtils.loadAnimation(act, R.anim.rotate);
        spnnr1 = (Spinner) view.findViewById(R.id.spinner);

        connchk = new ConnectivityCheck(act);

        spnnr1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // When no types were found, the spinner holds only a placeholder row. Selecting it
                // resets the id to "404", so the new getpolicies run skips its request;
                // policytypename keeps its previous value.
                if (arrlst_poltype.size() > 0) {
                    slctdid = arrlst_poltype.get(position).getAsString(getResources().getString(R.string.TAG_SI_POLICY_TYPES_ID));
                    policytypename = arrlst_poltype.get(position).getAsString(getResources().getString(R.string.TAG_SI_POLICY_TYPES_TYPE));
                } else {
                    slctdid = "404";
                }

                // Each selection starts a fresh task. The task copies slctdid and policytypename
                // when it is constructed, so it uses the values set just above.
                new getpolicies().execute();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // One span makes the grid a single column. With spanCount 1 the decoration below gives
        // every item the full 10 dp on left and right, a top gap only above the first item, and a
        // bottom gap under each item.
        RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(act, 1);
        rclrvw_1.setLayoutManager(mLayoutManager);
        rclrvw_1.addItemDecoration(new GridSpacingItemDecoration(1, dpToPx(10), true));
        rclrvw_1.setItemAnimator(new DefaultItemAnimator());

        // Starts the type fetch. Its result fills the spinner, and the spinner's selection then
        // drives the policy fetch.
        new getpolicytypes().execute();
        return view;
    }

    /**
     * Pads items so gaps between columns and between rows come out equal. With includeEdge the
     * outer edges also get the full spacing; without it only inner gaps do. Left and right offsets
     * are split by column so that the two offsets meeting at any inner gap add up to spacing.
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
                // With spanCount 3 and spacing 30, columns 0, 1 and 2 get left 30, 20, 10 and
                // right 10, 20, 30. Each inner gap is then 10 + 20 = 30 and both outer edges are
                // 30. Multiplying before the integer division keeps rounding loss small.
                outRect.left = spacing - column * spacing / spanCount; // spacing - column * ((1f / spanCount) * spacing)
                outRect.right = (column + 1) * spacing / spanCount; // (column + 1) * ((1f / spanCount) * spacing)

                // Only the first row gets a top offset. Later rows rely on the bottom offset of
                // the row above, so each vertical gap counts spacing once.
                if (position < spanCount) { // top edge
                    outRect.top = spacing;
                }
                outRect.bottom = spacing; // item bottom
            } else {
                // With spanCount 3 and spacing 30, columns 0, 1 and 2 get left 0, 10, 20 and right
                // 20, 10, 0. The outer edges are flush and each inner gap is 20 + 10 = 30.
                outRect.left = column * spacing / spanCount; // column * ((1f / spanCount) * spacing)
                outRect.right = spacing - (column + 1) * spacing / spanCount; // spacing - (column + 1) * ((1f / spanCount) * spacing)
                // Rows after the first get a top offset instead, leaving no gap above the first
                // row or below the last.
                if (position >= spanCount) {
                    outRect.top = spacing; // item top
                }
            }
        }
    }

    /**
     * Converting dp to pixel
     */
    private int dpToPx(int dp) {
        Resources r = getResources();
        // applyDimension multiplies by the screen density, and rounding gives whole pixels. For
        // example, 10 dp becomes 20 px at density 2.0 and 15 px at density 1.5.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics()));
    }


    /**
     * Fetches and shows the policies of one type. Its fields are captured when the task is
     * constructed on the UI thread, so a later spinner change does not alter a running task.
     */
    public class getpolicies extends AsyncTask<String, String, String> {
        private final String typeid = slctdid, typename = policytypename;
        /**
         * Starts as the current policy list, so a skipped request shows the previous result again.
         * If no run has finished yet, this is null; onPostExecute's size call then throws, and its
         * catch shows the error text.
         */
        private ArrayList<ContentValues> lst = arrlst_policies;

        @Override
        protected void onPreExecute() {
            imgvw_loader.startAnimation(anim_rotate);
            imgvw_loader.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... strings) {
            if (!typeid.equals("404")) {
                // A fresh list is made before the request. A failed response, or a success value
                // other than 1, leaves it empty, and the error text is shown instead of stale
                // items.
                lst = new ArrayList<>();

                List<NameValuePair> nvpairs = new ArrayList<>();
                nvpairs.add(new BasicNameValuePair(act.getResources().getString(R.string.TAG_SI_POLICY_TYPES_ID), typeid));
                nvpairs.add(new BasicNameValuePair(act.getResources().getString(R.string.TAG_DBNAME), _dbname));

                try {
                    JSONObject jobj = jhndlr.makeHttpRequest(getResources().getString(R.string.url_slct_policies),
                            "POST", nvpairs);
                    Log.e("PolicyAct", "doInBackground: policies json response::" + jobj.toString());
                    if (jobj.getInt(getResources().getString(R.string.TAG_SUCCESS)) == 1) {
                        JSONArray jarr = jobj.getJSONArray(getResources().getString(R.string.TAG_SI_POLICIES)); // GET POLICIES ARRAY
                        if (jarr.length() > 0) {
                            for (int i = 0; i < jarr.length(); i++) {
                                JSONObject childjobj = jarr.getJSONObject(i);

                                // getString throws if a key is absent. The catch below then ends
                                // the loop, so the list keeps only the policies parsed before the
                                // bad entry.
                                String policyid = childjobj.getString(getResources().getString(R.string.TAG_SI_POLICIES_ID));
                                String title = childjobj.getString(getResources().getString(R.string.TAG_SI_POLICIES_TITLE));
                                // This local typeid hides the field of the same name only inside
                                // the loop; the request above has already used the field.
                                String typeid = childjobj.getString(getResources().getString(R.string.TAG_SI_POLICIES_TYPEID));
                                String deptid = childjobj.getString(getResources().getString(R.string.TAG_SI_POLICIES_DEPTID));
                                String schoolid = childjobj.getString(getResources().getString(R.string.TAG_SI_POLICIES_SCHLID));
                                String year = childjobj.getString(getResources().getString(R.string.TAG_SI_POLICIES_YEAR));
                                String desc = childjobj.getString(getResources().getString(R.string.TAG_SI_POLICIES_DESC));
                                String info = childjobj.getString(getResources().getString(R.string.TAG_SI_POLICIES_INFO));
                                String active = childjobj.getString(getResources().getString(R.string.TAG_SI_POLICIES_ACTIVE));
                                String deptname = childjobj.getString(getResources().getString(R.string.TAG_SI_DEPTS_DEPARTMENT));

                                ContentValues cv = new ContentValues();
                                cv.put(getResources().getString(R.string.TAG_SI_POLICIES_ID), policyid);
                                cv.put(getResources().getString(R.string.TAG_SI_POLICIES_TITLE), title);
                                cv.put(getResources().getString(R.string.TAG_SI_POLICIES_TYPEID), typeid);
                                cv.put(getResources().getString(R.string.TAG_SI_POLICIES_DEPTID), deptid);
                                cv.put(getResources().getString(R.string.TAG_SI_POLICIES_SCHLID), schoolid);
                                cv.put(getResources().getString(R.string.TAG_SI_POLICIES_YEAR), year);
                                cv.put(getResources().getString(R.string.TAG_SI_POLICIES_DESC), desc);
                                cv.put(getResources().getString(R.string.TAG_SI_POLICIES_INFO), info);
                                cv.put(getResources().getString(R.string.TAG_SI_POLICIES_ACTIVE), active);
                                cv.put(getResources().getString(R.string.TAG_SI_DEPTS_DEPARTMENT), deptname);

                                lst.add(cv);
                            }
                        }

                    }
                } catch (Exception e) {
                    Log.e("PoliciesAct", "doInBackground: PolAct error::" + e.toString());
                }

            } // SPINNER SELECTED TYPE HAS ID

            // The result travels through lst rather than the return value, which is null here.
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            imgvw_loader.setVisibility(View.GONE);
            imgvw_loader.clearAnimation();

            // Runs on the UI thread. Publishing lst to the shared field lets a later run with no
            // valid id start from this result.
            arrlst_policies = lst;
            try {
                if (arrlst_policies.size() > 0) {
                    // A new adapter is built for each result, using the type name captured when
                    // the task was made rather than the current spinner value.
                    adap = new PoliciesAdapter(act, arrlst_policies, typename);
                    rclrvw_1.setAdapter(adap);
                    rclrvw_1.setVisibility(View.VISIBLE);
                    txtvw_error.setVisibility(View.GONE);
                } else {
                    rclrvw_1.setVisibility(View.GONE);
                    txtvw_error.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                Log.e("PolAct", "onPostExecute: policy adap error::" + e.toString());
                rclrvw_1.setVisibility(View.GONE);
                txtvw_error.setVisibility(View.VISIBLE);
            }

        }
    }


    /**
     * Fetches the school's policy types and loads their names into the spinner. It must finish
     * before any selection, because the listener reads arrlst_poltype.
     */
    public class getpolicytypes extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            Log.e("PolicyAct", "onPreExecute: ploicy type started");
            imgvw_loader.setVisibility(View.VISIBLE);
            imgvw_loader.startAnimation(anim_rotate);
        }

        @Override
        protected String doInBackground(String... strings) {
            Log.e("PolicyAct", "onPreExecute: ploicy type background");
            // The list is created before the request, so onPostExecute finds it non-null even when
            // the request or parsing fails. Entries parsed before an exception stay in it.
            arrlst_poltype = new ArrayList<>();
            List<NameValuePair> nvpairs = new ArrayList<>();
            nvpairs.add(new BasicNameValuePair(act.getResources().getString(R.string.TAG_SI_POLICY_TYPES_SCHLID), _schoolid));
            nvpairs.add(new BasicNameValuePair(act.getResources().getString(R.string.TAG_DBNAME), _dbname));

            try {
                Log.e("PolicyAct", "doInBackground: policytype posting list::" + nvpairs.toString());
                JSONObject jobj = jhndlr.makeHttpRequest(getResources().getString(R.string.url_slct_policytypes), "POST", nvpairs);
                int success = jobj.getInt(getResources().getString(R.string.TAG_SUCCESS));
                Log.e("PolicyAct", "doInBackground: jsonresponse::"+jobj.toString());
                if (success == 1) {
                    JSONArray jarr = jobj.getJSONArray(getResources().getString(R.string.TAG_SI_POLICY_TYPES));
                    if (jarr.length() > 0) {
                        for (int i = 0; i < jarr.length(); i++) {
                            JSONObject childjo = jarr.getJSONObject(i);
                            String id = childjo.getString(getResources().getString(R.string.TAG_SI_POLICY_TYPES_ID));
                            String type = childjo.getString(getResources().getString(R.string.TAG_SI_POLICY_TYPES_TYPE));
                            String schoolid = childjo.getString(getResources().getString(R.string.TAG_SI_POLICY_TYPES_SCHLID));
                            String active = childjo.getString(getResources().getString(R.string.TAG_SI_POLICY_TYPES_ACTIVE));

                            ContentValues cv = new ContentValues();
                            cv.put(getResources().getString(R.string.TAG_SI_POLICY_TYPES_ID), id);
                            cv.put(getResources().getString(R.string.TAG_SI_POLICY_TYPES_TYPE), type);
                            cv.put(getResources().getString(R.string.TAG_SI_POLICY_TYPES_SCHLID), schoolid);
                            cv.put(getResources().getString(R.string.TAG_SI_POLICY_TYPES_ACTIVE), active);

                            arrlst_poltype.add(cv);
                        }
                    }
                }
            } catch (Exception e) {
                Log.e("PolicyTypeAct", "doInBackground: type fetch error::" + e.toString());
            }

            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            Log.e("PolicyAct", "onPreExecute: ploicy type finish");
            imgvw_loader.setVisibility(View.GONE);
            imgvw_loader.clearAnimation();
            // Spinner rows are added in list order, so spinner position i maps to arrlst_poltype
            // entry i, which the selection listener relies on.
            if (arrlst_poltype.size() > 0) {
                List<String> slist = new ArrayList<>();
                for (int i = 0; i < arrlst_poltype.size(); i++) {
                    slist.add(arrlst_poltype.get(i).getAsString(act.getResources().getString(R.string.TAG_SI_POLICY_TYPES_TYPE)));
                }
                ArrayAdapter adap = new ArrayAdapter(act, android.R.layout.simple_spinner_item, slist);
                spnnr1.setAdapter(adap);

                // Presets the first type's id. The selection listener also sets the id and name
                // when the spinner reports its selected item.
                slctdid = arrlst_poltype.get(0).getAsString(act.getResources().getString(R.string.TAG_SI_POLICY_TYPES_ID));
            } else {
                // The placeholder row keeps the spinner non-empty. Selecting it reaches the
                // listener's empty-list branch, which sets the id to "404".
                List<String> slist = new ArrayList<>();
                slist.add("No Policy Type Found");
                ArrayAdapter adap = new ArrayAdapter(act, android.R.layout.simple_spinner_item, slist);
                spnnr1.setAdapter(adap);
            }
        }
    }
}
