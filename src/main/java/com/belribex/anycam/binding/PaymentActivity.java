/*
 * Hosts the payment screen. The launchers open it under request code 9981, and only when the
 * pay_open flag is on. The activity hands activity results and the back key to the PaymentFragment
 * declared in its layout.
 */
package com.belribex.anycam.binding;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.belribex.lolicam.BaseActivity;
import com.belribex.vapor.R;

public class PaymentActivity extends BaseActivity {
    public PaymentFragment paymentFragment;


    public static void startWithAnimation(Activity context, String fromAction) {
        // With pay_open false the call does nothing, and no result will arrive.
        if(!context.getResources().getBoolean(R.bool.pay_open))return;
        Intent intent = new Intent(context, PaymentActivity.class);
        intent.putExtra("startActivityFrom", fromAction);
        context.startActivityForResult(intent, 9981);
        context.overridePendingTransition(R.anim.push_bottom_in, R.anim.push_bottom_out);
    }

    public static void startWithoutAnimation(Activity context, String fromAction) {
        if(!context.getResources().getBoolean(R.bool.pay_open))return;
        Intent intent = new Intent(context, PaymentActivity.class);
        intent.putExtra("startActivityFrom", fromAction);
        context.startActivityForResult(intent, 9981);
        context.overridePendingTransition(0, 0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        paymentFragment.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment);
        initView();
        initData();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns true only for the back key, and only when the fragment consumes it; every other
        // key returns false.
        return keyCode == KeyEvent.KEYCODE_BACK
                && paymentFragment.handleBack(true);
    }

    public void initView() {
        setLoadingState(true, 1);
        // Found by tag, so it must be declared in the inflated layout; this relies on
        // setContentView having run first.
        paymentFragment = (PaymentFragment) getSupportFragmentManager()
                .findFragmentByTag("PaymentFragment");
    }


    public void initData() {
    }
}
