/*
 * Records microphone audio into an app-private .m4a file, lets the user discard it or pass it to a
 * save screen, and registers the saved copy with the media store. The record button calls
 * startRecording on the first tap and stopRecording on the second, and the delete button removes
 * the file and cancels any live recorder. The save button starts SaveAudio with request code 1,
 * and its result carries the saved path, name and title; these are inserted into MediaStore and
 * the content URI is stored in preferences under the path plus "record". A success Alert then
 * returns code 3, which resets the screen. The recorder field is non-null only while a take is
 * running, onPause stops any running take, and onDestroy deletes the take unless it was saved.
 */
package landetix.mynameringtonemaker;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.material.appbar.AppBarLayout;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;

import events.EventLogTask;
import util.StreamUtils;

public class RecordAudio extends AppCompatActivity {
    /**
     * Set by startRecording and nulled by stopRecording or cancelRecording; callers test it for
     * null because both of those methods dereference it unconditionally.
     */
    private MediaRecorder recorder = null;
    private File outputFile = null;
    /**
     * Selects what the record button does. It is set before startRecording, and cleared by delete,
     * by the reset after a successful save, and when the recorder fails to prepare.
     */
    private boolean recording = false;
    /**
     * Set once a save result has been processed and reset by each new take; onDestroy deletes
     * outputPath only while this is false.
     */
    private boolean saved = false;
    RelativeLayout deleteLayout, recordLayout, saveLayout;
    android.widget.TextView timeText;
    /**
     * Advanced by 1000 on each timer tick and fed to formatTime; it is reset by each new take.
     */
    int elapsedMillis = 0;
    private CountDownTimer timer;
    ImageView micImage;
    /**
     * Path of the current take, built in startRecording; it is sent to SaveAudio and deleted by
     * the delete button and by onDestroy.
     */
    private String outputPath;
    boolean paused = false;
    boolean readyToRecord = true;
    /**
     * Set from the extras of the SaveAudio result, together with fileName and recordingTitle.
     */
    String savedPath;
    String fileName;
    String recordingTitle;
    Typeface font;
    private int selectedIndex = 0;
    SharedPreferences prefs;
    private ActionBar actionBar;
    Toolbar toolbar;
    AppBarLayout appBarLayout;
    private boolean stopping = false;
    private int deleteCount = 0;
    private boolean finishing = false;
    ProgressDialog progressDialog;
    private NativeAd nativeAd;
    boolean flagUnused = false;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record_audio);
        appBarLayout = findViewById(R.id.appBar);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        font = Typeface.createFromAsset(getAssets(), "Comme-Regular.ttf");
        SpannableString s = new SpannableString("Record Audio");
        // The span covers the whole title, so the asset font applies to every character.
        s.setSpan(new ActionbarCus("", font), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        actionBar.setTitle(s);
        // Inset padding is set up only on API 35 and above.
        if (Build.VERSION.SDK_INT >= 35)
            applyWindowInsets(findViewById(R.id.activity_record_audio_root));
        try {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage("Please Wait...");
            progressDialog.setCancelable(false);
        } catch (Exception e) {
            e.printStackTrace();
        }

        deleteLayout = findViewById(R.id.deleteaudio);
        recordLayout = findViewById(R.id.recordaudio);
        saveLayout = findViewById(R.id.saveaudio);
        micImage = findViewById(R.id.mic);
        timeText = findViewById(R.id.recordtime);
        recordLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!recording) {
                    // The counter restarts so the timer display begins at 00:00.
                    elapsedMillis = 0;
                    recording = true;
                    saved = false;
                    startRecording();
                    // A recorder that could not be prepared is gone: the screen stays idle.
                    if (recorder == null) {
                        recording = false;
                        Toast.makeText(RecordAudio.this, "Sorry Some Error Occured", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // The mic is marked selected and the delete and save buttons are revealed only
                    // after the recorder has actually started.
                    micImage.setSelected(true);
                    deleteLayout.setVisibility(View.VISIBLE);
                    saveLayout.setVisibility(View.VISIBLE);
                } else {
                    try {
                        if (recorder != null) {
                            stopRecording();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        deleteLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The file is removed first. The UI is then reset to idle, and a recorder that
                    // is still running is cancelled along with its timer.
                    deleteRecording(outputPath);
                    deleteLayout.setVisibility(View.INVISIBLE);
                    saveLayout.setVisibility(View.INVISIBLE);
                    recordLayout.setSelected(false);
                    micImage.setSelected(false);
                    if (recorder != null) {
                        cancelRecording();
                    }
                    timeText.setText("00:00");
                    recording = false;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        saveLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The take is passed under "filename". Request code 1 is matched in
                // onActivityResult.
                Intent saveIntent = new Intent(RecordAudio.this, SaveAudio.class);
                saveIntent.putExtra("filename", outputPath);
                startActivityForResult(saveIntent, 1);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.savedaudio, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
        } else if (id == R.id.savedrecording) {

            try {
                // Logs the class name, a label and the current time in milliseconds as a string on
                // the thread-pool executor, so the menu tap does not wait for it.
                new EventLogTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, RecordAudio.class.getSimpleName(), "Saved Recordings", "" + System.currentTimeMillis());
            } catch (Exception e) {
                e.printStackTrace();
            }
            Intent intent = new Intent(RecordAudio.this, AudioList.class);
            startActivity(intent);
        }
        return super.onOptionsItemSelected(item);
    }

    private void startRecording() {

        try {
            // The fixed name means every take overwrites the same file, for example <external
            // files>/My Name Ringtone/Recordings/Myrecording0.m4a. If building the path throws,
            // outputPath keeps its previous value.
            outputPath = buildOutputPath("Myrecording0") + ".m4a";
        } catch (Exception e) {
            e.printStackTrace();
        }
        timeText.setText("00:00");
        recordLayout.setSelected(false);
        recorder = new MediaRecorder();
        // MediaRecorder requires this order: source, then output format, then output file and
        // encoder, all before prepare.
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        recorder.setOutputFile(outputPath);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        try {
            // Keeps the screen awake while recording; stopRecording and cancelRecording clear the
            // flag.
            getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            recorder.prepare();
        } catch (IOException e) {
            e.printStackTrace();
            // An unprepared recorder cannot start; it is released instead.
            cancelRecording();
            return;
        }

        recorder.start();
        // Caps a take at five minutes with one-second ticks, and onFinish stops the take. The
        // elapsed time is counted by the ticks themselves rather than derived from
        // millisUntilFinished.
        timer = new CountDownTimer(300000, 1000) {

            public void onTick(long millisUntilFinished) {
                try {
                    // For example, after 65 ticks elapsedMillis is 65000 and the display reads
                    // "01:05".
                    elapsedMillis = elapsedMillis + 1000;
                    timeText.setText(formatTime(elapsedMillis));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            public void onFinish() {
                stopRecording();

            }
        }.start();
    }

    /**
     * Splits the milliseconds by integer division, so partial seconds are dropped. For 3,725,000
     * ms: hours = 1, minutes = (3,725,000 − 3,600,000) / 60,000 = 2, seconds = (125,000 − 120,000)
     * / 1000 = 5, giving "01:02:05". Below one hour only minutes and seconds are shown.
     */
    String formatTime(int millis) {
        int hours = millis / (1000 * 60 * 60);
        int minutes = (millis - (hours * 1000 * 60 * 60)) / (1000 * 60);
        int seconds = (millis - (hours * 1000 * 60 * 60) - (minutes * 1000 * 60)) / (1000);
        if (hours > 0)
            return String.format("%02d:%02d:%02d", hours, minutes, seconds);
        else
            return String.format("%02d:%02d", minutes, seconds);
    }

    /**
     * Stops the recorder before releasing it, then nulls it, even when stop throws. The recorder !=
     * null checks elsewhere rely on this so they never stop the same recorder twice. The record
     * button is left selected to show a finished take.
     */
    private void stopRecording() {
        try {
            getWindow().clearFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // The button is marked before stop is called, so it stays selected even if stop
            // throws.
            recordLayout.setSelected(true);
            recorder.stop();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            recorder.release();
            recorder = null;
        }
        try {
            // Also reached from the timer's own onFinish, where cancelling the timer that has just
            // finished is harmless.
            timer.cancel();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Does the same release and timer cancellation as stopRecording but leaves the record button
     * untouched. It is used for discarding a take and for a recorder that failed to prepare.
     */
    private void cancelRecording() {
        try {
            getWindow().clearFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            recorder.stop();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            recorder.release();
            recorder = null;
        }
        try {
            timer.cancel();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * The boolean result of delete is ignored, so a missing file passes silently. A null path
     * makes the File constructor throw, and callers catch that.
     */
    void deleteRecording(String filepath) {
        File f = new File(filepath);
        f.delete();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Request and result code 1 come from SaveAudio after it has written the file.
        if (requestCode == 1 && resultCode == 1) {

            try {
                if (intent != null) {
                    // The three fields change only when the "path" extra is present; otherwise the
                    // values from the previous save are reused.
                    if (intent.hasExtra("path")) {
                        savedPath = intent.getStringExtra("path");
                        fileName = intent.getStringExtra("mp3name");
                        recordingTitle = intent.getStringExtra("title");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Up to API 28 the existing file is registered by its DATA path, with the table chosen
            // from that path.
            if (Build.VERSION.SDK_INT <= 28) {

                try {
                    ContentValues values = new ContentValues(7);
                    values.put(MediaStore.Audio.Media.DATA, savedPath);
                    values.put(MediaStore.Audio.Media.TITLE, recordingTitle);
                    values.put(MediaStore.Audio.Media.SIZE, new File(savedPath).length());
                    values.put(MediaStore.Audio.Media.MIME_TYPE, "audio/mp4");
                    values.put(MediaStore.Audio.Media.IS_RINGTONE, false);
                    values.put(MediaStore.Audio.Media.IS_ALARM, false);
                    values.put(MediaStore.Audio.Media.IS_MUSIC, false);

                    Uri uri = MediaStore.Audio.Media.getContentUriForPath(savedPath);

                    Uri outUri = getContentResolver().insert(uri, values);
                    // The key is the saved path plus "record" and the value is the content URI.
                    // commit writes synchronously.
                    prefs.edit().putString(savedPath + "record", outUri.toString()).commit();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {

                // From API 29 on, a new entry is created under Music/My Name Ringtone/Recordings/
                // and the file's bytes are copied into it.
                ContentResolver cr = null;
                Uri outUri = null;

                try {
                    ContentValues values = new ContentValues(7);
                    cr = getApplicationContext().getContentResolver();

                    values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_MUSIC + "/My Name Ringtone/Recordings/");
                    values.put(MediaStore.Audio.Media.TITLE, recordingTitle);
                    values.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
                    values.put(MediaStore.Audio.Media.SIZE, new File(savedPath).length());
                    values.put(MediaStore.Audio.Media.MIME_TYPE, "audio/mp4");
                    values.put(MediaStore.Audio.Media.IS_RINGTONE, false);
                    values.put(MediaStore.Audio.Media.IS_ALARM, false);
                    values.put(MediaStore.Audio.Media.IS_MUSIC, false);

                    // If the insert throws, outUri stays null and cr may stay null; the copy below
                    // then fails and ends in the error toast.
                    outUri = cr.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);

                } catch (Exception e) {
                    e.printStackTrace();
                }

                FileInputStream fis = null;
                OutputStream os = null;

                try {
                    File file = new File(savedPath);
                    fis = new FileInputStream(file);
                    os = cr.openOutputStream(outUri);
                    StreamUtils.copy(fis, os);
                    prefs.edit().putString(savedPath + "record", outUri.toString()).commit();

                } catch (Exception e) {
                    // Nothing was copied, so the take is not reported as saved.
                    e.printStackTrace();
                    Toast.makeText(this, "Sorry Some Error Occured", Toast.LENGTH_SHORT).show();
                    return;
                } finally {
                    // Both streams are handed to the close helpers even if opening failed and they
                    // are still null.
                    try {
                        StreamUtils.closeInput(fis);
                        StreamUtils.closeOutput(os);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            // Also reached on the API 28 path when the insert threw, because that catch does not
            // return. The take is then kept by onDestroy.
            saved = true;
            try {
                Intent alertIntent = new Intent(RecordAudio.this, Alert.class);
                alertIntent.putExtra("alert", "SUCCESS");
                // The Alert is expected to return result code 3 with request code 3, which runs
                // the reset branch below.
                startActivityForResult(alertIntent, 3);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (requestCode == 3 && resultCode == 3) {

            try {
                new EventLogTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, RecordAudio.class.getSimpleName(), "Save Audio", "" + System.currentTimeMillis());
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Returns the screen to idle, matching the delete button's reset but without deleting
            // the file.
            deleteLayout.setVisibility(View.INVISIBLE);
            saveLayout.setVisibility(View.INVISIBLE);
            micImage.setSelected(false);
            recordLayout.setSelected(false);
            if (recorder != null) {
                stopRecording();

            }
            timeText.setText("00:00");
            recording = false;
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        paused = true;
        try {
            // Leaving the screen ends a running take and keeps the file, but the recording flag
            // and the buttons are left as they were.
            if (recorder != null) {
                stopRecording();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        paused = false;


    }

    @Override
    protected void onDestroy() {
        if (!saved) {
            try {
                // Discards an unsaved take. A null outputPath, when nothing was recorded, throws
                // here and is caught.
                deleteRecording(outputPath);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (nativeAd != null) {
            nativeAd.destroy();
        }
        super.onDestroy();
    }

    /**
     * Builds the directory under the app's external files directory and keeps only letters and
     * digits from the name, so "My rec-1" becomes "Myrec1". If getExternalFilesDir returns null,
     * the NullPointerException reaches the caller's catch.
     */
    private String buildOutputPath(CharSequence recordingName) {
        String basePath = getExternalFilesDir(null).getAbsolutePath();
        if (!basePath.endsWith("/"))
            basePath = basePath + "/";
        String outputDirectory = basePath + "My Name Ringtone/Recordings/";
        File outputDir = new File(outputDirectory);
        outputDir.mkdirs();
        // If the directory could not be created, the file goes directly into the base directory
        // instead.
        if (outputDir.isDirectory())
            basePath = outputDirectory;

        String name = "";
        for (int i = 0; i < recordingName.length(); i++) {
            if (Character.isLetterOrDigit(recordingName.charAt(i)))
                name += recordingName.charAt(i);
        }
        return basePath + name;
    }

    // Pads the root at the bottom and the app bar at the top by the window insets.
    void applyWindowInsets(View root) {
        ViewCompat.setOnApplyWindowInsetsListener(root, (v, windowInsets) -> {
            // The bottom padding combines the system bars and the display cutout, while the top
            // uses only the status bar. Returning CONSUMED keeps child views from receiving the
            // insets again.
            Insets bottomInsets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout());

            Insets topInsets = windowInsets.getInsets(WindowInsetsCompat.Type.statusBars());
            root.setPadding(0, 0, 0, bottomInsets.bottom);
            appBarLayout.setPadding(0, topInsets.top, 0, 0);
            return WindowInsetsCompat.CONSUMED;
        });
    }
}
