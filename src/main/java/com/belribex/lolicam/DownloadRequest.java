/*
 * Builds a GET HttpRequest from url and params: params with non-null values are appended to the
 * url's query, and an anonymous BaseRequest sends the request with no body.
 */
package com.belribex.lolicam;

import android.net.Uri;

import java.util.Map;

import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * Builder of a GET request; params go into the url's query.
 */
public class DownloadRequest {
    public String url;
    public Map<String, String> params;

    public HttpRequest build() {
        String fullUrl = url;
        if (url != null && params != null) {
            Uri.Builder builder = Uri.parse(url).buildUpon();
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // Null values are skipped, so their keys never appear in the query.
                if (entry.getValue() != null) {
                    builder.appendQueryParameter(entry.getKey(), entry.getValue());
                }
            }
            fullUrl = builder.build().toString();
        }
        return new BaseRequest(fullUrl, null, null, params, 0) {
            @Override
            public Request createRequest(RequestBody requestBody) {
                // The body passed in is ignored; createBody returns null for a GET.
                return requestBuilder.get().build();
            }

            @Override
            public RequestBody createBody() {
                return null;
            }
        }.build();
    }
}
