/*
 * Builds the scrawl tool panel and turns its taps into canvas actions. onCreateView finds every
 * view, gives each width icon a two-state background, disables undo and restore, selects the
 * normal width, and, only when the scrawl_list resource is true, fills a horizontal brush list
 * from the decrypted b/scrawlFile.wf asset and wires the clicks. onClick reaches the canvas
 * through the activity held by listener, and every width tap goes through selectWidth, which keeps
 * selectedWidth, the icon selection and the listener in step. The fragment keeps no stroke history
 * itself; undo, redo and clear act on the scrawl view.
 */
package com.belribex.lolicam;

import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.belribex.vapor.R;
import com.google.gson.Gson;

import java.util.List;

/**
 * Scrawl tool panel: undo, restore, four brush widths, clear, cancel and confirm. Canvas actions
 * go through listener.
 */
public class ScrawlWidthListFragment extends ScreenSizeFragment implements View.OnClickListener {

    /**
     * Declares only the width callback; onClick's other actions cast listener to
     * CutpasteScrawlCallback to reach the canvas instead.
     */
    public interface OnScrawlListener {
        /**
         * Receives 0 to 3, one less than the button value passed to selectWidth.
         */
        void onWidthSelected(int position);
    }

    /**
     * Cast to CutpasteScrawlCallback wherever it is used, so any other implementation throws
     * ClassCastException.
     */
    public OnScrawlListener listener;
    /**
     * Views are null until onCreateView runs, so selectWidth, setUndoEnabled and setRestoreEnabled
     * throw NullPointerException if called earlier.
     */
    public ImageView undoIcon, restoreIcon;
    public ImageView widthSmallIcon, widthNormalIcon, widthLargeIcon, widthHugeIcon;
    /**
     * clearLayout opens the confirm dialog, while cancelLayout and yesLayout end scrawling by
     * dropping or keeping the strokes.
     */
    public ConstraintLayout cancelLayout, yesLayout, clearLayout;
    public ConstraintLayout undoLayout, restoreLayout;
    /**
     * These four layouts map to selectWidth values 1 to 4 in onClick.
     */
    public ConstraintLayout widthSmallLayout, widthNormalLayout, widthLargeLayout, widthHugeLayout;
    public RecyclerView scrawlRecyclerView;
    /**
     * Stays null when the scrawl_list resource is false.
     */
    public StickerAdapter scrawlAdapter;
    /**
     * Created on the first clear tap and reused after, so it stays bound to the activity of that
     * first tap.
     */
    public ConfirmDialog3 clearDialog;
    /**
     * -1 makes the first selectWidth call always take effect. Values in use are 1 to 4.
     */
    public int selectedWidth = -1;

    /**
     * Order matters here: the icons are looked up before their backgrounds are built, and the
     * backgrounds exist before selectWidth marks one selected.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false; the returned view is attached by the fragment manager.
        View view = inflater.inflate(R.layout.fragment_cutpaste_scrawl_list, container, false);
        undoIcon = (ImageView) view.findViewById(R.id.iv_undo);
        restoreIcon = (ImageView) view.findViewById(R.id.iv_restore);
        widthSmallIcon = (ImageView) view.findViewById(R.id.iv_width_small);
        widthNormalIcon = (ImageView) view.findViewById(R.id.iv_width_normal);
        widthLargeIcon = (ImageView) view.findViewById(R.id.iv_width_large);
        widthHugeIcon = (ImageView) view.findViewById(R.id.iv_width_huge);

        // The layouts take the taps, while the icons inside only show the selected and enabled
        // state.
        clearLayout = (ConstraintLayout) view.findViewById(R.id.cl_clear);
        cancelLayout = (ConstraintLayout) view.findViewById(R.id.cl_cancel);
        yesLayout = (ConstraintLayout) view.findViewById(R.id.cl_yes);
        widthSmallLayout = (ConstraintLayout) view.findViewById(R.id.cl_width_small);
        widthNormalLayout = (ConstraintLayout) view.findViewById(R.id.cl_width_normal);
        widthLargeLayout = (ConstraintLayout) view.findViewById(R.id.cl_width_large);
        widthHugeLayout = (ConstraintLayout) view.findViewById(R.id.cl_width_huge);
        undoLayout = (ConstraintLayout) view.findViewById(R.id.cl_undo);
        restoreLayout = (ConstraintLayout) view.findViewById(R.id.cl_restore);
        scrawlRecyclerView = (RecyclerView) view.findViewById(R.id.rv_list_scrawl);
        // Each width icon gets two drawables. The added state is a gradient with the select
        // stroke. The default is a solid background with the normal stroke. Both take their corner
        // from the integer matching that width.
        StateDrawableBuilder builder = ShapeFactory.createStateList();

        // Gradient colours come from two colour resources; because setGradient is used, build
        // ignores any solid colour on this shape.
        ShapeBuilder primary = ShapeFactory.createShape();
        primary.setGradient(GradientDrawable.Orientation.TL_BR, getActivity().getResources().getColor(R.color.color_shade_scrawl_width_start),
                getActivity().getResources().getColor((R.color.color_shade_scrawl_width_end)));
        // The dimension from getFloatResource is passed as dp, and setStroke converts it and
        // rounds to whole pixels.
        primary.setStroke(getActivity(), getFloatResource(getActivity(), R.dimen.scrawl_width_stroke), getActivity().getResources().getColor(R.color.scrawl_width_stroke_select));
        // The integer resource is read as a dp corner radius: a value of 4 at density 2.0 becomes
        // 8px.
        primary.setCornerRadius(getActivity(), getActivity().getResources().getInteger(R.integer.scrawl_list_width_small));
        builder.addState(primary.build(), true);

        ShapeBuilder secondaryButDisabled = ShapeFactory.createShape();
        // No gradient here, so build fills with the resolved scrawl_width_bg colour.
        secondaryButDisabled.setSolidColor(getActivity(), R.color.scrawl_width_bg);
        secondaryButDisabled.setStroke(getActivity(), getFloatResource(getActivity(), R.dimen.scrawl_width_stroke), getActivity().getResources().getColor(R.color.scrawl_width_stroke_normal));
        secondaryButDisabled.setCornerRadius(getActivity(), getActivity().getResources().getInteger(R.integer.scrawl_list_width_small));
        // The unselected look is the builder's default rather than an added state.
        builder.defaultDrawable = secondaryButDisabled.build();
        // The state drawable goes on the icon, which is the view selectWidth marks selected.
        builder.applyTo(widthSmallIcon);

        // Same recipe as the small icon with only the corner integer changed; a change to colours
        // or stroke has to be made in all four blocks to keep the icons alike.
        StateDrawableBuilder builderNormal = ShapeFactory.createStateList();
        ShapeBuilder primaryNormal = ShapeFactory.createShape();
        primaryNormal.setGradient(GradientDrawable.Orientation.TL_BR, getActivity().getResources().getColor(R.color.color_shade_scrawl_width_start),
                getActivity().getResources().getColor((R.color.color_shade_scrawl_width_end)));
        primaryNormal.setStroke(getActivity(), getFloatResource(getActivity(), R.dimen.scrawl_width_stroke), getActivity().getResources().getColor(R.color.scrawl_width_stroke_select));
        primaryNormal.setCornerRadius(getActivity(), getActivity().getResources().getInteger(R.integer.scrawl_list_width_normal));
        builderNormal.addState(primaryNormal.build(), true);

        ShapeBuilder secondaryNormalBuDisabled = ShapeFactory.createShape();
        secondaryNormalBuDisabled.setSolidColor(getActivity(), R.color.scrawl_width_bg);
        secondaryNormalBuDisabled.setStroke(getActivity(), getFloatResource(getActivity(), R.dimen.scrawl_width_stroke), getActivity().getResources().getColor(R.color.scrawl_width_stroke_normal));
        secondaryNormalBuDisabled.setCornerRadius(getActivity(), getActivity().getResources().getInteger(R.integer.scrawl_list_width_normal));
        builderNormal.defaultDrawable = secondaryNormalBuDisabled.build();
        builderNormal.applyTo(widthNormalIcon);

        // Large icon: identical except for the scrawl_list_width_large corner.
        StateDrawableBuilder builderLarge = ShapeFactory.createStateList();
        ShapeBuilder primaryLarge = ShapeFactory.createShape();
        primaryLarge.setGradient(GradientDrawable.Orientation.TL_BR, getActivity().getResources().getColor(R.color.color_shade_scrawl_width_start),
                getActivity().getResources().getColor((R.color.color_shade_scrawl_width_end)));
        primaryLarge.setStroke(getActivity(), getFloatResource(getActivity(), R.dimen.scrawl_width_stroke), getActivity().getResources().getColor(R.color.scrawl_width_stroke_select));
        primaryLarge.setCornerRadius(getActivity(), getActivity().getResources().getInteger(R.integer.scrawl_list_width_large));
        builderLarge.addState(primaryLarge.build(), true);

        ShapeBuilder secondaryLarge = ShapeFactory.createShape();
        secondaryLarge.setSolidColor(getActivity(), R.color.scrawl_width_bg);
        secondaryLarge.setStroke(getActivity(), getFloatResource(getActivity(), R.dimen.scrawl_width_stroke), getActivity().getResources().getColor(R.color.scrawl_width_stroke_normal));
        secondaryLarge.setCornerRadius(getActivity(), getActivity().getResources().getInteger(R.integer.scrawl_list_width_large));
        builderLarge.defaultDrawable = secondaryLarge.build();
        builderLarge.applyTo(widthLargeIcon);

        // Huge icon, with the scrawl_list_width_huge corner.
        StateDrawableBuilder builderHuge = ShapeFactory.createStateList();
        ShapeBuilder primaryHuge = ShapeFactory.createShape();
        primaryHuge.setGradient(GradientDrawable.Orientation.TL_BR, getActivity().getResources().getColor(R.color.color_shade_scrawl_width_start),
                getActivity().getResources().getColor((R.color.color_shade_scrawl_width_end)));
        primaryHuge.setStroke(getActivity(), getFloatResource(getActivity(), R.dimen.scrawl_width_stroke), getActivity().getResources().getColor(R.color.scrawl_width_stroke_select));
        primaryHuge.setCornerRadius(getActivity(), getActivity().getResources().getInteger(R.integer.scrawl_list_width_huge));
        builderHuge.addState(primaryHuge.build(), true);

        ShapeBuilder secondaryHuge = ShapeFactory.createShape();
        secondaryHuge.setSolidColor(getActivity(), R.color.scrawl_width_bg);
        secondaryHuge.setStroke(getActivity(), getFloatResource(getActivity(), R.dimen.scrawl_width_stroke), getActivity().getResources().getColor(R.color.scrawl_width_stroke_normal));
        secondaryHuge.setCornerRadius(getActivity(), getActivity().getResources().getInteger(R.integer.scrawl_list_width_huge));
        builderHuge.defaultDrawable = secondaryHuge.build();
        builderHuge.applyTo(widthHugeIcon);
        // Undo and restore start disabled.
        setUndoEnabled(false);
        setRestoreEnabled(false);
        // Normal width is the default. If listener is not set yet, only the icon changes and the
        // canvas is not told.
        selectWidth(2);
        // Brushes scroll sideways in one row.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        scrawlRecyclerView.setLayoutManager(layoutManager);
        // 禁止掉列表的切换动画
        scrawlRecyclerView.setItemAnimator(null);

        // When scrawl_list is false, neither the list nor any click listener is set up, so the
        // panel buttons do nothing.
        if (LoliCamApplication.instance.getResources().getBoolean(R.bool.scrawl_list)) {
            // The adapter gets this fragment and the activity, and is set on the view before any
            // items are loaded.
            scrawlAdapter = new StickerAdapter(this, getActivity()); // 先加载列表
            scrawlRecyclerView.setAdapter(scrawlAdapter);
            // No outer padding, 5dp between items.
            int firstLeftPadding = AppUtils.dipToPx(getActivity(), 0f);
            int itemSpace = AppUtils.dipToPx(getActivity(), 5f);
            GridSpacingItemDecoration itemDecoration = new GridSpacingItemDecoration(itemSpace, 0, itemSpace, 0, firstLeftPadding, 0, firstLeftPadding, 0);
            scrawlRecyclerView.addItemDecoration(itemDecoration);

            // 加载资源列表
            byte[] data = AppUtils.loadDecryptedAsset(getActivity(), "b/scrawlFile.wf");
            // A null result from the asset loader becomes an empty string before parsing;
            // otherwise the bytes are decoded with the platform default charset, UTF-8 on Android.
            String res = data == null ? "" : new String(data);
            // The element type comes from the listType field of a new TextStyleListResult.
            List<ScrawlItem> resource = new Gson().fromJson(res, new TextStyleListResult().listType);
            scrawlAdapter.setItems(resource, true);

            // Cancel, confirm, undo, restore, clear and the four widths all share onClick.
            cancelLayout.setOnClickListener(this);
            yesLayout.setOnClickListener(this);
            undoLayout.setOnClickListener(this);
            restoreLayout.setOnClickListener(this);
            widthSmallLayout.setOnClickListener(this);
            widthNormalLayout.setOnClickListener(this);
            widthLargeLayout.setOnClickListener(this);
            widthHugeLayout.setOnClickListener(this);
            clearLayout.setOnClickListener(this);
        }
        return view;
    }

    /**
     * Switches both the enabled flag and the icon. Getting the drawable needs an attached
     * activity.
     */
    public void setRestoreEnabled(boolean enabled) {

        // The enabled flag goes on the icon only; the click listener sits on restoreLayout, so the
        // cl_restore case in onClick still runs while the icon shows disabled.
        if (enabled) {
            restoreIcon.setEnabled(true);
            restoreIcon.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.scrawl_restore_enable));
        } else {
            restoreIcon.setEnabled(false);
            restoreIcon.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.scrawl_restore_disable));
        }
    }

    /**
     * Mirrors setRestoreEnabled for the undo icon, with the same need for an attached activity.
     */
    public void setUndoEnabled(boolean enabled) {
        if (enabled) {
            undoIcon.setEnabled(true);
            undoIcon.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.scrawl_undo_enable));
        } else {
            undoIcon.setEnabled(false);
            undoIcon.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.scrawl_undo_disable));
        }
    }

    /**
     * Runs only for views registered in onCreateView, which happens only when scrawl_list is true.
     */
    @Override
    public void onClick(View v) {
        // Each case matches a layout id registered in onCreateView; a tap on any other view falls
        // through.
        switch (v.getId()) {
            case R.id.cl_cancel:
                // Hide the panel first, then drop the strokes, hide the scrawl layer and go back
                // to the tab that was selected.
                toggleFragment(this);
                // Without a listener the panel still hides, but the strokes, the scrawl layer and
                // the tabs are left as they are.
                if (listener != null) {
                    CutpasteScrawlCallback scrawlCallback = (CutpasteScrawlCallback) listener;
                    // The canvas is reached through the activity stored in the callback, so that
                    // activity must be the one showing this panel's canvas.
                    CutPasteCanvasFragment canvasFragment = scrawlCallback.activity.canvasFragment;
                    canvasFragment.cancelScrawl();
                    canvasFragment.scrawlFragment.setScrawlEnabled(false);
                    // getSelectedTab reads the tab from the same activity whose edit tab is then
                    // selected.
                    scrawlCallback.activity.selectEditTab(CutpasteActivity.getSelectedTab(scrawlCallback.activity));
                }
                break;
            case R.id.cl_clear:
                // The dialog is created once and reused. Its confirm handler reads listener at
                // click time, not creation time.
                if (clearDialog == null) {
                    clearDialog = new ConfirmDialog3(getActivity(), getActivity().getResources().getString(R.string.clear_tit));
                    clearDialog.sureListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (listener != null) {
                                CutpasteScrawlCallback scrawlCallback = (CutpasteScrawlCallback) listener;
                                CutPasteCanvasFragment canvasFragment = scrawlCallback.activity.canvasFragment;
                                // Clearing goes straight to the scrawl view and leaves the panel
                                // open, unlike cancel, which goes through cancelScrawl and hides
                                // the panel.
                                canvasFragment.scrawlFragment.scrawlView.clear();
                            }
                        }
                    };
                }
                // Shown again on every clear tap; nothing is cleared until its confirm button is
                // pressed.
                clearDialog.show();
                break;
            case R.id.cl_yes:
                // Same sequence as cancel, but the strokes are kept.
                toggleFragment(this);
                if (listener != null) {
                    CutpasteScrawlCallback scrawlCallback = (CutpasteScrawlCallback) listener;
                    CutPasteCanvasFragment canvasFragment = scrawlCallback.activity.canvasFragment;
                    // confirmScrawl in place of cancelScrawl is the only difference from the
                    // cancel case.
                    canvasFragment.confirmScrawl();
                    canvasFragment.scrawlFragment.setScrawlEnabled(false);
                    // The tab shown after confirm is whatever CutpasteActivity.getSelectedTab
                    // reports for that activity.
                    scrawlCallback.activity.selectEditTab(CutpasteActivity.getSelectedTab(scrawlCallback.activity));
                }
                break;
            case R.id.cl_undo:
                // Undo and redo act on the scrawl view directly; the undo and restore icons are
                // not updated here, only through the two setters.
                if (listener != null) {
                    CutpasteScrawlCallback scrawlCallback = (CutpasteScrawlCallback) listener;
                    CutPasteCanvasFragment canvasFragment = scrawlCallback.activity.canvasFragment;
                    canvasFragment.scrawlFragment.scrawlView.undo();
                }
                break;
            case R.id.cl_restore:
                if (listener != null) {
                    CutpasteScrawlCallback scrawlCallback = (CutpasteScrawlCallback) listener;
                    CutPasteCanvasFragment canvasFragment = scrawlCallback.activity.canvasFragment;
                    canvasFragment.scrawlFragment.scrawlView.redo();
                }
                break;
            case R.id.cl_width_small:
                // Button values run 1 to 4. The listener receives them minus one, as 0 to 3.
                selectWidth(1);
                break;
            case R.id.cl_width_normal:
                selectWidth(2);
                break;
            case R.id.cl_width_large:
                selectWidth(3);
                break;
            case R.id.cl_width_huge:
                selectWidth(4);
                break;
        }
    }

    /**
     * Example: with normal selected (2), tapping large gives 3: selectedWidth becomes 3, all icons
     * are cleared, the large icon is selected and the listener gets onWidthSelected(2).
     */
    public final void selectWidth(int newValue) {
        // Reselecting the current width does nothing, and no callback is sent.
        if (selectedWidth == newValue) return;
        this.selectedWidth = newValue;
        // All four are cleared first so at most one icon ends up selected.
        widthSmallIcon.setSelected(false);
        widthNormalIcon.setSelected(false);
        widthLargeIcon.setSelected(false);
        widthHugeIcon.setSelected(false);
        // A value outside 1 to 4 is still stored. It clears every icon's selection and notifies
        // nobody.
        switch (newValue) {
            case 1:
                widthSmallIcon.setSelected(true);
                // The listener is read on each call. When it is still null during onCreateView's
                // selectWidth(2), the value 2 is stored anyway, so a later tap on normal sends
                // nothing until another width is picked first.
                if (listener != null) {
                    CutpasteScrawlCallback scrawlCallback = (CutpasteScrawlCallback) this.listener;
                    scrawlCallback.onWidthSelected(0);
                }
                break;
            case 2:
                widthNormalIcon.setSelected(true);
                if (this.listener != null) {
                    CutpasteScrawlCallback scrawlCallback = (CutpasteScrawlCallback) this.listener;
                    scrawlCallback.onWidthSelected(1);
                }
                break;
            case 3:
                widthLargeIcon.setSelected(true);
                if (this.listener != null) {
                    CutpasteScrawlCallback scrawlCallback = (CutpasteScrawlCallback) this.listener;
                    scrawlCallback.onWidthSelected(2);
                }
                break;
            case 4:
                // The huge button's value 4 is sent as 3, the top of the listener's 0 to 3 range.
                widthHugeIcon.setSelected(true);
                if (this.listener != null) {
                    CutpasteScrawlCallback scrawlCallback = (CutpasteScrawlCallback) this.listener;
                    scrawlCallback.onWidthSelected(3);
                }
                break;
        }
    }
}
