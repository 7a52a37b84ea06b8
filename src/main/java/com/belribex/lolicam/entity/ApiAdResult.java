package com.belribex.lolicam.entity;

import java.util.List;

/**
 * Wraps the ad payload. data is null until set.
 */
public class ApiAdResult {

    private ApiAdData data;

    public ApiAdData getData() {
        return data;
    }

    public void setData(ApiAdData data) {
        this.data = data;
    }

    /**
     * A non-static inner class, so an instance needs an enclosing ApiAdResult to be created.
     */
    public class ApiAdData {

        private ApiAdInfo launch;
        /**
         * Returned and stored as the same list object, not a copy. It is null, not empty, when
         * unset.
         */
        private List<ApiAdInfo> list;
        private ApiAdInfo banner;
        private String type;
        private ApiAdInfo interstitial;
        private ApiAdInfo giftBox;

        public ApiAdInfo getLaunch() {
            return launch;
        }

        public void setLaunch(ApiAdInfo launch) {
            this.launch = launch;
        }

        public List<ApiAdInfo> getList() {
            return list;
        }

        public void setList(List<ApiAdInfo> list) {
            this.list = list;
        }

        public ApiAdInfo getBanner() {
            return banner;
        }

        public void setBanner(ApiAdInfo banner) {
            this.banner = banner;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public ApiAdInfo getInterstitial() {
            return interstitial;
        }

        public void setInterstitial(ApiAdInfo interstitial) {
            this.interstitial = interstitial;
        }

        public ApiAdInfo getGiftBox() {
            return giftBox;
        }

        public void setGiftBox(ApiAdInfo giftBox) {
            this.giftBox = giftBox;
        }
    }
}
