/*
 * Reuses ArrayAdapter's built-in one-TextView row and overrides only getView, taking each row's
 * text and start icon from its ContextMenuItem.
 */
package in.syvolix.app.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import in.syvolix.app.models.ContextMenuItem;

import java.util.List;

/**
 * Rows of a popup context menu (a ListPopupWindow): each item's icon at the start of its label.
 */
public class ContextMenuAdapter extends ArrayAdapter<ContextMenuItem> {

    public ContextMenuAdapter(Context context, List<ContextMenuItem> items) {
        super(context, android.R.layout.simple_list_item_1, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The cast holds because simple_list_item_1 is a bare TextView; super also recycles
        // convertView.
        TextView row = (TextView) super.getView(position, convertView, parent);
        ContextMenuItem item = getItem(position);
        row.setText(item.text);
        // The icon goes at the start; the zeros leave the other three sides empty.
        row.setCompoundDrawablesWithIntrinsicBounds(item.icon, 0, 0, 0);
        return row;
    }
}
