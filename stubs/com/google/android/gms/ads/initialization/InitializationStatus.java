// Stand-in for Google Mobile Ads (ad service): the status given to OnInitializationCompleteListener (no members used).
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
