/*
 * Renders a page of image layers into one ARGB bitmap on the IntentService worker thread, saves it
 * as a JPEG and replies with a path over a Messenger. Work arrives as an Intent with action
 * "com.belribex.action.HD" and extras carrying a reply Messenger, a PageItem, filter and
 * adjustment data and a filter tag. bind only connects a client to the service's own Messenger
 * binder. onHandleIntent builds an ImageProcessor from those extras and sizes its output bitmap.
 * For each HdLayer it keeps, it decodes the source image, either as a cropped, subsampled region
 * or whole, maps it to a scaled destination rectangle, and paints shadow, stroke, gradient, image,
 * tint and overlay in that order. The processor's bitmap, paint and scale are shared by every
 * layer, and replies are Messages with what 0 and a Bundle whose "path" is either a title read
 * from the callback's page or empty.
 */
package com.belribex.hd;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.belribex.lolicam.AppUtils;
import com.belribex.lolicam.AdjustParams;
import com.belribex.lolicam.ParcelableRecord;
import com.belribex.lolicam.HdLayer;
import com.belribex.lolicam.ImageProcessor;
import com.belribex.lolicam.OverlayDrawer;
import com.belribex.lolicam.PageItem;
import com.belribex.lolicam.ResultCallback2;
import com.belribex.lolicam.StringUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/**
 * IntentService queues intents and handles them one at a time on a single worker thread, so the
 * layer loop below never runs for two pages at once within one instance.
 */
public class HdService extends IntentService {
    /**
     * Binder handed out by onBind; its Handler has no handleMessage override, and results go back
     * through the Messenger passed in the intent, not through this one.
     */
    public final Messenger messenger = new Messenger(new Handler());

    public static void bind(Context context, ServiceConnection serviceConnection) {
        // Flag 1 is Context.BIND_AUTO_CREATE, so binding creates the service if it isn't running;
        // the connection receives messenger's binder from onBind.
        context.bindService(new Intent(context, HdService.class), serviceConnection, 1);
    }

    public HdService() {
        // The name passed to IntentService labels its worker thread.
        super("HdService");
        // Memory figures are converted from bytes to megabytes by dividing by 1024 twice, e.g.
        // 268435456 bytes gives 256.
        StringUtils.newBuilder("maxMemory: ").append(Runtime.getRuntime().maxMemory() / 1024 / 1024).toString();
        StringUtils.newBuilder("totalMemory: ").append(Runtime.getRuntime().totalMemory() / 1024 / 1024).toString();
        StringUtils.newBuilder("freeMemory: ").append(Runtime.getRuntime().freeMemory() / 1024 / 1024).toString();
    }

    @Override // android.app.Service
    public IBinder onBind(Intent intent) {
        return this.messenger.getBinder();
    }

    @Override // android.app.IntentService
    public void onHandleIntent(Intent intent) {
        // A null intent, or any action other than the HD action, ends the call without any reply.
        if (intent == null) {
            return;
        }
        String action = intent.getAction();
        if (TextUtils.isEmpty(action) || !"com.belribex.action.HD".equals(action)) {
            return;
        }
        // Reply messenger; every reply in this method goes to it, directly or through
        // ResultCallback2.
        Messenger messenger = (Messenger) intent.getParcelableExtra("com.belribex.extra.messenger");
        PageItem pageItem = (PageItem) intent.getParcelableExtra("com.belribex.extra.hdcanvas");
        ParcelableRecord filterConfig = (ParcelableRecord) intent.getParcelableExtra("com.belribex.extra.filter");
        AdjustParams adjustment = (AdjustParams) intent.getParcelableExtra("com.belribex.extra.adjustment");
        String filterTag = intent.getStringExtra("com.belribex.extra.filtertag");
        // Without a page there is nothing to render, so the caller gets a what-0 message whose
        // "path" is empty; a RemoteException from send ends the call silently.
        if (pageItem == null) {
            Message message = Message.obtain((Handler) null, 0);
            Bundle bundle = new Bundle();
            bundle.putString("path", "");
            message.setData(bundle);
            try {
                messenger.send(message);
                return;
            } catch (RemoteException ignored) {
                return;
            }
        }
        ImageProcessor imageProcessor = new ImageProcessor(this, pageItem, filterConfig, adjustment, filterTag);
        // ResultCallback2 carries the service, reply messenger and page used for the success reply
        // after the JPEG is written.
        imageProcessor.listener = new ResultCallback2(this, messenger, pageItem);
        // Scale maps the larger of settings.index and settings.size to settings.getPosition();
        // e.g. index 1080, size 1920, getPosition() 3840 gives 3840 / 1920 = 2.0, and the bitmap
        // below becomes 2160 x 3840. Every later destination coordinate is multiplied by this
        // scale.
        if (imageProcessor.settings.index > imageProcessor.settings.size) {
            imageProcessor.scale = (float) imageProcessor.settings.getPosition() / imageProcessor.settings.index;
        } else {
            imageProcessor.scale = (float) imageProcessor.settings.getPosition() / imageProcessor.settings.size;
        }
        // Dimensions are truncated by the int casts, e.g. 1080 * 1.999 = 2158.92 becomes 2158.
        imageProcessor.bitmap = Bitmap.createBitmap((int) (imageProcessor.settings.index * imageProcessor.scale), (int) (imageProcessor.settings.size * imageProcessor.scale), Bitmap.Config.ARGB_8888);
        new Canvas(imageProcessor.bitmap);
        // Shared paint used for plain image draws, gradient rectangles and tints of every layer;
        // anti-aliasing and bitmap filtering smooth scaled and rotated draws.
        imageProcessor.paint = new Paint();
        imageProcessor.paint.setAntiAlias(true);
        imageProcessor.paint.setFilterBitmap(true);
        // Layers are painted in list order, so later items cover earlier ones.
        if (imageProcessor.settings.items != null) {
            for (int i = 0; i < imageProcessor.settings.items.size(); i++) {
                HdLayer hdLayer = imageProcessor.settings.items.get(i);
                RectF cropRect = hdLayer.cropRect;
                // Shifts the crop rectangle by the padding's left and top, e.g. cropRect (10, 20,
                // 410, 320) with padding left 5, top 8 becomes (5, 12, 405, 312). The layer's own
                // RectF is edited in place.
                if (cropRect != null) {
                    cropRect.left -= hdLayer.padding.left;
                    cropRect.top -= hdLayer.padding.top;
                    cropRect.right -= hdLayer.padding.left;
                    cropRect.bottom -= hdLayer.padding.top;
                    hdLayer.cropRect = cropRect;
                }
                Bitmap bitmap = null;
                // Layers with neither path nor key get no decoded bitmap but still run through the
                // shadow, stroke, gradient, tint and overlay steps.
                if (hdLayer.path != null || hdLayer.key != null) {
                    // A cropped region is decoded unless the layer has both a mask path and a fit
                    // mode, or has a tile mode; those cases decode the whole image in the else
                    // branch.
                    if ((hdLayer.getMaskPath() == null || hdLayer.getFitMode() == null) && hdLayer.getTileMode() == null) {
                        String layerPath = hdLayer.path;
                        boolean fileExists = false;
                        boolean isLocalFile = layerPath != null && (layerPath.startsWith("file://") || hdLayer.path.startsWith("/"));
                        if (isLocalFile) {
                            String filePath = layerPath.startsWith("file://") ? layerPath.substring(7) : layerPath;
                            if (filePath != null && !filePath.equals("")) {
                                File file = new File(filePath);
                                if (file.exists() && file.length() > 0) {
                                    fileExists = true;
                                }
                            }
                            // A missing or zero-length local file skips the whole layer, so
                            // nothing at all is drawn for it.
                            if (!fileExists) {
                                continue;
                            }
                            // Local files are only drawn with a usable crop area
                            if (cropRect == null || Math.abs(cropRect.right - cropRect.left) <= 1.0f || Math.abs(cropRect.bottom - cropRect.top) <= 1.0f) {
                                continue;
                            }
                        }
                        // getImageSizes returns seven values in a fixed order: image width and
                        // height, frame width and height, display width and height, and a margin;
                        // the names below follow that order.
                        List<Integer> imageSizes = imageProcessor.getImageSizes(hdLayer);
                        int imageWidth = imageSizes.get(0).intValue();
                        int imageHeight = imageSizes.get(1).intValue();
                        int frameWidth = imageSizes.get(2).intValue();
                        int frameHeight = imageSizes.get(3).intValue();
                        int displayWidth = imageSizes.get(4).intValue();
                        int displayHeight = imageSizes.get(5).intValue();
                        int margin = imageSizes.get(6).intValue();
                        // scaleX and scaleY convert display coordinates into pixels of the decoded
                        // image, e.g. imageWidth 4000 over displayWidth 1000 gives 4. A negative
                        // ratio falls back to 1.
                        float scaleX = (float) imageWidth / displayWidth;
                        float scaleY = (float) imageHeight / displayHeight;
                        if (scaleX < 0.0f) {
                            scaleX = 1.0f;
                        }
                        if (scaleY < 0.0f) {
                            scaleY = 1.0f;
                        }
                        RectF layerCrop = hdLayer.cropRect;
                        float cropLeft = layerCrop.left;
                        float cropTop = layerCrop.top;
                        // The source rectangle is the frame window seen through the crop: a crop
                        // left of -50 with frameW 400 gives srcLeft 50 and srcRight 450. A
                        // positive crop left yields a negative srcLeft, which is clamped to 0
                        // below. The int casts truncate toward zero.
                        float offsetX = cropLeft * (-1.0f);
                        float srcLeft = (int) offsetX;
                        float offsetY = cropTop * (-1.0f);
                        float srcTop = (int) offsetY;
                        float frameW = frameWidth;
                        float srcRight = (int) (offsetX + frameW);
                        float frameH = frameHeight;
                        float srcBottom = (int) (offsetY + frameH);
                        if (srcLeft < 0.0f) {
                            srcLeft = 0.0f;
                        }
                        if (srcTop < 0.0f) {
                            srcTop = 0.0f;
                        }
                        float cropRight = hdLayer.cropRect.right;
                        // When the crop ends before the frame's right edge, srcRight is replaced
                        // by what StringUtils.calcRemainingDistance derives from frameW, cropRight
                        // and the current srcRight; the bottom edge is handled the same way with
                        // frameH.
                        if (cropRight < frameW) {
                            srcRight = StringUtils.calcRemainingDistance(frameW, cropRight, srcRight);
                        }
                        float cropBottom = hdLayer.cropRect.bottom;
                        if (cropBottom < frameH) {
                            srcBottom = StringUtils.calcRemainingDistance(frameH, cropBottom, srcBottom);
                        }
                        // Rotated layers take their source from the crop's own extent. A crop that
                        // starts left of or above the frame begins at 0, and one that overruns the
                        // frame on the right or bottom extends the source end.
                        if (hdLayer.rotation != 0.0f) {
                            RectF rotatedCrop = hdLayer.cropRect;
                            if (rotatedCrop.left < 0.0f) {
                                srcLeft = 0.0f;
                            }
                            float rotatedRight = rotatedCrop.right;
                            if (rotatedRight > frameW) {
                                // Three cases apply when the crop overruns frameW. An overrun
                                // within margin, or a crop lying wholly right of the frame, uses
                                // the full crop width; otherwise the frame's remaining width plus
                                // margin is used. E.g. frameW 400, margin 40, crop left -50: right
                                // 430 overruns by 30 and gives 480; right 500 overruns by 100 and
                                // gives 450 + 40 = 490.
                                srcRight = rotatedRight - frameW <= ((float) margin) ? rotatedRight - rotatedCrop.left : rotatedCrop.left > frameW ? rotatedRight - rotatedCrop.left : (frameW - rotatedCrop.left) + margin;
                            }
                            RectF verticalCrop = hdLayer.cropRect;
                            if (verticalCrop.top < 0.0f) {
                                if (!(verticalCrop.top * (-1.0f) <= margin) && hdLayer.rotation < 90.0f) {
                                    Math.cos(90.0f - hdLayer.rotation);
                                }
                                srcTop = 0.0f;
                            }
                            float rotatedBottom = hdLayer.cropRect.bottom;
                            if (rotatedBottom > frameH) {
                                // When the crop overruns frameH, srcBottom becomes the crop's full
                                // height, bottom minus top.
                                srcBottom = rotatedBottom - verticalCrop.top;
                            }
                        }
                        // Converts the source rectangle from display units to image pixels with
                        // scaleX and scaleY.
                        float sampledLeft = srcLeft * scaleX;
                        float sampledTop = srcTop * scaleY;
                        float sampledRight = srcRight * scaleX;
                        float sampledBottom = srcBottom * scaleY;
                        String exifPath = hdLayer.path;
                        Rect rect = null;
                        if (exifPath != null) {
                            // EXIF orientation values 6 and 8 mark images stored turned by a
                            // quarter turn, and for them the region rectangle is built with x and
                            // y swapped. Adding 0.5 before the int cast rounds non-negative values
                            // to nearest, e.g. 12.5 becomes 13 and 12.4 becomes 12.
                            int readExifOrientation = AppUtils.readExifOrientation(exifPath);
                            if (readExifOrientation == 6 || readExifOrientation == 8) {
                                rect = new Rect((int) (sampledTop + 0.5f), (int) (sampledLeft + 0.5f), (int) (sampledBottom + 0.5f), (int) (sampledRight + 0.5f));
                            }
                        }
                        if (rect == null) {
                            rect = new Rect((int) (sampledLeft + 0.5f), (int) (sampledTop + 0.5f), (int) (sampledRight + 0.5f), (int) (sampledBottom + 0.5f));
                        }
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        // The sample size compares the full image with the frame size at output
                        // scale (items 2 and 3 times scale), so the decode is reduced only when
                        // the image is larger than the output needs.
                        List<Integer> sampleSizes = imageProcessor.getImageSizes(hdLayer);
                        int fullWidth = sampleSizes.get(0).intValue();
                        int fullHeight = sampleSizes.get(1).intValue();
                        int requiredWidth = (int) (sampleSizes.get(2).intValue() * imageProcessor.scale);
                        int requiredHeight = (int) (sampleSizes.get(3).intValue() * imageProcessor.scale);
                        int sampleSize = 1;
                        // Example: full 4000 x 3000, required 900 x 700. Halves 2000 x 1500 pass,
                        // giving 2; halves 1000 x 750 pass, giving 4; halves 500 x 375 fail,
                        // leaving inSampleSize 4. The size stays 1 when any value is zero or the
                        // image isn't larger in both directions.
                        if (fullWidth > 0 && fullHeight > 0 && requiredWidth > 0 && requiredHeight > 0 && fullWidth > requiredWidth && fullHeight > requiredHeight) {
                            StringBuilder sb = new StringBuilder();
                            sb.append(requiredWidth);
                            sb.append(", ");
                            sb.append(requiredHeight);
                            // Double the sample size while the halved image still exceeds the required size
                            while (fullWidth / 2 > requiredWidth && fullHeight / 2 > requiredHeight) {
                                sampleSize *= 2;
                                fullWidth /= 2;
                                fullHeight /= 2;
                            }
                        }
                        options.inSampleSize = sampleSize;
                        // decodeBitmap receives the region rect here, and null in the else branch
                        // to decode the whole image.
                        bitmap = imageProcessor.decodeBitmap(hdLayer.path, hdLayer.dataId, hdLayer.encrypted, hdLayer.key, rect, options);
                    } else {
                        // Mask-fitted and tiled layers are decoded whole at full resolution,
                        // inSampleSize 1.
                        BitmapFactory.Options fullOptions = new BitmapFactory.Options();
                        fullOptions.inSampleSize = 1;
                        bitmap = imageProcessor.decodeBitmap(hdLayer.path, hdLayer.dataId, hdLayer.encrypted, hdLayer.key, null, fullOptions);
                    }
                }
                Bitmap layerBitmap;
                // The unfiltered bitmap is used when blendType is 0 or when processBitmap returns
                // null.
                if (hdLayer.blendType == 0 || (layerBitmap = imageProcessor.processBitmap(bitmap)) == null) {
                    layerBitmap = bitmap;
                }
                // Only frame width and height (items 2 and 3) and margin (item 6) are used for the
                // destination; a null list leaves all three at 0.
                List<Integer> layerSizes = imageProcessor.getImageSizes(hdLayer);
                int layerWidth;
                int layerHeight;
                int layerMargin;
                if (layerSizes != null) {
                    layerSizes.get(0).intValue();
                    layerSizes.get(1).intValue();
                    layerWidth = layerSizes.get(2).intValue();
                    layerHeight = layerSizes.get(3).intValue();
                    layerSizes.get(4).intValue();
                    layerSizes.get(5).intValue();
                    layerMargin = layerSizes.get(6).intValue();
                } else {
                    layerMargin = 0;
                    layerHeight = 0;
                    layerWidth = 0;
                }
                // settings.bounds offsets every layer unless skipOffset replaces it with an
                // all-zero rect. E.g. frame (0, 0, 500, 400), padding 10 on every side and bounds
                // (20, 30, 0, 0) give left 30, top 40, right 490, bottom 390.
                Rect offsetRect = imageProcessor.settings.bounds;
                if (hdLayer.skipOffset) {
                    offsetRect = new Rect(0, 0, 0, 0);
                }
                float left = hdLayer.frame.left + hdLayer.padding.left + offsetRect.left;
                float top = hdLayer.frame.top + hdLayer.padding.top + offsetRect.top;
                float right = hdLayer.frame.right - hdLayer.padding.right + offsetRect.right;
                float bottom = hdLayer.frame.bottom - hdLayer.padding.bottom + offsetRect.bottom;
                new Rect((int) (left * imageProcessor.scale), (int) (top * imageProcessor.scale), (int) (right * imageProcessor.scale), (int) (imageProcessor.scale * bottom));
                // A positive crop left or top moves the destination's start inward by that amount;
                // negative values leave it unchanged here.
                float layerCropLeft = hdLayer.cropRect.left;
                if (layerCropLeft > 0.0f) {
                    left += layerCropLeft;
                }
                float layerCropTop = hdLayer.cropRect.top;
                if (layerCropTop > 0.0f) {
                    top += layerCropTop;
                }
                float layerCropRight = hdLayer.cropRect.right;
                float widthLimit = layerWidth;
                // As with the source, right and bottom ends that fall inside layerWidth and
                // layerHeight are recomputed by StringUtils.calcRemainingDistance.
                if (layerCropRight < widthLimit) {
                    right = StringUtils.calcRemainingDistance(widthLimit, layerCropRight, right);
                }
                float layerCropBottom = hdLayer.cropRect.bottom;
                float heightLimit = layerHeight;
                float layerBottom = layerCropBottom < heightLimit ? StringUtils.calcRemainingDistance(heightLimit, layerCropBottom, bottom) : bottom;
                // For rotated layers, width follows the same three overrun cases as the source,
                // reduced by a negative crop left. right is fixed before left moves out by any
                // negative crop offset. Example: left 100, widthLimit 400, margin 40, crop left
                // -50 and right 430 give abs 480 - 50 = 430, right 530 and left 50, so the drawn
                // width is 480.
                if (hdLayer.rotation != 0.0f) {
                    float abs = Math.abs(right - left);
                    RectF rotatedCrop = hdLayer.cropRect;
                    float rotatedRight = rotatedCrop.right;
                    if (rotatedRight > widthLimit) {
                        if (rotatedRight - widthLimit <= layerMargin) {
                            abs = rotatedRight - rotatedCrop.left;
                        } else if (rotatedCrop.left > widthLimit) {
                            abs = rotatedRight - rotatedCrop.left;
                        } else {
                            abs = (widthLimit - rotatedCrop.left) + layerMargin;
                        }
                        float shiftedLeft = hdLayer.cropRect.left;
                        if (shiftedLeft < 0.0f) {
                            abs += shiftedLeft;
                        }
                    }
                    right = left + abs;
                    left -= hdLayer.cropRect.left < 0.0f ? hdLayer.cropRect.left * (-1.0f) : 0.0f;
                    RectF verticalCrop = hdLayer.cropRect;
                    float verticalTop = verticalCrop.top;
                    if (verticalTop < 0.0f) {
                        top -= verticalTop * (-1.0f);
                    }
                    float verticalBottom = verticalCrop.bottom;
                    layerBottom += verticalBottom > heightLimit ? verticalBottom - heightLimit : 0.0f;
                }
                float dstScale = imageProcessor.scale;
                // Destination rectangle in output-bitmap pixels, truncated toward zero, e.g. left
                // 30 at scale 2.0 gives 60.
                Rect dstRect = new Rect((int) (left * dstScale), (int) (top * dstScale), (int) (right * dstScale), (int) (layerBottom * dstScale));
                float fullScale = imageProcessor.scale;
                // fullRect's top-left, the layer origin plus crop offset at output scale, is the
                // default rotation pivot; the rectangle is also logged.
                Rect fullRect = new Rect((int) ((hdLayer.frame.left + hdLayer.padding.left + offsetRect.left + hdLayer.cropRect.left) * fullScale), (int) ((hdLayer.frame.top + hdLayer.padding.top + offsetRect.top + hdLayer.cropRect.top) * fullScale), (int) (hdLayer.cropRect.right * fullScale), (int) (hdLayer.cropRect.bottom * fullScale));
                Log.e("Matrix", "imgFullRect: " + fullRect);
                PointF pointF = new PointF(fullRect.left, fullRect.top);
                // A layer pivot replaces that default with the frame, padding and offset origin
                // plus the pivot, scaled the same way.
                if (hdLayer.pivot != null) {
                    pointF = new PointF((hdLayer.frame.left + hdLayer.padding.left + offsetRect.left + hdLayer.pivot.x) * imageProcessor.scale, (hdLayer.frame.top + hdLayer.padding.top + offsetRect.top + hdLayer.pivot.y) * imageProcessor.scale);
                }
                // A fresh Canvas per layer starts with an identity matrix, so this layer's
                // rotation and flip don't carry into the next layer drawn into the same shared
                // bitmap.
                Canvas canvas = new Canvas(imageProcessor.bitmap);
                Paint paint = imageProcessor.paint;
                canvas.rotate(hdLayer.rotation, pointF.x, pointF.y);
                // A flipped layer mirrors horizontally about the centre of dstRect, on top of the
                // rotation set above; both affect every draw that follows for this layer.
                if (hdLayer.flipped) {
                    int centerX = (dstRect.left + dstRect.right) / 2;
                    canvas.scale(-1.0f, 1.0f, centerX, (dstRect.top + dstRect.bottom) / 2);
                }
                // Alpha from 0 to 1 maps to 0 to 255 by truncation, e.g. 0.5 gives 127.
                paint.setAlpha((int) (hdLayer.alpha * 255.0f));
                // The shared paint's shader and colour are saved here and put back after the
                // layer, because the gradient and tint steps receive that paint.
                Shader shader = paint.getShader();
                int color = paint.getColor();
                float[] shadowParams = hdLayer.shadowParams;
                // shadowParams holds radius, dx, dy and colour in that order; the first three are
                // multiplied by scale, and the colour is cast from float to int. Paint flag 1 is
                // ANTI_ALIAS_FLAG. The path's own fill colour is 0, leaving the shadow layer to
                // carry the visible colour.
                if (shadowParams != null) {
                    float shadowStrokeWidth = hdLayer.getStrokeWidth();
                    float[] cornerRadii = hdLayer.getCornerRadii();
                    float shadowRadius = shadowParams[0];
                    Paint shadowPaint = new Paint(1);
                    float shadowDx = shadowParams[1] * imageProcessor.scale;
                    float shadowDy = shadowParams[2] * imageProcessor.scale;
                    shadowPaint.setColor(0);
                    shadowPaint.setShadowLayer(shadowRadius * imageProcessor.scale, shadowDx, shadowDy, (int) shadowParams[3]);
                    Path path = new Path();
                    path.setFillType(Path.FillType.EVEN_ODD);
                    RectF shadowRect = new RectF(dstRect.left, dstRect.top, dstRect.right, dstRect.bottom);
                    // A nonzero stroke width grows the shadow outline by strokeWidth * scale on
                    // every side, so the shadow follows the stroke's outer edge.
                    if (shadowStrokeWidth != 0.0f) {
                        shadowRect.left -= shadowStrokeWidth * imageProcessor.scale;
                        shadowRect.top -= shadowStrokeWidth * imageProcessor.scale;
                        shadowRect.right += shadowStrokeWidth * imageProcessor.scale;
                        shadowRect.bottom += shadowStrokeWidth * imageProcessor.scale;
                    }
                    // addRoundRect needs eight radii, an x and y pair per corner; without corner
                    // radii all are 0, giving a square-cornered shadow.
                    if (cornerRadii == null) {
                        cornerRadii = new float[]{0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f};
                    }
                    path.addRoundRect(shadowRect, cornerRadii, Path.Direction.CW);
                    canvas.drawPath(path, shadowPaint);
                }
                float strokeWidth = hdLayer.getStrokeWidth();
                // The stroke is a filled rectangle grown by strokeWidth * scale on each side and
                // drawn before the image, so content later drawn over dstRect leaves a border band
                // of that width. E.g. strokeWidth 3 at scale 2 gives a 6-pixel band.
                if (strokeWidth != 0.0f) {
                    int strokeColor = hdLayer.strokeColor;
                    Paint strokePaint = new Paint(1);
                    strokePaint.setStyle(Paint.Style.FILL);
                    strokePaint.setColor(strokeColor);
                    canvas.drawRect(new RectF(dstRect.left - (imageProcessor.scale * strokeWidth), dstRect.top - (imageProcessor.scale * strokeWidth), dstRect.right + (strokeWidth * imageProcessor.scale), dstRect.bottom + (strokeWidth * imageProcessor.scale)), strokePaint);
                }
                RectF maskBounds = hdLayer.maskBounds;
                // maskBounds is scaled in place on the layer's own RectF, converting it to output
                // pixels for loadPathFit and the bitmap draws.
                if (maskBounds != null) {
                    maskBounds.left *= imageProcessor.scale;
                    maskBounds.top *= imageProcessor.scale;
                    maskBounds.right *= imageProcessor.scale;
                    maskBounds.bottom *= imageProcessor.scale;
                }
                String maskPath = hdLayer.getMaskPath();
                float fitWidth = hdLayer.fitWidth;
                float fitHeight = hdLayer.fitHeight;
                PorterDuff.Mode mode = hdLayer.blendMode;
                // The mask path is fitted into maskBounds when present, otherwise into dstRect;
                // with no mask path loadPathFit is null and later steps use plain rectangles.
                Path loadPathFit = maskPath != null ? maskBounds != null ? imageProcessor.loadPathFit(maskPath, fitWidth, fitHeight, new Rect((int) maskBounds.left, (int) maskBounds.top, (int) maskBounds.right, (int) maskBounds.bottom), mode) : imageProcessor.loadPathFit(maskPath, fitWidth, fitHeight, dstRect, mode) : null;
                int[] gradientColors = hdLayer.gradientColors;
                HdLayer.GradientType gradientType = hdLayer.gradientType;
                HdLayer.GradientDirection gradientDirection = hdLayer.gradientDirection;
                // A gradient fill goes under the image, filling the mask path when one was loaded
                // and dstRect otherwise.
                if (gradientColors != null && gradientColors.length != 0) {
                    if (loadPathFit != null) {
                        imageProcessor.drawGradientPath(canvas, mode, gradientColors, loadPathFit, gradientType, gradientDirection);
                    } else {
                        imageProcessor.drawGradientRect(canvas, paint, gradientColors, dstRect, gradientType, gradientDirection);
                    }
                }
                float[] layerCornerRadii = hdLayer.getCornerRadii();
                RectF layerRect = null;
                int saveCount = 0;
                // Rounded corners use an offscreen layer bounded by dstRect; save flag 31 is
                // Canvas.ALL_SAVE_FLAG. Image, tint and overlay drawn before restoreToCount land
                // in that layer, while the shadow, stroke and gradient above stay outside it.
                if (layerCornerRadii != null) {
                    RectF roundRect = new RectF();
                    roundRect.left = dstRect.left;
                    roundRect.top = dstRect.top;
                    roundRect.right = dstRect.right;
                    roundRect.bottom = dstRect.bottom;
                    Paint layerPaint = new Paint();
                    layerPaint.setXfermode(null);
                    saveCount = canvas.saveLayer(roundRect, layerPaint, 31);
                    layerRect = roundRect;
                }
                if (layerBitmap != null) {
                    // The first match wins. Mask with bounds and a fit mode uses that fit mode
                    // within maskBounds; a tile mode repeats the bitmap across dstRect; mask with
                    // bounds but no fit mode stretches into dstRect with FITXY; anything else is
                    // drawn stretched to dstRect with the shared paint.
                    HdLayer.ImageFitMode fitMode = hdLayer.getFitMode();
                    Shader.TileMode tileMode = hdLayer.getTileMode();
                    if (loadPathFit != null && maskBounds != null && fitMode != null) {
                        imageProcessor.drawBitmapWithMode(canvas, mode, fitMode, layerBitmap, loadPathFit, maskBounds, maskBounds);
                    } else if (tileMode != null) {
                        imageProcessor.drawRepeatedBitmap(canvas, layerBitmap, dstRect, null, paint);
                    } else if (loadPathFit != null && maskBounds != null) {
                        imageProcessor.drawBitmapWithMode(canvas, mode, HdLayer.ImageFitMode.FITXY, layerBitmap, loadPathFit, new RectF(dstRect.left, dstRect.top, dstRect.right, dstRect.bottom), maskBounds);
                    } else {
                        canvas.drawBitmap(layerBitmap, (Rect) null, dstRect, paint);
                    }
                }
                // A nonzero tintColor is drawn over the image as a single-color left-to-right
                // linear gradient.
                if (hdLayer.tintColor != 0) {
                    int[] tintColors = {hdLayer.tintColor};
                    HdLayer.GradientType tintType = HdLayer.GradientType.LINEAR_GRADIENT;
                    HdLayer.GradientDirection tintDirection = HdLayer.GradientDirection.LEFT_RIGHT;
                    if (loadPathFit != null) {
                        imageProcessor.drawGradientPath(canvas, mode, tintColors, loadPathFit, tintType, tintDirection);
                    } else {
                        imageProcessor.drawGradientRect(canvas, paint, tintColors, dstRect, tintType, tintDirection);
                    }
                }
                // The overlay is drawn with a factor of output width over frame.right, e.g. 2160 /
                // 1080 = 2.0.
                if (hdLayer.getOverlay() != null) {
                    OverlayDrawer.draw(imageProcessor.context, canvas, hdLayer.getOverlay(), (float) imageProcessor.bitmap.getWidth() / hdLayer.frame.right);
                }
                // The clip path covers dstRect minus its rounded rectangle through the even-odd
                // fill of both shapes. DST_OUT erases exactly that corner area from the offscreen
                // layer before restoreToCount composites it back.
                if (layerCornerRadii != null) {
                    Path clipPath = new Path();
                    clipPath.setFillType(Path.FillType.EVEN_ODD);
                    clipPath.addRect(layerRect, Path.Direction.CW);
                    clipPath.addRoundRect(layerRect, layerCornerRadii, Path.Direction.CW);
                    Paint clipPaint = new Paint();
                    clipPaint.setAntiAlias(true);
                    clipPaint.setStyle(Paint.Style.FILL);
                    clipPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
                    canvas.drawPath(clipPath, clipPaint);
                    canvas.restoreToCount(saveCount);
                }
                // Restores the shared paint so the next layer starts with the saved shader and
                // colour and full alpha.
                paint.setShader(shader);
                paint.setColor(color);
                paint.setAlpha(255);
                // The layer's bitmap is recycled to release its pixel memory before the next layer
                // decodes; any exception from recycle is ignored.
                if (layerBitmap != null) {
                    try {
                        layerBitmap.recycle();
                    } catch (Exception ignored) {
                    }
                }
            }
        }
        Bitmap result = imageProcessor.bitmap;
        String title = imageProcessor.settings.getTitle();
        // The JPEG is written at quality 95 to settings.getTitle(). The reply is sent only after
        // compress. Any exception is answered with an empty "path".
        try (FileOutputStream fileOutputStream = new FileOutputStream(title)) {
            result.compress(Bitmap.CompressFormat.JPEG, 95, fileOutputStream);
            // The success reply uses the messenger and page held by the ResultCallback2, with the
            // path from that page's getTitle(); when listener is null, no success reply is sent.
            if (imageProcessor.listener != null) {
                ResultCallback2 callback = (ResultCallback2) imageProcessor.listener;
                sendPathViaService(callback.service, callback.messenger, callback.page.getTitle());
            }
        } catch (Exception ignored) {
            // This catch never sees a RemoteException from the success reply, since sendPath
            // handles that itself.
            sendPath(messenger, "");
        }
    }

    public static void sendPathViaService(HdService hdService, Messenger messenger, String path) {
        // Static route used by the success reply; it forwards to the given service's sendPath.
        hdService.sendPath(messenger, path);
    }

    public final void sendPath(Messenger messenger, String path) {
        // Builds a what-0 Message with no target handler whose Bundle holds "path". A
        // RemoteException, e.g. when the receiving process has died, is printed and not rethrown,
        // so the caller continues.
        Message message = Message.obtain((Handler) null, 0);
        Bundle bundle = new Bundle();
        bundle.putString("path", path);
        message.setData(bundle);
        try {
            messenger.send(message);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
}
