/*
 * Checks where LandingActivity sends the player: to the account screen when Storage holds no
 * session key, and to the game list when it holds one.
 */
package com.garvaza.tianhai.android.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.garvaza.tianhai.android.AppTestBase;
import com.garvaza.tianhai.android.service.persistence.Storage;
import com.garvaza.tianhai.android.ui.games.selectgame.SelectGameActivity;
import com.garvaza.tianhai.android.ui.general.AccountActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LandingActivityTest extends AppTestBase {

    @Test
    public void opensAccountWithoutSessionAndGameListWithOne() {
        Intent next = shadowOf(Robolectric.setupActivity(LandingActivity.class)).getNextStartedActivity();
        assertEquals(AccountActivity.class.getName(), next.getComponent().getClassName());

        // Any stored key is enough: this one came from no login, yet the game list opens.
        Storage.get().saveSkey("some-session");
        next = shadowOf(Robolectric.setupActivity(LandingActivity.class)).getNextStartedActivity();
        assertEquals(SelectGameActivity.class.getName(), next.getComponent().getClassName());
    }
}
