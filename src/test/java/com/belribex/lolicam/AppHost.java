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

    /** After the Application started: Fresco again, on Java memory and without native code. */
    public static void afterApp(Application app) {
        Fresco.shutDown();
        Fresco.initialize(app, ImagePipelineConfig.newBuilder(app)
                .experiment().setNativeCodeDisabled(true).build());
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
}
