/*
 * Shows an image under a movable crop window: it dims the image outside the window, draws a
 * border, optional thirds guidelines and handles, and can cut the windowed area out of the bitmap.
 * The window's four sides are read and written through the static Edge values, not fields of this
 * view, so every method here, the touch listener and the HitRegion updates work on one shared
 * rectangle. selectHandle records which region was grabbed and the finger's offset from it.
 * moveByTouch does nothing until that is set; it checks the proposed size and lets the grabbed
 * HitRegion move the sides. A what==1 message on messageHandler zooms the window to a screen-sized
 * target with a forced fixed ratio, then 5 ms later restores the ratio mode, rescales the
 * background view and reports the new width/height ratio to the owning fragment.
 */
package com.belribex.lolicam.widget.cropper;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.belribex.lolicam.HitRegion;
import com.belribex.lolicam.AppUtils;
import com.belribex.lolicam.CutPasteCanvasFragment;
import com.belribex.lolicam.CropListenerAdapter;
import com.belribex.lolicam.CropTouchListener;
import com.belribex.lolicam.Edge;
import com.belribex.vapor.R;

/**
 * Nearly all state is public and is changed directly by the static helpers at the end and by the
 * handler as well as by the instance methods, so a field can change from any of these paths.
 */
@SuppressLint("NewApi")
public class CropImageView extends ImageView {
   /**
    * On-screen bounds of the displayed image, rebuilt in onLayout; it limits the dimmed area and
    * is passed to every crop window update.
    */
   public RectF bitmapRect;
   /**
    * 1 shows the thirds lines only while a handle is pressed, 2 shows them always, any other value
    * hides them.
    */
   public int guidelines;
   public int aspectRatioY;
   public int aspectRatioX;
   /**
    * Touch distance used by the hit test in selectHandle and isOnHandle to decide which region was
    * grabbed.
    */
   public float targetRadius;
   public float snapRadius;
   public float borderThickness;
   public float cornerLength;
   public float cornerThickness;
   /**
    * Set to true in every constructor; onLayout rebuilds the crop window from the image bounds
    * only while it is true.
    */
   public boolean needsLayout;
   public Paint borderPaint;
   public Paint guidelinePaint;
   public Paint surroundingPaint;
   public Paint cornerPaint;
   /**
    * Region grabbed by the last accepted press; moveByTouch ignores moves while it is null.
    */
   public HitRegion pressedHandle;
   /**
    * Distance from the touch point to the grabbed side or center, added back in moveByTouch so the
    * side doesn't jump to the finger.
    */
   public PointF touchOffset;
   public CropImageView.CropCallback callBack;
   /**
    * Center of the crop window before a fit, used as the point the background view is zoomed
    * around.
    */
   public float cropCenterX;
   public float cropCenterY;
   /**
    * Set when a press lands on a non-center region; a what==2 message clears it.
    */
   public boolean isDragging;
   public boolean isResizing;
   /**
    * Space in dp kept free below the image; it must be set before initAttributes, which turns it
    * into availableHeight.
    */
   public int bottomMargin;
   public int displayWidth;
   public int displayHeight;
   public int availableHeight;
   /**
    * Window size in whole pixels, truncated from the Edge coordinates by getCropSize and by the
    * delayed fit step.
    */
   public int cropWidth;
   public int cropHeight;
   public View frontView;
   /**
    * Ratio of the target diagonal to the crop window diagonal from the last fit; 1.0 until then.
    */
   public float zoomScale;
   public boolean isEditing;
   /**
    * Pixels kept between the image bounds and the window on the side the window spans fully when a
    * fixed ratio is laid out.
    */
   public int cropInset;
   public BgImageView bgImageView;
   public float cropLeft;
   public float cropTop;
   public float cropRight;
   public float cropBottom;
   public boolean fixedAspectRatio;
   /**
    * Holds the caller's fixed-ratio setting while a fit forces it on, so the delayed step can put
    * it back.
    */
   public boolean wasFixedAspectRatio;
   /**
    * Handles two message codes: 1 runs the fit below, 2 only clears isDragging.
    */
   @SuppressLint({"HandlerLeak"})
   public Handler messageHandler;

   public CropImageView(Context context) {
      super(context);
      this.bitmapRect = new RectF();
      this.touchOffset = new PointF();
      this.aspectRatioX = 1;
      this.aspectRatioY = 1;
      this.guidelines = 1;
      this.bottomMargin = 190;
      this.needsLayout = true;
      this.isDragging = false;
      this.isResizing = false;
      this.zoomScale = 1.0F;
      this.isEditing = false;
      this.cropInset = 0;
      this.cropLeft = 0.0F;
      this.cropTop = 0.0F;
      this.cropRight = 0.0F;
      this.cropBottom = 0.0F;
      // Built without a Looper argument, so it binds to the looper of the thread that constructs
      // the view; the delayed step below runs there too.
      this.messageHandler = new Handler() {
         public void handleMessage(Message message) {
            super.handleMessage(message);
            switch(message.what) {
            case 1:
               // Fit the crop window to the screen and zoom the background to match
               float left = Edge.LEFT.getCoordinate();
               float top = Edge.TOP.getCoordinate();
               float right = Edge.RIGHT.getCoordinate();
               float bottom = Edge.BOTTOM.getCoordinate();
               float width = right - left;
               float height = bottom - top;
               // The crop's current size is stored here but replaced by the target size before
               // requestLayout, so layout only ever sees the target.
               CropImageView.this.aspectRatioX = (int)width;
               CropImageView.this.aspectRatioY = (int)height;
               int screenWidth = CropImageView.this.displayWidth;
               float targetHeight;
               float targetWidth;
               // Portrait example: window 300x600 with availableHeight 1000 gives targetWidth 500;
               // 1000/500 = 2 > 0.75, so targetWidth becomes 3*1000/4 = 750.
               if(width < height) {
                  targetHeight = (float)CropImageView.this.availableHeight;
                  targetWidth = width * targetHeight / height;
                  if((double)(targetHeight / targetWidth) > 0.75D) {
                     targetWidth = 3.0F * targetHeight / 4.0F;
                  }
               } else {
                  // Landscape example: window 800x400 on a 1080-wide display gives scaledHeight
                  // 540; 1080/540 = 2 > 1.8, so targetHeight becomes 9*1080/16 = 607.5. At a ratio
                  // of 1.8 or less the scaled height is kept.
                  targetWidth = (float)screenWidth;
                  float scaledHeight = height * targetWidth / width;
                  targetHeight = (double)(targetWidth / scaledHeight) > 1.8D ? 9.0F * targetWidth / 16.0F : scaledHeight;
               }

               // Diagonal ratio, e.g. a 400x300 window (diagonal 500) and an 800x600 target
               // (diagonal 1000) give zoomScale 2.0; a window of zero size divides by zero.
               CropImageView.this.zoomScale = CropImageView.this.distance(0.0F, 0.0F, targetWidth, targetHeight) / CropImageView.this.distance(left, top, right, bottom);
               CropImageView.this.cropCenterX = (right + left) / 2.0F;
               CropImageView.this.cropCenterY = (bottom + top) / 2.0F;
               CropImageView.this.aspectRatioX = (int)targetWidth;
               CropImageView.this.aspectRatioY = (int)targetHeight;
               // Forcing a fixed ratio makes onLayout fit the window to targetWidth:targetHeight
               // instead of using the free-crop margins.
               CropImageView.this.wasFixedAspectRatio = CropImageView.this.fixedAspectRatio;
               CropImageView.this.fixedAspectRatio = true;
               CropImageView.this.requestLayout();
               CropImageView.this.invalidate();
               // The 5 ms delay lets the requested layout run first, so the edges read inside are
               // the ones onLayout produced.
               CropImageView.this.messageHandler.postDelayed(new Runnable() {
                  public void run() {
                     // Restore the ratio mode the caller had before the fit.
                     CropImageView.this.fixedAspectRatio = CropImageView.this.wasFixedAspectRatio;
                     float newLeft = Edge.LEFT.getCoordinate();
                     float newTop = Edge.TOP.getCoordinate();
                     float newRight = Edge.RIGHT.getCoordinate();
                     float newBottom = Edge.BOTTOM.getCoordinate();
                     CropImageView.this.cropWidth = (int)(newRight - newLeft);
                     CropImageView.this.cropHeight = (int)(newBottom - newTop);
                     BgImageView background = CropImageView.this.bgImageView;
                     if(background != null) {
                        // The background is zoomed around the center of the window as it was
                        // before the fit.
                        background.scaleAndCenter(CropImageView.this.zoomScale, CropImageView.this.cropCenterX, CropImageView.this.cropCenterY);
                     }

                     CropImageView.this.isResizing = false;
                     CropImageView.CropCallback listener = CropImageView.this.callBack;
                     if(listener != null) {
                        // Float division, so a zero cropHeight yields Infinity or NaN rather than
                        // an exception.
                        float ratio = (float)CropImageView.this.cropWidth / CropImageView.this.cropHeight;
                        // Any callback passed to setCallBack must be a CropListenerAdapter,
                        // otherwise this cast throws.
                        CropListenerAdapter adapter = (CropListenerAdapter)listener;
                        // The fragment is left alone once its activity is gone or finishing.
                        if(adapter.fragment.getActivity() != null && !adapter.fragment.getActivity().isFinishing()) {
                           CutPasteCanvasFragment fragment = adapter.fragment;
                           fragment.layoutBackground(ratio);
                           fragment.refreshCropRatio(ratio);
                        }
                     }

                     CropImageView.this.isEditing = false;
                  }
               }, 5L);
               CropImageView.CropCallback pendingCallback = CropImageView.this.callBack;
               break;
            case 2:
               CropImageView.this.isDragging = false;
            }

         }
      };
      this.callBack = null;
      this.initAttributes(context, (AttributeSet)null);
   }

   /**
    * Same setup as the one-argument constructor, with the layout attributes passed on to
    * initAttributes.
    */
   public CropImageView(Context context, AttributeSet attrs) {
      super(context, attrs);
      this.bitmapRect = new RectF();
      this.touchOffset = new PointF();
      this.aspectRatioX = 1;
      this.aspectRatioY = 1;
      this.guidelines = 1;
      this.bottomMargin = 190;
      this.needsLayout = true;
      this.isDragging = false;
      this.isResizing = false;
      this.zoomScale = 1.0F;
      this.isEditing = false;
      this.cropInset = 0;
      this.cropLeft = 0.0F;
      this.cropTop = 0.0F;
      this.cropRight = 0.0F;
      this.cropBottom = 0.0F;
      this.messageHandler = new Handler() {
         public void handleMessage(Message message) {
            super.handleMessage(message);
            switch(message.what) {
            case 1:
               // Fit the crop window to the screen and zoom the background to match
               float left = Edge.LEFT.getCoordinate();
               float top = Edge.TOP.getCoordinate();
               float right = Edge.RIGHT.getCoordinate();
               float bottom = Edge.BOTTOM.getCoordinate();
               float width = right - left;
               float height = bottom - top;
               CropImageView.this.aspectRatioX = (int)width;
               CropImageView.this.aspectRatioY = (int)height;
               int screenWidth = CropImageView.this.displayWidth;
               float targetHeight;
               float targetWidth;
               if(width < height) {
                  targetHeight = (float)CropImageView.this.availableHeight;
                  targetWidth = width * targetHeight / height;
                  if((double)(targetHeight / targetWidth) > 0.75D) {
                     targetWidth = 3.0F * targetHeight / 4.0F;
                  }
               } else {
                  targetWidth = (float)screenWidth;
                  float scaledHeight = height * targetWidth / width;
                  targetHeight = (double)(targetWidth / scaledHeight) > 1.8D ? 9.0F * targetWidth / 16.0F : scaledHeight;
               }

               CropImageView.this.zoomScale = CropImageView.this.distance(0.0F, 0.0F, targetWidth, targetHeight) / CropImageView.this.distance(left, top, right, bottom);
               CropImageView.this.cropCenterX = (right + left) / 2.0F;
               CropImageView.this.cropCenterY = (bottom + top) / 2.0F;
               CropImageView.this.aspectRatioX = (int)targetWidth;
               CropImageView.this.aspectRatioY = (int)targetHeight;
               CropImageView.this.wasFixedAspectRatio = CropImageView.this.fixedAspectRatio;
               CropImageView.this.fixedAspectRatio = true;
               CropImageView.this.requestLayout();
               CropImageView.this.invalidate();
               CropImageView.this.messageHandler.postDelayed(new Runnable() {
                  public void run() {
                     CropImageView.this.fixedAspectRatio = CropImageView.this.wasFixedAspectRatio;
                     float newLeft = Edge.LEFT.getCoordinate();
                     float newTop = Edge.TOP.getCoordinate();
                     float newRight = Edge.RIGHT.getCoordinate();
                     float newBottom = Edge.BOTTOM.getCoordinate();
                     CropImageView.this.cropWidth = (int)(newRight - newLeft);
                     CropImageView.this.cropHeight = (int)(newBottom - newTop);
                     BgImageView background = CropImageView.this.bgImageView;
                     if(background != null) {
                        background.scaleAndCenter(CropImageView.this.zoomScale, CropImageView.this.cropCenterX, CropImageView.this.cropCenterY);
                     }

                     CropImageView.this.isResizing = false;
                     CropImageView.CropCallback listener = CropImageView.this.callBack;
                     if(listener != null) {
                        float ratio = (float)CropImageView.this.cropWidth / CropImageView.this.cropHeight;
                        CropListenerAdapter adapter = (CropListenerAdapter)listener;
                        if(adapter.fragment.getActivity() != null && !adapter.fragment.getActivity().isFinishing()) {
                           CutPasteCanvasFragment fragment = adapter.fragment;
                           fragment.layoutBackground(ratio);
                           fragment.refreshCropRatio(ratio);
                        }
                     }

                     CropImageView.this.isEditing = false;
                  }
               }, 5L);
               CropImageView.CropCallback pendingCallback = CropImageView.this.callBack;
               break;
            case 2:
               CropImageView.this.isDragging = false;
            }

         }
      };
      this.callBack = null;
      this.initAttributes(context, attrs);
   }

   /**
    * Same setup as the one-argument constructor, also forwarding the default style to the
    * superclass.
    */
   public CropImageView(Context context, AttributeSet attrs, int defStyle) {
      super(context, attrs, defStyle);
      this.bitmapRect = new RectF();
      this.touchOffset = new PointF();
      this.aspectRatioX = 1;
      this.aspectRatioY = 1;
      this.guidelines = 1;
      this.bottomMargin = 190;
      this.needsLayout = true;
      this.isDragging = false;
      this.isResizing = false;
      this.zoomScale = 1.0F;
      this.isEditing = false;
      this.cropInset = 0;
      this.cropLeft = 0.0F;
      this.cropTop = 0.0F;
      this.cropRight = 0.0F;
      this.cropBottom = 0.0F;
      this.messageHandler = new Handler() {
         public void handleMessage(Message message) {
            super.handleMessage(message);
            switch(message.what) {
            case 1:
               // Fit the crop window to the screen and zoom the background to match
               float left = Edge.LEFT.getCoordinate();
               float top = Edge.TOP.getCoordinate();
               float right = Edge.RIGHT.getCoordinate();
               float bottom = Edge.BOTTOM.getCoordinate();
               float width = right - left;
               float height = bottom - top;
               CropImageView.this.aspectRatioX = (int)width;
               CropImageView.this.aspectRatioY = (int)height;
               int screenWidth = CropImageView.this.displayWidth;
               float targetHeight;
               float targetWidth;
               if(width < height) {
                  targetHeight = (float)CropImageView.this.availableHeight;
                  targetWidth = width * targetHeight / height;
                  if((double)(targetHeight / targetWidth) > 0.75D) {
                     targetWidth = 3.0F * targetHeight / 4.0F;
                  }
               } else {
                  targetWidth = (float)screenWidth;
                  float scaledHeight = height * targetWidth / width;
                  targetHeight = (double)(targetWidth / scaledHeight) > 1.8D ? 9.0F * targetWidth / 16.0F : scaledHeight;
               }

               CropImageView.this.zoomScale = CropImageView.this.distance(0.0F, 0.0F, targetWidth, targetHeight) / CropImageView.this.distance(left, top, right, bottom);
               CropImageView.this.cropCenterX = (right + left) / 2.0F;
               CropImageView.this.cropCenterY = (bottom + top) / 2.0F;
               CropImageView.this.aspectRatioX = (int)targetWidth;
               CropImageView.this.aspectRatioY = (int)targetHeight;
               CropImageView.this.wasFixedAspectRatio = CropImageView.this.fixedAspectRatio;
               CropImageView.this.fixedAspectRatio = true;
               CropImageView.this.requestLayout();
               CropImageView.this.invalidate();
               CropImageView.this.messageHandler.postDelayed(new Runnable() {
                  public void run() {
                     CropImageView.this.fixedAspectRatio = CropImageView.this.wasFixedAspectRatio;
                     float newLeft = Edge.LEFT.getCoordinate();
                     float newTop = Edge.TOP.getCoordinate();
                     float newRight = Edge.RIGHT.getCoordinate();
                     float newBottom = Edge.BOTTOM.getCoordinate();
                     CropImageView.this.cropWidth = (int)(newRight - newLeft);
                     CropImageView.this.cropHeight = (int)(newBottom - newTop);
                     BgImageView background = CropImageView.this.bgImageView;
                     if(background != null) {
                        background.scaleAndCenter(CropImageView.this.zoomScale, CropImageView.this.cropCenterX, CropImageView.this.cropCenterY);
                     }

                     CropImageView.this.isResizing = false;
                     CropImageView.CropCallback listener = CropImageView.this.callBack;
                     if(listener != null) {
                        float ratio = (float)CropImageView.this.cropWidth / CropImageView.this.cropHeight;
                        CropListenerAdapter adapter = (CropListenerAdapter)listener;
                        if(adapter.fragment.getActivity() != null && !adapter.fragment.getActivity().isFinishing()) {
                           CutPasteCanvasFragment fragment = adapter.fragment;
                           fragment.layoutBackground(ratio);
                           fragment.refreshCropRatio(ratio);
                        }
                     }

                     CropImageView.this.isEditing = false;
                  }
               }, 5L);
               CropImageView.CropCallback pendingCallback = CropImageView.this.callBack;
               break;
            case 2:
               CropImageView.this.isDragging = false;
            }

         }
      };
      this.callBack = null;
      this.initAttributes(context, attrs);
   }

   /**
    * Reads the screen size, the styled attributes, paints and touch radii, then installs the touch
    * listener; every constructor calls it last, after bottomMargin and the handler exist.
    */
   public final void initAttributes(Context context, AttributeSet attrs) {
      WindowManager windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
      this.displayWidth = windowManager.getDefaultDisplay().getWidth();
      this.displayHeight = windowManager.getDefaultDisplay().getHeight();
      // Height left for the image after reserving bottomMargin dp; the portrait fit uses it as its
      // target height.
      this.availableHeight = this.displayHeight - AppUtils.dipToPx(context, (float)this.bottomMargin);
      TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.CropImageView, 0, 0);
      // Attribute indices follow the CropImageView styleable: 0 and 1 are the ratio terms, 2 the
      // fixed-ratio flag, 3 the guidelines mode, each defaulting as shown.
      this.guidelines = array.getInteger(3, 1);
      this.fixedAspectRatio = array.getBoolean(2, false);
      this.aspectRatioX = array.getInteger(0, 1);
      this.aspectRatioY = array.getInteger(1, 1);
      array.recycle();
      Resources resources = context.getResources();
      Paint border = new Paint();
      border.setStyle(Paint.Style.STROKE);
      border.setStrokeWidth(resources.getDimension(R.dimen.border_thickness));
      border.setColor(resources.getColor(R.color.border));
      this.borderPaint = border;
      Paint guideline = new Paint();
      guideline.setStyle(Paint.Style.STROKE);
      guideline.setStrokeWidth(resources.getDimension(R.dimen.guideline_thickness));
      guideline.setColor(resources.getColor(R.color.guideline));
      this.guidelinePaint = guideline;
      Paint surrounding = new Paint();
      surrounding.setStyle(Paint.Style.FILL);
      surrounding.setColor(resources.getColor(R.color.surrounding_area));
      this.surroundingPaint = surrounding;
      Paint corner = new Paint();
      corner.setStyle(Paint.Style.STROKE);
      corner.setStrokeWidth(resources.getDimension(R.dimen.corner_thickness));
      corner.setColor(resources.getColor(R.color.corner));
      this.cornerPaint = corner;
      this.targetRadius = resources.getDimension(R.dimen.target_radius);
      this.snapRadius = resources.getDimension(R.dimen.snap_radius);
      this.borderThickness = resources.getDimension(R.dimen.border_thickness);
      this.cornerThickness = resources.getDimension(R.dimen.corner_thickness);
      this.cornerLength = resources.getDimension(R.dimen.corner_length);
      // Touch handling is delegated to a CropTouchListener that receives this view.
      this.setOnTouchListener(new CropTouchListener(this, this));
   }

   /**
    * Only redraws; the mode is read in onDraw.
    */
   public void setGuidelines(int guidelines) {
      this.guidelines = guidelines;
      this.invalidate();
   }

   /**
    * Both terms must be positive, otherwise getTargetAspectRatio would divide by zero or go
    * negative. Layout is requested only in fixed mode, because free mode ignores the ratio.
    */
   public void setAspectRatio(int aspectRatioX, int aspectRatioY) {
      if(aspectRatioX > 0 && aspectRatioY > 0) {
         this.aspectRatioX = aspectRatioX;
         this.aspectRatioY = aspectRatioY;
         if(this.fixedAspectRatio) {
            this.requestLayout();
         }

      } else {
         throw new IllegalArgumentException("Cannot set aspect ratio value to a number less than or equal to 0.");
      }
   }

   public void setCallBack(CropImageView.CropCallback callBack) {
      this.callBack = callBack;
   }

   /**
    * Always requests layout so onLayout rebuilds the window for the new mode.
    */
   public void setFixedAspectRatio(boolean fixedAspectRatio) {
      this.fixedAspectRatio = fixedAspectRatio;
      this.requestLayout();
   }

   public void setBgImageView(BgImageView bgImageView) {
      this.bgImageView = bgImageView;
   }

   public void setFrontView(View frontView) {
      this.frontView = frontView;
   }

   /**
    * Snapshots the current Edge coordinates into the crop fields and returns nothing; the size is
    * truncated to whole pixels.
    */
   public void getCropSize() {
      this.cropLeft = Edge.LEFT.getCoordinate();
      this.cropTop = Edge.TOP.getCoordinate();
      this.cropRight = Edge.RIGHT.getCoordinate();
      this.cropBottom = Edge.BOTTOM.getCoordinate();
      this.cropWidth = (int)(this.cropRight - this.cropLeft);
      this.cropHeight = (int)(this.cropBottom - this.cropTop);
   }

   public boolean getIsEdit() {
      return this.isEditing;
   }

   /**
    * Runs after the image matrix is known, so the image bounds are read here and the window is
    * placed inside them.
    */
   @Override
   public void onLayout(boolean changed, int left, int top, int right, int bottom) {
      super.onLayout(changed, left, top, right, bottom);
      if(this.needsLayout) {
         this.bitmapRect = this.getBitmapRect();
         RectF rect = this.bitmapRect;
         if(this.fixedAspectRatio) {
            // Compares the image ratio with the target: a 1000x500 image with target 1 gives 2 >
            // 1, so the window keeps the full height (less cropInset) and is centered horizontally
            // at 500; otherwise it keeps the full width and is centered vertically.
            if(rect.width() / rect.height() > this.getTargetAspectRatio()) {
               float scaledWidth = AppUtils.multiply(rect.height(), this.getTargetAspectRatio());
               float halfWidth = scaledWidth / 2.0F;
               Edge.LEFT.setCoordinate(rect.centerX() - halfWidth);
               Edge.TOP.setCoordinate(rect.top + (float)this.cropInset);
               Edge.RIGHT.setCoordinate(rect.centerX() + halfWidth);
               Edge.BOTTOM.setCoordinate(rect.bottom - (float)this.cropInset);
            } else {
               float scaledHeight = AppUtils.divide(rect.width(), this.getTargetAspectRatio());
               Edge.LEFT.setCoordinate(rect.left + (float)this.cropInset);
               float halfHeight = scaledHeight / 2.0F;
               Edge.TOP.setCoordinate(rect.centerY() - halfHeight);
               Edge.RIGHT.setCoordinate(rect.right - (float)this.cropInset);
               Edge.BOTTOM.setCoordinate(rect.centerY() + halfHeight);
            }
         } else {
            // Free crop: start with a 10% margin on every side
            float marginX = rect.width() * 0.1F;
            float marginY = rect.height() * 0.1F;
            // Example: a 1000x500 image rect gives left 100, top 50, right 900, bottom 450.
            Edge.LEFT.setCoordinate(rect.left + marginX);
            Edge.TOP.setCoordinate(rect.top + marginY);
            Edge.RIGHT.setCoordinate(rect.right - marginX);
            Edge.BOTTOM.setCoordinate(rect.bottom - marginY);
         }
      }

   }

   /**
    * Draws on top of the image in the order dimmed surround, guidelines, border, handles, so each
    * later layer covers the earlier ones.
    */
   @Override
   public void onDraw(Canvas canvas) {
      super.onDraw(canvas);
      RectF rect = this.bitmapRect;
      float left = Edge.LEFT.getCoordinate();
      float top = Edge.TOP.getCoordinate();
      float right = Edge.RIGHT.getCoordinate();
      float bottom = Edge.BOTTOM.getCoordinate();
      // Dim the area outside the crop window
      canvas.drawRect(rect.left, rect.top, rect.right, top, this.surroundingPaint);
      // With the top band, this bottom band and the two side strips between top and bottom cover
      // the image rect outside the window without overlapping.
      canvas.drawRect(rect.left, bottom, rect.right, rect.bottom, this.surroundingPaint);
      canvas.drawRect(rect.left, top, left, bottom, this.surroundingPaint);
      canvas.drawRect(right, top, rect.right, bottom, this.surroundingPaint);
      // Example: with mode 1 the lines appear only while pressedHandle is set, i.e. during a drag.
      boolean showGuidelines = this.guidelines == 2 || (this.guidelines == 1 && this.pressedHandle != null);

      if(showGuidelines) {
         float guideLeft = Edge.LEFT.getCoordinate();
         float guideTop = Edge.TOP.getCoordinate();
         float guideRight = Edge.RIGHT.getCoordinate();
         float guideBottom = Edge.BOTTOM.getCoordinate();
         // Rule-of-thirds lines: a 300-wide window gets vertical lines at left+100 and right-100,
         // and the same for the height.
         float thirdWidth = Edge.getWidth() / 3.0F;
         float x1 = guideLeft + thirdWidth;
         canvas.drawLine(x1, guideTop, x1, guideBottom, this.guidelinePaint);
         float x2 = guideRight - thirdWidth;
         canvas.drawLine(x2, guideTop, x2, guideBottom, this.guidelinePaint);
         float thirdHeight = Edge.getHeight() / 3.0F;
         float y1 = guideTop + thirdHeight;
         canvas.drawLine(guideLeft, y1, guideRight, y1, this.guidelinePaint);
         float y2 = guideBottom - thirdHeight;
         canvas.drawLine(guideLeft, y2, guideRight, y2, this.guidelinePaint);
      }

      canvas.drawRect(Edge.LEFT.getCoordinate(), Edge.TOP.getCoordinate(), Edge.RIGHT.getCoordinate(), Edge.BOTTOM.getCoordinate(), this.borderPaint);
      left = Edge.LEFT.getCoordinate();
      top = Edge.TOP.getCoordinate();
      right = Edge.RIGHT.getCoordinate();
      bottom = Edge.BOTTOM.getCoordinate();
      // Corner and mid-edge handles, offset so they sit outside the border
      float offset = (this.cornerThickness - this.borderThickness) / 2.0F;
      // The handle stroke is thicker than the border; e.g. corner 5 and border 3 give an offset of
      // 1. Corner pieces are shifted inward by it, mid-edge bars outward.
      float topY = top + offset;
      canvas.drawLine(left, topY, left + this.cornerLength, topY, this.cornerPaint);
      float leftX = left + offset;
      canvas.drawLine(leftX, top, leftX, top + this.cornerLength, this.cornerPaint);
      float outerLeftX = left - offset;
      float halfHeight = (bottom - top) / 2.0F;
      float halfCorner = this.cornerLength / 2.0F;
      // Mid-edge bars are cornerLength long and centered on each side, e.g. a 400-high window with
      // cornerLength 40 gives a left bar from top+180 to top+220.
      canvas.drawLine(outerLeftX, halfHeight - halfCorner + top, outerLeftX, halfCorner + halfHeight + top, this.cornerPaint);
      float halfWidth = (right - left) / 2.0F;
      float outerTopY = top - offset;
      canvas.drawLine(halfWidth - halfCorner + left, outerTopY, halfCorner + halfWidth + left, outerTopY, this.cornerPaint);
      canvas.drawLine(right, topY, right - this.cornerLength, topY, this.cornerPaint);
      float rightX = right - offset;
      canvas.drawLine(rightX, top, rightX, top + this.cornerLength, this.cornerPaint);
      float outerRightX = right + offset;
      canvas.drawLine(outerRightX, halfHeight - halfCorner + top, outerRightX, halfCorner + halfHeight + top, this.cornerPaint);
      float outerBottomY = bottom + offset;
      canvas.drawLine(halfWidth - halfCorner + left, outerBottomY, halfCorner + halfWidth + left, outerBottomY, this.cornerPaint);
      canvas.drawLine(leftX, bottom, leftX, bottom - this.cornerLength, this.cornerPaint);
      float bottomY = bottom - offset;
      canvas.drawLine(left, bottomY, left + this.cornerLength, bottomY, this.cornerPaint);
      canvas.drawLine(rightX, bottom, rightX, bottom - this.cornerLength, this.cornerPaint);
      canvas.drawLine(right, bottomY, right - this.cornerLength, bottomY, this.cornerPaint);
   }

   /**
    * Width divided by height of the requested ratio; setAspectRatio keeps both terms positive.
    */
   private float getTargetAspectRatio() {
      return (float)this.aspectRatioX / (float)this.aspectRatioY;
   }

   /**
    * Returns the image's displayed bounds in view coordinates, or an empty rect when no drawable
    * is set.
    */
   private RectF getBitmapRect() {
      Drawable drawable = this.getDrawable();
      if(drawable == null) {
         return new RectF();
      } else {
         float[] values = new float[9];
         this.getImageMatrix().getValues(values);
         // Indices 0 and 4 of the 3x3 image matrix are the x and y scale, 2 and 5 the x and y
         // translation.
         float scaleX = values[0];
         float scaleY = values[4];
         float transX = values[2];
         float transY = values[5];
         int intrinsicWidth = drawable.getIntrinsicWidth();
         int intrinsicHeight = drawable.getIntrinsicHeight();
         int scaledWidth = Math.round((float)intrinsicWidth * scaleX);
         int scaledHeight = Math.round((float)intrinsicHeight * scaleY);
         // Clipped to the view: a 1000x500 image at scale 0.5 with translation (0, 100) in a
         // 500x800 view gives (0, 100, 500, 350).
         float left = Math.max(transX, 0.0F);
         float top = Math.max(transY, 0.0F);
         float right = Math.min((float)scaledWidth + left, (float)this.getWidth());
         float bottom = Math.min((float)scaledHeight + top, (float)this.getHeight());
         return new RectF(left, top, right, bottom);
      }
   }

   /**
    * Plain Euclidean distance between the two points.
    */
   public final float distance(float x1, float y1, float x2, float y2) {
      float dx = x1 - x2;
      float dy = y1 - y2;
      return (float)Math.sqrt((double)(dy * dy + dx * dx));
   }

   /**
    * Maps the crop window from view coordinates back to bitmap pixels and copies that area;
    * returns null when the drawable is missing or not a BitmapDrawable.
    */
   public Bitmap getCroppedImage() {
      Drawable drawable = this.getDrawable();
      if(drawable != null && drawable instanceof BitmapDrawable) {
         float[] values = new float[9];
         this.getImageMatrix().getValues(values);
         float scaleX = values[0];
         float scaleY = values[4];
         float transX = values[2];
         float transY = values[5];
         float offsetX;
         // Only a negative translation, an image shifted past the left or top of the view, adds an
         // offset; a positive one adds nothing.
         if(transX < 0.0F) {
            offsetX = Math.abs(transX);
         } else {
            offsetX = 0.0F;
         }

         float offsetY;
         if(transY < 0.0F) {
            offsetY = Math.abs(transY);
         } else {
            offsetY = 0.0F;
         }

         Bitmap bitmap = ((BitmapDrawable)drawable).getBitmap();
         // Example: left 100, translation -200 and scale 0.5 give x = (100 + 200) / 0.5 = 600 in
         // the bitmap.
         float x = (Edge.LEFT.getCoordinate() + offsetX) / scaleX;
         float y = (Edge.TOP.getCoordinate() + offsetY) / scaleY;
         float requestedWidth = Edge.getWidth() / scaleX;
         float requestedHeight = Edge.getHeight() / scaleY;
         float width = requestedWidth;
         // Width and height are trimmed so the copied area ends at the bitmap's right and bottom
         // edges; values are truncated to ints.
         if(requestedWidth > (float)bitmap.getWidth() - x) {
            width = (float)bitmap.getWidth() - x;
         }

         float height = requestedHeight;
         if(requestedHeight > (float)bitmap.getHeight() - y) {
            height = (float)bitmap.getHeight() - y;
         }

         return Bitmap.createBitmap(bitmap, (int)x, (int)y, (int)width, (int)height);
      } else {
         return null;
      }
   }

   /**
    * Called on press: finds the region under the touch and stores it with the finger offset so
    * later moves keep the grab point.
    */
   public final void selectHandle(float x, float y) {
      float left = Edge.LEFT.getCoordinate();
      float top = Edge.TOP.getCoordinate();
      float right = Edge.RIGHT.getCoordinate();
      float bottom = Edge.BOTTOM.getCoordinate();
      HitRegion region = AppUtils.hitTestRegion(x, y, left, top, right, bottom, this.targetRadius);
      // A new drag starts only on a side or corner; a press on the center or outside the window
      // returns without touching pressedHandle. During a drag any region, even null, is taken.
      if(!this.isDragging) {
         if(region != null && region != HitRegion.CENTER) {
            this.isDragging = true;
         } else {
            this.isDragging = false;
         }

         if(!this.isDragging) {
            return;
         }
      }

      this.pressedHandle = region;
      this.isResizing = true;
      HitRegion handle = this.pressedHandle;
      if(handle != null) {
         PointF offset = this.touchOffset;
         // Remember the distance between the touch point and the grabbed edge
         float offsetX = 0.0F;
         float offsetY;
         // By ordinal: 0 to 3 record both offsets to a corner, 4 and 6 only the x offset, 5 and 7
         // only the y offset (x stays 0), 8 the offset to the window center.
         switch(handle.ordinal()) {
         case 0:
            offsetX = left - x;
            offsetY = top - y;
            break;
         case 1:
            offsetX = right - x;
            offsetY = top - y;
            break;
         case 2:
            offsetX = left - x;
            offsetY = bottom - y;
            break;
         case 3:
            offsetX = right - x;
            offsetY = bottom - y;
            break;
         case 4:
            offsetX = left - x;
            offsetY = 0.0F;
            break;
         case 5:
            offsetY = top - y;
            break;
         case 6:
            offsetX = right - x;
            offsetY = 0.0F;
            break;
         case 7:
            offsetY = bottom - y;
            break;
         case 8:
            float centerX = (right + left) / 2.0F;
            float centerY = (top + bottom) / 2.0F;
            offsetX = centerX - x;
            offsetY = centerY - y;
            break;
         default:
            offsetX = 0.0F;
            offsetY = 0.0F;
         }

         offset.x = offsetX;
         offset.y = offsetY;
         this.invalidate();
      }

      // Drops any queued what==1 fit message so it does not reshape the window during the drag.
      this.messageHandler.removeMessages(1);
   }

   /**
    * True only for the eight side and corner regions; the center or a miss gives false.
    */
   public boolean isOnHandle(float x, float y) {
      HitRegion region = AppUtils.hitTestRegion(x, y, Edge.LEFT.getCoordinate(), Edge.TOP.getCoordinate(), Edge.RIGHT.getCoordinate(), Edge.BOTTOM.getCoordinate(), this.targetRadius);
      return region == HitRegion.TOP || region == HitRegion.TOP_LEFT || region == HitRegion.TOP_RIGHT || region == HitRegion.LEFT || region == HitRegion.BOTTOM_LEFT || region == HitRegion.RIGHT || region == HitRegion.BOTTOM_RIGHT || region == HitRegion.BOTTOM;
   }

   /**
    * Returns the value passed in.
    */
   public static boolean setEditState(CropImageView view, boolean editing) {
      view.isEditing = editing;
      return editing;
   }

   /**
    * Exposes the handler so other code can send the what 1 and 2 messages.
    */
   public static Handler obtainHandler(CropImageView view) {
      return view.messageHandler;
   }

   /**
    * Applies one move of the grabbed region; in free mode a move that would leave the allowed size
    * is skipped entirely rather than clamped.
    */
   public static void moveByTouch(CropImageView view, float x, float y) {
      if(view.pressedHandle != null) {
         boolean outOfRange = false;
         // Fixed mode skips the size check because the ratio is then kept by the fixed-ratio
         // update.
         if(!view.fixedAspectRatio) {
            float left = Edge.LEFT.getCoordinate();
            float top = Edge.TOP.getCoordinate();
            float right = Edge.RIGHT.getCoordinate();
            float bottom = Edge.BOTTOM.getCoordinate();
            float width = right - left;
            float height = bottom - top;
            HitRegion handle = view.pressedHandle;
            // Size the crop window would get after this move
            if(handle == HitRegion.TOP) {
               // Each handle yields a proposed size from the touch point and the sides opposite
               // it; for the mid-edge handles one term doubles the distance.
               width = (right - x) * 2.0F;
               height = bottom - y;
            } else if(handle == HitRegion.TOP_LEFT) {
               width = right - x;
               height = bottom - y;
            } else if(handle == HitRegion.TOP_RIGHT) {
               width = x - left;
               height = bottom - y;
            } else if(handle == HitRegion.LEFT) {
               width = right - x;
               height = (bottom - y) * 2.0F;
            } else if(handle == HitRegion.RIGHT) {
               width = x - left;
               height = (bottom - y) * 2.0F;
            } else if(handle == HitRegion.BOTTOM) {
               width = (x - left) * 2.0F;
               height = y - top;
            } else if(handle == HitRegion.BOTTOM_LEFT) {
               width = right - x;
               height = y - top;
            } else if(handle == HitRegion.BOTTOM_RIGHT) {
               width = x - left;
               height = y - top;
            }

            double ratio = width / height;
            // Allowed: both sides at least 300 and a width/height ratio of 0.75 to 1.78. Example:
            // LEFT with right 900, x 400, bottom 1000, y 800 gives 500 by 400, ratio 1.25, so the
            // move goes ahead.
            if(ratio < 0.75D || width < 300.0F || height < 300.0F || ratio > 1.78D) {
               outOfRange = true;
            }
         }

         if(!outOfRange) {
            // The stored offset shifts the touch back to where the grabbed side or center was.
            float touchX = x + view.touchOffset.x;
            float touchY = y + view.touchOffset.y;
            if(view.fixedAspectRatio) {
               view.pressedHandle.updateCropWindow(touchX, touchY, view.getTargetAspectRatio(), view.bitmapRect, view.snapRadius);
            } else {
               view.pressedHandle.updateCropWindow(touchX, touchY, view.bitmapRect, view.snapRadius);
            }

            view.invalidate();
         }
      }

   }

   /**
    * Carries no methods; the fit step casts the registered instance to CropListenerAdapter to
    * reach its fragment.
    */
   public interface CropCallback {
   }
}
