/*
 * Drives the rating prompt through PraiseDialogHelper.showPraiseIfNeeded on a live settings
 * screen, seeding and reading the praise_show_count and praise_show_time preferences to steer and
 * check its gates. The helper ask lets the throttle lapse before each request and reports only a
 * new, showing PraiseDialog. The one test runs in order: first show, dropped repeat, each button's
 * next date, then the cap on shows.
 */
package com.belribex.lolicam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;

import com.belribex.vapor.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** The rating prompt: its throttle, day and count gates, and what its buttons do. */
@RunWith(RobolectricTestRunner.class)
public class PraiseTest {

    @BeforeClass
    public static void host() throws Exception {
        AppHost.beforeApp();
    }

    /** Asks for the prompt after the throttle's five seconds; answers the dialog shown then, or null. */
    static Dialog ask(SettingActivity host) {
        // Six seconds of idle main-looper time clear the five-second throttle, so each ask gets a
        // fair chance.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        Dialog before = ShadowDialog.getLatestDialog();
        PraiseDialogHelper.showPraiseIfNeeded(host);
        Dialog after = ShadowDialog.getLatestDialog();
        // Comparing with the dialog recorded before the call keeps an older prompt that is still
        // latest from counting as a new show.
        return after != before && after instanceof PraiseDialog && after.isShowing() ? after : null;
    }

    @Test
    public void promptGatesByDayAndCountAndButtonsSetNextTime() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppHost.afterApp(app);
        SettingActivity host = SettingTest.open();
        // A zero count and an empty date put the prompt in its never-shown state.
        PreferenceHelper.putInt2(app, "praise_show_count", 0);
        PreferenceHelper.putString2(app, "praise_show_time", "");

        Dialog first = ask(host);
        assertNotNull("never shown before", first);
        assertFalse("only its buttons close it", shadowOf(first).isCancelable());
        PraiseDialogHelper.showPraiseIfNeeded(host);
        assertSame("a second call within five seconds is dropped", first, ShadowDialog.getLatestDialog());
        // The dropped call left the count at the single show.
        assertEquals(1, PreferenceHelper.getIntOrZero(app, "praise_show_count"));

        // Feedback: the feedback page, and no prompt for two weeks.
        first.findViewById(R.id.feed_back_btn).performClick();
        assertNotNull(SettingTest.startedOf(app, FeedbackActivity.class, 500));
        // Feedback sets the next allowed date 14 days ahead, and the stored string must match
        // AppUtils.formatDateOffset exactly.
        assertEquals(AppUtils.formatDateOffset(14), PreferenceHelper.getStringPref(app, "praise_show_time"));
        assertEquals(null, ask(host));

        // From a past day on it shows again; stars open the store page of the app.
        PreferenceHelper.putString2(app, "praise_show_time", AppUtils.formatDateOffset(-1));
        // The past date set just above no longer blocks, and the prompt comes back as a new
        // instance.
        Dialog second = ask(host);
        assertNotNull(second);
        assertNotSame(first, second);
        Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + app.getPackageName()));
        ResolveInfo store = new ResolveInfo();
        store.activityInfo = new ActivityInfo();
        store.activityInfo.packageName = "com.example.store";
        store.activityInfo.name = "Store";
        // Registers an activity that resolves the market intent, so the package manager can find a
        // handler for the store link.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(market, store);
        second.findViewById(R.id.stars_btn).performClick();
        assertEquals(market.getData(), shadowOf(app).getNextStartedActivity().getData());
        assertFalse(second.isShowing());
        // Stars close the dialog and set the next date three days ahead.
        assertEquals(AppUtils.formatDateOffset(3), PreferenceHelper.getStringPref(app, "praise_show_time"));

        // Four shows in all.
        PreferenceHelper.putInt2(app, "praise_show_count", 4);
        PreferenceHelper.putString2(app, "praise_show_time", "");
        // With four shows stored, an empty date still yields no prompt.
        assertEquals(null, ask(host));
        PreferenceHelper.putInt2(app, "praise_show_count", 3);
        // At three shows one more is allowed, and that show raises the count to four.
        Dialog last = ask(host);
        assertNotNull(last);
        last.findViewById(R.id.praise_close).performClick();
        assertFalse(last.isShowing());
        assertEquals(AppUtils.formatDateOffset(3), PreferenceHelper.getStringPref(app, "praise_show_time"));
        assertTrue(PreferenceHelper.getIntOrZero(app, "praise_show_count") == 4);
    }
}
