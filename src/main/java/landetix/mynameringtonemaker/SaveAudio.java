/*
 * Moves a recording into "My Name Ringtone/Recordings" under a name the user types, with ".m4a"
 * added; the source path comes in the "filename" extra. The save button refuses an empty name and
 * starts RenameAudioTask. That task shows a wait dialog, refuses a reserved or already used name,
 * renames the file in the background, and on success returns the new path and names to the caller
 * with result code 1. The progressDialog field also marks the outcome: error paths set it to null,
 * so onPostExecute sets no result and the activity stays open.
 */
package landetix.mynameringtonemaker;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;

import ui.ProgressDialogs;

public class SaveAudio extends AppCompatActivity {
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

        font=Typeface.createFromAsset(getAssets(),"Comme-Regular.ttf");
        titleText=findViewById(R.id.namering);
        nameInput=findViewById(R.id.savefile);
        cancelButton=findViewById(R.id.cancel);
        saveButton=findViewById(R.id.save);
        nameInput.setTypeface(font);
        cancelButton.setTypeface(font);
        saveButton.setTypeface(font);
        titleText.setText("Save Audio");
        nameInput.setHint("File Name");
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only an empty name is refused. A name made of spaces passes and becomes part of
                // the file name.
                if(nameInput.getText().toString().length()==0){
                    Toast.makeText(SaveAudio.this, "Enter File Name", Toast.LENGTH_SHORT).show();
                    return;
                }

                    RenameAudioTask task = new RenameAudioTask();
                    // params[0] is the typed name and params[1] is the source file path taken from
                    // the launching intent.
                    task.execute(nameInput.getText().toString(),getIntent().getStringExtra("filename"));

            }
        });


    }

    @Override
    protected void onResume() {
        super.onResume();

    }
    class RenameAudioTask extends AsyncTask<String, Void, String[]> {

        @Override
        protected String[] doInBackground(String... params) {
            // The check ignores case, so "myrecording0" is refused too. The message is shown
            // through the Alert activity.
            if(params[0]!=null&&params[0].equalsIgnoreCase("Myrecording0")){
                try{
                    progressDialog.dismiss();
                }
                catch(Exception e){
                    e.printStackTrace();
                }
                progressDialog=null;
                Intent intent = new Intent(SaveAudio.this, Alert.class);
                intent.putExtra("alert", "Please enter different file name");
                startActivity(intent);
                return null;
            }
            // Example: "Dad" becomes "Dad.m4a" at ".../My Name Ringtone/Recordings/Dad.m4a".
            String fileName = params[0]+".m4a";
            File audioFile = new File(getExternalFilesDir(null).getAbsolutePath() + "/My Name Ringtone/Recordings/", fileName);



            // An existing file is never overwritten. The user is told and no result is set.
            if (audioFile.exists()){
                Intent intent = new Intent(SaveAudio.this, Alert.class);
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

            else if (!new File(params[1]).renameTo(audioFile)) {
                // The move failed, so nothing is saved: as for a taken name, no result is given.
                Intent intent = new Intent(SaveAudio.this, Alert.class);
                intent.putExtra("alert", "Sorry Some Error Occured");
                startActivity(intent);
                if (progressDialog != null)
                    progressDialog.dismiss();
                progressDialog = null;
                return null;
            }
            // The order is file name, absolute path, extension, typed name, and onPostExecute
            // reads these by index.
            return new String[]{fileName, audioFile.getAbsolutePath(), ".m4a",params[0]};
        }


        protected void onPostExecute(String[] params) {
            super.onPostExecute(params);
            try {
                // A null dialog means an error path ran, or the dialog never showed. In that case
                // no result is set and the activity does not finish.
                if(progressDialog!=null) {
                    progressDialog.dismiss();
                    // The extras are added to the launching intent itself, so its own extras, such
                    // as "filename", go back with the result.
                    Intent intent = getIntent();
                    intent.putExtra("id", 1);
                    if (params != null) {
                        intent.putExtra("path", params[1]);
                        intent.putExtra("mp3name", params[0]);
                        intent.putExtra("extension", params[2]);
                        intent.putExtra("title",params[3]);
                    }
                    SaveAudio.this.setResult(1, intent);

                    try {

                        InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                        // getCurrentFocus may be null, and the resulting exception is caught so
                        // the finish below still runs.
                        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Handler h=new Handler();
                    // finish is delayed 100 ms, after the request to hide the keyboard.
                    h.postDelayed(new Runnable() {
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
                // If show throws, the field keeps its earlier value, which is null on the first
                // save, so onPostExecute would then set no result.
                progressDialog=ProgressDialogs.show(SaveAudio.this,"Please wait..",false);

            }
            catch (Exception e){
                e.printStackTrace();
            }
        }
    }

}
