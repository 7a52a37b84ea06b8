/*
 * Builds Supplier2 instances: constant returns the same captured value on every get, and
 * FALSE_SUPPLIER always yields false.
 */
package com.belribex.lolicam;

public class Suppliers {
    public static <T> Supplier2<T> constant(T value) {
        return new Supplier2<T>() {
            @Override
            public T get() {
                return value;
            }
        };
    }

    public static final Supplier2<Boolean> FALSE_SUPPLIER = new Supplier2<Boolean>() {
        @Override
        public Boolean get() {
            return false;
        }
    };
}
