package com.belribex.lolicam;

/**
 * GL-thread task that sets the strength of the lookup and overlay passes.
 */
public class SetIntensityTask implements Runnable {
    public final CameraFilterRenderer renderer;
    public final float intensity;

    public SetIntensityTask(CameraFilterRenderer renderer, float intensity) {
        this.renderer = renderer;
        this.intensity = intensity;
    }

    @Override
    public void run() {
        CameraFilterRenderer.setFilterStrength(renderer, intensity);
    }
}
