/*
 * Plain data record that travels as a Parcelable and can be copied with clone. A Parcel is read in
 * sequence with no field tags, so writeToParcel and the Parcel constructor must handle the same
 * fields in the same order, and any new field has to be added to both at the same position.
 * CREATOR is the static field Android reads to rebuild instances.
 */
package com.belribex.lolicam;

import android.os.Parcel;
import android.os.Parcelable;

public class ParcelableRecord implements Parcelable, Cloneable {

    public int type;
    public int status;
    public String title;
    public boolean enabled;
    public float progress;
    public int duration;
    public int count;
    public String label;


    public byte[] data;
    public int flags;
    public int index;
    public String name;
    public byte[] payload;
    public String path;
    public String description;

    public static final Creator<ParcelableRecord> CREATOR = new Creator<ParcelableRecord>() {
        @Override
        public ParcelableRecord createFromParcel(Parcel source) {
            return new ParcelableRecord(source);
        }

        @Override
        public ParcelableRecord[] newArray(int size) {
            return new ParcelableRecord[size];
        }
    };

    /**
     * Object.clone copies each field, so the data and payload arrays are shared with the original
     * rather than duplicated. The class implements Cloneable, so this call does not throw.
     */
    @Override
    public ParcelableRecord clone() throws CloneNotSupportedException {
        return (ParcelableRecord) super.clone();
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.type);
        dest.writeInt(this.status);
        dest.writeString(this.title);
        // The boolean is stored as one byte, 1 for true, and the reader treats any nonzero byte as
        // true.
        dest.writeByte(enabled ? (byte) 1 : (byte) 0);
        dest.writeFloat(this.progress);
        dest.writeInt(duration);
        dest.writeInt(this.count);
        dest.writeString(this.label);

        // writeByteArray writes a length of -1 for a null array, and createByteArray turns that
        // back into null, so null arrays survive the round trip.
        dest.writeByteArray(this.data);
        // Writes the field this.flags, not the method's flags parameter, which has the same name.
        dest.writeInt(this.flags);
        dest.writeInt(this.index);
        dest.writeString(this.name);
        dest.writeByteArray(this.payload);
        dest.writeString(this.path);
        dest.writeString(this.description);
    }

    public ParcelableRecord() {
    }

    public ParcelableRecord(Parcel in) {
        this.type = in.readInt();
        this.status = in.readInt();
        this.title = in.readString();
        this.enabled = in.readByte() != 0;
        this.progress = in.readFloat();
        this.duration = in.readInt();
        this.count = in.readInt();
        this.label = in.readString();

        this.data = in.createByteArray();
        this.flags = in.readInt();
        this.index = in.readInt();
        this.name = in.readString();
        this.payload = in.createByteArray();
        this.path = in.readString();
        this.description = in.readString();
    }
}
