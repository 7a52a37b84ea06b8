/*
 * Static helpers that send the app's HTTP requests and fill their shared parameters.
 * initHttpClient must run before any request: it stores a general client in HttpClientHolder and,
 * only for the two app variants AppUtils checks, builds httpClient, dataStore and mainHandler.
 * get, post and getWithQuery use those three fields for urls on the two api hosts they test by
 * prefix, hand every other url to DownloadRequest or PostRequest, and deliver api-host results on
 * the main thread. addCommonParams, addSignature and addDeviceInfo write into a caller's parameter
 * map before a request is made.
 */
package com.belribex.lolicam;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.belribex.vapor.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;

import com.google.gson.Gson;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class ApiClient {
    /**
     * Screen size in pixels, rewritten each time addDeviceInfo runs; both stay 0 until then.
     */
    public static int screenWidth, screenHeight;

    /**
     * Client for the api-host urls; assigned only inside initHttpClient's variant branch, so it
     * stays null unless that branch has run.
     */
    public static OkHttpClient httpClient;

    /**
     * Gson that post uses to turn a parameter map into the JSON request body; set in the same
     * branch as httpClient.
     */
    public static Gson dataStore;

    /**
     * Handler on the main looper through which get, post and getWithQuery hand api-host results to
     * their callbacks; set in the same branch.
     */
    public static Handler mainHandler;

    /**
     * Chosen once in the static block by the is_google_play_edition boolean resource.
     */
    public static final String BASE_URL;

    public static final MediaType JSON_MEDIA_TYPE;

    /**
     * Read from string resources in the static block; appId is sent as a parameter, and both wrap
     * the signed text in addSignature.
     */
    public static String appId, appSecret;

    /**
     * System property with the API server's address ("http://host:port"); when set, every request
     * of the clients built here goes there, whatever host its url names.
     */
    public static final String SERVER_PROPERTY = "lolicam.server";

    /**
     * Returns the value AppPrefs gives from getPrivacyPolicyUrl, read through the application
     * context.
     */
    public static String getUserToken() {
        return AppPrefs.getInstance(LoliCamApplication.appContext).getPrivacyPolicyUrl();
    }

    /**
     * Returns the value AppPrefs gives from getUserProtocolUrl; PrivacyLinkSpan2 opens it in
     * WebActivity when it is not empty.
     */
    public static String getUserSecret() {
        return AppPrefs.getInstance(LoliCamApplication.appContext).getUserProtocolUrl();
    }

    static {
        // The static block reads resources through LoliCamApplication.appContext, so that context
        // must be set before this class is first touched; if it is null, class initialisation
        // throws and the class cannot be used.
        BASE_URL = LoliCamApplication.appContext.getResources().getBoolean(R.bool.is_google_play_edition) ? "https://hwapi.camapp.example/" : "https://api.camapp.example/";
        JSON_MEDIA_TYPE = MediaType.parse("application/json; charset=utf-8");
        appId = LoliCamApplication.appContext.getResources().getString(R.string.app_id);
        appSecret = LoliCamApplication.appContext.getResources().getString(R.string.app_secret);
    }

    public static void initHttpClient() {
        // The general client gets AppUtils' SSL setup with no certificate streams, the platform's
        // default hostname verifier and 20-second connect and read timeouts.
        SslConfig sslConfig = AppUtils.createSslConfig(null, null, null);
        OkHttpClient.Builder httpClientBuilder = new OkHttpClient.Builder();
        httpClientBuilder.connectTimeout(20000L, TimeUnit.MILLISECONDS);
        httpClientBuilder.readTimeout(20000L, TimeUnit.MILLISECONDS);
        httpClientBuilder.hostnameVerifier(HttpsURLConnection.getDefaultHostnameVerifier());
        httpClientBuilder.sslSocketFactory(sslConfig.socketFactory, sslConfig.trustManager);
        pointAtServer(httpClientBuilder);
        // This client goes to HttpClientHolder only; httpClient is left untouched here.
        HttpClientHolder.set(httpClientBuilder.build());
        // Only these two variants get the certificate-based client, the Gson instance and the
        // main-thread handler.
        if (AppUtils.isSphotoApp(LoliCamApplication.appContext) || AppUtils.isVaporApp(LoliCamApplication.appContext)) {
            final Context contextStatic = LoliCamApplication.appContext;
            InputStream firstCertStream = null;
            InputStream secondCertStream;
            // If either asset fails to open, the catch sets secondCertStream to null, and an
            // already opened first stream is still closed below.
            try {
                firstCertStream = contextStatic.getAssets().open("e/a.cer");
                secondCertStream = contextStatic.getAssets().open("e/s.cer");
            } catch (IOException ex) {
                secondCertStream = null;
                ex.printStackTrace();
            }
            // Both streams must be open to pass them on; otherwise AppUtils receives null, the
            // same input the general client was built with.
            SslConfig sslConfig2 = AppUtils.createSslConfig((firstCertStream != null && secondCertStream != null) ? new InputStream[]{firstCertStream, secondCertStream} : null, null, null);
            // The streams are closed once createSslConfig has returned; closeQuietly skips nulls
            // and swallows close errors.
            closeQuietly(firstCertStream);
            closeQuietly(secondCertStream);
            OkHttpClient.Builder httpClientBuilder2 = new OkHttpClient.Builder();
            httpClientBuilder2.connectTimeout(20000L, TimeUnit.MILLISECONDS);
            httpClientBuilder2.readTimeout(20000L, TimeUnit.MILLISECONDS);
            httpClientBuilder2.hostnameVerifier(new LenientHostnameVerifier());
            httpClientBuilder2.sslSocketFactory(sslConfig2.socketFactory, sslConfig2.trustManager);
            httpClientBuilder2.addInterceptor(new AuthInterceptor());
            // Added after AuthInterceptor, so OkHttp runs the auth interceptor first and the host
            // rewrite sees the request it produced.
            pointAtServer(httpClientBuilder2);
            // These three fields are assigned only after the client is built; get, post and
            // getWithQuery need them for api-host urls.
            httpClient = httpClientBuilder2.build();
            dataStore = new Gson();
            mainHandler = new Handler(Looper.getMainLooper());
        }
    }

    /**
     * Closing is best effort: a null stream is skipped and an IOException from close is ignored,
     * so one failed close does not stop the next.
     */
    private static void closeQuietly(InputStream stream) {
        if (stream == null) {
            return;
        }
        try {
            stream.close();
        } catch (IOException ignored) {
        }
    }

    /** Adds the interceptor that sends every request to the server of SERVER_PROPERTY, if set. */
    public static void pointAtServer(OkHttpClient.Builder builder) {
        String address = System.getProperty(SERVER_PROPERTY);
        // HttpUrl.parse returns null for text that is not a well-formed http or https URL, so a
        // bad property value leaves the builder unchanged, just like an absent one.
        final HttpUrl server = address != null ? HttpUrl.parse(address) : null;
        if (server == null) {
            return;
        }
        builder.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request request = chain.request();
                // Only scheme, host and port are replaced; path, query, headers and body stay as
                // they were. For example, a property naming http on port 8080 turns an https
                // request on port 443 into an http request on port 8080 of that host, with the
                // same path and query.
                HttpUrl url = request.url().newBuilder().scheme(server.scheme()).host(server.host()).port(server.port()).build();
                return chain.proceed(request.newBuilder().url(url).build());
            }
        });
    }

    /**
     * Urls that start with either api-host prefix go through httpClient; every other url is handed
     * to DownloadRequest, which enqueues the callback itself.
     */
    public static void get(final String url, ResponseCallback callback) {
        if (url.startsWith("https://api-one.example") || url.startsWith("https://api-two.example")) {
            Request.Builder requestBuilder = new Request.Builder();
            Request request = requestBuilder.url(url).build();
            Call call = httpClient.newCall(request);
            final Callback callbackWrapper = new Callback() {
                @Override
                public void onFailure(final Call httpCall, final IOException ex) {
                    // OkHttp calls back on one of its worker threads, so the result is posted to
                    // mainHandler and the callback runs on the main thread; a null callback is
                    // allowed on this path and the result is dropped.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onError(httpCall, ex, 0);
                            }
                        }
                    });
                }

                @Override
                public void onResponse(final Call httpCall, final Response raw) throws IOException {
                    String bodyText = null;
                    IOException readError = null;
                    try {
                        // The body is read here, off the main thread. A read failure is reported
                        // through onError like a network failure, and any HTTP status, including
                        // 404 or 500, reaches onSuccess as long as the body reads; the last
                        // argument is always 0.
                        bodyText = raw.body().string();
                    } catch (IOException ioException) {
                        readError = ioException;
                    }
                    final String responseText = bodyText;
                    final IOException responseError = readError;
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                if (responseError != null) {
                                    callback.onError(httpCall, responseError, 0);
                                } else {
                                    callback.onSuccess(responseText, 0);
                                }
                            }
                        }
                    });
                }
            };
            call.enqueue(callbackWrapper);
            return;
        }
        DownloadRequest downloadRequest = new DownloadRequest();
        downloadRequest.url = url;
        downloadRequest.build().enqueue(callback);
    }

    /**
     * Routes like get. On the api hosts the map becomes a JSON body of JSON_MEDIA_TYPE; any other
     * url passes the map to PostRequest.
     */
    public static void post(final String url, final Map<String, String> params, ResponseCallback callback) {
        if (url.startsWith("https://api-one.example") || url.startsWith("https://api-two.example")) {
            // Gson serialises a null map as the JSON text null, so the body is never empty.
            final RequestBody body = RequestBody.create(ApiClient.JSON_MEDIA_TYPE, ApiClient.dataStore.toJson(params));
            Request.Builder requestBuilder = new Request.Builder();
            Request request = requestBuilder.url(url).method("POST", body).build();
            Call call = httpClient.newCall(request);
            final Callback callbackWrapper = new Callback() {
                @Override
                public void onFailure(final Call httpCall, final IOException ex) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onError(httpCall, ex, 0);
                            }
                        }
                    });
                }

                @Override
                public void onResponse(final Call httpCall, final Response raw) throws IOException {
                    String bodyText = null;
                    IOException readError = null;
                    try {
                        bodyText = raw.body().string();
                    } catch (IOException ioException) {
                        readError = ioException;
                    }
                    final String responseText = bodyText;
                    final IOException responseError = readError;
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                if (responseError != null) {
                                    callback.onError(httpCall, responseError, 0);
                                } else {
                                    callback.onSuccess(responseText, 0);
                                }
                            }
                        }
                    });
                }
            };
            call.enqueue(callbackWrapper);
            return;
        }
        PostRequest postRequest = new PostRequest();
        postRequest.url = url;
        postRequest.params = params;
        postRequest.build().enqueue(callback);
    }

    /**
     * On the api hosts each map entry is appended to the url as an encoded query parameter, in the
     * map's iteration order; a null map sends the url as it is. Other urls pass the map to
     * DownloadRequest.
     */
    public static void getWithQuery(final String url, final Map<String, String> params, ResponseCallback callback) {
        if (url.startsWith("https://api-one.example") || url.startsWith("https://api-two.example")) {
            // HttpUrl.parse returns null for a malformed url, so such a url makes newBuilder throw
            // a NullPointerException here before any request is sent.
            HttpUrl.Builder urlBuilder = HttpUrl.parse(url).newBuilder();
            Request.Builder requestBuilder = new Request.Builder();
            if (params != null) {
                final Set<Map.Entry<String, String>> entrySet = params.entrySet();

                for (Map.Entry<String, String> stringStringEntry : entrySet) {
                    // Values are percent-encoded; for example, q mapped to "a b" on a url ending
                    // in /search gives /search?q=a%20b.
                    urlBuilder.addQueryParameter(stringStringEntry.getKey(), stringStringEntry.getValue());
                }
            }
            Request request = requestBuilder.url(urlBuilder.build()).build();
            Call call = httpClient.newCall(request);
            final Callback callbackWrapper = new Callback() {
                @Override
                public void onFailure(final Call httpCall, final IOException ex) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onError(httpCall, ex, 0);
                            }
                        }
                    });
                }

                @Override
                public void onResponse(final Call httpCall, final Response raw) throws IOException {
                    String bodyText = null;
                    IOException readError = null;
                    try {
                        bodyText = raw.body().string();
                    } catch (IOException ioException) {
                        readError = ioException;
                    }
                    final String responseText = bodyText;
                    final IOException responseError = readError;
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                if (responseError != null) {
                                    callback.onError(httpCall, responseError, 0);
                                } else {
                                    callback.onSuccess(responseText, 0);
                                }
                            }
                        }
                    });
                }
            };
            call.enqueue(callbackWrapper);
            return;
        }
        DownloadRequest downloadRequest = new DownloadRequest();
        downloadRequest.url = url;
        downloadRequest.params = params;
        downloadRequest.build().enqueue(callback);
    }

    /**
     * Writes seven keys and overwrites any values the map already holds for them; ts is the
     * current time in seconds as AppUtils formats it.
     */
    public static void addCommonParams(Map<String, String> hashMap) {
        String currentTimeSeconds;
        currentTimeSeconds = AppUtils.currentTimeSeconds();
        hashMap.put("appId", appId);
        hashMap.put("ostype", "2");
        hashMap.put("appversion", LoliCamApplication.getAppVersion());
        hashMap.put("manufacturer", Build.MANUFACTURER);
        hashMap.put("ts", currentTimeSeconds);
        hashMap.put("apiLevel", String.valueOf(LoliCamApplication.deviceInfo.apiLevel));
        hashMap.put("model", LoliCamApplication.deviceInfo.model);
    }

    /**
     * The text signed is appId, then s, then appSecret, joined with no separator, and the result
     * is stored under sign; a null s is joined as the text null.
     */
    public static void addSignature(Map<String, String> hashMap, String s) {
        hashMap.put("sign", SignUtil.sign(appId + s + appSecret));
    }

    /**
     * Refreshes screenWidth and screenHeight, then adds screen, package, language and build keys
     * along with appversion, apiLevel and model.
     */
    public static void addDeviceInfo(Map<String, String> hashMap) {
        final Context contextStatic = LoliCamApplication.appContext;
        final WindowManager windowManager = (WindowManager) contextStatic.getSystemService(Context.WINDOW_SERVICE);
        try {
            // The default display's getWidth and getHeight are tried first; any exception falls
            // back to the resources' DisplayMetrics.
            screenWidth = windowManager.getDefaultDisplay().getWidth();
            screenHeight = windowManager.getDefaultDisplay().getHeight();
        } catch (Exception ex) {
            final DisplayMetrics displayMetrics = contextStatic.getResources().getDisplayMetrics();
            screenWidth = displayMetrics.widthPixels;
            screenHeight = displayMetrics.heightPixels;
        }
        hashMap.put("appversion", LoliCamApplication.getAppVersion());
        hashMap.put("osid", "2");
        // screen stays empty if the metrics cannot be read; otherwise it is width x height, for
        // example 1080x2340.
        String s = "";
        try {
            DisplayMetrics displayMetrics2 = LoliCamApplication.appContext.getResources().getDisplayMetrics();
            s = displayMetrics2.widthPixels + "x" + displayMetrics2.heightPixels;
        } catch (Exception e) {
        }
        hashMap.put("screen", s);
        hashMap.put("pkgname", LoliCamApplication.appContext.getPackageName());
        hashMap.put("screen-width", String.valueOf(screenWidth));
        hashMap.put("screen-height", String.valueOf(screenHeight));
        final Locale locale = LocaleHelper.getLocale(contextStatic);
        String lang = locale.getLanguage();
        // Only Chinese keeps the full locale string, such as zh_CN or zh_TW; other languages send
        // the bare code, such as en.
        if (lang.equals("zh")) {
            lang = locale.toString();
        }
        hashMap.put("lang", lang);
        String appSign = ShapeFactory.getAppSign(contextStatic, contextStatic.getPackageName());
        hashMap.put("appSign", appSign);
        hashMap.put("appBuildTime", "1635152003985");
        // appversion, apiLevel and model repeat keys from addCommonParams with the same sources,
        // so calling both methods leaves one value for each key.
        hashMap.put("apiLevel", String.valueOf(LoliCamApplication.deviceInfo.apiLevel));
        hashMap.put("model", LoliCamApplication.deviceInfo.model);
    }
}
