package com.dalnevik.henrik.boardgames.Helpclasses;

import androidx.annotation.Keep;

/**
 * accepted is "0" from the no-arg constructor and unset from the host's. The ids and opponent stay
 * null unless set.
 */
@Keep
public final class MatchNew {
    private String accepted = "0";
    private ActivePlayerNew opponent;
    private ActivePlayerNew p1id;
    private ActivePlayerNew p2id;

    public MatchNew() {
    }

    public final String getAccepted() {
        return this.accepted;
    }

    public final ActivePlayerNew getOpponent() {
        return this.opponent;
    }

    public final ActivePlayerNew getP1id() {
        return this.p1id;
    }

    public final ActivePlayerNew getP2id() {
        return this.p2id;
    }

    public final void setAccepted(String str) {
        this.accepted = str;
    }

    public final void setOpponent(ActivePlayerNew activePlayerNew) {
        this.opponent = activePlayerNew;
    }

    public final void setP1id(ActivePlayerNew activePlayerNew) {
        this.p1id = activePlayerNew;
    }

    public final void setP2id(ActivePlayerNew activePlayerNew) {
        this.p2id = activePlayerNew;
    }

    /**
     * player1 becomes p1id. accepted, opponent and p2id stay unset, so the host's and the guest's
     * child listeners see them added only when the other side writes them.
     */
    public MatchNew(ActivePlayerNew player1) {
        this.p1id = player1;
        this.accepted = null;
    }
}
