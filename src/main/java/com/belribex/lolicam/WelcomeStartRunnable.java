package com.belribex.lolicam;

/**
 * Calls WelcomeActivity.navigateNext on the held activity when run.
 */
public class WelcomeStartRunnable implements Runnable {
    public final WelcomeActivity activity;

    public WelcomeStartRunnable(WelcomeActivity welcomeActivity) {
        this.activity = welcomeActivity;
    }

    @Override // java.lang.Runnable
    public void run() {
        this.activity.navigateNext();
    }
}
