/*
 * Holds a remote configuration response: a code string and a ConfigData payload that extends
 * ConfigInfo with an AdConfig of named ad slots and a tjUrl string. Every member is a plain field
 * with a getter and setter, with no checks or defaults, so any of them may be null until set.
 */
package com.belribex.lolicam;

import com.belribex.lolicam.entity.ConfigInfo;

public class RemoteConfig {
    /**
     * Null until setData is called or the field is assigned.
     */
    public ConfigData data;
    public String code;
   /**
    * ConfigData is a non-static inner class, so an instance can only be created through an
    * enclosing RemoteConfig instance. It is the whole getConfig data: the app config of
    * ConfigInfo plus the ad slots.
    */
   public class ConfigData extends ConfigInfo {
        public AdConfig adConfig;


        /**
         * Also non-static, so an AdConfig needs an enclosing ConfigData, which in turn needs a
         * RemoteConfig.
         */
        public class AdConfig {
            public String tjUrl;
            /**
             * Nine slots, each an AdItem reference that stays null unless set.
             */
            public AdItem banner,//通用横幅
                    giftBox,//百宝箱
                    homeBanner,//首页横幅
                    homeGallery,//首页相册
                    interstitial,//全屏广告
                    launch,//启动页
                    quitApp,//退出app
                    quitPicEdit,//退出图片编辑
                    setting;

            public AdItem getBanner() {
                return banner;
            }

            /**
             * Reads the giftBox field; this accessor pair is named GifBox while the field is
             * giftBox.
             */
            public AdItem getGifBox() {
                return giftBox;
            }

            public AdItem getHomeBanner() {
                return homeBanner;
            }

            public AdItem getHomeGallery() {
                return homeGallery;
            }

            public AdItem getInterstitial() {
                return interstitial;
            }

            public AdItem getLaunch() {
                return launch;
            }

            public AdItem getQuitApp() {
                return quitApp;
            }

            public AdItem getQuitPicEdit() {
                return quitPicEdit;
            }

            public AdItem getSetting() {
                return setting;
            }

            public String getTjUrl() {
                return tjUrl;
            }

            public void setBanner(AdItem banner) {
                this.banner = banner;
            }

            public void setGifBox(AdItem giftBox) {
                this.giftBox = giftBox;
            }

            public void setHomeBanner(AdItem homeBanner) {
                this.homeBanner = homeBanner;
            }

            public void setHomeGallery(AdItem homeGallery) {
                this.homeGallery = homeGallery;
            }

            public void setInterstitial(AdItem interstitial) {
                this.interstitial = interstitial;
            }

            public void setLaunch(AdItem launch) {
                this.launch = launch;
            }

            public void setQuitApp(AdItem quitApp) {
                this.quitApp = quitApp;
            }

            public void setQuitPicEdit(AdItem quitPicEdit) {
                this.quitPicEdit = quitPicEdit;
            }

            public void setSetting(AdItem setting) {
                this.setting = setting;
            }

            public void setTjUrl(String tjUrl) {
                this.tjUrl = tjUrl;
            }

        }

        /**
         * Returns the stored reference, not a copy, so changes to the returned AdConfig affect
         * this config.
         */
        public AdConfig getAdConfig() {
            return adConfig;
        }

        public void setAdConfig(AdConfig adConfig) {
            this.adConfig = adConfig;
        }
    }

    public ConfigData getData() {
        return data;
    }

    public void setData(ConfigData data) {
        this.data = data;
    }

    /**
     * code is kept as a string and is not parsed or checked here.
     */
    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
