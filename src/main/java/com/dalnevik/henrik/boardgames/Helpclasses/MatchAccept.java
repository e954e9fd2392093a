/*
 * Carries the data sent when a match is accepted: the host's points, user id, avatar and country,
 * plus the id of the accepted entry. Every field is a string.
 */
package com.dalnevik.henrik.boardgames.Helpclasses;

import androidx.annotation.Keep;

@Keep
public final class MatchAccept {
	private String points;
	private String userId;
	private String avatar;
	private String country;
	private String acceptedId;

	public final String getAcceptedId() {
		return acceptedId;
	}

	public final String getAvatar() {
		return avatar;
	}

	public final String getCountry() {
		return country;
	}

	public final String getPoints() {
		return points;
	}

	public final String getUserId() {
		return userId;
	}

	public final void setAcceptedId(String acceptedId) {
		this.acceptedId = acceptedId;
	}

	public final void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public final void setCountry(String country) {
		this.country = country;
	}

	public final void setPoints(String points) {
		this.points = points;
	}

	public final void setUserId(String userId) {
		this.userId = userId;
	}

	/**
	 * The defaults are written first and then overwritten by the host's values. Only the
	 * no-argument constructor keeps them.
	 */
	public MatchAccept(ActivePlayerNew host, String accepted) {
		super();
		this.points = "950";
		this.userId = "Guest";
		this.avatar = "default";
		this.country = "US";
		this.acceptedId = "";
		this.points = host.getPoints();
		this.userId = host.getUserId();
		this.avatar = host.getAvatar();
		this.country = host.getCountry();
		this.acceptedId = accepted;
	}

	/**
	 * Fallback values are "950" points, user "Guest", avatar "default", country "US" and an empty
	 * acceptedId.
	 */
	public MatchAccept() {
		this.points = "950";
		this.userId = "Guest";
		this.avatar = "default";
		this.country = "US";
		this.acceptedId = "";
	}
}
