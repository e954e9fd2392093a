/*
 * Shows the saved games that belong to the currently selected game as a list, or a "no games" text
 * when there are none. onCreate sets the layout and back button only when checkSavedState allows
 * it. onResume rebuilds the list from the stored "saved_games_key2" list each time the screen
 * returns to the foreground. Views are fetched through a per-activity cache.
 */
package com.dalnevik.henrik.boardgames;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalnevik.henrik.boardgames.Helpclasses.SavedGame;
import com.dalnevik.henrik.boardgames.Helpclasses.SavedGamesAdapter;
import com.dalnevik.henrik.checkers.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

public final class ActivitySavedGames extends ActivityBaseNew {
   /**
    * Created on first use in _$_findCachedViewById; maps boxed view ids to the views found for
    * them.
    */
   private HashMap _$_findViewCache;

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      if(this.checkSavedState(savedInstanceState)) {
         this.setContentView(R.layout.activity_saved_games);
         ImageButton backButton = (ImageButton)this._$_findCachedViewById(ViewIds.btn_back);
         backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
               ActivitySavedGames.this.onBackPressed();
            }
         });
      }

   }

   @Override
   protected void onResume() {
      super.onResume();
      // Loading here rather than in onCreate means changes made on other screens show up when the
      // user comes back.
      Iterable savedGames = this.loadRequestList("saved_games_key2");
      List matchingGames = new ArrayList();
      Iterator iterator = savedGames.iterator();

      // Only show the games saved for the game that is currently selected
      while(iterator.hasNext()) {
         Object item = iterator.next();
         SavedGame savedGame = (SavedGame)item;
         // Objects.equals keeps a null game id from throwing; such an entry matches only when the
         // current game name is null too.
         if(Objects.equals(savedGame.getGameId(), this.getCurrentGameInfo().getGameName())) {
            matchingGames.add(item);
         }
      }

      // Exactly one of the list and the empty text is left visible: matches get a fresh adapter in
      // "savedgames" mode, and no matches hide the list.
      if(!matchingGames.isEmpty()) {
         RecyclerView gamesList = (RecyclerView)this._$_findCachedViewById(ViewIds.rv_saved_games);
         gamesList.setAdapter(new SavedGamesAdapter(matchingGames, "savedgames"));
         AppUtilsKt.setVisibleOrGone((TextView)this._$_findCachedViewById(ViewIds.txt_no_games), false);
         AppUtilsKt.setVisibleOrGone(gamesList, true);
      } else {
         TextView noGamesText = (TextView)this._$_findCachedViewById(ViewIds.txt_no_games);
         AppUtilsKt.setVisibleOrGone(noGamesText, true);
         RecyclerView gamesList = (RecyclerView)this._$_findCachedViewById(ViewIds.rv_saved_games);
         AppUtilsKt.setVisibleOrGone(gamesList, false);
      }

   }

   // Looks up views by id and caches them
   public View _$_findCachedViewById(int id) {
      // Each id is looked up with findViewById once and then served from the map; a null result is
      // stored too, but get then returns null, so the lookup is repeated next time.
      if(this._$_findViewCache == null) {
         this._$_findViewCache = new HashMap();
      }

      View view = (View)this._$_findViewCache.get(id);
      if(view == null) {
         view = this.findViewById(id);
         this._$_findViewCache.put(id, view);
      }

      return view;
   }
}
