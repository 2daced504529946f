package com.melrolia.foxlauncher;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melrolia.foxlauncher.stubs.ShadowCdaResources;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import com.melrolia.foxlauncher.seniorlauncher.SeniorConfigure.SeniorConfigureManager;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the launcher in Robolectric, its host here: installs a few stand-in apps as a device
 * would have, with the device customisation (CDA) of stubs/cda, starts the activity named by
 * -Dstart.activity (in senior mode with -Dstart.senior=true), prints the texts on the screen and
 * writes a screenshot to target/screen.png. The test command leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = {DeviceActivityManager.class, ShadowCdaResources.class})
public class Start {
    @Test
    public void start() throws Exception {
        ProcessStart.run();
        DeviceActivityManager.reset(3072, 1200);
        int pid = 2000;
        for (String[] app : DeviceApps.STAND_INS) {
            DeviceActivityManager.run(app[0], app[2], pid++, 40);
            DeviceApps.install(app[0], app[1], app[2]);
        }

        if (Boolean.getBoolean("start.senior")) {
            // As the senior switch of the settings and the restart that follows it.
            SeniorConfigureManager.setSenior(true);
            DeviceApps.installAll(DeviceApps.SENIOR_STAND_INS);
            ProcessStart.run();
            ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        }

        String name = System.getProperty("start.activity", Launcher.class.getName());
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setClassName(RuntimeEnvironment.getApplication(), name);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(name);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        for (int i = 0; i < 3; i++) {
            shadowOf(LauncherModel.getWorkerLooper()).idle();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }

        View root = activity.getWindow().getDecorView();
        System.out.println("Screen of " + name + ":");
        print(root);

        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The device shows its wallpaper behind the launcher; while none is set, a plain colour.
        Bitmap wallpaper = DeviceWallpaperManager.getSystemWallpaper(activity);
        if (wallpaper != null) {
            canvas.drawBitmap(wallpaper, null, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), null);
        } else {
            canvas.drawColor(0xFF37474F);
        }
        root.draw(canvas);
        File file = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file.getAbsolutePath());
    }

    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i));
            }
        }
    }
}
