/*
 * Robolectric tests for the dialog-like screens: Alert's message, back handling and cancel result;
 * SaveRingtone's cutter and speech branches; and the privacy policy screen's sections. The
 * saveRingtone helper builds a SaveRingtone from an intent, types a name, clicks save and idles
 * the main looper for 100 ms before the caller checks toasts, results and started activities.
 */
package landetix.mynameringtonemaker;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.speech.tts.TextToSpeech;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class DialogsTest {

    @Test
    public void alertShowsItsTextIgnoresBackAndCancelReturnsThree() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Alert.class).putExtra("alert", "SUCCESS");
        Alert alert = Robolectric.buildActivity(Alert.class, intent).setup().get();
        assertEquals("SUCCESS", alert.messageText.getText().toString());
        // Both key events are sent because a back press is a down and an up; the alert must still
        // be open afterwards.
        alert.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        alert.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(alert.isFinishing());
        alert.cancelButton.performClick();
        assertTrue(alert.isFinishing());
        // Cancel finishes the alert with result code 3.
        assertEquals(3, shadowOf(alert).getResultCode());
    }

    private SaveRingtone saveRingtone(Intent intent, String name) {
        SaveRingtone save = Robolectric.buildActivity(SaveRingtone.class, intent).setup().get();
        save.nameInput.setText(name);
        save.saveButton.performClick();
        // 100 ms of looper time lets any posted save work run before the caller inspects the
        // outcome.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        return save;
    }

    @Test
    public void saveRingtoneReturnsTheNameForTheCutter() {
        // With the "mp3cutter" extra, SaveRingtone only returns the typed name, without an
        // extension, to the cutter: result 1 and "filename" "Tone".
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SaveRingtone.class).putExtra("mp3cutter", true);
        SaveRingtone save = saveRingtone(intent, "Tone");
        assertTrue(save.isFinishing());
        assertEquals(1, shadowOf(save).getResultCode());
        assertEquals("Tone", shadowOf(save).getResultIntent().getStringExtra("filename"));
    }

    @Test
    public void saveRingtoneSynthesizesOnceAndRefusesEmptyOrExistingNames() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // SaveRingtone speaks through CreateRingtone's static engine, so a CreateRingtone is set
        // up first to create it.
        Robolectric.setupActivity(CreateRingtone.class);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SaveRingtone.class).putExtra("textspeak", "Ann");
        shadowOf(CreateRingtone.tts).simulateSynthesizeToFileResult(TextToSpeech.ERROR);
        SaveRingtone failed = saveRingtone(new Intent(intent), "Broken");
        // A failed synthesis shows "Error Occured" and still sets a result intent, which carries
        // no "path".
        assertEquals("Error Occured", ShadowToast.getTextOfLatestToast());
        assertFalse(shadowOf(failed).getResultIntent().hasExtra("path"));
        shadowOf(CreateRingtone.tts).simulateSynthesizeToFileResult(TextToSpeech.SUCCESS);

        // An empty name is refused with a toast, and the screen stays open.
        SaveRingtone empty = saveRingtone(intent, "");
        assertEquals("Enter Ringtone Name", ShadowToast.getTextOfLatestToast());
        assertFalse(empty.isFinishing());

        SaveRingtone save = saveRingtone(intent, "Tone");
        File wav = new File(save.getExternalFilesDir(null), "My Name Ringtone/Ringtones/Tone.wav");
        assertTrue(wav.exists());
        assertTrue(save.isFinishing());
        Intent result = shadowOf(save).getResultIntent();
        assertEquals(wav.getAbsolutePath(), result.getStringExtra("path"));
        // The result carries the absolute path and the file name with its .wav extension, e.g.
        // "Tone" becomes "Tone.wav".
        assertEquals("Tone.wav", result.getStringExtra("mp3name"));

        SaveRingtone again = saveRingtone(new Intent(intent), "Tone");
        // Saving "Tone" again finds Tone.wav present, opens an Alert saying so and keeps the
        // screen open.
        assertEquals("File exist with same name!", shadowOf(again).getNextStartedActivity().getStringExtra("alert"));
        assertFalse(again.isFinishing());
    }

    @Test
    public void policyShowsTheAssetSplitIntoSections() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        DisplayPData policy = Robolectric.setupActivity(DisplayPData.class);
        shadowOf(getMainLooper()).idle();
        assertEquals(View.VISIBLE, ((LinearLayout) policy.findViewById(R.id.policy1)).getVisibility());
        // The asset text is split on "&&", and the sections at indices 0, 2, 4, 6 and 8 fill the
        // five text views.
        String[] parts = policy.readAssetText(policy, "landetix.txt").split("&&");
        assertEquals(parts[0], policy.contentText.getText().toString());
        assertEquals(parts[4], policy.optOutText.getText().toString());
        assertEquals(parts[6], policy.securityText.getText().toString());
        // Each "seperate" marker becomes a line break; the info section also gets a trailing
        // newline, while the contact section does not.
        assertEquals(parts[2].replace("seperate", "\n") + "\n", policy.infoText.getText().toString());
        assertEquals(parts[8].replace("seperate", "\n"), policy.contactText.getText().toString());
    }
}
