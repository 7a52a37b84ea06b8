/*
 * Turns a CloseableReference holding ImageInfo into a Drawable and keeps a debug overlay in step
 * with it. getDrawable tries the custom factories, then defaultFactories, then
 * defaultDrawableFactory. That last factory wraps a BitmapImage in a BitmapDrawable, inside an
 * OrientedDrawable when rotation or orientation call for it, and hands other images to the
 * fallback factory. updateDebugDrawable refreshes the overlay's id, scale type and image size. It
 * runs from the constructor, setDataSourceSupplier, onAttach and getDrawable, but does nothing
 * unless attached is true.
 */
package com.belribex.lolicam;

import com.facebook.common.internal.Objects;

import com.facebook.common.internal.Preconditions;

import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.util.concurrent.Executor;

public class ImageDrawableFactory extends Controller {
	public static final Class<?> TAG_CLASS = ImageDrawableFactory.class;

	public boolean attached;

	public final Resources resources;
	/**
	 * Consulted only by defaultDrawableFactory, and only for images that are not BitmapImage.
	 */
	public final CloseableImage fallbackDrawableFactory;
	/**
	 * Tried before defaultFactories; when null, getDrawable goes straight on to defaultFactories.
	 */
	public Supplier<CloseableImage> customDrawableFactories;
	public final Supplier<CloseableImage> defaultFactories;
	public MemoryCache<NamedItem, ImageInfo> memoryCache;
	public NamedItem cacheKey;
	public Supplier2<DataSource<CloseableReference<ImageInfo>>> dataSourceSupplier;

	public ImageDrawableFactory(Resources resources, ControllerConfig config, final CloseableImage image, 
			Executor executor, MemoryCache<NamedItem,ImageInfo> memoryChache, 
			Supplier2<DataSource<CloseableReference<ImageInfo>>> dataSourceSuppliers, 
			final String id, 
			final NamedItem customCacheKey, 
			Object callerContext, 
			final Supplier<CloseableImage> defaultFactories) {
		super(config, executor, id, callerContext);
		this.resources = resources;
		this.fallbackDrawableFactory = image;
		this.memoryCache = memoryChache;
		this.cacheKey = customCacheKey;
		this.defaultFactories = defaultFactories;
		this.dataSourceSupplier = dataSourceSuppliers;
		this.updateDebugDrawable((ImageInfo) null);
	}

	/** A factory for creating Drawables. Used to produce the default drawable. */
	public final CloseableImage defaultDrawableFactory = new CloseableImage() {

		@Override
		public Drawable createDrawable(ImageInfo imageInfo) {
			if (imageInfo instanceof BitmapImage) {
				BitmapImage bitmapImage = (BitmapImage) imageInfo;
				BitmapDrawable bitmapDrawable = new BitmapDrawable(ImageDrawableFactory.this.resources,
						bitmapImage.bitmap);
				// A rotationAngle of 0 or -1 together with an orientation of 0 or 1 leaves the
				// bitmap drawable unwrapped. A rotationAngle of 90 wraps it in an
				// OrientedDrawable.
				final boolean rotated = (bitmapImage.rotationAngle != 0 && bitmapImage.rotationAngle != -1);
				final boolean reoriented = (bitmapImage.orientation != 1 && bitmapImage.orientation != 0);
				if (!rotated && !reoriented) {
					return bitmapDrawable;
				}
				return new OrientedDrawable(bitmapDrawable, bitmapImage.rotationAngle, bitmapImage.orientation);
			} else {
				// Returning null here makes getDrawable throw UnsupportedOperationException.
				if (ImageDrawableFactory.this.fallbackDrawableFactory != null
						&& ImageDrawableFactory.this.fallbackDrawableFactory.supportsImage(imageInfo)) {
					return ImageDrawableFactory.this.fallbackDrawableFactory.createDrawable(imageInfo);
				}
				return null;
			}
		}

		@Override
		public boolean supportsImage(final ImageInfo imageInfo) {
			// Always true, so this factory is offered every image and can fail only by returning a
			// null drawable.
			return true;
		}
	};

	@Override
	public String toString() {
		Objects.ToStringHelper toStringHelper = Objects.toStringHelper(this);
		toStringHelper.add("super", super.toString());
		toStringHelper.add("dataSourceSupplier", this.dataSourceSupplier);
		return toStringHelper.toString();
	}

	@Override
	public Drawable getDrawable(Object obj) {
		CloseableReference<ImageInfo> ref = (CloseableReference<ImageInfo>) obj;

		// checkNotNull throws NullPointerException when the unwrapped value is null, before any
		// factory is tried.
		Preconditions.checkNotNull(CloseableReference.unwrap(ref));

		ImageInfo imageInfo = ref.get();

		// The overlay gets this image's size before a drawable is chosen.
		updateDebugDrawable(imageInfo);
		// Precedence runs custom factories, then defaultFactories, then the built-in
		// defaultDrawableFactory; the first non-null drawable wins.
		Drawable custom_drawable = getDrawableFromFactories(this.customDrawableFactories, imageInfo);
		if (custom_drawable != null) {
			return custom_drawable;
		}

		Drawable default_drawable = getDrawableFromFactories(this.defaultFactories, imageInfo);
		if (default_drawable != null) {
			return default_drawable;
		}

		Drawable ret_drawable = this.defaultDrawableFactory.createDrawable(imageInfo);
		if (ret_drawable == null) {
			throw new UnsupportedOperationException("Unrecognized image class: " + imageInfo);
		}
		return ret_drawable;
	}

	@Override
	public int getIdentity(Object o) {
		final CloseableReference<ImageInfo> imageReference = (CloseableReference<ImageInfo>) o;
		int prod = 0;
		// Null or invalid references give 0. Otherwise, two references to the same underlying
		// value yield the same identity hash.
		if (imageReference != null && (imageReference.isValid())) {
			prod = System.identityHashCode(imageReference.resource.getValue());
		}
		return prod;
	}

	/**
	 * Sets the factories that are tried first when creating a drawable for an image.
	 */
	public void setCustomDrawableFactories(final Supplier<CloseableImage> closeableImageSuppliers) {
		this.customDrawableFactories = closeableImageSuppliers;
	}

	public final void setDataSourceSupplier(
			Supplier2<DataSource<CloseableReference<ImageInfo>>> dataSourceSuppliers) {
		this.dataSourceSupplier = dataSourceSuppliers;
		this.updateDebugDrawable((ImageInfo) null);
	}

	public final Drawable getDrawableFromFactories(
			final Supplier<CloseableImage> closeableImageSuppliers, final ImageInfo imageInfo) {
		// A null supplier yields null, so getDrawable falls through to the next source.
		if (closeableImageSuppliers == null) {
			return null;
		}
		for (final CloseableImage image : closeableImageSuppliers) {
			// A factory that claims support but returns null does not end the search; the loop
			// moves on to the next one.
			if (image.supportsImage(imageInfo)) {
				final Drawable drawable =  image.createDrawable(imageInfo);
				if (drawable != null) {
					return drawable;
				}
			}
		}
		return null;
	}

	@Override
	public void onAttach(final Attachable attachable) {
		super.onAttach(attachable);
		updateDebugDrawable((ImageInfo) null);
	}

	public final void updateDebugDrawable(final ImageInfo imageInfo) {
		if (!attached) {
			return;
		}

		Drawable drawable = this.debugDrawable;
		// Created once, on the first call made while attached, and placed as the hierarchy's top
		// drawable when a hierarchy exists.
		if (drawable == null) {
			// The debug drawable is created lazily
			drawable = new DebugDrawable();
			this.debugDrawable = drawable;
			if (hierarchy != null) {
				((DrawableHierarchy) hierarchy).setTopDrawable(this.debugDrawable);
			}
		}
		if (drawable instanceof DebugDrawable) {
			final DebugDrawable debugOverlay = (DebugDrawable) drawable;
			ActionType scaleType = null;
			debugOverlay.text = ((debugId != null) ? debugId : "none");
			debugOverlay.invalidateSelf();
			if (hierarchy != null) {
				final ScaleTypeDrawable scaleTypeDrawable = StyleFactory
						.findScaleTypeDrawable(((DrawableHierarchy) hierarchy).rootDrawable);
				if (scaleTypeDrawable != null) {
					scaleType = scaleTypeDrawable.scaleType;
				}
			}
			debugOverlay.scaleType = scaleType;
			// A null image, as passed from the constructor, onAttach and setDataSourceSupplier,
			// resets the overlay instead of setting its size and decoded state.
			if (imageInfo != null) {
				final int width = imageInfo.getWidth();
				final int height = imageInfo.getHeight();
				debugOverlay.imageWidth = width;
				debugOverlay.imageHeight = height;
				debugOverlay.invalidateSelf();
				debugOverlay.decoded = imageInfo.isDecoded();
			} else {
				debugOverlay.reset();
			}
		}
	}

	@Override
	public void releaseDrawable(final Drawable drawable) {
		// Only ReleasableDrawable instances are touched. Each is cast to DrawableHolder, and its
		// sizedDrawable is cleared if present.
		if (drawable instanceof ReleasableDrawable) {
			final DrawableHolder drawableHolder = (DrawableHolder) drawable;
			if (drawableHolder.sizedDrawable != null) {
				drawableHolder.sizedDrawable.clear();
			}
		}
	}
}
