/*
 * A single shared instance, INSTANCE, serves every menu button, since it holds no per-view state.
 * Returning false leaves the touch unconsumed, so the button's own click handling still runs after
 * the alpha change.
 */
package com.dalnevik.henrik.boardgames.Helpclasses;

import android.view.MotionEvent;
import android.view.View;

// Dims a menu button while it is pressed.
final class MenuFieldTouchListener implements View.OnTouchListener {
    public static final MenuFieldTouchListener INSTANCE = new MenuFieldTouchListener();

    MenuFieldTouchListener() {
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        // Other actions leave alpha unchanged.
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            view.setAlpha(0.5f);
        }
        if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
            view.setAlpha(1.0f);
        }
        return false;
    }
}
