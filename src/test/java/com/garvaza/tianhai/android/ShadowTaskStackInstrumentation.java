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

/**
 * Robolectric records activities started one at a time but not a task stack started at once
 * (TaskStackBuilder.startActivities, which a phone starts): this records each of its intents too.
 */
@Implements(Instrumentation.class)
public class ShadowTaskStackInstrumentation extends ShadowInstrumentation {
    @Implementation
    protected int execStartActivitiesAsUser(Context who, IBinder contextThread, IBinder token, Activity target,
                                            Intent[] intents, Bundle options, int userId) {
        for (Intent intent : intents) {
            execStartActivity(who, contextThread, token, target, intent, -1, options);
        }
        return 0;
    }
}
