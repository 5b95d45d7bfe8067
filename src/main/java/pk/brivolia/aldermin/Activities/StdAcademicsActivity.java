/*
 * Runs the student academics dashboard: a drawer header showing the signed-in user and current
 * school, plus a grid of tiles that each open a tab of StdAcademicsTabActivity. onCreate reads the
 * user's details from the session preferences, starts a background download of the profile
 * picture, and picks the current school from the intent extra or else the user's first access row.
 * changeschool stores that choice in _schoolid and _schoolname, which the tile and drawer handlers
 * later pass on as intent extras. The string "404" is used throughout as the "not set" marker for
 * session values and the school id.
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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.net.URL;
import java.util.ArrayList;
import java.util.Map;

import pk.brivolia.aldermin.R;
import pk.brivolia.aldermin.Utilities.DbHandler;

public class StdAcademicsActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {
    /**
     * Activity reference captured once and used wherever a Context is needed, including inside the
     * anonymous click listeners.
     */
    Context _context=StdAcademicsActivity.this;
    /**
     * Starts as the "404" marker; onCreate overwrites it with the intent extra and then with
     * whatever id changeschool settles on.
     */
    String _schoolid="404";


    SharedPreferences spref_sess;
    SharedPreferences.Editor edtr_sess;
    String _userid, _fname, _lname, _email, _pic,_dbname,_projname,_schoolname;
    DbHandler dbhndlr;
    String TAG=this.getClass().getSimpleName();

    /**
     * arrlst_schooldet holds every row of the schools table, used to look up a name by id;
     * arrlst_schools holds only the access-detail rows for the signed-in user.
     */
    ArrayList<ContentValues> arrlst_schooldet,arrlst_schools;
    ImageButton imgbtn_schlprofile,imgbtn_diary,imgbtn_attendsumm,imgbtn_timetable,imgbtn_rmrks,imgbtn_library,imgbtn_policy,imgbtn_ann,imgbtn_transport,imgbtn_hostel,imgbtn_qt;
    ImageView imgvw_pic;
    TextView txtvw_schlname;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_std_academics);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // setting values from spref
        try {

            // Each getString call falls back to "404" when the key is absent, so later checks
            // compare against "404" rather than null.
            spref_sess = getApplicationContext().getSharedPreferences(getResources().getString(R.string.spref_sess), Context.MODE_PRIVATE);
            edtr_sess = spref_sess.edit();
            _userid = spref_sess.getString(getResources().getString(R.string.TAG_SI_APPUSERS_USERID), "404");
            _fname = spref_sess.getString(getResources().getString(R.string.TAG_SI_APPUSERS_FIRSTNAME), "404");
            _lname = spref_sess.getString(getResources().getString(R.string.TAG_SI_APPUSERS_LASTNAME), "404");
            _email = spref_sess.getString(getResources().getString(R.string.TAG_SI_APPUSERS_OFFICIALID), "404");
            _pic = spref_sess.getString(getResources().getString(R.string.TAG_SI_APPUSERS_USERPIC), "404");
            _dbname=spref_sess.getString(getResources().getString(R.string.TAG_DBNAME),"404");
            _projname=spref_sess.getString(getResources().getString(R.string.TAG_PROJNAME),"404");

            // Intent extras are not defaulted, so these two fields may be null when the caller
            // sent no school; the block below resolves the id again.
            _schoolid = getIntent().getStringExtra(getResources().getString(R.string.TAG_SI_SCHOOLS_ID));
            _schoolname = getIntent().getStringExtra(getResources().getString(R.string.TAG_SI_SCHOOLS_NAME));
        } catch (Exception e) {
            Log.e("TchrDashAct", "onCreate: spref_sess error::" + e.toString());
        }


        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);


        View headerview = navigationView.getHeaderView(0);
        imgvw_pic = (ImageView) headerview.findViewById(R.id.imgvw_pic);
        TextView txtvw_name = (TextView) headerview.findViewById(R.id.txtvw_name);
        TextView txtvw_email = (TextView) headerview.findViewById(R.id.txtvw_email);
        txtvw_schlname = (TextView) headerview.findViewById(R.id.txtvw_schlname);

        Log.e(TAG, "onCreate: setting avatar......");
        try {
            Log.e(TAG, "onCreate: pic::" + _pic);
            // The download only starts when a picture name is stored; otherwise the bundled small
            // avatar is shown directly.
            if (!_pic.equals("") && !_pic.equals(null) && !_pic.equals("404") && !_pic.equalsIgnoreCase("null") && !_pic.isEmpty()) {
                new setprofileimage().execute();
            } else {
                imgvw_pic.setImageResource(R.drawable.ic_avatar_small);
            }
        } catch (Exception e) {
            Log.e(TAG, "onCreate: avatar setting error::" + e.toString());
            imgvw_pic.setImageResource(R.drawable.ic_avatar_small);
        }
        // Builds the header name from whichever parts are present: first and last gives "first
        // last", only the first gives "first", only the last gives "last", and neither gives a
        // fixed placeholder text.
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
        // Only the "404" default is treated as missing here; an empty stored value is shown as is.
        if (_email.equals("404")) {
            txtvw_email.setText("email not found");
        } else {
            txtvw_email.setText(_email);
        }
        dbhndlr=new DbHandler(_context);
        spref_sess = getApplicationContext().getSharedPreferences(getResources().getString(R.string.spref_sess), Context.MODE_PRIVATE);
        arrlst_schooldet=dbhndlr.select(getResources().getString(R.string.TAG_SI_SCHOOLS));
        // Selects the access-detail rows whose user-id column equals the stored user id; an empty
        // result skips school selection entirely and leaves the header school name unset.
        arrlst_schools=dbhndlr.select(getResources().getString(R.string.TAG_SI_APPUSERS_ACCESS_DETAILS),getResources().getString(R.string.TAG_SI_APPUSERS_ACCESS_DETAILS_USERID)+"='"+spref_sess.getString(getResources().getString(R.string.TAG_SI_APPUSERS_USERID), "404")+"'");
        if(arrlst_schools.size()>0){
            try{
                // If the extra is absent, the equals call on a null reference throws and the catch
                // below sets the "404" marker, so both the missing and the explicit "404" cases go
                // down the same fallback path.
                _schoolid=getIntent().getStringExtra(getResources().getString(R.string.TAG_SI_SCHOOLS_ID));
                if(_schoolid.equals(null) || _schoolid.equals("404") || _schoolid.isEmpty() || _schoolid.equals("")){
                    _schoolid="404";
                }
            }catch (Exception e){
                Log.e(TAG, "onCreate: intent fetch error::"+e.toString() );
                _schoolid="404";
            }
            try {
                int schoolid;
                String schoolname="";
                // With no school from the intent, the first access row's school id is used as the
                // default school for this user.
                if(_schoolid.equals("404")){
                   // The id is parsed to an int and back to a string before comparing, so a stored
                   // "007" is matched as "7"; a non-numeric id throws, is logged, and changeschool
                   // is not called.
                   schoolid= Integer.valueOf(arrlst_schools.get(0).getAsString(getResources().getString(R.string.TAG_SI_APPUSERS_ACCESS_DETAILS_SCHOOLID)));
                    for(int i=0;i<arrlst_schooldet.size();i++){
                        ContentValues cv_school=arrlst_schooldet.get(i);
                        // Linear search of all schools for a matching id; if none matches,
                        // schoolname stays "" and the header shows an empty name.
                        if(cv_school.getAsString(getResources().getString(R.string.TAG_SI_SCHOOLS_ID)).equals(String.valueOf(schoolid))){
                            schoolname=cv_school.getAsString(getResources().getString(R.string.TAG_SI_SCHOOLS_NAME));
                            break;
                        }
                    }
                    changeschool(schoolname,schoolid);
                }else{
                    // The intent supplied a school, so that id is used as is and only its name is
                    // looked up.
                    schoolid=Integer.valueOf(_schoolid);
                    for(int i=0;i<arrlst_schooldet.size();i++){
                        ContentValues cv_school=arrlst_schooldet.get(i);
                        if(cv_school.getAsString(getResources().getString(R.string.TAG_SI_SCHOOLS_ID)).equals(String.valueOf(schoolid))){
                            schoolname=cv_school.getAsString(getResources().getString(R.string.TAG_SI_SCHOOLS_NAME));
                            break;
                        }
                    }
                    changeschool(schoolname,schoolid);
                }
            }catch (Exception e){
                Log.e(TAG, "onCreateOptionsMenu: schoolset error::"+e.toString() );
            }
        }else{
            Log.e("TchrDashAct", "onCreateOptionsMenu: school fetch error");
        }
        // initialising image buttons
        imgbtn_schlprofile=(ImageButton)findViewById(R.id.imgbtn_schlprofile);
        imgbtn_diary=(ImageButton)findViewById(R.id.imgbtn_diary);
        imgbtn_attendsumm=(ImageButton)findViewById(R.id.imgbtn_attndsumm);
        imgbtn_timetable=(ImageButton)findViewById(R.id.imgbtn_tmtbl);
        imgbtn_rmrks=(ImageButton)findViewById(R.id.imgbtn_schlrmrk);
        imgbtn_library=(ImageButton)findViewById(R.id.imgbtn_library);
        imgbtn_policy=(ImageButton)findViewById(R.id.imgbtn_schlpolicy);
        imgbtn_ann=(ImageButton)findViewById(R.id.imgbtn_ann);
        imgbtn_transport=(ImageButton)findViewById(R.id.imgbtn_transport);
        imgbtn_hostel=(ImageButton)findViewById(R.id.imgbtn_hostel);

        imgbtn_qt=(ImageButton)findViewById(R.id.imgbtn_qt);

        // Each working tile opens StdAcademicsTabActivity with a tab index as a string extra ("0"
        // profile, "1" diary, "2" attendance, "3" timetable, "4" library, "5" policy, "6"
        // announcements, "7" the qt tile) plus the current school id, then finishes this screen.
        imgbtn_schlprofile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(_context,StdAcademicsTabActivity.class);
                intent.putExtra(getResources().getString(R.string.TAG_TABPOSITION),"0");
                // _schoolid is read when the tile is clicked, not when the listener is created, so
                // it reflects the school chosen by changeschool.
                intent.putExtra(getResources().getString(R.string.TAG_SI_SCHOOLS_ID), _schoolid);
                startActivity(intent);
                finish();
            }
        });
        imgbtn_diary.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(_context,StdAcademicsTabActivity.class);
                intent.putExtra(getResources().getString(R.string.TAG_TABPOSITION),"1");
                intent.putExtra(getResources().getString(R.string.TAG_SI_SCHOOLS_ID), _schoolid);
                startActivity(intent);
                finish();
            }
        });
        imgbtn_attendsumm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(_context,StdAcademicsTabActivity.class);
                intent.putExtra(getResources().getString(R.string.TAG_TABPOSITION),"2");
                intent.putExtra(getResources().getString(R.string.TAG_SI_SCHOOLS_ID), _schoolid);
                startActivity(intent);
                finish();
            }
        });
        imgbtn_timetable.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(_context,StdAcademicsTabActivity.class);
                intent.putExtra(getResources().getString(R.string.TAG_TABPOSITION),"3");
                intent.putExtra(getResources().getString(R.string.TAG_SI_SCHOOLS_ID), _schoolid);
                startActivity(intent);
                finish();
            }
        });
        // The remarks, transport and hostel tiles only show a toast and do not navigate.
        imgbtn_rmrks.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(_context, "work in progress", Toast.LENGTH_SHORT).show();
            }
        });
        imgbtn_library.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(_context,StdAcademicsTabActivity.class);
                intent.putExtra(getResources().getString(R.string.TAG_TABPOSITION),"4");
                intent.putExtra(getResources().getString(R.string.TAG_SI_SCHOOLS_ID), _schoolid);
                startActivity(intent);
                finish();
            }
        });
        imgbtn_policy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(_context,StdAcademicsTabActivity.class);
                intent.putExtra(getResources().getString(R.string.TAG_TABPOSITION),"5");
                intent.putExtra(getResources().getString(R.string.TAG_SI_SCHOOLS_ID), _schoolid);
                startActivity(intent);
                finish();
            }
        });
        imgbtn_ann.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(_context,StdAcademicsTabActivity.class);
                intent.putExtra(getResources().getString(R.string.TAG_TABPOSITION),"6");
                intent.putExtra(getResources().getString(R.string.TAG_SI_SCHOOLS_ID), _schoolid);
                startActivity(intent);
                finish();
            }
        });

        imgbtn_transport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(_context, "work in progress....", Toast.LENGTH_SHORT).show();
            }
        });
        imgbtn_hostel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(_context, "work in progress....", Toast.LENGTH_SHORT).show();
            }
        });

        imgbtn_qt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(_context,StdAcademicsTabActivity.class);
                intent.putExtra(getResources().getString(R.string.TAG_SI_SCHOOLS_ID), _schoolid);
                intent.putExtra(getResources().getString(R.string.TAG_TABPOSITION),"7");
                startActivity(intent);
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // An open drawer is closed first, so Back only leaves the screen once the drawer is shut.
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
        int id = item.getItemId();
        // The home action simply finishes this activity; other items go to the default handling.
        if (id==R.id.action_home){
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();
        // My Stuff and Collaboration replace this screen and carry both school id and name;
        // Profile and About are opened on top of it without finishing it.
        if (id == R.id.nav_stuff) {
            Intent intent=new Intent(_context,StdMyStuffActivity.class);
            intent.putExtra(getResources().getString(R.string.TAG_SI_SCHOOLS_ID),_schoolid);
            intent.putExtra(getResources().getString(R.string.TAG_SI_SCHOOLS_NAME),_schoolname);
            startActivity(intent);
            finish();
        } else if (id == R.id.nav_academics) {

        } else if (id == R.id.nav_collab) {
            Intent intent=new Intent(_context,StdCollabActivity.class);
            intent.putExtra(getResources().getString(R.string.TAG_SI_SCHOOLS_ID),_schoolid);
            intent.putExtra(getResources().getString(R.string.TAG_SI_SCHOOLS_NAME),_schoolname);
            startActivity(intent);
            finish();
        } else if (id == R.id.nav_profile) {
            Intent intent=new Intent(_context,StdProfileActivity.class);
            intent.putExtra(getResources().getString(R.string.TAG_SI_SCHOOLS_ID),_schoolid);
            Log.e(TAG, "onNavigationItemSelected: std contentvals::"+spref_to_contentvals(spref_sess) );
            // The profile screen receives the whole session as a ContentValues, built by
            // spref_to_contentvals.
            intent.putExtra("stddetails",spref_to_contentvals(spref_sess));
            startActivity(intent);
        } else if (id == R.id.nav_about) {
            Intent intent = new Intent(_context, AboutActivity.class);
            intent.putExtra(getResources().getString(R.string.TAG_SI_SCHOOLS_ID),_schoolid);
            intent.putExtra(getResources().getString(R.string.TAG_SI_SCHOOLS_NAME),_schoolname);
            startActivity(intent);
        } else if (id == R.id.nav_logout) {
            logout(_context);
        }

        // Runs for every item, including those that have already called finish, so the drawer is
        // closed in all cases before returning true to mark the item as handled.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Copies every session preference into a ContentValues, storing each value as its string form,
     * so an int 5 becomes "5" and a boolean true becomes "true".
     */
    public ContentValues spref_to_contentvals(SharedPreferences spref){
        ContentValues cv_values=new ContentValues();
        Map map=spref.getAll();
        for (Object o : map.entrySet()) {
            Map.Entry item = (Map.Entry) o;
            Log.d("map values", item.getKey() + ": "
                    + item.getValue().toString());
            cv_values.put(item.getKey().toString(),item.getValue().toString());
        }
        Log.e("SyncOnExit", "spref_to_cv: item count::"+cv_values.size() );
        return  cv_values;
    }

    /**
     * Clears every key in the session preferences and writes the change synchronously with commit,
     * so LoginActivity starts with no stored user, then finishes this screen.
     */
    public  void logout(Context context){
        SharedPreferences spref_sess=this.getApplicationContext().getSharedPreferences(getResources().getString(R.string.spref_sess), Context.MODE_PRIVATE);
        SharedPreferences.Editor spref_sess_editor=spref_sess.edit();
        spref_sess_editor.clear();
        spref_sess_editor.commit();
        startActivity(new Intent(context,LoginActivity.class));
        finish();
    }
    /**
     * Crops the bitmap to a circle. The output is a square of the source width, so a 200x300
     * picture yields 200x200 built from its top 200 rows. A filled oval is drawn first, then
     * SRC_IN draws the picture only where the oval already has pixels, leaving the corners
     * transparent. The input bitmap is recycled, so callers must not use it afterwards.
     */
    private Bitmap getCircleBitmap(Bitmap bitmap) {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),
                bitmap.getWidth(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getWidth());
        final RectF rectF = new RectF(rect);
        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        // The colour only makes the oval opaque for the SRC_IN mask; it never appears in the
        // result because the picture replaces it.
        paint.setColor(Color.RED);
        canvas.drawOval(rectF, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        bitmap.recycle();
        return output;
    }

    /**
     * Updates the header and the two fields that the tile and drawer handlers read, so it needs to
     * run before those handlers fire for them to carry the resolved school.
     */
    public void changeschool(String schoolname, int schoolid){
        txtvw_schlname.setText(schoolname);
        _schoolid=String.valueOf(schoolid);
        _schoolname=schoolname;
    }
    /**
     * Downloads the profile picture off the main thread and shows it as a circle; doInBackground
     * records success in bool_pic and onPostExecute, on the UI thread, picks the picture or the
     * default avatar from it.
     */
    public class setprofileimage extends AsyncTask<String, String, String> {
        Bitmap bmp;
        Boolean bool_pic=false;

        @Override
        protected String doInBackground(String... urls) {
            try {
                // The address is the root URL, then the project name from the session, a slash,
                // the student pictures path, and finally the stored picture name.
                URL url = new URL(getResources().getString(R.string.url_root)+_projname+"/"+getResources().getString(R.string.url_pics_stds )+ _pic);
                Log.e(TAG, "doInBackground: url profile pic::" + url.toString());
                bmp = BitmapFactory.decodeStream(url.openConnection().getInputStream());
                // decodeStream can return null for data that is not an image, so success means a
                // decoded bitmap and not just a completed request.
                bool_pic=bmp!=null;
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(TAG, "onCreate: profile image error::" + e.toString());
                bool_pic=false;
            }
            return null;
        }

        @Override
        protected void onPostExecute(String file_url) {
            // Falls back to the default avatar whenever the download or decoding failed, so the
            // header never keeps an empty image view.
            if(bool_pic) {
                imgvw_pic.setImageBitmap(getCircleBitmap(bmp));
            }else{
                imgvw_pic.setImageResource(R.drawable.ic_avatar_small);
            }
        }

    }

}
