/*
 * Walks the app from its launcher screen past the splash and, when it appears, the guide, printing
 * each screen's visible text and drawing the last screen to a PNG. Control moves from screen to
 * screen through next(...), whose result becomes the current screen. The guide branch runs only
 * when the splash leads there, so the run works whether or not the guide is shown.
 */
package com.welmerex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.welmerex.custom.login.LoginGuideActivity;
import com.welmerex.custom.login.LoginSplashActivity;
import com.welmerex.test.AppTestBase;
import com.welmerex.imobii.client.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app: the launcher activity under Robolectric, with the stand-in backend running and the
 * server setting pointed at it. Prints what each screen shows and saves target/start.png.
 * Run with: mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestBase {

    @Test
    public void start() throws Exception {
        Activity screen = Robolectric.buildActivity(LoginSplashActivity.class).setup().get();
        show(screen);
        screen = next(screen);
        if (screen instanceof LoginGuideActivity) {
            show(screen);
            ViewPager pager = (ViewPager) screen.findViewById(R.id.vPager);
            // The start button is looked for on the last page, so the pager jumps there without
            // animation (a count of 3 gives item 2). Idling the main looper then runs queued UI
            // work before the lookup.
            pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
            shadowOf(Looper.getMainLooper()).idle();
            screen.findViewById(R.id.btn_start_app).performClick();
            screen = next(screen);
        }
        show(screen);
        View root = screen.getWindow().getDecorView();
        // The bitmap takes the size of the laid-out decor view; a zero width or height would make
        // createBitmap throw. Native graphics mode makes draw produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/start.png");
        FileOutputStream out = new FileOutputStream(png);
        // PNG is lossless, so the quality value of 100 has no effect.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("screenshot: " + png.getAbsolutePath());
    }

    /**
     * Prints a heading with the activity's class name, then the text that texts collects under its
     * decor view.
     */
    private static void show(Activity screen) {
        System.out.println("== " + screen.getClass().getSimpleName());
        System.out.print(texts(screen.getWindow().getDecorView()));
    }
}
