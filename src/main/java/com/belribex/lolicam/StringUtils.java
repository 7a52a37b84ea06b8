/*
 * Static helpers with no shared state: small float and int arithmetic, string and StringBuilder
 * concatenation, log wrappers, and a few that write into a caller's map or list. Helpers that take
 * a StringBuilder append to the builder they are given, so the caller's builder still holds that
 * text afterwards.
 */
package com.belribex.lolicam;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.util.Log;

import com.qq.e.comm.adevent.ADEvent;
import com.qq.e.comm.util.GDTLogger;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StringUtils {
    /**
     * Gives the distance left inside a window of halfSpan around center. For example, target 7,
     * center 5 and halfSpan 3 give 1, and any target outside the window gives a negative value.
     */
    public static float calcRemainingDistance(float target, float center, float halfSpan) {
        return halfSpan - Math.abs(target - center);
    }

    /**
     * A line through (center, height) with slope scale; for example, x 4, center 2, scale 3 and
     * height 1 give 7.
     */
    public static float linearScale(float x, float center, float scale, float height) {
        return scale * (x - center) + height;
    }

    /**
     * Multiplication comes before the integer division, which truncates toward zero: a 7, b 2, c
     * 3, d 4 give 15 / 4 = 3. A d of 0 throws ArithmeticException, and c * (a - b) can overflow
     * int.
     */
    public static int scaleInt(int a, int b, int c, int d) {
        return c * (a - b) / d;
    }

    public static String appendViewTag(RecyclerView view, StringBuilder sb) {
        // RecyclerView's own exceptionLabel() is package-private; this builds the same label.
        sb.append(' ').append(view).append(", adapter:").append(view.getAdapter())
                .append(", layout:").append(view.getLayoutManager()).append(", context:").append(view.getContext());
        return sb.toString();
    }

    public static String concatWithFragment(String prefix, Fragment fragment, String suffix) {
        return prefix + fragment + suffix;
    }

    public static String concatThree(String a, String b, String c) {
        return a + b + c;
    }

    public static String appendIntAndString(StringBuilder sb, int num, String str) {
        sb.append(num);
        sb.append(str);
        return sb.toString();
    }

    /**
     * Returns the builder's whole content, so a builder that already holds text yields that text
     * plus a and b; each call in StickerFragment passes a fresh one.
     */
    public static String appendTwo(StringBuilder sb, String a, String b) {
        sb.append(a);
        sb.append(b);
        return sb.toString();
    }

    public static String appendThree(StringBuilder sb, String a, String b, String c) {
        sb.append(a);
        sb.append(b);
        sb.append(c);
        return sb.toString();
    }

    public static StringBuilder newBuilder(String str) {
        StringBuilder sb = new StringBuilder();
        sb.append(str);
        return sb;
    }

    public static StringBuilder buildWithInt(String s1, int n, String s2) {
        return new StringBuilder().append(s1).append(n).append(s2);
    }

    public static StringBuilder buildWithTwoInts(String s1, int n1, String s2, int n2, String s3) {
        return new StringBuilder().append(s1).append(n1).append(s2).append(n2).append(s3);
    }

    /**
     * Unlike appendTwo, this returns the builder itself, so callers can keep chaining appends, as
     * the URL building in StickerFragment does.
     */
    public static StringBuilder buildPair(String a, String b) {
        return new StringBuilder().append(a).append(b);
    }

    /**
     * Puts the pair into the given map and returns a new empty builder unrelated to it.
     */
    public static StringBuilder putAndNewBuilder(Map map, String key, String value) {
        map.put(key, value);
        return new StringBuilder();
    }

    public static void logAdEvent(String prefix, ADEvent event, String suffix) {
        GDTLogger.e(new StringBuilder(prefix).append(event).append(suffix).toString());
    }

    public static void logError(String message, Exception e, String tag) {
        Log.e(tag, message + e);
    }

    public static void logErrorWithTag(String prefix, String message, String tag, Exception e) {
        Log.e(tag, prefix + message, e);
    }

    /**
     * Does not commit; addEntryAndNotify is the variant that also calls commit() on the recorder
     * right after adding.
     */
    public static void addEntry(String type, String category, String value, List list) {
        list.add(new OperationRecord(type, category, value));
    }

    public static void addEntryAndNotify(String type, String category, String value, List list, StatRecorder recorder) {
        list.add(new OperationRecord(type, category, value));
        recorder.commit();
    }

    /**
     * The prefix and message stay in sb after logging, and a null message appends the text "null".
     */
    public static void appendIoError(StringBuilder sb, String prefix, IOException e) {
        sb.append(prefix);
        sb.append(e.getMessage());
        com.umeng.socialize.utils.Log.um(sb.toString());
    }

    public static void appendFour(StringBuilder sb, String a, String b, String c, String d) {
        sb.append(a);
        sb.append(b);
        sb.append(c);
        sb.append(d);
    }

    /**
     * The signature covers everything already in sb plus prefix, not just prefix; for example, sb
     * "a=1" and prefix "&b=2" sign "a=1&b=2".
     */
    public static void putSignedValue(StringBuilder sb, String prefix, Map map, String key) {
        sb.append(prefix);
        map.put(key, SignUtil.sign(sb.toString()));
    }

    public static boolean checkConfigEnabled(Context context, int resId) {
        context.getResources().getString(resId);
        return ProUtils.isPro();
    }

    public static String concatInt(String str, int num) {
        return new StringBuilder(str).append(num).toString();
    }

    public static HashMap newHashMapWith(String key, String value) {
        HashMap map = new HashMap();
        map.put(key, value);
        return map;
    }

    public static void logConcatThree(String a, int b, String c) {
        String result = a + b + c;
    }

    public static String concatIntSuffix(String prefix, int num) {
        return prefix + num;
    }

    public static void logConcatTwo(String a, String b) {
        String result = a + b;
    }

    public static String concatStrings(String prefix, String src) {
        return prefix + src;
    }

    public static void logConcat(String a, int b) {
        String result = a + b;
    }

    /**
     * Adds levelBeforeFinish first, then finished, both through the fragment's context, which is
     * null if the fragment is not attached.
     */
    public static void loadResourcePair(PreviewFragment fragment, LevelDrawableBuilder builder, int levelBeforeFinish, int finished) {
        builder.addDrawable(fragment.getContext(), levelBeforeFinish);
        builder.addDrawable(fragment.getContext(), finished);
    }
}
