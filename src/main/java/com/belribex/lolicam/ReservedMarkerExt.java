/*
 * Defines a second empty marker interface that has no members.
 */
package com.belribex.lolicam;

public interface ReservedMarkerExt {
}
