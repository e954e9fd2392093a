/*
 * Holds a game's moves as a string-to-string map together with the time of the last move. The
 * class is Serializable so it can be passed whole.
 */
package com.dalnevik.henrik.boardgames.Helpclasses;

import androidx.annotation.Keep;

import kotlin.TuplesKt;
import kotlin.collections.MapsKt;

import java.io.Serializable;
import java.util.HashMap;

@Keep
public final class MovesObject implements Serializable {
	public HashMap<String, String> list;
	public String lastMoveTime;

	public final String getLastMoveTime() {
		return this.lastMoveTime;
	}

	public final HashMap<String, String> getList() {
		return this.list;
	}

	public final void setLastMoveTime(String lastMoveTime) {
		this.lastMoveTime = lastMoveTime;
	}

	public final void setList(HashMap<String, String> list) {
		this.list = list;
	}

	public MovesObject(String refKey, String lastMoveTime) {
		super();
		// A new object starts with exactly one entry, refKey mapped to "0000".
		this.setList(MapsKt.hashMapOf(TuplesKt.to(refKey, "0000")));
		this.setLastMoveTime(lastMoveTime);
	}

	/**
	 * Leaves list and lastMoveTime null.
	 */
	public MovesObject() {
	}
}
