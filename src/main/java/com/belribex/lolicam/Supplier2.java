/*
 * Generic supplier interface with one no-argument method returning a T.
 */
package com.belribex.lolicam;

public interface Supplier2<T> {
    T get();
}
