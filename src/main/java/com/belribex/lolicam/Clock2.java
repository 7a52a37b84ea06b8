package com.belribex.lolicam;

/**
 * Supplies the current time as a long; units depend on the implementation.
 */
public interface Clock2 {    @KeepMember
    long now();
}
