/*
 * Builds the library menu screen from seven image buttons. The manage-books and search-book
 * buttons open their own activities and pass the school id as an extra. The return, issue, log,
 * renewal and fines buttons only show a work-in-progress toast. The school id is read from the
 * host activity when the view is created, so the fragment must sit inside an AcademicsTabActivity
 * or a StdAcademicsTabActivity. Each listener reads the fragment's act and _schoolid fields, so a
 * click uses whatever values the last onCreateView stored.
 */
package pk.brivolia.aldermin.Fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.Toast;

import pk.brivolia.aldermin.Activities.AcademicsTabActivity;
import pk.brivolia.aldermin.Activities.MngBooksActivity;
import pk.brivolia.aldermin.Activities.SearchBookActivity;
import pk.brivolia.aldermin.Activities.StdAcademicsTabActivity;
import pk.brivolia.aldermin.R;

public class LibraryFragment extends Fragment{

    ImageButton imgbtn_issuebook, imgbtn_rtrnbook, imgbtn_renewal, imgbtn_fines, imgbtn_log, imgbtn_srchbook, imgbtn_mngbook;
    /**
     * This starting value is replaced in onCreateView, which sets it from the host activity before
     * any listener can fire.
     */
    String _schoolid= "404";
    /**
     * Host activity, captured in onCreateView and used as the Context for every intent and toast.
     */
    Activity act;
    Context _context;

    public LibraryFragment() {

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        act = getActivity();

        // The host is first cast to AcademicsTabActivity, and a ClassCastException there falls
        // through to StdAcademicsTabActivity. If the host is neither, the second cast throws out
        // of onCreateView.
        try {
            _schoolid = ((AcademicsTabActivity)act)._schoolid;
        } catch (Exception e) {
            _schoolid = ((StdAcademicsTabActivity)act)._schoolid;
        }

        // The view is inflated without attaching (false) because the fragment manager adds the
        // returned view to container itself.
        View rootview=inflater.inflate(R.layout.fragment_library, container, false);
        imgbtn_mngbook = (ImageButton) rootview.findViewById(R.id.imgbtn_mngbook);
        imgbtn_srchbook = (ImageButton) rootview.findViewById(R.id.imgbtn_srchbook);
        imgbtn_rtrnbook = (ImageButton) rootview.findViewById(R.id.imgbtn_rtrnbook);
        imgbtn_issuebook = (ImageButton) rootview.findViewById(R.id.imgbtn_issbook);
        imgbtn_log = (ImageButton) rootview.findViewById(R.id.imgbtn_log);
        imgbtn_renewal = (ImageButton) rootview.findViewById(R.id.imgbtn_bookrenew);
        imgbtn_fines = (ImageButton) rootview.findViewById(R.id.imgbtn_fines);

        imgbtn_mngbook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The school id is stored under the TAG_SI_SCHOOLS_ID string resource, so the
                // started activity must read it with that same key.
                Intent mngbklst = new Intent(act, MngBooksActivity.class);
                mngbklst.putExtra(getResources().getString(R.string.TAG_SI_SCHOOLS_ID),_schoolid);
                startActivity(mngbklst);
            }
        });
        imgbtn_srchbook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses the same extra key and value as the manage-books intent.
                Intent BookSearch = new Intent(act, SearchBookActivity.class);
                BookSearch.putExtra(getResources().getString(R.string.TAG_SI_SCHOOLS_ID),_schoolid);
                startActivity(BookSearch);
            }
        });
        imgbtn_rtrnbook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Placeholder action, and the four buttons below behave the same way.
                Toast.makeText(act,getResources().getString(R.string.msg_wrkinprgrs),Toast.LENGTH_SHORT).show();
            }
        });
        imgbtn_issuebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Toast.makeText(act,getResources().getString(R.string.msg_wrkinprgrs),Toast.LENGTH_SHORT).show();
            }
        });
        imgbtn_log.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Toast.makeText(act,getResources().getString(R.string.msg_wrkinprgrs),Toast.LENGTH_SHORT).show();
            }
        });
        imgbtn_renewal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Toast.makeText(act,getResources().getString(R.string.msg_wrkinprgrs),Toast.LENGTH_SHORT).show();
            }
        });
        imgbtn_fines.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Toast.makeText(act,getResources().getString(R.string.msg_wrkinprgrs),Toast.LENGTH_SHORT).show();
            }
        });
        return rootview;
    }
}
