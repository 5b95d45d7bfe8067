/*
 * Shows the admin's attendance page with two image buttons: one starts TakeAttndActivity and the
 * other AttndReportActivity. Each passes the current school's id as an extra keyed by the
 * TAG_SI_SCHOOLS_ID string resource. The id is copied from the hosting AcademicsTabActivity when
 * the view is created, and both click listeners read it when clicked.
 */
package pk.brivolia.aldermin.Fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import pk.brivolia.aldermin.Activities.AcademicsTabActivity;
import pk.brivolia.aldermin.Activities.AttndReportActivity;
import pk.brivolia.aldermin.Activities.TakeAttndActivity;
import pk.brivolia.aldermin.R;

/**
 * The admin's attendance page: one button takes a class's daily attendance, the other opens the
 * daily report, both for the current school.
 */
public class AttendanceFragment extends Fragment {

    ImageButton imgbtn_takeattnd, imgbtn_attndrprt;
    Activity act;
    /**
     * Replaced in onCreateView before either button exists, so a click always sends the host's
     * value, never this initial one.
     */
    String _schoolid = "404";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        act = getActivity();
        // The cast requires the fragment to be hosted by AcademicsTabActivity; any other host
        // throws ClassCastException here, before the layout is inflated.
        _schoolid = ((AcademicsTabActivity) act)._schoolid;
        View rootview = inflater.inflate(R.layout.fragment_attendance, container, false);

        imgbtn_takeattnd = (ImageButton) rootview.findViewById(R.id.imgbtn_takeattnd);
        imgbtn_attndrprt = (ImageButton) rootview.findViewById(R.id.imgbtn_attndrprt);

        imgbtn_takeattnd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent itnt = new Intent(act, TakeAttndActivity.class);
                // The key text comes from a string resource, so both launches put the id under
                // exactly the same key.
                itnt.putExtra(getResources().getString(R.string.TAG_SI_SCHOOLS_ID), _schoolid);
                startActivity(itnt);
            }
        });
        imgbtn_attndrprt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent itnt = new Intent(act, AttndReportActivity.class);
                itnt.putExtra(getResources().getString(R.string.TAG_SI_SCHOOLS_ID), _schoolid);
                startActivity(itnt);
            }
        });
        return rootview;
    }
}
