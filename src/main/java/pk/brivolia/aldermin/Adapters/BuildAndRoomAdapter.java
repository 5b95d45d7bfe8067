/*
 * Feeds an expandable list where each group is a building row and its children are room rows.
 * _parent fixes the group order, and bind_and_display maps each group row to its list of rooms.
 * Every count and child lookup goes through _parent.get(groupPosition) as the map key. Group and
 * child views are inflated fresh on each call, and ids are plain positions.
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

public class BuildAndRoomAdapter extends BaseExpandableListAdapter {
    private Context mcontext;
    private List<ContentValues> _parent;
    /**
     * Keys are ContentValues, so a lookup matches by ContentValues equality. Every row in _parent
     * needs an entry, or getChildrenCount and getChild throw NullPointerException on the null
     * list.
     */
    private HashMap<ContentValues, List<ContentValues>> bind_and_display;

    public BuildAndRoomAdapter(Context mcontext, List<ContentValues> parent, HashMap<ContentValues, List<ContentValues>> bind_and_display) {
        this.mcontext = mcontext;
        this._parent = parent;
        this.bind_and_display = bind_and_display;
    }

    @Override
    public int getGroupCount() {
        return _parent.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return bind_and_display.get(_parent.get(groupPosition)).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return _parent.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return bind_and_display.get(_parent.get(groupPosition)).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are just positions, which fits hasStableIds returning false.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        String c = _parent.get(groupPosition).getAsString(mcontext.getResources().getString(R.string.TAG_SI_BUILDINGS_NAME));
        LayoutInflater infalInflater = (LayoutInflater) this.mcontext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The passed convertView is ignored, so each call builds a new header. Inflating with a
        // null root also drops the layout root's own layout params.
        convertView = infalInflater.inflate(R.layout.row_buildroom_parent, null);
        TextView textOnly = (TextView) convertView.findViewById(R.id.textView54);
        textOnly.setText(c + "");
        // Sets a 5-pixel bottom gap and replaces any other padding the layout gave the row.
        convertView.setPadding(0, 0, 0, 5);
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ContentValues cv = (ContentValues) getChild(groupPosition, childPosition);

        LayoutInflater infalInflater = (LayoutInflater) this.mcontext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        convertView = infalInflater.inflate(R.layout.row_buildroom_child, null);
        TextView txtvw_name = (TextView) convertView.findViewById(R.id.txtvw_name);
        TextView txtvw_capacity = (TextView) convertView.findViewById(R.id.txtvw_capacity);

        // The first line reads "name - floor". A missing column shows as "null", because string
        // concatenation turns null into that text.
        txtvw_name.setText(cv.getAsString(mcontext.getResources().getString(R.string.TAG_SI_BUILDING_ROOMS_NAME)) + " - " +
                cv.getAsString(mcontext.getResources().getString(R.string.TAG_SI_BUILDING_ROOMS_FLOOR)));
        // For example, a stored capacity of 40 gives "max capacity 40".
        txtvw_capacity.setText("max capacity " + cv.getAsString(mcontext.getResources().getString(R.string.TAG_SI_BUILDING_ROOMS_CAPACITY)));
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Returning true lets the list report clicks on room rows.
        return true;
    }
}
