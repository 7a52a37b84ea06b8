/*
 * On click, clears the share fragment's GIF cache and finishes its activity. When the
 * navigation_activity boolean resource is true and MainActivity.instance exists, it also finishes
 * that main activity. Nothing happens if the fragment has no activity.
 */
package com.belribex.lolicam;

import android.view.View;

import com.belribex.vapor.R;

public class ExitClickListener implements View.OnClickListener {
    public final ShareFragment fragment;

    public ExitClickListener(ShareFragment shareFragment) {
        this.fragment = shareFragment;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        if (this.fragment.getActivity() != null && this.fragment.getActivity().getResources().getBoolean(R.bool.navigation_activity) && MainActivity.instance != null) {
            this.fragment.clearGifCache();
            this.fragment.getActivity().finish();
            MainActivity.instance.finish();
        } else if (this.fragment.getActivity() != null) {
            this.fragment.clearGifCache();
            this.fragment.getActivity().finish();
        }
    }
}
