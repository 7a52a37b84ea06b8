/*
 * Parcelable creator that FilterData publishes as CREATOR; building a FilterData from a Parcel and
 * allocating typed arrays are both native.
 */
package com.belribex.lolicam.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.ali.fixHelper;

final class FilterData$1 implements Parcelable.Creator<FilterData>
{
  static {
    fixHelper.fixfunc(new int[]{2136, 2137, 2138, 2139});
  }

  @Override
  public final native FilterData createFromParcel(Parcel source);

  @Override
  public final native FilterData[] newArray(int size);
}
