/*
 * Renders RankedPlayer entries as ranking rows in a RecyclerView. onCreateViewHolder inflates one
 * row per holder. onBindViewHolder reads the player at the given index and passes the name,
 * points, index and country to the holder's bind, which writes the texts and the flag image. The
 * placement shown is only the list index plus one, so it reflects whatever order the list is in.
 */
package com.dalnevik.henrik.boardgames.Helpclasses;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalnevik.henrik.boardgames.AppUtilsKt;
import com.dalnevik.henrik.boardgames.ViewIds;
import com.dalnevik.henrik.checkers.R;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;

public final class RankingsAdapter extends RecyclerView.Adapter<RankingsAdapter.RankingHolder> {

    public static final class RankingHolder extends RecyclerView.ViewHolder {
        private Context context;

        public RankingHolder(@NotNull View v) {
            super(v);

            // The context is taken once from the row view and reused for every flag lookup in
            // bind.
            this.context = v.getContext();
        }

        public final void bind(@NotNull String name, long points, int position, @NotNull String country) {
          
            View itemView = this.itemView;
           
            TextView nameView = (TextView)itemView.findViewById(ViewIds.txt_request_name);
            nameView.setText(name);

          
            TextView pointsView = (TextView)itemView.findViewById(ViewIds.txtRankingPoints);
           
            // Points get a " p" suffix, so 1200 is shown as "1200 p".
            pointsView.setText(String.valueOf(points) + " p");
            
            TextView placementView = (TextView)itemView.findViewById(ViewIds.txtPlacement);

            // Placement is one-based: position 0 shows "#1" and position 9 shows "#10".
            placementView.setText("#" + String.valueOf(position + 1));
         
            ImageView flagView = (ImageView)itemView.findViewById(ViewIds.imgFlag);

            // The flag resource id is looked up from the country string on every bind, so a
            // recycled row always shows the current player's flag.
            int flagRes = AppUtilsKt.getCountryFlagRes(country, this.context);
           
            flagView.setImageResource(flagRes);
        }


    }

    @NotNull
    @Override
    public RankingsAdapter.RankingHolder onCreateViewHolder(@NotNull ViewGroup parent, int viewType) {
       

        View inflatedView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_rankings_listitem, parent, false);
       
        return new RankingsAdapter.RankingHolder(inflatedView);
    }

    @Override
    public void onBindViewHolder(@NotNull RankingsAdapter.RankingHolder holder, int position) {
       
        // getPoints returns an int, which widens to the long parameter that bind takes.
        holder.bind(this.players.get(position).getName(), this.players.get(position).getPoints(), position, this.players.get(position).getCountry());
    }

    @Override
    public int getItemCount() {
        return this.players.size();
    }

    public RankingsAdapter(@NotNull ArrayList<RankedPlayer> playersList) {
        super();
        
        this.players = playersList;
    }

    /**
     * Kept by reference and not copied. Items added to or removed from this list change what
     * getItemCount reports.
     */
    @NotNull
    private final ArrayList<RankedPlayer> players;
}
