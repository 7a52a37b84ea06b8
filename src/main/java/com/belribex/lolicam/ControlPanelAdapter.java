/*
 * Every item uses the same view type and list_item_control layout. The selection is kept as a
 * position that the bind step compares with each row.
 */
package com.belribex.lolicam;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.belribex.vapor.R;

/**
 * The cut panel's items: one label each, the selected one highlighted.
 */
public class ControlPanelAdapter extends MultiTypeRecyclerAdapter<String> {
    /**
     * -1 matches no row, so nothing is highlighted until a position is set.
     */
    public int selectedPosition = -1;

    public ControlPanelAdapter(Context context) {
        super(context);
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
        // All rows bind again, which clears the old row's selected state as well as setting the
        // new one.
        notifyDataSetChanged();
    }

    @Override
    public int getViewType(int position) {
        return 0;
    }

    @Override
    public void onItemClick(View itemView, int viewtype) {
    }

    @Override
    public ImageSize[] getViewTypes() {
        return new ImageSize[]{new ImageSize(0, R.layout.list_item_control)};
    }

    @Override
    public void onBindItem(int position, View itemView, int viewType, String item) {
        TextView name = (TextView) itemView.findViewById(R.id.control_name);
        name.setText(item);
        itemView.setSelected(position == selectedPosition);
    }
}
