/*
 * Serializable record of one turn: the id of the user who made it and a list of Integer values.
 * @Keep stops code shrinking from removing or renaming the class. Both fields have setters, and
 * the no-argument constructor lets an instance start with defaults and be filled in later.
 */
package com.dalnevik.henrik.boardgames.Helpclasses;

import androidx.annotation.Keep;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;

import kotlin.jvm.internal.DefaultConstructorMarker;

import org.jetbrains.annotations.NotNull;

@Keep
public final class Turn implements Serializable {
    @NotNull
    private String userId = "Unknown";

    @NotNull
    public final ArrayList<Integer> getTurnList() {
        return this.turnList;
    }

    @NotNull
    public final String getUserId() {
        return this.userId;
    }

    public final void setTurnList(ArrayList<Integer> turnList) {
        this.turnList = turnList;
    }

    public final void setUserId(@NotNull String userId) {
        this.userId = userId;
    }
    @NotNull
    private ArrayList<Integer> turnList;

    public Turn()
    {
        // The default list holds a single element, 8. It is a new ArrayList rather than the
        // fixed-size Arrays.asList view, so it can grow.
        this.turnList = new ArrayList<>(Arrays.asList(new Integer[]{8}));
    }

    // Uses the default turn list when bit 2 of mask is set.
    public Turn(String userId, ArrayList<Integer> turnList, int mask, DefaultConstructorMarker marker) {
        // When bit 2 is set, the passed list is ignored and a new single-element list holding 8 is
        // used. userId is always taken as passed.
        this(userId, (mask & 2) != 0 ? new ArrayList<>(Arrays.asList(new Integer[]{8})) : turnList);
    }

    public Turn(@NotNull String userId, @NotNull ArrayList<Integer> turnList) {
        super();

        this.userId = "Unknown";
        this.turnList = new ArrayList<>(Arrays.asList(new Integer[]{8}));
        this.userId = userId;
        this.turnList = turnList;
    }

}
