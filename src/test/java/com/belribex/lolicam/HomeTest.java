/*
 * Robolectric tests of the home screen, reached through the splash. Banner pages and gallery cards
 * are clicked, and the test checks the started screen, url and reported events for each jump type.
 * Locked items and a Pro ad open PaymentActivity, the three buttons open settings and the main
 * screen, and back shows either the home quit ad or the plain quit dialog. Each test starts from
 * fresh process state, and afterwards restores home.json and ads.json, since some tests replace
 * them with setData. home() runs the whole launch and empties the started-activity queue, so
 * started() returns only screens opened by the test's own clicks.
 */
package com.belribex.lolicam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belribex.anycam.binding.PaymentActivity;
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

/** The home screen: banner and gallery clicks by jump type, its buttons, quit dialogs. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    /**
     * The stub server's base address, used to build expected urls such as server +
     * "/web/banner1.html".
     */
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
        // Resets process-wide state so each test's home() runs a first start from scratch.
        SplashTest.freshProcess();
    }

    @After
    public void restoreData() throws Exception {
        // Puts back the served data for tests that replaced it with setData.
        SplashTest.restore("home.json");
        SplashTest.restore("ads.json");
    }

    /**
     * The splash from the launcher, then the home screen it hands over to, once the served home
     * data is on it; the Pro page the first start opens by itself is passed over.
     */
    NavigationActivity home() throws Exception {
        ((LoliCamApplication) app).onFirstInstall();
        // The splash is started with the launcher intent of the package, as a tap on the app icon
        // would start it.
        Robolectric.buildActivity(WelcomeActivity.class, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
        Intent next = AppHost.nextStarted(app, 15000);
        assertEquals(NavigationActivity.class.getName(), next.getComponent().getClassName());
        NavigationActivity home = Robolectric.buildActivity(NavigationActivity.class, next).setup().get();
        // The home screen is only usable once its served data has filled both adapters.
        assertTrue(SplashTest.settle(() -> home.galleryAdapter != null && home.bannerAdapter != null));
        // Each getNextStartedActivity call removes one intent, so the loop ends with the queue
        // empty.
        while (shadowOf(app).getNextStartedActivity() != null) {
            // the screens started so far (the automatic Pro page) are not under test
        }
        return home;
    }

    /** The banner pager's page at the position, laid out as the user sees it. */
    static View bannerPage(NavigationActivity home, int position) {
        LoopViewPager pager = home.bannerPager.viewPager;
        // Jumps to the page without smooth scrolling, so no scroll animation has to run.
        pager.setCurrentItem(position, false);
        // The pager is measured exactly at 720x480 and laid out so its pages get real positions;
        // the shown page is then the child whose left edge equals the pager's scroll offset.
        pager.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY));
        pager.layout(0, 0, 720, 480);
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                return pager.getChildAt(i);
            }
        }
        throw new AssertionError("no page at " + position);
    }

    /** The image of the gallery card with the name. */
    static View galleryCard(NavigationActivity home, String name) {
        ViewGroup list = home.recyclerView;
        AppHost.collectTexts(list, new java.util.ArrayList<>());
        for (int i = 0; i < list.getChildCount(); i++) {
            View card = list.getChildAt(i);
            // A card is matched by the text of its navigation_banner_txt view; its
            // navigation_banner_img view is the one returned for clicking.
            if (name.equals(((TextView) card.findViewById(R.id.navigation_banner_txt)).getText().toString())) {
                return card.findViewById(R.id.navigation_banner_img);
            }
        }
        throw new AssertionError("no card " + name);
    }

    /**
     * Takes the next started activity off the queue, or null when no screen was started.
     */
    Intent started() {
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void bannerClicksGoWhereTheirJumpTypeSays() throws Exception {
        NavigationActivity home = home();
        // home.json: web page b1, then the banner ad (sortIndex 1), then free template b2.
        bannerPage(home, 0).performClick();
        Intent web = started();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(server + "/web/banner1.html", web.getStringExtra("url"));
        // A content click is counted by a request to /api/c.php that carries the item's id as
        // eventId.
        assertTrue(SplashTest.settle(() -> SplashTest.requested("/api/c.php", "eventId", "b1")));

        // The banner ad's view must be reported as event 111 before it is clicked.
        assertTrue("ad page view reported", SplashTest.settle(() -> SplashTest.requested("/tj", "eventId", "111")));
        bannerPage(home, 1).performClick();
        // The banner ad opens its link inside the app's web page.
        assertEquals(server + "/web/ad8.html", started().getStringExtra("url"));
        assertTrue("ad click reported", SplashTest.settle(() -> SplashTest.requested("/tj", "eventId", "112")));

        // A free template counts the click and goes to the (empty) template hook: no screen opens.
        bannerPage(home, 2).performClick();
        assertTrue(SplashTest.settle(() -> SplashTest.requested("/api/c.php", "eventId", "b2")));
        assertNull(started());
    }

    @Test
    public void galleryClicksGoWhereTheirJumpTypeSays() throws Exception {
        NavigationActivity home = home();
        galleryCard(home, "Tips").performClick();
        Intent web = started();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(server + "/web/gallery2.html", web.getStringExtra("url"));
        assertTrue(SplashTest.settle(() -> SplashTest.requested("/api/c.php", "eventId", "g2")));

        // The gallery ad's view is reported as event 121.
        assertTrue("ad card view reported", SplashTest.settle(() -> SplashTest.requested("/tj", "eventId", "121")));
        galleryCard(home, "Home gallery ad").performClick();
        Intent browser = started();
        // The gallery ad, unlike the banner ad, opens its link with ACTION_VIEW, outside the app.
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(server + "/web/ad9.html", browser.getDataString());
        assertTrue("ad click reported", SplashTest.settle(() -> SplashTest.requested("/tj", "eventId", "122")));

        // A free sticker counts the click and goes to the (empty) sticker hook: no screen opens.
        galleryCard(home, "Sticker").performClick();
        assertTrue(SplashTest.settle(() -> SplashTest.requested("/api/c.php", "eventId", "g1")));
        assertNull(started());
    }

    @Test
    public void lockedItemsAndProAdsOpenThePaymentScreen() throws Exception {
        // Replaces home.json with one banner of jump type 5 whose sticker is not free, one gallery
        // item of jump type 4 whose template is not free, and one gallery ad of link type 4.
        ApiStubServer.setData("home.json", "{\"banner\": [{\"bannerId\": \"b9\", \"image\": \"{base}/files/banner1.png\", \"jumpType\": \"5\","
                + " \"name\": \"Locked sticker\", \"sticker\": {\"free\": \"0\", \"image\": \"{base}/files/sticker2.png\", \"fileType\": \"png\"}}],"
                + " \"bannerAd\": [], \"gallery\": [{\"galleryId\": \"g9\", \"image\": \"{base}/files/gallery1.png\", \"jumpType\": \"4\","
                + " \"name\": \"Locked template\", \"template\": {\"templateId\": \"t2\", \"free\": \"0\"}}],"
                + " \"galleryAd\": [{\"id\": \"a10\", \"image\": \"{base}/files/ad_banner.png\", \"isStatAd\": \"1\", \"linkType\": \"4\","
                + " \"name\": \"Pro ad\", \"sortIndex\": 5}]}");
        NavigationActivity home = home();
        bannerPage(home, 0).performClick();
        assertEquals(PaymentActivity.class.getName(), started().getComponent().getClassName());
        galleryCard(home, "Locked template").performClick();
        assertEquals(PaymentActivity.class.getName(), started().getComponent().getClassName());
        galleryCard(home, "Pro ad").performClick();
        assertEquals(PaymentActivity.class.getName(), started().getComponent().getClassName());
        // The locked template's click is still counted under its gallery id g9, even though it
        // leads to payment.
        assertTrue(SplashTest.settle(() -> SplashTest.requested("/api/c.php", "eventId", "g9")));
    }

    @Test
    public void galleryWithoutGalleryAdsIsShown() throws Exception {
        // The served home data has no galleryAd key here; the gallery must still show its card.
        ApiStubServer.setData("home.json", "{\"banner\": [{\"bannerId\": \"b1\", \"image\": \"{base}/files/banner1.png\", \"jumpType\": \"2\","
                + " \"name\": \"What is new\"}], \"gallery\": [{\"galleryId\": \"g2\", \"image\": \"{base}/files/gallery2.png\","
                + " \"jumpType\": \"2\", \"name\": \"Tips\"}]}");
        galleryCard(home(), "Tips");
    }

    @Test
    public void homeButtonsOpenSettingsCameraAndPhotos() throws Exception {
        NavigationActivity home = home();
        home.setButton.performClick();
        assertEquals(SettingActivity.class.getName(), started().getComponent().getClassName());

        home.cameraButton.performClick();
        Intent camera = started();
        assertEquals(MainActivity.class.getName(), camera.getComponent().getClassName());
        // The camera button opens MainActivity with navigationTag "camera", while the photo button
        // opens it with no tag.
        assertEquals("camera", camera.getStringExtra("navigationTag"));

        home.photoButton.performClick();
        Intent photos = started();
        assertEquals(MainActivity.class.getName(), photos.getComponent().getClassName());
        assertFalse(photos.hasExtra("navigationTag"));
    }

    @Test
    public void backShowsTheOwnQuitAdWhoseClickOpensItsLinkAndConfirmLeaves() throws Exception {
        NavigationActivity home = home();
        // The quit ad is loaded asynchronously after home opens, so back is pressed only once it
        // is there.
        assertTrue("the quit ad arrives", SplashTest.settle(() -> home.interstitialAd != null));
        home.onBackPressed();
        LockDialogFragment dialog = home.adDialogFragment;
        assertTrue(SplashTest.settle(() -> dialog.getDialog() != null && dialog.getDialog().isShowing()));
        // Showing the quit ad is reported as event 41.
        assertTrue("view reported", SplashTest.settle(() -> SplashTest.requested("/tj", "eventId", "41")));

        dialog.adImage.performClick();
        Intent browser = started();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(server + "/web/ad2.html", browser.getDataString());
        // The click on the quit ad is reported as event 42.
        assertTrue("click reported", SplashTest.settle(() -> SplashTest.requested("/tj", "eventId", "42")));

        dialog.getView().findViewById(R.id.dialog_btn_affirm).performClick();
        // Affirming in the ad dialog finishes the home screen.
        assertTrue(home.isFinishing());
    }

    @Test
    public void withoutAnOwnQuitAdBackShowsThePlainQuitDialog() throws Exception {
        // With a getQuitAppAd of type "2" the home screen gets no quit ad of its own, and back
        // falls back to the plain dialog.
        ApiStubServer.setData("ads.json", "{\"getQuitAppAd\": {\"type\": \"2\"}}");
        NavigationActivity home = home();
        assertNull(home.interstitialAd);
        home.onBackPressed();
        DialogFragment quit = home.quitDialogFragment;
        assertTrue(SplashTest.settle(() -> quit.getDialog() != null && quit.getDialog().isShowing()));
        assertEquals(home.getString(R.string.quit_girlscam), ((TextView) quit.getView().findViewById(R.id.quit_title)).getText().toString());
        quit.getView().findViewById(R.id.quit_cancel).performClick();
        // Cancel may dismiss the dialog or drop it, so either a null or a hidden dialog counts as
        // closed.
        assertTrue(SplashTest.settle(() -> quit.getDialog() == null || !quit.getDialog().isShowing()));
        assertFalse(home.isFinishing());

        home.onBackPressed();
        // The second back may put up a different fragment, so the field is read again rather than
        // reusing quit.
        assertTrue(SplashTest.settle(() -> home.quitDialogFragment.getView() != null));
        home.quitDialogFragment.getView().findViewById(R.id.quit_affirm).performClick();
        assertTrue(home.isFinishing());
    }
}
