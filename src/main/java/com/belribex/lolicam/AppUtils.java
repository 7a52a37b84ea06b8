package com.belribex.lolicam;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.belribex.vapor.R;
import com.google.gson.Gson;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Static helpers shared by the whole app: JSON parsing, flavour tests, sizes, device ids, async
 * HTTP, GL and bitmap helpers, files, and the reader of the bundled chunk files.
 */
public final class AppUtils {
    public static final String TAG = "AppUtils";
    public static final Gson gson = new Gson();

    // ---- JSON ----

    public static <T> T fromJson(String json, Class<T> type) {
        return gson.fromJson(json, type);
    }

    public static <T> T parseJson(String json, Class<T> type) {
        return fromJson(json, type);
    }

    public static <T> T parseResponse(String json, Class<T> type) {
        return fromJson(json, type);
    }

    /** The ad/config envelope of the ad endpoints. */
    public static AdResponse parseConfigResponse(String json) {
        return fromJson(json, AdResponse.class);
    }

    public static AdResponse apiResponse(String json) {
        return parseConfigResponse(json);
    }

    /** The version-check reply. */
    public static UpdateInfo parseUserResponse(String json) {
        return fromJson(json, UpdateInfo.class);
    }

    /** The order's source note sent with a payment: {"from": introduction}. */
    public static String buildOrderSourceJson(String introduction) {
        return gson.toJson(Collections.singletonMap("from", introduction));
    }

    // ---- flavours (by package name) ----

    public static boolean isSphotoApp(Context context) {
        return "com.cameras.sphoto".equals(context.getPackageName());
    }

    public static boolean isVaporApp(Context context) {
        return "com.belribex.vapor".equals(context.getPackageName());
    }

    public static boolean isLoliCamApp(Context context) {
        String name = context.getPackageName();
        return "com.belribex.lolicam".equals(name) || "com.belribex.lolicam.huawei".equals(name);
    }

    public static boolean isPhotoFlavor(Context context) {
        return isSphotoApp(context);
    }

    public static boolean isVaporFlavor(Context context) {
        return isVaporApp(context);
    }

    // ---- sizes, time, text ----

    public static int dipToPx(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int dpToPixels(Context context, float dp) {
        return dipToPx(context, dp);
    }

    public static int dp2px(Context context, float dp) {
        return dipToPx(context, dp);
    }

    public static float multiply(float length, float ratio) {
        return length * ratio;
    }

    public static float divide(float length, float ratio) {
        return length / ratio;
    }

    /** Epoch seconds as a string, the "ts" parameter of the API. */
    public static String currentTimeSeconds() {
        return String.valueOf(System.currentTimeMillis() / 1000L);
    }

    public static String getTimestamp() {
        return currentTimeSeconds();
    }

    public static String formatNow(String pattern) {
        return new SimpleDateFormat(pattern, Locale.US).format(new Date());
    }

    /** yyyyMMdd of today plus the given number of days. */
    public static String formatDateOffset(int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_YEAR, days);
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(calendar.getTime());
    }

    /**
     * Applies a text-template case rule. For cases (isCases true) mode 1 is upper case and 2 lower
     * case; for characters mode 1 capitalises each word and 2 only the first letter. 0 keeps text.
     */
    public static String changeCase(int mode, String text, boolean isCases) {
        if (text == null || mode == 0) {
            return text;
        }
        if (isCases) {
            return mode == 1 ? text.toUpperCase() : mode == 2 ? text.toLowerCase() : text;
        }
        StringBuilder sb = new StringBuilder(text);
        boolean start = true;
        for (int i = 0; i < sb.length(); i++) {
            char c = sb.charAt(i);
            if (Character.isWhitespace(c)) {
                start = mode == 1;
            } else if (start) {
                sb.setCharAt(i, Character.toUpperCase(c));
                start = false;
            }
        }
        return sb.toString();
    }

    /** Scrolls a horizontal list so the item at position, itemWidth pixels wide, is centred. */
    public static void scrollToCenter(RecyclerView recyclerView, int position, int itemWidth) {
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        View item = manager == null ? null : manager.findViewByPosition(position);
        int offset = (recyclerView.getWidth() - itemWidth) / 2;
        if (item != null) {
            recyclerView.smoothScrollBy(item.getLeft() - offset, 0);
        } else if (manager instanceof LinearLayoutManager) {
            ((LinearLayoutManager) manager).scrollToPositionWithOffset(position, offset);
        }
    }

    /** The crop handle under (x, y): corners first, then edges, then the inside; null if none. */
    public static HitRegion hitTestRegion(float x, float y, float left, float top, float right, float bottom,
                                          float radius) {
        boolean nearLeft = Math.abs(x - left) <= radius;
        boolean nearRight = Math.abs(x - right) <= radius;
        boolean nearTop = Math.abs(y - top) <= radius;
        boolean nearBottom = Math.abs(y - bottom) <= radius;
        boolean inX = x > left && x < right;
        boolean inY = y > top && y < bottom;
        if (nearLeft && nearTop) {
            return HitRegion.TOP_LEFT;
        } else if (nearRight && nearTop) {
            return HitRegion.TOP_RIGHT;
        } else if (nearLeft && nearBottom) {
            return HitRegion.BOTTOM_LEFT;
        } else if (nearRight && nearBottom) {
            return HitRegion.BOTTOM_RIGHT;
        } else if (nearTop && inX) {
            return HitRegion.TOP;
        } else if (nearBottom && inX) {
            return HitRegion.BOTTOM;
        } else if (nearLeft && inY) {
            return HitRegion.LEFT;
        } else if (nearRight && inY) {
            return HitRegion.RIGHT;
        } else if (inX && inY) {
            return HitRegion.CENTER;
        }
        return null;
    }

    // ---- adjust tools ----

    /**
     * Adjust tools by mode: label, seek bar (0 plain, 1 centre-zero, 2 bling) and whether it is
     * free. Modes 2-13 follow entity.Adjustment; 14-21 are the later effects (film, bling and
     * interference are the Pro ones).
     */
    public static final int[][] ADJUST_TOOLS = {
            {2, R.string.adjust_brightness, 1, 1}, {3, R.string.adjust_contrast, 1, 1},
            {4, R.string.adjust_structure, 0, 1}, {5, R.string.adjust_temperature, 1, 1},
            {6, R.string.adjust_saturation, 1, 1}, {7, R.string.adjust_sharpen, 0, 1},
            {8, R.string.adjust_shadow, 0, 1}, {9, R.string.adjust_vignette, 0, 1},
            {10, R.string.adjust_aberration, 0, 1}, {11, R.string.adjust_beautify, 0, 1},
            {12, R.string.adjust_blur, 0, 1}, {13, R.string.adjust_grain, 0, 1},
            {14, R.string.adjust_glow, 0, 1}, {15, R.string.adjust_film, 1, 0},
            {16, R.string.adjust_dream, 0, 1}, {17, R.string.adjust_bling, 2, 0},
            {19, R.string.adjust_glitch, 0, 0}, {20, R.string.adjust_electric, 0, 1},
            {21, R.string.adjust_pinky, 0, 1}};

    /** The adjust panel's items for the given modes, in that order; no modes gives modes 2-13. */
    public static List<EffectConfig> createAdjustFilters(Context context, int... modes) {
        if (modes.length == 0) {
            modes = new int[]{2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13};
        }
        List<EffectConfig> items = new ArrayList<>();
        for (int mode : modes) {
            for (int[] tool : ADJUST_TOOLS) {
                if (tool[0] == mode) {
                    EffectConfig config = new EffectConfig();
                    config.setMode(mode);
                    config.setResId(tool[1]);
                    config.setDoubleEndIntensity(tool[2]);
                    config.setFree(tool[3] == 1);
                    config.setNormalDrawableId(R.drawable.adjust_icon_normal);
                    config.setSelectedDrawableId(R.drawable.adjust_icon_selected);
                    items.add(config);
                }
            }
        }
        return items;
    }

    // ---- device ids ----

    /** A random id per variant (1, 2, 3), made once and kept in the app's preferences. */
    public static synchronized String buildDeviceUuid(Context context, int variant) {
        SharedPreferences prefs = context.getSharedPreferences("device_uuid", Context.MODE_PRIVATE);
        String key = variant == 1 ? "uuid" : "uuid" + variant;
        String uuid = prefs.getString(key, null);
        if (TextUtils.isEmpty(uuid)) {
            uuid = UUID.randomUUID().toString();
            prefs.edit().putString(key, uuid).apply();
        }
        return uuid;
    }

    /** The uuid as 32 lower-case hex digits. */
    public static String formatUuid(String uuid) {
        return uuid == null ? "" : uuid.replace("-", "").toLowerCase(Locale.US);
    }

    /** The formatted user id of a variant, as sent with login and config. */
    public static String loadUserId(Context context, int variant) {
        return formatUuid(buildDeviceUuid(context, variant));
    }

    /** The device id read at start (DeviceInfo), else the first uuid. */
    public static String getDid(Context context) {
        DeviceInfo info = LoliCamApplication.deviceInfo;
        if (info != null && !TextUtils.isEmpty(info.deviceId)) {
            return info.deviceId;
        }
        return loadUserId(context, 1);
    }

    // ---- HTTP over ApiClient ----

    public static SslConfig createSslConfig(InputStream[] certificates, InputStream keyStore, String password) {
        return new SslConfig(certificates);
    }

    /** GET with the params as query; the callback runs as ApiClient delivers it. */
    public static void httpGetAsync(String url, Map<String, String> params, ResponseCallback callback) {
        ApiClient.getWithQuery(url, params, callback);
    }

    /** Form POST; the body reaches the handler as a String on the main thread. */
    public static void httpPostAsync(String url, Map<String, String> params, StringResponseHandler handler) {
        ApiClient.post(url, params, new RequestCallbackWrapper(handler));
    }

    /** POST of a raw text body (the pay platforms' XML orders). */
    public static void httpPostRawAsync(String url, String body, final StringResponseHandler handler) {
        Request request = new Request.Builder().url(url)
                .post(RequestBody.create(MediaType.parse("text/xml; charset=utf-8"), body)).build();
        rawClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                postToMain(handler, 0, null, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    postToMain(handler, response.code(), handler.parse(response), null);
                } catch (IOException e) {
                    postToMain(handler, 0, null, e);
                }
            }
        });
    }

    public static OkHttpClient client;

    private static synchronized OkHttpClient rawClient() {
        if (client == null) {
            client = ApiClient.httpClient != null ? ApiClient.httpClient : new OkHttpClient();
        }
        return client;
    }

    static void postToMain(final ResponseHandler handler, final int code, final Object body, final IOException e) {
        new android.os.Handler(android.os.Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (e != null) {
                    handler.onError(e);
                } else {
                    handler.onResponse(code, body);
                }
            }
        });
    }

    /** Receives a status code and parsed body, or the I/O failure. */
    public abstract static class ResponseHandler {
        public abstract void onResponse(int code, Object response);

        public abstract void onError(IOException e);

        /** Runs on the network thread. */
        public abstract Object parse(Response response) throws IOException;
    }

    /** Delivers the body as a String. */
    public abstract static class StringResponseHandler extends ResponseHandler {
        @Override
        public Object parse(Response response) throws IOException {
            return response.body().string();
        }
    }

    /** Saves the body to path (through a temporary file) and delivers that File. */
    public abstract static class FileResponseHandler extends ResponseHandler {
        public final String path;

        public FileResponseHandler(String path) {
            this.path = path;
        }

        @Override
        public Object parse(Response response) throws IOException {
            if (!response.isSuccessful()) {
                return null;
            }
            File file = new File(path);
            File parent = file.getParentFile();
            if (parent != null) {
                parent.mkdirs();
            }
            File tmp = new File(path + ".tmp");
            InputStream in = response.body().byteStream();
            OutputStream out = new FileOutputStream(tmp);
            try {
                copy(in, out);
            } finally {
                out.close();
                in.close();
            }
            if (!tmp.renameTo(file)) {
                throw new IOException("cannot move " + tmp + " to " + file);
            }
            return file;
        }
    }

    // ---- files and bitmaps ----

    public static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
    }

    public static byte[] readFully(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            copy(in, out);
        } finally {
            in.close();
        }
        return out.toByteArray();
    }

    /** True when dir/name exists and its MD5 is md5 (case ignored); an empty md5 checks existence. */
    public static boolean isValidFile(String dir, String name, String md5) {
        File file = new File(dir, name);
        if (!file.isFile()) {
            return false;
        }
        return TextUtils.isEmpty(md5) || md5.equalsIgnoreCase(FileUtils.fileMd5(file.getPath()));
    }

    /** True when path is a decodable picture; otherwise optionally tells the user. */
    public static boolean isValidImageFile(Context context, String path, boolean showToast) {
        boolean valid = false;
        if (!TextUtils.isEmpty(path) && new File(path).isFile()) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            valid = options.outWidth > 0 && options.outHeight > 0;
        }
        if (!valid && showToast && context != null) {
            Toast.makeText(context, R.string.image_invalid, Toast.LENGTH_SHORT).show();
        }
        return valid;
    }

    /** The EXIF orientation tag (1 normal, 3, 6, 8 rotated); 0 when unreadable. */
    public static int readExifOrientation(String path) {
        try {
            return new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
        } catch (Exception e) {
            return 0;
        }
    }

    public static int getExifOrientation(String path) {
        return readExifOrientation(path);
    }

    /** The bitmap turned by degrees; the source is recycled when a new bitmap was made. */
    public static Bitmap rotateBitmapCopy(Bitmap bitmap, float degrees) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        if (rotated != bitmap) {
            bitmap.recycle();
        }
        return rotated;
    }

    /** Decodes a file and turns it upright by its EXIF orientation. */
    public static Bitmap decodeOrientedBitmap(String path, BitmapFactory.Options options) {
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return null;
        }
        switch (readExifOrientation(path)) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                return rotateBitmapCopy(bitmap, 90.0f);
            case ExifInterface.ORIENTATION_ROTATE_180:
                return rotateBitmapCopy(bitmap, 180.0f);
            case ExifInterface.ORIENTATION_ROTATE_270:
                return rotateBitmapCopy(bitmap, 270.0f);
            default:
                return bitmap;
        }
    }

    public static Bitmap decodeBitmap(byte[] data) {
        return data == null ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
    }

    /** A brush pattern picture from the assets; null when absent or not a picture. */
    public static Bitmap loadScrawlFromAsset(Context context, String name) {
        if (TextUtils.isEmpty(name)) {
            return null;
        }
        try {
            InputStream in = context.getAssets().open(name);
            try {
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            return null;
        }
    }

    public static byte[] readRawResource(Context context, int resId) {
        try {
            return readFully(context.getResources().openRawResource(resId));
        } catch (Exception e) {
            Log.e(TAG, "raw resource " + resId, e);
            return null;
        }
    }

    // ---- chunk files ----

    /**
     * Reads a chunk container from the assets (relative name) or a file (absolute path). The file
     * is a run of chunks, each five big-endian ints (type, subType, id, version, length) and then
     * length data bytes. The callback picks chunks by onCheck; each picked chunk goes to onResult,
     * and true from it stops the reading. onComplete follows a read to the end; onStop ends every
     * read that did not fail (onError).
     */
    public static void readChunkFile(Context context, String fileName, ChunkCallback callback) throws IOException {
        InputStream raw = fileName.startsWith("/") ? new FileInputStream(fileName) : context.getAssets().open(fileName);
        DataInputStream in = new DataInputStream(new BufferedInputStream(raw));
        boolean complete = true;
        try {
            while (true) {
                int type;
                try {
                    type = in.readInt();
                } catch (EOFException end) {
                    break;
                }
                ChunkEntry entry = new ChunkEntry();
                entry.type = type;
                entry.subType = in.readInt();
                int id = in.readInt();
                int version = in.readInt();
                int length = in.readInt();
                if (length < 0) {
                    throw new IOException("bad chunk length " + length + " in " + fileName);
                }
                if (!callback.onCheck(entry)) {
                    while (length > 0) {
                        int skipped = in.skipBytes(length);
                        if (skipped <= 0) {
                            throw new EOFException("chunk data cut short in " + fileName);
                        }
                        length -= skipped;
                    }
                    continue;
                }
                ChunkHeader header = new ChunkHeader();
                header.type = entry.type;
                header.subType = entry.subType;
                header.id = id;
                header.version = version;
                header.data = new byte[length];
                in.readFully(header.data);
                if (callback.onResult(header)) {
                    complete = false;
                    break;
                }
            }
        } catch (IOException e) {
            callback.onError(e);
            throw e;
        } finally {
            in.close();
        }
        if (complete) {
            callback.onComplete();
        }
        callback.onStop();
    }

    /**
     * The data of the first chunk of a bundled asset, after the app's own CipherDecoder has run on
     * it; null when the asset is absent or unreadable.
     */
    public static byte[] loadDecryptedAsset(Context context, String fileName) {
        final ChunkHeader[] first = new ChunkHeader[1];
        try {
            new AppKeyProvider(context).loadChunks(context, fileName, new ChunkCallback() {
                @Override
                public boolean onCheck(ChunkEntry entry) {
                    return true;
                }

                @Override
                public boolean onResult(ChunkHeader header) {
                    first[0] = header;
                    return true;
                }

                @Override
                public void onStop() {
                }

                @Override
                public void onComplete() {
                }

                @Override
                public void onError(Exception e) {
                }
            });
        } catch (Exception e) {
            Log.w(TAG, "asset " + fileName + ": " + e);
        }
        return first[0] == null ? null : first[0].data;
    }

    // ---- GL ----

    public static FloatBuffer toFloatBuffer(float[] values) {
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(values).position(0);
        return buffer;
    }

    /** Compiles and links a program; 0 (and a log line) on failure. */
    public static int createProgram(String vertexSource, String fragmentSource) {
        int vertex = loadShader(GLES20.GL_VERTEX_SHADER, vertexSource);
        int fragment = loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentSource);
        if (vertex == 0 || fragment == 0) {
            return 0;
        }
        int program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, vertex);
        GLES20.glAttachShader(program, fragment);
        GLES20.glLinkProgram(program);
        int[] status = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, status, 0);
        GLES20.glDeleteShader(vertex);
        GLES20.glDeleteShader(fragment);
        if (status[0] == 0) {
            Log.e(TAG, "link: " + GLES20.glGetProgramInfoLog(program));
            GLES20.glDeleteProgram(program);
            return 0;
        }
        return program;
    }

    private static int loadShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] status = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0);
        if (status[0] == 0) {
            Log.e(TAG, "compile: " + GLES20.glGetShaderInfoLog(shader));
            GLES20.glDeleteShader(shader);
            return 0;
        }
        return shader;
    }

    public static void deleteGlProgram(int program) {
        if (program != 0) {
            GLES20.glDeleteProgram(program);
        }
    }

    public static void deleteTextures(int[] textures) {
        if (textures != null) {
            GLES20.glDeleteTextures(textures.length, textures, 0);
        }
    }

    /** A new 2D texture with linear filtering and edge clamping, left bound. */
    public static int genTexture2D() {
        int[] texture = new int[1];
        GLES20.glGenTextures(1, texture, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture[0]);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        return texture[0];
    }

    /** Fills textures[i] with an empty width x height RGBA texture attached to framebuffers[i]. */
    public static void genFrameBuffers(int[] textures, int[] framebuffers, int width, int height) {
        GLES20.glGenFramebuffers(framebuffers.length, framebuffers, 0);
        for (int i = 0; i < textures.length; i++) {
            textures[i] = genTexture2D();
            GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0, GLES20.GL_RGBA,
                    GLES20.GL_UNSIGNED_BYTE, null);
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebuffers[i]);
            GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D,
                    textures[i], 0);
        }
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
    }

    public static void createFrameBuffers(int[] textures, int[] framebuffers, int width, int height) {
        genFrameBuffers(textures, framebuffers, width, height);
    }

    /** Uploads a bitmap into texture; recycle frees the bitmap afterwards. */
    public static void uploadBitmapToTexture(int texture, Bitmap bitmap, boolean recycle) {
        if (bitmap == null) {
            return;
        }
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
        if (recycle) {
            bitmap.recycle();
        }
    }

    /** Reads RGBA pixels of the bound framebuffer into buffer; a null buffer reads nothing. */
    public static void readPixels(int x, int y, int width, int height, ByteBuffer buffer) {
        if (buffer == null) {
            return;
        }
        buffer.position(0);
        GLES20.glReadPixels(x, y, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, buffer);
    }

    /** A bitmap of the RGBA pixels; flip turns GL's bottom-up rows upright. */
    public static Bitmap createBitmapFromBuffer(ByteBuffer buffer, int width, int height, boolean flip) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        buffer.position(0);
        bitmap.copyPixelsFromBuffer(buffer);
        if (!flip) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.preScale(1.0f, -1.0f);
        Bitmap flipped = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, false);
        bitmap.recycle();
        return flipped;
    }
}
