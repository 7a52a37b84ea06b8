package com.belribex.lolicam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedLooper;

/** The cut tab: its control strip, the rotate slider and the ratio presets on the crop window. */
@RunWith(RobolectricTestRunner.class)
public class CutPanelTest {

    @BeforeClass
    public static void host() throws Exception {
        AppHost.beforeApp();
    }

    @After
    public void looperChecksBack() {
        ShadowPausedLooper.setIgnoreUncaughtExceptions(false);
    }

    /** Clicks the strip's row at the position, as a finger would. */
    static void tap(RecyclerView strip, int position) throws InterruptedException {
        strip.measure(View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.AT_MOST));
        strip.layout(0, 0, strip.getMeasuredWidth(), strip.getMeasuredHeight());
        strip.findViewHolderForAdapterPosition(position).itemView.performClick();
        AppHost.runUntil(() -> false, 200);
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void rotateSliderTurnsPhotoAndRatioPresetReachesCanvas() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppHost.afterApp(app);
        CutpasteActivity editor = EditorOpenTest.open(app);
        CutPasteCanvasFragment canvas = editor.canvasFragment;
        AppHost.runUntil(() -> canvas.bgView.getDrawable() != null, 3000);
        editor.cutTabIcon.performClick();
        AppHost.runUntil(() -> EditorOpenTest.shown(editor, ControlPanelFragment.class), 1000);
        assertTrue(EditorOpenTest.shown(editor, ControlPanelFragment.class));
        assertEquals(View.VISIBLE, canvas.cutControlLayout.getVisibility());
        assertEquals(View.GONE, editor.oriPicButton.getVisibility());
        RecyclerView strip = editor.cutFragment.recyclerView;
        assertEquals(9, strip.getAdapter().getItemCount());

        // Rotate: the slider panel opens; a drag to 75 of 90 turns the photo by 30 degrees.
        tap(strip, 1);
        assertTrue(EditorOpenTest.shown(editor, RotatePanelFragment.class));
        RotatePanelFragment rotate = editor.cutFragment.rotatePanel;
        float[] before = new float[9];
        canvas.bgView.getImageMatrix().getValues(before);
        shadowOf(rotate.seekBar).getOnSeekBarChangeListener().onProgressChanged(rotate.seekBar, 75, true);
        Matrix turned = new Matrix(canvas.bgView.getImageMatrix());
        float[] after = new float[9];
        turned.getValues(after);
        double angle = Math.toDegrees(Math.atan2(after[Matrix.MSKEW_Y], after[Matrix.MSCALE_X]))
                - Math.toDegrees(Math.atan2(before[Matrix.MSKEW_Y], before[Matrix.MSCALE_X]));
        assertEquals(30.0, Math.abs(angle), 0.01);

        shadowOf(rotate.seekBar).getOnSeekBarChangeListener().onProgressChanged(rotate.seekBar, 45, true);

        // 1:1, 16:9, then 1:1: each preset fixes the crop window's ratio on the whole photo, and
        // the window, fitted, reaches the canvas as that ratio. The crop view lies on the photo,
        // so after Done the window's middle square of the 40x30 photo fills the square frame
        // centred on the canvas.
        for (int preset : new int[] {4, 7}) {
            canvas.hasChanges = false;
            tap(strip, preset);
            AppHost.runUntil(() -> canvas.hasChanges, 2000);
        }
        canvas.hasChanges = false;
        tap(strip, 4);
        assertTrue(canvas.cropView.fixedAspectRatio);
        AppHost.runUntil(() -> canvas.hasChanges, 2000);
        assertTrue(canvas.hasChanges);
        assertEquals(1F, canvas.canvasRatio, 0.01F);

        // Done: back to the filter tab.
        tap(strip, 3);
        assertEquals(3, editor.selectedTab);
        assertFalse(EditorOpenTest.shown(editor, ControlPanelFragment.class));
        assertTrue(EditorOpenTest.shown(editor, FilterFragment.class));
        int w = canvas.bgView.getWidth();
        int h = canvas.bgView.getHeight();
        RectF kept = new RectF(5, 0, 35, 30);
        canvas.bgView.getImageMatrix().mapRect(kept);
        // The photo view centres on whole pixels, so half a pixel may be lost before the zoom.
        assertEquals(0, kept.left, 2);
        assertEquals((h - w) / 2F, kept.top, 2);
        assertEquals(w, kept.right, 2);
        assertEquals((h + w) / 2F, kept.bottom, 2);
    }

    @Test
    public void rotatePanelRestoredWithTheEditorShowsAndTurnsThePhoto() throws Exception {
        ActivityController<CutpasteActivity> controller = EditorOpenTest.start(RuntimeEnvironment.getApplication());
        controller.get().cutTabIcon.performClick();
        AppHost.runUntil(() -> EditorOpenTest.shown(controller.get(), ControlPanelFragment.class), 1000);
        tap(controller.get().cutFragment.recyclerView, 1);
        tap(controller.get().cutFragment.recyclerView, 3);
        // Rotated: the panels come back with the new editor, the rotate panel hidden.
        CutpasteActivity editor = controller.recreate().get();
        CutPasteCanvasFragment canvas = editor.canvasFragment;
        AppHost.runUntil(() -> canvas.bgView.getDrawable() != null, 3000);
        editor.cutTabIcon.performClick();
        AppHost.runUntil(() -> EditorOpenTest.shown(editor, ControlPanelFragment.class), 1000);
        tap(editor.cutFragment.recyclerView, 1);
        assertTrue(EditorOpenTest.shown(editor, RotatePanelFragment.class));
        RotatePanelFragment rotate = editor.cutFragment.rotatePanel;
        Matrix before = new Matrix(canvas.bgView.getImageMatrix());
        shadowOf(rotate.seekBar).getOnSeekBarChangeListener().onProgressChanged(rotate.seekBar, 75, true);
        assertFalse(before.equals(canvas.bgView.getImageMatrix()));
    }
}
