/*
 * Builds the end-of-game RewardDialog, applying rewards and stats before showing it. invoke picks
 * a message for each GameResult. A win reads the old experience and level progress, applies the
 * daily bonus and the experience bonus, then passes old and new progress to the dialog. Every
 * result then bumps the game counters and stores today's key as lastGame. PostDismissAction is
 * attached before the dialog is shown, runs after it closes and reads the task's game and result.
 */
package com.dalnevik.henrik.boardgames

import android.app.Activity
import android.graphics.Color
import com.dalnevik.henrik.boardgames.Helpclasses.GameResult
import com.dalnevik.henrik.boardgames.Helpclasses.RewardDialog
import com.dalnevik.henrik.checkers.R

/**
 * Class that manages rewards when the game is over.
 */
internal class ResultDialogTask(
    private val game: ActivityGameNew,
    private val result: GameResult,
    private val endReason: String,
    private val activity: Activity
) : () -> Unit {
    override fun invoke() {
        val rewardDialog = RewardDialog(game)
        rewardDialog.setOnDismissAction(PostDismissAction(this))
        when (result) {
            GameResult.DRAW -> {
                rewardDialog.showMessage(
                    game.getString(R.string.game_over),
                    game.getString(R.string.nowinner),
                    "Try again! ;)"
                )
            }
            GameResult.WIN -> {
                // Old values are read before any exp is added, so showReward receives the progress
                // from both before and after the win.
                val oldExp = game.getIntPref("myExp")
                val oldLevelProgress = game.getLevelProgress()
                val isBonusRound = game.applyDailyBonus()
                val oldLevel = game.getLevelForExp(oldExp)
                // On a bonus round the turn points are added once and also reported as bonusExp;
                // otherwise bonusExp is 0. For example, 12 turn points on a bonus round add 12 exp
                // here, plus the getExpBonus amount below.
                val bonusExp = if (isBonusRound) {
                    game.addExp(
                        game.getTurnPoints()
                    )
                    game.getTurnPoints()
                } else {
                    0
                }
                game.addExp(game.getExpBonus())
                game.incrementIntPref(game.difficultyName() + "Win", 1)
                val newLevelProgress = game.getLevelProgress()
                rewardDialog.showReward(
                    game.getString(R.string.game_over),
                    endReason,
                    game.getString(R.string.you_won),
                    "",
                    Color.parseColor("#00FF00"),
                    R.drawable.ic_crown2,
                    oldLevelProgress,
                    newLevelProgress,
                    0,
                    bonusExp,
                    oldLevel + 1,
                    showStars = true,
                    game.getExpBonus()
                )
                game.playSound("win")
            }
            GameResult.LOSE -> {
                rewardDialog.showReward(
                    game.getString(R.string.game_over),
                    endReason,
                    game.getString(R.string.computer) + " " + game.getString(R.string.won),
                    "",
                    Color.parseColor("#00FF00"),
                    null,
                    0,
                    0,
                    0,
                    0,
                    0,
                    showStars = false,
                    1
                )
                game.playSound("lose")
            }
        }
        // These counters and lastGame are updated for every result, draws included.
        game.incrementIntPref("myAIGames", 1)
        game.incrementIntPref("totalGamesPlayed", 1)
        game.setStringPref(
            "lastGame",
            game.todayKey()
        )
        // Skipping show on a finishing activity avoids attaching a dialog window to an activity
        // that is going away.
        if (!activity.isFinishing) rewardDialog.show()
    }

    class PostDismissAction(private val task: ResultDialogTask) : () -> Unit {
        override fun invoke() {
            task.game.showInterstitial()
            // Double points are offered only after a win and only when shouldShowAd is false;
            // showInterstitial is called first in every case.
            if (!task.game.shouldShowAd()) {
                when (task.result) {
                    GameResult.WIN -> task.game.offerDoublePoints()
                    else -> {}
                }
            }
        }
    }
}
