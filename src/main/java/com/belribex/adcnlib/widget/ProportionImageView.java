/*
 * Sizes the view's height from its width by a weight ratio and draws the image clipped to rounded
 * corners. onMeasure derives the height. onDraw renders the drawable into an offscreen bitmap laid
 * out by the scale type, cuts it with a rounded-rectangle mask through DST_IN, and keeps the
 * result under a weak reference for later draws. setImageDrawable drops only the composed frame,
 * while onSizeChanged and setRoundRadius drop both the frame and the mask, so the next draw
 * rebuilds what changed.
 */
package com.belribex.adcnlib.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Xfermode;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.belribex.vapor.R;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;

public class ProportionImageView extends ImageView {
    public int widthWeight = 16;
    public int heightWeight = 9;
    public float roundRadius; //圆角大小

    /**
     * Last composed frame, held weakly so the collector may reclaim it; a cleared or recycled
     * frame makes onDraw compose again.
     */
    public WeakReference<Bitmap> cacheRef;
    public Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
    /**
     * DST_IN keeps destination pixels only where the mask is opaque, so the corners left
     * transparent in the mask become transparent in the frame.
     */
    public Xfermode xfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);
    /**
     * The rounded-rectangle mask, held strongly and sized to the view as it was when built.
     */
    public Bitmap cacheBitmap;

    public ProportionImageView(Context context) {
        super(context);
    }

    /**
     * Only this constructor reads the XML attributes; the defaults are 16:9
     * with no rounding.
     */
    public ProportionImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ProportionImageView);
        widthWeight = typedArray.getInteger(R.styleable.ProportionImageView_widthWeight, 16);
        heightWeight = typedArray.getInteger(R.styleable.ProportionImageView_heightWeight, 9);
        // getDimension returns pixels already scaled for density, unlike setRoundRadius, which
        // takes dp and converts them itself.
        roundRadius = typedArray.getDimension(R.styleable.ProportionImageView_roundRadius, 0);
        typedArray.recycle();
    }

    public ProportionImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Builds the mask: an opaque rounded rectangle filling the view with transparent corners;
     * under DST_IN only its alpha matters. It needs a nonzero width and height, since createBitmap
     * rejects zero sizes.
     */
    private Bitmap getBitmap() {
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(0xFF000000);
        RectF rectF = new RectF(0, 0, canvas.getWidth(), canvas.getHeight());
        canvas.drawRoundRect(rectF, roundRadius, roundRadius, paint);
        return bitmap;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // A new drawable invalidates only the frame; the mask stays valid because size and radius
        // are unchanged.
        cacheRef = null;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Both caches go, as the mask and the frame were built at the old size.
        cacheRef = null;
        cacheBitmap = null;
    }

    @Override
    public void onDraw(Canvas canvas) {
        Bitmap cache = null;
        if (cacheRef != null) {
            cache = cacheRef.get();
        }
        if (cache != null && !cache.isRecycled()) {
            // The shared paint may still carry an xfermode, so it is cleared to draw the cached
            // frame normally.
            paint.setXfermode(null);
            canvas.drawBitmap(cache, 0, 0, paint);
            return;
        }

        Drawable drawable = getDrawable();
        if (drawable == null) {
            return;
        }
        // The frame covers the whole view; padding is not applied anywhere in this layout.
        cache = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas tmpCanvas = new Canvas(cache);
        tmpCanvas.save();
        Matrix imageMatrix = null;
        if (getScaleType() == ImageView.ScaleType.FIT_XY) {
            drawable.setBounds(0, 0, getWidth(), getHeight());
        } else {
            imageMatrix = new Matrix();
            ScaleType scaleType = getScaleType();
            int drawableWidth = drawable.getIntrinsicWidth();
            int drawableHeight = drawable.getIntrinsicHeight();
            int width = getWidth();
            int height = getHeight();
            if (ScaleType.MATRIX == scaleType) {
                // Do nothing
            } else if (ScaleType.CENTER_CROP == scaleType) {
                float scale;
                float dx = 0, dy = 0;

                // Compares aspect ratios by cross-multiplying. For a 200x100 drawable in a 160x90
                // view, 18000 > 16000, so scale = 0.9, the scaled width is 180 and dx = -10,
                // cropping 10 px on each side.
                if (drawableWidth * height > width * drawableHeight) {
                    scale = (float) height / (float) drawableHeight;
                    dx = (width - drawableWidth * scale) * 0.5f;
                } else {
                    scale = (float) width / (float) drawableWidth;
                    dy = (height - drawableHeight * scale) * 0.5f;
                }
                imageMatrix.setScale(scale, scale);
                imageMatrix.postTranslate(Math.round(dx), Math.round(dy));
            } else if (ScaleType.CENTER_INSIDE == scaleType) {
                float scale;
                float dx;
                float dy;
                // Never enlarges. A 400x300 drawable in a 160x90 view gets min(0.4, 0.3) = 0.3,
                // giving 120x90 with dx = 20 and dy = 0.
                if (drawableWidth <= width && drawableHeight <= height) {
                    scale = 1.0f;
                } else {
                    scale = Math.min((float) width / (float) drawableWidth, (float) height / (float) drawableHeight);
                }
                dx = Math.round((width - drawableWidth * scale) * 0.5f);
                dy = Math.round((height - drawableHeight * scale) * 0.5f);
                imageMatrix.setScale(scale, scale);
                imageMatrix.postTranslate(dx, dy);
            } else {
                // Generate the required transform.
                Rect mDrawableSrc = drawable.getBounds();
                RectF mDrawableSrc1 = new RectF(mDrawableSrc);
                RectF mDrawableDst = new RectF(0, 0, getWidth(), getHeight());
                Matrix.ScaleToFit mScaleType;
                //反射调用ＩｍａｇｅＶｉｅｗ中的私有方法scaleTypeToScaleToFit
                try {
                    // The private ImageView mapping is called with a null receiver, as a static
                    // method; if the lookup or the call throws, the FILL fallback stretches the
                    // image to the view.
                    Method method = ImageView.class.getDeclaredMethod("scaleTypeToScaleToFit", ScaleType.class);
                    method.setAccessible(true);
                    mScaleType = (Matrix.ScaleToFit) method.invoke(null, scaleType);
                } catch (Exception e) {
                    e.printStackTrace();
                    mScaleType = Matrix.ScaleToFit.FILL;
                }

                imageMatrix.setRectToRect(mDrawableSrc1, mDrawableDst, mScaleType);
            }
        }

        if (imageMatrix != null) {
            tmpCanvas.concat(imageMatrix);
        }
        drawable.draw(tmpCanvas);
        // Restoring drops the image matrix, so the mask below is drawn in plain view coordinates.
        tmpCanvas.restore();

        // The mask is created once and reused until the size or radius changes.
        if (null == cacheBitmap || cacheBitmap.isRecycled()) {
            cacheBitmap = getBitmap();
        }

        // reset also clears the anti-alias and dither flags set at construction before the mask
        // pass.
        paint.reset();
        paint.setFilterBitmap(false);
        paint.setXfermode(xfermode);
        tmpCanvas.drawBitmap(cacheBitmap, 0, 0, paint);
        // Leaves the shared paint without DST_IN for the cached-draw path.
        paint.setXfermode(null);
        canvas.drawBitmap(cache, 0, 0, null);
        cacheRef = new WeakReference<Bitmap>(cache);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
        // Integer arithmetic: a 320 px content width at 16:9 gives 9 * 320 / 16 = 180. The height
        // measured by super is discarded, and a zero widthWeight throws ArithmeticException.
        int height = heightWeight * width / widthWeight;
        String message = "width = " + width + "----" + "height = " + height;
        setMeasuredDimension(width + getPaddingLeft()+getPaddingRight(), height+getPaddingTop()+getPaddingBottom());
    }

    public void setHeightProportion(int proportion) {
        heightWeight = proportion;
    }

    public void setRoundRadius(float roundRadius){
        // Converts dp to px with the system display density: a radius of 8 at 480 dpi gives
        // round(8 * 3) = 24 px.
        float density = Resources.getSystem().getDisplayMetrics().densityDpi;

        this.roundRadius = Math.round(roundRadius * (density / 160));
        // Both caches are dropped so the next draw builds a mask with the new radius.
        cacheRef = null;
        cacheBitmap = null;
    }

    public void setWidthProportion(int widthWeight) {
        this.widthWeight = widthWeight;
    }

    /**
     * Like the other proportion setters, this takes effect when the view is next measured.
     */
    public void setProportion(int widthWeight, int heightWeight) {
        this.widthWeight = widthWeight;
        this.heightWeight = heightWeight;
    }
}
