/*
 * Decides when to ask for a Google Play in-app review and launches it. registerGame and
 * registerWin count games and wins in Storage. shouldShow becomes true once at least 10 games and
 * 1 win are counted and no review has been shown. show marks the review as shown before it
 * requests the review flow.
 */
package com.garvaza.tianhai.android.service;

import com.garvaza.tianhai.android.service.persistence.Storage;
import com.garvaza.tianhai.android.ui.BaseActivity;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.tasks.Task;

public class InAppReviewService {

    private static InAppReviewService instance;
    public static InAppReviewService get(){
        if(instance == null) instance = new InAppReviewService();
        return instance;
    }

    private Storage storage = Storage.get();

    public void registerWin(){
        storage.incrementWin();
    }

    public void registerGame(){
        storage.incrementGame();
    }

    /**
     * Example: 12 games and 0 wins gives false; 10 games and 1 win gives true unless a review was
     * already shown.
     */
    public boolean shouldShow(){
        if(storage.hasShownInAppReview()) return false;
        int game = storage.getRegisteredGame();
        int win = storage.getRegisteredWin();
        return game >= 10
                && win >= 1;
    }

    public void show(BaseActivity act){
        // Marked before the request, so shouldShow stays false even if the review flow fails or
        // Play displays nothing.
        storage.showInAppReview();
        ReviewManager manager = ReviewManagerFactory.create(act);
        Task<ReviewInfo> request = manager.requestReviewFlow();
        request.addOnCompleteListener(task -> {
            // A failed request ends silently with no retry, since the shown flag is already set.
            if (task.isSuccessful()) {
                // We can get the ReviewInfo object
                ReviewInfo reviewInfo = task.getResult();
                Task<Void> flow = manager.launchReviewFlow(act, reviewInfo);
                flow.addOnCompleteListener(task2 -> {
                    // nothing to do once the review flow has finished
                });
            }
        });
    }

}
