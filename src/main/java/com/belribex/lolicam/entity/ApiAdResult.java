/*
 * Models an ad API response whose data holds single AdItems for the launch, banner, interstitial
 * and giftBox slots, a list of further AdItems and a type string. Values are stored as given and
 * stay null until set.
 */
package com.belribex.lolicam.entity;

import com.belribex.lolicam.AdItem;

import java.util.List;

public class ApiAdResult {

    private ApiAdData data;

    public ApiAdData getData() {
        return data;
    }

    public void setData(ApiAdData data) {
        this.data = data;
    }

    /**
     * ApiAdData is an inner, not static, class, so creating it with new needs an ApiAdResult
     * instance.
     */
    public class ApiAdData {

        private AdItem launch;
        private List<AdItem> list;
        private AdItem banner;
        private String type;
        private AdItem interstitial;
        private AdItem giftBox;

        public AdItem getLaunch() {
            return launch;
        }

        public void setLaunch(AdItem launch) {
            this.launch = launch;
        }

        /**
         * Returns the stored list itself, so changes made through it show in this object.
         */
        public List<AdItem> getList() {
            return list;
        }

        public void setList(List<AdItem> list) {
            this.list = list;
        }

        public AdItem getBanner() {
            return banner;
        }

        public void setBanner(AdItem banner) {
            this.banner = banner;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public AdItem getInterstitial() {
            return interstitial;
        }

        public void setInterstitial(AdItem interstitial) {
            this.interstitial = interstitial;
        }

        public AdItem getGiftBox() {
            return giftBox;
        }

        public void setGiftBox(AdItem giftBox) {
            this.giftBox = giftBox;
        }
    }
}
