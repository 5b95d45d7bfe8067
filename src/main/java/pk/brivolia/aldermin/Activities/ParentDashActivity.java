/*
 * Parent dashboard screen: it reads the signed-in session from shared preferences, fills the
 * navigation drawer header with name, email and a circular avatar, picks the active school and
 * loads three remote lists. The school comes from an intent extra or, failing that, from the first
 * school in the local access table. changeschool stores it in _schoolid and _schoolname and starts
 * the news and announcement tasks, while getstds loads the family's students separately by family
 * id. Each AsyncTask does its network work in doInBackground, keeps the result in an outer-class
 * list or flag, and builds views in onPostExecute on the main thread. News and announcements with
 * more than one item are cycled by runnables on handler_rotate, which onDestroy clears, while
 * buttons and drawer items open other screens with the current school id and a tab position
 * string.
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

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

import pk.brivolia.aldermin.R;
import pk.brivolia.aldermin.Utilities.ConnectivityCheck;
import pk.brivolia.aldermin.Utilities.DbHandler;
import pk.brivolia.aldermin.Utilities.ForceUpdateChecker;
import pk.brivolia.aldermin.Utilities.JsonHandler;

/**
 * Acts as its own drawer listener: onCreate registers this instance with the NavigationView, so
 * drawer taps arrive in onNavigationItemSelected.
 */
public class ParentDashActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {
    String TAG = getClass().getSimpleName();
    /**
     * Session store opened in onCreate; logout clears the same named preferences file through a
     * separate handle it opens itself.
     */
    SharedPreferences spref_sess;
    SharedPreferences.Editor edtr_sess;
    Context _context;
    /**
     * Session values read in onCreate, where the string "404" marks a missing value. _email and
     * _schoolid start with it, so checks against "404" hold before anything is loaded. _schoolid
     * and _schoolname are replaced by changeschool; _schoolid goes with most navigation intents
     * and _schoolname with the drawer ones.
     */
    String _userid, _fname, _lname, _pic, _email = "404", _dbname, _schoolid = "404", _projname , _familyid, _schoolname;
    int threadchk = 0;
    Animation anim_rotate, anim_slide, anim_slideout;

    /**
     * arrlst_schools holds the user's rows from the access-details table and arrlst_schooldet
     * every row of the schools table, both read once in onCreate. arrlst_stds is rebuilt by
     * getstds on its worker thread and read in its onPostExecute.
     */
    ArrayList<ContentValues> arrlst_schools, arrlst_schooldet, arrlst_stds;
    /**
     * Each is replaced with a fresh list at the start of a news or announcement fetch, filled in
     * the background and read by the matching onPostExecute.
     */
    ArrayList<ContentValues> arrlst_cv_news, arrlst_cv_announce;
    DbHandler dbhndlr;
    ConnectivityCheck connchk;
    /**
     * JsonHandler used by the fetch tasks for their POST requests; getstds assigns a new instance
     * to this field before its own request.
     */
    JsonHandler jhndlr = new JsonHandler();

    ImageView imgvw_pic, imgvw_loader_news, imgvw_loader_ann, imgvw_loader_std;
    TextView txtvw_schlname, txtvw_error;
    LinearLayout lnlt_news, lnlt_announce, lnlt_stds;
    ImageButton imgbtn_goto_news;
    ViewAnimator vwanim_news, vwanim_announce;
    Button btn_ann, btn_diary, btn_attnd, btn_fee, btn_tmtbl, btn_ptm;
    CountDownTimer cnt, cnt2;
    /**
     * Created together with the activity on the main thread, so it posts to the main looper. The
     * rotation runnables therefore run where they may call showNext on the ViewAnimators, and
     * onDestroy clears every pending post.
     */
    Handler handler_rotate = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_parent_dash);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        lnlt_stds = (LinearLayout) findViewById(R.id.lnlt_stds);
        imgvw_loader_news = (ImageView) findViewById(R.id.imgvw_loader_news);
        imgvw_loader_ann = (ImageView) findViewById(R.id.imgvw_loader_ann);
        imgvw_loader_std = (ImageView) findViewById(R.id.imgvw_loader_std);

        _context = this;

        connchk = new ConnectivityCheck(_context);
        connchk.isConnected_snackbar(getWindow().getDecorView().getRootView());

        btn_ann = (Button) findViewById(R.id.btn_ann);
        btn_diary = (Button) findViewById(R.id.btn_diary);
        btn_attnd = (Button) findViewById(R.id.btn_attnd);
        btn_fee = (Button) findViewById(R.id.btn_fee);
        btn_tmtbl = (Button) findViewById(R.id.btn_timetable);
        btn_ptm = (Button) findViewById(R.id.btn_ptm);

        // anim_rotate is shared by the student loader and every student thumbnail's loader; the
        // news and announcement tasks load their own rotate animation on each run.
        anim_rotate = AnimationUtils.loadAnimation(_context, R.anim.rotate);
        anim_slide = AnimationUtils.loadAnimation(_context, R.anim.slide_in_right);
        anim_slideout = AnimationUtils.loadAnimation(_context, R.anim.slide_out_left);

        txtvw_error = (TextView) findViewById(R.id.txtvw_error);

        lnlt_news = (LinearLayout) findViewById(R.id.lnlt_news);
        lnlt_announce = (LinearLayout) findViewById(R.id.lnlt_announce);
        vwanim_news = (ViewAnimator) findViewById(R.id.vwanim_news);
        vwanim_announce = (ViewAnimator) findViewById(R.id.vwanim_announce);
        imgbtn_goto_news = (ImageButton) findViewById(R.id.imgbtn_goto_news);

        // Every key is read with "404" as its default, so an absent key yields the marker rather
        // than null. A failure here is only logged and leaves the remaining fields as they were.
        try {
            spref_sess = getApplicationContext().getSharedPreferences(getResources().getString(R.string.spref_sess), Context.MODE_PRIVATE);
            edtr_sess = spref_sess.edit();
            _userid = spref_sess.getString(getResources().getString(R.string.TAG_SI_APPUSERS_USERID), "404");
            _fname = spref_sess.getString(getResources().getString(R.string.TAG_SI_APPUSERS_FIRSTNAME), "404");
            _lname = spref_sess.getString(getResources().getString(R.string.TAG_SI_APPUSERS_LASTNAME), "404");
            _email = spref_sess.getString(getResources().getString(R.string.TAG_SI_APPUSERS_OFFICIALID), "404");
            _pic = spref_sess.getString(getResources().getString(R.string.TAG_SI_APPUSERS_USERPIC), "404");
            _dbname = spref_sess.getString(getResources().getString(R.string.TAG_DBNAME), "404");
            _projname = spref_sess.getString(getResources().getString(R.string.TAG_PROJNAME), "404");
            _familyid = spref_sess.getString(getResources().getString(R.string.TAG_SI_FAMILY_ID), "404");
            // Logs every session entry through spref_to_arrlst; in this file the returned list is
            // used only for this message.
            Log.e(TAG, "onCreate: spref_sess" + spref_to_arrlst(spref_sess));
        } catch (Exception e) {
            Log.e(TAG, "onCreate: spref_sess error::" + e.toString());
        }
        dbhndlr = new DbHandler(_context);


        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The toggle ties the toolbar's drawer icon to the layout, and syncState sets the icon to
        // match whether the drawer starts open.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        // The drawer header is the first header view; the avatar, name, email and school name
        // views live inside it, not in the activity layout.
        View header = navigationView.getHeaderView(0);

        imgvw_pic = (ImageView) header.findViewById(R.id.imgvw_pic);
        TextView txtvwName = (TextView) header.findViewById(R.id.txtvw_name);
        TextView txtvwEmail = (TextView) header.findViewById(R.id.txtvw_email);
        txtvw_schlname = (TextView) header.findViewById(R.id.txtvw_schlname);


        Log.e(TAG, "onCreate: setting avatar......");
        // The avatar download starts only for a picture name that is not empty, not "404" and not
        // the text "null" in any case. Otherwise, or if the check throws, the bundled small avatar
        // is shown at once.
        try {
            if(!_pic.equals("") && !_pic.equals(null) && !_pic.equals("404") && !_pic.equalsIgnoreCase("null")&& !_pic.isEmpty()){

                setprofileimage spfimg = new setprofileimage();
                spfimg.execute();
            }else {
                imgvw_pic.setImageResource(R.drawable.ic_avatar_small);
            }
        } catch (Exception e) {
            Log.e(TAG, "onCreate: avatar setting error::" + e.toString());
            imgvw_pic.setImageResource(R.drawable.ic_avatar_small);
        }

        // Header name rules: first and last name when both are usable, either one alone when only
        // it is, and a fixed message when neither is. A value counts as usable unless it is "404",
        // empty or "null" in any case; for first "A" and last "null" the header shows just "A".
        if(!_fname.equals("404") && !_fname.equals(null) && !_fname.equalsIgnoreCase("null") && !_fname.equals("")){
            txtvwName.setText(_fname);
            if(!_lname.equals("404") && !_lname.equals(null) && !_lname.equalsIgnoreCase("null") && !_lname.equals("")){
                txtvwName.setText(_fname + " " + _lname);
            }

        }else if(!_lname.equals("404") && !_lname.equals(null) && !_lname.equalsIgnoreCase("null") && !_lname.equals("")){
            txtvwName.setText(_lname);
        }else {
            txtvwName.setText("username not found");
        }

        // Only the "404" default leads to the fallback text; any other stored value, even an empty
        // one, is shown as it is.
        if(_email.equals("404")){
            txtvwEmail.setText("email not found");
        }else {
            txtvwEmail.setText(_email);
        }

        dbhndlr = new DbHandler(_context);
        spref_sess = getApplicationContext().getSharedPreferences(getResources().getString(R.string.spref_sess), Context.MODE_PRIVATE);
        // All school rows, used below only to turn a school id into its display name.
        arrlst_schooldet = dbhndlr.select(getResources().getString(R.string.TAG_SI_SCHOOLS));

        // Rows of the access-details table whose user id column equals the session user id. With
        // no rows no school is chosen, and onCreate does not call changeschool, so the news and
        // announcement tasks are not started.
        arrlst_schools = dbhndlr.select(getResources().getString(R.string.TAG_SI_APPUSERS_ACCESS_DETAILS), getResources().getString(R.string.TAG_SI_APPUSERS_ACCESS_DETAILS_USERID) +"='"+ spref_sess.getString(getResources().getString(R.string.TAG_SI_APPUSERS_USERID), "404") + "'");
        if (arrlst_schools.size() > 0) {

            try {
                // getStringExtra returns null when the extra is absent; the first equals call on
                // it then throws and the catch below sets the marker. Both an absent and an empty
                // extra therefore end as "404".
                _schoolid = getIntent().getStringExtra(getResources().getString(R.string.TAG_SI_SCHOOLS_ID));

                if (_schoolid.equals(null) || _schoolid.equals("404") || _schoolid.isEmpty() || _schoolid.equals("")) {
                    _schoolid = "404";
                }

            } catch (Exception e) {
                Log.e(TAG, "onCreate: intent fetch error::" + e.toString());
                _schoolid = "404";
            }

            try {

                // Without an extra the first access row's school is used; with one, the extra's
                // id. Both branches parse the id to int, so a non-numeric value throws, skips
                // changeschool and lands in the catch. The parsed id is turned back into a string
                // for matching, so an extra "012" matches a school row whose id is "12". If no row
                // matches, the name stays empty and changeschool still runs with it.
                if (_schoolid.equals("404")) {

                    int schoolid = Integer.valueOf(arrlst_schools.get(0).getAsString(getResources().getString(R.string.TAG_SI_APPUSERS_ACCESS_DETAILS_SCHOOLID)));
                    String schoolname = "";

                    for (int i = 0; i < arrlst_schooldet.size(); i++) {
                        ContentValues cv = arrlst_schooldet.get(i);

                        if (cv.getAsString(getResources().getString(R.string.TAG_SI_SCHOOLS_ID)).equals(String.valueOf(schoolid))) {
                            schoolname = cv.getAsString(getResources().getString(R.string.TAG_SI_SCHOOLS_NAME));
                            break;
                        }
                    }
                    changeschool(schoolname, schoolid);

                } else {
                    int schoolid = Integer.valueOf(_schoolid);
                    String schoolname = "";

                    for (int i = 0; i < arrlst_schooldet.size(); i++) {
                        ContentValues cv = arrlst_schooldet.get(i);

                        if (cv.getAsString(getResources().getString(R.string.TAG_SI_SCHOOLS_ID)).equals(String.valueOf(schoolid))) {
                            schoolname = cv.getAsString(getResources().getString(R.string.TAG_SI_SCHOOLS_NAME));
                            break;
                        }
                    }
                    changeschool(schoolname, schoolid);
                }

            } catch (Exception e) {
                Log.e(TAG, "schoolset error::"+e.toString());
            }

        } else {
            Log.e(TAG, "school fetch error");
        }

        // Runs after the school is set. When the checker reports a required update, the dialog it
        // shows closes this screen whichever way the dialog ends.
        checkUpdate();



        // showNext on either animator slides the new child in from the right while the old one
        // slides out to the left.
        vwanim_news.setInAnimation(anim_slide);
        vwanim_news.setOutAnimation(anim_slideout);
        vwanim_announce.setInAnimation(anim_slide);
        vwanim_announce.setOutAnimation(anim_slideout);

        // Every tab button reads _schoolid when clicked, not when its listener is built, so it
        // reflects the latest changeschool. Tab positions go as strings: collab tabs 3 news, 2
        // announcements and 0 PTM; academics tabs 0 diary, 1 timetable and 2 attendance.
        imgbtn_goto_news.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(_context, ParCollabTabActivity.class);
                intent.putExtra(getResources().getString(R.string.TAG_SI_SCHOOLS_ID), _schoolid);
                intent.putExtra(getResources().getString(R.string.TAG_TABPOSITION), "3");
                startActivity(intent);
            }
        });

        btn_ann.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(_context, ParCollabTabActivity.class);
                intent.putExtra(getResources().getString(R.string.TAG_SI_SCHOOLS_ID), _schoolid);
                intent.putExtra(getResources().getString(R.string.TAG_TABPOSITION), "2");
                startActivity(intent);
            }
        });

        btn_diary.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(_context, ParAcademicsTabActivity.class);
                intent.putExtra(getResources().getString(R.string.TAG_SI_SCHOOLS_ID), _schoolid);
                intent.putExtra(getResources().getString(R.string.TAG_TABPOSITION), "0");
                startActivity(intent);
            }
        });

        btn_attnd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(_context, ParAcademicsTabActivity.class);
                intent.putExtra(getResources().getString(R.string.TAG_SI_SCHOOLS_ID), _schoolid);
                intent.putExtra(getResources().getString(R.string.TAG_TABPOSITION), "2");
                startActivity(intent);
            }
        });

        // The fee screen is the only button target opened with no school id or tab extra.
        btn_fee.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(_context, StdLedgerActivity.class);
                startActivity(intent);
            }
        });

        btn_tmtbl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(_context, ParAcademicsTabActivity.class);
                intent.putExtra(getResources().getString(R.string.TAG_SI_SCHOOLS_ID), _schoolid);
                intent.putExtra(getResources().getString(R.string.TAG_TABPOSITION), "1");
                startActivity(intent);
            }
        });

        btn_ptm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(_context, ParCollabTabActivity.class);
                intent.putExtra(getResources().getString(R.string.TAG_SI_SCHOOLS_ID), _schoolid);
                intent.putExtra(getResources().getString(R.string.TAG_TABPOSITION), "0");
                startActivity(intent);
            }
        });

        // Students are fetched by family id rather than school, so this runs once here and
        // changeschool does not repeat it.
        getstds gtstd = new getstds();
        gtstd.execute();

    }

    /**
     * Sets the active school and reloads its content: the header label first, then _schoolid and
     * _schoolname, which the two tasks read in doInBackground, so the fields must be set before
     * execute. New task objects are made on every call because an AsyncTask instance can run only
     * once. For example, changeschool("X", 7) stores "7", and both requests then post 7 as the
     * school id.
     */
    public void changeschool(String schoolname, int schoolid) {

        Log.e(TAG, "changeschool: Changing School:: id = "+schoolid);
        txtvw_schlname.setText(schoolname);
        _schoolid = String.valueOf(schoolid);
        _schoolname = schoolname;

        getnews gtnews = new getnews();
        gtnews.execute();

        getannouncement gtannouncement = new getannouncement();
        gtannouncement.execute();
    }

    /**
     * Registers a listener with ForceUpdateChecker and starts its check; the listener shows a
     * two-button dialog only when the checker reports an update together with its store URL.
     * Exceptions thrown while building or starting the check are logged and the dashboard carries
     * on.
     */
    private void checkUpdate() {

        try {
            ForceUpdateChecker.with(this).onUpdateNeeded(new ForceUpdateChecker.OnUpdateNeededListener() {
                @Override
                public void onUpdateNeeded(final String updateUrl) {

                    Log.e(TAG, "onUpdateNeeded: True");
                    // The negative button finishes the activity and the dismiss listener does the
                    // same. Because a button click also dismisses an AlertDialog, the activity
                    // closes after Update too, once the store intent has been started.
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
                    dialog.show();

                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            finish();
                        }
                    });
                }
            }).check();

        } catch (Exception e) {
            Log.e(TAG, "onCreate: force update error::" + e.toString());
        }
    }

    /**
     * Opens the update URL with ACTION_VIEW; FLAG_ACTIVITY_NEW_TASK starts the target in its own
     * task, apart from this app's stack, which is about to finish.
     */
    private void redirectStore(String updateUrl) {
        final Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(updateUrl));

        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);

    }

    @Override
    protected void onDestroy() {
        // A null token removes every pending callback and message, ending the self-reposting
        // rotation runnables; without this they would keep calling showNext on views of a
        // destroyed activity.
        handler_rotate.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {

        Intent intent;
        // Handle navigation view item clicks here.
        int id = item.getItemId();
        if (id == R.id.nav_academics) {
            intent = new Intent(_context, ParAcademicsDrawerActivity.class);
            intent.putExtra(getResources().getString(R.string.TAG_SI_SCHOOLS_ID), _schoolid);
            intent.putExtra(getResources().getString(R.string.TAG_SI_SCHOOLS_NAME), _schoolname);
            startActivity(intent);
        } else if (id == R.id.nav_collab) {
            intent = new Intent(_context, ParCollabDrawerActivity.class);
            intent.putExtra(getResources().getString(R.string.TAG_SI_SCHOOLS_ID), _schoolid);
            intent.putExtra(getResources().getString(R.string.TAG_SI_SCHOOLS_NAME), _schoolname);
            startActivity(intent);
        } else if (id == R.id.nav_about) {
            intent = new Intent(_context, AboutActivity.class);
            intent.putExtra(getResources().getString(R.string.TAG_SI_SCHOOLS_ID), _schoolid);
            intent.putExtra(getResources().getString(R.string.TAG_SI_SCHOOLS_NAME), _schoolname);
            startActivity(intent);
        } else if (id == R.id.nav_profile) {
            intent = new Intent(_context, ProfileEmpActivity.class);
            intent.putExtra(getResources().getString(R.string.TAG_SI_SCHOOLS_ID), _schoolid);
            intent.putExtra(getResources().getString(R.string.TAG_SI_SCHOOLS_NAME), _schoolname);
            startActivity(intent);
        } else if (id == R.id.nav_logout) {
            logout(_context);
        }
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);

        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Copies every preference entry into name/value pairs, turning each value into text with
     * toString, so an int 3 and the string "3" both appear as "3". Each entry is also written to
     * the debug log.
     */
    public ArrayList<NameValuePair> spref_to_arrlst(SharedPreferences spref) {
        ArrayList<NameValuePair> list = new ArrayList<>();

        Map<String, ?> allEntries = spref.getAll();
        for (Map.Entry<String, ?> entry : allEntries.entrySet()) {
            Log.d("map values", entry.getKey() + ": " + entry.getValue().toString());
            list.add(new BasicNameValuePair(entry.getKey(), entry.getValue().toString()));
        }
        Log.e("SyncOnExit", "spref_to_arrlst: item count::" + list.size());
        return list;
    }

    /**
     * commit writes the cleared session synchronously, so the data is gone before LoginActivity
     * starts, and finish removes the dashboard from the back stack. The context parameter serves
     * only as the intent's source; the preferences are reached through the application context.
     */
    public void logout(Context context) {

        SharedPreferences sp = getApplicationContext().getSharedPreferences(getResources().getString(R.string.spref_sess), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.clear();
        editor.commit();
        Intent i = new Intent(context, LoginActivity.class);
        startActivity(i);
        finish();
    }

    /**
     * Builds the current local date as year-month-day from Calendar; MONTH is zero-based, hence
     * the +1. Only the day gets a leading zero: for the fifth day of the third month the text ends
     * in "-3-05".
     */
    public String getdatetime() {

        String strDateTime = "null";

        Integer year, month, date, hr, min;
        Calendar c = Calendar.getInstance();
        date = c.get(Calendar.DATE);
        month = c.get(Calendar.MONTH);
        month = month + 1;
        year = c.get(Calendar.YEAR);
        hr = c.get(Calendar.HOUR_OF_DAY);
        min = c.get(Calendar.MINUTE);

        String day = new SimpleDateFormat("d").format(Calendar.DATE);

        if (date < 10) {
            strDateTime = String.valueOf(year + "-" + month + "-" + "0" + date);
        } else {
            strDateTime = String.valueOf(year + "-" + month + "-" + date);
        }

        return strDateTime;
    }

    /**
     * Crops to a circle: the canvas starts fully transparent, an opaque oval is drawn, and SRC_IN
     * then keeps bitmap pixels only where that oval is, leaving the corners transparent. Only the
     * paint's alpha matters here, not its red colour. The output is square with a side equal to
     * the input width and takes the top width-by-width part of the source, so a 200×300 input
     * yields a 200×200 circle. The input is recycled, so the caller must not use it afterwards.
     */
    private Bitmap getCircleBitmap(Bitmap bitmap) {
        final Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),
                bitmap.getWidth(), Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(output);

        final int color = Color.RED;
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getWidth());
        final RectF rectF = new RectF(rect);

        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);
        canvas.drawOval(rectF, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);

        bitmap.recycle();

        return output;
    }

    /**
     * Downloads the session user's picture in the background and shows it, cropped to a circle, in
     * the drawer header. bool_pic and bmp carry the result from the worker thread to
     * onPostExecute, where a failure falls back to the bundled small avatar.
     */
    public class setprofileimage extends AsyncTask<String, String, String> {
        Boolean bool_pic = false;
        Bitmap bmp;
        @Override
        protected String doInBackground(String... strings) {

            try {
                // The URL is the root URL, the project name, a slash, the user pictures path and
                // then the stored file name, joined as they are.
                URL url = new URL(getResources().getString(R.string.url_root) + _projname +"/"+getResources().getString(R.string.url_pics_appusers) + _pic);
                Log.e(TAG, "doInBackground: url profile pic::"+url.toString());
                // decodeStream can return null without throwing. bool_pic is only set to true
                // when a bitmap was decoded.
                bmp = BitmapFactory.decodeStream(url.openConnection().getInputStream());
                bool_pic = bmp != null;
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(TAG, "onCreate: profile image error::"+e.toString());
                bool_pic = false;
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            if(bool_pic) {
                imgvw_pic.setImageBitmap(getCircleBitmap(bmp));
            }else {
                imgvw_pic.setImageResource(R.drawable.ic_avatar_small);
            }
        }
    }

    /**
     * Loads the family's students and adds one tappable thumbnail per student to lnlt_stds. The
     * spinner starts in onPreExecute on the main thread and stops in onPostExecute.
     */
    public class getstds extends AsyncTask<String, String, String> {

        ArrayList<Bitmap> arrlst_bmps = new ArrayList<Bitmap>();
        @Override
        protected void onPreExecute() {

            imgvw_loader_std.startAnimation(anim_rotate);
            imgvw_loader_std.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... strings) {
            // Reset at the start of each run, before the request, so a failed fetch leaves an
            // empty list and onPostExecute shows the error text.
            arrlst_stds = new ArrayList<>();
            jhndlr = new JsonHandler();
            List<NameValuePair> postlst = new ArrayList<>();

            postlst.add(new BasicNameValuePair(getResources().getString(R.string.TAG_DBNAME), _dbname));
            postlst.add(new BasicNameValuePair(getResources().getString(R.string.TAG_SI_FAMILY_ID), _familyid));

            try {
                Log.e(TAG, "doInBackground: get std posting list::"+postlst.toString());
                JSONObject jsonObject = jhndlr.makeHttpRequest(getResources().getString(R.string.url_slct_std_byfamilyid), "POST", postlst);
                Log.e(TAG, "doInBackground: get std json response::"+jsonObject.toString());

                // Only success 1 is read as data. Each student must carry every listed key, since
                // a missing one makes getString throw, which stops the loop and leaves only the
                // students parsed before it.
                if(jsonObject.getInt(getResources().getString(R.string.TAG_SUCCESS)) == 1){

                    JSONArray jsonArray = jsonObject.getJSONArray(getResources().getString(R.string.TAG_SI_STUDENTS));

                    for (int c = 0; c < jsonArray.length(); c++) {
                        JSONObject notes_json = jsonArray.getJSONObject(c);
                        String id = notes_json.getString(getResources().getString(R.string.TAG_SI_STUDENTS_ID));
                        String fname = notes_json.getString(getResources().getString(R.string.TAG_SI_STUDENTS_FNAME));
                        String lname = notes_json.getString(getResources().getString(R.string.TAG_SI_STUDENTS_LNAME));
                        String fathername = notes_json.getString(getResources().getString(R.string.TAG_SI_STUDENTS_FATHERNAME));
                        String admno = notes_json.getString(getResources().getString(R.string.TAG_SI_STUDENTS_ADDMISSIONNO));
                        String rollno = notes_json.getString(getResources().getString(R.string.TAG_SI_STUDENTS_ROLLNO));
                        String active = notes_json.getString(getResources().getString(R.string.TAG_SI_STUDENTS_ACTIVE));
                        String classid = notes_json.getString(getResources().getString(R.string.TAG_SI_STUDENTS_CLASSID));
                        String mothername = notes_json.getString(getResources().getString(R.string.TAG_SI_STUDENTS_MOTHERNAME));
                        String gender = notes_json.getString(getResources().getString(R.string.TAG_SI_STUDENTS_GENDER));
                        String dob = notes_json.getString(getResources().getString(R.string.TAG_SI_STUDENTS_DOB));
                        String cnic = notes_json.getString(getResources().getString(R.string.TAG_SI_STUDENTS_CNIC));
                        String nationality = notes_json.getString(getResources().getString(R.string.TAG_SI_STUDENTS_NATIONAL));
                        String countryname = notes_json.getString(getResources().getString(R.string.TAG_SI_COUNTRIES_NAME));
                        String cityname = notes_json.getString(getResources().getString(R.string.TAG_SI_STUDENTS_CITYNAME));
                        String address1 = notes_json.getString(getResources().getString(R.string.TAG_SI_STUDENTS_ADDR1));
                        String address2 = notes_json.getString(getResources().getString(R.string.TAG_SI_STUDENTS_ADDR2));
                        String phone = notes_json.getString(getResources().getString(R.string.TAG_SI_STUDENTS_PHNE));
                        String mobile = notes_json.getString(getResources().getString(R.string.TAG_SI_STUDENTS_MOBLE));
                        String email = notes_json.getString(getResources().getString(R.string.TAG_SI_STUDENTS_EMAIL));
                        String fathermbl = notes_json.getString(getResources().getString(R.string.TAG_SI_STUDENTS_FMOBLE));
                        String fatheremail = notes_json.getString(getResources().getString(R.string.TAG_SI_STUDENTS_FEMAIL));
                        String mothermbl = notes_json.getString(getResources().getString(R.string.TAG_SI_STUDENTS_MMOBLE));
                        String motheremail = notes_json.getString(getResources().getString(R.string.TAG_SI_STUDENTS_MEMAIL));
                        String admitdate = notes_json.getString(getResources().getString(R.string.TAG_SI_STUDENTS_ADMISSIONDATE));
                        String cat = notes_json.getString(getResources().getString(R.string.TAG_SI_STDCAT_NAME));
                        String pic = notes_json.getString(getResources().getString(R.string.TAG_SI_STUDENTS_STDPIC));
                        String clsname = notes_json.getString(getResources().getString(R.string.TAG_SI_CLASSES_NAME));
                        String btname = notes_json.getString(getResources().getString(R.string.TAG_SI_BATCHES_NAME));

                        // Each value is stored under the same resource key it was read from, so
                        // the profile screen receives these fields by the names used in the
                        // response.
                        ContentValues cv = new ContentValues();
                        cv.put(getResources().getString(R.string.TAG_SI_STUDENTS_ID), id);
                        cv.put(getResources().getString(R.string.TAG_SI_STUDENTS_FNAME), fname);
                        cv.put(getResources().getString(R.string.TAG_SI_STUDENTS_LNAME), lname);
                        cv.put(getResources().getString(R.string.TAG_SI_STUDENTS_FATHERNAME), fathername);
                        cv.put(getResources().getString(R.string.TAG_SI_STUDENTS_ADDMISSIONNO), admno);
                        cv.put(getResources().getString(R.string.TAG_SI_STUDENTS_ROLLNO), rollno);
                        cv.put(getResources().getString(R.string.TAG_SI_STUDENTS_ACTIVE), active);
                        cv.put(getResources().getString(R.string.TAG_SI_STUDENTS_CLASSID), classid);
                        cv.put(getResources().getString(R.string.TAG_SI_CLASSES_NAME), clsname);
                        cv.put(getResources().getString(R.string.TAG_SI_BATCHES_NAME), btname);
                        cv.put(getResources().getString(R.string.TAG_SI_STUDENTS_MOTHERNAME), mothername);
                        cv.put(getResources().getString(R.string.TAG_SI_STUDENTS_GENDER), gender);
                        cv.put(getResources().getString(R.string.TAG_SI_STUDENTS_DOB), dob);
                        cv.put(getResources().getString(R.string.TAG_SI_STUDENTS_CNIC), cnic);
                        cv.put(getResources().getString(R.string.TAG_SI_STUDENTS_NATIONAL), nationality);
                        cv.put(getResources().getString(R.string.TAG_SI_COUNTRIES_NAME), countryname);
                        cv.put(getResources().getString(R.string.TAG_SI_STUDENTS_CITYNAME), cityname);
                        cv.put(getResources().getString(R.string.TAG_SI_STUDENTS_ADDR1), address1);
                        cv.put(getResources().getString(R.string.TAG_SI_STUDENTS_ADDR2), address2);
                        cv.put(getResources().getString(R.string.TAG_SI_STUDENTS_PHNE), phone);
                        cv.put(getResources().getString(R.string.TAG_SI_STUDENTS_MOBLE), mobile);
                        cv.put(getResources().getString(R.string.TAG_SI_STUDENTS_EMAIL), email);
                        cv.put(getResources().getString(R.string.TAG_SI_STUDENTS_FMOBLE), fathermbl);
                        cv.put(getResources().getString(R.string.TAG_SI_STUDENTS_FEMAIL), fatheremail);
                        cv.put(getResources().getString(R.string.TAG_SI_STUDENTS_MMOBLE), mothermbl);
                        cv.put(getResources().getString(R.string.TAG_SI_STUDENTS_MEMAIL), motheremail);
                        cv.put(getResources().getString(R.string.TAG_SI_STUDENTS_ADMISSIONDATE), admitdate);
                        cv.put(getResources().getString(R.string.TAG_SI_STDCAT_NAME), cat);
                        cv.put(getResources().getString(R.string.TAG_SI_STUDENTS_STDPIC), pic);
                        // StdProfileActivity reads the student's id and picture under the session's names
                        cv.put(getResources().getString(R.string.TAG_SI_APPUSERS_SYSID), id);
                        cv.put(getResources().getString(R.string.TAG_SI_APPUSERS_USERPIC), pic);

                        arrlst_stds.add(cv);

                    }

                }
            } catch (Exception e) {
                Log.e(TAG, "doInBackground: StdfetchError::"+e.toString());
            }

            return null;
        }

        @Override
        protected void onPostExecute(String s) {

            imgvw_loader_std.setVisibility(View.GONE);
            imgvw_loader_std.clearAnimation();
            try {
                // Thumbnails are appended to whatever lnlt_stds already holds; nothing is removed
                // first.
                if(arrlst_stds.size() > 0){

                    for (int i = 0; i < arrlst_stds.size(); i++){
                        final ContentValues cv = arrlst_stds.get(i);
                        View view = (View) View.inflate(_context, R.layout.thumb_std, null);

                        // These locals hide the fields of the same names: imgvw_pic and, below,
                        // _pic refer to this thumbnail's image and this student's picture, not to
                        // the drawer avatar or the session picture.
                        final ImageView imgvw_pic = (ImageView) view.findViewById(R.id.imgvw_avt);
                        final ImageView imgvw_loader = (ImageView) view.findViewById(R.id.imgvw_loader);
                        TextView txtvw_name = (TextView) view.findViewById(R.id.txtvw_name);

                        String fname = arrlst_stds.get(i).getAsString(getResources().getString(R.string.TAG_SI_STUDENTS_FNAME));

                        String lname = arrlst_stds.get(i).getAsString(getResources().getString(R.string.TAG_SI_STUDENTS_LNAME));
                        Log.e(TAG, "onPostExecute: fname::"+fname );
                        Log.e(TAG, "onPostExecute: lname::"+lname );

                        txtvw_name.setText(fname + " " + lname);

                        String _pic = arrlst_stds.get(i).getAsString(getResources().getString(R.string.TAG_SI_STUDENTS_STDPIC));

                        // A usable picture name starts a Glide load with the thumbnail's own
                        // spinner shown and its image hidden. Both listener callbacks swap them
                        // back, and returning false lets Glide still apply the image or its
                        // fallback itself.
                        if(!_pic.equals("") && !_pic.equals(null) && !_pic.equals("404") && !_pic.isEmpty() && !_pic.equalsIgnoreCase("null")){

                            try {
                                // Same URL layout as the user avatar, but with the student
                                // pictures path.
                                String imageurl = getResources().getString(R.string.url_root) + _projname +"/"+getResources().getString(R.string.url_pics_stds) + _pic;
                                Log.e(TAG, "onCreate: imageurl::"+imageurl);
                                imgvw_loader.startAnimation(anim_rotate);
                                imgvw_loader.setVisibility(View.VISIBLE);
                                imgvw_pic.setVisibility(View.GONE);

                                Glide.with(_context)
                                        .load(imageurl)
                                        .listener(new RequestListener<String, GlideDrawable>() {
                                            @Override
                                            public boolean onException(Exception e, String s, Target<GlideDrawable> target, boolean b) {

                                                imgvw_pic.setImageResource(R.drawable.ic_avatar);
                                                imgvw_pic.setVisibility(View.VISIBLE);
                                                imgvw_loader.setVisibility(View.GONE);
                                                imgvw_loader.clearAnimation();
                                                return false;
                                            }

                                            @Override
                                            public boolean onResourceReady(GlideDrawable glideDrawable, String s, Target<GlideDrawable> target, boolean b, boolean b1) {
                                                imgvw_pic.setVisibility(View.VISIBLE);
                                                imgvw_loader.setVisibility(View.GONE);
                                                imgvw_loader.clearAnimation();
                                                return false;
                                            }
                                        }).placeholder(R.drawable.ic_avatar).into(imgvw_pic);
                            } catch (Exception e) {
                                imgvw_pic.setImageResource(R.drawable.ic_avatar);
                                Log.e(TAG, "onCreate: imageurl error::"+e.toString());
                            }

                        }else {
                            imgvw_pic.setImageResource(R.drawable.ic_avatar);
                        }
                        // cv is a new final local on each loop pass, so each thumbnail opens the
                        // profile of its own student; the whole ContentValues travels as the
                        // "stddetails" extra, with _schoolid read at click time.
                        view.setClickable(true);
                        view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent intent = new Intent(_context, StdProfileActivity.class);
                                intent.putExtra("stddetails", cv);
                                intent.putExtra(getResources().getString(R.string.TAG_SI_SCHOOLS_ID), _schoolid);
                                startActivity(intent);
                            }
                        });

                        lnlt_stds.addView(view);

                    }
                    lnlt_stds.setVisibility(View.VISIBLE);
                    txtvw_error.setVisibility(View.GONE);
                }else {
                    // No students or a failed fetch: the list is hidden and the error text shown
                    // instead.
                    lnlt_stds.setVisibility(View.GONE);
                    txtvw_error.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                Log.e(TAG, "onPostExecute: stdfetch error::"+e.toString());

            }
        }

    }

    /**
     * Fetches the active school's news and fills vwanim_news with one page per item. bool_newspres
     * decides the display: it is true only when the server reports success with at least one item,
     * and any parsing exception resets it.
     */
    public class getnews extends AsyncTask<String, String, String> {
        Boolean bool_newspres = false;

        @Override
        protected void onPreExecute() {
            Log.e(TAG, "onPreExecute: news started");
            imgvw_loader_news.startAnimation(AnimationUtils.loadAnimation(_context, R.anim.rotate));
            imgvw_loader_news.setVisibility(View.VISIBLE);
            Log.e(TAG, "onPreExecute: news started 2");
        }

        @Override
        protected String doInBackground(String... strings) {

            // A fresh list on each run, so a later changeschool does not mix in the previous
            // school's items.
            arrlst_cv_news = new ArrayList<>();

            List<NameValuePair> pstlst = new ArrayList<>();
            pstlst.add(new BasicNameValuePair(getResources().getString(R.string.TAG_SI_NEWS_SCHOOLID), _schoolid));
            pstlst.add(new BasicNameValuePair(getResources().getString(R.string.TAG_DBNAME), _dbname));
            Log.e(TAG, "doInBackground: posting list news::"+pstlst.toString());
            // Posts the school id and database name, both taken from fields that are set before
            // execute.
            JSONObject jo_news = jhndlr.makeHttpRequest(getResources().getString(R.string.url_slct_news), "POST", pstlst);

            try {
                if (jo_news.getInt(getResources().getString(R.string.TAG_SUCCESS)) == 1) {
                    bool_newspres = true;
                    JSONArray jArr_news = jo_news.getJSONArray(getResources().getString(R.string.TAG_SI_NEWS));

                    if (jArr_news.length() > 0) {
                        for (int c = 0; c < jArr_news.length(); c++) {
                            JSONObject j_news_ = jArr_news.getJSONObject(c);

                            String id = j_news_.getString(getResources().getString(R.string.TAG_SI_NEWS_ID));

                            String title = j_news_.getString(getResources().getString(R.string.TAG_SI_NEWS_TITLE));

                            String content = j_news_.getString(getResources().getString(R.string.TAG_SI_NEWS_NEW_CONTENT));

                            String date = j_news_.getString(getResources().getString(R.string.TAG_SI_NEWS_DATE));

                            String schlid = j_news_.getString(getResources().getString(R.string.TAG_SI_NEWS_SCHOOLID));

                            String active = j_news_.getString(getResources().getString(R.string.TAG_SI_NEWS_ACTIVE));

                            ContentValues cv_news = new ContentValues();

                            cv_news.put(getResources().getString(R.string.TAG_SI_NEWS_ID), id);
                            cv_news.put(getResources().getString(R.string.TAG_SI_NEWS_TITLE), title);
                            cv_news.put(getResources().getString(R.string.TAG_SI_NEWS_NEW_CONTENT), content);
                            cv_news.put(getResources().getString(R.string.TAG_SI_NEWS_DATE), date);
                            cv_news.put(getResources().getString(R.string.TAG_SI_NEWS_SCHOOLID), schlid);
                            cv_news.put(getResources().getString(R.string.TAG_SI_NEWS_ACTIVE), active);

                            arrlst_cv_news.add(cv_news);
                        }
                    } else {
                        Log.e("TecherDashAct", "doInBackground: no news found");
                        bool_newspres = false;
                    }
                } else {
                    bool_newspres = false;
                    Log.e("TecherDashAct", "doInBackground: error in news fetching");
                }
            } catch (Exception e) {
                // A parse failure midway leaves earlier items in the list, but with the flag false
                // onPostExecute shows only the placeholder page.
                bool_newspres = false;
                Log.e("TecherDashAct", "doInBackground: news fetching error::" + e.toString());
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            Log.e(TAG, "onPreExecute: news finished");
            lnlt_news.setVisibility(View.VISIBLE);
            // The loader becomes INVISIBLE rather than GONE, so it keeps its space in the layout.
            imgvw_loader_news.setVisibility(View.INVISIBLE);
            imgvw_loader_news.clearAnimation();

            if (bool_newspres) {

                Log.d("TeacherDashAct", "onPostExecute: News Response::" + arrlst_cv_news.toString());

                // Clears pages from any earlier school before the new ones are added.
                vwanim_news.removeAllViews();

                for (int i = 0; i < arrlst_cv_news.size(); i++) {
                    ContentValues cv = arrlst_cv_news.get(i);

                    String title = cv.getAsString(getResources().getString(R.string.TAG_SI_NEWS_TITLE));

                    String content = cv.getAsString(getResources().getString(R.string.TAG_SI_NEWS_NEW_CONTENT));

                    String date = cv.getAsString(getResources().getString(R.string.TAG_SI_NEWS_DATE));

                    View view = (View) View.inflate(_context, R.layout.view_news, null);

                    final TextView txtvw_title = (TextView) view.findViewById(R.id.txtvw_title);
                    final TextView txtvw_content = (TextView) view.findViewById(R.id.txtvw_content);
                    final TextView txtvw_date = (TextView) view.findViewById(R.id.txtvw_date);

                    txtvw_title.setText(title);
                    txtvw_content.setText(content);

                    // The date must be dash-separated year, month and day with the month from 1 to
                    // 12, since the month picks the arr_months entry at month minus one. For
                    // "YYYY-03-07" this gives "07 ", the third month name, a comma and YYYY; the
                    // day keeps its leading zero.
                    String month = getResources().getStringArray(R.array.arr_months)[Integer.valueOf(date.split("-")[1]) - 1];

                    String newstring = date.split("-")[2] + " " + month + ", " + date.split("-")[0];

                    txtvw_date.setText("posted on ~ " + newstring);
                    vwanim_news.addView(view);
                }

                // Rotation starts only when there is more than one item. The runnable posts itself
                // again every 5000 ms until onDestroy removes it, so each call to changeschool that
                // reaches this branch adds another loop on the same ViewAnimator.
                if (arrlst_cv_news.size() > 1) {

                    handler_rotate.post(new Runnable() {
                        @Override
                        public void run() {

                            vwanim_news.showNext();
                            handler_rotate.postDelayed(this, 5000);
                        }
                    });
                }
            } else {
                Log.d("TeacherDashAct", "onPostExecute: News Response:: No News Found");

                // A single page with only the content text stands in for the list; title and date
                // are hidden.
                vwanim_news.removeAllViews();

                // Any exception from cancelling the counter is only logged, so the placeholder
                // page is still added.
                try {
                    cnt.cancel();
                } catch (Exception e) {
                    Log.e(TAG, "onPostExecute: Countercancel error::" + e.toString());
                }
                View view = (View) View.inflate(_context, R.layout.view_news, null);

                final TextView txtvw_title = (TextView) view.findViewById(R.id.txtvw_title);
                final TextView txtvw_content = (TextView) view.findViewById(R.id.txtvw_content);
                final TextView txtvw_date = (TextView) view.findViewById(R.id.txtvw_date);

                txtvw_content.setText("No News Found");
                txtvw_title.setVisibility(View.GONE);
                txtvw_date.setVisibility(View.GONE);

                vwanim_news.addView(view);
            }
        }
    }

    /**
     * Same flow as getnews for announcements: school id and database name are posted, items become
     * pages of vwanim_announce, and bool_isannpresent is true only for success with at least one
     * item. The request sits inside the try, so an exception from it also ends in the placeholder
     * page.
     */
    public class getannouncement extends AsyncTask<String, String, String> {
        Boolean bool_isannpresent = false;

        @Override
        protected void onPreExecute() {
            imgvw_loader_ann.setVisibility(View.VISIBLE);
            imgvw_loader_ann.startAnimation(AnimationUtils.loadAnimation(_context, R.anim.rotate));
        }

        @Override
        protected String doInBackground(String... strings) {

            arrlst_cv_announce = new ArrayList<>();

            List<NameValuePair> pstlst = new ArrayList<>();
            pstlst.add(new BasicNameValuePair(getResources().getString(R.string.TAG_SI_ANNOUNCEMENTS_SCHLID), _schoolid));
            pstlst.add(new BasicNameValuePair(getResources().getString(R.string.TAG_DBNAME), _dbname));

            try {
                JSONObject jo_ann = jhndlr.makeHttpRequest(getResources().getString(R.string.url_slct_announcement), "POST", pstlst);

                // A missing key in any item throws and clears the flag, so partly parsed results
                // are not displayed.
                if (jo_ann.getInt(getResources().getString(R.string.TAG_SUCCESS)) == 1) {
                    bool_isannpresent = true;
                    JSONArray jArr_Ann = jo_ann.getJSONArray(getResources().getString(R.string.TAG_SI_ANNOUNCEMENTS));

                    if (jArr_Ann.length() > 0) {
                        for (int c = 0; c < jArr_Ann.length(); c++) {
                            JSONObject j_ann_ = jArr_Ann.getJSONObject(c);

                            String id = j_ann_.getString(getResources().getString(R.string.TAG_SI_ANNOUNCEMENTS_ID));

                            String title = j_ann_.getString(getResources().getString(R.string.TAG_SI_ANNOUNCEMENTS_TITLE));

                            String startdate = j_ann_.getString(getResources().getString(R.string.TAG_SI_ANNOUNCEMENTS_STARTDATE));

                            String enddate = j_ann_.getString(getResources().getString(R.string.TAG_SI_ANNOUNCEMENTS_ENDDATE));

                            String msg = j_ann_.getString(getResources().getString(R.string.TAG_SI_ANNOUNCEMENTS_MSG));

                            String additional = j_ann_.getString(getResources().getString(R.string.TAG_SI_ANNOUNCEMENTS_ADDITIONAL));

                            String schlid = j_ann_.getString(getResources().getString(R.string.TAG_SI_ANNOUNCEMENTS_SCHLID));

                            String active = j_ann_.getString(getResources().getString(R.string.TAG_SI_ANNOUNCEMENTS_ACTIVE));

                            ContentValues cv_ann = new ContentValues();

                            cv_ann.put(getResources().getString(R.string.TAG_SI_ANNOUNCEMENTS_ID), id);
                            cv_ann.put(getResources().getString(R.string.TAG_SI_ANNOUNCEMENTS_TITLE), title);
                            cv_ann.put(getResources().getString(R.string.TAG_SI_ANNOUNCEMENTS_STARTDATE), startdate);
                            cv_ann.put(getResources().getString(R.string.TAG_SI_ANNOUNCEMENTS_ENDDATE), enddate);
                            cv_ann.put(getResources().getString(R.string.TAG_SI_ANNOUNCEMENTS_MSG), msg);
                            cv_ann.put(getResources().getString(R.string.TAG_SI_ANNOUNCEMENTS_ADDITIONAL), additional);
                            cv_ann.put(getResources().getString(R.string.TAG_SI_ANNOUNCEMENTS_SCHLID), schlid);
                            cv_ann.put(getResources().getString(R.string.TAG_SI_ANNOUNCEMENTS_ACTIVE), active);

                            arrlst_cv_announce.add(cv_ann);
                        }
                    } else {
                        bool_isannpresent = false;
                        Log.e("TchrdashAct", "doInBackground: No Announcement found");
                    }
                } else {
                    bool_isannpresent = false;
                    Log.e("TchrdashAct", "doInBackground: Announcement error");
                }

            } catch (Exception e) {
                bool_isannpresent = false;
                Log.e("TchrdashAct", "doInBackground: Announcement error::" + e.toString());
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            lnlt_announce.setVisibility(View.VISIBLE);
            // As for news, the loader is hidden but keeps its space.
            imgvw_loader_ann.setVisibility(View.INVISIBLE);
            imgvw_loader_ann.clearAnimation();
            if (bool_isannpresent) {


                vwanim_announce.removeAllViews();

                for (int i = 0; i < arrlst_cv_announce.size(); i++) {
                    ContentValues cv = arrlst_cv_announce.get(i);

                    String title = cv.getAsString(getResources().getString(R.string.TAG_SI_ANNOUNCEMENTS_TITLE));

                    String content = cv.getAsString(getResources().getString(R.string.TAG_SI_ANNOUNCEMENTS_MSG));

                    // Only the start date is shown; the end date and additional text are kept in
                    // the list but not displayed here.
                    String date = cv.getAsString(getResources().getString(R.string.TAG_SI_ANNOUNCEMENTS_STARTDATE));

                    View view = (View) View.inflate(_context, R.layout.view_news, null);

                    final TextView txtvw_title = (TextView) view.findViewById(R.id.txtvw_title);
                    final TextView txtvw_content = (TextView) view.findViewById(R.id.txtvw_content);
                    final TextView txtvw_date = (TextView) view.findViewById(R.id.txtvw_date);

                    txtvw_title.setText(title);
                    txtvw_content.setText(content);

                    // Same rule as for news: the start date must be year-month-day, and the month
                    // picks the arr_months entry at month minus one.
                    String month = getResources().getStringArray(R.array.arr_months)[Integer.valueOf(date.split("-")[1]) - 1];

                    String newstring = date.split("-")[2] + " " + month + ", " + date.split("-")[0];

                    txtvw_date.setText("posted on ~ " + newstring);

                    vwanim_announce.addView(view);
                }

                // As for news, a single announcement stays fixed. Two or more announcements cycle
                // every 5000 ms through a self-reposting runnable that onDestroy removes.
                if (arrlst_cv_announce.size() > 1) {

                    handler_rotate.post(new Runnable() {
                        @Override
                        public void run() {

                            vwanim_announce.showNext();
                            handler_rotate.postDelayed(this, 5000);
                        }
                    });
                }
            } else {

                // No announcements: a single page with only the "No Announcement Found" text,
                // title and date hidden.
                vwanim_announce.removeAllViews();

                // As in getnews, an exception from cancelling the counter is logged and the
                // placeholder is still added.
                try {
                    cnt2.cancel();
                } catch (Exception e) {
                    Log.e("TchrDashAct", "onPostExecute: Countercancel error::" + e.toString());
                }

                View view = (View) View.inflate(_context, R.layout.view_news, null);

                final TextView txtvw_title = (TextView) view.findViewById(R.id.txtvw_title);
                final TextView txtvw_content = (TextView) view.findViewById(R.id.txtvw_content);
                final TextView txtvw_date = (TextView) view.findViewById(R.id.txtvw_date);

                txtvw_content.setText("No Announcement Found");
                txtvw_title.setVisibility(View.GONE);
                txtvw_date.setVisibility(View.GONE);

                vwanim_announce.addView(view);
            }
        }
    }

}
