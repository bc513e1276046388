/*
 * Draws a watch face of three concentric rings for hours, minutes and seconds. Each ring has a dim
 * full-circle track with a bright arc over it, swept clockwise from 12 o'clock, and a number
 * placed at the arc's end. When the face becomes visible it registers the time zone receiver,
 * resets the clock and starts a sweep-in animation of the hour and minute arcs, then starts a
 * handler tick that repaints every second while visible. The animators and the tick write the hour
 * and minute angles into shared fields, which onDraw reads; the second arc and all numbers come
 * straight from the clock. The tick reads both animators, so animate() must run before the first
 * tick.
 */
package com.lorlavo.watchface.arclock;

import android.animation.ValueAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.wearable.watchface.CanvasWatchFaceService;
import android.support.wearable.watchface.WatchFaceStyle;
import android.text.format.Time;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.animation.AnticipateOvershootInterpolator;

import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class ArcWatchFace extends CanvasWatchFaceService {

    /**
     * One second; the handler aligns each tick to the next whole-second boundary, not just one
     * second after the previous tick.
     */
    private static final long INTERACTIVE_UPDATE_RATE_MS = TimeUnit.SECONDS.toMillis(1);
    /**
     * Paints live on the service rather than the engine: onCreate builds them and
     * onAmbientModeChanged recolors them in place, so onDraw always sees the current mode's
     * colors.
     */
    Paint hourArcPaint, minuteArcPaint, secondArcPaint;
    Paint minuteTrackPaint, secondTrackPaint;
    Paint centerPaint;
    Paint numberTextPaint;
    Paint secondTextPaint;
    Paint hourTrackPaint;
    /**
     * A new animator is built on each animate() call; the tick checks isStarted() on these
     * references to decide whether it may overwrite the angles.
     */
    private ValueAnimator hourAnimator;
    private ValueAnimator minuteAnimator;
    /**
     * Sweep in degrees for the hour arc, a multiple of 30 from 30 to 360 once settled, because
     * convertTo12Hour never returns 0; at 12 o'clock the ring is full.
     */
    private int mCurrHourAngle = 0;
    /**
     * Sweep in degrees for the minute arc, 0 to 354 once settled; written by both the minute
     * animator and the tick.
     */
    private int mCurrMinuteAngle = 0;
    private int mCurrSecondAngle = 0;
    //Creating the engine class for our watch face
    @Override
    public Engine onCreateEngine() {
        // Each engine shares the service's paints and angle fields.
        return new Engine();
    }

    //Declaring the Handler and Broadcast Receiver variables so they can be used in and out of other methods
    private class Engine extends CanvasWatchFaceService.Engine {
        static final int MSG_UPDATE_TIME = 0;
        //Creating paint objects
        Paint mBackgroundPaint;
        Paint mHandPaint;
        boolean mAmbient;
        Time mTime;
        /**
         * Set from the device properties and only used to decide whether ambient mode turns
         * anti-aliasing off.
         */
        boolean mLowBitAmbient;

        /**
         * Handles time zone changes.
         */
        final BroadcastReceiver mTimeZoneReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Resets the time object to the zone named in the broadcast's "time-zone" extra,
                // then reloads the current time in that zone.
                mTime.clear(intent.getStringExtra("time-zone"));
                mTime.setToNow();
            }
        };
        /**
         * Lets register and unregister be called repeatedly without registering twice or
         * unregistering a receiver that is not registered, which Android rejects with an
         * exception.
         */
        boolean mRegisteredTimeZoneReceiver = false;

        //Creating a handler object for updating the time of the watch face object
        final Handler mUpdateTimeHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_UPDATE_TIME:
                        // From the sweep-in's start, its delay included, this tick leaves the arc
                        // angle alone so the animation is not overwritten every second; once it
                        // ends, the angle follows the clock.
                        if (!hourAnimator.isStarted()) {
                            mTime.setToNow();
                            // For example 15:xx gives 3, so 90 degrees; 00:xx gives 12, so 360.
                            mCurrHourAngle = convertTo12Hour(mTime.hour) * 30;
                        }
                        if (!minuteAnimator.isStarted()) {
                            mTime.setToNow();
                            // For example minute 45 gives 270 degrees.
                            mCurrMinuteAngle = mTime.minute * 6;
                        }
                        // Repaints every tick even while an animation runs, so the second arc
                        // advances each second.
                        invalidate();
                        //If the timer should be running, intervals should be set to 1 second
                        if (shouldTimerBeRunning()) {
                            // The delay reaches the next whole second: at a time ending in 234 ms,
                            // 1000 - 234 = 766 ms; exactly on a boundary it is a full 1000 ms.
                            long timeMs = System.currentTimeMillis();
                            long delayMs = INTERACTIVE_UPDATE_RATE_MS
                                    - (timeMs % INTERACTIVE_UPDATE_RATE_MS);
                            mUpdateTimeHandler
                                    .sendEmptyMessageDelayed(MSG_UPDATE_TIME, delayMs);
                        }
                        break;
                }
            }
        };

        //Calling our onCreate Method
        @Override
        public void onCreate(SurfaceHolder holder) {
            super.onCreate(holder);

            // Used to undo the default style, pick our own style
            setWatchFaceStyle(new WatchFaceStyle.Builder(ArcWatchFace.this)
                    .setCardPeekMode(WatchFaceStyle.PEEK_MODE_SHORT)
                    .setBackgroundVisibility(WatchFaceStyle.BACKGROUND_VISIBILITY_INTERRUPTIVE)
                    .setShowSystemUiTime(false)
                    .build());
            Log.d("ONCREATE", "ONCREATE");


            // All three arc paints use a fixed 40-pixel stroke with round caps while ring spacing
            // scales with the screen; at height 320 the spacing is also 40, so neighboring rings
            // just touch.
            hourArcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            // The mesh color
            hourArcPaint.setColor(Color.parseColor("#11D3DB"));
            hourArcPaint.setStrokeCap(Paint.Cap.ROUND);
            // Stroke width
            hourArcPaint.setStrokeWidth(40f);
            // For rounded corners
            hourArcPaint.setStrokeCap(Paint.Cap.ROUND);
            // Set the paint style
            hourArcPaint.setStyle(Paint.Style.STROKE);

            minuteArcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            // The mesh color
            minuteArcPaint.setColor(Color.parseColor("#A4FE01"));
            minuteArcPaint.setStrokeCap(Paint.Cap.ROUND);
            // Stroke width
            minuteArcPaint.setStrokeWidth(40f);
            // For rounded corners
            minuteArcPaint.setStrokeCap(Paint.Cap.ROUND);
            // Set the paint style
            minuteArcPaint.setStyle(Paint.Style.STROKE);

            secondArcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            // The mesh color
            secondArcPaint.setColor(Color.parseColor("#FD141C"));
            secondArcPaint.setStrokeCap(Paint.Cap.ROUND);
            // Stroke width
            secondArcPaint.setStrokeWidth(40f);
            // For rounded corners
            secondArcPaint.setStrokeCap(Paint.Cap.ROUND);
            // Set the paint style
            secondArcPaint.setStyle(Paint.Style.STROKE);

            centerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            centerPaint.setColor(Color.BLACK);

            numberTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            numberTextPaint.setTextAlign(Paint.Align.CENTER);
            numberTextPaint.setTextSize(24f);
            numberTextPaint.setColor(Color.WHITE);

            secondTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            secondTextPaint.setTextAlign(Paint.Align.CENTER);
            secondTextPaint.setTextSize(24f);
            secondTextPaint.setColor(Color.WHITE);

            // Track paints have the same 40-pixel stroke in darker shades; onDraw draws them as
            // full circles under the arcs.
            hourTrackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            // Stroke width
            hourTrackPaint.setStrokeWidth(40f);
            // Set the paint style
            hourTrackPaint.setStyle(Paint.Style.STROKE);
            // The mesh color
            hourTrackPaint.setColor(Color.parseColor("#143D3D"));
            hourTrackPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
            hourTrackPaint.setAntiAlias(true);

            minuteTrackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            // Stroke width
            minuteTrackPaint.setStrokeWidth(40f);
            // Set the paint style
            minuteTrackPaint.setStyle(Paint.Style.STROKE);
            // The mesh color
            minuteTrackPaint.setColor(Color.parseColor("#2C4203"));
            minuteTrackPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
            minuteTrackPaint.setAntiAlias(true);

            secondTrackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            // Stroke width
            secondTrackPaint.setStrokeWidth(40f);
            // Set the paint style
            secondTrackPaint.setStyle(Paint.Style.STROKE);
            // The mesh color
            secondTrackPaint.setColor(Color.parseColor("#420918"));
            secondTrackPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
            secondTrackPaint.setAntiAlias(true);
            //Initializing the time object
            mTime = new Time();
        }

        @Override
        public void onDestroy() {
            // Drops any pending tick so the handler does not post again after the engine is gone.
            mUpdateTimeHandler.removeMessages(MSG_UPDATE_TIME);
            super.onDestroy();
        }

        @Override
        public void onPropertiesChanged(Bundle properties) {
            super.onPropertiesChanged(properties);
            // Defaults to false when the property is absent, leaving anti-aliasing on in ambient
            // mode.
            mLowBitAmbient = properties.getBoolean(PROPERTY_LOW_BIT_AMBIENT, false);
        }

        @Override
        public void onTimeTick() {
            super.onTimeTick();
            // In ambient mode the handler tick still runs while visible; this adds a repaint on
            // each system time tick.
            invalidate();
        }

        @Override
        public void onAmbientModeChanged(boolean inAmbientMode) {
            super.onAmbientModeChanged(inAmbientMode);

            //In ambient mode the tracks, the second arc and the second text are blacked out
            if (inAmbientMode) {
                secondTextPaint.setColor(Color.BLACK);
                secondArcPaint.setColor(Color.BLACK);
                // The black second arc matches the black tracks, so only the hour and minute arcs
                // and their numbers stay visible.
                secondArcPaint.setStyle(Paint.Style.FILL_AND_STROKE);
                hourTrackPaint.setColor(Color.BLACK);
                minuteTrackPaint.setColor(Color.BLACK);
                secondTrackPaint.setColor(Color.BLACK);
            }
            else
            {
                secondTextPaint.setColor(Color.WHITE);
                secondArcPaint.setStyle(Paint.Style.STROKE);
                // Hour and minute arc colors are set again here although the ambient branch leaves
                // them unchanged.
                hourArcPaint.setColor(Color.parseColor("#11D3DB"));
                minuteArcPaint.setColor(Color.parseColor("#A4FE01"));
                secondArcPaint.setColor(Color.parseColor("#FD141C"));

                hourTrackPaint.setColor(Color.parseColor("#143D3D"));
                minuteTrackPaint.setColor(Color.parseColor("#2C4203"));
                secondTrackPaint.setColor(Color.parseColor("#420918"));
            }

            // Only low-bit ambient screens switch anti-aliasing off in ambient mode and back on
            // when leaving it; other screens keep it on throughout.
            if (mLowBitAmbient) {
                hourArcPaint.setAntiAlias(!inAmbientMode);
                minuteArcPaint.setAntiAlias(!inAmbientMode);
                secondArcPaint.setAntiAlias(!inAmbientMode);
                centerPaint.setAntiAlias(!inAmbientMode);
                numberTextPaint.setAntiAlias(!inAmbientMode);
                secondTextPaint.setAntiAlias(!inAmbientMode);
                hourTrackPaint.setAntiAlias(!inAmbientMode);
                minuteTrackPaint.setAntiAlias(!inAmbientMode);
                secondTrackPaint.setAntiAlias(!inAmbientMode);
            }
            invalidate();
            // Restarts or stops the tick by visibility; ambient mode does not stop it.
            updateTimer();
        }

        //Draw method to control how the canvas will be draw in the background
        @Override
        public void onDraw(Canvas canvas, Rect bounds) {
            // Reads the clock on every frame; the hour and minute arcs still use the stored
            // angles, which may be mid-animation, while the second arc and every number use this
            // live time.
            mTime.setToNow();
            int hour = convertTo12Hour(mTime.hour);
            int minute = mTime.minute;
            int second = mTime.second;
            // smallRadius is one eighth of the height and sets the size of every ring. With a height
            // of 320 it is 40, giving radii of 80, 120 and 160.
            final int smallRadius = bounds.height() / 4 / 2;
            int width = bounds.width();
            int height = bounds.height();
            float centerX = width / 2f;
            float centerY = height / 2f;
            // Radius

            int radiusSecond = smallRadius * 2;

            int radiusMinute = smallRadius * 3;
            int radiusHour = smallRadius * 4;

            // hour / 6 * PI is hour * 30 degrees in radians; sin gives x and -cos gives y because
            // angle 0 points to 12 o'clock and canvas y grows downward. The distance uses centerX,
            // so the number sits on the ring's centerline only when width equals height, e.g. 160
            // - 20 = 140.
            float hrRot = hour / 6f * (float)Math.PI;
            // Rotation angle of small point
            float hrX = (float)Math.sin(hrRot) * (centerX - smallRadius / 2);
            float hrY = (float)-Math.cos(hrRot) * (centerX - smallRadius / 2);
            // minute * 6 degrees; the distance is centerX minus 1.5 smallRadius, 100 at a width of
            // 320.
            float minRot = minute / 30f * (float)Math.PI;
            // Rotation angle of small point
            float minX = (float)Math.sin(minRot) * (centerX - smallRadius  - smallRadius / 2);
            float minY = (float)-Math.cos(minRot) * (centerX - smallRadius - smallRadius / 2);

            // second * 6 degrees; the distance is centerX minus 2.5 smallRadius, 60 at a width of
            // 320.
            float scRot = second / 30f * (float)Math.PI;
            // Rotation angle of small point
            float scX = (float)Math.sin(scRot) * (centerX - radiusSecond - smallRadius / 2);
            float scY = (float)-Math.cos(scRot) * (centerX - radiusSecond - smallRadius / 2);



            // Tracks are drawn before the arcs so each arc paints over its track; the black disc
            // fills the center inside the second ring.
            canvas.drawCircle(centerX, centerY, radiusHour - smallRadius / 2, hourTrackPaint);
            canvas.drawCircle(centerX, centerY, radiusMinute - smallRadius / 2, minuteTrackPaint);
            canvas.drawCircle(centerX, centerY, radiusSecond - smallRadius / 2, secondTrackPaint);
            canvas.drawCircle(centerX, centerY, smallRadius, centerPaint);

            RectF hourRect = new RectF();
            // The rectangle bounds the hour ring's centerline circle, so the arc lies on the track
            // drawn above.
            hourRect.set(((width / 2) - radiusHour + smallRadius / 2),((height / 2) - radiusHour + smallRadius / 2), (width / 2) + radiusHour - smallRadius / 2, (height / 2) + radiusHour - smallRadius / 2);
            // Starts at -90 degrees (12 o'clock) and sweeps clockwise by the stored angle.
            canvas.drawArc(hourRect, -90, mCurrHourAngle, false, hourArcPaint);

            RectF minuteRect = new RectF();
            minuteRect.set(((width / 2) - radiusMinute + smallRadius / 2),((height / 2) - radiusMinute + smallRadius / 2), (width / 2) + radiusMinute - smallRadius / 2, (height / 2) + radiusMinute - smallRadius / 2);
            canvas.drawArc(minuteRect, -90, mCurrMinuteAngle, false, minuteArcPaint);

            RectF secondRect = new RectF();
            secondRect.set(((width / 2) - radiusSecond + smallRadius / 2),((height / 2) - radiusSecond + smallRadius / 2), (width / 2) + radiusSecond - smallRadius / 2, (height / 2) + radiusSecond - smallRadius / 2);
            // Second 0 gives a zero sweep, so the second ring shows only its track.
            canvas.drawArc(secondRect, -90, (second *(360 / 60)), false, secondArcPaint);


            // Text is centered horizontally by the paint; adding 9 pixels to the baseline moves
            // the 24-pixel digits down so they sit roughly centered on the computed point.
            canvas.drawText("" + hour, centerX + hrX, centerY + hrY + 9f, numberTextPaint);
            canvas.drawText("" + minute, centerX + minX, centerY + minY + 9f, numberTextPaint);
            canvas.drawText("" + second, centerX + scX, centerY + scY + 9f, secondTextPaint);

        }

        //Method used for when visibility is changed to visible or invisible changed
        @Override
        public void onVisibilityChanged(boolean visible) {
            super.onVisibilityChanged(visible);
            if (visible) {
                registerReceiver();
                // Update time zone in case it changed while we weren't visible.
                mTime.clear(TimeZone.getDefault().getID());
                mTime.setToNow();
                // Replays the sweep-in each time the face becomes visible, using the time just
                // reloaded.
                animate();
            } else {
                unregisterReceiver();
            }
            updateTimer();
        }


        /**
         * Maps a 0 to 23 hour onto 1 to 12: 0 and 12 give 12, 13 gives 1.
         */
        private int convertTo12Hour(int hour) {
            hour = hour % 12;
            if (hour == 0) {
                hour = 12;
            }
            return hour;
        }

        //Animates the hour and minute arcs from zero to the current time
        public void animate()
        {
            // Targets match the tick's formulas, so the tick's first update after the sweep keeps
            // the same angle unless the clock has moved on.
            hourAnimator = ValueAnimator.ofInt(0, convertTo12Hour(mTime.hour) * 30);
            minuteAnimator = ValueAnimator.ofInt(0, mTime.minute * 6);

            hourAnimator.setDuration(1500);
            // With the 500 ms start delay the hour sweep ends 2000 ms and the minute sweep 2250 ms
            // after start.
            minuteAnimator.setDuration(1750);

            // This interpolator first pulls back and then overshoots the target before settling,
            // so the angle briefly goes below 0 and above the target; a negative sweep draws
            // counterclockwise from 12.
            hourAnimator.setInterpolator(new AnticipateOvershootInterpolator());
            minuteAnimator.setInterpolator(new AnticipateOvershootInterpolator());

            hourAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // Writes the shared field that onDraw reads, then requests a frame for every
                    // animation step.
                    mCurrHourAngle = (int) animation.getAnimatedValue();
                    invalidate();
                }
            });
            minuteAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    mCurrMinuteAngle = (int) animation.getAnimatedValue();
                    invalidate();
                }
            });

            hourAnimator.setStartDelay(500);
            minuteAnimator.setStartDelay(500);
            hourAnimator.start();
            minuteAnimator.start();
        }

        //Method that registers the time zone receiver
        private void registerReceiver() {
            if (mRegisteredTimeZoneReceiver) {
                return;
            }
            mRegisteredTimeZoneReceiver = true;
            IntentFilter filter = new IntentFilter(Intent.ACTION_TIMEZONE_CHANGED);
            ArcWatchFace.this.registerReceiver(mTimeZoneReceiver, filter);
        }

        //Method that unregisters the time zone receiver
        private void unregisterReceiver() {
            if (!mRegisteredTimeZoneReceiver) {
                return;
            }
            mRegisteredTimeZoneReceiver = false;
            ArcWatchFace.this.unregisterReceiver(mTimeZoneReceiver);
        }

        //Starts the update timer while the watch face is visible, stops it otherwise
        private void updateTimer() {
            // Clearing any queued tick before sending a new one keeps only one tick chain running,
            // however often this is called.
            mUpdateTimeHandler.removeMessages(MSG_UPDATE_TIME);
            if (shouldTimerBeRunning()) {
                mUpdateTimeHandler.sendEmptyMessage(MSG_UPDATE_TIME);
            }
        }

        private boolean shouldTimerBeRunning() {
            // Ticking depends on visibility alone, so it continues in ambient mode.
            return isVisible();
        }
    }
}
