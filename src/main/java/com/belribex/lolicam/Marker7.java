/*
 * Declares no members; it only marks a type.
 */
package com.belribex.lolicam;

public interface Marker7 {
}
