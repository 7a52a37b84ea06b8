package com.belribex.lolicam;

/**
 * The sticker a home banner or gallery entry opens (jump type "5"): free is "1" for a free sticker,
 * image its picture and fileType its kind. Filled by Gson from the getHome reply.
 */
public class StickerInfo {
    public String free;
    public String image;
    public String fileType;

    public String getFree() {
        return free;
    }

    public String getImage() {
        return image;
    }

    public String getFileType() {
        return fileType;
    }
}
