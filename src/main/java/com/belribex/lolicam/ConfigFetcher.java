/*
 * Fetches remote configuration and applies it to local state. fetchConfig fills a map with the
 * timestamp, app id, channel, three device uuids, several device identifiers, build details, the
 * installation id and the stored validator values. ApiClient then signs the map and posts it to
 * the getConfig endpoint, with a new ConfigCallback as the receiver. On success the callback
 * parses the body into RemoteConfig and writes each section into UserInfoStore, AppConstants and
 * AppPrefs. Its static stickerNewId, templateNewId and firstInstall fields decide the badge flags.
 * The sections run in order, so an early return skips every later one, including the final
 * launch-ad request.
 */
package com.belribex.lolicam;

import com.google.gson.Gson;

import okhttp3.Call;

import okhttp3.Request;

import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;

import java.io.File;
import java.util.Map;

public class ConfigFetcher
{
    /**
     * Replaced by a fresh ConfigCallback on each fetchConfig call.
     */
    public ConfigCallback callback;

    public void fetchConfig()
    {
        callback = this.new ConfigCallback();
        final String baseUrl = StringUtils.appendTwo(new StringBuilder(), ApiClient.BASE_URL, "cameraSeries/getConfig.php");
        String mark = "baseUrl:" + baseUrl;
        // The same ts is sent as a parameter and passed to addSignature, so both use one
        // timestamp.
        String ts = AppUtils.currentTimeSeconds();
        String chn = LoliCamApplication.getChannel();

        Map<String, String> params = StringUtils.newHashMapWith("ts", ts);

        params.put("appId", ApiClient.appId);
        params.put("chn", chn);
        params.put("device", ProUtils.getDevice(LoliCamApplication.instance));

        // Variants 1, 2 and 3 are each sent twice: raw under uuidN and formatted by formatUuid
        // under uidN.
        String uuid1 = AppUtils.buildDeviceUuid(LoliCamApplication.instance, 1);
        params.put("uid", AppUtils.formatUuid(uuid1));
        params.put("uuid", uuid1);

        String uuid2 = AppUtils.buildDeviceUuid(LoliCamApplication.instance, 2);
        params.put("uid2", AppUtils.formatUuid(uuid2));
        params.put("uuid2", uuid2);

        String uuid3 = AppUtils.buildDeviceUuid(LoliCamApplication.instance, 3);
        params.put("uid3", AppUtils.formatUuid(uuid3));
        params.put("uuid3", uuid3);

        params.put("imei", DeviceIdProvider.getImei(LoliCamApplication.instance));
        params.put("androidId", DeviceIdProvider.getAndroidId(LoliCamApplication.instance));
        params.put("buildSerial", DeviceIdProvider.getBuildSerial(LoliCamApplication.instance));
        params.put("deviceId", AppUtils.getDid(LoliCamApplication.instance));

        params.put("brand", Build.BRAND);
        params.put("model", Build.MODEL);
        params.put("platformVersion", Build.VERSION.RELEASE);

        String installationId = DeviceIdProvider.loadIidCached(LoliCamApplication.instance, LoliCamApplication.instance.getPackageName(), "iid", false, true);
        // TextUtils.isEmpty treats null and "" alike, so either result falls back to the uncached
        // loadIid.
        if (TextUtils.isEmpty(installationId)) {
            installationId = DeviceIdProvider.loadIid(LoliCamApplication.instance, LoliCamApplication.instance.getPackageName(), "iid", false);
        }
        params.put("installationId", installationId);

        // Keys missing from the "validator" preferences are sent as empty strings, not left out.
        SharedPreferences prefs = LoliCamApplication.instance.getSharedPreferences("validator", 0);
        params.put("pid", prefs.getString("pid", ""));
        params.put("puid", prefs.getString("puid", ""));
        params.put("pname", prefs.getString("pname", ""));

        // Runs after every field above is in the map, then device info is added and the request is
        // posted.
        ApiClient.addSignature(params, ts);
        ApiClient.addDeviceInfo(params);
        ApiClient.post(baseUrl, params, callback);
    }

    /**
     * Receives the getConfig result; only onSuccess changes state, and onError leaves all stored
     * config as it was.
     */
    public class ConfigCallback extends HttpCallback
    {
        @Override
        public void onResponse(Request data, int id)
        {
        }

        @Override
        public void onSuccess(Object response, int id)
        {
            // The cast assumes the response object is the raw body String; another type throws
            // ClassCastException here.
            String body = (String) response;
            StringUtils.logConcatTwo("onResponse：complete:", body);
            RemoteConfig responseData = null;
            // A parse failure is swallowed and leaves responseData null, which the next check
            // treats like a rejected response.
            try
            {
                responseData = new Gson().fromJson(body, RemoteConfig.class);
            }
            catch (Exception e)
            {
            }
            // Only code "0" goes on; for example code "1", a missing code or bad JSON ends here
            // with nothing saved.
            if (responseData == null || responseData.getCode() == null || !responseData.getCode().equals("0"))
            {
                return;
            }
            RemoteConfig.ConfigData configData = responseData.getData();
            if (configData == null)
            {
                return;
            }
            // Only the in-memory static field is set here, to the string form of isAppCheck.
            UserInfoStore.adGifBox = String.valueOf(configData.isAppCheck());

            // The list is serialized back to JSON. If the result is "", the method returns at once
            // and skips the ad switches, URLs, update check and launch ad.
            if (configData.getFullScreen() != null && configData.getFullScreen().size() > 0)
            {
                Gson jsonParser = new Gson();
                String fullScreenData = "";
                try
                {
                    fullScreenData = jsonParser.toJson(configData.getFullScreen());
                }
                catch (Exception e)
                {
                }
                if (fullScreenData.equals(""))
                {
                    return;
                }
                UserInfoStore.saveString(LoliCamApplication.instance, "fullScreen", fullScreenData);
            }

            if (configData.getProShowLimit() != null)
            {
                // Stores the app-launch and save-click limits as two separate ints.
                UserInfoStore.saveInt(LoliCamApplication.instance, "showProLaunch", configData.getProShowLimit().getAppLaunch());
                UserInfoStore.saveInt(LoliCamApplication.instance, "showProSave", configData.getProShowLimit().getClickSave());
            }

            if (configData.getStickerNew() != null)
            {
                if (configData.getStickerNew().getId() != null)
                {
                    String stickerNewId = configData.getStickerNew().getId();
                    // The badge flag is set only for a non-"0" id that differs from
                    // UserInfoStore.stickerNewId, and only when firstInstall is non-empty. The id
                    // itself is stored either way.
                    if (!stickerNewId.equals("0") && !stickerNewId.equals(UserInfoStore.stickerNewId) && !UserInfoStore.firstInstall.equals(""))
                    {
                        UserInfoStore.saveLong(LoliCamApplication.instance, "stickerNewShow", 1L);
                    }
                    UserInfoStore.saveString(LoliCamApplication.instance, "stickerNewId", stickerNewId);
                }
            }

            if (configData.getTemplateNew() != null)
            {
                if (configData.getTemplateNew().getId() != null)
                {
                    String templateNewId = configData.getTemplateNew().getId();
                    // Same rule as the sticker id: id "5" set the badge only if the stored id
                    // differs and firstInstall is non-empty; "0" never sets it.
                    if (!templateNewId.equals("0") && !templateNewId.equals(UserInfoStore.templateNewId) && !UserInfoStore.firstInstall.equals(""))
                    {
                        UserInfoStore.saveLong(LoliCamApplication.instance, "templatNewShow", 1L);
                    }
                    UserInfoStore.saveString(LoliCamApplication.instance, "templatNewId", templateNewId);
                }
            }

            // AdUtils gets the raw body, not the parsed object, so it reads its own fields from
            // the JSON.
            AdUtils.parseConfig(body);

            // The switches are the strings "true" or "false", stored as strings as loadConfig reads
            // them. A null adSwitch throws inside this block; the throw is swallowed.
            try
            {
                UserInfoStore.saveString(LoliCamApplication.instance, "adSetting", configData.getAdSwitch().getSetting());
                UserInfoStore.saveString(LoliCamApplication.instance, "adInterstitial", configData.getAdSwitch().getInterstitial());
                UserInfoStore.saveString(LoliCamApplication.instance, "adPhotoBanner", configData.getAdSwitch().getBanner());
                UserInfoStore.saveString(LoliCamApplication.instance, "adQuitApp", configData.getAdSwitch().getQuitApp());
                UserInfoStore.saveString(LoliCamApplication.instance, "adQuitPicEdit", configData.getAdSwitch().getQuitPicEdit());
                UserInfoStore.saveString(LoliCamApplication.instance, "adLaunch", configData.getAdSwitch().getLaunch());
                UserInfoStore.saveString(LoliCamApplication.instance, "adGifBox", configData.getAdSwitch().getGifBox());

                UserInfoStore.saveString(LoliCamApplication.instance, "navigationBanner", configData.getAdSwitch().getHomeBanner());
                UserInfoStore.saveString(LoliCamApplication.instance, "navigationGallery", configData.getAdSwitch().getHomeGallery());
            }
            catch (java.lang.Exception ignored)
            {
            }

            // A null or empty URL keeps the previous static value.
            if (configData.getShareUrl() != null)
            {
                if (!configData.getShareUrl().equals(""))
                {
                    AppConstants.shareUrl = configData.getShareUrl();
                }
            }

            if (configData.getHelpUrl() != null)
            {
                if (!configData.getHelpUrl().equals(""))
                {
                    AppConstants.helpUrl = configData.getHelpUrl();
                }
            }

            if (configData.getPrivacyPolicyUrl() != null)
            {
                if (!configData.getPrivacyPolicyUrl().equals(""))
                {
                    // These two URLs go to AppPrefs, so they persist, unlike shareUrl and helpUrl,
                    // which live only in static fields.
                    AppPrefs.getInstance(LoliCamApplication.instance).putValue("privacyPolicyUrl", configData.getPrivacyPolicyUrl());
                }
            }
            if (configData.getUserProtocolUrl() != null)
            {
                if (!configData.getUserProtocolUrl().equals(""))
                {
                    AppPrefs.getInstance(LoliCamApplication.instance).putValue("userProtocolUrl", configData.getUserProtocolUrl());
                }
            }

            if (configData.getInterstitialProSwitch() != null)
            {
                AppPrefs.getInstance(LoliCamApplication.instance).setStartProSwitch(configData.getInterstitialProSwitch().isProSwitch());
                AppPrefs.getInstance(LoliCamApplication.instance).setStartProBeforeSave(configData.getInterstitialProSwitch().isBeforeSave());
                AppPrefs.getInstance(LoliCamApplication.instance).putValue("interstitialProUrl", configData.getInterstitialProSwitch().getUrl());
            }

            if (configData.getGift() != null)
            {
                UserInfoStore.saveString(LoliCamApplication.instance, "giftIcon", configData.getGift().getIcon());
                UserInfoStore.saveString(LoliCamApplication.instance, "giftUrl", configData.getGift().getUrl());
            }

            // The update check is skipped when the server sends no version or the application
            // instance is null.
            if (configData.getLatestAppVer() != null)
            {
                if (LoliCamApplication.instance != null)
                {
                    AppVersion version = new AppVersion(LoliCamApplication.getAppVersion());
                    AppVersion serverVersion = new AppVersion(configData.getLatestAppVer());
                    // If the local version sorts below the server version, isNeedUpdate is set and
                    // the method returns, so no launch ad is requested.
                    if (version.compareTo(serverVersion) < 0)
                    {
                        UserInfoStore.saveBoolean(LoliCamApplication.instance, "isNeedUpdate", true);
                        return;
                    }
                    else
                    {
                        // When no update is needed, any update APK at the stored path is deleted,
                        // ignoring the result, and the flag is cleared.
                        File file = new File(AppConstants.getUpdateApkPath());
                        file.delete();
                        UserInfoStore.saveBoolean(LoliCamApplication.instance, "isNeedUpdate", false);
                    }
                }
            }

            {
                // Reached only if no earlier step returned; the request fires only while the
                // welcome screen exists and is not finishing.
                if (WelcomeActivity.instance != null)
                {
                    if (!WelcomeActivity.instance.isFinishing())
                    {
                        WelcomeActivity.instance.requestLaunchAd();
                    }
                }
            }
        }

        @Override
        public void onStart(int id)
        {
        }

        @Override
        public void onProgress(float progress, long total, int id)
        {
            StringBuilder sb = StringUtils.newBuilder("inProgress:");
            // The cast truncates, so 0.999 gives 99 and 0.5 gives 50.
            sb.append((int) (progress * 100));
            String mark = sb.toString();
        }

        @Override
        public void onError(Call call, Exception e, int id)
        {
            // Errors are only printed; nothing is retried and no stored config changes.
            e.printStackTrace();
            String mark = "onError:" + e.getMessage();
        }
    }
}
