package com.garvaza.tianhai.android.ui.general;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.garvaza.tianhai.android.R;
import com.garvaza.tianhai.android.ui.BaseActivity;

/**
 * Shows a help page. "HELP" is the page that tells what each bonus square does.
 */
public class TutorialActivity extends BaseActivity {
    private static final String INTENT_PAGE = "I_PAGE";

    public static Intent createIntent(Context ctx, String page) {
        return new Intent(ctx, TutorialActivity.class).putExtra(INTENT_PAGE, page);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tutorial);
    }
}
