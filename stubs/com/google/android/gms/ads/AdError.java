// Stand-in for Google Mobile Ads (ad service): an ad error (the stand-in never produces one).
package com.google.android.gms.ads;

public class AdError {
}
