/*
 * Makes a view zoomable and draggable through its own touch listener. A double tap toggles between
 * normal size and a scaled size, and while zoomed a one-finger drag moves the view. attach builds
 * it with scale 1.6 and 100 ms animations, and the chained setters change these afterwards. All
 * movement goes through the view's animator: zooming out also returns the view to position 0,0,
 * and drags are capped at screen size times the zoom level.
 */
package com.garvaza.tianhai.android.ui.games.board;

import android.content.res.Resources;
import android.view.MotionEvent;
import android.view.View;

@Deprecated
public class ZoomInManager {
    private float zoomLevel;
    private long zoomInDuration;
    private View rootView;
    /**
     * Upper limits for a dragged x and y; for example, a 1080 by 1920 pixel screen at 1.6 gives
     * 1728 and 3072.
     */
    private int widthBoundary;
    private int heightBoundary;

    public static ZoomInManager attach(View rootView) {
        return new ZoomInManager(rootView, 1.6f, 100);
    }

    public ZoomInManager setZoomLevel(float zoomLevel) {
        this.zoomLevel = zoomLevel;
        // The boundaries depend on the zoom level, so they are recomputed with it.
        this.widthBoundary = (int) (Resources.getSystem().getDisplayMetrics().widthPixels * zoomLevel);
        this.heightBoundary = (int) (Resources.getSystem().getDisplayMetrics().heightPixels * zoomLevel);
        return this;
    }

    public ZoomInManager setZoomInDuration(long duration) {
        this.zoomInDuration = duration;
        return this;
    }

    private ZoomInManager(View rootView, float zoomLevel, long zoomInDuration) {
        this.rootView = rootView;
        this.zoomLevel = zoomLevel;
        this.widthBoundary = (int) (Resources.getSystem().getDisplayMetrics().widthPixels * zoomLevel);
        this.heightBoundary = (int) (Resources.getSystem().getDisplayMetrics().heightPixels * zoomLevel);
        this.zoomInDuration = zoomInDuration;
        rootView.setOnTouchListener(new DoubleTapAndOnMoveListener());
    }

    class DoubleTapAndOnMoveListener implements View.OnTouchListener {
        class DoubleTapToZoomHandler {
            private boolean isZoomed = false;
            private int clickCount = 0;
            private long startTime;
            /**
             * Limit in milliseconds from the first press to the second release.
             */
            private static final int MAX_DURATION = 200;

            /**
             * Called on every press; startTime is recorded only on the first press of a pair.
             */
            private void onFirstTap() {
                if (clickCount++ == 0)
                    startTime = System.currentTimeMillis();
            }

            private void onSecondTap() {
                // The time since the first press, gap included. Two presses of 80 ms, 10 ms apart,
                // take 170 ms and toggle the zoom.
                long duration = System.currentTimeMillis() - startTime;
                if (clickCount == 2 && duration <= MAX_DURATION) {
                    if (isZoomed) { // zoom out
                        zoomOut();
                        isZoomed = false;
                    } else {        // zoom in
                        zoomIn();
                        isZoomed = true;
                    }
                }
                // The count resets after every second release, whether or not the zoom toggled.
                if(clickCount == 2) {
                    clickCount = 0;
                }
            }

            boolean isZoomed() {
                return isZoomed;
            }
        }

        class DragToMoveHandler {
            private float x;
            private float y;

            private void initPosition(MotionEvent event) {
                // Stores the offset from the finger to the view's corner so move keeps the same
                // spot under the finger.
                x = rootView.getX() - event.getRawX();
                y = rootView.getY() - event.getRawY();
            }

            private void move(MotionEvent event) {
                moveTo(event.getRawX() + x, event.getRawY() + y);
            }
        }

        DoubleTapToZoomHandler doubleTapToZoomHandler = new DoubleTapToZoomHandler();
        DragToMoveHandler dragToMoveHandler = new DragToMoveHandler();

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            // Each release goes to onSecondTap, but only one that completes a pair can toggle the
            // zoom; the first release leaves the count at 1.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    doubleTapToZoomHandler.onFirstTap();
                    dragToMoveHandler.initPosition(event);
                    break;
                case MotionEvent.ACTION_UP:
                    doubleTapToZoomHandler.onSecondTap();
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Dragging is ignored at normal size.
                    if (doubleTapToZoomHandler.isZoomed()) dragToMoveHandler.move(event);
                    break;
                default:
                    // Returning false reports other actions as unhandled.
                    return false;
            }
            return true;
        }

        private void zoomIn() {
            rootView.animate()
                    .scaleX(zoomLevel).scaleY(zoomLevel)
                    .setDuration(zoomInDuration)
                    .start();

        }

        private void zoomOut() {
            // Resetting x and y to 0 undoes any drag made while zoomed.
            rootView.animate()
                    .x(0).y(0)
                    .scaleX(1).scaleY(1)
                    .setDuration(zoomInDuration)
                    .start();
        }

        /**
         * Math.min caps each coordinate at its boundary; for example, x = 2000 becomes 1728 with
         * the boundary above. Zero duration makes the move immediate.
         */
        private void moveTo(float x, float y) {
            rootView.animate()
                    .x(Math.min(x, widthBoundary)).y(Math.min(y, heightBoundary))
                    .setDuration(0).start();
        }
    }
}
