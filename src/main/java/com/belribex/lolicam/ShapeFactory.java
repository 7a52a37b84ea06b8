package com.belribex.lolicam;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.belribex.vapor.R;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.MessageDigest;
import java.util.Map;

/**
 * Entry points for the drawable builders, plus the small static helpers the screens share: view
 * lookup, the signing-certificate check and the offline-time check.
 */
public class ShapeFactory {
    /** Preferences file holding the time of the last check made while online. */
    public static final String CHECK_PREFS = "app_check";
    public static Context context;

    public static ShapeBuilder createShape() {
        return new ShapeBuilder();
    }

    public static StateDrawableBuilder createStateList() {
        return new StateDrawableBuilder();
    }

    public static LevelDrawableBuilder levelBuilder() {
        return new LevelDrawableBuilder();
    }

    public static ColorStateListBuilder createColorStateBuilder() {
        return new ColorStateListBuilder(null);
    }

    public static GradientBuilder createGradientBuilder() {
        return new GradientBuilder();
    }

    @SuppressWarnings("unchecked")
    public static <T extends View> T findView(View parent, int id) {
        return (T) parent.findViewById(id);
    }

    /** Keeps the application context for the helpers that get none passed (the ad button text). */
    public static void init(Context ctx) {
        context = ctx.getApplicationContext();
    }

    /** Lower-case hex MD5 of the package's first signing certificate, or "" when it has none. */
    public static String getAppSign(Context ctx, String packageName) {
        try {
            PackageInfo info = ctx.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            if (info.signatures == null || info.signatures.length == 0) {
                return "";
            }
            byte[] digest = MessageDigest.getInstance("MD5").digest(info.signatures[0].toByteArray());
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }

    /** True only when the signing certificate's MD5 equals the expected one. */
    public static boolean checkSignature(Context ctx, String packageName, String md5) {
        String sign = getAppSign(ctx, packageName);
        return !TextUtils.isEmpty(sign) && sign.equalsIgnoreCase(md5);
    }

    /**
     * Online, it records the time and passes. Offline, it passes while less than timeoutMillis has
     * gone by since the last online check (or since install, before any).
     */
    public static boolean checkOfflineTimeout(Context ctx, long timeoutMillis, boolean online) {
        SharedPreferences prefs = ctx.getSharedPreferences(CHECK_PREFS, Context.MODE_PRIVATE);
        long now = System.currentTimeMillis();
        if (online) {
            prefs.edit().putLong("last_online", now).apply();
            return true;
        }
        long last;
        try {
            last = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).firstInstallTime;
        } catch (PackageManager.NameNotFoundException e) {
            last = now;
        }
        last = prefs.getLong("last_online", last);
        return now >= last && now - last < timeoutMillis;
    }

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static void saveMap(Context ctx, String name, Map<String, String> values) {
        SharedPreferences.Editor editor = ctx.getSharedPreferences(name, Context.MODE_PRIVATE).edit();
        for (Map.Entry<String, String> entry : values.entrySet()) {
            editor.putString(entry.getKey(), entry.getValue());
        }
        editor.apply();
    }

    public static int dpToPx(Context ctx, float dp) {
        return Math.round(ShapeBuilder.dp(ctx, dp));
    }

    public static byte[] readBytes(InputStream in, boolean close) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            if (close) {
                in.close();
            }
        }
    }

    /** Reads a system property through the hidden SystemProperties class; "" when unavailable. */
    public static String getSystemProperty(String key) {
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Object value = c.getMethod("get", String.class).invoke(null, key);
            return value == null ? "" : (String) value;
        } catch (Exception e) {
            return "";
        }
    }

    /** Runs a shell command and returns its output, or null when it cannot run. */
    public static String execCommand(String command) {
        try {
            Process process = Runtime.getRuntime().exec(command);
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line).append('\n');
            }
            reader.close();
            return sb.toString();
        } catch (Exception e) {
            return null;
        }
    }

    /** The action label of a native ad: download for an app, open for anything else. */
    public static String getButtonText(AdConfig ad) {
        return context.getString(ad.isApp() ? R.string.ad_btn_download : R.string.ad_btn_open);
    }

    /** Shows a frame animation from a drawable list resource and starts it. */
    public static void loadAnimatedIcon(ImageView view, int resId) {
        view.setImageDrawable(new AnimatedImageDrawable(new SequenceImage(view.getContext(), resId, null)));
        refreshIcon(view);
    }

    /** Restarts the view's animated drawable from its first frame. */
    public static void refreshIcon(ImageView view) {
        Drawable drawable = view.getDrawable();
        if (drawable instanceof Animatable) {
            ((Animatable) drawable).stop();
            ((Animatable) drawable).start();
        }
    }
}
