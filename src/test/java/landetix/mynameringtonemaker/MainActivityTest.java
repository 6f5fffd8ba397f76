/*
 * Robolectric tests for the home screen: its toolbar title and the three direct buttons, the
 * record button's path through the microphone permission, and the privacy options entry that
 * depends on consent. The opened helper clicks a button and returns the class name of the activity
 * it started.
 */
package landetix.mynameringtonemaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.view.Menu;

import androidx.appcompat.widget.Toolbar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private String opened(MainActivity activity, int button) {
        activity.findViewById(button).performClick();
        // getNextStartedActivity also removes the intent it returns, so each call sees only the
        // newest launch.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void buttonsOpenTheirScreens() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // The title text survives the span applied in onCreate, so it compares equal to the plain
        // string.
        assertEquals("My Name Ringtone", ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle().toString());
        assertEquals(CreateRingtone.class.getName(), opened(activity, R.id.createringtone));
        assertEquals(RingtoneList.class.getName(), opened(activity, R.id.savedringtones));
        assertEquals(DisplayPData.class.getName(), opened(activity, R.id.privacypolicy));
    }

    @Test
    public void recordAudioWaitsForTheMicrophone() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        ShadowActivity shadow = shadowOf(activity);
        activity.findViewById(R.id.recordaudio).performClick();
        // The click with no permission granted must produce a RECORD_AUDIO request rather than
        // start recording.
        ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
        assertEquals(Manifest.permission.RECORD_AUDIO, request.requestedPermissions[0]);
        // Only the system's permission screen opens.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadow.getNextStartedActivity().getAction());

        // A denial fed back with the request's own code starts nothing.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertNull(shadow.getNextStartedActivity());

        shadow.grantPermissions(Manifest.permission.RECORD_AUDIO);
        // Granting first makes the permission hold, and the matching result then starts
        // RecordAudio.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(RecordAudio.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        // Once the permission holds, the button skips the request and starts RecordAudio directly.
        activity.findViewById(R.id.recordaudio).performClick();
        assertEquals(RecordAudio.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void privacyOptionsShowOnlyWhenConsentRequiresThem() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        Menu menu = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
        // The consent platform here needs no privacy options, so the entry stays away.
        assertEquals(ConsentManager.getInstance(activity).isConsentRequired(), menu.size() > 0);
    }
}
