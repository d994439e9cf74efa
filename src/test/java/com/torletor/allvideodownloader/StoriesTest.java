/*
 * Robolectric tests of story browsing. The first seeds a session through
 * InstaProcess.extractAndSetCookies, opens UserList, waits for the tray and picks the first
 * account, then checks that only the video tile is marked and that each tile opens ImageActivity
 * or VideoActivity with the right extras. The second shows that without a session the list stays
 * empty and the server's message reaches the toast. The third feeds JSON straight to the
 * package-private parsers to pin down order, the use of the first image candidate, and video
 * mapping by thumbnail.
 */
package com.torletor.allvideodownloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListAdapter;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;

import standin.InstagramStandIn;

@RunWith(RobolectricTestRunner.class)
public class StoriesTest {
    private static final String MEDIA = "https://i.instagram.com/media/";

    @Before
    public void startStandIn() throws Exception {
        InstagramStandIn.startOnce();
    }

    @Test
    public void storiesOfAPickedAccountOpenTheirImageAndVideo() throws Exception {
        // Puts the session into static fields and preferences; UserList's requests read their
        // headers from these fields.
        InstaProcess.extractAndSetCookies("csrftoken=c1; ds_user_id=42; sessionid=s1", RuntimeEnvironment.getApplication());
        UserList list = Robolectric.buildActivity(UserList.class).setup().get();
        Host.until(() -> list.listUsers.getAdapter() != null);
        assertEquals(Arrays.asList("alice", "bob"), list.usernames);

        // performItemClick with a null view still reaches the item click listener with position 0,
        // which is the first account in tray order.
        list.listUsers.performItemClick(null, 0, 0);
        Host.until(() -> list.gridStories.getAdapter() != null);
        ListAdapter grid = list.gridStories.getAdapter();
        assertEquals(2, grid.getCount());
        // A parent is passed so getView can inflate tiles with layout params, and convertView is
        // null so no tile is reused.
        FrameLayout parent = new FrameLayout(list);
        View image = grid.getView(0, null, parent);
        View video = grid.getView(1, null, parent);
        // The img_video overlay is shown on the video tile only.
        assertEquals(View.GONE, image.findViewById(R.id.img_video).getVisibility());
        assertEquals(View.VISIBLE, video.findViewById(R.id.img_video).getVisibility());

        image.findViewById(R.id.img_story).performClick();
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ImageActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(MEDIA + "alice/1.jpg", opened.getStringExtra("url"));
        assertEquals("alice", opened.getStringExtra("username"));

        video.findViewById(R.id.img_story).performClick();
        opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), opened.getComponent().getClassName());
        // The video tile opens VideoActivity with the mp4 URL looked up in videoMap, not the
        // thumbnail shown in the grid.
        assertEquals(MEDIA + "alice/2.mp4", opened.getStringExtra("url"));

        list.findViewById(R.id.btn_insta_dp).performClick();
        assertEquals(InstaDp.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void withoutSessionTheListStaysEmptyAndAToastSaysWhy() throws Exception {
        // An empty cookie string leaves every session field null and removes the stored session
        // keys.
        InstaProcess.extractAndSetCookies("", RuntimeEnvironment.getApplication());
        UserList list = Robolectric.buildActivity(UserList.class).setup().get();
        Host.until(() -> ShadowToast.getLatestToast() != null);
        // The message field of the error body is shown after the fixed prefix, and no account is
        // added.
        assertEquals("Could not load stories: login_required", ShadowToast.getTextOfLatestToast());
        assertTrue(list.usernames.isEmpty());
    }

    @Test
    public void answersAreParsedInOrderWithVideosMappedByThumbnail() throws Exception {
        // An empty tray gives an empty map, and other top-level fields such as status are ignored.
        assertTrue(InstaProcess.parseTray(new JSONObject("{\"tray\":[],\"status\":\"ok\"}")).isEmpty());
        // The numeric pk 7 comes back as the string "7".
        assertEquals(Collections.singletonMap("carol", "7"), InstaProcess.parseTray(new JSONObject(
                "{\"tray\":[{\"id\":7,\"user\":{\"pk\":7,\"username\":\"carol\"}}]}")));

        String image = "{\"media_type\":1,\"image_versions2\":{\"candidates\":[{\"url\":\"https://x/a.jpg\"},{\"url\":\"https://x/small.jpg\"}]}}";
        String video = "{\"media_type\":2,\"image_versions2\":{\"candidates\":[{\"url\":\"https://x/b.png\"}]},"
                + "\"video_versions\":[{\"url\":\"https://x/b.mp4\"}]}";
        // Each story contributes only its first candidate, so small.jpg is dropped, and the video
        // is listed by its png thumbnail.
        assertEquals(Arrays.asList("https://x/a.jpg", "https://x/b.png"),
                InstaProcess.parseStories(new JSONObject("{\"items\":[" + image + "," + video + "]}")));
        // Only the media_type 2 item is mapped; the image item's URL does not enter videoMap.
        assertEquals("https://x/b.mp4", InstaProcess.videoMap.get("https://x/b.png"));
        assertFalse(InstaProcess.videoMap.containsKey("https://x/a.jpg"));
    }
}
