/*
 * Declares the account and profile calls to the game server as a Retrofit interface; TianhaiApi
 * turns it into a client with retrofit.create and fills in the language, skey and device token.
 * Every method sends a POST to a path under Web/, resolved against the base URL, and returns an
 * RxJava Single that emits one decoded response or an error. Most bodies are form-encoded fields;
 * uploadAvatar is the one multipart call. Responses are decoded into DTOs by the Gson converter,
 * except getPlayerJob, whose raw body TianhaiApi parses itself.
 */
package com.garvaza.tianhai.android.service.network;

import com.garvaza.tianhai.android.model.Language;
import com.garvaza.tianhai.android.model.dto.Config;
import com.garvaza.tianhai.android.model.dto.account.BattleSummary;
import com.garvaza.tianhai.android.model.dto.account.GameList;
import com.garvaza.tianhai.android.model.dto.account.Level;
import com.garvaza.tianhai.android.model.dto.account.Login;
import com.garvaza.tianhai.android.model.dto.account.PlayedFriends;
import com.garvaza.tianhai.android.model.dto.account.UserSetting;
import com.garvaza.tianhai.android.service.network.interceptor.TianHaiStatus;

import io.reactivex.Single;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

public interface TianhaiAccountRepository {

    /**
     * Takes only the language and no skey, so TianhaiApi can call it before anyone has logged in.
     */
    @FormUrlEncoded
    @POST("Web/get_config.php")
    Single<Config> getConfig(@Field("lang") Language lang);

    /**
     * TianhaiApi sends is_dummy_user 0 and device_type "2"; the Login it gets back is passed to
     * AccountManager.login.
     */
    @FormUrlEncoded
    @POST("Web/register.php")
    Single<Login> register(@Field("username") String username,
                           @Field("email") String email,
                           @Field("is_dummy_user") int isDummyUser,
                           @Field("lang") Language lang,
                           @Field("pwd") String password,
                           @Field("device_token") String deviceToken,
                           @Field("device_type") String deviceType);

    /**
     * Returns the same Login as register, for OAuth accounts: TianhaiApi passes oauth_type 4 and a
     * headimgurl built from the OAuth user id. device_type is an int here but reaches the form as
     * the same text "2".
     */
    @FormUrlEncoded
    @POST("Web/register_fbuser.php")
    Single<Login> thirdPartyRegister(@Field("username") String username,
                                     @Field("email") String email,
                                     @Field("oauth_type") int oauthType,
                                     @Field("oauth_token") String oauthToken,
                                     @Field("is_dummy_user") int isDummyUser,
                                     @Field("oauth_user_id") String oauthUserId,
                                     @Field("device_token") String deviceToken,
                                     @Field("device_type") int deviceType,
                                     @Field("headimgurl") String headImgUrl);

    /**
     * One endpoint serves both kinds of login: TianhaiApi either fills pwd and sends oauth_type 0
     * with empty oauth fields, or sends an empty pwd with oauth_type 4. Both of its callers send
     * skey as an empty string.
     */
    @FormUrlEncoded
    @POST("Web/login.php")
    Single<Login> login(@Field("username") String username,
                        @Field("is_dummy_user") int isDummyUser,
                        @Field("lang") Language lang,
                        @Field("pwd") String password,
                        @Field("device_token") String deviceToken,
                        @Field("skey") String skey,
                        @Field("device_type") int deviceType,
                        @Field("oauth_type") int oauthType,
                        @Field("oauth_token") String oauthToken,
                        @Field("oauth_user_id") String oauthUserId); // Facebook user id

    /**
     * device_type is a String here; TianhaiApi sends "2", as it does for register.
     */
    @FormUrlEncoded
    @POST("Web/logout.php")
    Single<TianHaiStatus> logout(@Field("lang") Language lang,
                                 @Field("device_token") String token,
                                 @Field("skey") String skey,
                                 @Field("device_type") String deviceType);

    /**
     * Field names are single letters; TianhaiApi always sends d as 0.
     */
    @FormUrlEncoded
    @POST("Web/forgot_password_handler.php")
    Single<TianHaiStatus> forgetPassword(@Field("u") String emailOrUsername,
                                         @Field("d") int isDummy,
                                         @Field("lang") Language lang);

    /**
     * newuser is the text "1" or "0", which TianhaiApi maps from a boolean.
     */
    @FormUrlEncoded
    @POST("Web/get_game_list.php")
    Single<GameList> getGameList(@Field("newuser") String newUser,
                                 @Field("skey") String skey);

    /**
     * Returns the raw body instead of a DTO, so the Gson converter is bypassed; TianhaiApi.getJob
     * reads it as a string and parses it with PlayerJob.fromJson.
     */
    @FormUrlEncoded
    @POST("Web/get_job.php")
    Single<ResponseBody> getPlayerJob(@Field("lang") Language lang,
                               @Field("skey") String skey);

    @FormUrlEncoded
    @POST("Web/get_played_friends.php")
    Single<PlayedFriends> getPlayedFriends(@Field("skey") String skey);

    /**
     * TianhaiApi always sends t as 0.
     */
    @FormUrlEncoded
    @POST("Web/get_level.php")
    Single<Level> getLevel(@Field("t") int type,
                           @Field("lang") Language lang,
                           @Field("skey") String skey);

    @FormUrlEncoded
    @POST("Web/get_user_settings.php")
    Single<UserSetting> getUserSetting(@Field("skey") String skey);

    @Multipart
    @POST("Web/upload_avatar.php")
    Single<TianHaiStatus> uploadAvatar(@Part MultipartBody.Part photo,
                                       @Part("skey") RequestBody skey);

    /**
     * t is "pwd" or "accept_push", as chosen in TianhaiApi.updateUserSetting, and v carries the
     * new value as text.
     */
    @FormUrlEncoded
    @POST("Web/update_user_settings")
    Single<TianHaiStatus> updateUserSetting(@Field("t") String settingType,
                                            @Field("v") String value,
                                            @Field("lang") Language lang,
                                            @Field("skey") String skey);
    /**
     * j is the numeric job id, sent as decimal text.
     */
    @FormUrlEncoded
    @POST("Web/update_user_job.php")
    Single<TianHaiStatus> chooseJob(@Field("j") int jobId,
                                    @Field("lang") Language lang,
                                    @Field("skey") String skey);

    @FormUrlEncoded
    @POST("Web/get_battle_summary.php")
    Single<BattleSummary> getBattleSummary(@Field("skey") String skey);
}
