/*
 * Drives the account-binding page under Robolectric against the local API stub. Each test reaches
 * BindingActivity through LoginActivity or through its static starters, sets the share SDK's
 * canned sign-in answer, clicks a provider row in the page's BindingDialog, and then checks what
 * reached the stub and which activity or fragment follows. The stub starts once per class, before
 * any Application code runs; AppHost.afterApp runs per test to drop the statics a previous test
 * left behind. The canned answer lives on UMShareAPI as static state, so signOut clears it after
 * every test. The POST /bind fields are read back through PaymentScreenTest.lastRequest.
 */
package com.belribex.lolicam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.TextView;

import com.belribex.anycam.binding.BindingActivity;
import com.belribex.stubserver.ApiStubServer;
import com.belribex.vapor.R;
import com.umeng.socialize.UMShareAPI;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.HashMap;
import java.util.Map;

/** Account binding: the sign-in dialog, the share SDK's answer, POST /bind and the dialog types. */
@RunWith(RobolectricTestRunner.class)
public class BindingTest {
    /**
     * Base address of the stub server, set once in host before any test runs.
     */
    static String server;
    /**
     * Application of the current test, set by the first test itself or by started(). It is read
     * where strings are compared and where started activities are awaited.
     */
    Application app;

    /**
     * Runs once per class, before Robolectric creates the Application, so the app's server setting
     * already points at the stub when the app reads it.
     */
    @BeforeClass
    public static void host() throws Exception {
        server = AppHost.beforeApp();
    }

    /**
     * The answer set by answer() is static on UMShareAPI and would outlive the test. Clearing it
     * here lets the next test start with nobody signed in to the share SDK, which the first test's
     * "nothing stored or sent" step depends on.
     */
    @After
    public void signOut() {
        UMShareAPI.setAuthAnswer(null);
    }

    /**
     * setup() creates, starts and resumes the activity, so the tests can read bindingDialog as
     * soon as this returns.
     */
    BindingActivity launch(Intent intent) {
        return Robolectric.buildActivity(BindingActivity.class, intent).setup().get();
    }

    /** The intent a starter of BindingActivity builds, and its request code. */
    ShadowActivity.IntentForResult started(int type) {
        // The statics are reset before the starter runs, so each test begins from the state a new
        // process would have.
        app = RuntimeEnvironment.getApplication();
        AppHost.afterApp(app);
        // A bare Activity acts as the caller, so its shadow records the started-for-result intent
        // together with the request code the starter chose.
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        // Only type 4 goes through startForRebind; any other value uses startForLogin, so
        // started(1) means the login path.
        if (type == 4) {
            BindingActivity.startForRebind(from);
        } else {
            BindingActivity.startForLogin(from);
        }
        // Reads the starter's intent without launching it; the tests then launch it themselves
        // through launch(start.intent).
        return shadowOf(from).getNextStartedActivityForResult();
    }

    /**
     * Sets the user the share SDK hands back on its next sign-in. The two keys become the puid and
     * pname of POST /bind: answer("wx-42", "Mia") is sent as puid=wx-42, pname=Mia.
     */
    static void answer(String uid, String name) {
        Map<String, String> user = new HashMap<>();
        user.put("uid", uid);
        user.put("name", name);
        UMShareAPI.setAuthAnswer(user);
    }

    @Test
    public void loginFindsNoAccountThenBindsTheWechatOneAndLogsInAgain() throws Exception {
        app = RuntimeEnvironment.getApplication();
        AppHost.afterApp(app);
        // A new process: nobody logged in, the binding page not offered yet.
        UserSession.getInstance().token = null;
        // These session fields are shared by every test in this JVM, so they are cleared by hand
        // rather than by afterApp.
        UserSession.getInstance().userName = null;
        UserSession.getInstance().bindPrompted = false;
        // Login gets a session from the server; with no bound account it opens the binding page.
        Robolectric.buildActivity(LoginActivity.class).setup();
        // Waits up to 5 s for the login reply from the stub to start the next activity. On a
        // timeout next is null, and the line below fails with a NullPointerException rather than
        // an assertion.
        Intent next = AppHost.nextStarted(app, 5000);
        assertEquals(BindingActivity.class.getName(), next.getComponent().getClassName());
        // Kept so the token field of /bind can be checked: it must be "Bearer " followed by this
        // value.
        String token = UserSession.getInstance().token;
        assertNotNull(token);
        BindingActivity binding = launch(next);
        BindingDialog dialog = binding.bindingDialog;
        assertEquals(2, dialog.type);
        // The rows answer only once the privacy box is ticked.
        assertFalse(dialog.findViewById(R.id.ll_wechat).isClickable());
        ((CheckBox) dialog.findViewById(R.id.cb_privacy)).setChecked(true);
        assertTrue(dialog.findViewById(R.id.ll_wechat).isClickable());

        // Nobody is signed in to WeChat: nothing is stored or sent.
        int sent = ApiStubServer.received.size();
        // waitUntil on the loading dialog lets the failed sign-in settle before the checks that no
        // puid was stored and that the stub's request count did not change.
        dialog.findViewById(R.id.ll_wechat).performClick();
        assertTrue(AppHost.runUntil(() -> !binding.loadingDialog.isShowing(), 2000));
        assertEquals("", ProUtils.getPuid(app));
        assertEquals(sent, ApiStubServer.received.size());

        // Now the share SDK answers with a user, so the same click goes on to POST /bind.
        answer("wx-42", "Mia");
        dialog.findViewById(R.id.ll_wechat).performClick();
        // Waiting for the next started activity also covers the /bind round trip, so the request
        // is already in ApiStubServer.received when it is read below.
        Intent login = AppHost.nextStarted(app, 5000);
        Map<String, String> bind = PaymentScreenTest.lastRequest("/bind");
        // The WeChat row sends pid "1" (the QQ row sends "2" in the rebind test), and the same
        // value is stored locally for ProUtils.getPid.
        assertEquals("1", bind.get("pid"));
        assertEquals("wx-42", bind.get("puid"));
        assertEquals("Mia", bind.get("pname"));
        assertEquals("Bearer " + token, bind.get("token"));
        assertEquals("1", ProUtils.getPid(app));
        // Bound: login runs again (request 20001) and its answer closes the page as loginSuc.
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // The page starts LoginActivity for a result with request code 20001.
        assertEquals(20001, shadowOf(binding).getNextStartedActivityForResult().requestCode);
        assertFalse(binding.isFinishing());
        // Delivers result code 1 for that login intent, as a successful login would. The page then
        // finishes with result code 1 and a loginSuc extra.
        shadowOf(binding).receiveResult(login, 1, null);
        assertTrue(binding.isFinishing());
        assertEquals(1, shadowOf(binding).getResultCode());
        assertTrue(shadowOf(binding).getResultIntent().hasExtra("loginSuc"));
        // Binding an account on its own leaves the user without Pro.
        assertFalse(ProUtils.isPro());
    }

    @Test
    public void rebindWithAGoneSessionAsksToLogInAgain() throws Exception {
        // The rebind starter uses request code 2.
        ShadowActivity.IntentForResult start = started(4);
        assertEquals(2, start.requestCode);
        // The token is cleared between the start and the launch, so the page sees no session and
        // opens dialog type 5 with the login_payed_tit title.
        UserSession.getInstance().token = null;
        BindingActivity binding = launch(start.intent);
        BindingDialog dialog = binding.bindingDialog;
        assertEquals(5, dialog.type);
        assertEquals(app.getString(R.string.login_payed_tit),
                ((TextView) dialog.findViewById(R.id.txt_payed_tit)).getText().toString());
        ((CheckBox) dialog.findViewById(R.id.cb_privacy)).setChecked(true);
        answer("qq-9", "Lu");
        dialog.findViewById(R.id.ll_qq).performClick();
        String tag = TipsDialogFragment.class.getName();
        // The server's no-session reply shows up as a TipsDialogFragment found by its class name
        // as tag. Waiting up to 5 s covers the HTTP round trip.
        assertTrue(AppHost.runUntil(() -> binding.findFragment(tag) != null, 5000));
        // The QQ row sends pid "2".
        assertEquals("2", PaymentScreenTest.lastRequest("/bind").get("pid"));
        // The server has no session for it (code 3): OK in the prompt logs in again.
        TipsDialogFragment prompt = (TipsDialogFragment) binding.findFragment(tag);
        // okView is clicked on the fragment directly; LoginActivity is expected within 1 s.
        prompt.okView.performClick();
        Intent login = AppHost.nextStarted(app, 1000);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertFalse(ProUtils.isPro());
    }

    @Test
    public void errorPageForBindHidesProgress() throws Exception {
        BindingActivity binding = launch(started(1).intent);
        BindingDialog dialog = binding.bindingDialog;
        ((CheckBox) dialog.findViewById(R.id.cb_privacy)).setChecked(true);
        answer("wx-7", "Kai");
        // The error pages are set up before the click. The loading dialog must be showing right
        // after the click and must close again within 5 s.
        LoginTest.errorPages();
        dialog.findViewById(R.id.ll_wechat).performClick();
        assertTrue(binding.loadingDialog.isShowing());
        assertTrue(AppHost.runUntil(() -> !binding.loadingDialog.isShowing(), 5000));
    }

    @Test
    public void eachTypeShowsItsDialog() throws Exception {
        // One started intent is reused: each case copies it and overrides the "type" extra. In
        // each case here the dialog type is the extra plus one (0→1, 2→3, 3→4, 5→6).
        Intent intent = started(1).intent;
        // Type 0 (dialog 1, relogin): "next" closes the page.
        BindingActivity relogin = launch(new Intent(intent).putExtra("type", 0));
        BindingDialog one = relogin.bindingDialog;
        assertEquals(1, one.type);
        one.findViewById(R.id.txt_next).performClick();
        assertTrue(relogin.isFinishing());
        // Type 2 (dialog 3): sign in after paying, the layout's own title.
        BindingDialog three = launch(new Intent(intent).putExtra("type", 2)).bindingDialog;
        assertEquals(3, three.type);
        assertNotEquals(app.getString(R.string.login_payed_tit),
                ((TextView) three.findViewById(R.id.txt_payed_tit)).getText().toString());
        // Types 3 and 5 (dialogs 4 and 6, success): they close themselves and the page.
        for (int type : new int[]{3, 5}) {
            // A fresh page for each type, launched from a copy of the same intent.
            BindingActivity done = launch(new Intent(intent).putExtra("type", type));
            assertEquals(type + 1, done.bindingDialog.type);
            assertFalse(done.isFinishing());
            // The success dialogs do not finish the page at launch (checked just above), so
            // isFinishing is polled for up to 5 s.
            assertTrue("type " + type, AppHost.runUntil(done::isFinishing, 5000));
        }
        assertFalse(ProUtils.isPro());
    }
}
