// Stand-in for the Google ads consent SDK: a consent form that draws nothing.
// load() reports loaded, show() reports opened; the user's choice is made by choose(...).
package com.google.ads.consent;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.net.URL;

public class ConsentForm {
    private final Context context;
    private final ConsentFormListener listener;

    private ConsentForm(Builder builder) {
        this.context = builder.context;
        this.listener = builder.listener;
    }

    /** Reports loaded on the main thread. */
    public void load() {
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(listener::onConsentFormLoaded);
        }
    }

    public void show() {
        if (listener != null) {
            listener.onConsentFormOpened();
        }
    }

    /**
     * Stand-in only (not a consent SDK API): the user picks an option on the shown form. The
     * status is stored in ConsentInformation, as the SDK does, and onConsentFormClosed(status,
     * false) is called. Tests call it.
     */
    public void choose(ConsentStatus status) {
        ConsentInformation.getInstance(context).storeStatus(status);
        if (listener != null) {
            listener.onConsentFormClosed(status, false);
        }
    }

    public static class Builder {
        private final Context context;
        private ConsentFormListener listener;

        /**
         * The privacy policy URL is dropped in this stub, while the SDK's form links to it.
         */
        public Builder(Context context, URL privacyPolicyUrl) {
            this.context = context;
        }

        public Builder withListener(ConsentFormListener listener) {
            this.listener = listener;
            return this;
        }

        /** Options only change what a drawn form would offer; nothing is drawn here. */
        public Builder withPersonalizedAdsOption() {
            return this;
        }

        public Builder withNonPersonalizedAdsOption() {
            return this;
        }

        public ConsentForm build() {
            return new ConsentForm(this);
        }
    }
}
