// Stand-in for Google Mobile Ads (ad service): no SDK, no network; initialization answers at once.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class MobileAds {
    private MobileAds() {
    }

    /** Calls the listener back on the main thread. */
    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        // The status handed over here has no adapter states, whereas the SDK's reports one for
        // each mediation adapter.
        new Handler(Looper.getMainLooper()).post(() -> listener.onInitializationComplete(new InitializationStatus() {
        }));
    }

    /** No ad ever plays sound here, so muting changes nothing. */
    public static void setAppMuted(boolean muted) {
    }
}
