/*
 * Builds and maintains a button's background from its styled attributes. loadFromAttributes reads
 * insets, corner radius, stroke and colors, sets the background and grows the padding by the
 * insets; from API 21 the background is a ripple over an inset layer of a tinted fill and a stroke
 * shape, below it an inset layer of a tinted fill and a ripple-tinted overlay. Later calls act on
 * the drawables loadFromAttributes made: updateTint and setBackgroundColor change the fill,
 * updateBackground rebuilds it, and draw paints a stroke on a canvas.
 */
package com.belribex.lolicam;

import android.support.design.resources.MaterialResources;

import android.support.design.internal.ViewUtils;

import android.annotation.TargetApi;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.support.annotation.ColorInt;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v4.view.ViewCompat;

/**
 * 按钮背景、描边与涟漪(ripple)效果的辅助类
 */

public class MaterialButtonHelper {

    /**
     * API 21 is Lollipop; this flag decides which drawable fields get used.
     */
    public static final boolean IS_LOLLIPOP = Build.VERSION.SDK_INT >= 21;
    public final MaterialButtonView materialButton;
    public final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public int insetLeft;
    public int insetRight;
    public int insetTop;
    public int insetBottom;

    public GradientDrawable shapeBackground;
    public GradientDrawable rippleShape;

    // Lollipop 及以上的描边
    public GradientDrawable strokeShape;
    public int cornerRadius;
    public int strokeWidth;
    public ColorStateList strokeColor;
    public ColorStateList backgroundTint;
    public PorterDuff.Mode tintMode;
    public ColorStateList rippleColor;
    public final Rect bounds = new Rect();
    public final RectF boundsF = new RectF();

    public boolean strokeInitialized = false;
    // For kitkat or below
    public GradientDrawable legacyBackground;
    public Drawable legacyBackgroundWrapped;
    public GradientDrawable legacyRippleBackground;
    public Drawable legacyRippleWrapped;

    public MaterialButtonHelper(MaterialButtonView materialButton) {
        this.materialButton = materialButton;
    }

    public void loadFromAttributes(TypedArray attributes) {
        // Insets use getDimensionPixelOffset, which truncates; radius and stroke width use
        // getDimensionPixelSize, which rounds and keeps non-zero sizes at least one pixel.
        insetLeft = attributes.getDimensionPixelOffset(StyleableAttrs.MaterialButton_android_insetLeft, 0);
        insetRight = attributes.getDimensionPixelOffset(StyleableAttrs.MaterialButton_android_insetRight, 0);
        insetTop = attributes.getDimensionPixelOffset(StyleableAttrs.MaterialButton_android_insetTop, 0);
        insetBottom = attributes.getDimensionPixelOffset(StyleableAttrs.MaterialButton_android_insetBottom, 0);
        cornerRadius = attributes.getDimensionPixelSize(StyleableAttrs.MaterialButton_cornerRadius, 0);
        strokeWidth = attributes.getDimensionPixelSize(StyleableAttrs.MaterialButton_strokeWidth, 0);
        // -1 when the attribute is unset, which parseTintMode turns into the SRC_IN default.
        tintMode = ViewUtils.parseTintMode(attributes.getInt(StyleableAttrs.MaterialButton_backgroundTintMode, -1),
                PorterDuff.Mode.SRC_IN);
        backgroundTint = MaterialResources.getColorStateList(materialButton.getContext(), attributes,
                StyleableAttrs.MaterialButton_backgroundTint);
        strokeColor = MaterialResources.getColorStateList(materialButton.getContext(), attributes,
                StyleableAttrs.MaterialButton_strokeColor);
        rippleColor = MaterialResources.getColorStateList(materialButton.getContext(), attributes,
                StyleableAttrs.MaterialButton_rippleColor);

        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(strokeWidth);
        // Stroke color resolved for the button's current drawable state, or transparent when there
        // is no stroke color.
        strokePaint.setColor(strokeColor != null
                ? strokeColor.getColorForState(materialButton.getDrawableState(), 0)
                : Color.TRANSPARENT);

        // Padding is read before the background is replaced, so the final padding is the original
        // plus each inset, e.g. top padding 12 with insetTop 6 gives 18.
        int startPadding = ViewCompat.getPaddingStart(materialButton);
        int topPadding = materialButton.getPaddingTop();
        int endPadding = ViewCompat.getPaddingEnd(materialButton);
        int bottomPadding = materialButton.getPaddingBottom();
        Drawable background;
        if (IS_LOLLIPOP) {
            background = createRippleBackground();
        } else {
            legacyBackground = new GradientDrawable();
            // The tiny addition keeps the radius above zero even when cornerRadius is 0.
            legacyBackground.setCornerRadius(cornerRadius + 0.00001f);
            // A white base lets the tint list decide the visible color under the default SRC_IN
            // mode.
            legacyBackground.setColor(Color.WHITE);
            // Wrapped so DrawableCompat tinting applies below API 21.
            legacyBackgroundWrapped = DrawableCompat.wrap(legacyBackground);
            DrawableCompat.setTintList(legacyBackgroundWrapped, backgroundTint);
            if (tintMode != null) {
                DrawableCompat.setTintMode(legacyBackgroundWrapped, tintMode);
            }

            legacyRippleBackground = new GradientDrawable();
            legacyRippleBackground.setCornerRadius(cornerRadius + 0.00001f);
            legacyRippleBackground.setColor(Color.WHITE);
            legacyRippleWrapped = DrawableCompat.wrap(legacyRippleBackground);
            DrawableCompat.setTintList(legacyRippleWrapped, rippleColor);

            // The ripple-tinted overlay sits above the fill, and both are inset together.
            background = insetLayer(new LayerDrawable(new Drawable[]{legacyBackgroundWrapped, legacyRippleWrapped}));
        }
        materialButton.setInternalBackground(background);
        ViewCompat.setPaddingRelative(
                materialButton,
                startPadding + insetLeft,
                topPadding + insetTop,
                endPadding + insetRight,
                bottomPadding + insetBottom);
    }

    public final void updateBackground() {
        // On API 21+ nothing happens until createRippleBackground has made strokeShape, and a
        // rebuild replaces all three shapes with new ones; below 21 it only invalidates the
        // button.
        if (IS_LOLLIPOP && strokeShape != null) {
            materialButton.setInternalBackground(createRippleBackground());
        } else if (!IS_LOLLIPOP) {
            materialButton.invalidate();
        }
    }

    public final void updateTint() {
        // Does nothing until createRippleBackground has run, so below API 21 it never tints; the
        // legacy fill is tinted once in loadFromAttributes.
        if (shapeBackground != null) {
            DrawableCompat.setTintList(shapeBackground, backgroundTint);
            if (tintMode != null) {
                DrawableCompat.setTintMode(shapeBackground, tintMode);
            }
        }
    }

    public void setBackgroundColor(@ColorInt int color) {
        if (IS_LOLLIPOP && shapeBackground != null) {
            // Sets the fill color under any tint; does nothing before the matching drawable
            // exists.
            shapeBackground.setColor(color);
        } else if (!IS_LOLLIPOP && legacyBackground != null) {
            legacyBackground.setColor(color);
        }
    }

    public void draw(Canvas canvas) {
        // Drawn only with a stroke color and positive width, and the button must have a background
        // to take bounds from.
        if (canvas != null && strokeColor != null && strokeWidth > 0) {
            // Draws stroke
            bounds.set(materialButton.getBackground().getBounds());
            // A stroke is centered on its path, so each edge moves in by half the width plus the
            // inset: with bounds 0 to 100, width 4 and insetLeft 0, the left edge is 2 and the
            // right 98, and a corner radius of 8 becomes 6.
            boundsF.set(bounds.left + (strokeWidth / 2f) + insetLeft,
                    bounds.top + (strokeWidth / 2f) + insetTop,
                    bounds.right - (strokeWidth / 2f) - insetRight,
                    bounds.bottom - (strokeWidth / 2f) - insetBottom);
            float strokeCornerRadius = cornerRadius - (strokeWidth / 2f);
            canvas.drawRoundRect(boundsF, strokeCornerRadius, strokeCornerRadius, strokePaint);
        }
    }

    // 图层drawable+inset drawable
    public final InsetDrawable insetLayer(Drawable drawable) {
        return new InsetDrawable(drawable, insetLeft, insetTop, insetRight, insetBottom);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public final Drawable createRippleBackground() {
        shapeBackground = new GradientDrawable();
        shapeBackground.setCornerRadius(cornerRadius + 0.00001f);
        shapeBackground.setColor(Color.WHITE);
        // Called after the new fill is made so it picks up the current tint and mode.
        updateTint();

        strokeShape = new GradientDrawable();
        strokeShape.setCornerRadius(cornerRadius + 0.00001f);
        strokeShape.setColor(Color.TRANSPARENT);
        // Given the color list rather than one color, so the stroke follows the drawable state.
        strokeShape.setStroke(strokeWidth, strokeColor);

        LayerDrawable rippleBackground = new LayerDrawable(new Drawable[]{shapeBackground, strokeShape});
        InsetDrawable insetBackground = new InsetDrawable(rippleBackground, insetLeft, insetTop, insetRight, insetBottom);

        rippleShape = new GradientDrawable();
        rippleShape.setCornerRadius(cornerRadius + 0.00001f);
        rippleShape.setColor(Color.WHITE);

        return new RippleDrawableCompat(
                ColorStateListHelper.createColorStateList(rippleColor),
                insetBackground, rippleShape);
    }
}
