/*
 * Receives Firebase Cloud Messaging callbacks. Each new registration token is stored, so
 * TianhaiApi can send it as device_token. Each data message is decoded, handled by
 * NotificationService and then acknowledged to the server.
 */
package com.garvaza.tianhai.android.service.network;

import android.util.Log;

import com.garvaza.tianhai.android.model.dto.messaging.Payload;
import com.garvaza.tianhai.android.service.network.notification.NotificationService;
import com.garvaza.tianhai.android.service.persistence.Storage;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;

import io.reactivex.android.schedulers.AndroidSchedulers;

public class TianhaiFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = TianhaiFirebaseMessagingService.class.getName();

    @Override
    public void onNewToken(String token) {
        Storage.get().saveFirebaseToken(token);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            // The payload is JSON text under the single key "data". It is decoded with a plain
            // Gson that has no naming policy, so its keys must match Payload's field names
            // exactly.
            String dataJsonStr = remoteMessage.getData().get("data");
            Log.d(TAG, "data: " + dataJsonStr);
            Payload payload = new Gson().fromJson(dataJsonStr, Payload.class);
            // The payload is handled before the acknowledgement is sent; the empty subscribe
            // handlers ignore both the ack's result and any error.
            NotificationService.handle(this, payload, null);
            // Ack received push
            TianhaiApi.get().pushReceived(payload.getPushKey())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(response -> {}, throwable -> {});
        }
        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            Log.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
        }
    }
}
