// Stand-in for the expandable RecyclerView library's list: groups with their open state, mapped to and from flat row positions.
package com.thoughtbot.expandablerecyclerview.models;

import java.util.List;

public class ExpandableList {
    public final List<? extends ExpandableGroup> groups;
    public final boolean[] expanded;

    public ExpandableList(List<? extends ExpandableGroup> groups) {
        this.groups = groups;
        this.expanded = new boolean[groups.size()];
    }

    /** Rows a group takes: its header, and its children when open. */
    private int rows(int group) {
        return 1 + (expanded[group] ? groups.get(group).getItemCount() : 0);
    }

    public int getVisibleItemCount() {
        int count = 0;
        for (int i = 0; i < groups.size(); i++) count += rows(i);
        return count;
    }

    public ExpandableListPosition getUnflattenedPosition(int flatPosition) {
        int left = flatPosition;
        for (int i = 0; i < groups.size(); i++) {
            if (left == 0) return new ExpandableListPosition(ExpandableListPosition.GROUP, i, -1);
            if (left < rows(i)) return new ExpandableListPosition(ExpandableListPosition.CHILD, i, left - 1);
            left -= rows(i);
        }
        throw new IndexOutOfBoundsException("No row " + flatPosition);
    }

    public int getFlattenedGroupIndex(int group) {
        int flat = 0;
        for (int i = 0; i < group; i++) flat += rows(i);
        return flat;
    }

    public ExpandableGroup getExpandableGroup(ExpandableListPosition position) {
        return groups.get(position.groupPos);
    }
}
