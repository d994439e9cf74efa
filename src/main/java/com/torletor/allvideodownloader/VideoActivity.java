/*
 * Reads a URL and username from the starting intent, streams the video into a VideoView with
 * playback controls, and hands saving to the system DownloadManager when the button is pressed.
 * The download runs outside the activity, so leaving the screen does not stop it, and the system
 * shows a notification that stays after it completes.
 */
package com.torletor.allvideodownloader;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.MediaController;
import android.widget.Toast;
import android.widget.VideoView;

import java.util.UUID;

/**
 * Plays the video of the "url" extra; Download saves it into the app_name folder, named from the
 * "username" extra as FullImageActivity names pictures.
 */
public class VideoActivity extends AppCompatActivity {
    VideoView videoView;
    private String url, username;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video);
        url = getIntent().getStringExtra("url");
        username = getIntent().getStringExtra("username");

        videoView = findViewById(R.id.video_view);
        videoView.setMediaController(new MediaController(this));
        // start() right after setVideoURI only records that playback is wanted; the stream begins
        // playing once the VideoView has prepared it.
        videoView.setVideoURI(Uri.parse(url));
        videoView.start();

        findViewById(R.id.downloadButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Five hex characters from a random UUID keep repeated downloads of the same
                // account apart, for example "alice+Socio_3f2a9.mp4"; a missing username extra
                // produces the text "null" in the name.
                String newFilename = username + "+Socio_" + UUID.randomUUID().toString().substring(0, 5) + ".mp4";
                DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url))
                        .setTitle("Socio")
                        .setDescription("Downloading")
                        .setDestinationInExternalPublicDir(getString(R.string.app_name), newFilename)
                        .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                ((DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(request);
                Toast.makeText(VideoActivity.this, "Download Started", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
