/*
 * Shows diary entries, one ContentValues row per item, on cards inflated from card_diary_std with
 * the subject name, the title and a description rendered from HTML. The list passed to the
 * constructor is kept as is, so later changes to it are seen at the next count or bind. On each
 * bind the adapter reloads the session preferences and copies the school id from the hosting
 * StdAcademicsTabActivity into its own fields. The activity field is set in the holder
 * constructor, which RecyclerView runs before the first bind of any holder.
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

import pk.brivolia.aldermin.Activities.StdAcademicsTabActivity;
import pk.brivolia.aldermin.R;

public class DiaryStdAdapter extends RecyclerView.Adapter<DiaryStdAdapter.MyViewHolder> {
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


    public DiaryStdAdapter(Context context, ArrayList<ContentValues> arrlst_clsname) {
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
            // The context must be an Activity or holder creation fails with ClassCastException;
            // the value lands in the adapter-wide act field, not in the holder.
            act = (Activity) _context;
        }
    }

    @Override
    public DiaryStdAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_diary_std, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(DiaryStdAdapter.MyViewHolder holder, int position) {

        spref_sess = _context.getSharedPreferences(_context.getResources().getString(R.string.spref_sess), _context.MODE_PRIVATE);
        edtr_sess = spref_sess.edit();
        try {
            _dbname = spref_sess.getString(_context.getResources().getString(R.string.TAG_DBNAME), "404");
            // A host other than StdAcademicsTabActivity makes this cast throw, and the catch just
            // logs, leaving _schoolid at its last value ("0" at first); a missing database name
            // key gives "404".
            _schoolid = ((StdAcademicsTabActivity) act)._schoolid;
        } catch (Exception ex) {
            Log.e("PoliciesAct", "onCreate: intentfetch error::" + ex.toString());
        }

        // The shared cv field is replaced on every bind, and the texts are set from it
        // immediately, so the value belonging to one row never has to survive until a later bind.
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
