/*
 * Renders a background drawable and, over it, a StaticLayout of text sized to fit a sub-rectangle
 * of that drawable. fitText trims the text and lays it out at the style's smallest size. It then
 * either raises the size pixel by pixel while the layout still fits, or keeps only the lines that
 * fit. draw scales and rotates the canvas and draws the drawable into bounds. It then paints the
 * layout, centred vertically in textBounds, in outline, shadow and fill passes. Only fitText
 * builds layout, so it must run before draw shows text, and again after setDrawable or a change to
 * text.
 */
package com.belribex.lolicam;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.StaticLayout;
import android.text.TextPaint;

/**
 * Draws a background drawable with text whose size is adjusted to fit the text bounds.
 */
public class AutoFitTextDrawable extends StyledDrawable {
    /**
     * layout keeps a reference to this paint, so the colour, stroke and shadow that draw sets on
     * it before each pass change what layout.draw renders, while its text size is the one fitText
     * left.
     */
    public final TextPaint paint;
    /**
     * Text area in the drawable's unscaled coordinates; fitText wraps to its width and draw
     * centres the text vertically in its height.
     */
    public final Rect textBounds;
    /**
     * Where the background drawable is drawn, sized from getWidth and getHeight.
     */
    public final Rect bounds;
    public Drawable drawable;
    /**
     * Null until fitText builds it; while null, draw shows only the background.
     */
    public StaticLayout layout;
    public String text;
    /**
     * When set, replaces the drawable's intrinsic size and is multiplied by scale in getWidth and
     * getHeight.
     */
    public Point size;
    public boolean visible = true;
    public float scale = 1.0F;
    // cached line limit, -1 until computed
    public int maxLines = -1;
    public int offsetX = 0;
    public int offsetY = 0;

    public AutoFitTextDrawable(Context context, Drawable drawable) {
        super();
        this.drawable = drawable;
        style = new TextStyle(context);
        paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        // Round joins and caps soften the corners of the outline drawn in FILL_AND_STROKE mode.
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        // drawable must already be assigned and non-null here, because getWidth and getHeight read
        // its intrinsic size while size is null.
        bounds = new Rect(0, 0, getWidth(), getHeight());
        textBounds = new Rect(0, 0, getWidth(), getHeight());
    }

    @Override
    public void draw(Canvas canvas) {
        if (drawable == null) return;
        if (visible) {
            // This outer save pairs with either the early-return restore or the last restore, so
            // the scale and rotation never stay on the caller's canvas.
            canvas.save();
            canvas.scale(scale, scale);
            canvas.rotate(style.getAngle(), getWidth() / 2, getHeight() / 2);
            if (drawable != null) {
                drawable.setBounds(bounds);
                drawable.setFilterBitmap(true);
                drawable.draw(canvas);
            }
            if (null == layout) {
                canvas.restore();
                return;
            }
            canvas.save();
            canvas.rotate(style.getTextAngle(), getWidth() / 2, getHeight() / 2);
            // With textBounds.top 20, height 100 and a 60-pixel layout, the text starts at y = 20
            // + (100 - 60) / 2 = 40; horizontal placement is left to the layout's own alignment
            // within its width.
            canvas.translate(textBounds.left, textBounds.top + (textBounds.height() - layout.getHeight()) / 2);
            // At least one pass, even when the style has no shadow list or an empty one.
            int shadowSize = (null == style.getShadowValueBeans() ? 1
                    : Math.max(1, style.getShadowValueBeans().size()));
            // Outline passes run first, one per shadow index, so the fill drawn afterwards lies on
            // top of them.
            if (style.getTextStokeWidth() > 0) {
                for (int i = 0; i < shadowSize; i++) {
                    style.fillShadow(paint, true, i);
                    style.fillShader(layout, paint, false);
                    paint.setColor(style.getStokeColor());
                    paint.setAlpha(style.getAlpha());
                    paint.setStyle(Paint.Style.FILL_AND_STROKE);
                    paint.setStrokeWidth(style.getTextStokeWidth());
                    layout.draw(canvas);
                }
            }
            // With an outline the shadows were already drawn, so one fill pass runs and fillShadow
            // gets false; without one, shadowSize shadow passes plus a last pass run, and only the
            // last gets true for fillShader, e.g. two shadows give passes i = 0, 1, 2.
            int n = (style.getTextStokeWidth() > 0 ? 0 : shadowSize);
            for (int i = 0; i < n + 1; i++) {
                paint.setStyle(Paint.Style.FILL);
                style.fillShader(layout, paint, i == n);
                style.fillShadow(paint, style.getTextStokeWidth() <= 0, i);
                paint.setColor(style.getColor());
                paint.setAlpha(style.getAlpha());
                paint.setStrokeWidth(0);
                layout.draw(canvas);
            }
            // The inner restore undoes the text rotation and translation, the outer one the scale
            // and the first rotation.
            canvas.restore();
            canvas.restore();
        }
    }

    @Override
    public int getWidth() {
        // With size set the result is scaled, e.g. size.x 200 at scale 1.5 gives 300; otherwise it
        // is the unscaled intrinsic width.
        return null == size ? drawable.getIntrinsicWidth() : (int) (size.x * scale);
    }

    // Picks a text size so the trimmed text fits inside textBounds, cutting lines when even the minimum size overflows.
    public AutoFitTextDrawable fitText() {
        int textHeight = textBounds.height();
        int textWidth = textBounds.width();
        // Leaves the current layout untouched when there is no text, no text area or no positive
        // maximum size.
        if (text == null || text.length() < 0 || textHeight <= 0 || textWidth <= 0 || style.getMaxTextSizePixels() <= 0) {
            return this;
        }
        // Applies the style to paint before anything is measured with it.
        style.fillProperty(paint);
        String originalText = text;
        int start = 0, end = originalText.length();
        // Trims characters at or below the space character from both ends, so "  hi\n" becomes
        // "hi".
        for (; start < end; start++) {
            if (originalText.charAt(start) > ' ') {
                break;
            }
        }
        for (; end > start; end--) {
            if (originalText.charAt(end - 1) > ' ') {
                break;
            }
        }
        if (start > 0 || end < originalText.length()) {
            originalText = originalText.substring(start, end);
        }
        // highLimit takes the larger of the two maxima and lowLimit never exceeds the maximum, so
        // sizing starts at lowLimit and never goes past highLimit.
        float highLimit = Math.max(style.getRealMaxTextSizePixels(), style.getMaxTextSizePixels());
        float lowLimit = Math.min(style.getMinTextSizePixels(), style.getMaxTextSizePixels());

        float textSize = lowLimit;
        textHeight = textBounds.height();
        paint.setTextSize(textSize);

        // This layout at the smallest size picks the case: overflow cuts lines, spare height lets
        // the size grow, an exact fit keeps lowLimit.
        StaticLayout layoutTemp = new StaticLayout(originalText, paint, textBounds.width(), style.getAlignment(),
                style.getLineSpacingMultiplier(), style.getLineSpacingExtra() / 2, true);
        if (layoutTemp.getHeight() > textHeight) {
            int newEnd = originalText.length();
            int lineCount = maxLines;
            // Counts the fitting lines by stacking "M" lines until the height overflows. For
            // example, if 5 lines overflow, 4 fit. The count is cached in maxLines; setDrawable
            // resets it, but nothing in this class resets it when the style changes.
            if (lineCount == -1) {
                TextPaint paintTempNew = new TextPaint(paint);
                paintTempNew.setTextSize(lowLimit);
                StringBuilder builder = new StringBuilder();
                builder.append("M");
                while (true) {
                    StaticLayout layoutTempNew = new StaticLayout(builder.toString(), paintTempNew, textBounds.width(),
                            style.getAlignment(), style.getLineSpacingMultiplier(), style.getLineSpacingExtra() / 2, true);
                    if (layoutTempNew.getHeight() > textBounds.height()) {
                        lineCount = Math.max(0, layoutTempNew.getLineCount() - 1);
                        maxLines = lineCount;
                        break;
                    }
                    builder.append("\nM");
                }
            }
            // Ends the text after line lineCount - 1, clamped to the layout's last line: lineCount
            // 4 on a 6-line layout cuts after the fourth line, and lineCount 0 still keeps the
            // first line.
            int lineEnd = layoutTemp.getLineEnd(Math.min(layoutTemp.getLineCount() - 1, Math.max(0, lineCount - 1)));
            // Drops a newline at the cut so the shortened text does not end in an empty line.
            if ((lineEnd <= newEnd) && (lineEnd > 0) && (originalText.charAt(lineEnd - 1) == '\n')) {
                lineEnd--;
            }
            newEnd = lineEnd;
            textSize = lowLimit;
            paint.setTextSize(textSize);
            layout =
                    new StaticLayout(originalText.substring(0, Math.min(originalText.length(), newEnd)), paint, textBounds.width(),
                            style.getAlignment(), style.getLineSpacingMultiplier(), style.getLineSpacingExtra() / 2, true);
            return this;
        } else if (layoutTemp.getHeight() < textHeight) {
            final String[] lines = originalText.split("\n");
            float lastFitTextSize = lowLimit;
            // Raises the size one pixel per pass, with lastFitTextSize one step behind: with
            // lowLimit 20 and a layout that first overflows at 27, the next pass breaks and 26 is
            // used.
            while (true) {
                if (layoutTemp.getHeight() > textHeight) {
                    break;
                }
                // Stops at the current size when one more pixel would pass highLimit.
                if (textSize < lowLimit || (textSize + 1) > highLimit) {
                    lastFitTextSize = textSize;
                    break;
                }
                lastFitTextSize = textSize;
                textSize = textSize + 1;

                paint.setTextSize(textSize);
                float maxWidth = 0.0f;
                // Measures each hard line unwrapped; once the widest would need to wrap, growth
                // stops at the previous size, and a line already too wide at lowLimit keeps the
                // size at lowLimit.
                for (String line : lines) {
                    maxWidth = Math.max(maxWidth, paint.measureText(line));
                }
                if (maxWidth > textBounds.width()) {
                    break;
                }
                layoutTemp = new StaticLayout(originalText, paint, textBounds.width(), style.getAlignment(),
                        style.getLineSpacingMultiplier(), style.getLineSpacingExtra() / 2, true);
            }
            textSize = Math.max(0.0f, lastFitTextSize);
            paint.setTextSize(textSize);

            this.layout = new StaticLayout(originalText, paint, textBounds.width(), style.getAlignment(),
                    style.getLineSpacingMultiplier(), style.getLineSpacingExtra() / 2, true);
            return this;
        } else {
            // The layout height equals the text area exactly at lowLimit, so that size is kept.
            paint.setTextSize(textSize);

            this.layout = new StaticLayout(originalText, paint, textBounds.width(), style.getAlignment(),
                    style.getLineSpacingMultiplier(), style.getLineSpacingExtra() / 2, true);
            return this;
        }
    }

    @Override
    public int getHeight() {
        return null == size ? drawable.getIntrinsicHeight() : (int) (size.y * scale);
    }

    /**
     * Returns this so calls such as setDrawable(d, r).fitText() chain; layout is not rebuilt here
     * and keeps the old area until fitText runs.
     */
    public AutoFitTextDrawable setDrawable(Drawable base, Rect textRect) {
        drawable = base;
        // Uses the new drawable's intrinsic size unless size is set.
        bounds.set(0, 0, getWidth(), getHeight());
        if (textRect == null) {
            textBounds.set(0, 0, getWidth(), getHeight());
        } else {
            // Copies the coordinates, so later changes to textRect do not move the text area.
            textBounds.set(textRect.left, textRect.top, textRect.right, textRect.bottom);
        }
        // The cached line count depends on the text area's height, so it is cleared for the next
        // fitText.
        maxLines = -1;
        return this;
    }
}
