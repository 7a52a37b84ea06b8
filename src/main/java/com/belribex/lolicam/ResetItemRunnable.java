/*
 * Task that reverts a text style to not downloading and not downloaded, then redraws its row.
 */
package com.belribex.lolicam;

public class ResetItemRunnable implements Runnable {
    public final TextStyleFragment adapter;
    public final TextStyle2 effect;
    public final int position;

    public ResetItemRunnable(TextStyleFragment textStylesAdapter, TextStyle2 textStyle, int i) {
        this.adapter = textStylesAdapter;
        this.effect = textStyle;
        this.position = i;
    }

    @Override
    public void run() {
        this.effect.setDownloading(false);
        this.effect.setDownloaded(false);
        // Flags are cleared first so the rebind triggered here reads the reset state.
        this.adapter.adapter.notifyItemChanged(this.position);
    }
}
