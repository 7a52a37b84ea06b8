package com.belribex.lolicam;

import okhttp3.Call;

import android.text.TextUtils;

import java.net.SocketTimeoutException;

import okhttp3.Call;

/**
 * Reply of getToken: a token in data is stored in the session and the user info is fetched with
 * it; no token, or a failed request, shows the account dialog.
 */
public class GetTokenCallback extends ResponseCallback2 {
    public final LoginActivity activity;

    public GetTokenCallback(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(Object responseObject, int id) {
        UserResponse response = null;
        try {
            response = AppUtils.fromJson((String) responseObject, UserResponse.class);
        } catch (Exception e) {
        }
        if (response != null && response.getData() != null && !TextUtils.isEmpty(response.getData().getToken())) {
            UserSession.getInstance().setToken(response.getData().getToken());
            UserSession.getInstance().refreshToken = response.getData().getRefreshToken();
            LoginActivity.fetchUserInfoFor(activity);
        } else {
            activity.hideLoading();
            LoginActivity.showAccountDialogFor(activity, !LoliCamApplication.instance.isNetworkAvailable());
        }
    }

    @Override
    public void onError(Call request, Exception e, int id) {
        activity.hideLoading();
        LoginActivity.showAccountDialogFor(activity, !LoliCamApplication.instance.isNetworkAvailable()
                || e instanceof SocketTimeoutException);
    }
}
