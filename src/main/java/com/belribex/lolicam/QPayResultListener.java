package com.belribex.lolicam;

/**
 * Turns the QQ wallet's answer into the platform's pay result: 0 paid, -1 cancelled, else failed.
 */
public class QPayResultListener implements QPayApi.Listener {
    public final QPayPlatform platform;

    public QPayResultListener(QPayPlatform platform) {
        this.platform = platform;
    }

    @Override
    public void onPayResponse(int retCode, String retMsg) {
        if (retCode == QPayApi.RESULT_OK) {
            platform.onPayResult(0, retMsg);
        } else if (retCode == QPayApi.RESULT_CANCEL) {
            platform.onPayResult(2, retMsg);
        } else {
            platform.onPayResult(1, retMsg);
        }
    }
}
