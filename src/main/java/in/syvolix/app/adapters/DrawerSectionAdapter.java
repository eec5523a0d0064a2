/*
 * Drives an expandable drawer list in which each group is a section and each child is a question,
 * built on the thoughtbot expandable RecyclerView library. onBindViewHolder maps the flat adapter
 * position back to a group or child and sends it to the matching bind method. Each child item is
 * turned into a SectionQuestions through a Gson JSON round trip. The isSolutions flag is passed to
 * every child bind.
 */
package in.syvolix.app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.thoughtbot.expandablerecyclerview.ExpandableRecyclerViewAdapter;
import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup;
import com.thoughtbot.expandablerecyclerview.models.ExpandableListPosition;

import in.syvolix.app.R;
import in.syvolix.app.ViewHolder.DrawerChildVH;
import in.syvolix.app.ViewHolder.DrawerSectionVH;
import in.syvolix.app.models.SectionQuestions;
import in.syvolix.app.models.Sectional;

import java.util.List;

public class DrawerSectionAdapter extends ExpandableRecyclerViewAdapter<DrawerSectionVH, DrawerChildVH> {

    private Context mContext;
    List<? extends ExpandableGroup> mGroups;
    /**
     * Defaults to false. setIsSolutions does not notify the adapter, so rows that are already
     * bound keep the old value until they are bound again.
     */
    private boolean isSolutions = false;

    public DrawerSectionAdapter(Context mContext, List<? extends ExpandableGroup> groups) {
        super(groups);
        this.mContext = mContext;
        this.mGroups = groups;

    }

    public void setIsSolutions(boolean state){
        this.isSolutions = state;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // Turns the flat position into a row type plus group and child indices. For example, if
        // group 0 is expanded with 3 children, flat position 2 is child index 1 of group 0.
        final ExpandableListPosition listPosition = expandableList.getUnflattenedPosition(position);
        final ExpandableGroup group = expandableList.getExpandableGroup(listPosition);

        // The casts depend on the library creating a child holder for child rows and a group
        // holder for group rows.
        switch (listPosition.type) {
            case ExpandableListPosition.CHILD:
                onBindChildViewHolder((DrawerChildVH)holder,position, group, listPosition.childPos);
                break;
            case ExpandableListPosition.GROUP:
                onBindGroupViewHolder((DrawerSectionVH) holder,position,group);
                break;
        }
    }

    @Override
    public DrawerSectionVH onCreateGroupViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_drawer_section_layout, parent, false);
        return new DrawerSectionVH(view);
    }

    @Override
    public DrawerChildVH onCreateChildViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.drawer_child_question_layout, parent, false);
        return new DrawerChildVH(view);
    }

    @Override
    public void onBindChildViewHolder(DrawerChildVH holder, int flatPosition, ExpandableGroup group, int childIndex) {
        // The item is copied through a JSON tree whatever its runtime class, so it binds as long
        // as its JSON field names match SectionQuestions. A new Gson is built on every bind.
        Gson gson = new Gson();
        String json = gson.toJsonTree(group.getItems().get(childIndex)).getAsJsonObject().toString();
        SectionQuestions question = gson.fromJson(json,SectionQuestions.class);
        holder.bind(question,mContext,isSolutions);
    }

    @Override
    public void onBindGroupViewHolder(DrawerSectionVH holder, int flatPosition, ExpandableGroup group) {
        // Every group passed to the constructor must be a Sectional, or this cast throws.
        holder.bind((Sectional)group);
    }
}
