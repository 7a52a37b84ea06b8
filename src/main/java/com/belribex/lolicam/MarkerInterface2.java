/*
 * Declares an empty interface, so implementing it adds no methods or constants to a class.
 */
package com.belribex.lolicam;

public interface MarkerInterface2 {
}
