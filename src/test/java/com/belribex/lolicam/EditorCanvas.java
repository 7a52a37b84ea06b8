package com.belribex.lolicam;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BiConsumer;

/** Opens the cut-paste editor on a small photo and drives its canvas and panels, for the canvas tests. */
final class EditorCanvas {

    private EditorCanvas() {
    }

    /**
     * Writes a 64x48 blue PNG to the app's storage and opens the editor on it from the intent
     * CutpasteActivity.startWithPhoto builds (the album's pick), waiting until the canvas holds
     * the photo. There is no OpenGL here: the filter renderer's GL thread dies, and posts to it
     * are dropped as on a phone instead of failing the main looper.
     */
    static CutpasteActivity open() throws Exception {
        return open(CutpasteActivity::startWithPhoto);
    }

    /** As open(), started by another of the editor's starters, given the picking activity and the photo path. */
    static CutpasteActivity open(BiConsumer<Activity, String> starter) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppHost.afterApp(app);
        ShadowPausedLooper.setIgnoreUncaughtExceptions(true);
        File photo = new File(app.getFilesDir(), "photo.png");
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        starter.accept(Robolectric.buildActivity(Activity.class).setup().get(), photo.getPath());
        Intent intent = AppHost.nextStarted(app, 2000);
        CutpasteActivity editor = Robolectric.buildActivity(CutpasteActivity.class, intent).setup().get();
        if (!AppHost.runUntil(() -> editor.canvasFragment.frontBitmap != null, 5000)) {
            throw new AssertionError("the canvas did not load the photo");
        }
        return editor;
    }

    /** After a test: dead-looper posts fail the poster again, as Robolectric has them by default. */
    static void close() {
        ShadowPausedLooper.setIgnoreUncaughtExceptions(false);
    }

    /** Clicks the row at position once the list shows it. */
    static void clickRow(RecyclerView list, int position) throws InterruptedException {
        AppHost.runUntil(() -> list.findViewHolderForAdapterPosition(position) != null, 3000);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    /** A finger put down and lifted at (x, y) of the view. */
    static void tap(View view, float x, float y) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }
}
