/*
 * Declares the gameplay calls to the game server as a Retrofit interface, which TianhaiApi creates
 * and fills with language and skey. Several requests share one script and differ only in which
 * fields they carry. init_game.php is sent either with r and lv or with un, and submit_turn.php
 * either with a full turn or with a cancel, pass or resign flag. Game ids are BigInteger and go
 * into the form as decimal text. Each call yields one Single decoded by the Gson converter, except
 * cancelTurn, which gets its body as a String.
 */
package com.garvaza.tianhai.android.service.network;

import com.garvaza.tianhai.android.model.Language;
import com.garvaza.tianhai.android.model.dto.gameplay.CenterString;
import com.garvaza.tianhai.android.model.dto.gameplay.GameResult;
import com.garvaza.tianhai.android.model.dto.gameplay.GameTurnsInfo;
import com.garvaza.tianhai.android.model.dto.gameplay.NewGame;
import com.garvaza.tianhai.android.model.dto.gameplay.SubmitTurnResponse;
import com.garvaza.tianhai.android.service.network.interceptor.TianHaiStatus;

import io.reactivex.Single;

import java.math.BigInteger;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface TianhaiGameplayRepository {

    /**
     * Random opponent: r carries useRandom and lv the level; TianhaiApi sends "yes" and t 0.
     */
    @FormUrlEncoded
    @POST("Web/init_game.php")
    Single<NewGame> initGame(@Field("r") String useRandom,
                             @Field("lang") Language lang,
                             @Field("lv") int level,
                             @Field("t") int type,
                             @Field("skey") String skey);

    /**
     * Named opponent on the same script: un replaces r and lv.
     */
    @FormUrlEncoded
    @POST("Web/init_game.php")
    Single<NewGame> initGameWith(@Field("un") String userName,
                                 @Field("lang") Language lang,
                                 @Field("t") int type,
                                 @Field("skey") String skey);

    /**
     * last is an Integer, so a null value makes Retrofit leave the field out; TianhaiApi sends 0.
     */
    @FormUrlEncoded
    @POST("Web/get_turns.php")
    Single<GameTurnsInfo> getGameTurnsInfo(@Field("g") BigInteger gameId,
                                         @Field("last") Integer last,
                                         @Field("lang") Language lang,
                                         @Field("skey") String skey);

    /**
     * TianhaiApi passes SubmitTurn values in exactly this parameter order, so a field added or
     * moved here must be matched at that call.
     */
    @FormUrlEncoded
    @POST("Web/submit_turn.php")
    Single<SubmitTurnResponse> submitTurn(@Field("up") String updatedPositions,
                                          @Field("p") String phrase,
                                          @Field("uc") String updatedCharacters,
                                          @Field("b") String backgroundPattern, // Not used. Should be ""
                                          @Field("gw") String usedGoldenWord,
                                          @Field("c") int charLeft,
                                          @Field("bp") String edgePattern, // Not used. Should be ""
                                          @Field("d") String duration, // Not used. Should be ""
                                          @Field("s") int score,
                                          @Field("rgw") String remindedGoldenWord,
                                          @Field("lang") Language lang,
                                          @Field("ts") String toolsStatus,
                                          @Field("g") BigInteger gameId,
                                          @Field("skey") String skey);

    /**
     * Sends only g, cancel, lang and skey to the turn script. The String result relies on the
     * scalars converter being registered before Gson.
     */
    @FormUrlEncoded
    @POST("Web/submit_turn.php")
    Single<String> cancelTurn(@Field("g") BigInteger gameId,
                              @Field("cancel") String cancel,
                              @Field("lang") Language lang,
                              @Field("skey") String skey);

    @FormUrlEncoded
    @POST("Web/get_center_string.php")
    Single<CenterString> getCenterString(@Field("g") BigInteger gameId,
                                         @Field("s") String txt, // "x" for request, "accept" for accept
                                         @Field("lang") Language lang,
                                         @Field("skey") String skey);

    @FormUrlEncoded
    @POST("Web/get_game_result.php")
    Single<GameResult> getGameResult(@Field("g") BigInteger gameId,
                                     @Field("last") Integer last, // Always 0
                                     @Field("skey") String skey);

    /**
     * pass, which TianhaiApi sets to "yes", ends the turn without a phrase but still sends the
     * reminded golden word.
     */
    @FormUrlEncoded
    @POST("Web/submit_turn.php")
    Single<SubmitTurnResponse> passTurn(@Field("g") BigInteger gameId,
                                        @Field("pass") String pass,
                                        @Field("rgw") String remindedGoldenWord,
                                        @Field("lang") Language lang,
                                        @Field("skey") String skey);

    /**
     * Sends the resign flag to the turn script with no turn data.
     */
    @FormUrlEncoded
    @POST("Web/submit_turn.php")
    Single<SubmitTurnResponse> resignTurn(@Field("g") BigInteger gameId,
                                          @Field("resign") String resign,
                                          @Field("lang") Language lang,
                                          @Field("skey") String skey);


    /**
     * Marks the ended game g as read; the reply is only a status.
     */
    @FormUrlEncoded
    @POST("Web/set_endgame_read.php")
    Single<TianHaiStatus> setEndedGameRead(@Field("g") BigInteger gameId,
                                           @Field("skey") String skey);
}
