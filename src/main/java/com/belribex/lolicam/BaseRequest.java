/*
 * Holds the URL, tag, headers and params of an HTTP request, and fills an OkHttp Request.Builder
 * with the URL, tag and headers in the constructor. Subclasses supply the body and the final
 * Request. generateRequest chains createBody, processBody and createRequest, and build wraps this
 * object in an HttpRequest.
 */
package com.belribex.lolicam;

import java.util.Map;

import okhttp3.Headers;
import okhttp3.Request;
import okhttp3.RequestBody;

public abstract class BaseRequest {
    public String url;
    public Object tag;
    public Map<String, String> headers;
    public Map<String, String> params;
    public int requestType;

    public Request.Builder requestBuilder = new Request.Builder();

    public BaseRequest(String url, Object tag, Map<String, String> headers, Map<String, String> params, int requestType) {
        this.url = url;
        this.tag = tag;
        this.headers = headers;
        this.params = params;
        this.requestType = requestType;

        // The check runs after the fields are assigned, so a null URL fails before the builder is
        // touched.
        if(url == null) {
            String msg = "url can not be null.";
            throw new IllegalArgumentException(String.format(msg));
        }

        requestBuilder.url(this.url);
        requestBuilder.tag(this.tag);

        Headers.Builder headerBuider = new Headers.Builder();
        // With null or empty headers, no headers are set.
        if(this.headers != null && !this.headers.isEmpty()) {
            // The map keys are unique, so each header name is added once; the built set replaces
            // all headers on the request builder.
            for (String key : this.headers.keySet()) {
                headerBuider.add(key, this.headers.get(key));
            }

           requestBuilder.headers(headerBuider.build());
        }
    }

    /**
     * 创建Http请求
     *
     * @return 请求
     */
    public abstract Request createRequest(RequestBody requestBody);

    /**
     * 拼装Http请求体
     *
     * @return 请求体
     */
    public abstract RequestBody createBody();

    /**
     * 请求体预处理，默认原样返回
     * @return RequestBody
     */
    public RequestBody processBody(final RequestBody body, final ResponseCallback callback) {
        // Subclasses may override this to wrap the body using the callback.
        return body;
    }

    /** Body, its wrapping and the request, in that order. */
    public Request generateRequest(ResponseCallback callback) {
        return createRequest(processBody(createBody(), callback));
    }

    public HttpRequest build() {
        return new HttpRequest(this);
    }

}
