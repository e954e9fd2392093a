/*
 * Holds one player's mission progress as nullable Integer counters plus two String-to-String maps,
 * exposed through plain getters and setters with no validation. Fields stay null unless the full
 * constructor or a setter gives them a value, so callers must null-check every getter result. The
 * no-argument constructor goes through the mask-based constructor, which turns selected arguments
 * into null before handing them to the full constructor.
 */
package com.dalnevik.henrik.boardgames.missions;

import androidx.annotation.Keep;

import kotlin.jvm.internal.DefaultConstructorMarker;

import java.util.HashMap;

@Keep
public final class MissionsData {
    private HashMap<String, String> completedList;
    private HashMap<String, String> countryListISO;
    private Integer dailyGameBonus;
    private Integer exp;
    private Integer gameStreak;
    private Integer myFriendGames;
    private Integer myOnlineWins;
    private Integer number_one;
    private Integer top_25;
    private Integer totalOnlineGames;
    private Integer watchedVideos;

    /**
     * Arguments come in a different order from the field declarations: myFriendGames comes before
     * gameStreak, and the two maps come last. The maps are stored by reference, so later changes
     * made through the caller's map show through getCompletedList and getCountryListISO.
     */
    public MissionsData(Integer dailyGameBonus, Integer exp, Integer myFriendGames, Integer gameStreak, Integer myOnlineWins, Integer totalOnlineGames, Integer number_one, Integer top_25, Integer watchedVideos, HashMap<String, String> completedList, HashMap<String, String> countryListISO) {
        this.dailyGameBonus = dailyGameBonus;
        this.exp = exp;
        this.myFriendGames = myFriendGames;
        this.gameStreak = gameStreak;
        this.myOnlineWins = myOnlineWins;
        this.totalOnlineGames = totalOnlineGames;
        this.number_one = number_one;
        this.top_25 = top_25;
        this.watchedVideos = watchedVideos;
        this.completedList = completedList;
        this.countryListISO = countryListISO;
    }

    public MissionsData() {
        // Mask 2047 has its low eleven bits set, and every value passed is null as well, so all
        // eleven fields end up null.
        this(null, null, null, null, null, null, null, null, null, null, null, 2047, null);
    }

    public final HashMap<String, String> getCompletedList() {
        return this.completedList;
    }

    public final HashMap<String, String> getCountryListISO() {
        return this.countryListISO;
    }

    public final Integer getDailyGameBonus() {
        return this.dailyGameBonus;
    }

    public final Integer getExp() {
        return this.exp;
    }

    public final Integer getGameStreak() {
        return this.gameStreak;
    }

    public final Integer getMyFriendGames() {
        return this.myFriendGames;
    }

    public final Integer getMyOnlineWins() {
        return this.myOnlineWins;
    }

    public final Integer getNumber_one() {
        return this.number_one;
    }

    public final Integer getTop_25() {
        return this.top_25;
    }

    public final Integer getTotalOnlineGames() {
        return this.totalOnlineGames;
    }

    public final Integer getWatchedVideos() {
        return this.watchedVideos;
    }

    /**
     * Replaces the stored reference; null is accepted, and getCompletedList then returns null.
     */
    public final void setCompletedList(HashMap<String, String> completedList) {
        this.completedList = completedList;
    }

    public final void setCountryListISO(HashMap<String, String> countryListISO) {
        this.countryListISO = countryListISO;
    }

    public final void setDailyGameBonus(Integer dailyGameBonus) {
        this.dailyGameBonus = dailyGameBonus;
    }

    public final void setExp(Integer exp) {
        this.exp = exp;
    }

    public final void setGameStreak(Integer gameStreak) {
        this.gameStreak = gameStreak;
    }

    public final void setMyFriendGames(Integer myFriendGames) {
        this.myFriendGames = myFriendGames;
    }

    public final void setMyOnlineWins(Integer myOnlineWins) {
        this.myOnlineWins = myOnlineWins;
    }

    public final void setNumber_one(Integer number_one) {
        this.number_one = number_one;
    }

    public final void setTop_25(Integer top_25) {
        this.top_25 = top_25;
    }

    public final void setTotalOnlineGames(Integer totalOnlineGames) {
        this.totalOnlineGames = totalOnlineGames;
    }

    public final void setWatchedVideos(Integer watchedVideos) {
        this.watchedVideos = watchedVideos;
    }

    /**
     * Bits 1, 2, 4, 8, 64, 128, 256, 512 and 1024 each replace the matching argument, in parameter
     * order, with null, while myOnlineWins and totalOnlineGames are passed on as given. For
     * example, mask 3 nulls dailyGameBonus and exp and keeps every other argument.
     */
    public /* synthetic */ MissionsData(Integer dailyGameBonus, Integer exp, Integer myFriendGames, Integer gameStreak, Integer myOnlineWins, Integer totalOnlineGames, Integer number_one, Integer top_25, Integer watchedVideos, HashMap completedList, HashMap countryListISO, int mask, DefaultConstructorMarker marker) {
        this((mask & 1) != 0 ? null : dailyGameBonus, (mask & 2) != 0 ? null : exp, (mask & 4) != 0 ? null : myFriendGames, (mask & 8) != 0 ? null : gameStreak, myOnlineWins, totalOnlineGames, (mask & 64) != 0 ? null : number_one, (mask & 128) != 0 ? null : top_25, (mask & 256) != 0 ? null : watchedVideos, (mask & 512) != 0 ? null : completedList, (mask & 1024) != 0 ? null : countryListISO);
    }
}
