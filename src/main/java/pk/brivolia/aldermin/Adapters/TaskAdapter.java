/*
 * Lists task records in a RecyclerView, each card showing a 1-based number, title, description,
 * due date and status read from a ContentValues by string-resource keys. Of the three buttons on
 * each card, only the view button acts: it opens TaskDetailActivity with that row's whole record
 * as an extra. Delete and edit only show a short toast. The adapter works with either a
 * TaskViewActivity or a StdCollabTabActivity as its context.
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

import pk.brivolia.aldermin.Activities.StdCollabTabActivity;
import pk.brivolia.aldermin.Activities.TaskDetailActivity;
import pk.brivolia.aldermin.Activities.TaskViewActivity;
import pk.brivolia.aldermin.R;

public class TaskAdapter extends RecyclerView.Adapter<TaskAdapter.MyViewHolder> {

    Context _context;
    ArrayList<ContentValues> _arrlst_vals;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView txtvw_snum,txtvw_title,txtvw_desc,txtvw_ddate,txtvw_stat;
        public ImageButton imgbtn_dlt,imgbtn_view,imgbtn_edit;

        public MyViewHolder(View view) {
            super(view);

            txtvw_snum = (TextView) view.findViewById(R.id.txtvw_snum);
            txtvw_title = (TextView) view.findViewById(R.id.txtvw_title);
            txtvw_desc=(TextView)view.findViewById(R.id.txtvw_desc2);
            txtvw_ddate=(TextView)view.findViewById(R.id.txtvw_duedate2);
            txtvw_stat=(TextView)view.findViewById(R.id.txtvw_stat2);
            imgbtn_dlt=(ImageButton)view.findViewById(R.id.imgbtn_dlt);
            imgbtn_edit=(ImageButton)view.findViewById(R.id.imgbtn_edit);
            imgbtn_view=(ImageButton)view.findViewById(R.id.imgbtn_view);

            // Casting to TaskViewActivity first and falling back to StdCollabTabActivity on
            // failure lets the same adapter serve both screens. A context of any other type makes
            // the second cast throw out of the constructor.
            try {
                act=(TaskViewActivity)_context;
            }
            catch (Exception e){
                act=(StdCollabTabActivity)_context;
            }
        }
    }
    Activity act;
    /**
     * Each bind overwrites this field, so it holds only the most recently bound record.
     */
    ContentValues cv;

    public TaskAdapter(Context context, ArrayList<ContentValues> vals) {
        _context= context;
        _arrlst_vals = vals;
    }

    @Override
    public TaskAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.card_tasks, parent, false);

        return new TaskAdapter.MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {

        cv = _arrlst_vals.get(position);

        holder.txtvw_snum.setText("#" + (position + 1));
        // getAsString gives null for a missing key, and TextView shows that as empty text.
        holder.txtvw_title.setText(cv.getAsString(_context.getResources().getString(R.string.TAG_SI_TASKS_TITLE)));
        holder.txtvw_desc.setText(cv.getAsString(_context.getResources().getString(R.string.TAG_SI_TASKS_DESC)));
        holder.txtvw_ddate.setText(cv.getAsString(_context.getResources().getString(R.string.TAG_SI_TASKS_EDATE)));
        holder.txtvw_stat.setText(cv.getAsString(_context.getResources().getString(R.string.TAG_SI_TASKS_STAT)));

        // Delete and edit show the msg_wrkinprgrs string as a short toast and change no data.
        holder.imgbtn_dlt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Toast.makeText(_context,""+_context.getResources().getString(R.string.msg_wrkinprgrs),Toast.LENGTH_SHORT).show();
            }
        });

        holder.imgbtn_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Toast.makeText(_context,""+_context.getResources().getString(R.string.msg_wrkinprgrs),Toast.LENGTH_SHORT).show();
            }
        });

        holder.imgbtn_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads the record by position rather than from cv, because by click time cv holds
                // whichever row was bound last. The record goes in under the TAG_SI_TASKS key
                // name, and since ContentValues is Parcelable it can travel in the Intent.
                Intent it=new Intent(_context,TaskDetailActivity.class);
                it.putExtra(_context.getResources().getString(R.string.TAG_SI_TASKS),
                        _arrlst_vals.get(position));
                _context.startActivity(it);
            }
        });
    }

    @Override
    public int getItemCount() {
        return _arrlst_vals.size();
    }

}
