// Stand-in for the Tencent ad SDK (not served): the splash ad. It offers no ad: the request ends
// at once in onNoAD, so the app goes on by its own path.
package com.qq.e.ads.splash;

import android.app.Activity;
import android.view.ViewGroup;

import com.qq.e.comm.util.AdError;

public class SplashAD {
    public SplashAD(Activity activity, ViewGroup container, String appId, String posId,
                    SplashADListener listener, int fetchDelay) {
        listener.onNoAD(new AdError(5004, "no ad"));
    }
}
