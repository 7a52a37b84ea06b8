/*
 * Mutable holder: three indices starting at -1, an enabled flag and a color filter.
 */
package com.belribex.lolicam;

import android.graphics.ColorFilter;

public class DrawableState
{
    public int primaryIndex = -1;

    public boolean enabled = false;

    public ColorFilter colorFilter = null;
    public int secondaryIndex = -1;
    public int tertiaryIndex = -1;

    public DrawableState()
    {
    }
}
