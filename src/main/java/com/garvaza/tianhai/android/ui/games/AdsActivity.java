/*
 * Shows an ad through AdsService and, once the callback runs, closes itself and opens
 * GameBoardActivity with the same extras it was started with. createIntent packs the game id and
 * the post-game review flag into those extras.
 */
package com.garvaza.tianhai.android.ui.games;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.garvaza.tianhai.android.R;
import com.garvaza.tianhai.android.service.AdsService;
import com.garvaza.tianhai.android.ui.ImmersiveBaseActivity;
import com.garvaza.tianhai.android.ui.games.board.GameBoardActivity;

import java.math.BigInteger;

public class AdsActivity extends ImmersiveBaseActivity {
    public static Intent createIntent(Context ctx,
                               BigInteger gameId, boolean postGameReview) {
        Intent intent = new Intent(ctx, AdsActivity.class);
        // These extra names travel unchanged to the board, because onCreate passes this intent's
        // whole extras bundle on.
        intent.putExtra("I_GAME_ID", gameId.intValue());
        intent.putExtra("I_ENDED_GAME_REVIEW", postGameReview);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ads);

        AdsService.get().loadAndShowAds(this, () -> {
            finish();
            // finish comes first, so this screen is gone from the back stack when the board opens.
            this.startActivity(GameBoardActivity.createIntent(getBaseContext(), getIntent().getExtras()));
        });
    }
}
