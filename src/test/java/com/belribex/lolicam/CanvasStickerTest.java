/*
 * Drives stickers on the photo editor opened through EditorCanvas, against the stub server. It
 * covers the strip built from the server's sticker list and the bundled asset, the more-stickers
 * panel with its categories, downloads of server sticker files, and touch handling on stickers
 * already placed. The stub starts once per class before the Application; each test opens a fresh
 * editor and done closes it afterwards. Results are awaited through AppHost.runUntil on
 * canvas.stickerViews or adapter sizes, because they arrive only after HTTP replies and looper
 * work. One test swaps the stub's stickers.json and puts it back in finally, since stub data
 * outlives a test.
 */
package com.belribex.lolicam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.belribex.anycam.binding.PaymentActivity;
import com.belribex.stubserver.ApiStubServer;
import com.belribex.vapor.R;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Stickers on the editor canvas: the sticker strip, the online sticker panel, touch and remove. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CanvasStickerTest {

    /**
     * Base address of the stub; the error test builds sticker file URLs from it.
     */
    static String server;

    @BeforeClass
    public static void host() throws Exception {
        // Runs before the Application exists, so the app's server setting points at the stub.
        server = AppHost.beforeApp();
    }

    /** Opens the sticker tab and waits for the strip: "more", the server's dynamic stickers, the bundled ones. */
    static StickerFragment openStrip(CutpasteActivity editor) throws InterruptedException {
        // Opening the tab starts loading the strip from the server.
        editor.stickerTabIcon.performClick();
        // The result of runUntil is ignored, so a strip that never reaches 4 items shows up later
        // as a failed assertion or an index error.
        AppHost.runUntil(() -> editor.stickerFragment.adapter.items.size() == 4, 5000);
        return editor.stickerFragment;
    }

    @After
    public void done() {
        // Closes the editor after every test, so the next EditorCanvas.open starts a new one.
        EditorCanvas.close();
    }

    @Test
    public void stripAddsBundledAndServerStickersToTheCanvas() throws Exception {
        CutpasteActivity editor = EditorCanvas.open();
        StickerFragment strip = openStrip(editor);
        List items = strip.adapter.items;
        // [more, d1, d2 (getDynamicStickerList), c/1_1.wf]
        assertEquals(null, items.get(0));
        // Position 0 holds null for the "more" cell; positions 1 and 2 are the server's dynamic
        // stickers and position 3 the bundled one. That layout is why the rows clicked below are 3
        // and 1.
        assertEquals("d1", ((TypedFileItem) items.get(1)).getPhotoId());
        assertTrue(items.get(3) instanceof AssetSticker);
        CutPasteCanvasFragment canvas = editor.canvasFragment;

        EditorCanvas.clickRow(strip.recyclerView, 3);
        // The bundled sticker needs no download, so one view is expected within 5 s.
        assertTrue("bundled sticker added", AppHost.runUntil(() -> canvas.stickerViews.size() == 1, 5000));
        EditorCanvas.clickRow(strip.recyclerView, 1);
        // The server sticker is downloaded first, so the wait is longer.
        assertTrue("server sticker downloaded and added", AppHost.runUntil(() -> canvas.stickerViews.size() == 2, 8000));
        // Each request the stub received is recorded as a map with a "path" entry, here the file
        // the strip's second item points to.
        assertTrue(ApiStubServer.received.stream().anyMatch(r -> "/files/sticker2.png".equals(r.get("path"))));
        for (View sticker : canvas.stickerViews) {
            // Every added sticker view must be a direct child of stickerCanvas.
            assertSame(canvas.stickerCanvas, sticker.getParent());
        }
    }

    @Test
    public void stickerIsAddedOnceAfterTheEditorWasPausedAndResumed() throws Exception {
        CutpasteActivity editor = EditorCanvas.open();
        android.app.Instrumentation instrumentation = androidx.test.platform.app.InstrumentationRegistry.getInstrumentation();
        // One pause and resume cycle through Instrumentation, before the strip is opened.
        instrumentation.callActivityOnPause(editor);
        instrumentation.callActivityOnResume(editor);
        StickerFragment strip = openStrip(editor);
        CutPasteCanvasFragment canvas = editor.canvasFragment;
        EditorCanvas.clickRow(strip.recyclerView, 3);
        // This wait looks for more than one sticker and is expected to time out; a single tap
        // after the pause and resume must leave exactly one view.
        AppHost.runUntil(() -> canvas.stickerViews.size() > 1, 3000);
        assertEquals(1, canvas.stickerViews.size());
    }

    @Test
    public void morePanelShowsServerCategoriesAndSendsNonProToPayment() throws Exception {
        CutpasteActivity editor = EditorCanvas.open();
        StickerFragment strip = openStrip(editor);
        // Row 0 is the "more" cell and opens the StickerPanelFragment.
        EditorCanvas.clickRow(strip.recyclerView, 0);
        StickerPanelFragment panel = strip.moreStickerFragment;
        assertNotNull(panel);
        List<String> texts = new ArrayList<>();
        AppHost.runUntil(() -> {
            texts.clear();
            AppHost.collectTexts(panel.categoryList, texts);
            return texts.contains("Shapes");
        }, 5000);
        // The category names appear in server order, with no other text in the list.
        assertEquals(List.of("Cute", "Shapes"), texts);
        // The first category's stickers (s1, s2) are listed, a category tap lists its own (s3).
        AppHost.runUntil(() -> panel.itemList.getAdapter() != null && panel.itemList.getAdapter().getItemCount() == 2, 5000);
        // The first category is listed at once with its two stickers.
        assertEquals(2, panel.itemList.getAdapter().getItemCount());
        EditorCanvas.clickRow(panel.categoryList, 1);
        AppHost.runUntil(() -> panel.itemList.getAdapter().getItemCount() == 1, 5000);
        // currentCategory holds the category id as a string; "Shapes" has id "2".
        assertEquals("2", panel.currentCategory);
        assertEquals(1, panel.itemList.getAdapter().getItemCount());
        // A tap without Pro opens the Pro page.
        EditorCanvas.clickRow(panel.itemList, 0);
        // The tap on a sticker without Pro must start PaymentActivity.
        Application app = RuntimeEnvironment.getApplication();
        Intent next = AppHost.nextStarted(app, 2000);
        assertEquals(PaymentActivity.class.getName(), next.getComponent().getClassName());
        // No sticker is placed when the user is sent to payment.
        assertTrue(editor.canvasFragment.stickerViews.isEmpty());
    }

    @Test
    public void malformedDynamicStickerReplyIsIgnored() throws Exception {
        // Reads the stub's own stickers.json from the working directory so it can be put back
        // exactly as it was.
        String stock = new String(Files.readAllBytes(Paths.get("stubs/com/belribex/stubserver/data/stickers.json")), "UTF-8");
        // The dynamic list holds a string where a sticker object belongs.
        ApiStubServer.setData("stickers.json", stock.replaceFirst("\"dynamic\": \\[", "\"dynamic\": [\"x\", "));
        // The replaceFirst pattern escapes the bracket, and the spacing must match the file for
        // the string "x" to be inserted as the first dynamic element.
        try {
            CutpasteActivity editor = EditorCanvas.open();
            editor.stickerTabIcon.performClick();
            // There is no state to wait for when the reply is dropped, so the looper and threads
            // simply get a fixed 2 s.
            AppHost.runUntil(() -> false, 2000);
            // No crash; the strip keeps [more, c/1_1.wf].
            assertEquals(2, editor.stickerFragment.adapter.items.size());
            // Only the "more" cell and the bundled sticker are left; d1 and d2 are missing as well
            // as the bad entry.
            assertTrue(editor.stickerFragment.adapter.items.get(1) instanceof AssetSticker);
        } finally {
            // Puts the unchanged data back whether the test passed or failed, so later tests see
            // the usual list.
            ApiStubServer.setData("stickers.json", stock);
        }
    }

    @Test
    public void touchSelectsStickerAlphaPanelAndDeleteRemovesIt() throws Exception {
        CutpasteActivity editor = EditorCanvas.open();
        StickerFragment strip = openStrip(editor);
        CutPasteCanvasFragment canvas = editor.canvasFragment;
        EditorCanvas.clickRow(strip.recyclerView, 3);
        AppHost.runUntil(() -> canvas.stickerViews.size() == 1, 5000);
        // The bundled sticker's view is a StickerItem, which carries the alpha checked below.
        StickerItem sticker = (StickerItem) canvas.stickerViews.get(0);
        AppHost.runUntil(() -> sticker.getWidth() > 0, 2000);

        // Tapping the centre of the sticker selects it.
        EditorCanvas.tap(sticker, sticker.getWidth() / 2f, sticker.getHeight() / 2f);
        AppHost.runUntil(() -> canvas.selectedSticker == sticker, 2000);
        assertSame(sticker, canvas.selectedSticker);
        assertEquals(View.VISIBLE, canvas.stickerControlLayout.getVisibility());
        // Selecting a sticker places the delete button inside stickerControl.
        assertSame(canvas.stickerControl, canvas.deleteView.getParent());

        // The alpha button opens the alpha panel at the sticker's alpha (seek bar = alpha - 10).
        canvas.alphaView.performClick();
        AppHost.runUntil(() -> canvas.alphaPanel.getVisibility() == View.VISIBLE, 2000);
        assertEquals(View.VISIBLE, canvas.alphaPanel.getVisibility());
        // The bar reads alpha minus 10: from alpha 100 the bar is at 90; bar 40 confirmed gives
        // alpha 50.
        assertEquals(sticker.alpha - 10, canvas.alphaSeekBar.getProgress());
        // Its left button drops a change, the right one keeps it.
        canvas.alphaSeekBar.setProgress(40);
        // The left button closes the panel and brings alpha back to 100 despite the bar at 40.
        canvas.cutLeftView.performClick();
        assertEquals(View.GONE, canvas.alphaPanel.getVisibility());
        assertEquals(100, sticker.alpha);
        canvas.alphaView.performClick();
        AppHost.runUntil(() -> canvas.alphaPanel.getVisibility() == View.VISIBLE, 2000);
        canvas.alphaSeekBar.setProgress(40);
        canvas.cutRightView.performClick();
        assertEquals(View.GONE, canvas.alphaPanel.getVisibility());
        // Confirming bar 40 with the right button gives alpha 50.
        assertEquals(50, sticker.alpha);

        // A double tap (two taps within 200 ms, well after the last one) on the selected sticker adds a copy of it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        EditorCanvas.tap(sticker, sticker.getWidth() / 2f, sticker.getHeight() / 2f);
        EditorCanvas.tap(sticker, sticker.getWidth() / 2f, sticker.getHeight() / 2f);
        AppHost.runUntil(() -> canvas.stickerViews.size() == 2, 2000);
        assertEquals(2, canvas.stickerViews.size());

        // Selects the original again so that delete removes it and not the copy; indexOfChild of
        // -1 confirms it left stickerCanvas.
        canvas.selectSticker(sticker);
        canvas.deleteView.performClick();
        AppHost.runUntil(() -> canvas.stickerViews.size() == 1, 2000);
        assertEquals(1, canvas.stickerViews.size());
        assertEquals(-1, canvas.stickerCanvas.indexOfChild(sticker));
    }

    @Test
    public void serverStickerErrorShowsToastAndDownloadedOneIsReused() throws Exception {
        CutpasteActivity editor = EditorCanvas.open();
        CutPasteCanvasFragment canvas = editor.canvasFragment;
        // A sticker file the server no longer has: the status shows, nothing is added.
        StickerHelper.broadcastOnlineSticker(editor, "gone", server + "/files/gone.png", "png");
        // The arguments are id, URL and extension. gone.png is unknown to the stub, which answers
        // 404, shown as server_error followed by ": 404".
        AppHost.runUntil(() -> ShadowToast.getTextOfLatestToast() != null, 5000);
        assertEquals(editor.getString(R.string.server_error) + ": 404", ShadowToast.getTextOfLatestToast());
        assertTrue(canvas.stickerViews.isEmpty());

        // A file already downloaded is added again from the sticker folder, without a request.
        StickerHelper.broadcastOnlineSticker(editor, "s3", server + "/files/sticker3.png", "png");
        // The first s3 request downloads the file into the sticker folder.
        AppHost.runUntil(() -> canvas.stickerViews.size() == 1, 5000);
        // The request count is taken after that download, so the second broadcast of the same id
        // must add a view with no new request.
        int requests = ApiStubServer.received.size();
        StickerHelper.broadcastOnlineSticker(editor, "s3", server + "/files/sticker3.png", "png");
        AppHost.runUntil(() -> canvas.stickerViews.size() == 2, 2000);
        assertEquals(2, canvas.stickerViews.size());
        assertEquals(requests, ApiStubServer.received.size());
    }
}
