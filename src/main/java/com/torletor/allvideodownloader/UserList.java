/*
 * Requests the story tray on creation and, once it arrives, fills parallel username and pk lists
 * and shows the names in a ListView. Tapping a name fetches that account's stories using the pk at
 * the same position, then shows them in the grid through NewStoryAdapter along with the username.
 * Both requests share one error listener that reports the failure in a toast, and a separate
 * button opens InstaDp.
 */
package com.torletor.allvideodownloader;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * The logged-in user's accounts with stories; picking one shows its stories in a grid.
 */
public class UserList extends AppCompatActivity {
    ListView listUsers;
    GridView gridStories;
    /**
     * Kept in step by index in tray order: usernames.get(i) and pks.get(i) come from the same tray
     * entry, and the item click depends on this.
     */
    final List<String> usernames = new ArrayList<>();
    final List<String> pks = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_list);
        listUsers = findViewById(R.id.list_users);
        gridStories = findViewById(R.id.grid_stories);

        findViewById(R.id.btn_insta_dp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(UserList.this, InstaDp.class));
                overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
            }
        });

        listUsers.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // A tap can only come after the tray has loaded, because the list has no adapter,
                // and so no rows, until then.
                InstaProcess.getStories(pks.get(position), new Response.Listener<List<String>>() {
                    @Override
                    public void onResponse(List<String> urls) {
                        gridStories.setAdapter(new NewStoryAdapter(UserList.this, urls, usernames.get(position)));
                    }
                }, errorListener);
            }
        });

        InstaProcess.getReelsTray(new Response.Listener<LinkedHashMap<String, String>>() {
            @Override
            public void onResponse(LinkedHashMap<String, String> users) {
                // The adapter is backed by the usernames list itself, so the row a user taps
                // matches the pk found at the same index.
                usernames.addAll(users.keySet());
                pks.addAll(users.values());
                listUsers.setAdapter(new ArrayAdapter<>(UserList.this, android.R.layout.simple_list_item_1, usernames));
            }
        }, errorListener);
    }

    private final Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            // String.valueOf turns a null message into "null"; when the server did answer, its
            // body replaces that, and a JSON body's "message" field wins, so
            // {"message":"login_required"} shows "login_required".
            String why = String.valueOf(error.getMessage());
            if (error.networkResponse != null) {
                why = new String(error.networkResponse.data);
                // A body that is not JSON lands in the catch, and the raw text stays as the reason
                // shown.
                try {
                    why = new JSONObject(why).optString("message", why);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            Helper.showToast(UserList.this, "Could not load stories: " + why, Toast.LENGTH_LONG);
        }
    };
}
