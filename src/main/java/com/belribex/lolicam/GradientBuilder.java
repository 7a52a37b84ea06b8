package com.belribex.lolicam;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;

import java.util.ArrayList;
import java.util.List;

/**
 * Stacks drawables into a LayerDrawable, each inset by its own dp margins, so a lower layer can
 * show along an edge of the one above it.
 */
public class GradientBuilder {
    public List<Drawable> layers = new ArrayList<>();
    public List<int[]> insets = new ArrayList<>();

    public GradientBuilder addLayer(Drawable layer, Context context, float left, float top, float right, float bottom) {
        layers.add(layer);
        insets.add(new int[]{Math.round(ShapeBuilder.dp(context, left)), Math.round(ShapeBuilder.dp(context, top)),
                Math.round(ShapeBuilder.dp(context, right)), Math.round(ShapeBuilder.dp(context, bottom))});
        return this;
    }

    public LayerDrawable build() {
        LayerDrawable drawable = new LayerDrawable(layers.toArray(new Drawable[0]));
        for (int i = 0; i < insets.size(); i++) {
            int[] inset = insets.get(i);
            drawable.setLayerInset(i, inset[0], inset[1], inset[2], inset[3]);
        }
        return drawable;
    }
}
