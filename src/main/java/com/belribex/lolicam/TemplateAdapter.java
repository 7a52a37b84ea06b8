package com.belribex.lolicam;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.belribex.vapor.R;

/**
 * The sticker strip: view type 0 is the "more" entry (a null item) with its new badge, type 1 a
 * sticker, bundled (AssetSticker, previewed from its .wf file) or from the server (TypedFileItem,
 * previewed from its thumb URL).
 */
public class TemplateAdapter extends MultiTypeRecyclerAdapter<Object> {
    public final Context context;
    public boolean isPro;

    public TemplateAdapter(Context context) {
        super(context);
        this.context = context;
        isPro = StringUtils.checkConfigEnabled(context, R.string.app_secret);
    }

    @Override
    public ImageSize[] getViewTypes() {
        return new ImageSize[]{new ImageSize(0, R.layout.activity_cutpaste_zip_more_item),
                new ImageSize(1, R.layout.activity_cutpaste_sticker_item)};
    }

    @Override
    public int getViewType(int position) {
        return items.get(position) == null ? 0 : 1;
    }

    @Override
    public void onItemClick(View itemView, int viewType) {
    }

    @Override
    public void onBindItem(int position, View itemView, int viewType, Object item) {
        if (viewType == 0) {
            TextView more = (TextView) itemView.findViewById(R.id.txt_more);
            more.setText(context.getResources().getString(R.string.cutpast_muban_more));
            itemView.findViewById(R.id.igv_temple_new)
                    .setVisibility(UserInfoStore.stickerNewShow == 1L ? View.VISIBLE : View.GONE);
            return;
        }
        SimpleDraweeView preview = (SimpleDraweeView) itemView.findViewById(R.id.sim_sticker);
        ImageView lock = (ImageView) itemView.findViewById(R.id.iv_filter_lock);
        lock.setVisibility(View.GONE);
        if (item instanceof TypedFileItem) {
            preview.setImageURI(((TypedFileItem) item).getThumb());
        } else {
            // Bundled stickers keep their image in chunk (2, 1) of the .wf file.
            Bitmap bitmap = BitmapLoader2.decodeSampled(context, ((AssetSticker) item).getThumb(), 1, 2);
            preview.setImageBitmap(bitmap);
        }
    }
}
