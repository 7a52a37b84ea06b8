/*
 * Covers the update check from both sides. The first test rewrites the stub's update answer to
 * version 2.5 with forceUpdate 1 and goes from the splash to home. It waits until the stored
 * config has isNeedUpdate set, then expects an UpdateDialog titled with the new version, a POST
 * request carrying appversion 1.0, and a cancel button that finishes home. A finally block puts
 * the stock answer back. The second test presets isNeedUpdate and keeps the stock data, then
 * expects no dialog and an empty stored update config.
 */
package com.belribex.lolicam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import com.belribex.stubserver.ApiStubServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The update check: the config tells the app a newer version exists, the home screen
 * asks cameraSeries/update.php and UpdateCheckCallback shows the update dialog from the answer.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {
    static String server;

    @BeforeClass
    public static void host() throws Exception {
        server = AppHost.beforeApp();
    }

    /**
     * Scans every dialog shown so far, not just the latest, so a dialog shown later cannot hide
     * the update dialog; a dismissed one does not count.
     */
    static UpdateDialog shownUpdateDialog() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof UpdateDialog && dialog.isShowing()) {
                return (UpdateDialog) dialog;
            }
        }
        return null;
    }

    /** The last update.php request the server got from index on, or null. */
    static Map<String, String> updateAsked(int from) {
        Map<String, String> last = null;
        List<Map<String, String>> all = new ArrayList<>(ApiStubServer.received);
        for (Map<String, String> r : all.subList(from, all.size())) {
            // The path must match exactly, and each match overwrites the last, so the latest
            // request is returned.
            last = r.get("path").equals("/cameraSeries/update.php") ? r : last;
        }
        return last;
    }

    @Test
    public void homeShowsTheUpdateDialogWhenTheServerHasANewerVersion() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppHost.afterApp(app);
        // The stock text is read from the data directory so it can be edited here and restored at
        // the end.
        String stock = new String(Files.readAllBytes(Paths.get("stubs/com/belribex/stubserver/data/update.json")),
                StandardCharsets.UTF_8);
        // A plain text replacement: if the stock file's spacing or values differ from these exact
        // strings, nothing changes and the test fails on the dialog title.
        ApiStubServer.setData("update.json", stock.replace("\"version\": \"1.0\"", "\"version\": \"2.5\"")
                .replace("\"forceUpdate\": \"0\"", "\"forceUpdate\": \"1\""));
        // Restores the stock answer even when an assertion fails, since the stub server's data
        // outlives this test.
        try {
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            Robolectric.buildActivity(WelcomeActivity.class, launch).setup();
            Intent home = AppHost.nextStarted(app, 10000);
            assertNotNull("the splash hands over", home);
            // The config fetched by the splash marks the update as needed.
            assertTrue(AppHost.runUntil(() -> {
                // Reloads the stored config on each poll so isNeedUpdate reflects what has been
                // stored so far.
                UserInfoStore.loadConfig(app);
                return UserInfoStore.isNeedUpdate;
            }, 10000));

            NavigationActivity screen = Robolectric.buildActivity(NavigationActivity.class, home).setup().get();
            // A one-element array, so the lambda can hand back the dialog it found.
            UpdateDialog[] dialog = new UpdateDialog[1];
            assertTrue("update dialog", AppHost.runUntil(() -> (dialog[0] = shownUpdateDialog()) != null, 10000));
            // The title is the update_tit string followed by the served version in parentheses,
            // here (2.5).
            assertEquals(app.getString(com.belribex.vapor.R.string.update_tit) + "(2.5)",
                    dialog[0].titleView.getText().toString());
            assertTrue(UserInfoStore.updateConfig.contains("2.5"));

            // Searches the whole log, so the latest update.php request is the one checked.
            Map<String, String> asked = updateAsked(0);
            assertNotNull("update asked", asked);
            assertEquals("POST", asked.get("method"));
            assertEquals("1.0", asked.get("appversion"));

            // A forced update: its cancel button closes the app.
            assertEquals(app.getString(com.belribex.vapor.R.string.update_cancel_app), dialog[0].cancelButton.getText().toString());
            // With forceUpdate 1 the cancel button reads update_cancel_app, and clicking it
            // finishes home instead of only closing the dialog.
            dialog[0].cancelButton.performClick();
            assertTrue(screen.isFinishing());
        } finally {
            ApiStubServer.setData("update.json", stock);
        }
    }

    @Test
    public void noDialogWhenTheServerAnswersUpToDate() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppHost.afterApp(app);
        // As the config stores it when it names a newer version; update.php then finds none.
        UserInfoStore.saveBoolean(app, "isNeedUpdate", true);
        int mark = ApiStubServer.received.size();
        Robolectric.buildActivity(NavigationActivity.class, new Intent(app, NavigationActivity.class)).setup();
        // Until update.php was answered and its callback posted to the main thread, then run that.
        okhttp3.Dispatcher http = HttpClientHolder.client.dispatcher();
        // Waits until update.php was asked and no call is still running, so its callback has been
        // posted to the main thread by then.
        assertTrue(AppHost.runUntil(() -> updateAsked(mark) != null && http.runningCallsCount() == 0, 10000));
        // Runs the posted callback now; without this the dialog could appear only after the check
        // below.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(null, shownUpdateDialog());
        UserInfoStore.loadConfig(app);
        // An up-to-date answer leaves the stored update config empty.
        assertEquals("", UserInfoStore.updateConfig);
    }
}
