package landetix.mynameringtonemaker;

import android.app.Activity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

/**
 * Loads one full-screen ad for its activity, when consent allows ads. It is ready once the ad has
 * loaded and the screen is not paused.
 */
public class AdManager {
    private final Activity activity;
    private InterstitialAd interstitialAd;
    private boolean paused = false;

    public AdManager(Activity activity) {
        this.activity = activity;
        if (!ConsentManager.getInstance(activity).canRequestAds())
            return;
        InterstitialAd.load(activity, "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX", new AdRequest.Builder().build(),
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd ad) {
                        interstitialAd = ad;
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError error) {
                        interstitialAd = null;
                    }
                });
    }

    public boolean isAdReady() {
        return interstitialAd != null && !paused;
    }

    /** Shows the loaded ad once. */
    public void showAd() {
        interstitialAd.show(activity);
        interstitialAd = null;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }
}
