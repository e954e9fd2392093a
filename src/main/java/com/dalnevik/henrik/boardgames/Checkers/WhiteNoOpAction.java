/*
 * A stateless zero-argument callback whose invoke does nothing and returns Unit; its shared
 * INSTANCE is the bottom, white player field's action in the two-player game.
 */
package com.dalnevik.henrik.boardgames.Checkers;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class WhiteNoOpAction extends Lambda implements Function0 {
    public static final WhiteNoOpAction INSTANCE = new WhiteNoOpAction();

    @Override
    public Object invoke() {
        doNothing();
        return Unit.INSTANCE;
    }

    public final void doNothing() {
    }

    WhiteNoOpAction() {
        super(0);
    }
}
