/*
 * Runtime-permission helper for support-library activities. The constructor finds or adds a
 * retained headless PermissionFragment under a fixed tag, reached through FragmentPermissionHost.
 * Callers set permissions and requestCode, then call request. request either reports every
 * permission as granted at once or has the fragment ask the system, storing an OwnerCallback that
 * points back to this requester. The fragment's result handler splits the answers into granted and
 * denied lists, calls the listener, and logs denied permissions the manifest does not declare,
 * using a static cached manifest list.
 */
package com.belribex.lolicam;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.PermissionChecker;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Permission Requester
 */
public final class PermissionRequester {
    private static final String TAG ="c10";

    public PermissionHost<PermissionFragment> host;

    /**
     * Static, so it is shared by all requesters and filled at most once per process: on the first
     * denial result, then reused.
     */
    public static List<String> manifestPermissions;
    /**
     * Must be non-empty before request is called; request throws otherwise.
     */
    public String[] permissions;
    /**
     * The result handler compares this against the code the system returns, so it must stay
     * unchanged while a request is pending.
     */
    public short requestCode;
    public PermissionListener listener;

    public PermissionRequester(FragmentActivity activity) {
        FragmentManager fm = activity.getSupportFragmentManager();
        host = new FragmentPermissionHost(this, fm);
    }

    public static PermissionFragment fragmentOf(PermissionRequester requester, FragmentManager fm) {
        return requester.findOrCreateFragment(fm);
    }

    /**
     * If the fragment has no Context yet, this returns quietly and the listener is never called.
     * The listener is stored before the request so the fragment's result handler can reach it
     * through the owner.
     */
    public void request(PermissionListener permissionListener){
        if (permissions==null || permissions.length==0) {
            throw new IllegalArgumentException("permissions can not be null or empty");
        }
        Context context = ((FragmentPermissionHost) host).getFragment().getContext();
        if (context==null) return;
        boolean shouldRequest=false;
        // Stops at the first missing permission. The whole array is then requested, including any
        // that are already granted.
        for (String permission:this.permissions) {
            if (!hasPermission(context, permission)) {
                shouldRequest=true;
                break;
            }
        }
        listener = permissionListener;
        if (shouldRequest) {
            ((FragmentPermissionHost) host).getFragment().requestWithCallback(permissions, requestCode, new OwnerCallback(this));
        }else{
            // all granted
            permissionListener.onGranted(Arrays.asList(permissions));
        }
    }

    /**
     * Starts from the standard self-check. On Xiaomi-branded devices at API 23 or higher, a
     * granted permission also needs its app-op mode to be MODE_ALLOWED; permissions with no op
     * skip that step. Below API 23 the result is checked again with PermissionChecker, which also
     * takes app-ops into account.
     */
    public static boolean hasPermission(Context context, String permission) {
        boolean hasPermission = ContextCompat.checkSelfPermission(context,
                permission) == PackageManager.PERMISSION_GRANTED;

        if (hasPermission && "Xiaomi".equalsIgnoreCase(Build.BRAND)
                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            AppOpsManager manager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            String op = AppOpsManager.permissionToOp(permission);
            if (!TextUtils.isEmpty(op)) {
                if (manager.checkOp(op, android.os.Process.myUid(), context.getPackageName()) != AppOpsManager.MODE_ALLOWED) {
                    hasPermission = false;
                }
            }
        }
        if (hasPermission && Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            hasPermission = PermissionChecker.checkSelfPermission(context, permission) == PermissionChecker.PERMISSION_GRANTED;
        }
        return hasPermission;
    }
    /**
     * Keeps the input order; returns an empty list when nothing is denied or no permissions are
     * given.
     */
    public static List<String> getDeniedPermissions(Context context, String ...permissions){
        List<String> denied = new ArrayList<>();
        for (String permission:permissions){
            if (!hasPermission(context, permission)){
                denied.add(permission);
            }
        }
        return denied;
    }

    /**
     * Reusing the fragment found by tag means repeated requesters on one activity share a single
     * fragment. commitNowAllowingStateLoss adds it synchronously, so the fragment can be used as
     * soon as this returns.
     */
    public final PermissionFragment findOrCreateFragment(FragmentManager fm) {
        PermissionFragment fragment = (PermissionFragment) fm.findFragmentByTag(getTag());
        if (fragment == null) {
            fragment = new PermissionFragment();
            fm.beginTransaction().add(fragment, getTag()).commitNowAllowingStateLoss();
        }
        return fragment;
    }
    /**
     * Has no methods of its own. It only carries the owner, and the fragment's result handler
     * casts its callback to this type to find the owner, so requestWithCallback must receive an
     * OwnerCallback.
     */
    static final class OwnerCallback implements RequestCallback {

        final PermissionRequester owner;

        OwnerCallback(PermissionRequester owner) {
            this.owner = owner;
        }

    }

    public static String getTag() {
        return TAG;
    }

    public interface PermissionHost<V> {
    }



    public interface PermissionListener {
        void onGranted(List<String> permissions);
        void onDenied(List<Pair<String, Boolean>> permissions);
    }

    /**
     * Headless fragment that receives the system permission result. setRetainInstance keeps the
     * same instance, and so its callback, across configuration changes.
     */
    public static final class PermissionFragment extends Fragment {
        public RequestCallback callback;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setRetainInstance(true);
        }

        @Override
        public void onResume() {
            super.onResume();
            PermissionRequester.getTag();
        }

        @Override
        public void onPause() {
            super.onPause();
            PermissionRequester.getTag();
        }

        /**
         * The callback is stored before asking, so onRequestPermissionsResult can route the answer
         * back to the owner.
         */
        public void requestWithCallback(String[] permissions, int requestCode, RequestCallback callback) {
            this.callback = callback;
            PermissionRequester.getTag();
            super.requestPermissions(permissions, requestCode);
        }

        /**
         * Results with another request code, or arriving when there is no callback or listener,
         * are dropped without notifying anyone.
         */
        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            PermissionRequester.getTag();
            if (callback == null) {
                return;
            }
            PermissionRequester owner = ((OwnerCallback) callback).owner;
            if (requestCode != owner.requestCode) {
                StringUtils.concatIntSuffix("PermissionRequester ignore requestCode: ", requestCode);
                return;
            }
            List<String> granted = new ArrayList<>();
            List<Pair<String,Boolean>> denied = new ArrayList<>();
            if (owner.listener==null) return;
            for (int i=0,N=permissions.length;i<N;i++){
                String permission = permissions[i];
                int result = grantResults[i];
                if (result == PackageManager.PERMISSION_GRANTED) {
                    granted.add(permission);
                }else{
                    // fragment.shouldShowRequestPermissionRationale
                    denied.add(new Pair<>(permission,!((FragmentPermissionHost) owner.host).getFragment().shouldShowRequestPermissionRationale(permission)));
                }
            }
            // Granted permissions are reported before denied ones, and one request can call both
            // onGranted and onDenied.
            if (!granted.isEmpty()) {
                String message = "onPermissionGranted: " + granted;
                owner.listener.onGranted(granted);
            }

            if (!denied.isEmpty()) {
                String message = "onPermissionDenied: " + denied;
                owner.listener.onDenied(denied);

                // A missing Context or an unknown package leaves the static list empty for the
                // rest of the process, so every later denied permission is logged as missing from
                // the manifest.
                if (manifestPermissions==null) {
                    Context context = ((FragmentPermissionHost) owner.host).getFragment().getContext();
                    if (context!=null) {
                        try {
                            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
                            String[] requestedPermissions = packageInfo.requestedPermissions;
                            if (requestedPermissions == null || requestedPermissions.length <= 0) {
                                manifestPermissions = new ArrayList<>();
                            } else {
                                manifestPermissions = Collections.unmodifiableList(Arrays.asList(requestedPermissions));
                            }
                        } catch (PackageManager.NameNotFoundException ignored) {
                            manifestPermissions = new ArrayList<>();
                        }
                    }else{
                        manifestPermissions = new ArrayList<>();
                    }
                }
                // warn about denied permissions that the manifest does not declare
                for (Pair<String, Boolean> pair:denied) {
                    String permission = pair.first;
                    if (!manifestPermissions.contains(permission)){
                        Log.e("com.belribex.lolicam.c10", StringUtils.newBuilder("Waring: You may have omitted ").append(permission).append(" in manifest").toString());
                    }
                }
            }
        }


    }

    public interface RequestCallback {

    }
}
