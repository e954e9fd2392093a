/*
 * Ties a board cell, given as a column and a row, to the ImageView that draws it. The values are
 * set once at construction and read back through getters.
 */
package com.dalnevik.henrik.boardgames.Helpclasses;

import android.widget.ImageView;

import kotlin.jvm.internal.DefaultConstructorMarker;

import org.jetbrains.annotations.NotNull;

public final class BoardSpot {
    private int column;
    private int row;
    @NotNull
    private ImageView imageView;

    // Applies default values for the flags whose bits are set in mask.
    public BoardSpot(int column, int row, ImageView imgSpot, boolean firstFlag, boolean secondFlag, int mask, DefaultConstructorMarker marker) {
        // Bit 8 clears firstFlag and bit 16 clears secondFlag, so mask 24 makes both false. Bits
        // 1, 2 and 4 change nothing here.
        this(column, row, imgSpot, (mask & 8) != 0 ? false : firstFlag, (mask & 16) != 0 ? false : secondFlag);
    }

    public final int getColumn() {
        return this.column;
    }

    public final int getRow() {

        return this.row;
    }

    @NotNull
    public final ImageView getImageView() {
        return this.imageView;
    }

    /**
     * Arguments run column then row.
     */
    public BoardSpot(int column, int row, @NotNull ImageView imgSpot, boolean firstFlag, boolean secondFlag) {
        super();
        this.column = column;
        this.row = row;
        this.imageView = imgSpot;


    }


}
