// Stand-in for the Google Mobile Ads SDK, which no registry here serves. There is no ad server
// here: every load reports a failed load (no fill) and no ad ever shows.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdFailedToLoad(LoadAdError error) {
    }

    public void onAdLoaded() {
    }
}
