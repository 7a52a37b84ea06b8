/*
 * Builds image requests from a URI or string and turns them into pipeline fetches. setUri or
 * setUriString stores the request on the builder. getDataSource maps the builder's cache level to
 * a pipeline request level and fetches the decoded image. buildController hands the stored request
 * to the pipeline's data source provider, and picks a decoded fetch when a low-resolution request
 * is attached.
 */
package com.belribex.lolicam;

import android.content.Context;
import android.net.Uri;

import java.util.Set;

public class DraweeControllerBuilder extends AbstractDraweeControllerBuilder {
    public Supplier<CloseableImage> dataSourceSupplier;
    public final ImagePipeline imagePipeline;
    public final AppComponents drawableFactory;

    public DraweeControllerBuilder(Context context, AppComponents drawableFactory, ImagePipeline imagePipeline, Set<RequestListener> boundControllerListeners) {
        super(context, boundControllerListeners);
        this.imagePipeline = imagePipeline;
        this.drawableFactory = drawableFactory;
    }

    public DraweeControllerBuilder setUri(Uri uri) {
        // A null URI clears any earlier request, so buildController then returns null.
        if (uri == null) {
            this.imageRequest = null;
        } else {
            ImageRequestBuilder2 requestBuilder = ImageRequestBuilder2.fromUri(uri);
            // Every request built here carries the default image options.
            requestBuilder.options = ImageOptions.DEFAULT;
            this.imageRequest = requestBuilder.build();
        }
        return this;
    }

    public DraweeControllerBuilder setUriString(String uri) {
        // An empty string is treated like null rather than parsed into an empty URI.
        if (uri == null || uri.isEmpty()) {
            return setUri(null);
        }
        return setUri(Uri.parse(uri));
    }

    @Override
    public DataSource getDataSource(Object request, Object callerContext, AbstractDraweeControllerBuilder.CacheLevel cacheLevel) {
        ImageRequest imageRequest = (ImageRequest) request;
        ImagePipeline imagePipeline = this.imagePipeline;
        ImageRequest.RequestLevel requestLevel = null;
        // Dispatches on the enum's ordinal, so reordering the cache level constants would change
        // which request level each one maps to; any level past the third throws.
        switch (cacheLevel.ordinal()) {
            case 0:
                requestLevel = ImageRequest.RequestLevel.FULL_FETCH;
                break;
            case 1:
                requestLevel = ImageRequest.RequestLevel.DISK_CACHE;
                break;
            case 2:
                requestLevel = ImageRequest.RequestLevel.BITMAP_MEMORY_CACHE;
                break;
            default:
                throw new RuntimeException("Cache level" + cacheLevel + "is not supported. ");
        }
        return imagePipeline.fetchDecodedImage(imageRequest, callerContext, requestLevel);
    }

    public final NamedItem buildController() {
        NamedItem namedItem;
        DraweeSource draweeSource = (DraweeSource) this.imagePipeline.dataSourceProvider;
        // Returns null when the pipeline has no provider or when no request was set.
        if (draweeSource == null || this.imageRequest == null) {
            namedItem = null;
        } else if (((ImageRequest) this.imageRequest).lowResRequest != null) {
            namedItem = draweeSource.fetchDecodedDataSource((ImageRequest) this.imageRequest, this.callerContext);
        } else {
            namedItem = draweeSource.fetchDataSource((ImageRequest) this.imageRequest, this.callerContext);
        }
        return namedItem;
    }
}
