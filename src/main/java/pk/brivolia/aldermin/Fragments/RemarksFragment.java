/*
 * Shows two image buttons for remarks: one opens RmrkClassActivity and the other RmrksStdActivity,
 * and each passes the school id from the host AcademicsTabActivity as an intent extra.
 * onCreateView also loads the database name from the session preferences into _dbname. Because the
 * listeners read _schoolid when they are clicked, the id must be set before the buttons are wired.
 */
package pk.brivolia.aldermin.Fragments;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import pk.brivolia.aldermin.Activities.AcademicsTabActivity;
import pk.brivolia.aldermin.Activities.RmrkClassActivity;
import pk.brivolia.aldermin.Activities.RmrksStdActivity;
import pk.brivolia.aldermin.R;

public class RemarksFragment extends Fragment{

    // declaring views
    ImageButton imgbtn_clsrmrk, imgbtn_stdrmrk;

    // declaration sharedpreference related
    SharedPreferences spref_sess;
    SharedPreferences.Editor edtr_sess;

    // general declaration
    Activity act;

    /**
     * Fixed log tag for this fragment.
     */
    String TAG = "RmrkFrag";

    // strings
    String _schoolid = "404";
    String _dbname = "404";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        act = getActivity();
        // The host must be an AcademicsTabActivity; any other host throws ClassCastException here,
        // before the layout is inflated.
        _schoolid = ((AcademicsTabActivity) act)._schoolid;

        spref_sess = act.getApplicationContext().getSharedPreferences(getResources().getString(R.string.spref_sess), act.MODE_PRIVATE);
        edtr_sess = spref_sess.edit();

        try{
            // Returns "404" when the key is absent; if the read throws, _dbname keeps its initial
            // value and only a log line records the error.
            _dbname = spref_sess.getString(getResources().getString(R.string.TAG_DBNAME), "404");
        }catch (Exception e){
            Log.e("SubjFrag", "onCreate: spref error::"+e.toString());
        }
        View rootview = inflater.inflate(R.layout.fragment_remarks, container, false);

        // initializing views

        imgbtn_clsrmrk = (ImageButton) rootview.findViewById(R.id.imgbtn_clsrmrk);
        imgbtn_stdrmrk = (ImageButton) rootview.findViewById(R.id.imgbtn_stdrmrk);

        // onclick listeners

        imgbtn_clsrmrk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent itnt = new Intent(act, RmrkClassActivity.class);
                // Class remarks receive the school id under the TAG_SI_SCHOOLS_ID key.
                itnt.putExtra(getResources().getString(R.string.TAG_SI_SCHOOLS_ID), _schoolid);
                startActivity(itnt);

            }
        });

        imgbtn_stdrmrk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Student remarks use the same key and the same id as the class remarks button.
                Intent itnt = new Intent(act, RmrksStdActivity.class);
                itnt.putExtra(getResources().getString(R.string.TAG_SI_SCHOOLS_ID), _schoolid);
                startActivity(itnt);

            }
        });

        return rootview;
    }
}
