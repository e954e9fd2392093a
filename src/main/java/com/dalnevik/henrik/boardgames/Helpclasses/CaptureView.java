/*
 * Shows a strip of piece icons, each with a count beside it, for chess or for a disc game.
 * setPlayerOne picks the colour set, and setPieceImages then loads the icons for the game id and
 * style. The count methods set each icon's opacity and number from how many pieces are left. Every
 * child lookup goes through getCachedView, which searches the inflated view_capture layout once
 * per id and reuses the result. playerOne is read only when setPieceImages runs, so a later
 * setPlayerOne has no effect until setPieceImages is called again.
 */
package com.dalnevik.henrik.boardgames.Helpclasses;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.dalnevik.henrik.boardgames.AppUtilsKt;
import com.dalnevik.henrik.boardgames.ViewIds;
import com.dalnevik.henrik.checkers.R;

import java.util.HashMap;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class CaptureView extends ConstraintLayout {
    /**
     * Starts true in the three-argument constructor, which makes setPieceImages pick the black
     * icons.
     */
    private boolean playerOne;
    /**
     * Keys are boxed view ids and values are the views found for them.
     */
    private HashMap viewCache;

    public final void setPlayerOne(boolean playerOne) {
        this.playerOne = playerOne;
    }

    /**
     * Only sets images; opacity and counts come from the count methods, so the order between this
     * and them does not matter.
     */
    public final void setPieceImages(@NotNull String gameId, @NotNull String styleId) {
        Intrinsics.checkParameterIsNotNull(gameId, "gameId");
        Intrinsics.checkParameterIsNotNull(styleId, "styleId");
        // Only the exact string "Chess" selects the five-piece chess set; any other game id falls
        // to the single disc icon on the pawn view.
        if (Intrinsics.areEqual(gameId, "Chess")) {
            ImageView pieceView;
            if (this.playerOne) {
                pieceView = (ImageView)getCachedView(ViewIds.capture_pawn);
                // An empty styleId picks the plain drawable and any other value picks the retro2
                // one; the same test repeats for each piece below.
                pieceView.setImageResource(Intrinsics.areEqual(styleId, "") ? R.drawable.ic_black_pawn : R.drawable.ic_black_pawn_retro2);
                pieceView = (ImageView)getCachedView(ViewIds.capture_rook);
                pieceView.setImageResource(Intrinsics.areEqual(styleId, "") ? R.drawable.ic_black_tower : R.drawable.ic_black_tower_retro2);
                pieceView = (ImageView)getCachedView(ViewIds.capture_knight);
                pieceView.setImageResource(Intrinsics.areEqual(styleId, "") ? R.drawable.ic_black_horse : R.drawable.ic_black_horse_retro2);
                pieceView = (ImageView)getCachedView(ViewIds.capture_bishop);
                pieceView.setImageResource(Intrinsics.areEqual(styleId, "") ? R.drawable.ic_black_runner : R.drawable.ic_black_runner_retro2);
                pieceView = (ImageView)getCachedView(ViewIds.capture_queen);
                pieceView.setImageResource(Intrinsics.areEqual(styleId, "") ? R.drawable.ic_black_queen : R.drawable.ic_black_queen_retro2);
            } else {
                pieceView = (ImageView)getCachedView(ViewIds.capture_pawn);
                pieceView.setImageResource(Intrinsics.areEqual(styleId, "") ? R.drawable.ic_white_pawn : R.drawable.ic_white_pawn_retro2);
                pieceView = (ImageView)getCachedView(ViewIds.capture_rook);
                pieceView.setImageResource(Intrinsics.areEqual(styleId, "") ? R.drawable.ic_white_tower : R.drawable.ic_white_tower_retro2);
                pieceView = (ImageView)getCachedView(ViewIds.capture_knight);
                pieceView.setImageResource(Intrinsics.areEqual(styleId, "") ? R.drawable.ic_white_horse : R.drawable.ic_white_horse_retro2);
                pieceView = (ImageView)getCachedView(ViewIds.capture_bishop);
                pieceView.setImageResource(Intrinsics.areEqual(styleId, "") ? R.drawable.ic_white_runner : R.drawable.ic_white_runner_retro2);
                pieceView = (ImageView)getCachedView(ViewIds.capture_queen);
                pieceView.setImageResource(Intrinsics.areEqual(styleId, "") ? R.drawable.ic_white_queen : R.drawable.ic_white_queen_retro2);
            }
        } else if (this.playerOne) {
            ((ImageView)this.getCachedView(ViewIds.capture_pawn)).setImageResource(R.drawable.ic_disc_black);
        } else {
            ((ImageView)this.getCachedView(ViewIds.capture_pawn)).setImageResource(R.drawable.ic_disc_default);
        }

    }

    // Names the game screens call these by: recordCapture redraws the piece set, and
    // setCaptureAmountsChess takes the pieces left as setCaptureCounts does.
    public final void recordCapture(@NotNull String gameId, @NotNull String styleId) { setPieceImages(gameId, styleId); }
    public final void setCaptureAmountsChess(int pawns, int rooks, int knights, int bishops, int queens) { setCaptureCounts(pawns, rooks, knights, bishops, queens); }

    /**
     * Compares against 12 pieces: exactly 12 fades the pawn icon to 0.1 and hides the count, and
     * any other value shows the icon fully with 12 - amount, so amount 9 shows "3".
     */
    public final void setCaptureAmountsCheckers(int amount) {
        ImageView pieceView;
        TextView countView;
        if (amount != 12) {
            pieceView = (ImageView)getCachedView(ViewIds.capture_pawn);
            Intrinsics.checkExpressionValueIsNotNull(pieceView, "capture_pawn");
            pieceView.setAlpha(1.0F);
            countView = (TextView)getCachedView(ViewIds.capture_pawn_count);
            Intrinsics.checkExpressionValueIsNotNull(countView, "capture_pawn_count");
            // The count must be made visible again here because the 12 branch hides it and the
            // same view is reused between calls.
            AppUtilsKt.setVisibleOrGone(countView, true);
            countView = (TextView)getCachedView(ViewIds.capture_pawn_count);
            Intrinsics.checkExpressionValueIsNotNull(countView, "capture_pawn_count");
            countView.setText(String.valueOf(12 - amount));
        } else {
            pieceView = (ImageView)getCachedView(ViewIds.capture_pawn);
            Intrinsics.checkExpressionValueIsNotNull(pieceView, "capture_pawn");
            pieceView.setAlpha(0.1F);
            countView = (TextView)getCachedView(ViewIds.capture_pawn_count);
            Intrinsics.checkExpressionValueIsNotNull(countView, "capture_pawn_count");
            AppUtilsKt.setVisibleOrGone(countView, false);
        }

    }

    // Shows how many pieces of each kind are left; kinds with none left are faded out.
    public final void setCaptureCounts(int pawnCount, int rookCount, int knightCount, int bishopCount,
                                       int queenCount) {
        ImageView pieceView;
        TextView countView;
        // Only exactly 8 fades the pawn icon; for example pawnCount 5 gives full opacity and the
        // text "3".
        if (pawnCount != 8) {
            pieceView = (ImageView)this.getCachedView(ViewIds.capture_pawn);
            Intrinsics.checkExpressionValueIsNotNull(pieceView, "capture_pawn");
            pieceView.setAlpha(1.0F);
            countView = (TextView)this.getCachedView(ViewIds.capture_pawn_count);
            Intrinsics.checkExpressionValueIsNotNull(countView, "capture_pawn_count");
            AppUtilsKt.setVisibleOrGone(countView, true);
            countView = (TextView)this.getCachedView(ViewIds.capture_pawn_count);
            Intrinsics.checkExpressionValueIsNotNull(countView, "capture_pawn_count");
            countView.setText(String.valueOf(8 - pawnCount));
        } else {
            pieceView = (ImageView)this.getCachedView(ViewIds.capture_pawn);
            Intrinsics.checkExpressionValueIsNotNull(pieceView, "capture_pawn");
            pieceView.setAlpha(0.1F);
            countView = (TextView)this.getCachedView(ViewIds.capture_pawn_count);
            Intrinsics.checkExpressionValueIsNotNull(countView, "capture_pawn_count");
            AppUtilsKt.setVisibleOrGone(countView, false);
        }

        // A count of 2 or more fades the icon and hides the number, while 0 or 1 shows it, so
        // rookCount 0 shows "2" and 1 shows "1". The knight and bishop checks below follow the
        // same rule.
        if (rookCount != 2 && rookCount < 3) {
            pieceView = (ImageView)this.getCachedView(ViewIds.capture_rook);
            Intrinsics.checkExpressionValueIsNotNull(pieceView, "capture_rook");
            pieceView.setAlpha(1.0F);
            countView = (TextView)this.getCachedView(ViewIds.capture_rook_count);
            Intrinsics.checkExpressionValueIsNotNull(countView, "capture_rook_count");
            AppUtilsKt.setVisibleOrGone(countView, true);
            countView = (TextView)this.getCachedView(ViewIds.capture_rook_count);
            Intrinsics.checkExpressionValueIsNotNull(countView, "capture_rook_count");
            countView.setText(String.valueOf(2 - rookCount));
        } else {
            pieceView = (ImageView)this.getCachedView(ViewIds.capture_rook);
            Intrinsics.checkExpressionValueIsNotNull(pieceView, "capture_rook");
            pieceView.setAlpha(0.1F);
            countView = (TextView)this.getCachedView(ViewIds.capture_rook_count);
            Intrinsics.checkExpressionValueIsNotNull(countView, "capture_rook_count");
            AppUtilsKt.setVisibleOrGone(countView, false);
        }

        if (knightCount != 2 && knightCount < 3) {
            pieceView = (ImageView)this.getCachedView(ViewIds.capture_knight);
            Intrinsics.checkExpressionValueIsNotNull(pieceView, "capture_knight");
            pieceView.setAlpha(1.0F);
            countView = (TextView)this.getCachedView(ViewIds.capture_knight_count);
            Intrinsics.checkExpressionValueIsNotNull(countView, "capture_knight_count");
            AppUtilsKt.setVisibleOrGone(countView, true);
            countView = (TextView)this.getCachedView(ViewIds.capture_knight_count);
            Intrinsics.checkExpressionValueIsNotNull(countView, "capture_knight_count");
            countView.setText(String.valueOf(2 - knightCount));
        } else {
            pieceView = (ImageView)this.getCachedView(ViewIds.capture_knight);
            Intrinsics.checkExpressionValueIsNotNull(pieceView, "capture_knight");
            pieceView.setAlpha(0.1F);
            countView = (TextView)this.getCachedView(ViewIds.capture_knight_count);
            Intrinsics.checkExpressionValueIsNotNull(countView, "capture_knight_count");
            AppUtilsKt.setVisibleOrGone(countView, false);
        }

        if (bishopCount != 2 && bishopCount < 3) {
            pieceView = (ImageView)this.getCachedView(ViewIds.capture_bishop);
            Intrinsics.checkExpressionValueIsNotNull(pieceView, "capture_bishop");
            pieceView.setAlpha(1.0F);
            countView = (TextView)this.getCachedView(ViewIds.capture_bishop_count);
            Intrinsics.checkExpressionValueIsNotNull(countView, "capture_bishop_count");
            AppUtilsKt.setVisibleOrGone(countView, true);
            countView = (TextView)this.getCachedView(ViewIds.capture_bishop_count);
            Intrinsics.checkExpressionValueIsNotNull(countView, "capture_bishop_count");
            countView.setText(String.valueOf(2 - bishopCount));
        } else {
            pieceView = (ImageView)this.getCachedView(ViewIds.capture_bishop);
            Intrinsics.checkExpressionValueIsNotNull(pieceView, "capture_bishop");
            pieceView.setAlpha(0.1F);
            countView = (TextView)this.getCachedView(ViewIds.capture_bishop_count);
            Intrinsics.checkExpressionValueIsNotNull(countView, "capture_bishop_count");
            AppUtilsKt.setVisibleOrGone(countView, false);
        }

        // Unlike the other pieces, a queen count of 0 is the shown case and any other value fades
        // it; no number is written, so the count view keeps whatever text it already holds.
        if (queenCount == 0) {
            pieceView = (ImageView)this.getCachedView(ViewIds.capture_queen);
            Intrinsics.checkExpressionValueIsNotNull(pieceView, "capture_queen");
            pieceView.setAlpha(1.0F);
            countView = (TextView)this.getCachedView(ViewIds.capture_queen_count);
            Intrinsics.checkExpressionValueIsNotNull(countView, "capture_queen_count");
            AppUtilsKt.setVisibleOrGone(countView, true);
        } else {
            pieceView = (ImageView)this.getCachedView(ViewIds.capture_queen);
            Intrinsics.checkExpressionValueIsNotNull(pieceView, "capture_queen");
            pieceView.setAlpha(0.1F);
            countView = (TextView)this.getCachedView(ViewIds.capture_queen_count);
            Intrinsics.checkExpressionValueIsNotNull(countView, "capture_queen_count");
            AppUtilsKt.setVisibleOrGone(countView, false);
        }

    }

    // Finds a child view by id once and keeps it for later lookups.
    public View getCachedView(int id) {
        // The map is built on the first lookup rather than at construction.
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        View view = (View)this.viewCache.get(id);
        if (view == null) {
            // A null result is stored too, but get then returns null again, so a missing id is
            // searched for on every call.
            view = this.findViewById(id);
            this.viewCache.put(id, view);
        }

        return view;
    }

    // Uses null attributes and style 0 when their bits are set in mask.
    public CaptureView(Context context, AttributeSet attributeSet, int style, int mask, DefaultConstructorMarker marker) {
        // Bit 2 replaces attributeSet with null and bit 4 replaces style with 0; for example mask
        // 6 clears both and mask 4 clears only the style.
        this(context, (mask & 2) != 0 ? null : attributeSet, (mask & 4) != 0 ? 0 : style);
    }

    public CaptureView(@NotNull Context context) {
        // Mask 6 makes both the attributes and the style fall back to null and 0.
        this(context, null, 0, 6, null);
    }

    public CaptureView(@NotNull Context context, @Nullable AttributeSet attributeSet) {
        // Mask 4 keeps the given attributes and only sets the style to 0.
        this(context, attributeSet, 0, 4, null);
    }

    public CaptureView(@NotNull Context context, @Nullable AttributeSet attributeSet, int style) {
        super(context, attributeSet, style);
        // This is set after super returns, so it already holds by the time any setter on this view
        // runs.
        this.playerOne = true;
        Intrinsics.checkParameterIsNotNull(context, "context");
        // Every id that getCachedView looks up must exist in this layout; otherwise the lookups
        // return null and the later casts or null checks throw.
        View.inflate(context, R.layout.view_capture, this);
    }
}
