// Stand-in for the Tencent ad SDK (not served): native ads. It offers no ad: every load ends in
// onNoAD, so the app shows its own content.
package com.qq.e.ads.nativ;

import android.content.Context;

import com.qq.e.comm.util.AdError;

import java.util.List;

public class NativeAD {
    public interface NativeAdListener {
        void onADLoaded(List<NativeADDataRef> ads);

        void onNoAD(AdError error);
    }

    public final NativeAdListener listener;

    public NativeAD(Context context, String appId, String posId, NativeAdListener listener) {
        this.listener = listener;
    }

    public void loadAD(int count) {
        if (listener != null) {
            listener.onNoAD(new AdError(5004, "no ad"));
        }
    }
}
