/*
 * Looks up a public Instagram profile picture from a typed username or profile link. The click
 * handler trims the input to a name, and the fetchDP task downloads the profile page with Jsoup
 * and pulls the numeric user id out of the HTML. Its onPostExecute then sends a Volley request for
 * that id and passes the hd_profile_pic_url_info url, with the name, to FullImageActivity. The
 * fields id, profileName and hdurl are shared between the background task and the UI callbacks, so
 * each fetch overwrites the values of the one before. An interstitial ad is loaded in onCreate and
 * shown, if ready, on each click.
 */
package com.torletor.allvideodownloader;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;

public class InstaDp extends AppCompatActivity {

    EditText editText;
    String profileName;
    private static String INSTA_URL = "https://www.instagram.com/";
    public String stringUrl;
    Button checkBtn;
    Toolbar mToolbar;
    AdRequest adRequestint;
    RequestQueue queue;
    private ProgressDialog progressDialog;
    private String url = "";
    private String html = "";
    private String imageHtml = "";
    ProgressDialog dialogPreview;
    private long lastCheckedTime = 0;
    String hdurl = "";
    String id="";
    InterstitialAd mInterstitialAd;

    /**
     * Returns the tail of mainString from the first clipPoint on, for example "_a_y" for ("x_a_y",
     * "_a"). A null or unmatched input gives "abab", which holds no clip point, so filterString
     * later turns it into "".
     */
    public static String clipString(String mainString, String clipPoint) {
        if (mainString != null && mainString.contains(clipPoint))
            return mainString.substring(mainString.indexOf(clipPoint), mainString.length());
        return "abab";
    }

    /**
     * Returns the text from the first startString up to, but not including, the first endString.
     * It returns "" when the input is null, startString is missing, or endString does not come
     * after startString. A missing endString gives -1 and fails the check.
     */
    public static String filterString(String originalString, String startString, String endString) {
        if (originalString != null && originalString.contains(startString) && originalString.indexOf(startString) < originalString.indexOf(endString)) {
            return getSubString(originalString, endString, startString);
        }
        return "";
    }

    /**
     * The end marker comes before the start marker in the arguments. Both are searched from the
     * string's start, and the start marker is kept, so ("a[b]c", "]", "[") gives "[b". The caller
     * must make sure both exist in order, as filterString does, or substring throws
     * StringIndexOutOfBoundsException.
     */
    public static String getSubString(String mainString, String lastString, String startString) {
        int endIndex = mainString.indexOf(lastString);
        int startIndex = mainString.indexOf(startString);
        Log.d("message", "" + mainString.substring(startIndex, endIndex));
        return mainString.substring(startIndex, endIndex);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // These flags let the layout draw behind the system bars; translucent navigation exists
        // only from KitKat.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window w = getWindow();
            w.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            w.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }

        setContentView(R.layout.activity_insta_dp);

        loadInterstitialAd();

        editText = findViewById(R.id.editTextField);
        checkBtn = findViewById(R.id.check);
        // One queue per activity; onPostExecute adds the profile info request to it.
        queue = Volley.newRequestQueue(this);

        mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        dialogPreview = new ProgressDialog(this);
        dialogPreview.setCancelable(false);

        // The check only warns. The button still works offline, and the fetch then fails with
        // IOException and reports "UserName Not Found".
        if (InstaDp.isConnectingToInternet(getApplicationContext())) {
            Log.d("Status", "Connected");
        } else {
            Toast.makeText(this, "Can't Connect to Internet", Toast.LENGTH_SHORT).show();
        }

        checkBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                showInterstitial();

                String value = editText.getText().toString();

                if (value.startsWith("http://www.instagram.com") || value.startsWith("https://www.instagram.com")) {
                    if (value.contains("http://www.instagram.com")) {
                        value = value.replace("http://www.instagram.com", "");
                    } else if (value.contains("https://www.instagram.com")) {
                        value = value.replace("https://www.instagram.com", "");
                    }
                    // A profile link leaves "/name/": the slashes go, so the page and the saved
                    // file are both named by the username alone.
                    value = value.replace("/", "");
                } else {
                    if (value.isEmpty()) {
                        Toast.makeText(getApplication(), "Enter Username", Toast.LENGTH_LONG).show();
                        return;
                    } else {
                        profileName = value;
                    }
                }

                // Ignore clicks that come within a second of the previous one
                if (SystemClock.elapsedRealtime() - lastCheckedTime >= 1000) {
                    // lastCheckedTime is updated on every click with a name, ignored ones too. Each
                    // click must therefore come at least 1000 ms after the previous click, not
                    // after the previous fetch.
                    new fetchDP().execute(value);
                }
                lastCheckedTime = SystemClock.elapsedRealtime();
            }
        });

    }

    public static boolean isConnectingToInternet(Context context) {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivity.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork
                .isConnectedOrConnecting();
    }


    /**
     * doInBackground runs off the main thread and returns the id. onPreExecute and onPostExecute
     * run on the main thread, so the dialog, toasts and Volley request are handled there.
     */
    public class fetchDP extends AsyncTask<String,String,String> {

        @Override
        protected String doInBackground(String... strings) {

             // profileName is set here on every fetch, so a name taken from a link, which skips
             // the assignment in the click handler, still reaches FullImageActivity.
             profileName = strings[0];
            try {
                // The page is fetched over plain http with a 25-second timeout. The whole document
                // is turned back into a string so the id can be found by text search.
                org.jsoup.nodes.Document document = Jsoup.connect("http://www.instagram.com/" + profileName)
                        .timeout(25000)
                        .get();
                id=getIdFromHtml(document.toString());

            }catch (IOException e){
                e.printStackTrace();
                // No page, no id: an earlier lookup's id must not stand for this name.
                id="";
            }
            Log.d("ID: ",id);

            return id;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(InstaDp.this);
            progressDialog.setMessage("Loading...");
            progressDialog.show();
        }

        @Override
        protected void onPostExecute(String id) {
            super.onPostExecute(id);

            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            // An empty id means no id was found for this name.
            if(!id.isEmpty()){

                // The id goes into the path of the users info endpoint. Volley delivers both
                // listeners on the main thread, which lets them start an activity and show toasts.
                JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, "https://i.instagram.com/api/v1/users/" + id + "/info/", new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {

                        try {
                            Log.d("Response: ",response.toString());

                            // The path is user → hd_profile_pic_url_info → url. A missing key
                            // throws JSONException, which is caught and told, and no activity starts.
                            JSONObject obj = response.getJSONObject("user");
                            obj = obj.getJSONObject("hd_profile_pic_url_info");

                            hdurl = obj.getString("url");
                            Intent i=new Intent(InstaDp.this,FullImageActivity.class);
                            i.putExtra("StringURL",hdurl);
                            i.putExtra("username",profileName);
                            startActivity(i);
                            Toast.makeText(InstaDp.this,"UserName Found",Toast.LENGTH_SHORT).show();

                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(InstaDp.this,"Can't Load Profile Picture",Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A network or HTTP failure shows the same message as a JSON failure, so
                        // the toast alone cannot tell them apart.
                        Toast.makeText(InstaDp.this,"Can't Load Profile Picture",Toast.LENGTH_SHORT).show();
                    }
                });
                queue.add(jsonObjectRequest);
            }else{
                Toast.makeText(InstaDp.this,"UserName Not Found",Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Runs once from onCreate, before the button gets its listener, so mInterstitialAd is set
     * before showInterstitial can be called.
     */
    private void loadInterstitialAd() {
        adRequestint = new AdRequest.Builder().build();
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_full_screen));
        mInterstitialAd.loadAd(adRequestint);
    }

    private void showInterstitial() {
        // If the ad has not finished loading, the click goes on without it. The shown code loads
        // an ad only here in onCreate.
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        }
    }

    /**
     * For a page containing "logging_page_id":"profilePage_12345","… this gives "12345". Clipping
     * first matters, because filterString takes the first "," anywhere, and an earlier one in the
     * page would fail its order check. The marker itself holds no ",". With no marker, the result
     * is "".
     */
    private String getIdFromHtml(String pageHtml) {
        String id = filterString(clipString(pageHtml, "logging_page_id\":\"profilePage_"), "logging_page_id\":\"profilePage_", "\",\"");
        id = id.replace("logging_page_id\":\"profilePage_", "");
        System.out.println(id);

        return id;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The home arrow enabled in onCreate acts like the back button.
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
