package ui;

import android.content.Intent;

import java.util.ArrayList;

import landetix.mynameringtonemaker.RingtoneList;

/**
 * Saved ringtones: a row opens the preview as "ringtone" and offers set, share and delete.
 */
public class RingtoneListAdapter extends FileListAdapter {
    private final RingtoneList activity;

    public RingtoneListAdapter(ArrayList<String> paths, RingtoneList activity) {
        super(paths, activity, "ringtone", true);
        this.activity = activity;
    }

    @Override
    void onRowAction(Intent data) {
        activity.onActivityResult(0, 1, data);
    }
}
