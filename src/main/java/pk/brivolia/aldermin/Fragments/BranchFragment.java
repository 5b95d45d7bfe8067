/*
 * Shows two buttons for the school of the host SchoolOrgTabActivity: one opens NewBranchActivity
 * and the other ViewBranchActivity. Each launch passes the school id as an intent extra under the
 * TAG_SI_SCHOOLS_ID key.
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

import pk.brivolia.aldermin.Activities.NewBranchActivity;
import pk.brivolia.aldermin.Activities.SchoolOrgTabActivity;
import pk.brivolia.aldermin.Activities.ViewBranchActivity;
import pk.brivolia.aldermin.R;

public class BranchFragment extends Fragment
{
    Activity act;

    ImageButton imgbtn_vwbranch,imgbtn_newbranch;

    /**
     * Holds "404" until onCreateView replaces it with the host activity's value.
     */
    String _schoolid="404";

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        act=getActivity();

        // The cast requires a SchoolOrgTabActivity host. The id is read once here, so both buttons
        // send the value current when the view was created.
        _schoolid =  ( (SchoolOrgTabActivity) act)._schoolid;

        View view= inflater.inflate(R.layout.fragment_branch, container, false);

        imgbtn_newbranch=(ImageButton) view.findViewById(R.id.imgbtn_newbranch);
        imgbtn_vwbranch=(ImageButton) view.findViewById(R.id.imgbtn_vwbranch);

        imgbtn_newbranch.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                Intent  intnt=new Intent(act,NewBranchActivity.class);
                intnt.putExtra(getResources().getString(R.string.TAG_SI_SCHOOLS_ID),_schoolid);
                startActivity(intnt);
            }
        });

        imgbtn_vwbranch.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                Intent  intnt=new Intent(act,ViewBranchActivity.class);
                // Uses the same extra key as the new-branch button, so both activities receive the
                // id the same way.
                intnt.putExtra(getResources().getString(R.string.TAG_SI_SCHOOLS_ID),_schoolid);
                startActivity(intnt);
            }
        });



        return view;
    }
}
