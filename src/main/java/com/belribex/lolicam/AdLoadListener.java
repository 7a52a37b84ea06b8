package com.belribex.lolicam;

import java.util.List;

/**
 * Told when native ads have loaded. With no ad it is not called, and the ad views stay hidden.
 */
public interface AdLoadListener {
    void onAdLoaded(List<AdConfig> ads);
}
