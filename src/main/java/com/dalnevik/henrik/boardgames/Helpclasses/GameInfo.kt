/*
 * Holds one game's values, all fixed at construction; gameName and gameId() simply return name and
 * id.
 */
package com.dalnevik.henrik.boardgames.Helpclasses

import androidx.annotation.DrawableRes

/**
 * The current game (built by ActivityBaseNew.getGameInfo): its id, which is also its name
 * ("Chess" or "Checkers"), the header art, and the disc image that stands for it.
 */
class GameInfo(
    val id: String,
    val name: String,
    @DrawableRes val headerImage: Int,
    val iconUrl: String,
    val code: Int,
    @DrawableRes val discImage: Int
) {
    val gameName: String get() = name

    fun gameId(): String = id
}
