package com.dalnevik.henrik.boardgames.account

import com.dalnevik.henrik.boardgames.missions.MissionsData

/**
 * The account record stored under usersNew/<uid>; restoreAccount reads it back on log-in.
 */
class DalnevikAccountNew(
    var username: String = "",
    var countryISO: String = "",
    var games: HashMap<String, GameStats>? = null,
    var friendsNew: HashMap<String, String>? = null,
    var missions: MissionsData? = null,
    var packageName: String = ""
)
