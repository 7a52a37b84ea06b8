package com.belribex.lolicam;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Adapts an AppUtils.ResponseHandler to the HTTP layer's callback: the handler parses the body on
 * the network thread, then gets the status code and result, or the failure, on the main thread.
 */
public class RequestCallbackWrapper extends ResponseCallback<Object> {
    public final AppUtils.ResponseHandler handler;
    public int code;

    public RequestCallbackWrapper(AppUtils.ResponseHandler handler) {
        this.handler = handler;
    }

    /** Every status reaches the handler, which tells 2xx from the server's error codes itself. */
    @Override
    public boolean isSuccess(Response response) {
        return true;
    }

    @Override
    public Object parseResponse(Response response, int id) throws Exception {
        code = response.code();
        return handler.parse(response);
    }

    @Override
    public void onSuccess(Object response, int id) {
        handler.onResponse(code == 0 ? 200 : code, response);
    }

    @Override
    public void onError(Call call, Exception e, int id) {
        handler.onError(e instanceof IOException ? (IOException) e : new IOException(e));
    }
}
