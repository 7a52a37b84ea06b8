/*
 * Gives subclassing fragments the current screen size, applies the app's locale and passes locale
 * changes on to them, and offers helpers that add, show, hide or toggle sibling fragments in the
 * host activity's support FragmentManager. Each helper runs pending transactions at once, so
 * isAdded and isHidden reflect the change when it returns. getActivity must be non-null whenever
 * these methods run.
 */
package com.belribex.lolicam;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.WindowManager;

import com.belribex.vapor.R;

import java.util.Locale;

public class ScreenSizeFragment extends Fragment implements LocaleHelper.LocaleCallback {
    public int screenWidth;
    public int screenHeight;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The locale is applied before the first measurement and before onCreateView builds the
        // view.
        LocaleHelper.applyFragmentLocale(this);
        initScreenSize();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Notified again on every resume, so a locale change made while this fragment was paused
        // still reaches it.
        LocaleHelper.notifyFragmentLocaleChanged(this);
    }

    @Override // com.belribex.lolicam.LocaleHelper.LocaleCallback
    public void onLocaleChanged2(Locale locale) {
        // Forwards to onLocaleChanged so subclasses can override that; a subclass that overrides
        // this method replaces the forwarding.
        onLocaleChanged(locale);
    }

    /** Overridden by the panels that redraw localized text. */
    public void onLocaleChanged(Locale locale) {
    }

    @Override
    public void onStart() {
        super.onStart();
        // Measured again on each start, so the fields follow the display when the fragment returns
        // to view.
        initScreenSize();
    }

    /**
     * With next false the fragment is added and hidden in one transaction, so it never appears
     * first; unlike the other helpers this uses commit, which throws once the activity state is
     * saved.
     */
    public void addFragment(Fragment fragment, int viewId, int enter, int exit, String tag, boolean next) {
        FragmentManager manager = getActivity().getSupportFragmentManager();
        if (next) {
            manager.beginTransaction().setCustomAnimations(enter, exit).add(viewId, fragment, tag).commit();
        } else {
            manager.beginTransaction().setCustomAnimations(enter, exit).add(viewId, fragment, tag).hide(fragment)
                    .commit();
        }
        try {
            // An IllegalStateException here, such as from re-entering while transactions execute,
            // is ignored and the committed transaction runs later.
            manager.executePendingTransactions();
        } catch (IllegalStateException ignored) {
        }
    }

    public final void initScreenSize() {
        WindowManager wm = (WindowManager) this.getActivity().getSystemService(Context.WINDOW_SERVICE);
        // The Display size getters are tried first; if they throw, the resource DisplayMetrics are
        // used instead.
        try {
            screenWidth = wm.getDefaultDisplay().getWidth();
            screenHeight = wm.getDefaultDisplay().getHeight();
        } catch (Exception e) {
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            screenWidth = metrics.widthPixels;
            screenHeight = metrics.heightPixels;
        }
    }

    /**
     * Also overwrites screenHeight; when the stored style preference equals "true", the reserved
     * top-cover height is subtracted, e.g. 1920 minus a reserved 120 gives 1800.
     */
    public int getUsableHeight() {
        WindowManager wm = (WindowManager) this.getActivity().getSystemService(Context.WINDOW_SERVICE);
        try {
            screenHeight = wm.getDefaultDisplay().getHeight();
        } catch (Exception e) {
            screenHeight = getResources().getDisplayMetrics().heightPixels;
        }
        String showStyle = PreferenceHelper.getStringPref(getActivity(), "");
        if (showStyle.equals("true")) {
            return screenHeight - getResources().getInteger(R.integer.top_cover_reserved);
        }
        return screenHeight;
    }

    public void showHideFragment(Fragment fragment, int enter, int exit, boolean next) {
        FragmentManager manager = getActivity().getSupportFragmentManager();
        if (fragment.isAdded()) {
            // next true shows only a hidden fragment and next false hides it; a visible fragment
            // with next true is left alone, and fragments not yet added are ignored.
            if (fragment.isHidden() && next) {
                manager.beginTransaction().setCustomAnimations(enter, exit).show(fragment).commitAllowingStateLoss();
            } else if (!next) {
                manager.beginTransaction().setCustomAnimations(enter, exit).hide(fragment).commitAllowingStateLoss();
            }
            try {
                manager.executePendingTransactions();
            } catch (IllegalStateException ignored) {
            }
        }
    }

    public void toggleFragment(Fragment fragment) {
        FragmentManager manager = getActivity().getSupportFragmentManager();
        if (fragment.isAdded()) {
            if (fragment.isHidden()) {
                // Showing and hiding use different animation pairs.
                manager.beginTransaction().setCustomAnimations(R.anim.push_bottom_in, R.anim.push_bottom_out).show(fragment)
                        .commitAllowingStateLoss();
            } else {
                manager.beginTransaction().setCustomAnimations(R.anim.push_bottom_out2, R.anim.push_bottom_out3).hide(fragment)
                        .commitAllowingStateLoss();
            }
            try {
                manager.executePendingTransactions();
            } catch (IllegalStateException ignored) {
            }
        }
    }

    public float getFloatResource(Context _context, int res_id) {
        TypedValue typedvalueattr = new TypedValue();
        // Reads a float resource through TypedValue, resolving references.
        _context.getResources().getValue(res_id, typedvalueattr, true);
        return typedvalueattr.getFloat();
    }
}
