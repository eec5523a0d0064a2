/*
 * Shows course playlists as an expandable list. Group headers come from PlayListGroup objects, and
 * each child row is a PlayListElement bound through PlaylistVH together with the group id, child
 * index, course id and course slug. The library's adapter turns flat RecyclerView positions into
 * group or child positions. onBindViewHolder is overridden so that headers can be told to expand
 * or collapse once animateHeaders is set. onGroupExpanded sets that flag and closes the other open
 * groups, so after any expansion that has children at most one group stays open.
 */
package in.syvolix.app.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.thoughtbot.expandablerecyclerview.ExpandableRecyclerViewAdapter;
import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup;
import com.thoughtbot.expandablerecyclerview.models.ExpandableListPosition;

import in.syvolix.app.R;
import in.syvolix.app.ViewHolder.PlaylistGroupVH;
import in.syvolix.app.ViewHolder.PlaylistVH;
import in.syvolix.app.models.PlayListElement;
import in.syvolix.app.models.PlayListGroup;

import java.util.List;

public class PlayListsGroupAdapter extends ExpandableRecyclerViewAdapter<PlaylistGroupVH, PlaylistVH> {
    private int course_id;
    private String course_slug;
    List<? extends ExpandableGroup> mGroups;
    boolean animateHeaders=false;

    /**
     * The same groups list goes both to the library and into mGroups, so onGroupExpanded walks the
     * very groups whose expansion state the library tracks.
     */
    public PlayListsGroupAdapter(List<? extends ExpandableGroup> groups, int id, String course_slug) {
        super(groups);
        this.course_id = id;
        this.course_slug = course_slug;
        this.mGroups = groups;
    }

    @Override
    public PlaylistVH onCreateChildViewHolder(ViewGroup parent, int viewType) {
        View playlist_view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.card_playlist_layout, parent, false);

        return new PlaylistVH(playlist_view);
    }

    @Override
    public void onBindChildViewHolder(PlaylistVH holder, int flatPosition, ExpandableGroup group, int childIndex) {
        Gson gson = new Gson();
        // Converts whatever object the group stores at childIndex into a PlayListElement by
        // writing it to a JSON tree and parsing that text back with Gson.
        PlayListElement playListElement = gson.fromJson(gson.toJsonTree(group.getItems().get(childIndex)).getAsJsonObject().toString(), PlayListElement.class);
        // Every group must be a PlayListGroup, or this cast throws ClassCastException.
        int group_id = ((PlayListGroup)group).getId();
        holder.bind(playListElement,group_id,childIndex,this.course_id,this.course_slug);
        return;
    }

    @Override
    public PlaylistGroupVH onCreateGroupViewHolder(ViewGroup parent, int viewType) {
        View playlist_group_ = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.card_playlist_group_layout, parent, false);
        return new PlaylistGroupVH(playlist_group_);
    }

    @Override
    public void onBindGroupViewHolder(PlaylistGroupVH holder, int flatPosition, ExpandableGroup group) {
        holder.bind((PlayListGroup)group);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int flatPosition) {
        // Maps the flat adapter position to a group index and, for child rows, a child index
        // within that group.
        ExpandableListPosition listPosition = expandableList.getUnflattenedPosition(flatPosition);
        ExpandableGroup group = expandableList.getExpandableGroup(listPosition);
        switch (listPosition.type) {
            case ExpandableListPosition.GROUP:
                onBindGroupViewHolder((PlaylistGroupVH) holder, flatPosition, group);
                // animateHeaders stays false until some group expands with children. Before that, headers
                // are bound without an expand or collapse call.
                if(animateHeaders){
                    if(isGroupExpanded(group))
                        ((PlaylistGroupVH) holder).expand();
                    else
                        ((PlaylistGroupVH) holder).collapse();}
                return;
            case ExpandableListPosition.CHILD:
                onBindChildViewHolder((PlaylistVH) holder, flatPosition, group, listPosition.childPos);
                return;
        }
    }

    @Override
    public void onGroupExpanded(int positionStart, int itemCount) {

        // A group with no children inserts nothing, so other groups stay open and animateHeaders
        // keeps its value.
        if (itemCount > 0) {
            animateHeaders=true;
            // positionStart is the first inserted child row, so unflattening it yields the index
            // of the group that just opened.
            ExpandableListPosition listPosition = expandableList.getUnflattenedPosition(positionStart);
            notifyItemRangeInserted(positionStart, itemCount);
            // Collapse every other expanded group so only one stays open
            for (ExpandableGroup group : mGroups) {
                // The comparison is by reference, so only the group object that just opened is
                // skipped.
                if (group != mGroups.get(listPosition.groupPos)) {
                    if (isGroupExpanded(group)) {
                        toggleGroup(group);
                        notifyDataSetChanged();
                    }
                }
            }
        }
    }
}
