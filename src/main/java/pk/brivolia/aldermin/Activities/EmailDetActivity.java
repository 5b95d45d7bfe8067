/*
 * Shows one message passed in the intent as ContentValues under "vals", with the "mode" extra
 * deciding whether the counterpart label reads "From: " with the sender or "To: " with the
 * receiver. onCreate reformats the stored date-time, renders the body as HTML and, for an inbox
 * message whose status is "unread", starts updstat. updstat posts the message id and database name
 * to the status endpoint; its result is only logged.
 */
package pk.brivolia.aldermin.Activities;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import pk.brivolia.aldermin.R;
import pk.brivolia.aldermin.Utilities.JsonHandler;

public class EmailDetActivity extends AppCompatActivity {
    /*
        Views
     */
    TextView txtvw_from,txtvw_from1,txtvw_subj,txtvw_dttm,txtvw_msg;

    ContentValues cv_vals;
    /**
     * modde's "inbox" default is replaced by the intent's "mode" extra in onCreate.
     */
    String TAG = "EmailDetAct", modde="inbox",_dbname = "";
    Context _context = this;
    JsonHandler jhndlr = new JsonHandler();

    SharedPreferences spref_sess;
    SharedPreferences.Editor edtr_sess;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_email_det);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Navigation icon toolbar
        toolbar.setNavigationIcon(R.drawable.ic_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        spref_sess =  _context.getSharedPreferences(getResources().getString(R.string.spref_sess),
                0);
        edtr_sess = spref_sess.edit();
        // Falls back to the err_notfound string when the session has no database name; updstat
        // posts it as given.
        _dbname = spref_sess.getString(getResources().getString(R.string.TAG_DBNAME),
                getResources().getString(R.string.err_notfound));
        // The whole screen reads from this ContentValues, so the launching intent must supply it
        // with the date-time, subject, message, name and status keys.
        cv_vals = getIntent().getParcelableExtra("vals");
        modde = getIntent().getStringExtra("mode");

        // Intializing views
        txtvw_from1 = (TextView) findViewById(R.id.txtvw_from);
        txtvw_from = (TextView) findViewById(R.id.txtvw_from2);
        txtvw_dttm = (TextView) findViewById(R.id.txtvw_dttm2);
        txtvw_subj = (TextView) findViewById(R.id.txtvw_subj2);
        txtvw_msg = (TextView) findViewById(R.id.txtvw_msg2);

        String[] str_datetimesplit,str_datesplit,str_timesplit;
        // The stored value is expected as a date and a time separated by one space, with the date
        // written year-month-day using hyphens. A month part of "03" becomes 3, minus 1 gives
        // index 2 in arr_months, and the result reads day, month name, year, then "at" and the
        // time part unchanged.
        String str_dttm = cv_vals.getAsString(getResources().getString(R.string.TAG_SI_EMAIL_INBOX_DTTIME));
        str_datetimesplit = str_dttm.split(" ");
        str_datesplit = str_datetimesplit[0].split("\\-");
        str_timesplit = str_datetimesplit[1].split("\\:");
        str_dttm = str_datesplit[2] + " " +
                getResources().getStringArray(R.array.arr_months)[Integer.valueOf(str_datesplit[1])-1]+", "+
                str_datesplit[0]+" at "+str_datetimesplit[1];

        String str_msg = cv_vals.getAsString(getResources().getString(R.string.TAG_SI_EMAIL_INBOX_MESSAGE));

        // For any other mode value, the label and name keep their layout text.
        if(modde.equals("inbox")){
            txtvw_from1.setText("From: ");
            txtvw_from.setText(cv_vals.getAsString("sender_name"));
        }else if(modde.equals("sent")){
            txtvw_from1.setText("To: ");
            txtvw_from.setText(cv_vals.getAsString("reciever_name"));
        }

        txtvw_dttm.setText(str_dttm);
        txtvw_subj.setText(cv_vals.getAsString(getResources().getString(R.string.TAG_SI_EMAIL_INBOX_SUBJECT)));

        // An empty body gets a placeholder; any other body is parsed as HTML, so markup sent by
        // the server is rendered and not shown literally.
        if(str_msg.equals("")){
            txtvw_msg.setText("No message to show");
        }else {
            txtvw_msg.setText(Html.fromHtml(str_msg));
        }

        /*
        Checking if current mode is inbox and change message status if it is.
         */
        if(modde.equals("inbox")){
            // A missing status key gives null here, and the resulting exception is caught and
            // logged, so the screen still opens.
            try{
                String md = cv_vals.getAsString(getResources().getString(R.string.TAG_SI_EMAIL_INBOX_STAT));
                if(md.equals("unread")){
                    // Changing message stat in database to read
                    updstat upd = new updstat();
                    upd.execute();
                }
            }catch (Exception e){
                Log.e(TAG, "onCreate: statchange error::"+e.toString() );
            }

        }
    }

    /**
     * Fire-and-forget status update; it runs only for unread inbox messages and changes nothing on
     * screen.
     */
    public class updstat extends AsyncTask<String,String,String>{
        Boolean bool_statupd = false;
        @Override
        protected void onPreExecute() {
            // no loader
        }

        @Override
        protected String doInBackground(String... strings) {
            // The request identifies the message by its inbox id and names the database it lives
            // in.
            List<NameValuePair> nvprs = new ArrayList<>();
            nvprs.add(new BasicNameValuePair(getResources().getString(R.string.TAG_SI_EMAIL_INBOX_ID),
                    cv_vals.getAsString(getResources().getString(R.string.TAG_SI_EMAIL_INBOX_ID))));
            nvprs.add(new BasicNameValuePair(getResources().getString(R.string.TAG_DBNAME),_dbname));

            try{
                Log.e(TAG, "doInBackground: posting list::"+nvprs.toString() );
                JSONObject jobj = jhndlr.makeHttpRequest(getResources().getString(R.string.url_upd_emailstat),
                        "POST",nvprs);
                Log.e(TAG, "doInBackground: json response::"+jobj.toString() );
                // Only a success code of 1 counts as updated. Network failures, unparsable
                // responses and a missing success key all leave the flag false.
                int succ = jobj.getInt(getResources().getString(R.string.TAG_SUCCESS));
                if(succ==1){
                    bool_statupd = true;
                }else{
                    bool_statupd = false;
                }
            }catch (Exception e){
                bool_statupd = false;
                Log.e(TAG, "doInBackground: stat update error::"+e.toString() );
            }
            return null;
        }

        /**
         * The outcome is only logged; cv_vals keeps its "unread" status for as long as this screen
         * is open.
         */
        @Override
        protected void onPostExecute(String s) {
            // No UI actions
            Log.e(TAG, "onPostExecute: email stat update::"+bool_statupd.toString() );
        }
    }
}
