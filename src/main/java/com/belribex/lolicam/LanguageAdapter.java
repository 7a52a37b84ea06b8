package com.belribex.lolicam;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.belribex.vapor.R;

/**
 * Rows of the language panel: each item is a string resource id, the selected row shows its
 * check mark. Texts are read at bind time so a locale change shows on the next refresh.
 */
public class LanguageAdapter extends MultiTypeRecyclerAdapter<Integer> {
    public int selectedIndex = -1;

    public LanguageAdapter(Context context) {
        super(context);
    }

    @Override
    public ImageSize[] getViewTypes() {
        return new ImageSize[]{new ImageSize(0, R.layout.list_item_language)};
    }

    @Override
    public int getViewType(int position) {
        return 0;
    }

    @Override
    public void onItemClick(View itemView, int viewType) {
    }

    /**
     * Rebinds only the old and the new row.
     */
    public void setSelectedIndex(int index) {
        int preIndex = selectedIndex;
        selectedIndex = index;
        if (preIndex != index) {
            if (preIndex != -1) {
                notifyItemChanged(preIndex);
            }
            notifyItemChanged(index);
        }
    }

    @Override
    public void onBindItem(int position, View itemView, int viewType, Integer item) {
        TextView name = (TextView) itemView.findViewById(R.id.tv_language);
        name.setText(item == null ? "" : itemView.getResources().getString(item));
        itemView.findViewById(R.id.igv_selected).setVisibility(position == selectedIndex ? View.VISIBLE : View.INVISIBLE);
    }
}
