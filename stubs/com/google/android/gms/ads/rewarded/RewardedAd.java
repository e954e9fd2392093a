// Stand-in for Google Mobile Ads (ad service): a rewarded ad that shows nothing.
// Every load succeeds; show() reports shown then dismissed, and grants the reward only when
// grantReward is set.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.OnUserEarnedRewardListener;

public class RewardedAd {
    /**
     * Stand-in only (not an ads API): whether a shown ad counts as watched to the end, so that
     * show() calls onUserEarnedReward. Default false, like a video closed early. Tests set it.
     */
    public static boolean grantReward = false;

    private FullScreenContentCallback fullScreenContentCallback;

    private RewardedAd() {
    }

    /** Answers onAdLoaded on the main thread. */
    public static void load(Context context, String adUnitId, AdRequest adRequest, RewardedAdLoadCallback loadCallback) {
        new Handler(Looper.getMainLooper()).post(() -> loadCallback.onAdLoaded(new RewardedAd()));
    }

    public void setFullScreenContentCallback(FullScreenContentCallback fullScreenContentCallback) {
        this.fullScreenContentCallback = fullScreenContentCallback;
    }

    public void show(Activity activity, OnUserEarnedRewardListener onUserEarnedRewardListener) {
        FullScreenContentCallback callback = fullScreenContentCallback;
        if (callback != null) {
            callback.onAdShowedFullScreenContent();
        }
        // Here the reward and the dismissal both come within show() itself; the SDK reports the
        // reward once the video is watched and the dismissal when the user closes the ad.
        if (grantReward) {
            onUserEarnedRewardListener.onUserEarnedReward(new RewardItem() {
            });
        }
        if (callback != null) {
            callback.onAdDismissedFullScreenContent();
        }
    }
}
