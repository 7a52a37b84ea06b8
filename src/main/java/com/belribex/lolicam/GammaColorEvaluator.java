/*
 * Animator evaluator that blends two packed ARGB colour ints. It decodes the RGB channels from
 * gamma space to linear light with exponent 2.2, interpolates them there through
 * StringUtils.linearScale, and re-encodes them with exponent 1/2.2. A single shared instance is
 * exposed.
 */
package com.belribex.lolicam;

import android.animation.TypeEvaluator;

public class GammaColorEvaluator implements TypeEvaluator {
    public static final GammaColorEvaluator instance = new GammaColorEvaluator();

    @Override
    public Object evaluate(float fraction, Object startValue, Object endValue) {
        Integer startInt = (Integer) startValue;
        Integer endInt = (Integer) endValue;

        // Alpha is scaled to 0..1 but not gamma-decoded, so it is blended linearly. For a colour
        // channel byte of 0x80, 128/255 ≈ 0.502 raised to 2.2 gives about 0.22 in linear space.
        float startA = ((startInt >> 24) & 0xff) / 255.0f;
        float startR = (float) Math.pow(((startInt >> 16) & 0xff) / 255.0f, 2.2);
        float startG = (float) Math.pow(((startInt >> 8) & 0xff) / 255.0f, 2.2);
        float startB = (float) Math.pow((startInt & 0xff) / 255.0f, 2.2);

        float endA = ((endInt >> 24) & 0xff) / 255.0f;
        float endR = (float) Math.pow(((endInt >> 16) & 0xff) / 255.0f, 2.2);
        float endG = (float) Math.pow(((endInt >> 8) & 0xff) / 255.0f, 2.2);
        float endB = (float) Math.pow((endInt & 0xff) / 255.0f, 2.2);

        // compute the interpolated color in linear space
        float a = StringUtils.linearScale(endA, startA, fraction, startA);
        float r = StringUtils.linearScale(endR, startR, fraction, startR);
        float g = StringUtils.linearScale(endG, startG, fraction, startG);
        float b = StringUtils.linearScale(endB, startB, fraction, startB);

        // convert back to gamma
        r = 255.0f * (float) Math.pow(r, 1.0 / 2.2);
        g = 255.0f * (float) Math.pow(g, 1.0 / 2.2);
        b = 255.0f * (float) Math.pow(b, 1.0 / 2.2);

        return Math.round(a * 255) << 24 | Math.round(r) << 16
                | Math.round(g) << 8 | Math.round(b);
    }
}
