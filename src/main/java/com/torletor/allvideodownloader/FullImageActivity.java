/*
 * Shows the image at the "StringURL" extra with Glide and, when the download button is pressed,
 * passes that same URL to the system DownloadManager. The image is saved into a folder named after
 * app_name in external storage. onCreate makes that folder up front with mkdir, and file_download
 * makes it again with mkdirs if it is missing. The file name is built from the "username" extra
 * plus five characters of a random UUID.
 */
package com.torletor.allvideodownloader;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.UUID;

public class FullImageActivity extends AppCompatActivity {
    ImageView fullImageView;
    Button downloadBtn;
    private String textURL,username,newFilename;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_full_image);


        downloadBtn = findViewById(R.id.downloadButton);


        Intent i = getIntent();
        // Receiving the Data
        textURL = i.getStringExtra("StringURL");
        username = i.getStringExtra("username");
        Log.d("URI", textURL);
        // Showing the Data

        fullImageView = findViewById(R.id.imageView);
        Glide.with(getApplicationContext()).load(textURL).into(fullImageView);

        final String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + getString(R.string.app_name);
        File dir = new File(path);
        // isDirectoryCreated is true when the folder already existed or mkdir succeeded, and the
        // same log line is written in both cases.
        boolean isDirectoryCreated = dir.exists();
        if(!isDirectoryCreated){
            isDirectoryCreated = dir.mkdir();
        }
        if(isDirectoryCreated){
            Log.d("Folder", "Already Created");
        }

        downloadBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                file_download(textURL);
            }
        });
    }

    public void file_download(String url) {
        File direct = new File(Environment.getExternalStorageDirectory() + "/" + getString(R.string.app_name));

        // A username of abc gives a name such as abc+Socio_1b2c3.jpg; a missing extra is
        // concatenated as the text "null".
        newFilename = username + "+Socio_" + UUID.randomUUID().toString().substring(0, 5) + ".jpg";

        if (!direct.exists()) {
            direct.mkdirs();
        }

        DownloadManager mgr = (DownloadManager) this.getSystemService(Context.DOWNLOAD_SERVICE);

        Uri downloadUri = Uri.parse(url);
        DownloadManager.Request request = new DownloadManager.Request(
                downloadUri);


        // The download may use Wi-Fi or mobile data but not roaming, and it lands in the public
        // external folder named after app_name, the same folder created above.
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE)
                .setAllowedOverRoaming(false).setTitle("Socio")
                .setDescription("Downloading")
                .setDestinationInExternalPublicDir(this.getString(R.string.app_name), newFilename);

        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);

        Toast.makeText(this, "Download Started", Toast.LENGTH_SHORT).show();
        // The download id returned by enqueue is not kept, so this screen does not follow the
        // download's progress.
        mgr.enqueue(request);
    }
}
