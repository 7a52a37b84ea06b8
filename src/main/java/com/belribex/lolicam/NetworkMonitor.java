/*
 * Keeps whether Wi-Fi and mobile data are connected in static fields and tells registered
 * listeners when that pair changes. init must run first: it creates both listener lists, takes the
 * ConnectivityManager, reads the initial state and registers a receiver that reads it again on
 * each connectivity broadcast. The receiver and isNetworkAvailable both go through
 * refreshNetworkState, the single place where the flags are updated and listeners are called.
 */
package com.belribex.lolicam;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class NetworkMonitor {
    public interface NetworkListener {
        void onNetworkChanged(boolean wifi, boolean mobile);
    }

    public static boolean initialized;
    public static boolean wifiConnected, mobileConnected;
    public static ConnectivityManager connectivityManager;
    /**
     * Each weakly held listener is called only while still reachable; a cleared entry is logged
     * and stays in the list.
     */
    public static List<WeakReference<NetworkListener>> weakListeners;
    /**
     * Strongly held listeners are called after the weak ones; null entries are skipped.
     */
    public static List<NetworkListener> listeners;

    public static void init(Application application) {
        weakListeners = new ArrayList<>();
        listeners = new ArrayList<>();
        connectivityManager = (ConnectivityManager) application.getSystemService(Context.CONNECTIVITY_SERVICE);
        refreshNetworkState();

        IntentFilter networkFilter = new IntentFilter();
        networkFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        application.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(final Context context, final Intent intent) {
                if (!ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                    return;
                }

                refreshNetworkState();
            }
        }, networkFilter);
    }

    @SuppressLint("MissingPermission")
    public static void refreshNetworkState() {
        // Needs connectivityManager from init; before init it is still null.
        boolean currentWifi = isNetworkInfoConnected(connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI));
        boolean currentMobile = isNetworkInfoConnected(connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE));
        // Listeners fire on the first refresh, or when either flag differs from the stored value,
        // so repeated broadcasts with an unchanged state produce no callbacks.
        if (initialized && wifiConnected == currentWifi && mobileConnected == currentMobile) {
            return;
        }
        initialized = true;
        wifiConnected = currentWifi;
        mobileConnected = currentMobile;
        StringBuilder logBuilder = new StringBuilder();
        logBuilder.append("Wifi: ").append(wifiConnected)
                .append(", mobile: ").append(mobileConnected).toString();

        for (WeakReference<NetworkListener> ref : weakListeners) {
            NetworkListener listener = ref.get();
            if (listener != null) listener.onNetworkChanged(wifiConnected, mobileConnected);
            else Log.e("com.belribex.lolicam.a10", "Callback has been GC.");
        }

        for (NetworkListener listener : listeners) {
            if (listener != null) listener.onNetworkChanged(wifiConnected, mobileConnected);
        }
    }

    /**
     * Queries the system again only when both cached flags are false; a cached connected state is
     * returned without a fresh check.
     */
    public static boolean isNetworkAvailable() {
        if (!wifiConnected && !mobileConnected) {
            refreshNetworkState();
        }
        return wifiConnected || mobileConnected;
    }

    /**
     * A null info, as returned for a network type the device does not support, counts as
     * disconnected; otherwise the network must be available and report connected by either check.
     */
    public static boolean isNetworkInfoConnected(NetworkInfo networkInfo) {
        return networkInfo != null && networkInfo.isAvailable() &&
                (networkInfo.isConnected() || networkInfo.getDetailedState() == NetworkInfo.DetailedState.CONNECTED);
    }
}
