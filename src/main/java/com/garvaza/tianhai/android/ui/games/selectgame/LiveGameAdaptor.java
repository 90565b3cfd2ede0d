/*
 * Lists ongoing games in a RecyclerView with the same row layout as ended games, and reports a
 * tapped row's game id through OnGameClick. Each row shows the opponent's avatar, name and time,
 * plus a status line built from the game's phrases field and an adapter-wide waitingForYou flag. A
 * chat button appears only when the game has a nonzero chat count, and it opens the game board
 * with the chat screen stacked above it.
 */
package com.garvaza.tianhai.android.ui.games.selectgame;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.garvaza.tianhai.android.R;
import com.garvaza.tianhai.android.model.dto.account.LiveGame;
import com.garvaza.tianhai.android.service.network.TianhaiApi;
import com.garvaza.tianhai.android.ui.games.board.GameBoardActivity;
import com.garvaza.tianhai.android.ui.general.ChatActivity;
import com.bumptech.glide.Glide;

import java.util.List;

public class LiveGameAdaptor extends RecyclerView.Adapter<LiveGameAdaptor.ViewHolder> {
    private List<LiveGame> liveGames;
    private OnGameClick callback;
    /**
     * Fixed for the whole list: it picks which of two status strings is used by every row except
     * first-turn games.
     */
    private Boolean waitingForYou;

    LiveGameAdaptor(List<LiveGame> liveGames, OnGameClick callback, Boolean waitingForYou) {
        this.liveGames = liveGames;
        this.callback = callback;
        this.waitingForYou = waitingForYou;
    }

    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_game_info, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.bindItem(liveGames.get(position));
    }

    @Override
    public int getItemCount() {
        return liveGames.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        View itemView;
        Context context;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            this.itemView = itemView;
            this.context = itemView.getContext();
        }

        void bindItem(LiveGame game) {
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

            @SuppressLint("CutPasteId") TextView bottomText = itemView.findViewById(R.id.text3);
            // A phrases value of FirstTurn, in any case, gets its own string; any other value is
            // inserted as the format argument of the chosen string.
            if("FirstTurn".equalsIgnoreCase(game.getPhrases())) {
                bottomText.setText(context.getString(R.string.game_list_first_turn));
            } else {
                bottomText.setText(context.getString(waitingForYou ? R.string.game_list_opponent_phases : R.string.game_list_your_phases, game.getPhrases()));
            }

            ImageButton chatBtn = itemView.findViewById(R.id.chat_btn);
            // Both branches set visibility, since a reused row may have shown the button for
            // another game.
            if(game.getChatCnt() != 0) {
                chatBtn.setVisibility(View.VISIBLE);
                chatBtn.setOnClickListener(e -> {
                    // Hides the button once tapped; a later rebind shows it again if the count is
                    // still nonzero.
                    e.setVisibility(View.GONE);
                    Context context = e.getContext();
                    Intent gameboard = GameBoardActivity.createIntent(context, game.getGameId(), false);
                    Intent chat = ChatActivity.createIntent(context, game.getGameId());
                    // startActivities places the last intent on top, so the chat opens over the
                    // game board and going back from it lands on the board.
                    context.startActivities(new Intent[]{gameboard, chat});
                });
            } else {
                chatBtn.setVisibility(View.GONE);
            }

            // Captures this game, so the listener follows the row through rebinds.
            itemView.setOnClickListener(e -> callback.clicked(game.getGameId()));
        }
    }
}
