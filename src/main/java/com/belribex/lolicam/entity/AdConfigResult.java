package com.belribex.lolicam.entity;

/**
 * The ad-config response. code is a String, so compare it with equals. data and every nested field
 * stay null until set.
 */
public class AdConfigResult {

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
     * This is a non-static inner class, as is AdConfig, so each instance holds a reference to an
     * enclosing outer instance. Creating one directly needs that outer object.
     */
    public class AdConfigData {

        private AdConfig adConfig;


        public AdConfig getAdConfig() {
            return adConfig;
        }

        public void setAdConfig(AdConfig adConfig) {
            this.adConfig = adConfig;
        }

        public class AdConfig {

            /**
             * Each placement is null when it was never set. Check before use.
             */
            private AdConfigInfo banner;
            private AdConfigInfo giftBox;
            private AdConfigInfo homeBanner;
            private AdConfigInfo homeGallery;
            private AdConfigInfo interstitial;
            private AdConfigInfo launch;
            private AdConfigInfo quitApp;
            private AdConfigInfo quitPicEdit;
            private AdConfigInfo setting;
            private String tjUrl;


            /**
             * The accessors are spelled gifBox but the field is giftBox. Mapping by field name
             * sees giftBox, while mapping by accessor name sees gifBox, so rename both together.
             */
            public AdConfigInfo getGifBox() {
                return giftBox;
            }

            public void setGifBox(AdConfigInfo giftBox) {
                this.giftBox = giftBox;
            }

            public AdConfigInfo getHomeBanner() {
                return homeBanner;
            }

            public void setHomeBanner(AdConfigInfo homeBanner) {
                this.homeBanner = homeBanner;
            }

            public AdConfigInfo getHomeGallery() {
                return homeGallery;
            }

            public void setHomeGallery(AdConfigInfo homeGallery) {
                this.homeGallery = homeGallery;
            }

            public AdConfigInfo getLaunch() {
                return launch;
            }

            public void setLaunch(AdConfigInfo launch) {
                this.launch = launch;
            }

            public AdConfigInfo getQuitApp() {
                return quitApp;
            }

            public void setQuitApp(AdConfigInfo quitApp) {
                this.quitApp = quitApp;
            }

            public AdConfigInfo getQuitPicEdit() {
                return quitPicEdit;
            }

            public void setQuitPicEdit(AdConfigInfo quitPicEdit) {
                this.quitPicEdit = quitPicEdit;
            }

            public String getTjUrl() {
                return tjUrl;
            }

            public void setTjUrl(String tjUrl) {
                this.tjUrl = tjUrl;
            }

            public AdConfigInfo getSetting() {
                return setting;
            }

            public void setSetting(AdConfigInfo setting) {
                this.setting = setting;
            }

            public AdConfigInfo getInterstitial() {
                return interstitial;
            }

            public void setInterstitial(AdConfigInfo interstitial) {
                this.interstitial = interstitial;
            }

            public AdConfigInfo getBanner() {
                return banner;
            }

            public void setBanner(AdConfigInfo banner) {
                this.banner = banner;
            }
        }
    }
}
