package com.belribex.lolicam;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The adjustment values the camera preview, the editor and the full-size render share. Values
 * are in percent (beauty 35 means 0.35); the adjust panel's items write them by mode
 * (EffectConfig.applyModeValue). It travels to HdService as a Parcelable, so the write
 * and read order below must stay the same.
 */
public class AdjustParams implements Parcelable {

    public float beauty;
    /** Dream blur; the filters' blurIntensity lands here. */
    public float blur;
    public float aberration;
    public float vignette;
    public float bling;
    public float brightness;
    public float contrast;
    public float saturation;
    public float sharpen;
    public float shadow;
    public float temperature;
    public float glitch;
    public float electricity;
    public float pinky;
    public float glow;
    public float grain;

    public static final Creator<AdjustParams> CREATOR = new Creator<AdjustParams>() {
        @Override
        public AdjustParams createFromParcel(Parcel source) {
            return new AdjustParams(source);
        }

        @Override
        public AdjustParams[] newArray(int size) {
            return new AdjustParams[size];
        }
    };

    public AdjustParams() {
    }

    /** A copy made through the parcel form, so every field is carried. */
    public AdjustParams copy() {
        Parcel parcel = Parcel.obtain();
        writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        AdjustParams copy = new AdjustParams(parcel);
        parcel.recycle();
        return copy;
    }

    public AdjustParams(Parcel in) {
        float[] v = in.createFloatArray();
        beauty = v[0];
        blur = v[1];
        aberration = v[2];
        vignette = v[3];
        bling = v[4];
        brightness = v[5];
        contrast = v[6];
        saturation = v[7];
        sharpen = v[8];
        shadow = v[9];
        temperature = v[10];
        glitch = v[11];
        electricity = v[12];
        pinky = v[13];
        glow = v[14];
        grain = v[15];
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeFloatArray(new float[]{beauty, blur, aberration, vignette, bling, brightness,
                contrast, saturation, sharpen, shadow, temperature, glitch, electricity, pinky, glow, grain});
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public float getBrightness() {
        return brightness;
    }

    public float getContrast() {
        return contrast;
    }

    /** Darkness is the shadow-tone pass. */
    public float getDarkness() {
        return shadow;
    }

    public float getDream() {
        return blur;
    }

    public float getElectric() {
        return electricity;
    }

    /** Interference is the glitch pass. */
    public float getInterference() {
        return glitch;
    }

    public float getSaturation() {
        return saturation;
    }

    public float getSharpness() {
        return sharpen;
    }

    public float getTemperature() {
        return temperature;
    }
}
