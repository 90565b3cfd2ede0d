/*
 * Each button first checks its required fields and stops, with one dialog, if any is blank after
 * trimming. Login and registration pass their call to enter. enter shows loading during the call
 * and on success starts SelectGameActivity as a fresh task. A password reset only shows a
 * confirmation dialog.
 */
package com.garvaza.tianhai.android.ui.general;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;

import com.garvaza.tianhai.android.R;
import com.garvaza.tianhai.android.model.dto.account.Login;
import com.garvaza.tianhai.android.service.network.TianhaiApi;
import com.garvaza.tianhai.android.ui.BaseActivity;
import com.garvaza.tianhai.android.ui.games.selectgame.SelectGameActivity;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;

/**
 * Log in, register, or ask for a forgotten password. A login or registration stores the session
 * (TianhaiApi does it through AccountManager) and opens the game list.
 */
public class AccountActivity extends BaseActivity {

    TianhaiApi tianhaiAPI = TianhaiApi.get();
    EditText username;
    EditText email;
    EditText password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account);

        username = findViewById(R.id.account_username);
        email = findViewById(R.id.account_email);
        password = findViewById(R.id.account_password);

        findViewById(R.id.login_btn).setOnClickListener(v -> {
            // Login needs username and password; email is not checked here.
            if (isAnyEmpty(username, password)) return;
            enter(tianhaiAPI.login(text(username), text(password)));
        });
        findViewById(R.id.register_btn).setOnClickListener(v -> {
            // Registration needs all three fields.
            if (isAnyEmpty(username, email, password)) return;
            enter(tianhaiAPI.register(text(username), text(email), text(password)));
        });
        findViewById(R.id.forget_password_btn).setOnClickListener(v -> {
            // A reset needs only the username.
            if (isAnyEmpty(username)) return;
            disposables.add(tianhaiAPI.forgetPassword(text(username))
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnSubscribe(disposable -> showLoading())
                    .doFinally(this::hideLoading)
                    .subscribe(status -> showOKDialog(getString(R.string.password_reset_sent)),
                            this::showBackendErrorDialog));
        });
    }

    /**
     * Shared by login and registration: loading shows during the call and is hidden on success or
     * error; the returned Login is not read here.
     */
    private void enter(Single<Login> login) {
        disposables.add(login
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> showLoading())
                .doFinally(this::hideLoading)
                .subscribe(detail -> startActivity(new Intent(this, SelectGameActivity.class)
                                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK)),
                        this::showBackendErrorDialog));
    }

    /**
     * Stops at the first empty field and shows a single dialog; for example, with username blank
     * and password blank only one dialog appears.
     */
    private boolean isAnyEmpty(EditText... fields) {
        for (EditText field : fields) {
            if (TextUtils.isEmpty(text(field))) {
                showOKDialog(getString(R.string.fill_in_account_fields));
                return true;
            }
        }
        return false;
    }

    private static String text(EditText field) {
        // Trimmed, so a field of only spaces counts as empty and stray spaces are not sent.
        return field.getText().toString().trim();
    }
}
