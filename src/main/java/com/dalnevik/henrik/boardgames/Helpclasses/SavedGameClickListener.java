/*
 * Opens the saved-game details screen for one row. It passes the chosen game, its index and the
 * adapter's origin string as intent extras.
 */
package com.dalnevik.henrik.boardgames.Helpclasses;

import android.content.Intent;
import android.view.View;

import com.dalnevik.henrik.boardgames.ActivitySavedGameDetails;

final class SavedGameClickListener implements View.OnClickListener {
    final View itemView;
    final SavedGamesAdapter adapter;
    final int position;

    @Override
    public final void onClick(View it) {
        Intent intent = new Intent(this.itemView.getContext(), ActivitySavedGameDetails.class);

      
        // The game is read from the adapter's list at click time, using the index captured when
        // the row was bound.
        intent.putExtra("game", this.adapter.getSavedGames().get(this.position));
        intent.putExtra("gamePosition", this.position);
        intent.putExtra("origin", this.adapter.getOrigin());
        this.itemView.getContext().startActivity(intent);
    }

    SavedGameClickListener(View itemView, SavedGamesAdapter adapter, int position) {

        this.itemView = itemView;
        this.adapter = adapter;
        this.position = position;
    }
}
