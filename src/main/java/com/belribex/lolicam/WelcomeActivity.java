/*
 * Splash screen that decides how long to stay and which launch ad to show before opening the next
 * screen. A duplicate launch into a running task finishes at once. Otherwise onCreate resets the
 * ad flag, builds the views and arms timeoutRunnable in loadData. The stored is_show_third_ad
 * preference steers both launchRunnable (posted after a launch-config response) and
 * timeoutRunnable: "false" plus a parsed ad shows the app's own image ad, "true" tries the
 * third-party splash, and anything else navigates. Leaving always goes through navigateNext, which
 * coordinates with onResume through the resumed flag.
 */
package com.belribex.lolicam;

import okhttp3.Call;

import okhttp3.Request;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.belribex.vapor.R;

import java.util.HashMap;
import java.util.Map;

public class WelcomeActivity extends BaseActivity {

    /**
     * Variables
     */
    public boolean                isRestrictedRegion;
    /**
     * Kept transparent by initViews until an ad is actually shown, then set fully opaque.
     */
    public RelativeLayout         adLayout;
    public ViewGroup              adContainer;
    public TextView               skipView;
    public SimpleDraweeView       splashHolder;
    public RelativeLayout         appLogoLayout;
    public RelativeLayout         rootLayout;
    public Drawable               backgroundDrawable;
    public ImageView              shoufaIcon;
    /**
     * Handshake between navigateNext, onResume and onPause. navigateNext leaves only when this is
     * true; otherwise it sets the flag so that the next onResume calls navigateNext again.
     */
    public boolean                resumed       = false;
    /**
     * Created with the activity, so it runs on the thread that builds it; every ad and timeout
     * runnable goes through it, and onDestroy clears it.
     */
    public Handler                handler       = new Handler();
    /**
     * Set only when the launch config has type "1"; null means there is no own ad to show.
     */
    public AdItem         launchAd;
    /**
     * Taken after onCreate's setup; launchRunnable counts the minimum one-second display from it.
     */
    public long                   startTime;
    /**
     * Points at the live splash from onCreate to onDestroy; a duplicate launch that finishes early
     * never sets it.
     */
    public static WelcomeActivity instance;
    /**
     * Static and true by default; only the permission result handler sets it, and both ad paths
     * and the launch request require it.
     */
    public static boolean          permissionGranted = true;

    /**
     * Handles the launch-config response. Only onSuccess acts; the other callbacks do nothing, so
     * after an error the pending timeoutRunnable moves the splash on.
     */
    public class LaunchCallback extends ResponseCallback2 {

        @Override
        public void onSuccess(Object object, int statusCode) {
            String jsonString = (String) object;
            try {
                AdResponse adDataHolder = AppUtils.parseConfigResponse(jsonString);
                String type = adDataHolder.getData().getType();
                // Type "1" picks the own ad and stores it, and "2" picks the third-party splash;
                // any other type leaves the flag unchanged. An exception during parsing lands in
                // the empty catch, so launchRunnable is not posted.
                if (type.equals("1")) {
                    PreferenceHelper.putString2(WelcomeActivity.this, "is_show_third_ad", "false");
                    launchAd = adDataHolder.getData().getLaunch();
                }
                else if (type.equals("2")) {
                    PreferenceHelper.putString2(WelcomeActivity.this, "is_show_third_ad", "true");
                }
                // Goes through the handler, where timeoutRunnable can still remove it if it has
                // not run yet.
                handler.post(launchRunnable);
            }
            catch (Exception e) {
            }
        }

        @Override
        public void onFinish(int id) {
        }

        @Override
        public void onResponse(Request request, int id) {
        }

        @Override
        public void onError(Call call, Exception e, int id) {
        }
    }

    public Runnable launchRunnable = new Runnable() {

        @Override
        public void run() {
            // The own-ad branch returns at once and leaves the timeout armed until Fresco reports
            // the final image; if the image never arrives, timeoutRunnable shows the ad instead.
            if (launchAd != null && "false".equals(PreferenceHelper.getStringPref(WelcomeActivity.this, "is_show_third_ad"))) {
                PipelineDraweeControllerBuilder builder = Fresco.newDraweeControllerBuilder();
                builder.setUri(Uri.parse(launchAd.getImage()));
                builder.setControllerListener(new BaseControllerListener<ImageInfo>() {

                    @Override
                    public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
                        // showLaunchAd ignores repeat calls through adShown, so this callback and
                        // timeoutRunnable cannot show the ad twice; cancelling the timeout stops
                        // it from also navigating.
                        showLaunchAd(WelcomeActivity.this, launchAd);
                        handler.removeCallbacks(timeoutRunnable);
                    }
                });
                builder.setAutoPlayAnimations(true);
                DraweeController controller = builder.build();
                splashHolder.setController(controller);
                return;
            }
            if ("true".equals(getThirdAdFlag()) && permissionGranted
                    && getResources().getBoolean(R.bool.third_party_ad)) {
                // Show native ad
                try {
                    String appId = getResources().getString(R.string.ad_app_id);
                    String postId = getResources().getString(R.string.ad_splash_post_id);
                    AdCallback listener = new AdCallback() {
                        @Override
                        public void onAdFinished() {
                            adLayout.setAlpha(1);
                            handler.removeCallbacks(timeoutRunnable);
                        }
                    };
                    // A true result means the third-party splash has taken over. The timeout is
                    // cancelled and the ad layout revealed only when it reports finished. A false
                    // result or an exception falls through to navigation.
                    if (Analytics.showSplashAd(WelcomeActivity.this, appId, postId, R.id.container, MainActivity.class, listener)) {
                        return;
                    }
                }
                catch (Exception e) {
                }
            }
            // No ad is shown from here on, so the timeout must not navigate a second time.
            handler.removeCallbacks(timeoutRunnable);
            // Without an own ad the splash stays for at least one second after startTime. With 300
            // ms elapsed, navigateNext is scheduled 700 ms later. With launchAd set but not shown,
            // it navigates at once.
            if (launchAd == null) {
                long elapsed = System.currentTimeMillis() - startTime;
                if (elapsed < 1000) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            navigateNext();
                        }
                    }, 1000 - elapsed);
                    return;
                }
            }
            navigateNext();
        }
    };

    /**
     * Fires 1000 ms after loadData when the flag is "none", otherwise after 5000 ms, unless
     * cancelled. It removes a launchRunnable that is still pending, then makes the same choice
     * without waiting: the own ad is shown at once, with no image listener.
     */
    public Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            handler.removeCallbacks(launchRunnable);
            if (launchAd != null && "false".equals(PreferenceHelper.getStringPref(WelcomeActivity.this, "is_show_third_ad"))) {
                PipelineDraweeControllerBuilder builder = Fresco.newDraweeControllerBuilder();
                builder.setUri(Uri.parse(launchAd.getImage()));
                builder.setAutoPlayAnimations(true);
                DraweeController controller = builder.build();
                splashHolder.setController(controller);
                showLaunchAd(WelcomeActivity.this, launchAd);
            } else if ("true".equals(getThirdAdFlag()) && permissionGranted && getResources().getBoolean(R.bool.third_party_ad)) {
                // Unlike the launchRunnable path, success here cancels nothing, because this
                // runnable is the timeout itself.
                try {
                    String appId = getResources().getString(R.string.ad_app_id);
                    String postId = getResources().getString(R.string.ad_splash_post_id);
                    AdCallback listener = new AdCallback() {
                        @Override
                        public void onAdFinished() {
                            adLayout.setAlpha(1);
                        }
                    };
                    if (Analytics.showSplashAd(WelcomeActivity.this, appId, postId, R.id.container, MainActivity.class, listener)) {
                        return;
                    }
                } catch (Exception e) {
                }
                // Reached when the third-party splash returned false or threw.
                navigateNext();
            } else {
                navigateNext();
            }
        }
    };

    /**
     * Set once by showLaunchAd and never reset.
     */
    public boolean adShown = false;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean isInstanceReused = false;
        // A splash that is not the task root and came from the launcher, or was brought to front,
        // means the task already runs; that instance finishes without any setup.
        if (!isTaskRoot()) {
            final Intent intent = getIntent();
            final boolean isLauncherIntent = intent.hasCategory(Intent.CATEGORY_LAUNCHER) && Intent.ACTION_MAIN.equals(getIntent().getAction());
            final boolean isTaskRunning = (getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0;
            isInstanceReused = isLauncherIntent || isTaskRunning;
        }

        if (isInstanceReused) {
            finish();
        }
        else {
            instance = this;
            setContentView(R.layout.activity_welcome);
            // Must come before loadData, whose timeout length depends on the "none" value this may
            // store.
            resetAdFlag();
            initViews();
            loadData();
            startTime = System.currentTimeMillis();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops every pending runnable so that none navigates or touches views after destruction.
        handler.removeCallbacksAndMessages(null);
        instance = null;

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back and Home are consumed so keys cannot dismiss the splash; other keys take the
        // default path.
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
            return true;
        }
        else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        resumed = false;

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request code 1024 with no denied result, including an empty result array, marks
        // permissions granted and returns. Any other request code, or a single denial, shows a
        // toast asking the user to enable the needed permissions, then opens this app's system
        // settings page and closes the splash.
        if (requestCode == 1024) {
            boolean allPermissionsGranted = true;
            for (int result : grantResults) {
                if (result == PackageManager.PERMISSION_DENIED) {
                    allPermissionsGranted = false;
                    break;
                }
            }

            if (allPermissionsGranted) {
                permissionGranted = true;
                return;
            }
        }

        String message = "应用缺少必要的权限！请点击\"权限\"，打开所需要的权限。";
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();

        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.parse("package:" + getPackageName()));
        startActivity(intent);
        finish();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The first resume after onCreate only sets the flag. A later resume that finds it already
        // true means navigateNext ran while paused, so navigation continues here.
        if (resumed) {
            navigateNext();
        }
        else {
            resumed = true;
        }

    }

    /**
     * Returns the raw stored value; callers test it with "true".equals or "false".equals, so null
     * or any other value fails both tests.
     */
    public final String getThirdAdFlag() {
        String adFlag = PreferenceHelper.getStringPref(this, "is_show_third_ad");
        return adFlag;
    }

    public void loadData() {
        // Bind self into application
        LoliCamApplication.instance.bindActivity(this);

        // Load edition flags
        loadEditionFlags();

        // Enable "High quality" in restricted region
        if (isRestrictedRegion) {
            // Turned on in the restricted region and explicitly off everywhere else, on every
            // start.
            AppPrefs.getInstance(this).setHighQuality(true);
        }
        else {
            AppPrefs.getInstance(this).setHighQuality(false);
        }

        UserInfoStore.loadConfig(this);
        // 若版本升级, 则重置绑定信息
        if (!LoliCamApplication.getAppCode().equals(UserInfoStore.appCode)) {
            // Runs once per version change, because the new code is saved right after.
            UserInfoStore.saveString(this, "firstBinding", "");
            UserInfoStore.saveString(this, "appcode", LoliCamApplication.getAppCode());
        }

        // Update start count
        int startCount = AppPrefs.getInstance(this).getAppStartCount();
        startCount += 1;
        AppPrefs.getInstance(this).setAppStartCount(startCount);

        // 添加超时时间
        handler.postDelayed(timeoutRunnable, "none".equals(PreferenceHelper.getStringPref(this, "is_show_third_ad")) ? 1000 : 5000);

        //首发Icon
        Map<String, Integer> iconMap = new HashMap<String, Integer>();
        iconMap.put("360store", R.drawable.shoufa_360store);
        iconMap.put("yingyongbao", R.drawable.shoufa_yingyongbao);
        iconMap.put("taobao", R.drawable.shoufa_taobao);
        iconMap.put("huawei", R.drawable.shoufa_huawei);
        iconMap.put("xiaomi", R.drawable.shoufa_xiaomi);

        try {
            String channelName = LoliCamApplication.getChannel();
            boolean isoverseasRegion = Analytics.checkAppFlag(LoliCamApplication.instance);
            int iconResId = 0;
            // Only a non-empty channel with the region check true looks up an icon. A channel
            // missing from the map yields null, whose unboxing throws into the empty catch, so the
            // icon keeps its laid-out visibility.
            if (!TextUtils.isEmpty(channelName) && isoverseasRegion) {
                iconResId = iconMap.get(channelName);
            }
            if (iconResId > 0) {
                shoufaIcon.setVisibility(View.VISIBLE);
                shoufaIcon.setBackgroundResource(iconResId);
            }
        }
        catch (Exception e) {
        }

        try {
            ImageView bottomView = (ImageView) findViewById(R.id.igv_bottom);
            ViewGroup.LayoutParams layoutParams = bottomView.getLayoutParams();
            layoutParams.width = getScreenWidth();
            // Keeps the 975:609 artwork ratio at full screen width; 1080 px wide gives 1080 * 609
            // / 975 = 674 px high after integer division.
            layoutParams.height = getScreenWidth() * 609 / 975;
            bottomView.setLayoutParams(layoutParams);
        }
        catch (Exception e) {
        }

        // Layouts without a view tagged welcome_anim_img skip the animated image.
        ImageView imageView = (ImageView) findViewById(R.id.root_layout).findViewWithTag("welcome_anim_img");
        if (imageView != null) {
            SequenceImage spec = new SequenceImage(imageView.getContext(), R.drawable.welcome_img, null);
            final AnimatedImageDrawable background = new AnimatedImageDrawable(spec);
            imageView.setImageDrawable(background);
        }

        // Request dynamic stickers
        StringBuilder urlBuilder = new StringBuilder();
        String url = urlBuilder.append(ApiClient.BASE_URL).append("vaporcam/getDynamicSticker.php").toString();
        String timestamp = AppUtils.currentTimeSeconds();
        StringBuilder urlBuilder2 = new StringBuilder();
        urlBuilder2.append(url);
        urlBuilder2.append("?appId=");
        urlBuilder2.append(ApiClient.appId);
        urlBuilder2.append("&sign=");
        // The sign is computed over appId, the timestamp and the app secret joined in that order;
        // the same timestamp goes in ts, followed by the app code and osid=2.
        String signStr = SignUtil.sign(ApiClient.appId + timestamp + ApiClient.appSecret);
        urlBuilder2.append(signStr);
        urlBuilder2.append("&ts=").append(timestamp);
        urlBuilder2.append("&appversion=").append(LoliCamApplication.getAppCode());
        urlBuilder2.append("&osid=2");
        String noSignurl = urlBuilder2.toString();
        // Sent as a GET; AdListCallback handles the response with this activity.
        ApiClient.get(noSignurl, new AdListCallback(this));
    }

    public void resetAdFlag() {
        loadEditionFlags();
        // Stores "none" when an ad cannot be shown on this start; otherwise the value kept from an
        // earlier run stays.
        if (isRestrictedRegion || !permissionGranted || !LoliCamApplication.instance.isReady()) {
            PreferenceHelper.putString2(this, "is_show_third_ad", "none");
        }
    }

    public void initViews() {
        shoufaIcon = (ImageView) findViewById(R.id.igv_shoufa_icon);
        rootLayout = (RelativeLayout) findViewById(R.id.root_layout);

        /* Background */
        ShapeBuilder builder = ShapeFactory.createShape();
        Resources res = getResources();
        builder.setGradient(GradientDrawable.Orientation.TOP_BOTTOM,
                res.getColor(R.color.welcome_bg_start), res.getColor(R.color.welcome_bg_end));
        backgroundDrawable = builder.build();
        rootLayout.setBackground(backgroundDrawable);

        adLayout = (RelativeLayout) findViewById(R.id.ad_layout);
        adContainer = (ViewGroup) findViewById(R.id.container);
        skipView = (TextView) findViewById(R.id.skip_view);
        splashHolder = (SimpleDraweeView) findViewById(R.id.splash_holder);
        appLogoLayout = (RelativeLayout) findViewById(R.id.app_logo_ly);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) appLogoLayout.getLayoutParams();
        layoutParams.width = getScreenWidth();
        // Logo strip height is 10/36 of the screen width, e.g. 300 px on a 1080 px screen.
        layoutParams.height = getScreenWidth() * 10 / 36;
        appLogoLayout.setLayoutParams(layoutParams);
        // Stays hidden until showLaunchAd or a finished third-party splash sets alpha back to 1.
        adLayout.setAlpha(0);
    }

    public void requestLaunchAd() {
        loadEditionFlags();
        UserInfoStore.loadConfig(this);

        // The request is sent only when every condition holds and adLaunch is exactly
        // "true". Otherwise the flag becomes "none", which also shortens the timeout on the next
        // run.
        if (!isRestrictedRegion && permissionGranted && LoliCamApplication.instance.isReady()
                && "true".equals(UserInfoStore.adLaunch)) {
            LaunchCallback callback = new LaunchCallback();
            StringBuilder urlBuilder = new StringBuilder();
            String baseUrl = urlBuilder.append(ApiClient.BASE_URL).append("lolicam/getLaunch.php").toString();
            String msgStr = "baseUrl:" + baseUrl;

            String timestamp = AppUtils.currentTimeSeconds();
            // The parameter map starts with ts and also gets entries under appId and sign before
            // the signature and device fields are added and the POST is sent.
            HashMap<String, String> param = StringUtils.newHashMapWith("ts", timestamp);
            StringBuilder urlBuilder2 = StringUtils.putAndNewBuilder(param, "appId", ApiClient.appId);
            urlBuilder2.append(ApiClient.appId).append(timestamp);
            StringUtils.putSignedValue(urlBuilder2, ApiClient.appSecret, param, "sign");
            ApiClient.addSignature(param, timestamp);
            ApiClient.addDeviceInfo(param);
            ApiClient.post(baseUrl, param, callback);
        }
        else {
            PreferenceHelper.putString2(this, "is_show_third_ad", "none");
        }
    }

    /**
     * Leaves only when resumed is true, opening NavigationActivity or MainActivity according to
     * the navigation_activity resource, and finishing. Otherwise it sets resumed so that the
     * following onResume calls it again.
     */
    public final void navigateNext() {
        if (resumed) {
            if (getResources().getBoolean(R.bool.navigation_activity)) {
                // 从配置文件读取配置项
                startActivity(new Intent(WelcomeActivity.this, NavigationActivity.class));
                finish();
            } else {
                startActivity(new Intent(WelcomeActivity.this, MainActivity.class));
                finish();
            }
        } else {
            resumed = true;
        }
    }

    /**
     * Refreshes isRestrictedRegion; called before each decision that depends on it.
     */
    public void loadEditionFlags() {
        boolean google_play_edition = getResources().getBoolean(R.bool.is_google_play_edition);
        String appId = getResources().getString(R.string.app_id);
        String appSecret = getResources().getString(R.string.app_secret);
        isRestrictedRegion = ProUtils.checkRestrictedRegion();
    }

    // 显示启动页广告
    public static void showLaunchAd(WelcomeActivity activity, AdItem ad) {
        // The guard makes this one-shot, since launchRunnable's image callback and timeoutRunnable
        // can both call it.
        if (!activity.adShown) {
            activity.adShown = true;
            activity.adLayout.setAlpha(1);
            // Only the own image ad is shown on this path, so the third-party container is hidden.
            activity.adContainer.setVisibility(View.GONE);
            // Scheduled on the activity handler 5000 ms after the ad appears, so onDestroy's purge
            // also cancels it; the countdown timer starts with 5000 and 1000.
            Runnable r = new WelcomeStartRunnable(activity);
            activity.handler.postDelayed(r, 5000);
            WelcomeCountDownTimer timer = new WelcomeCountDownTimer(activity, 5000, 1000);
            timer.start();

            // 广告资源显示1
            activity.splashHolder.setVisibility(View.VISIBLE);

            // 广告展示上报2
            AdUtils.reportAdIfEnabled(6, 1, ad.getId(), ad.getIsStatAd());

            // 广告点击事件3
            activity.splashHolder.setOnClickListener(new LinkClickListener(activity, ad));

            // 跳过倒计时4
            activity.skipView.setOnClickListener(new WelcomeClickListener(activity));
        }
    }
}
