package com.belribex.lolicam;

import com.qq.e.ads.nativ.NativeADDataRef;

/**
 * One loaded native ad as the ad views show it; exposure and clicks go back to the SDK's data.
 */
public class AdConfig {
    public final NativeADDataRef nativeData;

    public AdConfig(NativeADDataRef nativeData) {
        this.nativeData = nativeData;
    }

    public String getImageUrl() {
        return nativeData.getImgUrl();
    }

    public String getIconUrl() {
        return nativeData.getIconUrl();
    }

    public String getAdName() {
        return nativeData.getTitle();
    }

    public boolean isApp() {
        return nativeData.isAPP();
    }
}
