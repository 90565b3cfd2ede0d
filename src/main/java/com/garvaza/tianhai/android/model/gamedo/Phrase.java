/*
 * Holds a word together with the explicit board indices of its letters, and turns it into an Entry
 * by taking the first index as the start and inferring the direction from the indices. Equality
 * and hash codes use both the text and the position list.
 */
package com.garvaza.tianhai.android.model.gamedo;

import java.util.List;

import lombok.Data;

@Data
public class Phrase {
    String phrase;
    List<Integer> positions;

    public Phrase(String phrase, List<Integer> positions){
        this.phrase = phrase;
        this.positions = positions;
    }

    public Entry toEntry(){
        // Needs at least one position: positions.get(0) throws on an empty list.
        return new Entry(this.phrase, this.positions.get(0), isVertical());
    }

    // horizontal as soon as two neighbouring positions are adjacent in a row
    public boolean isVertical(){
        // An empty or single-position list counts as vertical.
        if(positions.size() <= 1){
            return true;
        }
        for (int index = 0; index < positions.size()-1; index++) {
            // Example: [16, 17] returns false at the first pair; [16, 31] has no step of one and
            // returns true.
            if(positions.get(index) + 1 == positions.get(index + 1)) return false;
        }
        return true;
    }

    @Override
    public boolean equals(Object o){
        if(this == o) return true;
        if(o == null || getClass() != o.getClass()) return false;
        Phrase other = (Phrase) o;
        if(phrase != null ? !phrase.equals(other.phrase) : other.phrase != null) return false;
        return positions != null ? positions.equals(other.positions) : other.positions == null;
    }

    @Override
    public int hashCode(){
        int result = phrase != null ? phrase.hashCode() : 0;
        result = 31 * result + (positions != null ? positions.hashCode() : 0);
        return result;
    }
}
