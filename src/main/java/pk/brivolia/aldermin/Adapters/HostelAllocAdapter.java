/*
 * Lists student rows for hostel allocation in a RecyclerView. Each card_hostelalloc card shows a
 * one-based number, first name, official id, father's name, class with batch, and admission
 * number, all taken from one ContentValues row. The constructor's list is read by position on each
 * bind. The context must be a HostelAllocationActivity, because every holder casts it into act.
 */
package pk.brivolia.aldermin.Adapters;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import pk.brivolia.aldermin.Activities.HostelAllocationActivity;
import pk.brivolia.aldermin.R;

public class HostelAllocAdapter extends RecyclerView.Adapter<HostelAllocAdapter.MyViewHolder> {

    Context _context;
    ArrayList<ContentValues> _arrlst_vals;
    /**
     * Row being bound, replaced on every call to onBindViewHolder.
     */
    ContentValues cv;
    String TAG = getClass().getSimpleName();
    Activity act;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        /**
         * Short names map to the txtvw_* ids set in the constructor below; fathername, classbatch
         * and admisno use the ids ending in 1.
         */
        public TextView snum,stdname,offid,fathername,classbatch,admisno;

        public MyViewHolder(View view) {
            super(view);
            snum = (TextView) view.findViewById(R.id.txtvw_snum);
            stdname = (TextView) view.findViewById(R.id.txtvw_stdname);
            offid = (TextView) view.findViewById(R.id.txtvw_officialid);
            fathername = (TextView) view.findViewById(R.id.txtvw_fathername1);
            classbatch = (TextView) view.findViewById(R.id.txtvw_classbatch1);
            admisno = (TextView) view.findViewById(R.id.txtvw_admisno1);

            // A context of any other type throws ClassCastException when the first holder is
            // built.
            act = (HostelAllocationActivity) _context;
        }
    }

    public HostelAllocAdapter(Context context, ArrayList<ContentValues> arrlst_vals) {
        _context = context;
        _arrlst_vals = arrlst_vals;

    }

    @Override
    public HostelAllocAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.card_hostelalloc, parent, false);
        return new HostelAllocAdapter.MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final HostelAllocAdapter.MyViewHolder holder, final int position) {
        cv = _arrlst_vals.get(position);
        // Position 0 shows as #1.
        holder.snum.setText("#"+(position+1));
        holder.stdname.setText(cv.getAsString(_context.getResources().getString(R.string.TAG_SI_STUDENTS_FNAME)));
        holder.offid.setText(cv.getAsString(_context.getResources().getString(R.string.TAG_SI_STUDENTS_OFFICIALID)));
        holder.fathername.setText(cv.getAsString(_context.getResources().getString(R.string.TAG_SI_STUDENTS_FATHERNAME)));
        // Class and batch share one view as "class (batch)", so class "A" with batch "B" reads "A
        // (B)". String concatenation turns a missing value into the text "null" in its place.
        holder.classbatch.setText(cv.getAsString(_context.getResources().getString(R.string.TAG_SI_CLASSES_NAME))+" ("+cv.getAsString(_context.getResources().getString(R.string.TAG_SI_BATCHES_NAME))+")");
        // Single values go through setText as they are, so a missing key leaves that view empty
        // instead of printing "null".
        holder.admisno.setText(cv.getAsString(_context.getResources().getString(R.string.TAG_SI_STUDENTS_ADDMISSIONNO)));

    }

    @Override
    public int getItemCount() {
        return _arrlst_vals.size();
    }
}
