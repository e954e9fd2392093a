// Stand-in for the AdMob mediation adapter: only its class is used, to key an AdRequest's extras.
package com.google.ads.mediation.admob;

public class AdMobAdapter {
}
