/*
 * Runs a payment screen from a UI child fragment and a headless ListenerHost that carries out the
 * payment logic. Pay requests show the loading state and go to the logic fragment. Activity
 * results go to the logic fragment first and are read as binding-screen results only when it
 * declines them. The logic fragment gets a ProxyListener built on this fragment as its callback.
 */
package com.belribex.anycam.binding;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belribex.lolicam.BaseActivity;
import com.belribex.lolicam.ListenerHost;
import com.belribex.lolicam.ProxyListener;
import com.belribex.lolicam.ScreenSizeFragment;
import com.belribex.vapor.R;

public class PaymentFragment extends ScreenSizeFragment implements ListenerHost.PayPresenter {
    public ListenerHost logicFragment;
    public PaymentUIFragment uiFragment;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result the logic fragment accepts keeps the loading state up and skips binding
        // decoding.
        if (logicFragment.handleActivityResult(requestCode, resultCode, data)) {
            showLoading();
            return;
        }

        // The binding screen answers with result code 1: loginSuc refreshes the login line, and
        // bindingSuc closes through handleBack(false).
        switch (BindingActivity.resultCodeOf(resultCode, data)) {
            case 1:
                uiFragment.updateLoginInfo();
                break;
            case 2:
                handleBack(false);
                break;
            default:
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_payment, container, false);
        // Runs after inflation, so child fragments declared in the layout can be found by tag; the
        // UI child must exist there.
        initView();
        initData();
        return layout;
    }

    @Override
    public void onPause() {
        // Progress is hidden on pause so it does not outlive the screen.
        super.onPause();
        FragmentActivity activity = getActivity();
        if (activity != null && activity instanceof BaseActivity) {
            ((BaseActivity) activity).hideProgress();
        }
    }

    @Override
    public void onPayStart(int purchaseCode, String orderSource) {
        startPay(purchaseCode, orderSource);
    }

    @Override
    public void onPayStart() {
        showLoading();
        // Restoring shows loading first, as a new purchase does.
        logicFragment.restore();
    }

    public void initData() {
    }

    public void initView() {
        uiFragment = (PaymentUIFragment) getChildFragmentManager().findFragmentByTag("PaymentUIFragment");
        Intent intent = getActivity().getIntent();
        // The launcher's startActivityFrom extra becomes the UI's introduction text.
        uiFragment.setIntroduction(intent.getStringExtra("startActivityFrom"));

        logicFragment = new ListenerHost();
        logicFragment.callback = new ProxyListener(this);
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        // The logic fragment is added to the activity's manager, not the child manager, under the
        // tag PaymentLogicFragment.
        fragmentManager
                .beginTransaction()
                .add(logicFragment, "PaymentLogicFragment")
                .commit();
        try {
            // Runs the add at once so the logic fragment is attached before use; if that is not
            // allowed at this moment, the exception is ignored and the committed add runs later.
            fragmentManager.executePendingTransactions();
        } catch (IllegalStateException e) {
        }
    }

    public final void showLoading() {
        FragmentActivity activity = getActivity();
        if (activity != null && activity instanceof BaseActivity) {
            ((BaseActivity) activity).showProgress();
        }
    }

    public void startPay(int purchaseCode, String msg) {
        showLoading();
        logicFragment.pay(purchaseCode, msg);
    }

    public boolean handleBack(boolean forceFinish) {
        return uiFragment.handleBack(forceFinish);
    }

    /**
     * Static helper that hides progress for a given fragment, as onPause does.
     */
    public static void hideLoading(PaymentFragment fragment) {
        FragmentActivity activity = fragment.getActivity();
        if (activity != null && activity instanceof BaseActivity) {
            ((BaseActivity) activity).hideProgress();
        }
    }
}
