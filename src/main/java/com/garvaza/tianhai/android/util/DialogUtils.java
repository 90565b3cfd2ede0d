/*
 * Both public methods show a titled alert with one OK button through show; only the string
 * resources differ.
 */
package com.garvaza.tianhai.android.util;

import android.app.Activity;
import android.app.AlertDialog;

import com.garvaza.tianhai.android.R;

public class DialogUtils {

    /**
     * Shown the first time a board opens.
     */
    public static void showFTUEDialog(Activity activity) {
        show(activity, R.string.ftue_title, R.string.ftue_msg);
    }

    /**
     * The rules of play, from the board's help button.
     */
    public static void showTutorialDialog(Activity activity) {
        show(activity, R.string.tutorial_title, R.string.tutorial_msg);
    }

    /**
     * Takes string resource ids for the title and message; the OK button dismisses the dialog.
     */
    private static void show(Activity activity, int title, int msg) {
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(msg)
                .setPositiveButton(R.string.ok, (dialog, id) -> dialog.dismiss())
                .create()
                .show();
    }
}
