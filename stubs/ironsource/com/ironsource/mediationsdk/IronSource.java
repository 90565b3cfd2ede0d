/*
 * Stand-in for the IronSource ad SDK, which is not served: only the members the app calls. It
 * shows no ad. Loading makes an interstitial ready and tells the listener; showing it tells the
 * listener it opened, was shown and closed. Callbacks run on the main thread, as the SDK's do.
 * A test may make the next load fail, as it does with no network.
 */
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.InterstitialListener;

public class IronSource {
    public enum AD_UNIT {
        INTERSTITIAL
    }

    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static InterstitialListener listener;
    private static boolean ready;
    private static boolean failNextLoad;

    /**
     * For tests: drops a loaded interstitial, and the next load fails.
     */
    public static void failNextLoad() {
        ready = false;
        failNextLoad = true;
    }

    public static void setAdaptersDebug(boolean enabled) {
    }

    public static void init(Activity activity, String appKey, AD_UNIT... adUnits) {
    }

    public static void onResume(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }

    public static void setInterstitialListener(InterstitialListener interstitialListener) {
        listener = interstitialListener;
    }

    public static boolean isInterstitialReady() {
        return ready;
    }

    public static void loadInterstitial() {
        MAIN.post(() -> {
            if (failNextLoad) {
                failNextLoad = false;
                if (listener != null) listener.onInterstitialAdLoadFailed(new IronSourceError());
                return;
            }
            ready = true;
            if (listener != null) listener.onInterstitialAdReady();
        });
    }

    public static void showInterstitial() {
        MAIN.post(() -> {
            ready = false;
            if (listener == null) return;
            listener.onInterstitialAdOpened();
            listener.onInterstitialAdShowSucceeded();
            listener.onInterstitialAdClosed();
        });
    }
}
