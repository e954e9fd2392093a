/*
 * Holds one option that the player steps with left and right arrows. It stores a display name, a
 * preference name, an int value and two no-argument callbacks, one for each arrow. Nothing in this
 * class runs the callbacks or changes the value; callers read everything through the getters.
 */
package com.dalnevik.henrik.boardgames.Helpclasses;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import org.jetbrains.annotations.NotNull;

public final class ArrowOption {
    @NotNull
    private final String name;
    @NotNull
    private final String prefName;
    private final int value;
    @NotNull
    private final Function0<Unit> leftArrowAction;
    @NotNull
    private final Function0<Unit> rightArrowAction;

    public final int getValue() {
        return this.value;
    }

    @NotNull
    public final Function0<Unit> getLeftArrowAction() {
        return this.leftArrowAction;
    }

    @NotNull
    public final String getName() {
        return this.name;
    }

    @NotNull
    public final String getPrefName() {
        return this.prefName;
    }

    @NotNull
    public final Function0<Unit> getRightArrowAction() {
        return this.rightArrowAction;
    }

    /**
     * All five fields are final and set only here. The value is stored as given, with no range
     * check, so any stepping of it happens inside the two actions.
     */
    public ArrowOption(@NotNull String name, @NotNull String prefName, int value, @NotNull Function0<Unit> leftArrowAction, @NotNull Function0<Unit> rightArrowAction) {
        super();

        this.name = name;
        this.prefName = prefName;
        this.value = value;
        this.leftArrowAction = leftArrowAction;
        this.rightArrowAction = rightArrowAction;
    }

}
