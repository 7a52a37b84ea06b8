/*
 * OkHttp interceptor that inspects responses from the user service host, chosen by app flavour,
 * and acts on the code field of the JSON body. On code "4" it closes the response and gets a new
 * token through refreshToken. That method posts the stored refresh token to the refreshToken
 * endpoint and saves the returned tokens into UserSession. The interceptor then resends the
 * original request with fresh token and sign query parameters. On code "5" it clears the user
 * session and opens LogoutActivity. Responses from other hosts, or with other codes, are returned
 * unchanged.
 */
package com.belribex.lolicam;

import android.content.Intent;
import android.net.Uri;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSource;

public class AuthInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        String code = null;
        Request realResponse = chain.request();
        Chain realChain = chain;
        // The request proceeds first; the body is inspected only afterwards.
        Response response = realChain.proceed(realResponse);
        Uri apiUri = Uri.parse(realResponse.url().toString());
        // The user service's hosts, as UserPrefs, LoginActivity and BindingActivity name them.
        String apiAppHost = AppUtils.isSphotoApp(LoliCamApplication.instance) ? "api-one.example"
                : AppUtils.isVaporApp(LoliCamApplication.instance) ? "api-two.example"
                : "api-three.example";
        if (apiAppHost.equals(apiUri.getHost())) {
            ResponseBody body = response.body();
            if (body != null) {
                try {
                    BufferedSource source = body.source();
                    // Buffers the whole body and reads a clone of the buffer, so the body is still
                    // unread for whoever receives the response.
                    source.request(2147483647L);
                    Buffer buffer = source.buffer();
                    Charset charset;
                    MediaType contentType = body.contentType();
                    if (contentType != null) {
                        // A content type without a charset falls back to UTF-8.
                        charset = contentType.charset(Charset.forName("UTF-8"));
                    } else {
                        charset = Charset.forName("UTF-8");
                    }
                    if (charset != null) {
                        String bodyString = buffer.clone().readString(charset);
                        Gson gson = new Gson();
                        ApiResponse2 apiResponse2 = gson.fromJson(bodyString, ApiResponse2.class);
                        if (apiResponse2 != null) {
                            code = apiResponse2.getCode();
                        }
                    }
                } catch (Exception e) {
                    // an unreadable body leaves the code unset
                }

            }

            // A null code, from an empty or unparsable body, returns the response as is.
            if ("4".equals(code)) {
                response.close();
                String newToken = refreshToken();
                HttpUrl requestUrl = realResponse.url();
                HttpUrl.Builder originalRequestUrlBuilder = requestUrl.newBuilder();
                HttpUrl originalRequestUrl = originalRequestUrlBuilder.build();
                // The sign is recomputed over all existing query parameters with the new token and
                // without the old sign, as refreshToken signs before adding sign. Repeated
                // parameter names keep only their last value in the map.
                int size = originalRequestUrl.querySize();
                Map<String, String> params = new HashMap<String, String>();
                for (int i = 0; i < size; i++) {
                    String key = null;
                    key = originalRequestUrl.queryParameterName(i);
                    String value = null;
                    value = originalRequestUrl.queryParameterValue(i);
                    params.put(key, value);
                }
                params.put("token", "Bearer " + newToken);
                params.remove("sign");
                String sign = SignUtil.sign(params);

                HttpUrl.Builder urlBuilder = realResponse.url().newBuilder();
                // setQueryParameter replaces existing token and sign values rather than adding
                // second copies.
                urlBuilder.setQueryParameter("token", "Bearer " + newToken);
                urlBuilder.setQueryParameter("sign", sign);
                HttpUrl re = urlBuilder.build();
                Request.Builder builder = realResponse.newBuilder();
                builder.url(re);
                Request newRequest = builder.build();

                // The retried response is returned without another check, so a second code 4 is
                // not retried.
                return realChain.proceed(newRequest);
            } else if ("5".equals(code)) {
                UserPrefs.clearUserSession();
                Intent intent = new Intent(LoliCamApplication.instance, LogoutActivity.class);
                // FLAG_ACTIVITY_NEW_TASK is needed to start an activity from the application
                // context; the original response is still returned.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                LoliCamApplication.instance.startActivity(intent);
            }
        }
        return response;
    }

    /**
     * Runs a blocking POST on the calling thread. It returns null when no refresh token is stored,
     * the body is empty, or the JSON lacks data.
     */
    public final String refreshToken() throws IOException {
        String refreshToken = UserSession.getInstance().refreshToken;
        if (refreshToken == null) {
            return null;
        }

        Map<String, String> params = new HashMap<String, String>();
        ApiClient.addCommonParams(params);
        params.put("refreshToken", "Bearer " + refreshToken);
        // The sign covers the common parameters plus refreshToken and is added only after it is
        // computed.
        String sign = SignUtil.sign(params);
        params.put("sign", sign);
        String baseUrl = AppUtils.isSphotoApp(LoliCamApplication.instance) ? "https://api-one.example/"
                : AppUtils.isVaporApp(LoliCamApplication.instance) ? "https://api-two.example/"
                : "https://api-three.example/";
        PostRequest reqBuilder = new PostRequest();
        reqBuilder.url = StringUtils.concatStrings(baseUrl, "refreshToken");
        reqBuilder.params = params;
        HttpRequest request = reqBuilder.build();
        request.buildCall(null);
        ResponseBody body = request.call.execute().body();
        if (body == null) {
            return null;
        }
        UserResponse user = null;
        try {
            Gson parser = new Gson();
            // the body's character reader, created and cached by charStream
            Reader reader = body.charStream();
            user = (UserResponse) parser.fromJson(new JsonReader(reader), UserResponse.class);
        } catch (Exception e) {
            // an unparsable body is treated as no token
        }
        // The body is closed whether or not parsing succeeded.
        body.close();
        if (user == null) return null;
        UserResponse.Data userData = user.getData();
        if (userData == null) return null;
        // Both the access token and the refresh token in the session are replaced before the new
        // token is returned.
        UserSession.getInstance().setToken(userData.getToken());
        UserSession.getInstance().refreshToken = userData.getRefreshToken();
        return userData.getToken();
    }
}
