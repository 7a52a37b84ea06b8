/*
 * Helps view transitions by keeping a transition alpha separate from a view's own alpha, which is
 * saved in a view tag, and by building matrices between a view's local coordinates and the root of
 * its hierarchy. saveTransitionAlpha has to run before setTransitionAlpha for the two alphas to be
 * multiplied.
 */
package com.belribex.lolicam;

import android.graphics.Matrix;
import android.view.View;
import android.view.ViewParent;

import com.belribex.vapor.R;

public class ViewTransformHelper {

    public void setTransitionAlpha(View view, float alpha) {
        Float saveAlpha = (Float)view.getTag(R.id.save_non_transition_alpha);
        if (saveAlpha != null) {
            // With a saved alpha of 0.8 and a transition alpha of 0.5, the view shows 0.4, which
            // getTransitionAlpha divides back to 0.5.
            view.setAlpha(saveAlpha * alpha);
        }
        else {
            view.setAlpha(alpha);
        }
    }

    public float getTransitionAlpha(View view) {
        Float saveAlpha = (Float)view.getTag(R.id.save_non_transition_alpha);
        if (saveAlpha != null) {
            return view.getAlpha() / saveAlpha;
        }
        return view.getAlpha();
    }

    public void saveTransitionAlpha(View view) {
        Object tag = view.getTag(R.id.save_non_transition_alpha);
        // Only the first save is kept, so later calls cannot overwrite the original alpha with a
        // transitional one.
        if (tag == null) {
            view.setTag(R.id.save_non_transition_alpha, view.getAlpha());
        }
    }

    public void clearSavedAlpha(View view) {
        int visibility = view.getVisibility(); // 0 VISIBLE , 8 GONE
        if (visibility == View.VISIBLE) {
            view.setTag(R.id.save_non_transition_alpha, null);
        }
    }

    public void getMatrixToRoot(View view, Matrix matrix) {
        ViewParent parent = view.getParent();
        if (parent instanceof View) {
            View pv = (View)parent;
            // The recursion reaches the top View ancestor first, so each level's offset and
            // inverse matrix are applied from the root downward; a matrix that cannot be inverted
            // is skipped.
            getMatrixToRoot(pv, matrix);
            matrix.postTranslate(pv.getScrollX(), pv.getScrollY());
        }
        matrix.postTranslate(-view.getLeft(), -view.getTop());
        Matrix m = view.getMatrix();
        if (!m.isIdentity()) {
            Matrix inverse = new Matrix();
            boolean success = m.invert(inverse);
            if (success) {
                matrix.postConcat(inverse);
            }
        }
    }

    public void getMatrixFromRoot(View view, Matrix matrix) {
        ViewParent parent = view.getParent();
        if (parent instanceof View) {
            View pv = (View)parent;
            getMatrixFromRoot(pv, matrix);
            matrix.preTranslate(-pv.getScrollX(), -pv.getScrollY());
        }
        matrix.preTranslate(view.getLeft(), view.getTop());
        Matrix m = view.getMatrix();
        if (!m.isIdentity()) {
            matrix.preConcat(m);
        }
    }

    public void setViewBounds(View view, int left, int top, int right, int bottom) {
        view.setLeft(left);
        view.setTop(top);
        view.setRight(right);
        view.setBottom(bottom);
    }
}
