/*
 * Exercises the camera screen reached from the home screen's camera button, with no camera present
 * and the camera permission not granted. openCamera rebuilds that path for every test: it resets
 * the statics, builds NavigationActivity, takes the intent its button starts, builds MainActivity
 * from it and returns its PreviewFragment. The tests then work on that fragment's views and
 * fields. Where a shot needs a frame, they set permissionGranted, swap the preview's renderer for
 * a FilterChain that hands the texture back unchanged, call processFrame by hand and wait for the
 * CutpasteActivity intent.
 */
package com.belribex.lolicam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;

import com.belribex.vapor.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/** The camera screen's UI around the engine (no camera here) and its filter strip. */
@RunWith(RobolectricTestRunner.class)
public class CameraScreenTest {

    /**
     * Runs once per class before the Application is created, so the stub address is in place for
     * the app.
     */
    @BeforeClass
    public static void host() throws Exception {
        AppHost.beforeApp();
    }

    /** The camera screen as home's camera button opens it (camera permission not granted). */
    static PreviewFragment openCamera(Application app) throws Exception {
        // afterApp runs on each open, so preference statics from an earlier test do not carry into
        // the camera screen.
        AppHost.afterApp(app);
        NavigationActivity home = Robolectric.buildActivity(NavigationActivity.class).setup().get();
        home.findViewById(R.id.navigation_rf_camera).performClick();
        // getNextStartedActivity is read without running the looper, so the camera button has to
        // start MainActivity during the click itself.
        Intent intent = shadowOf(app).getNextStartedActivity();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // MainActivity holds both the camera and the picker fragments; on this path only the
        // camera is shown.
        assertTrue("the picker stays hidden", main.galleryFragment.isHidden());
        return main.cameraFragment;
    }

    @Test
    public void withoutCameraCaptureShowsPermissionPageAndLensButtonComesBack() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PreviewFragment camera = openCamera(app);
        View root = camera.getView();
        // Before any capture the permission page is not inflated, so the button is not found at
        // all.
        assertNull(root.findViewById(R.id.btn_open_permission));
        // Full screen, the start: no cover over the preview. 3:4 covers only the strips outside.
        assertEquals(0, camera.topCover.getHeight() + camera.bottomCover.getHeight());
        // Switches from full screen to 3:4, which places covers over the strips outside the crop.
        camera.setRatio(camera.ratioOption1, 1);
        // The covers are laid out after the ratio change, so this polls until the top cover's
        // bottom reaches cropTop. The top cover then spans 0 to cropTop.
        assertTrue(AppHost.runUntil(() -> camera.topCover.getBottom() == camera.cropTop, 2000));
        assertEquals(0, camera.topCover.getTop());
        // cropBottom counts from the root's bottom edge: with a root 640 high and cropBottom 100,
        // the bottom cover starts at y = 540.
        assertEquals(root.getHeight() - camera.cropBottom, camera.bottomCover.getTop());

        // Without the permission, capture brings up the permission page; only after this click is
        // its button found and shown.
        root.findViewById(R.id.btn_capture).performClick();
        View open = root.findViewById(R.id.btn_open_permission);
        assertNotNull("permission page shown", open);
        assertTrue(open.isShown());
        open.performClick();
        // The page's button opens the system settings screen with ACTION_SETTINGS.
        assertEquals(Settings.ACTION_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());

        // The lens switch finds no camera and gives the button back.
        camera.switchButton.performClick();
        // Polls up to 2 s for the button to become clickable again once the switch finds no
        // camera.
        assertTrue(AppHost.runUntil(camera.switchButton::isClickable, 2000));

        // Cancel leaves the camera for the picker.
        root.findViewById(R.id.btn_cancel).performClick();
        // Cancel shows the picker fragment of the same MainActivity.
        assertFalse(((MainActivity) camera.getActivity()).galleryFragment.isHidden());
    }

    @Test
    public void beautyMoreCountdownAndBlingPanelsSetTheirValues() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PreviewFragment camera = openCamera(app);
        View root = camera.getView();
        // The screen starts on beauty level 2.
        assertEquals(35f, camera.adjustment.beauty, 0f);
        // Beauty level 2 corresponds to 35 on the 0 to 100 scale, and level 4 to 80.
        assertTrue(camera.beautifyLevel2.isSelected());
        root.findViewById(R.id.btn_beautify).performClick();
        assertEquals(View.VISIBLE, camera.beautifyLayout.getVisibility());
        // Selecting level 4 moves the selection, so level 2 is no longer selected.
        camera.beautifyLevel4.performClick();
        assertEquals(80f, camera.adjustment.beauty, 0f);
        assertFalse(camera.beautifyLevel2.isSelected());

        // A shot (the camera opened; the frame's GL read does nothing here) opens the editor with
        // beauty on its 0 to 1 scale.
        camera.permissionGranted = true;
        // With permissionGranted set by hand, capture goes on to wait for a frame instead of
        // showing the permission page.
        root.findViewById(R.id.btn_capture).performClick();
        // The renderer is replaced after the click and before the frame arrives; returning the
        // input texture skips real GL drawing.
        camera.cameraPreview.renderer = new FilterChain() {
            @Override
            public int drawAndRead(int texture, ByteBuffer frame) {
                return texture;
            }
        };
        // A single 8 x 8 frame with a null buffer is enough for the pending shot to be taken and
        // the editor started.
        camera.cameraPreview.processFrame(camera.cameraPreview.textureId, null, 0, 0, 8, 8);
        Intent editor = AppHost.nextStarted(app, 2000);
        assertEquals(CutpasteActivity.class.getName(), editor.getComponent().getClassName());
        // Beauty 80 reaches the editor as 0.8 in the cameraAdjustBeauty extra, that is, divided by
        // 100.
        assertEquals(0.8f, editor.getFloatExtra("cameraAdjustBeauty", 0f), 0f);

        // More: the countdown option is kept for the next start.
        camera.moreButton.performClick();
        // The more panel becomes visible before its countdown row is clicked.
        assertEquals(View.VISIBLE, camera.moreLayout.getVisibility());
        camera.autoCountLayout.performClick();
        assertTrue(camera.autoCountButton.isSelected() && camera.delayCountEnabled);
        // The option is stored as the string "true" under the key isCount, where the next start
        // can read it.
        assertEquals("true", PreferenceHelper.getStringPref(app, "isCount"));

        // Bling closes the more panel; its bar sets the preview's bling.
        camera.blingButton.performClick();
        // Opening bling hides the more panel as INVISIBLE, not GONE.
        assertEquals(View.VISIBLE, camera.blingLayout.getVisibility());
        assertEquals(View.INVISIBLE, camera.moreLayout.getVisibility());
        // setProgress calls the bar's listener during the call, so bling is 60 without idling the
        // looper.
        camera.blingSeekBar.setProgress(60);
        assertEquals(60f, camera.adjustment.bling, 0f);
    }

    @Test
    public void aShotAfterThePreviewFramesGrewStillOpensTheEditor() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PreviewFragment camera = openCamera(app);
        camera.permissionGranted = true;
        camera.cameraPreview.renderer = new FilterChain() {
            @Override
            public int drawAndRead(int texture, ByteBuffer frame) {
                return texture;
            }
        };
        // A shot on small frames, then one after the preview size grew (as on another lens).
        for (int size : new int[]{8, 16}) {
            // Reset before each click so the previous shot's time does not hold back the next one.
            camera.lastShotTime = 0;
            camera.getView().findViewById(R.id.btn_capture).performClick();
            // The 8 x 8 frame comes first, then a 16 x 16 one; the larger frame after a smaller
            // one must still lead to the editor.
            camera.cameraPreview.processFrame(camera.cameraPreview.textureId, null, 0, 0, size, size);
            Intent editor = AppHost.nextStarted(app, 2000);
            assertEquals(CutpasteActivity.class.getName(), editor.getComponent().getClassName());
        }
    }

    @Test
    public void filterStripListsShippedFiltersAndAppliesTheTappedOne() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PreviewFragment camera = openCamera(app);
        camera.getView().findViewById(R.id.btn_filter).performClick();
        assertEquals(View.VISIBLE, camera.filterContainer.getVisibility());
        FilterFragment strip = camera.filterFragment;
        List<String> names = new ArrayList<>();
        // The list from a/150_...nf, and filter "1" preselected with its intensity from its package.
        assertTrue(AppHost.runUntil(() -> {
            // The list is cleared and rebuilt on every poll, so names holds only the latest pass.
            // collectTexts also lays out the RecyclerView so its rows exist.
            names.clear();
            AppHost.collectTexts(strip.filterRecyclerView, names);
            return camera.filter != null && names.size() == 3;
        }, 5000));
        // The wait above ends only when there are three row texts and camera.filter has been set;
        // the names are in adapter order.
        assertEquals("[Original, Warm, Dream]", names.toString());
        // The preselected filter "1" sets the intensity bar to 80.
        assertEquals(80, strip.alphaSeekBar.getProgress());
        assertNotNull("lookup image read from the package", camera.filter.data);

        // The view holder exists because collectTexts laid the rows out during the wait.
        strip.filterRecyclerView.findViewHolderForAdapterPosition(2).itemView.performClick();
        assertEquals("Dream", camera.currentFilter.getName());
        // Choosing "Dream" sets blur 30 and vignette 20 and moves the intensity bar to 0.
        assertEquals(30f, camera.adjustment.blur, 0f);
        assertEquals(20f, camera.adjustment.vignette, 0f);
        assertEquals(0, strip.alphaSeekBar.getProgress());

        // Position 0, "Original", clears the filter, hides the intensity bar and brings vignette
        // back to 0.
        strip.filterRecyclerView.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertNull(camera.filter);
        assertEquals(View.GONE, strip.alphaSeekBar.getVisibility());
        assertFalse(camera.adjustment.vignette != 0f);
    }
}
