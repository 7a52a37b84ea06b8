/*
 * Grid adapter for a photo picker that shows image files as square Fresco thumbnails, three per
 * row. When a boolean resource is set, setItems inserts a blank PhotoItem at position 0.
 * getViewType maps that slot to type 0, and onBindItem fills it with a drawable resource instead
 * of a file. Cell sizes are computed once from the screen width in the constructor.
 */
package com.belribex.lolicam;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.belribex.vapor.R;

import java.util.List;

public class SelectPhotoAdapter extends MultiTypeRecyclerAdapter<PhotoItem> {

    public Context context;
    public int padding ;
    public int itemSize;
    public boolean showCamera;

    public SelectPhotoAdapter(Context context) {
        super(context);

        this.context = context;

        WindowManager wm = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);

        int screenwidth = wm.getDefaultDisplay().getWidth();
        int screenhight = wm.getDefaultDisplay().getHeight();
        // The padding resource is an integer in dp, converted here to pixels.
        padding = AppUtils.dipToPx(this.context , this.context.getResources().getInteger(R.integer.select_photo_recycle_item_padding));

        // Integer division of the width left after padding on both sides. Example: 1080 px wide
        // with 10 px padding gives (1080 - 20) / 3 = 353 px per cell.
        itemSize = (screenwidth - (padding *2)) / 3;

        // When true, position 0 is treated as the camera cell.
        showCamera = this.context.getResources().getBoolean(R.bool.navigation_activity);

    }

    @Override
    public ImageSize[] getViewTypes() {
        // Both types use the same layout; they differ only in what onBindItem loads into it.
        return new ImageSize[]{
                new ImageSize(0, R.layout.fragment_selectphoto_item),
                new ImageSize(1, R.layout.fragment_selectphoto_item)
        };
    }

    @Override
    public int getViewType(int position) {
        // Type 0 exists only at position 0 and only with showCamera, matching where setItems puts
        // the placeholder; the two must stay in step.
        if (showCamera){
            if (position == 0) {
                return 0;
            }
        }

        return 1;
    }

    @Override
    public void onBindItem(int i, View view, int type, PhotoItem o) {
        final PhotoItem photoItem = (PhotoItem) o;
        if (type == 0 || type == 1){
            SimpleDraweeView pic = (SimpleDraweeView) ShapeFactory.findView(view, R.id.simp_pic);
            ViewGroup.LayoutParams params = pic.getLayoutParams();
            // The image is the cell size minus padding on both sides, so a 353 px cell with 10 px
            // padding gives a 333 px square.
            params.height = params.width = itemSize - (padding * 2);
            pic.setLayoutParams(params);

            ImageRequest imageRequest = null;

            // Decoding is downsampled to about 100 dp square, which bounds bitmap size regardless
            // of the cell size.
            int size = AppUtils.dipToPx(context, 100);

            if (type == 1) {
                ImageRequestBuilder requestBuilder = ImageRequestBuilder.newBuilderWithSource(Uri.parse("file://" + photoItem.getPath() + ""));
                requestBuilder.setCacheChoice(ImageRequest.CacheChoice.DEFAULT);
                requestBuilder.setResizeOptions(new ResizeOptions(size, size));
                imageRequest = requestBuilder.build();
            } else {
                ImageRequestBuilder requestBuilder = ImageRequestBuilder.newBuilderWithResourceId(R.drawable.home_pictures);
                requestBuilder.setCacheChoice(ImageRequest.CacheChoice.DEFAULT);
                requestBuilder.setResizeOptions(new ResizeOptions(size, size));
                imageRequest = requestBuilder.build();
            }

            PipelineDraweeControllerBuilder builder = Fresco.newDraweeControllerBuilder();
            builder.setImageRequest(imageRequest);
            // Passing the previous controller lets Fresco reuse it when the view is recycled.
            builder.setOldController(pic.getController());

            pic.setController(builder.build());
        }
    }

    @Override
    public void onItemClick(View view, int i) {

    }

    @Override
    public void setItems(List list, boolean b) {
        items.clear();
        items.addAll(list);
        // b controls the full refresh; without it, only the camera insertion below is notified, if
        // any.
        if (b) {
            notifyDataSetChanged();
        }

        // The placeholder is added after the refresh, so the camera cell takes position 0 and
        // shifts every photo by one; notifyItemInserted(0) reports that shift.
        if (showCamera) {
            PhotoItem photoItem = new PhotoItem();
            items.add(0, photoItem);
            notifyItemInserted(0);
        }

    }
}
