/*
 * Holds one avatar's fixed data; every field is set once in a constructor and only read through
 * getters. All constructors end in the four-argument one: the three-argument form passes null
 * mission points, and the DefaultConstructorMarker form keeps or drops missionPoints by bit 8 of
 * mask. For example, mask 8 or 12 drops the passed value, while mask 0 or 7 keeps it; the marker
 * itself is never read.
 */
package com.dalnevik.henrik.boardgames.Helpclasses;

import kotlin.jvm.internal.DefaultConstructorMarker;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An avatar: its id, image, the level that unlocks it and optional mission points. missionPoints may
 * be null, so callers must check before unboxing it.
 */
public final class AvatarItem {
    private int imageResource;
    @NotNull
    private String id;
    private int levelNeeded;
    @Nullable
    private Integer missionPoints;

    public final int getImageResource() {
        return this.imageResource;
    }

    @NotNull
    public final String getId() {
        return this.id;
    }

    public final int getLevelNeeded() {
        return this.levelNeeded;
    }

    @Nullable
    public final Integer getMissionPoints() {
        return this.missionPoints;
    }

    public AvatarItem(@NotNull String id, int imageResource, int levelNeeded, @Nullable Integer missionPoints) {
        super();
        
        this.id = id;
        this.imageResource = imageResource;
        this.levelNeeded = levelNeeded;
        this.missionPoints = missionPoints;
    }

    public AvatarItem(@NotNull String id, int imageResource, int levelNeeded) {
        this(id, imageResource, levelNeeded, null);
    }

    // Uses null missionPoints when bit 8 of mask is set.
    public AvatarItem(String id, int imageResource, int levelNeeded, Integer missionPoints, int mask, DefaultConstructorMarker marker) {
        // id, imageResource and levelNeeded are always taken as passed.
        this(id, imageResource, levelNeeded, (mask & 8) != 0 ? null : missionPoints);
    }
}
