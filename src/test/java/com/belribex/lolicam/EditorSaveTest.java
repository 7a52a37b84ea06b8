/*
 * Robolectric tests of the editor's save path. A save click shows a LoadingDialog, disables the
 * save button and starts HdService with a messenger, filter, adjustment and a PageItem of layers.
 * save() reads that intent back; the tests check the layers, then run the service's onHandleIntent
 * themselves on a trimmed page and check how the editor reacts to the reply. Each test first waits
 * for the photo to be on the canvas background. The last test picks a filter and checks that grain
 * is scaled by outputScale only in the sent copy, so repeated saves send the same value.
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
import android.graphics.BitmapFactory;
import android.os.Parcel;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.belribex.hd.HdService;
import com.belribex.vapor.R;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedLooper;

import java.io.File;

/**
 * The save button: the editor's layers, filter and adjustments handed to the full-size render
 * service (which stops at its OpenGL filter step here, so only a page without the photo is rendered).
 */
@RunWith(RobolectricTestRunner.class)
public class EditorSaveTest {

    @BeforeClass
    public static void host() throws Exception {
        AppHost.beforeApp();
    }

    @After
    public void looperChecksBack() {
        ShadowPausedLooper.setIgnoreUncaughtExceptions(false);
    }

    /** Clicks save and answers the render request the editor started, read back from a parcel. */
    static Intent save(Application app, CutpasteActivity editor) throws Exception {
        // The save click must show the LoadingDialog right away, before any service has been
        // started.
        editor.downButton.performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof LoadingDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        Intent[] started = new Intent[1];
        // Each getNextStartedService call takes one intent off the queue, so a second save() in
        // the same test gets the second start, not the first again.
        AppHost.runUntil(() -> (started[0] = shadowOf(app).getNextStartedService()) != null, 3000);
        assertNotNull("the save starts the render service", started[0]);
        // Writing the intent to a Parcel and reading it back gives new objects, as crossing to the
        // service would. The test can then change the page without touching the editor's state,
        // and every extra is proved parcelable.
        Parcel parcel = Parcel.obtain();
        started[0].writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent sent = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        // The extras are read with HdService's class loader so that the app's Parcelable types,
        // such as PageItem and HdLayer, can be rebuilt by getParcelableExtra.
        sent.setExtrasClassLoader(HdService.class.getClassLoader());
        return sent;
    }

    @Test
    public void saveSendsLayersOfThePhotoToTheRenderService() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppHost.afterApp(app);
        CutpasteActivity editor = EditorOpenTest.open(app);
        // Saving needs the photo decoded onto the background view, so the test waits up to 3 s for
        // its drawable.
        AppHost.runUntil(() -> editor.canvasFragment.bgView.getDrawable() != null, 3000);

        Intent sent = save(app, editor);
        assertEquals(HdService.class.getName(), sent.getComponent().getClassName());
        assertEquals("com.belribex.action.HD", sent.getAction());
        // The button stays disabled until the service's reply arrives.
        assertFalse(editor.downButton.isEnabled());
        assertNotNull(sent.getParcelableExtra("com.belribex.extra.messenger"));
        assertNull("no filter chosen", sent.getParcelableExtra("com.belribex.extra.filter"));
        assertNotNull(sent.getParcelableExtra("com.belribex.extra.adjustment"));
        PageItem page = sent.getParcelableExtra("com.belribex.extra.hdcanvas");
        assertTrue(page.title, page.title.startsWith(AppStorage.getSaveDir(editor).toString()) && page.title.endsWith(".jpg"));
        // index and size act as the page's width and height, as the 1080x810 render below sets
        // them.
        assertTrue(page.index > 0 && page.size > 0);
        // A 40 px photo is rendered at the 800 px floor.
        assertEquals(800, page.getPosition());
        // White fill, then the photo, which alone is filtered.
        assertEquals(2, page.items.size());
        HdLayer fill = page.items.get(0);
        assertNull(fill.path);
        // The fill layer's first gradient colour is opaque white in ARGB.
        assertEquals(0xffffffff, fill.gradientColors[0]);
        HdLayer photo = page.items.get(1);
        assertEquals(EditorOpenTest.photo(app), photo.path);
        assertEquals(1, photo.blendType);
        assertEquals(1.0F, photo.alpha, 0F);
        // The photo's frame spans the whole page width.
        assertEquals(page.index, photo.frame.width());
        assertTrue(photo.cropRect.width() > 0);

        // The render, on a 1080x810 page with a long side of 1000 and without the photo (its
        // filter step needs OpenGL), writes the JPEG; its reply shows the share page and gives
        // the save button back.
        page.index = 1080;
        page.size = 810;
        page.setPosition(1000);
        page.items.remove(photo);
        sent.putExtra("com.belribex.extra.hdcanvas", page);
        // onHandleIntent is called directly on the test thread, so the render finishes before the
        // next line; its reply still reaches the editor through the messenger and looper.
        Robolectric.buildService(HdService.class).create().get().onHandleIntent(sent);
        assertTrue(new File(page.title).length() > 0);
        AppHost.runUntil(() -> editor.shareFragment != null && editor.isFragmentShown(editor.shareFragment), 2000);
        assertTrue(editor.isFragmentShown(editor.shareFragment));
        // The reply closes the loading dialog and enables the save button again.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(editor.downButton.isEnabled());
    }

    @Test
    public void savingDialogShowsItsIconAtFrameSizeAndClosesOnAFailedWrite() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppHost.afterApp(app);
        CutpasteActivity editor = EditorOpenTest.open(app);
        AppHost.runUntil(() -> editor.canvasFragment.bgView.getDrawable() != null, 3000);
        Intent sent = save(app, editor);
        // The icon's frames lie in the unqualified drawable folder.
        int frameWidth = BitmapFactory.decodeResource(app.getResources(), R.drawable.loading_1).getWidth();
        LoadingDialog dialog = (LoadingDialog) ShadowDialog.getLatestDialog();
        // The loading icon's drawable must be exactly as wide as a frame decoded from
        // R.drawable.loading_1.
        assertEquals(frameWidth, dialog.loadingIcon.getDrawable().getIntrinsicWidth());
        PageItem page = sent.getParcelableExtra("com.belribex.extra.hdcanvas");
        // The save folder is gone by the time the JPEG is written (the photo layer needs OpenGL).
        page.title = new File(app.getCacheDir(), "gone/saved.jpg").getPath();
        // Index 1 is the photo layer, in the fill-then-photo order checked in the first test.
        page.items.remove(1);
        sent.putExtra("com.belribex.extra.hdcanvas", page);
        Robolectric.buildService(HdService.class).create().get().onHandleIntent(sent);
        // The failed write must still close the loading dialog within 2 s and give the save button
        // back.
        assertTrue(AppHost.runUntil(() -> !ShadowDialog.getLatestDialog().isShowing(), 2000));
        assertTrue(editor.downButton.isEnabled());
    }

    @Test
    public void chosenFilterReachesSaveAndGrainDoesNotCompound() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppHost.afterApp(app);
        CutpasteActivity editor = EditorOpenTest.open(app);
        AppHost.runUntil(() -> editor.canvasFragment.bgView.getDrawable() != null, 3000);
        RecyclerView strip = editor.filterFragment.filterRecyclerView;
        AppHost.runUntil(() -> strip.getAdapter().getItemCount() > 1, 3000);
        // The strip has no size until it is measured and laid out, at most 2000x300 here; only
        // after layout does it have child views to click.
        strip.measure(View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.AT_MOST));
        strip.layout(0, 0, strip.getMeasuredWidth(), strip.getMeasuredHeight());
        strip.getChildAt(1).performClick();
        // Position 1 of the adapter's items is the filter behind the clicked child 1.
        FilterParams chosen = editor.filterFragment.filterAdapter.items.get(1);
        assertNotNull("the choice reaches the editor", editor.currentFilter);
        // A grain value as the adjust panel leaves it in the editor.
        editor.adjustment.grain = 0.5F;

        Intent first = save(app, editor);
        ParcelableRecord filter = first.getParcelableExtra("com.belribex.extra.filter");
        assertNotNull("the chosen filter is sent", filter);
        assertEquals(chosen.getFilterPath(), filter.label);
        float grain = ((AdjustParams) first.getParcelableExtra("com.belribex.extra.adjustment")).grain;
        // The sent grain is the editor's grain times the canvas outputScale; with an outputScale
        // of 2, for example, 0.5 would be sent as 1.0.
        assertEquals(0.5F * editor.canvasFragment.outputScale, grain, 1e-4F);
        // The editor's own value is left at 0.5, so the scaling applies only to what is sent.
        assertEquals(0.5F, editor.adjustment.grain, 0F);

        Intent second = save(app, editor);
        // A second save sends the same grain, 0.5 times outputScale and not that value scaled
        // again, which shows the stored grain is never overwritten.
        assertEquals(grain, ((AdjustParams) second.getParcelableExtra("com.belribex.extra.adjustment")).grain, 1e-4F);
    }
}
