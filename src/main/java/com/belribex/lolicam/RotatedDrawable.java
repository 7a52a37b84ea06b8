/*
 * A drawable wrapper that draws the drawable held in ʻ through a matrix built from an Exif
 * orientation and a rotation angle. onBoundsChange picks the matrix for the new bounds and gives
 * the inner drawable those bounds mapped through the matrix's inverse, so the transformed drawing
 * lands back on the outer bounds. draw applies the same matrix, the intrinsic sizes swap width and
 * height for quarter turns, and the last override adds the matrix to the transform ʼ fills in.
 */
package com.belribex.lolicam;

import com.facebook.common.internal.Preconditions;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;

/**
 * {@link com.belribex.lolicam.dh} that rotates and flips the wrapped drawable using the Exif orientation and the rotation angle supplied.
 */
public class RotatedDrawable extends dh {

    public int exifOrientation;
    public int rotationAngle;

    public final Matrix drawMatrix;
    public final Matrix tempMatrix = new Matrix();
    public final RectF tempRectF = new RectF();

    public RotatedDrawable(Drawable drawable, int rotationAngle, int exifOrientation) {
        super(drawable);
        // Only multiples of 90 pass, so the getters' % 180 test separates quarter turns from half
        // turns. A failed check throws IllegalArgumentException.
        Preconditions.checkArgument(rotationAngle % 90 == 0);
        Preconditions.checkArgument(exifOrientation >= 0 && exifOrientation <= 8);
        drawMatrix = new Matrix();
        this.rotationAngle = rotationAngle;
        this.exifOrientation = exifOrientation;
    }

    @Override
    public void draw(Canvas canvas) {
        // This is the identity case, with no positive angle and an undefined or normal
        // orientation, so the canvas is left untransformed.
        if (rotationAngle <= 0 && (exifOrientation == ExifInterface.ORIENTATION_UNDEFINED || exifOrientation == ExifInterface.ORIENTATION_NORMAL)) {
            ʻ.draw(canvas);
        } else {
            // save and restoreToCount keep the concatenated matrix out of later drawing on the
            // same canvas.
            int saveCount = canvas.save();
            canvas.concat(drawMatrix);
            ʻ.draw(canvas);
            canvas.restoreToCount(saveCount);
        }
    }

    @Override
    public int getIntrinsicHeight() {
        // Transpose, transverse and quarter turns swap the axes. E.g. if the superclass reports
        // 100x50 at 90 degrees, this returns height 100 and width 50.
        if (exifOrientation == ExifInterface.ORIENTATION_TRANSPOSE || exifOrientation == ExifInterface.ORIENTATION_TRANSVERSE || rotationAngle % 180 != 0) {
            return super.getIntrinsicWidth();
        } else {
            return super.getIntrinsicHeight();
        }
    }

    @Override
    public int getIntrinsicWidth() {

        if (exifOrientation == ExifInterface.ORIENTATION_TRANSPOSE || exifOrientation == ExifInterface.ORIENTATION_TRANSVERSE || rotationAngle % 180 != 0) {
            return super.getIntrinsicHeight();
        } else {
            return super.getIntrinsicWidth();
        }
    }

    @Override
    public void onBoundsChange(Rect newBounds) {
        Drawable drawable = ʻ;

        // This uses the same identity test as draw, so bounds pass through unchanged exactly when
        // draw skips the matrix.
        if (rotationAngle <= 0 && (exifOrientation == ExifInterface.ORIENTATION_UNDEFINED || exifOrientation == ExifInterface.ORIENTATION_NORMAL)) {
            drawable.setBounds(newBounds);
        } else {
            // Flips scale about the origin, not the centre. The inverse mapping below compensates,
            // e.g. bounds (0,0,100,50) become (-100,0,0,50) under scale(-1,1), and drawing through
            // the flip maps them back.
            switch (exifOrientation) {
                case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
                    drawMatrix.setScale(-1, 1);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    drawMatrix.setRotate(rotationAngle, newBounds.centerX(), newBounds.centerY());
                    break;
                case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                    drawMatrix.setScale(1, -1);
                    break;
                // Transpose and transverse both turn 270 degrees about the centre and then flip,
                // differing only in the flip's axis.
                case ExifInterface.ORIENTATION_TRANSPOSE:
                    drawMatrix.setRotate(270, newBounds.centerX(), newBounds.centerY());
                    drawMatrix.postScale(1, -1);
                    break;
                case ExifInterface.ORIENTATION_TRANSVERSE:
                    drawMatrix.setRotate(270, newBounds.centerX(), newBounds.centerY());
                    drawMatrix.postScale(-1, 1);
                    break;
                default:
                    drawMatrix.setRotate(rotationAngle, newBounds.centerX(), newBounds.centerY());
                    break;
            }

            // Example: bounds (0,0,100,50) rotated 90 about (50,25) invert to (25,-25,75,75), a
            // 50x100 box that the rotation maps back onto the bounds.
            tempMatrix.reset();
            drawMatrix.invert(tempMatrix);
            tempRectF.set(newBounds);
            tempMatrix.mapRect(tempRectF);
            RectF targetBounds = tempRectF;
            drawable.setBounds((int) targetBounds.left, (int) targetBounds.top, (int) targetBounds.right, (int) targetBounds.bottom);
        }
    }

    @Override
    public void ʻ(Matrix matrix) {
        ʼ(matrix);
        // An identity matrix is skipped, so the matrix from ʼ is left as it was in that case.
        if (!drawMatrix.isIdentity()) {
            matrix.preConcat(drawMatrix);
        }
    }

}
