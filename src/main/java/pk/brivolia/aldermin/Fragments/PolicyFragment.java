/*
 * Shows two image buttons that open policy screens for the current school: one opens
 * PolicyTypesActivity and the other PoliciesActivity, and each passes the school id as an intent
 * extra. The id is read once in onCreate from the host activity, and both click listeners reuse
 * it.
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

import pk.brivolia.aldermin.Activities.PoliciesActivity;
import pk.brivolia.aldermin.Activities.PolicyTypesActivity;
import pk.brivolia.aldermin.Activities.SchoolOrgTabActivity;
import pk.brivolia.aldermin.Activities.StdAcademicsTabActivity;
import pk.brivolia.aldermin.R;

public class PolicyFragment extends Fragment{

    // declaring views
    ImageButton imgbtn_types, imgbtn_policy;

    // general declaration
    Activity act;

    // strings
    String _schoolid = "404";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        act = getActivity();

        // The host may be a SchoolOrgTabActivity or a StdAcademicsTabActivity. If the first cast
        // throws ClassCastException, the second cast is tried, and a host of any other type makes
        // that second cast throw out of onCreate.
        try{
            _schoolid = ((SchoolOrgTabActivity) act)._schoolid;
        }catch (Exception e){
            _schoolid = ((StdAcademicsTabActivity)act)._schoolid;
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootview = inflater.inflate(R.layout.fragment_policy, container, false);

        // initializing views

        imgbtn_types = (ImageButton) rootview.findViewById(R.id.imgbtn_types);
        imgbtn_policy = (ImageButton) rootview.findViewById(R.id.imgbtn_policy);

        // onclick listeners

        imgbtn_types.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent itnt = new Intent(act, PolicyTypesActivity.class);
                // Both screens receive the id under the same TAG_SI_SCHOOLS_ID key; the value is
                // the one read in onCreate, not read again on click.
                itnt.putExtra(getResources().getString(R.string.TAG_SI_SCHOOLS_ID), _schoolid);
                startActivity(itnt);

            }
        });

        imgbtn_policy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent itnt = new Intent(act, PoliciesActivity.class);
                itnt.putExtra(getResources().getString(R.string.TAG_SI_SCHOOLS_ID), _schoolid);
                startActivity(itnt);

            }
        });

        return rootview;
    }
}
