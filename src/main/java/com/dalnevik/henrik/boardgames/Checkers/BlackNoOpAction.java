/*
 * A stateless zero-argument callback whose invoke does nothing and returns Unit; its single shared
 * INSTANCE is the top player field's action in the two-player game.
 */
package com.dalnevik.henrik.boardgames.Checkers;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class BlackNoOpAction extends Lambda implements Function0 {
    public static final BlackNoOpAction INSTANCE = new BlackNoOpAction();

    @Override
    public Object invoke() {
        doNothing();
        return Unit.INSTANCE;
    }

    public final void doNothing() {
    }

    BlackNoOpAction() {
        super(0);
    }
}
