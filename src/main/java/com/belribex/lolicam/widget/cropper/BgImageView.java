/*
 * Shows a bitmap in an ImageView and places it through one shared Matrix, baseMatrix: every
 * transform method post-concatenates onto it and then pushes it with setImageMatrix. The working
 * area is the screen width by viewHeight, which is the screen height minus a 195dp offset measured
 * at construction. zoomBy, reset and applyCrop first reset the matrix to identity and then scale,
 * translate and possibly rotate, so their result ignores earlier gestures. rotate, rotateLeft,
 * setProgress and rotateAround add to whatever transform is already there. zoomBy and applyCrop
 * re-read the stored bitmap, so setBitmap must have received a non-null bitmap first.
 */
package com.belribex.lolicam.widget.cropper;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.belribex.lolicam.AppUtils;
import com.belribex.lolicam.BgImageTouchListener;

/**
 * A zoomable image view.
 */
@SuppressLint("NewApi")
public class BgImageView extends ImageView {

    public Context context;
    public Bitmap bitmap;
    public int screenWidth;
    public int viewHeight;
    public int screenHeight;
    /**
     * Subtracted, after conversion to pixels, from the screen height to give viewHeight.
     */
    public int topOffsetDp = 195;
    /**
     * Default bitmap size read by getInitBitmapScale until setBitmap replaces it with the real
     * one.
     */
    public int bitmapWidth = 1600;
    public int bitmapHeight = 845;
    public float bitmapRatio = 1.0f;
    // These matrices will be used to scale points of the image
    public Matrix baseMatrix = new Matrix();
    /**
     * Copy of baseMatrix taken just before each scale or translate.
     */
    public Matrix savedMatrix = new Matrix();
    public PointF lastTouch = new PointF();
    public PointF midPoint = new PointF();
    /**
     * Last angle given to setProgress, in degrees; other rotation methods leave it unchanged.
     */
    public float totalRotation = 0;
    public BgImageViewCallback callBack = null;
    public View frontView;
    public float unusedScale;
    public boolean rotateEnable = true;

    public BgImageView(Context context) {
        super(context);
        initialize(context);
    }

    public BgImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize(context);
    }

    public BgImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    /**
     * Same as the instance rotationOf on the given view.
     */
    public static float rotationOf(BgImageView view, MotionEvent event) {
        return view.rotationOf(event);
    }

    /**
     * Returns screenWidth/bitmapWidth for square bitmaps. For portrait bitmaps it returns
     * viewHeight/bitmapHeight when width/height lies in [0.75, 16/9], else the width fit. For
     * landscape bitmaps only the ratio above 16/9 switches to the height fit. Example: the default
     * 1600x845 has a ratio of about 1.89, so the result is viewHeight/845.
     */
    public float getInitBitmapScale() {
        float ratio = 1.0F;
        if (bitmapWidth != bitmapHeight) {
            ratio = (float) bitmapWidth / bitmapHeight;
            if (bitmapWidth <= bitmapHeight) {
                if ((0.75F > ratio) || (ratio > 16.0F / 9.0F)) {
                    return (float) screenWidth / bitmapWidth;
                }
                return (float) viewHeight / bitmapHeight;
            }
        } else {
            return (float) screenWidth / bitmapWidth;
        }
        if ((0.75F > ratio) || (ratio > 16.0F / 9.0F)) {
            return (float) viewHeight / bitmapHeight;
        }
        return (float) screenWidth / bitmapWidth;
    }

    public void setCallBack(BgImageViewCallback callBack) {
        this.callBack = callBack;
    }

    public void setCropIgv(CropImageView cropImageView) {
        // Installs a touch listener built on this view; the listener, not this class, turns
        // gestures into matrix calls.
        this.setOnTouchListener(new BgImageTouchListener(this));
    }

    public void setFrontView(View frontView) {
        this.frontView = frontView;
    }

    public void setRotateEnable(boolean rotateEnable) {
        this.rotateEnable = rotateEnable;
    }

    /**
     * The target frame keeps the full width when frameRatio is at least 1, otherwise the full
     * height. With screenWidth 1080 and frameRatio 4/3 the frame is 1080x810. The matrix starts
     * from identity, and bitmap must already be set.
     */
    public void zoomBy(float frameRatio) {
        // Starting from identity makes bitmap coordinates equal view coordinates, which
        // scaleAndCenter's centering shift relies on.
        baseMatrix.reset();
        setBitmap(bitmap);
        int frameWidth = this.screenWidth;
        int frameHeight = this.viewHeight;
        if (frameRatio >= 1.0F) {
            frameHeight = (int) (frameWidth / frameRatio);
        } else {
            frameWidth = (int) (frameHeight * frameRatio);
        }
        float frameSide;
        float bitmapSide;
        // A landscape bitmap in a wide frame is scaled to the frame height, and other cases to the
        // frame width. Example: a 1080x810 frame with a 1600x845 bitmap gives 810/845, about
        // 0.959.
        if (frameRatio >= 1.0F) {
            if (bitmapRatio > 1.0F) {
                frameSide = frameHeight;
                bitmapSide = bitmapHeight;
            } else if (bitmapRatio == 1.0F) {
                frameSide = frameWidth;
                bitmapSide = bitmapWidth;
            } else {
                frameSide = frameWidth;
                bitmapSide = bitmapWidth;
            }
        } else if (bitmapRatio >= 1.0F) {
            frameSide = frameHeight;
            bitmapSide = bitmapHeight;
        } else {
            frameSide = frameWidth;
            bitmapSide = bitmapWidth;
        }
        scaleAndCenter(frameSide / bitmapSide, bitmapWidth / 2, bitmapHeight / 2);
    }

    public final void initialize(Context context) {
        this.context = context;
        WindowManager windowManager = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
        this.screenWidth = windowManager.getDefaultDisplay().getWidth();
        this.screenHeight = windowManager.getDefaultDisplay().getHeight();
        // Assumes the window spans the whole display; all centering below uses screenWidth/2 and
        // viewHeight/2.
        this.viewHeight = (this.screenHeight - AppUtils.dipToPx(this.context, (float) this.topOffsetDp));
    }

    public final void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        this.bitmapWidth = this.bitmap.getWidth();
        this.bitmapHeight = this.bitmap.getHeight();
        // Float division, so 1600x845 gives about 1.893 rather than 1.
        this.bitmapRatio = ((float) this.bitmapWidth / this.bitmapHeight);
        setImageBitmap(this.bitmap);
    }

    public void reset() {
        baseMatrix.reset();
        fitBitmap();
    }

    public void rotateLeft() {
        // Negative angles turn counterclockwise on screen because the y axis points down.
        this.baseMatrix.postRotate(-90.0F, this.screenWidth / 2, this.viewHeight / 2);
        setImageMatrix(this.baseMatrix);
    }

    // Fit bitmap into window with aspect ratio intact
    public void fitBitmap() {
        float w = bitmapWidth;
        float h= bitmapHeight;
        float scale;
        // Wide or square bitmaps fit the width. Tall ones fit viewHeight unless that overflows the
        // width. Example: 1000x2000 with viewHeight 1500 gives 0.75, and 750 px fits in 1080.
        if (w >= h) {
            scale = screenWidth / w;
        } else {
            scale = viewHeight / h;
            if (w * scale > screenWidth) {
                scale = screenWidth / w;
            }
        }
        scaleAndCenter(scale, bitmapWidth/2, bitmapHeight/2);

    }

    /**
     * left, top, right and bottom are fractions of the frame cut from each side. The bitmap is
     * scaled so one side fills the remaining clip, centered on it, then turned by rotation degrees
     * about that center.
     */
    public void applyCrop(float ratio, float left, float top, float right, float bottom, float rotation) {
        float frameWidth;
        float frameHeight;
        float newScale;
        // The frame spans screenWidth when ratio is at least 1, otherwise viewHeight.
        if (ratio >= 1.0f) {
            frameWidth = screenWidth;
            frameHeight = (int) (screenWidth / ratio);
        } else {
            frameWidth = (int) (viewHeight * ratio);
            frameHeight = viewHeight;
        }
        // Example: ratio 1 and screenWidth 1080 give a 1080x1080 frame. Insets of 0.1 leave an
        // 864x864 clip starting at (108, 108).
        float clipLeft = left * frameWidth;
        float clipTop = top * frameHeight;
        float clipWidth = frameWidth - clipLeft - (frameWidth * right);
        float clipHeight = frameHeight - (frameHeight * bottom) - clipTop;
        if (baseMatrix != null) {
            baseMatrix.reset();
        }
        setBitmap(bitmap);
        // Picks the clip side matching the bitmap's longer edge. A 1600x845 bitmap with the 864-px
        // clip gets 864/845, about 1.022, so its height fills the clip.
        if (ratio >= 1.0F) {
            if (bitmapWidth > bitmapHeight) {
                if (bitmapWidth <= bitmapHeight) {
                    newScale = 1.0f;
                } else {
                    newScale = clipHeight / bitmapHeight;
                }
            } else {
                newScale = clipWidth / bitmapWidth;
            }
        } else if (bitmapWidth >= bitmapHeight) {
            newScale = clipHeight / bitmapHeight;
        } else if (bitmapWidth < bitmapHeight) {
            newScale = clipWidth / bitmapWidth;
        } else {
            newScale = 1.0f;
        }
        int newWidth = (int) (bitmapWidth * newScale);
        int newHeight = (int) (bitmapHeight * newScale);
        int moveToX = (int) ((clipWidth / 2) + clipLeft);
        int moveToY = (int) ((clipHeight / 2) + clipTop);
        // Scaling about the origin from identity puts the scaled bitmap at (0,0), so its center is
        // (newWidth/2, newHeight/2) for the translate below.
        scaleAt(newScale, 0, 0);
        // The frame sits centered in the view area, so the clip center is shifted by half the
        // spare space. With viewHeight 1500 and a 1080 frame that adds 210, giving moveToY 750.
        if (ratio >= 1.0f) {
            moveToY += (viewHeight - (int)(screenWidth / ratio)) / 2;
        } else {
            moveToX += (screenWidth - (int)(viewHeight * ratio)) / 2;
        }
        // Moves the scaled bitmap's center onto the clip center in view coordinates.
        translate(newWidth/2, newHeight/2, moveToX, moveToY);
        if (rotation != 0) {
            // Rotating about the clip center keeps it fixed while the image turns.
            rotateAround(rotation, moveToX, moveToY);
        }
    }

    /**
     * Scales the bitmap around the given pivot point.
     */
    public void scaleAt(float scale, float pivotX, float pivotY) {
        savedMatrix.set(baseMatrix);
        midPoint.set(pivotX, pivotY);
        baseMatrix.postScale(scale, scale, midPoint.x, midPoint.y);
        setImageMatrix(this.baseMatrix);
    }

    /**
     * Scales the bitmap around the given pivot and moves that pivot to the view center.
     */
    public void scaleAndCenter(float scale, float pivotX, float pivotY) {
        savedMatrix.set(baseMatrix);
        midPoint.set(pivotX, pivotY);
        baseMatrix.postScale(scale, scale, midPoint.x, midPoint.y);
        // Make bitmap centered on screen
        lastTouch.set(pivotX, pivotY);
        // The shift is right only if the pivot was at view point (pivotX, pivotY) before scaling,
        // as when baseMatrix was just reset.
        baseMatrix.postTranslate(screenWidth / 2 - lastTouch.x, viewHeight / 2 - lastTouch.y);
        setImageMatrix(baseMatrix);
    }

    /**
     * Move bitmap
     */
    public void translate(float fromX, float fromY, float toX, float toY) {
        // (fromX, fromY) and (toX, toY) are view coordinates; only their difference moves the
        // image.
        savedMatrix.set(baseMatrix);
        lastTouch.set(fromX, fromY);
        // Actual drag happen here
        baseMatrix.postTranslate(toX - lastTouch.x, toY - lastTouch.y);
        setImageMatrix(baseMatrix);
    }

    /**
     * Rotates the image around the view center.
     */
    public void rotate(float angle) {
        // Positive angles turn clockwise on screen, about the center of the screenWidth by
        // viewHeight area.
        baseMatrix.postRotate(angle, screenWidth / 2, viewHeight / 2);
        setImageMatrix(baseMatrix);
    }

    public void show() {
        setVisibility(View.VISIBLE);
    }

    public void hide() {
        setVisibility(View.INVISIBLE);
    }

    /**
     * Rotate slider: turns the image to the given angle in degrees, relative to where the slider
     * last left it.
     */
    public void setProgress(float angle) {
        // Applies only the change since the last call. Example: totalRotation 10 and angle 25
        // rotate by 15, then store 25.
        rotate(angle - totalRotation);
        totalRotation = angle;
    }

    public void rotateAround(float angle, float pivotX, float pivotY) {
        baseMatrix.postRotate(angle, pivotX, pivotY);
        setImageMatrix(baseMatrix);
    }

    public final void midPoint(PointF point, MotionEvent event) {
        // The event must carry at least two pointers; only the first two are averaged.
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        point.set(x / 2, y / 2);
    }

    public final float rotationOf(MotionEvent event) {
        double deltaX = (event.getX(0) - event.getX(1));
        double deltaY = (event.getY(0) - event.getY(1));
        // atan2 gives the angle of the line from pointer 1 to pointer 0, between -180 and 180
        // degrees.
        return (float) Math.toDegrees(Math.atan2(deltaY, deltaX));
    }

    public final float spacing(MotionEvent event) {
        float deltaX = event.getX(0) - event.getX(1);
        float deltaY = event.getY(0) - event.getY(1);
        // Euclidean distance between the first two pointers, in pixels.
        return (float) Math.sqrt(deltaX * deltaX + deltaY * deltaY);
    }

    public void setBitmapWithTouch(Bitmap bitmap) {
        setBitmap(bitmap);
        setOnTouchListener(new BgImageTouchListener(this));
        // baseMatrix is not reset, so any transform already built is applied to the new bitmap.
        setImageMatrix(baseMatrix);
    }

    public interface BgImageViewCallback {
    }
}
