// Stand-in for the Google Mobile Ads SDK, which no registry here serves. There is no ad server
// here: every load reports a failed load (no fill) and no ad ever shows.
package com.google.android.gms.ads;

public final class AdRequest {
    public static final int ERROR_CODE_NO_FILL = 3;

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
