/*
 * Handles the three actions of the exit-ad dialog that MainActivity shows on back. Cancel closes
 * the dialog, confirm logs an exit and closes through the default back handling, and an ad tap
 * reports the click and opens the ad's link according to its type. adDialogFragment and adData are
 * read from the activity at tap time, so both must still be set then.
 */
package com.belribex.lolicam;

import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.belribex.vapor.R;

public class MainAdDialogListener implements LockDialogFragment.DialogActionListener {
    private final MainActivity mainActivity;

    public MainAdDialogListener(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    @Override
    public void onCancel() {
        // Dismisses whichever dialog the activity holds in adDialogFragment at tap time.
        mainActivity.adDialogFragment.dismiss();
    }

    @Override
    public void onConfirm() {
        Analytics.logEvent(mainActivity, "main_exit");
        // Goes through superOnBackPressed, because MainActivity's own onBackPressed could show
        // this dialog again.
        mainActivity.superOnBackPressed();
    }

    @Override
    public void onAdClick() {
        String linkType = mainActivity.adData.getLinkType();
        String linkId = mainActivity.adData.getLinkId();

        // 统计
        AdUtils.reportAdIfEnabled(4, 2, mainActivity.adData.getId(), mainActivity.adData.getIsStatAd());

        // Link type "1" opens the id as a URL in WebActivity, "2" hands it to the system as a VIEW
        // intent, and "3" starts a download; any other type only reports the click.
        if ("1".equals(linkType)) {
            Intent intent = new Intent(mainActivity, WebActivity.class);
            intent.putExtra("url", "" + linkId);
            mainActivity.startActivity(intent);
            mainActivity.overridePendingTransition(R.anim.push_right_no, R.anim.push_right_no1);
        } else if ("2".equals(linkType)) {
            Uri uri = Uri.parse("" + linkId);
            Intent viewIntent = new Intent("android.intent.action.VIEW", uri);
            mainActivity.startActivity(viewIntent);
        } else if ("3".equals(linkType)) {
            // 如果是广告统计 ,是否需要上传统计数据
            AdUtils.reportAdIfEnabled(4, 3, mainActivity.adData.getId(), mainActivity.adData.getIsStatAd());
            AdInfo reportInfo = AdUtils.createEvent(4, 4, mainActivity.adData.getId());
            // The download carries a report event only when isStatAd is "1"; the toast appears
            // when startDownload returns false.
            AdInfo uploadInfo = mainActivity.adData.getIsStatAd().equals("1") ? reportInfo : null;
            LoliCamApplication app = LoliCamApplication.instance;
            if (app != null && !app.startDownload(linkId, mainActivity.adData.getName(), mainActivity.adData.getMd5(), uploadInfo)) {
                Toast.makeText(mainActivity, mainActivity.getResources().getString(R.string.start_downloading), Toast.LENGTH_SHORT).show();
            }
        }
    }
}
