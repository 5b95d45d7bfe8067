/*
 * Binds each diary row from a list of ContentValues to a read-only card showing the student's name
 * with an optional official id, the title and the HTML-rendered description; these cards have no
 * edit or delete controls. The view holder constructor stores the context as act, which
 * onBindViewHolder casts to the host activity type to read _schoolid, alongside the database name
 * from session preferences.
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

public class DiaryIndParAdapter extends RecyclerView.Adapter<DiaryIndParAdapter.MyViewHolder> {
    String TAG = this.getClass().getSimpleName(),
            _dbname="0",_schoolid="0",
            slctd_depttype_id="0",slctd_depttype_name="0";
    SharedPreferences spref_sess;
    SharedPreferences.Editor edtr_sess;
    ArrayList<ContentValues>
            _arrlst_vals,
            arrlst_cv_depttypes;
    ContentValues cv;
    Activity act;
    AlertDialog alertDial;
    Context _context;
    /**
     * Keeps the caller's list itself, so its size and order define the rows.
     */
    public DiaryIndParAdapter(Context con, ArrayList<ContentValues> arrListValue) {
        this._context = con;
        this._arrlst_vals = arrListValue;

    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.card_diary_ind_par, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        // Preferences are read again on each bind; a missing database name falls back to "404",
        // and a failed cast of act is caught and logged so the card still binds.
        spref_sess = _context.getSharedPreferences(_context.getResources().getString(R.string.spref_sess), _context.MODE_PRIVATE);
        edtr_sess = spref_sess.edit();
        try {
            _dbname = spref_sess.getString(_context.getResources().getString(R.string.TAG_DBNAME), "404");
            _schoolid=((ParAcademicsTabActivity)act)._schoolid;
        } catch (Exception e) {
            Log.e("PoliciesAct", "onCreate: intentfetch error::" + e.toString());
        }

        cv=_arrlst_vals.get(position);
        String std_name=cv.getAsString(_context.getResources().getString(R.string.TAG_SI_STUDENTS_FNAME))+" "+cv.getAsString(_context.getResources().getString(R.string.TAG_SI_STUDENTS_LNAME));
        //add offid if available
        String std_offid=cv.getAsString(_context.getResources().getString(R.string.TAG_SI_STUDENTS_OFFICIALID));
        // Empty, null and the literal text "null" all hide the id; first name A, last name B and
        // id 17 give "A B (17)".
        if(std_offid == null || std_offid.equals("") || std_offid.equals("null") || std_offid.isEmpty()){
            holder.stdname.setText(std_name);
        }else{
            holder.stdname.setText(std_name+" ("+std_offid+")");
        }

        holder.title.setText(cv.getAsString(_context.getResources().getString(R.string.TAG_SI_SCHOOLDIARY_TITLE)));
        // Rendered as HTML, so stored entities such as &#39; show as their characters.
        holder.desc.setText(Html.fromHtml(cv.getAsString(_context.getResources().getString(R.string.TAG_SI_SCHOOLDIARY_DESC))));



    }

    @Override
    public int getItemCount() {
        return _arrlst_vals.size();
    }

    /**
     * The constructor sets the outer act field, and holders are created before they are bound, so
     * act is set when onBindViewHolder casts it.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView stdname,title, desc;


        public MyViewHolder(View view) {
            super(view);
            stdname = (TextView) view.findViewById(R.id.txtvw_stdname);
            title = (TextView) view.findViewById(R.id.txtvw_title);
            desc = (TextView) view.findViewById(R.id.txtvw_desc);

            act = (Activity) _context;
        }
    }

}
