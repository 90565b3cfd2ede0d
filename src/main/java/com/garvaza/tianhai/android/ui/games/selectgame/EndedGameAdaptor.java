/*
 * Lists finished games in a RecyclerView, one shared game-info row each, and reports a tapped
 * row's game id through OnGameClick. Each row shows the opponent's avatar, which Glide loads from
 * a URL built from their uid. It also shows their name, a readable time and a fixed prompt to
 * review the match.
 */
package com.garvaza.tianhai.android.ui.games.selectgame;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.garvaza.tianhai.android.R;
import com.garvaza.tianhai.android.model.dto.account.EndedGame;
import com.garvaza.tianhai.android.service.network.TianhaiApi;
import com.bumptech.glide.Glide;

import java.util.List;

public class EndedGameAdaptor extends RecyclerView.Adapter<EndedGameAdaptor.ViewHolder> {
    private List<EndedGame> endedGames;
    private OnGameClick callback;

    /**
     * Keeps the list by reference; the item count and each bind read it at call time.
     */
    EndedGameAdaptor(List<EndedGame> endedGames, OnGameClick callback) {
        this.endedGames = endedGames;
        this.callback = callback;
    }

    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_game_info, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.bindItem(endedGames.get(position));
    }

    @Override
    public int getItemCount() {
        return endedGames.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        View itemView;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            this.itemView = itemView;
        }

        /**
         * Every view in the row is rewritten on each bind, so a reused row carries nothing over
         * from the game it showed before.
         */
        void bindItem(EndedGame game) {
            // Without a uid, no avatar load starts and the default avatar shows. It also shows
            // while loading and on failure.
            ImageView opImage = itemView.findViewById(R.id.op_image);
            if(game.getUid() != null) {
                Glide.with(itemView)
                        .load(TianhaiApi.buildAvatarUrl(game.getUid()))
                        .placeholder(R.drawable.default_avatar)
                        .error(R.drawable.default_avatar)
                        .into(opImage);
            } else {
                // A reused row drops the avatar it showed for another game.
                Glide.with(itemView).clear(opImage);
                opImage.setImageResource(R.drawable.default_avatar);
            }
            ((TextView) itemView.findViewById(R.id.op_name)).setText(game.getUsername());
            ((TextView) itemView.findViewById(R.id.timestamp)).setText(game.getPrettyTime());
            ((TextView) itemView.findViewById(R.id.text3)).setText(itemView.getContext().getString(R.string.press_to_review_match));
            // The game is captured at bind time, so the listener is replaced whenever the row is
            // rebound.
            itemView.setOnClickListener(e -> callback.clicked(game.getGameId()));
        }
    }
}
