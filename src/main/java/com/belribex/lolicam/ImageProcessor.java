/*
 * Decodes images from file paths, app assets, encrypted segments or byte arrays, and draws them
 * onto a Canvas tiled, stretched, or masked by vector paths and gradients. decodeBitmap is the
 * central reader. getImageSizes and cropSampledBitmap call it in bounds-only mode to learn pixel
 * sizes, and its full mode falls back to cropSampledBitmap when region decoding is not used. The
 * drawing methods share the scale field, which picks between shader tiling and manual tiling, and
 * the bitmap field, whose size bounds the gradient layer in drawGradientPath. Where they mask,
 * they save a layer, draw content, erase with a DST_OUT path, restore the layer and clear the
 * transfer mode, in that order. processBitmap blocks its caller while a FilterRenderer starts and
 * frame data loads, then renders one frame.
 */
package com.belribex.lolicam;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Xfermode;
import android.media.ExifInterface;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.support.v4.graphics.PathParser;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 图片解码、绘制与滤镜处理工具。
 * */
public class ImageProcessor {
  private final static String TAG = "ImageFilter";
  public PageItem settings;
  public Context context;
  /**
   * Frame parameters for processBitmap; its label or name picks the chunk source, and loaded bytes
   * are written back into its data and payload fields.
   */
  public ParcelableRecord imageParams;
  /**
   * Passed with imageParams to FilterRenderer.renderFrame; processBitmap renders nothing unless at
   * least one of the two is set.
   */
  public AdjustParams filterParams;
  /**
   * Handed to the FilterRenderer constructor in processBitmap.
   */
  public String imageKey;
  /**
   * Read only by drawGradientPath, whose non-DST_IN branch uses its width and height as the layer
   * and fill bounds, so it must be set before that call.
   */
  public Bitmap bitmap;

  public Paint paint;
  /**
   * Tile scale for drawRepeatedBitmap: exactly 1 uses a repeating BitmapShader, and any other
   * value goes through drawTiledBitmap, which multiplies each tile's size by it.
   */
  public float scale = 1;//缩放率
  public ProcessCallback listener;

  /**
   * 构造函数
   *
   * @param context 应用的上下文
   * @param settings 原始图片数据
   * */
  public ImageProcessor(Context context, PageItem settings, ParcelableRecord originalFrameParam, AdjustParams originalFrameFilterParam, String cover) {
    // Stores references only; nothing is decoded or loaded until a method is called.
    this.settings = settings;
    this.context = context;
    this.imageParams = originalFrameParam;
    this.filterParams = originalFrameFilterParam;
    this.imageKey = cover;
  }

  /**
   * 获取原始数据各个裁切大小信息
   *
   * @param layer 装配实体
   * @return List<Integer> 共7个
   *  0:图片宽度；
   *  1:图片高度；
   *  2:去除padding后的宽度；
   *  3:去除padding后的高度；
   *  4:内容区宽度；
   *  5:内容区高度；
   *  6:最大距离（对角线长度）
   * */
  public final List<Integer>getImageSizes(HdLayer layer) {
    // With neither a file path nor in-memory bytes there is nothing to measure, so callers must
    // handle a null list.
    if((layer.path == null) && (layer.key == null)) {
      return null;
    }
    List<Integer> sizeList = new ArrayList<>();
    BitmapFactory.Options options = new BitmapFactory.Options();
    // Bounds-only decode: decodeBitmap fills outWidth and outHeight without allocating pixels, and
    // layer.key is passed as the raw byte source.
    options.inJustDecodeBounds = true;
    decodeBitmap(layer.path, layer.dataId, layer.encrypted, layer.key, null, options);
    int originalWidth = options.outWidth;
    int originalHeight = options.outHeight;

    if(layer.path != null) {
      // EXIF can only be read from a file path, so in-memory images keep their stored orientation;
      // a 90 or 270 degree rotation means the shown width is the stored height.
      int orientation = AppUtils.readExifOrientation(layer.path);
      if((orientation == ExifInterface.ORIENTATION_ROTATE_90) || (orientation == ExifInterface.ORIENTATION_ROTATE_270)) {
        int temp = originalWidth;
        originalWidth = originalHeight;
        originalHeight = temp;
      }
    }

    // Frame size minus padding on both sides; a frame 320 wide with 10 padding left and right
    // gives 300.
    int originalViewWidth = layer.frame.right - layer.frame.left - layer.padding.left - layer.padding.right;
    int originalViewHeight = layer.frame.bottom - layer.frame.top - layer.padding.top - layer.padding.bottom;

    // Entries 4 and 5 come from the crop rectangle and are truncated toward zero when cast to int.
    float afterCropWidth = layer.cropRect.right - layer.cropRect.left;
    float afterCropHeight = layer.cropRect.bottom - layer.cropRect.top;

    sizeList.add(originalWidth);
    sizeList.add(originalHeight);
    sizeList.add(originalViewWidth);
    sizeList.add(originalViewHeight);
    sizeList.add((int) afterCropWidth);
    sizeList.add((int) afterCropHeight);

    List<Float> toOriginalList = new ArrayList<>();
    // distance takes (x1, x2, y1, y2), so these are the padded view's width, height and diagonal;
    // for 300 by 400 they are 300, 400 and 500, and entry 6 becomes 500.
    float a = distance(0, originalViewWidth, 0, 0);
    float b = distance(0, 0, 0, originalViewHeight);
    float c = distance(0, originalViewWidth, 0, originalViewHeight);
    toOriginalList.add(a);
    toOriginalList.add(b);
    toOriginalList.add(c);

    sizeList.add((int) ((float) Collections.max(toOriginalList)));//最大距离
    return sizeList;
  }

  /**
   * 按缩放比例平铺绘制图片，路径不为空时按路径裁切。
   *
   * @param canvas 画布
   * @param bitmap 图片
   * @param dstRect 目标矩形
   * @param srcPath 目标路径
   * @param paint 画笔
   * */
  public final void drawTiledBitmap(Canvas canvas, Bitmap bitmap, Rect dstRect, Path srcPath, Paint paint) {
    RectF tRect = null;
    int tranId = 0;

    // With only a path, its bounds become the tiling area and a layer is opened over them so the
    // later DST_OUT pass erases only tile pixels; callers pass exactly one of dstRect and srcPath,
    // as drawRepeatedBitmap does.
    if((dstRect == null) && (srcPath != null)) {
      tRect = new RectF();
      srcPath.computeBounds(tRect, true);
      dstRect = new Rect();
      dstRect.left = (int) tRect.left;
      dstRect.top = (int) tRect.top;
      dstRect.right = (int) tRect.right;
      dstRect.bottom = (int) tRect.bottom;
      tranId = canvas.saveLayer(tRect, new Paint(), Canvas.ALL_SAVE_FLAG);
    }

    float scale = this.scale;
    // Tile size is the bitmap size times scale, truncated; it must come out at least 1 pixel on
    // each axis, because it is used as a divisor below.
    int slicedWidth = (int)(bitmap.getWidth() * scale);
    int slicedHeight = (int)(bitmap.getHeight() * scale);

    int areaWidth = Math.abs(dstRect.right - dstRect.left);
    int areaHeight = Math.abs(dstRect.bottom - dstRect.top);

    // Ceiling division: an area of 250 with tiles of 100 gives 2, plus 1 for the remainder, so 3.
    int xCount = areaWidth / slicedWidth;
    if((areaWidth % slicedWidth) != 0)
      xCount++;
    int yCount = areaHeight / slicedHeight;
    if((areaHeight % slicedHeight) != 0)
      yCount++;

    // Each loop runs its count plus one times, so tiles start at dstRect's top-left and reach at
    // least one tile past the area; counts of 3 and 2 draw 4 by 3 tiles.
    for(int y = 0; y <= yCount; y++) {
      for(int x = 0; x <= xCount; x++) {
        Rect sliceRect = new Rect();
        sliceRect.left = x * slicedWidth + dstRect.left;
        sliceRect.top = y * slicedHeight + dstRect.top;
        sliceRect.right = sliceRect.left + slicedWidth;
        sliceRect.bottom = sliceRect.top + slicedHeight;
        canvas.drawBitmap(bitmap, null, sliceRect, paint);
      }
    }

    // The draw filter is set after the tiles are drawn and stays on the canvas for later drawing.
    int paintFlags = Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG;
    PaintFlagsDrawFilter paintFlagsDrawFilter = new PaintFlagsDrawFilter(0, paintFlags);
    canvas.setDrawFilter(paintFlagsDrawFilter);//设置画布抗锯齿及位图过滤

    if(srcPath != null) {//截图区域为path时再处理
      Xfermode xfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_OUT);
      paint.setXfermode(xfermode);//设置图层混合模式：结果=目标图像-源图像
      // EVEN_ODD over the path plus its bounding rectangle fills only the part of the rectangle
      // outside the path. DST_OUT therefore erases the tiles there and keeps them only inside the
      // path. This also changes the caller's path object.
      srcPath.setFillType(Path.FillType.EVEN_ODD);
      srcPath.addRect(tRect, Path.Direction.CW);
      canvas.drawPath(srcPath, paint);//绘制裁切路径
      // Restoring the layer composites the masked tiles onto the canvas; the transfer mode is then
      // cleared because the paint belongs to the caller.
      canvas.restoreToCount(tranId);//恢复图层
      paint.setXfermode(null);
    }
  }

  /**
   * 解析路径数据，并按裁切区域缩放。
   *
   * @param xmlData data
   * @param dstW dst width
   * @param dstH dst height
   * @param clip path rect
   * @param cropFocus 混合模式，为 DST_OUT 时等比缩放并居中
   * @return path
   * */
  public final Path loadPathFit(String xmlData, float dstW, float dstH, Rect clip, PorterDuff.Mode cropFocus) {
    // Parses SVG path data; dstW and dstH are the size of the coordinate space the data was
    // written in.
    Path path = PathParser.createPathFromPathData(xmlData);

    float w = Math.abs(clip.right - clip.left);
    float h = Math.abs(clip.bottom - clip.top);
    // Any mode other than DST_OUT stretches each axis on its own; DST_OUT uses one scale for both
    // axes and centres the path along the other axis.
    boolean fit = cropFocus != PorterDuff.Mode.DST_OUT;

    float sx = w / dstW;
    float sy = h / dstH;
    float tx = 0;
    float ty = 0;

    Matrix matrix = new Matrix();

    if(!fit) {
      boolean keepWidth = false;
      // Example: data 100 by 50 placed into a 200 by 200 clip gives keepWidth false, so sy becomes
      // sx = 2 and ty = (200 - 50 * 2) / 2 = 50, a 200 by 100 path centred vertically.
      if(dstW >= dstH) {
        keepWidth = w > h;
      } else {
        keepWidth = w >= h;
      }
      if(keepWidth) {
        sx = sy;
        tx = (w - dstW * sy) / 2;
      } else {
        sy = sx;
        ty = (h - dstH * sx) / 2;
      }
    }

    // Scaling is applied before the translation, so tx and ty are in clip pixels; the clip's own
    // left and top are not added, so the result is relative to the clip's origin.
    matrix.postScale(sx, sy);
    matrix.postTranslate(tx, ty);
    path.transform(matrix);
    return path;
  }

  /**
   * 绘制矩形下的渐变图像。
   *
   * @param canvas 画布
   * @param paint 画笔
   * @param colors color数组
   * @param rect 矩形
   * @param gradientType 渐变类型
   * @param direction 渐变方向
   * */
  public final void drawGradientRect(Canvas canvas, Paint paint, int[] colors, Rect rect, HdLayer.GradientType gradientType, HdLayer.GradientDirection direction) {
    // The shader set here stays on the caller's paint after drawing.
    RectF rectF = new RectF(rect.left, rect.top, rect.right, rect.bottom);
    applyGradientShader(colors, gradientType, direction, rectF, null, paint);
    canvas.drawRect(rect, paint);

  }

  /**
   * 绘制path下的渐变图像。
   *
   * @param canvas 画布
   * @param srcFocus 混合模式
   * @param colors color数组
   * @param path 路径
   * @param gradientType 渐变类型
   * @param direction 渐变方向
   * */
  public final void drawGradientPath(Canvas canvas, PorterDuff.Mode srcFocus, int[] colors, Path path, HdLayer.GradientType gradientType, HdLayer.GradientDirection direction) {
    // DST_IN fills the path with the gradient; any other mode fills the whole bitmap area and then
    // cuts the path out of it.
    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    if(srcFocus == PorterDuff.Mode.DST_IN) {//根据模式区分表示原图遮盖还是路径遮盖。
      applyGradientShader(colors, gradientType, direction, null, path, paint);
      canvas.drawPath(path, paint);
    } else {
      // Uses the bitmap field's size, not the path bounds, for the layer and the fill; the
      // gradient still spans the path's bounds, and CLAMP extends its edge colours outside them.
      RectF bitmapBounds = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
      int id = canvas.saveLayer(bitmapBounds, new Paint(), Canvas.ALL_SAVE_FLAG);
      // A fresh paint has no shader, so this restore clears the gradient; the erase pass then uses
      // the default opaque black, which removes the layer fully inside the path.
      Shader shaderColor = paint.getShader();//保存原shader
      applyGradientShader(colors, gradientType, direction, null, path, paint);
      canvas.drawRect(bitmapBounds, paint);
      paint.setShader(shaderColor);//恢复原shader
      paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
      canvas.drawPath(path, paint);
      canvas.restoreToCount(id);
      paint.setXfermode(null);//重置混合模式
    }
  }

  /**
   * 应用渐变渲染效果
   *
   * @param colors 颜色
   * @param gradientType 渐变类型
   * @param direction 渐变方向
   * @param rectF 矩形
   * @param path 路徑
   * @param paint 畫筆
   */
  public final void applyGradientShader(int[] colors, HdLayer.GradientType gradientType, HdLayer.GradientDirection direction, RectF rectF, Path path, Paint paint) {
    // A single colour fills solid and leaves any earlier shader on the paint in place.
    if(colors.length == 1) {//单色填充
      paint.setColor(colors[0]);
    } else {
      Shader shader = new Shader();
      // Gradient geometry comes from rectF when given, otherwise from the path's bounds; with
      // neither, the shader is cleared and the colour left unchanged.
      if(rectF == null) {
        if(path == null) {
          paint.setShader(null);
          return;
        } else {
          rectF = new RectF();
          path.computeBounds(rectF, true);
        }
      }

      if(gradientType == HdLayer.GradientType.LINEAR_GRADIENT) {
        if(direction == HdLayer.GradientDirection.LEFT_RIGHT) {
          // Each direction picks start and end points on the rectangle's edges or corners; null
          // positions space the colours evenly, and CLAMP repeats the end colours beyond those
          // points.
          shader = new LinearGradient(rectF.left, rectF.top, rectF.right, rectF.top, colors, null, Shader.TileMode.CLAMP);
        } else if(direction == HdLayer.GradientDirection.RIGHT_LEFT) {
          shader = new LinearGradient(rectF.right, rectF.top, rectF.left, rectF.top, colors, null, Shader.TileMode.CLAMP);
        } else if(direction == HdLayer.GradientDirection.TOP_BOTTOM) {
          shader = new LinearGradient(rectF.left, rectF.top, rectF.left, rectF.bottom, colors, null, Shader.TileMode.CLAMP);
        } else if(direction == HdLayer.GradientDirection.BOTTOM_TOP) {
          shader = new LinearGradient(rectF.left, rectF.bottom, rectF.left, rectF.top, colors, null, Shader.TileMode.CLAMP);
        } else if(direction == HdLayer.GradientDirection.TL_BR) {
          shader = new LinearGradient(rectF.left, rectF.top, rectF.right, rectF.bottom, colors, null, Shader.TileMode.CLAMP);
        } else if(direction == HdLayer.GradientDirection.TR_BL) {
          shader = new LinearGradient(rectF.right, rectF.top, rectF.left, rectF.bottom, colors, null, Shader.TileMode.CLAMP);
        } else if(direction == HdLayer.GradientDirection.BL_TR) {
          shader = new LinearGradient(rectF.left, rectF.bottom, rectF.right, rectF.top, colors, null, Shader.TileMode.CLAMP);
        } else if(direction == HdLayer.GradientDirection.BR_TL) {
          shader = new LinearGradient(rectF.right, rectF.bottom, rectF.left, rectF.top, colors, null, Shader.TileMode.CLAMP);
        }
      } else if(gradientType == HdLayer.GradientType.RADIAL_GRADIENT) {
        // The radial centre is the rectangle's centre and the radius its larger half-side; a 200
        // by 100 rectangle gives centre (100, 50) and radius 100, so the corners, about 112 away,
        // take the last colour.
        float x = rectF.right;
        float x2 = rectF.left;
        float y = (rectF.bottom + rectF.top) / 2.0f;

        float wr = Math.abs((x - x2) / 2.0f);
        float hr = Math.abs((rectF.bottom - rectF.top) / 2.0f);
        float radius = wr >= hr ? wr : hr;

        RadialGradient radialGradient = new RadialGradient((x + x2) / 2.0f, y, radius, colors, null, Shader.TileMode.CLAMP);
        shader = radialGradient;
      }
      paint.setShader(shader);
    }
  }

  /**
   * 按适配模式（平铺或拉伸）绘制图片，并用路径裁切。
   *
   * @param canvas canvas
   * @param srcFocus focus
   * @param fitMode fit
   * @param slicedBitmap bitmap
   * @param path path
   * @param dstRect dst rect
   * @param sliceRect slice rect
   * */
  public final void drawBitmapWithMode(Canvas canvas, PorterDuff.Mode srcFocus, HdLayer.ImageFitMode fitMode, Bitmap slicedBitmap, Path path, RectF dstRect, RectF sliceRect) {
    // The paint is local, so transfer modes and shaders set here do not reach callers, but the
    // draw filter set on the canvas does stay.
    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    int paintFlags = Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG;
    PaintFlagsDrawFilter paintFlagsDrawFilter = new PaintFlagsDrawFilter(0, paintFlags);
    canvas.setDrawFilter(paintFlagsDrawFilter);//设置画布抗锯齿及位图过滤

    // DST_IN keeps the image only inside the path; other modes keep it only outside the path,
    // within sliceRect.
    if(srcFocus == PorterDuff.Mode.DST_IN) {//根据模式区分表示原图遮盖还是路径遮盖。
      if(fitMode == HdLayer.ImageFitMode.REPEAT) {
        // Tiling straight into the path already fills only its interior, so no separate mask pass
        // is needed.
        drawRepeatedBitmap(canvas, slicedBitmap, null, path, paint);
      } else if(fitMode == HdLayer.ImageFitMode.FITXY) {
        // Stretches the image into dstRect on a layer over sliceRect, then erases the part of
        // sliceRect outside the path (EVEN_ODD of the path plus the rectangle); the caller's path
        // gains that rectangle.
        int id = canvas.saveLayer(sliceRect, new Paint(), Canvas.ALL_SAVE_FLAG);
        canvas.drawBitmap(slicedBitmap, null, dstRect, paint);
        Xfermode xfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_OUT);
        paint.setXfermode(xfermode);//设置图层混合模式：结果=目标图像-源图像
        path.setFillType(Path.FillType.EVEN_ODD);
        path.addRect(sliceRect, Path.Direction.CW);
        canvas.drawPath(path, paint);
        canvas.restoreToCount(id);//恢复图层
        paint.setXfermode(null);
      }
    } else {
      // Layer over sliceRect; fit modes other than REPEAT and FITXY draw nothing here, leaving
      // only the erase pass.
      int id = canvas.saveLayer(sliceRect, new Paint(), Canvas.ALL_SAVE_FLAG);
      if(fitMode == HdLayer.ImageFitMode.REPEAT) {//平铺
        // The float bounds are truncated to whole pixels for the tiling call.
        Rect sliceBounds = new Rect((int) sliceRect.left, (int) sliceRect.top, (int) sliceRect.right, (int) sliceRect.bottom);
        drawRepeatedBitmap(canvas, slicedBitmap, sliceBounds, null, paint);
      } else if(fitMode == HdLayer.ImageFitMode.FITXY) {
        canvas.drawBitmap(slicedBitmap, null, dstRect, paint);
      }
      Xfermode xfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_OUT);
      paint.setXfermode(xfermode);//设置图层混合模式：结果=目标图像-源图像
      // Drawing the path itself with DST_OUT punches its shape out of the drawn image.
      canvas.drawPath(path, paint);//绘制裁切路径
      canvas.restoreToCount(id);//恢复图层
      paint.setXfermode(null);
    }
  }

  /**
   * 重复绘制图片，支持根据缩放比例平铺。
   *
   * @param canvas canvas
   * @param slicedBitmap slicedBitmap
   * @param dstRect dstRect
   * @param srcPath srcPath
   * @param paint paint
   * */
  public final void drawRepeatedBitmap(Canvas canvas, Bitmap slicedBitmap, Rect dstRect, Path srcPath, Paint paint) {
    // An exact 1 uses a repeating BitmapShader whose tiles are anchored at the canvas origin, not
    // at dstRect, and the shader stays on the paint afterwards.
    if(scale == 1) {
      Shader.TileMode tileMode = Shader.TileMode.REPEAT;
      BitmapShader bitmapShader = new BitmapShader(slicedBitmap, tileMode, tileMode);
      paint.setShader(bitmapShader);
      if(dstRect != null) {
        canvas.drawRect(dstRect, paint);
      } else if(srcPath != null) {
        canvas.drawPath(srcPath, paint);
      }
    } else {
      // Any other scale tiles manually from the area's top-left, with each tile resized by scale.
      if(dstRect != null) {
        drawTiledBitmap(canvas, slicedBitmap, dstRect, null, paint);//缩放显示的图片也同样平铺
      } else if(srcPath != null) {
        drawTiledBitmap(canvas, slicedBitmap, null, srcPath, paint);//缩放显示的图片也同样平铺
      }
    }
  }

  /**
   * 计算两点 (x1, y1) 与 (x2, y2) 之间的距离。
   *
   * @return 距离
   * */
  public final float distance(float x1, float x2, float y1, float y2) {
    // Parameters are grouped by axis, not by point, so the call is distance(x1, x2, y1, y2).
    float x = x1 - x2;
    float y = y1 - y2;
    return (float) Math.sqrt(x * x + y * y);
  }

  /**
   * 从路径或字节数组解码图片。
   * inJustDecodeBounds 时只读取尺寸；否则可按区域解码，并按 EXIF 方向旋转。
   * */
  public final Bitmap decodeBitmap(String path, int segment, boolean encrypted, byte[] rawBytes, Rect region, BitmapFactory.Options options) {
    // Bounds-only mode: the decode calls here fill options.outWidth and outHeight and return no
    // pixels. If both sources are null, control falls through to the full path, which returns
    // null.
    if(options.inJustDecodeBounds && (path != null || rawBytes != null)) {
      if(path != null) {
        InputStream in = null;
        if(encrypted) {
          // The encrypted loader is created on first use and kept in the field; the value 2 and
          // the segment index go straight to loadSegment.
          AppKeyProvider loader = this.loader;
          if(loader == null) {
            loader = new AppKeyProvider(context);
            this.loader = loader;
          }
          try {
            ChunkHeader payload = loader.loadSegment(context, path, 2, segment);
            byte[] data = payload.data;
            return BitmapFactory.decodeByteArray(data, 0, data.length, options);
          } catch (IOException e) {
            return null;
          }
        } else if(path.startsWith("file://") || path.startsWith("/")) {
          return BitmapFactory.decodeFile(path.startsWith("file://") ? path.substring(7) : path, options);
        } else {
          // Without a context an asset cannot be opened, so null is returned.
          if(context != null) {
            try {
              in = this.context.getResources().getAssets().open(path);
            } catch (IOException e) {
              return null;
            }
            try {
              return BitmapFactory.decodeStream(in, null, options);
            } finally {
              try {
                in.close();
              } catch (IOException ignored) {
                // 忽略关闭异常
              }
            }
          }
        }
        return null;
      } else if(rawBytes != null) {
        // In-memory bytes are decoded directly, whatever the encrypted flag says.
        return BitmapFactory.decodeByteArray(rawBytes, 0, rawBytes.length, options);
      }
    }
    // Full mode gathers the whole encoded image into srcArray first, so the same bytes serve both
    // the region decoder and the fallback decode.
    byte[] srcArray = null;
    // The encrypted flag only changes how a path is read; rawBytes are used unchanged either way.
    if(encrypted) {
      if(path != null) {
        AppKeyProvider loader = this.loader;
        if(loader == null) {
          loader = new AppKeyProvider(context);
          this.loader = loader;
        }
        ChunkHeader chunk;
        try {
          chunk = loader.loadSegment(context, path, 2, segment);
          srcArray = chunk.data;
        } catch (IOException e) {
          srcArray = null;
        }
      } else if(rawBytes != null) {
        srcArray = rawBytes;
      }
    } else if(path != null) {
      InputStream in = null;
      // If opening fails, in stays null; readStream then fails on its first read and returns null,
      // so this method returns null below.
      if(path.startsWith("file://") || path.startsWith("/")) {
        try {
          in = new FileInputStream(new File(path.startsWith("file://") ? path.substring(7) : path));
        } catch (FileNotFoundException ignored) {
          //不可预期
        }
      } else {
        try {
          in = this.context.getAssets().open(path);
        } catch (IOException ignored) {
          //不可预期
        }
      }
      srcArray = readStream(in, true);
    } else if(rawBytes != null) {
      srcArray = rawBytes;
    } else {
      srcArray = null;
    }

    if(srcArray == null) {
      return null;
    }

    Bitmap bitmap;
    boolean enableRegionDecoder = true;
    if(region != null) {
      // Compares the first four bytes with the PNG file signature.
      boolean isPng = ((srcArray[0] & 255) == 137) && ((srcArray[1] & 255) == 80) && ((srcArray[2] & 255) == 78) && ((srcArray[3] & 255) == 71);
      // API 21-23 上对部分 PNG（按位深或颜色类型判断）不使用区域解码
      if(isPng && Build.VERSION.SDK_INT >= 21 && Build.VERSION.SDK_INT <= 23) {
        // On API 21 and 22, region decoding needs byte 24 to be at least 8; on 23 it needs byte 25
        // not to be 3. Skipped cases use the full-decode fallback.
        if(Build.VERSION.SDK_INT == 21 || Build.VERSION.SDK_INT == 22) {
          enableRegionDecoder = srcArray[24] >= 8;
        } else {
          enableRegionDecoder = srcArray[25] != 3;
        }
      }

      if(enableRegionDecoder) {
        try {
          // Decodes only the requested region with the given options, including inSampleSize; an
          // IOException leaves bitmap null and triggers the fallback.
          BitmapRegionDecoder regionDecoder = BitmapRegionDecoder.newInstance(srcArray, 0, srcArray.length, false);
          bitmap = regionDecoder.decodeRegion(region, options);
          regionDecoder.recycle();
        } catch (IOException e) {
          bitmap = null;
        }
      } else {
        bitmap = null;
      }
    } else {
      bitmap = null;
    }
    if(bitmap == null) {
      // The fallback, also used when no region is given, decodes the whole image with options and
      // lets cropSampledBitmap cut out the region.
      Bitmap srcBitmap = BitmapFactory.decodeByteArray(srcArray, 0, srcArray.length, options);
      bitmap = cropSampledBitmap(options, srcBitmap, region, path, segment, encrypted, rawBytes);
    }
    if(bitmap != null && path != null) {
      // EXIF orientation is applied only for paths; 1, 3, 6 and 8 are ExifInterface's normal, 180,
      // 90 and 270 degree codes, and other values leave the bitmap as decoded.
      int orientation = AppUtils.readExifOrientation(path);
      switch (orientation) {
        case 1:
          bitmap = AppUtils.rotateBitmapCopy(bitmap, 0.0f);
          break;
        case 3:
          bitmap = AppUtils.rotateBitmapCopy(bitmap, 180.0f);
          break;
        case 6:
          bitmap = AppUtils.rotateBitmapCopy(bitmap, 90.0f);
          break;
        case 8:
          bitmap = AppUtils.rotateBitmapCopy(bitmap, 270.0f);
          break;
      }
    }
    return bitmap;
  }

  /**
   * 按裁切区域截取解码后的图片；有采样时先按比例换算区域。
   * */
  public final Bitmap cropSampledBitmap(BitmapFactory.Options options, Bitmap decoded, Rect region, String path, int segment, boolean encrypted, byte[] rawBytes) {
    // A failed decode stays null.
    if(decoded == null) {
      return null;
    }
    boolean needsCrop = true;
    int sampleSize = options.inSampleSize;
    // A full-size decode with no region needs no further work.
    if(sampleSize == 1 && region == null) {
      return decoded;
    }
    BitmapFactory.Options sizeOptions = new BitmapFactory.Options();
    sizeOptions.inJustDecodeBounds = true;
    // Reads the source's stored pixel size with a second bounds-only decodeBitmap call, using the
    // same source arguments as the first decode.
    decodeBitmap(path, segment, encrypted, rawBytes, null, sizeOptions);
    int width = sizeOptions.outWidth;
    int height = sizeOptions.outHeight;
    // There is no crop when there is no region, even if the image was sampled, or when an
    // unsampled region covers the whole image.
    if(region == null || (sampleSize == 1 && region.left <= 0 && region.top <= 0 && region.right >= width && region.bottom >= height)) {
      needsCrop = false;
    }
    if(!needsCrop) {
      return decoded;
    }
    if(sampleSize != 1) {
      // Maps the region from source pixels to sampled pixels, using the width ratio for both axes.
      // A source 4000 wide with inSampleSize 4 decodes 1000 wide, giving ratio 4, so (400, 800,
      // 2000, 1600) becomes (100, 200, 500, 400).
      float ratio = (float) width / decoded.getWidth();
      region = new Rect((int)(region.left / ratio), (int)(region.top / ratio), (int)(region.right / ratio), (int)(region.bottom / ratio));
    }
    int left = region.left;
    int top = region.top;
    int cropWidth = region.right - left;
    // Width and height are clamped at the right and bottom edges; left and top are used unchanged
    // and must lie within the bitmap.
    if((left + cropWidth) > decoded.getWidth()) {
      cropWidth = decoded.getWidth() - left;
    }
    int cropHeight = region.bottom - region.top;
    if((top + cropHeight) > decoded.getHeight()) {
      cropHeight = decoded.getHeight() - top;
    }
    return Bitmap.createBitmap(decoded, left, top, cropWidth, cropHeight);
  }

  /**
   * 读取字节数据。
   *
   * @param input input
   * @param closeInput closeInput
   * @return bytes，读取失败时返回null
   * */
  public final byte[] readStream(InputStream input, boolean closeInput) {
    ByteArrayOutputStream output = new ByteArrayOutputStream();
    try {
      // Reads through a buffer in 8 KB chunks until end of stream, then returns everything read.
      if(!(input instanceof BufferedInputStream)) {
        input = new BufferedInputStream(input);
      }
      byte[] buffer = new byte[8192];
      while (true) {
        int count = input.read(buffer);
        if(count == -1) {
          byte[] bytes = output.toByteArray();
          return bytes;
        }
        output.write(buffer, 0, count);
      }
    } catch (Exception e) {
      // Any exception, including a null input failing on its first read, yields null instead of
      // partial data.
      return null;
    } finally {
      // With closeInput false the caller keeps ownership and the stream stays open.
      if(closeInput) {
        try {
          if(input != null) {
            input.close();
          }
        } catch (IOException e) {
          // 忽略关闭异常
        }

        try {
          output.close();
        } catch (IOException e) {
          // 忽略关闭异常
        }
      }
    }
  }

  /**
   * 读取加密资源的加载器，按需创建。
   * */
  public AppKeyProvider loader;

  /**
   * 处理回调接口。
   * */
  public interface ProcessCallback {
  }

  /**
   * 用滤镜渲染器处理位图；有帧参数时先加载其数据。
   *
   * @param bitmap bitmap
   * @return bitmap
   * */
  public final Bitmap processBitmap(Bitmap bitmap) {
    // lock and done form a one-shot handshake: a callback sets done to 1 and notifies, and this
    // thread waits until it sees 1. Both sides hold lock, so the order of notify and assignment
    // inside each block does not matter.
    final byte[] lock = new byte[0];
    final int[] done = { 0 };
    String path = null;
    // Without a bitmap, or with neither parameter set, nothing is rendered and null is returned.
    if(bitmap != null && (imageParams != null || filterParams != null)) {
      FilterRenderer renderer = new FilterRenderer(context, bitmap, imageKey);
      FilterRenderer.ReadyCallback readyCallback = new FilterRenderer.ReadyCallback() {
        @Override
        public void onReady() {
          synchronized (lock) {
            lock.notify();
            done[0] = 1;
          }
        }
      };
      // The callback is attached before resume() starts the renderer, and the wait below then
      // blocks until onReady fires.
      renderer.renderer.readyCallback = readyCallback;
      renderer.resume();
      synchronized (lock) {
        try {
          // Blocks until the renderer reports ready; an interrupt ends the wait early and
          // processing continues anyway.
          while (done[0] != 1) {
            lock.wait();
          }
        } catch (InterruptedException e) {
          // 被中断时停止等待
        }
      }
      // Reset so the same flag can gate the second wait, for chunk loading.
      done[0] = 0;

      StringUtils.newBuilder("processBitmap: ").append(imageParams).append(", ").append(filterParams).toString();
      if(imageParams != null) {
        // label is preferred over name as the chunk source.
        if(!TextUtils.isEmpty(imageParams.label)) {
          path = imageParams.label;
        } else if(!TextUtils.isEmpty(imageParams.name)) {
          path = imageParams.name;
        }
        StringUtils.logConcatTwo("processBitmap path: ", path);
        if(path != null) {
          AppKeyProvider loader = this.loader;
          if(loader == null) {
            loader = new AppKeyProvider(context);
            this.loader = loader;
          }
          try {
            loader.loadChunks(context, path, new ChunkCallback() {
              @Override
              public void onComplete() {
              }

              @Override
              public boolean onCheck(ChunkEntry chunkEntry) {
                return true;
              }

              @Override
              public boolean onResult(ChunkHeader payload) {
                byte[] data;
                // Each loaded chunk is checked against two id and version pairs: count and
                // duration select data, index and flags select payload; a chunk matching both
                // pairs fills both fields.
                if((payload != null) && ((data = payload.data) != null)) {
                  int id = payload.id;
                  if(id == imageParams.count && payload.version == imageParams.duration) {
                    imageParams.data = data;
                  }
                }
                byte[] data2;
                if((payload != null) && ((data2 = payload.data) != null)) {
                  int id2 = payload.id;
                  if(id2 == imageParams.index && payload.version == imageParams.flags) {
                    imageParams.payload = data2;
                  }
                }
                return false;
              }

              @Override
              public void onStop() {
                // onStop, onError and the IOException handler below are what release the second
                // wait; that wait relies on one of them running.
                synchronized (lock) {
                  lock.notify();
                  done[0] = 1;
                }
              }

              @Override
              public void onError(Exception error) {
                StringUtils.logError("processBitmap onError: ", error, TAG);
                synchronized (lock) {
                  lock.notify();
                  done[0] = 1;
                }
              }
            });
          } catch (IOException e) {
            Log.e(TAG, "processBitmap IOException: " + e);
            synchronized (lock) {
              lock.notify();
              done[0] = 1;
            }
          }
        }
      }

      // The second wait runs only when a chunk load was started.
      if(imageParams != null && path != null) {
        synchronized (lock) {
          try {
            while (done[0] != 1) {
              lock.wait();
            }
          } catch (InterruptedException ignored) {
            // 被中断时停止等待
          }
        }
        // If no chunk matched, the label and name files are read whole and decrypted instead.
        if(imageParams.data == null && imageParams.payload == null) {
          if(!TextUtils.isEmpty(imageParams.label)) {
            imageParams.data = loadAndDecrypt(imageParams.label);
          }
          if(!TextUtils.isEmpty(imageParams.name)) {
            imageParams.payload = loadAndDecrypt(imageParams.name);
          }
        }
      }
      // Renders with whatever data was loaded, then stops the renderer thread before returning the
      // frame.
      Bitmap result = renderer.renderFrame(imageParams, filterParams);
      String resultMessage = "processBitmap setImage result: " + result;
      renderer.stopThread();
      return result;
    }
    return null;
  }

  public final byte[] loadAndDecrypt(String label) {
    InputStream in;
    try {
      // Uses the same path rules as decodeBitmap; an open failure is rethrown as an unchecked
      // exception.
      if(label.startsWith("file://") || label.startsWith("/")) {
        in = new FileInputStream(label.startsWith("file://") ? label.substring(7) : label);
      } else {
        in = this.context.getAssets().open(label);
      }
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
    // The whole file is read and closed, then decrypted as AES in ECB mode with PKCS5 padding; a
    // decryption failure is printed and null is returned.
    byte[] original = readStream(in, true);
    byte[] decrypted = null;
    try {
      decrypted = AesCipher.decrypt("AES", "ECB", "PKCS5Padding", false, "YOUR_AES_KEY_16B".getBytes(), null, original);
    } catch (Exception e) {
      System.out.println("decrypt failed: " + e);
    }
    return decrypted;
  }
}
