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

public class ApiClient {
    public static int screenWidth, screenHeight;

    public static HttpClient httpClient;

    public static JsonConverter dataStore;

    public static Handler mainHandler;

    public static final String BASE_URL;

    public static final MediaType JSON_MEDIA_TYPE;

    public static String appId, appSecret;

    public static String getUserToken() {
        return AppPrefs.getInstance(LoliCamApplication.appContext).getPrivacyPolicyUrl();
    }

    public static String getUserSecret() {
        return AppPrefs.getInstance(LoliCamApplication.appContext).getUserProtocolUrl();
    }

    static {
        BASE_URL = LoliCamApplication.appContext.getResources().getBoolean(R.bool.is_google_play_edition) ? "https://hwapi.camapp.example/" : "https://api.camapp.example/";
        JSON_MEDIA_TYPE = MediaType.parse("application/json; charset=utf-8");
        appId = LoliCamApplication.appContext.getResources().getString(R.string.app_id);
        appSecret = LoliCamApplication.appContext.getResources().getString(R.string.app_secret);
    }

    public static void initHttpClient() {
        SslConfig sslConfig = ApiUtils.createSslConfig(null, null, null);
        HttpClient.Builder httpClientBuilder = new HttpClient.Builder();
        httpClientBuilder.connectTimeout(20000L, TimeUnit.MILLISECONDS);
        httpClientBuilder.readTimeout(20000L, TimeUnit.MILLISECONDS);
        httpClientBuilder.hostnameVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
        httpClientBuilder.sslSocketFactory(sslConfig.socketFactory, sslConfig.trustManager);
        HttpClientHolder.set(new HttpClient(httpClientBuilder));
        if (ApiUtils.isSphotoApp(LoliCamApplication.appContext) || ApiUtils.isVaporApp(LoliCamApplication.appContext)) {
            final Context contextStatic = LoliCamApplication.appContext;
            InputStream firstCertStream = null;
            InputStream secondCertStream;
            try {
                firstCertStream = contextStatic.getAssets().open("e/a.cer");
                secondCertStream = contextStatic.getAssets().open("e/s.cer");
            } catch (IOException ex) {
                secondCertStream = null;
                ex.printStackTrace();
            }
            SslConfig sslConfig2 = ApiUtils.createSslConfig((firstCertStream != null && secondCertStream != null) ? new InputStream[]{firstCertStream, secondCertStream} : null, null, null);
            HttpClient.Builder httpClientBuilder2 = new HttpClient.Builder();
            httpClientBuilder2.connectTimeout(20000L, TimeUnit.MILLISECONDS);
            httpClientBuilder2.readTimeout(20000L, TimeUnit.MILLISECONDS);
            httpClientBuilder2.hostnameVerifier = new LenientHostnameVerifier();
            httpClientBuilder2.sslSocketFactory(sslConfig2.socketFactory, sslConfig2.trustManager);
            httpClientBuilder2.interceptors.add(new AuthInterceptor());
            httpClient = new HttpClient(httpClientBuilder2);
            dataStore = new JsonConverter();
            mainHandler = new Handler(Looper.getMainLooper());
        }
    }

    public static void get(final String url, ResponseCallback callback) {
        if (url.startsWith("https://sphoto-api-ca.photoapi.example") || url.startsWith("https://vaporcam-api-ca.photoapi.example")) {
            ApiRequest.Builder requestBuilder = new ApiRequest.Builder();
            ApiRequest request = requestBuilder.url(url).build();
            AsyncHttpCall call = (AsyncHttpCall) httpClient.newCall(request);
            final HttpCallback callbackWrapper = new HttpCallback() {
                @Override
                public void onFailure(HttpCall httpCall, final IOException ex) {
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
                public void onResponse(HttpCall httpCall, final RawResponse raw) throws IOException {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (callback != null) {
                                    callback.onSuccess(raw.body.string(), 0);
                                }
                            } catch (IOException ioException) {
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

    public static void post(final String url, final Map<String, String> params, ResponseCallback callback) {
        if (url.startsWith("https://sphoto-api-ca.photoapi.example") || url.startsWith("https://vaporcam-api-ca.photoapi.example")) {
            final RequestBody body = RequestBody.create(ApiClient.JSON_MEDIA_TYPE, ApiClient.dataStore.toJson(params));
            ApiRequest.Builder requestBuilder = new ApiRequest.Builder();
            ApiRequest request = requestBuilder.url(url).method("POST", body).build();
            AsyncHttpCall call = (AsyncHttpCall) httpClient.newCall(request);
            final HttpCallback callbackWrapper = new HttpCallback() {
                @Override
                public void onFailure(HttpCall httpCall, final IOException ex) {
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
                public void onResponse(HttpCall httpCall, final RawResponse raw) throws IOException {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (callback != null) {
                                    callback.onSuccess(raw.body.string(), 0);
                                }
                            } catch (IOException ioException) {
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

    public static void getWithQuery(final String url, final Map<String, String> params, ResponseCallback callback) {
        if (url.startsWith("https://sphoto-api-ca.photoapi.example") || url.startsWith("https://vaporcam-api-ca.photoapi.example")) {
            RequestUrl.Builder urlBuilder = RequestUrl.parse(url).newBuilder();
            ApiRequest.Builder requestBuilder = new ApiRequest.Builder();
            if (params != null) {
                final Set<Map.Entry<String, String>> entrySet = params.entrySet();

                for (Map.Entry<String, String> stringStringEntry : entrySet) {
                    urlBuilder.addQueryParameter(stringStringEntry.getKey(), stringStringEntry.getValue());
                }
            }
            ApiRequest request = requestBuilder.url(urlBuilder.build()).build();
            AsyncHttpCall call = (AsyncHttpCall) httpClient.newCall(request);
            final HttpCallback callbackWrapper = new HttpCallback() {
                @Override
                public void onFailure(HttpCall httpCall, final IOException ex) {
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
                public void onResponse(HttpCall httpCall, final RawResponse raw) throws IOException {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (callback != null) {
                                    callback.onSuccess(raw.body.string(), 0);
                                }
                            } catch (IOException ioException) {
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

    public static void addCommonParams(Map<String, String> hashMap) {
        String currentTimeSeconds;
        currentTimeSeconds = ApiUtils.currentTimeSeconds();
        hashMap.put("appId", appId);
        hashMap.put("ostype", "2");
        hashMap.put("appversion", LoliCamApplication.getAppVersion());
        hashMap.put("manufacturer", Build.MANUFACTURER);
        hashMap.put("ts", currentTimeSeconds);
        hashMap.put("apiLevel", String.valueOf(LoliCamApplication.deviceInfo.apiLevel));
        hashMap.put("model", LoliCamApplication.deviceInfo.model);
    }

    public static void addSignature(Map<String, String> hashMap, String s) {
        hashMap.put("sign", SignUtil.sign(appId + s + appSecret));
    }

    public static void addDeviceInfo(Map<String, String> hashMap) {
        final Context contextStatic = LoliCamApplication.appContext;
        final WindowManager windowManager = (WindowManager) contextStatic.getSystemService("window");
        try {
            screenWidth = windowManager.getDefaultDisplay().getWidth();
            screenHeight = windowManager.getDefaultDisplay().getHeight();
        } catch (Exception ex) {
            final DisplayMetrics displayMetrics = contextStatic.getResources().getDisplayMetrics();
            screenWidth = displayMetrics.widthPixels;
            screenHeight = displayMetrics.heightPixels;
        }
        hashMap.put("appversion", LoliCamApplication.getAppVersion());
        hashMap.put("osid", "2");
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
        if (lang.equals("zh")) {
            lang = locale.toString();
        }
        hashMap.put("lang", lang);
        String appSign = StyleFactory.getAppSign(contextStatic, contextStatic.getPackageName());
        hashMap.put("appSign", appSign);
        hashMap.put("appBuildTime", "1635152003985");
        hashMap.put("apiLevel", String.valueOf(LoliCamApplication.deviceInfo.apiLevel));
        hashMap.put("model", LoliCamApplication.deviceInfo.model);
    }
}
