/*
 * Makes a screen full-screen: no title, the support action bar hidden if there is one, and a
 * window allowed to extend beyond the screen limits.
 */
package com.garvaza.tianhai.android.ui;

import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

public abstract class ImmersiveBaseActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must come before setContentView; each subclass shown calls setContentView only
        // after super.onCreate returns.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
    }
}
