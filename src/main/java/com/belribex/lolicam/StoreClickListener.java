/*
 * On click, refreshes the fragment's build flags and logs main_store_click with a label of Pro
 * user or regular user, chosen from sdkReady. It then opens the stored url in WebActivity.
 */
package com.belribex.lolicam;

import android.view.View;

public class StoreClickListener implements View.OnClickListener {
    public final SelectPhotoFragment owner;
    public final String url;
    public StoreClickListener(SelectPhotoFragment fragment, String url) {
        owner = fragment;
        this.url = url;
    }

    @Override
    public void onClick(View v) {
        // Runs before sdkReady is read for the analytics label.
        owner.readBuildFlags();
        String userType = owner.sdkReady ? "Pro用户" : "普通用户";
        Analytics.logEvent(owner.getActivity(), "main_store_click", userType);
        WebActivity.start(owner.getActivity(), url);
    }
}
