/*
 * Runs the photo editing screen. It puts a canvas fragment built from the photoPath extra at the
 * centre and swaps tool panels (cut, adjust, filter, template, sticker, scrawl, text) beneath it
 * from a tab bar. Tab taps go through showSelectedIcon, highlightTab and selectEditTab, which hide
 * each tool panel and then show the one matching selectedTab; selectedTab is kept across
 * recreation by onSaveInstanceState and restored in onCreate and onStart. Saving either hands
 * animated stickers to the canvas's video path, or flattens the canvas into an ordered list of
 * HdLayer entries and sends it, with filter and adjustment settings, to HdService. The reply
 * arrives through messenger at MessageHandler, which opens the share page. Back presses close the
 * topmost panel first and only then offer a quit dialog or an ad dialog, chosen from savedPath and
 * the pro flag.
 */
package com.belribex.lolicam;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.StateListDrawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.umeng.socialize.UMShareAPI;
import com.belribex.anycam.binding.PaymentActivity;
import com.belribex.hd.HdService;
import com.belribex.lolicam.brush.ScrawlView;
import com.belribex.vapor.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Receives pro-status callbacks through ProUtils.VipListener; registration happens in initEditor
 * and again in registerProListener after the activity result with request code 9981.
 */
public class CutpasteActivity extends BaseActivity implements ProUtils.VipListener {
    /**
     * Static handle to the live editor, assigned in onCreate only after the restored photo passes
     * validation and cleared in onDestroy, so it stays null while no editor is running.
     */
    public static CutpasteActivity instance;
    /**
     * Callback for the lock dialog; it is rebuilt and reattached both when the dialog is shown
     * from onBackPressed and when setupTabBar finds a restored dialog after recreation.
     */
    public LockDialogFragment.DialogActionListener compileDialogListener;
    public ImageView cutSelectIcon;
    public ImageView adjustSelectIcon;
    public ImageView filterSelectIcon;
    public ImageView templateSelectIcon;
    public ImageView stickerSelectIcon;
    public ImageView scrawlSelectIcon;
    public ImageView textSelectIcon;
    /**
     * Button that shows the unedited photo while it is held; highlightTab hides it only for the
     * cut tab (1) and shows it for every other tab.
     */
    public View oriPicButton;
    public ImageView templateNewTab;
    public ImageView stickerNewTab;
    public View closeButton;
    public View downButton;
    /**
     * Small toast view; setupTabBar gives it a rounded background, and toastAnim holds the fade
     * animation loaded for it.
     */
    public TextView tapTextToast;
    public View canvasLayout;
    public View cutContainer;
    public View filterContainer;
    public View stickerContainer;
    public View templateContainer;
    public View rotateContainer;
    public View scrawlContainer;
    public View moreContainer;
    public Animation toastAnim;
    /**
     * Filter record cloned at save time, but only when filterInfo is also set; the clone, not this
     * object, is edited and sent to HdService.
     */
    public ParcelableRecord currentFilter;
    public Dialog savingDialog;
    /**
     * Cached result of ProUtils.isPro, refreshed by refreshProFlag; read right after a refresh in
     * onCreate, onBackPressed and the save click, so it can be stale between those calls.
     */
    public boolean isProUser;
    public CutPasteCanvasFragment canvasFragment;
    public FilterFragment filterFragment;
    public FilterFragment.FilterCallback filterFragmentListener;
    public ShareFragment shareFragment;
    public FilterListFragment2 adjustFragment;
    public FilterListFragment2.FilterChangeListener adjustFragmentListener;
    public EffectConfig cameraEffect;
    public ControlPanelFragment cutFragment;
    public ControlPanelFragment.ControlPanelListener cutFragmentListener;
    public StickerFragment stickerFragment;
    public TemplateFragment templateFragment;
    public TemplateFragment.TemplateSelectListener templateFragmentListener;
    public ScrawlWidthListFragment scrawlFragment;
    public TextStyleFragment textFragment;
    public QuitDialogFragment.QuitDialogListener quitListener;
    public Intent intent;
    /**
     * Filter description whose getFilterPath value replaces the in-memory filter data and payload
     * in the clone sent to HdService.
     */
    public FilterParams filterInfo;
    public String templateId;
    public String stickerURL;
    public String templateURL;
    public ImageView filterAnimView;
    public String stickerFileType;
    public ImageView adjustTabIcon;
    public ImageView cutTabIcon;
    public ImageView filterTabIcon;
    public ImageView stickerTabIcon;
    /**
     * Path of the photo being edited, read from the intent in initEditor and passed as the
     * "photoPath" argument to the canvas, filter and template fragments.
     */
    public String photoPath;
    public View scrawlTab;
    public QuitDialogFragment quitDialog;
    /**
     * Camera hand-off values read from intent extras in onCreate; each defaults to 0 when the
     * editor is opened without startWithCameraFilter.
     */
    public int cameraFilterId;
    public LockDialogFragment compileDialog;
    public int cameraFilterProgress;
    public ImageView scrawlTabIcon;
    public float cameraBeauty;
    public ImageView templateTabIcon;
    public float cameraBling;
    public ImageView textTabIcon;
    /**
     * True only when cameraFilterId is non-zero; onCreate derives it and isCameraFilterSet exposes
     * it.
     */
    public boolean cameraFilterSet;
    public View templateTab;
    /**
     * Set at the end of onCreate and again when the permission dialog is confirmed; onResume then
     * requests storage permissions once and clears it.
     */
    public boolean permissionPending;
    public View stickerTab;
    public View textTab;
    /**
     * Ad data used by onBackPressed for ad type "1"; when it is null the plain quit dialog appears
     * instead of the lock dialog with this ad's image.
     */
    public AdItem nativeAd;
    /**
     * Holds a code that onBackPressed compares with "1" and "2" to pick the exit dialog; it is
     * written through the static setSavedPath helper.
     */
    public String savedPath;
    /**
     * Marks a restore from saved state so onStart reattaches listeners to restored panel
     * fragments; onStart always resets it.
     */
    public boolean needRestoreTab = false;
    /**
     * Index of the active tool tab: 1 cut, 2 adjust, 3 filter, 4 template, 5 sticker. It starts at
     * -1 so the first highlightTab call never returns early.
     */
    public int selectedTab = -1;
    /**
     * Set by the delayed save runnable and checked in onResume; saveEditedImage clears it as its
     * first step, so one flag yields at most one save.
     */
    public boolean pendingSave = false;
    /**
     * Reply channel handed to HdService in the save intent; its MessageHandler receives the
     * finished file path.
     */
    public final Messenger messenger = new Messenger(new MessageHandler(this));
    /**
     * Current adjustment values; saveEditedImage sends a copy, so changes made there to grain do
     * not feed back into the editor.
     */
    public AdjustParams adjustment = new AdjustParams();
    /**
     * Bound in saveEditedImage before the render request is sent; on disconnect the save UI is
     * restored so the user is not left behind a non-cancelable dialog.
     */
    public ServiceConnection hdServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.e("HdService", "HdService onServiceConnected");
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.e("HdService", "HdService onServiceDisconnected");
            // runOnUiThread runs the block at once when already on the main thread and posts it
            // otherwise, so the view calls below always run on the main thread.
            CutpasteActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    CutpasteActivity.this.dismissSavingDialog();
                    CutpasteActivity.this.downButton.setEnabled(true);
                }
            });
        }
    };
    public boolean canShowAd = true;
    public boolean isAdShown = false;
    public boolean isSaving = false;
    public boolean isBusy = false;

    /**
     * Static bridges that let helper classes reach private or instance behaviour of this activity;
     * each one forwards to a single member.
     */
    public static void forwardMissingPermissions(CutpasteActivity activity, List permissions) {
        activity.showMissingPermissions(permissions);
    }

    public static int getSelectedTab(CutpasteActivity activity) {
        return activity.selectedTab;
    }

    /**
     * These three closers all call superOnBackPressed, which skips this class's onBackPressed and
     * so closes the editor without any panel or dialog checks.
     */
    public static void closeEditor(CutpasteActivity activity) {
        activity.superOnBackPressed();
    }

    public static void closeEditorAfterAd(CutpasteActivity activity) {
        activity.superOnBackPressed();
    }

    public static void closeEditorAfterDialog(CutpasteActivity activity) {
        activity.superOnBackPressed();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        if (requestCode == 9981) {
            if (resultCode == -1) {
                registerProListener();
            } else {
                registerProListener();
            }
        }
    }

    @Override
    public void onBackPressed() {
        Fragment stickerPanel = findFragmentByName(StickerPanelFragment.class.getName());
        if (stickerPanel != null && isFragmentShown(stickerPanel)) {
            popFragment(stickerPanel);
            return;
        }
        Fragment categoryFragment = findFragmentByName(CategoryFragment.class.getName());
        if (categoryFragment != null && isFragmentShown(categoryFragment)) {
            popFragment(categoryFragment);
            return;
        }
        // Closing the scrawl panel trims the stored strokes and turns off drawing touch, then
        // re-runs selectEditTab for the current tab to bring its panel back.
        Fragment scrawlPanel = findFragmentByName(ScrawlWidthListFragment.class.getName());
        if (scrawlPanel != null && isFragmentShown(scrawlPanel)) {
            popFragment(scrawlPanel);
            CutPasteCanvasFragment canvas = canvasFragment;
            if (canvas != null) {
                canvas.scrawlFragment.scrawlView.trimStrokes();
                canvasFragment.scrawlFragment.scrawlView.setTouchEnabled(false);
            }
            selectEditTab(selectedTab);
            return;
        }
        CutPasteCanvasFragment canvas = canvasFragment;
        if (canvas != null) {
            // Close the text editor first when it is open
            boolean handled;
            // When the selected sticker passes isStickerObject and its text was edited, back
            // closes the text editor through the canvas callback and restores canvas touch instead
            // of leaving.
            if (CutPasteCanvasFragment.isStickerObject((Object) canvas.selectedSticker)
                    && canvas.textEdited) {
                ((CanvasCallback) canvas.editCallback).onToggle(false);
                canvas.setTouchEnabled(true, null);
                handled = true;
            } else {
                handled = false;
            }
            if (handled) {
                return;
            }
        }
        // While the text panel is shown, back only hides the canvas control buttons and is
        // consumed; the panel itself stays.
        Fragment textPanel = findFragmentByName(TextStyleFragment.class.getName());
        if (textPanel != null && isFragmentShown(textPanel)) {
            CutPasteCanvasFragment textCanvas = canvasFragment;
            if (textCanvas != null) {
                CutPasteCanvasFragment.hideAllControlButtons(textCanvas);
            }
            return;
        }
        // Because shareFragment is already set here, showSharePage(null) takes its popFragment
        // branch and skips content setup, so this closes the share page and then clears the GIF
        // cache.
        if (isFragmentShown(shareFragment)) {
            showSharePage((String) null);
            shareFragment.clearGifCache();
            return;
        }
        // The ad-type code is read before refreshProFlag so the decision uses the current pro
        // state together with the stored code.
        String adType = savedPath;
        refreshProFlag();
        // An exit ad is considered only when the remote flag is "true", the user is not pro and
        // the network is up; otherwise the plain quit dialog appears.
        if (UserInfoStore.adQuitPicEdit.equals("true") && !isProUser && LoliCamApplication.instance.isNetworkAvailable()) {
            if (adType != null) {
                int adTypeIndex;
                // Maps the code to an index: "1" gives 0 (own ad in the lock dialog), "2" gives 1
                // (third-party native ad), anything else gives -1, which matches neither branch,
                // so that press shows nothing.
                switch (adType) {
                    case "1":
                        adTypeIndex = 0;
                        break;
                    case "2":
                        adTypeIndex = 1;
                        break;
                    default:
                        adTypeIndex = -1;
                        break;
                }
                if (adTypeIndex != 0) {
                    if (adTypeIndex == 1) {
                        // The third-party ad needs both the granted-permission flag and the
                        // third_party_ad resource switch; without either the quit dialog appears
                        // instead.
                        if (WelcomeActivity.permissionGranted && getResources().getBoolean(R.bool.third_party_ad)) {
                            Analytics.showNativeAd(this, getResources().getString(R.string.ad_app_id),
                                    getResources().getString(R.string.ad_native_quit_edit_id),
                                    getResources().getString(R.string.quit_edit_content),
                                    getResources().getString(R.string.quit_app_ok_only), 2, new ThirdPartyAdListener(this));
                            Analytics.logEvent(this, "edit_exit_pop_up", "\u6548\u679c\u5e7f\u544a\u5f39\u7a97");
                        } else {
                            showQuitDialog();
                        }
                    }
                } else if (nativeAd == null) {
                    showQuitDialog();
                } else {
                    Analytics.logEvent(this, "edit_exit_pop_up", "\u81ea\u4e3b\u5e7f\u544a\u5f39\u7a97");
                    String name = LockDialogFragment.class.getName();
                    // A dialog restored by the FragmentManager is found by its class-name tag and
                    // reused, so recreation never stacks a second copy; its callback is reattached
                    // each time because the field is not restored.
                    compileDialog = (LockDialogFragment) getSupportFragmentManager().findFragmentByTag(name);
                    if (compileDialog == null) {
                        compileDialog = LockDialogFragment.newInstance("compile", nativeAd.getImage());
                    }
                    LockDialogFragment dialog = compileDialog;
                    compileDialogListener = new CutpasteClickListener(this);
                    dialog.callback = compileDialogListener;
                    // show is skipped while the dialog is already added, so repeated back presses
                    // do not add it twice; the ad report is still sent on each pass.
                    if (!compileDialog.isAdded()) {
                        compileDialog.show(getSupportFragmentManager(), name);
                    }
                    AdUtils.reportAdIfEnabled(5, 1, nativeAd.getId(), nativeAd.getIsStatAd());
                }
            } else {
                showQuitDialog();
            }
        } else {
            showQuitDialog();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean filterSet = false;
        boolean valid;
        if (savedInstanceState == null) {
            valid = true;
        } else {
            String restoredPath = getIntent().getStringExtra("photoPath");
            valid = TextUtils.isEmpty(restoredPath) ? false : AppUtils.isValidImageFile(this, restoredPath, false);
        }
        if (!valid) {
            finish();
            return;
        }
        instance = this;
        // setupTabBar must run before initEditor, because initEditor attaches click listeners to
        // the tab icon fields that setupTabBar fills.
        setContentView(R.layout.activity_cutpast);
        setupTabBar();
        cameraFilterId = getIntent().getIntExtra("cameraFilterId", 0);
        cameraFilterProgress = getIntent().getIntExtra("cameraFilterProgress", 0);
        cameraBeauty = getIntent().getFloatExtra("cameraAdjustBeauty", 0.0F);
        cameraBling = getIntent().getFloatExtra("cameraAdjustBling", 0.0F);
        // filterSet is always false at this point, so cameraFilterSet ends up true only for a
        // non-zero cameraFilterId.
        cameraFilterSet = cameraFilterId != 0 ? true : filterSet;
        initEditor();
        // Camera beauty arrives as a 0..1 float and is turned into a whole percentage by
        // truncation: 0.357 becomes 35. The canvas keeps it as a pending effect with mode 11.
        if (cameraBeauty != 0.0F && canvasFragment != null) {
            EffectConfig effect = new EffectConfig();
            effect.setMode(11);
            CutPasteCanvasFragment canvas = canvasFragment;
            int level = (int) (cameraBeauty * 100.0F);
            canvas.hasPendingBeauty = true;
            canvas.beautyEffect = effect;
            canvas.beautyLevel = level;
        }
        // Bling is stored the same way with mode 17, and the raw float also goes to the adjust
        // panel's seekValue; adjustFragment is non-null here because initEditor ran
        // setupAdjustFragment.
        if (cameraBling != 0.0F && canvasFragment != null) {
            EffectConfig effect = new EffectConfig();
            effect.setMode(17);
            CutPasteCanvasFragment canvas = canvasFragment;
            float bling = cameraBling;
            canvas.hasPendingBling = true;
            canvas.blingEffect = effect;
            canvas.blingLevel = (int) (100.0F * bling);
            adjustFragment.seekValue = bling;
        }
        refreshProFlag();
        // Non-pro users fetch the exit-ad settings up front, so the back-press decision can use
        // them later; the request carries ts, appId and a sign value built from appId, timestamp
        // and the app secret.
        if (!isProUser) {
            QuitAdCallback callback = new QuitAdCallback(this);
            String url = StringUtils.appendTwo(new StringBuilder(), ApiClient.BASE_URL, "lolicam/getQuitPicEditAd.php");
            String urlText = "baseUrl:" + url;
            String timestamp = AppUtils.getTimestamp();
            HashMap params = StringUtils.newHashMapWith("ts", timestamp);
            StringUtils.putSignedValue(StringUtils.putAndNewBuilder(params, "appId", ApiClient.appId).append(ApiClient.appId).append(timestamp),
                    ApiClient.appSecret, params, "sign");
            ApiClient.addSignature(params, timestamp);
            ApiClient.addDeviceInfo(params);
            ApiClient.post(url, params, callback);
        }
        // On restore the saved tab is highlighted and onStart is told to rewire panels; a fresh
        // start highlights tab 3 (filter), matching the filter marker that setupTabBar makes
        // visible.
        if (savedInstanceState != null) {
            highlightTab(savedInstanceState.getInt("mSelectTab"));
            needRestoreTab = true;
        } else {
            highlightTab(3);
        }
        // Deferring the permission request to onResume lets the layout finish first;
        // showMissingPermissions can set the flag again to retry.
        permissionPending = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        UMShareAPI.get(this).release();
        instance = null;
        try {
            unbindService(hdServiceConnection);
        } catch (Exception e) {
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (pendingSave) {
            saveEditedImage();
        }
        // Requests storage read and write with request code 10002; the results reach
        // PermissionCallback, and the flag is cleared so later resumes do not ask again unless
        // something sets it.
        if (permissionPending) {
            PermissionRequester requester = new PermissionRequester(this);
            requester.requestCode = 10002;
            requester.permissions = new String[]{"android.permission.WRITE_EXTERNAL_STORAGE",
                    "android.permission.READ_EXTERNAL_STORAGE"};
            requester.request(new PermissionCallback(this));
            permissionPending = false;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt("mSelectTab", selectedTab);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (needRestoreTab && canvasFragment != null) {
            templateFragment = (TemplateFragment) findFragmentByName(TemplateFragment.class.getName());
            // A restored template panel means the canvas runs in free mode: every element enabled,
            // cut controls hidden, background rotation and drawing touch off.
            if (templateFragment != null) {
                templateFragmentListener = new CutpasteTemplateListener(this);
                templateFragment.selectListener = templateFragmentListener;
                canvasFragment.setAllEnabled(true);
                canvasFragment.setCutControlVisible(false);
                canvasFragment.bgView.setRotateEnable(false);
                canvasFragment.scrawlFragment.scrawlView.setTouchEnabled(false);
            }
            stickerFragment = (StickerFragment) findFragmentByName(StickerFragment.class.getName());
            // A restored sticker panel gets the same canvas reset plus hidden control buttons; no
            // listener is attached here.
            if (stickerFragment != null) {
                canvasFragment.setAllEnabled(true);
                canvasFragment.setCutControlVisible(false);
                canvasFragment.bgView.setRotateEnable(false);
                canvasFragment.hideControlButtons();
                canvasFragment.scrawlFragment.scrawlView.setTouchEnabled(false);
            }
            textFragment = (TextStyleFragment) findFragmentByName(TextStyleFragment.class.getName());
            TextStyleFragment text = textFragment;
            if (text != null) {
                text.listener = new CutpasteStyleListener(this);
                showTextPanel(false);
            }
        }
        // Reset on every start, so only the first onStart after a restore rewires panels.
        needRestoreTab = false;
    }

    /**
     * Registers this activity for pro-status callbacks; the resource reads before it keep their
     * results nowhere, and any exception in the block is swallowed.
     */
    public final void registerProListener() {
        try {
            getResources().getBoolean(R.bool.is_google_play_edition);
            getResources().getString(R.string.app_id);
            getResources().getString(R.string.app_secret);
            ProUtils.setVipListener((ProUtils.VipListener) this);
        } catch (Exception e) {
        }
    }

    /**
     * savingDialog is null until showSavingDialog first runs, so this is a no-op before the first
     * save.
     */
    public void dismissSavingDialog() {
        Dialog dialog = savingDialog;
        if (dialog == null) {
            return;
        }
        dialog.dismiss();
    }

    public int getCameraFilterId() {
        return cameraFilterId;
    }

    /**
     * Uses GONE rather than INVISIBLE, so the close and save buttons stop taking layout space
     * while a bottom panel covers the screen.
     */
    public final void setToolButtonsVisible(boolean visible) {
        if (visible) {
            closeButton.setVisibility(View.VISIBLE);
            downButton.setVisibility(View.VISIBLE);
        } else {
            closeButton.setVisibility(View.GONE);
            downButton.setVisibility(View.GONE);
        }
    }

    /**
     * Reuses a cut panel found by its class-name tag, or else adds a new one to the cut container;
     * the listener is reassigned on every call because a restored fragment arrives without it.
     */
    public final void setupCutFragment() {
        String name = ControlPanelFragment.class.getName();
        cutFragment = (ControlPanelFragment) findFragmentByName(name);
        if (cutFragment == null) {
            cutFragment = new ControlPanelFragment();
            addFragment(cutFragment, R.id.fragment_container_cut, 0, 0, name, false);
        }
        cutFragmentListener = new ControlPanelCallback(this);
        cutFragment.listener = cutFragmentListener;
    }

    /**
     * Builds the editor: pro listener, close and save buttons, intent extras, canvas fragment and
     * callbacks, filter, adjust and cut panels, tab listeners and the template or sticker hand-off
     * to the canvas. It relies on setupTabBar having already run.
     */
    public void initEditor() {
        getResources().getBoolean(R.bool.is_google_play_edition);
        getResources().getString(R.string.app_id);
        getResources().getString(R.string.app_secret);
        ProUtils.setVipListener((ProUtils.VipListener) this);
        closeButton = findViewById(R.id.igv_close);
        // When this stored flag reads "true", the close button is moved down by top_cover_reserved
        // and in by 9 dp; the same flag shifts the save button, the animation view and the panel
        // containers elsewhere.
        if (PreferenceHelper.getStringPref(this, "").equals("true")) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) closeButton.getLayoutParams();
            layoutParams.setMargins(AppUtils.dpToPixels(this, 9.0F), getResources().getInteger(R.integer.top_cover_reserved), 0, 0);
            closeButton.setLayoutParams(layoutParams);
        }
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CutpasteActivity.this.onBackPressed();
            }
        });
        downButton = findViewById(R.id.igv_down);
        if (PreferenceHelper.getStringPref(this, "").equals("true")) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) downButton.getLayoutParams();
            layoutParams.setMargins(0, getResources().getInteger(R.integer.top_cover_reserved), AppUtils.dpToPixels(this, 9.0F), 0);
            downButton.setLayoutParams(layoutParams);
        }
        // The saving dialog shows at once and the save work starts 500 ms later on the main
        // thread, after the dialog has had a chance to appear.
        downButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CutpasteActivity.this.showSavingDialog();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        CutpasteActivity activity = CutpasteActivity.this;
                        if (activity == null) {
                            return;
                        }
                        // pendingSave is set before the upsell so the flag exists while
                        // PaymentActivity may open; saveEditedImage runs right after in this same
                        // runnable and clears it.
                        activity.pendingSave = true;
                        Analytics.logEvent(activity, "edit_save_pic");
                        CutpasteActivity.this.refreshProFlag();
                        if (AppUtils.isSphotoApp(CutpasteActivity.this)) {
                            CutpasteActivity current = CutpasteActivity.this;
                            // Non-pro users see the payment screen on their first
                            // UserInfoStore.showProSave saves. With a limit of 3 the stored
                            // counter goes 0, 1, 2 and the fourth save skips it. The app-flavour
                            // branches differ only in the analytics event name.
                            if (!current.isProUser && PreferenceHelper.getIntOrZero(current, "saveShowProCount") < UserInfoStore.showProSave) {
                                int count = PreferenceHelper.getIntOrZero(CutpasteActivity.this, "saveShowProCount") + 1;
                                PreferenceHelper.putInt2(CutpasteActivity.this, "saveShowProCount", count);
                                Analytics.logEvent(CutpasteActivity.this, "pro_long_introduction_new",
                                        "\u4ece\u70b9\u51fb\u4fdd\u5b58\u64cd\u4f5c");
                                PaymentActivity.startWithAnimation(CutpasteActivity.this, "\u4ece\u70b9\u51fb\u4fdd\u5b58\u64cd\u4f5c");
                            }
                        } else if (AppUtils.isLoliCamApp(CutpasteActivity.this)) {
                            CutpasteActivity current = CutpasteActivity.this;
                            if (!current.isProUser && PreferenceHelper.getIntOrZero(current, "saveShowProCount") < UserInfoStore.showProSave) {
                                int count = PreferenceHelper.getIntOrZero(CutpasteActivity.this, "saveShowProCount") + 1;
                                PreferenceHelper.putInt2(CutpasteActivity.this, "saveShowProCount", count);
                                Analytics.logEvent(CutpasteActivity.this, "pro_new_introduction",
                                        "\u4ece\u70b9\u51fb\u4fdd\u5b58\u64cd\u4f5c");
                                PaymentActivity.startWithAnimation(CutpasteActivity.this, "\u4ece\u70b9\u51fb\u4fdd\u5b58\u64cd\u4f5c");
                            }
                        } else if (AppUtils.isVaporApp(CutpasteActivity.this)) {
                            CutpasteActivity current = CutpasteActivity.this;
                            if (!current.isProUser && PreferenceHelper.getIntOrZero(current, "saveShowProCount") < UserInfoStore.showProSave) {
                                int count = PreferenceHelper.getIntOrZero(CutpasteActivity.this, "saveShowProCount") + 1;
                                PreferenceHelper.putInt2(CutpasteActivity.this, "saveShowProCount", count);
                                // This branch picks one of two analytics event names from the
                                // stored proTestType value; 0 picks the first.
                                if (PreferenceHelper.getIntPref(CutpasteActivity.this, "proTestType") == 0) {
                                    Analytics.logEvent(CutpasteActivity.this, "pro_introduction_test_a",
                                            "\u4ece\u70b9\u51fb\u4fdd\u5b58\u64cd\u4f5c");
                                } else {
                                    Analytics.logEvent(CutpasteActivity.this, "pro_introduction_test_b",
                                            "\u4ece\u70b9\u51fb\u4fdd\u5b58\u64cd\u4f5c");
                                }
                                PaymentActivity.startWithAnimation(CutpasteActivity.this, "\u4ece\u70b9\u51fb\u4fdd\u5b58\u64cd\u4f5c");
                            }
                        } else {
                            CutpasteActivity current = CutpasteActivity.this;
                            if (!current.isProUser && PreferenceHelper.getIntOrZero(current, "saveShowProCount") < UserInfoStore.showProSave) {
                                int count = PreferenceHelper.getIntOrZero(CutpasteActivity.this, "saveShowProCount") + 1;
                                PreferenceHelper.putInt2(CutpasteActivity.this, "saveShowProCount", count);
                                Analytics.logEvent(CutpasteActivity.this, "pro_introduction",
                                        "\u4ece\u70b9\u51fb\u4fdd\u5b58\u64cd\u4f5c");
                                PaymentActivity.startWithAnimation(CutpasteActivity.this, "\u4ece\u70b9\u51fb\u4fdd\u5b58\u64cd\u4f5c");
                            }
                        }
                        CutpasteActivity.this.saveEditedImage();
                    }
                }, 500L);
            }
        });
        intent = getIntent();
        photoPath = intent.getStringExtra("photoPath");
        templateId = intent.getStringExtra("templateId");
        templateURL = intent.getStringExtra("templateURL");
        stickerURL = intent.getStringExtra("stickerURL");
        stickerFileType = intent.getStringExtra("stickerFileType");
        // A canvas restored by the FragmentManager is reused; only a fresh start creates one,
        // passing photoPath as an argument.
        String name = CutPasteCanvasFragment.class.getName();
        canvasFragment = (CutPasteCanvasFragment) findFragmentByName(name);
        if (canvasFragment == null) {
            String path = photoPath;
            CutPasteCanvasFragment canvas = new CutPasteCanvasFragment();
            Bundle args = new Bundle();
            args.putString("photoPath", path);
            canvas.setArguments(args);
            canvasFragment = canvas;
            addFragment(canvasFragment, R.id.layout_canvas, 0, 0, name, true);
        }
        // Both canvas callbacks are reassigned on every create, because a restored fragment does
        // not keep them.
        canvasFragment.editCallback = new CanvasCallback(this);
        canvasFragment.previewCallback = new CutpasteCallbackListener(this);
        // The filter and adjust panels share fragment_container_filter; the filter panel is added
        // first, with its flag set to true, and the adjust panel with false.
        setupFilterListFragment();
        setupAdjustFragment();
        setupCutFragment();
        String shareName = ShareFragment.class.getName();
        shareFragment = (ShareFragment) getSupportFragmentManager().findFragmentByTag(shareName);
        ShareFragment share = shareFragment;
        // A share page restored while visible is passed through showHideFragment without animation
        // so the editor opens on the canvas.
        if (share != null && isFragmentShown(share)) {
            showHideFragment(shareFragment, 0, 0, false);
        }
        filterAnimView = (ImageView) findViewById(R.id.igv_filter_anim);
        RelativeLayout.LayoutParams animParams = (RelativeLayout.LayoutParams) filterAnimView.getLayoutParams();
        // The animation view takes the full screen width and a height of width × 1036 / 720 in
        // integer maths: 720 gives 1036 and 1080 gives 1554.
        animParams.width = getScreenWidth();
        animParams.height = getScreenWidth() * 1036 / 720;
        if (PreferenceHelper.getStringPref(this, "").equals("true")) {
            animParams.setMargins(0, getResources().getInteger(R.integer.top_cover_reserved), 0, 0);
        }
        filterAnimView.setLayoutParams(animParams);
        // Each main tab runs the same three steps: move the marker icon, set the selected state,
        // then swap panels through selectEditTab.
        cutTabIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CutpasteActivity.this.showSelectedIcon(CutpasteActivity.this.cutTabIcon);
                CutpasteActivity.this.highlightTab(1);
                CutpasteActivity.this.selectEditTab(1);
            }
        });
        adjustTabIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CutpasteActivity.this.showSelectedIcon(CutpasteActivity.this.adjustTabIcon);
                CutpasteActivity.this.highlightTab(2);
                CutpasteActivity.this.selectEditTab(2);
            }
        });
        filterTabIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CutpasteActivity.this.showSelectedIcon(CutpasteActivity.this.filterTabIcon);
                CutpasteActivity.this.highlightTab(3);
                CutpasteActivity.this.selectEditTab(3);
            }
        });
        templateTabIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CutpasteActivity.this.showSelectedIcon(CutpasteActivity.this.templateTabIcon);
                CutpasteActivity.this.highlightTab(4);
                CutpasteActivity.this.selectEditTab(4);
            }
        });
        // Resource booleans can hide the template, sticker, scrawl and text tabs per build; their
        // listeners are still attached.
        if (!LoliCamApplication.instance.getResources().getBoolean(R.bool.template_list)) {
            templateTab.setVisibility(View.GONE);
        }
        stickerTabIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CutpasteActivity.this.showSelectedIcon(CutpasteActivity.this.stickerTabIcon);
                CutpasteActivity.this.highlightTab(5);
                CutpasteActivity.this.selectEditTab(5);
            }
        });
        if (!LoliCamApplication.instance.getResources().getBoolean(R.bool.sticker_list)) {
            stickerTab.setVisibility(View.GONE);
        }
        // The scrawl tab does not change selectedTab; it enables the canvas, creates the canvas's
        // drawing layer on first use or shows it again, turns on drawing touch and opens the brush
        // panel on top.
        scrawlTabIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CutpasteActivity.this.oriPicButton.setVisibility(View.VISIBLE);
                CutPasteCanvasFragment canvas = CutpasteActivity.this.canvasFragment;
                if (canvas != null) {
                    canvas.setAllEnabled(true);
                    CutpasteActivity.this.canvasFragment.setCutControlVisible(false);
                    CutpasteActivity.this.canvasFragment.hideControlButtons();
                    CutPasteCanvasFragment current = CutpasteActivity.this.canvasFragment;
                    ScrawlFragment scrawl = current.scrawlFragment;
                    if (scrawl == null) {
                        current.initScrawlFragment();
                    } else {
                        current.showHideFragment(scrawl, 0, 0, true);
                    }
                    CutpasteActivity.this.canvasFragment.scrawlFragment.scrawlView.setTouchEnabled(true);
                }
                CutpasteActivity.this.showScrawlPanel(true);
            }
        });
        if (!LoliCamApplication.instance.getResources().getBoolean(R.bool.scrawl_list)) {
            scrawlTab.setVisibility(View.GONE);
        }
        textTabIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CutPasteCanvasFragment canvas = CutpasteActivity.this.canvasFragment;
                if (canvas != null) {
                    // At most five text stickers may be on the canvas
                    List<View> stickerViews = canvas.stickerViews;
                    int textCount;
                    // Counts only views that pass isStickerObject; an empty or null list counts as
                    // 0. With five such views the fifth check fails, a toast appears and the tap
                    // ends before the panel opens.
                    if (stickerViews != null && !stickerViews.isEmpty()) {
                        textCount = 0;
                        for (int i = 0; i < canvas.stickerViews.size(); i++) {
                            if (CutPasteCanvasFragment.isStickerObject(canvas.stickerViews.get(i))) {
                                textCount++;
                            }
                        }
                    } else {
                        textCount = 0;
                    }
                    boolean allowed;
                    if (textCount >= 5) {
                        Toast.makeText(canvas.getActivity(),
                                "T^T\u6587\u5b57\u8d34\u7eb8\u8fc7\u591a\uff01\u8bf7\u5220\u51cf\u540e\u91cd\u8bd5", Toast.LENGTH_SHORT)
                                .show();
                        allowed = false;
                    } else {
                        allowed = true;
                    }
                    if (!allowed) {
                        return;
                    }
                }
                CutpasteActivity.this.oriPicButton.setVisibility(View.VISIBLE);
                CutPasteCanvasFragment current = CutpasteActivity.this.canvasFragment;
                if (current != null) {
                    current.setAllEnabled(true);
                    CutpasteActivity.this.canvasFragment.setCutControlVisible(false);
                    CutpasteActivity.this.canvasFragment.hideControlButtons();
                    // Canvas touch stays off while the text panel is open; restoreEditorState and
                    // the back-press text branch turn it back on.
                    CutpasteActivity.this.canvasFragment.setTouchEnabled(false, null);
                }
                CutpasteActivity.this.showTextPanel(true);
            }
        });
        if (!LoliCamApplication.instance.getResources().getBoolean(R.bool.text_list)) {
            textTab.setVisibility(View.GONE);
        }
        // Clears GIF frames left by an earlier session; saveEditedImage recreates the folder when
        // needed, so a failed delete is ignored.
        String gifDir = AppStorage.getStorageDir(this).getAbsolutePath() + "/gifImg";
        try {
            FileUtils.deleteDirectory(gifDir);
        } catch (IOException e) {
        }
        // Template and sticker values go to the canvas after its creation; they are null when the
        // editor is opened through startWithPhoto.
        CutPasteCanvasFragment canvas = canvasFragment;
        String id = templateId;
        String url = templateURL;
        canvas.templateId = id;
        canvas.templateUrl = url;
        String sticker = stickerURL;
        String fileType = stickerFileType;
        canvas.stickerUrl = sticker;
        canvas.stickerFileType = fileType;
    }

    /**
     * Creates the filter panel with is_camera_filter false, or reuses a restored one; either way
     * the callback is reattached.
     */
    public final void setupFilterListFragment() {
        String name = FilterFragment.class.getName();
        filterFragment = (FilterFragment) findFragmentByName(name);
        if (filterFragment == null) {
            String path = photoPath;
            FilterFragment fragment = new FilterFragment();
            Bundle args = new Bundle();
            args.putString("photoPath", path);
            args.putBoolean("is_camera_filter", false);
            fragment.setArguments(args);
            filterFragment = fragment;
            addFragment(filterFragment, R.id.fragment_container_filter, 0, 0, name, true);
        }
        filterFragmentListener = new CutpasteSeekListener(this);
        filterFragment.filterCallback = filterFragmentListener;
    }

    /**
     * Wires the header and tab bar: the original-photo button, optional top margins, tab icons and
     * their state drawables, the new-item badges, the toast style and callbacks for dialogs
     * restored after recreation.
     */
    public void setupTabBar() {
        initStatusBar(true, 1);
        oriPicButton = findViewById(R.id.btn_ori_pic);
        oriPicButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Show the original picture while the button is held down
                int action = event.getAction();
                // Returning true for every event keeps the touch stream, so ACTION_UP or
                // ACTION_CANCEL always arrives to switch the original-photo preview off again.
                if (action != MotionEvent.ACTION_DOWN) {
                    if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                        CutPasteCanvasFragment canvas = CutpasteActivity.this.canvasFragment;
                        if (canvas != null) {
                            canvas.setBackgroundBitmap(false);
                        }
                    }
                } else {
                    CutPasteCanvasFragment canvas = CutpasteActivity.this.canvasFragment;
                    if (canvas != null) {
                        canvas.setBackgroundBitmap(true);
                    }
                }
                return true;
            }
        });
        // With the layout flag on, every container moves down by top_cover_reserved; the cut,
        // filter, sticker and template containers also keep 44 dp at the bottom, while the rotate,
        // scrawl and more containers keep none.
        if (PreferenceHelper.getStringPref(this, "").equals("true")) {
            canvasLayout = findViewById(R.id.layout_canvas);
            RelativeLayout.LayoutParams canvasParams = (RelativeLayout.LayoutParams) canvasLayout.getLayoutParams();
            canvasParams.setMargins(0, getResources().getInteger(R.integer.top_cover_reserved), 0, 0);
            canvasLayout.setLayoutParams(canvasParams);
            cutContainer = findViewById(R.id.fragment_container_cut);
            RelativeLayout.LayoutParams cutParams = (RelativeLayout.LayoutParams) cutContainer.getLayoutParams();
            cutParams.setMargins(0, getResources().getInteger(R.integer.top_cover_reserved), 0, AppUtils.dpToPixels(this, 44.0F));
            cutContainer.setLayoutParams(cutParams);
            filterContainer = findViewById(R.id.fragment_container_filter);
            RelativeLayout.LayoutParams filterParams = (RelativeLayout.LayoutParams) filterContainer.getLayoutParams();
            filterParams.setMargins(0, getResources().getInteger(R.integer.top_cover_reserved), 0, AppUtils.dpToPixels(this, 44.0F));
            filterContainer.setLayoutParams(filterParams);
            stickerContainer = findViewById(R.id.fragment_container_sticker);
            RelativeLayout.LayoutParams stickerParams = (RelativeLayout.LayoutParams) stickerContainer.getLayoutParams();
            stickerParams.setMargins(0, getResources().getInteger(R.integer.top_cover_reserved), 0, AppUtils.dpToPixels(this, 44.0F));
            stickerContainer.setLayoutParams(stickerParams);
            templateContainer = findViewById(R.id.fragment_container_template);
            RelativeLayout.LayoutParams templateParams = (RelativeLayout.LayoutParams) templateContainer.getLayoutParams();
            templateParams.setMargins(0, getResources().getInteger(R.integer.top_cover_reserved), 0, AppUtils.dpToPixels(this, 44.0F));
            templateContainer.setLayoutParams(templateParams);
            rotateContainer = findViewById(R.id.fragment_container_rotate);
            RelativeLayout.LayoutParams rotateParams = (RelativeLayout.LayoutParams) rotateContainer.getLayoutParams();
            rotateParams.setMargins(0, getResources().getInteger(R.integer.top_cover_reserved), 0, AppUtils.dpToPixels(this, 0.0F));
            rotateContainer.setLayoutParams(rotateParams);
            scrawlContainer = findViewById(R.id.fragment_container_scrawl);
            RelativeLayout.LayoutParams scrawlParams = (RelativeLayout.LayoutParams) scrawlContainer.getLayoutParams();
            scrawlParams.setMargins(0, getResources().getInteger(R.integer.top_cover_reserved), 0, AppUtils.dpToPixels(this, 0.0F));
            scrawlContainer.setLayoutParams(scrawlParams);
            moreContainer = findViewById(R.id.fragment_container_more);
            RelativeLayout.LayoutParams moreParams = (RelativeLayout.LayoutParams) moreContainer.getLayoutParams();
            moreParams.setMargins(0, getResources().getInteger(R.integer.top_cover_reserved), 0, AppUtils.dpToPixels(this, 0.0F));
            moreContainer.setLayoutParams(moreParams);
        }
        cutTabIcon = (ImageView) findViewById(R.id.tab_cut_icon);
        adjustTabIcon = (ImageView) findViewById(R.id.tab_adjust_icon);
        filterTabIcon = (ImageView) findViewById(R.id.tab_filter_icon);
        templateTabIcon = (ImageView) findViewById(R.id.tab_template_icon);
        stickerTabIcon = (ImageView) findViewById(R.id.tab_sticker_icon);
        scrawlTabIcon = (ImageView) findViewById(R.id.tab_scrawl_icon);
        textTabIcon = (ImageView) findViewById(R.id.tab_text_icon);
        cutSelectIcon = (ImageView) findViewById(R.id.tab_cut_select_icon);
        adjustSelectIcon = (ImageView) findViewById(R.id.tab_adjust_select_icon);
        filterSelectIcon = (ImageView) findViewById(R.id.tab_filter_select_icon);
        templateSelectIcon = (ImageView) findViewById(R.id.tab_temple_select_icon);
        stickerSelectIcon = (ImageView) findViewById(R.id.tab_sticker_select_icon);
        scrawlSelectIcon = (ImageView) findViewById(R.id.tab_scrawl_select_icon);
        textSelectIcon = (ImageView) findViewById(R.id.tab_text_select_icon);
        // The filter marker starts visible because a fresh start selects tab 3.
        filterSelectIcon.setVisibility(View.VISIBLE);
        findViewById(R.id.tab_cut);
        findViewById(R.id.tab_adjust);
        findViewById(R.id.tab_filter);
        templateTab = findViewById(R.id.tab_template);
        stickerTab = findViewById(R.id.tab_sticker);
        scrawlTab = findViewById(R.id.tab_scrawl);
        textTab = findViewById(R.id.tab_text);
        // Each icon gets a state list whose selected state shows the second drawable, so
        // highlightTab only needs to toggle setSelected.
        styleTabIcon(cutTabIcon, R.drawable.tab_cut, R.drawable.tab_cut_select);
        styleTabIcon(filterTabIcon, R.drawable.tab_filter, R.drawable.tab_filter_select);
        styleTabIcon(adjustTabIcon, R.drawable.tab_adjust, R.drawable.tab_adjust_select);
        styleTabIcon(templateTabIcon, R.drawable.tab_template, R.drawable.tab_template_select);
        styleTabIcon(stickerTabIcon, R.drawable.tab_sticker, R.drawable.tab_sticker_select);
        styleTabIcon(scrawlTabIcon, R.drawable.tab_pen, R.drawable.tab_pen_select);
        styleTabIcon(textTabIcon, R.drawable.edit_tab_text, R.drawable.edit_tab_text_selected);
        styleTab(cutTabIcon);
        styleTab(adjustTabIcon);
        styleTab(filterTabIcon);
        styleTab(templateTabIcon);
        styleTab(stickerTabIcon);
        styleTab(scrawlTabIcon);
        styleTab(textTabIcon);
        templateNewTab = (ImageView) findViewById(R.id.igv_temple_new_tab);
        // Both "new" badges are filled shapes with a 60 corner radius; updateNewTabBadges decides
        // their visibility.
        ShapeBuilder templateBadge = ShapeFactory.createShape();
        templateBadge.setSolidColor(getResources().getColor(R.color.new_bg));
        templateBadge.setCornerRadius(this, 60.0F);
        templateBadge.applyTo(templateNewTab);
        stickerNewTab = (ImageView) findViewById(R.id.igv_sticker_new_tab);
        ShapeBuilder stickerBadge = ShapeFactory.createShape();
        stickerBadge.setSolidColor(getResources().getColor(R.color.new_bg));
        stickerBadge.setCornerRadius(this, 60.0F);
        stickerBadge.applyTo(stickerNewTab);
        updateNewTabBadges();
        tapTextToast = (TextView) findViewById(R.id.view_tap_text_toast);
        ShapeBuilder toastShape = ShapeFactory.createShape();
        toastShape.setSolidColor(-1088677345);
        toastShape.setCornerRadius(this, 4.0F);
        toastShape.applyTo(tapTextToast);
        toastAnim = AnimationUtils.loadAnimation(this, R.anim.toast_alpha_in_out);
        // Dialogs restored by tag after recreation get fresh callbacks here, because the callback
        // fields are not kept across recreation.
        FragmentManager fragmentManager = getSupportFragmentManager();
        compileDialog = (LockDialogFragment) fragmentManager.findFragmentByTag(LockDialogFragment.class.getName());
        quitDialog = (QuitDialogFragment) fragmentManager.findFragmentByTag(QuitDialogFragment.class.getName());
        LockDialogFragment lockDialog = compileDialog;
        if (lockDialog != null) {
            compileDialogListener = new CutpasteClickListener(this);
            lockDialog.callback = compileDialogListener;
        }
        QuitDialogFragment quit = quitDialog;
        if (quit != null) {
            quitListener = new CutpasteExitListener(this);
            quit.callback = quitListener;
        }
    }

    public boolean isCameraFilterSet() {
        return cameraFilterSet;
    }

    /**
     * Renders and saves the edited picture. Animated stickers go to the canvas's video export;
     * otherwise the method logs usage stats, computes output size and canvas geometry, builds
     * ordered HdLayer entries and starts HdService with them.
     */
    public final void saveEditedImage() {
        pendingSave = false;
        // The save button stays disabled until MessageHandler, finishSave or a service disconnect
        // enables it again, which blocks double saves.
        downButton.setEnabled(false);
        CutPasteCanvasFragment canvas = canvasFragment;
        if (canvas != null) {
            canvas.hideControlButtons();
        }
        CutPasteCanvasFragment gifCanvas = canvasFragment;
        if (gifCanvas != null) {
            // Canvases with animated stickers are saved as a GIF instead
            List<StickerWrapper> gifStickers = gifCanvas.stickerWrappers;
            // The GIF path returns before HdService is bound, so the render service is used only
            // for still images.
            if (gifStickers != null && !gifStickers.isEmpty()) {
                String gifDir = AppStorage.getStorageDir(this).getAbsolutePath() + "/gifImg";
                ShareFragment share = shareFragment;
                if (share != null) {
                    share.clearGifCache();
                }
                new File(gifDir).mkdirs();
                canvasFragment.saveAsVideo(gifDir);
                return;
            }
        }
        // Binding gives the activity disconnect notice while the service works; the render itself
        // is requested later by startService.
        HdService.bind(this, hdServiceConnection);
        CutPasteCanvasFragment editor = canvasFragment;
        String usedTemplateId = editor.templateId;
        // Template usage is always logged; the per-template save stat is sent only in this flavour
        // and only for ids without "L".
        if (usedTemplateId != null && !usedTemplateId.equals("")) {
            Analytics.logEvent(editor.getActivity(), "edit_save_pic_template_used", editor.templateId);
            if (AppUtils.isLoliCamApp(editor.getContext()) && !editor.templateId.contains("L")) {
                List<StatItem> stats = new ArrayList<>();
                StatItem stat = new StatItem();
                stat.setType("save");
                stat.setTid(editor.templateId);
                stats.add(stat);
                AdUtils.reportStats(stats);
            }
        }
        // Sticker save stats are gathered into one batch and sent only when at least one sticker
        // has a non-empty id.
        if (AppUtils.isLoliCamApp(editor.getContext())) {
            List<StatItem> stats = new ArrayList<>();
            List<StickerItem> stickers = editor.getAllStickers();
            for (int i = 0; i < stickers.size(); i++) {
                if (stickers.get(i).getStickerId() != null && !"".equals(stickers.get(i).getStickerId())) {
                    StatItem stat = new StatItem();
                    stat.setType("save");
                    stat.setSid(stickers.get(i).getStickerId());
                    stats.add(stat);
                }
            }
            if (stats.size() > 0) {
                AdUtils.reportStats(stats);
            }
        }
        if (editor.filterSettings != null) {
            Analytics.logEvent(editor.getActivity(), "edit_save_pic_filter_used", editor.filterSettings.title);
        }
        // The recorder gathers entries for the local filter, template source, stickers and brushes
        // and sends them in one commit.
        StatRecorder collector = new StatRecorder(editor.getActivity());
        if (editor.localFilter != null) {
            StringUtils.addEntry("save", "localfilter", "" + editor.localFilter.getId(), collector.entries);
        }
        String templateType = editor.templateSource;
        if (templateType != null && !templateType.isEmpty()) {
            String savedTemplateId = editor.templateId;
            if (savedTemplateId != null && !savedTemplateId.isEmpty()) {
                StringUtils.addEntry("save", editor.templateSource, editor.templateId, collector.entries);
            }
        }
        for (StickerItem sticker : editor.getAllStickers()) {
            // Stickers that pass isStickerObject are recorded as "onlinestyletext"; other stickers
            // are recorded only when they have a non-empty type.
            if (CutPasteCanvasFragment.isStickerObject((Object) sticker)) {
                StringUtils.addEntry("save", "onlinestyletext", sticker.getStickerId(), collector.entries);
                continue;
            }
            String stickerType = sticker.getStickerType();
            if (stickerType != null && !stickerType.isEmpty()) {
                StringUtils.addEntry("save", sticker.getStickerType(), sticker.getStickerId(), collector.entries);
            }
        }
        List<String> brushNames = editor.getPenTypes();
        if (brushNames != null) {
            for (String brush : brushNames) {
                if (brush != null && !brush.isEmpty()) {
                    Analytics.logEvent(editor.getActivity(), "edit_save_pan_used", brush);
                    StringUtils.addEntry("save", "localbrush", brush, collector.entries);
                }
            }
        }
        collector.commit();
        editor.hideControlButtons();
        // Render job description: setPosition gets the output long side, index and size get the
        // canvas width and height, title gets the output file path and items gets the layers.
        PageItem hdCanvas = new PageItem();
        hdCanvas.bounds = new Rect(0, 0, 0, 0);
        editor.getActivity();
        editor.getActivity().getResources().getBoolean(R.bool.is_google_play_edition);
        editor.getActivity().getResources().getString(R.string.app_id);
        editor.getActivity().getResources().getString(R.string.app_secret);
        // Syncs the canvas's pro flag with ProUtils before choosing output sizes, since pro with
        // high quality allows larger output.
        boolean pro = ProUtils.isPro();
        if (editor.isPro != pro) {
            editor.isPro = pro;
        }
        // Output size depends on pro status, device class and available memory
        if (editor.isPro) {
            if (AppPrefs.getInstance(editor.getActivity()).isHighQuality()) {
                editor.maxOutputSize = 2000;
                editor.minOutputSize = 1200;
            } else {
                editor.maxOutputSize = 1000;
                editor.minOutputSize = 1000;
            }
        } else {
            editor.maxOutputSize = 1000;
            editor.minOutputSize = 1000;
        }
        // A heap limit of 256 MB or less caps the maximum at the minimum, so a pro high-quality
        // save on such a device renders at most 1200.
        if (Runtime.getRuntime().maxMemory() / 1024L / 1024L <= 256L) {
            editor.maxOutputSize = editor.minOutputSize;
        }
        String sourcePath = editor.photoPath;
        List sizes = null;
        BitmapFactory.Options options = null;
        try {
            options = new BitmapFactory.Options();
        } catch (OutOfMemoryError | Exception e) {
        }
        if (options != null) {
            // inJustDecodeBounds reads only the image header, so outWidth and outHeight arrive
            // without loading pixels.
            options.inJustDecodeBounds = true;
            BitmapLoader2.decodeBitmap(null, sourcePath, 0, options);
            int outWidth = options.outWidth;
            int outHeight = options.outHeight;
            sizes = new ArrayList<>();
            int orientation = AppUtils.getExifOrientation(sourcePath);
            // EXIF orientations 6 and 8 are the 90° and 270° rotations, so width and height are
            // swapped: a 4000×3000 file with orientation 6 is stored as [3000, 4000].
            if (orientation != 6 && orientation != 8) {
                sizes.add(Integer.valueOf(outWidth));
                sizes.add(Integer.valueOf(outHeight));
            } else {
                sizes.add(Integer.valueOf(outHeight));
                sizes.add(Integer.valueOf(outWidth));
            }
        }
        int maxSide = (Integer) (((Integer) sizes.get(0)).intValue() > ((Integer) sizes.get(1)).intValue()
                ? sizes.get(0) : sizes.get(1));
        int viewSide;
        if (editor.bgView.getWidth() > editor.bgView.getHeight()) {
            viewSide = editor.bgView.getWidth();
        } else {
            viewSide = editor.bgView.getHeight();
        }
        // Scale from view pixels to output pixels, based on the larger view side. With viewSide
        // 1000: a 600 px image is raised to 800 with scale 0.8; 900 gives 0.9; 4000 with max 2000
        // gives 2000 and scale 2.0.
        if (maxSide < 800) {
            editor.outputScale = (float) 800 / viewSide;
            maxSide = 800;
        } else if (maxSide >= 800 && maxSide <= editor.maxOutputSize) {
            editor.outputScale = (float) maxSide / viewSide;
        } else {
            maxSide = editor.maxOutputSize;
            editor.outputScale = (float) maxSide / viewSide;
        }
        hdCanvas.setPosition(maxSide);
        // Fits the canvas ratio into the usable area. For a 1080×1500 area, ratio 1.0 is at least
        // 0.72, so the height becomes 1080; ratio 0.5 is smaller, so the width becomes 750.
        int canvasWidth = (int) editor.canvasWidthValue;
        int canvasHeight = editor.getUsableHeight() - editor.toolbarHeight;
        float aspectRatio = editor.canvasRatio;
        float widthF = canvasWidth;
        float heightF = canvasHeight;
        if (aspectRatio >= widthF / heightF) {
            canvasHeight = (int) (widthF / aspectRatio);
        } else {
            canvasWidth = (int) (heightF * aspectRatio);
        }
        // Centring offsets between the usable area and the fitted canvas, used to turn screen
        // positions into canvas positions. The subtraction is halved in integer maths, so 421
        // gives 210, and 1500 − 1080 gives offsetY 210.
        float offsetX = ((int) editor.canvasWidthValue - canvasWidth) / 2;
        float offsetY = (editor.getUsableHeight() - editor.toolbarHeight - canvasHeight) / 2;
        hdCanvas.index = canvasWidth;
        hdCanvas.size = canvasHeight;
        // Output file name is the current time in milliseconds with a .jpg ending, inside the save
        // folder.
        hdCanvas.title = AppStorage.getSaveDir(editor.getActivity()) + "/" + System.currentTimeMillis() + ".jpg";
        List<HdLayer> layers = new ArrayList<>();
        // Layers are added bottom to top: white fill, optional background image, photo, optional
        // mask, stickers, then scrawl; HdService receives them in this list order.
        HdLayer background = new HdLayer();
        background.frame = new Rect(0, 0, canvasWidth, canvasHeight);
        background.padding = new Rect(0, 0, 0, 0);
        float layerHeight;
        float layerWidth;
        // layerWidth and layerHeight are assigned inside this expression and reused as the
        // full-canvas crop for later layers.
        background.cropRect = new RectF(0.0F, 0.0F, layerWidth = canvasWidth, layerHeight = canvasHeight);
        background.rotation = 0.0F;
        background.alpha = 1.0F;
        background.blendType = 0;
        background.setColors(new int[]{Color.parseColor("#ffffff")});
        background.solidFill = true;
        layers.add(background);
        // The background image covers the full canvas with blendType 1, the same blend type the
        // photo uses.
        if (editor.getBackgroundPath() != null) {
            HdLayer backgroundImage = new HdLayer();
            backgroundImage.frame = new Rect(0, 0, canvasWidth, canvasHeight);
            backgroundImage.padding = new Rect(0, 0, 0, 0);
            backgroundImage.cropRect = new RectF(0.0F, 0.0F, layerWidth, layerHeight);
            backgroundImage.rotation = 0.0F;
            backgroundImage.alpha = 1.0F;
            backgroundImage.path = editor.getBackgroundPath();
            backgroundImage.dataId = 1;
            backgroundImage.encrypted = false;
            backgroundImage.blendType = 1;
            layers.add(backgroundImage);
        }
        HdLayer photo = new HdLayer();
        photo.frame = new Rect(0, 0, canvasWidth, canvasHeight);
        photo.padding = new Rect(0, 0, 0, 0);
        ImageView photoImage = editor.bgView;
        // Recovers the photo's on-screen rectangle from its image matrix: the translation gives
        // the top-left corner and the scale gives the size.
        Matrix imageMatrix = photoImage.getImageMatrix();
        Rect bounds = photoImage.getDrawable().getBounds();
        float[] values = new float[9];
        imageMatrix.getValues(values);
        float scaleX = values[0];
        float scale;
        // The scale is the length of the matrix's first column, sqrt(m10² + m00²), which does not
        // depend on rotation. A 2× scale turned 90° has m00 0 and m10 2, giving 2.
        if (scaleX == 1.0F && scaleX == values[4]) {
            scale = 1.0F;
        } else {
            float skewY = values[3];
            scale = (float) Math.sqrt(skewY * skewY + scaleX * scaleX);
        }
        float translateX = values[2];
        float translateY = values[5];
        float imageRight = bounds.width() * scale + translateX;
        float imageBottom = bounds.height() * scale + translateY;
        RectF imageRect = new RectF(translateX, translateY, imageRight, imageBottom);
        // Moves the rectangle into canvas space and widens it by half a pixel on each side. With
        // translation (100, 50), bounds 800×600, scale 1.5 and offsetY 210 the result is (99.5,
        // −160.5, 1300.5, 750.5).
        photo.cropRect = new RectF(imageRect.left - offsetX - 0.5F, imageRect.top - offsetY - 0.5F,
                imageRect.right - offsetX + 0.5F, imageRect.bottom - offsetY + 0.5F);
        Matrix rotationMatrix = editor.bgView.getImageMatrix();
        float[] rotationValues = new float[9];
        rotationMatrix.getValues(rotationValues);
        // atan2(m10, m00) gives the rotation in radians, 57.29577951308232 (180/π) turns it into
        // degrees, and the sign is flipped: a 90° matrix gives −90.
        float angle = (float) (Math.atan2(rotationValues[1], rotationValues[0]) * 57.29577951308232) * -1.0F;
        // In Java −0.0F == 0.0F, so any zero angle, including a negative zero from the flip, is
        // stored as positive 0.
        photo.rotation = angle == -0.0F ? 0.0F : angle;
        photo.alpha = 1.0F;
        photo.path = editor.photoPath;
        photo.dataId = 1;
        photo.encrypted = false;
        photo.blendType = 1;
        layers.add(photo);
        // A shape sticker on the photo becomes a mask layer: "tile" maps to REPEAT and "stretch"
        // to FITXY, and any other mode leaves the default fit.
        if (editor.getPhotoSticker() != null) {
            ImageView maskView = editor.getPhotoSticker();
            StickerConfig.SvgInfo svgInfo = (StickerConfig.SvgInfo) maskView.getTag();
            HdLayer mask = new HdLayer();
            int maskViewWidth = maskView.getWidth();
            int maskViewHeight = maskView.getHeight();
            mask.svg = svgInfo.getSvg();
            mask.maskBounds = new RectF(0.0F, 0.0F, layerWidth, layerHeight);
            mask.fitWidth = svgInfo.getWidth();
            mask.fitHeight = svgInfo.getHeight();
            if ("tile".equals(svgInfo.getMode())) {
                mask.setFitMode(HdLayer.ImageFitMode.REPEAT);
            } else if ("stretch".equals(svgInfo.getMode())) {
                mask.setFitMode(HdLayer.ImageFitMode.FITXY);
            }
            // DST_IN keeps the layers below only where the shape is drawn, while DST_OUT removes
            // them there, so the drag flag picks between keeping the inside of the shape and
            // cutting it out.
            if (svgInfo.isDragSvg()) {
                mask.setXfermode(PorterDuff.Mode.DST_IN);
            } else {
                mask.setXfermode(PorterDuff.Mode.DST_OUT);
            }
            int[] colors = new int[1];
            // The shape's fill is stored without "#", so the prefix is added before
            // Color.parseColor; a fill string that does not parse throws IllegalArgumentException.
            colors[0] = Color.parseColor(StringUtils.newBuilder("#").append(svgInfo.getFill()).toString());
            mask.setColors(colors);
            mask.frame = new Rect(0, 0, maskViewWidth, maskViewHeight);
            mask.padding = new Rect(0, 0, 0, 0);
            float origin;
            mask.cropRect = new RectF(origin = 0, origin, maskViewWidth, maskViewHeight);
            mask.alpha = 1.0F;
            mask.path = svgInfo.getFile();
            photo.dataId = 1;
            photo.encrypted = false;
            mask.blendType = 0;
            layers.add(mask);
        }
        List<StickerItem> stickerViews = editor.getAllStickers();
        for (int i = 0; i < stickerViews.size(); i++) {
            StickerItem sticker = stickerViews.get(i);
            HdLayer layer = new HdLayer();
            // A sticker view's left and top include its corner handle, so half the handle size is
            // added and the canvas offset removed. With left 300, a 40 px handle and offsetX 0,
            // the frame starts at 320; a boundWidth of 200 ends it at 520.
            int halfWidth = sticker.topLeftHandle.getWidth() / 2;
            int left = (int) (sticker.getLeft() + halfWidth - offsetX);
            int halfHeight = sticker.topLeftHandle.getHeight() / 2;
            int top = (int) (sticker.getTop() + halfHeight - offsetY);
            int right = sticker.boundWidth + left;
            int bottom = sticker.boundHeight + top;
            layer.frame = new Rect(left, top, right, bottom);
            layer.padding = new Rect(0, 0, 0, 0);
            // The visible content is centred inside the rotation bounds: bounds 200 and real width
            // 160 give an inset of 20 and a crop from 20 to 180.
            float insetX = (sticker.boundWidth - sticker.getReallyViewWith()) / 2.0F;
            float insetY = (sticker.boundHeight - sticker.getReallyViewHight()) / 2.0F;
            layer.cropRect = new RectF(insetX, insetY, sticker.getReallyViewWith() + insetX, sticker.getReallyViewHight() + insetY);
            // The pivot is the centre of the bounds, computed by integer division, so a 201 px
            // bound pivots at 100.
            layer.pivot = new PointF(sticker.boundWidth / 2, sticker.boundHeight / 2);
            layer.rotation = sticker.rotation;
            // Sticker alpha is stored as 0–100 and sent as 0–1: 80 becomes 0.8.
            layer.alpha = sticker.alpha / 100.0F;
            // Text stickers exist only as bitmaps, so each is written to a PNG under textTmp named
            // by the bitmap's hashCode; a failed write is ignored and the layer still points at
            // that path.
            if (sticker.stickerName.startsWith("text://")) {
                // Text stickers are rendered to a temporary PNG first
                Bitmap textBitmap = sticker.sticker;
                String textDir = AppStorage.getStorageDir(editor.getActivity()) + "/textTmp";
                new File(textDir).mkdirs();
                String textPath = textDir + "/" + textBitmap.hashCode() + ".png";
                try {
                    FileOutputStream stream = new FileOutputStream(textPath);
                    textBitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                    stream.close();
                } catch (IOException e) {
                }
                MediaScanner.scanFile(editor.getActivity(), textPath);
                layer.path = textPath;
                layer.dataId = 1;
                layer.encrypted = false;
            } else {
                // Other stickers already have a source path, along with their own data id and
                // encrypted flag.
                layer.path = sticker.stickerName;
                layer.dataId = sticker.getDataId();
                layer.encrypted = sticker.isEncrypted();
            }
            if (sticker.flipped) {
                layer.flipped = true;
            }
            layer.blendType = 0;
            String layerInfo = layer.frame.toString() + "\n" + layer.cropRect.toString() + "\nangle:" + sticker.rotation + ",alpha:"
                    + sticker.alpha / 100.0F + ",realWid:" + sticker.getReallyViewWith() + ",realHig:" + sticker.getReallyViewHight()
                    + ",rotateW:" + sticker.boundWidth + ",rotateH:" + sticker.boundHeight + ",stickerPadding:" + editor.stickerPadding + "\nl:"
                    + sticker.getLeft() + ",t:" + sticker.getTop() + ",rotationX" + layer.pivot.x + ",rotationY:" + layer.pivot.y + ",point1:"
                    + sticker.topLeft.x + "," + sticker.topLeft.y + ",point3:" + sticker.bottomRight.x + "," + sticker.bottomRight.y;
            layers.add(layer);
        }
        ScrawlFragment scrawlPanel = editor.scrawlFragment;
        if (scrawlPanel != null) {
            float scrawlAspect = editor.canvasRatio;
            ScrawlView scrawlView = scrawlPanel.scrawlView;
            Bitmap scrawlBitmap;
            // A scrawl layer is built only when at least one pen stroke exists; otherwise
            // scrawlBitmap stays null and no layer is added.
            if (scrawlView != null && scrawlView.getDrawPensSize() != 0) {
                View drawingView = scrawlPanel.scrawlView;
                int maxCacheSize = ViewConfiguration.get(drawingView.getContext())
                        .getScaledMaximumDrawingCacheSize();
                // The old cache is destroyed first so the cache rebuilt next holds the current
                // strokes rather than an earlier snapshot.
                drawingView.destroyDrawingCache();
                drawingView.buildDrawingCache();
                Bitmap drawingCache = drawingView.getDrawingCache();
                createCache: {
                    if (drawingCache == null) {
                        // Fall back to drawing the view into a scaled bitmap
                        int viewWidth = drawingView.getWidth();
                        int viewHeight = drawingView.getHeight();
                        if (viewWidth <= 0 || viewHeight <= 0) {
                            Log.e("getDrawingCache", "#1 0x0");
                        }
                        // The fallback bitmap is scaled so its ARGB bytes fit the system
                        // drawing-cache limit; ratios above 1 or not above 0 become 1. A 1080×1500
                        // view needs 6,480,000 bytes, so a 3,686,400 limit gives about 0.569 and a
                        // 614×853 bitmap.
                        float cacheScale = (float) maxCacheSize / (viewWidth * viewHeight * 4);
                        if (cacheScale > 1.0F || cacheScale <= 0.0F) {
                            cacheScale = 1.0F;
                        }
                        int scaledWidth = (int) (viewWidth * cacheScale + 0.5F);
                        int scaledHeight = (int) (viewHeight * cacheScale + 0.5F);
                        drawingCache = null;
                        try {
                            Bitmap.Config config = Bitmap.Config.ARGB_8888;
                            // On SDK versions above 17 the overload that takes display metrics is
                            // used; older versions use the plain size-and-config call.
                            if (Build.VERSION.SDK_INT > 17) {
                                drawingCache = Bitmap.createBitmap(drawingView.getResources().getDisplayMetrics(), scaledWidth, scaledHeight,
                                        config);
                            } else {
                                drawingCache = Bitmap.createBitmap(scaledWidth, scaledHeight, Bitmap.Config.ARGB_8888);
                            }
                        } catch (OutOfMemoryError e) {
                            break createCache;
                        } catch (IllegalArgumentException e) {
                            throw new RuntimeException(e);
                        }
                        Canvas cacheCanvas = new Canvas(drawingCache);
                        cacheCanvas.scale(cacheScale, cacheScale);
                        cacheCanvas.translate(-drawingView.getScrollX(), -drawingView.getScrollY());
                        drawingView.draw(cacheCanvas);
                    }
                }
                if (drawingCache != null) {
                    // Crop the drawing to the canvas aspect ratio
                    int cacheWidth = drawingCache.getWidth();
                    int cacheHeight = drawingCache.getHeight();
                    float cacheWidthF = cacheWidth;
                    float cacheHeightF = cacheHeight;
                    int cropWidth;
                    int cropX;
                    int cropY;
                    // Centre-crops the drawing to the canvas ratio. A 1080×1500 cache with ratio
                    // 0.5 keeps 750 px of width starting at x 165; with ratio 1.0 it keeps 1080 px
                    // of height starting at y 210.
                    if (scrawlAspect < cacheWidthF / cacheHeightF) {
                        cropWidth = (int) (cacheHeightF * scrawlAspect);
                        cropX = (cacheWidth - cropWidth) / 2;
                        cropY = 0;
                    } else {
                        int cropHeight = (int) (cacheWidthF / scrawlAspect);
                        cropY = (cacheHeight - cropHeight) / 2;
                        cacheHeight = cropHeight;
                        cropWidth = cacheWidth;
                        cropX = 0;
                    }
                    scrawlBitmap = Bitmap.createBitmap(drawingCache, cropX, cropY, cropWidth, cacheHeight);
                } else {
                    scrawlBitmap = null;
                }
            } else {
                scrawlBitmap = null;
            }
            if (scrawlBitmap != null) {
                HdLayer layer = new HdLayer();
                layer.frame = new Rect(0, 0, canvasWidth, canvasHeight);
                layer.padding = new Rect(0, 0, 0, 0);
                layer.cropRect = new RectF(0.0F, 0.0F, layerWidth, layerHeight);
                layer.rotation = 0.0F;
                layer.alpha = 1.0F;
                // The scrawl PNG is named by the bitmap's hashCode under the scraw folder;
                // MessageHandler and finishSave both call deleteScrawCache once the save reports
                // back.
                String scrawlDir = AppStorage.getStorageDir(editor.getActivity()) + "/scraw";
                new File(scrawlDir).mkdirs();
                String scrawlPath = scrawlDir + "/" + scrawlBitmap.hashCode() + ".png";
                try {
                    FileOutputStream stream = new FileOutputStream(scrawlPath);
                    scrawlBitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                    stream.close();
                } catch (IOException e) {
                }
                MediaScanner.scanFile(editor.getActivity(), scrawlPath);
                layer.path = scrawlPath;
                photo.dataId = 1;
                photo.encrypted = false;
                layer.blendType = 0;
                layers.add(layer);
            }
        }
        hdCanvas.items = layers;
        RelativeLayout editorLayout = canvasFragment.canvasLayout;
        ParcelableRecord source;
        ParcelableRecord filter;
        // The filter clone sent for rendering uses the file path from filterInfo in place of its
        // in-memory data and payload; the editor's own currentFilter is left unchanged. A failed
        // clone sends a null filter.
        if (filterInfo != null && (source = currentFilter) != null) {
            filter = null;
            try {
                filter = source.clone();
            } catch (CloneNotSupportedException e) {
            }
            String filterPath = filterInfo.getFilterPath();
            if (!TextUtils.isEmpty(filterPath) && currentFilter.data != null && filter != null) {
                filter.data = null;
                filter.label = filterPath;
            }
            String blendPath = filterInfo.getFilterPath();
            if (!TextUtils.isEmpty(blendPath) && currentFilter.payload != null && filter != null) {
                filter.payload = null;
                filter.name = blendPath;
            }
        } else {
            filter = null;
        }
        // Each non-zero adjustment logs one usage event with a fixed label; blur also logs its
        // percentage, so it produces two events.
        if (adjustment.blur != 0.0F) {
            Analytics.logEvent(this, "edit_save_blur_used", adjustment.blur + "%");
            Analytics.logEvent(this, "edit_save_adjust_used", "\u68a6\u5e7b");
        }
        if (adjustment.getDream() != 0.0F) {
            Analytics.logEvent(this, "edit_save_adjust_used", "\u68a6\u5e7b");
        }
        if (adjustment.getBrightness() != 0.0F) {
            Analytics.logEvent(this, "edit_save_adjust_used", "\u4eae\u5ea6");
        }
        if (adjustment.getContrast() != 0.0F) {
            Analytics.logEvent(this, "edit_save_adjust_used", "\u5bf9\u6bd4\u5ea6");
        }
        if (adjustment.getSaturation() != 0.0F) {
            Analytics.logEvent(this, "edit_save_adjust_used", "\u9971\u548c\u5ea6");
        }
        if (adjustment.getSharpness() != 0.0F) {
            Analytics.logEvent(this, "edit_save_adjust_used", "\u9510\u5ea6");
        }
        if (adjustment.getDarkness() != 0.0F) {
            Analytics.logEvent(this, "edit_save_adjust_used", "\u6697\u5ea6");
        }
        if (adjustment.vignette != 0.0F) {
            Analytics.logEvent(this, "edit_save_adjust_used", "\u6655\u5f71");
        }
        if (adjustment.getTemperature() != 0.0F) {
            Analytics.logEvent(this, "edit_save_adjust_used", "\u51b7\u6696");
        }
        if (adjustment.getInterference() != 0.0F) {
            Analytics.logEvent(this, "edit_save_adjust_used", "\u5e72\u6270");
        }
        if (adjustment.getElectric() != 0.0F) {
            Analytics.logEvent(this, "edit_save_adjust_used", "\u7535\u6d41");
        }
        if (adjustment.grain != 0.0F) {
            Analytics.logEvent(this, "edit_save_adjust_used", "\u80f6\u7247\u611f");
        }
        if (adjustment.bling != 0.0F) {
            Analytics.logEvent(this, "edit_save_adjust_used", "Bling");
        }
        String filterTags = getString(R.string.image_filter_tags);
        // Heavy blur, above 30, replaces the earlier output long side with the larger canvas side:
        // a 1080×1080 canvas renders at 1080 whether maxSide was 800 or 2000.
        if (adjustment.blur > 30.0F) {
            int outputWidth = hdCanvas.index;
            int outputHeight = hdCanvas.size;
            hdCanvas.setPosition(outputWidth <= outputHeight ? outputHeight : outputWidth);
        }
        // Grain is multiplied by the canvas output scale (set above) before it is sent. Grain 0.5
        // at scale 2 goes out as 1.0. The copy keeps the editor's own grain, so saves do not
        // compound it.
        AdjustParams adjustParams = adjustment.copy();
        // A zero outputScale skips the multiply, so grain is sent unchanged rather than dropped to
        // 0.
        if (canvasFragment.outputScale != 0.0F) {
            AdjustParams params = adjustParams;
            float grain = params.grain;
            params.grain = canvasFragment.outputScale * grain;
        }
        // The service gets the reply messenger, the layer description, the filter (possibly null),
        // the scaled adjustments and the filter tags, and reports the finished path through the
        // messenger.
        Messenger replyMessenger = messenger;
        Intent serviceIntent = new Intent(this, HdService.class);
        serviceIntent.setAction("com.belribex.action.HD");
        serviceIntent.putExtra("com.belribex.extra.messenger", replyMessenger);
        serviceIntent.putExtra("com.belribex.extra.hdcanvas", hdCanvas);
        serviceIntent.putExtra("com.belribex.extra.filter", filter);
        serviceIntent.putExtra("com.belribex.extra.adjustment", adjustParams);
        serviceIntent.putExtra("com.belribex.extra.filtertag", filterTags);
        startService(serviceIntent);
    }

    /**
     * Each "new" badge shows only when its flag in UserInfoStore equals exactly 1.
     */
    public void updateNewTabBadges() {
        if (UserInfoStore.stickerNewShow == 1L) {
            stickerNewTab.setVisibility(View.VISIBLE);
        } else {
            stickerNewTab.setVisibility(View.GONE);
        }
        if (UserInfoStore.templateNewShow == 1L) {
            templateNewTab.setVisibility(View.VISIBLE);
        } else {
            templateNewTab.setVisibility(View.GONE);
        }
    }

    /**
     * Needs templateFragment to be set already; showTemplatePanel calls it only after finding or
     * creating that fragment.
     */
    public final void setupTemplateListener() {
        templateFragmentListener = new CutpasteTemplateListener(this);
        templateFragment.selectListener = templateFragmentListener;
    }

    public final void setupTextListener() {
        textFragment.listener = new CutpasteStyleListener(this);
    }

    /**
     * Reuses a restored quit dialog by tag, or creates one with the quit strings, then reattaches
     * the callback and shows it only when it is not already added.
     */
    public final void showQuitDialog() {
        Analytics.logEvent(this, "edit_exit_pop_up", "\u65e0\u5e7f\u544a\u5f39\u7a97");
        String name = QuitDialogFragment.class.getName();
        quitDialog = (QuitDialogFragment) getSupportFragmentManager().findFragmentByTag(name);
        if (quitDialog == null) {
            quitDialog = QuitDialogFragment.newInstance(getString(R.string.quit_compile), getString(R.string.quit_compile_affirm),
                    getString(R.string.quit_compile_cancel));
        }
        QuitDialogFragment dialog = quitDialog;
        quitListener = new CutpasteExitListener(this);
        dialog.callback = quitListener;
        if (!quitDialog.isAdded()) {
            quitDialog.show(getSupportFragmentManager(), name);
        }
    }

    /**
     * Built once and reused; it is non-cancelable so back cannot dismiss it while a save runs,
     * which leaves the dismiss to MessageHandler or a service disconnect.
     */
    public void showSavingDialog() {
        if (savingDialog == null) {
            savingDialog = new LoadingDialog(this, R.style.DialogTheme, getString(R.string.saving));
        }
        savingDialog.setCancelable(false);
        savingDialog.show();
    }

    /**
     * Does nothing while the view is GONE. The first call builds a frame-sequence drawable with
     * FrameCallback as its listener; later calls only restart the existing animation through
     * refreshIcon.
     */
    public void showLightFilter() {
        if (filterAnimView.getVisibility() == View.GONE) {
            return;
        }
        if (filterAnimView.getDrawable() == null) {
            ImageView view = filterAnimView;
            FrameCallback listener = new FrameCallback(this);
            SequenceImage decoder = new SequenceImage(view.getContext(), R.drawable.filter_light, null);
            AnimatedImageDrawable drawable = new AnimatedImageDrawable(decoder);
            drawable.frameListener = listener;
            view.setImageDrawable(drawable);
        } else {
            ShapeFactory.refreshIcon(filterAnimView);
        }
    }

    /**
     * Pushes a pro-status change into every open panel. Each adapter re-reads its pro state and
     * redraws only when the value changed, so unchanged panels do not rebind.
     */
    public final void refreshFragments() {
        FilterFragment filter = filterFragment;
        if (filter != null) {
            filter.updateEditionState();
        }
        ScrawlWidthListFragment scrawl = scrawlFragment;
        if (scrawl != null) {
            // The brush adapter is notified a second time inside a try, and any exception from
            // that call is only logged.
            StickerAdapter penAdapter = scrawl.scrawlAdapter;
            penAdapter.context.getResources().getBoolean(R.bool.is_google_play_edition);
            penAdapter.context.getResources().getString(R.string.app_id);
            boolean pro = StringUtils.checkConfigEnabled(penAdapter.context, R.string.app_secret);
            if (penAdapter.unlocked != pro) {
                penAdapter.unlocked = pro;
                penAdapter.notifyDataSetChanged();
            }
            try {
                scrawl.scrawlAdapter.notifyDataSetChanged();
            } catch (Exception e) {
                Logger2.log(e);
            }
        }
        StickerFragment sticker = stickerFragment;
        if (sticker != null) {
            TemplateAdapter stickerAdapter = sticker.adapter;
            if (stickerAdapter != null) {
                stickerAdapter.context.getResources().getBoolean(R.bool.is_google_play_edition);
                stickerAdapter.context.getResources().getString(R.string.app_id);
                boolean pro = StringUtils.checkConfigEnabled(stickerAdapter.context, R.string.app_secret);
                if (stickerAdapter.isPro != pro) {
                    stickerAdapter.isPro = pro;
                    stickerAdapter.notifyItemRangeChanged(0, stickerAdapter.items.size());
                }
            }
        }
        TemplateFragment template = templateFragment;
        if (template != null) {
            StickerPanelController templateAdapter = template.templateAdapter;
            if (templateAdapter != null) {
                try {
                    templateAdapter.refreshSecretState();
                } catch (Exception e) {
                    Logger2.log(e);
                }
            }
        }
        TextStyleFragment text = textFragment;
        if (text != null) {
            TextAdapter styleAdapter = text.adapter;
            if (styleAdapter != null) {
                styleAdapter.context.getResources().getBoolean(R.bool.is_google_play_edition);
                styleAdapter.context.getResources().getString(R.string.app_id);
                boolean pro = StringUtils.checkConfigEnabled(styleAdapter.context, R.string.app_secret);
                if (styleAdapter.isPro != pro) {
                    styleAdapter.isPro = pro;
                    styleAdapter.notifyDataSetChanged();
                }
            }
        }
        FilterListFragment2 adjust = adjustFragment;
        if (adjust != null) {
            AdjustmentItemAdapter adjustAdapter = adjust.adapter;
            if (adjustAdapter != null) {
                adjustAdapter.context.getResources().getBoolean(R.bool.is_google_play_edition);
                adjustAdapter.context.getResources().getString(R.string.app_id);
                boolean pro = StringUtils.checkConfigEnabled(adjustAdapter.context, R.string.app_secret);
                if (adjustAdapter.isUnlocked != pro) {
                    adjustAdapter.isUnlocked = pro;
                    adjustAdapter.notifyItemRangeChanged(0, adjustAdapter.items.size());
                }
            }
        }
        StickerPanelFragment stickerPanel = (StickerPanelFragment) findFragmentByName(StickerPanelFragment.class.getName());
        if (stickerPanel != null) {
            stickerPanel.getActivity();
            stickerPanel.getResources().getBoolean(R.bool.is_google_play_edition);
            stickerPanel.getResources().getString(R.string.app_id);
            stickerPanel.getResources().getString(R.string.app_secret);
            stickerPanel.isProUser = ProUtils.isPro();
            // Pro users get a history category in front of the list
            if (stickerPanel.getContext().getResources().getBoolean(R.bool.sticker_history) && stickerPanel.isProUser) {
                StickerCategory history = new StickerCategory();
                history.setName(stickerPanel.getContext().getResources().getString(R.string.resource_history));
                history.setLscId("resourceHistory");
                List<Object> categories = new ArrayList<>();
                categories.addAll(stickerPanel.categoryAdapter.items);
                categories.add(0, history);
                stickerPanel.categoryAdapter.setItems(categories, true);
                if (categories.size() > 1) {
                    stickerPanel.categoryAdapter.setSelectedIndex(1);
                    stickerPanel.loadItems(((StickerCategory) categories.get(1)).getLscId());
                }
            }
        }
        CategoryFragment templateCategories = (CategoryFragment) findFragmentByName(CategoryFragment.class.getName());
        if (templateCategories != null) {
            templateCategories.getActivity();
            templateCategories.getResources().getBoolean(R.bool.is_google_play_edition);
            templateCategories.getResources().getString(R.string.app_id);
            templateCategories.getResources().getString(R.string.app_secret);
            templateCategories.historyEnabled = ProUtils.isPro();
            // The template category list gets the same history treatment, and selectedCategory is
            // also set to 1 so the fragment's own index matches the adapter.
            if (templateCategories.getContext().getResources().getBoolean(R.bool.template_history) && templateCategories.historyEnabled) {
                TemplateTabData.TemplateCategory history = new TemplateTabData.TemplateCategory();
                history.setName(templateCategories.getContext().getResources().getString(R.string.resource_history));
                history.setLszcId("resourceHistory");
                List<Object> categories = new ArrayList<>();
                categories.addAll(templateCategories.categoryAdapter.items);
                categories.add(0, history);
                templateCategories.categoryAdapter.setItems(categories, true);
                if (categories.size() > 1) {
                    templateCategories.selectedCategory = 1;
                    templateCategories.categoryAdapter.setSelectedIndex(1);
                    templateCategories.loadTemplates(((TemplateTabData.TemplateCategory) categories.get(1)).getLszcId());
                }
            }
        }
    }

    /**
     * Reads pro status from ProUtils into isProUser; callers run it right before a pro decision
     * because the field does not update itself.
     */
    public void refreshProFlag() {
        getResources().getBoolean(R.bool.is_google_play_edition);
        getResources().getString(R.string.app_id);
        getResources().getString(R.string.app_secret);
        isProUser = ProUtils.isPro();
    }

    /**
     * Returns its argument so a caller can store the value and keep using it in one expression.
     */
    public static String setSavedPath(CutpasteActivity activity, String path) {
        activity.savedPath = path;
        return path;
    }

    /**
     * Launches the editor with a template to apply and the "cameraTab" extra; each launcher slides
     * the editor up with the same transition pair.
     */
    public static void startForTemplate(Activity activity, String photoPath, String templateId, String templateUrl) {
        Intent intent = new Intent(activity, CutpasteActivity.class);
        intent.putExtra("photoPath", photoPath);
        intent.putExtra("cameraTab", "cameraTab");
        intent.putExtra("templateId", templateId);
        intent.putExtra("templateURL", templateUrl);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.push_bottom_in, R.anim.push_bottom_out);
    }

    /**
     * Launches the editor with a sticker URL and type, without the "cameraTab" extra.
     */
    public static void startForSticker(Activity activity, String photoPath, String stickerUrl, String stickerType) {
        Intent intent = new Intent(activity, CutpasteActivity.class);
        intent.putExtra("photoPath", photoPath);
        intent.putExtra("stickerURL", stickerUrl);
        intent.putExtra("stickerFileType", stickerType);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.push_bottom_in, R.anim.push_bottom_out);
    }

    /**
     * Same as startForTemplate but without the "cameraTab" extra.
     */
    public static void startWithTemplate(Activity activity, String photoPath, String templateId, String templateUrl) {
        Intent intent = new Intent(activity, CutpasteActivity.class);
        intent.putExtra("photoPath", photoPath);
        intent.putExtra("templateId", templateId);
        intent.putExtra("templateURL", templateUrl);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.push_bottom_in, R.anim.push_bottom_out);
    }

    /**
     * On first use the brush panel is found by tag or created and given its callback; a panel
     * found by tag is only stored in the field. Later calls go through showHideFragment and always
     * hide the tool buttons.
     */
    public void showScrawlPanel(boolean animate) {
        ScrawlWidthListFragment scrawl = scrawlFragment;
        if (scrawl == null) {
            String tag = ScrawlWidthListFragment.class.getName();
            scrawlFragment = (ScrawlWidthListFragment) findFragmentByName(tag);
            if (scrawlFragment == null) {
                scrawlFragment = new ScrawlWidthListFragment();
                scrawlFragment.listener = new CutpasteScrawlCallback(this);
                addFragment(scrawlFragment, R.id.fragment_container_scrawl, R.anim.push_bottom_in, R.anim.push_bottom_out, tag, animate);
                if (animate) {
                    setToolButtonsVisible(false);
                }
            }
        } else {
            showHideFragment(scrawl, R.anim.push_bottom_in, R.anim.push_bottom_out, animate);
            setToolButtonsVisible(false);
        }
    }

    /**
     * A hide without animation uses the out2 and out3 animations, so the panel leaves through a
     * different animation pair than a normal show. Tool buttons are hidden only when animate is
     * true.
     */
    public void showTextPanel(boolean animate) {
        TextStyleFragment text = textFragment;
        if (text == null) {
            String tag = TextStyleFragment.class.getName();
            textFragment = (TextStyleFragment) findFragmentByName(tag);
            if (textFragment == null) {
                textFragment = new TextStyleFragment();
                setupTextListener();
                addFragment(textFragment, R.id.fragment_container_text, R.anim.push_bottom_in, R.anim.push_bottom_out, tag, animate);
            }
        } else if (animate) {
            showHideFragment(text, R.anim.push_bottom_in, R.anim.push_bottom_out, true);
        } else {
            showHideFragment(text, R.anim.push_bottom_out2, R.anim.push_bottom_out3, false);
        }
        if (animate) {
            setToolButtonsVisible(false);
        }
    }

    /**
     * Launches the editor with only a photo, so the template and sticker extras that initEditor
     * reads stay null.
     */
    public static void startWithPhoto(Activity activity, String photoPath) {
        Intent intent = new Intent(activity, CutpasteActivity.class);
        intent.putExtra("photoPath", photoPath);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.push_bottom_in, R.anim.push_bottom_out);
    }

    /**
     * A restored panel found by tag gets its listener through setupTemplateListener; a panel
     * already in the field keeps the listener it was given.
     */
    public void showTemplatePanel(boolean animate) {
        TemplateFragment template = templateFragment;
        if (template == null) {
            String tag = TemplateFragment.class.getName();
            templateFragment = (TemplateFragment) findFragmentByName(tag);
            TemplateFragment existing = templateFragment;
            if (existing == null) {
                String path = photoPath;
                TemplateFragment fragment = new TemplateFragment();
                Bundle args = new Bundle();
                args.putString("photoPath", path);
                fragment.setArguments(args);
                templateFragment = fragment;
                addFragment(templateFragment, R.id.fragment_container_template, 0, 0, tag, animate);
            } else {
                showHideFragment(existing, 0, 0, animate);
            }
            setupTemplateListener();
        } else {
            showHideFragment(template, 0, 0, animate);
        }
    }

    /**
     * Creates the sticker panel on first use, or passes an existing one to showHideFragment; no
     * listener is attached here.
     */
    public void showStickerPanel(boolean animate) {
        StickerFragment sticker = stickerFragment;
        if (sticker == null) {
            String tag = StickerFragment.class.getName();
            stickerFragment = (StickerFragment) findFragmentByName(tag);
            StickerFragment existing = stickerFragment;
            if (existing == null) {
                stickerFragment = new StickerFragment();
                addFragment(stickerFragment, R.id.fragment_container_sticker, 0, 0, tag, animate);
            } else {
                showHideFragment(existing, 0, 0, animate);
            }
        } else {
            showHideFragment(sticker, 0, 0, animate);
        }
    }

    /**
     * Shares the filter container; it is added with its flag set to false, and the listener is
     * reattached on every call.
     */
    public final void setupAdjustFragment() {
        String name = FilterListFragment2.class.getName();
        adjustFragment = (FilterListFragment2) findFragmentByName(name);
        if (adjustFragment == null) {
            adjustFragment = new FilterListFragment2();
            addFragment(adjustFragment, R.id.fragment_container_filter, 0, 0, name, false);
        }
        adjustFragmentListener = new FilterChangeCallback(this);
        adjustFragment.changeListener = adjustFragmentListener;
    }

    /**
     * Passes the camera's effect id, strength, beauty and bling; onCreate turns beauty and bling
     * into pending canvas effects.
     */
    public static void startWithCameraFilter(Activity activity, String photoPath, int cameraEffectId, int filterProgress, float beautyLevel, float blingLevel) {
        Intent intent = new Intent(activity, CutpasteActivity.class);
        intent.putExtra("photoPath", photoPath);
        intent.putExtra("cameraTab", "cameraTab");
        intent.putExtra("cameraFilterId", cameraEffectId);
        intent.putExtra("cameraFilterProgress", filterProgress);
        intent.putExtra("cameraAdjustBeauty", beautyLevel);
        intent.putExtra("cameraAdjustBling", blingLevel);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.push_bottom_in, R.anim.push_bottom_out);
    }

    /**
     * Returns early when the tab is already selected, so repeated taps do not reset icons.
     * Otherwise it clears the six tab icons it manages, sets the new one and hides the
     * original-photo button only for tab 1.
     */
    public final void highlightTab(int index) {
        if (selectedTab == index) {
            return;
        }
        selectedTab = index;
        cutTabIcon.setSelected(false);
        adjustTabIcon.setSelected(false);
        filterTabIcon.setSelected(false);
        templateTabIcon.setSelected(false);
        stickerTabIcon.setSelected(false);
        textTabIcon.setSelected(false);
        oriPicButton.setVisibility(View.VISIBLE);
        switch (index) {
            case 1:
                oriPicButton.setVisibility(View.GONE);
                cutTabIcon.setSelected(true);
                break;
            case 2:
                adjustTabIcon.setSelected(true);
                break;
            case 3:
                filterTabIcon.setSelected(true);
                break;
            case 4:
                templateTabIcon.setSelected(true);
                break;
            case 5:
                stickerTabIcon.setSelected(true);
                break;
            default:
                break;
        }
    }

    /**
     * When no filter panel exists, setupFilterListFragment creates one and the animate flag is not
     * used; an existing panel goes through showHideFragment.
     */
    public void showFilterPanel(boolean animate) {
        FilterFragment filter = filterFragment;
        if (filter == null) {
            setupFilterListFragment();
        } else {
            showHideFragment(filter, 0, 0, animate);
        }
    }

    /**
     * Builds the tab background: the selected state stacks a line-coloured layer under a
     * selected-background layer with a 2-unit inset on one side, so a strip of the line colour
     * stays visible; the unselected state is a plain fill.
     */
    public final void styleTab(View tabView) {
        Context context = tabView.getContext();
        StateDrawableBuilder stateBuilder = ShapeFactory.createStateList();
        GradientBuilder layerBuilder = ShapeFactory.createGradientBuilder();
        ShapeBuilder line = ShapeFactory.createShape();
        line.setSolidColor(getResources().getColor(R.color.cutpast_tab_line));
        layerBuilder.addLayer(line.build(), context, 0.0F, 0.0F, 0.0F, 0.0F);
        ShapeBuilder selectedBackground = ShapeFactory.createShape();
        selectedBackground.setSolidColor(getResources().getColor(R.color.cutpast_tab_select_bg));
        layerBuilder.addLayer(selectedBackground.build(), context, 0.0F, 0.0F, 0.0F, 2.0F);
        stateBuilder.addState(layerBuilder.build(), true);
        ShapeBuilder normalBackground = ShapeFactory.createShape();
        normalBackground.setSolidColor(getResources().getColor(R.color.cutpast_tab_bg));
        stateBuilder.defaultDrawable = normalBackground.build();
        StateListDrawable drawable = stateBuilder.build();
        int sdkInt = Build.VERSION.SDK_INT;
        tabView.setBackground(drawable);
    }

    /**
     * Same extras as startForSticker plus the "cameraTab" extra.
     */
    public static void startWithStickerUrl(Activity activity, String photoPath, String stickerUrl, String stickerType) {
        Intent intent = new Intent(activity, CutpasteActivity.class);
        intent.putExtra("photoPath", photoPath);
        intent.putExtra("cameraTab", "cameraTab");
        intent.putExtra("stickerURL", stickerUrl);
        intent.putExtra("stickerFileType", stickerType);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.push_bottom_in, R.anim.push_bottom_out);
    }

    /**
     * Collects the permission names whose pair value is true. If there are none, the activity
     * finishes; otherwise a non-cancelable dialog names the first one, cancel finishes the editor
     * and confirm sets permissionPending so the next onResume asks again.
     */
    public final void showMissingPermissions(List<Pair<String, Boolean>> permissions) {
        List denied = new ArrayList<>();
        for (Pair pair : permissions) {
            if ((Boolean) pair.second) {
                denied.add(pair.first);
            }
        }
        if (!denied.isEmpty()) {
            AppPrefs.getInstance(this).setStartProSwitch(true);
            PermissionDialog dialog = new PermissionDialog(this, false);
            dialog.setCancelable(false);
            dialog.setPermission((String) denied.get(0));
            dialog.setCallbacks(new PermissionDialog.PermissionDialogListener() {
                @Override
                public void onCancel() {
                    CutpasteActivity.this.finish();
                }

                @Override
                public void onConfirm() {
                    CutpasteActivity.this.permissionPending = true;
                }
            });
            dialog.show();
        } else {
            finish();
        }
    }

    /**
     * A missing cut panel is created through setupCutFragment. The canvas shade follows animate:
     * on when the cut panel is being shown, off when it is hidden.
     */
    public void showCutPanel(boolean animate) {
        ControlPanelFragment cut = cutFragment;
        if (cut == null) {
            setupCutFragment();
        } else {
            showHideFragment(cut, 0, 0, animate);
        }
        CutPasteCanvasFragment canvas = canvasFragment;
        if (canvas != null) {
            if (animate) {
                canvas.setShadeEnabled(true);
            } else {
                canvas.setShadeEnabled(false);
            }
        }
    }

    /**
     * Hides every main panel with animate false, resets the canvas to free mode, then shows only
     * the panel for the given index. Indices outside 1–5 leave all main panels hidden.
     */
    public final void selectEditTab(int index) {
        selectedTab = index;
        showFilterPanel(false);
        showAdjustPanel(false);
        showCutPanel(false);
        showStickerPanel(false);
        showTemplatePanel(false);
        TextStyleFragment text = (TextStyleFragment) findFragmentByName(TextStyleFragment.class.getName());
        if (text != null) {
            text.clearSelection();
        }
        setToolButtonsVisible(true);
        CutPasteCanvasFragment canvas = canvasFragment;
        if (canvas != null) {
            canvas.setAllEnabled(true);
            canvasFragment.setCutControlVisible(false);
            canvasFragment.bgView.setRotateEnable(false);
        }
        switch (selectedTab) {
            // The cut tab disables the canvas's other elements and shows the cut control, so only
            // the cut outline reacts to touch.
            case 1: {
                showCutPanel(true);
                CutPasteCanvasFragment current = canvasFragment;
                if (current != null) {
                    current.setAllEnabled(false);
                    canvasFragment.setCutControlVisible(true);
                }
                break;
            }
            case 2: {
                CutPasteCanvasFragment current = canvasFragment;
                if (current != null) {
                    current.hideControlButtons();
                }
                showAdjustPanel(true);
                break;
            }
            case 3: {
                CutPasteCanvasFragment current = canvasFragment;
                if (current != null) {
                    current.hideControlButtons();
                }
                showFilterPanel(true);
                break;
            }
            case 4: {
                CutPasteCanvasFragment current = canvasFragment;
                if (current != null) {
                    current.hideControlButtons();
                }
                showTemplatePanel(true);
                break;
            }
            case 5: {
                CutPasteCanvasFragment current = canvasFragment;
                if (current != null) {
                    current.hideControlButtons();
                }
                showStickerPanel(true);
                break;
            }
            default:
                break;
        }
    }

    /**
     * Selected state shows selectedDrawableId, and any other state falls back to normalDrawableId.
     */
    public final void styleTabIcon(ImageView iconView, int normalDrawableId, int selectedDrawableId) {
        StateDrawableBuilder stateBuilder = ShapeFactory.createStateList();
        stateBuilder.addState(getResources().getDrawable(selectedDrawableId), true);
        stateBuilder.defaultDrawable = getResources().getDrawable(normalDrawableId);
        iconView.setImageDrawable(stateBuilder.build());
    }

    /**
     * Hides all seven markers, then shows the one whose icon id matches the view's id; any other
     * view leaves all markers hidden.
     */
    public final void showSelectedIcon(View tabView) {
        cutSelectIcon.setVisibility(View.GONE);
        adjustSelectIcon.setVisibility(View.GONE);
        filterSelectIcon.setVisibility(View.GONE);
        templateSelectIcon.setVisibility(View.GONE);
        stickerSelectIcon.setVisibility(View.GONE);
        scrawlSelectIcon.setVisibility(View.GONE);
        textSelectIcon.setVisibility(View.GONE);
        switch (tabView.getId()) {
            case R.id.tab_adjust_icon:
                adjustSelectIcon.setVisibility(View.VISIBLE);
                break;
            case R.id.tab_cut_icon:
                cutSelectIcon.setVisibility(View.VISIBLE);
                break;
            case R.id.tab_filter_icon:
                filterSelectIcon.setVisibility(View.VISIBLE);
                break;
            case R.id.tab_scrawl_icon:
                scrawlSelectIcon.setVisibility(View.VISIBLE);
                break;
            case R.id.tab_sticker_icon:
                stickerSelectIcon.setVisibility(View.VISIBLE);
                break;
            case R.id.tab_template_icon:
                templateSelectIcon.setVisibility(View.VISIBLE);
                break;
            case R.id.tab_text_icon:
                textSelectIcon.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    @Override
    public void onProStatusChanged() {
        try {
            refreshFragments();
            if (UserPrefs.shouldShowPayment(this)) {
                UserPrefs.showUpgradeDialog(this);
            }
            UserPrefs.refreshUserInfo();
        } catch (Exception e) {
        }
    }

    /**
     * Finishes a save the way MessageHandler does, minus the media scan and the dialog dismiss:
     * clears the scrawl and text caches, opens the share page and re-enables the save button.
     */
    public static void finishSave(CutpasteActivity activity, String path) {
        CutPasteCanvasFragment canvas = activity.canvasFragment;
        if (canvas != null) {
            canvas.deleteScrawCache();
            activity.canvasFragment.deleteTextCache();
        }
        try {
            activity.showSharePage(path);
            activity.downButton.setEnabled(true);
        } catch (Exception e) {
        }
    }

    /**
     * Returns from a text or overlay edit. Canvas touch comes back and the text selection clears;
     * when the cut tab was active the filter tab is highlighted, though selectEditTab still
     * reopens selectedTab.
     */
    public static void restoreEditorState(CutpasteActivity activity) {
        CutPasteCanvasFragment canvas = activity.canvasFragment;
        if (canvas != null) {
            canvas.setTouchEnabled(true, null);
        }
        TextStyleFragment text = activity.textFragment;
        if (text != null) {
            text.clearSelection();
        }
        if (activity.selectedTab == 1) {
            activity.showSelectedIcon(activity.filterTabIcon);
            activity.highlightTab(3);
        }
        activity.selectEditTab(activity.selectedTab);
    }

    /**
     * Opens the share page for a saved file. When shareFragment is already set it is popped,
     * otherwise it is created with a slide-up animation; with a non-null path the preview, title,
     * ad request and buttons are then configured.
     */
    public void showSharePage(String path) {
        try {
            ShareFragment share = shareFragment;
            if (share == null) {
                String name = ShareFragment.class.getName();
                shareFragment = (ShareFragment) findFragmentByName(name);
                if (shareFragment == null) {
                    shareFragment = new ShareFragment();
                    addFragment(shareFragment, R.id.fragment_container_share, R.anim.push_bottom_in, R.anim.push_bottom_out, name, true);
                }
            } else {
                popFragment(share);
            }
            if (canvasFragment != null) {
                ShareFragment fragment = shareFragment;
                fragment.gifMode = false;
                if (path != null) {
                    fragment.gifMode = false;
                    fragment.filePath = path;
                    // MP4 files use their first frame as the preview; the video view is fitted
                    // into a 163 dp square while keeping the frame's ratio.
                    if (fragment.filePath.toLowerCase().endsWith(".mp4")) {
                        // Use the first video frame as the preview
                        String videoPath = fragment.filePath;
                        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                        try {
                            retriever.setDataSource(videoPath);
                            Bitmap frameAtTime = retriever.getFrameAtTime();
                            if (frameAtTime != null) {
                                fragment.picView.setImageBitmap(frameAtTime);
                                if (fragment.videoTexture != null) {
                                    int boxSize = AppUtils.dp2px(fragment.getActivity(), 163.0F);
                                    int topOffset = AppUtils.dp2px(fragment.getActivity(), 52.5F);
                                    float ratio = frameAtTime.getWidth() * 1.0F / frameAtTime.getHeight();
                                    int videoHeight;
                                    int videoWidth;
                                    // Example with a 300 px box: a 1.5 ratio frame gives 300×200,
                                    // a left margin of 0 and a top margin of 50 plus the 52.5 dp
                                    // offset.
                                    if (ratio >= 1.0F) {
                                        videoHeight = (int) (boxSize / ratio);
                                        videoWidth = boxSize;
                                    } else {
                                        videoWidth = (int) (boxSize * ratio);
                                        videoHeight = boxSize;
                                    }
                                    int leftMargin = (boxSize - videoWidth) / 2;
                                    int topMargin = (boxSize - videoHeight) / 2;
                                    RelativeLayout.LayoutParams videoParams = (RelativeLayout.LayoutParams) fragment.videoTexture.getLayoutParams();
                                    videoParams.width = videoWidth;
                                    videoParams.height = videoHeight;
                                    videoParams.leftMargin = leftMargin;
                                    videoParams.topMargin = topMargin + topOffset;
                                    fragment.videoTexture.setLayoutParams(videoParams);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            // release runs in finally, so the retriever is freed even when the
                            // data source or frame read throws.
                            retriever.release();
                        }
                    } else {
                        // Images and GIFs load through Fresco, resized to a 163 dp square;
                        // auto-play animates GIFs, and passing the old controller lets the view
                        // reuse it.
                        ImageRequestBuilder requestBuilder = ImageRequestBuilder.newBuilderWithSource(Uri.parse("file://" + fragment.filePath));
                        requestBuilder.setResizeOptions(new ResizeOptions(AppUtils.dp2px(fragment.getActivity(), 163.0F),
                                AppUtils.dp2px(fragment.getActivity(), 163.0F)));
                        ImageRequest request = requestBuilder.build();
                        PipelineDraweeControllerBuilder controllerBuilder = Fresco.newDraweeControllerBuilder();
                        controllerBuilder.setImageRequest(request);
                        controllerBuilder.setOldController(fragment.picView.getController());
                        controllerBuilder.setAutoPlayAnimations(true);
                        DraweeController controller = controllerBuilder.build();
                        fragment.picView.setController(controller);
                    }
                    // The first show loads the animated save icon; later shows restart the icon
                    // already loaded.
                    if (fragment.titleIcon.getDrawable() == null) {
                        ShapeFactory.loadAnimatedIcon(fragment.titleIcon, R.drawable.share_save_done);
                    } else {
                        ShapeFactory.refreshIcon(fragment.titleIcon);
                    }
                    fragment.getActivity();
                    fragment.getResources().getBoolean(R.bool.is_google_play_edition);
                    fragment.getResources().getString(R.string.app_id);
                    fragment.getResources().getString(R.string.app_secret);
                    fragment.isPro = ProUtils.isPro();
                    fragment.adContainer.setVisibility(View.GONE);
                    // Non-pro users trigger an interstitial request signed the same way as the
                    // exit-ad request, with the fragment's AdCallback handling the reply.
                    if (UserInfoStore.adInterstitial.equals("true") && !fragment.isPro) {
                        fragment.getActivity();
                        ShareFragment.AdCallback callback = fragment.new AdCallback();
                        String url = StringUtils.appendTwo(new StringBuilder(), ApiClient.BASE_URL, "lolicam/getInterstitial.php");
                        String urlText = "baseUrl:" + url;
                        String timestamp = AppUtils.getTimestamp();
                        HashMap params = StringUtils.newHashMapWith("ts", timestamp);
                        StringUtils.putSignedValue(StringUtils.putAndNewBuilder(params, "appId", ApiClient.appId).append(ApiClient.appId).append(timestamp),
                                ApiClient.appSecret, params, "sign");
                        ApiClient.addSignature(params, timestamp);
                        ApiClient.addDeviceInfo(params);
                        ApiClient.post(url, params, callback);
                    }
                    ViewGroup.MarginLayoutParams contentParams = (ViewGroup.MarginLayoutParams) fragment.picContainer.getLayoutParams();
                    // Video results get a 90 dp top margin, the video-saved title, a visible save
                    // button styled with rounded corners and a play control; images get a 20 dp
                    // margin, with the button, video view and play icon set invisible.
                    boolean isVideo = fragment.filePath.toLowerCase().endsWith(".mp4");
                    if (isVideo) {
                        contentParams.topMargin = AppUtils.dp2px(fragment.getActivity(), 90.0F);
                        fragment.titleText.setText(R.string.share_save_video_success);
                    } else {
                        contentParams.topMargin = AppUtils.dp2px(fragment.getActivity(), 20.0F);
                        fragment.titleText.setText(R.string.sharephoto_tit);
                    }
                    View actionButton = fragment.saveGifLayout;
                    if (actionButton != null) {
                        if (isVideo) {
                            actionButton.setVisibility(View.VISIBLE);
                            ShapeBuilder buttonShape = ShapeFactory.createShape();
                            buttonShape.setCornerRadius(fragment.getActivity(), 20.0F);
                            buttonShape.setSolidColor("#ff617fff");
                            buttonShape.applyTo(fragment.saveGifLayout);
                            fragment.saveGifLayout.setOnClickListener(new ShareActionClickListener(fragment));
                        } else {
                            actionButton.setVisibility(View.INVISIBLE);
                        }
                    }
                    TextureView videoView = fragment.videoTexture;
                    if (videoView != null && fragment.playIcon != null) {
                        if (isVideo) {
                            videoView.setVisibility(View.VISIBLE);
                            fragment.playIcon.setVisibility(View.VISIBLE);
                            fragment.playIcon.setOnClickListener(new ShareVideoClickListener(fragment));
                        } else {
                            videoView.setVisibility(View.INVISIBLE);
                            fragment.playIcon.setVisibility(View.INVISIBLE);
                        }
                    }
                }
            }
        } catch (Throwable thrown) {
            // Any Throwable is rethrown unchanged without being wrapped or declared; sneakyThrow
            // never returns, and the throw keyword here only satisfies the compiler.
            throw sneakyThrow(thrown);
        }
    }

    public void showAdjustPanel(boolean animate) {
        FilterListFragment2 adjust = adjustFragment;
        if (adjust == null) {
            setupAdjustFragment();
        } else {
            showHideFragment(adjust, 0, 0, animate);
        }
    }

    /**
     * Unchecked cast to a generic Throwable type inferred as RuntimeException, which lets checked
     * exceptions pass through without a throws clause.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Listener of the light-filter frame animation. The drawable hides the activity's animation
     * view after the last frame, so the light plays once.
     */
    public static class FrameCallback implements AnimatedImageDrawable.FrameListener {
        public final CutpasteActivity activity;

        public FrameCallback(CutpasteActivity activity) {
            this.activity = activity;
        }

        /**
         * Both frame callbacks are empty, so this listener only holds the activity reference.
         */
        public void onCycleStart(int loop) {
        }

        public void onFrameUpdate(int loop, int frame) {
        }
    }

    /**
     * Receives HdService replies on the main thread and holds the activity only weakly, so a
     * queued reply does not keep a closed editor reachable.
     */
    public static class MessageHandler extends Handler {
        public final WeakReference<CutpasteActivity> activityRef;

        public MessageHandler(CutpasteActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public final void handleMessage(Message msg) {
            CutpasteActivity activity = activityRef.get();
            // Replies that reach a missing or finishing activity are dropped. Otherwise the file
            // named by "path" is announced to the media scanner, the dialog closes, the temp
            // caches are cleared and the share page opens.
            if (activity != null && !activity.isFinishing()) {
                String savedPath = msg.getData().getString("path");
                MediaScanner.broadcastMediaScan(LoliCamApplication.instance, new File(savedPath));
                activity.dismissSavingDialog();
                CutPasteCanvasFragment canvas = activity.canvasFragment;
                if (canvas != null) {
                    canvas.deleteScrawCache();
                    activity.canvasFragment.deleteTextCache();
                }
                // An exception from the share page setup is swallowed, which also skips
                // re-enabling the save button in that case.
                try {
                    activity.showSharePage(savedPath);
                    activity.downButton.setEnabled(true);
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Gives the static closers a route to the platform back behaviour, skipping this class's panel
     * and dialog handling.
     */
    private void superOnBackPressed() {
        super.onBackPressed();
    }
}
