package com.belribex.lolicam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;

import com.belribex.stubserver.ApiStubServer;
import com.belribex.vapor.R;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** The splash's launch ad (own image with countdown and click, or the ad SDK's) and its hand-over. */
@RunWith(RobolectricTestRunner.class)
public class SplashTest {
    static String server;
    Application app;

    @BeforeClass
    public static void host() throws Exception {
        server = AppHost.beforeApp();
    }

    @Before
    public void start() {
        app = RuntimeEnvironment.getApplication();
        AppHost.afterApp(app);
        freshProcess();
    }

    @After
    public void restoreData() throws Exception {
        restore("ads.json");
        restore("config.json");
    }

    /** The server's record of requests starts empty (AppHost.afterApp already let go of the preferences). */
    static void freshProcess() {
        ApiStubServer.received.clear();
    }

    /** Gives a server data file its shipped text back. */
    static void restore(String name) throws Exception {
        ApiStubServer.setData(name, new String(Files.readAllBytes(Paths.get("stubs/com/belribex/stubserver/data", name)), "UTF-8"));
    }

    /**
     * Runs what is due on the main looper without moving its clock, while the app's HTTP threads
     * answer, until the condition holds (10 s at most); so no timer of the app fires meanwhile.
     */
    static boolean settle(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return condition.getAsBoolean();
    }

    /** Whether the server got a request on the path whose parameter has the value. */
    static boolean requested(String path, String key, String value) {
        for (Map<String, String> r : new ArrayList<>(ApiStubServer.received)) {
            if (r.get("path").equals(path) && (key == null || value.equals(r.get(key)))) {
                return true;
            }
        }
        return false;
    }

    /** The splash from the launcher, on an app whose user agreed to the privacy terms before. */
    ActivityController<WelcomeActivity> launch() {
        ((LoliCamApplication) app).onFirstInstall();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return Robolectric.buildActivity(WelcomeActivity.class, launch).setup();
    }

    /** Launches the splash and waits until the server's launch ad is on it. */
    WelcomeActivity showLaunchAd(ActivityController<WelcomeActivity> controller) throws Exception {
        WelcomeActivity splash = controller.get();
        assertTrue("the launch ad arrives", settle(() -> splash.launchAd != null));
        assertTrue("the launch ad shows", AppHost.runUntil(() -> splash.adShown, 6000));
        assertEquals(1f, splash.adLayout.getAlpha(), 0f);
        assertTrue("view reported", settle(() -> requested("/tj", "eventId", "61")));
        return splash;
    }

    @Test
    public void launchAdCountsDownAndSkipHandsOver() throws Exception {
        WelcomeActivity splash = showLaunchAd(launch());
        assertTrue(requested("/lolicam/getLaunch.php", null, null));
        // The logo frames carry a density, so the logo takes their size (scaled to the screen).
        android.widget.ImageView logo = splash.findViewById(R.id.root_layout).findViewWithTag("welcome_anim_img");
        assertEquals(12, logo.getDrawable().getIntrinsicWidth());
        // The dynamic stickers the splash asks for are kept for the sticker panel.
        assertTrue(settle(() -> ((LoliCamApplication) app).getAdList() != null));
        assertTrue(splash.skipView.getText().toString(),
                AppHost.runUntil(() -> splash.skipView.getText().toString().matches("Skip [1-4]"), 3000));
        assertNull("no hand-over during the countdown", shadowOf(app).getNextStartedActivity());

        splash.skipView.performClick();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(NavigationActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void launchAdClickOpensItsPageAndTheSplashGoesOnAfterIt() throws Exception {
        ActivityController<WelcomeActivity> controller = launch();
        WelcomeActivity splash = showLaunchAd(controller);
        splash.splashHolder.performClick();
        Intent page = shadowOf(app).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(server + "/web/ad1.html", page.getStringExtra("url"));
        assertTrue("click reported", settle(() -> requested("/tj", "eventId", "62")));

        // The ad's page covers the splash; the countdown ends meanwhile, and coming back hands over.
        controller.pause();
        assertTrue(AppHost.runUntil(() -> splash.skipView.getText().toString().equals("Skip"), 6000));
        assertNull(shadowOf(app).getNextStartedActivity());
        controller.resume();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(NavigationActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void thirdPartyLaunchAdGoesThroughTheAdSdkThenHandsOver() throws Exception {
        ApiStubServer.setData("ads.json", "{\"getLaunch\": {\"type\": \"2\"}}");
        long begin = SystemClock.uptimeMillis();
        WelcomeActivity splash = launch().get();
        assertTrue(settle(() -> "true".equals(PreferenceHelper.getStringPref(app, "is_show_third_ad"))));
        // The ad SDK has no ad: the splash goes on after its 1 s minimum, before the 5 s timeout.
        Intent next = AppHost.nextStarted(app, 6000);
        assertNotNull(next);
        assertEquals(NavigationActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(SystemClock.uptimeMillis() - begin < 5000);
        assertFalse(splash.adShown);
    }

    @Test
    public void launchAdIsAskedForOnlyWhenTheConfigSwitchesItOn() throws Exception {
        String config = new String(Files.readAllBytes(Paths.get("stubs/com/belribex/stubserver/data/config.json")), "UTF-8");
        ApiStubServer.setData("config.json", config.replace("\"launch\": \"true\"", "\"launch\": \"false\""));
        launch();
        assertTrue(settle(() -> "none".equals(PreferenceHelper.getStringPref(app, "is_show_third_ad"))));
        // The switch is stored as the text the config sent, under the name the splash reads.
        assertEquals("false", UserInfoStore.adLaunch);
        assertEquals(NavigationActivity.class.getName(), AppHost.nextStarted(app, 6000).getComponent().getClassName());
        assertFalse(requested("/lolicam/getLaunch.php", null, null));
    }
}
