/*
 * Asks for a name and either returns it at once or uses text-to-speech to write a WAV ringtone
 * under that name. With an "mp3cutter" extra, the name goes back as "filename" with result code 1
 * and no file is made. Otherwise SynthesizeTask speaks the "textspeak" extra into "My Name
 * Ringtone/Ringtones/<name>.wav" through CreateRingtone.synthesizeAndWait, which needs
 * CreateRingtone.tts to be set. A name already in use sets progressDialog to null, so
 * onPostExecute sets no result and the activity stays open.
 */
package landetix.mynameringtonemaker;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.util.HashMap;

import ui.ProgressDialogs;

public class SaveRingtone extends AppCompatActivity {
    Typeface font;
    TextView titleText;
    EditText nameInput;
    Button cancelButton;
    Button saveButton;
    ProgressDialogs progressDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.savefile);
        try{
            // Touches outside the window don't finish the activity, so a stray tap does not
            // discard the entered name.
            setFinishOnTouchOutside(false);
        }
        catch (Exception e){
            e.printStackTrace();
        }
        font=Typeface.createFromAsset(getAssets(),"Comme-Regular.ttf");
        titleText=findViewById(R.id.namering);
        nameInput=findViewById(R.id.savefile);
        cancelButton=findViewById(R.id.cancel);
        saveButton=findViewById(R.id.save);
        nameInput.setTypeface(font);
        cancelButton.setTypeface(font);
        saveButton.setTypeface(font);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(nameInput.getText().toString().length()==0){
                    Toast.makeText(SaveRingtone.this, "Enter Ringtone" +
                            " Name", Toast.LENGTH_SHORT).show();
                    return;
                }
                // In the "mp3cutter" case only the typed name is returned, without any synthesis
                // or file check.
                if(getIntent().hasExtra("mp3cutter")){
                    Intent intent = getIntent();
                    intent.putExtra("filename",nameInput.getText().toString());
                    SaveRingtone.this.setResult(1, intent);
                    finish();
                    return;


                }
                // The text-to-speech engine is a static field of CreateRingtone. When it is null,
                // the user gets a toast and no task starts.
                if(CreateRingtone.tts==null) {

                    Toast.makeText(SaveRingtone.this, "Error Occured", Toast.LENGTH_SHORT).show();
                    return;
                }
                SynthesizeTask task = new SynthesizeTask();
                task.execute(nameInput.getText().toString());
            }
        });


    }

    @Override
    protected void onResume() {
        super.onResume();

    }
    class SynthesizeTask extends AsyncTask<String, Void, String[]> {

        @Override
        protected String[] doInBackground(String... params) {
            String ringtoneName = params[0];

            HashMap<String, String>utteranceParams = new HashMap<>();
            // The text to speak also serves as the utterance id.
            String spokenText = getIntent().getStringExtra("textspeak");
            utteranceParams.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, spokenText);
            // mkdirs creates any missing folders on the path and does nothing when they already
            // exist.
            new File(getExternalFilesDir(null).getAbsolutePath()+"/My Name Ringtone/Ringtones").mkdirs();
            // Example: "Mom" becomes ".../My Name Ringtone/Ringtones/Mom.wav".
            String fileName = ringtoneName+".wav";
            File ringtoneFile = new File(getExternalFilesDir(null).getAbsolutePath() + "/My Name Ringtone/Ringtones/", fileName);
            // An existing file is not overwritten. Setting the dialog to null below keeps
            // onPostExecute from setting a result.
            if (ringtoneFile.exists()){
                Intent intent = new Intent(SaveRingtone.this, Alert.class);
                intent.putExtra("alert", "File exist with same name!");
                startActivity(intent);

                if(progressDialog!=null){

                    try {
                        progressDialog.dismiss();
                    }
                    catch (Exception e){
                        e.printStackTrace();
                    }
                }

                progressDialog = null;
                return null;

            }
            // The path is returned only once the engine has finished writing the file.
            else if (!CreateRingtone.synthesizeAndWait(spokenText, utteranceParams, ringtoneFile.getAbsolutePath()))
                return null;
            // On success, the array holds the file name first and the absolute path second.
            return new String[]{fileName, ringtoneFile.getAbsolutePath()};
        }


        protected void onPostExecute(String[] params) {
            super.onPostExecute(params);
            try {
                // When synthesis fails, the dialog is still set, so that path also reaches here,
                // with params null.
                if(progressDialog!=null) {
                    progressDialog.dismiss();



                    Intent intent = getIntent();
                    intent.putExtra("id", 1);
                    // With params null, a toast is shown but result code 1 with id 1 is still set,
                    // without path or mp3name, and the activity finishes.
                    if (params != null) {
                        intent.putExtra("path", params[1]);
                        intent.putExtra("mp3name", params[0]);


                    } else
                        Toast.makeText(SaveRingtone.this, "Error Occured", Toast.LENGTH_SHORT).show();
                    // The launching intent goes back with its original extras, such as
                    // "textspeak", plus the ones added above.
                    SaveRingtone.this.setResult(1, intent);

                    try {

                        InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                        // getCurrentFocus may be null, and that exception is caught so the delayed
                        // finish still happens.
                        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Handler handler=new Handler();
                    // finish is delayed 100 ms, after the request to hide the keyboard.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            finish();
                        }
                    },100);
                }

            }
            catch (Exception e){
                e.printStackTrace();
            }
        }


        protected void onPreExecute() {
            super.onPreExecute();

            try {
                // The dialog is shown on the main thread before synthesis starts. If showing it
                // fails, onPostExecute later does nothing.
                progressDialog=ProgressDialogs.show(SaveRingtone.this,"Please wait..",false);

            }
            catch (Exception e){
                e.printStackTrace();
            }
        }
    }


}
