/*
 * Shared touch listener that dims a view to half opacity on press and restores full opacity on
 * release. It returns false, so the view's own touch and click handling still runs, and the single
 * INSTANCE serves every bottom bar child.
 */
package com.dalnevik.henrik.boardgames;

import android.view.MotionEvent;
import android.view.View;

final class TouchAlphaListener implements View.OnTouchListener {
   public static final TouchAlphaListener INSTANCE;

   public final boolean onTouch(View view, MotionEvent event) {
      if(event.getAction() == MotionEvent.ACTION_DOWN) {
         view.setAlpha(0.5F);
      }

      if(event.getAction() == MotionEvent.ACTION_UP) {
         view.setAlpha(1.0F);
      }

      return false;
   }

   static {
      INSTANCE = new TouchAlphaListener();
   }

   TouchAlphaListener() {
   }
}
