// Stand-in for the Google Mobile Ads SDK's AdMob mediation adapter: it serves no ads. The screens
// use only its class, as the key of their network extras.
package com.google.ads.mediation.admob;

public class AdMobAdapter {
}
