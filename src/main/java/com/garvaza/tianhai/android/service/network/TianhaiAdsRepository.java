/*
 * Declares the single ad-tracking call as a Retrofit interface; TianhaiApi creates it and sends
 * the action together with the skey and language.
 */
package com.garvaza.tianhai.android.service.network;

import com.garvaza.tianhai.android.model.Language;
import com.garvaza.tianhai.android.service.network.interceptor.TianHaiStatus;

import io.reactivex.Single;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface TianhaiAdsRepository {
    /**
     * action is "served" or "moved", as picked by TianhaiApi.updateAdsWatch.
     */
    @FormUrlEncoded
    @POST("Web/update_user_ad_watch.php")
    Single<TianHaiStatus> updateAdsWatch(@Field("action") String action,
                                         @Field("skey") String skey,
                                         @Field("lang") Language lang);
}
