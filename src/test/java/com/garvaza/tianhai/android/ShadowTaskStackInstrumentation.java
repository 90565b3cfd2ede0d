package com.garvaza.tianhai.android;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowInstrumentation;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Robolectric records activities started one at a time but not a task stack started at once
 * (TaskStackBuilder.startActivities, which a phone starts): this records each task stack whole, in
 * one step, so that a test never sees part of one while the app, on another thread, is starting it.
 */
@Implements(Instrumentation.class)
public class ShadowTaskStackInstrumentation extends ShadowInstrumentation {
    private final Queue<Intent[]> startedTaskStacks = new ConcurrentLinkedQueue<>();

    @Implementation
    protected int execStartActivitiesAsUser(Context who, IBinder contextThread, IBinder token, Activity target,
                                            Intent[] intents, Bundle options, int userId) {
        startedTaskStacks.add(intents.clone());
        return 0;
    }

    /**
     * The oldest task stack started that was not taken yet, bottom first, or null.
     */
    public Intent[] getNextStartedTaskStack() {
        return startedTaskStacks.poll();
    }
}
