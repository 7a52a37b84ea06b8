/*
 * Posts a request for the quit-app ad to ApiClient.BASE_URL plus a fixed path, with signed
 * parameters, and hands the response to the given callback.
 */
package com.belribex.lolicam;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class QuitAdRequest {

    public ResponseCallback2 callback;
    public Context mContext;

    public QuitAdRequest(Context context) {
        this.mContext = context;
    }

    public void request(ResponseCallback2 callback) {
        // The callback is kept in a field and is also passed to ApiClient.post.
        this.callback = callback;
        String baseUrl = ApiClient.BASE_URL + "lolicam/getQuitAppAd.php";
        String logLine = "baseUrl:" + baseUrl;
        ApiClient.post(baseUrl, buildParams(), this.callback);
    }

    public final Map<String, String> buildParams() {
        // The same timestamp string goes into "ts" and into the signature input, so both must come
        // from this one call.
        String timestamp = AppUtils.currentTimeSeconds();
        HashMap params = StringUtils.newHashMapWith("ts", timestamp);
        // Stores under "sign" a value built from appId and then the timestamp, together with
        // appSecret.
        StringUtils.putSignedValue(StringUtils.putAndNewBuilder(params, "appId", ApiClient.appId)
                                          .append(ApiClient.appId)
                                          .append(timestamp),
                                        ApiClient.appSecret,
                                        params,
                                        "sign");
        // Runs after "sign" is stored, so ApiClient.addSignature and addDeviceInfo receive a map
        // that already holds ts, appId and sign.
        ApiClient.addSignature(params, timestamp);
        ApiClient.addDeviceInfo(params);
        return params;
    }
}
