/*
 * Drives a cold start end to end against the stub server. The launcher intent must resolve to
 * WelcomeActivity, and the splash must ask for NavigationActivity within 10 s. That home screen is
 * then built by hand from the captured intent, because Robolectric records started activities
 * instead of starting them. It must show the served gallery and banners and must have stored the
 * privacy-policy URL from the served config.
 */
package com.belribex.lolicam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

/** The start job: launcher, splash, then the home screen with what the server sent. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {
    /**
     * Base address that AppHost.beforeApp returns; the expected policy URL is built from it.
     */
    static String server;

    @BeforeClass
    public static void host() throws Exception {
        server = AppHost.beforeApp();
    }

    @Test
    public void splashHandsOverToHomeWithServedBannersAndStoredConfig() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Must run before the activity is built, since setup() takes the splash through create,
        // start and resume at once.
        AppHost.afterApp(app);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(WelcomeActivity.class.getName(), launch.getComponent().getClassName());
        Robolectric.buildActivity(WelcomeActivity.class, launch).setup();

        // Polls up to 10 s for the next activity the application asked to start; null means the
        // splash never handed over.
        Intent next = AppHost.nextStarted(app, 10000);
        assertNotNull("the splash hands over", next);
        assertEquals(NavigationActivity.class.getName(), next.getComponent().getClassName());

        // The captured intent is passed as it is, so the home screen gets whatever extras the
        // splash put in.
        NavigationActivity home = Robolectric.buildActivity(NavigationActivity.class, next).setup().get();
        List<String> names = new ArrayList<>();
        // The name list is rebuilt on every poll because the screen fills in over time. The result
        // of runUntil is ignored; the assertion below checks it and prints what was found.
        AppHost.runUntil(() -> {
            names.clear();
            AppHost.collectTexts(home.recyclerView, names);
            return names.contains("Sticker") && names.contains("Tips");
        }, 10000);
        // The gallery and the banners of home.json, as the screen shows them.
        assertTrue(names.toString(), names.contains("Sticker") && names.contains("Tips"));
        // Expects three children in the banner pager's point layout once the served banners are
        // bound.
        assertEquals(3, home.bannerPager.pointLayout.getChildCount());
        // The config the server sent is stored.
        assertEquals(server + "/web/policy.html", AppPrefs.getInstance(app).getPrivacyPolicyUrl());
    }
}
