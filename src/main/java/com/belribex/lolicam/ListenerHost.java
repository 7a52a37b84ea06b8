package com.belribex.lolicam;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import org.json.JSONObject;

import java.util.HashMap;

import okhttp3.Call;

/**
 * Headless logic of the Pro purchase screen (tag "PaymentLogicFragment"): loads the product from
 * the API server, creates the order there, hands it to PayManager and reports every outcome to
 * callback. It never changes the Pro state: a paid result only asks ProUtils to check again.
 */
public class ListenerHost extends Fragment implements PayManager.PaymentListener {
    public EventListener callback;
    public PayManager payManager = new PayManager();
    public ProductInfo.Event productInfo;

    /**
     * What the pay UIs ask of their parent fragment.
     */
    public interface PayPresenter {
        /** Pay with a method: 1 Alipay, 2 WeChat, 3 QQ wallet, 4 Google Play. */
        void onPayStart(int channel, String orderSource);

        /** Load the product and its pay methods. */
        void onPayStart();
    }

    /**
     * What the logic tells the pay UI.
     */
    public interface PaymentView {
        void setProductInfo(ProductInfo.Event productInfo);

        void enableProEditionButton();

        void onPayStart();

        void hidePaymentPanel();

        void onPayResult(int status, int errorCode, String msg);
    }

    /**
     * Outcomes, in order: product loaded; order handed to the pay SDK; order ended unpaid (close
     * the method list); product could not be loaded; pay result (platform, code, message).
     */
    public interface EventListener {
        void onSelected(ProductInfo.Event event);

        void onPause();

        void onResume();

        void onStart();

        void onError(int platform, int resultCode, String msg);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        payManager.register(getActivity(), this);
    }

    @Override
    public void onDestroy() {
        payManager.unregister(getActivity());
        super.onDestroy();
    }

    /**
     * Google Play answers the buy screen through the activity result (request 9981).
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        PaymentPlatform androidPay = payManager.platforms.get(4);
        return androidPay != null && androidPay.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Loads the product: price texts, title and the pay methods on offer.
     */
    public void restore() {
        HashMap<String, String> params = signedParams();
        ApiClient.post(ApiClient.BASE_URL + "lolicam/getProInfo.php", params, new ResponseCallback2() {
            @Override
            public void onSuccess(Object response, int id) {
                ProductInfo info = null;
                try {
                    info = AppUtils.fromJson((String) response, ProductInfo.class);
                } catch (Exception e) {
                }
                if (callback == null) return;
                if (info != null && info.getCode() == 1 && info.getData() != null) {
                    productInfo = info.getData();
                    callback.onSelected(productInfo);
                } else {
                    callback.onStart();
                }
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                if (callback != null) callback.onStart();
            }
        });
    }

    /**
     * Creates the order for the method the user picked and hands it to its pay platform.
     */
    public void pay(int channel, String orderSource) {
        // The pay UIs number WeChat 2 and QQ wallet 3; PayManager numbers QPay 2 and WxPay 3.
        final int platform = channel == 2 ? 3 : channel == 3 ? 2 : channel;
        HashMap<String, String> params = signedParams();
        params.put("platform", String.valueOf(platform));
        params.put("source", orderSource == null ? "" : orderSource);
        params.put("token", "Bearer " + UserSession.getInstance().token);
        params.put("pid", ProUtils.getPid(LoliCamApplication.instance));
        params.put("puid", ProUtils.getPuid(LoliCamApplication.instance));
        ApiClient.post(ApiClient.BASE_URL + "lolicam/createOrder.php", params, new ResponseCallback2() {
            @Override
            public void onSuccess(Object response, int id) {
                String orderInfo = null;
                String msg = "create order failed";
                try {
                    JSONObject json = new JSONObject((String) response);
                    msg = json.optString("msg", msg);
                    if (json.optInt("code") == 1) {
                        orderInfo = json.getJSONObject("data").optString("orderInfo");
                    }
                } catch (Exception e) {
                }
                Activity activity = getActivity();
                if (callback == null) return;
                if (activity == null || TextUtils.isEmpty(orderInfo)) {
                    callback.onResume();
                    callback.onError(platform, 1, msg);
                    return;
                }
                callback.onPause();
                payManager.pay(activity, platform, orderInfo);
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                if (callback == null) return;
                callback.onResume();
                callback.onError(platform, 1, String.valueOf(e));
            }
        });
    }

    @Override
    public void onPaymentResult(int platform, int resultCode, String resultMsg) {
        if (resultCode == 0 && getActivity() != null) {
            ProUtils.checkPro(getActivity());
        }
        if (callback == null) return;
        if (resultCode != 0) {
            callback.onResume();
        }
        callback.onError(platform, resultCode, resultMsg);
    }

    /**
     * ts, appId and their sign (appId, ts and the app secret), then the device params, as every API request of the app sends.
     */
    public final HashMap<String, String> signedParams() {
        String ts = AppUtils.currentTimeSeconds();
        HashMap<String, String> params = StringUtils.newHashMapWith("ts", ts);
        StringUtils.putSignedValue(StringUtils.putAndNewBuilder(params, "appId", ApiClient.appId).append(ApiClient.appId).append(ts), ApiClient.appSecret, params, "sign");
        ApiClient.addSignature(params, ts);
        ApiClient.addDeviceInfo(params);
        return params;
    }
}
