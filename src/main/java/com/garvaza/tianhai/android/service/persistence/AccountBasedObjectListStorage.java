/*
 * Keeps one JSON list of T per user in SharedPreferences, written by save and read back by get
 * under the same per-user key.
 */
package com.garvaza.tianhai.android.service.persistence;

import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.math.BigInteger;
import java.util.List;

class AccountBasedObjectListStorage<T> {

    String key;
    Class<T> tClass;
    Gson gson;
    SharedPreferences pref;

    AccountBasedObjectListStorage(String key, Class<T> tClass, SharedPreferences pref, Gson gson) {
        this.key = key;
        this.tClass = tClass;
        this.pref = pref;
        this.gson = gson;
    }

    void save(BigInteger userId, List<T> objectList) {
        SharedPreferences.Editor  sharedPreferencesEditor = pref.edit();
        String json = gson.toJson(objectList);
        // The key is the prefix followed directly by the user id, so prefix GAMER_REQUESTS and id
        // 42 give the key GAMER_REQUESTS42.
        sharedPreferencesEditor.putString(key + userId.toString(), json);
        sharedPreferencesEditor.apply();
    }

    List<T> get(BigInteger userId) {
        // A user with nothing saved gets the "[]" default, so the result is an empty list rather
        // than null.
        String json = pref.getString(key + userId.toString(), "[]");
        // T is erased at run time, so the List<T> type Gson needs is built from tClass.
        Type type = TypeToken.getParameterized(List.class, tClass).getType();
        return gson.fromJson(json, type);
    }
}
