/*
 * Untyped Parcelable.Creator assigned to SubHdCanvas.CREATOR; Parcel.readList in HdCanvas looks
 * this field up to rebuild each layer. Both methods are native.
 */
package com.belribex.lolicam.hd;

import android.os.Parcel;
import android.os.Parcelable;

import com.ali.fixHelper;

final class SubHdCanvas$1 implements Parcelable.Creator {
    static {
        fixHelper.fixfunc(new int[]{1052, 1053});
    }

    @Override
    public final native Object createFromParcel(Parcel source);

    @Override
    public final native Object[] newArray(int size);
}
