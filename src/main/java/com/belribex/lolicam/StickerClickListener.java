package com.belribex.lolicam;

import android.view.View;

import com.belribex.anycam.binding.PaymentActivity;

/**
 * A tap on a brush of the doodle panel: a locked brush opens the Pro screen for users without
 * Pro; any other brush is selected and handed to the scrawl view.
 */
public class StickerClickListener implements View.OnClickListener {
    public final StickerAdapter adapter;
    public final int position;
    public final ScrawlItem item;

    public StickerClickListener(StickerAdapter adapter, int position, ScrawlItem item) {
        this.adapter = adapter;
        this.position = position;
        this.item = item;
    }

    @Override
    public void onClick(View view) {
        ScrawlWidthListFragment panel = adapter.listener;
        if (panel == null || panel.getActivity() == null) {
            return;
        }
        if (item.isLock() && !adapter.unlocked) {
            PaymentActivity.startWithAnimation(panel.getActivity(), "从涂鸦");
            return;
        }
        int previous = adapter.selectedPosition;
        adapter.selectedPosition = position;
        if (previous != -1) {
            adapter.notifyItemChanged(previous);
        }
        adapter.notifyItemChanged(position);
        CutPasteCanvasFragment canvas = ((CutpasteActivity) panel.getActivity()).canvasFragment;
        if (canvas != null && canvas.scrawlFragment != null) {
            canvas.scrawlFragment.applyBrush(item);
        }
    }
}
