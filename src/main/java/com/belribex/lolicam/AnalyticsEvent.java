/*
 * Plain data holder for one analytics record, made of seven string fields that each have a getter
 * and a setter. The fields are also public, so code may write them directly. Nothing is checked or
 * converted, and any field stays null until it is set.
 */
package com.belribex.lolicam;

public class AnalyticsEvent {
    public String appver;
    public String channel;
    public String event;
    public String network;
    public String osid;
    public String source;
    public String ts;

    public String getAppver() {
        return appver;
    }

    public String getChannel() {
        return channel;
    }

    public String getEvent() {
        return event;
    }

    public String getNetwork() {
        return network;
    }

    public String getOsid() {
        return osid;
    }

    public String getSource() {
        return source;
    }

    public String getTs() {
        return ts;
    }

    public void setAppver(String appver) {
        this.appver = appver;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public void setEvent(String event) {
        this.event = event;
    }

    public void setNetwork(String network) {
        this.network = network;
    }

    public void setOsid(String osid) {
        this.osid = osid;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setTs(String ts) {
        this.ts = ts;
    }
}
