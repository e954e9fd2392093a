/*
 * Handles the answer to the consent-status request made by checkConsentStatus and either opens the
 * consent form or stores "npa" or "pa" under "ad_consent".
 */
package com.dalnevik.henrik.boardgames;

import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;

public final class ConsentInfoListener implements ConsentInfoUpdateListener {
    final ConsentInformation consentInformation;
    final ActivityBackgroundNew activity;

    ConsentInfoListener(ConsentInformation consentInformation, ActivityBackgroundNew activity) {
        this.consentInformation = consentInformation;
        this.activity = activity;
    }

    /**
     * The form opens only for an unknown status in the EEA or an unknown location. An unknown
     * status elsewhere falls through and stores "pa".
     */
    public void onConsentInfoUpdated(ConsentStatus consentStatus) {
        if (consentStatus == ConsentStatus.UNKNOWN && consentInformation.isRequestLocationInEeaOrUnknown())
            activity.loadConsentForm();
        else if (consentStatus == ConsentStatus.NON_PERSONALIZED)
            activity.setStringPref("ad_consent", "npa");
        else
            activity.setStringPref("ad_consent", "pa");
    }

    /**
     * A failed update stores nothing, so "ad_consent" stays empty and the next checkConsentStatus
     * call requests again.
     */
    public void onFailedToUpdateConsentInfo(String errorDescription) {
    }
}
