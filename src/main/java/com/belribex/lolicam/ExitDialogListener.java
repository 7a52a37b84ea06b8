/*
 * Handles the buttons of the exit-ad dialog that NavigationActivity shows on back press.
 * Confirming leaves through the activity's base back handling, and cancelling dismisses the
 * dialog. Tapping the ad passes the click to reportAdIfEnabled, then opens, views or downloads the
 * ad's link according to its link type. Every handler reads the ad from the activity's
 * interstitialAd field, so that field must be set while the dialog is up.
 */
package com.belribex.lolicam;

import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.belribex.vapor.R;

public class ExitDialogListener implements LockDialogFragment.DialogActionListener {

    public final NavigationActivity host;

    public ExitDialogListener(NavigationActivity activity) {
        host = activity;
    }

    @Override
    public void onConfirm() {
        Analytics.logEvent(host, "main_exit");
        // This calls the base back handling directly, so the activity's onBackPressed override,
        // which would show this dialog again, is skipped.
        host.performDefaultBackPressed();
    }

    @Override
    public void onCancel() {
        host.adDialogFragment.dismiss();
    }

    @Override
    public void onAdClick() {
        String linkType = host.interstitialAd.getLinkType();
        String linkId = host.interstitialAd.getLinkId();

        AdUtils.reportAdIfEnabled(4, 2, host.interstitialAd.getId(), host.interstitialAd.getIsStatAd());

        // Link type "1" opens the link in WebActivity, "2" opens it in any viewer for the URI, and
        // "3" starts a download. Any other value only gets the report above.
        if ("1".equals(linkType)) {
            Intent intent = new Intent(host, WebActivity.class);
            intent.putExtra("url", linkId + "");
            host.startActivity(intent);
            host.overridePendingTransition(R.anim.push_right_no, R.anim.push_right_no1);
        } else if ("2".equals(linkType)) {
            Uri uri = Uri.parse(linkId + "");
            Intent viewIntent = new Intent(Intent.ACTION_VIEW, uri);
            host.startActivity(viewIntent);
        } else if ("3".equals(linkType)) {
            AdUtils.reportAdIfEnabled(4, 3, host.interstitialAd.getId(), host.interstitialAd.getIsStatAd());
            //下载
            AdInfo event = AdUtils.createEvent(4, 4, host.interstitialAd.getId());// 下载
            AdInfo callback = null;
            // The event is handed to startDownload only when isStatAd is "1"; otherwise null is
            // passed.
            if (host.interstitialAd.getIsStatAd().equals("1")) {
                callback = event;
            }
            LoliCamApplication app = LoliCamApplication.instance;
            if (app != null && !app.startDownload(linkId, host.interstitialAd.getName(), host.interstitialAd.getMd5(), callback)) {
                Toast.makeText(host, host.getResources().getString(R.string.start_downloading), Toast.LENGTH_SHORT).show();
            }
        }
    }
}
