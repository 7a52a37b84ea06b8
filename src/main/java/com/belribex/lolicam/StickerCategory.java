package com.belribex.lolicam;

/**
 * One category of the online sticker panel (getStickerConfig.php): its name and lscId.
 */
public class StickerCategory {
    public String name;
    public String lscId;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLscId() {
        return lscId;
    }

    public void setLscId(String lscId) {
        this.lscId = lscId;
    }
}
