package ui;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * Progress dialog shown while a screen loads or saves.
 */
public class ProgressDialogs extends ProgressDialog {

    public ProgressDialogs(Context context) {
        super(context);
    }

    /**
     * Shows a progress dialog with the message and returns it.
     */
    public static ProgressDialogs show(Context context, CharSequence message, boolean cancelable) {
        ProgressDialogs dialog = new ProgressDialogs(context);
        dialog.setMessage(message);
        dialog.setCancelable(cancelable);
        dialog.show();
        return dialog;
    }
}
