/*
 * Serializable holder for a match's two players and its time limit, used as the type of
 * OnlineChessGame's meta field. The no-arg constructor starts both players as new ActivePlayerNew
 * objects and the limit as an empty string. The three-argument constructor stores its values as
 * given, including nulls.
 */
package com.dalnevik.henrik.boardgames.Helpclasses;

import androidx.annotation.Keep;

import java.io.Serializable;

@Keep
public final class GameMetaData implements Serializable {
    private ActivePlayerNew p1 = new ActivePlayerNew();
    private ActivePlayerNew p2 = new ActivePlayerNew();
    private String timeLimit = "";

    public GameMetaData() {
    }

    public final ActivePlayerNew getP1() {
        return this.p1;
    }

    public final ActivePlayerNew getP2() {
        return this.p2;
    }

    public final String getTimeLimit() {
        return this.timeLimit;
    }

    public final void setP1(ActivePlayerNew activePlayerNew) {
        this.p1 = activePlayerNew;
    }

    public final void setP2(ActivePlayerNew activePlayerNew) {
        this.p2 = activePlayerNew;
    }

    public final void setTimeLimit(String str) {
        this.timeLimit = str;
    }

    public GameMetaData(ActivePlayerNew p1, ActivePlayerNew p2, String timeLimit) {
        this.p1 = p1;
        this.p2 = p2;
        this.timeLimit = timeLimit;
    }
}
