/*
 * Sends params as an url-encoded form by overriding three hooks of an anonymous BaseRequest:
 * createBody makes the form, processBody wraps it for progress reports, and createRequest sets the
 * POST method. url and params have to be set before build, which returns whatever
 * BaseRequest.build() produces.
 */
package com.belribex.lolicam;

import java.util.Map;

import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * Builder of a form POST request (application/x-www-form-urlencoded); upload progress goes to the
 * callback's onProgress.
 */
public class PostRequest {
    public String url;
    public Map<String, String> params;

    public HttpRequest build() {
        return new BaseRequest(url, null, null, params, 0) {
            @Override
            public RequestBody createBody() {
                FormBody.Builder builder = new FormBody.Builder();
                if (params != null) {
                    for (Map.Entry<String, String> entry : params.entrySet()) {
                        // Entries with a null value are left out; a null map yields an empty form.
                        if (entry.getValue() != null) {
                            builder.add(entry.getKey(), entry.getValue());
                        }
                    }
                }
                return builder.build();
            }

            @Override
            public RequestBody processBody(RequestBody body, final ResponseCallback callback) {
                // Without a callback the body is sent unwrapped and no progress is reported.
                if (callback == null) {
                    return body;
                }
                return new ProgressRequestBody(body, new ProgressRequestBody.ProgressListener() {
                    @Override
                    public void onProgress(final long bytesWritten, final long contentLength) {
                        // Each report passes through HttpRequest.runOnMain before it reaches the
                        // callback.
                        HttpRequest.runOnMain(new Runnable() {
                            @Override
                            public void run() {
                                // The fraction is bytes written over total: 512 of 2048 gives
                                // 0.25.
                                callback.onProgress(bytesWritten * 1.0f / contentLength, contentLength, requestType);
                            }
                        });
                    }
                });
            }

            @Override
            public Request createRequest(RequestBody requestBody) {
                return requestBuilder.post(requestBody).build();
            }
        }.build();
    }
}
