/*
 * Plain bean holding six string fields about a template. Each field has a getter and setter that
 * store and return the value unchanged, with no validation or conversion.
 */
package com.belribex.lolicam;

public class TemplateInfo {
    public String templateId;
    public String image;
    public String zipurl;

    /**
     * scale, free and md5 are kept as raw strings; any numeric, boolean or hash reading is left to
     * callers.
     */
    public String scale;
    public String free;
    public String md5;

    public String getFree() {
        return free;
    }

    public String getImage() {
        return image;
    }

    public String getMd5() {
        return md5;
    }

    public String getScale() {
        return scale;
    }

    public String getTemplateId() {
        return templateId;
    }

    public String getZipurl() {
        return zipurl;
    }

    public void setFree(String free) {
        this.free = free;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public void setScale(String scale) {
        this.scale = scale;
    }

    public void setTemplateId(String templateId) {
        this.templateId = templateId;
    }

    public void setZipurl(String zipurl) {
        this.zipurl = zipurl;
    }
}
