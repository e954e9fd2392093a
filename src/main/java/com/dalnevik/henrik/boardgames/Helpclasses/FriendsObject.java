/*
 * Groups a user's friend-related data as seven nullable maps: five map string keys to strings, one
 * maps to GameChallenge and one to OnlineChessGame. The no-argument constructor leaves every map
 * null, so each getter's result needs a null check. Unlike the other holders here, this class does
 * not implement Serializable. Getters return the stored map itself, so changes made through a
 * returned map show up in this object.
 */
package com.dalnevik.henrik.boardgames.Helpclasses;

import androidx.annotation.Keep;

import java.util.HashMap;

import kotlin.jvm.internal.DefaultConstructorMarker;

import org.jetbrains.annotations.Nullable;

@Keep
public final class FriendsObject {

    @Nullable
    private HashMap<String, String> requests;
    @Nullable
    private HashMap<String, String> accepts;
    @Nullable
    private HashMap<String, String> removes;
    @Nullable
    private HashMap<String, String> friends;
    @Nullable
    private HashMap<String, String> currentChallenges;
    @Nullable
    private HashMap<String, GameChallenge> friendChallenges;
    @Nullable
    private HashMap<String, OnlineChessGame> friendGames;

    @Nullable
    public final HashMap<String, String> getRequests() {
        return this.requests;
    }

    /**
     * Stores the given reference rather than a copy; the same holds for every setter and for the
     * seven-argument constructor.
     */
    public final void setRequests(@Nullable HashMap<String, String> requests) {
        this.requests = requests;
    }

    @Nullable
    public final HashMap<String, String> getAccepts() {
        return this.accepts;
    }

    public final void setAccepts(@Nullable HashMap<String, String> accepts) {
        this.accepts = accepts;
    }

    @Nullable
    public final HashMap<String, String> getRemoves() {
        return this.removes;
    }

    public final void setRemoves(@Nullable HashMap<String, String> removes) {
        this.removes = removes;
    }

    @Nullable
    public final HashMap<String, String> getFriends() {
        return this.friends;
    }

    public final void setFriends(@Nullable HashMap<String, String> friends) {
        this.friends = friends;
    }

    @Nullable
    public final HashMap<String, String> getCurrentChallenges() {
        return this.currentChallenges;
    }

    public final void setCurrentChallenges(@Nullable HashMap<String, String> currentChallenges) {
        this.currentChallenges = currentChallenges;
    }

    @Nullable
    public final HashMap<String, GameChallenge> getFriendChallenges() {
        return this.friendChallenges;
    }

    public final void setFriendChallenges(@Nullable HashMap<String, GameChallenge> friendChallenges) {
        this.friendChallenges = friendChallenges;
    }

    @Nullable
    public final HashMap<String, OnlineChessGame> getFriendGames() {
        return this.friendGames;
    }

    public final void setFriendGames(@Nullable HashMap<String, OnlineChessGame> friendGames) {
        this.friendGames = friendGames;
    }

    public FriendsObject(@Nullable HashMap<String, String> requests, @Nullable HashMap<String, String> accepts, @Nullable HashMap<String, String> removes, @Nullable HashMap<String, String> friends, @Nullable HashMap<String, String> currentChallenges, @Nullable HashMap<String, GameChallenge> friendChallenges, @Nullable HashMap<String, OnlineChessGame> friendGames) {
        super();
        this.requests = requests;
        this.accepts = accepts;
        this.removes = removes;
        this.friends = friends;
        this.currentChallenges = currentChallenges;
        this.friendChallenges = friendChallenges;
        this.friendGames = friendGames;
    }

    public FriendsObject() {
        // Mask 127 sets all seven bits, 1 through 64, so every map comes out null and the null
        // arguments passed with it are ignored.
        this(null, null, null, null, null, null, null, 127, null);
    }

    // Uses null for every map whose bit is set in mask.
    public FriendsObject(HashMap requests, HashMap accepts, HashMap removes, HashMap friends, HashMap currentChallenges, HashMap friendChallenges, HashMap friendGames, int mask, DefaultConstructorMarker marker) {
        // Bits follow parameter order: 1 requests, 2 accepts, 4 removes, 8 friends, 16
        // currentChallenges, 32 friendChallenges, 64 friendGames; for example mask 5 nulls only
        // requests and removes.
        this((mask & 1) != 0 ? null : requests, (mask & 2) != 0 ? null : accepts, (mask & 4) != 0 ? null : removes,
                (mask & 8) != 0 ? null : friends, (mask & 16) != 0 ? null : currentChallenges,
                (mask & 32) != 0 ? null : friendChallenges, (mask & 64) != 0 ? null : friendGames);
    }
}
