/*
 * Keeps a class-wide OkHttp client in a static field, and wraps an Apache DefaultHttpClient built
 * from the given parameters, with or without a connection manager.
 */
package com.belribex.lolicam;

import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpParams;

import okhttp3.OkHttpClient;

public final class HttpClientHolder {
    public static HttpClientHolder instance;
    /** The OkHttp client that DownloadRequest and PostRequest calls run on. */
    public static OkHttpClient client;
    public final DefaultHttpClient httpClient;

    public HttpClientHolder(HttpParams params) {
        httpClient = new DefaultHttpClient(params);
    }

    public HttpClientHolder(ClientConnectionManager connectionManager, HttpParams params) {
        httpClient = new DefaultHttpClient(connectionManager, params);
    }

    /**
     * Replaces the class-wide client, so every later reader of client sees the new one, whichever
     * holder it goes through.
     */
    public static void set(OkHttpClient okHttpClient) {
        client = okHttpClient;
    }
}
