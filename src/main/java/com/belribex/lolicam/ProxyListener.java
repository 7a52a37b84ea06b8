package com.belribex.lolicam;

import com.belribex.anycam.binding.PaymentFragment;

/**
 * Each callback hides the owner's loading first, then forwards its arguments unchanged to the
 * owner's pay UI. Keep that order in new callbacks.
 */
public class ProxyListener implements ListenerHost.EventListener {
    public final PaymentFragment owner;

    public ProxyListener(PaymentFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onSelected(ProductInfo.Event event) {
        PaymentFragment.hideLoading(this.owner);
        this.owner.uiFragment.setProductInfo(event);
    }

    @Override
    public void onPause() {
        PaymentFragment.hideLoading(this.owner);
        this.owner.uiFragment.onPayStart();
    }

    @Override
    public void onResume() {
        PaymentFragment.hideLoading(this.owner);
        this.owner.uiFragment.hidePaymentPanel();
    }

    @Override
    public void onStart() {
        PaymentFragment.hideLoading(this.owner);
        this.owner.uiFragment.enableProEditionButton();
    }

    @Override
    public void onError(int errorInfo, int errorType, String bundleStr) {
        PaymentFragment.hideLoading(this.owner);
        this.owner.uiFragment.onPayResult(errorInfo, errorType, bundleStr);
    }
}
