/*
 * Keeps the incoming game requests of each user in Storage, behind a lazily created singleton.
 * saveNewRequest turns a push payload into a GameRequest. The other two methods read a user's
 * stored requests or delete one of them by game id.
 */
package com.garvaza.tianhai.android.service;

import android.content.Context;

import com.garvaza.tianhai.android.R;
import com.garvaza.tianhai.android.model.dto.messaging.GameRequest;
import com.garvaza.tianhai.android.model.dto.messaging.Payload;
import com.garvaza.tianhai.android.service.persistence.Storage;

import java.math.BigInteger;
import java.util.List;

public class GameRequestManager {

    private static GameRequestManager instance;

    public static GameRequestManager get() {
        if (instance == null) {
            instance = new GameRequestManager();
        }
        return instance;
    }

    private Storage storage = Storage.get();

    public void saveNewRequest(Context context, BigInteger userId, Payload payload) {
        BigInteger gameId = payload.getGameId();
        // The title is the localized opponent string followed directly by the payload message,
        // with no separator added.
        String title = context.getString(R.string.opponent) + payload.getMsg();
        GameRequest gameRequest = new GameRequest(gameId, title);
        // Stored under userId, so the same id must be passed to getGameRequests and
        // removeGameRequest to see or delete this request.
        storage.addGameRequest(userId, gameRequest);
    }

    public List<GameRequest> getGameRequests(BigInteger userId) {
        return storage.getGameRequests(userId);
    }

    public void removeGameRequest(BigInteger userId, BigInteger gameId) {
        storage.removeGameRequest(userId, gameId);
    }

}
