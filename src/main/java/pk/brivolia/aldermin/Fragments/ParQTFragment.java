/*
 * Shows a parent the Quran-memorisation progress of each student in their family, using two server
 * calls and a picture download. onCreateView reads the session values from shared preferences,
 * binds the views and starts getStudentsAndSummary. That task fills arrlst_stds and gives the
 * spinner one name per student. The spinner then reports a selection, which calls populateQTData.
 * populateQTData shows the chosen student's figures, downloads the student's picture, stores the
 * student id in _slctdstdid and starts getProgAtGlance, which fills the four-column per-surah
 * grid. The two tasks share the list fields and _slctdstdid, so the id must be set before the
 * progress task starts.
 */
package pk.brivolia.aldermin.Fragments;

import android.app.Activity;
import android.content.ContentValues;
import android.content.SharedPreferences;
import android.content.res.Resources;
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
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

import pk.brivolia.aldermin.Activities.ParAcademicsTabActivity;
import pk.brivolia.aldermin.Adapters.QTPorgressGlanceAdapter;
import pk.brivolia.aldermin.R;
import pk.brivolia.aldermin.Utilities.JsonHandler;

public class ParQTFragment extends Fragment {

    /**
     * Log tag taken from the runtime class name and used by every log call in the fragment and its
     * tasks.
     */
    String TAG = getClass().getSimpleName();

    //Custom Objects and Components
    RecyclerView rclrvw_progglance;
    /**
     * arrlst_stds holds one ContentValues per student, in the same order as the spinner entries,
     * so a spinner position is also an index into this list. arrlst_cv_progglance holds one row
     * per surah for the grid.
     */
    ArrayList<ContentValues> arrlst_cv_progglance, arrlst_stds;
    /**
     * Adapter for the progress grid. It is replaced by a new instance each time a progress fetch
     * succeeds.
     */
    QTPorgressGlanceAdapter adap;

    //SharedPreferences
    SharedPreferences spref_sess;
    SharedPreferences.Editor edtr_sess;

    //User Interface
    TextView txtvw_name, txtvw_officialid,
            txtvw_numsurahs, txtvw_overallperc,
            txtvw_notmem, txtvw_aayaweak,
            txtvw_ongoingprog, txtvw_error,
            txtvw_error_prog,
            txtvw_rev_numsurah, txtvw_rev_revised,
            txtvw_clsbtch, txtvw_rev_notrevised;
    ImageView imgvw_userthumb, imgvw_loader_thumb,
            imgvw_loader_spnnr, imgvw_loader_prog;
    Spinner spnnr_std;


    //Session Variables
    String _familyid, _projname, _dbname, _schoolid, _slctdstdid = "0";

    //External Activity Classes
    Activity act;
    /**
     * Only set when the host activity is a ParAcademicsTabActivity. It is read here only to copy
     * the school id.
     */
    ParAcademicsTabActivity _parentAct;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The host activity is kept in act and used for resources, animations and adapters,
        // including inside the background tasks.
        act = getActivity();

        try {
            // If the host is some other activity, the cast throws and the school id falls back to
            // "0".
            _parentAct = (ParAcademicsTabActivity) act;
            _schoolid = _parentAct._schoolid;
        } catch (Exception e) {
            _schoolid = "0";
        }


        // Session values come from the private preferences file whose name is stored as a string
        // resource.
        spref_sess = act.getApplicationContext().getSharedPreferences(getResources().getString(R.string.spref_sess), act.MODE_PRIVATE);
        edtr_sess = spref_sess.edit();

        try {
            // Missing keys get defaults: "404" for the database name and the err_notfound string
            // for the project name and family id. If reading throws, the exception is only logged
            // and any field not yet assigned stays null.
            _dbname = spref_sess.getString(getResources().getString(R.string.TAG_DBNAME), "404");
            _projname = spref_sess.getString(act.getResources().getString(R.string.TAG_PROJNAME), act.getResources().getString(R.string.err_notfound));
            _familyid = spref_sess.getString(act.getResources().getString(R.string.TAG_SI_FAMILY_ID), act.getResources().getString(R.string.err_notfound));
        } catch (Exception e) {
            Log.e("SubjFrag", "onCreate: spref error::" + e.toString());
        }

        View v = inflater.inflate(R.layout.fragment_par_qt, container, false);

        imgvw_loader_thumb = (ImageView) v.findViewById(R.id.imgvw_loader_userthumb);
        imgvw_loader_spnnr = (ImageView) v.findViewById(R.id.imgvw_loader_spnnr);
        imgvw_loader_prog = (ImageView) v.findViewById(R.id.imgvw_loader_progress);

        imgvw_userthumb = (ImageView) v.findViewById(R.id.imgvw_userthumb);

        txtvw_name = (TextView) v.findViewById(R.id.txtvw_name);
        txtvw_officialid = (TextView) v.findViewById(R.id.txtvw_officialid);
        txtvw_overallperc = (TextView) v.findViewById(R.id.txtvw_progress);
        txtvw_numsurahs = (TextView) v.findViewById(R.id.txtvw_numsurah);
        txtvw_notmem = (TextView) v.findViewById(R.id.txtvw_numayaanotmem);
        txtvw_aayaweak = (TextView) v.findViewById(R.id.txtvw_numaayaweak);
        txtvw_ongoingprog = (TextView) v.findViewById(R.id.txtvw_ongoingprogress);

        txtvw_rev_numsurah = (TextView) v.findViewById(R.id.txtvw_numsurah_rev);
        txtvw_rev_revised = (TextView) v.findViewById(R.id.txtvw_numrevised);
        txtvw_rev_notrevised = (TextView) v.findViewById(R.id.txtvw_notrevised);

        txtvw_error_prog = (TextView) v.findViewById(R.id.txtvw_error_prog);
        txtvw_clsbtch = (TextView) v.findViewById(R.id.txtvw_classbatch);


        spnnr_std = (Spinner) v.findViewById(R.id.spnnr_std);

        rclrvw_progglance = (RecyclerView) v.findViewById(R.id.rclrvw_qtprogglance);
        // Four columns per row. The decoration below uses the same span count so its column maths
        // lines up with this layout.
        GridLayoutManager glm = new GridLayoutManager(act, 4);
        rclrvw_progglance.setLayoutManager(glm);

// apply decoration
        rclrvw_progglance.addItemDecoration(new GridSpacingItemDecoration(4, dpToPx(0), true));
        // The default animator animates item changes when the grid adapter is replaced.
        rclrvw_progglance.setItemAnimator(new DefaultItemAnimator());


        // Every spinner selection, including the first one reported after the adapter is set,
        // reloads the whole student view through populateQTData.
        spnnr_std.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                populateQTData(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        // Starts the chain: fetch students, then fill the spinner, then the selection callback,
        // then details and progress.
        new getStudentsAndSummary().execute();


        return v;
    }

    /**
     * Shows the student at the given spinner position. It sets the text fields from that student's
     * ContentValues, downloads the picture in its own task and starts the per-surah progress
     * fetch.
     */
    public void populateQTData(int pos) {

        // the placeholder entry shown when no students were fetched has no data behind it
        if (arrlst_stds == null || pos < 0 || pos >= arrlst_stds.size()) {
            return;
        }

        // Every key used below was stored by getStudentsAndSummary as a string.
        ContentValues cv = arrlst_stds.get(pos);

        String std_id = cv.getAsString(getResources().getString(R.string.TAG_SI_STUDENTS_ID));
        String std_fname = cv.getAsString(getResources().getString(R.string.TAG_SI_STUDENTS_FNAME));
        String std_lname = cv.getAsString(getResources().getString(R.string.TAG_SI_STUDENTS_LNAME));
        String std_officialid = cv.getAsString(getResources().getString(R.string.TAG_SI_STUDENTS_OFFICIALID));
        String std_pic = cv.getAsString(getResources().getString(R.string.TAG_SI_STUDENTS_STDPIC));
        String qt_overall_progress = cv.getAsString(getResources().getString(R.string.TAG_QT_OVERALLPROGRESS));
        String qt_num_surah = cv.getAsString(getResources().getString(R.string.TAG_QT_NUMOFSURAH));
        String qt_aaya_notmem = cv.getAsString(getResources().getString(R.string.TAG_QT_AAYATNOTMEMORIZED));
        String qt_aaya_weak = cv.getAsString(getResources().getString(R.string.TAG_QT_AAYATWEAK));
        String qt_ongoing_prog = cv.getAsString(getResources().getString(R.string.TAG_QT_ONGOINGPROGRESS));
        String qt_rev_numsurah = cv.getAsString(getResources().getString(R.string.TAG_QT_REV_NUMOFSURAH));
        String qt_rev_revised = cv.getAsString(getResources().getString(R.string.TAG_QT_REV_REVISED));
        String qt_rev_notrevised = cv.getAsString(getResources().getString(R.string.TAG_QT_REV_NOTREVISED));
        String std_clsname = cv.getAsString(getResources().getString(R.string.TAG_SI_CLASSES_NAME));
        String std_btchname = cv.getAsString(getResources().getString(R.string.TAG_SI_BATCHES_NAME));

        // Must be set before getProgAtGlance starts, because that task posts _slctdstdid as the
        // student id.
        _slctdstdid = std_id;

        txtvw_name.setText(std_fname + " " + std_lname);
        txtvw_officialid.setText(std_officialid);
        txtvw_clsbtch.setText(std_clsname + " (" + std_btchname + ")");
        // The value must parse as a float. It is shown with one decimal and a percent sign, so
        // "87.46" is shown as "87.5%".
        txtvw_overallperc.setText(String.format("%.1f", Float.valueOf(qt_overall_progress)) + "%");
        txtvw_numsurahs.setText(qt_num_surah);
        txtvw_notmem.setText(qt_aaya_notmem);
        txtvw_aayaweak.setText(qt_aaya_weak);
        // Same formatting as the overall figure, for example "40" is shown as "40.0%".
        txtvw_ongoingprog.setText(String.format("%.1f", Float.valueOf(qt_ongoing_prog)) + "%");
        txtvw_rev_numsurah.setText(qt_rev_numsurah);
        txtvw_rev_revised.setText(qt_rev_revised);
        txtvw_rev_notrevised.setText(qt_rev_notrevised);


        // The picture address is the root URL, then the project name and "/", then the
        // student-picture path, then the file name stored for the student.
        final String str_url = act.getResources().getString(R.string.url_root) + _projname + "/" + act.getResources().getString(R.string.url_pics_stds) + std_pic;

        // One-off task for the picture. bool_pic and bmp carry the result from the background
        // thread to onPostExecute.
        new AsyncTask<String, String, String>() {
            Boolean bool_pic = false;
            Bitmap bmp;

            @Override
            protected void onPreExecute() {
                // The spinning loader is shown over the thumbnail while the download runs.
                imgvw_loader_thumb.startAnimation(AnimationUtils.loadAnimation(act, R.anim.rotate));
                imgvw_loader_thumb.setVisibility(View.VISIBLE);
            }

            @Override
            protected String doInBackground(String... params) {

                try {
                    URL url = new URL(str_url);
                    Log.e(TAG, "doInBackground: url profile pic::" + url.toString());
                    // decodeStream returns null when the stream is not a decodable image, so
                    // success is taken from the result as well as from the absence of an
                    // exception.
                    bmp = BitmapFactory.decodeStream(url.openConnection().getInputStream());

                    bool_pic = bmp != null;
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e(TAG, "onCreate: profile image error::" + e.toString());
                    bool_pic = false;
                }

                return null;
            }

            @Override
            protected void onPostExecute(String s) {
                imgvw_loader_thumb.clearAnimation();
                imgvw_loader_thumb.setVisibility(View.INVISIBLE);

                // If the download failed, the default avatar is shown. Otherwise the image is
                // cropped to a circle; getCircleBitmap recycles bmp, so bmp cannot be reused
                // afterwards.
                if (bool_pic)
                    imgvw_userthumb.setImageBitmap(getCircleBitmap(bmp));
                else
                    imgvw_userthumb.setImageResource(R.drawable.ic_avatar_small);

            }
        }.execute();


        // Starts straight after the picture task is launched, so the picture and the progress grid
        // load at the same time.
        new getProgAtGlance().execute();

    }


    /**
     * Posts the database name and family id. It parses the students array into arrlst_stds and
     * fills the spinner on the UI thread. bool_stdfetch records whether the full response was
     * parsed.
     */
    public class getStudentsAndSummary extends AsyncTask<String, String, String> {

        Boolean bool_stdfetch = false;

        @Override
        protected void onPreExecute() {
            imgvw_loader_spnnr.startAnimation(AnimationUtils.loadAnimation(act, R.anim.rotate));
            imgvw_loader_spnnr.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... params) {

            // A new list replaces the old one at the start of each run. If parsing fails part-way,
            // the students already added stay in the list.
            arrlst_stds = new ArrayList<ContentValues>();

            List<NameValuePair> list_param = new ArrayList<NameValuePair>();
            list_param.add(new BasicNameValuePair(act.getResources().getString(R.string.TAG_DBNAME), _dbname));
            list_param.add(new BasicNameValuePair(act.getResources().getString(R.string.TAG_SI_FAMILY_ID), _familyid));

            JSONObject json;

            try {
                Log.e(TAG, "doInBackground: stdandsumm posting list::" + list_param.toString());
                json = new JsonHandler().makeHttpRequest(getResources().getString(R.string.url_slct_QT_stdandsumm_byfamilyid), "POST", list_param);
                Log.e(TAG, "doInBackground: stdandsumm json response::" + json.toString());

                // Only a success value of exactly 1 is parsed. Any other value leaves the list
                // empty and takes the failure branch.
                if (json.getInt(getResources().getString(R.string.TAG_SUCCESS)) == 1) {

                    JSONArray jarr_items = json.getJSONArray(getResources().getString(R.string.TAG_SI_STUDENTS));

                    for (int i = 0; i < jarr_items.length(); i++) {

                        JSONObject jobj_item = jarr_items.getJSONObject(i);
                        // getString throws when a key is missing. The catch below then marks the
                        // whole fetch as failed.
                        String std_id = jobj_item.getString(getResources().getString(R.string.TAG_SI_STUDENTS_ID));
                        String std_officialid = jobj_item.getString(getResources().getString(R.string.TAG_SI_STUDENTS_OFFICIALID));
                        String std_fname = jobj_item.getString(getResources().getString(R.string.TAG_SI_STUDENTS_FNAME));
                        String std_lname = jobj_item.getString(getResources().getString(R.string.TAG_SI_STUDENTS_LNAME));
                        String std_classid = jobj_item.getString(getResources().getString(R.string.TAG_SI_STUDENTS_CLASSID));
                        String std_batchid = jobj_item.getString(getResources().getString(R.string.TAG_SI_STUDENTS_BATCHID));
                        String std_pic = jobj_item.getString(getResources().getString(R.string.TAG_SI_STUDENTS_STDPIC));
                        String std_clsname = jobj_item.getString(getResources().getString(R.string.TAG_SI_CLASSES_NAME));
                        String std_btchname = jobj_item.getString(getResources().getString(R.string.TAG_SI_BATCHES_NAME));
                        String qt_overall_progress = jobj_item.getString(getResources().getString(R.string.TAG_QT_OVERALLPROGRESS));
                        String qt_ongoing_progress = jobj_item.getString(getResources().getString(R.string.TAG_QT_ONGOINGPROGRESS));
                        String qt_num_surah = jobj_item.getString(getResources().getString(R.string.TAG_QT_NUMOFSURAH));
                        String qt_aaya_notmem = jobj_item.getString(getResources().getString(R.string.TAG_QT_AAYATNOTMEMORIZED));
                        String qt_aaya_weak = jobj_item.getString(getResources().getString(R.string.TAG_QT_AAYATWEAK));
                        String qt_rev_numsurah = jobj_item.getString(getResources().getString(R.string.TAG_QT_REV_NUMOFSURAH));
                        String qt_rev_revised = jobj_item.getString(getResources().getString(R.string.TAG_QT_REV_REVISED));
                        String qt_rev_notrevised = jobj_item.getString(getResources().getString(R.string.TAG_QT_REV_NOTREVISED));

                        ContentValues cv = new ContentValues();
                        cv.put(getResources().getString(R.string.TAG_SI_STUDENTS_ID), std_id);
                        cv.put(getResources().getString(R.string.TAG_SI_STUDENTS_OFFICIALID), std_officialid);
                        cv.put(getResources().getString(R.string.TAG_SI_STUDENTS_FNAME), std_fname);
                        cv.put(getResources().getString(R.string.TAG_SI_STUDENTS_LNAME), std_lname);
                        cv.put(getResources().getString(R.string.TAG_SI_STUDENTS_CLASSID), std_classid);
                        cv.put(getResources().getString(R.string.TAG_SI_STUDENTS_BATCHID), std_batchid);
                        cv.put(getResources().getString(R.string.TAG_SI_CLASSES_NAME), std_clsname);
                        cv.put(getResources().getString(R.string.TAG_SI_BATCHES_NAME), std_btchname);
                        cv.put(getResources().getString(R.string.TAG_SI_STUDENTS_STDPIC), std_pic);
                        cv.put(getResources().getString(R.string.TAG_QT_OVERALLPROGRESS), qt_overall_progress);
                        cv.put(getResources().getString(R.string.TAG_QT_ONGOINGPROGRESS), qt_ongoing_progress);
                        cv.put(getResources().getString(R.string.TAG_QT_NUMOFSURAH), qt_num_surah);
                        cv.put(getResources().getString(R.string.TAG_QT_AAYATNOTMEMORIZED), qt_aaya_notmem);
                        cv.put(getResources().getString(R.string.TAG_QT_AAYATWEAK), qt_aaya_weak);
                        cv.put(getResources().getString(R.string.TAG_QT_REV_NUMOFSURAH), qt_rev_numsurah);
                        cv.put(getResources().getString(R.string.TAG_QT_REV_REVISED), qt_rev_revised);
                        cv.put(getResources().getString(R.string.TAG_QT_REV_NOTREVISED), qt_rev_notrevised);

                        arrlst_stds.add(cv);

                    }

                    bool_stdfetch = true;
                } else {
                    bool_stdfetch = false;
                }

            } catch (Exception e) {
                Log.e(TAG, "doInBackground: StdfetchError::" + e.toString());
                bool_stdfetch = false;
            }

            return null;
        }

        @Override
        protected void onPostExecute(String s) {

            // The loader is hidden whether or not the fetch succeeded.
            imgvw_loader_spnnr.setVisibility(View.INVISIBLE);
            imgvw_loader_spnnr.clearAnimation();

            if (bool_stdfetch) {
                List<String> list_namespnr = new ArrayList<String>();

                // Labels are "first last" and are built in list order, so spinner position i
                // matches arrlst_stds index i.
                for (int i = 0; i < arrlst_stds.size(); i++) {
                    list_namespnr.add(arrlst_stds.get(i).getAsString(act.getResources().getString(R.string.TAG_SI_STUDENTS_FNAME)) + " " + arrlst_stds.get(i).getAsString(act.getResources().getString(R.string.TAG_SI_STUDENTS_LNAME)));
                }

                ArrayAdapter<String> adap_spnr = new ArrayAdapter<String>(act, android.R.layout.simple_spinner_item, list_namespnr);
                spnnr_std.setAdapter(adap_spnr);

            } else {
                // A single placeholder entry is shown on failure. Its selection still reaches
                // populateQTData, which returns early when the list has no entry at that position.
                List<String> list_namespnr = new ArrayList<String>();
                list_namespnr.add("No Student Found");
                ArrayAdapter<String> adap_spnr = new ArrayAdapter<String>(act, android.R.layout.simple_spinner_item, list_namespnr);
                spnnr_std.setAdapter(adap_spnr);
            }


        }
    }

    /**
     * Posts the selected student id and database name. It builds one row per surah from the
     * response with the surah id, English name, Arabic name and percentage, and either shows the
     * grid or the error text.
     */
    public class getProgAtGlance extends AsyncTask<String, String, String> {
        Boolean bool_prog = false;

        @Override
        protected void onPreExecute() {
            imgvw_loader_prog.startAnimation(AnimationUtils.loadAnimation(act, R.anim.rotate));
            imgvw_loader_prog.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... params) {

            // Each run makes a fresh list. A new adapter receives it on success, so the previous
            // adapter keeps its own list until it is replaced.
            arrlst_cv_progglance = new ArrayList<ContentValues>();

            try {
                List<NameValuePair> list_params = new ArrayList<NameValuePair>();
                list_params.add(new BasicNameValuePair(getResources().getString(R.string.TAG_SI_STUDENTS_ID), _slctdstdid));
                list_params.add(new BasicNameValuePair(getResources().getString(R.string.TAG_DBNAME), _dbname));

                Log.e(TAG, "doInBackground: posting list::" + list_params.toString());

                JSONObject json = new JsonHandler().makeHttpRequest(getResources().getString(R.string.url_slct_QT_progglance), "POST", list_params);

                Log.e(TAG, "doInBackground: json response::" + json.toString());

                // As with the student fetch, any success value other than 1, a missing key or a
                // network error all lead to the error text.
                if (json.getInt(getResources().getString(R.string.TAG_SUCCESS)) == 1) {

                    JSONArray jarr_surah = json.getJSONArray(getResources().getString(R.string.TAG_QURANSURAH));

                    for (int i = 0; i < jarr_surah.length(); i++) {

                        JSONObject jobj_item = jarr_surah.getJSONObject(i);

                        ContentValues cv = new ContentValues();

                        cv.put(getResources().getString(R.string.TAG_QURANSURAH_ID), jobj_item.getString(getResources().getString(R.string.TAG_QURANSURAH_ID)));
                        cv.put(getResources().getString(R.string.TAG_QURANSURAH_NAME), jobj_item.getString(getResources().getString(R.string.TAG_QURANSURAH_NAME)));
                        cv.put(getResources().getString(R.string.TAG_QURANSURAH_NAMEARABIC), jobj_item.getString(getResources().getString(R.string.TAG_QURANSURAH_NAMEARABIC)));
                        cv.put(getResources().getString(R.string.TAG_SURAHPERC), jobj_item.getString(getResources().getString(R.string.TAG_SURAHPERC)));

                        arrlst_cv_progglance.add(cv);

                    }

                    bool_prog = true;
                } else {
                    bool_prog = false;
                }


            } catch (Exception e) {
                Log.e(TAG, "doInBackground: error::" + e.toString());
                bool_prog = false;
            }

            return null;
        }

        @Override
        protected void onPostExecute(String s) {

            imgvw_loader_prog.setVisibility(View.INVISIBLE);
            imgvw_loader_prog.clearAnimation();

            // On success the grid is shown with a new adapter and the error text is hidden. On
            // failure the grid is removed from the layout (GONE) and the error text is shown.
            if (bool_prog) {

                Log.e(TAG, "onPreExecute: progress:: true");
                adap = new QTPorgressGlanceAdapter(act, arrlst_cv_progglance);
                rclrvw_progglance.setAdapter(adap);
                rclrvw_progglance.setVisibility(View.VISIBLE);
                txtvw_error_prog.setVisibility(View.GONE);
            } else {
                Log.e(TAG, "onPreExecute: progress:: false");
                rclrvw_progglance.setVisibility(View.GONE);
                txtvw_error_prog.setVisibility(View.VISIBLE);
            }

        }
    }

    /**
     * Adds equal-width gaps between grid cells by splitting each gap between the left and right
     * offsets of neighbouring columns. With includeEdge, the outer edges and the top of the first
     * row also get the full spacing; without it, only inner gaps and the tops of later rows do.
     */
    public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

        private int spanCount;
        private int spacing;
        private boolean includeEdge;

        public GridSpacingItemDecoration(int spanCount, int spacing, boolean includeEdge) {
            this.spanCount = spanCount;
            this.spacing = spacing;
            this.includeEdge = includeEdge;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // The adapter position gives the column: position 6 in a grid of 4 columns is in
            // column 2.
            int position = parent.getChildAdapterPosition(view); // item position
            int column = position % spanCount; // item column


            if (includeEdge) {
                // For spacing 8 and 4 columns, the left/right offsets by column are 8/2, 6/4, 4/6
                // and 2/8. Each inner gap is 2+6, 4+4 or 6+2, which is 8, and both outer edges are
                // 8. The arithmetic is integer division.
                outRect.left = spacing - column * spacing / spanCount; // spacing - column * ((1f / spanCount) * spacing)
                outRect.right = (column + 1) * spacing / spanCount; // (column + 1) * ((1f / spanCount) * spacing)

                // Only the first row gets top spacing. Every row gets bottom spacing, so each row
                // boundary still has exactly one gap.
                if (position < spanCount) { // top edge
                    outRect.top = spacing;
                }
                outRect.bottom = spacing; // item bottom
            } else {
                // For spacing 8 and 4 columns, the left/right offsets by column are 0/6, 2/4, 4/2
                // and 6/0. Inner gaps total 8 and the outer edges are 0.
                outRect.left = column * spacing / spanCount; // column * ((1f / spanCount) * spacing)
                outRect.right = spacing - (column + 1) * spacing / spanCount; // spacing - (column + 1) * ((1f /    spanCount) * spacing)
                // Rows after the first get top spacing and there is no bottom offset, so the first
                // row sits flush with the top.
                if (position >= spanCount) {
                    outRect.top = spacing; // item top
                }
            }
        }
    }

    /**
     * Converts density-independent pixels to pixels for the current screen and rounds to the
     * nearest pixel. For example, 8 dp at density 2.0 gives 16 px. The grid is given 0 dp, which
     * stays 0 px, so its decoration adds no space.
     */
    private int dpToPx(int dp) {
        Resources r = getResources();
        int px = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics()));
        return px;
    }

    private Bitmap getCircleBitmap(Bitmap bitmap) {
        // Width is used for both sides, so the output is square. A taller image contributes only
        // its top square.
        final Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getWidth(), Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(output);
        final int color = Color.RED;
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getWidth());
        final RectF rectF = new RectF(rect);

        paint.setAntiAlias(true);
        // The canvas is cleared to fully transparent so that everything outside the circle stays
        // transparent.
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);
        // The opaque oval acts as a mask. Only its coverage matters, because the colour is
        // replaced when the bitmap is drawn over it.
        canvas.drawOval(rectF, paint);

        // SRC_IN keeps the bitmap's pixels only where the oval was drawn, which gives a circular
        // picture with anti-aliased edges.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        // The input bitmap is freed here, so callers must use only the returned bitmap from this
        // point on.
        bitmap.recycle();

        return output;
    }

}
