/*
 * Sends one HTTP request built by a BaseRequest and delivers its outcome to a ResponseCallback.
 * buildCall turns the BaseRequest into an OkHttp Request and Call on the shared HttpClientHolder
 * client. enqueue sends that call in the background and routes each ending (failure, cancellation,
 * rejected reply or parsed result) through sendResult. sendResult posts the callbacks to the main
 * thread, so UI code can use them directly.
 */
package com.belribex.lolicam;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

/**
 * One built request: buildCall makes its call on the client of HttpClientHolder, enqueue sends it
 * and reports to the callback on the main thread.
 */
public class HttpRequest {
    /**
     * Supplies the request type, which is passed to every callback as its id.
     */
    public final BaseRequest baseRequest;
    /**
     * Both are replaced on each buildCall, so they hold only the latest call.
     */
    public Request request;
    public Call call;

    public HttpRequest(BaseRequest baseRequest) {
        this.baseRequest = baseRequest;
    }

    /**
     * The callback is passed to generateRequest so the BaseRequest can use it while building the
     * request.
     */
    public Call buildCall(ResponseCallback callback) {
        request = baseRequest.generateRequest(callback);
        call = HttpClientHolder.client.newCall(request);
        return call;
    }

    public void enqueue(ResponseCallback callback) {
        // A null callback becomes NO_OP, so the steps below never have to check for null.
        final ResponseCallback cb = callback != null ? callback : ResponseCallback.NO_OP;
        final int id = baseRequest.requestType;
        buildCall(cb);
        // onStart and onResponse(request, id) run right away on the caller's thread, before the
        // request goes out; only the results below are posted to the main thread.
        cb.onStart(id);
        cb.onResponse(request, id);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                sendResult(cb, call, e, null, id);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // A call cancelled while its reply was arriving is reported as an error, never
                    // parsed.
                    if (call.isCanceled()) {
                        sendResult(cb, call, new IOException("Canceled!"), null, id);
                    } else if (!cb.isSuccess(response)) {
                        // cb.isSuccess decides which replies count as success; a rejected reply
                        // with code 404 becomes IOException "response code 404".
                        sendResult(cb, call, new IOException("response code " + response.code()), null, id);
                    } else {
                        // parseResponse runs on OkHttp's background thread; only its result is
                        // posted to the main thread.
                        sendResult(cb, call, null, cb.parseResponse(response, id), id);
                    }
                } catch (Exception e) {
                    // Any exception from isSuccess or parseResponse becomes an onError instead of
                    // escaping into OkHttp's thread.
                    sendResult(cb, call, e, null, id);
                } finally {
                    // The body is closed on every path, which releases the connection back to the
                    // client.
                    if (response.body() != null) {
                        response.body().close();
                    }
                }
            }
        });
    }

    /** Posts onSuccess (error == null) or onError, then onFinish, to the main thread. */
    static void sendResult(final ResponseCallback cb, final Call call, final Exception error, final Object result, final int id) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                // A null error chooses onSuccess, even when the parsed result is itself null.
                if (error == null) {
                    cb.onSuccess(result, id);
                } else {
                    cb.onError(call, error, id);
                }
                // onFinish follows both onSuccess and onError, so it is the one place for cleanup.
                cb.onFinish(id);
            }
        });
    }

    static void runOnMain(Runnable runnable) {
        // Posting to a Handler on the main looper queues the runnable even when the caller is
        // already on the main thread.
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
