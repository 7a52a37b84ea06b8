/*
 * Turns a tap on a home-screen gallery entry into an action chosen by a string type code. Plain
 * gallery items may download a file, open a web page or the system viewer, or lead to a template
 * or sticker, which first pass a paywall check. Gallery ads use their own code mapping and report
 * the click before acting. The navigation activity on the host callback is the context for every
 * intent, toast and analytics call.
 */
package com.belribex.lolicam;

import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.belribex.anycam.binding.PaymentActivity;
import com.belribex.vapor.R;

public class GalleryJumpHandler implements NavigationActivity.OnItemClickListener {
    public final NavigationActivity.HomeDataCallback host;

    public GalleryJumpHandler(NavigationActivity.HomeDataCallback host) {
        this.host = host;
    }

    /**
     * The type decides the cast: "gallery" needs a GalleryItem and "galleryAd" needs a
     * GalleryAdItem, and any other type does nothing. The jump or link type must not be null,
     * since hashCode is called on it.
     */
    public void handleJump(Object item, String type) {
        if (type.equals("gallery")) {
            HomeData.Content.GalleryItem galleryItem = (HomeData.Content.GalleryItem) item;
            String jumpType = galleryItem.getJumpType();
            int jumpAction = -1;
            // This is Java's string switch: 49 to 53 are the hash codes of "1" to "5", and equals
            // guards against collisions. Any other value leaves jumpAction at -1, so nothing happens
            // and no stats are sent.
            switch (jumpType.hashCode()) {
                case 49:
                    if (jumpType.equals("1")) {
                        jumpAction = 0;
                        break;
                    }
                    break;
                case 50:
                    if (jumpType.equals("2")) {
                        jumpAction = 1;
                        break;
                    }
                    break;
                case 51:
                    if (jumpType.equals("3")) {
                        jumpAction = 2;
                        break;
                    }
                    break;
                case 52:
                    if (jumpType.equals("4")) {
                        jumpAction = 3;
                        break;
                    }
                    break;
                case 53:
                    if (jumpType.equals("5")) {
                        jumpAction = 4;
                        break;
                    }
                    break;
            }
            // jumpAction 0 downloads, 1 opens WebActivity, 2 opens the system viewer, 3 opens a
            // template and 4 opens a sticker. Each branch first sends the stats request with the
            // gallery id.
            if (jumpAction == 0) {
                ApiClient.get("https://stats.example/api/c.php?appId=404&eventId=" + galleryItem.getGalleryId(), null);
                LoliCamApplication app = LoliCamApplication.instance;
                // The file comes from the jump content and the item's md5, with no stats event
                // attached.
                if (app != null && !app.startDownload(galleryItem.getJumpContent(), galleryItem.getName(), galleryItem.getMd5(), null)) {
                    Toast.makeText(this.host.navigation, this.host.navigation.getResources().getString(R.string.start_downloading), Toast.LENGTH_SHORT).show();
                }
            } else if (jumpAction == 1) {
                ApiClient.get("https://stats.example/api/c.php?appId=404&eventId=" + galleryItem.getGalleryId(), null);
                Intent intent = new Intent(this.host.navigation, WebActivity.class);
                intent.putExtra("url", "" + galleryItem.getJumpContent());
                this.host.navigation.startActivity(intent);
                this.host.navigation.overridePendingTransition(R.anim.push_right_no, R.anim.push_right_no1);
            } else if (jumpAction == 2) {
                ApiClient.get("https://stats.example/api/c.php?appId=404&eventId=" + galleryItem.getGalleryId(), null);
                Intent viewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("" + galleryItem.getJumpContent()));
                this.host.navigation.startActivity(viewIntent);
            } else if (jumpAction == 3) {
                ApiClient.get("https://stats.example/api/c.php?appId=404&eventId=" + galleryItem.getGalleryId(), null);
                // An item counts as free only when its free field is exactly "1"; null or any
                // other value is paid. Paid users skip this check; everyone else gets a
                // pro_introduction event and the payment screen, and the item is not opened.
                if ((galleryItem.getTemplate().getFree() == null || !galleryItem.getTemplate().getFree().equals("1")) && !this.host.navigation.isPaid) {
                    Analytics.logEvent(this.host.navigation, "pro_introduction", "从首页列表");
                    PaymentActivity.startWithAnimation(this.host.navigation, "从首页列表");
                    return;
                }
                galleryItem.getTemplate().getTemplateId();
                galleryItem.getTemplate().getZipurl();
                MainActivity.reservedHookB();
            } else if (jumpAction == 4) {
                ApiClient.get("https://stats.example/api/c.php?appId=404&eventId=" + galleryItem.getGalleryId(), null);
                // Uses the same paywall rule as templates, but reads the free field from the
                // sticker.
                if ((galleryItem.getSticker().getFree() == null || !galleryItem.getSticker().getFree().equals("1")) && !this.host.navigation.isPaid) {
                    Analytics.logEvent(this.host.navigation, "pro_introduction", "从首页列表");
                    PaymentActivity.startWithAnimation(this.host.navigation, "从首页列表");
                    return;
                }
                galleryItem.getSticker().getImage();
                galleryItem.getSticker().getFileType();
                MainActivity.reservedHookA();
            }
        }
        if (type.equals("galleryAd")) {
            HomeData.Content.GalleryAdItem galleryAd = (HomeData.Content.GalleryAdItem) item;
            AdInfo stats = null;
            // The click is reported before the link type is read, so every gallery ad tap is
            // reported, even one whose type matches no case.
            AdUtils.reportAdIfEnabled(12, 2, galleryAd.getId(), galleryAd.getIsStatAd());
            String linkType = galleryAd.getLinkType();
            // The codes map differently from the gallery branch. For example, "3" has hash 51,
            // which gives linkAction 0, the download branch below. "1", "2" and "4" give 1, 2 and
            // 3, and any other value stays -1, which matches none of the branches and does nothing
            // after the click report.
            int linkAction = -1;
            switch (linkType.hashCode()) {
                case 49:
                    if (linkType.equals("1")) {
                        linkAction = 1;
                        break;
                    }
                    break;
                case 50:
                    if (linkType.equals("2")) {
                        linkAction = 2;
                        break;
                    }
                    break;
                case 51:
                    if (linkType.equals("3")) {
                        linkAction = 0;
                        break;
                    }
                    break;
                case 52:
                    if (linkType.equals("4")) {
                        linkAction = 3;
                        break;
                    }
                    break;
            }
            // linkAction 1 opens WebActivity, 2 opens the system viewer and 3 opens payment.
            if (linkAction != 0) {
                if (linkAction == 1) {
                    Intent intent = new Intent(this.host.navigation, WebActivity.class);
                    intent.putExtra("url", "" + galleryAd.getLinkId());
                    this.host.navigation.startActivity(intent);
                    this.host.navigation.overridePendingTransition(R.anim.push_right_no, R.anim.push_right_no1);
                } else if (linkAction == 2) {
                    Intent viewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("" + galleryAd.getLinkId()));
                    this.host.navigation.startActivity(viewIntent);
                } else if (linkAction == 3) {
                    Analytics.logEvent(this.host.navigation, "pro_introduction", "从首页列表");
                    PaymentActivity.startWithAnimation(this.host.navigation, "从首页列表");
                }
            } else {
                // A download sends a second report (12, 3) and builds the (12, 4) event, which is
                // attached to the download only when the ad's stat flag is "1".
                AdUtils.reportAdIfEnabled(12, 3, galleryAd.getId(), galleryAd.getIsStatAd());
                AdInfo adEvent = AdUtils.createEvent(12, 4, galleryAd.getId());
                if (galleryAd.getIsStatAd().equals("1")) {
                    stats = adEvent;
                }
                LoliCamApplication app = LoliCamApplication.instance;
                // With no application instance nothing happens; the toast shows only when
                // startDownload returns false.
                if (app != null && !app.startDownload(galleryAd.getLinkId(), galleryAd.getName(), galleryAd.getMd5(), stats)) {
                    Toast.makeText(this.host.navigation, this.host.navigation.getResources().getString(R.string.start_downloading), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
}
