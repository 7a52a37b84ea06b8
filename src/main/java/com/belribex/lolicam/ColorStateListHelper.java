/*
 * Derives a ColorStateList from a source list: each output state set gets the source's color for a
 * chosen state set, made more opaque on Lollipop and later. The state arrays are public and
 * mutable, so writing to them changes what every later call builds and looks up.
 */
package com.belribex.lolicam;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.graphics.ColorUtils;
import android.util.StateSet;

public class ColorStateListHelper {
    /**
     * Read once at class load; it picks the table size and whether alpha is changed.
     */
    public static final boolean LOLLIPOP_OR_LATER = (Build.VERSION.SDK_INT >= 21);
    public static final int[] PRESSED_STATE = {16842919};

    public static final int[] HOVERED_FOCUSED_STATE = {16843623, 16842908};

    public static final int[] FOCUSED_STATE = {16842908};

    public static final int[] HOVERED_STATE = {16843623};

    public static final int[] SELECTED_PRESSED_STATE = {16842913, 16842919};

    public static final int[] SELECTED_HOVERED_FOCUSED_STATE = {16842913, 16843623, 16842908};

    public static final int[] SELECTED_FOCUSED_STATE = {16842913, 16842908};

    public static final int[] SELECTED_HOVERED_STATE = {16842913, 16843623};

    public static final int[] SELECTED_STATE = {16842913};

    // Builds a state list from the given colors: two entries on Lollipop and later, ten entries before.
    public static ColorStateList createColorStateList(ColorStateList list) {
        if (LOLLIPOP_OR_LATER) {
            int[][] states = new int[2][];
            int[] colors = new int[2];
            // Matching stops at the first state set that fits, so the selected entry must come
            // before the StateSet.NOTHING catch-all.
            states[0] = SELECTED_STATE;
            colors[0] = getAlphaAdjustedColor(list, SELECTED_PRESSED_STATE);
            states[1] = StateSet.NOTHING;
            colors[1] = getAlphaAdjustedColor(list, PRESSED_STATE);
            return new ColorStateList(states, colors);
        }
        int[][] states = new int[10][];
        int[] colors = new int[10];
        // Most specific sets come first; moving SELECTED_STATE above them would hide those
        // combinations.
        states[0] = SELECTED_PRESSED_STATE;
        colors[0] = getAlphaAdjustedColor(list, SELECTED_PRESSED_STATE);
        states[1] = SELECTED_HOVERED_FOCUSED_STATE;
        colors[1] = getAlphaAdjustedColor(list, SELECTED_HOVERED_FOCUSED_STATE);
        states[2] = SELECTED_FOCUSED_STATE;
        colors[2] = getAlphaAdjustedColor(list, SELECTED_FOCUSED_STATE);
        states[3] = SELECTED_HOVERED_STATE;
        colors[3] = getAlphaAdjustedColor(list, SELECTED_HOVERED_STATE);
        states[4] = SELECTED_STATE;
        // Color 0 is fully transparent, so a view that is only selected, and the final catch-all,
        // draw nothing.
        colors[4] = 0;
        states[5] = PRESSED_STATE;
        colors[5] = getAlphaAdjustedColor(list, PRESSED_STATE);
        states[6] = HOVERED_FOCUSED_STATE;
        colors[6] = getAlphaAdjustedColor(list, HOVERED_FOCUSED_STATE);
        states[7] = FOCUSED_STATE;
        colors[7] = getAlphaAdjustedColor(list, FOCUSED_STATE);
        states[8] = HOVERED_STATE;
        colors[8] = getAlphaAdjustedColor(list, HOVERED_STATE);
        states[9] = StateSet.NOTHING;
        colors[9] = 0;
        return new ColorStateList(states, colors);
    }

    // Returns the color for the given state; on Lollipop and later its alpha is doubled (capped at 255).
    public static int getAlphaAdjustedColor(ColorStateList csl, int[] stateSet) {
        int color;
        if (csl != null) {
            // The source's default color is used when no entry matches stateSet.
            color = csl.getColorForState(stateSet, csl.getDefaultColor());
        } else {
            color = 0;
        }
        // Example: alpha 64 becomes 128, alpha 200 doubles to 400 and is capped at 255; a null
        // list yields 0, which stays 0.
        return LOLLIPOP_OR_LATER ? ColorUtils.setAlphaComponent(color, Math.min(Color.alpha(color) * 2, 255))
                : color;
    }
}
