/*
 * Drives PaymentActivity and its fragments through purchase flows against the server
 * AppHost.beforeApp returns. The flows are: opening from a gate activity, product loading, each
 * pay method, wallet return intents, Play billing, the back-key exit dialog, and the daily reset
 * in ProShowUtils. open stores the test group under proTestType and launches the screen from the
 * intent startWithAnimation produces. It then registers a receiver that appends every pay
 * broadcast to results and marks the pay apps absent, with Play answering 1. signIn writes a
 * WeChat account and fetches a session token from the server. lastRequest reads the server's
 * received log, and the After method drops the preferences singleton.
 */
package com.belribex.lolicam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.android.vending.billing.BillingServiceStandIn;
import com.belribex.anycam.binding.BindingActivity;
import com.belribex.anycam.binding.PaymentActivity;
import com.belribex.anycam.binding.PaymentUIFragment;
import com.belribex.payment.PaymentCallbackActivity;
import com.belribex.stubserver.ApiStubServer;
import com.belribex.vapor.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;

/** The Pro purchase screen: opening, product, pay methods, results and the exit dialog. */
@RunWith(RobolectricTestRunner.class)
public class PaymentScreenTest {
    /**
     * Base address of the server; signIn builds its token request on it.
     */
    static String server;
    /**
     * Set by open; tests that sign in before open use RuntimeEnvironment.getApplication()
     * directly.
     */
    Application app;
    /** Every pay result broadcast, as "platform:code". */
    final List<String> results = new ArrayList<>();

    @BeforeClass
    public static void host() throws Exception {
        server = AppHost.beforeApp();
    }

    @After
    public void newProcess() {
        // The preferences singleton outlives the test's Application: the next test starts afresh.
        PreferenceHelper.instance = null;
    }

    /** Opens the screen as a Pro gate does, from a feature named `from`, in test group A (0) or B (1). */
    PaymentActivity open(String from, int group) throws Exception {
        app = RuntimeEnvironment.getApplication();
        AppHost.afterApp(app);
        // The group must be stored before the screen is created: group 1 builds the banner pager,
        // group 0 builds no viewPager.
        PreferenceHelper.putInt2(app, "proTestType", group);
        // A bare Activity acts as the gate, so the launch is only recorded as a started-for-result
        // intent and the test can check it before building the screen.
        Activity gate = Robolectric.buildActivity(Activity.class).setup().get();
        PaymentActivity.startWithAnimation(gate, from);
        org.robolectric.shadows.ShadowActivity.IntentForResult started = shadowOf(gate).getNextStartedActivityForResult();
        // startWithAnimation has to start the screen for a result with this request code.
        assertEquals(9981, started.requestCode);
        Intent intent = started.intent;
        assertEquals(PaymentActivity.class.getName(), intent.getComponent().getClassName());
        // Registered on this test's Application, so results holds only this test's broadcasts.
        recordPayResults(app, results);
        // The pay apps as a phone here has them: none installed, Play cancels.
        PaymentApiImpl.setInstalled(false);
        QPayApi.setInstalled(null);
        // The buy response the billing service here returns; the Play test expects it back as
        // "AndroidPay:1".
        BillingServiceStandIn.setBuyResponse(1);
        // Built last, once every pay setting is in place, from the recorded intent so that the
        // feature name from the gate reaches the screen.
        return Robolectric.buildActivity(PaymentActivity.class, intent).setup().get();
    }

    /** Adds every pay result the platforms broadcast to the list, as "platform:code". */
    static void recordPayResults(Context app, List<String> results) {
        // Registered with LocalBroadcastManager, so only in-process broadcasts on
        // app.intent.action.PAYMENT arrive.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent i) {
                // A broadcast without a result code reads as -1, e.g. "QPay:-1"; one without a
                // platform starts with "null".
                results.add(i.getStringExtra("extra_platform") + ":" + i.getIntExtra("extra_result_code", -1));
            }
        }, new IntentFilter("app.intent.action.PAYMENT"));
    }

    /** Signed in with a WeChat account, on a session token that the server issued. */
    static void signIn(Context context) throws Exception {
        // commit writes synchronously, so the account is in place before the screen reads it.
        ProUtils.getPreferences(context).edit().putString("pid", "1").putString("puid", "wx-7")
                .putString("pname", "Mia").commit();
        // A blocking call to getToken. data.token from the reply becomes the session token, so
        // later calls carry a token the server issued; a reply without them throws JSONException.
        String reply = new OkHttpClient().newCall(new Request.Builder().url(server + "/getToken?wdid=pay-test").build())
                .execute().body().string();
        UserSession.getInstance().token = new JSONObject(reply).getJSONObject("data").getString("token");
    }

    /** The parameters of the last request the server got on a path ending in `name`, or null. */
    static Map<String, String> lastRequest(String name) {
        // The server adds to received from its own threads, so the scan holds the list's lock.
        synchronized (ApiStubServer.received) {
            // Scanning backwards returns the newest match: after two createOrder.php calls the
            // second one's parameters come back.
            for (int i = ApiStubServer.received.size() - 1; i >= 0; i--) {
                if (ApiStubServer.received.get(i).get("path").endsWith(name)) {
                    return ApiStubServer.received.get(i);
                }
            }
        }
        // null when the server never saw such a path; callers that call get on the result then
        // fail with NullPointerException.
        return null;
    }

    @Test
    public void opensOnTheFeaturesBannerAndCountsTheShow() throws Exception {
        // Read before open, which raises the count by one when the screen shows.
        int shown = ProShowUtils.getProShowCount(RuntimeEnvironment.getApplication());
        signIn(RuntimeEnvironment.getApplication());
        PaymentActivity screen = open("贴纸", 1);
        PaymentUIFragment ui = screen.paymentFragment.uiFragment;
        assertEquals(shown + 1, ProShowUtils.getProShowCount(app));
        // Group B: the banner pager, on the sticker banner (2nd).
        assertNotNull(ui.viewPager);
        // The pager's position is reduced modulo the five dots, so a position of 6 passes as well
        // as 1.
        assertEquals(1, ui.viewPager.getCurrentItem() % 5);
        for (int i = 0; i < 5; i++) {
            // Exactly one dot is selected, the one at index 1.
            assertEquals("dot " + i, i == 1, ui.indicatorLayout.getChildAt(i).isSelected());
        }
        // Built from pname and the free user type that signIn leaves.
        assertEquals("WeChat：Mia(free)", ui.loginText.getText().toString());
    }

    @Test
    public void buyLoadsTheProductAndEveryMethodEndsUnpaid() throws Exception {
        signIn(RuntimeEnvironment.getApplication());
        PaymentActivity screen = open("模板", 1);
        PaymentUIFragment ui = screen.paymentFragment.uiFragment;
        // The first click starts loading the product and disables the button until productInfo
        // arrives.
        ui.proEditionButton.performClick();
        assertFalse(ui.proEditionButton.isEnabled());
        assertTrue(AppHost.runUntil(() -> ui.productInfo != null, 5000));
        assertTrue(ui.proEditionButton.isEnabled());
        assertEquals("¥18.00", ui.priceText.getText().toString());
        assertEquals("¥30.00", ui.originalPriceText.getText().toString());
        assertEquals("Vapor Camera Pro", ui.panelTitleText.getText().toString());

        // With the product loaded, the same button opens the method list.
        ui.proEditionButton.performClick();
        assertTrue(AppHost.runUntil(() -> ui.paymentList.getVisibility() == View.VISIBLE, 3000));
        // UI 2 WeChat, 3 QQ, 1 Alipay; PayManager numbers QPay 2 and WxPay 3.
        int[] buttons = {R.id.iv_wxpay, R.id.iv_qpay, R.id.iv_alipay};
        // Expected platform parameter of createOrder.php for each button in order: WeChat 3, QQ 2,
        // Alipay 1.
        String[] platforms = {"3", "2", "1"};
        // First broadcast each button must produce: the wallets end with 3, Alipay with 2.
        String[] ends = {"WxPay:3", "QPay:3", "AliPay:2"};
        for (int i = 0; i < 3; i++) {
            // seen marks where this button's broadcasts start, so the checks read only the new
            // one.
            int seen = results.size();
            ui.getView().findViewById(buttons[i]).performClick();
            assertTrue(ends[i], AppHost.runUntil(() -> results.size() > seen, 5000));
            assertEquals(platforms[i], lastRequest("createOrder.php").get("platform"));
            assertEquals(ends[i], results.get(seen));
            // Each result closes the method list; the next button's click is performed on its view
            // regardless.
            assertTrue(AppHost.runUntil(() -> ui.paymentList.getVisibility() != View.VISIBLE, 3000));
        }
        // No method paid: the screen stays, Pro is off, and the user type is still "0".
        assertFalse(screen.isFinishing());
        assertFalse(ProUtils.isPro());
        assertEquals("0", UserPrefs.getUserType(app));
    }

    @Test
    public void groupAShowsTheProductOnItsOwnScreen() throws Exception {
        signIn(RuntimeEnvironment.getApplication());
        PaymentUIFragment ui = open("贴纸", 0).paymentFragment.uiFragment;
        // Group 0 builds no banner pager.
        assertNull(ui.viewPager);
        assertEquals("WeChat：Mia(free)", ui.loginText.getText().toString());
        // In group 0 a tap on the account line loads the product.
        ui.loginText.performClick();
        assertTrue(AppHost.runUntil(() -> ui.productInfo != null, 5000));
        assertEquals("¥18.00", ui.priceText.getText().toString());
        assertEquals("¥30.00", ui.originalPriceText.getText().toString());
        ui.proEditionButton.performClick();
        assertTrue(AppHost.runUntil(() -> ui.paymentList.getVisibility() == View.VISIBLE, 3000));
        // Cancel closes the method list without starting any order.
        ui.getView().findViewById(R.id.tv_cancel_pay).performClick();
        assertTrue(AppHost.runUntil(() -> ui.paymentList.getVisibility() != View.VISIBLE, 3000));
    }

    @Test
    public void walletReturnIntentsReachTheWaitingScreen() throws Exception {
        signIn(RuntimeEnvironment.getApplication());
        PaymentActivity screen = open("贴纸", 1);
        // Both wallet apps are there: each takes its order, and the screen waits for its answer.
        QPayApi.setInstalled(new PackageInfo());
        PaymentApiImpl.setInstalled(true);
        List<String> answers = new ArrayList<>();
        // The replaced callback records each onError as "platform:code:message", then forwards it
        // to ProxyListener so the screen handles it as usual.
        screen.paymentFragment.logicFragment.callback = new ProxyListener(screen.paymentFragment) {
            @Override
            public void onError(int platform, int code, String msg) {
                answers.add(platform + ":" + code + ":" + msg);
                super.onError(platform, code, msg);
            }
        };
        // UI channel 3 QQ wallet (QPay 2), 2 WeChat (WxPay 3); each app answers through its way in.
        Intent qq = new Intent(Intent.ACTION_VIEW, Uri.parse("qwallet" + app.getString(R.string.qpay_app_id) + "://pay"))
                .putExtra("retCode", -3).putExtra("retMsg", "qq failed");
        // The WeChat entry class resolves to an alias whose target is PaymentCallbackActivity,
        // unlike the QQ scheme, which resolves to it directly.
        Intent wx = new Intent().setClassName(app, "com.belribex.vapor.wxapi.WXPayEntryActivity")
                .putExtra("errCode", -1).putExtra("errStr", "wx failed");
        Intent[] returns = {qq, wx};
        // UI channels 3 and 2 become PayManager platforms 2 and 3, hence the first digit of each
        // expected answer.
        int[] channels = {3, 2};
        String[] ends = {"2:1:qq failed", "3:1:wx failed"};
        for (int i = 0; i < 2; i++) {
            int n = i;
            // For example channel 3 gives 5 - 3 = 2, QPay, and channel 2 gives 3, WxPay.
            int platform = 5 - channels[i];
            screen.paymentFragment.onPayStart(channels[i], AppUtils.buildOrderSourceJson("贴纸"));
            // PayManager holding an object for the platform shows the order was handed to the
            // wallet.
            assertTrue(AppHost.runUntil(() -> screen.paymentFragment.logicFragment.payManager.platforms.get(platform) != null, 5000));
            // No answer yet for this order: answers holds only the earlier ones.
            assertEquals(i, answers.size());
            ActivityInfo to = app.getPackageManager().resolveActivity(returns[i], 0).activityInfo;
            assertEquals(PaymentCallbackActivity.class.getName(), i == 0 ? to.name : to.targetActivity);
            // The callback activity passes the answer on and finishes at once.
            assertTrue(Robolectric.buildActivity(PaymentCallbackActivity.class, returns[i]).setup().get().isFinishing());
            // Each failure arrives as code 1 with the app's own message.
            assertTrue(AppHost.runUntil(() -> answers.size() > n, 3000));
            assertEquals(ends[i], answers.get(i));
        }
        assertFalse(screen.isFinishing());
        assertFalse(ProUtils.isPro());
    }

    @Test
    public void playEditionOrderIsCancelledByTheBillingService() throws Exception {
        signIn(RuntimeEnvironment.getApplication());
        PaymentActivity screen = open("滤镜", 1);
        // Registers the Play billing bind intent with the package manager and binds it to
        // BillingServiceStandIn.BINDER, so the billing client connects in-process.
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        ResolveInfo info = new ResolveInfo();
        info.serviceInfo = new ServiceInfo();
        info.serviceInfo.packageName = "com.android.vending";
        info.serviceInfo.name = BillingServiceStandIn.class.getName();
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(bind, info);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName("com.android.vending", info.serviceInfo.name), BillingServiceStandIn.BINDER);
        // The Play edition's pay panel asks for method 4.
        screen.paymentFragment.onPayStart(4, AppUtils.buildOrderSourceJson("滤镜"));
        // The order is created with platform 4 and Play's buy response 1 comes back as the single
        // broadcast.
        assertTrue(AppHost.runUntil(() -> !results.isEmpty(), 5000));
        assertEquals("4", lastRequest("createOrder.php").get("platform"));
        assertEquals("AndroidPay:1", results.get(0));
        assertFalse(screen.isFinishing());
        assertFalse(ProUtils.isPro());
    }

    @Test
    public void backAsksOnceToStayThenLeaves() throws Exception {
        PaymentActivity screen = open("贴纸", 1);
        PaymentUIFragment ui = screen.paymentFragment.uiFragment;
        // The first back is consumed: onKeyDown returns true and shows ConfirmDialog2 instead of
        // leaving.
        assertTrue(screen.onKeyDown(KeyEvent.KEYCODE_BACK, null));
        ConfirmDialog2 dialog = (ConfirmDialog2) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(R.string.pro_exit_title), ((TextView) dialog.findViewById(R.id.tv_title)).getText().toString());
        // "Get Pro" replays the buy button; nobody is signed in, so the sign-in opens.
        dialog.findViewById(R.id.tv_sure).performClick();
        assertFalse(dialog.isShowing());
        // Nobody is signed in, so the replayed buy starts BindingActivity; nextStarted waits up to
        // 1000 ms for it.
        Intent next = AppHost.nextStarted(app, 1000);
        assertEquals(BindingActivity.class.getName(), next.getComponent().getClassName());
        // Signed in there: its answer (code 1, loginSuc) brings the account line up to date.
        signIn(app);
        // signIn runs first, so this answer with code 1 and loginSuc refreshes the account line
        // from the stored account.
        shadowOf(screen).receiveResult(next, 1, new Intent().putExtra("loginSuc", ""));
        assertEquals("WeChat：Mia(free)", ui.loginText.getText().toString());
        assertFalse(screen.isFinishing());
        // The second back leaves.
        assertTrue(screen.onKeyDown(KeyEvent.KEYCODE_BACK, null));
        assertTrue(screen.isFinishing());

        // While the method list is open, back does nothing; "Leave" in the dialog closes.
        PaymentActivity other = Robolectric.buildActivity(PaymentActivity.class, screen.getIntent()).setup().get();
        PaymentUIFragment ui2 = other.paymentFragment.uiFragment;
        // While the method list is visible, back is consumed without asking or leaving.
        ui2.paymentList.setVisibility(View.VISIBLE);
        assertTrue(other.onKeyDown(KeyEvent.KEYCODE_BACK, null));
        assertFalse(other.isFinishing());
        ui2.getView().findViewById(R.id.iv_cancel).performClick();
        assertTrue(AppHost.runUntil(() -> ui2.paymentList.getVisibility() != View.VISIBLE, 3000));
        // With the list closed, back shows the exit dialog; its cancel button finishes the screen.
        other.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        ((ConfirmDialog2) ShadowDialog.getLatestDialog()).findViewById(R.id.tv_cancel).performClick();
        assertTrue(other.isFinishing());
    }

    @Test
    public void aNewDayResetsTheDailyProFlagsOnce() {
        Application app = RuntimeEnvironment.getApplication();
        // Day of the month, from 1 to 31.
        int today = java.util.Calendar.getInstance().get(java.util.Calendar.DAY_OF_MONTH);
        PreferenceHelper.putInt2(app, "day", today);
        PreferenceHelper.putString2(app, "savebottonclick", "false");
        // Same day as stored: no reset, and savebottonclick keeps "false".
        assertFalse(ProShowUtils.checkAndResetDay(app));
        assertEquals("false", PreferenceHelper.getStringPref(app, "savebottonclick"));

        // today % 28 + 1 never equals today: 5 gives 6, 28 gives 1, 31 gives 4.
        PreferenceHelper.putInt2(app, "day", today % 28 + 1);
        PreferenceHelper.putString2(app, "isshowpro", "true");
        PreferenceHelper.putString2(app, "isshowpropic", "false");
        // A different stored day resets: day becomes today, and savebottonclick and isshowpropic
        // both become "true".
        assertTrue(ProShowUtils.checkAndResetDay(app));
        assertEquals(today, PreferenceHelper.getIntPref(app, "day"));
        assertEquals("true", PreferenceHelper.getStringPref(app, "savebottonclick"));
        assertEquals("true", PreferenceHelper.getStringPref(app, "isshowpropic"));
        // After the reset the stored day is today, so a second check does nothing.
        assertFalse(ProShowUtils.checkAndResetDay(app));
    }
}
