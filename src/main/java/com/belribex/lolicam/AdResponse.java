/*
 * Holds a parsed ad configuration: an outer wrapper whose single data field carries one AdItem per
 * ad slot, a list of further items and a type string. Every field is public and mirrored by a
 * plain getter and setter, so values can be read or set either way. Nothing is validated or
 * defaulted, so any slot that was never set stays null.
 */
package com.belribex.lolicam;

import java.util.List;

/**
 * Ad Response
 */
public class AdResponse {
    public AdConfig data;

    public AdConfig getData() {
        return data;
    }

    public void setData(AdConfig data) {
        this.data = data;
    }

    /**
     * AdConfig is a non-static inner class, so each instance holds a reference to an AdResponse
     * and cannot be created without one (outer.new AdConfig()).
     */
    public class AdConfig{
        public AdItem launch;//启动
        public AdItem quit;//退出广告
        public AdItem quitPicEdit;
        public AdItem banner;//Banner
        public AdItem interstitial;//插屏
        public AdItem giftBox;
        public List<AdItem> list;
        public String type;

        public AdItem getBanner() {
            return banner;
        }

        public AdItem getGiftBox() {
            return giftBox;
        }

        public AdItem getInterstitial() {
            return interstitial;
        }

        public AdItem getLaunch() {
            return launch;
        }

        public List<AdItem> getList() {
            return list;
        }

        public AdItem getQuit() {
            return quit;
        }

        public AdItem getQuitPicEdit() {
            return quitPicEdit;
        }

        public String getType() {
            return type;
        }

        public void setBanner(AdItem banner) {
            this.banner = banner;
        }

        public void setGiftBox(AdItem giftBox) {
            this.giftBox = giftBox;
        }

        public void setInterstitial(AdItem interstitial) {
            this.interstitial = interstitial;
        }

        public void setLaunch(AdItem launch) {
            this.launch = launch;
        }

        public void setList(List<AdItem> list) {
            this.list = list;
        }

        public void setQuit(AdItem quit) {
            this.quit = quit;
        }

        public void setQuitPicEdit(AdItem quitPicEdit) {
            this.quitPicEdit = quitPicEdit;
        }

        public void setType(String type) {
            this.type = type;
        }
    }

}
