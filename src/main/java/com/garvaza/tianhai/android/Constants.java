package com.garvaza.tianhai.android;

public class Constants {
    /**
     * The golden word that marks a tile without changing its character.
     */
    public static final Character GOLDEN_WORD_WILDCARD = '*';
}
