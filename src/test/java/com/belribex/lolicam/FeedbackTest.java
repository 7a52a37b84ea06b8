/*
 * Robolectric tests of the feedback page, reached through the settings screen's feedback row.
 * Whitespace-only text gets a toast and sends nothing. Real text disables submit, is posted to the
 * stub server with device info, and closes the page with a thanks toast. An HTML error page, or
 * being offline, shows the no-network toast and leaves the page open and submittable.
 */
package com.belribex.lolicam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.belribex.stubserver.ApiStubServer;
import com.belribex.vapor.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.URLDecoder;
import java.util.Map;

/** The feedback page, opened from the settings screen: refuses empty text, sends the rest. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {

    @BeforeClass
    public static void host() throws Exception {
        AppHost.beforeApp();
    }

    /** The feedback page as the settings screen's feedback row starts it. */
    static FeedbackActivity openFromSettings(Application app) throws Exception {
        // Builds FeedbackActivity from the intent the settings header's feedback row starts, so
        // the page gets whatever extras settings passes.
        SettingActivity settings = SettingTest.open();
        SettingTest.click(SettingTest.header(settings), R.id.txt_feedback);
        Intent intent = SettingTest.startedOf(app, FeedbackActivity.class, 1000);
        assertNotNull(intent);
        return Robolectric.buildActivity(FeedbackActivity.class, intent).setup().get();
    }

    @Test
    public void emptyTextIsRefusedAndTextIsStoredByServer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppHost.afterApp(app);
        FeedbackActivity page = openFromSettings(app);
        int before = ApiStubServer.feedback.size();

        // Three spaces count as empty, so the text is trimmed before the check, and the button
        // stays enabled.
        page.contentEdit.setText("   ");
        page.submitView.performClick();
        assertEquals(app.getString(R.string.feedback_desc_tit), ShadowToast.getTextOfLatestToast());
        assertTrue(page.submitView.isEnabled());

        // The ampersand tests form encoding: the server sees it URL-encoded, and decoding it as
        // UTF-8 must give back the exact text.
        page.contentEdit.setText("Crash when saving & sharing");
        page.submitView.performClick();
        assertFalse("disabled while sending", page.submitView.isEnabled());
        assertTrue(AppHost.runUntil(page::isFinishing, 5000));
        assertEquals(before + 1, ApiStubServer.feedback.size());
        // Index before is the single entry this submit added.
        Map<String, String> sent = ApiStubServer.feedback.get(before);
        assertEquals("Crash when saving & sharing", URLDecoder.decode(sent.get("content"), "UTF-8"));
        assertTrue(sent.get("deviceInfo").contains("deviceId"));
        assertEquals("Thank you for your feedback", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void errorPageShowsToastAndLetsSendAgain() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppHost.afterApp(app);
        FeedbackActivity page = openFromSettings(app);
        // Every call through ApiClient now gets a 502 HTML page instead of a JSON answer.
        LoginTest.errorPages();
        page.contentEdit.setText("Hello");
        page.submitView.performClick();
        // The button becomes enabled again only once the failed call has been handled, which is
        // what the test waits for.
        assertTrue(AppHost.runUntil(page.submitView::isEnabled, 5000));
        assertEquals(app.getString(R.string.no_network), ShadowToast.getTextOfLatestToast());
        assertFalse(page.isFinishing());
    }

    @Test
    public void offlineShowsToastAndSendsNothing() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppHost.afterApp(app);
        FeedbackActivity page = openFromSettings(app);
        SettingTest.setOffline(app);
        int before = ApiStubServer.feedback.size();

        page.contentEdit.setText("Hello");
        page.submitView.performClick();
        // The condition never holds, so this just runs the loopers for 300 ms, letting any request
        // reach the stub server before the count is compared.
        AppHost.runUntil(() -> false, 300);
        assertEquals(app.getString(R.string.no_network), ShadowToast.getTextOfLatestToast());
        assertEquals(before, ApiStubServer.feedback.size());
        assertTrue(page.submitView.isEnabled());
        assertFalse(page.isFinishing());
    }
}
