/*
 * A request reporting type 22 whose only own field, orderId, is written to and read from one
 * bundle key after the base class handles its own fields; checkArgs accepts any state.
 */
package com.belribex.lolicam;

import android.os.Bundle;

/**
 * This class provides a pay insurance request.
 * 
 */
public final class PayInsuranceReq extends BaseRequest2 {
    public String orderId;

    @Override
    public boolean checkArgs() {
        return true;
    }

    @Override
    public void fromBundle(Bundle bundle) {
        super.fromBundle(bundle);
        orderId = bundle.getString("_wxapi_pay_insourance_order_id");
    }

    @Override
    public int getType() {
        return 22;
    }

    @Override
    public void toBundle(Bundle bundle) {
        super.toBundle(bundle);
        bundle.putString("_wxapi_pay_insourance_order_id", orderId);
    }
}
