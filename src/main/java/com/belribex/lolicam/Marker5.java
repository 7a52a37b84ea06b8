/*
 * Empty marker interface with no methods; implementing it adds no behaviour.
 */
package com.belribex.lolicam;

public interface Marker5 {
}
