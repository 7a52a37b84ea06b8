/*
 * Builds the payment view and joins a PaymentSubUIFragment, obtained with the string
 * "PaymentSubUIFragment", to a new czx logic fragment. Actions ˋˋ and ˊˊ call showLoading and hand
 * off to czx, and czx replies through czx.a callbacks that each call hideLoading and then forward
 * to the UI fragment. Both fields are set only in the view method, which must run before any
 * action or activity result arrives.
 */
package com.belribex.anycam.binding;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belribex.anycam.entity.ProEdition;
import com.belribex.lolicam.bl;
import com.belribex.lolicam.bp;
import com.belribex.lolicam.czx;
import com.belribex.lolicam.dcf;
import com.belribex.lolicam.dcg;
import com.belribex.vapor.R;

public class PaymentSubFragment extends dcg implements czx.b {
    PaymentSubUIFragment uiFragment;
    private czx paymentLogic;

    @Override
    public final View ʻ(LayoutInflater layoutInflater, ViewGroup viewGroup) {
        View view = layoutInflater.inflate(R.layout.bp, viewGroup, false);
        uiFragment = (PaymentSubUIFragment)
                ˆ().ʻ("PaymentSubUIFragment");
        // getStringExtra gives null when the intent lacks this extra, so the UI fragment must
        // accept null.
        uiFragment.ﹳﹳ = ʾ().getIntent().getStringExtra("startActivityFrom");
        paymentLogic = new czx();
        paymentLogic.ﹳﹳ = new czx.a() {
            @Override
            public final void ʻ(ProEdition.ProEditionData proEditionProductBean) {
                hideLoading();
                uiFragment.ʻ(proEditionProductBean);
            }

            @Override
            public final void l_() {
                hideLoading();
                uiFragment.l_();
            }

            @Override
            public final void ʻ(int i, int i2, String str) {
                hideLoading();
                uiFragment.ʻ(i, i2, str);
            }
        };
        bp fragmentManager = ʾ().ʽ();
        // Passes paymentLogic with the string "PaymentLogicFragment" through the ʻ() chain, then
        // calls fragmentManager.ʼ(). An IllegalStateException from that call is dropped so the
        // view is still returned.
        fragmentManager.ʻ().ʻ(paymentLogic, "PaymentLogicFragment").ʼ();
        try {
            fragmentManager.ʼ();
        } catch (IllegalStateException ignored) {
        }
        return view;
    }

    @Override
    public final void ˋˋ() {
        showLoading();
        paymentLogic.ˋˋ();
    }

    @Override
    public final void ˊˊ() {
        showLoading();
        paymentLogic.ˊˊ();
    }

    @Override   public final void ʻ(int requestCode, int resultCode, Intent result) {
        super.ʻ(requestCode, resultCode, result);
        // czx sees the result first. If it returns true, loading shows and BindingActivity is
        // skipped. Otherwise only a return of 1 from BindingActivity.ʻ reaches the UI fragment.
        if (paymentLogic.ʼ(requestCode, resultCode, result)) {
            showLoading();
            return;
        }

        int result2 = BindingActivity.ʻ(requestCode, result);
        if (result2 == 1) {
            uiFragment.ˋˋ();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        hideLoading();
    }

    private void showLoading() {
        bl l = ʾ();
        // This is a no-op unless the host is a dcf, and instanceof is false for null.
        if (l != null && l instanceof dcf) {
            ((dcf) l).ˆ();
        }
    }

    final void hideLoading() {
        bl l = ʾ();
        if (l != null && l instanceof dcf) {
            ((dcf) l).ˈ();
        }
    }
}
