/*
 * Walks from the home screen's photo button into MainActivity and checks BaseActivity's fragment
 * helpers there: both fragments found by class name, the picker in fragment_container, and
 * visibility switched by the picker's camera-back view and by back.
 */
package com.belribex.lolicam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;

import com.belribex.vapor.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * BaseActivity's fragment helpers as the main screen uses them: the camera and the picker added
 * into one container, the picker slid away for the camera, and back toggling it in again.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreenFragmentsTest {
    static String server;

    @BeforeClass
    public static void host() throws Exception {
        server = AppHost.beforeApp();
    }

    @Test
    public void pickerLeavesForTheCameraAndBackBringsItIn() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppHost.afterApp(app);
        // Granted before the main screen is built, so its setup sees camera access.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // The home screen's photo button opens the main screen.
        NavigationActivity home = Robolectric.buildActivity(NavigationActivity.class, new Intent(app, NavigationActivity.class)).setup().get();
        home.photoButton.performClick();
        // Robolectric records the start instead of launching it, so the test builds MainActivity
        // itself from the recorded intent.
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();

        // findFragment is keyed by each fragment's class name.
        assertSame(main.cameraFragment, main.findFragment(PreviewFragment.class.getName()));
        assertSame(main.galleryFragment, main.findFragment(SelectPhotoFragment.class.getName()));
        assertEquals(R.id.fragment_container, main.galleryFragment.getId());
        // Right after setup both fragments count as visible.
        assertTrue(main.isFragmentVisible(main.cameraFragment) && main.isFragmentVisible(main.galleryFragment));

        main.galleryFragment.cameraBackView.performClick();
        assertFalse("the picker slid away", main.isFragmentVisible(main.galleryFragment));
        // Back with the picker hidden shows it again instead of finishing the activity, as the
        // last assertion checks.
        main.onBackPressed();
        assertTrue("back brings the picker in", main.isFragmentVisible(main.galleryFragment));
        assertFalse(main.isFinishing());
    }
}
