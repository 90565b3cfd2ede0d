/*
 * Drives AccountActivity, built from the intent LandingActivity starts without a session, through
 * login, registration, password reset and a half-filled form. For each case it checks the dialog
 * message shown, or the game list started together with the session saved in Storage.
 */
package com.garvaza.tianhai.android.ui.general;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.EditText;

import com.garvaza.tianhai.android.AppTestBase;
import com.garvaza.tianhai.android.R;
import com.garvaza.tianhai.android.model.dto.account.Login;
import com.garvaza.tianhai.android.service.persistence.Storage;
import com.garvaza.tianhai.android.ui.LandingActivity;
import com.garvaza.tianhai.android.ui.games.selectgame.SelectGameActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

public class AccountActivityTest extends AppTestBase {

    /**
     * The account screen as the app opens it without a session.
     */
    private Activity openFromLanding() {
        Robolectric.setupActivity(LandingActivity.class);
        // LandingActivity is set up only to capture the intent it starts, and the account screen
        // is then built from that intent.
        return Robolectric.buildActivity(AccountActivity.class, awaitStarted()).setup().get();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Waits until the latest dialog shows the message: the loading dialog may come first.
     */
    private static void awaitDialogMessage(int id) {
        await(() -> {
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            // String.valueOf turns a null message into "null", which never equals a resource
            // string, so the wait keeps polling until the real message appears.
            return dialog != null && text(id).equals(String.valueOf(shadowOf(dialog).getMessage()));
        });
    }

    private static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    private static void signOut() {
        // Clearing both the session key and the user id makes the app act as signed out, while the
        // account itself stays registered.
        Storage.get().clearSkey();
        Storage.get().clearUserId();
    }

    @Test
    public void loginOpensTheGameListAndAWrongPasswordShowsTheError() {
        Login ann = register("ann");
        signOut();
        Activity account = openFromLanding();
        // The account is looked up by its email here, while the password reset below uses the
        // username.
        type(account, R.id.account_username, "ann@mail.test");
        type(account, R.id.account_password, "wrong");
        account.findViewById(R.id.login_btn).performClick();
        awaitDialogMessage(R.string.general_error_msg);
        // A failed login starts no other screen.
        assertNull(shadowOf(account).getNextStartedActivity());

        type(account, R.id.account_password, "pw");
        account.findViewById(R.id.login_btn).performClick();
        assertEquals(SelectGameActivity.class.getName(), awaitStarted().getComponent().getClassName());
        assertEquals(ann.getUid(), Storage.get().getUserId());
        assertEquals(36, Storage.get().getSkey().length());
    }

    @Test
    public void registerLogsInAndOpensTheGameList() {
        Activity account = openFromLanding();
        type(account, R.id.account_username, "bob");
        type(account, R.id.account_email, "bob@mail.test");
        type(account, R.id.account_password, "pw");
        account.findViewById(R.id.register_btn).performClick();
        assertEquals(SelectGameActivity.class.getName(), awaitStarted().getComponent().getClassName());
        // Reading the settings through api() returns bob, which ties the saved session to the
        // newly registered account.
        assertEquals("bob", api().getUserSetting().blockingGet().getUsername());
    }

    @Test
    public void forgottenPasswordIsConfirmed() {
        register("ann");
        signOut();
        Activity account = openFromLanding();
        type(account, R.id.account_username, "ann");
        account.findViewById(R.id.forget_password_btn).performClick();
        awaitDialogMessage(R.string.password_reset_sent);
    }

    @Test
    public void anEmptyFieldAsksForItInsteadOfCalling() {
        Activity account = openFromLanding();
        type(account, R.id.account_username, "ann");
        // Email and password are left empty, so registering stops at the fill-in message and no
        // screen starts.
        account.findViewById(R.id.register_btn).performClick();
        awaitDialogMessage(R.string.fill_in_account_fields);
        assertNull(shadowOf(account).getNextStartedActivity());
    }
}
