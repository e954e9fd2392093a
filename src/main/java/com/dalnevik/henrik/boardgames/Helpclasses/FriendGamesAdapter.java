/*
 * Shows a list of past games against friends in a RecyclerView. onCreateViewHolder inflates one
 * row layout per holder. onBindViewHolder fills that row from the PastGame at the same index: the
 * opponent title, the game-over reason, the date, and an icon border coloured by the result. The
 * list is held by reference, so the row count follows whatever the list holds when getItemCount is
 * called.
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

public final class FriendGamesAdapter extends RecyclerView.Adapter<FriendGamesAdapter.FriendGameHolder> {
    @NotNull
    private final List<PastGame> games;

    @NotNull
    @Override
    public FriendGamesAdapter.FriendGameHolder onCreateViewHolder(@NotNull ViewGroup parent, int viewType) {
     

        // attachToRoot is false because RecyclerView adds the row itself; the parent is still
        // passed so the layout's params resolve against it.
        View inflatedView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_saved_friend_game, parent, false);
        
        return new FriendGamesAdapter.FriendGameHolder(inflatedView);
    }

    @Override
    public void onBindViewHolder(@NotNull FriendGamesAdapter.FriendGameHolder holder, int position) {
     

        View itemView = holder.itemView;
        AppUtilsKt.resultText(this.games.get(position).getGameResult());
        TextView titleView = (TextView)itemView.findViewById(ViewIds.txt_title);
        
        // The title is "vs. " followed by the opponent string, so an opponent "player2" shows as
        // "vs. player2".
        titleView.setText("vs. " + this.games.get(position).getOpponent());
        TextView reasonView = (TextView)itemView.findViewById(ViewIds.txt_game_over_reason);
        reasonView.setText(this.games.get(position).getGameOverReason());
         ((TextView)itemView.findViewById(ViewIds.txt_date)).setText(this.games.get(position).getDate());

        ImageView iconView = (ImageView)itemView.findViewById(ViewIds.img_icon);
        
        // The border colour comes from the game's result through getResultColor, so the same
        // result always gives the same colour.
        AppUtilsKt.setCircleBorder(iconView, 0, R.color.transparent, AppUtilsKt.getResultColor(this.games.get(position).getGameResult()));
    }

    @Override
    public int getItemCount() {
        // The count is read straight from the stored list on each call.
        return this.games.size();
    }

    public FriendGamesAdapter(@NotNull List<PastGame> gamesList) {
        super();
      
        this.games = gamesList;
    }

    public static final class FriendGameHolder extends RecyclerView.ViewHolder {
        public FriendGameHolder(@NotNull View v) {
            super(v);
          
            
        }
    }
}
