/*
 * Runs on the main looper and passes the response code and the sku details list from a
 * SkuQueryTask to the query's callback, cast to SkuDetailsReceiver.
 */
package com.belribex.lolicam;

import java.util.List;

public class SkuResultTask implements Runnable {

    public final SkuQueryTask task;
    public final AndroidPayPlatform.Pair2 result;

    public SkuResultTask(SkuQueryTask task, AndroidPayPlatform.Pair2 result) {
        this.task = task;
        this.result = result;
    }

    @Override
    public void run() {
        AndroidPayPlatform.SkuDetailsCallback callback = this.task.query.callback;
        int code = (Integer) this.result.first;
        List list = (List) this.result.second;
        ((SkuDetailsReceiver) callback).onResult(code, list);
    }

}
