/*
 * Drives the watch face engine through Robolectric the way the host would and checks the draw
 * calls recorded on a 320 px canvas. setUp pins the time zone and clock, pauses the Choreographer
 * and creates the engine with empty properties; each test then changes visibility, ambient mode,
 * properties, the clock or the time zone and draws. The recorded calls come in a fixed order:
 * circles 0–2 are the tracks from outer to inner and circle 3 is the centre disc, while arcs and
 * texts 0–2 are hour, minute and second.
 */
package com.lorlavo.watchface.arclock;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.wearable.watchface.CanvasWatchFaceService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ArcWatchFaceTest {
    // 2026-01-01 15:20:27 UTC
    private static final long AFTERNOON = 1767280827000L;
    /**
     * Radii of the hour, minute and second tracks on the 320 px face; each is 40 px inside the one
     * before, and the disc below them has radius 40.
     */
    private static final float[] TRACK_RADII = {140, 100, 60};

    /**
     * Rebuilt before each test, so no state carries over between tests.
     */
    private CanvasWatchFaceService.Engine engine;

    @Before
    public void setUp() {
        // A UTC default makes the hour drawn at AFTERNOON come out as 15, whatever zone the
        // machine running the tests is in.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        // While paused, frames run only when the looper is idled, so animations advance in step
        // with the idleFor calls.
        ShadowChoreographer.setPaused(true);
        SystemClock.setCurrentTimeMillis(AFTERNOON);
        ArcWatchFace service = Robolectric.setupService(ArcWatchFace.class);
        engine = service.onCreateEngine();
        engine.onCreate(engine.getSurfaceHolder());
        engine.onPropertiesChanged(new Bundle());
    }

    /**
     * At 15:20:30 each arc is its fraction of a full turn: hour 3 of 12 is 90°, minute 20 of 60 is
     * 120° and second 30 of 60 is 180°, all starting from −90° (12 o'clock).
     */
    @Test
    public void drawsTracksDiscArcsAndNumbersForTheClock() {
        engine.onVisibilityChanged(true);
        // Idling advances the clock too, so the 27 s of AFTERNOON become 30 s.
        idleFor(3000); // 15:20:30
        ShadowCanvas frame = draw();

        for (int i = 0; i < 3; i++) {
            float r = TRACK_RADII[i];
            assertCircle(frame.getDrawnCircle(i), r);
            assertEquals(new RectF(160 - r, 160 - r, 160 + r, 160 + r), frame.getDrawnArc(i).oval);
            assertEquals(-90f, frame.getDrawnArc(i).startAngle, 0f);
        }
        assertCircle(frame.getDrawnCircle(3), 40);
        assertEquals(90f, frame.getDrawnArc(0).sweepAngle, 0f);
        assertEquals(120f, frame.getDrawnArc(1).sweepAngle, 0f);
        assertEquals(180f, frame.getDrawnArc(2).sweepAngle, 0f);
        // Each label sits at the end of its arc: the hour at 90° on radius 140 gives (300, 160);
        // the minute at 120° gives y = 160 + 100·0.5 = 210; the second at 180° gives y = 220. Each
        // y is then drawn 9 px lower.
        assertText(frame.getDrawnTextEvent(0), "3", 300, 169);
        assertText(frame.getDrawnTextEvent(1), "20", 160 + 100 * (float) Math.sin(Math.PI * 2 / 3), 219);
        assertText(frame.getDrawnTextEvent(2), "30", 160, 229);

        // At hour 0 the hour arc is a full 360° and the label reads 12 rather than 0.
        SystemClock.setCurrentTimeMillis(1767312000000L); // midnight
        // Runs the tasks already due after the clock jump, without letting further time pass.
        shadowOf(Looper.getMainLooper()).idle();
        frame = draw();
        assertEquals(360f, frame.getDrawnArc(0).sweepAngle, 0f);
        assertEquals("12", frame.getDrawnTextEvent(0).text);
    }

    @Test
    public void sweepsInWhenShownThenTicksWithTheClock() {
        engine.onVisibilityChanged(true);
        // 600 ms is only 100 ms past the delay, so both arcs are still under 15°.
        idleFor(600); // the sweep has just begun after its 0.5 s delay
        ShadowCanvas frame = draw();
        assertTrue(Math.abs(frame.getDrawnArc(0).sweepAngle) < 15);
        assertTrue(Math.abs(frame.getDrawnArc(1).sweepAngle) < 15);

        // 600 + 2400 = 3000 ms, by which point the sweep has landed on the real 90° and 120°.
        idleFor(2400);
        frame = draw();
        assertEquals(90f, frame.getDrawnArc(0).sweepAngle, 0f);
        assertEquals(120f, frame.getDrawnArc(1).sweepAngle, 0f);

        // 63 s later the minute is 21, and 21/60 of 360° is 126°.
        SystemClock.setCurrentTimeMillis(AFTERNOON + 63000); // 15:21:30
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(126f, draw().getDrawnArc(1).sweepAngle, 0f);
    }

    /**
     * getNextScheduledTaskTime is Duration.ZERO only when the main looper has nothing queued, so
     * each check proves that hiding or destroying removed the pending tick.
     */
    @Test
    public void noTickIsPendingOnceHiddenOrDestroyed() {
        engine.onVisibilityChanged(true);
        idleFor(3000);
        assertNotEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
        engine.onVisibilityChanged(false);
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());

        engine.onVisibilityChanged(true);
        idleFor(3000);
        engine.onDestroy();
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }

    /**
     * Ambient drawing needs no visibility call, since the frame is drawn directly through onDraw.
     */
    @Test
    public void ambientBlacksOutSecondsAndTracksUntilLeft() {
        engine.onAmbientModeChanged(true);
        ShadowCanvas frame = draw();
        for (int i = 0; i < 3; i++) {
            assertEquals(Color.BLACK, frame.getDrawnCircle(i).paint.getColor());
        }
        assertEquals(Color.BLACK, frame.getDrawnArc(2).paint.getColor());
        // In ambient the seconds arc is filled in black, while the hour and minute arcs keep their
        // colours.
        assertEquals(Paint.Style.FILL_AND_STROKE, frame.getDrawnArc(2).paint.getStyle());
        assertEquals(Color.BLACK, frame.getDrawnTextEvent(2).paint.getColor());
        assertEquals(Color.parseColor("#11D3DB"), frame.getDrawnArc(0).paint.getColor());
        assertEquals(Color.parseColor("#A4FE01"), frame.getDrawnArc(1).paint.getColor());

        // Leaving ambient restores the dim track colours, the stroked seconds arc and white text.
        engine.onAmbientModeChanged(false);
        frame = draw();
        assertEquals(Color.parseColor("#143D3D"), frame.getDrawnCircle(0).paint.getColor());
        assertEquals(Color.parseColor("#2C4203"), frame.getDrawnCircle(1).paint.getColor());
        assertEquals(Color.parseColor("#420918"), frame.getDrawnCircle(2).paint.getColor());
        assertEquals(Color.parseColor("#FD141C"), frame.getDrawnArc(2).paint.getColor());
        assertEquals(Paint.Style.STROKE, frame.getDrawnArc(2).paint.getStyle());
        assertEquals(Color.WHITE, frame.getDrawnTextEvent(2).paint.getColor());
    }

    /**
     * Anti-aliasing is dropped only when both the low-bit flag and ambient are on; sending empty
     * properties clears the flag, so ambient alone keeps it on.
     */
    @Test
    public void antiAliasGoesOffInAmbientOnlyOnLowBitScreens() {
        Bundle lowBit = new Bundle();
        lowBit.putBoolean(CanvasWatchFaceService.PROPERTY_LOW_BIT_AMBIENT, true);
        engine.onPropertiesChanged(lowBit);
        engine.onAmbientModeChanged(true);
        assertAntiAlias(draw(), false);
        engine.onAmbientModeChanged(false);
        assertAntiAlias(draw(), true);

        engine.onPropertiesChanged(new Bundle());
        engine.onAmbientModeChanged(true);
        assertAntiAlias(draw(), true);
    }

    /**
     * 15:20 UTC is 19:20 in Dubai, which the 12-hour label shows as 7.
     */
    @Test
    public void timeZoneBroadcastMovesTheHourOnlyWhileShown() {
        engine.onVisibilityChanged(true);
        sendTimeZoneChanged("Asia/Dubai"); // 19:20 there
        assertEquals("7", draw().getDrawnTextEvent(0).text);

        engine.onVisibilityChanged(false);
        // Hiding twice in a row must be accepted without error.
        engine.onVisibilityChanged(false);
        // While hidden, the broadcast must not move the hour, so 7 is still drawn.
        sendTimeZoneChanged("America/New_York");
        assertEquals("7", draw().getDrawnTextEvent(0).text);
    }

    /**
     * A fresh canvas each time, so the recorded events hold only this frame's calls.
     */
    private ShadowCanvas draw() {
        Canvas canvas = new Canvas(Bitmap.createBitmap(320, 320, Bitmap.Config.ARGB_8888));
        engine.onDraw(canvas, new Rect(0, 0, 320, 320));
        return shadowOf(canvas);
    }

    // A paused Choreographer draws one frame per idle call, so time passes a frame at a time.
    private static void idleFor(long millis) {
        // Steps of 16 ms, with a shorter last step for the remainder; 600 ms makes 37 full steps
        // and one of 8 ms.
        for (long left = millis; left > 0; left -= 16) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(16, left)));
        }
    }

    private static void sendTimeZoneChanged(String zone) {
        // The zone travels in the "time-zone" extra; idle delivers the broadcast before the caller
        // draws.
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent(Intent.ACTION_TIMEZONE_CHANGED).putExtra("time-zone", zone));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void assertCircle(ShadowCanvas.CirclePaintHistoryEvent circle, float radius) {
        assertEquals(160f, circle.centerX, 0f);
        assertEquals(160f, circle.centerY, 0f);
        assertEquals(radius, circle.radius, 0f);
    }

    private static void assertText(ShadowCanvas.TextHistoryEvent text, String value, float x, float y) {
        assertEquals(value, text.text);
        // The 0.01 tolerance absorbs float rounding in values such as 100·sin(120°).
        assertEquals(x, text.x, 0.01f);
        assertEquals(y, text.y, 0.01f);
    }

    /**
     * Covers every paint drawn in a frame: four circles, three arcs and three labels.
     */
    private static void assertAntiAlias(ShadowCanvas frame, boolean on) {
        for (int i = 0; i < 4; i++) {
            assertEquals(on, frame.getDrawnCircle(i).paint.isAntiAlias());
        }
        for (int i = 0; i < 3; i++) {
            assertEquals(on, frame.getDrawnArc(i).paint.isAntiAlias());
            assertEquals(on, frame.getDrawnTextEvent(i).paint.isAntiAlias());
        }
    }
}
