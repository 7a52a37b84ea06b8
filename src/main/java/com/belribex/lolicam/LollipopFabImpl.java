/*
 * Drives a floating action button's shadow through view elevation and Z translation.
 * onElevationsChanged installs a StateListAnimator that maps the pressed, hovered/focused, enabled
 * and empty states to elevation and translationZ animations; on API 21 it skips this, and setState
 * sets the values by hand instead. Shadow padding is computed only when the ˎ flag on the button
 * read from shadowDelegate is set; onPaddingUpdated then wraps the background drawable in an
 * InsetDrawable with that padding before handing it to FloatingActionButton.ʻ.
 */
package com.belribex.lolicam;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.StateListAnimator;
import android.content.res.ColorStateList;
import android.graphics.Rect;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.RippleDrawable;
import android.os.Build;
import android.support.design.widget.FloatingActionButton;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class LollipopFabImpl extends FloatingActionButtonImpl {

    public InsetDrawable insetDrawable;

    public LollipopFabImpl(VisibilityAwareImageButton view,
                    ShadowDelegate shadowDelegate) {
        super(view, shadowDelegate);
    }

    @Override
    public void setBackgroundTintList(ColorStateList tint) {
        // A RippleDrawable background takes the tint as its ripple color, converted by
        // ColorStateListHelper; any other drawable falls back to the superclass tinting.
        if (drawable instanceof RippleDrawable) {
            ((RippleDrawable) drawable).setColor(ColorStateListHelper.createColorStateList(tint));
        } else {
            super.setBackgroundTintList(tint);
        }
    }

    @Override
    public void onPaddingUpdated(Rect padding) {
        // shadowDelegate must be a FloatingActionButton.b, or this cast throws ClassCastException.
        FloatingActionButton button = ((FloatingActionButton.b) shadowDelegate).this$0;
        if (button.ˎ) {
            // Insets the background on each side by the given padding; without the flag the bare
            // drawable is passed and no padding applies.
            insetDrawable = new InsetDrawable(drawable,
                    padding.left, padding.top, padding.right, padding.bottom);
            FloatingActionButton.ʻ(((FloatingActionButton.b) shadowDelegate).this$0, insetDrawable);
        } else {
            FloatingActionButton.ʻ(button, drawable);
        }
    }

    @Override
    public boolean requiresShadowPadding() {
        return false;
    }

    @Override
    public void onDetachedFromWindow() {
        updatePadding();
    }

    @Override
    public void onElevationsChanged(float elevation, float hoveredFocusedTranslationZ, float pressedTranslationZ) {
        // API 21 installs no StateListAnimator; elevation there comes from setState, and here the
        // drawable state is only refreshed.
        if (Build.VERSION.SDK_INT == 21) {
            fab.refreshDrawableState();
        }else {
            final StateListAnimator stateListAnimator = new StateListAnimator();

            // StateListAnimator uses the first state that matches, so pressed wins over hovered or
            // focused, and ENABLED and then EMPTY, added last, act as fallbacks.
            stateListAnimator.addState(PRESSED_ENABLED_STATE_SET,
                    createAnimator(elevation, pressedTranslationZ));

            stateListAnimator.addState(HOVERED_FOCUSED_ENABLED_STATE_SET,
                    createAnimator(elevation, hoveredFocusedTranslationZ));
            stateListAnimator.addState(FOCUSED_ENABLED_STATE_SET,
                    createAnimator(elevation, hoveredFocusedTranslationZ));
            stateListAnimator.addState(HOVERED_ENABLED_STATE_SET,
                    createAnimator(elevation, hoveredFocusedTranslationZ));

            final AnimatorSet set = new AnimatorSet();

            final List<Animator> animations = new ArrayList<>();
            // At rest the enabled button snaps its elevation and then animates translationZ to 0
            // in sequence. On API 22 to 24 a 100 ms step toward the translationZ the view had when
            // this animator was built runs first, which delays the return to rest.
            animations.add(ObjectAnimator.ofFloat(fab, "elevation", elevation)
                    .setDuration(0));

            if (Build.VERSION.SDK_INT >= 22 && Build.VERSION.SDK_INT <= 24) {
                animations.add(ObjectAnimator.ofFloat(fab, View.TRANSLATION_Z,
                        fab.getTranslationZ()).setDuration(100));
            }
            animations.add(ObjectAnimator.ofFloat(fab, View.TRANSLATION_Z, 0f)
                    .setDuration(100));

            set.playSequentially(animations.toArray(new Animator[0]));
            set.setInterpolator(interpolator);

            stateListAnimator.addState(ENABLED_STATE_SET, set);

            // A disabled button rests at zero elevation and zero translation.
            stateListAnimator.addState(EMPTY_STATE_SET, createAnimator(0f, 0f));

            fab.setStateListAnimator(stateListAnimator);
        }

        // Padding depends on elevation only when the ˎ flag is set, so it is recalculated only in
        // that case.
        if (((FloatingActionButton.b) shadowDelegate).this$0.ˎ) {
            updatePadding();
        }
    }

    /**
     * Sets elevation at once (0 ms) and animates translationZ over 100 ms, both played together
     * with the shared interpolator.
     */
    public final Animator createAnimator(float elevation, float translationZ) {
        AnimatorSet set = new AnimatorSet();

        List<Animator> animations = new ArrayList<>();
        animations.add(ObjectAnimator.ofFloat(fab, "elevation", elevation)
                .setDuration(0));
        animations.add(ObjectAnimator.ofFloat(fab, View.TRANSLATION_Z, translationZ)
                .setDuration(100));

        set.playTogether(animations);
        set.setInterpolator(interpolator);

        return set;
    }

    @Override
    public float getElevation() {
        return fab.getElevation();
    }

    @Override
    public void cancelAnimations() {
        // no-op
    }

    @Override
    public void setState(final int[] state) {
        // On API 21 the elevation and Z translation are set by hand
        if (Build.VERSION.SDK_INT == 21) {
            // Does nothing on other API levels. The state argument is not read here; the view's
            // own enabled, pressed, focused and hovered flags choose the values.
            if (fab.isEnabled()) {
                fab.setElevation(elevation);
                if (fab.isPressed()) {
                    fab.setTranslationZ(pressedTranslationZ);
                } else if (fab.isFocused() || fab.isHovered()) {
                    fab.setTranslationZ(hoveredTranslationZ);
                } else {
                    fab.setTranslationZ(0f);
                }
            } else {
                fab.setElevation(0f);
                fab.setTranslationZ(0f);
            }
        }
    }

    @Override
    public void getPadding(Rect padding) {
        if (((FloatingActionButton.b) shadowDelegate).this$0.ˎ) {
            // Example: a size of 56, elevation 6 and pressedTranslationZ 6 give radius 28 and
            // maxShadowSize 12, so vPadding is ceil(18) = 18; hPadding comes from
            // ShadowDrawable.calculateHorizontalPadding.
            final float radius = ((FloatingActionButton.b) shadowDelegate).this$0.getSizeDimension() / 2.0F;
            final float maxShadowSize = getElevation() + pressedTranslationZ;
            final int hPadding = (int) Math.ceil(ShadowDrawable
                    .calculateHorizontalPadding(maxShadowSize, radius, false));
            final int vPadding = (int) Math.ceil(maxShadowSize * 1.5F);
            padding.set(hPadding, vPadding, hPadding, vPadding);
        } else {
            padding.set(0, 0, 0, 0);
        }
    }
}
