/*
 * Reports an error message to Flurry analytics as an event named ERROR, with the text under a
 * single Error_Message parameter.
 */
package com.garvaza.tianhai.android.service;

import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

public class ErrorAsEventService {

    private static final String ERROR = "ERROR";
    private static final String ERROR_MESSAGE = "Error_Message";

    public static void send(String message){
        Map<String, String> params = new HashMap<>();
        params.put(ERROR_MESSAGE, message);
        FlurryAgent.logEvent(ERROR, params);
    }

}
