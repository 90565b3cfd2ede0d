package com.garvaza.tianhai.android;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

import com.garvaza.tianhai.android.model.dto.SubmitTurn;
import com.garvaza.tianhai.android.model.dto.account.Login;
import com.garvaza.tianhai.android.service.AccountManager;
import com.garvaza.tianhai.android.service.network.TianhaiApi;
import com.garvaza.tianhai.android.service.network.notification.NotificationService;
import com.garvaza.tianhai.stub.GameServerStub;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;

import java.math.BigInteger;
import java.util.function.BooleanSupplier;

/**
 * Each test gets a new game server stand-in on a free port and the app pointed at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected GameServerStub server;

    @Before
    public void startServer() throws Exception {
        RxJavaPlugins.setErrorHandler(null);
        Schedulers.start();
        server = new GameServerStub(0);
        System.setProperty("tianhai.baseUrl", server.baseUrl());
    }

    /**
     * Robolectric leaves the test's screens alive: their polling and calls end with the schedulers.
     */
    @After
    public void stopServer() {
        RxJavaPlugins.reset();
        RxJavaPlugins.setErrorHandler(e -> { });
        Schedulers.shutdown();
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
     * Plays 海水 down from the centre phrase (水 on 128) as the current user.
     */
    protected static void playTurn(BigInteger gameId, int score) {
        SubmitTurn turn = new SubmitTurn();
        turn.setGameId(gameId);
        turn.setUpdatedPositions("128");
        turn.setUpdatedCharacters("水");
        turn.setPhrase("海水");
        turn.setScore(score);
        turn.setCharsLeft(86);
        api().submitTurn(turn).blockingGet();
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

    /**
     * Waits for a task stack the app starts at once (TaskStackBuilder), and gives all its intents, bottom first.
     */
    protected static Intent[] awaitTaskStack() {
        ShadowTaskStackInstrumentation instrumentation = Shadow.extract(ShadowInstrumentation.getInstrumentation());
        Intent[][] started = new Intent[1][];
        await(() -> (started[0] = instrumentation.getNextStartedTaskStack()) != null);
        return started[0];
    }

    /**
     * The oldest push the stand-in holds for the current user, or null when it answers NO_PUSH.
     */
    protected static String queuedPush() {
        try {
            return api().getPush().blockingGet().getPayload();
        } catch (RuntimeException e) {
            assertTrue(e.getCause() instanceof NotificationService.GetNoPushException);
            return null;
        }
    }

    /**
     * How many alert dialogs with this message the app has shown.
     */
    protected static long dialogsShown(String message) {
        return ShadowDialog.getShownDialogs().stream().filter(dialog -> dialog instanceof AlertDialog
                && message.equals(String.valueOf(shadowOf((AlertDialog) dialog).getMessage()))).count();
    }
}
