/*
 * Chooses per-game values from the current game name: the how-to-play text, a default threshold,
 * and a dialog that shows the text. Any name other than "Chess" gets the checkers text and the
 * second threshold.
 */
package com.dalnevik.henrik.boardgames;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.dalnevik.henrik.checkers.R;

public final class HowToPlayKt {
   /**
    * The activity must be an ActivityBaseNew, or the cast throws ClassCastException. "Chess" gives
    * how_to_play_chess, and "Checkers" or any other name falls to the default.
    */
   public static final int getHowToPlayTextRes(Activity activity) {
      String gameName = ((ActivityBaseNew)activity).getCurrentGameInfo().getGameName();
      switch(gameName.hashCode()) {
      case 65074912:
         if(gameName.equals("Chess")) {
            return R.string.how_to_play_chess;
         }
      default:
         return R.string.how_to_play_checkers;
      }
   }

   /**
    * The how-to-play dialog for the current game, for a menu screen other than ActivityBackground
    * (which has its own showHowToPlay).
    */
   public static final void showHowToPlay(Activity activity) {
      Dialog dialog = new Dialog(activity, R.style.DialogStyleAnimated);
      View view = activity.getLayoutInflater().inflate(R.layout.dialog_howtoplay, null);
      dialog.setContentView(view);
      // The window background is made transparent after setContentView, so only the inflated
      // layout draws the dialog's look.
      dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
      ((TextView)view.findViewById(R.id.txt_howtoplay)).setText(activity.getString(getHowToPlayTextRes(activity)));
      // The close image gets a listener built from this dialog.
      view.findViewById(R.id.img_howtoplay_close).setOnClickListener(new DialogDismissListener(dialog));
      dialog.show();
   }

   public static final int getDefaultThreshold(Activity activity) {
      String gameName = ((ActivityBaseNew)activity).getCurrentGameInfo().getGameName();
      // The same fallback applies: every game name except "Chess" returns the second threshold.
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
