/*
 * Serializable message sent from one user to another, carrying a sender id, a receiver id, a type
 * string and optional data. All four fields can be changed through setters. @Keep stops code
 * shrinking from removing or renaming the class. The no-argument constructor starts with both ids
 * set to "Unknown", an empty type and null data.
 */
package com.dalnevik.henrik.boardgames.Helpclasses;

import androidx.annotation.Keep;

import java.io.Serializable;

import kotlin.jvm.internal.DefaultConstructorMarker;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@Keep
public final class Update implements Serializable {
    @NotNull
    private String updaterId;

    @NotNull
    public final String getReceiverId() {
        return this.receiverId;
    }

    @Nullable
    public final String getUpdateData() {
        return this.updateData;
    }

    @NotNull
    public final String getUpdateType() {
        return this.updateType;
    }

    @NotNull
    public final String getUpdaterId() {
        return this.updaterId;
    }

    public final void setReceiverId(@NotNull String receiverId) {
        this.receiverId = receiverId;
    }

    public final void setUpdateData(@Nullable String updateData) {
        this.updateData = updateData;
    }

    public final void setUpdateType(@NotNull String updateType) {
        this.updateType = updateType;
    }

    public final void setUpdaterId(@NotNull String updaterId) {
        this.updaterId = updaterId;
    }
    @NotNull
    private String receiverId;
    @NotNull
    private String updateType;
    /**
     * The only nullable field. getUpdateData can return null, so readers have to check it before
     * use.
     */
    @Nullable
    private String updateData;

    public Update()
    {
        this.updaterId = "Unknown";
        this.receiverId = "Unknown";
        this.updateType = "";
    }

    // Applies default values for the arguments whose bits are set in mask.
    public Update(String updaterId, String receiverId, String updateType, String updateData, int mask, DefaultConstructorMarker marker) {
        // Bit 4 replaces updateType with an empty string and bit 8 sets updateData to null; mask
        // 12 defaults both. The two ids are always taken as passed.
        this(updaterId, receiverId, (mask & 4) != 0 ? "" : updateType, (mask & 8) != 0 ? null : updateData);
    }

    public Update(@NotNull String updaterId, @NotNull String receiverId, @NotNull String updateType, @Nullable String updateData) {
        super();

        this.updaterId = "Unknown";
        this.receiverId = "Unknown";
        this.updateType = "";
        this.updaterId = updaterId;
        this.receiverId = receiverId;
        this.updateType = updateType;
        this.updateData = updateData;
    }

}
