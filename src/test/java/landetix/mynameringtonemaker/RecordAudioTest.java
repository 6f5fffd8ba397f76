/*
 * Drives the recording screen under Robolectric: clicks the record button to start and stop a
 * take, advances the paused main looper so the on-screen timer counts, and checks what delete,
 * save and the saved-recordings menu then do. setUp runs AsyncTask work inline and fixes the path
 * where the first take is expected. recordOneSecond must run before any test that saves or
 * deletes, because it creates that file. The save tests also build SaveAudio from the intent the
 * recording screen started, and feed its result back with receiveResult.
 */
package landetix.mynameringtonemaker;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaRecorder;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class RecordAudioTest {
    /**
     * A fresh activity is built for each test in setUp, so no timer or take carries over from one
     * test to the next.
     */
    private RecordAudio activity;
    /**
     * Path of the first take; the tests assert on whether it exists, since delete and a successful
     * save both remove it.
     */
    private File take;

    @Before
    public void setUp() {
        // Background work of each AsyncTask runs on the calling thread, so it has finished before
        // the next assertion is reached.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        activity = Robolectric.setupActivity(RecordAudio.class);
        take = new File(activity.getExternalFilesDir(null), "My Name Ringtone/Recordings/Myrecording0.m4a");
    }

    /**
     * Reads the timer label; "00:00" means nothing is counted or the screen has been reset.
     */
    private String time() {
        return ((TextView) activity.findViewById(R.id.recordtime)).getText().toString();
    }

    /** Records one second, as the microphone would write it, and stops. */
    private void recordOneSecond() throws IOException {
        activity.findViewById(R.id.recordaudio).performClick();
        // The file gets its bytes between the start and stop clicks, so a non-empty take exists
        // when recording stops.
        try (FileOutputStream out = new FileOutputStream(take)) {
            out.write(new byte[]{1, 2, 3});
        }
        // Timer updates wait on the paused main looper; one simulated second lets them run, so the
        // label moves off "00:00".
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1000));
        activity.findViewById(R.id.recordaudio).performClick();
    }

    @Test
    public void recordCountsStopsAndDeleteResets() throws IOException {
        recordOneSecond();
        // After stop the mic stays selected and the save row shows: the take waits for save or
        // delete.
        assertTrue(activity.micImage.isSelected());
        assertEquals(View.VISIBLE, activity.saveLayout.getVisibility());
        String counted = time();
        assertNotEquals("00:00", counted);
        // Two more idle seconds must leave the label unchanged, which shows stop also halted the
        // timer.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertEquals(counted, time());

        // Delete removes the take and returns the screen to its idle state: label "00:00", mic
        // unselected, save row hidden.
        activity.deleteLayout.performClick();
        assertFalse(take.exists());
        assertEquals("00:00", time());
        assertFalse(activity.micImage.isSelected());
        assertEquals(View.INVISIBLE, activity.saveLayout.getVisibility());
    }

    /** A microphone that another app holds: preparing the recorder fails with an IOException. */
    @Implements(MediaRecorder.class)
    public static class BusyMicrophone extends ShadowMediaRecorder {
        @Override
        @Implementation
        protected void prepare() {
            // T is inferred as RuntimeException, so the checked IOException escapes a prepare that
            // declares no checked exception, as a failing recorder would.
            BusyMicrophone.<RuntimeException>fail(new IOException("busy"));
        }

        @SuppressWarnings("unchecked")
        private static <T extends Throwable> void fail(Throwable t) throws T {
            // The cast is unchecked and erased at run time, so the original IOException is thrown
            // unchanged.
            throw (T) t;
        }
    }

    /**
     * The shadow applies to this test only; on the first click the activity shows the error toast
     * and stays idle.
     */
    @Test
    @Config(shadows = BusyMicrophone.class)
    public void recordWithABusyMicrophoneStaysIdle() {
        activity.findViewById(R.id.recordaudio).performClick();
        assertEquals("Sorry Some Error Occured", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.micImage.isSelected());
        assertEquals(View.INVISIBLE, activity.saveLayout.getVisibility());
    }

    @Test
    public void formatTimeShowsHoursOnlyFromOneHour() {
        // 65000 ms is 1 min 5 s, giving "01:05"; 3725000 ms is 1 h 2 min 5 s, giving "01:02:05",
        // so the hours field appears only from one hour up.
        assertEquals("01:05", activity.formatTime(65000));
        assertEquals("01:02:05", activity.formatTime(3725000));
    }

    @Test
    public void saveRenamesRegistersAndResets() throws IOException {
        recordOneSecond();
        // Save starts SaveAudio with the take's absolute path in the "filename" extra, and that
        // intent is reused to build SaveAudio.
        activity.saveLayout.performClick();
        Intent ask = shadowOf(activity).getNextStartedActivity();
        assertEquals(take.getAbsolutePath(), ask.getStringExtra("filename"));

        SaveAudio save = Robolectric.buildActivity(SaveAudio.class, ask).setup().get();
        save.nameInput.setText("Hello");
        save.saveButton.performClick();
        // A short idle lets the rename finish; SaveAudio then finishes and returns the new path,
        // Hello.m4a in the same folder.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(save.isFinishing());
        Intent saved = shadowOf(save).getResultIntent();
        File renamed = new File(take.getParentFile(), "Hello.m4a");
        assertEquals(renamed.getAbsolutePath(), saved.getStringExtra("path"));
        assertTrue(renamed.exists());
        assertFalse(take.exists());

        // Handing SaveAudio's result back makes the activity store a media URI in default
        // preferences, keyed by the new path plus "record", then start an alert carrying
        // "SUCCESS".
        shadowOf(activity).receiveResult(ask, shadowOf(save).getResultCode(), saved);
        Uri uri = Uri.parse(PreferenceManager.getDefaultSharedPreferences(activity).getString(renamed.getAbsolutePath() + "record", "NA"));
        assertEquals(1, activity.getContentResolver().query(uri, null, null, null, null).getCount());
        Intent alert = shadowOf(activity).getNextStartedActivity();
        assertEquals("SUCCESS", alert.getStringExtra("alert"));

        // The log is cleared so that the first entry under the package-name tag comes from
        // handling the alert's result.
        ShadowLog.clear();
        // Result code 3 from the alert resets the screen and hides the save row.
        shadowOf(activity).receiveResult(alert, 3, null);
        assertEquals("00:00", time());
        assertEquals(View.INVISIBLE, activity.saveLayout.getVisibility());
        assertTrue(ShadowLog.getLogsForTag(activity.getPackageName()).get(0).msg.contains("Save Audio"));
    }

    @Test
    public void saveRefusesEmptyReservedAndExistingNames() throws IOException {
        // Hello.m4a is created beforehand so that the name "Hello" collides with an existing file.
        recordOneSecond();
        new File(take.getParentFile(), "Hello.m4a").createNewFile();
        activity.saveLayout.performClick();
        SaveAudio save = Robolectric.buildActivity(SaveAudio.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        // With an empty name the click only shows a toast; no alert starts.
        save.saveButton.performClick();
        assertEquals("Enter File Name", ShadowToast.getTextOfLatestToast());
        // "myrecording0" differs in case from the take's own name yet is still refused with its
        // own message; "Hello" hits the file made above. Each refusal starts an Alert from
        // SaveAudio.
        for (String name : new String[]{"myrecording0", "Hello"}) {
            save.nameInput.setText(name);
            save.saveButton.performClick();
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
            Intent alert = shadowOf(save).getNextStartedActivity();
            assertEquals(Alert.class.getName(), alert.getComponent().getClassName());
            assertEquals(name.equals("Hello") ? "File exist with same name!" : "Please enter different file name", alert.getStringExtra("alert"));
        }
        // After every refusal SaveAudio stays open and the take is neither renamed nor deleted.
        assertFalse(save.isFinishing());
        assertTrue(take.exists());
    }

    @Test
    public void savedRecordingsMenuOpensTheList() {
        shadowOf(activity).clickMenuItem(R.id.savedrecording);
        assertEquals(AudioList.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Exactly one activity starts from the menu item; a second poll finds none.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
