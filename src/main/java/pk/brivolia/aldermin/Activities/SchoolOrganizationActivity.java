/*
 * Shows a school's organization hub: onCreate reads the signed-in user's session values from
 * shared preferences and the school id and name from the launching intent, fills the navigation
 * drawer header, and wires nine image buttons that each open SchoolOrgTabActivity at a tab
 * position from 0 to 8. The profile picture is fetched off the UI thread by setprofileimage, which
 * builds its URL from the project name and picture file name read in onCreate, then cropped to a
 * circle by getCircleBitmap before it is shown. Drawer entries pass the same school id and name on
 * to other screens, and logout wipes the session preferences before opening LoginActivity. The
 * click handlers and the image task read fields that onCreate sets, so they rely on it having run
 * first.
 */
package pk.brivolia.aldermin.Activities;

import android.content.ContentValues;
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
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.net.URL;
import java.util.ArrayList;

import pk.brivolia.aldermin.R;
import pk.brivolia.aldermin.Utilities.ConnectivityCheck;
import pk.brivolia.aldermin.Utilities.DbHandler;

public class SchoolOrganizationActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener
{
    /**
     * The activity itself, kept as a field so the listeners, ConnectivityCheck and the About
     * intent can use it as a Context.
     */
    Context _context=this;
    ArrayList<ContentValues> arrlst_schooldet;
    SharedPreferences spref_sess;
    SharedPreferences.Editor edtr_sess;
    /**
     * Session values; each falls back to the string "404" when its key is missing, and later
     * checks treat "404" as not found.
     */
    String _dbname,_userid,_fname,_lname,_email,_pic,_projname,_schoolname;
    /**
     * This "404" is replaced in onCreate by the intent extra, which becomes null if the launching
     * intent did not carry the school id.
     */
    String _schoolid="404";
    DbHandler dbhndlr;
    TextView txtvw_schlname,txtvw_gensett,txtvw_policy,txtvw_ann,txtvw_sub;
    ImageButton imgbtn_gensett,imgbtn_branch,imgbtn_dept,imgbtn_policy,imgbtn_ann;
    ImageButton imgbtn_class,imgbtn_sub,imgbtn_batch,imgbtn_rooms;
    Button btn_sett;
    String TAG="SchlOrgAct";
    ConnectivityCheck connchk;
    ImageView imgvw_pic;

    ArrayList<ContentValues> arrlst_schools;
    /**
     * Only changeschool writes this, resetting it to 0.
     */
    int threadchk=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_school_organization);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        Log.e(TAG, "onCreate: error chk 1" );
        try {
            // Mode 0 is MODE_PRIVATE. Keys come from string resources, so they must match the keys
            // used by whichever screen saved the session.
            spref_sess = getApplicationContext().getSharedPreferences(getResources().getString(R.string.spref_sess), 0);
            edtr_sess=spref_sess.edit();
            _userid = spref_sess.getString(getResources().getString(R.string.TAG_SI_APPUSERS_USERID), "404");
            _fname = spref_sess.getString(getResources().getString(R.string.TAG_SI_APPUSERS_FIRSTNAME), "404");
            _lname = spref_sess.getString(getResources().getString(R.string.TAG_SI_APPUSERS_LASTNAME), "404");
            _email = spref_sess.getString(getResources().getString(R.string.TAG_SI_APPUSERS_OFFICIALID), "404");
            _pic = spref_sess.getString(getResources().getString(R.string.TAG_SI_APPUSERS_USERPIC), "404");
            _dbname = spref_sess.getString(getResources().getString(R.string.TAG_DBNAME), "404");
            _projname = spref_sess.getString(getResources().getString(R.string.TAG_PROJNAME), "404");
            // School id and name come from the intent, not the session; the buttons and drawer
            // entries forward these values.
            _schoolid = getIntent().getStringExtra(getResources().getString(R.string.TAG_SI_SCHOOLS_ID));
            _schoolname=getIntent().getStringExtra(getResources().getString(R.string.TAG_SI_SCHOOLS_NAME));

        }
        catch (Exception ex){
            // If an exception occurs here, fields assigned before it keep their values and the
            // rest stay null (or "404" for _schoolid).
            Log.e("TchrDashAct", "onCreate: spref_sess error::"+ex.toString() );
        }

        Log.e(TAG, "onCreate: error chk 2" );

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        View v = navigationView.getHeaderView(0);
        imgvw_pic=(ImageView) v.findViewById(R.id.imgvw_pic);
        TextView txtvw_name = (TextView) v.findViewById(R.id.txtvw_name);
        // Despite its name, this is the header's txtvw_email view and shows the value read into
        // _email.
        TextView txtvw_schlchng= (TextView) v.findViewById(R.id.txtvw_email);
        txtvw_schlname=(TextView)v.findViewById(R.id.txtvw_schlname);
        txtvw_schlname.setText(_schoolname);
        Log.e(TAG, "onCreate: error chk 3" );

        // The download starts only when _pic looks like a real file name: not empty, not the "404"
        // default and not the text "null" in any letter case. Otherwise the default avatar is set
        // at once with no network call.
        if (!_pic.equals("") && !_pic.equals(null) && !_pic.equals("404") &&!_pic.equalsIgnoreCase("null") && !_pic.isEmpty())
        {
            Log.e(TAG, "onCreate: error chk b" );
            new setprofileimage().execute();
        }
        else {
            Log.e(TAG, "onCreate: error chk a" );
            imgvw_pic.setImageResource(R.drawable.ic_avatar_small);
        }
        Log.e(TAG, "onCreate: error chk 44" );
        // Name choice: first name X with last name Y gives "X Y"; X with a missing last name gives
        // "X"; a missing first name with Y gives "Y"; both missing shows "username not found".
        // Missing means "404", "null" in any case, or empty.
        if(!_fname.equals("404") && !_fname.equals(null) && !_fname.equalsIgnoreCase("null") && !_fname.equals(""))
        {
            txtvw_name.setText(_fname);
            if(!_lname.equals("404") && !_lname.equals(null) && !_lname.equalsIgnoreCase("null") && !_lname.equals("")) {
                txtvw_name.setText(_fname + " " + _lname);
            }
        }
        else if(!_lname.equals("404") && !_lname.equals(null) && !_lname.equalsIgnoreCase("null") && !_lname.equals("") ) {
            txtvw_name.setText(_lname);
        }
        else {
            txtvw_name.setText("username not found");
        }

        // Only the "404" default counts as missing here, so an empty stored value shows as a blank
        // line.
        if(_email.equals("404")){
            txtvw_schlchng.setText("email not found");
        }
        else {
            txtvw_schlchng.setText(""+_email);
        }
        Log.e(TAG, "onCreate: error chk 4" );
        dbhndlr=new DbHandler(this);

        imgbtn_gensett=(ImageButton)findViewById(R.id.imgbtn_gensett);
        imgbtn_branch=(ImageButton)findViewById(R.id.imgbtn_branch);
        imgbtn_dept=(ImageButton)findViewById(R.id.imgbtn_dept);
        imgbtn_policy=(ImageButton)findViewById(R.id.imgbtn_policy);
        imgbtn_ann=(ImageButton)findViewById(R.id.imgbtn_announce);
        imgbtn_class=(ImageButton)findViewById(R.id.imgbtn_class);
        imgbtn_sub=(ImageButton)findViewById(R.id.imgbtn_sub);
        imgbtn_batch=(ImageButton)findViewById(R.id.imgbtn_batch);
        imgbtn_rooms=(ImageButton)findViewById(R.id.imgbtn_rooms);

        txtvw_gensett=(TextView)findViewById(R.id.txtvw_gensett);
        txtvw_policy=(TextView)findViewById(R.id.txtvw_policy);
        txtvw_ann=(TextView)findViewById(R.id.txtvw_ann);
        txtvw_sub=(TextView)findViewById(R.id.txtvw_sub);

        connchk=new ConnectivityCheck(_context);
        // This is the only connectivity check in this class, so it runs once when the screen is
        // created and not again before a button is pressed.
        connchk.isConnected_snackbar(getWindow().getDecorView().getRootView());

        // All nine buttons follow one pattern: pass the current _schoolid plus "tabposition" as a
        // string, "0" to "8" in the order general settings, branch, department, policy,
        // announcement, class, subject, batch, rooms. The receiving screen has to read it as a
        // string. Each handler then calls finish, so this screen is not left beneath the tab
        // screen.
        imgbtn_gensett.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent;
                intent=new Intent(SchoolOrganizationActivity.this,SchoolOrgTabActivity.class);
                intent.putExtra(getResources().getString(R.string.TAG_SI_SCHOOLS_ID),_schoolid);
                intent.putExtra("tabposition","0");
                startActivity(intent);
                finish();
            }
        });
        imgbtn_branch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent;
                intent=new Intent(SchoolOrganizationActivity.this,SchoolOrgTabActivity.class);
                intent.putExtra(getResources().getString(R.string.TAG_SI_SCHOOLS_ID),_schoolid);
                intent.putExtra("tabposition","1");
                startActivity(intent);
                finish();
            }
        });
        imgbtn_dept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent;
                intent=new Intent(SchoolOrganizationActivity.this,SchoolOrgTabActivity.class);
                intent.putExtra(getResources().getString(R.string.TAG_SI_SCHOOLS_ID),_schoolid);
                intent.putExtra("tabposition","2");
                startActivity(intent);
                finish();
            }
        });
        imgbtn_policy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent;
                intent=new Intent(SchoolOrganizationActivity.this,SchoolOrgTabActivity.class);
                intent.putExtra(getResources().getString(R.string.TAG_SI_SCHOOLS_ID),_schoolid);
                intent.putExtra("tabposition","3");
                startActivity(intent);
                finish();
            }
        });
        imgbtn_ann.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent;
                intent=new Intent(SchoolOrganizationActivity.this,SchoolOrgTabActivity.class);
                intent.putExtra(getResources().getString(R.string.TAG_SI_SCHOOLS_ID),_schoolid);
                intent.putExtra("tabposition","4");
                startActivity(intent);
                finish();
            }
        });
        imgbtn_class.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent;
                intent=new Intent(SchoolOrganizationActivity.this,SchoolOrgTabActivity.class);
                intent.putExtra(getResources().getString(R.string.TAG_SI_SCHOOLS_ID),_schoolid);
                intent.putExtra("tabposition","5");
                startActivity(intent);
                finish();
            }
        });
        imgbtn_sub.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent;
                intent=new Intent(SchoolOrganizationActivity.this,SchoolOrgTabActivity.class);
                intent.putExtra(getResources().getString(R.string.TAG_SI_SCHOOLS_ID),_schoolid);
                intent.putExtra("tabposition","6");
                startActivity(intent);
                finish();
            }
        });
        imgbtn_batch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent;
                intent=new Intent(SchoolOrganizationActivity.this,SchoolOrgTabActivity.class);
                intent.putExtra(getResources().getString(R.string.TAG_SI_SCHOOLS_ID),_schoolid);
                intent.putExtra("tabposition","7");
                startActivity(intent);
                finish();
            }
        });
        imgbtn_rooms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent;
                intent=new Intent(SchoolOrganizationActivity.this,SchoolOrgTabActivity.class);
                intent.putExtra(getResources().getString(R.string.TAG_SI_SCHOOLS_ID),_schoolid);
                intent.putExtra("tabposition","8");
                startActivity(intent);
                finish();
            }
        });

    }//oncreate

    //############################  make the image circular  ########################################
    private Bitmap getCircleBitmap(Bitmap bitmap) {
        // The output is square, width by width. For a 120x160 source it is 120x120 and holds the
        // top 120 rows of the source; the height is never used for sizing.
        final Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),
                bitmap.getWidth(), Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(output);

        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getWidth());
        final RectF rectF = new RectF(rect);

        paint.setAntiAlias(true);
        // Start from a fully transparent canvas so the area outside the circle stays transparent.
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(Color.RED);
        // The oval fills a square rect, so it is a circle. Its red colour never shows; only its
        // alpha matters to the SRC_IN step that follows.
        canvas.drawOval(rectF, paint);

        // SRC_IN keeps source pixels only where the canvas already has alpha, so the bitmap is
        // painted inside the circle and the corners stay transparent.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);

        // The input bitmap is recycled here, so callers must not draw or reuse it after this call;
        // setprofileimage passes its bmp field and only displays the returned copy.
        bitmap.recycle();

        return output;
    }
    //#############################  retrieve image from the url  #################################
    public class setprofileimage extends AsyncTask<String,String,String> {
        Bitmap bmp;
        Boolean bool_pic=false;
        @Override
        protected String doInBackground(String... params) {
            Log.e(TAG, "onCreate: error chk aa" );
            URL url_value = null;
            try {
                Log.e(TAG, "onCreate: error chk bb" );
                // URL shape: url_root + _projname + "/" + url_pics_appusers + _pic. Only the slash
                // after the project name is added, so the root and picture-folder resources must
                // end with their own separators.
                url_value = new URL(getResources().getString(R.string.url_root)+_projname+"/"+getResources().getString(R.string.url_pics_appusers)+_pic);
                Log.e(TAG, "doInBackground: url profile pic::" + url_value.toString());
                bmp = BitmapFactory.decodeStream(url_value.openConnection().getInputStream());
                Log.e(TAG, "onCreate: error chk cc" );
                // the response may not be a decodable image
                bool_pic=bmp!=null;
            }
            catch (Exception e)
            {
                Log.e(TAG, "onCreate: error chk dd" );
                Log.e(TAG, "onCreate: profile image error::"+e.toString());
                // Any failure, such as a malformed URL or a network or stream error, leads to the
                // default avatar in onPostExecute.
                bool_pic=false;
                Log.e(TAG, "onCreate: error chk ee" );
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            Log.e(TAG, "onCreate: error chk ff" );
            // Runs on the UI thread, so setting the ImageView here is allowed; getCircleBitmap is
            // also called here, on the UI thread.
            if (bool_pic)
            {
                Log.e(TAG, "onCreate: error chk gg" );
                imgvw_pic.setImageBitmap(getCircleBitmap(bmp));
                Log.e(TAG, "onCreate: error chk hh" );
            }
            else
            {
                Log.e(TAG, "onCreate: error chk ii" );
                imgvw_pic.setImageResource(R.drawable.ic_avatar_small);
                Log.e(TAG, "onCreate: error chk jj" );
            }
            Log.e(TAG, "onCreate: error chk kk" );
        }
    }
    @Override
    public void onBackPressed() {
        // Back first closes an open drawer; only a press with the drawer closed reaches the normal
        // back handling.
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
        // Returning true makes the inflated menu visible in the action bar.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The home item only finishes this screen; the call still falls through to super, whose
        // result is returned.
        if (id==R.id.action_home){
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        Intent menu_intent;
        int id=item.getItemId();

        // Choosing the current screen does nothing apart from the drawer closing below.
        if (id == R.id.nav_organize) {
            // already on this screen
        }else if (id == R.id.nav_administration) {
            // Administration, academics and collab replace this screen by calling finish; profile
            // and about are opened on top without finish, so back returns here.
            menu_intent=new Intent(this,AdministrationActivity.class);
            menu_intent.putExtra(getResources().getString(R.string.TAG_SI_SCHOOLS_ID),_schoolid);
            menu_intent.putExtra(getResources().getString(R.string.TAG_SI_SCHOOLS_NAME),_schoolname);
            startActivity(menu_intent);
            finish();
        } else if (id == R.id.nav_academics) {
            menu_intent=new Intent(this,AcademicsActivity.class);
            menu_intent.putExtra(getResources().getString(R.string.TAG_SI_SCHOOLS_ID),_schoolid);
            menu_intent.putExtra(getResources().getString(R.string.TAG_SI_SCHOOLS_NAME),_schoolname);
            startActivity(menu_intent);
            finish();
        } else if (id == R.id.nav_collab) {
            menu_intent=new Intent(this,CollabActivity.class);
            menu_intent.putExtra(getResources().getString(R.string.TAG_SI_SCHOOLS_ID),_schoolid);
            menu_intent.putExtra(getResources().getString(R.string.TAG_SI_SCHOOLS_NAME),_schoolname);
            startActivity(menu_intent);
            finish();
        } else if(id==R.id.nav_profile){
            menu_intent=new Intent(this,ProfileActivity.class);
            menu_intent.putExtra(getResources().getString(R.string.TAG_SI_SCHOOLS_ID),_schoolid);
            menu_intent.putExtra(getResources().getString(R.string.TAG_SI_SCHOOLS_NAME),_schoolname);
            startActivity(menu_intent);
        }
         else if (id == R.id.nav_about) {
            menu_intent=new Intent(_context,AboutActivity.class);
            menu_intent.putExtra(getResources().getString(R.string.TAG_SI_SCHOOLS_ID),_schoolid);
            menu_intent.putExtra(getResources().getString(R.string.TAG_SI_SCHOOLS_NAME),_schoolname);
            startActivity(menu_intent);
        } else if (id == R.id.nav_logout) {
            // logout finishes this activity; the drawer-closing code after the branches still runs
            // on the finishing activity.
            logout(this);
        }
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        // Returning true marks the tapped item as handled and shows it as selected.
        return true;
    }

    /**
     * Switches the current school: an id of 12 becomes "12", which the buttons and drawer entries
     * then forward. Only the header text and id change; _schoolname keeps the name from the
     * intent, and that name is what the drawer entries pass on.
     */
    public void changeschool(String schlname,int id){
        threadchk=0;
        txtvw_schlname.setText(schlname);
        _schoolid=String.valueOf(id);
    }
    public void logout(Context cont)
    {
        SharedPreferences spref;
        SharedPreferences.Editor edtr;
        // Same preferences file as onCreate reads. clear removes every key in it, not just the
        // user fields, and commit writes synchronously, so the session is empty before
        // LoginActivity starts.
        spref=getApplicationContext().getSharedPreferences(getResources().getString(R.string.spref_sess),0);
        edtr=spref.edit();
        edtr.clear();
        edtr.commit();
        Intent intent=new Intent(cont,LoginActivity.class);
        startActivity(intent);
        // Only this activity is finished; any other activities already on the back stack are not
        // closed here.
        finish();
    }
}//main class
