package com.belribex.lolicam;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.belribex.vapor.R;

import java.util.Locale;

/**
 * Base of the app's activities: applies the app locale, and offers the fragment, status-bar and
 * loading helpers the screens share (the activity twin of ScreenSizeFragment).
 */
public class BaseActivity extends AppCompatActivity implements LocaleHelper.LocaleCallback {
    public LoadingDialog loadingDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LocaleHelper.applyActivityLocale(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        LocaleHelper.notifyActivityLocaleChanged(this);
    }

    @Override
    public void onDestroy() {
        hideLoading();
        super.onDestroy();
    }

    /** LocaleHelper's callback; forwards to onLocaleChanged, which the screens override. */
    @Override // com.belribex.lolicam.LocaleHelper.LocaleCallback
    public void onLocaleChanged2(Locale locale) {
        onLocaleChanged(locale);
    }

    public void onLocaleChanged(Locale locale) {
    }

    public Fragment findFragment(String tag) {
        return getSupportFragmentManager().findFragmentByTag(tag);
    }

    public Fragment findFragmentByTag(String tag) {
        return findFragment(tag);
    }

    public Fragment findFragmentByName(String tag) {
        return findFragment(tag);
    }

    /** True when the fragment is added and not hidden; false for null. */
    public boolean isFragmentVisible(Fragment fragment) {
        return fragment != null && fragment.isAdded() && !fragment.isHidden();
    }

    public boolean isFragmentShown(Fragment fragment) {
        return isFragmentVisible(fragment);
    }

    public void addFragment(Fragment fragment, int viewId, int enter, int exit, String tag, boolean next) {
        FragmentManager manager = getSupportFragmentManager();
        if (next) {
            manager.beginTransaction().setCustomAnimations(enter, exit).add(viewId, fragment, tag)
                    .commitAllowingStateLoss();
        } else {
            manager.beginTransaction().setCustomAnimations(enter, exit).add(viewId, fragment, tag).hide(fragment)
                    .commitAllowingStateLoss();
        }
        executePending(manager);
    }

    public void showHideFragment(Fragment fragment, int enter, int exit, boolean next) {
        FragmentManager manager = getSupportFragmentManager();
        if (fragment.isAdded()) {
            if (fragment.isHidden() && next) {
                manager.beginTransaction().setCustomAnimations(enter, exit).show(fragment).commitAllowingStateLoss();
            } else if (!next) {
                manager.beginTransaction().setCustomAnimations(enter, exit).hide(fragment).commitAllowingStateLoss();
            }
            executePending(manager);
        }
    }

    /** Shows a hidden fragment and hides a shown one (back press relies on the toggle). */
    public void switchFragment(Fragment fragment) {
        showHideFragment(fragment, 0, 0, fragment.isHidden());
    }

    /**
     * Shows a hidden fragment and hides a shown one: back closes a panel with it, and a new save
     * brings back the share page that its cancel hid.
     */
    public void popFragment(Fragment fragment) {
        switchFragment(fragment);
    }

    private static void executePending(FragmentManager manager) {
        try {
            manager.executePendingTransactions();
        } catch (IllegalStateException ignored) {
        }
    }

    /**
     * Lets the content draw under a transparent status bar when translucent is true; iconMode 1
     * asks for dark status-bar icons, 2 for light ones, 0 keeps the theme's.
     */
    public void setStatusBar(boolean translucent, int iconMode) {
        if (Build.VERSION.SDK_INT < 21) {
            if (translucent && Build.VERSION.SDK_INT >= 19) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }
            return;
        }
        Window window = getWindow();
        View decor = window.getDecorView();
        int flags = decor.getSystemUiVisibility();
        if (translucent) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
            flags |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        }
        if (Build.VERSION.SDK_INT >= 23 && iconMode == 1) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else if (Build.VERSION.SDK_INT >= 23 && iconMode == 2) {
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decor.setSystemUiVisibility(flags);
    }

    public void initStatusBar(boolean translucent, int iconMode) {
        setStatusBar(translucent, iconMode);
    }

    /** Same (translucent, iconMode) call as setStatusBar, under the name the payment screens use. */
    public void setLoadingState(boolean translucent, int iconMode) {
        setStatusBar(translucent, iconMode);
    }

    /** Shows the shared loading dialog; a second call while it shows does nothing. */
    public void showLoading(boolean cancelable) {
        if (isFinishing()) {
            return;
        }
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this, R.style.DialogTheme);
        }
        loadingDialog.setCancelable(cancelable);
        try {
            if (!loadingDialog.isShowing()) {
                loadingDialog.show();
            }
        } catch (Exception ignored) {
        }
    }

    public void showLoading() {
        showLoading(false);
    }

    public void hideLoading() {
        try {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        } catch (Exception ignored) {
        }
    }

    public void showProgress() {
        showLoading(true);
    }

    public void hideProgress() {
        hideLoading();
    }

    public int getScreenWidth() {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        return metrics.widthPixels;
    }

    public int getScreenHeight() {
        return getResources().getDisplayMetrics().heightPixels;
    }

    /** Size of a dimension resource in pixels. */
    public float dimenToPx(Context context, int resId) {
        return context.getResources().getDimension(resId);
    }
}
