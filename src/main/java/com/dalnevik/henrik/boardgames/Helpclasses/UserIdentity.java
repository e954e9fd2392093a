/*
 * Serializable pair of a name and a uid, both fixed at construction and read through getters.
 */
package com.dalnevik.henrik.boardgames.Helpclasses;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;

public final class UserIdentity implements Serializable {
    @NotNull
    private String name;
    @NotNull
    private String uid;

    @NotNull
    public final String getName() {
        return this.name;
    }

     public final String getUid() {
        return this.uid;
    }


    /**
     * The name comes first and the uid second. Both are Strings, so swapping them still compiles.
     */
    public UserIdentity(@NotNull String name, @NotNull String uid) {
        super();
     
        this.name = name;
        this.uid = uid;
    }

}
