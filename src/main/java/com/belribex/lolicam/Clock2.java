/*
 * Declares now(), which returns a long and is marked DoNotStrip.
 */
package com.belribex.lolicam;

import com.facebook.common.internal.DoNotStrip;

public interface Clock2 {    @DoNotStrip
    long now();
}
