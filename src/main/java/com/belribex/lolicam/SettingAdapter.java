/*
 * Backs the settings screen's list: position 0 is a header card of account, image quality, help,
 * legal, update, language and share controls, and every later position is an ad card built from an
 * AdItem. The constructor prebuilds shared drawables, the screen width and one reusable logout
 * dialog, and onBindItem reads them on every bind. Clicks lead to login or logout, payment, web
 * pages, Umeng sharing through the single shareListener, ad downloads, or a signed update request
 * in checkUpdate whose reply may open an update dialog. The adapter's context is cast to Activity
 * for most actions, so it must be an Activity.
 */
package com.belribex.lolicam;

import okhttp3.Call;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.belribex.anycam.binding.BindingActivity;
import com.belribex.anycam.binding.PaymentActivity;
import com.belribex.vapor.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Items are typed as Object because position 0 is only a placeholder for the header, which reads
 * nothing from its item, while every other position must hold an AdItem.
 */
public class SettingAdapter extends MultiTypeRecyclerAdapter<Object> {

    /**
     * The constructor sets this after building shareListener, so the listener callbacks check it
     * for null instead of assuming it.
     */
    public Context context;
    /**
     * Transparent button with a set_txt stroke; also marks the image-quality button as "on".
     */
    public Drawable normalButtonBackground;
    /**
     * Transparent button with a set_txt_light stroke; marks the image-quality button as "off".
     */
    public Drawable lightButtonBackground;
    /**
     * Gradient fill with a set_login_line stroke, used only for the login button.
     */
    public Drawable loginBackground;
    /**
     * Background of an ad card's bottom strip, built once and applied to every ad row.
     */
    public Drawable cardBackground;
    /**
     * Read once in the constructor and used to size ad images, so it is not recomputed on each
     * bind.
     */
    public int screenWidth;
    /**
     * Created once and reused; its sure and cancel listeners are replaced on each logout click, so
     * the most recent click sets them.
     */
    public ConfirmDialog3 logoutDialog;

    /**
     * One listener is shared by all five share buttons; each callback shows a toast and logs the
     * outcome under "setting_share_result".
     */
    public UMShareListener shareListener;

    /**
     * Builds every drawable before any bind, because onBindItem applies these fields without
     * checking them for null.
     */
    public SettingAdapter(Context context) {
        super(context);

        shareListener = new UMShareListener() {
            @Override
            public void onResult(SHARE_MEDIA platform) {
                // Share callbacks can arrive after the adapter has been set up or torn down, so
                // nothing is shown without a context.
                if (SettingAdapter.this.context == null) return;

                // A failing toast is swallowed so that the analytics event below is still logged.
                try {
                    Toast.makeText(SettingAdapter.this.context, platform + SettingAdapter.this.context.getResources().getString(R.string.sharephoto_msg_success), Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                }
                // The third argument is the outcome label: one for success here, others for error
                // and cancel below.
                Analytics.logEvent(SettingAdapter.this.context, "setting_share_result", "成功");
            }

            @Override
            public void onError(SHARE_MEDIA platform, Throwable t) {
                if (SettingAdapter.this.context == null) return;

                try {
                    Toast.makeText(SettingAdapter.this.context, platform + SettingAdapter.this.context.getResources().getString(R.string.sharephoto_msg_fail), Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                }
                Analytics.logEvent(SettingAdapter.this.context, "setting_share_result", "失败");
            }

            @Override
            public void onCancel(SHARE_MEDIA platform) {
                if (SettingAdapter.this.context == null) return;

                try {
                    Toast.makeText(SettingAdapter.this.context, platform + SettingAdapter.this.context.getResources().getString(R.string.sharephoto_msg_cancel), Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                }
                Analytics.logEvent(SettingAdapter.this.context, "setting_share_result", "取消");
            }

            @Override
            public void onStart(SHARE_MEDIA platform) {

            }
        };

        // Assigned after the listener is built; that is fine because the callbacks run only after
        // a share starts.
        this.context = context;

        int dp6 = AppUtils.dipToPx(this.context, 6);
        ShapeBuilder shapeBuilder = ShapeFactory.createShape();
        shapeBuilder.setSolidColor(this.context.getResources().getColor(R.color.set_ad_list_bg));
        // only the bottom corners are rounded
        shapeBuilder.setCornerRadii(this.context, new float[]{0, 0, 0, 0, dp6, dp6, dp6, dp6});
        cardBackground = shapeBuilder.build();

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        // getValue with resolveRefs true and getFloat require the dimen to be stored as a plain
        // float; the same radius and stroke width are shared by all three button shapes below.
        TypedValue numberValue = new TypedValue();
        this.context.getResources().getValue(R.dimen.setting_btn_radius, numberValue, true);
        float radius = numberValue.getFloat();

        TypedValue numberValue2 = new TypedValue();
        this.context.getResources().getValue(R.dimen.setting_btn_stroke, numberValue2, true);
        float stroWid = numberValue2.getFloat();

        // Login button: a top-left to bottom-right gradient between the two shade colors, outlined
        // with a stroke.
        ShapeBuilder shapeBuilderLogin = ShapeFactory.createShape();

        shapeBuilderLogin.setGradient(GradientDrawable.Orientation.TL_BR, this.context.getResources().getColor(R.color.color_shade_set_start),
                this.context.getResources().getColor(R.color.color_shade_set_end));
        shapeBuilderLogin.setCornerRadius(this.context, radius);
        shapeBuilderLogin.setStroke(this.context, stroWid, this.context.getResources().getColor(R.color.set_login_line));

        loginBackground = shapeBuilderLogin.build();


        // "#00000000" is fully transparent, so the button shows only its outline.
        ShapeBuilder shapeBuilder2 = ShapeFactory.createShape();
        shapeBuilder2.setSolidColor("#00000000");
        shapeBuilder2.setCornerRadius(this.context, radius);
        shapeBuilder2.setStroke(this.context, stroWid, this.context.getResources().getColor(R.color.set_txt));

        normalButtonBackground = shapeBuilder2.build();

        ShapeBuilder shapeBuilder3 = ShapeFactory.createShape();
        shapeBuilder3.setSolidColor("#00000000");
        shapeBuilder3.setCornerRadius(this.context, radius);
        shapeBuilder3.setStroke(this.context, stroWid, this.context.getResources().getColor(R.color.set_txt_light));

        lightButtonBackground = shapeBuilder3.build();


        // Uses the default display's width in pixels, which can include or exclude system bars
        // depending on the device.
        screenWidth = wm.getDefaultDisplay().getWidth();

        // Built once here so clicks only swap its listeners before calling show().
        logoutDialog = new ConfirmDialog3(context, context.getResources().getString(R.string.login_out_tit));

    }

    @Override
    public ImageSize[] getViewTypes() {
        // Pairs view type 0 with the header layout and type 1 with the ad layout, matching the
        // values getViewType returns.
        return new ImageSize[]{new ImageSize(0, R.layout.list_item_setting_header), new ImageSize(1, R.layout.list_item_setting_ad)};
    }

    @Override
    public int getViewType(int position) {
        // Position 0 is always the header and every other position is an ad; for a list of 3 items
        // the types are 0, 1, 1.
        int t = 1;
        if (position == 0) {
            t = 0;
        }
        return t;
    }

    @Override
    public void setItems(List<Object> items, boolean notify) {
        // Replaces the whole list; with notify false the caller has to refresh the view itself.
        this.items.clear();
        this.items.addAll(items);
        if (notify) {
            notifyDataSetChanged();
        }
    }

    @Override
    public void onItemClick(View converView, int position) {

    }

    @Override
    public void onBindItem(int position, View view, int type, Object item) {

        if (type == 0) { //  Header
            TextView txtAppName = ShapeFactory.findView(view, R.id.txt_appname);
            txtAppName.setText(getResString(R.string.setting_app_name));

            TextView txtVer = ShapeFactory.findView(view, R.id.txt_ver);
            txtVer.setText(new StringBuilder().append("VER.").append(LoliCamApplication.getVersionName()).append("-").append("de181fc1").toString());

            TextView txtCom = ShapeFactory.findView(view, R.id.txt_comname);
            txtCom.setText(getResString(R.string.app_company_name));

            // Hidden by default and shown only when payment is open and this is not the Google
            // Play edition; the help button below uses the same rule.
            TextView login = ShapeFactory.findView(view, R.id.txt_login);
            login.setVisibility(View.GONE);
            if (LoliCamApplication.instance.getResources().getBoolean(R.bool.pay_open) && !LoliCamApplication.instance.getResources().getBoolean(R.bool.is_google_play_edition)) {
                login.setVisibility(View.VISIBLE);
            }
            login.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!LoliCamApplication.instance.isNetworkAvailable()) {
                        Toast.makeText(SettingAdapter.this.context, R.string.no_network, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Login starts whenever there is no puid. With a puid, a paid user gets no
                    // action and an unpaid user gets the logout dialog; for example puid "42" and
                    // isPay false leads to the else branch.
                    if (ProUtils.getPuid(SettingAdapter.this.context).equals("") || UserSession.getInstance().isPay) {
                        if (!ProUtils.getPuid(SettingAdapter.this.context).equals("") && UserSession.getInstance().isPay)
                            return;

                        BindingActivity.startForLogin((Activity) SettingAdapter.this.context);

                    } else {
                        // Logging out removes QQ and WeChat authorization, clears the stored and
                        // in-memory session, resets image quality to 0, refreshes the settings
                        // screen if it is open, and then opens the login screen.
                        logoutDialog.sureListener = new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                UMShareAPI.get(SettingAdapter.this.context).deleteOauth((Activity) SettingAdapter.this.context, SHARE_MEDIA.QQ, null);
                                UMShareAPI.get(SettingAdapter.this.context).deleteOauth((Activity) SettingAdapter.this.context, SHARE_MEDIA.WEIXIN, null);

                                UserPrefs.clearUserSession();
                                UserSession.getInstance().setUserInfo(null);
                                UserSession.getInstance().token = null;
                                UserSession.getInstance().userSecret = null;

                                // High image quality is tied to the account, so it goes back to
                                // off (0) when the user logs out.
                                UserPrefs.setImageQuality(LoliCamApplication.instance, 0);
                                if (SettingActivity.activeInstance != null) {
                                    SettingActivity.activeInstance.refreshAdapter();
                                }

                                LoginActivity.start((Activity) SettingAdapter.this.context, 0);
                            }
                        };
                        logoutDialog.cancelListener = new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                            }
                        };
                        logoutDialog.setCancelable(true);
                        logoutDialog.show();
                    }
                }
            });

            // A non-empty pid means someone is logged in; "1" selects the WeChat label and any
            // other value the QQ label.
            if (!ProUtils.getPid(context).equals("")) {
                String account = context.getString(R.string.login_qq);

                if (ProUtils.getPid(context).equals("1")) {
                    account = context.getString(R.string.login_wechat);
                }

                String loginType = context.getString(R.string.login_type_free);
                if (UserSession.getInstance().isPay) {
                    loginType = context.getString(R.string.login_type_pro);
                }
                // The label reads account type, a full-width colon, the user name and the free or
                // pro suffix; for example pid "1" with isPay true gives the WeChat label, "：", the
                // name and the pro label.
                String text = new StringBuilder().append(account).append("：").append(ProUtils.getPname(context)).append(loginType).toString();
                login.setText(text);
            } else {
                login.setText(context.getResources().getString(R.string.login_set_tit));
            }

            // setBackground exists only from API 16 onward, so older devices use the deprecated
            // setBackgroundDrawable; the same split repeats for each button below.
            if (Build.VERSION.SDK_INT >= 16) {
                login.setBackground(loginBackground);
            } else {
                login.setBackgroundDrawable(loginBackground);
            }


            // Found by tag rather than id, and it can be absent from the layout, so all
            // image-quality handling is skipped when it is null.
            TextView txtImageQuality = (TextView) view.findViewWithTag("imageQuality");
            if (txtImageQuality != null) {

                // 1 means high quality is on; any other stored value, including the default 0, is
                // shown as off.
                int imageQuality = UserPrefs.getPrefs(context).getInt("image_quality", 0);
                if (imageQuality == 1) {
                    txtImageQuality.setText(getResString(R.string.setting_btn_image_quality_on));
                    if (Build.VERSION.SDK_INT >= 16) {
                        txtImageQuality.setBackground(normalButtonBackground);
                    } else {
                        txtImageQuality.setBackgroundDrawable(normalButtonBackground);
                    }
                    txtImageQuality.setTextColor(context.getResources().getColor(R.color.set_txt));
                } else {
                    txtImageQuality.setText(getResString(R.string.setting_btn_image_quality_off));
                    if (Build.VERSION.SDK_INT >= 16) {
                        txtImageQuality.setBackground(lightButtonBackground);
                    } else {
                        txtImageQuality.setBackgroundDrawable(lightButtonBackground);
                    }
                    txtImageQuality.setTextColor(context.getResources().getColor(R.color.set_txt_light));
                }

                txtImageQuality.setOnClickListener(new View.OnClickListener() {
                    // Each listener instance owns its throttle, so repeated taps within the 1000
                    // interval are ignored for this button only.
                    public ClickThrottle throttle = new ClickThrottle(1000);

                    @Override
                    public void onClick(View v) {

                        // Paid users flip the preference between 0 and 1 and the button restyles
                        // at once; the throttle is not checked on this path.
                        if (UserSession.getInstance().isPay) {
                            int imageQuality = UserPrefs.getPrefs(SettingAdapter.this.context).getInt("image_quality", 0);
                            if (imageQuality == 1) {
                                UserPrefs.setImageQuality(SettingAdapter.this.context, 0);
                                txtImageQuality.setText(SettingAdapter.this.context.getResources().getString(R.string.setting_btn_image_quality_off));
                                if (Build.VERSION.SDK_INT >= 16) {
                                    txtImageQuality.setBackground(SettingAdapter.this.lightButtonBackground);
                                } else {
                                    txtImageQuality.setBackgroundDrawable(SettingAdapter.this.lightButtonBackground);
                                }
                                txtImageQuality.setTextColor(SettingAdapter.this.context.getResources().getColor(R.color.set_txt_light));
                            } else {
                                UserPrefs.setImageQuality(SettingAdapter.this.context, 1);
                                txtImageQuality.setText(SettingAdapter.this.context.getResources().getString(R.string.setting_btn_image_quality_on));
                                if (Build.VERSION.SDK_INT >= 16) {
                                    txtImageQuality.setBackground(SettingAdapter.this.normalButtonBackground);
                                } else {
                                    txtImageQuality.setBackgroundDrawable(SettingAdapter.this.normalButtonBackground);
                                }
                                txtImageQuality.setTextColor(SettingAdapter.this.context.getResources().getColor(R.color.set_txt));
                            }
                        } else {
                            // Unpaid users are sent to the payment screen, and the throttle stops
                            // repeated taps from opening it more than once.
                            if (throttle.isThrottled()) {
                                return;
                            }

                            // The analytics event name depends on which app build is running; the
                            // payment screen is opened in every branch, with the same source label
                            // except in the last.
                            if (AppUtils.isSphotoApp(SettingAdapter.this.context)) {
                                Analytics.logEvent(SettingAdapter.this.context, "pro_long_introduction_new", "从设置高清");
                                PaymentActivity.startWithAnimation((Activity) SettingAdapter.this.context, "从设置高清");
                            } else if (AppUtils.isLoliCamApp(SettingAdapter.this.context)) {
                                Analytics.logEvent(SettingAdapter.this.context, "pro_new_introduction", "从设置高清");
                                PaymentActivity.startWithAnimation((Activity) SettingAdapter.this.context, "从设置高清");
                            } else if (AppUtils.isVaporApp(SettingAdapter.this.context)) {
                                // In the Vapor build, the stored "proTestType" chooses between the
                                // two event names: 0 selects test_a and any other value selects
                                // test_b.
                                if (PreferenceHelper.getIntPref(SettingAdapter.this.context, "proTestType") == 0) {
                                    Analytics.logEvent(SettingAdapter.this.context, "pro_introduction_test_a", "从设置高清");
                                } else {
                                    Analytics.logEvent(SettingAdapter.this.context, "pro_introduction_test_b", "从设置高清");
                                }
                                PaymentActivity.startWithAnimation((Activity) SettingAdapter.this.context, "从设置高清");
                            } else {
                                Analytics.logEvent(SettingAdapter.this.context, "pro_introduction", "从设置_高清画质");
                                PaymentActivity.startWithAnimation((Activity) SettingAdapter.this.context, "从设置_高清画质");
                            }
                        }
                    }
                });
            }

            TextView txtFeedback = ShapeFactory.findView(view, R.id.txt_feedback);
            if (Build.VERSION.SDK_INT >= 16) {
                txtFeedback.setBackground(normalButtonBackground);
            } else {
                txtFeedback.setBackgroundDrawable(normalButtonBackground);
            }
            txtFeedback.setText(getResString(R.string.setting_btn_feedback));

            TextView txtUpdate = ShapeFactory.findView(view, R.id.txt_update);
            if (Build.VERSION.SDK_INT >= 16) {
                txtUpdate.setBackground(normalButtonBackground);
            } else {
                txtUpdate.setBackgroundDrawable(normalButtonBackground);
            }
            txtUpdate.setText(getResString(R.string.setting_btn_update));

            TextView txtPrivacy = ShapeFactory.findView(view, R.id.txt_privacy);
            if (Build.VERSION.SDK_INT >= 16) {
                txtPrivacy.setBackground(normalButtonBackground);
            } else {
                txtPrivacy.setBackgroundDrawable(normalButtonBackground);
            }
            txtPrivacy.setText(getResString(R.string.setting_privacy));


            txtPrivacy.setOnClickListener(new View.OnClickListener() {
                public ClickThrottle throttle = new ClickThrottle(1000);

                @Override
                public void onClick(View v) {

                    // Throttled so that a quick double tap does not open two web pages.
                    if (throttle.isThrottled()) {
                        return;
                    }

                    // Opens WebActivity only when ApiClient.getUserToken() returns a non-null
                    // value, and passes that value as the "url" extra.
                    if (ApiClient.getUserToken() != null) {
                        Intent intent = new Intent(context, WebActivity.class);
                        intent.putExtra("url", ApiClient.getUserToken());
                        context.startActivity(intent);
                    }

                }
            });


            TextView txtUserAgreement = ShapeFactory.findView(view, R.id.txt_user_agreement);
            if (Build.VERSION.SDK_INT >= 16) {
                txtUserAgreement.setBackground(normalButtonBackground);
            } else {
                txtUserAgreement.setBackgroundDrawable(normalButtonBackground);
            }

            txtUserAgreement.setText(getResString(R.string.setting_user_agreement));


            txtUserAgreement.setOnClickListener(new View.OnClickListener() {
                public ClickThrottle throttle = new ClickThrottle(1000);

                @Override
                public void onClick(View v) {
                    if (throttle.isThrottled()) {
                        return;
                    }

                    // Same pattern as the privacy button, using ApiClient.getUserSecret() as the
                    // "url" extra.
                    if (ApiClient.getUserSecret() != null) {
                        Intent intent = new Intent(context, WebActivity.class);
                        intent.putExtra("url", ApiClient.getUserSecret());
                        context.startActivity(intent);
                    }
                }
            });


            txtFeedback.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // Feedback, update and help all need the network; without it they show a toast
                    // and stop before any logging or navigation.
                    if (!LoliCamApplication.instance.isNetworkAvailable()) {
                        Toast.makeText(SettingAdapter.this.context, R.string.no_network, Toast.LENGTH_SHORT).show();
                        return;
                    }

                    Analytics.logEvent(SettingAdapter.this.context, "setting_feedback");
                    FeedbackActivity.start((Activity) SettingAdapter.this.context);
                }
            });


            txtUpdate.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (!LoliCamApplication.instance.isNetworkAvailable()) {
                        Toast.makeText(SettingAdapter.this.context, R.string.no_network, Toast.LENGTH_SHORT).show();
                        return;
                    }

                    Analytics.logEvent(SettingAdapter.this.context, "setting_update");

                    // Starts an asynchronous request; any reply is handled inside checkUpdate's
                    // callback.
                    checkUpdate();
                }
            });

            TextView txtHelp = ShapeFactory.findView(view, R.id.txt_help);
            if (Build.VERSION.SDK_INT >= 16) {
                txtHelp.setBackground(normalButtonBackground);
            } else {
                txtHelp.setBackgroundDrawable(normalButtonBackground);
            }
            txtHelp.setText(getResString(R.string.set_tit_help));

            txtHelp.setVisibility(View.GONE);
            if (LoliCamApplication.instance.getResources().getBoolean(R.bool.pay_open) && !LoliCamApplication.instance.getResources().getBoolean(R.bool.is_google_play_edition)) {
                txtHelp.setVisibility(View.VISIBLE);
            }
            txtHelp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (!LoliCamApplication.instance.isNetworkAvailable()) {
                        Toast.makeText(SettingAdapter.this.context, R.string.no_network, Toast.LENGTH_SHORT).show();
                        return;
                    }

                    WebActivity.start((Activity) SettingAdapter.this.context, AppConstants.helpUrl);
                }
            });


            TextView txtLanguage = ShapeFactory.findView(view, R.id.txt_language);
            // Hidden by default and shown only for the Google Play edition, which is the opposite
            // of the login and help rule.
            txtLanguage.setVisibility(View.GONE);

            if (Build.VERSION.SDK_INT >= 16) {
                txtLanguage.setBackground(normalButtonBackground);
            } else {
                txtLanguage.setBackgroundDrawable(normalButtonBackground);
            }
            txtLanguage.setText(getResString(R.string.setting_btn_language));
            txtLanguage.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (SettingActivity.activeInstance != null) {
                        SettingActivity.activeInstance.toggleLanguagePanel(true);
                    }
                }
            });
            if (LoliCamApplication.instance.getResources().getBoolean(R.bool.is_google_play_edition)) {
                txtLanguage.setVisibility(View.VISIBLE);
            }

            ShapeFactory.findView(view, R.id.igv_qq).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Analytics.logEvent(SettingAdapter.this.context, "setting_share", "QQ");
                    String shareTit = SettingAdapter.this.context.getResources().getString(R.string.setting_share_tit_qq);
                    String shareDes = SettingAdapter.this.context.getResources().getString(R.string.setting_share_content_qq);
                    // Each platform uses its own title and description strings but the same link
                    // and thumbnail from buildShareMedia.
                    UMWeb web = buildShareMedia(shareTit, shareDes);

                    new ShareAction((Activity) SettingAdapter.this.context).setPlatform(SHARE_MEDIA.QQ)
                            .withMedia(web)
                            .setCallback(shareListener)
                            .share();
                }
            });

            ShapeFactory.findView(view, R.id.igv_qzone).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Analytics.logEvent(SettingAdapter.this.context, "setting_share", "QQ空间");
                    String shareTit = SettingAdapter.this.context.getResources().getString(R.string.setting_share_tit_qzone);
                    String shareDes = SettingAdapter.this.context.getResources().getString(R.string.setting_share_content_qzone);
                    UMWeb web = buildShareMedia(shareTit, shareDes);

                    new ShareAction((Activity) SettingAdapter.this.context).setPlatform(SHARE_MEDIA.QZONE)
                            .withMedia(web)
                            .setCallback(shareListener)
                            .share();
                }
            });

            ShapeFactory.findView(view, R.id.igv_weixin).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Analytics.logEvent(SettingAdapter.this.context, "setting_share", "微信");
                    String shareTit = SettingAdapter.this.context.getResources().getString(R.string.setting_share_tit_weixin);
                    String shareDes = SettingAdapter.this.context.getResources().getString(R.string.setting_share_content_weixin);
                    UMWeb web = buildShareMedia(shareTit, shareDes);

                    new ShareAction((Activity) SettingAdapter.this.context).setPlatform(SHARE_MEDIA.WEIXIN)
                            .withMedia(web)
                            .setCallback(shareListener)
                            .share();
                }
            });

            ShapeFactory.findView(view, R.id.igv_pyq).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Analytics.logEvent(SettingAdapter.this.context, "setting_share", "朋友圈");
                    String shareTit = SettingAdapter.this.context.getResources().getString(R.string.setting_share_tit_pyq);
                    String shareDes = SettingAdapter.this.context.getResources().getString(R.string.setting_share_content_pyq);
                    UMWeb web = buildShareMedia(shareTit, shareDes);

                    new ShareAction((Activity) SettingAdapter.this.context).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
                            .withMedia(web)
                            .setCallback(shareListener)
                            .share();
                }
            });

            ShapeFactory.findView(view, R.id.igv_sina).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Analytics.logEvent(SettingAdapter.this.context, "setting_share", "微博");
                    String shareTit = SettingAdapter.this.context.getResources().getString(R.string.setting_share_tit_sina);
                    String shareDes = SettingAdapter.this.context.getResources().getString(R.string.setting_share_content_sina);
                    // Only the Weibo share adds this extra text besides the web media.
                    String shareDes2 = SettingAdapter.this.context.getResources().getString(R.string.setting_share_des_sina);
                    UMWeb web = buildShareMedia(shareTit, shareDes);

                    new ShareAction((Activity) SettingAdapter.this.context).setPlatform(SHARE_MEDIA.SINA)
                            .withMedia(web)
                            .withText(shareDes2)
                            .setCallback(shareListener)
                            .share();
                }
            });


            TextView txtShareTit = ShapeFactory.findView(view, R.id.txt_sharetit);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) txtShareTit.getLayoutParams();

            if (items.size() == 1) {
                params.topMargin = AppUtils.dipToPx(context, 23);
            } else {
                params.topMargin = AppUtils.dipToPx(context, 23);
            }
            txtShareTit.setLayoutParams(params);
            txtShareTit.setText(getResString(R.string.setting_share));
        } else if (type == 1) {
            // Every non-header position must hold an AdItem, or this cast throws.
            final AdItem ad = (AdItem) item;

            TextView txtTit = ShapeFactory.findView(view, R.id.txt_tit);
            txtTit.setVisibility(View.GONE);
            // The section title is shown only above the first ad, which sits at position 1 right
            // after the header.
            if (position == 1) {
                txtTit.setVisibility(View.VISIBLE);
            }
            SimpleDraweeView dwe = ShapeFactory.findView(view, R.id.ad_cover);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) dwe.getLayoutParams();

            // The image fills the screen width minus 32dp and keeps a 297:144 ratio. For example
            // 1080px wide at density 3 gives 1080 - 96 = 984 wide and 984 * 144 / 297 = 477 high,
            // using integer division.
            params.width = screenWidth - AppUtils.dipToPx(context, 32);
            params.height = params.width * 144 / 297;
            dwe.setLayoutParams(params);

            // Fresco loads the ad image, and animated images start playing on their own.
            PipelineDraweeControllerBuilder controller = Fresco.newDraweeControllerBuilder();
            controller.setUri(Uri.parse(ad.getImage())).setAutoPlayAnimations(true);
            dwe.setController(controller.build());

            RelativeLayout rlBottom = ShapeFactory.findView(view, R.id.rl_bottom);

            rlBottom.setBackgroundDrawable(cardBackground);
            TextView txtName = ShapeFactory.findView(view, R.id.txt_name);
            txtName.setText(ad.getName());
            TextView txtDesc = ShapeFactory.findView(view, R.id.txt_desc);
            txtDesc.setText(ad.getDescription());


            TextView txtDown = ShapeFactory.findView(view, R.id.txt_down);

            ShapeBuilder shapeBuilder = ShapeFactory.createShape();
            // The ad color is stored without "#", so "FF6600" becomes "#FF6600" before parsing; a
            // new shape is built on every bind because each ad has its own color.
            shapeBuilder.setSolidColor(new StringBuilder().append("#").append(ad.getColor()).toString());
            shapeBuilder.setCornerRadius(context, 4.8f);
            shapeBuilder.applyTo(txtDown);


            txtDown.setText(context.getResources().getString(R.string.set_tit_down));
            txtDown.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String linkType = ad.getLinkType();
                    String linkVal = ad.getLinkId();

                    // Every tap on download is reported first, whatever the link type.
                    AdUtils.reportAdIfEnabled(1, 2, ad.getId(), ad.getIsStatAd());

                    // Link type "1" opens the in-app web page, "2" hands the URI to any app that
                    // can view it, "3" starts a download, and any other value does nothing after
                    // the report.
                    if ("1".equals(linkType)) {
                        WebActivity.start((Activity) SettingAdapter.this.context, linkVal + "");
                    } else if ("2".equals(linkType)) {
                        Uri uri = Uri.parse(linkVal + "");
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        ((Activity) SettingAdapter.this.context).startActivity(intent);
                    } else if ("3".equals(linkType)) {
                        AdUtils.reportAdIfEnabled(1, 3, ad.getId(), ad.getIsStatAd());

                        // The completion event is passed to the download only when the ad is a
                        // stat ad ("1"); otherwise null is passed and nothing extra is reported.
                        AdInfo callbackAd = AdUtils.createEvent(1, 4, ad.getId());
                        if (!ad.getIsStatAd().equals("1")) {
                            callbackAd = null;
                        }

                        if (LoliCamApplication.instance != null) {
                            // A toast appears only when startDownload returns false.
                            if (!LoliCamApplication.instance.startDownload(linkVal, ad.getName(), ad.getMd5(), callbackAd)) {
                                Toast.makeText(context, context.getResources().getString(R.string.start_downloading), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                }
            });

            ImageView lineImg = ShapeFactory.findView(view, R.id.line);
            // The divider is shown only under the last ad; with 4 items, only position 3 shows it.
            if ((position + 1) == items.size()) {
                lineImg.setVisibility(View.VISIBLE);
            } else {
                lineImg.setVisibility(View.GONE);
            }

        }
    }

    /**
     * Looks up strings through the adapter's context, which must already be set.
     */
    public final String getResString(int resId) {
        return this.context.getResources().getString(resId);
    }

    /**
     * Every share points at AppConstants.shareUrl and uses the app icon as thumbnail; only the
     * title and description change.
     */
    public final UMWeb buildShareMedia(String title, String des) {
        UMWeb web = new UMWeb(AppConstants.shareUrl);
        web.setTitle(title);
        web.setDescription(des);

        web.setThumb(new UMImage(context, R.drawable.share_app_icon));

        return web;
    }

    /**
     * Builds a GET to BASE_URL + "cameraSeries/update.php" with timestamp, app id and channel,
     * then signs it with that same timestamp. The signature has to be added after these three
     * parameters are in place.
     */
    public final void checkUpdate() {
        StringBuilder builder = new StringBuilder();
        builder.append(ApiClient.BASE_URL);
        builder.append("cameraSeries/update.php");

        String ts = AppUtils.currentTimeSeconds();
        String channel = LoliCamApplication.getChannel();
        LoliCamApplication.getVersionName();

        Map<String, String> params = new HashMap<String, String>();
        params.put("ts", ts);
        params.put("appId", ApiClient.appId);
        params.put("chn", channel);

        // Device info is added after the signature call.
        ApiClient.addSignature(params, ts);
        ApiClient.addDeviceInfo(params);

        ApiClient.getWithQuery(builder.toString(), params, new ResponseCallback2() {
            @Override
            public void onSuccess(Object response, int callId) {
                String rs = (String) response;

                if (SettingAdapter.this.context != null) {

                    UpdateInfo ur = null;
                    try {
                        // A reply that cannot be parsed leaves ur null, which leads to the toast
                        // branch below.
                        ur = AppUtils.parseUserResponse(rs);
                    } catch (Exception jsonEx) {
                    }

                    // Only a reply with code "1" is saved as "updateConfig", and it is saved as
                    // the raw response string.
                    if (ur != null && ur.getCode() != null && "1".equals(ur.getCode())) {
                        UserInfoStore.saveString(context, "updateConfig", rs);
                    }

                    // Code "1" with a non-empty forceUpdate opens the update dialog, and code "1"
                    // with no URL shows nothing. Any other code or a parse failure shows the
                    // toast.
                    if (ur != null && "1".equals(ur.getCode())) {
                        if (ur.getData() != null) {
                            String url = ur.getData().getForceUpdate();
                            if (url != null && !"".equals(url)) {
                                Analytics.logEvent(SettingAdapter.this.context, "update_alert_new_version", "手动检测");

                                // The dialog cannot be cancelled, and a failure to show it, for
                                // example because the window is gone, is swallowed.
                                Dialog aDia = new UpdateDialog(SettingAdapter.this.context, R.style.DialogTheme);
                                aDia.setCancelable(false);
                                try {
                                    aDia.show();
                                } catch (Exception e) {
                                }
                            }
                        }
                    } else {
                        showToast(SettingAdapter.this.context.getResources().getString(R.string.update_toast_newversion));
                    }
                }
            }

            @Override
            public void onFailure(Call request, Exception ex, int callId) {
            }
        });
    }

    /**
     * Toast failures are swallowed so that callers never see an exception from here.
     */
    public final void showToast(String msg) {
        try {
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
        }
    }
}
