/*
 * Click handler for an ad shown on WelcomeActivity: it reports the click, then opens the ad's link
 * according to its link type.
 */
package com.belribex.lolicam;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import com.belribex.vapor.R;

public class LinkClickListener implements View.OnClickListener {
    public final WelcomeActivity activity;

    public final AdItem ad;

    public LinkClickListener(WelcomeActivity activity, AdItem ad) {
        this.activity = activity;
        this.ad = ad;
    }

    @Override
    public void onClick(View v) {
        String linkType = ad.getLinkType();
        String linkUrl = ad.getLinkId();
        AdUtils.reportAdIfEnabled(6, 2, this.ad.getId(), this.ad.getIsStatAd());
        // Type 1 opens the link in WebActivity, type 2 hands the URI to any app that can view it,
        // and type 3 downloads it through the application. Any other type only reports the click.
        if ("1".equals(linkType)) {
            Intent intent = new Intent(activity, WebActivity.class);
            // Prefixing "" turns a null link into the text "null" rather than passing null.
            intent.putExtra("url", "" + linkUrl);
            activity.startActivity(intent);
            activity.overridePendingTransition(R.anim.push_right_no, R.anim.push_right_no1);
        } else if ("2".equals(linkType)) {
            Uri uri = Uri.parse("" + linkUrl);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            activity.startActivity(intent);
        } else if ("3".equals(linkType)) {
            AdUtils.reportAdIfEnabled(6, 3, this.ad.getId(), this.ad.getIsStatAd());
            AdInfo listener = AdUtils.createEvent(6, 4, this.ad.getId());
            // The download listener is kept only for ads whose stat flag is "1".
            if (!this.ad.getIsStatAd().equals("1")) {
                listener = null;
            }
            LoliCamApplication application = LoliCamApplication.instance;
            // The toast shows only when the application exists and startDownload returns false.
            if (!(application == null || application.startDownload(linkUrl, this.ad.getName(), this.ad.getMd5(), listener))) {
                Toast.makeText(this.activity, this.activity.getResources().getString(R.string.start_downloading), Toast.LENGTH_SHORT).show();
            }
        }
    }
}
