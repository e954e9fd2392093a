/*
 * Leaderboard entry with a name, a point total and a country string, all changeable through
 * setters. @Keep stops code shrinking from removing or renaming the class.
 */
package com.dalnevik.henrik.boardgames.Helpclasses;

import androidx.annotation.Keep;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;

@Keep
public final class RankedPlayer implements Serializable {
    @NotNull
    private String country = "";

    /**
     * Leaves name and country as empty strings and points at 0 until the setters fill them in, so
     * an instance can be built empty and completed field by field.
     */
    public RankedPlayer() {

    }

    @NotNull
    private String name = "";
    private int points;
    public RankedPlayer(@NotNull String name, int points, @NotNull String country) {
        super();
        this.name = name;
        this.points = points;
        this.country = country;

    }

    @NotNull
    public final String getCountry() {
        return this.country;
    }

    @NotNull
    public final String getName() {
        return this.name;
    }

    public final int getPoints() {
        return this.points;
    }

    public final void setCountry(@NotNull String country) {
        this.country = country;
    }

    public final void setName(@NotNull String name) {
        this.name = name;
    }

    public final void setPoints(int points) {
        this.points = points;
    }
}
