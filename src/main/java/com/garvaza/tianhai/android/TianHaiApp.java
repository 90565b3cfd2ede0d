package com.garvaza.tianhai.android;

import android.app.Application;
import android.content.Context;

public class TianHaiApp extends Application {

    private static Context ctx;

    /**
     * The application context, set when the application is attached, before any component is
     * created.
     */
    public static Context getCtx() {
        return ctx;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        ctx = this;
    }
}
