/*
 * Wraps one private SharedPreferences file as the app's settings store, reached through the lazily
 * created instance returned by get. Simple values are read and written directly under fixed keys:
 * the session key, current user id, first-run flag, game and win counters, review flag, push token
 * and notification switch. The tier list is stored as Gson JSON, and per-user game requests go
 * through an AccountBasedObjectListStorage that shares the same preferences and Gson. Most writes
 * use apply, so callers see the new value at once while the disk write happens in the background.
 */
package com.garvaza.tianhai.android.service.persistence;

import android.content.Context;
import android.content.SharedPreferences;

import com.garvaza.tianhai.android.TianHaiApp;
import com.garvaza.tianhai.android.model.dto.account.Tier;
import com.garvaza.tianhai.android.model.dto.messaging.GameRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.math.BigInteger;
import java.util.List;

public class Storage {

    private static final String TIAN_HAI_SHARED_PREF = "tianhai_pref";
    private static final String S_KEY = "tianhai_ekey";
    private static final String C_TIERS = "tianhai_config_tiers";
    private static final String FIRST_RUN = "FIRST_RUN";
    private static final String REGISTERED_GAME = "REGISTERED_GAME";
    private static final String REGISTERED_WIN = "REGISTERED_WIN";
    private static final String IN_APP_REVIEW_SHOWN = "IN_APP_REVIEW_SHOWN";
    private static final String FIREBASE_TOKEN = "firebase_token";
    private static final String NOTI_ENABLE = "NOTI_ENABLE";
    private static final String USER_ID = "CURRENT_USER_ID";
    private static final String GAME_REQUESTS = "GAMER_REQUESTS";

    private SharedPreferences pref;
    private Gson gson;
    private AccountBasedObjectListStorage<GameRequest> gameRequestStorage;

    private static Storage instance;
    /**
     * Creates the instance on the first call and returns that same one afterwards.
     */
    public static Storage get() {
        if (instance == null) {
            instance = new Storage();
        }
        return instance;
    }

    public Storage() {
        // Every key below lives in this one file, which is also handed to the game-request
        // storage.
        pref = TianHaiApp.getCtx().getSharedPreferences(TIAN_HAI_SHARED_PREF, Context.MODE_PRIVATE);
        gson = new Gson();
        gameRequestStorage = new AccountBasedObjectListStorage<>(GAME_REQUESTS,
                                                                 GameRequest.class,
                                                                 pref,
                                                                 gson);
    }

    public void saveSkey(String skey) { pref.edit().putString(S_KEY, skey).apply(); }

    public void clearSkey() {
        // Stores the empty string, the same value getSkey returns when nothing was saved, so a
        // cleared key and a never-set key look alike; LandingActivity treats an empty key as
        // signed out.
        pref.edit().putString(S_KEY, "").apply();
    }

    public String getSkey() {
        return pref.getString(S_KEY, "");
    }

    public void saveUserId(BigInteger userId) {
        pref.edit().putString(USER_ID, userId.toString()).apply();
    }

    /**
     * Falls back to "0", so with no saved id this returns zero; clearUserId writes "0" and gives
     * the same result.
     */
    public BigInteger getUserId() { return new BigInteger(pref.getString(USER_ID, "0")); }

    public void clearUserId() {
        pref.edit().putString(USER_ID, "0").apply();
    }

    public void saveConfigTiers(List<Tier> tiers) { pref.edit().putString(C_TIERS, gson.toJson(tiers)).apply();}

    public List<Tier> getConfigTiers() {
        TypeToken<List<Tier>> tiersType = new TypeToken<List<Tier>>(){};
        // With no saved tiers the default is the empty string, and Gson returns null for empty
        // input, so callers can get null here.
        return gson.fromJson(pref.getString(C_TIERS, ""), tiersType.getType());
    }

    public void setNotFirstRun() {
        // Uses commit rather than apply, so the flag is written to disk before isFirstRun returns.
        pref.edit().putBoolean(FIRST_RUN, false).commit();
    }

    /**
     * Reads and consumes the flag: the first call ever returns true and clears it, and every later
     * call returns false.
     */
    public boolean isFirstRun() {
        if (pref.getBoolean(FIRST_RUN, true)) {
            setNotFirstRun();
            return true;
        } else {
            return false;
        }
    }

    public int getRegisteredGame() { return pref.getInt(REGISTERED_GAME, 0); }

    public int getRegisteredWin() { return pref.getInt(REGISTERED_WIN, 0); }

    public void incrementGame() {
        // Read then write: apply puts the new value in memory at once, so two quick increments
        // starting from 0 give 2, not 1.
        pref.edit().putInt(REGISTERED_GAME, getRegisteredGame() + 1).apply();
    }

    public void incrementWin() {
        pref.edit().putInt(REGISTERED_WIN, getRegisteredWin() + 1).apply();
    }

    public boolean hasShownInAppReview() {
        return pref.getBoolean(IN_APP_REVIEW_SHOWN, false);
    }

    public void showInAppReview() {
        pref.edit().putBoolean(IN_APP_REVIEW_SHOWN, true).apply();
    }

    public String getFirebaseToken() {
        return pref.getString(FIREBASE_TOKEN, "");
    }

    public void saveFirebaseToken(String token) {
        pref.edit().putString(FIREBASE_TOKEN, token).apply();
    }

    public boolean getNotiEnable() {
        return pref.getBoolean(NOTI_ENABLE, true);
    }

    public void saveNotiEnable(boolean isEnable) {
        pref.edit().putBoolean(NOTI_ENABLE, isEnable).apply();
    }

    public List<GameRequest> getGameRequests(BigInteger userId) {
        return gameRequestStorage.get(userId);
    }

    public void addGameRequest(BigInteger userId, GameRequest request) {
        List<GameRequest> gameRequests = gameRequestStorage.get(userId);
        // Gson builds a modifiable list, so the request can be appended before the whole list is
        // written back.
        gameRequests.add(request);
        gameRequestStorage.save(userId, gameRequests);
    }

    public void removeGameRequest(BigInteger userId, BigInteger gameId) {
        List<GameRequest> gameRequests = gameRequestStorage.get(userId);
        // Ids are compared with compareTo, so every request whose id equals gameId is removed; if
        // none match, the list is saved unchanged.
        gameRequests.removeIf(request -> request.getGameId().compareTo(gameId) == 0);
        gameRequestStorage.save(userId, gameRequests);
    }
}
