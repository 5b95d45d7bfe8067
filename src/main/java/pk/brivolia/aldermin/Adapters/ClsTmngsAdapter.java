/*
 * Shows class timing rows as numbered cards with a name, start time, end time, and delete and edit
 * image buttons. Binding copies the three columns straight into text views, unparsed. Both buttons
 * get listeners that only show the msg_wrkinprgrs toast, without reading or changing the row.
 */
package pk.brivolia.aldermin.Adapters;

import android.content.ContentValues;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import pk.brivolia.aldermin.R;

public class ClsTmngsAdapter extends RecyclerView.Adapter<ClsTmngsAdapter.MyViewHolder> {
    /**
     * Overwritten on each bind, so it holds only the latest row.
     */
    ContentValues cv;
    Context _context;
    ArrayList<ContentValues> _arrlst_vals;


    public ClsTmngsAdapter(Context context, ArrayList<ContentValues> arrlst_vals) {
        _context = context;
        _arrlst_vals = arrlst_vals;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.card_clstmngs, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        cv = _arrlst_vals.get(position);
        holder.snum.setText("#" + (position + 1));
        holder.title.setText(cv.getAsString(_context.getResources().getString(R.string.TAG_SI_CLASS_TIMINGS_NAME)));
        // Start and end times are shown exactly as stored, with no parsing or formatting.
        holder.stime.setText(cv.getAsString(_context.getResources().getString(R.string.TAG_SI_CLASS_TIMINGS_STIME)));
        holder.etime.setText(cv.getAsString(_context.getResources().getString(R.string.TAG_SI_CLASS_TIMINGS_ETIME)));

        // A View keeps one OnClickListener, so setting a new one on each bind replaces the
        // listener left from the holder's previous row.
        holder.imgbtn_dlt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(_context, _context.getResources().getString(R.string.msg_wrkinprgrs), Toast.LENGTH_SHORT).show();
            }
        });
        holder.imgbtn_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(_context, _context.getResources().getString(R.string.msg_wrkinprgrs), Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public int getItemCount() {
        return _arrlst_vals.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView snum, title, stime, etime;
        public ImageButton imgbtn_dlt, imgbtn_edit;

        public MyViewHolder(View view) {
            super(view);
            snum = (TextView) view.findViewById(R.id.txtvw_snum);
            title = (TextView) view.findViewById(R.id.txtvw_title);
            stime = (TextView) view.findViewById(R.id.txtvw_stime);
            etime = (TextView) view.findViewById(R.id.txtvw_etime);
            imgbtn_dlt = (ImageButton) view.findViewById(R.id.imgbtn_dlt);
            // No listeners are set here; onBindViewHolder attaches them.
            imgbtn_edit = (ImageButton) view.findViewById(R.id.imgbtn_edit);

        }
    }
}
