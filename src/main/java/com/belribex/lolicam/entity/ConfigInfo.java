/*
 * Models an app configuration mapped from JSON, as the Gson SerializedName import shows. It covers
 * an app check flag, the latest version, several URLs, per-slot ad switches, sticker and template
 * ids, a gift entry, full-screen device sizes and limits in ProShowLimit. Nested types only carry
 * values, reads go through the top-level getters, and any object or string field comes back null
 * when its key is missing.
 */
package com.belribex.lolicam.entity;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ConfigInfo {

    /**
     * This is a primitive flag, so a missing key leaves it false rather than null.
     */
    private boolean appCheck;
    /**
     * Kept as a String, so any version ordering is left to callers.
     */
    private String latestAppVer;
    private String helpUrl;
    private String shareUrl;
    private String privacyPolicyUrl;
    private String userProtocolUrl;
    /**
     * adSwitch and interstitialProSwitch are nested objects, so a missing key gives null, not a
     * default object.
     */
    private AdSwitch adSwitch;
    private ProSwitch interstitialProSwitch;
    private StickerNew stickerNew;
    private TemplateNew templateNew;
    private GiftBean gift;
    /**
     * Each entry is one brand, model, width and height record.
     */
    private List<FullScreenBean> fullScreen;
    private ProShowLimit proShowLimit;

    public String getHelpUrl() {
        return helpUrl;
    }

    public void setHelpUrl(String helpUrl) {
        this.helpUrl = helpUrl;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    /**
     * privacyPolicyUrl and userProtocolUrl have getters but no setters. Nothing in this class
     * assigns them, so they are filled only reflectively, as Gson does, or stay null.
     */
    public String getPrivacyPolicyUrl() {
        return privacyPolicyUrl;
    }

    public String getUserProtocolUrl() {
        return userProtocolUrl;
    }

    public String getLatestAppVer() {
        return latestAppVer;
    }

    public void setLatestAppVer(String latestAppVer) {
        this.latestAppVer = latestAppVer;
    }

    public boolean isAppCheck() {
        return appCheck;
    }

    public void setAppCheck(boolean appCheck) {
        this.appCheck = appCheck;
    }

    public AdSwitch getAdSwitch() {
        return adSwitch;
    }

    public void setAdSwitch(AdSwitch adSwitch) {
        this.adSwitch = adSwitch;
    }

    public StickerNew getStickerNew() {
        return stickerNew;
    }

    public void setStickerNew(StickerNew stickerNew) {
        this.stickerNew = stickerNew;
    }

    public TemplateNew getTemplateNew() {
        return templateNew;
    }

    public void setTemplateNew(TemplateNew templateNew) {
        this.templateNew = templateNew;
    }

    public ProSwitch getInterstitialProSwitch() {
        return interstitialProSwitch;
    }

    public void setInterstitialProSwitch(ProSwitch interstitialProSwitch) {
        this.interstitialProSwitch = interstitialProSwitch;
    }

    public GiftBean getGift() {
        return gift;
    }

    public void setGift(GiftBean gift) {
        this.gift = gift;
    }

    public List<FullScreenBean> getFullScreen() {
        return fullScreen;
    }

    /**
     * The list is stored by reference, so later changes to the passed list show here.
     */
    public void setFullScreen(List<FullScreenBean> fullScreen) {
        this.fullScreen = fullScreen;
    }

    public ProShowLimit getProShowLimit() {
        return proShowLimit;
    }

    public void setProShowLimit(ProShowLimit proShowLimit) {
        this.proShowLimit = proShowLimit;
    }

    /**
     * Each field is a String switch for the ad slot of the same name in AdConfigResult's AdConfig,
     * and its accepted values are not checked here.
     */
    public class AdSwitch {

        private String giftBox;
        private String homeBanner;
        private String homeGallery;
        private String launch;
        private String quitApp;
        private String quitPicEdit;
        private String banner;
        private String interstitial;
        private String setting;

        /**
         * The accessors say gifBox but the field is giftBox, as in AdConfig.
         */
        public String getGifBox() {
            return giftBox;
        }

        public void setGifBox(String giftBox) {
            this.giftBox = giftBox;
        }

        public String getHomeBanner() {
            return homeBanner;
        }

        public void setHomeBanner(String homeBanner) {
            this.homeBanner = homeBanner;
        }

        public String getHomeGallery() {
            return homeGallery;
        }

        public void setHomeGallery(String homeGallery) {
            this.homeGallery = homeGallery;
        }

        public String getLaunch() {
            return launch;
        }

        public void setLaunch(String launch) {
            this.launch = launch;
        }

        public String getQuitApp() {
            return quitApp;
        }

        public void setQuitApp(String quitApp) {
            this.quitApp = quitApp;
        }

        public String getQuitPicEdit() {
            return quitPicEdit;
        }

        public void setQuitPicEdit(String quitPicEdit) {
            this.quitPicEdit = quitPicEdit;
        }

        public String getBanner() {
            return banner;
        }

        public void setBanner(String banner) {
            this.banner = banner;
        }

        public String getInterstitial() {
            return interstitial;
        }

        public void setInterstitial(String interstitial) {
            this.interstitial = interstitial;
        }

        public String getSetting() {
            return setting;
        }

        public void setSetting(String setting) {
            this.setting = setting;
        }
    }

    /**
     * StickerNew and TemplateNew each wrap a single id string.
     */
    public class StickerNew {

        private String id;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }
    }

    public class TemplateNew{

        private String id;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }
    }

    /**
     * switch is a Java keyword and cannot name a field, so SerializedName maps the JSON key
     * "switch" onto proSwitch.
     */
    public class ProSwitch {

        @SerializedName("switch")
        private boolean proSwitch=false;
        /**
         * The false initializers match the default for boolean, so a missing key leaves both false
         * however the object is built.
         */
        private boolean beforeSave=false;
        private String url;

        public boolean isProSwitch() {
            return proSwitch;
        }

        public void setProSwitch(boolean proSwitch) {
            this.proSwitch = proSwitch;
        }

        public boolean isBeforeSave() {
            return beforeSave;
        }

        public void setBeforeSave(boolean beforeSave) {
            this.beforeSave = beforeSave;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }

    /**
     * GiftBean is the only static nested class here, so it can be created without a ConfigInfo;
     * the other nested classes need an enclosing instance.
     */
    public static class GiftBean {

        private String icon;
        private String url;

        public String getIcon() {
            return icon;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }

    /**
     * width and height are ints, 0 when absent, and brand and model are strings with no
     * normalization here.
     */
    public class FullScreenBean {

        private String brand;
        private String model;
        private int width;
        private int height;

        public String getBrand() {
            return brand;
        }

        public void setBrand(String brand) {
            this.brand = brand;
        }

        public String getModel() {
            return model;
        }

        public void setModel(String model) {
            this.model = model;
        }

        public int getWidth() {
            return width;
        }

        public void setWidth(int width) {
            this.width = width;
        }

        public int getHeight() {
            return height;
        }

        public void setHeight(int height) {
            this.height = height;
        }
    }

    /**
     * clickSave and appLaunch are plain ints, 0 when absent, and nothing here checks a range.
     */
    public class ProShowLimit {

        private int clickSave;
        private int appLaunch;

        public int getAppLaunch() {
            return appLaunch;
        }

        public void setAppLaunch(int appLaunch) {
            this.appLaunch = appLaunch;
        }

        public int getClickSave() {
            return clickSave;
        }

        public void setClickSave(int clickSave) {
            this.clickSave = clickSave;
        }
    }
}
