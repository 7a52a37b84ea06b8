package com.belribex.lolicam;

/**
 * One entry of the resource statistics (resStat.php metaJson): "use" or "save" of a template
 * (tid) or a sticker (sid). Fields left null are left out of the JSON.
 */
public class StatItem {
    public String type;
    public String tid;
    public String sid;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTid() {
        return tid;
    }

    public void setTid(String tid) {
        this.tid = tid;
    }

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }
}
