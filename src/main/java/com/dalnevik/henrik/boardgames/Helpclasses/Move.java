/*
 * Serializable move from (fromY, fromX) to (toY, toX) with a mutable validity flag. The
 * coordinates are fixed once built. Constructors take Y before X, while the getters are named X
 * first.
 */
package com.dalnevik.henrik.boardgames.Helpclasses;

import androidx.annotation.Keep;

import java.io.Serializable;

import kotlin.jvm.internal.DefaultConstructorMarker;

@Keep
public final class Move implements Serializable {
    private final int fromX;
    private final int fromY;
    private boolean isValid;
    private final int toX;
    private final int toY;

    public final int getFromX() {
        return this.fromX;
    }

    public final int getFromY() {
        return this.fromY;
    }

    public final int getToX() {
        return this.toX;
    }

    public final int getToY() {
        return this.toY;
    }

    public final boolean isValid() {
        return this.isValid;
    }

    public final void setValid(boolean isValid) {
        this.isValid = isValid;
    }

    public Move(int fromY, int fromX, int toY, int toX, boolean isValid) {
        this.fromY = fromY;
        this.fromX = fromX;
        this.toY = toY;
        this.toX = toX;
        this.isValid = isValid;
    }

    public Move(int fromY, int fromX, int toY, int toX) {
        // A move built without a flag counts as valid.
        this(fromY, fromX, toY, toX, true);
    }

    public Move(int fromY, int fromX, int toY, int toX, boolean isValid, int mask, DefaultConstructorMarker marker) {
        // Only bit 16 of mask, which covers the fifth argument, matters. For example, mask = 16
        // with isValid = false still builds a valid move.
        this(fromY, fromX, toY, toX, (mask & 16) != 0 ? true : isValid);
    }
}
