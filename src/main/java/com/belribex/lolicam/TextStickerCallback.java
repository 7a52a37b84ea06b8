/*
 * Reacts to text sticker events on the cut-paste canvas. Editing opens a text editor and
 * re-renders the sticker bitmap from the chosen style. Deleting removes unchanged text at once but
 * asks first for edited text. Touching records the sticker's text, id and transform on the
 * fragment, then opens the text style panel with the matching style selected. Sticker ids are
 * parsed as integers to index the fragment's style maps, so a non-numeric id throws
 * NumberFormatException.
 */
package com.belribex.lolicam;

import android.view.View;

import com.belribex.vapor.R;

public class TextStickerCallback extends CutPasteCanvasFragment.StickerMessageHandler {
    public final CutPasteCanvasFragment fragment;
    public final AutoFitTextDrawable stickerModel;

    public TextStickerCallback(CutPasteCanvasFragment fragment, AutoFitTextDrawable stickerModel) {
        // The superclass is an inner class of the fragment, so it needs the enclosing instance
        // given here.
        fragment.super();
        this.fragment = fragment;
        this.stickerModel = stickerModel;
    }

    @Override
    public void onStickerPathReady(final StickerItem sticker, String path) {
        String content = CutPasteCanvasFragment.stripTextPrefix(path);
        fragment.showTextEditor(content, stickerModel, new TextInputDialog.OnTextConfirmListener() {
            @Override
            public void onTextConfirm(String text) {
                // Null or empty input falls back to the default title text, so a sticker never
                // renders blank.
                if (text == null || text.isEmpty()) {
                    text = fragment.getActivity().getString(R.string.text_default_tit);
                }
                // The bitmap is re-rendered with the style looked up by the sticker's numeric id.
                sticker.sticker = fragment.renderTextBitmap(fragment.textStyleInfos.get(Integer.parseInt(sticker.getStickerId())), text);
                sticker.stickerName = StringUtils.concatStrings("text://", text);
                sticker.postInvalidate();
            }
        });
    }

    @Override
    public void onStickerDeleted(final Object obj) {
        if (!CutPasteCanvasFragment.isStickerObject(obj)) {
            return;
        }
        StickerItem stickerView = (StickerItem) obj;
        String stickerText = CutPasteCanvasFragment.stripTextPrefix(stickerView.stickerName);
        // The element config may be null; the default-text check then falls through to the
        // confirmation dialog.
        ElementConfig elementConfig = fragment.textStyles.get(Integer.parseInt(stickerView.getStickerId()));
        // Unchanged or default text is removed without asking.
        if (stickerText.equals(fragment.stickerText) || (elementConfig != null && stickerText.equals(elementConfig.getWord().getText()))) {
            fragment.removeSticker(obj, true);
            return;
        }
        ConfirmDialog3 dialog = new ConfirmDialog3(fragment.getActivity(),
                fragment.getActivity().getString(R.string.text_delete_tit),
                fragment.getActivity().getString(R.string.text_delete_confirm),
                fragment.getActivity().getString(R.string.text_delete_cancel));
        // The dialog's cancelListener is the path that removes the sticker.
        dialog.cancelListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CutPasteCanvasFragment.removeStickerFor(fragment, obj, true);
            }
        };
        dialog.show();
    }

    @Override
    public void onStickerTouched(Object obj) {
        if (fragment.editCallback == null) {
            return;
        }
        if (!CutPasteCanvasFragment.isStickerObject(obj)) {
            return;
        }

        final StickerItem stickerView = (StickerItem) obj;
        // The touched sticker's text, key, center, scale and angle are saved before the panel
        // opens, whether or not the panel is already showing.
        fragment.stickerMode = 1;
        fragment.stickerText = CutPasteCanvasFragment.stripTextPrefix(stickerView.stickerName);
        fragment.stickerKey = stickerView.getStickerId();
        fragment.stickerX = stickerView.centerPoint.x;
        fragment.stickerY = stickerView.centerPoint.y;
        fragment.stickerScale = stickerView.valScale;
        fragment.stickerAngle = stickerView.rotation;
        // This assumes editCallback is a CanvasCallback; another type throws ClassCastException.
        CanvasCallback callback = (CanvasCallback) fragment.editCallback;
        CutpasteActivity activity = callback.activity;
        final TextStyleFragment textStyleFragment = activity.textFragment;
        // If the text panel is already showing, nothing more happens, and canvas touch stays as it
        // was.
        if (textStyleFragment != null && activity.isFragmentShown(textStyleFragment)) {
            return;
        }
        if (activity.canvasFragment != null) {
            activity.canvasFragment.setTouchEnabled(false, stickerView);
        }
        final TextStyleFragment styleFragment = activity.textFragment;
        if (styleFragment != null) {
            final String styleId = stickerView.getStickerId();
            if (styleFragment.adapter != null) {
                if (styleFragment.styles != null && !styleFragment.styles.isEmpty()) {
                    int selectedIndex = -1;
                    // The loop does not stop at the first match, so the last style with this id
                    // wins. It stays -1 when no style matches.
                    for (int i = 0; i < styleFragment.styles.size(); i++) {
                        if (styleFragment.styles.get(i) != null && styleFragment.styles.get(i).getTextStyleId().equals(styleId)) {
                            selectedIndex = i;
                        }
                    }
                    styleFragment.adapter.setSelectedIndex(selectedIndex);
                }
            }
        }

        activity.showTextPanel(true);
    }

}
