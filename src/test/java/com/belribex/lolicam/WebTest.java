/*
 * Opens WebActivity from an intent with a "url" extra, mostly pointed at the stub server's /web/
 * pages, and drives its BrowserFragment's WebView through Robolectric shadows. Tests call the
 * chrome client's callbacks directly to check the title, progress bar and file chooser. They call
 * the view client's shouldOverrideUrlLoading to check which links stay in the page, go to another
 * app, are swallowed or are downloaded. One test detaches and reattaches the fragment to check
 * that the same WebView lives on until the activity is destroyed.
 */
package com.belribex.lolicam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The in-app browser: the page it loads, its title, the links it hands to other apps or downloads. */
@RunWith(RobolectricTestRunner.class)
public class WebTest {
    /**
     * The stub server's address, as returned by AppHost.beforeApp; it is the base of the page
     * URLs.
     */
    static String server;

    @BeforeClass
    public static void host() throws Exception {
        server = AppHost.beforeApp();
    }

    static WebActivity open(Application app, String url) {
        Intent intent = new Intent(app, WebActivity.class).putExtra("url", url);
        // setup() runs the activity through create, start and resume to visible, so the fragment
        // and its WebView exist when get() returns.
        return Robolectric.buildActivity(WebActivity.class, intent).setup().get();
    }

    @Test
    public void loadsUrlAndShowsPageTitle() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppHost.afterApp(app);
        WebActivity web = open(app, server + "/web/policy.html");
        WebView view = web.webFragment.getWebView();
        assertEquals(server + "/web/policy.html", shadowOf(view).getLastLoadedUrl());
        assertTrue(view.getSettings().getJavaScriptEnabled());

        // Robolectric renders no page, so the callbacks a real WebView would make are called by
        // hand on its chrome client.
        shadowOf(view).getWebChromeClient().onReceivedTitle(view, "Privacy policy");
        assertEquals("Privacy policy", web.titleView.getText().toString());
        shadowOf(view).getWebChromeClient().onProgressChanged(view, 40);
        assertEquals(40, web.progressBar.getProgress());

        // Shop pages get the fixed product title.
        WebActivity shop = open(app, "https://item.jd.com/1.html");
        WebView shopView = shop.webFragment.getWebView();
        shadowOf(shopView).getWebChromeClient().onReceivedTitle(shopView, "Some item");
        // For this shop URL the page's own title is replaced by the fixed text.
        assertEquals("商品详情", shop.titleView.getText().toString());

        // The back arrow finishes the screen.
        web.findViewById(com.belribex.vapor.R.id.img_back).performClick();
        assertTrue(web.isFinishing());
    }

    @Test
    public void pageShownAgainAfterItsViewWasRecreatedUntilTheScreenCloses() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppHost.afterApp(app);
        Intent intent = new Intent(app, WebActivity.class).putExtra("url", server + "/web/policy.html");
        ActivityController<WebActivity> screen = Robolectric.buildActivity(WebActivity.class, intent).setup();
        BrowserFragment page = screen.get().webFragment;
        WebView view = page.getWebView();
        // Detaching destroys the fragment's view and attaching creates it again; the fragment must
        // give back the same WebView, so the loaded page is kept and not destroyed.
        screen.get().getSupportFragmentManager().beginTransaction().detach(page).commitNow();
        screen.get().getSupportFragmentManager().beginTransaction().attach(page).commitNow();
        assertSame(view, page.getView());
        assertFalse(shadowOf(view).wasDestroyCalled());
        // The WebView is only destroyed when the activity itself is destroyed.
        screen.pause().stop().destroy();
        assertTrue(shadowOf(view).wasDestroyCalled());
    }

    @Test
    public void shopSchemesOpenInstalledAppOtherSchemesAreSwallowedWebLinksLoad() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppHost.afterApp(app);
        WebActivity web = open(app, server + "/web/ad7.html");
        WebView view = web.webFragment.getWebView();
        WebViewClient client = shadowOf(view).getWebViewClient();

        // A plain web link returns false, so the WebView loads it itself.
        assertFalse(client.shouldOverrideUrlLoading(view, server + "/web/next.html"));
        // No shop app installed: the link is kept from the page and nothing starts.
        assertTrue(client.shouldOverrideUrlLoading(view, "taobao://item/1"));
        // An unknown scheme is consumed in the same way.
        assertTrue(client.shouldOverrideUrlLoading(view, "weird://x"));
        assertNull(shadowOf(app).getNextStartedActivity());

        Intent shop = new Intent(Intent.ACTION_VIEW, Uri.parse("taobao://item/1"));
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.taobao.shop";
        info.activityInfo.name = "Main";
        // Once an activity is registered for this intent, the package manager resolves it, so the
        // same link now starts that app.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(shop, info);
        assertTrue(client.shouldOverrideUrlLoading(view, "taobao://item/1"));
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("taobao://item/1", started.getDataString());
    }

    @Test
    public void fileInputPicksAnyFileAndHandsItToThePage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppHost.afterApp(app);
        WebActivity web = open(app, server + "/web/upload.html");
        WebView view = web.webFragment.getWebView();
        // A one-slot array holds the callback's result, because a lambda can only change a
        // variable through an effectively final reference.
        Uri[][] picked = new Uri[1][];
        shadowOf(view).getWebChromeClient().onShowFileChooser(view, uris -> picked[0] = uris, null);

        // The chooser is started for a result; its EXTRA_INTENT is a GET_CONTENT request for any
        // type.
        org.robolectric.shadows.ShadowActivity.IntentForResult chooser = shadowOf(web).getNextStartedActivityForResult();
        Intent get = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, get.getAction());
        assertEquals("*/*", get.getType());
        Uri file = Uri.parse("content://media/external/file/7");
        // Delivering RESULT_OK with the file's URI must pass that URI to the page's callback.
        shadowOf(web).receiveResult(chooser.intent, android.app.Activity.RESULT_OK, new Intent().setData(file));
        assertEquals(file, picked[0][0]);
    }

    @Test
    public void apkLinkIsDownloaded() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppHost.afterApp(app);
        // Storage is granted so the download can be queued without a permission request.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        WebActivity web = open(app, server + "/web/ad7.html");
        WebView view = web.webFragment.getWebView();

        // An .apk link is taken over by the app (true), and exactly one DownloadManager request is
        // queued.
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, server + "/files/app.apk"));
        DownloadManager dm = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(dm).getRequestCount());
        assertEquals("正在下载中...", ShadowToast.getTextOfLatestToast());
    }
}
