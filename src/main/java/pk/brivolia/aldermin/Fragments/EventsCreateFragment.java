/*
 * Fetches the school's events from a server and hands them to the CstmCalendar view in this
 * fragment's layout. onCreateView takes the school id from the host activity and the database name
 * from the session preferences, finds the loader and the calendar, then starts getevents. That
 * task shows a rotating loader, posts the request, and turns each event into a ContentValues row
 * on a worker thread. On the UI thread it then stops the loader and passes the list to the
 * calendar, which gets a list on every run, empty or partly filled if the fetch fails.
 */
package pk.brivolia.aldermin.Fragments;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

import pk.brivolia.aldermin.Activities.CollabTabActivity;
import pk.brivolia.aldermin.CustomTools.CstmCalendar;
import pk.brivolia.aldermin.R;
import pk.brivolia.aldermin.Utilities.JsonHandler;

public class EventsCreateFragment extends Fragment {

    Activity act;
    String _schoolid = "404";
    /**
     * Stays "404" if no database name is stored in the session preferences, and is sent unchanged
     * with the request.
     */
    String _dbname = "404";
    String TAG = "EventCrtFrag";
    ImageView imgvw_loader;
    Animation anim_rotate;
    JsonHandler jhndlr = new JsonHandler();
    CstmCalendar cstmcal;
    /**
     * Filled by doInBackground and read by onPostExecute, with a new list made on each run.
     */
    ArrayList<ContentValues> arrlst_events;

    // shared preferences cmds
    SharedPreferences spref_sess;
    SharedPreferences.Editor edtr_sess;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        act = getActivity();
        // The host must be CollabTabActivity, otherwise this cast throws ClassCastException.
        _schoolid = ((CollabTabActivity) act)._schoolid;

        // starting shared preferences
        spref_sess = act.getApplicationContext().getSharedPreferences(getResources().getString(R.string.spref_sess), Context.MODE_PRIVATE);
        edtr_sess = spref_sess.edit();
        try {
            _dbname = spref_sess.getString(getResources().getString(R.string.TAG_DBNAME), "404");
        } catch (Exception spref_err) {
            Log.e("SubjFrag", "onCreate: spref error::" + spref_err.toString());
        }

        View rootview = inflater.inflate(R.layout.fragment_events_create, container, false);

        // Loaded once and kept, so onPreExecute and onPostExecute start and clear the same
        // animation object.
        anim_rotate = AnimationUtils.loadAnimation(act, R.anim.rotate);
        imgvw_loader = (ImageView) rootview.findViewById(R.id.imgvw_loader);
        cstmcal = (CstmCalendar) rootview.findViewById(R.id.cstmcal1);
        // Started only after the views above are found, because both the pre- and post-execute
        // steps use them.
        new getevents().execute();

        return rootview;
    }

    public class getevents extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            imgvw_loader.startAnimation(anim_rotate);
            imgvw_loader.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... params) {
            arrlst_events = new ArrayList<>();
            List<NameValuePair> l = new ArrayList<>();
            l.add(new BasicNameValuePair(act.getResources().getString(R.string.TAG_DBNAME), _dbname));
            l.add(new BasicNameValuePair(act.getResources().getString(R.string.TAG_SI_EVENTS_SCHLID), _schoolid));
            try {
                JSONObject jobj = jhndlr.makeHttpRequest(getResources().getString(R.string.url_slct_events), "POST", l);
                // A success value other than 1 skips the loop, so the calendar gets an empty list
                // rather than an error state.
                if (jobj.getInt(getResources().getString(R.string.TAG_SUCCESS)) == 1) {
                    JSONArray jarr = jobj.getJSONArray(getResources().getString(R.string.TAG_SI_EVENTS));
                    for (int i = 0; i < jarr.length(); i++) {
                        JSONObject jobjobj = jarr.getJSONObject(i);
                        String evenid = jobjobj.getString(getResources().getString(R.string.TAG_SI_EVENTS_ID));
                        String sdate = jobjobj.getString(getResources().getString(R.string.TAG_SI_EVENTS_SDATE));
                        String edate = jobjobj.getString(getResources().getString(R.string.TAG_SI_EVENTS_EDATE));
                        String title = jobjobj.getString(getResources().getString(R.string.TAG_SI_EVENTS_TITLE));
                        String desc = jobjobj.getString(getResources().getString(R.string.TAG_SI_EVENTS_DESC));
                        String isholiy = jobjobj.getString(getResources().getString(R.string.TAG_SI_EVENTS_ISHOLIDAY));
                        String iscmn = jobjobj.getString(getResources().getString(R.string.TAG_SI_EVENTS_ISCOMMON));
                        // getString throws if a key is absent, which ends the loop and leaves only
                        // the events read so far in the list.
                        String shclid = jobjobj.getString(getResources().getString(R.string.TAG_SI_EVENTS_SCHLID));

                        ContentValues cv = new ContentValues();
                        // A fixed "type" of "event" tags each row, alongside the event fields
                        // copied under their JSON key names.
                        cv.put("type", "event");
                        cv.put(getResources().getString(R.string.TAG_SI_EVENTS_ID), evenid);
                        cv.put(getResources().getString(R.string.TAG_SI_EVENTS_SDATE), sdate);
                        cv.put(getResources().getString(R.string.TAG_SI_EVENTS_EDATE), edate);
                        cv.put(getResources().getString(R.string.TAG_SI_EVENTS_TITLE), title);
                        cv.put(getResources().getString(R.string.TAG_SI_EVENTS_DESC), desc);
                        cv.put(getResources().getString(R.string.TAG_SI_EVENTS_ISHOLIDAY), isholiy);
                        cv.put(getResources().getString(R.string.TAG_SI_EVENTS_ISCOMMON), iscmn);
                        cv.put(getResources().getString(R.string.TAG_SI_EVENTS_SCHLID), shclid);

                        arrlst_events.add(cv);
                    }
                }

            } catch (Exception ex) {
                // All failures end here, whether from the request, a missing success field or a
                // parse error. The list keeps whatever was added before the exception.
                Log.e(TAG, "doInBackground: event fetch error::");
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            imgvw_loader.setVisibility(View.GONE);
            imgvw_loader.clearAnimation();
            // Called on every run, whether or not the fetch worked, so the calendar may receive an
            // empty or partial list.
            cstmcal.setEvent(arrlst_events);
        }
    }
}
