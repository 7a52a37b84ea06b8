package com.belribex.lolicam;

/**
 * Turns WeChat's pay answer into the platform's pay result: 0 paid, -2 cancelled, else failed.
 */
public class WxPayResultListener implements PaymentApiImpl.ResultHandler {
    public final WxPayPlatform platform;

    public WxPayResultListener(WxPayPlatform platform) {
        this.platform = platform;
    }

    @Override
    public void onPayResp(int errCode, String errStr) {
        if (errCode == PaymentApiImpl.ERR_OK) {
            platform.onPayResult(0, errStr);
        } else if (errCode == PaymentApiImpl.ERR_USER_CANCEL) {
            platform.onPayResult(2, errStr);
        } else {
            platform.onPayResult(1, errStr);
        }
    }
}
