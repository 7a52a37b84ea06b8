/*
 * Handles payments through the QPay client. pay parses an order JSON from the caller, fills in the
 * signing method, nonce and timestamp, and submits the order when the client is present and
 * supports paying. Any problem is reported through notifyFailure instead of thrown.
 * requestPrepayId builds an MD5-signed XML order from configuration values and posts it
 * asynchronously, and the reply goes to a QPayCallback. buildSignedPayload builds an HMAC-SHA1
 * signed JSON payload, and parseXmlToMap reads the flat XML replies into a sorted map.
 */
package com.belribex.lolicam;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class QPayPlatform extends PaymentPlatform {
    public String appId = getConfigValue("app_id");
    public QPayApi qpayApi;

    public QPayPlatform(Context context) {
        super(context);
        // The API object is left null when there is no context or no configured app id, and pay
        // then reports the client as not installed.
        this.qpayApi = (context == null || TextUtils.isEmpty(this.appId)) ? null : new QPayApi(context);
    }

    @Override
    public String getName() {
        return "QPay";
    }

    @Override
    public void pay(Activity activity, String orderJson) {
        if (qpayApi == null || qpayApi.getPackageInfo() == null) {
            Log.e("QPay", "QPay not install");
            notifyFailure(3, "QQ not install");
        } else if (qpayApi.supportsApi("pay")) {
            try {
                JSONObject json = new JSONObject(orderJson);
                QPayOrder order = new QPayOrder();
                // getString throws JSONException on any missing required field, and the catch
                // below turns that into a parse failure report.
                order.appId = json.getString("appId");
                order.bargainorId = json.getString("bargainorId");
                order.nonce = json.getString("nonce");
                order.pubAcc = json.getString("pubAcc");
                order.tokenId = json.getString("tokenId");
                order.callbackScheme = "qwallet" + order.appId;
                order.pubAccHint = json.optString("pubAccHint");
                // The signature may arrive as sig or, failing that, as sign; with neither present
                // the order is rejected as unparseable.
                String sig = json.optString("sig");
                if (TextUtils.isEmpty(sig)) {
                    sig = json.optString("sign");
                }
                if (TextUtils.isEmpty(sig)) {
                    throw new JSONException("No value for sig and sign");
                }
                order.sig = sig;
                order.signMethod = "HMAC-SHA1";
                order.nonceStr = generateNonce();
                // The timestamp is in whole seconds, e.g. 12345678 ms becomes 12345.
                order.timeStamp = System.currentTimeMillis() / 1000;
                if (order.isValid()) {
                    qpayApi.submitOrder(order);
                } else {
                    Log.e("QPay", "QPay checkParams failed: " + orderJson);
                    notifyFailure(1, "QPay checkParams failed");
                }
            } catch (JSONException e) {
                Log.e("QPay", "QPay parse order failed: " + orderJson, e);
                notifyFailure(1, "QPay parse order failed");
            }
        } else {
            Log.e("QPay", "QPay not support pay");
            notifyFailure(3, "QQ not support pay");
        }
    }

    @Override
    public void requestPrepayId(Activity activity) {
        // A TreeMap keeps the keys in alphabetical order, and both the signing string and the XML
        // body below rely on that order.
        Map<String, String> infoMap = new TreeMap<>();
        infoMap.put("body", "GirlsCam-ProEdition");
        infoMap.put("fee_type", "CNY");
        infoMap.put("mch_id", getConfigValue("partner_id"));
        infoMap.put("nonce_str", generateNonce());
        infoMap.put("notify_url", "https://www.qpay.qq.com");
        infoMap.put("out_trade_no", generateNonce());
        infoMap.put("spbill_create_ip", "203.0.113.123");
        infoMap.put("total_fee", "1");
        infoMap.put("trade_type", "APP");
        StringBuilder preStr = new StringBuilder();
        // Each pair is written as key=value&, so the string ends with an ampersand and the partner
        // key follows as a final key= pair, e.g.
        // body=...&fee_type=CNY&...&trade_type=APP&key=<partner key>.
        for (Map.Entry<String, String> entry : infoMap.entrySet()) {
            preStr.append((String) entry.getKey());
            preStr.append("=");
            preStr.append((String) entry.getValue());
            preStr.append("&");
        }
        String sign = preStr.append("key=").append(getConfigValue("partner_key")).toString();
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.update(sign.getBytes());
            byte[] msgDigest = md5.digest();
            StringBuilder hexBuilder = new StringBuilder(msgDigest.length);
            for (byte anMsgDigest : msgDigest) {
                // Masking with 255 turns the signed byte into 0..255, and single-digit results get
                // a leading zero, e.g. byte 10 gives a, padded to 0a, then uppercased to 0A.
                String hstr = Integer.toHexString(anMsgDigest & 255);
                if (hstr.length() < 2) {
                    hexBuilder.append(0);
                }
                hexBuilder.append(hstr);
            }
            sign = hexBuilder.toString().toUpperCase(Locale.getDefault());
        } catch (NoSuchAlgorithmException e) {
        }
        // The sign entry is added after signing, so it is not part of the string it signs.
        infoMap.put("sign", sign);
        StringBuilder xmlBuilder = new StringBuilder();
        xmlBuilder.append("<xml>");
        // Each entry becomes <key>value</key> inside one <xml> root, in the same sorted order.
        for (Map.Entry<String, String> entry2 : infoMap.entrySet()) {
            xmlBuilder.append("<");
            xmlBuilder.append((String) entry2.getKey());
            xmlBuilder.append(">");
            xmlBuilder.append((String) entry2.getValue());
            xmlBuilder.append("</");
            xmlBuilder.append((String) entry2.getKey());
            xmlBuilder.append(">");
        }
        xmlBuilder.append("</xml>");
        AppUtils.httpPostRawAsync("https://qpay.qq.com/cgi-bin/pay/qpay_unified_order.cgi", xmlBuilder.toString(), new QPayCallback(this, activity));
    }

    public final String buildSignedPayload(String tokenId) throws Exception {
        // The five entries sort as appId, bargainorId, nonce, pubAcc, tokenId; the trailing
        // ampersand is then removed before signing.
        Map<String, String> signMap = new TreeMap<>();
        signMap.put("appId", this.appId);
        signMap.put("bargainorId", getConfigValue("partner_id"));
        signMap.put("nonce", generateNonce());
        signMap.put("pubAcc", "");
        signMap.put("tokenId", tokenId);
        StringBuilder preStr = new StringBuilder();
        for (Map.Entry<String, String> entry : signMap.entrySet()) {
            preStr.append((String) entry.getKey());
            preStr.append("=");
            preStr.append((String) entry.getValue());
            preStr.append("&");
        }
        preStr.deleteCharAt(preStr.length() - 1);
        StringBuilder buffer = new StringBuilder();
        buffer.append(getConfigValue("app_key"));
        buffer.append("&");
        // The HMAC-SHA1 key is the configured app key followed by an ampersand.
        SecretKeySpec key = new SecretKeySpec(buffer.toString().getBytes("UTF-8"), "HmacSHA1");
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(key);
        // Flag 2 is Base64.NO_WRAP, so the signature has no line breaks; once added, sign sorts
        // between pubAcc and tokenId in the JSON.
        signMap.put("sign", Base64.encodeToString(mac.doFinal(preStr.toString().getBytes("UTF-8")), 2));
        StringBuilder json = new StringBuilder();
        json.append("{");
        Set<Map.Entry<String, String>> set = signMap.entrySet();
        int count = 0;
        for (Map.Entry<String, String> entry2 : set) {
            json.append("\"");
            StringUtils.appendFour(json, (String) entry2.getKey(), "\"", ":", "\"");
            json.append((String) entry2.getValue());
            json.append("\"");
            count++;
            // A comma follows every entry except the last, giving a JSON object of six string
            // fields.
            if (count < set.size()) {
                json.append(",");
            }
        }
        json.append("}");
        return json.toString();
    }

    public final TreeMap<String, String> parseXmlToMap(String xml) throws Exception {
        XmlPullParserFactory pullFactory = XmlPullParserFactory.newInstance();
        pullFactory.setNamespaceAware(true);
        XmlPullParser xmlPullParser = pullFactory.newPullParser();
        InputStream inputStream = new ByteArrayInputStream(xml.getBytes());
        xmlPullParser.setInput(inputStream, "UTF-8");
        TreeMap<String, String> treeMap = null;
        // Event 1 is END_DOCUMENT, 0 is START_DOCUMENT, where the map is created, and 2 is
        // START_TAG. The root xml tag is skipped and every other tag's text is stored under its
        // name; a repeated name keeps the later value.
        for (int eventCode = xmlPullParser.getEventType(); eventCode != 1; eventCode = xmlPullParser.next()) {
            switch (eventCode) {
                case 0:
                    treeMap = new TreeMap<>();
                    break;
                case 2:
                    String nodeName = xmlPullParser.getName();
                    if (!nodeName.equalsIgnoreCase("xml")) {
                        treeMap.put(nodeName, xmlPullParser.nextText());
                        break;
                    }
                    break;
                default:
                    break;
            }
        }
        inputStream.close();
        return treeMap;
    }
}
