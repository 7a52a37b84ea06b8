/*
 * Builds and drives a fixed stack of image layers. Slot 0 holds the background, 1 the actual
 * image, 2 a forwarding placeholder, 3 progress, 4 retry and 5 failure. Slots 6 and up hold the
 * overlays and then the pressed overlay. The stack is wrapped in rounding and a RootDrawable.
 * Visibility changes go through hideLayer and showLayer, which reset transitionState, flip
 * layerVisible and invalidate. The public operations bracket these changes with beginUpdate and
 * endUpdate. setImage swaps the drawable inside the slot-2 forwarder, not slot 1.
 */
package com.belribex.lolicam;

import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class DrawableHierarchy implements Hierarchy
{
    public final Drawable transparentDrawable;
    public final Resources resources;
    public final ForwardingDrawable placeholderDrawable;
    public final StackDrawable layerDrawable;
    public final RootDrawable rootDrawable;
    public RoundingParams roundingParams;

    public DrawableHierarchy(HierarchyBuilder builder)
    {
        this.transparentDrawable = new ColorDrawable(Color.TRANSPARENT);
        this.resources = builder.resources;
        this.roundingParams = builder.roundingParams;
        this.placeholderDrawable = new ForwardingDrawable(this.transparentDrawable);

        List<Drawable> overlays = builder.overlays;
        // A null overlay list still reserves one slot. With a null list plus a pressed overlay the
        // count is 2: the array has 8 slots, the pressed overlay goes to 7 and slot 6 stays null.
        // With an empty list and no pressed overlay the count is 0, giving 6 slots.
        int numberOfOverlays = overlays != null ? overlays.size() : 1;
        if (builder.pressedOverlay != null)
        {
            ++numberOfOverlays;
        }
        Drawable[] layers = new Drawable[numberOfOverlays + 6];
        layers[0] = this.wrapDrawable(builder.backgroundDrawable, null);
        layers[1] = this.wrapDrawable(builder.actualImage, builder.actualScaleType);
        // The filter is set on the forwarder, so it applies to whatever image setImage later
        // places in it.
        this.placeholderDrawable.setColorFilter(builder.placeholderColorFilter);
        // Only the placeholder receives the focus point; wrapDrawable passes null for every other
        // layer.
        layers[2] = DrawableUtils.attachScaleType(this.placeholderDrawable, builder.placeholderScaleType, builder.focusPoint);
        layers[3] = this.wrapDrawable(builder.progressImage, builder.progressScaleType);
        layers[4] = this.wrapDrawable(builder.retryImage, builder.retryScaleType);
        layers[5] = this.wrapDrawable(builder.failureImage, builder.failureScaleType);

        if (numberOfOverlays > 0)
        {
            int index = 0;
            if (builder.overlays != null)
            {
                index = 0;

                // index ends at the list size; for example, two overlays fill slots 6 and 7, and a
                // pressed overlay goes to slot 8.
                for (Iterator iterator = builder.overlays.iterator(); iterator.hasNext(); ++index)
                {
                    Drawable overlay = (Drawable) iterator.next();
                    layers[index + 6] = this.wrapDrawable(overlay, null);
                }
            }
            else
            {
                index = 1;
            }

            if (builder.pressedOverlay != null)
            {
                layers[index + 6] = this.wrapDrawable(builder.pressedOverlay, null);
            }
        }

        this.layerDrawable = new StackDrawable(layers);
        this.layerDrawable.fadeDuration = builder.fadeDuration;
        if (this.layerDrawable.transitionState == 1)
        {
            this.layerDrawable.transitionState = 0;
        }
        // Rounding is applied once over the whole stack, in addition to the per-layer rounding
        // done in wrapDrawable.
        Drawable rootDrawable = DrawableUtils.applyRounding(this.layerDrawable, this.roundingParams);
        this.rootDrawable = new RootDrawable(rootDrawable);
        this.rootDrawable.delegate.mutate();
        // Leaves slots 0, 1 and 6 upward visible and hides slots 2 to 5.
        this.resetLayers();
    }

    /**
     * Rounds the drawable using resources, then attaches the scale type with no focus point.
     */
    public final Drawable wrapDrawable(Drawable drawable, ActionType actionType)
    {
        Drawable rounded = DrawableUtils.applyRoundingWithResources(drawable, this.roundingParams, this.resources);
        return DrawableUtils.attachScaleType(rounded, actionType, null);
    }

    public void reset()
    {
        // Restores the transparent drawable in the forwarder before the layer visibility is reset.
        this.placeholderDrawable.setDrawable(this.transparentDrawable);
        this.resetLayers();
    }

    public final void resetLayers()
    {
        if (this.layerDrawable != null)
        {
            this.layerDrawable.beginUpdate();
            // make every layer visible again
            this.layerDrawable.transitionState = 0;
            // Everything is shown first; the next calls then hide slots 1 to 5 and show slot 1
            // again.
            Arrays.fill(this.layerDrawable.layerVisible, true);
            this.layerDrawable.invalidateSelf();
            this.hideOverlayLayers();
            this.showLayer(1);
            this.layerDrawable.finishTransitionImmediately();
            this.layerDrawable.endUpdate();
        }

    }

    public final void hideOverlayLayers()
    {
        this.hideLayer(1);
        this.hideLayer(2);
        this.hideLayer(3);
        this.hideLayer(4);
        this.hideLayer(5);
    }

    public final void hideLayer(int index)
    {
        // Negative indices are ignored; an index at or past the array length throws
        // ArrayIndexOutOfBoundsException.
        if (index >= 0)
        {
            this.layerDrawable.transitionState = 0;
            this.layerDrawable.layerVisible[index] = false;
            this.layerDrawable.invalidateSelf();
        }

    }

    public final void showLayer(int index)
    {
        if (index >= 0)
        {
            this.layerDrawable.transitionState = 0;
            this.layerDrawable.layerVisible[index] = true;
            this.layerDrawable.invalidateSelf();
        }

    }

    public final void setProgress(float progress)
    {
        // Without a progress drawable nothing changes, not even the level.
        Drawable progressDrawable = this.layerDrawable.getDrawable(3);
        if (progressDrawable == null)
        {
            return;
        }

        // Progress of 0.999 or more counts as finished: any animation stops and slot 3 is hidden.
        if (progress >= 0.999F)
        {
            if (progressDrawable instanceof Animatable)
            {
                ((Animatable) progressDrawable).stop();
            }

            this.hideLayer(3);
        }
        else
        {
            if (progressDrawable instanceof Animatable)
            {
                ((Animatable) progressDrawable).start();
            }

            this.showLayer(3);
        }

        // Level runs from 0 to 10000; for example, 0.5 gives 5000 and 1.0 gives 10000.
        progressDrawable.setLevel(Math.round(progress * 10000.0F));
    }

    /**
     * The image is rounded, mutated and placed in the slot-2 forwarder. Slots 1 to 5 are then
     * hidden and slot 2 shown, and setProgress shows or hides slot 3. Slot 1 therefore ends up
     * hidden.
     */
    public void setImage(Drawable drawable, float progress, boolean immediate)
    {
        Drawable rounded = DrawableUtils.applyRoundingWithResources(drawable, this.roundingParams, this.resources);
        rounded.mutate();
        this.placeholderDrawable.setDrawable(rounded);
        this.layerDrawable.beginUpdate();
        this.hideOverlayLayers();
        this.showLayer(2);
        this.setProgress(progress);
        if (immediate)
        {
            this.layerDrawable.finishTransitionImmediately();
        }

        this.layerDrawable.endUpdate();
    }

    /**
     * Does nothing without a progress drawable; otherwise it applies the progress inside an update
     * bracket, optionally skipping the transition.
     */
    public void setProgress(float progress, boolean immediate)
    {
        Drawable progressDrawable = this.layerDrawable.getDrawable(3);
        if (progressDrawable != null)
        {
            this.layerDrawable.beginUpdate();
            this.setProgress(progress);
            if (immediate)
            {
                this.layerDrawable.finishTransitionImmediately();
            }

            this.layerDrawable.endUpdate();
        }
    }

    /**
     * Changes only the root's top-level drawable; the layer stack is untouched.
     */
    public void setTopDrawable(Drawable drawable)
    {
        RootDrawable root = this.rootDrawable;
        root.topLevelDrawable = drawable;
        root.invalidateSelf();
    }
}
