/*
 * Builds the personal payroll menu from three buttons. The payroll and payslip buttons open
 * MyPayrollViewActivity and MyPayslipActivity, each passing the school id as an extra. The ledger
 * button only shows a work-in-progress toast. The school id is read from the host
 * MystuffTabActivity when the view is created, so the fragment must be attached to one or the cast
 * throws.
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
import android.widget.Toast;

import pk.brivolia.aldermin.Activities.MyPayrollViewActivity;
import pk.brivolia.aldermin.Activities.MyPayslipActivity;
import pk.brivolia.aldermin.Activities.MystuffTabActivity;
import pk.brivolia.aldermin.R;

public class MyPayrollFragment extends Fragment {
    String _schoolid;
    ImageButton imgbtn_payroll, imgbtn_ledger, imgbtn_payslip;
    Activity act;

    public MyPayrollFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        act = getActivity();
        // Read once per view creation, and both click listeners that start activities use the
        // value stored here.
        _schoolid = ((MystuffTabActivity)act)._schoolid;

        View rootview = inflater.inflate(R.layout.fragment_my_payroll, container, false);
        imgbtn_payroll = (ImageButton) rootview.findViewById(R.id.imgbtn_payroll);
        imgbtn_ledger = (ImageButton) rootview.findViewById(R.id.imgbtn_ledger);
        imgbtn_payslip = (ImageButton) rootview.findViewById(R.id.imgbtn_payslips);
        imgbtn_payroll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent mypayroll= new Intent(act, MyPayrollViewActivity.class);
                // The key is the TAG_SI_SCHOOLS_ID string resource, so the target activity must
                // read the extra with that same key. The payslip intent below uses the same key.
                mypayroll.putExtra(getResources().getString(R.string.TAG_SI_SCHOOLS_ID),_schoolid);
                startActivity(mypayroll);
            }
        });
        imgbtn_payslip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent mypayslip= new Intent(act, MyPayslipActivity.class);
                mypayslip.putExtra(getResources().getString(R.string.TAG_SI_SCHOOLS_ID),_schoolid);
                startActivity(mypayslip);
            }
        });
        imgbtn_ledger.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Placeholder action: the ledger button opens no activity.
                Toast.makeText(act,"Work in Progress",Toast.LENGTH_SHORT).show();
            }
        });
        return rootview;
    }
}
