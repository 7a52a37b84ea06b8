/*
 * Shows a feedback form whose text box and gradient send button are styled in code, then posts the
 * typed text to a feedback endpoint. The click handler rejects blank text and a missing network
 * with toasts, disables the button and hands the text to submitFeedback. That method picks the
 * endpoint by app flavor, URL-encodes the content, adds common parameters, a bearer token and
 * device info, signs the map and posts it, with FeedbackCallback receiving the reply. showToast
 * and its static wrapper let outside code report results on this screen.
 */
package com.belribex.lolicam;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.belribex.vapor.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * 意见反馈页面
 */
public class FeedbackActivity extends com.belribex.lolicam.BaseActivity {

    public TextView titleView;
    public EditText contentEdit;

    public TextView submitView;

    /**
     * Opens the page from the given activity and replaces the default transition with the
     * push_right_no animation pair.
     */
    public static void start(Activity context) {
        Intent intent = new Intent(context, FeedbackActivity.class);
        context.startActivity(intent);
        context.overridePendingTransition(R.anim.push_right_no, R.anim.push_right_no1);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        initViews();
        bindSubmitClick();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    /**
     * Reloads the title, hint and button text from resources, so all three follow the new locale.
     */
    @Override
    public void onLocaleChanged2(Locale locale) {
        titleView.setText(getResources().getString(R.string.setting_btn_feedback));
        contentEdit.setHint(getResources().getString(R.string.feedback_edit_hint));
        submitView.setText(getResources().getString(R.string.feedback_edit_btn));
    }

    /**
     * Must run before bindSubmitClick, which uses the submitView and contentEdit fields set here.
     */
    public void initViews() {
        setStatusBar(true, 2);
        findViewById(R.id.rl_back).setOnClickListener(view -> onBackPressed());
        contentEdit = findViewById(R.id.edt_content);
        // The edit box radius comes from an integer resource, while the button radius and stroke
        // width are dimensions converted to pixels.
        int corner = getResources().getInteger(R.integer.feedback_edit_radius);
        final int BKG_COLOR = R.color.feedback_edit_bg;
        ShapeBuilder feedbackBoxShape = ShapeFactory.createShape();
        feedbackBoxShape.setCornerRadius(this, corner);
        feedbackBoxShape.setSolidColor(this, BKG_COLOR);
        feedbackBoxShape.applyTo(contentEdit);

        titleView = findViewById(R.id.txt_tit);

        submitView = findViewById(R.id.txt_com);
        final int BTN_START_COLOR = getResources().getColor(R.color.color_shade_feedback_start);
        final int BTN_END_COLOR = getResources().getColor(R.color.color_shade_feedback_end);
        float buttonCorner = dimenToPx(this, R.dimen.feedback_send_btn_radius);
        float buttonBorder = dimenToPx(this, R.dimen.feedback_send_btn_stroke);
        final int BTN_STROKE_COLOR = getResources().getColor(R.color.feedback_send_btn_stroke);
        ShapeBuilder submitBtnShape = ShapeFactory.createShape();
        submitBtnShape.setGradient(GradientDrawable.Orientation.LEFT_RIGHT, BTN_START_COLOR, BTN_END_COLOR);
        submitBtnShape.setCornerRadius(this, buttonCorner);
        submitBtnShape.setStroke(this, buttonBorder, BTN_STROKE_COLOR);
        submitBtnShape.applyTo(submitView);

    }

    public void bindSubmitClick() {
        submitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Appending "" turns the Editable into a String; because of the trim check, input
                // of only spaces counts as empty.
                String content = contentEdit.getText() + "";
                if (TextUtils.isEmpty(content.trim())) {
                    Toast.makeText(FeedbackActivity.this, getResources().getString(R.string.feedback_desc_tit), Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!LoliCamApplication.instance.isNetworkAvailable()) {
                    Toast.makeText(FeedbackActivity.this, getResources().getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                    return;
                }
                // The button is disabled before the request is sent, so repeated taps cannot post
                // the same feedback twice.
                submitView.setEnabled(false);
                submitFeedback(content);
            }
        });
    }

    public void submitFeedback(String content) {
        FeedbackBody body = new FeedbackBody();
        body.setContent(content);

        // 反馈接口地址
        String BASE_URL = ApiClient.BASE_URL;
        // The default endpoint is the shared base URL plus the php path; the two flavors checked
        // below replace it with their own host.
        String url = StringUtils.appendTwo(new StringBuilder(), BASE_URL, "cameraSeries/feedback.php");
        LoliCamApplication appContext = LoliCamApplication.instance;
        if (AppUtils.isSphotoApp(appContext)) {
            url = "https://api-one.example/cameraSeries/feedback";
        } else if (AppUtils.isVaporApp(appContext)) {
            url = "https://api-two.example/cameraSeries/feedback";
        }
        String sign = "";
        String strContent = body.getContent();
        String encodeStr = "";

        // Content goes out percent-encoded, so "a b" is sent as "a+b".
        try {
            encodeStr = URLEncoder.encode(strContent, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        Map<String, String> formMap = new HashMap<>();
        ApiClient.addCommonParams(formMap);
        formMap.put("token", StringUtils.newBuilder("Bearer ").append(UserSession.getInstance().token).toString());
        formMap.put("content", encodeStr);
        formMap.put("deviceInfo", LoliCamApplication.deviceInfo.toJson());
        // Signing comes after every other field is in the map and before "sign" itself is added,
        // so the signature covers the map as it stands at this point.
        sign = com.belribex.lolicam.SignUtil.sign(formMap);
        formMap.put("sign", sign);
        ApiClient.post(url, formMap, new FeedbackCallback(this));
    }

    /**
     * Static entry point that forwards to showToast for callers holding the activity.
     */
    public static void showToastFor(FeedbackActivity activity, String text) {
        activity.showToast(text);
    }

    /**
     * Any exception from building or showing the toast is swallowed, so a failed toast never
     * reaches the caller.
     */
    public final void showToast(String text) {
        try {
            Toast.makeText(FeedbackActivity.this, text, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
        }
    }

}
