/*
 * Feeds an ExpandableListView with hostels as groups and their rooms as children. Each group is a
 * ContentValues row from the parent list. Its children are found by using that same row as the key
 * into the map, so the map needs an entry for every group, or getChildrenCount and getChild throw
 * NullPointerException. Ids are plain positions and are declared unstable. Each call to
 * getGroupView or getChildView inflates a new row and fills its text fields from the row's values.
 */
package pk.brivolia.aldermin.Adapters;

import android.content.ContentValues;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

import pk.brivolia.aldermin.R;

public class HostelAndRoomAdapter extends BaseExpandableListAdapter {
    private Context mcontext;
    private List<ContentValues> _parent;
    /**
     * ContentValues compares by content in equals and hashCode, so any row holding the same values
     * as a group row finds the same child list.
     */
    private HashMap<ContentValues, List<ContentValues>> bind_and_display;


    public HostelAndRoomAdapter(Context context, List<ContentValues> par, HashMap<ContentValues,
                                List<ContentValues>> chi) {
        mcontext = context;
        _parent = par;
        bind_and_display = chi;
    }

    @Override
    public int getGroupCount() {
        return _parent.size();
    }

    @Override
    public int getChildrenCount(int gp){
        // Looks up the group's row in the map. A missing key gives null and this call throws.
        return bind_and_display.get(_parent.get(gp)).size();
    }

    @Override
    public Object getGroup(int gp){
        return _parent.get(gp);
    }

    @Override
    public Object getChild(int gp, int ci){
        return bind_and_display.get(_parent.get(gp)).get(ci);
    }

    @Override
    public long getGroupId(int gp) {
        // The position doubles as the id. With hasStableIds false, the list does not keep ids
        // across data changes.
        return gp;
    }

    @Override
    public long getChildId(int gp, int ci) {
        return ci;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int gp, boolean isEXP, View v, ViewGroup p){
        String name = _parent.get(gp).getAsString(mcontext.getResources().getString(R.string.TAG_SI_HOSTELS_NAME));
        String type = _parent.get(gp).getAsString(mcontext.getResources().getString(R.string.TAG_SI_HOSTELS_TYPE));
        String oth = _parent.get(gp).getAsString(mcontext.getResources().getString(R.string.TAG_SI_HOSTELS_OTHERINFO));

        LayoutInflater temp = (LayoutInflater) mcontext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with a null parent means the layout parameters on the XML root are not applied
        // to the returned row.
        final View view = temp.inflate(R.layout.row_hostelroom_parent, null);

        TextView hostelname = (TextView) view.findViewById(R.id.txtvw_name);
        TextView hosteltype = (TextView) view.findViewById(R.id.txtvw_type);
        TextView hostelnote = (TextView) view.findViewById(R.id.txtvw_otherinfo);
        // Prefixing "" makes a null value show as the text "null" rather than an empty view.
        hostelname.setText(""+name);
        hosteltype.setText(""+type);
        hostelnote.setText(""+oth);
        // Adds 5 pixels of bottom padding under each hostel header.
        view.setPadding(0,0,0,5);
        return view;
    }

    @Override
    public View getChildView(int gp, final int ci, boolean il, final View v, ViewGroup p){
        // The cast holds because every child stored in the map is a ContentValues.
        final ContentValues room_of_hostels= (ContentValues) getChild(gp, ci);
        LayoutInflater temp1 = (LayoutInflater) mcontext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View cview = temp1.inflate(R.layout.row_hostelroom_child, null);

        TextView room_name=(TextView)cview.findViewById(R.id.txtvw_name);
        TextView room_rent=(TextView)cview.findViewById(R.id.txtvw_rent);
        TextView room_availability=(TextView)cview.findViewById(R.id.txtvw_availability);
        TextView room_capacity=(TextView)cview.findViewById(R.id.txtvw_capacity);

        room_name.setText(""+room_of_hostels.getAsString(mcontext.getResources().getString(R.string.TAG_SI_HOSTEL_ROOMS_NUMB)));
        // Rent is wrapped as "Rs.<value>/-", so a rent of 500 reads "Rs.500/-". A missing rent
        // reads "Rs.null/-".
        room_rent.setText("Rs."+room_of_hostels.getAsString(mcontext.getResources().getString(R.string.TAG_SI_HOSTEL_ROOMS_RANT))+"/-");
        room_availability.setText(""+room_of_hostels.getAsString(mcontext.getResources().getString(R.string.TAG_SI_HOSTEL_ROOMS_AVAIL)));
        room_capacity.setText(""+room_of_hostels.getAsString(mcontext.getResources().getString(R.string.TAG_SI_HOSTEL_ROOMS_STDPERROOM)));

        return cview;
    }

    @Override
    public boolean isChildSelectable(int gp, int ci) {
        // Returning true lets the list deliver click events for rooms.
        return true;
    }

}
