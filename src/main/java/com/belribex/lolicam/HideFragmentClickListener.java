/*
 * On click, logs a saved_exit event, clears the share fragment's GIF cache, then hides the
 * fragment with custom animations and runs that transaction at once.
 */
package com.belribex.lolicam;

import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.belribex.vapor.R;

public class HideFragmentClickListener implements View.OnClickListener {
    public final ShareFragment fragment;

    public HideFragmentClickListener(final ShareFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        Analytics.logEvent(fragment.getActivity(), "saved_exit");
        fragment.clearGifCache();
        FragmentActivity activity = fragment.getActivity();
        // getActivity() returns null once the fragment is detached, and then nothing is hidden.
        if (activity != null) {
            // commitAllowingStateLoss lets the hide go ahead after state is saved, where commit
            // would throw IllegalStateException.
            activity.getSupportFragmentManager().beginTransaction()
                    .setCustomAnimations(R.anim.push_bottom_out2, R.anim.push_bottom_out3).hide(fragment)
                    .commitAllowingStateLoss();
            try {
                activity.getSupportFragmentManager().executePendingTransactions();
            } catch (IllegalStateException e) {
                // state already saved, nothing to flush
            }
        }
    }
}
