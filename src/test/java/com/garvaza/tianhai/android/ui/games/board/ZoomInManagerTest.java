/*
 * Drives ZoomInManager with touch events dispatched to a plain View, advancing Robolectric's
 * main-looper clock after each event. It checks that a double tap switches the scale between 1 and
 * 1.6, that a drag moves the view only while zoomed, and that two taps too far apart leave the
 * scale alone.
 */
package com.garvaza.tianhai.android.ui.games.board;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;

/**
 * The manager's inner classes are instrumented, so the clock they read is Robolectric's.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.garvaza.tianhai.android.ui.games.board.ZoomInManager$")
public class ZoomInManagerTest {

    private static void pass(long millis) {
        // idleFor runs the main-looper tasks that fall due within the given time and moves the
        // clock the manager reads by that much.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static void touch(View view, int action, float x, float y) {
        // Every event carries down and event time 0, and each one is followed by 40 ms of looper
        // time.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
        pass(40);
    }

    private static void tap(View view) {
        touch(view, MotionEvent.ACTION_DOWN, 10, 10);
        touch(view, MotionEvent.ACTION_UP, 10, 10);
    }

    @Test
    public void doubleTapZoomsAndDragMovesWhileZoomed() {
        View view = new View(RuntimeEnvironment.getApplication());
        ZoomInManager.attach(view);

        touch(view, MotionEvent.ACTION_DOWN, 10, 10);
        touch(view, MotionEvent.ACTION_MOVE, 60, 40);
        // Before any zoom, a drag of 50 by 30 leaves the view where it was.
        assertEquals(0f, view.getX(), 0.01);

        touch(view, MotionEvent.ACTION_UP, 60, 40);
        tap(view);
        pass(200);
        assertEquals(1.6f, view.getScaleX(), 0.01);

        touch(view, MotionEvent.ACTION_DOWN, 10, 10);
        touch(view, MotionEvent.ACTION_MOVE, 60, 40);
        // While zoomed, the same drag from 10,10 to 60,40 moves the view by the finger's offset:
        // 60 - 10 = 50 and 40 - 10 = 30.
        assertEquals(50f, view.getX(), 0.01);
        assertEquals(30f, view.getY(), 0.01);
        touch(view, MotionEvent.ACTION_UP, 60, 40);

        tap(view);
        pass(200);
        assertEquals(1f, view.getScaleX(), 0.01);
        // Zooming out also undoes the translation left by the drag.
        assertEquals(0f, view.getX(), 0.01);

        tap(view);
        // Here the first tap's up and the second tap's down are 290 ms apart (40 after the up plus
        // 250). Above, the gap was 40 ms, and here the scale stays at 1.
        pass(250);
        tap(view);
        pass(200);
        assertEquals(1f, view.getScaleX(), 0.01);
    }
}
