/*
 * Binds the text style strip with a single row type. Each bind sets every view from the item, the
 * adapter's isPro and selectedPosition, and setSelectedPosition rebinds just the old and new rows
 * so the border moves.
 */
package com.belribex.lolicam;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.belribex.vapor.R;

/**
 * The text style strip: a preview per style, a border on the selected one, a lock on paid styles
 * for users without Pro and a spinner while a style downloads. Null items are placeholders.
 */
public class TextAdapter extends MultiTypeRecyclerAdapter<TextStyle2> {
    public final Context context;
    public boolean isPro;
    /** -1 means no style is selected. */
    public int selectedPosition = -1;

    public TextAdapter(Context context) {
        super(context);
        this.context = context;
        // Read once here, so a later change of Pro state shows only in a new adapter.
        isPro = StringUtils.checkConfigEnabled(context, R.string.app_secret);
    }

    @Override
    public ImageSize[] getViewTypes() {
        return new ImageSize[]{new ImageSize(0, R.layout.list_item_text_style)};
    }

    @Override
    public int getViewType(int position) {
        return 0;
    }

    @Override
    public void onItemClick(View itemView, int viewType) {
    }

    @Override
    public void onBindItem(int position, View itemView, int viewType, TextStyle2 item) {
        SimpleDraweeView preview = (SimpleDraweeView) itemView.findViewById(R.id.sim_sticker);
        ImageView front = (ImageView) itemView.findViewById(R.id.igv_front);
        View lock = itemView.findViewById(R.id.iv_filter_lock);
        View progress = itemView.findViewById(R.id.pb_download);
        if (item == null) {
            // Rows are recycled, so a placeholder must clear every view that a style row may have
            // set.
            preview.setImageURI((String) null);
            lock.setVisibility(View.GONE);
            progress.setVisibility(View.GONE);
            front.setBackgroundResource(0);
            return;
        }
        preview.setImageURI(item.getImage());
        // Locked means no Pro and an unlockType other than "1"; a null unlockType also counts as
        // locked.
        lock.setVisibility(!isPro && !"1".equals(item.getUnlockType()) ? View.VISIBLE : View.GONE);
        progress.setVisibility(item.isDownloading() ? View.VISIBLE : View.GONE);
        front.setBackgroundResource(position == selectedPosition ? R.drawable.text_style_selected : 0);
    }

    public void setSelectedPosition(int position) {
        int previous = selectedPosition;
        selectedPosition = position;
        // Skips -1 and positions past the end, such as a selection kept after the list shrank, so
        // no row outside the list is notified.
        if (previous != -1 && previous < getItemCount()) {
            notifyItemChanged(previous);
        }
        if (position != -1 && position < getItemCount()) {
            notifyItemChanged(position);
        }
    }

    /**
     * Same as setSelectedPosition.
     */
    public void setSelectedIndex(int index) {
        setSelectedPosition(index);
    }
}
