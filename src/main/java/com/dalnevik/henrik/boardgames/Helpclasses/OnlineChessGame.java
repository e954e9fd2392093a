/*
 * Serializable record of one online chess match: metadata, board state in game, each player's chat
 * text, and draw-offer and resign markers held as strings. The no-arg constructor leaves meta and
 * game null and the four strings empty. The six-argument constructor stores everything as given.
 * The mask constructor swaps in empty strings for selected trailing arguments.
 */
package com.dalnevik.henrik.boardgames.Helpclasses;

import androidx.annotation.Keep;

import java.io.Serializable;

import kotlin.jvm.internal.DefaultConstructorMarker;

@Keep
public final class OnlineChessGame implements Serializable {
    private String askDraw = "";
    public OnlineGame game;
    private GameMetaData meta;
    private String p1chat = "";
    private String p2chat = "";
    private String resign = "";

    public OnlineChessGame() {
    }

    public final String getAskDraw() {
        return this.askDraw;
    }

    public final OnlineGame getGame() {
        return this.game;
    }

    public final GameMetaData getMeta() {
        return this.meta;
    }

    public final String getP1chat() {
        return this.p1chat;
    }

    public final String getP2chat() {
        return this.p2chat;
    }

    public final String getResign() {
        return this.resign;
    }

    public final void setAskDraw(String str) {
        this.askDraw = str;
    }

    public final void setGame(OnlineGame onlineGame) {
        this.game = onlineGame;
    }

    public final void setMeta(GameMetaData gameMetaData) {
        this.meta = gameMetaData;
    }

    public final void setP1chat(String str) {
        this.p1chat = str;
    }

    public final void setP2chat(String str) {
        this.p2chat = str;
    }

    public final void setResign(String str) {
        this.resign = str;
    }

    public OnlineChessGame(GameMetaData meta, OnlineGame game, String p1chat, String p2chat, String askDraw, String resign) {
        // These empty-string writes are overwritten just below, so each field ends as its
        // argument, null included.
        this.p1chat = "";
        this.p2chat = "";
        this.askDraw = "";
        this.resign = "";
        this.meta = meta;
        this.game = game;
        this.p1chat = p1chat;
        this.p2chat = p2chat;
        this.askDraw = askDraw;
        this.resign = resign;
    }

    public OnlineChessGame(GameMetaData meta, OnlineGame game, String p1chat, String p2chat, String askDraw, String resign, int mask, DefaultConstructorMarker marker) {
        // Bits 4, 8, 16 and 32 clear p1chat, p2chat, askDraw and resign; bits 1 and 2 do nothing,
        // so meta and game always pass through. For example, mask = 12 keeps askDraw and resign
        // but empties both chats.
        this(meta, game, (mask & 4) != 0 ? "" : p1chat, (mask & 8) != 0 ? "" : p2chat,
                (mask & 16) != 0 ? "" : askDraw, (mask & 32) != 0 ? "" : resign);
    }
}
