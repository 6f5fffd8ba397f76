/*
 * Shows the privacy policy, read from the asset landetix.txt by a background task and split into
 * sections. onCreate sets up the toolbar and title, binds the five text views and starts
 * PolicyLoadTask. Its onPreExecute shows a progress dialog; onPostExecute fills the views, reveals
 * the policy layout and dismisses the dialog.
 */
package landetix.mynameringtonemaker;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.google.android.material.appbar.AppBarLayout;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;

public class DisplayPData extends AppCompatActivity {
    android.widget.TextView contentText, infoText, optOutText, securityText, contactText;
    Typeface typeface;
    private ActionBar actionBar;
    ProgressDialog progressDialog;
    /**
     * Decodes the policy asset as UTF-8.
     */
    Charset charset = Charset.forName("UTF-8");
    AppBarLayout appBarLayout;
    Toolbar toolbar;
    LinearLayout policyLayout;

    // Pads the root view for the bottom insets and the app bar for the top insets.
    void applyEdgeToEdgeInsets(View rootView) {
        ViewCompat.setOnApplyWindowInsetsListener(rootView, (v, insets) -> {
            v.setPadding(0, 0, 0, insets.getInsets(WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout()).bottom);
            Insets statusBars = insets.getInsets(WindowInsetsCompat.Type.statusBars());
            appBarLayout.setPadding(0, statusBars.top, 0, 0);
            return WindowInsetsCompat.CONSUMED;
        });
    }

    /**
     * Reads the asset line by line and ends every line with "\n", so "a\r\nb" becomes "a\nb\n". On
     * an IOException it returns the text read so far, which is empty if the file could not be
     * opened.
     */
    public String readAssetText(Context context, String filename) {
        InputStream is;
        String str = "";
        try {
            is = context.getAssets().open(filename);
            BufferedReader reader = new BufferedReader(new InputStreamReader(is, charset), 8192);
            String line;
            while ((line = reader.readLine()) != null)
                str += line + "\n";

            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return str;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_policy);

        appBarLayout = findViewById(R.id.appBar);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        actionBar = getSupportActionBar();
        typeface = Typeface.createFromAsset(getAssets(), "Comme-Regular.ttf");

        SpannableString sp1 = new SpannableString("Privacy Policy");
        sp1.setSpan(new ActionbarCus("", typeface), 0, sp1.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        policyLayout=findViewById(R.id.policy1);
        actionBar.setTitle(sp1);
        actionBar.setDisplayHomeAsUpEnabled(true);
        // Inset handling applies only on API 35 and above, as on the other screens.
        if (android.os.Build.VERSION.SDK_INT >= 35) {
            applyEdgeToEdgeInsets(findViewById(R.id.activity_policy_root));
        }
        contentText = findViewById(R.id.content);
        infoText = findViewById(R.id.info1);
        optOutText = findViewById(R.id.optout1);
        securityText = findViewById(R.id.security1);
        contactText = findViewById(R.id.contact1);

        try {
            // The task's onPreExecute runs here, on the UI thread, and shows the progress dialog
            // before the background read starts.
            new PolicyLoadTask().execute();

        } catch (Exception e) {
            progressDialog.dismiss();
            e.printStackTrace();
        }
    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    class PolicyLoadTask extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {
            String text = null;
            try {
                // Passing the activity as context gives the task access to its assets.
                text = readAssetText(DisplayPData.this,"landetix.txt");

            } catch (Exception e) {
                e.printStackTrace();
                text = null;
            }
            return text;
        }


        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (result!=null) {
                // Only the even pieces, indices 0 to 8, are shown, so the text needs at least nine
                // "&&"-separated pieces; the odd pieces are skipped. For example,
                // "C&&x&&I&&x&&O&&x&&S&&x&&K" gives content C, info I, opt-out O, security S and
                // contact K.
                String[] texts = result.split("&&");
                String content=texts[0];
                String info=texts[2];
                String optout=texts[4];
                String security=texts[6];
                String contact=texts[8];
                // The info section must split on the literal "seperate" into at least six parts,
                // and the contact section into at least two.
                String infos[]=info.split("seperate");
                String contacts[]=contact.split("seperate");

                contentText.setText(content);
                // Puts each of the six info parts on its own line, with a trailing separator after
                // the last.
                infoText.setText(infos[0] + System.getProperty("line.separator")+infos[1] + System.getProperty("line.separator")+
                        infos[2] + System.getProperty("line.separator")+infos[3] + System.getProperty("line.separator")
                        + infos[4] + System.getProperty("line.separator")+ infos[5] + System.getProperty("line.separator"));
                optOutText.setText(optout);
                securityText.setText(security);
                contactText.setText(contacts[0] + System.getProperty("line.separator") + contacts[1]);

            }
            // The layout is shown even when nothing was read; the views then keep the text from
            // the layout.
            policyLayout.setVisibility(View.VISIBLE);
            try{
                progressDialog.dismiss();
            }catch(Exception e){
                e.printStackTrace();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Non-cancelable, so the user cannot close it; onPostExecute dismisses it once the
            // text is in place.
            progressDialog = new ProgressDialog(DisplayPData.this);
            progressDialog.setMessage("Please wait...");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }


}
