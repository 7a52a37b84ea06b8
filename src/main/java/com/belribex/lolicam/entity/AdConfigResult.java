/*
 * Models an ad configuration response: a code string and a data object whose AdConfig holds one
 * AdItem per ad slot plus a tjUrl string. The classes only store values, and every field stays
 * null until a setter or a deserializer fills it, so callers must check each slot.
 */
package com.belribex.lolicam.entity;

import com.belribex.lolicam.AdItem;

public class AdConfigResult {

    /**
     * code is kept as a String, so any comparison against a success value is left to callers.
     */
    private String code;
    private AdConfigData data;


    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public AdConfigData getData() {
        return data;
    }

    public void setData(AdConfigData data) {
        this.data = data;
    }

    /**
     * AdConfigData and AdConfig are inner, not static, classes, so code that creates them with new
     * needs an enclosing instance, as in result.new AdConfigData().
     */
    public class AdConfigData {

        private AdConfig adConfig;


        public AdConfig getAdConfig() {
            return adConfig;
        }

        public void setAdConfig(AdConfig adConfig) {
            this.adConfig = adConfig;
        }

        /**
         * Its nine AdItem slots match by name the nine String switches in ConfigInfo.AdSwitch.
         */
        public class AdConfig {

            private AdItem banner;
            private AdItem giftBox;
            private AdItem homeBanner;
            private AdItem homeGallery;
            private AdItem interstitial;
            private AdItem launch;
            private AdItem quitApp;
            private AdItem quitPicEdit;
            private AdItem setting;
            /**
             * tjUrl is the only entry that is not an AdItem, and it is stored as given.
             */
            private String tjUrl;


            /**
             * The accessors are spelled gifBox while the field is giftBox, so bean-style tools see
             * a gifBox property and field-based mappers see a giftBox key.
             */
            public AdItem getGifBox() {
                return giftBox;
            }

            public void setGifBox(AdItem giftBox) {
                this.giftBox = giftBox;
            }

            public AdItem getHomeBanner() {
                return homeBanner;
            }

            public void setHomeBanner(AdItem homeBanner) {
                this.homeBanner = homeBanner;
            }

            public AdItem getHomeGallery() {
                return homeGallery;
            }

            public void setHomeGallery(AdItem homeGallery) {
                this.homeGallery = homeGallery;
            }

            public AdItem getLaunch() {
                return launch;
            }

            public void setLaunch(AdItem launch) {
                this.launch = launch;
            }

            public AdItem getQuitApp() {
                return quitApp;
            }

            public void setQuitApp(AdItem quitApp) {
                this.quitApp = quitApp;
            }

            public AdItem getQuitPicEdit() {
                return quitPicEdit;
            }

            public void setQuitPicEdit(AdItem quitPicEdit) {
                this.quitPicEdit = quitPicEdit;
            }

            public String getTjUrl() {
                return tjUrl;
            }

            public void setTjUrl(String tjUrl) {
                this.tjUrl = tjUrl;
            }

            public AdItem getSetting() {
                return setting;
            }

            public void setSetting(AdItem setting) {
                this.setting = setting;
            }

            public AdItem getInterstitial() {
                return interstitial;
            }

            public void setInterstitial(AdItem interstitial) {
                this.interstitial = interstitial;
            }

            public AdItem getBanner() {
                return banner;
            }

            public void setBanner(AdItem banner) {
                this.banner = banner;
            }
        }
    }
}
