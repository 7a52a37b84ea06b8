/*
 * Settings screen built around a vertical RecyclerView fed by SettingAdapter, a round close button
 * and a language panel fragment. onCreate runs initViews, which sets up the list and attaches the
 * language fragment. It then runs initContent, which fills the list with one null placeholder,
 * styles the close button, reads the edition flag and may post a signed request for setting ads.
 * AdCallback hands the parsed ads to loadAds, which rebuilds the items with the null entry first,
 * and results, locale changes and edition changes refresh the adapter.
 */
package com.belribex.lolicam;

import okhttp3.Call;

import okhttp3.Request;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.umeng.socialize.UMShareAPI;
import com.belribex.vapor.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class SettingActivity extends BaseActivity implements ProUtils.EditionListener {
    /**
     * Set to the current instance in onCreate and back to null in onDestroy.
     */
    public static SettingActivity activeInstance;

    public ImageView closeButton;

    public RecyclerView listView;
    public SettingAdapter adapter;
    /**
     * Holds ProUtils.isPro() from loadEditionFlag; when true, no settings ad is requested.
     */
    public boolean googlePlayEdition;

    public LanguageFragment languageFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_setting);
        activeInstance = this;
        initViews();

        initContent();
    }

    @Override
    public void onBackPressed() {
        // While the language panel is showing, back goes to toggleLanguagePanel(false) and is
        // consumed rather than closing the screen.
        if (isFragmentVisible(languageFragment)) {
            toggleLanguagePanel(false);
            return;
        }

        super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        activeInstance = null;
        UMShareAPI.get(this).release();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Every result is forwarded to UMShareAPI before the list is redrawn.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        refreshAdapter();

        switch (requestCode) {
            // Request 9981 reruns the edition check whatever the result code is.
            case 9981:
                switch (resultCode) {
                    case RESULT_OK:
                        initEditionCheck();
                        break;
                    default:
                        initEditionCheck();
                        break;
                }
                break;
        }
    }


    public final void initEditionCheck() {
        try {
            boolean playEdition = getResources().getBoolean(R.bool.is_google_play_edition);
            String appId = getResources().getString(R.string.app_id);
            String appSecret = getResources().getString(R.string.app_secret);
            // Passes this activity, which implements ProUtils.EditionListener; any exception from
            // the check is swallowed.
            ProUtils.checkEdition(this);
        } catch (Exception e) {
        }
    }

    public void initContent() {
        adapter = new SettingAdapter(this);
        listView.setAdapter(adapter);

        List<AdItem> list = new ArrayList<>();
        // The adapter's first item is a null entry, and loadAds keeps it in front when ads arrive.
        list.add(null);
        adapter.items.clear();
        adapter.items.addAll(list);
        adapter.notifyDataSetChanged();

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Close button background: solid set_cancel_bg, corner radius 50, and a stroke whose width
        // comes from an integer resource.
        ShapeBuilder builder = ShapeFactory.createShape();
        builder.setSolidColor(this, R.color.set_cancel_bg);
        builder.setCornerRadius(this, 50.0F);
        builder.setStroke(this, getResources().getInteger(R.integer.setting_close_btn_stroke), getResources().getColor(R.color.set_cancel_stroke));
        builder.applyTo(closeButton);

        // Must run before the check below, which reads googlePlayEdition.
        loadEditionFlag();

        // Ads are fetched only when the stored ad setting is the string "true" and isPro()
        // returned false; adSetting must not be null here.
        if (UserInfoStore.adSetting.equals("true") && !googlePlayEdition) {
            AdCallback callback = new AdCallback();
            String baseUrl = StringUtils.appendTwo(new StringBuilder(), ApiClient.BASE_URL, "lolicam/getSettingAd.php");
            String logText = "baseUrl:" + baseUrl;
            String timestamp = AppUtils.getTimestamp();
            // The one timestamp is reused for "ts", for the appId-plus-timestamp string signed
            // with appSecret into "sign", and for addSignature.
            HashMap params = StringUtils.newHashMapWith("ts", timestamp);
            // 签名参数
            StringUtils.putSignedValue(StringUtils.putAndNewBuilder(params, "appId", ApiClient.appId).append(ApiClient.appId).append(timestamp), ApiClient.appSecret, params, "sign");
            ApiClient.addSignature(params, timestamp);
            ApiClient.addDeviceInfo(params);
            ApiClient.post(baseUrl, params, callback);
        }
    }

    /**
     * Empty or null input keeps the current items. Otherwise the list is rebuilt as the null entry
     * followed by each non-null item of type "1", and those flagged isStatAd "1" are reported
     * through AdUtils.reportAdEvent. For example, [type 1 stat 1, type 2, null] gives [null, first
     * item] and one report.
     */
    public final void loadAds(List<AdItem> adItemList) {
        if (adItemList == null || adItemList.isEmpty()) return;

        List<AdItem> list = new ArrayList<>();
        list.add(null);
        for (int i = 0; i < adItemList.size(); i++) {
            final AdItem item = adItemList.get(i);
            if (item != null && item.getType().equals("1") && item.getIsStatAd() != null && item.getIsStatAd().equals("1")) {
                AdUtils.reportAdEvent(1, 1, item.getId());
            }

            if (item != null && item.getType().equals("1"))
                list.add(item);
        }

        adapter.items.clear();
        adapter.items.addAll(list);
        adapter.notifyDataSetChanged();
    }


    /**
     * Only the Object form of onResponse acts: it treats the body as a String, parses it and
     * passes the ad list on. Any parse or data error is ignored, leaving the placeholder list.
     */
    public class AdCallback extends HttpCallback {
        @Override
        public void onStart(int requestId) {
        }

        @Override
        public void onResponse(Object response, int id) {
            String body = (String) response;
            try {
                AdResponse adResponse = AppUtils.apiResponse(body);
                SettingActivity.setAdList(SettingActivity.this, adResponse.getData().getList());
            } catch (Exception e) {
            }
        }

        @Override
        public void onResponse(Request response, int id) {

        }

        @Override
        public void onFailure(Call response, Exception e, int id) {

        }
    }

    public static void setAdList(final SettingActivity activity, List<AdItem> list) {
        activity.loadAds(list);
    }

    public final void showLanguageFragment() {
        String tag = LanguageFragment.class.getName();
        // Looking up the class-name tag first reuses an already-added fragment instead of adding a
        // second copy.
        languageFragment = (LanguageFragment) findFragmentByTag(tag);
        if (languageFragment == null) {
            languageFragment = new LanguageFragment();
            addFragment(languageFragment, R.id.fragment_container_language, R.anim.push_right_no, R.anim.push_right_no1, tag, false);
        }
    }

    public void toggleLanguagePanel(boolean isClose) {
        // Creates the fragment only when none exists yet; otherwise isClose picks the animation
        // pair and is passed on to showHideFragment.
        if (languageFragment == null) {
            showLanguageFragment();
        } else {
            if (isClose)
                showHideFragment(languageFragment, R.anim.push_right_no, R.anim.push_right_no1, isClose);
            else
                showHideFragment(languageFragment, R.anim.push_right_in, R.anim.push_right_out, isClose);
        }
    }

    public void initViews() {
        setStatusBar(true, 1);
        listView = (RecyclerView) findViewById(R.id.set_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        listView.setLayoutManager(layoutManager);

        closeButton = (ImageView) findViewById(R.id.igv_close);

        showLanguageFragment();
    }

    public void refreshAdapter() {
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    public void loadEditionFlag() {
        boolean playEdition = getResources().getBoolean(R.bool.is_google_play_edition);
        String appId = getResources().getString(R.string.app_id);
        String appSecret = getResources().getString(R.string.app_secret);
        googlePlayEdition = ProUtils.isPro();
    }

    @Override
    public void onLocaleChanged(Locale locale) {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public static void launch(Activity activity) {
        Intent i = new Intent(activity, SettingActivity.class);
        activity.startActivity(i);
        activity.overridePendingTransition(R.anim.push_bottom_in, R.anim.push_bottom_out);
    }

    @Override
    public void onEditionChanged() {
        if (adapter != null) {
            // Image quality is stored as 1 only when the adapter already exists, then the list is
            // redrawn.
            UserPrefs.setImageQuality(this, 1);
            adapter.notifyDataSetChanged();
        }
    }
}
