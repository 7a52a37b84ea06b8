/*
 * Builds a StateListDrawable from selected and unselected drawables plus a fallback default, then
 * can set it as a view background or an image. addState calls append to two parallel lists, and
 * build turns each pair into one state entry. setDefaultDrawable should be called before build,
 * since the fallback entry is added last.
 */
package com.belribex.lolicam;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.util.StateSet;
import android.view.View;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

public class StateDrawableBuilder {
    public Drawable defaultDrawable;
    public List<int[]> stateSets = new ArrayList<>();
    public List<Drawable> stateDrawables = new ArrayList<>();

    public StateDrawableBuilder() {
    }

    public StateDrawableBuilder addState(Drawable stateDrawable, boolean isSelected) {
        // A negative state attribute means not selected, so isSelected false gives the selected
        // attribute negated.
        int[] stateSet = {(isSelected ? 1 : -1) * android.R.attr.state_selected};
        this.stateSets.add(stateSet);
        this.stateDrawables.add(stateDrawable);
        return this;
    }

    public StateDrawableBuilder addStateFromResource(Context context, int resId, boolean isSelected) {
        return addState(context.getResources().getDrawable(resId), isSelected);
    }

    public StateDrawableBuilder setDefaultDrawable(Context context, int resId) {
        this.defaultDrawable = context.getResources().getDrawable(resId);
        return this;
    }

    public StateListDrawable build() {
        StateListDrawable stateListDrawable = new StateListDrawable();
        int size = this.stateDrawables.size();
        // addState always appends to both lists together, so index i matches in stateSets and
        // stateDrawables.
        for (int i = 0; i < size; i++) {
            stateListDrawable.addState(this.stateSets.get(i), this.stateDrawables.get(i));
        }
        // StateListDrawable uses the first matching entry, so this wildcard entry is added last as
        // the fallback.
        stateListDrawable.addState(StateSet.WILD_CARD, this.defaultDrawable);
        return stateListDrawable;
    }

    public StateListDrawable applyTo(View targetView) {
        StateListDrawable stateListDrawable = build();
        int sdkInt = Build.VERSION.SDK_INT;
        targetView.setBackground(stateListDrawable);
        return stateListDrawable;
    }

    /**
     * Sets the result as the image drawable rather than the background.
     */
    public StateListDrawable applyTo(ImageView imageView) {
        StateListDrawable stateListDrawable = build();
        imageView.setImageDrawable(stateListDrawable);
        return stateListDrawable;
    }
}
