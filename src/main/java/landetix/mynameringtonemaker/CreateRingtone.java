/*
 * Lets the user type a name, hear it spoken by text-to-speech, and save it as a WAV ringtone.
 * onCreate wires Play to speak the text and Save to run SaveRingtoneTask, first asking for storage
 * write permission on API 28 and below; onRequestPermissionsResult restarts the save once that is
 * granted. The task synthesizes through the static tts engine, registers the result with
 * MediaStore, stores a path-to-URI mapping in the default preferences, and opens PreviewActivity
 * with the file name and path. The engine is created in onCreate and shut down in onDestroy; the
 * gift menu item shows an ad when adManager reports one ready.
 */
package landetix.mynameringtonemaker;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.text.SpannableString;
import android.text.Spanned;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.material.appbar.AppBarLayout;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import events.EventLogTask;
import util.StreamUtils;

public class CreateRingtone extends AppCompatActivity {

    private LinearLayout adView;
    private LinearLayout adViewParent;
    private NativeAd nativeAd;
    private ActionBar actionBar;
    SharedPreferences prefs;
    /**
     * Static so that the static synthesizeAndWait can reach it; each onCreate replaces it with a
     * new engine.
     */
    static TextToSpeech tts;
    String name;
    Typeface typeface;
    Button saveButton, playButton;
    EditText nameInput;
    ProgressDialog progressDialog;
    ProgressDialog savingDialog;
    AppBarLayout appBarLayout;
    Toolbar toolbar;
    /**
     * Set by onPause and onResume, which pass the same state on to adManager.
     */
    boolean paused = false;
    /**
     * Reset to 0 on each Save click and raised by requestStoragePermission for each request it
     * makes.
     */
    int permissionRequestCount = 0;
    int status = 0;
    AdManager adManager;
    boolean initialized = false;
    boolean adShown = false;
    MenuItem giftItem = null;
    int counter = 0;

    /**
     * Synthesizes text into the file at path through the shared engine and waits until the engine
     * reports the file finished. True only when it was written. The engine sends nothing once it
     * is shut down, as when this screen is recreated, so the wait is bounded.
     */
    static boolean synthesizeAndWait(String text, HashMap<String, String> params, String path) {
        // One count is enough, because whichever callback arrives first releases the wait; the
        // one-element array lets the anonymous listener hand back a result.
        final CountDownLatch finished = new CountDownLatch(1);
        final boolean[] written = {false};
        // Replaces any earlier listener on the shared engine. onDone, onError and onStop all
        // release the latch, but only onDone marks the file as written.
        tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
            @Override
            public void onStart(String utteranceId) {
            }

            @Override
            public void onDone(String utteranceId) {
                written[0] = true;
                finished.countDown();
            }

            @Override
            public void onError(String utteranceId) {
                finished.countDown();
            }

            @Override
            public void onStop(String utteranceId, boolean interrupted) {
                finished.countDown();
            }
        });
        // If the engine refuses the request, no callback will follow, so the method returns at
        // once instead of waiting.
        if (tts.synthesizeToFile(text, params, path) != TextToSpeech.SUCCESS)
            return false;
        try {
            // The timeout result is ignored; after 60 seconds with no onDone, written[0] is still
            // false and the save fails.
            finished.await(60, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return written[0];
    }

    // Pads the root view for the bottom insets and the app bar for the top insets.
    void applyEdgeToEdgeInsets(View rootView) {
        ViewCompat.setOnApplyWindowInsetsListener(rootView, (v, windowInsets) -> {
            // The bottom padding uses the combined system-bar and display-cutout insets, so
            // content also clears a cutout at the bottom.
            Insets bars = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout());
            v.setPadding(0, 0, 0, bars.bottom);
            Insets statusBars = windowInsets.getInsets(WindowInsetsCompat.Type.statusBars());
            appBarLayout.setPadding(0, statusBars.top, 0, 0);
            // Consuming the insets keeps child views from applying them a second time.
            return WindowInsetsCompat.CONSUMED;
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.createringtone);

        appBarLayout = findViewById(R.id.appBar);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        prefs = PreferenceManager.getDefaultSharedPreferences(this);

        typeface = Typeface.createFromAsset(getAssets(), "Comme-Regular.ttf");

        SpannableString sp1 = new SpannableString("Create Ringtone");
        // The span covers the whole title, from index 0 to its length of 15, and carries the asset
        // font.
        sp1.setSpan(new ActionbarCus("", typeface), 0, sp1.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        actionBar.setTitle(sp1);
        // Custom inset handling is used only on API 35 and above; older versions keep the default
        // layout.
        if (android.os.Build.VERSION.SDK_INT >= 35) {
            applyEdgeToEdgeInsets(findViewById(R.id.createringtone_root));
        }

        nameInput = findViewById(R.id.yourname);
        playButton = findViewById(R.id.play);
        saveButton = findViewById(R.id.save);
        adView = findViewById(R.id.adview);
        adViewParent = findViewById(R.id.adviewparent);

        try {
            progressDialog = new ProgressDialog(CreateRingtone.this);
            progressDialog.setMessage("Please Wait...");
            progressDialog.setCancelable(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (getIntent().hasExtra("loadAd"))
            getIntent().getBooleanExtra("loadAd", false);
        adManager = new AdManager(this);

        tts = new TextToSpeech(getApplicationContext(), new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                if (status != TextToSpeech.ERROR) {
                    // The callback reads the static field, which by then holds the engine created
                    // just above.
                    tts.setLanguage(Locale.UK);
                }
            }
        });
        playButton.setTypeface(typeface);
        saveButton.setTypeface(typeface);
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The check is on raw length, so a name made only of spaces passes it.
                if (nameInput.getText().toString().length() > 0) {
                    name = nameInput.getText().toString();
                    // QUEUE_FLUSH drops any speech still playing, so a repeated tap restarts from
                    // the beginning.
                    tts.speak(name, TextToSpeech.QUEUE_FLUSH, null);
                } else {
                    Toast.makeText(CreateRingtone.this, "Enter Your Name", Toast.LENGTH_LONG).show();
                }
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (nameInput.getText().toString().length() > 0) {
                    // Only API 28 and below need write permission; newer versions save through
                    // MediaStore without it.
                    if (android.os.Build.VERSION.SDK_INT <= 28) {
                        if (ContextCompat.checkSelfPermission(CreateRingtone.this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                            permissionRequestCount = 0;
                            requestStoragePermission(1, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
                            // The save is abandoned here and restarted from
                            // onRequestPermissionsResult if the user grants the permission.
                            return;
                        }
                    }
                    try {
                        name = nameInput.getText().toString();
                        // The first argument is the name with spaces removed, used for the file
                        // name and title; the second is the text to speak. For example, "John
                        // Smith" becomes JohnSmith.wav, spoken as "John Smith".
                        new SaveRingtoneTask().execute(nameInput.getText().toString().replace(" ", ""), name);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(CreateRingtone.this, "Enter Your Name", Toast.LENGTH_SHORT).show();
                }

            }
        });

        final Handler handler = new Handler();
        // After 200 ms, if the "ratedisplay" flag is set, the flag is cleared with a synchronous
        // commit before RateActivity opens with request code 2, so each setting of the flag shows
        // it once.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (prefs.getBoolean("ratedisplay", false)) {
                    prefs.edit().putBoolean("ratedisplay", false).commit();
                    Intent i = new Intent(CreateRingtone.this, RateActivity.class);
                    startActivityForResult(i, 2);
                }
            }
        }, 200);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.giftmenu, menu);
        giftItem = menu.findItem(R.id.gift);
        View actionView = giftItem.getActionView();
        RelativeLayout rGift = actionView.findViewById(R.id.rgift);
        Animator anim = AnimatorInflater.loadAnimator(this, R.animator.shake);
        anim.setTarget(rGift);
        // The shake animation runs once, each time the menu is created.
        anim.start();

        actionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Taps do nothing until an ad is ready, and any error from showing it is only
                    // logged.
                    if (adManager != null && adManager.isAdReady()) {
                        adManager.showAd();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        if (tts != null) {
            tts.stop();
            // After shutdown the static field still points to this engine until the next onCreate
            // replaces it.
            tts.shutdown();
        }
        if (nativeAd != null) {
            nativeAd.destroy();
        }

        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Only Up is handled; after finish the item is still passed to the superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }


        return super.onOptionsItemSelected(item);
    }


    @Override
    protected void onPause() {
        super.onPause();
        paused = true;
        if (adManager != null)
            adManager.setPaused(true);

    }

    /**
     * Returns the grant result of the first entry that matches the permission. It returns false
     * when the permission is absent, as with the empty arrays of a cancelled request.
     */
    public boolean isPermissionGranted(String permissions[], int[] grantResults, String permission) {
        int len = permissions.length;
        for (int i = 0; i < len; i++) {
            if (permission.equals(permissions[i])) {
                return grantResults[i] == PackageManager.PERMISSION_GRANTED;
            }
        }
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 1 matches the request made from the Save button.
        if (requestCode == 1) {
            if (isPermissionGranted(permissions, grantResults, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                // Reads the field again, so the saved name is whatever the input holds now, not at
                // the time of the click.
                name = nameInput.getText().toString();
                new SaveRingtoneTask().execute(nameInput.getText().toString().replace(" ", ""), name);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        paused = false;
        if (adManager != null)
            adManager.setPaused(false);

    }

    public void requestStoragePermission(int code, String permission) {
        // When a rationale is due, at most two requests are made until the count is reset;
        // otherwise every call requests and counts. Since Save resets the count to 0, one call
        // from there raises it to 1, below the cap.
        if (ActivityCompat.shouldShowRequestPermissionRationale(CreateRingtone.this, permission)) {

            if (permissionRequestCount < 2) {
                permissionRequestCount++;
                ActivityCompat.requestPermissions(CreateRingtone.this, new String[]{permission}, code);

            }
        } else {
            permissionRequestCount++;
            ActivityCompat.requestPermissions(CreateRingtone.this, new String[]{permission}, code);
        }

    }

    /**
     * Synthesizes the name to a WAV under the app's external files directory, then registers it
     * with MediaStore. Returns {file name, absolute path}, or null when the file already exists on
     * API 28 and below, or when synthesis or registration failed.
     */
    class SaveRingtoneTask extends AsyncTask<String, Void, String[]> {

        /** Tells the user that nothing was saved; doInBackground then returns null. */
        String[] saveFailed(Exception e) {
            if (e != null)
                e.printStackTrace();
            runOnUiThread(() -> Toast.makeText(CreateRingtone.this, "Sorry Some Error Occured", Toast.LENGTH_SHORT).show());
            return null;
        }

        @Override
        protected String[] doInBackground(final String... params) {
            // The space-free name, used for both the file name and the MediaStore title.
            String ringtoneName = params[0];
            HashMap<String, String> utteranceParams = new HashMap();
            // The spoken text doubles as the utterance ID passed back to the progress callbacks.
            utteranceParams.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, params[1]);

            File dir = new File(getExternalFilesDir(null).getAbsolutePath() + "/My Name Ringtone/Ringtones");
            dir.mkdirs();
            String filename = ringtoneName + ".wav";

            // Same directory as dir, e.g. .../My Name Ringtone/Ringtones/JohnSmith.wav in the
            // app's external files area.
            File path = new File(getExternalFilesDir(null).getAbsolutePath() + "/My Name Ringtone/Ringtones/", filename);
            String savePath = path.getAbsolutePath();

            Uri newUri = null;
            try {
                // Only API 28 and below refuse an existing file; on newer versions the save goes
                // ahead at the same path.
                if (path.exists() && android.os.Build.VERSION.SDK_INT <= 28) {
                    CreateRingtone.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Toast.makeText(CreateRingtone.this, "File exist with same name!", Toast.LENGTH_SHORT).show();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    return null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // Waits for the engine to finish the file, so the sizes read below are final.
                if (!synthesizeAndWait(params[1], utteranceParams, savePath))
                    return saveFailed(null);

            } catch (Exception e) {
                return saveFailed(e);
            }

            // API 28 and below register the private file directly through the DATA column;
            // getContentUriForPath chooses the content URI from the path.
            if (android.os.Build.VERSION.SDK_INT <= 28) {
                try {
                    ContentValues content = new ContentValues();

                    content.put(MediaStore.MediaColumns.DATA, savePath);

                    content.put(MediaStore.MediaColumns.TITLE, ringtoneName);
                    // The size is read once synthesis has finished.
                    content.put(MediaStore.MediaColumns.SIZE, new File(savePath).length());
                    content.put(MediaStore.MediaColumns.MIME_TYPE, "audio/x-wav");

                    content.put(MediaStore.Audio.Media.IS_RINGTONE, true);

                    newUri = getContentResolver().insert(MediaStore.Audio.Media.getContentUriForPath(savePath), content);

                    // Maps the file path to its content URI so later screens can find the
                    // MediaStore entry; a null insert result throws here and fails the save.
                    prefs.edit().putString(savePath, newUri.toString()).commit();

                } catch (Exception e) {
                    return saveFailed(e);
                }
            } else if (android.os.Build.VERSION.SDK_INT > 28) {
                InputStream stream = null;
                OutputStream out = null;
                try {
                    ContentValues values = new ContentValues();
                    ContentResolver resolver = getApplicationContext().getContentResolver();
                    values.put(MediaStore.Audio.Media.RELATIVE_PATH, Environment.DIRECTORY_RINGTONES
                            + "/My Name Ringtone/Ringtones/");

                    values.put(MediaStore.MediaColumns.TITLE, ringtoneName);
                    values.put(MediaStore.MediaColumns.DISPLAY_NAME, filename);
                    values.put(MediaStore.MediaColumns.SIZE, new File(savePath).length());
                    values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/x-wav");

                    values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
                    // If the insert returns null, opening the output stream fails and the save is
                    // reported as failed.
                    Uri uri = resolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);

                    File source = new File(savePath);
                    stream = new FileInputStream(source);
                    out = resolver.openOutputStream(uri);
                    StreamUtils.copy(stream, out);
                    // As in the older branch, the key is the private file path and the value is
                    // the new content URI.
                    prefs.edit().putString(savePath, uri.toString()).commit();


                } catch (Exception e) {

                    return saveFailed(e);
                } finally {
                    try {

                        // Both streams are closed whichever way the try block ended.
                        StreamUtils.closeInput(stream);
                        StreamUtils.closeOutput(out);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            // For example {"JohnSmith.wav", ".../Ringtones/JohnSmith.wav"}: onPostExecute sends
            // index 0 as the name and index 1 as the path.
            return new String[]{filename, savePath};
        }


        @Override
        protected void onPostExecute(String[] path) {
            super.onPostExecute(path);

            try {
                // The dialog comes from onPreExecute and is closed whatever the result.
                if (savingDialog != null)
                    savingDialog.dismiss();
                // A null result means the duplicate-name case or a failed save, both already
                // reported by a toast.
                if (path != null) {
                    Toast.makeText(getApplicationContext(), "Ringtone Saved", Toast.LENGTH_LONG).show();
                    try {

                        EventLogTask eventTask = new EventLogTask(CreateRingtone.this);
                        // Logs the class name, an action label and the current time in
                        // milliseconds. Running on the thread pool keeps it from queueing behind
                        // other AsyncTasks on the serial executor.
                        eventTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{CreateRingtone.class.getSimpleName(),
                                "Save NameRingtone", "" + System.currentTimeMillis()});

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The preview gets the private path; the content URI for it can be looked up
                    // in the preferences under that path.
                    Intent in = new Intent(CreateRingtone.this, PreviewActivity.class);
                    in.putExtra("name", path[0]);
                    in.putExtra("path", path[1]);
                    startActivity(in);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {

                // A new non-cancelable dialog for each save, so only onPostExecute closes it.
                savingDialog = new ProgressDialog(CreateRingtone.this);

                savingDialog.setMessage("Please Wait...");
                savingDialog.setCancelable(false);
                savingDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


    }
}
