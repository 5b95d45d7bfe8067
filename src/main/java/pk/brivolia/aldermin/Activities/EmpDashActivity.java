/*
 * Shows an employee dashboard: session values from shared preferences fill the navigation drawer
 * header with a name, an email and a circular profile picture, and the tile buttons and drawer
 * items open other activities, each carrying the current school id. setDefaultSchool picks the
 * school from the launching intent or from the user's first access-details row in the local
 * database, then calls changeschool. changeschool starts the getnews and getannouncement tasks,
 * which POST the school id and database name, parse the JSON reply into ContentValues lists on a
 * background thread, and fill two ViewAnimators on the UI thread. The h_rotate handler cycles
 * those animators until onDestroy. Every click handler reads the shared _schoolid and _schoolname
 * fields, which hold "404" and null until changeschool sets them.
 */
package pk.brivolia.aldermin.Activities;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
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
import android.support.v4.content.LocalBroadcastManager;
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
import pk.brivolia.aldermin.Utilities.FirebaseNottUtils;
import pk.brivolia.aldermin.Utilities.ForceUpdateChecker;
import pk.brivolia.aldermin.Utilities.JsonHandler;

/**
 * The activity is its own drawer listener, so taps on the NavigationView wired in onCreate arrive
 * in onNavigationItemSelected.
 */
public class EmpDashActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Activity reference for the anonymous listeners and the inner tasks, where a plain this would
     * mean the inner object.
     */
    Context _context = this;
    String TAG = "TchrDashAct";
    SharedPreferences spref_sess;
    SharedPreferences.Editor edtr_sess;

    ViewAnimator vwanim_news, vwanim_announce;
    ImageView imgvw_pic, imgvw_loader_news, imgvw_loader_ann;
    ImageButton imgbtn_goto_news, imgbtn_goto_ann;
    TextView txtvw_emps, txtvw_stds,txtvw_attend, txtvw_schlname;
    LinearLayout lnlt_std, lnlt_emps, lnlt_attend,lnlt_news, lnlt_announce;

    /**
     * Session values default to "404" when a key is absent. The same sentinel marks a missing
     * school id, and the checks in onCreate and setDefaultSchool compare against it.
     */
    String _userid, _pic, _fname, _lname, _dbname, _projname, _schoolname, _schoolid = "404", _email = "404";
    Button btn_diary,btn_attnd,btn_email,btn_task,btn_doc,btn_gall,btn_blog,btn_inv,btn_encrypt;
    /**
     * Filled by setDefaultSchool (school tables) and by getnews (arrlst_cv_news), each of which
     * replaces the list instead of appending to it.
     */
    ArrayList<ContentValues> arrlst_cv_news,arrlst_schooldet,arrlst_schools,arrlst_cv_accessdet;
    /**
     * getannouncement replaces arrlst_cv_announce at the start of each run, and its onPostExecute
     * reads it back on the UI thread.
     */
    ArrayList<ContentValues> arrlst_cv_announce,arrlst_events;

    Animation anim_rotate,anim_slide,anim_slideout;
    View vw_parent;
    ConnectivityCheck connchk;
    AlertDialog b;
    DbHandler dbhndlr;
    CountDownTimer cnt,cnt2;
    /**
     * One JsonHandler instance serves both the news and the announcement requests.
     */
    JsonHandler jhndlr = new JsonHandler();

    /**
     * Reset to 0 by each changeschool call.
     */
    int threadchk=0;

    /**
     * Registered in onResume for two local broadcast actions and unregistered in onPause, so it
     * only receives while the activity is in the foreground.
     */
    private BroadcastReceiver mRegistrationBroadcastReceiver;

    /**
     * Main-thread handler on which the news and announcement rotation runnables re-post
     * themselves. onDestroy removes everything queued on it.
     */
    private final Handler h_rotate = new Handler();



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_emp_dash);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Keys come from string resources. If anything here throws, the error is only logged, and
        // any field not yet reached keeps its initial value: null, or "404" for _email.
        try {
            spref_sess = getApplicationContext().getSharedPreferences(getResources().getString(R.string.spref_sess), 0); // 0 - for private mode
            edtr_sess = spref_sess.edit();
            _userid = spref_sess.getString(getResources().getString(R.string.TAG_SI_APPUSERS_USERID), "404");
            _fname = spref_sess.getString(getResources().getString(R.string.TAG_SI_APPUSERS_FIRSTNAME), "404");
            _lname = spref_sess.getString(getResources().getString(R.string.TAG_SI_APPUSERS_LASTNAME), "404");
            _email = spref_sess.getString(getResources().getString(R.string.TAG_SI_APPUSERS_OFFICIALID), "404");
            _pic= spref_sess.getString(getResources().getString(R.string.TAG_SI_APPUSERS_USERPIC), "404");
            _dbname = spref_sess.getString(getResources().getString(R.string.TAG_DBNAME), "404");
            _projname = spref_sess.getString(getResources().getString(R.string.TAG_PROJNAME), "404");
            Log.e(TAG, "onCreate: spref_sess" + spref_to_arrlst(spref_sess));
        } catch (Exception e) {
            Log.e(TAG, "onCreate: spref_sess error::" + e.toString());
        }
        dbhndlr = new DbHandler(EmpDashActivity.this);

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Links the drawer to the toolbar's hamburger button. syncState makes the icon match the
        // drawer's current open or closed state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        // Header view 0 holds the picture, name, email and school-name views. The school name is
        // filled later by changeschool.
        View hView =  navigationView.getHeaderView(0);

        imgvw_pic = (ImageView) hView.findViewById(R.id.imgvw_pic);
        TextView txtvw_name = (TextView) hView.findViewById(R.id.txtvw_name);
        TextView txtvw_email = (TextView) hView.findViewById(R.id.txtvw_email);
        txtvw_schlname = (TextView) hView.findViewById(R.id.txtvw_schlname);

        Log.e(TAG, "onCreate: setting avatar......" );

        try {
            // A blank, "404" or literal "null" picture value shows the bundled avatar without any
            // network access. Any other value is downloaded by setprofileimage, which also falls
            // back to the avatar on failure.
            if(_pic.equals("") || _pic.equals(null) || _pic.equals("404") || _pic.equalsIgnoreCase("null") || _pic.isEmpty()){
                imgvw_pic.setImageResource(R.drawable.ic_avatar_small);
            }
            else {
                new setprofileimage().execute();
            }
        }
        catch (Exception e){
            Log.e(TAG, "onCreate: avatar setting error::"+e.toString());
            imgvw_pic.setImageResource(R.drawable.ic_avatar_small);
        }

        // The display name falls back in order: first plus last, first only, last only, then a
        // fixed message. A part counts as missing when it is "404", "null" in any letter case, or
        // empty. For example, a first name with a last name of "404" shows the first name alone.
        if (_fname.equals("404") || _fname.equals(null) || _fname.equalsIgnoreCase("null") || _fname.equals("")) {
            if (_lname.equals("404") || _lname.equals(null) || _lname.equalsIgnoreCase("null") || _lname.equals("")) {
                txtvw_name.setText("username not found");
            }
            else{txtvw_name.setText(_lname); }
        }
        else {
            txtvw_name.setText(_fname);
            if (_lname.equals("404") || _lname.equals(null) || _lname.equalsIgnoreCase("null") || _lname.equals("")) {

            }
            else{
                txtvw_name.setText(_fname + " " + _lname);
            }
        }

        // Only the "404" sentinel triggers the placeholder here. An empty email is shown as an
        // empty line.
        if (_email.equals("404")) {
            txtvw_email.setText("email not found");
        }
        else {
            txtvw_email.setText(_email);
        }

        navigationView.setNavigationItemSelectedListener(this);

        vw_parent= (View) findViewById(R.id.content_teacher_dash);
        connchk = new ConnectivityCheck(_context);
        imgvw_loader_news = (ImageView) findViewById(R.id.imgvw_loader_news);
        imgvw_loader_ann = (ImageView)findViewById(R.id.imgvw_loader_ann);
        imgbtn_goto_news = (ImageButton) findViewById(R.id.imgbtn_goto_news);
        imgbtn_goto_ann = (ImageButton)findViewById(R.id.imgbtn_goto_ann);
        lnlt_news = (LinearLayout) findViewById(R.id.lnlt_news);
        lnlt_announce = (LinearLayout)findViewById(R.id.lnlt_announce);
        vwanim_news = (ViewAnimator) findViewById(R.id.vwanim_news);
        vwanim_announce = (ViewAnimator) findViewById(R.id.vwanim_announce);
        btn_diary = (Button) findViewById(R.id.btn_diary);
        btn_attnd = (Button) findViewById(R.id.btn_attnd);
        btn_email = (Button) findViewById(R.id.btn_email);
        btn_task = (Button) findViewById(R.id.btn_task);
        btn_doc = (Button) findViewById(R.id.btn_doc);
        btn_gall = (Button) findViewById(R.id.btn_gall);
        btn_blog = (Button) findViewById(R.id.btn_blog);
        btn_inv = (Button) findViewById(R.id.btn_inventory);

        anim_rotate = AnimationUtils.loadAnimation(this,R.anim.rotate);
        anim_slide = AnimationUtils.loadAnimation(this,R.anim.slide_in_right);
        anim_slideout = AnimationUtils.loadAnimation(this,R.anim.slide_out_left);
        connchk.isConnected_snackbar(getWindow().getDecorView().getRootView());
        // Both animators share the same slide-in-right and slide-out-left pair, so each showNext
        // slides the outgoing item left while the next one enters from the right.
        vwanim_news.setInAnimation(anim_slide);
        vwanim_news.setOutAnimation(anim_slideout);
        vwanim_announce.setInAnimation(anim_slide);
        vwanim_announce.setOutAnimation(anim_slideout);

        // Each tile opens one of two tab activities with _schoolid and a tab position given as a
        // string. _schoolid is read at click time, so it reflects the most recent changeschool
        // call. This button opens EmpCollabTabActivity at position "6".
        imgbtn_goto_news.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(_context, EmpCollabTabActivity.class);
                i.putExtra(getResources().getString(R.string.TAG_SI_SCHOOLS_ID), _schoolid);
                i.putExtra(getResources().getString(R.string.TAG_TABPOSITION), "6");
                startActivity(i);
            }
        });

        // EmpAcademicsTabActivity is opened at position "0" here, at "2" by btn_attnd and at "5"
        // by btn_inv.
        btn_diary.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(_context, EmpAcademicsTabActivity.class);
                i.putExtra(getResources().getString(R.string.TAG_SI_SCHOOLS_ID), _schoolid);
                i.putExtra(getResources().getString(R.string.TAG_TABPOSITION), "0");
                startActivity(i);
            }
        });

        btn_attnd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(_context, EmpAcademicsTabActivity.class);
                i.putExtra(getResources().getString(R.string.TAG_SI_SCHOOLS_ID), _schoolid);
                i.putExtra(getResources().getString(R.string.TAG_TABPOSITION), "2");
                startActivity(i);
            }
        });

        // EmpCollabTabActivity positions used by the tiles: "4" here, "2" for btn_task, "0" for
        // btn_doc, "1" for btn_gall and "3" for btn_blog.
        btn_email.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(_context, EmpCollabTabActivity.class);
                i.putExtra(getResources().getString(R.string.TAG_SI_SCHOOLS_ID), _schoolid);
                i.putExtra(getResources().getString(R.string.TAG_TABPOSITION), "4");
                startActivity(i);
            }
        });

        btn_task.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(_context, EmpCollabTabActivity.class);
                i.putExtra(getResources().getString(R.string.TAG_SI_SCHOOLS_ID), _schoolid);
                i.putExtra(getResources().getString(R.string.TAG_TABPOSITION), "2");
                startActivity(i);
            }
        });

        btn_doc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(_context, EmpCollabTabActivity.class);
                i.putExtra(getResources().getString(R.string.TAG_SI_SCHOOLS_ID), _schoolid);
                i.putExtra(getResources().getString(R.string.TAG_TABPOSITION), "0");
                startActivity(i);
            }
        });

        btn_gall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(_context, EmpCollabTabActivity.class);
                i.putExtra(getResources().getString(R.string.TAG_SI_SCHOOLS_ID), _schoolid);
                i.putExtra(getResources().getString(R.string.TAG_TABPOSITION), "1");
                startActivity(i);
            }
        });

        btn_blog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(_context, EmpCollabTabActivity.class);
                i.putExtra(getResources().getString(R.string.TAG_SI_SCHOOLS_ID), _schoolid);
                i.putExtra(getResources().getString(R.string.TAG_TABPOSITION), "3");
                startActivity(i);
            }
        });

        btn_inv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(_context, EmpAcademicsTabActivity.class);
                i.putExtra(getResources().getString(R.string.TAG_SI_SCHOOLS_ID), _schoolid);
                i.putExtra(getResources().getString(R.string.TAG_TABPOSITION), "5");
                startActivity(i);
            }
        });



        // setDefaultSchool must run after every view above is bound, because changeschool writes
        // txtvw_schlname and the tasks it starts touch the loaders, panels and animators.
        checkUpdate();
        setDefaultSchool();







    }

    /**
     * Loads the announcements for _schoolid. onPreExecute starts the spinner, doInBackground fills
     * arrlst_cv_announce and sets bool_isannpresent, and onPostExecute rebuilds vwanim_announce on
     * the UI thread from those two fields.
     */
    public class getannouncement extends AsyncTask<String, String, String> {
        /**
         * Ends up true only when the reply has success 1, a non-empty announcement array, and
         * every entry parses without an exception.
         */
        Boolean bool_isannpresent=false;
        @Override
        protected void onPreExecute() {
            imgvw_loader_ann.setVisibility(View.VISIBLE);
            imgvw_loader_ann.startAnimation(new AnimationUtils().loadAnimation(_context,R.anim.rotate));
        }

        @Override
        protected String doInBackground(String... f_url) {
            // Replaced rather than cleared, so items from a previously selected school never mix
            // with the new ones.
            arrlst_cv_announce = new ArrayList<ContentValues>();
            // Building Parameters
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair(getResources().getString(R.string.TAG_SI_ANNOUNCEMENTS_SCHLID), _schoolid));
            params.add(new BasicNameValuePair(getResources().getString(R.string.TAG_DBNAME), _dbname));
            try {
                // Posts the school id and database name. If the handler returns null, the getInt
                // below throws and the catch treats the result as no announcements.
                JSONObject json = jhndlr.makeHttpRequest(getResources().getString(R.string.url_slct_announcement), "POST", params);
                if (json.getInt(getResources().getString(R.string.TAG_SUCCESS)) == 1) {
                    bool_isannpresent=true;
                    JSONArray response = json.getJSONArray(getResources().getString(R.string.TAG_SI_ANNOUNCEMENTS));
                    if(response.length()>0){
                        // Each entry must carry all eight keys. A missing key makes getString
                        // throw, which ends the loop and sets the flag to false, so nothing from
                        // this reply is displayed.
                        for(int i=0;i<response.length();i++){
                            JSONObject arrobj = response.getJSONObject(i);
                            String id = arrobj.getString(getResources().getString(R.string.TAG_SI_ANNOUNCEMENTS_ID));
                            String title = arrobj.getString(getResources().getString(R.string.TAG_SI_ANNOUNCEMENTS_TITLE));
                            String startdate = arrobj.getString(getResources().getString(R.string.TAG_SI_ANNOUNCEMENTS_STARTDATE));
                            String enddate = arrobj.getString(getResources().getString(R.string.TAG_SI_ANNOUNCEMENTS_ENDDATE));
                            String msg = arrobj.getString(getResources().getString(R.string.TAG_SI_ANNOUNCEMENTS_MSG));
                            String additional = arrobj.getString(getResources().getString(R.string.TAG_SI_ANNOUNCEMENTS_ADDITIONAL));
                            String schlid = arrobj.getString(getResources().getString(R.string.TAG_SI_ANNOUNCEMENTS_SCHLID));
                            String active = arrobj.getString(getResources().getString(R.string.TAG_SI_ANNOUNCEMENTS_ACTIVE));

                            ContentValues cv = new ContentValues();
                            cv.put(getResources().getString(R.string.TAG_SI_ANNOUNCEMENTS_ID), id);
                            cv.put(getResources().getString(R.string.TAG_SI_ANNOUNCEMENTS_TITLE), title);
                            cv.put(getResources().getString(R.string.TAG_SI_ANNOUNCEMENTS_STARTDATE), startdate);
                            cv.put(getResources().getString(R.string.TAG_SI_ANNOUNCEMENTS_ENDDATE), enddate);
                            cv.put(getResources().getString(R.string.TAG_SI_ANNOUNCEMENTS_MSG), msg);
                            cv.put(getResources().getString(R.string.TAG_SI_ANNOUNCEMENTS_ADDITIONAL), additional);
                            cv.put(getResources().getString(R.string.TAG_SI_ANNOUNCEMENTS_SCHLID), schlid);
                            cv.put(getResources().getString(R.string.TAG_SI_ANNOUNCEMENTS_ACTIVE), active);
                            arrlst_cv_announce.add(cv);
                        }
                    }
                    else {
                        bool_isannpresent=false;
                        Log.e("TchrdashAct", "doInBackground: No Announcement found");
                    }
                }
                else {
                    bool_isannpresent=false;
                    Log.e("TchrdashAct", "doInBackground: Announcement error");
                }
            }
            catch (Exception e){
                bool_isannpresent=false;
                Log.e("TchrdashAct", "doInBackground: Announcement error::"+e.toString());
            }
            // The return value is unused. Results reach onPostExecute through the list field and
            // the flag.
            return null;
        }
        @Override
        protected void onPostExecute(String r) {
            // The panel is revealed and the spinner stopped on both the success and the empty
            // path.
            lnlt_announce.setVisibility(View.VISIBLE);
            imgvw_loader_ann.setVisibility(View.INVISIBLE);
            imgvw_loader_ann.clearAnimation();
            if (bool_isannpresent){
                // Old children are removed first, so reloading for another school replaces the
                // items instead of appending to them.
                vwanim_announce.removeAllViews();
                for (int i = 0; i < arrlst_cv_announce.size(); i++) {
                    // CV Fetch
                    ContentValues cv = arrlst_cv_announce.get(i);
                    String title = cv.getAsString(getResources().getString(R.string.TAG_SI_ANNOUNCEMENTS_TITLE));
                    String content = cv.getAsString(getResources().getString(R.string.TAG_SI_ANNOUNCEMENTS_MSG));
                    String date = cv.getAsString(getResources().getString(R.string.TAG_SI_ANNOUNCEMENTS_STARTDATE));

                    //View Inflate
                    View v = View.inflate(_context, R.layout.view_news, null);
                    TextView txtvw_title = (TextView) v.findViewById(R.id.txtvw_title);
                    TextView txtvw_content = (TextView) v.findViewById(R.id.txtvw_content);
                    TextView txtvw_date = (TextView) v.findViewById(R.id.txtvw_date);

                    txtvw_title.setText(title);
                    txtvw_content.setText(content);
                    String dt_str = "";
                    // Splits the start date on "-" as year, month and day and prints day, month
                    // name and year. A month value m selects entry m-1 of arr_months, so "3" picks
                    // the third entry. A value without two dashes or with a non-numeric month
                    // throws here on the UI thread.
                    dt_str = date.split("-")[2] + " " + getResources().getStringArray(R.array.arr_months)[Integer.valueOf(date.split("-")[1]) - 1] + ", " + date.split("-")[0];
                    txtvw_date.setText("posted on ~ " + dt_str);
                    vwanim_announce.addView(v);

                }
                // Auto-rotation starts only when there are at least two items, since showNext on a
                // single child would do nothing visible. The runnable re-posts itself every 5000
                // ms until the activity is destroyed. Each call to changeschool starts another loop, so the
                // rotation speeds up after repeated school changes.
                if (arrlst_cv_announce.size() > 1) {
                    h_rotate.post(new Runnable() {
                        @Override
                        public void run() {
                            vwanim_announce.showNext();
                            h_rotate.postDelayed(this, 5000);
                        }
                    });
                }
            }
            else {
                vwanim_announce.removeAllViews();
                try {
                    // Any exception from cancelling cnt2 is logged and ignored, so the placeholder
                    // view below is still added.
                    cnt2.cancel();
                }
                catch (Exception e){
                    Log.e("TchrDashAct", "onPostExecute: Countercancel error::"+e.toString() );
                }

                //View Inflate
                View v = View.inflate(_context,R.layout.view_news, null);
                TextView txtvw_title = (TextView) v.findViewById(R.id.txtvw_title);
                TextView txtvw_content = (TextView) v.findViewById(R.id.txtvw_content);
                TextView txtvw_date = (TextView) v.findViewById(R.id.txtvw_date);
                txtvw_content.setText("No Announcement Found");
                txtvw_title.setVisibility(View.GONE);
                txtvw_date.setVisibility(View.GONE);
                vwanim_announce.addView(v);
            }
        }
    }

    /**
     * ForceUpdateChecker calls the listener with a store URL when it decides an update is needed.
     * The dialog then offers that URL, and the activity finishes whichever path is taken.
     * Exceptions raised while setting up the check are logged only.
     */
    private void checkUpdate() {
        try {
            ForceUpdateChecker.with(EmpDashActivity.this).onUpdateNeeded(new ForceUpdateChecker.OnUpdateNeededListener() {
                @Override
                public void onUpdateNeeded(final String updateUrl) {
                    Log.e(TAG, "onUpdateNeeded: True");
                    AlertDialog dialog = new AlertDialog.Builder(_context)
                            .setTitle("New version available")
                            .setMessage("Please, update app to new version to avoid any disturbance.")
                            .setPositiveButton("Update",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            redirectStore(updateUrl);
                                        }
                                    }).setNegativeButton("No, thanks", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    finish();
                                }
                            })
                            .create();
                    dialog.show();
                    // Set after show, yet it still fires on every later dismissal. After "Update"
                    // opens the store, the dismissal that follows also finishes the activity, as
                    // do the back key and outside taps.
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
            Log.e(TAG, "onCreate: force update error::"+e.toString());
        }
    }

    /**
     * Opens the URL with any app that handles ACTION_VIEW for it. NEW_TASK places that app in its
     * own task.
     */
    private void redirectStore(String updateUrl) {
        final Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(updateUrl));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The same receiver is registered for both actions. The single unregister call in onPause
        // removes both filters.
        LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver,
                new IntentFilter("registrationComplete"));
        LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver,
                new IntentFilter("pushNotification"));
        // Notifications are cleared on every return to the foreground, not only on first launch.
        FirebaseNottUtils.clearNotifications(getApplicationContext());
    }

    @Override
    protected void onPause() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mRegistrationBroadcastReceiver);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // A null token removes every pending callback and message, ending both rotation loops so
        // they cannot call showNext after the activity is gone.
        h_rotate.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * News counterpart of getannouncement: the same spinner, request, parse and rebuild cycle,
     * driven by arrlst_cv_news and bool_newspres and filling vwanim_news.
     */
    public class getnews extends AsyncTask<String, String, String> {
        Boolean bool_newspres=false;
        @Override
        protected void onPreExecute() {
            imgvw_loader_news.startAnimation(anim_rotate);
            imgvw_loader_news.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... f_url) {
            arrlst_cv_news = new ArrayList<ContentValues>();
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair(getResources().getString(R.string.TAG_SI_NEWS_SCHOOLID), _schoolid));
            params.add(new BasicNameValuePair(getResources().getString(R.string.TAG_DBNAME), _dbname));
            Log.e(TAG, "doInBackground: posting list news::" + params.toString());
            // Unlike the announcement task, this request is made before the try block, so only the
            // parsing below is guarded by the catch.
            JSONObject json = jhndlr.makeHttpRequest(getResources().getString(R.string.url_slct_news), "POST", params);
            try {
                // bool_newspres is true only for success 1 with at least one news entry whose six
                // keys all parse.
                if (json.getInt(getResources().getString(R.string.TAG_SUCCESS)) == 1) {
                    bool_newspres=true;
                    JSONArray response = json.getJSONArray(getResources().getString(R.string.TAG_SI_NEWS));
                    if (response.length() > 0) {

                        // One ContentValues is built per entry, keyed by the same resource strings
                        // that onPostExecute reads back.
                        for (int i = 0; i < response.length(); i++) {
                            //Data fetch
                            JSONObject arrobj = response.getJSONObject(i);
                            String id = arrobj.getString(getResources().getString(R.string.TAG_SI_NEWS_ID));
                            String title = arrobj.getString(getResources().getString(R.string.TAG_SI_NEWS_TITLE));
                            String content = arrobj.getString(getResources().getString(R.string.TAG_SI_NEWS_NEW_CONTENT));
                            String date = arrobj.getString(getResources().getString(R.string.TAG_SI_NEWS_DATE));
                            String schid = arrobj.getString(getResources().getString(R.string.TAG_SI_NEWS_SCHOOLID));
                            String active = arrobj.getString(getResources().getString(R.string.TAG_SI_NEWS_ACTIVE));

                            // Send to CV
                            ContentValues cv = new ContentValues();
                            cv.put(getResources().getString(R.string.TAG_SI_NEWS_ID), id);
                            cv.put(getResources().getString(R.string.TAG_SI_NEWS_TITLE), title);
                            cv.put(getResources().getString(R.string.TAG_SI_NEWS_NEW_CONTENT), content);
                            cv.put(getResources().getString(R.string.TAG_SI_NEWS_DATE), date);
                            cv.put(getResources().getString(R.string.TAG_SI_NEWS_SCHOOLID), schid);
                            cv.put(getResources().getString(R.string.TAG_SI_NEWS_ACTIVE), active);
                            arrlst_cv_news.add(cv);
                            // End Loop
                        }
                    } else {
                        Log.e("TecherDashAct", "doInBackground: no news found");
                        bool_newspres=false;
                    }
                } else {
                    bool_newspres=false;
                    Log.e("TecherDashAct", "doInBackground: error in news fetching");
                }
            } catch (Exception e) {
                bool_newspres=false;
                Log.e("TecherDashAct", "doInBackground: news fetching error::" + e.toString());
            }


            return null;
        }

        @Override
        protected void onPostExecute(String r) {
            // The panel is shown and the spinner stopped before branching, so both outcomes end
            // with the loader hidden.
            lnlt_news.setVisibility(View.VISIBLE);
            imgvw_loader_news.setVisibility(View.INVISIBLE);
            imgvw_loader_news.clearAnimation();
            if (bool_newspres){
                Log.d("TeacherDashAct", "onPostExecute: News Response::" + arrlst_cv_news.toString());
                vwanim_news.removeAllViews();
                for (int i = 0; i < arrlst_cv_news.size(); i++) {
                    // CV Fetch
                    ContentValues cv = arrlst_cv_news.get(i);
                    String title = cv.getAsString(getResources().getString(R.string.TAG_SI_NEWS_TITLE));
                    String content = cv.getAsString(getResources().getString(R.string.TAG_SI_NEWS_NEW_CONTENT));
                    String date = cv.getAsString(getResources().getString(R.string.TAG_SI_NEWS_DATE));

                    //View Inflate
                    View v = View.inflate(EmpDashActivity.this, R.layout.view_news, null);
                    TextView txtvw_title = (TextView) v.findViewById(R.id.txtvw_title);
                    TextView txtvw_content = (TextView) v.findViewById(R.id.txtvw_content);
                    TextView txtvw_date = (TextView) v.findViewById(R.id.txtvw_date);

                    txtvw_title.setText(title);
                    txtvw_content.setText(content);
                    String dt_str = "";
                    // Same year-month-day parsing as for announcements. A news date whose month
                    // part is 12 selects the twelfth entry of arr_months.
                    dt_str = date.split("-")[2] + " " + getResources().getStringArray(R.array.arr_months)[Integer.valueOf(date.split("-")[1]) - 1] + ", " + date.split("-")[0];
                    txtvw_date.setText("posted on ~ " + dt_str);
                    vwanim_news.addView(v);
                }

                // Same self-re-posting 5000 ms rotation as for announcements, started only for
                // more than one item. Only onDestroy removes it, so each reload adds another loop on the
                // same animator.
                if (arrlst_cv_news.size() > 1) {
                    h_rotate.post(new Runnable() {
                        @Override
                        public void run() {
                            vwanim_news.showNext();
                            h_rotate.postDelayed(this, 5000);
                        }
                    });
                }
            }
            else {
                Log.d("TeacherDashAct", "onPostExecute: News Response:: No News Found");
                vwanim_news.removeAllViews();
                try {
                    // Any exception from cancelling cnt is logged and swallowed, so the "No News
                    // Found" placeholder is still added.
                    cnt.cancel();
                }
                catch (Exception e){
                    Log.e("TchrDashAct", "onPostExecute: Countercancel error::"+e.toString() );
                }

                //View Inflate
                View v = View.inflate(_context,R.layout.view_news, null);
                TextView txtvw_title = (TextView) v.findViewById(R.id.txtvw_title);
                TextView txtvw_content = (TextView) v.findViewById(R.id.txtvw_content);
                TextView txtvw_date = (TextView) v.findViewById(R.id.txtvw_date);
                txtvw_content.setText("No News Found");
                txtvw_title.setVisibility(View.GONE);
                txtvw_date.setVisibility(View.GONE);
                vwanim_news.addView(v);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer. Otherwise it launches the home screen instead of
        // finishing, so the dashboard stays alive in the back stack.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            Intent startMain = new Intent(Intent.ACTION_MAIN);
            startMain.addCategory(Intent.CATEGORY_HOME);
            startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(startMain);
        }
    }

    /**
     * Updates the header label and the shared school fields, then starts both loaders. The id is
     * stored as a string because it travels in intent extras as a string. The tasks read _schoolid
     * when their background work runs.
     */
    public void changeschool(String schoolName, int schoolid) {

        threadchk=0;
        txtvw_schlname.setText(schoolName);
        _schoolid = String.valueOf(schoolid);
        _schoolname = schoolName;
        new getnews().execute();
        new getannouncement().execute();
    }

    /**
     * Loads the whole schools table and the access-details rows of the session user. It picks a
     * school only when at least one access row exists. A school id from the launching intent wins;
     * otherwise the first access row's school id is used.
     */
    public void setDefaultSchool() {

        dbhndlr = new DbHandler(EmpDashActivity.this);
        spref_sess=getApplicationContext().getSharedPreferences(getResources().getString(R.string.spref_sess), 0);
        arrlst_schooldet = dbhndlr.select(getResources().getString(R.string.TAG_SI_SCHOOLS));
        // The where clause is built by concatenating the session user id in single quotes. If the
        // id key is missing, the lookup uses "404".
        arrlst_schools=dbhndlr.select(getResources().getString(R.string.TAG_SI_APPUSERS_ACCESS_DETAILS),
                getResources().getString(R.string.TAG_SI_APPUSERS_ACCESS_DETAILS_USERID)+"='"+
                        spref_sess.getString(getResources().getString(R.string.TAG_SI_APPUSERS_USERID),"404")+"'");
        if (arrlst_schools.size()>0){
            try {
                // When the extra is absent, getStringExtra returns null, the equals call on the
                // next line throws, and the catch sets "404", so the first access row is used.
                _schoolid = getIntent().getStringExtra(getResources().getString(R.string.TAG_SI_SCHOOLS_ID));
                if(_schoolid.equals(null) || _schoolid.equals("404") || _schoolid.isEmpty() || _schoolid.equals("")){
                    _schoolid = "404";
                }
            }
            catch (Exception e){
                Log.e(TAG, "onCreate: intent fetch error::"+e.toString() );
                _schoolid="404";
            }
            try{
                if(_schoolid.equals("404")){
                    // A non-numeric school id in the access row throws here. The catch below then
                    // only logs, changeschool is never called, and the header and panels stay
                    // empty.
                    int scid=Integer.valueOf(arrlst_schools.get(0)
                            .getAsString(getResources().getString(R.string.TAG_SI_APPUSERS_ACCESS_DETAILS_SCHOOLID)));
                    String schoolname="";
                    // Linear search for the school's name. When no row matches, schoolname stays
                    // empty and changeschool shows a blank label.
                    for (int i=0;i<arrlst_schooldet.size();i++){
                        ContentValues cv=arrlst_schooldet.get(i);
                        if (cv.getAsString(getResources().getString(R.string.TAG_SI_SCHOOLS_ID)).equals(String.valueOf(scid))){
                            schoolname=cv.getAsString(getResources().getString(R.string.TAG_SI_SCHOOLS_NAME));
                            break;
                        }
                    }

                    changeschool(schoolname,scid);
                }
                else{
                    // The intent id is parsed and re-stringified before matching, so "012" becomes
                    // 12 and matches a schools row whose id is "12".
                    int scid=Integer.valueOf(_schoolid);
                    String schoolname="";
                    for (int i=0;i<arrlst_schooldet.size();i++){
                        ContentValues cv=arrlst_schooldet.get(i);
                        if (cv.getAsString(getResources().getString(R.string.TAG_SI_SCHOOLS_ID)).equals(String.valueOf(scid))){
                            schoolname=cv.getAsString(getResources().getString(R.string.TAG_SI_SCHOOLS_NAME));
                            break;
                        }
                    }

                    changeschool(schoolname,scid);
                }
            }
            catch (Exception e){
                Log.e(TAG, "onCreateOptionsMenu: schoolset error::"+e.toString() );
            }
        }
        else {
            Log.e("TchrDashAct", "onCreateOptionsMenu: school fetch error");
        }

    }







    /**
     * Each destination receives the current school id and name. Before any changeschool call,
     * these are "404" and null. Logout clears the session. The drawer is then closed, and
     * returning true marks the tapped item as selected.
     */
    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        if (id == R.id.nav_stuff) {

            Intent i_stuff=new Intent(EmpDashActivity.this, MystuffActivity.class);
            i_stuff.putExtra(getResources().getString(R.string.TAG_SI_SCHOOLS_ID), _schoolid);
            i_stuff.putExtra(getResources().getString(R.string.TAG_SI_SCHOOLS_NAME), _schoolname);
            startActivity(i_stuff);

        } else if (id == R.id.nav_academics) {

            Intent i_academics =new Intent(EmpDashActivity. this, EmpAcademicsDrawerActivity.class);
            i_academics.putExtra(getResources().getString(R.string.TAG_SI_SCHOOLS_ID), _schoolid);
            i_academics.putExtra(getResources().getString(R.string.TAG_SI_SCHOOLS_NAME), _schoolname);
            startActivity(i_academics);

        } else if (id == R.id.nav_collab) {

            Intent i_collab =new Intent(EmpDashActivity. this, EmpCollabActivity.class);
            i_collab.putExtra(getResources().getString(R.string.TAG_SI_SCHOOLS_ID), _schoolid);
            i_collab.putExtra(getResources().getString(R.string.TAG_SI_SCHOOLS_NAME), _schoolname);
            startActivity(i_collab);

        } else if (id == R.id.nav_profile) {

            Intent i_profile=new Intent(EmpDashActivity. this, ProfileEmpActivity.class);
            i_profile.putExtra(getResources().getString(R.string.TAG_SI_SCHOOLS_ID), _schoolid);
            i_profile.putExtra(getResources().getString(R.string.TAG_SI_SCHOOLS_NAME), _schoolname);
            startActivity(i_profile);

        } else if (id == R.id.nav_about) {
            Intent i_about = new Intent(_context,AboutActivity.class);
            i_about.putExtra(getResources().getString(R.string.TAG_SI_SCHOOLS_ID), _schoolid);
            i_about.putExtra(getResources().getString(R.string.TAG_SI_SCHOOLS_NAME), _schoolname);
            startActivity(i_about);
        } else if (id == R.id.nav_logout) {

            logout(EmpDashActivity.this);

        }







        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Converts every preference entry into a name-value pair using toString on its value. Each
     * entry is logged as it is converted, and onCreate logs the resulting list.
     */
    public ArrayList<NameValuePair> spref_to_arrlst(SharedPreferences spref){
        ArrayList<NameValuePair> vals=new ArrayList<NameValuePair>();
        Map<String,?> remap = spref.getAll();
        for(Map.Entry<String,?> entry : remap.entrySet()){
            Log.d("map values",entry.getKey() + ": " + entry.getValue().toString());
            vals.add(new BasicNameValuePair(entry.getKey(), entry.getValue().toString()));
        }
        Log.e("SyncOnExit", "spref_to_arrlst: item count::"+vals.size() );
        return vals;
    }

    public void logout(Context context) {
        // clear followed by commit empties the whole session file synchronously, so it is already
        // empty when LoginActivity starts.
        SharedPreferences pref = getApplicationContext().getSharedPreferences(getResources().getString(R.string.spref_sess), 0); // 0 - for private mode
        SharedPreferences.Editor editor = pref.edit();
        // clear shared preferences data
        editor.clear();
        editor.commit();
        // Go back to login page
        Intent i = new Intent(context, LoginActivity.class);
        startActivity(i);
        finish();
    }

    /**
     * Builds year-month-day from the current calendar. Calendar.MONTH is zero-based, hence the +1.
     * The day is zero-padded but the month is not, so month index 2 and day 5 produce year +
     * "-3-05".
     */
    public String getdatetime() {
        Calendar c = Calendar.getInstance();
        Integer yr = c.get(Calendar.YEAR);
        Integer month = c.get(Calendar.MONTH);
        Integer day = c.get(Calendar.DATE);
        month = month + 1;
        Integer hr, min;
        hr = c.get(Calendar.HOUR_OF_DAY);
        min = c.get(Calendar.MINUTE);
        SimpleDateFormat formatter = new SimpleDateFormat("d");
        String day_str = formatter.format(5);
        String datetime_new = "";
        if (day < 10) {
            datetime_new = String.valueOf(yr + "-" + month + "-" + "0" + day);
        } else {
            datetime_new = String.valueOf(yr + "-" + month + "-" + day);
        }
        return datetime_new;
    }

    /**
     * Produces a width-by-width square: an opaque oval is drawn first, then SRC_IN keeps source
     * pixels only where the oval is. A 200x300 source yields a 200x200 circle cut from its top 200
     * rows.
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

        // The input is recycled, so callers must not use the passed bitmap after this returns.
        bitmap.recycle();

        return output;
    }

    /**
     * Downloads the profile picture from url_root + _projname + "/" + url_pics_appusers + _pic.
     * Any failure, including a null decode, falls back to the
     * bundled avatar.
     */
    public class setprofileimage extends AsyncTask<String, String, String> {

        /**
         * Written on the background thread and read in onPostExecute. AsyncTask runs these steps
         * one after the other, so the bitmap is ready when bool_pic is true.
         */
        Bitmap bmp;
        Boolean bool_pic=false;
        @Override
        protected String doInBackground(String... params) {
            try {
                URL url = new URL(getResources().getString(R.string.url_root)+_projname+"/"+
                        getResources().getString(R.string.url_pics_appusers)+_pic
                );
                Log.e(TAG, "doInBackground: url profile pic::"+url.toString() );
                // decodeStream returns null for data it cannot decode, and bool_pic is then set
                // to false.
                bmp = BitmapFactory.decodeStream(url.openConnection().getInputStream());
                bool_pic=bmp!=null;
            }
            catch (Exception e){
                e.printStackTrace();Log.e(TAG, "onCreate: profile image error::" + e.toString());
                bool_pic=false;
            }
            return null;
        }

        @Override
        protected void onPostExecute(String r) {
            // Only a successfully decoded bitmap is cropped to a circle. Every failure shows the
            // bundled small avatar.
            if (bool_pic){
                imgvw_pic.setImageBitmap(getCircleBitmap(bmp));
            }
            else {
                imgvw_pic.setImageResource(R.drawable.ic_avatar_small);
            }
        }
    }
}
