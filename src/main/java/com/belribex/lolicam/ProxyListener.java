package com.belribex.lolicam;

/**
 * Each callback calls requireActive on the owner first, then forwards its arguments unchanged to
 * the owner's presenter. Keep that order in new callbacks.
 */
public class ProxyListener implements ListenerHost.EventListener {
    public final PaymentFragment owner;

    public ProxyListener(PaymentFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onSelected(EventSource.Event event) {
        PaymentFragment.requireActive(this.owner);
        this.owner.presenter.onSelected(event);
    }

    @Override
    public void onPause() {
        PaymentFragment.requireActive(this.owner);
        this.owner.presenter.onPause();
    }

    @Override
    public void onResume() {
        PaymentFragment.requireActive(this.owner);
        this.owner.presenter.onResume();
    }

    @Override
    public void onStart() {
        PaymentFragment.requireActive(this.owner);
        this.owner.presenter.onStart();
    }

    @Override
    public void onError(int errorInfo, int errorType, String bundleStr) {
        PaymentFragment.requireActive(this.owner);
        this.owner.presenter.onError(errorInfo, errorType, bundleStr);
    }
}
