/*
 * Creates the ad SDK's NativeAD loader for one app id and one ad position. Each loaded ad is
 * wrapped as an AdConfig, and the list goes to the listener.
 */
package com.belribex.lolicam;

import android.content.Context;
import android.util.Log;

import com.qq.e.ads.nativ.NativeAD;
import com.qq.e.ads.nativ.NativeADDataRef;
import com.qq.e.comm.util.AdError;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the SDK's native-ad loader for one ad position and hands loaded ads to the listener as
 * AdConfig items.
 */
public class NativeAdBuilder {
    public final Context context;
    public final String appId;
    /**
     * Must be set before build, because it is read only when the loader is created.
     */
    public String nativeId;
    /**
     * Read only when ads arrive, so it can be set after build.
     */
    public AdLoadListener listener;

    public NativeAdBuilder(Context context, String appId) {
        this.context = context;
        this.appId = appId;
    }

    public NativeAD build() {
        return new NativeAD(context, appId, nativeId, new NativeAD.NativeAdListener() {
            @Override
            public void onADLoaded(List<NativeADDataRef> ads) {
                List<AdConfig> configs = new ArrayList<>();
                for (NativeADDataRef ad : ads) {
                    configs.add(new AdConfig(ad));
                }
                // An empty batch or a missing listener reports nothing.
                if (listener != null && !configs.isEmpty()) {
                    listener.onAdLoaded(configs);
                }
            }

            @Override
            public void onNoAD(AdError error) {
                // The no-ad case is only logged, so the listener is never told.
                Log.i("NativeAdBuilder", "no native ad: " + error.getErrorMsg());
            }
        });
    }
}
