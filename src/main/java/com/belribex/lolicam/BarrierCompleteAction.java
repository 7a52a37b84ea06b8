package com.belribex.lolicam;

/**
 * Runs when the image, json and font of a text style have all been downloaded: rechecks the
 * files, clears the downloading state, redraws the row and applies the style if it is still the
 * one the user tapped.
 */
public class BarrierCompleteAction implements Runnable {
    public final TextStyleFragment fragment;
    public final TextStyle2 style;
    public final int index;

    public BarrierCompleteAction(TextStyleFragment fragment, TextStyle2 style, int index) {
        this.fragment = fragment;
        this.style = style;
        this.index = index;
    }

    @Override
    public void run() {
        if (fragment.getActivity() == null) {
            return;
        }
        fragment.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                fragment.checkDownloaded(style);
                style.setDownloading(false);
                fragment.adapter.notifyItemChanged(index);
                if (style.isDownloaded() && fragment.selectedIndex == index) {
                    fragment.selectStyle(index, false);
                }
            }
        });
    }
}
