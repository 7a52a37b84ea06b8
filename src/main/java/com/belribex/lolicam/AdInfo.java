/*
 * A plain mutable record for one ad entry. It has public fields and matching getters and setters,
 * with no validation. Unset fields keep Java defaults: 0 for the numbers and null for adId and
 * isStatAd. Note that isStatAd is held as a String, not a boolean, so callers compare its text.
 */
package com.belribex.lolicam;

public class AdInfo {

    public long id;
    public String adId;
    public int adType;
    public int contentType;
    public String isStatAd;
    public long showTime;

    public String getAdId() {
        return adId;
    }

    public int getAdType() {
        return adType;
    }

    public int getContentType() {
        return contentType;
    }

    public long getId() {
        return id;
    }

    public String getIsStatAd() {
        return isStatAd;
    }

    public long getShowTime() {
        return showTime;
    }

    public void setAdId(String adId) {
        this.adId = adId;
    }

    public void setAdType(int adType) {
        this.adType = adType;
    }

    public void setContentType(int contentType) {
        this.contentType = contentType;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setIsStatAd(String isStatAd) {
        this.isStatAd = isStatAd;
    }

    public void setShowTime(long showTime) {
        this.showTime = showTime;
    }
}
