/*
 * Feeds a list of board tiles to a RecyclerView, one inflated cell per tile, and forwards taps to
 * an OnSquareClick. Each cell gets the tile's bonus or word background, its letter unless blank,
 * and a selected look that wins over that background. Taps reach the callback only while
 * isYourTurn is true. The listener reads that field when tapped, so setIsYourTurn takes effect for
 * cells already on screen without a rebind.
 */
package com.garvaza.tianhai.android.ui.games.board;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.garvaza.tianhai.android.R;
import com.garvaza.tianhai.android.model.gamedo.Bonus;
import com.garvaza.tianhai.android.model.gamedo.Tile;

import java.util.List;

public class TileAdaptor extends RecyclerView.Adapter<TileAdaptor.ViewHolder> {
    private List<Tile> tiles;
    private OnSquareClick callback;
    private boolean isYourTurn;

    TileAdaptor(List<Tile> tiles, boolean isYourTurn, OnSquareClick click) {
        this.tiles = tiles;
        this.callback = click;
        this.isYourTurn = isYourTurn;
    }

    void setIsYourTurn(boolean isYourTurn) {
        this.isYourTurn = isYourTurn;
    }

    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_game_tile, parent, false);
        return new ViewHolder(view, callback);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Holders are never reused, so each bind starts from a freshly inflated cell and bindView
        // only has to set what differs from the layout's defaults.
        holder.setIsRecyclable(false);
        holder.bindView(tiles.get(position));
    }

    @Override
    public int getItemCount() {
        return tiles.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        View itemView;

        ViewHolder(@NonNull View itemView, OnSquareClick click) {
            super(itemView);
            this.itemView = itemView;
            // The tile and index are looked up at tap time from the current position, so a cell
            // reports whichever tile it shows now.
            itemView.setOnClickListener(e -> {
                // No position while the list waits for its next layout.
                if (isYourTurn && getAdapterPosition() != RecyclerView.NO_POSITION)
                    click.clicked(tiles.get(getAdapterPosition()), getAdapterPosition(), itemView);
            });
        }

        void bindView(Tile tile) {
            if(tile.getBonus() != Bonus.DEFAULT || tile.isAppliedGWord()) {
                ImageView tileBgImage = itemView.findViewById(R.id.tile_bg_image);
                tileBgImage.setImageResource(tile.getSquareBGColor());
            }

            if(!Character.isWhitespace(tile.getWord())) {
                TextView tileChar = itemView.findViewById(R.id.tile_char);
                tileChar.setText(tile.getWord().toString());
            }

            // Checked last so the selected drawable replaces any bonus background set above.
            if(tile.isSelected()) {
                ImageView tileBgImage = itemView.findViewById(R.id.tile_bg_image);
                tileBgImage.setImageResource(R.drawable.game_board_square_selected);
            }
        }
    }

    public interface OnSquareClick {
        void clicked(Tile tile, int index, View view);
    }
}
