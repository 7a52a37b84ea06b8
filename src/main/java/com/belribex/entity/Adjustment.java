/*
 * Holds an adjustment's mode code, resource and drawable ids and an intensity, and copies an int
 * value into AdjustmentData for the matching mode. applyIntensity switches on getMode() and calls
 * the one setter for that mode; for example, mode 9 (VIGNETTE) with intensity 40 calls
 * setVignetteIntensity(40).
 */
package com.belribex.entity;

public class Adjustment {

    /**
     * Mode codes are stored in mode and matched by applyIntensity, and they run from 0 to 13 with
     * no gaps.
     */
    public static final int NONE = 0;
    public static final int AUTO = 1;
    public static final int BRIGHTNESS = 2;
    public static final int CONTRAST = 3;
    public static final int STRUCTURE = 4;
    public static final int TEMPERATURE = 5;
    public static final int SATURATION = 6;
    public static final int SHARPEN = 7;
    public static final int SHADOW = 8;
    public static final int VIGNETTE = 9;
    public static final int ABERRATION = 10;
    public static final int BEAUTIFY = 11;
    public static final int BLUR = 12;
    public static final int GRAIN = 13;

    private int mode;
    private int resId;
    /**
     * A float held by the object; applyIntensity ignores it and uses its int argument instead.
     */
    private float intensity;
    private int selectedDrawableId;
    private int normalDrawableId;
    private boolean isDoubleEndIntensity;

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getResId() {
        return resId;
    }

    public void setResId(int resId) {
        this.resId = resId;
    }

    public float getIntensity() {
        return intensity;
    }

    public void setIntensity(float intensity) {
        this.intensity = intensity;
    }

    public int getSelectedDrawableId() {
        return selectedDrawableId;
    }

    public void setSelectedDrawableId(int selectedDrawableId) {
        this.selectedDrawableId = selectedDrawableId;
    }

    public int getNormalDrawableId() {
        return normalDrawableId;
    }

    public void setNormalDrawableId(int normalDrawableId) {
        this.normalDrawableId = normalDrawableId;
    }

    public boolean isDoubleEndIntensity() {
        return isDoubleEndIntensity;
    }

    public void setDoubleEndIntensity(boolean doubleEndIntensity) {
        isDoubleEndIntensity = doubleEndIntensity;
    }

    /**
     * Writes intensity into bean only, and adjustment supplies just the mode. A null adjustment
     * throws NullPointerException, and so does a null bean when the mode has a case.
     */
    public static void applyIntensity(Adjustment adjustment, int intensity, AdjustmentData bean) {
        // NONE, AUTO, STRUCTURE, TEMPERATURE and GRAIN have no case, so for them, or for any
        // unknown code, bean is left unchanged.
        switch (adjustment.getMode()) {
            case Adjustment.BRIGHTNESS:
                bean.setBrightnessIntensity(intensity);
                break;
            case Adjustment.CONTRAST:
                bean.setContrastIntensity(intensity);
                break;
            case Adjustment.SATURATION:
                bean.setSaturationIntensity(intensity);
                break;
            case Adjustment.SHARPEN:
                bean.setSharpenIntensity(intensity);
                break;
            case Adjustment.SHADOW:
                bean.setShadowIntensity(intensity);
                break;
            case Adjustment.VIGNETTE:
                bean.setVignetteIntensity(intensity);
                break;
            case Adjustment.BEAUTIFY:
                bean.setBeatifyIntensity(intensity);
                break;
            case Adjustment.ABERRATION:
                bean.setAberrationIntensity(intensity);
                break;
            case BLUR:
                bean.setBlurIntensity(intensity);
                break;
        }
    }

}
