/*
 * Mutable holder pairing a channel string with a starter flag; the public fields and the setters
 * write the same state.
 */
package com.belribex.lolicam;

public class ChannelInfo {
    public String channel;
    public boolean isStarter;

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public void setStarter(boolean starter) {
        this.isStarter = starter;
    }

    public String getChannel() {
        return this.channel;
    }

    public boolean isStarter() {
        return this.isStarter;
    }
}
