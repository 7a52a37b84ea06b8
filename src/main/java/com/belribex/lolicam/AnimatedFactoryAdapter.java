/*
 * Turns an animated image into a frame drawable for the given bounds. It uses one frame cache kept
 * on the wrapped factory, created on first use, so every later drawable shares that cache.
 */
package com.belribex.lolicam;

import android.graphics.Rect;

import com.facebook.fresco.animation.factory.AnimatedFactoryV2Impl;

public class AnimatedFactoryAdapter implements DrawableFactory {
    public final AnimatedFactoryV2Impl factory;

    public AnimatedFactoryAdapter(AnimatedFactoryV2Impl factory) {
        this.factory = factory;
    }

    @Override
    public Marker4 createFrameDrawable(AnimatedImage image, Rect bounds) {
        AnimatedFactoryV2Impl factory = this.factory;
        if (factory.ˆ == null) {
            factory.ˆ = new FrameCache();
        }

        FrameCache frameCache = factory.ˆ;
        return new FrameDrawable(frameCache, image, bounds);
    }
}
