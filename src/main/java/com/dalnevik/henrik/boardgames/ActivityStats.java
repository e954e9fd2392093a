/*
 * Fills the stats screen for the selected game from preferences: streak, online points, match
 * count, wins and losses. It also lists the latest games for that game and shows a checkbox that
 * turns saving of latest games on or off. populateStats runs once from onCreate after the layout
 * is set, and only when checkSavedState allows it. Each view is null-checked before use.
 */
package com.dalnevik.henrik.boardgames;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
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

public final class ActivityStats extends ActivityBaseNew {
   private HashMap _$_findViewCache;

   public final void populateStats() {
      ImageButton backButton = (ImageButton)this._$_findCachedViewById(ViewIds.btn_back);
      if(backButton != null) {
         backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
               ActivityStats.this.onBackPressed();
            }
         });
      }

      TextView textView = (TextView)this._$_findCachedViewById(ViewIds.txt_streak);
      if(textView != null) {
         // The streak key is shared by all games, unlike the keys below, which are prefixed with
         // the game name: "Chess" gives "ChessmyOnlinePoints".
         textView.setText(String.valueOf(this.getIntPref("gameStreak")));
      }

      textView = (TextView)this._$_findCachedViewById(ViewIds.txt_points);
      if(textView != null) {
         // Points are read with getOnlinePointsPref, while the other counters use getIntPref.
         textView.setText(String.valueOf(this.getOnlinePointsPref(this.getCurrentGameInfo().getGameName() + "myOnlinePoints")));
      }

      textView = (TextView)this._$_findCachedViewById(ViewIds.txt_matches);
      if(textView != null) {
         textView.setText(String.valueOf(this.getIntPref(this.getCurrentGameInfo().getGameName() + "myOnlineGames")));
      }

      textView = (TextView)this._$_findCachedViewById(ViewIds.txt_matches_won);
      if(textView != null) {
         textView.setText(String.valueOf(this.getIntPref(this.getCurrentGameInfo().getGameName() + "myOnlineWins")));
      }

      textView = (TextView)this._$_findCachedViewById(ViewIds.txt_matches_lost);
      if(textView != null) {
         textView.setText(String.valueOf(this.getIntPref(this.getCurrentGameInfo().getGameName() + "myOnlineLosses")));
      }

      // Entries are cast to SavedGame and kept only when their game id equals the current game
      // name.
      Iterable latestGames = this.loadRequestList("latest_games_key2");
      List matchingGames = new ArrayList();
      Iterator iterator = latestGames.iterator();

      // Only list the latest games of the game that is currently selected
      while(iterator.hasNext()) {
         Object item = iterator.next();
         SavedGame savedGame = (SavedGame)item;
         if(Objects.equals(savedGame.getGameId(), this.getCurrentGameInfo().getGameName())) {
            matchingGames.add(item);
         }
      }

      // With matches the list gets an adapter in "stats" mode; with none the list gets no adapter
      // and only the latest-games heading is hidden.
      if(!matchingGames.isEmpty()) {
         RecyclerView statsList = (RecyclerView)this._$_findCachedViewById(ViewIds.rv_stats);
         if(statsList != null) {
            statsList.setAdapter(new SavedGamesAdapter(matchingGames, "stats"));
         }
      } else {
         textView = (TextView)this._$_findCachedViewById(ViewIds.txt_latest_games);
         if(textView != null) {
            textView.setVisibility(View.GONE);
         }
      }

      // An empty stored value means latest games are being saved
      CheckBox saveLatestBox = (CheckBox)this._$_findCachedViewById(ViewIds.cb_save_latest_games);
      if(saveLatestBox != null) {
         // A stored "no" leaves the box unchecked, while "" checks it.
         saveLatestBox.setChecked(Objects.equals(this.getStringPref("save_latest_game"), ""));
      }

      // The listener is attached only after the initial setChecked, so loading the stored state
      // does not write the preference back.
      saveLatestBox = (CheckBox)this._$_findCachedViewById(ViewIds.cb_save_latest_games);
      if(saveLatestBox != null) {
         saveLatestBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public final void onCheckedChanged(CompoundButton button, boolean isChecked) {
               // Checking stores "" and unchecking stores "no", the two values read above.
               if(isChecked) {
                  ActivityStats.this.setStringPref("save_latest_game", "");
               } else {
                  ActivityStats.this.setStringPref("save_latest_game", "no");
               }

            }
         });
      }

   }

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      if(this.checkSavedState(savedInstanceState)) {
         this.setContentView(R.layout.activity_stats);
         this.populateStats();
      }

   }

   // Looks up views by id and caches them
   public View _$_findCachedViewById(int id) {
      // Each id costs one findViewById; after that the view is reused from the map.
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
