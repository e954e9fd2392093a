/*
 * Holds one friend entry as a plain data object: name, uid, status, request and last-seen text, an
 * incoming challenge object, an outgoing challenge string and game metadata. The values are set
 * through the constructors or the setters and read back through the getters, with no checks or
 * derived values. The @Keep annotation stops code shrinking from removing or renaming the class
 * and its members.
 */
package com.dalnevik.henrik.boardgames.Helpclasses;

import androidx.annotation.Keep;

import kotlin.jvm.internal.DefaultConstructorMarker;

@Keep
public final class Friend {
	private String name;
	private String uid;
	private String status;
	private String request;
	private String lastSeen;
	private GameChallenge incomingChallenge;
	private String outgoingChallenge;
	private GameMetaData gameData;

	public final GameMetaData getGameData() {
		return gameData;
	}

	public final GameChallenge getIncomingChallenge() {
		return incomingChallenge;
	}

	public final String getLastSeen() {
		return lastSeen;
	}

	public final String getName() {
		return name;
	}

	public final String getOutgoingChallenge() {
		return outgoingChallenge;
	}

	public final String getRequest() {
		return request;
	}

	public final String getStatus() {
		return status;
	}

	public final String getUid() {
		return uid;
	}

	public final void setGameData(GameMetaData gameData) {
		this.gameData = gameData;
	}

	public final void setIncomingChallenge(GameChallenge incomingChallenge) {
		this.incomingChallenge = incomingChallenge;
	}

	public final void setLastSeen(String lastSeen) {
		this.lastSeen = lastSeen;
	}

	public final void setName(String name) {
		this.name = name;
	}

	public final void setOutgoingChallenge(String outgoingChallenge) {
		this.outgoingChallenge = outgoingChallenge;
	}

	public final void setRequest(String request) {
		this.request = request;
	}

	public final void setStatus(String status) {
		this.status = status;
	}

	public final void setUid(String uid) {
		this.uid = uid;
	}

	// Default-arguments constructor: each set bit in mask replaces the matching argument with null
	public Friend(String name, String status, String uid, String lastSeen, String request, GameChallenge incomingChallenge, String outgoingChallenge, GameMetaData gameData, int mask, DefaultConstructorMarker marker) {
		// Bit 0x01 is name, 0x02 status, 0x04 uid, 0x08 lastSeen, 0x10 request, 0x20
		// incomingChallenge, 0x40 outgoingChallenge and 0x80 gameData. The last test is written
		// with == 0 but has the same effect: a set bit gives null.
		this((mask & 1) != 0 ? null : name, (mask & 2) != 0 ? null : status, (mask & 4) != 0 ? null : uid, (mask & 8) != 0 ? null : lastSeen,
				(mask & 0x10) != 0 ? null : request, (mask & 0x20) != 0 ? null : incomingChallenge, (mask & 0x40) != 0 ? null : outgoingChallenge,
				(mask & 0x80) == 0 ? gameData : null);
	}

	/**
	 * Parameters come in the order name, status, uid, lastSeen, request, which differs from the
	 * field order, so positional callers must follow this signature.
	 */
	public Friend(String name, String status, String uid, String lastSeen, String request, GameChallenge incomingChallenge, String outgoingChallenge, GameMetaData gameData) {
		this.name = name;
		this.uid = uid;
		this.status = status;
		this.request = request;
		this.lastSeen = lastSeen;
		this.incomingChallenge = incomingChallenge;
		this.outgoingChallenge = outgoingChallenge;
		this.gameData = gameData;
	}

	/**
	 * Leaves every field null until the setters fill it.
	 */
	public Friend() {
	}
}
