/*
 * Robolectric tests of the editor's filter strip and adjust list, each opened on an editor from
 * SharePageTest.openEditor. Rows are clicked and seek-bar listeners are called directly, and the
 * tests then read the resulting editor state (currentFilter, filterInfo, adjustment) and which bar
 * is shown. Paid rows must start PaymentActivity and leave the current selection unchanged. After
 * each test the paused looper goes back to failing on uncaught exceptions, so a test that relaxed
 * this does not carry it into the next.
 */
package com.belribex.lolicam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.view.View;

import com.belribex.anycam.binding.PaymentActivity;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedLooper;

import java.util.ArrayList;
import java.util.List;

/** The editor's filter strip and adjust list, and the values they hand the editor. */
@RunWith(RobolectricTestRunner.class)
public class EditorPanelsTest {

    @BeforeClass
    public static void host() throws Exception {
        // Starts the shared host once for the class; its address is not needed here.
        AppHost.beforeApp();
    }

    @After
    public void looperChecksBack() {
        ShadowPausedLooper.setIgnoreUncaughtExceptions(false);
    }

    @Test
    public void filterStripAppliesShippedFiltersToTheEditor() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        CutpasteActivity editor = SharePageTest.openEditor(app);
        editor.filterTabIcon.performClick();
        FilterFragment strip = editor.filterFragment;
        List<String> names = new ArrayList<>();
        // Names are collected afresh on each poll until the shipped packages have loaded next to
        // Original, giving three rows.
        assertTrue(AppHost.runUntil(() -> {
            names.clear();
            AppHost.collectTexts(strip.filterRecyclerView, names);
            return names.size() == 3;
        }, 5000));
        assertEquals("[Original, Warm, Dream]", names.toString());

        // Warm carries a lookup image and its intensity; Dream a vignette for the editor.
        strip.filterRecyclerView.findViewHolderForAdapterPosition(1).itemView.performClick();
        // Warm's chunk file names a lookup image, so the editor's current filter carries image
        // data.
        assertNotNull(editor.currentFilter.data);
        // The bar shows Warm's 0.8 intensity on a 0–100 scale: 0.8 × 100 = 80.
        assertEquals(80, strip.alphaSeekBar.getProgress());
        strip.filterRecyclerView.findViewHolderForAdapterPosition(2).itemView.performClick();
        assertEquals("Dream", editor.filterInfo.getName());
        assertEquals(20f, editor.adjustment.vignette, 0f);
        // Dream has no lookup image, so the intensity bar drops to 0 while its vignette of 20
        // reaches the editor.
        assertEquals(0, strip.alphaSeekBar.getProgress());

        // A paid filter shows its lock: a tap opens the Pro page and Dream stays chosen.
        strip.filterAdapter.items.get(1).setFree(false);
        // Warm, marked as paid just above, is row 1; getNextStartedActivity consumes the queued
        // start.
        strip.filterRecyclerView.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals(PaymentActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertEquals("Dream", editor.filterInfo.getName());
        // The adapter's selection stays on Dream at index 2, so a refused tap does not move the
        // highlight.
        assertEquals(2, strip.filterAdapter.selectedIndex);
    }

    @Test
    public void adjustToolsShowTheirBarsLockProOnesAndSendValues() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        CutpasteActivity editor = SharePageTest.openEditor(app);
        editor.adjustTabIcon.performClick();
        FilterListFragment2 adjust = editor.adjustFragment;
        List<String> names = new ArrayList<>();
        // Texts are read at once without polling, so the adjust list must be filled when its tab
        // opens.
        AppHost.collectTexts(adjust.recyclerView, names);
        assertEquals("[Film, Interference, Electric, Brightness, Contrast, Structure, Shadow, Vignette, Sharpen]",
                names.toString());

        // Shadow: the plain bar; a drag sets the editor's shadow value and the percent label.
        adjust.recyclerView.findViewHolderForAdapterPosition(6).itemView.performClick();
        // Shadow, at row 6, uses the plain bar; INVISIBLE hides the centred bar but keeps its
        // layout space.
        assertEquals(View.VISIBLE, adjust.filterSeekBar.getVisibility());
        assertEquals(View.INVISIBLE, adjust.startPointSeekBar.getVisibility());
        // Calling the listener with fromUser true stands in for a drag; a progress of 40 maps
        // straight to a shadow of 40 and the label "40%".
        shadowOf(adjust.filterSeekBar).getOnSeekBarChangeListener().onProgressChanged(adjust.filterSeekBar, 40, true);
        assertEquals(40f, editor.adjustment.shadow, 0f);
        assertEquals("40%", adjust.seekProgressText.getText().toString());

        // Brightness runs both ways from zero: the centred bar.
        adjust.recyclerView.findViewHolderForAdapterPosition(3).itemView.performClick();
        assertEquals(View.VISIBLE, adjust.startPointSeekBar.getVisibility());
        assertEquals(View.INVISIBLE, adjust.filterSeekBar.getVisibility());

        // Film is a Pro tool: the Pro page opens and the selection stays.
        EffectConfig selected = adjust.selectedFilter;
        // Film is row 0; the previously chosen tool object must remain the same instance.
        adjust.recyclerView.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals(PaymentActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertSame(selected, adjust.selectedFilter);
    }
}
