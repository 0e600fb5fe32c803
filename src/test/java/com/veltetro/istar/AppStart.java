/*
 * Manual start run: sets a location, launches the app and lets it run for the configured number of
 * seconds. It then draws the window into one bitmap for several frames, saves the last drawing as
 * a PNG and prints every visible non-empty text.
 */
package com.veltetro.istar;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.veltetro.istar.ui.IStartActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app as Android does, under Robolectric, against the stub server: the README's start
 * command. It writes target/screen.png and prints the texts on screen. Not run by plain mvn test.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = AppHost.HostGeocoder.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        AppHost.setLocation(30.27, 120.15, "浙江省", "杭州市", "西湖区");
        IStartActivity activity = AppHost.launch().get();
        // The system property istar.seconds sets the run time, 8 seconds when absent, so 8000 ms
        // by default.
        AppHost.run(Long.getLong("istar.seconds", 8) * 1000);

        // A display draws frame after frame, so running animations move on and end.
        View decor = activity.getWindow().getDecorView();
        // Sized from the decor view, which setup has already laid out.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Object attachInfo = ReflectionHelpers.getField(decor, "mAttachInfo");
        for (int frame = 0; frame < 4; frame++) {
            // Views take their drawing time from the attach info, so setting it to the current
            // uptime lets animations compute their state for now on each frame.
            ReflectionHelpers.setField(attachInfo, "mDrawingTime", SystemClock.uptimeMillis());
            // Clears to transparent so each frame starts empty and the saved image holds only the
            // last draw.
            bitmap.eraseColor(0);
            decor.draw(new Canvas(bitmap));
            // Four frames 700 ms apart add about 2.8 seconds of running.
            AppHost.run(700);
        }
        // Resolved against the working directory the tests run in.
        File png = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + png.getAbsolutePath());
        printTexts(decor);
    }

    private static void printTexts(View view) {
        // isShown is false when the view or any ancestor is not visible, so a hidden subtree is
        // skipped whole.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("text: " + ((TextView) view).getText());
        }
        // Depth first, children in index order, so texts print from the top of the tree down.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
