/*
 * Picks a last known device location from the network and GPS providers, asking each provider only
 * when the needed permission is granted. Network needs fine or coarse permission, while GPS needs
 * fine permission. The GPS fix is preferred unless the network fix is newer by more than a minute.
 * Any failure yields null.
 */
package com.belribex.lolicam;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

public final class LocationUtils {

    public static Location getBestLastKnownLocation(Context context) {
        Location location = null;
        try {
            LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            // Without permission the provider is not queried and its fix counts as absent.
            Location location2 = hasAnyPermission(context, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}) ? locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER) : null;
            Location location3 = hasAnyPermission(context, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}) ? locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER) : null;
            // Use the network fix when there is no GPS fix or it is more than a minute newer than the GPS fix.
            if (location3 == null && location2 == null) {
                location3 = null;
            } else if (location3 != null || location2 == null) {
                // Here GPS is non-null, so this compares timestamps; e.g. GPS at 10,000 ms and
                // network at 75,000 ms differ by 65,000, above 60,000, so the network fix wins.
                if ((location2 != null || location3 == null) && 60000 < location2.getTime() - location3.getTime()) {
                    location3 = location2;
                }
            } else {
                // Only the network fix exists.
                location3 = location2;
            }
            if (location3 != null) {
                location = location3;
            }
        } catch (Throwable th) {
        }
        // Null when neither provider gave a fix, a permission was missing, or anything above
        // threw.
        return location;
    }

    public static boolean hasAnyPermission(Context context, String[] permissions) {
        // Returns on the first granted permission; an empty array yields false.
        for (String permission : permissions) {
            if (PermissionHelper.PermissionChecker2.isPermissionGranted(context, permission)) {
                return true;
            }
        }
        return false;
    }

    public static final class Holder {
        /**
         * Holder idiom: INSTANCE is created on first access to Holder.
         */
        public static final LocationUtils INSTANCE = new LocationUtils();
    }
}
