/*
 * Drives PaymentTestActivity, which starts a sample order on each of three platforms and shows the
 * outcome in resultDialog. start prepares the Application and reuses
 * PaymentScreenTest.recordPayResults, so each pay broadcast is appended to results as
 * "platform:code". It also marks the pay apps as absent. The test clicks each button in turn and
 * waits on the count in results. The dialog text read after each wait therefore belongs to the
 * latest platform.
 */
package com.belribex.lolicam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.belribex.vapor.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The payment test screen. */
@RunWith(RobolectricTestRunner.class)
public class PaymentPlatformTest {
    /**
     * The base address AppHost.beforeApp returns, set once for the class.
     */
    static String server;
    /**
     * Filled by the receiver that start registers, one entry per pay result in arrival order.
     */
    final List<String> results = new ArrayList<>();

    @BeforeClass
    public static void host() throws Exception {
        server = AppHost.beforeApp();
    }

    Application start() {
        Application app = RuntimeEnvironment.getApplication();
        AppHost.afterApp(app);
        PaymentScreenTest.recordPayResults(app, results);
        // The pay apps as a phone here has them: none installed.
        PaymentApiImpl.setInstalled(false);
        // QPayApi's setter takes a package record rather than a boolean; null here, where a later
        // test passes a new PackageInfo to mark the app present.
        QPayApi.setInstalled(null);
        return app;
    }

    @Test
    public void testScreenReportsEachPlatformsSampleOrder() throws Exception {
        Application app = start();
        PaymentTestActivity screen = Robolectric.buildActivity(PaymentTestActivity.class,
                new Intent(app, PaymentTestActivity.class)).setup().get();
        screen.findViewById(R.id.btn_alipay).performClick();
        // The first wait is on the dialog rather than results, because resultDialog stays null
        // until the first answer.
        assertTrue(AppHost.runUntil(() -> screen.resultDialog != null, 2000));
        TextView message = screen.resultDialog.findViewById(android.R.id.message);
        assertEquals("支付宝: INVALID", message.getText().toString());

        // QQ wallet and WeChat get a prepay id from their merchant servers (here the stand-in),
        // then hand the order to their apps, which are not installed.
        screen.findViewById(R.id.btn_qpay).performClick();
        // Waits for the second broadcast; the dialog then holds the QQ wallet's line, then the
        // same for WeChat with the third.
        assertTrue(AppHost.runUntil(() -> results.size() == 2, 5000));
        assertEquals("QQ钱包: INVALID", ((TextView) screen.resultDialog.findViewById(android.R.id.message)).getText().toString());
        screen.findViewById(R.id.btn_wxpay).performClick();
        assertTrue(AppHost.runUntil(() -> results.size() == 3, 5000));
        assertEquals("微信支付: INVALID", ((TextView) screen.resultDialog.findViewById(android.R.id.message)).getText().toString());
        // Every platform ended with code 3, listed in click order.
        assertEquals("[AliPay:3, QPay:3, WxPay:3]", results.toString());
        assertFalse(ProUtils.isPro());
    }
}
