/*
 * Describes one image filter: its id, position, name, free flag, intensity, the parent path of its
 * resources, an array of FilterImage layers and a cached filtered Bitmap. Plain getters and
 * setters carry the state, while isFree, describeContents and writeToParcel are native. The static
 * initializer calls __clinit__ after fixfunc, so CREATOR is non-null once the class is loaded.
 */
package com.belribex.lolicam.entity;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import com.ali.fixHelper;
import com.google.gson.annotations.Expose;

public class FilterData implements Parcelable
{
  public static Creator<FilterData> CREATOR = null;
  private int id;
  private int index;
  private String name;
  private boolean free;
  private float intensity;
  private String parentPath;
  private FilterData.FilterImage[] images;
  /**
   * Not read by the Parcel constructor, so a FilterData rebuilt that way holds a null bitmap, null
   * images, zero id and index, and false for free.
   */
  private Bitmap filteredBitmap;

  static {
    // Registers the hot-fixed bodies of the native methods below.
    fixHelper.fixfunc(new int[]{2223, 2224, 2225});
    __clinit__();
  }

  public int getId() {
    return id;
  }

  public void setId(int id) {
    this.id = id;
  }

  public int getIndex() {
    return index;
  }

  public void setIndex(int index) {
    this.index = index;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public native boolean isFree();

  public void setFree(boolean free) {
    this.free = free;
  }

  public float getIntensity() {
    return intensity;
  }

  public void setIntensity(float intensity) {
    this.intensity = intensity;
  }

  public FilterData.FilterImage[] getImages() {
    return images;
  }

  public void setImages(FilterData.FilterImage[] images) {
    this.images = images;
  }

  public Bitmap getFilteredBitmap() {
    return filteredBitmap;
  }

  public void setFilteredBitmap(Bitmap filteredBitmap) {
    this.filteredBitmap = filteredBitmap;
  }

  public String getParentPath() {
    return parentPath;
  }

  public void setParentPath(String parentPath) {
    this.parentPath = parentPath;
  }

  public FilterData() {
  }

  @Override
  public native int describeContents();

  @Override
  public native void writeToParcel(Parcel dest, int flags);

  /**
   * Reads a string, a float, then a string (name, intensity, parentPath), so the writing side must
   * put those three values first and in that order.
   */
  protected FilterData(Parcel in) {
    name = in.readString();
    intensity = in.readFloat();
    parentPath = in.readString();
  }

  static void __clinit__() {
    CREATOR = new FilterData$1();
  }

  public static class FilterImage
  {
    public static final int FLAG_NONE = 0;
    public static final int FLAG_LUT = 1;
    public static final int FLAG_BLEND = 2;
    /**
     * Both FLAG_NONE and BLEND_NONE are 0, so a new FilterImage starts with no flag and no blend,
     * because int fields default to 0.
     */
    public static final int BLEND_NONE = 0;
    public static final int BLEND_SCREEN = 1;
    public static final int BLEND_NORMAL = 2;
    public static final int BLEND_OVERLAY = 3;
    @Expose
    private int id;
    @Expose
    private int flag;
    @Expose
    private int blend;
    /**
     * The getter and setter pass this array reference along directly, so a caller that changes the
     * array changes the layer's data.
     */
    private byte[] data;

    public int getId()
    {
      return id;
    }

    public void setId(int id) {
      this.id = id;
    }

    public int getFlag() {
      return flag;
    }

    public void setFlag(int flag) {
      this.flag = flag;
    }

    public int getBlend() {
      return blend;
    }

    public void setBlend(int blend) {
      this.blend = blend;
    }

    public byte[] getData() {
      return data;
    }

    public void setData(byte[] data) {
      this.data = data;
    }
  }
}
