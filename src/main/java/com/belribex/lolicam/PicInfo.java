/*
 * Plain holder for a picture's image string and id, with getters and setters that perform no
 * checks.
 */
package com.belribex.lolicam;

public class PicInfo {

    public String image;
    public String picId;

    public String getImage() {
        return image;
    }

    public String getPicId() {
        return picId;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setPicId(String picId) {
        this.picId = picId;
    }
}
