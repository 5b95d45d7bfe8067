/*
 * Fetches the school's events from a web service and passes them to a CstmCalendar view that has
 * been set non-editable. onCreateView reads the school id from the AcademicsTabActivity host and
 * the database name from the session preferences, then starts the getevents task. The task's
 * background step refills the shared arrlst_events list from a POST reply. Its UI-thread step
 * hides the spinner and hands that list to the calendar, even when the fetch failed.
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

import pk.brivolia.aldermin.Activities.AcademicsTabActivity;
import pk.brivolia.aldermin.CustomTools.CstmCalendar;
import pk.brivolia.aldermin.R;
import pk.brivolia.aldermin.Utilities.JsonHandler;

public class CalendarFragment extends Fragment {

    CstmCalendar cstmcal;
    Animation anim_rotate;
    ImageView imgvw_loader;
    Activity act;
    /**
     * Both start as "404" and keep that value if the host or preferences supply nothing else.
     */
    String _schoolid = "404", _dbname = "404";
    SharedPreferences spref_sess;
    SharedPreferences.Editor edtr_sess;
    String TAG = "CalFrag";
    JsonHandler jhndlr = new JsonHandler();
    /**
     * Replaced on each fetch and read by onPostExecute; every entry is a ContentValues tagged with
     * type "event".
     */
    ArrayList<ContentValues> arrlst_events;

    public CalendarFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        act = getActivity();
        // The host must be an AcademicsTabActivity, or this cast throws ClassCastException.
        _schoolid = ((AcademicsTabActivity) act)._schoolid;
        spref_sess = act.getApplicationContext().getSharedPreferences(getResources().getString(R.string.spref_sess), Context.MODE_PRIVATE);
        edtr_sess = spref_sess.edit();

        try {
            // Falls back to "404" when the session has no stored database name.
            _dbname = spref_sess.getString(getResources().getString(R.string.TAG_DBNAME), "404");
        } catch (Exception e) {
            Log.e("SubjFrag", "onCreate: spref error::" + e.toString());
        }

        View rootview = inflater.inflate(R.layout.fragment_calendar, container, false);

        anim_rotate = AnimationUtils.loadAnimation(act, R.anim.rotate);
        imgvw_loader = (ImageView) rootview.findViewById(R.id.imgvw_loader);
        cstmcal = (CstmCalendar) rootview.findViewById(R.id.cstmcal1);
        // Called before the fetch starts, so the calendar is non-editable by the time events
        // arrive.
        cstmcal.isEditable(false);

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
        protected String doInBackground(String... arg0) {
            // A new list on each run, so a refetch never keeps events from an earlier reply.
            arrlst_events = new ArrayList<>();
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair(act.getResources().getString(R.string.TAG_DBNAME), _dbname));
            nameValuePairs.add(new BasicNameValuePair(act.getResources().getString(R.string.TAG_SI_EVENTS_SCHLID), _schoolid));
            try {
                // Unlike the building request, this one is sent as POST with the database name and
                // school id.
                JSONObject jobjres = jhndlr.makeHttpRequest(getResources().getString(R.string.url_slct_events), "POST", nameValuePairs);
                // Any success value other than 1 skips parsing, so the calendar receives an empty
                // list.
                if (jobjres.getInt(getResources().getString(R.string.TAG_SUCCESS)) == 1) {
                    JSONArray jarr_events = jobjres.getJSONArray(getResources().getString(R.string.TAG_SI_EVENTS));
                    for (int x = 0; x < jarr_events.length(); x++) {
                        JSONObject jobjevent = jarr_events.getJSONObject(x);
                        String eid = jobjevent.getString(getResources().getString(R.string.TAG_SI_EVENTS_ID));
                        String sdate = jobjevent.getString(getResources().getString(R.string.TAG_SI_EVENTS_SDATE));
                        String edate = jobjevent.getString(getResources().getString(R.string.TAG_SI_EVENTS_EDATE));
                        String title = jobjevent.getString(getResources().getString(R.string.TAG_SI_EVENTS_TITLE));
                        String desc = jobjevent.getString(getResources().getString(R.string.TAG_SI_EVENTS_DESC));
                        String isholiday = jobjevent.getString(getResources().getString(R.string.TAG_SI_EVENTS_ISHOLIDAY));
                        String iscommon = jobjevent.getString(getResources().getString(R.string.TAG_SI_EVENTS_ISCOMMON));
                        String sid = jobjevent.getString(getResources().getString(R.string.TAG_SI_EVENTS_SCHLID));

                        ContentValues cv_event = new ContentValues();
                        // The fixed "type" entry marks each record as an event for the calendar.
                        cv_event.put("type", "event");
                        cv_event.put(getResources().getString(R.string.TAG_SI_EVENTS_ID), eid);
                        cv_event.put(getResources().getString(R.string.TAG_SI_EVENTS_SDATE), sdate);
                        cv_event.put(getResources().getString(R.string.TAG_SI_EVENTS_EDATE), edate);
                        cv_event.put(getResources().getString(R.string.TAG_SI_EVENTS_TITLE), title);
                        cv_event.put(getResources().getString(R.string.TAG_SI_EVENTS_DESC), desc);
                        cv_event.put(getResources().getString(R.string.TAG_SI_EVENTS_ISHOLIDAY), isholiday);
                        cv_event.put(getResources().getString(R.string.TAG_SI_EVENTS_ISCOMMON), iscommon);
                        cv_event.put(getResources().getString(R.string.TAG_SI_EVENTS_SCHLID), sid);
                        arrlst_events.add(cv_event);
                    }


                }
            } catch (Exception e) {
                // The exception is not logged; any events parsed before the failure stay in the
                // list and are still shown.
                Log.e(TAG, "doInBackground: event fetch error::");
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            imgvw_loader.setVisibility(View.GONE);
            imgvw_loader.clearAnimation();
            // Runs on every outcome, so after a failed fetch the calendar receives an empty or
            // partial list.
            cstmcal.setEvent(arrlst_events);
        }
    }

}
