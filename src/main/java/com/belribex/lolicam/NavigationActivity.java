/*
 * Runs the home screen that opens the camera, album and settings, and shows a server-fed banner
 * pager and a horizontal gallery. onCreate loads config and may check for updates or open the
 * payment screen. It then runs the signature and offline checks, builds the views, requests home
 * data and, for unpaid users, the exit interstitial. The isPaid flag, copied from ProUtils.isVip()
 * by refreshProStatus and checkProStatusChange, decides whether ads are merged into both lists,
 * whether templates and stickers open without payment, and which exit dialog appears.
 * HomeDataCallback parses the reply into both adapters, and InterstitialCallback stores the ad for
 * the exit dialog.
 */
package com.belribex.lolicam;

import com.google.gson.Gson;

import okhttp3.Call;

import okhttp3.Request;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.belribex.anycam.binding.PaymentActivity;
import com.belribex.lolicam.widget.AutoScrollViewPager;
import com.belribex.lolicam.widget.RoundFrameLayout;
import com.belribex.vapor.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 相机入口的首页
 */

public class NavigationActivity extends BaseActivity implements View.OnClickListener, ProUtils.EditionListener {

    public RelativeLayout rootLayout;
    public Drawable topBackground;
    public ConstraintLayout bottomLayout;
    public Drawable photoBackground;
    public ImageView setButton;
    /**
     * initViews sizes this to the display width with a 237:320 height ratio; onDestroy stops its
     * auto play.
     */
    public AutoScrollViewPager bannerPager;
    public RelativeLayout cameraButton;
    public RoundFrameLayout photoButton;
    public TextView photoFontText;
    public SimpleDraweeView photoImage;
    public RecyclerView recyclerView;
    /**
     * Replaced by a new adapter on every successful home-data reply, so each adapter's items are
     * built only once.
     */
    public GalleryAdapter galleryAdapter;

    /**
     * These dialog fragments are looked up by their class-name tag, so an existing instance is
     * reused and given a fresh listener rather than a second one being shown.
     */
    public QuitDialogFragment quitDialogFragment;
    public QuitDialogFragment.QuitDialogListener quitDialogListener;
    public LockDialogFragment adDialogFragment;
    public LockDialogFragment.DialogActionListener adDialogListener;

    /**
     * These hold the lists from the last home-data reply. The ad lists are stored even for paid
     * users, but they are only merged into the shown items while isPaid is false.
     */
    public List<HomeData.Content.BannerItem> bannerList;
    public List<HomeData.Content.GalleryItem> galleryList;
    public List<HomeData.Content.BannerAdItem> bannerAdList;
    public List<HomeData.Content.GalleryAdItem> galleryAdList;
    /**
     * Set only by InterstitialCallback when the ad reply's type is "1". It is null until then,
     * which makes onBackPressed fall back to the plain quit dialog.
     */
    public AdItem interstitialAd;

    public GalleryPagerAdapter<Map<String, Object>> bannerAdapter;

    /** 是否已购买 */
    public boolean isPaid;

    /**
     * Merged banner and banner-ad entries, each a one-key map under "banner" or "bannerAd".
     * buildBannerItems rebuilds this list from scratch, and bannerClickListener reads the keys
     * back.
     */
    public List<Map<String, Object>> bannerItems;

    /**
     * Points at the live activity from onCreate until onDestroy clears it.
     */
    public static NavigationActivity instance;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_navigation);
        instance = this;

        // Stores whether checkAndResetDay returned true, as the text "true" or "false" under
        // isNexDay.
        if (ProShowUtils.checkAndResetDay(this)) {
            PreferenceHelper.putString2(this, "isNexDay", "true");
        } else {
            PreferenceHelper.putString2(this, "isNexDay", "false");
        }

        // 加载配置信息
        UserInfoStore.loadConfig(NavigationActivity.this);

        // finish() only schedules the close. The signature checks, view setup and requests further
        // down in onCreate still run.
        if ("false".equals(UserInfoStore.adGifBox)) {
            finish();
        } else {
            //检测版本更新
            if (UserInfoStore.isNeedUpdate) {
                // The update request carries ts, appId and the channel, then the signature and
                // device fields, and UpdateCheckCallback handles the reply.
                String url = ApiClient.BASE_URL + "cameraSeries/update.php";
                String ts = AppUtils.currentTimeSeconds();

                String chn = LoliCamApplication.getChannel();

                LoliCamApplication.init();
                Map<String, String> params = new HashMap<String, String>();
                params.put("ts", ts);
                params.put("appId", ApiClient.appId);
                params.put("chn", chn);
                ApiClient.addSignature(params, ts);
                ApiClient.addDeviceInfo(params);
                ApiClient.post(url, params, new UpdateCheckCallback(NavigationActivity.this));
            }

            // 判断是否打开付费界面
            refreshProStatus();
            // Unpaid users get the payment screen automatically on their first showProLaunch
            // launches. With showProLaunch 2, stored counts 0 and 1 open it and raise the count,
            // and from 2 on nothing happens.
            if (!isPaid) {
                if (PreferenceHelper.getIntOrZero(this, "showProCount") < UserInfoStore.showProLaunch) {
                    PreferenceHelper.putInt2(this, "showProCount", PreferenceHelper.getIntOrZero(this, "showProCount") + 1);
                    Analytics.logEvent(this, "pro_introduction", "从首页自动弹出");
                    PaymentActivity.startWithoutAnimation(this, "从首页自动弹出");
                }
            }
        }
        // 检测签名
        ShapeFactory.init(NavigationActivity.this);
        // When checkSignature returns false, a dialog that cannot be cancelled is shown and its
        // sure button gets a FinishActivityListener. The offline check below runs only when this
        // check passes.
        if (!ShapeFactory.checkSignature(this, getPackageName(), "e61bc2e481ad19a88e9ef0c98ab4f453")) {
            ConfirmDialog3 dialog = new ConfirmDialog3(this, getString(R.string.sign_error_hint), null, getString(R.string.app_sure));
            dialog.setCancelable(false);
            dialog.show();
            dialog.sureListener = new FinishActivityListener(this);
        } else if (!ShapeFactory.checkOfflineTimeout(this, 7 * 24 * 3600 * 1000l, LoliCamApplication.instance.isNetworkAvailable())) {
            ConfirmDialog3 dialog = new ConfirmDialog3(this, getString(R.string.offline_timeout_hint), null, getString(R.string.app_sure));
            dialog.setCancelable(false);
            dialog.show();
            dialog.sureListener = new FinishClickListener(this);
        }

        UserPrefs.refreshUserInfo();
        // Views must exist before loadHomeData, because its callback sets adapters on recyclerView
        // and bannerPager.
        initViews();
        loadHomeData();

        // isPaid is refreshed again right before it decides whether the exit interstitial is
        // requested at all.
        refreshProStatus();

        if (!this.isPaid) {
            // The callback stores the returned ad in interstitialAd, which onBackPressed checks
            // later.
            HttpCallback quitAdCallback = new InterstitialCallback(null);
            QuitAdRequest request = new QuitAdRequest(NavigationActivity.this);
            request.request(quitAdCallback);
        }

        Analytics.reportStart(this);
    }

    @Override
    public void onRestart() {
        super.onRestart();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onBackPressed() {
        // isPaid is refreshed first, so a purchase made since the last check means the ad dialog
        // is not offered.
        refreshProStatus();
        if (UserInfoStore.adQuitApp.equals("true")) {
            //插播退出界面
            if (!isPaid) {
                // The ad dialog needs a received interstitial and a network connection; without
                // either, the plain quit dialog is used.
                if (interstitialAd != null && LoliCamApplication.instance.isNetworkAvailable()) {
                    AdUtils.reportAdIfEnabled(4, 1, this.interstitialAd.getId(), this.interstitialAd.getIsStatAd()); // 展示
                    Analytics.logEvent(this, "main_exit_pop_up", "广告弹窗");
                    String tag = LockDialogFragment.class.getName();
                    // An ad dialog already held under the class-name tag is reused, and a new
                    // ExitDialogListener is attached either way. show is skipped when the dialog
                    // is already added, so repeated back presses do not stack dialogs.
                    adDialogFragment = (LockDialogFragment) getSupportFragmentManager().findFragmentByTag(tag);
                    if (adDialogFragment == null) {
                        adDialogFragment = LockDialogFragment.newInstance("main", interstitialAd.getImage());
                    }
                    adDialogFragment.callback = createAdDialogListener();
                    if (!adDialogFragment.isAdded()) {
                        adDialogFragment.show(getSupportFragmentManager(), tag);
                    }
                } else {
                    showQuitDialog();
                }
            } else {
                showQuitDialog();
            }
        } else {
            showQuitDialog();
        }
    }

    /**
     * 跳过退出弹窗，直接执行默认的返回处理
     */
    public void performDefaultBackPressed() {
        // ExitDialogListener.onConfirm calls this to leave without passing through the dialog
        // logic of onBackPressed.
        super.onBackPressed();
    }

    @Override
    public void onResume() {
        super.onResume();
        // This runs before the listener is registered, so a switch to paid that happened while the
        // activity was away triggers onProStatusChanged here.
        checkProStatusChange();

        try {
            boolean isGooglePlayEdition = this.getResources().getBoolean(R.bool.is_google_play_edition);
            String appId = this.getResources().getString(R.string.app_id);
            String appSecret = this.getResources().getString(R.string.app_secret);

            // Registers this activity with ProUtils as its EditionListener; the onProStatusChanged
            // callback below then reloads the home data.
            ProUtils.setVipListener(this);
        } catch (Exception e) {
            // ignore
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        bannerPager.stopAutoPlay();
        instance = null;
    }

    @Override
    public void onClick(View view) {
        Intent intent;
        // Only the settings, camera and album views have this activity as their click listener,
        // and any other id is ignored.
        switch (view.getId()) {
            case R.id.navigation_set:
                Analytics.logEvent(this, "select_setting");
                intent = new Intent(NavigationActivity.this, SettingActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.push_bottom_in, R.anim.push_bottom_out);
                break;
            case R.id.navigation_rf_camera:
                Analytics.logEvent(this, "select_camera", "从首页");
                intent = new Intent(NavigationActivity.this, MainActivity.class);
                // PreviewFragment reads this extra and opens on the camera.
                intent.putExtra("navigationTag", "camera");
                startActivity(intent);
                overridePendingTransition(R.anim.push_bottom_in, R.anim.push_bottom_out);
                break;
            case R.id.navigation_rf_photo:
                Analytics.logEvent(this, "select_album");
                // The album button starts the same MainActivity as the camera button, but without
                // the navigationTag extra.
                intent = new Intent(NavigationActivity.this, MainActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.push_bottom_in, R.anim.push_bottom_out);
                break;
            default:
                break;
        }
    }

    /**
     * Finds the views, builds the gradient and rounded backgrounds with ShapeFactory, sizes the
     * banner pager and sets up the horizontal gallery list. It ends by reattaching listeners to
     * dialogs already present under their tags.
     */
    public void initViews() {
        rootLayout = (RelativeLayout) findViewById(R.id.root_layout);
        ConstraintLayout topLayout = (ConstraintLayout) findViewById(R.id.layout_top);
        ShapeBuilder rootBuilder = ShapeFactory.createShape();
        rootBuilder.setGradient(GradientDrawable.Orientation.TL_BR, getResources().getColor(R.color.navigation_layout_top_bg_start),
                getResources().getColor(R.color.navigation_layout_top_bg_end));
        topBackground = rootBuilder.build();
        rootLayout.setBackground(topBackground);

        bottomLayout = (ConstraintLayout) findViewById(R.id.layout_bottom);
        int radius = getResources().getInteger(R.integer.navigation_layout_bottom_bg_radius);
        ShapeBuilder bottomBuilder = ShapeFactory.createShape();
        bottomBuilder.setSolidColor(getResources().getColor(R.color.navigation_layout_bottom_bg));
        bottomBuilder.setCornerRadii(this, new float[]{radius, radius, radius, radius, 0, 0, 0, 0});
        bottomBuilder.applyTo(bottomLayout);

        setButton = (ImageView) findViewById(R.id.navigation_set);
        bannerPager = (AutoScrollViewPager) findViewById(R.id.navigation_viewPager);
        LinearLayout.LayoutParams adPagerParams = (LinearLayout.LayoutParams) bannerPager.getLayoutParams();
        int adPadding = AppUtils.dpToPixels(this, getResources().getInteger(R.integer.navigation_ad_padding));
        // The pager spans the full display width, and its height keeps a 237:320 ratio against
        // that width minus padding on both sides. For example, width 1080 and padding 45 px give
        // (1080 - 90) * 237 / 320 = 733 after integer division.
        int expectWidth = adPagerParams.width = getWindowManager().getDefaultDisplay().getWidth();
        adPagerParams.height = (expectWidth - adPadding * 2) * 237 / 320;
        bannerPager.setLayoutParams(adPagerParams);
        cameraButton = (RelativeLayout) findViewById(R.id.navigation_rf_camera);
        photoButton = (RoundFrameLayout) findViewById(R.id.navigation_rf_photo);
        photoImage = (SimpleDraweeView) findViewById(R.id.navigation_photo);
        photoFontText = (TextView) findViewById(R.id.navigation_photo_font);
        ShapeBuilder photoBuilder = ShapeFactory.createShape();
        photoBuilder.shape = 1;
        photoBuilder.setGradient(GradientDrawable.Orientation.TOP_BOTTOM,
                getResources().getColor(R.color.navigation_rf_photo_bg_start),
                getResources().getColor(R.color.navigation_rf_photo_bg_end));
        int strokeWidth = getResources().getInteger(R.integer.navigation_rf_photo_stroke);
        int strokeColor = getResources().getColor(R.color.navigation_rf_photo_stroke);
        photoBuilder.strokeWidth = strokeWidth;
        photoBuilder.strokeColor = strokeColor;
        photoBackground = photoBuilder.build();
        photoFontText.setBackground(photoBackground);
        recyclerView = (RecyclerView) findViewById(R.id.navigation_recycle);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setItemAnimator(null);
        int recyclePadding = AppUtils.dpToPixels(this, getResources().getInteger(R.integer.navigation_recycle_item_padding));
        // The same dp value, converted to pixels, is passed for all four spacing arguments.
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(recyclePadding, recyclePadding, recyclePadding, recyclePadding));

        setButton.setOnClickListener(this);
        cameraButton.setOnClickListener(this);
        photoButton.setOnClickListener(this);

        FragmentManager fm = getSupportFragmentManager();
        // After the activity is recreated, dialog fragments the fragment manager still holds are
        // found by tag here and given listeners bound to this instance.
        quitDialogFragment = (QuitDialogFragment) fm.findFragmentByTag(QuitDialogFragment.class.getName());
        adDialogFragment = (LockDialogFragment) fm.findFragmentByTag(LockDialogFragment.class.getName());

        if (quitDialogFragment != null) {
            quitDialogListener = new QuitListener(this);
            quitDialogFragment.callback = quitDialogListener;
        }
        if (adDialogFragment != null) {
            adDialogListener = new ExitDialogListener(this);
            adDialogFragment.callback = adDialogListener;
        }
    }

    /**
     * Creates a new ExitDialogListener bound to this activity, keeps it in adDialogListener and
     * returns it for the ad dialog's callback.
     */
    public final LockDialogFragment.DialogActionListener createAdDialogListener() {
        adDialogListener = new ExitDialogListener(NavigationActivity.this);
        return adDialogListener;
    }

    public final void showQuitDialog() {
        // Logs the no-ad variant of the exit popup event. It then reuses or creates the quit
        // dialog, attaches a new QuitListener, and shows the dialog only if it is not already
        // added.
        Analytics.logEvent(this, "main_exit_pop_up", "无广告弹窗");
        String tag = QuitDialogFragment.class.getName();
        quitDialogFragment = (QuitDialogFragment) getSupportFragmentManager().findFragmentByTag(tag);
        if (quitDialogFragment == null) {
            quitDialogFragment = QuitDialogFragment.newInstance(getString(R.string.quit_girlscam), getString(R.string.quit_girlscam_affirm), getString(R.string.quit_girlscam_cancel));
        }
        quitDialogListener = new QuitListener(NavigationActivity.this);
        quitDialogFragment.callback = quitDialogListener;
        if (!quitDialogFragment.isAdded()) {
            quitDialogFragment.show(getSupportFragmentManager(), tag);
        }
    }

    /**
     * 获取用户是否购买的状态
     */
    public void refreshProStatus() {
        boolean isGooglePlayEdition = this.getResources().getBoolean(R.bool.is_google_play_edition);
        String appId = this.getResources().getString(R.string.app_id);
        String appSecret = this.getResources().getString(R.string.app_secret);

        // isPaid mirrors ProUtils.isVip(); call this before any check that reads isPaid.
        isPaid = ProUtils.isVip();
    }

    /**
     * 如果用户的购买状态变为已购买，则刷新页面内容
     */
    public void checkProStatusChange() {
        boolean isGooglePlayEdition = this.getResources().getBoolean(R.bool.is_google_play_edition);
        String appId = this.getResources().getString(R.string.app_id);
        String appSecret = this.getResources().getString(R.string.app_secret);

        boolean isPaid = ProUtils.isVip();
        // onProStatusChanged runs only on a false-to-true change. A stored false with isVip true
        // triggers it, while a stored true with isVip false just updates the flag below.
        if (this.isPaid != isPaid && isPaid) {
            onProStatusChanged();
        }
        // The stored flag follows isVip after the comparison above has used the old value.
        this.isPaid = isPaid;
    }

    public final void loadImage(String imageUrl, SimpleDraweeView image) {
        PipelineDraweeControllerBuilder builder = Fresco.newDraweeControllerBuilder();
        // Each call replaces the view's controller, so a recycled gallery view switches to the new
        // URL.
        builder.setUri(Uri.parse(imageUrl));
        builder.setAutoPlayAnimations(true);
        image.setController(builder.build());
    }

    /**
     * PreloadHelper.preload runs even offline. Without a network the home request is skipped,
     * leaving the lists and adapters from any earlier load in place.
     */
    public void loadHomeData() {
        PreloadHelper.preload(this, new PreloadListener(this));
        if (!LoliCamApplication.instance.isNetworkAvailable()) {
            return;
        }
        refreshProStatus();

        HttpCallback callback = new HomeDataCallback(null);
        String navType = getResources().getString(R.string.type_navigation_banner);
        boolean isPaid = this.isPaid;

        // The URL is built by appendThree from BASE_URL, the navigation banner type string and
        // "/getHome.php".
        String baseUrl = StringUtils.appendThree(new StringBuilder(), ApiClient.BASE_URL, navType, "/getHome.php");
       String e = "baseUrl:"+baseUrl;
        String ts = AppUtils.currentTimeSeconds();
        HashMap<String, String> params = StringUtils.newHashMapWith("ts", ts);
        // This puts appId, extends the returned builder with appId and ts, and hands it with
        // appSecret to putSignedValue, which writes the "sign" entry.
        StringUtils.putSignedValue(StringUtils.putAndNewBuilder(params, "appId", ApiClient.appId).append(ApiClient.appId).append(ts), ApiClient.appSecret, params, "sign");
        // isPay sends the paid state as "1" or "0", read from isPaid, which refreshProStatus set
        // just above.
        params.put("isPay", isPaid ? "1" : "0");
        params.put("uid", ProUtils.getUid(this, 1));
        params.put("uid2", ProUtils.getUid(this, 2));
        params.put("uid3", ProUtils.getUid(this, 3));
        // The shared signature and device fields are added last, on top of the sign entry built
        // above.
        ApiClient.addSignature(params, ts);
        ApiClient.addDeviceInfo(params);

        ApiClient.post(baseUrl, params, callback);
    }
    /**
     * Handles the home-data reply for the activity, replacing the gallery adapter and the banner
     * adapter from the parsed lists.
     */
    public class HomeDataCallback extends HttpCallback {
        /** The home screen whose views the banner pager and the gallery clicks reach. */
        public final NavigationActivity navigation = NavigationActivity.this;

        public HomeDataCallback(FinishActivityListener listener) {

        }



        @Override
        public void onResponse(Request response, int inputLength) {

        }

        @Override
        public void onProgress(int progress) {

        }

        @Override
        public void onSuccess(Object result, int respLength) {

            // The result is cast to String and parsed with Gson into HomeData. Any exception while
            // parsing or building, such as a missing data section, is swallowed, and the current
            // adapters stay in place.
            String jsonStr = (String) result;

            try {

                Gson jsonParser = new Gson();
                HomeData homeData = jsonParser.fromJson(jsonStr, HomeData.class);

                galleryList = homeData.getData().getGallery();
                galleryAdList = homeData.getData().getGalleryAd();

                // Gallery ads are attached only for unpaid users, and they are sorted with
                // GallerySortComparator because buildItems inserts them one by one in list order.
                if (galleryList != null) {
                    galleryAdapter = new GalleryAdapter();
                    galleryAdapter.galleryItems = galleryList;
                    galleryAdapter.galleryKey = "gallery";
                    if (!isPaid) {
                        galleryAdapter.galleryAdItems = galleryAdList;
                        galleryAdapter.galleryAdKey = "galleryAd";
                        if (galleryAdapter.galleryAdItems != null) {
                            Collections.sort(galleryAdapter.galleryAdItems, new GallerySortComparator(galleryAdapter));
                        }
                    }
                    // buildItems runs only after the lists and keys are set, since it reads all of
                    // them.
                    galleryAdapter.buildItems();

                    recyclerView.setAdapter(galleryAdapter);
                    // Gallery taps reach GalleryJumpHandler, which the click code casts
                    // itemListener to.
                    galleryAdapter.itemListener = new GalleryJumpHandler(this);
                }

                bannerList = homeData.getData().getBanner();
                bannerAdList = homeData.getData().getBannerAd();


                if (bannerAdList != null && bannerAdList.size() > 0) {
                    // Banner ads are put in BannerSortComparator order, which is the order
                    // buildBannerItems inserts them in.
                    Collections.sort(bannerAdList, new BannerSortComparator(this));
                }

                // The pager gets an adapter only when the reply has a banner list; banner ads
                // alone are not shown.
                if (bannerList != null) {
                    // The adapter receives the merged list from buildBannerItems, which also sets
                    // the pager's dots, and bannerClickListener for taps.
                    bannerAdapter = new NavigationBannerAdapter(this, NavigationActivity.this,
                            buildBannerItems(), bannerClickListener);
                    bannerPager.setAdapter(bannerAdapter);
                }
            } catch (Exception e) {

            }
        }

        @Override
        public void onFailure(Call call, Exception error, int inputLength) {

        }

    }


    /**
     * Handles a banner tap according to the entry's key. Content banners act on their jumpType,
     * while banner ads are reported and then act on their linkType.
     */
    public GalleryPagerAdapter.OnItemClickListener bannerClickListener = new GalleryPagerAdapter.OnItemClickListener<Map<String, Object>>() {
        @Override
        public void onItemClick(int position, Map<String, Object> map) {

            if (map.get("banner") != null) {
                HomeData.Content.BannerItem bannerItem = (HomeData.Content.BannerItem) map.get("banner");
                // jumpType "1" to "5" each first send a GET carrying the banner id to the event
                // URL. "1" starts a download, "2" opens WebActivity and "3" opens the URI in a
                // viewer, while "4" and "5" put templates and stickers behind payment. Any other
                // value does nothing.
                switch (bannerItem.getJumpType()) {
                    case "1":
                        String apiBanner = "https://stats.example/api/c.php?appId=403&eventId=" + bannerItem.getBannerId();
                        ApiClient.get(apiBanner, null);
                        LoliCamApplication app = LoliCamApplication.instance;
                        // A toast is shown only when startDownload returns false; with no
                        // application instance, nothing happens.
                        if (app != null && !app.startDownload(bannerItem.getJumpContent(), bannerItem.getName(), bannerItem.getMd5(), null)) {
                            Toast.makeText(NavigationActivity.this, getResources().getString(R.string.start_downloading), Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case "2":
                        String apiBanner2 = "https://stats.example/api/c.php?appId=403&eventId=" + bannerItem.getBannerId();
                        ApiClient.get(apiBanner2, null);
                        Intent intent = new Intent(NavigationActivity.this, WebActivity.class);
                        intent.putExtra("url", bannerItem.getJumpContent() + "");
                        NavigationActivity.this.startActivity(intent);
                        NavigationActivity.this.overridePendingTransition(R.anim.push_right_no, R.anim.push_right_no1);
                        break;
                    case "3":
                        String apiBanner3 = "https://stats.example/api/c.php?appId=403&eventId=" + bannerItem.getBannerId();
                        ApiClient.get(apiBanner3, null);
                        Uri uri = Uri.parse(bannerItem.getJumpContent() + "");
                        Intent intent2 = new Intent(Intent.ACTION_VIEW, uri);
                        NavigationActivity.this.startActivity(intent2);
                        break;
                    case "4":
                        String apiBanner4 = "https://stats.example/api/c.php?appId=403&eventId=" + bannerItem.getBannerId();
                        ApiClient.get(apiBanner4, null);
                        // && binds tighter than ||, so the content opens when free is "1" or the
                        // user has paid. For example, free "0" with isPaid true still opens it.
                        if (bannerItem.getTemplate().getFree() != null && bannerItem.getTemplate().getFree().equals("1") || isPaid) {
                            bannerItem.getTemplate().getTemplateId();
                            bannerItem.getTemplate().getZipurl();
                            MainActivity.reservedHookB();
                        } else {
                            Analytics.logEvent(NavigationActivity.this, "pro_introduction", "从首页banner");
                            PaymentActivity.startWithAnimation(NavigationActivity.this, "从首页banner");
                        }
                        break;
                    case "5":
                        String apiBanner5 = "https://stats.example/api/c.php?appId=403&eventId=" + bannerItem.getBannerId();
                        ApiClient.get(apiBanner5, null);
                        if (bannerItem.getSticker().getFree() != null && bannerItem.getSticker().getFree().equals("1") || isPaid) {
                            bannerItem.getSticker().getImage();
                            bannerItem.getSticker().getFileType();
                            MainActivity.reservedHookA();
                        } else {
                            Analytics.logEvent(NavigationActivity.this, "pro_introduction", "从首页banner");
                            PaymentActivity.startWithAnimation(NavigationActivity.this, "从首页banner");
                        }
                        break;
                }
            }

            // Each banner-ad tap is first passed to reportAdIfEnabled with (11, 2). linkType "3"
            // also reports (11, 3) and builds an (11, 4) event for the download.
            if (map.get("bannerAd") != null) {
                HomeData.Content.BannerAdItem bannerAdItem = (HomeData.Content.BannerAdItem) map.get("bannerAd");

                AdUtils.reportAdIfEnabled(11, 2, bannerAdItem.getId(), bannerAdItem.getIsStatAd());

                switch (bannerAdItem.getLinkType()) {
                    //应用下载
                    case "3":
                        AdUtils.reportAdIfEnabled(11, 3, bannerAdItem.getId(), bannerAdItem.getIsStatAd());
                        AdInfo event = AdUtils.createEvent(11, 4, bannerAdItem.getId());// 下载
                        AdInfo callback = null;
                        // The event goes to startDownload only when isStatAd is "1"; otherwise
                        // null is passed.
                        if (bannerAdItem.getIsStatAd().equals("1")) {
                            callback = event;
                        }
                        LoliCamApplication app = LoliCamApplication.instance;
                        if (app != null && !app.startDownload(bannerAdItem.getLinkId(), bannerAdItem.getName(), bannerAdItem.getMd5(), callback)) {
                            Toast.makeText(NavigationActivity.this, getResources().getString(R.string.start_downloading), Toast.LENGTH_SHORT).show();
                        }
                        break;

                    //网页
                    case "1":
                        Intent intent = new Intent(NavigationActivity.this, WebActivity.class);
                        intent.putExtra("url", bannerAdItem.getLinkId() + "");
                        NavigationActivity.this.startActivity(intent);
                        NavigationActivity.this.overridePendingTransition(R.anim.push_right_no, R.anim.push_right_no1);
                        break;
                    //跳浏览器
                    case "2":
                        Uri uri = Uri.parse(bannerAdItem.getLinkId() + "");
                        Intent intent2 = new Intent(Intent.ACTION_VIEW, uri);
                        NavigationActivity.this.startActivity(intent2);
                        break;
                    //跳到付款界面
                    case "4":
                        Analytics.logEvent(NavigationActivity.this, "pro_introduction", "从首页banner");
                        PaymentActivity.startWithAnimation(NavigationActivity.this, "从首页banner");
                        break;
                }
            }
        }
    };

    @Override
    public void onProStatusChanged() {
        // isPaid is set here directly, and loadHomeData recomputes it from ProUtils.isVip() before
        // its request when online. Any exception from the dialog, the refresh or the reload is
        // swallowed.
        this.isPaid = true;
        try {
            if (UserPrefs.shouldShowPayment(this)) {
                UserPrefs.showUpgradeDialog(this);
            }

            UserPrefs.refreshUserInfo();
            loadHomeData();
            Log.e("log", "Data has been refreshed");
        } catch (Exception e) {
            // ignore
        }
    }

    /**
     * Rebuilds bannerItems from scratch: all banners in order, then, for unpaid users, each ad
     * inserted at its sortIndex if that index is within the list, else appended. For example,
     * three banners with ads of sortIndex 1 and 5 give banner, ad, banner, banner, ad. The first
     * ad goes to index 1, and 5 is past the last index 3, so the second ad is appended. With no
     * banner list, every ad is appended.
     */
    public final List<Map<String, Object>> buildBannerItems() {
        bannerItems = new ArrayList<>();

        if (bannerList != null) {
            for (int i = 0; i < bannerList.size(); i++) {
                Map<String, Object> map = new HashMap<>();
                map.put("banner", bannerList.get(i));
                bannerItems.add(map);
            }
        }

        if (bannerAdList != null && !isPaid) {
            for (int i = 0; i < bannerAdList.size(); i++) {
                Map<String, Object> map = new HashMap<>();
                map.put("bannerAd", bannerAdList.get(i));

                if (bannerList != null && bannerAdList.get(i).getSortIndex() <= bannerItems.size() - 1) {
                    bannerItems.add(bannerAdList.get(i).getSortIndex(), map);
                } else if (bannerList != null && bannerAdList.get(i).getSortIndex() > bannerItems.size() - 1) {
                    bannerItems.add(map);
                } else {
                    bannerItems.add(map);
                }
            }
        }
        // The dot count uses the merged size, so ads count as pages.
        bannerPager.createDots(bannerItems.size());
        return bannerItems;
    }

    /**
     * Empty type for gallery click handlers; the click code casts it to GalleryJumpHandler to call
     * handleJump.
     */
    public interface OnItemClickListener {}

    /**
     * Shows gallery entries and gallery ads as one list of single-key maps. buildItems writes
     * under galleryKey and galleryAdKey, while onBindViewHolder reads the fixed keys "gallery" and
     * "galleryAd", so HomeDataCallback sets the two fields to match.
     */
    public class GalleryAdapter extends RecyclerView.Adapter {

        public String galleryKey;
        public String galleryAdKey;
        public List<HomeData.Content.GalleryItem> galleryItems;
        public List<HomeData.Content.GalleryAdItem> galleryAdItems;

        public OnItemClickListener itemListener;
        public List<Map<String, Object>> items;

        public GalleryAdapter() {
            items = new ArrayList<>();
        }

        /**
         * Uses the same merge rule as buildBannerItems: entries in order, then ads inserted at
         * their sortIndex when it is within the list, or appended otherwise. It appends to items
         * without clearing them, so it runs once per adapter.
         */
        public void buildItems() {
            if (galleryItems != null) {
                for (int i = 0; i < galleryItems.size(); i++) {
                    Map<String, Object> map = new HashMap<>();
                    map.put(galleryKey, galleryItems.get(i));
                    items.add(map);
                }
            }

            if (galleryAdItems != null && !isPaid) {
                for (int i = 0; i < galleryAdItems.size(); i++) {
                    Map<String, Object> map = new HashMap<>();
                    map.put(galleryAdKey, galleryAdItems.get(i));

                    if (galleryItems != null && galleryAdItems.get(i).getSortIndex() <= items.size() - 1) {
                        items.add(galleryAdItems.get(i).getSortIndex(), map);
                    } else if (galleryItems != null && galleryAdItems.get(i).getSortIndex() > items.size() - 1) {
                        items.add(map);
                    } else {
                        items.add(map);
                    }
                }
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View itemView = LayoutInflater.from(NavigationActivity.this).inflate(R.layout.navigation_banner_item, null);
            GalleryViewHolder holder = new GalleryViewHolder(itemView);
            return holder;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int i) {
            final GalleryViewHolder holder = (GalleryViewHolder) viewHolder;

            // Each map holds a single key, so only one of the two branches applies per position.
            if (items.get(i).get("gallery") != null) {
                holder.title.setText(((HomeData.Content.GalleryItem) items.get(i).get("gallery")).getName());
                loadImage(((HomeData.Content.GalleryItem) items.get(i).get("gallery")).getImage(), holder.image);

                holder.image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (itemListener != null) {
                            // The tap reads items at the bound position i and hands that entry and
                            // its key to GalleryJumpHandler.handleJump.
                            Object object = items.get(i).get("gallery");
                            ((GalleryJumpHandler) itemListener).handleJump(object, "gallery");
                        }
                    }
                });


            }

            if (items.get(i).get("galleryAd") != null) {

                // The ad is passed to reportAdIfEnabled with (12, 1) on every bind, so an ad that
                // scrolls off and back is reported again.
                AdUtils.reportAdIfEnabled(12, 1, ((HomeData.Content.GalleryAdItem) items.get(i).get("galleryAd")).getId(), ((HomeData.Content.GalleryAdItem) items.get(i).get("galleryAd")).getIsStatAd());

                holder.title.setText(((HomeData.Content.GalleryAdItem) items.get(i).get("galleryAd")).getName());
                loadImage(((HomeData.Content.GalleryAdItem) items.get(i).get("galleryAd")).getImage(), holder.image);

                holder.image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (itemListener != null) {
                            Object object = items.get(i).get("galleryAd");
                            ((GalleryJumpHandler) itemListener).handleJump(object, "galleryAd");
                        }
                    }
                });
            }
        }

        /**
         * Holds the image and title views of one navigation_banner_item row.
         */
        public class GalleryViewHolder extends RecyclerView.ViewHolder {

            public SimpleDraweeView image;
            public TextView title;

            public GalleryViewHolder(View itemView) {
                super(itemView);
                image = (SimpleDraweeView) itemView.findViewById(R.id.navigation_banner_img);
                title = (TextView) itemView.findViewById(R.id.navigation_banner_txt);
            }
        }
    }

    /**
     * Receives the exit-ad reply requested in onCreate for unpaid users.
     */
    public class InterstitialCallback extends HttpCallback {

        public InterstitialCallback(FinishActivityListener listener) {}

        @Override
        public void onResponse(Request response, int inputLength) {

        }

        @Override
        public void onProgress(int progress) {

        }

        @Override
        public void onSuccess(Object result, int respLength) {
            String jsonStr = (String) result;

            try {
                // Only type "1" stores the interstitial. Other types leave interstitialAd as it
                // was, and a parse failure is swallowed, leaving it null or unchanged.
                AdResponse adResponse = AppUtils.parseConfigResponse(jsonStr);

                String type = adResponse.getData().getType();

                if (type.equals("1")) {
                    interstitialAd = adResponse.getData().getInterstitial();
                } else if (type.equals("2")) {
                }
            } catch (Exception e) {
                // 解析配置信息失败
            }
        }

        @Override
        public void onFailure(Call call, Exception error, int inputLength) {

        }


    }

}
