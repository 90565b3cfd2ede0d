/*
 * Declares the Retrofit calls for in-game chat and push notifications. Each is a form-encoded POST
 * whose fields are named by the @Field values, and each returns a Single that emits one parsed
 * reply or an error. Every call sends skey, and the chat calls also send the game id and language.
 */
package com.garvaza.tianhai.android.service.network;

import com.garvaza.tianhai.android.model.Language;
import com.garvaza.tianhai.android.model.dto.messaging.Msgs;
import com.garvaza.tianhai.android.model.dto.messaging.PayloadWrapper;
import com.garvaza.tianhai.android.service.network.interceptor.TianHaiStatus;

import io.reactivex.Single;

import java.math.BigInteger;

import okhttp3.ResponseBody;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface TianhaiMessagingRepository {
    @FormUrlEncoded
    @POST("Web/get_message_list.php")
    Single<Msgs> getMsgs(@Field("g") BigInteger gameId, @Field("lang") Language language, @Field("skey") String skey);

    @FormUrlEncoded
    @POST("Web/send_message.php")
    Single<TianHaiStatus> sendMsg(@Field("g") BigInteger gameId, @Field("m") String msg, @Field("lang") Language language, @Field("skey") String skey);

    @FormUrlEncoded
    @POST("Web/get_push.php")
    Single<PayloadWrapper> getPush(@Field("skey") String skey);

    @FormUrlEncoded
    @POST("Web/push_received.php")
    Single<ResponseBody> pushReceived(@Field("push_key") String pushKey, @Field("lang") Language language, @Field("skey") String skey);


}
