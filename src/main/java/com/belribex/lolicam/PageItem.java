/*
 * Holds one page's index, size, position, bounds, title and HdLayer items, and carries them across
 * component boundaries as a Parcelable. writeToParcel and the Parcel constructor read and write
 * fields by position, so both must keep the same order: index, size, position, bounds, title,
 * items.
 */
package com.belribex.lolicam;

import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class PageItem implements Parcelable {

    public int index;
    public int size;
    public int position;
    public Rect bounds;
    public String title;
    public List<HdLayer> items;

    public PageItem() {
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.index);
        dest.writeInt(this.size);
        dest.writeInt(this.position);
        dest.writeParcelable(this.bounds, flags);
        dest.writeString(this.title);
        dest.writeList(this.items);
    }

    public PageItem(Parcel in) {
        this.index = in.readInt();
        this.size = in.readInt();
        this.position = in.readInt();
        this.bounds = in.readParcelable(Rect.class.getClassLoader());
        this.title = in.readString();
        // A fresh list is created before reading, so items is never null after unparcelling.
        this.items = new ArrayList<>();
        in.readList(this.items, HdLayer.class.getClassLoader());
    }

    public static final Creator<PageItem> CREATOR = new Creator<PageItem>() {
        @Override
        public PageItem createFromParcel(Parcel source) {
            return new PageItem(source);
        }

        @Override
        public PageItem[] newArray(int size) {
            return new PageItem[size];
        }
    };

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public String getTitle() {
        return title;
    }
}
