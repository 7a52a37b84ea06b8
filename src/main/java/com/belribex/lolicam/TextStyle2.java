package com.belribex.lolicam;

/**
 * One text style of getStyleText.php: its preview image, the json and font files with their md5,
 * and the unlock type ("1" is free). downloading and downloaded are local state of the panel.
 */
public class TextStyle2 {
    public String textStyleId;
    public String image;
    public String jsonUrl;
    public String fontUrl;
    public String jsonMd5;
    public String fontMd5;
    public String unlockType;
    public transient boolean downloading;
    public transient boolean downloaded;

    public String getTextStyleId() {
        return textStyleId;
    }

    public String getImage() {
        return image;
    }

    public String getJsonUrl() {
        return jsonUrl;
    }

    public String getFontUrl() {
        return fontUrl;
    }

    public String getJsonMd5() {
        return jsonMd5;
    }

    public String getFontMd5() {
        return fontMd5;
    }

    public String getUnlockType() {
        return unlockType;
    }

    public boolean isDownloading() {
        return downloading;
    }

    public void setDownloading(boolean downloading) {
        this.downloading = downloading;
    }

    public boolean isDownloaded() {
        return downloaded;
    }

    public void setDownloaded(boolean downloaded) {
        this.downloaded = downloaded;
    }
}
