/*
 * Shows the message from the "alert" intent extra in a titleless screen that only the cancel
 * button can close, returning result code 3.
 */
package landetix.mynameringtonemaker;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

public class Alert extends AppCompatActivity {
    TextView messageText;
    Button cancelButton;
    Typeface typeface;
    // Back is ignored; the alert closes only through the cancel button.
    @Override
    public void onBackPressed() {

    }
@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.alert);
    try {
        // Touches outside the window do not finish the activity; a failure here is only logged so
        // the screen still opens.
        setFinishOnTouchOutside(false);
    }catch(Exception e1) {
        e1.printStackTrace(); }
        typeface = Typeface.createFromAsset(getAssets(), "Comme-Regular.ttf");
       cancelButton= findViewById(R.id.cancel);


        messageText = findViewById(R.id.savefile);
        messageText.setText(getIntent().getStringExtra("alert"));


        cancelButton.setTypeface(typeface);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The caller's onActivityResult sees result code 3 with no data intent.
                setResult(3);
                finish();
            }
        });
    }

}
