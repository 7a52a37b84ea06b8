/*
 * Checks whether a runtime permission is granted through ContextCompat.checkSelfPermission, and
 * logs each check's raw result at debug level through Fresco's default logging delegate. A nested
 * holder class creates a single PermissionHelper the first time it is accessed.
 */
package com.belribex.lolicam;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.facebook.common.logging.FLogDefaultLoggingDelegate;

public final class PermissionHelper {

    public static final class PermissionChecker2 {

        public static boolean isPermissionGranted(Context context, String permissionToCheck) {
            int permState = ContextCompat.checkSelfPermission(context, permissionToCheck);
            FLogDefaultLoggingDelegate.getInstance().log(Log.DEBUG, "PermissionHelper", "is Permission Available: " + permissionToCheck + "; res: " + permState);
            return permState == PackageManager.PERMISSION_GRANTED;
        }

    }

    public static final class InstanceHolder {
        public static final PermissionHelper instance = new PermissionHelper();
    }

}
