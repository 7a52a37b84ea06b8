/*
 * Plain bean holding three Android resource ids as ints: a main resource id plus the drawable ids
 * for the normal and selected states. It has no logic beyond getters and setters, and fields
 * default to 0.
 */
package com.belribex.lolicam;

public class IconResource {
  public int normalDrawableId;
  
  public int resId;
  
  public int selectedDrawableId;
  
  public int getNormalDrawableId() {
    return this.normalDrawableId;
  }
  
  public int getResId() {
    return this.resId;
  }
  
  public int getSelectedDrawableId() {
    return this.selectedDrawableId;
  }
  
  public void setNormalDrawableId(int normalDrawableId) {
    this.normalDrawableId = normalDrawableId;
  }
  
  public void setResId(int resId) {
    this.resId = resId;
  }
  
  public void setSelectedDrawableId(int selectedDrawableId) {
    this.selectedDrawableId = selectedDrawableId;
  }
}
