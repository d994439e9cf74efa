/*
 * Adapter over a list of story media URLs. Each cell loads its URL with Glide and shows a video
 * marker unless the URL ends in ".jpg". A tap opens ImageActivity for a ".jpg" and VideoActivity
 * for anything else, with the username given to the constructor. For a video, the playable URL is
 * looked up in InstaProcess.videoMap, keyed by the cell's URL.
 */
package com.torletor.allvideodownloader;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.util.List;

public class NewStoryAdapter extends BaseAdapter {

    public Activity activity;
    private List<String> data;
    public String strUsername;
    public String downloadURL;

    public NewStoryAdapter(Activity a, List<String> selectionGridImages, String username) {
        activity = a;
        data = selectionGridImages;
        strUsername=username;
    }

    public int getCount() {
        return data.size();
    }

    /**
     * Returns the position itself, not the URL.
     */
    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View vi = convertView;
        // A recycled view is reused. Its child views are looked up again and its marker visibility
        // is set in both branches, so no state carries over from a previous item.
        if (convertView == null)
            vi = LayoutInflater.from(parent.getContext()).inflate(R.layout.raw_story, parent, false);

        final ImageView image = vi.findViewById(R.id.img_story);

        final ImageView imageVideo = vi.findViewById(R.id.img_video);

        Glide.with(activity.getApplicationContext()).load(data.get(position)).into(image);

        // A new listener is made on every bind and keeps the current position, so a tap on a
        // recycled cell opens the item it now shows.
        image.setOnClickListener(new ClickListener(position));


        if (data.get(position).endsWith(".jpg")){
            imageVideo.setVisibility(View.GONE);

        }else{
            imageVideo.setVisibility(View.VISIBLE);
        }

        return vi;
    }

    class ClickListener implements View.OnClickListener
    {
        int val_position;

        ClickListener(int position)
        {
            val_position = position;
        }

        @Override
        public void onClick(View v)
        {

            // The same ".jpg" test as in getView, so the marker and the screen opened always
            // agree.
            if (data.get(val_position).endsWith(".jpg")){
                downloadURL=data.get(val_position);
                Intent in = new Intent(activity.getApplicationContext(), ImageActivity.class);
                in.putExtra("url", data.get(val_position));
                in.putExtra("username", strUsername);
                // NEW_TASK is required because the start goes through the application context, not
                // an activity.
                in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.getApplicationContext().startActivity(in);
                activity.overridePendingTransition( R.anim.trans_left_in, R.anim.trans_left_out );
            }
            else{
                String videoUrl = InstaProcess.videoMap.get(data.get(val_position));
                downloadURL=videoUrl;
                Intent in = new Intent(activity.getApplicationContext(), VideoActivity.class);
                in.putExtra("url", videoUrl);
                in.putExtra("username", strUsername);
                in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.getApplicationContext().startActivity(in);
                activity.overridePendingTransition( R.anim.trans_left_in, R.anim.trans_left_out );
            }
        }

    }
}
