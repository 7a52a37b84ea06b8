/*
 * Holds one sticker's record: enable and flipped flags plus the string attributes alpha, jd,
 * pointx, pointy, screenwidth, sfxs, index, frame, angle, file, bounds and data_id. Every
 * attribute other than the two flags is a String, so callers parse numbers and must handle null.
 * Fields are declared between the accessor groups rather than at the top.
 */
package com.belribex.lolicam.entity;

public class TuleEdtStickers {

    /**
     * A new instance starts enabled and unflipped until the setters say otherwise.
     */
    private boolean enable = true;
    private boolean flipped = false;
    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public boolean getFlipped() {
        return flipped;
    }

    public void setFlipped(boolean flipped) {
        this.flipped = flipped;
    }

    /**
     * alpha and angle are strings as well, so a value like "0.5" stays text until a caller parses
     * it.
     */
    private String alpha;
    private String jd;

    public String getAlpha() {
        return alpha;
    }

    public void setAlpha(String alpha) {
        this.alpha = alpha;
    }

    public String getJd() {
        return jd;
    }

    public void setJd(String jd) {
        this.jd = jd;
    }

    public String getPointx() {
        return pointx;
    }

    public void setPointx(String pointx) {
        this.pointx = pointx;
    }

    public String getPointy() {
        return pointy;
    }

    public void setPointy(String pointy) {
        this.pointy = pointy;
    }

    public String getScreenwidth() {
        return screenwidth;
    }

    public void setScreenwidth(String screenwidth) {
        this.screenwidth = screenwidth;
    }

    public String getSfxs() {
        return sfxs;
    }

    public void setSfxs(String sfxs) {
        this.sfxs = sfxs;
    }

    private String pointx;
    private String pointy;
    private String screenwidth;
    private String sfxs;

    public String getIndex() {
        return index;
    }

    public void setIndex(String index) {
        this.index = index;
    }

    public String getFrame() {
        return frame;
    }

    public void setFrame(String frame) {
        this.frame = frame;
    }

    public String getAngle() {
        return angle;
    }

    public void setAngle(String angle) {
        this.angle = angle;
    }

    public String getFile() {
        return file;
    }

    public void setFile(String file) {
        this.file = file;
    }

    public String getBounds() {
        return bounds;
    }

    public void setBounds(String bounds) {
        this.bounds = bounds;
    }

    /**
     * index is a String too, so sorting by it compares text unless callers parse it; as text, "10"
     * sorts before "2".
     */
    private String index;
    private String frame;
    private String angle;
    private String file;
    private String bounds;
    /** Minor id of the chunk (major 2) that holds this sticker's image in the template file. */
    private String data_id;

    /**
     * The accessor names keep the underscore so they pair with the field data_id.
     */
    public String getData_id() {
        return data_id;
    }

    public void setData_id(String data_id) {
        this.data_id = data_id;
    }

}
