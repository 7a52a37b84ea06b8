/*
 * Holds a frame sequence: frame resource ids with per-frame durations, their total, a one-shot
 * flag and a lazily measured frame size, plus the BitmapFactory options used to decode frames. One
 * constructor takes parallel id and duration arrays. The other reads an animation-list from a
 * drawable resource as compiled XML or from a raw resource as plain XML, and gathers item
 * drawables and durations into lists that setFrames turns into arrays. ensureBounds measures the
 * first frame from whichever source field is set, and reuseBitmap prepares decode options and
 * decides whether an existing bitmap may be given to BitmapFactory as inBitmap.
 */
package com.belribex.lolicam;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class SequenceImage implements ReservedMarkerExt {
    public static final String TAG = AnimatedImageDrawable.class.getSimpleName();
    public byte[][] byteArrays;
    public Bitmap cachedBitmap;
    public Bitmap[] bitmaps;
    public BitmapFactory.Options decodeOptions;
    public String description;
    public int[] durations;
    public int frameCount;
    /**
     * Both stay -1 until ensureBounds measures the first frame; -1 in either one makes the next
     * ensureBounds call measure again.
     */
    public int width;
    public int height;
    public String[] filePaths;
    public int[] resourceIds;
    public Resources resources;
    /**
     * Sum of every frame duration; setFrames adds to it rather than resetting it.
     */
    public int totalDuration;
    /**
     * 0 by default, set to 1 only when the animation-list element's oneshot attribute parses as
     * true; a false or missing attribute leaves it 0.
     */
    public int oneShot;

    /**
     * durations must be at least as long as resourceIds, or the sum throws ArrayIndexOutOfBoundsException.
     * totalDuration is the plain sum of all durations.
     */
    public SequenceImage(Context context, int[] resourceIds, int[] durations, Options options) {
        this.oneShot = 0;
        this.width = -1;
        this.height = -1;
        this.resources = context.getResources();
        this.resourceIds = resourceIds;
        this.durations = durations;
        int length = resourceIds.length;
        for (int i = 0; i < length; i++) {
            this.totalDuration += this.durations[i];
        }
        this.frameCount = length;
        initDecodeOptions(options);
        this.description = "SequenceImage#int[]";
    }

    /**
     * Keeps the caller's options object itself, so later changes to it are seen here; a null
     * argument gets new options decoding to ALPHA_8. Either way a 16 KiB inTempStorage is added
     * when none is set, which gives decodes one scratch array to reuse.
     */
    public final void initDecodeOptions(Options options) {
        this.decodeOptions = options;
        if (this.decodeOptions == null) {
            this.decodeOptions = new BitmapFactory.Options();
            this.decodeOptions.inPreferredConfig = Config.ALPHA_8;
        }
        if (this.decodeOptions.inTempStorage == null) {
            this.decodeOptions.inTempStorage = new byte[16384];
        }
    }

    public final void ensureBounds() {
        // Measures only once, trying the sources in the order bitmaps, filePaths, resourceIds,
        // then byteArrays, so the first non-null one wins and byteArrays must be set when the
        // others are null.
        if (this.width == -1 || this.height == -1) {
            Options options = new Options();
            options.inJustDecodeBounds = true;
            if (this.bitmaps != null) {
                Bitmap bitmap = this.bitmaps[0];
                this.width = bitmap.getWidth();
                this.height = bitmap.getHeight();
                return;
            }
            if (this.filePaths != null) {
                BitmapFactory.decodeFile(this.filePaths[0], options);
            } else if (this.resourceIds != null) {
                Resources resources = this.resources;
                int i = this.resourceIds[0];
                // The density of the resource's folder, read from the TypedValue that
                // openRawResource fills, is compared with the display density to decide on
                // scaling.
                int densityDpi = resources.getDisplayMetrics().densityDpi;
                int density;
                InputStream openRawResource = null;
                try {
                    TypedValue value = new TypedValue();
                    openRawResource = resources.openRawResource(i, value);
                    density = value.density;
                    // DENSITY_DEFAULT means no density qualifier, which Android treats as the
                    // baseline 160 dpi.
                    if (density == TypedValue.DENSITY_DEFAULT) {
                        density = DisplayMetrics.DENSITY_DEFAULT;
                    }
                } catch (Exception e) {
                    // When the lookup fails the display density is used, which makes densityDpi
                    // equal density and skips the scaling below.
                    density = densityDpi;
                } finally {
                    if (openRawResource != null) {
                        try {
                            openRawResource.close();
                        } catch (Exception ignored) {
                        }
                    }
                }

                // Scaling is turned off so outWidth and outHeight are the stored pixel size, and
                // the display scale is applied by hand below.
                options.inScaled = false;
                BitmapFactory.decodeResource(resources, i, options);
                if (densityDpi != density) {
                    // scale the decoded bounds from the resource density to the display density
                    float scale = (float) densityDpi / density;
                    // Example: a 33x20 image in a 160 dpi folder on a 240 dpi display gives scale
                    // 1.5, so 49.5 plus 0.5 truncates to 50 and 30 plus 0.5 truncates to 30.
                    options.outWidth = (int) (options.outWidth * scale + 0.5d);
                    options.outHeight = (int) (options.outHeight * scale + 0.5d);
                }
            } else {
                BitmapFactory.decodeByteArray(this.byteArrays[0], 0, this.byteArrays[0].length, options);
            }
            this.width = options.outWidth;
            this.height = options.outHeight;
        }
    }

    public void release() {
    }

    /**
     * @param dir      resource type folder
     * @param fileName file name inside that folder
     * @return parser, or null if the file is missing or can't be parsed
     */
    public static XmlPullParser openXmlParser(String dir, String fileName) {
        // Builds a path such as res/drawable/name and looks it up through the class loader rather
        // than through Resources.
        String path = "res/" + dir + "/" + fileName;

        ClassLoader classLoader = SequenceImage.class.getClassLoader();
        InputStream inputStream = classLoader.getResourceAsStream(path);
        // A missing entry returns null at once so the caller can fall back to another parser.
        if (inputStream == null) {
            return null;
        }
        XmlPullParser parser = null;

        try {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            if (!(inputStream instanceof BufferedInputStream)) {
                inputStream = new BufferedInputStream(inputStream);
            }
            OutputStream outputStream = byteArrayOutputStream;
            if (!((Object) byteArrayOutputStream instanceof BufferedOutputStream)) {
                outputStream = new BufferedOutputStream(byteArrayOutputStream);
            }
            // IO from stream to stream
            byte[] buffer = new byte[8192];
            int length;
            // Copies the whole entry into memory 8 KiB at a time; read returns -1 only at the end
            // of the stream.
            while ((length = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, length);
            }

            try {
                inputStream.close();
                // Closing the BufferedOutputStream flushes its last partial buffer into
                // byteArrayOutputStream, which must happen before toByteArray below or the tail of
                // the file would be lost.
                outputStream.close();
            } catch (Exception ignored) {
            }

            byte[] byteArray = byteArrayOutputStream.toByteArray();

            // build a parser over the compiled XML through the hidden XmlBlock class
            Class<?> xmlBlockClass = Class.forName("android.content.res.XmlBlock");
            // Reflection reaches a non-public constructor that takes the raw bytes, and then a
            // newParser method; any step that throws leaves parser null.
            Constructor<?> xmlBlockConstructor = xmlBlockClass.getDeclaredConstructor(byte[].class);
            xmlBlockConstructor.setAccessible(true);
            Object xmlBlockObj = xmlBlockConstructor.newInstance(new Object[]{byteArray});
            Method newParserMethod = xmlBlockClass.getDeclaredMethod("newParser");
            newParserMethod.setAccessible(true);
            parser = (XmlPullParser) newParserMethod.invoke(xmlBlockObj);
        } catch (Exception ex) {
            String strError = "SequenceImage create XmlBlock failed: " + ex;
        }

        return parser;
    }

    public SequenceImage(Context context, int res, Options decodeOptions) {
        this.oneShot = 0;
        this.width = -1;
        this.height = -1;
        this.resources = context.getResources();
        // The resource's type name picks the parsing path: drawable resources are compiled XML,
        // raw resources are plain text XML, and any other type is rejected with
        // IllegalArgumentException.
        String resourceTypeName = this.resources.getResourceTypeName(res);
        List<Integer> resourcesList = null;
        List<Integer> durationsList = null;
        if ("drawable".equals(resourceTypeName)) {
            Resources resources = context.getResources();
            try {
                // Tries the class-loader copy first and falls back to Resources.getXml when
                // openXmlParser returns null.
                XmlPullParser parser = openXmlParser(resourceTypeName, resources.getResourceName(res));
                if (parser == null) {
                    parser = resources.getXml(res);
                }
                for (int event = parser.getEventType(); event != XmlResourceParser.END_DOCUMENT; event = parser.next()) {
                    switch (event) {
                        case XmlResourceParser.START_DOCUMENT:
                            // Both lists exist only once START_DOCUMENT has been seen, which is
                            // the first event these parsers report.
                            resourcesList = new ArrayList<>();
                            durationsList = new ArrayList<>();
                            continue;
                        case XmlResourceParser.START_TAG:

                            String tagName = parser.getName();
                            if ("animation-list".equalsIgnoreCase(tagName)) {
                                // 解析下oneshot属性
                                for (int i = 0; i < parser.getAttributeCount(); i++) {
                                    String attrName = parser.getAttributeName(i);
                                    // Attribute names are matched exactly and case-sensitively,
                                    // while tag names are compared ignoring case.
                                    if ("oneshot".equals(attrName)) {
                                        boolean isOneShot = Boolean.parseBoolean(parser.getAttributeValue(i));
                                        if (isOneShot) {
                                            oneShot = 1;
                                        }
                                    }
                                }
                                continue;
                            } else if ("item".equalsIgnoreCase(tagName)) {
                                for (int i = 0; i < parser.getAttributeCount(); i++) {
                                    String attrName = parser.getAttributeName(i);
                                    String attrVal = parser.getAttributeValue(i);
                                    if ("drawable".equals(attrName)) {
                                        // Compiled XML reports a resource reference as @ followed
                                        // by the decimal id, so substring(1) drops the @; for
                                        // example @123 becomes 123.
                                        resourcesList.add(Integer.parseInt(attrVal.substring(1)));
                                    } else if ("duration".equals(attrName)) {
                                        durationsList.add(Integer.parseInt(attrVal));
                                    }
                                }
                                continue;
                            } else {
                                continue;
                            }
                        default:
                            continue;
                    }
                }
                // Runs only after END_DOCUMENT ends the loop. A parse error jumps to the catch
                // blocks instead and leaves resourceIds null, frameCount 0 and totalDuration 0.
                setFrames(resourcesList, durationsList);
            } catch (XmlPullParserException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else if ("raw".equals(resourceTypeName)) {
            Resources resources = context.getResources();
            InputStream rawResInput = null;
            try {
                // The raw path builds a new pull parser over the resource stream as UTF-8 text and
                // reads attributes by bare name with a null namespace.
                XmlPullParserFactory oFactory = XmlPullParserFactory.newInstance();
                oFactory.setNamespaceAware(true);
                XmlPullParser xpp = oFactory.newPullParser();
                rawResInput = resources.openRawResource(res);
                xpp.setInput(rawResInput, "UTF-8");
                int event = xpp.getEventType();
                while (event != XmlPullParser.END_DOCUMENT) {
                    switch (event) {
                        case XmlPullParser.START_DOCUMENT:
                            durationsList = new ArrayList<>();
                            resourcesList = new ArrayList<>();
                            break;
                        case XmlPullParser.START_TAG:
                            String tag = xpp.getName();
                            if ("animation-list".equalsIgnoreCase(tag)) {
                                String oneshotInputs = xpp.getAttributeValue(null, "oneshot");
                                boolean isOneShot = Boolean.parseBoolean(oneshotInputs);
                                if (isOneShot) {
                                    oneShot = 1;
                                }
                            } else if ("item".equalsIgnoreCase(tag)) {
                                String drawableName = xpp.getAttributeValue(null, "drawable");
                                // Drawable names are resolved to ids in this package's drawable
                                // type; Resources.getIdentifier returns 0 for an unknown name, and
                                // that 0 is still added as a frame.
                                int resAddr = resources.getIdentifier(drawableName, "drawable", context.getPackageName());
                                resourcesList.add(resAddr);
                                String duration = xpp.getAttributeValue(null, "duration");
                                // A missing duration attribute makes parseInt throw
                                // NumberFormatException, which is not caught here and leaves the
                                // constructor.
                                durationsList.add(Integer.parseInt(duration));
                            }
                            break;
                    }
                    event = xpp.next();
                }
                rawResInput.close();
                setFrames(resourcesList, durationsList);
            } catch (XmlPullParserException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (rawResInput != null) {
                    try {
                        rawResInput.close();
                    } catch (Exception ignored) {
                    }
                }
            }
        } else {
            throw new IllegalArgumentException("SequenceImage only supports drawable & raw res");
        }
        // Decode options are set up after either parse path, including when parsing failed.
        initDecodeOptions(decodeOptions);
        this.description = "SequenceImage#res/" + resourceTypeName + "@" + res;
    }

    /**
     * Copies the paired lists into arrays, so durationsList must be at least as long as
     * resourcesList. Example: items (a, 100) and (b, 150) give resourceIds [a, b], durations [100,
     * 150], frameCount 2, and 250 added to totalDuration.
     */
    public final void setFrames(List<Integer> resourcesList, List<Integer> durationsList) {
        int size = resourcesList.size();
        this.resourceIds = new int[size];
        for (int i = 0; i < size; i++) {
            this.resourceIds[i] = resourcesList.get(i);
        }
        this.durations = new int[size];
        for (int i = 0; i < size; i++) {
            this.durations[i] = durationsList.get(i);
            this.totalDuration += this.durations[i];
        }
        this.frameCount = size;
    }

    /**
     * Always clears inBitmap, makes decodes mutable and raises inSampleSize to at least 1 before
     * any check, so the options are ready for a new decode even when the bitmap cannot be reused.
     */
    @SuppressLint({"ObsoleteSdkInt"})
    public final void reuseBitmap(Bitmap bitmap, Options options) {
        if (options == null) {
            return;
        }
        options.inBitmap = null;
        options.inMutable = true;
        if (options.inSampleSize <= 0) {
            options.inSampleSize = 1;
        }
        if (bitmap == null) {
            return;
        }
        // Only a mutable bitmap with known target bounds, meaning outWidth and outHeight from an
        // earlier bounds pass, can be offered for reuse.
        if (!bitmap.isMutable()) {
            return;
        }
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return;
        }
        if (Build.VERSION.SDK_INT >= 19) {
            // From API 19 the reused bitmap only needs enough bytes. For example, 1000x800 at
            // inSampleSize 2 in ARGB_8888 needs 500*400*4 = 800000 bytes; configs other than the
            // four-byte and two-byte ones count one byte per pixel.
            int i = (options.outWidth / options.inSampleSize) * (options.outHeight / options.inSampleSize);
            Config config = bitmap.getConfig();
            if (config == Config.ARGB_8888) {
                i *= 4;
            } else if (config == Config.RGB_565 || config == Config.ARGB_4444) {
                i *= 2;
            }
            if (i > bitmap.getAllocationByteCount()) {
                return;
            }
        } else if (bitmap.getWidth() != options.outWidth || bitmap.getHeight() != options.outHeight || options.inSampleSize != 1) {
            return;
        }
        options.inBitmap = bitmap;
    }
}
