/*
 * Builds the account-binding and payment dialogs, picking the screen from the type passed to the
 * constructor. onCreate inflates the matching layout, styles its panel and buttons with
 * ShapeFactory shapes, and wires clicks to the public listener field. Every handler casts that
 * listener to BindingActivity.BindingActivityCallbacks. The caller sets it before the dialog
 * shows; while it is null, close buttons still dismiss but nothing is reported. createPrivacyText
 * is a static helper that turns the privacy and agreement phrases of a consent sentence into
 * tappable links that open WebActivity, and types 4 and 6 close themselves after a delay.
 */
package com.belribex.lolicam;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.belribex.anycam.binding.BindingActivity;
import com.belribex.vapor.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BindingDialog extends Dialog {

    public Context context;
    public ActionListener listener;

    /**
     * Declares no methods; every handler casts the listener to
     * BindingActivity.BindingActivityCallbacks, so any other implementation throws
     * ClassCastException on the first click or timed close.
     */
    public interface ActionListener {

    }
    /**
     * 界面类型 1：切换账号提示 2：首次登录（绑定方式选择） 3、登录后支付激活（未支付过）  4、登录成功提示
     * 5、登录后支付激活（已经支付过）   6、支付成功提示
     * **/
    public int type = 1;

    /**
     * theme goes straight to Dialog; type is read only in onCreate, so it must be set before the
     * dialog is first shown, and a value outside 1 to 6 leaves the dialog with no content view.
     */
    public BindingDialog(Context context, int theme, int type) {
        super(context, theme);
        this.context = context;
        this.type = type;
    }

    /**
     * Both phrases are compiled as regular expressions and every match in str gets its own span,
     * so a phrase that occurs twice becomes two links and regex metacharacters in the resource
     * strings change what matches. For example, if the privacy phrase sits at 5 to 11 and the
     * agreement phrase at 14 to 20, the result carries one span over each range; the spans react
     * to taps only once the TextView uses LinkMovementMethod, as onCreate does.
     */
    public static SpannableString createPrivacyText(final Context context, String str,
            String privacyStr, String agreementStr) {

        SpannableString privacySpannableString = new SpannableString(str);
        Pattern privacyPatten = Pattern.compile(privacyStr);
        Matcher privacyMatcher = privacyPatten.matcher(str);
        while (privacyMatcher.find()) {
            ClickableSpan privacy = new ClickableSpan() {
                // Each span holds its own 1000 ms ClickThrottle, so the privacy and agreement
                // links are throttled separately, and so is every repeated match.
                public final ClickThrottle clickThrottle = new ClickThrottle(1000);

                @Override
                public void onClick(View v) {

                    // Clears the selection color LinkMovementMethod paints behind the tapped span,
                    // before the throttle check so even ignored taps leave no highlight.
                    if (v instanceof TextView) {
                        ((TextView) v).setHighlightColor(Color.TRANSPARENT);
                    }
                    if (clickThrottle.isThrottled()) {
                        return;
                    }

                    // Opens only when ApiClient.getUserToken() is not the empty string, and passes
                    // that same value as the url extra; otherwise the tap does nothing.
                    if(!"".equals(ApiClient.getUserToken())){
                        Intent intentPrivacy = new Intent(context, WebActivity.class);
                        intentPrivacy.putExtra("url", ApiClient.getUserToken());
                        context.startActivity(intentPrivacy);
                    }
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    // Replaces the default link look so both links share the privacy_highlight
                    // color with no underline.
                    ds.setColor(
                            context.getResources()
                                    .getColor(R.color.privacy_highlight));
                    ds.setUnderlineText(false);
                }
            };
            privacySpannableString.setSpan(privacy, privacyMatcher.start(), privacyMatcher.end(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        Pattern agreementPatten = Pattern.compile(agreementStr);
        Matcher agreementMatcher = agreementPatten.matcher(str);
        while (agreementMatcher.find()) {
            ClickableSpan agreement = new ClickableSpan() {
                public final ClickThrottle clickThrottle = new ClickThrottle(1000);

                @Override
                public void onClick(View v) {
                    if (v instanceof TextView) {
                        ((TextView) v).setHighlightColor(Color.TRANSPARENT);
                    }
                    if (clickThrottle.isThrottled()) {
                        return;
                    }

                    // Same gating as the privacy link, but ApiClient.getUserSecret() is both the
                    // value checked and the url extra.
                    if(!"".equals(ApiClient.getUserSecret())){
                        Intent intentUser = new Intent(context, WebActivity.class);
                        intentUser.putExtra("url",  ApiClient.getUserSecret());
                        context.startActivity(intentUser);
                    }
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(
                            context.getResources()
                                    .getColor(R.color.privacy_highlight));
                    ds.setUnderlineText(false);
                }
            };
            // Both span kinds go onto the same SpannableString, and SPAN_EXCLUSIVE_EXCLUSIVE keeps
            // text inserted at a link's edges outside the link.
            privacySpannableString.setSpan(agreement, agreementMatcher.start(),
                    agreementMatcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return privacySpannableString;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Each case calls setContentView before any findViewById, since the views exist only after
        // that call.
        switch (type) {
            case 1:
                // Type 1: txt_next reports onDismiss and then dismisses, while txt_login starts
                // binding again without closing this dialog.
                setContentView(R.layout.binding_relogin_dialog);
                LinearLayout ll_all = (LinearLayout) findViewById(R.id.ll_all);
                ShapeBuilder shapeAll = ShapeFactory.createShape();
                shapeAll.setSolidColor("#ffffff");
                shapeAll.setCornerRadius(context, context.getResources()
                        .getInteger(R.integer.dialog_login_radius));
                shapeAll.applyTo(ll_all);
                TextView txt_next = (TextView) findViewById(R.id.txt_next);
                ShapeBuilder shapeCancel = ShapeFactory.createShape();
                shapeCancel.setSolidColor("#ffffff");
                shapeCancel.setCornerRadius(context, context.getResources()
                        .getInteger(R.integer.dialog_login_btn_radius));
                shapeCancel.setStroke(context,
                        context.getResources().getInteger(R.integer.dialog_login_btn_stroke_width),
                        context.getResources().getColor(R.color.dialog_login_btn_cancel_stroke));
                shapeCancel.applyTo(txt_next);
                txt_next.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            ((BindingActivity.BindingActivityCallbacks) listener).onDismiss();
                        }
                        dismiss();
                    }
                });
                TextView txt_login = (TextView) findViewById(R.id.txt_login);
                ShapeBuilder shapeBuilder = ShapeFactory.createShape();
                shapeBuilder.setGradient(GradientDrawable.Orientation.TL_BR,
                        context.getResources().getColor(R.color.dialog_login_btn_start),
                        context.getResources().getColor(R.color.dialog_login_btn_end));
                shapeBuilder.setStroke(context,
                        context.getResources().getInteger(R.integer.dialog_login_btn_stroke_width),
                        context.getResources().getColor(R.color.dialog_login_btn_ok_stroke));
                shapeBuilder.setCornerRadius(context, context.getResources()
                        .getInteger(R.integer.dialog_login_btn_radius));
                shapeBuilder.applyTo(txt_login);
                txt_login.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The action follows the activity's bindType. With 0 it shows the type
                        // dialog and calls bindAccount. With 1 it shows the type dialog and
                        // requests WEIXIN platform info through UMShareAPI, with the activity's
                        // authListener receiving the result. Any other bindType, or a null
                        // listener, does nothing.
                        if (listener != null) {
                            BindingActivity.BindingActivityCallbacks bindingActivityCallbacks = ((BindingActivity.BindingActivityCallbacks) listener);
                            if (bindingActivityCallbacks.activity.bindType == 0) {
                                bindingActivityCallbacks.activity.showTypeDialog();
                                bindingActivityCallbacks.activity.bindAccount();
                            } else if (bindingActivityCallbacks.activity.bindType == 1) {
                                bindingActivityCallbacks.activity.showTypeDialog();
                                UMShareAPI.get(bindingActivityCallbacks.activity).getPlatformInfo(
                                        bindingActivityCallbacks.activity, SHARE_MEDIA.WEIXIN,
                                        bindingActivityCallbacks.activity.authListener);
                            }
                        }
                    }
                });

                break;
            case 2:
                // Type 2: the QQ and WeChat rows start disabled and accept taps only while the
                // privacy checkbox is ticked.
                setContentView(R.layout.binding_login_dialog);
                LinearLayout ll_login = (LinearLayout) findViewById(R.id.ll_all);
                ShapeBuilder shape = ShapeFactory.createShape();
                shape.setSolidColor("#ffffff");
                shape.setCornerRadius(context, context.getResources()
                        .getInteger(R.integer.dialog_login_radius));
                shape.applyTo(ll_login);
                ImageView igv_cancel = (ImageView) findViewById(R.id.igv_cancel);
                ShapeBuilder shape_cancel = ShapeFactory.createShape();
                shape_cancel.setSolidColor("#ffffff");
                // The close icon gets a literal radius of 50, unlike the panel, which reads
                // dialog_login_radius.
                shape_cancel.setCornerRadius(context, 50);
                shape_cancel.applyTo(igv_cancel);
                final LinearLayout ll_qq = (LinearLayout) findViewById(R.id.ll_qq);
                final LinearLayout ll_wechat = (LinearLayout) findViewById(R.id.ll_wechat);
                TextView agree_privacy_tv = (TextView) findViewById(R.id.agree_privacy_tv);
                // The consent line is built from three strings: the full sentence, plus the
                // privacy and agreement phrases that createPrivacyText looks for inside it.
                SpannableString spannableString = createPrivacyText(context, getContext().getString(R.string.agree_privacy_center), getContext().getString(R.string.privacy_center), getContext().getString(R.string.user_agreement_center));
                agree_privacy_tv.setMovementMethod(LinkMovementMethod.getInstance());
                agree_privacy_tv.setText(spannableString);
                // Set on the view as well, so the first tap is covered before any span's onClick
                // has cleared the highlight.
                agree_privacy_tv.setHighlightColor(Color.TRANSPARENT);
                igv_cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            ((BindingActivity.BindingActivityCallbacks) listener).onDismiss();
                        }
                        dismiss();
                    }
                });
                // QQ reports onTypeSelected(1) and WeChat onTypeSelected(2); neither handler
                // dismisses the dialog.
                ll_qq.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            ((BindingActivity.BindingActivityCallbacks) listener).onTypeSelected(1);
                        }
                    }
                });
                ll_wechat.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            ((BindingActivity.BindingActivityCallbacks) listener).onTypeSelected(2);
                        }
                    }
                });
                // Has to follow setOnClickListener, which marks a view clickable; in the reverse
                // order both rows would take taps before the checkbox is ticked.
                ll_qq.setClickable(false);
                ll_wechat.setClickable(false);
                CheckBox cb_privacy = (CheckBox) findViewById(R.id.cb_privacy);
                cb_privacy.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // Checked gives alpha 1 and clickable rows; unchecked gives alpha 0.4 and
                        // blocks taps. Nothing sets alpha before the first change, so the rows
                        // keep their layout alpha until then.
                        if (isChecked) {
                            ll_wechat.setAlpha(1);
                            ll_qq.setAlpha(1);
                            ll_wechat.setClickable(true);
                            ll_qq.setClickable(true);
                        } else {
                            ll_wechat.setAlpha(0.4f);
                            ll_qq.setAlpha(0.4f);
                            ll_wechat.setClickable(false);
                            ll_qq.setClickable(false);
                        }
                    }
                });
                break;
            case 3:
            case 5:
                // Types 3 and 5 repeat the type 2 wiring on the after-pay layout;
                // ProUtils.checkPro(context) runs first, before the content view is set.
                ProUtils.checkPro(context);
                setContentView(R.layout.binding_login_afterpay_dialog);
                LinearLayout ll_after = (LinearLayout) findViewById(R.id.ll_all);
                ShapeBuilder shapeAfter = ShapeFactory.createShape();
                shapeAfter.setSolidColor("#ffffff");
                shapeAfter.setCornerRadius(context, context.getResources()
                        .getInteger(R.integer.dialog_login_radius));
                shapeAfter.applyTo(ll_after);
                ImageView igv_cancel_after = (ImageView) findViewById(R.id.igv_cancel);
                ShapeBuilder shape_cancel_after = ShapeFactory.createShape();
                shape_cancel_after.setSolidColor("#ffffff");
                shape_cancel_after.setCornerRadius(context, 50);
                shape_cancel_after.applyTo(igv_cancel_after);
                final LinearLayout ll_qq_after = (LinearLayout) findViewById(R.id.ll_qq);
                final LinearLayout ll_wechat_after = (LinearLayout) findViewById(R.id.ll_wechat);
                TextView agree_privacy_tv_after = (TextView) findViewById(R.id.agree_privacy_tv);
                SpannableString spannableStringAfter = createPrivacyText(context, getContext().getString(R.string.agree_privacy_center), getContext().getString(R.string.privacy_center), getContext().getString(R.string.user_agreement_center));
                agree_privacy_tv_after.setMovementMethod(LinkMovementMethod.getInstance());
                agree_privacy_tv_after.setText(spannableStringAfter);
                agree_privacy_tv_after.setHighlightColor(Color.TRANSPARENT);
                igv_cancel_after.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Here the dialog dismisses before onDismiss is reported, the reverse of
                        // the order in types 1 and 2.
                        dismiss();
                        if (listener != null) {
                            ((BindingActivity.BindingActivityCallbacks) listener).onDismiss();
                        }
                    }
                });
                ll_qq_after.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            ((BindingActivity.BindingActivityCallbacks) listener).onTypeSelected(1);
                        }
                    }
                });
                ll_wechat_after.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            ((BindingActivity.BindingActivityCallbacks) listener).onTypeSelected(2);
                        }
                    }
                });
                ll_qq_after.setClickable(false);
                ll_wechat_after.setClickable(false);
                CheckBox cb_privacy_after = (CheckBox) findViewById(R.id.cb_privacy);
                cb_privacy_after.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            ll_wechat_after.setAlpha(1);
                            ll_qq_after.setAlpha(1);
                            ll_wechat_after.setClickable(true);
                            ll_qq_after.setClickable(true);
                        } else {
                            ll_wechat_after.setAlpha(0.4f);
                            ll_qq_after.setAlpha(0.4f);
                            ll_wechat_after.setClickable(false);
                            ll_qq_after.setClickable(false);
                        }
                    }
                });
                // Type 5 differs from type 3 only in this title, which is replaced with
                // login_payed_tit.
                if (type == 5) {
                    TextView txt_payed_tit = (TextView) findViewById(R.id.txt_payed_tit);
                    txt_payed_tit.setText(context.getResources().getString(R.string.login_payed_tit));
                }
                break;
            case 4:
                ProUtils.checkPro(context);
                setContentView(R.layout.binding_suc_dialog);
                // Neither back nor an outside touch can close type 4; only the runnable posted
                // below closes it, 2000 ms after onCreate.
                setCancelable(false);
                LinearLayout ll_suc = (LinearLayout) findViewById(R.id.ll_all);
                ShapeBuilder shapeSuc = ShapeFactory.createShape();
                // An ARGB string: white with alpha F6, so the panel is slightly translucent,
                // unlike the opaque #ffffff panels of the other types.
                shapeSuc.setSolidColor("#F6ffffff");
                shapeSuc.setCornerRadius(context, context.getResources()
                        .getInteger(R.integer.dialog_login_radius));
                shapeSuc.applyTo(ll_suc);
                // new Handler() binds to the looper of the thread running onCreate, so the delayed
                // dismiss and callback run on that same UI thread.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dismiss();
                        if (listener != null) {
                            ((BindingActivity.BindingActivityCallbacks) listener).onDismiss();
                        }
                    }
                }, 2000);
                break;
            case 6:
                ProUtils.checkPro(context);
                setContentView(R.layout.binding_pay_suc_dialog);
                // Type 6 waits 2000 ms and then fades all_rl out with fade_out_alpha. It dismisses
                // and reports onDismiss only in onAnimationEnd, so the callback always comes after
                // the fade has finished.
                final View allRl = (View) findViewById(R.id.all_rl);
                final View introPaymentDone = (View) findViewById(R.id.layout_payment_done);
                ShapeBuilder shapeDone = ShapeFactory.createShape();
                shapeDone.setSolidColor("#ffffff");
                // This card uses a literal radius of 5 rather than a dimension resource.
                shapeDone.setCornerRadius(context, 5);
                shapeDone.applyTo(introPaymentDone);
                introPaymentDone.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Animation outAnimation = AnimationUtils.loadAnimation(allRl.getContext(),
                                R.anim.fade_out_alpha);
                        outAnimation.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                dismiss();
                                if (listener != null) {
                                    ((BindingActivity.BindingActivityCallbacks) listener).onDismiss();
                                }
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {
                            }
                        });
                        allRl.startAnimation(outAnimation);
                    }
                }, 2000);
                break;
        }

    }
}
