/*
 * Runs the camera screen. onCreateView builds every control with level or state-list drawables,
 * wires them to onClick or small listener objects, and pushes the starting filter and a beauty of
 * 35 into CameraPreview. Selecting a filter in FilterFragment reaches the callback in
 * initFilterListener, which updates filter, adjustment and the overlay buffers. setRatio turns the
 * chosen aspect into cover heights and a crop band that the overlay buffers reuse. A shot goes
 * from onCaptureClick, through an optional UiHandler countdown, to takePicture, and then to
 * CaptureFragmentCallback. onResume restarts the camera only when the camera permission is held,
 * and onPause clears the filter and stops the preview.
 */
package com.belribex.lolicam;

import android.Manifest;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Message;
import android.provider.Settings;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.belribex.anycam.binding.PaymentActivity;
import com.belribex.camera.CameraPreview;
import com.belribex.vapor.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class PreviewFragment extends ScreenSizeFragment implements View.OnClickListener, CameraEngine.CameraListener, CameraPreview.Listener {

    /**
     * The only message UiHandler acts on. Each one is a single countdown step, with the remaining
     * count carried in arg1.
     */
    private static final int MSG_CAPTURE_NEXT_FRAME = 100;
    /**
     * takePicture ignores any call that comes less than this many milliseconds after the previous
     * accepted shot.
     */
    private static final int SHOT_INTERVAL = 2000;
    public DisplayMetrics displayMetrics;

    public View rootView;
    public CameraPreview cameraPreview;
    public ImageButton cancelButton;
    public ImageButton switchButton;
    public ImageButton ratioButton;
    public ImageButton beautifyButton;
    public ImageButton captureButton;
    public ImageButton filterButton;
    public TextView countText;


    public View filterContainer;
    public View beautifyLayout;

    public TextView beautifyLevel0, beautifyLevel1, beautifyLevel2, beautifyLevel3, beautifyLevel4;
    public TextView selectedBeautifyLevel;
    public TextView beautifyLevelText;
    public View topCover, bottomCover;
    public ViewStub permissionStub;

    public boolean previewVisible;
    public boolean permissionGranted;

    public FilterFragment filterFragment;

    /**
     * Parsed record of the active filter, or null when there is no filter. Its progress field is
     * the intensity in 0..1, and its payload, when present, is decoded into overlayBitmap.
     */
    public ParcelableRecord filter;
    /**
     * Filter intensity as a 0..100 seek-bar value, kept beside filter.progress, which is the same
     * value on a 0..1 scale.
     */
    public int filterProgress;
    /**
     * Flash mode handed to CameraEngine. toggleFlash cycles it through 0, 3 and 1, and
     * setFlashMode shows the off icon for 0, the on icon for 3 and the auto icon for any other
     * value.
     */
    public int flashMode;
    /**
     * While true, setControlsVisible leaves the flash button's visibility untouched.
     */
    public boolean flashDisabled;
    public boolean bottomBarVisible = true;
    /**
     * previewHeight, previewWidth, cropTop and cropBottom are set by setRatio and read by the
     * filter callback when it builds overlay buffers. The crop values are the heights of the top
     * and bottom covers in pixels.
     */
    public int previewHeight;
    public int previewWidth;
    public int cropTop;
    public int cropBottom;
    public long lastShotTime;
    public FilterParams currentFilter;
    public UiHandler handler;
    public TextView delayHint;

    public boolean delayCountEnabled;

    public ImageView autoSaveButton;
    public ImageView autoCountButton;

    public View autoSaveLayout;
    public View autoCountLayout;
    public boolean flipHorizontal = false;
    public View toastSave;
    public View toastSaveDone;
    public ImageView ratioMode;
    /**
     * Starts at -1 so that the first setRatio call, with mode 0, passes the equality guard and
     * lays out the covers.
     */
    public int ratioModeValue = -1;
    public ImageView ratioOption0, ratioOption1, ratioOption2, ratioOption3, ratioOption4;

    public ImageView flashIcon;
    public TextView flashText;
    public View flashLayout;
    public ImageButton moreButton;
    public View moreLayout;

    public ImageButton blingButton;
    public View blingLayout;
    public SeekBar blingSeekBar;
    public ImageView blingLock;
    public ImageView blingImage1;
    public ImageView blingImage2;
    public ImageView blingImage3;
    public ImageView blingImage4;
    public TextView autoSaveText;
    public List<ImageView> blingImages;
    /**
     * Decoded from filter.payload. It is recycled before a new filter replaces it, and it is
     * dropped on reset or when the new filter has no payload.
     */
    public Bitmap overlayBitmap;
    /**
     * A nonzero value makes onCaptureClick open the payment screen instead of shooting, unless
     * blingUnlocked is set.
     */
    public float blingValue = 0.0F;
    /**
     * One of 0, 0.05, 0.35, 0.6 or 0.8, chosen by a beauty level button. It is scaled by 100 into
     * adjustment.beauty.
     */
    public float beautifyValue;

    public AdjustParams adjustment;
    public FilterFragment.FilterCallback filterListener;
    public boolean blingUnlocked;
    /**
     * onPause passes whether this is null to cameraPreview.stopPreview.
     */
    public String pendingPath;
    public String pendingTag;
    public String lastTag;
    public String pendingLabel;
    public String pendingName;
    /** Path of the last saved capture. */
    public String capturePath;
    /** Auto-save mode: a capture is only saved to the album, the editor is not opened. */
    public boolean captureOnly;
    public View ratioLayout;
    public View topLayout;


    /**
     * Static forwarder. A non-empty tags array makes setFlashMode update flashIcon and flashText
     * instead of flashButton.
     */
    public static void toggleFlash(PreviewFragment previewFragment, String[] tags) {
        previewFragment.toggleFlash(tags);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_camera, container, false);
        displayMetrics = getResources().getDisplayMetrics();

        rootView = root;

        // Must run before blingLock is set up further down, because that step reads blingUnlocked.
        refreshProState();


        int width = displayMetrics.widthPixels;
        // Height that gives the width a 720x1280 aspect. For example, a width of 1080 gives 1080 *
        // 1280 / 720 = 1920, and the tap-to-focus overlay is sized to that.
        int heightHigh = width * 1280 / 720;

        cameraPreview = root.findViewById(R.id.camera_preview);
        View cameraFocus = root.findViewById(R.id.camera_focus);
        cameraFocus.setOnClickListener(this);

        ViewGroup.LayoutParams params = cameraFocus.getLayoutParams();
        params.width = width;
        params.height = heightHigh;
        cameraFocus.setLayoutParams(params);

        blingImages = new ArrayList<>();

        topLayout=root.findViewById(R.id.layout_top);
        if(PreferenceHelper.getStringPref(getContext(),"").equals("true")){
            ConstraintLayout.LayoutParams constraintLayoutParams= (ConstraintLayout.LayoutParams) topLayout.getLayoutParams();
            constraintLayoutParams.setMargins(0,AppUtils.dpToPixels(getContext(),getContext().getResources().getInteger(R.integer.camera_top_layout_reserved)),0,0);
            topLayout.setLayoutParams(constraintLayoutParams);
        }

        cancelButton = root.findViewById(R.id.btn_cancel);
        // loadResourcePair adds a light drawable as level 0 and a dark one as level 1. setRatio
        // switches these buttons between the two levels when the covers change.
        LevelDrawableBuilder cancelBtnBuilder = ShapeFactory.levelBuilder();
        StringUtils.loadResourcePair(this, cancelBtnBuilder, R.drawable.camera_cancel, R.drawable.camera_cancel_black);
        cancelBtnBuilder.applyTo(cancelButton);
        cancelButton.setOnClickListener(this);

        ratioButton = root.findViewById(R.id.btn_ratio);
        // Levels 0 to 4 follow the ratio modes used by setRatio: full screen, 3:4, 1:1, 4:3 and
        // 16:9. This lets ratioModeValue serve directly as the image level.
        LevelDrawableBuilder ratioButtonBuilder = ShapeFactory.levelBuilder();
        ratioButtonBuilder.addDrawable(getContext(), R.drawable.size_fill_black);
        ratioButtonBuilder.addDrawable(getContext(), R.drawable.size_34_black);
        ratioButtonBuilder.addDrawable(getContext(), R.drawable.size_11_black);
        ratioButtonBuilder.addDrawable(getContext(), R.drawable.size_43_black);
        ratioButtonBuilder.addDrawable(getContext(), R.drawable.size_169_black);
        ratioButtonBuilder.applyTo(ratioButton);
        ratioButton.setOnClickListener(this);

        flashButton = root.findViewById(R.id.btn_flash);
        LevelDrawableBuilder flashButtonBuilder = ShapeFactory.levelBuilder();
        flashButtonBuilder.addDrawable(getContext(), R.drawable.camera_flash_on);
        flashButtonBuilder.addDrawable(getContext(), R.drawable.camera_flash_auto);
        flashButtonBuilder.addDrawable(getContext(), R.drawable.camera_flash_off);
        flashButtonBuilder.addDrawable(getContext(), R.drawable.camera_flash_on_black);
        flashButtonBuilder.addDrawable(getContext(), R.drawable.camera_flash_auto_black);
        flashButtonBuilder.addDrawable(getContext(), R.drawable.camera_flash_off_black);
        flashButtonBuilder.applyTo(flashButton);
        flashButton.setOnClickListener(this);

        switchButton = root.findViewById(R.id.btn_switch);
        LevelDrawableBuilder switchButtonBuilder = ShapeFactory.levelBuilder();
        StringUtils.loadResourcePair(this, switchButtonBuilder, R.drawable.camera_flip, R.drawable.camera_flip_black);
        switchButtonBuilder.applyTo(switchButton);
        switchButton.setOnClickListener(this);

        beautifyButton = root.findViewById(R.id.btn_beautify);
        beautifyButton.setOnClickListener(this);

        LevelDrawableBuilder beautifyButtonBuilder = ShapeFactory.levelBuilder();
        StringUtils.loadResourcePair(this, beautifyButtonBuilder, R.drawable.camera_beauty, R.drawable.camera_beauty_black);
        beautifyButtonBuilder.applyTo(beautifyButton);

        captureButton = root.findViewById(R.id.btn_capture);
        ImageButton imageButton = this.captureButton;
        // The capture button shows camera_select while pressed and the plain camera icon
        // otherwise.
        StateDrawableBuilder captureButtonBuilder = ShapeFactory.createStateList();
        Drawable pressedDrawable = getContext().getResources().getDrawable(R.drawable.camera_select);
        captureButtonBuilder.stateSets.add(new int[]{android.R.attr.state_pressed});
        captureButtonBuilder.stateDrawables.add(pressedDrawable);
        captureButtonBuilder.setDefaultDrawable(getContext(), R.drawable.camera);
        imageButton.setImageDrawable(captureButtonBuilder.build());
        captureButton.setOnClickListener(this);

        filterButton = root.findViewById(R.id.btn_filter);
        LevelDrawableBuilder filterButtonBuilder = ShapeFactory.levelBuilder();
        StringUtils.loadResourcePair(this, filterButtonBuilder, R.drawable.camera_filter, R.drawable.camera_filter_black);
        filterButtonBuilder.applyTo(filterButton);

        filterButton.setOnClickListener(this);

        filterContainer = root.findViewById(R.id.fragment_container_filter);
        beautifyLayout = root.findViewById(R.id.layout_beautify_levels);

        beautifyLevelText = root.findViewById(R.id.tv_beauty_level);

        // Each level button is styled the same way. onClick maps the five buttons to beauty values
        // from 0 to 0.8.
        beautifyLevel0 = root.findViewById(R.id.beautify_level_0);
        styleBeautifyLevel(beautifyLevel0);
        beautifyLevel0.setOnClickListener(this);
        beautifyLevel1 = root.findViewById(R.id.beautify_level_1);
        styleBeautifyLevel(beautifyLevel1);
        beautifyLevel1.setOnClickListener(this);
        beautifyLevel2 = root.findViewById(R.id.beautify_level_2);
        styleBeautifyLevel(beautifyLevel2);
        beautifyLevel2.setOnClickListener(this);
        beautifyLevel3 = root.findViewById(R.id.beautify_level_3);
        styleBeautifyLevel(beautifyLevel3);
        beautifyLevel3.setOnClickListener(this);
        beautifyLevel4 = root.findViewById(R.id.beautify_level_4);
        styleBeautifyLevel(beautifyLevel4);
        beautifyLevel4.setOnClickListener(this);
        ratioLayout=root.findViewById(R.id.layout_ratio);


        if(PreferenceHelper.getStringPref(getContext(),"").equals("true")){
            ConstraintLayout.LayoutParams constraintLayoutParams= (ConstraintLayout.LayoutParams) ratioLayout.getLayoutParams();
            constraintLayoutParams.setMargins(AppUtils.dpToPixels(getContext(),12),AppUtils.dpToPixels(getContext(),getContext().getResources().getInteger(R.integer.top_cover_reserved)),AppUtils.dpToPixels(getContext(),12),0);
            ratioLayout.setLayoutParams(constraintLayoutParams);
        }

        topCover = root.findViewById(R.id.top_cover);
        bottomCover = root.findViewById(R.id.bottom_cover);

        // Views looked up by tag may be missing from the layout, so each is null-checked before it
        // is styled or used, here and wherever it is used later.
        moreLayout = root.findViewWithTag("layout_more");
        moreButton = root.findViewWithTag("btn_more");
        if (moreButton != null) {
            if(PreferenceHelper.getStringPref(getContext(),"").equals("true")){
                ConstraintLayout.LayoutParams constraintLayoutParams= (ConstraintLayout.LayoutParams) moreLayout.getLayoutParams();
                constraintLayoutParams.setMargins(AppUtils.dpToPixels(getContext(),12),AppUtils.dpToPixels(getContext(),getContext().getResources().getInteger(R.integer.top_cover_reserved)),AppUtils.dpToPixels(getContext(),12),0);
                moreLayout.setLayoutParams(constraintLayoutParams);
            }

            LevelDrawableBuilder moreButtonBuilder = ShapeFactory.levelBuilder();
            StringUtils.loadResourcePair(this, moreButtonBuilder, R.drawable.camera_more, R.drawable.camera_more_black);
            moreButtonBuilder.applyTo(moreButton);
            moreButton.setOnClickListener(new ToggleVisibilityListener(this));
        }

        blingButton = root.findViewWithTag("btn_bling");
        blingLayout = root.findViewWithTag("layout_bling");
        blingSeekBar = root.findViewWithTag("seekbar_bling");
        blingLock = root.findViewWithTag("camera_lock_bling");

        if (blingLock != null) {
            blingLock.setVisibility(blingUnlocked ? View.GONE : View.VISIBLE);
        }

        if (blingButton != null) {
            LevelDrawableBuilder blingButtonBuilder = ShapeFactory.levelBuilder();
            StringUtils.loadResourcePair(this, blingButtonBuilder, R.drawable.camera_bling, R.drawable.camera_bling_black);
            blingButtonBuilder.applyTo(blingButton);
            blingButton.setOnClickListener(new PanelClickListener(this));
        }

        if (blingSeekBar != null) {
            blingSeekBar.setOnSeekBarChangeListener(new BlingSeekListener(this));
        }

        // An image whose tag is not found is still added, so entries in blingImages can be null.
        blingImage1 = root.findViewWithTag("img_bling_1");
        blingImages.add(blingImage1);
        blingImage2 = root.findViewWithTag("img_bling_2");
        blingImages.add(blingImage2);
        blingImage3 = root.findViewWithTag("img_bling_3");
        blingImages.add(blingImage3);
        blingImage4 = root.findViewWithTag("img_bling_4");
        blingImages.add(blingImage4);




        autoSaveButton =  root.findViewWithTag("btn_auto_save");
        autoSaveLayout =  root.findViewWithTag("auto_save_layout");
        autoSaveText =  root.findViewWithTag("camera_auto_save_txt");
        toastSave =  root.findViewWithTag("toast_save");
        toastSaveDone =  root.findViewWithTag("toast_save_done");

        if(autoSaveLayout!=null && autoSaveButton!=null&& autoSaveText!=null&& toastSave!=null){
            StateDrawableBuilder autoSaveBuilder = ShapeFactory.createStateList();
            autoSaveBuilder.addStateFromResource(getContext(), R.drawable.camera_autodown_select, true);
            autoSaveBuilder.setDefaultDrawable(getContext(), R.drawable.camera_autodown);
            autoSaveBuilder.applyTo(autoSaveButton);


            ShapeBuilder toastSaveBuilder = ShapeFactory.createShape();
            toastSaveBuilder.setCornerRadius(getContext(), 4);
            toastSaveBuilder.setSolidColor(getContext().getResources().getColor(R.color.toast_txt_bg));
            toastSaveBuilder.applyTo(toastSave);

            ShapeBuilder toastSaveDoneBuilder = ShapeFactory.createShape();
            toastSaveDoneBuilder.setCornerRadius(getContext(), 4);
            toastSaveDoneBuilder.setSolidColor(getContext().getResources().getColor(R.color.toast_save_done_bg));
            toastSaveDoneBuilder.applyTo(toastSaveDone);

            autoSaveLayout.setOnClickListener(new AutoSaveClickListener(this));
        }


        autoCountButton =  root.findViewWithTag("btn_auto_count");
        autoCountLayout =  root.findViewWithTag("auto_count_layout");
        countText =  root.findViewWithTag("camera_count_txt");
        delayHint =  root.findViewWithTag("tv_delay_capture_hint");
        if( autoCountLayout!=null &&  autoCountButton!=null && countText!=null) {

            StateDrawableBuilder autoCountBuilder = ShapeFactory.createStateList();
            autoCountBuilder.addStateFromResource(getContext(), R.drawable.camera_countdown_select, true);
            autoCountBuilder.setDefaultDrawable(getContext(), R.drawable.camera_countdown);
            autoCountBuilder.applyTo(autoCountButton);

            // An isCount value of "true" enables the countdown and "false" disables it. Any other
            // value leaves the button unselected and delayCountEnabled at its default of false.
            PreferenceHelper.getStringPref(getContext(), "isCount");
            if (PreferenceHelper.getStringPref(getContext(), "isCount").equals("true")) {
                autoCountButton.setSelected(true);
                countText.setAlpha(1);
                delayCountEnabled = true;
            } else if (PreferenceHelper.getStringPref(getContext(), "isCount").equals("false")) {
                autoCountButton.setSelected(false);
                countText.setAlpha(0.5f);
                delayCountEnabled = false;
            }

            autoCountLayout.setOnClickListener(new AutoCountClickListener(this));
        }

        flashIcon= root.findViewWithTag("btn_flash_camera");
        flashLayout= root.findViewWithTag("flash_layout");
        flashText= root.findViewWithTag("camera_flash_txt");

        // flashIcon levels are 0 off, 1 auto and 2 on, matching the tagged branch of setFlashMode.
        if(flashLayout!=null && flashIcon!=null && flashText!=null){
            LevelDrawableBuilder flashIconBuilder = ShapeFactory.levelBuilder();
            flashIconBuilder.addDrawable(getContext(), R.drawable.camera_flash_off_select);
            flashIconBuilder.addDrawable(getContext(), R.drawable.camera_flash_auto_select);
            flashIconBuilder.addDrawable(getContext(), R.drawable.camera_flash_select);
            flashIconBuilder.applyTo(flashIcon);


        }






        // Each ratio option has level 0 for normal and level 1 for selected. setRatio moves level
        // 1 to the option that was picked.
        ratioOption0 = root.findViewById(R.id.ratio_0);

        LevelDrawableBuilder ratioOption0Builder = ShapeFactory.levelBuilder();
        StringUtils.loadResourcePair(this, ratioOption0Builder, R.drawable.size_fill, R.drawable.size_fill_select);
        ratioOption0Builder.applyTo(ratioOption0);

        ratioOption0.setOnClickListener(this);

        ratioOption1 = root.findViewById(R.id.ratio_1);
        LevelDrawableBuilder ratioOption1Builder = ShapeFactory.levelBuilder();
        StringUtils.loadResourcePair(this, ratioOption1Builder, R.drawable.size_34, R.drawable.size_34_select);
        ratioOption1Builder.applyTo(ratioOption1);

        ratioOption1.setOnClickListener(this);

        ratioOption2 = root.findViewById(R.id.ratio_2);
        LevelDrawableBuilder ratioOption2Builder = ShapeFactory.levelBuilder();
        StringUtils.loadResourcePair(this, ratioOption2Builder, R.drawable.size_11, R.drawable.size_11_select);
        ratioOption2Builder.applyTo(ratioOption2);

        ratioOption2.setOnClickListener(this);

        ratioOption3 = root.findViewById(R.id.ratio_3);
        LevelDrawableBuilder ratioOption3Builder = ShapeFactory.levelBuilder();
        StringUtils.loadResourcePair(this, ratioOption3Builder, R.drawable.size_43, R.drawable.size_43_select);
        ratioOption3Builder.applyTo(ratioOption3);

        ratioOption3.setOnClickListener(this);

        ratioOption4 = root.findViewById(R.id.ratio_4);
        LevelDrawableBuilder ratioOption4Builder = ShapeFactory.levelBuilder();
        StringUtils.loadResourcePair(this, ratioOption4Builder, R.drawable.size_169, R.drawable.size_169_select);
        ratioOption4Builder.applyTo(ratioOption4);

        ratioOption4.setOnClickListener(this);

        // Starts in full-screen mode with no covers. The call runs because ratioModeValue is still
        // -1.
        setRatio(ratioOption0, 0);

        Fragment fragment = getActivity().getSupportFragmentManager().findFragmentByTag(SelectPhotoFragment.class.getName());

        // The controls stay hidden while a SelectPhotoFragment is added and not hidden.
        setControlsVisible(!(fragment != null && fragment.isAdded() && !fragment.isHidden()));

        String tag = FilterFragment.class.getName();

        filterFragment = (FilterFragment) getActivity().getSupportFragmentManager().findFragmentByTag(tag);
        // A FilterFragment that already exists under its tag gets the callback again, so filter
        // events reach this fragment.
        if (filterFragment != null) {
            initFilterListener();
        }
        permissionStub = root.findViewById(R.id.layout_permission);

        // 35 matches level 2 (0.35 * 100). The performClick below goes through onClick to
        // setBeautifyLevel, which marks level 2 as selected. It passes that method's guard because
        // beautifyValue is still 0.
        adjustment = new AdjustParams();
        adjustment.beauty = 35f;

        cameraPreview.updateFilterAndAdjustment(filter, adjustment);
        beautifyLevel2.performClick();

        return root;
    }

    /**
     * Builds a state-list background for a beauty level button: a diagonal gradient oval for the
     * selected state (added with the true flag) and a solid oval otherwise. The text colour is
     * built the same way, so the button restyles itself when setBeautifyLevel toggles setSelected.
     */
    public final void styleBeautifyLevel(TextView textView) {
        Resources resources = getResources();

        StateDrawableBuilder stateListBuilder = ShapeFactory.createStateList();

        ShapeBuilder selectedBuilder = ShapeFactory.createShape();
        selectedBuilder.shape = GradientDrawable.OVAL;
        selectedBuilder.setGradient(GradientDrawable.Orientation.TL_BR,
                getActivity().getResources().getColor(R.color.color_shade_beauty_start),
                getActivity().getResources().getColor(R.color.color_shade_beauty_end));
        stateListBuilder.addState(selectedBuilder.build(), true);

        ShapeBuilder defaultBuilder = ShapeFactory.createShape();
        defaultBuilder.shape = GradientDrawable.OVAL;
        defaultBuilder.setSolidColor(resources.getColor(R.color.camera_beauty_bg));
        stateListBuilder.defaultDrawable = defaultBuilder.build();

        StateListDrawable drawable = stateListBuilder.build();

        textView.setBackground(drawable);

        ColorStateListBuilder colorListBuilder = new ColorStateListBuilder(null);
        colorListBuilder.addState(resources.getColor(R.color.camera_beauty_tx_selected), true);
        colorListBuilder.defaultColor = resources.getColor(R.color.camera_beauty_tx);

        textView.setTextColor(colorListBuilder.build());
    }

    /**
     * Installs the callback that FilterFragment calls for intensity changes, filter selection and
     * reset. filterFragment must be non-null when this runs.
     */
    public final void initFilterListener() {

        filterListener = new FilterFragment.FilterCallback() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                filterProgress = progress;
                // Seek-bar progress 0..100 becomes 0..1, so 60 becomes 0.6. That value is stored
                // only for filters with data or payload, but the stored intensity is pushed to the
                // preview either way.
                float progressParam = (float) progress / 100;
                if (filter != null) {
                    if (filter.data != null || filter.payload != null) {
                        filter.progress = progressParam;
                    }
                    cameraPreview.setFilterIntensity(filter.progress);
                }
            }

            @Override
            public void onFilterSelected(FilterParams filterParams) {
                currentFilter = filterParams;
                filter = FilterConfigParser.parseFilter(getActivity(), filterParams.getFilterPath());
                if (filter.data != null || filter.payload != null) {
                    // A record's own nonzero progress wins. Only a progress of 0 falls back to the
                    // intensity in FilterParams, for example 0.75.
                    if (filter.progress == 0) {
                        filter.progress = filterParams.getIntensity();
                    }
                }

                // The seek bar gets progress * 100, so 0.75 gives 75. It gets 0 when the filter
                // has neither data nor payload.
                int progress = filter.data != null || filter.payload != null ? (int) (filter.progress * 100) : 0;
                filterProgress = progress;
                filterFragment.alphaSeekBar.setProgress(progress);

                // The extra effects arrive as fractions and are stored scaled by 100. A blur of
                // 0.2 becomes 20.
                adjustment.blur = (int) (filterParams.getBlurIntensity() * 100);
                adjustment.aberration = (int) (filterParams.getAberration() * 100);
                adjustment.vignette = (int) (filterParams.getVignette() * 100);

                cameraPreview.updateFilterAndAdjustment(filter, adjustment);

                if (filter != null && filter.payload != null) {
                    // The previous overlay is recycled before it is replaced. The new buffers use
                    // the preview size, the bitmap size and the crop band from 0,cropTop to
                    // previewWidth,previewHeight - cropBottom that setRatio computed.
                    if (overlayBitmap != null) {
                        overlayBitmap.recycle();
                    }
                    overlayBitmap = BitmapFactory.decodeByteArray(filter.payload, 0, filter.payload.length);
                    cameraPreview.setBuffers(new int[]{previewWidth, previewHeight}, new int[]{overlayBitmap.getWidth(), overlayBitmap.getHeight()}, new int[]{0, cropTop, previewWidth, previewHeight - cropBottom});
                } else {
                    overlayBitmap = null;
                }
            }

            @Override
            public void onFilterReset() {
                // Clears every filter field and zeroes the three extra effects. adjustment.beauty
                // is kept, so the chosen beauty level stays in effect.
                filterProgress = 0;
                currentFilter = null;
                filter = null;
                overlayBitmap = null;
                adjustment.blur = 0.0f;
                adjustment.aberration = 0.0f;
                adjustment.vignette = 0.0f;

                cameraPreview.updateFilterAndAdjustment(null, adjustment);
            }
        };

        filterFragment.filterCallback = filterListener;
    }

    @Override
    public void onResume() {
        super.onResume();
        setKeepScreenOn(true);
        checkPermission();
    }

    @Override
    public void onPause() {
        super.onPause();
        setKeepScreenOn(false);
        // The filter is detached from the preview here. resumeCamera applies filter and adjustment
        // again on the way back.
        if (cameraPreview != null) {
            cameraPreview.onPause();
            cameraPreview.updateFilterAndAdjustment((ParcelableRecord) null, (AdjustParams) null);
            cameraPreview.stopPreview(pendingPath == null);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        if (!hidden) {
            checkPermission();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (cameraPreview != null) {
            cameraPreview.releaseHandlerThread();
        }
    }

    /**
     * Reapplies the stored filter and adjustment and starts the preview on the camera id resolved
     * from 0, with this fragment as the listener.
     */
    public void resumeCamera() {
        if (cameraPreview != null) {
            cameraPreview.onResume();
            cameraPreview.updateFilterAndAdjustment(filter, adjustment);
            CameraPreviewView previewView = cameraPreview;
            previewView.startPreview2(previewView.resolveCameraId(0), this);
        }
    }

    public final void setKeepScreenOn(boolean enable) {
        // 保持屏幕常亮
        if (enable) {
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    /**
     * Acts only when the camera permission is not denied. Otherwise nothing happens here, and the
     * permission view appears through onCaptureClick or onCameraOpenFailed.
     */
    public void checkPermission() {
        if (PermissionRequester.getDeniedPermissions(getActivity(), new String[]{Manifest.permission.CAMERA}).isEmpty()) {
            hidePermissionView();
            resumeCamera();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_beautify:
                toggleBeautifyLayout();
                break;
            case R.id.btn_filter:
                toggleFilterPanel();
                break;
            case R.id.btn_capture:
                onCaptureClick();
                break;
            case R.id.btn_switch:
                // Clicks on the switch button stay blocked until onCameraReleased makes it
                // clickable again, or until the countdown check below returns early.
                switchButton.setClickable(false);
                Analytics.logEvent(getActivity(), "camera_change_lens");
                // no lens switch while the capture countdown is running
                if (handler != null && handler.captureState <= 1 && handler.captureState >= 0) {
                    switchButton.setClickable(true);
                    return;
                }

                if (moreLayout != null) {
                    moreLayout.setVisibility(View.INVISIBLE);
                }
                if (blingLayout != null) {
                    blingLayout.setVisibility(View.INVISIBLE);
                }
                ratioLayout.setVisibility(View.INVISIBLE);
                cameraPreview.switchCamera(new CameraPreview.FragmentCallbackHolder(this));
                break;
            case R.id.btn_flash:
                toggleFlash();
                break;
            case R.id.camera_focus:
                // A tap on the preview first closes the filter panel, or the beauty panel if that
                // one is open. Only one panel closes per tap. The tap then hides the pop-ups and
                // triggers autofocus, whose result is ignored.
                if (filterContainer.getVisibility() == View.VISIBLE) {
                    toggleFilterPanel();
                } else if (beautifyLayout.getVisibility() == View.VISIBLE) {
                    toggleBeautifyLayout();
                }

                ratioLayout.setVisibility(View.INVISIBLE);

                if (moreLayout != null) {
                    moreLayout.setVisibility(View.INVISIBLE);
                }
                if (blingLayout != null) {
                    blingLayout.setVisibility(View.INVISIBLE);
                }
                if (toastSave != null) {
                    toastSave.setVisibility(View.INVISIBLE);
                }
                CameraEngine.autoFocus(new Camera.AutoFocusCallback() {
                    @Override
                    public void onAutoFocus(boolean b, Camera camera) {

                    }
                });
                break;
            case R.id.ratio_0:
                setRatio(ratioOption0, 0);
                break;
            case R.id.ratio_1:
                setRatio(ratioOption1, 1);
                break;
            case R.id.ratio_2:
                setRatio(ratioOption2, 2);
                break;
            case R.id.ratio_3:
                setRatio(ratioOption3, 3);
                break;
            case R.id.ratio_4:
                setRatio(ratioOption4, 4);
                break;
            case R.id.btn_ratio:
                ratioLayout.setVisibility(ratioLayout.getVisibility() == View.VISIBLE ? View.INVISIBLE : View.VISIBLE);
                if (moreLayout != null) {
                    moreLayout.setVisibility(View.INVISIBLE);
                }
                if (blingLayout != null) {
                    blingLayout.setVisibility(View.INVISIBLE);
                }
                if (toastSave != null) {
                    toastSave.setVisibility(View.INVISIBLE);
                }
                break;
            case R.id.btn_cancel:

                Analytics.logEvent(getActivity(), "camera_exit");
                MainActivity activity = (MainActivity) getActivity();
                // Outside the navigation activity, cancel always opens the gallery. Inside it, the
                // navigationTag extra decides: "camera" goes back, and any other value or a
                // missing extra opens the gallery.
                if(activity!=null&&!activity.isFinishing() && !getResources().getBoolean(R.bool.navigation_activity)){
                    activity.showGalleryFragment();
                }else if(activity!=null&&!activity.isFinishing() && getResources().getBoolean(R.bool.navigation_activity)&&!"camera".equals(getActivity().getIntent().getStringExtra("navigationTag"))){
                    activity.showGalleryFragment();
                } else if(activity!=null&&!activity.isFinishing() && getResources().getBoolean(R.bool.navigation_activity)&&"camera".equals(getActivity().getIntent().getStringExtra("navigationTag"))){
                    activity.onBackPressed();
                }
                break;
            case R.id.beautify_level_0:
                setBeautifyLevel(beautifyLevel0, 0);
                break;
            case R.id.beautify_level_1:
                setBeautifyLevel(beautifyLevel1, 0.05f);
                break;
            case R.id.beautify_level_2:
                setBeautifyLevel(beautifyLevel2, 0.35f);
                break;
            case R.id.beautify_level_3:
                setBeautifyLevel(beautifyLevel3, 0.6f);
                break;
            case R.id.beautify_level_4:
                setBeautifyLevel(beautifyLevel4, 0.8f);
                break;
        }
    }

    /**
     * Ignores the mode that is already set. It then moves the selected level to the new option,
     * measures the preview, falling back to the usable height and screen width while the view has
     * no size yet, and sizes the covers.
     */
    public final void setRatio(ImageView ratio, int m) {
        if (ratioModeValue == m) {
            return;
        }

        if (ratioMode != null) {
            ratioMode.setImageLevel(0);
        }

        ratio.setImageLevel(1);
        ratioMode = ratio;

        ratioModeValue = m;

        previewHeight = cameraPreview.getHeight();
        if (previewHeight == 0) {
            previewHeight = getUsableHeight();
        }

        previewWidth = cameraPreview.getWidth();
        if (previewWidth == 0) {
            previewWidth = screenWidth;
        }

        ratioLayout.setVisibility(View.INVISIBLE);
        int top = 0;
        int bottom = 0;

        int calculatedWidth;

        // calculatedWidth is the height of the visible frame. With a 1080x1920 preview and 42dp =
        // 126px: mode 1 gives 1440, top 126, bottom 354. Mode 2 gives 1080, top 126, bottom 714.
        // Mode 3 gives 810, top 555, bottom 555. Mode 4 gives 607, top 656, bottom 657. Mode 0
        // hits no case, so both covers stay at 0.
        switch (ratioModeValue) {
            case 1:
                calculatedWidth = previewWidth * 4 / 3;
                top = AppUtils.dipToPx(getActivity(), 42);
                bottom = previewHeight - top - calculatedWidth;
                break;
            case 2:
                calculatedWidth = previewWidth;
                top = AppUtils.dipToPx(getActivity(), 42);

                bottom = previewHeight - top - calculatedWidth;
                break;
            case 3:
                calculatedWidth = previewWidth * 3 / 4;
                top = (previewHeight - calculatedWidth) / 2;
                bottom = previewHeight - top - calculatedWidth;
                break;
            case 4:
                calculatedWidth = previewWidth * 9 / 16;
                top = (previewHeight - calculatedWidth) / 2;
                bottom = previewHeight - top - calculatedWidth;
                break;
        }

        cropTop = top;
        cropBottom = bottom;

        ViewGroup.LayoutParams layoutParams = topCover.getLayoutParams();
        layoutParams.height = top;

        topCover.setLayoutParams(layoutParams);

        layoutParams = bottomCover.getLayoutParams();
        layoutParams.height = bottom;
        bottomCover.setLayoutParams(layoutParams);

        // The overlay buffers depend on the crop band, so a payload filter gets new buffers
        // whenever the ratio changes. The bitmap is decoded if it is not already held.
        if (filter != null && filter.payload != null) {
            if (overlayBitmap == null) {
                overlayBitmap = BitmapFactory.decodeByteArray(filter.payload, 0, filter.payload.length);
            }
            cameraPreview.setBuffers(new int[]{previewWidth, previewHeight}, new int[]{overlayBitmap.getWidth(), overlayBitmap.getHeight()}, new int[]{0, top, previewWidth, previewHeight - bottom});
        }
        boolean isOriginalPic;
        if(PreferenceHelper.getStringPref(getContext(),"").equals("true")){
            isOriginalPic=ratioModeValue==0||ratioModeValue==2||ratioModeValue==1;
            ratioButton.setImageLevel(isOriginalPic?0:ratioModeValue);
        }else{
            isOriginalPic=ratioModeValue==0;
            ratioButton.setImageLevel(ratioModeValue);
        }

        // level 0 = light icons, level 1 = dark icons
        int iconLevel = isOriginalPic ? 0 : 1;
        cancelButton.setImageLevel(iconLevel);
        switchButton.setImageLevel(iconLevel);
        beautifyButton.setImageLevel(iconLevel);
        filterButton.setImageLevel(iconLevel);
        if (moreButton != null) {
            moreButton.setImageLevel(iconLevel);
        }
        if (blingButton != null) {
            blingButton.setImageLevel(iconLevel);
        }

        // flash levels 3..5 are the dark variants of 0..2
        int iconIndex = flashButton.getDrawable().getLevel();
        // For example, level 4 (dark auto) becomes level 1 when the icons turn light, and level 1
        // becomes level 4 when they turn dark.
        if (iconIndex >= 3) {
            if(isOriginalPic){
                flashButton.setImageLevel(iconIndex - 3);
            }

        } else if (!isOriginalPic){
            flashButton.setImageLevel(iconIndex + 3);
        }
    }

    /**
     * Checks in order: the permission, a fresh pro state, and the bling gate. It then closes the
     * pop-ups and either starts the countdown or shoots at once.
     */
    public void onCaptureClick() {
        if (!permissionGranted) {
            showPermissionView();
            return;
        }

        refreshProState();
        boolean blingdenied = blingValue != 0 && !blingUnlocked;
        if (blingdenied) {
            Analytics.logEvent(getActivity(), "pro_new_introduction", "从拍照Bling");
            PaymentActivity.startWithAnimation(getActivity(), "从拍照Bling");
            return;
        }

        if (moreLayout != null) {
            moreLayout.setVisibility(View.INVISIBLE);
        }
        if (blingLayout != null) {
            blingLayout.setVisibility(View.INVISIBLE);
        }
        ratioLayout.setVisibility(View.INVISIBLE);

        if (delayCountEnabled) {
            // The bottom bar stays hidden through the countdown. CaptureFragmentCallback.onCapture
            // shows it again.
            setBottomBarVisible(false);
            if (handler == null) {
                handler = new UiHandler(this);
            }
            // Reuses one UiHandler. Its captureState of -1 makes the first step count from 3.
            handler.sendEmptyMessage(MSG_CAPTURE_NEXT_FRAME);
        } else {
            takePicture();
        }
    }

    public final void takePicture() {
        // Debounce. With a shot accepted at time t, a call at t + 1500 ms is dropped and a call at
        // t + 2000 ms goes through.
        if (System.currentTimeMillis() - lastShotTime < SHOT_INTERVAL) {
            return;
        }

        lastShotTime = System.currentTimeMillis();

        Analytics.logEvent(getActivity(), "camera_take_pic");

        if (filter != null) {
            Analytics.logEvent(getActivity(), "camera_take_pic_filter_used", filter.title);
        }

        // The reported level is derived from the selected button's id. Any id that is not levels 1
        // to 4 is reported as lv0.
        if (beautifyValue != 0 && selectedBeautifyLevel != null) {
            String levelName = "lv0";
            if (selectedBeautifyLevel.getId() == R.id.beautify_level_1) {
                levelName = "lv1";
            } else if (selectedBeautifyLevel.getId() == R.id.beautify_level_2) {
                levelName = "lv2";
            } else if (selectedBeautifyLevel.getId() == R.id.beautify_level_3) {
                levelName = "lv3";
            } else if (selectedBeautifyLevel.getId() == R.id.beautify_level_4) {
                levelName = "lv4";
            }
            Analytics.logEvent(getActivity(), "camera_take_pic_beauty_used", levelName);
        }

        if (blingValue != 0) {
            Analytics.logEvent(getActivity(), "camera_take_pic_bling_used", "" + blingValue);
        }

        String sizeName;
        int m = ratioModeValue;
        if (m == 4) {
            sizeName = "16:9";
        } else if(m == 1) {
            sizeName = "3:4";
        } else if(m == 2) {
            sizeName = "1:1";
        } else if(m == 3) {
            sizeName = "4:3";
        } else {
            sizeName = "全屏";
        }

        Analytics.logEvent(getActivity(), "camera_take_pic_size", sizeName);

        // 拍照
        cameraPreview.setCaptureCallback(new CaptureFragmentCallback(this), flipHorizontal);
    }

    /**
     * Showing brings the beauty and filter buttons back unless both panels are visible at once.
     * Hiding collapses any open panel to GONE. The switch and flash buttons are left as they are
     * in both cases.
     */
    public final void setBottomBarVisible(boolean visible) {
        if (visible) {
            if (!(filterContainer.getVisibility() == View.VISIBLE && beautifyLayout.getVisibility() == View.VISIBLE)) {
                beautifyButton.setVisibility(View.VISIBLE);
                filterButton.setVisibility(View.VISIBLE);
            }
            cancelButton.setVisibility(View.VISIBLE);
            if (toastSave != null) {
                toastSave.setVisibility(View.INVISIBLE);
            }
            if (moreButton != null) {
                moreButton.setVisibility(View.VISIBLE);
            }
            if (blingButton != null) {
                blingButton.setVisibility(View.VISIBLE);
            }
            ratioButton.setVisibility(View.VISIBLE);
            captureButton.setVisibility(View.VISIBLE);
            bottomBarVisible = true;
        } else {
            if (beautifyLayout.getVisibility() == View.VISIBLE) {
                beautifyLayout.setVisibility(View.GONE);
            }
            if (filterContainer.getVisibility() == View.VISIBLE) {
                filterContainer.setVisibility(View.GONE);
            }
            beautifyButton.setVisibility(View.INVISIBLE);
            filterButton.setVisibility(View.INVISIBLE);
            cancelButton.setVisibility(View.INVISIBLE);
            if (toastSave != null) {
                toastSave.setVisibility(View.INVISIBLE);
            }
            if (moreButton != null) {
                moreButton.setVisibility(View.INVISIBLE);
            }
            if (blingButton != null) {
                blingButton.setVisibility(View.INVISIBLE);
            }
            ratioButton.setVisibility(View.INVISIBLE);
            captureButton.setVisibility(View.INVISIBLE);
            bottomBarVisible = false;
        }
    }

    /**
     * Records the state in previewVisible and applies it to the top controls and covers. The
     * ratio, more, bling and toast pop-ups are always hidden. The bling lock is hidden for pro
     * users whatever the requested visibility.
     */
    public void setControlsVisible(boolean visible) {
        previewVisible = visible;

        int finalVisibility = visible ? View.VISIBLE : View.INVISIBLE;

        cancelButton.setVisibility(finalVisibility);
        switchButton.setVisibility(finalVisibility);
        ratioButton.setVisibility(finalVisibility);
        if (moreButton != null) {
            moreButton.setVisibility(finalVisibility);
        }
        if (blingButton != null) {
            blingButton.setVisibility(finalVisibility);
        }
        if (blingLock != null) {
            refreshProState();
            if (blingUnlocked) {
                blingLock.setVisibility(View.GONE);
            } else {
                blingLock.setVisibility(finalVisibility);
            }
        }

        if (!flashDisabled) {
            flashButton.setVisibility(finalVisibility);
        }
        ratioLayout.setVisibility(View.INVISIBLE);
        if (moreLayout != null) {
            moreLayout.setVisibility(View.INVISIBLE);
        }
        if (blingLayout != null) {
            blingLayout.setVisibility(View.INVISIBLE);
        }
        if (toastSave != null) {
            toastSave.setVisibility(View.INVISIBLE);
        }

        topCover.setVisibility(finalVisibility);
        bottomCover.setVisibility(finalVisibility);
    }

    public void showPermissionView() {
        // A ViewStub inflates on its first setVisibility(VISIBLE), so the button can only be found
        // through rootView after this call.
        permissionStub.setVisibility(View.VISIBLE);
        Button openPermissionButton = (Button) rootView.findViewById(R.id.btn_open_permission);
        ShapeBuilder openPermissionBuilder = ShapeFactory.createShape();
        openPermissionBuilder.setGradient(GradientDrawable.Orientation.LEFT_RIGHT,
                getContext().getResources().getColor(R.color.main_btn_open_permission_start),
                getContext().getResources().getColor(R.color.main_btn_open_permission_end));
        openPermissionBuilder.setCornerRadius(getContext(), getContext().getResources().getInteger(R.integer.main_btn_open_permission_radius));
        openPermissionBuilder.applyTo(openPermissionButton);

        openPermissionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the system settings screen so the camera permission can be granted.
                Intent intent = new Intent(Settings.ACTION_SETTINGS);
                startActivity(intent);
            }
        });
    }

    public void hidePermissionView() {
        permissionStub.setVisibility(View.GONE);
    }

    public final void toggleFilterPanel() {
        Analytics.logEvent(getActivity(), "camera_call_filter");

        // The panel opens only from GONE. Any other state closes it.
        boolean show = filterContainer.getVisibility() == View.GONE;
        filterContainer.setVisibility(show ? View.VISIBLE : View.GONE);

        if (filterFragment == null) {
            String tag = FilterFragment.class.getName();

            filterFragment = (FilterFragment) getActivity().getSupportFragmentManager().findFragmentByTag(tag);
            // Creates FilterFragment on first use, with camera-mode arguments.
            // executePendingTransactions runs the add at once so the fragment exists before
            // initFilterListener. An IllegalStateException from that call is swallowed.
            if (filterFragment == null) {

                FilterFragment fragment = new FilterFragment();

                Bundle args = new Bundle();
                args.putString("photoPath", "原图.png");
                args.putBoolean("is_camera_filter", true);
                fragment.setArguments(args);
                filterFragment = fragment;

                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();

                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.setCustomAnimations(0, 0);
                transaction.add(R.id.fragment_container_filter, fragment, tag).commit();

                try {
                    fragmentManager.executePendingTransactions();
                } catch (IllegalStateException e) {

                }
            }

            initFilterListener();
        } else if (show) {
            filterFragment.alphaSeekBar.setVisibility(View.GONE);
        }

        updateCaptureButton(show);
    }

    /**
     * While a panel is open (halfScreen), the beauty and filter buttons hide and the capture
     * button shrinks to the small size from resources. Otherwise the normal size is used.
     */
    public final void updateCaptureButton(boolean halfScreen) {
        beautifyButton.setVisibility(halfScreen?View.INVISIBLE:View.VISIBLE);
        filterButton.setVisibility(halfScreen?View.INVISIBLE:View.VISIBLE);

        final int captureButtonSize = AppUtils.dipToPx(getActivity(),
                halfScreen ? getActivity().getResources().getInteger(R.integer.camera_btn_capture_small) : getActivity().getResources().getInteger(R.integer.camera_btn_capture_normal));
        ViewGroup.LayoutParams params = captureButton.getLayoutParams();
        params.width = captureButtonSize;
        params.height = captureButtonSize;
        captureButton.setLayoutParams(params);
    }

    public final void toggleBeautifyLayout() {
        boolean show = beautifyLayout.getVisibility() == View.GONE;
        beautifyLayout.setVisibility(show ? View.VISIBLE : View.GONE);

        updateCaptureButton(show);
    }

    public final void toggleFlash(String...tag) {
        if(!permissionGranted) return;
        // cycle the flash mode 0 -> 3 -> 1 -> 0
        if (flashMode == 0) {
            flashMode = 3;
        } else if (flashMode == 3) {
            flashMode = 1;
        } else {
            flashMode = 0;
        }
        // With no tag, the top-bar flashButton is updated. With a tag, the flashIcon and flashText
        // pair is updated instead.
        if(tag.length == 0)
            setFlashMode(flashMode);
        else setFlashMode(flashMode,tag[0]);
    }

    public ImageButton flashButton;

    public final void setFlashMode(int mode,String...tag) {
        if(!permissionGranted) return;
        flashMode = mode;
        CameraEngine.setFlashMode(flashMode);
        if(tag.length == 0) {
            // Mirrors the light or dark choice that setRatio makes, so the flash icon matches the
            // other top-bar buttons.
            boolean lightIcons = ratioModeValue == 0 || (PreferenceHelper.getStringPref(getContext(),"").equals("true") && (ratioModeValue == 1 || ratioModeValue == 2));
            if (flashMode == 0) {
                // The flash button levels follow the builder order: 0 on, 1 auto, 2 off, and 3..5
                // the same icons in black. Mode 0 shows the off icon, mode 3 shows the on icon,
                // and any other mode shows auto. The black variant is chosen whenever setRatio
                // shows the dark icons.
                flashButton.setImageLevel(lightIcons?2:5);
            } else if (flashMode == 3) {
                flashButton.setImageLevel(lightIcons?0:3);
            } else {
                flashButton.setImageLevel(lightIcons?1:4);
            }
        }else
        {
            // flashIcon levels follow its builder order: 0 off, 1 auto, 2 on. The label is dimmed
            // to 0.5 only when the flash is off.
            if (flashMode == 0) {
                flashIcon.setImageLevel(0);
                flashText.setAlpha(0.5f);
            } else if (flashMode == 3) {
                flashIcon.setImageLevel(2);
                flashText.setAlpha(1);
            } else {
                flashIcon.setImageLevel(1);
                flashText.setAlpha(1);
            }
        }

    }

    public static class UiHandler extends WeakHandler<PreviewFragment> {

        public int captureState = -1;

        public UiHandler(PreviewFragment owner) {
            super(owner);
        }

        /**
         * Countdown before a delayed shot: 3, 2, 1 one second apart (the count rides in arg1),
         * then the picture is taken. captureState is 0 while counting and 1 while shooting.
         */
        @Override
        public void handleMessage(Message msg) {
            PreviewFragment owner = getOwner();
            // Messages that arrive after the fragment or its activity is gone are dropped. This
            // ends the countdown without a shot.
            if (msg.what != MSG_CAPTURE_NEXT_FRAME || owner == null || owner.getActivity() == null) {
                return;
            }
            // Trace: the first message finds captureState -1 and uses count 3. It shows 3 and
            // posts arg1 2 a second later, then 1, then 0. At 0 the hint is hidden and the shot is
            // taken, about three seconds after the click.
            int count = captureState == -1 ? 3 : msg.arg1;
            captureState = 0;
            showDelayCount(owner, count);
            if (count > 0) {
                sendMessageDelayed(obtainMessage(MSG_CAPTURE_NEXT_FRAME, count - 1, 0), 1000);
            } else {
                captureState = 1;
                owner.takePicture();
                // Reset so that the next countdown starts again at 3 rather than reading arg1.
                captureState = -1;
            }
        }

    }

    /**
     * A positive count is shown as text, and 0 hides the hint. It does nothing when the layout has
     * no delay hint.
     */
    public static void showDelayCount(PreviewFragment owner, int count) {
        if (owner.delayHint != null) {
            if (count > 0) {
                owner.delayHint.setVisibility(View.VISIBLE);
                owner.delayHint.setText(String.valueOf(count));
            } else {
                owner.delayHint.setVisibility(View.INVISIBLE);
            }
        }
    }

    public void refreshProState() {
        getActivity();
        getActivity().getResources().getBoolean(R.bool.is_google_play_edition);
        getActivity().getResources().getString(R.string.app_id);
        getActivity().getResources().getString(R.string.app_secret);
        // blingUnlocked always ends up equal to ProUtils.isProUser().
        boolean proUser = ProUtils.isProUser();
        if (blingUnlocked != proUser) {
            blingUnlocked = proUser;
        }
    }

    public void onReserved() {

    }

    /** The camera is open: the permission hint goes away. */
    public void setupPreview() {
        hidePermissionView();
    }

    /**
     * A camera that fails to open is handled like a missing permission, by showing the permission
     * view.
     */
    public void onCameraOpenFailed() {
        showPermissionView();
    }

    /** The camera was released, so no lens switch is pending any more. */
    public void onCameraReleased() {
        switchButton.setClickable(true);
    }

    /**
     * Receives a capture: the bar comes back, and in auto-save mode the picture is copied into the
     * album and the saved hint shown.
     */
    public static class CaptureFragmentCallback implements CameraPreview.CaptureCallback {
        public final PreviewFragment fragment;

        public CaptureFragmentCallback(PreviewFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onCapture(String path, int orientation) {
            fragment.setBottomBarVisible(true);
            // Only in auto-save mode and with a non-null path. The path is kept in lastTag, and
            // DelayedRefreshTask is posted on the preview view to run 300 ms later.
            if (fragment.captureOnly && path != null) {
                fragment.lastTag = path;
                fragment.cameraPreview.postDelayed(new DelayedRefreshTask(this), 300);
            }
        }
    }

    @Override
    public void onLocaleChanged2(Locale locale) {
        // Reloads the labels from resources after a locale change. Each is null-checked because
        // those views are found by tag.
        if(flashText!=null){
            flashText.setText(getContext().getResources().getString(R.string.camera_flash_txt));
        }

        if(countText!=null){
            countText.setText(getContext().getResources().getString(R.string.camera_count_txt));
        }

        if(autoSaveText!=null){
            autoSaveText.setText(getContext().getResources().getString(R.string.camera_auto_save_txt));
        }

        if(beautifyLevelText!=null){
            beautifyLevelText.setText(getContext().getResources().getString(R.string.camera_beautify_level));
        }
    }

    /**
     * Static accessors for currentFilter and blingValue.
     */
    public static FilterParams getCurrentFilter(PreviewFragment previewFragment) {
        return previewFragment.currentFilter;
    }

    public static float getBlingValue(PreviewFragment previewFragment) {
        return previewFragment.blingValue;
    }

    /**
     * Shows the hint, then hides it with GONE when a 2000 ms timer finishes. The ticks do nothing,
     * and a null hint does nothing.
     */
    public final void showHintBriefly(final View hint) {
        if (hint != null) {
            {
                hint.setVisibility(View.VISIBLE);
            }
            new CountDownTimer(2000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                }

                @Override
                public void onFinish() {
                    hint.setVisibility(View.GONE);
                }
            }.start();
        }
    }

    /**
     * 设置美颜对象
     */
    public final void setBeautifyLevel(TextView levelTextView, float v) {
        // An exact float match with the current value returns early. Otherwise selection moves to
        // the new button and beauty becomes v * 100, so level 3 (0.6) gives 60. That value is
        // pushed to the preview at once.
        if (beautifyValue == v) {
            return;
        }

        if (selectedBeautifyLevel != null) {
            selectedBeautifyLevel.setSelected(false);
        }

        levelTextView.setSelected(true);

        beautifyValue = v;
        selectedBeautifyLevel = levelTextView;
        adjustment.beauty = beautifyValue * 100;
        cameraPreview.setAdjustment(adjustment);



    }
}
