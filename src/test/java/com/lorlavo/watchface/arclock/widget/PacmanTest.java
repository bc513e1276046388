/*
 * Draws the Pacman view straight onto bitmaps of a given size and checks the rings, arcs and
 * labels it records. The view is never measured or laid out here, so its size comes only from the
 * canvas: the rings centre on the canvas and take their radii from its height. A second test calls
 * anim before any draw and follows the sweep frame by frame through a paused Choreographer.
 */
package com.lorlavo.watchface.arclock.widget;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PacmanTest {
    private Pacman pacman;

    @Before
    public void setUp() {
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        // Pausing the Choreographer means anim's frames run only when idleFor steps the looper.
        ShadowChoreographer.setPaused(true);
        pacman = new Pacman(RuntimeEnvironment.getApplication());
    }

    /**
     * On a 400×320 canvas the centre is (200, 160), and the radii 140, 100, 60 and 40 match those
     * of the 320 px watch face, so they follow the height rather than the width.
     */
    @Test
    public void drawsTheRingsForTheClockSizedFromTheHeight() {
        SystemClock.setCurrentTimeMillis(1767280827000L); // 2026-01-01 15:20:27 UTC
        ShadowCanvas frame = draw(400, 320);

        float[] radii = {140, 100, 60, 40};
        for (int i = 0; i < 4; i++) {
            assertEquals(200f, frame.getDrawnCircle(i).centerX, 0f);
            assertEquals(160f, frame.getDrawnCircle(i).centerY, 0f);
            assertEquals(radii[i], frame.getDrawnCircle(i).radius, 0f);
        }
        assertEquals(-90f, frame.getDrawnArc(2).startAngle, 0f);
        // 27 s of 60 is 162° of the second ring, starting from 12 o'clock at −90°.
        assertEquals(162f, frame.getDrawnArc(2).sweepAngle, 0f);
        assertEquals("3", frame.getDrawnTextEvent(0).text);
        assertEquals("20", frame.getDrawnTextEvent(1).text);
        assertEquals("27", frame.getDrawnTextEvent(2).text);
    }

    @Test
    public void animSweepsHourAndMinuteArcsToTheTimeItRan() {
        SystemClock.setCurrentTimeMillis(1767283198000L); // 2026-01-01 15:59:58 UTC
        // anim needs no earlier draw or layout to start.
        pacman.anim(); // before any draw
        idleFor(600);
        ShadowCanvas frame = draw(320, 320);
        // 100 ms past the 0.5 s delay, both arcs have barely begun to grow.
        assertTrue(Math.abs(frame.getDrawnArc(0).sweepAngle) < 15);
        assertTrue(Math.abs(frame.getDrawnArc(1).sweepAngle) < 15);

        // 600 + 3000 ms after 15:59:58 gives 16:00:01.6.
        idleFor(3000); // 16:00:01
        frame = draw(320, 320);
        // The arcs stay at the time anim ran, 15:59: hour 3 is 90° and minute 59 is 354°. The hour
        // label, however, follows the current clock and reads 4.
        assertEquals(90f, frame.getDrawnArc(0).sweepAngle, 0f);
        assertEquals(354f, frame.getDrawnArc(1).sweepAngle, 0f);
        assertEquals("4", frame.getDrawnTextEvent(0).text);
    }

    /**
     * The width and height reach the view only through this bitmap, which is how the first test
     * varies the size.
     */
    private ShadowCanvas draw(int width, int height) {
        Canvas canvas = new Canvas(Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888));
        pacman.draw(canvas);
        return shadowOf(canvas);
    }

    // A paused Choreographer draws one frame per idle call, so time passes a frame at a time.
    private static void idleFor(long millis) {
        // Steps of 16 ms, with the last step shortened to what is left; 3000 ms makes 187 steps of
        // 16 and one of 8.
        for (long left = millis; left > 0; left -= 16) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(16, left)));
        }
    }
}
