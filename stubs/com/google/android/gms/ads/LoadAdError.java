// Stand-in for the Google Mobile Ads SDK, which no registry here serves. There is no ad server
// here: every load reports a failed load (no fill) and no ad ever shows.
package com.google.android.gms.ads;

public class LoadAdError {
    private final int code;
    private final String message;

    public LoadAdError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    @Override
    public String toString() {
        return code + ": " + message;
    }
}
