/*
 * Lists the files saved in the app's "My Name Ringtone/Ringtones" folder and acts on results
 * returned to it for one of those files. onCreate sets up the toolbar and RecyclerView, then
 * starts a background task that reads the folder into ringtonePaths. That list goes to
 * RingtoneListAdapter, or the empty view is shown instead. onActivityResult reads an "id" extra
 * and then sets the file as the default ringtone, shares it, deletes it, or drops it from the
 * list. It finds the file's content URI in the default SharedPreferences under the file path, or
 * under the path plus "cutter". The list and the adapter share one ringtonePaths instance, so each
 * removal is followed by notifyDataSetChanged.
 */
package landetix.mynameringtonemaker;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.media.MediaScannerConnection;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.Spanned;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.material.appbar.AppBarLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

import ui.ProgressDialogs;
import ui.RingtoneListAdapter;

public class RingtoneList extends AppCompatActivity {
    private RelativeLayout emptyLayout;
    private ImageView sampleIcon;
    /**
     * onActivityResult acts only on results whose code equals this value, 1.
     */
    final int fixedId=1;
    private NativeAd nativeAd;
    ProgressDialogs loadingDialog;
    SharedPreferences preferences;
    LinearLayout stubIcon;
    private TextView emptyText;
    ActionBar actionBar;
    Typeface font;
    ProgressDialog progressDialog;
    RecyclerView recyclerView;
    private LinearLayout adView;
    Intent pendingIntent=null;
    private LinearLayout adViewParent;
    Toolbar toolbar;
    AppBarLayout appBar;
    /**
     * True from onPause until the next onResume.
     */
    boolean paused=false;
    RingtoneListAdapter adapter;
    File[] ringtoneFiles;
    /**
     * The adapter is built on this same instance. It becomes null when the folder has no entries
     * or reading it throws, and both cases lead to the empty view.
     */
    private ArrayList<String> ringtonePaths=new ArrayList<>();
    private RecyclerView.LayoutManager layoutManager;
    // Pads the root above the bottom insets and the app bar below the top insets
    void applyWindowInsets(View root) {
        ViewCompat.setOnApplyWindowInsetsListener(root, (v, insets) -> {
            // The bottom padding counts the system bars plus any display cutout, so the last rows
            // clear the navigation bar. The top inset is taken from the status bar alone and
            // applied to the app bar.
            root.setPadding(0, 0, 0, insets.getInsets(WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout()).bottom);
            Insets bars=insets.getInsets(WindowInsetsCompat.Type.statusBars());
            appBar.setPadding(0,bars.top,0,0);
            // Returning CONSUMED stops these insets from reaching child views, so they add no
            // padding of their own on top of this.
            return WindowInsetsCompat.CONSUMED;
        });
    }

    /**
     * Appends to the existing list rather than replacing it, so calling it twice lists each file
     * twice. Subdirectories are skipped, so a folder holding only directories yields an empty,
     * non-null list, which shows the empty view as null does.
     */
    ArrayList<String> loadRingtoneFiles(){

        // getExternalFilesDir(null) is the app's own external storage. Example: the files under
        // ".../files/My Name Ringtone/Ringtones" become the candidates.
        ringtoneFiles=new File(getExternalFilesDir(null).toString()+"/My Name Ringtone/Ringtones").listFiles();
        // An empty folder sets the field itself to null, not just the return value, so later code
        // sees no list at all.
        if(ringtoneFiles.length!=0) {
            for (int i = 0; i < ringtoneFiles.length; i++) {
                if(!ringtoneFiles[i].isDirectory())
                ringtonePaths.add(ringtoneFiles[i].getAbsolutePath());
            }
        }
        else
            ringtonePaths=null;

        return ringtonePaths;
    }

    void scanMediaFile(String path){
        // A null MIME type lets the scanner infer the type from the file extension. The completion
        // callback is empty, so the scan result is not used.
        MediaScannerConnection.scanFile(this, new String[] {path},
                null, new MediaScannerConnection.OnScanCompletedListener() {

                    @Override
                    public void onScanCompleted(String path, Uri uri) {

                    }
                });
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results with any other code, or with no data, are ignored.
        if(resultCode==fixedId&&data!=null) {

            // id 4 sets the file's stored URI as the default phone ringtone.
            if (data.getIntExtra("id", 0) == 4) {
                try {

                    // Writing system settings needs a grant from the user. Without it, this opens
                    // the grant screen for this package and returns without changing anything, so
                    // the user must repeat the action.
                    if (!Settings.System.canWrite(getApplicationContext())) {
                        Intent i = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS,
                                Uri.parse("package:" + getPackageName()));
                        startActivity(i);
                    } else {
                        String path = data.getStringExtra("path");
                        // The "cutter" entry takes priority over the plain path entry. If both are
                        // "NA", nothing changes and no alert is shown.
                        if (!preferences.getString(path + "cutter", "NA").equalsIgnoreCase("NA")) {
                            RingtoneManager.setActualDefaultRingtoneUri(
                                    getApplicationContext(),
                                    RingtoneManager.TYPE_RINGTONE,
                                    Uri.parse(preferences.getString(path + "cutter", "NA")));
                            Intent intent = new Intent(this, Alert.class);
                            intent.putExtra("alert", "Ringtone Successfully Changed");
                            startActivity(intent);
                        } else if (!preferences.getString(path, "NA").equalsIgnoreCase("NA")) {
                            RingtoneManager.setActualDefaultRingtoneUri(
                                    getApplicationContext(),
                                    RingtoneManager.TYPE_RINGTONE,
                                    Uri.parse(preferences.getString(path, "NA")));

                            Intent intent = new Intent(this, Alert.class);
                            intent.putExtra("alert", "Ringtone Successfully Changed");
                            startActivity(intent);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(this, "Sorry Some Error Occured", Toast.LENGTH_SHORT).show();
                }

            }
            // id 2 shares the file's stored URI through an ACTION_SEND chooser.
            if (data.getIntExtra("id", 0) == 2) {
                try {
                    // Lookup order is the reverse of ids 4 and 3: the plain entry first, then
                    // "cutter". If both are "NA", there is nothing to share.
                    String path = preferences.getString(data.getStringExtra("path"), "NA");
                    if (path.equalsIgnoreCase("NA"))
                        path = preferences.getString(data.getStringExtra("path") + "cutter", "NA");
                    if (path.equalsIgnoreCase("NA")) {
                        Toast.makeText(this, "Sorry Some Error Occured", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    Intent send = new Intent(Intent.ACTION_SEND);
                    if (data.getStringExtra("path").endsWith(".wav"))
                        send.setType("audio/wav");
                    else
                        send.setType("audio/*");
                    send.putExtra(Intent.EXTRA_STREAM, Uri.parse(path));
                    startActivity(send);
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(this, "Sorry Some Error Occured", Toast.LENGTH_SHORT).show();
                }
            }
            // id 3 deletes the media entry, the file, the list row and both preference keys for
            // the path.
            if (data.getIntExtra("id", 0) == 3) {
                try {
                    // As for id 4, the "cutter" entry is tried first and the plain entry second.
                    String path = preferences.getString(data.getStringExtra("path")+"cutter","NA");
                    if(path.equalsIgnoreCase("NA"))
                        path = preferences.getString(data.getStringExtra("path"),"NA");



                    try {

                        // This delete has its own try, so a failure to remove the media entry
                        // still lets the file itself be deleted below.
                        getContentResolver().delete(
                                Uri.parse(path), null, null
                        );
                    } catch (Exception e) {
                        e.printStackTrace();

                    }
                    // The file is deleted by its own path, whichever URI was found.
                    new File(data.getStringExtra("path")).delete();
                    // Every entry equal to the path is removed, so duplicate rows for the same
                    // file all go.
                    for (Iterator<String> iterator = ringtonePaths.iterator(); iterator.hasNext(); ) {
                        if (iterator.next().equals(data.getStringExtra("path"))) {
                            iterator.remove();
                        }
                    }
                    RingtoneList.this.runOnUiThread(new Runnable() {
                        public void run() {
                            adapter.notifyDataSetChanged();

                        }
                    });
                    // Rescans the deleted file's path so the media store drops it.
                    scanMediaFile(data.getStringExtra("path"));
                    try {
                        // Both possible keys are removed, and each commit writes synchronously. A
                        // failure here is only logged and does not show the error toast.
                        preferences.edit().remove(data.getStringExtra("path")).commit();
                        preferences.edit().remove(data.getStringExtra("path")+"cutter").commit();
                    }
                    catch (Exception e){
                        e.printStackTrace();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(this, "Sorry Some Error Occured", Toast.LENGTH_SHORT).show();
                }
            }

            // id 5 drops the row and rescans the path, but leaves the file and its preference
            // entries in place.
            if (data.getIntExtra("id", 0) == 5) {
                try {

                    for (Iterator<String> iterator = ringtonePaths.iterator(); iterator.hasNext(); ) {
                        if (iterator.next().equals(data.getStringExtra("path"))) {
                            iterator.remove();
                        }
                    }
                    RingtoneList.this.runOnUiThread(new Runnable() {
                        public void run() {
                            adapter.notifyDataSetChanged();

                        }
                    });
                    scanMediaFile(data.getStringExtra("path"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }


        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ringtonelistpage);


        appBar=findViewById(R.id.appBar);
        toolbar=findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        actionBar=getSupportActionBar();
        // The up arrow this enables is handled in onOptionsItemSelected through android.R.id.home.
        actionBar.setDisplayHomeAsUpEnabled(true);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);

        font=Typeface.createFromAsset(getAssets(),"Comme-Regular.ttf");
        SpannableString ss= new SpannableString("Saved Ringtones");
        // ActionbarCus is spanned over the whole title so the title text uses the loaded font.
        ss.setSpan(new ActionbarCus("", font), 0, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        actionBar.setTitle(ss);
        // The insets listener is installed only from API 35 on. On earlier versions the root and
        // app bar keep their layout padding.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {

            applyWindowInsets(findViewById(R.id.ringtonelistpage_root));
        }
        recyclerView=findViewById(R.id.my_recycler_view);
        stubIcon=findViewById(R.id.stubicon);
        // This tells RecyclerView that adapter changes don't alter its own size, so
        // notifyDataSetChanged does not trigger a new measure of the view.
        recyclerView.setHasFixedSize(true);
        emptyText=findViewById(R.id.ringtonelist);
        emptyLayout=findViewById(R.id.ringtonelistl);
        sampleIcon=findViewById(R.id.sampleicon);
        adView=findViewById(R.id.adview);
        adViewParent=findViewById(R.id.adviewparent);
        // If creating this dialog fails, the error is only logged, and the list still loads.
        try{
            progressDialog=new ProgressDialog(this);
            progressDialog.setMessage("Please Wait...");
            progressDialog.setCancelable(false);
        }
        catch(Exception e){
            e.printStackTrace();
        }
        if(getIntent().hasExtra("loadAd")){
            if(getIntent().getBooleanExtra("loadAd",false)){

            }
        }


        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this,
                DividerItemDecoration.VERTICAL);
        recyclerView.addItemDecoration(dividerItemDecoration);
        // THREAD_POOL_EXECUTOR runs the task in parallel rather than queued behind other
        // AsyncTasks on the default serial executor.
        new LoadRingtonesTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    @Override
    protected void onDestroy() {
        // Frees the native ad's resources before the activity is torn down, when one has been set.
        if (nativeAd != null) {
            nativeAd.destroy();
        }
        super.onDestroy();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id=item.getItemId();

        switch(id){
            // The home (up) button finishes this activity and returns to the one below it.
            case android.R.id.home:finish();
                return true;
            default:return super.onOptionsItemSelected(item);
        }

    }

    /**
     * Reads the folder off the main thread and shows either the list or the empty view once it
     * finishes.
     */
    class LoadRingtonesTask extends AsyncTask<Void, Void, ArrayList<String>> {

        @Override
        protected ArrayList<String> doInBackground(Void... voids) {
            try {
                // Any exception from reading the folder, for example when it does not exist yet
                // and listFiles returns null, is caught here and becomes a null list.
                ringtonePaths = loadRingtoneFiles();
            }
            catch (Exception e){
                e.printStackTrace();
                ringtonePaths=null;
            }
            return ringtonePaths;
        }

        @Override
        protected void onPostExecute(ArrayList<String> ringtonePaths) {
            super.onPostExecute(ringtonePaths);
            try {
                // Dismissal is wrapped because loadingDialog stays null if showing it failed in
                // onPreExecute.
                loadingDialog.dismiss();
            }
            catch (Exception e){
                e.printStackTrace();
            }
            // This checks the outer field, which holds the same list the background step returned.
            if(RingtoneList.this.ringtonePaths==null||RingtoneList.this.ringtonePaths.isEmpty()) {

                emptyLayout.setVisibility(View.VISIBLE);
                emptyText.setVisibility(View.VISIBLE);
                // The empty view replaces the stub icon, and no adapter is set in this case.
                stubIcon.setVisibility(View.GONE);
            }
            else if(RingtoneList.this.ringtonePaths.size()>0) {

                // Passing the field itself means the removals made in onActivityResult show up
                // once notifyDataSetChanged runs.
                adapter = new RingtoneListAdapter(RingtoneList.this.ringtonePaths,RingtoneList.this);
                recyclerView.setAdapter(adapter);
            }
        }



        /**
         * Runs on the main thread before doInBackground, so the loading dialog is up while the
         * folder is read.
         */
        protected void onPreExecute() {
            super.onPreExecute();
            {
                try {
                    loadingDialog = ProgressDialogs.show(RingtoneList.this, "Loading...",false);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            }
        }


    @Override
    protected void onPause() {
        super.onPause();
        paused=true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        paused=false;
    }
}
