package com.dalnevik.henrik.boardgames.Helpclasses;

import org.jetbrains.annotations.NotNull;

/**
 * No setters: all six values are fixed by the constructor. reward and expReward have no range
 * check, so zero or negative values are stored as given.
 */
public final class Award {
    private int progress;
    private int goal;
    @NotNull
    private String description;
    private int reward;
    private int expReward;
    @NotNull
    private String title;


    public final int getProgress() {
        return this.progress;
    }

    public final int getGoal() {
        return this.goal;
    }

    @NotNull
    public final String getDescription() {
        return this.description;
    }

    public final int getReward() {
        return this.reward;
    }

    public final int getExpReward() {
        return this.expReward;
    }
    @NotNull
    public final String getTitle() {
        return this.title;
    }

    /**
     * The four ints share a type, so swapping progress, goal, reward or expReward still
     * compiles.
     */
    public Award(@NotNull String title, @NotNull String description, int progress, int goal, int reward, int expReward) {
        super();
        
        this.title = title;
        this.description = description;
        this.progress = progress;
        this.goal = goal;
        this.reward = reward;
        this.expReward = expReward;

    }

}
