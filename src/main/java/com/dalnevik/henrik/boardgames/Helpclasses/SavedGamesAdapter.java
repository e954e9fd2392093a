/*
 * Lists saved games in a RecyclerView and opens a details screen when a row is tapped.
 * onBindViewHolder fills the title, date and result-coloured icon from the SavedGame at the row's
 * index. It then attaches a SavedGameClickListener, which reads the same list and the origin
 * string back through this adapter's getters. The origin is handed to the details screen
 * unchanged.
 */
package com.dalnevik.henrik.boardgames.Helpclasses;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalnevik.henrik.boardgames.AppUtilsKt;
import com.dalnevik.henrik.boardgames.ViewIds;
import com.dalnevik.henrik.checkers.R;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public final class SavedGamesAdapter extends RecyclerView.Adapter<SavedGamesAdapter.SavedGameHolder> {
    @NotNull
    private final List<SavedGame> savedGames;
    @NotNull
    private final String origin;

    @NotNull
    @Override
    public SavedGamesAdapter.SavedGameHolder onCreateViewHolder(@NotNull ViewGroup parent, int viewType) {
      
        // attachToRoot is false since RecyclerView attaches rows itself; the parent only supplies
        // the layout params.
        View inflatedView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_saved_game, parent, false);
       
        return new SavedGamesAdapter.SavedGameHolder(inflatedView);
    }

    @Override
    public void onBindViewHolder(@NotNull SavedGamesAdapter.SavedGameHolder holder, final int position) {
      
        final View itemView = holder.itemView;
       
        TextView titleView = (TextView)itemView.findViewById(ViewIds.txt_title);
      
        StringBuilder titleBuilder = new StringBuilder();
        
        String opponentId = this.savedGames.get(position).getOpponent().getUserId();
        // The title is "vs. " plus the opponent's user id, so an id "u42" shows as "vs. u42".
        titleView.setText(titleBuilder.append("vs. ").append(opponentId).toString());

        TextView dateView = (TextView)itemView.findViewById(ViewIds.txt_date);
  
        dateView.setText(this.savedGames.get(position).getDate());
        ImageView iconView = (ImageView)itemView.findViewById(ViewIds.img_icon);
      
        AppUtilsKt.setCircleBorder(iconView, 0, R.color.transparent, AppUtilsKt.getResultColor(this.savedGames.get(position).getGameResult()));
        // A new listener replaces the old one on each bind. Without this, a recycled view would
        // keep the position, and so open the game, of the row it showed before.
        itemView.setOnClickListener(new SavedGameClickListener(itemView, this, position));
    }

    @Override
    public int getItemCount() {
        return this.savedGames.size();
    }

    @NotNull
    public final String getOrigin() {
        return this.origin;
    }

    /**
     * Returns the live list, not a copy; the click listener indexes into it.
     */
    @NotNull
    public final List<SavedGame> getSavedGames() {
        return this.savedGames;
    }

    public SavedGamesAdapter(@NotNull final List<SavedGame> savedGamesList, @NotNull String origin) {
        super();

        this.savedGames = savedGamesList;
        this.origin = origin;
    }

    public static final class SavedGameHolder extends RecyclerView.ViewHolder {
        public SavedGameHolder(@NotNull View v) {
            super(v);

         
        }
    }
}
