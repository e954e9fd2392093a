/*
 * Shows a chess game to an onlooker: move controls are hidden, and a loading dialog stays up until
 * the watched game arrives from a fixed Firebase Realtime Database path. onCreate sets things up
 * in order: dialog, hidden controls, start position and menu, then observeGame with the callback
 * from remoteMoveListener. Child additions and changes both go to processSnapshot. There the
 * "resign" and "askDraw" keys are read, and a "game" value either resets the board or loads the
 * stored game and redraws it. applyMoveCode turns a short digit string into a Move for makeMove.
 */
package com.dalnevik.henrik.boardgames;

import android.os.Bundle;
import android.view.View;

import com.dalnevik.henrik.boardgames.Chess.ActivityChessGame;
import com.dalnevik.henrik.boardgames.Chess.ChessBoard;
import com.dalnevik.henrik.boardgames.Helpclasses.MenuField;
import com.dalnevik.henrik.boardgames.Helpclasses.Move;
import com.dalnevik.henrik.boardgames.Helpclasses.OnlineGame;
import com.dalnevik.henrik.boardgames.Helpclasses.PlayerField;
import com.dalnevik.henrik.boardgames.Helpclasses.ProgressDialog;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;

import java.util.HashMap;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public final class ActivitySpectator extends ActivityChessGame {
   /**
    * Created and shown in onCreate and dismissed when the first non-null "game" value arrives; it
    * stays null when checkSavedState stops onCreate early, hence the null check in
    * processSnapshot.
    */
   private ProgressDialog loadingDialog;
   private HashMap _$_findViewCache;

   // A move code is four board digits; a five-character code carries an extra piece character
   private final void applyMoveCode(String moveCode) {
      if(moveCode.length() == 5) {
         int fromRow = Integer.parseInt(String.valueOf(moveCode.charAt(0)));
         int fromCol = Integer.parseInt(String.valueOf(moveCode.charAt(1)));
         int toRow = Integer.parseInt(String.valueOf(moveCode.charAt(2)));
         int toCol = Integer.parseInt(String.valueOf(moveCode.charAt(3)));
         this.makeMove(new Move(fromRow, fromCol, toRow, toCol, false, 16, null), Character.valueOf(moveCode.charAt(4)), 0L);
      } else {
         int fromRow = Integer.parseInt(String.valueOf(moveCode.charAt(0)));
         int fromCol = Integer.parseInt(String.valueOf(moveCode.charAt(1)));
         int toRow = Integer.parseInt(String.valueOf(moveCode.charAt(2)));
         int toCol = Integer.parseInt(String.valueOf(moveCode.charAt(3)));
         this.makeMove(new Move(fromRow, fromCol, toRow, toCol, false, 16, null), null, 0L);
      }
   }

   private final void showStartAndSetupMenu() {
      // Draws the starting layout so the board is filled while the remote game is still loading.
      this.refreshPieces(this.getStartState());
      // Besides the close action, only the settings action is passed; its callback redraws the
      // pieces from the current state and reapplies the chess piece images to both players'
      // capture rows.
      MenuField.bindButtons$default((MenuField)this._$_findCachedViewById(ViewIds.menu_game), this.closeActivityAction(), null, null, null, new Function0<Unit>() {
         @Override
         public Unit invoke() {
            this.openSettings();
            return Unit.INSTANCE;
         }

         public final void openSettings() {
            // The value openSettingsDialog returns is invoked straight away.
            ActivitySpectator.this.openSettingsDialog(true, false, false, true, false, false, new Function0<Unit>() {
               @Override
               public Unit invoke() {
                  this.syncGameState();
                  return Unit.INSTANCE;
               }

               public final void syncGameState() {
                  ActivityChessGame game = ActivitySpectator.this;
                  game.refreshPieces(game.getCurrentState());
                  ((PlayerField)ActivitySpectator.this._$_findCachedViewById(ViewIds.player_top)).getCapture().setPieceImages("Chess", ActivitySpectator.this.getChessPieces());
                  ((PlayerField)ActivitySpectator.this._$_findCachedViewById(ViewIds.player_bottom)).getCapture().setPieceImages("Chess", ActivitySpectator.this.getChessPieces());
               }
            }).invoke();
         }
      }, null, null, 110, null);
   }

   /**
    * Wraps applyMoveCode as a String callback, in the form onCreate passes to observeGame.
    */
   public final Function1<String, Unit> remoteMoveListener() {
      return new Function1<String, Unit>() {
         @Override
         public Unit invoke(String it) {
            this.forwardMove(it);
            return Unit.INSTANCE;
         }

         public final void forwardMove(String it) {
            ActivitySpectator.this.applyMoveCode(it);
         }
      };
   }

   public final void observeGame(final Function1<? super String, Unit> action) {
      // The listener is stored first, so the same instance is the one registered below and the one
      // returned later by getChildGameListener.
      this.setChildGameListener(new ChildEventListener() {
         @Override
         public void onChildAdded(DataSnapshot dataSnapshot, String previousChildName) {
            ActivitySpectator.this.processSnapshot(dataSnapshot, action);
         }

         @Override
         public void onChildChanged(DataSnapshot dataSnapshot, String previousChildName) {
            ActivitySpectator.this.processSnapshot(dataSnapshot, action);
         }

         // Removed, moved and cancelled events are ignored.
         @Override
         public void onChildRemoved(DataSnapshot dataSnapshot) {
         }

         @Override
         public void onCancelled(DatabaseError databaseError) {
         }

         @Override
         public void onChildMoved(DataSnapshot dataSnapshot, String previousChildName) {
         }
      });
      // A ChildEventListener fires onChildAdded once for each child already present under this
      // path and then again on later changes.
      this.getMRootRef().child("Chess").child("online-game-feb21").child("tester33").child("game").addChildEventListener(this.getChildGameListener());
   }

   @Override
   public void onBackPressed() {
      // Back runs the same close action that the menu uses, instead of the default back handling.
      this.closeActivityAction().invoke();
   }

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      if(this.checkSavedState(savedInstanceState)) {
         this.loadingDialog = new ProgressDialog(this, null, 0);
         this.loadingDialog.setTitle("Loading..");
         this.loadingDialog.show();

         // Hides the move controls from a spectator.
         this.setControlsVisibility(View.GONE);
         this.showStartAndSetupMenu();
         // Restore is switched off and history recording and labels are switched on, all before
         // setupBoard builds the board.
         this.setRestoreState(false);
         this.observeGame(this.remoteMoveListener());
         this.setRecordHistory(true);
         this.setShowLabels(true);
         this.setupBoard();
      }

   }

   private final void processSnapshot(DataSnapshot dataSnapshot, Function1<? super String, Unit> action) {
      String key = dataSnapshot.getKey();
      if(key != null) {
         OnlineGame game;
         // The case values are the String hash codes of the keys, and each equals check guards
         // against another key with the same hash; unknown keys fall through with no effect.
         switch(key.hashCode()) {
         case -934438288:
            // Resign and draw-request values are only read; the method returns without touching
            // the board.
            if(key.equals("resign")) {
               String resignValue = dataSnapshot.getValue(String.class);
               if(resignValue != null) {
                  boolean resigned = !resignValue.equals("");
               }

               return;
            }
            break;
         case -713148579:
            if(key.equals("askDraw")) {
               String drawValue = dataSnapshot.getValue(String.class);
               return;
            }
            break;
         case 3165170:
            if(key.equals("game")) {
               game = dataSnapshot.getValue(OnlineGame.class);
               // A null value leaves the dialog up and the board unchanged.
               if(game != null) {
                  if(this.loadingDialog != null) this.loadingDialog.dismiss(); // the watched game has arrived
                  // A game without a board resets to a fresh starting position. Otherwise the
                  // stored game is loaded and its last move played, as the game screens do.
                  if(game.getBoard() == null) {
                     // A new ChessBoard replaces the shared current state before it is reset, so
                     // later getCurrentState calls see the new object.
                     this.setCurrentState(new ChessBoard());
                     this.getCurrentState().resetBoard();
                     this.refreshPieces(this.getCurrentState());
                  } else {
                     // Here the existing board object is updated in place rather than replaced.
                     this.getCurrentState().loadFromGame(game);
                     this.refreshPieces(this.getCurrentState());
                  }
               }
            }
         }
      }

   }

   // Looks up views by id and caches them
   @Override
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
