/*
 * A Fresco controller listener that resizes a SimpleDraweeView once its final image is known. The
 * height is fixed by an integer dp resource, and the width keeps the image's aspect ratio.
 * Intermediate images and failures leave the view's size unchanged.
 */
package com.belribex.lolicam;

import android.graphics.drawable.Animatable;
import android.view.ViewGroup;

import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.belribex.vapor.R;

public class ImageLayoutListener extends BaseControllerListener<ImageInfo> {

    public final StickerAdapter holder;
    public final SimpleDraweeView imageView;
    public final ViewGroup.LayoutParams layoutParams;

    public ImageLayoutListener(StickerAdapter mindowholder, ViewGroup.LayoutParams laparams,
            SimpleDraweeView sdView) {
        this.holder = mindowholder;
        this.layoutParams = laparams;
        this.imageView = sdView;
    }

    @Override
    public void onFinalImageSet(String id, ImageInfo info, Animatable animatable) {
        // Without image info the view keeps its current layout params.
        if (info != null) {
            int height = info.getHeight();
            int width = info.getWidth();
            // The width is the pixel height scaled by the image's width over its height: with a
            // 100 dp resource at density 2 (200 px) and a 300x150 image, width = 200 * 300 / 150 =
            // 400.
            this.layoutParams.width = (int) ((((float) (AppUtils.dipToPx(this.holder.context,
                    (float) this.holder.context.getResources()
                            .getInteger(R.integer.scrawl_list_image_height)) * width)) / ((float) height)));
            this.layoutParams.height = AppUtils.dipToPx(this.holder.context,
                    (float) this.holder.context.getResources()
                            .getInteger(R.integer.scrawl_list_image_height));
            this.imageView.setLayoutParams(this.layoutParams);
        }
    }

    @Override
    public void onIntermediateImageSet(final String id, ImageInfo info) {
    }

    @Override
    public void onFailure(String id, Throwable throwable) {
    }
}
