/*
 * Holds one adjustment effect's settings (mode, intensity, drawable and resource ids, free and
 * user flags) behind plain accessors that do no checks. A static helper writes an integer into the
 * AdjustParams field that the mode picks, and it is the only code here with logic.
 */
package com.belribex.lolicam;

public class EffectConfig {
    /**
     * Effects start as free and not user-chosen until the setters change these defaults.
     */
    public boolean isFree = true;
    public int mode;
    public int normalDrawableId;
    /**
     * Stored as an int despite its name, and exposed through setDoubleEndIntensity and
     * getDoubleEndIntensity.
     */
    public int isDoubleEndIntensity;
    /**
     * Plain float holder; nothing here clamps it or ties it to the mode.
     */
    public float intensity;
    public boolean fromUser = false;
    public int selectedDrawableId;
    public int resId;

    public float getIntensity() {
        return this.intensity;
    }

    public int getMode() {
        return this.mode;
    }

    public int getNormalDrawableId() {
        return this.normalDrawableId;
    }

    public int getResId() {
        return this.resId;
    }

    public int getSelectedDrawableId() {
        return this.selectedDrawableId;
    }

    public boolean isFree() {
        return this.isFree;
    }

    public boolean isFromUser() {
        return this.fromUser;
    }

    public void setDoubleEndIntensity(int isDoubleEndIntensity) {
        this.isDoubleEndIntensity = isDoubleEndIntensity;
    }

    public void setFree(boolean isFree) {
        this.isFree = isFree;
    }

    public void setFromUser(boolean fromUser) {
        this.fromUser = fromUser;
    }

    public void setIntensity(float intensity) {
        this.intensity = intensity;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setNormalDrawableId(int normalDrawableId) {
        this.normalDrawableId = normalDrawableId;
    }

    public void setResId(int resId) {
        this.resId = resId;
    }

    public void setSelectedDrawableId(int selectedDrawableId) {
        this.selectedDrawableId = selectedDrawableId;
    }

    public int getDoubleEndIntensity() {
        return this.isDoubleEndIntensity;
    }

    /**
     * Stores v in the one AdjustParams field that matches the config's mode (the renderers read
     * these fields). Modes 1, 4, 10, 18 and any value not listed write nothing.
     */
    public static void applyModeValue(EffectConfig effectConfig, int v, AdjustParams adjustParams) {
        // Only the mode is read from effectConfig; v is written as given, so the config's float
        // intensity plays no part.
        switch (effectConfig.getMode()) {
            case 2:
                // Each case assigns one field and breaks, leaving every other AdjustParams field
                // unchanged.
                adjustParams.brightness = v;
                break;
            case 3:
                adjustParams.contrast = v;
                break;
            case 5:
                adjustParams.temperature = v;
                break;
            case 6:
                adjustParams.saturation = v;
                break;
            case 7:
                adjustParams.sharpen = v;
                break;
            case 8:
                adjustParams.shadow = v;
                break;
            case 9:
                // This package uses the value with its sign inverted
                if (LoliCamApplication.instance.getPackageName().equals("com.belribex.lolicam")) {
                    // For example, v = 30 is stored as -30 when the running package name matches,
                    // and stays 30 under any other package name.
                    v *= -1;
                }
                adjustParams.vignette = v;
                break;
            case 11:
                adjustParams.beauty = v;
                break;
            case 12:
                // Modes 12 and 16 both target blur, so whichever is applied last overwrites the
                // other.
                adjustParams.blur = v;
                break;
            case 13:
                adjustParams.grain = v;
                break;
            case 14:
                adjustParams.glow = v;
                break;
            case 15:
                adjustParams.aberration = v;
                break;
            case 16:
                adjustParams.blur = v;
                break;
            case 17:
                adjustParams.bling = v;
                break;
            case 19:
                adjustParams.glitch = v;
                break;
            case 20:
                adjustParams.electricity = v;
                break;
            case 21:
                adjustParams.pinky = v;
                break;
            default:
                break;
        }
    }
}
