package com.belribex.lolicam;

/**
 * Told when a third-party splash ad has finished and the splash screen may go on.
 */
public interface AdCallback {
    void onAdFinished();
}
