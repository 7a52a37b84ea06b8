/*
 * Holds the settings of one image filter as a serializable bean: id, index and name, unlock state,
 * the filter path, lutImage and blendImage paths, a blend mode and scale type, and float strengths
 * for intensity, blur, vignette and aberration. Each setter and getter passes the value straight
 * through with no validation, so any value, null strings included, is stored as given. The fields
 * are also public, so they can be read or written directly without the accessors.
 */
package com.belribex.lolicam;

import java.io.Serializable;

public class FilterParams implements Serializable {
    /**
     * Fixes the version of the serialized form; changing it makes previously serialized instances
     * fail to deserialize with an InvalidClassException.
     */
    public static final long serialVersionUID = -7940860082320594485L;

    public void setId(int id) {
        this.id = id;
    }

    public void setFilterPath(String filterPath) {
        this.filterPath = filterPath;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setUnlockType(String unlockType) {
        this.unlockType = unlockType;
    }

    public void setLutIntensity(String lutIntensity) {
        this.lutIntensity = lutIntensity;
    }

    public void setFree(boolean free) {
        this.free = free;
    }

    public void setBlendMode(String blendMode) {
        this.blendMode = blendMode;
    }

    public void setIntensity(float intensity) {
        this.intensity = intensity;
    }

    public void setVignette(float vignette) {
        this.vignette = vignette;
    }

    public void setAberration(float aberration) {
        this.aberration = aberration;
    }

    public void setBlurIntensity(float blurIntensity) {
        this.blurIntensity = blurIntensity;
    }

    public void setLutImage(String lutImage) {
        this.lutImage = lutImage;
    }

    public void setBlendImage(String blendImage) {
        this.blendImage = blendImage;
    }

    public void setScaleType(String scaleType) {
        this.scaleType = scaleType;
    }

    public int id;
    public String name;
    public String filterPath;
    public int index;
    public String unlockType;
    /**
     * Held as a String, unlike the float strengths below, so no numeric format or range is
     * enforced here.
     */
    public String lutIntensity;
    /**
     * For a new instance, free starts as false, the numeric fields as 0 and the strings as null
     * until a setter or a direct write changes them.
     */
    public boolean free;
    public String blendMode;
    public String lutImage;
    public String blendImage;
    public float intensity;
    public float blurIntensity;
    public float vignette;
    public float aberration;
    public String scaleType;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getFilterPath() {
        return filterPath;
    }

    public int getIndex() {
        return index;
    }

    public String getUnlockType() {
        return unlockType;
    }

    public String getLutIntensity() {
        return lutIntensity;
    }

    public boolean isFree() {
        return free;
    }

    public String getBlendMode() {
        return blendMode;
    }

    public String getLutImage() {
        return lutImage;
    }

    public String getBlendImage() {
        return blendImage;
    }

    public float getIntensity() {
        return intensity;
    }

    public float getBlurIntensity() {
        return blurIntensity;
    }

    public float getVignette() {
        return vignette;
    }

    public float getAberration() {
        return aberration;
    }

    public String getScaleType() {
        return scaleType;
    }

    public static long getSerialVersionUID() {
        return serialVersionUID;
    }
}
