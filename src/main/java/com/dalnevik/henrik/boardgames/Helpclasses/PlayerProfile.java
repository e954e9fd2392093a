/*
 * Holds a player's name, id, score and rank for reading through getters. None of these can change
 * after construction.
 */
package com.dalnevik.henrik.boardgames.Helpclasses;

import org.jetbrains.annotations.NotNull;

public final class PlayerProfile {
    private int rank;
    @NotNull
    private String name;
    @NotNull
    private String id;

    public final int getRank() {
        return this.rank;
    }

    public final int getScore() {
        return this.score;
    }

    @NotNull
    public final String getId() {
        return this.id;
    }

    @NotNull
    public final String getName() {
        return this.name;
    }

    private int score;

    /**
     * Score is the third argument and rank the sixth. Both are ints, so swapping them compiles
     * without error.
     */
    public PlayerProfile(@NotNull String name, @NotNull String id, int score, @NotNull String iconURL, int rating, int rank) {
        super();
        
        this.name = name;
        this.id = id;
        this.score = score;
        this.rank = rank;

    }

}
