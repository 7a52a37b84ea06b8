/*
 * Sends report requests through a service object taken from the imported RPC library. The
 * constructor builds a configuration object with the app id, creates the RPC client, and calls it
 * once per service interface to fill reportService and generalReportService. submitReport passes
 * one request string to the report service and reads a success flag from the JSON reply. One
 * shared instance is created lazily through getInstance.
 */
package com.belribex.lolicam;

import android.content.Context;

import com.alipay.tscenter.biz.rpc.report.general.model.DataReportResult;

import org.json.JSONException;
import org.json.JSONObject;

public final class AlipayReportClient implements MarkerInterface{

    public static AlipayReportClient instance;
    public static DataReportResult reportResult;

    public com.alipay.android.phone.mrpc.core.w rpcClient = null;

    public com.alipay.tscenter.biz.rpc.a.a reportService = null;

    public com.alipay.tscenter.biz.rpc.report.general.a generalReportService = null;

    public AlipayReportClient(Context context, String appId) {
        com.alipay.android.phone.mrpc.core.aa configuration = new com.alipay.android.phone.mrpc.core.aa();
        configuration.a(appId);
        rpcClient = new com.alipay.android.phone.mrpc.core.h(context);
        this.reportService = rpcClient
                .a(com.alipay.tscenter.biz.rpc.a.a.class, configuration);
        generalReportService = rpcClient.a(com.alipay.tscenter.biz.rpc.report.general.a.class, configuration);
    }

    /**
     * Synchronized so concurrent first calls still create only one instance; after that, the
     * context and appId passed in are ignored and the first caller's values stay.
     */
    public static synchronized AlipayReportClient getInstance(Context context, String appId) {
        if (instance == null) {
            instance = new AlipayReportClient(context, appId);
        }
        return instance;
    }

    /**
     * Returns false for a blank request, a null reportService, or a call that throws, since any
     * Throwable is caught and leaves strResult null. Otherwise the reply must be a JSON object
     * with a success field, and bad JSON or a missing field throws JSONException.
     */
    public final boolean submitReport(String request) throws JSONException {
        boolean result = false;
        if (StyleFactory.isBlank(request)) {
            return result;
        }

        if (this.reportService != null) {
            String strResult = null;
            try{
                StyleFactory.prepareRequest(request);
                strResult = this.reportService.a();
            }catch (Throwable t) {
                // failures leave the result empty
            }
            if (!StyleFactory.isBlank(strResult)) {
                JSONObject jb = new JSONObject(strResult);
                result = (Boolean) jb.get("success");
            }
        }

        return result;
    }
}
