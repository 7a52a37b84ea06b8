/*
 * Exercises the user-service session rules through UserPrefs.refreshUserInfo against the stub
 * server. The first test logs in through LoginActivity and expires the tokens on the server. It
 * then checks the exact request order: a rejected getUserInfo, a refreshToken call, and
 * getUserInfo again with the new token. The second test plants a token the server rejects plus a
 * bound account. It checks that the account ids are emptied and LogoutActivity starts, which then
 * clears the shared UserSession and shows its dialog.
 */
package com.belribex.lolicam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.belribex.stubserver.ApiStubServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The user service's session rules in AuthInterceptor, reached through UserPrefs.refreshUserInfo:
 * code "4" refreshes the token and retries, code "5" clears the session and opens LogoutActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class TokenRefreshTest {
    static String server;

    @BeforeClass
    public static void host() throws Exception {
        server = AppHost.beforeApp();
    }

    /** The requests the server got from index on, as "path token". */
    static List<String> userCalls(int from) {
        List<String> calls = new ArrayList<>();
        List<Map<String, String>> all = new ArrayList<>(ApiStubServer.received);
        // Each entry pairs the path with the credential it carried: the refreshToken parameter for
        // the refresh call and the token parameter for every other call, or null when that
        // parameter is absent.
        for (Map<String, String> r : all.subList(from, all.size())) {
            calls.add(r.get("path") + " " + (r.get("path").endsWith("refreshToken") ? r.get("refreshToken") : r.get("token")));
        }
        return calls;
    }

    @Test
    public void expiredTokenIsRefreshedAndTheUserInfoCallRetried() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppHost.afterApp(app);
        UserSession session = UserSession.getInstance();
        // Cleared so that a non-null userName later shows the login finished, and so the token
        // read afterwards is the one that login obtained.
        session.token = null;
        session.userName = null;
        // The login screen gets a token for this device and the user info with it.
        Robolectric.buildActivity(LoginActivity.class, new Intent(app, LoginActivity.class)).setup();
        assertTrue("logged in", AppHost.runUntil(() -> session.userName != null, 10000));
        String first = session.token;
        String firstRefresh = session.refreshToken;

        // From here the server rejects the current token, so the next getUserInfo must go through
        // a refresh.
        ApiStubServer.expireTokens();
        // Reset again so that the wait below ends only on the retried call's answer.
        session.userName = null;
        int mark = ApiStubServer.received.size();
        UserPrefs.refreshUserInfo();
        assertTrue("user info after refresh", AppHost.runUntil(() -> session.userName != null, 10000));

        assertNotEquals(first, session.token);
        // The exact order and credentials expected: the first call with the old access token, the
        // refresh with the refresh token, and the retry with the new access token, each as a
        // Bearer value.
        assertEquals("[/getUserInfo Bearer " + first + ", /refreshToken Bearer " + firstRefresh
                + ", /getUserInfo Bearer " + session.token + "]", userCalls(mark).toString());
    }

    @Test
    public void rejectedSessionIsClearedAndLogoutOpens() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppHost.afterApp(app);
        // A token the stub server does not accept, so getUserInfo gets the session-rejected
        // answer.
        UserSession.getInstance().token = "issued-elsewhere";
        UserSession.getInstance().userName = "someone";
        // A bound account, as BindingActivity stores it.
        ProUtils.getPreferences(app).edit().putString("pid", "1").putString("puid", "u1").apply();

        UserPrefs.refreshUserInfo();
        Intent next = AppHost.nextStarted(app, 10000);
        assertNotNull("an activity opens", next);
        assertEquals(LogoutActivity.class.getName(), next.getComponent().getClassName());
        // The bound-account ids become empty strings, not null.
        assertEquals("", ProUtils.getPid(app));
        assertEquals("", ProUtils.getPuid(app));

        // The logout screen drops the session and tells the user.
        LogoutActivity logout = Robolectric.buildActivity(LogoutActivity.class, next).setup().get();
        // Token and name are null once LogoutActivity has been set up.
        assertEquals(null, UserSession.getInstance().token);
        assertEquals(null, UserSession.getInstance().userName);
        // isAdded shows the dialog fragment is attached to the logout screen.
        assertTrue(logout.dialogHost.isAdded());
    }
}
