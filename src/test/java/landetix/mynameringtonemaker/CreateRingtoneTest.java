/*
 * Robolectric tests for the name-ringtone screen: speaking the typed name, refusing an empty name,
 * saving through the speech engine into app storage and the media store, the engine failing, the
 * gift ad button and the one-time rating prompt. AsyncTask work runs inline on the calling thread,
 * and the static speech engine is reported ready before each test. Tests that post work idle the
 * main looper before asserting.
 */
package landetix.mynameringtonemaker;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.time.Duration;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class CreateRingtoneTest {
    private CreateRingtone activity;

    @Before
    public void setUp() {
        // Running AsyncTasks inline on the calling thread makes the save work finish before
        // performClick returns, so assertions need no waiting.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        activity = Robolectric.setupActivity(CreateRingtone.class);
        // CreateRingtone.tts is a static engine; firing onInit with SUCCESS marks it ready, and
        // the play and save paths need that.
        shadowOf(CreateRingtone.tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
    }

    @Test
    public void playSpeaksTheTypedName() {
        activity.nameInput.setText("Ann Lee");
        activity.playButton.performClick();
        assertEquals("Ann Lee", shadowOf(CreateRingtone.tts).getLastSpokenText());
    }

    @Test
    public void playAndSaveWithoutANameAskForOne() {
        activity.playButton.performClick();
        assertEquals("Enter Your Name", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        activity.saveButton.performClick();
        // Idling runs work the save click posts, so the toast is checked only after that work has
        // run.
        shadowOf(getMainLooper()).idle();
        assertEquals("Enter Your Name", ShadowToast.getTextOfLatestToast());
        // No preview may open when the name is empty.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void saveWritesRegistersLogsAndOpensThePreview() {
        // The shadow engine reports SUCCESS for the next synthesis and writes the file, as a
        // working engine would.
        shadowOf(CreateRingtone.tts).simulateSynthesizeToFileResult(TextToSpeech.SUCCESS);
        ShadowLog.clear();
        activity.nameInput.setText("Ann Lee");
        activity.saveButton.performClick();
        shadowOf(getMainLooper()).idle();

        // The space in "Ann Lee" is dropped from the file name, giving AnnLee.wav under the
        // Ringtones folder.
        File wav = new File(activity.getExternalFilesDir(null), "My Name Ringtone/Ringtones/AnnLee.wav");
        assertTrue(wav.exists());
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        // Preferences map the file's absolute path to its media-store URI; "NA" makes a missing
        // entry fail the authority check.
        Uri uri = Uri.parse(prefs.getString(wav.getAbsolutePath(), "NA"));
        assertEquals("media", uri.getAuthority());
        assertEquals(1, activity.getContentResolver().query(uri, null, null, null, null).getCount());
        // The first entry logged under the package-name tag must mention the save, so the log is
        // cleared before the click.
        assertTrue(ShadowLog.getLogsForTag(activity.getPackageName()).get(0).msg.contains("Save NameRingtone"));

        Intent preview = shadowOf(activity).getNextStartedActivity();
        assertEquals(PreviewActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals(wav.getAbsolutePath(), preview.getStringExtra("path"));
        assertEquals("AnnLee.wav", preview.getStringExtra("name"));
    }

    @Test
    public void saveWaitsForTheEngineToFinishTheFile() throws Exception {
        // The engine writes the file later, on its own thread, as a device's engine does.
        System.setProperty("robolectric.enableShadowTtsSynthesisToFileWriteToFileSuppression", "true");
        // A separate worker thread lets the save task block while the test plays the engine's part
        // on this thread.
        ExecutorService worker = Executors.newSingleThreadExecutor();
        ShadowPausedAsyncTask.overrideExecutor(worker);
        try {
            activity.nameInput.setText("Ann");
            activity.saveButton.performClick();
            // Polling until synthesizeToFile has been called makes sure the task is waiting before
            // the file is written.
            while (shadowOf(CreateRingtone.tts).getLastSynthesizeToFileText() == null)
                Thread.sleep(10);
            File wav = new File(activity.getExternalFilesDir(null), "My Name Ringtone/Ringtones/Ann.wav");
            try (FileOutputStream out = new FileOutputStream(wav)) {
                out.write(new byte[]{1, 2, 3});
            }
            // onDone with utterance id "Ann" tells the waiting task the file is complete; the
            // later byte check proves the task read it only after this call.
            shadowOf(CreateRingtone.tts).getUtteranceProgressListener().onDone("Ann");
            // Shutting the worker down and awaiting it confirms the task finished, and restoring
            // the inline executor keeps the rest of the run synchronous.
            worker.shutdown();
            assertTrue(worker.awaitTermination(10, TimeUnit.SECONDS));
            ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
            // Idling delivers the task's main-thread result, which registers the file and opens
            // the preview.
            shadowOf(getMainLooper()).idle();

            Uri uri = Uri.parse(PreferenceManager.getDefaultSharedPreferences(activity).getString(wav.getAbsolutePath(), "NA"));
            try (InputStream copy = activity.getContentResolver().openInputStream(uri)) {
                assertArrayEquals(new byte[]{1, 2, 3}, copy.readAllBytes());
            }
            assertEquals(PreviewActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        } finally {
            // Clearing the property in finally restores the shadow's normal file writing for every
            // other test.
            System.clearProperty("robolectric.enableShadowTtsSynthesisToFileWriteToFileSuppression");
        }
    }

    @Test
    public void saveThatTheEngineFailsSaysSoAndOpensNothing() {
        shadowOf(CreateRingtone.tts).simulateSynthesizeToFileResult(TextToSpeech.ERROR);
        activity.nameInput.setText("Ann");
        activity.saveButton.performClick();
        shadowOf(getMainLooper()).idle();
        // A failed synthesis shows an error toast, opens no preview and stores no preference entry
        // for Ann.wav.
        assertEquals("Sorry Some Error Occured", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
        assertFalse(PreferenceManager.getDefaultSharedPreferences(activity).getAll().toString().contains("Ann.wav"));
    }

    @Test
    public void giftShakesAndShowsTheAdOnlyWhenReady() {
        View gift = activity.giftItem.getActionView();
        View shaking = gift.findViewById(R.id.rgift);
        // 100 ms of looper time lets the shake animation turn the gift icon away from 0 degrees.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        assertNotEquals(0f, shaking.getRotation());

        // No ad server here: the real manager never gets an ad, so a tap shows nothing.
        assertFalse(activity.adManager.isAdReady());
        // With no ad loaded, the tap must do nothing, and no exception may reach the test.
        gift.performClick();

        boolean[] shown = {false};
        // An anonymous subclass swaps in a manager that is always ready and records showAd instead
        // of showing, so the test sees the ready path reach showAd.
        activity.adManager = new AdManager(activity) {
            @Override
            public boolean isAdReady() {
                return true;
            }

            @Override
            public void showAd() {
                shown[0] = true;
            }
        };
        gift.performClick();
        assertTrue(shown[0]);
    }

    @Test
    public void rateFlagOpensTheRatingScreenOnce() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // commit writes synchronously, so the flag is set before the second activity reads it.
        prefs.edit().putBoolean("ratedisplay", true).commit();
        CreateRingtone second = Robolectric.setupActivity(CreateRingtone.class);
        // 200 ms of looper time lets the delayed rating launch run; the flag is then false, so the
        // prompt opens only once.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(RateActivity.class.getName(), shadowOf(second).getNextStartedActivity().getComponent().getClassName());
        assertFalse(prefs.getBoolean("ratedisplay", true));

        RateActivity rate = Robolectric.setupActivity(RateActivity.class);
        rate.findViewById(R.id.rate).performClick();
        Intent store = shadowOf(rate).getNextStartedActivity();
        // The store URI is built from the package name.
        assertEquals("market://details?id=landetix.mynameringtonemaker", store.getDataString());
        assertTrue(rate.isFinishing());
        RateActivity later = Robolectric.setupActivity(RateActivity.class);
        later.findViewById(R.id.later).performClick();
        assertTrue(later.isFinishing());
        assertEquals(null, shadowOf(later).getNextStartedActivity());
    }
}
