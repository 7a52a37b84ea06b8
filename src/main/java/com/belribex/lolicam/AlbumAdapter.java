/*
 * Shows albums in rows of one layout. getViewTypes and getViewType declare a single type 0, and
 * onBindItem fills each row's name, photo count and cover. The count comes from photoPaths, and
 * the cover is loaded through Fresco as a thumbnail.
 */
package com.belribex.lolicam;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.belribex.vapor.R;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import java.io.File;

/**
 * The picker's album list: cover, name and photo count of each album. A tap (through
 * onItemClickListener) shows that album's photos.
 */
public class AlbumAdapter extends MultiTypeRecyclerAdapter<Album> {
    public final Context context;

    public AlbumAdapter(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public ImageSize[] getViewTypes() {
        // The single entry pairs type 0 with list_item_album, the type getViewType returns for
        // every position.
        return new ImageSize[]{new ImageSize(0, R.layout.list_item_album)};
    }

    @Override
    public int getViewType(int position) {
        return 0;
    }

    @Override
    public void onItemClick(View itemView, int viewType) {
    }

    @Override
    public void onBindItem(int position, View itemView, int viewType, Album album) {
        ((TextView) itemView.findViewById(R.id.album_name)).setText(album.getName());
        ((TextView) itemView.findViewById(R.id.album_count)).setText(String.valueOf(album.getPhotoPaths().size()));
        SimpleDraweeView cover = itemView.findViewById(R.id.album_cover);
        if (album.getCoverPath() != null) {
            // A 60 dp square; on a density-3 screen (int)(60*3+0.5) gives 180, so Fresco can
            // decode a 180 x 180-pixel thumbnail instead of the full photo.
            int size = AppUtils.dipToPx(context, 60);
            // Passing the old controller lets Fresco reuse it when a recycled row is bound again.
            cover.setController(Fresco.newDraweeControllerBuilder()
                    .setImageRequest(ImageRequestBuilder.newBuilderWithSource(Uri.fromFile(new File(album.getCoverPath())))
                            .setResizeOptions(new ResizeOptions(size, size)).build())
                    .setOldController(cover.getController()).build());
        }
    }
}
