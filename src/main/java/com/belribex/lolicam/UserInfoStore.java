/*
 * Keeps user and app settings in the private SharedPreferences file "User_Infos" and mirrors
 * selected keys into public static fields. Each save method writes one key with apply() and then
 * calls loadConfig, which rereads every mirrored key. Because apply() updates the in-memory copy
 * at once, the statics reflect the latest write in the same process. Until loadConfig first runs
 * with a valid Context, the statics hold their initial empty strings, zeros and false.
 */
package com.belribex.lolicam;

import android.content.Context;
import android.content.SharedPreferences;

public class UserInfoStore {
    public static boolean isNeedUpdate;
    public static String updateConfig = "";
    public static String extraInfo = "";
    public static String giftIcon = "";
    public static String giftUrl = "";
    public static String adPhotoBanner = "";
    public static String adInterstitial = "";
    public static String adSetting = "";
    public static String adLaunch = "";// 启动页广告
    public static String adQuitApp = "";// 退出广告
    public static String adQuitPicEdit = "";
    public static String adGifBox = "";

    public static String appCode = "";
    public static String stickerNewId = "";
    public static long stickerNewShow;
    public static String templateNewId = "";
    public static long templateNewShow;
    public static String firstInstall = "";
    public static int showProSave;
    public static int showProLaunch;
    public static SharedPreferences prefs;// 操作本地配置文件方法

    /**
     * 存入配置文件，布尔值
     */
    public static void saveBoolean(Context context, String key, boolean value) {
        prefs = context.getSharedPreferences("User_Infos",
                Context.MODE_PRIVATE);
        prefs.edit().putBoolean(key, value).apply(); // 第一个参数是key，第二个是存入的数据
        //插入数据后重新加载
        loadConfig(context);
    }

    /**
     * 存入配置文件，字符
     */
    public static void saveString(Context context, String key, String value) {
        prefs = context.getSharedPreferences("User_Infos",
                Context.MODE_PRIVATE);
        prefs.edit().putString(key, value).apply(); // 第一个参数是key，第二个是存入的数据
        //插入数据后重新加载
        loadConfig(context);
    }

    /**
     * 存入配置文件，存入数值
     */
    public static void saveInt(Context context, String key, int value) {
        prefs = context.getSharedPreferences("User_Infos",
                Context.MODE_PRIVATE);
        // Of the int keys, only showProLaunch and showProSave are mirrored; any other int key is
        // stored but never loaded into a field.
        prefs.edit().putInt(key, value).apply();
        //插入数据后重新加载
        loadConfig(context);
    }

    /**
     * 加载配置文件信息到静态字段中
     */
    public static void loadConfig(Context context) {
        prefs = context.getSharedPreferences("User_Infos",
                Context.MODE_PRIVATE);

        // These reads, and those of firstBinding and the three isShow switches, set no field, so
        // saving those keys changes only the file.
        prefs.getString("firstintocutpast", "o");
        prefs.getString("languagetype", "11");
        prefs.getString("guanfangtypelist", "");
        updateConfig = prefs.getString("updateConfig", "");
        isNeedUpdate = prefs.getBoolean("isNeedUpdate", false);
        giftIcon = prefs.getString("giftIcon", "");
        giftUrl = prefs.getString("giftUrl", "");
        adPhotoBanner = prefs.getString("adPhotoBanner", "");
        adInterstitial = prefs.getString("adInterstitial", "");
        adSetting = prefs.getString("adSetting", "");
        // Key and field names differ here and below: appCode is stored under "appcode",
        // templateNewId under "templatNewId" and templateNewShow under "templatNewShow". Callers
        // of the save methods must pass these exact keys.
        appCode = prefs.getString("appcode", "");
        prefs.getString("firstBinding", "");
        stickerNewId = prefs.getString("stickerNewId", "");
        templateNewId = prefs.getString("templatNewId", "");
        stickerNewShow = prefs.getLong("stickerNewShow", 0L);
        templateNewShow = prefs.getLong("templatNewShow", 0L);
        firstInstall = prefs.getString("firstInstall", "");
        adQuitApp = prefs.getString("adQuitApp", "");
        adQuitPicEdit = prefs.getString("adQuitPicEdit", "");
        // adLaunch defaults to "true" when the key was never saved, while the other ad strings
        // default to empty.
        adLaunch = prefs.getString("adLaunch", "true");
        // The gift-box ad switch is read and dropped: adGifBox holds the config's appCheck, which
        // ConfigFetcher sets and the home and main screens test ("false" closes them).
        prefs.getString("adGifBox", "");
        // 全屏广告
        prefs.getString("fullScreen", "");
        // Both show-pro counters default to 3 when unset.
        showProLaunch = prefs.getInt("showProLaunch", 3);
        showProSave = prefs.getInt("showProSave", 3);
        prefs.getBoolean("isShowMainAd", true);
        prefs.getBoolean("isShowEditBackAd", true);
        prefs.getBoolean("isShowSaveAd", true);
    }

    /**
     * 存入配置文件，长整数
     */
    public static void  saveLong(Context context,String key,long value){
        prefs = context.getSharedPreferences("User_Infos",
                Context.MODE_PRIVATE);
        // stickerNewShow and templatNewShow are the only long keys that loadConfig mirrors.
        prefs.edit().putLong(key,value).apply();
        loadConfig(context);
    }
}
