package com.belribex.lolicam;

import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpParams;

/**
 * Holds one DefaultHttpClient built from the given params, optionally sharing a connection manager
 * that the caller supplies.
 */
public final class HttpClientHolder {
    public static HttpClientHolder instance;
    public final DefaultHttpClient httpClient;

    public HttpClientHolder(HttpParams params) {
        httpClient = new DefaultHttpClient(params);
    }

    public HttpClientHolder(ClientConnectionManager connectionManager, HttpParams params) {
        httpClient = new DefaultHttpClient(connectionManager, params);
    }
}
