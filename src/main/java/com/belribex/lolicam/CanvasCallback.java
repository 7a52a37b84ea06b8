/*
 * Implements the canvas editor's callback by driving the owning activity's text panel: confirming
 * an edit clears the text selection, hides the panel and restores the editor state, while toggling
 * shows or hides the panel.
 */
package com.belribex.lolicam;

public class CanvasCallback implements CutPasteCanvasFragment.EditCallback {
    public final CutpasteActivity activity;

    public CanvasCallback(final CutpasteActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onConfirm() {
        if (this.activity.textFragment != null) {
            this.activity.textFragment.clearSelection();
        }
        this.activity.showTextPanel(false);
        CutpasteActivity.restoreEditorState(this.activity);
    }

    @Override
    public void onToggle(final boolean b) {
        // True hides the panel; false shows it unless the text fragment is already on screen, so
        // it is never shown twice.
        if (b) {
            this.activity.showTextPanel(false);
        }
        else {
            if (this.activity.textFragment != null && this.activity.isFragmentShown(this.activity.textFragment)) {
                return;
            }
            this.activity.showTextPanel(true);
        }
    }
}
