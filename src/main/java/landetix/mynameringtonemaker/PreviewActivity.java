/*
 * An Android screen that previews one saved audio file and lets the user play it, set it as the
 * phone ringtone, delete it or share it. The file path and display name arrive as intent extras
 * "path" and "name". An "audio" or "ringtone" extra decides which of two layouts is shown and what
 * result a delete sends back. All actions share one MediaPlayer field, which is released whenever
 * the user leaves playback. They also share SharedPreferences entries keyed by the path, with
 * "cutter" and "record" suffixes, that map the file to a content URI string. A native ad is loaded
 * in onCreate, shown when it arrives and destroyed in onDestroy.
 */
package landetix.mynameringtonemaker;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.google.android.material.appbar.AppBarLayout;

import java.io.File;

public class PreviewActivity extends AppCompatActivity {
    /**
     * Holds the single player for this screen, or null when nothing has been created or the last
     * one was released. The play button creates it. The play toggle, set-as-ringtone, delete and
     * onPause release it and reset it to null.
     */
    MediaPlayer mediaPlayer;
    /**
     * Default preferences whose values are content URI strings stored under path, path + "cutter"
     * and path + "record". Lookups pass "NA" as the default, so "NA" means the key is absent.
     */
    SharedPreferences preferences;
    Toolbar toolbar;
    AppBarLayout appBar;
    Typeface typeface;
    ActionBar actionBar;
    /**
     * These five controls are bound in onCreate from whichever container is visible, so the same
     * handlers serve both layouts.
     */
    private TextView ringName;
    private ImageView playButton;
    private ImageView setAsRingtoneButton;
    private ImageView deleteButton;
    private ImageView shareButton;
    private View mainView;
    private View mainViewAudio;
    /**
     * Kept only so onDestroy can destroy the loaded ad.
     */
    private NativeAd nativeAd;
    /**
     * Container that receives the inflated ad view. Its parent, adViewParent, is made visible only
     * after an ad arrives.
     */
    private LinearLayout adView;
    private LinearLayout adViewParent;

    /**
     * Registers the four child views of the inflated ad layout as its headline, body,
     * call-to-action and icon assets, then fills them from the ad.
     */
    private void populateNativeAdView(NativeAd nativeAdd, NativeAdView adView) {

        ImageView nativeAdIcon = adView.findViewById(R.id.native_ad_icon);
        android.widget.TextView nativeAdTitle = adView.findViewById(R.id.native_ad_title);
        android.widget.TextView nativeAdBody = adView.findViewById(R.id.native_ad_body);
        Button nativeAdCallToAction = adView.findViewById(R.id.native_ad_call_to_action);

        adView.setHeadlineView(nativeAdTitle);
        adView.setBodyView(nativeAdBody);
        adView.setCallToActionView(nativeAdCallToAction);
        adView.setIconView(nativeAdIcon);

        ((android.widget.TextView) adView.getHeadlineView()).setText(nativeAdd.getHeadline());
        // A missing body or call to action is made INVISIBLE, so its space is kept. A missing icon
        // is made GONE further down, which collapses it.
        if (nativeAdd.getBody() == null) {
            adView.getBodyView().setVisibility(View.INVISIBLE);
        } else {
            adView.getBodyView().setVisibility(View.VISIBLE);
            ((android.widget.TextView) adView.getBodyView()).setText(nativeAdd.getBody());
        }

        if (nativeAdd.getCallToAction() == null) {
            adView.getCallToActionView().setVisibility(View.INVISIBLE);
        } else {
            adView.getCallToActionView().setVisibility(View.VISIBLE);
            ((Button) adView.getCallToActionView()).setText(nativeAdd.getCallToAction());
        }

        if (nativeAdd.getIcon() == null) {
            adView.getIconView().setVisibility(View.GONE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(
                    nativeAdd.getIcon().getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }
        // Called after all asset views are registered and filled, so the ad is attached to a view
        // that is already complete.
        adView.setNativeAd(nativeAdd);

    }

    /**
     * Builds a loader for one native ad unit. On success it stores the ad, reveals the parent
     * container, inflates a fresh ad layout and swaps it in. On failure nothing on screen changes.
     */
    private void loadNativeAd() {
        AdLoader.Builder builder = new AdLoader.Builder(this, "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");

        builder.forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
            @Override
            public void onNativeAdLoaded(NativeAd nativeAdd) {
                nativeAd = nativeAdd;

                adViewParent.setVisibility(View.VISIBLE);

                // Inflated with a null parent because it is added to the container by hand just
                // below.
                NativeAdView adView = (NativeAdView) getLayoutInflater().inflate(R.layout.nativesmallxmlbtad_unified, null);
                populateNativeAdView(nativeAdd, adView);
                // Qualified with PreviewActivity.this because the local NativeAdView is also named
                // adView. Clearing the container first means a later load replaces the old ad
                // instead of stacking beside it.
                PreviewActivity.this.adView.removeAllViews();
                PreviewActivity.this.adView.addView(adView);

            }
        });
        // Both callbacks only call super, so a failed load leaves the ad area as it was.
        AdLoader adLoader = builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError error) {
                super.onAdFailedToLoad(error);

            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();

            }
        }).build();


        adLoader.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Called from onCreate only when SDK_INT is 35 or higher.
     */
    void applyWindowInsets(View mainLayout) {
        // Pads the content above the system bars and the app bar below the status bar
        ViewCompat.setOnApplyWindowInsetsListener(mainLayout, (v, windowInsets) -> {
            // System bars and display cutout are merged so the bottom padding covers whichever is
            // taller. For example, a 48 px navigation bar gives 48 px of bottom padding.
            Insets systemBars = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout());
            v.setPadding(0, 0, 0, systemBars.bottom);
            Insets statusbar = windowInsets.getInsets(WindowInsetsCompat.Type.statusBars());
            appBar.setPadding(0, statusbar.top, 0, 0);

            // Returning CONSUMED stops these insets from reaching child views, so nothing below
            // pads for the same bars a second time.
            return WindowInsetsCompat.CONSUMED;
        });
    }

    /**
     * Asks the media scanner to rescan the given path so the media store catches up with a deleted
     * file. Passing null MIME types lets the scanner infer the type, and the completion callback
     * does nothing.
     */
    void notifyMediaScanner(String path) {
        MediaScannerConnection.scanFile(this, new String[]{
                        path}, null,
                new MediaScannerConnection.OnScanCompletedListener() {
                    public void onScanCompleted(String path, Uri uri) {
                    }
                });
    }

    /**
     * Without write-settings permission, this opens the system permission screen for this package
     * and sets nothing; the user has to tap again after granting it. With permission, it sets the
     * default ringtone to the first stored URI found and starts Alert with a success message. Any
     * exception shows an error toast.
     */
    void setAsRingtone() {
        try {
            if (!Settings.System.canWrite(getApplicationContext())) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, Uri.parse("package:" + getPackageName()));
                startActivity(intent);
            } else {
                String path = getIntent().getStringExtra("path");
                String name = getIntent().getStringExtra("name");
                // Preference lookups are keyed by the file path. The "cutter" entry is tried
                // first, then the plain path key, then "record", and "NA" means no entry. If none
                // exists, nothing happens and no message is shown.
                if (!preferences.getString(path + "cutter", "NA").equalsIgnoreCase("NA")) {
                    // The stored string is parsed directly as the ringtone URI, and the same
                    // preference read is repeated here.
                    RingtoneManager.setActualDefaultRingtoneUri(getApplicationContext(), RingtoneManager.TYPE_RINGTONE, Uri.parse(preferences.getString(path + "cutter", "NA")));
                    Intent i = new Intent(PreviewActivity.this, Alert.class);
                    i.putExtra("alert", "Ringtone Successfully Changed");
                    startActivity(i);
                } else if (!preferences.getString(path, "NA").equalsIgnoreCase("NA")) {
                    RingtoneManager.setActualDefaultRingtoneUri(getApplicationContext(), RingtoneManager.TYPE_RINGTONE, Uri.parse(preferences.getString(path, "NA")));
                    Intent i = new Intent(PreviewActivity.this, Alert.class);
                    i.putExtra("alert", "Ringtone Successfully Changed");
                    startActivity(i);
                } else if (!preferences.getString(path + "record", "NA").equalsIgnoreCase("NA")) {
                    RingtoneManager.setActualDefaultRingtoneUri(getApplicationContext(), RingtoneManager.TYPE_RINGTONE, Uri.parse(preferences.getString(path + "record", "NA")));
                    Intent i = new Intent(PreviewActivity.this, Alert.class);
                    i.putExtra("alert", "Ringtone Successfully Changed");
                    startActivity(i);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "Sorry Some Error Occured", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ringtone_final_preview);

        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        appBar = findViewById(R.id.appBar);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        // The font is read from the app's assets on each onCreate. It is passed to the span that
        // covers the whole title, from 0 to the title length.
        typeface = Typeface.createFromAsset(getAssets(), "Comme-Regular.ttf");
        SpannableString s = new SpannableString(getIntent().getStringExtra("name"));
        s.setSpan(new ActionbarCus("", typeface), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        actionBar.setTitle(s);

        actionBar.setDisplayHomeAsUpEnabled(true);
        // Inset handling is attached only on API 35 and above. Older devices keep the layout's
        // default padding.
        if(Build.VERSION.SDK_INT >= 35) {
            applyWindowInsets(findViewById(R.id.activity_ringtone_final_preview_root));
        }
        mainView = findViewById(R.id.mainview);
        mainViewAudio = findViewById(R.id.mainviewaudio);
        // The "audio" extra selects the audio container. The "ringtone" extra and the no-extra
        // case both use the main container. Each branch looks up controls inside its chosen
        // container because both containers use the same ids.
        if (getIntent().hasExtra("audio")) {
            mainView.setVisibility(View.GONE);
            mainViewAudio.setVisibility(View.VISIBLE);
            ringName = mainViewAudio.findViewById(R.id.ringname);
            playButton = mainViewAudio.findViewById(R.id.playimg);
            setAsRingtoneButton = mainViewAudio.findViewById(R.id.setasringtone);
            deleteButton = mainViewAudio.findViewById(R.id.delete);
            shareButton = mainViewAudio.findViewById(R.id.sharerimg);
            ringName.setText(getIntent().getStringExtra("name"));
        } else if (getIntent().hasExtra("ringtone")) {
            mainView.setVisibility(View.VISIBLE);
            mainViewAudio.setVisibility(View.GONE);
            ringName = mainView.findViewById(R.id.ringname);
            playButton = mainView.findViewById(R.id.playimg);
            setAsRingtoneButton = mainView.findViewById(R.id.setasringtone);
            deleteButton = mainView.findViewById(R.id.delete);
            shareButton = mainView.findViewById(R.id.sharerimg);
            ringName.setText(getIntent().getStringExtra("name"));
        } else {
            mainView.setVisibility(View.VISIBLE);
            mainViewAudio.setVisibility(View.GONE);
            ringName = mainView.findViewById(R.id.ringname);
            playButton = mainView.findViewById(R.id.playimg);
            setAsRingtoneButton = mainView.findViewById(R.id.setasringtone);
            deleteButton = mainView.findViewById(R.id.delete);
            shareButton = mainView.findViewById(R.id.sharerimg);
            ringName.setText(getIntent().getStringExtra("name"));
        }

        // Both containers must be bound before loadNativeAd, because the load callback uses them.
        adView = findViewById(R.id.adview);
        adViewParent = findViewById(R.id.adviewparent);
        loadNativeAd();
        // Works as a toggle. A tap while playing stops and releases the player, and a tap while
        // idle releases any finished player and builds a new one.
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    String path = getIntent().getStringExtra("path");
                    try {
                        // isPlaying can throw IllegalStateException on a player in an error state.
                        // That is caught, so the code falls through and a fresh player is built.
                        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                            mediaPlayer.stop();
                            mediaPlayer.release();
                            mediaPlayer = null;
                            playButton.setSelected(false);
                            return;
                        }

                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }
                    // A player that finished on its own is still held here. It is released before
                    // being replaced.
                    if (mediaPlayer != null)
                        mediaPlayer.release();
                    mediaPlayer = new MediaPlayer();
                    mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

                    // Plays the local file at the intent's path. prepare() is synchronous, so it
                    // blocks until the file is ready. Any failure is caught by the outer handler,
                    // and the button stays unselected.
                    mediaPlayer.setDataSource(getApplicationContext(), Uri.fromFile(new File(path)));
                    mediaPlayer.prepare();
                    mediaPlayer.start();
                    playButton.setSelected(true);
                    // Completion only resets the button state. The player object stays until the
                    // next tap, another action or onPause releases it.
                    mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            playButton.setSelected(false);
                        }
                    });


                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        setAsRingtoneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Playback is stopped and released before the ringtone change, and the play
                    // button is reset even if stopping threw.
                    if (mediaPlayer != null) {
                        mediaPlayer.stop();
                        mediaPlayer.release();
                        mediaPlayer = null;
                    }
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
                playButton.setSelected(false);
                setAsRingtone();
            }
        });

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (mediaPlayer != null) {
                        mediaPlayer.stop();
                        mediaPlayer.release();
                        mediaPlayer = null;
                    }
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
                try {
                    // Looks up the keys in the order cutter, plain path, record, the same order
                    // setAsRingtone uses. If all three are absent, "NA" is parsed and passed to
                    // delete. The inner catch absorbs that failure, so file removal still goes
                    // ahead.
                    String audioUri = preferences.getString(getIntent().getStringExtra("path") + "cutter", "NA");
                    if (audioUri.equalsIgnoreCase("NA")) {

                        audioUri = preferences.getString(getIntent().getStringExtra("path"), "NA");
                        if (audioUri.equalsIgnoreCase("NA")) {
                            audioUri = preferences.getString(getIntent().getStringExtra("path") + "record", "NA");
                        }
                    }

                    try {
                        getContentResolver().delete(Uri.parse(audioUri), null, null);
                    } catch (Exception e) {
                        e.printStackTrace();

                    }

                    // The file on disk is removed whatever the content-resolver step did. The
                    // boolean result is not checked.
                    new File(getIntent().getStringExtra("path")).delete();
                    try {
                        // All three keys are removed whether or not they existed. Each edit is
                        // committed synchronously, so later lookups see them gone.
                        preferences.edit().remove(getIntent().getStringExtra("path")).commit();
                        preferences.edit().remove(getIntent().getStringExtra("path") + "cutter").commit();
                        preferences.edit().remove(getIntent().getStringExtra("path") + "record").commit();
                    } catch (Exception e) {
                        e.printStackTrace();

                    }

                    notifyMediaScanner(getIntent().getStringExtra("path"));
                    Toast.makeText(PreviewActivity.this, "Ringtone Deleted Successfully", Toast.LENGTH_SHORT).show();
                    // The no-argument Handler posts to the current thread's looper, here the main
                    // thread. The result and finish run 500 ms after the toast is shown.
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Returns result code 1 on the launching intent with "id" 4 for audio
                            // and 5 for ringtone. With neither extra, no result is set, and the
                            // caller gets the default canceled result.
                            if (getIntent().hasExtra("audio")) {
                                Intent i = getIntent();
                                i.putExtra("path", getIntent().getStringExtra("path"));
                                i.putExtra("id", 4);
                                setResult(1, i);
                            } else if (getIntent().hasExtra("ringtone")) {
                                Intent i = getIntent();
                                i.putExtra("path", getIntent().getStringExtra("path"));
                                i.putExtra("id", 5);
                                setResult(1, i);
                            }

                            finish();
                        }
                    }, 500);
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(PreviewActivity.this, "Sorry Some Error Occured", Toast.LENGTH_SHORT).show();

                }

            }
        });
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {

                    // The plain path key is checked first here, then "cutter", then "record". If
                    // all three are missing, there is nothing to share.
                    String audioUri = preferences.getString(getIntent().getStringExtra("path"), "NA");
                    if (audioUri.equalsIgnoreCase("NA")) {
                        audioUri = preferences.getString(getIntent().getStringExtra("path") + "cutter", "NA");
                        if (audioUri.equalsIgnoreCase("NA")) {
                            audioUri = preferences.getString(getIntent().getStringExtra("path") + "record", "NA");
                        }
                    }
                    // Reached only when all three keys are absent. The user gets the error toast
                    // and no share sheet opens.
                    if (audioUri.equalsIgnoreCase("NA")) {
                        Toast.makeText(PreviewActivity.this, "Sorry Some Error Occured", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    Intent share = new Intent(Intent.ACTION_SEND);
                    if (getIntent().getStringExtra("path").endsWith(".wav"))
                        share.setType("audio/wav");
                    else
                        share.setType("audio/*");
                    // The stored content URI is shared rather than the file path.
                    share.putExtra(Intent.EXTRA_STREAM, Uri.parse(audioUri));
                    startActivity(share);

                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(PreviewActivity.this, "Sorry Some Error Occured", Toast.LENGTH_SHORT).show();

                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Releases the ad's resources if one was ever loaded.
        if (nativeAd != null) {
            nativeAd.destroy();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow finishes the screen without setting a result. The item still goes on to the
        // superclass.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops and releases the player when the screen leaves the foreground, and resets the play
        // button. Without this, playback would continue in the background.
        try {
            if (mediaPlayer != null) {
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = null;
                playButton.setSelected(false);
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }

    }
}
