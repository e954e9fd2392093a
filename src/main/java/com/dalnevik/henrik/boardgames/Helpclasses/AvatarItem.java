package com.dalnevik.henrik.boardgames.Helpclasses;

import kotlin.jvm.internal.DefaultConstructorMarker;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Cell position plus an optional count. count may be null, so callers must check before unboxing
 * it.
 */
public final class AvatarItem {
    private int row;
    @NotNull
    private String id;
    private int column;
    @Nullable
    private Integer count;

    public final int getRow() {
        return this.row;
    }

    @NotNull
    public final String getId() {
        return this.id;
    }

    public final int getColumn() {
        return this.column;
    }

    @Nullable
    public final Integer getCount() {
        return this.count;
    }

    public AvatarItem(@NotNull String id, int row, int column, @Nullable Integer count) {
        super();
        
        this.id = id;
        this.row = row;
        this.column = column;
        this.count = count;
    }

    public AvatarItem(@NotNull String id, int row, int column) {
        this(id, row, column, null);
    }

    // Uses a null count when bit 8 of mask is set.
    public AvatarItem(String id, int row, int column, Integer count, int mask, DefaultConstructorMarker marker) {
        // id, row and column are always taken as passed.
        this(id, row, column, (mask & 8) != 0 ? null : count);
    }
}
