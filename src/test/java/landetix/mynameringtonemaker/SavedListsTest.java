/*
 * Checks the two saved-file lists, AudioList for recordings and RingtoneList for ringtones, by
 * creating files and their MediaStore rows the way the app records them, then clicking rows and
 * their buttons. saved() writes a file under My Name Ringtone/<folder> and stores its content URI
 * in default preferences, under the absolute path followed by a key: "record" for recordings and
 * "" for ringtones. list() idles the main looper and lays the RecyclerView out at a fixed size, so
 * view holders exist for row(). Call list() again after any change before reading rows.
 */
package landetix.mynameringtonemaker;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class SavedListsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // AsyncTask work runs inline, so the lists are filled before the looper is idled.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /** Creates a file in the folder and registers it under its preference key. */
    private File saved(String folder, String name, String key) throws IOException {
        File file = new File(app.getExternalFilesDir(null), "My Name Ringtone/" + folder + "/" + name);
        // Parent folders may not exist yet in the test's storage, and createNewFile needs them.
        file.getParentFile().mkdirs();
        file.createNewFile();
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
        Uri uri = app.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
        // commit writes synchronously, so the URI is in preferences before the activity reads it.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString(file.getAbsolutePath() + key, uri.toString()).commit();
        return file;
    }

    private RecyclerView list(Activity activity) {
        shadowOf(getMainLooper()).idle();
        RecyclerView list = activity.findViewById(R.id.my_recycler_view);
        // A RecyclerView binds no view holders until it is measured and laid out; the exact 1000
        // by 2000 size gives the rows room, so row() finds them.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 2000);
        return list;
    }

    private View row(RecyclerView list, int position) {
        // findViewHolderForAdapterPosition gives null for a position that is not laid out, so
        // list() must run first.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private String name(View row) {
        return ((TextView) row.findViewById(R.id.rowname)).getText().toString();
    }

    @Test
    public void recordingsListAllButTheTakeAndOpenShareDelete() throws IOException {
        // Myrecording0.m4a is left out of the list, so of the two files only Hello.m4a is counted.
        saved("Recordings", "Myrecording0.m4a", "record");
        File hello = saved("Recordings", "Hello.m4a", "record");
        AudioList activity = Robolectric.setupActivity(AudioList.class);
        RecyclerView list = list(activity);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Hello.m4a", name(row(list, 0)));
        // Recording rows hide the set-as-ringtone button.
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.rowset).getVisibility());

        row(list, 0).performClick();
        Intent preview = shadowOf(activity).getNextStartedActivity();
        assertEquals(PreviewActivity.class.getName(), preview.getComponent().getClassName());
        assertTrue(preview.hasExtra("audio"));
        assertEquals(hello.getAbsolutePath(), preview.getStringExtra("path"));

        row(list, 0).findViewById(R.id.rowshare).performClick();
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The shared stream is the URI stored under the path plus "record", the same one saved()
        // inserted.
        assertEquals(PreferenceManager.getDefaultSharedPreferences(app).getString(hello.getAbsolutePath() + "record", ""),
                share.getParcelableExtra(Intent.EXTRA_STREAM).toString());

        row(list, 0).findViewById(R.id.rowdelete).performClick();
        // Delete removes the file and the row; the list is laid out again to read the new count.
        assertEquals(0, list(activity).getAdapter().getItemCount());
        assertFalse(hello.exists());
    }

    @Test
    public void emptyListsShowTheirEmptyState() {
        // With no saved files the recordings list shows its empty-state text, and the ringtone
        // list shows ringtonelistl and hides stubicon.
        AudioList recordings = Robolectric.setupActivity(AudioList.class);
        shadowOf(getMainLooper()).idle();
        TextView empty = recordings.findViewById(R.id.ringtonelist);
        assertEquals("No Audio Files Created", empty.getText().toString());
        assertEquals(View.VISIBLE, empty.getVisibility());

        RingtoneList ringtones = Robolectric.setupActivity(RingtoneList.class);
        shadowOf(getMainLooper()).idle();
        assertEquals(View.VISIBLE, ringtones.findViewById(R.id.ringtonelistl).getVisibility());
        assertEquals(View.GONE, ringtones.findViewById(R.id.stubicon).getVisibility());
    }

    @Test
    public void ringtonesOpenSetShareDeleteAndDropWhatThePreviewDeleted() throws IOException {
        File ann = saved("Ringtones", "Ann.wav", "");
        File bob = saved("Ringtones", "Bob.wav", "");
        RingtoneList activity = Robolectric.setupActivity(RingtoneList.class);
        RecyclerView list = list(activity);
        assertEquals(2, list.getAdapter().getItemCount());
        // The test does not fix the row order, so it finds Ann's position by name.
        int annAt = name(row(list, 0)).equals("Ann.wav") ? 0 : 1;

        row(list, annAt).performClick();
        Intent preview = shadowOf(activity).getNextStartedActivity();
        assertTrue(preview.hasExtra("ringtone"));
        assertEquals("Ann.wav", preview.getStringExtra("name"));

        // Called before the set click; after the click, the default ringtone must be Ann's stored
        // URI and a success alert must start.
        PreviewActivityTest.setCanWrite(true);
        row(list, annAt).findViewById(R.id.rowset).performClick();
        String annUri = PreferenceManager.getDefaultSharedPreferences(app).getString(ann.getAbsolutePath(), "");
        assertEquals(annUri, RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE).toString());
        assertEquals("Ringtone Successfully Changed", shadowOf(activity).getNextStartedActivity().getStringExtra("alert"));

        row(list, annAt).findViewById(R.id.rowshare).performClick();
        Intent share = shadowOf(activity).getNextStartedActivity();
        // Ringtones are shared with type audio/wav and the stored URI as the stream.
        assertEquals("audio/wav", share.getType());
        assertEquals(annUri, share.getParcelableExtra(Intent.EXTRA_STREAM).toString());

        row(list, annAt).findViewById(R.id.rowdelete).performClick();
        assertFalse(ann.exists());
        // After Ann is deleted, Bob is the only row, at position 0.
        assertEquals("Bob.wav", name(row(list(activity), 0)));

        // The preview deleted Bob: its result drops the row.
        shadowOf(activity).receiveResult(preview, 1, new Intent().putExtra("id", 5).putExtra("path", bob.getAbsolutePath()));
        // A result with code 1 carrying Bob's path removes his row, leaving the list empty.
        assertEquals(0, list(activity).getAdapter().getItemCount());
    }
}
