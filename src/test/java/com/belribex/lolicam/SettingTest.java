/*
 * Exercises SettingActivity's rows against the stub API server that AppHost sets up: header texts,
 * ad cards fetched from the server, login and logout on the account row, the HD toggle's payment
 * gate, web links, share icons and the language panel. Each test opens the screen through open,
 * which builds the activity and lays out its list so rows can be read by adapter position.
 * startedOf waits for a started activity of one class, and setOffline cuts the network. Locale
 * statics are cleared after each test so one test's choice does not leak into the next.
 */
package com.belribex.lolicam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.belribex.anycam.binding.BindingActivity;
import com.belribex.anycam.binding.PaymentActivity;
import com.belribex.stubserver.ApiStubServer;
import com.belribex.vapor.R;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** The settings screen: header, ad cards, account row, HD toggle, web pages, share, language. */
@RunWith(RobolectricTestRunner.class)
public class SettingTest {
    /**
     * The stub server's base address; expected ad links and download URLs are built from it.
     */
    static String server;

    @BeforeClass
    public static void host() throws Exception {
        server = AppHost.beforeApp();
    }

    /** The first started activity of the class within the time (others are passed over), or null. */
    static Intent startedOf(Application app, Class<?> type, long millis) throws InterruptedException {
        // A one-element array, since the lambda cannot assign a local; it carries the match out.
        Intent[] hit = new Intent[1];
        AppHost.runUntil(() -> {
            // Drains Robolectric's queue of started activities: each intent that does not match is
            // consumed and lost, and the loop stops at the first match, leaving later starts
            // queued.
            for (Intent i; hit[0] == null && (i = shadowOf(app).getNextStartedActivity()) != null; ) {
                // Intents without a component, such as implicit ones, are skipped rather than
                // dereferenced.
                if (i.getComponent() != null && i.getComponent().getClassName().equals(type.getName())) {
                    hit[0] = i;
                }
            }
            return hit[0] != null;
        }, millis);
        // Still null if nothing matched in time, which callers assert on.
        return hit[0];
    }

    /** The settings screen with its rows laid out; the header row is row 0. */
    static SettingActivity open() {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // The text list is thrown away; the call is made so rows exist as view holders before they
        // are looked up.
        AppHost.collectTexts(settings.listView, new ArrayList<>());
        return settings;
    }

    static View header(SettingActivity settings) {
        AppHost.collectTexts(settings.listView, new ArrayList<>());
        // findViewHolderForAdapterPosition returns null for a row not laid out, hence the
        // collectTexts call first, which also picks up rows rebound after a refresh.
        return settings.listView.findViewHolderForAdapterPosition(0).itemView;
    }

    static void click(View row, int id) {
        row.findViewById(id).performClick();
    }

    /** The app keeps its locale in statics; a test's end lets them go, as the process's end would. */
    @After
    public void letGoLocale() {
        LocaleHelper.persistentLocale = null;
        LocaleHelper.persistentAutoLocale = null;
    }

    static void setOffline(Application app) {
        // Clearing the active network and every registered network, then broadcasting
        // CONNECTIVITY_ACTION, lets both direct checks and the app's receivers see no connection;
        // idle delivers the broadcast on the main looper.
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        shadowOf(cm).clearAllNetworks();
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void homeSettingsButtonOpensHeaderWithNameVersionAndCompany() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppHost.afterApp(app);
        NavigationActivity home = Robolectric.buildActivity(NavigationActivity.class).setup().get();
        home.findViewById(R.id.navigation_set).performClick();
        // Up to 2 s for the click's start to appear among recorded starts.
        Intent intent = startedOf(app, SettingActivity.class, 2000);
        assertNotNull("the settings button starts the settings screen", intent);

        // Built from the captured intent, so the screen gets whatever extras the home button sent.
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, intent).setup().get();
        List<String> texts = new ArrayList<>();
        AppHost.collectTexts(settings.listView, texts);
        // Row 0's texts are read in layout order: app name first, then the version line.
        assertEquals("Vapor Camera", texts.get(0));
        // The version line joins VER., the app's version name and a fixed suffix.
        assertEquals("VER." + LoliCamApplication.getVersionName() + "-de181fc1", texts.get(1));
        assertEquals("Belribex Studio", texts.get(2));
        // Not signed in: the account row offers login; the language panel is added hidden.
        assertEquals(app.getString(R.string.login_set_tit), texts.get(3));
        assertFalse(settings.isFragmentVisible(settings.languageFragment));
        settings.closeButton.performClick();
        assertTrue(settings.isFinishing());
    }

    @Test
    public void settingAdCardsComeFromServerAndOpenTheirLinks() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppHost.afterApp(app);
        // The config fetch the app runs at start stores the ad switches; the home screen loads them.
        new ConfigFetcher().fetchConfig();
        // Polls the User_Infos preference adSetting until the fetch has stored "true", up to 5 s;
        // loadConfig then copies the switches into UserInfoStore.
        AppHost.runUntil(() -> "true".equals(app.getSharedPreferences("User_Infos", 0).getString("adSetting", "")), 5000);
        UserInfoStore.loadConfig(app);

        SettingActivity settings = open();
        // Three items means the header plus the two cards the server returned; the count rises
        // only once the ad request answers.
        assertTrue("two ad cards after the header",
                AppHost.runUntil(() -> settings.adapter.getItemCount() == 3, 5000));
        // The stub server recorded the getSettingAd.php request, so the cards came from the
        // network.
        assertTrue(ApiStubServer.received.stream().anyMatch(r -> r.get("path").endsWith("lolicam/getSettingAd.php")));
        List<String> texts = new ArrayList<>();
        AppHost.collectTexts(settings.listView, texts);
        assertTrue(texts.toString(), texts.contains("Partner app") && texts.contains("A partner site"));

        // The web card (linkType 1) opens its link in the in-app browser.
        AppHost.collectTexts(settings.listView, new ArrayList<>());
        // Adapter position 2 holds the web card, position 1 the app card.
        View card = settings.listView.findViewHolderForAdapterPosition(2).itemView;
        click(card, R.id.txt_down);
        Intent web = startedOf(app, WebActivity.class, 1000);
        assertNotNull(web);
        // The in-app browser receives the card's link as the url extra.
        assertEquals(server + "/web/ad7.html", web.getStringExtra("url"));

        // The app card (linkType 3, a counted ad): shown and clicked events reported, its APK downloaded.
        shadowOf(app).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE);
        // With storage permissions granted just above, the app card's button queues a
        // DownloadManager request.
        click(settings.listView.findViewHolderForAdapterPosition(1).itemView, R.id.txt_down);
        android.app.DownloadManager dm = (android.app.DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        // Exactly one download request, for the card's APK on the stub server.
        assertEquals(1, shadowOf(dm).getRequestCount());
        assertEquals(server + "/files/app.apk", shadowOf(shadowOf(dm).getRequest(0)).getUri().toString());
        assertEquals(app.getString(R.string.start_downloading), ShadowToast.getTextOfLatestToast());
        // Events 11, 12 and 13 must each reach /tj tagged with ad a6; each gets its own 3 s wait,
        // and event is a fresh final variable per pass, so the lambda may capture it.
        for (String event : new String[]{"11", "12", "13"}) {
            assertTrue(event, AppHost.runUntil(() -> ApiStubServer.received.stream().anyMatch(r ->
                    r.get("path").equals("/tj") && event.equals(r.get("eventId")) && "a6".equals(r.get("adId"))), 3000));
        }
    }

    @Test
    public void accountRowLogsInOrOffersLogoutAndStopsOffline() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppHost.afterApp(app);
        SettingActivity settings = open();

        // No account: login through the binding screen.
        click(header(settings), R.id.txt_login);
        Intent login = startedOf(app, BindingActivity.class, 1000);
        assertNotNull(login);
        // The binding screen is started with type extra 1; the relogin after logout uses 0.
        assertEquals(1, login.getIntExtra("type", 0));

        // A WeChat account that is not Pro: the row names it, a click asks before logging out.
        ProUtils.getPreferences(app).edit().putString("pid", "1").putString("puid", "u1").putString("pname", "Ann").commit();
        // HD is switched on here so the logout below can be seen to reset image_quality to 0.
        UserPrefs.setImageQuality(app, 1);
        // refreshAdapter rebinds the rows so the header reads the stored account.
        settings.refreshAdapter();
        TextView row = header(settings).findViewById(R.id.txt_login);
        // The row joins the login_wechat label, a full-width colon, the name and the free-edition
        // label.
        assertEquals(app.getString(R.string.login_wechat) + "：Ann" + app.getString(R.string.login_type_free), row.getText().toString());
        row.performClick();
        // The latest dialog is the logout confirmation opened by the click.
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        assertEquals(app.getString(R.string.login_out_tit), ((TextView) ask.findViewById(R.id.tv_msg)).getText().toString());
        ask.findViewById(R.id.tv_sure).performClick();
        // Confirming signs the device in again through LoginActivity with type 0.
        Intent relogin = startedOf(app, LoginActivity.class, 1000);
        assertNotNull("logout signs the device in again", relogin);
        assertEquals(0, relogin.getIntExtra("type", -1));
        assertEquals("", ProUtils.getPuid(app));
        assertEquals(0, UserPrefs.getPrefs(app).getInt("image_quality", -1));
        assertEquals(app.getString(R.string.login_set_tit), ((TextView) header(settings).findViewById(R.id.txt_login)).getText().toString());

        // Offline: a toast and nothing opens.
        setOffline(app);
        click(header(settings), R.id.txt_login);
        assertEquals(app.getString(R.string.no_network), ShadowToast.getTextOfLatestToast());
        // Null means no start is left in the queue, so the offline click opened nothing.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void hdToggleSendsNonProUserToPaymentOncePerSecond() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppHost.afterApp(app);
        SettingActivity settings = open();
        // The HD toggle is found by its tag rather than by an id.
        TextView hd = (TextView) header(settings).findViewWithTag("imageQuality");
        assertEquals(app.getString(R.string.setting_btn_image_quality_off), hd.getText().toString());

        // Two taps at once: only the first passes the one-second guard.
        hd.performClick();
        hd.performClick();
        // The payment screen is started for a result, so it sits in the for-result queue, not the
        // plain one.
        org.robolectric.shadows.ShadowActivity.IntentForResult pay = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(PaymentActivity.class.getName(), pay.intent.getComponent().getClassName());
        // The result delivered below goes back against this intent and request code.
        assertEquals(9981, pay.requestCode);
        assertNull("the second tap within a second is dropped", shadowOf(settings).getNextStartedActivityForResult());
        // Back from the payment screen unpaid: the edition check grants nothing, HD stays off.
        shadowOf(settings).receiveResult(pay.intent, android.app.Activity.RESULT_CANCELED, null);
        // The header is looked up again, since the result may have rebound the rows.
        hd = (TextView) header(settings).findViewWithTag("imageQuality");
        assertEquals(0, UserPrefs.getPrefs(app).getInt("image_quality", 0));
        assertEquals(app.getString(R.string.setting_btn_image_quality_off), hd.getText().toString());
    }

    @Test
    public void privacyAgreementAndHelpOpenTheirPagesInTheBrowser() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppHost.afterApp(app);
        SettingActivity settings = open();
        View header = header(settings);

        click(header, R.id.txt_privacy);
        // The privacy URL is whatever ApiClient.getUserToken returns and the agreement URL
        // whatever getUserSecret returns, each opened in WebActivity within 500 ms.
        assertEquals(ApiClient.getUserToken(), startedOf(app, WebActivity.class, 500).getStringExtra("url"));
        click(header, R.id.txt_user_agreement);
        assertEquals(ApiClient.getUserSecret(), startedOf(app, WebActivity.class, 500).getStringExtra("url"));
        assertTrue(ApiClient.getUserSecret().contains("protocol"));
        click(header, R.id.txt_help);
        assertEquals(AppConstants.helpUrl, startedOf(app, WebActivity.class, 500).getStringExtra("url"));
        assertTrue(AppConstants.helpUrl.contains("help"));
    }

    @Test
    public void shareIconsGoThroughShareSdkAndReportItsAnswer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppHost.afterApp(app);
        SettingActivity settings = open();
        int[] icons = {R.id.igv_qq, R.id.igv_qzone, R.id.igv_weixin, R.id.igv_pyq, R.id.igv_sina};
        // Parallel arrays: the platform at index i prefixes the failure toast for the icon at
        // index i.
        String[] platforms = {"QQ", "QZONE", "WEIXIN", "WEIXIN_CIRCLE", "SINA"};
        for (int i = 0; i < icons.length; i++) {
            // Looking the header up on each pass keeps the click on the currently bound row.
            click(header(settings), icons[i]);
            // Idling delivers the share SDK's posted answer before the toast is read.
            shadowOf(android.os.Looper.getMainLooper()).idle();
            // The stand-in has no share client, so each share ends in the failure toast.
            assertEquals(platforms[i] + app.getString(R.string.sharephoto_msg_fail), ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void languageRowOpensPanelAndChosenLocaleIsStoredAndApplied() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppHost.afterApp(app);
        SettingActivity settings = open();
        TextView language = header(settings).findViewById(R.id.txt_language);
        // performClick fires the listener even on a GONE view, so the panel can still be opened
        // here.
        assertEquals("only the Google Play edition shows the row", View.GONE, language.getVisibility());

        language.performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(settings.isFragmentVisible(settings.languageFragment));
        LanguageFragment panel = settings.languageFragment;
        // Lays out the panel's list so position 2 has a view holder to click.
        AppHost.collectTexts(panel.languageList, new ArrayList<>());
        // Position 2 is the zh_TW entry, as the stored language and country below show; position 0
        // is auto.
        panel.languageList.findViewHolderForAdapterPosition(2).itemView.performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();

        assertEquals("zh", PreferenceManager.getDefaultSharedPreferences(app).getString("app_locale_language", ""));
        assertEquals("TW", PreferenceManager.getDefaultSharedPreferences(app).getString("app_locale_country", ""));
        assertFalse(LocaleHelper.isPersistentAutoLocale(app));
        // The choice is applied to the activity's resources at once, not only stored.
        assertEquals(new Locale("zh", "TW"), settings.getResources().getConfiguration().locale);
        assertEquals(2, panel.languageAdapter.selectedIndex);

        // Back first closes the panel, then the screen.
        settings.onBackPressed();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The first back only hides the panel; the activity stays open.
        assertFalse(settings.isFragmentVisible(settings.languageFragment));
        assertFalse(settings.isFinishing());

        // Opened again, the panel marks the stored choice.
        assertEquals(2, open().languageFragment.languageAdapter.selectedIndex);

        // Auto follows the system again.
        language.performClick();
        AppHost.collectTexts(panel.languageList, new ArrayList<>());
        // Position 0 turns auto back on, so the app follows the system locale.
        panel.languageList.findViewHolderForAdapterPosition(0).itemView.performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(LocaleHelper.isPersistentAutoLocale(app));
    }

    /**
     * The qualifiers start the device in zh_TW; LazyApplication ON defers creating the Application
     * until getApplication is first called, so letGoLocale runs before it.
     */
    @Test
    @Config(qualifiers = "zh-rTW")
    @LazyApplication(LazyApplication.LazyLoad.ON)
    public void settingsShowTraditionalThenSimplifiedChineseFollowingThePhone() throws Exception {
        // A new process on a zh_TW phone: the app starts without the last test's locale cache.
        letGoLocale();
        Application app = RuntimeEnvironment.getApplication();
        AppHost.afterApp(app);
        List<String> texts = new ArrayList<>();
        AppHost.collectTexts(open().listView, texts);
        assertEquals("蒸汽波相機", texts.get(0));
        assertTrue(texts.toString(), texts.contains("登入") && texts.contains("隱私權政策"));

        // The phone switches to simplified Chinese: the system tells the Application, as it would.
        RuntimeEnvironment.setQualifiers("zh-rCN");
        // setQualifiers changes the device configuration, and the test then hands a copy of the
        // new configuration to the Application through onConfigurationChanged.
        app.onConfigurationChanged(new Configuration(app.getResources().getConfiguration()));
        texts.clear();
        // A new settings screen is opened so its rows are built with the new strings.
        AppHost.collectTexts(open().listView, texts);
        assertEquals("蒸汽波相机", texts.get(0));
        assertTrue(texts.toString(), texts.contains("登录") && texts.contains("隐私政策"));
    }
}
