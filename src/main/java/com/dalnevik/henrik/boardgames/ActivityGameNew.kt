/*
 * Runs the shared game screen that board activities build on. It sizes and builds the tappable
 * board grid, reads the opponent from the launching intent, and carries online, friend, local and
 * computer games from start to result. An online game starts in showStartDialog, which prices the
 * match through calculatePoints and computeEloChange. listenForGameUpdates and handleSnapshot then
 * pass the opponent's moves, draws, chat and friend actions into the activity. endGame marks the
 * game over once and opens showGameResult, which awards points and experience and stores the game.
 * Shared state lives in fields such as gameOver, drawOffered, drawRequested, winPoints and
 * losePoints, while settings and statistics are read and written as preferences.
 */
package com.dalnevik.henrik.boardgames

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.text.method.ScrollingMovementMethod
import android.util.DisplayMetrics
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.ads.MobileAds
import com.google.firebase.database.ChildEventListener
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.dalnevik.henrik.boardgames.Chess.ChessCell
import com.dalnevik.henrik.boardgames.Helpclasses.ActivePlayerNew
import com.dalnevik.henrik.boardgames.Helpclasses.ArrowOption
import com.dalnevik.henrik.boardgames.Helpclasses.BoardInfo
import com.dalnevik.henrik.boardgames.Helpclasses.BoardState
import com.dalnevik.henrik.boardgames.Helpclasses.BoardUpdate
import com.dalnevik.henrik.boardgames.Helpclasses.UserIdentity as FriendEntry
import com.dalnevik.henrik.boardgames.Helpclasses.GameResult
import com.dalnevik.henrik.boardgames.Helpclasses.MenuField
import com.dalnevik.henrik.boardgames.Helpclasses.PlayerField
import com.dalnevik.henrik.boardgames.Helpclasses.ProgressDialog
import com.dalnevik.henrik.boardgames.Helpclasses.RankedPlayer
import com.dalnevik.henrik.boardgames.Helpclasses.RewardDialog
import com.dalnevik.henrik.boardgames.Helpclasses.SavedGame
import com.dalnevik.henrik.boardgames.Helpclasses.SettingsAdapter
import com.dalnevik.henrik.boardgames.Helpclasses.Update
import com.dalnevik.henrik.boardgames.Helpclasses.Winner
import com.dalnevik.henrik.checkers.R
import com.mukesh.countrypicker.CountryPicker
import org.apache.commons.lang3.StringUtils
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.HashMap
import java.util.Locale
import kotlin.math.pow

/**
 * Declared open so board screens can extend it. getCell, getChessCell and getCellFront are open so
 * a subclass can locate its cells another way.
 */
open class ActivityGameNew : ActivityBaseNew() {
    /**
     * Edge of one cell in pixels: screen width divided by the board size, set in setupBoardLayout.
     * Both grid builders use it as the row height, so a grid built before setupBoardLayout runs
     * gets rows of height 0.
     */
    private var boardPixelSize = 0
    /**
     * Replaced by the dialog's view each time chatDialogAction opens, so addChatMessage always
     * writes into whichever chat view is current.
     */
    lateinit var txtChatWindow : TextView

    // state flags
    private var gameOver = false
    /**
     * While set, addChatMessage drops lines from anyone but this user. An incoming draw offer then
     * gives no chat notice, and friend requests are not shown.
     */
    private var opponentIgnored = false

    /**
     * Set when the opponent's ask_draw arrives before this player offered. It turns the chat draw
     * button into an accept, and it keeps shouldSendDraw returning true.
     */
    private var drawRequested = false
    /**
     * Set when this player offers a draw. shouldSendDraw, sendGameUpdate and removal of the action
     * node all clear it. If the opponent's ask_draw arrives while it is set, the game ends as a
     * draw.
     */
    private var drawOffered = false
    /**
     * Once a report is submitted, reportOrWarn only shows a toast, and handleGameAction ignores
     * further incoming chat.
     */
    private var reported = false
    /**
     * Set by any chat message the opponent sends. It shows the report button in the chat dialog
     * and enables the language option in the report dialog.
     */
    private var offensiveLanguage = false
    /**
     * Lets sendFriendRequest send at most one ask_friend action per activity instance.
     */
    private var friendRequestSent = false
    /**
     * Set once an opponent update carries a board. Nothing in this class clears it again.
     */
    private var boardReceived = false

    // players and points
    private var opponent : ActivePlayerNew = ActivePlayerNew()
    /**
     * Both stay at 1.0 until computeEloChange runs. showOpponentDialog displays whatever values
     * are current without recomputing them.
     */
    private var winPoints = 1.0
    private var losePoints = 1.0

    // misc
    private val chatLines = ArrayList<String>()
    /**
     * False between onPause and onResume, and playSound stays silent during that time.
     */
    private var active = true
    /**
     * Cleared when an opponent connects and when a local or computer game ends. It is set again
     * after the connecting delay or through setReady.
     */
    private var ready = true
    /**
     * True exactly when isProfileLoaded() and swapSides differ, that is, loaded with swapSides
     * false or not loaded with swapSides true. updateTimers uses it to decide which player field
     * runs the countdown.
     */
    fun isSwapped():Boolean =
        (isProfileLoaded() && !swapSides) || (!isProfileLoaded() && swapSides)

    /**
     * Starts true, and isWhiteTurn returns this same value.
     */
    private var swapSides = true
    /**
     * Flat text log with " p1: " and " p2: " prefixes. showReportDialog abbreviates it into a
     * language report.
     */
    private var chatLog = ""
    /**
     * Filled by addGameState. showGameResult only offers the summary toggle at five or more
     * entries, and it saves the list with the finished game.
     */
    private val gameHistory: MutableList<BoardState> = ArrayList()

    // network & timers
    lateinit var childGameListener: ChildEventListener

    /**
     * Given to the bottom player field in setupPlayers. endGame's gameOver guard turns any call
     * after the first result into a no-op.
     */
    fun timeRanOutAction():() -> Unit = { endGame(myWinner(), "Time ran out!") }
    /**
     * After the game has ended this just closes the screen. Before that it opens the online quit
     * confirmation, which charges the loss.
     */
    fun backOrFinishAction():() -> Unit = {
        if(isGameOver()) finish() else showQuitConfirm()
    }
    /**
     * Returns quitConfirmAction's lambda: the variant that counts a computer game instead of
     * charging online points.
     */
    fun getBackAction(): () -> Unit = quitConfirmAction()
    /**
     * Builds a new RewardDialog on every call, even when the game is already over and the screen
     * simply finishes.
     */
    fun quitConfirmAction():() -> Unit = {
        val dialog = RewardDialog(this)
        if(isGameOver()){
            finish()
        } else {
            // On confirm: an interstitial may show, the total counter and the per-game computer
            // counter (currentGame.id + "myAIGames") each grow by one, and the screen closes.
            dialog.showConfirm(getString(R.string.quit_game_question), null, "Are you sure you want to quit?", getString(R.string.cancel), getString(R.string.quit)) {
                showInterstitial()
                incrementIntPref("totalGamesPlayed", 1)
                incrementIntPref(currentGame.id + "myAIGames", 1)
                dialog.dismiss()
                finish()
            }
            dialog.setTitleColor(Color.parseColor("#ff1919"))
            dialog.showDialog()
        }
    }
    /**
     * Given to the top player field in setupPlayers. The winner is chosen by the network state at
     * the moment it fires: with a connection the opponent side wins, without one this player does.
     */
    fun connectionTimeoutAction():() -> Unit = {
        if (isNetworkConnected()) {
            endGame(opponentWinner(), "Time ran out!")
        } else {
            endGame(myWinner(), "Please check your internet connection")
        }
    }

    // =========================
    // Lifecycle
    // =========================
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before setupBoardLayout, because that method looks up the
        // animation view by id.
        setContentView(R.layout.activity_game)
        // chat that arrives before the chat dialog first opens is kept here (as ChessOnline does)
        txtChatWindow = TextView(this)
        // Sizes cells for a board eight cells wide and stores 8 as the boardSize preference.
        setupBoardLayout(8)
        loadOpponent(intent)
        // Loaded now so a later showInterstitial call has an ad ready.
        getAdManager()?.loadInterstitial()
    }

    override fun onPause() {
        super.onPause()
        active = false
    }

    override fun onResume() {
        super.onResume()
        active = true
    }

    // reads the opponent from the intent, or falls back to the default player
    fun loadOpponent(intent: Intent?) {
        // Without an intent the opponent comes from getAnonymousPlayer. With an intent, each
        // missing extra falls back to its own default below.
        if (intent != null) {
            val player = ActivePlayerNew()
            val extras = intent.extras
            // Without extras, the friends-game flag and the profile flag keep their current
            // values.
            if (extras != null) {
                setFriendsGame(extras.getBoolean("isFriendsGame"))
                setPlayer2(extras.getBoolean("isPlayer2"))
            }
            val opponentId = intent.getStringExtra("opponentId")
            if (opponentId != null) {
                player.userId = opponentId
            } else {
                player.userId = getString(R.string.guest)
            }
            // Points travel as a string. showStartDialog parses them with Integer.parseInt, so a
            // non-numeric value throws there and the try block skips that dialog.
            val opponentPoints = intent.getStringExtra("opponentPoints")
            if (opponentPoints != null) {
                player.points = opponentPoints
            } else {
                player.points = "1047"
            }
            val opponentFlag = intent.getStringExtra("opponentFlag")
            if (opponentFlag != null) {
                player.country = opponentFlag
            } else {
                player.country = "US"
            }
            val opponentAvatar = intent.getStringExtra("opponentAvatar")
            if (opponentAvatar != null) {
                player.avatar = opponentAvatar
            } else {
                player.avatar = "default"
            }
            opponent = player
        } else {
            opponent = getAnonymousPlayer()
        }
    }

    // =========================
    // sizes the cells from the screen width and stores the board size
    // =========================
    fun setupBoardLayout(boardSize: Int) {
        // Uses the full window width and ignores any padding or margins around the board.
        val displayMetrics = DisplayMetrics()

        // get screen info
        windowManager.defaultDisplay.getMetrics(displayMetrics)

        // decide how big pieces should be
        boardPixelSize = displayMetrics.widthPixels / boardSize

        // adjust animation layers so they match board size
        val imgAnimation1 = findViewById<ImageView>(R.id.img_animation)
        // Both lookups use the same id, so one view gets a height and a width of one cell. For
        // example, a width of 1080 px over 8 cells gives a 135 px square.
        imgAnimation1.layoutParams.height = boardPixelSize

        val imgAnimation2 = findViewById<ImageView>(R.id.img_animation)
        imgAnimation2.layoutParams.width = boardPixelSize

        // store board size
        setBoardSize(boardSize)
    }

    // =========================
    // result dialog of an online game
    // shows win lose or draw, gives rewards and saves the game
    // =========================
    fun showGameResult(gameResult: GameResult, endReason: String?) {
        // Any exception ends in a toast and no dialog. Preferences already written before the
        // failure stay changed.
        try {

            val dialog = RewardDialog(this)

            // when dialog closes decide if we show an ad
            dialog.setOnDismiss {
                // Only a win passes offerDoublePoints. showInterstitial runs it only when no ad is
                // due.
                showInterstitial(if (gameResult == GameResult.WIN) {{ offerDoublePoints() }} else null)
                // save the game if the player checked it in the dialog
                if (dialog.isSaveGameChecked()) {
                    // The record task is created and invoked at once with the activity's live
                    // history list.
                    SaveGameRecordTask(getGameHistory(), this, dialog, gameResult)()
                }
            }

            // Refers to the field itself, not a copy, so the background write below reads the same
            // list the screens append to.
            val list = gameHistory
            // if the game had a lot of moves allow showing the history
            if (list.size >= 5) { dialog.setupGameSummaryToggle() }

            // keep the game in the latest games list
            if(getStringPref("save_latest_game") == ""){
                // Saved unless the save_latest_game preference holds something. An empty value
                // means saving is on.
                runInBackground {
                    addLatestGame(SavedGame(getOpponent(), getActivePlayer(), getDateString(), isProfileLoaded(), gameResult, currentGame.id, list))
                }
            }

            // The menu switches to game-over buttons before the stats below are written.
            findViewById<MenuField>(R.id.menu_game).showGameOverButtons()

            if(isFriendsGame()) incrementFriendGames()

            showRateAppDialog()
            findViewById<MenuField>(R.id.menu_game).hideInGameButtons()
            // link the home button to the online screen
            findViewById<MenuField>(R.id.menu_game).bindButtons(null, null, null, {
                // After the game the home slot reopens the online screen through the matchmaker
                // instead of restarting.
                onlineMatchmaker?.open(this, getActivePlayer(), true)
            }, null, null, null)
            // Counterpart of the "no" that showStartDialog writes when a game begins.
            setStringPref("gameFinished", "yes")
            // update stats for this game
            incrementIntPref("totalGamesPlayed", 1)
            // The total counter, the per-game online counter and the overall online counter each
            // grow by one for every result.
            incrementIntPref(currentGame.id + "myOnlineGames", 1)
            incrementIntPref("totalOnlineGames", 1)

            // grab current xp so we can compare before vs after
            val oldExp = getIntPref("myExp")
            // Read before any experience is added, so the dialog can animate from the old progress
            // to the new one.
            val levelBefore = getLevelProgress()

            // give bonus if it is the first game of the day
            val bonusToday = applyDailyBonus()

            // current level based on xp
            val levelBeforeValue = getLevelForExp(oldExp)

            // show different thing depending on if player won lost or draw
            when (gameResult) {
                // A win: points come from winPoints, doubled once if the bonus is active.
                // Experience comes from addExp.
                GameResult.WIN -> {
                    playSound("win")

                    // Starts at the pre-computed win price, for example 2.0 from computeEloChange.
                    var pointsGained = winPoints

                    // double the points if the bonus is active
                    if (isDoublePoints()) {
                        // With the bonus active a 2.0 price becomes 4.0. The flag is cleared, so
                        // the doubling applies to this win only.
                        pointsGained += winPoints
                        setBooleanPref("doublePoints", false)
                        dialog.showDoublePoints(winPoints)
                    }

                    // Only displayed. For example, level 3 shows 30, while the experience actually
                    // added is getExpBonus() plus the daily bonus.
                    val expGained = levelBeforeValue * 10

                    // bigger bonus on first game of day
                    val dailyBonus = if (bonusToday) getTurnPoints() else 0

                    // give xp
                    addExp(getExpBonus() + dailyBonus)

                    // The dialog's target level label is always one above the starting level,
                    // whatever the experience change.
                    val levelNumberAfterText = levelBeforeValue + 1
                    // Read after addExp, so it reflects the new experience.
                    val levelAfter = getLevelProgress()
                    // show reward animation from old level to new level
                    dialog.showReward(getString(R.string.you_won), endReason, getString(R.string.points_small), "+" + pointsGained, Color.parseColor("#00FF00"), R.drawable.ic_crown2, levelBefore, levelAfter, expGained, dailyBonus, levelNumberAfterText, true, getExpBonus())

                    // update online rating
                    setMyPoints(getMyPoints() + pointsGained.toInt())

                    // track stats
                    incrementIntPref("myOnlineWins", 1)
                    // Wins are counted overall and per game, and the win streak grows by one.
                    incrementIntPref(currentGame.id + "myOnlineWins", 1)
                    incrementIntPref("gameStreak", 1)

                    // remember the country of the beaten opponent
                    setCountry(opponent.country)
                }

                // A loss: the price is taken from losePoints, and experience is written straight
                // to myExp.
                GameResult.LOSE -> {
                    playSound("lose")

                    // small xp for loss
                    val baseExp = levelBeforeValue * 4

                    // For example, level 4 gives baseExp 16, added to the old experience.
                    val newExp = oldExp + baseExp

                    // extra consolation bonus
                    val bonus = if (bonusToday) levelBeforeValue * levelBeforeValue + 30 else 0

                    // On the first game of the day level 4 adds 4*4+30 = 46 more, so myExp grows
                    // by 62.
                    setIntPref("myExp", newExp + bonus)

                    val levelAfter = getLevelProgress()
                    // show losing screen and xp shown
                    dialog.showReward(getString(R.string.you_lost), endReason, getString(R.string.points_small), "-" + losePoints, Color.parseColor("#8b0000"), null, levelBefore, levelAfter, baseExp, bonus, levelBeforeValue + 1, false)

                    // reset streak and stuff
                    setIntPref("gameStreak", 0)
                    // A loss also ends the streak and drops any pending double-points bonus.
                    setBooleanPref("doublePoints", false)

                    // toInt truncates, so 8.0 subtracts 8 from the online rating.
                    setMyPoints(getMyPoints() - losePoints.toInt())

                    incrementIntPref(currentGame.id + "myOnlineLosses", 1)
                }

                else -> {
                    // draw rewards a bit xp
                    val baseExp = levelBeforeValue * 5

                    // A draw at level 4 gives baseExp 20, and 4*2+30 = 38 more on the first game
                    // of the day.
                    val newExp = oldExp + baseExp

                    val bonus = if (bonusToday) levelBeforeValue * 2 + 30 else 0

                    setIntPref("myExp", newExp + bonus)

                    setIntPref("gameStreak", 0)
                    // A draw leaves online points unchanged but still resets the streak and the
                    // double-points flag.
                    setBooleanPref("doublePoints", false)

                    val levelAfter = getLevelProgress()
                    val levelNumberAfterText = levelBeforeValue + 1

                    // The points label is fixed, because a draw never changes the rating.
                    dialog.showReward(getString(R.string.game_over), endReason, getString(R.string.points_small), "+-0", Color.parseColor("#e5e500"), null, levelBefore, levelAfter, baseExp, bonus, levelNumberAfterText, false)
                }
            }

            // mark that we had a game today so bonus works tomorrow
            setStringPref("lastGame", todayKey())
            // Runs after every preference write above, including lastGame.
            uploadGameStats()
            // actually show the dialog
            dialog.showDialog()
        } catch (e: Exception) {
            // The error toast also covers failures while building the dialog, so a broken layout
            // shows no result at all.
            showToast("Error occured")
        }
    }

    // result dialog of a game between friends
    fun showFriendGameResult(gameResult: GameResult, endReason: String?) {
        // Same reward flow as showGameResult but simpler: no matchmaker home button, no saving, no
        // streak or per-game online counters, and no double-points check on a win.
        try {
            val dialog = RewardDialog(this)
            dialog.setOnDismiss {
                // A win still offers double points when no ad is due, even though this path never
                // reads the flag.
                showInterstitial(if (gameResult == GameResult.WIN) {{ offerDoublePoints() }} else null)
            }
            findViewById<MenuField>(R.id.menu_game).showGameOverButtons()
            // Friend games are counted here on every result, while showGameResult counts them only
            // when the friends flag is set.
            incrementFriendGames()
            findViewById<MenuField>(R.id.menu_game).hideInGameButtons()
            incrementIntPref("totalGamesPlayed", 1)

            val oldExp = getIntPref("myExp")
            val levelBefore = getLevelProgress()
            val bonusToday = applyDailyBonus()
            // The level is derived from the experience read before any change, so every branch
            // scales from the same starting level.
            val levelBeforeValue = getLevelForExp(oldExp)

            when (gameResult) {
                GameResult.WIN -> {
                    playSound("win")
                    val expGained = levelBeforeValue * 10
                    val dailyBonus = if (bonusToday) getTurnPoints() else 0
                    addExp(getExpBonus() + dailyBonus)
                    val levelAfter = getLevelProgress()
                    dialog.showReward(getString(R.string.you_won), endReason, getString(R.string.points_small), "+" + winPoints, Color.parseColor("#00FF00"), R.drawable.ic_crown2, levelBefore, levelAfter, expGained, dailyBonus, levelBeforeValue + 1, true, getExpBonus())
                    // A friend win still raises the online rating by winPoints, truncated to an
                    // int.
                    setMyPoints(getMyPoints() + winPoints.toInt())
                    incrementIntPref("myOnlineWins", 1)
                    setCountry(opponent.country)
                }

                GameResult.LOSE -> {
                    playSound("lose")
                    val baseExp = levelBeforeValue * 4
                    val newExp = oldExp + baseExp
                    val bonus = if (bonusToday) levelBeforeValue * levelBeforeValue + 30 else 0
                    setIntPref("myExp", newExp + bonus)
                    val levelAfter = getLevelProgress()
                    dialog.showReward(getString(R.string.you_lost), endReason, getString(R.string.points_small), "-" + losePoints, Color.parseColor("#8b0000"), null, levelBefore, levelAfter, baseExp, bonus, levelBeforeValue + 1, false)
                    setMyPoints(getMyPoints() - losePoints.toInt())
                }

                else -> {
                    val baseExp = levelBeforeValue * 5
                    val newExp = oldExp + baseExp
                    val bonus = if (bonusToday) levelBeforeValue * 2 + 30 else 0
                    setIntPref("myExp", newExp + bonus)
                    val levelAfter = getLevelProgress()
                    dialog.showReward(getString(R.string.game_over), endReason, getString(R.string.points_small), "+-0", Color.parseColor("#e5e500"), null, levelBefore, levelAfter, baseExp, bonus, levelBeforeValue + 1, false)
                }
            }

            // Storing today's key means applyDailyBonus returns false for the rest of the day.
            setStringPref("lastGame", todayKey())
            uploadGameStats()
            dialog.showDialog()
        } catch (e: Exception) {
            showToast("Error occured")
        }
    }

    /**
     * Returned as a lambda so a button or dialog can call it later.
     */
    fun closeActivityAction(): () -> Unit = { finish() }

    // =========================
    // Opponent connection
    // =========================
    fun onOpponentConnected() {
        // Marks this side through setPlayer2(true), writes the player-2 entry through the
        // matchmaker, and opens the start dialog at once.
        setPlayer2(true)
        ready = false
        onlineMatchmaker?.writePlayer2()
        showStartDialog()
    }

    /**
     * The side that waits: a non-cancelable progress dialog, setPlayer2(false), and input held
     * back until the delay ends.
     */
    fun showOpponentConnecting() {
        val dialog = ProgressDialog(this)
        dialog.setTitle("Opponent is connecting..")
        dialog.hideButtons()
        dialog.setCancelable(false)
        dialog.show()
        setPlayer2(false)
        ready = false
        // After 1500 ms the dialog closes only if it is still up and the activity is alive. Input
        // is then allowed and the start dialog opens.
        Handler().postDelayed({
            if (!isFinishing && dialog.isShowing) {
                dialog.dismiss()
            }
            setReady(true)
            showStartDialog()
        }, 1500L)
    }

    // =========================
    // click grid of chess cells
    // each square can be tapped and it sends the position back to the logic
    // =========================
    fun LinearLayout.createChessGrid(rows: Int, columns: Int, onCellClick: ((Int, Int) -> Unit)?, cellColor: ((Int, Int) -> Int)?, padding: Int?, rotateToWhite: Boolean) {
        // Builds one horizontal row per board row and one ChessCell per column. Each click reports
        // its row and column to onCellClick. Runs after setupBoardLayout, because the height comes
        // from boardPixelSize.
        for (rowIndex in 0 until rows) {
            val newRow = LinearLayout(this@ActivityGameNew)
            newRow.apply {
                orientation = LinearLayout.HORIZONTAL
                weightSum = columns.toFloat()
            }
            for (columnIndex in 0 until columns) {
                val cell = ChessCell(this@ActivityGameNew)
                // The weight of 1 in a row with weightSum equal to columns splits the width
                // evenly. The height is then replaced by the cell size.
                val layoutParams = LinearLayout.LayoutParams(
                    /* width = */ resources.getDimensionPixelSize(R.dimen.my_value),
                    /* height = */ LinearLayout.LayoutParams.MATCH_PARENT,
                    /* weight = */ 1f)
                layoutParams.height = boardPixelSize
                // A given padding applies to both layers of the cell.
                padding?.let {
                    cell.back.setPadding(it, it, it, it)
                    cell.front.setPadding(it, it, it, it)
                }
                cell.layoutParams = layoutParams

                // The colour callback gets the row and column, for example to alternate light and
                // dark squares.
                cellColor?.let {
                    cell.setBackgroundColor(it(rowIndex, columnIndex))
                }
                cell.setOnClickListener {
                    onCellClick?.invoke(rowIndex, columnIndex)
                }
                // The last argument is the negation of isProfileLoaded().
                cell.setCell(rowIndex, columnIndex, !isProfileLoaded())
                // When the whole grid is turned 180° below, each cell's images and labels are
                // turned back, so pieces and coordinates stay upright while the board is mirrored.
                if (rotateToWhite && isProfileLoaded()) {
                    cell.front.rotation = 180f
                    cell.back.rotation = 180f
                    cell.digit.rotation = 180f
                    cell.letter.rotation = 180f
                }
                newRow.addView(cell)
            }
            addView(newRow)
        }
        // The rotation happens on the container after all rows exist, so it turns the whole board
        // at once.
        if (rotateToWhite && isProfileLoaded()) {
            this.rotation = 180f
        }
    }

    // lets the player choose what piece the pawn is promoted into
    fun showPromotionDialog(isPlayerTurn: Boolean, action: (Char) -> Unit, styleId: String) {
        // Any exception is swallowed and no dialog appears, so the caller never gets a piece
        // choice.
        try {
            val dialog = Dialog(this)
            val view = layoutInflater.inflate(R.layout.dialog_promote_pawn, null)
            dialog.setContentView(view)
            dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
            // Not cancelable, so the dialog only closes through one of the four choices.
            dialog.setCancelable(false)

            // Get references to the four promotion options
            val towerImageOption = view.findViewById<ImageView>(R.id.img_promotion_tower)
            val horseImageOption = view.findViewById<ImageView>(R.id.img_promotion_horse)
            val runnerImageOption = view.findViewById<ImageView>(R.id.img_promotion_runner)
            val queenImageOption = view.findViewById<ImageView>(R.id.img_promotion_queen)
            // Only gets a border when the choice belongs to the other side.
            val dialogLayout = view.findViewById<ConstraintLayout>(R.id.bg_promote)
            towerImageOption.setOnClickListener {
                // The listeners pass the board's own letters, white for the player's turn: rook
                // w/s, knight e/d, bishop r/f, queen t/g; each also closes the dialog.
                PickWinOrSurrenderListener(action, isPlayerTurn, dialog).onClick(it)
                dialog.dismiss()
            }
            horseImageOption.setOnClickListener {
                PickExitOrDrawListener(action, isPlayerTurn, dialog).onClick(it)
                dialog.dismiss()
            }
            runnerImageOption.setOnClickListener {
                PickResignOrForfeitListener(action, isPlayerTurn, dialog).onClick(it)
                dialog.dismiss()
            }
            queenImageOption.setOnClickListener {
                PickTakeOrGiveUpListener(action, isPlayerTurn, dialog).onClick(it)
                dialog.dismiss()
            }

            // An empty style string selects the classic images. Any other value selects the retro
            // set.
            val useClassicStyle = styleId == ""
            // The player's turn shows white pieces. Otherwise black pieces are shown on the
            // bordered layout.
            if (isPlayerTurn) {
                towerImageOption.setImageResource(if (useClassicStyle) R.drawable.ic_white_tower else R.drawable.ic_white_tower_retro2)
                horseImageOption.setImageResource(if (useClassicStyle) R.drawable.ic_white_horse else R.drawable.ic_white_horse_retro2)
                runnerImageOption.setImageResource(if (useClassicStyle) R.drawable.ic_white_runner else R.drawable.ic_white_runner_retro2)
                queenImageOption.setImageResource(if (useClassicStyle) R.drawable.ic_white_queen else R.drawable.ic_white_queen_retro2)
            } else {
                dialogLayout.setBorder(6, R.color.orange, 30, R.color.whiteOpacity)
                towerImageOption.setImageResource(if (useClassicStyle) R.drawable.ic_black_tower else R.drawable.ic_black_tower_retro2)
                horseImageOption.setImageResource(if (useClassicStyle) R.drawable.ic_black_horse else R.drawable.ic_black_horse_retro2)
                runnerImageOption.setImageResource(if (useClassicStyle) R.drawable.ic_black_runner else R.drawable.ic_black_runner_retro2)
                queenImageOption.setImageResource(if (useClassicStyle) R.drawable.ic_black_queen else R.drawable.ic_black_queen_retro2)
            }

            dialog.show()
        } catch (e: Exception) {

        }
    }

    // writes the chat text into the friend game node of both players
    fun sendGameChat(opponentName: String, text: String) {
        // Writes the same text to two paths under usernames: the opponent's friend-game entry
        // keyed by this username, and this user's entry keyed by the opponent.
        val map = HashMap<String, String>()
        // The side without a loaded profile writes p1chat and the other writes p2chat.
        // onP1ChatReceived and onP2ChatReceived each read only the other side's field.
        if (!isProfileLoaded()) {
            map[opponentName.lowercase() + "/" + getFriendValue(opponentName) + "/friend-node/friendGames/" + getUsername() + "/p1chat"] = text
            map[getUsername().lowercase() + "/" + getUserId2() + "/friend-node/friendGames/" + opponentName + "/p1chat"] = text
        } else {
            map[opponentName.lowercase() + "/" + getFriendValue(opponentName) + "/friend-node/friendGames/" + getUsername() + "/p2chat"] = text
            map[getUsername().lowercase() + "/" + getUserId2() + "/friend-node/friendGames/" + opponentName + "/p2chat"] = text
        }
        // A single updateChildren call sends both paths as one multi-path update.
        mRootRef.child("usernames").updateChildren(map as Map<String, Any>)
    }

    /**
     * shouldSendDraw reads the pending offer and consumes it, so an own offer goes out with
     * exactly one board update.
     */
    fun sendGameUpdate(info: BoardInfo) {
        onlineMatchmaker?.sendBoard(info, shouldSendDraw())
        drawOffered = false
    }

    /**
     * A computer game has no gameOver guard, so every call repeats the end handling. The home slot
     * is bound to restart.
     */
    fun gameEndedCPU(gameWinner: Winner, endReason: String? = null) {
        gameOver = true
        ready = false
        val gameResult = toResult(gameWinner, false)
        // The top field gets the result computed with true and the bottom field with false.
        findViewById<PlayerField>(R.id.player_top).setGameOver(toResult(gameWinner, true))
        findViewById<PlayerField>(R.id.player_bottom).setGameOver(toResult(gameWinner, false))
        findViewById<MenuField>(R.id.menu_game).bindButtons(null, null, null, { restartActivity() }, null, null, null)
        findViewById<MenuField>(R.id.menu_game).hideInGameButtons()
        // An absent reason is passed on as an empty string.
        ResultDialogTask(this, gameResult, endReason ?: "", this)()
    }

    // end of a game between two players on the same device
    fun gameEndedLocal(gameWinner: Winner, message: String) {
        // Unlike the computer path, a local game counts toward totalGamesPlayed here and shows the
        // winner by colour.
        gameOver = true
        ready = false
        incrementIntPref("totalGamesPlayed", 1)
        findViewById<PlayerField>(R.id.player_top).setGameOver(toResult(gameWinner, true))
        findViewById<PlayerField>(R.id.player_bottom).setGameOver(toResult(gameWinner, false))
        findViewById<MenuField>(R.id.menu_game).bindButtons(null, null, null, { restartActivity() }, null, null, null)
        findViewById<MenuField>(R.id.menu_game).hideInGameButtons()
        showGameOverDialog(gameWinner, message)
    }

    /**
     * Returns a lambda. The dialog is built on the given context, while the strings come from this
     * activity.
     */
    fun show1pEndGameDialog(
        context: Activity,
        gameResult: GameResult,
        winnerText: String?,
        loserText: String? = null): () -> Unit = {
        val dialog = RewardDialog(context)
        val title = when (gameResult) {
            GameResult.WIN -> getString(R.string.you_won)
            GameResult.LOSE -> getString(R.string.you_lost)
            else -> getString(R.string.game_over)
        }
        dialog.showMessage(title, winnerText ?: "", loserText ?: "")
        dialog.showDialog()
    }

    fun setReady(value: Boolean) {
        ready = value
    }

    fun isReady(): Boolean = ready

    /**
     * The clock values come in already split: timeLeft drives the running countdown and timeLimit
     * is shown statically.
     */
    fun updateTimers(timeLeft: Long, timeLimit: Long) {
        if(isSwapped()){
            // timeLeft runs the opponent's clock and timeLimit only shows this player's time. Which
            // field is which depends on isSwapped().
            findViewById<PlayerField>(R.id.player_bottom).startOpponentTimer(timeLeft, isShowClock())
            findViewById<PlayerField>(R.id.player_top).showTimeState(timeLimit, isShowClock())
        } else {
            findViewById<PlayerField>(R.id.player_top).startOpponentTimer(timeLeft, isShowClock())
            findViewById<PlayerField>(R.id.player_bottom).showTimeState(timeLimit, isShowClock())
        }
    }

    // =========================
    // drawing the board in code
    // creates all the little squares that make up the game board
    // =========================
    fun LinearLayout.createGrid(rows: Int, columns: Int, onCellClick: ((Int, Int) -> Unit)? = null, cellBackground: ((Int, Int) -> Int)? = null, imageRes: Int? = null, margin: Int? = null, padding: Int? = null, backgroundColor: Int? = null, rotateToWhite: Boolean = false) {

        // backgroundColor is a colour resource id resolved through ContextCompat, not a raw colour
        // value.
        backgroundColor?.let {
            setBackgroundColor(ContextCompat.getColor(this@ActivityGameNew, it))
        }
        for (rowIndex in 0 until rows) {
            val newRow = LinearLayout(this@ActivityGameNew).apply {
                orientation = LinearLayout.HORIZONTAL
                weightSum = columns.toFloat()
            }
            for (columnIndex in 0 until columns) {
                // Plain ImageView cells. getCell casts them back, so it only works on grids built
                // here.
                val cell = ImageView(this@ActivityGameNew)
                val layoutParams = LinearLayout.LayoutParams(
                    resources.getDimensionPixelSize(R.dimen.my_value),
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    1f)
                // The margin goes on the layout params, outside the cell, while the padding is
                // inside it.
                margin?.let { layoutParams.setMargins(it, it, it, it) }
                layoutParams.height = boardPixelSize
                padding?.let { cell.setPadding(it, it, it, it)
                }
                cell.layoutParams = layoutParams
                // cellBackground returns a drawable resource id for each square, not a colour.
                cellBackground?.let {
                    cell.background = ContextCompat.getDrawable(this@ActivityGameNew, it(rowIndex, columnIndex))
                }
                imageRes?.let {
                    cell.setImageResource(it)
                }
                cell.setOnClickListener {
                    onCellClick?.invoke(rowIndex, columnIndex)
                }
                // Each image is turned back when the whole grid is rotated, so images stay upright
                // on the mirrored board.
                if (rotateToWhite && isProfileLoaded()) {
                    cell.rotation = 180f
                }
                newRow.addView(cell)
            }
            addView(newRow)
        }
        if (rotateToWhite && isProfileLoaded()) {
            this.rotation = 180f
        }
    }

    /**
     * Expects every child of ll_grid to be a row LinearLayout holding ImageViews. Other child
     * types fail the cast with ClassCastException.
     */
    open fun getCell(row: Int, column: Int): ImageView {
        val rowLayout = findViewById<LinearLayout>(R.id.ll_grid).getChildAt(row) as LinearLayout
        return rowLayout.getChildAt(column) as ImageView
    }

    /**
     * The ChessCell counterpart of getCell. It only works on grids built by createChessGrid.
     */
    open fun getChessCell(row: Int, column: Int): ChessCell {
        val rowLayout = findViewById<LinearLayout>(R.id.ll_grid).getChildAt(row) as LinearLayout
        return rowLayout.getChildAt(column) as ChessCell
    }

    open fun getCellFront(row: Int, column: Int): ImageView = getChessCell(row, column).front

    /**
     * A loaded profile maps this player to PLAYER1. Otherwise this player is PLAYER2.
     */
    fun myWinner(): Winner =
        if (isProfileLoaded()) Winner.PLAYER1 else Winner.PLAYER2

    /**
     * Always the opposite of myWinner, so endGame can name the other side.
     */
    fun opponentWinner(): Winner =
        if (isProfileLoaded()) Winner.PLAYER2 else Winner.PLAYER1

    /**
     * Returns a lambda, and each call of that lambda builds and shows a new settings dialog with
     * only the requested rows.
     */
    fun openSettingsDialog(
        showSound: Boolean = true,
        showPossibleMoves: Boolean = false,
        showDifficulty: Boolean = false,
        showShowLastMove: Boolean = false,
        showShowTime: Boolean = false,
        showChessStyle: Boolean = false,
        onPieceStyleChanged: (() -> Unit)? = null): () -> Unit = {

        val dialog = Dialog(this, R.style.DialogStyle)
        try {
            // Snapshots taken before any row can change them.
            val difficulty = getDifficulty()
            val showForcedCapture = isForcedCapture()
            val pieces = getChessPieces()
            val clock = isShowClock()
            dialog.setOnDismissListener {
                // Values are captured before the dialog opens and compared on dismiss. A
                // difficulty or forced-capture change restarts the activity, a piece style change
                // calls onPieceStyleChanged, and a clock change only shows a toast.
                if(difficulty != getDifficulty() || showForcedCapture != isForcedCapture()){
                    restartActivity()
                    showInterstitial()
                }
                if(pieces != getChessPieces()){
                    onPieceStyleChanged?.invoke()
                }
                if(clock != isShowClock()){
                    showToast("Time control will change with the next move.")
                }
            }
            val view = layoutInflater.inflate(R.layout.dialog_settings_new, null)
            // The view is rounded and coloured in code before it becomes the dialog content.
            view.setBorder(cornerRadius = 40, backgroundColor = R.color.lightBlue)
            dialog.setContentView(view)
            dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)

            val rvSettings = view.findViewById<RecyclerView>(R.id.rv_settings)

            val rawSettingsList = ArrayList<ArrowOption>()

            // Each row carries a label, the preference key it shows, an icon and the actions for
            // its two arrows. On/off rows use the same toggle for both arrows.
            if (showSound) rawSettingsList.add(ArrowOption("Sound", "soundMuted", R.drawable.ic_sound_on, toggleSoundAction(), toggleSoundAction()))
            if (showPossibleMoves) rawSettingsList.add(ArrowOption("Show move help", "showPossibleMoves", R.drawable.ic_help, togglePossibleMovesAction(), togglePossibleMovesAction()))
            if (showDifficulty) rawSettingsList.add(ArrowOption("Difficulty", "difficulty", R.drawable.ic_difficulty, difficultyPrevAction(), difficultyNextAction()))
            if (showShowLastMove) rawSettingsList.add(ArrowOption("Show last move", "showLastMove", R.drawable.ic_showlastmove, toggleLastMoveAction(), toggleLastMoveAction()))
            if (showShowTime) rawSettingsList.add(ArrowOption("Time control", "showClock", R.drawable.ic_time_big, toggleClockAction(), toggleClockAction()))
            // showChessStyle is passed only by the checkers screens: it shows their forced-capture row
            if (showChessStyle) rawSettingsList.add(ArrowOption("Forced capture", "forcedCapture", R.drawable.ic_disc_default, toggleForcedCaptureAction(), toggleForcedCaptureAction()))
            // The piece style row depends on onPieceStyleChanged being given, not on showChessStyle.
            if (onPieceStyleChanged != null) rawSettingsList.add(ArrowOption("Piece style", "chessPieces", R.drawable.ic_black_horse_retro2, togglePieceStyleAction(), togglePieceStyleAction()))

            // If the layout has no list view, nothing is attached and the dialog opens empty.
            rvSettings?.adapter = SettingsAdapter(rawSettingsList)

        } catch (e: Exception) {
        }
        dialog.show()
    }

    // shows an ad if it is time for one, otherwise runs the callback
    fun showInterstitial(iCallback: (() -> Unit)? = null) {
        // The callback runs only when no ad is due, so an ad and the callback never both happen.
        if (shouldShowAd())
            getAdManager()?.showInterstitial()
        else
            iCallback?.invoke()
    }

    fun isOpponentIgnored() :Boolean = opponentIgnored
    fun getOpponent(): ActivePlayerNew = opponent

    fun setOpponentIgnored(ignored: Boolean) {opponentIgnored = ignored}

    fun setDrawRequested(value: Boolean) {
        drawRequested = value
    }

    fun isDrawRequested() :Boolean = drawRequested
    fun setDrawOffered(value: Boolean) {
        drawOffered = value
    }

    fun isDrawOffered() :Boolean = drawOffered
    fun setReported(value: Boolean) {
        reported = value
    }

    fun isOffensiveLanguage() :Boolean = offensiveLanguage

    fun isSwapSides(): Boolean = swapSides
    // on the board screens white is to move while swapSides is set, which also picks the running clock
    fun isWhiteTurn(): Boolean = isSwapSides()

    fun setSwapSides(value: Boolean) {
        swapSides = value
    }

    fun getLosePoints(): Double = losePoints

    fun getChatLog(): String = chatLog

    /**
     * A stored 0 counts as unset and falls back to the default threshold from HowToPlayKt.
     */
    fun getThreshold(): Int {
        var threshold = getIntPref(currentGame.id + "threshold")
        if(threshold == 0) threshold = HowToPlayKt.getDefaultThreshold(this)
        return threshold
    }
    /**
     * Labels for the two states of the time-control setting.
     */
    fun clockLabel():String =
        if (isShowClock()) "Clock" else "Circle"

    fun setShowClock(show: Boolean) {
        setBooleanPref("showClock", show)
    }

    fun toggleClockAction():() -> Unit = {
        setShowClock(!isShowClock())
    }

    /**
     * Maps a row's preference key to the text it shows. Sound is inverted: muted shows "Off". Any
     * unknown key shows "Hard".
     */
    fun settingLabel(pref: String): String = when (pref) {
        "showClock" -> clockLabel()
        "forcedCapture" -> if (isForcedCapture()) "On" else "Off"
        "showPossibleMoves" -> if (isShowPossibleMoves()) "On" else "Off"
        "soundMuted" -> if (isSoundMuted()) "Off" else "On"
        "chessPieces" -> if (getChessPieces() == "") "Default" else "Retro"
        "difficulty" -> difficultyName()
        "showLastMove" -> if (isShowLastMove()) "On" else "Off"
        else -> "Hard"
    }

    /**
     * Steps 0 → 1 → 2 → 0. Any value outside 0 and 1, such as 5, also wraps to 0.
     */
    fun difficultyNextAction(): () -> Unit = {
        when(getDifficulty()) {
             0 -> setIntPref("difficulty", 1)
             1 -> setIntPref("difficulty", 2)
             else -> setIntPref("difficulty", 0)
        }
    }

    /**
     * Empty, which is the unset state, means shown. The toggle writes "no" to hide the help.
     */
    fun isShowPossibleMoves(): Boolean{
        return getStringPref("showPossibleMoves") == ""
    }

    /**
     * Switches between the empty string and "no", so turning the help back on restores the unset
     * state.
     */
    fun togglePossibleMovesAction(): () -> Unit = {
        if(isShowPossibleMoves()){
            setStringPref("showPossibleMoves", "no")
        } else {
            setStringPref("showPossibleMoves", "")
        }
    }

    /**
     * Steps backwards 0 → 2 → 1 → 0. Any value outside 0 and 1 goes to 1.
     */
    fun difficultyPrevAction(): () -> Unit = {
        when(getDifficulty()) {
            0 -> setIntPref("difficulty", 2)
            1 -> setIntPref("difficulty", 0)
            else -> setIntPref("difficulty", 1)
        }
    }

    /**
     * Only "yes" counts as on, so the unset state reads as off.
     */
    fun toggleForcedCaptureAction(): () -> Unit = { setStringPref("forcedCapture", if (isForcedCapture()) "no" else "yes") }

    /**
     * Like forced capture, only "yes" enables it, so the setting starts off.
     */
    fun toggleLastMoveAction(): () -> Unit = {
        if(isShowLastMove()){
            setStringPref("showLastMove", "no")
        } else {
            setStringPref("showLastMove", "yes")
        }
    }

    /**
     * Switches the piece style between the empty default and "retro".
     */
    fun togglePieceStyleAction(): () -> Unit = {
        if(getChessPieces() == ""){
            setStringPref("chessPieces", "retro")
        } else {
            setStringPref("chessPieces", "")
        }
    }

    /**
     * Returns the live list, not a copy.
     */
    fun getGameHistory(): List<BoardState> = gameHistory

    fun isGameOver(): Boolean = gameOver

    /**
     * The menu button is hidden on every call, even when the game is over or a toast refuses the
     * request.
     */
    fun addFriendFromMenu() {
        findViewById<MenuField>(R.id.menu_game).hideAddFriendButton()
            if (!gameOver) {
                // Checked in order: an existing friend first, then the limit of 20, and only then
                // a request is sent.
                if (containsFriend(opponent.userId)) {
                    showToast("You are already friends")
                } else if(getFriendsList().size >= 20){
                    showToast("You can't add more than 20 friends")
                } else {
                    sendFriendRequest()
                }
            }
    }

    /**
     * Sends this user's id as the action data. The receiver shows it through showFriendRequest.
     */
    fun sendFriendRequest() {
        if (!friendRequestSent) {
            friendRequestSent = true
            onlineMatchmaker?.sendGameAction("ask_friend", getUserId2())
            showToast("You sent a friend request")
        } else {
            showToast("You have already sent a request")
        }
    }

    /**
     * Returns a lambda that asks for confirmation before the same checks as the menu path run.
     */
    fun addFriendAction(): () -> Unit = {
        val dialog = RewardDialog(this)
        dialog.showConfirm("Add friend", null, "Confirm if you want to send a friend request to ${getOpponent().userId}", getString(R.string.cancel), "Confirm") {
            addFriendFromMenu()
            dialog.dismiss()
        }
        dialog.showDialog()
    }

    /**
     * Each call builds a new chat dialog and makes its text view the target of addChatMessage. Any
     * exception is swallowed and no dialog appears.
     */
    fun chatDialogAction(): () -> Unit = {
        try{
            val dialog = Dialog(this)
            val view = layoutInflater.inflate(R.layout.dialog_chat, null)
            dialog.setContentView(view)
            dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
            // Full width with the keyboard shown, so the input is ready to type.
            dialog.window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
            dialog.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)
            val edtChat = view.findViewById<EditText>(R.id.edtChat)
            val btnSend = view.findViewById<Button>(R.id.btnChatSend)
            txtChatWindow = view.findViewById(R.id.txtChatWindow)
            val txtDraw:TextView = view.findViewById(R.id.txt_draw)
            // An incoming offer relabels the button as an accept. The button is hidden while this
            // player's own offer is pending.
            if(isDrawRequested()){
                txtDraw.text = getString(R.string.dialog_chat_accept_draw)
            }
            txtDraw.setVisibleOrGone(!isDrawOffered())
            // After the game it only adds a notice. Otherwise it sends ask_draw: if the opponent
            // had already asked, the game ends as a draw, else this side's offer is recorded.
            txtDraw.setOnClickListener{
                if(!isGameOver()){
                    txtDraw.visibility = View.GONE
                    onlineMatchmaker?.sendGameAction("ask_draw", getUsername())
                    if(isDrawRequested()){
                        dialog.dismiss()
                        endGame(Winner.DRAW, "Draw by agreement")
                    } else {
                        setDrawOffered(true)
                        addChatMessage("", "You have offered a draw")
                    }
                } else {
                    addChatMessage("", "Game is over.")
                }
            }
            val txtReport:TextView = view.findViewById(R.id.txt_report)
            // The report button shows only after the opponent has sent chat in this game.
            txtReport.setVisibleOrGone(isOffensiveLanguage())
            txtReport.setOnClickListener{
                dialog.dismiss()
                reportOrWarn()
            }
            val txtIgnore:TextView = view.findViewById(R.id.txt_ignore)
            if(isOpponentIgnored()){
                txtIgnore.text = getString(R.string.dialog_chat_unignore)
                txtIgnore.setTextColor(ContextCompat.getColor(this, R.color.darkBlack))
            } else {
                txtIgnore.text = getString(R.string.dialog_chat_ignore)
            }
            // The label and colour switch first, and the flag flips last, so both branches read
            // the state as it was before the click.
            txtIgnore.setOnClickListener{
                if(isOpponentIgnored()){
                    txtIgnore.text = getString(R.string.dialog_chat_ignore)
                    txtIgnore.setTextColor(ContextCompat.getColor(this, R.color.white))
                    addChatMessage("", "You unignored ${getOpponent().userId}")
                } else {
                    txtIgnore.text = getString(R.string.dialog_chat_unignore)
                    txtIgnore.setTextColor(ContextCompat.getColor(this, R.color.darkBlack))
                    addChatMessage("", "You ignored ${getOpponent().userId}")
                }
                setOpponentIgnored(!isOpponentIgnored())
            }
            val txtTitle:TextView = view.findViewById(R.id.txtTitle)
            txtTitle.text = getString(R.string.chat_with, getOpponent().userId)
            txtChatWindow.setMovementMethod(ScrollingMovementMethod())
            val imgChatClose:ImageView = view.findViewById(R.id.imgChatClose)
            // Sending requires chat to be enabled and a non-empty message. After the game only a
            // notice is added, and the window is redrawn from chatText.
            btnSend.setOnClickListener{
                if(isChatEnabled()){
                    val msg = edtChat.text.toString()
                    if(msg.isNotEmpty()){
                        if(!isGameOver()){
                            // The opponent receives the censored text, while the local window
                            // shows the message as typed.
                            onlineMatchmaker?.sendGameAction("chat", msg.censorProfanity())
                            addChatMessage(getUsername(), msg)
                        } else {
                            addChatMessage("", "Game is over. Start a new game to chat.")
                        }
                        txtChatWindow.setText("")
                        txtChatWindow.append(chatText())
                        edtChat.setText("")
                    }
                } else {
                    addChatMessage("", "Please enable chat in online menu settings if you wish to chat.")
                }
            }
            imgChatClose.setOnClickListener{
                findViewById<MenuField>(R.id.menu_game).setChatNewVisible(false)
                // Re-arms the chat sound, so the next incoming message plays it once.
                findViewById<MenuField>(R.id.menu_game).shouldPlayChatSound = true
                dialog.dismiss()
            }
            // The window is filled with the full history on open, including lines added while no
            // dialog was shown.
            txtChatWindow.setText("")
            txtChatWindow.append(chatText())
            edtChat?.requestFocus()
            dialog.show()
        } catch (e: Exception) {

        }
    }

    /**
     * One report per game. A second attempt only shows a toast.
     */
    fun reportOrWarn() {
        if (reported) {
            showToast("You have already sent a report")
        } else {
            showReportDialog()
        }
    }

    /**
     * Any exception while building the view is swallowed, but the dialog is still shown.
     */
    fun showReportDialog() {
        val dialog = Dialog(this, R.style.DialogStyle)
        try {
            val view = layoutInflater.inflate(R.layout.dialog_report, null)
            dialog.setContentView(view)
            dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
            val rbOffensiveLanguage = view.findViewById<RadioButton>(R.id.rb_offensive_language)
            val rbOffensiveUsername = view.findViewById<RadioButton>(R.id.rb_offensive_username)
            val txtSubmitReport = view.findViewById<TextView>(R.id.txt_submit_report)
            view.findViewById<ImageView>(R.id.img_report_close).setOnClickListener(CloseButtonListener(dialog))
            // The two radio buttons are not grouped, so each click clears the other by hand.
            rbOffensiveLanguage.setOnClickListener {
                rbOffensiveUsername.isChecked = false
                rbOffensiveLanguage.isChecked = true
            }
            rbOffensiveUsername.setOnClickListener {
                rbOffensiveLanguage.isChecked = false
                rbOffensiveUsername.isChecked = true
            }
            txtSubmitReport.setOnClickListener {
                // reported is set before the write, which also stops handleGameAction from taking
                // more chat.
                setReported(true)
                if (rbOffensiveLanguage.isChecked) {
                    // Stores the chat log, cut by StringUtils.abbreviate to at most 200 characters
                    // including the ellipsis, under the opponent and this user.
                    mRootRef.child("reportsNew").child("language").child(getOpponent().userId)
                        .child(getUsername())
                        .setValue(StringUtils.abbreviate(getChatLog(), 200))
                } else {
                    // The username report is keyed only by the opponent, so a later report of the
                    // same opponent overwrites the earlier one.
                    mRootRef.child("reportsNew").child("username").child(getOpponent().userId)
                        .setValue("Report by: " + getUsername())
                }
                dialog.dismiss()
                showToast("Report submitted.")
            }
            // Without received chat the language option is disabled, and the username report is
            // preselected.
            if (offensiveLanguage) {
                rbOffensiveLanguage.isEnabled = true
                rbOffensiveLanguage.isChecked = true
            } else {
                rbOffensiveUsername.isChecked = true
                rbOffensiveLanguage.isEnabled = false
            }
        } catch (e: Exception) {
        }
        dialog.show()
    }

    /**
     * Quitting an online game on confirm: counts it as a loss, charges losePoints, stops both
     * clocks and ends the game as LOSE through the matchmaker.
     */
    fun showQuitConfirm() {
        val dialog = RewardDialog(this)
        dialog.showConfirm(getString(R.string.quit_game_question), null, getString(R.string.if_you_quit_lose), getString(R.string.cancel), getString(R.string.quit)) {
            showInterstitial()
            // Same penalties as a loss in showGameResult: no bonus and no streak.
            setBooleanPref("doublePoints", false)
            setStringPref("gameFinished", "yes")
            setIntPref("gameStreak", 0)
            incrementIntPref("totalGamesPlayed", 1)
            incrementIntPref(currentGame.id + "myOnlineGames", 1)
            // Uses the price set at game start. For example, 8.0 subtracts 8.
            setMyPoints(getMyPoints() - getLosePoints().toInt())
            incrementIntPref(currentGame.id + "myOnlineLosses", 1)
            uploadGameStats()
            findViewById<PlayerField>(R.id.player_top).stopTimer()
            findViewById<PlayerField>(R.id.player_bottom).stopTimer()
            // Passes childGameListener, so listenForGameUpdates must have run before this.
            onlineMatchmaker?.endGame(childGameListener, GameResult.LOSE, true)
            dialog.dismiss()
            finish()
        }
        dialog.setTitleColor(Color.parseColor("#ff1919"))
        dialog.showDialog()
    }

    /**
     * Stores this username as askDraw in both friend-game entries, the same two-path scheme as
     * sendGameChat.
     */
    fun askDraw(opponentName: String) {
        val map = HashMap<String, String>()
        map[opponentName.lowercase()+"/"+getFriendValue(opponentName)+"/friend-node/friendGames/"+getUsername()+"/askDraw"] = getUsername()
        map[getUsername().lowercase()+"/"+getUserId2()+"/friend-node/friendGames/"+opponentName+"/askDraw"] = getUsername()
        mRootRef.child("usernames").updateChildren(map as Map<String, Any>)
    }

    /**
     * Writes "accepted" only into the opponent's entry, under this username.
     */
    fun acceptDraw(opponentName: String) {
        val map = HashMap<String, String>()
        map[opponentName.lowercase()+"/"+getFriendValue(opponentName)+"/friend-node/friendGames/"+getUsername()+"/askDraw"] = "accepted"
        mRootRef.child("usernames").updateChildren(map as Map<String, Any>)
    }

    /**
     * Refused at 20 friends. Otherwise each user is written as a friend of the other with the
     * value "Online", and both local lists get the entry.
     */
    fun acceptFriend(uid: String) {
        if(getFriendsList().size >= 20){
            showToast("You can't have more than 20 friends")
        } else {
            // The opponent's username comes from the current opponent, while uid is the id that
            // arrived with the request.
            val friendId = opponent.userId
            onlineMatchmaker?.sendGameAction("accept_friend", getUserId2())

            val map = HashMap<String, Any>()
            map[getUsername().lowercase() + "/" + getUserId2() + "/friend-node/friends/" + friendId] = "Online"
            map[friendId.lowercase() + "/" + uid + "/friend-node/friends/" + getUsername()] = "Online"
            mRootRef.child("usernames").updateChildren(map)
            addOnlineFriend(FriendEntry(opponent.userId, uid))
            addFriendEntry(FriendEntry(opponent.userId, uid))
            incrementIntPref("acceptedRequests", 1)
            showToast("You are now friends!")
        }
    }

    /**
     * Runs on the requesting side when accept_friend arrives. It only updates local lists, because
     * the accepting side already wrote both database entries.
     */
    fun confirmFriend(uid: String) {
        addFriendEntry(FriendEntry(opponent.userId, uid))
        addOnlineFriend(FriendEntry(opponent.userId, uid))
        showToast("You are now friends!")
    }

    /**
     * Looks up the country by ISO code and returns a fixed name when the code is unknown.
     */
    fun countryName(iso: String): String{
        val builder = CountryPicker.Builder()
        builder.with(this)
        val country = builder.build().getCountryByISO(iso)
        if(country != null){
            return country.name
        }
        return "India"
    }
    /**
     * Adds the opponent's country to a stored string list after a win.
     */
    fun setCountry(country: String) {
        addToStringList("countrylist-new", country)
    }

    fun updateNoInternetView() {
        findViewById<TextView>(R.id.txt_no_internet).setVisibleOrGone(!isNetworkConnected())
    }

    /**
     * Grows with the square of the level, for example level 3 gives 3*3+15 = 24.
     */
    fun getExpBonus() :Int = getExpLevel()*getExpLevel()+15

    fun isBoardReceived(): Boolean = boardReceived

    /**
     * Daily bonus experience on a first win of the day: level 3 gives 90.
     */
    fun getTurnPoints() : Int{
        return getExpLevel()*30
    }

    /**
     * Maps difficulty 0, 1 and anything else to 20, 30 and 40.
     */
    fun getDifficultyValue(): Int {
        return when (getDifficulty()) {
            0 -> 20
            1 -> 30
            else -> 40
        }
    }

    // date as year, month and day concatenated
    fun todayKey(): String {
        val instance = Calendar.getInstance()
        var month = instance.get(Calendar.MONTH)
        val year = instance.get(Calendar.YEAR)
        val date = instance.get(Calendar.DAY_OF_MONTH)
        // Calendar months start at 0, so one is added. Month and day are joined without padding.
        month++
        return "" + year + month + date
    }

    /**
     * The shown date format uses the device locale.
     */
    fun getDateString(): String =
        SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(Date())

    // counts the daily bonus on the first game of the day
    fun applyDailyBonus(): Boolean {
        // Only compares with lastGame and does not write it. The result screens store todayKey()
        // afterwards, so only the first game of a day gets the bonus.
        var bonusToday = false
        if (getStringPref("lastGame") != todayKey()) {
            incrementIntPref("dailyGameBonus", 1)
            bonusToday = true
        }
        return bonusToday
    }

    // an ad after more than 50 games, otherwise after every second game past the third
    fun shouldShowAd(): Boolean {
        // For example, 51 games shows an ad. With 4 it shows one, with 5 or 3 it does not.
        if (getGamesPlayed() > 50) return true
        return getGamesPlayed() > 3 && getGamesPlayed() % 2 == 0
    }

    fun isShowClock():Boolean = getBooleanPref("showClock")

    fun isShowLastMove():Boolean = getStringPref("showLastMove") == "yes"

    fun getBoardSize(): Int{
        return getIntPref("boardSize")
    }
    fun getBoardPixelSize():Int = boardPixelSize

    fun setBoardSize(value: Int) {
        setIntPref("boardSize", value)
    }

    fun getChessPieces(): String{
        return getStringPref("chessPieces")
    }

    fun getDifficulty(): Int{
        return getIntPref("difficulty")
    }

    fun isForcedCapture(): Boolean{
        return getStringPref("forcedCapture") == "yes"
    }

    fun difficultyName(): String{
        return when(getDifficulty()) {
            0 -> "Easy"
            1 -> "Medium"
            else -> "Hard"
        }
    }

    /**
     * Also mutes or unmutes ads, so ad audio follows the game setting.
     */
    fun toggleSoundAction() : () -> Unit = {
        setSoundMuted(!isSoundMuted())
        MobileAds.setAppMuted(isSoundMuted())
    }

    /**
     * Converts a time-limit label to milliseconds, for example "15 min" gives 900000. Unknown
     * labels count as 24 hours.
     */
    fun limitMillis(limitString:String):Long = when(limitString){
        "24 hours" -> 86400000L
        "1 hour" -> 3600000L
        "15 min" -> 900000L
        "20 sec" -> 20000L
        "80 sec" -> 80000L
        else -> 86400000L
    }

    fun playMoveSound() {
        playSound("move")
    }
    /**
     * Skipped when muted or while the activity is paused. Playback runs off the main thread.
     */
    fun playSound(sound: String) {
        if(!isSoundMuted() && active)
            runInBackground{
                soundPlayer?.playSound(sound, currentGame.id)
            }
    }

    /**
     * Negative digits throw IllegalArgumentException.
     */
    fun roundTo(point: Double, digits: Int): Double {
        if (digits < 0) {
            throw IllegalArgumentException()
        }
        // For example, roundTo(3.14159, 2) rounds 314.159 to 314 and divides by 100, giving 3.14.
        // With 0 digits, 2.4 becomes 2.0.
        val multiplier = 10.0.pow(digits.toDouble()).toLong()
        return Math.round(point * multiplier).toDouble() / multiplier
    }

    /**
     * Without a loaded profile this player's points go first. Otherwise the opponent's go first,
     * so computeEloChange's mapping gives the same prices from either seat.
     */
    fun calculatePoints(opponentPoints: Int) {
        if (!isProfileLoaded()) {
            computeEloChange(getMyPoints().toDouble(), opponentPoints.toDouble())
        } else {
            computeEloChange(opponentPoints.toDouble(), getMyPoints().toDouble())
        }
    }

    // splits 10 points by the expected result of player 1, at least 1 point each side
    fun computeEloChange(point1: Double, point2:Double) {
        // Logistic expectation on a 400-point scale. For 1200 against 1000, 10^(200/400) ≈ 3.162,
        // so the value is ≈ 0.240.
        val expectResultP1 = 1 / (1 + 10.0.pow((point1 - point2) / 400))
        val scale = 10

        // 10 × 0.240 = 2.40 rounds to 2.0, so point1New is 8 and point2New is 2.
        val rating = roundTo(scale * expectResultP1, 0)

        val point1New : Double
        val point2New : Double
        // A rounded 9 or 10 becomes 1 and 9, and a 0 or 1 becomes 9 and 1, so neither side is ever
        // priced at 0.
        if (rating >= 9) {
            point1New = 1.0
            point2New = (scale - 1).toDouble()
        } else if (rating <= 1) {
            point1New = (scale - 1).toDouble()
            point2New = 1.0
        } else {
            point1New = scale - rating
            point2New = rating
        }

        // Both comparisons assign the same way, so only isProfileLoaded decides. For this player
        // at 1200 against 1000 the result is winPoints 2 and losePoints 8 from either seat.
        if(point1 < point2){
            if(!isProfileLoaded()){
                winPoints = point2New
                losePoints = point1New
            } else {
                winPoints = point1New
                losePoints = point2New
            }
        } else if (!isProfileLoaded()) {
            winPoints = point2New
            losePoints = point1New
        } else {
            winPoints = point1New
            losePoints = point2New
        }
    }

    /**
     * The result dialog of a local game names the winning colour. On dismiss an ad shows when one
     * is due, and otherwise double points are offered.
     */
    fun showGameOverDialog(gameWinner: Winner, message:String){
        val dialog = RewardDialog(this)
        dialog.setOnDismiss{
            showInterstitial()
            if(!shouldShowAd()) offerDoublePoints()
        }

        when(gameWinner){
            Winner.DRAW -> dialog.showMessage(getString(R.string.game_over), getString(R.string.nowinner), message)
            Winner.PLAYER1 -> dialog.showMessage(getString(R.string.game_over), "White ${getString(R.string.won)}", message)
            else -> dialog.showMessage(getString(R.string.game_over), "Black ${getString(R.string.won)}", message)
        }
        playSound("win")
        dialog.showDialog()
    }

    /**
     * Guarded by gameOver, so only the first result counts. It never goes through the matchmaker.
     */
    fun endFriendGame(gameWinner: Winner, endReason: String?) {
        if (!gameOver) {
            gameOver = true
            val gameResult = toResult(gameWinner, isProfileLoaded())
            findViewById<PlayerField>(R.id.player_top).setGameOver(toResult(gameWinner, !isProfileLoaded()))
            findViewById<PlayerField>(R.id.player_bottom).setGameOver(toResult(gameWinner, isProfileLoaded()))
            showFriendGameResult(gameResult, endReason)
        }
    }

    /**
     * Guarded by gameOver, so a resign, a timeout and an agreed draw arriving together yield one
     * result. It ends the online game, shows the result and submits the ranking after a win.
     */
    fun endGame(gameWinner: Winner, endReason: String?) {
        if (!gameOver) {
            gameOver = true
            val gameResult = toResult(gameWinner, isProfileLoaded())
            findViewById<PlayerField>(R.id.player_top).setGameOver(toResult(gameWinner, !isProfileLoaded()))
            findViewById<PlayerField>(R.id.player_bottom).setGameOver(toResult(gameWinner, isProfileLoaded()))
            // Uses childGameListener, so listenForGameUpdates must have run before this.
            onlineMatchmaker?.endGame(childGameListener, gameResult, false)
            showGameResult(gameResult, endReason)
            // The ranking is submitted after showGameResult has already added the win points.
            if (gameResult == GameResult.WIN) {
                submitRanking()
            }
        }
    }

    fun submitRanking() {
        val newPoints = getMyPoints()
        val root = FirebaseDatabase.getInstance().reference
        // The entry is keyed by game and this user's id, so each new submission overwrites the
        // previous one.
        val rankingRef = root.child(currentGame.id).child("rankings-apr21").child(getUserId2())
        // Submitted only above the threshold, below 40000 and when not blocked. Otherwise the
        // stored entry is left as it is.
        if (newPoints > getThreshold() && newPoints < 40000 && !isRankingBlocked()) {
            rankingRef.setValue(RankedPlayer(getUsername(), newPoints, getCountry()))
        }
    }

    fun incrementFriendGames() {
        incrementIntPref("myFriendGames", 1)
    }

    // chat lines joined by line breaks
    fun chatText(): String {
        // For example, ["a", "b"] gives "a\nb". An empty list gives "".
        var text = ""
        for (i in 0 until chatLines.size) {
            if (i == chatLines.size - 1) {
                text += chatLines[i]
            } else {
                text = text + chatLines[i] + "\n"
            }
        }
        return text
    }

    /**
     * An empty sender marks a notice, shown but kept out of chatLog. Opponent lines are dropped
     * while ignored, but this user's own lines always show.
     */
    fun addChatMessage(sender: String, text: String) {
        if (sender == "") {
            chatLines.add(text)
        } else if (!opponentIgnored || sender == getUsername()) {
            chatLines.add("$sender: $text")
            // Own lines are logged as p1 and everyone else's as p2, whichever seat this player
            // has.
            if (sender == getUsername()) {
                chatLog = "$chatLog p1: $text"
            } else {
                chatLog = "$chatLog p2: $text"
            }
        }
        // Clears and refills the whole window, so every message redraws the full history.
        txtChatWindow.setText("")
        txtChatWindow.append(chatText())
    }

    /**
     * Shows the new-chat mark every time, but plays the sound only once until the chat dialog is
     * closed.
     */
    fun onChatReceived() {
        findViewById<MenuField>(R.id.menu_game).setChatNewVisible(true)
        if (findViewById<MenuField>(R.id.menu_game).shouldPlayChatSound) {
            findViewById<MenuField>(R.id.menu_game).shouldPlayChatSound = false
            playSound("chat")
        }
    }

    /**
     * Reads the p1chat field, so it only acts on the side with a loaded profile, where the
     * opponent wrote p1chat. Empty text is ignored.
     */
    fun onP1ChatReceived(opponentName: String, message: String, notify: Boolean) {
        if (isProfileLoaded() && message != "") {
            addChatMessage(opponentName, message)
            if (notify) {
                onChatReceived()
            }
        }
    }

    fun onP2ChatReceived(opponentName: String, message: String, notify: Boolean) {
        if (!isProfileLoaded() && message != "") {
            addChatMessage(opponentName, message)
            if (notify) {
                onChatReceived()
            }
        }
    }

    // an own draw offer is sent once, otherwise the opponent's offer is passed on
    fun shouldSendDraw(): Boolean {
        // An own offer is reported once and then cleared. After that, the value follows whether
        // the opponent has offered.
        if (drawOffered) {
            drawOffered = false
            return true
        }
        return drawRequested
    }

    /**
     * The top field shows a copy of the opponent with connectionTimeoutAction. The bottom field
     * shows this player with timeRanOutAction and the opposite profile flag.
     */
    fun setupPlayers(opponent: ActivePlayerNew) {
        val player = ActivePlayerNew(opponent.userId, opponent.points, opponent.avatar, opponent.country)
        findViewById<PlayerField>(R.id.player_top).setupPlayer(player, isProfileLoaded(), connectionTimeoutAction(), getChessPieces(), false)
        findViewById<PlayerField>(R.id.player_bottom).setupPlayer(getActivePlayer(), !isProfileLoaded(), timeRanOutAction(), getChessPieces(), true)
    }

    /**
     * Prices the match and shows the opponent. Any exception, such as unparsable points, is
     * swallowed and no dialog appears.
     */
    fun showStartDialog() {
        try {
            val dialog = Dialog(this, R.style.DialogStyle)
            val view = layoutInflater.inflate(R.layout.dialog_game_start_new, null)
            dialog.setContentView(view)
            dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
            // Closing the dialog plays the start sound unless the game has already ended. The
            // first few games of a player without a loaded profile also get a turn hint.
            dialog.setOnDismissListener {
                if (!isGameOver()) {
                    playSound("start")
                    if (getGamesPlayed() < 5 && !isProfileLoaded()) {
                        showToast("Your turn")
                    }
                }
            }
            val txtWin = view.findViewById<TextView>(R.id.txt_points_win)
            val txtLoss = view.findViewById<TextView>(R.id.txt_points_lose)
            val txtOpponentName = view.findViewById<TextView>(R.id.txt_opponent_name)
            val txtOpponentPoints = view.findViewById<TextView>(R.id.txt_opponent_points)
            val txtOpponentCountry = view.findViewById<TextView>(R.id.txt_opponent_country)
            view.findViewById<Button>(R.id.btn_opponent_ok).setOnClickListener(DismissButtonListener(dialog))
            // Prices must be computed before the labels below read winPoints and losePoints.
            calculatePoints(Integer.parseInt(opponent.points))
            txtWin.text = "+$winPoints"
            txtLoss.text = "-$losePoints"
            // Stores the truncated loss price and marks the game unfinished, so a quit can be
            // charged even outside this screen.
            setIntPref("pointsLostOnQuit", losePoints.toInt())
            setStringPref("gameFinished", "no")
            txtOpponentCountry.text = "Country: " + countryName(opponent.country)
            txtOpponentName.text = "Name: " + opponent.userId
            txtOpponentPoints.text = getString(R.string.dialog_points_colon, Integer.parseInt(opponent.points))
            dialog.show()
        } catch (e: Exception) {
        }
    }

    /**
     * Same dialog as showStartDialog without recomputing prices or marking the game unfinished.
     * The points are shown as the raw string.
     */
    fun showOpponentDialog(opponent: ActivePlayerNew) {
        try {
            val dialog = Dialog(this, R.style.DialogStyle)
            val view = layoutInflater.inflate(R.layout.dialog_game_start_new, null)
            dialog.setContentView(view)
            dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
            dialog.setOnDismissListener {
                if (!isGameOver()) {
                    playSound("start")
                    if (getGamesPlayed() < 5 && !isProfileLoaded()) {
                        showToast("Your turn")
                    }
                }
            }
            val txtWin = view.findViewById<TextView>(R.id.txt_points_win)
            val txtLoss = view.findViewById<TextView>(R.id.txt_points_lose)
            val txtOpponentName = view.findViewById<TextView>(R.id.txt_opponent_name)
            val txtOpponentPoints = view.findViewById<TextView>(R.id.txt_opponent_points)
            val txtOpponentCountry = view.findViewById<TextView>(R.id.txt_opponent_country)
            view.findViewById<Button>(R.id.btn_opponent_ok).setOnClickListener(DismissButtonListener(dialog))
            txtWin.text = "+$winPoints"
            txtLoss.text = "-$losePoints"
            setIntPref("pointsLostOnQuit", losePoints.toInt())
            txtOpponentCountry.text = "Country: " + countryName(opponent.country)
            txtOpponentName.text = "Name: " + opponent.userId
            txtOpponentPoints.text = "Points: " + opponent.points
            dialog.show()
        } catch (e: Exception) {
        }
    }

    /**
     * Newest first, with no limit. A write failure is only printed.
     */
    fun saveGame(game: SavedGame) {
        val list = loadRequestList("saved_games_key2").toMutableList()
        list.add(0, game)
        try {
            ActivityBaseNew.writeRequestList(this, "saved_games_key2", list)
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    // keeps the 20 most recent games
    fun addLatestGame(game: SavedGame) {
        val list = loadRequestList("latest_games_key2").toMutableList()
        list.add(0, game)
        // One removal per add keeps the list at 20 once it is full.
        if (list.size > 20) {
            list.removeAt(20)
        }
        try {
            ActivityBaseNew.writeRequestList(this, "latest_games_key2", list)
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    // =========================
    // online game updates
    // =========================
    fun listenForGameUpdates(action: (String) -> Unit) {
        // Adds and changes of child nodes go through the same handler, so a rewritten node is
        // handled like a new one.
        childGameListener = object : ChildEventListener {
            override fun onChildAdded(dataSnapshot: DataSnapshot, s: String?) {
                handleSnapshot(dataSnapshot, action)
            }

            override fun onChildChanged(dataSnapshot: DataSnapshot, s: String?) {
                handleSnapshot(dataSnapshot, action)
            }

            // Removal of the action node withdraws any pending own draw offer.
            override fun onChildRemoved(dataSnapshot: DataSnapshot) {
                if (dataSnapshot.key == "action") {
                    setDrawOffered(false)
                }
            }

            override fun onCancelled(databaseError: DatabaseError) {
            }

            override fun onChildMoved(dataSnapshot: DataSnapshot, s: String?) {
            }
        }
        // Registers with the matchmaker. The same listener object is later passed to endGame.
        onlineMatchmaker?.addGameListener(childGameListener)
    }

    // only updates sent by the opponent to this player are handled
    private fun handleSnapshot(dataSnapshot: DataSnapshot, action: (String) -> Unit) {
        // Only the "action" and "update" keys are read. Any other key is ignored.
        if (dataSnapshot.key == "action") {
            val update = dataSnapshot.getValue(Update::class.java)
            // Both the sender and the receiver must match, so the echo of this player's own writes
            // is dropped.
            if (update != null && update.updaterId == opponent.userId && update.receiverId == getUsername()) {
                handleGameAction(update.updateType, update.updateData)
            }
        } else if (dataSnapshot.key == "update") {
            val update = dataSnapshot.getValue(BoardUpdate::class.java)
            if (update != null && update.updaterId == opponent.userId && update.receiverId == getUsername()) {
                // The opponent's last move goes to the screen's callback before boardReceived is
                // set.
                action(update.info.lastMove)
                if (update.info.board != null) {
                    boardReceived = true
                }
            }
        }
    }

    /**
     * Unknown action types fall through with no effect.
     */
    private fun handleGameAction(type: String, data: String?) {
        when (type) {
            "accept_friend" -> if (data != null && data != "") {
                // data is the accepting user's id, which becomes part of the friend entry.
                confirmFriend(data)
            }
            "resign" -> if (data == opponent.userId) {
                // A resignation counts only when its data names the current opponent.
                endGame(opponentWinner(), "Your opponent resigned the game")
            }
            "ask_draw" -> {
                // When both sides have offered, the game ends as a draw. Otherwise the offer is
                // stored and announced in the chat.
                if (drawOffered) {
                    endGame(Winner.DRAW, "Draw by agreement")
                } else {
                    drawRequested = true
                    addChatMessage("", opponent.userId + " has offered you a draw.")
                    if (!opponentIgnored) {
                        onChatReceived()
                    }
                }
            }
            "ask_friend" -> if (!opponentIgnored && isChatEnabled() && data != null && data != "") {
                // Shown only when the opponent is not ignored, chat is enabled and an id is
                // present.
                findViewById<PlayerField>(R.id.player_top).showFriendRequest(data)
            }
            "chat" -> if (data != null && isChatEnabled() && !reported) {
                // Any incoming chat sets this flag, which enables reporting.
                offensiveLanguage = true
                addChatMessage(opponent.userId, data)
                onChatReceived()
            }
        }
    }

    // =========================
    // helpers the game screens call by these names
    // =========================
    private val currentGame get() = getCurrentGameInfo()
    private var friendsGame = false
    fun isFriendsGame(): Boolean = friendsGame
    fun setFriendsGame(value: Boolean) { friendsGame = value }
    /**
     * The player-2 flag is the same value that isProfileLoaded() returns everywhere in this class.
     */
    fun setPlayer2(player2: Boolean) = setProfileLoaded(player2)
    /**
     * Both accessors go through the online points store, so every rating change above uses it.
     */
    fun getMyPoints(): Int = getOnlinePoints()
    fun setMyPoints(points: Int) = setOnlinePoints(points)

    // set by a push message ("banned"); an empty value means no block
    fun isRankingBlocked(): Boolean = getStringPref("banned") != ""

    // the game screens append each played position, so a finished game is saved with its moves
    fun addGameState(state: BoardState) { gameHistory.add(state) }

    // after a won game with no ad due: a rewarded video doubles the points of the next online win
    fun offerDoublePoints() {
        // Returns without asking when a bonus is already pending.
        if (isDoublePoints()) return
        val dialog = RewardDialog(this)
        dialog.showConfirm("Double points", null, "Watch a video to get double points for your next online win", getString(R.string.cancel), "Watch") {
            dialog.dismiss()
            // The flag is set only when the rewarded video reports success.
            getAdManager()?.setOnRewardedAction { success -> if (success) setBooleanPref("doublePoints", true) }
            getAdManager()?.showRewarded(this)
        }
        dialog.show()
    }
}
