/*
 * A stateless singleton Kotlin Function0 whose invoke does nothing and returns Unit;
 * ChessMultiplayer passes INSTANCE as the bottom player field's action.
 */
package com.dalnevik.henrik.boardgames.Chess;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class BottomNoOpAction extends Lambda implements Function0 {
    public static final BottomNoOpAction INSTANCE;



    @Override
    public Object invoke() {
        this.doNothing();
        return Unit.INSTANCE;
    }

    public final void doNothing() {
    }

    BottomNoOpAction() {
        super(0);
    }

    static {
        INSTANCE = new BottomNoOpAction();

    }

}
