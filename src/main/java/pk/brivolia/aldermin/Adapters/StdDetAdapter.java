/*
 * Lists students as cards showing a serial number, first name, father's name, roll number,
 * admission number and an active or inactive icon, each taken from a ContentValues row. The view
 * button opens StdProfileActivity with the row under "stddetails" and the school id of the hosting
 * StdDetActivity. Every view holder casts the context to StdDetActivity, so the adapter works only
 * with that host.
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
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import pk.brivolia.aldermin.Activities.StdDetActivity;
import pk.brivolia.aldermin.Activities.StdProfileActivity;
import pk.brivolia.aldermin.R;

public class StdDetAdapter extends RecyclerView.Adapter<StdDetAdapter.MyViewHolder> {

    Context _context;
    ArrayList<ContentValues> _arrlst_vals;
    Activity act;
    /**
     * Assigned when a holder is built; its _schoolid is sent with the profile intent.
     */
    StdDetActivity act2;
    ContentValues cv;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView title, year, type, depart, snum;
        public ImageView thumbnail, overflow, active;
        public Button btn_dlt, btn_edit;
        public ImageButton imgbtn_dlt, imgbtn_edit, imgbtn_view;

        public MyViewHolder(View view) {
            super(view);

            snum = (TextView) view.findViewById(R.id.txtvw_snum);
            title = (TextView) view.findViewById(R.id.txtvw_title);
            year = (TextView) view.findViewById(R.id.txtvw_year);
            type = (TextView) view.findViewById(R.id.txtvw_type);
            depart = (TextView) view.findViewById(R.id.txtvw_depart);
            active = (ImageView) view.findViewById(R.id.imgvw_active);

            imgbtn_dlt = (ImageButton) view.findViewById(R.id.imgbtn_dlt);
            imgbtn_edit = (ImageButton) view.findViewById(R.id.imgbtn_edit);
            imgbtn_view = (ImageButton) view.findViewById(R.id.imgbtn_view);

            act = (StdDetActivity) _context;
            act2 = (StdDetActivity) _context;

            ((TextView) view.findViewById(R.id.txtvw_year1)).setText("Father's Name: ");
            ((TextView) view.findViewById(R.id.txtvw_type1)).setText("Roll no: ");
            ((TextView) view.findViewById(R.id.txtvw_depart1)).setText("Admission no: ");
        }
    }


    public StdDetAdapter(Context context, ArrayList<ContentValues> arrlst_vals) {
        _context = context;
        _arrlst_vals = arrlst_vals;

    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.card_emps, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override//same behaviour like adapter's getView
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        cv = _arrlst_vals.get(position);

        // An empty roll number or the literal text "null" is shown as "~". The key itself must be
        // present, since a null value throws on equals.
        String rollno = cv.getAsString(_context.getResources().getString(R.string.TAG_SI_STUDENTS_ROLLNO));
        if (rollno.equals("") || rollno.equalsIgnoreCase("null"))
            rollno = "~";
        else if (rollno.equals(null))
            rollno = "~";


        // One-based serial number: position 4 shows "#5".
        holder.snum.setText("#" + (position + 1));
        holder.title.setText(cv.getAsString(_context.getResources().getString(R.string.TAG_SI_STUDENTS_FNAME)));
        holder.year.setText(cv.getAsString(_context.getResources().getString(R.string.TAG_SI_STUDENTS_FATHERNAME)));
        holder.type.setText(rollno);
        holder.depart.setText(cv.getAsString(_context.getResources().getString(R.string.TAG_SI_STUDENTS_ADDMISSIONNO)));

        // Only the exact string "1" counts as active; any other value shows the inactive icon, and
        // a missing key throws.
        if (cv.getAsString(_context.getResources().getString(R.string.TAG_SI_STUDENTS_ACTIVE)).equals("1"))
            holder.active.setImageResource(R.drawable.ic_active);
        else
            holder.active.setImageResource(R.drawable.ic_inactive);

        holder.imgbtn_dlt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Toast.makeText(_context, _context.getResources().getString(R.string.msg_wrkinprgrs), Toast.LENGTH_SHORT).show();
            }
        });

        holder.imgbtn_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Toast.makeText(_context, _context.getResources().getString(R.string.msg_wrkinprgrs), Toast.LENGTH_SHORT).show();
            }
        });

        holder.imgbtn_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(_context, StdProfileActivity.class);
                // The row is read through the captured position when the click happens;
                // startActivity is used, so no result comes back to this list.
                i.putExtra("stddetails", _arrlst_vals.get(position));
                i.putExtra(_context.getResources().getString(R.string.TAG_SI_SCHOOLS_ID), act2._schoolid);
                _context.startActivity(i);
            }
        });
    }

    @Override
    public int getItemCount() {
        // The count follows the list passed in, so changes to it need a notify call.
        return _arrlst_vals.size();
    }
}
