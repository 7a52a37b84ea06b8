/*
 * Turns picked images into sticker files and announces sticker and template choices inside the
 * app. prepareSticker measures the image and trims transparent margins by writing a cropped PNG
 * into the temp folder. It writes a downscaled copy when the image exceeds the given bounds, then
 * returns the final path with a decoded Bitmap. The broadcast helpers all send one in-app action
 * and differ only in their extras. The remaining helpers build folders and file names under the
 * directories set in the static block. prepareSticker also writes the shared static
 * BitmapLoader2.sampleSize, and the value it chooses stays there after it returns.
 */
package com.belribex.lolicam;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.belribex.vapor.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

public class StickerHelper {
    public static String stickerTempDir;
    public static String stickerZipDir;
    public static String stickerTextDir;

    static {
        // Runs once when the class loads and dereferences LoliCamApplication.instance, so that
        // instance must be set before first use or class initialization fails. The three public
        // folders are fixed paths under AppConstants.appFolder.
        LoliCamApplication.instance.getResources().getInteger(R.integer.sticker_size);
        LoliCamApplication.instance.getResources().getInteger(R.integer.sticker_zip_size);
        StickerHelper.stickerTempDir = AppConstants.appFolder + "/sticker/temp";
        String photoDir = LoliCamApplication.instance.getFilesDir().getAbsolutePath() + "/sticker/system/photo";
        StickerHelper.stickerZipDir = AppConstants.appFolder + "/sticker/zip";
        String zipUnpackDir = LoliCamApplication.instance.getFilesDir().getAbsolutePath() + "/sticker/system/zip";
        StickerHelper.stickerTextDir = AppConstants.appFolder + "/sticker/text";
    }

    /**
     * Returns null when the size query fails or, for non-GIF paths, when the sampled decode yields
     * no bitmap. Otherwise it returns a two-element list. The first element is the final path as a
     * String: the source, the cropped temp PNG, or its scaled copy. The second is the scaled
     * Bitmap when scaling happened; otherwise it is a fresh decode of the path, which may be null.
     * sourceType is passed to BitmapLoader2 unchanged.
     */
    public static List<Object> prepareSticker(Context context, String path, int sourceType, int maxSize, int maxWidth, int maxHeight) {
        boolean isCropped = false;
        List<Object> result = new ArrayList<Object>();
        String tempPath = StickerHelper.stickerTempDir + "/";
        String savePath = "";
        // The temp file name is ten random lowercase letters with no extension. The scaled copy
        // of a crop adds an "s" to that name.
        for (int i = 0; i < 10; ++i) {
            savePath = savePath + "abcdefghijklmnopqrstuvwxyz".charAt((int) (Math.random() * 26.0)) + "";
        }
        tempPath += savePath;
        // res holds width at index 0 and height at index 1, as the comparisons below read it.
        List<Integer> res = BitmapLoader2.getImageSize(context, path, sourceType);
        List<Integer> imageRefPoints = null;
        if (res == null) {
            return null;
        }
        // GIFs skip the transparency scan. Their box is the whole image, stored in the same
        // six-slot order as below (top, left, right, bottom, width, height), so the crop test
        // later finds no difference. The extension test is case-sensitive.
        if (path.endsWith(".gif")) {
            imageRefPoints = new ArrayList<Integer>();
            imageRefPoints.add(0);
            imageRefPoints.add(0);
            imageRefPoints.add(res.get(0));
            imageRefPoints.add(res.get(1));
            imageRefPoints.add(res.get(0));
            imageRefPoints.add(res.get(1));
        } else {
            // The scan runs on a reduced decode. After sampleSize 8 is set, the measured result
            // picks the factor: both sides under 200 give 1, both under 1000 give 6, and otherwise
            // 8 stays. For example, 150 by 120 uses 1, and 500 by 800 uses 6.
            BitmapLoader2.sampleSize = 8;
            List<Integer> sampledRes = BitmapLoader2.getImageSize(context, path, sourceType);
            if (sampledRes.get(0) < 200 && sampledRes.get(1) < 200) {
                BitmapLoader2.sampleSize = 1;
            } else if (sampledRes.get(0) < 1000 && sampledRes.get(1) < 1000) {
                BitmapLoader2.sampleSize = 6;
            }
            final Bitmap img = BitmapLoader2.decodeSampled(context, path, sourceType, BitmapLoader2.sampleSize);
            if (img != null) {
                // Find the bounding box of the non-transparent pixels
                final int[] pixels = new int[img.getWidth() * img.getHeight()];
                img.getPixels(pixels, 0, img.getWidth(), 0, 0, img.getWidth(), img.getHeight());
                int minY = 0;
                int maxY = 0;
                int minX = 0;
                int maxX = 0;
                // Rows come from the first and last nonzero pixel in row-major order, where index
                // j lies in row j / width. Only pixels whose whole ARGB value is 0 count as empty.
                // If every pixel is 0, all four bounds stay 0.
                for (int j = 0; j < pixels.length; ++j) {
                    if (pixels[j] != 0) {
                        minY = j / img.getWidth();
                        break;
                    }
                }
                for (int j = pixels.length - 1; j > 0; --j) {
                    if (pixels[j] != 0) {
                        maxY = j / img.getWidth();
                        break;
                    }
                }
                // Columns are found by scanning each column top to bottom: from the left edge for
                // minX and from the right edge for maxX. The flag j stops the outer loop at the
                // first column with content.
                for (int x = 0; x < img.getWidth(); ++x) {
                    int j = 0;
                    for (int y = 0; y < img.getHeight(); ++y) {
                        if (pixels[y * img.getWidth() + x] != 0) {
                            j = 1;
                            minX = x;
                            break;
                        }
                    }
                    if (j != 0) {
                        break;
                    }
                }
                for (int x = img.getWidth() - 1; x > 0; --x) {
                    int j = 0;
                    for (int y = 0; y < img.getHeight(); ++y) {
                        if (pixels[y * img.getWidth() + x] != 0) {
                            j = 1;
                            maxX = x;
                            break;
                        }
                    }
                    if (j != 0) {
                        break;
                    }
                }
                // Scales the box back to full-resolution coordinates, and the +1 makes the last
                // occupied row or column an exclusive end. For example, with sampleSize 6, minX 10
                // and maxX 49 become 60 and 300, a width of 240.
                minY *= BitmapLoader2.sampleSize;
                minX *= BitmapLoader2.sampleSize;
                maxX = (maxX + 1) * BitmapLoader2.sampleSize;
                maxY = (maxY + 1) * BitmapLoader2.sampleSize;
                (imageRefPoints = new ArrayList<Integer>()).add(minY);
                imageRefPoints.add(minX);
                imageRefPoints.add(maxX);
                imageRefPoints.add(maxY);
                imageRefPoints.add(maxX - minX);
                imageRefPoints.add(maxY - minY);
            }
        }
        if (imageRefPoints == null) {
            return null;
        }
        Bitmap image = null;
        // Only the top, left, width and height slots are used from here on.
        int width = imageRefPoints.get(4);
        int height = imageRefPoints.get(5);
        int top = imageRefPoints.get(0);
        int left = imageRefPoints.get(1);
        // Crops only when the box is more than 5 pixels narrower or shorter than the full image,
        // so near-full boxes keep the source. The full image is decoded with null options, the box
        // is cut out and written as a PNG to the random temp name. path moves to that file only if
        // compress reports success. Any exception while writing leaves path on the source.
        if (res.get(0) - width > 5 || res.get(1) - height > 5) {
            final Bitmap orig = BitmapLoader2.decodeBitmap(context, path, sourceType, null);
            final Bitmap croppedImage = Bitmap.createBitmap(orig, left, top, width, height);
            try (FileOutputStream out = new FileOutputStream(tempPath)) {
                if (croppedImage.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                    isCropped = true;
                    path = tempPath;
                }
            } catch (Exception ex2) {
            }
        }
        // Measures again, because path may now be the cropped file.
        res = BitmapLoader2.getImageSize(context, path, sourceType);
        // When either side exceeds its bound, the factor is the larger side divided by its bound,
        // raised to an even number. For example, 1000 by 600 with maxWidth 300 gives 1000/300 = 3,
        // which becomes 4.
        if (res.get(0) > maxWidth || res.get(1) > maxHeight) {
            int sizeFactor = 0;
            if (res.get(0) > res.get(1)) {
                sizeFactor = res.get(0) / maxWidth;
            } else {
                sizeFactor = res.get(1) / maxHeight;
            }
            if (sizeFactor % 2 != 0) {
                ++sizeFactor;
            }
            image = BitmapLoader2.decodeSampled(context, path, sourceType, sizeFactor);
            // A scaled copy of a crop goes to tempPath plus "s", and the crop is deleted once the
            // copy is written. An uncropped source is left alone, and its scaled copy goes to tempPath.
            String scaledPath = isCropped ? tempPath + "s" : tempPath;
            // If writing fails, the error is ignored. path then keeps the crop or the source,
            // while image still holds the scaled decode.
            if (image != null) {
                try (FileOutputStream out = new FileOutputStream(scaledPath)) {
                    if (image.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                        if (isCropped) {
                            new File(path).delete();
                        }
                        path = scaledPath;
                    }
                } catch (Exception ex) {
                }
            }
        }
        result.add(path);
        if (image != null) {
            result.add(image);
        } else {
            // Fallback decode of the final path. A bounds-only pass reads its size first, then a
            // real decode runs with a sample size based on the file length.
            final File toUploadPhotoFile = new File(path);
            // Whole megabytes, truncated, so a 900 KB file gives 0.
            final int toUploadPhotoFileMB = (int) (toUploadPhotoFile.length() / 1024L / 1024L);
            Bitmap decoded = null;
            BitmapFactory.Options opts = null;
            try {
                opts = new BitmapFactory.Options();
            } catch (OutOfMemoryError | Exception e) {
            }
            if (opts != null) {
                opts.inJustDecodeBounds = true;
                boolean boundsRead = true;
                try {
                    BitmapLoader2.decodeBitmap(context, path, sourceType, opts);
                } catch (OutOfMemoryError | Exception e) {
                    boundsRead = false;
                }
                if (boundsRead) {
                    final int imageWidth = opts.outWidth;
                    final int imageHeight = opts.outHeight;
                    final int defaultSampleSize = 1;
                    opts.inJustDecodeBounds = false;
                    int sampleSize = defaultSampleSize;
                    // The sample size comes from file size. At 1 MB or more it is twice the whole
                    // megabytes, so 3 MB gives 6. Under 1 MB, files over 500 KB get 2, and smaller
                    // files stay at 1. A dimension above maxSize then forces at least 2.
                    if (toUploadPhotoFileMB >= 1) {
                        sampleSize = toUploadPhotoFileMB * 2;
                    } else {
                        final int toUploadPhotoFileKB = (int) (toUploadPhotoFile.length() / 1024L);
                        if (toUploadPhotoFileKB > 500 || toUploadPhotoFileKB > 700) {
                            sampleSize = 2;
                        }
                    }
                    if (imageWidth > maxSize) {
                        sampleSize = Math.max(sampleSize, 2);
                    }
                    if (imageHeight > maxSize) {
                        sampleSize = Math.max(sampleSize, 2);
                    }
                    opts.inSampleSize = sampleSize;
                    opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
                    opts.inPurgeable = true;
                    opts.inInputShareable = true;
                    // Retry with larger sample sizes while decoding runs out of memory
                    try {
                        decoded = BitmapLoader2.decodeBitmap(context, path, sourceType, opts);
                    } catch (OutOfMemoryError outOfMemoryError) {
                        // Each OutOfMemoryError adds 2 more, so the attempts are s, s+2, s+4, s+6
                        // and s+8. Only OutOfMemoryError is caught here; any other exception from
                        // these decodes leaves the method.
                        opts.inSampleSize = sampleSize + 2;
                        try {
                            decoded = BitmapLoader2.decodeBitmap(context, path, sourceType, opts);
                        } catch (OutOfMemoryError outOfMemoryError2) {
                            opts.inSampleSize = sampleSize + 4;
                            try {
                                decoded = BitmapLoader2.decodeBitmap(context, path, sourceType, opts);
                            } catch (OutOfMemoryError outOfMemoryError3) {
                                opts.inSampleSize = sampleSize + 6;
                                try {
                                    decoded = BitmapLoader2.decodeBitmap(context, path, sourceType, opts);
                                } catch (OutOfMemoryError outOfMemoryError4) {
                                    sampleSize += 8;
                                    opts.inSampleSize = sampleSize;
                                    try {
                                        decoded = BitmapLoader2.decodeBitmap(context, path, sourceType, opts);
                                    } catch (OutOfMemoryError outOfMemoryError5) {
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // decoded is null if Options could not be created, the bounds pass threw, or all five
            // decodes ran out of memory. It is still added as the second element.
            result.add(decoded);
        }
        return result;
    }

    /**
     * Case-insensitive match on a format name; null gives false.
     */
    public static boolean isGifFormat(String format) {
        return format != null && (format.toLowerCase().equals("gif") || format.toLowerCase().equals("apng"));
    }

    /**
     * The same test, made on a path's extension.
     */
    public static boolean isAnimatedImage(String path) {
        return path != null && (path.toLowerCase().endsWith(".gif") || path.toLowerCase().endsWith(".apng"));
    }

    /**
     * Every broadcast helper sends this same action, limited by setPackage to receivers in this
     * app, and receivers tell the kinds apart by the extras. Here stickerType is onlinesticker,
     * and feetureName goes in stickerFileType.
     */
    public static void broadcastOnlineSticker(Context context, String id, String path, String feetureName) {
        Intent intent = new Intent("cutpaststicker.android.USER_ACTION");
        intent.putExtra("stickerId", id);
        intent.putExtra("stickerUrl", path);
        intent.putExtra("stickerType", "onlinesticker");
        intent.putExtra("stickerFileType", feetureName);
        intent.setPackage(LoliCamApplication.instance.getPackageName());
        context.sendBroadcast(intent);
    }

    /**
     * Same extras as broadcastOnlineSticker, minus stickerId.
     */
    public static void broadcastOnlineStickerUrl(Context context, String url, String feetureName) {
        Intent intent = new Intent("cutpaststicker.android.USER_ACTION");
        intent.putExtra("stickerUrl", url);
        intent.putExtra("stickerType", "onlinesticker");
        intent.putExtra("stickerFileType", feetureName);
        intent.setPackage(LoliCamApplication.instance.getPackageName());
        context.sendBroadcast(intent);
    }

    /**
     * Template broadcasts carry no stickerType extra.
     */
    public static void broadcastTemplate(Context context, String templateUrl, String templateId) {
        Intent intent = new Intent("cutpaststicker.android.USER_ACTION");
        intent.putExtra("templateUrl", templateUrl);
        intent.putExtra("templateId", templateId);
        intent.setPackage(LoliCamApplication.instance.getPackageName());
        context.sendBroadcast(intent);
    }

    /**
     * Differs from broadcastTemplate only by templateFront set to true.
     */
    public static void broadcastFrontTemplate(Context context, String templateUrl, String templateId) {
        Intent intent = new Intent("cutpaststicker.android.USER_ACTION");
        intent.putExtra("templateUrl", templateUrl);
        intent.putExtra("templateId", templateId);
        intent.putExtra("templateFront", true);
        intent.setPackage(LoliCamApplication.instance.getPackageName());
        context.sendBroadcast(intent);
    }

    /**
     * A local sticker sends its file path under stickerPath rather than stickerUrl, and its type
     * is localsticker.
     */
    public static void broadcastLocalSticker(Context context, String path, String stickerNativeId) {
        Intent intent = new Intent("cutpaststicker.android.USER_ACTION");
        intent.putExtra("stickerPath", path);
        intent.putExtra("stickerNativeId", stickerNativeId);
        intent.putExtra("stickerType", "localsticker");
        intent.setPackage(LoliCamApplication.instance.getPackageName());
        context.sendBroadcast(intent);
    }

    /**
     * Same extras as broadcastOnlineSticker, with stickerType rtimesticker.
     */
    public static void broadcastRtimeSticker(Context context, String id, String path, String feetureName) {
        Intent intent = new Intent("cutpaststicker.android.USER_ACTION");
        intent.putExtra("stickerId", id);
        intent.putExtra("stickerUrl", path);
        intent.putExtra("stickerType", "rtimesticker");
        intent.putExtra("stickerFileType", feetureName);
        intent.setPackage(LoliCamApplication.instance.getPackageName());
        context.sendBroadcast(intent);
    }

    /**
     * Creates the typeface's folder under stickerTextDir when needed and returns its path. The
     * result of mkdirs is ignored.
     */
    public static String ensureTextDir(String typefaceId) {
        File dir = new File(StickerHelper.stickerTextDir + "/" + typefaceId);
        dir.mkdirs();
        return StickerHelper.stickerTextDir + "/" + typefaceId;
    }

    /**
     * Creates the same folder as ensureTextDir, but returns only a file name: the last
     * slash-separated part of url, so a/b/c.ttf gives c.ttf. A null url throws inside the try, and
     * the time string from AppUtils is used instead.
     */
    public static String ensureDirAndGetFileName(String typefaceId, String url) {
        File dir = new File(StickerHelper.stickerTextDir + "/" + typefaceId);
        dir.mkdirs();
        String fallbackName = AppUtils.currentTimeSeconds();
        String filename = null;
        try {
            int len = url.split("/").length;
            filename = url.split("/")[len - 1];
        } catch (Exception ex) {
        }
        return filename != null ? filename : fallbackName;
    }

    /**
     * Returns stickerZipDir/name.wf, where name is the last url segment cut at its first dot, so
     * x/y/pack.v2.zip gives pack.wf. Dots are turned into slashes so that split cuts at them. A
     * null url falls back to the time string.
     */
    public static String buildWfPath(String url) {
        File dir = new File(StickerHelper.stickerZipDir);
        dir.mkdirs();
        String fallbackName = AppUtils.currentTimeSeconds();
        String filename = null;
        try {
            int len = url.split("/").length;
            filename = url.split("/")[len - 1].replace(".", "/").split("/")[0];
        } catch (Exception ex) {
        }
        String name = filename == null ? fallbackName : filename;
        return StickerHelper.stickerZipDir + "/" + name + ".wf";
    }
}
