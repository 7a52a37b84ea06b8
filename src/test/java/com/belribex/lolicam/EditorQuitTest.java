/*
 * Robolectric tests of leaving the photo editor. A tap on close, or a back press, shows a quit
 * dialog: cancel keeps the editor open and affirm finishes it. When the served config turns the
 * quit-ad switch on, the editor fetches a native ad, shows it on back in an ad dialog, reports the
 * show and opens the ad's link in a web page. The stub server starts once per class, each test
 * prepares the app with AppHost.afterApp, and the editor comes from EditorOpenTest. A last test
 * destroys an editor before its delayed photo decode runs.
 */
package com.belribex.lolicam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;

import com.belribex.stubserver.ApiStubServer;
import com.belribex.vapor.R;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedLooper;

import java.time.Duration;
import java.util.Map;

/** Back on the editor: the quit dialog, or the quit ad the editor asked the server for. */
@RunWith(RobolectricTestRunner.class)
public class EditorQuitTest {
    static String server;

    @BeforeClass
    public static void host() throws Exception {
        server = AppHost.beforeApp();
    }

    @After
    public void looperChecksBack() {
        // Puts the paused looper back to rethrowing uncaught exceptions after each test, so a test
        // that turned this off does not carry the setting into the next one.
        ShadowPausedLooper.setIgnoreUncaughtExceptions(false);
    }

    /**
     * Polls for up to 2000 ms for the dialog fragment tagged with the class's full name, and fails
     * with the simple name in the message if none appears; the one-element array lets the lambda
     * hand the found fragment out.
     */
    static DialogFragment dialog(CutpasteActivity editor, Class<?> type) throws InterruptedException {
        DialogFragment[] found = new DialogFragment[1];
        // The check also waits for getView to be non-null, so callers can use findViewById on the
        // result at once instead of racing the dialog's layout.
        AppHost.runUntil(() -> (found[0] = (DialogFragment) editor.getSupportFragmentManager()
                .findFragmentByTag(type.getName())) != null && found[0].getView() != null, 2000);
        assertNotNull(type.getSimpleName() + " shown", found[0]);
        return found[0];
    }

    @Test
    public void backAsksBeforeLeaving() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppHost.afterApp(app);
        // Read as home reads it: no config stored yet, so the quit-ad switch is off.
        UserInfoStore.loadConfig(app);
        CutpasteActivity editor = EditorOpenTest.open(app);
        editor.closeButton.performClick();
        DialogFragment quit = dialog(editor, QuitDialogFragment.class);
        java.util.List<String> texts = new java.util.ArrayList<>();
        AppHost.collectTexts(quit.getView(), texts);
        // Passing the collected texts as the message shows everything the dialog held if the
        // quit_compile string is missing.
        assertTrue(texts.toString(), texts.contains(app.getString(R.string.quit_compile)));

        quit.getView().findViewById(R.id.quit_cancel).performClick();
        // Dismissal goes through the fragment manager asynchronously, so the test waits up to 1 s
        // for the fragment to be removed before checking it.
        AppHost.runUntil(() -> !quit.isAdded(), 1000);
        assertFalse(quit.isAdded());
        assertFalse(editor.isFinishing());

        editor.onBackPressed();
        dialog(editor, QuitDialogFragment.class).getView().findViewById(R.id.quit_affirm).performClick();
        assertTrue(editor.isFinishing());
    }

    @Test
    public void quitAdFromServerShowsOnBackAndOpensItsLink() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppHost.afterApp(app);
        // The switches as the start stores them from the server's config, then as home reads them.
        LoliCamApplication.instance.loadConfig(app);
        // Waits up to 5 s until the config load has written "true" for adQuitPicEdit into the
        // User_Infos preferences; the empty default keeps the check false until then.
        AppHost.runUntil(() -> "true".equals(app.getSharedPreferences("User_Infos", 0).getString("adQuitPicEdit", "")), 5000);
        AppHost.runUntil(() -> AdUtils.adConfig != null, 3000);
        UserInfoStore.loadConfig(app);

        CutpasteActivity editor = EditorOpenTest.open(app);
        AppHost.runUntil(() -> editor.nativeAd != null, 5000);
        assertEquals("1", editor.savedPath);
        assertEquals("a3", editor.nativeAd.getId());
        Map<String, String> request = null;
        // Keeps the last match, so if the quit-ad endpoint was called more than once, the latest
        // request is the one checked.
        for (Map<String, String> r : ApiStubServer.received) {
            if (r.get("path").endsWith("lolicam/getQuitPicEditAd.php")) {
                request = r;
            }
        }
        assertNotNull("the editor asks for its quit ad", request);
        assertTrue(request.get("sign").length() > 0 && request.get("ts").length() > 0);

        // Requests recorded before the back press are skipped by reported(), so only a show report
        // triggered by this back press counts.
        int before = ApiStubServer.received.size();
        editor.onBackPressed();
        LockDialogFragment ad = (LockDialogFragment) dialog(editor, LockDialogFragment.class);
        assertEquals(editor.nativeAd.getImage(), ad.imageUrl);
        // The show is reported to the statistics url of the config.
        AppHost.runUntil(() -> reported(before, "51"), 3000);
        assertTrue(reported(before, "51"));

        ad.adImage.performClick();
        // Clicking the ad image must start WebActivity with the ad's link id as its "url" extra.
        Intent web = AppHost.nextStarted(app, 1000);
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(editor.nativeAd.getLinkId(), web.getStringExtra("url"));
        ad.getView().findViewById(R.id.dialog_btn_affirm).performClick();
        assertTrue(editor.isFinishing());
    }

    /**
     * Scans ApiStubServer.received from index from to the end for a request whose path is exactly
     * "/tj" and whose eventId matches; for example, from = 10 ignores the first ten recorded
     * requests.
     */
    static boolean reported(int from, String eventId) {
        for (int i = from; i < ApiStubServer.received.size(); i++) {
            Map<String, String> r = ApiStubServer.received.get(i);
            if (r.get("path").equals("/tj") && eventId.equals(r.get("eventId"))) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void editorLeftBeforeItsPhotoLoadedClosesQuietly() throws Exception {
        ActivityController<CutpasteActivity> controller = EditorOpenTest.start(RuntimeEnvironment.getApplication());
        // The editor is torn down right after start, before the photo decode scheduled on the main
        // looper has run.
        controller.pause().stop().destroy();
        // The photo is decoded 200 ms after the canvas is made.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // Idling 500 ms runs the decode past its 200 ms delay on the destroyed editor; an
        // exception there would surface through the paused looper and fail the test.
        assertTrue(controller.get().isDestroyed());
    }
}
