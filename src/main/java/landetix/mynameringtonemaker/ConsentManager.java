package landetix.mynameringtonemaker;

import android.app.Activity;
import android.content.Context;

import com.google.android.ump.ConsentDebugSettings;
import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;

/**
 * Wraps the User Messaging Platform consent flow.
 */
public class ConsentManager {

    /**
     * Process-wide singleton. The first caller's context is the one kept.
     */
    private static ConsentManager instance;
    private final ConsentInformation consentInfo;

    private ConsentManager(Context context) {
        consentInfo = UserMessagingPlatform.getConsentInformation(context);
    }

    /**
     * Not synchronized, so concurrent first calls could create two instances; intended for
     * main-thread use.
     */
    public static ConsentManager getInstance(Context context) {
        if (instance == null) {
            instance = new ConsentManager(context);
        }
        return instance;
    }

    /**
     * Returns true if ads may be requested under the current consent state.
     */
    public boolean canRequestAds() {
        return consentInfo.canRequestAds();
    }

    /**
     * Updates consent info and loads/shows the form if needed.
     */
    public void requestConsent(Activity activity, ConsentCallback callback) {
        // Debug settings are built but not applied to the request
        new ConsentDebugSettings.Builder(activity)
                .build();

        // Parameters are left at their defaults, so no debug geography or test device is set.
        ConsentRequestParameters params = new ConsentRequestParameters.Builder()
                .build();

        // The callback fires once: with null after the form is dismissed or not needed, or with
        // the error if the update or form fails.
        consentInfo.requestConsentInfoUpdate(activity, params, new ConsentInformation.OnConsentInfoUpdateSuccessListener() {
            @Override
            public void onConsentInfoUpdateSuccess() {
                UserMessagingPlatform.loadAndShowConsentFormIfRequired(activity, new ConsentForm.OnConsentFormDismissedListener() {
                    @Override
                    public void onConsentFormDismissed(FormError formError) {
                        callback.onResult(formError);
                    }
                });
            }
        }, new ConsentInformation.OnConsentInfoUpdateFailureListener() {
            @Override
            public void onConsentInfoUpdateFailure(FormError formError) {
                callback.onResult(formError);
            }
        });
    }

    /**
     * Returns true if user must be given consent options (Privacy Options Required)
     */
    public boolean isConsentRequired() {
        // Used to decide whether a privacy options entry point has to be shown.
        return consentInfo.getPrivacyOptionsRequirementStatus() == ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED;
    }

    /**
     * Shows the privacy options form.
     */
    public void showPrivacyOptionsForm(Activity activity, ConsentForm.OnConsentFormDismissedListener callback) {
        UserMessagingPlatform.showPrivacyOptionsForm(activity, callback);
    }

    /**
     * Callback to return consent result
     */
    public interface ConsentCallback {
        void onResult(FormError formError);
    }
}
