package com.belribex.lolicam;

import android.os.CountDownTimer;

import com.belribex.vapor.R;

/**
 * Counts the launch ad's seconds down on the skip view. It only shows the time: the splash moves
 * on through WelcomeStartRunnable, posted for the same span.
 */
public class WelcomeCountDownTimer extends CountDownTimer {
    public final WelcomeActivity activity;

    public WelcomeCountDownTimer(WelcomeActivity activity, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.activity = activity;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // Rounded up, so 5000 ms shows 5 and the last tick shows 1.
        long seconds = (millisUntilFinished + 999) / 1000;
        activity.skipView.setText(activity.getString(R.string.welcome_skip) + " " + seconds);
    }

    @Override
    public void onFinish() {
        activity.skipView.setText(R.string.welcome_skip);
    }
}
