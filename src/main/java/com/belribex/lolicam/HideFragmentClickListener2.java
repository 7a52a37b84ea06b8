/*
 * Hides the language fragment with a slide-right animation when the view is clicked, then flushes
 * the transaction at once.
 */
package com.belribex.lolicam;

import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.belribex.vapor.R;

public class HideFragmentClickListener2 implements View.OnClickListener {
    public final LanguageFragment fragment;

    public HideFragmentClickListener2(LanguageFragment languageFragment) {
        fragment = languageFragment;
    }

    @Override
    public void onClick(View view) {
        FragmentActivity activity = fragment.getActivity();
        // A detached fragment has no activity, so the click then does nothing.
        if (activity != null) {
            // commitAllowingStateLoss lets the hide go through even after the activity has saved
            // its state.
            activity.getSupportFragmentManager().beginTransaction()
                    .setCustomAnimations(R.anim.push_right_in, R.anim.push_right_out)
                    .hide(fragment).commitAllowingStateLoss();
            // Running pending transactions hides the fragment before onClick returns; an
            // IllegalStateException from it, such as when transactions are already executing, is
            // ignored.
            try {
                activity.getSupportFragmentManager().executePendingTransactions();
            } catch (IllegalStateException e) {
            }
        }
    }
}
