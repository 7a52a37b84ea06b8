package com.belribex.lolicam;

/**
 * One ad as the server sends it (launch, quit, banner, interstitial, setting and gift ads), and
 * one ad slot of the config's adConfig (appId, posType, extra and eventId name the query of the
 * slot's tracking reports). Gson fills the fields by name; a field the JSON lacks stays null.
 */
public class AdItem {
    public String id;
    public String image;
    /** "1" in-app web page, "2" browser, "3" apk download. */
    public String linkType;
    public String linkId;
    /** "1" when views and clicks of this ad are reported. */
    public String isStatAd;
    public String name;
    public String md5;
    public String type;
    public String color;
    public String description;

    public String appId;
    public String posType;
    /** Query names of the ad id and the pro flag, in that order. */
    public String[] extra;
    /** Event ids of view, click, download start and download done, in that order. */
    public String[] eventId;

    public String getId() {
        return id;
    }

    public String getImage() {
        return image;
    }

    public String getLinkType() {
        return linkType;
    }

    public String getLinkId() {
        return linkId;
    }

    public String getIsStatAd() {
        return isStatAd;
    }

    public String getName() {
        return name;
    }

    public String getMd5() {
        return md5;
    }

    public String getType() {
        return type;
    }

    public String getColor() {
        return color;
    }

    public String getDescription() {
        return description;
    }

    public String getAppId() {
        return appId;
    }

    public String getPosType() {
        return posType;
    }

    public String[] getExtra() {
        return extra;
    }

    public String[] getEventId() {
        return eventId;
    }
}
