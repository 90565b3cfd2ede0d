package com.garvaza.tianhai.android.util;

import com.garvaza.tianhai.android.ui.BaseActivity;
import com.google.android.material.snackbar.Snackbar;

public class SnackbarUtil {

    /**
     * Shows the text in a snackbar at the bottom of the activity's content.
     */
    public static void showEnter(BaseActivity activity, String text) {
        Snackbar.make(activity.findViewById(android.R.id.content), text, Snackbar.LENGTH_LONG).show();
    }
}
