/*
 * Shows hostel room allocations for one school in a two-level picker: a hostel spinner, a room
 * spinner filtered by the chosen hostel, and a list of the students allocated to the chosen room.
 * onCreate reads the school id from the launching intent and the database name from session
 * preferences, wires both spinner listeners, then starts getHostelsAndRooms. That task loads every
 * hostel with its nested rooms and fills the hostel spinner. A hostel selection rebuilds the room
 * spinner from the flat room list, and a room selection builds the request parameters in lst_final
 * and runs getHostelAllocations, which renders the result in the RecyclerView or shows the error
 * text.
 */
package pk.brivolia.aldermin.Activities;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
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

import pk.brivolia.aldermin.Adapters.HostelAllocAdapter;
import pk.brivolia.aldermin.R;
import pk.brivolia.aldermin.Utilities.JsonHandler;

public class HostelAllocationActivity extends AppCompatActivity {

    Context _context = this;
    /**
     * TAG is the runtime simple class name, so log lines are tagged with this activity's name.
     */
    String TAG = getClass().getSimpleName(), _schoolid, _dbname;

    ImageView imgvw_loader;
    TextView txtvw_error;
    Spinner spnnr_hostel, spnnr_rooms;
    RecyclerView rclrvw_alloc;

    /**
     * Index order is the link between these lists and the spinners: arrlst_cv_hostels position n
     * is hostel spinner item n, and arrlst_cv_rooms_fltrd position n is room spinner item n;
     * arrlst_cv_rooms holds rooms of all hostels together.
     */
    ArrayList<ContentValues> arrlst_cv_hostels, arrlst_cv_rooms, arrlst_cv_rooms_fltrd, arrlst_cv_allocation;
    /**
     * Selection state starts at "0" and is overwritten by the loaders and spinner listeners; the
     * listeners set "404" when no hostel or room can be resolved.
     */
    String slctd_hostelid = "0", slctd_hostelname = "0", slctd_roomid = "0", slctd_roomnum = "0";
    HostelAllocAdapter adap;
    SharedPreferences spref_sess;
    SharedPreferences.Editor edtr_sess;
    /**
     * Request parameters for the allocation query, rebuilt on each room selection and then
     * extended by getHostelAllocations before sending.
     */
    List<NameValuePair> lst_final;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hostel_allocation);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        toolbar.setNavigationIcon(R.drawable.ic_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });


        try {
            // If the extra is absent, getStringExtra yields null rather than throwing, so the
            // "404" fallback only covers exceptions raised while reading it.
            _schoolid = getIntent().getStringExtra(getResources().getString(R.string.TAG_SI_SCHOOLS_ID));
        } catch (Exception e) {
            Log.e(TAG, "onCreate: intent fetch error::" + e.toString());
            _schoolid = "404";
        }

        spref_sess = getApplicationContext().getSharedPreferences(getResources().getString(R.string.spref_sess), 0); // 0 - for private mode
        edtr_sess = spref_sess.edit();
        try {
            // A missing database-name key also yields "404", through the default argument of
            // getString.
            _dbname = spref_sess.getString(getResources().getString(R.string.TAG_DBNAME), "404");

        } catch (Exception e) {
            Log.e("SubjFrag", "onCreate: spref error::" + e.toString());
        }

        imgvw_loader = (ImageView) findViewById(R.id.imgvw_loader);
        txtvw_error = (TextView) findViewById(R.id.txtvw_error);
        spnnr_hostel = (Spinner) findViewById(R.id.spnnr_hostel);
        spnnr_rooms = (Spinner) findViewById(R.id.spnnr_room);
        rclrvw_alloc = (RecyclerView) findViewById(R.id.rclrvw_alloc);

        // A grid with one span behaves as a vertical list; the spacing decoration below is given
        // the same span count of 1.
        GridLayoutManager lLayout = new GridLayoutManager(_context, 1);
        rclrvw_alloc.setLayoutManager(lLayout);
        rclrvw_alloc.addItemDecoration(new GridSpacingItemDecoration(1, dpToPx(10), true));
        rclrvw_alloc.setItemAnimator(new DefaultItemAnimator());

        spnnr_hostel.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // Runs once the hostel spinner reports a selection, which happens only after
                // getHostelsAndRooms has given it an adapter, so position indexes
                // arrlst_cv_hostels in the order the labels were built.
                if (arrlst_cv_hostels.size() > 0) {
                    slctd_hostelid = arrlst_cv_hostels.get(position).getAsString(getResources().getString(R.string.TAG_SI_HOSTELS_ID));

                    // setting rooms to Rooms Spinner
                    if (arrlst_cv_hostels.size() > 0) {
                        // Filtered list and label list are built in step so that room spinner
                        // position i maps to arrlst_cv_rooms_fltrd.get(i).
                        arrlst_cv_rooms_fltrd = new ArrayList<>();
                        List<String> lst = new ArrayList<>();

                        for (int i = 0; i < arrlst_cv_rooms.size(); i++) {
                            // Rooms are matched to the hostel by comparing the room's hostel-id
                            // string to the selected hostel id; rooms of other hostels are
                            // skipped.
                            if (arrlst_cv_rooms.get(i).getAsString(getResources().getString(R.string.TAG_SI_HOSTEL_ROOMS_HOSTELID)).equals(slctd_hostelid)) {
                                arrlst_cv_rooms_fltrd.add(arrlst_cv_rooms.get(i));
                                lst.add("Room # " + arrlst_cv_rooms.get(i).getAsString(getResources().getString(R.string.TAG_SI_HOSTEL_ROOMS_NUMB)));
                            }
                        }
                        if (lst.isEmpty()) {
                            lst.add("No Rooms Found");
                            slctd_roomid = "404";
                            rclrvw_alloc.setVisibility(View.GONE);
                            txtvw_error.setVisibility(View.VISIBLE);
                        }
                        // Replacing the adapter makes the room spinner report a new selection,
                        // which in turn triggers the allocation request for the first room.
                        ArrayAdapter<String> adp = new ArrayAdapter<>(_context, android.R.layout.simple_spinner_item, lst);
                        spnnr_rooms.setAdapter(adp);
                        // With no rooms for this hostel the spinner shows the placeholder and
                        // the previous room's allocations are hidden.
                        if (arrlst_cv_rooms_fltrd.size() > 0) {
                            // Provisional room id for the first listed room; the room spinner
                            // listener sets it again when it reports its selection.
                            slctd_roomid = arrlst_cv_rooms_fltrd.get(0).getAsString(getResources().getString(R.string.TAG_SI_HOSTEL_ROOMS_ID));
                        }

                    } else {
                        List<String> lst = new ArrayList<>();
                        lst.add("No Rooms Found");
                        ArrayAdapter<String> adp = new ArrayAdapter<>(_context, android.R.layout.simple_spinner_item, lst);
                        spnnr_rooms.setAdapter(adp);
                    }
                } else {
                    // Reached when the hostel list is empty, where the spinner holds only the "No
                    // Hostels Found" placeholder.
                    slctd_hostelid = "404";
                    List<String> lst = new ArrayList<>();
                    lst.add("No Rooms Found");
                    ArrayAdapter<String> adp = new ArrayAdapter<>(_context, android.R.layout.simple_spinner_item, lst);
                    spnnr_rooms.setAdapter(adp);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                Log.e(TAG, "doInBackground: chk 5");
            }
        });

        spnnr_rooms.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                try {
                    // With the "No Rooms Found" placeholder the filtered list is empty, so get(0)
                    // throws, the catch records "404" and no allocation request is sent.
                    slctd_roomid = arrlst_cv_rooms_fltrd.get(i).getAsString(getResources().getString(R.string.TAG_SI_HOSTEL_ROOMS_ID));

                    // A fresh list is required here because getHostelAllocations appends the
                    // database name and school id to it; reusing the old list would add those
                    // pairs again on every selection.
                    lst_final = new ArrayList<>();
                    lst_final.add(new BasicNameValuePair(getResources().getString(R.string.TAG_SI_HOSTEL_ROOM_ALLOCATE_HOSTELID), slctd_hostelid));
                    lst_final.add(new BasicNameValuePair(getResources().getString(R.string.TAG_SI_HOSTEL_ROOM_ALLOCATE_HOSTELROOMID), slctd_roomid));

                    // A new task object is created each time because an AsyncTask instance can be
                    // executed only once.
                    new getHostelAllocations().execute();

                } catch (Exception e) {
                    slctd_roomid = "404";
                    Log.e(TAG, "onItemSelected: room select error::" + e.toString());
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // Starts the chain: hostels load first, and the spinner listeners above drive every later
        // request.
        new getHostelsAndRooms().execute();

    }

    /**
     * Converts density-independent pixels to pixels using the display density, rounded to the
     * nearest integer; for example, 10 dp at density 1.5 gives 15.0 and returns 15.
     */
    private int dpToPx(int dp) {
        Resources r = getResources();
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics()));
    }

    /**
     * Adds equal gaps between grid cells; every cell gets spacing split across its left and right
     * sides by column so that adjacent cells together leave exactly one spacing between them.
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
            // Column index assumes items fill rows left to right, spanCount per row.
            int column = position % spanCount; // item column

            if (includeEdge) {
                // With includeEdge and spanCount 3, spacing 30: column 0 gets left 30 and right
                // 10, column 1 gets 20 and 20, column 2 gets 10 and 30, so outer edges and inner
                // gaps all come to 30; integer division can shift a pixel when spacing is not
                // divisible by spanCount.
                outRect.left = spacing - column * spacing / spanCount; // spacing - column * ((1f / spanCount) * spacing)
                outRect.right = (column + 1) * spacing / spanCount; // (column + 1) * ((1f / spanCount) * spacing)
                // Only the first row gets a top margin; later rows are separated by the bottom
                // margin of the row above.
                if (position < spanCount) { // top edge
                    outRect.top = spacing;
                }
                outRect.bottom = spacing; // item bottom
            } else {
                // Without edges, for spanCount 3 and spacing 30: column 0 gets left 0 and right
                // 20, column 1 gets 10 and 10, column 2 gets 20 and 0, leaving 30 between cells
                // and none at the outer edges.
                outRect.left = column * spacing / spanCount; // column * ((1f / spanCount) * spacing)
                outRect.right = spacing - (column + 1) * spacing / spanCount; // spacing - (column + 1) * ((1f /    spanCount) * spacing)
                // Rows after the first get a top margin, giving the vertical gap without a margin
                // above the first row.
                if (position >= spanCount) {
                    outRect.top = spacing; // item top
                }
            }
        }
    }

    /**
     * Fetches the students allocated to the selected hostel room and shows them in the
     * RecyclerView; it expects lst_final to have been freshly built by the room spinner listener.
     */
    public class getHostelAllocations extends AsyncTask<String, String, String> {

        /**
         * Set on the background thread and read in onPostExecute to choose between the list and
         * the error text.
         */
        Boolean bool_alloc = false;

        @Override
        protected void onPreExecute() {
            // Starts a rotating loader that onPostExecute clears.
            imgvw_loader.startAnimation(AnimationUtils.loadAnimation(_context, R.anim.rotate));
            imgvw_loader.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... strings) {
            JsonHandler jh = new JsonHandler();

            // Reset before the request so that a failed or empty response does not show the
            // previous room's students.
            arrlst_cv_allocation = new ArrayList<>();

            try {
                lst_final.add(new BasicNameValuePair(getResources().getString(R.string.TAG_DBNAME), _dbname));
                lst_final.add(new BasicNameValuePair(getResources().getString(R.string.TAG_SI_HOSTEL_ROOM_ALLOCATE_SCHLID), _schoolid));
                Log.e(TAG, "doInBackground: alloc posting list::" + lst_final.toString());

                JSONObject jobj_res = jh.makeHttpRequest(getResources().getString(R.string.url_slct_hostelroom_alloc), "GET", lst_final);
                Log.e(TAG, "doInBackground: alloc json repsonse::" + jobj_res.toString());

                // Only a success value of 1 is treated as a result; any other value, or any
                // exception from the request or parsing, leaves bool_alloc false.
                if (jobj_res.getInt(getResources().getString(R.string.TAG_SUCCESS)) == 1) {
                    JSONArray jar = jobj_res.getJSONArray(getResources().getString(R.string.TAG_SI_HOSTEL_ROOM_ALLOCATE));

                    for (int i = 0; i < jar.length(); i++) {
                        JSONObject jobj = jar.getJSONObject(i);

                        // Each row copies allocation, student, class and batch fields under the
                        // same keys as the JSON; a missing key makes getString throw, which fails
                        // the whole load even if earlier rows were copied.
                        ContentValues cv_ = new ContentValues();
                        cv_.put(getResources().getString(R.string.TAG_SI_HOSTEL_ROOM_ALLOCATE_HOSTELID), jobj.getString(getResources().getString(R.string.TAG_SI_HOSTEL_ROOM_ALLOCATE_HOSTELID)));
                        cv_.put(getResources().getString(R.string.TAG_SI_HOSTEL_ROOM_ALLOCATE_HOSTELROOMID), jobj.getString(getResources().getString(R.string.TAG_SI_HOSTEL_ROOM_ALLOCATE_HOSTELROOMID)));
                        cv_.put(getResources().getString(R.string.TAG_SI_HOSTEL_ROOM_ALLOCATE_STDID), jobj.getString(getResources().getString(R.string.TAG_SI_HOSTEL_ROOM_ALLOCATE_STDID)));
                        cv_.put(getResources().getString(R.string.TAG_SI_HOSTEL_ROOM_ALLOCATE_BATCHID), jobj.getString(getResources().getString(R.string.TAG_SI_HOSTEL_ROOM_ALLOCATE_BATCHID)));
                        cv_.put(getResources().getString(R.string.TAG_SI_HOSTEL_ROOM_ALLOCATE_CLASSID), jobj.getString(getResources().getString(R.string.TAG_SI_HOSTEL_ROOM_ALLOCATE_CLASSID)));
                        cv_.put(getResources().getString(R.string.TAG_SI_HOSTEL_ROOM_ALLOCATE_SCHLID), jobj.getString(getResources().getString(R.string.TAG_SI_HOSTEL_ROOM_ALLOCATE_SCHLID)));
                        cv_.put(getResources().getString(R.string.TAG_SI_HOSTEL_ROOM_ALLOCATE_RESERVESTAT), jobj.getString(getResources().getString(R.string.TAG_SI_HOSTEL_ROOM_ALLOCATE_RESERVESTAT)));

                        cv_.put(getResources().getString(R.string.TAG_SI_STUDENTS_FNAME), jobj.getString(getResources().getString(R.string.TAG_SI_STUDENTS_FNAME)));
                        cv_.put(getResources().getString(R.string.TAG_SI_STUDENTS_LNAME), jobj.getString(getResources().getString(R.string.TAG_SI_STUDENTS_LNAME)));
                        cv_.put(getResources().getString(R.string.TAG_SI_STUDENTS_FATHERNAME), jobj.getString(getResources().getString(R.string.TAG_SI_STUDENTS_FATHERNAME)));
                        cv_.put(getResources().getString(R.string.TAG_SI_STUDENTS_OFFICIALID), jobj.getString(getResources().getString(R.string.TAG_SI_STUDENTS_OFFICIALID)));
                        cv_.put(getResources().getString(R.string.TAG_SI_STUDENTS_ADDMISSIONNO), jobj.getString(getResources().getString(R.string.TAG_SI_STUDENTS_ADDMISSIONNO)));

                        cv_.put(getResources().getString(R.string.TAG_SI_CLASSES_NAME), jobj.getString(getResources().getString(R.string.TAG_SI_CLASSES_NAME)));
                        cv_.put(getResources().getString(R.string.TAG_SI_BATCHES_NAME), jobj.getString(getResources().getString(R.string.TAG_SI_BATCHES_NAME)));

                        arrlst_cv_allocation.add(cv_);
                    }

                    bool_alloc = true;

                } else {
                    bool_alloc = false;
                }
            } catch (Exception e) {
                Log.e(TAG, "doInBackground: hostelalloc error::" + e.toString());
                bool_alloc = false;
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            imgvw_loader.clearAnimation();
            imgvw_loader.setVisibility(View.GONE);

            if (bool_alloc) {
                // A new adapter is created for each result instead of updating the old one.
                adap = new HostelAllocAdapter(_context, arrlst_cv_allocation);
                rclrvw_alloc.setAdapter(adap);
                rclrvw_alloc.setVisibility(View.VISIBLE);
                txtvw_error.setVisibility(View.GONE);
            } else {
                // Both a failed request and a non-success response hide the list and show the
                // error text.
                rclrvw_alloc.setVisibility(View.GONE);
                txtvw_error.setVisibility(View.VISIBLE);
            }

        }
    }

    /**
     * Loads all hostels of the school, each with its rooms, and fills the hostel spinner; its
     * selection callback then fills the room spinner.
     */
    public class getHostelsAndRooms extends AsyncTask<String, String, String> {

        /**
         * Set on the background thread and read in onPostExecute to decide whether the hostel list
         * can be shown.
         */
        Boolean bool_hostelroom = false;

        @Override
        protected void onPreExecute() {
            imgvw_loader.startAnimation(AnimationUtils.loadAnimation(_context, R.anim.rotate));
            imgvw_loader.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... strings) {
            JsonHandler jh = new JsonHandler();

            // Both lists are reset before the request, so after a failure they are empty rather
            // than null, and the hostel listener takes its "404" branch.
            arrlst_cv_hostels = new ArrayList<>();
            arrlst_cv_rooms = new ArrayList<>();

            try {
                List<NameValuePair> lst = new ArrayList<>();
                lst.add(new BasicNameValuePair(getResources().getString(R.string.TAG_DBNAME), _dbname));
                lst.add(new BasicNameValuePair(getResources().getString(R.string.TAG_SI_HOSTELS_SCHLID), _schoolid));

                Log.e(TAG, "doInBackground: hostel posting list::" + lst.toString());

                JSONObject jobj_res = jh.makeHttpRequest(getResources().getString(R.string.url_slct_hostelandroom_foradmin), "GET", lst);
                Log.e(TAG, "doInBackground: hostel json response::" + jobj_res.toString());

                if (jobj_res.getInt(getResources().getString(R.string.TAG_SUCCESS)) == 1) {
                    // The response nests a rooms array inside each hostel; rooms are flattened
                    // into arrlst_cv_rooms, and each keeps its own hostel-id field so the hostel
                    // listener can filter them.
                    JSONArray jar_hstl = jobj_res.getJSONArray(getResources().getString(R.string.TAG_SI_HOSTELS));

                    for (int i = 0; i < jar_hstl.length(); i++) {
                        JSONObject jobj_hstl = jar_hstl.getJSONObject(i);

                        String hstl_id = jobj_hstl.getString(getResources().getString(R.string.TAG_SI_HOSTELS_ID));
                        String hstl_name = jobj_hstl.getString(getResources().getString(R.string.TAG_SI_HOSTELS_NAME));
                        String hstl_type = jobj_hstl.getString(getResources().getString(R.string.TAG_SI_HOSTELS_TYPE));
                        String hstl_otherinfo = jobj_hstl.getString(getResources().getString(R.string.TAG_SI_HOSTELS_OTHERINFO));
                        String hstl_schl_id = jobj_hstl.getString(getResources().getString(R.string.TAG_SI_HOSTELS_SCHLID));

                        ContentValues cv_ = new ContentValues();
                        cv_.put(getResources().getString(R.string.TAG_SI_HOSTELS_ID), hstl_id);
                        cv_.put(getResources().getString(R.string.TAG_SI_HOSTELS_NAME), hstl_name);
                        cv_.put(getResources().getString(R.string.TAG_SI_HOSTELS_TYPE), hstl_type);
                        cv_.put(getResources().getString(R.string.TAG_SI_HOSTELS_OTHERINFO), hstl_otherinfo);
                        cv_.put(getResources().getString(R.string.TAG_SI_HOSTELS_SCHLID), hstl_schl_id);

                        arrlst_cv_hostels.add(cv_);

                        // now fetching rooms
                        JSONArray jar_rooms = jobj_hstl.getJSONArray(getResources().getString(R.string.TAG_SI_HOSTEL_ROOMS));
                        // A hostel without the rooms key makes getJSONArray throw, failing the
                        // whole load; an empty rooms array simply adds no rooms.
                        for (int j = 0; j < jar_rooms.length(); j++) {
                            JSONObject jobj_rooms = jar_rooms.getJSONObject(j);

                            ContentValues cv = new ContentValues();
                            cv.put(getResources().getString(R.string.TAG_SI_HOSTEL_ROOMS_ID), jobj_rooms.getString(getResources().getString(R.string.TAG_SI_HOSTEL_ROOMS_ID)));
                            cv.put(getResources().getString(R.string.TAG_SI_HOSTEL_ROOMS_NUMB), jobj_rooms.getString(getResources().getString(R.string.TAG_SI_HOSTEL_ROOMS_NUMB)));
                            cv.put(getResources().getString(R.string.TAG_SI_HOSTEL_ROOMS_STDPERROOM), jobj_rooms.getString(getResources().getString(R.string.TAG_SI_HOSTEL_ROOMS_STDPERROOM)));
                            cv.put(getResources().getString(R.string.TAG_SI_HOSTEL_ROOMS_AVAIL), jobj_rooms.getString(getResources().getString(R.string.TAG_SI_HOSTEL_ROOMS_AVAIL)));
                            cv.put(getResources().getString(R.string.TAG_SI_HOSTEL_ROOMS_RANT), jobj_rooms.getString(getResources().getString(R.string.TAG_SI_HOSTEL_ROOMS_RANT)));
                            cv.put(getResources().getString(R.string.TAG_SI_HOSTEL_ROOMS_HOSTELID), jobj_rooms.getString(getResources().getString(R.string.TAG_SI_HOSTEL_ROOMS_HOSTELID)));
                            cv.put(getResources().getString(R.string.TAG_SI_HOSTEL_ROOMS_SCHLID), jobj_rooms.getString(getResources().getString(R.string.TAG_SI_HOSTEL_ROOMS_SCHLID)));

                            arrlst_cv_rooms.add(cv);
                        }
                    }

                    // Set only after every hostel and room parsed without an exception.
                    bool_hostelroom = true;
                } else {
                    bool_hostelroom = false;
                    Log.e(TAG, "doInBackground: no Hostel found");
                }

            } catch (Exception e) {
                bool_hostelroom = false;
                Log.e(TAG, "doInBackground: hostel fetch error::" + e.toString());
            }


            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            imgvw_loader.clearAnimation();
            imgvw_loader.setVisibility(View.GONE);

            if (bool_hostelroom) {
                // setting hostels to Hostels Spinner
                if (arrlst_cv_hostels.size() > 0) {
                    List<String> lst = new ArrayList<>();
                    for (int z = 0; z < arrlst_cv_hostels.size(); z++) {
                        // Labels read "name - type" and follow the order of arrlst_cv_hostels,
                        // which keeps spinner positions aligned with list indexes.
                        lst.add(arrlst_cv_hostels.get(z).getAsString(getResources().getString(R.string.TAG_SI_HOSTELS_NAME)) + " - " + arrlst_cv_hostels.get(z).getAsString(getResources().getString(R.string.TAG_SI_HOSTELS_TYPE)));
                    }
                    ArrayAdapter<String> adp = new ArrayAdapter<>(_context, android.R.layout.simple_spinner_item, lst);
                    spnnr_hostel.setAdapter(adp);
                    // Provisional hostel id; the hostel spinner listener sets it again from the
                    // reported position.
                    slctd_hostelid = arrlst_cv_hostels.get(0).getAsString(getResources().getString(R.string.TAG_SI_HOSTELS_ID));

                } else {
                    // A successful response with no hostels still shows the placeholder, and the
                    // listener then finds an empty hostel list.
                    List<String> lst = new ArrayList<>();
                    lst.add("No Hostels Found");
                    ArrayAdapter<String> adp = new ArrayAdapter<>(_context, android.R.layout.simple_spinner_item, lst);
                    spnnr_hostel.setAdapter(adp);
                }

            } else {
                // On failure the spinner shows only the placeholder; the error text view is not
                // shown on this path.
                List<String> lst = new ArrayList<>();
                lst.add("No Hostels Found");
                ArrayAdapter<String> adp = new ArrayAdapter<>(_context, android.R.layout.simple_spinner_item, lst);
                spnnr_hostel.setAdapter(adp);
            }
        }
    }
}
