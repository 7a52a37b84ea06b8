/*
 * Shows the pro-edition purchase screen inside a parent fragment that serves as its payment
 * presenter. onCreateView picks one of two layouts from the stored proTestType, wires the views
 * and animations, and increments a show counter. The parent then pushes product data through
 * setProductInfo and outcomes through onPayResult. Tapping the get button sends a logged-out user
 * to login; otherwise startPurchase asks the presenter for product info or slides up the
 * payment-method list, whose buttons call onPayStart with a method code. The introduction label
 * travels into analytics and the order source JSON, and handleBack swaps it for a marker while the
 * exit dialog is up.
 */
package com.belribex.anycam.binding;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.belribex.lolicam.AppUtils;
import com.belribex.lolicam.Analytics;
import com.belribex.lolicam.BackTouchListener;
import com.belribex.lolicam.ConfirmDialog2;
import com.belribex.lolicam.StringUtils;
import com.belribex.lolicam.ProShowUtils;
import com.belribex.lolicam.IndicatorController;
import com.belribex.lolicam.ListenerHost;
import com.belribex.lolicam.LoliCamApplication;
import com.belribex.lolicam.PreferenceHelper;
import com.belribex.lolicam.ProBannerAdapter;
import com.belribex.lolicam.ProUtils;
import com.belribex.lolicam.ProductInfo;
import com.belribex.lolicam.ScreenSizeFragment;
import com.belribex.lolicam.ShapeBuilder;
import com.belribex.lolicam.ShapeFactory;
import com.belribex.lolicam.StateDrawableBuilder;
import com.belribex.lolicam.UserPrefs;
import com.belribex.lolicam.widget.AutoScaleViewPager;
import com.belribex.vapor.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 支付面板
 */
public class PaymentUIFragment extends ScreenSizeFragment implements View.OnClickListener,
    Animation.AnimationListener, ListenerHost.PaymentView {

  /**
   * Taken from the parent fragment in onAttach and set to null in onDetach, which is why the
   * pay-method clicks and startPurchase null-check it before calling.
   */
  public ListenerHost.PayPresenter payListener;

  /**
   * In variant 0 this is the tv_pro_edition_get text button, otherwise the layout_pro_edition_get
   * container. Both ids share one click case. startPurchase disables it while product info is
   * requested, setProductInfo or enableProEditionButton enable it again, and the exit dialog's
   * sure action clicks it programmatically.
   */
  public View proEditionButton;

  public SimpleDraweeView proEditionImage;

  public TextView priceText;

  public TextView originalPriceText;

  public TextView loginText;

  /**
   * Found only in the non-zero variant, where it shows the price when the product has no original
   * price.
   */
  public TextView innerOriginalPriceText;

  public TextView panelTitleText;

  public TextView panelPriceText;

  public AutoScaleViewPager viewPager;

  public LinearLayout indicatorLayout;

  /**
   * Layout variant read from preferences in onCreateView: 0 inflates fragment_payment_ui, any
   * other value fragment_payment_ui_new. The same value chooses the _test_a or _test_b suffix of
   * analytics events.
   */
  public int proTestType;

  public View wxpayLayout;

  public View qpayLayout;

  public View alipayLayout;

  /**
   * The top overlay and bottom sheet of the payment-method list. onAnimationEnd settles their
   * visibility, and handleBack treats a VISIBLE paymentList as an open panel.
   */
  public View paymentListTop;

  public View paymentList;

  /**
   * All four animations register this fragment as listener so onAnimationEnd can set the final
   * visibility.
   */
  public Animation pushBottomInAnimation;

  public Animation pushBottomOutAnimation;

  public Animation fadeInAnimation;

  public Animation fadeOutAnimation;

  /**
   * Null until the presenter calls setProductInfo; startPurchase uses null to decide between
   * requesting data and opening the list.
   */
  public ProductInfo.Event productInfo;

  /**
   * Only ever set to true, by updateLoginInfo when a puid is stored; nothing in this class sets it
   * back to false.
   */
  public boolean loggedIn;

  /**
   * Source label given by setIntroduction, attached to click, order and success events and passed
   * to AppUtils.buildOrderSourceJson; it may still be null when a pay button is tapped.
   */
  public String introduction;

  /**
   * Lets the exit dialog appear once per fragment instance; after it has been shown, a further
   * exit back press finishes the activity directly.
   */
  public boolean exitDialogShown = false;
  public ConfirmDialog2 exitDialog;

  /**
   * Holds the label that handleBack replaced with its marker, restored when the list is cancelled
   * or any pay result arrives.
   */
  public String savedIntroduction;

  @Override
  public void onAnimationEnd(Animation animation) {
    // The out animations move the views but do not hide them, so both views are hidden here once
    // they end; INVISIBLE rather than GONE keeps their layout space.
    if (animation == pushBottomOutAnimation || animation == fadeOutAnimation) {
      paymentListTop.clearAnimation();
      paymentListTop.setVisibility(View.INVISIBLE);
      paymentList.clearAnimation();
      paymentList.setVisibility(View.INVISIBLE);
    } else if (animation == pushBottomInAnimation || animation == fadeInAnimation) {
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
    // A parent fragment that does not implement PayPresenter makes this cast throw
    // ClassCastException, while a null parent leaves payListener null.
    payListener = (ListenerHost.PayPresenter) getParentFragment();
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.back:
        handleBack(true);
        break;
      // The text button and its container share this path; a logged-out user gets a toast before
      // the login screen opens.
      case R.id.tv_pro_edition_get:
      case R.id.layout_pro_edition_get:
        if (loggedIn) {
          startPurchase();
        } else {
          Toast.makeText(getActivity(), "为方便同步您的会员信息，请先登录账号", Toast.LENGTH_SHORT).show();
          BindingActivity.startForLogin(getActivity());
        }
        break;
      // Same as the get button, but without the toast.
      case R.id.tv_login:
        if (loggedIn) {
          startPurchase();
        } else {
          BindingActivity.startForLogin(getActivity());
        }
        break;
      // Hides the list with the same animations as hidePaymentPanel. If the list was opened from
      // the exit dialog, the marker label is swapped back so later events carry the original
      // source.
      case R.id.tv_cancel_pay:
      case R.id.iv_cancel:
        paymentListTop.startAnimation(fadeOutAnimation);
        paymentList.startAnimation(pushBottomOutAnimation);
        if ("从付费关闭弹窗".equals(introduction)) {
          introduction = savedIntroduction;
        }
        break;
      // Each pay button runs the same sequence: log the show count, log order clicks, then hand
      // the presenter a method code with the source JSON. This button passes 2, iv_qpay passes 3
      // and iv_alipay passes 1.
      case R.id.iv_wxpay:
        if (payListener != null) {
          Analytics.logEvent(getActivity(), "pro_order_feed_count",
              String.valueOf(ProShowUtils.getProShowCount(getActivity())));
          if (proTestType == 0) {
            Analytics.logEvent(getActivity(), "pro_order_feed_count_test_a",
                String.valueOf(ProShowUtils.getProShowCount(getActivity())));
          } else {
            Analytics.logEvent(getActivity(), "pro_order_feed_count_test_b",
                String.valueOf(ProShowUtils.getProShowCount(getActivity())));
          }
          // The order-click events are skipped when no introduction was set, but onPayStart still
          // runs with a null label.
          if (introduction != null) {
            Analytics.logEvent(getActivity(), "pro_order_click", introduction);
            if (proTestType == 0) {
              Analytics.logEvent(getActivity(), "pro_order_click_test_a", introduction);
            } else {
              Analytics.logEvent(getActivity(), "pro_order_click_test_b", introduction);
            }
          }
          payListener.onPayStart(2,
              AppUtils.buildOrderSourceJson(introduction));
        }
        break;
      // Same sequence as iv_wxpay, with method code 3.
      case R.id.iv_qpay:
        if (payListener != null) {
          Analytics.logEvent(getActivity(), "pro_order_feed_count",
              String.valueOf(ProShowUtils.getProShowCount(getActivity())));
          if (proTestType == 0) {
            Analytics.logEvent(getActivity(), "pro_order_feed_count_test_a",
                String.valueOf(ProShowUtils.getProShowCount(getActivity())));
          } else {
            Analytics.logEvent(getActivity(), "pro_order_feed_count_test_b",
                String.valueOf(ProShowUtils.getProShowCount(getActivity())));
          }
          if (introduction != null) {
            Analytics.logEvent(getActivity(), "pro_order_click", introduction);
            if (proTestType == 0) {
              Analytics.logEvent(getActivity(), "pro_order_click_test_a", introduction);
            } else {
              Analytics.logEvent(getActivity(), "pro_order_click_test_b", introduction);
            }
          }
          payListener.onPayStart(3,
              AppUtils.buildOrderSourceJson(introduction));
        }
        break;
      // Same sequence as iv_wxpay, with method code 1.
      case R.id.iv_alipay:
        if (payListener != null) {
          Analytics.logEvent(getActivity(), "pro_order_feed_count",
              String.valueOf(ProShowUtils.getProShowCount(getActivity())));
          if (proTestType == 0) {
            Analytics.logEvent(getActivity(), "pro_order_feed_count_test_a",
                String.valueOf(ProShowUtils.getProShowCount(getActivity())));
          } else {
            Analytics.logEvent(getActivity(), "pro_order_feed_count_test_b",
                String.valueOf(ProShowUtils.getProShowCount(getActivity())));
          }
          if (introduction != null) {
            Analytics.logEvent(getActivity(), "pro_order_click", introduction);
            if (proTestType == 0) {
              Analytics.logEvent(getActivity(), "pro_order_click_test_a", introduction);
            } else {
              Analytics.logEvent(getActivity(), "pro_order_click_test_b", introduction);
            }
          }
          payListener.onPayStart(1,
              AppUtils.buildOrderSourceJson(introduction));
        }
        break;
      default:
        break;
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Read on every view creation, so a recreated view follows the current preference value for
    // both layout and event names.
    proTestType = PreferenceHelper.getIntPref(getActivity(), "proTestType");
    View view;
    if (proTestType == 0) {
      view = inflater.inflate(R.layout.fragment_payment_ui, container, false);
    } else {
      view = inflater.inflate(R.layout.fragment_payment_ui_new, container, false);
    }
    // Variant 0 draws a gradient root, a gradient bottom panel and a rounded solid button, all
    // through ShapeBuilder.
    if (proTestType == 0) {
      ShapeBuilder background = ShapeFactory.createShape();
      background.setGradient(GradientDrawable.Orientation.TOP_BOTTOM,
          getResources().getColor(R.color.payment_bg_start),
          getResources().getColor(R.color.payment_bg_center),
          getResources().getColor(R.color.payment_bg_end));
      background.applyTo(view.findViewById(R.id.root_layout));

      View bottomPanel = view.findViewById(R.id.layout_pro_edition_get);
      ShapeBuilder bottomBg = ShapeFactory.createShape();
      bottomBg.setGradient(GradientDrawable.Orientation.TL_BR, getResources().getColor(R.color.payment_bottom_start),
          getResources().getColor(R.color.payment_bottom_end));
      bottomBg.applyTo(bottomPanel);

      proEditionButton = view.findViewById(R.id.tv_pro_edition_get);
      // setup button bg
      ShapeBuilder buttonBg = ShapeFactory.createShape();
      buttonBg.setSolidColor(getActivity(), R.color.payment_get_btn_bg);
      buttonBg.setCornerRadius(getContext(), (float) getResources().getInteger(R.integer.payment_get_btn_radius));
      buttonBg.applyTo(proEditionButton);
      proEditionButton.setOnClickListener(this);
      view.findViewById(R.id.back).setOnClickListener(this);

      priceText = (TextView) view.findViewById(R.id.tv_pro_edition_price);
      originalPriceText = (TextView) view.findViewById(R.id.tv_pro_edition_original_price);
      loginText = (TextView) view.findViewById(R.id.tv_login);
      // When is_google_play_edition is true the login line is hidden and the price views get no
      // click listener, leaving only the get button and back active.
      if (getResources().getBoolean(R.bool.is_google_play_edition)) {
        loginText.setVisibility(View.GONE);
      } else {
        priceText.setOnClickListener(this);
        originalPriceText.setOnClickListener(this);
        loginText.setOnClickListener(this);
      }
      // Must run after loginText is looked up, because it writes the account summary into it.
      updateLoginInfo();

      // Payment List
      paymentListTop = view.findViewById(R.id.layout_payment_list_top);
      paymentList = view.findViewById(R.id.layout_payment_list);
      view.findViewById(R.id.tv_cancel_pay).setOnClickListener(this);

      // Each animation registers this fragment so onAnimationEnd fires for it; the other branch
      // loads the same four.
      pushBottomInAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.push_bottom_in);
      pushBottomInAnimation.setAnimationListener(this);
      pushBottomOutAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.push_bottom_out3);
      pushBottomOutAnimation.setAnimationListener(this);
      fadeInAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in);
      fadeInAnimation.setAnimationListener(this);
      fadeOutAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out);
      fadeOutAnimation.setAnimationListener(this);

      panelTitleText = (TextView) view.findViewById(R.id.panel_tv_pro_edition_title);
      panelPriceText = (TextView) view.findViewById(R.id.panel_tv_pro_edition_price);
      view.findViewById(R.id.iv_wxpay).setOnClickListener(this);
      view.findViewById(R.id.iv_qpay).setOnClickListener(this);
      view.findViewById(R.id.iv_alipay).setOnClickListener(this);

      wxpayLayout = view.findViewById(R.id.layout_wxpay);
      qpayLayout = view.findViewById(R.id.layout_qpay);
      alipayLayout = view.findViewById(R.id.layout_alipay);
    } else {
      paymentListTop = view.findViewById(R.id.layout_payment_list_top);
      paymentList = view.findViewById(R.id.layout_payment_list);
      // layout_payment_list_top matches no case in onClick, so taps on the overlay are consumed
      // without any action.
      paymentListTop.setOnClickListener(this);
      ShapeBuilder background = ShapeFactory.createShape();
      background.setGradient(GradientDrawable.Orientation.TOP_BOTTOM,
              getResources().getColor(R.color.payment_bg_start),
              getResources().getColor(R.color.payment_bg_center),
              getResources().getColor(R.color.payment_bg_end));
      background.applyTo(view.findViewById(R.id.root_layout));
      // Touches on the root go to BackTouchListener, which receives this fragment.
      view.findViewById(R.id.root_layout).setOnTouchListener(new BackTouchListener(this));
      view.findViewById(R.id.iv_cancel).setOnClickListener(this);

      proEditionButton = view.findViewById(R.id.layout_pro_edition_get);
      // setup button bg
      proEditionImage = (SimpleDraweeView) view.findViewById(R.id.iv_pro_edition_get);
      ShapeBuilder buttonBg = ShapeFactory.createShape();
      buttonBg.setGradient(GradientDrawable.Orientation.TL_BR, 0xFF5F00E7, 0xFFFF3892);
      buttonBg.applyTo(proEditionImage);
      proEditionButton.setOnClickListener(this);
      view.findViewById(R.id.back).setOnClickListener(this);

      innerOriginalPriceText = (TextView) view.findViewById(R.id.tv_pro_edition_original_price_inner);
      priceText = (TextView) view.findViewById(R.id.tv_pro_edition_price);
      originalPriceText = (TextView) view.findViewById(R.id.tv_pro_edition_original_price);
      loginText = (TextView) view.findViewById(R.id.tv_login);
      if (getResources().getBoolean(R.bool.is_google_play_edition)) {
        loginText.setVisibility(View.GONE);
      } else {
        loginText.setOnClickListener(this);
      }
      updateLoginInfo();

      //banner
      List<Integer> bannerInfo = new ArrayList<>();
      bannerInfo.add(1);
      bannerInfo.add(2);
      bannerInfo.add(3);
      bannerInfo.add(4);
      bannerInfo.add(5);

      viewPager = (AutoScaleViewPager) view.findViewById(R.id.view_pager);
      viewPager.setOffscreenPageLimit(2);
      viewPager.setBaseAdapter(new ProBannerAdapter(getContext(), bannerInfo));

      // 添加滑动指示器
      indicatorLayout = (LinearLayout) view.findViewById(R.id.ll_indicator);
      // Each indicator is an 18 by 2 dp bar with a 6 dp left margin, so five bars take 5 × (18 +
      // 6) = 120 dp. Its background is a state list: a white shape added through addState with
      // true, and a translucent default shape.
      for(int i = 0; i < bannerInfo.size(); i++){
        TextView indicator = new TextView(getContext());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                AppUtils.dipToPx(getContext(), 18.0F), AppUtils.dipToPx(getContext(), 2.0F));
        params.leftMargin = AppUtils.dipToPx(getContext(), 6.0F);
        indicator.setLayoutParams(params);
        StateDrawableBuilder stateBuilder = ShapeFactory.createStateList();
        ShapeBuilder selectedShape = ShapeFactory.createShape();
        selectedShape.setSolidColor(0xFFFFFFFF);
        stateBuilder.addState(selectedShape.build(), true);
        ShapeBuilder defaultShape = ShapeFactory.createShape();
        defaultShape.setSolidColor(0x80BCB7BD);
        stateBuilder.defaultDrawable = defaultShape.build();
        StateListDrawable selectedDrawable = stateBuilder.build();
        indicator.setBackground(selectedDrawable);
        indicatorLayout.addView(indicator);
      }

      // Set once the indicator bars exist in indicatorLayout.
      viewPager.setCallback(new IndicatorController(this));

      pushBottomInAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.push_bottom_in);
      pushBottomInAnimation.setAnimationListener(this);
      pushBottomOutAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.push_bottom_out3);
      pushBottomOutAnimation.setAnimationListener(this);
      fadeInAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in);
      fadeInAnimation.setAnimationListener(this);
      fadeOutAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out);
      fadeOutAnimation.setAnimationListener(this);

      panelTitleText = (TextView) view.findViewById(R.id.panel_tv_pro_edition_title);
      panelPriceText = (TextView) view.findViewById(R.id.panel_tv_pro_edition_price);
      view.findViewById(R.id.iv_wxpay).setOnClickListener(this);
      view.findViewById(R.id.iv_qpay).setOnClickListener(this);
      view.findViewById(R.id.iv_alipay).setOnClickListener(this);

      wxpayLayout = view.findViewById(R.id.layout_wxpay);
      qpayLayout = view.findViewById(R.id.layout_qpay);
      alipayLayout = view.findViewById(R.id.layout_alipay);

    }
    // 添加显示计数
    Context appContext = getActivity();
    // Counts every view creation, including recreation after a configuration change; the pay
    // buttons log ProShowUtils.getProShowCount alongside each order.
    int num = PreferenceHelper.getIntOrZero(appContext, "proShowCount");
    PreferenceHelper.putInt2(appContext, "proShowCount", num + 1);
    return view;
  }

  @Override
  public void onDetach() {
    super.onDetach();
    // After this the pay paths and startPurchase skip presenter calls.
    payListener = null;
  }

  @Override
  public void setProductInfo(ProductInfo.Event mProductInfo) {
    this.productInfo = mProductInfo;
    String price = mProductInfo.getPrice();
    String originPrice = mProductInfo.getOriginPrice();
    // Variant 0 always sets the price, and strikes through the original price or hides it when
    // empty.
    if (proTestType == 0) {
      if (priceText != null) {
        priceText.setText(price);
      }
      if (originalPriceText != null) {
        if (TextUtils.isEmpty(originPrice)) {
          originalPriceText.setVisibility(View.GONE);
        } else {
          originalPriceText.setText(originPrice);
          // setFlags replaces the whole flag set of the paint, leaving strike-through as its only
          // flag.
          originalPriceText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        }
      }

    } else {
      // 只用有原价才显示删除线
      if (!TextUtils.isEmpty(originPrice)) {
        if (originalPriceText != null) {
          originalPriceText.setText(originPrice);
          originalPriceText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        }
        if (priceText != null) {
          priceText.setText(price);
        }
        if (innerOriginalPriceText != null) {
          innerOriginalPriceText.setVisibility(View.GONE);
        }
      } else {
        if (originalPriceText != null) {
          originalPriceText.setVisibility(View.GONE);
        }
        if (priceText != null) {
          priceText.setVisibility(View.GONE);
        }
        if (innerOriginalPriceText != null) {
          innerOriginalPriceText.setText(price);
        }
      }
    }
    if (panelTitleText != null) {
      panelTitleText.setText(mProductInfo.getTitle());
    }
    if (panelPriceText != null) {
      panelPriceText.setText(mProductInfo.getPrice());
    }
    // With a null paySwitch the three method layouts keep their layout-file visibility. They are
    // used without null checks, so this call needs onCreateView to have run.
    ProductInfo.PaySwitch paySwitch = mProductInfo.getPaySwitch();
    if (paySwitch != null) {
      wxpayLayout.setVisibility(paySwitch.isWechatPay() ? View.VISIBLE : View.GONE);
      qpayLayout.setVisibility(paySwitch.isQqPay() ? View.VISIBLE : View.GONE);
      alipayLayout.setVisibility(paySwitch.isAlipay() ? View.VISIBLE : View.GONE);
    }
    // Re-enables the button that startPurchase disabled while waiting for product info.
    if (proEditionButton != null) {
      proEditionButton.setEnabled(true);
    }
  }

  /**
   * type must be non-null once viewPager exists, because contains is called on it. A label
   * containing 贴纸 gets pager type 2 even if it also contains 模板, since that check comes first; no
   * match gives 1. Before onCreateView only the field is set.
   */
  public void setIntroduction(String type) {
    introduction = type;
    if (viewPager != null) {
      if (introduction.contains("贴纸")) {
        viewPager.setType(2);
      } else if(introduction.contains("模板")) {
        viewPager.setType(4);
      } else {
        viewPager.setType(1);
      }
    }
    Analytics.logEvent(getActivity(), "pro_introduction", introduction);
  }
  
  @Override
  public void enableProEditionButton() {
    if (proEditionButton != null) {
      proEditionButton.setEnabled(true);
    }
  }

  @Override
  public void onPayStart() {
  }

  @Override
  public void hidePaymentPanel() {
    // Unlike the cancel buttons, this leaves introduction unchanged.
    paymentListTop.startAnimation(fadeOutAnimation);
    paymentList.startAnimation(pushBottomOutAnimation);
  }

  @Override
  public void onPayResult(int status, int errorCode, String email) {
    // Only errorCode 0 counts as success: it logs the variant-labelled success event and the
    // per-variant event with the label, then finishes the hosting activity.
    if (errorCode == 0) {
      if (proTestType ==0) {
        Analytics.logEvent(getActivity(), "pro_pay_success_test_ab", "A_旧页面");
      } else {
        Analytics.logEvent(getActivity(), "pro_pay_success_test_ab", "B_新页面");
      }
      if (proTestType == 0) {
        Analytics.logEvent(getActivity(), "pro_pay_success_test_a", introduction);
      } else {
        Analytics.logEvent(getActivity(), "pro_pay_success_test_b", introduction);
      }
      getActivity().finish();
    }
    // Runs for every result, so the marker from the exit dialog never outlives one payment
    // attempt.
    if ("从付费关闭弹窗".equals(introduction)) {
      introduction = savedIntroduction;
    }
  }

  /**
   * Returns true on every path. While the list is VISIBLE, back is swallowed and the list stays
   * open. With isExit false or the dialog already shown, the activity finishes with the slide-out
   * transition. Otherwise the dialog is built once and shown.
   */
  public boolean handleBack(boolean isExit) {
    if (paymentList.getVisibility() == View.VISIBLE) {
      return true;
    }
    // 展示退出弹窗
    if (!isExit || exitDialogShown) {
      getActivity().finish();
      getActivity().overridePendingTransition(R.anim.push_bottom_out2, R.anim.push_bottom_out3);
      return true;
    } else {
      if (exitDialog == null) {
        exitDialog = new ConfirmDialog2(getContext(), getResources().getString(R.string.pro_exit_title),
            getResources().getString(R.string.pro_exit_msg),
            getResources().getString(R.string.pro_exit_cancel),
            getResources().getString(R.string.pro_exit_buy));
      }
      // Listeners are re-attached on each show. Cancelling the dialog and its cancel button finish
      // the activity, while the sure button clicks proEditionButton and enters the login or
      // startPurchase path.
      exitDialog.setCanceledOnTouchOutside(false);
      exitDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
        @Override public void onCancel(DialogInterface dialog) {
          getActivity().finish();
          getActivity().overridePendingTransition(R.anim.push_bottom_out2, R.anim.push_bottom_out3);
        }
      });
      exitDialog.sureListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          proEditionButton.performClick();
        }
      };
      exitDialog.cancelListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          getActivity().finish();
          getActivity().overridePendingTransition(R.anim.push_bottom_out2, R.anim.push_bottom_out3);
        }
      };
      exitDialog.show();
      // Marked shown right away, so the next exit back press finishes even if the user stays on
      // the screen.
      exitDialogShown = true;
      // The marker replaces the label, so a purchase started from the dialog is logged and ordered
      // under it until a cancel or pay result restores savedIntroduction.
      savedIntroduction = introduction;
      introduction = "从付费关闭弹窗";
      Analytics.logEvent(getActivity(), "pro_introduction", introduction);
      Analytics.logEvent(getActivity(), proTestType == 0 ? "pro_introduction_test_a" : "pro_introduction_test_b",
          introduction);
      return true;
    }
  }

  public void updateLoginInfo() {
    // getPuid must return non-null; an empty string leaves loggedIn as it was.
    String userId = ProUtils.getPuid(getActivity());
    if (!userId.equals("")) {
      loggedIn = true;
    }
    // When logged out, loginText keeps its layout text.
    if (loggedIn) {
      StringBuilder sb = new StringBuilder();
      String loginType = getString(R.string.login_qq);
      String loginTypeFromUserId = ProUtils.getPid(getActivity());
      // A pid of "1" picks the second login-type string, any other value keeps the first. A user
      // type of "0" reads as free, any other value as pro.
      if (loginTypeFromUserId.equals("1")) {
        loginType = getString(R.string.login_wechat);
      }
      String loginVipType = getString(R.string.login_type_free);
      String userVipType = UserPrefs.getUserType(LoliCamApplication.instance);
      if (!userVipType.equals("0")) {
        loginVipType = getString(R.string.login_type_pro);
      }
      // The text joins the login type, the separator from StringUtils.buildPair, the account name
      // and the membership string.
      sb.append(StringUtils.buildPair(loginType, "："))
          .append(ProUtils.getPname(getActivity()))
          .append(loginVipType);
      loginText.setText(sb.toString());
    }
  }

  public void startPurchase() {
    // Click events are logged before the network check, so they count even when the purchase stops
    // offline.
    if (introduction != null) {
      Analytics.logEvent(getActivity(), "pro_buy_click", introduction);
      if (proTestType == 0) {
        Analytics.logEvent(getActivity(), "pro_buy_click_test_a", introduction);
      } else {
        Analytics.logEvent(getActivity(), "pro_buy_click_test_b", introduction);
      }
    }
    if (!LoliCamApplication.instance.isNetworkAvailable()) {
      Toast.makeText(getContext(), R.string.no_network, Toast.LENGTH_SHORT).show();
      return;
    }
    // Without product data the button is disabled and the presenter is asked through the
    // no-argument onPayStart; setProductInfo or enableProEditionButton brings the button back.
    if (productInfo == null) {
      if (proEditionButton != null) {
        proEditionButton.setEnabled(false);
      }
      if (payListener != null) {
        payListener.onPayStart();
      }
    } else {
      // Clearing first stops any out animation still running on the views before the in animations
      // start; onAnimationEnd then leaves both views VISIBLE.
      paymentListTop.clearAnimation();
      paymentListTop.startAnimation(fadeInAnimation);
      paymentList.clearAnimation();
      paymentList.startAnimation(pushBottomInAnimation);
    }
  }
}
