package com.dalnevik.henrik.boardgames.account

/**
 * One game's online stats as stored under usersNew/<uid>/games/<gameId>; all values are strings.
 */
class GameStats(
    var gameId: String = "",
    var gamePoints: String = "1000",
    var gamesPlayed: String = "0",
    var gamesWon: String = "0",
    var gamesLost: String = "0"
)
