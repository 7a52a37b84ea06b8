/*
 * Runs one queued sku query on a worker thread: it fetches the details through the platform,
 * removes the query from skuQueries, and posts a SkuResultTask to the main looper to deliver the
 * result.
 */
package com.belribex.lolicam;

import java.util.List;

public class SkuQueryTask implements Runnable {

    public final AndroidPayPlatform platform;
    public final AndroidPayPlatform.SkuQuery query;

    public SkuQueryTask(AndroidPayPlatform platform, AndroidPayPlatform.SkuQuery query) {
        this.platform = platform;
        this.query = query;
    }

    @Override
    public void run() {
        AndroidPayPlatform.Pair2<Integer, List<AndroidPayPlatform.SkuDetails>> result = this.platform.fetchSkuDetails(this.query.type, this.query.skus);
        List<AndroidPayPlatform.SkuQuery> queries = this.platform.skuQueries;
        if (queries != null) {
            queries.remove(this.query);
        }
        this.platform.mainHandler.post(new SkuResultTask(this, result));
    }

}
