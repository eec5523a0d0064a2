// Stand-in for the expandable RecyclerView library's group row holder: a tap opens or closes the group.
package com.thoughtbot.expandablerecyclerview.viewholders;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class GroupViewHolder extends RecyclerView.ViewHolder {
    /** Toggles the group at a flat position; true when it is now open. */
    public interface OnGroupClickListener {
        boolean onGroupClick(int flatPosition);
    }

    private OnGroupClickListener listener;

    public GroupViewHolder(View itemView) {
        super(itemView);
        itemView.setOnClickListener(v -> {
            if (listener == null || getAdapterPosition() == RecyclerView.NO_POSITION) return;
            if (listener.onGroupClick(getAdapterPosition())) expand();
            else collapse();
        });
    }

    public void setOnGroupClickListener(OnGroupClickListener listener) {
        this.listener = listener;
    }

    public void expand() {
    }

    public void collapse() {
    }
}
