/*
 * Click listener for one menu tab: it holds the tab's zero-based list position and the activity,
 * and opens menu page index + 1.
 */
package com.dalnevik.henrik.boardgames;

import android.view.View;

final class MenuClickListener implements View.OnClickListener {
   final int index;
   final ActivityBackground activity;

   public final void onClick(View view) {
      // menu items are numbered from 1
      ActivityBackground.showMenuPageStatic(this.activity, this.index + 1);
   }

   MenuClickListener(int index, ActivityBackground activity) {
      this.index = index;
      this.activity = activity;
   }
}
