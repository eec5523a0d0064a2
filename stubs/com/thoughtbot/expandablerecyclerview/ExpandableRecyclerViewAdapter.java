// Stand-in for the expandable RecyclerView library's adapter: group rows that open and close to show their child rows.
package com.thoughtbot.expandablerecyclerview;

import android.os.Bundle;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup;
import com.thoughtbot.expandablerecyclerview.models.ExpandableList;
import com.thoughtbot.expandablerecyclerview.models.ExpandableListPosition;
import com.thoughtbot.expandablerecyclerview.viewholders.ChildViewHolder;
import com.thoughtbot.expandablerecyclerview.viewholders.GroupViewHolder;

import java.util.List;

public abstract class ExpandableRecyclerViewAdapter<GVH extends GroupViewHolder, CVH extends ChildViewHolder>
        extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String EXPANDED_GROUPS = "expandable_recyclerview_adapter_expanded_groups";
    protected ExpandableList expandableList;

    public ExpandableRecyclerViewAdapter(List<? extends ExpandableGroup> groups) {
        expandableList = new ExpandableList(groups);
    }

    public abstract GVH onCreateGroupViewHolder(ViewGroup parent, int viewType);

    public abstract CVH onCreateChildViewHolder(ViewGroup parent, int viewType);

    public abstract void onBindChildViewHolder(CVH holder, int flatPosition, ExpandableGroup group, int childIndex);

    public abstract void onBindGroupViewHolder(GVH holder, int flatPosition, ExpandableGroup group);

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == ExpandableListPosition.GROUP) {
            GVH holder = onCreateGroupViewHolder(parent, viewType);
            holder.setOnGroupClickListener(this::toggleGroup);
            return holder;
        }
        return onCreateChildViewHolder(parent, viewType);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int flatPosition) {
        ExpandableListPosition position = expandableList.getUnflattenedPosition(flatPosition);
        ExpandableGroup group = expandableList.getExpandableGroup(position);
        // After binding a group row, the library calls the holder's expand() or collapse() to
        // match whether that group is open. This stub only binds it, so those two methods run
        // solely from a tap handled in GroupViewHolder.
        if (position.type == ExpandableListPosition.GROUP) {
            onBindGroupViewHolder((GVH) holder, flatPosition, group);
        } else {
            onBindChildViewHolder((CVH) holder, flatPosition, group, position.childPos);
        }
    }

    @Override
    public int getItemCount() {
        return expandableList.getVisibleItemCount();
    }

    @Override
    public int getItemViewType(int flatPosition) {
        return expandableList.getUnflattenedPosition(flatPosition).type;
    }

    public boolean isGroupExpanded(ExpandableGroup group) {
        return expandableList.expanded[expandableList.groups.indexOf(group)];
    }

    /** Opens or closes the group whose header is at this flat position; true when it is now open. */
    public boolean toggleGroup(int flatPosition) {
        return toggle(expandableList.getUnflattenedPosition(flatPosition).groupPos);
    }

    public boolean toggleGroup(ExpandableGroup group) {
        return toggle(expandableList.groups.indexOf(group));
    }

    private boolean toggle(int groupIndex) {
        int children = expandableList.groups.get(groupIndex).getItemCount();
        int firstChild = expandableList.getFlattenedGroupIndex(groupIndex) + 1;
        boolean open = !expandableList.expanded[groupIndex];
        expandableList.expanded[groupIndex] = open;
        if (open) onGroupExpanded(firstChild, children);
        else onGroupCollapsed(firstChild, children);
        return open;
    }

    public void onGroupExpanded(int positionStart, int itemCount) {
        notifyItemRangeInserted(positionStart, itemCount);
    }

    public void onGroupCollapsed(int positionStart, int itemCount) {
        notifyItemRangeRemoved(positionStart, itemCount);
    }

    /** Keeps which groups are open across a rebuild of the screen. */
    public void onSaveInstanceState(Bundle state) {
        state.putBooleanArray(EXPANDED_GROUPS, expandableList.expanded);
    }

    public void onRestoreInstanceState(Bundle state) {
        boolean[] expanded = state == null ? null : state.getBooleanArray(EXPANDED_GROUPS);
        if (expanded == null || expanded.length != expandableList.expanded.length) return;
        System.arraycopy(expanded, 0, expandableList.expanded, 0, expanded.length);
        notifyDataSetChanged();
    }
}
