/*
 * Base activity holding shared helpers for the board-game screens: full-screen window setup, local
 * persistence, Firebase Realtime Database sync, experience levels, missions and a few dialogs.
 * Local state lives in two places, read and written by nearly every method: the default
 * SharedPreferences, under keys such as "myNameNew", "myExp" and per-game keys like
 * "<gameId>myOnlinePoints", and Java-serialized lists in app-private files named by a key. Most
 * per-game values are keyed by getCurrentGameInfo().id, so the "currentGame" preference decides
 * which game's points and stats are read, shown and uploaded. buildAccount and getMissionsData
 * gather this state for upload, and restoreAccount writes a downloaded account back into the same
 * keys and files. onCreate must run initDatabase before anything touches mRootRef, and initAds
 * fills the process-wide ad, sound and matchmaker objects in the companion.
 */
package com.dalnevik.henrik.boardgames

import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Bundle
import android.preference.PreferenceManager
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import androidx.recyclerview.widget.RecyclerView

import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.messaging.FirebaseMessaging
import com.google.gson.Gson
import com.plattysoft.leonids.ParticleSystem
import com.dalnevik.henrik.boardgames.Helpclasses.ActivePlayerNew
import com.dalnevik.henrik.boardgames.Helpclasses.CenterZoomLayoutManager
import com.dalnevik.henrik.boardgames.Helpclasses.UserIdentity as Friend
import com.dalnevik.henrik.boardgames.Helpclasses.PastGame as FriendGame
import com.dalnevik.henrik.boardgames.Helpclasses.GameChallenge
import com.dalnevik.henrik.boardgames.Helpclasses.GameInfo
import com.dalnevik.henrik.boardgames.Helpclasses.GameMetaData
import com.dalnevik.henrik.boardgames.Helpclasses.SavedGame as GameRequest
import com.dalnevik.henrik.boardgames.Helpclasses.Award as Mission
import com.dalnevik.henrik.boardgames.Helpclasses.OnlineChessGame
import com.dalnevik.henrik.boardgames.Helpclasses.OnlineGame
import com.dalnevik.henrik.boardgames.Helpclasses.AvatarItem as Skin
import com.dalnevik.henrik.boardgames.Helpclasses.SkinsAdapter as SkinAdapter
import com.dalnevik.henrik.boardgames.account.GameStats
import com.dalnevik.henrik.boardgames.account.DalnevikAccountNew
import com.dalnevik.henrik.boardgames.account.UsernameNode
import com.dalnevik.henrik.boardgames.media.AdManager
import com.dalnevik.henrik.boardgames.media.OnlineMatchmaker
import com.dalnevik.henrik.boardgames.media.SoundPlayer
import com.dalnevik.henrik.boardgames.missions.MissionsData
import com.dalnevik.henrik.checkers.R

import java.io.IOException
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.lang.reflect.Type
import java.util.ArrayList
import java.util.HashMap
import java.util.Locale

import org.json.JSONObject

/**
 * Subclasses inherit these helpers, and all of them share the same preference keys and file names,
 * so a key written by one screen is read unchanged by another.
 */
open class ActivityBaseNew : AppCompatActivity() {

    /**
     * Per activity instance, unlike the companion fields; only setPendingFlag and isPending touch
     * it.
     */
    private var pendingFlag = false


    /**
     * Companion fields exist once per process and are shared by every subclass instance; initAds
     * creates them lazily, and only logUserOut sets one back to null.
     */
    companion object {
        private var adManager: AdManager? = null
        var onlineMatchmaker: OnlineMatchmaker? = null
            private set
        var soundPlayer: SoundPlayer? = null
            private set


        fun getAdManager(): AdManager? {
            return adManager
        }

        /**
         * Opens the file named key in app-private storage and deserializes a single object. A
         * missing file raises FileNotFoundException, which is an IOException, and use closes the
         * stream even when readObject throws.
         */
        @Throws(IOException::class, ClassNotFoundException::class)
        fun readObjectFromFile(context: Context, key: String): Any? {
            val stream = context.openFileInput(key)
            return ObjectInputStream(stream).use { it.readObject() }
        }

        // The whole list is written once per entry, so an empty list leaves the file as it was.
        @Throws(IOException::class)
        fun writeGameList(context: Context, key: String, list: List<FriendGame>) {
            // Each pass opens the file with MODE_PRIVATE, which truncates it, so after the loop
            // the file holds exactly one serialized copy of list.
            for (entry in list) {
                val stream = context.openFileOutput(key, Context.MODE_PRIVATE)
                val objectStream = ObjectOutputStream(stream)
                objectStream.writeObject(list)
                objectStream.close()
                stream.close()
            }
        }

        /**
         * Same write pattern as writeGameList: a non-empty list ends as one serialized copy, and
         * an empty list leaves the earlier contents untouched.
         */
        @Throws(IOException::class)
        fun writeRequestList(context: Context, key: String, list: List<GameRequest>) {
            for (entry in list) {
                val stream = context.openFileOutput(key, Context.MODE_PRIVATE)
                val objectStream = ObjectOutputStream(stream)
                objectStream.writeObject(list)
                objectStream.close()
                stream.close()
            }
        }

        /**
         * Kotlin does not check exceptions, so an IOException from openFileOutput can still reach
         * the caller; addToStringList and removeFromStringList catch it. An empty list writes
         * nothing, which is why removeFromStringList calls clearFile instead.
         */
        fun writeStringList(context: Context, key: String, list: List<String>) {
            for (entry in list) {
                val stream = context.openFileOutput(key, Context.MODE_PRIVATE)
                val objectStream = ObjectOutputStream(stream)
                objectStream.writeObject(list)
                objectStream.close()
                stream.close()
            }
        }

        /**
         * Truncates the file and writes only the stream header and a reset marker, with no object.
         * A later readObjectFromFile on this key hits end of stream and throws an IOException, so
         * the list loaders fall back to an empty list.
         */
        fun clearFile(key: String, context: Context) {
            val stream = context.openFileOutput(key, Context.MODE_PRIVATE)
            val objectStream = ObjectOutputStream(stream)
            objectStream.reset()
            objectStream.close()
            stream.close()
        }
    }

    /**
     * Starts false on every new instance; only setProfileLoaded changes it.
     */
    private var profileLoaded: Boolean = false

    /**
     * Assigned by initDatabase during onCreate; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var mRootRef: DatabaseReference

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Window features must be requested before any content view is set, so this runs right
        // after super.onCreate and before a subclass calls setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )

        // Runs before initAds and before any subclass code that uses the database helpers, because
        // all of them go through mRootRef.
        initDatabase()
        // Called on every onCreate, but each shared object is created only while it is still null.
        initAds()

    }

    fun getShareMessage():String{
        // The text is chosen by package name through isChessApp, and both variants embed the
        // username currently stored in prefs.
        return if(isChessApp()){
            "Play Chess Online with me! \nMy username is: ${getUsername()} " +
                    "\nAndroid:\nhttps://play.google.com/store/apps/details?id=${applicationContext.getPackageName()}" +
                    "\n\niOS:\nhttps://itunes.apple.com/app/idAPP_STORE_ID"
        }
        else{
            "Get this app and play! \nMy username is: ${getUsername()} " +
                    "\nLink:\nhttps://play.google.com/store/apps/details?id=${applicationContext.getPackageName()}"
        }
    }


    /**
     * Extension on any View. At most 50 star particles exist at once, each lives 2500 ms, and
     * oneShot emits 45 of them from this view at slow speeds between 0.2 and 0.5.
     */
    open fun View.animateStars() {
        val rain = ParticleSystem(
            this@ActivityBaseNew,
            50,
            R.drawable.ic_star_small,
            2500
        )
        rain.setSpeedRange(0.2f, 0.5f)
        rain.oneShot(this, 45)
    }

    /**
     * Returns the cumulative experience at which a level starts, using the same thresholds as
     * getLevelForExp, so the two are inverses for levels 1 to 40. Any other level returns 0.
     * Example: level 8 starts at 4200.
     */
    fun getExpForLevel(i: Int): Int {
        return when (i) {
            1 -> 0
            2 -> 100
            3 -> 200
            4 -> 400
            5 -> 800
            6 -> 1500
            7 -> 2600
            8 -> 4200
            9 -> 6400
            10 -> 9300
            11 -> 13000
            12 -> 17600
            13 -> 23200
            14 -> 29900
            15 -> 37800
            16 -> 47000
            17 -> 57600
            18 -> 69700
            19 -> 83400
            20 -> 98800
            21 -> 116000
            22 -> 135100
            23 -> 156200
            24 -> 179400
            25 -> 204800
            26 -> 232500
            27 -> 262600
            28 -> 295200
            29 -> 330400
            30 -> 368300
            31 -> 700000
            32 -> 1500000
            33 -> 2500000
            34 -> 3500000
            35 -> 5000000
            36 -> 7500000
            37 -> 10000000
            38 -> 13000000
            39 -> 17000000
            40 -> 20000000
            else -> 0
        }
    }

    /**
     * Reads the "currentGame" preference; an unset or unrecognised value falls back to Checkers in
     * getGameInfo.
     */
    fun getCurrentGameInfo():GameInfo{
        return getGameInfo(getStringPref("currentGame"))
    }

    /**
     * Checks thresholds from the top down and returns the first level whose start the value
     * reaches, so negative input gives 1. Example: 5000 is below 6400 but at least 4200, so the
     * result is level 8.
     */
    fun getLevelForExp(i: Int): Int {
        return if (i >= 20000000) {
            40
        } else if (i >= 17000000) {
            39
        } else if (i >= 13000000) {
            38
        } else if (i >= 10000000) {
            37
        } else if (i >= 7500000) {
            36
        } else if (i >= 5000000) {
            35
        } else if (i >= 3500000) {
            34
        } else if (i >= 2500000) {
            33
        }else if (i >= 1500000) {
            32
        } else if (i >= 700000) {
            31
        } else if (i >= 368300) {
            30
        } else if (i >= 330400) {
            29
        } else if (i >= 295200) {
            28
        } else if (i >= 262600) {
            27
        } else if (i >= 232500) {
            26
        } else if (i >= 204800) {
            25
        } else if (i >= 179400) {
            24
        } else if (i >= 156200) {
            23
        } else if (i >= 135100) {
            22
        } else if (i >= 116000) {
            21
        } else if (i >= 98800) {
            20
        } else if (i >= 83400) {
            19
        } else if (i >= 69700) {
            18
        } else if (i >= 57600) {
            17
        } else if (i >= 47000) {
            16
        } else if (i >= 37800) {
            15
        } else if (i >= 29900) {
            14
        } else if (i >= 23200) {
            13
        } else if (i >= 17600) {
            12
        } else if (i >= 13000) {
            11
        } else if (i >= 9300) {
            10
        } else if (i >= 6400) {
            9
        } else if (i >= 4200) {
            8
        } else if (i >= 2600) {
            7
        } else if (i >= 1500) {
            6
        }else if (i >= 800) {
            5
        } else if (i >= 400) {
            4
        } else if (i >= 200) {
            3
        } else if (i >= 100) {
            2
        } else {
            1
        }
    }

    /**
     * Progress within the current level, in thousandths. Example: myExp 150 gives level 2, expDiff
     * 150 - 100 = 50, expAll 200 - 100 = 100, so the result is (50 / 100) * 1000 = 500.
     */
    fun getLevelProgress(): Int {
        val myXp = getIntPref("myExp").toDouble()
        val level = getLevelForExp(myXp.toInt()).toDouble()
        val expDiff = myXp - getExpForLevel(level.toInt())
        val expAll = (getExpForLevel(level.toInt() + 1) - getExpForLevel(level.toInt())).toDouble()
        return ((expDiff / expAll) * 1000).toInt()
    }


    /**
     * Returns a lambda instead of firing at once, so callers can attach it to a click. The subject
     * and message are computed each time the lambda runs, not when it is created.
     */
    fun getShareAction(): (() -> Unit){
       return {
           val sharingIntent = Intent(Intent.ACTION_SEND)
           sharingIntent.putExtra(
               Intent.EXTRA_SUBJECT,
               "Install ${getCurrentGameInfo().name} and play with me!"
           )
           sharingIntent.type = "text/plain"
           val shareMessage =
               getShareMessage()
           sharingIntent.putExtra(Intent.EXTRA_TEXT, shareMessage)
           // The chooser lets the user pick which app sends the text.
           startActivity(Intent.createChooser(sharingIntent, "Recommend this app"))
       }
    }

    /**
     * Only the exact id "Chess" is matched. Any other id, including the empty string an unset
     * preference yields, gets the Checkers info, and the numbers and image values are passed
     * through unchanged.
     */
    fun getGameInfo(id: String): GameInfo{
        return when(id){
            "Chess" -> GameInfo(
                "Chess", "Chess", R.drawable.ic_header_chess, "https://images.example/chess-icon=s360", 4490, R.drawable.ic_white_king
            )
            else -> {
                //Default = Checkers
                GameInfo(
                        "Checkers", "Checkers", R.drawable.ic_header_checkers, "https://images.example/checkers-icon=s360", 3001, R.drawable.ic_disc_default_king
                )
            }
        }
    }

    /**
     * Keeps a newest-first history of at most 10 games in "friend-game-list". Example: with 10
     * stored, the new game goes to index 0, the oldest is pushed to index 10 and then removed.
     * Write failures are only logged.
     */
    fun addGameToHistory(game: FriendGame){

        val gameList = getFriendGames().toMutableList()
        gameList.add(0, game)

        if (gameList.size > 10) {
            gameList.removeAt(10)
        }
        try {
            writeGameList(this,"friend-game-list",gameList)
        } catch (e: IOException) {
            e.printStackTrace()
        }

    }


    fun isChessApp():Boolean{
      // Exact, case-sensitive comparison with the application's package name.
      return  applicationContext.packageName == "com.example.chess"
    }

    /**
     * Builds the initial state for a game that answers a challenge. The metadata comes from
     * buildMetaData, the board string depends on the current game id, and the player id given to
     * OnlineGame is taken from metaData.p1.
     */
    fun createOnlineChessGame(challenge: GameChallenge): OnlineChessGame {

        val metaData = buildMetaData(challenge)


       val checkersBoard = "0a0a0a0aa0a0a0a00a0a0a0a0000000000000000q0q0q0q00q0q0q0qq0q0q0q0"
        val chessBoard = "sdfghfdsaaaaaaaa00000000000000000000000000000000qqqqqqqqwertyrew"

        // Only the exact text "No limit" stores a null start time. Any other time limit records
        // the current epoch milliseconds as a string.
        val ourStartTime: String? = if(metaData.timeLimit == "No limit") null else System.currentTimeMillis().toString()

        // The board is picked by the current game id, so the same challenge gives a chess board in
        // the chess package and a checkers board otherwise.
        val game = OnlineGame(if(getCurrentGameInfo().id == "Chess") chessBoard else checkersBoard, "0000", metaData.p1.userId, ourStartTime, null, null, null)


       return OnlineChessGame(metaData, game, "", "", "", "")

    }

    /**
     * Pairs the local player, built from prefs by getActivePlayer, with the challenger and keeps
     * the challenge's time limit unchanged.
     */
    fun buildMetaData(challenge: GameChallenge): GameMetaData{

        return GameMetaData(getActivePlayer(),challenge.player, challenge.timeLimit)

    }


    /**
     * Returns true only on a fresh start. When the system recreates the activity from a saved
     * Bundle, it finishes the activity and returns false, so callers should stop their setup on
     * false.
     */
    fun checkSavedState(savedInstanceState: Bundle?):Boolean{
        return if (savedInstanceState == null) {
            true
        } else {
            finish()
            false
        }
    }


    /**
     * Points are sent as a string for the current game, and read 1000 when none have been stored
     * yet.
     */
    fun getActivePlayer():ActivePlayerNew{

        return ActivePlayerNew(
            getUsername(),
            getOnlinePoints().toString(),
            getAvatar(), getCountry())

    }

    /**
     * Serializes the whole name-to-uid map to JSON under "online-friends-new", replacing any
     * earlier map; getOnlineFriends reads it back.
     */
    fun saveOnlineFriends(map: HashMap<String, String>) {
        val prefs = PreferenceManager.getDefaultSharedPreferences(this)
        val gson = Gson()
        val str = gson.toJson(map)
        prefs.edit().putString("online-friends-new", str).apply()
    }

    fun getCountryCodes(): ArrayList<String> {
        // Reads the file that restoreAccount writes; a missing or cleared file gives an empty
        // list.
        return loadStringList("countrylist-new")
    }

    /**
     * Maps 0 to null so counters still at zero become null in MissionsData; setIntPrefNullable
     * does the reverse and turns null back into 0.
     */
    private fun toNullableInt(i: Int): Int? {
        if (i != 0) {
            return i
        }
        return null
    }

    private fun setIntPrefNullable(s: String, integer: Int?) {
        setIntPref(s, integer ?: 0)
    }

    /**
     * Copies a downloaded account into local prefs and files, the inverse of buildAccount. Each
     * claimed mission title becomes a pref key whose value is the claimed string, which is the
     * form getMissionsClaimed looks for.
     */
    fun restoreAccount(account: DalnevikAccountNew){

        // Localized resource text, so the marker stored under each title matches what
        // getMissionsClaimed compares against on this device.
        val cs: String = getString(R.string.missions_claimed)

        setStringPref("myNameNew", account.username)
        setStringPref("myCountry", account.countryISO)

        val missions = account.missions
        if (missions != null) {
            setIntPrefNullable("myExp", missions.exp)
            setIntPrefNullable("top25", missions.top_25)
            setIntPrefNullable("number_one", missions.number_one)
            setIntPrefNullable("watchedVideos", missions.watchedVideos)
            setIntPrefNullable("gameStreak", missions.gameStreak)
            setIntPrefNullable("myFriendGames", missions.myFriendGames)
            setIntPrefNullable("dailyGameBonus", missions.dailyGameBonus)
            setIntPrefNullable("myOnlineWins", missions.myOnlineWins)
            setIntPrefNullable("totalOnlineGames", missions.totalOnlineGames)
            // totalGamesPlayed is seeded from the online game count, so the checks based on
            // getGamesPlayed (rate dialog, uploads) continue from that value.
            setIntPrefNullable("totalGamesPlayed", missions.totalOnlineGames)

            // Only the map's values, the mission titles, are used; its keys are ignored.
            val mClaimed = missions.completedList
            if (mClaimed != null) {
                for ((_, value) in mClaimed) {
                    setStringPref(value, cs)
                }
                // Runs after the titles are marked, so the stored missionPoints total equals the
                // rewards of the claimed missions that getMissionList currently knows.
                setIntPref("missionPoints", computeMissionPoints(mClaimed))
            }
            val mCountryList = missions.countryListISO
            // The country list is rebuilt from the map's values only and replaces the whole
            // "countrylist-new" file.
            if (mCountryList != null) {
                val newList = ArrayList<String>()
                for ((_, value) in mCountryList) {
                    newList.add(value)
                }
                writeStringList(this,"countrylist-new",newList)
            }
        }

        val games = account.games
        // Each key is a game id used as a prefix, so the key "Chess" fills "ChessmyOnlinePoints",
        // "ChessmyOnlineGames" and so on; every field is converted with toInt before it is stored.
        if (games != null) {
            for ((key, value) in games) {
                setIntPrefNullable(key + "myOnlinePoints", value.gamePoints.toInt())
                setIntPrefNullable(key + "myOnlineGames", value.gamesPlayed.toInt())
                setIntPrefNullable(key + "myOnlineWins", value.gamesWon.toInt())
                setIntPrefNullable(key + "myOnlineLosses", value.gamesLost.toInt())
            }
        }

        val friends = account.friendsNew
        // Both branches set the flag, so it is always true after a restore, whether or not the
        // account carried friends.
        if (friends != null) {
            saveOnlineFriends(friends)
            setBooleanPref("converted-friend-list", true)
        } else {
            setBooleanPref("converted-friend-list", true)
        }

        // These four preferences are reset to fixed values on every restore, whatever the device
        // held before.
        setStringPref("gameFinished", "yes")
        setStringPref("forcedCapture","yes")
        setStringPref("save_latest_game","no")
        setStringPref("showLastMove", "yes")


    }

    /**
     * Saves the account in the database.
     */
    fun saveAccount(uid: String, account: DalnevikAccountNew) {
        // Writes two records: the account under usersNew/uid and an index entry under the
        // lowercased name, which ActivityChooseName.checkUsernameAvailable reads.
        mRootRef.child("usersNew").child(uid).setValue(account)
        // The index key is the lowercased name, while the stored node keeps the original casing
        // together with the uid.
        val usernameRef = mRootRef.child("usernames")
        usernameRef.child(getUsername().lowercase(Locale.getDefault())).setValue(UsernameNode(uid, getUsername()))
    }

    fun buildAccount(): DalnevikAccountNew{

        // Gathers the upload from local state: only the current game's stats, an empty friends map
        // when there are more than 20 friends, and mission counters at zero sent as null.
        return DalnevikAccountNew(getUsername(), getCountry(),getOnlineGameStats(), getFriendsMap(), getMissionsData(), applicationContext.packageName)

    }



    /**
     * Adds the reward of each mission in getMissionList whose current title equals any value in
     * mClaimed. An empty map gives 0, and a title claimed but missing from the list adds nothing.
     */
    private fun computeMissionPoints(mClaimed: HashMap<String, String>): Int {
        var missionPoints = 0

        for (mission in getMissionList()) {
            var matchFound = false
            if (!mClaimed.isEmpty()) {
                for ((_, value) in mClaimed) {
                    if (value == mission.title) {
                        matchFound = true
                        break
                    }
                }
            }
            if (matchFound) {
                missionPoints += mission.reward
            }
        }
        return missionPoints
    }

    /**
     * Writes only to the signed-in user's database record; the local friend map is changed
     * separately through addFriendEntry. getUserId2 needs a signed-in user.
     */
    fun addOnlineFriend(friend: Friend) {
        val userId = getUserId2()
        mRootRef.child("usersNew").child(userId).child("friendsNew").child(friend.name)
            .setValue(friend.uid)
    }

    /**
     * Writes status into each friend's record at usernames/<friend name lowercased>/<friend
     * uid>/friend-node/friends/<my name>. It is skipped when there are no friends, more than 20,
     * or no network.
     */
    fun updateFriendStatus(status:String){
        val fl = getFriendsList()

        if(fl.size >= 1 && fl.size <= 20 && isNetworkConnected()){
            val userFriendsRef = mRootRef.child("usernames")

            val data: MutableMap<String, Any> = HashMap()
            for (f in fl) {
                data["/${f.name.lowercase(Locale.getDefault())}/${f.uid}/friend-node/friends/${getUsername()}"] = status
            }
            // A single updateChildren call, so all the paths are written together in one
            // multi-path update.
            userFriendsRef.updateChildren(data)

        }
    }

    /**
     * The !! throws NullPointerException when no friend has exactly this name, so callers need a
     * name that containsFriend accepts.
     */
    fun getFriendValue(friendName: String):String{
        return getFriendsList().firstOrNull { it.name == friendName }!!.uid
    }

    fun addFriendRemove(friendName: String){
        // The removes and requests lists behave as sets of names: adding a name twice stores it
        // once.
        addToStringList("friend-removes",friendName)
    }

    fun clearFriendRemove(friendName: String){
        removeFromStringList("friend-removes",friendName)
    }

    fun addFriendRequest(friendName: String){
        addToStringList("friend-requests",friendName)
    }

    fun clearFriendRequest(friendName: String){
        removeFromStringList("friend-requests",friendName)
    }

    fun addFriendLocal(friend: Friend) {
        addFriendEntry(friend)
    }


    /**
     * Delegates to removeFriend, so it edits the local online-friends map; clearFriendRequest is
     * what edits the "friend-requests" list.
     */
    fun removeFriendRequest(player: String){
        removeFriend(player)
    }

    /**
     * Deletes only the remote entry; removeFriend is the local counterpart.
     */
    fun removeFriendFromDb(player: String) {
        mRootRef.child("usersNew").child(getUserId2())
            .child("friendsNew").child(player).removeValue()
    }

    /**
     * Removing a name that is not present changes nothing, but the map is still rewritten.
     */
    fun removeFriend(playerName: String) {
        val friendsList = getOnlineFriends()
        friendsList.remove(playerName)
        saveOnlineFriends(friendsList)
    }

    fun addExp(xp: Int){
        // A negative value lowers the total, and the level follows on its own because getExpLevel
        // recomputes it from "myExp".
        incrementIntPref("myExp", xp)
    }

    /**
     * Any exception, including a missing or cleared file, yields an empty list; the copy gives the
     * caller a fresh mutable list.
     */
    fun loadRequestList(key: String): List<GameRequest>{
        return try {
            val rlIn: List<GameRequest>? = readObjectFromFile(this, key) as List<GameRequest>?
            rlIn?.let { ArrayList(it) } ?: arrayListOf()
        } catch (e: Exception) {
            arrayListOf()
        }
    }

    /**
     * Keys are prefixed with gameId, so "Checkers" reads "CheckersmyOnlineGames". Points default
     * to 1000 through getOnlinePointsPref, while games, wins and losses default to 0, and all four
     * are passed as strings.
     */
    fun getGameStats(gameId: String): GameStats{

        val games = getIntPref(gameId+"myOnlineGames").toString()
        val points = getOnlinePointsPref(gameId+"myOnlinePoints").toString()
        val wins = getIntPref(gameId+"myOnlineWins").toString()
        val losses = getIntPref(gameId+"myOnlineLosses").toString()

        return GameStats(gameId, points, games, wins, losses)
    }

    /**
     * A missing file or one emptied by clearFile raises IOException here and gives an empty list.
     */
    fun loadStringList(key: String): ArrayList<String> {
        return try {
            val rl: ArrayList<String>? = readObjectFromFile(this, key) as ArrayList<String>?
            rl?.let { ArrayList(it) } ?: arrayListOf()
        } catch (e: IOException) {
            arrayListOf()
        } catch (e: ClassNotFoundException) {
            arrayListOf()
        }
    }

    /**
     * Counters still at zero are passed as null through toNullableInt, next to the claimed titles
     * and the country map.
     */
    fun getMissionsData(): MissionsData{

        return MissionsData(toNullableInt(getIntPref("dailyGameBonus")), toNullableInt(getIntPref("myExp")), toNullableInt(getIntPref("myFriendGames")), toNullableInt(getIntPref("gameStreak")),
            toNullableInt(getIntPref("myOnlineWins")), toNullableInt(getIntPref("totalOnlineGames")), toNullableInt(getIntPref("number_one")), toNullableInt(getIntPref("top25")),
            toNullableInt(getIntPref("watchedVideos")), getMissionsClaimed(), getCountryList())
    }

    /**
     * A mission counts as claimed when the pref named by its title holds the localized claimed
     * string; each title is both key and value in the result.
     */
    fun getMissionsClaimed():HashMap<String, String>{

        val map = HashMap<String, String>()
        for (mission in getMissionList()){
            if(getStringPref(mission.title) == getString(R.string.missions_claimed)){
                map[mission.title] = mission.title
            }
        }
        return map
    }

    fun addToStringList(key: String, itemToAdd: String) {
        // Nothing is written when the item is already present.
        val list: ArrayList<String> = loadStringList(key)
        if (!list.contains(itemToAdd)) {
            list.add(itemToAdd)
            try {
                writeStringList(this,key,list)
            } catch (e: IOException) {
                e.printStackTrace()
            }

        }
    }

    fun removeFromStringList(key: String, itemToRemove: String) {
        val list: ArrayList<String> = loadStringList(key)
        if (list.contains(itemToRemove)) {
            list.remove(itemToRemove)
            // writeStringList writes nothing for an empty list, so the file is cleared instead;
            // otherwise the last removed item would still be read back.
            if(list.size == 0){
                clearFile(key,this)
            }
            else {
                try {
                    writeStringList(this,key,list)
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }
        }
    }


    /**
     * Tries the store app's URI first, then the web page if no activity handles it; if neither can
     * be opened, nothing happens.
     */
    fun openAppStore() {

        try {
            val uri = Uri.parse("market://details?id=${applicationContext.packageName}")
            startActivity(Intent(Intent.ACTION_VIEW, uri))
        } catch (anfe: ActivityNotFoundException) {
            try {
                val uri =
                    Uri.parse("http://play.google.com/store/apps/details?id=${applicationContext.packageName}")
                startActivity(Intent(Intent.ACTION_VIEW, uri))
            } catch (anfe: ActivityNotFoundException) {

            }

        }
    }


    /**
     * Shows a horizontal carousel of skins. The adapter receives the click callback and the dialog
     * itself.
     */
    fun showSkinsDialog(skinList: ArrayList<Skin>, onItemClick: (String) -> Unit) {

        val builder = Dialog(this, R.style.DialogStyle)
        try{
            val inflater = this.layoutInflater
            val dialogView = inflater.inflate(R.layout.fragment_test, null)
            builder.setContentView(dialogView)
            builder.window?.setBackgroundDrawableResource(android.R.color.transparent)

            val rvApps = dialogView.findViewById<RecyclerView>(R.id.rv_rest)
            val avatarClose = dialogView.findViewById<ImageView>(R.id.img_avatar_close)



            // The close icon dismisses the dialog through DismissClickListener.
            avatarClose.setOnClickListener(DismissClickListener(builder))

            rvApps?.adapter = SkinAdapter(skinList,onItemClick, builder)


            // CenteredSnapHelper moves one item left or right of the centred view per fling,
            // clamped to the list bounds.
            val snapHelper = CenteredSnapHelper()
            snapHelper.attachToRecyclerView(rvApps)

            rvApps.layoutManager = CenterZoomLayoutManager(this, RecyclerView.HORIZONTAL, false)

            // Opens the carousel on the position getAvatarIndex computes for the stored avatar.
            rvApps.scrollToPosition(getAvatarIndex())
        }
        catch (e: Exception){
        }
        // Shown even when setup failed, because the catch above swallows every exception.
        builder.show()
    }

    /**
     * Finds the stored avatar id in getAvatars and returns its index plus one; an unknown id gives
     * 1. Example: "default" is at index 1, so the result is 2.
     */
    fun getAvatarIndex(): Int{

        var index = 0
        val avatars = getAvatars()
        for (i in avatars.indices) {
            if(avatars[i].id == getAvatar()){
                index = i
                break
            }
        }

        return index + 1

    }

    fun getLevelBonus(): Int {
        // Example: level 3 gives 3 * 3 + 30 = 39, and level 1 gives 31.
        return getExpLevel() * getExpLevel() + 30
    }

    fun showRateAppDialog(){


        val canAsk = getStringPref("canAskToRateApp")

        // Shown only after more than 10 games and only until the user closes or accepts it once.
        if(getGamesPlayed() > 10 && canAsk != "no") {
            try {
                val builder = Dialog(this)
                // Not cancelable, so back presses and outside taps do not close it; only the close
                // icon and the rate button do, and both set "canAskToRateApp" to "no".
                builder.setCancelable(false)

                val inflater = this.layoutInflater
                val dialogView = inflater.inflate(R.layout.dialog_rate_app, null)
                builder.setContentView(dialogView)
                builder.window?.setBackgroundDrawableResource(android.R.color.transparent)

                val rateBtn = dialogView.findViewById<TextView>(R.id.txt_rate_app_yes)
                val closeX = dialogView.findViewById<ImageView>(R.id.img_rateapp_close)

                closeX.setOnClickListener{
                    setStringPref("canAskToRateApp", "no")
                    builder.dismiss()

                }

                rateBtn.setOnClickListener {
                    setStringPref("canAskToRateApp", "no")
                    // The 1000 experience is granted before the store opens, whether or not the
                    // user actually rates.
                    addExp(1000)
                    builder.dismiss()
                    openAppStore()
                }

                builder.show()
            } catch (e: Exception) {
            }
        }
    }

    fun logUserOut(skipUnsubscribe: Boolean = false) {

        // Must run while the username and friend list are still in prefs, before they are cleared
        // below.
        updateFriendStatus("Offline")

        // Passing skipUnsubscribe as true skips the FirebaseMessaging call.
        if(!skipUnsubscribe){
            // getUserId2 needs a current user, so this call has to come before signOut.
            FirebaseMessaging.getInstance().unsubscribeFromTopic(getUserId2())
        }
        FirebaseAuth.getInstance().signOut()
        // The next user gets a matchmaker of their own
        onlineMatchmaker = null

        // Wipes every default preference, including the username, experience and per-game stats.
        PreferenceManager.getDefaultSharedPreferences(this).edit().clear().apply()

        // Each file is emptied through clearFile, so the loaders return empty lists afterwards.
        clearFile("latest_games_key2", this)
        clearFile("saved_games_key2", this)
        clearFile("countrylist-new", this)
        clearFile("friend-removes", this)
        clearFile("friend-requests", this)
        clearFile("online-friends", this)
        clearFile("friend-game-list", this)

        val mainActivityIntent = Intent(this, MainActivity::class.java)
        finish()
        // CLEAR_TASK together with NEW_TASK empties the back stack, so MainActivity starts as the
        // only activity.
        mainActivityIntent.flags =
            Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
        startActivity(mainActivityIntent)

    }


    open fun showFragment(dest: Fragment){
        // The layout must contain R.id.fragment_container; replace removes whatever fragment was
        // there, and commit applies the change asynchronously.
        val ft: FragmentTransaction = supportFragmentManager.beginTransaction()
        ft.replace(R.id.fragment_container, dest)
        ft.commit()
    }

    fun getExpLevel(): Int{
        return getLevelForExp(getIntPref("myExp"))
    }

    fun runInBackground(action: () -> Unit) {
        // Starts a new thread on each call, so the action runs off the main thread and must not
        // touch views directly.
        ActionThread(action).start()
    }

    fun initAds(){

        if(adManager == null){
            adManager = AdManager()
           // The last argument is true only when the "ad_consent" preference is exactly "npa".
           adManager?.initialize(this, getString(R.string.admob_interstitial_id), getString(R.string.admob_rewarded_id), getString(R.string.admob_banner_id), getStringPref("ad_consent") == "npa")

        }
        if(soundPlayer == null){
            soundPlayer = SoundPlayer()
            soundPlayer?.loadSounds(this)
        }

        // The matchmaker starts only once a username is stored, and it uses the game id current at
        // that moment.
        if(onlineMatchmaker == null && getUsername() != ""){
            onlineMatchmaker = OnlineMatchmaker()
            onlineMatchmaker?.start(getUsername(),getCurrentGameInfo().id)
        }

    }

    fun getBooleanPref(key: String): Boolean {
        // Missing keys read as false.
        return PreferenceManager.getDefaultSharedPreferences(this).getBoolean(key, false)
    }

    fun isGameNotFinished(): Boolean {
        // True only for the exact value "no"; an unset preference counts as finished.
        val gf = getStringPref("gameFinished")
        return gf == "no"
    }

    fun setSoundMuted(value: Boolean) {
        setBooleanPref("soundMuted", value)
    }

    /**
     * Reads through getIntPref, so a missing key counts as 0. Example: myExp 150 plus 100 stores
     * 250.
     */
    fun incrementIntPref(key: String, value: Int) {
        val prefs = PreferenceManager.getDefaultSharedPreferences(this)
        val editor = prefs.edit()
        val currentValue = getIntPref(key)
        editor.putInt(key, currentValue + value)
        editor.apply()
    }

    fun setBooleanPref(key: String, value: Boolean) {
        val prefs = PreferenceManager.getDefaultSharedPreferences(this)
        val editor = prefs.edit()
        editor.putBoolean(key, value)
        editor.apply()
    }

    /**
     * Any read failure, including a missing file, yields an empty list.
     */
    fun getFriendGames(): List<FriendGame> {
        return try {
            val rlIn: List<FriendGame>? = readObjectFromFile(this, "friend-game-list") as List<FriendGame>?
            rlIn?.let { ArrayList(it) } ?: arrayListOf()
        } catch (e: Exception) {
            arrayListOf()
        }
    }

    fun getAnonymousPlayer(): ActivePlayerNew{

        // Fixed values, independent of any stored preference.
        return ActivePlayerNew("Anonymous", "1147", "default", "US")

    }

    fun getFriendRequests(): ArrayList<String> {
        return loadStringList("friend-requests")
    }

    fun getFriendRemoves(): ArrayList<String> {
        return loadStringList("friend-removes")
    }

    fun getOnlinePoints(): Int {
        // Reads the current game's points, which default to 1000 when none are stored.
        return getOnlinePointsPref(getCurrentGameInfo().id+"myOnlinePoints")
    }

    fun setOnlinePoints(value: Int) {
        val prefs = PreferenceManager.getDefaultSharedPreferences(this)
        val editor = prefs.edit()
        editor.putInt(getCurrentGameInfo().id + "myOnlinePoints", value)
        editor.apply()
    }

    fun getGamesPlayed(): Int {
        // Drives the rate dialog threshold and the every-fourth-game upload cadence.
        return getIntPref("totalGamesPlayed")
    }


    /**
     * Parses versionName as an integer and returns null only when the package cannot be found.
     */
    fun getVersionCode(): Int?{
        return try {
          val versionName: String =  packageManager
                .getPackageInfo(packageName, 0).versionName
            return Integer.parseInt(versionName)
        } catch (e: PackageManager.NameNotFoundException) {
            null
        }

    }

     fun isNetworkConnected(): Boolean {
        val cm = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val networkInfo = cm.activeNetworkInfo
        // False when there is no active network, or when the active one is not connected.
        return networkInfo != null && networkInfo.isConnected
    }

    /**
     * Returns an empty map when there are more than 20 friends; otherwise it maps each name to its
     * uid.
     */
    fun getFriendsMap(): HashMap<String, String> {

        val map = HashMap<String, String>()
        val fList = getFriendsList()
        if (fList.size <= 20) {
            for (f in fList) {
                map[f.name] = f.uid
            }
            return map
        }
        return map
    }


    /**
     * Holds at most one entry, the current game, and only once its stored online game count is not
     * zero.
     */
    fun getOnlineGameStats(): HashMap<String, GameStats>{

        val map = HashMap<String, GameStats>()

        if(getIntPref(getCurrentGameInfo().id+"myOnlineGames") != 0){
            map[getCurrentGameInfo().id] = getGameStats(getCurrentGameInfo().id)
        }
        return map
    }



    fun containsFriend(playerName: String): Boolean {

        // Exact, case-sensitive match on the friend's name.
        return getFriendsList().any { it.name == playerName }
    }

    fun getOnlineFriends(): HashMap<String, String>{
        val prefs = PreferenceManager.getDefaultSharedPreferences(this)
        // The default is "{}", so Gson returns an empty map when nothing is stored yet.
        val jsonString = prefs.getString("online-friends-new", JSONObject().toString())
        val listType: Type = HashMapTypeToken().type
        return Gson().fromJson(jsonString, listType)
    }

    fun getUsername(): String {
        return getStringPref("myNameNew")
    }

    fun isChatEnabled():Boolean{
      // Enabled while the preference is unset; any stored non-empty value turns chat off.
      return getStringPref("chatEnabled") == ""
    }

    fun isDoublePoints(): Boolean {
        return getBooleanPref("doublePoints")
    }

    /**
     * Rejects . # $ [ ] and /, which Firebase Realtime Database keys cannot contain; usernames
     * become path segments in saveAccount, addOnlineFriend and updateFriendStatus.
     */
    fun isValidUsername(name: String): Boolean {
        return if(name.contains(".") || name.contains("#") ||
            name.contains("/") || name.contains("$") || name.contains("[") || name.contains("]")){
            false
        } else{
            true
        }
    }


    fun getIntPref(key: String): Int{
        // Missing keys read as 0; online points use getOnlinePointsPref for a default of 1000.
        return PreferenceManager.getDefaultSharedPreferences(this).getInt(key, 0)

    }

    fun isPending(): Boolean{
        return pendingFlag
    }

    fun getAvatar(): String {
        return getStringPref("myAvatar")
    }

    fun getCountry(): String {
        return getStringPref("myCountry")
    }

    /**
     * Built fresh on each call, so progress values reflect prefs at that moment, and titles come
     * from string resources that getMissionsClaimed and computeMissionPoints compare against.
     */
    fun getMissionList(): ArrayList<Mission>{

        val countryList = getCountryCodes()

        // 1 when the player's own country is in the stored country list, otherwise 0.
        val isRival = if(countryList.contains(getCountry())) 1 else 0

        return arrayListOf(

            Mission(getString(R.string.beginner), getString(R.string.beginner_desc), getIntPref("EasyWin"), 3, 10, 1),
            Mission(getString(R.string.beginners_luck), getString(R.string.beginners_luck_desc), getIntPref("myOnlineWins"), 3, 20, 1),
            Mission(getString(R.string.newcomer), getString(R.string.newcomer_desc), getIntPref("totalOnlineGames"), 10, 20, 1),
            Mission(getString(R.string.friendly), getString(R.string.friendly_desc), getIntPref("myFriendGames"),3, 25, 1),
            Mission(getString(R.string.returner), getString(R.string.returner_desc), getIntPref("dailyGameBonus"), 2, 20, 1),
            //Rank 2
            Mission(getString(R.string.amateur), getString(R.string.amateur_desc), getIntPref("MediumWin"), 3, 30, 2),
            Mission(getString(R.string.rising_star), getString(R.string.rising_star_desc), getIntPref("myOnlineWins"), 15, 40, 2),
            Mission(getString(R.string.streaker), getString(R.string.streaker_desc), getIntPref("gameStreak"), 5, 70, 2),
            Mission(getString(R.string.loyal), getString(R.string.loyal_desc), getIntPref("dailyGameBonus"), 10, 70, 2),
            Mission(getString(R.string.booster), getString(R.string.booster_desc), getIntPref("watchedVideos"), 10, 70, 2),
            Mission(getString(R.string.games_30), getString(R.string.games_30_desc), getIntPref("totalOnlineGames"), 30, 90, 2),
            Mission(getString(R.string.popular), getString(R.string.popular_desc), getIntPref("acceptedRequests"), 1, 40, 2),
            //Rank 3
            Mission(getString(R.string.winning_machine), getString(R.string.winning_machine_desc), getIntPref("gameStreak"), 15, 370, 3),
            Mission(getString(R.string.apprentice), getString(R.string.apprentice_desc), getIntPref("HardWin"), 3, 100, 3),
            Mission(getString(R.string.minor_league), getString(R.string.minor_league_desc), getIntPref("myOnlineWins"), 30, 150, 3),
            Mission(getString(R.string.two_digits), getString(R.string.two_digits_desc), getExpLevel(), 10, 170, 3),
            Mission(getString(R.string.games_50), getString(R.string.games_50_desc), getIntPref("totalOnlineGames"), 50, 90, 3),
            Mission(getString(R.string.rival), getString(R.string.rival_desc), isRival, 1, 110, 3),
            Mission(getString(R.string.old_habits), getString(R.string.old_habits_desc), getIntPref("dailyGameBonus"), 50, 170, 3),
            Mission(getString(R.string.invader), getString(R.string.invader_desc), countryList.size, 10, 400, 3),
            Mission(getString(R.string.achiever), getString(R.string.achiever_desc), getOnlinePointsPref(getCurrentGameInfo().id+"myOnlinePoints"), 1100, 300, 3),

            //Rank 4
            Mission(getString(R.string.masterful), getString(R.string.masterful_desc), getIntPref("myOnlineWins"), 100, 800, 4),
            Mission(getString(R.string.godlike), getString(R.string.godlike_desc), getIntPref("gameStreak"), 25, 1400, 4),
            Mission(getString(R.string.mega_booster), getString(R.string.mega_booster_desc), getIntPref("watchedVideos"), 50, 700, 4),
            Mission(getString(R.string.conqueror), getString(R.string.conqueror_desc), countryList.size, 25, 1500, 4),
            Mission(getString(R.string.one_year_club), getString(R.string.one_year_club_desc), getIntPref("dailyGameBonus"), 365, 1500, 4),
            Mission(getString(R.string.elite), getString(R.string.elite_desc), getOnlinePointsPref(getCurrentGameInfo().id+"myOnlinePoints"), 1337, 1337, 4),
            Mission(getString(R.string.ranked_player), getString(R.string.ranked_player_desc), getIntPref("top25"), 1, 2000, 4),
            //Rank 5
            Mission(getString(R.string.major_league), getString(R.string.major_league_desc), getIntPref("myOnlineWins"), 500, 3000, 5),
            Mission(getString(R.string.boost_master), getString(R.string.boost_master_desc), getIntPref("watchedVideos"), 100, 5000, 5),
            Mission(getString(R.string.possimpable), getString(R.string.possimpable_desc), getIntPref("gameStreak"), 50, 7000, 5),
            Mission(getString(R.string.two_year_club), getString(R.string.two_year_club_desc), getIntPref("dailyGameBonus"), 730, 5000, 5),
            Mission(getString(R.string.pro), getString(R.string.pro_desc), getOnlinePointsPref(getCurrentGameInfo().id+"myOnlinePoints"), 1500, 5000, 5),
            Mission(getString(R.string.addicted), getString(R.string.addicted_desc), getIntPref("totalOnlineGames"), 1000, 8000, 5),
            Mission(getString(R.string.two_k_player), getString(R.string.two_k_player_desc), getOnlinePointsPref(getCurrentGameInfo().id+"myOnlinePoints"), 2000, 9000, 5),
            Mission(getString(R.string.boost_legend), getString(R.string.boost_legend_desc), getIntPref("watchedVideos"), 1000, 9000, 5),
            Mission(getString(R.string.world_domination), getString(R.string.world_domination_desc), countryList.size, 50, 10000, 5),
            Mission(getString(R.string.number_one), getString(R.string.number_one_desc), getIntPref("number_one"), 1, 15000, 5)
        )

    }

    /**
     * Dots are removed from keys because database keys cannot contain ".": a code "x.y" is stored
     * under key "xy" with value "x.y".
     */
    fun getCountryList(): HashMap<String, String>{

        val map = HashMap<String,String>()
        val cL = getCountryCodes()

            for(c in cL ){
                map[c.replace(".","")] = c
            }

        return map
    }



    fun getAvatarImage(): Int{
        // Converts the stored avatar id through the String extension getAvatarDrawable.
        return getAvatar().getAvatarDrawable()
    }


    fun getUserId2(): String {
        val firebaseAuth: FirebaseAuth = FirebaseAuth.getInstance()
        // The !! throws NullPointerException when no user is signed in; the upload paths check
        // isLoggedIn first.
        return firebaseAuth.currentUser!!.uid
    }

    fun getPointsLostOnQuit(): Int{
        // Missing key reads as 0.
        return PreferenceManager.getDefaultSharedPreferences(this).getInt("pointsLostOnQuit", 0)
    }

    fun initDatabase() {
        val db = FirebaseDatabase.getInstance()
        // Holds the database root that every remote read and write in this class starts from.
        mRootRef = db.reference
    }

    /**
     * Begins and ends with a "placeholder" entry; getAvatarIndex counts positions in this list.
     * Being open, it can be replaced in subclasses.
     */
    open fun getAvatars(): ArrayList<Skin>{

        val avatars = ArrayList<Skin>()
        avatars.add(Skin("placeholder", R.drawable.background_cell_checkers_transparent, 0))
        avatars.add(Skin("default", R.drawable.ic_profile, 0))
        avatars.add(Skin("boy", R.drawable.ic_avatarnew_boy, 1))
        avatars.add(Skin("girl", R.drawable.ic_avatarnew_girl, 1))
        avatars.add(Skin("avatar", R.drawable.ic_avatarnew_avatar, 2))
        avatars.add(Skin("india", R.drawable.ic_avatarnew_india, 5))
        avatars.add(Skin("clown", R.drawable.ic_avatarnew_clown, 6))
        avatars.add(Skin("old", R.drawable.ic_avatarnew_old, 7))
        avatars.add(Skin("santa", R.drawable.ic_avatarnew_santa, 8))
        avatars.add(Skin("pirate", R.drawable.ic_avatarnew_pirate, 10))
        avatars.add(Skin("viking", R.drawable.ic_avatarnew_viking, 999,50))
        avatars.add(Skin("pumpkin", R.drawable.ic_avatarnew_pumpkin, 12))
        avatars.add(Skin("alien", R.drawable.ic_avatarnew_alien, 14))
        avatars.add(Skin("ninja", R.drawable.ic_avatarnew_ninja, 16))
        avatars.add(Skin("ghost", R.drawable.ic_avatarnew_ghost,999,90))
        avatars.add(Skin("robot", R.drawable.ic_avatarnew_robot, 20))
        avatars.add(Skin("king", R.drawable.ic_avatarnew_king, 25))
        avatars.add(Skin("placeholder", R.drawable.background_cell_checkers_transparent, 0))
        return avatars
    }


    fun showToast(message: String) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
    }

    fun setProfileLoaded(flag: Boolean){
        profileLoaded = flag
    }

    fun setPendingFlag(flag: Boolean){
        pendingFlag = flag
    }

    fun getFriendsList(): List<Friend>{

        // The order follows HashMap iteration, not the order in which friends were added.
        val map = getOnlineFriends()
        val list = ArrayList<Friend>()
        for(f in map.entries){
            list.add(Friend(f.key, f.value))
        }
        return list
    }


    fun setIntPref(key: String, value: Int) {
        val prefs = PreferenceManager.getDefaultSharedPreferences(this)
        val editor = prefs.edit()
        editor.putInt(key, value)
        editor.apply()
    }

    fun isSoundMuted(): Boolean{
        return getBooleanPref("soundMuted")
    }

    fun getOnlinePointsPref(key: String): Int{
        // Missing keys read as 1000, unlike getIntPref, which gives 0.
        return PreferenceManager.getDefaultSharedPreferences(this).getInt(key, 1000)
    }

    fun addFriendEntry(friend: Friend){
        val friends = getOnlineFriends()
        // The name is the key, so adding the same name again overwrites its uid.
        friends[friend.name] = friend.uid
        saveOnlineFriends(friends)
    }

    /**
     * Runs on every fourth game, and only while logged in with isAnonymous() false. Example:
     * at 12 games both stats and missions upload. At 8 games uploadMissions is reached but does
     * nothing.
     */
    fun uploadGameStats() {

        // True at 0 games as well, but at that count neither upload passes its more-than-10 check.
        val synced = getGamesPlayed() % 4 == 0
          if (synced && isLoggedIn() && !isAnonymous()) {
              if (getGamesPlayed() > 10) {
                  // Stored under games/<gameId>, the same layout restoreAccount reads back into
                  // the per-game keys.
                  val myConnectionsRef = mRootRef.child("usersNew").child(getUserId2()).child("games").child(getCurrentGameInfo().id)
                  myConnectionsRef.setValue(getGameStats(getCurrentGameInfo().id))
              }
              uploadMissions()
          }
    }

    /**
     * Needs more than 10 games, a signed-in user, and isAnonymous() returning false.
     */
    fun uploadMissions() {
        if (getGamesPlayed() > 10 && isLoggedIn() && !isAnonymous()) {

            val myConnectionsRef = mRootRef.child("usersNew").child(getUserId2()).child("missions")

            myConnectionsRef.setValue(getMissionsData())
        }
    }

    fun setStringPref(key: String, value: String) {
        val prefs = PreferenceManager.getDefaultSharedPreferences(this)
        val editor = prefs.edit()
        editor.putString(key, value)
        editor.apply()
    }

    fun getStringPref(key: String): String {
        // Missing keys read as the empty string, so the !! is never reached with a null.
        return PreferenceManager.getDefaultSharedPreferences(this).getString(key, "")!!
    }

    fun isProfileLoaded(): Boolean{
        return profileLoaded
    }

    fun buildActivePlayer(name: String): ActivePlayerNew{

        // The points field is left blank, unlike in getActivePlayer.
        return ActivePlayerNew(name, "", getAvatar(), getCountry())

    }

    fun isAnonymous(): Boolean {
        val firebaseAuth = FirebaseAuth.getInstance()
        // Returns false when no user is signed in.
        return if (firebaseAuth.currentUser != null) {
            FirebaseAuth.getInstance().currentUser!!.isAnonymous
        } else false
    }


    fun isLoggedIn(): Boolean {
        val firebaseAuth = FirebaseAuth.getInstance()
        return firebaseAuth.currentUser != null
    }

    fun hasUsername(): Boolean {
        // True once any non-empty name is stored under "myNameNew".
        return getStringPref("myNameNew") != ""
    }
}
