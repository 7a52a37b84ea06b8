/*
 * Marker interface extending Cloneable, with an empty nested Entry interface and no methods.
 */
package com.belribex.lolicam;

public interface Copyable extends Cloneable {
    interface Entry {
    }
}
