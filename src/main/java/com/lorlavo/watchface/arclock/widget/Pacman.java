/*
 * Draws a clock as three concentric rings: hours outermost, minutes in the middle and seconds
 * innermost. Each ring has a full track circle, a colored arc swept clockwise from twelve o'clock,
 * and the current value printed on the ring. Every constructor calls init, which builds the paints
 * and zeroes the sweep angles. anim reads the clock and animates the hour and minute angles from 0
 * to their targets, invalidating the view on each frame. onDraw reads the clock again and takes
 * the second arc straight from it, so the hour and minute arcs stay empty until anim has run.
 */
package com.lorlavo.watchface.arclock.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.format.Time;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AnticipateOvershootInterpolator;

public class Pacman extends View {


    Paint secondArcPaint;
    Paint minuteArcPaint;
    Paint hourArcPaint;

    Paint hourTrackPaint;
    Paint minuteTrackPaint;
    Paint secondTrackPaint;

    Time mTime;

    Paint centerPaint;

    /**
     * Sweep angles in degrees read by onDraw; the hour and minute ones are written by the animator
     * listeners in anim.
     */
    private int mCurrHourAngle = 0;
    private int mCurrMinuteAngle = 0;
    private int mCurrSecondAngle = 0;
    Paint textPaint;

    public Pacman(Context context) {
        super(context);
        init(context, null);
    }

    public Pacman(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public Pacman(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    /**
     * Every ring paint gets a 40-pixel stroke; on a 400-pixel-tall canvas the ring centerlines are
     * 50 pixels apart, so this width leaves a 10-pixel gap between neighbouring rings.
     */
    public void init(Context context, AttributeSet attrs) {
        hourArcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        hourArcPaint.setColor(Color.parseColor("#11D3DB"));
        hourArcPaint.setStrokeCap(Paint.Cap.ROUND);
        hourArcPaint.setStrokeWidth(40);
        hourArcPaint.setStrokeCap(Paint.Cap.ROUND);
        hourArcPaint.setStyle(Paint.Style.STROKE);

        minuteArcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        minuteArcPaint.setColor(Color.parseColor("#A4FE01"));
        minuteArcPaint.setStrokeCap(Paint.Cap.ROUND);
        minuteArcPaint.setStrokeWidth(40);
        minuteArcPaint.setStrokeCap(Paint.Cap.ROUND);
        minuteArcPaint.setStyle(Paint.Style.STROKE);

        secondArcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        secondArcPaint.setColor(Color.parseColor("#FD141C"));
        secondArcPaint.setStrokeCap(Paint.Cap.ROUND);
        secondArcPaint.setStrokeWidth(40);
        secondArcPaint.setStrokeCap(Paint.Cap.ROUND);
        secondArcPaint.setStyle(Paint.Style.STROKE);


        centerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        centerPaint.setColor(Color.BLACK);

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(24);
        textPaint.setColor(Color.WHITE);

        hourTrackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        hourTrackPaint.setStrokeWidth(40);
        hourTrackPaint.setStyle(Paint.Style.STROKE);

        hourTrackPaint.setColor(Color.parseColor("#143D3D"));
        hourTrackPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        hourTrackPaint.setAntiAlias(true);


        minuteTrackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        minuteTrackPaint.setStrokeWidth(40);
        minuteTrackPaint.setStyle(Paint.Style.STROKE);
        minuteTrackPaint.setColor(Color.parseColor("#2C4203"));
        minuteTrackPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        minuteTrackPaint.setAntiAlias(true);

        secondTrackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        secondTrackPaint.setStrokeWidth(40);
        secondTrackPaint.setStyle(Paint.Style.STROKE);
        secondTrackPaint.setColor(Color.parseColor("#420918"));
        secondTrackPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        secondTrackPaint.setAntiAlias(true);

        // Shared by anim and onDraw; each calls setToNow on it before reading, so neither depends
        // on the other's reading.
        mTime = new Time();

        // Zero sweeps make the hour and minute arcs draw nothing until anim is called.
        mCurrHourAngle = 0;
        mCurrMinuteAngle = 0;
        mCurrSecondAngle = 0;

    }

    public void anim() {

        // Targets are 30 degrees per hour and 6 per minute, taken from the clock now. The hour
        // and minute arcs keep these end values until anim() runs again; only the second arc
        // follows the clock on each draw.
        mTime.setToNow();
        ValueAnimator hourAnimator = ValueAnimator.ofInt(0, convertTo12Hour(mTime.hour) * 30);
        ValueAnimator minuteAnimator = ValueAnimator.ofInt(0, mTime.minute * 6);

        // Both animations start together after a 500 ms delay, and the minute one lasts 250 ms
        // longer. The interpolator takes values below 0 and past the target before settling, so
        // the sweeps briefly run backward and then overshoot.
        hourAnimator.setDuration(1500);
        minuteAnimator.setDuration(1750);
        hourAnimator.setInterpolator(new AnticipateOvershootInterpolator());
        minuteAnimator.setInterpolator(new AnticipateOvershootInterpolator());
        hourAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mCurrHourAngle = (int) animation.getAnimatedValue(); // sweep angle of the hour arc
                invalidate();
            }
        });
        minuteAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mCurrMinuteAngle = (int) animation.getAnimatedValue(); // sweep angle of the minute arc
                invalidate();
            }
        });
        hourAnimator.setStartDelay(500);
        minuteAnimator.setStartDelay(500);
        hourAnimator.start();
        minuteAnimator.start();

    }


    /**
     * Maps 0..23 to 1..12 with midnight and noon as 12: 0 gives 12, 13 gives 1 and 12 gives 12. At
     * twelve o'clock the hour target is therefore 360 degrees, a full ring.
     */
    private int convertTo12Hour(int hour) {
        int modulusResult = hour % 12;
        return modulusResult == 0 ? 12 : modulusResult;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Reading the clock on each draw keeps the labels and the second arc current, but they
        // only change when something, such as the animators, invalidates the view.
        mTime.setToNow();

        int displayHour = convertTo12Hour(mTime.hour);
        int displayMinute = mTime.minute;
        int displaySecond = mTime.second;

        int canvasWidth = canvas.getWidth();
        int canvasHeight = canvas.getHeight();

        float centerX = canvasWidth / 2f;
        float centerY = canvasHeight / 2f;


        // Radii scale with height: for 400 pixels, gap 100, offset and small radius 50, middle
        // 100, large 150, huge 200.
        int radiusGap = canvasHeight / 4;
        int offsetRadius = radiusGap / 2;
        int smallRadius = radiusGap / 2;
        int middleRadius = smallRadius * 2;
        int largeRadius = smallRadius * 3;
        int hugeRadius = smallRadius * 4;

        // Label positions relative to the center, on each ring at the current value's angle
        float hourAngle = (float) displayHour / 6 * (float) Math.PI;
        // The label radius is based on half the width, so on a square canvas it equals each ring's
        // track radius: for 400 by 400, hour 175, minute 125, second 75. Hour 3 gives angle π/2,
        // putting its label directly right of center.
        float centerClockYHour = -(float) Math.cos(hourAngle) * (centerX - offsetRadius / 2);
        float centerClockXHour = (float) Math.sin(hourAngle) * (centerX - offsetRadius / 2);


        float minuteAngle = (float) displayMinute / 30 * (float) Math.PI;
        float centerClockYMinute = -(float) Math.cos(minuteAngle) * (centerX - smallRadius - offsetRadius / 2);
        float centerClockXMinute = (float) Math.sin(minuteAngle) * (centerX - smallRadius - offsetRadius / 2);

        float secondAngle = (float) displaySecond / 30 * (float) Math.PI;
        float centerClockYSecond = -(float) Math.cos(secondAngle) * (centerX - middleRadius - offsetRadius / 2);
        float centerClockXSecond = (float) Math.sin(secondAngle) * (centerX - middleRadius - offsetRadius / 2);

        // Tracks are drawn first so the arcs paint over them; each radius is the ring radius minus
        // half the offset, e.g. 200 - 25 = 175 for hours.
        canvas.drawCircle(centerX, centerY, hugeRadius - offsetRadius / 2, hourTrackPaint);
        canvas.drawCircle(centerX, centerY, largeRadius - offsetRadius / 2, minuteTrackPaint);
        canvas.drawCircle(centerX, centerY, middleRadius - offsetRadius / 2, secondTrackPaint);
        // With a 400-pixel height this disc has radius 50 and stays inside the second track, whose
        // stroke spans 55 to 95.
        canvas.drawCircle(centerX, centerY, smallRadius, centerPaint);


        RectF hourRect = new RectF();
        // Insetting the bounds by half the offset makes the arc's centerline match the track
        // circle drawn for the same ring.
        hourRect.set(canvasWidth / 2 - hugeRadius + offsetRadius/2, canvasHeight / 2 - hugeRadius + offsetRadius/2,
                canvasWidth / 2 + hugeRadius - offsetRadius/2, canvasHeight / 2 + hugeRadius - offsetRadius/2);

        // A start angle of -90 puts zero at twelve o'clock, and positive sweeps run clockwise.
        canvas.drawArc(hourRect, -90, mCurrHourAngle, false, hourArcPaint);

        RectF minuteRect = new RectF();
        minuteRect.set(canvasWidth / 2 - largeRadius + offsetRadius/2, canvasHeight / 2 - largeRadius + offsetRadius/2,
                canvasWidth / 2 + largeRadius - offsetRadius/2, canvasHeight / 2 + largeRadius - offsetRadius/2);

        canvas.drawArc(minuteRect, -90, mCurrMinuteAngle, false, minuteArcPaint);

        RectF secondRect = new RectF();
        secondRect.set(canvasWidth / 2 - middleRadius + offsetRadius/2, canvasHeight / 2 - middleRadius + offsetRadius/2,
                canvasWidth / 2 + middleRadius - offsetRadius/2, canvasHeight / 2 + middleRadius - offsetRadius/2);

        // Seconds map to 6 degrees each with no animation, e.g. 15 s sweeps 90 degrees to three
        // o'clock.
        canvas.drawArc(secondRect, -90, (displaySecond*6), false, secondArcPaint);

        // Adding 9 to y lowers the baseline of the 24-size text so the number sits near the ring
        // centerline instead of above it.
        canvas.drawText(displayHour+"", centerX + centerClockXHour, centerY + centerClockYHour + 9f, textPaint);
        canvas.drawText(displayMinute+"", centerX + centerClockXMinute, centerY + centerClockYMinute + 9f, textPaint);
        canvas.drawText(displaySecond+"", centerX + centerClockXSecond, centerY + centerClockYSecond + 9f, textPaint);

    }
}
