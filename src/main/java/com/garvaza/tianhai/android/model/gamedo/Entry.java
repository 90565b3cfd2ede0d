/*
 * Describes a word laid on the board by its text, its first tile index and its direction, and
 * walks the tiles it covers. Each next tile is one index further for a horizontal entry or 15
 * further for a vertical one. getPositions and TilesLooper.loop therefore visit the same indices
 * in the same order, one per character of the phrase.
 */
package com.garvaza.tianhai.android.model.gamedo;

import java.util.LinkedList;
import java.util.List;

import lombok.Data;

@Data
public class Entry {
    public String phrase;
    public int startingPosition;
    public boolean isVertical;

    public Entry(String phrase, int startingPosition, boolean isVertical){
        this.phrase = phrase;
        this.startingPosition = startingPosition;
        this.isVertical = isVertical;
    }

    public int length(){
        return this.phrase.length();
    }

    public String[] split(String regex){
        return this.phrase.split(regex);
    }

    public TilesLooper on(List<Tile> tiles){
        return new TilesLooper(tiles);
    }

    /**
     * Example: "CAT" starting at 16 gives 16, 31, 46 when vertical and 16, 17, 18 when horizontal;
     * an empty phrase gives an empty list.
     */
    public List<Integer> getPositions(){
        List<Integer> positions = new LinkedList<>();
        int addedPosition = this.startingPosition;
        for (char c : this.phrase.toCharArray()) {
            positions.add(addedPosition);
            // a board row is 15 tiles wide
            if(this.isVertical){
                addedPosition+=15;
            }else{
                addedPosition++;
            }
        }
        return positions;
    }

    /**
     * Called once per character with the tile index, the entry's letter there and the letter
     * already on that tile, so a caller can compare the two.
     */
    public interface TilesLooperCallback{
        void onEach(int position, Character entryWordAtPosition, Character tileWordAtPosition);
    }

    public class TilesLooper{

        List<Tile> tiles;

        TilesLooper(List<Tile> tiles){
            this.tiles = tiles;
        }

        /**
         * Reads startingPosition, phrase and isVertical from the enclosing Entry at call time, so
         * changes made after on() are seen; tiles.get throws if a computed index falls outside the
         * list.
         */
        public void loop(TilesLooperCallback callback){
            int addedPosition = startingPosition;
            for (char c : phrase.toCharArray()) {
                Tile tile = tiles.get(addedPosition);
                callback.onEach(addedPosition, c, tile.getWord());
                if(isVertical){
                    addedPosition+=15;
                }else{
                    addedPosition++;
                }
            }
        }
    }

}
