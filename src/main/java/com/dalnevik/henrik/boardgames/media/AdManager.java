/*
 * Keeps at most one loaded interstitial ad and one loaded rewarded ad from the Google Mobile Ads
 * SDK, and replaces each one after it has been shown. initialize stores the activity, the unit ids
 * and the consent flag, then starts both loads. Each successful load stores the ad and attaches a
 * full-screen callback to it. That callback clears the field when the ad appears and starts a new
 * load when the ad is dismissed. For rewarded ads, the reward listener sets rewardEarned, and
 * dismissal passes that flag to the action given by setOnRewardedAction, then resets it.
 */
package com.dalnevik.henrik.boardgames.media;

import android.app.Activity;
import android.os.Bundle;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class AdManager {
    private InterstitialAd interstitialAd;
    private RewardedAd rewardedAd;
    private Activity activityContext;
    private String interstitialId;
    private String rewardedId;
    private Function1<? super Boolean, Unit> onRewardedAction;
    /**
     * Set by the reward listener during a rewarded show, then read and cleared on dismissal, so
     * false means the ad was closed without the reward being earned.
     */
    private boolean rewardEarned;
    /**
     * initialize overwrites this, and any request built before then takes the non-personalized
     * branch.
     */
    private boolean nonPersonalizedAds = true;

    /**
     * Must run before any load or show call, because loadRewarded, loadInterstitial and
     * showInterstitial read the activity and unit ids stored here. The initialization listener is
     * empty, so the two loads start without waiting for the SDK to report it is ready.
     */
    public final void initialize(Activity context, String interstitialId, String rewardedId,
                                 String bannerId, boolean nonPersonalizedAds) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(interstitialId, "interstitialId");
        Intrinsics.checkNotNullParameter(rewardedId, "rewardedId");
        Intrinsics.checkNotNullParameter(bannerId, "bannerId");
        MobileAds.initialize(context, initializationStatus -> {
        });
        activityContext = context;
        this.nonPersonalizedAds = nonPersonalizedAds;
        this.rewardedId = rewardedId;
        this.interstitialId = interstitialId;
        loadInterstitial();
        loadRewarded();
    }

    /**
     * Must be set before a rewarded ad is dismissed, otherwise getOnRewardedAction throws inside
     * the dismissal callback.
     */
    public final void setOnRewardedAction(Function1<? super Boolean, Unit> action) {
        Intrinsics.checkNotNullParameter(action, "action");
        this.onRewardedAction = action;
    }

    /**
     * Does nothing when no rewarded ad is held, and the caller then gets no callback at all. The
     * listener only records the reward; the action runs later, from the dismissal callback.
     */
    public final void showRewarded(Activity activity) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        if (rewardedAd != null) {
            rewardedAd.show(activity, rewardItem -> AdManager.this.rewardEarned = true);
        }
    }

    public final void loadRewarded() {
        // The null check keeps a loaded but unshown ad from being replaced. The field becomes null
        // again once an ad is shown or a load fails.
        if (this.rewardedAd == null) {
            RewardedAd.load(this.activityContext, this.rewardedId, buildAdRequest(), new RewardedAdLoadCallback() {
                @Override
                public void onAdLoaded(RewardedAd rewardedAd) {
                    Intrinsics.checkNotNullParameter(rewardedAd, "rewardedAd");
                    // The ad is stored before its callback is attached, because
                    // attachRewardedCallback reads the field.
                    setRewardedAd(AdManager.this, rewardedAd);
                    onRewardedLoaded(AdManager.this);
                }

                @Override
                public void onAdFailedToLoad(LoadAdError adError) {
                    Intrinsics.checkNotNullParameter(adError, "adError");
                    // A failed load starts no retry; the next loadRewarded call tries again.
                    setRewardedAd(AdManager.this, null);
                }
            });
        }
    }

    private void attachRewardedCallback() {
        if (rewardedAd != null) {
            rewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdDismissedFullScreenContent() {
                    // Reports whether the reward was earned, clears the flag so the next show
                    // starts from false, then requests a replacement.
                    getOnRewardedAction(AdManager.this).invoke(rewardEarned);
                    rewardEarned = false;
                    loadRewarded();
                }

                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                }

                @Override
                public void onAdShowedFullScreenContent() {
                    // Clearing the field on show means showRewarded cannot show the same ad twice,
                    // and it lets the reload after dismissal pass the null check.
                    rewardedAd = null;
                }
            });
        }
    }

    /**
     * The request for either ad; with nonPersonalizedAds it asks for non-personalized ads.
     */
    private AdRequest buildAdRequest() {
        AdRequest.Builder builder = new AdRequest.Builder();
        if (this.nonPersonalizedAds) {
            Bundle extras = new Bundle();
            extras.putString("npa", "1");
            builder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
        }
        return builder.build();
    }

    public final void loadInterstitial() {
        // Uses the same guard as loadRewarded: a request is made only when no interstitial is
        // held.
        if (this.interstitialAd == null) {
            final AdRequest adRequest = buildAdRequest();
            InterstitialAd.load(this.activityContext, this.interstitialId, adRequest,
                    new InterstitialAdLoadCallback() {
                        @Override
                        public void onAdLoaded(InterstitialAd interstitialAd) {
                            Intrinsics.checkNotNullParameter(interstitialAd, "interstitialAd");
                            setInterstitialAd(AdManager.this, interstitialAd);
                            onInterstitialLoaded(AdManager.this);
                        }

                        @Override
                        public void onAdFailedToLoad(LoadAdError adError) {
                            Intrinsics.checkNotNullParameter(adError, "adError");
                            setInterstitialAd(AdManager.this, null);
                        }
                    });
        }
    }

    private void attachInterstitialCallback() {
        if (interstitialAd != null) {
            interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdDismissedFullScreenContent() {
                    loadInterstitial();
                }

                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                }

                @Override
                public void onAdShowedFullScreenContent() {
                    // Clearing the field here lets the loadInterstitial call in the dismissal
                    // callback fetch a new ad.
                    interstitialAd = null;
                }
            });
        }
    }

    /**
     * Shows the ad over the activity passed to initialize, not a caller-supplied one, and does
     * nothing when no ad is loaded.
     */
    public final void showInterstitial() {
        if (interstitialAd != null) {
            interstitialAd.show(this.activityContext);
        }
    }

    public static final void setInterstitialAd(AdManager ads, InterstitialAd interstitial) {
        ads.interstitialAd = interstitial;
    }

    public static final void onInterstitialLoaded(AdManager ads) {
        ads.attachInterstitialCallback();
    }

    public static final void setRewardedAd(AdManager ads, RewardedAd rewarded) {
        ads.rewardedAd = rewarded;
    }

    public static final void onRewardedLoaded(AdManager ads) {
        ads.attachRewardedCallback();
    }

    /**
     * Throws an uninitialized-property exception when setOnRewardedAction was never called.
     */
    public static final Function1 getOnRewardedAction(AdManager ads) {
        Function1 action = ads.onRewardedAction;
        if (action == null) {
            Intrinsics.throwUninitializedPropertyAccessException("onRewardedAction");
        }
        return action;
    }

    public static final void setRewardEarned(AdManager ads, boolean rewardEarned) {
        ads.rewardEarned = rewardEarned;
    }

    public static final boolean getRewardEarned(AdManager ads) {
        return ads.rewardEarned;
    }
}
