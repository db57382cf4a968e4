package com.rentevik.flashpoint;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.rentevik.flashpoint.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

/**
 * The app's start under Robolectric (README): the launcher against the stand-in DataPoint server,
 * logged in when -Dlogin=location:ID:EMPLOYEE:PASSWORD or corporate:ID:EMAIL:PASSWORD is given.
 * Each screen shown is drawn to target/screens/NAME.png. Not a test: surefire runs it only when named.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        AppTestSupport.setUp();
        Activity shown = Robolectric.buildActivity(SplashActivity.class).setup().get();
        settle();
        picture(shown);
        String login = System.getProperty("login");
        if (login != null) {
            String[] part = login.split(":", 4);
            shown = AppTestSupport.logIn((SplashActivity) shown, part[0].equals("corporate"), part[1], part[2], part[3]);
            settle();
            picture(shown);
        }
    }

    private static void settle() throws InterruptedException {
        for (int i = 0; i < 30; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(100);
        }
    }

    private static void picture(Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screens", activity.getClass().getSimpleName() + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: " + file.getAbsolutePath());
    }
}
