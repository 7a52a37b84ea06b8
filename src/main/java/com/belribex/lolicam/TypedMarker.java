/*
 * Adds nothing to MarkerBase; implementing it only tags a type.
 */
package com.belribex.lolicam;

public interface TypedMarker extends MarkerBase {

}
