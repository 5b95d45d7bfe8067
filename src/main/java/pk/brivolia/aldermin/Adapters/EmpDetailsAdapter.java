/*
 * Shows one card per employee record from a list of ContentValues, reading each field by a key
 * held in string resources. Every view holder, when built, casts the adapter's context to
 * EmpDetailsActivity and copies that activity's department type name into the adapter, so the
 * adapter must be created with that activity as its context. Binding fills the card and wires
 * three buttons. The view button starts EmpProfileActivity with the row's values and the
 * department type as extras, while delete and edit only show a work-in-progress toast.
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

import pk.brivolia.aldermin.Activities.EmpDetailsActivity;
import pk.brivolia.aldermin.Activities.EmpProfileActivity;
import pk.brivolia.aldermin.R;

public class EmpDetailsAdapter extends RecyclerView.Adapter<EmpDetailsAdapter.MyViewHolder> {
    Context _context;
    ArrayList<ContentValues> _arrlst_vals;
    ContentValues cv;
    Activity act;

    /**
     * Stays "404" until the first view holder is constructed and overwrites it from the activity;
     * it is read only when a view button is tapped.
     */
    String _depttype="404";

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView snum, title, type, year, depart;
        public ImageView overflow, thumbnail, active;
        public Button btn_dlt, btn_edit;
        public ImageButton imgbtn_dlt,imgbtn_edit,imgbtn_view;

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
            // Runs in the holder constructor, so it repeats for every holder; if _context is not
            // an EmpDetailsActivity the cast throws ClassCastException during onCreateViewHolder.
            act=(EmpDetailsActivity)_context;

            // department type is passed on to the profile screen
            _depttype=((EmpDetailsActivity)act).depttypename;


        }
    }


    public EmpDetailsAdapter(Context mContext, ArrayList<ContentValues> albumList) {
        this._context = mContext;
        this._arrlst_vals = albumList;
    }

    @Override
    public EmpDetailsAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.card_emps, parent, false);

        return new EmpDetailsAdapter.MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(EmpDetailsAdapter.MyViewHolder holder, int position) {


        // cv is a single adapter field overwritten on each bind, so the click listener below
        // fetches its row again by the bound position instead of using cv.
        cv = _arrlst_vals.get(position);

        // Serial numbers are 1-based: the row at position 0 shows "#1".
        holder.snum.setText("#" + (position + 1));
        holder.title.setText(cv.getAsString(_context.getResources().getString(R.string.TAG_SI_EMPS_FNAME))
                + " " + cv.getAsString(_context.getResources().getString(R.string.TAG_SI_EMPS_LNAME)));


        holder.year.setText(cv.getAsString(_context.getResources().getString(R.string.TAG_SI_EMPS_OFFID)));
        holder.type.setText(cv.getAsString(_context.getResources().getString(R.string.TAG_SI_EMPPOS_NAME)));
        holder.depart.setText(cv.getAsString(_context.getResources().getString(R.string.TAG_SI_DEPTS_DEPARTMENT)));

        // equals is called on the stored value, so the active key must be present; only the string
        // "1" picks the active icon, and anything else such as "0" shows the inactive one.
        if(cv.getAsString(_context.getResources().getString(R.string.TAG_SI_EMPS_ACTIVE)).equals("1")){

            holder.active.setImageResource(R.drawable.ic_active);
        }
        else{
            holder.active.setImageResource(R.drawable.ic_inactive);
        }

        holder.imgbtn_dlt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Toast.makeText(_context,_context.getResources().getString(R.string.msg_wrkinprgrs),Toast.LENGTH_SHORT).show();
            }
        });

        holder.imgbtn_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Toast.makeText(_context,_context.getResources().getString(R.string.msg_wrkinprgrs),Toast.LENGTH_SHORT).show();
            }
        });

        holder.imgbtn_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(_context,EmpProfileActivity.class);
                // ContentValues is Parcelable, so the whole row travels to the profile screen
                // under "empdetails".
                intent.putExtra("empdetails",_arrlst_vals.get(position));
                intent.putExtra("depttype",_depttype);

                _context.startActivity(intent);
            }
        });


    }



    @Override
    public int getItemCount() {
        return _arrlst_vals.size();
    }


}
