/*
 * Asset sticker that also carries a file type string, with a getter and setter.
 */
package com.belribex.lolicam;

public class TypedFileItem extends AssetSticker {
    public String fileType;

    public String getFileType() {
        return this.fileType;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }
}
