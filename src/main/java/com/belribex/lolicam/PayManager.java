/*
 * Routes payment requests to one of four platform objects and passes payment results back to a
 * single listener. pay checks its input and calls getPlatform, which creates the platform for
 * codes 1 to 4 on first use and caches it in a SparseArray. Results arrive as local broadcasts
 * with action app.intent.action.PAYMENT. The inner receiver maps the platform name to the same
 * codes (1 AliPay, 2 QPay, 3 WxPay, 4 AndroidPay) and forwards the result. register must run
 * before any result can be received, and unregister stops listening and disposes each cached
 * platform.
 */
package com.belribex.lolicam;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.SparseArray;

/**
 * 支付管理工具类：<br>
 * 支持支付宝支付，QQ钱包支付，微信支付，Android Pay。<br>
 */
public class PayManager {

    /**
     * 支付广播过滤器
     */
    public IntentFilter filter;

    public PaymentResultReceiver receiver;

    /**
     * Keyed by platform code 1 to 4 and filled lazily by getPlatform.
     */
    public SparseArray<PaymentPlatform> platforms;

    /**
     * Set by register and cleared by unregister; while it is null, the receiver ignores results.
     */
    public PaymentListener listener;

    public PayManager() {
        filter = new IntentFilter();
        receiver = new PaymentResultReceiver();
        filter.addAction("app.intent.action.PAYMENT");
        platforms = new SparseArray<>();
    }

    /**
     * 支付结果回调
     */
    public interface PaymentListener{
         void onPaymentResult(int platform, int resultCode, String resultMsg);
    }

    /**
     * 支付结果广播接收器: 接收处理机构返回支付结果，经过处理分发给应用层
     */
    public class PaymentResultReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(!"app.intent.action.PAYMENT".equals(intent.getAction())) {
                return;
            }

            // Without a listener the broadcast is dropped before the extras are checked, so a
            // malformed intent raises nothing.
            if(listener == null) {
                return;
            }

            // A missing extra throws on the receiving thread instead of being reported to the
            // listener.
            if(!intent.hasExtra("extra_platform")) {
                throw new RuntimeException("Payment result not contains extra_platform");
            }

            if(!intent.hasExtra("extra_result_code")) {
                throw new RuntimeException("Payment result not contains extra_result_code");
            }

            if(!intent.hasExtra("extra_result_msg")) {
                throw new RuntimeException("Payment result not contains extra_result_msg");
            }

            String platformName = intent.getStringExtra("extra_platform");
            // An unmatched or null name keeps -1 and is rejected below; matching is
            // case-sensitive, so "alipay" in lower case fails.
            int platform = -1;
            if("AliPay".equals(platformName)) {
                platform = 1;
            } else if("QPay".equals(platformName)) {
                platform = 2;
            } else if("WxPay".equals(platformName)) {
                platform = 3;
            } else if("AndroidPay".equals(platformName)) {
                platform = 4;
            }

            if(platform == -1) {
                throw new IllegalArgumentException(StringUtils.concatStrings("Payment platform is invalid: " , platformName));
            }

            // A missing or non-int value comes back as the default -1 and is rejected, so -1 can
            // never be a valid result code.
            int resultCode = intent.getIntExtra("extra_result_code", -1);
            if(resultCode == -1) {
                throw new IllegalArgumentException(StringUtils.concatIntSuffix("Payment resultCode is invalid: ", resultCode));
            }

            String resultMsg = intent.getStringExtra("extra_result_msg");

            if(listener != null) {
                // 拼接的结果文本未被使用
                StringUtils.buildWithTwoInts("onPaymentResult: ", platform, ", ", resultCode, ", ").append(resultMsg).toString();
                listener.onPaymentResult(platform, resultCode, resultMsg);
            }
        }
    }

    public PaymentPlatform getPlatform(Activity activity, int platform) {
        // A cached provider is returned even when a different activity is passed; the activity is
        // used only when the provider is created.
        PaymentPlatform provider = platforms.get(platform);
        if(provider != null) {
            return provider;
        }

        switch (platform) {
            case 1:
                provider = new AliPayPlatform(activity);
                break;
            case 2:
                provider = new QPayPlatform(activity);
                break;
            case 3:
                provider = new WxPayPlatform(activity);
                break;
            case 4:
                provider = new AndroidPayPlatform(activity);
                break;
            default:
                throw new IllegalArgumentException(StringUtils.concatIntSuffix("platform is invalid: ", platform));
        }

        // Reached only for codes 1 to 4, since any other code throws in the default branch.
        platforms.put(platform, provider);
        return provider;
    }

    /**
     * 发起支付请求：组装支付信息交给对应支付平台
     *
     * @param activity  发起支付的Activity
     * @param platform  支付平台: 支付宝，QQ钱包，微信支付，Android Pay
     * @param orderInfo 支付信息
     */
    public void pay(Activity activity, int platform, String orderInfo) {
        if (activity == null) {
            throw new IllegalArgumentException("activity can not be null");
        }

        // The range is checked here, so an invalid code fails before getPlatform is called.
        if(platform < 1 || platform > 4) {
            throw new IllegalArgumentException(StringUtils.concatIntSuffix("platform is invalid: ", platform));
        }

        if (TextUtils.isEmpty(orderInfo)) {
            throw new IllegalArgumentException("orderInfo can not be null or empty");
        }

        PaymentPlatform provider = getPlatform(activity, platform);
        provider.pay(activity, orderInfo);
    }

    /**
     * 注册支付监听器：必须先注册监听器，才能监听支付结果通知
     *
     * @param listener 支付结果侦听器
     */
    public void register(final Context context, final PaymentListener listener) {
         //LocalBroadcastManager: 本地广播，只能在同一应用内接受和发送广播
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, filter);
        // The listener is replaced, not added, so only the latest one receives results.
        this.listener = listener;
    }

    /**
     * 注销监听器：不再监听支付结果通知
     */
    public void unregister(final Context context) {
        //释放资源
        LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
        this.listener = null;

        int size = platforms.size();

        // Iterates by index over a size read once; the entries are disposed but stay in the array.
        for(int i = 0 ; i < size ; i++) {
            int platform = platforms.keyAt(i);
            PaymentPlatform provider = platforms.get(platform);

            if(provider != null) {
                provider.dispose();
            }
        }
    }
}
