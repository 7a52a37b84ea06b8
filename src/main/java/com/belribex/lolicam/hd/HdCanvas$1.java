/*
 * Raw Parcelable.Creator stored as HdCanvas.CREATOR; it returns Object and Object[], and both
 * bodies are native.
 */
package com.belribex.lolicam.hd;

import android.os.Parcel;
import android.os.Parcelable;

import com.ali.fixHelper;

final class HdCanvas$1
  implements Parcelable.Creator
{
  static {
    fixHelper.fixfunc(new int[]{774, 775});
  }

  @Override
  public final native Object createFromParcel(Parcel source);
  
  @Override
  public final native Object[] newArray(int size);
}
