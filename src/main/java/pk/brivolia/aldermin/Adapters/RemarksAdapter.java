/*
 * Lists the students of a class, one card each with an editable remark field, and collects the
 * typed remarks as student-id/remark pairs in arrlst_nmpair_rmrks, a list owned by the hosting
 * RmrkClassActivity. The constructor replaces that list with an empty one, so pairs gathered
 * before the adapter was built are dropped. Each bind fills the labels, restores that student's
 * stored remark into the field, and attaches a fresh TextWatcher that updates the student's pair
 * on every keystroke. The host context must be an RmrkClassActivity, because the constructor casts
 * it.
 */
package pk.brivolia.aldermin.Adapters;

import android.content.ContentValues;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import pk.brivolia.aldermin.Activities.RmrkClassActivity;
import pk.brivolia.aldermin.R;

public class RemarksAdapter extends RecyclerView.Adapter<RemarksAdapter.MyViewHolder> {

    String TAG = "RmrkAdap";
    Context _context;
    ArrayList<ContentValues> _arrlst_vals;
    RmrkClassActivity act;
    ContentValues cv;
    /**
     * Every row view is added here once, when its holder is created; nothing in this class removes
     * entries.
     */
    ArrayList<View> arrlst_vwss = new ArrayList<>();

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView snum, name, fname, admissno;
        EditText edtxt_rmrks;
        /**
         * The listener attached at the last bind, kept so that the next bind can detach it before
         * reusing the field.
         */
        TextWatcher watcher;

        public MyViewHolder(View view) {
            super(view);

            arrlst_vwss.add(view);
            snum = (TextView) view.findViewById(R.id.txtvw_snum);
            name = (TextView) view.findViewById(R.id.txtvw_stdname);
            fname = (TextView) view.findViewById(R.id.txtvw_fname2);
            admissno = (TextView) view.findViewById(R.id.txtvw_admisno2);
            edtxt_rmrks = (EditText) view.findViewById(R.id.edtxt_rmrks);
        }
    }


    public RemarksAdapter(Context context, ArrayList<ContentValues> arrlst_vals) {
        _context = context;
        _arrlst_vals = arrlst_vals;
        act = (RmrkClassActivity) _context;
        // Starts the shared remark store empty; the host reads the pairs from this list.
        act.arrlst_nmpair_rmrks = new ArrayList<>();

    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.card_rmrks, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override//same behaviour like adapter's getView
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        cv = _arrlst_vals.get(position);

        String rollno = cv.getAsString(_context.getResources().getString(R.string.TAG_SI_STUDENTS_ROLLNO));
        if (rollno.equals("") || rollno.equalsIgnoreCase("null"))
            rollno = null;
        else if (rollno.equals(null))
            rollno = null;

        // Shows a one-based serial number: position 0 shows "#1".
        holder.snum.setText("#" + (position + 1));
        // The first name and the father's name must be present in the row; a null value throws on
        // toUpperCase.
        holder.name.setText(cv.getAsString(_context.getResources().getString(R.string.TAG_SI_STUDENTS_FNAME)).toUpperCase());
        holder.fname.setText("(child of: " + cv.getAsString(_context.getResources().getString(R.string.TAG_SI_STUDENTS_FATHERNAME)).toUpperCase() + ")");
        holder.admissno.setText(cv.getAsString(_context.getResources().getString(R.string.TAG_SI_STUDENTS_ADDMISSIONNO)));

        // The watcher from the previous bind is removed, and the stored remark of this student
        // is shown, before a new one is added, so a recycled EditText reports only to the row it
        // is currently bound to.
        if (holder.watcher != null)
            holder.edtxt_rmrks.removeTextChangedListener(holder.watcher);
        // Defaults to empty, so a recycled field never keeps text from the student it showed
        // before.
        String rmrk_shown = "";
        String sid_shown = cv.getAsString(_context.getResources().getString(R.string.TAG_SI_STUDENTS_ID));
        // Finds the stored pair for this student's id; if more than one matched, the last would
        // win.
        for (NameValuePair p : act.arrlst_nmpair_rmrks) {
            if (p.getName().equals(sid_shown)) {
                rmrk_shown = p.getValue();
            }
        }
        holder.edtxt_rmrks.setText(rmrk_shown);
        holder.watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Log.e(TAG, "onTextChanged: a");

                Boolean didalreadyinlist = false;
                BasicNameValuePair nmpair;

                if (act.arrlst_nmpair_rmrks.size() > 0) {
                    for (int i = 0; i < act.arrlst_nmpair_rmrks.size(); i++) {

                        NameValuePair nmpair_tmp = act.arrlst_nmpair_rmrks.get(i);

                        String id = nmpair_tmp.getName();
                        String rmrk = nmpair_tmp.getValue();
                        // Read at keystroke time through the captured position, so the pair is
                        // keyed to the row this watcher was attached to.
                        String idtoardycheck = _arrlst_vals.get(position).getAsString(act.getResources().getString(R.string.TAG_SI_STUDENTS_ID));

                        Log.e(TAG, "onTextChanged: id::" + id + ", rmrks::" + rmrk);

                        if (id.equals(idtoardycheck)) {
                            didalreadyinlist = true;
                            // replace the existing remark of this student in place
                            nmpair = new BasicNameValuePair(idtoardycheck, holder.edtxt_rmrks.getText().toString());
                            // Removing and re-adding at the same index keeps the list order and
                            // leaves one pair per student.
                            act.arrlst_nmpair_rmrks.remove(i);
                            act.arrlst_nmpair_rmrks.add(i, nmpair);
                            break;
                        }

                    }

                    // No pair for this student yet, so one is appended. A field cleared later
                    // still keeps an entry whose value is empty.
                    if (!didalreadyinlist) {
                        nmpair = new BasicNameValuePair(
                                _arrlst_vals.get(position).getAsString(act.getResources().getString(R.string.TAG_SI_STUDENTS_ID)),
                                holder.edtxt_rmrks.getText().toString());
                        act.arrlst_nmpair_rmrks.add(nmpair);

                        didalreadyinlist = false;
                    }
                } else {
                    // An empty store needs no search; the pair is appended straight away.
                    nmpair = new BasicNameValuePair(
                            _arrlst_vals.get(position).getAsString(act.getResources().getString(R.string.TAG_SI_STUDENTS_ID)),
                            holder.edtxt_rmrks.getText().toString());
                    act.arrlst_nmpair_rmrks.add(nmpair);

                    didalreadyinlist = false;
                }
            }


            @Override
            public void afterTextChanged(Editable s) {

            }
        };
        holder.edtxt_rmrks.addTextChangedListener(holder.watcher);
    }

    @Override
    public int getItemCount() {
        return _arrlst_vals.size();
    }
}
