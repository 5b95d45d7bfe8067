/*
 * Shows three image buttons, each of which opens a hostel screen for the current school. The
 * school id is read once from the hosting AdminTabActivity when the view is created. A click
 * passes it as an intent extra under the TAG_SI_SCHOOLS_ID key to HostelsActivity,
 * HostelAllocationActivity or HostelFeeActivity.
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

import pk.brivolia.aldermin.Activities.AdminTabActivity;
import pk.brivolia.aldermin.Activities.HostelAllocationActivity;
import pk.brivolia.aldermin.Activities.HostelFeeActivity;
import pk.brivolia.aldermin.Activities.HostelsActivity;
import pk.brivolia.aldermin.R;

public class HostelFragment extends Fragment{

    ImageButton imgbtn_hostel,imgbtn_alloc,imgbtn_fee;
    Activity act;
    String _schoolid = "404";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        act = getActivity();
        // The cast requires an AdminTabActivity host. The reference copied here is what every
        // click sends, so a later change to the activity's field is not seen until the view is
        // created again.
        _schoolid = ((AdminTabActivity)act)._schoolid;

        View fragview = inflater.inflate(R.layout.fragment_hostel, container,
                false);
        imgbtn_hostel = (ImageButton) fragview.findViewById(R.id.imgbtn_hostel);
        imgbtn_alloc = (ImageButton) fragview.findViewById(R.id.imgbtn_allocation);
        imgbtn_fee = (ImageButton) fragview.findViewById(R.id.imgbtn_fee);

        // Each listener reads _schoolid when clicked and starts the new activity from act; the
        // three handlers differ only in their target class.
        imgbtn_hostel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(act,HostelsActivity.class);
                i.putExtra(getResources().getString(R.string.TAG_SI_SCHOOLS_ID), _schoolid);
                startActivity(i);
            }
        });

        imgbtn_alloc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(act,HostelAllocationActivity.class);
                i.putExtra(getResources().getString(R.string.TAG_SI_SCHOOLS_ID), _schoolid);
                startActivity(i);
            }
        });

        imgbtn_fee.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(act,HostelFeeActivity.class);
                i.putExtra(getResources().getString(R.string.TAG_SI_SCHOOLS_ID), _schoolid);
                startActivity(i);
            }
        });

        return fragview;
    }

}
