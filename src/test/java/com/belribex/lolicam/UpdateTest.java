/*
 * Runs the settings screen's update check against ApiStubServer under Robolectric. With the
 * update.json file's own text served, the update row ends in the update_toast_newversion toast.
 * With a newer version served through setData, it opens UpdateDialog, whose OK button leads to a
 * download, an MD5 check and NotificationActivity. servedVersionBack puts the file's text back
 * after every test, so updateDialog's override does not carry into the next test. The last test
 * answers the storage request as denied and expects the settings prompt.
 */
package com.belribex.lolicam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.TextView;

import com.belribex.stubserver.ApiStubServer;
import com.belribex.vapor.R;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

/** The update check of the settings screen, its dialog, the APK download and the notification screen. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
    /**
     * The two storage permissions, in the order whose two-entry result array the denial test
     * passes to onRequestPermissionsResult.
     */
    static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};

    @BeforeClass
    public static void host() throws Exception {
        AppHost.beforeApp();
    }

    @After
    public void servedVersionBack() throws Exception {
        // Restores update.json's text from the data folder after each test. setData overrides last
        // until the server stops, so a 9.0 left by updateDialog would make the next test's update
        // row open the dialog instead of showing the toast.
        ApiStubServer.setData("update.json", new String(Files.readAllBytes(Paths.get("stubs/com/belribex/stubserver/data/update.json")), "UTF-8"));
    }

    /** The settings screen after its update row was clicked with a newer version served. */
    static Dialog updateDialog(Application app) throws Exception {
        // The stub's update answer compares this version with the app's, sends code 1 when it is
        // newer, and adds the size, MD5 and url of data/files/app.apk.
        ApiStubServer.setData("update.json", "{\"version\": \"9.0\", \"forceUpdate\": \"0\", \"description\": \"Faster.\", \"file\": \"app.apk\"}");
        SettingActivity settings = SettingTest.open();
        SettingTest.click(SettingTest.header(settings), R.id.txt_update);
        // The dialog only appears after the server's reply, so runUntil repeats the check with a
        // limit of 5000 rather than checking once; assertTrue fails if the check never holds.
        assertTrue(AppHost.runUntil(() -> ShadowDialog.getLatestDialog() instanceof UpdateDialog
                && ShadowDialog.getLatestDialog().isShowing(), 5000));
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void updateRowTellsNewestOrShowsDialogWhoseOkDownloadsCheckedApk() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppHost.afterApp(app);
        SettingActivity current = SettingTest.open();
        // This first click is served the file's own update.json, so the stub finds no newer
        // version and replies code 0 with empty data.
        SettingTest.click(SettingTest.header(current), R.id.txt_update);
        String newest = app.getString(R.string.update_toast_newversion);
        assertTrue("same version served", AppHost.runUntil(() -> newest.equals(ShadowToast.getTextOfLatestToast()), 5000));

        // Storage is granted first, so the OK click below goes to the download instead of to the
        // permission request used in the last test.
        shadowOf(app).grantPermissions(STORAGE);
        Dialog dialog = updateDialog(app);
        assertEquals(app.getString(R.string.update_tit) + "(9.0)", ((TextView) dialog.findViewById(R.id.txt_tit)).getText().toString());
        assertTrue(((TextView) dialog.findViewById(R.id.umeng_update_content)).getText().toString().contains("Faster."));
        // The old APK is deleted so the MD5 compared below can only come from this download, and
        // its folder is created so the download has a place to write.
        new File(AppConstants.getUpdateApkPath()).delete();
        new File(AppConstants.getUpdateApkPath()).getParentFile().mkdirs();
        dialog.findViewById(R.id.umeng_update_id_ok).performClick();

        // Downloaded and its MD5 checked: the install screen is opened.
        Intent notice = SettingTest.startedOf(app, NotificationActivity.class, 5000);
        assertNotNull(notice);
        // Type "1" is the install notice; the second test sends type "2" for the retry after a
        // failed check.
        assertEquals("1", notice.getStringExtra("type"));
        // After loadConfig, updateConfig is read as the stored update reply, and its md5 must
        // equal the MD5 of the file that was written.
        UserInfoStore.loadConfig(app);
        assertEquals(AppUtils.parseUserResponse(UserInfoStore.updateConfig).getData().getMd5(),
                FileUtils.fileMd5(AppConstants.getUpdateApkPath()));
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // 1325 is the id under which the install notification is looked up.
        assertNotNull("install notice posted", shadowOf(nm).getNotification(1325));
    }

    @Test
    public void installNoticeOpensInstallerAndRetryNoticeDownloadsAgain() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppHost.afterApp(app);
        // AppConstants keeps the storage root of the first test of the run; this test's root is another.
        File apk = new File(android.os.Environment.getExternalStorageDirectory(), "update.apk");
        apk.getParentFile().mkdirs();
        new File(AppConstants.getUpdateApkPath()).getParentFile().mkdirs();
        // A few bytes are enough, because this part asserts only the installer intent and no MD5.
        try (FileOutputStream out = new FileOutputStream(apk)) {
            out.write("apk".getBytes());
        }
        Intent install = new Intent(app, NotificationActivity.class).putExtra("type", "1").putExtra("typeStr", apk.getPath());
        // create() alone is used: the installer is expected to start, and the screen to finish,
        // during onCreate.
        NotificationActivity screen = Robolectric.buildActivity(NotificationActivity.class, install).create().get();
        Intent installer = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        assertEquals("application/vnd.android.package-archive", installer.getType());
        // The APK goes out as a content URI under the app's ".fileprovider" authority, not as a
        // file URI.
        assertEquals("content", installer.getData().getScheme());
        assertEquals(app.getPackageName() + ".fileprovider", installer.getData().getAuthority());
        assertTrue(screen.isFinishing());

        // The retry notice (a failed check) downloads again and checks against the stored update info.
        updateDialog(app).dismiss();
        // The check run by updateDialog leaves updateConfig holding the 9.0 reply, whose url is
        // the stub's /files/app.apk.
        String url = AppUtils.parseUserResponse(UserInfoStore.updateConfig).getData().getUrl();
        // Deleted so the retry has to download again before its MD5 check can pass.
        new File(AppConstants.getUpdateApkPath()).delete();
        Intent retry = new Intent(app, NotificationActivity.class).putExtra("type", "2").putExtra("typeStr", url);
        Robolectric.buildActivity(NotificationActivity.class, retry).create();
        Intent notice = SettingTest.startedOf(app, NotificationActivity.class, 5000);
        assertNotNull("a good download leads to the installer, not to another retry", notice);
        assertEquals("1", notice.getStringExtra("type"));
    }

    @Test
    public void deniedStoragePermissionShowsSettingsPrompt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppHost.afterApp(app);
        Dialog update = updateDialog(app);
        update.findViewById(R.id.umeng_update_id_ok).performClick();
        // activeInstance is the settings screen that updateDialog opened; its fragment manager
        // holds the permission fragment tagged "c10".
        SettingActivity settings = SettingActivity.activeInstance;
        PermissionRequester.PermissionFragment asker = (PermissionRequester.PermissionFragment)
                settings.getSupportFragmentManager().findFragmentByTag("c10");
        assertNotNull("storage is asked for", asker);
        // Both entries are denied, as if the user refused the system prompt; the array has one
        // result per name in STORAGE.
        asker.onRequestPermissionsResult(10002, STORAGE, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});

        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt instanceof PermissionDialog && prompt.isShowing());
        assertEquals(app.getString(R.string.permissions_setting_dialog_storage_title),
                ((PermissionDialog) prompt).titleView.getText().toString());
        ((PermissionDialog) prompt).okView.performClick();
        // The prompt's OK button also dismisses it.
        assertTrue(!prompt.isShowing());
    }
}
