package com.belribex.lolicam;

import com.belribex.anycam.binding.PaymentUIFragment;
import com.belribex.lolicam.widget.AutoScaleViewPager;

/**
 * Ties the Pro banner pager to the pay screen whose indicator dots it selects.
 */
public class IndicatorController implements AutoScaleViewPager.IndicatorCallback {
    public final PaymentUIFragment host;

    public IndicatorController(PaymentUIFragment host) {
        this.host = host;
    }
}
