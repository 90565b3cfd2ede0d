/*
 * Writes OkHttp traffic lines to the Android log under the tag OkHttp, and pretty-prints lines
 * that look like JSON objects.
 */
package com.garvaza.tianhai.android.service.network.interceptor;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;

import okhttp3.logging.HttpLoggingInterceptor;

public class PrettyHttpLogger implements HttpLoggingInterceptor.Logger {
    @Override
    public void log(String message) {
        // Only lines starting with { are reparsed; if parsing fails, the raw line is logged, so no
        // line is dropped.
        if (message.startsWith("{")) {
            try {
                Gson gson = new GsonBuilder().setPrettyPrinting().create();
                Log.d("OkHttp", gson.toJson(new JsonParser().parse(message)));
            } catch (JsonSyntaxException e) {
                Log.d("OkHttp", message);
            }
        } else {
            Log.d("OkHttp", message);
        }

    }
}
