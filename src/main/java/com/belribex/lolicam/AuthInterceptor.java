package com.belribex.lolicam;

import android.content.Intent;
import android.net.Uri;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

public class AuthInterceptor implements Interceptor {

    @Override
    public ServerResponse intercept(Chain chain) throws IOException {
        String code = null;
        HttpResponse realResponse = ((RealChain) chain).request;
        RealChain realChain = (RealChain) chain;
        ServerResponse response = realChain.proceed(realResponse);
        Uri apiUri = Uri.parse(realResponse.requestUrl.url);
        String apiAppHost = ApiUtils.isSphotoApp(LoliCamApplication.instance) ? "service-one.example"
                : ApiUtils.isVaporApp(LoliCamApplication.instance) ? "service-two.example"
                : "service-three.example";
        if (apiAppHost.equals(apiUri.getHost())) {
            ResponseBody body = response.body;
            if (body != null) {
                try {
                    BufferedSource source = body.source();
                    source.request(2147483647L);
                    Buffer buffer = source.buffer();
                    Charset charset;
                    MediaType contentType = body.contentType();
                    if (contentType != null) {
                        charset = contentType.charset(Charset.forName("UTF-8"));
                    } else {
                        charset = Charset.forName("UTF-8");
                    }
                    if (charset != null) {
                        String bodyString = buffer.clone().readString(charset);
                        JsonParser gson = new JsonParser();
                        ApiResponse2 apiResponse2 = gson.fromJson(bodyString, ApiResponse2.class);
                        if (apiResponse2 != null) {
                            code = apiResponse2.getCode();
                        }
                    }
                } catch (Exception e) {
                    // an unreadable body leaves the code unset
                }

            }

            if ("4".equals(code)) {
                String newToken = refreshToken();
                RequestUrl requestUrl = realResponse.requestUrl;
                RequestUrl.Builder originalRequestUrlBuilder = requestUrl.newBuilder();
                RequestUrl originalRequestUrl = originalRequestUrlBuilder.build();
                int size = originalRequestUrl.namesAndValues != null ? originalRequestUrl.namesAndValues.size() / 2 : 0;
                Map<String, String> params = new HashMap<String, String>();
                for (int i = 0; i < size; i++) {
                    String key = null;
                    if (originalRequestUrl.namesAndValues == null) {
                        throw new IndexOutOfBoundsException();
                    }
                    key = originalRequestUrl.namesAndValues.get(i * 2);
                    String value = null;
                    if (originalRequestUrl.namesAndValues == null) {
                        throw new IndexOutOfBoundsException();
                    }
                    value = originalRequestUrl.namesAndValues.get(i * 2 + 1);
                    params.put(key, value);
                }
                params.put("token", "Bearer " + newToken);
                params.remove("sign");
                String sign = SignUtil.sign(params);

                RequestUrl.Builder urlBuilder = realResponse.requestUrl.newBuilder();
                urlBuilder.addHeader("token", "Bearer " + newToken);
                urlBuilder.addHeader("sign", sign);
                RequestUrl re = urlBuilder.build();
                HttpResponse.Builder builder = new HttpResponse.Builder(realResponse);
                builder.setRequestUrl(re);
                HttpResponse newRequest = builder.build();

                return realChain.proceed(newRequest);
            } else if ("5".equals(code)) {
                UserPrefs.clearUserSession();
                Intent intent = new Intent(LoliCamApplication.instance, LogoutActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                LoliCamApplication.instance.startActivity(intent);
            }
        }
        return response;
    }

    public final String refreshToken() throws IOException {
        String refreshToken = UserSession.getInstance().refreshToken;
        if (refreshToken == null) {
            return null;
        }

        Map<String, String> params = new HashMap<String, String>();
        ApiClient.addCommonParams(params);
        params.put("refreshToken", "Bearer " + refreshToken);
        String sign = SignUtil.sign(params);
        params.put("sign", sign);
        String baseUrl = ApiUtils.isSphotoApp(LoliCamApplication.instance) ? "https://service-one.example/"
                : ApiUtils.isVaporApp(LoliCamApplication.instance) ? "https://service-two.example/"
                : "https://service-three.example/";
        RequestBuilder reqBuilder = new RequestBuilder();
        reqBuilder.url = StringUtils.concatStrings(baseUrl, "refreshToken");
        reqBuilder.params = params;
        HttpRequest request = reqBuilder.build();
        request.buildCall(null);
        ResponseBody body = ((HttpCall) request.call).execute().body;
        if (body == null) {
            return null;
        }
        UserResponse user = null;
        try {
            JsonParser parser = new JsonParser();
            // lazily creates and caches the body's character reader
            Reader reader = body.reader;
            if (reader == null) {
                BufferedSource source = body.source();
                Charset charset = body.charset();
                reader = new ResponseBody.BodyReader(source, charset);
                body.reader = reader;
            }
            user = (UserResponse) parser.fromJson(new JsonReader(reader), UserResponse.class);
        } catch (Exception e) {
            // an unparsable body is treated as no token
        }
        if (user == null) return null;
        UserResponse.Data userData = user.getData();
        if (userData == null) return null;
        UserSession.getInstance().setToken(userData.getToken());
        UserSession.getInstance().refreshToken = userData.getRefreshToken();
        return userData.getToken();
    }
}
