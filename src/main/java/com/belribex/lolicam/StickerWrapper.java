package com.belribex.lolicam;

import android.content.Context;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;

import java.io.File;

/**
 * Shows an animated (GIF or APNG) sticker: the file plays in a drawee view, and a hidden
 * StickerItem on top of it takes the gestures; the canvas moves the drawee after the sticker
 * through updateLayout.
 */
public class StickerWrapper extends FrameLayout {
    public final StickerItem sticker;
    public final SimpleDraweeView simView;
    public final String path;
    public final String type;

    public StickerWrapper(Context context, StickerItem sticker, String path, String type) {
        super(context);
        this.sticker = sticker;
        this.path = path;
        this.type = type;
        // Spans the sticker canvas, so the sticker inside keeps the canvas's coordinates.
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        simView = new SimpleDraweeView(context);
        addView(simView, new LayoutParams(0, 0));
        simView.setController(Fresco.newDraweeControllerBuilder()
                .setUri(Uri.fromFile(new File(path)))
                .setAutoPlayAnimations(true)
                .build());
        addView(sticker);
    }

    /** Alpha in percent, as the sticker's alpha panel gives it. */
    public void setSimVAlph(float alpha) {
        simView.setAlpha(alpha / 100.0F);
    }

    /** Places the animation on the sticker's box: position, size, rotation and alpha. */
    public void updateLayout(Float top, Float left, Float degrees, Float width, Float height, Float alpha,
                             Float centerX, Float centerY) {
        ViewGroup.LayoutParams params = simView.getLayoutParams();
        params.width = width.intValue();
        params.height = height.intValue();
        simView.setLayoutParams(params);
        simView.setX(left);
        simView.setY(top);
        simView.setPivotX(centerX - left);
        simView.setPivotY(centerY - top);
        simView.setRotation(degrees);
        setSimVAlph(alpha);
    }

    /**
     * Follows a flip of the hidden sticker (its message 17 comes after animateScale): the
     * animation is mirrored horizontally.
     */
    public void remove() {
        simView.setScaleX(-simView.getScaleX());
    }

    public void setTouchEnable(boolean enabled) {
        sticker.setTouchEnable(enabled);
    }
}
