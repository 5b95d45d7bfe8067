/*
 * Shows a splash screen with an intro video and a spinning loader, then chooses the next screen
 * from values stored in two shared-preference files. A missing database name sends the user to
 * verification, and a missing user id or push token sends them to login. When a token is stored
 * and a network is present, an AsyncTask posts the official id, token and database name to the
 * server. If the server accepts, the dashboard for the stored role opens; if not, the session is
 * cleared and login opens. Offline, the stored role alone picks the dashboard. Every route ends in
 * finish(), and all routes except the rejected-token one wait on a six-second CountDownTimer
 * first.
 */
package pk.brivolia.aldermin.Activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import pk.brivolia.aldermin.R;
import pk.brivolia.aldermin.Utilities.ConnectivityCheck;
import pk.brivolia.aldermin.Utilities.DbHandler;
import pk.brivolia.aldermin.Utilities.JsonHandler;

public class SplashActivity extends AppCompatActivity {
    /**
     * Refers to this activity and is passed as the context to DbHandler, ConnectivityCheck and
     * getAppVersion.
     */
    Context _context =SplashActivity.this;

    /**
     *user details from user shared pref
     * */
    SharedPreferences spref_sess,spref_verification;
    /**
     * The session editor is kept so the whole session file can be cleared when the server rejects
     * the push token.
     */
    SharedPreferences.Editor edtr_sess,edtr_verification;
    /**
     * Both flags start false and are only set inside the try in onCreate. If reading preferences
     * throws, the app is treated as unverified and the user is routed to VerificationActivity.
     */
    Boolean bool_sesspres=false,bool_verify=false;
    /**
     * Holds the database name read from the verification file. The default "404" is the marker for
     * an app that is not yet verified.
     */
    String _dbname="";
    View parentview;
    Animation anim_rotate;
    VideoView vidvw_intro;
    ImageView imgvw_loader;
    TextView txtvw_version;
    LinearLayout lnlt_curtain;
    DbHandler dbhandler;

    List<NameValuePair> lst_nmpair_loginvals
            ;
    /**
     * Target activity shared by both dashboard branches. It is assigned before its timer starts,
     * so onFinish reads the final choice.
     */
    Intent myint;
    String TAG="SplashAct";
    JsonHandler jhndlr=new JsonHandler();

    /**
     * user details from session
     * */
    String _id,_officialid,_pass,_userrole,_email,_pushtoken;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

            setContentView(R.layout.activity_splash);
            // Mode 0 is MODE_PRIVATE. Verification data and session data live in separate files,
            // so clearing the session on a rejected token leaves the stored database name in
            // place.
            spref_verification = getApplicationContext().getSharedPreferences(getResources().getString(R.string.spref_verification), 0);
            edtr_verification = spref_verification.edit();
            spref_sess = getApplicationContext().getSharedPreferences(getResources().getString(R.string.spref_sess), 0);
            edtr_sess = spref_sess.edit();

            try{
                // On a fresh install no name is stored, so getString returns "404" and bool_verify
                // later becomes false.
                _dbname = spref_verification.getString(getResources().getString(R.string.TAG_DBNAME), "404");
                _id=spref_sess.getString(getResources().getString(R.string.TAG_SI_APPUSERS_USERID)
                        ,getResources().getString(R.string.err_notfound));
                _officialid=spref_sess.getString(getResources().getString(R.string.TAG_SI_APPUSERS_OFFICIALID)
                        ,getResources().getString(R.string.err_notfound));
                _pass=spref_sess.getString(getResources().getString(R.string.TAG_SI_APPUSERS_PASSWORD)
                        ,getResources().getString(R.string.err_notfound));
                _userrole=spref_sess.getString(getResources().getString(R.string.TAG_SI_APPUSERS_USERROLE)
                        ,getResources().getString(R.string.err_notfound));
                _pushtoken=spref_sess.getString(getResources().getString(R.string.TAG_SI_APPUSERS_TOKENPUSHNOTT)
                        ,getResources().getString(R.string.err_notfound));

                // A session counts as present only when the user id is neither empty nor the
                // err_notfound default. Role, password and token are not checked here; the token
                // is tested further down.
                bool_sesspres=(_id.equals("")||_id.equals(getResources().getString(R.string.err_notfound)))?false:true;
                // Any stored name other than the literal "404" counts as verified.
                bool_verify=_dbname.equals("404")?false:true;

                Log.e(TAG, "onCreate: session found" );

            }
            catch (Exception e){
                Log.e("splashact", "onCreate: Session error::"+e.toString());
            }

            dbhandler=new DbHandler(_context);

            /*
             * hooking up all the views with model
             * */
            parentview = findViewById(R.id.activity_splash);
            vidvw_intro = (VideoView) findViewById(R.id.vidvw_intro);
            imgvw_loader=(ImageView)findViewById(R.id.imgvw_loader);
            txtvw_version = (TextView) findViewById(R.id.txtvw_version);
            lnlt_curtain = (LinearLayout) findViewById(R.id.lnlt_curtain);
            anim_rotate= AnimationUtils.loadAnimation(this, R.anim.rotate);

            // getAppVersion strips letters and hyphens, so a versionName of "1.4-beta" is shown as
            // "V 1.4".
            txtvw_version.setText("V " + getAppVersion(_context));

            // Plays the raw resource named logo from this package through an android.resource URI.
            // Playback starts before the prepared listener is attached.
            vidvw_intro.setVideoURI(Uri.parse("android.resource://" + getPackageName() + "/raw/logo"));
            vidvw_intro.start();

            // The curtain layout stays visible until 500 ms after the video reports it is
            // prepared. It is then set to GONE, so it no longer takes space in the layout. The
            // ticks are unused.
            vidvw_intro.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {

                    new CountDownTimer(500,100) {
                        @Override
                        public void onTick(long millisUntilFinished) {

                        }

                        @Override
                        public void onFinish() {
                            lnlt_curtain.setVisibility(View.GONE);
                        }
                    }.start();
                }

            });

            /**
             * custom loader
             * */
            imgvw_loader.setVisibility(View.VISIBLE);
            //start rotation of loader icon
            imgvw_loader.startAnimation(anim_rotate);


            // Routing order: an unverified app goes to verification, even if a session is stored.
            // A verified app with no session goes to login. A session with an unusable push token
            // also goes to login. Otherwise the token is checked with the server, or the stored
            // role is used when offline.
            if(bool_verify){
                Log.e(TAG, "onCreate: bool verify -> true " );
                
                if(bool_sesspres){
                    Log.e(TAG, "onCreate: bool sesspres -> true " );
                    // The token values "0", "null" and the not-found default all mean there is no
                    // usable push token, so the user must log in again. The session is not cleared
                    // on this path.
                    if(_pushtoken.equals("0")||_pushtoken.equals(null)||_pushtoken.equals("null")||_pushtoken.equals(getResources().getString(R.string.err_notfound))){
                        Log.e(TAG, "onCreate: push token null " );
                        // Six seconds with empty 500 ms ticks is only a fixed delay, so the splash
                        // and loader stay up before login opens.
                        new CountDownTimer(6000,500) {
                            @Override
                            public void onTick(long millisUntilFinished) {

                            }

                            @Override
                            public void onFinish() {

                                imgvw_loader.clearAnimation();
                                imgvw_loader.setVisibility(View.INVISIBLE);
                                //s2. find next activity
                                Intent intent=new Intent(SplashActivity.this,LoginActivity.class);
                                //s3. start next activity
                                startActivity(intent);
                                //s4. finish current activity
                                finish();
                            }
                        }.start();
                    }else{
                        /**
                         *push token found
                         * */
                        Log.e(TAG, "onCreate: push token found ");
                        // Connectivity decides between checking the token with the server and
                        // trusting the stored role without any server check.
                        ConnectivityCheck cc=new ConnectivityCheck(_context);
                            if(cc.isConnected()){
                                Log.e(TAG, "onCreate: network found " );
                                // success and bool_tokencheck are written in doInBackground and
                                // read in onPostExecute. AsyncTask runs onPostExecute on the UI
                                // thread after the background work completes.
                                new AsyncTask<String,String,String>(){
                                    int success;
                                    Boolean bool_tokencheck=false;
                                    @Override
                                    protected void onPreExecute() {
                                        /**
                                         *checking token with server for match
                                         * */
                                        Log.e(TAG, "onPreExecute: checking push token" );
                                    }

                                    @Override
                                    protected String doInBackground(String... strings) {
                                        try{
                                            // The request body holds the official id, the push
                                            // token and the database name. Each is keyed by the
                                            // same resource string used as its session or
                                            // verification key.
                                            List<NameValuePair> lst_nmpair_logval=new ArrayList<>();
                                            lst_nmpair_logval.add(new BasicNameValuePair(getResources().getString(R.string.TAG_SI_APPUSERS_OFFICIALID),_officialid));
                                            lst_nmpair_logval.add(new BasicNameValuePair(getResources().getString(R.string.TAG_SI_APPUSERS_TOKENPUSHNOTT),_pushtoken));
                                            lst_nmpair_logval.add(new BasicNameValuePair(getResources().getString(R.string.TAG_DBNAME),_dbname));
                                            Log.e(TAG, "doInBackground: token check posting list::"+lst_nmpair_logval.toString() );
                                            // The request runs on the background thread. If it
                                            // fails or returns no usable JSON, an exception is
                                            // thrown, caught below, and treated as a rejected
                                            // token.
                                            JSONObject jobj_response = new JsonHandler().makeHttpRequest(getResources().getString(R.string.url_slct_chkPushToken), "POST", lst_nmpair_logval);
                                            Log.e(TAG, "doInBackground: token check json response::"+jobj_response.toString() );

                                            success = jobj_response.getInt(getResources().getString(R.string.TAG_SUCCESS));
                                            // Only a success value of exactly 1 accepts the token;
                                            // 0 or any other number rejects it.
                                            bool_tokencheck=(success==1)?true:false;

                                        }catch (Exception e){
                                            Log.e(TAG, "doInBackground: token check error::"+e.toString());
                                            // Any failure, such as a network error or a response
                                            // without the success key, counts as rejection.
                                            // onPostExecute then clears the session, so an
                                            // unreachable server while online sends the user to
                                            // login.
                                            bool_tokencheck=false;
                                        }
                                        return null;
                                    }

                                    @Override
                                    protected void onPostExecute(String str_onpostexecute) {

                                        if(bool_tokencheck){
                                            Log.e(TAG, "onCreate: bool token check -> true " );

                                            // Parent dashboard is the initial value before role
                                            // dispatch. Roles are matched case-insensitively, and
                                            // in this online branch an unrecognised role falls
                                            // through to EmpDashActivity.
                                            myint=new Intent(SplashActivity.this,ParentDashActivity.class);
                                            Log.e("LoginAct", "onPostExecute: user role::"+_userrole );
                                            if (_userrole.equalsIgnoreCase(getResources().getString(R.string.TAG_ROLE_ADMIN))){
                                                myint=new Intent(SplashActivity.this,AdminDashActivity.class);
                                            }else if (_userrole.equalsIgnoreCase(getResources().getString(R.string.TAG_ROLE_EMP))){
                                                myint=new Intent(SplashActivity.this,EmpDashActivity.class);
                                            }else if (_userrole.equalsIgnoreCase(getResources().getString(R.string.TAG_ROLE_STD))){
                                                myint=new Intent(SplashActivity.this,StdDashActivity.class);
                                            }else if (_userrole.equalsIgnoreCase(getResources().getString(R.string.TAG_ROLE_PARENT))){
                                                myint=new Intent(SplashActivity.this,ParentDashActivity.class);
                                            }else{
                                                myint=new Intent(SplashActivity.this,EmpDashActivity.class);
                                            }
                                            
                                            // This delay starts only after the server answers, so
                                            // the total splash time here is the request time plus
                                            // six seconds.
                                            new CountDownTimer(6000,500) {
                                                @Override
                                                public void onTick(long millisUntilFinished) {

                                                }

                                                @Override
                                                public void onFinish() {
                                                    //s3. start next activity
                                                    startActivity(myint);
                                                    //s4. finish current activity
                                                    finish();
                                                }
                                            }.start();

                                        }else{
                                            /**
                                             * when push token server check fails
                                             * clear session
                                             * */
                                            edtr_sess.clear();
                                            // commit() writes synchronously, so the cleared
                                            // session is already stored when LoginActivity is
                                            // started.
                                            edtr_sess.commit();

											imgvw_loader.clearAnimation();
											imgvw_loader.setVisibility(View.INVISIBLE);
                                            Log.e(TAG, "onCreate: bool token check -> false " );
											// This path has no delay: login opens as soon as the
											// token is rejected.
											Intent intent=new Intent(SplashActivity.this,LoginActivity.class);
											startActivity(intent);
                                            finish();
                                        }

                                    }
                                }.execute();
                            }else{
                                // Offline, the stored role is used without confirming the session
                                // or token with the server.
                                Log.e(TAG, "onCreate: bool connection check -> false " );
                                /**
                                 * if network absent
                                 * dashboard according to user role
                                 * */
                                Log.e("LoginAct", "onPostExecute: user role::"+_userrole );
                                if (_userrole.equalsIgnoreCase(getResources().getString(R.string.TAG_ROLE_ADMIN))){
                                    // Here "this" is the activity itself, because this code runs
                                    // directly in onCreate rather than inside an anonymous class.
                                    myint=new Intent(this,AdminDashActivity.class);
                                }else if (_userrole.equalsIgnoreCase(getResources().getString(R.string.TAG_ROLE_EMP))){
                                    myint=new Intent(this,EmpDashActivity.class);
                                }else if (_userrole.equalsIgnoreCase(getResources().getString(R.string.TAG_ROLE_STD))){
                                    myint=new Intent(this,StdDashActivity.class);
                                }else if (_userrole.equalsIgnoreCase(getResources().getString(R.string.TAG_ROLE_PARENT))){
                                    myint=new Intent(this,ParentDashActivity.class);
                                }else{
                                    // Unlike the online branch, an unrecognised or missing role
                                    // here goes back to login instead of EmpDashActivity.
                                    myint=new Intent(this,LoginActivity.class);
                                }

                                //s3. start next activity
                                new CountDownTimer(6000,500) {
                                    @Override
                                    public void onTick(long millisUntilFinished) {

                                    }

                                    @Override
                                    public void onFinish() {

                                        startActivity(myint);
                                        finish();
                                    }
                                }.start();
                            }
                        }
                    
                }else{
                    Log.e(TAG, "onCreate: bool sesspres -> false " );
                    // No session: the loader is stopped and login opens after the same six-second
                    // delay.
                    new CountDownTimer(6000,500) {
                        @Override
                        public void onTick(long millisUntilFinished) {

                        }

                        @Override
                        public void onFinish() {

                            imgvw_loader.clearAnimation();
                            imgvw_loader.setVisibility(View.INVISIBLE);
                            //s2. find next activity
                            Intent intent=new Intent(SplashActivity.this,LoginActivity.class);
                            //s3. start next activity
                            startActivity(intent);
                            //s4. finish current activity
                            finish();
                        }
                    }.start();
                }
                
                
            }else{
                Log.e(TAG, "onCreate: bool verify -> false " );
                // Not verified: VerificationActivity opens after the six-second delay, and the
                // session flags are never consulted.
                new CountDownTimer(6000,500) {
                    @Override
                    public void onTick(long millisUntilFinished) {

                    }

                    @Override
                    public void onFinish() {

                        imgvw_loader.clearAnimation();
                        imgvw_loader.setVisibility(View.INVISIBLE);

                        /**
                         * apk not verified, callback to verification activity
                         * */
                        Log.e(TAG, "onCreate: intent to verification act" );
                        Intent intent=new Intent(SplashActivity.this,VerificationActivity.class);
                        //s3. start next activity
                        startActivity(intent);
                        //s4. finish current activity
                        finish();
                    }
                }.start();
            }




            // The completion listener does nothing, so navigation is driven only by the timers,
            // not by when the video ends.
            vidvw_intro.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {

                }
            });// event for when video is completed

    }

/**
 * Reads versionName for this package through PackageManager and returns it stripped of letters and
 * hyphens. If the package lookup throws NameNotFoundException, the default "0.0" is returned.
 */
public String getAppVersion(Context _context) {
        String str_version = "0.0";
        try {
            PackageInfo pi = _context.getPackageManager().getPackageInfo(_context.getPackageName(), 0);
            str_version = pi.versionName;
            // The regex removes every ASCII letter and every hyphen, so "2.0.1-rc" becomes "2.0.1"
            // and "v3-beta" becomes "3".
            str_version = str_version.replaceAll("[a-zA-Z]|-", "");
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, e.getMessage());
        }
        return str_version;
    }
}
