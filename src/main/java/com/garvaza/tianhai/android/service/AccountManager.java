/*
 * Keeps the signed-in user's session key and id in Storage, behind a lazily created singleton.
 * login writes both values, logout signs out of the Facebook SDK and then clears both, and
 * getCurrentUserId reads the stored id back.
 */
package com.garvaza.tianhai.android.service;

import com.garvaza.tianhai.android.model.dto.account.Login;
import com.garvaza.tianhai.android.service.persistence.Storage;
import com.facebook.login.LoginManager;

import java.math.BigInteger;

public class AccountManager {

    private static AccountManager instance;

    public static AccountManager get() {
        if (instance == null) {
            instance = new AccountManager();
        }
        return instance;
    }

    private Storage storage = Storage.get();

    public void login(Login loginDetail) {
        storage.saveSkey(loginDetail.getSkey());
        storage.saveUserId(loginDetail.getUid());
    }

    public void logout() {
        // Ends the Facebook session as well, so the next login does not reuse it.
        LoginManager.getInstance().logOut();
        storage.clearSkey();
        storage.clearUserId();
    }

    public BigInteger getCurrentUserId() {
        return storage.getUserId();
    }
}
