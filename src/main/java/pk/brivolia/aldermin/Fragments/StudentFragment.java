/*
 * Shows four image buttons, of which only the details button navigates: it opens StdDetActivity
 * and passes the school id taken from the host AcademicsTabActivity. The other three only show the
 * msg_wrkinprgrs message as a short toast.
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

import pk.brivolia.aldermin.Activities.AcademicsTabActivity;
import pk.brivolia.aldermin.Activities.StdDetActivity;
import pk.brivolia.aldermin.R;

public class StudentFragment extends Fragment
{
    Activity act;
    ImageButton imgbtn_stdcat,imgbtn_stdadmiss,imgbtn_stddet,imgbtn_actstd;
    /**
     * "404" until onCreateView copies the host activity's value.
     */
    String _schoolid="404";
    public StudentFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        act = getActivity();
        // Requires an AcademicsTabActivity host. The id is read once per view creation, so later
        // changes in the activity do not reach the click handler.
        _schoolid=((AcademicsTabActivity)act)._schoolid;
        View view= inflater.inflate(R.layout.fragment_student, container, false);
        imgbtn_stdcat=(ImageButton)view.findViewById(R.id.imgbtn_stdcat);
        imgbtn_stdadmiss=(ImageButton)view.findViewById(R.id.imgbtn_stdadmin);
        imgbtn_stddet=(ImageButton)view.findViewById(R.id.imgbtn_stddet);
        imgbtn_actstd=(ImageButton)view.findViewById(R.id.imgbtn_actstd);
        imgbtn_stdcat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Gives a message only; this button does not navigate.
                Toast.makeText(act, getResources().getString(R.string.msg_wrkinprgrs),Toast.LENGTH_SHORT).show();
            }
        });
        imgbtn_stdadmiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Toast.makeText(act, getResources().getString(R.string.msg_wrkinprgrs),Toast.LENGTH_SHORT).show();
            }
        });
        imgbtn_stddet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intntstddet = new Intent(act, StdDetActivity.class);
                // StdDetActivity must read the extra under the same TAG_SI_SCHOOLS_ID resource
                // string.
                intntstddet.putExtra(getResources().getString(R.string.TAG_SI_SCHOOLS_ID),_schoolid);
                startActivity(intntstddet);
            }
        });
        imgbtn_actstd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Toast.makeText(act, getResources().getString(R.string.msg_wrkinprgrs),Toast.LENGTH_SHORT).show();
            }
        });

        return view;
    }

}
