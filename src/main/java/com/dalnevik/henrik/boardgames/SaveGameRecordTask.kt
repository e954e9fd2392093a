/*
 * Runs as a no-argument function that packs the turn history, the result and details read from the
 * game activity into a SavedGame. It then hands that SavedGame to game.saveGame.
 */
package com.dalnevik.henrik.boardgames

import com.dalnevik.henrik.boardgames.Helpclasses.BoardState
import com.dalnevik.henrik.boardgames.Helpclasses.GameResult
import com.dalnevik.henrik.boardgames.Helpclasses.RewardDialog
import com.dalnevik.henrik.boardgames.Helpclasses.SavedGame

internal class SaveGameRecordTask(
    private val turnList: List<BoardState>,
    private val game: ActivityGameNew,
    rewardDialog: RewardDialog,
    private val result: GameResult
) : () -> Unit {
    override fun invoke() {
        game.saveGame(
            SavedGame(
                game.getOpponent(), game.getActivePlayer(), game.getDateString(),
                game.isProfileLoaded(), result, game.getCurrentGameInfo().id, turnList
            )
        )
    }
}
