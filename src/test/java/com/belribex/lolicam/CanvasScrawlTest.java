package com.belribex.lolicam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.belribex.lolicam.brush.ScrawlView;
import com.belribex.vapor.R;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** The doodle: the brush panel (brushes from assets/b, widths, undo, redo, clear, cancel, confirm) and its drawing view. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CanvasScrawlTest {

    @BeforeClass
    public static void host() throws Exception {
        AppHost.beforeApp();
    }

    /**
     * One finger stroke across the view, then a frame drawn (this host draws no frames itself) so
     * that the view reports its undo state as it does on every frame.
     */
    static void stroke(ScrawlView view) throws InterruptedException {
        stroke(view, 30, 25);
    }

    /** As stroke(view), through the point (x, y) of the view. */
    static void stroke(ScrawlView view, float x, float y) throws InterruptedException {
        assertTrue(view.getWidth() > 0 && view.isShown());
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x - 20, y - 15, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, x + 20, y + 15, 0));
        frame(view);
    }

    static void frame(ScrawlView view) {
        view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    @After
    public void done() {
        EditorCanvas.close();
    }

    @Test
    public void brushStrokeUndoRedoClearAndConfirm() throws Exception {
        CutpasteActivity editor = EditorCanvas.open();
        editor.scrawlTabIcon.performClick();
        ScrawlWidthListFragment panel = editor.scrawlFragment;
        ScrawlView view = editor.canvasFragment.scrawlFragment.scrawlView;
        AppHost.runUntil(() -> view.getWidth() > 0, 2000);
        // The brush list of b/scrawlFile.wf; the normal width is preselected.
        assertEquals(1, panel.scrawlAdapter.getItemCount());
        assertTrue(panel.widthNormalIcon.isSelected());
        assertFalse(panel.undoIcon.isEnabled());

        EditorCanvas.clickRow(panel.scrawlRecyclerView, 0);
        assertEquals(0, panel.scrawlAdapter.selectedPosition);
        panel.widthHugeLayout.performClick();
        assertEquals(3, view.widthPosition);
        assertTrue(panel.widthHugeIcon.isSelected());

        stroke(view);
        assertEquals(1, view.strokes.size());
        assertTrue(panel.undoIcon.isEnabled());
        panel.undoLayout.performClick();
        frame(view);
        assertEquals(0, view.strokes.size());
        assertTrue(panel.restoreIcon.isEnabled());
        panel.restoreLayout.performClick();
        assertEquals(1, view.strokes.size());

        // Clear asks first; its confirm wipes the strokes.
        panel.clearLayout.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ConfirmDialog3 && dialog.isShowing());
        dialog.findViewById(R.id.tv_sure).performClick();
        assertEquals(0, view.strokes.size());

        // Confirm keeps a stroke (undo stops there) and closes the panel.
        RectF photo = new RectF(editor.canvasFragment.bgView.getDrawable().getBounds());
        editor.canvasFragment.bgView.getImageMatrix().mapRect(photo);
        stroke(view, photo.centerX(), photo.centerY());
        panel.yesLayout.performClick();
        AppHost.runUntil(() -> panel.isHidden(), 1000);
        assertTrue(panel.isHidden());
        assertEquals(1, view.strokes.size());
        assertFalse(view.updateUndoState());

        // The save's doodle layer has the stroke, drawn through the photo's centre, at its centre.
        PageItem page = EditorSaveTest.save(RuntimeEnvironment.getApplication(), editor)
                .getParcelableExtra("com.belribex.extra.hdcanvas");
        Bitmap doodle = BitmapFactory.decodeFile(page.items.get(page.items.size() - 1).path);
        assertTrue(Color.alpha(doodle.getPixel(doodle.getWidth() / 2, doodle.getHeight() / 2)) > 0);
    }

    @Test
    public void cancelDropsStrokesSinceLastConfirm() throws Exception {
        CutpasteActivity editor = EditorCanvas.open();
        editor.scrawlTabIcon.performClick();
        ScrawlWidthListFragment panel = editor.scrawlFragment;
        ScrawlView view = editor.canvasFragment.scrawlFragment.scrawlView;
        AppHost.runUntil(() -> view.getWidth() > 0, 2000);
        EditorCanvas.clickRow(panel.scrawlRecyclerView, 0);
        stroke(view);
        panel.yesLayout.performClick();

        editor.scrawlTabIcon.performClick();
        AppHost.runUntil(() -> !panel.isHidden(), 1000);
        stroke(view);
        stroke(view);
        assertEquals(3, view.strokes.size());
        panel.cancelLayout.performClick();
        assertEquals(1, view.strokes.size());
        assertFalse(view.touchEnabled);
    }
}
