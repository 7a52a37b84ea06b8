/*
 * Hosts a horizontal list of adjustment items with three seek bars and a floating progress label.
 * onCreateView inflates the layout and builds the item list: two package names each get a fixed
 * list of modes, and any other gets the default list. It then attaches the adapter and its click
 * listener and gives each seek bar its own listener, each holding this fragment. showSeekProgress
 * places the label over the bar and hideHandler hides it again. updateFilterIntensities pushes
 * values set elsewhere back into the items and the selected item's bar.
 */
package com.belribex.lolicam;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.belribex.lolicam.widget.BlingSeekBar;
import com.belribex.lolicam.widget.StartPointSeekBar;
import com.belribex.vapor.R;

import java.util.List;
import java.util.Locale;

public class FilterListFragment2 extends ScreenSizeFragment {

    /* 滤镜列表 */
    public AdjustmentItemAdapter adapter;
    /* 滤镜seekbar */
    public SeekBar filterSeekBar;
    public StartPointSeekBar startPointSeekBar;
    /* 显示进度的文字 */
    public TextView seekProgressText;
    /* 拖动进度条显示进度 */
    public RelativeLayout seekTitleLayout;
    /* 滤镜条布局 */
    public RelativeLayout seekBackgroundLayout;
    public BlingSeekBar blingSeekBar;
    /**
     * Message 1 hides the label; showSeekProgress removes any pending 1 before posting a new one,
     * so the label goes 1.5 s after the last call.
     */
    public Handler hideHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    seekTitleLayout.setVisibility(View.GONE);
                    break;
            }
        }
    };

    /**
     * Built in onCreateView; updateFilterIntensities iterates it, so that method must not run
     * before the view exists.
     */
    public List<EffectConfig> filterItems;

    public FilterChangeListener changeListener;

    public float seekValue;

    /**
     * Item whose value updateFilterIntensities mirrors into a seek bar; when null that step is
     * skipped.
     */
    public EffectConfig selectedFilter;
    public boolean isGooglePlay;
    public RecyclerView recyclerView;

    /**
     * isTrue treats progress as -100..100 and maps it to 0..100 by (p + 100) / 2, e.g. -40 becomes
     * 30, after the text already shows -40%. The fraction is clamped to 0.08..0.92 to keep the
     * label on screen, and the label is centred on it: barWidth 900 and textWidth 120 at 0.5 give
     * 450 - 60 = 390.
     */
    public static void showSeekProgress(FilterListFragment2 fragment, int progress, boolean isTrue) {
        fragment.seekTitleLayout.setVisibility(View.VISIBLE);

        // The bar spans the screen width less 36 dp; the label is taken as 48 dp wide.
        int barWidth = fragment.screenWidth
                - AppUtils.dipToPx(fragment.getActivity(), 36);
        int textWidth = AppUtils.dipToPx(fragment.getActivity(), 48);
        fragment.seekProgressText.setText(progress + "%");

        if (isTrue) {

            progress = (progress + 100) / 2;
        }

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) fragment.seekTitleLayout
                .getLayoutParams();
        float percent = progress / 100.f;
        if (percent < 0.08f) {
            percent = 0.08f;
        } else if (percent > 0.92f) {
            percent = 0.92f;
        }
        params.leftMargin = (int) (barWidth * percent - textWidth / 2);
        fragment.seekTitleLayout.setLayoutParams(params);

        fragment.hideHandler.removeMessages(1);
        fragment.hideHandler.sendEmptyMessageDelayed(1, 1500);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        final View layout = inflater.inflate(R.layout.fragment_abjustlist,
                container, false);

        recyclerView = (RecyclerView) layout.findViewById(R.id.rev_abjustlist);
        final LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        llm.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(llm);
        // Change animations are off, so items rebound after a change update in place without the
        // cross-fade.
        RecyclerView.ItemAnimator ItemAnimator = recyclerView.getItemAnimator();
        if (ItemAnimator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) ItemAnimator).setSupportsChangeAnimations(false);
        }
        // 滤镜
        if (getActivity().getPackageName().equals("com.belribex.vapor")) {
            filterItems = AppUtils.createAdjustFilters(getContext(), 15, 19, 20, 2, 3, 4, 8, 9, 7);
        } else if (getActivity().getPackageName().equals("com.belribex.lolicam")) {
            filterItems = AppUtils.createAdjustFilters(getContext(), 17, 21, 16, 2, 3, 6, 4, 8, 9, 7);
        } else {
            filterItems = AppUtils.createAdjustFilters(getContext());
        }

        adapter = new AdjustmentItemAdapter(this, getActivity());
        adapter.onItemClickListener = new FilterItemClickListener(this);

        recyclerView.setAdapter(adapter);
        adapter.setItems(filterItems, true);

        int marginTop = AppUtils.dipToPx(getActivity(), 6);
        int marginSides = AppUtils.dipToPx(getActivity(), 9);
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(
                marginSides, 0, marginSides, 0, marginTop, 0, marginTop, 0));

        filterSeekBar = (SeekBar) layout.findViewById(R.id.seekbar_filter);
        seekTitleLayout = (RelativeLayout) layout.findViewById(R.id.rl_seek_tit);
        seekBackgroundLayout = (RelativeLayout) layout.findViewById(R.id.rl_seek_bg);

        // The bar background is a black shape with corner radius 6, applied directly to the
        // background layout.
        ShapeBuilder shapebuilder = ShapeFactory.createShape();
        shapebuilder.setSolidColor("#000000");
        shapebuilder.setCornerRadius(getActivity(), 6);
        shapebuilder.applyTo(seekBackgroundLayout);

        seekProgressText = (TextView) layout.findViewById(R.id.txt_seek_pros);
        startPointSeekBar = (StartPointSeekBar) layout.findViewById(R.id.start_point_seekbar);
        blingSeekBar = (BlingSeekBar) layout.findViewById(R.id.seekbar_bling);
        getActivity();
        getActivity().getResources().getBoolean(R.bool.is_google_play_edition);
        getActivity().getResources().getString(R.string.app_id);
        getActivity().getResources().getString(R.string.app_secret);

        isGooglePlay = ProUtils.isPro();

        // blingSeekBar gets a click listener for its button rather than a progress listener.
        filterSeekBar.setOnSeekBarChangeListener(new SeekBarChangeListener(this));

        startPointSeekBar.setOnSeekBarChangeListener(new StartPointSeekListener(this));

        blingSeekBar.setOnSeekBtnClick(new SeekBarListener2(this));

        return layout;
    }

    /**
     * Applies the given intensities to the items of modes 12, 15 and 9 and
     * updates the seek bar of the selected item.
     */
    public void updateFilterIntensities(float brightness, float contrast, float vibrance, boolean isBrightnessTouch, boolean isContrastTouch, boolean isVibranceTouch) {

        // Every item with mode 12, 15 or 9 is updated, so several items of one mode all get the
        // same value; fromUser stores the matching touch flag.
        for (EffectConfig item : filterItems) {

            if (item.getMode() == 12) {
                item.setIntensity(brightness);
                item.setFromUser(isBrightnessTouch);
            }
            if (item.getMode() == 15) {
                item.setIntensity(contrast);
                item.setFromUser(isContrastTouch);
            }
            if (item.getMode() == 9) {
                item.setIntensity(vibrance);
                item.setFromUser(isVibranceTouch);
            }

        }

        // Only the selected item's bar moves: mode 15 uses startPointSeekBar, modes 12 and 9 use
        // filterSeekBar, and floats are truncated, e.g. 37.9 sets 37.
        if (selectedFilter != null && selectedFilter.getMode() == 12) {

            filterSeekBar.setProgress((int) (brightness));
        }
        if (selectedFilter != null && selectedFilter.getMode() == 15) {

            startPointSeekBar.setProgress((int) contrast);
        }
        if (selectedFilter != null && selectedFilter.getMode() == 9) {

            filterSeekBar.setProgress((int) (vibrance));
        }

    }

    @Override
    public void onLocaleChanged2(Locale locale) {
        // Rebinding every item redraws its texts for the new locale; adapter is still null before
        // onCreateView.
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    public interface FilterChangeListener {
        /** The selected item's value changed (progress in its bar's units). */
        void onIntensityChanged(EffectConfig effect, int progress);
    }

}
