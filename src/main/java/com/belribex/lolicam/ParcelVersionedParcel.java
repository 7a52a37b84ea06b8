/*
 * Stores tagged fields in an Android Parcel between startPosition and endPosition, each written as
 * a size int, an id int and then its data. startField writes a placeholder size that closeField
 * later back-patches, and seekToField scans forward header by header to find a field by id.
 */
package com.belribex.lolicam;

import android.os.Parcel;
import android.util.SparseIntArray;

public class ParcelVersionedParcel extends AbstractVersionedParcel {

    public final Parcel parcel;
    public final int startPosition;
    public final int endPosition;
    public final String prefix;
    public final SparseIntArray offsets = new SparseIntArray();
    public int currentField = -1;
    public int nextFieldPosition = 0;

    public ParcelVersionedParcel(Parcel parcel, int start, int end, String prefix) {
        this.parcel = parcel;
        this.startPosition = start;
        this.endPosition = end;
        this.nextFieldPosition = this.startPosition;
        this.prefix = prefix;
    }

    @Override
    public boolean seekToField(int fieldId) {
        int data;
        while (true) {
            // The scan only moves forward because nextFieldPosition also advances past a matched
            // field. An id lying before the current position is therefore not found again, and the
            // method returns false once endPosition is reached.
            int seekTo = nextFieldPosition;
            if (seekTo >= endPosition) {
                data = -1;
                break;
            }
            parcel.setDataPosition(seekTo);
            int fieldSize = parcel.readInt();
            int id = parcel.readInt();
            // The stored size covers both header ints plus the data, so adding it lands on the
            // next field's size int.
            nextFieldPosition += fieldSize;
            if (id == fieldId) {
                data = parcel.dataPosition();
                break;
            }
        }
        if (data == -1) {
            return false;
        } else {
            parcel.setDataPosition(data);
            return true;
        }
    }

    @Override
    public void startField(int fieldId) {
        closeField();
        currentField = fieldId;
        offsets.put(fieldId, parcel.dataPosition());
        parcel.writeInt(0);
        parcel.writeInt(fieldId);
    }

    @Override
    public String readString() {
        return parcel.readString();
    }

    @Override
    public AbstractVersionedParcel createSubParcel() {
        // If no field has been sought yet, nextFieldPosition still equals startPosition and the
        // sub-parcel runs to this parcel's end. Otherwise it ends where the current field ends.
        return new ParcelVersionedParcel(parcel, parcel.dataPosition(), nextFieldPosition == startPosition ? endPosition : nextFieldPosition,
                StringUtils.appendTwo(new StringBuilder(), prefix, "  "));

    }

    @Override
    public void closeField() {
        if (this.currentField >= 0) {
            int startOffset = offsets.get(this.currentField);
            int length = this.parcel.dataPosition();
            this.parcel.setDataPosition(startOffset);
            // Example: a field started at offset 100 with 8 data bytes ends at 116. The value 16
            // is written over the placeholder at 100, and the position goes back to 116.
            this.parcel.writeInt(length - startOffset);
            this.parcel.setDataPosition(length);
        }
    }
}
