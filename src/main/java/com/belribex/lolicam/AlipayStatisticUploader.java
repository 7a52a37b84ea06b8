/*
 * Sends cashier statistic records on a background run, first retrying any record stored by an
 * earlier failed run and then sending this instance's pending record.
 */
package com.belribex.lolicam;

import android.content.Context;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import java.io.IOException;

public final class AlipayStatisticUploader implements Runnable {
    public final Context context;
    public final String pendingRecord;

    public AlipayStatisticUploader(Context context, String pendingRecord) {
        this.context = context;
        this.pendingRecord = pendingRecord;
    }

    @Override
    public final void run() {
        StatisticRecorder statisticRecorder = new StatisticRecorder();
        try {
            String cachedData = StatisticStore.get(this.context, "alipay_cashier_statistic_record", (String) null);
            // The stored record is removed only when the recorder returns non-null; any exception
            // leaves it stored for a later retry.
            if (!TextUtils.isEmpty(cachedData) && statisticRecorder.record(this.context, cachedData) != null) {
                PreferenceManager.getDefaultSharedPreferences(this.context).edit().remove("alipay_cashier_statistic_record").commit();
            }
        } catch (Throwable th) {
        }
        try {
            if (!TextUtils.isEmpty(this.pendingRecord)) {
                statisticRecorder.record(this.context, this.pendingRecord);
            }
        } catch (IOException e) {
            // Only an IOException saves the pending record, under the same key the first step
            // reads; other errors drop it.
            StatisticStore.put(this.context, "alipay_cashier_statistic_record", this.pendingRecord);
        } catch (Throwable th2) {
        }
    }
}
