package com.garvaza.tianhai.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.garvaza.tianhai.android.ui.LandingActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app as its manifest says (TianHaiApp, then the launcher LandingActivity) and prints
 * the screen it reaches. Run by the README's start command.
 */
public class StartApp extends AppTestBase {
    @Test
    public void start() throws Exception {
        Activity landing = Robolectric.setupActivity(LandingActivity.class);
        Intent next = shadowOf(landing).getNextStartedActivity();
        Activity screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                .asSubclass(Activity.class), next).setup().get();
        System.out.println(RuntimeEnvironment.getApplication().getClass().getSuperclass().getSimpleName()
                + " started; " + landing.getClass().getSimpleName() + " opened " + screen.getClass().getSimpleName());
    }
}
