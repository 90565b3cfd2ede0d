/*
 * Wraps the game server's calls behind one shared object. The constructor builds an OkHttp client
 * and a Retrofit instance, and creates the four repository interfaces from them. Each public
 * method calls one repository method and adds the language from getLang, the skey read from
 * Storage when the method is called and, where needed, the Firebase device token. The request is
 * then moved onto the RxJava io scheduler. Login and registration results go to
 * AccountManager.login on success, and callers subscribe to the returned Single and choose where
 * to observe it.
 */
package com.garvaza.tianhai.android.service.network;

import android.net.Uri;
import android.util.Log;

import com.garvaza.tianhai.android.model.Language;
import com.garvaza.tianhai.android.model.dto.Config;
import com.garvaza.tianhai.android.model.dto.SubmitTurn;
import com.garvaza.tianhai.android.model.dto.account.BattleSummary;
import com.garvaza.tianhai.android.model.dto.account.GameList;
import com.garvaza.tianhai.android.model.dto.account.Level;
import com.garvaza.tianhai.android.model.dto.account.Login;
import com.garvaza.tianhai.android.model.dto.account.PlayedFriends;
import com.garvaza.tianhai.android.model.dto.account.PlayerJob;
import com.garvaza.tianhai.android.model.dto.account.UserSetting;
import com.garvaza.tianhai.android.model.dto.gameplay.CenterString;
import com.garvaza.tianhai.android.model.dto.gameplay.GameResult;
import com.garvaza.tianhai.android.model.dto.gameplay.GameTurnsInfo;
import com.garvaza.tianhai.android.model.dto.gameplay.NewGame;
import com.garvaza.tianhai.android.model.dto.gameplay.SubmitTurnResponse;
import com.garvaza.tianhai.android.model.dto.messaging.Msgs;
import com.garvaza.tianhai.android.model.dto.messaging.PayloadWrapper;
import com.garvaza.tianhai.android.service.AccountManager;
import com.garvaza.tianhai.android.service.network.interceptor.PrettyHttpLogger;
import com.garvaza.tianhai.android.service.network.interceptor.ThrowWrongStatusErrorAndJsonConvectorInterceptor;
import com.garvaza.tianhai.android.service.network.interceptor.TianHaiStatus;
import com.garvaza.tianhai.android.service.persistence.Storage;
import com.flurry.android.FlurryAgent;
import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.math.BigInteger;
import java.util.Locale;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class TianhaiApi {
    private static final String TAG = TianhaiApi.class.getName();

    /**
     * Both singletons are fetched once, when this object is built, and reused for every call.
     */
    private Storage storage = Storage.get();
    private AccountManager accountManager = AccountManager.get();

    private TianhaiAccountRepository accountRepo;
    private TianhaiGameplayRepository gameplayRepo;
    private TianhaiMessagingRepository messagingRepo;
    private TianhaiAdsRepository adsRepo;

    /**
     * Returns the shared instance, creating it on the first call; the public constructor can still
     * build separate instances, each with its own client.
     */
    public static TianhaiApi get() {
        if (instance == null) {
            instance = new TianhaiApi();
        }
        return instance;
    }

    public TianhaiApi() {
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor(new PrettyHttpLogger());
        // Request bodies carry passwords and session keys, so they are not logged
        logging.setLevel(HttpLoggingInterceptor.Level.BASIC);

        // The logger is added first, so it is the outermost interceptor: it sees each request
        // before the status interceptor does, and each response after it.
        OkHttpClient client = new OkHttpClient().newBuilder()
                .addInterceptor(logging)
                .addInterceptor(new ThrowWrongStatusErrorAndJsonConvectorInterceptor())
                .build();
        // LOWER_CASE_WITH_UNDERSCORES maps a Java field such as gameId to the JSON key game_id
        // when DTOs are decoded.
        Gson gson = new GsonBuilder()
                .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
                .create();
        // Retrofit requires the base URL to end with '/'. Repository paths ("Web/...") are
        // resolved relative to it. The system property tianhai.baseUrl points the app at another
        // server. Scalars come before Gson so that cancelTurn gets its body as a String.
        Retrofit retrofit = new Retrofit.Builder()
                .client(client)
                .baseUrl(System.getProperty("tianhai.baseUrl", "https://api.game-server.example/"))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build();

        // Each create call returns a proxy that builds requests from the interface annotations;
        // all four proxies share the client, converters and base URL set above.
        accountRepo = retrofit.create(TianhaiAccountRepository.class);
        gameplayRepo = retrofit.create(TianhaiGameplayRepository.class);
        messagingRepo = retrofit.create(TianhaiMessagingRepository.class);
        adsRepo = retrofit.create(TianhaiAdsRepository.class);
    }

    public Single<Config> getConfig() {
        return accountRepo.getConfig(getLang())
                .subscribeOn(Schedulers.io());
    }

    /**
     * Names the settings that updateUserSetting accepts; each one maps to a server t value there.
     */
    public enum UserSettingUpdateType {
        password,
        acceptPush
    }

    /**
     * The literal 0 is is_dummy_user and "2" is device_type. doOnSuccess runs AccountManager.login
     * on the io thread before the Login reaches the subscriber, and an error skips it.
     */
    public Single<Login> register(String username, String email, String password) {
        return accountRepo.register(username, email, 0, getLang(), password, getDeviceToken(), "2")
                .subscribeOn(Schedulers.io())
                .doOnSuccess(login -> accountManager.login(login));
    }

    public Single<Login> facebookRegister(String username, String email, String oauthToken, String oauthUserId) {
        return accountRepo.thirdPartyRegister(username, email, 4, oauthToken, 0, oauthUserId, getDeviceToken(), 2
                , "https://graph.facebook.com/" + oauthUserId + "/picture?type=normal")
                .subscribeOn(Schedulers.io())
                .doOnSuccess(login -> accountManager.login(login));
    }

    /**
     * Password login: skey and the three oauth text fields are sent empty, with oauth_type 0 and
     * device_type 2.
     */
    public Single<Login> login(String usernameOrEmail, String password) {
        return accountRepo.login(usernameOrEmail, 0, getLang(), password, getDeviceToken(), "", 2, 0, "", "")
                .subscribeOn(Schedulers.io())
                .doOnSuccess(login -> accountManager.login(login));
    }

    /**
     * OAuth login on the same endpoint: pwd is empty and oauth_type is 4, the same value
     * facebookRegister uses.
     */
    public Single<Login> facebookLogin(String username, String oauthToken, String oauthUserId) {
        return accountRepo.login(username, 0, getLang(), "", getDeviceToken(), "", 2, 4, oauthToken, oauthUserId)
                .subscribeOn(Schedulers.io())
                .doOnSuccess(login -> accountManager.login(login));
    }

    /**
     * Only notifies the server; nothing here clears Storage or AccountManager.
     */
    public Single<TianHaiStatus> logout() {
        return accountRepo.logout(getLang(), getDeviceToken(), storage.getSkey(), "2")
                .subscribeOn(Schedulers.io());
    }

    public Single<TianHaiStatus> forgetPassword(String emailOrUsername) {
        return accountRepo.forgetPassword(emailOrUsername, 0, getLang())
                .subscribeOn(Schedulers.io());
    }

    /**
     * The boolean travels as the text "1" or "0".
     */
    public Single<GameList> getGameList(boolean newUser) {
        return accountRepo.getGameList(newUser ? "1" : "0", storage.getSkey())
                .subscribeOn(Schedulers.io());
    }

    /**
     * The body is read once with string(), which consumes it, then logged and parsed.
     * RxJava2CallAdapterFactory.create() runs the call synchronously on the subscribing thread, so
     * subscribeOn(io) also puts the read and the parse on io. An exception from either becomes an
     * error of the Single.
     */
    public Single<PlayerJob> getJob() {
        return accountRepo.getPlayerJob(getLang(), storage.getSkey())
                .map(response -> {
                    String json = response.string();
                    Log.d(TAG, json);
                    return PlayerJob.fromJson(json);
                })
                .subscribeOn(Schedulers.io());
    }

    public Single<PlayedFriends> getPlayedFriends() {
        return accountRepo.getPlayedFriends(storage.getSkey())
                .subscribeOn(Schedulers.io());
    }

    public Single<Level> getLevel() {
        return accountRepo.getLevel(0, getLang(), storage.getSkey())
                .subscribeOn(Schedulers.io());
    }

    public Single<UserSetting> getUserSetting() {
        return accountRepo.getUserSetting(storage.getSkey())
                .subscribeOn(Schedulers.io());
    }

    public Single<TianHaiStatus> uploadAvatar(Uri uri) {
        // The file is located by uri.getPath(), so the Uri must hold a local file path. The part
        // is always named photo, with filename photo.png and type image/png, whatever the file
        // holds, and OkHttp reads the file only when it writes the body.
        File file = new File(uri.getPath());
        MultipartBody.Part filePart = MultipartBody.Part.createFormData("photo",
                        "photo.png",
                RequestBody.create(MediaType.parse("image/png"), file));
        // skey goes as its own text/plain part because a multipart request has no form fields.
        RequestBody skey = RequestBody.create(MediaType.parse("text/plain"), storage.getSkey());
        return accountRepo.uploadAvatar(filePart, skey)
                .subscribeOn(Schedulers.io());
    }

    /**
     * Input is checked while the request is being built, before any Single exists, so an
     * IllegalArgumentException reaches the caller directly rather than through onError. A null
     * type throws NullPointerException from the switch.
     */
    public Single<TianHaiStatus> updateUserSetting(UserSettingUpdateType type, String value) {
        String settingType = null;
        switch (type) {
            case password:
                settingType = "pwd";
                break;
            case acceptPush:
                // acceptPush accepts only "1" or "0"; password takes any value unchecked.
                if ("1".equals(value) || "0".equals(value)) {
                    settingType = "accept_push";
                } else {
                    throw new IllegalArgumentException("Must be a valid value for acceptPush");
                }
                break;
            // Reached only by a constant not listed above; both current constants are handled.
            default:
                throw new IllegalArgumentException("Must be a valid type");
        }
        return accountRepo.updateUserSetting(settingType, value, getLang(), storage.getSkey())
                .subscribeOn(Schedulers.io());
    }

    public Single<TianHaiStatus> chooseJob(int jobId) {
        return accountRepo.chooseJob(jobId, getLang(), storage.getSkey())
                .subscribeOn(Schedulers.io());
    }

    public Single<BattleSummary> getBattleSummary() {
        return accountRepo.getBattleSummary(storage.getSkey())
                .subscribeOn(Schedulers.io());
    }

    public Single<PayloadWrapper> getPush() {
        return messagingRepo.getPush(storage.getSkey())
                .subscribeOn(Schedulers.io());
    }

    /**
     * A null pushKey is answered at once with a local "ok" body, so no request is sent and nothing
     * runs on io. Any other key is acknowledged to the server.
     */
    public Single<ResponseBody> pushReceived(String pushKey) {
        if (pushKey == null) {
            return Single.just(ResponseBody.create("ok", MediaType.get("text/plain")));
        }
        return messagingRepo.pushReceived(pushKey, getLang(), storage.getSkey())
                .subscribeOn(Schedulers.io());
    }

    public Single<Msgs> getMsgs(BigInteger gameId) {
        return messagingRepo.getMsgs(gameId, getLang(), storage.getSkey())
                .subscribeOn(Schedulers.io());
    }

    public Single<TianHaiStatus> sendMsg(BigInteger gameId, String msg) {
        return messagingRepo.sendMsg(gameId, msg, getLang(), storage.getSkey())
                .subscribeOn(Schedulers.io());
    }

    /**
     * The analytics event is logged when this method runs, even if the Single is never subscribed
     * or later fails. r is "yes" and t is 0.
     */
    public Single<NewGame> initGameWithRandomPlayer(int level) {
        FlurryAgent.logEvent("RandomUser");
        return gameplayRepo.initGame("yes", getLang(), level, 0, storage.getSkey())
                .subscribeOn(Schedulers.io());
    }

    /**
     * Uses the same init_game.php script, with the opponent's username in place of r and lv.
     */
    public Single<NewGame> initGameWithPlayer(String username) {
        FlurryAgent.logEvent("AppointedUser");
        return gameplayRepo.initGameWith(username, getLang(), 0, storage.getSkey())
                .subscribeOn(Schedulers.io());
    }

    /**
     * acceptStartingGame below makes the same call with "accept" in place of "x".
     */
    public Single<CenterString> requestStartingGame(BigInteger gameId) {
        return gameplayRepo.getCenterString(gameId, "x", getLang(), storage.getSkey())
                .subscribeOn(Schedulers.io());
    }

    public Single<CenterString> acceptStartingGame(BigInteger gameId) {
        return gameplayRepo.getCenterString(gameId, "accept", getLang(), storage.getSkey())
                .subscribeOn(Schedulers.io());
    }

    /**
     * last is always sent as 0.
     */
    public Single<GameTurnsInfo> getTurnsInfo(BigInteger gameId) {
        return gameplayRepo.getGameTurnsInfo(gameId, 0, getLang(), storage.getSkey())
                .subscribeOn(Schedulers.io());
    }

    /**
     * Copies each SubmitTurn value into its form field in the repository's parameter order. Most
     * of these are Strings, so a value moved to the wrong position would still compile but be sent
     * under the wrong key.
     */
    public Single<SubmitTurnResponse> submitTurn(SubmitTurn turn) {
        return gameplayRepo.submitTurn(turn.getUpdatedPositions(),
                turn.getPhrase(),
                turn.getUpdatedCharacters(),
                "", // backgroundPattern is not used
                turn.getUsedGoldenWord(),
                turn.getCharsLeft(),
                "", // edgePattern is not used
                "", // duration is not used
                turn.getScore(),
                turn.getRemindedGoldenWord(),
                getLang(),
                turn.getToolsStatus(),
                turn.getGameId(),
                storage.getSkey())
                .subscribeOn(Schedulers.io());
    }

    /**
     * Same submit_turn.php script as submitTurn, sent with pass set to "yes" and the reminded
     * golden word.
     */
    public Single<SubmitTurnResponse> passTurn(BigInteger gameId, String remindedGoldenWord) {
        return gameplayRepo.passTurn(gameId, "yes", remindedGoldenWord, getLang(), storage.getSkey())
                .subscribeOn(Schedulers.io());
    }

    /**
     * Same script with cancel set to "yes"; the body comes back as plain text rather than a DTO.
     */
    public Single<String> cancelTurn(BigInteger gameId) {
        return gameplayRepo.cancelTurn(gameId, "yes", getLang(), storage.getSkey())
                .subscribeOn(Schedulers.io());
    }

    /**
     * Sends resign set to "yes" to the submit script, with no turn data.
     */
    public Single<SubmitTurnResponse> resignTurn(BigInteger gameId) {
        return gameplayRepo.resignTurn(gameId, "yes", getLang(), storage.getSkey())
                .subscribeOn(Schedulers.io());
    }

    /**
     * last is always sent as 0.
     */
    public Single<GameResult> getGameResult(BigInteger gameId) {
        return gameplayRepo.getGameResult(gameId, 0, storage.getSkey())
                .subscribeOn(Schedulers.io());
    }

    public Single<TianHaiStatus> setEndedGameRead(BigInteger gameId) {
        return gameplayRepo.setEndedGameRead(gameId, storage.getSkey())
                .subscribeOn(Schedulers.io());
    }

    /**
     * true sends the action "served" and false sends "moved".
     */
    public Single<TianHaiStatus> updateAdsWatch(boolean watched) {
        String action;
        if (watched) {
            action = "served";
        } else {
            action = "moved";
        }
        return adsRepo.updateAdsWatch(action, storage.getSkey(), getLang())
                .subscribeOn(Schedulers.io());
    }

    /**
     * Appends the decimal id to the CDN path: 42 gives .../upload/avatar_42. A null id throws
     * NullPointerException.
     */
    public static String buildAvatarUrl(BigInteger userId) {
        return "https://cdn.game-server.example/upload/avatar_" + userId.toString();
    }

    /**
     * Set by get() on its first call.
     */
    private static TianhaiApi instance;

    /**
     * Always returns Language.TC, so every request carries the same lang and getLocale always
     * yields TRADITIONAL_CHINESE.
     */
    private Language getLang() {
        return Language.TC;
    }

    public Locale getLocale() {
        // Reads the language through get(), the shared instance, not this one; SC would give
        // SIMPLIFIED_CHINESE and any other value gives TRADITIONAL_CHINESE.
        return get().getLang() == Language.SC ? Locale.SIMPLIFIED_CHINESE : Locale.TRADITIONAL_CHINESE;
    }

    /**
     * Returns the token saved by TianhaiFirebaseMessagingService.onNewToken, read from Storage on
     * each call.
     */
    private String getDeviceToken() {
        return storage.getFirebaseToken();
    }
}
