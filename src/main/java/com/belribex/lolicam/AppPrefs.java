/*
 * Wraps the app's default SharedPreferences to read and write a few flags, a launch counter and
 * two notice URLs. getInstance lazily builds one shared object, and every instance works on the
 * single static prefs field. Reads fall back to defaults when a key is absent. All writes go
 * through putValue, which picks the typed editor method and commits asynchronously with apply, so
 * a read right after a write in the same process already sees the new value.
 */
package com.belribex.lolicam;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class AppPrefs {

    /**
     * Volatile so the double-checked locking in getInstance never publishes a half-built instance
     * to another thread.
     */
    public static volatile AppPrefs instance = null;
    public static SharedPreferences prefs;



    /**
     * The constructor is public and reassigns the static prefs, so any new AppPrefs changes
     * where every instance reads and writes.
     */
    public AppPrefs(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static AppPrefs getInstance(Context context) {
        // The context is only used on the first call. Later calls return the existing object and
        // ignore their argument.
        if (instance == null) {
            synchronized (AppPrefs.class) {
                if (instance == null) {
                    instance = new AppPrefs(context);
                }
            }
        }
        return instance;
    }

    /**
     * @param startProSwitch
     */
    public void setStartProBeforeSave(boolean startProSwitch) {
        putValue("startProBeforeSvae", startProSwitch);
    }

    /**
     * @param smartSwitch
     */
    public void setStartProSwitch(boolean smartSwitch) {
        putValue("startProSwitch", smartSwitch);
    }





    /**
     * 显示文字编辑提示标签
     *
     * @return tip or not
     */
    public boolean isTextTapTit() {
        return prefs.getBoolean("textTapTit", true);
    }

    /**
     * 获取用户协议url
     */
    public String getUserProtocolUrl() {
        String url = "";
        // A stored userProtocolUrl wins. Otherwise the default depends on which app variant is
        // running, and it is an empty string when neither check matches.
        if (AppUtils.isSphotoApp(LoliCamApplication.instance)) {
            url = "https://cdn.example/apps/others/notice/protocol.html?appName=Sphoto";
        } else if (AppUtils.isVaporApp(LoliCamApplication.instance)) {
            url = "https://cdn.example/apps/others/notice/protocol.html?appName=蒸汽波相机";
        }
        return prefs.getString("userProtocolUrl", url);
    }

    /**
     * 隐藏文字编辑提示标签
     */
    public void hideTextTapTit() {
        putValue("textTapTit", false);
    }

    /**
     * 获取隐私政策
     */
    public String getPrivacyPolicyUrl() {
        String url = "";
        // Same rule as the protocol URL: a saved value overrides the variant default, which is
        // empty for any other variant.
        if (AppUtils.isSphotoApp(LoliCamApplication.instance)) {
            url = "https://cdn.example/apps/others/notice/policy.html?appName=Sphoto";
        } else if (AppUtils.isVaporApp(LoliCamApplication.instance)) {
            url = "https://cdn.example/apps/others/notice/policy.html?appName=蒸汽波相机";
        }
        return prefs.getString("privacyPolicyUrl", url);
    }

    /**
     * 高清模式
     */
    public boolean isHighQuality() {
        return prefs.getBoolean("highQuality", false);
    }

    /**
     * 保存app启动次数
     *
     * @param num
     */
    public void setAppStartCount(int num) {
        putValue("appStartCount", num);
    }

    /**
     * 获取app启动次数
     */
    public int getAppStartCount() {
        return prefs.getInt("appStartCount", 0);
    }

    /**
     * 设置高清模式
     *
     * @param isHighQuality
     */
    public void setHighQuality(boolean isHighQuality) {
        putValue("highQuality", isHighQuality);
    }


    public final void putValue(String key, Object value) {
        // Only String, Integer and Boolean values are written. A value of any other type, or null,
        // adds nothing to the editor, yet apply still runs.
        SharedPreferences.Editor editor = prefs.edit();
        if (value instanceof String) {
            editor.putString(key, (String) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        }
        editor.apply();
    }


}
