/*
 * Runs the account check for the caller of start. With both a token and a user name already in the
 * session, it closes at once with RESULT_CANCELED. Without a token it requests one from getToken,
 * sending the stored user ids, the device id and, when present, pid and puid, and hands the reply
 * to GetTokenCallback; with a token but no name it calls getUserInfo. A good user info reply fills
 * the session, sets the result to 2 for paying users or 1 otherwise, and closes. A failed reply
 * shows an account dialog whose confirm button reruns checkLogin, and the static ...For helpers
 * let other classes drive these steps.
 */
package com.belribex.lolicam;

import okhttp3.Call;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.belribex.anycam.binding.BindingActivity;
import com.belribex.vapor.R;

import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.Map;

/**
 * 登录入口页面
 */
public class LoginActivity extends com.belribex.lolicam.BaseActivity {
    /**
     * The account dialog fragment, looked up again by its class-name tag so that a dialog already
     * attached is reused rather than added twice.
     */
    public LogoutDialogHost dialogHost;

    /**
     * The caller receives the outcome in onActivityResult under request code 20001; type 1 also
     * opens the binding screen after a successful user info load.
     */
    public static void start(Activity activity, int type) {
        Intent intent = new Intent(activity, com.belribex.lolicam.LoginActivity.class);
        intent.putExtra("type", type);
        activity.startActivityForResult(intent, 20001);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBar(false, 0);
        setupViews();
        // No layout is set, so the screen only shows loading and dialogs while the check runs.
        startLogin();
    }

    public void setupViews() {

    }

    public void startLogin() {
        checkLogin();
    }

    /**
     * 是否已登录
     */
    public final void checkLogin() {
        // A session with both a token and a user name needs no network call, so the page closes
        // with RESULT_CANCELED and the caller sees no login change.
        if (UserSession.getInstance().token != null
                && UserSession.getInstance().userName != null) {
            setResult(Activity.RESULT_CANCELED);
            onBackPressed();
            return;
        }
        showLoading(false);
        if (UserSession.getInstance().token == null) {
            showLoading(false);
            // Each stored user id slot 1, 2 and 3 is sent, under uid, uid2 and uid3 respectively,
            // only when it is non-empty.
            Map<String, String> formMap = new HashMap<>();
            ApiClient.addCommonParams(formMap);
            String uid = com.belribex.lolicam.AppUtils.loadUserId(LoliCamApplication.instance, 1);
            if (!TextUtils.isEmpty(uid)) {
                formMap.put("uid", uid);
            }
            String uid2 = com.belribex.lolicam.AppUtils.loadUserId(LoliCamApplication.instance, 2);
            if (!TextUtils.isEmpty(uid2)) {
                formMap.put("uid2", uid2);
            }
            String uid3 = com.belribex.lolicam.AppUtils.loadUserId(LoliCamApplication.instance, 3);
            if (!TextUtils.isEmpty(uid3)) {
                formMap.put("uid3", uid3);
            }
            // wdid always carries the device id, while vdid and adid are sent present but empty.
            formMap.put("wdid", LoliCamApplication.deviceInfo.deviceId);
            formMap.put("vdid", "");
            formMap.put("adid", "");
            // PID/PUID
            String pid = ProUtils.getPid(LoliCamApplication.instance);
            String puid = ProUtils.getPuid(LoliCamApplication.instance);
            // pid and puid go together: if either one is empty, neither is sent.
            if (!TextUtils.isEmpty(pid) && !TextUtils.isEmpty(puid)) {
                formMap.put("pid", pid);
                formMap.put("puid", puid);
            }
            // The signature is computed over the map as filled so far, so any field added after
            // this line would not be covered by it.
            formMap.put("sign", SignUtil.sign(formMap));
            // The host is chosen by flavor, checking the first flavor before the second and using
            // a third default host otherwise.
            String BASE_URL = com.belribex.lolicam.AppUtils.isSphotoApp(LoliCamApplication.instance) ? "https://api-one.example/" : AppUtils.isVaporApp(LoliCamApplication.instance) ? "https://api-two.example/" : "https://api-main.example/";
            String url = StringUtils.concatStrings(BASE_URL, "getToken");
            ApiClient.getWithQuery(url, formMap, new GetTokenCallback(LoginActivity.this));
        } else if (UserSession.getInstance().userName == null) {
            fetchUserInfo();
        } else {
            hideLoading();
            setResult(Activity.RESULT_CANCELED);
            onBackPressed();
        }
    }

    /**
     * 获取用户信息
     */
    public final void fetchUserInfo() {
        // Besides the common parameters, the request carries the bearer token and the device id,
        // and it is signed last.
        showLoading(false);
        Map<String, String> formMap = new HashMap<>();
        ApiClient.addCommonParams(formMap);
        String tokenStr = StringUtils.newBuilder("Bearer ")
                .append(UserSession.getInstance().token)
                .toString();
        formMap.put("token", tokenStr);
        formMap.put("wdid", LoliCamApplication.deviceInfo.deviceId);
        formMap.put("sign", SignUtil.sign(formMap));
        String BASE_URL = com.belribex.lolicam.AppUtils.isSphotoApp(LoliCamApplication.instance) ? "https://api-one.example/" : AppUtils.isVaporApp(LoliCamApplication.instance) ? "https://api-two.example/" : "https://api-main.example/";
        String url = StringUtils.concatStrings(BASE_URL, "getUserInfo");
        ApiClient.getWithQuery(url, formMap, new ResponseCallback2() {
            @Override
            public void onSuccess(Object responseObject, int id) {
                final String responseText = (String) responseObject;
                UserInfoResponse response;
                try {
                    // An unparseable body is treated as a null response, so the account dialog
                    // is shown.
                    response = com.belribex.lolicam.AppUtils.fromJson(responseText, UserInfoResponse.class);
                } catch (Exception e) {
                    response = null;
                }
                // Success needs code 1 and a data object; any other code, a missing data object or
                // a null response falls through to the account dialog.
                if (response != null && response.getCode() == 1 && response.getData() != null) {
                    UserInfoResponse.UserInfoData userInfoData = response.getData();
                    // isPay is true only for the exact string "1"; null or any other value means
                    // not paying.
                    UserSession.getInstance().isPay = "1".equals(userInfoData.getIsPay());
                    UserSession.getInstance().userName = userInfoData.getName();
                    // An isBind of "0" calls UserPrefs.clearUserSession after isPay and userName
                    // have been set above.
                    if ("0".equals(userInfoData.getIsBind())) {
                        UserPrefs.clearUserSession();
                    }
                    // Image quality is reset to 0 for non-paying users.
                    if (!UserSession.getInstance().isPay) {
                        UserPrefs.setImageQuality(LoliCamApplication.instance, 0);
                    }
                    hideLoading();
                    // Type 1 comes from the extra set in start; the binding screen is opened
                    // without waiting for a result.
                    if (getIntent().getIntExtra("type", 0) == 1) {
                        boolean isGoogleplayEdition = LoliCamApplication.instance.getResources().getBoolean(R.bool.is_google_play_edition);
                        String appId = com.belribex.lolicam.LoliCamApplication.instance.getResources().getString(R.string.app_id);
                        String appSecret = LoliCamApplication.instance.getResources().getString(R.string.app_secret);
                        ProUtils.setVipListener(null);
                        BindingActivity.startNoResult(LoginActivity.this);
                    }
                    // The result codes are 2 for a paying user and 1 for a user who is signed in
                    // but not paying; both differ from the RESULT_CANCELED used when nothing
                    // changed.
                    setResult(UserSession.getInstance().isPay ? 2 : 1);
                    onBackPressed();
                    // After closing, the bind screen opens when pid or puid is missing, but only
                    // once, because bindPrompted stays true on the shared session.
                    if (TextUtils.isEmpty(ProUtils.getPid(LoliCamApplication.instance))
                            || TextUtils.isEmpty(ProUtils.getPuid(LoliCamApplication.instance))) {
                        if (!UserSession.getInstance().bindPrompted) {
                            UserSession.getInstance().bindPrompted = true;
                            BindingActivity.startForLogin(LoginActivity.this);
                        }
                    }
                } else {
                    // The network flag only chooses the dialog text; the dialog appears in either
                    // case.
                    boolean isNetworkError = !LoliCamApplication.instance.isNetworkAvailable();
                    showAccountDialogFor(LoginActivity.this, isNetworkError);
                    hideLoading();
                }
            }

            @Override
            public void onError(Call request, Exception e, int id) {
                // A socket timeout also counts as a network problem even when the device reports a
                // connection, so the user sees the network wording.
                boolean isNetworkError = !LoliCamApplication.instance.isNetworkAvailable()
                        || e instanceof SocketTimeoutException;
                showAccountDialogFor(LoginActivity.this, isNetworkError);
                hideLoading();
            }
        });
    }

    /**
     * Reuses an existing dialog found by tag or creates a new one; the callback is replaced each
     * time, so confirming reruns checkLogin on this activity.
     */
    public final void showAccountDialog(boolean networkError) {
        String tag = LogoutDialogHost.class.getName();
        dialogHost = (LogoutDialogHost) findFragment(tag);
        String contentStr = getString(networkError ?
                R.string.account_exception_dialog_content_network
                : R.string.account_exception_dialog_content);
        // Appends a short device tag made of the first 6 and last 2 characters of the device id,
        // so an id "abcdefghij" gives " [abcdefij]". A null id or one shorter than 6 characters
        // throws, and the tag is then left off.
        try {
            String deviceIdStr = LoliCamApplication.deviceInfo.deviceId;
            contentStr = contentStr + " [" + deviceIdStr.substring(0, 6)
                    + deviceIdStr.substring(deviceIdStr.length() - 2) + "]";
        } catch (Exception ignore) {
        }
        if (dialogHost == null) {
            dialogHost = LogoutDialogHost.create(getString(R.string.account_exception_dialog_title),
                    contentStr,
                    getString(R.string.account_exception_dialog_ok),
                    "", true);
        } else if (dialogHost.messageView != null) {
            dialogHost.messageView.setText(contentStr);
        }
        dialogHost.callback = new LogoutDialogHost.LogoutCallback() {
            @Override
            public void onConfirm() {
                LoginActivity.checkLoginFor(LoginActivity.this);
            }

            @Override
            public void onCancel() {
            }
        };
        dialogHost.show(getSupportFragmentManager(), tag);
    }

    /**
     * Static bridges that let callbacks and other classes call the instance steps.
     */
    public static void fetchUserInfoFor(LoginActivity activity) {
        activity.fetchUserInfo();
    }

    public static void showAccountDialogFor(LoginActivity activity, boolean isNetworkError) {
        activity.showAccountDialog(isNetworkError);
    }

    public static void checkLoginFor(LoginActivity activity) {
        activity.checkLogin();
    }
}
