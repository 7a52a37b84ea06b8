/*
 * A Fresco postprocessor that builds its output from a filter described by a config file. process
 * parses the item's filter path into a ParcelableRecord, decodes the record's two optional byte
 * arrays into bitmaps, and passes them with the record's path, description and strength to
 * BitmapFilter.applyFilter. The rendered bitmap is copied into a reference from Fresco's bitmap
 * factory. The cache key joins the image type and the filter id, so results are cached separately
 * per filter.
 */
package com.belribex.lolicam;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.facebook.cache.common.CacheKey;
import com.facebook.common.references.CloseableReference;
import com.facebook.imagepipeline.bitmaps.PlatformBitmapFactory;
import com.facebook.imagepipeline.request.BasePostprocessor;

/**
 * 后处理器，滤镜相关
 */

public class FilterPosterProcessor extends BasePostprocessor {

    public Context context;
    public FilterParams filterItem;
    public BitmapFilter filterRenderer;
    public String cacheKey;

    public FilterPosterProcessor(Context context, FilterParams filterItem, BitmapFilter filterRenderer, int imageType) {
        this.context = context;
        this.filterItem = filterItem;
        this.filterRenderer = filterRenderer;
        // Image type and filter id are concatenated, e.g. type 2 and id 15 give
        // "FilterPosterProcessor215".
        cacheKey = "FilterPosterProcessor" + imageType + filterItem.getId();
    }

    @Override
    public String getName() {
        return FilterPosterProcessor.class.getName();
    }

    @Override
    public CloseableReference<Bitmap> process(Bitmap sourceBitmap, PlatformBitmapFactory factory) {
        ParcelableRecord filterData = FilterConfigParser.parseFilter(context, filterItem.getFilterPath());

        // A zero progress is replaced by the item's intensity, but only when the record carries at
        // least one byte array.
        if ((filterData.data != null || filterData.payload != null) && filterData.progress == 0.0f) {
            filterData.progress = filterItem.getIntensity();
        }
        byte[] src = filterData.data;
        byte[] dst = filterData.payload;
        Bitmap maskBitmap = src == null ? null : BitmapFactory.decodeByteArray(src, 0, src.length);
        Bitmap targetBitmap = dst != null ? BitmapFactory.decodeByteArray(dst, 0, dst.length) : null;
        CloseableReference<Bitmap> reference = factory.createBitmap(filterRenderer.applyFilter(maskBitmap, targetBitmap,
                filterData.path, filterData.description, filterData.progress, null));
        // cloneOrNull gives the caller its own reference. The finally then closes the local one,
        // so only the returned reference keeps the bitmap alive.
        try {
            return CloseableReference.cloneOrNull(reference);
        } finally {
            if (reference != null) {
                reference.close();
            }
        }
    }

    @Override
    public CacheKey getPostprocessorCacheKey() {
        return new StringKey(cacheKey);
    }

}
