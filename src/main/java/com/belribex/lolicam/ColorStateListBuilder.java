/*
 * Collects colours for the selected and not-selected states and builds a ColorStateList from them,
 * ending with a catch-all entry for the default colour. Entries keep insertion order, and a
 * ColorStateList uses the first entry that matches, so an earlier entry shadows later ones for the
 * same state.
 */
package com.belribex.lolicam;

import android.content.res.ColorStateList;
import android.util.StateSet;

import java.util.ArrayList;
import java.util.List;

public class ColorStateListBuilder {
    public int defaultColor;
    public List<int[]> stateSets = new ArrayList<>();
    public List<Integer> stateColors = new ArrayList<>();

    /**
     * The helper argument is not used.
     */
    public ColorStateListBuilder(ColorStateListHelper helper) {}

    public ColorStateListBuilder addState(int color, boolean selected) {
        // A negative attribute id matches views where that state is off.
        this.stateSets.add(new int[] { selected ? android.R.attr.state_selected : -android.R.attr.state_selected });
        this.stateColors.add(Integer.valueOf(color));
        return this;
    }

    public ColorStateListBuilder setDefaultColor(int color) {
        this.defaultColor = color;
        return this;
    }

    public ColorStateList build() {
        int count = this.stateColors.size() + 1;
        int[][] states = new int[count][1];
        int[] colors = new int[count];
        for (int i = 0; i < count - 1; i += 1) {
            states[i] = this.stateSets.get(i);
            colors[i] = this.stateColors.get(i).intValue();
        }
        // WILD_CARD matches every state, so it goes last; with no entries, the list holds only the
        // default colour.
        states[count - 1] = StateSet.WILD_CARD;
        colors[count - 1] = this.defaultColor;
        return new ColorStateList(states, colors);
    }
}
