package com.belribex.lolicam;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.belribex.stubserver.ApiStubServer;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.soloader.SoLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part of a run, shared by the tests and the start: what a phone has and this JVM
 * lacks. Nothing here changes the app.
 */
public final class AppHost {

    private AppHost() {
    }

    /**
     * Before the Application starts: SoLoader loads no native library, and the API server
     * stand-in runs on 127.0.0.1 with the app's server setting pointing at it.
     */
    public static String beforeApp() throws IOException {
        SoLoader.setInTestMode();
        String address = ApiStubServer.start();
        System.setProperty(ApiClient.SERVER_PROPERTY, address);
        return address;
    }

    /**
     * After the Application started: Fresco again, on Java memory and without native code; and the
     * preference holders that the app keeps in statics let go of the last test's preferences, as
     * a new process would.
     */
    public static void afterApp(Application app) {
        PreferenceHelper.instance = null;
        AppPrefs.instance = null;
        PermissionPrefs.instance = null;
        Fresco.shutDown();
        Fresco.initialize(app, ImagePipelineConfig.newBuilder(app)
                .experiment().setNativeCodeDisabled(true).build());
    }

    /**
     * Runs the main looper in 50 ms steps, letting the app's own threads (HTTP, Fresco) work
     * between them, until the condition holds or the time is up; answers the condition.
     */
    public static boolean runUntil(BooleanSupplier condition, long millis) throws InterruptedException {
        for (long t = 0; t < millis && !condition.getAsBoolean(); t += 50) {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
        return condition.getAsBoolean();
    }

    /** The next activity the app started within the time, or null. */
    public static android.content.Intent nextStarted(Application app, long millis) throws InterruptedException {
        android.content.Intent[] next = new android.content.Intent[1];
        runUntil(() -> next[0] != null || (next[0] = shadowOf(app).getNextStartedActivity()) != null, millis);
        return next[0];
    }

    /** Draws the activity's window into a PNG file. */
    public static void screenshot(Activity activity, File file) throws IOException {
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(decor.getWidth(), 1), Math.max(decor.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** Every text under the view, in order; lays out lists first so that their rows exist. */
    public static void collectTexts(View view, java.util.List<String> out) {
        if (view instanceof android.widget.TextView) {
            out.add(((android.widget.TextView) view).getText().toString());
        } else if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            if (group instanceof android.support.v7.widget.RecyclerView) {
                group.measure(View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST),
                        View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST));
                group.layout(0, 0, group.getMeasuredWidth(), group.getMeasuredHeight());
            }
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), out);
            }
        }
    }
}
