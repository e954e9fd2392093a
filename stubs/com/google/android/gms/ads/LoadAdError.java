// Stand-in for Google Mobile Ads (ad service): a load error (the stand-in never produces one).
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
}
