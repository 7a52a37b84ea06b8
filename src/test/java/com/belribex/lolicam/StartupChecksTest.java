/*
 * Tests the checks on the home screen and in ShapeFactory. In the test build, which has no
 * matching certificate, home shows a lock dialog that back cannot dismiss and whose one button
 * closes home. checkSignature compares an MD5 hex digest of the installed certificate.
 * checkOfflineTimeout keeps the last online start in CHECK_PREFS and refuses offline use once
 * seven days have passed or when the stored time lies in the future. A user without a verified
 * purchase goes down the unpaid request path. The shared ApiStubServer request log is read only
 * from a mark taken before each action.
 */
package com.belribex.lolicam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.view.View;
import android.widget.TextView;

import com.belribex.stubserver.ApiStubServer;
import com.belribex.vapor.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The checks the home screen runs before anything else: the signing-certificate lock, the 7-day
 * offline rule, and the unpaid state that holds without a verified purchase.
 */
@RunWith(RobolectricTestRunner.class)
public class StartupChecksTest {
    static String server;
    /**
     * One day in milliseconds; the long literal keeps multiples of it and sums with
     * currentTimeMillis in long arithmetic.
     */
    static final long DAY = 24 * 3600 * 1000L;

    @BeforeClass
    public static void host() throws Exception {
        server = AppHost.beforeApp();
    }

    /**
     * Builds home directly, without the splash, so its checks run as part of this setup.
     */
    static NavigationActivity startHome(Application app) {
        AppHost.afterApp(app);
        return Robolectric.buildActivity(NavigationActivity.class, new Intent(app, NavigationActivity.class)).setup().get();
    }

    @Test
    public void unsignedBuildShowsTheLockDialogWhoseOnlyButtonClosesHome() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        NavigationActivity home = startHome(app);
        // The last dialog shown in this test's environment, which must be the lock.
        Dialog lock = ShadowDialog.getLatestDialog();
        assertTrue(lock instanceof ConfirmDialog3 && lock.isShowing());
        assertEquals(app.getString(R.string.sign_error_hint), ((TextView) lock.findViewById(R.id.tv_msg)).getText().toString());
        assertEquals(View.GONE, lock.findViewById(R.id.tv_cancel).getVisibility());
        // Back is pressed on the dialog itself, and the dialog must still be showing afterwards.
        lock.onBackPressed();
        assertTrue("back does not dismiss it", lock.isShowing());

        // The confirm button both closes the dialog and finishes home.
        lock.findViewById(R.id.tv_sure).performClick();
        assertFalse(lock.isShowing());
        assertTrue(home.isFinishing());
    }

    @Test
    public void signatureCheckComparesTheCertificateDigest() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppHost.afterApp(app);
        String pkg = app.getPackageName();
        // At this point the package info carries no matching certificate, so the check fails for
        // this digest.
        assertFalse("no certificate", ShapeFactory.checkSignature(app, pkg, "e61bc2e481ad19a88e9ef0c98ab4f453"));
        PackageInfo info = app.getPackageManager().getPackageInfo(pkg, 0);
        // An arbitrary certificate byte string; only its MD5 digest matters to the check.
        Signature certificate = new Signature(new byte[]{0x30, 0x03, 0x02, 0x01, 0x07});
        info.signatures = new Signature[]{certificate};
        // Reinstalling the changed PackageInfo makes the package manager report this certificate
        // from now on.
        shadowOf(app.getPackageManager()).installPackage(info);
        StringBuilder md5 = new StringBuilder();
        // The expected value is the certificate's MD5 digest in two-digit hex, 32 characters for
        // 16 bytes; b & 0xff turns each byte into 0 to 255 before formatting.
        for (byte b : MessageDigest.getInstance("MD5").digest(certificate.toByteArray())) {
            md5.append(String.format("%02x", b & 0xff));
        }
        assertFalse("another maker's certificate", ShapeFactory.checkSignature(app, pkg, "e61bc2e481ad19a88e9ef0c98ab4f453"));
        // The check accepts the expected digest in upper case, even though the digest was built in
        // lower case.
        assertTrue(ShapeFactory.checkSignature(app, pkg, md5.toString().toUpperCase()));
    }

    @Test
    public void offlineUseEndsSevenDaysAfterTheLastOnlineStart() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppHost.afterApp(app);
        long week = 7 * DAY;
        // An online start passes and stores the current time under last_online.
        assertTrue(ShapeFactory.checkOfflineTimeout(app, week, true));
        long now = System.currentTimeMillis();
        long recorded = app.getSharedPreferences(ShapeFactory.CHECK_PREFS, Context.MODE_PRIVATE).getLong("last_online", 0);
        // Checked within a day rather than exactly, because the stored time and now are read at
        // different moments.
        assertTrue("an online start is recorded", Math.abs(now - recorded) < DAY);
        assertTrue(ShapeFactory.checkOfflineTimeout(app, week, false));

        // Six days ago lies inside the 7-day window and passes; eight days ago lies past it and
        // fails.
        setLastOnline(app, now - 6 * DAY);
        assertTrue(ShapeFactory.checkOfflineTimeout(app, week, false));
        setLastOnline(app, now - 8 * DAY);
        assertFalse(ShapeFactory.checkOfflineTimeout(app, week, false));
        // A stored time two days ahead of now, as after the clock is set back, is refused rather
        // than taken as fresh.
        setLastOnline(app, now + 2 * DAY);
        assertFalse("a clock set back does not extend it", ShapeFactory.checkOfflineTimeout(app, week, false));
        // An online start overwrites last_online with now, so the offline check that follows
        // passes again.
        assertTrue("going online again unlocks", ShapeFactory.checkOfflineTimeout(app, week, true));
        assertTrue(ShapeFactory.checkOfflineTimeout(app, week, false));
    }

    /**
     * commit() writes at once, so the next checkOfflineTimeout call reads the new value.
     */
    static void setLastOnline(Context context, long time) {
        context.getSharedPreferences(ShapeFactory.CHECK_PREFS, Context.MODE_PRIVATE).edit().putLong("last_online", time).commit();
    }

    /** The last request to the endpoint that the server got from index on, or null. */
    static Map<String, String> asked(int from, String endpoint) {
        Map<String, String> last = null;
        // The live list is copied before slicing because HTTP threads may add to it meanwhile;
        // from must not exceed its size.
        List<Map<String, String>> all = new ArrayList<>(ApiStubServer.received);
        for (Map<String, String> r : all.subList(from, all.size())) {
            // Each match overwrites the last, so the latest request wins; endsWith matches the
            // endpoint after any path prefix.
            last = r.get("path").endsWith(endpoint) ? r : last;
        }
        return last;
    }

    @Test
    public void withoutAVerifiedPurchaseHomeTakesTheUnpaidPath() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The mark is taken before home starts, so only the requests of this start are examined.
        int mark = ApiStubServer.received.size();
        NavigationActivity home = startHome(app);
        assertFalse(ProUtils.isPro() || ProUtils.isVip() || home.isPaid);
        // The result is ignored; the assertions below report which request is missing.
        AppHost.runUntil(() -> asked(mark, "getHome.php") != null && asked(mark, "getQuitAppAd.php") != null, 10000);
        assertNotNull("home asked", asked(mark, "getHome.php"));
        // An unpaid user's home request carries isPay as the text "0".
        assertEquals("0", asked(mark, "getHome.php").get("isPay"));
        assertNotNull("the quit ad, asked only for unpaid users", asked(mark, "getQuitAppAd.php"));
        // The ads the server sends are merged into the gallery.
        assertTrue(AppHost.runUntil(() -> home.galleryAdapter != null, 10000));
        assertFalse(home.galleryAdapter.galleryAdItems.isEmpty());
        // A stored paid user type does not survive without Pro.
        UserPrefs.setLoginType(app, 1);
        assertEquals("0", UserPrefs.getUserType(app));
    }
}
