/*
 * Robolectric tests for PreviewActivity: playback toggling and completion, setting a ringtone
 * behind the WRITE_SETTINGS grant, sharing and deleting. Each test gets a three-byte Ann.wav file,
 * a matching media-store row and a 1000 ms media entry. open stores the file's URI in preferences
 * under the path plus a key suffix and starts the preview with the path, name and kind extras;
 * control looks up buttons inside the layout that kind shows.
 */
package landetix.mynameringtonemaker;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Application;
import android.content.Context;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Process;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PreviewActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    private File file;
    private Uri uri;

    @Before
    public void setUp() throws IOException {
        file = new File(app.getExternalFilesDir(null), "My Name Ringtone/Ringtones/Ann.wav");
        // The Ringtones folder may not exist yet in a fresh test environment, so it is created
        // before the file is written.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[]{1, 2, 3});
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, "Ann.wav");
        values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/x-wav");
        uri = app.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
        // The shadow media player plays only sources it knows, here with a 1000 ms duration and no
        // preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.fromFile(file)), new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    /** Grants or denies WRITE_SETTINGS, as the system screen would. */
    static void setCanWrite(boolean allowed) {
        Application app = RuntimeEnvironment.getApplication();
        // WRITE_SETTINGS is granted through app ops, so setting the mode to allowed or errored is
        // what the permission check reads.
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS,
                Process.myUid(), app.getPackageName(), allowed ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_ERRORED);
    }

    private ActivityController<PreviewActivity> open(String kind, String key) {
        // Ringtones use the plain path as the preference key and recordings use the path plus
        // "record"; the value is the media-store URI.
        prefs.edit().putString(file.getAbsolutePath() + key, uri.toString()).commit();
        Intent intent = new Intent(app, PreviewActivity.class).putExtra("path", file.getAbsolutePath()).putExtra("name", "Ann.wav");
        if (kind != null)
            intent.putExtra(kind, true);
        return Robolectric.buildActivity(PreviewActivity.class, intent).setup();
    }

    private View control(PreviewActivity activity, int id) {
        // The audio kind shows a different layout from the others, and both hold buttons with the
        // same ids, so lookups stay inside the visible one.
        int shown = activity.getIntent().hasExtra("audio") ? R.id.mainviewaudio : R.id.mainview;
        return activity.findViewById(shown).findViewById(id);
    }

    @Test
    public void playTogglesAndLeavingStops() {
        ActivityController<PreviewActivity> controller = open(null, "");
        PreviewActivity activity = controller.get();
        View play = control(activity, R.id.playimg);
        // The first tap starts playback and selects the button; a second tap stops and drops the
        // player.
        play.performClick();
        assertTrue(activity.mediaPlayer.isPlaying());
        assertTrue(play.isSelected());
        play.performClick();
        assertNull(activity.mediaPlayer);
        assertFalse(play.isSelected());

        play.performClick();
        // 1100 ms passes the 1000 ms duration, so completion deselects the button while the
        // finished player stays in the field.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertFalse(play.isSelected());
        MediaPlayer finished = activity.mediaPlayer;
        play.performClick();
        // The next tap releases the finished player, which is left in the END state.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(finished).getState());
        controller.pause();
        // Pausing the activity drops the player.
        assertNull(activity.mediaPlayer);
    }

    @Test
    public void setAsRingtoneNeedsWriteSettingsThenSetsTheStoredUri() {
        PreviewActivity activity = open("ringtone", "").get();
        setCanWrite(false);
        control(activity, R.id.setasringtone).performClick();
        // Without the grant, the tap opens the system's write-settings screen instead of changing
        // the ringtone.
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());

        setCanWrite(true);
        control(activity, R.id.setasringtone).performClick();
        // With the grant, the default ringtone becomes the URI stored in preferences, and an Alert
        // reports success.
        assertEquals(uri, RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE));
        Intent alert = shadowOf(activity).getNextStartedActivity();
        assertEquals(Alert.class.getName(), alert.getComponent().getClassName());
        assertEquals("Ringtone Successfully Changed", alert.getStringExtra("alert"));

        // A recording is set by its "record" entry.
        RingtoneManager.setActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE, null);
        // Only the "record" key is left, so the recording's preview must find its URI through that
        // key.
        prefs.edit().remove(file.getAbsolutePath()).commit();
        PreviewActivity recording = open("audio", "record").get();
        control(recording, R.id.setasringtone).performClick();
        assertEquals(uri, RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE));
    }

    @Test
    public void shareSendsTheStoredUri() {
        PreviewActivity activity = open("audio", "record").get();
        control(activity, R.id.sharerimg).performClick();
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The share intent sends the stored media-store URI as its stream with type "audio/wav".
        assertEquals("audio/wav", share.getType());
        assertEquals(uri, share.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    private void assertDeleted(String kind, String key, int resultId) {
        PreviewActivity activity = open(kind, key).get();
        control(activity, R.id.delete).performClick();
        // 500 ms of looper time lets the delete finish before the file, preference and media-store
        // row are checked.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
        assertFalse(file.exists());
        assertFalse(prefs.contains(file.getAbsolutePath() + key));
        assertEquals(0, app.getContentResolver().query(uri, null, null, null, null).getCount());
        assertTrue(activity.isFinishing());
        assertEquals(1, shadowOf(activity).getResultCode());
        // The preview finishes with result 1 and an "id" extra telling the list what happened: 5
        // for a ringtone, 4 for a recording.
        assertEquals(resultId, shadowOf(activity).getResultIntent().getIntExtra("id", 0));
    }

    @Test
    public void deleteRemovesTheRingtoneAndTellsTheList() {
        assertDeleted("ringtone", "", 5);
    }

    @Test
    public void deleteRemovesTheRecordingAndTellsTheList() {
        assertDeleted("audio", "record", 4);
    }
}
