/*
 * Answers the three actions of a lock dialog for a CutpasteActivity. Cancel dismisses the
 * activity's compileDialog. Confirm logs an edit_exit event and closes the editor through the
 * activity's ad path. The ad action reports the click and then follows the native ad's link type.
 */
package com.belribex.lolicam;

import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.belribex.vapor.R;

public class CutpasteClickListener implements LockDialogFragment.DialogActionListener {
    public final CutpasteActivity activity;

    public CutpasteClickListener(CutpasteActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel() {
        activity.compileDialog.dismiss();
    }

    @Override
    public void onConfirm() {
        Analytics.logEvent(activity, "edit_exit");
        CutpasteActivity.closeEditorAfterAd(activity);
    }

    @Override
    public void onAdClick() {
        String linkType = activity.nativeAd.getLinkType();
        String linkId = activity.nativeAd.getLinkId();

        AdUtils.reportAdIfEnabled(5, 2, activity.nativeAd.getId(), activity.nativeAd.getIsStatAd());
        // Type "1" opens the link id in WebActivity, "2" hands it to the system viewer as a URI,
        // and "3" downloads it; any other type only sends the click report above.
        if ("1".equals(linkType)) {
            Intent intent = new Intent(activity, WebActivity.class);
            intent.putExtra("url", "" + linkId);
            activity.startActivity(intent);
            activity.overridePendingTransition(R.anim.push_right_no, R.anim.push_right_no1);
        } else if ("2".equals(linkType)) {
            Uri uri = Uri.parse("" + linkId);
            Intent it = new Intent(Intent.ACTION_VIEW, uri);
            activity.startActivity(it);
        } else if ("3".equals(linkType)) {
            AdUtils.reportAdIfEnabled(5, 3, activity.nativeAd.getId(), activity.nativeAd.getIsStatAd());
            AdInfo stats = AdUtils.createEvent(5, 4, activity.nativeAd.getId());
            // The download carries the event built with codes 5 and 4 only when the ad's stat flag
            // is "1"; otherwise it starts with null stats.
            if (!activity.nativeAd.getIsStatAd().equals("1")) {
                stats = null;
            }
            LoliCamApplication app = LoliCamApplication.instance;
            // With no application instance nothing happens; the toast shows only when
            // startDownload returns false.
            if (app != null && !app.startDownload(linkId, activity.nativeAd.getName(), activity.nativeAd.getMd5(), stats)) {
                Toast.makeText(activity, activity.getResources().getString(R.string.start_downloading), Toast.LENGTH_SHORT).show();
            }
        }
    }
}
