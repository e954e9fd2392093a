/*
 * Holds the same profile fields as ActivePlayer but keeps points as a String, with no update or
 * extra data. Every field is non-null. The no-argument constructor fills in "950", "Guest",
 * "default" and "US", and each setter and the four-argument constructor reject null.
 */
package com.dalnevik.henrik.boardgames.Helpclasses;

import androidx.annotation.Keep;

import java.io.Serializable;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

@Keep
public final class ActivePlayerNew implements Serializable {

    /**
     * Stored as text, so nothing here checks that it parses as a number; "950" is only the
     * starting value.
     */
    @NotNull
    private String points;
    @NotNull
    private String userId;
    @NotNull
    private String avatar;
    @NotNull
    private String country;

    public ActivePlayerNew() {
        this.points = "950";
        this.userId = "Guest";
        this.avatar = "default";
        this.country = "US";
    }

    @NotNull
    public final String getPoints() {
        return this.points;
    }

    public final void setPoints(@NotNull String points) {
        // Throws on null, so the non-null contract of getPoints holds.
        Intrinsics.checkParameterIsNotNull(points, "<set-?>");
        this.points = points;
    }

    @NotNull
    public final String getUserId() {
        return this.userId;
    }

    public final void setUserId(@NotNull String userId) {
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

    /**
     * The argument order is userId first, then points, which differs from the field order;
     * swapping them still compiles because both are Strings.
     */
    public ActivePlayerNew(@NotNull String userId, @NotNull String points, @NotNull String avatar,
            @NotNull String country) {
        Intrinsics.checkParameterIsNotNull(userId, "userId");
        Intrinsics.checkParameterIsNotNull(points, "points");
        Intrinsics.checkParameterIsNotNull(avatar, "avatar");
        Intrinsics.checkParameterIsNotNull(country, "country");
        this.points = "950";
        this.userId = "Guest";
        this.avatar = "default";
        this.country = "US";
        this.userId = userId;
        this.points = points;
        this.country = country;
        this.avatar = avatar;
    }
}
