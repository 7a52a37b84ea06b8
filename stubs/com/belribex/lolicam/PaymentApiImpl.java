// Stand-in for the WeChat SDK's API object (not served). WeChat is not installed here, so no pay
// request is ever sent; only a test's own call to setInstalled changes that, and even then no
// payment goes through.
package com.belribex.lolicam;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

public class PaymentApiImpl {
    /** errCode of a pay response, as WeChat sends it back. */
    public static final int ERR_OK = 0;
    public static final int ERR_USER_CANCEL = -2;

    private static boolean installed;

    public final Context context;
    public final String appId;

    /** WeChat's answer to a pay request. */
    public interface ResultHandler {
        void onPayResp(int errCode, String errStr);
    }

    /** A pay request as WeChat takes it. */
    public static class PayRequest {
        public String appId;
        public String partnerId;
        public String prepayId;
        public String packageValue;
        public String nonceStr;
        public String timeStamp;
        public String sign;

        public boolean checkArgs() {
            return !TextUtils.isEmpty(appId) && !TextUtils.isEmpty(partnerId) && !TextUtils.isEmpty(prepayId)
                    && !TextUtils.isEmpty(nonceStr) && !TextUtils.isEmpty(timeStamp) && !TextUtils.isEmpty(sign);
        }
    }

    public PaymentApiImpl(Context context, String appId) {
        this.context = context;
        this.appId = appId;
    }

    /** Test hook: pretends WeChat is installed. */
    public static void setInstalled(boolean value) {
        installed = value;
    }

    public boolean isWXAppInstalled() {
        return installed;
    }

    /** Would hand the request to WeChat; its answer then comes back as an intent. */
    public boolean sendReq(PayRequest request) {
        return installed && request.checkArgs();
    }

    /** Reads WeChat's return intent: errCode (default: cancelled) and errStr. */
    public boolean handleIntent(Intent intent, ResultHandler handler) {
        if (intent == null || handler == null) return false;
        handler.onPayResp(intent.getIntExtra("errCode", ERR_USER_CANCEL), String.valueOf(intent.getStringExtra("errStr")));
        return true;
    }
}
