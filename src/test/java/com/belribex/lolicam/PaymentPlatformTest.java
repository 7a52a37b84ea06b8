package com.belribex.lolicam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.belribex.payment.PaymentCallbackActivity;
import com.belribex.stubserver.ApiStubServer;
import com.belribex.vapor.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The pay SDKs' return screen and the payment test screen. */
@RunWith(RobolectricTestRunner.class)
public class PaymentPlatformTest {
    static String server;
    final List<String> results = new ArrayList<>();

    @BeforeClass
    public static void host() throws Exception {
        server = AppHost.beforeApp();
    }

    Application start() {
        Application app = RuntimeEnvironment.getApplication();
        AppHost.afterApp(app);
        PaymentScreenTest.recordPayResults(app, results);
        return app;
    }

    @Test
    public void returnIntentsOfQqAndWechatCloseWithoutPaying() throws Exception {
        Application app = start();
        Intent qq = new Intent(Intent.ACTION_VIEW, Uri.parse("qwallet1104://pay"));
        PaymentCallbackActivity fromQq = Robolectric.buildActivity(PaymentCallbackActivity.class, qq).setup().get();
        assertTrue(fromQq.isFinishing());
        Intent wx = new Intent(app, PaymentCallbackActivity.class).putExtra("errStr", "cancel");
        PaymentCallbackActivity fromWx = Robolectric.buildActivity(PaymentCallbackActivity.class, wx).setup().get();
        assertTrue(fromWx.isFinishing());
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // No wallet app id is configured here, so neither SDK is set up and nothing is reported.
        assertTrue(results.toString(), results.isEmpty());
        assertFalse(ProUtils.isPro());
    }

    @Test
    public void testScreenReportsEachPlatformsSampleOrder() throws Exception {
        Application app = start();
        PaymentTestActivity screen = Robolectric.buildActivity(PaymentTestActivity.class,
                new Intent(app, PaymentTestActivity.class)).setup().get();
        screen.findViewById(R.id.btn_alipay).performClick();
        assertTrue(AppHost.runUntil(() -> screen.resultDialog != null, 2000));
        TextView message = screen.resultDialog.findViewById(android.R.id.message);
        assertEquals("支付宝: INVALID", message.getText().toString());

        // QQ wallet and WeChat ask their merchant servers (here the stand-in) for a test order.
        int asked = ApiStubServer.received.size();
        screen.findViewById(R.id.btn_qpay).performClick();
        screen.findViewById(R.id.btn_wxpay).performClick();
        assertTrue(AppHost.runUntil(() -> ApiStubServer.received.size() >= asked + 2, 5000));
        List<String> paths = new ArrayList<>();
        for (Map<String, String> r : ApiStubServer.received.subList(asked, asked + 2)) {
            paths.add(r.get("path"));
        }
        assertTrue(paths.toString(), paths.contains("/cgi-bin/pay/qpay_unified_order.cgi") && paths.contains("/pay/unifiedorder"));
        // The stand-in has no prepay id to give, so no order reaches either SDK.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("[AliPay:3]", results.toString());
        assertFalse(ProUtils.isPro());
    }
}
