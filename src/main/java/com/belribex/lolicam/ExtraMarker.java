package com.belribex.lolicam;

/**
 * Declares no members of its own; it only extends Marker5.
 */
public interface ExtraMarker extends Marker5 {
}
