/*
 * Builds the student dashboard. It reads the logged-in user's session values from shared
 * preferences, fills the drawer header (name, email, and an avatar downloaded over HTTP and cut to
 * a circle), and picks a school from local database rows. changeschool is the central step: it
 * stores the chosen school id and name, which every button and drawer item later passes on, and
 * starts getnews and getannouncement. Those tasks fill list fields in the background and build the
 * two rotating ViewAnimator carousels on the UI thread. A forced-update check runs once in
 * onCreate and can end the activity.
 */
package pk.brivolia.aldermin.Activities;

import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewAnimator;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

import pk.brivolia.aldermin.R;
import pk.brivolia.aldermin.Utilities.DbHandler;
import pk.brivolia.aldermin.Utilities.ForceUpdateChecker;
import pk.brivolia.aldermin.Utilities.JsonHandler;

/**
 * Registered as the drawer's item listener in onCreate, so every drawer menu tap arrives in
 * onNavigationItemSelected.
 */
public class StdDashActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    //#COMMON
    Context _context = this;
    String TAG = "StdDashAct";
    /**
     * Session preferences, opened in onCreate. They are read again when opening the profile screen
     * and cleared on logout.
     */
    SharedPreferences spref_sess;
    SharedPreferences.Editor edtr_sess;
    DbHandler dbhndlr;

    //#UI
    ImageView imgvw_loader_news, imgvw_loader_ann,imgvw_pic;
    LinearLayout lnlt_news, lnlt_ann;
    Button btn_ann,btn_diary,btn_attnd,btn_fee,btn_tmtbl,btn_profile;
    ViewAnimator vwanim_news, vwanim_ann;
    ImageButton imgbtn_goto_news;
    TextView txtvw_schlname;
    Animation anim_slide,anim_slideout,anim_rotate;

    //#VARS
    String _userid,_fname,_lname,_email,_pic,_dbname,_projname;
    /**
     * _schoolid is "404" when no school is known. changeschool overwrites it, and every intent and
     * both server fetches read its value at the moment they run.
     */
    String _schoolid,_schoolname,_familyid;

    /**
     * arrlst_schools holds this user's access rows and arrlst_schooldet holds all school rows,
     * both from the local database. The news and announcement lists are replaced at the start of
     * each background fetch and read in the matching onPostExecute.
     */
    ArrayList<ContentValues> arrlst_schools, arrlst_schooldet,arrlst_cv_news,arrlst_cv_announce;

    CountDownTimer cnt,cnt2;

    /**
     * Created with the activity on the main thread, so the carousel runnables posted to it run on
     * the UI thread and may call showNext. Both carousels share it, and onDestroy clears it.
     */
    Handler handler_carousel = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById call below, or those calls find nothing.
        setContentView(R.layout.activity_std_dash);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        //#UI wiring
        lnlt_news=(LinearLayout)findViewById(R.id.lnlt_news);
        lnlt_ann=(LinearLayout)findViewById(R.id.lnlt_announce);
        imgvw_loader_news=(ImageView)findViewById(R.id.imgvw_loader_news);
        imgvw_loader_ann=(ImageView)findViewById(R.id.imgvw_loader_ann);
        btn_ann=(Button)findViewById(R.id.btn_ann);
        btn_diary=(Button)findViewById(R.id.btn_diary);
        btn_attnd=(Button)findViewById(R.id.btn_attnd);
        btn_fee=(Button)findViewById(R.id.btn_fee);
        btn_tmtbl=(Button)findViewById(R.id.btn_timetable);
        btn_profile=(Button)findViewById(R.id.btn_profile);
        vwanim_news = (ViewAnimator)findViewById(R.id.vwanim_news);
        vwanim_ann=(ViewAnimator)findViewById(R.id.vwanim_announce);
        imgbtn_goto_news=(ImageButton)findViewById(R.id.imgbtn_goto_news);
        anim_slide= AnimationUtils.loadAnimation(_context,R.anim.slide_in_right);
        anim_slideout=AnimationUtils.loadAnimation(_context,R.anim.slide_out_left);

        // Every session key falls back to "404" when absent. The checks below use that value to
        // mean "missing".
        try{
            //#session values fetch
            spref_sess = getApplicationContext().getSharedPreferences(getResources().getString(R.string.spref_sess) ,MODE_PRIVATE);
            edtr_sess=spref_sess.edit();
            _userid=spref_sess.getString(getResources().getString(R.string.TAG_SI_APPUSERS_USERID),"404");
            _fname=spref_sess.getString(getResources().getString(R.string.TAG_SI_APPUSERS_FIRSTNAME),"404");
            _lname=spref_sess.getString(getResources().getString(R.string.TAG_SI_APPUSERS_LASTNAME),"404");
            _email=spref_sess.getString(getResources().getString(R.string.TAG_SI_APPUSERS_OFFICIALID),"404");
            _pic=spref_sess.getString(getResources().getString(R.string.TAG_SI_APPUSERS_USERPIC),"404");
            _dbname=spref_sess.getString(getResources().getString(R.string.TAG_DBNAME),"404");
            _projname=spref_sess.getString(getResources().getString(R.string.TAG_PROJNAME),"404");
            _familyid=spref_sess.getString(getResources().getString(R.string.TAG_SI_FAMILY_ID),"404");
            _schoolid=spref_sess.getString(getResources().getString(R.string.TAG_SI_APPUSERS_ACCESS_DETAILS_SCHOOLID),"404");
        }
        catch (Exception e){
            Log.e("TchrDashAct", "onCreate: spref_sess error::"+e.toString() );
        }

        dbhndlr=new DbHandler(_context);

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        // Header view 0 of the drawer holds the avatar, name, email and school name views. They
        // are looked up there, not in the activity layout.
        View headerview=navigationView.getHeaderView(0);
        imgvw_pic=(ImageView)headerview.findViewById(R.id.imgvw_pic);
        TextView txtvw_name=(TextView)headerview.findViewById(R.id.txtvw_name);
        TextView txtvw_email=(TextView)headerview.findViewById(R.id.txtvw_email);
        txtvw_schlname=(TextView)headerview.findViewById(R.id.txtvw_schlname);

        Log.e(TAG, "onCreate: setting avatar......" );
        try{
            Log.e(TAG, "onCreate: pic::"+_pic );
            // Empty, "404" or "null" picture names get the bundled avatar. Any other value starts
            // an async download, and any exception here also falls back to the bundled avatar.
            if(_pic.equals("")||_pic.equals(null)||_pic.equals("404")||_pic.equalsIgnoreCase("null")||_pic.isEmpty()){
                imgvw_pic.setImageResource(R.drawable.ic_avatar_small);
            }else {
                new setprofileimage().execute();
            }
        }
        catch (Exception e){
            Log.e(TAG, "onCreate: avatar setting error::"+e.toString() );
            imgvw_pic.setImageResource(R.drawable.ic_avatar_small);
        }

        // Name rule: neither name set gives "username not found", only one set shows that one,
        // both set gives "first last". For example, _fname "Ali" with _lname "404" shows "Ali".
        if(_fname.equals("404")||_fname.equals(null)||_fname.equalsIgnoreCase("null")||_fname.equals("")) {
            if(_lname.equals("404")||_lname.equals(null)||_lname.equalsIgnoreCase("null")||_lname.equals("")) {
                txtvw_name.setText("username not found");
            }else {
                txtvw_name.setText(_lname);
            }
        }else {
            txtvw_name.setText(_fname);
            if(_lname.equals("404")||_lname.equals(null)||_lname.equalsIgnoreCase("null")||_lname.equals("")) {

            }else {
                txtvw_name.setText(_fname+" "+_lname);
            }
        }

        // Only the "404" fallback counts as missing here. An empty stored email is shown as is.
        if(_email.equals("404")) {
            txtvw_email.setText("email not found");
        }else {
            txtvw_email.setText(_email);
        }

        checkUpdate();

        dbhndlr=new DbHandler(_context);
        spref_sess=getApplicationContext().getSharedPreferences(getResources().getString(R.string.spref_sess), MODE_PRIVATE);
        arrlst_schooldet=dbhndlr.select(getResources().getString(R.string.TAG_SI_SCHOOLS));
        // Selects access rows whose user id column equals the session user id, which is quoted
        // into the where clause.
        arrlst_schools=dbhndlr.select(getResources().getString(R.string.TAG_SI_APPUSERS_ACCESS_DETAILS),getResources().getString(R.string.TAG_SI_APPUSERS_ACCESS_DETAILS_USERID)+"='"+spref_sess.getString(getResources().getString(R.string.TAG_SI_APPUSERS_USERID),"404")+"'");
        // With no access rows, changeschool is never called. No fetch starts, and the school name
        // in the header stays as the layout set it.
        if(arrlst_schools.size()>0){
            try {
                // A school id passed by the starting intent takes precedence. If the extra is
                // absent, the null value makes the method call throw, and the catch sets "404".
                _schoolid=getIntent().getStringExtra((getResources().getString(R.string.TAG_SI_SCHOOLS_ID)));
                if(_schoolid.equals(null)||_schoolid.equals("404")||_schoolid.isEmpty()||_schoolid.equals("")){_schoolid="404";}
            } catch (Exception e) {
                Log.e(TAG, "onCreate: intent fetch error::"+e.toString() );
                _schoolid="404";
            }

            try {
                int schlid=0;
                String schlname="";
                // No school was passed, so the first access row's school id is used. Its name is
                // looked up in the school rows; if no row matches, the name stays "" and
                // changeschool still runs with the id.
                if( _schoolid.equals("404")){
                    schlid=Integer.valueOf(arrlst_schools.get(0).getAsString(getResources().getString(R.string.TAG_SI_APPUSERS_ACCESS_DETAILS_SCHOOLID)));

                    for (int i = 0; i < arrlst_schooldet.size(); i++) {
                        ContentValues cv=arrlst_schooldet.get(i);
                        String schoolid=cv.getAsString(getResources().getString(R.string.TAG_SI_SCHOOLS_ID));
                        if(schoolid.equals(String.valueOf(schlid))){
                            schlname=cv.getAsString(getResources().getString(R.string.TAG_SI_SCHOOLS_NAME));break;
                        }
                    }
                    changeschool(schlname,schlid);

                }else {
                    // Example: extra "12" gives schlid 12, which is compared as "12" with each
                    // school row id; the first match supplies the name. A non-numeric id throws in
                    // Integer.valueOf, the catch below logs it, and no school is set.
                    schlid=Integer.valueOf(_schoolid);
                    for (int i = 0; i < arrlst_schooldet.size(); i++) {
                        ContentValues cv=arrlst_schooldet.get(i);
                        String schoolid=cv.getAsString(getResources().getString(R.string.TAG_SI_SCHOOLS_ID));
                        if(schoolid.equals(String.valueOf(schlid))){
                            schlname=cv.getAsString(getResources().getString(R.string.TAG_SI_SCHOOLS_NAME));break;
                        }
                    }
                    changeschool(schlname,schlid);

                }

            }catch (Exception e){
                Log.e(TAG, "onCreateOptionsMenu: schoolset error::"+e.toString() );
            }

        }else {
            Log.e("TchrDashAct", "onCreateOptionsMenu: school fetch error");
        }

        // The same two Animation objects serve both animators, so any change to them affects both
        // carousels.
        vwanim_news.setInAnimation(anim_slide);
        vwanim_news.setOutAnimation(anim_slideout);
        vwanim_ann.setInAnimation(anim_slide);
        vwanim_ann.setOutAnimation(anim_slideout);

        // Opens the collaboration tabs at position "6", passing the school id current at click
        // time.
        imgbtn_goto_news.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i_news=new Intent(_context,StdCollabTabActivity.class);
                i_news.putExtra(getResources().getString(R.string.TAG_SI_SCHOOLS_ID),_schoolid);
                i_news.putExtra(getResources().getString(R.string.TAG_TABPOSITION),"6");
                startActivity(i_news);
            }
        });

        // Tab positions are passed as strings: announcements "6", diary "1", attendance "2",
        // timetable "3" and profile "0" in the academics tabs, and fee "0" in the my-stuff tabs.
        btn_ann.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i_ann=new Intent(_context,StdAcademicsTabActivity.class);
                i_ann.putExtra(getResources().getString(R.string.TAG_SI_SCHOOLS_ID),_schoolid);
                i_ann.putExtra(getResources().getString(R.string.TAG_TABPOSITION),"6");
                startActivity(i_ann);
            }
        });

        btn_diary.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i_diary=new Intent(_context,StdAcademicsTabActivity.class);
                i_diary.putExtra(getResources().getString(R.string.TAG_SI_SCHOOLS_ID),_schoolid);
                i_diary.putExtra(getResources().getString(R.string.TAG_TABPOSITION),"1");
                startActivity(i_diary);
            }
        });

        btn_attnd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i_attnd=new Intent(_context,StdAcademicsTabActivity.class);
                i_attnd.putExtra(getResources().getString(R.string.TAG_SI_SCHOOLS_ID),_schoolid);
                i_attnd.putExtra(getResources().getString(R.string.TAG_TABPOSITION),"2");
                startActivity(i_attnd);
            }
        });

        btn_fee.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(_context,StdMyStuffTabActivity.class);
                intent.putExtra(getResources().getString(R.string.TAG_SI_SCHOOLS_ID),_schoolid);
                intent.putExtra(getResources().getString(R.string.TAG_TABPOSITION),"0");
                startActivity(intent);
            }
        });

        btn_tmtbl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(_context,StdAcademicsTabActivity.class);
                intent.putExtra(getResources().getString(R.string.TAG_SI_SCHOOLS_ID),_schoolid);
                intent.putExtra(getResources().getString(R.string.TAG_TABPOSITION),"3");
                startActivity(intent);
            }
        });

        btn_profile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(_context,StdAcademicsTabActivity.class);
                intent.putExtra(getResources().getString(R.string.TAG_SI_SCHOOLS_ID),_schoolid);
                intent.putExtra(getResources().getString(R.string.TAG_TABPOSITION),"0");
                startActivity(intent);
            }
        });
    }

    /**
     * Registers a callback that receives an update URL and shows a dialog about it; check() starts
     * the checker. Any exception from the checker is logged and the dashboard carries on.
     */
    private void checkUpdate() {
        try {
            ForceUpdateChecker.with(this).onUpdateNeeded(new ForceUpdateChecker.OnUpdateNeededListener() {
                @Override
                public void onUpdateNeeded(final String updateUrl) {

                    Log.e(TAG, "onUpdateNeeded: True" );
                    AlertDialog dialog = new AlertDialog.Builder(_context)
                            .setTitle("New version available")
                            .setMessage("Please, update app to new version to avoid any disturbance.")
                            .setPositiveButton("Update",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            redirectStore(updateUrl);
                                        }
                                    }).setNegativeButton("No, thanks",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            finish();
                                        }
                                    }).create();

                    //show dialog and on forceclose & dismiss finish current activity
                    dialog.show();
                    // Setting the listener after show() still works because dismissal can only
                    // happen later, on a user action.
                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            finish();
                        }
                    });
                }
            }).check();
        }
        catch (Exception e){
            Log.e(TAG, "onCreate: force update error::"+e.toString() );
        }
    }

    /**
     * Returns a width-by-width square bitmap: an opaque oval is drawn, then SRC_IN keeps the
     * photo's pixels only where the oval has alpha. The red colour only supplies full alpha. A 200
     * wide by 300 high photo gives a 200 by 200 circle taken from its top 200 rows.
     */
    private Bitmap getCircleBitmap(Bitmap bitmap) {
        final Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),
                bitmap.getWidth(), Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(output);

        final int color = Color.RED;
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bitmap .getWidth(), bitmap.getWidth());
        final RectF rectF = new RectF(rect);

        paint.setAntiAlias(true);
        // Clears the new canvas to fully transparent, so pixels outside the oval stay see-through
        // after SRC_IN.
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);
        canvas.drawOval(rectF, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);

        // The input bitmap is recycled here, so callers must not draw or reuse it after this call.
        bitmap.recycle();

        return output;
    }

    /**
     * Called from onCreate once a school is chosen. It updates the header and the shared school
     * fields, then starts both fetches, which run independently and each finish their own
     * carousel.
     */
    public void changeschool(String name,int id){
        txtvw_schlname.setText(name);
        _schoolid=String.valueOf(id);
        _schoolname=name;
        // Each run with more than one item posts a new repeating carousel runnable on the shared
        // handler. Nothing here removes earlier runnables before onDestroy.
        new getnews().execute();
        new getannouncement().execute();
    }

    /**
     * Opens the update URL with ACTION_VIEW so the system picks a store or browser. NEW_TASK
     * launches it in its own task.
     */
    private void redirectStore(String updateUrl) {
        final Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(updateUrl));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        // A null token removes every pending callback and message, which stops both self-reposting
        // carousel loops. Without this they would keep calling showNext after the activity is
        // gone.
        handler_carousel.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Back closes an open drawer first and only leaves the activity when the drawer is already
        // closed.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();
        if (id == R.id.nav_stuff) {
            Log.e(TAG, "onNavigationItemSelected: StdDash:: schoolid::"+_schoolid );
            Intent it_stdmy=new Intent(_context,StdMyStuffActivity.class);
            it_stdmy.putExtra(getResources().getString(R.string.TAG_SI_SCHOOLS_ID),_schoolid);
            it_stdmy.putExtra(getResources().getString(R.string.TAG_SI_SCHOOLS_NAME),_schoolname);
            startActivity(it_stdmy);
        } else if (id == R.id.nav_academics) {
            Intent i_academics=new Intent(_context,StdAcademicsActivity.class);
            i_academics.putExtra(getResources().getString(R.string.TAG_SI_SCHOOLS_ID),_schoolid);
            i_academics.putExtra(getResources().getString(R.string.TAG_SI_SCHOOLS_NAME),_schoolname);
            startActivity(i_academics);
        } else if (id == R.id.nav_collab) {
            Intent i_collab=new Intent(_context,StdCollabActivity.class);
            i_collab.putExtra(getResources().getString(R.string.TAG_SI_SCHOOLS_ID),_schoolid);
            i_collab.putExtra(getResources().getString(R.string.TAG_SI_SCHOOLS_NAME),_schoolname);
            startActivity(i_collab);
        } else if (id == R.id.nav_profile) {
            Intent i_profile=new Intent(_context,StdProfileActivity.class);
            i_profile.putExtra(getResources().getString(R.string.TAG_SI_SCHOOLS_ID),_schoolid);
            Log.e(TAG, "onNavigationItemSelected: std contentvals::"+spref_to_contentvals(spref_sess) );
            i_profile.putExtra("stddetails",spref_to_contentvals(spref_sess));
            startActivity(i_profile);
        } else if (id == R.id.nav_about) {
            Intent it_orgprofle=new Intent(_context,AboutActivity.class);
            it_orgprofle.putExtra(getResources().getString(R.string.TAG_SI_SCHOOLS_ID),_schoolid);
            it_orgprofle.putExtra(getResources().getString(R.string.TAG_SI_SCHOOLS_NAME),_schoolname);
            startActivity(it_orgprofle);
        } else if(id == R.id.nav_logout){
            logout(_context);
        }

        // The drawer closes after every selection, including logout. Returning true marks the item
        // as selected.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Clears every session value and commits synchronously, so the cleared state is stored before
     * the login screen starts. finish() then removes the dashboard from the back stack.
     */
    public void logout(Context context) {
        //remove shared values
        SharedPreferences spref=getApplicationContext().getSharedPreferences(getResources().getString(R.string.spref_sess), MODE_PRIVATE);
        SharedPreferences.Editor edtr=spref.edit();
        edtr.clear();
        edtr.commit();
        startActivity(new Intent(context, LoginActivity.class));
        finish();
    }

    /**
     * Copies every preference entry into ContentValues as a string via toString(). For example, an
     * int 5 becomes "5" and a boolean true becomes "true", so the receiving screen sees strings
     * only.
     */
    public ContentValues spref_to_contentvals(SharedPreferences spref) {
        ContentValues cv =new ContentValues();
        Map<String, ?> allEntries = spref.getAll();
        for (Map.Entry<String, ?> entry : allEntries.entrySet()) {
            Log.d("map values", entry.getKey() + ": " + entry.getValue().toString());
            cv.put(entry.getKey(),entry.getValue().toString());
        }
        Log.e("SyncOnExit", "spref_to_cv: item count::"+cv.size() );
        return cv;
    }

    //#async set profile image
    public class setprofileimage extends AsyncTask<String, String, String> {
        /**
         * Written by doInBackground on a worker thread and read in onPostExecute on the UI thread.
         * AsyncTask orders these two steps, so no locking is needed.
         */
        Bitmap bmp;
        Boolean bool_pic=false;

        @Override
        protected String doInBackground(String... voids) {
            try{
                // The picture URL is url_root, then _projname, then "/", then url_pics_stds, then
                // the stored file name.
                String source = getResources().getString(R.string.url_root)+_projname+"/"+ getResources().getString(R.string.url_pics_stds)+_pic;
                URL url = new URL(source);
                Log.e(TAG, "doInBackground: url profile pic::"+url.toString() );
                bmp = BitmapFactory.decodeStream(url
                        .openConnection().getInputStream());
                // bool_pic is set only when decoding gives a bitmap. A null bitmap from
                // decodeStream falls back to the bundled avatar.
                bool_pic=bmp!=null;
            }
            catch (Exception e){
                e.printStackTrace();
                bool_pic=false;
                Log.e(TAG, "onCreate: profile image error::"+e.toString() );
            }
            return null;
        }

        /**
         * AsyncTask calls this on the UI thread after doInBackground, so updating imgvw_pic here
         * is allowed.
         */
        protected void onPostExecute(String result) {
            if(bool_pic) {
                imgvw_pic.setImageBitmap(getCircleBitmap(bmp));
            }else {
                imgvw_pic.setImageResource(R.drawable.ic_avatar_small);
            }
        }
    }

    //#async get news
    public class getnews extends AsyncTask<String, String, String> {

        /**
         * True only when the server reports success and returns at least one news item. Every
         * failure path resets it to false.
         */
        Boolean bool_newspres=false;

        @Override
        protected void onPreExecute() {
            Log.e(TAG, "onPreExecute: news started" );
            // Spins the loader while the request runs; onPostExecute stops it and hides the
            // loader.
            imgvw_loader_news.startAnimation(new AnimationUtils().loadAnimation(_context,R.anim.rotate));
            imgvw_loader_news.setVisibility(View.VISIBLE);
            Log.e(TAG, "onPreExecute: news started 2" );
        }

        @Override
        protected String doInBackground(String... strings) {
            // A fresh list each run, so results from an earlier school never mix with the new
            // ones.
            arrlst_cv_news=new ArrayList<>();

            List<NameValuePair> nvp=new ArrayList<NameValuePair>();
            nvp.add(new BasicNameValuePair(getResources().getString(R.string.TAG_SI_NEWS_SCHOOLID),_schoolid));
            // The school id and database name are sent as POST form pairs. The server picks the
            // news by these two values.
            nvp.add(new BasicNameValuePair(getResources().getString(R.string.TAG_DBNAME),_dbname));

            Log.e(TAG, "doInBackground: posting list news::"+nvp.toString() );
            JsonHandler jhndlr=new JsonHandler();
            JSONObject jsb_resp=jhndlr.makeHttpRequest(getResources().getString(R.string.url_slct_news),"POST",nvp);

            try {
                // A null response or missing key throws and lands in the catch. A missing field on
                // any item also throws there, so one bad item turns the whole result into "no
                // news" even if earlier items were already added.
                if(jsb_resp.getInt(getResources().getString(R.string.TAG_SUCCESS))==1){
                    bool_newspres=true;
                    JSONArray json_newsmssgs=jsb_resp.getJSONArray(getResources().getString(R.string.TAG_SI_NEWS));
                    if(json_newsmssgs.length()>0){
                        for(int i=0;i<json_newsmssgs.length();i++) {
                            JSONObject jsb_msg = json_newsmssgs.getJSONObject(i);
                            String id = jsb_msg.getString(getResources().getString(R.string.TAG_SI_NEWS_ID));
                            String title = jsb_msg.getString(getResources().getString(R.string.TAG_SI_NEWS_TITLE));
                            String content =jsb_msg.getString(getResources().getString(R.string.TAG_SI_NEWS_NEW_CONTENT));
                            String date=jsb_msg.getString(getResources().getString(R.string.TAG_SI_NEWS_DATE));
                            String schlid=jsb_msg.getString(getResources().getString(R.string.TAG_SI_NEWS_SCHOOLID));
                            String active=jsb_msg.getString(getResources().getString(R.string.TAG_SI_NEWS_ACTIVE));

                            ContentValues cv_news = new ContentValues();
                            cv_news.put(getResources().getString(R.string.TAG_SI_NEWS_ID),id);
                            cv_news.put(getResources().getString(R.string.TAG_SI_NEWS_TITLE),title);
                            cv_news.put(getResources().getString(R.string.TAG_SI_NEWS_NEW_CONTENT),content);
                            cv_news.put(getResources().getString(R.string.TAG_SI_NEWS_DATE),date);
                            cv_news.put(getResources().getString(R.string.TAG_SI_NEWS_SCHOOLID),schlid);
                            cv_news.put(getResources().getString(R.string.TAG_SI_NEWS_ACTIVE),active);
                            arrlst_cv_news.add(cv_news);
                        }
                    }else {
                        Log.e("TecherDashAct", "doInBackground: no news found");
                        bool_newspres=false;
                    }
                }else {
                    bool_newspres=false;
                    Log.e("TecherDashAct", "doInBackground: error in news fetching");
                }
            }
            catch (Exception e){
                bool_newspres=false;
                Log.e("TecherDashAct", "doInBackground: news fetching error::"+e.toString() );
            }

            return null;
        }

        protected void onPostExecute(String result) {
            Log.e(TAG, "onPreExecute: news finished" );
            // Reveals the news area and stops the loader whether or not the fetch succeeded.
            lnlt_news.setVisibility(View.VISIBLE);
            imgvw_loader_news.setVisibility(View.INVISIBLE);
            imgvw_loader_news.clearAnimation();
            if(bool_newspres){
                Log.d("TeacherDashAct", "onPostExecute: News Response::"+arrlst_cv_news.toString());
                vwanim_news.removeAllViews();
                for (int i = 0; i < arrlst_cv_news.size(); i++) {
                    ContentValues cv_news=arrlst_cv_news.get(i);
                    String str_title=cv_news.getAsString(getResources().getString(R.string.TAG_SI_NEWS_TITLE));
                    String str_content=cv_news.getAsString(getResources().getString(R.string.TAG_SI_NEWS_NEW_CONTENT));
                    String str_date=cv_news.getAsString(getResources().getString(R.string.TAG_SI_NEWS_DATE));

                    View view_news=View.inflate(_context, R.layout.view_news, null);
                    TextView txtvw_title=(TextView)view_news.findViewById(R.id.txtvw_title);
                    TextView txtvw_content=(TextView)view_news.findViewById(R.id.txtvw_content);
                    TextView txtvw_date=(TextView)view_news.findViewById(R.id.txtvw_date);
                    txtvw_title.setText(str_title);
                    txtvw_content.setText(str_content);

                    String date="";
                    // The date is split on "-" into year, month and day, and printed as "day
                    // MonthName, year". A month part of "03" gives 3 and index 2 of arr_months.
                    date=str_date.split("-")[2]+" "+getResources().getStringArray(R.array.arr_months)[Integer.valueOf(str_date.split("-")[1])-1]+", "+str_date.split("-")[0];

                    txtvw_date.setText("posted on ~ "+date);
                    vwanim_news.addView(view_news);
                }

                // The carousel starts only with two or more items. The first run happens at once,
                // so the second item shows almost immediately, then the view changes every 5000
                // ms. showNext wraps from the last child back to the first.
                if(arrlst_cv_news.size()>1){

                    handler_carousel.post(new Runnable() {
                        @Override
                        public void run() {
                            vwanim_news.showNext();
                            handler_carousel.postDelayed(this, 5000);
                        }
                    });
                }
            }else {
                Log.d("TeacherDashAct", "onPostExecute: News Response:: No News Found");
                vwanim_news.removeAllViews();
                // The cancel call sits in a try/catch, and any failure from it is only logged.
                try {
                    cnt.cancel();
                }catch (Exception e){
                    Log.e(TAG, "onPostExecute: Countercancel error::"+e.toString() );
                }
                // The empty state reuses the news item layout, showing just the content text and
                // hiding title and date.
                View view_news=View.inflate(_context, R.layout.view_news, null);
                TextView txtvw_title=(TextView)view_news.findViewById(R.id.txtvw_title);
                TextView txtvw_content=(TextView)view_news.findViewById(R.id.txtvw_content);
                TextView txtvw_date=(TextView)view_news.findViewById(R.id.txtvw_date);
                txtvw_content.setText("No News Found");
                txtvw_title.setVisibility(View.GONE);
                txtvw_date.setVisibility(View.GONE);
                vwanim_news.addView(view_news);
            }
        }
    }

    public class getannouncement extends AsyncTask<String, String, String> {

        /**
         * Same rule as the news flag: true only for success with a non-empty announcements array.
         */
        Boolean bool_isannpresent=false;

        @Override
        protected void onPreExecute() {

            imgvw_loader_ann.setVisibility(View.VISIBLE);
            imgvw_loader_ann.startAnimation(new AnimationUtils().loadAnimation(_context,R.anim.rotate));
        }

        @Override
        protected String doInBackground(String... strings) {

            arrlst_cv_announce=new ArrayList<>();
            List<NameValuePair> nvp=new ArrayList<NameValuePair>();
            // Sends the school id under the announcements school-id key plus the database name,
            // mirroring the news request.
            nvp.add(new BasicNameValuePair(getResources().getString(R.string.TAG_SI_ANNOUNCEMENTS_SCHLID),_schoolid));
            nvp.add(new BasicNameValuePair(getResources().getString(R.string.TAG_DBNAME),_dbname));

            try {
                JsonHandler jhndlr=new JsonHandler();
                JSONObject jsb_resp=jhndlr.makeHttpRequest(getResources().getString(R.string.url_slct_announcement),"POST",nvp);
                // Unlike the news task, the request itself sits inside the try, so an exception
                // thrown while making the call also ends in the "no announcements" state.
                if(jsb_resp.getInt(getResources().getString(R.string.TAG_SUCCESS))==1) {
                    bool_isannpresent=true;
                    JSONArray json_announcements=jsb_resp.getJSONArray(getResources().getString(R.string.TAG_SI_ANNOUNCEMENTS));
                    if(json_announcements.length()>0) {
                        for (int i=0;i<json_announcements.length();i++) {
                            JSONObject jsb_msg=json_announcements.getJSONObject(i);
                            String id=jsb_msg.getString(getResources().getString(R.string.TAG_SI_ANNOUNCEMENTS_ID));
                            String title =jsb_msg.getString(getResources().getString(R.string.TAG_SI_ANNOUNCEMENTS_TITLE));
                            String startdate=jsb_msg.getString(getResources().getString(R.string.TAG_SI_ANNOUNCEMENTS_STARTDATE));
                            String enddate=jsb_msg.getString(getResources().getString(R.string.TAG_SI_ANNOUNCEMENTS_ENDDATE));
                            String msg=jsb_msg.getString(getResources().getString(R.string.TAG_SI_ANNOUNCEMENTS_MSG));
                            String additionl=jsb_msg.getString(getResources().getString(R.string.TAG_SI_ANNOUNCEMENTS_ADDITIONAL));
                            String schlid=jsb_msg.getString(getResources().getString(R.string.TAG_SI_ANNOUNCEMENTS_SCHLID));
                            String active=jsb_msg.getString(getResources().getString(R.string.TAG_SI_ANNOUNCEMENTS_ACTIVE));

                            ContentValues cv_announce = new ContentValues();
                            cv_announce.put(getResources().getString(R.string.TAG_SI_ANNOUNCEMENTS_ID),id);
                            cv_announce.put(getResources().getString(R.string.TAG_SI_ANNOUNCEMENTS_TITLE),title);
                            cv_announce.put(getResources().getString(R.string.TAG_SI_ANNOUNCEMENTS_STARTDATE),startdate);
                            cv_announce.put(getResources().getString(R.string.TAG_SI_ANNOUNCEMENTS_ENDDATE),enddate);
                            cv_announce.put(getResources().getString(R.string.TAG_SI_ANNOUNCEMENTS_MSG),msg);
                            cv_announce.put(getResources().getString(R.string.TAG_SI_ANNOUNCEMENTS_ADDITIONAL),additionl);
                            cv_announce.put(getResources().getString(R.string.TAG_SI_ANNOUNCEMENTS_SCHLID),schlid);
                            cv_announce.put(getResources().getString(R.string.TAG_SI_ANNOUNCEMENTS_ACTIVE),active);
                            arrlst_cv_announce.add(cv_announce);
                        }
                    }else {
                        bool_isannpresent=false;Log.e("TchrdashAct", "doInBackground: No Announcement found");
                    }
                }else {
                    bool_isannpresent=false;Log.e("TchrdashAct", "doInBackground: Announcement error");
                }
            }
            catch (Exception e){
                bool_isannpresent=false;Log.e("TchrdashAct", "doInBackground: Announcement error::"+e.toString() );}

            return null;
        }

        protected void onPostExecute(String result) {
            // Reveals the announcement area and stops its loader on every outcome.
            lnlt_ann.setVisibility(View.VISIBLE);
            imgvw_loader_ann.setVisibility(View.INVISIBLE);
            imgvw_loader_ann.clearAnimation();

            if(bool_isannpresent){
                vwanim_ann.removeAllViews();
                for (int i = 0; i < arrlst_cv_announce.size(); i++) {
                    ContentValues cv_announce=arrlst_cv_announce.get(i);
                    String str_title=cv_announce.getAsString(getResources().getString(R.string.TAG_SI_ANNOUNCEMENTS_TITLE));
                    String str_content=cv_announce.getAsString(getResources().getString(R.string.TAG_SI_ANNOUNCEMENTS_MSG));
                    String str_sdate=cv_announce.getAsString(getResources().getString(R.string.TAG_SI_ANNOUNCEMENTS_STARTDATE));

                    View view_news=View.inflate(_context, R.layout.view_news, null);
                    TextView txtvw_title=(TextView)view_news.findViewById(R.id.txtvw_title);
                    TextView txtvw_content=(TextView)view_news.findViewById(R.id.txtvw_content);
                    TextView txtvw_date=(TextView)view_news.findViewById(R.id.txtvw_date);
                    txtvw_title.setText(str_title);
                    txtvw_content.setText(str_content);

                    String date="";
                    // The start date is shown as "posted on", using the same year-month-day split
                    // and month-name lookup as the news dates.
                    date=str_sdate.split("-")[2]+" "+getResources().getStringArray(R.array.arr_months)[Integer.valueOf(str_sdate.split("-")[1])-1]+", "+str_sdate.split("-")[0];

                    txtvw_date.setText("posted on ~ "+date);
                    vwanim_ann.addView(view_news);
                }
                // Uses the same shared handler as the news carousel, and the same rules: start
                // only with two or more items, then move every 5000 ms and wrap around.
                if(arrlst_cv_announce.size()>1){
                    handler_carousel.post(new Runnable() {
                        @Override
                        public void run() {
                            vwanim_ann.showNext();
                            handler_carousel.postDelayed(this, 5000);
                        }
                    });
                }
            }else {
                vwanim_ann.removeAllViews();
                try {
                    cnt2.cancel();
                }catch (Exception e){
                    Log.e("TchrDashAct", "onPostExecute: Countercancel error::"+e.toString() );
                }
                // The empty state is built from the news item layout, showing only the "No
                // Announcement Found" text.
                View view_news=View.inflate(_context, R.layout.view_news, null);
                TextView txtvw_title=(TextView)view_news.findViewById(R.id.txtvw_title);
                TextView txtvw_content=(TextView)view_news.findViewById(R.id.txtvw_content);
                TextView txtvw_date=(TextView)view_news.findViewById(R.id.txtvw_date);
                txtvw_content.setText("No Announcement Found");
                txtvw_title.setVisibility(View.GONE);
                txtvw_date.setVisibility(View.GONE);
                vwanim_ann.addView(view_news);
            }
        }
    }


}
