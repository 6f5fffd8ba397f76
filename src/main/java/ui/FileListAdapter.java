/*
 * Shared row adapter for the saved-file lists. It binds each stored path to a row showing the file
 * name and routes taps back to the owning activity. A row tap starts PreviewActivity with request
 * code 1. The set, share and delete buttons build an intent holding an action id and the path, and
 * pass it to the subclass's onRowAction.
 */
package ui;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.ArrayList;

import landetix.mynameringtonemaker.PreviewActivity;
import landetix.mynameringtonemaker.R;

/**
 * Rows over the list activity's own path list. A tap opens PreviewActivity for result with the
 * kind extra; the row buttons hand the activity resultCode 1 with "id" and "path".
 */
abstract class FileListAdapter extends RecyclerView.Adapter<FileListAdapter.Holder> {
    /**
     * The activity's own list is kept, not copied, so getItemCount follows the activity's changes,
     * which still need a notify call to redraw.
     */
    private final ArrayList<String> paths;
    private final Activity activity;
    private final String kind;
    /**
     * When false, the set button is hidden on every row.
     */
    private final boolean canSet;

    FileListAdapter(ArrayList<String> paths, Activity activity, String kind, boolean canSet) {
        this.paths = paths;
        this.activity = activity;
        this.kind = kind;
        this.canSet = canSet;
    }

    /** Passes a row action to the list activity's onActivityResult. */
    abstract void onRowAction(Intent data);

    static class Holder extends RecyclerView.ViewHolder {
        final TextView name;
        final View set, share, delete;

        Holder(View row) {
            super(row);
            name = row.findViewById(R.id.rowname);
            set = row.findViewById(R.id.rowset);
            share = row.findViewById(R.id.rowshare);
            delete = row.findViewById(R.id.rowdelete);
        }
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.filerow, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        String path = paths.get(position);
        // Only the last path segment is shown, e.g. "/x/Ringtones/Ann.wav" becomes "Ann.wav",
        // which is also passed to the preview as "name".
        String name = new File(path).getName();
        holder.name.setText(name);
        holder.set.setVisibility(canSet ? View.VISIBLE : View.GONE);
        // Listeners are reassigned on every bind because holders are recycled and must capture the
        // path at their current position. The boolean extra is named by kind, "ringtone" or
        // "audio", and tells the preview which kind of file it shows.
        holder.itemView.setOnClickListener(v -> activity.startActivityForResult(new Intent(activity, PreviewActivity.class)
                .putExtra("path", path).putExtra("name", name).putExtra(kind, true), 1));
        // Action ids are 4 for set, 2 for share and 3 for delete; the receiving activity tells
        // them apart by the "id" extra.
        holder.set.setOnClickListener(v -> onRowAction(action(4, path)));
        holder.share.setOnClickListener(v -> onRowAction(action(2, path)));
        holder.delete.setOnClickListener(v -> onRowAction(action(3, path)));
    }

    private static Intent action(int id, String path) {
        return new Intent().putExtra("id", id).putExtra("path", path);
    }

    @Override
    public int getItemCount() {
        return paths.size();
    }
}
