/*
 * Handles the reply to a unified-order request: onResponse pulls prepay_id from the XML, has
 * QPayPlatform build a signed payload from it and starts payment on the stored activity. A network
 * error, or any exception while parsing or paying, is only logged.
 */
package com.belribex.lolicam;

import android.app.Activity;
import android.util.Log;

import java.io.IOException;

public class QPayCallback extends AppUtils.StringResponseHandler {
	public final Activity activity;
	public final QPayPlatform payApi;

	public QPayCallback(QPayPlatform qPayPlatform, Activity activity) {
		this.payApi = qPayPlatform;
		this.activity = activity;
	}

	@Override
	public void onError(IOException e) {
		Log.e("QPay", "unifiedOrder onFailure: " + e);
	}

	@Override
	public void onResponse(int code, Object content) {
		String xml = (String) content;
		try {
			String prepayId = (String) this.payApi.parseXmlToMap(xml).get("prepay_id");
			QPayPlatform qPayPlatform = this.payApi;
			this.payApi.pay(this.activity, qPayPlatform.buildSignedPayload(prepayId));

		} catch (Exception e) {
			StringUtils.logError("QPay failed: ", e, "QPay");
		}
	}
}
