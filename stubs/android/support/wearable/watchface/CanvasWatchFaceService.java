/*
 * Stand-in for CanvasWatchFaceService of the Wearable Support Library
 * (com.google.android.support:wearable), which no registry reachable here serves. It holds only
 * the members that ArcWatchFace calls. Wear OS, the host, drives the engine: it reports the
 * screen's properties, visibility, ambient mode and minute ticks, and has frames drawn.
 */
package android.support.wearable.watchface;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Bundle;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

public abstract class CanvasWatchFaceService extends WallpaperService {

    /** Key of the low-bit-ambient flag in the Bundle passed to onPropertiesChanged. */
    public static final String PROPERTY_LOW_BIT_AMBIENT = "low_bit_ambient";

    public class Engine extends WallpaperService.Engine {
        private WatchFaceStyle mWatchFaceStyle;
        private boolean mVisible;
        // The framework's surface, held only between onSurfaceCreated and onSurfaceDestroyed.
        private SurfaceHolder mSurfaceHolder;

        public void setWatchFaceStyle(WatchFaceStyle watchFaceStyle) {
            mWatchFaceStyle = watchFaceStyle;
        }

        public void onPropertiesChanged(Bundle properties) {
        }

        public void onTimeTick() {
        }

        public void onAmbientModeChanged(boolean inAmbientMode) {
        }

        public void onDraw(Canvas canvas, Rect bounds) {
        }

        /** Draws a frame on the engine's own surface while the framework has one. */
        public void invalidate() {
            if (mSurfaceHolder == null) {
                return;
            }
            Canvas canvas = mSurfaceHolder.lockCanvas();
            if (canvas != null) {
                onDraw(canvas, mSurfaceHolder.getSurfaceFrame());
                mSurfaceHolder.unlockCanvasAndPost(canvas);
            }
        }

        @Override
        public void onSurfaceCreated(SurfaceHolder holder) {
            super.onSurfaceCreated(holder);
            mSurfaceHolder = holder;
        }

        @Override
        public void onSurfaceDestroyed(SurfaceHolder holder) {
            mSurfaceHolder = null;
            super.onSurfaceDestroyed(holder);
        }

        /** Wear OS reports visibility here; the framework's own flag needs a real display. */
        @Override
        public void onVisibilityChanged(boolean visible) {
            super.onVisibilityChanged(visible);
            mVisible = visible;
        }

        @Override
        public boolean isVisible() {
            return mVisible;
        }
    }
}
