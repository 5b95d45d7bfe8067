/*
 * Feeds an expandable timetable list where each group is a String key from parent and its children
 * are the rows bind_and_display maps to that key. Counts and child lookups go through
 * parent.get(groupPosition) and then the map, so the two collections must agree. A child view
 * spreads one row over seven text fields: slot name, time range, subject, teacher, co-teacher,
 * building and room. Views are inflated fresh on each call, and ids are positions.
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

public class CstmExpandListAdapter extends BaseExpandableListAdapter {
    private Context mcontext;
    private List<String> parent;
    /**
     * Every string in parent needs an entry here, or getChildrenCount and getChild throw
     * NullPointerException on the null list.
     */
    private HashMap<String, List<ContentValues>> bind_and_display;


    public CstmExpandListAdapter(Context mcontext, List<String> parent, HashMap<String, List<ContentValues>> bind_and_display) {
        this.mcontext = mcontext;
        this.parent = parent;
        this.bind_and_display = bind_and_display;
    }

    @Override
    public int getGroupCount() {
        return parent.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return bind_and_display.get(parent.get(groupPosition)).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return parent.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return bind_and_display.get(parent.get(groupPosition)).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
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
        // The ViewGroup parameter shadows the parent field here, so the group key is fetched
        // through getGroup instead.
        String c = (String) getGroup(groupPosition);
        LayoutInflater infalInflater = (LayoutInflater) this.mcontext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        convertView = infalInflater.inflate(R.layout.row_tmtbl_parent, null);
        TextView textOnly = (TextView) convertView.findViewById(R.id.textView54);
        // A key "X" shows as "X's slot".
        textOnly.setText(c+ "\'s slot");
        convertView.setPadding(0, 0, 0, 5);
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ContentValues cv = (ContentValues) getChild(groupPosition, childPosition);

        LayoutInflater infalInflater = (LayoutInflater) this.mcontext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The passed convertView is ignored, so each child row is a new inflation.
        convertView = infalInflater.inflate(R.layout.row_tmtbl_child, null);
        TextView txtvw_head = (TextView) convertView.findViewById(R.id.txtvw_head);
        TextView txtvw_time = (TextView) convertView.findViewById(R.id.txtvw_time);
        TextView txtvw_subject = (TextView) convertView.findViewById(R.id.txtvw_subject);
        TextView txtvw_tchr = (TextView) convertView.findViewById(R.id.txtvw_tchr);
        TextView txtvw_cteacher = (TextView) convertView.findViewById(R.id.txtvw_cteacher);
        TextView txtvw_building = (TextView) convertView.findViewById(R.id.txtvw_building);
        TextView txtvw_room = (TextView) convertView.findViewById(R.id.txtvw_room);

        String head =cv.getAsString(mcontext.getResources().getString(R.string.TAG_SI_CLASS_TIMINGS_NAME));
        // Joins start and end with " - ", so stored times "09:00" and "09:40" show "09:00 -
        // 09:40".
        String time = cv.getAsString(mcontext.getResources().getString(R.string.TAG_SI_CLASS_TIMINGS_STIME))+" - "
                +cv.getAsString(mcontext.getResources().getString(R.string.TAG_SI_CLASS_TIMINGS_ETIME));
        String subject = cv.getAsString(mcontext.getResources().getString(R.string.TAG_SI_SUBJECTS_NAME));
        // First and last name are joined with a space. A missing column prints as "null", because
        // string concatenation turns null into that text.
        String tchr = cv.getAsString(mcontext.getResources().getString(R.string.TAG_SI_EMPS_FNAME))+" "+
                cv.getAsString(mcontext.getResources().getString(R.string.TAG_SI_EMPS_LNAME));
        // The co-teacher columns are read by literal keys, not string resources, so the row must
        // use exactly emp2_first_name and emp2_last_name.
        String c_tchr = cv.getAsString("emp2_first_name")+" "+
                cv.getAsString("emp2_last_name");
        String bldng = cv.getAsString(mcontext.getResources().getString(R.string.TAG_SI_BUILDINGS_NAME));
        // Room text reads "room name, floor".
        String room = cv.getAsString(mcontext.getResources().getString(R.string.TAG_SI_BUILDING_ROOMS_NAME))+", "+
                cv.getAsString(mcontext.getResources().getString(R.string.TAG_SI_BUILDING_ROOMS_FLOOR));

        txtvw_head.setText(head);
        txtvw_time.setText(time);
        txtvw_subject.setText(subject);
        txtvw_tchr.setText(tchr);
        txtvw_cteacher.setText(c_tchr);
        txtvw_building.setText(bldng);
        txtvw_room.setText(room);

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Returning true lets the list deliver clicks on timetable child rows.
        return true;
    }
}
