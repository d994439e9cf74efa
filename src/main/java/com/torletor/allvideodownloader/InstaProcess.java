/*
 * Holds one Instagram session in static fields, fills them from a web-login cookie string, and
 * uses them to fetch the story tray and one account's reel through Volley. extractAndSetCookies
 * must run before getReelsTray or getStories, because each request builds its headers from the
 * cookies and csrf fields when it is sent. Answers are turned into plain collections by parseTray
 * and parseStories before the caller's listener sees them, and parseStories also fills the shared
 * videoMap that later lookups use to swap a thumbnail for its video. All state is static, so it
 * lasts for the process and is shared by every caller.
 */
package com.torletor.allvideodownloader;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps the Instagram session taken from the web login and fetches stories with it.
 */
public class InstaProcess {
    private static final String API = "https://i.instagram.com/api/v1/feed/";
    private static final String USER_AGENT = "Instagram 10.26.0 Android (28/9; 420dpi; 1080x1920; Google; Pixel; sailfish; qcom; en_US)";

    /** Video thumbnail URL → playable video URL, filled as reel media is parsed. */
    public static HashMap<String, String> videoMap = new HashMap<>();

    /**
     * Written only through the setters; setCsrf can persist its own value, while the other three
     * reach preferences only through extractAndSetCookies.
     */
    private static String cookies, csrf, ds_user_id, sessionId;

    public static void setCookies(String value) {
        cookies = value;
    }

    /** A null context keeps the token in memory only. */
    public static void setCsrf(String value, Context context) {
        csrf = value;
        if (context != null) {
            Helper.setStringPreference(context, value, "csrf");
        }
    }

    public static void setDs_user_id(String value) {
        ds_user_id = value;
    }

    public static void setSessionId(String value) {
        sessionId = value;
    }

    /**
     * Keeps the session of a cookie string in memory and under the keys LoginActivity reads back.
     */
    public static void extractAndSetCookies(String cookie, Context context) {
        setCookies(cookie);
        // Each field is parsed afresh from the same string, so a cookie absent from it leaves that
        // field null rather than keeping an older value.
        setCsrf(cookieValue(cookie, "csrftoken"), context);
        setDs_user_id(cookieValue(cookie, "ds_user_id"));
        setSessionId(cookieValue(cookie, "sessionid"));
        // The raw string is stored under "cooki" as given; a null ds_user_id or sessionId passed
        // to putString removes that key, so later reads through getStringPreference give "".
        Helper.setStringPreference(context, cookie, "cooki");
        Helper.setStringPreference(context, ds_user_id, "userid");
        Helper.setStringPreference(context, sessionId, "sessionid");
    }

    /** The value of one cookie in a "name=value; name=value" string, or null when absent. */
    static String cookieValue(String cookie, String name) {
        if (cookie == null) {
            return null;
        }
        // Splitting on ';' and trimming handles the space after each separator: for "csrftoken=a;
        // ds_user_id=1" and name ds_user_id, the part " ds_user_id=1" trims and splits to
        // ["ds_user_id", "1"], giving "1". The first matching name wins, and names compare
        // case-sensitively.
        for (String part : cookie.split(";")) {
            String[] pair = part.trim().split("=", 2);
            // The limit of 2 keeps any '=' inside a value, so "a=b=c" gives "b=c"; a part with no
            // '=' yields one element and is skipped, while "ds_user_id=" yields an empty second
            // element and returns "".
            if (pair.length == 2 && pair[0].equals(name)) {
                return pair[1];
            }
        }
        return null;
    }

    /** Accounts with stories, username → pk, in the tray's order. */
    public static void getReelsTray(final Response.Listener<LinkedHashMap<String, String>> listener, Response.ErrorListener errorListener) {
        get(API + "reels_tray/", new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Volley delivers on the main thread by default, so the listener may update views
                // directly.
                listener.onResponse(parseTray(response));
            }
        }, errorListener);
    }

    /** One account's story URLs in order; a video is listed by its thumbnail, mapped in videoMap. */
    public static void getStories(String pk, final Response.Listener<List<String>> listener, Response.ErrorListener errorListener) {
        get(API + "user/" + pk + "/reel_media/", new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                listener.onResponse(parseStories(response));
            }
        }, errorListener);
    }

    private static void get(String url, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        App.getInstance().addToRequestQueue(new JsonObjectRequest(Request.Method.GET, url, listener, errorListener) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Volley calls getHeaders when it sends the request, not when it is built, so the
                // session values current at that moment are the ones sent.
                Map<String, String> headers = new HashMap<>();
                headers.put("Cookie", cookies);
                headers.put("X-CSRFToken", csrf);
                headers.put("User-Agent", USER_AGENT);
                return headers;
            }
        }, "insta");
    }

    static LinkedHashMap<String, String> parseTray(JSONObject response) {
        LinkedHashMap<String, String> users = new LinkedHashMap<>();
        // optJSONArray gives null for a missing "tray", and the loop guard turns that into an
        // empty map.
        JSONArray tray = response.optJSONArray("tray");
        for (int i = 0; tray != null && i < tray.length(); i++) {
            JSONObject user = tray.optJSONObject(i).optJSONObject("user");
            // Usernames are the keys, so a repeated username keeps its first position but takes
            // the later pk; optString renders a numeric pk as text, so 7 becomes "7".
            users.put(user.optString("username"), user.optString("pk"));
        }
        return users;
    }

    static List<String> parseStories(JSONObject response) {
        List<String> urls = new ArrayList<>();
        JSONArray items = response.optJSONArray("items");
        for (int i = 0; items != null && i < items.length(); i++) {
            JSONObject item = items.optJSONObject(i);
            // Only the first image candidate is used as the story's URL, and for videos only the
            // first video version; later entries are ignored.
            String url = item.optJSONObject("image_versions2").optJSONArray("candidates").optJSONObject(0).optString("url");
            // For media_type 2 the thumbnail URL becomes the videoMap key, so the returned list
            // stays uniform and callers look the video up by it; the map is never cleared here, so
            // entries build up across calls.
            if (item.optInt("media_type") == 2) {
                videoMap.put(url, item.optJSONArray("video_versions").optJSONObject(0).optString("url"));
            }
            urls.add(url);
        }
        return urls;
    }
}
