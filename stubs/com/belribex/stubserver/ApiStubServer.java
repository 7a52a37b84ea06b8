/*
 * Stand-in for the app's API server, whose real hosts the code names only as placeholders. It
 * answers every endpoint the app calls (config, ads, home, stickers, templates, text styles,
 * update, stats, the user service: getToken, getUserInfo, refreshToken, bind, feedback, and the
 * Pro product and its orders: getProInfo, createOrder) with the JSON fields the app reads, and the
 * two wallets' unified orders with the XML their test path reads, on an ephemeral port of
 * 127.0.0.1. Its data are the files in data/ beside this file; "{base}" in them becomes the
 * server's own address, "{md5:f}" and "{size:f}" the MD5 and length of data/files/f. Each answer
 * is computed from the request.
 * The app is pointed at it by the system property lolicam.server (ApiClient.SERVER_PROPERTY).
 */
package com.belribex.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public final class ApiStubServer {
    /** Folder of the data files; relative paths are taken from the working directory. */
    public static final String DATA_PROPERTY = "stubserver.data";

    /**
     * Every request received, oldest first: its parameters plus "path" and "method". A copy-on-write
     * list, so a reader can walk it while the server's threads add to it.
     */
    public static final List<Map<String, String>> received = new CopyOnWriteArrayList<Map<String, String>>();
    /** Feedback stored by the feedback endpoints. */
    public static final List<Map<String, String>> feedback = Collections.synchronizedList(new ArrayList<Map<String, String>>());

    static final Map<String, String> overrides = new HashMap<String, String>();
    static final Map<String, String> tokenDevice = new HashMap<String, String>();
    static final Map<String, String> refreshDevice = new HashMap<String, String>();
    static final Set<String> expired = new HashSet<String>();
    static final Map<String, Map<String, String>> bindings = new HashMap<String, Map<String, String>>();
    static final Set<String> unbound = new HashSet<String>();
    static final Pattern FILE_VALUE = Pattern.compile("\\{(md5|size):([^}]+)\\}");
    static final Pattern XML_FIELD = Pattern.compile("<(\\w+)>([^<]*)</\\1>");

    static HttpServer server;
    static String base;
    static int counter;

    public static void main(String[] args) throws IOException {
        System.out.println(start());
    }

    /** Starts the server on a free port of 127.0.0.1 and returns its address, "http://127.0.0.1:port". */
    public static synchronized String start() throws IOException {
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            server.createContext("/", new HttpHandler() {
                @Override
                public void handle(HttpExchange exchange) throws IOException {
                    serve(exchange);
                }
            });
            server.setExecutor(Executors.newCachedThreadPool(new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    Thread thread = new Thread(r, "api-stub");
                    thread.setDaemon(true);
                    return thread;
                }
            }));
            server.start();
            base = "http://127.0.0.1:" + server.getAddress().getPort();
        }
        return base;
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /** Replaces a data file's text (e.g. "update.json") until stop; for tests. */
    public static synchronized void setData(String name, String text) {
        overrides.put(name, text);
    }

    /** Makes every issued token expired, so the next user call answers code 4. */
    public static synchronized void expireTokens() {
        expired.addAll(tokenDevice.keySet());
        tokenDevice.clear();
    }

    /** Drops the binding of a device, so getUserInfo answers isBind "0". */
    public static synchronized void unbind(String deviceId) {
        bindings.remove(deviceId);
        unbound.add(deviceId);
    }

    static void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body;
        String type = "application/json; charset=utf-8";
        int status = 200;
        try {
            Map<String, String> params = params(exchange);
            Map<String, String> record = new LinkedHashMap<String, String>(params);
            record.put("path", path);
            record.put("method", exchange.getRequestMethod());
            received.add(record);
            if (path.startsWith("/files/")) {
                body = file(path.substring("/files/".length()));
                type = path.endsWith(".png") ? "image/png" : path.endsWith(".json") ? "application/json" : "application/octet-stream";
            } else if (path.startsWith("/web/")) {
                body = ("<html><body><h1>" + path.substring(5) + "</h1></body></html>").getBytes("UTF-8");
                type = "text/html; charset=utf-8";
            } else {
                String name = path.substring(path.lastIndexOf('/') + 1).replace(".php", "");
                String json;
                synchronized (ApiStubServer.class) {
                    json = answer(name, params);
                }
                body = json != null ? json.getBytes("UTF-8") : null;
                type = json != null && json.startsWith("<xml>") ? "text/xml; charset=utf-8" : type;
            }
        } catch (Exception e) {
            e.printStackTrace();
            body = null;
        }
        if (body == null) {
            status = 404;
            body = "{\"code\":\"404\",\"msg\":\"not found\"}".getBytes("UTF-8");
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    /** The answer of one endpoint (the url's last segment without ".php"), or null if unknown. */
    static String answer(String name, Map<String, String> p) throws Exception {
        if (name.equals("getConfig")) {
            JsonObject config = data("config.json").getAsJsonObject();
            config.addProperty("latestAppVer", data("update.json").getAsJsonObject().get("version").getAsString());
            return reply("0", config);
        } else if (name.equals("update")) {
            JsonObject latest = data("update.json").getAsJsonObject();
            if (compareVersions(latest.get("version").getAsString(), p.get("appversion")) <= 0) {
                return reply("0", new JsonObject());
            }
            String file = latest.get("file").getAsString();
            JsonObject info = new JsonObject();
            info.addProperty("forceUpdate", latest.get("forceUpdate").getAsString());
            info.addProperty("version", latest.get("version").getAsString());
            info.addProperty("size", fileValue("size", file));
            info.addProperty("md5", fileValue("md5", file));
            info.addProperty("description", latest.get("description").getAsString());
            info.addProperty("url", base + "/files/" + file);
            return reply("1", info);
        } else if (data("ads.json").getAsJsonObject().has(name)) {
            return reply("0", data("ads.json").getAsJsonObject().get(name));
        } else if (name.equals("getHome")) {
            JsonObject home = data("home.json").getAsJsonObject();
            if ("1".equals(p.get("isPay"))) {
                home.add("bannerAd", new JsonArray());
                home.add("galleryAd", new JsonArray());
            }
            return reply("0", home);
        } else if (name.equals("getStickerConfig")) {
            return reply("0", list(data("stickers.json").getAsJsonObject().get("categories")));
        } else if (name.equals("getStickerList")) {
            return reply("0", list(page(filter(data("stickers.json"), "lscId", p.get("lscId")), p)));
        } else if (name.equals("getDynamicSticker") || name.equals("getDynamicStickerList")) {
            return reply("0", list(page(data("stickers.json").getAsJsonObject().getAsJsonArray("dynamic"), p)));
        } else if (name.equals("getLocalStickerList") || name.equals("getLocalSticker")) {
            return reply("0", data("stickers.json").getAsJsonObject().get("local"));
        } else if (name.equals("getStickerTemplateConfig")) {
            return reply("0", list(data("templates.json").getAsJsonObject().get("categories")));
        } else if (name.equals("getTemplateList")) {
            return reply("0", list(page(filter(data("templates.json"), "lszcId", p.get("lszcId")), p)));
        } else if (name.equals("getLocalTemplateList") || name.equals("getLocalTemplate")) {
            return reply("0", data("templates.json").getAsJsonObject().get("local"));
        } else if (name.equals("checkResourceStatus")) {
            JsonArray items = data("1".equals(p.get("type")) ? "templates.json" : "stickers.json").getAsJsonObject().getAsJsonArray("items");
            JsonObject status = new JsonObject();
            status.addProperty("enabled", filter(items, "id", p.get("id")).size() > 0 ? "1" : "0");
            return reply("0", status);
        } else if (name.equals("getStyleText")) {
            return reply("0", page(data("textstyles.json").getAsJsonArray(), p));
        } else if (name.equals("c") || name.equals("tj") || name.equals("resStat")) {
            return reply("0", new JsonObject());
        } else if (name.equals("getToken")) {
            String device = p.containsKey("wdid") ? p.get("wdid") : p.get("uid");
            return userReply(1, "ok", issue(device));
        } else if (name.equals("refreshToken")) {
            String device = refreshDevice.remove(bearer(p.get("refreshToken")));
            if (device == null) {
                return userReply(5, "login again", null);
            }
            return userReply(1, "ok", issue(device));
        } else if (name.equals("getUserInfo") || name.equals("bind")) {
            String token = bearer(p.get("token"));
            String device = tokenDevice.get(token);
            if (device == null) {
                return name.equals("bind") ? userReply(3, "session invalid", null)
                        : userReply(expired.contains(token) ? 4 : 5, expired.contains(token) ? "token expired" : "login again", null);
            }
            if (name.equals("bind")) {
                if (isEmpty(p.get("pid")) || isEmpty(p.get("puid"))) {
                    return userReply(2, "no account to bind", null);
                }
                Map<String, String> binding = new HashMap<String, String>();
                binding.put("pid", p.get("pid"));
                binding.put("puid", p.get("puid"));
                binding.put("pname", p.get("pname"));
                bindings.put(device, binding);
                unbound.remove(device);
                return userReply(1, "bound", null);
            }
            Map<String, String> binding = bindings.get(device);
            JsonObject info = new JsonObject();
            info.addProperty("isPay", "0");
            info.addProperty("name", binding != null ? binding.get("pname") : "");
            info.addProperty("isBind", unbound.contains(device) ? "0" : "1");
            return userReply(1, "ok", info);
        } else if (name.equals("feedback")) {
            feedback.add(p);
            return userReply(1, "Thank you for your feedback", null);
        } else if (name.equals("getProInfo")) {
            return userReply(1, "ok", data("product.json"));
        } else if (name.equals("createOrder")) {
            // An order of the product for a signed-in account; no pay stand-in ever completes it.
            if (tokenDevice.get(bearer(p.get("token"))) == null) {
                return userReply(3, "session invalid", null);
            }
            if (isEmpty(p.get("pid")) || isEmpty(p.get("puid"))) {
                return userReply(2, "no account to pay for", null);
            }
            counter++;
            String orderInfo = orderInfo(p.get("platform"), "o" + counter, p.get("source"));
            if (orderInfo == null) {
                return userReply(2, "no such platform", null);
            }
            JsonObject order = new JsonObject();
            order.addProperty("orderInfo", orderInfo);
            return userReply(1, "ok", order);
        } else if (name.equals("unifiedorder") || name.equals("qpay_unified_order.cgi")) {
            // The wallets' merchant servers, for the test screen: a prepay id for the posted order.
            if (isEmpty(p.get("mch_id")) || isEmpty(p.get("out_trade_no")) || isEmpty(p.get("total_fee"))) {
                // Only mch_id, out_trade_no and total_fee are required here, and no signature is
                // checked. The real WeChat Pay unified order also requires fields such as appid,
                // nonce_str, body, notify_url and trade_type, and rejects a request whose sign
                // does not verify. Its answer also carries appid, mch_id, nonce_str, sign and
                // trade_type, where this one gives only the codes and a prepay_id.
                return "<xml><return_code>FAIL</return_code><return_msg>missing order fields</return_msg></xml>";
            }
            return "<xml><return_code>SUCCESS</return_code><result_code>SUCCESS</result_code><prepay_id>"
                    + prepayId(p.get("mch_id"), p.get("out_trade_no"), p.get("total_fee")) + "</prepay_id></xml>";
        }
        return null;
    }

    /**
     * The order text that the platform's pay() reads (1 Alipay, 2 QQ wallet, 3 WeChat, 4 Play) for
     * the product of product.json, signed with the merchant config of merchant.json; null for
     * another platform. The wallets get the prepay id their unified order would give.
     */
    static String orderInfo(String platform, String orderNo, String source) throws Exception {
        JsonObject product = data("product.json").getAsJsonObject();
        JsonObject merchant = data("merchant.json").getAsJsonObject();
        String amount = product.get("price").getAsString().replaceAll("[^0-9.]", "");
        String fee = String.valueOf(Math.round(Double.parseDouble(amount) * 100));
        String nonce = UUID.randomUUID().toString().replace("-", "");
        Map<String, String> order = new TreeMap<String, String>();
        if ("1".equals(platform)) {
            JsonObject content = new JsonObject();
            content.addProperty("out_trade_no", orderNo);
            content.addProperty("total_amount", amount);
            content.addProperty("subject", product.get("title").getAsString());
            content.addProperty("passback_params", source);
            order.put("app_id", merchant.getAsJsonObject("alipay").get("app_id").getAsString());
            order.put("biz_content", content.toString());
            order.put("charset", "utf-8");
            order.put("method", "alipay.trade.app.pay");
            order.put("timestamp", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
            order.put("version", "1.0");
            StringBuilder text = new StringBuilder();
            for (Map.Entry<String, String> entry : order.entrySet()) {
                text.append(text.length() > 0 ? "&" : "").append(entry.getKey()).append("=").append(URLEncoder.encode(entry.getValue(), "UTF-8"));
            }
            return text.toString();
        }
        JsonObject ids = merchant.getAsJsonObject("2".equals(platform) ? "qpay" : "wxpay");
        if ("2".equals(platform)) {
            // Signed as QPayPlatform signs: Base64 HMAC-SHA1 of the sorted pairs, key app_key + "&".
            order.put("appId", ids.get("app_id").getAsString());
            order.put("bargainorId", ids.get("partner_id").getAsString());
            order.put("nonce", nonce);
            order.put("pubAcc", "");
            order.put("tokenId", prepayId(ids.get("partner_id").getAsString(), orderNo, fee));
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec((ids.get("app_key").getAsString() + "&").getBytes("UTF-8"), "HmacSHA1"));
            order.put("sig", Base64.getEncoder().encodeToString(mac.doFinal(pairs(order).getBytes("UTF-8"))));
        } else if ("3".equals(platform)) {
            // Signed as WxPayPlatform signs: upper-case MD5 of the sorted pairs and key=partner_key.
            order.put("appid", ids.get("app_id").getAsString());
            order.put("noncestr", nonce);
            order.put("package", "Sign=WXPay");
            order.put("partnerid", ids.get("partner_id").getAsString());
            order.put("prepayid", prepayId(ids.get("partner_id").getAsString(), orderNo, fee));
            order.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
            order.put("sign", md5((pairs(order) + "&key=" + ids.get("partner_key").getAsString()).getBytes("UTF-8")).toUpperCase());
        } else if ("4".equals(platform)) {
            order.put("sku", product.get("sku").getAsString());
            order.put("type", "inapp");
            order.put("payload", orderNo);
        } else {
            return null;
        }
        JsonObject json = new JsonObject();
        for (Map.Entry<String, String> entry : order.entrySet()) {
            json.addProperty(entry.getKey(), entry.getValue());
        }
        return json.toString();
    }

    /** A wallet's prepay id: the same for the same merchant, order and fee. */
    static String prepayId(String merchant, String orderNo, String fee) throws Exception {
        return md5((merchant + "/" + orderNo + "/" + fee).getBytes("UTF-8"));
    }

    /** The sorted pairs as "k=v&k=v". */
    static String pairs(Map<String, String> sorted) {
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> entry : sorted.entrySet()) {
            text.append(text.length() > 0 ? "&" : "").append(entry.getKey()).append("=").append(entry.getValue());
        }
        return text.toString();
    }

    /** A new token pair for the device; the device's earlier token is no longer accepted. */
    static JsonObject issue(String device) {
        String old = deviceToken(device);
        if (old != null) {
            tokenDevice.remove(old);
            expired.add(old);
        }
        counter++;
        String token = "t" + counter + "-" + device;
        String refresh = "r" + counter + "-" + device;
        tokenDevice.put(token, device);
        refreshDevice.put(refresh, device);
        JsonObject data = new JsonObject();
        data.addProperty("token", token);
        data.addProperty("refreshToken", refresh);
        return data;
    }

    static String deviceToken(String device) {
        for (Map.Entry<String, String> entry : tokenDevice.entrySet()) {
            if (entry.getValue().equals(device)) {
                return entry.getKey();
            }
        }
        return null;
    }

    static String bearer(String value) {
        return value != null && value.startsWith("Bearer ") ? value.substring(7) : value;
    }

    static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    static String reply(String code, JsonElement data) {
        JsonObject reply = new JsonObject();
        reply.addProperty("code", code);
        reply.addProperty("msg", "ok");
        reply.add("data", data);
        return reply.toString();
    }

    static String userReply(int code, String msg, JsonElement data) {
        JsonObject reply = new JsonObject();
        reply.addProperty("code", code);
        reply.addProperty("msg", msg);
        if (data != null) {
            reply.add("data", data);
        }
        return reply.toString();
    }

    static JsonObject list(JsonElement items) {
        JsonObject list = new JsonObject();
        list.add("list", items);
        return list;
    }

    /** The items of a data file whose field equals the value (all items when the value is null). */
    static JsonArray filter(JsonElement file, String field, String value) {
        JsonArray items = file.isJsonArray() ? file.getAsJsonArray() : file.getAsJsonObject().getAsJsonArray("items");
        JsonArray out = new JsonArray();
        for (JsonElement item : items) {
            JsonElement v = item.getAsJsonObject().get(field);
            if (value == null || (v != null && value.equals(v.getAsString()))) {
                out.add(item);
            }
        }
        return out;
    }

    /** Page "index" (from 1) of "count" items; all items when count is not sent. */
    static JsonArray page(JsonArray items, Map<String, String> p) {
        int count = isEmpty(p.get("count")) ? items.size() : Integer.parseInt(p.get("count"));
        int index = isEmpty(p.get("index")) ? 1 : Integer.parseInt(p.get("index"));
        JsonArray out = new JsonArray();
        for (int i = (index - 1) * count; i < Math.min(items.size(), index * count); i++) {
            out.add(items.get(i));
        }
        return out;
    }

    static int compareVersions(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b == null ? new String[0] : b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = number(x, i) - number(y, i);
            if (d != 0) {
                return d;
            }
        }
        return 0;
    }

    static int number(String[] parts, int i) {
        try {
            return i < parts.length ? Integer.parseInt(parts[i].trim()) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Query parameters over the body's (a form or a JSON object). */
    static Map<String, String> params(HttpExchange exchange) throws IOException {
        Map<String, String> params = new LinkedHashMap<String, String>();
        String body = new String(readAll(exchange.getRequestBody()), "UTF-8");
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        if (contentType != null && contentType.contains("json") && body.trim().startsWith("{")) {
            for (Map.Entry<String, JsonElement> entry : new JsonParser().parse(body).getAsJsonObject().entrySet()) {
                JsonElement value = entry.getValue();
                params.put(entry.getKey(), value.isJsonNull() ? null : value.isJsonPrimitive() ? value.getAsString() : value.toString());
            }
        } else if (contentType != null && contentType.contains("xml")) {
            // A unified order: flat XML elements.
            for (Matcher m = XML_FIELD.matcher(body); m.find(); ) {
                params.put(m.group(1), m.group(2));
            }
        } else {
            decode(body, params);
        }
        decode(exchange.getRequestURI().getRawQuery(), params);
        return params;
    }

    static void decode(String query, Map<String, String> params) throws IOException {
        if (isEmpty(query)) {
            return;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            params.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    /** A JSON data file with "{base}", "{md5:f}" and "{size:f}" filled in. */
    static JsonElement data(String name) throws IOException {
        String text = overrides.containsKey(name) ? overrides.get(name) : new String(read(name), "UTF-8");
        Matcher m = FILE_VALUE.matcher(text.replace("{base}", base));
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            m.appendReplacement(sb, fileValue(m.group(1), m.group(2)));
        }
        m.appendTail(sb);
        return new JsonParser().parse(sb.toString());
    }

    static String fileValue(String kind, String name) {
        byte[] bytes;
        try {
            bytes = file(name);
        } catch (IOException e) {
            return "";
        }
        if (bytes == null) {
            return "";
        }
        if (kind.equals("size")) {
            return String.valueOf(bytes.length);
        }
        try {
            return md5(bytes);
        } catch (Exception e) {
            return "";
        }
    }

    /** Lower-case hex MD5. */
    static String md5(byte[] bytes) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    /** A file of data/files, or null if there is none. */
    static byte[] file(String name) throws IOException {
        if (name.contains("..")) {
            return null;
        }
        try {
            return read("files/" + name);
        } catch (IOException e) {
            return null;
        }
    }

    /** A data file, from the data folder or else from the class path. */
    static byte[] read(String name) throws IOException {
        File file = new File(System.getProperty(DATA_PROPERTY, "stubs/com/belribex/stubserver/data"), name);
        if (file.isFile()) {
            return Files.readAllBytes(file.toPath());
        }
        InputStream in = ApiStubServer.class.getResourceAsStream("data/" + name);
        if (in == null) {
            throw new IOException("no data file " + name);
        }
        return readAll(in);
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }
}
