/*
 * Pays through WeChat: pay() parses an order JSON, sends it through PaymentApiImpl and reports
 * failures with notifyFailure. The other path builds the order here: requestPrepayId posts a
 * signed XML unified order, and WxPayCallback takes the reply. From there, parseResult reads the
 * reply, buildPayParams signs the pay request, and sendPayRequest passes that JSON to pay(). Both
 * signed maps are TreeMaps, and the signature depends on their key order.
 */
package com.belribex.lolicam;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.StringReader;
import java.security.MessageDigest;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

/**
 * WeChat pay: the order JSON (appid, partnerid, prepayid, package, noncestr, timestamp, sign) is
 * sent to WeChat; its answer comes back through PaymentCallbackActivity. The test path asks
 * WeChat's unified order for a prepay id and signs the request itself.
 */
public class WxPayPlatform extends PaymentPlatform {
    /**
     * Field initializers run after the PaymentPlatform constructor, so getConfigValue is called
     * once that constructor has finished.
     */
    public String appId = getConfigValue("app_id");
    public PaymentApiImpl api;

    public WxPayPlatform(Context context) {
        super(context);
        // api stays null without a context or an app_id, and pay() then fails with the
        // not-installed code.
        this.api = (context == null || TextUtils.isEmpty(this.appId)) ? null : new PaymentApiImpl(context, appId);
    }

    @Override
    public String getName() {
        return "WxPay";
    }

    @Override
    public void pay(Activity activity, String orderJson) {
        if (api == null || !api.isWXAppInstalled()) {
            Log.e("WxPay", "WeChat not install");
            // Code 3 is for a missing api or WeChat app; code 1 is for a refused request or an
            // order that can't be parsed.
            notifyFailure(3, "WeChat not install");
            return;
        }
        try {
            JSONObject json = new JSONObject(orderJson);
            PaymentApiImpl.PayRequest request = new PaymentApiImpl.PayRequest();
            request.appId = json.getString("appid");
            request.partnerId = json.getString("partnerid");
            request.prepayId = json.getString("prepayid");
            // Only package is optional; a missing appid, partnerid, prepayid, noncestr, timestamp
            // or sign throws and ends in failure 1.
            request.packageValue = json.optString("package", "Sign=WXPay");
            request.nonceStr = json.getString("noncestr");
            request.timeStamp = json.getString("timestamp");
            request.sign = json.getString("sign");
            // A true return only means the request was sent; the pay result arrives later through
            // the result handler.
            if (!api.sendReq(request)) {
                notifyFailure(1, "WxPay checkArgs failed");
            }
        } catch (JSONException e) {
            Log.e("WxPay", "WxPay parse order failed: " + orderJson, e);
            notifyFailure(1, "WxPay parse order failed");
        }
    }

    @Override
    public void requestPrepayId(Activity activity) {
        Map<String, String> infoMap = new TreeMap<>();
        infoMap.put("appid", appId);
        infoMap.put("body", "GirlsCam-ProEdition");
        infoMap.put("mch_id", getConfigValue("partner_id"));
        infoMap.put("nonce_str", generateNonce());
        infoMap.put("notify_url", "https://api.mch.weixin.qq.com");
        infoMap.put("out_trade_no", generateNonce());
        infoMap.put("total_fee", "1");
        infoMap.put("trade_type", "APP");
        // sign is computed before it is put, so it never signs itself; the TreeMap then writes the
        // XML elements in key order too.
        infoMap.put("sign", sign(infoMap));
        StringBuilder xml = new StringBuilder("<xml>");
        for (Map.Entry<String, String> entry : infoMap.entrySet()) {
            xml.append("<").append(entry.getKey()).append(">").append(entry.getValue())
                    .append("</").append(entry.getKey()).append(">");
        }
        xml.append("</xml>");
        AppUtils.httpPostRawAsync("https://api.mch.weixin.qq.com/pay/unifiedorder", xml.toString(), new WxPayCallback(this, activity));
    }

    /**
     * The unified order reply, an XML of flat elements, as a map.
     */
    public Map<String, String> parseResult(String xml) throws Exception {
        XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
        parser.setInput(new StringReader(xml));
        Map<String, String> map = new TreeMap<>();
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            // The root <xml> tag is skipped; nextText reads each flat child's text, and a repeated
            // tag keeps its last value.
            if (event == XmlPullParser.START_TAG && !"xml".equalsIgnoreCase(parser.getName())) {
                map.put(parser.getName(), parser.nextText());
            }
        }
        return map;
    }

    /**
     * The signed pay request for a prepay id, as the JSON pay() takes.
     */
    public String buildPayParams(String prepayId) throws JSONException {
        Map<String, String> params = new TreeMap<>();
        params.put("appid", appId);
        params.put("noncestr", generateNonce());
        params.put("package", "Sign=WXPay");
        params.put("partnerid", getConfigValue("partner_id"));
        params.put("prepayid", prepayId);
        // Seconds, not milliseconds.
        params.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        // The keys are the names pay() reads back, so this JSON can go straight into pay().
        params.put("sign", sign(params));
        return new JSONObject(params).toString();
    }

    public void sendPayRequest(Activity activity, String payParams) {
        pay(activity, payParams);
    }

    /**
     * Upper-case MD5 of the sorted "k=v&" pairs followed by key=partner_key.
     */
    public final String sign(Map<String, String> sortedParams) {
        StringBuilder pre = new StringBuilder();
        for (Map.Entry<String, String> entry : sortedParams.entrySet()) {
            pre.append(entry.getKey()).append("=").append(entry.getValue()).append("&");
        }
        // For {appid=A, body=B} and partner_key K, this hashes "appid=A&body=B&key=K".
        pre.append("key=").append(getConfigValue("partner_key"));
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(pre.toString().getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // Each byte gives two upper-case hex digits, so the MD5 becomes 32 characters.
                hex.append(String.format(Locale.US, "%02X", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            // On a hashing or encoding error, the signature is the empty string.
            return "";
        }
    }
}
