package com.belribex.lolicam;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Callback that gets the response body as a String. Screens override the body as onSuccess or
 * onResponse(Object, int), and the error as onError or onFailure; both names are called.
 */
public abstract class ResponseCallback2 extends ResponseCallback<Object> {

    @Override
    public Object parseResponse(Response response, int id) throws Exception {
        return response.body().string();
    }

    @Override
    public void onSuccess(Object response, int id) {
        onResponse(response, id);
    }

    public void onResponse(Object response, int id) {
    }

    @Override
    public void onError(Call call, Exception e, int id) {
        onFailure(call, e, id);
    }

    public void onFailure(Call call, Exception e, int id) {
    }
}
