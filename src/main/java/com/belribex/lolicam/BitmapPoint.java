/*
 * A PointF that also carries a bitmap, index, level and scale; the four-argument constructor
 * leaves bitmap null and scale zero.
 */
package com.belribex.lolicam;

import android.graphics.Bitmap;
import android.graphics.PointF;

public class BitmapPoint extends PointF{
    public Bitmap bitmap;
    public int index;
    public int level;
    public float scale;

    public BitmapPoint(){
    }
    public BitmapPoint (float x,float y, int index,int level){
        super(x,y);
        this.index = index;
        this.level = level;
    }
}
