/*
 * Runs the app without a display under Robolectric, driven by system properties, and saves what
 * the C64 view draws. The activity is built and Play is clicked, then the main looper is drained
 * before the controls are confirmed and an image is loaded. The fake surface callbacks are fired
 * by hand before the timed loop starts. That loop keeps advancing the main looper while real time
 * passes and types the text once at the midpoint. Afterwards one frame is drawn into a bitmap and
 * written out.
 */
package de.peldatec.c64.android;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.SurfaceHolder;

import de.peldatec.c64.android.free.AndroidC64Lite;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import unnamed.DriveImageLoader;

/**
 * The start path run by {@link Launcher}, configured by system properties: starts the app,
 * presses Play, attaches the image file c64.attach to the first drive, runs the C64 for c64.seconds
 * seconds (typing c64.type after the first half), and writes what the C64 view draws to the PNG
 * file c64.out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w470dp-h320dp-land")
public class ScreenCapture {

    @Test
    public void capture() throws Exception {
        if (Boolean.getBoolean("c64.log")) {
            ShadowLog.stream = System.out;
        }
        // Parsed as a double so fractions work: "2.5" runs for 2.5e9 ns and types after 1.25e9 ns.
        final double seconds = Double.parseDouble(System.getProperty("c64.seconds", "5"));
        final String text = System.getProperty("c64.type");
        final String attach = System.getProperty("c64.attach");
        // Made absolute so that getParentFile below is never null, even for a bare name such as
        // "screen.png".
        final File out = new File(System.getProperty("c64.out", "target/screen.png")).getAbsoluteFile();

        final ActivityController<AndroidC64Lite> controller = Robolectric.buildActivity(AndroidC64Lite.class).setup();
        final AndroidC64Lite activity = controller.get();
        activity.titleView.findViewWithTag(1).performClick();
        // Runs the main-thread work the click posted before the controls step and the image load.
        shadowOf(Looper.getMainLooper()).idle();
        StartPathTest.confirmControls();
        if (attach != null) {
            final File image = new File(attach);
            // a plain stream: with mark support, loadStream sniffs the header for archives
            try (InputStream input = new FileInputStream(image)) {
                DriveImageLoader.loadStream(activity.c64, activity.imageTarget, image.getName(), input);
            }
        }

        // Robolectric's surface holder never creates a surface by itself
        final C64View view = activity.c64View;
        final SurfaceHolder holder = view.getHolder();
        // Each callback registered on the fake holder gets surfaceCreated with the view's own
        // holder.
        for (final SurfaceHolder.Callback callback : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(holder);
        }

        final long start = System.nanoTime();
        boolean typed = text == null;
        while (System.nanoTime() - start < seconds * 1e9) {
            if (!typed && System.nanoTime() - start >= seconds * 0.5e9) {
                // A shell argument carries backslash and n as two characters, so replace turns
                // them into a real newline, which is typed as ENTER.
                activity.c64.keyboard.typeText(text.replace("\\n", "\n"));
                typed = true;
            }
            // Advances the main looper's clock by 20 ms and also sleeps 20 ms, so posted messages
            // are delivered while the emulation threads get real time to run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }

        // The bitmap is sized to the view's laid-out size, and drawFrame paints into this Canvas
        // instead of a surface.
        final Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.drawFrame(new Canvas(bitmap));
        out.getParentFile().mkdirs();
        try (OutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("C64 screen (" + bitmap.getWidth() + "x" + bitmap.getHeight() + ") written to " + out);
        // The emulation threads may outlive this call; Launcher ends them with System.exit.
        controller.pause().stop().destroy();
    }
}
