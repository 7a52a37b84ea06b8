/*
 * Keeps four lookup tables, each starting empty: views by int id, by long id and by string tag,
 * and TransitionValues keyed by view.
 */
package com.belribex.lolicam;

import android.support.transition.TransitionValues;
import android.support.v4.util.ArrayMap;
import android.support.v4.util.LongSparseArray;
import android.util.SparseArray;
import android.view.View;

public class ViewRegistry
{
    public final SparseArray<View>           viewsById       = new SparseArray();
    public final LongSparseArray<View>       viewsByLongId   = new LongSparseArray();
    public final ArrayMap<String, View>      viewsByTag      = new ArrayMap();
    public final ArrayMap<View, TransitionValues> viewHolders = new ArrayMap();
}
