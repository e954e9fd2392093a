// Stand-in for Google Mobile Ads (ad service): the reward of a rewarded ad (no members used).
package com.google.android.gms.ads.rewarded;

public interface RewardItem {
}
