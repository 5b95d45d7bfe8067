/*
 * Shows subject records in a RecyclerView, one card per ContentValues, with a 1-based serial
 * number, name, code, type and an active or inactive icon. Each value is read by a key name stored
 * in string resources, and binding does nothing else.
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

public class SubjectsAdapter extends RecyclerView.Adapter<SubjectsAdapter.MyViewHolder> {

    Context _context;
    ArrayList<ContentValues> _arrlst_vals;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView snum, title, code, type;
        public ImageView active;

        public MyViewHolder(View view) {
            super(view);
            snum = (TextView) view.findViewById(R.id.txtvw_snum);
            title = (TextView) view.findViewById(R.id.txtvw_subject);
            code = (TextView) view.findViewById(R.id.txtvw_code);
            type = (TextView) view.findViewById(R.id.txtvw_type);
            active = (ImageView) view.findViewById(R.id.imgvw_active);
            // The context given to the adapter must be a SchoolOrgTabActivity, or creating a
            // holder throws ClassCastException.
            act=(SchoolOrgTabActivity)_context;
        }
    }
    Activity act;
    /**
     * This is a shared field, and each bind overwrites it with the record at that position.
     */
    ContentValues cv;

    public SubjectsAdapter(Context context, ArrayList<ContentValues> vals) {
        _context= context;
        _arrlst_vals = vals;
    }

    @Override
    public SubjectsAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.card_subject, parent, false);

        return new SubjectsAdapter.MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {

        cv = _arrlst_vals.get(position);

        // Row numbers start at 1, so position 0 shows "#1".
        holder.snum.setText("#" + (position + 1));
        holder.title.setText(cv.getAsString(_context.getResources().getString(R.string.TAG_SI_SUBJECTS_NAME)));
        holder.code.setText(cv.getAsString(_context.getResources().getString(R.string.TAG_SI_SUBJECTS_CODE)));
        holder.type.setText(cv.getAsString(_context.getResources().getString(R.string.TAG_SI_SUBJECTS_TYPE)));

        // Only the exact string "1" shows the active icon, and any other value shows the inactive
        // one.
        String chkd=cv.getAsString(_context.getResources().getString(R.string.TAG_SI_SUBJECTS_ACTIVE));
        // getAsString returns null for a missing key, so every record needs an active value before
        // equals is called on it.
        if(chkd.equals("1")){
            holder.active.setImageResource(R.drawable.ic_active);
        }
        else {
            holder.active.setImageResource(R.drawable.ic_inactive);
        }
    }

    @Override
    public int getItemCount() {
        return _arrlst_vals.size();
    }

}
