/*
 * Holds one collage element's numbers, strings, string lists and a list of Layer points, and moves
 * them through a Parcel. The Parcel has no field names, so writeToParcel and the Parcel
 * constructor must handle fields in exactly the same order. The platform rebuilds instances
 * through CREATOR. Layer is written the same way and is nested with writeTypedList and
 * createTypedArrayList.
 */
package com.belribex.lolicam;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class CollageState implements Parcelable {

    /**
     * A 2D point stored in a Parcel as two floats, x first and then y; the Parcel constructor must
     * read them in that order.
     */
    public static class Layer implements Parcelable {

        public float x;
        public float y;

        public Layer() {
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeFloat(this.x);
            dest.writeFloat(this.y);
        }

        public Layer(Parcel in) {
            this.x = in.readFloat();
            this.y = in.readFloat();
        }

        public float getX() {
            return x;
        }

        public float getY() {
            return y;
        }

        /**
         * createTypedArrayList in the outer class uses this creator to rebuild each Layer, so it
         * has to stay public static and named CREATOR.
         */
        public static final Parcelable.Creator<Layer> CREATOR = new Parcelable.Creator<Layer>() {
            @Override
            public Layer createFromParcel(Parcel source) {
                return new Layer(source);
            }

            @Override
            public Layer[] newArray(int size) {
                return new Layer[size];
            }
        };
    }

    public int id;
    public int type;
    public String label;
    public float scale;
    public float rotation;
    public float alpha;
    public String path;
    public float offsetX;
    public int color;
    public float strokeWidth;
    public float offsetY;
    public String fontName;
    public String text;
    public int gravity;
    public int flags;
    public float textSize;
    public String iconPath;
    public float width;
    public float height;
    public float opacity;
    public String source;
    public List<String> tags;
    public List<String> keywords;
    public List<Layer> layers;

    public CollageState() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Each write here has a matching read at the same position in the Parcel constructor. If a
     * field is added to one side only, every later value is read into the wrong field. For
     * example, an extra float written after offsetX would be read back as color.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeInt(this.type);
        dest.writeString(this.label);
        dest.writeFloat(this.scale);
        dest.writeFloat(this.rotation);
        dest.writeFloat(this.alpha);
        dest.writeString(this.path);
        dest.writeFloat(this.offsetX);
        dest.writeInt(this.color);
        dest.writeFloat(this.strokeWidth);
        dest.writeFloat(this.offsetY);
        dest.writeString(this.fontName);
        dest.writeString(this.text);
        dest.writeInt(this.gravity);
        dest.writeInt(this.flags);
        dest.writeFloat(this.textSize);
        dest.writeString(this.iconPath);
        dest.writeFloat(this.width);
        dest.writeFloat(this.height);
        dest.writeFloat(this.opacity);
        dest.writeString(this.source);
        // A null list is written as a marker that createStringArrayList turns back into null, so
        // null lists survive the round trip as null rather than as empty lists.
        dest.writeStringList(this.tags);
        dest.writeStringList(this.keywords);
        // Each Layer is written through its own writeToParcel, so a change in Layer's field order
        // changes this stream too.
        dest.writeTypedList(this.layers);
    }

    /**
     * Reads in the same sequence as writeToParcel; a Parcel written by anything else will give
     * shifted or garbage values.
     */
    public CollageState(Parcel in) {
        this.id = in.readInt();
        this.type = in.readInt();
        this.label = in.readString();
        this.scale = in.readFloat();
        this.rotation = in.readFloat();
        this.alpha = in.readFloat();
        this.path = in.readString();
        this.offsetX = in.readFloat();
        this.color = in.readInt();
        this.strokeWidth = in.readFloat();
        this.offsetY = in.readFloat();
        this.fontName = in.readString();
        this.text = in.readString();
        this.gravity = in.readInt();
        this.flags = in.readInt();
        this.textSize = in.readFloat();
        this.iconPath = in.readString();
        this.width = in.readFloat();
        this.height = in.readFloat();
        this.opacity = in.readFloat();
        this.source = in.readString();
        this.tags = in.createStringArrayList();
        this.keywords = in.createStringArrayList();
        this.layers = in.createTypedArrayList(Layer.CREATOR);
    }

    /**
     * The platform finds this creator by name when unparcelling, for example from an Intent extra
     * or a saved Bundle.
     */
    public static final Parcelable.Creator<CollageState> CREATOR = new Parcelable.Creator<CollageState>() {
        @Override
        public CollageState createFromParcel(Parcel source) {
            return new CollageState(source);
        }

        @Override
        public CollageState[] newArray(int size) {
            return new CollageState[size];
        }
    };

    public int getColor() {
        return color;
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }
}
