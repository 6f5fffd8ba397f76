package ui;

import android.content.Intent;

import java.util.ArrayList;

import landetix.mynameringtonemaker.AudioList;

/**
 * Saved recordings: a row opens the preview as "audio" and offers share and delete.
 */
public class RecordingAdapter extends FileListAdapter {
    private final AudioList activity;

    public RecordingAdapter(ArrayList<String> paths, AudioList activity) {
        super(paths, activity, "audio", false);
        this.activity = activity;
    }

    @Override
    void onRowAction(Intent data) {
        activity.onActivityResult(0, 1, data);
    }
}
