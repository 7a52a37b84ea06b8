/*
 * Wraps the Play Store in-app billing service (API version 3) as a PaymentPlatform. pay and
 * querySkuDetails queue work, bindService connects and checks billing support, and the connection
 * callback then launches the pending order and runs the queued queries. The int field state tracks
 * the connection: 1 while binding, 2 once connected, 3 after inapp and subs support are confirmed,
 * and 0 after a failure, disconnect or dispose; pay and querySkuDetails fail at once in state 4.
 * Blocking billing calls run on new threads, and query results are posted back to the main looper
 * through mainHandler. Pay results go through onPayResult, sometimes from a worker thread.
 */
package com.belribex.lolicam;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AndroidPayPlatform extends PaymentPlatform {
    public Context context;
    public Activity activity;
    /**
     * Handler on the main looper; worker threads post query results through it so the callbacks
     * run on the UI thread.
     */
    public Handler mainHandler;
    /**
     * Binder proxy set in onServiceConnected; setState(0) clears it, which lets bindService
     * connect again on the next request.
     */
    public IInAppBillingService billingService;
    public ServiceConnection serviceConnection;
    /**
     * Instance hash code, copied into each PayOrder so that onActivityResult only claims results
     * for orders made by this instance.
     */
    public int requestCode;
    public List<PurchaseQuery> purchaseQueries;
    public List<SkuQuery> skuQueries;
    /**
     * The order in flight: set in pay and cleared by finishPay or finishPayFor. checkNotPaying
     * throws while it is set.
     */
    public PayOrder pendingOrder;
    public String packageName;
    /**
     * 0 unbound, 1 binding, 2 connected but not yet checked, 3 ready for billing calls; pay and
     * querySkuDetails treat 4 as a failed setup.
     */
    public int state;
    public String publicKeyBase64;
    /**
     * Built from publicKeyBase64 on the first verifySignature call and reused by later calls.
     */
    public PublicKey publicKey;

    /**
     * Immutable pair; the query methods return the billing response code as first and the parsed
     * list as second.
     */
    public static class Pair2<A, B> {

        public final A first;
        public final B second;

        public Pair2(A a, B b) {
            this.first = a;
            this.second = b;
        }

    }

    public static class Purchase {

        public String orderId;
        public String productId;
        public long purchaseTime;
        public String purchaseToken;
        public String originalJson;

        /**
         * optString and optLong give "" or 0 for missing keys, so a purchase without a
         * purchaseToken still parses; only malformed JSON throws. Only the order id, product id,
         * time, token and raw JSON are kept.
         */
        public Purchase(String json) throws JSONException {
            this.originalJson = json;
            JSONObject o = new JSONObject(json);
            orderId = o.optString("orderId");
            String packageName = o.optString("packageName");
            productId = o.optString("productId");
            purchaseTime = o.optLong("purchaseTime");
            int purchaseState = o.optInt("purchaseState");
            String developerPayload = o.optString("developerPayload");
            purchaseToken = o.optString("purchaseToken");
            boolean autoRenewing = o.optBoolean("autoRenewing");
        }

        @Override
        public String toString() {
            // Returns the raw JSON, which is the text verifySignature checks and what successful
            // pay results report.
            return originalJson;
        }

    }

    public static class SkuDetails {

        public String productId;
        public String price;
        public String title;
        public String originalJson;

        /**
         * Parses one DETAILS_LIST entry. Missing keys become "", and only productId, price, title
         * and the raw JSON are kept.
         */
        public SkuDetails(String  json) throws JSONException {
            this.originalJson = json;
            JSONObject o = new JSONObject(json);
            productId = o.optString("productId");
            String type = o.optString("type");
            price = o.optString("price");
            String priceAmountMicros = o.optString("price_amount_micros");
            String priceCurrencyCode = o.optString("price_currency_code");
            String subscriptionPeriod = o.optString("subscriptionPeriod");
            String freeTrialPeriod = o.optString("freeTrialPeriod");
            title = o.optString("title");
            String description = o.optString("description");
        }

        @Override
        public String toString() {
            return originalJson;
        }

    }

    public interface PurchasesCallback {

        /**
         * result is a billing response code, with 0 for success and 3 when the service is
         * unavailable or setup fails; purchases may be empty or partial on failure.
         */
        void onResult(int result, List<Purchase> purchases);
    }

    /**
     * Declares no methods; every place that delivers a result casts the callback to
     * SkuDetailsReceiver and calls its onResult, so callers must pass that type.
     */
    public interface SkuDetailsCallback {
    }

    /**
     * Snapshot of one pay request; pay compares these fields to detect a repeat of the pending
     * order.
     */
    public static class PayOrder {

        public final String sku;
        public final String type;
        public final String payload;
        public final boolean consumable;
        public final int requestCode;

        public PayOrder(String sku, String type, String payload, boolean consumable, int requestCode) {
            this.sku = sku;
            this.type = type;
            this.payload = payload;
            this.consumable = consumable;
            this.requestCode = requestCode;
        }

    }

    public static class PurchaseQuery {

        public String type;
        public PurchasesCallback listener;

    }

    /**
     * One queued querySkuDetails request, removed from skuQueries once its SkuQueryTask has
     * fetched the result.
     */
    public static class SkuQuery {

        public final String type;
        public final ArrayList<String> skus;
        public final SkuDetailsCallback callback;

        public SkuQuery(String type, ArrayList<String> skus, SkuDetailsCallback callback) {
            this.type = type;
            this.skus = skus;
            this.callback = callback;
        }

    }


    /**
     * Starts in state 0 without binding; the service is bound only when the first pay or
     * querySkuDetails call needs it.
     */
    public AndroidPayPlatform(Context context) {
        super(context);
        this.state = 0;
        this.publicKeyBase64 = getString("app_key");
        this.context = context;
        this.packageName = context.getPackageName();
        this.mainHandler = new Handler(Looper.getMainLooper());
        this.requestCode = hashCode();
    }

    /**
     * The order JSON needs sku and a type of "inapp" or "subs"; payload and consumable are
     * optional. Results reach onPayResult as 0 success, 1 failure, 2 canceled, 3 unavailable or
     * unsupported, and 4 duplicated.
     */
    @Override
    public void pay(Activity activity, String orderJson) {
        String msg = "AndroidPay pay: " + orderJson;
        this.activity = activity;
        String sku;
        String type;
        String payload;
        boolean consumable;

        synchronized (this) {
            // In state 4 the call fails at once with code 3 and makes no attempt to bind.
            if (this.state == 4) {
                finishPay(3, "AndroidPay setup failed");
                return;
            }
        }

        try {
            JSONObject o = new JSONObject(orderJson);
            sku = o.optString("sku");
            type = o.optString("type");
            payload = o.optString("payload");
            consumable = o.optBoolean("consumable");
        } catch (JSONException e) {
            Log.e(getName(), "AndroidPay parse order failed: " + orderJson, e);
            finishPay(1, orderJson);
            return;
        }

        // A sku is required and only the two billing types are accepted; anything else ends with
        // code 1.
        if (TextUtils.isEmpty(sku) || (!"inapp".equals(type) && !"subs".equals(type))) {
            Log.e(getName(), "AndroidPay order is invalid: " + orderJson);
            finishPay(1, orderJson);
            return;
        }

        // A repeat of the pending order returns with no result of its own, so only the pending
        // order reports. For example, a second {"sku":"gas","type":"inapp","consumable":true} sent
        // while the first is pending returns here. payload compares as "" on both sides because
        // optString gives "" for a missing key.
        if (this.pendingOrder != null) {
            if (this.pendingOrder.sku.equals(sku)
                    && this.pendingOrder.type.equals(type)
                    && this.pendingOrder.payload.equals(payload)
                    && this.pendingOrder.consumable == consumable) {
                msg = "AndroidPay ignored pay: " + orderJson;
                return;
            }
        }

        // A different order while one is pending, or while purchase queries are queued, makes
        // checkNotPaying or checkNotQuerying throw IllegalStateException. When the service is
        // ready the order launches at once; otherwise bindService(true) leaves it for
        // onServiceConnected.
        synchronized (this) {
            checkNotPaying();
            checkNotQuerying();
            this.pendingOrder = new PayOrder(sku, type, payload, consumable, requestCode);
            if (this.state == 3) {
                launchOrder(this.pendingOrder);
            } else {
                bindService(true);
            }
        }
    }

    /**
     * pendingOrder is cleared before onPayResult, so the listener can start a new pay from inside
     * the callback.
     */
    public final void finishPay(int code, String msg) {
        this.pendingOrder = null;
        onPayResult(code, msg);
    }

    public final void checkNotPaying() {
        if (this.pendingOrder != null) {
            throw new IllegalStateException("AndroidPay is paying");
        }
    }

    public final void checkNotQuerying() {
        List<PurchaseQuery> queries = this.purchaseQueries;
        if (queries != null && !queries.isEmpty()) {
            throw new IllegalStateException("AndroidPay is getting purchases");
        }
    }

    /**
     * Fails every queued purchase and sku query with code 3 and an empty list, then empties both
     * queues. It runs when binding or the billing support check fails for a request that is not a
     * pay.
     */
    public final void cancelPending() {
        List<PurchaseQuery> queries = this.purchaseQueries;
        if (queries != null && !queries.isEmpty()) {
            for (PurchaseQuery q : this.purchaseQueries) {
                checkNotPaying();
                q.listener.onResult(3, new ArrayList<Purchase>());
            }
            this.purchaseQueries.clear();
        }
        List<SkuQuery> skuList = this.skuQueries;
        if (skuList != null && !skuList.isEmpty()) {
            for (SkuQuery q : this.skuQueries) {
                ((SkuDetailsReceiver) q.callback).onResult(3, new ArrayList<SkuDetails>());
            }
            this.skuQueries.clear();
        }
    }

    @Override
    public void pay(Activity activity) {
        // Shortcut that buys the consumable in-app sku "gas".
        pay(activity, "{\"sku\":\"gas\",\"type\":\"inapp\",\"consumable\":true}");
    }

    /**
     * Returns true only for results from this platform's buy flow: request code 9981, as passed by
     * startBuyIntent, and a pending order that carries this instance's requestCode.
     */
    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != 9981) {
            return false;
        }

        if (this.pendingOrder == null || this.pendingOrder.requestCode != this.requestCode) {
            return false;
        }

        if (null == data) {
            finishPay(1, "AndroidPay handleActivityResult data is null");
            return true;
        }

        Bundle extras = data.getExtras();
        // A missing RESPONSE_CODE counts as 0 (OK), a Long is narrowed to int, and any other type
        // throws, the same as in getResponseCode.
        Object response = extras.get("RESPONSE_CODE");
        int responseCode;
        if (response == null) {
            responseCode = 0;
        } else if (response instanceof Integer) {
            responseCode = (Integer) response;
        } else if (response instanceof Long) {
            responseCode = (int) ((Long) response).longValue();
        } else {
            throw new RuntimeException("Unexpected type for IAB intent response code: " + response.getClass().getName());
        }

        String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
        String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");

        // Cancellation is checked before RESULT_OK, so a canceled activity or response 1 reports
        // code 2 rather than a generic failure.
        if (resultCode == Activity.RESULT_CANCELED || responseCode == 1) {
            finishPay(2, "AndroidPay canceled");
            return true;
        }

        if (resultCode != Activity.RESULT_OK) {
            finishPay(1, "AndroidPay failed");
            return true;
        }

        switch (responseCode) {
            case 0:
                // Success needs the purchase JSON, its signature and a valid RSA check; if any one
                // is missing or fails, the result is code 1.
                if (purchaseData == null) {
                    finishPay(1, "AndroidPay purchase is null");
                } else if (dataSignature == null) {
                    finishPay(1, "AndroidPay signature is null");
                } else if (!verifySignature(purchaseData, dataSignature)) {
                    finishPay(1, "AndroidPay purchase verification failed");
                } else {
                    String msg = "AndroidPay handleActivityResult purchase: " + purchaseData;
                    // Consumable in-app items are consumed on a new thread because consumePurchase
                    // is a blocking binder call. Success is then reported with the purchase JSON
                    // whatever response the consume returned.
                    if ("inapp".equals(this.pendingOrder.type) && this.pendingOrder.consumable) {
                        msg = "AndroidPay auto consume purchased item: " + this.pendingOrder.sku;
                        Purchase purchase = null;
                        try {
                            purchase = new Purchase(purchaseData);
                        } catch (JSONException e) {
                            Log.e(getName(), "AndroidPay handleActivityResult parse purchase failed");
                        }
                        if (purchase != null) {
                            final Purchase purchaseItem = purchase;
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    consumePurchase(purchaseItem);
                                    finishPayFor(AndroidPayPlatform.this, 0, purchaseData);
                                }
                            }).start();
                        } else {
                            // If the purchase JSON can't be parsed there is no token to consume,
                            // so success is reported without consuming.
                            finishPay(0, purchaseData);
                        }
                    } else {
                        finishPay(0, purchaseData);
                    }
                }
                break;
            // Billing responses 3 and 7 map to platform codes 3 and 4; any other code becomes 1,
            // with the number in the message.
            case 3:
                finishPay(3, "AndroidPay api not support");
                break;
            case 7:
                finishPay(4, "AndroidPay duplicated");
                break;
            default:
                finishPay(1, "AndroidPay failed: " + responseCode);
        }

        return true;
    }

    @Override
    public void dispose() {
        // Unbind errors are ignored, and setState(0) drops the service and connection so a later
        // call binds again.
        if (null != serviceConnection && null != this.context) {
            try {
                this.context.unbindService(serviceConnection);
            } catch (Exception e) {
            }
        }
        setState(0);
    }

    /**
     * Results arrive through the callback cast to SkuDetailsReceiver. In state 4 an empty result
     * with code 3 is posted to the main thread. Otherwise the query is queued and runs at once
     * when the service is ready, or after binding with payOnFinish false so that failures go
     * through cancelPending.
     */
    public void querySkuDetails(String type, final ArrayList<String> skus, final SkuDetailsCallback callback) {
        String msg = "AndroidPay getSkuDetails: " + type + ", " + Arrays.toString(skus.toArray(new String[skus.size()]));
        synchronized (this) {
            if (this.state == 4) {
                if (callback != null) {
                    this.mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            ((SkuDetailsReceiver) callback).onResult(3, new ArrayList<SkuDetails>());
                        }
                    });
                }
                return;
            }
        }

        synchronized (this) {
            if (this.skuQueries == null) {
                this.skuQueries = new ArrayList();
            }
            SkuQuery query = new SkuQuery(type, skus, callback);
            this.skuQueries.add(query);
            if (this.state == 3) {
                new Thread(new SkuQueryTask(this, query)).start();
            } else {
                bindService(false);
            }
            return;
        }
    }

    /**
     * Static form of finishPay, called from anonymous classes and worker threads. It keeps the
     * same order: clear the pending order, then report.
     */
    public static void finishPayFor(AndroidPayPlatform p, int code, String msg) {
        p.pendingOrder = null;
        p.onPayResult(code, msg);
    }

    @Override
    public String getName() {
        return "AndroidPay";
    }

    /**
     * Synchronized so that state changes from binder callbacks and from request methods don't
     * interleave. Setting state 0 also drops the service and the connection.
     */
    public final synchronized void setState(int state) {
        this.state = state;
        if (0 == state) {
            this.billingService = null;
            this.serviceConnection = null;
        }
    }

    /**
     * payOnFinish picks how a setup failure is reported: true ends the pending order with code 3,
     * false fails the queued queries through cancelPending. Nothing happens while a service is
     * bound or a bind is in progress.
     */
    public final void bindService(final boolean payOnFinish) {
        if (this.billingService == null && this.state != 1) {
            setState(1);
            Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
            serviceIntent.setPackage("com.android.vending");
            // Binding is tried only when the Play Store package resolves the billing intent;
            // otherwise the state returns to 0 and the failure is reported at once.
            List<ResolveInfo> intentServices = this.context.getPackageManager().queryIntentServices(serviceIntent, 0);
            if (intentServices != null && !intentServices.isEmpty()) {
                this.serviceConnection = new ServiceConnection() {
                    @Override
                    public void onServiceConnected(ComponentName name, IBinder service) {
                        billingService = IInAppBillingService.Stub.asInterface(service);
                        setState(2);
                        try {
                            // Both inapp and subs must be supported at API version 3; a non-zero
                            // response for either resets the state and reports the failure.
                            int response = billingService.isBillingSupported(3, packageName, "inapp");
                            if (response != 0) {
                                setState(0);
                                Log.e(getName(), "In-app billing not support <inapp>: " + response);
                                if (payOnFinish) {
                                    finishPayFor(AndroidPayPlatform.this, 3, "AndroidPay iab not support inapp");
                                } else {
                                    cancelPending();
                                }
                                return;
                            }
                            response = billingService.isBillingSupported(3, packageName, "subs");
                            if (response != 0) {
                                setState(0);
                                Log.e(getName(), "In-app billing not support <subs>: " + response);
                                if (payOnFinish) {
                                    finishPayFor(AndroidPayPlatform.this, 3, "AndroidPay iab not support subs");
                                } else {
                                    cancelPending();
                                }
                                return;
                            }
                            setState(3);
                        } catch (RemoteException e) {
                            Log.e(getName(), "In-app billing isBillingSupported RemoteException");
                            setState(0);
                            if (payOnFinish) {
                                finishPayFor(AndroidPayPlatform.this, 3, "AndroidPay isBillingSupported failed");
                            } else {
                                cancelPending();
                            }
                            return;
                        }
                        // After state 3 the queued work runs in this order: the pending order,
                        // then purchase queries, then sku queries. The queries do their binder
                        // calls on their own threads.
                        if (pendingOrder != null) {
                            checkNotQuerying();
                            launchOrder(AndroidPayPlatform.this.pendingOrder);
                        }

                        if (!(purchaseQueries == null || purchaseQueries.isEmpty())) {
                            for (PurchaseQuery q : purchaseQueries) {
                                if (q != null) {
                                    checkNotPaying();
                                    deliverPurchases(q);
                                }
                            }
                        }

                        if (!(skuQueries == null || skuQueries.isEmpty())) {
                            for (SkuQuery q : skuQueries) {
                                runSkuQuery(q);
                            }
                        }
                    }

                    @Override
                    public void onServiceDisconnected(ComponentName name) {
                        Log.e(getName(), "In-app billing service disconnected!!!");
                        setState(0);
                    }
                };
                // Flag 1 is Context.BIND_AUTO_CREATE, which starts the service if it is not
                // running.
                this.context.bindService(serviceIntent, this.serviceConnection, 1);
                return;
            }
            setState(0);
            Log.e(getName(), "In-app billing service not available!!!");
            if (payOnFinish) {
                finishPay(3, "AndroidPay service not available");
            } else {
                cancelPending();
            }
        }
    }

    /**
     * Needs a bound billingService and a stored activity; the buy flow's result comes back through
     * onActivityResult with request code 9981. A getBuyIntent response of 7 reports code 4, and
     * any other non-zero response reports code 1.
     */
    public final void startBuyIntent(PayOrder order) {
        Bundle bundle;
        String msg = "AndroidPay getBuyIntent " + order.type + "/" + order.sku;
        try {
            bundle = this.billingService.getBuyIntent(3, this.packageName, order.sku, order.type, order.payload);
        } catch (RemoteException e) {
            Log.e(getName(), "In-app billing getBuyIntent RemoteException");
            finishPay(1, "AndroidPay getBuyIntent failed");
            return;
        }

        if (null == bundle) {
            finishPay(1, "AndroidPay getBuyIntent result bundle is null");
            return;
        }

        int response = getResponseCode(bundle);
        if (response != 0) {
            if (response == 7) {
                finishPay(4, "AndroidPay duplicated");
            } else {
                finishPay(1, "AndroidPay getBuyIntent failed: " + response);
            }
            return;
        }

        PendingIntent pendingIntent = (PendingIntent) bundle.getParcelable("BUY_INTENT");
        if (pendingIntent == null) {
            finishPay(1, "AndroidPay getBuyIntent result PendingIntent is null");
            return;
        }

        msg = "AndroidPay launching buy intent for " + order.type + "/" + order.sku;
        try {
            this.activity.startIntentSenderForResult(pendingIntent.getIntentSender(), 9981, new Intent(), 0, 0, 0);
            // The activity is dropped once the buy flow starts, so the platform doesn't hold it
            // past the launch.
            this.activity = null;
        } catch (IntentSender.SendIntentException e2) {
            finishPay(1, "AndroidPay getBuyIntent launching buy intent failed");
        }
    }

    /**
     * Runs on a worker thread for consumable in-app orders and on the calling thread otherwise;
     * either way, startBuyIntent carries the order on from there.
     */
    public final void launchOrder(final PayOrder order) {
        if (!"subs".equals(order.type) && order.consumable) {
            // An owned consumable of the same sku is consumed first so it can be bought again
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The query's response code is not checked; on an error the list holds
                    // whatever was read, and the buy goes ahead anyway.
                    List<Purchase> purchases = (List) queryPurchases("inapp").second;
                    Purchase target = null;

                    for (Purchase p : purchases) {
                        if (order.sku.equals(p.productId)) {
                            target = p;
                            break;
                        }
                    }

                    if (target != null) {
                        String msg = "AndroidPay getBuyIntent auto consume purchase: " + order.sku;
                        consumePurchase(target);
                    }
                    startBuyIntent(order);
                }
            }).start();
        } else {
            startBuyIntent(order);
        }
    }

    /**
     * Blocks and returns the billing response code, 0 on success, or 3 when the binder call
     * throws; both callers run it on a worker thread.
     */
    public final int consumePurchase(Purchase purchase) {
        String msg = "AndroidPay consumePurchase: " + purchase.productId;
        try {
            int response = this.billingService.consumePurchase(3, this.packageName, purchase.purchaseToken);
            if (0 == response) {
                msg = "AndroidPay consumePurchase success: " + purchase.productId;
            } else {
                Log.e(getName(), "AndroidPay consumePurchase failed: " + purchase.productId + "/" + response);
            }
            return response;
        } catch (RemoteException e) {
            Log.e(getName(), "In-app billing consumePurchase RemoteException");
            return 3;
        }
    }

    /**
     * Blocks while paging through owned purchases with the continuation token until no token comes
     * back. For example, a first page with token "t1" and a second with none makes two calls and
     * returns code 0 with the verified purchases from both pages. A binder failure, null bundle or
     * non-zero response returns that code with what was read so far, and a page missing any of the
     * three lists returns code 0.
     */
    public final Pair2<Integer, List<Purchase>> queryPurchases(String type) {
        String token = null;
        List<Purchase> result = new ArrayList();

        do {
            String msg = "AndroidPay getPurchases " + type + ", token: " + token;

            Bundle bundle;
            try {
                bundle = this.billingService.getPurchases(3, this.packageName, type, token);
            } catch (RemoteException e) {
                Log.e(getName(), "In-app billing getPurchases RemoteException");
                return new Pair2<Integer, List<Purchase>>(3, result);
            }

            if (null == bundle) {
                return new Pair2<Integer, List<Purchase>>(3, result);
            }

            int response = getResponseCode(bundle);
            if (response != 0) {
                return new Pair2<Integer, List<Purchase>>(response, result);
            }

            if (!bundle.containsKey("INAPP_PURCHASE_ITEM_LIST")
                    || !bundle.containsKey("INAPP_PURCHASE_DATA_LIST")
                    || !bundle.containsKey("INAPP_DATA_SIGNATURE_LIST")) {
                return new Pair2<Integer, List<Purchase>>(response, result);
            }

            ArrayList<String> ownedSkus = bundle.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
            ArrayList<String> purchaseDataList = bundle.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
            ArrayList<String> signatureList = bundle.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");

            if (ownedSkus == null || purchaseDataList == null || signatureList == null) {
                return new Pair2<Integer, List<Purchase>>(response, result);
            }

            int size = purchaseDataList.size();
            msg = "Owned " + type + ": " + Arrays.toString(ownedSkus.toArray(new String[size]));

            // The three lists are read at the same index. Items whose signature fails or whose
            // JSON can't be parsed are skipped, while an item with an empty purchaseToken is kept.
            for (int i = 0; i < size; i++) {
                String purchaseData = purchaseDataList.get(i);
                String signature = signatureList.get(i);
                String sku = ownedSkus.get(i);
                if (verifySignature(purchaseData, signature)) {
                    try {
                        Purchase purchase = new Purchase(purchaseData);
                        if (TextUtils.isEmpty(purchase.purchaseToken)) {
                            msg = "Sku empty/null purchaseToken: " + type + "/" + sku;
                        }
                        result.add(purchase);
                    } catch (JSONException e) {
                        Log.e(getName(), "Parse purchase failed. Not adding item.");
                    }
                } else {
                    Log.e(getName(), "Purchase signature verification failed. Not adding item.");
                }
            }

            token = bundle.getString("INAPP_CONTINUATION_TOKEN");
        } while (null != token);
        return new Pair2<Integer, List<Purchase>>(0, result);
    }

    /**
     * Sends the skus as ITEM_ID_LIST and blocks for the reply. Entries that can't be parsed are
     * skipped, and a missing DETAILS_LIST gives code 0 with an empty list.
     */
    public final Pair2<Integer, List<SkuDetails>> fetchSkuDetails(String type, ArrayList<String> skus) {
        String msg = "AndroidPay getSkuDetails: " + type + ", " + Arrays.toString(skus.toArray(new String[skus.size()]));

        List<SkuDetails> details = new ArrayList();
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("ITEM_ID_LIST", skus);

        try {
            bundle = this.billingService.getSkuDetails(3, this.packageName, type, bundle);
        } catch (RemoteException e) {
            Log.e(getName(), "In-app billing getSkuDetails RemoteException");
            return new Pair2<Integer, List<SkuDetails>>(3, details);
        }

        if (bundle == null) {
            return new Pair2<Integer, List<SkuDetails>>(3, details);
        }

        int response = getResponseCode(bundle);
        if (response != 0) {
            return new Pair2<Integer, List<SkuDetails>>(response, details);
        }

        if (!bundle.containsKey("DETAILS_LIST")) {
            return new Pair2<Integer, List<SkuDetails>>(response, details);
        }

        ArrayList<String> detailsList = bundle.getStringArrayList("DETAILS_LIST");
        if (detailsList == null) {
            return new Pair2<Integer, List<SkuDetails>>(response, details);
        }

        List<String> skuList = new ArrayList();
        for (int i = 0, size = detailsList.size(); i < size; i++) {
            try {
                SkuDetails skuDetails = new SkuDetails(detailsList.get(i));
                details.add(skuDetails);
                skuList.add(skuDetails.productId);
            } catch (JSONException e) {
                Log.e(getName(), "Parse sku details failed. Not adding item.");
            }
        }

        msg = "SkuDetails: " + type + ", " + Arrays.toString(skuList.toArray(new String[skuList.size()]));
        return new Pair2<Integer, List<SkuDetails>>(response, details);
    }

    /**
     * Fetches purchases on a worker thread and removes the query from the queue. It then delivers
     * the result on the main thread if a listener is set.
     */
    public final void deliverPurchases(final PurchaseQuery query) {
        if (query == null) {
            return;
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                final Pair2<Integer, List<Purchase>> result = queryPurchases(query.type);
                if (purchaseQueries != null) {
                    purchaseQueries.remove(query);
                }
                if (query.listener != null) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            query.listener.onResult((Integer) result.first, (List) result.second);
                        }
                    });
                }
            }
        }).start();
    }

    public final void runSkuQuery(final SkuQuery query) {
        new Thread(new SkuQueryTask(this, query)).start();
    }

    /**
     * A missing code is treated as 0 (OK), a Long is narrowed to int, and any other type throws
     * RuntimeException.
     */
    public final int getResponseCode(Bundle bundle) {
        Object response = bundle.get("RESPONSE_CODE");
        if (response == null) {
            return 0;
        }
        if (response instanceof Integer) {
            return (Integer) response;
        }
        if (response instanceof Long) {
            return (int) ((Long) response).longValue();
        }
        throw new RuntimeException("Unexpected type for IAB bundle response code: " + response.getClass().getName());
    }

    /**
     * Returns false for empty data or signature, a mismatch or a SignatureException. A key that
     * can't be decoded or parsed throws IllegalArgumentException instead.
     */
    public final boolean verifySignature(String signedData, String signature) {
        if (TextUtils.isEmpty(signedData) || TextUtils.isEmpty(signature)) {
            Log.e(getName(), "Purchase verification failed: missing data.");
            return false;
        }

        if (this.publicKey == null) {
            String string = this.publicKeyBase64;
            PublicKey key;
            try {
                // Flag 2 is Base64.NO_WRAP; the decoded bytes must be an X.509-encoded RSA public
                // key.
                byte[] decodedKey = Base64.decode(string, 2);
                KeyFactory keyFactory = KeyFactory.getInstance("RSA");
                key = keyFactory.generatePublic(new X509EncodedKeySpec(decodedKey));
            } catch (NoSuchAlgorithmException e) {
                throw new RuntimeException(e);
            } catch (InvalidKeySpecException e) {
                throw new IllegalArgumentException(e);
            }
            this.publicKey = key;
        }

        try {
            Signature sig = Signature.getInstance("SHA1withRSA");
            sig.initVerify(this.publicKey);
            sig.update(signedData.getBytes());
            if (sig.verify(Base64.decode(signature, 2))) {
                return true;
            }
            Log.e(getName(), "Signature verification failed.");
            return false;
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        } catch (InvalidKeyException e) {
            throw new IllegalArgumentException(e);
        } catch (SignatureException e) {
            Log.e(getName(), "Signature exception.");
            return false;
        }
    }


}
