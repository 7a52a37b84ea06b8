/*
 * Holds an int resource id and the ids of a selected and a normal drawable, the same trio
 * Adjustment carries but without a mode or intensity; all three are 0 until set.
 */
package com.belribex.lolicam.entity;

public class Cutphotoment {

    private int resId;//图片id
    private int selectedDrawableId;
    private int normalDrawableId;


    public int getResId() {
        return resId;
    }

    public void setResId(int resId) {
        this.resId = resId;
    }

    public int getSelectedDrawableId() {
        return selectedDrawableId;
    }

    public void setSelectedDrawableId(int selectedDrawableId) {
        this.selectedDrawableId = selectedDrawableId;
    }

    public int getNormalDrawableId() {
        return normalDrawableId;
    }

    public void setNormalDrawableId(int normalDrawableId) {
        this.normalDrawableId = normalDrawableId;
    }
}
