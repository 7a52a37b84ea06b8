/*
 * Shows one sticker bitmap as a View that lays itself out around centerPoint and draws the bitmap
 * through a Matrix of scale, optional mirror, rotation and translation, with four handle bitmaps
 * at the corners of the rotated bounding box while selected. Once past their null checks,
 * setStickerData, applyStickerData, applyScale and setImageAlpBitmap each store their inputs, call
 * computeCorners (using rotatePoint, intersectLines and extremum), rebuild the matrix, then call
 * layoutSticker; onDraw and getTouchRegion read the corners this leaves. Selection changes and
 * gesture results travel as numbered messages through the handler to the callback with
 * stickerIndex. Constructors that reach init call initScreenWidth first, since default placement
 * reads screenWidth.
 */
package com.belribex.lolicam;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.belribex.vapor.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Touch input reaches the StickerTouchListener that init attaches only for interactive stickers,
 * and dispatchTouchEvent refuses every event while touchEnabled is false. Most fields are public;
 * after changing sticker, centerPoint, rotation, valScale or flipped directly, call a geometry
 * setter so the corners, matrix and layout agree again.
 */
public class StickerItem extends View {
   public float extraValue;
   /**
    * Rotated corners of the scaled bitmap in this view's coordinates, written by computeCorners;
    * they stay null until the first geometry setter runs, and onDraw, getTouchRegion and the size
    * getters read them.
    */
   public Point topLeft;
   public Point topRight;
   public Point bottomRight;
   public Point bottomLeft;
   /**
    * Horizontal shift that moves the rotated box's center to the middle of its bounding width,
    * computed as width / 2 minus the x where the diagonals cross; added to each corner and to the
    * matrix translation so both agree.
    */
   public int bottomLeftOffsetX;
   /**
    * Vertical counterpart of bottomLeftOffsetX: height / 2 minus the y where the diagonals cross.
    */
   public int topRightOffsetY;
   /**
    * Axis-aligned bounds of the shifted corners in view coordinates, set by computeCorners and
    * refreshed by onDraw while selected.
    */
   public int boundLeft;
   public int boundRight;
   public int boundTop;
   public int boundBottom;
   public int boundWidth;
   public int boundHeight;
   public String stickerType;
   /**
    * Uptime in milliseconds of the last message 2; the next one counts as a double tap if it
    * arrives less than 200 ms later.
    */
   public long lastTapTime;
   /**
    * Divisor in updateScale: the current two-point distance over this value gives the raw scale
    * ratio.
    */
   public float baseDistance;
   /**
    * Scale that updateScale multiplies by the clamped ratio.
    */
   public float baseScale;
   /**
    * Blank bitmap sized like originalSticker and created once; setImageAlpBitmap draws onto a
    * fresh copy of it, so earlier fades never show through.
    */
   public Bitmap alphaBuffer;
   /**
    * Gesture flags, cleared together by messages 6, 7 and 71, and by message 5 only when a
    * callback is set and the sticker is selected.
    */
   public boolean isRotating;
   public boolean isDragging;
   public Bitmap bottomLeftHandle;
   public boolean isScaling;
   public Bitmap topRightHandle;
   public Bitmap bottomRightHandle;
   public Bitmap topLeftHandle;
   /**
    * Set by message 2 and cleared by message 12.
    */
   public boolean touchActive;
   public int stickerWidth;
   public int stickerHeight;
   public int layoutWidth;
   /**
    * First bitmap seen by setImageAlpBitmap; each later alpha change starts from it, so fades
    * replace each other instead of stacking.
    */
   public Bitmap originalSticker;
   public int layoutHeight;
   /**
    * Center of the sticker in the parent's coordinates; layoutSticker centers the bounding box on
    * it. Null until a geometry setter or setCPoint runs.
    */
   public Point centerPoint;
   public int layoutLeft;
   /**
    * Degrees; the matrix and computeCorners turn clockwise on screen for positive values.
    */
   public float rotation;
   public int layoutTop;
   /**
    * When false, init attaches no touch listener.
    */
   public boolean interactive = true;
   /**
    * When false, dispatchTouchEvent returns false for every event.
    */
   public boolean touchEnabled = true;
   public boolean unuse = false;
   /**
    * When true, setViewAlpha forces full transparency whatever percent it is given.
    */
   public boolean hidden = false;
   public boolean showBorder = true;
   /**
    * True makes init place the sticker at (initialX, initialY) with initialRotation and valScale;
    * init clears it afterwards.
    */
   public boolean firstLayout = false;
   /**
    * With firstLayout false, makes init center the sticker 10 dp right and down from (initialX,
    * initialY) instead of centering it across the screen.
    */
   public boolean compact = false;
   /**
    * Makes getTouchRegion return 2 for every touch; message 12 clears it.
    */
   public boolean locked = false;
   /**
    * Adds a horizontal mirror about the scaled bitmap's middle, applied after scaling and before
    * rotation.
    */
   public boolean flipped = false;
   /**
    * Controls whether onDraw shows the handles and gates several forwarded messages; message 2
    * sets it, messages 1 and 3 clear it.
    */
   public boolean selected = false;
   public boolean special = false;
   public boolean encrypted = false;
   public boolean customSticker = false;
   /**
    * Replaced by a new instance on every geometry rebuild; onDraw draws sticker through whichever
    * instance is current.
    */
   public Matrix matrix = new Matrix();
   public int touchMode = 0;
   /**
    * animateScale sets touchPoint to the bottom-right corner in parent coordinates and then copies
    * it here.
    */
   public PointF startPoint = new PointF();
   public PointF touchPoint = new PointF();
   public Point lastPoint = new Point();
   public int baseTop = 0;
   public int initialX = 0;
   public int initialY = 0;
   public float initialRotation = 0.0F;
   /**
    * Upper limit for updateScale's ratio; 0 means no limit beyond the fixed cap of 15.
    */
   public float maxScale = 0.0F;
   /**
    * When nonzero, init decodes this drawable resource and replaces the constructor's bitmap.
    */
   public int bitmapResId = 0;
   /**
    * Percent stored by the first constructor.
    */
   public int alpha = 100;
   /**
    * Half the handle bitmap's width and height: the padding layoutSticker adds on every side and
    * the hit radius in getTouchRegion. They stay 0 if decoding the handles fails.
    */
   public int topLeftHandleWidth = 0;
   public int topLeftHandleHeight = 0;
   /**
    * Subtracted from updateScale's ratio after clamping.
    */
   public float scaleOffset = 0.0F;
   /**
    * Lower clamp for updateScale's ratio, checked before the upper cap.
    */
   public float minScale = 0.0F;
   public float rotateOffset = 0.0F;
   public int dataId = 0;
   /**
    * Returned by reference from getMatrixValues.
    */
   public float[] srcMatrixValues = new float[9];
   /** x of the touch that started a handle gesture. */
   public float scaleFactor;
   /**
    * Built without a Looper argument, so it binds to the looper of the thread that constructs the
    * view, and that thread must have one. A message sent from that thread is handled after the
    * sending method returns. The callback must implement CutPasteCanvasFragment.StickerMessageHandler, or
    * the casts below throw.
    */
   public Handler handler = new Handler() {
      @Override
      public void handleMessage(Message message) {
         super.handleMessage(message);
         // Each case updates this sticker's state, forwards a code to the callback, or both; codes
         // without a case are ignored. Codes 6, 7 and 71 go out as 22, 17 and 23.
         switch(message.what) {
         // Deselects and forwards the x and y floats from the incoming data. getData creates an
         // empty Bundle when none was attached, and getFloat then returns 0, so a bare message
         // forwards (0, 0).
         case 1:
            StickerItem.this.selected = false;
            StickerItem.this.postInvalidate();
            if(StickerItem.this.callback != null) {
               Message outMessage = new Message();
               Bundle data = new Bundle();
               data.putFloat("x", message.getData().getFloat("x"));
               data.putFloat("y", message.getData().getFloat("y"));
               outMessage.obj = StickerItem.this;
               outMessage.setData(data);
               ((CutPasteCanvasFragment.StickerMessageHandler)StickerItem.this.callback).handleStickerMessage(outMessage, StickerItem.this.stickerIndex, 1);
            }
            break;
         // Tap handling. A tap under 200 ms after the previous one reports 21 when the sticker is
         // already selected; a tap that is not a double tap on an unselected sticker reports 22;
         // every tap then selects and reports 2. Example: taps at 1000 and 1150 ms differ by 150,
         // so the second is a double tap.
         case 2: {
            StickerItem.this.touchActive = true;
            long now = SystemClock.uptimeMillis();
            boolean doubleTap = false;
            if(now - StickerItem.this.lastTapTime < 200L) {
               if(StickerItem.this.callback != null && StickerItem.this.selected) {
                  Message outMessage = new Message();
                  outMessage.obj = StickerItem.this;
                  ((CutPasteCanvasFragment.StickerMessageHandler)StickerItem.this.callback).handleStickerMessage(outMessage, StickerItem.this.stickerIndex, 21);
               }
               doubleTap = true;
            }

            // Updated on every tap, so taps at 0, 150 and 300 ms make both later taps double taps.
            StickerItem.this.lastTapTime = now;
            if(!doubleTap && StickerItem.this.callback != null && !StickerItem.this.selected) {
               Message outMessage = new Message();
               outMessage.obj = StickerItem.this;
               ((CutPasteCanvasFragment.StickerMessageHandler)StickerItem.this.callback).handleStickerMessage(outMessage, StickerItem.this.stickerIndex, 22);
            }

            // Set only after the checks above, which must see the selection state from before this
            // tap.
            StickerItem.this.selected = true;
            StickerItem.this.postInvalidate();
            if(StickerItem.this.callback != null) {
               Message outMessage = new Message();
               outMessage.obj = StickerItem.this;
               ((CutPasteCanvasFragment.StickerMessageHandler)StickerItem.this.callback).handleStickerMessage(outMessage, StickerItem.this.stickerIndex, 2);
            }
            break;
         }
         // Like case 1, but also sends this sticker as obj.
         case 3:
            StickerItem.this.selected = false;
            StickerItem.this.postInvalidate();
            if(StickerItem.this.callback != null) {
               Message outMessage = new Message();
               outMessage.obj = StickerItem.this;
               Bundle data = new Bundle();
               data.putFloat("x", message.getData().getFloat("x"));
               data.putFloat("y", message.getData().getFloat("y"));
               outMessage.setData(data);
               ((CutPasteCanvasFragment.StickerMessageHandler)StickerItem.this.callback).handleStickerMessage(outMessage, StickerItem.this.stickerIndex, 3);
            }
            break;
         // Sends a new AssetSticker wrapping this view as obj instead of the view itself.
         case 4:
            if(StickerItem.this.callback != null) {
               AssetSticker assetSticker = new AssetSticker();
               assetSticker.sethSuperImageView(StickerItem.this);
               Message outMessage = new Message();
               outMessage.obj = assetSticker;
               ((CutPasteCanvasFragment.StickerMessageHandler)StickerItem.this.callback).handleStickerMessage(outMessage, StickerItem.this.stickerIndex, 4);
            }
            break;
         // Reports and clears the gesture flags only while selected with a callback set; otherwise
         // the flags are left as they are.
         case 5:
            if(StickerItem.this.callback != null && StickerItem.this.selected) {
               Message outMessage = new Message();
               outMessage.obj = StickerItem.this;
               ((CutPasteCanvasFragment.StickerMessageHandler)StickerItem.this.callback).handleStickerMessage(outMessage, StickerItem.this.stickerIndex, 5);
               StickerItem.this.isRotating = false;
               StickerItem.this.isDragging = false;
               StickerItem.this.isScaling = false;
            }
            break;
         // Reports 22 only while selected, but clears the gesture flags in every case.
         case 6:
            if(StickerItem.this.callback != null && StickerItem.this.selected) {
               Message outMessage = new Message();
               outMessage.obj = StickerItem.this;
               ((CutPasteCanvasFragment.StickerMessageHandler)StickerItem.this.callback).handleStickerMessage(outMessage, StickerItem.this.stickerIndex, 22);
            }

            StickerItem.this.isRotating = false;
            StickerItem.this.isDragging = false;
            StickerItem.this.isScaling = false;
            break;
         // Sent by animateScale; reports 17 while selected and always clears the gesture flags.
         case 7:
            if(StickerItem.this.callback != null && StickerItem.this.selected) {
               Message outMessage = new Message();
               outMessage.obj = StickerItem.this;
               ((CutPasteCanvasFragment.StickerMessageHandler)StickerItem.this.callback).handleStickerMessage(outMessage, StickerItem.this.stickerIndex, 17);
            }

            StickerItem.this.isRotating = false;
            StickerItem.this.isDragging = false;
            StickerItem.this.isScaling = false;
            break;
         // Clears touchActive and locked, and forwards a message with neither obj nor data.
         case 12:
            StickerItem.this.touchActive = false;
            StickerItem.this.locked = false;
            if(StickerItem.this.callback != null) {
               Message outMessage = new Message();
               ((CutPasteCanvasFragment.StickerMessageHandler)StickerItem.this.callback).handleStickerMessage(outMessage, StickerItem.this.stickerIndex, 12);
            }
            break;
         // Sent by updateScale when rotation is a multiple of 90 degrees; forwarded with the same
         // code, this sticker and an empty Bundle.
         case 33:
            if(StickerItem.this.callback != null) {
               Message outMessage = new Message();
               Bundle data = new Bundle();
               outMessage.obj = StickerItem.this;
               outMessage.setData(data);
               CutPasteCanvasFragment.StickerMessageHandler messageHandler = (CutPasteCanvasFragment.StickerMessageHandler)StickerItem.this.callback;
               int index = StickerItem.this.stickerIndex;
               int what = message.what;
               messageHandler.handleStickerMessage(outMessage, index, what);
            }
            break;
         // Sent by updateScale for other rotations; forwarded the same way as 33.
         case 34:
            if(StickerItem.this.callback != null) {
               Message outMessage = new Message();
               Bundle data = new Bundle();
               outMessage.obj = StickerItem.this;
               outMessage.setData(data);
               CutPasteCanvasFragment.StickerMessageHandler messageHandler = (CutPasteCanvasFragment.StickerMessageHandler)StickerItem.this.callback;
               int index = StickerItem.this.stickerIndex;
               int what = message.what;
               messageHandler.handleStickerMessage(outMessage, index, what);
            }
            break;
         // Sent by updateScale after each scale step has been applied.
         case 44:
            if(StickerItem.this.callback != null) {
               Message outMessage = new Message();
               outMessage.obj = StickerItem.this;
               ((CutPasteCanvasFragment.StickerMessageHandler)StickerItem.this.callback).handleStickerMessage(outMessage, StickerItem.this.stickerIndex, 44);
            }
            break;
         // Forwarded with neither obj nor data.
         case 55:
            if(StickerItem.this.callback != null) {
               Message outMessage = new Message();
               ((CutPasteCanvasFragment.StickerMessageHandler)StickerItem.this.callback).handleStickerMessage(outMessage, StickerItem.this.stickerIndex, 55);
            }
            break;
         // Sent by resetTouchState; reports 23 while selected and always clears the gesture flags.
         case 71:
            if(StickerItem.this.callback != null && StickerItem.this.selected) {
               Message outMessage = new Message();
               outMessage.obj = StickerItem.this;
               ((CutPasteCanvasFragment.StickerMessageHandler)StickerItem.this.callback).handleStickerMessage(outMessage, StickerItem.this.stickerIndex, 23);
            }

            StickerItem.this.isRotating = false;
            StickerItem.this.isDragging = false;
            StickerItem.this.isScaling = false;
            break;
         default:
            break;
         }

      }
   };
   /**
    * Receives every forwarded message; while null, messages only change local state.
    */
   public StickerItem.StickerCallback callback = null;
   public String stickerName;
   public final Context context;
   /**
    * Paint for the bitmap and handles; onDraw resets its color and 5 dp stroke width every frame.
    */
   public final Paint linePaint;
   /**
    * Given a transparent color in onDraw and used for the bounding-box lines.
    */
   public Paint clearPaint;
   /**
    * Sent with every forwarded message so the receiver can tell stickers apart.
    */
   public int stickerIndex;
   public Bitmap sticker;
   /**
    * Current scale factor applied to the bitmap's pixel size.
    */
   public float valScale;
   /**
    * Default display width in pixels, set by initScreenWidth.
    */
   public int screenWidth;
   public String stickerId;

   /**
    * Rebuilds a sticker from stored values: firstLayout makes init place it at (initialX,
    * initialY) with initialRotation and scale, and encrypted is always set true.
    */
   public StickerItem(String stickerName, int dataId, Context context, int stickerIndex, Bitmap bitmap, int baseTop, int initialX, int initialY, float initialRotation, float scale, float rotateOffset, boolean flipped, int alpha, boolean interactive) {
      super(context);
      this.interactive = interactive;
      this.flipped = flipped;
      this.stickerName = stickerName;
      this.encrypted = true;
      this.dataId = dataId;
      this.context = context;
      this.linePaint = new Paint();
      this.linePaint.setAntiAlias(true);
      this.linePaint.setStyle(Paint.Style.FILL);
      this.clearPaint = new Paint();
      this.clearPaint.setAntiAlias(true);
      this.clearPaint.setStyle(Paint.Style.FILL);
      this.stickerIndex = stickerIndex;
      this.sticker = bitmap;
      this.baseTop = baseTop;
      this.initialX = initialX;
      this.initialY = initialY;
      this.initialRotation = initialRotation;
      this.valScale = scale;
      this.firstLayout = true;
      this.alpha = alpha;
      // screenWidth is set before init, whose default placement and small-bitmap check read it.
      this.initScreenWidth(context);
      this.init();
   }

   /**
    * Places a new sticker: firstLayout stays false, so init centers it across the screen at
    * baseTop plus half the screen width, or near (initialX, initialY) when compact.
    */
   public StickerItem(String stickerId, String stickerName, int dataId, boolean encrypted, Context context, int stickerIndex, Bitmap bitmap, int baseTop, int screenWidth, boolean compact, int initialX, int initialY) {
      super(context);
      this.stickerName = stickerName;
      this.dataId = dataId;
      this.encrypted = encrypted;
      this.context = context;
      this.linePaint = new Paint();
      this.linePaint.setAntiAlias(true);
      this.linePaint.setStyle(Paint.Style.FILL);
      this.clearPaint = new Paint();
      this.clearPaint.setAntiAlias(true);
      this.clearPaint.setStyle(Paint.Style.FILL);
      this.stickerIndex = stickerIndex;
      this.sticker = bitmap;
      // A null bitmap ends construction here, before init: no touch listener is attached and the
      // corners and centerPoint stay null, so methods reading the geometry must not run until a
      // bitmap and center are set.
      if(this.sticker == null) {
         return;
      }

      this.baseTop = baseTop;
      this.screenWidth = screenWidth;
      this.compact = compact;
      this.initialX = initialX;
      this.initialY = initialY;
      this.stickerId = stickerId;
      this.initScreenWidth(context);
      this.init();
   }

   /**
    * Builds a user-made sticker: not encrypted, customSticker set, and placed by init at
    * (initialX, initialY) with the given scale and rotation 0.
    */
   public StickerItem(String stickerId, String stickerName, Context context, int stickerIndex, Bitmap bitmap, int initialX, int initialY, float scale, boolean special) {
      super(context);
      this.stickerName = stickerName;
      this.encrypted = false;
      this.context = context;
      this.linePaint = new Paint();
      this.linePaint.setAntiAlias(true);
      this.linePaint.setStyle(Paint.Style.FILL);
      this.clearPaint = new Paint();
      this.clearPaint.setAntiAlias(true);
      this.clearPaint.setStyle(Paint.Style.FILL);
      this.stickerIndex = stickerIndex;
      this.sticker = bitmap;
      this.initialX = initialX;
      this.initialY = initialY;
      this.valScale = scale;
      this.special = special;
      this.firstLayout = true;
      this.stickerId = stickerId;
      this.customSticker = true;
      this.initScreenWidth(context);
      this.init();
   }

   public static boolean isCustomSticker(StickerItem item) {
      return item.customSticker;
   }

   /**
    * Returns the array itself, not a copy, so callers share it.
    */
   public static float[] getMatrixValues(StickerItem item) {
      return item.srcMatrixValues;
   }

   /**
    * Expects left and top of 0 and right and bottom equal to the scaled bitmap size, as every
    * caller passes. It rotates the four corners around the box middle by angle degrees, takes the
    * width and height of their bounds, then shifts them so the bounding box starts at the handle
    * padding. Example: 100x50 at angle 0 keeps the corners and gives width 100, height 50,
    * crossing (50, 25) and offsets 0, so with 20 px half-handles topLeft ends at (20, 20).
    */
   public void computeCorners(int left, int top, int right, int bottom, float angle) {
      Point cornerTopLeft = new Point(left, top);
      Point cornerTopRight = new Point(right, top);
      Point cornerBottomRight = new Point(right, bottom);
      Point cornerBottomLeft = new Point(left, bottom);
      // Integer middle; an odd size rounds down, e.g. width 101 gives 50.
      Point center = new Point((left + right) / 2, (top + bottom) / 2);
      this.topLeft = rotatePoint(center, cornerTopLeft, angle);
      this.topRight = rotatePoint(center, cornerTopRight, angle);
      this.bottomRight = rotatePoint(center, cornerBottomRight, angle);
      this.bottomLeft = rotatePoint(center, cornerBottomLeft, angle);
      // maxX ends up covering all four corners and minX the first three; bottomLeft.x joins the
      // minimum inside the width expression below, and the y bounds follow the same pattern.
      int minX = this.topLeft.x;
      int maxX = this.topRight.x;
      if(maxX <= minX) {
         maxX = minX;
      }

      if(this.bottomRight.x > maxX) {
         maxX = this.bottomRight.x;
      }

      if(this.bottomLeft.x > maxX) {
         maxX = this.bottomLeft.x;
      }

      if(this.topRight.x < minX) {
         minX = this.topRight.x;
      }

      if(this.bottomRight.x < minX) {
         minX = this.bottomRight.x;
      }

      int lastX = this.bottomLeft.x;
      int width = maxX - (lastX < minX ? lastX : minX);
      int minY = this.topLeft.y;
      int maxY = this.topRight.y;
      if(maxY <= minY) {
         maxY = minY;
      }

      if(this.bottomRight.y > maxY) {
         maxY = this.bottomRight.y;
      }

      if(this.bottomLeft.y > maxY) {
         maxY = this.bottomLeft.y;
      }

      if(this.topRight.y < minY) {
         minY = this.topRight.y;
      }

      if(this.bottomRight.y < minY) {
         minY = this.bottomRight.y;
      }

      int lastY = this.bottomLeft.y;
      int height = maxY - (lastY < minY ? lastY : minY);
      // The diagonals of the rotated rectangle cross at its center, which the offsets then move to
      // the middle of the bounding box. Example: 100x50 at 90 degrees spans x 25..75 and y
      // -25..75, so width 50, height 100, crossing (50, 25) and offsets (-25, 25).
      Point intersection = this.intersectLines(this.bottomLeft, this.topRight, this.topLeft, this.bottomRight);
      this.bottomLeftOffsetX = width / 2 - intersection.x;
      this.topRightOffsetY = height / 2 - intersection.y;
      // shift the rotated corners into view coordinates, leaving room for the handles
      this.topLeft.x = this.topLeft.x + this.bottomLeftOffsetX + this.topLeftHandleWidth;
      this.topRight.x = this.topRight.x + this.bottomLeftOffsetX + this.topLeftHandleWidth;
      this.bottomRight.x = this.bottomRight.x + this.bottomLeftOffsetX + this.topLeftHandleWidth;
      this.bottomLeft.x = this.bottomLeft.x + this.bottomLeftOffsetX + this.topLeftHandleWidth;
      this.topLeft.y = this.topLeft.y + this.topRightOffsetY + this.topLeftHandleHeight;
      this.topRight.y = this.topRight.y + this.topRightOffsetY + this.topLeftHandleHeight;
      this.bottomRight.y = this.bottomRight.y + this.topRightOffsetY + this.topLeftHandleHeight;
      this.bottomLeft.y = this.bottomLeft.y + this.topRightOffsetY + this.topLeftHandleHeight;
      // Stored as the bounding-box size, not the unrotated size; layoutSticker calls use it to
      // size and center the view.
      this.stickerWidth = width;
      this.stickerHeight = height;
      // After the shifts these come out as the handle padding plus the bounding size, e.g. 20,
      // 120, 20 and 70 in the 100x50 example.
      this.boundLeft = this.extremum(this.topLeft.x, this.topRight.x, this.bottomRight.x, this.bottomLeft.x, false);
      this.boundRight = this.extremum(this.topLeft.x, this.topRight.x, this.bottomRight.x, this.bottomLeft.x, true);
      this.boundTop = this.extremum(this.topLeft.y, this.topRight.y, this.bottomRight.y, this.bottomLeft.y, false);
      this.boundBottom = this.extremum(this.topLeft.y, this.topRight.y, this.bottomRight.y, this.bottomLeft.y, true);
      this.boundWidth = this.boundRight - this.boundLeft;
      this.boundHeight = this.boundBottom - this.boundTop;
   }

   /**
    * Returns the smallest of the four values when max is false and the largest when true, e.g. (5,
    * 2, 9, 4) gives 2 or 9.
    */
   public int extremum(int first, int second, int third, int fourth, boolean max) {
      int[] values = new int[]{first, second, third, fourth};
      int result = values[0];

      for(int i = 0; i < values.length; ++i) {
         if(!max) {
            if(values[i] < result) {
               result = values[i];
            }
         } else if(values[i] > result) {
            result = values[i];
         }
      }

      return result;
   }

   /**
    * Loads the handle bitmaps, applies the starting geometry and, for interactive stickers,
    * attaches the touch listener. It needs sticker and screenWidth set beforehand and must run
    * before anything reads the corners.
    */
   public void init() {
      // A nonzero resource id replaces the bitmap given to the constructor.
      if(this.bitmapResId != 0) {
         this.sticker = BitmapFactory.decodeResource(this.getResources(), this.bitmapResId);
      }

      // All four handles decode the same drawable. An OutOfMemoryError is swallowed, leaving the
      // half sizes at 0, so the view gets no padding and getTouchRegion's radius is 0.
      try {
         this.topLeftHandle = BitmapFactory.decodeResource(this.getResources(), R.drawable.hsigv_delxempty);
         this.bottomLeftHandle = BitmapFactory.decodeResource(this.getResources(), R.drawable.hsigv_delxempty);
         this.bottomRightHandle = BitmapFactory.decodeResource(this.getResources(), R.drawable.hsigv_delxempty);
         this.topRightHandle = BitmapFactory.decodeResource(this.getResources(), R.drawable.hsigv_delxempty);
         this.topLeftHandleWidth = this.topLeftHandle.getWidth() / 2;
         this.topLeftHandleHeight = this.topLeftHandle.getHeight() / 2;
      } catch (OutOfMemoryError e) {
      }

      // firstLayout is cleared afterwards, so a second init call would take the default placement
      // below.
      if(this.firstLayout) {
         this.setStickerData(this.sticker, new Point(this.initialX, this.initialY), this.initialRotation, this.valScale);
         this.firstLayout = false;
      } else {
         // Default center: screenWidth / 2 across and baseTop plus half the screen width down;
         // e.g. width 1080 and baseTop 200 give (540, 740).
         int centerY = this.screenWidth / 2 + this.baseTop;
         if(this.compact) {
            // Compact placement centers the sticker 10 dp right and down from (initialX,
            // initialY).
            int margin = AppUtils.dipToPx(this.context, 10.0F);
            // Bitmaps narrower than an eighth of the screen start at scale 2; on a 1080 px screen
            // the limit is 135, so a 120 px bitmap is drawn 240 px wide.
            if(this.sticker.getWidth() < this.screenWidth / 8) {
               this.setStickerData(this.sticker, new Point(this.initialX + margin, this.initialY + margin), 0.0F, 2.0F);
            } else {
               this.setStickerData(this.sticker, new Point(this.initialX + margin, this.initialY + margin), 0.0F, 1.0F);
            }
         } else if(this.sticker.getWidth() < this.screenWidth / 8) {
            this.setStickerData(this.sticker, new Point(this.screenWidth / 2, centerY), 0.0F, 2.0F);
         } else {
            this.setStickerData(this.sticker, new Point(this.screenWidth / 2, centerY), 0.0F, 1.0F);
         }
      }

      // Non-interactive stickers get no touch listener but still draw and lay out.
      if(!this.interactive) {
         return;
      }

      // Anonymous subclass because StickerTouchListener is abstract; it receives the bitmap and
      // matrix objects current at this moment.
      this.setOnTouchListener(new StickerTouchListener(this.sticker, this.matrix) {});
   }

   public final void initScreenWidth(Context context) {
      // "window" is the value of Context.WINDOW_SERVICE; the result is the default display's width
      // in pixels.
      this.screenWidth = ((WindowManager)context.getSystemService("window")).getDefaultDisplay().getWidth();
   }

   /**
    * Returns where the infinite line through firstStart and firstEnd meets the line through
    * secondStart and secondEnd, as secondStart plus the second line's direction times numerator /
    * denominator. Parallel lines make the denominator 0; the double division then gives infinity
    * or NaN, which the int casts turn into Integer.MAX_VALUE, Integer.MIN_VALUE or 0.
    */
   public Point intersectLines(Point firstStart, Point firstEnd, Point secondStart, Point secondEnd) {
      Point result = new Point(0, 0);
      int firstEndY = firstEnd.y;
      int firstStartY = firstStart.y;
      int firstStartX = firstStart.x;
      int secondStartX = secondStart.x;
      int firstEndX = firstEnd.x;
      int secondStartY = secondStart.y;
      // The products are computed in int and only then widened to double.
      double numerator = (double)((firstStartX - secondStartX) * (firstEndY - firstStartY) - (firstStartY - secondStartY) * (firstEndX - firstStartX));
      int secondEndX = secondEnd.x;
      int secondEndY = secondEnd.y;
      double denominator = (double)((secondEndX - secondStartX) * (firstEndY - firstStartY) - (secondEndY - secondStartY) * (firstEndX - firstStartX));
      // In the 100x50 example the ratio is -5000 / -10000 = 0.5, giving (50, 25), the middle of
      // the box.
      result.x = (int)((double)(secondEndX - secondStartX) * numerator / denominator + (double)secondStartX);
      result.y = (int)((double)(secondEndY - secondStartY) * numerator / denominator + (double)secondStartY);
      return result;
   }

   /**
    * Lays out the view so a width x height box sits at (left, top) in the parent with half a
    * handle of margin on every side. Example: a 100x50 box at (200, 300) with 20 px half-handles
    * spans (180, 280) to (320, 370).
    */
   public void layoutSticker(int width, int height, int left, int top) {
      int handleWidth = this.topLeftHandleWidth;
      int handleHeight = this.topLeftHandleHeight;
      this.layoutWidth = handleWidth * 2 + width;
      this.layoutHeight = handleHeight * 2 + height;
      this.layoutLeft = left - handleWidth;
      this.layoutTop = top - handleHeight;
      int layoutX = this.layoutLeft;
      int layoutY = this.layoutTop;
      this.layout(layoutX, layoutY, this.layoutWidth + layoutX, this.layoutHeight + layoutY);
   }

   /**
    * Rotates point around center by angle degrees; with y pointing down, positive angles turn
    * clockwise on screen. It finds the point's polar angle from its quadrant, adds angle, converts
    * back and rounds. The passed point is changed in place to be relative to center, and a point
    * equal to center returns the center object itself.
    */
   public static Point rotatePoint(Point center, Point point, float angle) {
      point.x -= center.x;
      point.y -= center.y;
      Point rotated = new Point();
      int x = point.x;
      int y = point.y;
      double radius = Math.sqrt((double)(y * y + x * x));
      // Checked before any asin, since a zero radius would divide by zero.
      if(point.x == 0 && point.y == 0) {
         return center;
      }

      double startAngle;
      // The quadrant branches give angles in [0, 2π): lower right (y down) from asin(y / r), lower
      // left π/2 beyond, upper left π beyond, upper right 3π/2 beyond. Example: relative (0, -10),
      // straight up, reaches the last branch and gets 270 degrees; adding 90 gives 360, so it
      // lands at (10, 0).
      if(point.x >= 0 && point.y >= 0) {
         startAngle = Math.asin((double)point.y / radius);
      } else if(point.x < 0 && point.y >= 0) {
         startAngle = Math.asin((double)Math.abs(point.x) / radius) + 1.5707963267948966D;
      } else if(point.x < 0 && point.y < 0) {
         startAngle = Math.asin((double)Math.abs(point.y) / radius) + 3.141592653589793D;
      } else if(point.x < 0 || point.y >= 0) {
         startAngle = 0.0D;
      } else {
         startAngle = Math.asin((double)point.x / radius) + 4.71238898038469D;
      }

      // Converts to degrees only to add angle, then back to radians.
      double degrees = startAngle * 180.0D / 3.141592653589793D;
      double radians = (degrees + (double)angle) * 3.141592653589793D / 180.0D;
      // Rounding to whole pixels can move a corner by up to half a pixel per axis.
      rotated.x = (int)Math.round(Math.cos(radians) * radius);
      rotated.y = (int)Math.round(Math.sin(radians) * radius);
      rotated.x += center.x;
      rotated.y += center.y;
      return rotated;
   }

   /**
    * Replaces sticker with originalSticker drawn at alphaPercent percent opacity, then rebuilds
    * corners, matrix and layout with the current scale, rotation and flip. Because every call
    * starts from originalSticker, 50 then 80 gives 80 percent of the original, not 40. It needs
    * centerPoint set, which the layout call at the end reads.
    */
   public void setImageAlpBitmap(int alphaPercent) {
      Bitmap current = this.sticker;
      if(current == null) {
         return;
      }

      // Captured on the first call only; a bitmap set later through setStickerData is not picked
      // up here.
      if(this.originalSticker == null) {
         this.originalSticker = current.copy(current.getConfig(), true);
      }

      if(this.alphaBuffer == null) {
         this.alphaBuffer = Bitmap.createBitmap(this.originalSticker.getWidth(), this.originalSticker.getHeight(), this.originalSticker.getConfig());
      }

      if(this.alphaBuffer == null) {
         return;
      }

      Bitmap original = this.originalSticker;
      if(original == null) {
         return;
      }

      // At 100 percent this plain copy becomes the sticker unchanged.
      Bitmap result = original.copy(original.getConfig(), true);
      Bitmap buffer = this.alphaBuffer;
      // A fresh blank copy each call, so nothing from an earlier fade remains beneath.
      Bitmap target = buffer.copy(buffer.getConfig(), true);
      if(alphaPercent != 100) {
         Paint paint = new Paint();
         paint.setStyle(Paint.Style.STROKE);
         // Percent to 0..255; e.g. 50 × 2.55 = 127.5, cast down to 127.
         paint.setAlpha((int)((float)alphaPercent * 2.55F));
         new Canvas(target).drawBitmap(result, 0.0F, 0.0F, paint);
         result = target;
      }

      this.sticker = result;
      this.computeCorners(0, 0, (int)((float)this.sticker.getWidth() * this.valScale), (int)((float)this.sticker.getHeight() * this.valScale), this.rotation);
      this.matrix = new Matrix();
      this.matrix.postScale(this.valScale, this.valScale);
      if(this.flipped) {
         this.matrix.postScale(-1.0F, 1.0F, (float)this.sticker.getWidth() * this.valScale / 2.0F, (float)this.sticker.getHeight() * this.valScale / 2.0F);
      }

      this.matrix.postRotate(this.rotation % 360.0F, (float)this.sticker.getWidth() * this.valScale / 2.0F, (float)this.sticker.getHeight() * this.valScale / 2.0F);
      this.matrix.postTranslate((float)(this.bottomLeftOffsetX + this.topLeftHandleWidth), (float)(this.topRightOffsetY + this.topLeftHandleHeight));
      this.layoutSticker(this.stickerWidth, this.stickerHeight, this.centerPoint.x - this.stickerWidth / 2, this.centerPoint.y - this.stickerHeight / 2);
   }

   /**
    * Steps valScale by +0.02, -0.01 and -0.01 (the reverse when flipped), rebuilding through
    * applyScale at each step, so the scale ends where it began up to float rounding, e.g. 1.00,
    * 1.02, 1.01, 1.00. It then sends message 7. It needs the corners and centerPoint set, since
    * the first line reads bottomRight before the null check on sticker.
    */
   public void animateScale() {
      this.touchPoint.set((float)(this.bottomRight.x + this.layoutLeft), (float)(this.bottomRight.y + this.layoutTop));
      Bitmap bitmap = this.sticker;
      if(bitmap == null) {
         return;
      }

      int width = bitmap.getWidth();
      int widthSquared = this.sticker.getWidth() * width;
      int height = this.sticker.getHeight();
      float halfDiagonal = (float)Math.sqrt((double)((float)(this.sticker.getHeight() * height + widthSquared) / 4.0F));
      float touchX = this.touchPoint.x;
      int centerX = this.centerPoint.x;
      float touchY = this.touchPoint.y;
      int centerY = this.centerPoint.y;
      float scaleRatio = (float)Math.sqrt((double)MathHelper.sumOfSquares(touchY, centerY, touchY - (float)centerY, (touchX - (float)centerX) * (touchX - (float)centerX))) / halfDiagonal;
      double startToCenter = (double)this.distance(this.startPoint.x, this.startPoint.y, (float)this.centerPoint.x, (float)this.centerPoint.y);
      double touchToStart = (double)this.distance(this.touchPoint.x, this.touchPoint.y, this.startPoint.x, this.startPoint.y);
      double touchToCenter = (double)this.distance(this.touchPoint.x, this.touchPoint.y, (float)this.centerPoint.x, (float)this.centerPoint.y);
      double cosAngle = (touchToCenter * touchToCenter + startToCenter * startToCenter - touchToStart * touchToStart) / (startToCenter * 2.0D * touchToCenter);
      Math.acos(!(cosAngle > 1.0D) ? cosAngle : 1.0D);
      float startDx = this.startPoint.x - (float)this.centerPoint.x;
      float touchDx = this.touchPoint.x - (float)this.centerPoint.x;
      float startDy = this.startPoint.y - (float)this.centerPoint.y;
      float touchDy = this.touchPoint.y - (float)this.centerPoint.y;
      if(startDx == 0.0F ? (!(touchDx > 0.0F) || !(startDy >= 0.0F) || !(touchDy >= 0.0F)) && touchDx < 0.0F
            : touchDx == 0.0F ? (!(startDx < 0.0F) || !(startDy >= 0.0F) || !(touchDy >= 0.0F)) && startDx > 0.0F
            : startDx != 0.0F && touchDx != 0.0F && startDy / startDx < touchDy / touchDx
            ? (!(startDx < 0.0F) || !(touchDx > 0.0F) || !(startDy >= 0.0F) || !(touchDy >= 0.0F)) && touchDx < 0.0F && startDx > 0.0F
            : (!(touchDx < 0.0F) || !(startDx > 0.0F) || !(startDy >= 0.0F) || !(touchDy >= 0.0F)) && touchDx > 0.0F && startDx < 0.0F) {
         int direction = startDy < 0.0F ? -1 : (startDy == 0.0F ? 0 : 1);
      }

      // startPoint is left at the bottom-right corner in parent coordinates.
      this.startPoint.x = this.touchPoint.x;
      this.startPoint.y = this.touchPoint.y;
      int scaleSign = scaleRatio > 0.0F ? 1 : (scaleRatio == 0.0F ? 0 : -1);
      if(this.flipped) {
         this.valScale -= 0.02F;
         this.applyScale(this.sticker, this.valScale);
         this.valScale += 0.01F;
         this.applyScale(this.sticker, this.valScale);
         this.valScale += 0.01F;
         this.applyScale(this.sticker, this.valScale);
      } else {
         this.valScale += 0.02F;
         this.applyScale(this.sticker, this.valScale);
         this.valScale -= 0.01F;
         this.applyScale(this.sticker, this.valScale);
         this.valScale -= 0.01F;
         this.applyScale(this.sticker, this.valScale);
      }

      // Queued, so the callback sees 17 only after this method returns.
      this.handler.sendEmptyMessage(7);
   }

   /**
    * Rebuilds geometry for a new scale while keeping centerPoint and rotation, in the same order
    * as applyStickerData, except that the mirror follows the branch below rather than the stored
    * flag.
    */
   public void applyScale(Bitmap bitmap, float scale) {
      this.sticker = bitmap;
      this.valScale = scale;
      this.computeCorners(0, 0, (int)((float)this.sticker.getWidth() * this.valScale), (int)((float)this.sticker.getHeight() * this.valScale), this.rotation);
      this.matrix = new Matrix();
      this.matrix.postScale(scale, scale);
      // each call toggles the horizontal mirroring
      if(!this.flipped) {
         this.matrix.postScale(-1.0F, 1.0F, (float)this.sticker.getWidth() * scale / 2.0F, (float)this.sticker.getHeight() * scale / 2.0F);
         this.flipped = true;
      } else {
         this.flipped = false;
      }

      this.matrix.postRotate(this.rotation % 360.0F, (float)this.sticker.getWidth() * scale / 2.0F, (float)this.sticker.getHeight() * scale / 2.0F);
      this.matrix.postTranslate((float)(this.bottomLeftOffsetX + this.topLeftHandleWidth), (float)(this.topRightOffsetY + this.topLeftHandleHeight));
      this.layoutSticker(this.stickerWidth, this.stickerHeight, this.centerPoint.x - this.stickerWidth / 2, this.centerPoint.y - this.stickerHeight / 2);
   }

   /**
    * Distance from the event position to centerPoint; e.g. 3 px across and 4 px down gives 5.
    */
   public final float distanceToCenter(MotionEvent event) {
      float dx = event.getX() - (float)this.centerPoint.x;
      float dy = event.getY() - (float)this.centerPoint.y;
      return (float)Math.sqrt((double)(dy * dy + dx * dx));
   }

   /**
    * Euclidean distance, e.g. (0, 0) to (6, 8) gives 10.
    */
   public final float distance(float x1, float y1, float x2, float y2) {
      float dx = x1 - x2;
      float dy = y1 - y2;
      return (float)Math.sqrt((double)(dy * dy + dx * dx));
   }

   /**
    * Pinch scaling: the distance between the two points over baseDistance is clamped to [minScale,
    * 15], capped at maxScale when that is nonzero, reduced by scaleOffset, and multiplied into
    * baseScale. Example: points 300 px apart with baseDistance 150 give 2.0; with maxScale 1.5 and
    * scaleOffset 0 the new scale is baseScale × 1.5. Messages 33 or 34 and then 44 are queued, so
    * the callback sees them after the new geometry is applied.
    */
   public final void updateScale(float x1, float y1, float x2, float y2) {
      float dx = x2 - x1;
      float dy = y2 - y1;
      float scale = (float)Math.sqrt((double)(dy * dy + dx * dx)) / this.baseDistance;
      if(scale <= this.minScale) {
         scale = this.minScale;
      } else if(scale >= 15.0F) {
         scale = 15.0F;
      }

      float limitedScale = (scale > this.maxScale && this.maxScale != 0.0F ? this.maxScale : scale) - this.scaleOffset;
      // Rotation is truncated to int before the tests: 45 sends 34, while 0, 180, -90 and 90.5
      // send 33.
      if((int)this.rotation % 360 != 0 && (int)(this.rotation % 360.0F) % 90 != 0) {
         this.handler.sendEmptyMessage(34);
      } else {
         this.handler.sendEmptyMessage(33);
      }

      // Reuses the same centerPoint object, so only the scale changes.
      this.applyStickerData(this.sticker, this.centerPoint, this.rotation, this.baseScale * limitedScale);
      this.postInvalidate();
      this.handler.sendEmptyMessage(44);
   }

   public int getDataId() {
      return this.dataId;
   }

   /**
    * Returns [left, top, right, bottom] in parent coordinates. Left and top are moved in by half a
    * handle to match the box layoutSticker received, while right and bottom still include the
    * padding; e.g. a view at 180..320 with 20 px half-handles gives left 200 and right 320.
    */
   public List<Integer> getLeftAndTop() {
      List<Integer> list = new ArrayList<>();
      int left = this.getLeft();
      list.add(Integer.valueOf(this.topLeftHandle.getWidth() / 2 + left));
      int top = this.getTop();
      list.add(Integer.valueOf(this.topLeftHandle.getHeight() / 2 + top));
      list.add(Integer.valueOf(this.getRight()));
      list.add(Integer.valueOf(this.getBottom()));
      return list;
   }

   /**
    * Length of the rotated left edge, i.e. the scaled bitmap height whatever the rotation, up to
    * rounding; a 50 px tall bitmap at scale 2 gives about 100.
    */
   public float getReallyViewHight() {
      return this.distance((float)this.bottomLeft.x, (float)this.bottomLeft.y, (float)this.topLeft.x, (float)this.topLeft.y);
   }

   /**
    * Length of the rotated top edge, i.e. the scaled bitmap width whatever the rotation.
    */
   public float getReallyViewWith() {
      return this.distance((float)this.topLeft.x, (float)this.topLeft.y, (float)this.topRight.x, (float)this.topRight.y);
   }

   public String getStickerId() {
      return this.stickerId;
   }

   public String getStickerType() {
      return this.stickerType;
   }

   @Override
   public void onDraw(Canvas canvas) {
      super.onDraw(canvas);

      try {
         // Colors and stroke widths are set again on every frame.
         this.linePaint.setColor(this.context.getResources().getColor(R.color.sticker_line));
         this.linePaint.setStrokeWidth((float)AppUtils.dipToPx(this.context, 5.0F));
         this.clearPaint.setColor(this.context.getResources().getColor(android.R.color.transparent));
         this.clearPaint.setStrokeWidth((float)AppUtils.dipToPx(this.context, 5.0F));
         // The bound fields are refreshed from the current corners before the box edges are drawn
         // with clearPaint.
         if(this.selected) {
            this.boundLeft = this.extremum(this.topLeft.x, this.topRight.x, this.bottomRight.x, this.bottomLeft.x, false);
            this.boundRight = this.extremum(this.topLeft.x, this.topRight.x, this.bottomRight.x, this.bottomLeft.x, true);
            this.boundTop = this.extremum(this.topLeft.y, this.topRight.y, this.bottomRight.y, this.bottomLeft.y, false);
            this.boundBottom = this.extremum(this.topLeft.y, this.topRight.y, this.bottomRight.y, this.bottomLeft.y, true);
            this.boundWidth = this.boundRight - this.boundLeft;
            this.boundHeight = this.boundBottom - this.boundTop;
            canvas.drawLine((float)this.boundLeft, (float)this.boundTop, (float)this.boundRight, (float)this.boundTop, this.clearPaint);
            canvas.drawLine((float)this.boundRight, (float)this.boundTop, (float)this.boundRight, (float)this.boundBottom, this.clearPaint);
            canvas.drawLine((float)this.boundRight, (float)this.boundBottom, (float)this.boundLeft, (float)this.boundBottom, this.clearPaint);
            canvas.drawLine((float)this.boundLeft, (float)this.boundBottom, (float)this.boundLeft, (float)this.boundTop, this.clearPaint);
         } else {
            canvas.drawLine(0.0F, 0.0F, 0.0F, 0.0F, this.clearPaint);
            canvas.drawLine(0.0F, 0.0F, 0.0F, 0.0F, this.clearPaint);
            canvas.drawLine(0.0F, 0.0F, 0.0F, 0.0F, this.clearPaint);
            canvas.drawLine(0.0F, 0.0F, 0.0F, 0.0F, this.clearPaint);
         }

         try {
            // linePaint's alpha is never lowered, so transparency comes from the bitmap itself or
            // from setViewAlpha.
            canvas.drawBitmap(this.sticker, this.matrix, this.linePaint);
            if(this.selected) {
               int left = this.extremum(this.topLeft.x, this.topRight.x, this.bottomRight.x, this.bottomLeft.x, false);
               int right = this.extremum(this.topLeft.x, this.topRight.x, this.bottomRight.x, this.bottomLeft.x, true);
               int top = this.extremum(this.topLeft.y, this.topRight.y, this.bottomRight.y, this.bottomLeft.y, false);
               int bottom = this.extremum(this.topLeft.y, this.topRight.y, this.bottomRight.y, this.bottomLeft.y, true);
               // Each handle's top-left is placed half a handle before the corner, centering it
               // there; the top-left handle's half sizes serve all four because they share one
               // drawable.
               canvas.drawBitmap(this.topLeftHandle, (float)(left - this.topLeftHandleWidth), (float)(top - this.topLeftHandleHeight), this.linePaint);
               canvas.drawBitmap(this.topRightHandle, (float)(right - this.topLeftHandleWidth), (float)(top - this.topLeftHandleHeight), this.linePaint);
               canvas.drawBitmap(this.bottomLeftHandle, (float)(left - this.topLeftHandleWidth), (float)(bottom - this.topLeftHandleHeight), this.linePaint);
               canvas.drawBitmap(this.bottomRightHandle, (float)(right - this.topLeftHandleWidth), (float)(bottom - this.topLeftHandleHeight), this.linePaint);
            } else {
               canvas.drawBitmap(this.topLeftHandle, -1000.0F, -1000.0F, this.linePaint);
               canvas.drawBitmap(this.bottomRightHandle, -1000.0F, -1000.0F, this.linePaint);
               canvas.drawBitmap(this.bottomLeftHandle, -1000.0F, -1000.0F, this.linePaint);
               canvas.drawBitmap(this.topRightHandle, -1000.0F, -1000.0F, this.linePaint);
            }

            this.layoutSticker(this.stickerWidth, this.stickerHeight, this.centerPoint.x - this.stickerWidth / 2, this.centerPoint.y - this.stickerHeight / 2);
         } catch (OutOfMemoryError e) {
         }
      } catch (Exception | Error e) {
      }

   }

   @Override
   public boolean performClick() {
      return super.performClick();
   }

   @Override
   public void setBackgroundDrawable(Drawable drawable) {
      // Also adopts the drawable's bitmap as sticker without rebuilding geometry; a drawable that
      // is not a BitmapDrawable throws ClassCastException before the background is set.
      this.sticker = ((BitmapDrawable)drawable).getBitmap();
      super.setBackgroundDrawable(drawable);
   }

   public void resetTouchState() {
      // Queues message 71, which reports 23 while selected and clears the gesture flags.
      this.handler.sendEmptyMessage(71);
   }

   /**
    * Moves the view only: matrix and corners are relative to the view, so they stay. The caller's
    * Point is kept, not copied, so later changes to it move the sticker on the next draw.
    */
   public void setCPoint(Point point) {
      this.centerPoint = point;
      this.layoutSticker(this.stickerWidth, this.stickerHeight, this.centerPoint.x - this.stickerWidth / 2, this.centerPoint.y - this.stickerHeight / 2);
   }

   public void setCallBack(StickerItem.StickerCallback callback) {
      this.callback = callback;
   }

   @Override
   public boolean dispatchTouchEvent(MotionEvent event) {
      // Returning false lets the event fall through to views beneath while touch is disabled.
      return this.touchEnabled?super.dispatchTouchEvent(event):false;
   }

   public void setIsEncrypt(boolean encrypted) {
      this.encrypted = encrypted;
   }

   /**
    * Stores all four inputs, then rebuilds: corners at the new scale and angle, a matrix of scale,
    * optional mirror and rotation about the scaled bitmap's middle, then translation by the
    * offsets plus handle padding, and finally the layout around center. Unlike setStickerData it
    * has no null guard, so a null bitmap throws.
    */
   public void applyStickerData(Bitmap bitmap, Point center, float angle, float scale) {
      this.sticker = bitmap;
      this.centerPoint = center;
      this.rotation = angle;
      this.valScale = scale;
      this.computeCorners(0, 0, (int)((float)this.sticker.getWidth() * this.valScale), (int)((float)this.sticker.getHeight() * this.valScale), angle);
      this.matrix = new Matrix();
      this.matrix.postScale(scale, scale);
      if(this.flipped) {
         this.matrix.postScale(-1.0F, 1.0F, (float)this.sticker.getWidth() * scale / 2.0F, (float)this.sticker.getHeight() * scale / 2.0F);
      }

      // Matrix post operations apply in call order. Example: a 100x50 bitmap at scale 2 and 90
      // degrees becomes 200x100, turns about (100, 50) to span x 50..150 and y -50..150, and the
      // offsets (-50, 50) move it to start at the handle padding.
      this.matrix.postRotate(angle % 360.0F, (float)this.sticker.getWidth() * scale / 2.0F, (float)this.sticker.getHeight() * scale / 2.0F);
      this.matrix.postTranslate((float)(this.bottomLeftOffsetX + this.topLeftHandleWidth), (float)(this.topRightOffsetY + this.topLeftHandleHeight));
      this.layoutSticker(this.stickerWidth, this.stickerHeight, this.centerPoint.x - this.stickerWidth / 2, this.centerPoint.y - this.stickerHeight / 2);
   }

   /**
    * Same rebuild as applyStickerData, but it returns without changes while this.sticker, the
    * current field rather than the argument, is null.
    */
   public void setStickerData(Bitmap bitmap, Point center, float angle, float scale) {
      if(this.sticker == null) {
         return;
      }

      this.sticker = bitmap;
      this.centerPoint = center;
      this.rotation = angle;
      this.valScale = scale;
      this.computeCorners(0, 0, (int)((float)this.sticker.getWidth() * this.valScale), (int)((float)this.sticker.getHeight() * this.valScale), angle);
      this.matrix = new Matrix();
      this.matrix.postScale(scale, scale);
      if(this.flipped) {
         this.matrix.postScale(-1.0F, 1.0F, (float)this.sticker.getWidth() * scale / 2.0F, (float)this.sticker.getHeight() * scale / 2.0F);
      }

      this.matrix.postRotate(angle % 360.0F, (float)this.sticker.getWidth() * scale / 2.0F, (float)this.sticker.getHeight() * scale / 2.0F);
      this.matrix.postTranslate((float)(this.bottomLeftOffsetX + this.topLeftHandleWidth), (float)(this.topRightOffsetY + this.topLeftHandleHeight));
      this.layoutSticker(this.stickerWidth, this.stickerHeight, this.centerPoint.x - this.stickerWidth / 2, this.centerPoint.y - this.stickerHeight / 2);
   }

   public void setStickerId(String stickerId) {
      this.stickerId = stickerId;
   }

   public void setStickerType(String stickerType) {
      this.stickerType = stickerType;
   }

   public void setTouchEnable(boolean touchEnabled) {
      this.touchEnabled = touchEnabled;
   }

   /**
    * Maps percent to View alpha, e.g. 75 gives 0.75, and hidden forces 0. Errors from setAlpha,
    * including a missing method on old platforms, are swallowed.
    */
   @SuppressLint({"NewApi"})
   public void setViewAlpha(float alphaPercent) {
      try {
         if(!this.hidden) {
            this.setAlpha(alphaPercent / 100.0F);
         } else {
            this.setAlpha(0.0F);
         }
      } catch (NoSuchMethodError | Exception e) {
      }

   }

   // Returns 1, 4 or 3 when the top-left, bottom-left or top-right handle is hit,
   // 2 when the bottom-right handle is hit or the sticker is locked, 0 otherwise.
   public int getTouchRegion(int x, int y) {
      // x and y must be in view coordinates, like the corners. Distances go to the corners of the
      // axis-aligned bounding box, not the rotated corners, and are compared squared with the
      // half-handle width: with 20 px, a touch 12 right and 15 below the box's top-left gives 144
      // + 225 = 369 < 400, so region 1.
      int minX = this.extremum(this.topLeft.x, this.topRight.x, this.bottomRight.x, this.bottomLeft.x, false);
      int maxX = this.extremum(this.topLeft.x, this.topRight.x, this.bottomRight.x, this.bottomLeft.x, true);
      int minY = this.extremum(this.topLeft.y, this.topRight.y, this.bottomRight.y, this.bottomLeft.y, false);
      int maxY = this.extremum(this.topLeft.y, this.topRight.y, this.bottomRight.y, this.bottomLeft.y, true);
      int dxMin = x - minX;
      int dxMinSquared = dxMin * dxMin;
      int dyMin = y - minY;
      int dyMinSquared = dyMin * dyMin;
      int topLeftDistance = dxMinSquared + dyMinSquared;
      int dxMax = x - maxX;
      int dxMaxSquared = dxMax * dxMax;
      int dyMax = y - maxY;
      int dyMaxSquared = dyMax * dyMax;
      int bottomLeftDistance = dxMinSquared + dyMaxSquared;
      int topRightDistance = dxMaxSquared + dyMinSquared;
      int radius = this.topLeftHandleWidth;
      // The bottom-right test comes first, so it wins where handle areas overlap on a small
      // sticker; with a radius of 0 every unlocked touch gives 0.
      if(dxMaxSquared + dyMaxSquared >= radius * radius && !this.locked) {
         if(topLeftDistance < radius * radius) {
            return 1;
         }

         if(bottomLeftDistance < radius * radius) {
            return 4;
         }

         if(topRightDistance < radius * radius) {
            return 3;
         }

         return 0;
      }

      return 2;
   }

   public boolean isEncrypted() {
      return this.encrypted;
   }

   public boolean isSpecial() {
      return this.special;
   }

   public void endDrag() {
      // Queues message 5, which reports and clears the gesture flags only while selected with a
      // callback set.
      this.handler.sendEmptyMessage(5);
   }

   /**
    * The sticker's messages go to handleStickerMessage; the handler casts the callback to
    * CutPasteCanvasFragment.StickerMessageHandler, so implementations must extend that as well.
    */
   public interface StickerCallback {
      /**
       * index is the sender's stickerIndex and what the forwarded code, which can differ from the
       * code the handler received.
       */
      void handleStickerMessage(Message message, int index, int what);
   }

   /**
    * The sticker's touch listener: BitmapTouchListener holds the gesture code and reaches this
    * sticker through the sticker field.
    */
   public abstract class StickerTouchListener extends BitmapTouchListener {
      /**
       * The enclosing sticker, captured when the listener is created.
       */
      public final StickerItem sticker = StickerItem.this;

      public StickerTouchListener(Bitmap bitmap, Matrix matrix) {
         super(bitmap, matrix);
      }
   }
}
