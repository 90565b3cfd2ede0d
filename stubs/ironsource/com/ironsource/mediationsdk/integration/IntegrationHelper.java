/*
 * Stand-in for the IronSource ad SDK's integration check: there is nothing to check here.
 */
package com.ironsource.mediationsdk.integration;

import android.app.Activity;

public class IntegrationHelper {
    public static void validateIntegration(Activity activity) {
    }
}
