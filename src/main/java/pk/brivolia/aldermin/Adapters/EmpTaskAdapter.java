/*
 * Shows task rows in a RecyclerView, one card_tasks card per ContentValues row, with a running
 * number, title, description, due date and status. The constructor's list is not copied: each bind
 * reads it by position, so the caller owns it and must notify the adapter after changing it. The
 * view button opens TaskDetailActivity and passes the whole row. The context must be an
 * EmpCollabTabActivity, because every new holder casts it into act, and the bind step reads act
 * for the month names.
 */
package pk.brivolia.aldermin.Adapters;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import pk.brivolia.aldermin.Activities.EmpCollabTabActivity;
import pk.brivolia.aldermin.Activities.TaskDetailActivity;
import pk.brivolia.aldermin.R;

public class EmpTaskAdapter extends RecyclerView.Adapter<EmpTaskAdapter.MyViewHolder> {

    Context _context;
    ArrayList<ContentValues> _arrlst_vals;
    /**
     * Scratch row for the bind in progress, overwritten on every bind; the click listeners re-read
     * the list by position rather than using it, so a later bind cannot change what they send.
     */
    ContentValues cv;
    /**
     * Assigned in the holder constructor, which always runs before the first bind, so it is set by
     * the time onBindViewHolder formats the due date.
     */
    Activity act;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView txtvw_snum,txtvw_title,txtvw_desc,txtvw_ddate,txtvw_stat;
        public ImageButton imgbtn_dlt, imgbtn_edit,imgbtn_view;

        public MyViewHolder(View view) {
            super(view);

            txtvw_snum = (TextView) view.findViewById(R.id.txtvw_snum);
            txtvw_title = (TextView) view.findViewById(R.id.txtvw_title);
            txtvw_desc = (TextView) view.findViewById(R.id.txtvw_desc2);
            txtvw_ddate = (TextView) view.findViewById(R.id.txtvw_duedate2);
            txtvw_stat = (TextView) view.findViewById(R.id.txtvw_stat2);
            imgbtn_dlt = (ImageButton) view.findViewById(R.id.imgbtn_dlt);
            imgbtn_edit = (ImageButton) view.findViewById(R.id.imgbtn_edit);
            imgbtn_view = (ImageButton) view.findViewById(R.id.imgbtn_view);
            // Throws ClassCastException if the adapter was built with any other kind of context.
            act = (EmpCollabTabActivity) _context;
        }
    }

    public EmpTaskAdapter(Context context, ArrayList<ContentValues> arrlst_vals) {
        _context = context;
        _arrlst_vals = arrlst_vals;
    }

    @Override
    public EmpTaskAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.card_tasks, parent, false);
        return new EmpTaskAdapter.MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final EmpTaskAdapter.MyViewHolder holder, final int position) {
        cv = _arrlst_vals.get(position);
        // Numbering is one-based: position 0 shows as #1 and position 9 as #10.
        holder.txtvw_snum.setText("#"+(position+1));
        holder.txtvw_title.setText(cv.getAsString(_context.getResources().getString(R.string.TAG_SI_TASKS_TITLE)));
        holder.txtvw_desc.setText(cv.getAsString(_context.getResources().getString(R.string.TAG_SI_TASKS_DESC)));
        // year-month-day shown as "day Month, year"
        String[] date = cv.getAsString(_context.getResources().getString(R.string.TAG_SI_TASKS_EDATE)).split("\\-");
        // date[1] is the month number, so "3" gives index 3-1 = 2, the third entry of arr_months.
        // "03" parses to 3 as well. A value that splits into fewer than three parts, or a month
        // outside 1 to the array length, throws here and stops the bind.
        String dob = date[2]+" "+act.getResources().getStringArray(R.array.arr_months)[Integer.valueOf(date[1])-1]+", "+date[0];
        holder.txtvw_ddate.setText(dob);
        holder.txtvw_stat.setText(cv.getAsString(_context.getResources().getString(R.string.TAG_SI_TASKS_STAT)));
        holder.imgbtn_dlt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(_context,_context.getResources().getString(R.string.msg_wrkinprgrs),Toast.LENGTH_SHORT).show();
            }
        });
        holder.imgbtn_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(_context,_context.getResources().getString(R.string.msg_wrkinprgrs),Toast.LENGTH_SHORT).show();
            }
        });
        holder.imgbtn_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(_context, TaskDetailActivity.class);
                // ContentValues is Parcelable, so the whole row goes into the Intent under the
                // TAG_SI_TASKS key. position is the value captured when this holder was last
                // bound.
                intent.putExtra(_context.getResources().getString(R.string.TAG_SI_TASKS),_arrlst_vals.get(position));
                _context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        // Reads the live list size, so rows the caller adds appear once the adapter is notified.
        return _arrlst_vals.size();
    }
}
