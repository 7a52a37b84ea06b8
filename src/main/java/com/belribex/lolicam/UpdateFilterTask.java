package com.belribex.lolicam;

/**
 * GL-thread task that hands a filter and the adjustments to the camera renderer: lookup image,
 * overlay image with its blend mode and scale type, intensity, then the adjustment values. A null
 * filter turns the lookup and overlay passes off.
 */
public class UpdateFilterTask implements Runnable {
    public final CameraFilterRenderer renderer;
    public final ParcelableRecord filter;
    public final AdjustParams adjustment;

    public UpdateFilterTask(CameraFilterRenderer renderer, ParcelableRecord filter, AdjustParams adjustment) {
        this.renderer = renderer;
        this.filter = filter;
        this.adjustment = adjustment;
    }

    @Override
    public void run() {
        CameraFilterRenderer.setLutBitmap(renderer, filter == null ? null : filter.data);
        CameraFilterRenderer.setBlendBitmap(renderer, filter == null ? null : filter.payload,
                filter == null ? null : filter.path, filter == null ? null : filter.description);
        CameraFilterRenderer.setFilterStrength(renderer, filter == null ? 0.0f : filter.progress);
        renderer.applyAdjustments(adjustment);
    }
}
