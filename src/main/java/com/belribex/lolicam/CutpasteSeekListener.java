/*
 * Connects filter-panel callbacks to the cut-paste screen by writing straight into the activity's
 * shared fields and into its canvas and adjust fragments. When the slider moves, the position is
 * scaled into the current filter config, and user drags also push it to the recorder controller
 * and request a render. Selecting a filter parses its config for both the activity and the canvas
 * fragment, merges the filter's blur, aberration and vignette with effects the user set by hand,
 * then refreshes the adjust panel and applies the result. Resetting drops the filter but keeps
 * hand-set effects.
 */
package com.belribex.lolicam;

import android.util.Log;
import android.widget.SeekBar;

public class CutpasteSeekListener implements FilterFragment.FilterCallback {
    public final CutpasteActivity activity;

    public CutpasteSeekListener(CutpasteActivity cutpasteActivity) {
        this.activity = cutpasteActivity;
    }

    @Override // com.belribex.lolicam.FilterFragment.FilterCallback
    public void onProgressChanged(SeekBar seekBar, int seekBarProgress, boolean fromUser) {
        // The slider position is divided by 100, e.g. position 75 gives 0.75.
        float progress = seekBarProgress / 100.0f;
        Log.e("requestRender", "progress : " + seekBarProgress);
        if (this.activity.currentFilter != null) {
            ParcelableRecord filterConfig = this.activity.currentFilter;
            // The fraction is stored only on configs that carry data or a payload; any other
            // config keeps its old progress.
            if (filterConfig.data != null || filterConfig.payload != null) {
                this.activity.currentFilter.progress = progress;
            }
        }
        // Only user drags reach the renderer; calls with fromUser false stop after the progress is
        // stored.
        if (this.activity.canvasFragment != null && this.activity.currentFilter != null && fromUser) {
            float intensity = this.activity.currentFilter.progress;
            if (this.activity.canvasFragment.recorderController != null) {
                this.activity.canvasFragment.recorderController.setIntensity(intensity);
                this.activity.canvasFragment.recorderController.requestRender();
            }
        }
    }

    @Override // com.belribex.lolicam.FilterFragment.FilterCallback
    public void onFilterSelected(FilterParams filterParams) {
        boolean hasRenderer;
        boolean userVignette;
        // hasRenderer is false only when a canvas fragment exists without a recorder controller; a
        // null canvas fragment still counts as true, so the whole selection runs.
        if (this.activity.canvasFragment != null && this.activity.canvasFragment.recorderController == null) {
            hasRenderer = false;
        } else {
            hasRenderer = true;
        }
        if (hasRenderer) {
            // canShowAd is cleared before showLightFilter, so that call happens once until
            // something sets the flag again.
            if (this.activity.canShowAd) {
                this.activity.canShowAd = false;
                this.activity.showLightFilter();
            }
            this.activity.filterInfo = filterParams;
            // The config is parsed afresh from the filter path on every selection, replacing
            // whatever progress the previous filter held.
            this.activity.currentFilter = FilterConfigParser.parseFilter(this.activity, filterParams.getFilterPath());
            ParcelableRecord filterConfig = this.activity.currentFilter;
            if (filterConfig.data != null || filterConfig.payload != null) {
                ParcelableRecord parsedConfig = this.activity.currentFilter;
                // A progress already present in the parsed config wins; the filter's default
                // intensity fills in only when that progress is exactly zero.
                if (parsedConfig.progress == 0.0f) {
                    this.activity.currentFilter.progress = filterParams.getIntensity();
                }
            }
            ParcelableRecord seekConfig = this.activity.currentFilter;
            if (seekConfig.data != null || seekConfig.payload != null) {
                // The slider shows the stored fraction in hundredths, e.g. 0.6 sets 60 (the cast
                // truncates); configs with neither data nor payload show 0.
                this.activity.filterFragment.alphaSeekBar.setProgress((int) (this.activity.currentFilter.progress * 100.0f));
            } else {
                this.activity.filterFragment.alphaSeekBar.setProgress(0);
            }
            boolean userBlur = false;
            boolean userAberration = false;
            userVignette = false;
            if (this.activity.adjustFragment != null && this.activity.adjustFragment.filterItems != null) {
                // For each adjust item, mode 12 drives blur, 15 aberration and 9 vignette. A
                // hand-set effect keeps the user's value and its flag stays true, unless the
                // filter gives a nonzero value, which then overrides it and clears the flag. An
                // item not set by hand always takes the filter's value. Values are scaled by 100,
                // e.g. 0.35 becomes 35.
                for (EffectConfig cameraEffect : this.activity.adjustFragment.filterItems) {
                    if (cameraEffect.getMode() == 12) {
                        if (cameraEffect.isFromUser()) {
                            this.activity.isAdShown = true;
                            if (filterParams.getBlurIntensity() != 0.0f) {
                                this.activity.isAdShown = false;
                                this.activity.adjustment.blur = (int) (filterParams.getBlurIntensity() * 100.0f);
                            }
                            userBlur = true;
                        } else {
                            this.activity.isAdShown = false;
                            this.activity.adjustment.blur = (int) (filterParams.getBlurIntensity() * 100.0f);
                        }
                    }
                    if (cameraEffect.getMode() == 15) {
                        if (cameraEffect.isFromUser()) {
                            this.activity.isSaving = true;
                            if (filterParams.getAberration() != 0.0f) {
                                this.activity.isSaving = false;
                                this.activity.adjustment.aberration = (int) (filterParams.getAberration() * 100.0f);
                            }
                            userAberration = true;
                        } else {
                            this.activity.isSaving = false;
                            this.activity.adjustment.aberration = (int) (filterParams.getAberration() * 100.0f);
                        }
                    }
                    if (cameraEffect.getMode() == 9) {
                        if (cameraEffect.isFromUser()) {
                            this.activity.isBusy = true;
                            if (filterParams.getVignette() != 0.0f) {
                                this.activity.isBusy = false;
                                this.activity.adjustment.vignette = (int) (filterParams.getVignette() * 100.0f);
                            }
                            userVignette = true;
                        } else {
                            this.activity.isBusy = false;
                            this.activity.adjustment.vignette = (int) (filterParams.getVignette() * 100.0f);
                        }
                    }
                }
            }
            if (this.activity.canvasFragment != null) {
                // Records which of blur, aberration and vignette the user set by hand, in that
                // order, for the canvas merge below.
                boolean[] userEffects = new boolean[]{userBlur, userAberration, userVignette};
                if (this.activity.canvasFragment.recorderController != null) {
                    this.activity.canvasFragment.localFilter = filterParams;
                    // The canvas fragment gets its own config, parsed with its host activity as
                    // context, and the same zero-progress fallback is applied to it.
                    this.activity.canvasFragment.filterSettings = FilterConfigParser.parseFilter(this.activity.canvasFragment.getActivity(), filterParams.getFilterPath());
                    ParcelableRecord filterSettings = this.activity.canvasFragment.filterSettings;
                    if (filterSettings.data != null || filterSettings.payload != null) {
                        ParcelableRecord settingsConfig = this.activity.canvasFragment.filterSettings;
                        if (settingsConfig.progress == 0.0f) {
                            settingsConfig.progress = filterParams.getIntensity();
                        }
                    }
                    // A zero filter blur overwrites the canvas blur only when the user has not set
                    // blur; a nonzero filter blur always overwrites it.
                    if (filterParams.getBlurIntensity() == 0.0f) {
                        if (!userEffects[0]) {
                            this.activity.canvasFragment.filterParams.blur = (int) (filterParams.getBlurIntensity() * 100.0f);
                        }
                    } else {
                        this.activity.canvasFragment.filterParams.blur = (int) (filterParams.getBlurIntensity() * 100.0f);
                    }
                    // Aberration follows the blur rule for zero. A nonzero value is applied as is
                    // when the user set aberration or the package name differs, and negated
                    // otherwise, e.g. 0.2 becomes -20.
                    if (filterParams.getAberration() == 0.0f) {
                        if (!userEffects[1]) {
                            this.activity.canvasFragment.filterParams.aberration = (int) (filterParams.getAberration() * 100.0f);
                        }
                    } else if (!userEffects[1] && LoliCamApplication.instance.getPackageName().equals("com.belribex.lolicam")) {
                        // This package build applies the filter's aberration inverted
                        this.activity.canvasFragment.filterParams.aberration = (int) (filterParams.getAberration() * -100.0f);
                    } else {
                        this.activity.canvasFragment.filterParams.aberration = (int) (filterParams.getAberration() * 100.0f);
                    }
                    // Vignette follows the same rule as blur.
                    if (filterParams.getVignette() == 0.0f) {
                        if (!userEffects[2]) {
                            this.activity.canvasFragment.filterParams.vignette = (int) (filterParams.getVignette() * 100.0f);
                        }
                    } else {
                        this.activity.canvasFragment.filterParams.vignette = (int) (filterParams.getVignette() * 100.0f);
                    }
                    // The merged config and parameters go to the canvas fragment in one call,
                    // after all three fields are set.
                    this.activity.canvasFragment.applyFilterSettings(this.activity.canvasFragment.filterSettings, this.activity.canvasFragment.filterParams);
                }
            }
            if (this.activity.adjustFragment != null) {
                // Syncs the adjust panel with the merged activity values and the three per-effect
                // flags.
                this.activity.adjustFragment.updateFilterIntensities(this.activity.adjustment.blur, this.activity.adjustment.aberration, this.activity.adjustment.vignette, this.activity.isAdShown, this.activity.isSaving, this.activity.isBusy);
            }
            // A stored camera filter progress overrides the filter's intensity. For example, 40
            // sets the slider to 40 and the stored fraction to 0.4, and the renderer is updated
            // here because this is not a user drag.
            if (this.activity.cameraFilterSet) {
                this.activity.filterFragment.alphaSeekBar.setProgress(this.activity.cameraFilterProgress);
                float blingProgress = this.activity.cameraFilterProgress / 100.0f;
                ParcelableRecord blingConfig = this.activity.currentFilter;
                if (blingConfig.data != null || blingConfig.payload != null) {
                    this.activity.currentFilter.progress = blingProgress;
                }
                if (this.activity.canvasFragment != null) {
                    float intensity = this.activity.currentFilter.progress;
                    if (this.activity.canvasFragment.recorderController != null) {
                        this.activity.canvasFragment.recorderController.setIntensity(intensity);
                        this.activity.canvasFragment.recorderController.requestRender();
                    }
                }
            }
        }
    }

    @Override // com.belribex.lolicam.FilterFragment.FilterCallback
    public void onFilterReset() {
        // With the config cleared, later slider moves neither store progress nor render, because
        // onProgressChanged checks currentFilter for null.
        this.activity.currentFilter = null;
        this.activity.filterInfo = null;
        if (this.activity.adjustFragment != null && this.activity.adjustFragment.filterItems != null) {
            for (EffectConfig cameraEffect : this.activity.adjustFragment.filterItems) {
                // Effects not set by hand drop to zero and their flag is cleared; hand-set ones
                // keep their value and get the flag set.
                if (cameraEffect.getMode() == 12) {
                    if (!cameraEffect.isFromUser()) {
                        this.activity.adjustment.blur = 0.0f;
                        this.activity.isAdShown = false;
                    } else {
                        this.activity.isAdShown = true;
                    }
                }
                if (cameraEffect.getMode() == 15) {
                    if (!cameraEffect.isFromUser()) {
                        this.activity.adjustment.aberration = 0.0f;
                        this.activity.isSaving = false;
                    } else {
                        this.activity.isSaving = true;
                    }
                }
                if (cameraEffect.getMode() == 9) {
                    if (!cameraEffect.isFromUser()) {
                        this.activity.adjustment.vignette = 0.0f;
                        this.activity.isBusy = false;
                    } else {
                        this.activity.isBusy = true;
                    }
                }
            }
            this.activity.adjustFragment.updateFilterIntensities(this.activity.adjustment.blur, this.activity.adjustment.aberration, this.activity.adjustment.vignette, this.activity.isAdShown, this.activity.isSaving, this.activity.isBusy);
        }
        if (this.activity.canvasFragment != null) {
            // Passes a null config together with the activity's adjustment values instead of the
            // canvas fragment's own filterParams, then drops the canvas's back bitmap and filter
            // state.
            this.activity.canvasFragment.applyFilterSettings(null, this.activity.adjustment);
            this.activity.canvasFragment.backBitmap = null;
            this.activity.canvasFragment.filterSettings = null;
            this.activity.canvasFragment.localFilter = null;
        }
    }
}
