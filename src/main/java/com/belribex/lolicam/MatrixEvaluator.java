/*
 * Animates between two Matrix values by linearly interpolating each of their nine entries.
 */
package com.belribex.lolicam;

import android.animation.TypeEvaluator;
import android.graphics.Matrix;

public class MatrixEvaluator implements TypeEvaluator {
    public final float[] startValues = new float[9];
    public final float[] endValues = new float[9];
    public final Matrix result = new Matrix();

    /**
     * Returns the same result Matrix on every call, so callers must use or copy it before the next
     * evaluate. endValues is overwritten with the blend; for example, scale 1 to 3 at fraction 0.5
     * gives 2.
     */
    @Override
    public Object evaluate(float fraction, Object startValue, Object endValue) {
        Matrix start = (Matrix) startValue;
        Matrix end = (Matrix) endValue;
        start.getValues(this.startValues);
        end.getValues(this.endValues);
        for (int i = 0; i < 9; i++) {
            this.endValues[i] = (this.endValues[i] - this.startValues[i]) * fraction + this.startValues[i];
        }
        this.result.setValues(this.endValues);
        return this.result;
    }
}
