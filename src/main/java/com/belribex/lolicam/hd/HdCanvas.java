/*
 * Parcelable description of a high-resolution render job: canvas size, rotation, crop rectangle,
 * output path and a list of SubHdCanvas layers. The Parcel constructor reads int, int, int, Rect,
 * String and then the list, so writeToParcel has to write in that same order.
 */
package com.belribex.lolicam.hd;

import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;

import com.ali.fixHelper;

import java.util.ArrayList;
import java.util.List;

public class HdCanvas
        implements Parcelable
    {
        public static Creator<HdCanvas> CREATOR = null;
      public int canvasWidth;
      public int canvasHeight;
      public int rotation;
      public Rect cropRect;
      public List<SubHdCanvas> subCanvases;
      public String path;

      static {
        // Registers the hot-fixed bodies of the native methods below.
        fixHelper.fixfunc(new int[]{845, 846});
        __clinit__();
      }

    public HdCanvas()
      {
      }

      protected HdCanvas(Parcel in)
      {
        canvasWidth = in.readInt();
        canvasHeight = in.readInt();
        rotation = in.readInt();
        cropRect = (Rect) in.readParcelable(Rect.class.getClassLoader());
        path = in.readString();
        // A fresh list is created before readList, which appends into it, so subCanvases is
        // non-null after unparceling even when no layers were written.
        subCanvases = new ArrayList<>();
        in.readList(subCanvases, SubHdCanvas.class.getClassLoader());
      }

      static void __clinit__()
      {
        CREATOR = new HdCanvas$1();
      }

      @Override
      public native int describeContents();

      @Override
      public native void writeToParcel(Parcel dest, int flags);
    }
