/*
 * Hosts the cut-and-paste editing canvas. It holds a background image view paired with a crop
 * view, two shade strips that cover the area outside the chosen picture ratio, a canvas that holds
 * user stickers, animated-sticker wrappers and template stickers, and a hidden child scrawl
 * fragment. Stickers arrive through a broadcast receiver that is registered only between onResume
 * and onPause. They come from URL downloads cached in a temp directory, from local files, from
 * template files parsed with Gson, or from text styles rendered to bitmaps. selectedSticker and
 * alphaTarget drive the eight control views placed by layoutControlButtons. saveAsVideo reports
 * usage statistics, then records an aligned region of the canvas through a VideoEncoder.
 */
package com.belribex.lolicam;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.util.ArrayMap;
import android.text.Layout;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;

import com.belribex.lolicam.entity.TuleEdtStickers;
import com.belribex.lolicam.widget.cropper.BgImageView;
import com.belribex.lolicam.widget.cropper.CropImageView;
import com.belribex.vapor.R;

import java.io.File;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class CutPasteCanvasFragment extends ScreenSizeFragment {
    /**
     * Id of the loaded template. clearCanvas empties it, loadTemplate keeps the previous value
     * when the new template carries no id, and saveAsVideo reports it.
     */
    public String templateId;
    public String stickerUrl;
    public String templateSource;
    public String templateUrl;
    public String stickerFileType;
    /**
     * Full-width container for the two shade strips, sized in onCreateView to the usable height
     * minus the toolbar; setShadeEnabled(true) hides it.
     */
    public RelativeLayout shadeLayout;
    /**
     * The two strips are sized by layoutBackground so that together they cover what lies outside
     * the picture ratio.
     */
    public ImageView shadeFirstView;
    public ImageView shadeSecondView;
    /**
     * Parent of the sticker control views; toggleCanvasControls shows or hides it together with
     * the sticker canvas.
     */
    public FrameLayout stickerControlLayout;
    public RelativeLayout stickerControl;
    /**
     * The sticker whose border and buttons are shown. layoutControlButtons returns early while it
     * is null, and hideControlButtons clears it.
     */
    public StickerItem selectedSticker;
    public ImageView deleteView;
    public ImageView alphaView;
    public ImageView clearView;
    public ImageView moveView;
    public View borderTop;
    public View borderRight;
    public View borderBottom;
    public View borderLeft;
    /**
     * Gap in pixels (5dp) between a sticker's bounds and its border lines and buttons;
     * layoutControlButtons adds or subtracts it on each edge.
     */
    public int stickerPadding;
    public LinearLayout alphaPanel;
    public TextView alphaTitle;
    public ImageView cutLeftView;
    public ImageView cutRightView;
    public SeekBar alphaSeekBar;
    /**
     * Sticker whose opacity the alpha panel edits. Message 23 sets it and clearSelection writes
     * stickerAlpha back to it and then drops it.
     */
    public StickerItem alphaTarget;
    public ParcelableRecord filterSettings;
    public FilterParams localFilter;
    public boolean hasPendingBeauty;
    /**
     * When set, applyFilterSettings applies it with beautyLevel on top of the LUT settings before
     * rendering.
     */
    public EffectConfig beautyEffect;
    public int beautyLevel;
    public boolean hasPendingBling;
    public EffectConfig blingEffect;
    public int blingLevel;
    /** The adjust item last picked in the adjust panel. */
    public EffectConfig filterApplied;
    /**
     * Render controller that receives LUT, intensity, overlay and adjust params; it is paused and
     * resumed with the fragment and its thread stops in onDestroyView.
     */
    public FilterRenderer recorderController;
    public int pendingWidth;
    public int pendingHeight;
    public boolean frameLoaded;
    /**
     * getPendingScale returns this value as it stands.
     */
    public float frameAlpha;
    public RelativeLayout cutControlLayout;
    public CropImageView cropView;
    public BgImageView bgView;
    public PreviewCallback previewCallback;
    public RelativeLayout canvasLayout;
    public RelativeLayout stickerCanvas;
    public FrameLayout canvasBgLayout;
    /**
     * Ratio at which templates are laid out. loadTemplate overwrites it with the template's own
     * scale unless scaleLocked is set.
     */
    public float templateScale;
    /**
     * updateCanvasRatio derives canvasRatio from this bitmap's width over height.
     */
    public Bitmap frontBitmap;
    public ActionReceiver actionReceiver;
    public IntentFilter actionFilter;
    /**
     * Wrappers around animated stickers. addStickerUrl refuses a new GIF once it holds 3, and
     * findWrapper searches it; loadTemplate replaces it with an empty list.
     */
    public List<StickerWrapper> stickerWrappers;
    public Bitmap backBitmap;
    public ScrawlFragment scrawlFragment;
    /**
     * Picture area height (usable height minus toolbar), recomputed by loadTemplate and
     * loadTextStyle before positions are derived from it.
     */
    public int canvasHeight;
    /**
     * Template sticker views in ascending template index order; getAllStickers casts each entry to
     * StickerItem, so only StickerItem views may be put here.
     */
    public List<View> templateViews;
    /**
     * Bookkeeping record per template sticker; the latest added one is the one flagged selected.
     */
    public List<AssetSticker> photoItems;
    public String templateTag;
    public TemplateInfo2 templateInfo;
    public MaskedImageView photoSticker;
    public VideoEncoder videoRecorder;
    /**
     * stickerText, stickerKey, position, scale and angle describe the text sticker that
     * applyStickerEdit re-renders when stickerMode is 1.
     */
    public String stickerText;
    public String stickerKey;
    public int stickerX;
    public int stickerY;
    public float stickerScale;
    public float stickerAngle;
    /**
     * Parsed text style JSON keyed by numeric style id; editTextSticker and loadTextStyle look up
     * a sticker's default text here.
     */
    public SparseArray<ElementConfig> textStyles;
    /**
     * Style descriptors keyed by numeric style id, filled by loadTextStyle and read by
     * applyStickerEdit to re-render text.
     */
    public SparseArray<TextStyle2> textStyleInfos;
    public EditCallback editCallback;
    /**
     * Height reserved below the canvas, set to 195dp in onCreateView; every canvas height here is
     * the usable height minus this.
     */
    public int toolbarHeight = 0;
    public String photoPath = "";
    /**
     * Bounds that layoutControlButtons uses to keep buttons inside the canvas; onCreateView sets
     * them to the screen width and the canvas height.
     */
    public double canvasWidthValue = 0.0;
    public double canvasHeightValue = 0.0;
    /**
     * Opacity from 10 to 100 as handled by the alpha panel; the seek bar shows it minus 10.
     */
    public int stickerAlpha = 100;
    public AdjustParams filterParams = new AdjustParams();
    /**
     * Set by refreshCropRatio once the crop changed the ratio.
     */
    public boolean hasChanges = false;
    /**
     * Set by the editor before each full-size render: pro flag, long-side limits and the
     * view-to-output scale.
     */
    public boolean isPro;
    public int maxOutputSize;
    public int minOutputSize;
    public float outputScale;
    /**
     * Width over height of the picture area; it stays 0 until updateCanvasRatio or
     * layoutBackground sets it, and layoutBackground, saveAsVideo and loadTextStyle all size
     * things from it.
     */
    public float canvasRatio = 0.0F;
    /**
     * User stickers and animated-sticker wrappers in the order added; loadTemplate empties it.
     */
    public List<View> stickerViews = new ArrayList<View>();
    public int stickerStyle = 0;
    /**
     * Template sticker views keyed by template index, used to add them in index order. clearCanvas
     * replaces it with an ArrayMap.
     */
    public Map<Integer, View> indexedViews = new LinkedHashMap<Integer, View>();
    /**
     * Once true (set by refreshCropRatio), loadTemplate uses templateScale instead of the
     * template's scale, and setTemplateScale reloads the template.
     */
    public boolean scaleLocked = false;
    /**
     * When false, new stickers and wrappers are added with touch disabled and no selection is
     * cleared; setTouchEnabled flips it.
     */
    public boolean touchEnabled = true;
    /**
     * Set after loadTextStyle adds a text sticker; in stickerMode 0, applyStickerEdit then removes
     * the selected sticker.
     */
    public boolean textEdited = false;
    /**
     * Chooses the applyStickerEdit branch: 0 removes an edited sticker, 1 re-renders it from the
     * stored text state. setTouchEnabled(true) resets it to 0.
     */
    public int stickerMode = 0;

    /**
     * Static forwarders such as this let the listener and dialog classes call the instance
     * methods.
     */
    public static void hideAllControlButtons(CutPasteCanvasFragment fragment) {
        fragment.hideControlButtons();
    }

    public static StickerWrapper findWrapperFor(CutPasteCanvasFragment fragment, StickerItem stickerView) {
        return fragment.findWrapper(stickerView);
    }

    public static void applyEditedStickerFor(CutPasteCanvasFragment fragment) {
        fragment.applyStickerEdit();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_cutpaste_canvas, container, false);
        // 195dp is kept for the bottom toolbar, so the shade, background view and canvas bounds
        // all use the usable height minus it.
        toolbarHeight = AppUtils.dipToPx(getActivity(), 195F);
        canvasLayout = (RelativeLayout) rootView.findViewById(R.id.rl_canvas_layout);
        canvasBgLayout = (FrameLayout) rootView.findViewById(R.id.fl_canvas_bg);
        stickerCanvas = (RelativeLayout) rootView.findViewById(R.id.rl_sticker_canvas);
        shadeLayout = (RelativeLayout) rootView.findViewById(R.id.rl_canvas_shade);
        ViewGroup.LayoutParams shadeParams = shadeLayout.getLayoutParams();
        shadeParams.width = screenWidth;
        shadeParams.height = getUsableHeight() - toolbarHeight;
        shadeLayout.setLayoutParams(shadeParams);
        shadeFirstView = (ImageView) rootView.findViewById(R.id.igv_shade_first);
        shadeSecondView = (ImageView) rootView.findViewById(R.id.igv_shade_second);
        // The layout which displays the sticker's control buttons.
        stickerControlLayout = (FrameLayout) rootView.findViewById(R.id.fl_sticker_control_layout);
        stickerControl = (RelativeLayout) rootView.findViewById(R.id.rl_sticker_control);
        // The four border lines and four buttons are built in code rather than taken from the
        // layout; layoutControlButtons adds them to stickerControl only while a sticker is
        // selected.
        borderTop = new View(getActivity());
        borderTop.setBackgroundColor(getActivity().getResources().getColor(R.color.sticker_line));
        borderRight = new View(getActivity());
        borderRight.setBackgroundColor(getActivity().getResources().getColor(R.color.sticker_line));
        borderBottom = new View(getActivity());
        borderBottom.setBackgroundColor(getActivity().getResources().getColor(R.color.sticker_line));
        borderLeft = new View(getActivity());
        borderLeft.setBackgroundColor(getActivity().getResources().getColor(R.color.sticker_line));
        deleteView = new ImageView(getActivity());
        deleteView.setBackgroundResource(R.drawable.hsigv_del);
        alphaView = new ImageView(getActivity());
        alphaView.setBackgroundResource(R.drawable.edit_alph_bg);
        clearView = new ImageView(getActivity());
        clearView.setBackgroundResource(R.drawable.hsigv_cle);
        moveView = new ImageView(getActivity());
        moveView.setBackgroundResource(R.drawable.hsigv_move);
        alphaTitle = (TextView) rootView.findViewById(R.id.txt_alphll_tit);
        alphaPanel = (LinearLayout) rootView.findViewById(R.id.alp_ll);
        alphaPanel.setOnClickListener(new AlphaPanelClickListener(this));
        cutLeftView = (ImageView) rootView.findViewById(R.id.cut_left_igv);
        cutRightView = (ImageView) rootView.findViewById(R.id.cut_right_igv);
        alphaSeekBar = (SeekBar) rootView.findViewById(R.id.alp_seekbar);
        // The layout which displays the photo's control buttons.
        cutControlLayout = (RelativeLayout) rootView.findViewById(R.id.layout_cutphoto_control);
        cropView = (CropImageView) rootView.findViewById(R.id.CropImageView);
        // The background image view.
        bgView = (BgImageView) rootView.findViewById(R.id.igv_bg);
        // Sizes the background view to the same area as the shade so that the crop view and shades
        // line up with it.
        ViewGroup.LayoutParams bgParams = bgView.getLayoutParams();
        bgParams.width = screenWidth;
        bgParams.height = getUsableHeight() - toolbarHeight;
        bgView.setLayoutParams(bgParams);
        // Background touch stays off until setShadeEnabled(true) hides the shade.
        bgView.setEnabled(false);
        // The crop view and background view hold references to each other, so both setters are
        // needed before either callback fires.
        bgView.setCropIgv(cropView);
        cropView.setBgImageView(bgView);
        cropView.setCallBack(new CropListenerAdapter(this));
        bgView.setCallBack(new BgImageViewListener(this));
        // Cut controls start hidden.
        setCutControlVisible(false);
        initScrawlFragment();
        // The arguments bundle must carry photoPath; getArguments returning null here would throw.
        Bundle args = getArguments();
        photoPath = args.getString("photoPath");

        stickerCanvas.setOnClickListener(new StickerCanvasClickListener(this));
        // Loading the photo is posted 200 ms later on the main thread through BitmapLoader, after
        // the view has been returned and attached.
        Handler handler = new Handler();
        Runnable callback = new BitmapLoader(this, photoPath);
        handler.postDelayed(callback, 200);

        // The sticker temp directory receives downloaded stickers from addStickerUrl;
        // onDestroyView deletes it again.
        File dir = new File(StickerHelper.stickerTempDir);
        dir.mkdirs();

        // The receiver is only created here; onResume registers it and onPause unregisters it, so
        // broadcasts are handled only while the fragment is resumed.
        actionReceiver = new ActionReceiver();
        actionFilter = new IntentFilter("cutpaststicker.android.USER_ACTION");

        templateViews = new ArrayList<View>();
        // The control-button bounds start as the full screen width by the canvas height.
        canvasWidthValue = screenWidth;
        canvasHeightValue = getUsableHeight() - toolbarHeight;

        stickerPadding = AppUtils.dipToPx(getActivity(), 5F);

        cutLeftView.setOnClickListener(new HideOnClickListener(this));
        cutRightView.setOnClickListener(new PanelClickListener2(this));
        alphaSeekBar.setOnSeekBarChangeListener(new AlphaSeekListener());
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // The render thread is stopped before the view hierarchy goes away.
        if (recorderController != null) {
            recorderController.stopThread();
        }
        super.onDestroyView();
        // The whole sticker temp directory is removed, so cached downloads do not outlive the
        // view; any failure is ignored.
        try {
            FileUtils.deleteDirectory(StickerHelper.stickerTempDir);
        } catch (Exception ex) {
        }
    }

    @Override
    public void onPause() {
        if (recorderController != null) {
            recorderController.pause();
        }
        // This must stay paired with the registration in onResume: unregistering a receiver that
        // is not registered throws IllegalArgumentException.
        getActivity().unregisterReceiver(actionReceiver);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        getActivity().registerReceiver(actionReceiver, actionFilter);
        if (recorderController != null) {
            recorderController.resume();
        }
    }

    /**
     * Applies a 10 to 100 opacity to alphaTarget and, for a hidden sticker held in a
     * StickerWrapper, to that wrapper as well. Any exception, including a null alphaTarget, is
     * swallowed.
     */
    public final void setStickerAlpha(int value) {
        try {
            float alpha = (float) value;
            alphaTarget.setViewAlpha(alpha);
            StickerWrapper wrapper = findWrapper(alphaTarget);
            if (wrapper != null) {
                wrapper.setSimVAlph(alpha);
            }
        } catch (Exception e) {
        }
    }

    public void deleteScrawCache() {
        try {
            // Removes the scrawl cache folder below the app storage directory; failures are
            // ignored.
            String fullPath = AppStorage.getStorageDir(getActivity()) + "/scraw";
            FileUtils.deleteDirectory(fullPath);
        } catch (Exception e) {
        }
    }

    public void setCutControlVisible(boolean value) {
        if (value) {
            cutControlLayout.setVisibility(View.VISIBLE);
        } else {
            cutControlLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Removes the photo sticker and every template sticker view from the canvas, empties the
     * background layout, and resets the template lists and index map. stickerViews is left alone;
     * loadTemplate removes those views separately.
     */
    public void clearCanvas() {
        stickerCanvas.removeView(photoSticker);
        this.templateTag = null;
        this.photoSticker = null;
        templateId = "";
        if (photoItems != null && !photoItems.isEmpty()) {
            for (int i = 0; i < photoItems.size(); i++) {
                stickerCanvas.removeView(photoItems.get(i).gethSuperImageView());
            }
        }
        if (canvasBgLayout != null)
            canvasBgLayout.removeAllViews();
        photoItems = new ArrayList<AssetSticker>();
        templateViews = new ArrayList<View>();
        indexedViews = new ArrayMap<Integer, View>();
        photoItems = new ArrayList<AssetSticker>();
    }

    /**
     * The argument is inverted against the shade: true hides the shade and lets the background
     * take touches, false shows it and blocks them.
     */
    public void setShadeEnabled(boolean value) {
        if (value) {
            shadeLayout.setVisibility(View.GONE);
            bgView.setEnabled(true);
        } else {
            shadeLayout.setVisibility(View.VISIBLE);
            bgView.setEnabled(false);
        }
    }

    /**
     * Hides the host's loading indicator; editCallback must be a CanvasCallback, because the cast
     * fails otherwise.
     */
    public final void refreshEditor() {
        if (editCallback != null) {
            ((CanvasCallback) editCallback).activity.hideLoading();
        }
    }

    public void setBackgroundBitmap(boolean front) {
        if (front) {
            if (frontBitmap != null) {
                bgView.setBitmapWithTouch(frontBitmap);
            }
        } else {
            if (backBitmap != null) {
                bgView.setBitmapWithTouch(backBitmap);
            }
        }
    }

    /**
     * Collects template stickers first and then the StickerItem entries of stickerViews.
     * StickerWrapper entries are skipped, so animated stickers appear only through the
     * stickerWrappers list.
     */
    public List<StickerItem> getAllStickers() {
        List<StickerItem> stickerList = new ArrayList<StickerItem>();
        if (templateViews != null && !templateViews.isEmpty()) {
            for (int i = 0; i < templateViews.size(); i++) {
                stickerList.add((StickerItem) templateViews.get(i));
            }
        }

        if (stickerViews != null && !stickerViews.isEmpty()) {
            for (int i = 0; i < stickerViews.size(); i++) {
                View view = stickerViews.get(i);
                if (view instanceof StickerItem) {
                    stickerList.add((StickerItem) view);
                }
            }
        }
        return stickerList;
    }

    public float getPendingScale() {
        return frameAlpha;
    }

    public String getTemplateTag() {
        return templateTag != null ? templateTag : null;
    }

    public MaskedImageView getPhotoSticker() {
        return (photoSticker != null) ? photoSticker : null;
    }

    /**
     * Closes the alpha panel and restores the remembered stickerAlpha onto alphaTarget and its
     * wrapper before forgetting it. The preview callback is told loading ended only while touch is
     * enabled.
     */
    @SuppressLint("NewApi")
    public void clearSelection() {
        if (previewCallback != null && touchEnabled) {
            CutpasteCallbackListener callback = (CutpasteCallbackListener) previewCallback;
            callback.onLoadingChanged(false);
        }
        alphaPanel.setVisibility(View.GONE);
        if (alphaTarget != null) {
            alphaTarget.alpha = stickerAlpha;
            float alpha = (float) stickerAlpha;
            try {
                alphaTarget.setViewAlpha(alpha);
                StickerWrapper wrapper = findWrapper(alphaTarget);
                if (wrapper != null) {
                    wrapper.setSimVAlph(alpha);
                }
            } catch (Exception e) {
            }
        }
        alphaTarget = null;
    }

    /**
     * Returns the height of the window's visible display frame as seen from the first content
     * child, or 0 when there is no activity or the decor has no such child; layoutBackground
     * subtracts it from the usable height.
     */
    public final int getStatusBarHeight() {
        if (this.getActivity() == null) {
            return 0;
        }
        ViewGroup view = (ViewGroup) this.getActivity().getWindow().getDecorView();
        ViewGroup contentView = (ViewGroup) view.getChildAt(0);
        if (contentView == null) {
            return 0;
        }
        View contentChild = contentView.getChildAt(0);
        if (contentChild == null) {
            return 0;
        }
        Rect outRect = new Rect();
        contentChild.getWindowVisibleDisplayFrame(outRect);
        return (outRect.bottom - outRect.top);
    }

    /**
     * Clears the alpha panel state first, then drops the selection and hides all eight control
     * views; the null checks cover a call before onCreateView built them.
     */
    public final void hideControlButtons() {
        clearSelection();
        selectedSticker = null;
        try {
            if (deleteView != null)
                deleteView.setVisibility(View.GONE);
            if (alphaView != null)
                alphaView.setVisibility(View.GONE);
            if (clearView != null)
                clearView.setVisibility(View.GONE);
            if (moveView != null)
                moveView.setVisibility(View.GONE);
            if (borderTop != null)
                borderTop.setVisibility(View.GONE);
            if (borderRight != null)
                borderRight.setVisibility(View.GONE);
            if (borderBottom != null)
                borderBottom.setVisibility(View.GONE);
            if (borderLeft != null)
                borderLeft.setVisibility(View.GONE);
        } catch (Exception ex) {
        }
    }

    /**
     * Reuses a scrawl fragment already in the child manager under its class-name tag, for example
     * after a restore; otherwise it adds one hidden and without animation.
     */
    public final void initScrawlFragment() {
        String tag = ScrawlFragment.class.getName();
        scrawlFragment = (ScrawlFragment) getChildFragmentManager().findFragmentByTag(tag);
        if (scrawlFragment == null) {
            scrawlFragment = new ScrawlFragment();
            FragmentManager manager = getChildFragmentManager();
            manager.beginTransaction().setCustomAnimations(0, 0)
                    .add(R.id.fragment_container_scrawl_view, scrawlFragment, tag)
                    .hide(scrawlFragment).commitAllowingStateLoss();
            try {
                // Runs the add at once so that the fragment is attached before anyone uses
                // scrawlView; an IllegalStateException from running during another transaction is
                // ignored.
                manager.executePendingTransactions();
            } catch (IllegalStateException e) {
            }
        }
        // The listener is set again on every call, so a restored fragment also reports to this
        // instance.
        if (scrawlFragment != null) {
            scrawlFragment.listener = new ScrawlListener(this);
        }
    }

    public void deleteTextCache() {
        try {
            // Deletes the textTmp folder below the app storage directory; failures are ignored.
            String folder = AppStorage.getStorageDir(getActivity()).getAbsolutePath();
            String fullPath = folder + "/textTmp";
            FileUtils.deleteDirectory(fullPath);
        } catch (Exception e) {
        }
    }

    /**
     * Trims strokes before reading the pen types, so the list matches what cancelScrawl would
     * keep.
     */
    public List<String> getPenTypes() {
        ScrawlFragment fragment = scrawlFragment;
        fragment.scrawlView.trimStrokes();
        return fragment.scrawlView.getDrawPensType();
    }

    /**
     * True only when all eight control views are visible; loadTextStyle reads this to decide that
     * the selected text sticker is being replaced.
     */
    public boolean areControlsVisible() {
        return (deleteView.getVisibility() == View.VISIBLE && alphaView.getVisibility() == View.VISIBLE
                && clearView.getVisibility() == View.VISIBLE && moveView.getVisibility() == View.VISIBLE
                && borderTop.getVisibility() == View.VISIBLE && borderRight.getVisibility() == View.VISIBLE
                && borderBottom.getVisibility() == View.VISIBLE && borderLeft.getVisibility() == View.VISIBLE);
    }

    /**
     * Does nothing until a front bitmap exists; a 3000x2000 bitmap gives a ratio of 1.5, and the
     * shades are then laid out for it.
     */
    public final void updateCanvasRatio() {
        if (frontBitmap == null) {
            return;
        }
        Bitmap bitmap = frontBitmap;
        int width = bitmap.getWidth();
        this.canvasRatio = ((float) width) / frontBitmap.getHeight();
        layoutBackground(canvasRatio);
    }

    /**
     * Finishes a text edit. In mode 0 it removes the selected sticker when a text sticker was just
     * added. In mode 1 it re-renders the stored text with style stickerKey and puts it back at the
     * stored position, angle and scale. Either way editCallback confirms afterwards.
     */
    public final void applyStickerEdit() {
        StickerItem stickerView = selectedSticker;
        if (stickerView == null) {
            return;
        }
        int mode = stickerMode;
        if (mode == 0) {
            if (textEdited) {
                removeSticker(stickerView, true);
            }
        } else if (mode == 1) {
            // stickerKey must be a numeric style id present in textStyleInfos; parseInt throws
            // otherwise.
            stickerView.setStickerId(stickerKey);
            selectedSticker.stickerName = StringUtils.newBuilder("text://").append(stickerText).toString();
            selectedSticker.applyStickerData(
                    renderTextBitmap(textStyleInfos.get(Integer.parseInt(stickerKey)), stickerText),
                    new Point(stickerX, stickerY), stickerAngle, stickerScale);
            selectedSticker.postInvalidate();
        }
        if (editCallback != null) {
            CanvasCallback callback = (CanvasCallback) editCallback;
            callback.onConfirm();
        }
    }

    /**
     * Without a selection it only confirms. If the sticker's text equals stickerText or the
     * style's default text, nothing was changed and the edit is applied right away. Otherwise a
     * dialog opens, and its cancel button also applies the edit.
     */
    public void editTextSticker() {
        StickerItem stickerView = selectedSticker;
        if (stickerView == null) {
            if (editCallback != null) {
                CanvasCallback callback = (CanvasCallback) editCallback;
                callback.onConfirm();
            }
            return;
        }
        String string = stripTextPrefix(stickerView.stickerName);
        ElementConfig elementConfig = null;
        try {
            // A sticker id that is not numeric, or missing, leaves elementConfig null, so only the
            // stickerText comparison counts.
            elementConfig = textStyles.get(Integer.parseInt(selectedSticker.getStickerId()));
        } catch (Exception e) {
        }
        if (string.equals(stickerText) || elementConfig != null && string.equals(elementConfig.getWord().getText())) {
            applyStickerEdit();
            return;
        }
        ConfirmDialog3 dialog = new ConfirmDialog3(getActivity(),
                getActivity().getString(R.string.text_modify_tit),
                getActivity().getString(R.string.text_modify_confirm),
                getActivity().getString(R.string.text_modify_cancel));
        dialog.cancelListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CutPasteCanvasFragment.applyEditedStickerFor(CutPasteCanvasFragment.this);
            }
        };
        dialog.show();
    }

    public void clearScrawl() {
        scrawlFragment.scrawlView.clear();
    }

    /** Drops the strokes drawn since the last confirm. */
    public void cancelScrawl() {
        scrawlFragment.scrawlView.trimStrokes();
    }

    /** Keeps the strokes drawn so far, so later undos stop at them. */
    public void confirmScrawl() {
        scrawlFragment.scrawlView.saveState();
    }

    /** The scrawl view host lives in this fragment's child manager, so it is shown and hidden there. */
    @Override
    public void showHideFragment(Fragment fragment, int enter, int exit, boolean next) {
        // Any other fragment, or a scrawl fragment not yet added, is handled by the parent class.
        if (fragment != scrawlFragment || !fragment.isAdded()) {
            super.showHideFragment(fragment, enter, exit, next);
            return;
        }
        if (next) {
            getChildFragmentManager().beginTransaction().show(fragment).commitAllowingStateLoss();
        } else {
            getChildFragmentManager().beginTransaction().hide(fragment).commitAllowingStateLoss();
        }
    }

    public static void addStickerFor(CutPasteCanvasFragment fragment, String stickerId, String stickerIcon, int dataId,
                                     boolean wf, Bitmap bitmap, boolean isLightningSticker, int width, int height,
                                     String stickerType) {
        fragment.addStickerSprite(stickerId, stickerIcon, dataId, wf, bitmap, isLightningSticker, width, height,
                stickerType);
    }

    public static void refreshEditorFor(CutPasteCanvasFragment fragment) {
        fragment.refreshEditor();
    }

    /**
     * Lays out the border and buttons around the newly selected sticker; layout errors are
     * swallowed so a sticker with missing handles does not crash selection.
     */
    public void selectSticker(StickerItem sticker) {
        selectedSticker = sticker;
        if (selectedSticker == null) {
            return;
        }
        try {
            layoutControlButtons(stickerControl);
        } catch (Exception e) {
        }
    }

    public static void updateWrapperFor(CutPasteCanvasFragment fragment, StickerItem stickerView) {
        fragment.updateWrapperLayout(stickerView);
    }

    /**
     * Acts only while the scale is locked and the value really changed, then reloads the current
     * template at the new ratio; templateInfo must be non-null by then.
     */
    public void setTemplateScale(float scale) {
        if (!scaleLocked) {
            return;
        }
        if (templateScale == scale) {
            return;
        }
        templateScale = scale;
        loadTemplate(templateInfo, templateSource);
    }

    /**
     * The crop window gave the picture a new ratio: the shades stay, and templates are laid out
     * at this ratio from now on (a loaded one is laid out again).
     */
    public void refreshCropRatio(float ratio) {
        // Locking comes before setTemplateScale because that method returns at once while
        // unlocked.
        hasChanges = true;
        scaleLocked = true;
        if (templateInfo != null) {
            setTemplateScale(ratio);
        } else {
            templateScale = ratio;
        }
    }

    public static void loadRemoteTemplateFor(CutPasteCanvasFragment fragment, String url, boolean isFront) {
        fragment.loadRemoteTemplate(url, isFront);
    }

    /**
     * Enables or disables every user sticker, canvas clicks and the four buttons; disabling also
     * hides the control views. Template views in templateViews are not touched.
     */
    public void setAllEnabled(boolean enabled) {
        int i = 0;
        if (enabled) {
            if (!(stickerViews == null || stickerViews.size() == 0)) {
                while (i < stickerViews.size()) {
                    stickerViews.get(i).setEnabled(true);
                    i++;
                }
            }
            stickerCanvas.setClickable(true);

            deleteView.setEnabled(true);
            alphaView.setEnabled(true);
            clearView.setEnabled(true);
            moveView.setEnabled(true);
            if (selectedSticker != null) {
                selectedSticker.setEnabled(true);
            }
        } else {
            if (!(stickerViews == null || stickerViews.size() == 0)) {
                while (i < stickerViews.size()) {
                    stickerViews.get(i).setEnabled(false);
                    i++;
                }
            }
            stickerCanvas.setClickable(false);

            deleteView.setEnabled(false);
            alphaView.setEnabled(false);
            clearView.setEnabled(false);
            moveView.setEnabled(false);
            if (selectedSticker != null) {
                selectedSticker.setEnabled(false);
            }
        }

        if (!enabled) {
            hideControlButtons();
        }
    }

    public static void setStickerAlphaFor(CutPasteCanvasFragment fragment, int value) {
        fragment.setStickerAlpha(value);
    }

    public static String stripTextPrefix(String name) {
        String[] parts = name.split("text://");
        return parts[parts.length - 1];
    }

    public static void addStickerUrlFor(CutPasteCanvasFragment fragment, String stickerId, String stickerUrl,
                                        String fileType, String type) {
        fragment.addStickerUrl(stickerId, stickerUrl, fileType, type);
    }

    public static void addLocalStickerFor(CutPasteCanvasFragment fragment, String stickerId, String stickerPath,
                                          String type) {
        fragment.addLocalSticker(stickerId, stickerPath, type);
    }

    /**
     * Ignores an empty or missing path. It resets the template panel's selection, tags the source
     * as rtimetemplate for front or onlinetemplate otherwise, and loads the file.
     */
    public void openTemplateFile(String path, boolean isFront) {
        if (path == null || path.equals("") || !new File(path).exists()) {
            return;
        }

        TemplateInfo2 info = new TemplateInfo2();
        info.setFilePath(path);

        String tag = TemplateFragment.class.getName();
        FragmentActivity activity = getActivity();
        TemplateFragment fragment =
                (TemplateFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        if (fragment != null) {
            StickerPanelController adapter = fragment.templateAdapter;
            if (adapter != null) {
                adapter.resetSelection(isFront);
            }
        }

        String source = isFront ? "rtimetemplate" : "onlinetemplate";
        loadTemplate(info, source);
    }

    public static void removeStickerFor(CutPasteCanvasFragment fragment, Object obj, boolean needEdit) {
        fragment.removeSticker(obj, needEdit);
    }

    /**
     * Sizes the two shade strips for the given width/height ratio and records it as canvasRatio;
     * it returns without effect once the activity is gone or finishing.
     */
    public void layoutBackground(float ratio) {
        if (getActivity() == null)
            return;
        if (getActivity().isFinishing()) {
            return;
        }
        canvasRatio = ratio;
        int screenWidth2 = screenWidth;
        int screenHeight = getUsableHeight() - toolbarHeight;
        int offset = 0;

        // offset is the usable height minus the visible frame height, and only the second strip is
        // shortened by it; it stays 0 when no visible frame height is found.
        int barheight = getStatusBarHeight();
        if (barheight != 0) {
            offset = getUsableHeight() - barheight;
        }

        RelativeLayout.LayoutParams shadeFirstParams = (RelativeLayout.LayoutParams) shadeFirstView.getLayoutParams();
        RelativeLayout.LayoutParams shadeSecondParams = (RelativeLayout.LayoutParams) shadeSecondView.getLayoutParams();
        // Wider than the canvas means bands above and below. With a 1080x1500 area and ratio 1.5,
        // each band is (1500 - 1080/1.5)/2 = 390 px tall.
        if (ratio > ((float) screenWidth2) / screenHeight) {
            shadeFirstParams.width = screenWidth2;
            int headerHeight = (int) ((screenHeight - ((float) screenWidth2) / ratio) / 2.0F);

            shadeFirstParams.height = headerHeight;

            shadeSecondParams.width = screenWidth2;
            shadeSecondParams.height = headerHeight - offset;
        } else if (ratio == 1.0F) {
            shadeFirstParams.width = screenWidth2;
            int headerHeight = (screenHeight - screenWidth2) / 2;

            shadeFirstParams.height = headerHeight;

            shadeSecondParams.width = screenWidth2;
            shadeSecondParams.height = headerHeight - offset;
        } else {
            // Narrower than the canvas means side bands: ratio 0.5 on 1080x1500 gives (1080 -
            // 750)/2 = 165 px each.
            int headerWidth = (int) ((screenWidth2 - ((float) screenHeight) * ratio) / 2.0F);
            shadeFirstParams.width = headerWidth;
            shadeFirstParams.height = screenHeight;

            shadeSecondParams.width = headerWidth;
            shadeSecondParams.height = screenHeight - offset;
        }
        shadeFirstView.setVisibility(View.VISIBLE);
        shadeFirstView.setLayoutParams(shadeFirstParams);
        shadeSecondView.setVisibility(View.VISIBLE);
        shadeSecondView.setLayoutParams(shadeSecondParams);
        shadeFirstView.setBackgroundColor(getResources().getColor(R.color.cutphoto_front_bg));
        shadeSecondView.setBackgroundColor(getResources().getColor(R.color.cutphoto_front_bg));
    }

    /**
     * Copies the hidden sticker's geometry onto its wrapper: top-left inset by half a handle,
     * rotation, real size, alpha and centre. It does nothing for a sticker without a wrapper or
     * before its handle views exist.
     */
    public final void updateWrapperLayout(StickerItem sticker) {
        if (sticker == null) {
            return;
        }
        StickerWrapper wrapper = findWrapper(sticker);
        if (wrapper != null) {
            StickerItem srcView = wrapper.sticker;
            if (srcView.topLeftHandle == null) {
                return;
            }
            float top = srcView.getTop() + srcView.topLeftHandle.getHeight() / 2;
            Float topf = Float.valueOf(top);
            float left = srcView.getLeft() + srcView.topLeftHandle.getWidth() / 2;
            Float leftf = Float.valueOf(left);
            float degrees = srcView.rotation;
            float width = srcView.getReallyViewWith();
            float height = srcView.getReallyViewHight();
            float alpha = srcView.alpha;
            Point centerPoint = srcView.centerPoint;
            float centerX = centerPoint.x;
            float centerY = centerPoint.y;
            wrapper.updateLayout(topf, leftf,
                    Float.valueOf(degrees), Float.valueOf(width), Float.valueOf(height), Float.valueOf(alpha),
                    Float.valueOf(centerX), Float.valueOf(centerY));
        }
    }

    public void saveAsVideo(final String framesDir) {
        // Reports the template use; for one app build, templates whose id contains "L" skip the
        // save stat.
        if (templateId != null && !templateId.equals("")) {
            Analytics.logEvent(getActivity(), "edit_save_pic_template_used", templateId);
            if (AppUtils.isLoliCamApp(getContext()) && !this.templateId.contains("L")) {
                List<StatItem> statItems = new ArrayList<StatItem>();
                StatItem si = new StatItem();
                si.setType("save");
                si.setTid(templateId);
                statItems.add(si);
                AdUtils.reportStats(statItems);
            }
        }
        // One save stat per sticker that has a non-empty id, across templates and user stickers.
        if (AppUtils.isLoliCamApp(getContext())) {
            List<StatItem> statItems = new ArrayList<StatItem>();
            List<StickerItem> allStickers = getAllStickers();
            for (int i = 0; i < allStickers.size(); i++) {
                if (allStickers.get(i).getStickerId() != null && !"".equals(allStickers.get(i).getStickerId())) {
                    StatItem statItem = new StatItem();
                    statItem.setType("save");
                    statItem.setSid(allStickers.get(i).getStickerId());
                    statItems.add(statItem);
                }
            }
            if (statItems.size() > 0) {
                AdUtils.reportStats(statItems);
            }
        }
        if (filterSettings != null) {
            Analytics.logEvent(getActivity(), "edit_save_pic_filter_used", filterSettings.title);
        }

        // Collects one save entry per local filter, template, sticker type and animated wrapper,
        // then commits them together.
        StatRecorder statEntry = new StatRecorder(getActivity());
        if (localFilter != null) {
            StringUtils.addEntry("save", "localfilter", "" + localFilter.getId(), statEntry.entries);
        }
        if (templateSource != null && !templateSource.isEmpty() && templateId != null && !templateId.isEmpty()) {
            StringUtils.addEntry("save", templateSource, templateId, statEntry.entries);
        }

        for (StickerItem stickerView : getAllStickers()) {
            // Stickers whose isSpecial is true are logged as onlinestyletext; others only when
            // they carry a sticker type.
            if (isStickerObject(stickerView)) {
                StringUtils.addEntry("save", "onlinestyletext", stickerView.getStickerId(), statEntry.entries);
            } else if (stickerView.getStickerType() != null && !stickerView.getStickerType().isEmpty()) {
                StringUtils.addEntry("save", stickerView.getStickerType(), stickerView.getStickerId(),
                        statEntry.entries);
            }
        }

        // stickerWrappers must already exist here; addStickerSprite and loadTemplate create it.
        for (StickerWrapper wrapper : stickerWrappers) {
            StickerItem stickerView = wrapper.sticker;
            if (stickerView != null) {
                StringUtils.addEntry("save", "rtimesticker", stickerView.getStickerId(), statEntry.entries);
            }
        }
        statEntry.commit();

        // The capture area is the picture area centred in the canvas layout. For 1080x1500 and
        // ratio 1.5 it gives scaledHeight 720 and top 390, so the rect is (0, 390, 1080, 1110);
        // for ratio 0.5 it gives scaledWidth 750 and left 165.
        int width = canvasLayout.getWidth();
        int height = canvasLayout.getHeight();
        int left;
        int top;
        if (canvasRatio >= (float) width / height) {
            int scaledHeight = (int) ((float) width / canvasRatio);
            top = (height - scaledHeight) / 2;
            left = 0;
            height = scaledHeight;
        } else {
            int scaledWidth = (int) ((float) height * canvasRatio);
            left = (width - scaledWidth) / 2;
            width = scaledWidth;
            top = 0;
        }
        final Rect rectInt = new Rect(left, top, width + left, height + top);

        // The output file is named after System.nanoTime in the video directory, so repeated saves
        // do not collide.
        final File videoFile = new File(AppStorage.getVideoDir(getActivity()) + "/" + System.nanoTime() + ".mp4");
        videoRecorder = new VideoEncoder();
        videoRecorder.listener = new VideoEncoder.Listener() {
            @Override
            public void onFrameDrawn(int frameIndex, Bitmap bitmap) {
                // Only the first 24 frames are kept as previews, scaled to 240 px wide and saved
                // as index_width_height.raw in framesDir.
                if (frameIndex < 24) {
                    Bitmap scaled = Bitmap.createScaledBitmap(bitmap, 240,
                            bitmap.getHeight() * 240 / bitmap.getWidth(), true);
                    String path = framesDir + "/" + frameIndex + "_" + scaled.getWidth() + "_" + scaled.getHeight()
                            + ".raw";
                    CutPasteCanvasFragment.this.videoRecorder.saveBitmap(path, scaled);
                }
            }

            @Override
            public void onEncodeFinished() {
                // The finish callback runs on the encoder's side, so opening the result is posted
                // to the UI thread, and skipped once the fragment is detached.
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new CutpasteOpenTask(
                            new RecordCallback(CutPasteCanvasFragment.this, videoFile)));
                }
            }
        };

        VideoEncoder encoder = videoRecorder;
        RelativeLayout layout = canvasLayout;
        // One encoder recording at a time; a second start throws.
        if (encoder.recording) {
            throw new IllegalStateException("Can not make when it is running.");
        }
        int rectLeft = rectInt.left;
        int rectTop = rectInt.top;
        int rectRight = rectInt.right;
        int rectBottom = rectInt.bottom;
        int rectWidth = rectRight - rectLeft;
        int rectHeight = rectBottom - rectTop;
        float[] srcValues = new float[9];
        srcValues[0] = rectLeft;
        srcValues[1] = rectTop;
        srcValues[2] = rectRight;
        srcValues[3] = rectBottom;
        srcValues[4] = rectWidth;
        srcValues[5] = rectHeight;
        srcValues[6] = 1.0F;
        int outputSize = 720;
        srcValues[7] = 720;
        float alignment = srcValues[8] = 16;
        // Trim the capture area to multiples of 16 and cap its short side at 720.
        int widthRemainder = rectWidth % 16;
        int halfWidthRemainder = widthRemainder / 2;
        int fixedLeft = rectLeft + halfWidthRemainder;
        int fixedRight = rectRight - (widthRemainder - halfWidthRemainder);
        int fixedWidth = rectWidth - widthRemainder;
        int heightRemainder = rectHeight % 16;
        int halfHeightRemainder = heightRemainder / 2;
        int fixedTop = rectTop + halfHeightRemainder;
        int fixedBottom = rectBottom - (heightRemainder - halfHeightRemainder);
        int fixedHeight = rectHeight - heightRemainder;
        boolean landscape = fixedWidth >= fixedHeight;
        int shortSide;
        if (landscape) {
            shortSide = fixedHeight;
        } else {
            shortSide = fixedWidth;
        }
        if (shortSide < 720) {
            outputSize = shortSide;
        }
        // The output size is floored to a multiple of 16 as well, which matters when the short
        // side itself is below 720.
        int sizeRemainder = outputSize % 16;
        if (sizeRemainder != 0) {
            outputSize -= sizeRemainder;
        }
        float outputSizeValue = outputSize;
        float outputScale = outputSizeValue / shortSide;
        int outputHeight;
        if (landscape) {
            int scaledWidth = fixedWidth * outputSize / fixedHeight;
            int alignedWidth = scaledWidth % 16 != 0 ? scaledWidth / 16 * 16 : scaledWidth;
            outputHeight = outputSize;
            outputSize = alignedWidth;
        } else {
            outputHeight = fixedHeight * outputSize / fixedWidth;
            if (outputHeight % 16 != 0) {
                outputHeight = outputHeight / 16 * 16;
            }
        }
        // Layout: trimmed left, top, right, bottom, output width, output height, scale from canvas
        // to output, the short-side target and the alignment.
        float[] fixedValues = {fixedLeft, fixedTop, fixedRight, fixedBottom, outputSize, outputHeight, outputScale,
                outputSizeValue, alignment};
        StringBuilder srcText = new StringBuilder();
        srcText.append('[');
        for (int i = 0; i < srcValues.length; i++) {
            srcText.append(i != 6 ? (Object) StringUtils.appendIntAndString(new StringBuilder(), (int) srcValues[i], "")
                    : (Object) Float.valueOf(srcValues[i]));
            srcText.append(i == srcValues.length - 1 ? (Object) Character.valueOf(']') : ", ");
        }
        StringBuilder fixedText = new StringBuilder();
        fixedText.append('[');
        for (int i = 0; i < fixedValues.length; i++) {
            fixedText.append(i != 6
                    ? (Object) StringUtils.appendIntAndString(new StringBuilder(), (int) fixedValues[i], "")
                    : (Object) Float.valueOf(fixedValues[i]));
            fixedText.append(i == fixedValues.length - 1 ? (Object) Character.valueOf(']') : ", ");
        }
        StringUtils.newBuilder("fixRect: ").append(srcText.toString()).append(" => ").append(fixedText.toString())
                .toString();
        int frameLeft = (int) fixedValues[0];
        int frameTop = (int) fixedValues[1];
        int frameRight = (int) fixedValues[2];
        int frameBottom = (int) fixedValues[3];
        int frameWidth = (int) fixedValues[4];
        int frameHeight = (int) fixedValues[5];
        float frameScale = fixedValues[6];
        Rect watermarkRect;
        // When the encoder has a watermark, its rect is moved into capture-area coordinates, less
        // the pixels trimmed off, and then scaled by frameScale.
        if (encoder.overlayBitmap != null && (watermarkRect = encoder.overlayRect) != null) {
            Rect oldRect = new Rect(watermarkRect);
            int dx = rectInt.width() - (frameRight - frameLeft);
            int dy = rectInt.height() - (frameBottom - frameTop);
            Rect target = encoder.overlayRect;
            int oldLeft = target.left;
            int originLeft = rectInt.left;
            int oldTop = target.top;
            int originTop = rectInt.top;
            int newRight = target.right - originLeft - dx;
            int newBottom = target.bottom - originTop - dy;
            target.left = (int) ((oldLeft - originLeft - dx) * frameScale);
            target.top = (int) ((oldTop - originTop - dy) * frameScale);
            target.right = (int) (newRight * frameScale);
            target.bottom = (int) (newBottom * frameScale);
            String watermarkLog = "fixWatermark: " + oldRect + " => " + encoder.overlayRect;
        }
        // The task grabs the trimmed region of canvasLayout each tick and feeds it to the encoder.
        VideoEncoder.RepeatingTimer timer = new VideoEncoder.RepeatingTimer();
        BlurFrameTask task = new BlurFrameTask(encoder, 72, layout, frameLeft, frameTop, frameWidth, frameHeight,
                frameScale, timer);
        try {
            // recording is set before prepare so that a second call during setup is refused; a
            // prepare failure is rethrown unchecked.
            encoder.recording = true;
            encoder.frameRate = 12;
            encoder.prepare(frameWidth, frameHeight, 12, 0.25F, videoFile);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        // A period of 83 ms gives about the 12 frames per second the encoder was prepared for
        // (1000/12 = 83.3).
        timer.schedule(task, 0L, 83);
    }

    /**
     * The flag says hidden, so true hides both the control layout and the sticker canvas.
     */
    public static void toggleCanvasControls(CutPasteCanvasFragment fragment, boolean hidden) {
        boolean visible = !hidden;
        if (visible) {
            fragment.stickerControlLayout.setVisibility(View.VISIBLE);
        } else {
            fragment.stickerControlLayout.setVisibility(View.GONE);
        }
        if (fragment.stickerCanvas != null) {
            if (visible) {
                fragment.stickerCanvas.setVisibility(View.VISIBLE);
            } else {
                fragment.stickerCanvas.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Rebuilds the border and buttons around selectedSticker inside the given layout. The eight
     * views are removed first because adding a view that still has a parent throws. With no
     * selection it stops after the removal, leaving the controls off screen.
     */
    public void layoutControlButtons(RelativeLayout layout) {
        int maxHeight = (int) canvasHeightValue;
        int maxWidth = (int) canvasWidthValue;
        // screenWidth minus canvasWidthValue, which is 0 while the canvas bounds equal the screen
        // width; the alpha button's right edge is pulled in by it.
        int minHeight = (int) ((double) screenWidth - canvasWidthValue);
        int i = stickerPadding;

        layout.removeView(borderTop);
        layout.removeView(borderRight);
        layout.removeView(borderBottom);
        layout.removeView(borderLeft);
        layout.removeView(deleteView);
        layout.removeView(alphaView);
        layout.removeView(clearView);
        layout.removeView(moveView);

        if (selectedSticker == null) {
            return;
        }

        try {
            if (deleteView != null) {
                deleteView.setVisibility(View.VISIBLE);
            }
            if (alphaView != null) {
                alphaView.setVisibility(View.VISIBLE);
            }
            if (clearView != null) {
                clearView.setVisibility(View.VISIBLE);
            }
            if (moveView != null) {
                moveView.setVisibility(View.VISIBLE);
            }
            if (borderTop != null) {
                borderTop.setVisibility(View.VISIBLE);
            }
            if (borderRight != null) {
                borderRight.setVisibility(View.VISIBLE);
            }
            if (borderBottom != null) {
                borderBottom.setVisibility(View.VISIBLE);
            }
            if (borderLeft != null) {
                borderLeft.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
        }

        RelativeLayout.LayoutParams paramsDelete = new RelativeLayout.LayoutParams(-2, -2);
        RelativeLayout.LayoutParams paramsAlpha = new RelativeLayout.LayoutParams(-2, -2);
        RelativeLayout.LayoutParams paramsClear = new RelativeLayout.LayoutParams(-2, -2);
        RelativeLayout.LayoutParams paramsMove = new RelativeLayout.LayoutParams(-2, -2);

        if (selectedSticker != null) {
            // Each border is 2dp thick and spans the sticker bound plus the padding on both ends,
            // placed half a corner handle in from the view's edge.
            RelativeLayout.LayoutParams borderTopParams = new RelativeLayout.LayoutParams(
                    i * 2 + selectedSticker.boundWidth, AppUtils.dipToPx(getActivity(), 2.0F));
            RelativeLayout.LayoutParams borderRightParams = new RelativeLayout.LayoutParams(
                    AppUtils.dipToPx(getActivity(), 2.0F), i * 2 + selectedSticker.boundHeight);
            RelativeLayout.LayoutParams borderBottomParams = new RelativeLayout.LayoutParams(
                    i * 2 + selectedSticker.boundWidth, AppUtils.dipToPx(getActivity(), 2.0F));
            RelativeLayout.LayoutParams borderLeftParams = new RelativeLayout.LayoutParams(
                    AppUtils.dipToPx(getActivity(), 2.0F), i * 2 + selectedSticker.boundHeight);
            // borderTop
            borderTopParams.topMargin = ((selectedSticker.getTop() + (selectedSticker.topLeftHandle.getHeight() / 2)) - i);
            borderTopParams.leftMargin = ((selectedSticker.getLeft() + (selectedSticker.topLeftHandle.getWidth() / 2)) - i);
            layout.addView(borderTop, borderTopParams);

            // borderRight
            borderRightParams.topMargin = ((selectedSticker.getTop() + (selectedSticker.topRightHandle.getHeight() / 2)) - i);
            borderRightParams.leftMargin = (((selectedSticker.getLeft() + selectedSticker.boundWidth)
                    + (selectedSticker.topRightHandle.getWidth() / 2)) + i);
            layout.addView(borderRight, borderRightParams);

            // borderBottom
            borderBottomParams.topMargin = (((selectedSticker.getTop() + selectedSticker.boundHeight)
                    + (selectedSticker.bottomLeftHandle.getHeight() / 2)) + i);
            borderBottomParams.leftMargin = ((selectedSticker.getLeft() + (selectedSticker.bottomLeftHandle.getWidth() / 2)) - i);
            layout.addView(borderBottom, borderBottomParams);

            // borderLeft
            borderLeftParams.topMargin = ((selectedSticker.getTop() + (selectedSticker.bottomRightHandle.getHeight() / 2)) - i);
            borderLeftParams.leftMargin = ((selectedSticker.getLeft() + (selectedSticker.bottomRightHandle.getWidth() / 2)) - i);
            layout.addView(borderLeft, borderLeftParams);

            // The delete button ends the sticker's drag and drops it from templateViews; any
            // further removal happens in that sticker's own code.
            deleteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (selectedSticker == null) {
                        return;
                    }
                    selectedSticker.endDrag();
                    if (templateViews.contains(selectedSticker)) {
                        templateViews.remove(selectedSticker);
                    }
                }
            });

            // Keep the delete button inside the canvas.
            int stickerTop = selectedSticker.getTop();
            int stickerLeft = selectedSticker.getLeft();
            // Clamped to the top edge, or kept 3 handle heights above maxHeight when the sticker
            // is near the bottom. With maxHeight 1500 and 60 px handles, a top of 1400 meets 1460
            // >= 1380, so the margin is 1320 minus padding.
            if (stickerTop <= (0 + AppUtils.dipToPx(getActivity(), 2F))) {
                paramsDelete.topMargin = ((0 + AppUtils.dipToPx(getActivity(), 2F)) - i);
            } else if ((stickerTop + selectedSticker.bottomLeftHandle.getHeight()) >= (maxHeight
                    - selectedSticker.bottomLeftHandle.getHeight() * 2 - 0)) {
                paramsDelete.topMargin = (maxHeight - 3 * selectedSticker.bottomLeftHandle.getHeight() - 0 - i);
            } else {
                paramsDelete.topMargin = (stickerTop - i);
            }
            // The same clamp horizontally: 2dp from the left edge, or 3 handle widths in from
            // maxWidth.
            if (stickerLeft <= (0 + AppUtils.dipToPx(getActivity(), 2F))) {
                paramsDelete.leftMargin = ((0 + AppUtils.dipToPx(getActivity(), 2F)) - i);
            } else if ((stickerLeft + selectedSticker.bottomLeftHandle.getWidth()) >=
                    (maxWidth - selectedSticker.bottomLeftHandle.getWidth() * 2)) {
                paramsDelete.leftMargin =
                        (maxWidth - 3 * selectedSticker.bottomLeftHandle.getWidth() - i);
            } else {
                paramsDelete.leftMargin = (stickerLeft - i);
            }

            layout.addView(deleteView, paramsDelete);

            alphaView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (selectedSticker == null) {
                        return;
                    }
                    // The alpha button only resets the sticker's touch state; the alpha panel
                    // itself opens through message 23.
                    selectedSticker.resetTouchState();
                }
            });

            // Keep the alpha button inside the canvas.
            if (stickerTop <= (0 + AppUtils.dipToPx(getActivity(), 2F))) {
                paramsAlpha.topMargin = ((0 + AppUtils.dipToPx(getActivity(), 2F)) - i);
            } else if ((stickerTop + selectedSticker.topRightHandle.getHeight()) >= (maxHeight
                    - selectedSticker.topRightHandle.getHeight() * 2 - 0)) {
                paramsAlpha.topMargin = (maxHeight - 3 * selectedSticker.topRightHandle.getHeight() - 0 - i);
            } else {
                paramsAlpha.topMargin = (stickerTop - i);
            }

            // The alpha button sits right of the sticker, pulled in at the right edge and pushed
            // out to 2 handle widths when the sticker hugs the left edge.
            int stickerRight = selectedSticker.boundWidth + stickerLeft + selectedSticker.topRightHandle.getWidth();
            if (stickerRight >= screenWidth - minHeight) {
                paramsAlpha.leftMargin = (screenWidth - selectedSticker.topRightHandle.getWidth() - minHeight + i);
            } else if (stickerLeft + selectedSticker.boundWidth + selectedSticker.topRightHandle.getWidth()
                    <= 3 * selectedSticker.topRightHandle.getWidth()) {
                paramsAlpha.leftMargin = (2 * selectedSticker.topRightHandle.getWidth() + i);
            } else {
                paramsAlpha.leftMargin = (stickerLeft + selectedSticker.boundWidth + i);
            }
            layout.addView(alphaView, paramsAlpha);

            clearView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (selectedSticker == null) {
                        return;
                    }
                    // The clear button calls the sticker's animateScale.
                    selectedSticker.animateScale();
                }
            });
            // Keep the clear button inside the canvas.
            if ((stickerTop + selectedSticker.boundHeight + selectedSticker.bottomLeftHandle.getHeight())
                    >= (maxHeight - AppUtils.dipToPx(getActivity(), 2F) - 0)) {
                paramsClear.topMargin = (maxHeight - selectedSticker.bottomLeftHandle.getHeight()
                        - AppUtils.dipToPx(getActivity(), 2F) - 0 + i);
            } else if ((stickerTop + selectedSticker.boundHeight + selectedSticker.bottomLeftHandle.getHeight())
                    <= 3 * selectedSticker.bottomLeftHandle.getHeight() + 0) {
                paramsClear.topMargin = (2 * selectedSticker.bottomLeftHandle.getHeight() + 0 + i);
            } else {
                paramsClear.topMargin = (stickerTop + selectedSticker.boundHeight + i);
            }

            if (stickerLeft <= (0 + AppUtils.dipToPx(getActivity(), 2F))) {
                paramsClear.leftMargin = ((0 + AppUtils.dipToPx(getActivity(), 2F)) - i);
            } else if (stickerLeft >= (maxWidth - 3 * selectedSticker.bottomLeftHandle.getWidth())) {
                paramsClear.leftMargin = (maxWidth - 3 * selectedSticker.bottomLeftHandle.getWidth() - i);
            } else {
                paramsClear.leftMargin = (stickerLeft - i);
            }
            layout.addView(clearView, paramsClear);

            // move view
            paramsMove.topMargin =
                    (stickerTop + selectedSticker.boundHeight + i);
            paramsMove.leftMargin =
                    (stickerLeft + selectedSticker.boundWidth + i);
            layout.addView(moveView, paramsMove);
            // Shown last, after every control has its new params.
            stickerControlLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Writes one adjust value into the shared filterParams and re-renders; mode 9 is negated when
     * the host package name equals the one compared here. It returns the same mutable object the
     * controller holds.
     */
    public AdjustParams applyFilter(EffectConfig filterInfo, int val) {
        EffectConfig.applyModeValue(filterInfo,
                filterInfo.getMode() == 9 && "com.cameras.dreamycam".equals(getActivity().getPackageName())
                        ? -val : val,
                filterParams);
        recorderController.setParams(filterParams);
        recorderController.requestRender();
        return filterParams;
    }

    /**
     * Null filter info clears the LUT, intensity and overlay. The beauty level is merged into
     * params after the LUT is set, so the render uses both.
     */
    public final void applyFilterSettings(ParcelableRecord filterInfo, AdjustParams params) {
        if (filterInfo != null) {
            recorderController.setLutData(filterInfo.data);
            recorderController.setIntensity(filterInfo.progress);
            recorderController.setOverlayImage(filterInfo.payload, filterInfo.path, filterInfo.description);
        } else {
            recorderController.setLutData((byte[]) null);
            recorderController.setIntensity(0.0F);
            recorderController.setOverlayImage(null, null, null);
        }
        EffectConfig beautyConfig = beautyEffect;
        if (beautyConfig != null) {
            EffectConfig.applyModeValue(beautyConfig, beautyLevel, params);
        }
        recorderController.setParams(params);
        recorderController.requestRender();
    }

    @Override
    public void onLocaleChanged2(Locale locale) {
        alphaTitle.setText(getActivity().getResources().getString(R.string.sticker_alphll_tit));
    }

    /**
     * Downloads a sticker into the temp directory, reusing an earlier download, then hands the
     * file to addLocalSticker. The loading indicator shown here is hidden on every exit path
     * through refreshEditor, except the GIF limit, which returns before it is shown.
     */
    public final void addStickerUrl(final String stickerId, String stickerUrl, String fileType, final String type) {
        // At most 3 animated wrappers may exist; a fourth GIF shows a toast and is not added.
        if (StickerHelper.isGifFormat(fileType)) {
            if (stickerWrappers != null && !stickerWrappers.isEmpty()
                    && stickerWrappers.size() >= 3) {
                Toast.makeText(getActivity(), "T^T贴纸过多！请删减后重试",
                        0).show();
                return;
            }
        }
        if (editCallback != null) {
            CanvasCallback callback = (CanvasCallback) editCallback;
            try {
                callback.activity.showLoading();
            } catch (Exception ignored) {
            }
        }

        new File(StickerHelper.stickerTempDir).mkdirs();

        String path;

        String timeStamp = AppUtils.currentTimeSeconds();
        String name = null;
        String ext = null;
        // The cache name comes from the URL's last segment: "a/b/star.png" gives name "star" and
        // extension "png". A segment without a dot keeps the name, leaves the extension null, and
        // the path ends in .wf.
        try {
            String[] parts = stickerUrl.split("/");
            path = parts[parts.length - 1];
            name = path.replace(".", "/").split("/")[0];
            ext = path.replace(".", "/").split("/")[1];
        } catch (Exception e) {
        }
        if (name != null) {
            timeStamp = name;
        }
        String gifTmpPath;
        if (fileType != null && fileType.toLowerCase().equals("gif")) {
            gifTmpPath = StickerHelper.stickerTempDir + "/" + timeStamp + ".gif";
        } else if (fileType != null && fileType.toLowerCase().equals("apng")) {
            gifTmpPath = StickerHelper.stickerTempDir + "/" + timeStamp + ".apng";
        } else {
            if (ext != null)
                gifTmpPath = new StringBuilder().append(StickerHelper.stickerTempDir).append("/").append(timeStamp)
                        .append(".").append(ext).toString();
            else
                gifTmpPath = StickerHelper.stickerTempDir + "/" + timeStamp + ".wf";
        }
        File file = new File(gifTmpPath);
        // A file already downloaded for the same name is used without network access.
        if (file.exists()) {
            addLocalSticker(stickerId, gifTmpPath, type);
            refreshEditor();
            return;
        }
        if (LoliCamApplication.instance.isNetworkAvailable()) {
            AppUtils.FileResponseHandler handler = new AppUtils.FileResponseHandler(gifTmpPath) {
                @Override
                public void onResponse(int httpStatusCode, Object httpResponse) {
                    File file = (File) httpResponse;
                    // The response may arrive after the fragment left its activity; then nothing
                    // is added and no toast is shown.
                    if (getActivity() == null) {
                        return;
                    }
                    // Only 2xx adds the sticker; any other status shows the server error toast
                    // with the code.
                    if (httpStatusCode >= 200 && httpStatusCode < 300) {
                        if (file != null) {
                            addLocalSticker(stickerId, file.getPath(), type);
                        }
                        refreshEditor();
                    } else {
                        String message = getActivity().getString(R.string.server_error);
                        Toast.makeText(getActivity(), message + ": " + httpStatusCode, Toast.LENGTH_SHORT).show();
                        refreshEditor();
                    }
                }

                @Override
                public void onError(IOException exception) {
                    if (getActivity() == null) {
                        return;
                    }
                    if (exception instanceof SocketTimeoutException) {
                        Toast.makeText(getActivity(), R.string.net_timeout, Toast.LENGTH_SHORT).show();
                        refreshEditor();
                    } else {
                        Toast.makeText(getActivity(), R.string.no_network, Toast.LENGTH_SHORT).show();
                        refreshEditor();
                    }
                }
            };
            AppUtils.httpGetAsync(stickerUrl, null, new RequestCallbackWrapper(handler));
        } else {
            Toast.makeText(getActivity(), R.string.no_network, Toast.LENGTH_SHORT).show();
            refreshEditor();
        }
    }

    public final void addLocalSticker(String stickerId, String stickerPath, String type) {
        String spritePath = stickerPath;
        if (stickerPath == null || stickerPath.equals("")) {
            return;
        }
        if (stickerPath.startsWith("file://") || stickerPath.startsWith("/")) {
            if (!new File(stickerPath).exists() || new File(stickerPath).length() == 0) {
                return;
            }
        }
        List<Object> stickerInfo = StickerHelper.prepareSticker(getActivity(), stickerPath, 1, screenWidth, 1080, 1080);
        if (stickerInfo == null) {
            return;
        }
        // A GIF keeps its own path so that it is later recognised as animated; other files take
        // the path prepareSticker produced.
        if (!stickerPath.endsWith(".gif")) {
            spritePath = (String) stickerInfo.get(0);
        }
        Bitmap stickerBitmap = (Bitmap) stickerInfo.get(1);
        addStickerSprite(stickerId, spritePath, 1, spritePath.endsWith(".wf"), stickerBitmap, false, 0, 0, type);
    }

    /**
     * Creates a sticker view and puts it on the canvas. Animated sources get a hidden StickerItem
     * inside a StickerWrapper; static ones are added directly. Both go into stickerViews, and
     * touch follows touchEnabled.
     */
    public final void addStickerSprite(String stickerId, String stickerIcon, int dataId, boolean wf,
                                       Bitmap stickerBitmap, boolean isLightningSticker, int width, int height,
                                       String stickerType) {
        if (stickerWrappers == null) {
            stickerWrappers = new ArrayList<StickerWrapper>();
        }
        // Non-GIF stickers must pass a size budget: the longer side of each existing StickerItem
        // is summed, taken from its bounds when it was faded or rotated and from the image size
        // otherwise. Three stickers of 4000, 3500 and 3000 px total 10500 and block a new one.
        // Wrappers are not counted.
        if (!stickerIcon.endsWith(".gif")) {
            int size = 0;
            if (stickerViews != null && !stickerViews.isEmpty()) {
                for (int i = 0; i < stickerViews.size(); i++) {
                    View view = stickerViews.get(i);
                    if (view instanceof StickerItem) {
                        StickerItem stickerView = (StickerItem) view;
                        if (stickerView.alpha != 100 || stickerView.rotation != 0.0F) {
                            int w = stickerView.getLeftAndTop().get(2).intValue()
                                    - stickerView.getLeftAndTop().get(0).intValue();
                            int h = stickerView.getLeftAndTop().get(3).intValue()
                                    - stickerView.getLeftAndTop().get(1).intValue();
                            if (w >= h) {
                                size = size + w;
                            } else {
                                size = size + h;
                            }
                        } else {
                            List<Integer> imageSize = BitmapLoader2.getImageSize(getActivity(),
                                    stickerView.stickerName, stickerView.getDataId());
                            if (imageSize.get(0).intValue() >= imageSize.get(1).intValue()) {
                                size = size + imageSize.get(0).intValue();
                            } else {
                                size = size + imageSize.get(1).intValue();
                            }
                        }
                    }
                }
            }
            if (size >= 10240) {
                Toast.makeText(getActivity(), "T^T贴纸过多！请删减后重试",
                        0).show();
                return;
            }
        }

        // A failed decode adds nothing, but only after the budget check has run.
        if (stickerBitmap == null) {
            return;
        }

        final StickerItem stickerView = new StickerItem(stickerId, stickerIcon, dataId, wf,
                getActivity(), 8273, stickerBitmap, AppUtils.dipToPx(getActivity(), 50F), this.screenWidth,
                isLightningSticker, width, height);
        stickerView.setStickerType(stickerType);
        stickerView.setCallBack(new StickerMessageListener());
        if (StickerHelper.isAnimatedImage(stickerIcon)) {
            // The inner sticker is hidden and drawn through the wrapper; findWrapper relies on
            // this flag to find it.
            stickerView.hidden = true;

            StickerWrapper wrapper = new StickerWrapper(getActivity(), stickerView, stickerIcon, "4");
            stickerWrappers.add(wrapper);
            stickerCanvas.addView(wrapper);

            stickerViews.add(wrapper);
            // The wrapper copies the sticker's geometry 500 ms later, once the sticker has been
            // laid out, and only if the activity is still alive.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (getActivity() != null && !getActivity().isFinishing()) {
                        if (stickerView != null)
                            CutPasteCanvasFragment.updateWrapperFor(CutPasteCanvasFragment.this, stickerView);
                    }
                }
            }, 500);

            if (!touchEnabled) {
                wrapper.setTouchEnable(false);
            }
        } else {
            stickerCanvas.addView(stickerView);

            stickerViews.add(stickerView);
            if (!touchEnabled) {
                stickerView.setTouchEnable(false);
            }
        }

        // While editing is disabled the current alpha state is left as it is.
        if (touchEnabled) {
            clearSelection();
        }
    }

    /**
     * Opens the template file when it is already cached at the path derived from the URL;
     * otherwise it downloads it there with a loading indicator and then opens it.
     */
    public final void loadRemoteTemplate(String url, final boolean isFront) {
        String zipPath = StickerHelper.buildWfPath(url);
        File file = new File(zipPath);
        if (file.exists()) {
            openTemplateFile(zipPath, isFront);
            return;
        }
        if (!LoliCamApplication.instance.isNetworkAvailable()) {
            Toast.makeText(LoliCamApplication.instance, R.string.no_network,
                    Toast.LENGTH_SHORT).show();
            return;
        }
        if (getActivity() != null) {
            ((CutpasteActivity) getActivity()).showLoading();
        }

        AppUtils.FileResponseHandler handler = new AppUtils.FileResponseHandler(zipPath) {
            @Override
            public void onResponse(int httpStatusCode, Object httpResponse) {
                File file = (File) httpResponse;
                // Guards against callbacks arriving after the application object is gone.
                if (LoliCamApplication.instance == null) {
                    return;
                }
                if (getActivity() != null) {
                    ((CutpasteActivity) getActivity()).hideLoading();
                }
                if (httpStatusCode >= 200 && httpStatusCode < 300) {
                    if (file != null) {
                        openTemplateFile(file.getPath(), isFront);
                    }
                } else {
                    String message = LoliCamApplication.instance.getString(R.string.server_error);
                    Toast.makeText(LoliCamApplication.instance, message + ": " + httpStatusCode,
                            Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(IOException exception) {
                if (LoliCamApplication.instance == null) {
                    return;
                }
                if (getActivity() != null) {
                    ((CutpasteActivity) getActivity()).hideLoading();
                }
                if (exception instanceof SocketTimeoutException) {
                    Toast.makeText(LoliCamApplication.instance, R.string.net_timeout,
                            Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(LoliCamApplication.instance, R.string.no_network,
                            Toast.LENGTH_SHORT).show();
                }
            }
        };
        AppUtils.httpGetAsync(url, null, new RequestCallbackWrapper(handler));
    }

    /**
     * Loads a template file: it reads the JSON config, clears the canvas and user stickers,
     * applies crop, filter and shades, and adds each template sticker scaled to the canvas.
     * templateSource and templateInfo are stored before parsing, so they change even when the file
     * cannot be read.
     */
    public void loadTemplate(TemplateInfo2 templateInfo, String templateSource) {
        this.templateSource = templateSource;
        this.templateInfo = templateInfo;
        StickerConfig stickerConfig;
        FragmentActivity activity = getActivity();
        String filePath = templateInfo.getFilePath();
        if (filePath != null) {
            try {
                // Segment type 1, index 1 holds the JSON config; a missing segment, missing data
                // or read error ends the load without changing the canvas.
                ChunkHeader header = new AppKeyProvider(activity).loadSegment(activity, filePath, 1, 1);
                if (header != null) {
                    byte[] data = header.data;
                    if (data != null) {
                        String json = new String(data);
                        stickerConfig = new Gson().fromJson(json, StickerConfig.class);
                    } else {
                        stickerConfig = null;
                    }
                } else {
                    stickerConfig = null;
                }
            } catch (IOException e) {
                e.printStackTrace();
                stickerConfig = null;
            }
        } else {
            stickerConfig = null;
        }
        if (stickerConfig == null) {
            return;
        }

        touchEnabled = true;
        hideControlButtons();
        String currentId = templateId;
        stickerWrappers = new ArrayList<StickerWrapper>();
        clearCanvas();
        // A template without an id keeps the previous templateId, for example the one set by
        // ActionReceiver.
        templateId = templateInfo.getId();
        if (TextUtils.isEmpty(templateId)) {
            templateId = currentId;
        }

        // User stickers are removed too; the list is then replaced, so earlier sticker views are
        // no longer referenced here.
        if (stickerViews != null && !stickerViews.isEmpty()) {
            for (int i = 0; i < stickerViews.size(); i++) {
                stickerCanvas.removeView(stickerViews.get(i));
            }
        }

        stickerViews = new ArrayList<View>();
        String path = templateInfo.getFilePath();
        canvasHeight = getUsableHeight() - toolbarHeight;
        float scale;
        // An unparsable template scale falls back to 1; a locked scale overrides the template
        // entirely.
        if (!scaleLocked) {
            scale = 1.0F;
            try {
                scale = Float.valueOf(stickerConfig.getScale());
            } catch (Exception ex) {
            }
        } else {
            scale = templateScale;
        }
        templateScale = scale;
        if (getActivity() != null && !getActivity().isFinishing()) {
            bgView.zoomBy(scale);
            layoutBackground(scale);
        }

        // Each crop side that fails to parse stays 0, and the crop is applied only when all four
        // sides are non-zero. The crop goes through the activity's canvas fragment reference.
        if (previewCallback != null && stickerConfig.getBgArea() != null) {
            float degress = 0.0F;
            try {
                degress = Float.valueOf(stickerConfig.getBgArea().getDegrees());
            } catch (Exception ex) {
            }
            float left = 0.0F;
            try {
                left = Float.valueOf(stickerConfig.getBgArea().getLeft());
            } catch (Exception ex) {
            }
            float top = 0.0F;
            try {
                top = Float.valueOf(stickerConfig.getBgArea().getTop());
            } catch (Exception ex) {
            }
            float right = 0.0F;
            try {
                right = Float.valueOf(stickerConfig.getBgArea().getRight());
            } catch (Exception ex) {
            }
            float bottom = 0.0F;
            try {
                bottom = Float.valueOf(stickerConfig.getBgArea().getBottom());
            } catch (Exception ex) {
            }

            if (left != 0.0F && top != 0.0F && right != 0.0F && bottom != 0.0F) {
                CutPasteCanvasFragment canvasFragment =
                        ((CutpasteCallbackListener) previewCallback).activity.canvasFragment;
                if (canvasFragment != null) {
                    BgImageView view = canvasFragment.bgView;
                    if (view != null) {
                        view.applyCrop(scale, left, top, right, bottom, degress);
                    }
                }
            }
        }
        // The template's filter is selected by name in the filter panel without further
        // notification.
        if (previewCallback != null) {
            String effect = stickerConfig.getFilter();
            FilterFragment fragment = ((CutpasteCallbackListener) previewCallback).activity.filterFragment;
            if (fragment != null) {
                FilterController controller = fragment.filterAdapter;
                if (controller != null) {
                    controller.setFilterByName(effect, false);
                }
            }
        }

        float offsetY;
        float offsetX;
        // The picture area is centred: with width 1080, height 1500 and scale 1.5 it is 1080x720
        // at offsetY 390; with scale 0.5 it is 750x1500 at offsetX 165.
        if (scale >= 1.0F) {
            float contentHeight = screenWidth / scale;
            offsetY = (canvasHeight - contentHeight) / 2.0F;
            offsetX = 0.0F;
        } else {
            float contentWidth = canvasHeight * scale;
            offsetX = (screenWidth - contentWidth) / 2.0F;
            offsetY = 0.0F;
        }
        float contentWidth;
        float contentHeight;
        if (scale >= 1.0F) {
            contentWidth = screenWidth;
            contentHeight = contentWidth / scale;
        } else {
            contentHeight = canvasHeight;
            contentWidth = contentHeight * scale;
        }
        // A template without background is laid out on a square area.
        if (stickerConfig.getIdDelBackground() != null && stickerConfig.getIdDelBackground().equals("1")) {
            // Screen width divided by the screen value, or by andscreen when given, gives the side
            // of the square area.
            float defaultWidth = screenWidth / Float.valueOf(stickerConfig.getScreen());
            contentWidth = stickerConfig.getAndscreen() != null && !stickerConfig.getAndscreen().equals("")
                    ? screenWidth / Float.valueOf(stickerConfig.getAndscreen()).floatValue() : defaultWidth;
            contentHeight = contentWidth;
        }
        // The screen value must parse as an integer, since the template is laid out against it;
        // targetScreen prefers andscreen.
        int templateScreen = Integer.valueOf(stickerConfig.getScreen());
        int targetScreen = stickerConfig.getAndscreen() != null && !stickerConfig.getAndscreen().equals("")
                ? Integer.valueOf(stickerConfig.getAndscreen()).intValue() : templateScreen;
        float fullWidth = screenWidth;
        float canvasWidth = scale < 1.0F ? canvasHeight * scale : fullWidth;
        {
            if (stickerConfig.getStickers() != null && !stickerConfig.getStickers().isEmpty()) {
                for (int i = 0; i < stickerConfig.getStickers().size(); i++) {
                    TuleEdtStickers sticker = stickerConfig.getStickers().get(i);
                    if (photoItems == null) {
                        photoItems = new ArrayList<AssetSticker>();
                    }
                    new BitmapFactory.Options().inJustDecodeBounds = true;
                    boolean enable = sticker.isEnable();
                    FragmentActivity stickerActivity = getActivity();
                    // Each sticker image lives in segment type 2 under its data_id; a sticker
                    // without data is skipped.
                    int dataId = Integer.parseInt(sticker.getData_id());
                    byte[] data;
                    if (path != null) {
                        try {
                            ChunkHeader header = new AppKeyProvider(stickerActivity).loadSegment(stickerActivity, path, 2,
                                    dataId);
                            if (header != null) {
                                data = header.data;
                            } else {
                                data = null;
                            }
                        } catch (IOException e) {
                            data = null;
                        }
                    } else {
                        data = null;
                    }
                    if (data == null) {
                        continue;
                    }
                    // Frame and bounds strings lose spaces and braces before splitting, e.g.
                    // "{{0.1, 0.2}, {300, 400}}" becomes 0.1,0.2,300,400: x and y as fractions of
                    // the area, then width and height.
                    String[] frame = sticker.getFrame().replace(" ", "").replace("{", "").replace("}", "")
                            .split(",");
                    String[] bounds = sticker.getBounds().replace(" ", "").replace("{", "").replace("}", "")
                            .split(",");
                    if (bounds.length < 4) {
                        continue;
                    }
                    float templateRatio = Float.valueOf(stickerConfig.getScale());
                    boolean resized;
                    float stickerOffsetY;
                    // A locked scale that differs from the template's own scale needs a refit for
                    // stickers whose frame covers the whole template area: the width is rescaled
                    // by templateHeight/estimatedHeight and the height follows the aspect. With
                    // template screen 1080, ratio 1 and locked scale 1.5, a 1080x1080 frame
                    // becomes 720x720.
                    if (scaleLocked && templateRatio != templateScale) {
                        float templateHeight = Float.valueOf(stickerConfig.getScreen());
                        float estimatedHeight;
                        float estimatedWidth;
                        if (templateRatio >= 1.0F) {
                            estimatedHeight = templateHeight / templateRatio;
                            estimatedWidth = templateHeight;
                        } else {
                            estimatedWidth = templateHeight * templateRatio;
                            estimatedHeight = templateHeight;
                        }
                        float currentScale = templateScale;
                        if (currentScale >= 1.0F) {
                            templateHeight /= currentScale;
                        }
                        if (Float.parseFloat(frame[2]) >= estimatedWidth
                                && Float.parseFloat(frame[3]) >= estimatedHeight) {
                            if (templateScale > templateRatio) {
                                float newFrameWidth = Float.valueOf(frame[2]) * templateHeight / estimatedHeight;
                                frame[3] = StringUtils.newBuilder("")
                                        .append(Float.valueOf(frame[3]).floatValue() * newFrameWidth
                                                / Float.valueOf(frame[2]).floatValue()).toString();
                                frame[2] = "" + newFrameWidth;
                                float newBoundsWidth = Float.valueOf(bounds[2]) * templateHeight / estimatedHeight;
                                bounds[3] = StringUtils.newBuilder("")
                                        .append(Float.valueOf(bounds[3]).floatValue() * newBoundsWidth
                                                / Float.valueOf(bounds[2]).floatValue()).toString();
                                bounds[2] = "" + newBoundsWidth;
                                resized = true;
                            } else {
                                resized = false;
                            }
                            float lockedScale = templateScale;
                            // With a locked scale smaller than the template's, the vertical offset
                            // is recomputed from the canvas height instead of the area offset.
                            if (lockedScale < templateRatio) {
                                float height = canvasHeight;
                                stickerOffsetY = (height - lockedScale * height) / 2.0F;
                            } else {
                                stickerOffsetY = offsetY;
                            }
                        } else {
                            resized = false;
                            stickerOffsetY = offsetY;
                        }
                    } else {
                        resized = false;
                        stickerOffsetY = offsetY;
                    }
                    float frameX = Float.parseFloat(frame[0]);
                    float frameY = Float.parseFloat(frame[1]);
                    Float stickerWidth = Float.parseFloat(frame[2]);
                    Float stickerHeight = Float.parseFloat(frame[3]);
                    // Non-zero bounds replace the frame size for scaling, while the frame size
                    // still positions the centre.
                    if (!bounds[2].equals("0")) {
                        stickerWidth = Float.parseFloat(bounds[2]);
                        stickerHeight = Float.parseFloat(bounds[3]);
                    }
                    // Template units to screen pixels: a 1080 px wide area with targetScreen 750
                    // gives 1.44.
                    double screenRatio = (double) canvasWidth / (double) targetScreen;
                    Bitmap bitmap = null;
                    BitmapFactory.Options options = null;
                    try {
                        options = new BitmapFactory.Options();
                    } catch (Exception e) {
                    }
                    if (options != null) {
                        options.inJustDecodeBounds = true;
                        int outWidth = options.outWidth;
                        int outHeight = options.outHeight;
                        options.inJustDecodeBounds = false;
                        if (outWidth > screenWidth) {
                            options.inSampleSize = 2;
                        } else if (outWidth > screenWidth / 5 * 4) {
                            options.inSampleSize = 2;
                        }
                        if (outHeight > screenWidth) {
                            options.inSampleSize = 2;
                        } else if (outHeight > screenWidth / 5 * 4) {
                            options.inSampleSize = 2;
                        }
                        if (stickerWidth >= screenWidth / 5 * 4 || stickerHeight >= screenWidth / 5 * 4) {
                            options.inSampleSize = 2;
                        }
                        options.inSampleSize = 1;
                        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                        options.inPurgeable = true;
                        options.inInputShareable = true;
                        // Retry with larger sample sizes when memory runs out.
                        try {
                            bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
                        } catch (OutOfMemoryError e1) {
                            try {
                                options.inSampleSize = 3;
                                bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
                            } catch (OutOfMemoryError e2) {
                                try {
                                    options.inSampleSize = 5;
                                    bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
                                } catch (OutOfMemoryError e3) {
                                    try {
                                        options.inSampleSize = 7;
                                        bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
                                    } catch (OutOfMemoryError e4) {
                                        try {
                                            options.inSampleSize = 9;
                                            bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
                                        } catch (OutOfMemoryError e5) {
                                        }
                                    }
                                }
                            }
                        }
                    }
                    if (bitmap == null) {
                        continue;
                    }
                    bitmap.setHasAlpha(true);
                    int alpha;
                    // Alpha is a 0 to 1 string scaled to 0 to 100, e.g. "0.8" gives 80; without
                    // one the sticker is opaque.
                    if (sticker.getAlpha() != null && !sticker.getAlpha().equals("")) {
                        alpha = (int) (Float.valueOf(sticker.getAlpha()) * 100.0F);
                    } else {
                        alpha = 100;
                    }
                    float widthValue = stickerWidth;
                    float heightValue = stickerHeight;
                    int divisor;
                    // The divisor is the hundreds of the width, or else of the height, and 1 when
                    // both are below 100: width 350 gives 3, width 80 with height 250 gives 2. The
                    // bitmap shrinks by it and StickerItem receives it as well.
                    if (!(widthValue < 100.0F) || !(heightValue < 100.0F)) {
                        if (widthValue >= 100.0F) {
                            divisor = (int) (widthValue / 100.0F);
                        } else if (heightValue >= 100.0F) {
                            divisor = (int) (heightValue / 100.0F);
                        } else {
                            divisor = 1;
                        }
                    } else {
                        divisor = 1;
                    }
                    // The target width is width/divisor times screenRatio, and the height keeps
                    // the bitmap's aspect, so scaleX equals scaleY. Width 350, divisor 3 and ratio
                    // 1.44 give 168 px. Here a failed resize drops the sticker.
                    if (stickerConfig.getAndscreen() != null && !stickerConfig.getAndscreen().equals("")) {
                        float scaledWidth = stickerWidth / divisor;
                        int width = bitmap.getWidth();
                        int height = bitmap.getHeight();
                        double scaledWidthValue = scaledWidth;
                        float bitmapWidth = width;
                        float scaleX = (float) (scaledWidthValue * screenRatio) / bitmapWidth;
                        float bitmapHeight = height;
                        double scaledHeightValue = bitmapHeight / bitmapWidth * scaledWidth;
                        float scaleY = (float) (scaledHeightValue * screenRatio) / bitmapHeight;
                        new Matrix().postScale(scaleX, scaleY, 0.0F, 0.0F);
                        if (scaleX != 1.0F || scaleY != 1.0F) {
                            int newWidth = (int) (bitmapWidth * scaleX);
                            int newHeight = (int) (bitmapHeight * scaleY);
                            try {
                                bitmap = Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
                            } catch (Exception | OutOfMemoryError e) {
                                bitmap = null;
                            }
                        }
                    } else {
                        float scaledWidth = stickerWidth / divisor;
                        int width = bitmap.getWidth();
                        int height = bitmap.getHeight();
                        double scaledWidthValue = scaledWidth;
                        float bitmapWidth = width;
                        float scaleX = (float) (scaledWidthValue * screenRatio) / bitmapWidth;
                        float bitmapHeight = height;
                        double scaledHeightValue = bitmapHeight / bitmapWidth * scaledWidth;
                        float scaleY = (float) (scaledHeightValue * screenRatio) / bitmapHeight;
                        new Matrix().postScale(scaleX, scaleY);
                        // Here the source is recycled only once the scaled copy exists, so a
                        // failed resize keeps the unscaled bitmap.
                        if (scaleX != 1.0F || scaleY != 1.0F) {
                            int newWidth = (int) (bitmapWidth * scaleX);
                            int newHeight = (int) (bitmapHeight * scaleY);
                            Bitmap scaledBitmap = null;
                            try {
                                scaledBitmap = Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
                            } catch (OutOfMemoryError | Exception e) {
                            }
                            if (scaledBitmap != null) {
                                try {
                                    bitmap.recycle();
                                    bitmap = null;
                                } catch (Exception e) {
                                }
                            }
                            if (scaledBitmap != null) {
                                bitmap = scaledBitmap;
                            }
                        }
                    }
                    StickerItem stickerView;
                    if (bitmap != null) {
                        // The centre is the frame's origin in the area plus half the scaled frame
                        // width: x 0.1 on 1080 px gives 108, plus 300*1.44/2 = 216, so 324. A
                        // refitted sticker uses its unmodified frame width.
                        double baseX = frameX * contentWidth + offsetX;
                        double frameWidth = Float.parseFloat(frame[2]);
                        int posX = (int) (frameWidth * screenRatio / 2.0 + baseX);
                        if (resized) {
                            double originalWidth = Float.parseFloat(sticker.getFrame().replace(" ", "")
                                    .replace("{", "").replace("}", "").split(",")[2]);
                            posX = (int) (originalWidth * screenRatio / 2.0 + baseX);
                        }
                        double baseY = frameY * contentHeight + stickerOffsetY;
                        double frameHeight = Float.parseFloat(frame[3]);
                        int index = Integer.valueOf(sticker.getData_id());
                        FragmentActivity viewActivity = getActivity();
                        int style = stickerStyle;
                        // Template angles are radians, converted to degrees, e.g. 1.5708 gives 90.
                        float angle = (float) (Double.valueOf(sticker.getAngle()) * 180.0 / Math.PI);
                        float divisorValue = divisor;
                        stickerView = new StickerItem(path, index, viewActivity, 3452, bitmap, style, posX,
                                (int) (frameHeight * screenRatio / 2.0 + baseY), angle, divisorValue, divisorValue,
                                false, alpha, enable);
                        stickerView.setViewAlpha(alpha);
                    } else {
                        stickerView = null;
                    }
                    if (stickerView != null) {
                        stickerView.setCallBack(new StickerMessageListener());
                        // A later sticker with the same index replaces the earlier view in the
                        // map, so only one per index reaches the canvas.
                        indexedViews.put(Integer.valueOf(sticker.getIndex()), stickerView);
                        AssetSticker item = new AssetSticker();
                        item.setPhotoId("-1");
                        item.setPhotoName("fromTemplate");
                        item.setPhotoPath(sticker.getFile());
                        item.sethSuperImageView(stickerView);
                        photoItems.add(item);
                        // Only the newest template sticker is flagged selected; the rest are
                        // cleared and redrawn.
                        if (photoItems != null && photoItems.size() > 0) {
                            for (int j = 0; j < photoItems.size(); j++) {
                                if (j == photoItems.size() - 1) {
                                    photoItems.get(j).gethSuperImageView().selected = true;
                                    photoItems.get(j).gethSuperImageView().postInvalidate();
                                } else {
                                    photoItems.get(j).gethSuperImageView().selected = false;
                                    photoItems.get(j).gethSuperImageView().postInvalidate();
                                }
                            }
                        }
                    }
                }
            }
            // Add the template stickers in ascending index order.
            Integer[] keys = new Integer[indexedViews.size()];
            int keyIndex = 0;
            for (Map.Entry<Integer, View> entry : indexedViews.entrySet()) {
                int key = entry.getKey().intValue();
                keys[keyIndex] = key;
                keyIndex++;
            }
            for (int i = 0; i < keys.length; i++) {
                for (int j = 0; j < i; j++) {
                    if (keys[i].intValue() < keys[j].intValue()) {
                        keys[i] = keys[i].intValue() ^ keys[j].intValue();
                        keys[j] = keys[j].intValue() ^ keys[i].intValue();
                        keys[i] = keys[i].intValue() ^ keys[j].intValue();
                    }
                }
            }
            Map<Integer, View> sortedViews = new LinkedHashMap<Integer, View>();
            for (int i = 0; i < keys.length; i++) {
                for (Map.Entry<Integer, View> entry : indexedViews.entrySet()) {
                    int key = entry.getKey().intValue();
                    View value = entry.getValue();
                    if (keys[i].intValue() == key) {
                        sortedViews.put(key, value);
                    }
                }
            }
            for (Map.Entry<Integer, View> entry : sortedViews.entrySet()) {
                View value = entry.getValue();
                stickerCanvas.addView(value);
                templateViews.add(value);
            }
        }
        // A new template clears any text style selection in the text panel.
        String tag = TextStyleFragment.class.getName();
        TextStyleFragment fragment =
                (TextStyleFragment) getActivity().getSupportFragmentManager().findFragmentByTag(tag);
        if (fragment != null) {
            fragment.clearSelection();
        }
    }

    /**
     * Only hidden stickers have wrappers; the last wrapper holding the target wins, and null comes
     * back for any visible sticker. stickerWrappers must exist when the target is hidden.
     */
    public final StickerWrapper findWrapper(StickerItem target) {
        StickerWrapper result = null;
        if (target.hidden) {
            for (int i = 0; i < stickerWrappers.size(); i++) {
                if (stickerWrappers.get(i).sticker.equals(target)) {
                    result = stickerWrappers.get(i);
                }
            }
        }
        return result;
    }

    /**
     * Registers a text style and adds a sticker that renders its text. The background image, JSON
     * layout and font are read from the style's folder. Any failure after the JSON is read, such
     * as a bad number or missing font, is caught and adds nothing.
     */
    public void loadTextStyle(TextStyle2 textStyleInfo) {
        if (textStyleInfo == null) {
            return;
        }

        if (null == textStyleInfos) {
            textStyleInfos = new SparseArray<TextStyle2>();
        }

        textStyleInfos.put(Integer.parseInt(textStyleInfo.getTextStyleId()), textStyleInfo);

        if (null == textStyles) {
            textStyles = new SparseArray<ElementConfig>();
        }

        String prefix = StickerHelper.ensureTextDir(textStyleInfo.getTextStyleId());

        String imgFile = StickerHelper.ensureDirAndGetFileName(textStyleInfo.getTextStyleId(),
                textStyleInfo.getImage());
        String jsonFile = StickerHelper.ensureDirAndGetFileName(textStyleInfo.getTextStyleId(),
                textStyleInfo.getJsonUrl());
        String fontFile = StickerHelper.ensureDirAndGetFileName(textStyleInfo.getTextStyleId(),
                textStyleInfo.getFontUrl());

        Bitmap bitmap = BitmapFactory.decodeFile(prefix.concat("/").concat(imgFile));
        BitmapDrawable background = new BitmapDrawable(bitmap);
        background.setTargetDensity(getActivity().getResources().getDisplayMetrics().densityDpi);

        String json = FileUtils.readTextFile(getActivity(), prefix.concat("/").concat(jsonFile));
        if (TextUtils.isEmpty(json))
            return;
        try {
            ElementConfig element = new Gson().fromJson(json, ElementConfig.class);
            textStyles.put(Integer.parseInt(textStyleInfo.getTextStyleId()), element);

            TextStyle textStyle = new TextStyle(getActivity());
            textStyle.setTypeface(Typeface.createFromFile(prefix.concat("/").concat(fontFile)));

            String shadowOffsetX = element.getWord().getShadowOffsetX();
            if (!TextUtils.isEmpty(shadowOffsetX))
                textStyle.setShadowX2Px(Float.parseFloat(shadowOffsetX));

            String shadowOffsetY = element.getWord().getShadowOffsetY();
            if (!TextUtils.isEmpty(shadowOffsetY))
                textStyle.setShadowY2Px(Float.parseFloat(shadowOffsetY));

            textStyle.setShadowRadius(element.getWord().getShadowRadius());

            textStyle.setShadowColor(parseColorOrDefault(element.getWord().getShadowColor(), 0));

            String shadowOpacity = element.getWord().getShadowOpacity();
            if (!TextUtils.isEmpty(shadowOpacity))
                textStyle.setShadowAlpha((int) (Float.parseFloat(shadowOpacity) * 100.0F));

            // Each extra shadow gets colour, offsets and radius; a null entry is skipped.
            List<ElementConfig.ShadowInfo> shadowInfos = element.getWord().getShadows();
            List<TextStyle.ShadowValue> list = new ArrayList<TextStyle.ShadowValue>();
            if (null != shadowInfos) {
                for (int i = 0; i < shadowInfos.size(); ++i) {
                    ElementConfig.ShadowInfo info = shadowInfos.get(i);
                    if (null != info) {
                        TextStyle.ShadowValue bean = new TextStyle.ShadowValue();
                        bean.color = parseColorOrDefault(info.getShadowColor(), 0);

                        String value = info.getShadowOffsetX();
                        if (!TextUtils.isEmpty(value))
                            bean.offsetX = Float.parseFloat(value);

                        value = info.getShadowOffsetY();
                        if (!TextUtils.isEmpty(value))
                            bean.offsetY = Float.parseFloat(value);

                        value = info.getShadowOpacity();
                        if (!TextUtils.isEmpty(value))
                            Float.parseFloat(value);

                        value = info.getShadowRadius();
                        if (!TextUtils.isEmpty(value))
                            bean.setRadius(Float.parseFloat(value));

                        list.add(bean);
                    }
                }

                textStyle.setShadowValueBeans(list);
            }

            String strokeWidth = element.getWord().getStrokeWidth();
            if (!TextUtils.isEmpty(strokeWidth))
                textStyle.setTextStokeWidth(getActivity(), Float.parseFloat(strokeWidth));

            String textAlignment = element.getWord().getTextAlignment();
            switch (textAlignment) {
                case "0":
                    textStyle.setAlignment(Layout.Alignment.ALIGN_NORMAL);
                    break;
                case "1":
                    textStyle.setAlignment(Layout.Alignment.ALIGN_CENTER);
                    break;
                case "2":
                    textStyle.setAlignment(Layout.Alignment.ALIGN_OPPOSITE);
                    break;
                default:
                    break;
            }

            textStyle.setStokeColor(parseColorOrDefault(element.getWord().getStrokeColor(), Color.BLACK));

            textStyle.setColor(parseColorOrDefault(element.getWord().getTextColor(), Color.WHITE));

            textStyle.setLetterSpaceByNet(element.getWord().getWordSpace());
            textStyle.setLineSpacingExtra(element.getWord().getLineSpace());

            textStyle.setMaxLetter(element.getWord().getLineMaxTextCount());
            textStyle.setMaxTextSizePixels(element.getWord().getFontSize());
            textStyle.setRealMaxTextSizePixels(element.getWord().getMaxFontSize());
            textStyle.setMinTextSizePixels(element.getWord().getMinFontSize());

            int[] color = new int[element.getWord().getGradientColors().size()];
            for (int i = 0; i < element.getWord().getGradientColors().size(); ++i) {
                color[i] = parseColorOrDefault((String) element.getWord().getGradientColors().get(i), Color.WHITE);
            }
            if (color.length >= 2) {
                textStyle.setShaderColor(color);
            }

            textStyle.setShaderDirection(element.getWord().getGradientValue());

            String valueAngle = element.getWord().getAngle();
            if (!TextUtils.isEmpty(valueAngle))
                textStyle.setTextAngle(Float.parseFloat(valueAngle));
            valueAngle = element.getAngle();
            if (!TextUtils.isEmpty(valueAngle))
                textStyle.setAngle(Float.parseFloat(valueAngle));

            // The text rect is taken relative to the image rect, and its right and bottom values
            // act as sizes: image left 10, text left 40 and right 200 give a rect from 30 to 230.
            int left = (int) ((element.getTextRect().left - element.getImgRect().left) * 1.0F);
            int right = (int) (element.getTextRect().right * 1.0F + left);
            int top = (int) ((element.getTextRect().top - element.getImgRect().top) * 1.0F);
            int bottom = (int) (element.getTextRect().bottom * 1.0F + top);
            AutoFitTextDrawable textDrawable = new AutoFitTextDrawable(getActivity(), background);
            int sizeX = (int) element.getImgRect().right;
            if (textDrawable.size == null) {
                textDrawable.size = new Point();
            }
            textDrawable.size.x = sizeX;
            int sizeY = (int) element.getImgRect().bottom;
            if (textDrawable.size == null) {
                textDrawable.size = new Point();
            }
            textDrawable.size.y = sizeY;
            textDrawable.setDrawable(background, new Rect(left, top, right, bottom));
            textDrawable.offsetX = element.getWord().getCharacters();
            textDrawable.offsetY = element.getWord().getCases();
            // The bitmap gets half the screen on the longer side: a 600x300 image on a 1080 px
            // screen becomes 540x270.
            int imageW = (int) element.getImgRect().right;
            int imageH = (int) element.getImgRect().bottom;
            int baseSize = screenWidth;

            float imgRatio = (float) imageW / imageH;
            int scaleW;
            int scaleH;
            if (imageW >= imageH) {
                scaleW = baseSize / 2;
                scaleH = (int) (scaleW / imgRatio);
            } else {
                scaleH = baseSize / 2;
                scaleW = (int) (scaleH * imgRatio);
            }
            float scale = (float) scaleW / textDrawable.getWidth();
            textDrawable.style = textStyle;
            textDrawable.scale = scale;
            String userText;
            // With the full control set shown, the selected sticker is replaced: its text is kept
            // unless it still equals its old style's default text, and the old sticker is removed.
            // The selected sticker's id must then be a style present in textStyles.
            if (areControlsVisible()) {
                ElementConfig oldConfig = textStyles.get(Integer.parseInt(selectedSticker.getStickerId()));
                userText = stripTextPrefix(selectedSticker.stickerName);
                if (userText.equals(oldConfig.getWord().getText())) {
                    userText = element.getWord().getText();
                }
                removeSticker(selectedSticker, false);
            } else {
                userText = element.getWord().getText();
            }
            // Character and case transforms from the style are applied to the text before the
            // drawable fits it.
            textDrawable.text = AppUtils.changeCase(element.getWord().getCases(),
                    AppUtils.changeCase(element.getWord().getCharacters(), userText, false), true);
            textDrawable.fitText();
            Bitmap textBitmap = Bitmap.createBitmap(scaleW, scaleH, Bitmap.Config.ARGB_8888);
            textDrawable.draw(new Canvas(textBitmap));

            canvasHeight = getUsableHeight() - toolbarHeight;
            int canvasW = screenWidth;
            int canvasH = canvasHeight;
            float canvasWValue = canvasW;
            float canvasHValue = canvasH;
            int height;
            int width;
            // The picture area inside the canvas follows canvasRatio: 1080x1500 with ratio 0.75
            // gives 1080x1440 and offsetY 30.
            if (canvasRatio >= canvasWValue / canvasHValue) {
                height = (int) (canvasWValue / canvasRatio);
                width = canvasW;
            } else {
                width = (int) (canvasHValue * canvasRatio);
                height = canvasH;
            }

            int offsetX = (int) ((canvasW - width) / 2.0F);
            int offsetY = (int) ((canvasH - height) / 2.0F);

            // The style's reference background size is read from "{w,h}"; without it both stay 0.
            String size = element.getBackgroundImageSize();
            String[] sizes;
            int backGroundW;
            int backGroundH;
            if (!TextUtils.isEmpty(size)
                    && (sizes = size.replace("{", "").replace("}", "").split(",")).length >= 2) {
                backGroundW = Integer.parseInt(sizes[0]);
                backGroundH = Integer.parseInt(sizes[1]);
            } else {
                backGroundH = 0;
                backGroundW = 0;
            }
            float backgroundWidth = backGroundW;
            float backgroundHeight = backGroundH;
            float backgroundRatio = backgroundWidth / backgroundHeight;

            int locationXType = element.getWord().getLocationXType();
            int locationYType = element.getWord().getLocationYType();
            int xOffset;
            int yOffset;
            // When the picture is at least as wide as the reference background, the background
            // fits the height and the location type places it left (0), centre (1) or right (2);
            // otherwise it fits the width and the type places it vertically.
            if (canvasRatio >= backgroundRatio) {
                if (locationXType == 1) {
                    xOffset = (int) ((width - height * backgroundRatio) / 2.0F);
                } else if (locationXType == 2) {
                    xOffset = (int) (width - height * backgroundRatio);
                } else {
                    xOffset = 0;
                }
                yOffset = 0;
            } else {
                if (locationYType == 1) {
                    yOffset = (int) ((height - width / backgroundRatio) / 2.0F);
                } else if (locationYType == 2) {
                    yOffset = (int) (height - width / backgroundRatio);
                } else {
                    yOffset = 0;
                }
                xOffset = 0;
            }
            float imgLeft = element.getImgRect().left;
            float imgTop = element.getImgRect().top;
            float imgRight = element.getImgRect().right;
            float imgBottom = element.getImgRect().bottom;
            int imgX;
            float baseY;
            float scaledY;
            // The centre of the image rect in background units is mapped to canvas pixels: left
            // 100 and width 200 give 200, and 200*1080/750 = 288 on a 1080 px wide fitted
            // background.
            if (canvasRatio >= backgroundRatio) {
                float contentHeight = height;
                imgX = (int) ((imgRight / 2.0F + imgLeft) * contentHeight * backgroundRatio / backgroundWidth
                        + (offsetX + xOffset));
                baseY = offsetY + yOffset;
                scaledY = (imgBottom / 2.0F + imgTop) * contentHeight;
            } else {
                float contentWidth = width;
                imgX = (int) ((imgRight / 2.0F + imgLeft) * contentWidth / backgroundWidth + (offsetX + xOffset));
                baseY = offsetY + yOffset;
                scaledY = (imgBottom / 2.0F + imgTop) * contentWidth / backgroundRatio;
            }
            int imgY = (int) (scaledY / backgroundHeight + baseY);
            // The scale makes the text bitmap's height, or its width in portrait areas, match the
            // image rect's share of the fitted background.
            float stickerScaleValue = width >= height
                    ? height * imgBottom / backgroundHeight / textBitmap.getHeight()
                    : width * imgRight / backgroundWidth / textBitmap.getWidth();

            addTextSticker(textDrawable, textStyleInfo.getTextStyleId(), "text://" + userText, textBitmap,
                    imgX, imgY, stickerScaleValue);
            // Flags the add so that a later mode 0 applyStickerEdit removes this sticker.
            textEdited = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds a selected text sticker with a callback bound to its drawable, remembers its text in
     * mode 0, and shows the controls around it.
     */
    public final void addTextSticker(AutoFitTextDrawable fitTextDrawable, String styleId, String initialText,
                                     Bitmap bitmap, int x, int y, float scale) {
        StickerItem stickerView = new StickerItem(styleId, initialText, getActivity(), 8273,
                bitmap, x, y, scale, true);
        stickerView.setCallBack(new TextStickerCallback(this, fitTextDrawable));
        stickerCanvas.addView(stickerView);
        stickerViews.add(stickerView);
        stickerView.selected = true;
        if (stickerMode == 0) {
            stickerText = stripTextPrefix(stickerView.stickerName);
        }
        clearSelection();
        selectedSticker = stickerView;
        if (selectedSticker != null) {
            try {
                layoutControlButtons(stickerControl);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Hides the controls, then removes the last stickerViews entry equal to obj; unknown objects
     * only lose the controls. The edit callback confirms only when asked and the object is a
     * special sticker.
     */
    public final void removeSticker(Object obj, boolean needEdit) {
        hideControlButtons();

        if (stickerViews == null || stickerViews.isEmpty()) {
            return;
        }

        int id = -1;
        for (int i = 0; i < stickerViews.size(); i++) {
            if (stickerViews.get(i).equals(obj)) {
                id = i;
            }
        }
        if (id == -1) {
            return;
        }

        if (needEdit && editCallback != null && isStickerObject(obj)) {
            ((CanvasCallback) editCallback).onConfirm();
        }

        stickerCanvas.removeView(stickerViews.get(id));
        stickerViews.remove(id);
    }

    /**
     * Renders text with a stored style into a new bitmap of half the screen on the longer side,
     * just as loadTextStyle does, but without registering or placing anything. It returns null for
     * a null style, missing JSON or any failure.
     */
    public final Bitmap renderTextBitmap(TextStyle2 textStyleInfo, String text) {
        if (textStyleInfo == null) {
            return null;
        }
        String prefix = StickerHelper.ensureTextDir(textStyleInfo.getTextStyleId());

        String imgFile = StickerHelper.ensureDirAndGetFileName(textStyleInfo.getTextStyleId(),
                textStyleInfo.getImage());
        String jsonFile = StickerHelper.ensureDirAndGetFileName(textStyleInfo.getTextStyleId(),
                textStyleInfo.getJsonUrl());
        String fontFile = StickerHelper.ensureDirAndGetFileName(textStyleInfo.getTextStyleId(),
                textStyleInfo.getFontUrl());

        Bitmap bitmap = BitmapFactory.decodeFile(prefix.concat("/").concat(imgFile));
        BitmapDrawable background = new BitmapDrawable(bitmap);
        background.setTargetDensity(getActivity().getResources().getDisplayMetrics().densityDpi);

        String json = FileUtils.readTextFile(getActivity(), prefix.concat("/").concat(jsonFile));
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            ElementConfig element = new Gson().fromJson(json, ElementConfig.class);
            TextStyle textStyle = new TextStyle(getActivity());
            textStyle.setTypeface(Typeface.createFromFile(prefix.concat("/").concat(fontFile)));
            String shadowOffsetX = element.getWord().getShadowOffsetX();
            if (!TextUtils.isEmpty(shadowOffsetX)) {
                textStyle.setShadowX2Px(Float.parseFloat(shadowOffsetX));
            }
            String shadowOffsetY = element.getWord().getShadowOffsetY();
            if (!TextUtils.isEmpty(shadowOffsetY)) {
                textStyle.setShadowY2Px(Float.parseFloat(shadowOffsetY));
            }
            textStyle.setShadowRadius(element.getWord().getShadowRadius());
            String strokeWidth = element.getWord().getStrokeWidth();
            if (!TextUtils.isEmpty(strokeWidth))
                textStyle.setTextStokeWidth(getActivity(), Float.parseFloat(strokeWidth));
            String textAlignment = element.getWord().getTextAlignment();
            switch (textAlignment) {
                case "0":
                    textStyle.setAlignment(Layout.Alignment.ALIGN_NORMAL);
                    break;
                case "1":
                    textStyle.setAlignment(Layout.Alignment.ALIGN_CENTER);
                    break;
                case "2":
                    textStyle.setAlignment(Layout.Alignment.ALIGN_OPPOSITE);
                    break;
                default:
                    break;
            }
            List<ElementConfig.ShadowInfo> shadowInfos = element.getWord().getShadows();
            List<TextStyle.ShadowValue> shadowValues = new ArrayList<TextStyle.ShadowValue>();
            if (null != shadowInfos) {
                for (int i = 0; i < shadowInfos.size(); ++i) {
                    ElementConfig.ShadowInfo info = shadowInfos.get(i);
                    if (null != info) {
                        TextStyle.ShadowValue bean = new TextStyle.ShadowValue();
                        bean.color = parseColorOrDefault(info.getShadowColor(), 0);
                        String value = info.getShadowOffsetX();
                        if (!TextUtils.isEmpty(value))
                            bean.offsetX = Float.parseFloat(value);
                        value = info.getShadowOffsetY();
                        if (!TextUtils.isEmpty(value))
                            bean.offsetY = Float.parseFloat(value);
                        value = info.getShadowOpacity();
                        if (!TextUtils.isEmpty(value))
                            Float.parseFloat(value);
                        value = info.getShadowRadius();
                        if (!TextUtils.isEmpty(value))
                            bean.setRadius(Float.parseFloat(value));
                        shadowValues.add(bean);
                    }
                }
                textStyle.setShadowValueBeans(shadowValues);
            }
            textStyle.setStokeColor(parseColorOrDefault(element.getWord().getStrokeColor(), Color.BLACK));

            textStyle.setColor(parseColorOrDefault(element.getWord().getTextColor(), Color.WHITE));

            textStyle.setShadowColor(parseColorOrDefault(element.getWord().getShadowColor(), 0));

            String shadowOpacity = element.getWord().getShadowOpacity();
            if (!TextUtils.isEmpty(shadowOpacity))
                textStyle.setShadowAlpha((int) (Float.parseFloat(shadowOpacity) * 100.0F));

            textStyle.setLetterSpaceByNet(element.getWord().getWordSpace());
            textStyle.setLineSpacingExtra(element.getWord().getLineSpace());
            textStyle.setMaxLetter(element.getWord().getLineMaxTextCount());
            textStyle.setMaxTextSizePixels(element.getWord().getFontSize());
            textStyle.setRealMaxTextSizePixels(element.getWord().getMaxFontSize());
            textStyle.setMinTextSizePixels(element.getWord().getMinFontSize());

            int[] color = new int[element.getWord().getGradientColors().size()];
            for (int i = 0; i < element.getWord().getGradientColors().size(); ++i) {
                color[i] = parseColorOrDefault((String) element.getWord().getGradientColors().get(i), Color.WHITE);
            }
            if (color.length >= 2) {
                textStyle.setShaderColor(color);
            }
            textStyle.setShaderDirection(element.getWord().getGradientValue());

            String valueAngle = element.getWord().getAngle();
            if (!TextUtils.isEmpty(valueAngle)) {
                textStyle.setTextAngle(Float.parseFloat(valueAngle));
            }
            valueAngle = element.getAngle();
            if (!TextUtils.isEmpty(valueAngle)) {
                textStyle.setAngle(Float.parseFloat(valueAngle));
            }
            int left = (int) ((element.getTextRect().left - element.getImgRect().left) * 1.0F);
            int right = (int) (element.getTextRect().right * 1.0F + left);
            int top = (int) ((element.getTextRect().top - element.getImgRect().top) * 1.0F);
            int bottom = (int) (element.getTextRect().bottom * 1.0F + top);
            AutoFitTextDrawable textDrawable = new AutoFitTextDrawable(getActivity(), background);
            int sizeX = (int) element.getImgRect().right;
            if (textDrawable.size == null) {
                textDrawable.size = new Point();
            }
            textDrawable.size.x = sizeX;
            int sizeY = (int) element.getImgRect().bottom;
            if (textDrawable.size == null) {
                textDrawable.size = new Point();
            }
            textDrawable.size.y = sizeY;
            textDrawable.setDrawable(background, new Rect(left, top, right, bottom));
            textDrawable.offsetX = element.getWord().getCharacters();
            textDrawable.offsetY = element.getWord().getCases();
            int imageW = (int) element.getImgRect().right;
            int imageH = (int) element.getImgRect().bottom;
            int baseSize = screenWidth;

            float imgRatio = (float) imageW / imageH;
            int scaleW;
            int scaleH;
            if (imageW >= imageH) {
                scaleW = baseSize / 2;
                scaleH = (int) (scaleW / imgRatio);
            } else {
                scaleH = baseSize / 2;
                scaleW = (int) (scaleH * imgRatio);
            }
            float scale = (float) scaleW / textDrawable.getWidth();
            textDrawable.style = textStyle;
            textDrawable.scale = scale;

            textDrawable.text = AppUtils.changeCase(element.getWord().getCases(),
                    AppUtils.changeCase(element.getWord().getCharacters(), text, false), true);
            textDrawable.fitText();
            Bitmap bitmapReturn = Bitmap.createBitmap(scaleW, scaleH, Bitmap.Config.ARGB_8888);
            textDrawable.draw(new Canvas(bitmapReturn));
            return bitmapReturn;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Adds a missing "#", so "ff0000" parses like "#ff0000"; empty or unparsable input returns the
     * default.
     */
    public static int parseColorOrDefault(String color, int defaultValue) {
        if (TextUtils.isEmpty(color))
            return defaultValue;
        if (!color.startsWith("#")) {
            color = "#".concat(color);
        }
        try {
            return Color.parseColor(color);
        } catch (Exception e) {
            return defaultValue;
        }
    }

    /** The background image under the photo; this canvas keeps none, so the save draws no such layer. */
    public String getBackgroundPath() {
        return null;
    }

    /**
     * Opens the text input with the current text and the drawable's typeface; the listener
     * receives the result.
     */
    public void showTextEditor(String initialText, AutoFitTextDrawable drawable,
                               TextInputDialog.OnTextConfirmListener listener) {
        TextInputDialog dialog = new TextInputDialog(getActivity());
        dialog.defaultText = initialText;
        dialog.typeface = drawable.style.getTypeface();
        dialog.filterConfig = drawable;
        dialog.callback = listener;
        dialog.show();
    }

    /**
     * Turns touch on or off for all stickers and template views. When disabling, the except
     * sticker keeps its state; template views get no exception. Enabling resets stickerMode to 0
     * and disabling clears textEdited.
     */
    public void setTouchEnabled(boolean enabled, StickerItem except) {
        touchEnabled = enabled;
        if (!enabled) {
            textEdited = false;
        }
        hideControlButtons();

        if (enabled) {
            stickerMode = 0;
        }

        for (int i = 0; i < stickerViews.size(); i++) {
            if (enabled || !stickerViews.get(i).equals(except)) {
                View view = stickerViews.get(i);
                if (view instanceof StickerItem) {
                    ((StickerItem) view).setTouchEnable(enabled);
                } else if (view instanceof StickerWrapper) {
                    ((StickerWrapper) view).setTouchEnable(enabled);
                }
            }
        }
        for (View v : indexedViews.values()) {
            if (v instanceof StickerItem) {
                ((StickerItem) v).setTouchEnable(enabled);
            }
        }
    }

    /**
     * A StickerItem whose isSpecial is true; null and other views are false.
     */
    public static boolean isStickerObject(Object view) {
        return view != null && view instanceof StickerItem && ((StickerItem) view).isSpecial();
    }

    /**
     * The casts to CanvasCallback elsewhere here assume every implementation is that class.
     */
    public interface EditCallback {
        void onConfirm();

        void onToggle(boolean editing);
    }

    /**
     * Ends a save as video: closes the saving dialog, scans the file and opens it (CutpasteOpenTask).
     */
    public static class RecordCallback {
        public final CutPasteCanvasFragment fragment;
        public final File file;

        public RecordCallback(CutPasteCanvasFragment fragment, File file) {
            this.fragment = fragment;
            this.file = file;
        }
    }

    /**
     * Handles the editor action broadcast. A template URL takes precedence over a sticker URL,
     * which takes precedence over a local sticker path; broadcasts after the activity finishes are
     * ignored.
     */
    public class ActionReceiver extends BroadcastReceiver {

        public ActionReceiver() {
        }

        @Override
        @SuppressLint("NewApi")
        public void onReceive(Context context, Intent intent) {
            if (getActivity() == null || getActivity().isFinishing()) {
                return;
            }
            if (intent.hasExtra("templateUrl")) {
                String tplUrl = intent.getStringExtra("templateUrl");
                boolean tplFront = intent.getBooleanExtra("templateFront", false);
                // The id is set before loading so that a template file without an id keeps this
                // one.
                if (intent.hasExtra("templateId")) {
                    templateId = intent.getStringExtra("templateId");
                }
                loadRemoteTemplate(tplUrl, tplFront);
            } else if (intent.hasExtra("stickerUrl")) {
                String stickerId = intent.getStringExtra("stickerId");
                String stickerUrl = intent.getStringExtra("stickerUrl");
                String type = intent.getStringExtra("stickerType");
                String fileType = intent.getStringExtra("stickerFileType");
                addStickerUrl(stickerId, stickerUrl, fileType, type);
            } else if (intent.hasExtra("stickerPath")) {
                String stickerPath = intent.getStringExtra("stickerPath");
                String type = intent.getStringExtra("stickerType");
                String nativeId = intent.getStringExtra("stickerNativeId");
                addLocalSticker(nativeId, stickerPath, type);
            }
        }
    }

    /**
     * Dispatches sticker messages by their what code: select, delete, wrapper removal, re-adding
     * from path, opening the alpha panel, border colour changes, and wrapper sync.
     */
    public abstract class StickerMessageHandler implements StickerItem.StickerCallback {
        public void handleStickerMessage(Message message, int arg, int what) {
            StickerItem sticker;
            switch (what) {
                // The edit toggle is turned off only while the alpha panel is still open, and
                // clearSelection then closes that panel.
                case 2:
                    onStickerTouched(message.obj);
                    selectSticker((StickerItem) message.obj);
                    if (isStickerObject(selectedSticker) && alphaPanel.getVisibility() == View.VISIBLE) {
                        ((CanvasCallback) editCallback).onToggle(false);
                    }
                    clearSelection();
                    break;
                case 5:
                    onStickerDeleted(message.obj);
                    break;
                case 17:
                    StickerWrapper optionsSticker = findWrapper((StickerItem) message.obj);
                    if (optionsSticker != null) {
                        optionsSticker.remove();
                    }
                    break;
                // Hidden stickers inside wrappers are skipped; otherwise a new sprite is added
                // from the sticker's own path, id, data id and type.
                case 21:
                    sticker = (StickerItem) message.obj;
                    if (sticker.hidden) {
                        return;
                    }
                    String stickerPath = sticker.stickerName;
                    if (stickerPath == null || stickerPath.equals("")) {
                        return;
                    }
                    onStickerPathReady(sticker, stickerPath);
                    break;
                case 23:
                    sticker = (StickerItem) message.obj;
                    if (previewCallback != null) {
                        ((CutpasteCallbackListener) previewCallback).onLoadingChanged(true);
                    }
                    if (isStickerObject(selectedSticker)) {
                        if (editCallback != null) {
                            ((CanvasCallback) editCallback).onToggle(true);
                        }
                    }
                    alphaPanel.setVisibility(View.VISIBLE);
                    alphaTarget = sticker;
                    stickerAlpha = alphaTarget.alpha;
                    // The seek bar stores opacity minus 10, so alpha 100 shows progress 90 and
                    // AlphaSeekListener adds the 10 back.
                    alphaSeekBar.setProgress(stickerAlpha - 10);
                    break;
                case 33:
                    // A fixed highlight colour for the four border lines, restored to the resource
                    // colour by message 34.
                    borderTop.setBackgroundColor(Color.parseColor("#ffae11"));
                    borderRight.setBackgroundColor(Color.parseColor("#ffae11"));
                    borderBottom.setBackgroundColor(Color.parseColor("#ffae11"));
                    borderLeft.setBackgroundColor(Color.parseColor("#ffae11"));
                    break;
                case 34:
                    borderTop.setBackgroundColor(getActivity().getResources().getColor(R.color.sticker_line));
                    borderRight.setBackgroundColor(getActivity().getResources().getColor(R.color.sticker_line));
                    borderBottom.setBackgroundColor(getActivity().getResources().getColor(R.color.sticker_line));
                    borderLeft.setBackgroundColor(getActivity().getResources().getColor(R.color.sticker_line));
                    break;
                // Selecting also redraws the controls, and the wrapper sync covers animated
                // stickers moved by the user.
                case 44:
                    selectSticker((StickerItem) message.obj);
                    updateWrapperLayout((StickerItem) message.obj);
                    break;
                default:
                    break;
            }
        }

        public abstract void onStickerPathReady(StickerItem sticker, String stickerPath);

        public abstract void onStickerTouched(Object obj);

        public abstract void onStickerDeleted(Object obj);
    }

    public class StickerMessageListener extends StickerMessageHandler {
        public StickerMessageListener() {
            super();
        }

        @Override
        public void onStickerPathReady(StickerItem sticker, String stickerPath) {
            // The same file checks and preparation as addLocalSticker, but the sticker's own data
            // id is kept.
            if (stickerPath.startsWith("file://") || stickerPath.startsWith("/")) {
                if (!new File(stickerPath).exists() || new File(stickerPath).length() == 0) {
                    return;
                }
            }

            List<Object> stickerInfo = StickerHelper.prepareSticker(getActivity(), stickerPath, sticker.getDataId(), screenWidth,
                    1080, 1080);
            if (stickerInfo == null) {
                return;
            }
            if (!stickerPath.endsWith(".gif")) {
                stickerPath = (String) stickerInfo.get(0);
            }
            Bitmap stickerBitmap = (Bitmap) stickerInfo.get(1);

            boolean wfSource = stickerPath.endsWith(".wf");
            addStickerSprite(sticker.getStickerId(), stickerPath, sticker.getDataId(), wfSource, stickerBitmap,
                    false, 0, 0, sticker.getStickerType());
        }

        @Override
        public void onStickerDeleted(Object obj) {
            // Hides the controls, then removes obj from stickerViews whether it is a plain sticker
            // or the inner sticker of a wrapper; a wrapper also leaves stickerWrappers. A template
            // sticker is also removed from the photo item records.
            hideAllControlButtons(CutPasteCanvasFragment.this);
            if (stickerViews != null && !stickerViews.isEmpty()) {
                int removeIndex = -1;
                for (int i = 0; i < stickerViews.size(); i++) {
                    View view = stickerViews.get(i);
                    if (stickerViews.get(i).equals(obj)
                            || view instanceof StickerWrapper
                            && ((StickerWrapper) view).sticker.equals(obj)) {
                        removeIndex = i;
                    }
                }

                if (removeIndex != -1) {
                    StickerWrapper wrapper = findWrapper((StickerItem) obj);
                    if (wrapper != null) {
                        if (templateViews.contains(wrapper)) {
                            templateViews.remove(wrapper);
                        }
                        stickerWrappers.remove(wrapper);
                    }
                    stickerCanvas.removeView(stickerViews.get(removeIndex));
                    stickerViews.remove(removeIndex);
                }
            }

            if (photoItems != null && !photoItems.isEmpty()) {
                int removeIndex = -1;
                for (int i = 0; i < photoItems.size(); i++) {
                    if (photoItems.get(i).gethSuperImageView().equals(obj)) {
                        removeIndex = i;
                    }
                }
                if (removeIndex != -1) {
                    stickerCanvas.removeView(photoItems.get(removeIndex).gethSuperImageView());
                    photoItems.remove(removeIndex);
                }
            }
        }

        @Override
        public void onStickerTouched(Object obj) {
        }
    }

    public interface PreviewCallback {
        void onLoadingChanged(boolean loading);

        void onTextChanged(String text);
    }

    public class AlphaSeekListener implements SeekBar.OnSeekBarChangeListener {
        @Override
        @SuppressLint("NewApi")
        public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
            // Progress 0 gives opacity 10, so the panel never sets a sticker fully transparent;
            // the change is applied only while a target is set.
            stickerAlpha = progress + 10;
            if (alphaTarget != null) {
                setStickerAlphaFor(CutPasteCanvasFragment.this, stickerAlpha);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar bar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar bar) {
        }
    }
}
