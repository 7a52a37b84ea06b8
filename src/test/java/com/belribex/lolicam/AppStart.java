package com.belribex.lolicam;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/**
 * The start command (README): the app as a phone starts it, under Robolectric. The API server
 * stand-in comes up, the manifest's Application is created, the launcher activity is launched and
 * the main looper runs until the splash hands over; each activity that comes to the front is
 * printed and saved as a PNG under target/start/. Not a test: run it by name,
 * mvn test -Dtest=AppStart.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    @BeforeClass
    public static void host() throws Exception {
        System.out.println("API server stand-in: " + AppHost.beforeApp());
    }

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("Application: " + app.getClass().getName());
        AppHost.afterApp(app);
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        int shown = 0;
        // The splash, then each screen it hands over to, until one stays in front for 5 s.
        while (intent != null && shown < 4) {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            shown++;
            System.out.println("In front: " + type.getName());
            intent = AppHost.nextStarted(app, 5000);
            File png = new File("target/start/" + shown + "-" + type.getSimpleName() + ".png");
            AppHost.screenshot(activity, png);
            System.out.println("  screenshot: " + png);
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                System.out.println("  dialog over it: " + dialog.getClass().getName());
            }
        }
    }
}
