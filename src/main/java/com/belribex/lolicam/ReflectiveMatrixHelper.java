/*
 * Calls View's transformMatrixToGlobal and transformMatrixToLocal through reflection. Each method
 * is found with getDeclaredMethod, made accessible and cached in static fields shared by all
 * instances. If a lookup fails, the cached Method stays null and later calls leave the matrix
 * unchanged. An IllegalAccessException is ignored in the same way, while an exception thrown by
 * the invoked method is rethrown as a RuntimeException wrapping its cause.
 */
package com.belribex.lolicam;

import android.graphics.Matrix;
import android.view.View;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ReflectiveMatrixHelper extends MatrixHelper {

    public static Method globalTransformMethod;
    /**
     * Set after the first lookup attempt whether or not it succeeded, so a missing method is never
     * looked up again.
     */
    public static boolean globalMethodLookedUp;

    public static Method localTransformMethod;
    public static boolean localMethodLookedUp;

    @Override
    public void transformMatrixToGlobal(View view, Matrix matrix) {
        if (!globalMethodLookedUp) {
            try {
                globalTransformMethod = View.class.getDeclaredMethod("transformMatrixToGlobal", Matrix.class);
                globalTransformMethod.setAccessible(true);
            } catch (NoSuchMethodException ignored) {
            }
            globalMethodLookedUp = true;
        }
        if (globalTransformMethod != null) {
            try {
                globalTransformMethod.invoke(view, matrix);
            } catch (IllegalAccessException ignored) {
            } catch (InvocationTargetException e) {
                throw new RuntimeException(e.getCause());
            }
        }
    }

    @Override
    public void transformMatrixToLocal(View view, Matrix matrix) {
        if (!localMethodLookedUp) {
            try {
                localTransformMethod = View.class.getDeclaredMethod("transformMatrixToLocal", Matrix.class);
                localTransformMethod.setAccessible(true);
            } catch (NoSuchMethodException ignored) {
            }
            localMethodLookedUp = true;
        }
        if (localTransformMethod != null) {
            try {
                localTransformMethod.invoke(view, matrix);
            } catch (IllegalAccessException ignored) {
            } catch (InvocationTargetException e) {
                throw new RuntimeException(e.getCause());
            }
        }
    }

}
