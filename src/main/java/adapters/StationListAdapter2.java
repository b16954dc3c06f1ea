/*
 * Backs an expandable list of station groups: groups gives the group titles in order, and stations
 * maps each title to its stations. Group and child rows are plain Android text rows filled by
 * bindText, which reuses a recycled row when the list passes one in. A child row shows only the
 * station name. getStationCode, called with the same group and child positions, gives that
 * station's code, so a click handler can turn a tapped position into a code.
 */
package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import yz.traffic.com.traffictrain.storages.StationInfo2;

/**
 * Station groups and their stations for the picker dialogs; a child is shown by its name, and
 * getStationCode gives its code.
 */
public class StationListAdapter2 extends BaseExpandableListAdapter {
    private Context context;
    private List<String> groups;
    /**
     * Looked up by the title at a group position, so a title's spelling must match its key exactly
     * or that group shows as empty.
     */
    private Map<String, List<StationInfo2>> stations;

    public StationListAdapter2(Context context, List<String> groups, Map<String, List<StationInfo2>> stations) {
        this.context = context;
        this.groups = groups;
        this.stations = stations;
    }

    /**
     * A group the parse did not reach has no list and shows no stations.
     */
    private List<StationInfo2> stationsOf(int groupPosition) {
        return stations.get(groups.get(groupPosition));
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        List<StationInfo2> list = stationsOf(groupPosition);
        // A null list is the missing-group case of stationsOf; a count of 0 means the list asks
        // for no child of that group.
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return stationsOf(groupPosition).get(childPosition).getStationName();
    }

    /**
     * Same lookup as getChild but returns the code, so both must be called with the positions the
     * list reports for one child.
     */
    public Object getStationCode(int groupPosition, int childPosition) {
        return stationsOf(groupPosition).get(childPosition).getStationCode();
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
        // Ids are plain positions and change when the data changes, which is why they are not
        // declared stable.
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        return bindText(convertView, parent, android.R.layout.simple_expandable_list_item_1,
                (String) getGroup(groupPosition));
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        return bindText(convertView, parent, android.R.layout.simple_list_item_1,
                (String) getChild(groupPosition, childPosition));
    }

    private View bindText(View convertView, ViewGroup parent, int layout, String text) {
        // Both layouts hold a TextView with id android.R.id.text1, which is the view the next line
        // looks up in a new or a recycled row.
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(layout, parent, false);
        ((TextView) view.findViewById(android.R.id.text1)).setText(text);
        return view;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
