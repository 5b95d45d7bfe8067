/*
 * Shows a dashboard of academic feature buttons for one school, with a navigation drawer whose
 * header shows the signed-in user taken from the session preferences. onCreate reads the session
 * values and the school id and name from the launching intent, fills the drawer header, and starts
 * setprofileimage, which downloads the user picture off the main thread and passes it through
 * getCircleBitmap before showing it. Eight buttons open AcademicsTabActivity at a tab index string
 * from "0" to "7" and finish this screen, while five others only show a work-in-progress toast.
 * Drawer entries pass the school id and name on to other screens, and logout clears the whole
 * session file.
 */
package pk.brivolia.aldermin.Activities;

import android.content.Context;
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

public class AcademicsActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * The "404" default on _schoolid is replaced in onCreate by the intent extra, which is null
     * when the launching intent does not carry it; the other session fields use "404" as their
     * not-found marker.
     */
    String _userid,_fname,_lname,_email,_pic, _schoolid="404", _schoolname, _dbname,_projname;
    SharedPreferences spref_sess;
    SharedPreferences.Editor edtr_sess;
    ImageButton imgbtn_std,imgbtn_calendar,imgbtn_tmtbl,imgbtn_diary,imgbtn_attend,imgbtn_rmrks,imgbtn_lib,imgbtn_qt,imgbtn_exam,imgbtn_discip,imgbtn_appreg,imgbtn_batch,imgbtn_placement;
    String TAG = getClass().getSimpleName();
    /**
     * Field initializers run when the activity object is constructed, so this points at the
     * activity itself and is used by the click listeners for toasts and intents.
     */
    Context context = this;
    ImageView imgvw_pic;
    ConnectivityCheck connchk;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_academics);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        //fetching the session
        try{
            // Mode 0 is Context.MODE_PRIVATE; logout later clears this same preferences file by
            // the same resource name.
            spref_sess = getApplicationContext().getSharedPreferences(getResources().getString(R.string.spref_sess),0);
            edtr_sess = spref_sess.edit();
            // Each key missing from the session comes back as "404", which the header code below
            // treats the same as an absent value.
            _userid = spref_sess.getString(getResources().getString(R.string.TAG_SI_APPUSERS_USERID),"404");
            _fname = spref_sess.getString(getResources().getString(R.string.TAG_SI_APPUSERS_FIRSTNAME),"404");
            _lname = spref_sess.getString(getResources().getString(R.string.TAG_SI_APPUSERS_LASTNAME),"404");
            _email = spref_sess.getString(getResources().getString(R.string.TAG_SI_APPUSERS_OFFICIALID),"404");
            _pic = spref_sess.getString(getResources().getString(R.string.TAG_SI_APPUSERS_USERPIC),"404");
            _dbname = spref_sess.getString(getResources().getString(R.string.TAG_DBNAME),"404");
            _projname = spref_sess.getString(getResources().getString(R.string.TAG_PROJNAME),"404");
            // School id and name come from the launching intent, not the session, and any
            // exception while reading is only logged so onCreate carries on with whatever fields
            // were set.
            _schoolid = getIntent().getStringExtra(getResources().getString(R.string.TAG_SI_SCHOOLS_ID));
            _schoolname = getIntent().getStringExtra(getResources().getString(R.string.TAG_SI_SCHOOLS_NAME)); }
        catch (Exception e){Log.e("TchrDashAct","onCreate: spref_sess error::"+e.toString());}

        //drawer toggle bound to the toolbar
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout2);
        // The toggle drives the hamburger icon on the toolbar; syncState below must run after it
        // is registered so the icon matches whether the drawer is currently open.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        //listen drawer functions
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        // Header index 0 is the first header view declared for the NavigationView; the user's
        // picture, name, email and school name are shown there.
        View hView =  navigationView.getHeaderView(0);
        imgvw_pic = (ImageView) hView.findViewById(R.id.imgvw_pic);
        TextView txtvw_name = (TextView) hView.findViewById(R.id.txtvw_name);
        TextView txtvw_email = (TextView) hView.findViewById(R.id.txtvw_email);
        TextView txtvw_schlname = (TextView) hView.findViewById(R.id.txtvw_schlname);

        txtvw_schlname.setText(_schoolname);
        //set user info
        if(_pic.equals("")||_pic.equals(null)||_pic.equals("404")||_pic.equalsIgnoreCase("null")||_pic.isEmpty())
        {imgvw_pic.setImageResource(R.drawable.ic_avatar_small);}
        else {
            // The download runs asynchronously, so the header image is only set later in
            // onPostExecute, either to the circular picture or to the default avatar on failure.
            new setprofileimage().execute();
        }
        //set name
        if(_fname.equals("404")||_fname.equals(null)||_fname.equalsIgnoreCase("null")||_fname.equals("")){
            if(_lname.equals("404")||_lname.equals(null)||_lname.equalsIgnoreCase("null")||_lname.equals(""))
            {txtvw_name.setText("username not found");}
            else {txtvw_name.setText(_lname);}}
        else{
            // This text is immediately overwritten by one of the two branches below.
            txtvw_name.setText(_fname);
            if(_lname.equals("404")||_lname.equals(null)||_lname.equalsIgnoreCase("null")||_lname.equals(""))
            {txtvw_name.setText(_fname);}
            else{  txtvw_name.setText(_fname+" "+_lname);}}
        //set email
        if(_email.equals("404")){ txtvw_email.setText("email not found");}
        else { txtvw_email.setText(_email);}

        imgbtn_std = (ImageButton) findViewById(R.id.imgbtn_std);
        imgbtn_diary = (ImageButton) findViewById(R.id.imgbtn_diary);
        imgbtn_tmtbl = (ImageButton) findViewById(R.id.imgbtn_timetable);
        imgbtn_attend = (ImageButton) findViewById(R.id.imgbtn_attnd);
        imgbtn_calendar = (ImageButton) findViewById(R.id.imgbtn_cal);
        imgbtn_rmrks = (ImageButton) findViewById(R.id.imgbtn_rmrks);
        imgbtn_lib = (ImageButton) findViewById(R.id.imgbtn_lib);
        imgbtn_qt = (ImageButton) findViewById(R.id.imgbtn_qt);
        imgbtn_exam = (ImageButton) findViewById(R.id.imgbtn_exam);
        imgbtn_discip = (ImageButton) findViewById(R.id.imgbtn_dscpln);
        imgbtn_appreg = (ImageButton) findViewById(R.id.imgbtn_appreg);
        imgbtn_batch = (ImageButton) findViewById(R.id.imgbtn_batchsumm);
        imgbtn_placement = (ImageButton) findViewById(R.id.imgbtn_place);

        // The connectivity check is given the window's root view and runs once at creation, not on
        // later resumes.
        connchk = new ConnectivityCheck(context);
        connchk.isConnected_snackbar(getWindow().getDecorView().getRootView());

        //setting the on click listener, showing work in progress message
        imgbtn_exam.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(context, getResources().getString(R.string.msg_wrkinprgrs), Toast.LENGTH_SHORT).show();
            }
        });
        //setting the on click listener, showing work in progress message
        imgbtn_discip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(context, getResources().getString(R.string.msg_wrkinprgrs), Toast.LENGTH_SHORT).show();
            }
        });
        //setting the on click listener, showing work in progress message
        imgbtn_appreg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(context, getResources().getString(R.string.msg_wrkinprgrs), Toast.LENGTH_SHORT).show();
            }
        });
        //setting the on click listener, showing work in progress message
        imgbtn_batch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(context, getResources().getString(R.string.msg_wrkinprgrs), Toast.LENGTH_SHORT).show();
            }
        });
        //setting the on click listener, showing work in progress message
        imgbtn_placement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(context, getResources().getString(R.string.msg_wrkinprgrs), Toast.LENGTH_SHORT).show();
            }
        });

        //setting the on click listener and passing intents with the tab position
        imgbtn_std.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context,AcademicsTabActivity.class);
                intent.putExtra(getResources().getString(R.string.TAG_SI_SCHOOLS_ID),_schoolid);
                intent.putExtra(getResources().getString(R.string.TAG_TABPOSITION),"0");
                startActivity(intent);
                // Finishing removes this dashboard from the back stack, so pressing back in the
                // tab screen does not return here.
                finish();
            }
        });
        imgbtn_diary.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context,AcademicsTabActivity.class);
                intent.putExtra(getResources().getString(R.string.TAG_SI_SCHOOLS_ID),_schoolid);
                intent.putExtra(getResources().getString(R.string.TAG_TABPOSITION),"1");
                startActivity(intent);
                finish();
            }
        });
        imgbtn_tmtbl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context,AcademicsTabActivity.class);
                intent.putExtra(getResources().getString(R.string.TAG_SI_SCHOOLS_ID),_schoolid);
                intent.putExtra(getResources().getString(R.string.TAG_TABPOSITION),"2");
                startActivity(intent);
                finish();
            }
        });
        imgbtn_attend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context,AcademicsTabActivity.class);
                intent.putExtra(getResources().getString(R.string.TAG_SI_SCHOOLS_ID),_schoolid);
                intent.putExtra(getResources().getString(R.string.TAG_TABPOSITION),"3");
                startActivity(intent);
                finish();
            }
        });
        imgbtn_rmrks.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context,AcademicsTabActivity.class);
                intent.putExtra(getResources().getString(R.string.TAG_SI_SCHOOLS_ID),_schoolid);
                intent.putExtra(getResources().getString(R.string.TAG_TABPOSITION),"4");
                startActivity(intent);
                finish();
            }
        });
        imgbtn_lib.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context,AcademicsTabActivity.class);
                intent.putExtra(getResources().getString(R.string.TAG_SI_SCHOOLS_ID),_schoolid);
                intent.putExtra(getResources().getString(R.string.TAG_TABPOSITION),"5");
                startActivity(intent);
                finish();
            }
        });
        imgbtn_calendar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context,AcademicsTabActivity.class);
                intent.putExtra(getResources().getString(R.string.TAG_SI_SCHOOLS_ID),_schoolid);
                intent.putExtra(getResources().getString(R.string.TAG_TABPOSITION),"6");
                startActivity(intent);
                finish();
            }
        });
        imgbtn_qt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context,AcademicsTabActivity.class);
                intent.putExtra(getResources().getString(R.string.TAG_SI_SCHOOLS_ID),_schoolid);
                intent.putExtra(getResources().getString(R.string.TAG_TABPOSITION),"7");
                startActivity(intent);
                finish();
            }
        });

    }
    //set image as circle
    private Bitmap getCircleBitmap(Bitmap bitmap) {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getWidth(), Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(output);
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getWidth());
        final RectF rectF = new RectF(rect);
        paint.setAntiAlias(true);
        // Clears the new canvas to fully transparent so the corners outside the oval stay
        // see-through.
        canvas.drawARGB(0, 0, 0, 0);
        // The oval colour never shows; only its alpha matters because SRC_IN keeps source pixels
        // where the destination is opaque.
        paint.setColor(Color.RED);
        canvas.drawOval(rectF, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        // The input bitmap is recycled here, so callers must not draw or reuse it after this
        // returns.
        bitmap.recycle();
        return output;
    }
    //close drawer on back press
    @Override
    public void onBackPressed() {
        // Back closes an open drawer first and only leaves the activity when the drawer is already
        // closed.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout2);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);} else {super.onBackPressed();}
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.school_organization, menu);
        return true;
    }

    //home action closes this activity
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home finishes this activity; the item still goes to the superclass so its default
        // handling runs.
        if (item.getItemId() == R.id.action_home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    //redirecting to other activities
    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();
        if (id == R.id.nav_organize) {
            Intent intent = new Intent(this,SchoolOrganizationActivity.class);
            intent.putExtra(getResources().getString(R.string.TAG_SI_SCHOOLS_ID),_schoolid);
            intent.putExtra(getResources().getString(R.string.TAG_SI_SCHOOLS_NAME),_schoolname);
            startActivity(intent);
            finish();
        } else if (id == R.id.nav_administration) {
            Intent intent = new Intent(this,AdministrationActivity.class);
            intent.putExtra(getResources().getString(R.string.TAG_SI_SCHOOLS_ID),_schoolid);
            intent.putExtra(getResources().getString(R.string.TAG_SI_SCHOOLS_NAME),_schoolname);
            startActivity(intent);
            finish();
        } else if (id == R.id.nav_academics) {

        } else if (id == R.id.nav_collab) {
            Intent intent = new Intent(this,CollabActivity.class);
            intent.putExtra(getResources().getString(R.string.TAG_SI_SCHOOLS_ID),_schoolid);
            intent.putExtra(getResources().getString(R.string.TAG_SI_SCHOOLS_NAME),_schoolname);
            startActivity(intent);
            finish();
        }else if (id == R.id.nav_profile) {
            Intent intent = new Intent(this,ProfileActivity.class);
            intent.putExtra(getResources().getString(R.string.TAG_SI_SCHOOLS_ID),_schoolid);
            intent.putExtra(getResources().getString(R.string.TAG_SI_SCHOOLS_NAME),_schoolname);
            startActivity(intent);

        } else if (id == R.id.nav_about) {
            Intent intent = new Intent(context,AboutActivity.class);
            intent.putExtra(getResources().getString(R.string.TAG_SI_SCHOOLS_ID),_schoolid);
            intent.putExtra(getResources().getString(R.string.TAG_SI_SCHOOLS_NAME),_schoolname);
            startActivity(intent);

        } else if (id == R.id.nav_logout) {
            // The drawer is still closed after logout below, even though the activity is already
            // finishing.
            logout(this);
        }
        // Closing the drawer runs for every item, and returning true marks the tapped item as
        // selected.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout2);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    //logout function
    //Destroying the session, and opening the sign in page
    public void logout(Context context)
    {
        SharedPreferences.Editor editor = getApplicationContext().getSharedPreferences(getResources().getString(R.string.spref_sess),0).edit();
        editor.clear();
        editor.commit();
        Intent intent = new Intent(context, LoginActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Runs the picture download on a background thread in doInBackground and applies it on the UI
     * thread in onPostExecute; the two steps share their result through bool_pic and bmp rather
     * than through the String parameters and return value, which are unused.
     */
    public class setprofileimage extends AsyncTask<String, String, String> {
        Boolean bool_pic= false;
        Bitmap bmp;

        @Override
        protected String doInBackground(String... args) {
            try {
                // The URL is the root URL, the project name, a slash, the user-pictures path and
                // the picture file name joined in that order; if _projname was missing from the
                // session the literal "404" ends up in the path.
                URL url_new = new URL(getResources().getString(R.string.url_root)
                        + _projname +"/"
                        +getResources().getString(R.string.url_pics_appusers)
                        + _pic);
                Log.e(TAG, "doInBackground: url profile pic::" + url_new.toString());
                //loading the image from the URL
                bmp = BitmapFactory.decodeStream(url_new.openConnection().getInputStream());
                bool_pic= bmp != null;

            }catch (Exception e){
                e.printStackTrace();
                Log.e(TAG, "onCreate: profile image error::"+e.toString());
                bool_pic=false;
            }
            return null;
        }

        @Override
        protected void onPostExecute(String file_url) {
            // The circle is only built from a successfully decoded bitmap, since getCircleBitmap
            // reads its width and recycles it.
            if(bool_pic) {
                //setting the profile image with rounded corners i.e. circle
                imgvw_pic.setImageBitmap(getCircleBitmap(bmp));
            }
            else {imgvw_pic.setImageResource(R.drawable.ic_avatar_small);}
        }}
}
