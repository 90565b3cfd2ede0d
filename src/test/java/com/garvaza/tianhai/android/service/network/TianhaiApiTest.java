/*
 * Exercises TianhaiApi calls end to end against the test base's server: each test registers
 * accounts with register, switches between them with use, and blocks on every Rx result with
 * blockingGet. Results are checked both in the server's answers and in the local Storage and
 * AccountManager state. The last test drives ThrowWrongStatusErrorAndJsonConvectorInterceptor
 * without a network through call, showing which response statuses it lets through and which
 * failure each other kind of body raises.
 */
package com.garvaza.tianhai.android.service.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import com.garvaza.tianhai.android.AppTestBase;
import com.garvaza.tianhai.android.model.dto.account.BattleSummary;
import com.garvaza.tianhai.android.model.dto.account.Level;
import com.garvaza.tianhai.android.model.dto.account.Login;
import com.garvaza.tianhai.android.model.dto.account.Tier;
import com.garvaza.tianhai.android.service.AccountManager;
import com.garvaza.tianhai.android.service.network.TianhaiApi.UserSettingUpdateType;
import com.garvaza.tianhai.android.service.network.interceptor.ThrowWrongStatusErrorAndJsonConvectorInterceptor;
import com.garvaza.tianhai.android.service.network.notification.NotificationService;
import com.garvaza.tianhai.android.service.persistence.Storage;

import org.junit.Test;

import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.file.Files;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class TianhaiApiTest extends AppTestBase {

    @Test
    public void playerJobIsChosenAndRead() {
        register("ann");
        api().chooseJob(2).blockingGet();
        // The chosen id comes back with its name: job 2 is the one named Poet.
        assertEquals(2, api().getJob().blockingGet().getJobId());
        assertEquals("Poet", api().getJob().blockingGet().getJobName());
    }

    @Test
    public void levelFollowsTheScoresPlayed() {
        register("bob");
        Login ann = register("ann");
        BigInteger gameId = startGame(ann, "bob");
        // One turn worth 120 points by ann takes her to level 2, and the level's score equals the
        // 120 played.
        playTurn(gameId, 120);
        Level level = api().getLevel().blockingGet();
        assertEquals(2, level.getLevel());
        assertEquals(120, level.getScore());
    }

    @Test
    public void userSettingsAreReadAndUpdated() {
        register("ann");
        // A new account starts with acceptPush as the string "1", and "0" turns it off.
        assertEquals("1", api().getUserSetting().blockingGet().getAcceptPush());
        api().updateUserSetting(UserSettingUpdateType.acceptPush, "0").blockingGet();
        assertEquals("0", api().getUserSetting().blockingGet().getAcceptPush());
        // A password changed through the settings call is checked by logging in with it.
        api().updateUserSetting(UserSettingUpdateType.password, "secret").blockingGet();
        assertNotNull(api().login("ann", "secret").blockingGet().getSkey());
        // No blockingGet is needed here: a value other than the accepted ones is rejected with
        // IllegalArgumentException when the call is built, before any request.
        assertThrows(IllegalArgumentException.class, () -> api().updateUserSetting(UserSettingUpdateType.acceptPush, "yes"));
    }

    @Test
    public void avatarIsUploaded() throws IOException {
        register("ann");
        File photo = File.createTempFile("avatar", ".png");
        Files.write(photo.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G'});
        assertEquals("OK", api().uploadAvatar(Uri.fromFile(photo)).blockingGet().getStatus());
    }

    @Test
    public void battleSummaryCountsEndedGames() {
        Login bob = register("bob");
        Login ann = register("ann");
        // startGame leaves ann as the current user, so she resigns and takes the loss; bob's win
        // only shows once use switches to him.
        api().resignTurn(startGame(ann, "bob")).blockingGet();
        BattleSummary annSummary = api().getBattleSummary().blockingGet();
        assertEquals(1, annSummary.getLose());
        use(bob);
        assertEquals(1, api().getBattleSummary().blockingGet().getWin());
    }

    @Test
    public void logoutEndsTheSessionAndClearsIt() {
        register("ann");
        String skey = Storage.get().getSkey();
        assertEquals("OK", api().logout().blockingGet().getStatus());
        // The server call and the local logout are separate steps: the first ends the session on
        // the server, the second clears the stored key and the current user id.
        AccountManager.get().logout();
        assertEquals("", Storage.get().getSkey());
        assertEquals(BigInteger.ZERO, AccountManager.get().getCurrentUserId());
        // Putting the old key back shows that the server itself no longer accepts it, rather than
        // the client merely lacking a key; the failure reaches blockingGet as a RuntimeException
        // carrying the status.
        Storage.get().saveSkey(skey);
        Throwable error = assertThrows(RuntimeException.class, () -> api().getLevel().blockingGet());
        assertTrue(error.getMessage().contains("SESSION_NOT_FOUND"));
    }

    @Test
    public void facebookRegisterThenLogin() {
        Login registered = api().facebookRegister("fay", "fay@mail.test", "token", "fb-7").blockingGet();
        // Clearing the key first proves that facebookLogin itself stores the new session key.
        Storage.get().clearSkey();
        Login login = api().facebookLogin("fay", "token", "fb-7").blockingGet();
        assertEquals(registered.getUid(), login.getUid());
        assertEquals(login.getSkey(), Storage.get().getSkey());
    }

    @Test
    public void cancelWithdrawsAGameNotYetPlayed() {
        register("bob");
        BigInteger gameId = startGame(register("ann"), "bob");
        assertTrue(api().cancelTurn(gameId).blockingGet().contains("CANCELED"));
        // A canceled game is in neither list, the opponent's-turn one or the player's own.
        assertTrue(api().getGameList(false).blockingGet().getOpponentTurnGames().isEmpty()
                && api().getGameList(false).blockingGet().getYourTurnGames().isEmpty());
    }

    @Test
    public void configTiersAreKeptInStorage() {
        register("ann");
        List<Tier> tiers = api().getConfig().blockingGet().getTiers();
        Storage.get().saveConfigTiers(tiers);
        // The round trip through Storage is checked with List.equals, which compares the Tier
        // elements by their equals.
        assertEquals(tiers, Storage.get().getConfigTiers());
    }

    @Test
    public void statusInterceptorPassesAcceptedStatusesOnly() throws IOException {
        // Each of these bodies passes unchanged: status OK with other fields, OK.FB, CANCELED, and
        // even a bare OK that is not JSON.
        for (String body : new String[]{"{\"status\":\"OK\",\"x\":1}", "{\"status\":\"OK.FB\"}", "OK", "{\"status\":\"CANCELED\"}"}) {
            assertEquals(body, call("Web/login.php", body));
        }
        // A body with no status field passes on the get_config path.
        assertEquals("{\"tiers\":[]}", call("Web/get_config.php", "{\"tiers\":[]}"));
        // On the get_push path a NO_PUSH status raises the notification service's own exception
        // type.
        assertThrows(NotificationService.GetNoPushException.class, () -> call("Web/get_push.php", "{\"status\":\"NO_PUSH\"}"));
        IOException error = assertThrows(IOException.class, () -> call("Web/login.php", "{\"status\":\"WRONG_PASSWORD\"}"));
        // Any other status fails as an IOException whose message is the parsed status object's
        // string form.
        assertEquals("TianHaiStatus(status=WRONG_PASSWORD)", error.getMessage());
        error = assertThrows(IOException.class, () -> call("Web/login.php", ""));
        // An empty body can't be parsed; that failure is a plain IOException, not the no-push
        // type.
        assertTrue(error.getMessage().startsWith("Can't parse"));
        assertFalse(error instanceof NotificationService.GetNoPushException);
    }

    /**
     * The body as the interceptor hands it on, from a response made without a network.
     */
    private static String call(String path, String body) throws IOException {
        // Interceptors run in the order added, so the status interceptor wraps the lambda after
        // it. The lambda answers with a 200 JSON response and never calls proceed, so no request
        // leaves the process.
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(new ThrowWrongStatusErrorAndJsonConvectorInterceptor())
                .addInterceptor(chain -> new Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1)
                        .code(200).message("OK").body(ResponseBody.create(body, MediaType.get("application/json"))).build())
                .build();
        // Only the path of the url matters to the interceptor; try-with-resources closes the
        // response once its body is read.
        try (Response response = client.newCall(new Request.Builder().url("http://localhost/" + path).build()).execute()) {
            return response.body().string();
        }
    }
}
