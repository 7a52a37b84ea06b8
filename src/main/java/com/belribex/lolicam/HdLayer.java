/*
 * Holds the settings of one drawable layer as plain public fields with a few accessors, and
 * carries them across a Parcel for use in another component or process. Booleans travel as single
 * bytes, enums as their constant names, arrays through the nullable Parcel array helpers, and
 * rects and the pivot as Parcelables. The no-argument constructor leaves every field at its Java
 * default except alpha, so callers fill in what they need field by field.
 */
package com.belribex.lolicam;

import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * One layer of a PageItem: an image (file, asset chunk or bytes) or a plain fill, placed in frame
 * and drawn by HdService with its crop, rotation, mask, gradient, stroke and shadow. The field order
 * in writeToParcel must match the read order in the Parcel constructor.
 */
public class HdLayer implements Parcelable {
    public Rect frame;
    public Rect padding;
    /** Image rect inside the frame, in canvas pixels; may start at negative offsets. */
    public RectF cropRect;
    public String path;
    /** Chunk id read from an encrypted file. */
    public int dataId;
    public boolean encrypted;
    /** Image bytes used when there is no path. */
    public byte[] key;
    /** 1 runs the layer through the filter and adjustments, 0 draws it as it is. */
    public int blendType;
    public int[] gradientColors;
    /** SVG path data of the mask. */
    public String svg;
    public RectF maskBounds;
    public float fitWidth;
    public float fitHeight;
    public ImageFitMode fitMode;
    public PorterDuff.Mode blendMode;
    public float rotation;
    public PointF pivot;
    /**
     * Starts fully opaque for layers built with the no-argument constructor; the Parcel
     * constructor replaces it with the value that was written.
     */
    public float alpha = 1.0F;
    public boolean flipped;
    public boolean solidFill;
    public boolean skipOffset;
    /** Shadow radius, dx, dy and colour. */
    public float[] shadowParams;
    public float strokeWidth;
    public int strokeColor;
    public float[] cornerRadii;
    public Shader.TileMode tileMode;
    public GradientType gradientType;
    public GradientDirection gradientDirection;
    public int tintColor;
    /** Path of an image drawn over the whole page after this layer. */
    public String overlay;

    public enum ImageFitMode {
        REPEAT, FITXY
    }

    public enum GradientType {
        LINEAR_GRADIENT, RADIAL_GRADIENT
    }

    public enum GradientDirection {
        LEFT_RIGHT, RIGHT_LEFT, TOP_BOTTOM, BOTTOM_TOP, TL_BR, TR_BL, BL_TR, BR_TL
    }

    public HdLayer() {
    }

    /**
     * The array is kept as given, not copied, so later edits by the caller to that array show up
     * in this layer.
     */
    public void setColors(int[] colors) {
        gradientColors = colors;
    }

    public void setFitMode(ImageFitMode mode) {
        fitMode = mode;
    }

    public void setXfermode(PorterDuff.Mode mode) {
        blendMode = mode;
    }

    public String getMaskPath() {
        return svg;
    }

    public ImageFitMode getFitMode() {
        return fitMode;
    }

    public Shader.TileMode getTileMode() {
        return tileMode;
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }

    public float[] getCornerRadii() {
        return cornerRadii;
    }

    public String getOverlay() {
        return overlay;
    }

    @Override
    public int describeContents() {
        // None of the fields hold a file descriptor, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(frame, flags);
        dest.writeParcelable(padding, flags);
        dest.writeParcelable(cropRect, flags);
        dest.writeString(path);
        dest.writeInt(dataId);
        // One byte per boolean, 1 for true and 0 for false; the reader treats any non-zero byte as
        // true.
        dest.writeByte((byte) (encrypted ? 1 : 0));
        // A null array is written so that createByteArray returns null for it, so a layer with no
        // image bytes keeps key null after the round trip; the same holds for the int and float
        // arrays below.
        dest.writeByteArray(key);
        dest.writeInt(blendType);
        dest.writeIntArray(gradientColors);
        dest.writeString(svg);
        dest.writeParcelable(maskBounds, flags);
        dest.writeFloat(fitWidth);
        dest.writeFloat(fitHeight);
        // An enum goes out as its constant name, or as a null string when unset, so a reader needs
        // no separate presence flag.
        dest.writeString(fitMode == null ? null : fitMode.name());
        dest.writeString(blendMode == null ? null : blendMode.name());
        dest.writeFloat(rotation);
        dest.writeParcelable(pivot, flags);
        dest.writeFloat(alpha);
        dest.writeByte((byte) (flipped ? 1 : 0));
        dest.writeByte((byte) (solidFill ? 1 : 0));
        dest.writeByte((byte) (skipOffset ? 1 : 0));
        dest.writeFloatArray(shadowParams);
        dest.writeFloat(strokeWidth);
        dest.writeInt(strokeColor);
        dest.writeFloatArray(cornerRadii);
        dest.writeString(tileMode == null ? null : tileMode.name());
        dest.writeString(gradientType == null ? null : gradientType.name());
        dest.writeString(gradientDirection == null ? null : gradientDirection.name());
        dest.writeInt(tintColor);
        dest.writeString(overlay);
    }

    public HdLayer(Parcel in) {
        // Each Parcelable is read with the class loader of the type written at that position, so
        // these reads must keep the Rect, Rect, RectF sequence of writeToParcel.
        frame = in.readParcelable(Rect.class.getClassLoader());
        padding = in.readParcelable(Rect.class.getClassLoader());
        cropRect = in.readParcelable(RectF.class.getClassLoader());
        path = in.readString();
        dataId = in.readInt();
        encrypted = in.readByte() != 0;
        key = in.createByteArray();
        blendType = in.readInt();
        gradientColors = in.createIntArray();
        svg = in.readString();
        maskBounds = in.readParcelable(RectF.class.getClassLoader());
        fitWidth = in.readFloat();
        fitHeight = in.readFloat();
        // One local string is reused for every enum name; a null name leaves the field null
        // instead of calling valueOf, which would throw. A name that the enum no longer has makes
        // valueOf throw IllegalArgumentException, so renaming a constant breaks parcels written
        // with the old name.
        String name = in.readString();
        fitMode = name == null ? null : ImageFitMode.valueOf(name);
        name = in.readString();
        blendMode = name == null ? null : PorterDuff.Mode.valueOf(name);
        rotation = in.readFloat();
        pivot = in.readParcelable(PointF.class.getClassLoader());
        // Overwrites the 1.0F default even when the sender had left alpha untouched, since the
        // written value is always present.
        alpha = in.readFloat();
        flipped = in.readByte() != 0;
        solidFill = in.readByte() != 0;
        skipOffset = in.readByte() != 0;
        shadowParams = in.createFloatArray();
        strokeWidth = in.readFloat();
        strokeColor = in.readInt();
        cornerRadii = in.createFloatArray();
        name = in.readString();
        tileMode = name == null ? null : Shader.TileMode.valueOf(name);
        name = in.readString();
        gradientType = name == null ? null : GradientType.valueOf(name);
        name = in.readString();
        gradientDirection = name == null ? null : GradientDirection.valueOf(name);
        tintColor = in.readInt();
        overlay = in.readString();
    }

    /**
     * Parcel and Intent extras find this field by its name CREATOR to rebuild layers;
     * createFromParcel hands the parcel to the constructor above, and newArray only allocates an
     * empty array of the given size.
     */
    public static final Creator<HdLayer> CREATOR = new Creator<HdLayer>() {
        @Override
        public HdLayer createFromParcel(Parcel source) {
            return new HdLayer(source);
        }

        @Override
        public HdLayer[] newArray(int size) {
            return new HdLayer[size];
        }
    };
}
