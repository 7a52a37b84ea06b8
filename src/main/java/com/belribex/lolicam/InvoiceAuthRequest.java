/*
 * Request carrying one order id, written to and read from a Bundle under a single key after the
 * base class's own fields.
 */
package com.belribex.lolicam;

import android.os.Bundle;

public final class InvoiceAuthRequest extends BaseRequest2 {
    public String orderId;

    @Override // com.belribex.lolicam.BaseRequest2
    public final boolean checkArgs() {
        // Accepts any state, including a null orderId.
        return true;
    }

    @Override // com.belribex.lolicam.BaseRequest2
    public final void fromBundle(Bundle bundle) {
        super.fromBundle(bundle);
        // Yields null if the key is absent from the bundle.
        this.orderId = bundle.getString("_wxapi_invoice_auth_insert_order_id");
    }

    @Override // com.belribex.lolicam.BaseRequest2
    public final int getType() {
        return 20;
    }

    @Override // com.belribex.lolicam.BaseRequest2
    public final void toBundle(Bundle bundle) {
        super.toBundle(bundle);
        bundle.putString("_wxapi_invoice_auth_insert_order_id", this.orderId);
    }
}
