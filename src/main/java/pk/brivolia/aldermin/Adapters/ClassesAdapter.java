/*
 * Shows class rows as numbered cards with the class and section name, a code, a grading system and
 * an active icon. The holder constructor finds the card views and casts the context into the
 * adapter's act field. onBindViewHolder then fills a card from the row at its position, reading
 * each column through a string-resource key.
 */
package pk.brivolia.aldermin.Adapters;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import pk.brivolia.aldermin.Activities.SchoolOrgTabActivity;
import pk.brivolia.aldermin.R;

public class ClassesAdapter extends RecyclerView.Adapter<ClassesAdapter.MyViewHolder> {
    /**
     * Shared across binds and holds only the last-bound row.
     */
    ContentValues cv;
    Activity act;
    Context _context;
    ArrayList<ContentValues> _arrlst_vals;

    public ClassesAdapter(Context context,
                          ArrayList<ContentValues> arrlst_vals) {
        _context = context;
        _arrlst_vals = arrlst_vals;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.card_class, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        cv = _arrlst_vals.get(position);
        holder.snum.setText("#" + (position + 1));
        // Joins class name and section with " - ". A missing section concatenates as text, giving
        // "<name> - null".
        String c = cv.getAsString(_context.getResources().getString(R.string.TAG_SI_CLASSES_NAME)) + " - "
                + cv.getAsString(_context.getResources().getString(R.string.TAG_SI_CLASSES_SECTIONAME));
        holder.clsname.setText(c);
        holder.code.setText(cv.getAsString(_context.getResources().getString(R.string.TAG_SI_CLASSES_CODE)));
        // Reads the grading-system column key, so each class row must carry that column as well.
        holder.grad.setText(cv.getAsString(_context.getResources().getString(R.string.TAG_SI_GRADSYS_SYS)));
        String active = cv.getAsString(_context.getResources().getString(R.string.TAG_SI_CLASSES_ACTIVE));
        // Only the exact string "1" shows the active icon. A null value throws
        // NullPointerException.
        if (active.equals("1"))
            holder.active.setImageResource(R.drawable.ic_active);
        else
            holder.active.setImageResource(R.drawable.ic_inactive);
    }

    @Override
    public int getItemCount() {
        return _arrlst_vals.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView snum, clsname, code, grad;
        public ImageView active;

        public MyViewHolder(View view) {
            super(view);
            snum = (TextView) view.findViewById(R.id.txtvw_snum);
            clsname = (TextView) view.findViewById(R.id.txtvw_clsname);
            code = (TextView) view.findViewById(R.id.txtvw_code);
            grad = (TextView) view.findViewById(R.id.txtvw_grading);
            active = (ImageView) view.findViewById(R.id.imgvw_active);

            // The context must be a SchoolOrgTabActivity, or holder creation throws
            // ClassCastException.
            act = (SchoolOrgTabActivity) _context;
        }
    }
}
