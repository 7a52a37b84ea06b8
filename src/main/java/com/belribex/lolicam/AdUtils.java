/*
 * Parses a remote ad configuration from JSON and sends ad reports and usage stats to the server.
 * parseConfig fills the shared statics adConfig and trackingUrl, and reportAdEvent reads both.
 * Reports are therefore sent only after a configuration with an ad section has been parsed; before
 * that adConfig is null and the call does nothing. reportAdEvent picks an ad slot from the content
 * type, builds a query from that slot's fields and fires an async GET. reportStats signs a
 * parameter map and posts the stats list as JSON.
 */
package com.belribex.lolicam;

import com.google.gson.Gson;

import java.io.IOException;
import java.util.List;
import java.util.Map;

public class AdUtils {

    /**
     * Base URL for ad reports, taken from the parsed configuration; it stays null until
     * parseConfig succeeds.
     */
    public static String trackingUrl;
    public static RemoteConfig adConfig;
    public static List<AdInfo> adEvents;

    /**
     * The substring checks for "code" and "tjUrl" act as a pre-filter: null or unrelated text
     * leaves the previous adConfig and trackingUrl as they were. The getter chain below expects
     * the JSON to contain data and its ad config.
     */
    public static void parseConfig(String config) {
        if ((config != null) && (config.contains("code")) && (config.contains("tjUrl"))) {
            Gson parser = new Gson();
            adConfig = parser.fromJson(config, RemoteConfig.class);
            trackingUrl = adConfig.getData().getAdConfig().getTjUrl();
        }
    }

    public static AdInfo createEvent(int contentType, int adType, String adId) {
        AdInfo event = new AdInfo();
        event.setContentType(contentType);
        event.setAdType(adType);
        event.setAdId(adId);
        return event;
    }

    /**
     * Only the exact string "1" enables reporting; null, "0", "true" or " 1" all skip it.
     */
    public static void reportAdIfEnabled(int contentType, int adType, String adId, String enabled) {
        if ((enabled != null) && (enabled.equals("1"))) {
            reportAdEvent(contentType, adType, adId);
        }
    }

    public static void reportAdEvent(int contentType, int adType, String adId) {
        AdItem adItem = null;
        LoliCamApplication application = LoliCamApplication.instance;
        String description = "自主事件adType ： " + adType + " ；自主事件adId ： " + adId;

        if ((adConfig != null) && (adConfig.getData() != null) && (adConfig.getData().getAdConfig() != null)) {
            // Maps contentType to an ad slot: 1 setting, 2 banner, 3 interstitial, 4 quitApp, 5
            // quitPicEdit, 6 launch, 7 and 10 both gifBox, 11 homeBanner, 12 homeGallery. Any
            // other value, such as 8 or 9, leaves adItem null, so no request is sent.
            switch (contentType) {
                case 1:
                    adItem = adConfig.getData().getAdConfig().getSetting();
                    break;
                case 2:
                    adItem = adConfig.getData().getAdConfig().getBanner();
                    break;
                case 3:
                    adItem = adConfig.getData().getAdConfig().getInterstitial();
                    break;
                case 4:
                    adItem = adConfig.getData().getAdConfig().getQuitApp();
                    break;
                case 5:
                    adItem = adConfig.getData().getAdConfig().getQuitPicEdit();
                    break;
                case 6:
                    adItem = adConfig.getData().getAdConfig().getLaunch();
                    break;
                case 7:
                case 10:
                    adItem = adConfig.getData().getAdConfig().getGifBox();
                    break;
                case 11:
                    adItem = adConfig.getData().getAdConfig().getHomeBanner();
                    break;
                case 12:
                    adItem = adConfig.getData().getAdConfig().getHomeGallery();
                    break;
                default:
                    break;
            }
        }

        if (adItem != null) {
            String appId = adItem.getAppId();
            String posType = adItem.getPosType();
            // The slot's extra array supplies query parameter names: element 0 names the ad id
            // parameter and element 1 names the pro parameter, so it must hold at least two
            // entries.
            String adIdName = adItem.getExtra()[0];
            String proParamName = adItem.getExtra()[1];

            // Example with appId A, posType P, extra {"aid","pp"} and adId 7: the query becomes
            // ?appId=A&posType=P&aid=7&pp=<pro param>, and &eventId=... is appended further down.
            StringBuilder sb = new StringBuilder();
            sb.append("?appId=")
                .append(appId)
                .append("&posType=")
                .append(posType)
                .append("&");
            sb.append(adIdName).append("=").append(adId).append("&");
            sb.append(proParamName).append("=").append(ProUtils.getProParam(LoliCamApplication
                .instance));
            String eventId = null;
            // adType 1 to 4 selects eventId index adType minus 1. Any other adType leaves eventId
            // null, which StringBuilder appends as the text "null".
            switch (adType) {
                case 1:
                    eventId = adItem.getEventId()[0];
                    break;
                case 2:
                    eventId = adItem.getEventId()[1];
                    break;
                case 3:
                    eventId = adItem.getEventId()[2];
                    break;
                case 4:
                    eventId = adItem.getEventId()[3];
                default:
                    break;
            }
            sb.append("&eventId=").append(eventId);
            String finalUrl = StringUtils.appendTwo(new StringBuilder(), trackingUrl, sb
                .toString());

            ResponseCallback callback = new AdReportCallback(finalUrl);
            // The GET runs asynchronously, so this method returns before any reply arrives.
            AppUtils.httpGetAsync(finalUrl, (Map) null, callback);
        }
    }

    /**
     * Builds a form from ts (current time in seconds), appId and appversion, then adds sign and
     * finally metaJson, which is the stats list serialized by Gson, and posts it asynchronously. A
     * null list serializes to "null" and skips the loop.
     */
    public static void reportStats(List<StatItem> stats) {
        String url = StringUtils.appendTwo(new StringBuilder(), ApiClient.BASE_URL,
            "lolicam/resStat.php");
        String time = AppUtils.currentTimeSeconds();
        Map<String, String> params = StringUtils.newHashMapWith("ts", time);
        params.put("appId", ApiClient.appId);
        params.put("appversion", LoliCamApplication.getVersionName());
        // The signed text is the builder returned by putAndNewBuilder for osid "2", followed by
        // appId, the same time string used for ts, and appSecret. Reading the time once keeps ts
        // and the signature in step.
        String sign = SignUtil.sign(
                StringUtils.putAndNewBuilder(params, "osid", "2")
                        .append(ApiClient.appId)
                        .append(time)
                        .append(ApiClient.appSecret).toString());
        params.put("sign", sign);
        Gson parser = new Gson();
        params.put("metaJson", parser.toJson(stats));

        AppUtils.StringResponseHandler callback =
            new AppUtils.StringResponseHandler() {
                @Override
                public void onResponse(int statusCode, Object response) {
                    String result = (String) response;
                }

                @Override
                public void onError(IOException e) {
                }
            };

        AppUtils.httpPostAsync(url, params, callback);
        if (stats != null) {
            for (StatItem item : stats) {
                if (item == null) {
                    continue;
                }
                LoliCamApplication application = LoliCamApplication.instance;
                String description = StringUtils.newBuilder("自主事件Type ： ")
                        .append(item.getType())
                        .append(" ；自主事件sId ： ")
                        .append(item.getSid())
                        .append(" ；自主事件tId ： ")
                        .append(item.getTid())
                        .toString();
            }
        }
    }
}
