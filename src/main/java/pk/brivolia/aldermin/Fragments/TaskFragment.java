/*
 * Shows a three-button menu for school tasks. The view button opens TaskViewActivity with the
 * host's school id as an extra. The create and report buttons only show the work-in-progress
 * toast. The session database name is read into _dbname, with "404" as the default.
 */
package pk.brivolia.aldermin.Fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.Toast;

import pk.brivolia.aldermin.Activities.CollabTabActivity;
import pk.brivolia.aldermin.Activities.TaskViewActivity;
import pk.brivolia.aldermin.R;

public class TaskFragment extends Fragment
{
    /**
     * Both ids start at "404" and are replaced in onCreateView.
     */
    String _schoolid="404",_dbname="404",TAG="TaskFrag";
    SharedPreferences spref_sess;
    SharedPreferences.Editor edtr_sess;
    ImageButton imgbtn_create,imgbtn_view,imgbtn_rprt;
    Activity act;

    public TaskFragment()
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

        // The host must be a CollabTabActivity or this cast throws; the school id read here is the
        // one passed on by the view button.
        _schoolid=((CollabTabActivity)act)._schoolid;

        spref_sess=act.getApplicationContext().getSharedPreferences(getResources().getString(R.string.spref_sess),Context.MODE_PRIVATE);
        edtr_sess=spref_sess.edit();

        try
        {
            // A missing key leaves the "404" default in _dbname.
            _dbname=spref_sess.getString(getResources().getString(R.string.TAG_DBNAME),"404");
        }
        catch (Exception ex)
        {
            Log.e("SubjFrag", "onCreate: spref error::"+ex.toString() );
        }

        View vw=inflater.inflate(R.layout.fragment_task,container,false);

        imgbtn_create=(ImageButton)vw.findViewById(R.id.imgbtn_createtsk);
        imgbtn_view=(ImageButton)vw.findViewById(R.id.imgbtn_taskvw);
        imgbtn_rprt=(ImageButton)vw.findViewById(R.id.imgbtn_tskrprt);

        imgbtn_create.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                Toast.makeText(act, getResources().getString(R.string.msg_wrkinprgrs), Toast.LENGTH_SHORT).show();
            }
        });

        imgbtn_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // The school id goes under the TAG_SI_SCHOOLS_ID key so the task view can tell
                // which school to use.
                Intent i = new Intent(act, TaskViewActivity.class);
                i.putExtra(getResources().getString(R.string.TAG_SI_SCHOOLS_ID), _schoolid);
                startActivity(i);
            }
        });

        imgbtn_rprt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                Toast.makeText(act, getResources().getString(R.string.msg_wrkinprgrs), Toast.LENGTH_SHORT).show();
            }
        });

        return vw;
    }
}
