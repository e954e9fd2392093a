/*
 * A stateless singleton Function0 whose invoke does nothing and returns Unit; ChessMultiplayer
 * passes INSTANCE as the top player field's action.
 */
package com.dalnevik.henrik.boardgames.Chess;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class TopNoOpAction extends Lambda implements Function0 {
    public static final TopNoOpAction INSTANCE;



    @Override
    public Object invoke() {
        this.doNothing();
        return Unit.INSTANCE;
    }

    public final void doNothing() {
    }

    TopNoOpAction() {
        super(0);
    }

    static {
        INSTANCE = new TopNoOpAction();

    }

}
