/*
 * Shows a school's library books in a one-column list that can be filtered by book status from a
 * spinner, fetching both from the server in the background. onCreate reads the school id from the
 * intent and the database name from session preferences, sets up the toolbar, list spacing and
 * spinner listener, then starts getfilters. getfilters fills arrlst_filter with status id/name
 * pairs and loads their names into the spinner. When the spinner reports a selection, its listener
 * stores the matching status id in slctdfltrid and starts getbooks. getbooks requests the books
 * for that status and shows them through EmpBooksAdapter, or shows the error text when the list is
 * empty or cannot be read.
 */
package pk.brivolia.aldermin.Activities;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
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
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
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

import pk.brivolia.aldermin.Adapters.EmpBooksAdapter;
import pk.brivolia.aldermin.R;
import pk.brivolia.aldermin.Utilities.ConnectivityCheck;
import pk.brivolia.aldermin.Utilities.JsonHandler;

/**
 * Screen state is kept in fields that the background tasks write and the UI-thread callbacks read,
 * chiefly arrlst_filter, slctdfltrid and arrlst_books.
 */
public class ViewBookActivity extends AppCompatActivity {

    Context _context = this;
    /**
     * "404" is the fallback for the school id and database name when the intent or preferences do
     * not supply a value.
     */
    String _schoolid="404",_dbname="404";
    /**
     * slctdfltrid holds the status id sent to the book query, and stays "404" until a filter is
     * chosen.
     */
    String TAG="ViewBookAct",slctdfltrid="404";

    SharedPreferences spref_sess;
    SharedPreferences.Editor edtr_sess;
    ConnectivityCheck connchk;
    JsonHandler jhndlr = new JsonHandler();
    Animation anim_rotate;

    ImageView imgvw_loader;
    Spinner spnnr_filter;
    RecyclerView rclrvw_books;
    TextView txtvw_error;

    EmpBooksAdapter adap;

    ArrayList<ContentValues> arrlst_filter,arrlst_books;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_book);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_back);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        // fetch schoolid from previous intent
        try{
            // getStringExtra returns null for an absent extra rather than throwing, so "404" is
            // only assigned here if the lookup itself throws.
            _schoolid=getIntent().getStringExtra(getResources().getString(R.string.TAG_SI_SCHOOLS_ID));
        }catch(Exception e){
            Log.e(TAG, "onCreate: intent fetch error::"+e.toString() );
            _schoolid="404";
        }

        // session shared pref, editor, dbname
        spref_sess=getApplicationContext()
                .getSharedPreferences(getResources().getString(R.string.spref_sess),
                        Context.MODE_PRIVATE);

        edtr_sess=spref_sess.edit();

        // The database name goes with every server request made by both tasks.
        _dbname=spref_sess.getString(getResources().getString(R.string.TAG_DBNAME),"404");


        // connectivity and animation init
        connchk = new ConnectivityCheck(_context);

        // Checked once at start; getbooks makes the same call again when it finds no connection.
        connchk.isConnected_snackbar(getWindow().getDecorView().getRootView());

        anim_rotate= AnimationUtils.loadAnimation(_context,R.anim.rotate);


        spnnr_filter=(Spinner)findViewById(R.id.spnnr_fltr);
        imgvw_loader=(ImageView)findViewById(R.id.imgvw_loader);
        rclrvw_books=(RecyclerView)findViewById(R.id.rclrvw_books);
        txtvw_error=(TextView)findViewById(R.id.txtvw_error);

        //recycler view grid layout init

        GridLayoutManager manager = new GridLayoutManager(_context, 1);

        rclrvw_books.setLayoutManager(manager);

        // With one column and edges included, each row gets 10 dp of padding on the left, right
        // and bottom, and the first row also gets it on top.
        rclrvw_books.addItemDecoration(
                new GridSpacingItemDecoration(1,
                        dpToPx(10), true));
        rclrvw_books.setItemAnimator(new DefaultItemAnimator());


        // set the spinner change listener
        spnnr_filter.setOnItemSelectedListener(
                new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        // An empty arrlst_filter means the spinner shows only the "No Batch Found"
                        // label, so position 0 has no entry and the query falls back to "404".
                        if(arrlst_filter.size()>0){
                            // position indexes arrlst_filter directly because getfilters builds
                            // the spinner labels in the same order as that list.
                            slctdfltrid=arrlst_filter.get(position)
                                    .getAsString(getResources().getString(R.string.TAG_SI_LIBBOOKSTAT_ID));
                        }else{
                            slctdfltrid="404";
                        }
                        // Each selection starts a new fetch, so changing the filter reloads the
                        // book list.
                        new getbooks().execute();
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                }
        );



        // get the filter list
        new getfilters().execute();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_school_org_tab, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_home){
            // The school id is passed on so the dashboard opens for the same school, and this
            // screen is finished so it is not left on the back stack.
            Intent intent = new Intent(_context, AdminDashActivity.class);
            intent.putExtra(getResources().getString(R.string.TAG_SI_SCHOOLS_ID),_schoolid);
            startActivity(intent);
            finish();
        }

        return super.onOptionsItemSelected(item);
    }


    /**
     * applyDimension multiplies dp by the screen density, so 10 dp becomes 20 px at density 2.0,
     * rounded to the nearest pixel.
     */
    private int dpToPx(int dp) {
        Resources r = getResources();
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics()));
    }

    /**
     * Splits the spacing between neighbouring columns so that each visible gap adds up to one full
     * spacing; integer division can cut off a pixel.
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
                // Example with spanCount 3 and spacing 30: column 0 gets left 30 and right 10,
                // column 1 gets 20 and 20, column 2 gets 10 and 30, so each inner gap is 10+20=30
                // and both outer edges are 30.
                outRect.left = spacing - column * spacing / spanCount; // spacing - column * ((1f / spanCount) * spacing)
                outRect.right = (column + 1) * spacing / spanCount; // (column + 1) * ((1f / spanCount) * spacing)

                // Only the first row gets top spacing; after that, each row's bottom spacing
                // separates it from the next.
                if (position < spanCount) { // top edge
                    outRect.top = spacing;
                }
                outRect.bottom = spacing; // item bottom
            } else {
                // Without edges, spanCount 3 and spacing 30 give column 0 left 0 and right 20,
                // column 1 10 and 10, and column 2 20 and 0, so inner gaps are still 30 and the
                // outer edges are 0.
                outRect.left = column * spacing / spanCount; // column * ((1f / spanCount) * spacing)
                outRect.right = spacing - (column + 1) * spacing / spanCount; // spacing - (column + 1) * ((1f /    spanCount) * spacing)
                if (position >= spanCount) {
                    outRect.top = spacing; // item top
                }
            }
        }
    }





    /**
     * Loads the books for the current slctdfltrid; the network check and request run off the UI
     * thread, and the results are only put on screen in onPostExecute.
     */
    public class getbooks extends AsyncTask<String,String ,String> {

        /**
         * bool_net records whether a connection was found, so onPostExecute can choose between the
         * connection notice and the new list.
         */
        Boolean bool_net=false;
        /**
         * lst_books collects parsed books; it is only created when a connection exists, so it
         * stays null otherwise.
         */
        ArrayList<ContentValues> lst_books;

        protected void onPreExecute(){

            imgvw_loader.startAnimation(anim_rotate);
            imgvw_loader.setVisibility(View.VISIBLE);

        }
        protected String doInBackground(String... params){

            bool_net = connchk.isConnected();

            if(bool_net){
                lst_books=new ArrayList<ContentValues>();

                List<NameValuePair> nmvlpair = new ArrayList<NameValuePair>();
                nmvlpair.add(new BasicNameValuePair(getResources()
                        .getString(R.string.TAG_DBNAME), _dbname));

                // The selected status id goes under the same key that the response uses for each
                // book's status.
                nmvlpair.add(new BasicNameValuePair(getResources()
                        .getString(R.string.TAG_SI_LIBBOOK_STAT), slctdfltrid));


                try{

                    Log.e(TAG, "doInBackground: vw book posting list::"+nmvlpair.toString() );
                    JSONObject jsnobj = jhndlr.makeHttpRequest(getResources()
                            .getString(R.string.url_slct_libbooks),
                            "GET",nmvlpair);

                    Log.e(TAG, "doInBackground: json response::"+jsnobj.toString() );

                    // Only a success value of 1 is parsed; any other value leaves lst_books empty,
                    // and the error text is shown.
                    if(jsnobj.getInt(getResources().getString(R.string.TAG_SUCCESS))==1){
                        JSONArray jsnarr = jsnobj.getJSONArray(getResources().getString(R.string.TAG_SI_LIBBOOK));
                        for(int i=0;i<jsnarr.length();i++){
                            JSONObject jsnobj_individual = jsnarr.getJSONObject(i);

                            // getString throws if a field is missing, which ends the loop and
                            // leaves only the books parsed before it in lst_books.
                            String _id = jsnobj_individual.getString(getResources().getString(R.string.TAG_SI_LIBBOOK_ID));
                            String _num = jsnobj_individual.getString(getResources().getString(R.string.TAG_SI_LIBBOOK_NUM));
                            String _title = jsnobj_individual.getString(getResources().getString(R.string.TAG_SI_LIBBOOK_TITLE));
                            String _author = jsnobj_individual.getString(getResources().getString(R.string.TAG_SI_LIBBOOK_AUTHOR));
                            String _pic = jsnobj_individual.getString(getResources().getString(R.string.TAG_SI_LIBBOOK_PIC));
                            String _custtag = jsnobj_individual.getString(getResources().getString(R.string.TAG_SI_LIBBOOK_CUSTTAG));
                            String _noofcopies = jsnobj_individual.getString(getResources().getString(R.string.TAG_SI_LIBBOOK_NOOFCOPIES));
                            String _addmode = jsnobj_individual.getString(getResources().getString(R.string.TAG_SI_LIBBOOK_ADDMODE));
                            String _libbookstat = jsnobj_individual.getString(getResources().getString(R.string.TAG_SI_LIBBOOK_STAT));
                            String _libbookschoolid = jsnobj_individual.getString(getResources().getString(R.string.TAG_SI_LIBBOOK_SCHLID));

                            String _libbookstat_name = jsnobj_individual.getString(getResources()
                                    .getString(R.string.TAG_SI_LIBBOOKSTAT_NAME));

                            // Each book is stored under the same resource-string keys used for its
                            // JSON fields, including the status name.
                            ContentValues cv = new ContentValues();

                            cv.put(getResources().getString(R.string.TAG_SI_LIBBOOK_ID) ,_id);
                            cv.put(getResources().getString(R.string.TAG_SI_LIBBOOK_NUM) ,_num);
                            cv.put(getResources().getString(R.string.TAG_SI_LIBBOOK_TITLE) ,_title);
                            cv.put(getResources().getString(R.string.TAG_SI_LIBBOOK_AUTHOR) ,_author);
                            cv.put(getResources().getString(R.string.TAG_SI_LIBBOOK_PIC) ,_pic);
                            cv.put(getResources().getString(R.string.TAG_SI_LIBBOOK_CUSTTAG) ,_custtag);
                            cv.put(getResources().getString(R.string.TAG_SI_LIBBOOK_NOOFCOPIES) ,_noofcopies);
                            cv.put(getResources().getString(R.string.TAG_SI_LIBBOOK_ADDMODE) ,_addmode);
                            cv.put(getResources().getString(R.string.TAG_SI_LIBBOOK_STAT) ,_libbookstat);
                            cv.put(getResources().getString(R.string.TAG_SI_LIBBOOK_SCHLID) ,_libbookschoolid);
                            cv.put(getResources().getString(R.string.TAG_SI_LIBBOOKSTAT_NAME) ,_libbookstat_name);


                            lst_books.add(cv);


                        } // for loop end
                    }
                } catch(Exception e){
                    // A failed request or parse is only logged, and whatever lst_books holds still
                    // replaces the shown list.
                    Log.e(TAG, "doInBackground: book fetch error::"+e.toString() );

                }      // end catch
            }else{
                bool_net=false;
            }


            // The return value is unused; onPostExecute reads bool_net and lst_books instead.
            return null;
        }


        protected void onPostExecute(final String unused){
            imgvw_loader.setVisibility(View.GONE);
            imgvw_loader.clearAnimation();
            // Without a connection, arrlst_books keeps its previous value, so the last loaded list
            // is shown again.
            if(!bool_net){
                connchk.isConnected_snackbar(getWindow().getDecorView().getRootView());
            }else{
                arrlst_books=lst_books;
            }

            try{
                // If no list was ever loaded, arrlst_books is null, and the size call throws into
                // the catch, which shows the error text.
                if(arrlst_books.size()>0){
                    // A new adapter is built for each fetch, replacing the previous one.
                    adap = new EmpBooksAdapter(_context,arrlst_books);

                    rclrvw_books.setAdapter(adap);
                    rclrvw_books.setVisibility(View.VISIBLE);
                    txtvw_error.setVisibility(View.GONE);

                }else{
                    rclrvw_books.setVisibility(View.GONE);
                    txtvw_error.setVisibility(View.VISIBLE);
                }
            } catch(Exception e){
                Log.e(TAG, "onPostExecute: bookfetch error::"+e.toString() );
                rclrvw_books.setVisibility(View.GONE);
                txtvw_error.setVisibility(View.VISIBLE);

            }   // end catch
        }

    }






    /**
     * Loads the book-status list used as filter choices; it runs once from onCreate, and the
     * spinner it fills is what starts getbooks.
     */
    public class getfilters extends AsyncTask<String,String ,String> {

        protected void onPreExecute(){
            imgvw_loader.startAnimation(anim_rotate);
            imgvw_loader.setVisibility(View.VISIBLE);
        }
        protected String doInBackground(String... params){

            // The list is replaced before the request, so by onPostExecute it is never null,
            // though it may be empty or only partly filled.
            arrlst_filter=new ArrayList<ContentValues>();

            List<NameValuePair> nmvlpair = new ArrayList<NameValuePair>();
            nmvlpair.add(new BasicNameValuePair(getResources().getString(R.string.TAG_DBNAME), _dbname));

            try{
                // Unlike getbooks, no connectivity check is made here; a failed request ends in
                // the catch and leaves the list empty.
                JSONObject jsnobj = jhndlr.makeHttpRequest(getResources()
                        .getString(R.string.url_slct_libbookstat), "POST",nmvlpair);

                // Only a success value of 1 is read; otherwise no statuses are added, and the
                // spinner gets the placeholder label.
                if(jsnobj.getInt(getResources().getString(R.string.TAG_SUCCESS))==1){
                    JSONArray jsnarr = jsnobj.getJSONArray(getResources()
                            .getString(R.string.TAG_SI_LIBBOOKSTAT));
                    for(int i=0;i<jsnarr.length();i++){
                        JSONObject jsnobj_individual = jsnarr.getJSONObject(i);

                        String _stat_id = jsnobj_individual.getString(getResources()
                                .getString(R.string.TAG_SI_LIBBOOKSTAT_ID));
                        String _stat_name = jsnobj_individual.getString(getResources()
                                .getString(R.string.TAG_SI_LIBBOOKSTAT_NAME));

                        ContentValues cv = new ContentValues();

                        cv.put( getResources().getString(R.string.TAG_SI_LIBBOOKSTAT_ID),_stat_id);
                        cv.put( getResources().getString(R.string.TAG_SI_LIBBOOKSTAT_NAME),_stat_name);

                        arrlst_filter.add(cv);


                    }
                }

            } catch(Exception e){
                Log.e(TAG, "doInBackground: stat fetch error::"+e.toString());
            } // end catch
            return null;
        }

        protected void onPostExecute(final String unused){
            imgvw_loader.setVisibility(View.GONE);
            imgvw_loader.clearAnimation();

            try{
                if(arrlst_filter.size()>0){
                    // if list is not empty

                    List<String> labels = new ArrayList<String>();

                    // Labels are added in list order so that spinner positions match arrlst_filter
                    // indexes.
                    for(int i=0;i<arrlst_filter.size();i++){
                        labels.add(arrlst_filter.get(i)
                                .getAsString(getResources()
                                        .getString(R.string.TAG_SI_LIBBOOKSTAT_NAME)));
                    }

                    ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(_context,
                            android.R.layout.simple_spinner_item, labels);

                    spnnr_filter.setAdapter(dataAdapter);

                    // The first status becomes the default id; the spinner listener sets it again
                    // from the reported position.
                    slctdfltrid=arrlst_filter.get(0)
                            .getAsString(getResources()
                                    .getString(R.string.TAG_SI_LIBBOOKSTAT_ID));

                }else{

                    List<String> labels = new ArrayList<String>();

                    // A single placeholder keeps the spinner usable; selecting it runs getbooks
                    // with "404" as the status id.
                    labels.add("No Batch Found");

                    ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(_context,
                            android.R.layout.simple_spinner_item, labels);

                    spnnr_filter.setAdapter(dataAdapter);

                }
            } catch(Exception e){
                // Any failure while building the labels falls back to the same placeholder spinner
                // as the empty case.
                Log.e(TAG, "onPostExecute: batchfetch error::"+e.toString() );

                List<String> labels = new ArrayList<String>();

                labels.add("No Batch Found");

                ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(_context,
                        android.R.layout.simple_spinner_item, labels);

                spnnr_filter.setAdapter(dataAdapter);

            }   // end catch
        }

    }


}
