/*
 * Robolectric tests of the device login and logout screens. With no token, LoginActivity gets a
 * token and then the user info, finishes with result 1, resets image quality and starts the
 * binding screen. With a token and a non-null name it finishes at once without any server calls. A
 * refused or error-page user info shows a non-cancelable account dialog whose OK tries again, and
 * LogoutActivity resets quality and its OK opens MainActivity. login() seeds UserSession before
 * building the screen from the intent settings starts; calls() counts server requests so tests can
 * compare before and after.
 */
package com.belribex.lolicam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.widget.TextView;

import com.belribex.anycam.binding.BindingActivity;
import com.belribex.stubserver.ApiStubServer;
import com.belribex.vapor.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Response;
import okhttp3.ResponseBody;

/** Device login (token, user info, account dialog) and the kick-off logout. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @BeforeClass
    public static void host() throws Exception {
        AppHost.beforeApp();
    }

    /** The login screen as the settings screen starts it after a logout, with the given session. */
    static LoginActivity login(Application app, String token, String name) throws Exception {
        // The session is seeded before the screen is built, because LoginActivity decides on its
        // first setup whether any call is needed.
        UserSession session = UserSession.getInstance();
        session.token = token;
        session.userName = name;
        // Clears the flag so a test can see whether the binding screen is prompted again.
        session.bindPrompted = false;
        SettingActivity settings = SettingTest.open();
        LoginActivity.start(settings, 0);
        // Builds the screen from the intent it was started with, so it gets the same extras.
        Intent intent = SettingTest.startedOf(app, LoginActivity.class, 500);
        return Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
    }

    /**
     * Counts every request ever recorded whose path ends with endpoint; the total includes earlier
     * tests, so callers compare against a count taken beforehand.
     */
    static long calls(String endpoint) {
        return ApiStubServer.received.stream().filter(r -> r.get("path").endsWith(endpoint)).count();
    }

    /** A proxy in the way: every call to the app's user service gets an HTML error page. */
    static void errorPages() {
        // The interceptor answers every call itself with a 502 and an HTML body, without calling
        // chain.proceed, so no request reaches the stub server. The replaced client is kept in the
        // static ApiClient.httpClient field.
        ApiClient.httpClient = ApiClient.httpClient.newBuilder().addInterceptor(chain -> new Response.Builder()
                .request(chain.request()).protocol(Protocol.HTTP_1_1).code(502).message("Bad Gateway")
                .body(ResponseBody.create(MediaType.parse("text/html"), "<html>502 Bad Gateway</html>")).build()).build();
    }

    @Test
    public void deviceLoginGetsTokenThenUserInfoAndAsksToBind() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppHost.afterApp(app);
        LoginActivity screen = login(app, null, null);
        assertTrue(AppHost.runUntil(screen::isFinishing, 5000));
        // Result code 1 is what a login as a free user returns.
        assertEquals("a free user", 1, shadowOf(screen).getResultCode());
        String token = UserSession.getInstance().token;
        // The issued token ends with this device's id.
        assertTrue(token.endsWith(LoliCamApplication.deviceInfo.deviceId));
        // reduce((a, b) -> b) takes the last getUserInfo request, whose token field must be the
        // new token with a Bearer prefix.
        assertEquals("Bearer " + token, ApiStubServer.received.stream()
                .filter(r -> r.get("path").endsWith("getUserInfo")).reduce((a, b) -> b).get().get("token"));
        // Image quality must be stored as 0; the -1 default would show up if the key were missing.
        assertEquals(0, UserPrefs.getPrefs(app).getInt("image_quality", -1));
        assertNotNull("no account bound: the binding screen", SettingTest.startedOf(app, BindingActivity.class, 500));

        // Signed in already: nothing is asked, the screen closes at once.
        long before = calls("getToken") + calls("getUserInfo");
        // An empty but non-null name with a token counts as signed in.
        LoginActivity again = login(app, token, "");
        assertTrue(again.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(again).getResultCode());
        assertEquals(before, calls("getToken") + calls("getUserInfo"));
    }

    @Test
    public void refusedUserInfoShowsAccountDialogWhoseOkTriesAgain() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppHost.afterApp(app);
        long before = calls("getUserInfo");
        LoginActivity screen = login(app, "unknown-token", null);
        assertTrue(AppHost.runUntil(() -> screen.dialogHost != null && screen.dialogHost.messageView != null, 5000));
        String id = LoliCamApplication.deviceInfo.deviceId;
        // The message ends with a short id: the first six and last two characters of the device id
        // in brackets. For an id such as "abcdef123456", that is " [abcdef56]".
        assertEquals(app.getString(R.string.account_exception_dialog_content) + " [" + id.substring(0, 6) + id.substring(id.length() - 2) + "]",
                screen.dialogHost.messageView.getText().toString());
        assertTrue(!screen.dialogHost.isCancelable());

        screen.dialogHost.getView().findViewById(R.id.tv_ok).performClick();
        // Two more getUserInfo calls are expected: the refused first one and the retry started by
        // OK.
        assertTrue(AppHost.runUntil(() -> calls("getUserInfo") == before + 2, 5000));
        assertTrue(!screen.isFinishing());
    }

    @Test
    public void errorPageForUserInfoKeepsSessionAndShowsAccountDialog() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppHost.afterApp(app);
        UserSession.getInstance().token = "t-1";
        UserSession.getInstance().userName = null;
        errorPages();
        // Fetches user info straight through UserPrefs, with the error-page client in place.
        UserPrefs.refreshUserInfo();
        AppHost.runUntil(() -> false, 300);
        // An unusable answer must not clear the stored token.
        assertEquals("t-1", UserSession.getInstance().token);
        // Built with no intent, the login screen still finds the user info missing and shows the
        // account dialog.
        LoginActivity screen = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertTrue(AppHost.runUntil(() -> screen.dialogHost != null && screen.dialogHost.messageView != null, 5000));
    }

    @Test
    public void kickOffResetsQualityAndItsOkGoesHome() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppHost.afterApp(app);
        UserSession.getInstance().setToken("t-old");
        UserSession.getInstance().userName = "Ann";
        // Quality is set to 1 first, so the later 0 shows that the logout screen reset it.
        UserPrefs.setImageQuality(app, 1);
        // NEW_TASK is set as it would be for starting this screen from a non-activity context.
        Intent kick = new Intent(app, LogoutActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        LogoutActivity screen = Robolectric.buildActivity(LogoutActivity.class, kick).setup().get();

        // (Session clearing is TokenRefreshTest's; here the quality reset, the text and the way home.)
        assertEquals(0, UserPrefs.getPrefs(app).getInt("image_quality", -1));
        DialogFragment dialog = screen.dialogHost;
        assertTrue(dialog.getDialog().isShowing());
        assertEquals(app.getString(R.string.account_kick_off_dialog_content),
                ((TextView) dialog.getView().findViewById(R.id.tv_message)).getText().toString());

        // White text on the white card: the OK button shows only through its background.
        assertNotNull(dialog.getView().findViewById(R.id.tv_ok).getBackground());
        dialog.getView().findViewById(R.id.tv_ok).performClick();
        // OK starts MainActivity and finishes the logout screen.
        Intent home = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }
}
