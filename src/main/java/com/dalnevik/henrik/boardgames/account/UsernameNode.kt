package com.dalnevik.henrik.boardgames.account

/**
 * The node under usernames/<lower-case name>: who owns the name.
 */
class UsernameNode(var uid: String = "", var username: String = "")
