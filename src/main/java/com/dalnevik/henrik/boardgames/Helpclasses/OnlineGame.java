/*
 * Serializable snapshot of an online board: the board as a string, the last move, whose turn it
 * is, and four optional fields. The no-arg constructor starts board empty, lastMove as "0000" and
 * playerTurn as "no", with the other four null. The seven-argument constructor writes those
 * defaults, then overwrites them, so each field ends as the value passed. The mask constructor
 * supplies defaults only for the last four arguments.
 */
package com.dalnevik.henrik.boardgames.Helpclasses;

import androidx.annotation.Keep;

import java.io.Serializable;

import kotlin.jvm.internal.DefaultConstructorMarker;

@Keep
public final class OnlineGame implements Serializable {
    private String board = "";
    /**
     * Null unless set by a constructor or setter, like lastMoveTime, lastTwelveMoves and
     * piecesMoved.
     */
    private String fiftyMoveCounter;
    private String lastMove = "0000";
    private String lastMoveTime;
    private String lastTwelveMoves;
    private String piecesMoved;
    private String playerTurn = "no";

    public OnlineGame() {
    }

    public final String getBoard() {
        return this.board;
    }

    public final String getFiftyMoveCounter() {
        return this.fiftyMoveCounter;
    }

    public final String getLastMove() {
        return this.lastMove;
    }

    public final String getLastMoveTime() {
        return this.lastMoveTime;
    }

    public final String getLastTwelveMoves() {
        return this.lastTwelveMoves;
    }

    public final String getPiecesMoved() {
        return this.piecesMoved;
    }

    public final String getPlayerTurn() {
        return this.playerTurn;
    }

    public final void setBoard(String str) {
        this.board = str;
    }

    public final void setFiftyMoveCounter(String str) {
        this.fiftyMoveCounter = str;
    }

    public final void setLastMove(String str) {
        this.lastMove = str;
    }

    public final void setLastMoveTime(String str) {
        this.lastMoveTime = str;
    }

    public final void setLastTwelveMoves(String str) {
        this.lastTwelveMoves = str;
    }

    public final void setPiecesMoved(String str) {
        this.piecesMoved = str;
    }

    public final void setPlayerTurn(String str) {
        this.playerTurn = str;
    }

    /**
     * Parameters go board, lastMove, playerTurn, then the four optional ones, which is the order
     * the mask bits follow.
     */
    public OnlineGame(String board, String lastMove, String playerTurn, String lastMoveTime, String lastTwelveMoves, String piecesMoved, String fiftyMoveCounter) {
        this.board = "";
        this.lastMove = "0000";
        this.playerTurn = "no";
        this.board = board;
        this.lastMove = lastMove;
        this.lastMoveTime = lastMoveTime;
        this.playerTurn = playerTurn;
        this.lastTwelveMoves = lastTwelveMoves;
        this.piecesMoved = piecesMoved;
        this.fiftyMoveCounter = fiftyMoveCounter;
    }

    public OnlineGame(String board, String lastMove, String playerTurn, String lastMoveTime, String lastTwelveMoves, String piecesMoved, String fiftyMoveCounter, int mask, DefaultConstructorMarker marker) {
        // Bits 8, 16, 32 and 64 replace lastMoveTime, lastTwelveMoves, piecesMoved and
        // fiftyMoveCounter with null, while board, lastMove and playerTurn always pass through.
        // For example, mask = 120 (8+16+32+64) nulls all four.
        this(board, lastMove, playerTurn, (mask & 8) != 0 ? null : lastMoveTime,
                (mask & 16) != 0 ? null : lastTwelveMoves, (mask & 32) != 0 ? null : piecesMoved,
                (mask & 64) != 0 ? null : fiftyMoveCounter);
    }
}
