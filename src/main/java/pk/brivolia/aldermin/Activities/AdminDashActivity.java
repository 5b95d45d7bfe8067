/*
 * Runs a school dashboard that shows news, announcements, attendance and student counts, an
 * employee count and a poll for one selected school. onCreate reads the login session from shared
 * preferences, fills the drawer header, wires the shortcut buttons and starts the update check.
 * onCreateOptionsMenu reads the user's schools from the local database, adds one menu item per
 * school, picks a default and calls changeschool. changeschool starts five AsyncTasks; each posts
 * the selected school id and database name to a server endpoint, parses the JSON on a background
 * thread and rebuilds its own card in onPostExecute. The tasks share the activity fields _schoolid
 * and _dbname, and the two carousels share handler_rotate.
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
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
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

import pk.brivolia.aldermin.CustomTools.Cstm_Poll;
import pk.brivolia.aldermin.R;
import pk.brivolia.aldermin.Utilities.ConnectivityCheck;
import pk.brivolia.aldermin.Utilities.DbHandler;
import pk.brivolia.aldermin.Utilities.ForceUpdateChecker;
import pk.brivolia.aldermin.Utilities.JsonHandler;

/**
 * The activity is its own drawer listener, so drawer taps reach onNavigationItemSelected once
 * onCreate registers this.
 */
public class AdminDashActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {


    /**
     * Refers to the activity itself, so the anonymous listeners and inner tasks can pass a Context
     * where this would mean the inner object.
     */
    Context _context = this;

    /**
     * Session preferences opened in onCreate. onCreateOptionsMenu and logout reopen the same file
     * by the same resource name.
     */
    SharedPreferences spref_sess;

    /**
     * Editor made in onCreate; logout uses its own local editor instead.
     */
    SharedPreferences.Editor edtr_sess;

    /**
     * Created only in onCreateOptionsMenu. getattendance reads it, which works because
     * changeschool, the only place that starts that task, is first called from onCreateOptionsMenu
     * after this is set.
     */
    DbHandler dbhndlr;

    android.os.CountDownTimer cnt;
    android.os.CountDownTimer cnt2;

    /**
     * One main-thread handler drives both carousels; onDestroy removes every callback posted to
     * it.
     */
    Handler handler_rotate = new Handler();
    /**
     * Hold the last rotation Runnable of each carousel, so the next load of the same card can
     * remove it before posting a new one and two loops never advance the same animator.
     */
    Runnable rnbl_news;
    Runnable rnbl_ann;

    ImageView imgvw_loader_news;
    ImageView imgvw_loader_ann;
    ImageView imgvw_loader_attnd;
    ImageView imgvw_loader_totalstd;

    ImageButton imgbtn_goto_news;
    ImageButton imgbtn_goto_ann;

    ViewAnimator vwanim_news;
    ViewAnimator vwanim_announce;

    /**
     * The news, announcement and poll tasks declare their own fields with these names, so the
     * tasks shown do not write these activity-level lists.
     */
    ArrayList<ContentValues> arrlst_cv_news;
    ArrayList<ContentValues> arrlst_cv_announce;
    /**
     * arrlst_schools holds the access-detail rows of the logged-in user, and arrlst_schooldet
     * holds every row of the schools table; both are filled in onCreateOptionsMenu.
     */
    ArrayList<ContentValues> arrlst_schools;
    ArrayList<ContentValues> arrlst_schooldet;

    ArrayList<ContentValues> arrlst_cv_accessdet;
    ArrayList<ContentValues> arrlst_cv_polls;

    LinearLayout lnlt_news;
    LinearLayout lnlt_announce;
    LinearLayout lnlt_attend;

    Animation anim_rotate;
    Animation anim_slide;
    Animation anim_slideout;

    ImageView imgvw_pic;

    TextView txtvw_schlname;
    TextView txtvw_stds;
    TextView txtvw_emps;
    TextView txtvw_attend;
    TextView txtvw_girlboys;

    TableLayout tbllt_stdcount;

    Cstm_Poll cstmpoll_1;

    Button btn_ann;
    Button btn_encrypt;
    Button btn_diary;
    Button btn_attnd;
    Button btn_tmtbl;

    /**
     * Picture file name from the session; setprofileimage appends it to the pictures URL.
     */
    String _pic;

    /**
     * String form of the selected school id, set only by changeschool. It is null until the
     * options menu has been built, so a shortcut tapped before then passes a null extra.
     */
    String _schoolid;
    String _userid;
    String _fname;
    String _lname;
    String _schoolname;
    String _email = "";
    /**
     * _dbname is posted with every server request; _projname forms one segment of the profile
     * picture URL.
     */
    String _dbname;
    String _projname;

    ConnectivityCheck conn_chk;

    /**
     * Shared by the news, announcement, attendance and employee-count tasks; getPoll makes its own
     * handler.
     */
    JsonHandler jhndlr = new JsonHandler();
    String TAG = "AdminDashAct";
    int threadchk = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_admin_dash);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Each session value falls back to "404" when absent, and the checks below treat "404" as
        // missing. Any exception here is only logged.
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

            // Logs every session pair through spref_to_arrlst.
            Log.e("TchrDashAct", "onCreate: spref_sess" + spref_to_arrlst(spref_sess));
        } catch (Exception ex) {
            Log.e("TchrDashAct", "onCreate: spref_sess error::" + ex.toString());
        }
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);

        // The name, email, school name and picture views live in the first header view of the
        // drawer, not in the content layout, so they are looked up there.
        View header = navigationView.getHeaderView(0);

        imgvw_pic = (ImageView) header.findViewById(R.id.imgvw_pic);

        TextView txtvw_name = (TextView) header.findViewById(R.id.txtvw_name);
        TextView txtvw_email = (TextView) header.findViewById(R.id.txtvw_email);
        txtvw_schlname = (TextView) header.findViewById(R.id.txtvw_schlname);

        // The picture is downloaded only when the stored name is non-empty and is neither "404"
        // nor the text "null"; otherwise the default avatar is set at once.
        if (!_pic.equals("") && !_pic.equals(null) && !_pic.equals("404") && !_pic.equalsIgnoreCase("null") && !_pic.isEmpty()) {
            new setprofileimage().execute();
        } else {
            imgvw_pic.setImageResource(R.drawable.ic_avatar_small);
        }

        // Display name rule: first "A" and last "B" give "A B"; only a last name gives "B"; only a
        // first name gives "A"; neither gives "username not found". Values "404", "null" and ""
        // count as missing.
        if (!_fname.equals("404") && !_fname.equals(null) && !_fname.equalsIgnoreCase("null") && !_fname.equals("")) {
            txtvw_name.setText(_fname);
            if (!_lname.equals("404") && !_lname.equals(null) && !_lname.equalsIgnoreCase("null") && !_lname.equals("")) {
                txtvw_name.setText(_fname + " " + _lname);
            }
        } else {
            if (!_lname.equals("404") && !_lname.equals(null) && !_lname.equalsIgnoreCase("null") && !_lname.equals("")) {
                txtvw_name.setText(_lname);
            } else {
                txtvw_name.setText("username not found");
            }
        }

        // Only "404" counts as missing here; an empty or "null" value is shown as it is.
        if (_email.equals("404")) {
            txtvw_email.setText("email not found");
        } else {
            txtvw_email.setText(_email);
        }

        navigationView.setNavigationItemSelectedListener(this);

        lnlt_news = (LinearLayout) findViewById(R.id.lnlt_news);
        lnlt_announce = (LinearLayout) findViewById(R.id.lnlt_announce);
        lnlt_attend = (LinearLayout) findViewById(R.id.lnlt_attend);

        txtvw_attend = (TextView) findViewById(R.id.txtvw_attend);
        txtvw_stds = (TextView) findViewById(R.id.txtvw_std);
        txtvw_emps = (TextView) findViewById(R.id.txtvw_emps);
        txtvw_girlboys = (TextView) findViewById(R.id.txtvw_girlboys);

        tbllt_stdcount = (TableLayout) findViewById(R.id.tbllt_clswisestds);

        cstmpoll_1 = (Cstm_Poll) findViewById(R.id.cstmpoll1);

        vwanim_news = (ViewAnimator) findViewById(R.id.vwanim_news);
        vwanim_announce = (ViewAnimator) findViewById(R.id.vwanim_announce);

        imgvw_loader_news = (ImageView) findViewById(R.id.imgvw_loader_news);
        imgvw_loader_ann = (ImageView) findViewById(R.id.imgvw_loader_ann);

        imgvw_loader_attnd = (ImageView) findViewById(R.id.imgvw_loader_attnd);
        imgvw_loader_totalstd = (ImageView) findViewById(R.id.imgvw_loader_totalstd);

        imgbtn_goto_news = (ImageButton) findViewById(R.id.imgbtn_goto_news);
        imgbtn_goto_ann = (ImageButton) findViewById(R.id.imgbtn_goto_ann);

        // The rotate animation loaded here is shared by the news and attendance loaders; the
        // announcement and employee loaders load their own copies.
        anim_rotate = AnimationUtils.loadAnimation(this, R.anim.rotate);
        anim_slide = AnimationUtils.loadAnimation(this, R.anim.slide_in_right);
        anim_slideout = AnimationUtils.loadAnimation(this, R.anim.slide_out_left);

        btn_ann = (Button) findViewById(R.id.btn_ann);
        btn_diary = (Button) findViewById(R.id.btn_diary);
        btn_attnd = (Button) findViewById(R.id.btn_attnd);
        btn_tmtbl = (Button) findViewById(R.id.btn_timetable);

        // On each showNext, a card slides in from the right and the old one slides out to the
        // left, in both carousels.
        vwanim_news.setInAnimation(anim_slide);
        vwanim_news.setOutAnimation(anim_slideout);

        vwanim_announce.setInAnimation(anim_slide);
        vwanim_announce.setOutAnimation(anim_slideout);

        conn_chk = new ConnectivityCheck(_context);
        // Checked once at start with the window's root view passed in; changeschool checks
        // connectivity again before every load.
        conn_chk.isConnected_snackbar(getWindow().getDecorView().getRootView());

        checkUpdate();

        // The arrow on the news card opens CollabTabActivity for the selected school, with tab
        // position "3" sent as a string.
        imgbtn_goto_news.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent int_news = new Intent(_context, CollabTabActivity.class);

                int_news.putExtra(getResources().getString(R.string.TAG_SI_SCHOOLS_ID), _schoolid);
                int_news.putExtra(getResources().getString(R.string.TAG_TABPOSITION), "3");

                startActivity(int_news);
            }
        });

        // The arrow on the announcement card opens SchoolOrgTabActivity for the selected school at
        // tab position "4".
        imgbtn_goto_ann.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent int_ann = new Intent(_context, SchoolOrgTabActivity.class);

                int_ann.putExtra(getResources().getString(R.string.TAG_SI_SCHOOLS_ID), _schoolid);
                int_ann.putExtra(getResources().getString(R.string.TAG_TABPOSITION), "4");

                startActivity(int_ann);
            }
        });

        // Same target and position as the announcement arrow, but the position key is the literal
        // "tabposition", so renaming the TAG_TABPOSITION resource does not change this button.
        btn_ann.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent int_ann = new Intent(_context, SchoolOrgTabActivity.class);

                int_ann.putExtra(getResources().getString(R.string.TAG_SI_SCHOOLS_ID), _schoolid);
                int_ann.putExtra("tabposition", "4");

                startActivity(int_ann);
            }
        });

        // The diary, attendance and timetable buttons all open AcademicsTabActivity and differ
        // only in the tab position sent: "1", "3" and "2".
        btn_diary.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent int_diary = new Intent(_context, AcademicsTabActivity.class);

                int_diary.putExtra(getResources().getString(R.string.TAG_SI_SCHOOLS_ID), _schoolid);
                int_diary.putExtra(getResources().getString(R.string.TAG_TABPOSITION), "1");

                startActivity(int_diary);
            }
        });

        btn_attnd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent int_attnd = new Intent(_context, AcademicsTabActivity.class);

                int_attnd.putExtra(getResources().getString(R.string.TAG_SI_SCHOOLS_ID), _schoolid);
                int_attnd.putExtra(getResources().getString(R.string.TAG_TABPOSITION), "3");

                startActivity(int_attnd);
            }
        });

        btn_tmtbl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent int_tmtbl = new Intent(_context, AcademicsTabActivity.class);

                int_tmtbl.putExtra(getResources().getString(R.string.TAG_SI_SCHOOLS_ID), _schoolid);
                int_tmtbl.putExtra(getResources().getString(R.string.TAG_TABPOSITION), "2");

                startActivity(int_tmtbl);
            }
        });
    }

    /**
     * The dialog is built only inside the callback given to ForceUpdateChecker, so nothing is
     * shown unless that checker calls onUpdateNeeded.
     */
    private void checkUpdate() {
        try {
            ForceUpdateChecker.with(this).onUpdateNeeded(new ForceUpdateChecker.OnUpdateNeededListener() {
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
                                            // Opens the update URL with an ACTION_VIEW intent in a
                                            // new task.
                                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(updateUrl));
                                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            startActivity(intent);
                                        }
                                    })
                            .setNegativeButton("No, thanks",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Declining finishes the activity directly, and the
                                            // dismiss listener below finishes it again.
                                            finish();
                                        }
                                    }).create();
                    dialog.show();

                    // AlertDialog dismisses itself after a button click and when cancelled, so
                    // every way of closing this dialog ends the activity, including after Update
                    // has opened the URL.
                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            finish();
                        }
                    });
                }
            }).check();
        } catch (Exception ex) {
            // A failure of the checker is only logged, and the dashboard keeps running.
            Log.e(TAG, "onCreate: force update error::" + ex.toString());
        }
    }

    @Override
    protected void onDestroy() {
        // Without this, the rotation Runnables would keep reposting every 5000 ms and calling
        // showNext on views of the destroyed activity.
        handler_rotate.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Back first closes an open drawer.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {

            // With the drawer closed, Back sends the user to the home screen through a MAIN/HOME
            // intent instead of finishing, so this activity stays in its task.
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);

        }
    }

    /**
     * Shows the school name in the header and stores its id and name, then starts a new instance
     * of each of the five loaders, because an AsyncTask instance can run only once. When offline
     * nothing reloads and the cards keep their old content, but the id has already changed, so the
     * shortcuts now pass the new school.
     */
    public void changeschool(String schlname, int schlid) {
        threadchk = 0;
        txtvw_schlname.setText(schlname);
        _schoolid = String.valueOf(schlid);
        _schoolname = schlname;
        if (conn_chk.isConnected()) {
            new getnews().execute();
            new getannouncement().execute();
            new getattendance().execute();
            new getempcount().execute();
            new getPoll().execute();
        } else {
            conn_chk.isConnected_snackbar(getWindow().getDecorView().getRootView());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // The database handler is created here, not in onCreate. The attendance task launched
        // through changeschool below depends on it.
        dbhndlr = new DbHandler(this);
        spref_sess = getApplicationContext().getSharedPreferences(getResources().getString(R.string.spref_sess), Context.MODE_PRIVATE);
        arrlst_schooldet = dbhndlr.select(getResources().getString(R.string.TAG_SI_SCHOOLS));

        // Access rows are filtered by the session user id, read again from preferences, with "404"
        // when it is absent.
        arrlst_schools = dbhndlr.select(getResources().getString(R.string.TAG_SI_APPUSERS_ACCESS_DETAILS), getResources().getString(R.string.TAG_SI_APPUSERS_ACCESS_DETAILS_USERID) + "='" + spref_sess.getString(getResources().getString(R.string.TAG_SI_APPUSERS_USERID), "404") + "'");

        // With no access rows, no school items are added and changeschool is never called, so no
        // card loads and _schoolid stays null.
        if (arrlst_schools.size() > 0) {
            int def_schlid = 0;
            String def_schlname = "";

            // For each access row, the inner loop finds the school row with the same id to get its
            // name. The menu item id is that school id as an int, and the title is the name, or ""
            // when no school row matches.
            for (int i = 0; i < arrlst_schools.size(); i++) {
                String schoolid = arrlst_schools.get(i).getAsString(getResources().getString(R.string.TAG_SI_APPUSERS_ACCESS_DETAILS_SCHOOLID));
                String schoolnm = "";
                String isdefault = "";

                for (int j = 0; j < arrlst_schooldet.size(); j++) {
                    ContentValues cv_school = arrlst_schooldet.get(j);

                    String id_check = cv_school.getAsString(getResources().getString(R.string.TAG_SI_SCHOOLS_ID));
                    schoolnm = cv_school.getAsString(getResources().getString(R.string.TAG_SI_SCHOOLS_NAME));
                    isdefault = cv_school.getAsString(getResources().getString(R.string.TAG_SI_SCHOOLS_ISDEFAULT));

                    // A matched school with isdefault "1" becomes the default. Later matches
                    // overwrite it, so the last marked school in access order wins; for example,
                    // access rows 5 and 8 both marked give 8.
                    if (id_check.equals(schoolid)) {
                        if (isdefault.equals("1")) {
                            def_schlid = Integer.valueOf(id_check);
                        }
                        break;
                    } else {
                        schoolnm = "";
                        Log.e("tchrdashact", "onCreateOptionsMenu: idcheck not equal");
                    }
                }
                menu.add(0, Integer.valueOf(schoolid), 0, schoolnm);
            }

            // With no marked school, the first access row decides: rows 5 and 8, neither marked,
            // give 5.
            if (def_schlid <= 0) {
                def_schlid = Integer.valueOf(arrlst_schools.get(0).getAsString(getResources().getString(R.string.TAG_SI_APPUSERS_ACCESS_DETAILS_SCHOOLID)));
            }

            // Looks up the default school's name; it stays "" if that id is not in the schools
            // table.
            for (int i = 0; i < arrlst_schooldet.size(); i++) {
                ContentValues cv_schools = arrlst_schooldet.get(i);
                if (cv_schools.getAsString(getResources().getString(R.string.TAG_SI_SCHOOLS_ID)).equals(String.valueOf(def_schlid))) {
                    def_schlname = cv_schools.getAsString(getResources().getString(R.string.TAG_SI_SCHOOLS_NAME));
                    break;
                }
            }

            // Building the menu also triggers the first data load, so any later rebuild of the
            // options menu repeats the school selection and reloads every card for the default
            // school.
            changeschool(def_schlname, def_schlid);
        } else {
            Log.e("TchrDashAct", "onCreateOptionsMenu: school fetch error");
        }

        // The admin_dash items are inflated after the school items have been added.
        getMenuInflater().inflate(R.menu.admin_dash, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        // The item id is compared with every row of the schools table, not only the user's access
        // rows. A match switches school; for example, an item with id 8 calls changeschool with
        // the name of school 8. Items that match no school just fall through to super.
        for (int i = 0; i < arrlst_schooldet.size(); i++) {
            ContentValues cv_schools = arrlst_schooldet.get(i);

            String schoolid = cv_schools.getAsString(getResources().getString(R.string.TAG_SI_SCHOOLS_ID));
            String schoolnm = cv_schools.getAsString(getResources().getString(R.string.TAG_SI_SCHOOLS_NAME));

            if (Integer.valueOf(schoolid) == id) {
                changeschool(schoolnm, id);
            }
        }

        return super.onOptionsItemSelected(item);
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {

        // Each drawer destination gets the current school id and name as extras, and logout clears
        // the session. The drawer is closed afterwards in every case.
        int id = item.getItemId();
        if (id == R.id.nav_organize) {
            Intent orgintnt = new Intent(this, SchoolOrganizationActivity.class);
            orgintnt.putExtra(getResources().getString(R.string.TAG_SI_SCHOOLS_ID), _schoolid);
            orgintnt.putExtra(getResources().getString(R.string.TAG_SI_SCHOOLS_NAME), _schoolname);
            startActivity(orgintnt);
        } else if (id == R.id.nav_administration) {
            Intent orgintnt = new Intent(this, AdministrationActivity.class);
            orgintnt.putExtra(getResources().getString(R.string.TAG_SI_SCHOOLS_ID), _schoolid);
            orgintnt.putExtra(getResources().getString(R.string.TAG_SI_SCHOOLS_NAME), _schoolname);
            startActivity(orgintnt);

        } else if (id == R.id.nav_academics) {
            Intent academintnt = new Intent(this, AcademicsActivity.class);
            academintnt.putExtra(getResources().getString(R.string.TAG_SI_SCHOOLS_ID), _schoolid);
            academintnt.putExtra(getResources().getString(R.string.TAG_SI_SCHOOLS_NAME), _schoolname);
            startActivity(academintnt);

        } else if (id == R.id.nav_collab) {
            Intent collabintnt = new Intent(this, CollabActivity.class);
            collabintnt.putExtra(getResources().getString(R.string.TAG_SI_SCHOOLS_ID), _schoolid);
            collabintnt.putExtra(getResources().getString(R.string.TAG_SI_SCHOOLS_NAME), _schoolname);
            startActivity(collabintnt);

        } else if (id == R.id.nav_profile) {
            Intent profileintnt = new Intent(this, ProfileActivity.class);
            profileintnt.putExtra(getResources().getString(R.string.TAG_SI_SCHOOLS_ID), _schoolid);
            profileintnt.putExtra(getResources().getString(R.string.TAG_SI_SCHOOLS_NAME), _schoolname);
            startActivity(profileintnt);

        } else if (id == R.id.nav_about) {
            Intent abotintnt = new Intent(this, AboutActivity.class);
            abotintnt.putExtra(getResources().getString(R.string.TAG_SI_SCHOOLS_ID), _schoolid);
            abotintnt.putExtra(getResources().getString(R.string.TAG_SI_SCHOOLS_NAME), _schoolname);
            startActivity(abotintnt);

        } else if (id == R.id.nav_logout) {
            logout(this);
        }

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * The parameter shadows the field and is used only to build the intent. commit writes the
     * cleared session synchronously, so LoginActivity starts with an empty session, and finish
     * removes the dashboard from the back stack.
     */
    public void logout(Context _context) {
        SharedPreferences spref_sess = getApplicationContext().getSharedPreferences(getResources().getString(R.string.spref_sess), Context.MODE_PRIVATE);
        SharedPreferences.Editor edtr_sess = spref_sess.edit();
        edtr_sess.clear();
        edtr_sess.commit();

        Intent int_logout = new Intent(_context, LoginActivity.class);
        startActivity(int_logout);
        finish();
    }

    /**
     * Copies every preference into a name/value pair using each value's toString, logging each
     * pair at debug level and the total count at error level.
     */
    public ArrayList<NameValuePair> spref_to_arrlst(SharedPreferences spref) {
        ArrayList<NameValuePair> arrlst = new ArrayList<>();
        Map<String, ?> prefsMap = spref.getAll();
        for (Map.Entry<String, ?> entry : prefsMap.entrySet()) {
            Log.d("map values", entry.getKey() + ": " + entry.getValue().toString());
            arrlst.add(new BasicNameValuePair(entry.getKey(), entry.getValue().toString()));
        }
        Log.e("SyncOnExit", "spref_to_arrlst: item count::" + arrlst.size());
        return arrlst;
    }

    /**
     * Downloads and decodes the profile picture off the main thread. bool_pic is true only when
     * decoding returned a bitmap; any exception leaves the default avatar.
     */
    public class setprofileimage extends AsyncTask<String, String, String> {
        Boolean bool_pic = false;

        Bitmap bmp;

        @Override
        protected String doInBackground(String... params) {
            try {
                // The URL is url_root, then _projname, "/", the url_pics_appusers segment and the
                // picture name, joined with nothing in between.
                URL url = new URL(getResources().getString(R.string.url_root) + _projname + "/" + getResources().getString(R.string.url_pics_appusers) + _pic);
                Log.e(TAG, "doInBackground: url profile pic::" + url.toString());
                bmp = BitmapFactory.decodeStream(url.openConnection().getInputStream());
                bool_pic = bmp != null;
            } catch (Exception ex) {
                ex.printStackTrace();
                Log.e(TAG, "onCreate: profile image error::" + ex.toString());
                bool_pic = false;
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if (bool_pic) {
                // The circular crop is done on the UI thread after download; the decoded bitmap is
                // recycled inside getCircleBitmap.
                imgvw_pic.setImageBitmap(getCircleBitmap(bmp));
            } else {
                imgvw_pic.setImageResource(R.drawable.ic_avatar_small);
            }
        }
    }

    /**
     * Produces a square of side equal to the source width, taken from the top of the source; a
     * 200×300 source gives 200×200 from its top 200 rows. The oval is drawn first as a mask, and
     * SRC_IN then keeps source pixels only where the oval was drawn, leaving the corners
     * transparent.
     */
    private Bitmap getCircleBitmap(Bitmap bitmap) {
        final Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),
                bitmap.getWidth(), Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(output);

        // The red of the mask never shows, because SRC_IN replaces the colour with the source
        // pixels and keeps only the mask's coverage.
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
        // The input is recycled, so callers must not draw the passed bitmap again; setprofileimage
        // uses only the returned one.
        bitmap.recycle();
        return output;
    }

    /**
     * Loads the news carousel. onPreExecute starts the spinner, doInBackground fetches and parses
     * the rows, and onPostExecute rebuilds the cards on the UI thread. bool_newspres is true only
     * when success is 1, the array is non-empty and parsing threw nothing.
     */
    public class getnews extends AsyncTask<String, String, String> {

        Boolean bool_newspres = false;
        ArrayList<ContentValues> arrlst_cv_news = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            imgvw_loader_news.startAnimation(anim_rotate);
            imgvw_loader_news.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... params) {
            // Each task fills its own list, so a load started in between does not change the one
            // onPostExecute reads.
            arrlst_cv_news = new ArrayList<>();
            List<NameValuePair> posting = new ArrayList<>();
            // _schoolid and _dbname are read when this runs, not when the task was created, so a
            // switch made while the task was queued posts the newer school.
            posting.add(new BasicNameValuePair(getResources().getString(R.string.TAG_SI_NEWS_SCHOOLID), _schoolid));
            posting.add(new BasicNameValuePair(getResources().getString(R.string.TAG_DBNAME), _dbname));

            Log.e(TAG, "doInBackground: posting list news::" + posting.toString());

            JSONObject json = jhndlr.makeHttpRequest(getResources().getString(R.string.url_slct_news), "POST", posting);
            Log.e(TAG, "doInBackground: news json response::" + json.toString());
            try {
                // Any value other than 1, a missing key or a parse error gives the "No News Found"
                // card.
                int sucess = json.getInt(getResources().getString(R.string.TAG_SUCCESS));
                if (sucess == 1) {
                    bool_newspres = true;
                    JSONArray jArry = json.getJSONArray(getResources().getString(R.string.TAG_SI_NEWS));
                    if (jArry.length() > 0) {
                        for (int i = 0; i < jArry.length(); i++) {
                            JSONObject jobj = jArry.getJSONObject(i);

                            String id = jobj.getString(getResources().getString(R.string.TAG_SI_NEWS_ID));
                            String title = jobj.getString(getResources().getString(R.string.TAG_SI_NEWS_TITLE));
                            String content = jobj.getString(getResources().getString(R.string.TAG_SI_NEWS_NEW_CONTENT));
                            String date = jobj.getString(getResources().getString(R.string.TAG_SI_NEWS_DATE));
                            String schlid = jobj.getString(getResources().getString(R.string.TAG_SI_NEWS_SCHOOLID));
                            String active = jobj.getString(getResources().getString(R.string.TAG_SI_NEWS_ACTIVE));

                            ContentValues cv = new ContentValues();
                            cv.put(getResources().getString(R.string.TAG_SI_NEWS_ID), id);
                            cv.put(getResources().getString(R.string.TAG_SI_NEWS_TITLE), title);
                            cv.put(getResources().getString(R.string.TAG_SI_NEWS_NEW_CONTENT), content);
                            cv.put(getResources().getString(R.string.TAG_SI_NEWS_DATE), date);
                            cv.put(getResources().getString(R.string.TAG_SI_NEWS_SCHOOLID), schlid);
                            cv.put(getResources().getString(R.string.TAG_SI_NEWS_ACTIVE), active);

                            arrlst_cv_news.add(cv);
                        }
                    } else {
                        Log.e("TecherDashAct", "doInBackground: no news found");
                        bool_newspres = false;
                    }
                } else {
                    bool_newspres = false;
                    Log.e("TecherDashAct", "doInBackground: error in news fetching");
                }
            } catch (Exception exx) {
                bool_newspres = false;
                Log.e("TecherDashAct", "doInBackground: news fetching error::" + exx.toString());
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            // The card is shown and the spinner is stopped whatever the result.
            lnlt_news.setVisibility(View.VISIBLE);
            imgvw_loader_news.setVisibility(View.INVISIBLE);
            imgvw_loader_news.clearAnimation();
            // The previous rotation is removed before the rebuild, so switching schools never
            // leaves two loops running.
            handler_rotate.removeCallbacks(rnbl_news);
            if (bool_newspres) {
                Log.d("TeacherDashAct", "onPostExecute: News Response::" + arrlst_cv_news.toString());

                // Clearing first drops the previous school's cards before the new ones are added.
                vwanim_news.removeAllViews();
                for (int i = 0; i < arrlst_cv_news.size(); i++) {
                    ContentValues news_cv = arrlst_cv_news.get(i);

                    String title = news_cv.getAsString(getResources().getString(R.string.TAG_SI_NEWS_TITLE));
                    String content = news_cv.getAsString(getResources().getString(R.string.TAG_SI_NEWS_NEW_CONTENT));
                    String postdate = news_cv.getAsString(getResources().getString(R.string.TAG_SI_NEWS_DATE));

                    View vw = View.inflate(AdminDashActivity.this, R.layout.view_news, null);

                    TextView txtvw_title = (TextView) vw.findViewById(R.id.txtvw_title);
                    TextView txtvw_content = (TextView) vw.findViewById(R.id.txtvw_content);
                    TextView txtvw_date = (TextView) vw.findViewById(R.id.txtvw_date);

                    txtvw_title.setText(title);
                    txtvw_content.setText(content);

                    // Expects three dash-separated parts with a month from 1 to 12; a value
                    // "A-03-07" shows as "07 ", then arr_months[2], then ", A". A value without
                    // that shape throws here, outside any try.
                    String posteddate = postdate.split("-")[2] + " " + getResources().getStringArray(R.array.arr_months)[Integer.valueOf(postdate.split("-")[1]) - 1] + ", " + postdate.split("-")[0];

                    txtvw_date.setText("posted on ~ " + posteddate);
                    vwanim_news.addView(vw);
                }

                // The rotation starts only when there are two or more cards. The Runnable reposts
                // itself every 5000 ms until the next reload or destroy removes it.
                if (arrlst_cv_news.size() > 1) {
                    rnbl_news = new Runnable() {
                        @Override
                        public void run() {
                            vwanim_news.showNext();
                            handler_rotate.postDelayed(this, 5000);
                        }
                    };
                    handler_rotate.post(rnbl_news);
                }
            } else {
                Log.d("TeacherDashAct", "onPostExecute: News Response:: No News Found");
                // On failure or an empty list, a single card shows "No News Found" with its title
                // and date hidden, and no rotation is started.
                vwanim_news.removeAllViews();
                try {
                    // An exception from this cancel is only logged, and the placeholder is still
                    // added.
                    cnt.cancel();
                } catch (Exception exxx) {
                    Log.e("TchrDashAct", "onPostExecute: Countercancel error::" + exxx.toString());
                }
                View vw = View.inflate(AdminDashActivity.this, R.layout.view_news, null);

                TextView txtvw_title = (TextView) vw.findViewById(R.id.txtvw_title);
                TextView txtvw_content = (TextView) vw.findViewById(R.id.txtvw_content);
                TextView txtvw_date = (TextView) vw.findViewById(R.id.txtvw_date);

                txtvw_content.setText("No News Found");

                txtvw_title.setVisibility(View.GONE);
                txtvw_date.setVisibility(View.GONE);
                vwanim_news.addView(vw);
            }
        }
    }

    /**
     * Loads the announcement carousel the same way as getnews, from url_slct_announcement, with
     * the request itself inside the try, so a failed request also gives the placeholder card.
     */
    public class getannouncement extends AsyncTask<String, String, String> {

        Boolean bool_isannpresent = false;
        ArrayList<ContentValues> arrlst_cv_announce = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            imgvw_loader_ann.setVisibility(View.VISIBLE);
            // Loads its own rotate animation instead of the shared anim_rotate.
            imgvw_loader_ann.startAnimation(AnimationUtils.loadAnimation(_context, R.anim.rotate));
        }

        @Override
        protected String doInBackground(String... params) {
            // A fresh list for each run, so onPostExecute reads only what this run parsed.
            arrlst_cv_announce = new ArrayList<>();
            List<NameValuePair> posting = new ArrayList<>();
            posting.add(new BasicNameValuePair(getResources().getString(R.string.TAG_SI_ANNOUNCEMENTS_SCHLID), _schoolid));
            posting.add(new BasicNameValuePair(getResources().getString(R.string.TAG_DBNAME), _dbname));

            try {
                JSONObject json = jhndlr.makeHttpRequest(getResources().getString(R.string.url_slct_announcement), "POST", posting);
                int success = json.getInt(getResources().getString(R.string.TAG_SUCCESS));

                if (success == 1) {
                    bool_isannpresent = true;
                    JSONArray jArray = json.getJSONArray(getResources().getString(R.string.TAG_SI_ANNOUNCEMENTS));

                    if (jArray.length() > 0) {
                        for (int i = 0; i < jArray.length(); i++) {
                            JSONObject jobj = jArray.getJSONObject(i);

                            String id = jobj.getString(getResources().getString(R.string.TAG_SI_ANNOUNCEMENTS_ID));
                            String title = jobj.getString(getResources().getString(R.string.TAG_SI_ANNOUNCEMENTS_TITLE));
                            String startdate = jobj.getString(getResources().getString(R.string.TAG_SI_ANNOUNCEMENTS_STARTDATE));
                            String enddate = jobj.getString(getResources().getString(R.string.TAG_SI_ANNOUNCEMENTS_ENDDATE));
                            String msg = jobj.getString(getResources().getString(R.string.TAG_SI_ANNOUNCEMENTS_MSG));
                            String additional = jobj.getString(getResources().getString(R.string.TAG_SI_ANNOUNCEMENTS_ADDITIONAL));
                            String schlid = jobj.getString(getResources().getString(R.string.TAG_SI_ANNOUNCEMENTS_SCHLID));
                            String active = jobj.getString(getResources().getString(R.string.TAG_SI_ANNOUNCEMENTS_ACTIVE));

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
                    } else {
                        bool_isannpresent = false;
                        Log.e("TchrdashAct", "doInBackground: No Announcement found");
                    }
                } else {
                    bool_isannpresent = false;
                    Log.e("TchrdashAct", "doInBackground: Announcement error");
                }
            } catch (Exception ex) {
                bool_isannpresent = false;
                Log.e("TchrdashAct", "doInBackground: Announcement error::" + ex.toString());
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            lnlt_announce.setVisibility(View.VISIBLE);
            imgvw_loader_ann.setVisibility(View.INVISIBLE);
            imgvw_loader_ann.clearAnimation();
            // Only this carousel's loop is removed; the news loop on the same handler keeps
            // running.
            handler_rotate.removeCallbacks(rnbl_ann);

            if (bool_isannpresent) {
                vwanim_announce.removeAllViews();
                for (int i = 0; i < arrlst_cv_announce.size(); i++) {
                    ContentValues ann_cv = arrlst_cv_announce.get(i);

                    String title = ann_cv.getAsString(getResources().getString(R.string.TAG_SI_ANNOUNCEMENTS_TITLE));
                    String content = ann_cv.getAsString(getResources().getString(R.string.TAG_SI_ANNOUNCEMENTS_MSG));
                    String postdate = ann_cv.getAsString(getResources().getString(R.string.TAG_SI_ANNOUNCEMENTS_STARTDATE));

                    View vw = View.inflate(AdminDashActivity.this, R.layout.view_news, null);

                    TextView txtvw_title = (TextView) vw.findViewById(R.id.txtvw_title);
                    TextView txtvw_content = (TextView) vw.findViewById(R.id.txtvw_content);
                    TextView txtvw_date = (TextView) vw.findViewById(R.id.txtvw_date);

                    txtvw_title.setText(title);
                    txtvw_content.setText(content);

                    // The shown date is the start date, parsed with the same three-part rule as
                    // the news date.
                    String posteddate = postdate.split("-")[2] + " " + getResources().getStringArray(R.array.arr_months)[Integer.valueOf(postdate.split("-")[1]) - 1] + ", " + postdate.split("-")[0];

                    txtvw_date.setText("posted on ~ " + posteddate);
                    vwanim_announce.addView(vw);
                }

                // As with news, the loop starts only for two or more cards and advances every 5000
                // ms on the shared handler.
                if (arrlst_cv_announce.size() > 1) {
                    rnbl_ann = new Runnable() {
                        @Override
                        public void run() {
                            vwanim_announce.showNext();
                            handler_rotate.postDelayed(this, 5000);
                        }
                    };
                    handler_rotate.post(rnbl_ann);
                }
            } else {
                // On failure or an empty list, a single card shows "No Announcement Found" with
                // its title and date hidden.
                vwanim_announce.removeAllViews();
                try {
                    cnt2.cancel();
                } catch (Exception exx) {
                    Log.e("TchrDashAct", "onPostExecute: Countercancel error::" + exx.toString());
                }
                View vw = View.inflate(AdminDashActivity.this, R.layout.view_news, null);

                TextView txtvw_title = (TextView) vw.findViewById(R.id.txtvw_title);
                TextView txtvw_content = (TextView) vw.findViewById(R.id.txtvw_content);
                TextView txtvw_date = (TextView) vw.findViewById(R.id.txtvw_date);

                txtvw_content.setText("No Announcement Found");

                txtvw_title.setVisibility(View.GONE);
                txtvw_date.setVisibility(View.GONE);
                vwanim_announce.addView(vw);
            }
        }
    }

    /**
     * Loads the attendance and student-count card. Every count starts at 0 and stays 0 on any
     * failure, so the card then shows "0/0" and "0".
     */
    public class getattendance extends AsyncTask<String, String, String> {

        String attendtype = "";
        String req_url = "";
        String tablename = "";

        ArrayList<ContentValues> arrlst_cv_attendance = new ArrayList<>();
        ArrayList<ContentValues> arrlst_cv_stdclasswise = new ArrayList<>();

        int pres = 0;
        int abs = 0;
        int total = 0;
        int male_count = 0;
        int female_count = 0;

        @Override
        protected void onPreExecute() {
            imgvw_loader_attnd.startAnimation(anim_rotate);
            imgvw_loader_attnd.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... params) {
            try {

                // Reads the selected school from the local database to learn its attendance type.
                // If there is no row, get(0) throws and the outer catch leaves all counts at zero.
                ArrayList<ContentValues> arrlst_school = dbhndlr.select(getResources().getString(R.string.TAG_SI_SCHOOLS), getResources().getString(R.string.TAG_SI_SCHOOLS_ID) + "='" + _schoolid + "'");
                attendtype = arrlst_school.get(0).getAsString(getResources().getString(R.string.TAG_SI_SCHOOLS_STDATTENDTYPE));

                // An empty attendance type only logs and makes no request.
                if (!attendtype.equals(null) && !attendtype.equals("") && !attendtype.isEmpty()) {

                    List<NameValuePair> posting = new ArrayList<>();
                    posting.add(new BasicNameValuePair(getResources().getString(R.string.TAG_DBNAME), _dbname));
                    // The date comes from getdatetime in the form year-month-day.
                    posting.add(new BasicNameValuePair(getResources().getString(R.string.TAG_SI_ATTEND_DAILY_DATE), getdatetime()));

                    Log.e(TAG, "---!!!*** attendance doInBackground: ATTEND TYPE::" + attendtype);

                    // Only "daily", in any letter case, chooses a URL and adds the school id.
                    // "subject wise" and any other type leave the URL empty.
                    if (attendtype.toLowerCase().equals("daily")) {
                        req_url = getResources().getString(R.string.url_slct_attend_dailycount);
                        tablename = getResources().getString(R.string.TAG_SI_ATTEND_DAILY);
                        posting.add(new BasicNameValuePair(getResources().getString(R.string.TAG_SI_ATTEND_DAILY_SCHLID), _schoolid));

                    } else if (attendtype.toLowerCase().equals("subject wise")) {
                        req_url = "";
                        tablename = "";
                    } else {
                        req_url = "";
                        tablename = "";
                    }

                    // The list grows past its two base entries only in the daily branch, so this
                    // size test is what decides whether a request is made.
                    if (posting.size() > 2) {
                        Log.e("tchrDashAct", "doInBackground: posting list::" + posting.toString());
                        Log.e("tchrDashAct", "doInBackground: posting url::" + req_url);

                        JSONObject json = jhndlr.makeHttpRequest(req_url, "POST", posting);
                        Log.e("tchrDashAct", "doInBackground: count response::" + json.toString());

                        int success = json.getInt(getResources().getString(R.string.TAG_SUCCESS));

                        // The totals are read before the success check. A missing key jumps to the
                        // outer catch, keeping counts read earlier and leaving later ones zero;
                        // for example, a missing male count keeps total and present.
                        total = json.getInt(getResources().getString(R.string.TAG_STDCOUNT));
                        pres = json.getInt(getResources().getString(R.string.TAG_PRESCOUNT));
                        male_count = json.getInt(getResources().getString(R.string.TAG_MALECOUNT));
                        female_count = json.getInt(getResources().getString(R.string.TAG_FEMALECOUNT));

                        // Per-class rows are parsed only on success. The inner catch keeps rows
                        // parsed before a failure while the totals above stay set.
                        if (success == 1) {

                            try {
                                JSONArray jsonarray = json.getJSONArray(getResources().getString(R.string.TAG_SI_CLASSES));

                                for (int i = 0; i < jsonarray.length(); i++) {
                                    JSONObject jsonobj = jsonarray.getJSONObject(i);
                                    ContentValues cv = new ContentValues();

                                    cv.put(getResources().getString(R.string.TAG_SI_CLASSES_ID), jsonobj.getString(getResources().getString(R.string.TAG_SI_CLASSES_ID)));
                                    cv.put(getResources().getString(R.string.TAG_SI_CLASSES_NAME), jsonobj.getString(getResources().getString(R.string.TAG_SI_CLASSES_NAME)));
                                    cv.put(getResources().getString(R.string.TAG_SI_CLASSES_CODE), jsonobj.getString(getResources().getString(R.string.TAG_SI_CLASSES_CODE)));
                                    cv.put(getResources().getString(R.string.TAG_SI_CLASSES_SECTIONAME), jsonobj.getString(getResources().getString(R.string.TAG_SI_CLASSES_SECTIONAME)));
                                    cv.put(getResources().getString(R.string.TAG_SI_CLASSES_GRADSYSID), jsonobj.getString(getResources().getString(R.string.TAG_SI_CLASSES_GRADSYSID)));
                                    cv.put(getResources().getString(R.string.TAG_SI_CLASSES_SCHLID), jsonobj.getString(getResources().getString(R.string.TAG_SI_CLASSES_SCHLID)));
                                    cv.put(getResources().getString(R.string.TAG_SI_CLASSES_ACTIVE), jsonobj.getString(getResources().getString(R.string.TAG_SI_CLASSES_ACTIVE)));
                                    cv.put(getResources().getString(R.string.TAG_STDCOUNT), jsonobj.getString(getResources().getString(R.string.TAG_STDCOUNT)));
                                    cv.put(getResources().getString(R.string.TAG_MALECOUNT), jsonobj.getString(getResources().getString(R.string.TAG_MALECOUNT)));
                                    cv.put(getResources().getString(R.string.TAG_FEMALECOUNT), jsonobj.getString(getResources().getString(R.string.TAG_FEMALECOUNT)));

                                    arrlst_cv_stdclasswise.add(cv);
                                }
                            } catch (Exception exx) {
                                Log.e(TAG, "doInBackground: stdcount class wise error::" + exx.toString());
                            }
                        }
                    }
                } else {
                    Log.e("TchrDashAct", "doInBackground: attendance error");
                }

            } catch (Exception ex) {
                Log.e("TchrDashAct", "doInBackground: attendance error::" + ex.toString());
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            lnlt_attend.setVisibility(View.VISIBLE);
            imgvw_loader_attnd.setVisibility(View.INVISIBLE);
            imgvw_loader_attnd.clearAnimation();

            // For example, 45 present of 50 shows "45/50", and 30 boys with 20 girls shows "30
            // boys", "&" and "20 girls" on three lines.
            txtvw_attend.setText(pres + "/" + total);
            txtvw_stds.setText(String.valueOf(total));
            txtvw_girlboys.setText(male_count + " boys\n&\n" + female_count + " girls");

            // Cleared on every load, so switching schools does not stack rows from the previous
            // school.
            tbllt_stdcount.removeAllViews();
            if (arrlst_cv_stdclasswise.size() > 0) {
                for (int i = 0; i < arrlst_cv_stdclasswise.size(); i++) {

                    ContentValues cv_tchrcls = arrlst_cv_stdclasswise.get(i);

                    String clsnam = cv_tchrcls.getAsString(getResources().getString(R.string.TAG_SI_CLASSES_NAME));
                    String secnam = cv_tchrcls.getAsString(getResources().getString(R.string.TAG_SI_CLASSES_SECTIONAME));

                    String stdcount = cv_tchrcls.getAsString(getResources().getString(R.string.TAG_STDCOUNT));
                    String malecount = cv_tchrcls.getAsString(getResources().getString(R.string.TAG_MALECOUNT));
                    String femalecount = cv_tchrcls.getAsString(getResources().getString(R.string.TAG_FEMALECOUNT));

                    // Each row shows "class section", the class total, the male count and the
                    // female count.
                    final View rw = View.inflate(_context, R.layout.row4_stdcounts, null);
                    TextView txtvw_1 = (TextView) rw.findViewById(R.id.txtvw_1);
                    TextView txtvw_2 = (TextView) rw.findViewById(R.id.txtvw_2);
                    TextView txtvw_3 = (TextView) rw.findViewById(R.id.txtvw_3);
                    TextView txtvw_4 = (TextView) rw.findViewById(R.id.txtvw_4);

                    txtvw_1.setText(clsnam + " " + secnam);
                    txtvw_2.setText(stdcount);
                    txtvw_3.setText(malecount);
                    txtvw_4.setText(femalecount);

                    tbllt_stdcount.addView(rw);
                }
            }
        }
    }

    /**
     * Fetches the employee count for the selected school from url_slct_empscount. The count is
     * taken only when success is 1; any other case leaves 0.
     */
    public class getempcount extends AsyncTask<String, String, String> {

        int totalcount = 0;

        @Override
        protected void onPreExecute() {
            imgvw_loader_totalstd.setVisibility(View.VISIBLE);
            AnimationUtils animationUtils = new AnimationUtils();
            imgvw_loader_totalstd.startAnimation(animationUtils.loadAnimation(_context, R.anim.rotate));
        }

        @Override
        protected String doInBackground(String... params) {
            List<NameValuePair> posting = new ArrayList<>();
            posting.add(new BasicNameValuePair(getResources().getString(R.string.TAG_DBNAME), _dbname));
            posting.add(new BasicNameValuePair(getResources().getString(R.string.TAG_SI_SCHOOLS_ID), _schoolid));

            try {
                Log.e(TAG, "doInBackground: PostingList:: Empcount::" + posting.toString());

                JSONObject json = jhndlr.makeHttpRequest(getResources().getString(R.string.url_slct_empscount), "POST", posting);
                Log.e("TchrDashAct", "doInBackground: empcount response::" + json.toString());
                int success = json.getInt(getResources().getString(R.string.TAG_SUCCESS));
                if (success == 1) {
                    totalcount = json.getInt(getResources().getString(R.string.TAG_EMPCOUNT));
                }
            } catch (Exception ex) {
                Log.e("TchrDashAct", "doInBackground: EmpCount error::" + ex.toString());
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // Set even on failure, so a failed load shows "0"; the spinner is stopped afterwards.
            txtvw_emps.setText(String.valueOf(totalcount));
            imgvw_loader_totalstd.setVisibility(View.INVISIBLE);
            imgvw_loader_totalstd.clearAnimation();
        }
    }

    /**
     * Shows only the first poll returned. A success with an empty array hides the poll like a
     * failure.
     */
    public class getPoll extends AsyncTask<String, String, String> {
        Boolean bool_ispoll = false;
        ArrayList<ContentValues> arrlst_cv_polls = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            // The poll view stays in processing mode until onPostExecute turns it off, whatever
            // the result.
            cstmpoll_1.setProcessing(true);
        }

        @Override
        protected String doInBackground(String... params) {
            // A fresh list for each run, so the poll shown belongs to this request.
            arrlst_cv_polls = new ArrayList<>();
            List<NameValuePair> posting = new ArrayList<>();

            posting.add(new BasicNameValuePair(getResources().getString(R.string.TAG_DBNAME), _dbname));
            posting.add(new BasicNameValuePair(getResources().getString(R.string.TAG_SI_SCHOOLS_ID), _schoolid));

            try {
                Log.e(TAG, "doInBackground: posting list::" + posting.toString());
                // Uses its own JsonHandler instead of the shared jhndlr.
                JsonHandler jsonHandler = new JsonHandler();
                JSONObject json = jsonHandler.makeHttpRequest(getResources().getString(R.string.url_slct_polls_foradmin), "POST", posting);
                Log.e(TAG, "doInBackground: json response::" + json.toString());
                int success = json.getInt(getResources().getString(R.string.TAG_SUCCESS));
                if (success == 1) {
                    JSONArray jsonArray = json.getJSONArray(getResources().getString(R.string.TAG_SI_POLL));

                    // A missing key in any element throws to the catch, which hides the poll even
                    // if earlier polls had parsed.
                    for (int j = 0; j < jsonArray.length(); j++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(j);
                        ContentValues cv = new ContentValues();
                        cv.put(getResources().getString(R.string.TAG_SI_POLL_ID), jsonObject.getString(getResources().getString(R.string.TAG_SI_POLL_ID)));
                        cv.put(getResources().getString(R.string.TAG_SI_POLL_QUESTION), jsonObject.getString(getResources().getString(R.string.TAG_SI_POLL_QUESTION)));
                        cv.put(getResources().getString(R.string.TAG_SI_POLL_DATE), jsonObject.getString(getResources().getString(R.string.TAG_SI_POLL_DATE)));
                        cv.put(getResources().getString(R.string.TAG_SI_POLL_SCHLID), jsonObject.getString(getResources().getString(R.string.TAG_SI_POLL_SCHLID)));
                        cv.put(getResources().getString(R.string.TAG_SI_POLL_ACTIVE), jsonObject.getString(getResources().getString(R.string.TAG_SI_POLL_ACTIVE)));
                        cv.put(getResources().getString(R.string.TAG_SI_POLL_USERID), jsonObject.getString(getResources().getString(R.string.TAG_SI_POLL_USERID)));
                        cv.put(getResources().getString(R.string.TAG_SI_POLL_ANSWER1), jsonObject.getString(getResources().getString(R.string.TAG_SI_POLL_ANSWER1)));
                        cv.put(getResources().getString(R.string.TAG_SI_POLL_ANSWER2), jsonObject.getString(getResources().getString(R.string.TAG_SI_POLL_ANSWER2)));
                        cv.put(getResources().getString(R.string.TAG_SI_POLL_ANSWER3), jsonObject.getString(getResources().getString(R.string.TAG_SI_POLL_ANSWER3)));
                        cv.put(getResources().getString(R.string.TAG_SI_POLL_VOTE1), jsonObject.getString(getResources().getString(R.string.TAG_SI_POLL_VOTE1)));
                        cv.put(getResources().getString(R.string.TAG_SI_POLL_VOTE2), jsonObject.getString(getResources().getString(R.string.TAG_SI_POLL_VOTE2)));
                        cv.put(getResources().getString(R.string.TAG_SI_POLL_VOTE3), jsonObject.getString(getResources().getString(R.string.TAG_SI_POLL_VOTE3)));

                        arrlst_cv_polls.add(cv);
                    }
                    bool_ispoll = arrlst_cv_polls.size() > 0;
                } else {
                    bool_ispoll = false;
                }
            } catch (Exception exx) {
                Log.e(TAG, "doInBackground: poll fetch error::" + exx.toString());
                bool_ispoll = false;
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // Processing mode ends and selection is turned off before the result is shown.
            cstmpoll_1.setProcessing(false);
            cstmpoll_1.setSelectable(false);
            if (bool_ispoll) {
                ContentValues cv_poll = arrlst_cv_polls.get(0);
                String question = cv_poll.getAsString(getResources().getString(R.string.TAG_SI_POLL_QUESTION));
                String answer1 = cv_poll.getAsString(getResources().getString(R.string.TAG_SI_POLL_ANSWER1));
                String answer2 = cv_poll.getAsString(getResources().getString(R.string.TAG_SI_POLL_ANSWER2));
                String answer3 = cv_poll.getAsString(getResources().getString(R.string.TAG_SI_POLL_ANSWER3));
                String vote1 = cv_poll.getAsString(getResources().getString(R.string.TAG_SI_POLL_VOTE1));
                String vote2 = cv_poll.getAsString(getResources().getString(R.string.TAG_SI_POLL_VOTE2));
                String vote3 = cv_poll.getAsString(getResources().getString(R.string.TAG_SI_POLL_VOTE3));

                cstmpoll_1.setQuestion(question);
                List<NameValuePair> options = new ArrayList<>();
                // An option is added only for a non-empty answer, pairing its text with its vote
                // count string in order 1 to 3. Answers "Yes", "No" and "" give two options.
                if (!answer1.equals("")) {
                    options.add(new BasicNameValuePair(answer1, vote1));
                }
                if (!answer2.equals("")) {
                    options.add(new BasicNameValuePair(answer2, vote2));
                }
                if (!answer3.equals("")) {
                    options.add(new BasicNameValuePair(answer3, vote3));
                }

                cstmpoll_1.setOptions(options);
                // The poll view is shown only after the question and options are set; otherwise it
                // is removed from layout with GONE.
                cstmpoll_1.setVisibility(View.VISIBLE);
            } else {
                cstmpoll_1.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Builds the date sent with the attendance request. The day gets a leading zero but the month
     * does not: year Y, month 3, day 7 gives "Y-3-07", and day 12 gives "Y-3-12".
     */
    public String getdatetime() {
        String actualTime;
        Calendar calendar = Calendar.getInstance();

        Integer day = calendar.get(Calendar.DAY_OF_MONTH);
        // Calendar months are 0-based, so 1 is added.
        Integer month = calendar.get(Calendar.MONTH) + 1;
        Integer year = calendar.get(Calendar.YEAR);
        Integer hour = calendar.get(Calendar.HOUR_OF_DAY);
        Integer minute = calendar.get(Calendar.MINUTE);
        SimpleDateFormat sdf = new SimpleDateFormat("d");
        String stringDay = sdf.format(day);

        if (day < 10) {
            actualTime = String.valueOf(year + "-" + month + "-0" + day);
        } else {
            actualTime = String.valueOf(year + "-" + month + "-" + day);
        }
        return actualTime;
    }
}
