/*
 * Lists the saved recordings from the "My Name Ringtone/Recordings" folder under the app's
 * external files directory and acts on results sent back for a chosen recording. onCreate sets up
 * the toolbar, list and divider, then starts LoadRecordingsTask, which reads the folder on a pool
 * thread and either binds a RecordingAdapter or shows the empty message. The recordingPaths list
 * is shared: loadRecordings fills it, the adapter is built on it, and onActivityResult removes
 * entries from it before refreshing the adapter.
 */
package landetix.mynameringtonemaker;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.SpannableString;
import android.text.Spanned;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

import ui.ProgressDialogs;
import ui.RecordingAdapter;

public class AudioList extends AppCompatActivity {
    Toolbar toolbar;
    android.app.ProgressDialog loadingDialog;
    File[] recordingFiles;
    SharedPreferences preferences;
    private RecyclerView.LayoutManager layoutManager;
    RecyclerView recyclerView;
    RecordingAdapter adapter;
    private TextView emptyText;
    private RelativeLayout emptyLayout;
    /**
     * Starts empty and is filled in place by loadRecordings; it may later be set to null to signal
     * that nothing was found.
     */
    private ArrayList<String> recordingPaths = new ArrayList<>();
    Typeface typeface;
    ActionBar actionBar;
    final int initialMode = 1;
    Intent pendingIntent = null;
    boolean isPaused = false;
    ProgressDialogs waitDialog;
    AppBarLayout appBarLayout;

    // Pads the root and the app bar by the window insets.
    void applyWindowInsets(View root) {
        // The listener runs whenever insets are dispatched; returning CONSUMED keeps them from
        // reaching child views, so this padding is the only inset handling below root.
        ViewCompat.setOnApplyWindowInsetsListener(root, (v, insets) -> {
            Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout());
            // Only the bottom of the root is padded, by the larger of the system bars and display
            // cutout at that edge, so the list ends above the navigation bar.
            root.setPadding(0, 0, 0, bars.bottom);
            Insets statusBars = insets.getInsets(WindowInsetsCompat.Type.statusBars());
            // The app bar takes the status bar height as top padding, so the toolbar sits below
            // it.
            appBarLayout.setPadding(0, statusBars.top, 0, 0);
            return WindowInsetsCompat.CONSUMED;
        });
    }
    ArrayList<String> loadRecordings() {
        // listFiles returns null when the path is missing or not a directory; reading length then
        // throws, and the task's catch turns that into a null result.
        recordingFiles = new File(this.getExternalFilesDir(null).getAbsolutePath()+ "/My Name Ringtone/Recordings").listFiles();

        // An empty directory yields null, and a directory holding only skipped entries an empty
        // list; both show the empty message.
        if(recordingFiles.length == 0)
        {
            recordingPaths = null;

        }
        else {
            for (int i = 0; i < recordingFiles.length; i++) {

                if (!recordingFiles[i].isDirectory())
                {
                    // The name test ignores case, so "MYRECORDING0.M4A" is left out as well.
                    if(!recordingFiles[i].getName().equalsIgnoreCase("Myrecording0.m4a"))
                    {
                        recordingPaths.add(recordingFiles[i].getAbsolutePath());
                    }

                }

            }
        }


        return recordingPaths;
    }

    /**
     * onPreExecute shows the wait dialog on the UI thread, doInBackground reads the folder off it,
     * and onPostExecute dismisses the dialog and shows the list or the empty message; both later
     * steps go through the recordingPaths field.
     */
    class LoadRecordingsTask extends AsyncTask<Void, Void, ArrayList<String>> {

        @Override
        protected ArrayList<String> doInBackground(Void... voids) {
            try {
                recordingPaths = loadRecordings();
            }
            catch (Exception e)
            {
                e.printStackTrace();
                // Any failure while listing, including a missing folder, is reported as null so
                // onPostExecute shows the empty message.
                recordingPaths = null;
            }
            return recordingPaths;
        }

        @Override
        protected void onPostExecute(ArrayList<String> recordings) {
            super.onPostExecute(recordings);
            try {
                // If showing the dialog failed, waitDialog is still null and this dismiss throws;
                // the catch keeps the result handling going.
                waitDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Check if we can proceed
            if (recordingPaths == null || recordingPaths.isEmpty())
            {
                //show an error message
                emptyText.setText("No Audio Files Created");
                emptyText.setVisibility(View.VISIBLE);
                emptyLayout.setVisibility(View.VISIBLE);
            }

            else if(recordingPaths.size()> 0)
            {
                // onActivityResult later removes paths from recordingPaths and calls
                // notifyDataSetChanged on this adapter.
                adapter = new RecordingAdapter(recordingPaths, AudioList.this);
                recyclerView.setAdapter(adapter);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                waitDialog =ProgressDialogs.show(AudioList.this, "Please wait..", false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ringtonelistpage_record);
        appBarLayout = findViewById(R.id.appBar);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        // Shows the up arrow whose android.R.id.home click is handled in onOptionsItemSelected.
        actionBar.setDisplayHomeAsUpEnabled(true);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        typeface = Typeface.createFromAsset(getAssets(), "Comme-Regular.ttf");
        SpannableString s = new SpannableString("Saved Recordings");
        // The span covers the whole title and applies the bundled Comme typeface; the family
        // string is left empty because the span draws with the Typeface object.
        s.setSpan(new ActionbarCus("", typeface), 0, s.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        actionBar.setTitle(s);
        // Inset padding is installed only on API 35 and later; earlier versions keep the layout as
        // declared.
        if (Build.VERSION.SDK_INT >= 35) {
            applyWindowInsets(findViewById(R.id.ringtonelistpage_record_root));
        }
        recyclerView = findViewById(R.id.my_recycler_view);
        // Item changes never resize the RecyclerView itself, which lets it skip relayout of its
        // own bounds on adapter updates.
        recyclerView.setHasFixedSize(true);
        emptyText = findViewById(R.id.ringtonelist);
        emptyLayout = findViewById(R.id.ringtonelistl);
        try{
            loadingDialog = new android.app.ProgressDialog(this);
            loadingDialog.setMessage("Please Wait...");
            loadingDialog.setCancelable(false);

        }
        catch(Exception e)
        {e.printStackTrace();}
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        DividerItemDecoration itemDecoration = new DividerItemDecoration(this,DividerItemDecoration.VERTICAL);
        recyclerView.addItemDecoration(itemDecoration);


        // Execute the loading task
        new LoadRecordingsTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 1 with a data intent is handled; its "id" extra picks the action and
        // its "path" extra names the recording file, with id 2 sharing, 3 deleting and 4 only
        // dropping the entry from the list.
        if(resultCode==1 && data != null) {
            if (data.getIntExtra("id",0) ==2)
            {
                try
                {

                    // The key is the path plus "record", for example "/r/a.m4a" becomes
                    // "/r/a.m4arecord". A missing key gives "NA": there is nothing to share.
                    String audioUri= preferences.getString(data.getStringExtra("path") + "record", "NA");
                    if (audioUri.equalsIgnoreCase("NA")) {
                        Toast.makeText(this, "Sorry Some Error Occured", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // Shares the stored content URI, not the file path; if no app can handle
                    // ACTION_SEND, startActivity throws and the catch shows the error toast.
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("audio/*");
                    shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(audioUri));
                    startActivity(shareIntent);

                }
                catch(Exception e)
                {
                    e.printStackTrace();
                    Toast.makeText(this, "Sorry Some Error Occured", Toast.LENGTH_SHORT).show();
                }

            }



            if (data.getIntExtra("id",0) ==3)
            {
                try
                {
                    String audioUri= preferences.getString(data.getStringExtra("path") + "record", "NA");
                    try {
                        // Failures here are only logged, so the file and list cleanup below still
                        // run when the URI is "NA" or already gone.
                        getContentResolver().delete(Uri.parse(audioUri), null, null);
                    }
                    catch(Exception e){e.printStackTrace();}


                    File f = new File(data.getStringExtra("path"));
                    f.delete();

                    // Removing through the iterator avoids a ConcurrentModificationException, and
                    // every entry equal to the path is removed, duplicates included.
                    Iterator<String> iter = recordingPaths.iterator();

                    while (iter.hasNext())
                    {
                        if (iter.next().equals(data.getStringExtra("path")))
                        {
                            iter.remove();

                        }
                    }
                    // commit writes the removal at once, before the success toast.
                    preferences.edit().remove(data.getStringExtra("path") + "record").commit();
                    {
                        // onActivityResult already runs on the main thread, so runOnUiThread calls
                        // run immediately rather than posting it.
                        AudioList.this.runOnUiThread(new Runnable() {
                            public void run() {
                                adapter.notifyDataSetChanged();
                            }
                        });}

                    Toast.makeText(this, "Audio File Deleted Successfully", Toast.LENGTH_SHORT).show();
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                    Toast.makeText(this, "Sorry Some Error Occured", Toast.LENGTH_SHORT).show();
                }

            }





            if (data.getIntExtra("id",0) ==4)
            {
                try
                {
                    // Unlike id 3, this leaves the file and its stored URI in place and only drops
                    // the path from the shown list.
                    Iterator<String> iter = recordingPaths.iterator();

                    while (iter.hasNext())
                    {
                        if (iter.next().equals(data.getStringExtra("path")))
                        {
                            iter.remove();

                        }
                    }

                    {
                        AudioList.this.runOnUiThread(new Runnable() {
                            public void run() {
                                adapter.notifyDataSetChanged();
                            }
                        });}


                }
                catch(Exception e)
                {
                    e.printStackTrace();

                }

            }

        }


    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The up arrow enabled in onCreate closes this screen.
        if(id == android.R.id.home)
        {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        isPaused = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        isPaused = false;

    }
}
