package com.garvaza.tianhai.android;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.garvaza.tianhai.android.model.dto.account.Login;
import com.garvaza.tianhai.android.service.AccountManager;
import com.garvaza.tianhai.android.service.AdsService;
import com.garvaza.tianhai.android.service.GameRequestManager;
import com.garvaza.tianhai.android.service.InAppReviewService;
import com.garvaza.tianhai.android.service.network.TianhaiApi;
import com.garvaza.tianhai.android.service.network.notification.NotificationService;
import com.garvaza.tianhai.android.service.persistence.Storage;
import com.garvaza.tianhai.stub.GameServerStub;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.math.BigInteger;
import java.util.function.BooleanSupplier;

/**
 * Each test gets a new game server stand-in on a free port, the app pointed at it, and the app's
 * singletons made anew (Robolectric keeps static fields between tests).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected GameServerStub server;

    @Before
    public void startServer() throws Exception {
        server = new GameServerStub(0);
        System.setProperty("tianhai.baseUrl", server.baseUrl());
        for (Class<?> c : new Class<?>[]{TianhaiApi.class, Storage.class, AccountManager.class,
                GameRequestManager.class, InAppReviewService.class, AdsService.class}) {
            ReflectionHelpers.setStaticField(c, "instance", null);
        }
        ReflectionHelpers.setStaticField(NotificationService.class, "gameRequestManager", GameRequestManager.get());
        ReflectionHelpers.setStaticField(NotificationService.class, "accountManager", AccountManager.get());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    protected static TianhaiApi api() {
        return TianhaiApi.get();
    }

    /**
     * Registers a user (password "pw") through the app's API; its session becomes the current one.
     */
    protected static Login register(String name) {
        return api().register(name, name + "@mail.test", "pw").blockingGet();
    }

    protected static void use(Login login) {
        AccountManager.get().login(login);
    }

    /**
     * A game that first asks second to play, started on its centre phrase; first is current.
     */
    protected static BigInteger startGame(Login first, String secondName) {
        use(first);
        BigInteger gameId = api().initGameWithPlayer(secondName).blockingGet().getGameId();
        api().requestStartingGame(gameId).blockingGet();
        return gameId;
    }

    /**
     * Runs the main looper until the condition holds, for at most ten seconds.
     */
    protected static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("condition not met in time");
    }

    /**
     * Waits for an activity the app starts: the last one started that was not awaited yet.
     */
    protected static Intent awaitStarted() {
        Intent[] started = new Intent[1];
        await(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return started[0];
    }
}
