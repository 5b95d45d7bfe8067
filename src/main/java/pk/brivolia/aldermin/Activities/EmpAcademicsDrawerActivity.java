/*
 * Shows an employee's academics hub: a navigation drawer whose header is filled from the saved
 * session and the school passed in by the caller, and a grid of image buttons that open
 * EmpAcademicsTabActivity at a chosen tab. onCreate first reads session preferences and intent
 * extras into fields, because the header, the button intents and the drawer navigation all reuse
 * those fields. The profile picture is fetched off the main thread by setprofileimage and cropped
 * to a circle by getCircleBitmap before it is shown. Drawer items move to other screens and pass
 * the school id and name along, and logout wipes the session before returning to login.
 */
package pk.brivolia.aldermin.Activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.net.URL;

import pk.brivolia.aldermin.R;
import pk.brivolia.aldermin.Utilities.ConnectivityCheck;

public class EmpAcademicsDrawerActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {

    SharedPreferences.Editor edtr_sess;
    /**
     * Session store, opened on the private preferences file named by R.string.spref_sess, the same
     * file that logout clears.
     */
    SharedPreferences spref_sess;
    /**
     * Session values read in onCreate; any preference that is missing comes back as the string
     * "404", which the checks below treat as absent.
     */
    String _userid, _fname, _lname, _email, _pic, _dbname, _projname, _schoolid = "404", _schoolname;

    ConnectivityCheck connchk;

    ImageButton imgbtn_diary, imgbtn_tmtbl, imgbtn_attend, imgbtn_rmrks, imgbtn_lib, imgbtn_exam, imgbtn_invent, imgbtn_transport, imgbtn_qt;
    ImageView imgvw_pic;

    String TAG = "AcademicAct";

    /**
     * Holds the activity itself so the anonymous click listeners, where this means the listener,
     * can still build intents and toasts.
     */
    Context _context = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_emp_academics_drawer);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        //spref_sess fetch init
        try {
            spref_sess = getApplicationContext().getSharedPreferences(getResources().getString(R.string.spref_sess), 0); // 0 - for private mode
            edtr_sess = spref_sess.edit();

            _userid = spref_sess.getString(getResources().getString(R.string.TAG_SI_APPUSERS_USERID), "404");
            _fname = spref_sess.getString(getResources().getString(R.string.TAG_SI_APPUSERS_FIRSTNAME), "404");
            _lname = spref_sess.getString(getResources().getString(R.string.TAG_SI_APPUSERS_LASTNAME), "404");
            _email = spref_sess.getString(getResources().getString(R.string.TAG_SI_APPUSERS_OFFICIALID), "404");
            _pic = spref_sess.getString(getResources().getString(R.string.TAG_SI_APPUSERS_USERPIC), "404");

            _dbname = spref_sess.getString(getResources().getString(R.string.TAG_DBNAME), "404");
            _projname = spref_sess.getString(getResources().getString(R.string.TAG_PROJNAME), "404");

            // If the caller did not put this extra, getStringExtra returns null, and that replaces
            // the "404" field default.
            _schoolid = getIntent().getStringExtra(getResources().getString(R.string.TAG_SI_SCHOOLS_ID));
            _schoolname = getIntent().getStringExtra(getResources().getString(R.string.TAG_SI_SCHOOLS_NAME));

        } catch (Exception spref_sess_exp) {
            Log.e("TchrDashAct", "onCreate: spref_sess error::" + spref_sess_exp.toString());
        }
        //spref_sess fetch init
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The toggle ties the toolbar's drawer icon to the drawer; syncState has to run after it
        // is attached so the icon matches the drawer's current open or closed state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        // The header views live inside the NavigationView's header layout, so they are looked up
        // through header index 0 rather than on the activity.
        View hView = navigationView.getHeaderView(0);
        imgvw_pic = (ImageView) hView.findViewById(R.id.imgvw_pic);
        TextView txtvw_name = (TextView) hView.findViewById(R.id.txtvw_name);
        TextView txtvw_email = (TextView) hView.findViewById(R.id.txtvw_email);
        TextView txtvw_schlname = (TextView) hView.findViewById(R.id.txtvw_schlname);
        txtvw_schlname.setText(_schoolname);

        // A download starts only for a value that is non-empty, not "404" and not the text null in
        // any letter case; otherwise the default avatar is set at once.
        if (!(_pic.equals("")) && !(_pic.equals(null)) && !(_pic.equals("404")) && !(_pic.equalsIgnoreCase("null")) && !(_pic.isEmpty())) {
            new setprofileimage().execute();
        } else {
            imgvw_pic.setImageResource(R.drawable.ic_avatar_small);
        }
        // With the first name set and the last name "404", only the first name shows; with both
        // set they are joined by a space; with the first name missing the last name is shown
        // alone, and with both missing a placeholder text appears.
        if ((_fname.equals("404")) || (_fname.equals(null)) || (_fname.equalsIgnoreCase("null")) || (_fname.equals(""))) {
            if ((_lname.equals("404")) || (_lname.equals(null)) || (_lname.equalsIgnoreCase("null")) || (_lname.equals(""))) {
                txtvw_name.setText("username not found");
            } else {
                txtvw_name.setText(_lname);
            }
        } else {
            txtvw_name.setText(_fname);
            if (!(_lname.equals("404")) && !(_lname.equals(null)) && !(_lname.equalsIgnoreCase("null")) && !(_lname.equals(""))) {
                txtvw_name.setText(_fname + " " + _lname);
            }
        }
        // Only the "404" default is swapped for a placeholder; any other stored value, even an
        // empty one, is shown as it is.
        if (_email.equals("404")) {
            txtvw_email.setText("email not found");
        } else {
            txtvw_email.setText(_email);
        }
        connchk = new ConnectivityCheck(_context);
        imgbtn_diary = (ImageButton) findViewById(R.id.imgbtn_diary);
        imgbtn_tmtbl = (ImageButton) findViewById(R.id.imgbtn_timetable);
        imgbtn_attend = (ImageButton) findViewById(R.id.imgbtn_attnd);
        imgbtn_rmrks = (ImageButton) findViewById(R.id.imgbtn_rmrks);
        imgbtn_lib = (ImageButton) findViewById(R.id.imgbtn_lib);
        imgbtn_exam = (ImageButton) findViewById(R.id.imgbtn_exam);
        imgbtn_invent = (ImageButton) findViewById(R.id.imgbtn_invent);
        imgbtn_transport = (ImageButton) findViewById(R.id.imgbtn_transport);
        imgbtn_qt = (ImageButton) findViewById(R.id.imgbtn_qt);
        // Checks the connection once on creation and reports it through a snackbar on the root
        // view; its result does not gate the listeners set below.
        connchk.isConnected_snackbar(getWindow().getDecorView().getRootView());

        // Exam has no page in EmpAcademicsTabActivity, so it only shows a toast.
        imgbtn_exam.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(_context, getResources().getString(R.string.msg_wrkinprgrs), Toast.LENGTH_SHORT).show();
            }
        });

        // Each tab button passes the school id and a tab index as text, which
        // EmpAcademicsTabActivity parses with Integer.valueOf. The indices "0" to "6" must follow
        // the order that its setupViewPager adds fragments: diary, timetable, attendance, remarks,
        // library, inventory, Quran tracker. This activity then finishes, so back from the tabs
        // does not come here.
        imgbtn_diary.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent inttab = new Intent(_context, EmpAcademicsTabActivity.class);
                inttab.putExtra(getResources().getString(R.string.TAG_SI_SCHOOLS_ID), _schoolid);
                inttab.putExtra(getResources().getString(R.string.TAG_TABPOSITION), "0");
                startActivity(inttab);
                finish();
            }
        });
        imgbtn_tmtbl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent inttab = new Intent(_context, EmpAcademicsTabActivity.class);
                inttab.putExtra(getResources().getString(R.string.TAG_SI_SCHOOLS_ID), _schoolid);
                inttab.putExtra(getResources().getString(R.string.TAG_TABPOSITION), "1");
                startActivity(inttab);
                finish();
            }
        });
        imgbtn_attend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent inttab = new Intent(_context, EmpAcademicsTabActivity.class);
                inttab.putExtra(getResources().getString(R.string.TAG_SI_SCHOOLS_ID), _schoolid);
                inttab.putExtra(getResources().getString(R.string.TAG_TABPOSITION), "2");
                startActivity(inttab);
                finish();
            }
        });
        imgbtn_rmrks.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent inttab = new Intent(_context, EmpAcademicsTabActivity.class);
                inttab.putExtra(getResources().getString(R.string.TAG_SI_SCHOOLS_ID), _schoolid);
                inttab.putExtra(getResources().getString(R.string.TAG_TABPOSITION), "3");
                startActivity(inttab);
                finish();
            }
        });
        imgbtn_lib.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent inttab = new Intent(_context, EmpAcademicsTabActivity.class);
                inttab.putExtra(getResources().getString(R.string.TAG_SI_SCHOOLS_ID), _schoolid);
                inttab.putExtra(getResources().getString(R.string.TAG_TABPOSITION), "4");
                startActivity(inttab);
                finish();
            }
        });
        imgbtn_invent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent inttab = new Intent(_context, EmpAcademicsTabActivity.class);
                inttab.putExtra(getResources().getString(R.string.TAG_SI_SCHOOLS_ID), _schoolid);
                inttab.putExtra(getResources().getString(R.string.TAG_TABPOSITION), "5");
                startActivity(inttab);
                finish();
            }
        });
        // Transport also has no page and only shows a toast.
        imgbtn_transport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(_context, "work in progress", Toast.LENGTH_SHORT).show();
            }
        });
        // Index 6 is the last page added to the tab pager.
        imgbtn_qt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent inttab = new Intent(_context, EmpAcademicsTabActivity.class);
                inttab.putExtra(getResources().getString(R.string.TAG_SI_SCHOOLS_ID), _schoolid);
                inttab.putExtra(getResources().getString(R.string.TAG_TABPOSITION), "6");
                startActivity(inttab);
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // With the drawer open, a back press only closes it; the activity is left only when the
        // drawer is already closed.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.school_organization, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // action_home finishes this activity and still returns the superclass result; any other
        // item goes straight to the superclass.
        int id = item.getItemId();
        switch (id) {
            case R.id.action_home:
                finish();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }

        return super.onOptionsItemSelected(item);
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        // My stuff and collaboration replace this screen by finishing it, while profile and about
        // open on top so back returns here; academics does nothing because this is already the
        // academics screen.
        if (id == R.id.nav_stuff) {
            Intent intstuff = new Intent(_context, MystuffActivity.class);
            intstuff.putExtra(getResources().getString(R.string.TAG_SI_SCHOOLS_ID), _schoolid);
            intstuff.putExtra(getResources().getString(R.string.TAG_SI_SCHOOLS_NAME), _schoolname);
            startActivity(intstuff);
            finish();
        } else if (id == R.id.nav_academics) {

        } else if (id == R.id.nav_collab) {
            Intent intstuff = new Intent(_context, EmpCollabActivity.class);
            intstuff.putExtra(getResources().getString(R.string.TAG_SI_SCHOOLS_ID), _schoolid);
            intstuff.putExtra(getResources().getString(R.string.TAG_SI_SCHOOLS_NAME), _schoolname);
            startActivity(intstuff);
            finish();
        } else if (id == R.id.nav_profile) {
            Intent intproff = new Intent(_context, ProfileEmpActivity.class);
            intproff.putExtra(getResources().getString(R.string.TAG_SI_SCHOOLS_ID), _schoolid);
            intproff.putExtra(getResources().getString(R.string.TAG_SI_SCHOOLS_NAME), _schoolname);
            startActivity(intproff);
        } else if (id == R.id.nav_about) {
            Intent intabot = new Intent(_context, AboutActivity.class);
            intabot.putExtra(getResources().getString(R.string.TAG_SI_SCHOOLS_ID), _schoolid);
            intabot.putExtra(getResources().getString(R.string.TAG_SI_SCHOOLS_NAME), _schoolname);
            startActivity(intabot);
        } else if (id == R.id.nav_logout) {
            logout(_context);
        }
        // Every branch, including an id that matches nothing, closes the drawer and returns true
        // so the tapped item shows as selected.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Makes a circular avatar: it draws an opaque oval on a transparent square canvas of width by
     * width, then draws the source over it so only pixels inside the oval keep the picture. The
     * height is never read, so a 200 by 300 image gives a 200 by 200 circle taken from its top 200
     * rows. The input bitmap is recycled, so callers must not use it after this call.
     */
    private Bitmap getCircleBitmap(Bitmap bitmap) {
        final Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),
                bitmap.getWidth(), Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(output);

        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getWidth());
        final RectF rectF = new RectF(rect);

        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(0xffff0000);
        canvas.drawOval(rectF, paint);

        // SRC_IN keeps the source only where the destination is already painted, so the image
        // replaces the oval's red and the corners stay transparent.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        bitmap.recycle();
        return output;
    }

    /**
     * Downloads the profile picture on a background thread and sets it on the drawer header on the
     * main thread. doInBackground returns null, so the String result carries nothing; the bmp and
     * bool_pic fields carry the outcome instead.
     */
    public class setprofileimage extends AsyncTask<String, String, String> {
        Bitmap bmp;
        Boolean bool_pic = false;

        @Override
        protected String doInBackground(String... f_url) {
            try {
                // The picture URL is the root URL, then the project name and a slash, then the app
                // users' picture path, then the file name stored in the session.
                URL url = new URL(getResources().getString(R.string.url_root) + _projname + "/" + getResources().getString(R.string.url_pics_appusers) + _pic);
                Log.e(TAG, "doInBackground: url profile pic::" + url.toString());
                bmp = BitmapFactory.decodeStream(url.openConnection().getInputStream());
                // The flag is set only after decoding, so onPostExecute uses the bitmap only when
                // the download did not throw and the content decoded to a bitmap.
                bool_pic = bmp != null;
            } catch (Exception ne) {
                ne.printStackTrace();
                Log.e(TAG, "onCreate: profile image error::" + ne.toString());
                bool_pic = false;
            }
            return null;
        }

        @Override
        protected void onPostExecute(String file_url) {
            // A failed or undecodable download falls back to the same default avatar used when no
            // picture is stored.
            if (bool_pic) {
                imgvw_pic.setImageBitmap(getCircleBitmap(bmp));
            } else {
                imgvw_pic.setImageResource(R.drawable.ic_avatar_small);
            }
        }
    }

    /**
     * Clears every session value with commit, which writes synchronously, so the clear is on disk
     * before the login screen starts. It then finishes this activity so back does not return to
     * it; _cont is used only as the intent's context.
     */
    public void logout(Context _cont) {
        SharedPreferences prefs = getApplicationContext().getSharedPreferences(getResources().getString(R.string.spref_sess), 0); // 0 - for private mode
        SharedPreferences.Editor edtr_sess = prefs.edit();
        edtr_sess.clear();
        edtr_sess.commit();
        Intent intlogin = new Intent(_cont, LoginActivity.class);
        startActivity(intlogin);
        finish();
    }
}
