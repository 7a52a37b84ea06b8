/*
 * Sets up process-wide state when the app starts and exposes it through static fields. onCreate
 * records the instance and context, then configures locale handling, the HTTP client, device info,
 * network monitoring, the Fresco image pipeline, crash logging and an activity lifecycle tracker
 * that logs page transitions. Analytics and Umeng sharing start in onCreate only when
 * "is_installed" is already true; otherwise onFirstInstall does this later and sets initialized.
 * attachBaseContext installs secondary dex files first, static helpers read the version and
 * channel from the package manager, and instance methods cover config fetching, apk downloads and
 * a cached ad list.
 */
package com.belribex.lolicam;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.facebook.cache.disk.DiskCacheConfig;
import com.facebook.common.internal.Supplier;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.cache.MemoryCacheParams;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.producers.HttpUrlConnectionNetworkFetcher;
import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.UMShareAPI;
import com.belribex.vapor.R;

import java.io.File;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 应用入口
 */
public class LoliCamApplication extends Application {
    /**
     * Set at the start of onCreate; every static helper here dereferences it, so none of them may
     * be called before that point.
     */
    public static LoliCamApplication instance;

    /** The application context, set first in onCreate; ApiClient's static setup reads it. */
    public static Context appContext;

    /**
     * Built in onCreate after the HTTP client is set up; other screens read deviceId and toJson
     * from it.
     */
    public static DeviceInfo deviceInfo;

    /**
     * Holds the tracker registered at the end of onCreate so that other classes can reach it.
     */
    public static ActivityLifecycleTracker lifecycleTracker;

    /**
     * Returns versionName, or "" when the package manager does not know the package.
     */
    public static String getVersionName() {
        PackageManager packageManager = instance.getPackageManager();
        try {
            PackageInfo info = packageManager.getPackageInfo(instance.getPackageName(), 0);
            return info.versionName;
        } catch (PackageManager.NameNotFoundException ignore) {
            return "";
        }
    }

    /** The app's version code as a string (the "appversion" of the launch requests). */
    public static String getAppCode() {
        try {
            // versionCode is an int, so for example 123 becomes "123".
            return String.valueOf(instance.getPackageManager().getPackageInfo(instance.getPackageName(), 0).versionCode);
        } catch (PackageManager.NameNotFoundException ignore) {
            return "";
        }
    }

    /**
     * Returns the same value as getVersionName, the version name rather than the code.
     */
    public static String getAppVersion() {
        return getVersionName();
    }

    /** The distribution channel from the manifest meta-data UMENG_CHANNEL; "" when absent. */
    public static String getChannel() {
        try {
            ApplicationInfo info = instance.getPackageManager().getApplicationInfo(instance.getPackageName(),
                    PackageManager.GET_META_DATA);
            // The value is read as an Object because a numeric-looking meta-data entry is stored
            // as an Integer rather than a String; String.valueOf handles either form.
            Object channel = info.metaData == null ? null : info.metaData.get("UMENG_CHANNEL");
            return channel == null ? "" : String.valueOf(channel);
        } catch (PackageManager.NameNotFoundException ignore) {
            return "";
        }
    }

    /** Starts the analytics that onCreate skips before the first install is recorded. */
    public static void initAnalytics() {
        Analytics.init(instance);
    }

    /**
     * Same effect as initAnalytics.
     */
    public static void init() {
        initAnalytics();
    }

    /**
     * Reported by isReady; it stays false until analytics and Umeng are set up, either in onCreate
     * or in onFirstInstall.
     */
    public boolean initialized = false;

    /** True while an apk download runs (set by the download notification and FileUtils). */
    public boolean downloading;

    public boolean isReady() {
        return initialized;
    }

    /**
     * The launch screen binds itself when it loads its data: the remote config is fetched then,
     * and its answer reaches the screen through WelcomeActivity.instance.
     */
    public void bindActivity(WelcomeActivity activity) {
        loadConfig(activity);
    }

    /** Runs the setup onCreate skipped while "is_installed" was false. */
    public void onFirstInstall() {
        // Follows the same order as the installed branch of onCreate (analytics, then Umeng, then
        // the flag), so isReady becomes true only after both are set up.
        Analytics.init(this);
        initUmeng();
        initialized = true;
    }


    @Override
    public void attachBaseContext(Context context) {
        super.attachBaseContext(context);
        // Skipped once MultiDexInstaller reports that installation has already happened.
        if (!MultiDexInstaller.installed) {
            int sdkInt = Build.VERSION.SDK_INT;
            Context source = this;
            ApplicationInfo appInfo = null;
            // A failing getApplicationInfo is ignored and leaves appInfo null, which skips
            // installation. Any exception from install itself is logged and rethrown as a
            // RuntimeException, which stops the app from starting.
            try {
                try {
                    appInfo = getApplicationInfo();
                } catch (RuntimeException ignore) {
                }
                if (appInfo != null) {
                    File sourceDir = new File(appInfo.sourceDir);
                    File dataRootDir = new File(appInfo.dataDir);
                    MultiDexInstaller.install(source, sourceDir,
                            dataRootDir, "secondary-dexes", "");
                }
            } catch (Exception e) {
                Log.e("MultiDex", "MultiDex installation failure", e);
                String message = StringUtils.newBuilder("MultiDex installation failed (")
                        .append(e.getMessage()).append(").")
                        .toString();
                throw new RuntimeException(message);
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Lets LocaleHelper react to configuration changes such as a change of system language.
        LocaleHelper.onConfigurationChanged(this, newConfig);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The instance is set first because the package check below and every static helper read
        // it.
        LoliCamApplication.instance = this;
        appContext = getApplicationContext();

        boolean isGPE = getResources().getBoolean(R.bool.is_google_play_edition);
        // The translator limits the supported locales to simplified Chinese, traditional Chinese
        // and English.
        LocaleHelper.SupportedLocaleTranslator translator = new LocaleHelper.SupportedLocaleTranslator(
                new Locale[]{LocaleHelper.simplifiedChinese
                        , LocaleHelper.traditionalChinese
                        , LocaleHelper.english}
        );
        LocaleHelper.setTranslator(translator);
        // The five listed package names pass a null locale to LocaleHelper.initialize, while any
        // other package passes simplifiedChinese.
        boolean allowedSpokenLanguage = "com.belribex.lolicam".equals(instance.getPackageName())
                || "com.belribex.vapor".equals(instance.getPackageName())
                || "com.cameras.sphoto".equals(instance.getPackageName())
                || "com.cameraapp.beautyeditor".equals(instance.getPackageName())
                || "com.cameraapp.stickereditor".equals(instance.getPackageName());
        if (allowedSpokenLanguage) {
            LocaleHelper.initialize(this, null, true);
        } else {
            LocaleHelper.initialize(this, LocaleHelper.simplifiedChinese, true);
        }

        // Set up before device info and the network monitor; screens send their requests through
        // ApiClient.
        ApiClient.initHttpClient();

        getResources().getString(R.string.ad_app_id);
        deviceInfo = DeviceInfo.create(this);
        // 线程池
        final int MIN_THREADS_COUNT = 20;
        final int MAX_THREADS_COUNT = 200;
        final int KEEP_ALIVE_TIME = 10;
        new ThreadPoolExecutor(MIN_THREADS_COUNT, MAX_THREADS_COUNT, KEEP_ALIVE_TIME,
                TimeUnit.SECONDS, new LinkedBlockingQueue<>());

        NetworkMonitor.init(this);
        initImageLoader();

        // "is_installed" controls whether analytics and sharing are set up here; when it is false,
        // onFirstInstall runs the same steps later.
        boolean isInstalled = PreferenceHelper.getBoolean(this, "is_installed");

        if (isInstalled) {
            Analytics.init(this);
            initUmeng();
            // isReady: ads may be asked for once the SDKs are set up after consent.
            initialized = true;
        }

        // Crash logging starts whatever the value of is_installed, and the values below are
        // attached to it as custom keys.
        Logger2.initLogger(this, getResources().getString(R.string.bugly_id), this.getAnalyticsId());
        Logger2.start();
        Logger2.setCustomValue(this, "buildTime", "2021-10-25T16:53:23.993+0800");
        Logger2.setCustomValue(this, "buildGitSha", "de181fc1");
        Logger2.setCustomValue(this, "buildUser", "build-user");
        Logger2.setCustomValue(this, "isGP", isGPE + "");
        // Each page callback logs an AppPageEvent. Paused and resumed also record the current page
        // as crashActivity with a [bg] or [fg] prefix, and app exit sets it to "background", so a
        // crash report names the last page and whether it was in front.
        lifecycleTracker = new ActivityLifecycleTracker() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                super.onActivityCreated(activity, savedInstanceState);

                String className = activity.getClass().getName();
                Logger2.logEvent("AppPageEvent", "onActivityCreated: " + className);
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                super.onActivityDestroyed(activity);

                String className = activity.getClass().getName();
                Logger2.logEvent("AppPageEvent", "onActivityDestroyed: " + className);
            }

            @Override
            public void onActivityPaused(Activity activity) {
                super.onActivityPaused(activity);

                final String className = activity.getClass().getName();
                Logger2.logEvent("AppPageEvent", "onActivityPaused: " + className);
                Logger2.setCustomValue(activity, "crashActivity", "[bg]" + className);
            }

            @Override
            public void onActivityResumed(Activity activity) {
                super.onActivityResumed(activity);

                final String className = activity.getClass().getName();
                Logger2.logEvent("AppPageEvent", "onActivityResumed: " + className);
                Logger2.setCustomValue(activity, "crashActivity", "[fg]" + className);
            }

            @Override
            public void onActivityStarted(Activity activity) {
                super.onActivityStarted(activity);

                String className = activity.getClass().getName();
                Logger2.logEvent("AppPageEvent", "onActivityStarted: " + className);
            }

            @Override
            public void onActivityStopped(Activity activity) {
                super.onActivityStopped(activity);

                String className = activity.getClass().getName();
                Logger2.logEvent("AppPageEvent", "onActivityStopped: " + className);
            }

            // App-level enter, resume, pause and exit events use debug logging instead of
            // logEvent.
            @Override
            public void onEnterApp(Activity bottomActivity) {
                super.onEnterApp(bottomActivity);

                Logger2.logDebug("AppPageEvent", "onAppEnter: " + bottomActivity.getClass().getName());
            }

            @Override
            public void onAppResume(Activity topActivity, boolean fromBackground) {
                super.onAppResume(topActivity, fromBackground);

                Logger2.logDebug("AppPageEvent", "onAppResume: " + topActivity.getClass().getName());
            }

            @Override
            public void onAppPause(Activity topActivity, boolean toBackground) {
                super.onAppPause(topActivity, toBackground);

                Logger2.logDebug("AppPageEvent", "onAppPause: " + topActivity.getClass().getName());
            }

            @Override
            public void onExitApp(Activity topActivity) {
                super.onExitApp(topActivity);

                Logger2.logDebug("AppPageEvent", "onAppExit: " + topActivity.getClass().getName());
                Logger2.setCustomValue(topActivity, "crashActivity", "background");
            }

            @Override
            public void onHomePressed() {
                super.onHomePressed();

                Logger2.logDebug("AppPageEvent", "onHomePressed");
            }
        };
        // Registration comes last, once the tracker is fully built.
        registerActivityLifecycleCallbacks(lifecycleTracker);
    }

    /**
     * Reads the analytics id for the instance; onCreate passes it to the logger.
     */
    public static String getAnalyticsId() {
        return Analytics.getAnalyticsId(instance);
    }

    public void loadConfig(Context context) {
        new ConfigFetcher().fetchConfig();
    }

    /**
     * The app key resource depends on the is_google_play_edition flag; the WEIXIN, QQ zone and
     * Sina Weibo credentials are then registered from resources.
     */
    public void initUmeng() {
        boolean isGooglePlay = getResources().getBoolean(R.bool.is_google_play_edition);
        int keyId = isGooglePlay ? R.string.uemng_appkey_gp : R.string.uemng_appkey;
        String umengAppKey = this.getString(keyId);
        UMShareAPI.init(this, umengAppKey);
        UMShareAPI.get(this);
        String appid = this.getResources().getString(R.string.uemng_wechat_appid);
        String appsecret = this.getResources().getString(R.string.uemng_wechat_appsecret);
        PlatformConfig.setWeixin(appid, appsecret);
        String qqAppId = this.getResources().getString(R.string.uemng_qq_appid);
        String qqAppKey = this.getResources().getString(R.string.uemng_qq_appkey);
        PlatformConfig.setQQZone(qqAppId, qqAppKey);
        String simaAppKey = this.getResources().getString(R.string.uemng_sina_appkey);
        String simaAppKeySecret = this.getResources().getString(R.string.uemng_sina_appsecret);
        String simaAppKeyURL = "http://sns.whalecloud.com";
        PlatformConfig.setSinaWeibo(simaAppKey, simaAppKeySecret, simaAppKeyURL);
    }

    /**
     * Delegates to NetworkMonitor, which onCreate initialized.
     */
    public boolean isNetworkAvailable() {
        return NetworkMonitor.isNetworkAvailable();
    }

    /**
     * The disk cache is 100 * 1024 * 1024 = 104,857,600 bytes under "imageloader" in the app
     * storage directory. When external storage is not mounted, a config under the app's private
     * temp/photo path replaces it and keeps the library's default size.
     */
    public final void initImageLoader() {
        File storageDir = AppStorage.getStorageDir(this);
        String cacheDir = storageDir.getAbsolutePath() + "/imageloader";
        // The result of mkdirs is not checked; a directory that already exists is fine.
        new File(cacheDir).mkdirs();

        DiskCacheConfig config;
        DiskCacheConfig.Builder builder = DiskCacheConfig.newBuilder(this);
        builder.setBaseDirectoryPath(new File(cacheDir));
        builder.setBaseDirectoryName("fresco_cache");
        builder.setMaxCacheSize(100 * 1024 * 1024);
        config = builder.build();

        String state = Environment.getExternalStorageState();
        if (!state.equals(Environment.MEDIA_MOUNTED)) {
            File photoDir = new File("/data/data/" + this.getPackageName() + "/temp/photo");
            if (!photoDir.exists()) {
                photoDir.mkdir();
            }
            builder = DiskCacheConfig.newBuilder(this);
            builder.setBaseDirectoryPath(new File("/data/data/" + this.getPackageName() + "/temp/photo"));
            builder.setBaseDirectoryName("fresco_cache");
            config = builder.build();
        }

        // The bitmap memory cache holds up to 50 MB in at most 50 entries, with an eviction queue
        // of 50 MB and 40 entries, and at most 1920 * 1080 = 2,073,600 bytes per entry.
        final MemoryCacheParams memoryCacheParams = new MemoryCacheParams(
                50 * 1024 * 1024,
                50,
                50 * 1024 * 1024,
                40,
                1920 * 1080);
        // The supplier returns the same params object every time, so the limits stay fixed for the
        // life of the process.
        Supplier<MemoryCacheParams> mMemoryCacheParamsSupplier = new Supplier<MemoryCacheParams>() {
            @Override
            public MemoryCacheParams get() {
                return memoryCacheParams;
            }
        };

        HttpUrlConnectionNetworkFetcher httpClientNetworkFetcher = new HttpUrlConnectionNetworkFetcher();
        // Images are fetched over HttpUrlConnection, the main and small-image caches share one
        // disk config, and downsampling lets large images decode at reduced size.
        ImagePipelineConfig.Builder mmbuilder = ImagePipelineConfig.newBuilder(this).setNetworkFetcher(httpClientNetworkFetcher);
        mmbuilder.setMainDiskCacheConfig(config);
        mmbuilder.setSmallImageDiskCacheConfig(config);
        mmbuilder.setBitmapMemoryCacheParamsSupplier(mMemoryCacheParamsSupplier);
        mmbuilder.setDownsampleEnabled(true);
        Fresco.initialize(this, mmbuilder.build());
    }

    /**
     * Created on the first download and reused for later ones.
     */
    public DownloadHelper downloadHelper;

    /**
     * @param url           下载地址
     * @param savePath      保存目录
     * @param outputName    输出文件名（不带后缀）
     * @param obj           tag
     * @return result
     */
    public boolean downloadApp(String url, String savePath, String outputName, Object obj) {
        // Returns true without downloading when either storage permission is denied; no permission
        // is requested here.
        List<String> deniedPermissions = PermissionRequester.getDeniedPermissions(this, "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE");
        if (!deniedPermissions.isEmpty()) {
            return true;
        }
        if (downloadHelper == null) {
            downloadHelper = new DownloadHelper(this);
        }
        // A name "app" becomes "app.apk", while an empty or null name passes null as the file
        // name.
        String tempName = !TextUtils.isEmpty(outputName) ? StringUtils.concatStrings(outputName, ".apk") : null;
        return downloadHelper.startDownload(url, savePath, null, tempName, obj);
    }

    /** Downloads an advertised apk under its name; false as downloadApp (md5 is not checked here). */
    public boolean startDownload(String url, String name, String md5, Object stat) {
        return downloadApp(url, null, name, stat);
    }

    /**
     * Cached ad list; it stays null until setAdList is called.
     */
    public List<AdListResponse.AdListItem> adList;

    public void setAdList(List<AdListResponse.AdListItem> adList) {
        this.adList = adList;
    }

    public List<AdListResponse.AdListItem> getAdList() {
        return adList;
    }

}
