/*
 * Shows the parent-side collaboration dashboard: a navigation drawer whose header shows the
 * signed-in user's picture, name, email and school, plus five image buttons. The user fields come
 * from the session SharedPreferences, and the school id and name come from the launching Intent.
 * Each button opens ParCollabTabActivity with the school id and a tab position from "0" to "4",
 * then closes this screen. The drawer menu leads to academics, profile, about or logout, which
 * wipes the session preferences. The inner AsyncTask downloads the profile picture off the main
 * thread and getCircleBitmap crops it, so onCreate must fill _projname, _pic and imgvw_pic before
 * starting that task.
 */
package pk.brivolia.aldermin.Activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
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

import java.net.URL;

import pk.brivolia.aldermin.R;
import pk.brivolia.aldermin.Utilities.ConnectivityCheck;

public class ParCollabDrawerActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Set to this activity in the constructor and used as the Context for every Intent and for the
     * connectivity helper.
     */
    Context _context;
    /**
     * Starts as "404" but onCreate replaces it with the Intent extra, which becomes null when the
     * caller did not supply one.
     */
    String _schoolid="404";
    String _schoolname;
    ImageButton imgbtn_gallery,imgbtn_news,imgbtn_ptm,imgbtn_email,imgbtn_event;
    ConnectivityCheck connchk;
    String TAG = "AcademicAct";
    SharedPreferences spref_sess;
    SharedPreferences.Editor edtr_sess;
    /**
     * Session values read once in onCreate; any key missing from the preferences is stored as the
     * string "404", which the header logic below tests for.
     */
    String _userid,_fname,_lname,_dbname,_projname,_email,_pic;
    ImageView imgvw_pic;

    public ParCollabDrawerActivity() {
        _context=ParCollabDrawerActivity.this;
    }

    /**
     * Order matters here: the session and Intent values are read before the header views are
     * filled, and imgvw_pic is assigned before the picture task is started.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_par_collab_drawer);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        try
        {
            spref_sess = getApplicationContext().getSharedPreferences(getResources().getString(R.string.spref_sess), Context.MODE_PRIVATE);
            edtr_sess = spref_sess.edit();
            // "404" is passed as the default, so a missing preference key yields "404" rather than
            // null.
            _userid=spref_sess.getString(getResources().getString(R.string.TAG_SI_APPUSERS_USERID),"404");
            _fname = spref_sess.getString(getResources().getString(R.string.TAG_SI_APPUSERS_FIRSTNAME),"404");
            _lname = spref_sess.getString(getResources().getString(R.string.TAG_SI_APPUSERS_LASTNAME),"404");
            _email = spref_sess.getString(getResources().getString(R.string.TAG_SI_APPUSERS_OFFICIALID),"404");
            _pic = spref_sess.getString(getResources().getString(R.string.TAG_SI_APPUSERS_USERPIC),"404");
            _dbname = spref_sess.getString(getResources().getString(R.string.TAG_DBNAME),"404");
            _projname = spref_sess.getString(getResources().getString(R.string.TAG_PROJNAME),"404");

            _schoolid = getIntent().getStringExtra(getResources().getString(R.string.TAG_SI_SCHOOLS_ID));
            _schoolname = getIntent().getStringExtra(getResources().getString(R.string.TAG_SI_SCHOOLS_NAME));

        }catch (Exception e)
        {
            Log.e("TchrDashAct", "onCreate: spref_sess error::"+e.toString());
        }


        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        // Registering the toggle and calling syncState makes the toolbar's drawer icon match
        // whether the drawer is currently open.
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        // The header is a separate view inside the NavigationView, so its children must be looked
        // up through getHeaderView(0) rather than findViewById on the activity.
        View headerlayout = navigationView.getHeaderView(0);
        imgvw_pic = (ImageView) headerlayout.findViewById(R.id.imgvw_pic);
        TextView txtvw_name = (TextView) headerlayout.findViewById(R.id.txtvw_name);
        TextView txtvw_email = (TextView) headerlayout.findViewById(R.id.txtvw_email);
        TextView txtvw_schlname = (TextView) headerlayout.findViewById(R.id.txtvw_schlname);

        txtvw_schlname.setText(_schoolname);


        // The download starts only for a stored picture name that is non-empty and is neither
        // "404" nor "null" in any letter case; any other value shows the default avatar at once.
        if (!_pic.equals("") && !_pic.equals(null) && !_pic.equals("404") && !_pic.equalsIgnoreCase("null") && !_pic.isEmpty())
        {
            new setprofileimage().execute();
        }
        else
        {
            imgvw_pic.setImageResource(R.drawable.ic_avatar_small);
        }  //end else to setting profile image

        // user name set
        if (!_fname.equals("404") && !_fname.equals(null) && !_fname.equalsIgnoreCase("null") && !_fname.equals(""))
        {
            // The first name is shown alone unless the last name also passes the same checks, in
            // which case it is replaced by "first last"; a usable last name alone is shown by
            // itself.
            txtvw_name.setText(_fname);
            if (!_lname.equals("404") && !_lname.equals(null) && !_lname.equalsIgnoreCase("null") && !_lname.equals(""))
            {
                txtvw_name.setText(_fname + " " + _lname);
            }
        }
        else if (!_lname.equals("404") && !_lname.equals(null) && !_lname.equalsIgnoreCase("null") && !_lname.equals(""))
        {
            txtvw_name.setText(_lname);
        }
        else
        {
            txtvw_name.setText("username not found");
        }


        //email
        if (_email.equals("404"))
        {
            // Only the exact value "404" counts as missing here; an empty string or "null" would
            // be displayed as the email.
            txtvw_email.setText("email not found");
        }
        else
        {
            txtvw_email.setText(_email);
        }

        //CHECK CONNECTION
        connchk=new ConnectivityCheck(_context);
        // Passes the window's root view to the connectivity helper, which uses it as the anchor
        // for its snackbar.
        connchk.isConnected_snackbar(getWindow().getDecorView().getRootView());

        // set ui
        imgbtn_ptm=(ImageButton) findViewById(R.id.imgbtn_ptm);
        imgbtn_email=(ImageButton) findViewById(R.id.imgbtn_email);
        imgbtn_event=(ImageButton) findViewById(R.id.imgbtn_event);
        imgbtn_news=(ImageButton) findViewById(R.id.imgbtn_news);
        imgbtn_gallery=(ImageButton) findViewById(R.id.imgbtn_gall);

        // All five buttons follow the same pattern and differ only in the tab position extra: ptm
        // "0", email "1", event "2", news "3", gallery "4".
        imgbtn_ptm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(_context,ParCollabTabActivity.class);
                intent.putExtra(getResources().getString(R.string.TAG_SI_SCHOOLS_ID),_schoolid);
                intent.putExtra(getResources().getString(R.string.TAG_TABPOSITION),"0");
                startActivity(intent);
                // finish() removes this dashboard from the back stack, so Back from the tab screen
                // does not return here.
                finish();

            }
        });

        imgbtn_email.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(_context,ParCollabTabActivity.class);
                intent.putExtra(getResources().getString(R.string.TAG_SI_SCHOOLS_ID),_schoolid);
                intent.putExtra(getResources().getString(R.string.TAG_TABPOSITION),"1");
                startActivity(intent);
                finish();
            }
        });

        imgbtn_event.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(_context,ParCollabTabActivity.class);
                intent.putExtra(getResources().getString(R.string.TAG_SI_SCHOOLS_ID),_schoolid);
                intent.putExtra(getResources().getString(R.string.TAG_TABPOSITION),"2");
                startActivity(intent);
                finish();
            }
        });

        imgbtn_news.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(_context,ParCollabTabActivity.class);
                intent.putExtra(getResources().getString(R.string.TAG_SI_SCHOOLS_ID),_schoolid);
                intent.putExtra(getResources().getString(R.string.TAG_TABPOSITION),"3");
                startActivity(intent);
                finish();
            }
        });

        imgbtn_gallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(_context,ParCollabTabActivity.class);
                intent.putExtra(getResources().getString(R.string.TAG_SI_SCHOOLS_ID),_schoolid);
                intent.putExtra(getResources().getString(R.string.TAG_TABPOSITION),"4");
                startActivity(intent);
                finish();
            }
        });
    }

    //SETTING CIRCULAR IMAGE OF PROFILE PIC
    private android.graphics.Bitmap getCircleBitmap(android.graphics.Bitmap bitmap)
    {

        // The output is a square whose side is the source width; for a 200×300 source it is
        // 200×200, and only the top 200 rows of the source are used.
        final android.graphics.Bitmap output = android.graphics.Bitmap.createBitmap(bitmap.getWidth(), bitmap.getWidth(), android.graphics.Bitmap.Config.ARGB_8888);
        final android.graphics.Canvas canvas = new android.graphics.Canvas(output);
        final android.graphics.Paint paint = new android.graphics.Paint();
        final android.graphics.Rect rect = new android.graphics.Rect(0, 0, bitmap.getWidth(), bitmap.getWidth());
        final android.graphics.RectF rectF = new android.graphics.RectF(rect);
        paint.setAntiAlias(true);
        // Clearing to fully transparent makes everything outside the oval stay transparent in the
        // result.
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(android.graphics.Color.RED);
        // The oval is the mask: its colour never appears, only its opaque pixels matter for the
        // SRC_IN step that follows.
        canvas.drawOval(rectF, paint);
        // With SRC_IN the bitmap drawn next keeps its pixels only where the oval left opaque
        // pixels, which crops the picture to a circle.
        paint.setXfermode(new android.graphics.PorterDuffXfermode(android.graphics.PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);

        // The source bitmap is recycled, so the caller must not draw or reuse it after this call.
        bitmap.recycle();
        return output;
    }

    public void logout(Context _context)
    {
        SharedPreferences _sp_sess = getApplicationContext().getSharedPreferences(getResources().getString(R.string.spref_sess), MODE_PRIVATE);
        SharedPreferences.Editor _spe_sess = _sp_sess.edit();
        // clear() removes every key in the session file, not only the user fields read above, and
        // commit() writes it synchronously before the login screen starts.
        _spe_sess.clear();
        _spe_sess.commit();

        Intent _loginact = new Intent(_context, LoginActivity.class);
        startActivity(_loginact);
        finish();
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Back first closes an open drawer; only when it is already closed does the normal back
        // handling close the activity.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.par_collab_drawer, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The home item only finishes this screen; the item is still passed to the superclass
        // afterwards.
        if (id == R.id.action_home)
        {
        finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        // Academics replaces this screen (finish is called), while profile and about are opened on
        // top of it so Back returns here.
        if (id == R.id.nav_academics)
        {
            Intent intent=new Intent(_context,ParAcademicsDrawerActivity.class);
            intent.putExtra(getResources().getString(R.string.TAG_SI_SCHOOLS_ID),_schoolid);
            intent.putExtra(getResources().getString(R.string.TAG_SI_SCHOOLS_NAME),_schoolname);
            startActivity(intent);
            finish();
        } else if (id == R.id.nav_collab)
        {
            // already on this screen
        } else if (id == R.id.nav_profile)
        {
            Intent intent=new Intent(_context,ProfileEmpActivity.class);
            intent.putExtra(getResources().getString(R.string.TAG_SI_SCHOOLS_ID),_schoolid);
            intent.putExtra(getResources().getString(R.string.TAG_SI_SCHOOLS_NAME),_schoolname);
            startActivity(intent);
        } else if (id == R.id.nav_about)
        {
            Intent intent=new Intent(_context,AboutActivity.class);
            intent.putExtra(getResources().getString(R.string.TAG_SI_SCHOOLS_ID),_schoolid);
            intent.putExtra(getResources().getString(R.string.TAG_SI_SCHOOLS_NAME),_schoolname);
            startActivity(intent);
        } else if (id == R.id.nav_logout)
        {
            logout(_context);
        }

        // The drawer is closed after every item, including the current-screen item and logout.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    //profile pic download class
    public class setprofileimage extends AsyncTask<String, String, String>
    {
        /**
         * bmp and bool_pic carry the result from the background thread to onPostExecute; bool_pic
         * is true only when a bitmap was actually decoded.
         */
        android.graphics.Bitmap bmp;
        Boolean bool_pic = false;
        @Override
        protected String doInBackground(String... params)
        {
            try
            {
                // The address is the root URL, the project name from the session, a slash, the
                // user-pictures path and the stored picture name, with no encoding applied to
                // _pic.
                URL url = new URL(getResources().getString(R.string.url_root) + _projname + "/" + getResources().getString(R.string.url_pics_appusers) + _pic);
                Log.e(TAG, "doInBackground: url profile pic::" + url.toString());
                // Runs on the background thread, so the network read does not block the UI; any
                // I/O or malformed-URL exception falls to the catch below.
                bmp = BitmapFactory.decodeStream(url.openConnection().getInputStream());
                // decodeStream returns null when the response is not an image
                bool_pic = bmp != null;
            }
            catch (Exception e)
            {
                e.printStackTrace();
                Log.e(TAG, "onCreate: profile image error::" + e.toString());
                bool_pic = false;
            }  //end catch
            // The return value is unused; the outcome is passed only through bmp and bool_pic.
            return null;
        }  //end doInBackground

        /**
         * Runs on the main thread, which is why the ImageView can be updated here.
         */
        @Override
        protected void onPostExecute(String s)
        {
            // A failed or non-image download falls back to the same default avatar used when no
            // picture name is stored.
            if (bool_pic)
            {
                imgvw_pic.setImageBitmap(getCircleBitmap(bmp));
            }
            else
            {
                imgvw_pic.setImageResource(R.drawable.ic_avatar_small);//avatar small
            }
        }  //end onPostExecute
    }  //end class setprofileimage
}
