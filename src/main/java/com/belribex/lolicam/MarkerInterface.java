/*
 * Declares no members, so implementing it adds no methods or behavior.
 */
package com.belribex.lolicam;

public interface MarkerInterface {
}
