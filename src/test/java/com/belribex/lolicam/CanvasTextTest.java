package com.belribex.lolicam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;

import com.belribex.vapor.R;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** Text stickers: the text style panel, a style from the server onto the canvas, the text dialog. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CanvasTextTest {

    @BeforeClass
    public static void host() throws Exception {
        AppHost.beforeApp();
    }

    @After
    public void done() {
        EditorCanvas.close();
    }

    /** Double-taps the text sticker and confirms the text dialog with the given text. */
    static void retype(StickerItem text, String newText) throws InterruptedException {
        AppHost.runUntil(() -> text.getWidth() > 0, 2000);
        EditorCanvas.tap(text, text.getWidth() / 2f, text.getHeight() / 2f);
        EditorCanvas.tap(text, text.getWidth() / 2f, text.getHeight() / 2f);
        AppHost.runUntil(() -> ShadowDialog.getLatestDialog() instanceof TextInputDialog, 2000);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof TextInputDialog);
        ((EditText) dialog.findViewById(R.id.edit_text)).setText(newText);
        dialog.findViewById(R.id.btn_ok).performClick();
    }

    /** Opens the text tab and puts the server's style onto the canvas; answers the text sticker. */
    static StickerItem addStyle(CutpasteActivity editor) throws InterruptedException {
        editor.textTabIcon.performClick();
        TextStyleFragment panel = editor.textFragment;
        AppHost.runUntil(() -> panel.styles.size() == 1, 5000);
        EditorCanvas.clickRow(panel.recyclerView, 0);
        AppHost.runUntil(() -> editor.canvasFragment.stickerViews.size() == 1, 8000);
        return (StickerItem) editor.canvasFragment.stickerViews.get(0);
    }

    @Test
    public void panelCancelAsksThenRevertsChangedText() throws Exception {
        CutpasteActivity editor = EditorCanvas.open();
        StickerItem text = addStyle(editor);
        retype(text, "Bye");
        editor.textFragment.cancelButton.performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask instanceof ConfirmDialog3 && ask.isShowing());
        ask.findViewById(R.id.tv_cancel).performClick();
        assertEquals("text://Hello", text.stickerName);
        assertSame(text, editor.canvasFragment.stickerViews.get(0));
    }

    @Test
    public void serverStyleAddsTextStickerAndDialogChangesItsText() throws Exception {
        CutpasteActivity editor = EditorCanvas.open();
        editor.textTabIcon.performClick();
        TextStyleFragment panel = editor.textFragment;
        // Five loading placeholders, replaced by the styles of getStyleText.php.
        assertEquals(5, panel.adapter.getItemCount());
        AppHost.runUntil(() -> panel.styles.size() == 1, 5000);
        assertEquals("1", panel.styles.get(0).getTextStyleId());
        CutPasteCanvasFragment canvas = editor.canvasFragment;

        // Its image, json and font are downloaded, then the style is put on the canvas.
        EditorCanvas.clickRow(panel.recyclerView, 0);
        assertTrue(AppHost.runUntil(() -> canvas.stickerViews.size() == 1, 8000));
        StickerItem text = (StickerItem) canvas.stickerViews.get(0);
        assertTrue(CutPasteCanvasFragment.isStickerObject(text));
        assertEquals("text://Hello", text.stickerName);
        assertEquals(0, panel.adapter.selectedPosition);

        // The panel's OK clears the selected style, lets every sticker take touches again and
        // closes the panel.
        panel.okButton.performClick();
        assertEquals(-1, panel.adapter.selectedPosition);
        assertTrue(canvas.touchEnabled);
        assertTrue(panel.isHidden());

        // A double tap opens the text dialog; its OK renders the new text into the sticker.
        retype(text, "Bye");
        assertEquals("text://Bye", text.stickerName);

        // Deleting a sticker whose text was changed asks first; only the dialog's delete removes it.
        canvas.deleteView.performClick();
        AppHost.runUntil(() -> ShadowDialog.getLatestDialog() instanceof ConfirmDialog3, 2000);
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask instanceof ConfirmDialog3 && ask.isShowing());
        assertEquals(1, canvas.stickerViews.size());
        ask.findViewById(R.id.tv_cancel).performClick();
        AppHost.runUntil(() -> canvas.stickerViews.isEmpty(), 2000);
        assertTrue(canvas.stickerViews.isEmpty());
        assertEquals(null, text.getParent());
    }
}
