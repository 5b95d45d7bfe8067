/*
 * Shows a five-button timetable menu for the host's school. Only the class timing button leads
 * anywhere: it opens ClsTimingActivity with the school id as an extra. The class time set,
 * weekdays, timetable and entries buttons each show the work-in-progress toast. No data is loaded
 * here; the school id is read once from the host activity when the view is created.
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
import pk.brivolia.aldermin.Activities.ClsTimingActivity;
import pk.brivolia.aldermin.R;

public class TimetableFragment extends Fragment
{
    /**
     * The school id defaults to "404" until onCreateView replaces it with the host's value.
     */
    String _schoolid="404";
    ImageButton imgbtn_clstmset,imgbtn_clstmng,imgbtn_tmtble,imgbtn_entries,imgbtn_weekdays;
    String TAG="TimeTbleFrag";
    Activity act;

    public TimetableFragment()
    {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        act=getActivity();
        // The host must be an AcademicsTabActivity or this cast throws; the id read here is what
        // the class timing button passes on.
        _schoolid=((AcademicsTabActivity)act)._schoolid;

        View vw=inflater.inflate(R.layout.fragment_timetable,container,false);

        imgbtn_clstmset=(ImageButton)vw.findViewById(R.id.imgbtn_clstimset);
        imgbtn_clstmng=(ImageButton)vw.findViewById(R.id.imgbtn_clstimng);
        imgbtn_weekdays=(ImageButton)vw.findViewById(R.id.imgbtn_weekdays);
        imgbtn_tmtble=(ImageButton)vw.findViewById(R.id.imgbtn_tmtbl);
        imgbtn_entries=(ImageButton)vw.findViewById(R.id.imgbtn_tmtblents);

        imgbtn_clstmset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // This button, like the weekdays, timetable and entries buttons, has no screen yet
                // and only shows the shared work-in-progress message.
                Toast.makeText(act, getResources().getString(R.string.msg_wrkinprgrs), Toast.LENGTH_SHORT).show();
            }
        });

        imgbtn_clstmng.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // The school id is sent under the TAG_SI_SCHOOLS_ID key, the same key the task
                // fragment uses for its own screen.
                Intent i = new Intent(act, ClsTimingActivity.class);
                i.putExtra(getResources().getString(R.string.TAG_SI_SCHOOLS_ID), _schoolid);
                startActivity(i);
            }
        });

        imgbtn_weekdays.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                Toast.makeText(act, getResources().getString(R.string.msg_wrkinprgrs), Toast.LENGTH_SHORT).show();
            }
        });

        imgbtn_tmtble.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                Toast.makeText(act, getResources().getString(R.string.msg_wrkinprgrs), Toast.LENGTH_SHORT).show();
            }
        });

        imgbtn_entries.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                Toast.makeText(act, getResources().getString(R.string.msg_wrkinprgrs), Toast.LENGTH_SHORT).show();
            }
        });



        return vw;
    }
}
