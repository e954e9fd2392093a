/*
 * Click listener that dismisses the dialog it was built with; showHowToPlay attaches it to the
 * close icon.
 */
package com.dalnevik.henrik.boardgames;

import android.app.Dialog;
import android.view.View;

final class DialogDismissListener implements View.OnClickListener {
   final Dialog dialog;

   public final void onClick(View view) {
      this.dialog.dismiss();
   }

   DialogDismissListener(Dialog dialog) {
      this.dialog = dialog;
   }
}
