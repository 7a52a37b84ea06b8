/*
 * Shows a payment panel for a pro upgrade inside a parent fragment and forwards the user's choice
 * of payment method to that parent, which is attached as the presenter in onAttach. When the build
 * is not the Google Play edition, onCreateView also posts a signed request for a promotional
 * picture, and ProPicCallback loads the returned image into materialImage and makes it clickable.
 * The parent pushes pricing and enabled methods through onEvent. showPaymentPanel either asks the
 * parent for that data, selects Google Play directly, or animates the panel in. onAnimationEnd
 * then sets the panel's final visibility.
 */
package com.belribex.anycam.binding;

import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.belribex.lolicam.AppUtils;
import com.belribex.lolicam.Analytics;
import com.belribex.lolicam.ApiClient;
import com.belribex.lolicam.Controller;
import com.belribex.lolicam.StringUtils;
import okhttp3.Call;
import com.belribex.lolicam.ControllerBuilderFactory;
import com.belribex.lolicam.EventSource;
import com.belribex.lolicam.ImageRequestBuilder;
import com.belribex.lolicam.ListenerHost;
import com.belribex.lolicam.LoliCamApplication;
import com.belribex.lolicam.ProPicClickListener;
import com.belribex.lolicam.ProPicResponse;
import com.belribex.lolicam.ProUtils;
import com.belribex.lolicam.ResponseCallback2;
import okhttp3.Request;
import com.belribex.lolicam.ScreenSizeFragment;
import com.belribex.lolicam.UserPrefs;
import com.belribex.vapor.R;

import java.util.HashMap;

public class PaymentSubUIFragment extends ScreenSizeFragment implements View.OnClickListener, ListenerHost.EventListener, Animation.AnimationListener {

    /**
     * Rows for each payment service; onEvent shows or removes them from the flags in the event's
     * pay switch.
     */
    public View wxpayLayout;
    public View qpayLayout;
    public View alipayLayout;

    public TextView priceText;

    public Animation slideOutAnimation;
    public Animation slideInAnimation;
    public Animation fadeInAnimation;
    public Animation fadeOutAnimation;

    public View paymentListTop;
    public View paymentList;
    /**
     * Copied from resources by initConfig, which onCreateView calls before it reads this flag.
     */
    public boolean isGooglePlayEdition;

    /**
     * Only checkLoginState writes this, and it only ever sets it to true.
     */
    public boolean loggedIn;

    /**
     * The parent fragment cast in onAttach and cleared in onDetach; every call through it is
     * guarded against null.
     */
    public ListenerHost.PayPresenter paymentListener;
    /**
     * Stays null until the first onEvent; while null, showPaymentPanel requests payment info
     * instead of opening the panel.
     */
    public EventSource.Event payInfo;
    public String payFromSource;
    public String picId;
    public SimpleDraweeView materialImage;

    @Override
    public void onAnimationEnd(Animation animation) {
        // The fade and the slide run on two views at once and each fires its own end callback, so
        // both views are set every time; repeating the same visibility is harmless.
        if (animation == slideOutAnimation
                || animation == fadeOutAnimation) {
            paymentListTop.clearAnimation();
            paymentListTop.setVisibility(View.INVISIBLE);
            paymentList.clearAnimation();
            paymentList.setVisibility(View.INVISIBLE);
        } else if (animation == slideInAnimation
                || animation == fadeInAnimation) {
            paymentListTop.setVisibility(View.VISIBLE);
            paymentList.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // This throws ClassCastException if the parent does not implement PayPresenter; with no
        // parent the field is simply null.
        paymentListener = (ListenerHost.PayPresenter) getParentFragment();
    }

    @Override
    public void onClick(View v) {
        // Method codes passed to the presenter: 1 Alipay, 2 WeChat Pay, 3 QQ Pay, and 4 Google
        // Play, which showPaymentPanel uses.
        int id = v.getId();
        if (id == R.id.back) {
            getActivity().onBackPressed();
        } else if (id == R.id.tv_cancel_pay) {
            hidePaymentPanels();
        } else if (id == R.id.iv_wxpay) {
            // 2: WeChat Pay
            if (paymentListener != null)
                paymentListener.selectPayMethod(2);
        } else if (id == R.id.iv_qpay) {
            // 3: QQ Pay
            if (paymentListener != null)
                paymentListener.selectPayMethod(3);
        } else if (id == R.id.iv_alipay) {
            // 1: Alipay
            if (paymentListener != null)
                paymentListener.selectPayMethod(1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        View view = layoutInflater.inflate(R.layout.fragment_payment_sub_ui, viewGroup, false);
        // This must run before the edition check below, because it is what assigns
        // isGooglePlayEdition.
        initConfig();

        if (!isGooglePlayEdition) {
            // Load the picture shown on the payment panel
            ProPicCallback changeBgCb = new ProPicCallback();
            String baseUrl = ApiClient.BASE_URL + "lolicam/getProPic.php";
            getActivity();
            String baseUrlLog = "baseUrl:" + baseUrl;

            String ts = AppUtils.currentTimeSeconds();

            HashMap<String, String> params = StringUtils.newHashMapWith("ts", ts);
            // The appId is stored in params, then appended to the returned builder together with
            // appId and ts, and signed with appSecret into the "sign" entry.
            StringUtils.putSignedValue(StringUtils.putAndNewBuilder(params, "appId", ApiClient.appId).append(ApiClient.appId).append(ts), ApiClient.appSecret, params, "sign");

            ApiClient.addSignature(params, ts);
            ApiClient.addDeviceInfo(params);

            // The picture is loaded in ProPicCallback.onSuccess; a failure leaves the image
            // without a controller or click handler.
            ApiClient.post(baseUrl, params, changeBgCb);
        }

        view.findViewById(R.id.back).setOnClickListener(this);

        paymentListTop = view.findViewById(R.id.layout_payment_list_top);
        paymentList = view.findViewById(R.id.layout_payment_list);

        view.findViewById(R.id.tv_cancel_pay).setOnClickListener(this);

        // Each animation reports to this fragment, so onAnimationEnd decides the panel's final
        // visibility.
        slideInAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.push_bottom_in);
        slideInAnimation.setAnimationListener(this);
        slideOutAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.push_bottom_out3);
        slideOutAnimation.setAnimationListener(this);
        fadeInAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in);
        fadeInAnimation.setAnimationListener(this);
        fadeOutAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out);
        fadeOutAnimation.setAnimationListener(this);

        TextView tvProTitle = (TextView) view.findViewById(R.id.panel_tv_pro_edition_title);
        priceText = (TextView) view.findViewById(R.id.panel_tv_pro_edition_price);

        view.findViewById(R.id.iv_wxpay).setOnClickListener(this);
        view.findViewById(R.id.iv_qpay).setOnClickListener(this);
        view.findViewById(R.id.iv_alipay).setOnClickListener(this);
        wxpayLayout = view.findViewById(R.id.layout_wxpay);
        qpayLayout = view.findViewById(R.id.layout_qpay);
        alipayLayout = view.findViewById(R.id.layout_alipay);

        // Stays unclickable until ProPicCallback binds a listener to it.
        materialImage = (SimpleDraweeView) view.findViewById(R.id.img_material_update);

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the presenter stops later clicks or events from calling a parent this fragment
        // has left.
        paymentListener = null;
    }

    public void setPayFromSource(String source) {
        payFromSource = source;
    }

    @Override
    public void onEvent(EventSource.Event event) {
        // Caching the event lets the next showPaymentPanel call open the panel; this method does
        // not open it on its own.
        payInfo = event;
        priceText.setText(event.getPrice());

        EventSource.PaySwitch paySwitch = event.getPaySwitch();
        // With no pay switch, each row keeps its current visibility.
        if (paySwitch != null) {
            wxpayLayout.setVisibility(paySwitch.isWechatPay() ? View.VISIBLE : View.GONE);
            qpayLayout.setVisibility(paySwitch.isQqPay() ? View.VISIBLE : View.GONE);
            alipayLayout.setVisibility(paySwitch.isAlipay() ? View.VISIBLE : View.GONE);
        }

        // Re-enables the image that showPaymentPanel disabled while payment info was being
        // fetched.
        if (materialImage != null) {
            materialImage.setEnabled(true);
        }
    }

    @Override
    public void onEventReset() {
    }

    @Override
    public void onPaymentCancelled() {
        hidePaymentPanels();
    }

    @Override
    public void onPaymentFailed() {
        // A failed payment makes the image usable again, just as an info update does.
        if (materialImage != null) {
            materialImage.setEnabled(true);
        }
    }

    @Override
    public void onPaymentResult(final int payStatus, int result, String resultMessage) {
        // Only result 0 hides the parent fragment. commitAllowingStateLoss lets this work after
        // state is saved, and any exception is ignored, which leaves the parent shown.
        if (result == 0 && getParentFragment() != null) {
            try {
                getFragmentManager().beginTransaction().hide(getParentFragment()).commitAllowingStateLoss();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Both out animations end in onAnimationEnd, which sets the two views INVISIBLE.
     */
    public final void hidePaymentPanels() {
        paymentListTop.startAnimation(fadeOutAnimation);
        paymentList.startAnimation(slideOutAnimation);
    }

    /**
     * Checks run in order: log the source, require network, skip if already visible, fetch info if
     * none, then choose. For example, a first tap with no payInfo disables the image, requests
     * info and returns, and a later tap after onEvent opens the panel.
     */
    public void showPaymentPanel() {
        if (payFromSource != null) {
            Analytics.logEvent(getActivity(), "pro_pay_third_party_click", payFromSource);
        }

        if (!LoliCamApplication.instance.isNetworkAvailable()) {
            Toast.makeText(getContext(), R.string.no_network, Toast.LENGTH_SHORT).show();
            return;
        }

        // VISIBLE is set only when an in animation ends, so this catches a panel that is fully
        // open.
        if (paymentList.getVisibility() == View.VISIBLE) {
            return;
        }

        if (this.payInfo == null) {
            if (materialImage != null) {
                materialImage.setEnabled(false);
            }
            if (paymentListener != null) {
                paymentListener.requestPaymentInfo();
            }

            return;
        }

        // Google Play builds skip the panel and select method 4 straight away.
        if (getResources().getBoolean(R.bool.is_google_play_edition)) {
            // 4: Google Play
            if (paymentListener != null) {
                paymentListener.selectPayMethod(4);
            }
        } else {
            // Clearing any running animation first makes the new one start from its beginning.
            paymentListTop.clearAnimation();
            paymentListTop.startAnimation(fadeInAnimation);
            paymentList.clearAnimation();
            paymentList.startAnimation(slideInAnimation);
        }
    }

    /**
     * A non-empty puid marks the user as logged in; an empty one leaves the flag unchanged.
     */
    public void checkLoginState() {
        String qqTid = ProUtils.getPuid(getActivity());
        if (!qqTid.equals("")) {
            loggedIn = true;
        }

        if (loggedIn) {
            final String accountType = getResources().getString(R.string.login_qq);
            if (ProUtils.getPid(getActivity()).equals("1")) {
                final String accountType1 = getResources().getString(R.string.login_wechat);
            }
            final String accountType2 = getResources().getString(R.string.login_type_free);
            if (!UserPrefs.getUserType(LoliCamApplication.instance).equals("0")) {
                final String accountType3 = getResources().getString(R.string.login_type_pro);
            }
        }
    }

    /**
     * Reads the edition flag from resources into isGooglePlayEdition.
     */
    public void initConfig() {
        getActivity();
        Resources resources = getResources();
        boolean is_google_play_edition = resources.getBoolean(R.bool.is_google_play_edition);
        String app_id = resources.getString(R.string.app_id);
        String app_secret = resources.getString(R.string.app_secret);
        isGooglePlayEdition = is_google_play_edition;
    }

    /**
     * Returns true only when the panel was visible and has started animating out, so the caller
     * can treat the event as handled.
     */
    public boolean hidePanelIfShown() {
        if (paymentList.getVisibility() == View.VISIBLE) {
            hidePaymentPanels();
            return true;
        }
        return false;

    }

    /**
     * As an inner class it writes picId and reads materialImage on the enclosing fragment.
     */
    public class ProPicCallback extends ResponseCallback2 {

        public ProPicCallback() {
        }

        @Override
        public void onSuccess(Object result, int errorCode) {
            // The result is cast to String before parsing; a null parse result skips every step
            // below.
            ProPicResponse proPicResponse = AppUtils.fromJson((String) result, ProPicResponse.class);
            if (proPicResponse != null) {
                ImageRequestBuilder imageBuilder = ControllerBuilderFactory.create();
                imageBuilder.setUri(Uri.parse(proPicResponse.getData().getImage()));
                // Animated images such as GIFs start playing as soon as they load.
                imageBuilder.autoPlayAnimations = true;
                Controller draweeController = imageBuilder.buildController();
                getMaterialImage(PaymentSubUIFragment.this).setController(draweeController);

                // Concatenating with an empty string turns the id into text whatever its type.
                picId = "" + proPicResponse.getData().getPicId();

                // Bind the click handler
                getMaterialImage(PaymentSubUIFragment.this).setOnClickListener(new ProPicClickListener(ProPicCallback.this));

            }
        }

        @Override
        public void onResponse(Request result, int actionCode) {

        }

        @Override
        public void onFailure(Call initiator, Exception error, int actionCode) {

        }


        @Override
        public void onProgress(int percent) {

        }
    }

    /**
     * Returns the field as is, which is null if onCreateView has not run yet.
     */
    public static SimpleDraweeView getMaterialImage(PaymentSubUIFragment paymentSubUIFragment) {
        return paymentSubUIFragment.materialImage;
    }
}
