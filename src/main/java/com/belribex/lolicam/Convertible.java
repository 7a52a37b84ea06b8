/*
 * Joins ValueSource of V and ExtraMarker2 into one type without adding members.
 */
package com.belribex.lolicam;

public interface Convertible<V> extends ValueSource<V>, ExtraMarker2 {
}
