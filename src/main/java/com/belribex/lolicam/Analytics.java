package com.belribex.lolicam;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.ViewGroup;

import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.util.AdError;

import java.util.Locale;
import java.util.UUID;

/**
 * The app's event log and its third-party ad calls. Events are logged only after init, which the
 * application calls once the app is installed (privacy accepted). Ads go through the ad SDK; when
 * it has no ad the calls say so and the caller goes its own way.
 */
public class Analytics {
    public static final String TAG = "Analytics";
    public static boolean initialized;

    public static void init(Context context) {
        initialized = true;
    }

    public static void logEvent(Context context, String eventId) {
        logEvent(context, eventId, null);
    }

    public static void logEvent(Context context, String eventId, String label) {
        if (initialized) {
            Log.i(TAG, label == null ? eventId : eventId + ": " + label);
        }
    }

    /** Logs one launch of the home screen. */
    public static void reportStart(Context context) {
        logEvent(context, "app_start");
    }

    public static void trackInstall(Activity activity) {
        init(activity);
        logEvent(activity, "install", LoliCamApplication.getChannel());
    }

    /** A random id made once per install, so crash reports of one install can be grouped. */
    public static String getAnalyticsId(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("analytics", Context.MODE_PRIVATE);
        String id = prefs.getString("id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("id", id).apply();
        }
        return id;
    }

    /** True on devices set to mainland China, where the launch channel's store badge applies. */
    public static boolean checkAppFlag(Context context) {
        return "CN".equals(Locale.getDefault().getCountry());
    }

    /**
     * Asks the SDK for a splash ad in the container. Returns false when the SDK declines at once,
     * leaving the splash to the caller; else next opens when the ad ends or when the SDK declines
     * later, and the callback is told.
     */
    public static boolean showSplashAd(final Activity activity, String appId, String posId, int containerId,
                                       final Class<?> next, final AdCallback callback) {
        final boolean[] declined = new boolean[1];
        final boolean[] asked = new boolean[1];
        new SplashAD(activity, (ViewGroup) activity.findViewById(containerId), appId, posId, new SplashADListener() {
            public void onADPresent() {
            }

            public void onADDismissed() {
                callback.onAdFinished();
                activity.startActivity(new Intent(activity, next));
                activity.finish();
            }

            public void onNoAD(AdError error) {
                Log.i(TAG, "no splash ad: " + error.getErrorMsg());
                declined[0] = true;
                if (asked[0]) {
                    callback.onAdFinished();
                    activity.startActivity(new Intent(activity, next));
                    activity.finish();
                }
            }
        }, 3000);
        asked[0] = true;
        return !declined[0];
    }

    /** Shows the native-ad dialog; its affirm button tells the listener. */
    public static void showNativeAd(Activity activity, String appId, String posId, String title, String cancel,
                                    int type, AdActionListener listener) {
        AdDialogFragment fragment = AdDialogFragment.newInstance(appId, posId, title, cancel, type);
        fragment.listener = listener;
        fragment.show(activity.getFragmentManager(), AdDialogFragment.class.getName());
    }

    /** Puts a native-ad card of the given width (dp) into the view with that id. */
    public static void loadAd(Activity activity, String appId, String posId, int viewId, int width) {
        activity.getFragmentManager().beginTransaction()
                .replace(viewId, NativeAdFragment.newInstance(appId, posId, width))
                .commitAllowingStateLoss();
    }

    public static void showBannerAd(Activity activity, String appId, String posId, int width, ViewGroup container) {
        loadAd(activity, appId, posId, container.getId(), width);
    }
}
