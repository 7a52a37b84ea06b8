/*
 * Holds every setting for drawing a piece of text: size limits, spacing, color, stroke, shadows,
 * bitmap fill and gradient. Setters mostly return this for chaining. fillProperty, fillShader and
 * fillShadow push those settings into a Paint. fillShader sizes and caches a gradient from a
 * StaticLayout's measured lines, and fillShadow picks one shadow layer per call by index, so a
 * multi-layer shadow is drawn by repeated passes. Typeface, fill bitmap and shader are transient
 * and come back null after deserialization.
 */
package com.belribex.lolicam;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.os.Build;
import android.text.Layout;
import android.text.StaticLayout;

import java.io.Serializable;
import java.util.List;

public class TextStyle implements Serializable{
    /**
     * Fixed so stored serialized styles stay readable. Changing it makes existing serialized data
     * fail to load.
     */
    public static final long serialVersionUID = 3576262112619320430L;

    /**
     * Never set by either constructor except by copying. It is only filled through
     * setRealMaxTextSizePixels.
     */
    public float realMaxTextSizePixels;

    /**
     * The constructor sets this from 30 sp, and the minimum below from 6 sp.
     */
    public float maxTextSizePixels;

    public float minTextSizePixels;


    // Text spacing multiplier.
    public float lineSpacingMultiplier = 1.0f;

    // Text spacing extra.
    public float lineSpacingExtra = 0.0f;

    /**
     * Held in em units for Paint.setLetterSpacing, not pixels. The two setters convert from their
     * own input scales.
     */
    public float letterSpace;

    // Text color.
    public int color = Color.BLACK;

    //alpha
    public int alpha = 255;

    // Text stoke width.
    public float textStokeWidth = 0.0f;

    // Text alignment.
    public Layout.Alignment alignment = Layout.Alignment.ALIGN_CENTER;

    /**
     * Only stored and copied. fillProperty does not apply it to the paint.
     */
    public int stokeColor = Color.BLACK;

    public transient Typeface typeface;

    //文字阴影
    public float mShadowX;//阴影X方向偏移量
    public float mShadowY;//阴影Y方向偏移量
    public float mShadowRadius;//阴影radius
    /**
     * The transparent default keeps the single shadow invisible until a color is set.
     */
    public int mShadowColor = Color.TRANSPARENT;//阴影color (透明占位)
    /**
     * Kept as a percentage from 0 to 100, not a 0–255 alpha byte.
     */
    public int mShadowAlpha;//阴影alpha

    //文字填充
    public transient Bitmap mFillBitmap;
    /**
     * These tile modes only take effect when mFillBitmap is non-null.
     */
    public Shader.TileMode mFillTileX = Shader.TileMode.CLAMP;
    public Shader.TileMode mFillTileY = Shader.TileMode.CLAMP;

    //文字限制最大长度
    public int mMaxLetter = 10;

    //文字旋转
    public float mAngle;
    //文字倾斜
    public float mTextAngle;
    //模糊度
    public int mBlur;
    //色相
    public int mHue;

    /**
     * Gradient colors. While this is null, fillShader leaves the paint untouched.
     */
    public int[] mShaderColor;
    /**
     * Built once by fillShader and then reused. Changing the colors, direction or text size
     * afterwards does not rebuild it while it is non-null.
     */
    public transient Shader mShader;
    /**
     * Expected values are "1" to "5", chosen in fillShader's switch.
     */
    public String mShaderDirection;

    /**
     * Per-layer shadows, picked by the index given to fillShadow.
     */
    public List<ShadowValue> mShadowValueBeans;

    public void fillProperty(Paint paint) {
        // setColor also sets the paint's alpha from the color's top byte, so setAlpha must come
        // after it for the alpha field to win.
        paint.setStrokeWidth(textStokeWidth);
        paint.setColor(color);
        paint.setAlpha(alpha);
        paint.setTypeface(typeface);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            paint.setLetterSpacing(letterSpace);
        }
        // Without a fill bitmap, any shader already on the paint is left in place, not cleared.
        if (mFillBitmap != null) {
            paint.setShader(new BitmapShader(mFillBitmap, mFillTileX, mFillTileY));
        }
    }

    public void fillShader(StaticLayout staticLayout, Paint paint, boolean isUseShader) {
        // With no gradient colors this returns before looking at isUseShader, so it never clears a
        // bitmap shader set by fillProperty.
        if (mShaderColor == null) return;
        if (!isUseShader) {
            paint.setShader(null);
            return;
        }
        if (mShader == null) {
            int lineCount = staticLayout.getLineCount();
            float h = staticLayout.getLineBottom(lineCount - 1) - staticLayout.getLineTop(0);
            float w = 0;
            for (int i = 0; i < lineCount; i++) {
                w = Math.max(w, staticLayout.getLineRight(i) - staticLayout.getLineLeft(i));
            }
            // mShaderDirection must be non-null once colors are set, because a switch on a null
            // String throws NullPointerException.
            switch (mShaderDirection) {
                case "1":
                    //横着
                    mShader = new LinearGradient(0, 0, w, 0, mShaderColor, null, Shader.TileMode.MIRROR);
                    break;
                case "2":
                    //竖着
                    mShader = new LinearGradient(0, 0, 0, h, mShaderColor, null, Shader.TileMode.MIRROR);
                    break;
                case "3":
                    //左上角
                    mShader = new LinearGradient(0, 0, w, h, mShaderColor, null, Shader.TileMode.MIRROR);
                    break;
                case "4":
                    //右上角
                    mShader = new LinearGradient(w, 0, 0, h, mShaderColor, null, Shader.TileMode.MIRROR);
                    break;
                case "5":
                    // Centered on the text block with a radius of the larger side. For w = 200 and
                    // h = 80, the center is (100, 40) and the radius is 200.
                    mShader = new RadialGradient(w / 2, h / 2
                            , Math.max(w, h)
                            , mShaderColor
                            , null,
                            Shader.TileMode.MIRROR
                    );
                    break;
                default:
                    // An unknown direction leaves the paint as it is and keeps mShader null, so
                    // the next call tries again.
                    return;
            }
        }
        paint.setShader(mShader);
    }

    /**
     * When the list has entries, an index past its end clears the shadow and a null entry falls
     * back to the single-shadow fields. With a list of size 2, index 2 clears. An absent or empty
     * list always uses the single-shadow fields.
     */
    public void fillShadow(Paint paint, boolean isUseShadow, int index) {
        if (isUseShadow) {
            if (mShadowValueBeans != null && mShadowValueBeans.size() > 0) {
                if (index >= mShadowValueBeans.size()) {
                    paint.clearShadowLayer();
                    return;
                }
                ShadowValue shadowValueBean = mShadowValueBeans.get(index);
                if (shadowValueBean != null)
                    paint.setShadowLayer(shadowValueBean.radius, shadowValueBean.offsetX, shadowValueBean.offsetY, shadowValueBean.color);
                else
                    paint.setShadowLayer(mShadowRadius, mShadowX, mShadowY, mShadowColor);
            } else {
                paint.setShadowLayer(mShadowRadius, mShadowX, mShadowY, mShadowColor);
            }
        } else {
            paint.clearShadowLayer();
        }
    }

    /**
     * Creates a TextStyle object with sensible defaults.
     *
     * @param context Context used for resources.
     */
    public TextStyle(Context context) {
        // With a scaledDensity of 2, the limits become 12 px and 60 px.
        minTextSizePixels = spToPx(context, 6);
        maxTextSizePixels = spToPx(context, 30);
    }

    public float measureWidth(String text, float textSize) {
        // A fresh paint with only size and letter spacing. Typeface and stroke are not applied, so
        // the width can differ from drawn text that uses them.
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(textSize);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            paint.setLetterSpacing(letterSpace);
        }
        return paint.measureText(text);
    }

    public int getAlpha() {
        return alpha;
    }

    public float getLetterSpace() {
        return letterSpace;
    }

    public void setMaxLetter(int maxLetter) {
        mMaxLetter = maxLetter;
    }

    public TextStyle setLineSpacingMultiplier(float lineSpacingMultiplier) {
        this.lineSpacingMultiplier = lineSpacingMultiplier;
        return this;
    }

    public TextStyle setLineSpacingExtra(float lineSpacingExtra) {
        this.lineSpacingExtra = lineSpacingExtra;
        return this;
    }

    /**
     * @param extra 网络请求的文字间距
     * @return this
     */
    public TextStyle setLetterSpaceByNet(float extra) {
        // The input scale has 16 mapped to 0.05 em. For example, 8 gives 0.025.
        this.letterSpace = extra / 16.0f * 0.05f;
        return this;
    }

    public TextStyle setLetterSpace(float extra) {
        // The input scale has 20 mapped to 0.05 em. For example, 10 gives 0.025.
        this.letterSpace = extra / 20.0f * 0.05f;
        return this;
    }

    public TextStyle setColor(int color) {
        this.color = color;
        return this;
    }

    public TextStyle setAlpha(int alpha) {
        this.alpha = alpha;
        return this;
    }

    public TextStyle setMinTextSizePixels(float minTextSizePixels) {
        this.minTextSizePixels = minTextSizePixels;
        return this;
    }

    public TextStyle setMaxTextSizePixels(float maxTextSizePixels) {
        this.maxTextSizePixels = maxTextSizePixels;
        return this;
    }

    public void setRealMaxTextSizePixels(float realMaxTextSizePixels) {
        this.realMaxTextSizePixels = realMaxTextSizePixels;
    }

    public TextStyle setTextStokeWidth(Context context, float textStokeWidth) {
        // The context is not used. The width is stored exactly as passed.
        this.textStokeWidth = textStokeWidth;
        return this;
    }

    public float getTextStokeWidth2Px(Context context) {
        // Divides the stored width by density and rounds to the nearest int. For example, 6 at
        // density 3 returns 2.
        return px2dip(context, textStokeWidth);
    }

    public TextStyle setAlignment(Layout.Alignment align) {
        this.alignment = align;
        return this;
    }

    public TextStyle setStokeColor(int stokeColor) {
        this.stokeColor = stokeColor;
        return this;
    }

    public TextStyle setTypeface(Typeface typeface) {
        this.typeface = typeface;
        return this;
    }

    public TextStyle setShadowRadius(float shadowRadius) {
        // Paint.setShadowLayer removes the shadow when radius is 0, so a zero radius with a
        // nonzero offset is raised to 1 to keep the offset shadow visible. Set X and Y before the
        // radius, because the check reads them at call time.
        if ((getShadowX() == 0 && getShadowY() == 0) || shadowRadius != 0) {
            mShadowRadius = shadowRadius;
        } else {
            mShadowRadius = 1;
        }
        return this;
    }

    public TextStyle setShadowColor(int shadowColor) {
        mShadowColor = shadowColor;
        // Resets the percentage to 100 but keeps whatever alpha byte shadowColor already carries.
        mShadowAlpha = 100;
        return this;
    }

    // Alpha is a percentage (0-100) applied to the current shadow color.
    public TextStyle setShadowAlpha(int shadowAlpha) {
        mShadowAlpha = shadowAlpha;
        int color = mShadowColor;
        // Keeps the RGB and replaces the alpha with 255 × percent / 100, truncated. For example,
        // 50 gives 127. Because RGB survives, calling this again only changes the alpha.
        mShadowColor = Color.argb((int) (255 * (mShadowAlpha / 100.0f)), (color & 0xff0000) >> 16, (color & 0x00ff00) >> 8, (color & 0x0000ff));
        return this;
    }

    public TextStyle setShadowX(Context context, float shadowX) {
        mShadowX = shadowX;
        // Input is in sp and is scaled to pixels. The X2Px variant below stores the value
        // unchanged.
        mShadowX *= context.getResources().getDisplayMetrics().scaledDensity;
        return this;
    }

    public TextStyle setShadowX2Px(float shadowX) {
        mShadowX = shadowX;
        return this;
    }

    public TextStyle setShadowY(Context context, float shadowY) {
        mShadowY = shadowY;
        mShadowY *= context.getResources().getDisplayMetrics().scaledDensity;
        return this;
    }

    public TextStyle setShadowY2Px(float shadowY) {
        mShadowY = shadowY;
        return this;
    }

    public TextStyle setFillBitmap(Bitmap fillBitmap) {
        mFillBitmap = fillBitmap;
        return this;
    }

    public TextStyle setFillTileX(Shader.TileMode fillTileX) {
        mFillTileX = fillTileX;
        return this;
    }

    public TextStyle setFillTileY(Shader.TileMode fillTileY) {
        mFillTileY = fillTileY;
        return this;
    }

    public TextStyle setAngle(float angle) {
        mAngle = angle;
        return this;
    }

    public TextStyle setTextAngle(float textAngle) {
        mTextAngle = textAngle;
        return this;
    }

    public TextStyle setBlur(int blur) {
        mBlur = blur;
        return this;
    }

    public TextStyle setHue(int hue) {
        mHue = hue;
        return this;
    }

    public TextStyle setShaderColor(int[] shaderColor) {
        mShaderColor = shaderColor;
        return this;
    }

    public TextStyle setShaderDirection(String shaderDirection) {
        mShaderDirection = shaderDirection;
        return this;
    }

    public TextStyle setShadowValueBeans(List<ShadowValue> shadowValueBeans) {
        mShadowValueBeans = shadowValueBeans;
        return this;
    }

    public List<ShadowValue> getShadowValueBeans() {
        return mShadowValueBeans;
    }

    public int getMaxLetter() {
        return mMaxLetter;
    }

    public float getAngle() {
        return mAngle;
    }

    public float getTextAngle() {
        return mTextAngle;
    }

    public int getBlur() {
        return mBlur;
    }

    public int getHue() {
        return mHue;
    }

    public Bitmap getFillBitmap() {
        return mFillBitmap;
    }

    public Shader.TileMode getFillTileX() {
        return mFillTileX;
    }

    public Shader.TileMode getFillTileY() {
        return mFillTileY;
    }

    public float getShadowX() {
        return mShadowX;
    }

    public float getShadowY() {
        return mShadowY;
    }

    public float getShadowRadius() {
        return mShadowRadius;
    }

    public int getShadowColor() {
        return mShadowColor;
    }

    public int getShadowAlpha() {
        return mShadowAlpha;
    }

    public float getRealMaxTextSizePixels() {
        return realMaxTextSizePixels;
    }

    public float getMaxTextSizePixels() {
        return maxTextSizePixels;
    }

    public float getMinTextSizePixels() {
        return minTextSizePixels;
    }

    public float getLineSpacingMultiplier() {
        return lineSpacingMultiplier;
    }

    public float getLineSpacingExtra() {
        return lineSpacingExtra;
    }


    public int getColor() {
        return color;
    }

    public float getTextStokeWidth() {
        return textStokeWidth;
    }

    public Layout.Alignment getAlignment() {
        return alignment;
    }

    public int getStokeColor() {
        return stokeColor;
    }

    public Typeface getTypeface() {
        return typeface;
    }

    public TextStyle(TextStyle other) {
        // Copies field by field. The list, bitmap and typeface are shared references, not
        // duplicated. The gradient fields mShaderColor, mShader and mShaderDirection are not
        // copied and keep their defaults.
        realMaxTextSizePixels = other.realMaxTextSizePixels;
        maxTextSizePixels = other.maxTextSizePixels;
        minTextSizePixels = other.minTextSizePixels;
        lineSpacingMultiplier = other.lineSpacingMultiplier;
        lineSpacingExtra = other.lineSpacingExtra;
        letterSpace = other.letterSpace;
        color = other.color;
        alpha = other.alpha;
        textStokeWidth = other.textStokeWidth;
        alignment = other.alignment;
        stokeColor = other.stokeColor;
        typeface = other.typeface;
        mShadowX = other.mShadowX;
        mShadowY = other.mShadowY;
        mShadowRadius = other.mShadowRadius;
        mShadowColor = other.mShadowColor;
        mShadowAlpha = other.mShadowAlpha;
        mFillBitmap = other.mFillBitmap;
        mFillTileX = other.mFillTileX;
        mFillTileY = other.mFillTileY;
        mMaxLetter = other.mMaxLetter;
        mAngle = other.mAngle;
        mTextAngle = other.mTextAngle;
        mBlur = other.mBlur;
        mHue = other.mHue;
        mShadowValueBeans = other.mShadowValueBeans;
    }

    public final float spToPx(Context context, float sp) {
        return sp * context.getResources().getDisplayMetrics().scaledDensity;
    }

    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest pixel. For example, 3 dp at density
        // 1.5 gives 4.5 + 0.5, which is 5.
        return (int) (dpValue * scale + 0.5f);
    }

    public static int px2dip(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * One shadow layer as fillShadow passes it to Paint.setShadowLayer. The values are used as
     * given, with no sp scaling.
     */
    public static class ShadowValue implements Serializable {

        public float radius;
        public int color;
        public float offsetX;
        public float offsetY;

        public void setRadius(float radius) {
            // Same rule as TextStyle.setShadowRadius: with a nonzero offset, a zero radius becomes
            // 1 so the layer is not removed. Set the offsets first.
            if ((offsetX == 0 && offsetY == 0) || radius != 0) {
                this.radius = radius;
            } else {
                this.radius = 1;
            }
        }
    }
}
