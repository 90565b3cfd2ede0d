/*
 * Gives each screen shared plumbing: a single reused loading dialog, a separate ad-loading dialog
 * whose cancel closes the screen, OK and error dialogs, and forwarding of resume and pause to
 * IronSource. Background requests are added to disposables; onStop cancels them and hides the
 * loader, and onDestroy disposes the container for good. Backend errors whose message mentions
 * SESSION_NOT_FOUND clear the stored session key and restart the app at AccountActivity.
 */
package com.garvaza.tianhai.android.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.garvaza.tianhai.android.R;
import com.garvaza.tianhai.android.service.persistence.Storage;
import com.garvaza.tianhai.android.ui.general.AccountActivity;
import com.ironsource.mediationsdk.IronSource;

import io.reactivex.disposables.CompositeDisposable;

public abstract class BaseActivity extends AppCompatActivity {

    private static final String TAG = BaseActivity.class.getCanonicalName();

    private ProgressDialog dialog;
    private ProgressDialog adsDialog;

    protected Storage storage = Storage.get();

    // This is here to help cancelling async action when user crash out of this context
    // This will be used throughout this context and disposed at the end
    public CompositeDisposable disposables = new CompositeDisposable();

    public void showLoading() {
        // Only one loading dialog exists at a time: a second call while it is showing does
        // nothing, and the first hideLoading closes it.
        if (dialog == null)
            dialog = ProgressDialog.show(this, "", getString(R.string.loading), true);
    }

    public void hideLoading() {
        if (dialog != null)
            dialog.cancel();
        dialog = null;
    }

    public void showAdsLoading() {
        if (adsDialog == null) {
            adsDialog = ProgressDialog.show(this, "", getString(R.string.ads_loading), true);
            adsDialog.setCanceledOnTouchOutside(false);
            adsDialog.setCancelable(true);
            // Backing out of the ad loader with the back key finishes the whole screen; touching
            // outside it does not.
            adsDialog.setOnCancelListener(d -> finish());
        }
    }

    public void hideAdsLoading() {
        if (adsDialog != null)
            adsDialog.dismiss();
        adsDialog = null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        IronSource.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        IronSource.onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // clear cancels pending requests but keeps the container usable, since the activity may
        // start again and add new ones.
        disposables.clear();
        hideLoading();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // After dispose, anything added to the container is disposed at once; the activity is not
        // reused after this point.
        disposables.dispose();
    }

    public void showOKDialog(String msg) {
        new AlertDialog.Builder(this)
                .setMessage(msg)
                .setCancelable(true)
                .setPositiveButton(R.string.ok, (dialog, id) -> dialog.dismiss())
                .create()
                .show();
    }

    public void showOKDialog(String msg, DialogInterface.OnClickListener okPressedAction) {
        new AlertDialog.Builder(this)
                .setMessage(msg)
                .setCancelable(true)
                .setPositiveButton(R.string.ok, okPressedAction)
                .setNegativeButton(R.string.cancel, (dialog, id) -> dialog.dismiss())
                .create()
                .show();
    }

    public void showBackendErrorDialog(Throwable error) {
        Log.e(TAG, "base activity main error handler", error);
        // The session check matches text in the error message, so an error with a null message
        // goes straight to the generic dialog.
        if (error.getMessage() != null && error.getMessage().contains("SESSION_NOT_FOUND")) {
            storage.clearSkey();
            // The cleared task removes every screen in the stack, and with the key now empty
            // LandingActivity would also route to AccountActivity.
            startActivity(new Intent(this, AccountActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        } else {
            showUnknownErrorDialog();
        }
    }

    public void showUnknownErrorDialog() {
        new AlertDialog.Builder(this)
                .setMessage(R.string.general_error_msg)
                .setPositiveButton(R.string.ok, (dialog, id) -> dialog.dismiss())
                .create()
                .show();
    }

    protected void restartWithoutAnimation() {
        Intent intent = getIntent();
        finish();
        // Both transitions are set to none, one after finish for the closing screen and one after
        // startActivity for the reopening screen, which reuses the original intent and its extras.
        overridePendingTransition(0, 0);
        startActivity(intent);
        overridePendingTransition(0, 0);
    }
}
