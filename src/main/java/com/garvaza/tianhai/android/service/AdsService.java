/*
 * Loads and shows IronSource interstitial ads and reports each successful showing to the backend.
 * loadAds only preloads, with no listener, so that a later loadAndShowAds can show at once.
 * loadAndShowAds installs a listener that hides the activity's loading indicator, shows the ad
 * once it is ready, and calls the caller's OnFinish when the ad closes or fails to load. The SDK
 * listener is global, so each call replaces the one before.
 */
package com.garvaza.tianhai.android.service;

import com.garvaza.tianhai.android.service.network.TianhaiApi;
import com.garvaza.tianhai.android.ui.BaseActivity;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.integration.IntegrationHelper;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.InterstitialListener;

import io.reactivex.android.schedulers.AndroidSchedulers;

public class AdsService {

    private static AdsService instance;

    public interface OnFinish{
        void adsFinish();
    }

    public static AdsService get(){
        if(instance == null){
            instance = new AdsService();
        }
        return instance;
    }

    public void test(BaseActivity act){
        IronSource.setAdaptersDebug(true);
        IntegrationHelper.validateIntegration(act);
    }

    public void loadAds(BaseActivity act){
        // An ad is already loaded, so there is nothing to preload.
        if(IronSource.isInterstitialReady()){
            return;
        }
        // Clears any listener left by loadAndShowAds, so a finishing preload neither shows the ad
        // nor calls an old OnFinish.
        IronSource.setInterstitialListener(null);
        IronSource.init(act, "YOUR_IRONSOURCE_APP_KEY", IronSource.AD_UNIT.INTERSTITIAL);
        IronSource.loadInterstitial();
    }

    public void loadAndShowAds(BaseActivity act, OnFinish onFinish){
        IronSource.setInterstitialListener(new InterstitialListener() {

            @Override
            public void onInterstitialAdReady() {
                act.hideAdsLoading();
                IronSource.showInterstitial();
            }

            @Override
            public void onInterstitialAdClosed() {
                onFinish.adsFinish();
            }

            @Override
            public void onInterstitialAdClicked() {

            }

            @Override
            public void onInterstitialAdLoadFailed(IronSourceError ironSourceError) {
                // With no ad to show, the caller goes on as if it had closed.
                act.hideAdsLoading();
                onFinish.adsFinish();
            }

            @Override
            public void onInterstitialAdOpened() {

            }

            @Override
            public void onInterstitialAdShowSucceeded() {
                // Counts the showing on the backend through countAdsShown.
                countAdsShown(true);
            }

            @Override
            public void onInterstitialAdShowFailed(IronSourceError ironSourceError) {

            }

        });
        // A preloaded ad is shown straight away without the loading indicator; the listener set
        // above still reports its showing and closing.
        if(IronSource.isInterstitialReady()){
            IronSource.showInterstitial();
            return ;
        }
        // The indicator stays up until onInterstitialAdReady or onInterstitialAdLoadFailed hides
        // it.
        act.showAdsLoading();
        IronSource.init(act, "YOUR_IRONSOURCE_APP_KEY", IronSource.AD_UNIT.INTERSTITIAL);
        IronSource.loadInterstitial();
    }

    /**
     * Sends the result to updateAdsWatch and ignores both the reply and any error, so the ad flow
     * never waits on this call or fails because of it.
     */
    public void countAdsShown(boolean success){
        TianhaiApi.get()
                .updateAdsWatch(success)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(status -> {
                    // do nothing
                }, throwable -> {
                    // do nothing
                });
    }

}
