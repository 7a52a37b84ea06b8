/*
 * Builds this request's parameters by passing the fixed values "cashier" and "main" to the
 * inherited createParams.
 */
package com.belribex.lolicam;

import org.json.JSONException;
import org.json.JSONObject;

public final class CashierInfoRequest extends BaseRequest{
    @Override
    public final JSONObject buildParams() throws JSONException {
        return createParams("cashier", "main");
    }
}
