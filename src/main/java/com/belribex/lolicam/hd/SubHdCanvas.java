/*
 * One layer of an HdCanvas. It records where the layer sits (bounds, clip, region) and how it is
 * turned and scaled (angle, pivot, scale, flip, matrix values). It also holds its pixels, tile and
 * blend mode, label and visibility. It travels inside HdCanvas.subCanvases through the Parcel
 * constructor and the native writeToParcel, which must agree on field order. Two static helpers
 * read an ImageView's image matrix: one gives the drawable's placed rectangle and the other its
 * rotation in degrees.
 */
package com.belribex.lolicam.hd;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Parcel;
import android.os.Parcelable;
import android.widget.ImageView;

import com.ali.fixHelper;

public class SubHdCanvas
        implements Parcelable
    {
        public static Creator<SubHdCanvas> CREATOR = null;
      public Rect bounds;
      public Rect clipRect;
      public RectF region;
      public float angle;
      public PointF pivot;
      public float scale;
      Shader.TileMode tileMode;
      public int[] pixels;
      float[] matrixValues;
      public int blendMode;
      public String label;
      public boolean flipped;
      private boolean recycled;
      public boolean visible;

      static {
        // Registers the hot-fixed bodies of the native methods below.
        fixHelper.fixfunc(new int[]{1668, 1669});
        __clinit__();
      }

    public SubHdCanvas()
      {
      }

    /**
     * The ImageView must have a drawable, because a null getDrawable() would throw when its bounds
     * are read.
     */
    public static RectF getDisplayRect(ImageView imageView)
      {
        Matrix matrix = imageView.getImageMatrix();
        Rect bounds = imageView.getDrawable().getBounds();
        float[] values = new float[9];
        matrix.getValues(values);

        float scaleX = values[Matrix.MSCALE_X];
        float scaleY = 1.0F;
        // The length of the first matrix column, sqrt(scaleX² + skewY²), gives the scale even when
        // rotation moves it into the skew entries. For example, a 90° turn at scale 2 has scaleX 0
        // and skewY 2, which gives 2. When both diagonal scale entries are exactly 1, the square
        // root is skipped and 1 is used.
        if ((scaleX != 1.0F) || (scaleX != values[Matrix.MSCALE_Y])) {
          scaleY = (float)Math.sqrt(scaleX * scaleX + values[Matrix.MSKEW_Y] * values[Matrix.MSKEW_Y]);
        }
        float viewX = values[Matrix.MTRANS_X];
        float viewY = values[Matrix.MTRANS_Y];
        // These are the right and bottom edges, not the sizes: a translation of 10 with width 100
        // at scale 2 gives right = 10 + 200 = 210.
        float viewWidth = viewX + bounds.width() * scaleY;
        float viewHeight = viewY + bounds.height() * scaleY;

        return new RectF(viewX, viewY, viewWidth, viewHeight);
      }

    public static float getRotationDegrees(ImageView imageView) {
        float[] values = new float[9];
        imageView.getImageMatrix().getValues(values);
        float scaleX = values[Matrix.MSCALE_X],
	       skewX = values[Matrix.MSKEW_X];
          // For a rotation θ at scale s, Android's matrix holds scaleX = s·cosθ and skewX =
          // −s·sinθ, so atan2 gives −θ and the negation below restores θ. For example, 90° at
          // scale 2 gives skewX −2 and scaleX 0, so atan2 is −π/2 and the result is 90. The result
          // lies in [−180, 180).
          double curRad = Math.atan2(skewX, scaleX);
          // The factor is 180/π, which converts radians to degrees.
          double degrees = curRad * 57.29577951308232;
          float angle = -1.0F * (float)degrees;
          // The comparison matches both +0 and −0, so a zero rotation is always returned as
          // positive 0.0, never −0.0.
          if (angle == -0.0F) angle = 0.0F;
          return angle;
      }

    /**
     * Reads three rectangles, angle, pivot, scale, three flags as bytes (non-zero means true),
     * label, tile mode, pixels, blend mode and matrix values. writeToParcel has to produce exactly
     * this sequence.
     */
    protected SubHdCanvas(Parcel in) {
        this.bounds = ((Rect)in.readParcelable(Rect.class.getClassLoader()));
        this.clipRect = ((Rect)in.readParcelable(Rect.class.getClassLoader()));
        this.region = ((RectF)in.readParcelable(RectF.class.getClassLoader()));
        this.angle = in.readFloat();
        this.pivot = ((PointF)in.readParcelable(PointF.class.getClassLoader()));
        this.scale = in.readFloat();
        this.flipped = (in.readByte() != 0);
        this.recycled = (in.readByte() != 0);
        this.visible = (in.readByte() != 0);
        this.label = in.readString();
        int tmpTileMode = in.readInt();
        // −1 marks a null tile mode; any other value is used as an index into
        // Shader.TileMode.values(), so the writer must store the ordinal.
        this.tileMode = (tmpTileMode == -1 ? null : Shader.TileMode.values()[tmpTileMode]);
        // createIntArray and createFloatArray return null when a null array was written, so pixels
        // and matrixValues can be null after unparceling.
        this.pixels = in.createIntArray();
        this.blendMode = in.readInt();
        this.matrixValues = in.createFloatArray();
      }

      static void __clinit__() {
        CREATOR = new SubHdCanvas$1();
      }

      @Override
      public native int describeContents();

      @Override
      public native void writeToParcel(Parcel dest, int flags);
    }
