// Stand-in for the Google ads consent SDK: no network; the status is kept in the app's shared
// preferences (as the SDK does), UNKNOWN until a ConsentForm choice stores one; the location
// always counts as in the EEA or unknown.
package com.google.ads.consent;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

public class ConsentInformation {
    private static final String PREFERENCES = "mobileads_consent";
    private static final String STATUS_KEY = "consent_status";

    private final Context context;

    private ConsentInformation(Context context) {
        this.context = context.getApplicationContext();
    }

    public static ConsentInformation getInstance(Context context) {
        return new ConsentInformation(context);
    }

    /** Answers onConsentInfoUpdated with the stored status, on the main thread. */
    public void requestConsentInfoUpdate(String[] publisherIds, ConsentInfoUpdateListener listener) {
        // The publisher ids are ignored and onFailedToUpdateConsentInfo is never called here,
        // while the SDK asks its server about those ids.
        ConsentStatus status = getStoredStatus();
        new Handler(Looper.getMainLooper()).post(() -> listener.onConsentInfoUpdated(status));
    }

    public boolean isRequestLocationInEeaOrUnknown() {
        return true;
    }

    ConsentStatus getStoredStatus() {
        return ConsentStatus.valueOf(preferences().getString(STATUS_KEY, ConsentStatus.UNKNOWN.name()));
    }

    void storeStatus(ConsentStatus status) {
        preferences().edit().putString(STATUS_KEY, status.name()).apply();
    }

    private SharedPreferences preferences() {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
}
