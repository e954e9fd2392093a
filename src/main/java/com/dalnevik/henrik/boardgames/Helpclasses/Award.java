package com.dalnevik.henrik.boardgames.Helpclasses;

import org.jetbrains.annotations.NotNull;

/**
 * No setters: all six values are fixed by the constructor. goal and requiredLevel have no range
 * check, so zero or negative values are stored as given.
 */
public final class Award {
    private int xpReward;
    private int coinReward;
    @NotNull
    private String description;
    private int goal;
    private int requiredLevel;
    @NotNull
    private String title;


    public final int getXpReward() {
        return this.xpReward;
    }

    public final int getCoinReward() {
        return this.coinReward;
    }

    @NotNull
    public final String getDescription() {
        return this.description;
    }

    public final int getGoal() {
        return this.goal;
    }

    public final int getRequiredLevel() {
        return this.requiredLevel;
    }
    @NotNull
    public final String getTitle() {
        return this.title;
    }

    /**
     * The four ints share a type, so swapping xpReward, coinReward, goal or requiredLevel still
     * compiles.
     */
    public Award(@NotNull String title, @NotNull String description, int xpReward, int coinReward, int goal, int requiredLevel) {
        super();
        
        this.title = title;
        this.description = description;
        this.xpReward = xpReward;
        this.coinReward = coinReward;
        this.goal = goal;
        this.requiredLevel = requiredLevel;

    }

}
