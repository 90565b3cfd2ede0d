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

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ZoomInManagerTest {

    private static void touch(View view, int action, float x, float y) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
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
        assertEquals(0f, view.getX(), 0.01);

        touch(view, MotionEvent.ACTION_UP, 60, 40);
        tap(view);
        assertEquals(1.6f, view.getScaleX(), 0.01);

        touch(view, MotionEvent.ACTION_DOWN, 10, 10);
        touch(view, MotionEvent.ACTION_MOVE, 60, 40);
        assertEquals(50f, view.getX(), 0.01);
        assertEquals(30f, view.getY(), 0.01);
        touch(view, MotionEvent.ACTION_UP, 60, 40);

        tap(view);
        assertEquals(1f, view.getScaleX(), 0.01);
        assertEquals(0f, view.getX(), 0.01);
    }
}
