/*
 * Adapts a ResourceDrawableSource to the DrawableProvider interface by fixing one resource id, so
 * both calls forward to the source with that stored id.
 */
package com.belribex.lolicam;

import android.graphics.drawable.Drawable;

public class DrawableBinding implements DrawableProvider {
    public final int resourceId;
    public final ResourceDrawableSource source;

    public DrawableBinding(ResourceDrawableSource resourceDrawableSource, int resourceId) {
        this.source = resourceDrawableSource;
        this.resourceId = resourceId;
    }

    @Override
    public Drawable wrapDrawable(Drawable drawable) {
        return this.source.wrapDrawable(this.resourceId, drawable);
    }

    @Override
    public Drawable getDefaultDrawable() {
        return this.source.getDrawable(this.resourceId);
    }
}
