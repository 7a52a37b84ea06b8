/*
 * Mutable holder for one share option's text, links and image. A new instance starts disabled with
 * an empty key and label, and every other string stays null until assigned.
 */
package com.belribex.lolicam;

public final class ShareInfo {
    public String channel;
    public boolean enabled;
    public String extra;
    public String linkUrl;
    public String shareUrl;
    public String subtitle;
    public String title;
    public String imageUrl;
    public String content;
    public String key;
    public String label;


    public ShareInfo() {
        this.enabled = false;
        this.key = "";
        this.label = "";
    }
}
