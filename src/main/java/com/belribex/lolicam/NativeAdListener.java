/*
 * Puts the first loaded ad into NativeAdFragment's card views, makes the card visible and reports
 * the card's exposure to the ad's data object.
 */
package com.belribex.lolicam;

import android.view.View;

import java.util.List;

/**
 * Fills NativeAdFragment's card with the first loaded ad and shows it.
 */
public class NativeAdListener implements AdLoadListener {
    public final NativeAdFragment fragment;

    public NativeAdListener(NativeAdFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onAdLoaded(List<AdConfig> ads) {
        // Only the first ad is used. The list comes in non-empty, because NativeAdBuilder skips
        // empty batches.
        final AdConfig ad = ads.get(0);
        // A fragment with no activity no longer has usable views, so the ad is dropped.
        if (fragment.getActivity() == null) {
            return;
        }
        fragment.adConfig = ad;
        ImageLoader.getInstance().displayImage(ad.getImageUrl(), fragment.bannerImage);
        ImageLoader.getInstance().displayImage(ad.getIconUrl(), fragment.iconImage);
        fragment.titleText.setText(ad.getAdName());
        fragment.updateButton.setText(ShapeFactory.getButtonText(ad));
        fragment.updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The SDK's data object handles the click.
                ad.nativeData.onClicked(v);
            }
        });
        fragment.adContainer.setVisibility(View.VISIBLE);
        // Exposure is reported only after the card is visible.
        ad.nativeData.onExposured(fragment.adContainer);
    }
}
