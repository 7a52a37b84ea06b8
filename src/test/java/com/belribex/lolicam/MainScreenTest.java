/*
 * Robolectric tests drive MainActivity through its first start: the camera and gallery fragments,
 * the privacy consent dialog tagged "reminder", and the storage permission flow inside the
 * gallery. Each test gets its Application prepared by AppHost and SplashTest.freshProcess in
 * start, then builds the activity with open. The privacy helper polls through SplashTest.settle
 * until a showing dialog appears. The answer helper feeds the last permission request back into
 * the activity as a system reply would. Together they let tests click through consent, refusal, a
 * second refusal and a grant made later in settings.
 */
package com.belribex.lolicam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.TextView;

import com.belribex.vapor.R;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** The main screen: its camera and gallery, the privacy consent, the permission dialog, payment results. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    /**
     * Set again in start before every test; open and the preference checks read through it.
     */
    Application app;

    /**
     * Runs once for the class, before any test's Application exists; start pairs it with
     * AppHost.afterApp on each test's Application.
     */
    @BeforeClass
    public static void host() throws Exception {
        AppHost.beforeApp();
    }

    @Before
    public void start() {
        app = RuntimeEnvironment.getApplication();
        AppHost.afterApp(app);
        // Called after afterApp so that each test begins from the state SplashTest.freshProcess
        // sets up; the first-start assertions depend on it.
        SplashTest.freshProcess();
    }

    /** The main screen as the home screen's photo button opens it. */
    ActivityController<MainActivity> open() {
        // setup() carries the activity through create, start and resume, so its fragments are
        // attached when this returns.
        return Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup();
    }

    /** The privacy dialog showing on the screen, other than the one given. */
    static PrivacyDialog privacy(MainActivity main, PrivacyDialog not) throws Exception {
        // A one-element array lets the lambda hand back the dialog it found, since a lambda may
        // only read effectively final locals.
        PrivacyDialog[] found = new PrivacyDialog[1];
        // The condition holds only for a reminder fragment that is not `not` and whose dialog is
        // showing. After a refusal the caller passes the old dialog, so it waits for its
        // replacement instead of matching the old one again; null accepts any showing dialog.
        assertTrue("privacy dialog", SplashTest.settle(() -> (found[0] = (PrivacyDialog) main.getSupportFragmentManager()
                .findFragmentByTag("reminder")) != null && found[0] != not && found[0].getDialog().isShowing()));
        // Reached only when settle returned true, so this is non-null.
        return found[0];
    }

    static String text(View view, int id) {
        // Throws ClassCastException if the id names a view that is not a TextView, and
        // NullPointerException if the view has no child with that id.
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Answers the activity's last permission request as the system does, for every permission alike. */
    static void answer(Activity main, int result) {
        // Throws NullPointerException if the activity has requested nothing yet, so call it right
        // after the click that asks.
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        // Every requested permission gets the same result; for example two storage permissions
        // answered PERMISSION_DENIED give {-1, -1}.
        int[] results = new int[request.requestedPermissions.length];
        java.util.Arrays.fill(results, result);
        // These two extras are the keys the framework's Activity reads when it unpacks a
        // permission reply.
        Intent answer = new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, request.requestedPermissions)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results);
        // dispatchRequestPermissionsResult is not public API, so it is called by reflection. The
        // reply then runs through the activity's normal result handling instead of a direct
        // onRequestPermissionsResult call.
        ReflectionHelpers.callInstanceMethod(Activity.class, main, "dispatchRequestPermissionsResult",
                ReflectionHelpers.ClassParameter.from(int.class, request.requestCode),
                ReflectionHelpers.ClassParameter.from(Intent.class, answer));
    }

    @Test
    public void firstStartShowsCameraAndGalleryAndAsksPrivacyConsentOnce() throws Exception {
        // The gallery is the visible fragment in fragment_container, and the camera fragment is
        // added alongside it.
        MainActivity main = open().get();
        assertTrue(main.cameraFragment.isAdded());
        assertTrue(main.isFragmentVisible(main.galleryFragment));
        assertEquals(R.id.fragment_container, main.galleryFragment.getId());

        // null: on a first start any showing reminder counts.
        PrivacyDialog dialog = privacy(main, null);
        assertEquals(main.getString(R.string.reminder), text(dialog.getView(), R.id.privacy_title));
        assertEquals(main.getString(R.string.privacy_hint), text(dialog.getView(), R.id.privacy_message));
        // Agreeing writes is_installed and marks the application ready. Storage has not been
        // granted, so the gallery then shows its hint.
        dialog.getView().findViewById(R.id.privacy_agree).performClick();
        assertTrue(PreferenceHelper.getInstance(app).prefs.getBoolean("is_installed", false));
        assertTrue(((LoliCamApplication) app).isReady());
        // Storage is not granted: the picker shows its permission hint.
        assertEquals(View.VISIBLE, main.galleryFragment.permissionLayout.getVisibility());

        // A second activity in the same process finds is_installed true and adds no reminder.
        MainActivity later = open().get();
        assertNull(later.getSupportFragmentManager().findFragmentByTag("reminder"));
    }

    @Test
    public void refusingPrivacyAsksOnceMoreAndRefusingAgainCloses() throws Exception {
        MainActivity main = open().get();
        PrivacyDialog first = privacy(main, null);
        first.getView().findViewById(R.id.privacy_disagree).performClick();
        // Waits for a reminder other than the first; this confirm dialog has its own message and a
        // disagree-and-exit button.
        PrivacyDialog confirm = privacy(main, first);
        assertEquals(main.getString(R.string.privacy_confirm_hint), text(confirm.getView(), R.id.privacy_message));
        assertEquals(main.getString(R.string.disagree_and_exit), text(confirm.getView(), R.id.privacy_disagree));
        confirm.getView().findViewById(R.id.privacy_disagree).performClick();
        // The second refusal finishes the activity and leaves is_installed false, so the next
        // start asks again.
        assertTrue(main.isFinishing());
        assertFalse(PreferenceHelper.getInstance(app).prefs.getBoolean("is_installed", false));

        // The next start asks again; agreeing on the second dialog installs.
        MainActivity again = open().get();
        PrivacyDialog first2 = privacy(again, null);
        first2.getView().findViewById(R.id.privacy_disagree).performClick();
        // The first refusal is followed by agreement on the confirm dialog, which keeps the
        // activity open and installs.
        privacy(again, first2).getView().findViewById(R.id.privacy_agree).performClick();
        assertFalse(again.isFinishing());
        assertTrue(PreferenceHelper.getInstance(app).prefs.getBoolean("is_installed", false));
    }

    @Test
    public void secondStorageRefusalShowsThePermissionDialogAndGrantingInSettingsHidesTheHint() throws Exception {
        ActivityController<MainActivity> controller = open();
        MainActivity main = controller.get();
        privacy(main, null).getView().findViewById(R.id.privacy_agree).performClick();
        // The hint's button that asks for storage; it is clicked twice below within the same
        // activity.
        View openPermission = main.galleryFragment.getView().findViewById(R.id.tv_open_permission);

        openPermission.performClick();
        // One denial only: no PermissionDialog yet.
        answer(main, PackageManager.PERMISSION_DENIED);
        assertFalse("no dialog at the first refusal", ShadowDialog.getLatestDialog() instanceof PermissionDialog);

        openPermission.performClick();
        // The second denial in the same activity brings up PermissionDialog with the storage
        // title.
        answer(main, PackageManager.PERMISSION_DENIED);
        assertTrue(ShadowDialog.getLatestDialog() instanceof PermissionDialog);
        PermissionDialog dialog = (PermissionDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(main.getString(R.string.permissions_setting_dialog_storage_title), dialog.titleView.getText().toString());

        // The user goes to the settings, grants storage and comes back.
        dialog.okView.performClick();
        // Pressing ok closes the dialog.
        assertFalse(dialog.isShowing());
        // Granting on the shadow application and then pausing and resuming mimics a return from
        // settings. The gallery checks again on resume and hides its hint.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        controller.pause().resume();
        assertEquals(View.GONE, main.galleryFragment.permissionLayout.getVisibility());
    }
}
