/*
 * Shows two image buttons that each open a screen for the current school: one for department
 * types, one for departments. The school id comes from the hosting activity when the view is
 * created and is passed to the opened activity as an intent extra.
 */
package pk.brivolia.aldermin.Fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import pk.brivolia.aldermin.Activities.DepartmentsActivity;
import pk.brivolia.aldermin.Activities.DeptTypeActivity;
import pk.brivolia.aldermin.Activities.SchoolOrgTabActivity;
import pk.brivolia.aldermin.R;

public class DepartmentsFragment extends Fragment {

    Activity act;
    ImageButton imgbtn_depttype,imgbtn_depts;
    /**
     * Holds "404" only until onCreateView copies the host's id over it, so the click handlers
     * always send the host's value.
     */
    String _schoolid = "404";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        act = getActivity();
        // The host is cast without a check, so this fragment must live inside
        // SchoolOrgTabActivity.
        _schoolid = ((SchoolOrgTabActivity)act)._schoolid;
        View view = inflater.inflate(R.layout.fragment_departments, container, false);
        imgbtn_depttype = (ImageButton) view.findViewById(R.id.imgbtn_depttype);
        imgbtn_depts = (ImageButton) view.findViewById(R.id.imgbtn_dept);

        imgbtn_depttype.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(act, DeptTypeActivity.class);
                // Both buttons use the same extra key, so DeptTypeActivity and DepartmentsActivity
                // read the school id under one name.
                intent.putExtra(getResources().getString(R.string.TAG_SI_SCHOOLS_ID), _schoolid);
                startActivity(intent);
            }
        });
        imgbtn_depts.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(act, DepartmentsActivity.class);
                intent.putExtra(getResources().getString(R.string.TAG_SI_SCHOOLS_ID), _schoolid);
                startActivity(intent);
            }
        });
        return view;
    }
}
