/*
 * Gets an access code from the user, checks it with a server and, on a match, saves the returned
 * database name, project name and code in shared preferences before opening LoginActivity. A
 * forced-update check runs at startup, and dismissing its dialog closes the screen. The Go button
 * checks the input and starts the getdbname background task. The task reads the code field and
 * writes _dbname, _projname and _code, which its UI-thread completion step then reads. A value of
 * "0" in these fields marks a failed lookup. verifySecurityCode is a Retrofit-based lookup that
 * sets the same fields but neither saves them nor navigates.
 */
package pk.brivolia.aldermin.Activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

import pk.brivolia.aldermin.R;
import pk.brivolia.aldermin.Retro.Models.Entities;
import pk.brivolia.aldermin.Retro.RetrofitApiClient;
import pk.brivolia.aldermin.Retro.RetrofitApiInterface;
import pk.brivolia.aldermin.Utilities.ConnectivityCheck;
import pk.brivolia.aldermin.Utilities.ForceUpdateChecker;
import pk.brivolia.aldermin.Utilities.JsonHandler;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class VerificationActivity extends AppCompatActivity {
    /**
     * The activity itself, kept as a field so anonymous listeners and the inner task can pass a
     * Context without qualifying this.
     */
    Context _context = this;
    ImageButton imgbtn_exit, imgbtn_go;
    EditText edtxt_code;
    ImageView imgvw_loader;
    TextView txtvw_exit, txtvw_warning;
    Animation anim_rotate;
    JsonHandler jhndlr = new JsonHandler();
    ConnectivityCheck connchk;
    View vw_parent;
    /**
     * code holds the last accepted input, and the three underscore fields hold the lookup result,
     * where "0" means failure.
     */
    String code = "", _dbname = "", _code = "", _projname = "", TAG = "VerifyAct";
    Boolean bool_pinchar2empty = true;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verification);
        // The update check starts before the views are bound; its dialog may appear over this
        // screen at any later point.
        checkUpdate();

        vw_parent = findViewById(R.id.lnlt_parent);

        imgbtn_exit = (ImageButton) findViewById(R.id.imgbtn_exit);
        imgbtn_go = (ImageButton) findViewById(R.id.imgbtn_go);
        imgvw_loader = (ImageView) findViewById(R.id.imgvw_loader);
        edtxt_code = (EditText) findViewById(R.id.edtxt_code);
        txtvw_exit = (TextView) findViewById(R.id.txtvw_exit);
        txtvw_warning = (TextView) findViewById(R.id.txtvw_warning);


//        ANIMATIONS INITIALIZATION
        anim_rotate = AnimationUtils.loadAnimation(_context, R.anim.rotate);

        connchk = new ConnectivityCheck(_context);
        // Connectivity is reported once at startup; the Go handler repeats this when the device is
        // offline.
        connchk.isConnected_snackbar(getWindow().getDecorView()
                .getRootView());

        txtvw_exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text label delegates to the exit button so both share one handler.
                imgbtn_exit.performClick();
            }
        });

        imgbtn_exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        edtxt_code.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the Go action submits; returning false still lets the editor run its
                // default handling for this action.
                if (actionId == EditorInfo.IME_ACTION_GO) {
                    imgbtn_go.performClick();
                    // hide keyboard
                    InputMethodManager inputManager = (InputMethodManager) _context
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    // The keyboard is hidden after submission so the loader and any toast are
                    // visible.
                    inputManager.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
                }
                return false;
            }
        });


        imgbtn_go.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When offline, no request is made; a fresh ConnectivityCheck is built and reports
                // the state again.
                if (connchk.isConnected()) {
                    code = edtxt_code.getText().toString();
                    // Input rules: empty text fails first, then anything under four characters, so
                    // "abc" is rejected and "abcd" passes on to the task.
                    if (code.equals("")) {
                        edtxt_code.setError("*value cannot be empty");
                        return;
                    } else if (code.length() < 4) {
                        edtxt_code.setError("*value too short. minimum" +
                                " length is 4");
                        return;
                    }
                    // A new task instance is needed on each tap because an AsyncTask can run only
                    // once; repeated taps start separate lookups.
                    new getdbname().execute();
                } else {
                    connchk = new ConnectivityCheck(_context);
                    connchk.isConnected_snackbar(getWindow().getDecorView()
                            .getRootView());

                }
            }
        });

    }

    private void checkUpdate() {
        try {
            // The listener fires only when the checker reports an update is needed, and any
            // exception thrown while setting up or running the check is logged so startup
            // continues.
            ForceUpdateChecker.with(this).onUpdateNeeded(new ForceUpdateChecker.OnUpdateNeededListener() {
                @Override
                public void onUpdateNeeded(final String updateUrl) {
                    Log.e(TAG, "onUpdateNeeded: True");
                    AlertDialog dialog = new AlertDialog.Builder(VerificationActivity.this._context)
                            .setTitle("New version available")
                            .setMessage("Please, update app to new version to avoid any disturbance.")
                            .setPositiveButton("Update",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(updateUrl));
                                            // NEW_TASK lets the view intent open outside this
                                            // activity's task.
                                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            startActivity(intent);
                                        }
                                    })
                            .setNegativeButton("No, thanks",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Declining closes the screen, so the app cannot be
                                            // used without updating.
                                            finish();
                                        }
                                    }).create();
                    dialog.show();


                    // Both buttons dismiss the dialog, so this listener finishes the activity on
                    // every path, including after the update link has been opened.
                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override public void onDismiss(DialogInterface dialog) {
                            finish();
                        }
                    });

                }
            }).check();
        } catch (Exception e) {
            Log.e(TAG, "onCreate: force update error::"+e.toString());
        }
    }

    /**
     * Loader starts on the UI thread, the HTTP POST runs on a worker thread, and the result is
     * handled back on the UI thread. Being an inner class, it shares the activity's fields instead
     * of passing values through its parameters.
     */
    public class getdbname extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            imgvw_loader.startAnimation(anim_rotate);
            imgvw_loader.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... strings) {
            List<NameValuePair> pairs = new ArrayList<>();
            // The entered code is sent as the only POST parameter, under the key name taken from
            // string resources.
            pairs.add(new BasicNameValuePair(getResources().getString(R.string.TAG_APP_ENTITIES_CODE), code));
            try {
                JSONObject object = jhndlr.makeHttpRequest(getResources().getString(R.string.url_slct_entities_bycode), "POST", pairs);
                Log.e(TAG, "doInBackground: entitty json response::" + object.toString());
                // A success flag of 1 means matches were returned. The loop overwrites the fields
                // for each entry, so with two entries the second one's values are kept. An empty
                // array leaves the fields as they were before this run.
                if (object.getInt(getResources().getString(R.string.TAG_SUCCESS)) == 1) {
                    JSONArray arr = object.getJSONArray(getResources().getString(R.string.TAG_APP_ENTITIES));
                    for (int i = 0; i < arr.length(); i++) {
                        JSONObject obj = arr.getJSONObject(i);
                        _dbname = obj.getString(getResources().getString(R.string.TAG_APP_ENTITIES_DBNAME));
                        _projname = obj.getString(getResources().getString(R.string.TAG_APP_ENTITIES_PROJNAME));
                        _code = obj.getString(getResources().getString(R.string.TAG_APP_ENTITIES_CODE));
                    }
                } else {
                    // A non-1 flag sets the "0" sentinel that onPostExecute treats as an incorrect
                    // code.
                    _dbname = "0";
                    _projname = "0";
                    _code = "0";
                }
            } catch (Exception e) {
                // Any exception during the request or JSON parsing is handled like a rejected
                // code.
                Log.e(TAG, "doInBackground: entity fetch error::" + e.toString());
                _dbname = "0";
                _projname = "0";
                _code = "0";
            }
            // The result travels through the activity fields rather than the return value.
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            imgvw_loader.clearAnimation();
            imgvw_loader.setVisibility(View.INVISIBLE);
            // Only the database name is checked for the sentinel; the other two fields are set to
            // "0" together with it.
            if (_dbname.equals("0")) {
                Toast.makeText(_context, "incorrect code!", Toast.LENGTH_LONG).show();
            } else {
                // Mode 0 is MODE_PRIVATE. commit writes synchronously, so the three values are
                // stored before the next activity starts.
                SharedPreferences _spref_verify = _context.getSharedPreferences(getResources().getString(R.string.spref_verification), 0);
                SharedPreferences.Editor editor = _spref_verify.edit();
                editor.putString(getResources().getString(R.string.TAG_APP_ENTITIES_CODE), _code);
                editor.putString(getResources().getString(R.string.TAG_APP_ENTITIES_PROJNAME), _projname);
                editor.putString(getResources().getString(R.string.TAG_APP_ENTITIES_DBNAME), _dbname);
                editor.commit();
                Intent intent = new Intent(_context, LoginActivity.class);
                startActivity(intent);
                // Finishing removes this screen from the back stack, so Back from the login screen
                // does not return here.
                finish();
            }
        }
    }

    /**
     * Uses the code currently in the code field; Retrofit delivers the callbacks on the main
     * thread, so the toasts can be shown directly.
     */
    private void verifySecurityCode() {
        if (new ConnectivityCheck(_context).isConnected()) {
            RetrofitApiInterface api = RetrofitApiClient.getClient().create(RetrofitApiInterface.class);
            Call<Entities> callback = api.verifySecurityCode(code);
            callback.enqueue(new Callback<Entities>() {
                @Override
                public void onResponse(Call<Entities> call, Response<Entities> response) {
                    // Success arrives as the string "1" here, while the JSON task compares an
                    // integer 1.
                    String success = response.body().getSuccess();
                    response.body().getMessage();
                    if (success.equals("1")) {
                        // Only the first returned entity is used, whereas the JSON task keeps the
                        // last one.
                        Entities entities = response.body().getEntities().get(0);
                        _dbname = entities.getDbName();
                        _projname = entities.getProjName();
                        _code = entities.getCode();
                        // The result is only shown and kept in fields; nothing is saved and no
                        // screen is opened.
                        Toast.makeText(_context, "okok dbname:: " + _dbname, Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(_context, "incorrect code!", Toast.LENGTH_LONG).show();
                        _dbname = "0";
                        _projname = "0";
                        _code = "0";
                    }
                }

                @Override
                public void onFailure(Call<Entities> call, Throwable t) {
                    // Transport or parsing failures land here and set the same "0" sentinel as a
                    // rejected code.
                    Log.e(TAG, "onFailure: sec code error:: " + t.toString());
                    Toast.makeText(_context, "error in security verification", Toast.LENGTH_LONG).show();
                    _dbname = "0";
                    _projname = "0";
                    _code = "0";
                }
            });
        } else
            new ConnectivityCheck(_context).notifyconnection(getWindow().getDecorView().getRootView());
    }

    /**
     * Repeats the task's start and finish loader steps: true starts the rotation and shows the
     * image, false stops the rotation and hides the image without removing its space in the
     * layout.
     */
    private void showLoader(Boolean bool) {
        if (bool) {
            imgvw_loader.startAnimation(anim_rotate);
            imgvw_loader.setVisibility(View.VISIBLE);
        } else {
            imgvw_loader.clearAnimation();
            imgvw_loader.setVisibility(View.INVISIBLE);
        }
    }

}
