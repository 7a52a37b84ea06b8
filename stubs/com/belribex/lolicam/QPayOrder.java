// Stand-in for the QQ wallet SDK's pay request (not served): the order fields and their check.
package com.belribex.lolicam;

import android.text.TextUtils;

public class QPayOrder {
    public String appId;
    public String bargainorId;
    public String nonce;
    public String pubAcc;
    public String tokenId;
    public String callbackScheme;
    public String pubAccHint;
    public String sig;
    public String signMethod;
    public String nonceStr;
    public long timeStamp;

    /** Every field the wallet needs to accept the order must be set. */
    public boolean isValid() {
        return !TextUtils.isEmpty(appId) && !TextUtils.isEmpty(bargainorId) && !TextUtils.isEmpty(nonce)
                && !TextUtils.isEmpty(tokenId) && !TextUtils.isEmpty(callbackScheme) && !TextUtils.isEmpty(sig)
                && !TextUtils.isEmpty(signMethod) && timeStamp > 0;
    }
}
