package com.belribex.lolicam;

import java.util.List;

/**
 * Receives a sku query's billing response code and the details read (empty on failure).
 */
public interface SkuDetailsReceiver extends AndroidPayPlatform.SkuDetailsCallback {
    void onResult(int code, List<AndroidPayPlatform.SkuDetails> details);
}
