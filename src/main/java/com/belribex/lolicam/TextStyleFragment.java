/*
 * Shows a horizontal strip of online text styles for the cut-paste editor, requests the style list
 * from the server, and applies a tapped style to the canvas. onCreateView fills the adapter with
 * null placeholders and sends the list request, whose response goes to JsonResponseCallback. Each
 * tap refreshes the pro flag, then selectStyle applies a downloaded style, starts three joined
 * downloads for a missing one, or opens the payment screen for a locked one. Download callbacks
 * report back through notifyDownloadDone, and checkDownloaded sets the downloaded flag from files
 * on disk.
 */
package com.belribex.lolicam;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.belribex.anycam.binding.PaymentActivity;
import com.belribex.vapor.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CyclicBarrier;

public class TextStyleFragment extends ScreenSizeFragment implements MultiTypeRecyclerAdapter.OnItemClickListener, View.OnClickListener {
    /**
     * Same list the adapter shows, so index i here is adapter position i; entries can be null
     * placeholders, which selectStyle ignores.
     */
    public List<TextStyle2> styles;
    public RecyclerView recyclerView;
    public ImageView okButton;
    public ImageView cancelButton;
    public TextAdapter adapter;
    /**
     * Set to the tapped index even when that style is null, still downloading or locked.
     */
    public int selectedIndex;
    public boolean proEnabled;

    /**
     * Declares no methods, so all work with the editor goes through the activity of the concrete
     * listener.
     */
    public interface OnStyleActionListener {
    }

    public OnStyleActionListener listener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_cutpaste_text_style, container, false);

        // Runs first and reads resources through getActivity(), so the fragment must be attached
        // here.
        refreshProState();

        cancelButton = (ImageView) view.findViewById(R.id.iv_cancel);
        okButton = (ImageView) view.findViewById(R.id.iv_ok);
        this.recyclerView = (RecyclerView) view.findViewById(R.id.rv_content);
        this.adapter = new TextAdapter(this.getActivity());
        this.adapter.onItemClickListener = this;
        LinearLayoutManager layout = new LinearLayoutManager(this.getActivity());
        layout.setOrientation(LinearLayoutManager.HORIZONTAL);
        this.recyclerView.setLayoutManager(layout);

        // Turning off change animations lets notifyItemChanged redraw a downloading item in place
        // without a cross-fade.
        SimpleItemAnimator simpleItemAnimator = (SimpleItemAnimator) this.recyclerView.getItemAnimator();
        simpleItemAnimator.setSupportsChangeAnimations(false);

        // item之间用between间距，首尾两端用edge间距
        final int edge = AppUtils.dipToPx(this.getActivity(), this.getActivity().getResources().getInteger(R.integer.text_recycle_padding_edge));
        final int between = AppUtils.dipToPx(this.getActivity(), this.getActivity().getResources().getInteger(R.integer.text_recycle_padding_between));
        this.recyclerView.addItemDecoration(new GridSpacingItemDecoration(between, 0, between, 0, edge, 0, edge, 0));

        this.recyclerView.setAdapter(this.adapter);
        this.cancelButton.setOnClickListener(this);
        this.okButton.setOnClickListener(this);

        // Five empty slots give the strip visible items before the network list arrives.
        this.styles = new ArrayList<TextStyle2>();
        for (int i = 0; i < 5; i++) {
            this.styles.add(null);
        }

        this.adapter.setItems(this.styles, true);
        // The sign covers appId, this same ts and the secret joined together, so the ts sent in
        // the query must be the one that was signed.
        String url = ApiClient.BASE_URL + "lolicam/getStyleText.php";
        String ts = AppUtils.currentTimeSeconds();
        url += "?appId=" + ApiClient.appId + "&sign=" + SignUtil.sign(ApiClient.appId + ts + ApiClient.appSecret)
                + "&ts=" + ts + "&appversion=" + LoliCamApplication.getAppVersion() + "&osid=2&count=100";
        ApiClient.get(url, new JsonResponseCallback(this));
        return view;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_cancel:
                if (this.listener != null) {
                    // listener is assumed to be a CutpasteStyleListener. Any
                    // other implementation throws ClassCastException here and in selectStyle.
                    CutPasteCanvasFragment fragment = ((CutpasteStyleListener) this.listener).activity.canvasFragment;
                    if (fragment != null) {
                        fragment.editTextSticker();
                    }
                }
                return;
            case R.id.iv_ok:
                // Clears the selection and hides the panel before the editor state is restored;
                // the case then falls through to default, which only returns.
                confirm(this);
                if (this.listener != null) {
                    CutpasteActivity.restoreEditorState(((CutpasteStyleListener) this.listener).activity);
                }
            default:
                return;
        }
    }

    /**
     * Keeps the text stickers as they are and closes the panel, as the canvas's own confirm does:
     * no style stays selected and the panel hides.
     */
    public static void confirm(TextStyleFragment fragment) {
        fragment.clearSelection();
        if (fragment.listener != null) {
            CutpasteActivity activity = ((CutpasteStyleListener) fragment.listener).activity;
            activity.showTextPanel(false);
        }
    }

    // 同步会员状态
    public void refreshProState() {
        // proEnabled mirrors ProUtils.isPro(), and selectStyle reads it to decide whether paid
        // styles are usable.
        this.getActivity();
        this.getActivity().getResources().getBoolean(R.bool.is_google_play_edition);
        this.getActivity().getResources().getString(R.string.app_id);
        this.getActivity().getResources().getString(R.string.app_secret);
        boolean isPro = ProUtils.isPro();
        if (this.proEnabled != isPro) {
            this.proEnabled = isPro;
        }
    }

    /**
     * Position -1 means no selection; before onCreateView sets the adapter this does nothing.
     */
    public void clearSelection() {
        TextAdapter textAdapter = this.adapter;
        if (textAdapter != null) {
            textAdapter.setSelectedPosition(-1);
        }
    }

    @Override
    public void onItemClick(View view, int i) {
        // Re-reading ProUtils.isPro() on each tap means a pro change since the last check applies
        // to this selection.
        this.refreshProState();
        this.selectStyle(i, true);
    }

    /**
     * Index must be within styles. Null or downloading entries are ignored. Unlock type "1" is
     * usable without pro and also triggers the praise prompt; any other type needs proEnabled.
     * Example: proEnabled false, type "2" goes to the payment branch; proEnabled false, type "1",
     * not downloaded starts the download.
     */
    public final void selectStyle(final int index, boolean scroll) {
        final TextStyle2 style = this.styles.get(index);
        this.selectedIndex = index;
        if (style != null && !style.isDownloading()) {
            if ("1".equals(style.getUnlockType())) {
                PraiseDialogHelper.showPraiseIfNeeded(this.getActivity());
            }

            if (this.proEnabled || "1".equals(style.getUnlockType())) {
                if (style.isDownloaded()) {
                    // select
                    if (scroll) {
                        AppUtils.scrollToCenter(this.recyclerView, index, AppUtils.dipToPx(this.getActivity(), 69.0F));
                    }

                    this.adapter.setSelectedPosition(index);
                    if (this.listener != null) {
                        CutpasteStyleListener stickerListener = (CutpasteStyleListener) this.listener;
                        if (stickerListener.activity.canvasFragment != null) {
                            // 文字贴纸的点击提示
                            if (AppPrefs.getInstance(stickerListener.activity).isTextTapTit()) {
                                stickerListener.activity.tapTextToast.startAnimation(stickerListener.activity.toastAnim);
                                AppPrefs.getInstance(stickerListener.activity).hideTextTapTit();
                            }
                            stickerListener.activity.canvasFragment.loadTextStyle(style);
                        }

                        // The use is recorded whenever a listener exists, even if no canvas
                        // fragment got the style.
                        StatRecorder recorder = new StatRecorder(this.getActivity());
                        StringUtils.addEntryAndNotify("use", "onlinestyletext", style.getTextStyleId(), recorder.entries, recorder);
                    }
                } else {
                    // start download

                    style.setDownloading(true);
                    this.adapter.notifyItemChanged(index);

                    // Order matters: 0 to 2 are image, json and font URLs, 3 and 4 are the json
                    // and font md5 values, and each callback gets the whole list plus its own
                    // index.
                    List<String> items = new ArrayList<String>();
                    items.add(style.getImage());
                    items.add(style.getJsonUrl());
                    items.add(style.getFontUrl());
                    items.add(style.getJsonMd5());
                    items.add(style.getFontMd5());
                    // With three parties, BarrierCompleteAction runs once three await calls reach
                    // the barrier, matching the three downloads started below.
                    CyclicBarrier barrier = new CyclicBarrier(3, new BarrierCompleteAction(this, style, index));
                    final String tid = this.styles.get(index).getTextStyleId();
                    final String dir = StickerHelper.ensureTextDir(tid);

                    // 只下载图片、json和字体，其余两项为校验用的md5
                    for (int i = 0; i < 3; ++i) {
                        String url = items.get(i);
                        DownloadRequest request = new DownloadRequest();
                        request.url = url;
                        FileDownloadCallback callback = new FileDownloadCallback(this, dir, StickerHelper.ensureDirAndGetFileName(tid, items.get(i)),
                                barrier, i, dir, tid, items, style, index);
                        request.build().enqueue(callback);
                    }
                }

            } else {
                // Outside the Vapor app a locked style does nothing; inside it, the proTestType
                // pref picks the logged event (0 gives the a event) before the payment screen
                // opens.
                if (AppUtils.isVaporApp(this.getActivity())) {
                    boolean A = PreferenceHelper.getIntPref(this.getActivity(), "proTestType") == 0;
                    if (A) {
                        Analytics.logEvent(this.getActivity(), "pro_introduction_test_a", "从在线文字");
                    } else {
                        Analytics.logEvent(this.getActivity(), "pro_introduction_test_b", "从在线文字");
                    }

                    PaymentActivity.startWithAnimation(this.getActivity(), "从在线文字");
                }
            }

        }
    }

    /**
     * runOnUiThread posts ResetItemRunnable to the main thread, or runs it at once if already
     * there.
     */
    public static void notifyDownloadDone(TextStyleFragment owner, TextStyle2 style, int i) {
        owner.getActivity().runOnUiThread(new ResetItemRunnable(owner, style, i));
    }

    /**
     * Sets downloaded only when the image file exists and the font and json files pass isValidFile
     * against their md5 values. The image gets no md5 check, and the flag is never set back to
     * false.
     */
    public final void checkDownloaded(TextStyle2 style) {
        if (style == null) {
            return;
        }
        String dir = StickerHelper.ensureTextDir(style.getTextStyleId());
        String fontUrl = StickerHelper.ensureDirAndGetFileName(style.getTextStyleId(), style.getFontUrl());
        String jsonUrl = StickerHelper.ensureDirAndGetFileName(style.getTextStyleId(), style.getJsonUrl());

        if (new File(dir, StickerHelper.ensureDirAndGetFileName(style.getTextStyleId(), style.getImage())).exists()
                && AppUtils.isValidFile(dir, fontUrl, style.getFontMd5()) && AppUtils.isValidFile(dir, jsonUrl, style.getJsonMd5())) {
            style.setDownloaded(true);
        }
    }

}
