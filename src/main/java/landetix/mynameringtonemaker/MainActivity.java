/*
 * Home screen that wires each button to a screen and asks for ad consent. Three buttons start
 * their activity directly through open, while the record button first checks the microphone
 * permission and otherwise requests it, and onRequestPermissionsResult finishes that path under
 * request code 1. Consent is requested at the end of onCreate. Each consent or privacy form
 * callback invalidates the options menu, so onCreateOptionsMenu checks again whether the privacy
 * entry belongs there.
 */
package landetix.mynameringtonemaker;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * Home screen: opens the app's screens and asks for ad consent at start.
 */
public class MainActivity extends AppCompatActivity {
    ConsentManager consentManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // The toolbar must become the action bar before getSupportActionBar is read below;
        // otherwise that call returns null and setting the title throws.
        setSupportActionBar(findViewById(R.id.toolbar));
        SpannableString s = new SpannableString("My Name Ringtone");
        // The span runs from 0 to the title's length, so the asset typeface covers every character
        // of the title.
        s.setSpan(new ActionbarCus("", Typeface.createFromAsset(getAssets(), "Comme-Regular.ttf")), 0, s.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        getSupportActionBar().setTitle(s);
        open(R.id.createringtone, CreateRingtone.class);
        open(R.id.savedringtones, RingtoneList.class);
        open(R.id.privacypolicy, DisplayPData.class);
        findViewById(R.id.recordaudio).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Recording needs the microphone; RecordAudio opens once it is granted.
                if (ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED)
                    startActivity(new Intent(MainActivity.this, RecordAudio.class));
                else
                    ActivityCompat.requestPermissions(MainActivity.this, new String[]{Manifest.permission.RECORD_AUDIO}, 1);
            }
        });
        consentManager = ConsentManager.getInstance(this);
        consentManager.requestConsent(this, formError -> invalidateOptionsMenu());
    }

    /**
     * Each listener captures its own screen class, so one helper serves all three buttons; a
     * button id absent from the layout makes findViewById return null and this call throw.
     */
    void open(int buttonId, Class<?> screen) {
        findViewById(buttonId).setOnClickListener(v -> startActivity(new Intent(this, screen)));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request code 1 matches the request made in the record button's listener. An interrupted
        // request delivers an empty grantResults, so the length is checked before the first entry
        // is read; a denial starts nothing.
        if (requestCode == 1 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            startActivity(new Intent(this, RecordAudio.class));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The entry is added without an id, so onOptionsItemSelected recognises it by its title
        // alone.
        if (consentManager.isConsentRequired())
            menu.add("Privacy Options");
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // contentEquals compares the title's characters, so a styled CharSequence title with the
        // same text still matches.
        if ("Privacy Options".contentEquals(item.getTitle())) {
            consentManager.showPrivacyOptionsForm(this, formError -> invalidateOptionsMenu());
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
