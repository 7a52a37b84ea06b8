package com.belribex.lolicam;

import android.view.View;

import com.belribex.vapor.R;

/**
 * "Save GIF" on the share page of a saved video: shows the saving dialog, gives the page the
 * handler GifExportTask reports to, and starts the export.
 */
public class ShareActionClickListener implements View.OnClickListener {
    public final ShareFragment fragment;

    public ShareActionClickListener(ShareFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        Analytics.logEvent(fragment.getActivity(), "saved_share", "GIF");
        if (fragment.progressDialog == null) {
            fragment.progressDialog = new LoadingDialog(fragment.getActivity(), R.style.DialogTheme, fragment.getString(R.string.saving));
        }
        fragment.progressDialog.show();
        if (fragment.dismissHandler == null) {
            fragment.dismissHandler = fragment.new DismissHandler(fragment);
        }
        fragment.startEncodeThread();
    }
}
