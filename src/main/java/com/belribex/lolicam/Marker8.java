package com.belribex.lolicam;

/**
 * Marker interface with no methods; implementing it adds no behavior.
 */
public interface Marker8
{
  // Marker interface - no methods.
}
