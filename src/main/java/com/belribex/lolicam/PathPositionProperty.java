/*
 * Wraps a PointF property as a Float property so an animator can drive an object along a Path with
 * a 0..1 fraction. set turns the fraction into a distance along the measured path, finds the point
 * there, and passes it to the wrapped property. get returns only the last fraction that was set.
 */
package com.belribex.lolicam;

import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.PointF;
import android.util.Property;

public class PathPositionProperty<T> extends Property<T, Float> {

    public final PathMeasure pathMeasure;
    public final float pathLength;
    public final Property<T, PointF> target;

    public float fraction;
    public final float[] positionBuffer = new float[2];
    /**
     * The same PointF instance is reused and passed to the target on every set, so the target must
     * copy the coordinates rather than keep the object.
     */
    public final PointF currentPoint = new PointF();

    public PathPositionProperty(Property<T, PointF> origin, Path pathToAnimate) {
        super(Float.class, origin.getName());
        target = origin;
        // Passing false measures the path as drawn, without joining its end back to its start.
        pathMeasure = new PathMeasure(pathToAnimate, false);
        pathLength = pathMeasure.getLength();

    }

    @Override
    public Float get(T object) {
        return fraction;
    }

    @Override
    public void set(T object, Float value) {
        this.fraction = value;
        // With a path length of 200, a value of 0.25 gives the point 50 units along the path.
        // PathMeasure pins distances outside 0..length to the ends. The tangent is not needed, so
        // null is passed.
        pathMeasure.getPosTan(value*pathLength, positionBuffer, null);
        currentPoint.x = positionBuffer[0];
        currentPoint.y = positionBuffer[1];
        target.set(object, currentPoint);
    }
}
