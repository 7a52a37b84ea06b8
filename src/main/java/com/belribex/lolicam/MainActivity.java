/*
 * Runs the app's main camera screen. onCreate assigns a lasting A/B group, records whether a new
 * day began and attaches the preview and photo-picker fragments. On non-navigation builds it then
 * loads server config and either posts an update check or defers a login check. runStartupChecks
 * leads into the privacy prompt, and agreement there reaches refreshPermissionState. That method
 * resumes the camera, loads albums and finally shows a pending update dialog or runs the login
 * check. isVip, refreshed from ProUtils on create and resume, gates the exit ads; adType and
 * adData, filled by AdConfigCallback, choose which exit dialog a back press shows.
 */
package com.belribex.lolicam;

import okhttp3.Call;

import okhttp3.Request;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.View;

import com.belribex.anycam.binding.BindingActivity;
import com.belribex.anycam.binding.PaymentActivity;
import com.belribex.anycam.binding.PaymentFragment;
import com.belribex.vapor.R;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainActivity extends BaseActivity implements ProUtils.VipListener {
    /**
     * Set to the newest instance in onCreate and set back to null in onDestroy.
     */
    public static MainActivity instance;

    public static void reservedHookA() {
    }

    public static void reservedHookB() {
    }

    public LockDialogFragment.DialogActionListener adDialogListener;
    public PreviewFragment cameraFragment;
    public PaymentFragment paymentFragment;
    public SelectPhotoFragment galleryFragment;
    public QuitDialogFragment quitDialogFragment;
    public QuitDialogFragment.QuitDialogListener quitDialogCallback;
    public LockDialogFragment adDialogFragment;
    /**
     * Cached copy of ProUtils.isVip(), written by refreshVipStatus, checkVipStatusChange and
     * onAuthStateChanged; when true, the exit-ad config is not fetched and back always uses the
     * plain quit dialog.
     */
    public boolean isVip;
    /**
     * Written only by AdConfigCallback: type "1" also stores the interstitial in adData, type "2"
     * leaves adData as it was; until a reply arrives adType is null and onBackPressed falls back
     * to the plain quit dialog.
     */
    public AdItem adData;
    public String adType;
    /**
     * Armed when the user confirms the permission-settings dialog, so the next onResume reruns
     * checkPrivacyReminder once and clears it.
     */
    public boolean showReminderOnResume = false;
    /**
     * Set when no update check is posted; refreshPermissionState then runs checkLoginOrBinding,
     * but only if updatePending is false.
     */
    public boolean loginPending = false;
    /**
     * Read by refreshPermissionState, which checks it before loginPending; showUpdateDialog clears
     * it so the dialog is not queued twice.
     */
    public boolean updatePending = false;
    /**
     * While true, checkLoginOrBinding returns at once; the update dialog's dismiss listener clears
     * it and reruns that check.
     */
    public boolean isUpdateDialogShowing = false;
    /**
     * Gate for hardware capture keys: onKeyDown clears it after each volume or camera key, and
     * dispatchKeyEvent sets it again after a long enough pause between key releases.
     */
    public boolean keyEnabled = true;
    /**
     * Time of the last release that counted for re-enabling keys; 0 means no release has been seen
     * yet.
     */
    public long lastKeyPressTime = 0L;
    public long currentKeyPressTime = 0L;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        instance = this;

        // 分配 A/B 测试组
        if (PreferenceHelper.getIntPref(this, "proTestType") == -1) {
            // A group is drawn only when the stored value is -1, so it stays fixed on later
            // launches; an even draw from 0..9999 gives group 0 and an odd one group 1, e.g. 4217
            // gives 1.
            SecureRandom random = new SecureRandom();
            boolean isEven = (random.nextInt(10000) % 2 == 0);
            if (isEven) {
                PreferenceHelper.putInt2(this, "proTestType", 0);
            } else {
                PreferenceHelper.putInt2(this, "proTestType", 1);
            }
        }

        // The result is stored as the string "true" or "false", not as a boolean, under the key
        // spelled isNexDay.
        boolean isNewDay = ProShowUtils.checkAndResetDay(this);
        if (isNewDay) {
            PreferenceHelper.putString2(this, "isNexDay", "true");
        } else {
            PreferenceHelper.putString2(this, "isNexDay", "false");
        }
        initFragments();

        // Navigation builds skip server config, the update check and the automatic pro page
        // entirely.
        if (!getResources().getBoolean(R.bool.navigation_activity)) {
            UserInfoStore.loadConfig(this);
            // Only the exact string "false" closes the screen; any other value, null included,
            // goes on with startup.
            if ("false".equals(UserInfoStore.adGifBox)) {
                finish();
            } else {
                // With an update flagged, a POST with timestamp, app id and channel goes to
                // update.php; otherwise the login check is left to refreshPermissionState through
                // loginPending.
                if (UserInfoStore.isNeedUpdate) {
                    StringBuilder updateUrlBuilder = new StringBuilder();
                    updateUrlBuilder.append(ApiClient.BASE_URL);
                    updateUrlBuilder.append("cameraSeries/update.php");
                    String updateUrl = updateUrlBuilder.toString();

                    String secondsStr = AppUtils.currentTimeSeconds();
                    String channel = LoliCamApplication.getChannel();

                    LoliCamApplication.initAnalytics();

                    Map<String, String> params = new HashMap<>();
                    params.put("ts", secondsStr);
                    params.put("appId", ApiClient.appId);
                    params.put("chn", channel);
                    // Signing gets the same seconds string that was stored as ts, so both values
                    // agree.
                    ApiClient.addSignature(params, secondsStr);
                    ApiClient.addDeviceInfo(params);

                    // Send update check request
                    ApiClient.post(updateUrl, params, new UpdateCallback(this));
                } else {
                    loginPending = true;
                }
                refreshVipStatus();
                // Auto-opens the pro page only for a non-VIP user with a non-empty userId whose
                // automatic-show count is below showProLaunch; e.g. with showProLaunch 2 it
                // appears on the first two such launches, leaving the count at 2.
                if (!isVip && PreferenceHelper.getIntOrZero(this, "showProCount") < UserInfoStore.showProLaunch && !TextUtils.isEmpty(UserSession.getInstance().userId)) {
                    PreferenceHelper.putInt2(this, "showProCount", PreferenceHelper.getIntOrZero(this, "showProCount") + 1);
                    // The event name follows the stored A/B group, so the two variants are counted
                    // separately.
                    if (PreferenceHelper.getIntPref(this, "proTestType") == 0) {
                        Analytics.logEvent(this, "pro_introduction_test_a", "从首页自动弹出");
                    } else {
                        Analytics.logEvent(this, "pro_introduction_test_b", "从首页自动弹出");
                    }
                    PaymentActivity.startWithoutAnimation(this, "从首页自动弹出");
                }
            }
        }
        // Runs on every build type; refreshVipStatus is read again afterwards so the exit-ad fetch
        // below uses the latest VIP state.
        runStartupChecks();
        refreshVipStatus();
        if (!isVip) {
            // The reply arrives asynchronously, so a back press before it lands still gets the
            // plain quit dialog.
            QuitAdRequest adRequest = new QuitAdRequest(this);
            adRequest.request(new AdConfigCallback());
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        boolean isNavigation = getResources().getBoolean(R.bool.navigation_activity);
        // Both the icon and the link must be non-empty; the icon becomes the banner image and the
        // link its click target.
        if (!isNavigation && !UserInfoStore.giftIcon.isEmpty() && !UserInfoStore.giftUrl.isEmpty()) {
            showAdBanner(UserInfoStore.giftIcon, UserInfoStore.giftUrl);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LoliCamApplication app = LoliCamApplication.instance;
        instance = null;
        // Writes "ok" under firstInstall every time this screen is destroyed.
        UserInfoStore.saveString(this, "firstInstall", "ok");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Capture keys act only while the preview is visible, the picker is hidden and keyEnabled
        // is set; each capture key then locks further key captures until dispatchKeyEvent
        // re-enables them.
        if (cameraFragment != null && isFragmentVisible(cameraFragment)
                && keyEnabled && galleryFragment != null && galleryFragment.isHidden()) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_VOLUME_UP:
                    // Volume keys capture only while the bottom bar is shown, whereas the camera
                    // key below captures only while it is hidden.
                    if (cameraFragment.bottomBarVisible) {
                        cameraFragment.onCaptureClick();
                    }
                    keyEnabled = false;
                    return true;
                case KeyEvent.KEYCODE_VOLUME_DOWN:
                    if (cameraFragment.bottomBarVisible) {
                        cameraFragment.onCaptureClick();
                    }
                    keyEnabled = false;
                    return true;
                case KeyEvent.KEYCODE_CAMERA:
                    if (!cameraFragment.bottomBarVisible) {
                        cameraFragment.onCaptureClick();
                    }
                    keyEnabled = false;
                    return true;
                case KeyEvent.KEYCODE_BACK:
                    // Back goes to onBackPressed only with the bottom bar shown; otherwise it is
                    // consumed and nothing happens.
                    if (cameraFragment.bottomBarVisible) {
                        onBackPressed();
                        return true;
                    }
                    return true;
            }
        }

        // With the picker showing, back is passed to onBackPressed and false is returned; every
        // other key that reaches the end is reported as handled.
        Fragment gallery = galleryFragment;
        if (gallery != null && !gallery.isHidden()) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                onBackPressed();
            }
            return false;
        }

        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        checkVipStatusChange();

        // Registers this activity with ProUtils as its VIP listener on each resume; any exception
        // from these calls is dropped so resume carries on.
        try {
            getResources().getBoolean(R.bool.is_google_play_edition);
            getResources().getString(R.string.app_id);
            getResources().getString(R.string.app_secret);
            ProUtils.setVipListener(this);
        } catch (Exception ignored) {
        }

        // Runs after returning from system settings, once the permission dialog's confirm has
        // armed the flag.
        if (showReminderOnResume) {
            checkPrivacyReminder();
            showReminderOnResume = false;
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // When an intent reaches the running instance, onCreate does not run, so the login or
        // binding check is repeated here.
        checkLoginOrBinding();
    }

    /**
     * Uses request code 10001; a granted camera resumes the preview, and albums load only when
     * both storage permissions are in the granted list.
     */
    public final void requestPermissions(List<String> permissions) {
        PermissionRequester requester = new PermissionRequester(MainActivity.this);
        requester.requestCode = 10001;
        requester.permissions = permissions.toArray(new String[0]);
        requester.request(new PermissionRequester.PermissionListener() {
            @Override
            public void onGranted(List<String> granted) {
                // An empty or null grant list ends the handler with no effect.
                if (granted == null || granted.isEmpty()) return;
                if (granted.contains(Manifest.permission.CAMERA) && cameraFragment != null) {
                    cameraFragment.resumeCamera();
                }
                if (granted.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE) && granted.contains(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    if (galleryFragment != null) {
                        galleryFragment.loadAlbums();
                    }
                }
            }

            @Override
            public void onDenied(List<Pair<String, Boolean>> results) {
                // Only results whose second value is true are counted; phone-state only records
                // that it was asked, while storage and camera are handled after the loop.
                boolean deniedStorage = false;
                boolean deniedCamera = false;
                for (Pair<String, Boolean> result : results) {
                    if (result.second) {
                        String perm = result.first;
                        switch (perm) {
                            case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                            case Manifest.permission.READ_EXTERNAL_STORAGE:
                                deniedStorage = true;
                                continue;
                            case Manifest.permission.CAMERA:
                                deniedCamera = true;
                                continue;
                            case Manifest.permission.READ_PHONE_STATE:
                                PermissionPrefs.getInstance(MainActivity.this).setPhoneStateAsked(true);
                                continue;
                        }
                    }
                }

                // The first such denial only records that storage was asked; once that flag is
                // set, a later denial opens the settings dialog. Camera follows the same two-step
                // rule.
                if (deniedStorage) {
                    if (PermissionPrefs.getInstance(MainActivity.this).isStorageAsked()) {
                        showPermissionDialog(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    } else {
                        PermissionPrefs.getInstance(MainActivity.this).setStorageAsked(true);
                    }
                }
                if (deniedCamera) {
                    if (PermissionPrefs.getInstance(MainActivity.this).isCameraAsked()) {
                        showPermissionDialog(Manifest.permission.CAMERA);
                    } else {
                        PermissionPrefs.getInstance(MainActivity.this).setCameraAsked(true);
                    }
                }
            }
        });
    }

    /**
     * Once is_installed is set, the prompt is skipped and permissions are refreshed directly;
     * otherwise agreeing completes installation and disagreeing opens a second, stricter prompt.
     */
    public final void checkPrivacyReminder() {
        if (PreferenceHelper.getInstance(this).prefs.getBoolean("is_installed", false)) {
            refreshPermissionState();
        } else {
            final PrivacyDialog dialog = PrivacyDialog.create(getString(R.string.reminder),
                    getString(R.string.privacy_hint), getString(R.string.disagree), getString(R.string.agree));
            FragmentManager fragmentManager = getSupportFragmentManager();
            // No dialog can be shown without a fragment manager, so the flow moves straight to the
            // permission refresh.
            if (fragmentManager == null) {
                refreshPermissionState();
            } else {
                dialog.show(fragmentManager, "reminder");
                // Both buttons dismiss this dialog before moving on to the next step.
                dialog.listener = new PrivacyDialog.PrivacyDialogListener() {
                    @Override
                    public void onDisagree() {
                        dialog.dismiss();
                        showPrivacyConfirmDialog(MainActivity.this);
                    }

                    @Override
                    public void onAgree() {
                        dialog.dismiss();
                        completeInstallation();
                    }
                };
            }
        }
    }

    public final void checkLoginOrBinding() {
        // A finishing screen or a visible update dialog stops the check; the dismiss listener
        // reruns it later.
        if (isFinishing()) return;

        if (isUpdateDialogShowing) {
            return;
        } else {
            // A session with both id and secret goes to binding only if ProUtils lacks a token or
            // secret, and otherwise nothing happens; a session missing either value opens login.
            if (UserSession.getInstance().userId != null && UserSession.getInstance().userSecret != null) {
                if (TextUtils.isEmpty(ProUtils.getUserToken(LoliCamApplication.instance))
                        || TextUtils.isEmpty(ProUtils.getUserSecret(LoliCamApplication.instance))) {
                    BindingActivity.startForLogin(this);
                    return;
                }
                return;
            }
            LoginActivity.start(this, 0);
        }
    }

    public void runStartupChecks() {
        // ShapeFactory.init runs before both checks below use ShapeFactory.
        ShapeFactory.init(this);

        // 签名校验
        if (!ShapeFactory.checkSignature(this, getPackageName(), "e61bc2e481ad19a88e9ef0c98ab4f453")) {
            ConfirmDialog3 dialog = new ConfirmDialog3(this, getString(R.string.sign_error_hint), null, getString(R.string.app_sure));
            dialog.setCancelable(false);
            dialog.show();
            dialog.sureListener = new FinishActivityListener(this);
        } else {

            boolean isFree = LoliCamApplication.instance.isNetworkAvailable();
            // Passes network availability and a span of 604800000 ms, which is seven days; a false
            // result shows a non-cancelable timeout dialog.
            boolean passed = ShapeFactory.checkOfflineTimeout(this, 604800000L, isFree);

            if (!passed) {
                ConfirmDialog3 dialog = new ConfirmDialog3(this, getString(R.string.offline_timeout_hint), null, getString(R.string.app_sure));
                dialog.setCancelable(false);
                dialog.show();
                dialog.sureListener = new FinishClickListener(this);
            }

        }

        // These three calls run whatever the checks returned, so the privacy prompt can appear
        // behind a failure dialog.
        UserPrefs.refreshUserInfo();
        Analytics.reportStart(this);

        checkPrivacyReminder();
    }

    public final void initGalleryFragment() {
        String tag = SelectPhotoFragment.class.getName();
        // Reuses a picker that already exists under its class-name tag, or adds a new one under
        // that tag.
        galleryFragment = (SelectPhotoFragment) findFragment(tag);
        if (galleryFragment == null) {
            galleryFragment = new SelectPhotoFragment();
            // Opened by home's camera button (navigationTag "camera"), the picker starts hidden.
            addFragment(galleryFragment, R.id.fragment_container, 0, 0, tag,
                    !"camera".equals(getIntent().getStringExtra("navigationTag")));
        }
        // Callbacks are assigned on both paths, because a fragment recreated by the system starts
        // with these plain fields unset.
        galleryFragment.activityCallback = new SelectPhotoFragment.ActivityCallback() {
            @Override
            public MainActivity getActivity() {
                return MainActivity.this;
            }
        };

        galleryFragment.fragmentListener = new ItemHolder(this);
    }

    /** The picker's way back to this activity: its storage request and its camera-permission dialog. */
    public static class ItemHolder implements SelectPhotoFragment.FragmentListener {
        public final MainActivity mainActivity;

        public ItemHolder(MainActivity mainActivity) {
            this.mainActivity = mainActivity;
        }

        @Override
        public void onRequest() {
            // Asks for both storage permissions together, since the grant handler in
            // requestPermissions loads albums only when both come back granted.
            List<String> permissions = new ArrayList<>();
            permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            mainActivity.requestPermissions(permissions);
        }
    }

    public void initFragments() {
        String tag = PreviewFragment.class.getName();
        // The preview is added before the picker, into the same container.
        cameraFragment = (PreviewFragment) findFragment(tag);
        if (cameraFragment == null) {
            cameraFragment = new PreviewFragment();
            addFragment(cameraFragment, R.id.fragment_container, 0, 0, tag, true);
        }
        initGalleryFragment();
        FragmentManager fragmentManager = getSupportFragmentManager();
        // Dialog fragments that survived recreation are found by tag and get their listeners set
        // again.
        quitDialogFragment = (QuitDialogFragment) fragmentManager.findFragmentByTag(QuitDialogFragment.class.getName());
        adDialogFragment = (LockDialogFragment) fragmentManager.findFragmentByTag(LockDialogFragment.class.getName());
        if (quitDialogFragment != null) {
            quitDialogCallback = new MainExitDialogListener(this);
            quitDialogFragment.callback = quitDialogCallback;
        }
        if (adDialogFragment != null) {
            adDialogListener = createAdListener();
            adDialogFragment.callback = adDialogListener;
        }
    }

    public final LockDialogFragment.DialogActionListener createAdListener() {
        // Also stored in adDialogListener, so the field always holds the listener most recently
        // given to the dialog.
        this.adDialogListener = new MainAdDialogListener(this);
        return this.adDialogListener;
    }

    public final void showUpdateDialog() {
        // Clearing updatePending keeps refreshPermissionState from queuing the dialog again, and
        // the showing flag holds the login check until dismissal.
        updatePending = false;
        isUpdateDialogShowing = true;
        // The dialog is not cancelable; its dismiss listener clears the showing flag and then runs
        // the login check.
        Analytics.logEvent(this, "update_alert_new_version", "自动检测");
        UpdateDialog dialog = new UpdateDialog(this, R.style.DialogTheme);
        dialog.setCancelable(false);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                isUpdateDialogShowing = false;
                checkLoginOrBinding();
            }
        });
        try {
            dialog.show();
        } catch (Exception ignored) {
        }
    }

    public final void showQuitDialog() {
        Analytics.logEvent(this, "main_exit_pop_up", "无广告弹窗");
        String tag = QuitDialogFragment.class.getName();
        // Reuses a quit dialog already in the manager, so repeated back presses do not stack
        // copies; the listener is replaced each time.
        quitDialogFragment = (QuitDialogFragment) getSupportFragmentManager().findFragmentByTag(tag);
        if (quitDialogFragment == null) {
            quitDialogFragment = QuitDialogFragment.newInstance(
                    getString(R.string.quit_girlscam),
                    getString(R.string.quit_girlscam_affirm),
                    getString(R.string.quit_girlscam_cancel));
        }
        quitDialogCallback = new MainExitDialogListener(this);
        quitDialogFragment.callback = quitDialogCallback;
        if (!quitDialogFragment.isAdded()) {
            quitDialogFragment.show(getSupportFragmentManager(), tag);
        }
    }

    public void showPaymentFragment() {
        // The first call finds or adds the payment fragment; later calls switch to the cached one.
        if (paymentFragment == null) {
            String tag = PaymentFragment.class.getName();
            paymentFragment = (PaymentFragment) findFragment(tag);
            if (paymentFragment == null) {
                paymentFragment = new PaymentFragment();
                addFragment(paymentFragment, R.id.fragment_container, 0, 0, tag, true);
            }
        } else {
            switchFragment(paymentFragment);
        }
    }

    public void showGalleryFragment() {
        // The first call finds or adds the picker; later calls switch to it.
        if (galleryFragment == null) {
            initGalleryFragment();
        } else {
            switchFragment(galleryFragment);
        }
    }

    public void refreshVipStatus() {
        getResources().getBoolean(R.bool.is_google_play_edition);
        getResources().getString(R.string.app_id);
        getResources().getString(R.string.app_secret);
        // Only overwrites isVip; unlike checkVipStatusChange it never triggers onAuthStateChanged.
        isVip = ProUtils.isVip();
    }

    public void checkVipStatusChange() {
        getResources().getBoolean(R.bool.is_google_play_edition);
        getResources().getString(R.string.app_id);
        getResources().getString(R.string.app_secret);
        boolean currentVip = ProUtils.isVip();
        // Only a change from non-VIP to VIP triggers onAuthStateChanged: false then true calls it,
        // true then false just stores false.
        if (isVip != currentVip && currentVip) {
            onAuthStateChanged();
        }
        isVip = currentVip;
    }

    public final void completeInstallation() {
        // commit writes synchronously, so the flag is saved before install tracking and the
        // permission refresh run.
        PreferenceHelper.getInstance(MainActivity.this).prefs.edit()
                .putBoolean("is_installed", true).commit();
        Analytics.trackInstall(this);
        LoliCamApplication.instance.onFirstInstall();
        refreshPermissionState();
    }

    public final void refreshPermissionState() {
        // A permission counts as granted when it is absent from the denied list; storage counts as
        // granted only when both read and write are absent.
        List<String> deniedPermissions =
                PermissionRequester.getDeniedPermissions(this, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);

        boolean cameraGranted = !deniedPermissions.contains(Manifest.permission.CAMERA);

        boolean storageGranted = !deniedPermissions.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE) &&
                !deniedPermissions.contains(Manifest.permission.READ_EXTERNAL_STORAGE);

        if (cameraGranted && cameraFragment != null) {
            cameraFragment.resumeCamera();
        }

        if (storageGranted) {
            if (galleryFragment != null) {
                galleryFragment.loadAlbums();
                // The hint flag is stored even before the picker's layout exists; the layout is
                // changed only when it is already created.
                galleryFragment.showPermissionHint = false;
                if (galleryFragment.permissionLayout != null) {
                    galleryFragment.permissionLayout.setVisibility(View.GONE);
                }
            }
        } else {
            if (galleryFragment != null) {
                galleryFragment.showPermissionHint = true;
                if (galleryFragment.permissionLayout != null) {
                    galleryFragment.permissionLayout.setVisibility(View.VISIBLE);
                }
            }
        }

        // Last step of the startup chain: a pending update takes precedence, and the login check
        // runs only without one.
        if (updatePending) {
            showUpdateDialog();
        } else if (loginPending) {
            checkLoginOrBinding();
        }
    }

    public final void showPermissionDialog(String permission) {
        // Every permission other than camera passes true as drawToast.
        boolean drawToast = !Manifest.permission.CAMERA.equals(permission);
        PermissionDialog dialog = new PermissionDialog(this, drawToast);
        dialog.setCancelable(false);
        // The back callback does nothing, and the dialog is not cancelable.
        dialog.backCallback = new PermissionDialog.BackPressedCallback() {
            @Override
            public void onBack() {
            }
        };
        dialog.setPermission(permission);
        dialog.setCallbacks(new PermissionDialog.PermissionDialogListener() {
            @Override
            public void onConfirm() {
                // Arms the flag so onResume rechecks permissions after the user returns.
                showReminderOnResume = true;
            }

            @Override
            public void onCancel() {
            }
        });
        dialog.show();
    }

    public static void showPrivacyConfirmDialog(final MainActivity activity) {
        final PrivacyDialog dialog = PrivacyDialog.create(activity.getString(R.string.reminder),
                activity.getString(R.string.privacy_confirm_hint), activity.getString(R.string.disagree_and_exit), activity.getString(R.string.agree));
        // Second privacy prompt; PrivacyExitListener gets both the activity and the dialog, and a
        // missing fragment manager leads straight to the permission refresh.
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        if (fragmentManager == null) {
            activity.refreshPermissionState();
        } else {
            dialog.show(fragmentManager, "reminder");
            dialog.setListener(new PrivacyExitListener(activity, dialog));
        }
    }

    @Override
    public void onAuthStateChanged() {
        // isVip is set first so the refreshes below see VIP state; any exception in them is
        // dropped.
        isVip = true;
        try {
            if (UserPrefs.shouldShowPayment(this)) {
                UserPrefs.showUpgradeDialog(this);
            }
            UserPrefs.refreshUserInfo();
            // The filter screen is updated only if it is currently in the fragment manager.
            FilterFragment filterFragment = (FilterFragment) findFragment(FilterFragment.class.getName());
            if (filterFragment != null) {
                filterFragment.updateEditionState();
            }
            if (galleryFragment != null) {
                galleryFragment.loadBanner();
            }
        } catch (Exception ignored) {
        }
    }

    public void showAdBanner(String url, String target) {
        // The banner needs the picker; before it exists the call does nothing.
        if (galleryFragment != null) {
            galleryFragment.gifView.setVisibility(View.VISIBLE);
            galleryFragment.gifView.setImageURI(Uri.parse(url));
            galleryFragment.gifView.setOnClickListener(new StoreClickListener(galleryFragment, target));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results go to the payment fragment under the tag showPaymentFragment added it with.
        PaymentFragment paymentFragment = (PaymentFragment) getSupportFragmentManager().findFragmentByTag(PaymentFragment.class.getName());
        if (paymentFragment != null) {
            // Every result is forwarded whatever its request code; without a payment fragment it
            // is not passed on.
            paymentFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Every key release, not only capture keys, is counted while the preview is visible and
        // the picker hidden.
        int action = event.getAction();
        if (cameraFragment != null && isFragmentVisible(cameraFragment)) {
            if (galleryFragment != null && galleryFragment.isHidden()) {
                if (action == KeyEvent.ACTION_UP) {
                    currentKeyPressTime = System.currentTimeMillis();
                    // The first release only records a time. A later release more than 3000 ms
                    // after the recorded one re-enables keys and becomes the new reference; e.g. a
                    // release at 2500 ms changes nothing, while one at 3500 ms unlocks the next
                    // press.
                    if (lastKeyPressTime == 0) {
                        lastKeyPressTime = System.currentTimeMillis();
                    } else {
                        long diff = currentKeyPressTime - lastKeyPressTime;
                        if (diff > 3000) {
                            lastKeyPressTime = System.currentTimeMillis();
                            keyEnabled = true;
                        }
                    }
                }
            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onBackPressed() {
        // While the payment fragment is visible, back is routed to showPaymentFragment; while the
        // picker is not visible, back brings it up; only with the picker visible does back lead
        // toward quitting.
        if (isFragmentVisible(paymentFragment)) {
            showPaymentFragment();
            return;
        }

        if (!isFragmentVisible(galleryFragment)) {
            showGalleryFragment();
            return;
        }

        if (!getResources().getBoolean(R.bool.navigation_activity)) {
            String fixedType = adType;
            refreshVipStatus();
            // The plain quit dialog is used when exit ads are off, the user is VIP, there is no
            // network, or no ad type has arrived; otherwise adType picks the ad.
            if (!UserInfoStore.adQuitApp.equals("true") || isVip || !LoliCamApplication.instance.isNetworkAvailable() || TextUtils.isEmpty(fixedType)) {
                showQuitDialog();
            } else {
                if (fixedType != null) {
                    switch (fixedType) {
                        case "1":
                            // Type "1" needs the interstitial stored by AdConfigCallback; without
                            // it the plain dialog is used.
                            if (adData == null) {
                                showQuitDialog();
                            } else {
                                Analytics.logEvent(this, "main_exit_pop_up", "自主广告弹窗");
                                String tag = LockDialogFragment.class.getName();
                                adDialogFragment = (LockDialogFragment) getSupportFragmentManager().findFragmentByTag(tag);
                                if (adDialogFragment == null) {
                                    adDialogFragment = LockDialogFragment.newInstance("main", adData.getImage());
                                }
                                adDialogFragment.callback = createAdListener();
                                if (!adDialogFragment.isAdded()) {
                                    adDialogFragment.show(getSupportFragmentManager(), tag);
                                }
                                // Reports the ad as shown with codes 4 and 1; the click in
                                // MainAdDialogListener reports with 4 and 2.
                                AdUtils.reportAdIfEnabled(4, 1, adData.getId(), adData.getIsStatAd());
                            }
                            break;
                        case "2":
                            // Type "2" needs the third-party ad flag and WelcomeActivity's
                            // permission flag; AdExitListener then receives the native ad's
                            // outcome.
                            if (getResources().getBoolean(R.bool.third_party_ad) && WelcomeActivity.permissionGranted) {
                                Analytics.showNativeAd(this,
                                        getResources().getString(R.string.ad_app_id),
                                        getResources().getString(R.string.ad_native_quit_app_id),
                                        "",
                                        getResources().getString(R.string.quit_app_ok_only),
                                        1, new AdExitListener(this));
                                Analytics.logEvent(this, "main_exit_pop_up", "效果广告弹窗");
                            } else {
                                showQuitDialog();
                            }
                            break;
                        // Any other type value shows no dialog and leaves the screen open.
                        default:
                            break;
                    }
                }
            }
        } else {
            // Navigation builds quit from the home screen, so back from the gallery returns there.
            superOnBackPressed();
        }
    }

    // Finishes through the default back handling, skipping the quit dialogs above
    public void superOnBackPressed() {
        super.onBackPressed();
    }

    /**
     * Only onSuccess acts; a parse error or an unknown type leaves adType and adData unchanged, so
     * the plain quit dialog remains the fallback.
     */
    public class AdConfigCallback extends ResponseCallback2 {
        @Override
        public void onProgress(int totalLength) {
        }

        @Override
        public void onSuccess(Object responseString, int bizCode) {
            String responseBody = (String) responseString;
            try {
                AdResponse configResponse = AppUtils.parseConfigResponse(responseBody);
                String type = configResponse.getData().getType();
                // Throws and is caught if the response holds no type, leaving the previous values
                // in place.
                if (type.equals("1")) {
                    adType = "1";
                    adData = configResponse.getData().getInterstitial();
                } else if (type.equals("2")) {
                    adType = "2";
                }
            } catch (Exception ignored) {
            }
        }

        @Override
        public void onFailure(Call call, Exception exception, int bizCode) {
        }

        @Override
        public void onResponse(Request responseData, int bizCode) {
        }
    }
}
