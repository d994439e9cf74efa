/*
 * Robolectric tests of the media screens: ImageActivity's save, share and repost and its toast
 * while the picture is missing, VideoActivity's playback and download, InstaDp's lookup by name or
 * profile link, and FullImageActivity's download. Each test builds its activity from an intent
 * carrying string extras and waits through Host.until for media to arrive on the main looper.
 * Downloads are checked through Robolectric's DownloadManager shadow, which keeps each enqueued
 * Request for inspection, while saved images are checked on disk. FileProvider's cache is cleared
 * before every test so share URIs resolve against that test's storage folders.
 */
package com.torletor.allvideodownloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.time.Duration;

import standin.InstagramStandIn;

@RunWith(RobolectricTestRunner.class)
public class MediaTest {
    /**
     * Prefix of the media URLs the tests use, with each account's files under a path segment named
     * after it.
     */
    private static final String MEDIA = "https://i.instagram.com/media/";

    @Before
    public void startStandIn() throws Exception {
        InstagramStandIn.startOnce();
        Host.clearFileProviderCache();
    }

    private static Intent with(Class<?> activity, String... extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), activity);
        // Extras come as name, value pairs, so their count must be even; an odd count throws
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        return intent;
    }

    private static DownloadManager.Request onlyDownload() {
        DownloadManager manager = (DownloadManager) RuntimeEnvironment.getApplication().getSystemService(Context.DOWNLOAD_SERVICE);
        Cursor cursor = manager.query(new DownloadManager.Query());
        // Fails unless exactly one download is queued; that row's id is then used to fetch the
        // Request from the shadow.
        assertEquals(1, cursor.getCount());
        cursor.moveToFirst();
        return shadowOf(manager).getRequest(cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_ID)));
    }

    @Test
    public void imageStorySavesSharesAndReposts() throws Exception {
        // External storage is marked mounted before the activity starts, because the save writes
        // under Environment.getExternalStorageDirectory().
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ImageActivity activity = Robolectric.buildActivity(ImageActivity.class, with(ImageActivity.class, "url", MEDIA + "alice/1.jpg", "username", "alice")).setup().get();
        // bitmap is set once the picture has loaded, and the progress bar must be hidden by then.
        Host.until(() -> activity.bitmap != null);
        assertEquals(View.GONE, activity.progressBar.getVisibility());

        activity.txtDownload.performClick();
        // The click saves synchronously into a Socio folder on external storage, under a name of
        // storysaver+ followed by 14 digits and .jpg.
        File[] saved = new File(Environment.getExternalStorageDirectory(), "Socio").listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().matches("storysaver\\+\\d{14}\\.jpg"));
        try (InputStream in = new FileInputStream(saved[0])) {
            // The first two bytes must be the JPEG start marker, so a JPEG file was written.
            assertEquals(0xFF, in.read());
            assertEquals(0xD8, in.read());
        }

        activity.txtShare.performClick();
        // Share starts a chooser, and the actual send intent is carried in the chooser's
        // EXTRA_INTENT.
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri shared = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream must be a content URI under the app's FileProvider authority rather than a
        // file path.
        assertEquals("com.torletor.allvideodownloader.provider", shared.getAuthority());

        activity.txtRepost.performClick();
        send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // Repost aims the same kind of send intent at the Instagram app by package name, with the
        // same provider URI.
        assertEquals("com.instagram.android", send.getPackage());
        assertEquals("com.torletor.allvideodownloader.provider", ((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getAuthority());
    }

    @Test
    public void imageStoryAsksToWaitWhileThePictureIsMissing() {
        // No username extra is given, and the picture at this URL never loads, so sharing before a
        // bitmap exists only shows the wait_loading toast.
        ImageActivity activity = Robolectric.buildActivity(ImageActivity.class, with(ImageActivity.class, "url", MEDIA + "alice/none.jpg")).setup().get();
        activity.txtShare.performClick();
        assertEquals(activity.getString(R.string.wait_loading), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void videoStoryPlaysAndDownloadsUnderTheUsername() {
        VideoActivity activity = Robolectric.buildActivity(VideoActivity.class, with(VideoActivity.class, "url", MEDIA + "alice/2.mp4", "username", "alice")).setup().get();
        ShadowVideoView video = shadowOf(activity.videoView);
        assertEquals(MEDIA + "alice/2.mp4", video.getVideoURIString());
        // The video view must be given the URL unchanged and be told to start.
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());

        activity.findViewById(R.id.downloadButton).performClick();
        DownloadManager.Request request = onlyDownload();
        assertEquals(MEDIA + "alice/2.mp4", shadowOf(request).getUri().toString());
        // The destination is a folder named by the app_name string, here All Video Downloader, and
        // the file is named username+Socio_ plus five hex digits.
        assertTrue(shadowOf(request).getDestination().getPath().matches(".*/All Video Downloader/alice\\+Socio_[0-9a-f]{5}\\.mp4"));
    }

    @Test
    public void profilePictureByNameOrLinkOpensTheHdPicture() throws Exception {
        InstaDp activity = Robolectric.buildActivity(InstaDp.class).setup().get();
        // after alice, "nobody" must not reuse her id; the bare site's page holds no id at all
        for (String typed : new String[]{"nobody", "https://www.instagram.com/alice/", "alice", "nobody", "https://www.instagram.com/"}) {
            // Advances the main looper two seconds and clears old toasts, so each entry's outcome
            // is judged on its own.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            ShadowToast.reset();
            ((EditText) activity.findViewById(R.id.editTextField)).setText(typed);
            activity.findViewById(R.id.check).performClick();
            // Entries without alice must end in the not-found toast and start nothing; a bare name
            // or a profile link must open FullImageActivity with her profile picture URL and
            // username.
            if (!typed.contains("alice")) {
                Host.until(() -> "UserName Not Found".equals(ShadowToast.getTextOfLatestToast()));
                assertNull(shadowOf(activity).getNextStartedActivity());
                continue;
            }
            // peek leaves the intent in place so the following get call can read it.
            Host.until(() -> shadowOf(activity).peekNextStartedActivity() != null);
            Intent opened = shadowOf(activity).getNextStartedActivity();
            assertEquals(FullImageActivity.class.getName(), opened.getComponent().getClassName());
            assertEquals(MEDIA + "alice/profile.png", opened.getStringExtra("StringURL"));
            assertEquals("alice", opened.getStringExtra("username"));
        }
    }

    @Test
    public void fullPictureShowsAndDownloadsIntoTheAppFolder() throws Exception {
        FullImageActivity activity = Robolectric.buildActivity(FullImageActivity.class,
                with(FullImageActivity.class, "StringURL", MEDIA + "bob/profile.png", "username", "bob")).setup().get();
        // Waits until the picture reaches the ImageView before pressing download.
        Host.until(() -> ((ImageView) activity.findViewById(R.id.imageView)).getDrawable() != null);

        activity.findViewById(R.id.downloadButton).performClick();
        DownloadManager.Request request = onlyDownload();
        assertEquals(MEDIA + "bob/profile.png", shadowOf(request).getUri().toString());
        assertEquals("Socio", shadowOf(request).getTitle());
        // Pictures follow the same naming as VideoActivity but end in .jpg, and the download title
        // is Socio.
        assertTrue(shadowOf(request).getDestination().getPath().matches(".*/All Video Downloader/bob\\+Socio_[0-9a-f]{5}\\.jpg"));
    }
}
