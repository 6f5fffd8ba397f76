package events;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

/**
 * Writes one event, given as (screen, action, time in ms), to the Android log.
 */
public class EventLogTask extends AsyncTask<String, Void, Void> {
    private final String tag;

    public EventLogTask(Context context) {
        tag = context.getPackageName();
    }

    @Override
    protected Void doInBackground(String... event) {
        Log.i(tag, "event screen=" + event[0] + " action=" + event[1] + " time=" + event[2]);
        return null;
    }
}
