/*
 * Robolectric tests of the editor's template strip and its online template panel, run against a
 * local host that is started once per class and whose address is kept in server. Each test opens
 * the editor through EditorCanvas, with openStrip filling the strip where it is needed, then waits
 * for asynchronous loading by polling with AppHost.runUntil. After each test, close switches
 * looper exception checking back on.
 */
package com.belribex.lolicam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.belribex.anycam.binding.PaymentActivity;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

/** Templates on the editor canvas: the template strip and the online template panel. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CanvasTemplateTest {

    /**
     * Base address of the local host, set once for the class; the launch test builds the template
     * download URL from it.
     */
    static String server;

    @BeforeClass
    public static void host() throws Exception {
        server = AppHost.beforeApp();
    }

    /** Opens the template tab and waits for the strip: "more", the photo itself, the bundled d/1_1.wf. */
    static TemplateFragment openStrip(CutpasteActivity editor) throws InterruptedException {
        editor.templateTabIcon.performClick();
        // runUntil's result is not checked here, so a strip that never reaches three items is
        // caught by the callers' assertions on the item list.
        AppHost.runUntil(() -> editor.templateFragment.templateAdapter.items.size() == 3, 5000);
        return editor.templateFragment;
    }

    @After
    public void done() {
        // open() makes the looper ignore uncaught exceptions; resetting it keeps later tests from
        // swallowing such failures.
        EditorCanvas.close();
    }

    @Test
    public void stripLoadsBundledTemplateAndOriginalClearsIt() throws Exception {
        CutpasteActivity editor = EditorCanvas.open();
        TemplateFragment strip = openStrip(editor);
        List items = strip.templateAdapter.items;
        // Position 0 holds null, which stands for the "more" entry and opens the online panel.
        assertEquals(null, items.get(0));
        assertEquals(editor.photoPath, items.get(1));
        assertEquals("d/1_1.wf", ((TemplateInfo2) items.get(2)).getFilePath());
        CutPasteCanvasFragment canvas = editor.canvasFragment;

        // Loading the template is asynchronous, so the test waits for its single view before
        // checking the id, source and parent.
        EditorCanvas.clickRow(strip.templateList, 2);
        AppHost.runUntil(() -> canvas.templateViews.size() == 1, 3000);
        assertEquals("1", canvas.templateId);
        assertEquals("localtemplate", canvas.templateSource);
        // Its one sticker, chunk (2,1) of the container, is on the canvas.
        assertEquals(1, canvas.templateViews.size());
        View sticker = canvas.templateViews.get(0);
        assertSame(canvas.stickerCanvas, sticker.getParent());
        assertEquals(2, strip.templateAdapter.selectedPosition);

        // Position 1 is the photo itself: tapping it detaches the sticker, empties templateViews
        // and templateId, and moves the selection to 1.
        EditorCanvas.clickRow(strip.templateList, 1);
        AppHost.runUntil(() -> sticker.getParent() == null, 2000);
        assertNull("the original photo clears the template", sticker.getParent());
        assertTrue(canvas.templateViews.isEmpty());
        assertEquals("", canvas.templateId);
        assertEquals(1, strip.templateAdapter.selectedPosition);
    }

    @Test
    public void morePanelShowsServerTemplatesAndSendsNonProToPayment() throws Exception {
        CutpasteActivity editor = EditorCanvas.open();
        TemplateFragment strip = openStrip(editor);
        // Tapping the null "more" row creates the panel and keeps it in moreTemplateFragment.
        EditorCanvas.clickRow(strip.templateList, 0);
        CategoryFragment panel = strip.moreTemplateFragment;
        assertNotNull(panel);
        List<String> texts = new ArrayList<>();
        // The list is cleared on every poll so only the latest snapshot remains; once "Retro"
        // appears, the exact-list check also proves the order and that there are no extra
        // categories.
        AppHost.runUntil(() -> {
            texts.clear();
            AppHost.collectTexts(panel.categoryRecycler, texts);
            return texts.contains("Retro");
        }, 5000);
        assertEquals(List.of("Daily", "Retro"), texts);
        // The first category holds t1, the second t2 (a category tap lists it).
        AppHost.runUntil(() -> panel.itemAdapter != null && panel.itemAdapter.getItemCount() == 1, 5000);
        EditorCanvas.clickRow(panel.categoryRecycler, 1);
        AppHost.runUntil(() -> panel.selectedCategory == 1 && panel.itemAdapter.getItemCount() == 1
                && "t2".equals(panel.itemAdapter.items.get(0).getId()), 5000);
        assertEquals("t2", panel.itemAdapter.items.get(0).getId());
        // A tap without Pro opens the Pro page.
        EditorCanvas.clickRow(panel.itemRecycler, 0);
        // nextStarted waits up to 2000 ms for an activity start; the Pro check needs no extra
        // setup because the app has no Pro state.
        Intent next = AppHost.nextStarted(RuntimeEnvironment.getApplication(), 2000);
        assertEquals(PaymentActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void templateOfTheLaunchIsDownloadedAndLoadedOntoThePhoto() throws Exception {
        // The album's pick for a server template.
        CutpasteActivity editor = EditorCanvas.open((picker, photo) ->
                CutpasteActivity.startWithTemplate(picker, photo, "t1", server + "/files/template1.wf"));
        // The launch intent carries id "t1" and the server URL; the editor downloads template1.wf,
        // so the file must exist in stickerZipDir afterwards.
        CutPasteCanvasFragment canvas = editor.canvasFragment;
        assertTrue(AppHost.runUntil(() -> canvas.templateViews.size() == 1, 5000));
        assertEquals("onlinetemplate", canvas.templateSource);
        assertSame(canvas.stickerCanvas, canvas.templateViews.get(0).getParent());
        assertTrue(new java.io.File(StickerHelper.stickerZipDir, "template1.wf").isFile());
    }
}
