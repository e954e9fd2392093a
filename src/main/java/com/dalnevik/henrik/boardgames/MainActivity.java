/*
 * Entry screen offering login or creating an account. onCreate checks the package name, sets up
 * the database, wires the two buttons, stores the start game id as "currentGame" and shows that
 * game's header image. When this screen is the task root and the user already has a name and is
 * logged in, it goes straight on to ActivityBackground and closes.
 */
package com.dalnevik.henrik.boardgames;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalnevik.henrik.boardgames.signup.ActivityLoginEmail;
import com.dalnevik.henrik.checkers.R;

import java.util.HashMap;

public final class MainActivity extends ActivityBaseNew {
   private HashMap _$_findViewCache;

   public final void openLogin() {
      this.startActivity(new Intent(this, ActivityLoginEmail.class));
   }

   public final void openSignUp() {
      this.startActivity(new Intent(this, ActivityChooseName.class));
   }

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      this.setContentView(R.layout.activity_main);
      Context applicationContext = this.getApplicationContext();
      String packageName = applicationContext.getPackageName();
      String expectedName = this.getString(R.string.pname);
      // Deliberately crashes when the package name does not match the expected one
      if(!kotlin.text.StringsKt.equals(packageName, expectedName, false)) {
         // Integer division by zero throws ArithmeticException, so on a mismatch onCreate ends
         // before initDatabase runs.
         int failure = 1 / 0;
      }

      this.initDatabase();
      TextView appNameText = (TextView)this._$_findCachedViewById(ViewIds.txt_app_name);
      appNameText.setText(this.getString(R.string.app_name_label));
      ((Button)this._$_findCachedViewById(ViewIds.btn_i_have_account)).setOnClickListener(new View.OnClickListener() {
   @Override
   public final void onClick(View view) {
      MainActivity.this.openLogin();
   }
});
      ((Button)this._$_findCachedViewById(ViewIds.btn_new_account)).setOnClickListener(new View.OnClickListener() {
   @Override
   public final void onClick(View view) {
      MainActivity.this.openSignUp();
   }
});
      String startId = this.getString(R.string.app_start_id);
      // Written before getCurrentGameInfo is read for the header image below.
      this.setStringPref("currentGame", startId);
      ImageView headerImage = (ImageView)this._$_findCachedViewById(ViewIds.img_header);
      headerImage.setImageResource(this.getCurrentGameInfo().getHeaderImage());
      // If another activity lies below this one in the task, the screen closes at once; otherwise
      // it either moves on or stays to show the buttons.
      if(this.isTaskRoot()) {
         // Both a username and a login are needed; with either one missing, the login and sign-up
         // buttons stay on screen.
         if(this.hasUsername() && this.isLoggedIn()) {
            Intent intent = new Intent(this, ActivityBackground.class);
            intent.putExtra("menuItem", 1);
            this.startActivity(intent);
            this.finish();
         }
      } else {
         this.finish();
      }

   }

   // Looks up views by id and caches them
   public View _$_findCachedViewById(int id) {
      // Each id costs one findViewById; after that the view comes from the map under its boxed
      // Integer key.
      if(this._$_findViewCache == null) {
         this._$_findViewCache = new HashMap();
      }

      View view = (View)this._$_findViewCache.get(Integer.valueOf(id));
      if(view == null) {
         view = this.findViewById(id);
         this._$_findViewCache.put(Integer.valueOf(id), view);
      }

      return view;
   }
}
