/*
 * Wraps a BoardInfo with the ids of the player who sends it and the player who receives it, and
 * both ids default to "Unknown". The info field has no default. The no-argument constructor leaves
 * it null, so setInfo or a direct write to the public field must happen before getInfo.
 */
package com.dalnevik.henrik.boardgames.Helpclasses;

import androidx.annotation.Keep;

import java.io.Serializable;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

@Keep
public final class BoardUpdate implements Serializable {
    @NotNull
    private String updaterId;
    @NotNull
    private String receiverId;
    /**
     * This field is public as well as behind a getter, so code can write it directly and skip the
     * null check in setInfo.
     */
    @NotNull
    public BoardInfo info;

    public BoardUpdate() {
        this.updaterId = "Unknown";
        this.receiverId = "Unknown";
    }

    @NotNull
    public final String getUpdaterId() {
        return this.updaterId;
    }

    public final void setUpdaterId(@NotNull String updaterId) {
        Intrinsics.checkParameterIsNotNull(updaterId, "<set-?>");
        this.updaterId = updaterId;
    }

    @NotNull
    public final String getReceiverId() {
        return this.receiverId;
    }

    public final void setReceiverId(@NotNull String receiverId) {
        Intrinsics.checkParameterIsNotNull(receiverId, "<set-?>");
        this.receiverId = receiverId;
    }

    @NotNull
    public final BoardInfo getInfo() {
        BoardInfo info = this.info;
        if (info == null) {
            // A null field throws UninitializedPropertyAccessException naming "info" instead of
            // returning null.
            Intrinsics.throwUninitializedPropertyAccessException("info");
        }

        return info;
    }

    public final void setInfo(@NotNull BoardInfo info) {
        Intrinsics.checkParameterIsNotNull(info, "<set-?>");
        this.info = info;
    }

    public BoardUpdate(@NotNull String updaterId, @NotNull String receiverId, @NotNull BoardInfo info) {
        super();
        Intrinsics.checkParameterIsNotNull(updaterId, "updaterId");
        Intrinsics.checkParameterIsNotNull(receiverId, "receiverId");
        Intrinsics.checkParameterIsNotNull(info, "info");
        this.updaterId = "Unknown";
        this.receiverId = "Unknown";
        this.updaterId = updaterId;
        this.receiverId = receiverId;
        this.info = info;
    }
}
