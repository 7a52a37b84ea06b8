/*
 * An empty interface: implementing it adds no methods or behavior.
 */
package com.belribex.lolicam;

public interface Marker {
}
