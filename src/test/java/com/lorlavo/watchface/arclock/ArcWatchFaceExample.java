/*
 * Renders the arc watch face and the Pacman view once under Robolectric's native graphics and
 * saves the frames as PNGs for a person to look at; nothing is asserted. The engine is taken
 * through create, properties and visibility in the order the host would use, then drawn normal and
 * ambient through writeFrame. The Pacman view is measured and laid out at 320 px, swept with anim
 * and drawn again. Both paths end in write, which needs target/ to exist already.
 */
package com.lorlavo.watchface.arclock;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.wearable.watchface.CanvasWatchFaceService;
import android.text.format.Time;
import android.view.View;

import com.lorlavo.watchface.arclock.widget.Pacman;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * Does Wear OS's part for the watch face and shows the Pacman view once, writing the frames as
 * PNG files under target/. Run it with: mvn -q test -Dtest=ArcWatchFaceExample
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ArcWatchFaceExample {

    /**
     * One run writes all three images and prints the wall time, so the PNGs can be checked against
     * the clock.
     */
    @Test
    public void run() throws IOException {
        // The watch's clock.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());

        // The engine only draws after onCreate and onPropertiesChanged, and its sweep starts only
        // once it is shown; 3 s of main-looper time is enough for the sweep to settle, as
        // ArcWatchFaceTest also relies on.
        ArcWatchFace service = Robolectric.setupService(ArcWatchFace.class);
        CanvasWatchFaceService.Engine engine = service.onCreateEngine();
        engine.onCreate(engine.getSurfaceHolder());
        engine.onPropertiesChanged(new Bundle());
        engine.onVisibilityChanged(true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        // The 320 px square gives a centre of (160, 160), the same frame the unit tests check
        // against.
        Rect bounds = new Rect(0, 0, 320, 320);
        writeFrame(engine, bounds, "target/arc-watch-face.png");
        Time shown = new Time();
        shown.setToNow();
        System.out.println("Time shown: " + shown.format("%H:%M:%S"));
        // The ambient frame reuses the same engine, so only the mode differs between the two
        // images.
        engine.onAmbientModeChanged(true);
        writeFrame(engine, bounds, "target/arc-watch-face-ambient.png");

        Pacman pacman = new Pacman(RuntimeEnvironment.getApplication());
        // EXACTLY specs fix the view at 320×320 however it would measure itself.
        pacman.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY));
        pacman.layout(0, 0, 320, 320);
        Bitmap bitmap = Bitmap.createBitmap(320, 320, Bitmap.Config.ARGB_8888);
        pacman.draw(new Canvas(bitmap));
        // The first bitmap is discarded; only the frame drawn after the sweep has had 3 s to run
        // is written.
        pacman.anim();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        bitmap = Bitmap.createBitmap(320, 320, Bitmap.Config.ARGB_8888);
        pacman.draw(new Canvas(bitmap));
        write(bitmap, "target/pacman.png");
        System.out.println("Wrote target/arc-watch-face.png, target/arc-watch-face-ambient.png"
                + " and target/pacman.png");
    }

    private static void writeFrame(CanvasWatchFaceService.Engine engine, Rect bounds, String path)
            throws IOException {
        // The bitmap matches the bounds, so onDraw fills it from corner to corner.
        Bitmap bitmap = Bitmap.createBitmap(bounds.width(), bounds.height(), Bitmap.Config.ARGB_8888);
        engine.onDraw(new Canvas(bitmap), bounds);
        write(bitmap, path);
    }

    private static void write(Bitmap bitmap, String path) throws IOException {
        // The path is relative to the working directory, and FileOutputStream throws if target/ is
        // missing; try-with-resources closes the file even when compress fails.
        try (FileOutputStream out = new FileOutputStream(path)) {
            // PNG is lossless, so the quality argument of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
