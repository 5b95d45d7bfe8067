/*
 * Binds a list of diary entries, each a ContentValues row, to cards inflated from card_diary_par
 * that show the subject name, the title and an HTML-rendered description. The caller's list is
 * held by reference, so the item count and each row are read from it at the moment of each call.
 * Every bind also re-reads the session preferences and the hosting ParAcademicsTabActivity's
 * school id into adapter fields. The view holder constructor fills the shared activity field, so a
 * holder has to exist before a bind can use it; RecyclerView always creates one before binding it.
 */
package pk.brivolia.aldermin.Adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import pk.brivolia.aldermin.Activities.ParAcademicsTabActivity;
import pk.brivolia.aldermin.R;

public class DiaryParAdapter extends RecyclerView.Adapter<DiaryParAdapter.MyViewHolder> {
    String TAG = getClass().getSimpleName();
    Context _context;
    ArrayList<ContentValues> _arrlst_vals;
    Activity act;
    SharedPreferences spref_sess;
    SharedPreferences.Editor edtr_sess;
    ContentValues cv;
    String _dbname = "0";
    String _schoolid = "0";

    ArrayList<ContentValues> arrlst_cv_depttypes;
    String slctd_depttype_id = "0", slctd_depttype_name = "0";
    AlertDialog alertDial;


    public DiaryParAdapter(Context context, ArrayList<ContentValues> arrlst_clsname) {
        _context = context;
        _arrlst_vals = arrlst_clsname;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView subject, title, desc;

        public MyViewHolder(View view) {
            super(view);
            subject = (TextView) view.findViewById(R.id.txtvw_subject);
            title = (TextView) view.findViewById(R.id.txtvw_title);
            desc = (TextView) view.findViewById(R.id.txtvw_desc);
            // Casts the adapter's context, so building a holder throws ClassCastException when the
            // context is not an Activity; every holder writes the same result into the one adapter
            // field.
            act = (Activity) _context;
        }
    }

    @Override
    public DiaryParAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_diary_par, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(DiaryParAdapter.MyViewHolder holder, int position) {

        spref_sess = _context.getSharedPreferences(_context.getResources().getString(R.string.spref_sess), _context.MODE_PRIVATE);
        edtr_sess = spref_sess.edit();
        try {
            _dbname = spref_sess.getString(_context.getResources().getString(R.string.TAG_DBNAME), "404");
            // If the host is not a ParAcademicsTabActivity this cast throws and the catch only
            // logs it, so _schoolid keeps its previous value, which starts as "0"; an absent
            // database name key yields "404".
            _schoolid = ((ParAcademicsTabActivity) act)._schoolid;
        } catch (Exception ex) {
            Log.e("PoliciesAct", "onCreate: intentfetch error::" + ex.toString());
        }

        // cv is one field shared by all binds and is overwritten each time, but the three text
        // views are filled from it right away, before any other bind can change it.
        cv = _arrlst_vals.get(position);
        holder.subject.setText(cv.getAsString(_context.getResources().getString(R.string.TAG_SI_SUBJECTS_NAME)));
        holder.title.setText(cv.getAsString(_context.getResources().getString(R.string.TAG_SI_SCHOOLDIARY_TITLE)));
        holder.desc.setText(Html.fromHtml(cv.getAsString(_context.getResources().getString(R.string.TAG_SI_SCHOOLDIARY_DESC))));


    }

    @Override
    public int getItemCount() {
        return _arrlst_vals.size();
    }

}
