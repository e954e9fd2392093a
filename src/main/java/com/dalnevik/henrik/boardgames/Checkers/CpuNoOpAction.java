/*
 * A stateless zero-argument callback whose invoke does nothing and returns Unit; its shared
 * INSTANCE is the bottom player field's action in the CPU game.
 */
package com.dalnevik.henrik.boardgames.Checkers;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class CpuNoOpAction extends Lambda implements Function0 {
    public static final CpuNoOpAction INSTANCE = new CpuNoOpAction();

    @Override
    public Object invoke() {
        doNothing();
        return Unit.INSTANCE;
    }

    public final void doNothing() {
    }

    CpuNoOpAction() {
        super(0);
    }
}
