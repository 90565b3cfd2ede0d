/*
 * Shows pending game requests in a RecyclerView. Each row has its message and accept and reject
 * buttons that pass the request's game id to OnButtonsClick.
 */
package com.garvaza.tianhai.android.ui.games.selectgame;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.garvaza.tianhai.android.R;
import com.garvaza.tianhai.android.model.dto.messaging.GameRequest;

import java.math.BigInteger;
import java.util.List;

public class GameRequestAdaptor extends RecyclerView.Adapter<GameRequestAdaptor.ViewHolder> {
    /**
     * Read by reference at each count and bind, so the owner's changes show once the adapter is
     * notified.
     */
    List<GameRequest> requests;
    OnButtonsClick callback;

    GameRequestAdaptor(List<GameRequest> requests, OnButtonsClick callback) {
        this.requests = requests;
        this.callback = callback;
    }

    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_game_request, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.bindItem(requests.get(position));
    }

    @Override
    public int getItemCount() {
        return requests.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        View itemView;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            this.itemView = itemView;
        }

        /**
         * Both button listeners are replaced on every bind, capturing this request, so a reused
         * row reports the game it now shows.
         */
        void bindItem(GameRequest request) {
            ((TextView) itemView.findViewById(R.id.msg)).setText(request.getMsg());
            itemView.findViewById(R.id.accept_btn).setOnClickListener(e -> callback.accepted(request.getGameId()));
            itemView.findViewById(R.id.reject_btn).setOnClickListener(e -> callback.rejected(request.getGameId()));
        }
    }

    /**
     * Receives the game id of the request whose accept or reject button was pressed; the adapter
     * does not remove the row itself.
     */
    public interface OnButtonsClick {
        void accepted(BigInteger gameId);
        void rejected(BigInteger gameId);
    }
}
