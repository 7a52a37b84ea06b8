/*
 * Handles taps on the effect list of FilterListFragment2. A paid effect tapped without pro status
 * logs analytics and opens the payment screen instead of applying the effect. Otherwise the tap
 * records the selection, centres the row, repaints the old and new rows, shows the one seek bar
 * that fits the effect, and pushes the choice to the canvas fragment.
 */
package com.belribex.lolicam;

import android.view.View;

import com.belribex.anycam.binding.PaymentActivity;
import com.belribex.vapor.R;

public class FilterItemClickListener implements MultiTypeRecyclerAdapter.OnItemClickListener {

    public final FilterListFragment2 fragment;

    public FilterItemClickListener(FilterListFragment2 fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(View view, int position) {
        FilterListFragment2 f = this.fragment;
        f.getActivity();

        f.getActivity().getResources().getBoolean(R.bool.is_google_play_edition);
        f.getActivity().getResources().getString(R.string.app_id);
        f.getActivity().getResources().getString(R.string.app_secret);

        // f.isGooglePlay is kept in step with ProUtils.isPro() and serves as the pro flag below.
        final boolean isProNow = ProUtils.isPro();
        if (f.isGooglePlay != isProNow) {
            f.isGooglePlay = isProNow;
        }

        final EffectConfig effect = f.adapter.items.get(position);
        // Paid effects are blocked unless the refreshed pro flag is set, and the tap returns
        // before any selection state changes.
        if (!effect.isFree() && !f.isGooglePlay) {
            String fromName = "";
            final int mode = effect.getMode();
            // Only modes 15, 17 and 19 get a source label; any other mode logs an empty one.
            switch (mode) {
                case 15:
                    fromName = "从调节-胶片";
                    break;
                case 17:
                    fromName = "从编辑Bling";
                    break;
                case 19:
                    fromName = "从调节-干扰";
                    break;
                default:
                    break;
            }

            // The proTestType preference splits users into two analytics buckets: a value of 0
            // logs test_a, and any other value logs test_b.
            if (PreferenceHelper.getIntPref(f.getContext(), "proTestType") == 0) {
                Analytics.logEvent(f.getActivity(), "pro_introduction_test_a", fromName);
            } else {
                Analytics.logEvent(f.getActivity(), "pro_introduction_test_b", fromName);
            }

            Analytics.logEvent(f.getActivity(), "pro_new_introduction", "从编辑Bling");

            PaymentActivity.startWithAnimation(f.getActivity(), fromName);
            return;
        }

        f.selectedFilter = effect;

        // Centres the tapped row, passing 58.5dp converted to pixels as the offset.
        AppUtils.scrollToCenter(f.recyclerView, position, AppUtils.dipToPx(f.getActivity(), 58.5f));

        final AdjustmentItemAdapter adapter = f.adapter;
        int lastSelectedIndex = adapter.selectedIndex;
        adapter.selectedIndex = position;
        // Rows repaint only when the selection actually moves, and -1 means nothing was selected
        // before. Moving from row 2 to row 5 rebinds rows 2 and 5.
        if (lastSelectedIndex != position) {
            if (lastSelectedIndex != -1) {
                adapter.notifyItemChanged(lastSelectedIndex);
            }
            adapter.notifyItemChanged(position);
        }

        // Picks the seek bar from the effect: doubleEndIntensity 2 uses blingSeekBar, 1 uses
        // startPointSeekBar, mode 17 uses filterSeekBar seeded from seekValue, and all other
        // effects use filterSeekBar with the effect's own intensity.
        if (f.selectedFilter.getDoubleEndIntensity() == 2) {
            f.filterSeekBar.setVisibility(View.INVISIBLE);
            f.blingSeekBar.setVisibility(View.VISIBLE);
            // seekValue is a fraction scaled by 100 for the bar, so 0.35 shows as 35. Zero means
            // no stored value, and the effect's default intensity is used instead.
            if (f.seekValue != 0.0f) {
                f.blingSeekBar.setProgress(f.seekValue * 100.0f);
            } else {
                f.blingSeekBar.setProgress(f.selectedFilter.getIntensity());
            }
            f.startPointSeekBar.setVisibility(View.INVISIBLE);

        } else if (f.selectedFilter.getDoubleEndIntensity() == 1) {
            f.filterSeekBar.setVisibility(View.INVISIBLE);
            f.startPointSeekBar.setProgress(f.selectedFilter.getIntensity());
            f.startPointSeekBar.setVisibility(View.VISIBLE);
            f.blingSeekBar.setVisibility(View.INVISIBLE);

        } else if (f.selectedFilter.getMode() == 17) {
            if (f.seekValue != 0.0f) {
                // The int cast truncates, so 0.357 becomes 35.
                f.filterSeekBar.setProgress((int) (f.seekValue * 100.0f));
            } else {
                f.filterSeekBar.setProgress((int) f.selectedFilter.getIntensity());
            }
            f.startPointSeekBar.setVisibility(View.INVISIBLE);
            f.filterSeekBar.setVisibility(View.VISIBLE);
            f.blingSeekBar.setVisibility(View.INVISIBLE);

        } else {
            f.startPointSeekBar.setVisibility(View.INVISIBLE);
            f.filterSeekBar.setProgress((int) f.selectedFilter.getIntensity());
            f.filterSeekBar.setVisibility(View.VISIBLE);
            f.blingSeekBar.setVisibility(View.INVISIBLE);
        }

        // The cast assumes changeListener is a FilterChangeCallback.
        if (f.changeListener != null) {
            ((FilterChangeCallback) f.changeListener).activity.canvasFragment.filterApplied = f.selectedFilter;
        }
    }
}
