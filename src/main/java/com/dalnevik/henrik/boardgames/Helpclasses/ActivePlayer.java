/*
 * Holds one player's profile for serialization: a numeric points value, plus a user id, avatar and
 * country that are never null, an optional update and optional extra data. Both constructors start
 * from the same defaults, 950 points, "Guest", "default" and "US", and the full constructor then
 * replaces them with its arguments. Setters for the non-null strings reject null before writing,
 * while update and extraData accept null.
 */
package com.dalnevik.henrik.boardgames.Helpclasses;

import androidx.annotation.Keep;

import java.io.Serializable;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@Keep
public final class ActivePlayer implements Serializable {

    /**
     * Stays null unless setUpdate is called, since no constructor assigns it.
     */
    @Nullable
    private Update update;

    private int points;
    @NotNull
    private String userId;
    @NotNull
    private String avatar;
    @NotNull
    private String country;
    @Nullable
    private String extraData;

    public ActivePlayer() {
        // These defaults stay for any field not set later; extraData and update start as null.
        this.points = 950;
        this.userId = "Guest";
        this.avatar = "default";
        this.country = "US";
    }

    @Nullable
    public final Update getUpdate() {
        return this.update;
    }

    public final void setUpdate(@Nullable Update update) {
        this.update = update;
    }

    public final int getPoints() {
        return this.points;
    }

    public final void setPoints(int points) {
        this.points = points;
    }

    @NotNull
    public final String getUserId() {
        return this.userId;
    }

    public final void setUserId(@NotNull String userId) {
        // Rejects null with a Kotlin runtime exception instead of storing it.
        Intrinsics.checkParameterIsNotNull(userId, "<set-?>");
        this.userId = userId;
    }

    @NotNull
    public final String getAvatar() {
        return this.avatar;
    }

    public final void setAvatar(@NotNull String avatar) {
        Intrinsics.checkParameterIsNotNull(avatar, "<set-?>");
        this.avatar = avatar;
    }

    @NotNull
    public final String getCountry() {
        return this.country;
    }

    public final void setCountry(@NotNull String country) {
        Intrinsics.checkParameterIsNotNull(country, "<set-?>");
        this.country = country;
    }

    @Nullable
    public final String getExtraData() {
        return this.extraData;
    }

    public final void setExtraData(@Nullable String extraData) {
        this.extraData = extraData;
    }

    // Uses null for extraData when its bit is set in mask.
    public ActivePlayer(String userId, int points, String avatar, String country, String extraData, int mask,
            DefaultConstructorMarker marker) {
        // Only mask bit 16 (0x10) is read, so with it set extraData becomes null whatever was
        // passed; the other four values go through unchanged.
        this(userId, points, avatar, country, (mask & 0x10) != 0 ? null : extraData);
    }

    public ActivePlayer(@NotNull String userId, int points, @NotNull String avatar, @NotNull String country,
            @Nullable String extraData) {
        // A null argument throws here, naming the parameter, before any field is written.
        Intrinsics.checkParameterIsNotNull(userId, "userId");
        Intrinsics.checkParameterIsNotNull(avatar, "avatar");
        Intrinsics.checkParameterIsNotNull(country, "country");
        // The defaults are overwritten just below, so the finished object holds exactly the
        // arguments, and update still stays null.
        this.points = 950;
        this.userId = "Guest";
        this.avatar = "default";
        this.country = "US";
        this.userId = userId;
        this.points = points;
        this.country = country;
        this.avatar = avatar;
        this.extraData = extraData;
    }
}
