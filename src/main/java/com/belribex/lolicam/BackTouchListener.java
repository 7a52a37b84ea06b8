/*
 * Forwards each touch on the attached view to the payment fragment's view pager and returns the
 * pager's answer as to whether it consumed the event.
 */
package com.belribex.lolicam;

import android.view.MotionEvent;
import android.view.View;

import com.belribex.anycam.binding.PaymentUIFragment;

public class BackTouchListener implements View.OnTouchListener {

    public final PaymentUIFragment paymentUIFragment;

    public BackTouchListener(PaymentUIFragment paymentUIFragment) {
        this.paymentUIFragment = paymentUIFragment;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return paymentUIFragment.viewPager.dispatchTouchEvent(event);
    }
}
