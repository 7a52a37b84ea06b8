package com.belribex.lolicam;

import android.util.Log;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Callback of a third-party ad tracking GET: the answer is not used, only logged with its URL.
 */
public class AdReportCallback extends ResponseCallback<String> {
    public final String url;

    public AdReportCallback(String url) {
        this.url = url;
    }

    @Override
    public String parseResponse(Response response, int id) throws Exception {
        return String.valueOf(response.code());
    }

    @Override
    public void onSuccess(String code, int id) {
        Log.d("AdReport", url + " -> " + code);
    }

    @Override
    public void onError(Call call, Exception e, int id) {
        Log.w("AdReport", url + " failed: " + e);
    }
}
