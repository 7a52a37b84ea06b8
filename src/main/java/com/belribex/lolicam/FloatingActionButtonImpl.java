/*
 * Animates a floating action button's state elevations, visibility and icon scale. A
 * StateListAnimator holds drawable-state sets in a fixed order, each tied to a 100 ms
 * ValueAnimator whose listener is one of four state classes. setState picks the first set the
 * view's state satisfies and swaps the running animator only when that pick changes.
 * createVisibilityAnimator builds an AnimatorSet that runs alpha, both scales and the image matrix
 * together, each timed by a MotionSpec entry. calculateImageMatrix fits the drawable into a
 * maxImageSize square and scales it about the centre.
 */
package com.belribex.lolicam;

import android.support.design.animation.AnimatorSetCompat;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.content.res.ColorStateList;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v4.view.ViewCompat;
import android.util.StateSet;
import android.view.View;
import android.view.ViewTreeObserver;

import java.util.ArrayList;
import java.util.List;

public class FloatingActionButtonImpl {
    /**
     * Shared by every state animator made in createAnimator.
     */
    public static final TimeInterpolator                        interpolator                  = Interpolators.DEFAULT_INTERPOLATOR;
    /**
     * Registered from most to least specific because setState stops at the first match;
     * EMPTY_STATE_SET has no entries and so matches any state.
     */
    public static final    int[]                                PRESSED_ENABLED_STATE_SET     = new int[]{android.R.attr.state_pressed,
            android.R.attr.state_enabled};
    public static final    int[]                                HOVERED_FOCUSED_ENABLED_STATE_SET = new int[]{
            android.R.attr.state_hovered,
            android.R.attr.state_focused, android.R.attr.state_enabled};
    public static final    int[]                                FOCUSED_ENABLED_STATE_SET     = new int[]{android.R.attr.state_focused,
            android.R.attr.state_enabled};
    public static final    int[]                                HOVERED_ENABLED_STATE_SET     = new int[]{android.R.attr.state_hovered,
            android.R.attr.state_enabled};
    public static final    int[]                                ENABLED_STATE_SET             = new int[]{android.R.attr.state_enabled};
    public static final    int[]                                EMPTY_STATE_SET               = new int[0];
    /**
     * Keeps the ordered state tuples, the last matched tuple, and the animator currently running
     * for it.
     */
    public final           StateListAnimator                    stateListAnimator;
    public final           VisibilityAwareImageButton           fab;
    public final           ShadowViewDelegate                   shadowDelegate;
    public Drawable shadowDrawable;
    public float elevation;
    public float hoveredTranslationZ;
    public float pressedTranslationZ;
    public Drawable rippleDrawable;
    public ShadowDrawable shapeDrawable;
    public MotionSpec showMotionSpec;
    public MotionSpec hideMotionSpec;
    public MotionSpec                                   pressedMotionSpec;
    public MotionSpec                                   focusedMotionSpec;
    public Drawable drawable;
    public ArrayList<Animator.AnimatorListener>         hideListeners;
    public ArrayList<Animator.AnimatorListener>         showListeners;
    /**
     * Read by isOrWillBeShown, which tests only for the values 1 and 2.
     */
    public int animState = 0;
    public Animator currentAnimator;
    /**
     * Side of the square the icon is fitted into; 0 leaves the image matrix as identity.
     */
    public int    maxImageSize;
    /**
     * 1 means the icon is only fitted, with no extra scaling.
     */
    public float  imageScale    = 1.0F;
    /**
     * Copied from the view once, in the constructor.
     */
    public float  rotation;
    public ViewTreeObserver.OnPreDrawListener preDrawListener;
    /**
     * Scratch objects reused by updatePadding and calculateImageMatrix instead of allocating on
     * each call.
     */
    public final Rect   tmpRect    = new Rect();
    public final RectF  tmpRectSrc = new RectF();
    public final RectF  tmpRectDst = new RectF();
    /**
     * Written by both setImageScale and createVisibilityAnimator, so it holds whichever matrix was
     * computed last.
     */
    public final Matrix imageMatrix = new Matrix();

    public FloatingActionButtonImpl(VisibilityAwareImageButton view, ShadowViewDelegate shadowViewDelegate) {
        this.fab = view;
        this.shadowDelegate = shadowViewDelegate;
        this.stateListAnimator = new StateListAnimator();
        // Pressed is added first, so a pressed and focused button animates as pressed. The three
        // hovered or focused sets each get their own FocusedState animator, and the empty set
        // catches every remaining state.
        this.stateListAnimator.addState(PRESSED_ENABLED_STATE_SET, this.createAnimator(new FloatingActionButtonImpl.PressedState()));
        this.stateListAnimator.addState(HOVERED_FOCUSED_ENABLED_STATE_SET, this.createAnimator(new FloatingActionButtonImpl.FocusedState()));
        this.stateListAnimator.addState(FOCUSED_ENABLED_STATE_SET, this.createAnimator(new FloatingActionButtonImpl.FocusedState()));
        this.stateListAnimator.addState(HOVERED_ENABLED_STATE_SET, this.createAnimator(new FloatingActionButtonImpl.FocusedState()));
        this.stateListAnimator.addState(ENABLED_STATE_SET, this.createAnimator(new FloatingActionButtonImpl.EnabledState()));
        this.stateListAnimator.addState(EMPTY_STATE_SET, this.createAnimator(new FloatingActionButtonImpl.DefaultState()));
        this.rotation = this.fab.getRotation();
    }

    /**
     * Does nothing until drawable is set; the tint passes through ColorStateListHelper before it
     * is applied.
     */
    public void setBackgroundTintList(ColorStateList tint) {
        if (this.drawable != null) { DrawableCompat.setTintList(this.drawable, ColorStateListHelper.createColorStateList(tint)); }
    }

    public boolean requiresShadowPadding() {
        return true;
    }

    /**
     * When the view is VISIBLE (0), the button counts as shown unless animState is 1; otherwise it
     * counts as shown only if animState is 2.
     */
    public boolean isOrWillBeShown() {
        return this.fab.getVisibility() == 0 ? this.animState != 1 : this.animState == 2;
    }

    /**
     * Uses end(), which jumps to the final value, unlike the cancel() in setState. lastMatch is
     * kept, so a later setState with the same state does not restart the animation.
     */
    public void cancelAnimations() {
        StateListAnimator animator = this.stateListAnimator;
        ValueAnimator runningAnimator = animator.runningAnimator;
        if (runningAnimator != null) {
            runningAnimator.end();
            animator.runningAnimator = null;
        }
    }

    /**
     * True only once the view has been laid out and is not being drawn in a layout editor.
     */
    public final boolean isLaidOut() {
        return ViewCompat.isLaidOut(this.fab) && !this.fab.isInEditMode();
    }

    /**
     * getPadding fills the shared rect first, and onPaddingUpdated sees it before the shadow
     * delegate receives the same four values.
     */
    public final void updatePadding() {
        Rect rect = this.tmpRect;
        this.getPadding(rect);
        this.onPaddingUpdated(rect);
        this.shadowDelegate.setShadowPadding(rect.left, rect.top, rect.right, rect.bottom);
    }

    /**
     * Linear first-match search over the tuples in insertion order. For example, {focused,
     * enabled} fails the pressed set and the hovered-focused set, then matches
     * FOCUSED_ENABLED_STATE_SET; a state with no entries falls through to the empty set.
     */
    public void setState(int[] state) {
        StateListAnimator animator = this.stateListAnimator;
        int size = animator.tuples.size();
        int i = 0;
        StateListAnimator.Tuple match;
        while (true) {
            if (i >= size) {
                match = null;
                break;
            }
            match = animator.tuples.get(i);
            if (StateSet.stateSetMatches(match.stateSet, state)) {
                break;
            }
            i++;
        }
        StateListAnimator.Tuple lastMatch = animator.lastMatch;
        // An unchanged match leaves the running animator alone, so repeated calls with the same
        // state do not restart it.
        if (match != lastMatch) {
            // The previous animator is cancelled rather than ended, which stops it where it is.
            if (lastMatch != null) {
                ValueAnimator runningAnimator = animator.runningAnimator;
                if (runningAnimator != null) {
                    runningAnimator.cancel();
                    animator.runningAnimator = null;
                }
            }
            // Recorded even when null, so a later match counts as a change and starts its
            // animator.
            animator.lastMatch = match;
            if (match != null) {
                animator.runningAnimator = match.animator;
                animator.runningAnimator.start();
            }
        }
    }

    /**
     * These three hooks do nothing in this class.
     */
    public void onElevationsChanged(float elevation, float hoveredFocusedTranslationZ, float pressedTranslationZ) {}

    public void onPaddingUpdated(Rect padding) {}

    public void onDetachedFromWindow() {}

    /**
     * Builds, without starting, a set that moves alpha and both scales to the given targets and
     * the icon matrix to the one for iconScale, all played together. Each part takes its timing
     * from the matching MotionSpec entry.
     */
    public final AnimatorSet createVisibilityAnimator(MotionSpec motionSpec, float alpha, float scale, float iconScale) {
        List<Animator> animations = new ArrayList<>();
        ObjectAnimator opacity = ObjectAnimator.ofFloat(this.fab, View.ALPHA, new float[]{alpha});
        motionSpec.getTiming("opacity").setupAnimator(opacity);
        animations.add(opacity);
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(this.fab, View.SCALE_X, new float[]{scale});
        motionSpec.getTiming("scale").setupAnimator(scaleX);
        animations.add(scaleX);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(this.fab, View.SCALE_Y, new float[]{scale});
        motionSpec.getTiming("scale").setupAnimator(scaleY);
        animations.add(scaleY);
        // Overwrites the shared imageMatrix as a side effect.
        this.calculateImageMatrix(iconScale, this.imageMatrix);
        // The target is copied into a new Matrix so that later writes to imageMatrix do not change
        // this animation's end value.
        ObjectAnimator iconScaleAnimator = ObjectAnimator
                .ofObject(this.fab, new ImageMatrixProperty(), new MatrixEvaluator(), new Matrix[]{new Matrix(this.imageMatrix)});
        motionSpec.getTiming("iconScale").setupAnimator(iconScaleAnimator);
        animations.add(iconScaleAnimator);
        AnimatorSet set = new AnimatorSet();
        AnimatorSetCompat.playTogether(set, animations);
        return set;
    }

    /**
     * Every state animator runs from 0 to 1 over 100 ms with the shared interpolator. The listener
     * is registered both for lifecycle events and for per-frame updates.
     */
    public final ValueAnimator createAnimator(FloatingActionButtonImpl.StateAnimatorListener listener) {
        ValueAnimator animator = new ValueAnimator();
        animator.setInterpolator(interpolator);
        animator.setDuration(100L);
        animator.addListener(listener);
        animator.addUpdateListener(listener);
        animator.setFloatValues(new float[]{0.0F, 1.0F});
        return animator;
    }

    public float getElevation() {
        return this.elevation;
    }

    /**
     * Stores the scale, rebuilds imageMatrix for it and applies it to the view at once, with no
     * animation.
     */
    public final void setImageScale(float imageScale) {
        this.imageScale = imageScale;
        Matrix matrix = this.imageMatrix;
        this.calculateImageMatrix(imageScale, matrix);
        this.fab.setImageMatrix(matrix);
    }

    /**
     * Starts from identity and stays there when there is no drawable or maxImageSize is 0.
     * Otherwise the intrinsic size is fitted, centred, into the square, then scaled about its
     * centre. With a 48 by 24 drawable and maxImageSize 24, the fit halves it to 24 by 12, shifted
     * down 6. A scale of 0.5 then shrinks it to 12 by 6 around (12, 12).
     */
    public final void calculateImageMatrix(float scale, Matrix into) {
        into.reset();
        Drawable drawable = this.fab.getDrawable();
        if (drawable != null && this.maxImageSize != 0) {
            RectF tmpRectSrc = this.tmpRectSrc;
            RectF tmpRectDst = this.tmpRectDst;
            tmpRectSrc.set(0.0F, 0.0F, (float) drawable.getIntrinsicWidth(), (float) drawable.getIntrinsicHeight());
            tmpRectDst.set(0.0F, 0.0F, (float) this.maxImageSize, (float) this.maxImageSize);
            into.setRectToRect(tmpRectSrc, tmpRectDst, Matrix.ScaleToFit.CENTER);
            into.postScale(scale, scale, (float) this.maxImageSize / 2.0F, (float) this.maxImageSize / 2.0F);
        }
    }

    public void getPadding(Rect rect) {
        throw null;
    }

    public interface ShadowDelegate {}

    /**
     * One object acts as both the lifecycle listener and the update listener of a state animator,
     * since createAnimator registers it both ways; enabled is read on each update.
     */
    public abstract class StateAnimatorListener extends AnimatorListenerAdapter implements ValueAnimator.AnimatorUpdateListener {
        public boolean enabled;

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            if (!this.enabled) {
                ShadowDrawable shadowShape = FloatingActionButtonImpl.this.shapeDrawable;
                throw null;
            }
            ShadowDrawable shadowShape = FloatingActionButtonImpl.this.shapeDrawable;
            animation.getAnimatedFraction();
            throw null;
        }

        @Override
        public void onAnimationEnd(Animator animator) {
            ShadowDrawable shadowShape = FloatingActionButtonImpl.this.shapeDrawable;
            throw null;
        }
    }


    /**
     * The four state classes add nothing to the base; each instance is bound to one animator in
     * the constructor.
     */
    public class DefaultState extends FloatingActionButtonImpl.StateAnimatorListener {
        public DefaultState() {
            super();
        }
    }

    public class EnabledState extends FloatingActionButtonImpl.StateAnimatorListener {
        public EnabledState() {
            super();
        }
    }

    public class FocusedState extends FloatingActionButtonImpl.StateAnimatorListener {
        public FocusedState() {
            super();
        }
    }

    public class PressedState extends FloatingActionButtonImpl.StateAnimatorListener {
        public PressedState() {
            super();
        }
    }
}
