package com.dalnevik.henrik.boardgames;

import android.app.Activity;

import com.dalnevik.henrik.checkers.R;

public final class HowToPlayKt {
   public static final int getHowToPlayTextRes(Activity activity) {
      String gameName = ((ActivityBaseNew)activity).getCurrentGameInfo().getGameName();
      // Any name other than "Chess" gets the checkers text. The case value is the name's hashCode,
      // confirmed by equals.
      switch(gameName.hashCode()) {
      case 65074912:
         if(gameName.equals("Chess")) {
            return R.string.how_to_play_chess;
         }
      default:
         return R.string.how_to_play_checkers;
      }
   }

   public static final int getHowToPlayCode(Activity activity) {
      String gameName = ((ActivityBaseNew)activity).getCurrentGameInfo().getGameName();
      // The same fallback applies: every game name except "Chess" returns the second code.
      switch(gameName.hashCode()) {
      case 65074912:
         if(gameName.equals("Chess")) {
            return 9580;
         }
      default:
         return 5450;
      }
   }
}
