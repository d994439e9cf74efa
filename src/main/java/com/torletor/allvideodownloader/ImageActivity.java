/*
 * Full-screen viewer for the image at the "url" extra: Glide decodes it at original size into
 * bitmap, and three floating buttons act on it. They save it as a JPEG to external storage, share
 * it through the system chooser, or share it to one fixed app package. Every button first raises a
 * click counter kept in the "myCounterValue" preferences, shows the interstitial when allowed, and
 * then asks for the next ad. The two share buttons write a millisecond-named cache file and pass
 * it as a FileProvider URI with authority package name plus ".provider". Until bitmap arrives,
 * every button only shows the wait toast.
 */
package com.torletor.allvideodownloader;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ImageActivity extends AppCompatActivity {

    public String downloadURL,strTitle;

    ImageView imgFull;

    /**
     * Null until Glide's callback delivers the decoded image; each button checks it before writing
     * anything.
     */
    Bitmap bitmap;
    ProgressBar progressBar;
    FloatingActionButton txtDownload, txtShare, txtRepost;
    FloatingActionMenu materialDesignFAM;
    /**
     * Set at the end of onCreate, after setClick; the listeners read it only on a click, by which
     * time it has been assigned.
     */
    public File myCacheDir;
    SharedPreferences preferences, loadCounter, saveCounter;
    private InterstitialAd interstitial;
    /**
     * Clicks since the last shown ad, restored from and saved to the "myCounterValue" preferences
     * so the count carries over between openings of this screen.
     */
    private int counter = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_image);
        // The extras are read before initView because initView hands downloadURL straight to
        // Glide.
        downloadURL = getIntent().getStringExtra("url");
        strTitle = getIntent().getStringExtra("username");
        initView();
        setClick();

        // The external cache is used when storage is mounted, otherwise the internal cache; in
        // both cases a hidden .data subfolder is created lazily by getCacheFilename.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            myCacheDir = new File(getExternalCacheDir() + "/.data");
        } else {
            myCacheDir = new File(getCacheDir() + "/.data");
        }
    }

    private void initView() {

        imgFull = findViewById(R.id.full_image);

        progressBar = findViewById(R.id.progressbar_image);
        txtDownload = findViewById(R.id.txt_download);
        txtShare = findViewById(R.id.txt_share);


        txtRepost = findViewById(R.id.txt_repost);
        materialDesignFAM = findViewById(R.id.material_design_android_floating_action_menu);

        // SIZE_ORIGINAL keeps the full decoded resolution, so saved and shared JPEGs are not
        // shrunk to the view size. Only the success callback is overridden, so if loading fails
        // the progress bar stays and bitmap stays null.
        Glide.with(this).load(downloadURL).asBitmap().into(new SimpleTarget<Bitmap>(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL) {

            @Override
            public void onResourceReady(Bitmap resource, GlideAnimation glideAnimation) {
                bitmap = resource;
                imgFull.setImageBitmap(bitmap);
                progressBar.setVisibility(View.GONE);
            }
        });

        // The first ad is requested here; each button press requests another after trying to show
        // the current one.
        interstitial = new InterstitialAd(this);
        interstitial.setAdUnitId(getResources().getString(R.string.interstitial_id));
        loadInterstitial();


        preferences = getSharedPreferences(getResources().getString(R.string.app_name), Context.MODE_PRIVATE);

        loadCounter = getSharedPreferences("myCounterValue", MODE_PRIVATE);
        // Same file and key that saveCounter writes.
        counter = loadCounter.getInt("counterValue", 0);
    }

    private void loadInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitial.loadAd(adRequest);
    }

    private void saveCounter() {
        saveCounter = getSharedPreferences("myCounterValue", MODE_PRIVATE);
        // apply updates the in-memory value at once and writes it to disk in the background.
        SharedPreferences.Editor editor = saveCounter.edit();
        editor.putInt("counterValue", counter);
        editor.apply();
    }

    private void setClick() {


        txtDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The increment comes before displayInterstitial, which may reset counter to 0,
                // and saveCounter runs after it so the reset is what gets stored. Example: stored
                // 2, a tap gives 3, a loaded ad is shown and 0 is saved; with no ad loaded, 3 is
                // saved and the next tap tries again at 4.
                counter++;
                displayInterstitial();
                Log.i("counter", Integer.toString(counter));
                saveCounter();
                loadInterstitial();

                if (bitmap != null) {
                    File filename;
                    try {
                        // getFilename already creates the file when storage is mounted, and
                        // FileOutputStream creates or truncates it otherwise. bmpUri is needed
                        // only for the pre-KitKat broadcast below.
                        filename = getFilename();
                        FileOutputStream out = new FileOutputStream(filename);

                        Uri bmpUri = FileProvider.getUriForFile(ImageActivity.this, getApplicationContext().getPackageName()+".provider", filename);
                        // Use the compress method on the BitMap object to write image to the OutputStream

                        try {
                            // Written as JPEG at quality 90 whatever the source format was.
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);

                            out.flush();
                            out.close();

                            Helper.showToast(ImageActivity.this, "Saved", Toast.LENGTH_LONG);

                            // On KitKat and later the new file is handed to the media scanner so
                            // it shows in galleries; older versions get an ACTION_MEDIA_MOUNTED
                            // broadcast carrying the file's URI instead.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

                                MediaScannerConnection.scanFile(ImageActivity.this,
                                        new String[]{filename.getAbsolutePath()}, null,
                                        new MediaScannerConnection.OnScanCompletedListener() {
                                            public void onScanCompleted(String path, Uri uri) {
                                                Log.e("ExternalStorage", "Scanned " + path + ":");
                                            }
                                        });
                            } else {
                                sendBroadcast(new Intent(
                                        Intent.ACTION_MEDIA_MOUNTED, bmpUri));
                            }


                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        }

                    } catch (IOException e) {
                        // Catches IOException from createNewFile, from opening the stream and from
                        // flush or close; each failure is only logged, and the user gets no toast.
                        e.printStackTrace();
                    }
                } else {
                    Helper.showToast(ImageActivity.this, getString(R.string.wait_loading), Toast.LENGTH_LONG);
                }
            }
        });


        txtShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                counter++;
                displayInterstitial();
                Log.i("counter", Integer.toString(counter));
                saveCounter();
                loadInterstitial();

                if (bitmap != null) {
                    // The name is the current time in epoch milliseconds plus .jpg, so each tap
                    // normally makes a new file in the cache folder; the exists branch below runs
                    // only when a file with that name is already there.
                    File filename = getCacheFilename(String.valueOf(System.currentTimeMillis()));
                    // Built from the path before the file is written; the chooser is opened only
                    // after the existence checks below.
                    Uri bmpUri = FileProvider.getUriForFile(ImageActivity.this, getApplicationContext().getPackageName()+".provider", filename);
                    if (!filename.exists()) {

                        try {
                            FileOutputStream out = new FileOutputStream(filename);
                            try {
                                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);

                                out.flush();
                                out.close();
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                                sharingIntent.setType("image/jpg");
                                sharingIntent.putExtra(android.content.Intent.EXTRA_STREAM, bmpUri);
                                // After this error the file is still shared if it exists,
                                // otherwise a toast reports failure; the return keeps the common
                                // sharing code below from running a second time.
                                if (!filename.exists()) {
                                    Helper.showToast(ImageActivity.this, "Error while sharing", Toast.LENGTH_LONG);
                                } else {
                                    startActivity(Intent.createChooser(sharingIntent, "Share"));
                                }
                                return;
                            } catch (IOException e) {
                                // An IOException from flush or close is only logged, and control
                                // falls through to the sharing code below, which decides by
                                // whether the file exists.
                                e.printStackTrace();

                            }
                        } catch (FileNotFoundException e) {
                            // Reached when the output stream cannot be opened; the same existence
                            // check is made, then the method returns.
                            e.printStackTrace();
                            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                            sharingIntent.setType("image/jpg");
                            sharingIntent.putExtra(android.content.Intent.EXTRA_STREAM, bmpUri);
                            if (!filename.exists()) {
                                Helper.showToast(ImageActivity.this, "Error while sharing", Toast.LENGTH_LONG);
                            } else {
                                startActivity(Intent.createChooser(sharingIntent, "Share"));
                            }
                            return;
                        }

                        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                        sharingIntent.setType("image/jpg");
                        sharingIntent.putExtra(android.content.Intent.EXTRA_STREAM, bmpUri);
                        // ACTION_SEND with EXTRA_STREAM hands the FileProvider URI to the chooser,
                        // and the file must exist for the receiving app to read it.
                        if (filename.exists()) {
                            startActivity(Intent.createChooser(sharingIntent, "Share"));
                        } else {
                            Helper.showToast(ImageActivity.this, "Error while sharing", Toast.LENGTH_LONG);
                        }
                    } else {

                        // A file with that name is already present, so it is shared without being
                        // rewritten.
                        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                        sharingIntent.setType("image/jpg");
                        sharingIntent.putExtra(android.content.Intent.EXTRA_STREAM, bmpUri);
                        if (filename.exists()) {
                            startActivity(Intent.createChooser(sharingIntent, "Share"));
                        } else {
                            Helper.showToast(ImageActivity.this, "Error while sharing", Toast.LENGTH_LONG);
                        }
                    }
                } else {
                    Helper.showToast(ImageActivity.this, getString(R.string.wait_loading), Toast.LENGTH_LONG);
                }
            }
        });

        txtRepost.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                counter++;
                displayInterstitial();
                Log.i("counter", Integer.toString(counter));
                saveCounter();
                loadInterstitial();

                if (bitmap != null) {
                    // Same cache naming and write steps as the share button, but the intent is
                    // pinned to one package with setPackage, so the chooser lists only that app's
                    // matching activities.
                    File filename = getCacheFilename(String.valueOf(System.currentTimeMillis()));

                    Uri bmpUri = FileProvider.getUriForFile(ImageActivity.this, getApplicationContext().getPackageName() + ".provider", filename);
                    if (!filename.exists()) {

                        try {
                            FileOutputStream out = new FileOutputStream(filename);
                            try {
                                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                                out.flush();
                                out.close();
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                                if (bmpUri != null) {
                                    Helper.showToast(ImageActivity.this, "Cant share to Instagram! Error!", Toast.LENGTH_LONG);
                                } else {
                                    Intent shareIntent = new Intent();
                                    shareIntent.setAction(Intent.ACTION_SEND);
                                    shareIntent.putExtra(Intent.EXTRA_STREAM, bmpUri);
                                    shareIntent.setType("image/*");
                                    shareIntent.setPackage("com.instagram.android");
                                    startActivity(Intent.createChooser(shareIntent, "Share this story to Instagram.."));
                                }
                                return;
                            } catch (IOException e) {
                                e.printStackTrace();

                                bmpUri = FileProvider.getUriForFile(ImageActivity.this, getApplicationContext().getPackageName() + ".provider", filename);
                                if (bmpUri != null) {
                                    Intent shareIntent = new Intent();
                                    shareIntent.setAction(Intent.ACTION_SEND);
                                    shareIntent.putExtra(Intent.EXTRA_STREAM, bmpUri);
                                    shareIntent.setType("image/*");
                                    shareIntent.setPackage("com.instagram.android");
                                    startActivity(Intent.createChooser(shareIntent, "Share this story to Instagram.."));
                                } else {
                                    Helper.showToast(ImageActivity.this, "Cant share to Instagram! Error!", Toast.LENGTH_LONG);
                                }
                                return;
                            }
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                            bmpUri = FileProvider.getUriForFile(ImageActivity.this, getApplicationContext().getPackageName() + ".provider", filename);
                            if (bmpUri != null) {
                                Helper.showToast(ImageActivity.this, "Cant share to Instagram! Error!", Toast.LENGTH_LONG);
                            } else {
                                Intent shareIntent = new Intent();
                                shareIntent.setAction(Intent.ACTION_SEND);
                                shareIntent.putExtra(Intent.EXTRA_STREAM, bmpUri);
                                shareIntent.setType("image/*");
                                shareIntent.setPackage("com.instagram.android");
                                startActivity(Intent.createChooser(shareIntent, "Share this story to Instagram.."));
                            }
                            return;
                        }


                        bmpUri = FileProvider.getUriForFile(ImageActivity.this, getApplicationContext().getPackageName() + ".provider", filename);
                        if (bmpUri != null) {
                            Intent shareIntent = new Intent();
                            shareIntent.setAction(Intent.ACTION_SEND);
                            shareIntent.putExtra(Intent.EXTRA_STREAM, bmpUri);
                            shareIntent.setType("image/*");
                            shareIntent.setPackage("com.instagram.android");
                            startActivity(Intent.createChooser(shareIntent, "Share this story to Instagram.."));
                        } else {
                            Helper.showToast(ImageActivity.this, "Cant share to Instagram! Error!", Toast.LENGTH_LONG);
                        }


                    } else {
                        // The file already existed, so writing is skipped and it is shared
                        // directly.
                        bmpUri = FileProvider.getUriForFile(ImageActivity.this, getApplicationContext().getPackageName() + ".provider", filename);
                        if (bmpUri != null) {
                            Intent shareIntent = new Intent();
                            shareIntent.setAction(Intent.ACTION_SEND);
                            shareIntent.putExtra(Intent.EXTRA_STREAM, bmpUri);
                            shareIntent.setType("image/*");
                            shareIntent.setPackage("com.instagram.android");
                            startActivity(Intent.createChooser(shareIntent, "Share this story to Instagram.."));
                        } else {
                            Helper.showToast(ImageActivity.this, "Cant share to Instagram! Error!", Toast.LENGTH_LONG);
                        }
                    }
                } else {
                    Helper.showToast(ImageActivity.this, getString(R.string.wait_loading), Toast.LENGTH_LONG);
                }
            }
        });
    }

    private void displayInterstitial() {
        // Shows only when an ad has finished loading and at least 3 counted clicks have built up.
        // counter drops to 0 before show, so the next ad needs 3 more clicks. A counter of 5 with
        // no loaded ad stays 5 and keeps rising until a load completes.
        if (interstitial.isLoaded() && counter >= 3) {
            counter = 0;
            interstitial.show();
        }
    }


    /**
     * The name is "storysaver+" plus a yyyyMMddHHmmss timestamp, so two saves in the same second
     * share a name and the second overwrites the first through FileOutputStream. With mounted
     * storage the file goes into a fixed folder at the external storage root, made with mkdir, and
     * createNewFile may throw IOException to the caller.
     */
    public File getFilename() throws IOException {

        File file;

        String fileName = "storysaver+" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + ".jpg";

        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            File mFolder = new File(Environment.getExternalStorageDirectory() + "/Socio/");
            file = new File(mFolder.getAbsolutePath() + "/" + fileName);
            if (!mFolder.exists()) {
                mFolder.mkdir();
            }
            if (!file.exists()) {
                file.createNewFile();
            }
        } else {
            // Without mounted storage the file goes into the app_name/Socio folder in internal
            // storage, created with mkdirs.
            file = new File(getFilesDir(), getString(R.string.app_name) + "/Socio/");
            if (!file.exists()) {
                file.mkdirs();
            }
            // In this branch only the folders exist; the file itself is made when the caller opens
            // its output stream.
            file = new File(file, fileName);
        }
        return file;
    }

    /**
     * Only builds the path; the file is not created. mkdir makes just the .data folder, so its
     * parent cache directory must already exist. Returns null only if building the path throws,
     * and that exception is logged.
     */
    public File getCacheFilename(String mid) {
        File file = null;

        try {
            if (!myCacheDir.exists()) {
                myCacheDir.mkdir();
            }

            file = new File(myCacheDir.getAbsolutePath() + "/" + mid + ".jpg");
        } catch (Exception e) {
            Log.e("imgactivity", "Exception" + e);
        }
        return file;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        try {
            // Runs after super.onBackPressed has started finishing the activity, so the exit uses
            // the slide-right animations; any exception is only logged.
            overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
